package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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

public class TaskCloseActivity extends Activity {

	private GlobalVariable globalVariable;
	private DynamicGuiSetting dynamicGuiS;
	private boolean isRunning = false;
	private static IntentFilter s_intentFilter = new IntentFilter();
	public String ShowTime = "";
	public boolean isLongClick = false;// 是否长按事件
	private int iDVR = 30;
	
	/**
	 * These runnables all post a status tag to RecordSpeeding with speed "0". The tag goes into
	 * emp_ID after the bus number; runRecordVoucherOpen3 sends it without the bus number.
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
	 * A Handler built without a Looper binds to the thread creating this activity, so UI updates
	 * from workers must go through it.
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
					// Connection counts of 5 or less show the connecting icon; higher counts show
					// the disconnected one.
					if (globalVariable.isConnecting <= 5) {
						((ImageView) findViewById(R.id.imgConnect_6)).setImageResource(R.drawable.connecting);
					} else {
						((ImageView) findViewById(R.id.imgConnect_6)).setImageResource(R.drawable.no_connecting);
					}
				}
			} else if (strMsg == "ShowMsg") {
				// getInt gives 0 when TxtColor is absent, and only values above 0 change the
				// colour.
				if (iColor > 0) {
					((TextView) findViewById(R.id.txtMsg1)).setTextColor(iColor);
				}
				((TextView) findViewById(R.id.txtMsg1)).setText(strValue);
			} else if (strMsg == "VoucherClose") {
				// runUpdateBusStatus waits on a web call, so it runs on its own thread rather than
				// the handler's.
				Thread mThread = new Thread(runUpdateBusStatus);
				mThread.start();
			} else if (strMsg == "VoucherCloseFail") {
				((ImageView) findViewById(R.id.imgError_3)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtError_3)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtError_3)).setText(strValue);
				SendMsg("ShowMsg", "結班   失敗...");
				// Re-allows the long-press DVR switch, which onKeyUp clears before leaving for
				// DvrActivity.
				globalVariable.isCanChangeToDVR = true;
				// runTimerErr sleeps 3000 ms, then posts TimerErr, which hides the error and
				// re-enables the menu images.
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

				// A code not listed here leaves the previous status text on screen.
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

				if (!globalVariable.isPoweroffClose) {
					// The match is on " 去" with a leading space; any other value of GetGo shows
					// the outbound prompt.
					if (GetGo((globalVariable.clsVaoucher.cbs[0].str往返)).equals(" 去"))
						((TextView) findViewById(R.id.TextView09)).setText("結 班\n 開返程 ");
					else
						((TextView) findViewById(R.id.TextView09)).setText("結 班\n 開去程 ");
				}
			} else if (strMsg == "SetCloseHint") {// 班次結束提示
				// The hint names the next leg: the route number plus the direction opposite to
				// cbs[0].
				if (GetGo((globalVariable.clsVaoucher.cbs[0].str往返)).equals(" 去"))
					((TextView) findViewById(R.id.txtMsg3)).setText(globalVariable.clsVaoucher.cbs[0].str路線編號 + "返");
				else
					((TextView) findViewById(R.id.txtMsg3)).setText(globalVariable.clsVaoucher.cbs[0].str路線編號 + "去");
			} else if (strMsg == "VoucherOpen") { // 開班OK回主選單
				Intent intent = new Intent();
				intent.setClass(TaskCloseActivity.this, TaskOpenActivity.class);
				if (globalVariable.isVoucherClose) {
					globalVariable.isVoucherClose = false;
				}
				// The SOS fields are reset to their idle values before SaveConfigSos persists
				// them.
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

	private Runnable runUpdateBusStatus = new Runnable() {
		@Override
		public void run() {
			// iIndex selects the active voucher, whose VPK is sent with the close record.
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;

			// Timestamps are always formatted at UTC+8, whatever the device time zone is.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate;
			// When the device date is not marked correct, the date comes from strTodayDate and
			// only the clock part after the first space of the formatted time is kept.
			if (globalVariable.isDateCorrect)
				strDate = sdf.format(dt.getTime());
			else
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));

			int iSpeed = globalVariable.clsBusStatus.Gps_Speed;
			String strSpeed = String.format("%d", iSpeed);

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// An empty LRMBusNo falls back to the configured bus number.
			if (globalVariable.LRMBusNo.equals("")) {
				Log.d("mdt", BusNo);
				param.add(new BasicNameValuePair("BUS_NO", BusNo));
			} else {
				param.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			}
			param.add(new BasicNameValuePair("VPK", strVPK));
			param.add(new BasicNameValuePair("Status_DATE", strDate));
			// A close record sends zero for mileage, passengers, money and people.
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
			// Any non-null reply counts as a successful close; its content is not checked. A null
			// reply leaves all trip state untouched and only reports the failure.
			if (result != null) { // 結班成功,清空班次資料後回選路線
				Log.d("mdt", "結班成功");
				ClassVoucher clsVaoucher = globalVariable.clsVaoucher;
				// Counters, tickets and station state are cleared before both saves, so the stored
				// config matches the closed trip.
				globalVariable.clsConfig.cfgEMMC.strTotalTicketNum = "";
				globalVariable.clsConfig.cfgEMMC.strTotalOtherTicketNum = "";
				globalVariable.clsConfig.SaveConfigEmmc();
				globalVariable.clsVaoucher.cvo[iIndex].f回收票值 = 0;
				globalVariable.clsBusStatus.iBusPeople = 0;
				globalVariable.clsBusStatus.iBusPaperPeople = 0;
				globalVariable.clsBusStatus.iBusMoney = 0;
				// Resets the modified seat count back to the bus's base seat count.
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
				// Failure is posted through the handler so the error views are changed by the
				// handler's thread, not this worker.
				SendMsg("VoucherCloseFail", "網路不穩,結班失敗,請重新操作");
			}
		}
	};

	private Runnable runTimerErr = new Runnable() { // 錯誤訊息計數
		@Override
		public void run() {
			globalVariable.Sleep(3000);
			SendMsg("TimerErr", "");
		}
	};

	static {
		// These time broadcasts reach only receivers registered at runtime, not ones declared in
		// the manifest.
		s_intentFilter.addAction("android.intent.action.TIME_TICK");
		s_intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
		s_intentFilter.addAction("android.intent.action.TIME_SET");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// SosNumber "0", the value written when a voucher opens, leads to SosActivity; any other
		// value leads to SosChoiceActivity.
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
		}
		// Every key is consumed, so volume keys change brightness instead of volume and back never
		// reaches the default handling.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret;
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (isLongClick == true) && (iDVR < 29)) {
			// The DVR switch needs DVR enabled, switching allowed and no power-off close in
			// progress. Clearing isCanChangeToDVR first blocks a second switch until a failure
			// path sets it true again.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隱藏window bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_close);
		// globalVariable must be assigned before SetBtn and before any handler or runnable that
		// reads it.
		globalVariable = (GlobalVariable) getApplicationContext();
		SetBtn();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The GUI updater is stopped only when the device is on and no power-off close is running.
		if (!globalVariable.isPoweroffClose) {
			if (globalVariable.isDeviceOn) {
				dynamicGuiS.stopRunGui();
			}
		}
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// every pause needs a matching registration.
		unregisterReceiver(m_timeChangedReceiver);
		isRunning = false;
	}

}
