package com.pelledor.bms;

import android.app.Activity;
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

public class TaskCloseActivity extends Activity
{
	private int iZero = 0;
	private String TempVOUCHER_DETSCD;
	private String TempVOUCHER_AFTTM;
	private String TempVOUCHER_TICKETS_NUM;
	private String TempVOUCHER_TICKETS_AMOUNT;
	private String TempVOUCHER_TOKENS_NUM;
	private String TempVOUCHER_TOKENS_AMOUNT;
	private String TempVOUCHER_MUTIL_NUM;//多卡
	private String TempVOUCHER_MUTIL_AMOUNT;//多卡現金
	private String TempVOUCHER_OTHER_NUM;
	private String TempVOUCHER_OTHER_AMOUNT;
	private String TempVOUCHER_PGNUMD;//現金人數
	private String TempVOUCHER_TIKRED;//現金收入
	private String TempVPK;
	private String TempVOUCHER_NONET;
	private GlobalVariable globalVariable;
	private String str多卡通金額;
	
	/**
	 * Builds the close-voucher request from the current counters, then tries the web service up to
	 * three times. After that it resets the shared bus and voucher state either way. It sleeps and
	 * makes web calls, so it blocks whatever thread runs it.
	 */
	private Runnable runVoucherClose1 = new Runnable()
	{
		@Override
		public void run()
		{
			Log.d("tony", "runVoucherClose1");
			// The speed record is sent on its own thread and is not waited for, so its result
			// never affects the close below.
			Thread mThread_RecordVoucherClose1 = new Thread(runRecordVoucherClose1);
			mThread_RecordVoucherClose1.start();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The close time always uses a fixed +08:00 offset, whatever the device time zone is.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate;
			if(globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				// keep today's stored date, take only the time part from the clock
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
			}
			
			// The close time goes into the current voucher slot at iIndex, before the server is
			// contacted.
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str結班 = strDate;//結班時間
			
			// The report field is cleared before any attempt, so it stays cleared even if every
			// attempt fails.
			globalVariable.clsBusStatus.str報班 = "";
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// A strBusVPK of "0" means there is no server voucher id. The locally generated UUID
			// is sent in its place and the record is marked as no-net.
			if(globalVariable.strBusVPK.equals("0"))
			{
				params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID));//vpk
				TempVPK = globalVariable.strBusVPKUUID;
				TempVOUCHER_NONET = "true";
			}
			else
			{
				params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK));//vpk
				TempVPK = globalVariable.strBusVPK;
				TempVOUCHER_NONET = "false";
			}
			
			params.add(new BasicNameValuePair("VOUCHER_DETSCD", ""));
			TempVOUCHER_DETSCD = "";
			params.add(new BasicNameValuePair("signout_time", strDate));						//結班時間
			params.add(new BasicNameValuePair("signout_mileage", globalVariable.OBDTotalKM));	//結班哩程
			TempVOUCHER_AFTTM = globalVariable.OBDTotalKM;
			
			// Empty counter strings from the reader are sent as "0" so the server always gets a
			// number. The Temp fields keep the same values that were sent.
			if(globalVariable.LRMTicketNum.equals(""))
			{
				params.add(new BasicNameValuePair("tickets_num", "0"));
				TempVOUCHER_TICKETS_NUM = "0";
			}
			else
			{
				params.add(new BasicNameValuePair("tickets_num", globalVariable.LRMTicketNum));
				TempVOUCHER_TICKETS_NUM = globalVariable.LRMTicketNum;
			}
			
			if(globalVariable.LRMTicketMoney.equals(""))
			{
				params.add(new BasicNameValuePair("tickets_amount", "0"));
				TempVOUCHER_TICKETS_AMOUNT = "0";
			}
			else
			{
				params.add(new BasicNameValuePair("tickets_amount", globalVariable.LRMTicketMoney));
				TempVOUCHER_TICKETS_AMOUNT = globalVariable.LRMTicketMoney;
			}
			
			if(globalVariable.LRMTotalNum.equals(""))
			{
				params.add(new BasicNameValuePair("mutil_num", "0"));
				TempVOUCHER_MUTIL_NUM = "0";
			}
			else
			{
				params.add(new BasicNameValuePair("mutil_num", globalVariable.LRMTotalNum));
				TempVOUCHER_MUTIL_NUM = globalVariable.LRMTotalNum;
			}
			
			params.add(new BasicNameValuePair("mutil_amount", str多卡通金額));
			TempVOUCHER_MUTIL_AMOUNT = str多卡通金額;
			
			if(globalVariable.LRMTokenNum.equals(""))
			{
				params.add(new BasicNameValuePair("tokens_num", "0"));
				TempVOUCHER_TOKENS_NUM = "0";
			}
			else
			{
				params.add(new BasicNameValuePair("tokens_num", globalVariable.LRMTokenNum));
				TempVOUCHER_TOKENS_NUM = globalVariable.LRMTokenNum;
			}
			
			if(globalVariable.LRMTokenMoney.equals(""))
			{
				params.add(new BasicNameValuePair("tokens_amount", "0"));
				TempVOUCHER_TOKENS_AMOUNT = "0";
			}
			else
			{
				params.add(new BasicNameValuePair("tokens_amount", globalVariable.LRMTokenMoney));
				TempVOUCHER_TOKENS_AMOUNT = globalVariable.LRMTokenMoney;
			}
			
			params.add(new BasicNameValuePair("other_num", "0"));
			TempVOUCHER_OTHER_NUM = "0";
			params.add(new BasicNameValuePair("other_amount", "0"));
			TempVOUCHER_OTHER_AMOUNT = "0";
			
			// pgnumd and tikred are read here, before either branch below zeroes iBusPaperPeople
			// and iBusMoney.
			params.add(new BasicNameValuePair("pgnumd", String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople)));
			TempVOUCHER_PGNUMD = String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople);
			
			params.add(new BasicNameValuePair("tikred", String.valueOf(globalVariable.clsBusStatus.iBusMoney)));
			TempVOUCHER_TIKRED = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
			
			if(globalVariable.strBusVPK.equals("0"))
				TempVOUCHER_NONET = "true";
			else
				TempVOUCHER_NONET = "false";
			
			Log.d("tony", params.toString());
			
			TIME_RESET();
			
			String strXML = null;
			int iTryCount = 0;
			
			// up to three attempts to close the voucher on the server
			while((strXML == null) && (iTryCount < 3))
			{
				// On success iTryCount is not incremented, and the loop ends because strXML is no
				// longer null. Three failures leave iTryCount at 3, which is what the later check
				// iTryCount > 2 tests for.
				strXML = globalVariable.GetNewTCWebService("MDT_Voucher.asmx/CloseVoucher", params);
				if(strXML != null)
				{
					Log.d("tony", "結班成功");
					
					ClassVoucher clsVaoucher = globalVariable.clsVaoucher;
					// Only the first iStationCount entries are reset, so iDownPeople must hold at
					// least that many elements.
					for(int i = 0; i < globalVariable.iStationCount; i++)
					{
						if(globalVariable.clsBusStatus.iDownPeople[i]> 0)
							globalVariable.clsBusStatus.iDownPeople[i] = iZero;
					}
					
					try//把每站上車人數清空
					{
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}					

					globalVariable.clsBusStatus.iBusPeople = 0;
					globalVariable.clsBusStatus.iBusPaperPeople = 0;
					globalVariable.clsBusStatus.iBusMoney = 0;
					globalVariable.clsBusStatus.iBusTicketMoney = 0;
					globalVariable.clsBusStatus.iBusTicketPeople = 0;
					
					if(globalVariable.iStationIndex != -1)
						globalVariable.iStationIndex = -1;
					if(globalVariable.iStationTemp != 0)
						globalVariable.iStationTemp = iZero;
					if(globalVariable.iStationETCIndex != -1)
						globalVariable.iStationETCIndex = -1;
					
					// The adjustable seat count goes back to the bus's full seat count for the
					// next voucher.
					globalVariable.clsBusStatus.iModSeat = globalVariable.clsBusStatus.iBusSeat;
					
					
					if(!globalVariable.isVoucherClose)
						globalVariable.isVoucherClose = true;
					
					if(globalVariable.clsThread.isCurWorking)
						globalVariable.clsThread.isCurWorking = false;
					
					if(globalVariable.clsThread.isCurWorking1)
						globalVariable.clsThread.isCurWorking1 = false;
					
					if(globalVariable.clsThread.isCheckStationOn)
						globalVariable.clsThread.isCheckStationOn = false;
					
					globalVariable.clsTicket.ClearTicket();
					
					if(!globalVariable.strBusVPK.equals("0"))
						globalVariable.strBusVPK = "0";
					
					if(!globalVariable.strBusVPKUUID.equals("0"))
						globalVariable.strBusVPKUUID = "0";
					
					if(!globalVariable.strTempOpenDateTime.equals("0"))
						globalVariable.strTempOpenDateTime = "0";
					
					if(!globalVariable.strTempOpenRoute.equals("0"))
						globalVariable.strTempOpenRoute = "0";
					
					if(!globalVariable.strTempOpenDirection.equals("0"))
						globalVariable.strTempOpenDirection = "0";
					
					if(!globalVariable.strTempOpenempID.equals("0"))
						globalVariable.strTempOpenempID = "0";
					
					globalVariable.strStationName = "";
					globalVariable.tPackage.mTceMonitor.BusStatus = 0x40;
					globalVariable.tPackage.mTceMonitor.DutyStatus = 0x1;
					globalVariable.TCEBusStatus = "99";
					
					if(globalVariable.isCanSend0x0002)
						globalVariable.isCanSend0x0002 = false;					
					
					globalVariable.clsConfig.SaveConfigSos();
					
					try
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", false);//把要上傳的月票清空
						mFileWriter.write("");
						mFileWriter.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
					try
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/EmpNo.txt", false);//把要上傳的駕駛刷卡記錄清空
						mFileWriter.write("");
						mFileWriter.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
					try
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSave.txt", false);//把上傳失敗的結班資料清空
						mFileWriter.write("");
						mFileWriter.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
					try
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt", false);//把要上傳的異常站清空
						mFileWriter.write("");
						mFileWriter.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					try
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
						// strBusVPK and strBusVPKUUID were already set to "0" above, so this line
						// always writes "0,0,0,0,0,0,0,true".
						mFileWriter.write("0,0,0,0,0," + globalVariable.strBusVPK + "," + globalVariable.strBusVPKUUID + ",true");
						mFileWriter.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						Log.d("tony", "VoucherRecord error:" + e);
					}
				}
				else
					iTryCount ++;
				
				// This one-second pause also runs after a successful attempt, so a close always
				// blocks for at least one second plus the web calls. Up to three failures can
				// block for about three seconds.
				globalVariable.Sleep(1000);
			}
			
			// Whether the close succeeds or fails, the bus state is reset the same way. Only the
			// follow-up differs: runOpenVoucherCloseFail after a failure, runCheckOverTime after a
			// success.
			if(iTryCount > 2)
			{
				Log.d("tony", "結班失敗");
				
				if(globalVariable.strIsCloseUnClosedVPK.equals("false"))//上網結班失敗
					globalVariable.strIsCloseUnClosedVPK = "true";
				
				// These copies must run before strBusVPK, strTempOpenRoute, strTempOpenDirection
				// and strTempOpenempID are reset to "0" below. If they are moved after the reset,
				// only "0" is kept for the unclosed voucher.
				if(!globalVariable.strServerUnClosedVPK.equals(globalVariable.strBusVPK))
					globalVariable.strServerUnClosedVPK =  globalVariable.strBusVPK;
				
				if(!globalVariable.strServerUnClosedRoute.equals(globalVariable.strTempOpenRoute))
					globalVariable.strServerUnClosedRoute =  globalVariable.strTempOpenRoute;
				
				if(!globalVariable.strServerUnClosedDirection.equals(globalVariable.strTempOpenDirection))
					globalVariable.strServerUnClosedDirection =  globalVariable.strTempOpenDirection;
				
				if(!globalVariable.strServerUnClosedDriverID.equals(globalVariable.strTempOpenempID))
					globalVariable.strServerUnClosedDriverID =  globalVariable.strTempOpenempID;
				
				if(!globalVariable.isBE168CanUpdate1)//結班失敗
					globalVariable.isBE168CanUpdate1 = true;
				
				for(int i = 0; i < globalVariable.iStationCount; i++)
				{
					if(globalVariable.clsBusStatus.iDownPeople[i]> 0)
						globalVariable.clsBusStatus.iDownPeople[i] = iZero;
				}
				
				try//把每站上車人數清空
				{
					FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
					mFileWriter.write("");
					mFileWriter.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				globalVariable.clsBusStatus.iBusPeople = 0;
				globalVariable.clsBusStatus.iBusPaperPeople = 0;
				globalVariable.clsBusStatus.iBusMoney = 0;
				globalVariable.clsBusStatus.iBusTicketMoney = 0;
				globalVariable.clsBusStatus.iBusTicketPeople = 0;
				
				if(globalVariable.iStationIndex != -1)
					globalVariable.iStationIndex = -1;
				if(globalVariable.iStationTemp != 0)
					globalVariable.iStationTemp = iZero;
				if(globalVariable.iStationETCIndex != -1)
					globalVariable.iStationETCIndex = -1;
				
				globalVariable.clsBusStatus.iModSeat = globalVariable.clsBusStatus.iBusSeat;
				
				
				if(!globalVariable.isVoucherClose)
					globalVariable.isVoucherClose = true;
				
				if(globalVariable.clsThread.isCurWorking)
					globalVariable.clsThread.isCurWorking = false;
				
				if(globalVariable.clsThread.isCurWorking1)
					globalVariable.clsThread.isCurWorking1 = false;
				
				if(globalVariable.clsThread.isCheckStationOn)
					globalVariable.clsThread.isCheckStationOn = false;
				
				globalVariable.clsTicket.ClearTicket();
				
				if(!globalVariable.strBusVPK.equals("0"))
					globalVariable.strBusVPK = "0";
				
				if(!globalVariable.strBusVPKUUID.equals("0"))
					globalVariable.strBusVPKUUID = "0";
				
				if(!globalVariable.strTempOpenDateTime.equals("0"))
					globalVariable.strTempOpenDateTime = "0";
				
				if(!globalVariable.strTempOpenRoute.equals("0"))
					globalVariable.strTempOpenRoute = "0";
				
				if(!globalVariable.strTempOpenDirection.equals("0"))
					globalVariable.strTempOpenDirection = "0";
				
				if(!globalVariable.strTempOpenempID.equals("0"))
					globalVariable.strTempOpenempID = "0";
				
				globalVariable.strStationName = "";
				globalVariable.tPackage.mTceMonitor.BusStatus = 0x40;
				globalVariable.tPackage.mTceMonitor.DutyStatus = 0x1;
				globalVariable.TCEBusStatus = "99";
				
				if(globalVariable.isCanSend0x0002)
					globalVariable.isCanSend0x0002 = false;
				
				globalVariable.clsConfig.SaveConfigSos();

				try
				{
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", false);//把要上傳的月票清空
					mFileWriter.write("");
					mFileWriter.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				try
				{
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/EmpNo.txt", false);//把要上傳的駕駛刷卡記錄清空
					mFileWriter.write("");
					mFileWriter.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// Unlike the success branch, CloseVoucherSave.txt and CloseVoucherUnusualSave.txt
				// are not emptied on failure, so their contents stay on the device.
				try
				{
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
					// As in the success branch, both ids are already "0" here, so the record
					// written is "0,0,0,0,0,0,0,true".
					mFileWriter.write("0,0,0,0,0," + globalVariable.strBusVPK + "," + globalVariable.strBusVPKUUID + ",true");
					mFileWriter.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Log.d("tony", "VoucherRecord error:" + e);
				}
				
				Thread mThread_OpenVoucherCloseFail = new Thread(runOpenVoucherCloseFail);
				mThread_OpenVoucherCloseFail.start();
			}
			else
			{
				Thread mThread_CheckOverTime = new Thread(runCheckOverTime);
				mThread_CheckOverTime.start();
			}
		}
	};

	/**
	 * Sends a speed record of "0" for this bus. emp_ID carries the bus number tagged with
	 * "/runVoucherClose1", which marks where the call came from.
	 */
	private Runnable runRecordVoucherClose1 = new Runnable()
	{
		@Override
		public void run()
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + "runVoucherClose1"));
			params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			params.add(new BasicNameValuePair("Speed", "0"));
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
		}
	};
	
}
