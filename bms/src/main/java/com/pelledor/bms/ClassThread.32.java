/*
 * Holds Runnable jobs that each build one binary report packet from shared state reached through
 * globalVariable, record it, and in most cases send it over clsSocket. Every job follows the same
 * order. It fills the header and message fields on tPackage, and the header's ReadByte writes into
 * a fresh 1024-byte buffer and returns the next offset. The message's ReadByte continues from that
 * offset, and the final offset is used as the packet length. The jobs share and overwrite the same
 * header and message objects in tPackage, so whatever fields are set just before serialising are
 * what go out. The plain jobs run only when tPackage.isRegister is true and the _MaxWin jobs only
 * when isRegister_MaxWin is true, while runTCE04Hex checks neither.
 */
package com.pelledor.bms;
import android.util.Log;

public class ClassThread {
    /**
     * Single access point for configuration (clsConfig), voucher data (clsVaoucher), the socket
     * (clsSocket) and the packet model (tPackage); every runnable dereferences it without a null
     * check, so it must be set before any of them runs.
     */
    private GlobalVariable globalVariable;

    /**
     * Builds a 0x04 periodic report only to record it through writeToSDFileHex; nothing is sent
     * over clsSocket and no registration flag is checked.
     */
    private Runnable runTCE04Hex = new Runnable() //定時回報
    {
        public void run() {
            byte[] bufferRecv4 = new byte[1024];
            int iIndex = 0;

            // Long.valueOf throws on a null, empty or non-numeric driver ID such as "D12", and any
            // such exception leaves the fixed fallback 40058L in the header instead.
            try {
                globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
            } catch (Exception ex) {
                globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = 40058L;
            }

            // Unlike the other jobs, the customer and car IDs here are constants rather than
            // CustomerIDRecv and CarIDRecv.
            globalVariable.tPackage.mTceHeader0x04.CustomerID0x04 = 1;
            globalVariable.tPackage.mTceHeader0x04.CarID0x04 = -31708;

            // The header serialises first, starting at offset 0, and returns where the body must
            // begin; lCount0x04 is passed as is and never advanced by this job, so repeated runs
            // carry the same count.
            iIndex = globalVariable.tPackage.mTceHeader0x04.ReadByte((byte) 0x04, bufferRecv4, iIndex, globalVariable.tPackage.lCount0x04);
            // The body continues from the header's end offset, and the returned offset is the
            // total packet length handed to the log call.
            iIndex = globalVariable.tPackage.MsgID04.ReadByte(bufferRecv4, iIndex);

            writeToSDFileHex("定時回報發送", bufferRecv4, iIndex);

            Log.d("bms", "定時回報iIndex:" + iIndex);
        }
    };


    /**
     * Builds a 0x02 route-change report from the first voucher entry and sends it through
     * TCE_Command_MaxWin, doing nothing unless isRegister_MaxWin is set; apart from the flag, log
     * label and send call it matches runTCE02.
     */
    private Runnable runTCE02_MaxWin = new Runnable() //修改路線
    {
        public void run() {
            if(globalVariable.tPackage.isRegister_MaxWin) {
                byte[] bufferRecv5 = new byte[1024];
                int iIndex = 0;

                try {
                    globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception ex) {
                    globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = 40058L;
                }

                // Direction is 2 only for exactly "R"; any other value, including lowercase "r" or
                // an empty string, gives 1. The equals calls here and below sit outside any try
                // block, so cbs[0] and its strings must be non-null.
                if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
                    globalVariable.tPackage.MsgID02.RouteDirect02 = (byte) 2;
                } else {
                    globalVariable.tPackage.MsgID02.RouteDirect02 = (byte) 1;
                }

                // Maps a single uppercase letter A to Z onto the same char; anything else, such as
                // "b", "AB" or an empty string, falls through to '0'.
                if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'A';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'B';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'C';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'D';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'E';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'F';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'G';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'H';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'I';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'J';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'K';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'L';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'M';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'N';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'O';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'P';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Q';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'R';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'S';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'T';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'U';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'V';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'W';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'X';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Y';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Z';
                } else {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = '0';
                }

                // A non-numeric route ID such as "12A" makes Integer.valueOf throw, and the catch
                // substitutes 2088.
                try {
                    globalVariable.tPackage.MsgID02.RouteID02 = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID).intValue();
                } catch (Exception ex) {
                    globalVariable.tPackage.MsgID02.RouteID02 = 2088;
                }

                // Customer and car IDs are the values last stored on globalVariable, so they must
                // be filled before this job runs for the header to carry them.
                globalVariable.tPackage.mTceRouteHeader.CustomerIDRoute = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceRouteHeader.CarIDRoute = globalVariable.CarIDRecv;

                // Header type 0x02 with lCountRoute is serialised from offset 0; the body follows
                // at the returned offset, and the final offset is the length that is both logged
                // and sent.
                iIndex = globalVariable.tPackage.mTceRouteHeader.ReadByte((byte) 0x02, bufferRecv5, iIndex, globalVariable.tPackage.lCountRoute);
                iIndex = globalVariable.tPackage.MsgID02.ReadByte(bufferRecv5, iIndex);

                // The log label is the only logging difference from runTCE02.
                writeToSDFile("銓鼎修改路線回報發送", bufferRecv5, iIndex);

                Log.d("bms", "修改路線回報iIndex:" + iIndex);
                // Sends only the first iIndex bytes of the buffer, not all 1024.
                globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv5, iIndex, 5000);
            }

        }
    };


    /**
     * Same route-change packet as runTCE02_MaxWin, but gated on isRegister and sent through
     * TCE_Command.
     */
    private Runnable runTCE02 = new Runnable() //修改路線
    {
        public void run() {

            if(globalVariable.tPackage.isRegister) {

                byte[] bufferRecv5 = new byte[1024];
                int iIndex = 0;

                try {
                    globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception ex) {
                    globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = 40058L;
                }

                // The same direction and branch rules as the _MaxWin job apply here, and cbs[0]
                // must again be non-null.
                if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
                    globalVariable.tPackage.MsgID02.RouteDirect02 = (byte) 2;
                } else {
                    globalVariable.tPackage.MsgID02.RouteDirect02 = (byte) 1;
                }

                if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'A';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'B';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'C';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'D';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'E';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'F';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'G';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'H';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'I';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'J';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'K';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'L';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'M';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'N';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'O';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'P';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Q';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'R';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'S';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'T';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'U';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'V';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'W';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'X';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Y';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Z';
                } else {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = '0';
                }

                try {
                    globalVariable.tPackage.MsgID02.RouteID02 = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID).intValue();
                } catch (Exception ex) {
                    globalVariable.tPackage.MsgID02.RouteID02 = 2088;
                }

                globalVariable.tPackage.mTceRouteHeader.CustomerIDRoute = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceRouteHeader.CarIDRoute = globalVariable.CarIDRecv;

                // Only the first iIndex bytes carry data; the rest of the 1024-byte array stays
                // zero, as Java initialises new arrays.
                iIndex = globalVariable.tPackage.mTceRouteHeader.ReadByte((byte) 0x02, bufferRecv5, iIndex, globalVariable.tPackage.lCountRoute);
                iIndex = globalVariable.tPackage.MsgID02.ReadByte(bufferRecv5, iIndex);

                writeToSDFile("修改路線回報發送", bufferRecv5, iIndex);

                Log.d("bms", "修改路線回報iIndex:" + iIndex);
                globalVariable.clsSocket.TCE_Command(bufferRecv5, iIndex, 5000);
            }
        }
    };

    /**
     * Sends the 0x04 periodic report through TCE_CommandClose, which, unlike the other send calls,
     * also takes a receive buffer and returns a result.
     */
    private Runnable runTCE04Close = new Runnable() //關機定時回報
    {
        public void run() {
            if(globalVariable.tPackage.isRegister) {
                byte[] bufferRecv4_Close = new byte[1024];
                // Receives the reply; its 1024-byte size caps how much can come back.
                byte[] RecvData = new byte[1024];

                int iRet = 0;
                int iIndex = 0;

                try {
                    globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception ex) {
                    globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = 40058L;
                }

                // Uses the received customer and car IDs, not the constants from runTCE04Hex.
                globalVariable.tPackage.mTceHeader0x04.CustomerID0x04 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x04.CarID0x04 = globalVariable.CarIDRecv;

                iIndex = globalVariable.tPackage.mTceHeader0x04.ReadByte((byte) 0x04, bufferRecv4_Close, iIndex, globalVariable.tPackage.lCount0x04);
                iIndex = globalVariable.tPackage.MsgID04.ReadByte(bufferRecv4_Close, iIndex);

                writeToSDFile("關機定時回報發送", bufferRecv4_Close, iIndex);

                Log.d("bms", "關機定時回報iIndex:" + iIndex);

                // iRet is treated as the number of reply bytes placed in RecvData.
                iRet = globalVariable.clsSocket.TCE_CommandClose(bufferRecv4_Close, iIndex, RecvData, 5000);


                Log.d("bms", "關機定時回報:" + iRet);

                // Only a positive count is recorded as a reply; zero or a negative result records
                // nothing, so a failed exchange leaves only the send record and the debug line
                // above.
                if (iRet > 0) {
                    writeToSDFile("關機定時回報接收", RecvData, iRet);
                }
            }
        }
    };

    /**
     * Periodic 0x04 report for the _MaxWin path. It advances its own rolling counter, clears that
     * slot's success flag, sends, waits, and then logs whether the flag turned true.
     */
    private Runnable runTCE04_MaxWin = new Runnable() //銓鼎定時回報
    {
        public void run() {
            if(globalVariable.tPackage.isRegister_MaxWin) {
                byte[] bufferRecv4_MaxWin = new byte[1024];
                int iCheckCount;
                int iIndex = 0;

                // Keeps the counter cycling from 0 to 99: at 99 it is set to -1 so the increment
                // below yields 0. For example, 98 becomes 99, and the next run turns 99 into 0. A
                // value already above 99 is not wrapped.
                if (globalVariable.tPackage.lCount0x04_MaxWin == 99) {
                    globalVariable.tPackage.lCount0x04_MaxWin = -1;
                }

                globalVariable.tPackage.lCount0x04_MaxWin++;

                // Both branches leave iCheckCount equal to the counter: if the counter is 0 the
                // check keeps 0, otherwise it copies the counter, so iCheckCount always names this
                // send's slot.
                iCheckCount = 0;

                if (iCheckCount != globalVariable.tPackage.lCount0x04_MaxWin)
                    iCheckCount = globalVariable.tPackage.lCount0x04_MaxWin;

                Log.d("bms", "lCount0x04_MaxWin:" + iCheckCount);

                // Clears the slot before sending, so a true value left from an earlier cycle on
                // the same counter value is not read as this send's result. Any exception, such as
                // an index past the array end, is ignored and the send still goes ahead.
                try {
                    if (globalVariable.tPackage.is0x04SuccessMaxWin[iCheckCount]) {
                        globalVariable.tPackage.is0x04SuccessMaxWin[iCheckCount] = false;
                    }
                } catch (Exception ex) {
                }

                try {
                    globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception ex) {
                    globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = 40058L;
                }

                globalVariable.tPackage.mTceHeader0x04.CustomerID0x04 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x04.CarID0x04 = globalVariable.CarIDRecv;

                // The header takes lCount0x04_MaxWin, so the counter value that picked the success
                // slot is the one carried in the packet.
                iIndex = globalVariable.tPackage.mTceHeader0x04.ReadByte((byte) 0x04, bufferRecv4_MaxWin, iIndex, globalVariable.tPackage.lCount0x04_MaxWin);
                iIndex = globalVariable.tPackage.MsgID04.ReadByte(bufferRecv4_MaxWin, iIndex);

                writeToSDFile("銓鼎定時回報發送", bufferRecv4_MaxWin, iIndex);

                Log.d("bms", "定時回報iIndex:" + iIndex);
                globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4_MaxWin, iIndex, 5000);
                // The result is read only after this wait, so anything that sets the slot has
                // until then to do so.
                globalVariable.Sleep(3000);

                // Only this job clears the flag, so true here means it was set during the send or
                // the wait. Unlike the clearing step, this read has no try block, so the array
                // must cover every counter value from 0 to 99.
                if (globalVariable.tPackage.is0x04SuccessMaxWin[iCheckCount]) {
                    Log.d("bms", "銓鼎定時回報發送成功");
                } else {
                    Log.d("bms", "銓鼎定時回報發送失敗");
                }

            }
        }
    };

}
