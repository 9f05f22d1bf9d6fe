/*
 * Drives a screen where a supervisor is confirmed by employee ID and then unlocks a voucher and
 * checks it in through web-service calls. The ID comes either from the text field via menu 2 or
 * from a barcode scan polled every 500 ms, and a GetUserName lookup then stores it in SendEmpID
 * and enables menu 3. Menu 3 opens a yes/no prompt, and "yes" runs UnlockVoucher; a ReturnCode of
 * 1 chains into CheckInVoucher, which replaces this screen with SecurityCheckOneActivity. Worker
 * threads never touch views: they post named messages through SendMsg, and handleMessageSub
 * applies them on the UI thread. The three polling loops started in onResume end when onPause
 * clears isRunning or when a later onResume replaces them.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlcoholUnlockActivity extends Activity {

	/**
	 * Shared application state: config, voucher, barcode scanner, web-service helpers, brightness
	 * and the isConnecting failure counter.
	 */
	private GlobalVariable globalVariable;
	private boolean isRunning = false;
	/**
	 * ID read from the barcode scanner and looked up by runGetName.
	 */
	private String empID = "";
	/**
	 * ID typed into the edit field and looked up by runGetName1.
	 */
	private String empID1 = "";
	private String empName = "";
	/**
	 * ID that passed the name lookup; it is sent as UNLOCKER, and being non-empty is what lets
	 * TimerErr re-enable menu 3.
	 */
	private String SendEmpID = "";
	/**
	 * Each loop keeps running only while it is the thread stored in its field, so a thread left
	 * over from an earlier onResume exits after its next sleep even if isRunning is already true
	 * again.
	 */
	private volatile Thread mTimerThread = null;
	private volatile Thread mBarcodeThread = null;
	private volatile Thread mLRMThread = null;

	/**
	 * Consumes every key by returning true, so keys not handled here do nothing on this screen.
	 * KEYCODE_BUTTON_C leaves for SosActivity when SosNumber is "0" and for SosChoiceActivity
	 * otherwise, and the volume keys step the brightness.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BUTTON_C) {
			if (globalVariable.clsConfig.SosNumber.equals("0")) {
				Intent intent = new Intent();
				intent.setClass(AlcoholUnlockActivity.this,
						SosActivity.class);
				finish();
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(AlcoholUnlockActivity.this,
						SosChoiceActivity.class);
				finish();
				startActivity(intent);
			}

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			SubLight();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AddLight();
		}
		return true;
	}

	/**
	 * The no-title feature is requested before setContentView, which the framework requires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alcohol_unlock);
		globalVariable = (GlobalVariable) getApplicationContext();
		SetBtn();
	}

	/**
	 * Wires the four controls. The two menu images only post messages, so the real work runs in
	 * handleMessageSub.
	 */
	private void SetBtn() {
		((ImageView) findViewById(R.id.AUnlock_imgMenu_2))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts a lookup of the typed ID. The handler reads the EditText on the
						// UI thread before starting the worker.
						SendMsg("CheckEmp", "ok");
					}

				});

		((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only shows the confirmation prompt; nothing is sent until btnMsgYes is
						// pressed.
						SendMsg("Unlock", "ok");
					}

				});

		((Button) findViewById(R.id.AUnlock_btnMsgYes))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((ImageView) findViewById(R.id.AUnlock_imgMsg))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.AUnlock_txtMsg))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.AUnlock_btnMsgYes))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.AUnlock_btnMsgNo))
								.setVisibility(View.INVISIBLE);
						// Both menus stay disabled after the prompt closes, because the "Unlock"
						// message disabled them. They are re-enabled only by TimerErr after a
						// failure, since success finishes the activity.
						SendMsg("ShowMsg", "正在   解鎖中...");
						Thread mThread = new Thread(runUnlock);
						mThread.start();
					}

				});

		((Button) findViewById(R.id.AUnlock_btnMsgNo))
				.setOnClickListener(new OnClickListener() {

					// Closes the prompt and re-enables menu 3 only. Menu 2 stays disabled until a
					// TimerErr message enables it.
					@Override
					public void onClick(View v) {
						((ImageView) findViewById(R.id.AUnlock_imgMsg))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.AUnlock_txtMsg))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.AUnlock_btnMsgYes))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.AUnlock_btnMsgNo))
								.setVisibility(View.INVISIBLE);
						((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
								.setEnabled(true);
					}

				});
	}

	/**
	 * Refreshes the connection icon at once, where isConnecting of 5 or less shows "connecting"
	 * and 6 or more shows "no_connecting". It then starts the timer, barcode and bus-number loops.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (globalVariable.isConnecting <= 5)
			((ImageView) findViewById(R.id.AUnlock_imgConnect))
					.setImageResource(R.drawable.connecting);
		else
			((ImageView) findViewById(R.id.AUnlock_imgConnect))
					.setImageResource(R.drawable.no_connecting);

		// Marks this screen as current in the shared activity selector.
		globalVariable.clsActivitySelect.iCurActivity = 11;
		((TextView) findViewById(R.id.AUnlock_txtBusNo))
				.setText(globalVariable.clsConfig.cfgEMMC.strBusNo);
		// isRunning must be set before the threads start, or their while conditions would fail on
		// the first check.
		isRunning = true;
		Thread mThread = new Thread(runTimer);
		mTimerThread = mThread;
		mThread.start();

		// 掃描
		Thread mThread1 = new Thread(runBarcode);
		mBarcodeThread = mThread1;
		mThread1.start();

		Thread mThread11 = new Thread(runLRMTimer);
		mLRMThread = mThread11;
		mThread11.start();

	}

	/**
	 * Raises brightness by 20, capped at 255, and applies it to the window as a 0–1 fraction and
	 * to the system setting. For example, 240 becomes 260, is clamped to 255 and gives 1.0.
	 * Exceptions are swallowed, so the log line still runs.
	 */
	private void AddLight() {
		try {
			globalVariable.iLightValue += 20;
			if (globalVariable.iLightValue > 255)
				globalVariable.iLightValue = 255;

			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();

			layoutParams.screenBrightness = (float) globalVariable.iLightValue / 255;
			getWindow().setAttributes(layoutParams);
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);
		} catch (Exception e) {

		}
		Log.d("BMS", "亮度:" + globalVariable.iLightValue);
	}

	/**
	 * Lowers brightness by 20 with a floor of 5, so 15 becomes -5, is raised to 5, and gives 5/255
	 * ≈ 0.02 rather than a black screen.
	 */
	private void SubLight() {
		try {
			globalVariable.iLightValue -= 20;
			if (globalVariable.iLightValue < 5)
				globalVariable.iLightValue = 5;

			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();

			layoutParams.screenBrightness = (float) globalVariable.iLightValue / 255;
			getWindow().setAttributes(layoutParams);
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);
		} catch (Exception e) {
		}
		Log.d("BMS", "亮度:" + globalVariable.iLightValue);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the polling loops after their current sleep. Threads already started for lookups
		// or unlock still run and post messages.
		isRunning = false;
	}

	/**
	 * Posts UnlockVoucher for the current voucher with status -1 and SendEmpID as unlocker.
	 * ReturnCode 1 leads to CheckIn, any other code to UnlockErr, and no response bumps
	 * isConnecting and posts Error.
	 */
	private Runnable runUnlock = new Runnable() {
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VOUCHER_ID",
					globalVariable.clsVaoucher.str駛車憑單));
			params.add(new BasicNameValuePair("UNLOCK_STATUS", "-1"));
			params.add(new BasicNameValuePair("UNLOCKER", SendEmpID));
			String strXML;
			// 取得WebService
			strXML = globalVariable.GetNewWebService(
					"MDT_Voucher.asmx/UnlockVoucher", params);
			if (strXML != null) {
				NodeList nodesVoucher = globalVariable.GetXML(strXML)
						.getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				if (eVoucher.getAttribute("ReturnCode").equals("1")) {
					SendMsg("CheckIn", "ok");
				} else {
					SendMsg("UnlockErr", "ok");
				}
			} else {
				globalVariable.isConnecting++;
				SendMsg("Error", "ok");
			}
		}
	};

	/**
	 * Turns the scanner's receive buffer into an ID with the platform charset and trims
	 * surrounding whitespace. The ID is stored in empID before CheckEmp1 is posted, because
	 * runGetName reads that field.
	 */
	private void ChkEmpID() {
		int iDatalen;
		String StrID;
		iDatalen = globalVariable.clsBarCodeScan.iDatalen;

		StrID = new String(globalVariable.clsBarCodeScan.rxData).trim();
		empID = StrID;
		SendMsg("CheckEmp1", "ok");
		Log.d("BMS", "調度id:" + StrID);
	}

	/**
	 * Posts CheckInVoucher with the bus number, driver ID, voucher ID, a fixed odometer of 0 and
	 * the check-in time. On ReturnCode 1 it finishes this screen and opens
	 * SecurityCheckOneActivity, and otherwise it posts Error.
	 */
	private Runnable runCheckIn = new Runnable() {
		public void run() {
			// 公車號碼
			String StrBusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;

			// 取現在時間
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate;
			// When the device date is not trusted, only the time part of the GMT+8 clock is kept.
			// A formatted value "D 08:15:30" gives 08:15:30 after the first space, and
			// strTodayDate + " 08:15:30" is sent.
			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				strDate = globalVariable.strTodayDate
						+ " "
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" ") + 1);
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("BUS_NO", StrBusNo));
			params.add(new BasicNameValuePair("USER_ID", StrUserID));
			params.add(new BasicNameValuePair("VOUCHER_ID",
					globalVariable.clsVaoucher.str駛車憑單));
			params.add(new BasicNameValuePair("VOUCHER_ODUKM", "0"));
			params.add(new BasicNameValuePair("VOUCHER_STA_CHECKIN", strDate));
			String strXML;
			// 取得WebService
			strXML = globalVariable.GetNewWebService(
					"MDT_Voucher.asmx/CheckInVoucher", params);
			if (strXML != null) {
				NodeList nodesVoucher = globalVariable.GetXML(strXML)
						.getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				if (eVoucher.getAttribute("ReturnCode").equals("1")) {
					Intent intent = new Intent();
					intent.setClass(AlcoholUnlockActivity.this,
							SecurityCheckOneActivity.class);
					finish();
					startActivity(intent);
				} else {
					SendMsg("Error", "ok");
				}
			} else {
				globalVariable.isConnecting++;
				SendMsg("Error", "ok");
			}
		}
	};

	/**
	 * Every 10 s, asks the UI thread to refresh the bus number until isBusNoDriverUpdate is set.
	 * The GetName handler sets that flag, so the refresh normally happens once.
	 */
	private Runnable runLRMTimer = new Runnable() {
		public void run() {

			while (isRunning && Thread.currentThread() == mLRMThread) {
				globalVariable.Sleep(10000);

				if (!globalVariable.isBusNoDriverUpdate) {
					SendMsg("GetName", "ok");
				}

			} // while
		} // run()
	};

	/**
	 * Every 10 s, posts Timer so the handler redraws the connection icon from isConnecting.
	 */
	private Runnable runTimer = new Runnable() {
		public void run() {
			while (isRunning && Thread.currentThread() == mTimerThread) {
				globalVariable.Sleep(10000);
				SendMsg("Timer", "1000");
			} // while
		} // run()
	};

	/**
	 * Error messages stay up for 3 s, then TimerErr hides them and re-enables menu 2, and menu 3
	 * once an employee has been confirmed.
	 */
	private Runnable runErrTimer = new Runnable() {
		public void run() {
			globalVariable.Sleep(3000);
			SendMsg("TimerErr", "");
		} // run()
	};

	/**
	 * Polls the scanner every 500 ms and runs ChkEmpID whenever a read returns data.
	 */
	private Runnable runBarcode = new Runnable() {
		public void run() {
			// The first read's result is discarded, so data returned by it never starts a lookup.
			// If that read throws, the outer catch logs the error and the loop never runs.
			try {
				// 先執行一次讀取
				globalVariable.clsBarCodeScan.BarCodeRead();

				while (isRunning && Thread.currentThread() == mBarcodeThread) {
					// Per-read exceptions are swallowed so one bad read does not end polling.
					try {
						int iDatalen = globalVariable.clsBarCodeScan
								.BarCodeRead();
						if (iDatalen > 0)
							ChkEmpID();

					} catch (Exception e) {
					}

					globalVariable.Sleep(500);
				} // while
			} catch (Exception E) {
				Log.d("BMS", "Barcode Error:" + E);
			}
		} // run()
	};

	/**
	 * Looks up the scanned empID. Unlike the unlock and check-in calls, it does not bump
	 * isConnecting when no response comes back.
	 */
	private Runnable runGetName = new Runnable() {
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("USER_ID", empID));
			String strXML;

			strXML = globalVariable.GetNewWebService(
					"MDT_USER.asmx/GetUserName", params);
			if (strXML != null) {
				// 解析xml
				NodeList nodesVoucher = globalVariable.GetXML(strXML)
						.getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				if (eVoucher.getAttribute("ReturnCode").equals("1")) {
					NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
					final String UserName = ((Element) nodesRuns.item(0))
							.getAttribute("USER_NAME");
					// SendEmpID and empName are set before ShowButton is posted, because that
					// handler copies them into the labels.
					if (!UserName.equals("")) {
						SendEmpID = empID;
						empName = UserName;
						SendMsg("ShowButton", "ok");
						SendMsg("ShowMsg", "確認   員工成功...");
					} else {
						SendMsg("NameNull", "ok");
					}
				} else {
					SendMsg("NameNull", "ok");
				}
			} else {
				SendMsg("NameError", "ok");
			}
		}
	};

	/**
	 * Same lookup as runGetName but for the typed empID1, with the two fields assigned in the
	 * opposite order.
	 */
	private Runnable runGetName1 = new Runnable() {
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("USER_ID", empID1));
			String strXML;

			strXML = globalVariable.GetNewWebService(
					"MDT_USER.asmx/GetUserName", params);
			if (strXML != null) {
				// 解析xml
				NodeList nodesVoucher = globalVariable.GetXML(strXML)
						.getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				if (eVoucher.getAttribute("ReturnCode").equals("1")) {
					NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
					final String UserName = ((Element) nodesRuns.item(0))
							.getAttribute("USER_NAME");
					if (!UserName.equals("")) {
						empName = UserName;
						SendEmpID = empID1;
						SendMsg("ShowButton", "ok");
						SendMsg("ShowMsg", "確認   員工成功...");
					} else {
						SendMsg("NameNull", "ok");
					}
				} else {
					SendMsg("NameNull", "ok");
				}
			} else {
				SendMsg("NameError", "ok");
			}
		}
	};

	/**
	 * Created as a field on the UI thread, so it runs on the main looper and every branch below
	 * may touch views even when the message came from a worker thread.
	 */
	private Handler handleMessageSub = new Handler() {// 宣告一個Handler
		@Override
		public void handleMessage(Message msg) {// 接收Message中的訊息
			super.handleMessage(msg);

			String strMsg = msg.getData().getString("Msg");
			String strValue = msg.getData().getString("Value");

			// Each branch matches one message name passed to SendMsg. SendMsg calls made inside a
			// branch are queued and run after the current branch.
			if (strMsg == "Timer") {
				if (strValue == "1000") {
					if (globalVariable.isConnecting <= 5)
						((ImageView) findViewById(R.id.AUnlock_imgConnect))
								.setImageResource(R.drawable.connecting);
					else
						((ImageView) findViewById(R.id.AUnlock_imgConnect))
								.setImageResource(R.drawable.no_connecting);
				}

			} else if (strMsg == "ShowButton") {
				((TextView) findViewById(R.id.AUnlock_txtMenu_3))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
						.setImageResource(R.drawable.menu_buttom_b);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_2))
						.setEnabled(true);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
						.setEnabled(true);
				((TextView) findViewById(R.id.AUnlock_txtUserID))
						.setText(SendEmpID);
				((TextView) findViewById(R.id.AUnlock_txtUserName))
						.setText(empName);
			} else if (strMsg == "Unlock") {
				((ImageView) findViewById(R.id.AUnlock_imgMsg))
						.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.AUnlock_txtMsg))
						.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.AUnlock_btnMsgYes))
						.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.AUnlock_btnMsgNo))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_2))
						.setEnabled(false);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
						.setEnabled(false);
			} else if (strMsg == "TimerErr") {
				((TextView) findViewById(R.id.AUnlock_txtError))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgError))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_2))
						.setEnabled(true);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
						.setEnabled(!SendEmpID.equals(""));
			} else if (strMsg == "UnlockErr") {
				// Unlike Error, NameError and NameNull, this branch does not disable the menus
				// itself, because the prompt had already disabled them. Its runErrTimer then
				// re-enables them.
				String str;
				str = String.format("此員工無法解鎖,請確認.");
				((TextView) findViewById(R.id.AUnlock_txtError)).setText(str);
				((TextView) findViewById(R.id.AUnlock_txtError))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgError))
						.setVisibility(View.VISIBLE);
				SendMsg("ShowMsg", "解鎖   失敗...");
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if (strMsg == "Error") {
				String str;
				// Network failure from the unlock or check-in call. Both menus are disabled until
				// runErrTimer posts TimerErr 3 s later.
				str = String.format("網路不穩,解鎖失敗,請重新操作.");
				((TextView) findViewById(R.id.AUnlock_txtError)).setText(str);
				((TextView) findViewById(R.id.AUnlock_txtError))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgError))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_2))
						.setEnabled(false);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
						.setEnabled(false);
				SendMsg("ShowMsg", "解鎖   失敗...");
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if (strMsg == "CheckIn") {
				// Check-in runs on a new thread because the web-service call blocks.
				Thread mThread = new Thread(runCheckIn);
				mThread.start();
			} else if (strMsg == "GetName") {
				((TextView) findViewById(R.id.AUnlock_txtBusNo))
						.setText(globalVariable.clsConfig.cfgEMMC.strBusNo);
				// Setting this flag makes runLRMTimer stop posting GetName.
				globalVariable.isBusNoDriverUpdate = true;
			} else if (strMsg == "NameError") {
				String str;
				str = String.format("網路不穩,請重新操作.");
				((TextView) findViewById(R.id.AUnlock_txtError)).setText(str);
				((TextView) findViewById(R.id.AUnlock_txtError))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgError))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_2))
						.setEnabled(false);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
						.setEnabled(false);
				SendMsg("ShowMsg", "確認   員工失敗...");
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if (strMsg == "NameNull") {
				String str;
				str = String.format("查無此員工,請重新操作.");
				((TextView) findViewById(R.id.AUnlock_txtError)).setText(str);
				((TextView) findViewById(R.id.AUnlock_txtError))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgError))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_2))
						.setEnabled(false);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
						.setEnabled(false);
				SendMsg("ShowMsg", "確認   員工失敗...");
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			} else if (strMsg == "ShowMsg") {
				((TextView) findViewById(R.id.AUnlock_txtMsg2))
						.setText(strValue);
			} else if (strMsg == "CheckEmp") {
				((ImageView) findViewById(R.id.AUnlock_imgMenu_2))
						.setEnabled(false);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
						.setEnabled(false);
				// The edit text is read here on the UI thread and stored before the worker starts,
				// so runGetName1 never touches the view.
				empID1 = ((EditText) findViewById(R.id.AUnlock_edEmpID))
						.getText().toString();
				SendMsg("ShowMsg", "正在   確認員工中...");
				Thread mThread = new Thread(runGetName1);
				mThread.start();
			} else if (strMsg == "CheckEmp1") {
				((ImageView) findViewById(R.id.AUnlock_imgMenu_2))
						.setEnabled(false);
				((ImageView) findViewById(R.id.AUnlock_imgMenu_3))
						.setEnabled(false);
				// empID was already filled by ChkEmpID on the barcode thread before this message
				// was posted.
				SendMsg("ShowMsg", "正在   確認員工中...");
				Thread mThread = new Thread(runGetName);
				mThread.start();
			}
		}
	};

	/**
	 * Packs a name and value into a Bundle and queues it on handleMessageSub. It is called from
	 * worker threads as well as from the handler itself.
	 */
	private void SendMsg(String Msg, String Value) {
		Bundle countBundle = new Bundle();
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);
		// The handler reads only Msg and Value, so this color field has no effect on the shown
		// handling.
		countBundle.putInt("TxtColor", 0);
		Message msg = new Message();
		msg.setData(countBundle);
		handleMessageSub.sendMessage(msg);
	}
}
