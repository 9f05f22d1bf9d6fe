/*
 * Lets a mechanic confirm their employee ID, by typing it or scanning a barcode, and then report
 * the bus as unlocked to a web service. Three polling threads start in onResume and stop in
 * onPause: one updates the connection icon, one watches the barcode reader, and one refreshes the
 * bus number. Network calls run on short-lived worker threads. Workers never touch views directly;
 * they post named messages through SendMsg, and handleMessageSub applies every UI change on the
 * main thread. A successful unlock finishes this screen and opens TaskSelPathActivity, and each
 * failure shows an error panel that runErrTimer hides three seconds later.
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
import org.w3c.dom.NodeList;

public class SecurityCheckUnlockActivity extends Activity {
	/**
	 * Shared stop flag for the three polling loops; onResume sets it and onPause clears it, and
	 * each loop checks it only at the top of an iteration.
	 */
	private boolean isRunning = false;
	private GlobalVariable globalVariable;
	/**
	 * Employee ID read from the barcode buffer by ChkEmpID and looked up by runGetName.
	 */
	private String empID = "";
	/**
	 * Employee ID typed into the edit field, captured on the UI thread in the CheckEmp branch and
	 * looked up by runGetName1.
	 */
	private String empID1 = "";
	private String empName = "";
	/**
	 * Confirmed ID, set only after a lookup returns a non-empty name; it is sent as UNLOCKER, and
	 * while it is empty TimerErr keeps menu 3 disabled.
	 */
	private String SendEmpID = "";
	/**
	 * Each loop exits once its field points to a different thread, so if onResume runs again
	 * before an old loop wakes, the old loop stops even though isRunning is true again.
	 */
	private volatile Thread timerThread;
	private volatile Thread barcodeThread;
	private volatile Thread lrmThread;

	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//判断是否按了Menu键
        switch (keyCode)
        {  
        // Key code 98 leaves this screen for the SOS flow: SosActivity when the configured
        // SosNumber is "0", otherwise SosChoiceActivity.
        case 98:
        	if (globalVariable.clsConfig.SosNumber.equals("0") ) {
        		Intent intent = new Intent();
    			intent.setClass(SecurityCheckUnlockActivity.this,SosActivity.class);
    			SecurityCheckUnlockActivity.this.finish();
    			SecurityCheckUnlockActivity.this.startActivity(intent);
        	}else {
        		Intent intent = new Intent();
    			intent.setClass(SecurityCheckUnlockActivity.this,SosChoiceActivity.class);
    			SecurityCheckUnlockActivity.this.finish();
    			SecurityCheckUnlockActivity.this.startActivity(intent);
        	}
        	break;
        case KeyEvent.KEYCODE_MENU:
        	break;	
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	SubLight();
        	break;
        case KeyEvent.KEYCODE_VOLUME_UP:
        	AddLight();
        	break;            
        } 
        // Every key is reported as handled, including keys with no case here, so none of them
        // reach the default Activity handling.
        return true; 
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_security_check_unlock);
		globalVariable = (GlobalVariable) getApplicationContext();
		SetBtn();
	}
	

	
	/**
	 * Wires the two menu images and the Yes/No buttons of the unlock confirmation dialog. Clicks
	 * only post messages or start threads; the handler does the actual view work.
	 */
	private void SetBtn()
	{
		((ImageView)findViewById(R.id.SCUnlock_imgMenu_2)).setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				//按下後確認員工
				SendMsg("CheckEmp","ok");
			}
		});
		
		((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				//按下後顯示解鎖確認
				SendMsg("Unlock","ok");
			}
		});
		
		((Button)findViewById(R.id.SCUnlock_btnMsgYes)).setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView)findViewById(R.id.SCUnlock_imgMsg)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.SCUnlock_txtMsg)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCUnlock_btnMsgYes)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCUnlock_btnMsgNo)).setVisibility(View.INVISIBLE);
				// Menus 2 and 3 stay disabled here, because the Unlock branch disabled them; only
				// the result handling or runErrTimer enables them again.
				SendMsg("ShowMsg","正在   解鎖中...");
				Thread mThread = new Thread(runUnlock);
				mThread.start();
			}
		});
		
		((Button)findViewById(R.id.SCUnlock_btnMsgNo)).setOnClickListener(new Button.OnClickListener()
		{
			// Cancel re-enables only menu 3. Menu 2 stays disabled from the Unlock branch until an
			// error panel's timer or a successful lookup enables it.
			public void onClick(View v)
			{
				((ImageView)findViewById(R.id.SCUnlock_imgMsg)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.SCUnlock_txtMsg)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCUnlock_btnMsgYes)).setVisibility(View.INVISIBLE);
				((Button)findViewById(R.id.SCUnlock_btnMsgNo)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(true);
			}
		});
	}
	
	@Override 
	protected void onResume() {
		super.onResume();	
		
		//顯示連線狀況
		if (globalVariable.isConnecting <= 5) {
			((ImageView)findViewById(R.id.SCUnlock_imgConnect)).setImageResource(R.drawable.connecting);
		}else {
			((ImageView)findViewById(R.id.SCUnlock_imgConnect)).setImageResource(R.drawable.no_connecting);
		}
		//設定目前畫面編號
		globalVariable.clsActivitySelect.iCurActivity = 15;
		//映入車號
		((TextView)findViewById(R.id.SCUnlock_txtBusNo)).setText(globalVariable.clsConfig.cfgEMMC.strBusNo);
	 	//隐藏按钮
		SendMsg("HideButton","ok");
		//启动刷新时间的线程
		isRunning = true;
		// Storing each new thread in its volatile field before starting it lets an older loop from
		// an earlier onResume see that it has been replaced.
		Thread mThread = new Thread(runTimer);
		timerThread = mThread;
		mThread.start();
		
		//启动Barcode线程
		mThread = new Thread(runBarcode);
		barcodeThread = mThread;
		mThread.start();
		
		//定时更新车号
		mThread = new Thread(runLRMTimer);
		lrmThread = mThread;
		mThread.start();
	}
	
	//定时判断有无透过条码输入技工ID
		private Runnable runBarcode = new Runnable() {

			// Polls the reader every 500 ms, and any positive length read triggers ChkEmpID. The
			// inner catch swallows a failed read so polling continues; the outer catch only logs a
			// failure of the first read, which ends the thread.
			public void run() {
				//启动Barcode并清除buff
				try{
					globalVariable.clsBarCodeScan.BarCodeRead();
				while (isRunning && Thread.currentThread() == barcodeThread) {
					//判断Receive buff有无资料
					try{
						int iDatalen = globalVariable.clsBarCodeScan.BarCodeRead();
						if (iDatalen > 0) 
						{
							ChkEmpID();
						}
						
					} catch(Exception e) {	
					}
					globalVariable.Sleep(500);
				}
				} catch(Exception e) {
					Log.d("marco", "Barcode Error:"+e);
				}
			}	
		};
		
    	//定时更新车号
		private Runnable runLRMTimer = new Runnable() {
			public void run() {	 					         
				// The sleep comes before the message and isRunning is not rechecked afterwards, so
				// one GetName can still be posted up to 10 s after onPause.
				while(isRunning && Thread.currentThread() == lrmThread) {
					globalVariable.Sleep(10000);
					// GetName sets isBusNoDriverUpdate to true, so after one refresh this loop
					// posts nothing until other code clears the flag.
					if (!globalVariable.isBusNoDriverUpdate)
					{
						SendMsg("GetName", "ok");
					}
				}
			}	
		};	
		
		//刷新时间的线程
		private Runnable runTimer = new Runnable() {	
			public void run() {	 					         
				// Wakes every 10 s to redraw the connection icon; the "1000" value is the exact
				// literal that the Timer branch matches.
				while (isRunning && Thread.currentThread() == timerThread) {
					globalVariable.Sleep(10000);	
					SendMsg("Timer", "1000");			
				}
			}			
		};
		
		/**
		 * One-shot: after 3 s it hides the error panel and re-enables menu 2, and menu 3 once an
		 * employee has been confirmed.
		 */
		private Runnable runErrTimer = new Runnable() {	
			public void run() {	 					         
				globalVariable.Sleep(3000);
				SendMsg("TimerErr", "");	
			}			
		};
		
		private Runnable runUnlock = new Runnable() {	
			// Posts the unlock record to InsertSecurityCheck. ReturnCode "1" finishes this screen
			// and opens the task path selection, any other code posts UnlockErr, and a null
			// response counts as a connection failure and posts Error.
			public void run() {	 	
				String StrBusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("VOUCHER_ID", globalVariable.clsVaoucher.str駛車憑單));
				// An empty LRMBusNo falls back to the bus number stored in the EMMC config, so
				// BUS_NO is taken from LRMBusNo whenever it is set.
				if (globalVariable.LRMBusNo.equals(""))
				{
					params.add(new BasicNameValuePair("BUS_NO", StrBusNo));
				}else
				{
					params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
				}
				params.add(new BasicNameValuePair("CheckItems", ""));
				// SendEmpID is the last confirmed ID, not the raw typed or scanned value, so a
				// later failed lookup does not change who is reported.
				params.add(new BasicNameValuePair("UNLOCKER", SendEmpID));
				params.add(new BasicNameValuePair("MEMO", ""));
				String strXML = globalVariable.GetNewWebService("MDT_Bus.asmx/InsertSecurityCheck", params);
				//抓取失敗的情況丟出訊息
				if (strXML != null)
	 			{
	 				// The result is expected to contain a Result element with a ReturnCode
	 				// attribute; the first such element decides the outcome.
	 				org.w3c.dom.Document doc = globalVariable.GetXML(strXML).getOwnerDocument();
		 			org.w3c.dom.NodeList nodesVoucher = doc.getElementsByTagName("Result");
	 				Element eVoucher = (Element) nodesVoucher.item(0);
	 				String StrX = eVoucher.getAttribute("ReturnCode");
	 				//上传为成功
	 				if (StrX.equals("1"))
					{
	 					Intent intent = new Intent();
		    			intent.setClass(SecurityCheckUnlockActivity.this,TaskSelPathActivity.class);
		    			SecurityCheckUnlockActivity.this.finish();
		    			SecurityCheckUnlockActivity.this.startActivity(intent);
					}else
	 				{
	 					SendMsg("UnlockErr", "ok");
	 				}
				}else{
					// Raising the failure counter is what the timer thread later turns into the
					// disconnected icon once it passes 5.
					globalVariable.isConnecting++;
					SendMsg("Error", "ok");
				}		
			}			
		};
		
		private Runnable runGetName = new Runnable() {	
			// Looks up the barcode ID. A non-empty USER_NAME from the first Item confirms the
			// employee; ReturnCode other than "1" or an empty name posts NameNull, and a null
			// response posts NameError.
			public void run() {	 						         
				//連接API傳參數丟出查詢員工姓名
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("USER_ID", empID));
				String strXML = globalVariable.GetNewWebService("MDT_USER.asmx/GetUserName", params);
				//如果為空代表網路中斷
				if (strXML != null)
				{
					org.w3c.dom.Document doc = globalVariable.GetXML(strXML).getOwnerDocument();
					org.w3c.dom.NodeList nodesVoucher = doc.getElementsByTagName("Result");
					Element eVoucher =(Element) nodesVoucher.item(0);
					String StrX = eVoucher.getAttribute("ReturnCode");
					if (StrX.equals("1"))
					{
						org.w3c.dom.NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
						Element e = (Element) nodesRuns.item(0);
						String UserName = e.getAttribute("USER_NAME");
						//如果獲取的值為空代表此員工不存在
						if (UserName.equals(""))
						{
							SendMsg("NameNull","ok");
						}else
						{
							empName = UserName;
							// ID and name are stored before ShowButton is posted, because that
							// branch reads both fields to fill the labels.
							SendEmpID = empID;
							SendMsg("ShowButton", "ok");
							SendMsg("ShowMsg", "確認   員工成功...");
						}
					}else
					{
						SendMsg("NameNull","ok");
					}
				}
				else
				{
					SendMsg("NameError","ok");
				}
			}			
		};
		
		private Runnable runGetName1 = new Runnable() {	
			// Same lookup as runGetName, but for the typed ID in empID1; on success that ID
			// becomes SendEmpID.
			public void run() {	 					         
				//連接API傳參數丟出查詢員工姓名
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("USER_ID", empID1));
				String strXML = globalVariable.GetNewWebService("MDT_USER.asmx/GetUserName", params);
				//如果為空代表網路中斷
				if (strXML != null)
				{
					org.w3c.dom.Document doc = globalVariable.GetXML(strXML).getOwnerDocument();
					org.w3c.dom.NodeList nodesVoucher = doc.getElementsByTagName("Result");
					Element eVoucher =(Element) nodesVoucher.item(0);
					String StrX = eVoucher.getAttribute("ReturnCode");
					if (StrX.equals("1"))
					{
						org.w3c.dom.NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
						Element e = (Element) nodesRuns.item(0);
						String UserName = e.getAttribute("USER_NAME");
						//如果獲取的值為空代表此員工不存在
						if (UserName.equals(""))
						{
							SendMsg("NameNull","ok");
						}else
						{
							empName = UserName;
							SendEmpID = empID1;
							SendMsg("ShowButton", "ok");
							SendMsg("ShowMsg", "確認   員工成功...");
						}
					}else
					{
						SendMsg("NameNull","ok");
					}
				}
				else
				{
					SendMsg("NameError","ok");
				}
			}			
		};
			
		@Override
		protected void onPause() {
			// Only the flag is cleared; threads already asleep finish their current sleep before
			// they notice.
			super.onPause();
			//關閉執行緒
			isRunning = false;
		}
		
		/**
		 * Runs on the barcode thread: it trims the raw receive buffer into a string and hands it
		 * to the UI thread through CheckEmp1, which starts the lookup.
		 */
		private void ChkEmpID()
		{
			int iDatalen = globalVariable.clsBarCodeScan.iDatalen;
			String StrID = new String(globalVariable.clsBarCodeScan.rxData).trim();
			empID = StrID;
			SendMsg("CheckEmp1", "ok");
			Log.d("marco", "securityunlock");
			Log.d("marco","技工id:"+ StrID);	
		}
		

		//调用sendmessage
		private void SendMsg(String Msg,String Value)
		{
			// TxtColor is always 0 here. Msg and Value carry the command name and its argument.
			Bundle countBundle = new Bundle();
			countBundle.putString("Msg",Msg);
			countBundle.putString("Value",Value);
			countBundle.putInt("TxtColor", 0);
			Message msg = new Message();
			msg.setData(countBundle);
			// The no-argument Handler is bound to the looper of the thread that created it, which
			// is the main thread that builds this activity, so messages from worker threads run on
			// the UI thread.
			handleMessageSub.sendMessage(msg);
		}
		
	//判定用的Handle
	private Handler handleMessageSub = new Handler()
    {
		public void handleMessage (Message msg)
		{
			 super.handleMessage(msg);
			 String strMsg = msg.getData().getString("Msg");
			 String strValue = msg.getData().getString("Value");
			 //刷新時間
			 if (strMsg == "Timer")
			 {
				 if (strValue == "1000") {
					 //判斷連線情況
					 if (globalVariable.isConnecting <= 5) {
						((ImageView)findViewById(R.id.SCUnlock_imgConnect)).setImageResource(R.drawable.connecting);
					 }else {
						((ImageView)findViewById(R.id.SCUnlock_imgConnect)).setImageResource(R.drawable.no_connecting);
					}
				 }
			 }
			 //將按鈕隱藏
			 else if (strMsg == "HideButton")
			 {
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(false);
			 }
			 //顯示按鈕
			 else if (strMsg == "ShowButton")
			 {
				((TextView)findViewById(R.id.SCUnlock_txtMenu_3)).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setImageResource(R.drawable.menu_buttom_b);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_2)).setEnabled(true);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(true);
				((TextView)findViewById(R.id.SCUnlock_txtUserID)).setText(SendEmpID);
				((TextView)findViewById(R.id.SCUnlock_txtUserName)).setText(empName);
			 }
			 //解鎖確認
			 else if (strMsg == "Unlock")
			 {
				((ImageView)findViewById(R.id.SCUnlock_imgMsg)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.SCUnlock_txtMsg)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.SCUnlock_btnMsgYes)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.SCUnlock_btnMsgNo)).setVisibility(View.VISIBLE);
				//隐藏按钮
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_2)).setEnabled(false);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(false);
			 }
			 //錯誤隱藏訊息
			 else if (strMsg == "TimerErr")
			 {
				//先隐藏错误提示消息
				((TextView)findViewById(R.id.SCUnlock_txtError)).setVisibility(View.INVISIBLE);
				//並將整個頁面隱藏
				((ImageView)findViewById(R.id.SCUnlock_imgError)).setVisibility(View.INVISIBLE);
				//顯示按鈕
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_2)).setEnabled(true);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(!SendEmpID.equals(""));
			 }
			 //解鎖失敗
			 else if (strMsg == "UnlockErr")
			 {
	
				// Every error branch shows the same text and image panel and starts runErrTimer;
				// UnlockErr leaves the menus as the Unlock branch set them, which was disabled.
				String str = String.format("此員工無法解鎖,請確認.");
				//映入失敗訊息
				((TextView)findViewById(R.id.SCUnlock_txtError)).setText(str);
				//顯出訊息的background框框
				((TextView)findViewById(R.id.SCUnlock_txtError)).setVisibility(View.VISIBLE);
				//並將整個頁面顯示出來
				((ImageView)findViewById(R.id.SCUnlock_imgError)).setVisibility(View.VISIBLE);
				SendMsg("ShowMsg", "解鎖   失敗...");
				//錯誤時隱藏的時間點
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			 }
			 //網路錯誤
			 else if (strMsg == "Error")
			 {
				String str = String.format("網路不穩,解鎖失敗,請重新操作.");
				//映入失敗訊息
				((TextView)findViewById(R.id.SCUnlock_txtError)).setText(str);
				//顯出訊息的background框框
				((TextView)findViewById(R.id.SCUnlock_txtError)).setVisibility(View.VISIBLE);
				//並將整個頁面顯示出來
				((ImageView)findViewById(R.id.SCUnlock_imgError)).setVisibility(View.VISIBLE);
				//隐藏按钮
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_2)).setEnabled(false);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(false);
				SendMsg("ShowMsg", "解鎖   失敗...");
				//錯誤時隱藏的時間點
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			 }
			 //取得車號
			 else if (strMsg == "GetName")
			 {
				//車號
				((TextView)findViewById(R.id.SCUnlock_txtBusNo)).setText(globalVariable.clsConfig.cfgEMMC.strBusNo);	
				// Setting the flag stops runLRMTimer from posting GetName again.
				globalVariable.isBusNoDriverUpdate= true;
			 }
			 //網路錯誤
			 else if (strMsg == "NameError")
			 {
				String str = String.format("網路不穩,請重新操作.");
				//映入失敗訊息
				((TextView)findViewById(R.id.SCUnlock_txtError)).setText(str);
				//顯出訊息的background框框
				((TextView)findViewById(R.id.SCUnlock_txtError)).setVisibility(View.VISIBLE);
				//並將整個頁面顯示出來
				((ImageView)findViewById(R.id.SCUnlock_imgError)).setVisibility(View.VISIBLE);
				//隐藏按钮
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_2)).setEnabled(false);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(false);
				SendMsg("ShowMsg", "確認   員工失敗...");
				//錯誤時隱藏的時間點
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			 }
			 //無此員工
			 else if (strMsg == "NameNull")
			 {
				String str = String.format("查無此員工,請重新操作.");
				//映入失敗訊息
				((TextView)findViewById(R.id.SCUnlock_txtError)).setText(str);
				//顯出訊息的background框框
				((TextView)findViewById(R.id.SCUnlock_txtError)).setVisibility(View.VISIBLE);
				//並將整個頁面顯示出來
				((ImageView)findViewById(R.id.SCUnlock_imgError)).setVisibility(View.VISIBLE);
				//隐藏按钮
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_2)).setEnabled(false);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(false);
				SendMsg("ShowMsg", "確認   員工失敗...");
				//錯誤時隱藏的時間點
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
			 }
			 //顯示提示訊息
			 else if (strMsg == "ShowMsg")
			 {
	
				((TextView)findViewById(R.id.SCUnlock_txtMsg2)).setText(strValue);
			 }
			 //輸入工號時
			 else if (strMsg == "CheckEmp")
			 {
				//隐藏按钮
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_2)).setEnabled(false);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(false);
				 //取出EditText的Data
				empID1 = ((EditText)findViewById(R.id.SCUnlock_edEmpID)).getText().toString();
				//查詢員工姓名
				SendMsg("ShowMsg", "正在   確認員工中...");
				Thread mThread = new Thread(runGetName1);
	 			mThread.start();
			 }
			 //條碼輸入工號時
			 else if (strMsg == "CheckEmp1")
			 {
				//隐藏按钮
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_2)).setEnabled(false);
				((ImageView)findViewById(R.id.SCUnlock_imgMenu_3)).setEnabled(false);
				//查詢員工姓名
				SendMsg("ShowMsg", "正在   確認員工中...");
				Thread mThread = new Thread(runGetName);
	 			mThread.start();
			 }
		}
	};	

	private void AddLight(){
		try { 
			// Steps of 20 clamped to 255; for example 240 becomes 260 then 255, giving a window
			// brightness of 255/255f = 1.0.
			globalVariable.iLightValue =globalVariable.iLightValue +20;
			if (globalVariable.iLightValue>255){
				globalVariable.iLightValue =255;
			}
			WindowManager.LayoutParams ww=getWindow().getAttributes();
			ww.screenBrightness=globalVariable.iLightValue/255f;
			getWindow().setAttributes(ww);
			// The value is applied to this window first and then written to the system setting; if
			// either step throws, the exception is swallowed and the log still runs.
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);
		} catch (Exception e) {
		}
		Log.d("marco","亮度:"+globalVariable.iLightValue);
	}
	private void SubLight(){
		try { 
			// Steps of 20 clamped at 5, not 0; for example 20 becomes 0 then 5, giving 5/255f,
			// about 0.02.
			globalVariable.iLightValue =globalVariable.iLightValue -20;
			if (globalVariable.iLightValue<5){
				globalVariable.iLightValue =5;
			}
			WindowManager.LayoutParams ww=getWindow().getAttributes();
			ww.screenBrightness=globalVariable.iLightValue/255f;
			getWindow().setAttributes(ww);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);
		} catch (Exception e) {
		}
		Log.d("marco","亮度:"+globalVariable.iLightValue);
	}	
}
