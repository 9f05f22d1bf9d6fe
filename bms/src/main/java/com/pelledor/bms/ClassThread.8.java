/*
 * Runnables in this class drive the bus unit's link to two send platforms, "PTX" and "MaxWin",
 * plus the text sign and a broadcast-record web call. On a platform change, runChangeSendPlatform
 * looks at the previous platform. If that platform was registered, it sends the 0x0A power-off
 * message there with retries, clears its registration and closes its socket, then starts the
 * open-voucher registration thread for the new platform. Registration runnables wait for GPS, then
 * resend the 0x00 registration until a 68-byte reply arrives. All of them talk through the shared
 * globalVariable flags isCanSend, isCanRecv and isCanShowStation, so their order of writes
 * matters.
 */
package com.pelledor.bms;

import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Background runnables that switch the send platform, register with the MaxWin
 * platform, show welcome and time messages, and record play-station events.
 */
public class ClassThread {


    /* --------------------------- 執行緒 -------------------------- */


    private boolean isRunning = false;
    /**
     * Shared state holder that every runnable reads and writes; it must be set before any runnable
     * here is started, or the first access throws.
     */
    private GlobalVariable globalVariable;

    /**
     * Station id sent as station_id by runPlayStationIn; PlayStationOutData below plays the same
     * role for runPlayStationOut.
     */
    private String PlayStationInData = "";
    private String PlayStationOutData = "";
    /**
     * Timestamps taken when a record call runs, formatted through sdf1 into the matching *Date
     * string.
     */
    private Date dtRecordPlayStationIn;
    private Date dtRecordPlayStationOut;
    private String PlayStationInDate = "";
    private String PlayStationOutDate = "";
    /**
     * Loop flag for the PTX power-off retry loop; it is forced true before each loop so a previous
     * switch that ended at false does not skip sending.
     */
    private boolean isSendPowerOff = true;
    /**
     * Same retry flag as isSendPowerOff, for the MaxWin power-off loop.
     */
    private boolean isSendPowerOff_MaxWin = true;

    private Date dtWelcomeTime;
    /**
     * Text of the current time shown in the welcome cycle, produced by sdfWelcomeTime.
     */
    private String WelcomeShowTime = "";
    /**
     * Both formatters are used without null checks, so they must be assigned before
     * runPlayStationIn/Out or runShowWelcomeTime run.
     */
    private SimpleDateFormat sdf1;
    private SimpleDateFormat sdfWelcomeTime;
    /**
     * When true, the matching old-platform socket is left open during a switch instead of being
     * closed by CloseSocket or CloseSocket_MaxWin.
     */
    private boolean isReSendPTXData = false;
    private boolean isReSendMaxWinData = false;
    /**
     * Tears down the previous platform and brings up the new one; PreSendPlatform picks the
     * branch, NowSendPlatform picks which registration thread to start.
     */
    private Runnable runChangeSendPlatform = new Runnable() {
        public void run() {


            if (globalVariable.clsSocket.PreSendPlatform.equals("PTX")) {
                if (globalVariable.tPackage.isRegister) {
                    int iIndex = 0;
                    // One 1024-byte buffer is reused on every retry; iIndex is the number of bytes
                    // written into it.
                    byte[] data = new byte[1024];

                    if (globalVariable.isCanSend) {
                        // Sending is blocked first so other senders stop using the socket while
                        // the power-off goes out.
                        globalVariable.isCanSend = false;
                    }

                    if (!isSendPowerOff) {
                        isSendPowerOff = true;
                    }

                    // Send the power-off message up to the retry limit
                    while (isSendPowerOff) {
                        Log.d("dev", "更換平台關機");

                        try {
                            // A driver id that Long.valueOf cannot parse, such as an empty or
                            // non-numeric string, falls back to the fixed value in the catch.
                            globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                        } catch (Exception e) {
                            globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = (long) 40058;
                        }
                        globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
                        globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;


                        // The header is written from offset 0 with lCount0x0A, and MsgID0A appends
                        // its body at the returned index, so iIndex ends as the full message
                        // length.
                        iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte) 0x0A, data, 0, globalVariable.tPackage.lCount0x0A);
                        iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data, iIndex);

                        writeToSDFile("更換平台關機發送", data, iIndex);

                        // Sent with a 5000 ms timeout; the reply is not checked, so every pass
                        // counts as an attempt whether or not it succeeded.
                        globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);

                        // Retry count kept in globalVariable.TCEClose. Starting from 0 it goes
                        // 0→1…→5 with a 3 s sleep each time, then the pass at 5 stops the loop, so
                        // there are six sends and about 15 s of waiting.
                        if (globalVariable.TCEClose < 5) {
                            globalVariable.TCEClose += 1;
                            globalVariable.Sleep(3000);
                        } else {
                            isSendPowerOff = false;
                        }
                    }// while

                    if (globalVariable.TCEClose != 0) {
                        // The counter is reset so the next platform switch starts again at 0 and
                        // gets the full set of retries.
                        globalVariable.TCEClose = 0;
                    }

                    if (globalVariable.tPackage.isRegister) {
                        // Registration is cleared after the power-off so no code treats PTX as
                        // still registered.
                        globalVariable.tPackage.isRegister = false;
                    }

                    if (!globalVariable.isCanStartRecv) {
                        // Lets the receive side be started again by a later registration.
                        globalVariable.isCanStartRecv = true;
                    }


                    if (!isReSendPTXData) {
                        globalVariable.clsSocket.CloseSocket();
                    }

                    // Only a switch to MaxWin starts the MaxWin registration. Any old MaxWin
                    // socket is closed first and SetSocketPort1 prepares the new one before the
                    // thread uses it.
                    if (globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
                        if (globalVariable.clsSocket.sock_MaxWin != null) {
                            globalVariable.clsSocket.CloseSocket_MaxWin();
                        }
                        globalVariable.clsSocket.SetSocketPort1();
                        Thread mThread_TceBus_MaxWin_OpenVoucher = new Thread(runTceBus_MaxWin_OpenVoucher);
                        mThread_TceBus_MaxWin_OpenVoucher.start();
                    }

                } //if (globalVariable.tPackage.isRegister) {
                else {

                    // Not registered on PTX, so there is no power-off. The socket is just closed,
                    // unless a resend is pending.
                    if (!isReSendPTXData) {
                        globalVariable.clsSocket.CloseSocket();
                    }

                    // An empty IMEI or IMSI means the new platform is not brought up at all; only
                    // a log line is written.
                    if (globalVariable.tPackage.strIMEI.equals("") || globalVariable.tPackage.strIMSI.equals("")) {
                        Log.d("dev", "不用打動態平台");
                    }
                    else {
                        if (globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
                            if (globalVariable.clsSocket.sock_MaxWin != null) {
                                globalVariable.clsSocket.CloseSocket_MaxWin();
                            }
                            globalVariable.clsSocket.SetSocketPort1();
                            Thread mThread_TceBus_MaxWin_OpenVoucher = new Thread(runTceBus_MaxWin_OpenVoucher);
                            mThread_TceBus_MaxWin_OpenVoucher.start();
                        }
                    }
                }

            }// if PTX
            else if (globalVariable.clsSocket.PreSendPlatform.equals("MaxWin")) {


                // Mirror of the PTX branch for MaxWin, using isRegister_MaxWin, TCEClose_MaxWin
                // and TCE_Command_MaxWin, and ending by starting the PTX open-voucher thread.
                if (globalVariable.tPackage.isRegister_MaxWin) {
                    int iIndex = 0;
                    byte[] data = new byte[1024];

                    if (globalVariable.isCanSend) {
                        globalVariable.isCanSend = false;
                    }

                    if (!isSendPowerOff_MaxWin) {
                        isSendPowerOff_MaxWin = true;
                    }

                    // Send the power-off message up to the retry limit
                    while (isSendPowerOff_MaxWin) {
                        Log.d("dev", "更換平台關機");

                        try {
                            globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                        } catch (Exception e) {
                            globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = (long) 40058;
                        }
                        globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
                        globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;


                        iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte) 0x0A, data, 0, globalVariable.tPackage.lCount0x0A);
                        iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data, iIndex);

                        writeToSDFile("銓鼎更換平台關機發送", data, iIndex);

                        // Same 5000 ms send as the PTX branch, but through the MaxWin socket; the
                        // header and body are built in the same way.
                        globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);

                        // Same six-send limit as the PTX loop, counted in its own TCEClose_MaxWin
                        // counter so the two platforms do not share retries.
                        if (globalVariable.TCEClose_MaxWin < 5) {
                            globalVariable.TCEClose_MaxWin += 1;
                            globalVariable.Sleep(3000);
                        } else {
                            isSendPowerOff_MaxWin = false;
                        }
                    }// while

                    if (globalVariable.TCEClose_MaxWin != 0) {
                        globalVariable.TCEClose_MaxWin = 0;
                    }

                    if (globalVariable.tPackage.isRegister_MaxWin) {
                        globalVariable.tPackage.isRegister_MaxWin = false;
                    }

                    if (!globalVariable.isCanStartRecv) {
                        globalVariable.isCanStartRecv = true;
                    }

                    if (!isReSendMaxWinData) {
                        globalVariable.clsSocket.CloseSocket_MaxWin();
                    }

                    // Only a switch to PTX reopens the PTX socket through SetSocketPort and starts
                    // runTceBus_OpenVoucher.
                    if (globalVariable.clsSocket.NowSendPlatform.equals("PTX")) {
                        if (globalVariable.clsSocket.sock != null) {
                            globalVariable.clsSocket.CloseSocket();
                        }
                        globalVariable.clsSocket.SetSocketPort();
                        Thread mThread_TceBus_OpenVoucher = new Thread(runTceBus_OpenVoucher);
                        mThread_TceBus_OpenVoucher.start();
                    }

                } //if (globalVariable.tPackage.isRegister_MaxWin) {
                else {

                    // Not registered on MaxWin: close its socket unless a resend is pending, then
                    // bring up PTX only when both IMEI and IMSI are present.
                    if (!isReSendMaxWinData) {
                        globalVariable.clsSocket.CloseSocket_MaxWin();
                    }

                    if (globalVariable.tPackage.strIMEI.equals("") || globalVariable.tPackage.strIMSI.equals("")) {
                        Log.d("dev", "不用打動態平台");
                    }
                    else {
                        if (globalVariable.clsSocket.NowSendPlatform.equals("PTX")) {
                            if (globalVariable.clsSocket.sock != null) {
                                globalVariable.clsSocket.CloseSocket();
                            }
                            globalVariable.clsSocket.SetSocketPort();
                            Thread mThread_TceBus_OpenVoucher = new Thread(runTceBus_OpenVoucher);
                            mThread_TceBus_OpenVoucher.start();
                        }
                    }



                }
            } // else if (globalVariable.clsSocket.PreSendPlatform.equals("MaxWin"))

        }
    };

    /**
     * MaxWin registration run after a platform switch; on success it also starts the receive loop
     * and sends the modified route.
     */
    private Runnable runTceBus_MaxWin_OpenVoucher = new Runnable() {
        public void run() {
            if (globalVariable.isCanRecv) {
                // Both directions stay blocked until the registration reply sets them true again,
                // so nothing is sent on an unregistered link.
                globalVariable.isCanRecv = false;
            }
            if (globalVariable.isCanSend) {
                globalVariable.isCanSend = false;
            }

            int iRet, iIndex;
            iRet = 0;
            byte[] data = new byte[1024];
            byte[] RecvData = new byte[1024];

            // Blocks with 1 s sleeps until GPS reports started; if it never starts, this thread
            // never registers.
            while (!globalVariable.tGPS.isGpsStart) {
                globalVariable.Sleep(1000);
            }

            // Register until a full reply arrives or the platform changes
            while (iRet != 68 && globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
                try {
                    globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);

                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeaderInit.DriverIDInit = (long) 40058;
                }


                // Registration type 0 is sent on every attempt.
                globalVariable.tPackage.MsgID00.RegType = 0;

                Log.d("dev", "第一次註冊");
                // The init header is written at offset 0 with a count of 0, and MsgID00 follows it
                // at the returned index.
                iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte) 0, data, 0, 0);
                iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
                Log.d("dev", "註冊iIndex:" + iIndex);
                writeToSDFile("銓鼎註冊發送", data, iIndex);



                // Returns the number of reply bytes copied into RecvData, waiting up to 10000 ms;
                // any other length is treated as a failed attempt.
                iRet = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data, iIndex, RecvData, 10000);



                Log.d("dev", "iRet:" + iRet);
                if (iRet == 0x44) {
                    writeToSDFile("銓鼎註冊接收", RecvData, iRet);
                    Log.d("dev", "RecvData:" + RecvData);
                    // The header is parsed first and MsgID01 second from the same buffer, so
                    // Result is only valid after both calls.
                    globalVariable.tPackage.mTceHeaderInit.WritePackage(RecvData);
                    globalVariable.tPackage.MsgID01.WritePackage(RecvData);

                    Log.d("dev", "Result:" + globalVariable.tPackage.MsgID01.Result);


                    if (globalVariable.tPackage.MsgID01.Result == 0) {
                        // Only the first success flips the flags; if isRegister_MaxWin is already
                        // true, nothing below runs again.
                        if (!globalVariable.tPackage.isRegister_MaxWin) {


                            if (!globalVariable.tPackage.isRegister_MaxWin) {
                                globalVariable.tPackage.isRegister_MaxWin = true;
                            }
                            if (!globalVariable.isRegisterFirst) {
                                globalVariable.isRegisterFirst = true;
                            }
                            if (!globalVariable.isCanRecv) {
                                globalVariable.isCanRecv = true;
                            }
                            if (!globalVariable.isCanSend) {
                                globalVariable.isCanSend = true;
                            }




                            // The receive loop starts only when isCanStartRecv_MaxWin allows it;
                            // the power-off path sets the PTX flag, not this one.
                            if (globalVariable.isCanStartRecv_MaxWin) {
                                globalVariable.clsThread.startRecv_MaxWin();
                            }

                            // The route update is sent only after the flags above are set, so
                            // isCanSend is already true when it runs.
                            startSendModifyRoute_MaxWin();
                        }

                    } else {


                        globalVariable.tPackage.isRegister_MaxWin = false;
                    }
                } //  if (iRet == 0x44) {
                else {
                    // A wrong reply length waits 2 s before the next attempt, so a failing link
                    // retries about every 12 s including the 10 s timeout.
                    globalVariable.Sleep(2000);
                    globalVariable.tPackage.isRegister_MaxWin = false;

                }


            }
        }
    };

    /**
     * Same registration loop as runTceBus_MaxWin_OpenVoucher, but a success does not call
     * startSendModifyRoute_MaxWin.
     */
    private Runnable runTceBus_MaxWin = new Runnable() {
        public void run() {
            if (globalVariable.isCanRecv) {
                globalVariable.isCanRecv = false;
            }
            if (globalVariable.isCanSend) {
                globalVariable.isCanSend = false;
            }

            int iRet, iIndex;
            iRet = 0;
            byte[] data = new byte[1024];
            byte[] RecvData = new byte[1024];

            while (!globalVariable.tGPS.isGpsStart) {
                globalVariable.Sleep(1000);
            }

            // Register until a full reply arrives or the platform changes
            while (iRet != 68 && globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
                try {
                    globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);

                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeaderInit.DriverIDInit = (long) 40058;
                }


                globalVariable.tPackage.MsgID00.RegType = 0;

                Log.d("dev", "第一次註冊");
                iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte) 0, data, 0, 0);
                iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
                Log.d("dev", "註冊iIndex:" + iIndex);
                writeToSDFile("銓鼎註冊發送", data, iIndex);



                iRet = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data, iIndex, RecvData, 10000);



                Log.d("dev", "iRet:" + iRet);
                if (iRet == 0x44) {
                    writeToSDFile("銓鼎註冊接收", RecvData, iRet);
                    Log.d("dev", "RecvData:" + RecvData);
                    globalVariable.tPackage.mTceHeaderInit.WritePackage(RecvData);
                    globalVariable.tPackage.MsgID01.WritePackage(RecvData);

                    Log.d("dev", "Result:" + globalVariable.tPackage.MsgID01.Result);


                    if (globalVariable.tPackage.MsgID01.Result == 0) {
                        if (!globalVariable.tPackage.isRegister_MaxWin) {


                            if (!globalVariable.tPackage.isRegister_MaxWin) {
                                globalVariable.tPackage.isRegister_MaxWin = true;
                            }
                            if (!globalVariable.isRegisterFirst) {
                                globalVariable.isRegisterFirst = true;
                            }
                            if (!globalVariable.isCanRecv) {
                                globalVariable.isCanRecv = true;
                            }
                            if (!globalVariable.isCanSend) {
                                globalVariable.isCanSend = true;
                            }

                            if (globalVariable.isCanStartRecv_MaxWin) {
                                globalVariable.clsThread.startRecv_MaxWin();
                            }
                        }

                    } else {


                        globalVariable.tPackage.isRegister_MaxWin = false;
                    }
                } //  if (iRet == 0x44) {
                else {
                    globalVariable.Sleep(2000);
                    globalVariable.tPackage.isRegister_MaxWin = false;

                }


            }
        }
    };





    /**
     * Shows the welcome text once for 5 s. isCanShowStation is held false meanwhile so the station
     * display does not overwrite it.
     */
    private Runnable runShowOpenWelcome = new Runnable() {
        public void run() {
            globalVariable.isCanShowStation = false;
            // The trailing spaces pad the line sent to the sign after the business name.
            globalVariable.clsStation.Send("歡迎搭乘" + globalVariable.BusinessName + "                ");
            globalVariable.Sleep(5000);
            globalVariable.isCanShowStation = true;
        }
    };

    /**
     * Runs while isRunning holds, after a 10 s start delay. Each pass shows the welcome, then the
     * current time, each for 5 s with 10 s gaps, so a pass takes 20 to 30 s depending on what is
     * shown.
     */
    private Runnable runShowWelcomeTime = new Runnable() {
        public void run() {
            globalVariable.Sleep(10000);


            // isRunning is only read here; the loop ends at the next check after it turns false,
            // up to one full pass later.
            while (isRunning) {

                // 站間停車，不要顯示歡迎
                if (!globalVariable.isHaveStandBy) {
                    // Both display flags must be true; if a station message holds either one, this
                    // slot is skipped rather than queued.
                    if (globalVariable.isCanShowStation && globalVariable.isCanShowStation1) {
                        globalVariable.isCanShowStation = false;
                        globalVariable.clsStation.Send("歡迎搭乘" + globalVariable.BusinessName + "                ");
                        globalVariable.Sleep(5000);
                        globalVariable.isCanShowStation = true;

                    }
                }
                globalVariable.Sleep(10000);
                // 站間停車，不要顯示歡迎時間
                if (!globalVariable.isHaveStandBy) {
                    if (globalVariable.isCanShowStation && globalVariable.isCanShowStation1) {
                        globalVariable.isCanShowStation = false;
                        dtWelcomeTime = new Date();
                        // The time is formatted when it is shown, not when the pass starts, so it
                        // matches the clock at display time.
                        WelcomeShowTime = sdfWelcomeTime.format(dtWelcomeTime.getTime());

                        globalVariable.clsStation.Send("現在時間: " + WelcomeShowTime + "                 ");
                        globalVariable.Sleep(5000);
                        globalVariable.isCanShowStation = true;
                    }
                }
                globalVariable.Sleep(10000);

            }
        }
    };

    /**
     * Posts one broadcast record to Record.asmx/RecordBroadcast with the time of the call and
     * PlayStationOutData as station_id.
     */
    private Runnable runPlayStationOut = new Runnable() {
        public void run() {
            dtRecordPlayStationOut = new Date();
            PlayStationOutDate = sdf1.format(dtRecordPlayStationOut.getTime());

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 若有連線 Web Service 抓到車號，就要用該車號
            if (globalVariable.LRMBusNo.equals("")) {
                params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            }
            else {
                params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            params.add(new BasicNameValuePair("datetime", PlayStationOutDate));
            // onsite is always sent as the literal "true".
            params.add(new BasicNameValuePair("onsite",  "true"));
            params.add(new BasicNameValuePair("station_id", PlayStationOutData));
            // String.valueOf turns the stored trip distance into text, whatever its type.
            params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
            globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);

        }
    };
    /**
     * Same request as runPlayStationOut, built from PlayStationInData and its own timestamp
     * fields, so in and out records do not overwrite each other's dates.
     */
    private Runnable runPlayStationIn = new Runnable() {
        public void run() {
            dtRecordPlayStationIn = new Date();
            PlayStationInDate = sdf1.format(dtRecordPlayStationIn.getTime());

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            }
            else {
                params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            params.add(new BasicNameValuePair("datetime", PlayStationInDate));
            params.add(new BasicNameValuePair("onsite",  "true"));
            params.add(new BasicNameValuePair("station_id", PlayStationInData));
            params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
            globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
        }
    };
    
    


}
