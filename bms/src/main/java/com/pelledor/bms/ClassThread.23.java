/*
 * Builds a type 8 event report as a byte frame and sends it over one of two links, using route,
 * driver, customer and car values read from the shared globalVariable object. Each sender runnable
 * runs the same steps in order. It checks its link's registration flag, fills the MsgID08 body and
 * mTceHeader0x0004 header (using fixed fallbacks where a source value cannot be read), advances
 * that link's 0–99 sequence counter, and serializes header then body into a fresh buffer. It then
 * records the frame with writeToSDFile, sends it, and starts runChangeQuickSpeedAdd on a new
 * thread. The two senders keep separate counters and success arrays but write the same MsgID08 and
 * header objects inside tPackage, so a frame carries whatever those objects hold when its ReadByte
 * calls run. A third runnable drops the shared QuickSpeedCut flag to false for a pause and then
 * leaves it true.
 */
package com.pelledor.bms;
import android.util.Log;

public class ClassThread {
    /**
     * Holds only the most recently started runChangeQuickSpeedAdd thread; each send from either
     * runnable replaces the reference without joining the earlier thread, so a previous thread
     * keeps running unreferenced.
     */
    private Thread mThread_ChangeQuickSpeedAdd;
    /**
     * Every runnable reads its inputs (voucher entries, SD config, received IDs) and writes its
     * outputs (tPackage fields, isCanSend, QuickSpeedCut) through this one object, so it must be
     * non-null before any runnable runs.
     */
    private GlobalVariable globalVariable;
    // Builds and sends the sudden-deceleration report (message 0x08) over the MaxWin link
    private Runnable runSendQuickSpeedCut_MaxWin = new Runnable() {
        public void run() {
            // When the MaxWin registration flag is clear, nothing is filled, counted or sent, and
            // the sequence counter is left unchanged.
            if (globalVariable.tPackage.isRegister_MaxWin) {
                // isCanSend is lowered for the whole time the frame is built and sent, and raised
                // again only after the send call returns.
                if (globalVariable.isCanSend) {
                    globalVariable.isCanSend = false;
                }
                // EventType is written on every run rather than once, because the main-link sender
                // fills the same MsgID08 object.
                globalVariable.tPackage.MsgID08.ec0004.EventType = 2;
                try {
                    // Route values come from the first voucher entry only. Integer.valueOf throws
                    // on null, empty or non-numeric text such as "12A", and a missing or null
                    // cbs[0] also throws, so each of those cases ends on the fixed fallback in the
                    // catch.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteID = 2088;
                }

                try {
                    // Only the exact string "R" gives direction 2; any other text, including "r"
                    // or "", gives 1, and a null field throws and also ends at 1.
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteDirect = 2;
                    } else {
                        globalVariable.tPackage.MsgID08.RouteDirect = 1;
                    }
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }

                try {
                    // A single uppercase letter A–Z is copied as the matching char, so "C" gives
                    // 'C'. Lowercase, longer text such as "AB", or "" fall through to '0', and a
                    // null field reaches '0' through the catch.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'A';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'B';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'C';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'D';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'E';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'F';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'G';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'H';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'I';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'J';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'K';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'L';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'M';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'N';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'O';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'P';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Q';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'R';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'S';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'T';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'U';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'V';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'W';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'X';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Y';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Z';
                    } else {
                        globalVariable.tPackage.MsgID08.RouteBranch = '0';
                    }

                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteBranch = '0';
                }


                try {
                    // The driver ID is parsed from the SD config as a decimal string; text that
                    // cannot be parsed, or a missing config, falls back to the fixed number in the
                    // catch.
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = 40058L;
                }
                // Customer and car IDs are copied straight from values received earlier and are
                // not checked here.
                globalVariable.tPackage.mTceHeader0x0004.CustomerID0x0004 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0004.CarID0x0004 = globalVariable.CarIDRecv;

                // A fresh 1024-byte buffer is allocated for each send, and the header and body
                // together must fit inside it.
                byte[] bufferRecv4 = new byte[1024];
                // Sequence counter wraps from 99 back to 0
                if (globalVariable.tPackage.lCount_MaxWin == 99) {
                    globalVariable.tPackage.lCount_MaxWin = -1;
                }

                // Trace: a counter of 99 becomes -1 and then 0, while 41 becomes 42, so a counter
                // that starts within 0–99 stays in that range.
                globalVariable.tPackage.lCount_MaxWin = globalVariable.tPackage.lCount_MaxWin + 1;

                // lCountTemp always ends equal to the counter: when the counter is 0 it keeps its
                // initial 0, and otherwise the counter is copied into it.
                int lCountTemp = 0;

                if (lCountTemp != globalVariable.tPackage.lCount_MaxWin) {
                    lCountTemp = globalVariable.tPackage.lCount_MaxWin;
                }

                Log.d("devlog", "lCount_MaxWin:" + lCountTemp);
                try {
                    // The success slot for this sequence number is cleared before sending, so any
                    // earlier result stored under the same number is forgotten. An out-of-range
                    // index or a null array throws, and the exception is ignored.
                    if (globalVariable.tPackage.is0x08SuccessMaxWin[lCountTemp]) {
                        globalVariable.tPackage.is0x08SuccessMaxWin[lCountTemp] = false;
                    }
                } catch (Exception e) {

                }
                // The header is written first, from offset 0, with message ID 8 and the current
                // counter. The index it returns is where the body starts, and the index the body
                // call returns marks the end, which then serves as the frame length.
                int iIndex = globalVariable.tPackage.mTceHeader0x0004.ReadByte((byte) 8, bufferRecv4, 0, globalVariable.tPackage.lCount_MaxWin);
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(4, bufferRecv4, iIndex);

                Log.d("devlog", "急減速iIndex:" + iIndex);
                // The frame up to iIndex is passed to writeToSDFile under a label different from
                // the main link's, so records from the two links can be told apart.
                writeToSDFile("範例急減速回報發送", bufferRecv4, iIndex);
                // Only the first iIndex bytes of the buffer go to the MaxWin send; the remaining
                // bytes stay zero and are not transmitted.
                globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4, iIndex, 5000);
                // Checking before raising the flag leaves it true after the send, just as the
                // unconditional assignment in the main-link sender does.
                if (!globalVariable.isCanSend) {
                    globalVariable.isCanSend = true;
                }
                // A new thread running runChangeQuickSpeedAdd is started every time control gets
                // past the send call, and the field is overwritten with it.
                mThread_ChangeQuickSpeedAdd = new Thread(runChangeQuickSpeedAdd);
                mThread_ChangeQuickSpeedAdd.start();


            }
        }
    };
    // Builds and sends the sudden-deceleration report (message 0x08) over the main link
    private Runnable runSendQuickSpeedCut = new Runnable() {
        public void run() {
            // The main-link sender follows the same sequence as the MaxWin sender, but it is gated
            // on the main registration flag and uses lCount and is0x08SuccessPTX, which are kept
            // apart from the MaxWin counter and array.
            if (globalVariable.tPackage.isRegister) {
                // The flag is assigned directly, without first testing its value; the resulting
                // state matches the guarded form in the MaxWin sender.
                globalVariable.isCanSend=false;
                globalVariable.tPackage.MsgID08.ec0004.EventType = 2;
                try {
                    // Same parsing and fallback rules as in the MaxWin sender: text that cannot be
                    // parsed, or a missing first voucher entry, gives the fixed route number.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteID = 2088;
                }

                try {
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteDirect = 2;
                    } else {
                        globalVariable.tPackage.MsgID08.RouteDirect = 1;
                    }
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }

                try {
                    // Same mapping as before: a single uppercase letter is copied as a char, and
                    // everything else, including a null field, becomes '0'.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'A';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'B';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'C';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'D';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'E';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'F';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'G';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'H';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'I';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'J';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'K';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'L';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'M';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'N';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'O';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'P';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Q';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'R';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'S';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'T';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'U';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'V';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'W';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'X';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Y';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Z';
                    } else {
                        globalVariable.tPackage.MsgID08.RouteBranch = '0';
                    }

                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteBranch = '0';
                }


                try {
                    // Driver ID parsing and its fixed fallback match the MaxWin sender, so both
                    // links report the same driver for the same config.
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = 40058L;
                }
                globalVariable.tPackage.mTceHeader0x0004.CustomerID0x0004 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0004.CarID0x0004 = globalVariable.CarIDRecv;

                byte[] bufferRecv4 = new byte[1024];
                // Sequence counter wraps from 99 back to 0
                if (globalVariable.tPackage.lCount == 99) {
                    globalVariable.tPackage.lCount = -1;
                }

                // Same wrap as the MaxWin counter: 99 goes to 0 and 7 goes to 8, but this counter
                // advances only on main-link sends.
                globalVariable.tPackage.lCount = globalVariable.tPackage.lCount + 1;

                int lCountTemp = 0;

                if (lCountTemp != globalVariable.tPackage.lCount) {
                    lCountTemp = globalVariable.tPackage.lCount;
                }

                Log.d("devlog", "lCount:" + lCountTemp);
                try {
                    // The main link's own success array is cleared at this sequence number; the
                    // MaxWin array is not touched, so both links can reuse a number independently.
                    if (globalVariable.tPackage.is0x08SuccessPTX[lCountTemp]) {
                        globalVariable.tPackage.is0x08SuccessPTX[lCountTemp] = false;
                    }
                } catch (Exception e) {

                }
                // The counter is read again here instead of using lCountTemp; both hold the same
                // value at this point, so the logged number matches the one serialized.
                int iIndex = globalVariable.tPackage.mTceHeader0x0004.ReadByte((byte) 8, bufferRecv4, 0, globalVariable.tPackage.lCount);
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(4, bufferRecv4, iIndex);

                Log.d("devlog", "急減速iIndex:" + iIndex);
                writeToSDFile("急減速回報發送", bufferRecv4, iIndex);
                // The frame goes out through the main-link send call rather than
                // TCE_Command_MaxWin, with the same length and the same third argument.
                globalVariable.clsSocket.TCE_Command(bufferRecv4, iIndex, 5000);
                globalVariable.isCanSend=true;
                // As in the MaxWin sender, each pass starts a new runChangeQuickSpeedAdd thread
                // and overwrites the shared field, which may still refer to a thread started by
                // the other sender.
                mThread_ChangeQuickSpeedAdd = new Thread(runChangeQuickSpeedAdd);
                mThread_ChangeQuickSpeedAdd.start();


            }
        }
    };
    // Clears the quick-speed-cut flag and sets it again after one second
    private Runnable runChangeQuickSpeedCut = new Runnable() {
        public void run() {
            // Lowering the flag first gives other threads a window in which QuickSpeedCut reads
            // false.
            globalVariable.QuickSpeedCut = false;
            globalVariable.Sleep(1000);
            // The flag is set only while it is still false, so whether or not another thread set
            // it during the pause, it is true when run returns.
            if (globalVariable.QuickSpeedCut == false) {
                globalVariable.QuickSpeedCut = true;
            }
        }
    };

}
