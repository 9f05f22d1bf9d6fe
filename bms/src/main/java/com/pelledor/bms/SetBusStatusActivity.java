/*
 * Lets the user choose one of ten status options, confirm the choice on a message panel inside the
 * layout, and then record it. Confirming writes the choice into the shared GlobalVariable taken
 * from the application context, starts a background thread that posts it to a web service until a
 * reply arrives, calls startCarStatus, and switches to TaskOpenActivity. On each resume a message
 * goes through a Handler, which re-checks the option that matches the stored TCEBusStatus string.
 * Every listener looks its views up by id, so SetBtn has to run after setContentView.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetBusStatusActivity extends Activity {
	/**
	 * Shared application object; it holds TCEBusStatus, the package status fields, the config
	 * values and the web-service helper that this screen uses.
	 */
	private GlobalVariable globalVariable;					//宣告全域變數
	/**
	 * A new thread is created on each confirm; it is not stopped when the activity finishes.
	 */
	private Thread mThread_RecordBusStatus;					//宣告執行緒
	
	/**
	 * Set and read only inside runRecordBusStatus, on its background thread.
	 */
	private Date currentDate;
	private SimpleDateFormat dateFormat;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //將android工具列隱藏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //將android全螢幕畫面
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before SetBtn, because every findViewById call below needs this layout to be
        // inflated.
        setContentView(R.layout.activity_busstatus);
        
        //取用全域變數
		globalVariable = (GlobalVariable)getApplicationContext();
        //設置按鈕
        SetBtn();
	}
    
	//設置按鈕
	private void SetBtn(){
		//重選監聽器
		OnClickListener OnClickRadioButton = new  OnClickListener(){  
            @Override 
            public void onClick(View v){
            	// Clears all ten buttons and then checks the clicked one, so at most one of the
            	// ten stays checked whatever their grouping in the layout.
            	setChecked();
            	((RadioButton) v).setChecked(true);                 
            }  
        };
        
        ((RadioButton) findViewById(R.id.RadioButton1)).setOnClickListener(OnClickRadioButton);
        ((RadioButton) findViewById(R.id.RadioButton2)).setOnClickListener(OnClickRadioButton);
        ((RadioButton) findViewById(R.id.RadioButton3)).setOnClickListener(OnClickRadioButton);
        ((RadioButton) findViewById(R.id.RadioButton4)).setOnClickListener(OnClickRadioButton);
        ((RadioButton) findViewById(R.id.RadioButton5)).setOnClickListener(OnClickRadioButton);
        ((RadioButton) findViewById(R.id.RadioButton6)).setOnClickListener(OnClickRadioButton);
        ((RadioButton) findViewById(R.id.RadioButton7)).setOnClickListener(OnClickRadioButton);
        ((RadioButton) findViewById(R.id.RadioButton8)).setOnClickListener(OnClickRadioButton);
        ((RadioButton) findViewById(R.id.RadioButton9)).setOnClickListener(OnClickRadioButton);
        ((RadioButton) findViewById(R.id.RadioButton10)).setOnClickListener(OnClickRadioButton);
        
        //顯示確認視窗並鎖定選項
        ((ImageView) findViewById(R.id.BS_imgMenu_3)).setOnClickListener(new OnClickListener() {
			// Shows the confirm panel and disables both menu images and all ten options, so the
			// selection cannot change while the panel is open; Yes hides the panel, No hides it
			// and enables everything again.
			@Override
			public void onClick(View arg0) {
				((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtMsg)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.VISIBLE);
				
				((ImageView) findViewById(R.id.BS_imgMenu_3)).setEnabled(false);
				((ImageView) findViewById(R.id.BS_imgMenu_5)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton1)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton2)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton3)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton4)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton5)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton6)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton7)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton8)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton9)).setEnabled(false);
				((RadioButton) findViewById(R.id.RadioButton10)).setEnabled(false);
			}
		});
        
        //確認送出監聽器
        ((Button) findViewById(R.id.btnMsgYes)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.txtMsg)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.INVISIBLE);
				
				// Tested in order from 1 to 10, and the first checked button decides the result;
				// if none is checked, no field changes and the thread still posts the current
				// TCEBusStatus.
				if(((RadioButton) findViewById(R.id.RadioButton1)).isChecked()){
					// Buttons 1 to 7 set BusStatus to the single bits 0x01 through 0x40 and store
					// the codes "0" to "5" and "99"; only button 1 also sets DutyStatus.
					globalVariable.tPackage.mTceMonitor.BusStatus = 0x01;
					globalVariable.tPackage.mTceMonitor.DutyStatus = 0x01;
					// The previous code is saved before it is overwritten, but only for buttons 1
					// to 7; buttons 8 and 9 change DutyStatus and the code, and button 10 changes
					// only the code.
					globalVariable.PreTCEBusStatus = globalVariable.TCEBusStatus;
					globalVariable.TCEBusStatus = "0";					
				}
				else if(((RadioButton) findViewById(R.id.RadioButton2)).isChecked()){
					// Example: RadioButton2 gives BusStatus 0x02, PreTCEBusStatus equal to the old
					// code, and TCEBusStatus "1".
					globalVariable.tPackage.mTceMonitor.BusStatus = 0x02;
					globalVariable.PreTCEBusStatus = globalVariable.TCEBusStatus;
					globalVariable.TCEBusStatus = "1";
				}else if(((RadioButton) findViewById(R.id.RadioButton3)).isChecked()){
					globalVariable.tPackage.mTceMonitor.BusStatus = 0x04;
					globalVariable.PreTCEBusStatus = globalVariable.TCEBusStatus;
					globalVariable.TCEBusStatus = "2";
				}else if(((RadioButton) findViewById(R.id.RadioButton4)).isChecked()){
					globalVariable.tPackage.mTceMonitor.BusStatus = 0x08;
					globalVariable.PreTCEBusStatus = globalVariable.TCEBusStatus;
					globalVariable.TCEBusStatus = "3";
				}else if(((RadioButton) findViewById(R.id.RadioButton5)).isChecked()){
					globalVariable.tPackage.mTceMonitor.BusStatus = 0x10;
					globalVariable.PreTCEBusStatus = globalVariable.TCEBusStatus;
					globalVariable.TCEBusStatus = "4";
				}else if(((RadioButton) findViewById(R.id.RadioButton6)).isChecked()){
					globalVariable.tPackage.mTceMonitor.BusStatus = 0x20;
					globalVariable.PreTCEBusStatus = globalVariable.TCEBusStatus;
					globalVariable.TCEBusStatus = "5";
				}else if(((RadioButton) findViewById(R.id.RadioButton7)).isChecked()){
					globalVariable.tPackage.mTceMonitor.BusStatus = 0x40;
					globalVariable.PreTCEBusStatus = globalVariable.TCEBusStatus;
					globalVariable.TCEBusStatus = "99";
				}else if(((RadioButton) findViewById(R.id.RadioButton8)).isChecked()){
					// Leaves BusStatus and PreTCEBusStatus as they were and stores the code "100".
					globalVariable.tPackage.mTceMonitor.DutyStatus = 0x08;
					globalVariable.TCEBusStatus = "100";
				}else if(((RadioButton) findViewById(R.id.RadioButton9)).isChecked()){
					globalVariable.tPackage.mTceMonitor.DutyStatus = 0x10;
					globalVariable.TCEBusStatus = "101";
				}else if(((RadioButton) findViewById(R.id.RadioButton10)).isChecked()){
					globalVariable.TCEBusStatus = "255";
				}
				
				// The thread reads globalVariable.TCEBusStatus when it runs, so the branch above
				// has to finish before start.
				mThread_RecordBusStatus = new Thread(runRecordBusStatus); 	//宣告執行緒
		        mThread_RecordBusStatus.start(); 							//執行緒開始
				// Called right after the recording thread starts, without waiting for the
				// web-service reply.
				globalVariable.clsThread.startCarStatus();
				
				Intent intent = new Intent();
				intent.setClass(SetBusStatusActivity.this, TaskOpenActivity.class);
				// The activity finishes before the next one starts; the recording thread keeps
				// running after that.
				SetBusStatusActivity.this.finish();
				SetBusStatusActivity.this.startActivity(intent);
			}
		});
        
        //取消監聽器
        ((Button) findViewById(R.id.btnMsgNo)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((ImageView) findViewById(R.id.imgMsg)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.txtMsg)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btnMsgYes)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btnMsgNo)).setVisibility(View.INVISIBLE);
				
				((ImageView) findViewById(R.id.BS_imgMenu_3)).setEnabled(true);
				((ImageView) findViewById(R.id.BS_imgMenu_5)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton1)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton2)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton3)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton4)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton5)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton6)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton7)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton8)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton9)).setEnabled(true);
				((RadioButton) findViewById(R.id.RadioButton10)).setEnabled(true);
			}
		});
        
        //回主頁監聽器
        ((ImageView) findViewById(R.id.BS_imgMenu_5)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((ImageView) findViewById(R.id.BS_imgMenu_3)).setEnabled(false);
				((ImageView) findViewById(R.id.BS_imgMenu_5)).setEnabled(false);
				// Both menu images are disabled first, so a second tap before finish takes effect
				// cannot launch another TaskOpenActivity; nothing is recorded on this path.
				Intent intent = new Intent();
				intent.setClass(SetBusStatusActivity.this, TaskOpenActivity.class);
				SetBusStatusActivity.this.finish();
				SetBusStatusActivity.this.startActivity(intent);
			}
		});
	}
	
	//清除所有RadioButton的選取
	private void setChecked(){
		((RadioButton) findViewById(R.id.RadioButton1)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton2)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton3)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton4)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton5)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton6)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton7)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton8)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton9)).setChecked(false);
		((RadioButton) findViewById(R.id.RadioButton10)).setChecked(false);
	}
	
	//執行緒Setbusstatus更新事件
	private Handler handleMessageSub = new Handler() {
		// Created while the activity is constructed, so it is bound to the main thread's looper
		// and may touch the views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only "Msg" decides the action; SendMsg from onResume is the only sender shown.
			String strMsg = msg.getData().getString("Msg");
			msg.getData().getString("Value");
			
			// For SetItem, the stored code is mapped back to its button, the reverse of the
			// mapping in the Yes handler.
			if (strMsg == "SetItem")
			{
				// A code that matches none of the ten values leaves every button as it is.
				if(globalVariable.TCEBusStatus.equals("0")){
					((RadioButton) findViewById(R.id.RadioButton1)).setChecked(true); 
				}else if(globalVariable.TCEBusStatus.equals("1")){
					((RadioButton) findViewById(R.id.RadioButton2)).setChecked(true); 
				}else if(globalVariable.TCEBusStatus.equals("2")){
					((RadioButton) findViewById(R.id.RadioButton3)).setChecked(true); 
				}else if(globalVariable.TCEBusStatus.equals("3")){
					((RadioButton) findViewById(R.id.RadioButton4)).setChecked(true); 
				}else if(globalVariable.TCEBusStatus.equals("4")){
					((RadioButton) findViewById(R.id.RadioButton5)).setChecked(true); 
				}else if(globalVariable.TCEBusStatus.equals("5")){
					((RadioButton) findViewById(R.id.RadioButton6)).setChecked(true); 
				}else if(globalVariable.TCEBusStatus.equals("99")){
					((RadioButton) findViewById(R.id.RadioButton7)).setChecked(true); 
				}else if(globalVariable.TCEBusStatus.equals("100")){
					((RadioButton) findViewById(R.id.RadioButton8)).setChecked(true); 
				}else if(globalVariable.TCEBusStatus.equals("101")){
					((RadioButton) findViewById(R.id.RadioButton9)).setChecked(true); 
				}else if(globalVariable.TCEBusStatus.equals("255")){
					((RadioButton) findViewById(R.id.RadioButton10)).setChecked(true); 
				}
			}	
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posting through the Handler defers the re-check to a later pass of the main loop, after
		// onResume returns.
		SendMsg("SetItem","ok");
	}
	
	//送出訊息給Handler
	private void SendMsg(String Msg, String Value) {
		// The Bundle carries the keys that handleMessage reads back.
		Bundle countBundle = new Bundle();
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);
		countBundle.putInt("TxtColor", 0);

		Message msg = new Message();
		msg.setData(countBundle);

		// Queued on the main thread's message queue, not handled inline.
		handleMessageSub.sendMessage(msg);
	}
	
    /**
     * Runs on mThread_RecordBusStatus and blocks that thread until the web service returns a
     * non-null reply.
     */
    private Runnable runRecordBusStatus = new Runnable() {
		@Override
		public void run() {
			// A new formatter fixed to GMT+08:00 is built on each run, so the timestamp is in that
			// zone whatever zone the device uses.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	        
	        currentDate = new Date(System.currentTimeMillis());
			
	        String strDate ="" ;
	        
	        // When isDateCorrect is false, the device date is not used and only the time part is
	        // kept.
	        if(globalVariable.isDateCorrect){
	        	strDate = dateFormat.format(currentDate.getTime());
	        }else{
	        	// Keeps the text after the first space of the formatted value; for example,
	        	// "<date> 13:05:09" becomes strTodayDate + " 13:05:09".
	        	strDate = globalVariable.strTodayDate + " " + 
						dateFormat.format(currentDate.getTime()).substring(dateFormat.format(currentDate.getTime()).indexOf(" ") + 1);
	        }
	        
    		List <NameValuePair> params = new ArrayList<NameValuePair>();
    	    // Uses the LRM bus number when it is set, and falls back to the configured bus number
    	    // when it is empty; the employee id below follows the same rule.
    	    params.add(new BasicNameValuePair("bus_no", (globalVariable.LRMBusNo.equals(""))?globalVariable.clsConfig.cfgEMMC.strBusNo:globalVariable.LRMBusNo));
    	    params.add(new BasicNameValuePair("emp_ID", (globalVariable.LRMDriverId.equals(""))?globalVariable.clsConfig.cfgSD.strDriID:globalVariable.LRMDriverId));
    	    params.add(new BasicNameValuePair("RequestTime", strDate));
    	    // Sends the string code chosen on confirm, such as "2" for RadioButton3, not the
    	    // BusStatus bit.
    	    params.add(new BasicNameValuePair("BusStatus",  globalVariable.TCEBusStatus));
    	    params.add(new BasicNameValuePair("DutyStatus", globalVariable.TCEBusStatus));
    		
    	    // A null reply means no reply yet; the loop below ends only when a non-null reply
    	    // arrives.
    	    String strXML = null;
       		
       		//重試直到取得回應
       		while (strXML == null) {
       			// The request is sent only while isConnecting is at most 5; otherwise this pass
       			// just waits and checks again.
       			if (globalVariable.isConnecting <= 5)
   					strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordMOTCBusStatus",params);
   					
       			if (strXML == null) {
       				// SleepMain(12000) sets the wait between attempts, and it follows each pass
       				// that has no reply.
       				Thread.yield();
					globalVariable.SleepMain(12000);
       			}
       		}
		}
	};
}
