package com.pelledor.bms;

import android.app.Activity;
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
 * Screen for one trip's ticketing. Each Runnable reads the shared GlobalVariable state when it
 * runs and either refreshes the fare and seat labels or posts one record to the web service. The
 * posting Runnables retry until the service answers, so they must run off the UI thread.
 */
public class TaskOpenActivity extends Activity {
    //車載資料
    private GlobalVariable globalVariable;
    /**
     * Sent as Ticket_SN by runUpdatePeopleByHand and runAgain3; stays empty until something
     * assigns it.
     */
    private String ticket_SN = "";
    ///////////////////////////////////////////////////////////////////////////////////////
    public String ErrorMsg="";
    /**
     * Only when this is true is StationDownPeopleCon sent as Getoff_Counter; otherwise
     * runUpdatePeopleByHand sends "0".
     */
    private boolean isHaveStationCon=false;
    private String strStationIDCon="";
    private int StationDownPeopleCon=0;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private String strQRCode;
    /**
     * Sent as Ticket_SN by runEmpUp and runEmpDown.
     */
    private String LogID="";
    /**
     * Index into clsTicket.listOfTE read by runEmpUpCar; it must be in range when that Runnable
     * starts.
     */
    public int UpIndex=0;
    /**
     * Index into clsTicket.listOfTE read by runEmpDownCar; that entry is removed from the list, so
     * this index must be set again before each run.
     */
    public int DownIndex=0;
    private int iIndex=0;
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
            // time of day. The substring starts at the space, so that space is kept and the result
            // has two spaces, for example strTodayDate + "  14:05:09".
            if (globalVariable.isDateCorrect) {
                strT = formatter.format(curDate.getTime());
            }else{
                strT=globalVariable.strTodayDate+" "+
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" "));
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
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" "));
            }
            strDate = strT;
            //////////////////////////////Webservice//////////////////////////////
            //NewWebService//
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("VPK",strVPK));
            params.add(new BasicNameValuePair("USER_ID",CTE.strUserID));
            params.add(new BasicNameValuePair("UpDown","true"));
            // The stop name comes from cbs at the current station index, read when the request is
            // built, not when it succeeds.
            params.add(new BasicNameValuePair("BUS_STOP",globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名));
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
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" "));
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
            params.add(new BasicNameValuePair("BUS_STOP",globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名));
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
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" "));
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
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" "));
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
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" "));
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
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" "));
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
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" "));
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
    /**
     * Read only by runAgain2; it has to be assigned before that Runnable runs.
     */
    private String StrBarCode;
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
                        formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" "));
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


}
