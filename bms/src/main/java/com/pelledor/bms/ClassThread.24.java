/*
 * Builds binary event reports in a 1024-byte buffer and sends them over the socket client held in
 * globalVariable: a 0x08 message with event type 0x01 (急加速) to either the MaxWin or the PTX link,
 * and a 0xF0 report (障礙回報) to the MaxWin link. Each send Runnable does nothing unless its link's
 * registration flag is set. When it runs, it fills the shared message objects in
 * globalVariable.tPackage from the first voucher entry and the config, falling back to fixed
 * values when a field cannot be read. It then serializes header and body, passes the bytes to
 * writeToSDFile and hands them to the socket with 5000 as the last argument. After each 0x08 send,
 * a helper thread drops QuickSpeedAdd to false, waits, and raises it again.
 */
package com.pelledor.bms;
import android.util.Log;

public class ClassThread  {
    /**
     * Every Runnable here reads and writes all of its state through this object, so it has to be
     * set before any of them runs or the first field access throws.
     */
    private GlobalVariable globalVariable;

//===================================================================================
    private Runnable runSendQuickSpeedAdd_MaxWin = new Runnable() {
        // Sends one 0x08 report over the MaxWin link: gated on isRegister_MaxWin, it uses
        // lCount_MaxWin, is0x08SuccessMaxWin and TCE_Command_MaxWin. It then starts the
        // QuickSpeedAdd reset thread.
        public void run() {
            if (globalVariable.tPackage.isRegister_MaxWin) {
                // isCanSend is held false from before the shared tPackage fields are rewritten
                // until the socket call at the end has returned.
                if (globalVariable.isCanSend) {
                    globalVariable.isCanSend = false;
                }

                //0x08
                globalVariable.tPackage.MsgID08.ec0004.EventType = 0x01; // 0x01:急加速
                try {
                    // Parses the route text from the first voucher entry: "12" gives 12, while
                    // null, non-numeric text or an empty cbs array throws and the catch stores
                    // 0x0838.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                }
                catch(Exception ex)
                {
                    globalVariable.tPackage.MsgID08.RouteID = 0x0838;
                }
                try {
                    // Only exactly "R" selects 0x02. Any other text gives 0x01, and a null field
                    // or a missing cbs[0] goes through the catch to 0x01 as well, so the direction
                    // always takes one of these two values.
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect = 0x02;//0x01去程, 0x02返程
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect = 0x01;//0x01去程, 0x02返程
                }
                catch (Exception e)
                {
                    globalVariable.tPackage.MsgID08.RouteDirect = 0x01;
                }

                try {
                    // A single upper-case letter maps to its ASCII code, e.g. "C" gives 0x43.
                    // Lower case, longer strings or empty text fall to the final else and get
                    // 0x30, and null reaches the same 0x30 through the catch.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x41;} //初始为0 或ascii字母
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x42;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x43;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x44;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x45;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x46;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x47;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x48;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x49;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x50;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x51;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x52;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x53;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x54;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x55;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x56;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x57;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x58;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x59;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;}
                    else {globalVariable.tPackage.MsgID08.RouteBranch = 0x30;}
                }
                catch(Exception e)
                {
                    globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }

                try
                {
                    // The driver ID is parsed as a long from the config text; null or non-numeric
                    // text falls back to 40058L.
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch(Exception ex)
                {
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = 40058L;
                }
                // Customer and car IDs are copied as they are, with no fallback, from whatever
                // globalVariable holds at this moment.
                globalVariable.tPackage.mTceHeader0x0004.CustomerID0x0004 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0004.CarID0x0004 = globalVariable.CarIDRecv;


                // Both ReadByte calls write into this buffer, and the offset they return, not the
                // array length, decides how many bytes are logged and sent.
                byte[] data = new byte[1024];
                int iCount = 0; //用於0x08計數

                // The sequence number cycles through 0 to 99. At 98 it becomes 99; at 99 it is
                // reset to -1, so the increment below yields 0.
                if (globalVariable.tPackage.lCount_MaxWin==99) //重置
                {
                    globalVariable.tPackage.lCount_MaxWin = -1;
                }
                globalVariable.tPackage.lCount_MaxWin++;

                // Whatever the branch, iCount ends up equal to the new counter value, which then
                // indexes the success array.
                if (iCount != globalVariable.tPackage.lCount_MaxWin)
                {
                    iCount = globalVariable.tPackage.lCount_MaxWin;
                }
                Log.d("tony", "lCount_MaxWin:"+iCount);

                try {
                    // Clears this sequence slot so that a true left from its previous use, 100
                    // sends earlier, is not read as belonging to the new message. Any exception
                    // here, such as an index outside the array, is swallowed and the send goes
                    // ahead.
                    if (globalVariable.tPackage.is0x08SuccessMaxWin[iCount]) {
                        globalVariable.tPackage.is0x08SuccessMaxWin[iCount] = false;
                    }
                }catch (Exception e){
                }

                int iIndex = 0;
                // The header is written first, from offset 0, with message id 0x08 and the current
                // counter; it returns the next free offset for the body.
                iIndex = globalVariable.tPackage.mTceHeader0x0004.ReadByte((byte) 0x08, data, iIndex, globalVariable.tPackage.lCount_MaxWin); //0x08
                // Appends the 0x08 body right after the header; the returned offset is the total
                // length used by the log and the send below.
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(4, data, iIndex);
                Log.d("tony", "急加速iIndex:"+iIndex);
                writeToSDFile("錨鰎急加速回報發送",data,iIndex);
                // Sends the first iIndex bytes over the MaxWin link; isCanSend is restored only
                // after this call returns.
                globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);
                if (!globalVariable.isCanSend) {
                    globalVariable.isCanSend = true;
                }
                // Each send starts a fresh thread and overwrites the field, so a thread from an
                // earlier send is no longer referenced here.
                mThread_ChangeQuickSpeedAdd = new Thread(runChangeQuickSpeedAdd);
                mThread_ChangeQuickSpeedAdd.start();
            }
        }
    };
//------PTX----------------------------------------------------------------------------
    private Runnable runSendQuickSpeedAdd = new Runnable() {
        // PTX variant, gated on isRegister and using lCount, is0x08SuccessPTX and TCE_Command.
        // isCanSend is set without checking it first, which leaves the same values as the checked
        // form in the MaxWin variant.
        public void run() {
            if (globalVariable.tPackage.isRegister) {
                globalVariable.isCanSend = false;

                //0x08
                globalVariable.tPackage.MsgID08.ec0004.EventType = 0x01; // 0x01:急加速
                try {
                    // Same route fallback as the MaxWin path: any parse failure stores 0x0838.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                }
                catch(Exception ex)
                {
                    globalVariable.tPackage.MsgID08.RouteID = 0x0838;
                }
                try {
                    // "R" gives 0x02; anything else, including null, gives 0x01.
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect = 0x02;//0x01去程, 0x02返程
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect = 0x01;//0x01去程, 0x02返程
                }
                catch (Exception e)
                {
                    globalVariable.tPackage.MsgID08.RouteDirect = 0x01;
                }

                try {
                    // Letters "A" to "Z" become 0x41 to 0x5A; anything else, or null, becomes
                    // 0x30.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x41;} //初始為0 或ascii字母
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x42;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x43;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x44;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x45;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x46;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x47;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x48;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x49;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x50;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x51;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x52;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x53;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x54;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x55;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x56;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x57;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x58;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x59;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;}
                    else {globalVariable.tPackage.MsgID08.RouteBranch = 0x30;}
                }
                catch(Exception e)
                {
                    globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }

                try
                {
                    // Same driver fallback: unreadable config text gives 40058L.
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch(Exception ex)
                {
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = 40058L;
                }
                globalVariable.tPackage.mTceHeader0x0004.CustomerID0x0004 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0004.CarID0x0004 = globalVariable.CarIDRecv;


                byte[] data = new byte[1024];
                int iCount = 0; //用於0x08計數

                // This counter runs separately from lCount_MaxWin, so the two links number their
                // 0x08 messages independently, each cycling 99 → 0.
                if (globalVariable.tPackage.lCount==99) //重置
                {
                    globalVariable.tPackage.lCount = -1;
                }
                globalVariable.tPackage.lCount++;

                if (iCount != globalVariable.tPackage.lCount)
                {
                    iCount = globalVariable.tPackage.lCount;
                }
                Log.d("tony", "lCount:"+iCount);

                try {
                    // Clears the PTX slot for this sequence number; index or null errors are
                    // ignored.
                    if (globalVariable.tPackage.is0x08SuccessPTX[iCount]) {
                        globalVariable.tPackage.is0x08SuccessPTX[iCount] = false;
                    }
                }catch (Exception e){
                }

                int iIndex = 0;
                // The header carries lCount, so the sequence number sent is the same value that
                // indexed is0x08SuccessPTX above.
                iIndex = globalVariable.tPackage.mTceHeader0x0004.ReadByte((byte) 0x08, data, iIndex, globalVariable.tPackage.lCount); //0x08
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(4, data, iIndex);
                Log.d("tony", "急加速iIndex:"+iIndex);
                writeToSDFile("急加速回報發送",data,iIndex);
                // Sends over the PTX link with 5000 as the last argument; the next line restores
                // isCanSend only after it returns.
                globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
                globalVariable.isCanSend = true;
                // Starts the same reset thread as the MaxWin path, again replacing the field's
                // previous reference.
                mThread_ChangeQuickSpeedAdd = new Thread(runChangeQuickSpeedAdd);
                mThread_ChangeQuickSpeedAdd.start();
            }
        }
    };

    /**
     * Holds only the most recently started reset thread; nothing here joins or interrupts it.
     */
    private Thread mThread_ChangeQuickSpeedAdd;
    private Runnable runChangeQuickSpeedAdd = new Runnable() {
        // Lowers QuickSpeedAdd, waits through globalVariable.Sleep(1000), then raises it. When two
        // sends come closer together than that wait, their threads overlap, and the earlier one
        // can raise the flag while the later one is still waiting.
        public void run() {
            globalVariable.QuickSpeedAdd = false;
            globalVariable.Sleep(1000);
            if (!globalVariable.QuickSpeedAdd) {
                globalVariable.QuickSpeedAdd = true;
            }
        }
    };


    private Runnable runSendFault_MaxWin = new Runnable() {
        // Sends the 0xF0 report, only over the MaxWin link and only when isRegister_MaxWin is set.
        // No voucher fields are read; only the header IDs are refreshed before serializing.
        public void run() {
            if (globalVariable.tPackage.isRegister_MaxWin) {
                // As in the 0x08 path, isCanSend stays false until the socket call below has
                // returned.
                if (globalVariable.isCanSend) {
                    globalVariable.isCanSend = false;
                }

                try
                {
                    // The driver ID for the 0xF0 header is parsed the same way, with the same
                    // 40058L fallback on null or non-numeric text.
                    globalVariable.tPackage.mTceHeader0xF0.DriverID0xF0 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch(Exception ex)
                {
                    globalVariable.tPackage.mTceHeader0xF0.DriverID0xF0 = 40058L;
                }
                // The 0xF0 header has its own ID fields, so they are copied here even when the
                // 0x08 header already holds the same values.
                globalVariable.tPackage.mTceHeader0xF0.CustomerID0xF0 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0xF0.CarID0xF0 = globalVariable.CarIDRecv;

                byte[] data = new byte[1024];

                int iIndex = 0;
                // Unlike the 0x08 paths, lCount0xF0 is passed as it is and never changed in this
                // class, so consecutive reports carry the same value unless it is updated
                // elsewhere.
                iIndex = globalVariable.tPackage.mTceHeader0xF0.ReadByte((byte) 0xF0, data, iIndex, globalVariable.tPackage.lCount0xF0);
                // The body call takes no leading numeric argument, unlike MsgID08's; its returned
                // offset is the length logged and sent.
                iIndex = globalVariable.tPackage.MsgIDF0.ReadByte(data, iIndex);
                Log.d("tony", "障礙回報iIndex:"+iIndex);
                writeToSDFile("錨鰎障礙回報發送",data,iIndex);
                // Sends the first iIndex bytes over the MaxWin link with 5000 as the last
                // argument.
                globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);
                // Restores isCanSend after the send; no reset thread is started for this report.
                if (!globalVariable.isCanSend) {
                    globalVariable.isCanSend = true;
                }
            }
        }
    };
}
