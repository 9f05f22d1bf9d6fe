package com.pelledor.bms;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity that handles opening a voucher when the network is down, using only the stop list
 * stored on the SD card. Results are written into globalVariable and reported through SendMsg.
 */
public class TaskCloseActivity extends Activity {

	private GlobalVariable globalVariable ;
	
	private BufferedReader brOpen = null;
	
	/**
	 * Reports that neither the network nor local stop data was available. It reuses the
	 * RecordSpeeding endpoint with Speed "0" and packs the bus number, a slash and the message
	 * into emp_ID.
	 */
	private Runnable runRecordVoucherOpenNoNet1 = new Runnable(){
		public void run(){
			List<NameValuePair> params= new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/網路不穩,本機亦無相關站點資料,請確認."));
			params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			params.add(new BasicNameValuePair("Speed", "0"));
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
		}
	};
	
	/**
	 * Same report format as above, with a fixed tag marking that the offline open path was
	 * entered.
	 */
	private Runnable runRecordVoucherOpenNoNet = new Runnable(){
		public void run(){
			List<NameValuePair> params= new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runVoucherOpenNoNet_Close"));
			params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			params.add(new BasicNameValuePair("Speed", "0"));
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
		}
	};
	
	private Runnable runVoucherOpenNoNet = new Runnable(){
		public void run(){
			Log.d("dana","runVoucherOpenNoNet");
			
			//紀錄開票資訊
			Thread mThread_RecordVoucherOpenNoNet = new Thread(runRecordVoucherOpenNoNet);
			// The report runs on its own thread and is never joined, so the local open below does
			// not wait on the network.
			mThread_RecordVoucherOpenNoNet.start();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The zone is fixed at GMT+8, so the stamp does not follow the device zone setting.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate = "";
			if(globalVariable.isDateCorrect){
				strDate = sdf.format(dt.getTime());
			}
			else{
				// When the device date is not trusted, strTodayDate supplies the date. The time of
				// day still comes from the device clock.
				strDate = globalVariable.strTodayDate + " " +sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
			}
			
			String strLine = null;
			int iCount = 0;
			try {
				//往線
				if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){					
					// The folder is chosen from cbs[0].str往返 before the loop below overwrites
					// cbs[0] with the file's first row. When it is "R", the F folder is read;
					// otherwise the R folder is read.
					brOpen = new BufferedReader(new FileReader("/mnt/sdcard/BMS/" + globalVariable.clsVaoucher.cbs[0].str路線編號 + "/F/" + "StopIDSaveNew.txt"));
				}
				//返線
				else{					
					brOpen = new BufferedReader(new FileReader("/mnt/sdcard/BMS/" + globalVariable.clsVaoucher.cbs[0].str路線編號 + "/R/" + "StopIDSaveNew.txt"));
				}
				// Each row holds 32 slash-separated fields in a fixed order, one row per stop,
				// filling cbs from index 0. If a row has too few slashes, or there are more rows
				// than cbs holds, the resulting exception ends the read. iCount keeps the rows
				// parsed before that.
				while ((strLine = brOpen.readLine()) != null) {  
					globalVariable.clsVaoucher.cbs[iCount].str路線編號 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strRouteID = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strRouteUID = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strRouteBranch = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str起站 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str起站ID = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str迄站 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str迄站ID = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str往返 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str站序 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str站名 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strE站名 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str站點代號 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str站點代號1 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str站點代號2 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].str站點代號3 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strStopID = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strStopUID = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strLati = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strLong = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strLati1 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strLong1 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strLati2 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].strLong2 = strLine.substring(0, strLine.indexOf("/"));
					//進站半徑
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].InRadius2 = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].InRadius1 = strLine.substring(0, strLine.indexOf("/"));
					//平台、IP、Port
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].Route_Platform = strLine.substring(0, strLine.indexOf("/"));
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].Route_IP = strLine.substring(0, strLine.indexOf("/"));;
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					try {
						// A non-numeric port falls back to 50425.
						globalVariable.clsVaoucher.cbs[iCount].Route_Port = Integer.valueOf(strLine.substring(0, strLine.indexOf("/")));
					} catch (Exception e) {
						globalVariable.clsVaoucher.cbs[iCount].Route_Port = 50425;
					}
					//到離站勾稽判斷
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					try {
						globalVariable.clsVaoucher.cbs[iCount].iCheckSeq = Integer.valueOf(strLine.substring(0, strLine.indexOf("/")));
					} catch (Exception e) {
						// A non-numeric check sequence becomes -2.
						globalVariable.clsVaoucher.cbs[iCount].iCheckSeq = -2;
					}
					//下車記錄
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].GetOffFlag = strLine.substring(0,strLine.indexOf("/"));
					// Boarding takes everything after the 31st slash, so no closing slash is
					// needed.
					globalVariable.clsVaoucher.cbs[iCount].Boarding = strLine.substring(strLine.indexOf("/") + 1);
					
					iCount++;
				}  
				brOpen.close();
			} catch (Exception e) {}
			
			// Zero means the file was missing, empty, or its first row could not be parsed.
			if(iCount != 0){
				if(globalVariable.iStationCount != iCount){
					// The station count always ends up equal to the number of rows parsed.
					globalVariable.iStationCount = iCount;
				}
				
				//產生Key值
				globalVariable.strBusVPKUUID = String.valueOf(UUID.randomUUID());
				
				// "0" means no saved open exists. In that case the fields are taken from this
				// open; otherwise the saved date, route, direction and driver are reused.
				if(globalVariable.strTempOpenDateTime.equals("0")){
					//往線
					if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){
						
						if(!globalVariable.strTempOpenDateTime.equals(strDate)){
							globalVariable.strTempOpenDateTime = strDate;
						}
						if(!globalVariable.strTempOpenRoute.equals(globalVariable.clsVaoucher.cbs[0].str路線編號)){
							globalVariable.strTempOpenRoute = globalVariable.clsVaoucher.cbs[0].str路線編號;
						}
						// Only "false" or "0" is switched to "true". Any other stored value is
						// kept.
						if(globalVariable.strTempOpenDirection.equals("false") || globalVariable.strTempOpenDirection.equals("0")){
							globalVariable.strTempOpenDirection = "true";
						}
						if(!globalVariable.strTempOpenempID.equals(globalVariable.clsConfig.cfgSD.strDriID)){
							globalVariable.strTempOpenempID = globalVariable.clsConfig.cfgSD.strDriID;
						}
						
						try {
							// The file is overwritten with a single line of 8 comma-separated
							// fields. The direction field is "true" in this branch and "false" in
							// the other one, and the last field is always "false".
							FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt",false);
							  
							StringBuilder mStringBuilder = new StringBuilder();
							mStringBuilder.append(strDate)
								.append(",")
								.append(globalVariable.clsVaoucher.cbs[0].str路線編號)
								.append(",")
								.append("true")
								.append(",")
								.append(globalVariable.clsConfig.cfgSD.strDriID)
								.append(",")
								.append(globalVariable.iStationCount)
								.append(",")
								.append(globalVariable.strBusVPK)
								.append(",")
								.append(globalVariable.strBusVPKUUID)
								.append(",")
								.append("false");
							  
							mFileWriter.write(mStringBuilder.toString());
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
							Log.d("dana","VoucherRecord error:"+e);
						}
					}
					//返線
					else{
						
						if(!globalVariable.strTempOpenDateTime.equals(strDate)){
							globalVariable.strTempOpenDateTime = strDate;
						}
						if(!globalVariable.strTempOpenRoute.equals(globalVariable.clsVaoucher.cbs[0].str路線編號)){
							globalVariable.strTempOpenRoute = globalVariable.clsVaoucher.cbs[0].str路線編號;
						}
						// Only "true" or "0" is switched to "false".
						if(globalVariable.strTempOpenDirection.equals("true") || globalVariable.strTempOpenDirection.equals("0")){
							globalVariable.strTempOpenDirection = "false";
						}
						if(!globalVariable.strTempOpenempID.equals(globalVariable.clsConfig.cfgSD.strDriID)){
							globalVariable.strTempOpenempID = globalVariable.clsConfig.cfgSD.strDriID;
						}
						
						try {
							FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt",false);
							  
							StringBuilder mStringBuilder = new StringBuilder();
							mStringBuilder.append(strDate)
								.append(",")
								.append(globalVariable.clsVaoucher.cbs[0].str路線編號)
								.append(",")
								.append("false")
								.append(",")
								.append(globalVariable.clsConfig.cfgSD.strDriID)
								.append(",")
								.append(globalVariable.iStationCount)
								.append(",")
								.append(globalVariable.strBusVPK)
								.append(",")
								.append(globalVariable.strBusVPKUUID)
								.append(",")
								.append("false");
							  
							mFileWriter.write(mStringBuilder.toString());
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
							Log.d("dana","VoucherRecord error:"+e);
						}
					}
				}
				else{
					//沿用暫存的開票資訊
					try {
						// Even when the saved fields are reused, iStationCount, strBusVPK and the
						// UUID generated above are the current values.
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt",false);
						  
						StringBuilder mStringBuilder = new StringBuilder();
						mStringBuilder.append(globalVariable.strTempOpenDateTime)
							.append(",")
							.append(globalVariable.strTempOpenRoute)
							.append(",")
							.append(globalVariable.strTempOpenDirection)
							.append(",")
							.append(globalVariable.strTempOpenempID)
							.append(",")
							.append(globalVariable.iStationCount)
							.append(",")
							.append(globalVariable.strBusVPK)
							.append(",")
							.append(globalVariable.strBusVPKUUID)
							.append(",")
							.append("false");
						  
						mFileWriter.write(mStringBuilder.toString());
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.d("dana","VoucherRecord error:"+e);
					}
				}
				
				//更新上客語音檔				
				globalVariable.clsThread.ShowOpenWelcome();
				globalVariable.clsThread.PlayOpenVoucher(globalVariable.clsVaoucher.cbs[0].strRouteID, globalVariable.clsVaoucher.cbs[0].str路線編號 , globalVariable.clsVaoucher.cbs[0].str起站, globalVariable.clsVaoucher.cbs[0].str迄站);
				
				globalVariable.clsThread.PlayOpenVoucherBE168(globalVariable.clsVaoucher.cbs[0].strRouteUID, globalVariable.clsVaoucher.cbs[0].str起站ID, globalVariable.clsVaoucher.cbs[0].str迄站ID);
				
				//更新主動播報線資料
				if (globalVariable.clsVaoucher.cbs[0].Route_Platform.equals(globalVariable.clsSocket.NowSendPlatform) ) {
					globalVariable.clsThread.startSendModifyRoute();
				}
				else {
					//更新旗標
					if (!globalVariable.clsSocket.PreSendPlatform.equals(globalVariable.clsSocket.NowSendPlatform) ) {
						// This copy must happen before NowSendPlatform is overwritten below, so
						// that PreSendPlatform holds the platform in use before this open.
						globalVariable.clsSocket.PreSendPlatform = globalVariable.clsSocket.NowSendPlatform;
					}
					
					if(!globalVariable.clsVaoucher.cbs[0].Route_Platform.equals(globalVariable.clsSocket.NowSendPlatform)) {
						globalVariable.clsSocket.NowSendPlatform = globalVariable.clsVaoucher.cbs[0].Route_Platform;
					}
					
					//更新資訊
					if (globalVariable.clsSocket.NowSendPlatform.equals("PTX") ) {
						if(!globalVariable.clsSocket.ServerIP.equals(globalVariable.clsVaoucher.cbs[0].Route_IP)) {
							globalVariable.clsSocket.ServerIP = globalVariable.clsVaoucher.cbs[0].Route_IP;
						}
						if (globalVariable.clsSocket.ServerPort != globalVariable.clsVaoucher.cbs[0].Route_Port) {
							globalVariable.clsSocket.ServerPort = globalVariable.clsVaoucher.cbs[0].Route_Port;
						}
					}
					else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin") ) {
						if(!globalVariable.clsSocket.ServerIP_MaxWin.equals(globalVariable.clsVaoucher.cbs[0].Route_IP)) {
							globalVariable.clsSocket.ServerIP_MaxWin = globalVariable.clsVaoucher.cbs[0].Route_IP;
						}
						if (globalVariable.clsSocket.ServerPort_MaxWin != globalVariable.clsVaoucher.cbs[0].Route_Port) {
							globalVariable.clsSocket.ServerPort_MaxWin = globalVariable.clsVaoucher.cbs[0].Route_Port;
						}
					}
					
					//換建立連線
					globalVariable.clsThread.ChangeSendPlatform();
				}
				
				//讓主動播報 0x0002可以起作用
				if(!globalVariable.isCanSend0x0002){
					// Both flags are set before GetRouteMiddle is called.
					globalVariable.isCanSend0x0002 = true;
				}
								
				if(!globalVariable.isCanGetMiddle){
					globalVariable.isCanGetMiddle = true;
				}
				
				//取得剩餘行車紀錄
				globalVariable.clsThread.GetRouteMiddle();
				
				// The success message goes out only after the file, voice and platform steps above
				// have run.
				SendMsg("VoucherOpen", "");
			}
			else{
				// The failure report and the failure message are used only when no row was parsed.
				Thread mThread_RecordVoucherOpenNoNet1 = new Thread(runRecordVoucherOpenNoNet1);
				mThread_RecordVoucherOpenNoNet1.start();
				
				SendMsg("VoucherOpenFail","網路不穩,本機亦無相關站點資料,請確認.");
			}
		}
	};
	
	
}
