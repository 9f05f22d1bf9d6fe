/*
 * Drives the third page of a security checklist, where items 15 to 18 are marked yes or no and
 * then all 18 items are reported to a web service. Answers live in the shared GlobalVariable
 * arrays: strSecurityCheckItem holds "1", "2" or "", and SecurityCheckItem holds true or false.
 * The click listeners from SetBtn change that state and post string commands through SendMsg to
 * handleMessageSub, which shows or hides dialogs and error banners and enables or disables the
 * menu buttons on the UI thread. Submitting runs runSend or runUnlock on a new thread, and a
 * failed report shows an error banner that runErrTimer clears about 2 seconds later.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

/**
 * Reads and writes checklist state owned by the application object, so answers from the earlier
 * pages and this one survive switching between activities.
 */
public class SecurityCheckThreeActivity extends Activity {
	//全域變數
	private GlobalVariable globalVariable;
	
	/**
	 * Sleeps on a worker thread, so the UI thread is never blocked, then posts "ErrTimer" so the
	 * error banner and disabled menus are restored after about 2 seconds.
	 */
	private Runnable runErrTimer = new Runnable() {
		@Override
		public void run() {
			globalVariable.Sleep(2000);
			SendMsg("ErrTimer", "");
		}
	};
	
	/**
	 * Used when at least one item is marked as failed. It builds the same request as runSend, and
	 * on success it opens SecurityCheckUnlockActivity instead of TaskSelPathActivity.
	 */
	private Runnable runUnlock = new Runnable() {
		@Override
		public void run() {
			//巴士號
			String StrBusNo = "";
			String StrItems = "";
			
			//巴士號
			StrBusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			// Builds an 18-field comma-separated list for items 1 to 18. "1" is kept and anything
			// else ("2" or empty) becomes "0", and item 18 gets no trailing comma. For example,
			// items 1 to 17 all "1" with item 18 "2" gives "1,1,...,1,0".
			for(int i = 1; i < 19; i++) {
				if(globalVariable.strSecurityCheckItem[i].equals("1")) {
					if(i == 18) {
						StrItems += globalVariable.strSecurityCheckItem[i];
					}
					else {
						StrItems += globalVariable.strSecurityCheckItem[i] + ",";						
					}
				}
				else{
					if(i == 18) {
						StrItems += "0";
					}
					else {
						StrItems += "0" + ",";						
					}
				}				
			}
			String strNote = ((EditText)findViewById(R.id.SCThree_editNote)).getText().toString();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VOUCHER_ID", globalVariable.clsVaoucher.str駛車憑單));
			// A non-empty LRMBusNo takes precedence over the bus number from the EMMC config.
			if(globalVariable.LRMBusNo.equals("")){
				params.add(new BasicNameValuePair("BUS_NO", StrBusNo));
			}
			else {
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("CheckItems", StrItems));
			params.add(new BasicNameValuePair("UNLOCKER", ""));
			params.add(new BasicNameValuePair("MEMO", strNote));
			// A null result is treated as a network failure. Any non-null reply is parsed as XML.
			String strXML = globalVariable.GetNewWebService("MDT_Bus.asmx/InsertSecurityCheck", params);
			
			if(strXML != null) {
				Element eleRoot = globalVariable.GetXML(strXML);
				// Only the first Result element is read. A ReturnCode other than "1" takes neither
				// branch, so the page simply stays as it is.
				Element eleReturn = (Element) eleRoot.getElementsByTagName("Result").item(0);
				//成功
				if(eleReturn.getAttribute("ReturnCode").equals("1")) {
					Intent intent = new Intent();
					intent.setClass(SecurityCheckThreeActivity.this, SecurityCheckUnlockActivity.class);//切換Activity				
					// Finishing before starting the next activity removes this page from the back
					// stack, so the user cannot return to an already submitted checklist.
					SecurityCheckThreeActivity.this.finish();//結束SubActivity
					startActivity(intent);
				}
			}
			else {
				// Counts consecutive connection failures. The "Timer" branch of the handler
				// switches to the no-connection icon once this count passes 5.
				globalVariable.isConnecting++;
				SendMsg("Error", "ok");
			}
		}
	};
	
	/**
	 * Used when no item is marked as failed. On a ReturnCode of "1" it continues to
	 * TaskSelPathActivity, and otherwise it follows the same failure path as runUnlock.
	 */
	private Runnable runSend = new Runnable() {
		@Override
		public void run() {
			//巴士號
			String StrBusNo = "";
			String StrItems = "";
			
			//巴士號
			StrBusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			// Same encoding as in runUnlock: the 18 answers are reduced to "1" or "0", joined by
			// commas, with none after the last one.
			for(int i = 1; i < 19; i++) {
				if(globalVariable.strSecurityCheckItem[i].equals("1")) {
					if(i == 18) {
						StrItems += globalVariable.strSecurityCheckItem[i];
					}
					else {
						StrItems += globalVariable.strSecurityCheckItem[i] + ",";						
					}
				}
				else{
					if(i == 18) {
						StrItems += "0";
					}
					else {
						StrItems += "0" + ",";						
					}
				}				
			}
			String strNote = ((EditText)findViewById(R.id.SCThree_editNote)).getText().toString();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VOUCHER_ID", globalVariable.clsVaoucher.str駛車憑單));
			// The bus number is chosen as in runUnlock: LRMBusNo when it is non-empty, the config
			// value otherwise.
			if(globalVariable.LRMBusNo.equals("")){
				params.add(new BasicNameValuePair("BUS_NO", StrBusNo));
			}
			else {
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("CheckItems", StrItems));
			params.add(new BasicNameValuePair("UNLOCKER", ""));
			params.add(new BasicNameValuePair("MEMO", strNote));
			String strXML = globalVariable.GetNewWebService("MDT_Bus.asmx/InsertSecurityCheck", params);
			
			// ReturnCode "1" is the only success case. A null reply raises the failure counter and
			// posts "Error".
			if(strXML != null) {
				Element eleRoot = globalVariable.GetXML(strXML);
				Element eleReturn = (Element) eleRoot.getElementsByTagName("Result").item(0);
				//成功
				if(eleReturn.getAttribute("ReturnCode").equals("1")) {
					Intent intent = new Intent();
					intent.setClass(SecurityCheckThreeActivity.this, TaskSelPathActivity.class);//切換Activity				
					SecurityCheckThreeActivity.this.finish();//結束SubActivity
					startActivity(intent);
				}
			}
			else {
				globalVariable.isConnecting++;
				SendMsg("Error", "ok");
			}
		}
	};
	
	//Handler
	private Handler handleMessageSub = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Both keys are set by SendMsg. The "TxtColor" value it also stores is never read
			// here.
			String strMsg = msg.getData().getString("Msg");//取得訊息
			String strValue = msg.getData().getString("Value");//取得訊息
			
			// With the "1000" value, the connection icon shows "connecting" while isConnecting is
			// at most 5. At 6 failures it switches to "no_connecting".
			if (strMsg == "Timer") {
				if(strValue == "1000"){
					if(globalVariable.isConnecting <= 5) {
						((ImageView)findViewById(R.id.SCThree_imgConnect)).setImageResource(R.drawable.connecting);
					}
					else {
						((ImageView)findViewById(R.id.SCThree_imgConnect)).setImageResource(R.drawable.no_connecting);
					}
				}
			}
			else if(strMsg == "Back") {
				((ImageView)findViewById(R.id.SCThree_imgMsg)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.SCThree_txtMsg)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgYes)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgNo)).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.SCThree_imgMenu_1)).setEnabled(false);
				((ImageView)findViewById(R.id.SCThree_imgMenu_2)).setEnabled(false);							
				((ImageView)findViewById(R.id.SCThree_imgMenu_4)).setEnabled(false);
			}
			else if(strMsg == "Error") {
				// Shown after a failed report. The banner stays up and menus 1, 2, 4 and 5 stay
				// disabled until runErrTimer posts "ErrTimer".
				String str = String.format("網路不穩" +","+ "回報安全檢查表失敗" + "," + "請重新操作.");	
				((TextView)findViewById(R.id.SCThree_txtError)).setText(str);
				((TextView)findViewById(R.id.SCThree_txtError)).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.SCThree_imgError)).setVisibility(View.VISIBLE);		
				((ImageView)findViewById(R.id.SCThree_imgMenu_1)).setEnabled(false);
				((ImageView)findViewById(R.id.SCThree_imgMenu_2)).setEnabled(false);							
				((ImageView)findViewById(R.id.SCThree_imgMenu_4)).setEnabled(false);
				((ImageView)findViewById(R.id.SCThree_imgMenu_5)).setEnabled(false);
				// Replaces the "reporting..." status text set by the send confirmation with a
				// failure notice.
				SendMsg("ShowMsg", "回報   失敗...");
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			}
			else if(strMsg == "SendError") {
				// Posted when any of items 15 to 18 is still blank. It uses the same banner and
				// auto-clear timer as a network error.
				String str = String.format("請確實填寫安全檢查表所有項目");				
				((TextView)findViewById(R.id.SCThree_txtError)).setText(str);
				((TextView)findViewById(R.id.SCThree_txtError)).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.SCThree_imgError)).setVisibility(View.VISIBLE);		
				((ImageView)findViewById(R.id.SCThree_imgMenu_1)).setEnabled(false);
				((ImageView)findViewById(R.id.SCThree_imgMenu_2)).setEnabled(false);							
				((ImageView)findViewById(R.id.SCThree_imgMenu_4)).setEnabled(false);
				((ImageView)findViewById(R.id.SCThree_imgMenu_5)).setEnabled(false);
				// A separate thread is started for each error, so repeated errors each schedule
				// their own restore.
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			}
			else if(strMsg == "ErrTimer") {
				((TextView)findViewById(R.id.SCThree_txtError)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.SCThree_imgError)).setVisibility(View.INVISIBLE);		
				((ImageView)findViewById(R.id.SCThree_imgMenu_1)).setEnabled(true);
				((ImageView)findViewById(R.id.SCThree_imgMenu_2)).setEnabled(true);							
				((ImageView)findViewById(R.id.SCThree_imgMenu_4)).setEnabled(true);
				((ImageView)findViewById(R.id.SCThree_imgMenu_5)).setEnabled(true);
				// Re-arms the send check, because the menu 4 listener sets this flag to false on a
				// blank item and never sets it back itself.
				globalVariable.isGoToSecurityCheckSend = true;
			}
			else if(strMsg == "Send") {
				((ImageView)findViewById(R.id.SCThree_imgMsg)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.SCThree_txtMsg_1)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgYes_1)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgNo_1)).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.SCThree_imgMenu_4)).setEnabled(false);
				((ImageView)findViewById(R.id.SCThree_imgMenu_1)).setEnabled(false);
				((ImageView)findViewById(R.id.SCThree_imgMenu_2)).setEnabled(false);							
				((ImageView)findViewById(R.id.SCThree_imgMenu_5)).setEnabled(false);				
			}
			else if(strMsg == "ShowMsg") {
				((TextView)findViewById(R.id.SCThree_txtMsg2)).setText(strValue);
			}
		}		
	};
	
	/**
	 * The SOS key leaves this page. The volume keys change screen brightness instead of volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BUTTON_C)) {//SOS
			// A SosNumber of "0" goes straight to SosActivity. Any other value shows
			// SosChoiceActivity first.
			if(globalVariable.clsConfig.SosNumber.equals("0")) {
				Intent intent = new Intent();
				intent.setClass(SecurityCheckThreeActivity.this, SosActivity.class);//切換Activity
				SecurityCheckThreeActivity.this.finish();//結束SubActivity
				startActivity(intent);
			}
			else {
				Intent intent = new Intent();
				intent.setClass(SecurityCheckThreeActivity.this, SosChoiceActivity.class);//切換Activity
				SecurityCheckThreeActivity.this.finish();//結束SubActivity
				startActivity(intent);
			}
		}
		else if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			
		}
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {//音量減少
			SubLight();
		}
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {//音量增加
			AddLight();
		}
		// Returns true for every key, so the default key handling (Back included) never runs on
		// this page.
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, and the listeners in SetBtn
		// can only find their views after the layout is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_security_check_three);
		
		//全域變數
		globalVariable = (GlobalVariable)getApplicationContext();
		SetBtn();
	}

	@Override
	protected void onResume() {
		
		// Every time the page is shown, all dialogs and banners are hidden and the menus are
		// enabled, so an overlay left open earlier does not block input.
		super.onResume();
		((ImageView)findViewById(R.id.SCThree_imgMsg)).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.SCThree_txtMsg)).setVisibility(View.INVISIBLE);
		((Button)findViewById(R.id.SCThree_btnMsgYes)).setVisibility(View.INVISIBLE);
		((Button)findViewById(R.id.SCThree_btnMsgNo)).setVisibility(View.INVISIBLE);
		((Button)findViewById(R.id.SCThree_btnMsgYes_1)).setVisibility(View.INVISIBLE);
		((Button)findViewById(R.id.SCThree_btnMsgNo_1)).setVisibility(View.INVISIBLE);
		((ImageView)findViewById(R.id.SCThree_imgError)).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.SCThree_txtError)).setVisibility(View.INVISIBLE);
		((ImageView)findViewById(R.id.SCThree_imgMenu_1)).setEnabled(true);
		((ImageView)findViewById(R.id.SCThree_imgMenu_2)).setEnabled(true);							
		((ImageView)findViewById(R.id.SCThree_imgMenu_4)).setEnabled(true);
		((ImageView)findViewById(R.id.SCThree_imgMenu_5)).setEnabled(true);
		// Starts each visit with sending allowed and the unlock route cleared. The send
		// confirmation sets the unlock flag again if any item has failed.
		globalVariable.isGoToSecurityCheckSend = true;
		globalVariable.isGoToSecurityCheckUnlock = false;
		// Records this page as activity 14 in the shared activity selection.
		globalVariable.clsActivitySelect.iCurActivity = 14;
		
		// Redraws saved answers only if this page has been answered before. "1" shows a tick, "2"
		// shows an x, and an empty value keeps the layout's default image.
		if(globalVariable.isSecurityCheckThree == true) {
			if(globalVariable.strSecurityCheckItem[15].equals("1")) {
				((ImageView)findViewById(R.id.SCThree_boxYes_1)).setImageResource(R.drawable.task_security_tick);
			}
			else if(globalVariable.strSecurityCheckItem[15].equals("2")) {
				((ImageView)findViewById(R.id.SCThree_boxNo_1)).setImageResource(R.drawable.task_security_x);
			}
			if(globalVariable.strSecurityCheckItem[16].equals("1")) {
				((ImageView)findViewById(R.id.SCThree_boxYes_2)).setImageResource(R.drawable.task_security_tick);
			}
			else if(globalVariable.strSecurityCheckItem[16].equals("2")) {
				((ImageView)findViewById(R.id.SCThree_boxNo_2)).setImageResource(R.drawable.task_security_x);
			}
			if(globalVariable.strSecurityCheckItem[17].equals("1")) {
				((ImageView)findViewById(R.id.SCThree_boxYes_3)).setImageResource(R.drawable.task_security_tick);
			}
			else if(globalVariable.strSecurityCheckItem[17].equals("2")) {
				((ImageView)findViewById(R.id.SCThree_boxNo_3)).setImageResource(R.drawable.task_security_x);
			}
			if(globalVariable.strSecurityCheckItem[18].equals("1")) {
				((ImageView)findViewById(R.id.SCThree_boxYes_4)).setImageResource(R.drawable.task_security_tick);
			}
			else if(globalVariable.strSecurityCheckItem[18].equals("2")) {
				((ImageView)findViewById(R.id.SCThree_boxNo_4)).setImageResource(R.drawable.task_security_x);
			}
		}
	}
	
	//提高亮度
	private void AddLight() {
		try {
			// Raises brightness in steps of 20, capped at 255, the top of the scale used here.
			globalVariable.iLightValue = globalVariable.iLightValue + 20;
			if(globalVariable.iLightValue > 255) {
				globalVariable.iLightValue = 255;
            }
            //改變亮度
        	WindowManager.LayoutParams wl = getWindow().getAttributes();    
        	// Converts the 0–255 level to the window's 0–1 brightness fraction. For example, 200
        	// gives about 0.784.
        	float tmpFloat = (float) globalVariable.iLightValue / 255;  
        	wl.screenBrightness = tmpFloat;  
        	getWindow().setAttributes(wl);  
        	// Also writes the level to the system brightness setting. Any exception is swallowed,
        	// so the log line still runs.
        	Settings.System.putInt(this.getContentResolver(),  
            Settings.System.SCREEN_BRIGHTNESS,
            globalVariable.iLightValue);
		}catch(Exception e) {}
		Log.d("tony", "亮度:"+globalVariable.iLightValue);
	}
	
	//降低亮度
	private void SubLight() {
		try {
			// Lowers brightness in steps of 20, floored at 5 so the screen never goes fully dark.
			// For example, 15 becomes -5 and is then raised to 5, which is about 0.0196 of full
			// brightness.
			globalVariable.iLightValue = globalVariable.iLightValue - 20;
			if(globalVariable.iLightValue < 5) {
				globalVariable.iLightValue = 5;
            }
            //改變亮度
        	WindowManager.LayoutParams wl = getWindow().getAttributes();    
        	float fff = (float) globalVariable.iLightValue / 255;
        	wl.screenBrightness = fff;  
        	getWindow().setAttributes(wl);
        	// Writes the lowered level to the system setting as well. Failures are ignored, just
        	// as in AddLight.
        	Settings.System.putInt(this.getContentResolver(),  
            Settings.System.SCREEN_BRIGHTNESS,
            globalVariable.iLightValue);
		}catch(Exception e) {}
		Log.d("tony", "亮度:"+globalVariable.iLightValue);
	}
	
	/**
	 * Wires every control on the page. It must run after setContentView, because each listener is
	 * attached to a view looked up by id.
	 */
	private void SetBtn() {
		(findViewById(R.id.SCThree_imgMenu_5)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Menu 5 only opens the "leave?" dialog. The actual navigation happens in the Yes
				// handler below.
				SendMsg("Back", "ok");
			}
		});
		(findViewById(R.id.SCThree_btnMsgYes)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				((ImageView)findViewById(R.id.SCThree_imgMsg)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.SCThree_txtMsg)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgYes)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgNo)).setVisibility(View.INVISIBLE);
				// Confirming Back discards all three checklist pages. The page flags are cleared
				// and items 1 to 18 are emptied before returning to TaskMainActivity.
				globalVariable.isSecurityCheckOne = false;
				globalVariable.isSecurityCheckTwo = false;
				globalVariable.isSecurityCheckThree = false;
				for(int i = 1; i < 19; i++) {
					globalVariable.strSecurityCheckItem[i] = "";
				}
				Intent intent = new Intent();
				intent.setClass(SecurityCheckThreeActivity.this, TaskMainActivity.class);// 切换Activity
				SecurityCheckThreeActivity.this.finish();// 结束SubActivity
				startActivity(intent);
			}
		});
		(findViewById(R.id.SCThree_btnMsgNo)).setOnClickListener(new View.OnClickListener() {	
			// Cancelling Back re-enables menus 1, 2 and 4 only, the same ones the "Back" branch
			// disabled.
			@Override
			public void onClick(View v) {				
				((ImageView)findViewById(R.id.SCThree_imgMsg)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.SCThree_txtMsg)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgYes)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgNo)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.SCThree_imgMenu_1)).setEnabled(true);
				((ImageView)findViewById(R.id.SCThree_imgMenu_2)).setEnabled(true);							
				((ImageView)findViewById(R.id.SCThree_imgMenu_4)).setEnabled(true);
			}
		});
		(findViewById(R.id.SCThree_btnMsgYes_1)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				((ImageView)findViewById(R.id.SCThree_imgMsg)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.SCThree_txtMsg_1)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgYes_1)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgNo_1)).setVisibility(View.INVISIBLE);
				// Any item from 1 to 18 marked false routes the report to the unlock flow. This
				// flag was reset to false in onResume.
				for(int i = 1; i < 19; i++) {
					if(globalVariable.SecurityCheckItem[i] == false) {
						globalVariable.isGoToSecurityCheckUnlock = true;
					}
				}
				// Status text is set before the worker thread starts, so it is visible while the
				// request is in progress.
				SendMsg("ShowMsg", "回報   安全檢查表中...");
				if(globalVariable.isGoToSecurityCheckUnlock) {
					Thread mThread = new Thread(runUnlock);
					mThread.start();
				}
				else {
					Thread mThread = new Thread(runSend);
					mThread.start();
				}
			}
		});
		(findViewById(R.id.SCThree_btnMsgNo_1)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				((ImageView)findViewById(R.id.SCThree_imgMsg)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.SCThree_txtMsg_1)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgYes_1)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCThree_btnMsgNo_1)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.SCThree_imgMenu_4)).setEnabled(true);
				((ImageView)findViewById(R.id.SCThree_imgMenu_1)).setEnabled(true);
				((ImageView)findViewById(R.id.SCThree_imgMenu_2)).setEnabled(true);							
				((ImageView)findViewById(R.id.SCThree_imgMenu_5)).setEnabled(true);
			}
		});
		(findViewById(R.id.SCThree_imgMenu_2)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				// Returns to the second checklist page. Answers stay in GlobalVariable, so they
				// are still there when this page is reopened.
				Intent intent = new Intent();
				intent.setClass(SecurityCheckThreeActivity.this, SecurityCheckTwoActivity.class);//切換Activity				
				SecurityCheckThreeActivity.this.finish();//結束SubActivity
				startActivity(intent);
			}
		});
		(findViewById(R.id.SCThree_imgMenu_4)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Checks only this page's items, 15 to 18. A single blank item sets the flag to
				// false, and it stays false until "ErrTimer" or onResume resets it.
				for(int i = 15; i < 19; i++) {
					if(globalVariable.strSecurityCheckItem[i].equals("")) {
						globalVariable.isGoToSecurityCheckSend = false;
					}
				}
				if(globalVariable.isGoToSecurityCheckSend) {
					SendMsg("Send", "ok");					
				}
				else{
					SendMsg("SendError", "ok");
				}
			}
		});
		(findViewById(R.id.SCThree_imgMenu_1)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				((ImageView)findViewById(R.id.SCThree_boxYes_1)).setImageResource(R.drawable.task_security_tick);
				((ImageView)findViewById(R.id.SCThree_boxNo_1)).setImageResource(R.drawable.task_security_box);
				((ImageView)findViewById(R.id.SCThree_boxYes_2)).setImageResource(R.drawable.task_security_tick);
				((ImageView)findViewById(R.id.SCThree_boxNo_2)).setImageResource(R.drawable.task_security_box);
				((ImageView)findViewById(R.id.SCThree_boxYes_3)).setImageResource(R.drawable.task_security_tick);
				((ImageView)findViewById(R.id.SCThree_boxNo_3)).setImageResource(R.drawable.task_security_box);
				((ImageView)findViewById(R.id.SCThree_boxYes_4)).setImageResource(R.drawable.task_security_tick);
				((ImageView)findViewById(R.id.SCThree_boxNo_4)).setImageResource(R.drawable.task_security_box);
				
				// Sets both arrays together so the send check (blank strings) and the unlock
				// routing (false booleans) agree.
				for(int i = 15; i < 19; i++) {
					globalVariable.SecurityCheckItem[i] = true;
					globalVariable.strSecurityCheckItem[i] = "1";
				}
				globalVariable.isSecurityCheckThree = true;
			}
		});
		(findViewById(R.id.SCThree_boxYes_1_1)).setOnClickListener(new View.OnClickListener() {	
			// Each Yes box stores true/"1" for its item, and each No box stores false/"2".
			// isSecurityCheckThree is set so that onResume redraws these answers later.
			@Override
			public void onClick(View v) {
				
				((ImageView)findViewById(R.id.SCThree_boxYes_1)).setImageResource(R.drawable.task_security_tick);
				((ImageView)findViewById(R.id.SCThree_boxNo_1)).setImageResource(R.drawable.task_security_box);
				globalVariable.SecurityCheckItem[15] = true;
				globalVariable.isSecurityCheckThree = true;
				globalVariable.strSecurityCheckItem[15] = "1";
			}
		});
		(findViewById(R.id.SCThree_boxNo_1_1)).setOnClickListener(new View.OnClickListener() {	
			// Choosing No clears the tick and shows an x. The false value makes the report go
			// through runUnlock.
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.SCThree_boxYes_1)).setImageResource(R.drawable.task_security_box);
				((ImageView)findViewById(R.id.SCThree_boxNo_1)).setImageResource(R.drawable.task_security_x);
				globalVariable.SecurityCheckItem[15] = false;
				globalVariable.isSecurityCheckThree = true;
				globalVariable.strSecurityCheckItem[15] = "2";
			}
		});
		(findViewById(R.id.SCThree_boxYes_2_1)).setOnClickListener(new View.OnClickListener() {	
			// Item 16 Yes: same pattern as item 15, with index 16.
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.SCThree_boxYes_2)).setImageResource(R.drawable.task_security_tick);
				((ImageView)findViewById(R.id.SCThree_boxNo_2)).setImageResource(R.drawable.task_security_box);
				globalVariable.SecurityCheckItem[16] = true;
				globalVariable.isSecurityCheckThree = true;
				globalVariable.strSecurityCheckItem[16] = "1";
			}
		});
		(findViewById(R.id.SCThree_boxNo_2_1)).setOnClickListener(new View.OnClickListener() {	
			// Item 16 No: marks the item as failed for unlock routing.
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.SCThree_boxYes_2)).setImageResource(R.drawable.task_security_box);
				((ImageView)findViewById(R.id.SCThree_boxNo_2)).setImageResource(R.drawable.task_security_x);
				globalVariable.SecurityCheckItem[16] = false;
				globalVariable.isSecurityCheckThree = true;
				globalVariable.strSecurityCheckItem[16] = "2";
			}
		});
		(findViewById(R.id.SCThree_boxYes_3_1)).setOnClickListener(new View.OnClickListener() {	
			// Item 17 Yes: stores a pass for index 17.
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.SCThree_boxYes_3)).setImageResource(R.drawable.task_security_tick);
				((ImageView)findViewById(R.id.SCThree_boxNo_3)).setImageResource(R.drawable.task_security_box);
				globalVariable.SecurityCheckItem[17] = true;
				globalVariable.isSecurityCheckThree = true;
				globalVariable.strSecurityCheckItem[17] = "1";
			}
		});
		(findViewById(R.id.SCThree_boxNo_3_1)).setOnClickListener(new View.OnClickListener() {	
			// Item 17 No: stores a fail for index 17.
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.SCThree_boxYes_3)).setImageResource(R.drawable.task_security_box);
				((ImageView)findViewById(R.id.SCThree_boxNo_3)).setImageResource(R.drawable.task_security_x);
				globalVariable.SecurityCheckItem[17] = false;
				globalVariable.isSecurityCheckThree = true;
				globalVariable.strSecurityCheckItem[17] = "2";
			}
		});
		(findViewById(R.id.SCThree_boxYes_4_1)).setOnClickListener(new View.OnClickListener() {	
			// Item 18 Yes: this is the last field in the CheckItems list built by the runnables.
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.SCThree_boxYes_4)).setImageResource(R.drawable.task_security_tick);
				((ImageView)findViewById(R.id.SCThree_boxNo_4)).setImageResource(R.drawable.task_security_box);
				globalVariable.SecurityCheckItem[18] = true;
				globalVariable.isSecurityCheckThree = true;
				globalVariable.strSecurityCheckItem[18] = "1";
			}
		});
		(findViewById(R.id.SCThree_boxNo_4_1)).setOnClickListener(new View.OnClickListener() {	
			// Item 18 No: it is sent as "0", with no trailing comma.
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.SCThree_boxYes_4)).setImageResource(R.drawable.task_security_box);
				((ImageView)findViewById(R.id.SCThree_boxNo_4)).setImageResource(R.drawable.task_security_x);
				globalVariable.SecurityCheckItem[18] = false;
				globalVariable.isSecurityCheckThree = true;
				globalVariable.strSecurityCheckItem[18] = "2";
			}
		});
	}
	
	/**
	 * Packs a command and value into a Bundle and posts it to handleMessageSub. That Handler is
	 * created on the main thread when the activity is constructed, so the worker runnables can use
	 * this method to update the UI.
	 */
	private void SendMsg(String Msg, String Value) {
		Bundle countBundle = new Bundle();
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);
		countBundle.putInt("TxtColor", 0);
		Message msg = new Message();
		msg.setData(countBundle);
		handleMessageSub.sendMessage(msg);
	}
}
