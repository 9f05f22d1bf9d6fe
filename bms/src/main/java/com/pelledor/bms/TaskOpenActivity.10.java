package com.pelledor.bms;

import android.app.Activity;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaskOpenActivity extends Activity {
    private int iIndex = 0;

    private String strQRCode;

    private GlobalVariable globalVariable;

    private ClassScanTicket clsScanTicket;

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
                // the time of day, from the first space onward, comes from the clock.
                if (globalVariable.isDateCorrect == true) {
                    strDate = sdf.format(dt.getTime());
                } else {
                    //更新當日非實際時間資訊
                    strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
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

}
