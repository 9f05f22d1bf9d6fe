/*
 * Runs the shift-close screen of a bus terminal: it shows the current trip's driver, route and
 * fare totals, closes the trip, and for the close-and-reopen button goes on to open the
 * opposite-direction trip. Button listeners start worker threads that call web services through
 * the shared GlobalVariable application object, rewrite status files under /mnt/sdcard/BMS and
 * /mnt/local_storage/BMS, and touch views only by posting through SendMsg to handleMessageSub. A
 * close with a server key tries MDT_Voucher.asmx/CloseVoucher up to three times; without a key, or
 * after three failures, it resets the trip state locally and keeps what must be resent. Reopening
 * runs runCheckOverTime, then runVoucherOpen, and falls back to runVoucherOpenNoNet, which
 * rebuilds the stop list from the file runVoucherOpen saved. Loops started in onResume refresh the
 * clock, count down to power-off and switch to DvrActivity once the bus moves; onPause stops them
 * by clearing isRunning and the thread fields.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Almost all trip data lives in globalVariable rather than in this activity, so the runnables
 * below change state that other screens read after this one finishes, and several of them call
 * finish and startActivity from worker threads.
 */
public class TaskCloseActivity extends Activity {
	/**
	 * Static, so every instance shares one filter; the static block adds the three time actions
	 * once, and onResume registers m_timeChangedReceiver with it while onPause unregisters it.
	 */
	private static IntentFilter s_intentFilter = new IntentFilter();
	/**
	 * Runs on each minute tick and on clock or zone changes. It reads the hour in GMT+08:00
	 * through sdf3, which onResume creates before registering this receiver, and sets day or night
	 * brightness once per switch: the isAdjust and isAdjustNight flags keep the 05 and 17 branches
	 * from repeating on every tick of that hour.
	 */
	private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.d("tony", "time change");
			dt3 = new Date();
			LightHour = sdf3.format(dt3.getTime());
			Log.d("tony", "Hour:" + LightHour);
			// Strips a leading zero, so "07" becomes "7"; Integer.valueOf below gives the same
			// number either way, and hours 10 to 23 pass through unchanged.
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
			// At hour 5 with isAdjust false, CheckLight sets isAdjust true and isAdjustNight
			// false, so the 17 branch can fire later that day; CheckLightNight does the reverse,
			// which lets the 05 branch fire the next morning. Any other hour does nothing.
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

	/**
	 * Logs the start of the offline close-and-reopen path to Record.asmx/RecordSpeeding, with
	 * emp_ID set to the bus number plus the runnable's name and speed 0. It runs on its own thread
	 * so the close does not wait for the network, and its reply is not read.
	 */
	private Runnable runRecordVoucherCloseNoNet1 = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("emp_ID",globalVariable.clsConfig.cfgEMMC.strBusNo + "/runVoucherCloseNoNet1"));
			params.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));
			params.add(new BasicNameValuePair("Speed", "0"));

			globalVariable.GetNewTCWebService(
					"Record.asmx/RecordSpeeding", params);


		}
	};
	// Closes the voucher without a network connection and resets the bus state.
	private Runnable runVoucherCloseNoNet1 = new Runnable() {
		// Started by the second confirm button when strBusVPK is "0". It never leaves this screen
		// itself: after the local reset it goes on to reopen, either by first closing a server
		// voucher left open (strIsCloseUnClosedVPK "true") or through the overtime check and
		// runVoucherOpen.
		public void run() {
			Log.d("tony", "runVoucherCloseNoNet1");

			Thread mThread_RecordVoucherCloseNoNet1 = new Thread(
					runRecordVoucherCloseNoNet1);
			mThread_RecordVoucherCloseNoNet1.start();
			// The close time is formatted yyyy-MM-dd HH:mm:ss in GMT+08:00 whatever the device
			// zone is.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate2;
			// With isDateCorrect false only the time of day comes from the clock: the text after
			// the first space is appended to strTodayDate and a space, so a reading ending in
			// 14:05:09 yields the stored date, a space and 14:05:09.
			if (globalVariable.isDateCorrect) {
				strDate2 = sdf.format(dt.getTime());
			} else {
				strDate2 = globalVariable.strTodayDate
						+ " "
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime())
										.indexOf(" ") + 1);
			}
			// Stamps the close time on the voucher entry chosen by clsVaoucher.iIndex and clears
			// the report time so it does not carry into the next trip.
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str結班 = strDate2;
			globalVariable.clsBusStatus.str報班 = "";

			try {
				// Appends one CRLF-terminated line: driver ID, open time, route, direction, UUID
				// key and close time. It has to run before those values are set to "0" further
				// down, otherwise the line would hold only zeros.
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

			// Zeroes the alighting count of each of the first iStationCount stations; entries
			// already at 0 or below are left alone.
			for (int i = 0; i < globalVariable.iStationCount; i++) {
				if (globalVariable.clsBusStatus.iDownPeople[i] > 0) {
					globalVariable.clsBusStatus.iDownPeople[i] = iZero;
				}
			}

			try {
				// Append false plus an empty write leaves a zero-length file, which clears the
				// per-station boarding counts; the double slash in the path resolves to the same
				// directory.
				FileWriter mFileWriter = new FileWriter(
						"/mnt/local_storage//BMS/StationPeople.txt",
						false);

				mFileWriter.write("");
				mFileWriter.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Zeroes the trip's passenger and money counters; the station pointers go back to -1
			// (none) and iStationTemp to 0, and the adjustable seat count is restored from the
			// full seat count.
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
			globalVariable.clsBusStatus.iModSeat= globalVariable.clsBusStatus.iBusSeat;
			// Each guard here only writes when the value differs, which ends the same as writing
			// unconditionally: the trip is marked closed and the three clsThread worker flags are
			// cleared.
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
			// After ClearTicket, the server key, UUID key and the four open values are set to "0",
			// the sentinel the rest of this class reads as no open trip.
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
			// Off-duty values used by every close path in this class: BusStatus 64 (written 0x40
			// elsewhere), DutyStatus 1, and TCEBusStatus "99", which SetBusStatus shows as
			// non-operating.
			globalVariable.tPackage.mTceMonitor.BusStatus = 64;
			globalVariable.tPackage.mTceMonitor.DutyStatus = 1;
			globalVariable.TCEBusStatus = "99";
			// Stops 0x0002 sends until a new trip opens; both open paths set it true again.
			if (globalVariable.isCanSend0x0002) {
				globalVariable.isCanSend0x0002 = false;
			}
			// Persists the SOS config after the reset.
			globalVariable.clsConfig.SaveConfigSos();
			try {
				// Truncates the four pending upload files in turn: month tickets, driver card
				// records, saved failed close data and unusual stations. Each failure is only
				// printed, so a missing directory does not stop the later steps.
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
				// Writes the closed marker. The keys were already set to "0" above, so the line is
				// always "0,0,0,0,0,0,0,true": five zeroed open fields, the two keys, and true in
				// the last field, where the open paths write false.
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/VoucherRecordNew.txt",
						false);
				mFileWriter.write("0,0,0,0,0," + globalVariable.strBusVPK
						+ "," + globalVariable.strBusVPKUUID + ",true");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("tony", "VoucherRecord error:" + e);
			}
			Log.d("tony", "離線結班成功1");
			// Picks how the next trip starts: a voucher recorded earlier as server-unclosed is
			// closed first, otherwise the overtime check leads into runVoucherOpen.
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

	/**
	 * Reader for the saved stop list; only runVoucherOpenNoNet uses it and closes it on both its
	 * normal and exception paths.
	 */
	private BufferedReader brOpen = null;
	/**
	 * Countdown that holds off the DVR switch: TIME_RESET puts it at 30, runChange lowers it by
	 * one per 10-second pass with a floor of 28, and runChange and onKeyUp only switch below 29,
	 * which takes at least two passes after a reset.
	 */
	private int iDVR = 30;
	/**
	 * Keeps the background loops alive; onResume sets it before starting them, and onPause,
	 * runChange and onKeyUp clear it before leaving the screen.
	 */
	private boolean isRunning = false;
	/**
	 * Volatile so a loop sees onPause setting the field to null. Each loop also compares itself
	 * with its field, so a thread from an earlier resume exits even when a later resume has set
	 * isRunning true again.
	 */
	private volatile Thread mThread_timer;
	private volatile Thread mThread_poweroff;
	private volatile Thread mThread_change;

	/**
	 * Set in onKeyDown once the search key has repeated more than twice and cleared on a fresh
	 * press; onKeyUp reads it.
	 */
	public boolean isLongClick = false; // 是否长按事件

	/**
	 * The application object, cast in onCreate; every runnable and listener reads it, so it must
	 * be set before SetBtn and before any thread starts.
	 */
	private GlobalVariable globalVariable;
	private Thread mThread_second;
	private SharedPreferences settings;
	private static final String data = "DATA";// 記錄檔名
	/**
	 * onResume writes its preference with the literals "DATA" and "DVR", which equal these two
	 * constants.
	 */
	private static final String dvrField = "DVR";
	/**
	 * dt2 and sdf2 produce ShowTime for TCtxtTime; sdf2 formats HH:mm in GMT+08:00 and is created
	 * in onResume before the timer thread that reads it.
	 */
	private Date dt2;
	private SimpleDateFormat sdf2;
	public String ShowTime = "";
	/**
	 * Sent as mutil_amount with every close; onResume sets it to "0" and nothing in this class
	 * changes it afterwards.
	 */
	private String str多卡通金額;
	/**
	 * The Temp fields copy the values sent with the last CloseVoucher request. runVoucherClose
	 * writes them to CloseVoucherSave.txt when all three attempts fail, so they are filled before
	 * the retry loop starts.
	 */
	private String TempVOUCHER_DETSCD;
	private String TempVOUCHER_AFTTM;
	private String TempVOUCHER_MUTIL_AMOUNT; //多卡現金
	private String TempVOUCHER_MUTIL_NUM; //多卡
	private String TempVOUCHER_TOKENS_AMOUNT;
	private String TempVOUCHER_TOKENS_NUM;
	private String TempVOUCHER_OTHER_AMOUNT;
	private String TempVOUCHER_OTHER_NUM;
	private String TempVOUCHER_TIKRED; //現金收入
	private String TempVOUCHER_TICKETS_AMOUNT;
	private String TempVOUCHER_TICKETS_NUM;
	private String TempVOUCHER_PGNUMD; //現金人數
	/**
	 * "true" when the close sent the UUID key because no server key existed, "false" otherwise; it
	 * is the first value of the saved line.
	 */
	private String TempVOUCHER_NONET;
	/**
	 * The key actually sent as vpk: strBusVPK, or strBusVPKUUID when the server key is "0".
	 */
	private String TempVPK;
	/**
	 * Hour text from sdf3, normalised by the receiver before it is parsed.
	 */
	private String LightHour = "";
	private Date dt3;
	/**
	 * HH in GMT+08:00; created in onResume before the receiver that uses it is registered.
	 */
	private SimpleDateFormat sdf3;
	/**
	 * Always 0; used wherever counters and indexes are reset.
	 */
	private int iZero = 0;
	/**
	 * Created in onResume only when the device is on and this is not a power-off close; onPause
	 * calls stopRunGui under the same condition.
	 */
	private DynamicGuiSetting dynamicGuiS;

	/**
	 * onResume sets isRunning before starting this runnable. The other loops (power-off, DVR
	 * change, per-second clock) only keep running while it stays true, and clearing it stops all
	 * of them.
	 */
	private Runnable runTimer = new Runnable() {
		// Every 10 seconds it queues three messages: the status label, the clock, and the
		// connection icon, whose handler branch acts only on the value "1000" sent here.
		public void run() {
			while (isRunning && Thread.currentThread() == mThread_timer) {
				SendMsg("SetBusStatus", "Success");
				dt2 = new Date();
				ShowTime = sdf2.format(dt2.getTime());
				SendMsg("ShowTime", "ok");
				SendMsg("Timer", "1000");
				globalVariable.Sleep(10000);
			}
		}
	};

	/**
	 * runPoweroffTimer counts it up; every confirm and cancel button sets it back to zero.
	 */
	private int ClosePoweroffCount = 0;
	/**
	 * Started only on a power-off close. The count is 1 on the first pass and grows by one per
	 * minute; on the pass where it reaches 11, about ten minutes after the last button reset, it
	 * calls StartPowerOffNow, and calls it again each later minute while the loop runs.
	 */
	private Runnable runPoweroffTimer = new Runnable() {
		public void run() {
			while (isRunning && Thread.currentThread() == mThread_poweroff) {
				ClosePoweroffCount++;
				Log.d("tony", "ClosePoweroffCount:" + ClosePoweroffCount);
				if (ClosePoweroffCount > 10) {
					globalVariable.clsThread.StartPowerOffNow();
				}
				globalVariable.Sleep(60000);
			}
		}
	};

	/**
	 * Started only when OpenDVR is true. Trace after TIME_RESET: pass one lowers iDVR from 30 to
	 * 29, pass two to 28, and pass three switches if GPS speed is above 5; while the bus stands
	 * iDVR stays at 28. Nothing happens while isCanChangeToDVR is false, as when a dialog is open,
	 * or during a power-off close.
	 */
	private Runnable runChange = new Runnable() {
		public void run() {
			while (isRunning && Thread.currentThread() == mThread_change) {
				Log.d("dvr", "TaskCloseiDVR:" + iDVR);
				if (globalVariable.isCanChangeToDVR) {
					if (globalVariable.isPoweroffClose == false) {
						if (globalVariable.clsBusStatus.Gps_Speed > 5
								&& iDVR < 29) {
							// The flag is cleared first so no other path starts a second switch,
							// and isRunning false ends this and the other loops before the
							// activity finishes.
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
	 * Refreshes the clock text every second while isRunning is true; unlike the other loops it has
	 * no thread identity check.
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

	/**
	 * Close path for the first confirm button when strBusVPK is "0", meaning the trip only has a
	 * UUID key. It does not call CloseVoucher: it logs the close, records it in
	 * SendVoucherRecord.txt, resets the trip state and clears the pending files the same way
	 * runVoucherCloseNoNet1 does, then leaves the screen or powers off.
	 */
	private Runnable runVoucherCloseNoNet = new Runnable() {

		@Override
		public void run() {
			Log.d("tony", "runVoucherCloseNoNet");
			Thread mThread_RecordVoucherCloseNoNet = new Thread(runRecordVoucherCloseNoNet);
			mThread_RecordVoucherCloseNoNet.start();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate;
			// If the system date is unreliable, combine the stored date with the current time of day
			if(globalVariable.isDateCorrect)
			{
				// Long.valueOf boxes the millisecond value; SimpleDateFormat formats a Number as a
				// date, so this gives the same text as the Date-based calls elsewhere.
				strDate = sdf.format(Long.valueOf(dt.getTime()));
			}
			else
			{
				strDate = globalVariable.strTodayDate + " " + sdf.format(Long.valueOf(dt.getTime())).substring(
						sdf.format(Long.valueOf(dt.getTime())).indexOf(" ") + 1);
			}
			// The close time goes on the current voucher entry before any reset, while iIndex
			// still points at it.
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str結班 = strDate;
			globalVariable.clsBusStatus.str報班 = "";
			
			try {
				// Same appended record as the other offline close; it must be written while the
				// open values still hold the trip's data.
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
				
			// Only the first iStationCount stations are cleared, so the count must still describe
			// the closing trip here.
			for(int i=0;i<globalVariable.iStationCount;i++)
				if(globalVariable.clsBusStatus.iDownPeople[i]>0)
					globalVariable.clsBusStatus.iDownPeople[i] = iZero;

			try {
				// Truncates the per-station boarding file to zero length.
				FileWriter ss = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
				ss.write("");
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Counter and pointer reset as in the other close paths; iModSeat goes back to the
			// full seat count.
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
			
			globalVariable.clsBusStatus.iModSeat=globalVariable.clsBusStatus.iBusSeat;
			
			if(!globalVariable.isVoucherClose)
				globalVariable.isVoucherClose=true;
		    
		    if(globalVariable.clsThread.isCurWorking)
		    	globalVariable.clsThread.isCurWorking = false;
		    if(globalVariable.clsThread.isCurWorking1)
		    	globalVariable.clsThread.isCurWorking1 = false;
		    if(globalVariable.clsThread.isCheckStationOn)
		    	globalVariable.clsThread.isCheckStationOn = false;
		    
		    // Ticket data is cleared before the keys, and the keys before the file writes below,
		    // which therefore record "0" for both.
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
			
			// Off-duty monitor values and the non-operating status, matching the other closes.
			globalVariable.tPackage.mTceMonitor.BusStatus = 64;
			globalVariable.tPackage.mTceMonitor.DutyStatus = 1;
			
			globalVariable.TCEBusStatus = "99";
			
			if(globalVariable.isCanSend0x0002)
			{
				globalVariable.isCanSend0x0002 = false;
			}
			
			// Saves the SOS config once the reset is done.
			globalVariable.clsConfig.SaveConfigSos();
			
			// Empties the month-ticket, driver-card, saved-close and unusual-station files; each
			// write failure is only printed.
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
				// Because both keys are "0" by now, the marker line is "0,0,0,0,0,0,0,true".
				FileWriter ss = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
				ss.write("0,0,0,0,0,"+globalVariable.strBusVPK+","+globalVariable.strBusVPKUUID+",true");
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("tony", "VoucherRecord error:" + e);
			}

			Log.d("tony", "離線結班成功");	
			// A normal close allows the BE168 update and goes back to route selection; a power-off
			// close stays on this screen, waits 20 seconds and then calls StartPowerOffNow.
			if(!globalVariable.isPoweroffClose)
			{
				if(!globalVariable.isBE168CanUpdate1)
					globalVariable.isBE168CanUpdate1 = true;
				
				Intent intent = new Intent();
				intent.setClass(TaskCloseActivity.this, TaskSelPathActivity.class);
				finish();
                startActivity(intent);
			}
			else
			{
				globalVariable.Sleep(20000);
				globalVariable.clsThread.StartPowerOffNow();
			}
		}	
	};
	
	/**
	 * Logs the offline close to Record.asmx/RecordSpeeding on its own thread; the reply is
	 * ignored.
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

	/**
	 * Close-and-reopen path when a server key exists. On success it resets the trip and starts
	 * runCheckOverTime; after three null replies it records the keys as a server-unclosed voucher,
	 * resets anyway and starts runOpenVoucherCloseFail. Unlike runVoucherClose it never writes
	 * CloseVoucherSave.txt.
	 */
	private Runnable runVoucherClose1 = new Runnable()
	{
		@Override
		public void run()
		{
			Log.d("tony", "runVoucherClose1");
			Thread mThread_RecordVoucherClose1 = new Thread(runRecordVoucherClose1);
			mThread_RecordVoucherClose1.start();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate;
			// Same date rule as the other paths: without a correct date only the clock's time part
			// follows the stored date and a space.
			if(globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				// keep today's stored date, take only the time part from the clock
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
			}
			
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str結班 = strDate;//結班時間
			
			globalVariable.clsBusStatus.str報班 = "";
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// A "0" server key sends the UUID instead and marks the close as no-network; the
			// button only starts this runnable when strBusVPK is not "0", so the first branch does
			// not run from there.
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
			
			// detscd is always sent empty, and the Temp copy matches it.
			params.add(new BasicNameValuePair("VOUCHER_DETSCD", ""));
			TempVOUCHER_DETSCD = "";
			params.add(new BasicNameValuePair("signout_time", strDate));						//結班時間
			params.add(new BasicNameValuePair("signout_mileage", globalVariable.OBDTotalKM));	//結班哩程
			TempVOUCHER_AFTTM = globalVariable.OBDTotalKM;
			
			// Empty LRM totals are sent as "0", any other string is passed through as it stands;
			// each value is also copied to its Temp field.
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
			
			// mutil_amount is whatever onResume left in str多卡通金額, "0" unless something else set
			// it.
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
			
			// other_num and other_amount are always "0".
			params.add(new BasicNameValuePair("other_num", "0"));
			TempVOUCHER_OTHER_NUM = "0";
			params.add(new BasicNameValuePair("other_amount", "0"));
			TempVOUCHER_OTHER_AMOUNT = "0";
			
			// Paper passenger count and cash total are read here, before the reset below zeroes
			// them.
			params.add(new BasicNameValuePair("pgnumd", String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople)));
			TempVOUCHER_PGNUMD = String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople);
			
			params.add(new BasicNameValuePair("tikred", String.valueOf(globalVariable.clsBusStatus.iBusMoney)));
			TempVOUCHER_TIKRED = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
			
			if(globalVariable.strBusVPK.equals("0"))
				TempVOUCHER_NONET = "true";
			else
				TempVOUCHER_NONET = "false";
			
			Log.d("tony", params.toString());
			
			// Resets the DVR countdown, so runChange needs two more passes before it can switch
			// screens while this close is running.
			TIME_RESET();
			
			String strXML = null;
			int iTryCount = 0;
			
			// up to three attempts to close the voucher on the server
			while((strXML == null) && (iTryCount < 3))
			{
				// Any non-null reply counts as success without being parsed; only null counts as a
				// failure. Every pass sleeps 1 second, success included, and three nulls leave
				// iTryCount at 3 for the check after the loop.
				strXML = globalVariable.GetNewTCWebService("MDT_Voucher.asmx/CloseVoucher", params);
				if(strXML != null)
				{
					Log.d("tony", "結班成功");
					
					ClassVoucher clsVaoucher = globalVariable.clsVaoucher;
					// The success branch resets the whole trip and clears every pending file,
					// including the saved failed close.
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
					// 0x40 and 0x1 are the same off-duty values the offline paths write as 64 and
					// 1.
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
						// Keys are already "0", so this is the standard closed marker.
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
				
				globalVariable.Sleep(1000);
			}
			
			// iTryCount reaches 3 only when all attempts returned null; after a success it is at
			// most 2.
			if(iTryCount > 2)
			{
				Log.d("tony", "結班失敗");
				
				// The open keys and trip values are copied into the strServerUnClosed values
				// before the reset below sets them to "0", so runOpenVoucherCloseFail can still
				// close that voucher.
				if(globalVariable.strIsCloseUnClosedVPK.equals("false"))//上網結班失敗
					globalVariable.strIsCloseUnClosedVPK = "true";
				
				if(!globalVariable.strServerUnClosedVPK.equals(globalVariable.strBusVPK))
					globalVariable.strServerUnClosedVPK =  globalVariable.strBusVPK;
				
				if(!globalVariable.strServerUnClosedRoute.equals(globalVariable.strTempOpenRoute))
					globalVariable.strServerUnClosedRoute =  globalVariable.strTempOpenRoute;
				
				if(!globalVariable.strServerUnClosedDirection.equals(globalVariable.strTempOpenDirection))
					globalVariable.strServerUnClosedDirection =  globalVariable.strTempOpenDirection;
				
				if(!globalVariable.strServerUnClosedDriverID.equals(globalVariable.strTempOpenempID))
					globalVariable.strServerUnClosedDriverID =  globalVariable.strTempOpenempID;
				
				// A failed close still does the full local reset so the next trip starts from
				// empty counters, but this path leaves CloseVoucherSave.txt and
				// CloseVoucherUnusualSave.txt as they are.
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
				
				try
				{
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
					mFileWriter.write("0,0,0,0,0," + globalVariable.strBusVPK + "," + globalVariable.strBusVPKUUID + ",true");
					mFileWriter.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Log.d("tony", "VoucherRecord error:" + e);
				}
				
				// Before reopening, it retries closing the voucher just recorded as
				// server-unclosed, with zero totals.
				Thread mThread_OpenVoucherCloseFail = new Thread(runOpenVoucherCloseFail);
				mThread_OpenVoucherCloseFail.start();
			}
			else
			{
				// Reached after a success; the overtime check then decides whether runVoucherOpen
				// starts.
				Thread mThread_CheckOverTime = new Thread(runCheckOverTime);
				mThread_CheckOverTime.start();
			}
		}
	};

	/**
	 * Logs the online close-and-reopen path to Record.asmx/RecordSpeeding; the reply is not read.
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

	/**
	 * Close path for the first confirm button when a server key exists. Success resets the trip,
	 * calls setCheckRouteMiddle and returns to route selection, or on a power-off close waits 20
	 * seconds and powers off. After three null replies a normal close saves the request values,
	 * records the voucher as server-unclosed, resets and returns; a power-off close saves the
	 * values, writes a zeroed marker, waits 10 seconds and powers off without resetting.
	 */
	private Runnable runVoucherClose = new Runnable() {
		@Override
		public void run() {
			Log.d("tony", "runVoucherClose");
			Thread mThread_RecordVoucherClose = new Thread(runRecordVoucherClose); 
			mThread_RecordVoucherClose.start();
			/********************************關班*********************************/
			//传输用 结班时间
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date curDate = new Date();
			String str = "";
			// Without a correct date the stored date is joined with the clock's time part, as in
			// the other close paths.
			if(globalVariable.isDateCorrect)
				str = formatter.format(curDate.getTime());
			else
				str = globalVariable.strTodayDate+" "+formatter.format(curDate.getTime()).substring(formatter.format(curDate.getTime()).indexOf(" ")+1);
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str結班 = str;
			//清除報班時間
			globalVariable.clsBusStatus.str報班 = "";
			/***************vpk*****************/
			List<NameValuePair> params	= new ArrayList<NameValuePair>();
			//没网使用uuid
			if(globalVariable.strBusVPK.equals("0"))
			{
				// With no server key the UUID is sent and TempVOUCHER_NONET becomes "true".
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
			params.add(new BasicNameValuePair("other_num", "0"));
			TempVOUCHER_OTHER_NUM = "0";
			params.add(new BasicNameValuePair("other_amount", "0"));
			TempVOUCHER_OTHER_AMOUNT = "0";
			// Read before the counters are reset, so the close carries the trip's paper passengers
			// and cash.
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
			// Restarts the DVR countdown for the duration of the close.
			TIME_RESET();
					
			String strXML = null;
			int iTryCount = 0;
			// up to three attempts to close the voucher on the server
			while(strXML == null && iTryCount < 3) {
				// Three null replies at most, one second apart; a non-null reply ends the loop
				// after this pass.
				strXML = globalVariable.GetNewTCWebService("MDT_Voucher.asmx/CloseVoucher", params);
				if(strXML != null) {
					Log.d("tony", "結班成功");

					ClassVoucher clsVaoucher = globalVariable.clsVaoucher;
					
					// Clears alighting counts for the stations of the closing trip, then empties
					// the boarding file.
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
					// Seat count is restored and the trip flags cleared exactly as in the other
					// closes.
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
					// From here the keys and open values read "0", which the marker line below
					// records.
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
					// This path, unlike runVoucherClose1, calls setCheckRouteMiddle after the
					// reset on both success and normal failure.
					globalVariable.clsThread.setCheckRouteMiddle();

					// The four pending files are emptied only after the server accepted the close.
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
						// The concatenation yields "0,0,0,0,0,0,0,true" because the keys were just
						// reset.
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
					// A normal close allows the BE168 update and returns to route selection; a
					// power-off close waits 20 seconds and calls StartPowerOffNow.
					if(!globalVariable.isPoweroffClose) 
					{
						if(!globalVariable.isBE168CanUpdate1)
							globalVariable.isBE168CanUpdate1 = true;

						Intent intent = new Intent();
						intent.setClass(TaskCloseActivity.this, TaskSelPathActivity.class);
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
				globalVariable.Sleep(1000);
			}
					
			// Only all-null attempts reach this block; its two branches depend on whether this is
			// a power-off close.
			if(iTryCount > 2)
			{
				Log.d("tony", "結班失敗");

				if(!globalVariable.isPoweroffClose) 
				{//正常結班
					// When isSaveCloseUnusual is set, CloseVoucherUnusualSave.txt is truncated and
					// the flag cleared before the failed close is saved.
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
						// Overwrites the file with one CRLF-terminated line of 15 comma-separated
						// values: no-network flag, strVoucherID, key, empty detscd, mileage,
						// ticket count and amount, multi-card count and amount, token count and
						// amount, other count and amount, paper passengers and cash. The close
						// time is not included; isSaveClose is then set.
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSave.txt", false);
						String value = TempVOUCHER_NONET+","+globalVariable.strVoucherID+","+TempVPK+","+TempVOUCHER_DETSCD+","+TempVOUCHER_AFTTM+","+TempVOUCHER_TICKETS_NUM+","+TempVOUCHER_TICKETS_AMOUNT+","+
							TempVOUCHER_MUTIL_NUM+","+TempVOUCHER_MUTIL_AMOUNT+","+TempVOUCHER_TOKENS_NUM+","+TempVOUCHER_TOKENS_AMOUNT+","+
							TempVOUCHER_OTHER_NUM+","+TempVOUCHER_OTHER_AMOUNT+","+TempVOUCHER_PGNUMD+","+TempVOUCHER_TIKRED+"\r\n";
						fileWriter.write(value);
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(!globalVariable.isSaveClose)
						globalVariable.isSaveClose = true;
					//未關班處理
					if(globalVariable.strIsCloseUnClosedVPK.equals("false"))
						globalVariable.strIsCloseUnClosedVPK="true";
					// Copies the keys and open values before the reset below overwrites them with
					// "0".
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
					
					// From here the normal-failure branch resets the trip like a success, but
					// skips truncating the two close save files so the line just written stays.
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
						// Keys are "0" here, giving the usual closed marker.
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
					// A failed normal close still leaves for route selection.
					Intent intent = new Intent();
					intent.setClass(TaskCloseActivity.this, TaskSelPathActivity.class);
					finish();
					startActivity(intent);
				}
				else 
				{
					//開始將異常資料寫入
					try {
						// Same 15-value line as the normal failure, written before shutting down.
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
						// Writes the literal "0,0,0,0,0,0,true" with no key values; this branch
						// does not reset the keys.
						FileWriter fileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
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

	// Runnable instance(s).

	private Runnable runRecordVoucherClose = new Runnable() {
		// Logs the online close to Record.asmx/RecordSpeeding on its own thread; the reply is not
		// read.
		public void run() {
			// WEBSERVICE :: WEB記錄駕駛
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("emp_ID",
					globalVariable.clsConfig.cfgEMMC.strBusNo
							+ "/runVoucherClose"));
			nameValuePairs.add(new BasicNameValuePair("bus_no",
					globalVariable.clsConfig.cfgEMMC.strBusNo));
			nameValuePairs.add(new BasicNameValuePair("Speed", "0"));

			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding",
					nameValuePairs);
		}
	};

	/**
	 * Closes the voucher held in strServerUnClosedVPK with all totals "0" and the current mileage,
	 * up to three tries. Success clears the four unclosed values to "0" and the flag to "false",
	 * then starts runCheckOverTime; three null replies open the next trip offline through
	 * runVoucherOpenNoNet and leave the unclosed values set for a later try.
	 */
	private Runnable runOpenVoucherCloseFail = new Runnable() {

		public void run() {
			Log.d("tony", "runOpenVoucherCloseFail");
			Thread mThread_RecordOpenVoucherCloseFail = new Thread(
					runRecordOpenVoucherCloseFail);
			mThread_RecordOpenVoucherCloseFail.start();
			String strDate = "";
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			// The date rule is the same as the close paths: the stored date replaces the clock's
			// date when isDateCorrect is false.
			boolean isDateCorrect = globalVariable.isDateCorrect;
			if (isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				// Keep the stored date and take only the time part from the clock.
				strDate = globalVariable.strTodayDate
						+ " "
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" ") + 1);
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The vpk is the recorded server-unclosed key, not the current trip's keys, which the
			// earlier reset set to "0".
			nameValuePairs.add(new BasicNameValuePair("vpk",
					globalVariable.strServerUnClosedVPK));
			nameValuePairs.add(new BasicNameValuePair("VOUCHER_DETSCD", ""));
			nameValuePairs.add(new BasicNameValuePair("signout_time", strDate));
			nameValuePairs.add(new BasicNameValuePair("signout_mileage",
					globalVariable.OBDTotalKM));

			nameValuePairs.add(new BasicNameValuePair("tickets_num", "0"));
			nameValuePairs.add(new BasicNameValuePair("tickets_amount", "0"));
			nameValuePairs.add(new BasicNameValuePair("mutil_num", "0"));
			nameValuePairs.add(new BasicNameValuePair("mutil_amount", "0"));
			nameValuePairs.add(new BasicNameValuePair("tokens_num", "0"));
			nameValuePairs.add(new BasicNameValuePair("tokens_amount", "0"));
			nameValuePairs.add(new BasicNameValuePair("other_num", "0"));
			nameValuePairs.add(new BasicNameValuePair("other_amount", "0"));
			nameValuePairs.add(new BasicNameValuePair("pgnumd", "0"));
			nameValuePairs.add(new BasicNameValuePair("tikred", "0"));

			int iTryCount = 0;
			String strXML = null;
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService(
						"MDT_Voucher.asmx/CloseVoucher", nameValuePairs);
				// Null replies count toward the three tries; a non-null reply is accepted without
				// parsing and ends the loop after this pass's sleep.
				if (strXML == null) {
					iTryCount++;
				} else {
					if (globalVariable.strIsCloseUnClosedVPK.equals("true")) {
						globalVariable.strIsCloseUnClosedVPK = "false";
					}
					if (!globalVariable.strServerUnClosedVPK.equals("0")) {
						globalVariable.strServerUnClosedVPK = "0";
					}
					if (!globalVariable.strServerUnClosedRoute.equals("0")) {
						globalVariable.strServerUnClosedRoute = "0";
					}
					if (!globalVariable.strServerUnClosedDirection.equals("0")) {
						globalVariable.strServerUnClosedDirection = "0";
					}
					if (!globalVariable.strServerUnClosedDriverID.equals("0")) {
						globalVariable.strServerUnClosedDriverID = "0";
					}
					Thread mThread_CheckOverTime = new Thread(runCheckOverTime);
					mThread_CheckOverTime.start();
				}
				globalVariable.Sleep(1000);
			}
			// All attempts failed: fall back to the offline handling.
			if (iTryCount > 2) {
				Thread mThreadVoucherOpenNoNet = new Thread(
						runVoucherOpenNoNet);
				mThreadVoucherOpenNoNet.start();
			}

		}
	};

	/**
	 * Logs this retry to Record.asmx/RecordSpeeding; the reply is not read.
	 */
	private Runnable runRecordOpenVoucherCloseFail = new Runnable() {
		public void run() {
			// WEBSERVICE :: WEB記錄駕駛
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("emp_ID",
					globalVariable.clsConfig.cfgEMMC.strBusNo
							+ "/runOpenVoucherCloseFail_Close"));
			nameValuePairs.add(new BasicNameValuePair("bus_no",
					globalVariable.clsConfig.cfgEMMC.strBusNo));
			nameValuePairs.add(new BasicNameValuePair("Speed", "0"));

			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding",
					nameValuePairs);
		}
	};

	/**
	 * Logs the case where the offline open found no stop data; emp_ID carries the message after
	 * the bus number.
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
	 * Logs the start of the offline open to Record.asmx/RecordSpeeding.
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
	
	/**
	 * Opens the next trip without the server. It loads the stop list saved for the opposite
	 * direction of the current first station, gives the trip a new random UUID key, records the
	 * open in VoucherRecordNew.txt, starts the announcements and platform sending, and posts
	 * VoucherOpen. With no complete stop line it logs the case and posts VoucherOpenFail.
	 */
	private Runnable runVoucherOpenNoNet = new Runnable(){
		public void run(){
			Log.d("dana","runVoucherOpenNoNet");
			
			//紀錄開票資訊
			Thread mThread_RecordVoucherOpenNoNet = new Thread(runRecordVoucherOpenNoNet);
			mThread_RecordVoucherOpenNoNet.start();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate = "";
			if(globalVariable.isDateCorrect){
				strDate = sdf.format(dt.getTime());
			}
			else{
				strDate = globalVariable.strTodayDate + " " +sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
			}
			
			String strLine = null;
			int iCount = 0;
			// The folder is the opposite of cbs[0]'s direction: an "R" trip reads the F folder and
			// any other value reads the R folder, the same route/direction layout runVoucherOpen
			// uses when saving a list.
			try {
				//往線
				if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){					
					brOpen = new BufferedReader(new FileReader("/mnt/sdcard/BMS/" + globalVariable.clsVaoucher.cbs[0].str路線編號 + "/F/" + "StopIDSaveNew.txt"));
				}
				//返線
				else{					
					brOpen = new BufferedReader(new FileReader("/mnt/sdcard/BMS/" + globalVariable.clsVaoucher.cbs[0].str路線編號 + "/R/" + "StopIDSaveNew.txt"));
				}
				// Each line must hold 32 slash-separated fields in the order runVoucherOpen writes
				// them, so no field may contain a slash; Boarding is all text after the 31st
				// slash. A line with too few slashes throws and ends the whole read: earlier
				// stations stay, the failing line's partial fields remain in cbs[iCount], and
				// iCount does not count it.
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
					// A non-numeric port falls back to 50425, the same default runVoucherOpen
					// uses.
					try {
						globalVariable.clsVaoucher.cbs[iCount].Route_Port = Integer.valueOf(strLine.substring(0, strLine.indexOf("/")));
					} catch (Exception e) {
						globalVariable.clsVaoucher.cbs[iCount].Route_Port = 50425;
					}
					//到離站勾稽判斷
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					// A non-numeric value falls back to -2, the value runVoucherOpen stores for
					// every station.
					try {
						globalVariable.clsVaoucher.cbs[iCount].iCheckSeq = Integer.valueOf(strLine.substring(0, strLine.indexOf("/")));
					} catch (Exception e) {
						globalVariable.clsVaoucher.cbs[iCount].iCheckSeq = -2;
					}
					//下車記錄
					strLine = strLine.substring(strLine.indexOf("/") + 1);
					globalVariable.clsVaoucher.cbs[iCount].GetOffFlag = strLine.substring(0,strLine.indexOf("/"));
					globalVariable.clsVaoucher.cbs[iCount].Boarding = strLine.substring(strLine.indexOf("/") + 1);
					
					// iCount is raised only after all 32 fields were parsed, so it counts complete
					// stations.
					iCount++;
				}  
				brOpen.close();
			} catch (Exception e) {
				try {
					if (brOpen != null) brOpen.close();
				} catch (IOException e1) {}
			}
			
			// iStationCount takes the number of complete lines, for example 18 after a file of 18
			// well-formed lines.
			if(iCount != 0){
				if(globalVariable.iStationCount != iCount){
					globalVariable.iStationCount = iCount;
				}
				
				//產生Key值
				globalVariable.strBusVPKUUID = String.valueOf(UUID.randomUUID());
				
				// "0" means no open values are held: they are then taken from cbs[0] and the
				// configured driver, with direction "true" for an "R" trip and "false" otherwise.
				// When values exist from an earlier open they are written back unchanged.
				if(globalVariable.strTempOpenDateTime.equals("0")){
					//往線
					if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){
						
						if(!globalVariable.strTempOpenDateTime.equals(strDate)){
							globalVariable.strTempOpenDateTime = strDate;
						}
						if(!globalVariable.strTempOpenRoute.equals(globalVariable.clsVaoucher.cbs[0].str路線編號)){
							globalVariable.strTempOpenRoute = globalVariable.clsVaoucher.cbs[0].str路線編號;
						}
						if(globalVariable.strTempOpenDirection.equals("false") || globalVariable.strTempOpenDirection.equals("0")){
							globalVariable.strTempOpenDirection = "true";
						}
						if(!globalVariable.strTempOpenempID.equals(globalVariable.clsConfig.cfgSD.strDriID)){
							globalVariable.strTempOpenempID = globalVariable.clsConfig.cfgSD.strDriID;
						}
						
						try {
							// Eight fields: open time, route, direction, driver, station count,
							// server key, UUID key, and false in the last field, which the close
							// paths set to true.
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
						// Reuses the held open values, so a reopen after a failed attempt keeps
						// the first open time and driver.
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
				// Announcements use the newly loaded first station: route ID and name plus start
				// and end stations, then the BE168 call with the UID-based values.
				globalVariable.clsThread.PlayOpenVoucher(globalVariable.clsVaoucher.cbs[0].strRouteID, globalVariable.clsVaoucher.cbs[0].str路線編號 , globalVariable.clsVaoucher.cbs[0].str起站, globalVariable.clsVaoucher.cbs[0].str迄站);
				
				globalVariable.clsThread.PlayOpenVoucherBE168(globalVariable.clsVaoucher.cbs[0].strRouteUID, globalVariable.clsVaoucher.cbs[0].str起站ID, globalVariable.clsVaoucher.cbs[0].str迄站ID);
				
				//更新主動播報線資料
				if (globalVariable.clsVaoucher.cbs[0].Route_Platform.equals(globalVariable.clsSocket.NowSendPlatform) ) {
					globalVariable.clsThread.startSendModifyRoute();
				}
				else {
					//更新旗標
					if (!globalVariable.clsSocket.PreSendPlatform.equals(globalVariable.clsSocket.NowSendPlatform) ) {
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
					globalVariable.isCanSend0x0002 = true;
				}
								
				if(!globalVariable.isCanGetMiddle){
					globalVariable.isCanGetMiddle = true;
				}
				
				//取得剩餘行車紀錄
				globalVariable.clsThread.GetRouteMiddle();
				
				// The handler's VoucherOpen branch moves to TaskOpenActivity.
				SendMsg("VoucherOpen", "");
			}
			else{
				Thread mThread_RecordVoucherOpenNoNet1 = new Thread(runRecordVoucherOpenNoNet1);
				mThread_RecordVoucherOpenNoNet1.start();
				
				// The handler's VoucherOpenFail branch re-enables the menu and returns to route
				// selection.
				SendMsg("VoucherOpenFail","網路不穩,本機亦無相關站點資料,請確認.");
			}
		}
	};

	/**
	 * Asks MDT_Voucher.asmx/CheckOvertime whether the driver may start another trip, sending bus
	 * number, configured driver, route and direction (false for "R", true otherwise). ReturnCode
	 * "False" in the Result element starts runVoucherOpen and any other code reports the overtime
	 * failure. If all three tries return null, runVoucherOpen starts anyway, so an unreachable
	 * server does not block the open.
	 */
	private Runnable runCheckOverTime = new Runnable() {

		@Override
		public void run() {

			final int iIndex = globalVariable.clsVaoucher.iIndex;
			
			SimpleDateFormat SDF_GPS路線途經測試時間 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SDF_GPS路線途經測試時間.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();

			String sGetAllTime = "";
			// This substring keeps the space before the time, so no separator is added; the result
			// is the stored date, a space and the time, as elsewhere.
			if (globalVariable.isDateCorrect)	
				sGetAllTime = SDF_GPS路線途經測試時間.format(dt.getTime());
			else
				sGetAllTime = globalVariable.strTodayDate + SDF_GPS路線途經測試時間.format(dt.getTime()).substring(SDF_GPS路線途經測試時間.format(dt.getTime()).indexOf(" "));
			
			//檢查是否超時
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));
			nameValuePairs.add(new BasicNameValuePair("emp_ID",globalVariable.clsConfig.cfgSD.strDriID));		
			nameValuePairs.add(new BasicNameValuePair("SubRouteName",globalVariable.clsVaoucher.cbs[0].str路線編號));		
			if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
				nameValuePairs.add(new BasicNameValuePair("Direction","false"));
			else
				nameValuePairs.add(new BasicNameValuePair("Direction","true"));		

			// Restarts the DVR countdown while the check and the open run.
			TIME_RESET();
			
			int icount = 0;
			String strTempXML = null;
			
			while (strTempXML == null && icount < 3) {
				
				// This call goes through GetCheckInWebService rather than GetNewTCWebService.
				strTempXML = globalVariable.GetCheckInWebService("MDT_Voucher.asmx/CheckOvertime", nameValuePairs);
				if(strTempXML==null){
					icount++;
				}				
				else {
					// The Result element is looked up in the document that owns the parsed
					// element, and only its ReturnCode attribute is read.
					org.w3c.dom.Document docTemp = globalVariable.GetXML(strTempXML).getOwnerDocument();
					org.w3c.dom.Element eleTemp = (org.w3c.dom.Element) docTemp.getElementsByTagName("Result").item(0);
					String strRet = eleTemp.getAttribute("ReturnCode");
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
			if(icount>2){
				//開票確認勾選
				Thread mThread_VoucherOpen = new Thread(runVoucherOpen);
				mThread_VoucherOpen.start();											
			}
		}
		
	};

    /*
     * Holds the runnable that opens a voucher with the web service and loads the returned stops into
     * globalVariable.
     */
	//開啟票證
	private Runnable runVoucherOpen=new Runnable() {
    	@Override
    	public void run() {
    		// Server open. LRMBusNo and LRMDriverId replace the configured bus and driver when
    		// non-empty, but the open values saved later use the configured driver in StrUserID.
    		// Three null replies fall back to runVoucherOpenNoNet.
    		int iIndex=0;
    		String StrBusNo="",StrUserID="";
    		String strDate="";
    		Log.d("tony","runVoucherOpen");

    		iIndex=globalVariable.clsVaoucher.iIndex;
    		StrBusNo=globalVariable.clsConfig.cfgEMMC.strBusNo;
    		StrUserID=globalVariable.clsConfig.cfgSD.strDriID;

    		new Thread(runRecordVoucherOpen).start();
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    		SimpleDateFormat sdf4 = new SimpleDateFormat("HHmm");
    		sdf4.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    		Date dt=new Date();
    		if(globalVariable.isDateCorrect)
    		{
    			
    			strDate=sdf.format(dt.getTime());  
    			
    		}
    		else
    		{
    			// When isDateCorrect is false, the date comes from strTodayDate and only the time
    			// comes from the clock. The substring starts after the space, so a clock reading of
    			// 08:30:00 appends "08:30:00" after strTodayDate and its own space.
    			strDate=globalVariable.strTodayDate+" "+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ")+1);
    		}
    		List<NameValuePair> params = new ArrayList<NameValuePair>();
    		
    		// "R" is sent as Direction false, any other value as true, matching runCheckOverTime.
    		if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
    		{
    			params.add(new BasicNameValuePair("Direction", "false"));
    		} 
    		else
    		{
    			params.add(new BasicNameValuePair("Direction", "true"));
    		}
    		
    		if(globalVariable.LRMBusNo.equals(""))
    		{
    			params.add(new BasicNameValuePair("bus_no", StrBusNo));
    		}
    		else
    		{
    			Log.d("tony","test");
    			params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
    		}
    		if(globalVariable.LRMDriverId.equals(""))
    		{
    			params.add(new BasicNameValuePair("emp_ID", StrUserID));
    		}
    		else
    		{
    			params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
    		}
    		
    		params.add(new BasicNameValuePair("SubRouteName", globalVariable.clsVaoucher.cbs[0].str路線編號));
    		params.add(new BasicNameValuePair("departure_time", strDate));
    		
    		params.add(new BasicNameValuePair("signin_mileage", globalVariable.OBDTotalKM));
    		params.add(new BasicNameValuePair("remark", globalVariable.RemarkMsg));
    		
    		// Restarts the DVR countdown before the network calls.
    		TIME_RESET();
    		String strXML=null;
    		//串接Web Service
    		int iTryCount=0;
    		while(strXML==null&&iTryCount<3)
    		{
        		strXML=globalVariable.GetNewTCWebService("MDT_Voucher.asmx/OpenVoucherCityBus",params);
        		Log.d("tony", "open strXML:"+strXML);
    			
        		if(strXML!=null)
        		{
        			//若回傳不為空後，做相應傳送資料
        			Element root = globalVariable.GetXML(strXML);
        			// A reply GetXML cannot parse is reset to null so the loop asks again; it does
        			// not raise iTryCount.
        			if(root!=null)
        			{
        				
        				int iCount=0;        				
            			
        				NodeList nodesVoucher;
        				nodesVoucher = root.getElementsByTagName("Result");
		                Element eVoucher = (Element)nodesVoucher.item(0);
        				String ReturnCode=eVoucher.getAttribute("ReturnCode");
        				ReturnCode.equals("-116");
        				// Four return codes are failures; each starts its own logger thread and
        				// posts VoucherOpenFail with a message, which sends the UI back to route
        				// selection. Any other code, including an absent attribute that reads as
        				// empty, is treated as a successful open.
        				if(ReturnCode.equals("-101"))
        				{
        					new Thread(runRecordVoucherOpen1).start();
    	        			SendMsg("VoucherOpenFail","開班時間重複,請重新操作");
        				}
        				else if(ReturnCode.equals("-109"))
        				{
        					new Thread(runRecordVoucherOpen2).start();        					        					
    	        			SendMsg("VoucherOpenFail","車號不存在");
        				}
        				else if(ReturnCode.equals("-111"))
        				{
        					new Thread(runRecordVoucherOpen3).start();        					        					
    	        			SendMsg("VoucherOpenFail","司機不存在");
        				}
        				else if(ReturnCode.equals("-110"))
        				{
        					new Thread(runRecordVoucherOpen4).start(); 
        					SendMsg("VoucherOpenFail","路線不存在");
        				}
        				else
        				{
        					//開班成功
            				NodeList nodesRuns;
    		                // Item elements under Result become the station list in reply order,
    		                // and iStationCount is their count; an empty list still counts as
    		                // success with zero stations.
    		                nodesRuns = eVoucher.getElementsByTagName("Item");
    		                
    		                iCount=  nodesRuns.getLength();
    		                globalVariable.iStationCount=nodesRuns.getLength();
    		                Log.d("tony", "globalVariable.iStationCount:"+globalVariable.iStationCount);
	        				for(int i=0;i<iCount;i++)
	        				{       						
	        					
			        			Element eRuns= (Element)nodesRuns.item(i);
			        			// The first item also carries trip-level data: the server key and
			        			// the running passenger and cash totals. The ticket totals are
			        			// taken only when both attributes are non-empty, otherwise the
			        			// current values stay.
			        			if(i==0)
			        			{
			        				globalVariable.strBusVPK=eRuns.getAttribute("vpk");	
			        				Log.d("tony","vpk:"+eRuns.getAttribute("vpk"));
			        				Log.d("tony", "globalVariable.strBusVPK:"+globalVariable.strBusVPK);
			        				globalVariable.clsBusStatus.iBusPeople=Integer.parseInt(eRuns.getAttribute("PEOPLE"));
			        				globalVariable.clsBusStatus.iBusPaperPeople=Integer.parseInt(eRuns.getAttribute("BUS_PASSENGER_PAPER"));
			        				globalVariable.clsBusStatus.iBusMoney=Integer.parseInt(eRuns.getAttribute("BUS_MONEY_PAPER"));
			        				if((!eRuns.getAttribute("BUS_PASSENGER_TICKET").equals(""))&&(!eRuns.getAttribute("BUS_MONEY_TICKET").equals("")))
			        				{
			        					globalVariable.clsBusStatus.iBusTicketPeople=Integer.parseInt(eRuns.getAttribute("BUS_PASSENGER_TICKET"));
			        					globalVariable.clsBusStatus.iBusTicketMoney=Integer.parseInt(eRuns.getAttribute("BUS_MONEY_TICKET"));
			        				}
			        				else
			        				{
			        					Log.d("tony", "回數票測試");
			        				}
			        				
			        				globalVariable.clsVaoucher.cbs[i].str路線編號=eRuns.getAttribute("SubRouteName");
			        				// Direction "true" in the reply becomes "R", anything else
			        				// "F"; the same mapping is applied again for every item below.
			        				if(eRuns.getAttribute("Direction").equals("true"))
			        				{
			        					globalVariable.clsVaoucher.cbs[i].str往返="R";
			        				}
			        				else
			        				{
			        					globalVariable.clsVaoucher.cbs[i].str往返="F";
			        				}
			        				
			        				// Creates the route/direction folder and empties
			        				// StopIDSaveNew.txt once per open, before the loop appends one
			        				// line per station; the folder comes from cbs[0], set just
			        				// above.
			        				try {

				        				File dir = new File("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返);
				        				if(!dir.exists()) {
				        				dir.mkdirs();
				        				}
				    	        		}catch(Exception e) {
				    
				    	        		}
			        				try {
			    	        			
			    	        			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返+"/"+"StopIDSaveNew.txt",false);
					        			mFileWriter.write("");	        			
					        			mFileWriter.close();	        			
					            		}catch(IOException e) {
					            			e.printStackTrace();
					            			Log.d("tony", "RouteSave error:"+e);
					            	}					            	
			        				
			        			}
			        			
		        				globalVariable.clsVaoucher.cbs[i].str路線編號=eRuns.getAttribute("SubRouteName");
			        			globalVariable.clsVaoucher.cbs[i].strRouteID=eRuns.getAttribute("RouteID");
			        			globalVariable.clsVaoucher.cbs[i].strRouteUID=eRuns.getAttribute("RouteUID");
			        			// Empty attributes get defaults: branch "0", each get-in and
			        			// arrival coordinate falls back to Latitude or Longitude, arrival
			        			// radius "150", get-in radius "40", Boarding "0".
			        			if(eRuns.getAttribute("branch").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strRouteBranch="0";
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strRouteBranch=eRuns.getAttribute("branch");
			        			}
			        			globalVariable.clsVaoucher.cbs[i].str起站=eRuns.getAttribute("Start_Station_Name");
			        			globalVariable.clsVaoucher.cbs[i].str起站ID=eRuns.getAttribute("Start_StopID");
			        			globalVariable.clsVaoucher.cbs[i].str迄站=eRuns.getAttribute("End_Station_Name");
			        			globalVariable.clsVaoucher.cbs[i].str迄站ID=eRuns.getAttribute("End_StopID");
			        			
			        			if(eRuns.getAttribute("Direction").equals("true"))
		        				{
		        					globalVariable.clsVaoucher.cbs[i].str往返="R";
		        				}
		        				else
		        				{
		        					globalVariable.clsVaoucher.cbs[i].str往返="F";
		        				}
			        			
			        			globalVariable.clsVaoucher.cbs[i].str站序=eRuns.getAttribute("seq");
			        			globalVariable.clsVaoucher.cbs[i].str站名=eRuns.getAttribute("station_fullname");
			        			
			        			globalVariable.clsVaoucher.cbs[i].strE站名=eRuns.getAttribute("station_english");
			        			globalVariable.clsVaoucher.cbs[i].str站點代號=eRuns.getAttribute("Station_ID1");
			        			globalVariable.clsVaoucher.cbs[i].str站點代號1=eRuns.getAttribute("Station_ID2");
			        			globalVariable.clsVaoucher.cbs[i].str站點代號2=eRuns.getAttribute("Station_ID3");
			        			globalVariable.clsVaoucher.cbs[i].str站點代號3=eRuns.getAttribute("Station_ID4");
			        			globalVariable.clsVaoucher.cbs[i].strStopID=eRuns.getAttribute("StopID");
			        			globalVariable.clsVaoucher.cbs[i].strStopUID=eRuns.getAttribute("StopUID");
			        			globalVariable.clsVaoucher.cbs[i].strLati=eRuns.getAttribute("Latitude");
			        			globalVariable.clsVaoucher.cbs[i].strLong=eRuns.getAttribute("Longitude");
			        			
			        			if(eRuns.getAttribute("getin_latitude").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLati1=eRuns.getAttribute("Latitude");
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLati1=eRuns.getAttribute("getin_latitude");
			        			}
			        			if(eRuns.getAttribute("getin_longitude").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLong1=eRuns.getAttribute("Longitude");
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLong1=eRuns.getAttribute("getin_longitude");
			        			}
			        			if(eRuns.getAttribute("arrival_latitude").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLati2=eRuns.getAttribute("Latitude");
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLati2=eRuns.getAttribute("arrival_latitude");
			        			}
			        			if(eRuns.getAttribute("arrival_longitude").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLong2=eRuns.getAttribute("Longitude");
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLong2=eRuns.getAttribute("arrival_longitude");
			        			}
			        			if(eRuns.getAttribute("arrival_distance").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].InRadius2="150";
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].InRadius2=eRuns.getAttribute("arrival_distance");
			        			}
			        			if(eRuns.getAttribute("getin_distance").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].InRadius1="40";
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].InRadius1=eRuns.getAttribute("getin_distance");
			        			}
			        			if(eRuns.getAttribute("Boarding").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].Boarding="0";
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].Boarding=eRuns.getAttribute("Boarding");
			        			}
			        			
			        			//如果那邊沒回，也要更改
			        			try
			        			{
			        				// An empty outbound_flag becomes "false"; the assignment
			        				// further down replaces this value anyway.
			        				if(eRuns.getAttribute("outbound_flag").equals(""))
				        			{
				        				globalVariable.clsVaoucher.cbs[i].GetOffFlag="false";
				        			}
				        			else
				        			{
				        				globalVariable.clsVaoucher.cbs[i].GetOffFlag=eRuns.getAttribute("outbound_flag");
				        			}
			        			}
			        			catch(Exception e)
			        			{
			        				globalVariable.clsVaoucher.cbs[i].GetOffFlag="false";
			        			}
							
								try
			        			{
									globalVariable.clsVaoucher.cbs[i].iCheckSeq=Integer.valueOf(eRuns.getAttribute("seq_necessity"));    
			        			}
			        			catch(Exception e)
			        			{
			        				globalVariable.clsVaoucher.cbs[i].iCheckSeq=-2;
			        			}				
			        			
		        				// Platform, IP and port are set only when present, so an entry
		        				// reused from an earlier trip keeps its old values otherwise; a
		        				// non-numeric port becomes 50425.
		        				if(!eRuns.getAttribute("Platform").equals(""))
		        				{
		        					globalVariable.clsVaoucher.cbs[i].Route_Platform=eRuns.getAttribute("Platform");
		        				}
		        				if(!eRuns.getAttribute("PTX_IP").equals(""))
		        				{
		        					globalVariable.clsVaoucher.cbs[i].Route_IP=eRuns.getAttribute("PTX_IP");
		        				}
		        				if(!eRuns.getAttribute("PTX_Port").equals(""))
		        				{
		        					try
		        					{
		        						globalVariable.clsVaoucher.cbs[i].Route_Port=Integer.valueOf(eRuns.getAttribute("PTX_Port"));   
		        					}
		        					catch(Exception e)
		        					{
		        						globalVariable.clsVaoucher.cbs[i].Route_Port=50425;
		        					}
		        				}
			        			
			        			// These two lines replace the values parsed above, so every
			        			// station ends with GetOffFlag "false" and iCheckSeq -2, and those
			        			// are the values the file stores.
			        			globalVariable.clsVaoucher.cbs[i].GetOffFlag="false";
			        			globalVariable.clsVaoucher.cbs[i].iCheckSeq=-2;
			        			
			        			try {
			        				
				        			// Appends this station as one CRLF-terminated, slash-separated
				        			// line in the order runVoucherOpenNoNet parses it; finally
				        			// closes the writer even when the write throws.
				        			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返+"/"+"StopIDSaveNew.txt",true);
				        			try {
				        			mFileWriter.write(globalVariable.clsVaoucher.cbs[i].str路線編號+"/"+globalVariable.clsVaoucher.cbs[i].strRouteID+"/"+globalVariable.clsVaoucher.cbs[i].strRouteUID+"/"+globalVariable.clsVaoucher.cbs[i].strRouteBranch+"/"+
				        						globalVariable.clsVaoucher.cbs[i].str起站+"/"+globalVariable.clsVaoucher.cbs[i].str起站ID+"/"+globalVariable.clsVaoucher.cbs[i].str迄站+"/"+globalVariable.clsVaoucher.cbs[i].str迄站ID+
				        						"/"+globalVariable.clsVaoucher.cbs[i].str往返+"/"+
				        						globalVariable.clsVaoucher.cbs[i].str站序+"/"+globalVariable.clsVaoucher.cbs[i].str站名+"/"+globalVariable.clsVaoucher.cbs[i].strE站名+"/"+
				        						globalVariable.clsVaoucher.cbs[i].str站點代號+"/"+globalVariable.clsVaoucher.cbs[i].str站點代號1+"/"+globalVariable.clsVaoucher.cbs[i].str站點代號2+"/"+globalVariable.clsVaoucher.cbs[i].str站點代號3+
				        						"/"+globalVariable.clsVaoucher.cbs[i].strStopID+"/"+globalVariable.clsVaoucher.cbs[i].strStopUID+"/"+globalVariable.clsVaoucher.cbs[i].strLati+"/"+globalVariable.clsVaoucher.cbs[i].strLong+
				        						"/"+globalVariable.clsVaoucher.cbs[i].strLati1+"/"+globalVariable.clsVaoucher.cbs[i].strLong1+
				        						"/"+globalVariable.clsVaoucher.cbs[i].strLati2+"/"+globalVariable.clsVaoucher.cbs[i].strLong2+
				        						"/"+globalVariable.clsVaoucher.cbs[i].InRadius2+"/"+globalVariable.clsVaoucher.cbs[i].InRadius1+
				        						"/"+globalVariable.clsVaoucher.cbs[i].Route_Platform+"/"+globalVariable.clsVaoucher.cbs[i].Route_IP+"/"+
				        						globalVariable.clsVaoucher.cbs[i].Route_Port+"/"+
				        						globalVariable.clsVaoucher.cbs[i].iCheckSeq+"/"+globalVariable.clsVaoucher.cbs[i].GetOffFlag+
				        						"/"+globalVariable.clsVaoucher.cbs[i].Boarding+
				        						"\r\n");
				        			} finally {
				        				mFileWriter.close();
				        			}
				        			
			            		}catch(IOException e) {
			            			e.printStackTrace();
			            			Log.d("tony", "RouteSave error:"+e);
			            		}
			            		// Runs for every station and rewrites the whole file each time;
			            		// the content is the same on each pass, since the keys and station
			            		// count are set before the loop. Held open values are reused,
			            		// otherwise they are set from cbs[0] and StrUserID with "true" for
			            		// "R" and "false" otherwise.
			            		if(!globalVariable.strTempOpenDateTime.equals("0"))
			            		{
			            			try {
					        			
					        			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt",false);
					        			mFileWriter.write(globalVariable.strTempOpenDateTime+","+globalVariable.strTempOpenRoute+","+globalVariable.strTempOpenDirection+","+globalVariable.strTempOpenempID+","+
					        					globalVariable.iStationCount+","+
					        					globalVariable.strBusVPK+","+
					        					globalVariable.strBusVPKUUID+","+
					        					"false");	        			
					        			mFileWriter.close();	        			
					            	}catch(IOException e) {
					            			e.printStackTrace();
		            					Log.d("tony", "VoucherRecord error:"+e);
					            	}
			            		}//if
			            		else
			            		{
			            			if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
			        				{
			            				if(!globalVariable.strTempOpenDateTime.equals(strDate))
					        			{
					        				globalVariable.strTempOpenDateTime=strDate;
					        			}				        					        					        		
					        			if(!globalVariable.strTempOpenRoute.equals(globalVariable.clsVaoucher.cbs[0].str路線編號))
					        			{
					        				globalVariable.strTempOpenRoute=globalVariable.clsVaoucher.cbs[0].str路線編號;
					        			}				        					        					        					        					        					    		        			
					        				if(globalVariable.strTempOpenDirection.equals("false")||globalVariable.strTempOpenDirection.equals("0"))
					        				{
					        					globalVariable.strTempOpenDirection="true";
					        				}					        							
					        			if(!globalVariable.strTempOpenempID.equals(StrUserID))
					        			{
					        				globalVariable.strTempOpenempID=StrUserID;
					        			}					        			
						        			try {
							        			
							        			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt",false);
							        			mFileWriter.write(strDate+","+globalVariable.clsVaoucher.cbs[0].str路線編號+","+"true"+","+StrUserID+","+
							        					globalVariable.iStationCount+","+
							        					globalVariable.strBusVPK+","+
							        					globalVariable.strBusVPKUUID+","+
							        					"false");	        			
							        			mFileWriter.close();	        			
							        			
							            		}catch(IOException e) {
							            			e.printStackTrace();
							            			Log.d("tony", "VoucherRecord error:"+e);
							            		}
			        				}//true
			            			else
			        				{
			        					if(!globalVariable.strTempOpenDateTime.equals(strDate))
					        			{
					        				globalVariable.strTempOpenDateTime=strDate;
					        			}
					        			if(!globalVariable.strTempOpenRoute.equals(globalVariable.clsVaoucher.cbs[0].str路線編號))
					        			{
					        				globalVariable.strTempOpenRoute=globalVariable.clsVaoucher.cbs[0].str路線編號;
					        			}
					        			if(globalVariable.strTempOpenDirection.equals("true")||globalVariable.strTempOpenDirection.equals("0"))
					        			{
					        				globalVariable.strTempOpenDirection="false";
					        			}
					        			if(!globalVariable.strTempOpenempID.equals(StrUserID))
					        			{
					        				globalVariable.strTempOpenempID=StrUserID;
					        			}	
					        			try {
						        			
						        			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt",false);
						        			mFileWriter.write(strDate+","+globalVariable.clsVaoucher.cbs[0].str路線編號+","+"false"+","+StrUserID+","+
						        					globalVariable.iStationCount+","+
						        					globalVariable.strBusVPK+","+
						        					globalVariable.strBusVPKUUID+","+
						        					"false");	        			
						        			mFileWriter.close();	        			
						        			
						            		}catch(IOException e) {
						            			e.printStackTrace();
			            					Log.d("tony", "VoucherRecord error:"+e);
						            		}
			        				}//false
			            		}//else IF
			                }//for
			        		// After the list is stored, announcements and platform selection
			        		// follow the same steps as the offline open.
			        		globalVariable.clsThread.ShowOpenWelcome();
			        		globalVariable.clsThread.PlayOpenVoucher(globalVariable.clsVaoucher.cbs[0].strRouteID, globalVariable.clsVaoucher.cbs[0].str路線編號, globalVariable.clsVaoucher.cbs[0].str起站, globalVariable.clsVaoucher.cbs[0].str迄站);
			        		globalVariable.clsThread.PlayOpenVoucherBE168(globalVariable.clsVaoucher.cbs[0].strRouteUID,
			        				globalVariable.clsVaoucher.cbs[0].str起站ID,
			        				globalVariable.clsVaoucher.cbs[0].str迄站ID);
			        		
			        		//在此指定要送訊息的平台
			        		if(globalVariable.clsVaoucher.cbs[0].Route_Platform.equals(globalVariable.clsSocket.NowSendPlatform))
			        		{
			        			//一樣不用改
			        			globalVariable.clsThread.startSendModifyRoute();
			        		}
			        		else
			        		{		        			
			        			if(!globalVariable.clsSocket.PreSendPlatform.equals(globalVariable.clsSocket.NowSendPlatform))
			        			{
			        				globalVariable.clsSocket.PreSendPlatform=globalVariable.clsSocket.NowSendPlatform;
			        			}
			        			if(!globalVariable.clsVaoucher.cbs[0].Route_Platform.equals(globalVariable.clsSocket.NowSendPlatform))
			        			{
			        				globalVariable.clsSocket.NowSendPlatform=globalVariable.clsVaoucher.cbs[0].Route_Platform;
			        			}
			        			
			        			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			        			{				        			
				        			if(!globalVariable.clsSocket.ServerIP.equals(globalVariable.clsVaoucher.cbs[0].Route_IP))
				        			{
				        				globalVariable.clsSocket.ServerIP=globalVariable.clsVaoucher.cbs[0].Route_IP;
				        			}
				        			if(globalVariable.clsSocket.ServerPort!=globalVariable.clsVaoucher.cbs[0].Route_Port)
				        			{
				        				globalVariable.clsSocket.ServerPort=globalVariable.clsVaoucher.cbs[0].Route_Port;
				        			}
				        		}
			        			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			        			{
			        				if(!globalVariable.clsSocket.ServerIP_MaxWin.equals(globalVariable.clsVaoucher.cbs[0].Route_IP))
				        			{
			        					globalVariable.clsSocket.ServerIP_MaxWin=globalVariable.clsVaoucher.cbs[0].Route_IP;
				        			}
				        			if(globalVariable.clsSocket.ServerPort_MaxWin!=globalVariable.clsVaoucher.cbs[0].Route_Port)
				        			{
				        				globalVariable.clsSocket.ServerPort_MaxWin=globalVariable.clsVaoucher.cbs[0].Route_Port;
				        			}
			        			}
			        			
			        			globalVariable.clsThread.ChangeSendPlatform();
			        			
			        			
			        		}
			        		
			        		// Turns 0x0002 sends and middle-route fetching back on before
			        		// GetRouteMiddle.
			        		if(!globalVariable.isCanSend0x0002)
			        		{
			        			globalVariable.isCanSend0x0002=true;
			        		}
			        		if(!globalVariable.isCanGetMiddle)
			        		{
			        			globalVariable.isCanGetMiddle=true;
			        		}
			        		globalVariable.clsThread.GetRouteMiddle();			        						        		
			        		SendMsg("VoucherOpen","");
			        		// Only the server path calls StartSendClose after posting VoucherOpen.
			        		globalVariable.clsTS.StartSendClose();
	        				
        				}        				
        				
        			}//null
        			else
        			{
        				strXML=null;
        			}
        		}        		
        		else
        		{
        			iTryCount++;
        		}
        		globalVariable.Sleep(1000);
        		
    		}//while
    		// Only three null replies lead here; a failing return code already ended the loop with
    		// a non-null reply.
    		if(iTryCount>2)
    		{
    			//開班失敗，單機
    			new Thread(runVoucherOpenNoNet).start();
    		}
    	}
    };    

	/**
	 * Logs the start of the server open; the reply is not read.
	 */
	private Runnable runRecordVoucherOpen = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runVoucherOpen_Close"));
			param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			param.add(new BasicNameValuePair("Speed", "0"));
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
		}
	};
	
	/**
	 * Logs return code -101 with the bus number prefix.
	 */
	private Runnable runRecordVoucherOpen1 = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/開班時間重複,請重新操作"));
			param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			param.add(new BasicNameValuePair("Speed", "0"));
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
		}
	};
	
	/**
	 * Logs return code -109.
	 */
	private Runnable runRecordVoucherOpen2 = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/車號不存在"));
			param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			param.add(new BasicNameValuePair("Speed", "0"));
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
		}
	};
	
	/**
	 * Logs return code -111; emp_ID here carries only the message, without the bus number prefix
	 * the other loggers add.
	 */
	private Runnable runRecordVoucherOpen3 = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("emp_ID", "司機不存在"));
			param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			param.add(new BasicNameValuePair("Speed", "0"));
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
		}
	};
	
	/**
	 * Logs return code -110.
	 */
	private Runnable runRecordVoucherOpen4 = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/路線不存在"));
			param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			param.add(new BasicNameValuePair("Speed", "0"));
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
		}
	};
	
	/**
	 * Created during construction on the UI thread, so its messages run there and worker threads
	 * reach views only through SendMsg. Msg selects the branch, Value carries text or a marker,
	 * and TxtColor is applied only when positive.
	 */
	private Handler handleMessageSub = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strMsg = msg.getData().getString("Msg");
			String strValue = msg.getData().getString("Value");
			int iColor = msg.getData().getInt("TxtColor");
			if (strMsg == "Timer") {
				if (strValue == "1000") {
					// Up to 5 shows the connected icon and above 5 the disconnected one, the same
					// threshold onResume uses.
					if (globalVariable.isConnecting <= 5) {
						((ImageView) findViewById(R.id.imgConnect_6)).setImageResource(R.drawable.connecting);
					} else {
						((ImageView) findViewById(R.id.imgConnect_6)).setImageResource(R.drawable.no_connecting);
					}
				}
			} else if (strMsg == "ShowMsg") {
				if (iColor > 0) {
					((TextView) findViewById(R.id.txtMsg1)).setTextColor(iColor);
				}
				((TextView) findViewById(R.id.txtMsg1)).setText(strValue);
			} else if (strMsg == "VoucherClose") {
				// The status upload runs on a new thread because it calls the network.
				Thread mThread = new Thread(runUpdateBusStatus);
				mThread.start();
			} else if (strMsg == "VoucherCloseFail") {
				((ImageView) findViewById(R.id.imgError_3)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtError_3)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtError_3)).setText(strValue);
				// Re-enables the DVR switch and starts runTimerErr, which after 3 seconds posts
				// TimerErr to hide the error and re-enable the menu.
				SendMsg("ShowMsg", "結班   失敗...");
				globalVariable.isCanChangeToDVR = true;
				Thread mThread = new Thread(runTimerErr);
				mThread.start();

			} else if (strMsg == "TimerErr") {// 隱藏錯誤訊息
				((ImageView) findViewById(R.id.imgError_3)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.txtError_3)).setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(true);
			} else if (strMsg == "ShowTime") { // 更新時間
				((TextView) findViewById(R.id.TCtxtTime)).setText(ShowTime);
			} else if (strMsg == "poweroff") {
				((TextView) findViewById(R.id.txtMenu6_5)).setText("關機");
			} else if (strMsg == "poweroffCloseFail") {
				((ImageView) findViewById(R.id.TCimgMsg)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.TCtxtMsg)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.TCbtnMsgYes)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.TCbtnMsgNo)).setVisibility(View.VISIBLE);
			} else if (strMsg == "SetBusStatus") {// 顯示車輛狀態

				// Maps TCEBusStatus codes to labels; a code not listed leaves the previous label.
				if (globalVariable.TCEBusStatus.equals("0")) {// 正常
					((TextView) findViewById(R.id.txtTaskID_6)).setText("正常");
				} else if (globalVariable.TCEBusStatus.equals("1")) {// 車禍
					((TextView) findViewById(R.id.txtTaskID_6)).setText("車禍");
				} else if (globalVariable.TCEBusStatus.equals("2")) {// 故障
					((TextView) findViewById(R.id.txtTaskID_6)).setText("故障");
				} else if (globalVariable.TCEBusStatus.equals("3")) {// 塞車
					((TextView) findViewById(R.id.txtTaskID_6)).setText("塞車");
				} else if (globalVariable.TCEBusStatus.equals("4")) {// 緊急求援
					((TextView) findViewById(R.id.txtTaskID_6)).setText("緊急求援");
				} else if (globalVariable.TCEBusStatus.equals("5")) {// 加油
					((TextView) findViewById(R.id.txtTaskID_6)).setText("加油");
				} else if (globalVariable.TCEBusStatus.equals("99")) {// 非營運
					((TextView) findViewById(R.id.txtTaskID_6)).setText("非營運");
				} else if (globalVariable.TCEBusStatus.equals("100")) {// 客滿
					((TextView) findViewById(R.id.txtTaskID_6)).setText("客滿");
				} else if (globalVariable.TCEBusStatus.equals("101")) {// 包車出租
					((TextView) findViewById(R.id.txtTaskID_6)).setText("包車出租");
				} else if (globalVariable.TCEBusStatus.equals("255")) {// 未知
					((TextView) findViewById(R.id.txtTaskID_6)).setText("未知");
				}

				// The button names the opposite direction: a going trip (" 去") offers the return
				// trip. During a power-off close the label is left as it is.
				if (!globalVariable.isPoweroffClose) {
					if (GetGo((globalVariable.clsVaoucher.cbs[0].str往返)).equals(" 去"))
						((TextView) findViewById(R.id.TextView09)).setText("結 班\n 開返程 ");
					else
						((TextView) findViewById(R.id.TextView09)).setText("結 班\n 開去程 ");
				}
			} else if (strMsg == "SetCloseHint") {// 班次結束提示
				// The hint shows the route number with the opposite direction's character.
				if (GetGo((globalVariable.clsVaoucher.cbs[0].str往返)).equals(" 去"))
					((TextView) findViewById(R.id.txtMsg3)).setText(globalVariable.clsVaoucher.cbs[0].str路線編號 + "返");
				else
					((TextView) findViewById(R.id.txtMsg3)).setText(globalVariable.clsVaoucher.cbs[0].str路線編號 + "去");
			} else if (strMsg == "VoucherOpen") { // 開班OK回主選單
				// Marks the trip open, resets the SOS values to their idle defaults and saves
				// them, sets the bus status to normal (TCEBusStatus "0", BusStatus 1), zeroes the
				// trip distance, re-enables the menu and moves to TaskOpenActivity.
				Intent intent = new Intent();
				intent.setClass(TaskCloseActivity.this, TaskOpenActivity.class);
				if (globalVariable.isVoucherClose) {
					globalVariable.isVoucherClose = false;
				}
				globalVariable.clsConfig.SosNumber = "0";
				globalVariable.clsConfig.SosType = "0";
				globalVariable.clsConfig.SosTime = "0";
				globalVariable.clsConfig.SosType1 = "0";
				globalVariable.clsConfig.SosCarsNum = "-1";
				globalVariable.clsConfig.SosCarStatus = "0";
				globalVariable.clsConfig.SosInjured = "-1";
				globalVariable.clsConfig.SaveConfigSos();
				globalVariable.TCEBusStatus = "0"; // clear緊急求援,設為正常
				globalVariable.tPackage.mTceMonitor.BusStatus = 1;
				globalVariable.TripDistance = 0;
				globalVariable.strTripDistance = "0.000";
				((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(true);
				if (globalVariable.isGetInFinalStation) {
					globalVariable.isGetInFinalStation = false;
				}
				if (globalVariable.isOpenVoucherDVRFirst == false) {
					globalVariable.isOpenVoucherDVRFirst = true;
				}
				TaskCloseActivity.this.finish();
				TaskCloseActivity.this.startActivity(intent);
			} else if (strMsg == "VoucherOpenFail") { // 開班失敗回起班選單
				// Re-enables the DVR switch and the menu, allows the BE168 update and returns to
				// route selection.
				globalVariable.isCanChangeToDVR = true;
				((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(true);
				if (globalVariable.isBE168CanUpdate1 == false) {
					globalVariable.isBE168CanUpdate1 = true;
				}
				Intent intent = new Intent();
				intent.setClass(TaskCloseActivity.this, TaskSelPathActivity.class);
				TaskCloseActivity.this.finish();
				TaskCloseActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * Sends a zero-count status for the current voucher's VPK to MDT_Bus.asmx/InsertBusStatus with
	 * the present speed and position, in one attempt. A non-null reply clears totals, ticket
	 * counts and the key, sets iStationIndex to 0 and returns to route selection; a null reply
	 * posts VoucherCloseFail.
	 */
	private Runnable runUpdateBusStatus = new Runnable() {
		@Override
		public void run() {
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate;
			if (globalVariable.isDateCorrect)
				strDate = sdf.format(dt.getTime());
			else
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);

			int iSpeed = globalVariable.clsBusStatus.Gps_Speed;
			// Speed is sent as a plain decimal integer string.
			String strSpeed = String.format("%d", iSpeed);

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				Log.d("mdt", BusNo);
				param.add(new BasicNameValuePair("BUS_NO", BusNo));
			} else {
				param.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			}
			param.add(new BasicNameValuePair("VPK", strVPK));
			param.add(new BasicNameValuePair("Status_DATE", strDate));
			param.add(new BasicNameValuePair("MDT_Status", "true"));
			param.add(new BasicNameValuePair("BUS_KM", "0"));
			param.add(new BasicNameValuePair("BUS_PASSENGER_ELEC", "0"));
			param.add(new BasicNameValuePair("BUS_PASSENGER_PAPER", "0"));
			param.add(new BasicNameValuePair("BUS_MONEY_ELEC", "0"));
			param.add(new BasicNameValuePair("BUS_MONEY_PAPER", "0"));
			param.add(new BasicNameValuePair("PEOPLE", "0"));
			param.add(new BasicNameValuePair("BUS_GPS_SPEED", strSpeed));
			param.add(new BasicNameValuePair("Latitude", globalVariable.clsBusStatus.Gps_Lat));
			param.add(new BasicNameValuePair("Longitude", globalVariable.clsBusStatus.Gps_Long));
			String result = globalVariable.GetNewWebService("MDT_Bus.asmx/InsertBusStatus", param);
			if (result != null) { // 結班成功,清空班次資料後回選路線
				Log.d("mdt", "結班成功");
				ClassVoucher clsVaoucher = globalVariable.clsVaoucher;
				globalVariable.clsConfig.cfgEMMC.strTotalTicketNum = "";
				globalVariable.clsConfig.cfgEMMC.strTotalOtherTicketNum = "";
				globalVariable.clsConfig.SaveConfigEmmc();
				globalVariable.clsVaoucher.cvo[iIndex].f回收票值 = 0;
				globalVariable.clsBusStatus.iBusPeople = 0;
				globalVariable.clsBusStatus.iBusPaperPeople = 0;
				globalVariable.clsBusStatus.iBusMoney = 0;
				globalVariable.clsBusStatus.iModSeat = globalVariable.clsBusStatus.iBusSeat; // 還原原有座位
				globalVariable.isVoucherClose = true;
				globalVariable.clsTicket.ClearTicket(); // Clear紙本資料
				globalVariable.strBusVPK = "0";
				globalVariable.strStationName = "";
				globalVariable.iStationIndex = 0;
				globalVariable.clsConfig.SaveConfigSos();

				Intent intent = new Intent();
				intent.setClass(TaskCloseActivity.this, TaskSelPathActivity.class);
				TaskCloseActivity.this.finish();
				TaskCloseActivity.this.startActivity(intent);
			} else {
				SendMsg("VoucherCloseFail", "網路不穩,結班失敗,請重新操作");
			}
		}
	};

	/**
	 * Waits 3 seconds and posts TimerErr, which hides the error display and re-enables the menu.
	 */
	private Runnable runTimerErr = new Runnable() { // 錯誤訊息計數
		@Override
		public void run() {
			globalVariable.Sleep(3000);
			SendMsg("TimerErr", "");
		}
	};

	static {
		// TIME_TICK arrives once a minute, so the receiver checks the hour at that rate; the other
		// two actions cover manual clock and zone changes.
		s_intentFilter.addAction("android.intent.action.TIME_TICK");
		s_intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
		s_intentFilter.addAction("android.intent.action.TIME_SET");
	}

	/**
	 * Every key is consumed by returning true, so keys not handled here get no default action. C
	 * opens the SOS screen, or the SOS choice screen when an SOS number is stored; volume keys
	 * step brightness; the search key only records whether it is being held, for onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BUTTON_C) {
			if (globalVariable.clsConfig.SosNumber.equals("0")) {
				Intent intent = new Intent();
				intent.setClass(TaskCloseActivity.this, SosActivity.class);
				TaskCloseActivity.this.finish();
				TaskCloseActivity.this.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(TaskCloseActivity.this, SosChoiceActivity.class);
				TaskCloseActivity.this.finish();
				TaskCloseActivity.this.startActivity(intent);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) { // 選單鍵不處理

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 向下音量鍵
			SubLight();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 向上音量鍵
			AddLight();
		} else if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() > 2)) {// ->是長按事件
			isLongClick = true;
		} else if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
			isLongClick = false;
		}
		return true;
	}

	/**
	 * A released long search press opens DvrActivity under the same conditions as runChange, minus
	 * the speed test: iDVR below 29, OpenDVR, isCanChangeToDVR and no power-off close. The press
	 * is consumed even when the switch is refused; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret;
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (isLongClick == true) && (iDVR < 29)) {
			if ((globalVariable.OpenDVR == true) && (globalVariable.isCanChangeToDVR == true) && (!globalVariable.isPoweroffClose)) {
				globalVariable.isCanChangeToDVR = false;
				isRunning = false;
				Intent intent = new Intent();
				intent.setClass(TaskCloseActivity.this, DvrActivity.class);
				TaskCloseActivity.this.finish();
				TaskCloseActivity.this.startActivity(intent);
			}
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/**
	 * Window flags and the no-title feature are set before setContentView, which Android requires
	 * for requestWindowFeature. globalVariable is assigned before SetBtn and before any handler
	 * can read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隱藏window bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_close);
		globalVariable = (GlobalVariable) getApplicationContext();
		SetBtn();
	}

	/**
	 * Undoes what onResume started. Clearing isRunning and the thread fields stops the three
	 * loops, and unregistering the receiver matches the registration in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!globalVariable.isPoweroffClose) {
			if (globalVariable.isDeviceOn) {
				dynamicGuiS.stopRunGui();
			}
		}
		unregisterReceiver(m_timeChangedReceiver);
		isRunning = false;
		mThread_timer = null;
		mThread_poweroff = null;
		mThread_change = null;
	}

    /**
     * Each resume rebuilds the screen from globalVariable and restarts the loops. It records this
     * screen as number 6 in clsActivitySelect, DVRFrontPage and the DVR preference, and during a
     * power-off close relabels the menu item as power-off.
     */
    @Override
    public void onResume() {
    	super.onResume();
        sdf3= new SimpleDateFormat("HH");
        sdf3.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        registerReceiver(m_timeChangedReceiver, s_intentFilter);
        globalVariable.ShowView(findViewById(R.id.txtOBD), false);
		globalVariable.ShowView(findViewById(R.id.edtOBD), false);
        globalVariable.clsActivitySelect.iCurActivity=6;
		globalVariable.DVRFrontPage=6;
		globalVariable.isOnOpenPage=false;
		settings = getSharedPreferences("DATA",MODE_PRIVATE);
		settings.edit().putInt("DVR",6).commit();
		if(globalVariable.isPoweroffClose==true)
		{
			SendMsg("poweroff","ok");
		}
	    
		if(globalVariable.isConnecting<=5)
		{
		ImageView imgconnect=(ImageView) findViewById(R.id.imgConnect_6);//網路連線
		imgconnect.setImageResource(R.drawable.connecting);
		}
		else
		{
		ImageView imgconnect=(ImageView) findViewById(R.id.imgConnect_6);//網路連線
		imgconnect.setImageResource(R.drawable.no_connecting);
		}
		SendMsg("SetBusStatus","Success");//傳送連線訊息
		TextView txtCarID =(TextView) findViewById(R.id.txtTaskDate_6);
		txtCarID.setText(globalVariable.clsVaoucher.str憑單日期);
		int ss=globalVariable.clsVaoucher.iIndex;
		TextView txtTaskDate =(TextView) findViewById(R.id.txtEmpID_6);
		txtTaskDate.setText(globalVariable.clsVaoucher.cvo[ss].str駕駛ID);
		TextView txtDriverID =(TextView) findViewById(R.id.txtName_6);
		txtDriverID.setText(globalVariable.clsVaoucher.cvo[ss].str駕駛姓名);
		TextView txtRoute =(TextView) findViewById(R.id.txtCarID_6);
		txtRoute.setText(globalVariable.clsVaoucher.cvo[ss].str車號);
		TextView txtCarNum =(TextView) findViewById(R.id.txtRoute_6_1);
		txtCarNum.setText(globalVariable.clsVaoucher.cbs[0].str路線編號+this.GetGo(globalVariable.clsVaoucher.cbs[0].str往返));
        Log.d("tony", "紙票上車人數:"+globalVariable.clsBusStatus.iBusPaperPeople);
        // The paper count is paper passengers minus ticket passengers, padded by digit count:
        // under 10 gets four spaces, 10 to 99 two, 100 or more none, so 7 shows as four spaces and
        // 7.
        if(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople<10){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Num);
    		txt.setText("    "+String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	else if(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople>=10&&globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople<100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Num);
    		txt.setText("  "+String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	else if(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople>=100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Num);
    		txt.setText(String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	
    	// The paper amount is cash minus ticket money, padded by digit count: nine spaces under
    	// 10, seven for 10 to 99, five for 100 to 999, three for 1000 to 9999, one from 10000; 250
    	// shows as five spaces and 250.
    	if(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney>=1000&&globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney<10000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Money);
    		txt.setText("   "+String.valueOf(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney>=100&&globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney<1000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Money);
    		txt.setText("     "+String.valueOf(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney>=10&&globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney<100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Money);
    		txt.setText("       "+String.valueOf(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney<10){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Money);
    		txt.setText("         "+String.valueOf(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney>=10000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Money);
    		txt.setText(" "+String.valueOf(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	
    	
    	
    	// Ticket passengers use the same padding as the paper count.
    	if(globalVariable.clsBusStatus.iBusTicketPeople<10){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Num);
    		txt.setText("    "+String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketPeople>=10&&globalVariable.clsBusStatus.iBusTicketPeople<100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Num);
    		txt.setText("  "+String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketPeople>=100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Num);
    		txt.setText(String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	// Ticket money uses the same padding steps as the paper amount.
    	if(globalVariable.clsBusStatus.iBusTicketMoney>=1000&&globalVariable.clsBusStatus.iBusTicketMoney<10000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Money);
    		txt.setText("   "+String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketMoney>=100&&globalVariable.clsBusStatus.iBusTicketMoney<1000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Money);
    		txt.setText("     "+String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketMoney>=10&&globalVariable.clsBusStatus.iBusTicketMoney<100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Money);
    		txt.setText("       "+String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketMoney<10){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Money);
    		txt.setText("         "+String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketMoney>=10000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Money);
    		txt.setText(" "+String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney));
    	}

		// sdf2 must exist before runTimer starts, since the loop formats with it on its first
		// pass.
		str多卡通金額="0";
		sdf2= new SimpleDateFormat("HH:mm");
		sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		isRunning = true;
		mThread_timer = new Thread(runTimer );
		mThread_timer.start();
		// The power-off countdown runs only on a power-off close, and the DVR loop only when
		// OpenDVR is true.
		if(globalVariable.isPoweroffClose==true)
		{
			mThread_poweroff = new Thread(runPoweroffTimer);
			mThread_poweroff.start();
		}
		
		if(globalVariable.OpenDVR){
			mThread_change = new Thread(runChange);
			mThread_change.start();
		}
		
		if(globalVariable.isPoweroffClose==false&&globalVariable.isDeviceOn==true)
        {
			dynamicGuiS = new DynamicGuiSetting();
	    	dynamicGuiS.initGui(this);
	    	
        	dynamicGuiS.JudgeTpms();
	    	dynamicGuiS.setTpmsFlag(6);
        }
	}
    /**
     * Sets the countdown back to 30; the close and open workers call it before their network
     * calls.
     */
    private void TIME_RESET()  //--重置計時
	{
		iDVR = 30;
	}
    /**
     * Raises brightness by 20 up to 255 and applies it to this window as value/255, so 255 gives
     * 1.0, and to the system setting. Exceptions are ignored, and iLightValue has already changed
     * when one occurs.
     */
    private void AddLight()//增加亮度
    {
        try
        {
      	          					 globalVariable.iLightValue=globalVariable.iLightValue+20;
      		  						 if(globalVariable.iLightValue>255)
      		  						 {
      		  							globalVariable.iLightValue=255;
      		  						 }
      		  						 WindowManager.LayoutParams lp = getWindow().getAttributes();
      		  						 lp.screenBrightness = globalVariable.iLightValue  / 255.0f; 
      		  						 getWindow().setAttributes(lp);
      		  						 Settings.System.putInt(getContentResolver(), 
      		  						Settings.System.SCREEN_BRIGHTNESS,globalVariable.iLightValue);
        }
        catch(Exception e)
        {}
    	Log.d("tony", "亮度:"+globalVariable.iLightValue );
    }
    /**
     * Lowers brightness by 20 with a floor of 5: from 20 one step gives 0, which becomes 5, or
     * about 0.0196 of full.
     */
    private void SubLight()//減少亮度
    {
        try
        {
      	          					 globalVariable.iLightValue=globalVariable.iLightValue-20;
      	  		  					 if(globalVariable.iLightValue<5)
      	  		  					 {
      	  		  						globalVariable.iLightValue=5;
      	  		  					 }
      	  		  					 WindowManager.LayoutParams lp = getWindow().getAttributes();
      	  		  					 lp.screenBrightness = globalVariable.iLightValue  / 255.0f; 
      	  		  					 getWindow().setAttributes(lp);
      	  		  					 Settings.System.putInt(getContentResolver(), 
      	  		  					Settings.System.SCREEN_BRIGHTNESS,globalVariable.iLightValue);
        }
        catch(Exception e)
        {}
    	Log.d("tony", "亮度:"+globalVariable.iLightValue);
    }
    /**
     * Sets window and system brightness to full and flips the two flags so the night switch can
     * run later.
     */
    private void CheckLight()//設定日間全亮度
    {
        try
        {
      	  WindowManager.LayoutParams lp = getWindow().getAttributes();
	      lp.screenBrightness = 1.0f; 
	      getWindow().setAttributes(lp);
	      Settings.System.putInt(getContentResolver(), 
	      Settings.System.SCREEN_BRIGHTNESS,255);
	      globalVariable.iLightValue=255;
	      globalVariable.isAdjust=true;	
	      globalVariable.isAdjustNight=false;
        }
        catch(Exception e)
        {}
    }
    /**
     * 0.078431375 is 20/255, matching the system value 20 written below; the flags are flipped so
     * the morning switch can run again.
     */
    private void CheckLightNight()//變回夜間亮度
    {
        try
        {
      	  WindowManager.LayoutParams lp = getWindow().getAttributes();
	      lp.screenBrightness = (float) 0.078431375; 
	      getWindow().setAttributes(lp);
	      Settings.System.putInt(getContentResolver(), 
	      Settings.System.SCREEN_BRIGHTNESS,20);
	      globalVariable.iLightValue=20;
	      globalVariable.isAdjustNight=true;
	      globalVariable.isAdjust=false;	
        }
        catch(Exception e)
        {}
    }
    /**
     * "R" gives " 返" and any other value " 去", both with a leading space that the handler's
     * comparisons include.
     */
    private String GetGo(String strGo)
  	{
  		String strGoID=" 去";
  		if(strGo.equals("R"))
  			strGoID=" 返";
  		return strGoID;
  	}

    /*
     * Close-shift screen: wires up the buttons and holds the helpers that send
     * status messages and the no-network shift report line.
     */
    private void SetBtn() {

        ((ImageView) findViewById(R.id.imgMenu6_3)).setOnClickListener(new ImageView.OnClickListener() {
            // Opens the close confirmation dialog and disables the four menu images and the DVR
            // switch until Yes or No is pressed.
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.txtMsg)).setVisibility(View.VISIBLE);

                ((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.VISIBLE);

                ((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.VISIBLE);

                ((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(false);

                ((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(false);

                ((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(false);

                ((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(false);

                globalVariable.isCanChangeToDVR = false;
            }
        });

        ((Button) findViewById(R.id.btnMsgYes)).setOnClickListener(new Button.OnClickListener() {
            // Hides the dialog, resets the power-off countdown and starts the close worker chosen
            // by strBusVPK. The menu images stay disabled while the close runs.
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.INVISIBLE);

                ((TextView) findViewById(R.id.txtMsg)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.INVISIBLE);

                SendMsg("ShowMsg", "正在   結班中...");

                if (ClosePoweroffCount!=0){
                    ClosePoweroffCount = iZero;
                }

                if (globalVariable.strBusVPK.equals("0")) {
                    Thread mThread = new Thread(runVoucherCloseNoNet);
                    mThread.start();
                }
                else {
                    Thread mThread = new Thread(runVoucherClose);
                    mThread.start();
                }
            }
        });


        ((Button) findViewById(R.id.btnMsgNo)).setOnClickListener(new Button.OnClickListener() {
            // Cancels the close: hides the dialog, re-enables the menu, resets the power-off
            // countdown and allows the DVR switch again.
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.INVISIBLE);

                ((TextView) findViewById(R.id.txtMsg)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.INVISIBLE);

                ((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(true);
                if (ClosePoweroffCount!=0){
                    ClosePoweroffCount = iZero;
                }

                globalVariable.isCanChangeToDVR = true;

            }
        });

        ((Button) findViewById(R.id.TCbtnMsgYes)).setOnClickListener(new Button.OnClickListener() {
            // Confirms power-off and calls StartPowerOffNow directly, without closing the trip.
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.TCimgMsg)).setVisibility(View.INVISIBLE);

                ((TextView) findViewById(R.id.TCtxtMsg)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.TCbtnMsgYes)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.TCbtnMsgNo)).setVisibility(View.INVISIBLE);

                globalVariable.clsThread.StartPowerOffNow();
            }
        });


        ((Button) findViewById(R.id.TCbtnMsgNo)).setOnClickListener(new Button.OnClickListener() {
            // Cancels the power-off dialog, re-enables the menu and resets the countdown;
            // isCanChangeToDVR is left as it is.
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.TCimgMsg)).setVisibility(View.INVISIBLE);

                ((TextView) findViewById(R.id.TCtxtMsg)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.TCbtnMsgYes)).setVisibility(View.INVISIBLE);

                ((Button) findViewById(R.id.TCbtnMsgNo)).setVisibility(View.INVISIBLE);

                ((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(true);

                if (ClosePoweroffCount!=0){
                    ClosePoweroffCount = iZero;
                }
            }
        });


        ((ImageView) findViewById(R.id.imgMenu6_5)).setOnClickListener(new ImageView.OnClickListener() {
            // Outside a power-off close this returns to TaskOpenActivity; during one it shows the
            // power-off dialog instead.
            @Override
            public void onClick(View view) {

                if (!globalVariable.isPoweroffClose) {
                    Intent intent = new Intent();
                    intent.setClass(TaskCloseActivity.this, TaskOpenActivity.class);
                    finish();
                    startActivity(intent);
                } else {
                    SendMsg("poweroffCloseFail","ok");

                }
            }
        });

        ((ImageView) findViewById(R.id.imgMenu6_1)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the unusual close, whose Back comes back here
                Intent intent = new Intent();
                intent.setClass(TaskCloseActivity.this, TaskCloseUnusualActivity.class);
                finish();
                startActivity(intent);
            }
        });


        ((Button) findViewById(R.id.btnMsgYes2)).setOnClickListener(new Button.OnClickListener() {
            // Confirms close-and-reopen: hides the dialog, resets the power-off countdown and
            // starts runVoucherCloseNoNet1 or runVoucherClose1 depending on strBusVPK.
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.imgMsg2)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.txtMsg2)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.txtMsg3)).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.btnMsgYes2)).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.btnMsgNo2)).setVisibility(View.INVISIBLE);

                SendMsg("ShowMsg", "正在   結班中...");

                if (ClosePoweroffCount!=0){
                    ClosePoweroffCount = iZero;
                }

                if (globalVariable.strBusVPK.equals("0")) {
                    Thread mThread = new Thread(runVoucherCloseNoNet1);
                    mThread.start();
                }
                else {
                    Thread mThread = new Thread(runVoucherClose1);
                    mThread.start();
                }
            }
        });

        ((Button) findViewById(R.id.btnMsgNo2)).setOnClickListener(new Button.OnClickListener() {
            // Cancels close-and-reopen: hides the dialog, re-enables the menu, resets the
            // countdown and allows the DVR switch again.
            @Override
            public void onClick(View view) {
                ((ImageView) findViewById(R.id.imgMsg2)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.txtMsg2)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.txtMsg3)).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.btnMsgYes2)).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.btnMsgNo2)).setVisibility(View.INVISIBLE);

                ((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(true);

                ((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(true);
                if (ClosePoweroffCount!=0){
                    ClosePoweroffCount = iZero;
                }


                globalVariable.isCanChangeToDVR = true;
            }
        });


            ((ImageView) findViewById(R.id.imgMenu6_4)).setOnClickListener(new ImageView.OnClickListener() {
                // SetCloseHint is queued, so txtMsg3 gets its route text on the handler's next
                // pass, after it has been made visible; the menu and DVR switch stay disabled
                // until Yes or No.
                @Override
                public void onClick(View view) {
                    ((ImageView) findViewById(R.id.imgMsg2)).setVisibility(View.VISIBLE);

                    ((TextView) findViewById(R.id.txtMsg2)).setVisibility(View.VISIBLE);
                    SendMsg("SetCloseHint","Success");
                    ((TextView) findViewById(R.id.txtMsg3)).setVisibility(View.VISIBLE);

                    ((Button) findViewById(R.id.btnMsgYes2)).setVisibility(View.VISIBLE);

                    ((Button) findViewById(R.id.btnMsgNo2)).setVisibility(View.VISIBLE);

                    ((ImageView) findViewById(R.id.imgMenu6_1)).setEnabled(false);

                    ((ImageView) findViewById(R.id.imgMenu6_3)).setEnabled(false);

                    ((ImageView) findViewById(R.id.imgMenu6_4)).setEnabled(false);

                    ((ImageView) findViewById(R.id.imgMenu6_5)).setEnabled(false);

                    globalVariable.isCanChangeToDVR = false;
                }
            });
    }

    // Sends the shift-close report (bus number, time, result, status) to the LINE group.
    private void SendNoNetLine(String Result,int Code)
    {
        String strMsg;
        String strDate;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date dt = new Date();
        strDate = sdf.format(dt.getTime());

        // Five numbered parts joined by <br>: bus number, the current time in GMT+08:00 (not
        // adjusted by isDateCorrect), the fixed action name, Result and Code.
        strMsg = String.format("1.車號 [%s]<br>2.時間 [%s]<br>3.執行功能 [%s]<br>4.結果 [%s]<br>5.狀態 [%s]<br>", globalVariable.clsConfig.cfgEMMC.strBusNo, strDate, "結班", Result, String.valueOf(Code));

        globalVariable.SendLine("測試指定line群組功能", "YOUR_LINE_NOTIFY_TOKEN", strMsg);
    }

    /**
     * Posts a message to handleMessageSub with TxtColor 0, so ShowMsg keeps the current text
     * colour; workers use it because the handler applies view changes on the UI thread.
     */
    private void SendMsg(String Msg, String Value)
    {
        Bundle countBundle = new Bundle();
        countBundle.putString("Msg", Msg);
        countBundle.putString("Value", Value);
        countBundle.putInt("TxtColor", 0);

        Message msg = new Message();
        msg.setData(countBundle);
        handleMessageSub.sendMessage(msg);
    }

    /**
     * Same as the two-argument form but with a colour; a value of 0 or below leaves the colour
     * unchanged.
     */
    private void SendMsg(String Msg, String Value, int iTxtColor)
    {
        Bundle countBundle = new Bundle();
        countBundle.putString("Msg", Msg);
        countBundle.putString("Value", Value);
        countBundle.putInt("TxtColor", iTxtColor);

        Message msg = new Message();
        msg.setData(countBundle);
        handleMessageSub.sendMessage(msg);
    }
}
