/*
 * Builds binary report packets from the shared state in a GlobalVariable and sends them through
 * the socket helper, with each send wrapped as a Runnable so it can run off the calling thread. A
 * fault report uses header type 0xF0. The two out-of-route reports use type 0x08 with a route
 * message built from the first voucher entry: one goes through TCE_Command, and the MaxWin variant
 * uses its own registration flag, counter, success flags and TCE_Command_MaxWin. Every sender
 * first checks its registration flag and does nothing when that flag is false. While a sender
 * fills the packet, the shared isCanSend flag is false, and it is set to true again after the send
 * call returns. After an out-of-route report is sent, a new thread runs runChangeOutOfRoute, which
 * drops the OutOfRoute flag to false, waits, and then raises it back to true.
 */
package com.pelledor.bms;
import android.util.Log;

/**
 * 背景執行的部份
 */
public class ClassThread {
    /**
     * Every run dereferences this field, so it must point to a live GlobalVariable before any
     * runnable here is started.
     */
    private GlobalVariable globalVariable;
    /**
     * 路線外營運
     */
    private Thread mThread_ChangeOutOfRoute;
    /**
     * Sends one fault report when tPackage.isRegister is true. It fills the 0xF0 header with the
     * driver, customer and car IDs, appends the MsgIDF0 body, writes the bytes to file and passes
     * them to TCE_Command. Unlike the out-of-route senders, it does not advance lCount0xF0 and
     * does not start a follow-up thread.
     */
    private Runnable runSendFault = new Runnable() {

        @Override
        public void run() {
            if (globalVariable.tPackage.isRegister) {
                // This flag stays false from here until the send call returns, so any code that
                // reads isCanSend sees a send in progress.
                globalVariable.isCanSend = false;
                try {
                    // The driver ID is parsed from config text. Any failure while parsing or
                    // reaching the value, such as non-numeric text or a null along the chain, is
                    // caught and 40058 is used instead.
                    globalVariable.tPackage.mTceHeader0xF0.DriverID0xF0 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeader0xF0.DriverID0xF0 = (long) 40058;
                }
                // The customer and car IDs are copied from GlobalVariable exactly as stored, with
                // no check here.
                globalVariable.tPackage.mTceHeader0xF0.CustomerID0xF0 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0xF0.CarID0xF0 = globalVariable.CarIDRecv;

                // Each send gets a fresh 1024-byte buffer, and the header and body together must
                // fit in it.
                byte[] data = new byte[1024];
                // Writes the header with type byte 0xF0 and counter lCount0xF0 at offset 0. It
                // returns the index just past the header, which is where the body begins.
                int iIndex = globalVariable.tPackage.mTceHeader0xF0.ReadByte((byte) 0xF0, data, 0, globalVariable.tPackage.lCount0xF0);
                // Appends the body after the header. The returned index is the total packet
                // length, and it is used as the byte count for both the file copy and the send.
                iIndex = globalVariable.tPackage.MsgIDF0.ReadByte(data, iIndex);
                Log.d("tony", "障礙回報iIndex:" + iIndex);
                // Only the first iIndex bytes are written to file under this label and then sent;
                // anything in the buffer past iIndex is ignored.
                writeToSDFile("障礙回報發送", data, iIndex);
                //送出障礙事件
                globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
                // The flag is restored only after TCE_Command returns, so isCanSend stays false
                // for the whole build-and-send span.
                globalVariable.isCanSend = true;
            }
        }
    };
    /**
     * 與 runSendOutOfRoute 相同，改送往 MaxWin
     */
    private Runnable runSendOutOfRoute_MaxWin = new Runnable() {

        // Builds and sends the route report over the MaxWin channel, then starts the OutOfRoute
        // toggle thread. The packet layout matches runSendOutOfRoute.
        @Override
        public void run() {
            // This run is gated only by isRegister_MaxWin; isRegister is not checked here.
            if (globalVariable.tPackage.isRegister_MaxWin) {

                // The result is the same as setting the flag to false unconditionally, since
                // isCanSend ends up false either way.
                if (globalVariable.isCanSend)
                    globalVariable.isCanSend = false;


                try {
                    // The route ID is parsed from the first voucher entry, cbs[0]. An empty cbs, a
                    // null string or non-numeric text all reach the catch, and 2088 is used.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteID = 2088;
                }
                try {
                    // Only an exact "R" gives direction 2. Any other value, including "r" or an
                    // empty string, gives 1, and a null field or a missing entry also gives 1
                    // through the catch.
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect = 2;
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect = 1;
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }
                try {
                    // Maps a single uppercase letter A to Z onto its ASCII code, so "C" becomes
                    // 0x43. The comparison is exact and case-sensitive, so "c" or "AB" falls
                    // through to the final else.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
                    } else {
                        // Any text that is not one of the 26 letters gives 0x30, which is the
                        // ASCII code for the digit '0'.
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                    }
                } catch (Exception e) {
                    // A null branch string or a missing voucher entry also gives 0x30.
                    globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }
                try {
                    // The same driver-ID rule as the fault report applies, but here the value goes
                    // into the 0x8000 header used by the route report.
                    globalVariable.tPackage.mTceHeader0x8000.DriverID0x8000 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeader0x8000.DriverID0x8000 = (long) 40058;
                }
                globalVariable.tPackage.mTceHeader0x8000.CustomerID0x8000 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x8000.CarID0x8000 = globalVariable.CarIDRecv;
                byte[] data = new byte[1024];

                // Cycles the MaxWin counter through 0 to 99. At 99 it is set to -1 so the
                // increment below gives 0, while a value of 42 simply becomes 43.
                if (globalVariable.tPackage.lCount_MaxWin == 99)
                    globalVariable.tPackage.lCount_MaxWin = -1;
                globalVariable.tPackage.lCount_MaxWin += 1;

                int iCheckCount = 0;

                // iCheckCount always ends equal to the newly advanced counter. With a counter of 0
                // the if is skipped and iCheckCount keeps its initial 0, and with a counter of 43
                // it becomes 43.
                if (iCheckCount != globalVariable.tPackage.lCount_MaxWin)
                    iCheckCount = globalVariable.tPackage.lCount_MaxWin;

                Log.d("tony", "lCount_MaxWin:" + iCheckCount);
                try {
                    // Clears the success flag in the slot for this counter value before the packet
                    // goes out, so that slot reads false from this point on. If the index is
                    // outside the array, the empty catch swallows the exception and the send still
                    // goes ahead.
                    if (globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount])
                        globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount] = false;
                } catch (Exception e) {
                }
                // The header uses type byte 0x08 and the freshly advanced counter, which is the
                // same value that indexed the success flag above.
                int iIndex = globalVariable.tPackage.mTceHeader0x8000.ReadByte((byte) 0x08, data, 0, globalVariable.tPackage.lCount_MaxWin);
                // The body is written with 0x8000 as its first argument, matching the 0x8000
                // header filled above.
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x8000, data, iIndex);
                Log.d("tony", "路線外營運回報iIndex:" + iIndex);
                writeToSDFile("範例路線外營運回報發送", data, iIndex);
                // The report goes out through the MaxWin send call instead of TCE_Command.
                globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);
                // Because the flag was forced false above, isCanSend always ends true here.
                if (!globalVariable.isCanSend)
                    globalVariable.isCanSend = true;
                //路線外營運
                mThread_ChangeOutOfRoute = new Thread(runChangeOutOfRoute);
                // Each report starts a new thread and overwrites the reference in the field;
                // earlier threads are neither stopped nor joined. Two reports sent close together
                // can therefore run their OutOfRoute toggles at the same time.
                mThread_ChangeOutOfRoute.start();
            }
        }
    };

    /**
     * 路線外營運
     */
    private Runnable runSendOutOfRoute = new Runnable() {

        // Builds the same 0x08 packet as the MaxWin variant, but it is gated on isRegister,
        // counted with lCount, flagged in is0x08SuccessPTX and sent with TCE_Command.
        @Override
        public void run() {
            if (globalVariable.tPackage.isRegister) {

                globalVariable.isCanSend = false;

                try {
                    // Uses the same fallbacks as the MaxWin variant: 2088 for the route, 1 for the
                    // direction and 0x30 for the branch whenever the voucher value is missing or
                    // unusable.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteID = 2088;
                }
                try {
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect = 2;
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect = 1;
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }
                try {
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
                    } else {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                    }
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }
                try {
                    globalVariable.tPackage.mTceHeader0x8000.DriverID0x8000 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeader0x8000.DriverID0x8000 = (long) 40058;
                }
                globalVariable.tPackage.mTceHeader0x8000.CustomerID0x8000 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x8000.CarID0x8000 = globalVariable.CarIDRecv;
                byte[] data = new byte[1024];

                // lCount wraps the same way as lCount_MaxWin, so 99 becomes 0 after the increment.
                // Only slots 0 to 99 of is0x08SuccessPTX are ever indexed.
                if (globalVariable.tPackage.lCount == 99)
                    globalVariable.tPackage.lCount = -1;
                globalVariable.tPackage.lCount += 1;

                int iCheckCount = 0;

                if (iCheckCount != globalVariable.tPackage.lCount)
                    iCheckCount = globalVariable.tPackage.lCount;

                Log.d("tony", "lCount:" + iCheckCount);
                try {
                    // Clears this slot before sending, and a failed index is ignored without
                    // stopping the send.
                    if (globalVariable.tPackage.is0x08SuccessPTX[iCheckCount])
                        globalVariable.tPackage.is0x08SuccessPTX[iCheckCount] = false;
                } catch (Exception e) {
                }
                // The header counter is the same lCount value used for the success-flag slot
                // above.
                int iIndex = globalVariable.tPackage.mTceHeader0x8000.ReadByte((byte) 0x08, data, 0, globalVariable.tPackage.lCount);
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x8000, data, iIndex);
                Log.d("tony", "路線外營運回報iIndex:" + iIndex);
                writeToSDFile("路線外營運回報發送", data, iIndex);
                // Sent through TCE_Command with the same byte count that was written to file.
                globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
                globalVariable.isCanSend = true;
                //路線外營運
                mThread_ChangeOutOfRoute = new Thread(runChangeOutOfRoute);
                mThread_ChangeOutOfRoute.start();
            }
        }
    };

    /**
     * 變更路線外營運
     */
    private Runnable runChangeOutOfRoute = new Runnable() {

        // Pulses OutOfRoute: it is false for the length of Sleep(1000) and then true.
        @Override
        public void run() {
            // The flag is lowered first so that any reader of OutOfRoute sees a change during the
            // wait.
            globalVariable.OutOfRoute = false;
            globalVariable.Sleep(1000);
            // If other code set the flag back to true during the wait, nothing is written here.
            // Either way, OutOfRoute ends true.
            if (!globalVariable.OutOfRoute) {
                globalVariable.OutOfRoute = true;
            }
        }
    };
}
