package com.pelledor.bms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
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
	private static IntentFilter s_intentFilter = new IntentFilter();
	private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.d("tony", "time change");
			dt3 = new Date();
			LightHour = sdf3.format(dt3.getTime());
			Log.d("tony", "Hour:" + LightHour);
			// Maps the hours "00" to "09" to single digits. Hours 10 to 23 pass through unchanged,
			// so LightHour always holds one or two digits afterwards.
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
			// 05 is an octal literal with the value 5. The check only runs when the time-changed
			// broadcast arrives, and each light check also depends on its own isAdjust flag.
			if (Integer.valueOf(LightHour) == 05
					&& globalVariable.isAdjust == false) {
				Log.d("tony", "5點");
				CheckLight();
			} else if (Integer.valueOf(LightHour) == 17
					&& globalVariable.isAdjustNight == false) {
				Log.d("tony", "17點");
				CheckLightNight();
			}

		}
	};

	private Runnable runRecordVoucherCloseNoNet1 = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// emp_ID is the bus number plus a fixed suffix. For example, bus 123 sends
			// "123/runVoucherCloseNoNet1", and Speed is always "0".
			params.add(new BasicNameValuePair("emp_ID",globalVariable.clsConfig.cfgEMMC.strBusNo + "/runVoucherCloseNoNet1"));
			params.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));
			params.add(new BasicNameValuePair("Speed", "0"));

			globalVariable.GetNewTCWebService(
					"Record.asmx/RecordSpeeding", params);


		}
	};
	// Closes the voucher without a network connection and resets the bus state.
	private Runnable runVoucherCloseNoNet1 = new Runnable() {
		public void run() {
			Log.d("tony", "runVoucherCloseNoNet1");

			// The record call runs on its own thread, so the close below goes ahead without
			// waiting for the web service or checking its result.
			Thread mThread_RecordVoucherCloseNoNet1 = new Thread(
					runRecordVoucherCloseNoNet1);
			mThread_RecordVoucherCloseNoNet1.start();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Uses a fixed UTC+8 offset, whatever the device time zone is.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate2;
			if (globalVariable.isDateCorrect) {
				strDate2 = sdf.format(dt.getTime());
			} else {
				strDate2 = globalVariable.strTodayDate
						+ " "
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime())
										.indexOf(" "));
			}
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str結班 = strDate2;
			globalVariable.clsBusStatus.str報班 = "";

			try {
				// Opened in append mode, so each close adds one line. This write must happen
				// before the open fields and strBusVPKUUID are reset to "0" below.
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/SendVoucherRecord.txt", true);
				mFileWriter.write(globalVariable.strTempOpenempID + ","
						+ globalVariable.strTempOpenDateTime + ","
						+ globalVariable.strTempOpenRoute + ","
						+ globalVariable.strTempOpenDirection + ","
						+ globalVariable.strBusVPKUUID + "," + strDate2
						+ "\r\n");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("tony", "SendVoucherRecord error:" + e);

			}

			for (int i = 0; i < globalVariable.iStationCount; i++) {
				if (globalVariable.clsBusStatus.iDownPeople[i] > 0) {
					globalVariable.clsBusStatus.iDownPeople[i] = iZero;
				}
			}

			try {
				FileWriter mFileWriter = new FileWriter(
						"/mnt/local_storage//BMS/StationPeople.txt",
						false);

				mFileWriter.write("");
				mFileWriter.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			globalVariable.clsBusStatus.iBusPeople = 0;
			globalVariable.clsBusStatus.iBusPaperPeople = 0;
			globalVariable.clsBusStatus.iBusMoney = 0;
			globalVariable.clsBusStatus.iBusTicketMoney = 0;
			globalVariable.clsBusStatus.iBusTicketPeople = 0;
			if (globalVariable.iStationIndex != -1) {
				globalVariable.iStationIndex = -1;

			}
			if (globalVariable.iStationTemp != 0) {
				globalVariable.iStationTemp = iZero;

			}
			if (globalVariable.iStationETCIndex != -1) {
				globalVariable.iStationETCIndex = -1;

			}
			// Resets the adjustable seat count back to the bus's seat capacity.
			globalVariable.clsBusStatus.iModSeat= globalVariable.clsBusStatus.iBusSeat;
			if (globalVariable.isVoucherClose == false) {
				globalVariable.isVoucherClose = true;

			}
			if (globalVariable.clsThread.isCurWorking == true) {
				globalVariable.clsThread.isCurWorking = false;

			}
			if (globalVariable.clsThread.isCurWorking1 == true) {
				globalVariable.clsThread.isCurWorking1 = false;

			}
			if (globalVariable.clsThread.isCheckStationOn == true) {
				globalVariable.clsThread.isCheckStationOn = false;

			}
			globalVariable.clsTicket.ClearTicket();
			if (!globalVariable.strBusVPK.equals("0")) {
				globalVariable.strBusVPK = "0";
			}
			if (!globalVariable.strBusVPKUUID.equals("0")) {
				globalVariable.strBusVPKUUID = "0";
			}
			if (!globalVariable.strTempOpenDateTime.equals("0")) {
				globalVariable.strTempOpenDateTime = "0";
			}
			if (!globalVariable.strTempOpenRoute.equals("0")) {
				globalVariable.strTempOpenRoute = "0";
			}
			if (!globalVariable.strTempOpenDirection.equals("0")) {
				globalVariable.strTempOpenDirection = "0";
			}
			if (!globalVariable.strTempOpenempID.equals("0")) {
				globalVariable.strTempOpenempID = "0";
			}

			globalVariable.strStationName = "";
			globalVariable.tPackage.mTceMonitor.BusStatus = 64;
			globalVariable.tPackage.mTceMonitor.DutyStatus = 1;
			globalVariable.TCEBusStatus = "99";
			if (globalVariable.isCanSend0x0002) {
				globalVariable.isCanSend0x0002 = false;
			}
			globalVariable.clsConfig.SaveConfigSos();
			try {
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/TicketNo.txt",
						false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/EmpNo.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/CloseVoucherSave.txt",
						false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt",
						false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/VoucherRecordNew.txt",
						false);
				// Written after the reset, so the file always holds "0,0,0,0,0,0,0,true".
				mFileWriter.write("0,0,0,0,0," + globalVariable.strBusVPK
						+ "," + globalVariable.strBusVPKUUID + ",true");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("tony", "VoucherRecord error:" + e);
			}
			Log.d("tony", "離線結班成功1");
			// The follow-up thread depends on whether strIsCloseUnClosedVPK is the string "true".
			if (globalVariable.strIsCloseUnClosedVPK.equals("true")) {
				Thread mThread_OpenVoucherCloseFail = new Thread(
						runOpenVoucherCloseFail);
				mThread_OpenVoucherCloseFail.start();
			} else {
				Thread mThread_CheckOverTime = new Thread(runCheckOverTime);
				mThread_CheckOverTime.start();
			}

		}
	};

	private BufferedReader brOpen = null;
	private int iDVR = 30;
	private boolean isRunning = false;

	public boolean isLongClick = false;

	private GlobalVariable globalVariable;
	private Thread mThread_second;
	private SharedPreferences settings;
	private static final String data = "DATA";// 記錄檔名
	private static final String dvrField = "DVR";
	private Date dt2;
	private SimpleDateFormat sdf2;
	public String ShowTime = "";
	private String str多卡通金額;
	private String TempVOUCHER_DETSCD;
	private String TempVOUCHER_AFTTM;
	private String TempVOUCHER_MUTIL_AMOUNT;
	private String TempVOUCHER_MUTIL_NUM;
	private String TempVOUCHER_TOKENS_AMOUNT;
	private String TempVOUCHER_TOKENS_NUM;
	private String TempVOUCHER_OTHER_AMOUNT;
	private String TempVOUCHER_OTHER_NUM;
	private String TempVOUCHER_TIKRED;
	private String TempVOUCHER_TICKETS_AMOUNT;
	private String TempVOUCHER_TICKETS_NUM;
	private String TempVOUCHER_PGNUMD;
	private String TempVOUCHER_NONET;
	private String TempVPK;
	private String LightHour = "";
	private Date dt3;
	private SimpleDateFormat sdf3;
	private int iZero = 0;
	private DynamicGuiSetting dynamicGuiS;

	/**
	 * This runnable sets isRunning. The other loops (power-off, DVR change, per-second clock) only
	 * keep running while it stays true, and clearing it stops all of them.
	 */
	private Runnable runTimer = new Runnable() {
		public void run() {
			isRunning = true;
			while (isRunning) {
				SendMsg("SetBusStatus", "Success");
				dt2 = new Date();
				ShowTime = sdf2.format(dt2.getTime());
				SendMsg("ShowTime", "ok");
				SendMsg("Timer", "1000");
				globalVariable.Sleep(10000);
			}
		}
	};

	private int ClosePoweroffCount = 0;
	private Runnable runPoweroffTimer = new Runnable() {
		public void run() {
			while (isRunning) {
				ClosePoweroffCount++;
				Log.d("tony", "ClosePoweroffCount:" + ClosePoweroffCount);
				// With a 60 s sleep, power-off starts on the 11th pass, about ten minutes after
				// this loop starts, and is requested again on every pass after that.
				if (ClosePoweroffCount > 10) {
					globalVariable.clsThread.StartPowerOffNow();
				}
				globalVariable.Sleep(60000);
			}
		}
	};

	private Runnable runChange = new Runnable() {
		public void run() {
			while (isRunning) {
				Log.d("dvr", "TaskCloseiDVR:" + iDVR);
				if (globalVariable.isCanChangeToDVR) {
					if (globalVariable.isPoweroffClose == false) {
						// iDVR starts at 30 and drops by one on each idle 10 s pass, with 28 as
						// the floor. For example, the passes go 30, then 29, then 28, so the
						// switch to the DVR screen can happen no earlier than the third pass,
						// about 20 s in.
						if (globalVariable.clsBusStatus.Gps_Speed > 5
								&& iDVR < 29) {
							// Both flags are cleared before leaving, so this loop and the other
							// isRunning loops stop and no second DVR start is triggered.
							globalVariable.isCanChangeToDVR = false;
							isRunning = false;
							Intent intent = new Intent();
							intent.setClass(TaskCloseActivity.this,
									DvrActivity.class);
							finish();
							startActivity(intent);
						} else {
							iDVR--;
							if (iDVR < 28) {
								iDVR = 28;
							}
							globalVariable.Sleep(10000);
						}
					} else {
						globalVariable.Sleep(10000);
					}
				} else {
					globalVariable.Sleep(10000);
				}

			}
		}
	};
	/**
	 * Refreshes the displayed clock every second, separately from the 10 s status loop.
	 */
	private Runnable runTimer_second = new Runnable() {
		public void run() {
			while (isRunning) {
				dt2 = new Date();
				ShowTime = sdf2.format(dt2.getTime());
				SendMsg("ShowTime", "ok");

				globalVariable.Sleep(1000);
			}

		}
	};
}
