/*
 * Shows the SOS choice screen: on each resume it fills task ID, date, bus number, driver ID and
 * name, and, when SosNumber is not "0", the number and a type label chosen by SosType. onResume
 * also starts a timer thread that posts a "Timer" message about every globalVariable.Sleep(10000),
 * and the handler then refreshes the connection icon on the UI thread. onPause clears isRunning,
 * and mTimerThread lets only the newest timer thread keep looping. The buttons open SosActivity,
 * continue to AccidentActivity or SosFaultActivity according to SosType, or return to the screen
 * numbered by clsActivitySelect.iCurActivity. Volume keys step the shared brightness value.
 */
package com.pelledor.bms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("HandlerLeak")
public class SosChoiceActivity extends Activity {

	private GlobalVariable globalVariable;

	/**
	 * Loop flag for the timer thread; set in onResume, cleared in onPause.
	 */
	private boolean isRunning = false;
	/**
	 * Timer ticks since the last reset; reset to 0 on each resume.
	 */
	private int iTimeCount = 0;
	/**
	 * volatile so a running timer thread sees when a newer thread has replaced it.
	 */
	private volatile Thread mTimerThread = null;

	/**
	 * Returns true for every key, so all keys, Back included, are consumed; Menu is ignored and
	 * the volume keys change brightness.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			SubLight();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AddLight();
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_sos_choice);

		globalVariable = (GlobalVariable) getApplicationContext();
		SetBtn();
	}

	private void SetBtn() {

		Button btn = (Button) findViewById(R.id.Init_button);
		btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(SosChoiceActivity.this, SosActivity.class);

				startActivity(intent);
				finish();
			}
		});

		btn = (Button) findViewById(R.id.Continue_button);
		btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// SosType must be non-null; values other than "1" and "2" make this button do
				// nothing.
				if (globalVariable.clsConfig.SosType.equals("1")) {
					Intent intent = new Intent();
					intent.setClass(SosChoiceActivity.this,
							AccidentActivity.class);
					startActivity(intent);
					finish();
				} else if (globalVariable.clsConfig.SosType.equals("2")) {
					Intent intent = new Intent();
					intent.setClass(SosChoiceActivity.this,
							SosFaultActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		ImageView img = (ImageView) findViewById(R.id.Sos_imgMenu_5);
		img.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();

				// Returns to the screen matching iCurActivity; a value with no case, such as 5,
				// leaves the intent without a target class.
				switch (globalVariable.clsActivitySelect.iCurActivity) {
				case 1:
					intent.setClass(SosChoiceActivity.this,
							TaskMainActivity.class);
					break;
				case 2:
					intent.setClass(SosChoiceActivity.this,
							TaskSelPathActivity.class);
					break;
				case 3:
					intent.setClass(SosChoiceActivity.this,
							TaskOpenActivity.class);
					break;
				case 4:
					intent.setClass(SosChoiceActivity.this,
							AddFuelActivity.class);
					break;
				case 6:
					intent.setClass(SosChoiceActivity.this,
							TaskCloseActivity.class);
					break;
				case 7:
					intent.setClass(SosChoiceActivity.this,
							TaskCloseUnusualActivity.class);
					break;
				case 8:
					intent.setClass(SosChoiceActivity.this,
							TpmsActivity.class);
					break;
				case 9:
					intent.setClass(SosChoiceActivity.this,
							TpmsSettingActivity.class);
					break;
				case 10:
					intent.setClass(SosChoiceActivity.this,
							Config1Activity.class);
					break;
				case 11:
					intent.setClass(SosChoiceActivity.this,
							AlcoholUnlockActivity.class);
					break;
				case 12:
					intent.setClass(SosChoiceActivity.this,
							SecurityCheckOneActivity.class);
					break;
				case 13:
					intent.setClass(SosChoiceActivity.this,
							SecurityCheckTwoActivity.class);
					break;
				case 14:
					intent.setClass(SosChoiceActivity.this,
							SecurityCheckThreeActivity.class);
					break;
				case 15:
					intent.setClass(SosChoiceActivity.this,
							SecurityCheckUnlockActivity.class);
					break;
				default:
					break;
				}
				finish();
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

		isRunning = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The connection icon shows "connecting" while isConnecting is 5 or less; e.g. 6 shows
		// no_connecting. The Timer handler repeats this rule.
		if (globalVariable.isConnecting <= 5) {
			ImageView mImg = (ImageView) findViewById(R.id.Sos_imgConnect);
			mImg.setImageResource(R.drawable.connecting);
		} else {
			ImageView mImg = (ImageView) findViewById(R.id.Sos_imgConnect);
			mImg.setImageResource(R.drawable.no_connecting);
		}

		TextView mText = (TextView) findViewById(R.id.Sos_txtTaskID);
		mText.setText(globalVariable.clsVaoucher.str駛車憑單);

		// An empty voucher date is replaced by today's yyyyMMdd in GMT+08:00 when isDateCorrect is
		// set, and by strTodayDate1 otherwise.
		if (globalVariable.clsVaoucher.str憑單日期.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String date = sdf.format(dt.getTime());

			if (globalVariable.isDateCorrect) {
				date = sdf.format(dt.getTime());
			} else {
				date = globalVariable.strTodayDate1;
			}

			mText = (TextView) findViewById(R.id.Sos_txtTaskDate);
			mText.setText(date);
		} else {
			mText = (TextView) findViewById(R.id.Sos_txtTaskDate);
			mText.setText(globalVariable.clsVaoucher.str憑單日期);
		}

		mText = (TextView) findViewById(R.id.Sos_txtCarID);
		mText.setText(globalVariable.clsConfig.cfgEMMC.strBusNo);

		mText = (TextView) findViewById(R.id.Sos_txtEmpID);
		mText.setText(globalVariable.clsConfig.cfgSD.strDriID);

		mText = (TextView) findViewById(R.id.Sos_txtName);
		mText.setText(globalVariable.clsConfig.cfgSD.strDriName);

		// When SosNumber is "0", the number and type fields are left as they are; the type label
		// is set only for SosType "1" or "2".
		if (!globalVariable.clsConfig.SosNumber.equals("0")) {
			mText = (TextView) findViewById(R.id.Sos_txt_Number);
			mText.setText(globalVariable.clsConfig.SosNumber);

			if (globalVariable.clsConfig.SosType.equals("1")) {
				mText = (TextView) findViewById(R.id.Sos_txt_Type);
				mText.setText("行車事故");
			}

			if (globalVariable.clsConfig.SosType.equals("2")) {
				mText = (TextView) findViewById(R.id.Sos_txt_Type);
				mText.setText("中途拋錨");
			}
		}

		// Each resume resets the counter and starts a fresh timer thread.
		iTimeCount = 0;

		isRunning = true;
		Thread mThread = new Thread(runTimer);
		// The thread is stored before start so its first loop check sees itself as current; an
		// older thread exits after its current sleep because it no longer matches.
		mTimerThread = mThread;
		mThread.start();
	}

	private void AddLight() {
		try {
			globalVariable.iLightValue = globalVariable.iLightValue + 20;

			if (globalVariable.iLightValue > 255) {
				globalVariable.iLightValue = 255;
			}

			WindowManager.LayoutParams attributes = getWindow()
					.getAttributes();

			attributes.screenBrightness = globalVariable.iLightValue / 255.0f;

			getWindow().setAttributes(attributes);

			Settings.System.putInt(getContentResolver(), "screen_brightness",
					globalVariable.iLightValue);
		} catch (Exception e) {

		}

		Log.d("BmsDebug", "亮度:" + globalVariable.iLightValue);
	}

	private void SubLight() {
		try {
			globalVariable.iLightValue = globalVariable.iLightValue - 20;

			if (globalVariable.iLightValue < 5) {
				globalVariable.iLightValue = 5;
			}

			WindowManager.LayoutParams attributes = getWindow()
					.getAttributes();

			attributes.screenBrightness = globalVariable.iLightValue / 255.0f;

			getWindow().setAttributes(attributes);

			Settings.System.putInt(getContentResolver(), "screen_brightness",
					globalVariable.iLightValue);
		} catch (Exception e) {

		}

		Log.d("BmsDebug", "亮度:" + globalVariable.iLightValue);
	}

	private Runnable runTimer = new Runnable() {
		@Override
		public void run() {

			// Both conditions are checked only after each sleep, so a stopped thread can still
			// post one more Timer message.
			while (isRunning && Thread.currentThread() == mTimerThread) {
				globalVariable.Sleep(10000);
				SendMsg("Timer", "1000");

				// The count runs 1 to 11; at 11 it exceeds 10, resets to 0 and a TimeOut message
				// is posted, so this happens on every eleventh tick.
				iTimeCount = iTimeCount + 1;
				if (iTimeCount > 10) {
					iTimeCount = 0;
					SendMsg("TimeOut", "");
				}
			}
		}
	};

	/**
	 * Created on the main thread during activity construction, so view updates run on the UI
	 * thread and the timer thread only posts messages.
	 */
	private Handler handleMessageSub = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String strMsg = msg.getData().getString("Msg");
			String strValue = msg.getData().getString("Value");

			@SuppressWarnings("unused")
			int iColor = msg.getData().getInt("TxtColor");

			// Only a Timer message with value "1000" refreshes the connection icon.
			if (strMsg == "Timer" && strValue == "1000") {
				if (globalVariable.isConnecting <= 5) {
					ImageView mImg = (ImageView) findViewById(R.id.Sos_imgConnect);
					mImg.setImageResource(R.drawable.connecting);
				} else {
					ImageView mImg = (ImageView) findViewById(R.id.Sos_imgConnect);
					mImg.setImageResource(R.drawable.no_connecting);
				}
			}

		}
	};

	/**
	 * Same message format as the other screens: Msg, Value and a TxtColor that is always 0.
	 */
	private void SendMsg(String strMsg, String strValue) {
		Bundle countBundle = new Bundle();
		countBundle.putString("Msg", strMsg);
		countBundle.putString("Value", strValue);
		countBundle.putInt("TxtColor", 0);

		Message msg = new Message();
		msg.setData(countBundle);

		handleMessageSub.sendMessage(msg);
	}
}
