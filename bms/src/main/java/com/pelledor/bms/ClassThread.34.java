/*
 * Sends operation records and a boot report to web services on background runnables, and drives a
 * close-hint overlay and screen brightness through a message handler. Each record runnable reads
 * one pair of command and event strings from fields, stamps them with the bus number and a
 * GMT+08:00 time, and posts them with up to three attempts. The boot runnable gathers bus, driver,
 * device, version and GPS data and retries every 60 seconds until the service answers. The handler
 * acts on the "Msg" string in a message bundle and needs activity1, activityAcc and globalVariable
 * set before messages arrive.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Includes the background record-upload tasks, the device boot/version check task,
 * and the message handler that shows, hides and adjusts the close-hint screen and
 * screen brightness.
 */
public class ClassThread {

	private String strDate;

	/**
	 * Activity whose views the handler shows, hides, enables and disables; the Close, CloseNow and
	 * Hide messages dereference it, so it must be set before any of them is sent.
	 */
	public Activity activity1;
	/**
	 * Activity whose window brightness and content resolver the three brightness messages use; if
	 * it is null, the resulting exception is caught and logged.
	 */
	public Activity activityAcc;
	/**
	 * Shared state that every runnable and the handler read: configuration, GPS position, device
	 * identifiers, the date flag and the web-service calls. It must be assigned before any
	 * runnable runs or any message is handled.
	 */
	private GlobalVariable globalVariable;

	private SimpleDateFormat sdfWelcomeTime, sdfRecordStationLEDIn,
			sdfRecordStationLEDOut, sdfRecordStationLEDInInit,
			sdfRecordStationLEDOutInit, sdfRouteMiddleIn, sdfRouteMiddleOut,
			sdfRecordMiddle, sdf1, sdfRecordMiddle1, sdfRecordMiddle2,
			sdfRecordMiddle3, sdfRecordMiddle4, sdf2;


	/**
	 * Counts Close messages; it only ever increases and is never reset here.
	 */
	private int CloseCount = 0;
	/**
	 * Command and event strings for the PTX record runnables, one pair per runnable, all starting
	 * empty. A runnable reads its pair when it runs, not when it is scheduled, so a value changed
	 * after scheduling but before the run is what gets sent.
	 */
	private String deePTX0x04 = "";
	private String eventPTX0x04 = "";
	private String deePTX0x04_1 = "";
	private String eventPTX0x04_1 = "";
	private String deePTX0x08 = "";
	private String eventPTX0x08 = "";
	private String deePTX0x08_1 = "";
	private String eventPTX0x08_1 = "";

	/**
	 * Command and event pairs for the two MaxWin record runnables, read at run time like the PTX
	 * pairs above.
	 */
	private String deeMaxWin0x04 = "";
	private String eventMaxWin0x04 = "";
	private String deeMaxWin0x04_1 = "";
	private String eventMaxWin0x04_1 = "";



	/**
	 * Command and event pair sent by runTCERecord1.
	 */
	private String dee1 = "";
	private String event1 = "";

	/**
	 * True between a Close message and the next Hide; Hide re-enables the menu images only when
	 * this is set, so a Hide without a prior Close leaves their enabled state alone.
	 */
	private boolean isCloseHintOn = false;




	//SaveMaxWin 操作紀錄


	private Runnable runTCERecord_MaxWin0x04_1 = new Runnable() {
		@Override
		public void run() {

			// Posts the eventMaxWin0x04_1 and deeMaxWin0x04_1 pair to Record_PTX_Taichung. It
			// makes at most three attempts and stops on the first non-null result. It sleeps 13
			// seconds after every attempt, a successful one included, so one run holds its thread
			// for 13 to 39 seconds.
			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The zone is fixed at GMT+08:00, so the request time does not depend on the device's
			// time zone setting.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			// When the device date is not trusted, only the time part is kept. Formatting gives a
			// string ending in " 08:15:30", indexOf(" ") finds the space, and the substring "
			// 08:15:30", leading space included, is appended to strTodayDate.
			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			// The service receives bus_no, RequestTime, Event and Command; an Event or Command
			// still at its initial empty value is sent as an empty string.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventMaxWin0x04_1));
			params.add(new BasicNameValuePair("Command", deeMaxWin0x04_1));


			// iCount counts only failed attempts, so with the limit of 3 the loop makes at most
			// three calls.
			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};

	/**
	 * Same upload, time stamping and three-attempt retry as runTCERecord_MaxWin0x04_1, sending the
	 * eventMaxWin0x04 and deeMaxWin0x04 pair.
	 */
	private Runnable runTCERecord_MaxWin0x04 = new Runnable() {
		@Override
		public void run() {

			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventMaxWin0x04));
			params.add(new BasicNameValuePair("Command", deeMaxWin0x04));


			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};



	//SavePTX 操作紀錄
	private Runnable runTCERecord_PTX0x08_1 = new Runnable() {
		@Override
		public void run() {

			// Same upload and retry as the MaxWin runnables, sending the eventPTX0x08_1 and
			// deePTX0x08_1 pair.
			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventPTX0x08_1));
			params.add(new BasicNameValuePair("Command", deePTX0x08_1));


			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};


	/**
	 * Same upload and retry, sending the eventPTX0x08 and deePTX0x08 pair.
	 */
	private Runnable runTCERecord_PTX0x08 = new Runnable() {
		@Override
		public void run() {

			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventPTX0x08));
			params.add(new BasicNameValuePair("Command", deePTX0x08));


			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};

	/**
	 * Same upload and retry, sending the eventPTX0x04_1 and deePTX0x04_1 pair.
	 */
	private Runnable runTCERecord_PTX0x04_1 = new Runnable() {
		@Override
		public void run() {

			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventPTX0x04_1));
			params.add(new BasicNameValuePair("Command", deePTX0x04_1));

			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};
	/**
	 * Same upload and retry, sending the eventPTX0x04 and deePTX0x04 pair.
	 */
	private Runnable runTCERecord_PTX0x04 = new Runnable() {
		@Override
		public void run() {

			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
						sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventPTX0x04));
			params.add(new BasicNameValuePair("Command", deePTX0x04));

			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};

	/**
	 * Same upload and retry, sending the event1 and dee1 pair.
	 */
	private Runnable runTCERecord1 = new Runnable() {
		@Override
		public void run() {

			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", event1));
			params.add(new BasicNameValuePair("Command", dee1));

			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};


	/**
	 * Reports device boot to MDT_Init.asmx/DeviceBoot and loops until the call returns non-null,
	 * pausing 60 seconds after each failed attempt. With no reply it never ends, so it needs a
	 * thread of its own. The parameters are rebuilt on every pass, so configuration or GPS changes
	 * made between retries are picked up.
	 */
	private Runnable runUpdateVer = new Runnable() {

		@Override
		public void run() {
			//MDT開機
			Log.d("tony","update ver");
			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;

			while (result == null) {

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// A non-empty LRMBusNo replaces the configured bus number; the emp_ID choice
					// below follows the same rule with LRMDriverId.
					if (globalVariable.LRMBusNo.equals("")) // 是否有LRM
						params.add(new BasicNameValuePair("bus_no", BusNo));
					else
						params.add(new BasicNameValuePair("bus_no",
								globalVariable.LRMBusNo));

					params.add(new BasicNameValuePair("MDT_IMEI",
							globalVariable.strIMEI));
					// Drops the last dot-separated part of NowVer, so "1.2.3" becomes "1.2".
					// NowVer must contain a dot: otherwise lastIndexOf returns -1 and substring(0,
					// -1) throws StringIndexOutOfBoundsException.
					params.add(new BasicNameValuePair("soft_version",
							globalVariable.clsConfig.NowVer.substring(0,
									globalVariable.clsConfig.NowVer
											.lastIndexOf("."))));
					params.add(new BasicNameValuePair("os_version",
							globalVariable.strOSVer));
					params.add(new BasicNameValuePair("broadcast_Version",
							globalVariable.strBE168Ver));
					if (globalVariable.LRMDriverId.equals("")) // 是否有LRM
						params.add(new BasicNameValuePair("emp_ID", StrUserID));
					else
						params.add(new BasicNameValuePair("emp_ID",
								globalVariable.LRMDriverId));

					int index;
					// next_version carries a real value only when isDownLoad is "true" and
					// IsUpdate is "N"; in every other case it is sent as "0".
					if (globalVariable.clsConfig.isDownLoad.equals("true")
							&& globalVariable.clsConfig.IsUpdate.equals("N")) {
						index = globalVariable.clsConfig.UpdateVer
								.lastIndexOf(".");
						// UpdateVer is cut at its last dot in the same way as NowVer. Unless
						// UpdateVerTest is "0", it is appended directly with no separator, so
						// "1.2.3" with "5" gives "1.25".
						if (globalVariable.clsConfig.UpdateVerTest.equals("0"))
							params.add(new BasicNameValuePair("next_version",
									globalVariable.clsConfig.UpdateVer
											.substring(0, index)));
						else
							params.add(new BasicNameValuePair("next_version",
									globalVariable.clsConfig.UpdateVer
											.substring(0, index)
											+ globalVariable.clsConfig.UpdateVerTest));

					} else {
						Log.d("tony", "next softver null");
						params.add(new BasicNameValuePair("next_version", "0"));
					}

					// Mileage is always sent as "0".
					params.add(new BasicNameValuePair("mileage", "0"));

					params.add(new BasicNameValuePair("latitude",
							globalVariable.clsBusStatus.Gps_Lat));
					params.add(new BasicNameValuePair("longitude",
							globalVariable.clsBusStatus.Gps_Long));


					//DeviceBoot
					result = globalVariable.GetNewTCWebService(
							"MDT_Init.asmx/DeviceBoot", params);

				// A non-null result of any content ends the loop; only null triggers the yield and
				// the 60-second SleepMain before the next attempt.
				if (result == null) {
					Thread.yield();
					globalVariable.SleepMain(60000);// 60秒後重試
				}

			}

		}
	};

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs this object; the view changes below need that to be the main thread.
	 */
	private Handler handleMessageSub = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The bundle's "Msg" string selects the branch; a message that matches no branch
			// changes nothing.
			String strMsg = msg.getData().getString("Msg");
			msg.getData().getString("Value");
			if (strMsg == "Close") {
				// Close shows the four hint views, disables the five menu images, sets
				// isCloseHintOn and calls PlayCloseHint; repeated Close messages repeat all of
				// this and keep raising the count.
				CloseCount++;
				isCloseHintOn = true;
				((ImageView) activity1.findViewById(R.id.CloseHintimgMsg))
						.setVisibility(View.VISIBLE);
				((TextView) activity1.findViewById(R.id.CloseHinttxtMsg))
						.setVisibility(View.VISIBLE);
				((Button) activity1.findViewById(R.id.CH_btnMsgYes))
						.setVisibility(View.VISIBLE);
				((Button) activity1.findViewById(R.id.CH_btnMsgNo))
						.setVisibility(View.VISIBLE);

				((ImageView) activity1.findViewById(R.id.imgMenu3_3))
						.setEnabled(false);
				((ImageView) activity1.findViewById(R.id.imgMenu3_2))
						.setEnabled(false);
				((ImageView) activity1.findViewById(R.id.imgMenu3_1))
						.setEnabled(false);
				((ImageView) activity1.findViewById(R.id.imgMenu3_4))
						.setEnabled(false);
				((ImageView) activity1.findViewById(R.id.imgMenu3_5))
						.setEnabled(false);

				globalVariable.PlayCloseHint();

			} else if (strMsg == "CloseNow") {
				((ImageView) activity1.findViewById(R.id.CH_imgError))
						.setVisibility(View.VISIBLE);
				((TextView) activity1.findViewById(R.id.CH_txtError))
						.setVisibility(View.VISIBLE);

			} else if (strMsg == "Hide") {
				((ImageView) activity1.findViewById(R.id.CloseHintimgMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) activity1.findViewById(R.id.CloseHinttxtMsg))
						.setVisibility(View.INVISIBLE);
				((Button) activity1.findViewById(R.id.CH_btnMsgYes))
						.setVisibility(View.INVISIBLE);
				((Button) activity1.findViewById(R.id.CH_btnMsgNo))
						.setVisibility(View.INVISIBLE);

				// The menus are re-enabled only if Close set the flag. Clearing it first means
				// repeated Hide messages re-enable them just once.
				if (isCloseHintOn) {
					isCloseHintOn = false;
					((ImageView) activity1.findViewById(R.id.imgMenu3_3))
							.setEnabled(true);
					((ImageView) activity1.findViewById(R.id.imgMenu3_2))
							.setEnabled(true);
					((ImageView) activity1.findViewById(R.id.imgMenu3_1))
							.setEnabled(true);
					((ImageView) activity1.findViewById(R.id.imgMenu3_4))
							.setEnabled(true);
					((ImageView) activity1.findViewById(R.id.imgMenu3_5))
							.setEnabled(true);

				}

			} else if (strMsg == "DVRClose") {

				// DVRClose only calls PlayCloseHint; it shows no views and touches neither
				// isCloseHintOn nor CloseCount.
				globalVariable.PlayCloseHint();
			} else if (strMsg == "HideActivity") { // 存取設定檔亮度

				try {
					// HideActivity sets the window to 1/255, about 0.004 on the 0-to-1 window
					// scale, and the system brightness setting to 1 on its 0-to-255 scale: the
					// lowest nonzero value on both.
					WindowManager.LayoutParams lp = activityAcc.getWindow()
							.getAttributes();
					lp.screenBrightness = (float) 1 / 255;
					activityAcc.getWindow().setAttributes(lp);
					// Writing the system setting can throw, for example without permission to
					// change system settings. The window change made just before stays in effect,
					// and the catch only logs.
					android.provider.Settings.System.putInt(
							activityAcc.getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS,
							1);

				} catch (Exception e) {
					Log.d("tony", "ACCerror:" + e);
				}

			} else if (strMsg == "ShowActivity") { // 存取設定檔亮度

				try {
					WindowManager.LayoutParams lp = activityAcc.getWindow()
							.getAttributes();
					// Restores the stored level on both scales: an iLightValue of 128 gives a
					// window value of about 0.502 and a system setting of 128. The cast to float
					// before dividing keeps the fraction, since integer division would give 0.
					lp.screenBrightness = (float) globalVariable.iLightValue / 255;
					activityAcc.getWindow().setAttributes(lp);
					android.provider.Settings.System.putInt(
							activityAcc.getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS,
							globalVariable.iLightValue);

				} catch (Exception e) {
					Log.d("tony", "ACCerror:" + e);
				}

			} else if (strMsg == "CloseBrightness") { // 存取設定檔亮度

				try {

					WindowManager.LayoutParams lp = activityAcc.getWindow()
							.getAttributes();
					// CloseBrightness sets the window to full brightness (1.0) but puts the system
					// setting back to iLightValue, so the two differ while this window is shown.
					lp.screenBrightness = (float) 1;
					activityAcc.getWindow().setAttributes(lp);
					android.provider.Settings.System.putInt(
							activityAcc.getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS,
							globalVariable.iLightValue);

				} catch (Exception e) {
					Log.d("tony", "ACCerror:" + e);
				}
			}

		}
	};

}
