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

/**
 * Screen that closes the current shift voucher on the server, then clears the local trip state and
 * its files.
 */
public class TaskCloseActivity extends Activity {
	private GlobalVariable globalVariable = null;
	private String str多卡通金額;
	private String 
				   TempVPK,
				   TempVOUCHER_NONET,
				   TempVOUCHER_DETSCD,
				   TempVOUCHER_AFTTM,
				   TempVOUCHER_TICKETS_NUM,
				   TempVOUCHER_MUTIL_NUM,
				   TempVOUCHER_TOKENS_NUM,
				   TempVOUCHER_OTHER_NUM,
				   TempVOUCHER_PGNUMD,
				   TempVOUCHER_TIKRED,
				   TempVOUCHER_TICKETS_AMOUNT,
				   TempVOUCHER_MUTIL_AMOUNT,
				   TempVOUCHER_TOKENS_AMOUNT,
				   TempVOUCHER_OTHER_AMOUNT;
	private int iZero = 0;
	/**
	 * Builds the close request, tries it up to three times, then either clears state and moves on,
	 * or saves the request for later and still clears state.
	 */
	private Runnable runVoucherClose = new Runnable() {
		@Override
		public void run() {
			Log.d("tony", "runVoucherClose");
			// The record thread starts before the parameters are built and runs alongside this
			// work, with no wait for it.
			Thread mThread_RecordVoucherClose = new Thread(runRecordVoucherClose); 
			mThread_RecordVoucherClose.start();
			/********************************關班*********************************/
			//传输用 结班时间
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The close time always uses a fixed GMT+08:00 offset, whatever the device time zone.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date curDate = new Date();
			String str = "";
			// When the device date is not trusted, strTodayDate is joined with only the
			// time-of-day part of the formatted clock.
			if(globalVariable.isDateCorrect)
				str = formatter.format(curDate.getTime());
			else
				str = globalVariable.strTodayDate+" "+formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" "));
			// The close time is stored in the current voucher slot before any server call, so it
			// is kept even when all three attempts fail.
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str結班 = str;
			//清除報班時間
			globalVariable.clsBusStatus.str報班 = "";
			/***************vpk*****************/
			List<NameValuePair> params	= new ArrayList<NameValuePair>();
			//没网使用uuid
			if(globalVariable.strBusVPK.equals("0"))
			{
				params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID));
				TempVPK = globalVariable.strBusVPKUUID;
				TempVOUCHER_NONET = "true";
			}
			else
			{
				params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK));
				TempVPK = globalVariable.strBusVPK;
				TempVOUCHER_NONET = "false";
			}
			/***************保留欄位 detscd*******************/
			params.add(new BasicNameValuePair("VOUCHER_DETSCD", ""));
			// Reserved field, always sent empty.
			TempVOUCHER_DETSCD = "";
			/************結班*******************/
			params.add(new BasicNameValuePair("signout_time", str));
			/************里程*******************/
			params.add(new BasicNameValuePair("signout_mileage", globalVariable.OBDTotalKM));
			TempVOUCHER_AFTTM = globalVariable.OBDTotalKM;
			/***********票券數*******************/
			if(globalVariable.LRMTicketNum.equals("")) {
				params.add(new BasicNameValuePair("tickets_num", "0"));
				TempVOUCHER_TICKETS_NUM = "0";
			}
			else {
				params.add(new BasicNameValuePair("tickets_num", globalVariable.LRMTicketNum));
				TempVOUCHER_TICKETS_NUM = globalVariable.LRMTicketNum;
			}
					
			if(globalVariable.LRMTicketMoney.equals("")) {
				params.add(new BasicNameValuePair("tickets_amount", "0"));
				TempVOUCHER_TICKETS_AMOUNT = "0";
			}
			else {
				params.add(new BasicNameValuePair("tickets_amount", globalVariable.LRMTicketMoney));
				TempVOUCHER_TICKETS_AMOUNT = globalVariable.LRMTicketMoney;
			}
					
			if(globalVariable.LRMTotalNum.equals("")) {
				params.add(new BasicNameValuePair("mutil_num","0"));
				TempVOUCHER_MUTIL_NUM = "0";
			}
			else {
				params.add(new BasicNameValuePair("mutil_num","" + globalVariable.LRMTotalNum));
				TempVOUCHER_MUTIL_NUM = globalVariable.LRMTotalNum;
			}
			//多卡總金額
			params.add(new BasicNameValuePair("mutil_amount", str多卡通金額));
			TempVOUCHER_MUTIL_AMOUNT = str多卡通金額;
					
			if(globalVariable.LRMTokenNum.equals("")) {
				params.add(new BasicNameValuePair("tokens_num", "0"));
				TempVOUCHER_TOKENS_NUM = "0";
			}
			else {
				params.add(new BasicNameValuePair("tokens_num", globalVariable.LRMTokenNum));
				TempVOUCHER_TOKENS_NUM = globalVariable.LRMTokenNum;
			}
					
			if(globalVariable.LRMTokenMoney.equals("")) {
				params.add(new BasicNameValuePair("tokens_amount", "0"));
				TempVOUCHER_TOKENS_AMOUNT = "0";
			}
			else {
				params.add(new BasicNameValuePair("tokens_amount", globalVariable.LRMTokenMoney));
				TempVOUCHER_TOKENS_AMOUNT = globalVariable.LRMTokenMoney;
			}
			// Other-payment counts are always reported as zero.
			params.add(new BasicNameValuePair("other_num", "0"));
			TempVOUCHER_OTHER_NUM = "0";
			params.add(new BasicNameValuePair("other_amount", "0"));
			TempVOUCHER_OTHER_AMOUNT = "0";
			// Passenger and money totals are captured here because both branches below reset them
			// to 0.
			params.add(new BasicNameValuePair("pgnumd", String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople)));
			TempVOUCHER_PGNUMD = String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople);
			params.add(new BasicNameValuePair("tikred", String.valueOf(globalVariable.clsBusStatus.iBusMoney)));
			TempVOUCHER_TIKRED = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
			//無網路關車
			if(globalVariable.strBusVPK.equals("0"))
				TempVOUCHER_NONET = "true";
			else
				TempVOUCHER_NONET = "false";
					
			Log.d("tony", ""+params);
			TIME_RESET();
					
			String strXML = null;
			int iTryCount = 0;
			// up to three attempts to close the voucher on the server
			while(strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("MDT_Voucher.asmx/CloseVoucher", params);
				if(strXML != null) {
					Log.d("tony", "結班成功");

					ClassVoucher clsVaoucher = globalVariable.clsVaoucher;
					
					// Only positive per-station counts are rewritten. iZero is 0.
					for(int i = 0; i < globalVariable.iStationCount; i++)
					{
						if(globalVariable.clsBusStatus.iDownPeople[i] > 0)
							globalVariable.clsBusStatus.iDownPeople[i] = iZero;
					}
					try {
						FileWriter fileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
						String value = "";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}			
					globalVariable.clsBusStatus.iBusPeople						= 0;
					globalVariable.clsBusStatus.iBusPaperPeople				= 0;
					globalVariable.clsBusStatus.iBusMoney							= 0;
					globalVariable.clsBusStatus.iBusTicketMoney		= 0;
					globalVariable.clsBusStatus.iBusTicketPeople			= 0;
					
					if(globalVariable.iStationIndex != -1)
						globalVariable.iStationIndex = -1;
					if(globalVariable.iStationTemp != 0)
						globalVariable.iStationTemp = iZero;
					if(globalVariable.iStationETCIndex != -1)
						globalVariable.iStationETCIndex = -1;
					globalVariable.clsBusStatus.iModSeat	= globalVariable.clsBusStatus.iBusSeat;
					if(!globalVariable.isVoucherClose)
						globalVariable.isVoucherClose = true;
					if(globalVariable.clsThread.isCurWorking)
						globalVariable.clsThread.isCurWorking = false;
					if(globalVariable.clsThread.isCurWorking1)
						globalVariable.clsThread.isCurWorking1 = false;
					if(globalVariable.clsThread.isCheckStationOn)
						globalVariable.clsThread.isCheckStationOn = false;
					//Clear 票券資料
					globalVariable.clsTicket.ClearTicket();
					// The VPK and UUID are reset to "0" before VoucherRecordNew.txt is written, so
					// that file always gets "0,0,0,0,0,0,0,true" on this path.
					if(!globalVariable.strBusVPK.equals("0"))
						globalVariable.strBusVPK = "0";
					if(!globalVariable.strBusVPKUUID.equals("0"))
						globalVariable.strBusVPKUUID = "0";
					//open
					if(!globalVariable.strTempOpenDateTime.equals("0"))
					{
						Log.d("tony", "reset strTempOpenDateTime");
						globalVariable.strTempOpenDateTime = "0";
					}
					if(!globalVariable.strTempOpenRoute.equals("0"))
						globalVariable.strTempOpenRoute = "0";
					if(!globalVariable.strTempOpenDirection.equals("0"))
						globalVariable.strTempOpenDirection = "0";
					if(!globalVariable.strTempOpenempID.equals("0"))
						globalVariable.strTempOpenempID = "0";
					globalVariable.strStationName = "";

					//清空上一趟車次的相關資料
					globalVariable.tPackage.mTceMonitor.BusStatus = (byte) 0x40;
					globalVariable.tPackage.mTceMonitor.DutyStatus = 0x01;
					globalVariable.TCEBusStatus = "99";
					if(globalVariable.isCanSend0x0002)
						globalVariable.isCanSend0x0002 = false;
					globalVariable.clsThread.setCheckRouteMiddle();

					globalVariable.clsConfig.SaveConfigSos();
					try {
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", false);
						String value = "";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/EmpNo.txt", false);
						String value = "";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						// After a successful close the pending close data is emptied, so nothing
						// is left to resend.
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSave.txt", false);
						String value = "";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt", false);
						String value = "";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					//VoucherRecord Save 
					try {
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
						String value = "0"+","+"0"+","+"0"+","
														 +"0"+","+"0"+","+globalVariable.strBusVPK+","
														 +globalVariable.strBusVPKUUID+","
														 +"true";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.d("tony", "VoucherRecord error:"+e);
					}
					// On a normal close the next screen is route selection. On a power-off close
					// the device waits 20 s and then powers off, with no screen change.
					if(!globalVariable.isPoweroffClose) 
					{
						if(!globalVariable.isBE168CanUpdate1)
							globalVariable.isBE168CanUpdate1 = true;

						Intent intent = new Intent();
						intent.setClass(TaskCloseActivity.this, TaskSelPathActivity.class);
						// finish() comes before startActivity so this screen is not left on the
						// back stack.
						finish();
						startActivity(intent);
					}
					else{
						globalVariable.Sleep(20000);
						globalVariable.clsThread.StartPowerOffNow();
					}
				}
				else
					iTryCount++;
				// The 1 s pause also follows the successful attempt, so a success costs at least
				// one extra second before the method returns.
				globalVariable.Sleep(1000);
			}
					
			// Reached only after three null responses. After a success iTryCount stays below 3, so
			// the failure handling never runs twice.
			if(iTryCount > 2)
			{
				Log.d("tony", "結班失敗");

				if(!globalVariable.isPoweroffClose) 
				{//正常結班
					// The unusual-close file is cleared once and its flag dropped before the new
					// pending close is written.
					if(globalVariable.isSaveCloseUnusual) {
						try {
							FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt", false);
							String value = "";
							fileWriter.write(value);
							fileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						globalVariable.isSaveCloseUnusual = false;
					}
					//開始將異常資料寫入
					try {
						// Overwrites (not appends) the 15 fields actually sent, in this order:
						// NONET, voucher ID, VPK, DETSCD, mileage, ticket count and amount, mutil
						// count and amount, token count and amount, other count and amount,
						// pgnumd, tikred, ending in CRLF. Only the latest failed close is kept.
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSave.txt", false);
						String value = TempVOUCHER_NONET+","+globalVariable.strVoucherID+","+TempVPK+","+TempVOUCHER_DETSCD+","+TempVOUCHER_AFTTM+","+TempVOUCHER_TICKETS_NUM+","+TempVOUCHER_TICKETS_AMOUNT+","+
							TempVOUCHER_MUTIL_NUM+","+TempVOUCHER_MUTIL_AMOUNT+","+TempVOUCHER_TOKENS_NUM+","+TempVOUCHER_TOKENS_AMOUNT+","+
							TempVOUCHER_OTHER_NUM+","+TempVOUCHER_OTHER_AMOUNT+","+TempVOUCHER_PGNUMD+","+TempVOUCHER_TIKRED+"\r\n";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Marks CloseVoucherSave.txt as holding a close that did not reach the server.
					if(!globalVariable.isSaveClose)
						globalVariable.isSaveClose = true;
					//未關班處理
					if(globalVariable.strIsCloseUnClosedVPK.equals("false"))
						globalVariable.strIsCloseUnClosedVPK="true";
					if(!globalVariable.strServerUnClosedVPK.equals(globalVariable.strBusVPK))
						globalVariable.strServerUnClosedVPK = globalVariable.strBusVPK;
					if(!globalVariable.strServerUnClosedRoute.equals(globalVariable.strTempOpenRoute))
						globalVariable.strServerUnClosedRoute = globalVariable.strTempOpenRoute;
					if(!globalVariable.strServerUnClosedDirection.equals(globalVariable.strTempOpenDirection))
						globalVariable.strServerUnClosedDirection = globalVariable.strTempOpenDirection;
					if(!globalVariable.strServerUnClosedDriverID.equals(globalVariable.strTempOpenempID))
						globalVariable.strServerUnClosedDriverID = globalVariable.strTempOpenempID;
					if(!globalVariable.isBE168CanUpdate1)
						globalVariable.isBE168CanUpdate1 = true;
					
					for(int i = 0; i < globalVariable.iStationCount; i++)
					{
						if(globalVariable.clsBusStatus.iDownPeople[i] > 0)
							globalVariable.clsBusStatus.iDownPeople[i] = iZero;
					}
					try {
						FileWriter fileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
						String value = "";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					globalVariable.clsBusStatus.iBusPeople							= 0;
					globalVariable.clsBusStatus.iBusPaperPeople				= 0;
					globalVariable.clsBusStatus.iBusMoney							= 0;
					globalVariable.clsBusStatus.iBusTicketMoney				= 0;
					globalVariable.clsBusStatus.iBusTicketPeople				= 0;
					
					if(globalVariable.iStationIndex != -1)
						globalVariable.iStationIndex = -1;
					if(globalVariable.iStationTemp != 0)
						globalVariable.iStationTemp = iZero;
					if(globalVariable.iStationETCIndex != -1)
						globalVariable.iStationETCIndex = -1;
					globalVariable.clsBusStatus.iModSeat	= globalVariable.clsBusStatus.iBusSeat;
					if(!globalVariable.isVoucherClose)
						globalVariable.isVoucherClose = true;
					if(globalVariable.clsThread.isCurWorking)
						globalVariable.clsThread.isCurWorking = false;
					if(globalVariable.clsThread.isCurWorking1)
						globalVariable.clsThread.isCurWorking1 = false;
					if(globalVariable.clsThread.isCheckStationOn)
						globalVariable.clsThread.isCheckStationOn = false;
					//Clear 票券資料
					globalVariable.clsTicket.ClearTicket();
					//bus
					if(!globalVariable.strBusVPK.equals("0"))
						globalVariable.strBusVPK = "0";
					if(!globalVariable.strBusVPKUUID.equals("0"))
						globalVariable.strBusVPKUUID = "0";
					//open
					if(!globalVariable.strTempOpenDateTime.equals("0"))
						globalVariable.strTempOpenDateTime = "0";
					if(!globalVariable.strTempOpenRoute.equals("0"))
						globalVariable.strTempOpenRoute = "0";
					if(!globalVariable.strTempOpenDirection.equals("0"))
						globalVariable.strTempOpenDirection = "0";
					if(!globalVariable.strTempOpenempID.equals("0"))
						globalVariable.strTempOpenempID = "0";
					globalVariable.strStationName = "";
					//下班狀態清空
					globalVariable.tPackage.mTceMonitor.BusStatus = (byte) 0x40;
					globalVariable.tPackage.mTceMonitor.DutyStatus = 0x01;
					globalVariable.TCEBusStatus = "99";
					if(globalVariable.isCanSend0x0002)
						globalVariable.isCanSend0x0002 = false;
					globalVariable.clsThread.setCheckRouteMiddle();
					globalVariable.clsConfig.SaveConfigSos();
					try {
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", false);
						String value = "";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/EmpNo.txt", false);
						String value = "";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}					
					//VoucherRecord Save 
					try {
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
						String value = "0"+","+"0"+","+"0"+","
														 +"0"+","+"0"+","+globalVariable.strBusVPK+","
														 +globalVariable.strBusVPKUUID+","
														 +"true";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.d("tony", "VoucherRecord error:"+e);
					}
					Intent intent = new Intent();
					intent.setClass(TaskCloseActivity.this, TaskSelPathActivity.class);
					finish();
					startActivity(intent);
				}
				else 
				{
					//開始將異常資料寫入
					try {
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSave.txt", false);
						String value = TempVOUCHER_NONET+","+globalVariable.strVoucherID+","+TempVPK+","+TempVOUCHER_DETSCD+","+TempVOUCHER_AFTTM+","+TempVOUCHER_TICKETS_NUM+","+TempVOUCHER_TICKETS_AMOUNT+","+
							TempVOUCHER_MUTIL_NUM+","+TempVOUCHER_MUTIL_AMOUNT+","+TempVOUCHER_TOKENS_NUM+","+TempVOUCHER_TOKENS_AMOUNT+","+
							TempVOUCHER_OTHER_NUM+","+TempVOUCHER_OTHER_AMOUNT+","+TempVOUCHER_PGNUMD+","+TempVOUCHER_TIKRED+"\r\n";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
						// Literal zeros here, because strBusVPK is not reset on this path.
						String value = "0"+","+"0"+","+"0"+","
														 +"0"+","+"0"+","+"0"+","
														 +"true";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.d("tony", "VoucherRecord error:"+e);
					}
					//close
					globalVariable.tPackage.mTceMonitor.BusStatus = (byte) 0x40;
					globalVariable.Sleep(10000);
					globalVariable.clsThread.StartPowerOffNow();
				}
			}
		}
	};
}
