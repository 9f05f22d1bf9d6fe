/*
 * Turns the current voucher and driver config into two binary reports and hands each to the socket
 * layer: an operation-data message and a back-door-open event. Both runnables follow the same
 * path. Each checks a registration flag, then fills the message and header objects held in
 * globalVariable.tPackage from clsVaoucher.cbs[0] and clsConfig.cfgSD, using fixed defaults when a
 * field is missing or cannot be parsed. Each then writes header and body into a fresh 1024-byte
 * buffer, logs it to file and sends it. The shared isCanSend flag is cleared while a message is
 * being built and set again after the send call returns. The back-door path also advances a 0 to
 * 99 sequence counter and then starts a further thread.
 */
package com.pelledor.bms;

import android.util.Log;

public class ClassThread {
    /**
     * Holds the thread last started by runSendBackDoorOpen_MaxWin. Each run replaces this
     * reference with a new thread, and the earlier thread is not joined or stopped here.
     */
    private Thread mThread_ChangeBackDoorOpen;
    /**
     * Both runnables read and write shared state through this object: the packet objects in
     * tPackage, the voucher and config sources, the received customer and car IDs, the socket and
     * the isCanSend flag. It must be set before either runnable runs, or the first access throws
     * NullPointerException.
     */
    private GlobalVariable globalVariable;

    // Builds the 0xF2 operation-data report from the current voucher and config and sends it.
    private Runnable runSendOD = new Runnable() {
        // Does nothing unless tPackage.isRegister is true. Each field is filled in its own try
        // block, so one bad source value only puts that field's default in place and the rest of
        // the message is still built.
        @Override
        public void run() {
            if(globalVariable.tPackage.isRegister){
                byte[] bytes;
                // isCanSend stays false from here until the send call below returns, so code that
                // checks the flag sees a message in progress.
                globalVariable.isCanSend = false;
                try {
                    // A null or non-numeric strRouteID, or an empty cbs array, throws and lands in
                    // the catch. For example, "307" gives 307, while "307A" gives the fallback
                    // 2088.
                    globalVariable.tPackage.MsgIDF2.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgIDF2.RouteID = 2088;
                }
                try {
                    // Only an exact "R" gives direction 2 and any other string gives 1. A null
                    // str往返 throws NullPointerException, which the catch also maps to 1.
                    if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgIDF2.RouteDirect = 2;
                    else
                        globalVariable.tPackage.MsgIDF2.RouteDirect = 1;
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgIDF2.RouteDirect = 1;
                }
                try {
                    // Maps a one-letter branch A to Z to its ASCII code, from 65 for "A" up to 90
                    // for "Z", so "C" gives 67. Lower case, longer strings and the empty string
                    // fall through to 0x30, the ASCII digit '0'. A null that throws reaches the
                    // same value in the catch.
                    if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 65;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 66;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 67;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 68;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 69;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 70;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 71;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 72;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 73;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 74;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 75;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 76;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 77;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 78;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 79;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 80;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 81;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 82;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 83;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 84;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 85;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 86;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 87;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 88;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 89;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 90;
                    else
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 0x30;
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgIDF2.RouteBranch = 0x30;
                }

                try {
                    // Long.valueOf accepts only a plain decimal string, so a missing or
                    // non-numeric strDriID puts the fixed fallback ID in the header instead.
                    globalVariable.tPackage.mTceHeader0xF2.DriverID0xF2 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch (Exception e){
                    globalVariable.tPackage.mTceHeader0xF2.DriverID0xF2 = 40058L;
                }

                // Customer and car IDs are copied as received, with no default, so whatever
                // CustomerIDRecv and CarIDRecv hold at this moment goes into the header.
                globalVariable.tPackage.mTceHeader0xF2.CustomerID0xF2 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0xF2.CarID0xF2 = globalVariable.CarIDRecv;
                int iIndex = 0;
                bytes = new byte[1024];
                // Header and then body are written into the same buffer. Each call takes the
                // current offset and returns the offset after what it wrote, so the final iIndex
                // is the message length passed on to the log and the socket. The message must fit
                // in 1024 bytes. The header uses lCount0xF2 as it stands, and this runnable does
                // not advance it.
                iIndex = globalVariable.tPackage.mTceHeader0xF2.ReadByte((byte)0xF2,bytes,iIndex,globalVariable.tPackage.lCount0xF2);
                iIndex = globalVariable.tPackage.MsgIDF2.ReadByte(bytes,iIndex);

                Log.d("tony","運務資料回報"+"iIndex:" + iIndex);
                // Only the first iIndex bytes are logged and sent, and the rest of the buffer is
                // ignored.
                writeToSDFile("運務資料回報發送", bytes,iIndex);
                // The third argument, 5000, is passed unchanged. The flag below is restored only
                // once this call returns normally.
                globalVariable.clsSocket.TCE_Command(bytes,iIndex, 5000);

                globalVariable.isCanSend = true;
            }
        }
    };

    // Builds the 0x0008 back-door-open event for MaxWin, sends it and starts the back-door change thread.
    private Runnable runSendBackDoorOpen_MaxWin = new Runnable() {
        @Override
        public void run() {
            // Guarded by isRegister_MaxWin, which is separate from the isRegister flag used for
            // the 0xF2 report. EventType 2 is set on the event sub-record before the route fields
            // are filled.
            if(globalVariable.tPackage.isRegister_MaxWin){
                byte[] bytes;
                // The test and the assignment together leave isCanSend false in either case before
                // the message is built.
                if(globalVariable.isCanSend)
                    globalVariable.isCanSend = false;
                globalVariable.tPackage.MsgID08.ec0008.EventType = 2;
                try {
                    // Route ID, direction, branch and driver ID follow the same parse-or-default
                    // rules as the 0xF2 report, but they are written into MsgID08 and the 0x0008
                    // header.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgID08.RouteID = 2088;
                }
                try {
                    if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect = 2;
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }
                try {
                    // Same letter-to-ASCII mapping: "A" gives 65 through "Z" gives 90, and
                    // anything else, or a null, gives 0x30.
                    if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 65;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 66;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 67;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 68;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 69;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 70;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 71;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 72;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 73;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 74;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 75;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 76;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 77;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 78;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 79;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 80;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 81;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 82;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 83;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 84;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 85;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 86;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 87;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 88;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 89;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 90;
                    else
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }

                try {
                    globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch (Exception e){
                    globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = 40058L;
                }

                globalVariable.tPackage.mTceHeader0x0008.CustomerID0x0008 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0008.CarID0x0008 = globalVariable.CarIDRecv;
                int iIndex = 0;
                bytes = new byte[1024];
                // Sequence counter wraps from 99 back to 0
                if(globalVariable.tPackage.lCount_MaxWin==99)
                    globalVariable.tPackage.lCount_MaxWin = -1;

                // Setting 99 to -1 and then incrementing gives 0, so the counter cycles from 0 to
                // 99 as long as it started in that range. For example, 98 becomes 99 and 99
                // becomes 0.
                globalVariable.tPackage.lCount_MaxWin++;
                // c_tmpCount always ends equal to lCount_MaxWin. When the counter is 0 the test
                // fails and c_tmpCount keeps its initial 0.
                int c_tmpCount = 0;
                if(c_tmpCount != globalVariable.tPackage.lCount_MaxWin)
                    c_tmpCount = globalVariable.tPackage.lCount_MaxWin;

                Log.d("tony","lCount_MaxWin:" + c_tmpCount);

                try {
                    // Clears the success flag for this sequence slot before sending. An index
                    // outside the array, or a null array, is swallowed by the empty catch, and the
                    // send still goes ahead.
                    if(globalVariable.tPackage.is0x08SuccessMaxWin[c_tmpCount])
                        globalVariable.tPackage.is0x08SuccessMaxWin[c_tmpCount] = false;
                }
                catch (Exception e){}
                // The 0x0008 header carries the just-advanced lCount_MaxWin, the same value used
                // as the flag index above. MsgID08 is written after it, with 8 as its first
                // argument, and the returned offset again becomes the send length.
                iIndex = globalVariable.tPackage.mTceHeader0x0008.ReadByte((byte)8,bytes,iIndex,globalVariable.tPackage.lCount_MaxWin);
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(8,bytes,iIndex);

                Log.d("tony","行駛中後門開啟"+"iIndex:" + iIndex);
                writeToSDFile("銓鼎行駛中後門開啟回報發送", bytes,iIndex);
                // Sent through TCE_Command_MaxWin rather than TCE_Command, with the same 5000
                // argument. The flag below is restored only once this call returns.
                globalVariable.clsSocket.TCE_Command_MaxWin(bytes,iIndex, 5000);
                if(globalVariable.isCanSend==false)
                    globalVariable.isCanSend = true;
                // A new thread running runChangeBackDoorOpen is started after every send, so
                // repeated runs can leave several such threads running at once.
                mThread_ChangeBackDoorOpen = new Thread(runChangeBackDoorOpen);
                mThread_ChangeBackDoorOpen.start();
            }
        }
    };
}
