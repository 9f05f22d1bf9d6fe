package com.pelledor.bms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity that plays announcements, posts bus and station records to the web service, and reacts
 * to system time changes; most work runs in background Runnables that read shared state from
 * GlobalVariable.
 */
public class TaskOpenActivity extends Activity {
    private GlobalVariable globalVariable;
    private static final String dvrField = "DVR";
    private static final String data = "DATA";
    private boolean isRunning = false;
    private boolean Stationbl = false;
    private boolean RouteETCbl = false;
    private boolean RouteETCbl1 = false;
    private float InRadius = 40;
    private float InRadius1 = 40;
    private float InRadius2 = 150;
    private float InRadius3 = 40;
    private float OutRadius = 50;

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
    private double EARTH_RADIUS = 6378137;
    private ClassScanTicket clsScanTicket;
    private boolean ConTicketCheck = true;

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
    private Date dt1ETC;
    private Date dt2;
    private Date dt3;
    private Date dtEmp;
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

    private SimpleDateFormat sdf1;
    private SimpleDateFormat sdf2;
    private SimpleDateFormat sdf3;
    private SimpleDateFormat sdfEmp;

    private DynamicGuiSetting dynamicGuiS;
    private static IntentFilter s_intentFilter;

    static {
        // Created empty here; actions must be added before it is used to register a receiver.
        s_intentFilter = new IntentFilter();
    }

    private String strQRCode;
    private String strQRCodeSpecial;
    private SharedPreferences settings;
    private int iDVR = 30;

    private String strSeatStation = "0";

    private boolean isFirstOnOne = true;
    public boolean isLongClick = false;
    private String LightHour = "";

    public String ShowTime = "";
    private String StrBarCode;
    private int iDatalen;

    private String LogID = "";
    private String LogException = "";

    private String SendRecordETC = "";
    private String SendRecordETC1 = "";
    private String SendRecordETC2 = "";
    private String SendRecordETC3 = "";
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

    private int iIndex = 0;
    public int UpIndex = 0;
    public int DownIndex = 0;
    public String UpUserID = "";
    public String DownUserID = "";

    public String ErrorMsg = "";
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
    private boolean ConTicketCheckSpecial = true;

    /**
     * Character class matching one punctuation character, covering both ASCII and full-width
     * forms.
     */
    private String regEx = "[-_`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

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
                strDate = globalVariable.strTodayDate + " " + sdf1.format(dt1.getTime()).substring(sdf1.format(dt1.getTime()).indexOf(" "));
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
                strDate = globalVariable.strTodayDate + " " + sdf1.format(dt1.getTime()).substring(sdf1.format(dt1.getTime()).indexOf(" "));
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
                strDate = globalVariable.strTodayDate + " " + sdf1.format(dt1.getTime()).substring(sdf1.format(dt1.getTime()).indexOf(" "));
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
            while (globalVariable.clsThread.isCurWorking && isRunning) {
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

}
