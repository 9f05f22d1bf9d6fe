/*
 * Runs a polling receive loop for a registered session and answers each incoming packet by its
 * header MessageID, all through the shared GlobalVariable state. Each pass reads up to 1024 bytes
 * with a 5000 timeout, parses the header from the buffer, and then does one of three things:
 * replies to a hint message, marks an acknowledgement flag, or bumps a counter in tPackage. A hint
 * reply builds a type-7 packet and, for Action 1 or 2, a type-8 driver-response packet. Both reuse
 * the hint's sequence bytes, and isCanSend is held false until both are done. The loop sleeps 500
 * between passes and stops when isRunning or tPackage.isRegister turns false.
 */
package com.pelledor.bms;

import android.util.Log;

/**
 * Holds the receive Runnable plus the values taken from the last hint message, which are kept in
 * public fields so other code can read them after the loop has written them.
 */
public class ClassThread {
    /**
     * Shared application state: socket, config, voucher data, the outgoing packet builders in
     * tPackage, and the isCanRecv/isCanSend flags that coordinate this loop with the sending side.
     */
    private GlobalVariable globalVariable;

    /**
     * Starts true and is cleared only when a MessageID 11 packet arrives, so it records whether
     * that acknowledgement is still outstanding.
     */
    private boolean isSendPowerOff = true;
    /**
     * Starts true and is cleared only when a MessageID 3 packet arrives.
     */
    private boolean isSendTCE02 = true;
    /**
     * The loop condition reads this on every pass, so the loop runs only while it is true; with
     * the initial false the Runnable returns after its first check.
     */
    private boolean isRunning = false;

    /**
     * Action byte (offset 20) of the most recent hint message; 1 and 2 choose the driver-response
     * EventType, and any other value, including this default 3, sends only the type-7 reply.
     */
    public int Action = 3;
    /**
     * Little-endian 16-bit InfoID from bytes 21 and 22 of the last hint; InfoID1 and InfoID2 keep
     * the raw low and high bytes so they can be copied into the response unchanged.
     */
    public int InfoID = 0;
    public byte InfoID1 = 0;
    public byte InfoID2 = 0;
    /**
     * Sequence number of the last packet with data, decoded from bytes 15 (low) and 16 (high), so
     * it ranges from 0 to 65535.
     */
    public int GetSeq = 0;
    /**
     * Sequence of the last hint message; HintSeq1/HintSeq2 are its raw low/high bytes, which are
     * echoed in every reply packet so the peer can pair the reply with its hint.
     */
    public int HintSeq = 0;
    public byte HintSeq1 = 0;
    public byte HintSeq2 = 0;

    /**
     * Receive loop that the owner runs on its own thread; all of its state lives in globalVariable
     * and in the fields above.
     */
    private Runnable runSocketRecv = new Runnable()
    {
        @Override
        public void run()
        {
            // Does nothing unless registration has already happened; the same flag is checked
            // again on every pass of the loop below.
            if (globalVariable.tPackage.isRegister == false) return;

            // One receive buffer is reused on every pass and is never cleared, so bytes beyond the
            // current iRetRecv may still be left over from earlier packets.
            byte[] RecvData = new byte[1024];
            int iRetRecv = 0;


            // Both conditions are read again only at the top of each pass, so a stop request takes
            // effect after the current receive, replies and sleeps finish.
            while(isRunning == true && globalVariable.tPackage.isRegister == true)
            {

                //------接收資料
                if(globalVariable.isCanRecv == true)
                {

                    // Blocks for up to 5000 while waiting for a packet; only a positive return is
                    // treated as data below.
                    iRetRecv = globalVariable.clsSocket.TCE_CommandRecv(RecvData, 5000);
                    Log.d("tony", "SocketRecv:" + iRetRecv);

                    // The header is parsed from the buffer before the length is checked, so
                    // mTceHeader.MessageID reflects whatever the buffer holds at that moment.
                    globalVariable.tPackage.mTceHeader.WritePackage(RecvData);
                    Log.d("tony", "MessageID:" + unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID));

                    // A zero or negative count skips every dispatch branch, and the pass falls
                    // through to the 500 sleep.
                    if(iRetRecv > 0)
                    {
                        // The high byte is shifted and then masked with 0xFF00 because the byte is
                        // sign-extended. For example, bytes 0x34 and 0x92 give 0x34 + (0xFFFF9200
                        // & 0xFF00) = 0x34 + 0x9200 = 0x9234 = 37428, not a negative number.
                        GetSeq = (int) ((RecvData[15] & 0xFF) + (0xFF00 & (RecvData[16] << 8))); // 交易編號
                        //處理讀取的資料

                        if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 6)//提示訊息接收
                        {
                            //---------------等待傳送
                            globalVariable.isCanSend = false;
                            // Sets MessageID to 0xFF, which none of the branches below match, so
                            // the header no longer carries the hint ID while the replies are built
                            // and sent.
                            globalVariable.tPackage.mTceHeader.MessageID = ((byte) 0xFF);
                            writeToSDFile1 ( "提示訊息接收", RecvData, iRetRecv);
                            // Decoded the same way as GetSeq, and the raw bytes are kept too,
                            // because the header builders take the sequence as two separate bytes.
                            HintSeq=((RecvData[15] & 0xFF) + (0xFF00 & (RecvData[16] << 8))); // 交易編號
                            HintSeq1 = RecvData[15];
                            HintSeq2 = RecvData[16];
                            Log.d("tony", "RecvData[15]+RecvData[16]:" + RecvData[15] +RecvData[16]);
                            Log.d("tony", "HintSeq:" + HintSeq);


                            // Offset 20 holds the action code, read as unsigned so that values
                            // above 127 are not negative.
                            Action=unsignedToBytes(RecvData[20]);
                            // Little-endian with the same sign mask as the sequence: for example,
                            // bytes 0x05 and 0x01 give 0x0105 = 261.
                            InfoID=((RecvData[21] & 0xFF) + (0xFF00 & (RecvData[22] << 8)));
                            InfoID1 = RecvData[21];
                            InfoID2 = RecvData[22];
                            Log.d("tony", "InfoID Get:" + InfoID);


                            // Buffer for whatever TCE_CommandInit returns for the type-7 reply;
                            // its contents are not read afterwards.
                            byte[] RecvData11 = null;
                            RecvData11 = new byte[1024];

                            byte[] sdata = null;
                            sdata = new byte[1024];


                            // If strDriID is not a decimal number, Long.valueOf throws and the
                            // fixed fallback ID 40058 is used instead; a null anywhere in the
                            // chain also ends up in the catch.
                            try {
                                globalVariable.tPackage.mTceHeader0x07.DriverID0x07 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                            }
                            catch (Exception e)
                            {
                                globalVariable.tPackage.mTceHeader0x07.DriverID0x07 = Long.valueOf("40058");
                            }
                            // Customer and car IDs come from values stored in globalVariable
                            // elsewhere, not from this packet.
                            globalVariable.tPackage.mTceHeader0x07.CustomerID0x07 = globalVariable.CustomerIDRecv;
                            globalVariable.tPackage.mTceHeader0x07.CarID0x07 = globalVariable.CarIDRecv;


                            // Serializes the type-7 header into sdata with the hint's sequence
                            // bytes and returns the number of bytes written, which is used as the
                            // send length.
                            int iRetWrite = globalVariable.tPackage.mTceHeader0x07.ReadByte((byte) 7, sdata, 0,0,(byte) HintSeq1, (byte) HintSeq2);


                            writeToSDFile ("提示訊息發送", sdata, iRetWrite);
                            // The same 5000 timeout applies to the reply; the return value is
                            // logged here and then overwritten by the driver-response send if one
                            // follows.
                            iRetRecv = globalVariable.clsSocket.TCE_CommandInit(sdata, iRetWrite , RecvData11, 5000);
                            Log.d("tony", "iRetRecv:" + iRetRecv);

                            // Pauses 1000 after the type-7 reply, before any driver-response
                            // packet and before isCanSend is restored.
                            globalVariable.Sleep(1000);



                            // Action 1 and Action 2 build the same type-8 packet. They differ only
                            // in EventType, 0 here and 1 below, and in the Action 2 branch also
                            // setting Sequence0x0080.
                            if (Action == 1)
                            {
                                globalVariable.tPackage.MsgID08.ec0080.InfoID1=InfoID1;
                                globalVariable.tPackage.MsgID08.ec0080.InfoID2=InfoID2;
                                globalVariable.tPackage.MsgID08.ec0080.EventType=0;

                                try {
                                    // The route comes from the first voucher entry; if that entry
                                    // is missing or its ID is not numeric, the fixed route 2088 is
                                    // used.
                                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                                } catch (Exception e) {
                                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf("2088");
                                }

                                try {
                                    // Only the exact string "R" gives direction 2; any other
                                    // value, and any failure reading cbs[0], gives 1.
                                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){
                                        globalVariable.tPackage.MsgID08.RouteDirect=2;
                                    } else {
                                        globalVariable.tPackage.MsgID08.RouteDirect=1;
                                    }
                                } catch (Exception e) {
                                    globalVariable.tPackage.MsgID08.RouteDirect=1;
                                }

                                try {
                                    // Maps a single upper-case letter to its ASCII code, for
                                    // example "C" gives 0x43 (0x041 equals 0x41). The match is
                                    // case-sensitive, so "c", "AB" or an empty string falls to the
                                    // 0x30 ('0') default.
                                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")){
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x041; // A("A")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x42; // B("B")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x43; // C("C")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x44; // D("D")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x45; // E("E")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x46; // F("F")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x47; // G("G")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x48; // H("H")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x49; // I("I")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4A; // J("J")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4B; // K("K")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4C; // L("L")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4D; // M("M")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4E; // N("N")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4F; // O("O")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x50; // P("P")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x51; // Q("Q")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x52; // R("R")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x53; // S("S")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x54; // T("T")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x55; // U("U")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x56; // V("V")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x57; // W("W")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x58; // X("X")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x59; // Y("Y")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x5A; // Z("Z")
                                    } else {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x30; // 0("0")
                                    }


                                } catch (Exception e) {
                                    // A null branch string or a missing cbs[0] throws inside the
                                    // chain and also yields 0x30, the same as an unknown letter.
                                    globalVariable.tPackage.MsgID08.RouteBranch=0x30; //0(0x30)
                                }

                                byte[] RecvData112 = null;
                                RecvData112 = new byte[1024];

                                byte[] sdata2 = null;
                                sdata2 = new byte[1024];


                                try {
                                    // Same driver-ID parsing and 40058 fallback as for the type-7
                                    // header, applied to the 0x0080 header object.
                                    globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                                }
                                catch (Exception e)
                                {
                                    globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf("40058");
                                }
                                globalVariable.tPackage.mTceHeader0x0080.CustomerID0x0080 = globalVariable.CustomerIDRecv;
                                globalVariable.tPackage.mTceHeader0x0080.CarID0x0080 = globalVariable.CarIDRecv;

                                // Writes the type-8 header first; MsgID08.ReadByte then appends
                                // the 128 body after it, starting at the returned offset, and
                                // returns the new total length. The two calls must stay in this
                                // order.
                                int iRetWrite3 = globalVariable.tPackage.mTceHeader0x0080.ReadByte((byte) 8, sdata2, 0,0,(byte) HintSeq1, (byte) HintSeq2);
                                iRetWrite3 = globalVariable.tPackage.MsgID08.ReadByte(128, sdata2, iRetWrite3);
                                Log.d("tony", "司機回覆回報iIndex:" + iRetWrite3);
                                writeToSDFile ("司機回覆回報發送", sdata2, iRetWrite3);
                                // Sends the combined header and body. Only a positive reply count
                                // is logged to file and counted.
                                iRetRecv = globalVariable.clsSocket.TCE_CommandInit(sdata2, iRetWrite3 , RecvData112, 5000);
                                Log.d("tony", "司機回覆回報:" + iRetRecv);


                                if (iRetRecv > 0)
                                {
                                    writeToSDFile ("司機回覆回報接收", RecvData112, iRetRecv);
                                    // lCount0x0080 counts acknowledged driver responses; failed or
                                    // timed-out sends leave it unchanged.
                                    globalVariable.tPackage.lCount0x0080 = globalVariable.tPackage.lCount0x0080 +1;
                                }



                            }
                            else if (Action == 2)
                            {
                                // EventType 1 marks the Action 2 response; everything else is
                                // built from the same sources as in Action 1.
                                globalVariable.tPackage.MsgID08.ec0080.InfoID1=InfoID1;
                                globalVariable.tPackage.MsgID08.ec0080.InfoID2=InfoID2;
                                globalVariable.tPackage.MsgID08.ec0080.EventType=1;


                                try {
                                    // Same route lookup with the 2088 fallback as in the Action 1
                                    // branch.
                                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                                } catch (Exception e) {
                                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf("2088");
                                }

                                try {
                                    // Direction is 2 only for "R", otherwise 1, including when
                                    // reading the voucher throws.
                                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){
                                        globalVariable.tPackage.MsgID08.RouteDirect=2;
                                    } else {
                                        globalVariable.tPackage.MsgID08.RouteDirect=1;
                                    }
                                } catch (Exception e) {
                                    globalVariable.tPackage.MsgID08.RouteDirect=1;
                                }

                                try {
                                    // Same letter-to-ASCII mapping as above: "A" to "Z" become
                                    // 0x41 to 0x5A, and anything else becomes 0x30.
                                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")){
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x041; // A("A")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x42; // B("B")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x43; // C("C")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x44; // D("D")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x45; // E("E")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x46; // F("F")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x47; // G("G")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x48; // H("H")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x49; // I("I")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4A; // J("J")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4B; // K("K")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4C; // L("L")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4D; // M("M")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4E; // N("N")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4F; // O("O")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x50; // P("P")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x51; // Q("Q")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x52; // R("R")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x53; // S("S")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x54; // T("T")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x55; // U("U")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x56; // V("V")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x57; // W("W")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x58; // X("X")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x59; // Y("Y")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x5A; // Z("Z")
                                    } else {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x30; // 0("0")
                                    }


                                } catch (Exception e) {
                                    globalVariable.tPackage.MsgID08.RouteBranch=0x30; //0(0x30)
                                }


                                byte[] RecvData113 = null;
                                RecvData113 = new byte[1024];

                                byte[] sdata3 = null;
                                sdata3 = new byte[1024];


                                // Driver ID with the 40058 fallback, set again because the 0x0080
                                // header object is shared with the Action 1 path.
                                try {
                                    globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                                }
                                catch (Exception e)
                                {
                                    globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf("40058");
                                }


                                // This branch also stores the full 16-bit hint sequence in the
                                // header object, in addition to the two sequence bytes passed to
                                // ReadByte.
                                globalVariable.tPackage.mTceHeader0x0080.Sequence0x0080 = HintSeq;
                                globalVariable.tPackage.mTceHeader0x0080.CustomerID0x0080 = globalVariable.CustomerIDRecv;
                                globalVariable.tPackage.mTceHeader0x0080.CarID0x0080 = globalVariable.CarIDRecv;


                                // Header first, then the 128 body appended at the returned offset;
                                // the final value is the total byte count to send.
                                int iRetWrite4 = globalVariable.tPackage.mTceHeader0x0080.ReadByte((byte) 8, sdata3, 0,0,(byte) HintSeq1, (byte) HintSeq2);
                                iRetWrite4 = globalVariable.tPackage.MsgID08.ReadByte(128, sdata3, iRetWrite4);
                                Log.d("tony", "司機回覆回報iIndex:" + iRetWrite4);
                                writeToSDFile ("司機回覆回報發送", sdata3, iRetWrite4);
                                iRetRecv = globalVariable.clsSocket.TCE_CommandInit(sdata3, iRetWrite4 , RecvData113, 5000);
                                Log.d("tony", "司機回覆回報:" + iRetRecv);


                                // The acknowledgement counter moves only when a reply with data
                                // comes back within 5000.
                                if (iRetRecv > 0)
                                {
                                    writeToSDFile ("司機回覆回報接收", RecvData113, iRetRecv);
                                    globalVariable.tPackage.lCount0x0080 = globalVariable.tPackage.lCount0x0080 +1;
                                }


                            }


                            // Sending is allowed again only after the type-7 reply and any driver
                            // response have finished, including the 1000 pause.
                            globalVariable.isCanSend = true;
                            //--------------等待傳送

                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 5) //定時回報接收
                        {

                            // MessageID 5 acknowledges a periodic report; its sequence number
                            // selects the flag to set.
                            writeToSDFile ( "定時回報接收", RecvData, iRetRecv);

                            try {
                                Log.d("tony", "GetSeq:" + GetSeq);
                                // GetSeq can be as large as 65535; an index outside
                                // is0x04SuccessPTX throws and is ignored, so unmatched sequences
                                // are dropped without any trace beyond the log.
                                if (globalVariable.tPackage.is0x04SuccessPTX[GetSeq] == false){
                                    globalVariable.tPackage.is0x04SuccessPTX[GetSeq] = true;
                                }
                            }
                            catch (Exception e)
                            {

                            }
                        }
                        else if (globalVariable.tPackage.mTceHeader.MessageID == 11) //關機回報接收
                        {

                            // MessageID is compared here as a signed byte, which gives the same
                            // result as the unsigned form because 11 is below 128.
                            writeToSDFile ( "關機回報接收", RecvData, iRetRecv);

                            // Clearing this flag records that the MessageID 11 acknowledgement has
                            // arrived.
                            isSendPowerOff = false;
                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID)  == 9) //事件回報接收
                        {

                            // MessageID 9 acknowledges an event report and marks is0x08SuccessPTX
                            // by sequence, with the same silent handling of out-of-range indexes.
                            writeToSDFile ( "事件回報接收", RecvData, iRetRecv);

                            try {
                                Log.d("tony", "GetSeq:" + GetSeq);
                                if (globalVariable.tPackage.is0x08SuccessPTX[GetSeq] == false){
                                    globalVariable.tPackage.is0x08SuccessPTX[GetSeq] = true;
                                }
                            }
                            catch (Exception e)
                            {

                            }
                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 3) //修改路線回報接收
                        {
                            //---------------等待傳送
                            isSendTCE02 = false;

                            // MessageID 3 clears isSendTCE02 and counts the acknowledgement in
                            // lCountRoute.
                            writeToSDFile ( "修改路線回報接收", RecvData, iRetRecv);


                            globalVariable.tPackage.lCountRoute = globalVariable.tPackage.lCountRoute+1;

                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 1) //註冊回報接收
                        {

                            // MessageID 1 is only logged to file; it changes no state.
                            writeToSDFile ( "註冊回報接收", RecvData, iRetRecv);
                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 0xF1) //障礙回報接收
                        {

                            // The two codes here and below are compared after unsignedToBytes
                            // because a raw byte holding 0xF1 reads as -15 and could never equal
                            // 241.
                            writeToSDFile ( "障礙回報接收", RecvData, iRetRecv);
                            globalVariable.tPackage.lCount0xF0 = globalVariable.tPackage.lCount0xF0+1;
                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 0xF3) //運務資料接收
                        {

                            writeToSDFile ( "運務資料回報接收", RecvData, iRetRecv);
                            // Each 0xF3 packet with data adds one to lCount0xF2, in the same way
                            // that 0xF1 feeds lCount0xF0.
                            globalVariable.tPackage.lCount0xF2 = globalVariable.tPackage.lCount0xF2+1;
                        }


                    }

                }
                // Runs on every pass, including when isCanRecv is false or nothing was received,
                // so the loop polls at about 500 plus the receive time.
                globalVariable.Sleep(500);

            }
        }
    };


}
