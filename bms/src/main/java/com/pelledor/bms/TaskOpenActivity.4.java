package com.pelledor.bms;

import android.app.Activity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds the runnables that report station and ETC events to Record.asmx/RecordBroadcast. Every
 * report sends bus_no, datetime, onsite, station_id and trip_distance in that order. The runnables
 * differ only in station_id, onsite and which timestamp fields they fill.
 */
public class TaskOpenActivity  extends Activity {
    /**
     * Must be set before any runnable runs. Every run() dereferences it, and through it LRMBusNo
     * and clsConfig.cfgEMMC.
     */
    private GlobalVariable globalVariable;

    /**
     * Each of these is written only by the runnable with the same suffix. A second run of that
     * runnable overwrites it, but the earlier run has already copied the string into its own
     * request list.
     */
    private String StationDateRecordETC,StationDateRecordETC1,StationDateRecordETC2,StationDateRecordETC3,StationDateRecordETC4,
            StationDateRecordETC5,StationDateRecordETC6,StationDateRecordETC7;
    /**
     * Starts empty, so a run before these are assigned sends an empty station_id (ETC, ETC1) or
     * one ending in "/" (ETC6, ETC7).
     */
    private String SendRecordETC = "",SendRecordETC1 = "",SendRecordETC2 = "",SendRecordETC3 = "";
    private String StationDateRecordStation4,StationDateRecordStation5,StationDateRecordStation6,StationDateRecordStation7;
    private Date dtRecordETC,dtRecordETC1,dtRecordETC2,dtRecordETC3,dtRecordETC4,dtRecordETC5,dtRecordETC6,dtRecordETC7;
    private  Date dtRecordStation4,dtRecordStation5,dtRecordStation6,dtRecordStation7;
    /**
     * All runnables format through this one instance. It is not created here, so it must be
     * assigned before the first run() or format() fails.
     */
    private SimpleDateFormat sdf1;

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

}
