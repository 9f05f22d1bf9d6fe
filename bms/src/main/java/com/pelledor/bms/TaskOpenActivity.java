package com.pelledor.bms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity that plays announcements, posts bus and station records to the web service, and reacts
 * to system time changes; most work runs in background Runnables that read shared state from
 * GlobalVariable.
 */
public class TaskOpenActivity extends Activity {
    /**
     * Must be set before any runnable runs. Every run() dereferences it, and through it LRMBusNo
     * and clsConfig.cfgEMMC.
     */
    private GlobalVariable globalVariable;
    private static final String dvrField = "DVR";
    private static final String data = "DATA";
    /**
     * Starts false, so no loop runs until this is set.
     *
     * runTimer's loop keeps going until the flag is false, then exits after the current 10 s sleep
     * ends.
     */
    private boolean isRunning = false;
    private volatile Thread mTimerThread, mStationNameThread, mBarcodeThread, mLRMThread;
    private boolean Stationbl = false;
    private boolean RouteETCbl = false;
    private boolean RouteETCbl1 = false;
    private float InRadius = 40;
    private float InRadius1 = 40;
    private float InRadius2 = 150;
    private float InRadius3 = 40; //RouteIn 進站距離 公尺
    private float OutRadius = 50; //StationOut 離站距離 公尺

    private double MinDistance = 99999999;

    private int CheckStationIndex = -1;
    private int StationInIndex = -1;
    private int StationOutIndex = -1;

    private int RouteETCCheckIndex = -1;
    private int RouteETCInIndex = -1;

    private double StationInMeter;
    private double StationOutMeter;

    private double RouteETCInMeter;
    private double RouteETCInMeter1;
    private double RouteETCInMeter2;
    private double RouteETCOutMeter;

    private double RouteETCInLati;
    private double RouteETCInLong;
    private double RouteETCOutLati;
    private double RouteETCOutLong;
    private double RouteETCOutLati1;
    private double RouteETCOutLong1;

    private TceSTA.ClassRoute staRoute = null;

    /**
     * WGS84 equatorial radius in metres.
     */
    private double EARTH_RADIUS = 6378137; //地球半徑
    private ClassScanTicket clsScanTicket;
    /**
     * Starts true. runChkConvenienceStore clears it while a ticket check is running and sets it back
     * on each branch that completes.
     */
    private boolean ConTicketCheck = true; //超商票讀取判斷

    private MediaPlayer mp1;
    private MediaPlayer mp2;
    private MediaPlayer mp3;
    private MediaPlayer mp4;
    private MediaPlayer mp5;
    private MediaPlayer mp6;
    private MediaPlayer mp7;
    private MediaPlayer mp8;
    private MediaPlayer mp9;
    private MediaPlayer mp10;
    private MediaPlayer mp11;
    private MediaPlayer mp12;
    private MediaPlayer mp13;
    private MediaPlayer mp14;
    private MediaPlayer mp15;
    private MediaPlayer mp16;
    private MediaPlayer mp17;
    private MediaPlayer mp18;
    private MediaPlayer mp19;
    private MediaPlayer mp20;
    private MediaPlayer mp21;
    private MediaPlayer mp22;
    private MediaPlayer mp23;
    private MediaPlayer mp24;
    private MediaPlayer mp25;
    private MediaPlayer mp26;
    private MediaPlayer mp27;
    private MediaPlayer mp28;
    private MediaPlayer mp29;
    private MediaPlayer mp30;
    private MediaPlayer mp31;
    private MediaPlayer mp32;
    private MediaPlayer mp33;
    private MediaPlayer mp34;
    private MediaPlayer mp35;
    private MediaPlayer mp36;
    private MediaPlayer mp37;
    private MediaPlayer mp38;
    private MediaPlayer mp99;
    private Thread mThread_TicketError;
    private Thread mThread_TicketDateError;
    private Thread mThread_TicketSpecialDown;
    private Thread mThread_TicketSpecialDownCon;
    private Thread mThread_TicketSC;
    private Thread mThread_StationIn;
    private Thread mThread_StationOut;
    private Thread mThread_StationInETC;
    private Thread mThread_StationOutETC;
    private Thread mThread_EmpUp;
    private Thread mThread_EmpDown;
    private Thread mThread_EmpUpCar;
    private Thread mThread_EmpDownCar;
    private Thread mThread_TicketSectionError;
    private Thread mThread_second;
    private Thread mThread_Wait;
    private Thread mThread_TicketSectionErrorCon;
    private Thread mThread_Exception;
    private Thread mThread_Exception2;
    private Thread mThread_UpdateBusStatus;
    private Thread mThread_UpdatePeople;
    private Thread mThread_UpdatePeopleByHand;
    private Thread mThread_UpdatePeopleCon;
    private Thread mThread_UpdatePeopleConErr;
    private Thread mThread_UpdatePeopleConSpecial;
    private Thread mThread_UpdatePeopleSpecial;
    private Thread mThread_RecordETC;
    private Thread mThread_RecordETC1;
    private Thread mThread_RecordETC2;
    private Thread mThread_RecordETC3;
    private Thread mThread_RecordETC4;
    private Thread mThread_RecordETC5;
    private Thread mThread_RecordETC6;
    private Thread mThread_RecordETC7;
    private Thread mThread_RecordETC8;
    private Thread mThread_RecordStation;
    private Thread mThread_RecordStation1;
    private Thread mThread_RecordStation2;
    private Thread mThread_RecordStation3;
    private Thread mThread_RecordStation4;
    private Thread mThread_RecordStation5;
    private Thread mThread_RecordStation6;
    private Thread mThread_RecordStation7;
    private Thread mThread_RecordBusStatus;
    private Thread mThread_RecordBusStatus1;
    private Thread mThread_RecordBusStatus2;
    private Thread mThread_Again;
    private Thread mThread_Again2;
    private Thread mThread_Again3;
    private Thread mThread_Again4;
    private Thread mThread_SendStationIn;
    private Thread mThread_SendStationOut;
    private Thread mThread_AddStationByHand;
    private Thread mThread_RecordAddStationByHand;

    private Date dt1;
    /**
     * Several ETC runnables write this field and StationDateETC. A runnable that reads
     * StationDateETC later can pick up another one's time if they run together.
     */
    private Date dt1ETC;
    private Date dt2;
    private Date dt3;
    private Date dtEmp; //ClassTicketEmpl Date
    private Date dtRecordStation1;
    private Date dtRecordStation2;
    private Date dtRecordStation3;
    private Date dtRecordStation4;
    private Date dtRecordStation5;
    private Date dtRecordStation6;
    private Date dtRecordStation7;
    private Date dtRecordETC1;
    private Date dtRecordETC2;
    private Date dtRecordETC3;
    private Date dtRecordETC4;
    private Date dtRecordETC5;
    private Date dtRecordETC6;
    private Date dtRecordETC7;
    private Date dtRecordETC8;

    private Date dtRecordStation;
    private Date dtRecordETC;

    /**
     * Each of these is written only by the runnable with the same suffix. A second run of that
     * runnable overwrites it, but the earlier run has already copied the string into its own
     * request list.
     */
    private String StationDateRecordETC;
    private String StationDateRecordETC1;
    private String StationDateRecordETC2;
    private String StationDateRecordETC3;
    private String StationDateRecordETC4;
    private String StationDateRecordETC5;
    private String StationDateRecordETC6;
    private String StationDateRecordETC7;
    private String StationDateRecordETC8;
    private String StationDateETC;

    private String StationDateRecordStation;
    private String StationDateRecordStation1;
    private String StationDateRecordStation2;
    private String StationDateRecordStation3;
    private String StationDateRecordStation4;
    private String StationDateRecordStation5;
    private String StationDateRecordStation6;
    private String StationDateRecordStation7;
    private String StationDate;

    /**
     * All runnables format through this one instance. It is not created here, so it must be
     * assigned before the first run() or format() fails.
     */
    private SimpleDateFormat sdf1;
    private SimpleDateFormat sdf2;
    private SimpleDateFormat sdf3;
    private SimpleDateFormat sdfEmp; //ClassTicketEmpl SimpleDateFormat

    private DynamicGuiSetting dynamicGuiS;

    private String strQRCode;
    private String strQRCodeSpecial;
    private SharedPreferences settings;
    private int iDVR = 30;

    private String strSeatStation = "0";

    private boolean isFirstOnOne = true;
    public boolean isLongClick = false;
    private String LightHour = "";

    /**
     * Written by the runTimer and runTimer_second threads and read in the "ShowTime" branch, so set
     * it before sending "ShowTime".
     */
    public String ShowTime = "";
    /**
     * Read by runAgain2 (and by runBarcode after it sets it); it has to be assigned before runAgain2
     * runs.
     */
    private String StrBarCode;
    private int iDatalen;

    /**
     * Sent as Ticket_SN by runEmpUp and runEmpDown.
     */
    private String LogID = "";
    private String LogException = "";

    /**
     * Starts empty, so a run before these are assigned sends an empty station_id (ETC, ETC1) or
     * one ending in "/" (ETC6, ETC7).
     */
    private String SendRecordETC = "";
    private String SendRecordETC1 = "";
    private String SendRecordETC2 = "";
    private String SendRecordETC3 = "";
    /**
     * These start as "" and are sent as they are if no station has been recorded yet.
     */
    private String SendStationIDOut1 = "";
    private String SendStationIDOut = "";
    private String SendStationIDIn = "";
    private boolean isHigh1000 = false;
    private String SendRecordStation = "";
    private String SendRecordStation1 = "";

    private String SendStationInLat = "";
    private String SendStationInLong = "";
    private String SendStationOutLat = "";
    private String SendStationOutLong = "";

    /**
     * The Runnables from runWait to runTicketSectionErrorCon each declare their own local iIndex from
     * clsVaoucher, so they never read this field.
     */
    private int iIndex = 0;
    /**
     * Index into clsTicket.listOfTE read by runEmpUpCar; it must be in range when that Runnable
     * starts.
     */
    public int UpIndex = 0;
    /**
     * Index into clsTicket.listOfTE read by runEmpDownCar; that entry is removed from the list, so
     * this index must be set again before each run.
     */
    public int DownIndex = 0;
    public String UpUserID = "";
    public String DownUserID = "";

    public String ErrorMsg = "";
    /**
     * Sent as Ticket_SN by runUpdatePeopleByHand, runAgain3 and other Runnables; stays empty until
     * something assigns it.
     */
    private String ticket_SN = "";
    private String ticket_SNSpecial = "";
    private String strTicketNo = "";
    private String strTicketNoSpecial = "";

    private TextView NextStopName;
    private TextView StopName;
    private boolean TicketCheck = true;

    private boolean isHaveStation = false;

    private int StationDownPeople = 0;
    private int StationDownPeopleCon = 0;
    private String strStationID = "";
    private String strStationIDCon = "";
    private boolean isTicketSpecialDown = false;
    /**
     * ChkTicketSpecial clears this flag on entry. It sets it back to true only on the not-found path
     * and at the end of the success path. The format-failure returns leave it false.
     */
    private boolean ConTicketCheckSpecial = true;

    /**
     * Character class matching one punctuation character, covering both ASCII and full-width
     * forms.
     */
    private String regEx = "[-_`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

    /**
     * Only when this is true is StationDownPeopleCon sent as Getoff_Counter; otherwise
     * runUpdatePeopleByHand sends "0".
     */
    private boolean isHaveStationCon = false;

    private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("tony", "time change");
            // Rebuilds the hour string from the current clock each time the broadcast arrives.
            dt3 = new Date();
            LightHour = sdf3.format(dt3.getTime());
            Log.d("tony", "Hour:" + LightHour);

            // Leading zeros are stripped for hours 00 to 09, so e.g. "07" becomes "7"; two-digit
            // hours pass through unchanged.
            if (LightHour.equals("00")) {
                LightHour = "0";
            } else if (LightHour.equals("01")) {
                LightHour = "1";
            } else if (LightHour.equals("02")) {
                LightHour = "2";
            } else if (LightHour.equals("03")) {
                LightHour = "3";
            } else if (LightHour.equals("04")) {
                LightHour = "4";
            } else if (LightHour.equals("05")) {
                LightHour = "5";
            } else if (LightHour.equals("06")) {
                LightHour = "6";
            } else if (LightHour.equals("07")) {
                LightHour = "7";
            } else if (LightHour.equals("08")) {
                LightHour = "8";
            } else if (LightHour.equals("09")) {
                LightHour = "9";
            }

            // Integer.valueOf throws NumberFormatException if LightHour is not numeric. Each check
            // runs only while its isAdjust flag is false, so at most one light adjustment per flag
            // state at hour 5 and at hour 17.
            if (Integer.valueOf(LightHour) == 5 && !globalVariable.isAdjust) {
                Log.d("tony", "5點");
                CheckLight();
            } else if (Integer.valueOf(LightHour) == 17 && !globalVariable.isAdjustNight) {
                Log.d("tony", "17點");
                CheckLightNight();
            }

        }
    };

    private Runnable runRecordBusStatus = new Runnable() {
        public void run() {

            String strDate = "";
            // This Runnable assigns the shared sdf1 and dt1 fields, unlike the Final variants
            // which use locals, so it can overwrite values other code reads from those fields.
            sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            dt1 = new Date();
            if (globalVariable.isDateCorrect == false) {
                // When the device date is not trusted, only the time of day from the clock is kept
                // and the date is replaced by strTodayDate; e.g. a clock reading ending in
                // 13:05:09 becomes strTodayDate followed by that time.
                strDate = globalVariable.strTodayDate + " " + sdf1.format(dt1.getTime()).substring(sdf1.format(dt1.getTime()).indexOf(" ") + 1);
            } else {
                strDate = sdf1.format(dt1.getTime());
            }
            String strXML = null;
            List<NameValuePair> arg = new ArrayList<NameValuePair>();
            // An empty LRMBusNo falls back to the bus number from the EMMC config; a null LRMBusNo
            // would throw here.
            if (globalVariable.LRMBusNo.equals("")) {
                arg.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                arg.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }

            // An empty LRMDriverId falls back to the driver ID from the SD config.
            if (globalVariable.LRMDriverId.equals("")) {
                arg.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgSD.strDriID));
            } else {
                arg.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
            }

            arg.add(new BasicNameValuePair("RequestTime", strDate));
            arg.add(new BasicNameValuePair("BusStatus", globalVariable.TCEBusStatus));
            // DutyStatus carries the same value as BusStatus.
            arg.add(new BasicNameValuePair("DutyStatus", globalVariable.TCEBusStatus));

            strXML = null;

            // Retries with no upper bound: the thread stays here until the web service returns a
            // non-null reply, so a permanently unreachable server keeps it alive indefinitely.
            while (strXML == null) {
                // The request is attempted only while isConnecting is 5 or less; above that the
                // loop just waits, so no call is made until the counter drops back.
                if (globalVariable.isConnecting <= 5) {
                    strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordMOTCBusStatus", arg);
                }
                if (strXML == null) {
                    Thread.yield();
                    // 12-second pause between attempts; the same arg list and RequestTime are
                    // resent, so a late success still reports the time of the first attempt.
                    globalVariable.SleepMain(12000);
                }
            }
        }
    };

    private Runnable runRecordBusStatus1 = new Runnable() {
        public void run() {

            String strDate = "";
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date dt1 = new Date();
            if (globalVariable.isDateCorrect == false) {
                strDate = globalVariable.strTodayDate + " " + sdf1.format(dt1.getTime()).substring(sdf1.format(dt1.getTime()).indexOf(" ") + 1);
            } else {
                strDate = sdf1.format(dt1.getTime());
            }

            String strXML = null;

            List<NameValuePair> arg = new ArrayList<NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                arg.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                arg.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }

            if (globalVariable.LRMDriverId.equals("")) {
                arg.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgSD.strDriID));
            } else {
                arg.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
            }

            arg.add(new BasicNameValuePair("RequestTime", strDate));
            // The "/Final" suffix marks this record apart from the periodic status; both status
            // fields get it.
            arg.add(new BasicNameValuePair("BusStatus", globalVariable.TCEBusStatus + "/Final"));
            arg.add(new BasicNameValuePair("DutyStatus", globalVariable.TCEBusStatus + "/Final"));

            strXML = null;

            while (strXML == null) {
                if (globalVariable.isConnecting <= 5) {
                    strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordMOTCBusStatus", arg);
                }
                if (strXML == null) {
                    Thread.yield();
                    globalVariable.SleepMain(12000);
                }
            }
        }
    };

    private Runnable runRecordBusStatus2 = new Runnable() {
        public void run() {

            String strDate = "";
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date dt1 = new Date();
            if (globalVariable.isDateCorrect == false) {
                strDate = globalVariable.strTodayDate + " " + sdf1.format(dt1.getTime()).substring(sdf1.format(dt1.getTime()).indexOf(" ") + 1);
            } else {
                strDate = sdf1.format(dt1.getTime());
            }

            String strXML = null;

            List<NameValuePair> arg = new ArrayList<NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                arg.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                arg.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }

            if (globalVariable.LRMDriverId.equals("")) {
                arg.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgSD.strDriID));
            } else {
                arg.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
            }

            arg.add(new BasicNameValuePair("RequestTime", strDate));
            // The "/FinalByHand" suffix marks a final status entered manually, distinct from
            // "/Final".
            arg.add(new BasicNameValuePair("BusStatus", globalVariable.TCEBusStatus + "/FinalByHand"));
            arg.add(new BasicNameValuePair("DutyStatus", globalVariable.TCEBusStatus + "/FinalByHand"));

            strXML = null;

            while (strXML == null) {
                if (globalVariable.isConnecting <= 5) {
                    strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordMOTCBusStatus", arg);
                }
                if (strXML == null) {
                    Thread.yield();
                    globalVariable.SleepMain(12000);
                }
            }
        }
    };

    private Runnable runCheckStationName = new Runnable() {
        @Override
        public void run() {
            Log.d("tony", "start station name");
            // Polls every 2 seconds and stops once either the thread-working flag or isRunning is
            // cleared.
            while (globalVariable.clsThread.isCurWorking && isRunning && Thread.currentThread() == mStationNameThread) {
                // The last station counts as final: with iStationCount 10, index 9 or above sends
                // SetFinalStation. With iStationCount 0 the limit is -1, so every index of 0 or
                // more counts as final.
                if (globalVariable.iStationIndex >= globalVariable.iStationCount - 1) {
                    SendMsg("SetFinalStation", "Success");
                } else {
                    SendMsg("SetStation", "Success");
                }
                globalVariable.Sleep(2000);
            }

            if (!isRunning) {
            }
        }
    };


	/*
	 * Screen that drives stop-by-stop reporting: a manual "next stop" action and a loop that follows
	 * stops through ETC checks.
	 */
	//----------start----------手動報到區----------手動報到區----------手動報到區----------手動報到區----------手動報到區----------
	private Runnable runAddStationByHand = new Runnable() {
		// Manual report. Moves both stop indexes on by one, then reports arrival and departure at
		// the new stop. Reaching the last stop ends the trip.
		public void run() {
			SendMsg("AddStationByHandStart","ok");
			// Brings the ETC index in line with the GPS stop index first, so both end up on the
			// same next stop.
			if(globalVariable.iStationETCIndex!=globalVariable.iStationIndex){
				globalVariable.iStationETCIndex = globalVariable.iStationIndex;
			}
			// Indexes never pass iStationCount-1. With 10 stops, index 8 goes to 9. Index 9 stays
			// 9 and no manual-report record is sent.
			if(globalVariable.iStationIndex < globalVariable.iStationCount-1){
				globalVariable.iStationIndex++;
				globalVariable.isPlayStationIn150 = true;
				mThread_RecordAddStationByHand = new Thread(runRecordAddStationByHand);
				mThread_RecordAddStationByHand.start();
			}
			
			if(globalVariable.iStationETCIndex < globalVariable.iStationCount-1){
				globalVariable.iStationETCIndex++;
			}
			
			globalVariable.Sleep(1000);
			// The stop is only reported while a run is in progress; otherwise only the indexes
			// move.
			if(globalVariable.clsThread.isCurWorking){
				if(globalVariable.iStationIndex >= globalVariable.iStationCount-1){
					
					//----------start----------報站區----------報站區----------報站區----------報站區----------報站區----------
					
					globalVariable.tGPS.StationInGPS(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLati, globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLong);	
					Thread CheckDownPeopleFinalThread = new Thread(runCheckDownPeopleFinal);
					CheckDownPeopleFinalThread.start();	
					
					// The arrival flag of this stop and the departure flag of the previous one
					// switch together. The plain and "1" flag sets are always kept in step.
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex-1].isSendStationOut = false;	
					
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn1 = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex-1].isSendStationOut1 = false;
					
					mThread_StationIn = new Thread(runStationIn);
					mThread_StationIn.start();
					
					globalVariable.clsThread.startSendStationIn();
					
					// The gap between arrival and departure is 5 s at the last stop and 3 s at the
					// others.
					globalVariable.Sleep(5000);
					
					globalVariable.tGPS.StationOutGPS(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLati, globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLong);
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = false;
					
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut1 = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn1 = false;
					
					mThread_StationOut = new Thread(runStationOut);
					mThread_StationOut.start();				
					
					globalVariable.clsThread.startSendStationOut();

					//----------end----------報站區----------報站區----------報站區----------報站區----------報站區----------
					
					globalVariable.Sleep(2000);
					// Clearing these flags ends the run, so later manual reports only move
					// indexes.
					if(globalVariable.clsThread.isCurWorking){
						globalVariable.clsThread.isCurWorking = false;	
					}
					
					if(globalVariable.clsThread.isCheckStationOn){
						globalVariable.clsThread.isCheckStationOn = false;	
					}
					
					SendMsg("AddStationByHandFinish","ok");
					globalVariable.Sleep(3000);
					
					globalVariable.tPackage.mTceMonitor.BusStatus = 0x40;
					globalVariable.tPackage.mTceMonitor.DutyStatus = 0x01;
					
					if(!globalVariable.TCEBusStatus.equals("99")){
						globalVariable.TCEBusStatus = "99";
					}
					
					if(globalVariable.isCanSend0x0002){
						globalVariable.isCanSend0x0002 = false;
					}	
					
					mThread_RecordBusStatus2 = new Thread(runRecordBusStatus2);
					mThread_RecordBusStatus2.start();
					// Returns early because the finish message was already sent above, so the
					// message at the end is not sent twice.
					return;
					
				}else{
					//手報中間的站
					//----------start----------報站區----------報站區----------報站區----------報站區----------報站區----------
					
					globalVariable.tGPS.StationInGPS(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLati, globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLong);
					// Stop 0 has no previous stop whose departure flag could be cleared.
					if(globalVariable.iStationIndex == 0){
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
						
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn1 = true;
					}else{
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex-1].isSendStationOut = false;
						
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn1 = true;
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex-1].isSendStationOut1 = false;
					}	
					
					Thread CheckDownPeopleThread = new Thread(runCheckDownPeople);
					CheckDownPeopleThread.start();	
					
					mThread_StationIn = new Thread(runStationIn);
					mThread_StationIn.start();			
					
					globalVariable.clsThread.startSendStationIn();
					
					globalVariable.Sleep(3000);
					
					globalVariable.tGPS.StationOutGPS(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLati, globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLong);
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = false;
					
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut1 = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn1 = false;
					
					mThread_StationOut = new Thread(runStationOut);
					mThread_StationOut.start();
					
					globalVariable.clsThread.startSendStationOut();
					
					//----------end----------報站區----------報站區----------報站區----------報站區----------報站區----------
					
				}
				
			}		
			
			globalVariable.Sleep(1000);	
			SendMsg("AddStationByHandFinish","ok");
		}
	};
	
	/**
	 * Sends the manual report for the stop that iStationIndex points to when this thread runs.
	 */
	private Runnable runRecordAddStationByHand = new Runnable() {
		public void run() {
			String recString = null;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	        Date curDate = new Date();
	        String strDate;
	        // Time is formatted in GMT+08:00. If the device date is not trusted, the stored date
	        // replaces the date part and only the clock time is kept.
	        if(globalVariable.isDateCorrect){
	        	strDate =format.format(curDate.getTime());
	        }else{
	        	strDate = globalVariable.strTodayDate + " " + format.format(curDate.getTime()).substring(format.format(curDate.getTime()).indexOf(" ") + 1);
	        }
						
    		List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            params.add(new BasicNameValuePair("RequestTime", strDate));
            params.add(new BasicNameValuePair("now_station", globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopUID));
            // Retries every 6 s until the service answers with anything non-null. There is no
            // retry limit, so this thread can outlive the trip.
            while(recString == null){
            	recString = globalVariable.GetNewTCWebService("Record.asmx/RecordManualGetIn", params);
            	if(recString == null){
            		Thread.yield();
            		globalVariable.SleepMain(6000);
            	}
            }
		
		}
	};
	//----------end----------手動報到區----------手動報到區----------手動報到區----------手動報到區----------手動報到區----------

	
	//----------start----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------
	private Runnable runSaveETCIndex = new Runnable() {
	    public void run() {
			try {
				// Overwrites the file with the ETC index as decimal text, for example "7". A write
				// error is only printed.
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/ETCIndex.txt",false);
				mFileWriter.write(""+globalVariable.iStationETCIndex);
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	    }
	};
	//----------end----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------
	
	

	private Runnable runCheckRouteETC = new Runnable() {
		// ETC loop. It waits for the arrival check to give a stop index and adopts it. It reports
		// arrival and saves the index, then waits for both departure checks. Clearing
		// isCurWorking1 ends every wait and the loop.
		public void run() {
			Log.d("tony", "etc test");
			// If already at the last stop, the loop below never runs.
			if(globalVariable.iStationETCIndex == globalVariable.iStationCount-1){
				globalVariable.clsThread.isCurWorking1 = false;
			}
			SendRecordETC = globalVariable.clsConfig.cfgEMMC.strBusNo+"/isCurWorking1:"+globalVariable.clsThread.isCurWorking1;
			mThread_RecordETC = new Thread(runRecordETC);
			mThread_RecordETC.start();
			
			while(globalVariable.clsThread.isCurWorking1){
				// -1 means no stop found yet and keeps the next wait polling.
				RouteETCCheckIndex = -1;
				SendRecordETC1 = globalVariable.clsConfig.cfgEMMC.strBusNo+"/isCurWorking1:"+globalVariable.clsThread.isCurWorking1+"/RouteETCCheckIndex:"+RouteETCCheckIndex;
				mThread_RecordETC1 = new Thread(runRecordETC1);
				mThread_RecordETC1.start();		
				// Reset on each pass. If it becomes true before the second departure wait, that
				// wait is skipped.
				if(isHigh1000){
					isHigh1000 = false;
				}
				
				// Polls every 300 ms while running.
				while(RouteETCCheckIndex == -1 && globalVariable.clsThread.isCurWorking1){
					RouteETCCheckIndex = RouteETCIn();
					if(globalVariable.clsThread.isCurWorking1){
						globalVariable.Sleep(300);
					}else{
						globalVariable.Sleep(100);
					}
				}
				
				// Work was stopped during the arrival wait, so this is recorded and the loop ends.
				if(!globalVariable.clsThread.isCurWorking1){
					mThread_RecordETC3 = new Thread(runRecordETC3);
					mThread_RecordETC3.start();
					break;
				}
				
				
				if(globalVariable.clsThread.isCurWorking1){
					globalVariable.iStationETCIndex = RouteETCCheckIndex;
				}
				 
				// At the last stop only arrival is reported. The loop ends without waiting for
				// departure.
				if(globalVariable.clsThread.isCurWorking1 && globalVariable.iStationETCIndex >= globalVariable.iStationCount-1){
					mThread_StationInETC = new Thread(runStationInETC1);
					mThread_StationInETC.start();	
					
					Thread mThread_SaveETCIndex = new Thread(runSaveETCIndex);
					mThread_SaveETCIndex.start();
					
					mThread_RecordETC2 = new Thread(runRecordETC2);
					mThread_RecordETC2.start();
					
					if(globalVariable.clsThread.isCurWorking1){
						globalVariable.clsThread.isCurWorking1 = false;		
					}
					break;
				}				
				
				if(globalVariable.clsThread.isCurWorking1){
					mThread_StationInETC = new Thread(runStationInETC1);
					mThread_StationInETC.start();
				}
				
				if(globalVariable.clsThread.isCurWorking1){
					Thread mThread_SaveETCIndex = new Thread(runSaveETCIndex);
					mThread_SaveETCIndex.start();
				}	
				
				// Reset so the departure wait polls again for this stop.
				RouteETCbl1 = false;
				while(!RouteETCbl1 && globalVariable.clsThread.isCurWorking1){
					RouteETCbl1 = RouteETCOut1(RouteETCCheckIndex);
					if(globalVariable.clsThread.isCurWorking1){
						globalVariable.Sleep(300);
					}else{
						globalVariable.Sleep(100);
					}
				}
				
				if(!globalVariable.clsThread.isCurWorking1){
					mThread_RecordETC4 = new Thread(runRecordETC4);
					mThread_RecordETC4.start();
					break;
				}						
				
				if(!isHigh1000){		
					RouteETCbl = false;
					while(!RouteETCbl && globalVariable.clsThread.isCurWorking1){
						RouteETCbl = RouteETCOut(RouteETCCheckIndex);
						if(globalVariable.clsThread.isCurWorking1){
							globalVariable.Sleep(300);
						}else{
							globalVariable.Sleep(100);
						}
					}
				}
				
				if(!globalVariable.clsThread.isCurWorking1){
					mThread_RecordETC5 = new Thread(runRecordETC5);
					mThread_RecordETC5.start();
					break;
				}		
				
				if(!globalVariable.clsThread.isCurWorking1){
					mThread_StationOutETC = new Thread(runStationOutETC2);
					mThread_StationOutETC.start();		
				}
				
				
			}
	
		
		}
	};
	//----------end----------站序確認區----------站序確認區----------站序確認區----------站序確認區----------站序確認區----------
	

	/**
	 * One pass per station: wait for arrival, send station-in, wait for departure, send
	 * station-out. Each stop of work sends its own record before leaving.
	 */
	private Runnable runCheckStation = new Runnable() 
	{
		public void run() 
		{
			Log.d("jordan", "start station in");			
			
			// Starting at the last station clears the working flag. The loop below then never
			// runs, and only the first record is sent.
			if(globalVariable.iStationIndex == globalVariable.iStationCount-1)
				globalVariable.clsThread.isCurWorking = false;
			
			SendRecordStation = globalVariable.clsConfig.cfgEMMC.strBusNo+
			"/isCurWorking:"+globalVariable.clsThread.isCurWorking;

			mThread_RecordStation = new Thread(runRecordStation);
			mThread_RecordStation.start();

			while(globalVariable.clsThread.isCurWorking)
			{
				// -1 means no station has been detected yet. StationIn is polled until it returns
				// another index or work stops.
				CheckStationIndex = -1;
				SendRecordStation1 = globalVariable.clsConfig.cfgEMMC.strBusNo+
				"/isCurWorking:"+globalVariable.clsThread.isCurWorking+
				"/CheckStationIndex:"+CheckStationIndex;

				mThread_RecordStation1 = new Thread(runRecordStation1);
				mThread_RecordStation1.start();

				while(CheckStationIndex == -1 && globalVariable.clsThread.isCurWorking)
				{
					CheckStationIndex = StationIn();
					// Polls every 300 ms while working, and pauses only 100 ms on the way out.
					if(globalVariable.clsThread.isCurWorking)
						globalVariable.Sleep(300);
					else
						globalVariable.Sleep(100);
				}
				// Set whenever polling ends, whether a station was found or work stopped.
				globalVariable.isPlayStationIn150 = true;

				if(globalVariable.clsThread.isCurWorking == false)
				{
					mThread_RecordStation3 = new Thread(runRecordStation3);
					mThread_RecordStation3.start();
					break;
				}
				else
				{			
					if(globalVariable.clsThread.isCurWorking)
					{
						globalVariable.iStationIndex = CheckStationIndex;
						// Station 0 has no previous station whose out flag could be cleared.
						if(globalVariable.iStationIndex == 0)
						{
							globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
						}
						else
						{
							globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
							globalVariable.clsVaoucher.cbs[(globalVariable.iStationIndex)-1].isSendStationOut = false;
						}		
					}
				
					// Reaching the last index runs the final-station path and then leaves the loop
					// for good at the break below.
					if(globalVariable.clsThread.isCurWorking == true && globalVariable.iStationIndex >= (globalVariable.iStationCount-1))
					{
						if(globalVariable.isGetInFinalStation == false)
							globalVariable.isGetInFinalStation = true;
						
						Thread CheckDownPeopleFinalThread = new Thread(runCheckDownPeopleFinal);
						CheckDownPeopleFinalThread.start();	
						
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
						// Indexes the previous station, so this path needs iStationIndex of at
						// least 1.
						globalVariable.clsVaoucher.cbs[(globalVariable.iStationIndex)-1].isSendStationOut = false;
						mThread_StationIn = new Thread(runStationIn);
						mThread_StationIn.start();
						globalVariable.clsThread.startSendStationIn();
						
						Stationbl = false;
						while(Stationbl == false && globalVariable.clsThread.isCurWorking)
						{
							Stationbl = StationOut(CheckStationIndex);	
							if(globalVariable.clsThread.isCurWorking)
								globalVariable.Sleep(300);
							else
								globalVariable.Sleep(100);
						}


						if(!globalVariable.clsThread.isCurWorking)
						{
							mThread_RecordStation4 = new Thread(runRecordStation4);
							mThread_RecordStation4.start();
						}
						else
						{
							globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut = true;
							globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = false;
							mThread_StationOut = new Thread(runStationOut);
							mThread_StationOut.start();																					
							globalVariable.clsThread.startSendStationOut();
							// The working flag stays set for 2 s after station-out starts, so
							// anything polling it keeps running during that time.
							globalVariable.Sleep(2000);
							
							if(globalVariable.clsThread.isCurWorking)
							{
								globalVariable.clsThread.isCurWorking = false;
							}
							
							globalVariable.tPackage.mTceMonitor.BusStatus = 0x40;
							globalVariable.tPackage.mTceMonitor.DutyStatus = 0x1;
														
							if(!globalVariable.TCEBusStatus.equals("99"))
							{
								globalVariable.TCEBusStatus = "99";
							}
														
							if(globalVariable.isCanSend0x0002)
							{
								globalVariable.isCanSend0x0002 = false;
							}
														
							// Bus status is recorded only after the flag, the monitor fields and
							// TCEBusStatus are set.
							mThread_RecordBusStatus1 = new Thread(runRecordBusStatus1);
							mThread_RecordBusStatus1.start();														
						}	
						break;
					}
					
					if(globalVariable.clsThread.isCurWorking)
					{
						Thread CheckDownPeopleThread = new Thread(runCheckDownPeople);
						CheckDownPeopleThread.start();	
						
						mThread_StationIn = new Thread(runStationIn);
						mThread_StationIn.start();
						globalVariable.clsThread.startSendStationIn();
					}
					
					// Waits at the station until StationOut reports departure or work stops. Only
					// a departure marks the station out and starts the next pass.
					Stationbl = false;
					while(Stationbl == false && globalVariable.clsThread.isCurWorking)
					{
						Stationbl = StationOut(CheckStationIndex);
						if(globalVariable.clsThread.isCurWorking)
							globalVariable.Sleep(300);
						else
							globalVariable.Sleep(100);
					}

					if(!globalVariable.clsThread.isCurWorking)
					{
						mThread_RecordStation6 = new Thread(runRecordStation6);
						mThread_RecordStation6.start();
						break;
					}
					else
					{
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut = true;
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = false;
						mThread_StationOut = new Thread(runStationOut);
						mThread_StationOut.start();												
						
						globalVariable.clsThread.startSendStationOut();
					}	
				}
			}
		}
	};
	
	private Runnable runCheckDownPeople = new Runnable() 
	{
		public void run() 
		{
			// Subtracts the alighting counts for every station passed since the last update,
			// skipped ones included. With iStationTemp 2 and iStationIndex 5, it takes
			// iDownPeople[3], [4] and [5].
			for(int i = (globalVariable.iStationTemp+1); i < (globalVariable.iStationIndex+1); i++)
			{
				globalVariable.clsBusStatus.iBusPeople -= globalVariable.clsBusStatus.iDownPeople[i];
			}
			// Storing the handled index keeps the next call from subtracting these stations again.
			globalVariable.iStationTemp = globalVariable.iStationIndex;
			if(globalVariable.clsBusStatus.iBusPeople < 0)
				globalVariable.clsBusStatus.iBusPeople = 0;
			// Seats left are seats minus riders, so 40 seats and 12 riders give "28". This field
			// is read later on the UI thread, so a newer value may be the one shown.
			strSeatStation = String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople);
			globalVariable.strStationName = globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名;
			globalVariable.clsConfig.SaveConfigSos();
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((TextView)findViewById(R.id.txtSeat_3)).setText(strSeatStation);
				}
			});
		}
	};
	
	/**
	 * Only clamps and shows the seat count; no alighting counts are subtracted here.
	 */
	private Runnable runCheckPeopleInit = new Runnable() 
	{
		public void run() 
		{
			if(globalVariable.clsBusStatus.iBusPeople < 0)
				globalVariable.clsBusStatus.iBusPeople = 0;
			
			final String strSeat = String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople);									
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((TextView)findViewById(R.id.txtSeat_3)).setText(strSeat);
				}
			});	
		}
	};

	private Runnable runCheckDownPeopleFinal = new Runnable() 
	{
		public void run() 
		{
			for(int i = (globalVariable.iStationTemp+1); i < (globalVariable.iStationIndex+1); i++)
			{
				globalVariable.clsBusStatus.iBusPeople -= globalVariable.clsBusStatus.iDownPeople[i];
			}
			
			globalVariable.iStationTemp = globalVariable.iStationIndex;
			if(globalVariable.clsBusStatus.iBusPeople < 0)
				globalVariable.clsBusStatus.iBusPeople = 0;
			
			strSeatStation = String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople);
			
			globalVariable.strStationName = globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名;
			globalVariable.clsConfig.SaveConfigSos();
			
			try 
			{
				// Opening with false overwrites the file each time, so it holds only the latest
				// one-line record, ending in "true".
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
				
				mFileWriter.write(globalVariable.strTempOpenDateTime+","+globalVariable.strTempOpenRoute
						+","+globalVariable.strTempOpenDirection+","+globalVariable.strTempOpenempID
						+","+globalVariable.iStationCount+","+globalVariable.strBusVPK+","
						+globalVariable.strBusVPKUUID+","+"true");

				mFileWriter.close();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				Log.d("jordan", "VoucherRecord error:"+e);
			}							
			
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((TextView)findViewById(R.id.txtSeat_3)).setText(strSeatStation);
				}
			});	
		}
	};
	
	private Runnable runCheckPeopleFinalInit = new Runnable() 
	{
		public void run() 
		{
			if(globalVariable.clsBusStatus.iBusPeople < 0)
				globalVariable.clsBusStatus.iBusPeople = 0;
			
			final String strSeat = String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople);									
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((TextView)findViewById(R.id.txtSeat_3)).setText(strSeat);
				}
			});	
		}
	};
	
	private Runnable runRecordStation = new Runnable() 
	{
		public void run() 
		{	
			dtRecordStation = new Date();
			StationDateRecordStation = sdf1.format(dtRecordStation.getTime());		
			
			String strXML;
							
			// The list is built once, so every retry resends the first timestamp.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// An empty LRMBusNo falls back to the configured bus number.
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			
			params.add(new BasicNameValuePair("datetime", StationDateRecordStation));
			params.add(new BasicNameValuePair("onsite", "true"));
			// station_id carries the status text built in runCheckStation.
			params.add(new BasicNameValuePair("station_id", SendRecordStation));
			params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
			
			int iTryCount = 0;
			strXML = null;

			// Up to 10 failed calls are retried. The 13 s pause also follows a successful call, so
			// this thread lives at least 13 s and up to about 130 s.
			while(strXML == null && iTryCount < 10)
			{
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
				if(strXML == null)
					iTryCount++;
				
				globalVariable.Sleep(13000);
			}
		}
	};
	
	private Runnable runRecordStation1 = new Runnable() 
	{
		public void run() 
		{	
			dtRecordStation1 = new Date();
			StationDateRecordStation1 = sdf1.format(dtRecordStation1.getTime());		
			
			String strXML;
							
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			
			params.add(new BasicNameValuePair("datetime", StationDateRecordStation1));
			params.add(new BasicNameValuePair("onsite", "true"));
			// SendRecordStation1 is read when this thread runs. runCheckStation rewrites it on
			// each pass, so a late start sends the newer text.
			params.add(new BasicNameValuePair("station_id", SendRecordStation1));
			params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
			
			int iTryCount = 0;
			strXML = null;

			while(strXML == null && iTryCount < 10)
			{
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
				if(strXML == null)
					iTryCount++;
				
				globalVariable.Sleep(13000);
			}
		}
	};
	
	private Runnable runRecordStation2 = new Runnable() 
	{
		public void run() 
		{	
			dtRecordStation2 = new Date();
			StationDateRecordStation2 = sdf1.format(dtRecordStation2.getTime());		
			
			String strXML;
							
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			
			params.add(new BasicNameValuePair("datetime", StationDateRecordStation2));
			params.add(new BasicNameValuePair("onsite", "true"));
			params.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo+"/StationIn"));
			params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
			
			int iTryCount = 0;
			strXML = null;

			while(strXML == null && iTryCount < 10)
			{
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
				if(strXML == null)
					iTryCount++;
				
				globalVariable.Sleep(13000);
			}
		}
	};
	
	private Runnable runRecordStation3 = new Runnable() 
	{
		public void run() 
		{	
			dtRecordStation3 = new Date();
			StationDateRecordStation3 = sdf1.format(dtRecordStation3.getTime());		
			
			String strXML;
							
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			
			params.add(new BasicNameValuePair("datetime", StationDateRecordStation3));
			params.add(new BasicNameValuePair("onsite", "true"));
			params.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo+"/Finish_StationIn"));
			params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
			
			int iTryCount = 0;
			strXML = null;

			while(strXML == null && iTryCount < 10)
			{
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
				if(strXML == null)
					iTryCount++;
				
				globalVariable.Sleep(13000);
			}
		}
	};

    /*
     * Holds the runnables that report station and ETC events to Record.asmx/RecordBroadcast. Every
     * report sends bus_no, datetime, onsite, station_id and trip_distance in that order. The runnables
     * differ only in station_id, onsite and which timestamp fields they fill.
     */
    // Each runnable posts one station/ETC record to the record web service,
    // retrying up to 10 times while the service returns nothing.
    private Runnable runRecordStation4 = new Runnable() {

        public void run() {
            // The event time is captured once, before any attempt. Every retry resends this same
            // datetime, not the time the post finally succeeds.
            dtRecordStation4 = new Date();
            StationDateRecordStation4 = sdf1.format(dtRecordStation4.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            // LRMBusNo takes precedence when non-empty; otherwise the configured bus number is
            // sent. LRMBusNo must not be null, or equals() throws before anything is sent.
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordStation4));
            nameValuePairs.add(new BasicNameValuePair("onsite", "true"));
            // station_id is always prefixed with the configured bus number, even when bus_no above
            // was taken from LRMBusNo. The two fields can therefore name different buses.
            nameValuePairs.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo + "/Finish_Final"));
            // Read once when the list is built, so retries keep the distance from the first
            // attempt.
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            // The pair list is built once and reused unchanged for every attempt. Only a null
            // return counts as failure, and any non-null string, even an empty one, ends the loop.
            // After 10 null returns the record is dropped and run() returns with no further
            // signal.
            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                // This call follows every attempt, including the successful one, so even a
                // first-try success still waits Sleep(13000) before run() returns. Ten failures
                // mean ten such calls, about 130 s if the argument is milliseconds. run() should
                // not be posted to a thread that must stay responsive.
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as runRecordStation4; station_id ends in "/StationOut".
     */
    private Runnable runRecordStation5 = new Runnable() {
        public void run() {
            dtRecordStation5 = new Date();
            StationDateRecordStation5 = sdf1.format(dtRecordStation5.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordStation5));
            nameValuePairs.add(new BasicNameValuePair("onsite", "true"));
            nameValuePairs.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo + "/StationOut"));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as runRecordStation4; station_id ends in "/Finish_StationOut".
     */
    private Runnable runRecordStation6 = new Runnable() {
        public void run() {
            dtRecordStation6 = new Date();
            StationDateRecordStation6 = sdf1.format(dtRecordStation6.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordStation6));
            nameValuePairs.add(new BasicNameValuePair("onsite", "true"));
            nameValuePairs.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo + "/Finish_StationOut"));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as runRecordStation4; station_id ends in "/For_StationIn".
     */
    private Runnable runRecordStation7 = new Runnable() {
        public void run() {
            dtRecordStation7 = new Date();
            StationDateRecordStation7 = sdf1.format(dtRecordStation7.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordStation7));
            nameValuePairs.add(new BasicNameValuePair("onsite", "true"));
            nameValuePairs.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo + "/For_StationIn"));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as runRecordStation4, but station_id comes from SendRecordETC.
     */
    private Runnable runRecordETC = new Runnable() {

        public void run() {
            dtRecordETC = new Date();
            StationDateRecordETC = sdf1.format(dtRecordETC.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordETC));
            nameValuePairs.add(new BasicNameValuePair("onsite", "true"));
            // Sent as the whole station_id with no bus-number prefix, unlike the fixed-suffix
            // runnables. SendRecordETC must already hold the full id when run() starts.
            nameValuePairs.add(new BasicNameValuePair("station_id", SendRecordETC));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as runRecordETC; station_id is SendRecordETC1 as it stands.
     */
    private Runnable runRecordETC1 = new Runnable() {

        public void run() {
            dtRecordETC1 = new Date();
            StationDateRecordETC1 = sdf1.format(dtRecordETC1.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordETC1));
            nameValuePairs.add(new BasicNameValuePair("onsite", "true"));
            // Read once here, so changing SendRecordETC1 during the retries does not change what
            // is sent.
            nameValuePairs.add(new BasicNameValuePair("station_id", SendRecordETC1));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as runRecordStation4; station_id ends in "/Final".
     */
    private Runnable runRecordETC2 = new Runnable() {
        public void run() {
            dtRecordETC2 = new Date();
            StationDateRecordETC2 = sdf1.format(dtRecordETC2.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordETC2));
            nameValuePairs.add(new BasicNameValuePair("onsite", "true"));
            nameValuePairs.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo + "/Final"));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as runRecordStation4; station_id ends in "/Finish_In".
     */
    private Runnable runRecordETC3 = new Runnable() {
        public void run() {
            dtRecordETC3 = new Date();
            StationDateRecordETC3 = sdf1.format(dtRecordETC3.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordETC3));
            nameValuePairs.add(new BasicNameValuePair("onsite", "true"));
            nameValuePairs.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo + "/Finish_In"));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as runRecordStation4; station_id ends in "/Finish_Out1".
     */
    private Runnable runRecordETC4 = new Runnable() {
        public void run() {
            dtRecordETC4 = new Date();
            StationDateRecordETC4 = sdf1.format(dtRecordETC4.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordETC4));
            nameValuePairs.add(new BasicNameValuePair("onsite", "true"));
            nameValuePairs.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo + "/Finish_Out1"));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as runRecordStation4; station_id ends in "/Finish_Out".
     */
    private Runnable runRecordETC5 = new Runnable() {
        public void run() {
            dtRecordETC5 = new Date();
            StationDateRecordETC5 = sdf1.format(dtRecordETC5.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordETC5));
            nameValuePairs.add(new BasicNameValuePair("onsite", "true"));
            nameValuePairs.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo + "/Finish_Out"));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as the others, but sends onsite "false" and builds station_id from SendRecordETC2.
     */
    private Runnable runRecordETC6 = new Runnable() {
        public void run() {
            dtRecordETC6 = new Date();
            StationDateRecordETC6 = sdf1.format(dtRecordETC6.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordETC6));
            // Only runRecordETC6 and runRecordETC7 report onsite "false"; every other runnable
            // sends "true".
            nameValuePairs.add(new BasicNameValuePair("onsite", "false"));
            // Unlike ETC and ETC1, the bus-number prefix and "/" are added here, so SendRecordETC2
            // holds only the part after the slash.
            nameValuePairs.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + SendRecordETC2));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

    /**
     * Same flow as runRecordETC6, but uses SendRecordETC3 for the station_id suffix.
     */
    private Runnable runRecordETC7 = new Runnable() {
        public void run() {
            dtRecordETC7 = new Date();
            StationDateRecordETC7 = sdf1.format(dtRecordETC7.getTime());

            String strReturnRecord = null;
            int iTryTimes = 0;
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            } else {
                nameValuePairs.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            nameValuePairs.add(new BasicNameValuePair("datetime", StationDateRecordETC7));
            nameValuePairs.add(new BasicNameValuePair("onsite", "false"));
            // SendRecordETC3 is appended after "<bus>/", so it must not carry its own bus prefix.
            nameValuePairs.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + SendRecordETC3));
            nameValuePairs.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));

            while ((strReturnRecord == null) && (iTryTimes < 10)) {
                strReturnRecord = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
                if (strReturnRecord == null) {
                    iTryTimes += 1;
                }
                globalVariable.Sleep(13000);
            }
        }
    };

	   /*
	    * Builds station arrival and departure reports and sends them through globalVariable. sdf1 and
	    * globalVariable must be set before any runnable here runs, or the first format or lookup throws.
	    */
       private Runnable runRecordETC8 = new Runnable()
       {
          @Override
          public void run()
          {
        	  dtRecordETC8 = new Date(System.currentTimeMillis());
  		    StationDateRecordETC8 = sdf1.format(dtRecordETC8.getTime());
  		    
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			// A non-empty LRMBusNo takes precedence over the configured bus number. Every runnable
			// here applies the same rule.
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateRecordETC8));
			nameValuePairs.add(new BasicNameValuePair("onsite","false"));
			// station_id always uses the configured bus number with "/For_In", even when bus_no
			// above was taken from LRMBusNo.
			nameValuePairs.add(new BasicNameValuePair("station_id",String.valueOf(globalVariable.clsConfig.cfgEMMC.strBusNo)+"/For_In"));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));
    
			int iTryCount = 0;
			String strXML = null;
			// Stops after 10 failed calls, but the 13 s sleep runs after every attempt, including
			// a successful one, so a run takes 13 s to 130 s.
			while((strXML == null) && (iTryCount < 10)){
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
				if(strXML == null){
					iTryCount++;
				}
				globalVariable.Sleep(13000);
			}
          }
       };	
       
       private Runnable runStationIn = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1 = new Date(System.currentTimeMillis());
    		StationDate = sdf1.format(dt1.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("enter_date",StationDate));//到站進站
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));
			nameValuePairs.add(new BasicNameValuePair("now_station",globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopUID));
	        // On the last station there is no following stop, so next_station is sent empty. This
	        // check also keeps iStationIndex + 1 inside cbs.
	        if (globalVariable.iStationIndex >= globalVariable.iStationCount - 1) {
	        	nameValuePairs.add(new BasicNameValuePair("next_station", ""));
	        }
	        else {
				nameValuePairs.add(new BasicNameValuePair("next_station", globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex + 1].strStopUID));
	        }
			// Reads the count for the current index, so iStationIndex must be valid for
			// iDownPeople as well as cbs.
			nameValuePairs.add(new BasicNameValuePair("Getoff_Counter",String.valueOf(globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex])));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

            // A stored VPK of "0" means none is set, so the UUID is sent in its place.
            if(globalVariable.strBusVPK.equals("0")){	
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
            }else{
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
            }
            nameValuePairs.add(new BasicNameValuePair("latitude",SendStationInLat));//經緯度
            nameValuePairs.add(new BasicNameValuePair("longitude",SendStationInLong));
            
			String strXML = null;
			// nameValuePairs is already built from the index at this point. Retries resend the
			// same values even if the station changes.
			int iStationIndexTemp = globalVariable.iStationIndex;
			// The index is copied before looping so the loop keeps watching the flag of the
			// station it was started for, even if iStationIndex moves on. There is no attempt
			// limit: it ends only on a non-null reply or when isSendStationIn is cleared for that
			// station.
			while ((strXML == null) && (globalVariable.clsVaoucher.cbs[iStationIndexTemp].isSendStationIn)) {
				// While isConnecting is above 5 no request is made; the loop only sleeps 1 s and
				// checks again.
				if (globalVariable.isConnecting <= 5) {
					strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/UpdateBUSNowStation", nameValuePairs);
				}
				if(strXML == null){
					Thread.yield();
					globalVariable.SleepMain(1000);
				}
			}
          }
       };	
       
       private Runnable runStationInETC1 = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("enter_date",StationDateETC));
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));
			nameValuePairs.add(new BasicNameValuePair("now_station",SendStationIDIn));
			// ETC sends use the fixed "arrival" for next_station and the ETC station ID, not the
			// cbs stop list.
			nameValuePairs.add(new BasicNameValuePair("next_station","arrival"));
			nameValuePairs.add(new BasicNameValuePair("Getoff_Counter","0"));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));
            if(globalVariable.strBusVPK.equals("0")){	
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
            }else{
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
            }
            nameValuePairs.add(new BasicNameValuePair("latitude",String.valueOf(RouteETCInLati)));
            nameValuePairs.add(new BasicNameValuePair("longitude",String.valueOf(RouteETCInLong)));
            
 		    String strXML = null;
 		   int iStationIndexETCTemp = globalVariable.iStationETCIndex;
		   // Watches isSendStationIn1 of the entry picked by iStationETCIndex, not iStationIndex.
		   while((strXML == null)&&(globalVariable.clsVaoucher.cbs[iStationIndexETCTemp].isSendStationIn1)){
			   if(globalVariable.isConnecting <= 5){
			      strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/UpdateBUSNowStation", nameValuePairs);
			   }
			   if(strXML == null){
				   Thread.yield();
				   globalVariable.SleepMain(1000);
			   }
		   }
          }
       };	
       
       private Runnable runStationInETC = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateETC));     
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));   			
			// Joined with "/". For example, ID "A12", 25.03, 121.5 and distance "3.2" give
			// "A12/25.03/121.5/3.2". A coordinate that was never set prints as "0.0".
			nameValuePairs.add(new BasicNameValuePair("station_id",SendStationIDIn + "/" +String.valueOf(RouteETCInLati)+ "/" +String.valueOf(RouteETCInLong)+"/"+String.valueOf(globalVariable.strTripDistance))); 			
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

			// One call only. The reply is ignored and nothing is retried, unlike the
			// UpdateBUSNowStation senders.
			globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
          }
       };
       
       private Runnable runStationInETCTrip = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateETC));     
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));   			
			nameValuePairs.add(new BasicNameValuePair("station_id",SendStationIDIn + "/Trip/" +String.valueOf(globalVariable.strTripDistance))); 			
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

			globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
          }
       };
       
       private Runnable runStationOut = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1 = new Date(System.currentTimeMillis());
    		StationDate = sdf1.format(dt1.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("enter_date",StationDate));
			nameValuePairs.add(new BasicNameValuePair("onsite","false"));
			nameValuePairs.add(new BasicNameValuePair("now_station",globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopUID));
	        if (globalVariable.iStationIndex >= globalVariable.iStationCount - 1) {
	        	nameValuePairs.add(new BasicNameValuePair("next_station", ""));
	        }
	        else {
				nameValuePairs.add(new BasicNameValuePair("next_station", globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex + 1].strStopUID));
	        }
	        // Departures send an empty count. Only arrivals report the people getting off.
	        nameValuePairs.add(new BasicNameValuePair("Getoff_Counter", ""));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));
            if(globalVariable.strBusVPK.equals("0")){	
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
            }else{
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
            }
            nameValuePairs.add(new BasicNameValuePair("latitude",SendStationOutLat));
            nameValuePairs.add(new BasicNameValuePair("longitude",SendStationOutLong));    
            
    		String strXML = null;
    		int iStationIndexTemp = globalVariable.iStationIndex;
    		// Same retry rule as the arrival loop, but it watches isSendStationOut, so clearing
    		// that flag is the only way to stop an unanswered send.
    		while ((strXML == null) && (globalVariable.clsVaoucher.cbs[iStationIndexTemp].isSendStationOut)) {
    			if (globalVariable.isConnecting <= 5) {
    				strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/UpdateBUSNowStation", nameValuePairs);
    			}
    			if(strXML == null){
    				Thread.yield();
    				globalVariable.SleepMain(1000);
    			}		
    		}
          }
       };	
       
       private Runnable runStationOutETC2 = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("enter_date",StationDateETC));
			nameValuePairs.add(new BasicNameValuePair("onsite","false"));
			nameValuePairs.add(new BasicNameValuePair("now_station",SendStationIDOut));
			nameValuePairs.add(new BasicNameValuePair("next_station","arrival"));
	        nameValuePairs.add(new BasicNameValuePair("Getoff_Counter", ""));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));
            if(globalVariable.strBusVPK.equals("0")){	
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
            }else{
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
            }
            nameValuePairs.add(new BasicNameValuePair("latitude",String.valueOf(RouteETCOutLati)));
            nameValuePairs.add(new BasicNameValuePair("longitude",String.valueOf(RouteETCOutLong)));    
            
 		    String strXML = null;
 		   int iStationIndexETCTemp = globalVariable.iStationETCIndex;
		   // Watches isSendStationOut1 of the entry picked by iStationETCIndex.
		   while((strXML == null)&&(globalVariable.clsVaoucher.cbs[iStationIndexETCTemp].isSendStationOut1)){
			   if(globalVariable.isConnecting <= 5){
				   strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/UpdateBUSNowStation", nameValuePairs);
			   }
			   if(strXML == null){
				   Thread.yield();
				   globalVariable.SleepMain(1000);
			   }		
		   }
          }
       };	
       
       
       private Runnable runStationOutETC = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateETC));     
			nameValuePairs.add(new BasicNameValuePair("onsite","false"));   			
			nameValuePairs.add(new BasicNameValuePair("station_id",SendStationIDOut + "/" +String.valueOf(RouteETCOutLati)+ "/" +String.valueOf(RouteETCOutLong)+"/"+String.valueOf(globalVariable.strTripDistance)));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

			globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
          }
       };	
       
       private Runnable runStationOutETC1 = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateETC));     
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));   			
			// The literal tag after the ID separates this record from the runStationOutETC1000
			// one, since both use SendStationIDOut1 and the same coordinates.
			nameValuePairs.add(new BasicNameValuePair("station_id",SendStationIDOut1 +"進站"+ "/" +String.valueOf(RouteETCOutLati1)+ "/" +String.valueOf(RouteETCOutLong1)+"/"+String.valueOf(globalVariable.strTripDistance)));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

			globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
          }
       };	
       
       private Runnable runStationOutETC1000 = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateETC));     
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));   			
			// Same payload as runStationOutETC1 except for the literal tag after the ID.
			nameValuePairs.add(new BasicNameValuePair("station_id",SendStationIDOut1 + "大於1000"+ "/" +String.valueOf(RouteETCOutLati1)+ "/" +String.valueOf(RouteETCOutLong1)+"/"+String.valueOf(globalVariable.strTripDistance)));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

			globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
          }
       };	       
  
       private Runnable runStationTimer = new Runnable() {
           @Override
           public void run() {
           	// Checked only once per cycle, so the loop can send one more message up to 10 s after
           	// isRunning is cleared.
           	while(isRunning){
           		SendMsg("SetStation", "ok");  //10秒接收到站資訊
           		globalVariable.Sleep(10000);
           	}
           }
       };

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
            while (isRunning && Thread.currentThread() == mLRMThread) {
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
                while (isRunning && Thread.currentThread() == mBarcodeThread) {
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
	 * Checks a paper ticket serial against the service for the current voucher. On success it
	 * counts one boarding, one expected alighting and one stored barcode. On failure it plays the
	 * matching sound and sends a NecFail message.
	 */
	private Runnable runChkConvenienceStore = new Runnable() {

		@Override
		public void run() {
			ConTicketCheck = false;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// This local hides the field of the same name; the voucher index always comes from
			// clsVaoucher here.
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SN));
			params.add(new BasicNameValuePair("Station",
					globalVariable.clsVaoucher.cvo[iIndex].str起站ID));
			String strXML;

			strXML = globalVariable.GetNewWebService(
					"MDT_Ticket.asmx/AddTicketPaperMDT", params);
			Log.d("tony", "" + strXML);
			if (strXML != null) {

				Element root = globalVariable.GetXML(strXML);
				NodeList nodesVoucher = root.getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				String ReturnCode = eVoucher.getAttribute("ReturnCode");

				NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
				Element eRuns = (Element) nodesRuns.item(0);
				if (ReturnCode.equals("1")) {
					SendMsg("ShowMsg", "核對 票號成功...");
					// A 14-character serial is treated as 回數票 for sounds and messages; any other
					// length is handled as 超商票.
					if (ticket_SN.length() == 14) {
						mp8.start();
					} else {
						mp9.start();
					}

					// Reset so a ticket whose stops match no upcoming station does not reuse the
					// previous ticket's station.
					isHaveStationCon = false;
					globalVariable.NecTicketMoney = eRuns.getAttribute(
							"NEC_Money").trim();

					try {
						// NEC_Section holds the start stop in its first three characters and the
						// end stop in the rest, e.g. "ABCDEF" gives "ABC" and "DEF". If it is
						// shorter than three characters, substring throws and both stops become
						// "NULL".
						globalVariable.NecSection = eRuns
								.getAttribute("NEC_Section");
						globalVariable.NecStartStop = globalVariable.NecSection
								.substring(0, 3);
						globalVariable.NecEndStop = globalVariable.NecSection
								.substring(3);
					} catch (Exception e) {
						globalVariable.NecStartStop = "NULL";
						globalVariable.NecEndStop = "NULL";
					}

					globalVariable.clsBusStatus.iBusPeople++;
					globalVariable.clsBusStatus.iBusPaperPeople++;

					int iColor = Color.WHITE;
					String strShowMsg = String.format("超商票 , NT:%s",
							globalVariable.NecTicketMoney);
					if (ticket_SN.length() == 14) {
						strShowMsg = String.format("回數票 , NT:%s",
								globalVariable.NecTicketMoney);
					}
					try {
						// Truncates the station file before the loop below appends one line per
						// upcoming station. The doubled slash names the same path.
						FileWriter mFileWriter = new FileWriter(
								"/mnt/local_storage//BMS/StationPeople.txt",
								false);
						mFileWriter.write("");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Count one alighting passenger at the last upcoming station matching the ticket's end stop, else its start stop
					for (int i = globalVariable.iStationCount - 1; i > globalVariable.iStationIndex; i--) {
						// Within one station the end stop is tried before the start stop. The scan
						// runs from the last station down to the one after iStationIndex, so a
						// start-stop match further along wins over an end-stop match nearer. Only
						// one station is incremented because of the break.
						if (globalVariable.NecEndStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecEndStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecEndStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecEndStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecEndStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecEndStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecEndStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecEndStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecStartStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecStartStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecStartStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecStartStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecStartStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecStartStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecStartStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecStartStop;
							isHaveStationCon = true;
							break;
						}

					}

					// Writes an "index,count" line for every station after the current one, e.g.
					// "5,2" followed by CRLF.
					for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {
						try {
							FileWriter mFileWriter = new FileWriter(
									"/mnt/local_storage/BMS/StationPeople.txt",
									true);
							mFileWriter
									.write(i + ","
											+ globalVariable.clsBusStatus.iDownPeople[i]
											+ "\r\n");
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/TicketNo.txt", true);
						// Appends "serial,money,section" for each accepted ticket.
						mFileWriter
								.write(ticket_SN
										+ ","
										+ globalVariable.NecTicketMoney
										+ ","
										+ globalVariable.NecSection
										+ "\r\n");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					ClassTicketBarcode CTB = new ClassTicketBarcode();
					// NecTicketMoney must be a plain integer after trimming, or valueOf throws.
					CTB.iMoney = Integer
							.valueOf(globalVariable.NecTicketMoney);
					CTB.str流水號 = ticket_SN;
					CTB.strID迄站 = globalVariable.NecSection;
					globalVariable.clsTicket.AddTicketBarcode(CTB);
					mThread_UpdatePeopleCon = new Thread(runUpdatePeopleCon);
					mThread_UpdatePeopleCon.start();
					Thread mThread = new Thread(runTicket);
					mThread.start();
					
					mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
					mThread_UpdateBusStatus.start();
					SendMsg("ShowMsg", strShowMsg, iColor);
					ConTicketCheck = true;

				} else {
					// Status "4" is shown as a repeated ticket and is still recorded, with zero
					// money and "null" as its end stop.
					if (eRuns.getAttribute("NEC_Status").equals("4")) {
						ClassTicketBarcode CTB = new ClassTicketBarcode();
						CTB.iMoney = Integer.valueOf("0");
						CTB.str流水號 = ticket_SN;
						CTB.strID迄站 = "null";
						globalVariable.clsTicket.AddTicketBarcode(CTB);
						Log.d("tony", "nec status 4");
						if (ticket_SN.length() == 14) {
							SendMsg("ShowMsg", "回數票  重覆...");
							SendMsg("NecFail", "回數票  重覆...");
							mp37.start();
						} else {
							SendMsg("ShowMsg", "超商票  重覆...");
							SendMsg("NecFail", "超商票  重覆...");
							mp14.start();
						}
						ConTicketCheck = true;
					} else {
						if (ticket_SN.length() == 14) {
							SendMsg("ShowMsg", "回數票  異常...");
							SendMsg("NecFail", "回數票  異常...");
							mp38.start();
						} else {
							SendMsg("ShowMsg", "超商票  異常...");
							SendMsg("NecFail", "超商票  異常...");
							mp13.start();
						}
						ConTicketCheck = true;
					}
				}
			} else {
				// A null reply means the service was not reached, so nothing is counted.
				SendMsg("ShowMsg", "核對 票號失敗...");
				SendMsg("NecFail", "網路不穩,請重新操作");
				
				mThread_UpdatePeopleConErr = new Thread(runUpdatePeopleConErr);
				mThread_UpdatePeopleConErr.start();
				ConTicketCheck = true;
			}
		}
	};
	/**
	 * Uploads the fields of the last read ticket, retrying until the service answers.
	 */
	private Runnable runAddCSTicket = new Runnable() {
		@Override
		public void run() {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The boarding time is always formatted in GMT+08:00, whatever the device zone is.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			String strDate = sdf.format(new Date().getTime());
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
			String StrBusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			// All-space fields count as empty. Their widths are start stop 3, type 1, section 6,
			// dates 8 and seat 2.
			if (globalVariable.NecStartStop.equals("   ")) {
				globalVariable.NecStartStop = "";
			}
			if (globalVariable.NecType.equals(" ")) {
				globalVariable.NecType = "";
			}
			if (globalVariable.NecBuyType.equals(" ")) {
				globalVariable.NecBuyType = "";
			}
			if (globalVariable.NecSection.equals("      ")) {
				globalVariable.NecSection = "";
			}
			if (globalVariable.NecCreateDate.equals("        ")) {
				globalVariable.NecCreateDate = "";
			}
			if (globalVariable.NecBuyDate.equals("        ")) {
				globalVariable.NecBuyDate = "";
			}
			if (globalVariable.NecSeat.equals("  ")) {
				globalVariable.NecSeat = "";
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));

			// A non-empty LRM driver ID or bus number overrides the configured one.
			if (globalVariable.LRMDriverId.equals("")) {
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			} else {
				params.add(new BasicNameValuePair("USER_ID",
						globalVariable.LRMDriverId));
			}
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("BUS_NO", StrBusNo));
			} else {
				params.add(new BasicNameValuePair("BUS_NO",
						globalVariable.LRMBusNo));
			}

			params.add(new BasicNameValuePair("UPCAR_DATE", strDate));
			params.add(new BasicNameValuePair("NEC_SN",
					globalVariable.NecTicketNo));
			params.add(new BasicNameValuePair("NEC_UP", globalVariable.NecStartStop));
			params.add(new BasicNameValuePair("NEC_Status", globalVariable.NecCode));
			params.add(new BasicNameValuePair("NEC_TYPE", globalVariable.NecType));
			params.add(new BasicNameValuePair("NEC_BuyType", globalVariable.NecBuyType));
			params.add(new BasicNameValuePair("NEC_Section",
					globalVariable.NecSection));
			params.add(new BasicNameValuePair("NEC_CreateDT",
					globalVariable.NecCreateDate));
			params.add(new BasicNameValuePair("NEC_BuyDT",
					globalVariable.NecBuyDate));
			// An all-space money field of width 6 is sent as "0".
			if (globalVariable.NecTicketMoney.equals("      ")) {
				Log.d("tony", "money 0");
				params.add(new BasicNameValuePair("NEC_Money", "0"));
			} else {
				params.add(new BasicNameValuePair("NEC_Money",
						globalVariable.NecTicketMoney));
			}
			// NecClearDate must hold at least 14 digits as yyyyMMddHHmmss, which is reformatted to
			// "yyyy-MM-dd HH:mm:ss". A shorter value makes substring throw.
			String Year = globalVariable.NecClearDate.substring(0, 4);
			String Month = globalVariable.NecClearDate.substring(4, 6);
			String Date1 = globalVariable.NecClearDate.substring(6, 8);
			String Hour = globalVariable.NecClearDate.substring(8, 10);
			String Minute = globalVariable.NecClearDate.substring(10, 12);
			String Second = globalVariable.NecClearDate.substring(12, 14);
			String Newdate = Year + "-" + Month + "-" + Date1 + " " + Hour
					+ ":" + Minute + ":" + Second;
			Log.d("tony", "Ticket Date:" + Newdate);
			params.add(new BasicNameValuePair("NEC_ClearDT", Newdate));
			params.add(new BasicNameValuePair("QRCODE", ""));
			params.add(new BasicNameValuePair("NEC_SEAT", globalVariable.NecSeat));
			String strXML = null;
			// Retry until the upload succeeds, skipping attempts while too many connections are open
			while (strXML == null) {
				if (globalVariable.isConnecting <= 5) {
					strXML = globalVariable.GetNewWebService(
							"MDT_Ticket.asmx/AddTicketPaperSQL", params);
				}
				if (strXML == null) {
					Thread.yield();
					// Waits 6000 ms between attempts. There is no attempt limit, so this thread
					// keeps running while the service stays unreachable.
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

    /*
     * Screen for one trip's ticketing. Each Runnable reads the shared GlobalVariable state when it
     * runs and either refreshes the fare and seat labels or posts one record to the web service. The
     * posting Runnables retry until the service answers, so they must run off the UI thread.
     */
    ////////////////////////Run////////////////////////////////////////////////////////////////////////////
    private Runnable runTicket=new Runnable(){

        @Override
        public void run() {

            // Both strings are built on this thread and captured as finals, so the UI-thread block
            // shows the values from this moment, not later ones.
            final String strMoney=String.valueOf(globalVariable.clsBusStatus.iBusMoney);
            // Free seats are capacity minus people aboard, for example 40 seats with 12 aboard
            // shows "28". Nothing here stops a negative number if people exceed seats.
            final String strSeat=String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople);

            // Views may only be touched on the UI thread, so the label updates are posted there.
            runOnUiThread(new Runnable() {
                public void run() {
                    TextView But=(TextView) findViewById(R.id.txtMoney_3);
                    But.setText(strMoney);

                    TextView But1=(TextView) findViewById(R.id.txtSeat_3);
                    But1.setText(strSeat);
                }
            });

        }
    };
    private Runnable runTicketError=new Runnable(){

        @Override
        public void run() {
            String strXML=null;
            // The trip index is read once, so every retry sends the VPK and trip number of the
            // trip that was current when the Runnable started.
            int iIndex=globalVariable.clsVaoucher.iIndex;

            String strVPK=globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            String strRUNS_SERNO=globalVariable.clsVaoucher.cvo[iIndex].str趟次;
            String StrBusNo=globalVariable.clsConfig.cfgEMMC.strBusNo;
            String StrUserID=globalVariable.clsConfig.cfgSD.strDriID;
            ////////////////////////// 抓取現在時間 /////////////////////////////
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The time is always formatted at UTC+8, whatever zone the device is set to.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date curDate = new Date();
            String strDate="";
            String strT="";
            // If the device date is not trusted, the stored strTodayDate is used with the device's
            // time of day. The substring starts after the space, for example strTodayDate +
            // " 14:05:09".
            if (globalVariable.isDateCorrect) {
                strT = formatter.format(curDate.getTime());
            }else{
                strT=globalVariable.strTodayDate+" "+
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" ")+1);
            }
            strDate = strT;

            // Blocks until the service returns non-null, with no limit on attempts.
            while(strXML==null){
                ////////////////////// 寫入到Server(web service)///////////////
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // An LRM bus number, when set, takes the place of the configured one. The params
                // are rebuilt on every attempt, so a value set between retries is picked up.
                if(globalVariable.LRMBusNo.equals("")){
                    params.add(new BasicNameValuePair("BUS_NO",StrBusNo));
                }else{
                    params.add(new BasicNameValuePair("BUS_NO",globalVariable.LRMBusNo));
                }
                // An LRM driver ID, when set, takes the place of the driver ID on the SD card
                // config.
                if(globalVariable.LRMDriverId.equals("")){
                    params.add(new BasicNameValuePair("USER_ID",StrUserID));
                }else{
                    params.add(new BasicNameValuePair("USER_ID",globalVariable.LRMDriverId));
                }
                params.add(new BasicNameValuePair("Message",ErrorMsg));
                params.add(new BasicNameValuePair("Msg_Level","8"));
                params.add(new BasicNameValuePair("VPK",strVPK));
                params.add(new BasicNameValuePair("Latitude",globalVariable.clsBusStatus.Gps_Lat));
                params.add(new BasicNameValuePair("Longitude",globalVariable.clsBusStatus.Gps_Long));
                params.add(new BasicNameValuePair("RUNS_SERNO",strRUNS_SERNO));
                params.add(new BasicNameValuePair("Station_ID",""));
                strXML=globalVariable.GetNewWebService("Message.asmx/InsertMessage", params);
                if(strXML==null){
                    //若沒有得到資料，休息六秒後繼續做
                    Thread.yield();
                    // 6000 ms, so six seconds between attempts.
                    globalVariable.SleepMain(6000);
                }
            }
        }
    };
    private Runnable runUpdatePeopleByHand=new Runnable(){

        @Override
        public void run() {
            String strXML=null;
            int iIndex=globalVariable.clsVaoucher.iIndex;
            String strVPK=globalVariable.clsVaoucher.cvo[iIndex].strVPK;

            //NewWebService//
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // This request's params are built once before the loop, so every retry sends the same
            // values even if the fields change meanwhile.
            params.add(new BasicNameValuePair("VPK",strVPK));
            params.add(new BasicNameValuePair("Ticket_SN",ticket_SN));
            params.add(new BasicNameValuePair("Station",strStationIDCon));
            if(isHaveStationCon){
                params.add(new BasicNameValuePair("Getoff_Counter",String.valueOf(StationDownPeopleCon)));
            }else{
                params.add(new BasicNameValuePair("Getoff_Counter","0"));
            }
            // The literal "ByHand" in QRCode marks this record as a manual entry, not a scan.
            params.add(new BasicNameValuePair("QRCode","ByHand"));
            //////////////////////////////WebService取得資料處更新/////////////////////////////////////

            while(strXML==null){
                strXML=globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);
                if(strXML==null){
                    //若沒有得到資料，休息六秒後繼續做
                    Thread.yield();
                    globalVariable.SleepMain(6000);
                }
            }
        }
    };
    private  Runnable runEmpUpCar=new Runnable(){

        @Override
        public void run() {
            Log.d("BmsDebug", "EmpOn");
            ////////////////取得線上資訊/////////////////////////////
            String strXML=null;
            // Throws IndexOutOfBoundsException if UpIndex is outside listOfTE.
            ClassTicketEmpl CTE=globalVariable.clsTicket.listOfTE.get(UpIndex);
            int iIndex=globalVariable.clsVaoucher.iIndex;
            String strVPK=globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            ///////////////////////////////////////////////////////////////////

            ////////////////////取得當地時間///////////////////////////

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date curDate = new Date();
            String strDate="";
            String strT="";
            if (globalVariable.isDateCorrect) {
                strT = formatter.format(curDate.getTime());
            }else{
                strT=globalVariable.strTodayDate+" "+
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" ")+1);
            }
            strDate = strT;
            //////////////////////////////Webservice//////////////////////////////
            //NewWebService//
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VPK",strVPK));
            params.add(new BasicNameValuePair("USER_ID",CTE.strUserID));
            params.add(new BasicNameValuePair("UpDown","true"));
            // The stop name comes from cbs at the current station index, read when the request is
            // built, not when it succeeds; before the first stop (-1) it is blank.
            params.add(new BasicNameValuePair("BUS_STOP",globalVariable.iStationIndex==-1 ? "" : globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名));
            params.add(new BasicNameValuePair("Ticket_Time",strDate));
            while(strXML==null){
                strXML=globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketEmp", params);
                if(strXML==null){
                    //若沒有得到資料，休息六秒後繼續做
                    Thread.yield();
                    globalVariable.SleepMain(6000);
                }
            }
        }
    };
    private Runnable runEmpDownCar=new Runnable(){

        @Override
        public void run() {
            // The element is fetched before it is removed below, so CTE still holds the user ID
            // for the request.
            ClassTicketEmpl CTE=globalVariable.clsTicket.listOfTE.get(DownIndex);
            String strXML=null;
            int iIndex=globalVariable.clsVaoucher.iIndex;
            String strVPK=globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            ////////////////////取得當地時間///////////////////////////
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date curDate = new Date();
            String strDate="";
            String strT="";
            if (globalVariable.isDateCorrect) {
                strT = formatter.format(curDate.getTime());
            }else{
                strT=globalVariable.strTodayDate+" "+
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" ")+1);
            }
            strDate = strT;
            //////////////////////////////////////////////////////////
            String strUserID="";
            strUserID=CTE.strUserID;
            // The list is changed before the request is sent, so the employee leaves the local
            // list even while the upload is still retrying. Any index held into listOfTE past
            // DownIndex moves down by one.
            globalVariable.clsTicket.listOfTE.remove(DownIndex);
            globalVariable.clsTicket.ReStoreEmpNo();
            //////////////////////////////WebService/////////////////////////////////////

            //NewWebService//
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VPK",strVPK));
            // Reads CTE.strUserID directly; the removed element is still held by CTE.
            params.add(new BasicNameValuePair("USER_ID",CTE.strUserID));
            params.add(new BasicNameValuePair("UpDown","false"));
            params.add(new BasicNameValuePair("BUS_STOP",globalVariable.iStationIndex==-1 ? "" : globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名));
            params.add(new BasicNameValuePair("Ticket_Time",strDate));
            while(strXML==null){
                strXML=globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketEmp", params);
                if(strXML==null){
                    //若沒有得到資料，休息六秒後繼續做
                    Thread.yield();
                    globalVariable.SleepMain(6000);
                }
            }
        }
    };
    private Runnable runEmpUp=new Runnable(){

        @Override
        public void run() {

            //////////////////////////////WebService/////////////////////////////////////
            String strXML=null;
            int iIndex=globalVariable.clsVaoucher.iIndex;
            String strVPK=globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            ////////////////////取得當地時間///////////////////////////
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date curDate = new Date();
            String strDate="";
            String strT="";
            if (globalVariable.isDateCorrect) {
                strT = formatter.format(curDate.getTime());
            }else{
                strT=globalVariable.strTodayDate+" "+
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" ")+1);
            }
            strDate = strT;
            //NewWebService//
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VPK",strVPK));
            params.add(new BasicNameValuePair("Ticket_SN",LogID));
            // This endpoint gets the timestamp under the "Station" key, unlike
            // runUpdatePeopleByHand, which sends a station ID there.
            params.add(new BasicNameValuePair("Station",strDate));
            params.add(new BasicNameValuePair("Getoff_Counter","0"));
            // The QRCode literal tells the service what kind of record this is; runEmpDown sends
            // "EmpDown" to the same endpoint.
            params.add(new BasicNameValuePair("QRCode","EmpUp"));
            //////////////////////////////WebService取得資料/////////////////////////////////////
            while(strXML==null){
                strXML=globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);
                if(strXML==null){
                    //若沒有得到資料，休息兩分鐘後繼續做
                    Thread.yield();
                    // 20*6000 = 120000 ms, so two minutes, as the comment says, not twenty times
                    // the six-second wait used elsewhere.
                    globalVariable.SleepMain(20*6000);
                }
            }

        }
    };
    private Runnable runEmpDown=new Runnable(){
        @Override
        public void run() {
            //////////////////////////////WebService/////////////////////////////////////
            String strXML=null;
            int iIndex=globalVariable.clsVaoucher.iIndex;
            String strVPK=globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            ////////////////////取得當地時間///////////////////////////
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date curDate = new Date();
            String strDate="";
            String strT="";
            if (globalVariable.isDateCorrect) {
                strT = formatter.format(curDate.getTime());
            }else{
                strT=globalVariable.strTodayDate+" "+
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" ")+1);
            }
            strDate = strT;
            //////////////////////////////WebService/////////////////////////////////////

            //NewWebService//
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VPK",strVPK));
            params.add(new BasicNameValuePair("Ticket_SN",LogID));
            params.add(new BasicNameValuePair("Station",strDate));
            params.add(new BasicNameValuePair("Getoff_Counter","0"));
            params.add(new BasicNameValuePair("QRCode","EmpDown"));
            //////////////////////////////WebService取得資料/////////////////
            while(strXML==null){
                strXML=globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);
                if(strXML==null){
                    //若沒有得到資料，休息兩分鐘後繼續做
                    Thread.yield();
                    globalVariable.SleepMain(20*6000);
                }
            }
        }
    };
    private Runnable runAgain3=new Runnable(){
        @Override
        public void run() {
            //////////////////////////////WebService/////////////////////////////////////
            String strXML=null;
            int iIndex=globalVariable.clsVaoucher.iIndex;
            String strVPK=globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            ////////////////////取得當地時間///////////////////////////
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date curDate = new Date();
            String strDate="";
            String strT="";
            if (globalVariable.isDateCorrect) {
                strT = formatter.format(curDate.getTime());
            }else{
                strT=globalVariable.strTodayDate+" "+
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" ")+1);
            }
            strDate = strT;
            //////////////////////////////WebService/////////////////////////////////////

            //NewWebService//
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VPK",strVPK));
            // Unlike runAgain, runAgain2 and runAgain4, which send the literal "BarCode", this
            // sends the current ticket_SN.
            params.add(new BasicNameValuePair("Ticket_SN",ticket_SN));
            params.add(new BasicNameValuePair("Station",strDate));
            params.add(new BasicNameValuePair("Getoff_Counter","0"));
            params.add(new BasicNameValuePair("QRCode","AgainSpecial"));
            //////////////////////////////WebService取得資料/////////////////
            while(strXML==null){
                strXML=globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);
                if(strXML==null){
                    //若沒有得到資料，休息兩分鐘後繼續做
                    Thread.yield();
                    globalVariable.SleepMain(20*6000);
                }
            }
        }
    };
    private Runnable runAgain4=new Runnable(){
        @Override
        public void run() {
            //////////////////////////////WebService/////////////////////////////////////
            String strXML=null;
            int iIndex=globalVariable.clsVaoucher.iIndex;
            String strVPK=globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            ////////////////////取得當地時間///////////////////////////
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date curDate = new Date();
            String strDate="";
            String strT="";
            if (globalVariable.isDateCorrect) {
                strT = formatter.format(curDate.getTime());
            }else{
                strT=globalVariable.strTodayDate+" "+
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" ")+1);
            }
            strDate = strT;
            //////////////////////////////WebService/////////////////////////////////////

            //NewWebService//
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VPK",strVPK));
            params.add(new BasicNameValuePair("Ticket_SN","BarCode"));
            params.add(new BasicNameValuePair("Station",strDate));
            params.add(new BasicNameValuePair("Getoff_Counter","0"));
            // strQRCode is read when run() executes; if it is still unset, Java string
            // concatenation gives "Error_null".
            params.add(new BasicNameValuePair("QRCode","Error_"+strQRCode));
            //////////////////////////////WebService取得資料/////////////////
            while(strXML==null){
                strXML=globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);
                if(strXML==null){
                    //若沒有得到資料，休息兩分鐘後繼續做
                    Thread.yield();
                    globalVariable.SleepMain(20*6000);
                }
            }
        }
    };
    private Runnable runAgain2=new Runnable(){
        @Override
        public void run() {
            //////////////////////////////WebService/////////////////////////////////////
            String strXML=null;
            int iIndex=globalVariable.clsVaoucher.iIndex;
            String strVPK=globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            ////////////////////取得當地時間///////////////////////////
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date curDate = new Date();
            String strDate="";
            String strT="";
            if (globalVariable.isDateCorrect) {
                strT = formatter.format(curDate.getTime());
            }else{
                strT=globalVariable.strTodayDate+" "+
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" ")+1);
            }
            strDate = strT;
            //////////////////////////////WebService/////////////////////////////////////

            //NewWebService//
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VPK",strVPK));
            params.add(new BasicNameValuePair("Ticket_SN","BarCode"));
            params.add(new BasicNameValuePair("Station",strDate));
            params.add(new BasicNameValuePair("Getoff_Counter","0"));
            // StrBarCode is declared below this Runnable. That compiles because it is only read
            // when run() executes. If it is unset then, the value is "AgainLength7_null".
            params.add(new BasicNameValuePair("QRCode","AgainLength7_"+StrBarCode));
            //////////////////////////////WebService取得資料/////////////////
            while(strXML==null){
                strXML=globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);
                if(strXML==null){
                    //若沒有得到資料，休息兩分鐘後繼續做
                    Thread.yield();
                    globalVariable.SleepMain(20*6000);
                }
            }
        }
    };
    private Runnable runAgain=new Runnable(){
        @Override
        public void run() {
            //////////////////////////////WebService/////////////////////////////////////
            String strXML=null;
            int iIndex=globalVariable.clsVaoucher.iIndex;
            String strVPK=globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            ////////////////////取得當地時間///////////////////////////
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date curDate = new Date();
            String strDate="";
            String strT="";
            if (globalVariable.isDateCorrect) {
                strT = formatter.format(curDate.getTime());
            }else{
                strT=globalVariable.strTodayDate+" "+
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" ")+1);
            }
            strDate = strT;
            //////////////////////////////WebService/////////////////////////////////////

            //NewWebService//
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VPK",strVPK));
            params.add(new BasicNameValuePair("Ticket_SN","BarCode"));
            params.add(new BasicNameValuePair("Station",strDate));
            params.add(new BasicNameValuePair("Getoff_Counter","0"));
            // Fixed params only: the literals "BarCode" and "Again" with the current trip's VPK
            // and time, so repeated runs differ only in timestamp.
            params.add(new BasicNameValuePair("QRCode","Again"));
            //////////////////////////////WebService取得資料/////////////////
            while(strXML==null){
                strXML=globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);
                if(strXML==null){
                    //若沒有得到資料，休息兩分鐘後繼續做
                    Thread.yield();
                    globalVariable.SleepMain(20*6000);
                }
            }
        }
    };

	/*
	 * Activity that reports scanned paper tickets to the MDT_Ticket web service; each Runnable below
	 * posts one kind of record and keeps retrying until a reply arrives.
	 */
	/**
	 * Posts a "Wait" marker stamped with the current time. Fields are read when run() starts, so
	 * anything it sends must be set before it runs.
	 */
	private Runnable runWait = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			// iIndex must be a valid index into cvo, or this throws before any request is made.
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			// The zone is fixed at GMT+08:00, so the stamp does not follow the device's own time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();

			String strDate = null;

			// If the device date is not trusted, only the time of day is taken from the clock and
			// the date part is taken from strTodayDate.
			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", "BarCode"));
			// In these log records Station carries the timestamp and Ticket_SN carries a fixed tag
			// rather than a ticket number.
			params.add(new BasicNameValuePair("Station", strDate));
			params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			params.add(new BasicNameValuePair("QRCode", "Wait"));

			// params is built once, so every retry resends exactly the same values. A null reply
			// means failure, and the loop has no retry limit, so it blocks its thread until the
			// service answers.
			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					// Log records wait 120000 ms (2 minutes) between tries; ticket records below
					// wait 6000 ms (6 seconds).
					globalVariable.SleepMain(120000);
				}
			}
		}
	};

	/**
	 * Same as runWait, but sends the text held in LogException under the tag "BarCodeException".
	 */
	private Runnable runException = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();

			String strDate = null;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", "BarCodeException"));
			params.add(new BasicNameValuePair("Station", strDate));
			params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			params.add(new BasicNameValuePair("QRCode", LogException));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(120000);
				}
			}
		}
	};

	/**
	 * Same as runException, under the tag "BarCodeException2".
	 */
	private Runnable runException2 = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();

			String strDate = null;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", "BarCodeException2"));
			params.add(new BasicNameValuePair("Station", strDate));
			params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			params.add(new BasicNameValuePair("QRCode", LogException));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(120000);
				}
			}
		}
	};

	/**
	 * Records ticket_SN with QRCode "NoNetWork", a zero count and the timestamp as Station.
	 */
	private Runnable runUpdatePeopleConErr = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();

			String strDate = null;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SN));
			params.add(new BasicNameValuePair("Station", strDate));
			params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			params.add(new BasicNameValuePair("QRCode", "NoNetWork"));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(120000);
				}
			}
		}
	};

	/**
	 * Reports the drop-off for ticket_SN, with the count taken at run time.
	 */
	private Runnable runUpdatePeopleCon = new Runnable() {
		@Override
		public void run() {
			String strXML = null;
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			// 拖去该车站人数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SN));
			// With no connected station, the route's NecEndStop is sent with a count of 0.
			if (isHaveStationCon) {
				params.add(new BasicNameValuePair("Station", strStationIDCon));
				params.add(new BasicNameValuePair("Getoff_Counter", String.valueOf(StationDownPeopleCon)));
			} else {
				params.add(new BasicNameValuePair("Station", globalVariable.NecEndStop));
				params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			}
			params.add(new BasicNameValuePair("QRCode", ""));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Same as runUpdatePeopleCon, but for ticket_SNSpecial and tagged "TicketSpecialDownCon".
	 */
	private Runnable runUpdatePeopleConSpecial = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			// 拖去该车站人数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SNSpecial));
			if (isHaveStationCon) {
				params.add(new BasicNameValuePair("Station", strStationIDCon));
				params.add(new BasicNameValuePair("Getoff_Counter", String.valueOf(StationDownPeopleCon)));
			} else {
				params.add(new BasicNameValuePair("Station", globalVariable.NecEndStop));
				params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			}
			params.add(new BasicNameValuePair("QRCode", "TicketSpecialDownCon"));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Goes through GetGPSWebService to AddGetOffAllowance and sends no VPK; Station is the current
	 * voucher's start stop.
	 */
	private Runnable runTicketSpecialDownCon = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SNSpecial));
			params.add(new BasicNameValuePair("Station", globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID));

			while (strXML == null) {
				strXML = globalVariable.GetGPSWebService("MDT_Ticket.asmx/AddGetOffAllowance", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Same as runTicketSpecialDownCon, but uses strTicketNoSpecial.
	 */
	private Runnable runTicketSpecialDown = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Ticket_SN", strTicketNoSpecial));
			params.add(new BasicNameValuePair("Station", globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID));

			while (strXML == null) {
				strXML = globalVariable.GetGPSWebService("MDT_Ticket.asmx/AddGetOffAllowance", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Station is always strStationID; only the count depends on isHaveStation.
	 */
	private Runnable runUpdatePeopleSpecial = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			// 拖去该车站人数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", strTicketNoSpecial));
			params.add(new BasicNameValuePair("Station", strStationID));
			if (isHaveStation) {
				params.add(new BasicNameValuePair("Getoff_Counter", String.valueOf(StationDownPeople)));
			} else {
				params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			}
			params.add(new BasicNameValuePair("QRCode", "TicketSpecialDown"));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Reports the scanned ticket strTicketNo with its raw strQRCode and the drop-off count.
	 */
	private Runnable runUpdatePeople = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			// 拖去该车站人数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", strTicketNo));
			params.add(new BasicNameValuePair("Station", strStationID));
			// A count of 0 is sent when no station was matched, so the record is still posted.
			if (isHaveStation) {
				params.add(new BasicNameValuePair("Getoff_Counter", String.valueOf(StationDownPeople)));
			} else {
				params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			}
			params.add(new BasicNameValuePair("QRCode", strQRCode));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Reports a ticket whose date was rejected, at the voucher's start stop.
	 */
	private Runnable runTicketDateError = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", strTicketNo));
			params.add(new BasicNameValuePair("QRCode", strQRCode));
			params.add(new BasicNameValuePair("Station", globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/TicketDateError", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Reports a ticket whose section was rejected, at the voucher's start stop.
	 */
	private Runnable runTicketSectionError = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", strTicketNo));
			params.add(new BasicNameValuePair("QRCode", strQRCode));
			params.add(new BasicNameValuePair("Station", globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/TicketSectionError", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Section error for ticket_SN; unlike runTicketSectionError it sends no Station.
	 */
	private Runnable runTicketSectionErrorCon = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SN));
			// This is the four-letter text "null", not a Java null.
			params.add(new BasicNameValuePair("QRCode", "null"));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/TicketSectionError", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

    //车辆状态更新
    private Runnable runUpdateBusStatus = new Runnable() {
        public void run() {
            // strXML stays null until the service answers, so this loop keeps resending the status
            // and does not return until a call succeeds.
            String strXML = null;
            // The voucher index is read once, so every retry resends the same VPK even if the
            // index changes meanwhile.
            int iIndex = globalVariable.clsVaoucher.iIndex;    //取憑單索引值

            String VPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
            String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
            int speed = globalVariable.clsBusStatus.Gps_Speed;
            String strSpeed = String.format("%d", speed);

            // 直到服務回應成功前持續重送
            while (strXML == null) {
                // The timestamp is rebuilt on each attempt, so a retried report carries the time
                // of that attempt, not of the first try.
                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The zone is fixed at GMT+08:00, so the sent time does not depend on the device's
                // time zone setting.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                String strDate;
                // When the device date is not trusted, the day comes from strTodayDate and only
                // the time of day, after the first space, comes from the clock.
                if (globalVariable.isDateCorrect == true) {
                    strDate = sdf.format(dt.getTime());
                } else {
                    //更新當日非實際時間資訊
                    strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
                }
                //參數
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // An empty LRMBusNo falls back to the configured bus number.
                if (globalVariable.LRMBusNo.equals("")) {
                    params.add(new BasicNameValuePair("BUS_NO", BusNo));
                } else {
                    params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
                }
                // An empty LRMDriverId falls back to the configured driver ID.
                if (globalVariable.LRMDriverId.equals("")) {
                    params.add(new BasicNameValuePair("USER_ID", globalVariable.clsConfig.cfgSD.strDriID));
                } else {
                    params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
                }
                params.add(new BasicNameValuePair("VPK", VPK));
                params.add(new BasicNameValuePair("Status_DATE", strDate));
                params.add(new BasicNameValuePair("MDT_Status", "true"));//true/false true:上線 false:下線
                params.add(new BasicNameValuePair("BUS_KM", "0"));
                params.add(new BasicNameValuePair("BUS_PASSENGER_ELEC", "0"));    //電票人數

                params.add(new BasicNameValuePair("BUS_PASSENGER_PAPER", String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople)));//現金+紙票人數
                Log.d("dana", "紙票人數:" + globalVariable.clsBusStatus.iBusPeople);

                params.add(new BasicNameValuePair("BUS_PASSENGER_TICKET", String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople)));//電子票人數

                params.add(new BasicNameValuePair("BUS_MONEY_ELEC", "0"));
                params.add(new BasicNameValuePair("BUS_MONEY_PAPER", String.valueOf(globalVariable.clsBusStatus.iBusMoney)));//現金+紙票收益
                Log.d("dana", "紙票營收:" + globalVariable.clsBusStatus.iBusMoney);
                params.add(new BasicNameValuePair("BUS_MONEY_TICKET", String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney)));
                params.add(new BasicNameValuePair("PEOPLE", String.valueOf(globalVariable.clsBusStatus.iBusPeople)));
                params.add(new BasicNameValuePair("BUS_GPS_SPEED", strSpeed));
                params.add(new BasicNameValuePair("Latitude", globalVariable.clsBusStatus.Gps_Lat));
                params.add(new BasicNameValuePair("Longitude", globalVariable.clsBusStatus.Gps_Long));
                strXML = globalVariable.GetGPSWebService("MDT_Bus.asmx/InsertBusStatus", params);//呼叫XML
                //加入線程等待機制
                if (strXML == null) {
                    // Waits 6000 ms between failed attempts, so the service is called at most
                    // about every six seconds.
                    Thread.yield();
                    globalVariable.SleepMain(6000);
                }
            }
        }
    };

    //抵離站
    private Runnable runAddTicket2 = new Runnable() {
        public void run() {
            // A negative index means the scanned ticket is not in the list, and nothing is sent.
            int index = globalVariable.clsTicket.SeekTicketBarcode(clsScanTicket.tkNumber);
            if (index >= 0) {
                ClassTicketBarcode CTB = globalVariable.clsTicket.listOfTB.get(index);

                // VPK here is built as voucher date, underscore, voucher number, not read from
                // cvo[iIndex].strVPK as the status report does.
                String VPK = globalVariable.clsVaoucher.str憑單日期 + "_" + globalVariable.clsVaoucher.str駛車憑單;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                // This report is stamped with the current time, while the paper ticket report uses
                // the ticket's own dtUser_Date.
                String strUseDate = sdf.format(new Date());
                // GPS is sent as one "lat,long" string.
                String strGPS = String.format("%s,%s", globalVariable.clsBusStatus.Gps_Lat, globalVariable.clsBusStatus.Gps_Long);
                //參數
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("Bus_No", globalVariable.clsConfig.cfgEMMC.strBusNo));
                params.add(new BasicNameValuePair("VPK", VPK));
                params.add(new BasicNameValuePair("RUNS_SERNO", globalVariable.clsVaoucher.str趟次));
                params.add(new BasicNameValuePair("UpDT", strUseDate));
                params.add(new BasicNameValuePair("BS", globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID));
                params.add(new BasicNameValuePair("strTic_SN", CTB.str流水號));
                params.add(new BasicNameValuePair("strTic_Money", String.valueOf(CTB.iMoney)));
                params.add(new BasicNameValuePair("QRCODE", CTB.strQRCode));
                params.add(new BasicNameValuePair("strGPS", strGPS));
                // Only one attempt is made. A null reply leaves iUpService as it was.
                String strXML = globalVariable.GetWebService("MDT_Ticket.asmx/AddNecTicketPaper", params);

                //送抵離站資訊成功
                if (strXML != null) {
                    Element root = globalVariable.GetXML(strXML);
                    NodeList nodesVoucher = root.getElementsByTagName("AddNecTicketPaper");
                    Element eVoucher = (Element) nodesVoucher.item(0);
                    String strUp = eVoucher.getAttribute("UPDATE");
                    // Only an UPDATE attribute equal to "OK" marks the ticket as uploaded.
                    if (strUp.equals("OK"))
                        CTB.iUpService = 1;
                }
            }
        }
    };

    //紙票
    private Runnable runAddTicket = new Runnable() {
        public void run() {
            int index = globalVariable.clsTicket.SeekTicketBarcode(clsScanTicket.tkNumber);
            if (index >= 0) {

                ClassTicketBarcode CTB = globalVariable.clsTicket.listOfTB.get(index);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");    // for WebService
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                String strUseDate = sdf.format(CTB.dtUser_Date.getTime());
                String strTicketMoney = String.valueOf(CTB.iMoney);
                String strMoney = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
                String strVoucherID = globalVariable.clsVaoucher.str駛車憑單;
                String strVoucherDT = globalVariable.clsVaoucher.str憑單日期;
                String strPeople = String.valueOf(globalVariable.clsBusStatus.iBusPeople);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("Bus_No", globalVariable.clsConfig.cfgEMMC.strBusNo));
                params.add(new BasicNameValuePair("VoucherID", strVoucherID));
                params.add(new BasicNameValuePair("VoucherDT", strVoucherDT));
                params.add(new BasicNameValuePair("VoucherSeq", globalVariable.clsVaoucher.str趟次));
                params.add(new BasicNameValuePair("Tot_Money", strMoney));
                params.add(new BasicNameValuePair("Tot_Seat", strPeople));
                params.add(new BasicNameValuePair("Ticket_SN", CTB.str流水號));
                params.add(new BasicNameValuePair("USE_Date", strUseDate));
                params.add(new BasicNameValuePair("Ticket_Money", strTicketMoney));
                // The flag is cleared before the call, so a failed call or a reply other than OK
                // leaves the ticket marked as not uploaded.
                CTB.iUpService = 0;
                // The total passenger count goes up before the upload, whatever its result.
                globalVariable.clsBusStatus.iTotPeople += 1;
                String strXML = globalVariable.GetWebService("Ticket.asmx/AddTicketPaper", params);
                if (strXML != null) {
                    Element root = globalVariable.GetXML(strXML);
                    NodeList nodesVoucher = root.getElementsByTagName("AddTicketPaper");
                    Element eVoucher = (Element) nodesVoucher.item(0);
                    String strUp = eVoucher.getAttribute("UPDATE");
                    if (strUp.equals("OK")) {
                        CTB.iUpService = 1;
                    }
                }
            }
        }
    };

	/*
	 * Screen for a running task: shows fares, free seats, stations, drop-off counts, bus status and a
	 * clock, with every view update routed through handleMessageSub.
	 */
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the activity, and the findViewById calls below run there.
	 */
	private Handler handleMessageSub=new Handler(){
		 @Override
		    public void handleMessage(Message msg)
		    {
		        super.handleMessage(msg);
		        Bundle b = msg.getData();
		        String strMsg=b.getString("Msg");
		        String strValue = b.getString("Value");
		        String strData = b.getString("Data");
		        int iColor = b.getInt("TxtColor"); 
		        // Messages are told apart by the "Msg" key; "Value" carries the text to show or a
		        // tag.
		        if(strMsg=="Timer")
		        {
		        	if(strValue=="1000") 
		        	{
		        		// A value of 5 or less shows the connecting icon; anything above 5 shows
		        		// the disconnected icon.
		        		if(globalVariable.isConnecting<=5) {
		        			ImageView img3;    
		              		img3 = (ImageView) findViewById(R.id.imgConnect_3);
		              		img3.setImageResource(R.drawable.connecting);
		        		}
		              	else {
		              		ImageView img3;    
		              		img3 = (ImageView) findViewById(R.id.imgConnect_3);
		              		img3.setImageResource(R.drawable.no_connecting);
		              	}
		        	}
		        }
		        else if(strMsg=="ShowMsg")
		        {
		           // getInt returns 0 when "TxtColor" is absent, so 0 keeps the current colour and
		           // a colour value of 0 cannot be chosen.
		           if( iColor!=0)
		        	{
		        	   ((TextView) findViewById(R.id.txtMsg3_1)).setTextColor(iColor);
		        	}
		        	((TextView) findViewById(R.id.txtMsg3_1)).setText(strValue);
		        }
		        else if(strMsg=="TimerErr")
		        {
		        	
		        	((ImageView) findViewById(R.id.imgError_3)).setVisibility(ImageView.INVISIBLE);
		        	((TextView) findViewById(R.id.txtError_3)).setVisibility(TextView.INVISIBLE);
		        }
		        else if(strMsg=="TicketFail")
		        {
		      		 ((ImageView) findViewById(R.id.imgError_3)).setVisibility(ImageView.VISIBLE);
		      		((TextView) findViewById(R.id.txtError_3)).setVisibility(TextView.VISIBLE);
		      		((TextView) findViewById(R.id.txtError_3)).setText(strValue);
		      		// Two threads start on every failure: runTicketError, and runTimerErr, which
		      		// hides the error after 3 s.
		      		mThread_TicketError = new Thread(runTicketError);	
		      		mThread_TicketError.start();	
		      		Thread mThread = new Thread(runTimerErr);
		      		mThread.start();		       
		       }
		        else if(strMsg=="NecFail")
		        {
		        	((ImageView) findViewById(R.id.imgError_3)).setVisibility(ImageView.VISIBLE);
		      		((TextView) findViewById(R.id.txtError_3)).setVisibility(TextView.VISIBLE);
		      		((TextView) findViewById(R.id.txtError_3)).setText(strValue);		      		
		      		Thread mThread = new Thread(runTimerErr);
					mThread.start();	       
		        }
		        else if(strMsg=="Ticket")
		        {		
		        	// Shown total is iBusMoney plus four numeric strings, e.g. 100 + "20" + "0" +
		        	// "5" + "0" = 125. A non-numeric or null string throws here, because this
		        	// branch has no catch.
		        	String strMoney = String.valueOf( globalVariable.clsBusStatus.iBusMoney + Integer.valueOf(globalVariable.LRMMoney) + Integer.valueOf(globalVariable.LRMSocialWelfareMoney) + Integer.valueOf(globalVariable.LRMTokenMoney)+ Integer.valueOf(globalVariable.LRMTicketMoney));
		        	((TextView) findViewById(R.id.txtMoney_3)).setText(strMoney);
		        	// Free seats = seats − people aboard − LRMInBusNum, e.g. 40 − 25 − 3 = 12. The
		        	// result goes negative when more people are counted than there are seats.
		        	String strSeat = String.valueOf( Integer.valueOf(globalVariable.clsBusStatus.iBusSeat) - Integer.valueOf(globalVariable.clsBusStatus.iBusPeople)- Integer.valueOf(globalVariable.LRMInBusNum));
		        	((TextView)findViewById(R.id.txtSeat_3)).setText(strSeat);
		        	((ImageView) findViewById(R.id.imgError_3)).setVisibility(ImageView.INVISIBLE);
		      		((TextView) findViewById(R.id.txtError_3)).setVisibility(TextView.INVISIBLE);		   
		        }
		        else if(strMsg=="TicketEmpFail")
		        {
		        	  ((ImageView) findViewById(R.id.imgError_3)).setVisibility(ImageView.VISIBLE);
			      		((TextView) findViewById(R.id.txtError_3)).setVisibility(TextView.VISIBLE);
			      		((TextView) findViewById(R.id.txtError_3)).setText(strValue);
			      		Thread mThread = new Thread(runTimerErr);
			      		mThread.start();	       
		        }
		        else if(strMsg=="LRM")
		        {
		        	// Any exception in this branch is swallowed, and the labels keep their
		        	// previous text.
		        	try{			        	
				    	String strMoney = String.valueOf( globalVariable.clsBusStatus.iBusMoney);
				    	((TextView) findViewById(R.id.txtMoney_3)).setText(strMoney);
				    	String strSeat = String.valueOf( globalVariable.clsBusStatus.iBusSeat - globalVariable.clsBusStatus.iBusPeople);
				    	((TextView)findViewById(R.id.txtSeat_3)).setText(strSeat);
		        	}
		        	catch(Exception SetStation){
		    			
		    		}
		        }
		        else if(strMsg=="SetStation")
		        {
		        	// -1 means no station has been passed yet: the next station is cbs[0] and the
		        	// previous-station label is blank. cbs and iDownPeople must hold
		        	// iStationIndex+1, or the array access throws.
		        	if(globalVariable.iStationIndex==-1)
		        	{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex+1].str站名);
		        		((TextView)findViewById(R.id.TextView03)).setText("");
		        	}else{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex+1].str站名);
		        		((TextView)findViewById(R.id.TextView03)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名 );
		        	}		        	
		        	//下車人數，下一站	
		        	if(globalVariable.iStationIndex==-1){
		        		((TextView) findViewById(R.id.txtDownNum)).setText("0");
			        	((TextView) findViewById(R.id.txtNextDownNum)).setText(String.valueOf( globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex+1]));
		        	}else{
		        		((TextView) findViewById(R.id.txtDownNum)).setText(String.valueOf(  globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex]));
		        		((TextView) findViewById(R.id.txtNextDownNum)).setText(String.valueOf( globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex+1]));
		        	}
		        }
		        else if(strMsg=="SetFinalStation")
		        {
		        	
		        	// At the final station there is no next station, so that label is blank and
		        	// the next drop-off count is 0.
		        	if(globalVariable.iStationIndex==-1)
		        	{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText("");
		        		((TextView)findViewById(R.id.TextView03)).setText("");		        		
		        		((TextView) findViewById(R.id.txtDownNum)).setText("0");
			        	((TextView) findViewById(R.id.txtNextDownNum)).setText("0");
		        	}else{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText("");	
		        		((TextView)findViewById(R.id.TextView03)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名 );
			        	((TextView) findViewById(R.id.txtDownNum)).setText(String.valueOf(  globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex]));
		        		((TextView) findViewById(R.id.txtNextDownNum)).setText("0");
		        	}
		        }
		        else if(strMsg=="ShowTime")
		        {
		        	((TextView)findViewById(R.id.TOtxtTime)).setText(ShowTime);
		        }
		        else if(strMsg=="SetOutStation")
		        {
		        	
		        	((TextView) findViewById(R.id.txtDownNum)).setText(String.valueOf(  globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex+1]));
		        	((TextView) findViewById(R.id.txtNextDownNum)).setVisibility(TextView.VISIBLE);
		        	((TextView) findViewById(R.id.txtNextDown)).setVisibility(TextView.VISIBLE);
		        	((TextView) findViewById(R.id.txtDownNum)).setVisibility(TextView.INVISIBLE);
		        	((TextView) findViewById(R.id.txtDown)).setVisibility(TextView.INVISIBLE);
		        }
		        else if(strMsg=="SetStationInit")
		        {	        
		        	// Same layout rules as "SetStation", including the -1 and iStationIndex+1
		        	// bounds.
		        	if(globalVariable.iStationIndex==-1)
		        	{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex+1].str站名);
		        		((TextView)findViewById(R.id.TextView03)).setText("");
		        	}else{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex+1].str站名);
		        		((TextView)findViewById(R.id.TextView03)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名 );
		        	}
		        	
		        	//下車人數，下一站	
		        	if(globalVariable.iStationIndex==-1){
		        		((TextView) findViewById(R.id.txtDownNum)).setText("0");
			        	((TextView) findViewById(R.id.txtNextDownNum)).setText(String.valueOf( globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex+1]));
		        	}else{
		        		((TextView) findViewById(R.id.txtDownNum)).setText(String.valueOf(  globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex]));
		        		((TextView) findViewById(R.id.txtNextDownNum)).setText(String.valueOf( globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex+1]));
		        	}		        
		        }
		        else if(strMsg=="SetFinalStationInit")
		        {
		        	
		        	// Same rules as "SetFinalStation".
		        	if(globalVariable.iStationIndex==-1)
		        	{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText("");
		        		((TextView)findViewById(R.id.TextView03)).setText("");
		        		((TextView) findViewById(R.id.txtDownNum)).setText("0");
			        	((TextView) findViewById(R.id.txtNextDownNum)).setText("0");
		        	}else{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText("");	
		        		((TextView)findViewById(R.id.TextView03)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名 );
			        	((TextView) findViewById(R.id.txtDownNum)).setText(String.valueOf(  globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex]));
		        		((TextView) findViewById(R.id.txtNextDownNum)).setText("0");
		        	}
		        }
		        else if(strMsg=="TicketSectionError") {
		        	Log.d("devlog","section error");
		        	((ImageView) findViewById(R.id.TO_imgMsg)).setVisibility(ImageView.VISIBLE);
		        	((TextView) findViewById(R.id.TO_txtMsg)).setVisibility(TextView.VISIBLE);
		        	((Button) findViewById(R.id.TO_btnMsgYes)).setVisibility(Button.VISIBLE);
		        	((Button) findViewById(R.id.TO_btnMsgNo)).setVisibility(Button.VISIBLE);
		        	((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(false); 
		        	((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(false);
		        }
		        else if(strMsg=="ByHand") {
		        	((EditText)findViewById(R.id.TO_TicketEdit)).setText("");
		        	((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true); 
		        	((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
		        }
		        else if(strMsg=="SpecialInit") {
		        	((TextView)findViewById(R.id.TO_TicketDownCarMoneyNum)).setText(String.valueOf(globalVariable.clsBusStatus.iBusMoney));
		        	((TextView)findViewById(R.id.TO_TicketDownCarPeopleNum)).setText(String.valueOf(globalVariable.clsBusStatus.iBusPeople));
		        	((TextView)findViewById(R.id.txtMoney_3)).setText(String.valueOf(globalVariable.clsBusStatus.iBusMoney));
		        	((TextView)findViewById(R.id.txtSeat_3)).setText(String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople));
		        }
		        else if(strMsg=="SetBusStatusButtonFull")
		        {
		        	((TextView)findViewById(R.id.txtMenu3_3)).setText("客 滿");			        	
		        }
		        else if(strMsg=="SetBusStatusButtonOK")
		        {
		        	((TextView)findViewById(R.id.txtMenu3_3)).setText("正 常");			        	
		        }
		        else if(strMsg=="SetBusStatus")
		        {
		        	// Maps status codes to labels. Codes outside this list leave the previous
		        	// label in place, and a null TCEBusStatus throws.
		        	if(globalVariable.TCEBusStatus.equals("0")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("正常");
		            } else if(globalVariable.TCEBusStatus.equals("1")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("車禍");
		            } else if(globalVariable.TCEBusStatus.equals("2")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("故障");
		            } else if(globalVariable.TCEBusStatus.equals("3")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("塞車");
		            } else if(globalVariable.TCEBusStatus.equals("4")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("緊急求援");
		            } else if(globalVariable.TCEBusStatus.equals("5")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("加油");
		            } else if(globalVariable.TCEBusStatus.equals("99")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("非營運");
		            } else if(globalVariable.TCEBusStatus.equals("100")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("客滿");
		            } else if(globalVariable.TCEBusStatus.equals("101")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("包車出租");
		            } else if(globalVariable.TCEBusStatus.equals("255")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("未知");
		            }
		        	// The button shows the opposite state: when the status is 100 it offers "正 常",
		        	// otherwise it offers "客 滿".
		        	if(globalVariable.TCEBusStatus.equals("100")){
		        		((TextView)findViewById(R.id.txtMenu3_3)).setText("正 常");	
		        	}
		        	else{
		        		((TextView)findViewById(R.id.txtMenu3_3)).setText("客 滿");	
		        	}
		        }
		        else if(strMsg=="AddStationByHandStart") {
		        	((ImageView) findViewById(R.id.TO_imgMsgStationByHand)).setVisibility(ImageView.INVISIBLE);
		        	((TextView) findViewById(R.id.TO_txtMsgStationByHand)).setVisibility(TextView.INVISIBLE);
		        	((Button) findViewById(R.id.TO_btnMsgYesStationByHand)).setVisibility(Button.INVISIBLE);
		        	((Button) findViewById(R.id.TO_btnMsgNoStationByHand)).setVisibility(Button.INVISIBLE);
		        	((ImageView) findViewById(R.id.TO_imgErrorStationByHand)).setVisibility(ImageView.VISIBLE);
		        	((TextView) findViewById(R.id.TO_txtErrorStationByHand)).setVisibility(ImageView.VISIBLE);
		        	((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(false); 
		        	((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(false);
		        }
		        else if(strMsg=="AddStationByHandFinish") {
		        	((ImageView) findViewById(R.id.TO_imgErrorStationByHand)).setVisibility(ImageView.INVISIBLE);
		        	((TextView) findViewById(R.id.TO_txtErrorStationByHand)).setVisibility(TextView.INVISIBLE);
		        	((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true); 
		        	((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
		        	
		        }
		    }
	};
	/**
	 * Keeps an error visible for about 3 s, then sends "TimerErr", which the handler uses to hide
	 * imgError_3 and txtError_3.
	 */
	private Runnable runTimerErr = new Runnable() {
		 public void run() 
		    {
			 globalVariable.Sleep(3000);
			 SendMsg("TimerErr","");
		    }
	};
	private Runnable runTimer = new Runnable() {
		 public void run() 
		    {
		        // One pass every 10 s: refresh the clock text, then the connection icon.
		        while (isRunning && Thread.currentThread() == mTimerThread)
		        {
		        	
		        	dt2 = new Date();	
		        	// sdf2 must be set before this thread starts, or format throws. In the shown
		        	// code only this thread uses sdf2 and dt2.
		        	ShowTime=sdf2.format(dt2.getTime());
		          	SendMsg("ShowTime","ok");		          	
		          	// "1000" is only the tag that the "Timer" branch checks before updating the
		          	// connection icon.
		          	SendMsg("Timer","1000");
		           // The clock label therefore changes at most every 10 s.
		           globalVariable.Sleep(10000);
		        }
		        
		    }
	  };

	/**
	 * One filter is shared by all instances and built once when the class loads. ACTION_TIME_TICK
	 * is only delivered to receivers registered in code, not in the manifest.
	 */
	private static IntentFilter s_intentFilter = new IntentFilter();
	static { s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
			 s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			 s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
	         }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The SOS key, checked before the others. An SosNumber of exactly "0" opens
		// SosActivity directly, and any other value opens the choice screen.
		if (keyCode == KeyEvent.KEYCODE_BUTTON_C) {
			// sos
			if (globalVariable.clsConfig.SosNumber.equals("0")) {
				Intent it = new Intent();
				it.setClass(TaskOpenActivity.this, SosActivity.class);
			    // finish() before startActivity still launches the next screen, but this activity
			    // leaves the back stack. The same order is used for every screen change here.
			    finish();
				startActivity(it);
			} else {
				Intent it = new Intent();
				it.setClass(TaskOpenActivity.this, SosChoiceActivity.class);
			    finish();
				startActivity(it);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			SubLight();
		} 
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			AddLight();
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
			{				
				// Held-key events repeat, so a repeat count of 3 or more counts as a long press.
				// onKeyUp reads the result.
				if (event.getRepeatCount() > 2) // 重複次數大於2次視為長按
				{
					isLongClick = true;
				}
				else if (event.getRepeatCount() == 0)
				{
					isLongClick = false;
				}
			}
		// Every key is consumed here and super is never called, so default key handling, Back
		// included, never starts from this method.
		return true;	
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)  
	{
		boolean KeyCodeResult;	
		// With iDVR at its initial 30 this test is false, so the DVR switch needs iDVR set below
		// 29 first.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && isLongClick && iDVR<29)
		{
			if (globalVariable.OpenDVR && globalVariable.isCanChangeToDVR)
			{		
				// The flag is cleared before switching, so a second long press cannot open
				// DvrActivity again until something sets it back.
				globalVariable.isCanChangeToDVR = false;
				isRunning = false;
				Intent it = new Intent();
				it.setClass(TaskOpenActivity.this, DvrActivity.class);
			    finish();
				startActivity(it);			
			}
			// The key is consumed even when the DVR flags block the switch.
			KeyCodeResult = true;
		}
		else
		{
			KeyCodeResult = super.onKeyUp(keyCode, event);
		}		
		return KeyCodeResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_open);
		// The cast needs the app's Application class to be GlobalVariable, or it throws
		// ClassCastException.
		globalVariable = (GlobalVariable) getApplicationContext();
		// MediaPlayer.create returns null when a player cannot be built, so any of these fields
		// may be null.
		mp1 = MediaPlayer.create(this, R.raw.full);
		mp2 = MediaPlayer.create(this, R.raw.half);
		mp3 = MediaPlayer.create(this, R.raw.oneday);
		mp4 = MediaPlayer.create(this, R.raw.ticket1);
		mp5 = MediaPlayer.create(this, R.raw.ticket2);
		mp6 = MediaPlayer.create(this, R.raw.ticket3);
		mp7 = MediaPlayer.create(this, R.raw.special);
		mp8 = MediaPlayer.create(this, R.raw.ticket4);
		mp9 = MediaPlayer.create(this, R.raw.conveniencestore);
		mp13 = MediaPlayer.create(this, R.raw.conveniencestorefail);
		mp14 = MediaPlayer.create(this, R.raw.conveniencestorerepeat);
		mp15 = MediaPlayer.create(this, R.raw.ticketerr);
		mp16 = MediaPlayer.create(this, R.raw.ticket5);
		mp17 = MediaPlayer.create(this, R.raw.child);
		mp18 = MediaPlayer.create(this, R.raw.pet);
		mp19 = MediaPlayer.create(this, R.raw.baggage);
		mp99 = MediaPlayer.create(this, R.raw.fault);
		mp10 = MediaPlayer.create(this, R.raw.emp_up);
		mp11 = MediaPlayer.create(this, R.raw.emp_down);
		mp12 = MediaPlayer.create(this, R.raw.emp_error);
		mp20 = MediaPlayer.create(this, R.raw.path_error);
		mp21 = MediaPlayer.create(this, R.raw.repeat);
		mp22 = MediaPlayer.create(this, R.raw.dateerror);
		mp23 = MediaPlayer.create(this, R.raw.wait);
		mp24 = MediaPlayer.create(this, R.raw.specialdownerror);
		mp25 = MediaPlayer.create(this, R.raw.specialdown1);
		mp26 = MediaPlayer.create(this, R.raw.specialdown2);
		mp27 = MediaPlayer.create(this, R.raw.specialdown3);
		mp28 = MediaPlayer.create(this, R.raw.specialdown4);
		mp29 = MediaPlayer.create(this, R.raw.specialdown5);
		mp30 = MediaPlayer.create(this, R.raw.specialdown6);
		mp31 = MediaPlayer.create(this, R.raw.specialdown7);
		mp32 = MediaPlayer.create(this, R.raw.specialdown8);
		mp33 = MediaPlayer.create(this, R.raw.specialdown9);
		mp34 = MediaPlayer.create(this, R.raw.specialdown10);
		mp35 = MediaPlayer.create(this, R.raw.specialdown11);
		mp36 = MediaPlayer.create(this, R.raw.specialdown12);
		mp37 = MediaPlayer.create(this, R.raw.repeat1);
		mp38 = MediaPlayer.create(this, R.raw.fail);
		clsScanTicket = new ClassScanTicket(
				(GlobalVariable) getApplicationContext());
		// SetBtn calls findViewById, so it must run after setContentView.
		SetBtn();
	}
	
	private void SetBtn()
	{
		ImageView imgMenu3_1 = (ImageView) findViewById(R.id.imgMenu3_1);
		imgMenu3_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();

				it.setClass(TaskOpenActivity.this, SetBusStatusActivity.class);
			    finish();
				startActivity(it);

			}
		});
		Button TO_TicketDownbtnMsgBack = (Button) findViewById(R.id.TO_TicketDownbtnMsgBack);
		TO_TicketDownbtnMsgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The special-down state ends whenever this message is closed, whatever triggered
				// it.
				if(isTicketSpecialDown)
				{
					isTicketSpecialDown=false;
				}
				((ImageView) findViewById(R.id.TO_TicketDownimgMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_TicketDowntxtMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_TicketDownCarPeople))
				.setVisibility(View.INVISIBLE);
				
				((TextView) findViewById(R.id.TO_TicketDownCarPeopleNum))
				.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_TicketDownCarMoney))
				.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_TicketDownCarMoneyNum))
				.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_TicketDownbtnMsgBack))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
			}
		});
		ImageView imgMenu3_5 = (ImageView) findViewById(R.id.imgMenu3_5);
		imgMenu3_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();

				it.setClass(TaskOpenActivity.this, TaskCloseActivity.class);
			    finish();
				startActivity(it);
			}
		});

		ImageView imgMenu3_2 = (ImageView) findViewById(R.id.imgMenu3_2);
		imgMenu3_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ImageView) findViewById(R.id.TO_imgMsgStationByHand))
						.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.TO_txtMsgStationByHand))
						.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.TO_btnMsgYesStationByHand))
						.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.TO_btnMsgNoStationByHand))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(false);
				((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(false);
				((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(false);
				((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(false);
				((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(false);
			}
		});

		Button TO_btnMsgYesStationByHand = (Button) findViewById(R.id.TO_btnMsgYesStationByHand);
		TO_btnMsgYesStationByHand.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Each press starts a fresh thread off the UI thread. The dialog stays
						// visible, so it can be pressed again.
						mThread_AddStationByHand = new Thread(runAddStationByHand);
						mThread_AddStationByHand.start();

					}
				});

		Button TO_btnMsgNoStationByHand = (Button) findViewById(R.id.TO_btnMsgNoStationByHand);
		TO_btnMsgNoStationByHand.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((ImageView) findViewById(R.id.TO_imgMsgStationByHand))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.TO_txtMsgStationByHand))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.TO_btnMsgYesStationByHand))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.TO_btnMsgNoStationByHand))
								.setVisibility(View.INVISIBLE);
						((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true);
						((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
						((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
						((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
						((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
					}
				});

		// the getting-off count opens the getting-off list by station, whose home comes back here
		findViewById(R.id.txtNextDownNum).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(TaskOpenActivity.this, ShowDownPeopleActivity.class);
				finish();
				startActivity(it);
			}
		});

		ImageView imgMenu3_4 = (ImageView) findViewById(R.id.imgMenu3_4);
		imgMenu3_4.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// the seats screen (its Back and Save come back here)
						Intent it = new Intent();
						it.setClass(TaskOpenActivity.this, TaskModifyRunsActivity.class);
						finish();
						startActivity(it);
					}
				});

		Button TO_TicketbtnMsgYes = (Button) findViewById(R.id.TO_TicketbtnMsgYes);
		TO_TicketbtnMsgYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChkByHand();
			}
		});

		Button TO_TicketbtnMsgNo = (Button) findViewById(R.id.TO_TicketbtnMsgNo);
		TO_TicketbtnMsgNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ImageView) findViewById(R.id.TO_TicketimgMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_TickettxtMsg))
						.setVisibility(View.INVISIBLE);
				((EditText) findViewById(R.id.TO_TicketEdit))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_TicketbtnMsgYes))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_TicketbtnMsgNo))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
				// Cancelling puts both check flags back to true, their starting values.
				ConTicketCheck = true;
				TicketCheck = true;
			}
		});

		// toggle the bus status between full and normal
		ImageView imgMenu3_3 = (ImageView) findViewById(R.id.imgMenu3_3);
		imgMenu3_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the exact string "100" takes the first branch. Any other value, "0"
				// included, falls to the else branch, and a null status throws.
				if (globalVariable.TCEBusStatus.equals("100")) {
					globalVariable.tPackage.mTceMonitor.BusStatus = 1;
					globalVariable.tPackage.mTceMonitor.DutyStatus = 1;
					// The previous status is saved only on this branch. The else branch changes
					// DutyStatus but leaves BusStatus and PreTCEBusStatus unchanged.
					globalVariable.PreTCEBusStatus = globalVariable.TCEBusStatus;
					globalVariable.TCEBusStatus = "0";
					SendMsg("SetBusStatusButtonFull", "Success");
					SendMsg("SetBusStatus", "Success");
					// Each toggle starts a new thread and overwrites the field, so an earlier
					// recording thread may still be running.
					mThread_RecordBusStatus = new Thread(runRecordBusStatus);
					mThread_RecordBusStatus.start();
					globalVariable.clsThread.startCarStatus();
				} else {
					globalVariable.tPackage.mTceMonitor.DutyStatus = 8;
					globalVariable.TCEBusStatus = "100";
					SendMsg("SetBusStatusButtonOK", "Success");
					SendMsg("SetBusStatus", "Success");
					mThread_RecordBusStatus = new Thread(runRecordBusStatus);
					mThread_RecordBusStatus.start();
					globalVariable.clsThread.startCarStatus();
				}
			}
		});

		Button TO_btnMsgNo = (Button) findViewById(R.id.TO_btnMsgNo);
		TO_btnMsgNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same reset as the ticket dialog's No button: both flags go back to true and all
				// five icons are enabled again.
				TicketCheck = true;
				ConTicketCheck = true;
				((ImageView) findViewById(R.id.TO_imgMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_txtMsg))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_btnMsgYes))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_btnMsgNo))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
			}
		});

		Button TO_btnMsgYes = (Button) findViewById(R.id.TO_btnMsgYes);
		TO_btnMsgYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ImageView) findViewById(R.id.TO_imgMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_txtMsg))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_btnMsgYes))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_btnMsgNo))
						.setVisibility(View.INVISIBLE);
				// Yes only hides the dialog. The flags and menu icons stay as they are and
				// ChkTicketSection takes over.
				ChkTicketSection();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stopRunGui runs only while the device flag is on.
		if (globalVariable.isDeviceOn) {
			dynamicGuiS.stopRunGui();
		}
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// every pause needs a matching registration earlier in the lifecycle.
		unregisterReceiver(m_timeChangedReceiver);
		isRunning = false;
	}

    private void TIME_RESET()
    {
    	// Restores the same value the field starts with.
    	iDVR = 30;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // All formats here are pinned to GMT+08:00, whatever the device time zone is.
        sdf3 = new SimpleDateFormat("HH");
        sdf3.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        registerReceiver(m_timeChangedReceiver, s_intentFilter);
        
        globalVariable.isVoucherClose = false;
        globalVariable.isPause = false;
  		// iOldVoucherIndex takes iMaxIndex. isTouch is only set when the current voucher is the
  		// last one.
  		globalVariable.iOldVoucherIndex = globalVariable.clsVaoucher.iMaxIndex;
  		if (globalVariable.clsVaoucher.iIndex==globalVariable.clsVaoucher.iMaxIndex-1) {
  			globalVariable.isTouch=true; 
  		}

        globalVariable.clsActivitySelect.iCurActivity = 3;
        globalVariable.DVRFrontPage = globalVariable.clsActivitySelect.iCurActivity;

        settings = getSharedPreferences("DATA", MODE_PRIVATE);
        // commit writes synchronously, so "DVR" is 3 before the threads below start. This matches
        // iCurActivity.
        settings.edit().putInt("DVR", 3).commit();

        // A count of 5 or less shows the connecting icon; anything higher shows no connection.
        if (globalVariable.isConnecting <= 5) {
            ((ImageView) this.findViewById(R.id.imgConnect_3)).setImageResource(R.drawable.connecting);
        } else {
            ((ImageView) this.findViewById(R.id.imgConnect_3)).setImageResource(R.drawable.no_connecting);
        }

        sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        iIndex =  globalVariable.clsVaoucher.iIndex;

        ((ImageView) this.findViewById(R.id.imgError_3)).setVisibility(View.INVISIBLE);
        ((TextView) this.findViewById(R.id.txtError_3)).setVisibility(View.INVISIBLE);

        String strMoney = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
        ((TextView) this.findViewById(R.id.txtMoney_3)).setText(strMoney);

        SendMsg("SetBusStatus", "Success");
        ((TextView) this.findViewById(R.id.txtTaskDate_3)).setText(globalVariable.clsVaoucher.str憑單日期);
        
        int ss = globalVariable.clsVaoucher.iIndex;

        Log.d("BMS", "往返:" + globalVariable.clsVaoucher.cbs[0].str往返);
        Log.d("BMS", "區間起站:" + globalVariable.clsVaoucher.cbs[0].str起站);

        ((TextView) this.findViewById(R.id.txtEmpID_3)).setText(globalVariable.clsVaoucher.cvo[ss].str駕駛ID);
        ((TextView) this.findViewById(R.id.txtName_3)).setText(globalVariable.clsVaoucher.cvo[ss].str駕駛姓名);
        ((TextView) this.findViewById(R.id.txtCarID_3)).setText(globalVariable.clsVaoucher.cvo[ss].str車號);

        ((TextView) this.findViewById(R.id.txtRoute_3_1)).setText(globalVariable.clsVaoucher.cbs[0].str路線編號 + GetGo(globalVariable.clsVaoucher.cbs[0].str往返));

        ((TextView) this.findViewById(R.id.txtStation_3_1)).setText(globalVariable.clsVaoucher.cbs[0].str起站);
        ((TextView) this.findViewById(R.id.txtStation_3_4)).setText(globalVariable.clsVaoucher.cbs[0].str迄站);

        Log.d("BMS", "座位:" + globalVariable.clsVaoucher.cvo[ss].str座位);

        // The seat total is fixed at 30. Free seats are 30 minus iBusPeople and can go negative.
        // The count turns red once people reach or pass 30.
        globalVariable.clsBusStatus.iBusSeat = 30;
        ((TextView) this.findViewById(R.id.txtSeatTotal_3)).setText("/ " + globalVariable.clsBusStatus.iBusSeat);

        String strSeat = String.valueOf(globalVariable.clsBusStatus.iBusSeat - globalVariable.clsBusStatus.iBusPeople);
        ((TextView) this.findViewById(R.id.txtSeat_3)).setText(strSeat);
        if (globalVariable.clsBusStatus.iBusPeople >= globalVariable.clsBusStatus.iBusSeat) {
            ((TextView) this.findViewById(R.id.txtSeat_3)).setTextColor(Color.RED);
        } else {
            ((TextView) this.findViewById(R.id.txtSeat_3)).setTextColor(Color.rgb(0, 255, 33));
        }
        Log.d("BMS", "globalVariable.iStationIndex:" + globalVariable.iStationIndex);

        // At the last station (index at or past count - 1), the final-station init runs instead of
        // the normal one.
        if (globalVariable.iStationIndex >= globalVariable.iStationCount - 1) {
            SendMsg("SetFinalStationInit", "Success");
            Thread PeopleThread = new Thread(runCheckPeopleFinalInit);
            PeopleThread.start();
        } else {
            SendMsg("SetStationInit", "Success");
            Thread PeopleThread = new Thread(runCheckPeopleInit);
            PeopleThread.start();
        }

        isRunning = true;

        sdf2 = new SimpleDateFormat("HH:mm");
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Thread mThread = new Thread(runTimer);
        mTimerThread = mThread;
        mThread.start();

        StopName = (TextView) this.findViewById(R.id.TextView03);
        NextStopName = (TextView) this.findViewById(R.id.txtStation_3_3);

        // The station-check threads start once across resumes, guarded by isCheckStationOn. The
        // isCurWorking flags are set true so the scans in StationIn and RouteETCIn keep running.
        if (globalVariable.clsThread.isCheckStationOn == false)
        {
        	Log.d("BMS", "開始判斷進出站");
            
            if (globalVariable.clsThread.isCheckStationOn == false) {
                globalVariable.clsThread.isCheckStationOn = true;
            }

            if (globalVariable.clsThread.isCurWorking == false) {
                globalVariable.clsThread.isCurWorking = true;
            }

            if (globalVariable.clsThread.isCurWorking1 == false) {
                globalVariable.clsThread.isCurWorking1 = true;
            }
            
        	Thread StationThread = new Thread(runCheckStation);
        	StationThread.start();

        	Thread StationETCThread = new Thread(runCheckRouteETC);
        	StationETCThread.start();

        }

        Thread NameThread = new Thread(runCheckStationName);
        mStationNameThread = NameThread;
        NameThread.start();

        Thread mThread1 = new Thread(runBarcode);
        mBarcodeThread = mThread1;
        mThread1.start();

        Thread LRMThread = new Thread(runLRMTimer);
        mLRMThread = LRMThread;
        LRMThread.start();

        if(globalVariable.isDeviceOn){
        	dynamicGuiS = new DynamicGuiSetting();
        	dynamicGuiS.initGui(this);
        	dynamicGuiS.JudgeTpms();
        	dynamicGuiS.setTpmsFlag(3);
        }
        globalVariable.clsThread.initCloseHintGui(this, this);
        

        GlobalVariable.globalGoToTpmsFlag = 3;
        if(globalVariable.isOnOpenPage==false)globalVariable.isOnOpenPage=true;
        if(globalVariable.isCanChangeToDVR==false)globalVariable.isCanChangeToDVR=true;
        if(globalVariable.isBE168CanUpdate1==true)globalVariable.isBE168CanUpdate1=false;
        
        Log.d("BMS", "台中站人數1:" + globalVariable.clsBusStatus.iDownPeople[16]);
    	
        // Handles a barcode length already pending in globalVariable when the page resumes.
        CheckBarCode();
    } // onResume end

    private void CheckBarCode() {
        // Lengths over 20 go to the ticket check. A length of 7 or 8 goes to the convenience-store
        // check when it starts with a letter, and to the employee-ID check otherwise. Lengths 9 to
        // 20 go to the convenience-store check. Lengths 1 to 6 are left pending.
        if (globalVariable.DVRBarCodeLength > 0) {
            if (globalVariable.DVRBarCodeLength > 20) {
                ChkTicketDVR();
                globalVariable.DVRBarCodeLength = 0;
            } else if (globalVariable.DVRBarCodeLength == 8 || globalVariable.DVRBarCodeLength == 7) {
                // For lengths 7 and 8 the value must not be empty, or charAt(0) throws.
                if (Character.isLetter(globalVariable.DVRBarCodeValue.charAt(0))) {
                    ChkConvenienceStoreDVR();
                    globalVariable.DVRBarCodeLength = 0;
                } else {
                    ChkEmpIDDVR();
                    globalVariable.DVRBarCodeLength = 0;
                }
            } else if (globalVariable.DVRBarCodeLength >= 7) {
                ChkConvenienceStoreDVR();
                globalVariable.DVRBarCodeLength = 0;
            }
        }
        // A length of -2 is not reset here, so the failure sound and message repeat on every call
        // until it changes.
        if (globalVariable.DVRBarCodeLength == -2) {
            // mp15 must be set before this runs, or this throws NullPointerException.
            mp15.start();
            SendMsg("NecFail", "請重新刷票...");
            Log.d("BMS", "ticket error");
        }
    }
    
    
    /*************************************************************************************************************
     * screen brightness
     *************************************************************************************************************/
    private void AddLight() {
        try {
            // Each step adds 20, capped at 255. For example, 240 gives 255, which is 1.0 window
            // brightness.
            globalVariable.iLightValue = globalVariable.iLightValue + 20;
            if (globalVariable.iLightValue > 255) {
                globalVariable.iLightValue = 255;
            }
            // The window brightness is set before the system setting. If the settings write
            // throws, the window change still holds. The exception is swallowed.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            float f = globalVariable.iLightValue / 255.0f;
            layoutParams.screenBrightness = f;
            getWindow().setAttributes(layoutParams);

            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);

        } catch (Exception localException) {
        }
        Log.d("BMS", "亮度:" + globalVariable.iLightValue);
    }

    private void SubLight() {
        try {
            // Each step takes 20, with a floor of 5. For example, 20 gives 5, about 0.02 window
            // brightness.
            globalVariable.iLightValue = globalVariable.iLightValue - 20;
            if (globalVariable.iLightValue < 5) {
                globalVariable.iLightValue = 5;
            }

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            float f = globalVariable.iLightValue / 255.0f;
            layoutParams.screenBrightness = f;
            getWindow().setAttributes(layoutParams);

            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);

        } catch (Exception localException) {
        }

        Log.d("BMS", "亮度:" + globalVariable.iLightValue);
    }

    private void CheckLight() {
        try {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            float f = 255.0f / 255.0f;
            layoutParams.screenBrightness = f;
            getWindow().setAttributes(layoutParams);
            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);

            globalVariable.iLightValue = 255;
            // isAdjust and isAdjustNight are kept opposite after each fixed setting.
            globalVariable.isAdjust = true;
            globalVariable.isAdjustNight=false;
        } catch (Exception localException) {
        }

    }

    private void CheckLightNight() {
        try {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // 20/255 is about 0.078 window brightness.
            float f = 20.0f / 255.0f;
            layoutParams.screenBrightness = f;
            getWindow().setAttributes(layoutParams);
            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, 20);

            globalVariable.iLightValue = 20;
            globalVariable.isAdjustNight = true;
            globalVariable.isAdjust=false;
        } catch (Exception localException) {
        }

    }

    private String GetGo(String strGo) {

        String str = " 去";

        // Only "R" gives the return label; any other value gives the default. A null argument
        // throws.
        if (strGo.equals("R")) {
            str = " 返";
        }

        return str;
    }

    private void CheckDownPeople() {
        // Subtracts the alighting counts of every station passed since the last call, including
        // the current one. For example, with temp 2 and index 5, iDownPeople[3], [4] and [5] are
        // subtracted.
        for (int i = globalVariable.iStationTemp + 1; i < globalVariable.iStationIndex + 1; i++) {
            globalVariable.clsBusStatus.iBusPeople -= globalVariable.clsBusStatus.iDownPeople[i];
        }

        // Moving the marker up keeps the same stations from being subtracted twice.
        globalVariable.iStationTemp = globalVariable.iStationIndex;

        // The count never goes below 0, even if more people alight than were counted on board.
        if (globalVariable.clsBusStatus.iBusPeople < 0) {
            globalVariable.clsBusStatus.iBusPeople = 0;
        }

        globalVariable.strStationName = globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名;
        globalVariable.clsConfig.SaveConfigSos();
    }

    private void writeToSDFile(String str, byte[] bufferRecv4, int length) {

        // 找到SD卡的路徑
        File root = Environment.getExternalStorageDirectory();
        // 設置你想要創建的資料夾
        File dir = new File(root.getAbsolutePath() + "/download");

        dir.mkdirs();
        File file = new File(dir, "TCE.txt");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String currentDateandTime = sdf.format(new Date());

        String dee = "";
        int[] intJasslinData;
        intJasslinData = byteArrayToIntArray(bufferRecv4, length);
        for (int i = 0; i < length; i++) {
            dee += decimaToHex(intJasslinData[i]) + " ";
        }

        try {
            // Opens the file in append mode, so each call adds one timestamped entry to
            // download/TCE.txt.
            FileOutputStream f = new FileOutputStream(file, true);
            PrintWriter pw = new PrintWriter(f);
            // println already ends the line, so the extra "\r\n" leaves a blank line after each
            // entry.
            pw.println(currentDateandTime + " " + str + ":" + dee + "\r\n");
            pw.flush();
            pw.close();
            f.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("BMS", "e1:" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("BMS", "e2:" + e);
        }

    }

    private static String decimaToHex(int d) {
        String digHex = "0123456789ABCDEF";
        String hex = "";
        // Zero and negative input both give "00". Single digits get a leading zero, so 10 gives
        // "0A" and 255 gives "FF". Values above 255 give more than two digits.
        if (d > 0) {
            while (d > 0) {
                int n = d % 16;
                hex = digHex.charAt(n) + hex;
                d = d / 16;
            }
            if (hex.equals("0") || hex.equals("1") || hex.equals("2") || hex.equals("3") || hex.equals("4")
                    || hex.equals("5") || hex.equals("6") || hex.equals("7") || hex.equals("8") || hex.equals("9")
                    || hex.equals("A") || hex.equals("B") || hex.equals("C") || hex.equals("D") || hex.equals("E")
                    || hex.equals("F"))
                hex = "0" + hex;

        } else

            hex = "00";
        return hex;
    }

    /**
     * length must not exceed data.length, or this throws ArrayIndexOutOfBoundsException.
     */
    private static int[] byteArrayToIntArray(byte[] data, int length) {

        int[] dataArray = new int[length];

        for (int i = 0; i < length; i++) {
            dataArray[i] = unsignedToBytes(data[i]);
        }

        return dataArray;
    }

    /**
     * This masks a signed byte to 0..255, so -1 becomes 255.
     */
    private static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    private int RouteETCIn() {
        RouteETCInIndex = -1;

        // Only stations after the current ETC index are checked, so the index only moves forward.
        for (int i = globalVariable.iStationETCIndex + 1; i < globalVariable.iStationCount; i++) {

            // Coordinates that fail to parse throw NumberFormatException out of this method,
            // because nothing here catches it.
            RouteETCInMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[i].strLati2),
                    Double.parseDouble(globalVariable.clsVaoucher.cbs[i].strLong2), globalVariable.tGPS.GPS_Lati,
                    globalVariable.tGPS.GPS_Long);
            RouteETCInLati = globalVariable.tGPS.GPS_Lati;
            RouteETCInLong = globalVariable.tGPS.GPS_Long;

            try {
                // The per-station radius falls back to 150 m when the value is null or not a
                // number. The fallback stays in the field for later passes.
                InRadius2 = Float.valueOf(globalVariable.clsVaoucher.cbs[i].InRadius2);
            } catch (Exception e) {
                InRadius2 = 150;
            }

            if (RouteETCInMeter <= InRadius2) {

                // A station inside the radius is still skipped until the current ETC index has
                // reached its iCheckSeq.
                if (globalVariable.iStationETCIndex >= globalVariable.clsVaoucher.cbs[i].iCheckSeq) {

                    // i can be 0 only when iStationETCIndex is -1. In that case there is no
                    // earlier station to mark as out.
                    if (i == 0) {// 還沒真正出發
                        globalVariable.clsVaoucher.cbs[i].isSendStationIn1 = true;
                    } else {
                        globalVariable.clsVaoucher.cbs[i].isSendStationIn1 = true;

                        globalVariable.clsVaoucher.cbs[i - 1].isSendStationOut1 = false;
                    }
                    // The stop UID is stored before the thread starts.
                    SendStationIDIn = globalVariable.clsVaoucher.cbs[i].strStopUID;

                    Thread mThread_StationInETC = new Thread(runStationInETC);
                    mThread_StationInETC.start();

                    globalVariable.clsThread.PlayStationIn(globalVariable.clsVaoucher.cbs[i].str路線編號,
                            globalVariable.clsVaoucher.cbs[i].str站名, globalVariable.clsVaoucher.cbs[i].strE站名, i,
                            globalVariable.clsVaoucher.cbs[i].strStopID);
                    globalVariable.clsThread.PlayStationInBE168(i, globalVariable.clsVaoucher.cbs[i].strStopUID);

                    RouteETCInIndex = i;

                    // Setting i to the count ends the loop after this pass, so the first later
                    // station inside its radius wins, not the nearest. The isCurWorking1 check
                    // below still runs in this pass.
                    i = globalVariable.iStationCount;

                }
            }

            // When another thread clears isCurWorking1, the record thread starts and scanning
            // stops, even right after a match.
            if (globalVariable.clsThread.isCurWorking1 == false) {
                mThread_RecordETC8 = new Thread(runRecordETC8);
                mThread_RecordETC8.start();
                break;
            }
        } // for end  --->  return RouteETCInIndex

        // Returns -1 unless the index names a station inside the route.
        if (RouteETCInIndex >= globalVariable.iStationCount)
            RouteETCInIndex = -1;

        return RouteETCInIndex;
    }

    private int StationIn() {
        Log.d("BMS", "station in");
        StationInIndex = -1;

        // Only stations after the current station index are checked, so the index only moves
        // forward.
        for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {

            StationInMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[i].strLati1),
                    Double.parseDouble(globalVariable.clsVaoucher.cbs[i].strLong1), globalVariable.tGPS.GPS_Lati,
                    globalVariable.tGPS.GPS_Long);
            SendStationInLat = String.valueOf(globalVariable.tGPS.GPS_Lati);
            SendStationInLong = String.valueOf(globalVariable.tGPS.GPS_Long);

            // MinDistance is not reset here, so it keeps the smallest distance seen across all
            // calls, starting from 99999999.
            if (StationInMeter < MinDistance) {
                MinDistance = StationInMeter;
            }

            try {
                // The per-station radius falls back to 40 m when the value is null or not a
                // number.
                InRadius1 = Float.valueOf(globalVariable.clsVaoucher.cbs[i].InRadius1);

            } catch (Exception e) {
                InRadius1 = 40;
            }

            if (StationInMeter <= InRadius1) {

                // A station inside the radius is still skipped until the current station index has
                // reached its iCheckSeq.
                if (globalVariable.iStationIndex >= globalVariable.clsVaoucher.cbs[i].iCheckSeq) {
                    globalVariable.tGPS.StationInGPS(globalVariable.clsVaoucher.cbs[i].strLati,
                            globalVariable.clsVaoucher.cbs[i].strLong);
                    StationInIndex = i;

                    // Setting i to the count ends the loop after this pass, so the first later
                    // station inside its radius wins. The isCurWorking check below still runs in
                    // this pass.
                    i = globalVariable.iStationCount;

                }
            }

            // When another thread clears isCurWorking, the record thread starts and scanning
            // stops, even right after a match.
            if (globalVariable.clsThread.isCurWorking == false) {
                mThread_RecordStation7 = new Thread(runRecordStation7);
                mThread_RecordStation7.start();
                break;
            }
        } // for end  --->  return StationInIndex

        if (StationInIndex >= globalVariable.iStationCount)
            StationInIndex = -1;

        return StationInIndex;
    }

	/**
	 * Decides whether boarding at cbs[iIndex] has ended. Returns true when within InRadius3, when
	 * 2000 m or more away, or when iStationIndex has already reached the stop. Any true result
	 * also starts an upload thread.
	 */
	private boolean RouteETCOut1(int iIndex){
		
		boolean RouteETCOutSucc1 = false;
		
		// GetOffFlag "false" measures from strLati/strLong, otherwise from strLati1/strLong1. Null
		// or non-numeric coordinates throw from Double.parseDouble.
		if(globalVariable.clsVaoucher.cbs[iIndex].GetOffFlag.equals("false")){								
			RouteETCInMeter1 = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong), 
									globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);		
			RouteETCOutLati1 = globalVariable.tGPS.GPS_Lati;
			RouteETCOutLong1 = globalVariable.tGPS.GPS_Long;
		}else{
			RouteETCInMeter1 = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati1), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong1), 
									globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);
			RouteETCOutLati1 = globalVariable.tGPS.GPS_Lati;
			RouteETCOutLong1 = globalVariable.tGPS.GPS_Long;
		}
		
		//產生進站(上車)結束判斷解析度
		try{
			// Any parse failure, including a null InRadius1, falls back to 40 m. The radius is
			// reset on every call and never carries over from a previous stop.
			InRadius3 = Float.valueOf(globalVariable.clsVaoucher.cbs[iIndex].InRadius1);
		}catch(Exception e){
			InRadius3 = 40;
		}
		
		// When both coordinate pairs are equal, reaching this stop is enough. Otherwise
		// iStationIndex must be past it, at iIndex+1 or more.
		if(globalVariable.clsVaoucher.cbs[iIndex].strLati.equals(globalVariable.clsVaoucher.cbs[iIndex].strLati1)){
			//使用同個站位進行進出站判斷
			if(RouteETCInMeter1 <= InRadius3 || RouteETCInMeter1 >= 2000 || globalVariable.iStationIndex >= iIndex){
				RouteETCOutSucc1 = true;
				SendStationIDOut1 = globalVariable.clsVaoucher.cbs[iIndex].strStopUID;		
				
				// A distance of 2000 m or more is treated as already gone and is reported through
				// a separate runnable with isHigh1000 set.
				if(RouteETCInMeter1 >= 2000){
					isHigh1000 = true;						
					Thread mThread_StationOutETC1000 = new Thread(runStationOutETC1000);
					mThread_StationOutETC1000.start();
				}else{									
					Thread mThread_StationOutETC1 = new Thread(runStationOutETC1);
					mThread_StationOutETC1.start();					
				}
			}			
						
		}else{
		
			//使用原進站站位與前一站進行進出站判斷
			if(RouteETCInMeter1 <= InRadius3 || RouteETCInMeter1 >= 2000 || globalVariable.iStationIndex >= iIndex+1){
				RouteETCOutSucc1 = true;
				SendStationIDOut1 = globalVariable.clsVaoucher.cbs[iIndex].strStopUID;				
				
				if(RouteETCInMeter1 >= 2000){
					isHigh1000 = true;						
					Thread mThread_StationOutETC1000 = new Thread(runStationOutETC1000);
					mThread_StationOutETC1000.start();
				}else{									
					Thread mThread_StationOutETC1 = new Thread(runStationOutETC1);
					mThread_StationOutETC1.start();					
				}
			}			
			
		}
		
		return RouteETCOutSucc1;
	}
	
	
	/**
	 * Returns true once the bus is strictly more than OutRadius from the stop. For the last stop
	 * it returns true without announcing or touching any next-stop flags.
	 */
	private boolean RouteETCOut(int iIndex){
		boolean RouteETCOutSucc = false;    
		
		if(globalVariable.clsVaoucher.cbs[iIndex].GetOffFlag.equals("false")){								
			RouteETCOutMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong), 
						globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);		
			RouteETCOutLati = globalVariable.tGPS.GPS_Lati;
			RouteETCOutLong = globalVariable.tGPS.GPS_Long;
		}else{
			RouteETCOutMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati1), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong1), 
					globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);			
			RouteETCOutLati = globalVariable.tGPS.GPS_Lati;
			RouteETCOutLong = globalVariable.tGPS.GPS_Long;
		}		
		
		if(RouteETCOutMeter > OutRadius){ // 離站
			// Guards every cbs[iIndex+1] access below, so the last stop never reads past the
			// array.
			if(iIndex < globalVariable.iStationCount-1){							
				globalVariable.clsVaoucher.cbs[iIndex].isSendStationOut1 = true;
				globalVariable.clsVaoucher.cbs[iIndex].isSendStationIn1 = false;
				SendStationIDOut = globalVariable.clsVaoucher.cbs[iIndex].strStopUID;				
				Thread mThread_StationOutETC = new Thread(runStationOutETC);
				mThread_StationOutETC.start();	
				
				globalVariable.clsThread.PlayStationOut(globalVariable.clsVaoucher.cbs[iIndex].str路線編號,
						globalVariable.clsVaoucher.cbs[iIndex+1].str站名,
						globalVariable.clsVaoucher.cbs[iIndex+1].strE站名, iIndex , 
						globalVariable.clsVaoucher.cbs[iIndex+1].strStopID);
				
				globalVariable.clsThread.PlayStationOutBE168(iIndex, globalVariable.clsVaoucher.cbs[iIndex+1].strStopUID);

				// The next-stop distance uses strLati2/strLong2, not the pairs used for the
				// current stop.
				RouteETCInMeter2 = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex+1].strLati2), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex+1].strLong2), 
						globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);
				
				//判斷下站距離 進行下站是否播放語音的動作				
				if(RouteETCInMeter2 < 1000){
					
					
					if(globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1 == true){
						globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1 = false;
					}
					
					SendRecordETC2 = "下一站距離小於1公里/isPlayVoiceIn1:"+globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1;
					mThread_RecordETC6 = new Thread(runRecordETC6);
					mThread_RecordETC6.start();					
				}else{

					if(globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1 == false){
						globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1 = true;
					}
					
					SendRecordETC3 = "下一站距離大於1公里/isPlayVoiceIn1:"+globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1;
					mThread_RecordETC7 = new Thread(runRecordETC7);
					mThread_RecordETC7.start();					
				}
				
				// Only a next stop more than 5000 m away starts this update.
				if(RouteETCInMeter2 > 5000){
					Log.d("tony", "StartUpdateBE168System");
					globalVariable.clsThread.StartUpdateBE168System();
				}
				
			}
			
			RouteETCOutSucc = true;
		}
		
		return RouteETCOutSucc;
	}
	
	
	/**
	 * Same departure test as RouteETCOut but only reports the departure position. The GPS call
	 * always receives strLati/strLong, whatever GetOffFlag is.
	 */
	private boolean StationOut(int iIndex){
		boolean StationOutSucc = false;
		
		if(globalVariable.clsVaoucher.cbs[iIndex].GetOffFlag.equals("false")){								
			StationOutMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong), 
						globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);			
			
			SendStationOutLat = String.valueOf(globalVariable.tGPS.GPS_Lati);
			SendStationOutLong = String.valueOf(globalVariable.tGPS.GPS_Long);	
		}else{
			StationOutMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati1), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong1), 
					globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);			
			
			SendStationOutLat = String.valueOf(globalVariable.tGPS.GPS_Lati);
			SendStationOutLong = String.valueOf(globalVariable.tGPS.GPS_Long);
		}		
		
		if(StationOutMeter > OutRadius){ // 離站						
			globalVariable.tGPS.StationOutGPS(globalVariable.clsVaoucher.cbs[iIndex].strLati, globalVariable.clsVaoucher.cbs[iIndex].strLong);
			
			StationOutSucc = true;
		}
			
		return StationOutSucc;
	}
	
	
	
	/**
	 * Haversine great-circle distance in metres on a sphere of EARTH_RADIUS. Example: 0.001 degree
	 * of latitude at the same longitude gives about 111.32 m.
	 */
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals, i.e. 0.1 mm, so tiny float noise does not flip the strict
		// radius comparisons.
		s = Math.round(s * 10000) / 10000.0;	
		return s;
	}
	
	/**
	 * Route codes longer than 4 characters split into a 4-digit RouteID and a branch suffix
	 * compared as text. Shorter codes match on RouteID alone and set branch '0'. A non-numeric
	 * code throws from Integer.valueOf.
	 */
	private void FindRouteStation(){
		int Len = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號.length();
		
		int iMax = globalVariable.clsSTA.RouteList.size();
		String RouteBranch;
		
		//尋找路線資料
		if(Len > 4){ //根據前4碼路線編號與支線尋找路線資料
	
			RouteBranch = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號.substring(4);
			
			for(int i = 0 ; i < iMax ; i++){
				TceSTA.ClassRoute r = globalVariable.clsSTA.RouteList.get(i);
				int iID = Integer.valueOf(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號.substring(0, 4));
				
				if(r.RouteID == iID){
					String str = String.valueOf(r.RouteBranch);
					if(str.equals(RouteBranch)){						
						staRoute = globalVariable.clsSTA.RouteList.get(i);
						globalVariable.RouteBranch = RouteBranch.charAt(0);
						// Assigning iMax ends the loop, so the first matching route wins.
						i = iMax;
					}
					
				}
			}		
		}else{
			for(int i = 0 ; i < iMax ; i++){
				TceSTA.ClassRoute r = globalVariable.clsSTA.RouteList.get(i);
				int iID = Integer.valueOf(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號);				
				
				if(r.RouteID == iID){						
					staRoute = globalVariable.clsSTA.RouteList.get(i);
					globalVariable.RouteBranch = '0';
					i = iMax;
				}
			}		
			
			
		}
			
		// Requires staRoute to be set and iStationIndex+1 to exist in the chosen list, otherwise
		// this throws.
		TceSTA.ClassStation staStation;
		TceSTA.ClassStation staStationNext;
		//尋找站位資料
		if(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str往返.equals("F")){											
			staStation = staRoute.StationList_Go.get(globalVariable.iStationIndex);			
			staStationNext = staRoute.StationList_Go.get(globalVariable.iStationIndex+1);
			
		}else{											
			staStation = staRoute.StationList_Re.get(globalVariable.iStationIndex);			
			staStationNext = staRoute.StationList_Re.get(globalVariable.iStationIndex+1);
		}					
						
								
		((TextView)findViewById(R.id.txtStation_3_3)).setText(staStationNext.StationName);
		((TextView)findViewById(R.id.TextView03)).setText(staStation.StationName);				
		
	}
	
	
	/**
	 * Upper-cases the typed ticket number before the duplicate lookup. A duplicate resets the
	 * entry panel, re-enables the menu and both check flags. Otherwise verification continues on a
	 * background thread.
	 */
	private void ChkByHand(){
		ticket_SN = ((EditText)findViewById(R.id.TO_TicketEdit)).getText().toString().toUpperCase();
		Log.d("tony", "手動票號:"+ticket_SN);
		
		int iIndex = globalVariable.clsTicket.SeekTicketCon(ticket_SN);
		if(iIndex>= 0){ // 票證重複
			Log.d("tony", "重覆票");
			ErrorMsg = "票證  重覆  刷票";
			SendMsg("TicketFail" , " 票證  重覆  刷票...");										
			mp21.start();					
			((ImageView)findViewById(R.id.TO_TicketimgMsg)).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.TO_TickettxtMsg)).setVisibility(View.INVISIBLE);
			((EditText)findViewById(R.id.TO_TicketEdit)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.TO_TicketbtnMsgYes)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.TO_TicketbtnMsgNo)).setVisibility(View.INVISIBLE);					
			((EditText)findViewById(R.id.TO_TicketEdit)).setText("");
								
			((ImageView)findViewById(R.id.imgMenu3_3)).setEnabled(true);
			((ImageView)findViewById(R.id.imgMenu3_2)).setEnabled(true);
			((ImageView)findViewById(R.id.imgMenu3_1)).setEnabled(true);
			((ImageView)findViewById(R.id.imgMenu3_4)).setEnabled(true);
			((ImageView)findViewById(R.id.imgMenu3_5)).setEnabled(true);
			
			ConTicketCheck = true;
			TicketCheck = true;					
		
		}else{
			SendMsg("ShowMsg" , "核對 票號中...");
			((ImageView)findViewById(R.id.TO_TicketimgMsg)).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.TO_TickettxtMsg)).setVisibility(View.INVISIBLE);
			((EditText)findViewById(R.id.TO_TicketEdit)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.TO_TicketbtnMsgYes)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.TO_TicketbtnMsgNo)).setVisibility(View.INVISIBLE);										
			
			Thread mThread_ChkByHand = new Thread(runChkByHand);
			mThread_ChkByHand.start();
		}
	}

	
	/**
	 * Does nothing while ConTicketCheck is false. Unlike ChkConvenienceStore there is no wait
	 * message.
	 */
	private void ChkConvenienceStoreDVR(){
		if(ConTicketCheck == true){			
			ticket_SN = globalVariable.DVRBarCodeValue;
			Log.d("tony", "便利商店票號:"+ticket_SN);
			// Any ASCII or full-width punctuation listed in regEx rejects the scan and starts the
			// retry thread.
			Pattern p = Pattern.compile(regEx);
	        Matcher m = p.matcher(ticket_SN);
	        if (m.find()) {
	           Log.d("tony", "特殊符號");
	           
	           mp15.start();					
	   		   SendMsg("NecFail" , "請重新刷票...");
				
	   		   mThread_Again3 = new Thread(runAgain3);
	   		   mThread_Again3.start();
	        }else{
	        	int iIndex = globalVariable.clsTicket.SeekTicketBarcode(ticket_SN);
				if(iIndex >= 0){
					Log.d("tony", "ticket con 重覆");
					// A 14-character number gets its own duplicate message and sound, and every
					// other length gets the other.
					if(ticket_SN.length() == 14){
						SendMsg("NecFail" , "回數票  重覆...");								
						mp37.start();	
					}else{
						SendMsg("NecFail" , "超商票  重覆...");								
						mp14.start();	
					}											
					
				}else{
					SendMsg("ShowMsg" , "核對 票號中...");
	
					Thread mThread_ChkConvenienceStore = new Thread(runChkConvenienceStore);
					mThread_ChkConvenienceStore.start();					
				}
	        }
			
		}
	}
	
	
	
	private void ChkConvenienceStore(){
		int iDatalen = globalVariable.clsBarCodeScan.iDatalen;
		
		if(ConTicketCheck == true){			
			// Bytes are decoded with the platform default charset and trimmed, so padding around
			// the scanned value is dropped.
			ticket_SN = (new String(globalVariable.clsBarCodeScan.rxData)).trim();
			Log.d("tony", "便利商店票號:"+ticket_SN);	       
	        
			Pattern p = Pattern.compile(regEx);
	        Matcher m = p.matcher(ticket_SN);
	        if (m.find()) {
	           Log.d("tony", "特殊符號");
	           
	           mp15.start();					
	   		   SendMsg("NecFail" , "請重新刷票...");
				
	   		   mThread_Again3 = new Thread(runAgain3);
	   		   mThread_Again3.start();
	        }else{
	        	int iIndex = globalVariable.clsTicket.SeekTicketBarcode(ticket_SN);
				if(iIndex >= 0){
					Log.d("tony", "ticket con 重覆");
					if(ticket_SN.length() == 14){
						SendMsg("NecFail" , "回數票  重覆...");								
						mp37.start();	
					}else{
						SendMsg("NecFail" , "超商票  重覆...");								
						mp14.start();	
					}											
					
				}else{
					SendMsg("ShowMsg" , "核對 票號中...");
	
					Thread mThread_ChkConvenienceStore = new Thread(runChkConvenienceStore);
					mThread_ChkConvenienceStore.start();					
				}
	        }
			
			
		}else{
			mThread_Wait = new Thread(runWait);
			mThread_Wait.start();					
			SendMsg("NecFail" , "票證處理中  請稍後...");							
			mp23.start();				
		}
		
	}

	//處理超商票證
	private void ChkConvenienceStoreSpecial()
	{
		int iDatalen = globalVariable.clsBarCodeScan.iDatalen;	
		// ConTicketCheckSpecial works as a busy flag. It is cleared here and set again on both the
		// found and not-found paths, so a second scan during processing gets the wait message.
		if(ConTicketCheckSpecial)
		{
			if (ConTicketCheckSpecial) {
				ConTicketCheckSpecial = false;
			}
			
				ticket_SNSpecial = new String(globalVariable.clsBarCodeScan.rxData).trim();
				int iIndex=-1;
				// A 14-character code selects SeekTicketConSpecial1 and the mp26 sound. Any other
				// length selects SeekTicketConSpecial and mp34.
				if ( ticket_SNSpecial.length() == 14) 
				{
					iIndex = globalVariable.clsTicket.SeekTicketConSpecial1(ticket_SNSpecial);
				}
				else
				{
					iIndex = globalVariable.clsTicket.SeekTicketConSpecial(ticket_SNSpecial);
				}	
				if (iIndex >= 0 ) 
	 		    {
					if ( ticket_SNSpecial.length() == 14) {
						mp26.start();
					}else
					{
						mp34.start();
					}			
					try {
						// TicketSpecialDownSection holds the start stop in its first three
						// characters and the end stop in the rest. If it is null or shorter than
						// three characters, both stops become the text "NULL", which is then
						// compared against the station codes like any other value.
						globalVariable.NecStartStop = globalVariable.TicketSpecialDownSection.substring(0, 3);
						globalVariable.NecEndStop = globalVariable.TicketSpecialDownSection.substring(3);		
					} catch (Exception e) {
						globalVariable.NecStartStop = "NULL";
						globalVariable.NecEndStop = "NULL";
					}
	  			   
	  			  try {
			  			 // This empties the file before the loop below appends one line per
			  			 // remaining station.
			  			 FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
			  			mFileWriter.write("");
			  			mFileWriter.close();
			  	 	     } catch (IOException e) {
			  			 e.printStackTrace();
			  		    }
	  			  // The scan runs from the last station down to the one after the current station.
	  			  // For example, with iStationCount 5 and iStationIndex 1 it checks i = 4, 3, 2.
	  			  // The first station that matches the end stop or the start stop has its
	  			  // iDownPeople lowered by one, so the furthest matching station wins.
	  			  for(int i = globalVariable.iStationCount-1 ; i > globalVariable.iStationIndex; i--)
	  			  {
	  				   // for checking station name equal or not
	  				  	if ( globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
	  			  	   	{
	  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
	  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
	  				    	strStationIDCon = globalVariable.NecEndStop;
	  				    	isHaveStationCon = true;
	  				    	break;
	  			  	    }else if (globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) 
	  			  	    {
	  			  	    	globalVariable.clsBusStatus.iDownPeople[i]--;
		  				    StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
		  				    strStationIDCon = globalVariable.NecEndStop;
		  				    isHaveStationCon = true;
		  				    break;
	  				    }else if (globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) 
	  				    {
	  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
	  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
	  				    	strStationIDCon = globalVariable.NecEndStop;
	  				    	isHaveStationCon = true;
	  				    	break;
	  				    }else if (globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) 
	  				    {
	  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
	  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
	  				    	strStationIDCon = globalVariable.NecEndStop;
	  				    	isHaveStationCon = true;
	  				    	break;
	  				    }	    									
	  			  	    // The start stop is only tried at a station after its four end-stop codes
	  			  	    // have failed to match there.
	  			  	    if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
		  			  	{
		  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
		  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
		  				    	strStationIDCon = globalVariable.NecStartStop;
		  				    	isHaveStationCon = true;
		  				    	break;
		  			    }else if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) 
		  			    {
		  			    	globalVariable.clsBusStatus.iDownPeople[i]--;
			  				    StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
			  				    strStationIDCon = globalVariable.NecStartStop;
			  				    isHaveStationCon = true;
			  				    break;	
		  			    }else if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) 
		  			    {
		  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
		  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
		  				    	strStationIDCon = globalVariable.NecStartStop;
		  				    	isHaveStationCon = true;
		  				    	break;			
		  			     }else if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) 		  			    	
		  			     {
		  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
		  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
		  				    	strStationIDCon = globalVariable.NecStartStop;
		  				    	isHaveStationCon = true;
		  				    	break;			
		  			     }
		  			  }
	  			   //重新計算站別人數
	  			   for(int i = globalVariable.iStationIndex + 1 ; i < globalVariable.iStationCount; i++)
	  			   {
	  				 try {
	  					 FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
			  				mFileWriter.write(i + ","+globalVariable.clsBusStatus.iDownPeople[i]+ "\r\n");
			  				mFileWriter.close();
			  	 	  } catch (IOException e) {
			  				e.printStackTrace();
			  		  }
	  				}
	  				// These run on every successful scan, whether or not a station matched in the
	  				// loop above.
	  				globalVariable.clsTicket.ReStoreTicketNo(); //票證號碼異動
	  				globalVariable.clsBusStatus.iBusPeople--;
	  				globalVariable.clsBusStatus.iBusPaperPeople--;
	  				
	  				SendMsg("SpecialInit", "Success");

	  				mThread_TicketSpecialDownCon = new Thread(runTicketSpecialDownCon);
	  				mThread_TicketSpecialDownCon.start();
	  				
	  				mThread_UpdatePeopleConSpecial = new Thread(runUpdatePeopleConSpecial);
	  				mThread_UpdatePeopleConSpecial.start();	
	  				
	  				if (!ConTicketCheckSpecial) {
						ConTicketCheckSpecial = true;
					}
	 		    }else{
	 		    	mp24.start();
	 		    	if (!ConTicketCheckSpecial) {
						ConTicketCheckSpecial = true;
					}
	 		    }
		}else
		{
			SendMsg("NecFail", "票證處理中  請稍後...");
			mp23.start();
		}
	}
	
	private void ChkEmpID() 
	{
		// ConTicketCheck stays false until EmpUpCar or EmpDownCar finishes and sets it back to
		// true.
		if (ConTicketCheck) 
		{
			ConTicketCheck = false;
			int iDatalen = globalVariable.clsBarCodeScan.iDatalen;						
			String StrID = new String(globalVariable.clsBarCodeScan.rxData).trim();
			LogID =  new String(globalVariable.clsBarCodeScan.rxData).trim();
			Log.d("tony","id:"+StrID);
			
			// An index of -1 means this ID has no entry in the list, so the scan counts as
			// boarding. Otherwise it counts as alighting.
			int iIndex = globalVariable.clsTicket.SeekTicketEmpl(StrID);
			if (iIndex == -1) {				
				mThread_EmpUp = new Thread(runEmpUp);
				mThread_EmpUp.start();
				EmpUpCar(StrID);
			}else{				
				mThread_EmpDown = new Thread(runEmpDown);
				mThread_EmpDown.start();
				EmpDownCar(StrID,iIndex);
			}			
		}else {
			mThread_Wait= new Thread(runWait);
			mThread_Wait.start();
			SendMsg("NecFail", "票證處理中  請稍後...");
			mp23.start();
		  }
	}
	
	
private void ChkEmpIDDVR() 
{
		// This path sets the busy flag without first checking it. The flag is reset by EmpUpCar or
		// EmpDownCar.
		ConTicketCheck = false;
		String StrID = globalVariable.DVRBarCodeValue;		
		LogID =  globalVariable.DVRBarCodeValue;
		Log.d("tony","id:"+StrID);
		
		int iIndex = globalVariable.clsTicket.SeekTicketEmpl(StrID);
		if (iIndex == -1) {				
				mThread_EmpUp = new Thread(runEmpUp);
				mThread_EmpUp.start();
				// This runs from onResume on the main thread, so EmpUpCar's web call gets its own
				// thread, as it has on the barcode reader's thread in ChkEmpID.
				new Thread(new Runnable() {
					public void run() {
						EmpUpCar(StrID);
					}
				}).start();
			}else{				
				mThread_EmpDown = new Thread(runEmpDown);
				mThread_EmpDown.start();
				EmpDownCar(StrID,iIndex);
			}			
}

	
	private void EmpUpCar(String StrID){

		List<NameValuePair> params_Wz = new ArrayList<NameValuePair>();
		params_Wz.add(new BasicNameValuePair("USER_ID", StrID));
		
	    String UserName = "NULL";  	    
	    String strXML = globalVariable.GetNewWebService("MDT_USER.asmx/GetUserName", params_Wz);
	    // A null reply is treated as a network failure. Nothing is counted, and the busy flag is
	    // released.
	    if (strXML != null) 
	    {
	   	    Element root = globalVariable.GetXML(strXML);

	   	    NodeList nodesVoucher = root.getElementsByTagName("Result");
	   	
	   	    Element eVoucher = (Element) nodesVoucher.item(0);
	   	    String ReturnCode = eVoucher.getAttribute("ReturnCode");
	   	    if (ReturnCode.equals("1")) 	   		    
	   	    {
	            NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
	   			Element eRuns = (Element) nodesRuns.item(0);
	   	
	   			UserName = eRuns.getAttribute("USER_NAME");
	   	    } 

		    // Only an empty USER_NAME is rejected. If ReturnCode is not "1", UserName keeps its
		    // initial "NULL".
		    if (UserName.equals("")) 
			{
				SendMsg("TicketEmpFail", "查無此員工,請重新操作.");
				mp12.start();				
			}else 
		  {
			    mp10.start();
			    
				globalVariable.clsBusStatus.iTotPeople ++;
				globalVariable.clsBusStatus.iBusPeople ++;
			    
			    ClassTicketEmpl CTE = new ClassTicketEmpl();
				     
			    sdfEmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    // Timestamps are always formatted in GMT+08:00, whatever the device zone is.
			    sdfEmp.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		     	dtEmp = new Date();
		     	String strDate;
		     	
		    	if (globalVariable.isDateCorrect) 
		    	{
					strDate = sdfEmp.format(dtEmp.getTime());
				}else
			    {
					// When the device date is not trusted, the date part is replaced by
					// strTodayDate. The time is kept from after the first space.
					strDate = globalVariable.strTodayDate +" "+ sdfEmp.format(dtEmp.getTime()).substring(sdfEmp.format(dtEmp.getTime()).indexOf(" ")+1);
			    }
		     	
		    	CTE.strUserID = StrID;
		    	CTE.strUserName = UserName;
		     	CTE.dtUp = strDate;
		     	CTE.strID起站 = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID;
		    	//+增加一筆員工資料到LisOfEmpl
		     	globalVariable.clsTicket.AddTicketEmpl(CTE);
		     	
		     	// The new entry's index is read back with SeekTicketEmpl after it has been added,
		     	// not taken from the list size.
		     	UpIndex = globalVariable.clsTicket.SeekTicketEmpl(StrID);
		     	
		        Log.d("tony",""+UpIndex);
		        UpUserID = StrID;
		        
		        try 
		        {
		 			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/EmpNo.txt",true);	 			
		 			// Each line is "ID,name,timestamp,start station ID", appended with CRLF.
		 			mFileWriter.write(StrID +","+UserName+","+ strDate +","+globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID+ "\r\n");
		 			mFileWriter.close();
		 	 	} catch (IOException e) {
		 			e.printStackTrace();
		 	 	}
		    	
		        int iColor = -1;
				String strMsg = String.format("員工證: %s  ...上車", UserName);
		   	
				mThread_EmpUpCar = new Thread(runEmpUpCar);
				mThread_EmpUpCar.start();	
				
		  		//加入列印
		 		Thread mThread = new Thread(runTicket);
		 		mThread.start();
		   			            
		 		mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
		 		mThread_UpdateBusStatus.start();
				
				SendMsg("ShowMsg", strMsg, iColor);
		   }
		    
	    	ConTicketCheck = true;
	    }else {
				SendMsg("TicketEmpFail", "網路不穩,請重新操作.");
				ConTicketCheck = true;
	          }
	}
	
	private void EmpDownCar(String StrID,int iIndex){
		
		mp11.start();
		
		// Alighting lowers only iBusPeople. iTotPeople, raised on boarding, is left unchanged.
		globalVariable.clsBusStatus.iBusPeople --;
		ClassTicketEmpl CTE = globalVariable.clsTicket.listOfTE.get(iIndex);
		String strName = CTE.strUserName;
        
        int iColor = -1;		
		String strMsg = String.format("員工證: %s  ...下車", strName);
        
        // DownIndex is set before the threads below are started.
        DownIndex = iIndex;
        
   		mThread_EmpDownCar = new Thread(runEmpDownCar);
		mThread_EmpDownCar.start();
		
  		//加入列印
 		Thread mThread = new Thread(runTicket);
 		mThread.start();
   			            
 		mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
 		mThread_UpdateBusStatus.start();
		
		SendMsg("ShowMsg", strMsg, iColor);
    	ConTicketCheck = true;   	
	}

	/**
	 * 檢查DVR票證
	 */
	private void ChkTicketDVR(){
		isHaveStation = false;
		Log.d("BmsDebug", "QRCode Length:" + globalVariable.DVRBarCodeLength);
	    if (globalVariable.DVRBarCodeLength>=180 && globalVariable.DVRBarCodeLength<=210) {
	    	strQRCode=globalVariable.DVRBarCodeValue;
	    	
	    	//從第一個英文字母開始取QRCode
	        for (int i=0;i<strQRCode.length();i++) {
	        	char temp = strQRCode.charAt(i);
	        	if (Character.isLetter(temp)) {
	                strQRCode = strQRCode.substring(i);
	                i=strQRCode.length();
	            }
	        }
	    }else{
	        ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
	        SendMsgVaoucher(1);
	        return;
	    }
		Log.d("BmsDebug",strQRCode);
		int strlen = strQRCode.length();
		Log.d("BmsDebug","strlen:"+strlen);
		if (strlen<=133)
		{
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		if (clsScanTicket.Analysis(strQRCode)==false)
		{
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		if (!(clsScanTicket.tkClassID.equals("K") || clsScanTicket.tkClassID.equals("A") ||
		      clsScanTicket.tkClassID.equals("S") || clsScanTicket.tkClassID.equals("F") ||
		      clsScanTicket.tkClassID.equals("L") || clsScanTicket.tkClassID.equals("G")) )
		{
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		if (!clsScanTicket.tkBustopStartID.matches("[a-zA-Z0-9|\\.]*"))
		{
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		if (!clsScanTicket.tkNumber.matches("[a-zA-Z0-9|\\.]*"))
		{
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		try {
			Integer.parseInt(clsScanTicket.tkMoney);
		} catch (NumberFormatException e) {
			ErrorMsg = "票證  格式  錯誤";
			SendMsg("TicketFail"," 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		String str路線編號 = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號;
		//==========================================================
		//前端直接判斷票號是否重覆
		strTicketNo = clsScanTicket.tkNumber;
		//若為全票回數票,比對票證時,須加上檢查號碼後才比對
		if ((clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)&&(clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1))
		{
			strTicketNo = strTicketNo + clsScanTicket.tkCheck;
		}
		int iIndex = globalVariable.clsTicket.SeekTicketBarcode(strTicketNo);
		Log.d("BmsDebug", strTicketNo);
		if (iIndex >= 0)    //-1:未找到票值資料
		{
			ErrorMsg = "票證  重覆  刷票";
			SendMsg("TicketFail"," 票證  重覆  刷票...");
			mp21.start();
			SendMsgVaoucher(2);
			return;
		}
		//判斷路線
    	int CheckIndex = 0;
    	boolean isCheckEndStop = false;
    	boolean isInThisRoute = false;
		if ((clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)&&(clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1))
		{
	    	for (int i=0;i<globalVariable.iStationCount;i++)
	    	{
	    		if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;

	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;

	    		}
	    		else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;

	    		}
	    	}
	    	//************************************************
	    	if (isCheckEndStop==true)
	    	{
		    	//For 全票
				for (int i=0;i<globalVariable.iStationCount;i++)
				{
				  if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
		
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }
				  else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				   }
				}
	    	}
			if (isInThisRoute==false)	//迄站站點不存在本路線上
			{
				ErrorMsg = "票證  路線  異常";
				SendMsg("TicketFail","票證  路線  異常...");
				mp20.start();
				mThread_TicketSectionError=new Thread(runTicketSectionError);
				mThread_TicketSectionError.start();
				TicketCheck = false;
				ConTicketCheck = false;
				SendMsg("TicketSectionError","");
				return;	
			}	    
		}else if ((clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1))
		{
			//For 來回
			//************************************************
	    	for (int i=0;i<globalVariable.iStationCount;i++)
	    	{
	    		if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	
	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}
	    		else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
	    		{
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}
	    	}
	    	//************************************************
	    	if (isCheckEndStop==true)
	    	{
				for (int i=0;i<globalVariable.iStationCount;i++)
				{
					//判斷迄站是否存在本路線上
				  if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
		
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }
				  else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }
				}
	    	}
			if (isInThisRoute==false)	//迄站站點不存在本路線上
			{
				ErrorMsg = "票證  路線  異常";
				SendMsg("TicketFail","票證  路線  異常...");
				mp20.start();
				mThread_TicketSectionError=new Thread(runTicketSectionError);
				mThread_TicketSectionError.start();
				TicketCheck = false;
				ConTicketCheck = false;
				SendMsg("TicketSectionError","");
				return;	
			}
		}else if ( (clsScanTicket.tkTypeName.trim().indexOf("補")!=-1) 
				|| (clsScanTicket.tkTypeName.trim().indexOf("寵物")!=-1)
				|| (clsScanTicket.tkTypeName.trim().indexOf("行李")!=-1))	//有補過票, 不管起訖站
		{
			
		}else
		{
			//For 其他票別
			//************************************************
	    	for (int i=0;i<globalVariable.iStationCount;i++)
	    	{
	    		if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
	    		{
	    			CheckIndex = i;
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	
	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
	    		{
	    			CheckIndex = i;
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
	    		{
	    			CheckIndex = i;
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}
	    		else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
	    		{
	    			CheckIndex = i;
	    			i = globalVariable.iStationCount;
	    			isCheckEndStop = true;
	    		}
	    	}
	    	//************************************************
	    	if (isCheckEndStop==true)
	    	{
	    		// 從起站開始逐步判斷迄站是否存在
	    		for (int i=CheckIndex;i<globalVariable.iStationCount;i++)
				{
				  if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
		
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }
				  else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
				  {
					  i = globalVariable.iStationCount;
					  isInThisRoute = true;
				  }
				}
	    	}
			if (isInThisRoute==false)	//迄站站點不存在本路線上
			{
				ErrorMsg = "票證  路線  異常";
				SendMsg("TicketFail","票證  路線  異常...");
				mp20.start();
				mThread_TicketSectionError=new Thread(runTicketSectionError);
				mThread_TicketSectionError.start();
				TicketCheck = false;
				ConTicketCheck = false;
				SendMsg("TicketSectionError","");
				return;	
			}
		}
		if (
			//全票回數票不判斷日期
			((clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)&&(clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1))
			|| (clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1)			//來回票不判斷日期
			|| (clsScanTicket.tkTypeName.trim().indexOf("補")!=-1)			//補償票不判斷日期
			||	(clsScanTicket.tkDate.equals(globalVariable.strTodayDate1))
			|| (clsScanTicket.tkDate.equals(globalVariable.strVoucherDate)))
		{

			if (((clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)&&(clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1)))
			{
				//語音撥放
				mp8.start();
				globalVariable.clsBusStatus.iBusTicketPeople++;
				globalVariable.clsBusStatus.iBusTicketMoney += Integer.parseInt(clsScanTicket.tkMoney);
			}else
			{
				//語音撥放
				if (clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)
				{
					mp1.start();
				}
				else{
					if (clsScanTicket.tkTypeName.trim().indexOf("半票")!=-1)
					{
						mp2.start();
					}else{
						if (clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1)
						{
							mp4.start();
						}else{
							if (clsScanTicket.tkTypeName.trim().indexOf("優惠")!=-1)
							{
								mp5.start();
							}else{
								if (clsScanTicket.tkTypeName.trim().indexOf("促銷")!=-1)
								{
									mp6.start();
								}else{
									if (clsScanTicket.tkTypeName.trim().indexOf("補")!=-1)
									{
										mp16.start();
									}else
										if (clsScanTicket.tkTypeName.trim().indexOf("孩童")!=-1)
										{
											mp17.start();
										}else
											if (clsScanTicket.tkTypeName.trim().indexOf("寵物")!=-1)
											{
												mp18.start();
											}else
												if (clsScanTicket.tkTypeName.trim().indexOf("行李")!=-1)
												{
													mp19.start();
												}else
												{
													mp7.start();
												}
								}
							}
						}
					}
				}
			}
			//前端統計站間人數
			//每站下車人數    格式:站序,人數
			try {
				FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false); 
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			//**************************************************
			if (((clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1)&&(clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1)))
			{
				//全票回數票要從迄站開始逐步往前找站
				for (int i = globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--)
				{
					if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 isHaveStation = true;
						 strStationID = clsScanTicket.tkBustopEndID;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;						
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 isHaveStation = true;
						 strStationID = clsScanTicket.tkBustopStartID;
						 break;	
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;
						 isHaveStation = true;
						 break;
					 }
				 }	
				for (int i = globalVariable.iStationIndex+1;i<globalVariable.iStationCount;i++)
				{
					try {
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true); 
						mFileWriter.write(String.valueOf(i)+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}	 			
			 	}
				if (isHaveStation == false )
				{
					strStationID = clsScanTicket.tkBustopEndID;
				}
			}else
			if ((clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1))
			{
				//來回票要從迄站開始逐步往前找站
				for (int i = globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--)
				{
					if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopEndID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 isHaveStation = true;
						 strStationID = clsScanTicket.tkBustopEndID;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;						
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;
						 isHaveStation = true;
						 break;
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 isHaveStation = true;
						 strStationID = clsScanTicket.tkBustopStartID;
						 break;	
					}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
					{
						 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
						 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
						 strStationID = clsScanTicket.tkBustopStartID;
						 isHaveStation = true;
						 break;
					 }
				 }	
				for (int i = globalVariable.iStationIndex+1;i<globalVariable.iStationCount;i++)
				{
					try {
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true); 
						mFileWriter.write(String.valueOf(i)+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}	 			
			 	}
				if (isHaveStation == false )
				{
					strStationID = clsScanTicket.tkBustopEndID;
				}				
			}else
				//補過票、寵物、行李以外的其他票
				if (!( (clsScanTicket.tkTypeName.trim().indexOf("補")!=-1) 
						|| (clsScanTicket.tkTypeName.trim().indexOf("寵物")!=-1)
						|| (clsScanTicket.tkTypeName.trim().indexOf("行李")!=-1)))
				{
					for (int i = globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--)
					{
						if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
						{
							 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
							 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
							 isHaveStation = true;
							 break;
						}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1))
						{
							 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
							 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
							 isHaveStation = true;
							 break;
						}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2))
						{
							 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
							 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
							 isHaveStation = true;
							 break;
						}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3))
						{
							 globalVariable.clsBusStatus.iDownPeople[i]++;		//下車累計
							 StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
							 isHaveStation = true;
							 break;
						}
					 }
					for (int i = globalVariable.iStationIndex+1;i<globalVariable.iStationCount;i++)
					{
						try {
							FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true); 
							mFileWriter.write(String.valueOf(i)+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}	 			
				 	}					
					strStationID = clsScanTicket.tkBustopEndID;
				}
			
			//******************************************			
			Log.d("BmsDebug", "台中站人數:"+globalVariable.clsBusStatus.iDownPeople[16]);
			//end  統計站間人數
			ClassSaveTicket CST = new ClassSaveTicket();
			CST.TicketVPK = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK;
			CST.TicketSN = strTicketNo;
			CST.StartStop = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID;
			globalVariable.clsTS.AddTicketData(CST);
			//記錄voucher id,vousher no,起站
    		try {
    			FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/Ticket.txt", true);
				mFileWriter.write(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK+","+strTicketNo+","+globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID+"\r\n");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			//record ticket no. money
			try {
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", true);
				mFileWriter.write(strTicketNo+","+clsScanTicket.tkMoney+","+clsScanTicket.tkBustopStartID+clsScanTicket.tkBustopEndID+"\r\n");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
			//補票、寵物、行李不算上車人數
			if (!(clsScanTicket.tkTypeName.trim().indexOf("補")!=-1 || clsScanTicket.tkTypeName.trim().indexOf("寵物")!=-1 || clsScanTicket.tkTypeName.trim().indexOf("行李")!=-1)) 
			{
				globalVariable.clsBusStatus.iBusPeople ++;//上車人數+1
				globalVariable.clsBusStatus.iBusPaperPeople ++;//上車紙本票人數+1
			}
			//==========================================================
			//記錄刷票
			ClassTicketBarcode CTB = new ClassTicketBarcode();
			CTB.iMoney = Integer.parseInt(clsScanTicket.tkMoney);
			CTB.str流水號 = strTicketNo;
			CTB.str迄站 = clsScanTicket.tkBustopStartID + clsScanTicket.tkBustopEndID;
			CTB.str路線 = clsScanTicket.tkRouteID;
			CTB.strQRCode = strQRCode;
			globalVariable.clsTicket.AddTicketBarcode(CTB);
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].f回收票值 = globalVariable.clsBusStatus.iBusMoney;
			String strTicket = String.format("紙本票: %s - %s ( %s ), NT:%s",clsScanTicket.tkBustopStartName,clsScanTicket.tkBustopEndName,clsScanTicket.tkTypeName,clsScanTicket.tkMoney);
			Thread mThread = new Thread(runTicket);            
		    mThread.start();
		    mThread_UpdatePeople=new Thread(runUpdatePeople);
		    mThread_UpdatePeople.start();
		    mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
		    mThread_UpdateBusStatus.start();					//更新UI與站間人數
			SendMsg("ShowMsg",strTicket,-1);
			return;				
		}
		else
		{
			//***************************************************************
			ErrorMsg = "票證  日期  異常";
			SendMsg("TicketFail","票證  日期  異常...");
			mp22.start();
			mThread_TicketDateError=new Thread(runTicketDateError);
			mThread_TicketDateError.start();
			TicketCheck = false;
			ConTicketCheck = false;
    		SendMsg("TicketSectionError","");
    		return;
		}		
	}    

	//檢查QRCode是否正確
				private void ChkTicket2()
				{
					isHaveStation = false;
					int iDatalen = globalVariable.clsBarCodeScan.iDatalen;
					Log.d("tony", "QRCode Length:" + iDatalen);
					if (iDatalen < 180 && iDatalen > 210) {
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}
					new String(globalVariable.clsBarCodeScan.rxData, Charset.forName("BIG-5"));
					strQRCode = new String(globalVariable.clsBarCodeScan.rxData).trim();
					for (int i = 0; i < strQRCode.length(); i++) {
						char c = strQRCode.charAt(i);  //檢查英文
						if (Character.isLetter(c)) {
							strQRCode = strQRCode.substring(i);
							i = strQRCode.length();
						}
					}
					new String(globalVariable.clsBarCodeScan.rxData, Charset.forName("BIG-5"));
					Log.d("tony", strQRCode);
					int strlen = strQRCode.length();
					Log.d("tony", "strlen:" + strlen);
					if (strlen <= 133) {
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}
					if (clsScanTicket.Analysis(strQRCode) == false) {
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}
					if (clsScanTicket.tkClassID.equals("K")
							|| clsScanTicket.tkClassID.equals("A")
							|| clsScanTicket.tkClassID.equals("S")
							|| clsScanTicket.tkClassID.equals("F")
							|| clsScanTicket.tkClassID.equals("L")
							|| clsScanTicket.tkClassID.equals("G")) {
					} else {
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}
					if (clsScanTicket.tkBustopStartID.matches("[a-zA-Z0-9|\\.]*") == false){
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}
					if (clsScanTicket.tkNumber.matches("[a-zA-Z0-9|\\.]*") == false)
					{
						ErrorMsg = "票證  格式  錯誤";
						SendMsg("TicketFail", " 票證  格式  錯誤...");
						mp99.start();
						SendMsgVaoucher(1);
						mThread_Again4 = new Thread(runAgain4);
						mThread_Again4.start();
						return;
					}

					String str路線編號 = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號;

					//全票回數票的票號加上檢查碼
					strTicketNo = clsScanTicket.tkNumber;
					if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1
							&& clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
						strTicketNo = strTicketNo + clsScanTicket.tkCheck;
					}

					//檢查是否重複刷票
					int iIndex = globalVariable.clsTicket.SeekTicketBarcode(strTicketNo);
					Log.d("tony", strTicketNo);
					if (iIndex >= 0) {
						ErrorMsg = "票證  重覆  刷票";
						SendMsg("TicketFail", " 票證  重覆  刷票...");
						mp21.start();
						SendMsgVaoucher(2);
						return;
					}

					//判別是否為同一路線，檢查票證上車站是否屬於此路線的站點
					boolean isCheckStartStop = false;
					boolean isCheckEndStop = false;
					boolean isInThisRoute = false;
					int CheckIndex = 0;
					if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1
							&& clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
						for (int i = 0; i < globalVariable.iStationCount; i++) {
							if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							}
						}
						if (isCheckStartStop == true) {
							for (int i = 0; i < globalVariable.iStationCount; i++) {
								if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								}
							}
						}
						if (isCheckEndStop == false) {
							isInThisRoute = false;
						} else {
							isInThisRoute = true;
						}

						if (isInThisRoute == false) {
							ErrorMsg = "票證  路線  異常";
							SendMsg("TicketFail", "票證  路線  異常...");
							mp20.start();
							mThread_TicketSectionError = new Thread(runTicketSectionError); //顯示票證  路線  異常...
							mThread_TicketSectionError.start();
							TicketCheck = false;
							ConTicketCheck = false;
							SendMsg("TicketSectionError",""); //顯示票證  路線異常
							return;
						}
					} else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) {
						for (int i = 0; i < globalVariable.iStationCount; i++) {
							if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
								isCheckStartStop = true;
								i = globalVariable.iStationCount;
							}
						}
						if (isCheckStartStop == true) {
							for (int i = 0; i < globalVariable.iStationCount; i++) {
								if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									isCheckEndStop = true;
									i = globalVariable.iStationCount;
								}
							}
						}
						if (isCheckEndStop == false) {
							isInThisRoute = false;
						} else {
							isInThisRoute = true;
						}

						if (isInThisRoute == false) {
							ErrorMsg = "票證  路線  異常";
							SendMsg("TicketFail", "票證  路線  異常...");
							mp20.start();
							mThread_TicketSectionError = new Thread(runTicketSectionError); //顯示票證  路線  異常...
							mThread_TicketSectionError.start();
							TicketCheck = false;
							ConTicketCheck = false;
							SendMsg("TicketSectionError", ""); //顯示票證  路線異常
							return;
						}
					}else {
						if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("行李") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1){
						}else{
							for (int i = 0; i < globalVariable.iStationCount; i++) {
								if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									isCheckStartStop = true;
									CheckIndex = i;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									isCheckStartStop = true;
									CheckIndex = i;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									isCheckStartStop = true;
									CheckIndex = i;
									i = globalVariable.iStationCount;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									isCheckStartStop = true;
									CheckIndex = i;
									i = globalVariable.iStationCount;
								}
							}
							if (isCheckStartStop == true){
								for (int i = CheckIndex; i < globalVariable.iStationCount; i++)
								{
									if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
										isCheckEndStop = true;
										i = globalVariable.iStationCount;
									} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
										isCheckEndStop = true;
										i = globalVariable.iStationCount;
									} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
										isCheckEndStop = true;
										i = globalVariable.iStationCount;
									} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
										isCheckEndStop = true;
										i = globalVariable.iStationCount;
									}
								}
							}
							if (isCheckEndStop == false){
								isInThisRoute = false;
							}else{
								isInThisRoute = true;
							}

							if (isInThisRoute == false)
							{
								ErrorMsg = "票證  路線  異常";
								SendMsg("TicketFail", "票證  路線  異常...");
								mp20.start();
								mThread_TicketSectionError = new Thread(runTicketSectionError); //顯示票證  路線  異常...
								mThread_TicketSectionError.start();
								TicketCheck = false;
								ConTicketCheck = false;
								SendMsg("TicketSectionError",""); //顯示票證  路線  異常
								return;
							}
						}
					}

					boolean isCheckDate = false;
					if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1
							&& clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
						isCheckDate = true;
					} else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) {
						isCheckDate = true;
					} else if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1){
						isCheckDate = true;
					} else {
						if (clsScanTicket.tkDate.equals(globalVariable.strTodayDate1) == true) {
							isCheckDate = true;
						}
						if (clsScanTicket.tkDate.equals(globalVariable.strVoucherDate) == true) {
							isCheckDate = true;
						}
					}

					if (isCheckDate == false) {
						ErrorMsg = "票證  日期  異常";
						SendMsg("TicketFail", "票證  日期  異常...");
						mp22.start();
						mThread_TicketDateError = new Thread(runTicketDateError); //顯示票證  日期  異常...
						mThread_TicketDateError.start();
						TicketCheck = false;
						ConTicketCheck = false;
						SendMsg("TicketSectionError","");
						return;
					}
					else{
						if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1
								&& clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
							mp8.start();
							globalVariable.clsBusStatus.iBusTicketPeople ++;
							globalVariable.clsBusStatus.iBusTicketMoney = globalVariable.clsBusStatus.iBusTicketMoney +
									Integer.parseInt(clsScanTicket.tkMoney);
						} else if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1) {
							mp1.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("半票") != -1) {
							mp2.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) {
							mp4.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("優惠") != -1) {
							mp5.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("促銷") != -1) {
							mp6.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1) {
							mp16.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("孩童") != -1) {
							mp17.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1) {
							mp18.start();
						} else if (clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {
							mp19.start();
						} else {
							mp7.start();
						}

						//初始化每站下車人次狀態
						try {
							FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
							mFileWriter.write("");
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1
								&& clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
							for (int i = globalVariable.iStationCount - 1; i > globalVariable.iStationIndex; i--) {
								if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								}
								if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								}
							}

							for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {
								//寫入每站下車人次狀態
								try {
									FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
									mFileWriter.write(i + "," + globalVariable.clsBusStatus.iDownPeople[i] + "\r\n");
									mFileWriter.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							if (isHaveStation == false) {
								strStationID = clsScanTicket.tkBustopEndID;
							}
						}  else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) {
							for (int i = globalVariable.iStationCount - 1; i > globalVariable.iStationIndex; i--) {
								if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopEndID;
									isHaveStation = true;
									break;
								}
								if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									strStationID = clsScanTicket.tkBustopStartID;
									isHaveStation = true;
									break;
								}
							}

							for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {
								//寫入每站下車人次狀態
								try {
									FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
									mFileWriter.write(i + "," + globalVariable.clsBusStatus.iDownPeople[i] + "\r\n");
									mFileWriter.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							if (isHaveStation == false) {
								strStationID = clsScanTicket.tkBustopEndID;
							}
						} else if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {

						} else {
							for (int i = globalVariable.iStationCount - 1; i > globalVariable.iStationIndex; i--) {
								Log.d("tony", "ticket index:" + i);
								if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									isHaveStation = true;
									break;
								} else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
									globalVariable.clsBusStatus.iDownPeople[i]++;
									StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
									isHaveStation = true;
									break;
								}
							}
							for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {
								//寫入每站下車人次狀態
								try {
									FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
									mFileWriter.write(i + "," + globalVariable.clsBusStatus.iDownPeople[i] + "\r\n");
									mFileWriter.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							strStationID = clsScanTicket.tkBustopEndID;
						}
						Log.d("tony", "台中站人數:" + globalVariable.clsBusStatus.iDownPeople[16]);
						//儲存票證
						ClassSaveTicket CST = new ClassSaveTicket();
						CST.TicketVPK = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK;
						CST.TicketSN = strTicketNo;
						CST.StartStop = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID;
						globalVariable.clsTS.AddTicketData(CST);

						//建立票證資料
						try {
							FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/Ticket.txt", true);
							mFileWriter.write(

									globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK + ","
											+ strTicketNo + ","
											+ globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID + "\r\n"
							);
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						//建立票號資料
						try {
							FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", true);
							mFileWriter.write(
									strTicketNo + "," + clsScanTicket.tkMoney + "," + clsScanTicket.tkBustopStartID + clsScanTicket.tkBustopEndID + "\r\n"
							);
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1
								|| clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {

						} else {
							globalVariable.clsBusStatus.iBusPeople ++;
							globalVariable.clsBusStatus.iBusPaperPeople ++;
						}
						ClassTicketBarcode CTB = new ClassTicketBarcode();
						CTB.iMoney = Integer.parseInt(clsScanTicket.tkMoney);
						CTB.str流水號 = strTicketNo;
						CTB.str路線 = clsScanTicket.tkRouteID;
						CTB.str迄站 = clsScanTicket.tkBustopStartID + clsScanTicket.tkBustopEndID;
						CTB.strQRCode = strQRCode;
						globalVariable.clsTicket.AddTicketBarcode(CTB);
						globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].f回收票值 = globalVariable.clsBusStatus.iBusMoney;

						int iColor = Color.WHITE;
						String strMsg = String.format("紙本票: %s - %s ( %s ), NT:%s",
								clsScanTicket.tkBustopStartName, clsScanTicket.tkBustopEndName,
								clsScanTicket.tkTypeName, clsScanTicket.tkMoney);
						new Thread(runTicket).start();

						mThread_UpdatePeople = new Thread(runUpdatePeople);
						mThread_UpdatePeople.start();

						mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
						mThread_UpdateBusStatus.start();
						SendMsg("ShowMsg", strMsg, iColor);
						return;
					}
				}

	// Ticket-handling logic: plays a sound for the scanned ticket type, records station passenger counts
	// and writes ticket records to storage.
	/**
	 * Handles one scanned paper ticket: plays the sound for its type, counts the rider, rewrites
	 * the per-station alighting file and appends the ticket records. The menu images and both
	 * check flags are set back only at the end. A parse failure or other runtime exception on the
	 * way leaves them as they were.
	 */
	private void ChkTicketSection() {
		
		// A full-fare multi-ride ticket is tested first, so it gets mp8 and the ticket people and
		// money totals. Only this branch adds to iBusTicketPeople and iBusTicketMoney.
		if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1 && clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
			mp8.start();
			globalVariable.clsBusStatus.iBusTicketPeople = globalVariable.clsBusStatus.iBusTicketPeople + 1;
			// Integer.parseInt throws NumberFormatException on a non-numeric or empty tkMoney.
			// This happens before any file is touched.
			globalVariable.clsBusStatus.iBusTicketMoney = globalVariable.clsBusStatus.iBusTicketMoney
					+ Integer.parseInt(clsScanTicket.tkMoney);
		} else {

			// The first substring that matches wins. A type name holding both 全票 and 來回 plays mp1,
			// so reordering these tests changes which sound plays.
			if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1) {
				mp1.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("半票") != -1) {
				mp2.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) {
				mp4.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("優惠") != -1) {
				mp5.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("促銷") != -1) {
				mp6.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1) {
				mp16.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("孩童") != -1) {
				mp17.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1) {
				mp18.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {
				mp19.start();
			} else {
				mp7.start();
			}
		}
		
		try {
            // Truncates the alighting file before the branches below append to it. For 補, 寵物 and
            // 行李 tickets no rows are appended, so the file stays empty after this call.
            FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
            
            mFileWriter.write("");
            mFileWriter.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
		//清站點下車人數檔
		
        if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1 && clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
        	//設定下車站的下車人數
        	for(int i=globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--){   
				// The scan runs from the last station down to iStationIndex+1, so the farthest
				// matching later station is counted. The current and earlier stations never are.
				// At each station the end ID is tried against all four codes before the start ID.
				// A start match at a farther station therefore beats an end match at a nearer one.
				if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}  
			}
			//將站點下車人數寫入至下車人數檔
			for (int i = globalVariable.iStationIndex+1; i < globalVariable.iStationCount; i++) {   
				// One row is written for every later station, zeros included, reopening the file
				// each time. Station 5 with 2 riders gives "5,2\r\n". An IOException loses only
				// that row, and the loop goes on.
				try {    
		            FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
		            mFileWriter.write(i+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
		            mFileWriter.close();
		        } catch(IOException e) {  
		            e.printStackTrace();  
		        }
			}
			
			//如果不再站序表，則設定本站
			if (!isHaveStation) {
				// With no match in the station table, the ticket's end ID is used as the station.
				strStationID = clsScanTicket.tkBustopEndID;
			}
		} else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) { 
			
        	// Same search as the multi-ride branch: farthest later station first, end ID before
        	// start ID.
        	for(int i=globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--){   
				if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}  
			}
			//將站點下車人數寫入至下車人數檔
			for (int i = globalVariable.iStationIndex+1; i < globalVariable.iStationCount; i++) {   
				try {    
		            FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
		            mFileWriter.write(i+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
		            mFileWriter.close();
		        } catch(IOException e) {  
		            e.printStackTrace();  
		        }
			}
			
			//如果不再站序表，則設定本站
			if (!isHaveStation) {
				strStationID = clsScanTicket.tkBustopEndID;
			}
		} else if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1 || clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1
				|| clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {
			//掃描特殊票種不用加電子票作業
		}else {
			
			//設定下車站的下車人數
        	for(int i=globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--){   
        		Log.d("TaskOpen", "ticket index:"+ i);
        		// Only the end ID is matched here. A ticket whose end is not among the later
        		// stations adds to no station count.
        		if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					isHaveStation = true;
					break;
				}  
			}
			
			//將站點下車人數寫入至下車人數檔
			for (int i = globalVariable.iStationIndex+1; i < globalVariable.iStationCount; i++) {   
				try {    
		            FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
		            mFileWriter.write(i+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
		            mFileWriter.close();
		        } catch(IOException e) {  
		            e.printStackTrace();  
		        }
			}
			
			// Set to the end ID whether or not a station matched.
			strStationID = clsScanTicket.tkBustopEndID;
			
		}
		
		
		// Special types skip the station counts but are still saved here, written to both files
		// and added as a barcode.
		ClassSaveTicket CST = new ClassSaveTicket();
		CST.TicketVPK = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK;
		CST.TicketSN = strTicketNo;
		CST.StartStop = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID;
		globalVariable.clsTS.AddTicketData(CST);
		
		//將票券資料寫入檔案
		try {    
            FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/Ticket.txt", true);
            // Row is VPK,serial,start station ID of the current run cvo[iIndex], not of the
            // ticket.
            mFileWriter.write(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK+","+strTicketNo+","+globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID+"\r\n");
            mFileWriter.close();
        } catch(IOException e) {  
            e.printStackTrace();  
        }
		
		//記錄流水號,金額,起訖站
		try {    
            FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", true);
            // Start and end IDs are joined with no separator: "A01" and "B05" give "A01B05". The
            // same joined value goes into str迄站 below.
            mFileWriter.write(strTicketNo+","+clsScanTicket.tkMoney+","+clsScanTicket.tkBustopStartID+clsScanTicket.tkBustopEndID+"\r\n");
            mFileWriter.close();
        } catch(IOException e) {  
            e.printStackTrace();  
        }
		
		
		//設定車機上下車人數
		if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1 || clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1
				|| clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {
			//掃描特殊票種不用加人次
			
		} else {
			// 補, 寵物 and 行李 tickets do not add to the rider counts.
			globalVariable.clsBusStatus.iBusPeople = globalVariable.clsBusStatus.iBusPeople + 1;
			globalVariable.clsBusStatus.iBusPaperPeople = globalVariable.clsBusStatus.iBusPaperPeople + 1;
		}

		ClassTicketBarcode CTB = new ClassTicketBarcode();

		// Parsed again here. In the non-multi-ride branches this is the first parse. If it fails,
		// the file rows and rider counts above are already written but the barcode is not added.
		CTB.iMoney = Integer.parseInt(clsScanTicket.tkMoney);
		CTB.str流水號 = strTicketNo;
		CTB.str迄站 = clsScanTicket.tkBustopStartID + clsScanTicket.tkBustopEndID;
		CTB.str路線 = clsScanTicket.tkRouteID;
		CTB.strQRCode = strQRCode;
		globalVariable.clsTicket.AddTicketBarcode(CTB);

		// iBusMoney is not changed in this method. The fare of a multi-ride ticket was added to
		// iBusTicketMoney instead.
		globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].f回收票值 = globalVariable.clsBusStatus.iBusMoney;  //收到的票價總額
		
		int iColor = Color.WHITE;
		String strDisplay = String.format("紙本票: %s - %s ( %s ), NT:%s", clsScanTicket.tkBustopStartName,
				clsScanTicket.tkBustopEndName, clsScanTicket.tkTypeName, clsScanTicket.tkMoney);
		// The three threads start after all counters above are updated, so they read this ticket's
		// values. They run alongside the message and the re-enabling below, with no ordering
		// between them.
		Thread mThread = new Thread(runTicket);
		mThread.start();
		
		mThread_UpdatePeople = new Thread(runUpdatePeople);
		mThread_UpdatePeople.start();
		
		mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
		mThread_UpdateBusStatus.start(); 
		
		SendMsg("ShowMsg", strDisplay, iColor);

		TicketCheck = true;
		ConTicketCheck = true;

		( (ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true);
		

		( (ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
		
		( (ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);

		( (ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);

		( (ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
		}

	/**
	 * This method validates the scanned QR data and looks the ticket up in the special list. On a
	 * hit it plays a prompt, lowers the down-count of the matching station ahead, rewrites
	 * StationPeople.txt and starts the two update threads. Every format failure sets ErrorMsg,
	 * posts TicketFail, plays mp99, reports type 1 and frees the check for the next scan.
	 */
	private void ChkTicketSpecial() {
		if (ConTicketCheckSpecial == true ) {
			ConTicketCheckSpecial = false;
		}
		int iDatalen =globalVariable.clsBarCodeScan.iDatalen;
		Log.d("bmsdebug", "QRCode Length:"+iDatalen);
		// never true: the scan is not rejected by its length here, short data fails the strlen check below
		if (iDatalen<180 && iDatalen > 210) {
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		
		String strData1 = new String(globalVariable.clsBarCodeScan.rxData, Charset.forName("BIG-5"));
		
		// This is the text that gets parsed. trim() strips characters up to U+0020 from both ends,
		// including padding NULs.
		strQRCodeSpecial = new String(globalVariable.clsBarCodeScan.rxData).trim();
		int	i = 0;
		// drop everything before the first letter
		for (i=0 ; i < strQRCodeSpecial.length() ; i++) {  
			if (Character.isLetter(strQRCodeSpecial.charAt(i))) {
				strQRCodeSpecial = strQRCodeSpecial.substring(i);
				// Setting i to the new length ends the loop, so only the first letter cuts the
				// string. If no letter is found, the string is left unchanged.
				i = strQRCodeSpecial.length();
			}
		}
		
		new String(globalVariable.clsBarCodeScan.rxData, Charset.forName("BIG-5"));
		Log.d("bmsdebug",strQRCodeSpecial);
		
		int strlen = strQRCodeSpecial.length();
		Log.d("bmsdebug", "strlen:"+strlen);
		// After trimming and cutting, the text must be at least 134 characters long.
		if (strlen <= 133 ) {
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			ConTicketCheckSpecial = true;
			return;
		}
		if (!clsScanTicket.Analysis(strQRCodeSpecial)) {
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			ConTicketCheckSpecial = true;
			return;
		}
		// The class ID must be exactly one of K, A, S, F, L or G, and the comparison is
		// case-sensitive.
		if ((clsScanTicket.tkClassID.equals("K")   == false) &&
			(clsScanTicket.tkClassID.equals("A")   == false) &&
			(clsScanTicket.tkClassID.equals("S")   == false) && 
			(clsScanTicket.tkClassID.equals("F")   == false) &&
			(clsScanTicket.tkClassID.equals("L")   == false) &&
			(clsScanTicket.tkClassID.equals("G")   == false)){
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			ConTicketCheckSpecial = true;
			return;
		}
		// Letters, digits, '|' and '.' are allowed. Because of the `*`, an empty ID also passes.
		if (clsScanTicket.tkBustopStartID.matches("[a-zA-Z0-9|\\.]*") == false ) {
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			ConTicketCheckSpecial = true;
			return;
		}
		
		if (clsScanTicket.tkNumber.matches("[a-zA-Z0-9|\\.]*") == false ) {
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			ConTicketCheckSpecial = true;
			return;
		}
		
		// Only a ticket whose type contains "全票" and whose class contains "回數票" is looked up with
		// tkCheck appended. For example, number "A123" with check "7" is looked up as "A1237".
		// Every other ticket is looked up by tkNumber alone.
		strTicketNoSpecial=clsScanTicket.tkNumber;
		if (clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1 && clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1) {
			strTicketNoSpecial = strTicketNoSpecial + clsScanTicket.tkCheck;
		}
		// This local iIndex hides the field of the same name, and every station loop below reuses
		// this local as its counter.
		int iIndex = globalVariable.clsTicket.SeekTicketBarcodeSpecial(strTicketNoSpecial);
		// A ticket that is not in the list only plays mp24. No counts change and no threads start.
		if (iIndex < 0 ) {//No find TicketNo on the List
			mp24.start();
			if (ConTicketCheckSpecial == false ) {
				ConTicketCheckSpecial = true;
			}
			return ;
		}else{
			// The voice prompt is picked by the first substring that matches, in this order. A
			// type containing both "全票" and "來回" therefore plays mp27.
			if (clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1 && clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1) {
				mp26.start();//回數票提示語音
				globalVariable.clsBusStatus.iBusTicketPeople--;
				// Only this combination touches iBusTicketPeople and iBusTicketMoney.
				// Integer.parseInt throws NumberFormatException if tkMoney is not a plain integer,
				// and that happens after the count has already been decremented.
				globalVariable.clsBusStatus.iBusTicketMoney = globalVariable.clsBusStatus.iBusTicketMoney - Integer.parseInt(clsScanTicket.tkMoney);
			}else if (clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1) {
				mp27.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("半票")!=-1) {
				mp28.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1) {
				mp29.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("優惠")!=-1) {
				mp25.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("促銷")!=-1) {
				mp30.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("補")!=-1) {
				mp31.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("孩童")!=-1) {
				mp32.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("寵物")!=-1) {
				mp35.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("行李")!=-1) {
				mp36.start();
			}

			else{
				mp33.start();
			}
			
			try {
				// This truncates StationPeople.txt before the append loops refill it. The doubled
				// slash names the same file as the single-slash path used below. For 補, 寵物 and 行李
				// tickets nothing is appended, so the file is left empty.
				FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt",false);
				mFileWriter.write("");	
				mFileWriter.close();			
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1 && clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1) {
				// The scan runs from the last station down to the one just after iStationIndex, so
				// the match farthest along the route wins. Stations at or before the current index
				// are never changed. At each index the four end-stop codes are tried before the
				// four start-stop codes.
				for (iIndex=globalVariable.iStationCount -1 ;iIndex > globalVariable.iStationIndex;iIndex--) {
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號1)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號2)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號3)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					// also match the ticket's start stop
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號1)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號2)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號3)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					
					
				}//for
				
				// Each station after the current one gets one "index,count\r\n" line, and the file
				// is reopened in append mode every time. For example, iStationIndex 2 with
				// iStationCount 5 writes the lines for 3 and 4. If no station lies ahead, nothing
				// is written.
				for (iIndex = globalVariable.iStationIndex +1 ;iIndex < globalVariable.iStationCount;iIndex++) {
					try {
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt",true);
						mFileWriter.write(iIndex+","+globalVariable.clsBusStatus.iDownPeople[iIndex]+"\r\n");						
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}
				if (isHaveStation == false) {
					strStationID = clsScanTicket.tkBustopEndID;
				}
			}
			else if (clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1) {
				for (iIndex=globalVariable.iStationCount -1 ;iIndex > globalVariable.iStationIndex;iIndex--) {
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號1)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號2)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號3)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					// also match the ticket's start stop
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號1)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號2)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號3)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					
					
				}//for
				
				for (iIndex = globalVariable.iStationIndex +1 ;iIndex < globalVariable.iStationCount;iIndex++) {
					try {
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt",true);
						mFileWriter.write(iIndex+","+globalVariable.clsBusStatus.iDownPeople[iIndex]+"\r\n");						
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}
				// no station matched: fall back to the ticket's end stop
				if (isHaveStation == false) {
					strStationID = clsScanTicket.tkBustopEndID;
				}

			}
			else if (clsScanTicket.tkTypeName.trim().indexOf("補")!= -1 || clsScanTicket.tkTypeName.trim().indexOf("寵物")!= -1 || clsScanTicket.tkTypeName.trim().indexOf("行李")!= -1) {
				// these tickets do not change the station counts
			}
			else {//指定站下車
				// This branch matches only the end stop, and strStationID is set to the end stop
				// whether or not a station matched.
				for (iIndex=globalVariable.iStationCount -1 ;iIndex > globalVariable.iStationIndex;iIndex--) {
					Log.d("bmsdebug", "ticket index:"+iIndex);
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號1)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號2)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號3)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						isHaveStation = true ;
						break;
					}
				}//for  
				
				
				for (iIndex = globalVariable.iStationIndex +1 ;iIndex < globalVariable.iStationCount;iIndex++) {
					try {
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt",true);
						mFileWriter.write(iIndex+","+globalVariable.clsBusStatus.iDownPeople[iIndex]+"\r\n");						
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}
				
				strStationID = clsScanTicket.tkBustopEndID;
								
			}
			
			globalVariable.clsTicket.ReStoreTicketNo();		
			
			// 補, 寵物 and 行李 tickets leave the passenger counts alone. Every other ticket lowers
			// both iBusPeople and iBusPaperPeople by one.
			if (clsScanTicket.tkTypeName.trim().indexOf("補")!= -1 || clsScanTicket.tkTypeName.trim().indexOf("寵物")!= -1 || clsScanTicket.tkTypeName.trim().indexOf("行李")!= -1) {
			}	
			else {
				globalVariable.clsBusStatus.iBusPeople--;
				globalVariable.clsBusStatus.iBusPaperPeople --;
			}
			
			// SpecialInit is posted before the two worker threads start.
			SendMsg("SpecialInit", "Success");
			mThread_TicketSpecialDown = new Thread(runTicketSpecialDown);
			mThread_TicketSpecialDown.start();
			
			mThread_UpdatePeopleSpecial = new Thread(runUpdatePeopleSpecial);                   
			mThread_UpdatePeopleSpecial.start();
			
			if (ConTicketCheckSpecial == false ) {
				ConTicketCheckSpecial = true;
			}
		}		
	}
		
	/**
	 * This posts Msg, Value and a TxtColor of 0 to handleMessageSub.
	 */
	private void SendMsg(String Msg,String Value ) {
		Bundle countBundle = new Bundle();  
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);		
		countBundle.putInt("TxtColor", 0);
		Message msg = new Message();  
		msg.setData(countBundle);  
		handleMessageSub.sendMessage(msg);
	}
	private void SendMsg(String Msg,String Value,int iTxtColor ) {
		Bundle countBundle = new Bundle();  
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);		
		countBundle.putInt("TxtColor", iTxtColor);
		Message msg = new Message();  
		msg.setData(countBundle);  
		handleMessageSub.sendMessage(msg);
	}
	/**
	 * Unlike the other overloads, this one puts Data and no TxtColor into the bundle.
	 */
	private void SendMsg(String Msg,String Value,String Data ) {
		Bundle countBundle = new Bundle();  
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);		
		countBundle.putString("Data", Data);
		Message msg = new Message();  
		msg.setData(countBundle);  
		handleMessageSub.sendMessage(msg);
	}
	
	/**
	 * iType 0 reports a route problem and 2 a repeated scan. Any other value, including the 1 used
	 * by the checks above, gives the generic ticket message. The trip is taken from cvo at
	 * clsVaoucher.iIndex.
	 */
	private void SendMsgVaoucher(int  iType) {
			String strMsg,strDate2 ;
			
			switch (iType) {
			case 0:
				strMsg = String.format("[%s]-[%s]-[%s]:  執行 趟次[%s] 票證  路線 異常",globalVariable.clsConfig.cfgEMMC.strBusNo,globalVariable.clsConfig.cfgSD.strDriName,globalVariable.clsVaoucher.str駛車憑單,globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str趟次);
				break;
			case 2:
				strMsg = String.format("[%s]-[%s]-[%s]:  執行 趟次[%s] 票證  重覆  刷票",globalVariable.clsConfig.cfgEMMC.strBusNo,globalVariable.clsConfig.cfgSD.strDriName,globalVariable.clsVaoucher.str駛車憑單,globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str趟次);
				break;
			default:
				strMsg = String.format("[%s]-[%s]-[%s]:  執行 趟次[%s] 票證異常",globalVariable.clsConfig.cfgEMMC.strBusNo,globalVariable.clsConfig.cfgSD.strDriName,globalVariable.clsVaoucher.str駛車憑單,globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str趟次);
				break;
			}
			
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				// The time is always formatted as GMT+08:00, whatever the device's time zone.
				sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08:00")) ; 
				Date dt = new Date();    
				if (globalVariable.isDateCorrect) {
					strDate2 = sdf2.format(dt.getTime());
				}else{
					// device date is not trusted: keep only the time part
					strDate2 =  globalVariable.strTodayDate2 + " " + sdf2.format(dt.getTime()).substring(sdf2.format(dt.getTime()).indexOf(" ") + 1);
				}
				globalVariable.WebSendMsg(strDate2, globalVariable.clsConfig.cfgEMMC.strBusNo, "","","",strMsg,"100");
		
	}
}
