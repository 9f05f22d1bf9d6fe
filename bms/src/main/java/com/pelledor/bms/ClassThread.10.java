/*
 * Runs the device's shutdown sequence on background runnables that all read and write one shared
 * GlobalVariable. Each shutdown path first rewrites the TPMS file with the current tyre readings
 * and marks the device as shutting down. It then retries the DeviceShutdown web call every three
 * seconds until it answers or gives up. After that it sends a 0x0A packet over the socket to the
 * current platform, asks the BE168 to shut down, and powers the device off. The delayed path also
 * watches GPIO input 3 and can cancel the whole shutdown, and two further runnables start a BE168
 * firmware update.
 */
package com.pelledor.bms;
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

public class ClassThread {
	// 關機相關 +++++++++++++++++++++++
	private boolean isRunningBE168 = false;
	/**
	 * Set to true only when runStartPowerOff cancels a shutdown because GPIO input 3 reads zero.
	 */
	private boolean isRunningClose = false; 
	/**
	 * Reset to ToZERO, which stays 0 in the code shown, when a shutdown is cancelled.
	 */
	private int PowerOffCount = 0;
	private int ToZERO = 0;
	/**
	 * Holds the thread running runPowerOff1, which is started when a shutdown is cancelled.
	 */
	private Thread mThread_PowerOff1;
	// 關機相關 -----------------------
	// BE168 start -----------------------------------------------------
	private boolean isDeleteBE168FileOn = false;
	// BE168 end -----------------------------------------------------	
	private boolean isSendPowerOff = true;
	/**
	 * Loop flags for the PTX and MaxWin packet loops. Each is set true again just before its loop
	 * and cleared once that platform's shared counter reaches 20.
	 */
	private boolean isSendPowerOff_MaxWin = true;
	/**
	 * Shared state used by every runnable, so it must be set before any of them runs.
	 */
	private GlobalVariable globalVariable;
	// 關機 MDT Shutdown（立即關機）
	private Runnable runStartPowerOffNow = new Runnable() {
		// Immediate shutdown. It has the same steps as runStartPowerOff but never reads GPIO input
		// 3, so nothing can cancel it. It waits only for the BE168 file deletion before sending
		// the socket packets and powering off.
		public void run() {
			String StrUserID = "";
			int iPowerIndex = 0;
			FileWriter mFileWriter = null; 
			try {
				// Opening with append set to false empties the file, so the per-tyre lines written
				// below replace the previous run's contents instead of adding to them.
				mFileWriter = new FileWriter("/mnt/local_storage/"+"/BMS/TPMS.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			globalVariable.Sleep(1000);
			// Covers slots 0 to 5 and skips slots with an empty ID. Each line is
			// "index/ID/pressure/temperature/voltage" followed by CRLF, and each one is opened in
			// append mode so the lines build up.
			for(int ix=0;ix<6;ix++){
				if(!globalVariable.clsTPMS.aTpmsID[ix].isEmpty()){
					try {
						mFileWriter = new FileWriter("/mnt/local_storage/BMS/TPMS.txt", true);
						mFileWriter.write(ix+"/"+globalVariable.clsTPMS.aTpmsID[ix]+"/"+globalVariable.clsTPMS.aPressure[ix]
							+"/"+globalVariable.clsTPMS.aTempature[ix]+"/"+globalVariable.clsTPMS.aBatteryVoltage[ix]+"\r\n");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Set before the web call so other code sees the shutdown state while the retries run.
			globalVariable.isShutdown = true;
	        List<NameValuePair> params;
	        String strXML = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			// A null reply means the call failed. iPowerIndex rises before each call, so the 11th
			// failure makes it 11, which is over 10. The "power off" marker then ends the loop
			// after one more 3 s sleep, so there are at most 11 calls and about 33 s of waiting.
			while(strXML == null){
				iPowerIndex ++;
				Log.d("bms", "send power off");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Formats the time in a fixed UTC+8 zone, whatever the device zone is.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				Date dt = new Date();
				String strDateID = ""; 
				if(globalVariable.isDateCorrect){
					strDateID = sdf.format(dt.getTime()); 
				}else{
					strDateID = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
				}
				params = new ArrayList<NameValuePair>();
				// Non-empty LRM values override the configured bus number and driver ID. Calling
				// equals on them requires that both are non-null.
				if(globalVariable.LRMBusNo.equals("")){
					params.add(new BasicNameValuePair("bus_no", BusNo));
				}else{
					params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
				}
				if(globalVariable.LRMDriverId.equals("")){
					params.add(new BasicNameValuePair("emp_ID", StrUserID));
				}else{
					params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
				}
				params.add(new BasicNameValuePair("MDT_IMEI", globalVariable.strIMEI));
				params.add(new BasicNameValuePair("voucher_date", globalVariable.strVoucherDate));
				params.add(new BasicNameValuePair("mileage", globalVariable.OBDTotalKM));
				params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
				params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));

				Log.d("bms", "params:" + params);
				strXML = globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceShutdown",params); 

				if(strXML == null){
					// 如果10次都還沒送到就放棄
					if(iPowerIndex > 10){
						strXML = "power off";
					}
					Thread.yield();
					globalVariable.SleepMain(3000);
				}else{
					Log.d("bms", "send power off ok");
				}
			}

			// delete bin update file
			boolean HideActivity = true;
			boolean NowClose = true;
			// Starts the deletion thread and then checks isDeleteBE168FileOn once a second. The
			// check runs before the sleep, so even an already-clear flag costs one second.
			new Thread(runDeleteBE168File).start();
			while(HideActivity){
				if(!isDeleteBE168FileOn){
					HideActivity = false;
				}
				globalVariable.SleepMain(1000);
			}
			// NowClose never changes on this path, so this block always runs.
			if(NowClose){
				globalVariable.isCanSend = false;
				// 關機時透過 Socket 送給平台
				if(globalVariable.isRegisterFirst){
					if(globalVariable.clsSocket.NowSendPlatform.equals("PTX")){
						byte[] data = new byte[1024]; 
						int iIndex = 0;
						isSendPowerOff = true;
						while(isSendPowerOff){
							Log.d("bms", "關機");
							try{
								// If the configured driver ID does not parse as a long, the fixed
								// fallback ID is used instead.
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
							}catch(Exception e){
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = 40058L;
							}
							globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
							globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;
							// The header is written at offset 0 of the 1024-byte buffer and
							// returns the next free offset. The message body is appended from
							// there, so the final iIndex is the packet length that is logged and
							// sent with a 5000 timeout.
							iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte)(0x0A),data,0,globalVariable.tPackage.lCount0x0A);
							iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data,iIndex);
							writeToSDFile("關機發送", data, iIndex);
							globalVariable.clsSocket.TCE_Command(data,iIndex,5000);
							// 累加次數設定
							if(globalVariable.TCEClose < 20){
								globalVariable.TCEClose++;
								globalVariable.Sleep(12000);
							}else{
								isSendPowerOff = false;
							}
						}
					}else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")){
						byte[] data = new byte[1024]; 
						int iIndex = 0;
						isSendPowerOff_MaxWin = true;
						while(isSendPowerOff_MaxWin){
							Log.d("bms", "關機");
							try{
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
							}catch(Exception e){
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = 40058L;
							}
							globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
							globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;
							iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte)(0x0A),data,0,globalVariable.tPackage.lCount0x0A);
							iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data,iIndex);
							writeToSDFile("關機發送", data, iIndex);
							globalVariable.clsSocket.TCE_Command_MaxWin(data,iIndex,5000);
							// 累加次數設定
							if(globalVariable.TCEClose_MaxWin < 20){
								globalVariable.TCEClose_MaxWin++;
								globalVariable.Sleep(12000);
							}else{
								isSendPowerOff_MaxWin = false;
							}
						}
					}
				}
				Log.d("bms", "run power off");
				globalVariable.SleepMain(3000);
				SendMsg("CloseBrightness","ok");
				// stop BE168 first
				int iBE168 = 0;
				// Sends at most two BE168 Shutdown requests, 30 s apart. It stops early once
				// isBE168Shutdown is set, and sends none if that flag is already set.
				while((!globalVariable.isBE168Shutdown) && (iBE168 < 2)){
					iBE168 ++;
					Log.d("bms", "iBE168:"+iBE168);
		    		globalVariable.clsBE168.BE168IF.Shutdown();
		    		globalVariable.SleepMain(30000);
				}
				// The final step: nothing after this runs unless the power-off call returns.
				globalVariable.mpm.powerDeviceOff();
				
			}

		}
	};
	// 關機 MDT Shutdown
	private Runnable runStartPowerOff = new Runnable() {
		// Delayed shutdown. Unlike the immediate path, it also stops OBD sending and may start a
		// pending BE168 system update. It then keeps shutting down only while GPIO input 3 stays
		// non-zero, and it can restore normal operation at any point during that wait.
		public void run() {
			String StrUserID = "";
			int iPowerIndex = 0;
			FileWriter mFileWriter = null; 
			try {
				mFileWriter = new FileWriter("/mnt/local_storage/"+"/BMS/TPMS.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			globalVariable.Sleep(1000);
			for(int ix=0;ix<6;ix++){
				if(!globalVariable.clsTPMS.aTpmsID[ix].isEmpty()){
					try {
						mFileWriter = new FileWriter("/mnt/local_storage/BMS/TPMS.txt", true);
						mFileWriter.write(ix+"/"+globalVariable.clsTPMS.aTpmsID[ix]+"/"+globalVariable.clsTPMS.aPressure[ix]
							+"/"+globalVariable.clsTPMS.aTempature[ix]+"/"+globalVariable.clsTPMS.aBatteryVoltage[ix]+"\r\n");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			globalVariable.isShutdown = true;
			globalVariable.isCanSendOBD = false;
	        List<NameValuePair> params;
	        String strXML = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			while(strXML == null){
				iPowerIndex ++;
				Log.d("bms", "send power off");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				Date dt = new Date();
				String strDateID = ""; 
				if(globalVariable.isDateCorrect){
					strDateID = sdf.format(dt.getTime()); 
				}else{
					strDateID = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
				}
				params = new ArrayList<NameValuePair>();
				if(globalVariable.LRMBusNo.equals("")){
					params.add(new BasicNameValuePair("bus_no", BusNo));
				}else{
					params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
				}
				if(globalVariable.LRMDriverId.equals("")){
					params.add(new BasicNameValuePair("emp_ID", StrUserID));
				}else{
					params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
				}
				params.add(new BasicNameValuePair("MDT_IMEI", globalVariable.strIMEI));
				params.add(new BasicNameValuePair("voucher_date", globalVariable.strVoucherDate));
				params.add(new BasicNameValuePair("mileage", globalVariable.OBDTotalKM));
				params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
				params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));

				Log.d("bms", "params:" + params);
				strXML = globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceShutdown",params); 

				if(strXML == null){
					// 如果10次都還沒送到就放棄
					if(iPowerIndex > 10){
						strXML = "power off";
					}
					Thread.yield();
					globalVariable.SleepMain(3000);
				}else{
					Log.d("bms", "send power off ok");
				}
			}
			// Clearing isRunningBE168 here means it is false for both the cancel and the power-off
			// branches below.
			if(isRunningBE168){
				isRunningBE168 = false;
			}
			globalVariable.SleepMain(5000);
			// BE168 系統更新
			if(globalVariable.isBE168SystemUpdate && globalVariable.isBE168SystemUpdateFinish){
				globalVariable.isBE168SystemUpdateFinish = false;
				new Thread(runUpdateBE168System).start();
			}
			boolean HideActivity = true;
			boolean NowClose = true;
			// GPIO 3 仍為關機狀態則等待，否則取消關機
			while(HideActivity){
				// Non-zero input keeps the shutdown going and hides the activity every second. The
				// loop ends only when no BE168 update, no file deletion and no unfinished system
				// update remain. Because GPIO is checked on every pass, a zero reading cancels the
				// shutdown even while that work is still pending.
				if(globalVariable.mGpio.getGpioInput(3) != 0){
					SendMsg("HideActivity","ok");
					if(!globalVariable.isBE168Update && !isDeleteBE168FileOn && globalVariable.isBE168SystemUpdateFinish){
						HideActivity = false;
					}
					globalVariable.SleepMain(1000);
				}else{
					// Cancelling undoes the shutdown flags, re-enables sending, shows the activity
					// again and starts runPowerOff1. NowClose is set to false so the socket
					// packets and the power-off below are skipped.
					globalVariable.isShutdown = false;
					isRunningClose = true;
					globalVariable.isCanSend = true;
					globalVariable.isPoweroffClose = false;
					SendMsg("ShowActivity","ok");
					NowClose = false;
					if(PowerOffCount != 0){
						PowerOffCount = ToZERO;
					}
					mThread_PowerOff1 = new Thread(runPowerOff1);
					mThread_PowerOff1.start();
					break;
				}
			}
			if(NowClose){
				globalVariable.isCanSend = false;
				// 關機時透過 Socket 送給平台
				if(globalVariable.isRegisterFirst){
					if(globalVariable.clsSocket.NowSendPlatform.equals("PTX")){
						byte[] data = new byte[1024]; 
						int iIndex = 0;
						isSendPowerOff = true;
						while(isSendPowerOff){
							Log.d("bms", "關機");
							try{
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
							}catch(Exception e){
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = 40058L;
							}
							globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
							globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;
							iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte)(0x0A),data,0,globalVariable.tPackage.lCount0x0A);
							iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data,iIndex);
							writeToSDFile("關機發送", data, iIndex);
							globalVariable.clsSocket.TCE_Command(data,iIndex,5000);
							// 累加次數設定
							if(globalVariable.TCEClose < 20){
								globalVariable.TCEClose++;
								globalVariable.Sleep(12000);
							}else{
								isSendPowerOff = false;
							}
						}
					}else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")){
						byte[] data = new byte[1024]; 
						int iIndex = 0;
						isSendPowerOff_MaxWin = true;
						while(isSendPowerOff_MaxWin){
							Log.d("bms", "關機");
							try{
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
							}catch(Exception e){
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = 40058L;
							}
							globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
							globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;
							iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte)(0x0A),data,0,globalVariable.tPackage.lCount0x0A);
							iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data,iIndex);
							// This MaxWin branch logs under a different label from the immediate
							// path, so log searches should allow for both labels.
							writeToSDFile("銓鼎關機發送", data, iIndex);
							globalVariable.clsSocket.TCE_Command_MaxWin(data,iIndex,5000);
							// 累加次數設定
							if(globalVariable.TCEClose_MaxWin < 20){
								globalVariable.TCEClose_MaxWin++;
								globalVariable.Sleep(12000);
							}else{
								isSendPowerOff_MaxWin = false;
							}
						}
					}
				}
				Log.d("bms", "run power off");
				globalVariable.SleepMain(3000);
				SendMsg("CloseBrightness","ok");
				// stop BE168 first
				int iBE168 = 0;
				while((!globalVariable.isBE168Shutdown) && (iBE168 < 2)){
					iBE168 ++;
					Log.d("bms", "iBE168:"+iBE168);
		    		globalVariable.clsBE168.BE168IF.Shutdown();
		    		globalVariable.SleepMain(30000);
				}
				globalVariable.mpm.powerDeviceOff();
				
			}

		}
	};
	
	/**
	 * Waits 15 s and then passes "fileName,md5" from the server fields to UpdataFW.
	 */
	private Runnable runUpdateBE168System1 = new Runnable() {
		public void run() { 
			globalVariable.Sleep(15000);
			Log.d("bms", "UpdateBE168System1");
			String UpdataFW_DATA = "";
			UpdataFW_DATA = globalVariable.ServerBE168file_name + "," + globalVariable.ServerBE168md5;
			globalVariable.clsBE168.BE168IF.UpdataFW(UpdataFW_DATA);		// BE168 更新
		}
	};
	
	/**
	 * Does the same as runUpdateBE168System1 but without the delay. runStartPowerOff starts this
	 * one when a system update is pending.
	 */
	private Runnable runUpdateBE168System = new Runnable() {
		public void run() { 
			String UpdataFW_DATA = "";
			UpdataFW_DATA = globalVariable.ServerBE168file_name + "," + globalVariable.ServerBE168md5;
			globalVariable.clsBE168.BE168IF.UpdataFW(UpdataFW_DATA);		// BE168 更新
		}
	};
}
