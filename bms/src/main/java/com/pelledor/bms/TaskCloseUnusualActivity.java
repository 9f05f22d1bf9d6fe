/*
 * Runs the screen where a driver ends the current voucher trip abnormally: the driver picks one of
 * five reasons, may type a note and confirms, and a worker thread posts the close and its counters
 * to the web service. On success it resets the shared trip state held in GlobalVariable, then
 * either opens TaskSelPathActivity or, in power-off mode, powers the device off. On failure the
 * values are saved as one line in CloseVoucherUnusualSave.txt, and outside power-off mode an error
 * shows for three seconds before the controls are re-enabled. onResume starts a clock and
 * connection-icon loop, and, depending on global flags, a loop that powers off after about ten
 * idle minutes and a loop that switches to DvrActivity; onPause stops them. Worker threads hand
 * view updates to handleMessageSub, while volume keys and a clock-driven receiver set screen
 * brightness.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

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
 * Reads and changes GlobalVariable, the application object, almost everywhere, so most of the
 * state this screen changes outlives the activity.
 */
public class TaskCloseUnusualActivity extends Activity {

	/**
	 * Assigned in onCreate by casting the application context; every other method dereferences it,
	 * so none may run before onCreate.
	 */
	private GlobalVariable globalVariable;
	/**
	 * Shared run flag for the loops: set true in onResume and cleared by onPause or just before
	 * switching to DvrActivity.
	 */
	private boolean isRunning = false;
	/**
	 * Set by runVoucherClose from the checked radio button; if none is checked it keeps its
	 * previous value, which starts empty.
	 */
	private String strUnusual="";
	/**
	 * Written by the clock loops on worker threads and read by the handler when a ShowTime message
	 * arrives.
	 */
	public String ShowTime = "";
	/**
	 * Hour of day as text, filled by the time receiver before it is parsed.
	 */
	private String LightHour = "";
	/**
	 * Always 0; used as the reset value for counters and indexes.
	 */
	private int iZero = 0;
	/**
	 * True once the search key has auto-repeated more than twice; onKeyUp reads it to tell a long
	 * press from a short one.
	 */
	public boolean isLongClick = false;
	/**
	 * DVR countdown in 10-second ticks of runChange, starting at 30. A speed or long-press switch
	 * needs it below 29, so at least two ticks must pass; below 0 the loop switches regardless of
	 * speed. It is reset only by TIME_RESET, not on resume.
	 */
	private int iDVR = 30;
	/**
	 * Minutes counted by runPoweroffTimer; the dialog buttons put it back to 0, which restarts the
	 * idle power-off wait.
	 */
	private int ClosePoweroffCount = 0;
	/**
	 * Preference file name and key under which onResume stores this screen's number.
	 */
	private final static String data = "DATA";
	private final static String dvrField = "DVR";
	private SharedPreferences settings;
	/**
	 * Both formats are built in onResume with a fixed GMT+08:00 zone, so the clock and the
	 * brightness hour ignore the device time zone.
	 */
	private SimpleDateFormat hourOnlyFormat;
	private SimpleDateFormat hourMinuteFormat;
	private Date currentDate;
	private Date changeDate;
	/**
	 * Copies of the values posted by runVoucherClose, kept so the failure path can write them as
	 * one saved line.
	 */
	private String TempVPK,TempVOUCHER_DETSCD,TempVOUCHER_AFTTM,TempABNORMAL_TYPE,TempABNORMAL_Note,TempABNORMAL_PEOPLE;
	private String TempVOUCHER_TICKETS_NUM,TempVOUCHER_TICKETS_AMOUNT,TempVOUCHER_MUTIL_NUM,TempVOUCHER_MUTIL_AMOUNT;
	private String TempVOUCHER_TOKENS_NUM,TempVOUCHER_TOKENS_AMOUNT,TempVOUCHER_OTHER_NUM,TempVOUCHER_OTHER_AMOUNT,TempVOUCHER_PGNUMD,TempVOUCHER_TIKRED;
	/**
	 * Set to "0" on every resume and posted as VOUCHER_MUTIL_AMOUNT.
	 */
	private String str多卡通金額;
    private Thread mThread_second;
    /**
     * Latest thread started for each loop; volatile so a reference replaced on the main thread is
     * seen at once by a looping worker that compares itself against it.
     */
    private volatile Thread mTimerThread, mPoweroffThread, mChangeThread;

	/**
	 * Time tick arrives once a minute; the time-zone and time-set actions also trigger the
	 * brightness check, so a clock change applies at once.
	 */
	private static IntentFilter s_intentFilter;
	static {
		s_intentFilter = new IntentFilter();
		s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
		s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
	}	

	/**
	 * Returns true for every key, so back and all other keys are consumed on press; only the keys
	 * below have an effect.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BUTTON_C){	// SOS key
			// SosNumber "0" opens SosActivity and any other value opens SosChoiceActivity; this
			// screen is finished before the next one starts in both cases.
			if(globalVariable.clsConfig.SosNumber.equals("0")){
				Intent intent = new Intent();
				intent.setClass(TaskCloseUnusualActivity.this,SosActivity.class);
				TaskCloseUnusualActivity.this.finish();	
				TaskCloseUnusualActivity.this.startActivity(intent);	
			}else{
				Intent intent = new Intent();
				intent.setClass(TaskCloseUnusualActivity.this,SosChoiceActivity.class);
				TaskCloseUnusualActivity.this.finish();	
				TaskCloseUnusualActivity.this.startActivity(intent);	
			}
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){	// volume down
			SubLight();
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){	// volume up
			AddLight();
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() > 2){	// long press of the search key
			isLongClick = true;
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0){
			isLongClick = false;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the search release whenever it ends a long press while iDVR is below 29, even
		// when the flags below block the switch; every other release gets default handling.
		if(keyCode == KeyEvent.KEYCODE_SEARCH && isLongClick && iDVR < 29){
			if(globalVariable.OpenDVR && globalVariable.isCanChangeToDVR){
				// No manual switch in power-off mode; isCanChangeToDVR is cleared first so the
				// runChange loop cannot start a second DvrActivity.
				if(globalVariable.isPoweroffClose == false){
					globalVariable.isCanChangeToDVR = false;
					// Stops this screen's loops before leaving so none of them keeps sending
					// messages to a finished activity.
					isRunning = false;
					Intent intent = new Intent();
					intent.setClass(TaskCloseUnusualActivity.this,DvrActivity.class);
					TaskCloseUnusualActivity.this.finish();	
					TaskCloseUnusualActivity.this.startActivity(intent);
				}
			}	
			return true;			
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen flag and no-title feature are set before setContentView; Android throws if
		// requestWindowFeature is called after content is added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_task_close_unusual);
		globalVariable = (GlobalVariable) getApplicationContext();
		// Listeners are wired once here, after the layout exists, since SetBtn looks up views by
		// id.
		SetBtn();
	}
	
	@Override
    protected void onPause() {
		// Unregistering pairs with the registration in onResume; unregistering a receiver that is
		// not registered throws, so the two must stay balanced.
		super.onPause();
		unregisterReceiver(m_timeChangedReceiver);
		// Loops see the cleared flag only after their current sleep, so a loop can run one more
		// round after pause.
		isRunning = false;
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // The hour format is created before the receiver is registered, so onReceive never sees it
        // null.
        hourOnlyFormat = new SimpleDateFormat("HH");
        hourOnlyFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        registerReceiver(m_timeChangedReceiver, s_intentFilter);
		// OBD label and input start hidden on each resume; imgMenu7_4 toggles them.
		globalVariable.ShowView(findViewById(R.id.txtOBD),false);
		globalVariable.ShowView(findViewById(R.id.edtOBD),false);
		// This screen's number 7 is stored in the activity selector, the DVR front-page field and
		// the preferences, so other code can tell which page was showing.
		globalVariable.clsActivitySelect.iCurActivity = 7;
	    globalVariable.DVRFrontPage = 7;
	    globalVariable.isOnOpenPage = false;
		// Mode 0 is MODE_PRIVATE; commit writes to disk synchronously on the main thread.
		settings = getSharedPreferences(data, 0);				
		settings.edit().putInt(dvrField, 7).commit();
		// Same rule as the handler's Timer message: an isConnecting value of 5 or less shows the
		// connected icon, anything higher shows the disconnected one.
		if(globalVariable.isConnecting <= 5){
			((ImageView) findViewById(R.id.imgConnect_7)).setImageResource(R.drawable.connecting);
		}else{
			((ImageView) findViewById(R.id.imgConnect_7)).setImageResource(R.drawable.no_connecting);
		}		
		((TextView) findViewById(R.id.txtTaskID_7)).setText(globalVariable.clsVaoucher.str駛車憑單);
		((TextView) findViewById(R.id.txtTaskDate_7)).setText(globalVariable.clsVaoucher.str憑單日期);
		// Index of the current trip entry in cvo; every cvo lookup on this screen assumes it is in
		// range.
		int VaoucherIndex = globalVariable.clsVaoucher.iIndex;
		((TextView) findViewById(R.id.txtEmpID_7)).setText(globalVariable.clsVaoucher.cvo[VaoucherIndex].str駕駛ID);
		((TextView) findViewById(R.id.txtName_7)).setText(globalVariable.clsVaoucher.cvo[VaoucherIndex].str駕駛姓名);
		((TextView) findViewById(R.id.txtCarID_7)).setText(globalVariable.clsVaoucher.cvo[VaoucherIndex].str車號);
		((TextView) findViewById(R.id.txtRoute_7)).setText(globalVariable.clsVaoucher.cvo[VaoucherIndex].str路線編號 + GetGo(globalVariable.clsVaoucher.cvo[VaoucherIndex].str往返));
		// Reset on each resume, so a close always posts "0" for this amount.
		str多卡通金額 = "0";
		hourMinuteFormat = new SimpleDateFormat("HH:mm");
		hourMinuteFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		
		// isRunning is set before any loop starts, so the power-off and DVR loops below see it.
		// Each loop also stops once a newer loop of its kind has been started.
		isRunning = true;
		// Timer loop always starts; the power-off loop starts only in power-off mode and the DVR
		// loop only when DVR is enabled.
		Thread mThread = new Thread(runTimer);
		mTimerThread = mThread;
		mThread.start();
		if(globalVariable.isPoweroffClose){
			Thread mThread1 = new Thread(runPoweroffTimer);
			mPoweroffThread = mThread1;
			mThread1.start();			
		}
		if(globalVariable.OpenDVR){
			Thread TimerThread = new Thread(runChange);
			mChangeThread = TimerThread;
			TimerThread.start();
		}
	}

	/**
	 * Restores the DVR countdown to 30; called just before the close request, which holds off any
	 * DVR switch for at least two more ticks while the close is in progress.
	 */
	private void TIME_RESET(){
		iDVR = 30;
	}

	/**
	 * Raises brightness by 20 and caps it at 255; for example 245 becomes 265, capped to 255, so
	 * the window gets 255/255 = 1.0. The window is changed before the system setting, and any
	 * exception is dropped, leaving the changes already made.
	 */
	private void AddLight(){
		try{
			globalVariable.iLightValue = globalVariable.iLightValue + 20;
			if(globalVariable.iLightValue > 255){
				globalVariable.iLightValue = 255;
			}			
			WindowManager.LayoutParams lp = getWindow().getAttributes();	
			lp.screenBrightness = (float)globalVariable.iLightValue / 255;	
			getWindow().setAttributes(lp);
			android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);			
		}catch (Exception e) {
		}
		Log.d("sam","亮度:"+globalVariable.iLightValue);
	}
	/**
	 * Lowers brightness by 20 with a floor of 5; for example 15 becomes -5, raised to 5, so the
	 * window gets 5/255, about 0.02.
	 */
	private void SubLight(){
		try{
			globalVariable.iLightValue = globalVariable.iLightValue - 20;
			if(globalVariable.iLightValue < 5){
				globalVariable.iLightValue = 5;
			}
			WindowManager.LayoutParams lp = getWindow().getAttributes();	
			lp.screenBrightness = (float)globalVariable.iLightValue / 255;	
			getWindow().setAttributes(lp);
			android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);			
		}catch (Exception e) {
		}
		Log.d("sam","亮度:"+globalVariable.iLightValue);
	}

	/**
	 * Day setting: full brightness 255. Setting isAdjust and clearing isAdjustNight makes it run
	 * once per morning and lets the 17 o'clock night change run again.
	 */
	private void CheckLight(){
		int iNewValue = 255;
		try{
			WindowManager.LayoutParams attributes = getWindow().getAttributes();					
			attributes.screenBrightness = 1.0f;			
			getWindow().setAttributes(attributes);
			android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, iNewValue);
			globalVariable.iLightValue = iNewValue;
			globalVariable.isAdjust = true;
			globalVariable.isAdjustNight = false;
		}catch (Exception e) {
		}
	}
	/**
	 * Night setting: 20/255, about 0.078 of full brightness, with the flags swapped so the next 5
	 * o'clock change can run.
	 */
	private void CheckLightNight(){
		int iNewValue = 20;
		try{
			WindowManager.LayoutParams attributes = getWindow().getAttributes();					
			attributes.screenBrightness = (float)iNewValue / 255;			
			getWindow().setAttributes(attributes);
			android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, iNewValue);
			globalVariable.iLightValue = iNewValue;
			globalVariable.isAdjustNight = true;
			globalVariable.isAdjust = false;
		}catch (Exception e) {
		}
	}

	/**
	 * "R" yields one suffix and every other value, including empty, yields the other; a null
	 * argument throws.
	 */
	private String GetGo(String strGo){
		String str = "";
		if(strGo.equals("R")){
			str = " 返";
		}else{
			str = " 去";
		}
		return str;
	}
	
	/**
	 * Clears all five reason buttons so the click handler can then check exactly one.
	 */
	private void setChecked() {
		((RadioButton) findViewById(R.id.RadioButton1)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton2)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton3)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton4)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton5)).setChecked(false);
	}
	
	private void SetBtn(){
		// Keeps the five reason buttons exclusive by hand: each click unchecks all five, then
		// checks the clicked one.
		Button.OnClickListener OnClickRadioButton = new Button.OnClickListener() {
			public void onClick(View v) {
				setChecked();
				RadioButton radioButtonSelectObj = (RadioButton) v;
				radioButtonSelectObj.setChecked(true);
			}
		};
		((RadioButton) findViewById(R.id.RadioButton1)).setOnClickListener(OnClickRadioButton);
		((RadioButton) findViewById(R.id.RadioButton2)).setOnClickListener(OnClickRadioButton);
		((RadioButton) findViewById(R.id.RadioButton3)).setOnClickListener(OnClickRadioButton);
		((RadioButton) findViewById(R.id.RadioButton4)).setOnClickListener(OnClickRadioButton);
		((RadioButton) findViewById(R.id.RadioButton5)).setOnClickListener(OnClickRadioButton);		
		((ImageView) findViewById(R.id.imgMenu7_3)).setOnClickListener(new Button.OnClickListener() {
			// Shows the confirm dialog and disables the menu, reasons and note so the chosen
			// values cannot change while the driver decides.
			public void onClick(View v) {
				((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtMsg)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.imgMenu7_3)).setEnabled(false);
				((ImageView) findViewById(R.id.imgMenu7_4)).setEnabled(false);
				((ImageView) findViewById(R.id.imgMenu7_5)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton1)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton2)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton3)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton4)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton5)).setEnabled(false);
				((EditText) findViewById(R.id.editNote)).setEnabled(false);
			}
		});
		((Button) findViewById(R.id.btnMsgYes)).setOnClickListener(new Button.OnClickListener() {
			// Hides the dialog but leaves the controls disabled; they come back only through the
			// TimerErr message or when the screen is left.
			public void onClick(View v) {
				((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.txtMsg)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.INVISIBLE);
				// Any answer counts as activity and restarts the ten-minute power-off wait.
				if(ClosePoweroffCount != 0){
					ClosePoweroffCount = iZero;
				}
				SendMsg("ShowMsg","正在   結班中...");
				// The close runs on its own thread because the web-service call blocks.
				Thread mThread1 = new Thread(runVoucherClose);
				mThread1.start();
			}
		});
		((Button) findViewById(R.id.btnMsgNo)).setOnClickListener(new Button.OnClickListener() {
			// Cancel hides the dialog and re-enables everything the confirm step disabled.
			public void onClick(View v) {
				((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.txtMsg)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imgMenu7_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu7_4)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu7_5)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton1)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton2)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton3)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton4)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton5)).setEnabled(true);
				((EditText) findViewById(R.id.editNote)).setEnabled(true);
				if(ClosePoweroffCount != 0){
					ClosePoweroffCount = iZero;
				}
			}
		});
		((Button) findViewById(R.id.TCUbtnMsgYes)).setOnClickListener(new Button.OnClickListener() {
			// Power-off dialog: yes powers off at once.
			public void onClick(View v) {
				((ImageView) findViewById(R.id.TCUimgMsg)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TCUtxtMsg)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TCUbtnMsgYes)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TCUbtnMsgNo)).setVisibility(View.INVISIBLE);
				globalVariable.clsThread.StartPowerOff();
			}
		});
		((Button) findViewById(R.id.TCUbtnMsgNo)).setOnClickListener(new Button.OnClickListener() {
			// No hides the power-off dialog, re-enables the inputs and restarts the idle count.
			public void onClick(View v) {
				((ImageView) findViewById(R.id.TCUimgMsg)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TCUtxtMsg)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TCUbtnMsgYes)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TCUbtnMsgNo)).setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imgMenu7_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu7_4)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu7_5)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton1)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton2)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton3)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton4)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton5)).setEnabled(true);
				((EditText) findViewById(R.id.editNote)).setEnabled(true);
				if(ClosePoweroffCount != 0){
					ClosePoweroffCount = iZero;
				}
			}
		});
		((ImageView) findViewById(R.id.imgMenu7_5)).setOnClickListener(new Button.OnClickListener() {
			// Leaves for TaskCloseActivity; this activity is finished first.
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TaskCloseUnusualActivity.this,TaskCloseActivity.class);
				TaskCloseUnusualActivity.this.finish();	
				TaskCloseUnusualActivity.this.startActivity(intent);	
			}
		});
		((ImageView) findViewById(R.id.imgMenu7_4)).setOnClickListener(new Button.OnClickListener() {
			// Toggles the OBD label and input together, keyed on whether the label is currently
			// shown.
			public void onClick(View v) {
				if(findViewById(R.id.txtOBD).isShown()){
					globalVariable.ShowView(findViewById(R.id.txtOBD),false);
					globalVariable.ShowView(findViewById(R.id.edtOBD),false);
				}else{
					globalVariable.ShowView(findViewById(R.id.txtOBD),true);
					globalVariable.ShowView(findViewById(R.id.edtOBD),true);
				}				
			}
		});
	}
	
	/**
	 * Posts the OBD field's raw text as mileage with setType 3. The voucher key is
	 * "date,voucher.trip", so date D, voucher V and trip 3 give "D,V.3".
	 */
	private void SendMileage(){
		String strVoucherPK = String.format("%s,%s.%s",globalVariable.clsVaoucher.str憑單日期,globalVariable.clsVaoucher.str駛車憑單,globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str趟次);
		String strMileage = ((EditText) findViewById(R.id.edtOBD)).getText().toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("VoucherPK", strVoucherPK));
		params.add(new BasicNameValuePair("setType", "3"));
		params.add(new BasicNameValuePair("strMileage", strMileage));
		globalVariable.GetWebService("Voucher.asmx/UpdataMileage",params);
	}
	
	/**
	 * Packs a key, value and text color into a Bundle and posts it to handleMessageSub, so it can
	 * be called from any thread; this overload sends color 0.
	 */
	private void SendMsg(String Msg,String Value){//Thread
		Bundle countBundle = new Bundle();
	    countBundle.putString("Msg", Msg);
	    countBundle.putString("Value", Value);
	    countBundle.putInt("TxtColor", 0);
	    Message msg = new Message();
	    msg.setData(countBundle);
	    handleMessageSub.sendMessage(msg);
	}
	private void SendMsg(String Msg,String Value,int iTxtColor){//Thread
		Bundle countBundle = new Bundle();
	    countBundle.putString("Msg", Msg);
	    countBundle.putString("Value", Value);
	    countBundle.putInt("TxtColor", iTxtColor);
	    Message msg = new Message();
	    msg.setData(countBundle);
	    handleMessageSub.sendMessage(msg);
	}
	/**
	 * Sends a text notice built from bus number, driver name, voucher, trip and strUnusual,
	 * stamped with the same corrected time rule as the close.
	 */
	private void SendMsgVaoucher(){
    	String strMsg = String.format("[%s]-[%s]-[%s]:  執行 趟次[%s] 異常結班 ,[%s]",globalVariable.clsConfig.cfgEMMC.strBusNo,globalVariable.clsConfig.cfgSD.strDriName,globalVariable.clsVaoucher.str駛車憑單,globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str趟次,strUnusual);
    	SimpleDateFormat dateDatePicker = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	dateDatePicker.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	    Date dt = new Date();
    	String strDate2 = "";
    	// When the device date is not trusted, strTodayDate2 supplies the date and only the time
    	// after the first space of the formatted value is kept.
    	if(globalVariable.isDateCorrect){
    		strDate2 = dateDatePicker.format(dt.getTime());
    	}else{
    		strDate2 = globalVariable.strTodayDate2 + " " + dateDatePicker.format(dt.getTime()).substring(dateDatePicker.format(dt.getTime()).indexOf(" ") + 1);	    		
    	}
    	globalVariable.WebSendMsg(strDate2,globalVariable.clsConfig.cfgEMMC.strBusNo,"","","",strMsg,"100");	
	}		
    /**
     * Created during field initialization, so it binds to the looper of the thread constructing
     * the activity, the main thread, and all view updates from worker threads run there.
     */
    private Handler handleMessageSub = new Handler() {
	    public void handleMessage(Message msg){
	    	super.handleMessage(msg);
	    	String strMsg = msg.getData().getString("Msg");
	    	String strValue = msg.getData().getString("Value");
	    	int iTxtColor = msg.getData().getInt("TxtColor");
	    	// Keys are compared with ==, which matches only because each sender passes the same
	    	// string literal; a key built at runtime would match nothing.
	    	if(strMsg == "Timer"){
	    		if(strValue == "1000"){
		    		if(globalVariable.isConnecting <= 5){
		    			((ImageView)findViewById(R.id.imgConnect_7)).setImageResource(R.drawable.connecting);
		    		}else{
		    			((ImageView)findViewById(R.id.imgConnect_7)).setImageResource(R.drawable.no_connecting);
		    		}
	    		}
	    	}else if(strMsg == "VoucherClose"){
	    		Thread mThread = new Thread(runUpdateBusStatus);
        	    mThread.start();	    		
	    	}else if(strMsg == "VoucherCloseFail"){
				((ImageView)findViewById(R.id.imgError_3)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtError_3)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtError_3)).setText(strValue);
			    SendMsg("ShowMsg","結班   失敗...");
	    		Thread mThread = new Thread(runTimerErr);
        	    mThread.start();
	    	}else if(strMsg == "TimerErr"){
				((ImageView)findViewById(R.id.imgError_3)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.txtError_3)).setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imgMenu7_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu7_4)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu7_5)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton1)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton2)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton3)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton4)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton5)).setEnabled(true);
				((EditText) findViewById(R.id.editNote)).setEnabled(true);
	    	}else if(strMsg == "ShowMsg"){
		    	((TextView) findViewById(R.id.txtMsg1)).setText(strValue);
	    	}else if(strMsg == "ShowTime"){
	    		((TextView)findViewById(R.id.TCUtxtTime)).setText(ShowTime);
	    	}else if(strMsg == "poweroffCloseFail"){
				((ImageView)findViewById(R.id.TCUimgMsg)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.TCUtxtMsg)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.TCUbtnMsgYes)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.TCUbtnMsgNo)).setVisibility(View.VISIBLE);
	    	}
	    }
    };

	/**
	 * Runs on a worker thread started by the confirm button; it builds the close request, posts
	 * it, and on the result either resets the trip or saves the request.
	 */
	private Runnable runVoucherClose = new Runnable(){ 
	    public void run(){ 
			int VaoucherIndex =globalVariable.clsVaoucher.iIndex; 
			String strVPK = globalVariable.clsVaoucher.cvo[VaoucherIndex].strVPK;
			// The first checked button in order 1 to 5 wins; with none checked strUnusual keeps
			// its earlier value.
			if(((RadioButton) findViewById(R.id.RadioButton1)).isChecked()){
				strUnusual = "驗票機故障";
			}else if(((RadioButton) findViewById(R.id.RadioButton2)).isChecked()){
				strUnusual = "乘客代幣卡遺失";
			}else if(((RadioButton) findViewById(R.id.RadioButton3)).isChecked()){
				strUnusual = "驗票機程式異常";
			}else if(((RadioButton) findViewById(R.id.RadioButton4)).isChecked()){
				strUnusual = "車輛故障接駁";
			}else if(((RadioButton) findViewById(R.id.RadioButton5)).isChecked()){
				strUnusual = "其他";
			}
			
			SimpleDateFormat dateVoucherClose = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    dateVoucherClose.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate = "";
			// Device time is used as is when the date is trusted; otherwise strTodayDate is kept
			// as the date and only the HH:mm:ss part of the device time is appended.
			if(globalVariable.isDateCorrect){
				strDate = dateVoucherClose.format(dt.getTime());
			}else{
				strDate = globalVariable.strTodayDate + " " + dateVoucherClose.format(dt.getTime()).substring(dateVoucherClose.format(dt.getTime()).indexOf(" ") + 1);
			}
			
			// Close time and the cleared str報班 are written before the request, so they stay set
			// even when the post fails.
			globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str結班 = strDate;
			globalVariable.clsBusStatus.str報班 = "";
			String strNote = ((EditText) findViewById(R.id.editNote)).getText().toString();
			// An empty note is posted and saved as the text "NULL".
			if(strNote.equals("")){
				strNote = "NULL";
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));				// VOUCHER PK
			TempVPK = strVPK;
			params.add(new BasicNameValuePair("VOUCHER_DETSCD", globalVariable.clsVaoucher.cvo[VaoucherIndex].str迄站ID));
			TempVOUCHER_DETSCD = globalVariable.clsVaoucher.cvo[VaoucherIndex].str迄站ID;
			params.add(new BasicNameValuePair("VOUCHER_CHECKOUT", strDate));
			params.add(new BasicNameValuePair("VOUCHER_AFTTM", globalVariable.OBDTotalKM));    //車輛里程數
			TempVOUCHER_AFTTM = globalVariable.OBDTotalKM;
			params.add(new BasicNameValuePair("MDT_DATE", strDate));
			params.add(new BasicNameValuePair("ABNORMAL_TYPE", strUnusual));    //異常類型
			TempABNORMAL_TYPE = strUnusual;
			params.add(new BasicNameValuePair("ABNORMAL_Note", strNote));    //異常說明
			TempABNORMAL_Note = strNote;
			params.add(new BasicNameValuePair("ABNORMAL_PEOPLE", String.valueOf(globalVariable.clsBusStatus.iBusPeople)));  //異常人數
			TempABNORMAL_PEOPLE = String.valueOf(globalVariable.clsBusStatus.iBusPeople);
			// Each empty LRM counter is posted and saved as "0"; non-empty ones pass through
			// unchanged.
			if(globalVariable.LRMTicketNum.equals("")){
				params.add(new BasicNameValuePair("VOUCHER_TICKETS_NUM", "0"));    // 電子票張數
				TempVOUCHER_TICKETS_NUM = "0";
			}else{
				params.add(new BasicNameValuePair("VOUCHER_TICKETS_NUM", globalVariable.LRMTicketNum));    // 電子票張數
				TempVOUCHER_TICKETS_NUM = globalVariable.LRMTicketNum;
			}
			if(globalVariable.LRMTicketMoney.equals("")){
				params.add(new BasicNameValuePair("VOUCHER_TICKETS_AMOUNT", "0"));    // 電子票金額
				TempVOUCHER_TICKETS_AMOUNT = "0";
			}else{
				params.add(new BasicNameValuePair("VOUCHER_TICKETS_AMOUNT", globalVariable.LRMTicketMoney));    // 電子票金額
				TempVOUCHER_TICKETS_AMOUNT = globalVariable.LRMTicketMoney;
			}
			
			if(globalVariable.LRMTotalNum.equals("")){
				params.add(new BasicNameValuePair("VOUCHER_MUTIL_NUM", "0"));	// 多卡通張數
				TempVOUCHER_MUTIL_NUM = "0";
			}else{
				params.add(new BasicNameValuePair("VOUCHER_MUTIL_NUM", globalVariable.LRMTotalNum));	// 多卡通張數
				TempVOUCHER_MUTIL_NUM = globalVariable.LRMTotalNum;
			}
			params.add(new BasicNameValuePair("VOUCHER_MUTIL_AMOUNT", str多卡通金額));	// 多卡通總金額
			TempVOUCHER_MUTIL_AMOUNT = str多卡通金額;
			if(globalVariable.LRMTokenNum.equals("")){
				params.add(new BasicNameValuePair("VOUCHER_TOKENS_NUM", "0"));   // 記名票卡張數
				TempVOUCHER_TOKENS_NUM = "0";
			}else{
				params.add(new BasicNameValuePair("VOUCHER_TOKENS_NUM", globalVariable.LRMTokenNum));   // 記名票卡張數
				TempVOUCHER_TOKENS_NUM = globalVariable.LRMTokenNum;
			}
			if(globalVariable.LRMTokenMoney.equals("")){
				params.add(new BasicNameValuePair("VOUCHER_TOKENS_AMOUNT", "0"));    // 記名票卡金額
				TempVOUCHER_TOKENS_AMOUNT = "0";
			}else{
				params.add(new BasicNameValuePair("VOUCHER_TOKENS_AMOUNT", globalVariable.LRMTokenMoney));    // 記名票卡金額
				TempVOUCHER_TOKENS_AMOUNT = globalVariable.LRMTokenMoney;
			}
			params.add(new BasicNameValuePair("VOUCHER_OTHER_NUM", "0"));    // 其他
			TempVOUCHER_OTHER_NUM = "0";
			params.add(new BasicNameValuePair("VOUCHER_OTHER_AMOUNT", "0"));    // 其他
			TempVOUCHER_OTHER_AMOUNT = "0";
			params.add(new BasicNameValuePair("VOUCHER_PGNUMD", String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople)));    //廢票張數
			TempVOUCHER_PGNUMD = String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople);
			params.add(new BasicNameValuePair("VOUCHER_TIKRED", String.valueOf(globalVariable.clsBusStatus.iBusMoney)));    //廢票總金額
			TempVOUCHER_TIKRED = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
			// Resets the DVR countdown just before the blocking call.
			TIME_RESET();
			// A null reply is treated as failure; any other reply counts as success.
			String strXML = globalVariable.GetNewWebService("MDT_Voucher.asmx/AbnormalVoucher",params);
			if(strXML != null){
				Log.d("sam","異常結班成功");
				ClassVoucher clsVaoucher = globalVariable.clsVaoucher; 
	        	// Clears positive drop-off counts for the first iStationCount stations only.
	        	for(int i=0;i<globalVariable.iStationCount;i++){
	        		if(globalVariable.clsBusStatus.iDownPeople[i] > 0){
        				globalVariable.clsBusStatus.iDownPeople[i] = iZero;
    		    	}
	        	}
	        	try{
					// Opening with append false and writing nothing empties the file.
					FileWriter StationPeopledw = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt",false);
					StationPeopledw.write("");
					StationPeopledw.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
	        	
				globalVariable.clsVaoucher.cvo[VaoucherIndex].f回收票值 = 0;
				globalVariable.clsBusStatus.iBusPeople = 0;
				globalVariable.clsBusStatus.iBusPaperPeople = 0;
				globalVariable.clsBusStatus.iBusMoney = 0;
				globalVariable.clsBusStatus.iBusTicketMoney = 0;
				globalVariable.clsBusStatus.iBusTicketPeople = 0;
				if(globalVariable.iStationIndex > 0){
					globalVariable.iStationIndex = iZero;
					globalVariable.iStationTemp = iZero;
	    		}
				// Available seats go back to the bus's full seat count.
				globalVariable.clsBusStatus.iModSeat = globalVariable.clsBusStatus.iBusSeat;
				globalVariable.isVoucherClose = true;
				globalVariable.clsThread.isCurWorking = false;
				globalVariable.clsThread.isCheckStationOn = false;
				globalVariable.clsTicket.ClearTicket();
				globalVariable.strBusVPK = "0";
				globalVariable.strStationName = "";
				// Marks this trip entry with status "3".
				globalVariable.clsVaoucher.cvo[VaoucherIndex].str狀態 = "3";
				globalVariable.clsConfig.SaveConfigSos();	
				// Empties the ticket, employee and both pending-close files, so after a success no
				// saved close is left.
				try{
					FileWriter dw = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt",false);
					dw.write("");
					dw.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
				try{
					FileWriter dw = new FileWriter("/mnt/sdcard/BMS/EmpNo.txt",false);
					dw.write("");
					dw.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
				try{
					FileWriter dw = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSave.txt",false);
					dw.write("");
					dw.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
				try{
					FileWriter dw = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt",false);
					dw.write("");
					dw.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
				// Outside power-off mode the next screen is TaskSelPathActivity; in power-off mode
				// the thread waits 20 seconds and powers off.
				if(globalVariable.isPoweroffClose == false){
					Intent intent = new Intent();
					intent.setClass(TaskCloseUnusualActivity.this,TaskSelPathActivity.class);
					TaskCloseUnusualActivity.this.finish();
					TaskCloseUnusualActivity.this.startActivity(intent);
				}else{
					globalVariable.Sleep(20000);
					globalVariable.clsThread.StartPowerOff();
				}							
			}else{
				if(globalVariable.isPoweroffClose == false){
					// A pending normal close file is emptied and its flag cleared, so only the
					// abnormal close remains saved.
					if(globalVariable.isSaveClose){
						try{
							FileWriter dw = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSave.txt",false);
							dw.write("");
							dw.close();
						}catch (IOException e) {
							e.printStackTrace();
						}
						globalVariable.isSaveClose = false;
					}
					// Overwrites the file with a single CRLF-ended line of 17 comma-separated
					// fields: strVoucherID followed by the 16 saved values; the checkout time is
					// not part of the line.
					try{
						FileWriter dw = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt",false);
						String strContent = "";
						strContent = globalVariable.strVoucherID + ",";
						strContent += TempVPK + ",";
						strContent += TempVOUCHER_DETSCD + ",";
						strContent += TempVOUCHER_AFTTM + ",";
						strContent += TempABNORMAL_TYPE + ",";
						strContent += TempABNORMAL_Note + ",";
						strContent += TempABNORMAL_PEOPLE + ",";
						strContent += TempVOUCHER_TICKETS_NUM + ",";
						strContent += TempVOUCHER_TICKETS_AMOUNT + ",";
						strContent += TempVOUCHER_MUTIL_NUM + ",";
						strContent += TempVOUCHER_MUTIL_AMOUNT + ",";
						strContent += TempVOUCHER_TOKENS_NUM + ",";
						strContent += TempVOUCHER_TOKENS_AMOUNT + ",";
						strContent += TempVOUCHER_OTHER_NUM + ",";
						strContent += TempVOUCHER_OTHER_AMOUNT + ",";
						strContent += TempVOUCHER_PGNUMD + ",";
						strContent += TempVOUCHER_TIKRED + "\r\n";
						dw.write(strContent);
						dw.close();
					}catch (IOException e) {
						e.printStackTrace();
					}	
					// Marks that an abnormal close is waiting in the save file.
					if(globalVariable.isSaveCloseUnusual == false){
						globalVariable.isSaveCloseUnusual = true;
					}
					// Reports the failure to the UI thread, which shows it and later re-enables
					// the controls.
					SendMsg("VoucherCloseFail","網路不穩，結班失敗，請重新操作");
	    		}else{
	    			// In power-off mode the request is saved the same way, then the device powers
	    			// off after 10 seconds whatever the outcome.
	    			try{
						FileWriter dw = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt",false);
						String strContent = "";
						strContent = globalVariable.strVoucherID + ",";
						strContent += TempVPK + ",";
						strContent += TempVOUCHER_DETSCD + ",";
						strContent += TempVOUCHER_AFTTM + ",";
						strContent += TempABNORMAL_TYPE + ",";
						strContent += TempABNORMAL_Note + ",";
						strContent += TempABNORMAL_PEOPLE + ",";
						strContent += TempVOUCHER_TICKETS_NUM + ",";
						strContent += TempVOUCHER_TICKETS_AMOUNT + ",";
						strContent += TempVOUCHER_MUTIL_NUM + ",";
						strContent += TempVOUCHER_MUTIL_AMOUNT + ",";
						strContent += TempVOUCHER_TOKENS_NUM + ",";
						strContent += TempVOUCHER_TOKENS_AMOUNT + ",";
						strContent += TempVOUCHER_OTHER_NUM + ",";
						strContent += TempVOUCHER_OTHER_AMOUNT + ",";
						strContent += TempVOUCHER_PGNUMD + ",";
						strContent += TempVOUCHER_TIKRED + "\r\n";
						dw.write(strContent);
						dw.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
	    			globalVariable.Sleep(10000);
	    			globalVariable.clsThread.StartPowerOff();
	    		}
			}
	    }
    }; 	

	/**
	 * Posts a zeroed bus status for the current trip with the GPS speed and position; on success
	 * it resets the trip counters and opens TaskSelPathActivity, and on failure it reports through
	 * VoucherCloseFail.
	 */
	private Runnable runUpdateBusStatus = new Runnable(){ 
	    public void run(){
	    	
			int iIndex =globalVariable.clsVaoucher.iIndex; 
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			SimpleDateFormat dateVoucherClose = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateVoucherClose.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate = "";
			if(globalVariable.isDateCorrect){
				strDate = dateVoucherClose.format(dt.getTime());
			}else{
				strDate = globalVariable.strTodayDate + " " + dateVoucherClose.format(dt.getTime()).substring(dateVoucherClose.format(dt.getTime()).indexOf(" ") + 1);
		    }
		    int iSpeed = globalVariable.clsBusStatus.Gps_Speed;
		    String strSpeed = String.format("%d", iSpeed);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The LRM bus number is used when present, otherwise the configured bus number.
			if(globalVariable.LRMBusNo.equals("")){
				Log.d("sam",BusNo);
				params.add(new BasicNameValuePair("BUS_NO", BusNo));
			}else{
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			}	
		    params.add(new BasicNameValuePair("VPK", strVPK));    //VoucherPK
			params.add(new BasicNameValuePair("Status_DATE", strDate));
			params.add(new BasicNameValuePair("MDT_Status", "true"));
			params.add(new BasicNameValuePair("BUS_KM", "0"));
			params.add(new BasicNameValuePair("BUS_PASSENGER_ELEC", "0")); //電子票卡人數
			params.add(new BasicNameValuePair("BUS_PASSENGER_PAPER", "0"));	// 現金人數
			params.add(new BasicNameValuePair("BUS_MONEY_ELEC", "0"));	// 電子票卡金額
			params.add(new BasicNameValuePair("BUS_MONEY_PAPER", "0"));	// 現金金額
			params.add(new BasicNameValuePair("PEOPLE", "0"));// 上車人數
			params.add(new BasicNameValuePair("BUS_GPS_SPEED", strSpeed));//gps速度
			params.add(new BasicNameValuePair("Latitude",globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("Longitude",globalVariable.clsBusStatus.Gps_Long));
			String strXML = globalVariable.GetNewWebService("MDT_Bus.asmx/InsertBusStatus", params);
			// Success here resets a smaller set of state than runVoucherClose: ticket totals,
			// drop-off counts and the save files are left as they are.
			if(strXML != null){
				Log.d("sam","異常結班成功");
				ClassVoucher clsVaoucher = globalVariable.clsVaoucher; 
				globalVariable.clsVaoucher.cvo[iIndex].f回收票值 = 0;
				globalVariable.clsBusStatus.iBusPeople = 0;
				globalVariable.clsBusStatus.iBusPaperPeople = 0;
				globalVariable.clsBusStatus.iBusMoney = 0;
				globalVariable.clsBusStatus.iModSeat = globalVariable.clsBusStatus.iBusSeat;
				globalVariable.isVoucherClose = true;
				globalVariable.clsTicket.ClearTicket();
				globalVariable.strBusVPK = "0";
				globalVariable.strStationName = "";
				globalVariable.iStationIndex = 0;
				globalVariable.clsConfig.SaveConfigSos();
				Intent intent = new Intent();
				intent.setClass(TaskCloseUnusualActivity.this,TaskSelPathActivity.class);
				TaskCloseUnusualActivity.this.finish();	
				TaskCloseUnusualActivity.this.startActivity(intent);	
			}else{
	        	SendMsg("VoucherCloseFail","網路不穩,結班失敗,請重新操作");	
			}
	    } 
    }; 
	
	/**
	 * Waits three seconds on its own thread so the error stays visible, then asks the UI thread to
	 * clear it.
	 */
	private Runnable runTimerErr = new Runnable(){ 
	    public void run(){
	       globalVariable.Sleep(3000);
	       SendMsg("TimerErr","");
        } 
    }; 	
	
    /**
     * Every 10 seconds updates ShowTime and asks the UI thread to redraw the clock and refresh the
     * connection icon.
     */
    private Runnable runTimer = new Runnable(){ 
	    public void run(){
	        while(isRunning && Thread.currentThread() == mTimerThread){
	        	currentDate = new Date();
	        	ShowTime = String.format("%s", (hourMinuteFormat.format(currentDate.getTime())));
	        	SendMsg("ShowTime","ok");
	        	SendMsg("Timer","1000");
	        	globalVariable.Sleep(10000);
	        }
        } 
    }; 	

    /**
     * Counts one per minute: count 1 at start, 2 after one minute, and 11 after ten minutes, when
     * StartPowerOff is first called; it is called again each minute after that until the loop
     * stops.
     */
    private Runnable runPoweroffTimer = new Runnable(){ 
	    public void run(){
	        while(isRunning && Thread.currentThread() == mPoweroffThread){
	        	ClosePoweroffCount++;
	        	Log.d("sam","ClosePoweroffCount:"+ClosePoweroffCount);
	        	if(ClosePoweroffCount > 10){
	        		globalVariable.clsThread.StartPowerOff();
	        	}
	        	globalVariable.Sleep(60000);
	        }
        } 
    }; 
        
	/**
	 * Every 10 seconds while DVR switching is allowed and power-off mode is off: switch to
	 * DvrActivity if speed is above 5 and iDVR is below 29, else count iDVR down. From 30, the
	 * countdown reaches -1 on the 31st tick, about 300 seconds, and then switches regardless of
	 * speed.
	 */
	private Runnable runChange = new Runnable(){ 
	    public void run(){
	        while(isRunning && Thread.currentThread() == mChangeThread){
            	Log.d("dvr", "TaskCloseUnusualiDVR:"+iDVR);
                if(globalVariable.isCanChangeToDVR){
                	if(globalVariable.isPoweroffClose == false){
	                	if(globalVariable.clsBusStatus.Gps_Speed > 5 && iDVR < 29){
	                		globalVariable.isCanChangeToDVR = false;
	        				isRunning = false;
	                		Intent intent = new Intent();
							intent.setClass(TaskCloseUnusualActivity.this,DvrActivity.class);
							TaskCloseUnusualActivity.this.finish();
							TaskCloseUnusualActivity.this.startActivity(intent);
	                		// isRunning was just cleared, so continue re-tests the loop condition
	                		// and the loop ends.
	                		continue;
	                	}else{
	                		--iDVR;
	                		if(iDVR < 0){
	                			globalVariable.iChange++;
	                			Log.d("dvr","切換次數:"+globalVariable.iChange);
	                			globalVariable.isCanChangeToDVR = false;
	                			isRunning = false;
	                			Intent intent = new Intent();
	                			intent.setClass(TaskCloseUnusualActivity.this,DvrActivity.class);
	                			TaskCloseUnusualActivity.this.finish();
	                			TaskCloseUnusualActivity.this.startActivity(intent);
	                			continue;
	                		}	
	                		globalVariable.Sleep(10000);
	                		continue;
	                	}
                	}
                	// In power-off mode the loop waits without counting down.
                	globalVariable.Sleep(10000);
            		continue;
                }
                // While switching is not allowed the countdown is frozen as well.
                globalVariable.Sleep(10000);
        	}
        } 
    }; 
    
    /**
     * One-second clock; it checks only isRunning, not thread identity, so every started copy runs
     * until the flag is cleared.
     */
    private Runnable runTimer_second = new Runnable(){ 
	    public void run(){
	        while(isRunning){
	        	currentDate = new Date();
	        	ShowTime = String.format("%s", (hourMinuteFormat.format(currentDate.getTime())));
	        	SendMsg("ShowTime","ok");
	        	globalVariable.Sleep(1000);
	        }
        } 
    }; 	
    
    /**
     * Runs on the main thread each minute and on time or zone changes, and applies the day or
     * night brightness when the GMT+08:00 hour is 5 or 17.
     */
    private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("sam", "time change");
			changeDate = new Date();
			LightHour = hourOnlyFormat.format(changeDate.getTime());
			Log.d("sam", "Hour:"+LightHour);
			// Maps "00" to "09" to single digits before parsing; hours 10 to 23 are parsed as they
			// are.
			if(LightHour.equals("00")){
				LightHour = "0";
			}else if(LightHour.equals("01")){
				LightHour = "1";
			}else if(LightHour.equals("02")){
				LightHour = "2";
			}else if(LightHour.equals("03")){
				LightHour = "3";
			}else if(LightHour.equals("04")){
				LightHour = "4";
			}else if(LightHour.equals("05")){
				LightHour = "5";
			}else if(LightHour.equals("06")){
				LightHour = "6";
			}else if(LightHour.equals("07")){
				LightHour = "7";
			}else if(LightHour.equals("08")){
				LightHour = "8";
			}else if(LightHour.equals("09")){
				LightHour = "9";
			}
			// The flags make each change run once per period rather than on every minute tick of
			// that hour.
			if(Integer.valueOf(LightHour) == 5){
				if(globalVariable.isAdjust == false ){
				    Log.d("sam", "5點");
					CheckLight();
				}
			}else if(Integer.valueOf(LightHour) == 17){
				if(globalVariable.isAdjustNight == false ){
					Log.d("sam", "17點");
					CheckLightNight();
				}
			}
		}
	};
	
}
