/*
 * Edits a bus's seat count and a second value shown in txtPeople, computed as seats minus
 * iBusPeople, through an on-screen keypad read from raw touch coordinates. onResume loads both
 * values from globalVariable.clsBusStatus, tapping the txtPeople or txtSeat label chooses which
 * one the keypad edits via iMod, and the keypad's OK key writes the typed buffer back into the
 * labels. The imgMenu5_3 button then commits the values. In mode 1 the handler updates the shared
 * bus status and voucher seat, starts a background thread that reports the count to a web service,
 * and returns to TaskOpenActivity; in mode 2 a background thread posts the seat count first and
 * reports success or failure back through the handler. Worker threads reach the UI only through
 * SendMsg and handleMessageSub, and the volume keys step the screen brightness.
 */
package com.pelledor.bms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Suppresses the lint warning raised by the anonymous Handler subclass held in handleMessageSub.
 */
@SuppressLint("HandlerLeak")
public class TaskModifyRunsActivity extends Activity {
	
	/**
	 * Application-wide state, fetched in onCreate, that this screen reads and writes: bus status,
	 * voucher list, config, brightness and connection values.
	 */
	private GlobalVariable globalVariable;	
	/**
	 * Created in onResume only when isDeviceOn is set, and stopped in onPause under the same flag.
	 */
	private DynamicGuiSetting dynamicGuiS;
	private Thread mThread_RecordPeople;
	/**
	 * Static and volatile so every instance and worker thread sees the latest recording thread;
	 * runRecordPeople keeps retrying only while it is the thread stored here, so starting a newer
	 * one ends the older loop after its current attempt.
	 */
	private static volatile Thread sRecordPeopleThread;

	private boolean isRunning = false;
	/**
	 * Cleared by the mode-2 confirm and set again only by the TimerErr message; onTouchEvent
	 * ignores keypad taps while it is false.
	 */
	private boolean isTouch = true;		// true:可觸控   false:不可觸控(等待連線)
	
	/**
	 * Keypad buffer holding the digits being typed; onTouchEvent edits it and txtModifyValue
	 * mirrors it after each tap.
	 */
	private String strValue = "";
	/**
	 * Which label the keypad targets, 1 for txtPeople and 2 for txtSeat; it also decides what the
	 * imgMenu5_3 button does.
	 */
	private int iMod = 1;
	/**
	 * Seat count minus the txtPeople value, floored at 0, kept so a new seat count in mode 2 can
	 * recompute txtPeople; with 40 seats and txtPeople 15 it is 25.
	 */
	private int iValue = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		// Every key, listed or not, is reported as handled, so none reaches the default Activity
		// key handling.
		switch(keyCode){
			case KeyEvent.KEYCODE_BUTTON_C:				
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:		// 亮度+,最亮255
                AddLight();
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:		// 亮度-,最低5
                SubLight();
				break;
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                          WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_modify_runs);
		
		// The cast only succeeds if GlobalVariable is the application class; every later method
		// relies on this field.
		globalVariable = (GlobalVariable)getApplicationContext();
		SetBtn();
	}
	
	private void SetBtn(){
		ImageView btnMenu;

		// Leaves without saving: this screen finishes and TaskOpenActivity is started.
		btnMenu = (ImageView)findViewById(R.id.imgMenu5_5);
		btnMenu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(TaskModifyRunsActivity.this, TaskOpenActivity.class);
				TaskModifyRunsActivity.this.finish();
	    		startActivity(intent);
	    	}
		});
		
		btnMenu = (ImageView)findViewById(R.id.imgMenu5_3);
		btnMenu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Mode 1 commits locally at once; mode 2 posts to the server first, with touch
				// locked until the result returns.
				if(iMod == 1){
					SendMsg("Modify",""); 
				}else if(iMod == 2){
					SendMsg("ShowMsg","修改   中...");
					isTouch = false;
					Thread mThread = new Thread(runUpStatus);
					mThread.start();
				}
			}
		});
		
		TextView lbInfo;
		lbInfo = (TextView)findViewById(R.id.txtPeople);
		lbInfo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Selecting txtPeople swaps the highlight and loads its text into the keypad
				// buffer, discarding any digits typed but not confirmed with OK.
				iMod = 1;
				((TextView)findViewById(R.id.txtPeople)).setBackgroundColor(0xffffda7f);
				((TextView)findViewById(R.id.txtSeat)).setBackgroundColor(0xffffffff);
				strValue = ((TextView)findViewById(R.id.txtPeople)).getText().toString();
				((TextView)findViewById(R.id.txtModifyTitle)).setText("修改空位");
				((TextView)findViewById(R.id.txtModifyValue)).setText(strValue);
			}
		});
		
		lbInfo = (TextView)findViewById(R.id.txtSeat);
		lbInfo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				iMod = 2;
				((TextView)findViewById(R.id.txtPeople)).setBackgroundColor(0xffffffff);
				((TextView)findViewById(R.id.txtSeat)).setBackgroundColor(0xffffda7f);
				strValue = ((TextView)findViewById(R.id.txtSeat)).getText().toString();	
				((TextView)findViewById(R.id.txtModifyTitle)).setText("修改座位");
				((TextView)findViewById(R.id.txtModifyValue)).setText(strValue);
			}
		});
		
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    // Matches onResume, which creates dynamicGuiS only under the same flag.
	    if(globalVariable.isDeviceOn){
	    	dynamicGuiS.stopRunGui();
	    }
   		isRunning = false; 
	}
	
	@Override
	public void onResume(){
		super.onResume();
		globalVariable.clsActivitySelect.iCurActivity = 5;
		globalVariable.isOnOpenPage = false;
		
		ImageView imgLed;
		// An isConnecting value of 5 or less shows the connected icon; anything higher shows the
		// disconnected one.
		if(globalVariable.isConnecting <= 5){
			imgLed = (ImageView)findViewById(R.id.imgConnect_5);
			imgLed.setImageResource(R.drawable.connecting);	
		}else{
			imgLed = (ImageView)findViewById(R.id.imgConnect_5);
			imgLed.setImageResource(R.drawable.no_connecting);	
		}
		
		String str = String.valueOf(globalVariable.clsBusStatus.iBusSeat);
		((TextView)findViewById(R.id.txtSeat)).setText(str);
		
		// For example, 40 seats and iBusPeople 25 display 15, which also seeds the keypad buffer
		// because the screen opens in the txtPeople mode.
		str = String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople);
		((TextView)findViewById(R.id.txtPeople)).setText(str);
		((TextView)findViewById(R.id.txtModifyTitle)).setText("修改空位");
		((TextView)findViewById(R.id.txtModifyValue)).setText(str);
		strValue = str;

		// Recomputed from the label texts: 40 and 15 give 25, equal to iBusPeople whenever that is
		// not negative.
		iValue = Integer.valueOf(((TextView)findViewById(R.id.txtSeat)).getText().toString()) - Integer.valueOf(((TextView)findViewById(R.id.txtPeople)).getText().toString());
		if(iValue < 0){
			iValue = 0;
		}		
		
	    if(globalVariable.isDeviceOn){
	    	dynamicGuiS = new DynamicGuiSetting();
			dynamicGuiS.initGui(TaskModifyRunsActivity.this);
			dynamicGuiS.JudgeTpms();
			dynamicGuiS.setTpmsFlag(5);
			
	    }
		
	}
	
	private void AddLight() {

		try{ 
			// Steps up by 20 and caps at 255; for example 245 becomes 255, which maps to window
			// brightness 1.0.
			globalVariable.iLightValue = globalVariable.iLightValue+20; 
			if(globalVariable.iLightValue>255){
				globalVariable.iLightValue = 255;
			}
        	WindowManager.LayoutParams lp = getWindow().getAttributes();
        	// Window brightness takes a 0 to 1 fraction, so the 0 to 255 value is divided by 255.
        	lp.screenBrightness = (float)(globalVariable.iLightValue/255f);  
        	getWindow().setAttributes(lp);
        	// Also stores the value in the system brightness setting; any exception here or above
        	// is swallowed, and the log line still prints the updated value.
        	android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue); 
		}catch(Exception e){
		}
		Log.d("morgan", "亮度:"+globalVariable.iLightValue);
	}
	
	private void SubLight() {

		try{ 
			// Steps down by 20 with a floor of 5, so 15 becomes 5 rather than -5 and the window
			// brightness stays above zero.
			globalVariable.iLightValue = globalVariable.iLightValue-20; 
			if(globalVariable.iLightValue<5){
				globalVariable.iLightValue = 5;
			}
        	WindowManager.LayoutParams lp = getWindow().getAttributes();
        	lp.screenBrightness = (float)(globalVariable.iLightValue/255f);  
        	getWindow().setAttributes(lp);
        	android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue); 
		}catch(Exception e){
		}
		Log.d("morgan", "亮度:"+globalVariable.iLightValue);
	}
	
	public boolean onTouchEvent(MotionEvent e){
		switch (e.getAction()) {		
		case MotionEvent.ACTION_DOWN:
			float x = e.getX();
			float y = e.getY();
			// While a mode-2 save is pending, taps are ignored entirely and the value label is not
			// refreshed.
			if(isTouch){
				// Keys are hit-tested in raw event pixels: digits 1 to 9 in a 3x3 grid at x
				// 382-570 and y 150-333, a bottom row holding +, 0 and -, and a right column at x
				// 577-632 for backspace, clear and a tall OK key.
				if(x >= 382 && x <= 437 && y >= 150 && y <= 210){		//1
					// Digits append only while fewer than three are typed, and any result above
					// 255 becomes 255; typing 2, 5, 6 gives 255, after which further digits are
					// ignored.
					if(strValue.length()<3){
						strValue = strValue+"1";
						if(Integer.valueOf(strValue)>255){
							strValue = "255";
						}
					}				
				}else if(x >= 447 && x <= 502 && y >= 150 && y <= 210){	//2
					if(strValue.length()<3){
						strValue = strValue+"2";
						if(Integer.valueOf(strValue)>255){
							strValue = "255";
						}
					}
				}else if(x >= 511 && x <= 570 && y >= 150 && y <= 210){	//3
					if(strValue.length()<3){
						strValue = strValue+"3";		
						if(Integer.valueOf(strValue)>255){
							strValue = "255";
						}
					}
				}else if(x >= 382 && x <= 437 && y >= 214 && y <= 274){	//4
					if(strValue.length()<3){
						strValue = strValue+"4";		
						if(Integer.valueOf(strValue)>255){
							strValue = "255";
						}
					}
				}else if(x >= 447 && x <= 502 && y >= 214 && y <= 274){	//5
					if(strValue.length()<3){
						strValue = strValue+"5";		
						if(Integer.valueOf(strValue)>255){
							strValue = "255";
						}
					}
				}else if(x >= 511 && x <= 570 && y >= 214 && y <= 274){	//6
					if(strValue.length()<3){
						strValue = strValue+"6";		
						if(Integer.valueOf(strValue)>255){
							strValue = "255";
						}
					}
				}else if(x >= 382 && x <= 437 && y >= 280 && y <= 333){	//7
					if(strValue.length()<3){
						strValue = strValue+"7";		
						if(Integer.valueOf(strValue)>255){
							strValue = "255";
						}
					}
				}else if(x >= 447 && x <= 502 && y >= 280 && y <= 333){	//8
					if(strValue.length()<3){
						strValue = strValue+"8";		
						if(Integer.valueOf(strValue)>255){
							strValue = "255";
						}
					}
				}else if(x >= 511 && x <= 570 && y >= 280 && y <= 333){	//9
					if(strValue.length()<3){
						strValue = strValue+"9";		
						if(Integer.valueOf(strValue)>255){
							strValue = "255";
						}
					}
				}else if(x >= 447 && x <= 502 && y >= 345 && y <= 404){	//0
					if(strValue.length()<3){
						strValue = strValue+"0";
						if(Integer.valueOf(strValue)>255){
							strValue = "255";
						}
					}
				}else if(x >= 577 && x <= 632 && y >= 150 && y <= 210){	//<
					// Backspace drops the last character and does nothing on an empty buffer.
					int iLength = strValue.length();
					if(iLength> 0){ 
						strValue = strValue.substring(0, iLength-1);
					}
				}else if(x >= 577 && x <= 632 && y >= 214 && y <= 274){	//C
					strValue = "";
				}else if(x >= 382 && x <= 437 && y >= 345 && y <= 404){	//+
					// An empty buffer counts as 0, so pressing + then gives 1.
					if(strValue.equals("")){
						strValue = "0";
					}
					int iNext = Integer.parseInt(strValue)+1;
					strValue = String.valueOf(iNext);
				}else if(x >= 511 && x <= 570 && y >= 345 && y <= 404){	//-
					if(strValue.equals("")){
						strValue = "0";
					}
					// Minus stops at 0, so the buffer never goes negative.
					if(Integer.valueOf(strValue) > 0){
						int iPrev = Integer.parseInt(strValue)-1;
						strValue = String.valueOf(iPrev);
					}
				}else if(x >= 577 && x <= 632 && y >= 280 && y <= 404){//OK
					// OK in mode 1 writes the buffer to txtPeople and recomputes iValue; with
					// txtSeat 40 and 10 entered, iValue becomes 30.
					if(iMod == 1){
						if(strValue.equals("")){
							strValue = "0";
						}
						((TextView)findViewById(R.id.txtPeople)).setText(strValue);
						iValue = Integer.valueOf(((TextView)findViewById(R.id.txtSeat)).getText().toString()) - Integer.valueOf(((TextView)findViewById(R.id.txtPeople)).getText().toString());
						if(iValue < 0){
							iValue = 0;
						}						
					}else if(iMod == 2){
						if(strValue.equals("")){
							strValue = "0";
						}
						// OK in mode 2 keeps iValue fixed and derives txtPeople from the new seat
						// count: with iValue 30, 45 seats give 15, while 20 seats give -10, which
						// is floored to 0.
						int iSeat = Integer.parseInt(strValue);
						int iNotPeople = iSeat-iValue;
						if(iNotPeople<0){
							iNotPeople = 0;
						}
						((TextView)findViewById(R.id.txtSeat)).setText(strValue);
						((TextView)findViewById(R.id.txtPeople)).setText(String.valueOf(iNotPeople));
					}
				}
				((TextView)findViewById(R.id.txtModifyValue)).setText(strValue);
			}
		    break; 
		case MotionEvent.ACTION_MOVE: 
		    break; 
		case MotionEvent.ACTION_UP: 
		    break; 
		} 
		return true;
	}
	
	// 傳送Msg
	private void SendMsg(String Msg, String Value){
		// Packs the message name and its argument into a Bundle; handleMessageSub dispatches on
		// the Msg key, so worker threads can call this to reach the UI.
		Bundle countBundle = new Bundle();
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);
		countBundle.putInt("TxtColor", 0);
		Message msg = new Message();
		msg.setData(countBundle);
		handleMessageSub.sendMessage(msg);
	}
	
	// 訊息處理
	private Handler handleMessageSub = new Handler(){
		// Built while the activity is constructed, so the no-argument Handler binds to the UI
		// thread's looper and every branch below runs on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			TextView lbInfo;
			String strMsg = msg.getData().getString("Msg"); 
			// This local shadows the keypad buffer field and holds only the Value argument.
			String strValue = msg.getData().getString("Value");	
			@SuppressWarnings("unused")
			String strData = msg.getData().getString("Data");
			@SuppressWarnings("unused")
			int iColor = msg.getData().getInt("TxtColor");
			
			// Save arrives after the server accepted the seat count: the labels go into the shared
			// bus status, with iBusPeople set to seats minus txtPeople and floored at 0 (45 and 15
			// give 30), the current voucher's seat is updated, and the screen returns to
			// TaskOpenActivity.
			if(strMsg == "Save"){				
				String strPeople = ((TextView)findViewById(R.id.txtPeople)).getText().toString();
				String strSeat = ((TextView)findViewById(R.id.txtSeat)).getText().toString();
				int iPeopleCount = Integer.parseInt(strPeople);
				globalVariable.clsBusStatus.iBusSeat = Integer.parseInt(strSeat);
				globalVariable.clsBusStatus.iBusPeople = globalVariable.clsBusStatus.iBusSeat - iPeopleCount;
				if(globalVariable.clsBusStatus.iBusPeople<0){
					globalVariable.clsBusStatus.iBusPeople = 0;
				}

				int iIndex = globalVariable.clsVaoucher.iIndex;
				globalVariable.clsVaoucher.cvo[iIndex].str座位 = String.valueOf(globalVariable.clsBusStatus.iBusSeat);

				Intent intent = new Intent();
				intent.setClass(TaskModifyRunsActivity.this, TaskOpenActivity.class);
				TaskModifyRunsActivity.this.finish();
				startActivity(intent);				
			}else if(strMsg == "TimerErr"){
				((ImageView)findViewById(R.id.imgError)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.txtError)).setVisibility(View.INVISIBLE);
				// Re-enabling touch here ends the lockout set by the mode-2 confirm.
				isTouch = true;
			}else if(strMsg == "SaveFail"){				
				((ImageView)findViewById(R.id.imgError)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtError)).setVisibility(View.VISIBLE);
				// The ShowMsg is queued and handled next; runTimerErr then hides the error image
				// and text three seconds later.
				SendMsg("ShowMsg","修改   失敗...");		
				Thread mThread = new Thread(runTimerErr);
				mThread.start();
			}else if(strMsg == "ShowMsg"){
				lbInfo = (TextView)findViewById(R.id.txtMsg);				
				lbInfo.setText(strValue);								
			}else if(strMsg == "Modify"){
				// Same local update as Save, but no server round trip happens first; instead the
				// record thread is started before finishing, so reporting continues after this
				// screen is gone.
				String strPeople = ((TextView)findViewById(R.id.txtPeople)).getText().toString();
				String strSeat = ((TextView)findViewById(R.id.txtSeat)).getText().toString();
				int iPeopleCount = Integer.parseInt(strPeople);
				globalVariable.clsBusStatus.iBusSeat = Integer.parseInt(strSeat);
				globalVariable.clsBusStatus.iBusPeople = globalVariable.clsBusStatus.iBusSeat - iPeopleCount;
				if(globalVariable.clsBusStatus.iBusPeople<0){
					globalVariable.clsBusStatus.iBusPeople = 0;
				}				

				mThread_RecordPeople = new Thread(runRecordPeople);
				// Storing the new thread before starting it makes any older record thread stop
				// retrying.
				sRecordPeopleThread = mThread_RecordPeople;
				mThread_RecordPeople.start();
				
				int iIndex = globalVariable.clsVaoucher.iIndex;
				globalVariable.clsVaoucher.cvo[iIndex].str座位 = String.valueOf(globalVariable.clsBusStatus.iBusSeat);

				Intent intent = new Intent();
				intent.setClass(TaskModifyRunsActivity.this, TaskOpenActivity.class);
				TaskModifyRunsActivity.this.finish();
				startActivity(intent);	
			}
		}
	};
	
	// 錯誤提示顯示3秒後隱藏
	private Runnable runTimerErr = new Runnable() {
		public void run() {
			// Sleeps on its own thread so the UI stays responsive; the hiding itself happens in
			// the handler.
			globalVariable.Sleep(3000);
			SendMsg("TimerErr",""); 
		}
	};
	
	private Runnable runUpStatus = new Runnable() {
		public void run() {
			
			String strSeat = ((TextView)findViewById(R.id.txtSeat)).getText().toString();				
			int iIndex = globalVariable.clsVaoucher.iIndex;			
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			
			// A strBusVPK of "0" sends strBusVPKUUID as the VPK parameter instead.
			if (globalVariable.strBusVPK.equals("0")) {
				params.add(new BasicNameValuePair ("VPK", globalVariable.strBusVPKUUID));
			} else {
				params.add(new BasicNameValuePair ("VPK", globalVariable.strBusVPK));
			}
			
			// LRMDriverId, when not empty, overrides the configured driver id.
			if (globalVariable.LRMDriverId.equals("")) {
				params.add(new BasicNameValuePair ("Mod_UserID", StrUserID));
			} else {
				params.add(new BasicNameValuePair ("Mod_UserID", globalVariable.LRMDriverId));
			}
			
			params.add(new BasicNameValuePair ("AVAILABLE_SEAT",strSeat));
			// Any non-null reply counts as success; a null reply sends SaveFail, which keeps the
			// user on this screen with touch locked for three seconds.
			String strXML = globalVariable.GetNewWebService("MDT_Voucher.asmx/ModfiyVoucherSeat",params);
			if (strXML != null) {
				SendMsg("Save","");				
			} else {
				SendMsg("SaveFail","ok");
			}
		}
	};
	
	private Runnable runRecordPeople = new Runnable() {
		public void run() {
			
			int iIndex = globalVariable.clsVaoucher.iIndex;			
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if (globalVariable.strBusVPK.equals("0")) {
				params.add(new BasicNameValuePair ("VPK", globalVariable.strBusVPKUUID));
			} else {
				params.add(new BasicNameValuePair ("VPK", globalVariable.strBusVPK));
			}
			
			if (globalVariable.LRMDriverId.equals("")) {
				params.add(new BasicNameValuePair ("User_ID", StrUserID));
			} else {
				params.add(new BasicNameValuePair ("User_ID", globalVariable.LRMDriverId));
			}
			
			// LRMBusNo likewise overrides the configured bus number when not empty.
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair ("BUS_NO",BusNo));
			} else {
				params.add(new BasicNameValuePair ("BUS_NO",globalVariable.LRMBusNo));
			}
			
			// PEOPLE is read once, after the Modify handler updated iBusPeople, and the same
			// parameter list is resent on every retry.
			params.add(new BasicNameValuePair ("PEOPLE",String.valueOf(globalVariable.clsBusStatus.iBusPeople)));
			
			String strXML = null;
			// Retries every six seconds until the service returns non-null, with no retry limit.
			// The thread is started just before finish() and keeps running after this screen
			// closes, until a later confirm starts a newer recording thread that replaces it.
			while (strXML == null && Thread.currentThread() == sRecordPeopleThread) {
				strXML = globalVariable.GetNewWebService("Record.asmx/RecordEmptySeat",params);				
				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
			
			
		}
	};
}
