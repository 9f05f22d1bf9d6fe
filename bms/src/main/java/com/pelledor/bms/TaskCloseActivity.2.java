package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TaskCloseActivity extends Activity {

	private GlobalVariable globalVariable;
	
	private int iZero=0;
	
	/**
	 * Closes the current voucher without a network connection. It records the close, resets the
	 * trip state and clears the trip files.
	 */
	private Runnable runVoucherCloseNoNet = new Runnable() {

		@Override
		public void run() {
			Log.d("tony", "runVoucherCloseNoNet");
			// Runs concurrently with the reset below; it only reads the bus number from config,
			// which this method does not change.
			Thread mThread_RecordVoucherCloseNoNet = new Thread(runRecordVoucherCloseNoNet);
			mThread_RecordVoucherCloseNoNet.start();
			
			// The timestamp uses a fixed GMT+08:00 zone, whatever the device zone is.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate;
			// If the system date is unreliable, combine the stored date with the current time of day
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(Long.valueOf(dt.getTime()));
			}
			else
			{
				strDate = globalVariable.strTodayDate + " " + sdf.format(Long.valueOf(dt.getTime())).substring(
						sdf.format(Long.valueOf(dt.getTime())).indexOf(" "));
			}
			// Stamps the close time on the current voucher entry before any state is cleared.
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str結班 = strDate;
			globalVariable.clsBusStatus.str報班 = "";
			
			// Each file step has its own try, so a failed write is logged and the remaining reset
			// steps still run.
			try {
				// Must run before the open-voucher fields are reset to "0" below, since this
				// record is built from them.
				FileWriter ss = new FileWriter("/mnt/sdcard/BMS/SendVoucherRecord.txt", true);
				ss.write(globalVariable.strTempOpenempID + "," + globalVariable.strTempOpenDateTime + ","
						+ globalVariable.strTempOpenRoute + ","
						+ globalVariable.strTempOpenDirection + ","
						+ globalVariable.strBusVPKUUID + "," + strDate
						+ "\r\n");
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("tony", "SendVoucherRecord error:" + e);
			}
				
			// Only positive counts are zeroed; zero or negative entries are left as they are. The
			// loop assumes iStationCount does not exceed the array length.
			for(int i=0;i<globalVariable.iStationCount;i++)
				if(globalVariable.clsBusStatus.iDownPeople[i]>0)
					globalVariable.clsBusStatus.iDownPeople[i] = iZero;

			try {
				FileWriter ss = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
				ss.write("");
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			globalVariable.clsBusStatus.iBusPeople=0;
			globalVariable.clsBusStatus.iBusPaperPeople=0;
			globalVariable.clsBusStatus.iBusMoney=0;
			globalVariable.clsBusStatus.iBusTicketMoney=0;
			globalVariable.clsBusStatus.iBusTicketPeople=0;
			if(globalVariable.iStationIndex!=-1)
				globalVariable.iStationIndex=-1;
			if(globalVariable.iStationTemp!=0)
				globalVariable.iStationTemp = iZero;
			if(globalVariable.iStationETCIndex!=-1)
				globalVariable.iStationETCIndex=-1;
			
			// Restores the seat count to the bus's configured seat total.
			globalVariable.clsBusStatus.iModSeat=globalVariable.clsBusStatus.iBusSeat;
			
			if(!globalVariable.isVoucherClose)
				globalVariable.isVoucherClose=true;
		    
		    if(globalVariable.clsThread.isCurWorking)
		    	globalVariable.clsThread.isCurWorking = false;
		    if(globalVariable.clsThread.isCurWorking1)
		    	globalVariable.clsThread.isCurWorking1 = false;
		    if(globalVariable.clsThread.isCheckStationOn)
		    	globalVariable.clsThread.isCheckStationOn = false;
		    
		    globalVariable.clsTicket.ClearTicket();
			
		    if(!globalVariable.strBusVPK.equals("0"))
		    	globalVariable.strBusVPK="0";
		    if(!globalVariable.strBusVPKUUID.equals("0"))
		    	globalVariable.strBusVPKUUID="0";
		    if(!globalVariable.strTempOpenDateTime.equals("0"))
			    globalVariable.strTempOpenDateTime="0";
			if(!globalVariable.strTempOpenRoute.equals("0"))
					globalVariable.strTempOpenRoute="0";
			if(!globalVariable.strTempOpenDirection.equals("0"))
				    globalVariable.strTempOpenDirection="0";
			if(!globalVariable.strTempOpenempID.equals("0"))
				    globalVariable.strTempOpenempID="0";
			globalVariable.strStationName = "";
			
			globalVariable.tPackage.mTceMonitor.BusStatus = 64;
			globalVariable.tPackage.mTceMonitor.DutyStatus = 1;
			
			globalVariable.TCEBusStatus = "99";
			
			if(globalVariable.isCanSend0x0002)
			{
				globalVariable.isCanSend0x0002 = false;
			}
			
			globalVariable.clsConfig.SaveConfigSos();
			
			try {
				FileWriter ss = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", false);
				ss.write("");
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				FileWriter ss = new FileWriter("/mnt/sdcard/BMS/EmpNo.txt", false);
				ss.write("");
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				FileWriter ss = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSave.txt", false);
				ss.write("");
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				FileWriter ss = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt", false);
				ss.write("");
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				FileWriter ss = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
				// Written after strBusVPK and strBusVPKUUID are reset, so the line is always
				// "0,0,0,0,0,0,0,true".
				ss.write("0,0,0,0,0,"+globalVariable.strBusVPK+","+globalVariable.strBusVPKUUID+",true");
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("tony", "VoucherRecord error:" + e);
			}

			Log.d("tony", "離線結班成功");	
			if(!globalVariable.isPoweroffClose)
			{
				if(!globalVariable.isBE168CanUpdate1)
					globalVariable.isBE168CanUpdate1 = true;
				
				Intent intent = new Intent();
				intent.setClass(TaskCloseActivity.this, TaskSelPathActivity.class);
				// The activity finishes before the route selection screen is started, so it is not
				// left on the back stack.
				finish();
                startActivity(intent);
			}
			else
			{
				// Blocks the calling thread for 20 seconds before powering off.
				globalVariable.Sleep(20000);
				globalVariable.clsThread.StartPowerOffNow();
			}
		}	
	};
	
	/**
	 * Sends a speed record of 0 for this bus, with the emp_ID field tagged with the bus number and
	 * the close routine's name.
	 */
	private Runnable runRecordVoucherCloseNoNet = new Runnable() {

		@Override
		public void run() {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("emp_ID",globalVariable.clsConfig.cfgEMMC.strBusNo+"/runVoucherCloseNoNet"));
			params.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));
			params.add(new BasicNameValuePair("Speed",""+0));
			
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
		}	
	};
	
}
