package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaskOpenActivity extends Activity {
    private MediaPlayer mp23;
    private MediaPlayer mp21;
    private MediaPlayer mp15;
    private MediaPlayer mp9;
    private MediaPlayer mp99;
    private GlobalVariable globalVariable;
    private boolean ConTicketCheck = true;
    private boolean ConTicketCheckSpecial = true;
    private boolean TicketCheck = true;
    private boolean isHaveStationCon = false;
    private String StrBarCode;
    private int iDatalen;
    private int StationDownPeopleCon = 0;
    public String ShowTime = "";
    private SimpleDateFormat sdf2;
    private Date dt2;
    private String strStationIDCon = "";
    private int iDVR = 30;
    private String LogException = "";
    private String ticket_SN = "";
    private boolean isTicketSpecialDown = false;
    private Thread mThread_Exception;
    private Thread mThread_Exception2;
    private Thread mThread_Wait;
    private Thread mThread_Again;
    private Thread mThread_Again2;
    private Thread mThread_UpdatePeopleByHand;

    private Thread mThread_UpdateBusStatus;
    private Runnable runTimer_second = new Runnable() {
        public void run() {
            // All polling loops here share this flag, so clearing it stops the clock, the barcode
            // reader and the LRM timer together; sdf2 must be set before this runnable starts.
            while (isRunning) {
                dt2 = new Date();
                ShowTime = sdf2.format(dt2.getTime());
                SendMsg("ShowTime", "ok");
                globalVariable.Sleep(1000);
            }
        }
    };
    /**
     * Posts LRM and SetBusStatus about every 10 s, whether or not DVR switching is enabled.
     */
    private Runnable runLRMTimer = new Runnable() {
        public void run() {
            while (isRunning) {
                SendMsg("LRM", "Success");
                SendMsg("SetBusStatus", "Success");
                if (globalVariable.OpenDVR && globalVariable.isCanChangeToDVR) {
                    Log.d("dvr", "TaskOpeniDVR:" + iDVR);
                    // switch to the DVR screen once the bus is moving and the countdown has started
                    if (globalVariable.clsBusStatus.Gps_Speed > 5 && iDVR < 29) {
                        globalVariable.isCanChangeToDVR = false;
                        // Clearing isRunning ends this loop at the continue below and also stops
                        // the barcode and clock loops before the DVR screen takes over.
                        isRunning = false;
                        Intent intent = new Intent();
                        intent.setClass(TaskOpenActivity.this, DvrActivity.class);
                        finish();
                        startActivity(intent);
                        continue;
                    }
                    // iDVR starts at 30 and drops by one per 10 s pass: 30 fails the check, 29
                    // still fails, 28 passes. So the speed check can switch screens only from the
                    // third pass, about 20 s after enabling.
                    iDVR--;
                    // Holding iDVR at 28 keeps the switch condition met on every later pass
                    // instead of counting further down.
                    if (iDVR < 28) {
                        iDVR = 28;
                    }
                    globalVariable.Sleep(10000);
                } else {
                    globalVariable.Sleep(10000);
                }
            }
        }
    };
    private Runnable runBarcode = new Runnable() {
        public void run() {
            try {
                // The result of this first read is discarded; only reads inside the loop are acted
                // on. An exception here skips the loop entirely and goes to runException2.
                globalVariable.clsBarCodeScan.BarCodeRead();
                while (isRunning) {
                    try {
                        iDatalen = globalVariable.clsBarCodeScan.BarCodeRead();
                        if (!isTicketSpecialDown) {
                            if (iDatalen > 0) {
                                TIME_RESET();
                                // Length dispatch: over 20 is a ticket; 7 or 8 starting with a
                                // letter is a convenience-store code, otherwise an employee ID; 1
                                // to 6 asks for a rescan; 9 to 20 is a convenience-store code. 0
                                // and negatives other than -2 are ignored.
                                if (iDatalen > 20) {
                                    // Both flags must be true to start a new check. runChkByHand
                                    // sets both back to true on every outcome; until then another
                                    // ticket only gets the busy message.
                                    if (TicketCheck && ConTicketCheck)
                                        ChkTicket2();
                                    else {
                                        mThread_Wait = new Thread(runWait);
                                        mThread_Wait.start();
                                        SendMsg("NecFail", "票證處理中  請稍後...");
                                        mp23.start();
                                    }
                                } else {
                                    if (iDatalen == 8 || iDatalen == 7) {
                                        StrBarCode = new String(globalVariable.clsBarCodeScan.rxData);
                                        StrBarCode = StrBarCode.trim();
                                        // An empty string after trim makes charAt(0) throw. The
                                        // inner catch below reports it through runException and
                                        // the loop keeps polling.
                                        if (Character.isLetter(StrBarCode.charAt(0)))
                                            ChkConvenienceStore();
                                        else {
                                            ChkEmpID();
                                        }

                                    } else if (iDatalen < 7) {
                                        StrBarCode = new String(globalVariable.clsBarCodeScan.rxData).trim();
                                        mp15.start();
                                        SendMsg("NecFail", "請重新刷票...");
                                        mThread_Again2 = new Thread(runAgain2);
                                        mThread_Again2.start();
                                    } else {
                                        ChkConvenienceStore();
                                    }

                                }
                            }
                            if (iDatalen == -2) {
                                TIME_RESET();
                                mp15.start();
                                SendMsg("NecFail", "請重新刷票...");
                                mThread_Again = new Thread(runAgain);
                                mThread_Again.start();
                                Log.d("tony", "ticket error");
                            }
                        } else {
                            // In special-drop-off mode, a 7 or 8 character code not starting with
                            // a letter is ignored, and rescan prompts start no retry thread.
                            if (iDatalen > 0) {
                                TIME_RESET();
                                if (iDatalen > 20) {
                                    if (ConTicketCheckSpecial)
                                        ChkTicketSpecial();
                                    else {
                                        SendMsg("NecFail", "票證處理中  請稍後...");
                                        mp23.start();
                                    }
                                } else {
                                    if (iDatalen == 8 || iDatalen == 7) {
                                        StrBarCode = new String(globalVariable.clsBarCodeScan.rxData);
                                        StrBarCode = StrBarCode.trim();
                                        if (Character.isLetter(StrBarCode.charAt(0))) {
                                            ChkConvenienceStoreSpecial();
                                        }

                                    } else if (iDatalen < 7) {
                                        mp15.start();
                                        SendMsg("NecFail", "請重新刷票...");
                                    } else {
                                        ChkConvenienceStoreSpecial();
                                    }

                                }
                            }
                            if (iDatalen == -2) {
                                TIME_RESET();
                                mp15.start();
                                SendMsg("NecFail", "請重新刷票...");
                            }
                        }
                    } catch (Exception e) {
                        LogException = e + "";
                        Log.d("tony", "barcode1:" + e);
                        mThread_Exception = new Thread(runException);
                        mThread_Exception.start();
                    }
                    // Polls the scanner every 500 ms; inner exceptions do not end the loop.
                    globalVariable.Sleep(500);
                }

            } catch (Exception e2) {
                LogException = e2 + "";
                Log.d("tony", "barcode:" + e2);
                mThread_Exception2 = new Thread(runException2);
                mThread_Exception2.start();
            }
        }
    };
    private Runnable runChkByHand = new Runnable() {
        public void run() {
            String VPK;
            // Reads the index from clsVaoucher, not this activity's iIndex field.
            int iIndex = globalVariable.clsVaoucher.iIndex;
            VPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            String strXML;
            String strMethodName = "AddTicketPaperMDT";

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VPK", VPK));
            params.add(new BasicNameValuePair("Ticket_SN", ticket_SN));
            params.add(new BasicNameValuePair("Station", globalVariable.clsVaoucher.cvo[iIndex].str起站ID));
            strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/" + strMethodName, params);
            Log.d("tony", strXML + "");
            // A null response is treated as a network failure: nothing is recorded and only the
            // check flags are reset.
            if (strXML != null) {
                Element root = globalVariable.GetXML(strXML);
                // Expects a Result element with a ReturnCode attribute and at least one Item
                // child.
                NodeList nodes1 = root.getElementsByTagName("Result");
                Element e1 = (Element) nodes1.item(0);
                String ReturnCode = e1.getAttribute("ReturnCode");
                NodeList nodes2 = e1.getElementsByTagName("Item");
                Element e2 = (Element) nodes2.item(0);
                if (ReturnCode.equals("1")) {
                    SendMsg("ShowMsg", "核對 票號成功...");
                    mp9.start();
                    isHaveStationCon = false;
                    globalVariable.NecTicketMoney = e2.getAttribute("NEC_Money").trim();
                    try {
                        globalVariable.NecSection = e2.getAttribute("NEC_Section");
                        // NEC_Section holds the start stop in its first three characters and the
                        // end stop after them, e.g. "101205" gives "101" and "205". A section
                        // shorter than three characters throws, and both stops become "NULL".
                        globalVariable.NecStartStop = globalVariable.NecSection.substring(0, 3);
                        globalVariable.NecEndStop = globalVariable.NecSection.substring(3);
                    } catch (Exception e) {
                        globalVariable.NecStartStop = "NULL";
                        globalVariable.NecEndStop = "NULL";
                    }
                    // Counts one passenger, one paper-ticket passenger and the fare. NEC_Money
                    // must parse as a decimal integer.
                    globalVariable.clsBusStatus.iBusPeople++;
                    globalVariable.clsBusStatus.iBusPaperPeople++;
                    globalVariable.clsBusStatus.iBusMoney += Integer.valueOf(globalVariable.NecTicketMoney);
                    int iTxtColor = Color.WHITE;
                    String strMsg = String.format("手動輸入 , NT:%s", globalVariable.NecTicketMoney);
                    try {
                        // Truncates the station file before it is rewritten below; the doubled
                        // slash resolves to the same path the appending writer uses.
                        FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
                        mFileWriter.write("");
                        mFileWriter.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                    // count one drop-off at the last remaining station matching the ticket's end stop, else its start stop
                    for (int i = globalVariable.iStationCount - 1; i > globalVariable.iStationIndex; i--) {
                        // For each index the end stop is tried before the start stop. A start-stop
                        // match at a later station still wins over an end-stop match at an earlier
                        // one. If nothing matches, isHaveStationCon stays false.
                        if (globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
                            globalVariable.clsBusStatus.iDownPeople[i]++;
                            StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
                            strStationIDCon = globalVariable.NecEndStop;
                            isHaveStationCon = true;
                            break;
                        } else if (globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
                            globalVariable.clsBusStatus.iDownPeople[i]++;
                            StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
                            strStationIDCon = globalVariable.NecEndStop;
                            isHaveStationCon = true;
                            break;
                        } else if (globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
                            globalVariable.clsBusStatus.iDownPeople[i]++;
                            StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
                            strStationIDCon = globalVariable.NecEndStop;
                            isHaveStationCon = true;
                            break;
                        } else if (globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
                            globalVariable.clsBusStatus.iDownPeople[i]++;
                            StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
                            strStationIDCon = globalVariable.NecEndStop;
                            isHaveStationCon = true;
                            break;
                        } else if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
                            globalVariable.clsBusStatus.iDownPeople[i]++;
                            StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
                            strStationIDCon = globalVariable.NecStartStop;
                            isHaveStationCon = true;
                            break;
                        } else if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
                            globalVariable.clsBusStatus.iDownPeople[i]++;
                            StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
                            strStationIDCon = globalVariable.NecStartStop;
                            isHaveStationCon = true;
                            break;
                        } else if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
                            globalVariable.clsBusStatus.iDownPeople[i]++;
                            StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
                            strStationIDCon = globalVariable.NecStartStop;
                            isHaveStationCon = true;
                            break;
                        } else if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
                            globalVariable.clsBusStatus.iDownPeople[i]++;
                            StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
                            strStationIDCon = globalVariable.NecStartStop;
                            isHaveStationCon = true;
                            break;
                        }
                    }
                    // Writes one "index,count" line for each station not yet reached, e.g. "5,3",
                    // reopening the file for every line.
                    for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {
                        try {
                            FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
                            mFileWriter.write(i + "," + globalVariable.clsBusStatus.iDownPeople[i] + "\r\n");
                            mFileWriter.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }
                    // Records the ticket with its fare, serial number and full section.
                    ClassTicketBarcode CTB = new ClassTicketBarcode();
                    CTB.iMoney = Integer.valueOf(globalVariable.NecTicketMoney);
                    CTB.str流水號 = ticket_SN;
                    CTB.strID迄站 = globalVariable.NecSection;
                    globalVariable.clsTicket.AddTicketBarcode(CTB);
                    // The three uploads run in parallel with no ordering between them.
                    mThread_UpdatePeopleByHand = new Thread(runUpdatePeopleByHand);
                    mThread_UpdatePeopleByHand.start();
                    Thread mThread_TicketUpload = new Thread(runTicket);
                    mThread_TicketUpload.start();
                    mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
                    mThread_UpdateBusStatus.start();
                    SendMsg("ShowMsg", strMsg, iTxtColor);
                    // Re-enables scanning, so runBarcode can start ChkTicket2 again.
                    ConTicketCheck = true;
                    TicketCheck = true;
                    SendMsg("ByHand", "ok");

                } else {
                    // Status "4" records the ticket with fare 0 and the literal string "null" as
                    // its section; passenger and money counts are left unchanged.
                    if (e2.getAttribute("NEC_Status").equals("4")) {
                        ClassTicketBarcode CTB = new ClassTicketBarcode();
                        CTB.iMoney = Integer.valueOf("0");
                        CTB.str流水號 = ticket_SN;
                        CTB.strID迄站 = "null";
                        globalVariable.clsTicket.AddTicketBarcode(CTB);
                        Log.d("tony", "nec status 4");
                        SendMsg("ShowMsg", "重覆 票...");
                        SendMsg("NecFail", "重覆 票...");
                        mp21.start();
                        ConTicketCheck = true;
                        TicketCheck = true;
                        SendMsg("ByHand", "ok");
                    } else {
                        SendMsg("ShowMsg", "異常 票...");
                        SendMsg("NecFail", "異常 票...");
                        mp99.start();
                        ConTicketCheck = true;
                        TicketCheck = true;
                        SendMsg("ByHand", "ok");
                    }
                }
            } else {
                SendMsg("ShowMsg", "核對 票號失敗...");
                SendMsg("NecFail", "網路不穩,請重新操作");
                ConTicketCheck = true;
                TicketCheck = true;
                SendMsg("ByHand", "ok");
            }

        }
    };
    /**
     * Starts false, so no loop runs until this is set.
     */
    private boolean isRunning = false;
    private int iIndex = 0;
}
