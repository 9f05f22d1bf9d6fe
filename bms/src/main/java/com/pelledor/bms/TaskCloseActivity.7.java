package com.pelledor.bms;

import android.app.Activity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TaskCloseActivity extends Activity {

	private GlobalVariable globalVariable;
	
	private Runnable runCheckOverTime = new Runnable() {

		@Override
		public void run() {

			final int iIndex = globalVariable.clsVaoucher.iIndex;
			
			SimpleDateFormat SDF_GPS路線途經測試時間 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SDF_GPS路線途經測試時間.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();

			String sGetAllTime = "";
			if (globalVariable.isDateCorrect)	
				sGetAllTime = SDF_GPS路線途經測試時間.format(dt.getTime());
			else
				sGetAllTime = globalVariable.strTodayDate + SDF_GPS路線途經測試時間.format(dt.getTime()).substring(SDF_GPS路線途經測試時間.format(dt.getTime()).indexOf(" "));
			
			//檢查是否超時
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));
			nameValuePairs.add(new BasicNameValuePair("emp_ID",globalVariable.clsConfig.cfgSD.strDriID));		
			nameValuePairs.add(new BasicNameValuePair("SubRouteName",globalVariable.clsVaoucher.cbs[0].str路線編號));		
			// Only "R" sends Direction false; every other value sends true.
			if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
				nameValuePairs.add(new BasicNameValuePair("Direction","false"));
			else
				nameValuePairs.add(new BasicNameValuePair("Direction","true"));		

			TIME_RESET();
			
			int icount = 0;
			String strTempXML = null;
			
			// At most three attempts; any non-null reply ends the loop. The one-second sleep runs
			// after every attempt, including a successful one.
			while (strTempXML == null && icount < 3) {
				
				strTempXML = globalVariable.GetCheckInWebService("MDT_Voucher.asmx/CheckOvertime", nameValuePairs);
				if(strTempXML==null){
					icount++;
				}				
				else {
					org.w3c.dom.Document docTemp = globalVariable.GetXML(strTempXML);
					org.w3c.dom.Element eleTemp = (org.w3c.dom.Element) docTemp.getElementsByTagName("Result").item(0);
					String strRet = eleTemp.getAttribute("ReturnCode");
					// Case-sensitive match: only "False" (not over time) opens the voucher; any
					// other code reports overtime.
					if (strRet.equals("False")){
						//開票確認勾選
						Thread mThread_VoucherOpen = new Thread(runVoucherOpen);
						mThread_VoucherOpen.start();								
					}	
					else{
						SendMsg("VoucherOpenFail","超過工時");
					}
				}
				
				globalVariable.Sleep(1000);
			}
			// Reached only when all three calls returned null; the voucher is then opened without
			// an overtime answer.
			if(icount>2){
				//開票確認勾選
				Thread mThread_VoucherOpen = new Thread(runVoucherOpen);
				mThread_VoucherOpen.start();											
			}
		}
		
	};
}
