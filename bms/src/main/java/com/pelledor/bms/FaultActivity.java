/*
 * Lets a driver report an accident or a breakdown for the current voucher run. A radio group picks
 * the kind of event, and that choice switches one cause spinner between two fixed lists and sets
 * the note text. Tapping imgMenu20_3 locks the inputs and starts runBusFault on a new thread. That
 * thread gathers voucher, GPS, driver and passenger data from GlobalVariable, posts it to the
 * BusFault web service, and then messages the handler, which finishes this screen and opens the
 * one chosen by iCurActivity. While the screen is resumed, a timer thread asks the handler every
 * ten seconds to refresh the connection icon, and the volume keys step the screen brightness.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FaultActivity extends Activity {

	private GlobalVariable globalVariable;
	/**
	 * Set in onResume and cleared in onPause; the timer loop ends once it reads false.
	 */
	private boolean isRunning=false;
	/**
	 * Volatile so each timer loop sees the newest thread started by onResume and can tell that it
	 * has been replaced.
	 */
	private volatile Thread mTimerThread;
	/**
	 * Both adapters are built once in onCreate and swapped into the same spinner by the radio
	 * listener.
	 */
	private ArrayAdapter<String> 	adlist_Fault,adlist_Accident;
	/**
	 * Items shown by adlist_Fault; the spinner text is sent as FWS.
	 */
	private String[] strFault={"冷卻系統","水管","皮帶","引擎系統","電器系統","變速箱","轉向系統","煞車系統","懸吊系統","冷氣系統","車身","輪胎"};
	/**
	 * Items shown by adlist_Accident, which is also the spinner's starting list.
	 */
	private String[] strAccident={"擦撞行人","擦撞機車","擦撞汽車","追撞前車","被後車追撞","自撞障礙物","其它"};
	
	/**
	 * Returns true for every key, so volume keys only change brightness and no key, back included,
	 * gets its default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
        {
        	SubLight();
        }
        else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)
        {
        	AddLight();
        }
        return true;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or the framework rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fault);
        
        // The application object holds the voucher, bus, config and brightness state shared with
        // the other activities.
        globalVariable = (GlobalVariable) getApplicationContext();
        
        
        adlist_Fault = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strFault);
		adlist_Fault.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adlist_Accident = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strAccident);
		adlist_Accident.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The spinner list and note text set here are the same values the radio0 branch sets.
		Spinner sp = (Spinner) findViewById(R.id.spinner1);
		sp.setAdapter(adlist_Accident);
		
		EditText txtNote = (EditText) findViewById(R.id.txtNote);
		txtNote.setText("事故車輛數:0\n受傷人數:0\n肇責初估:無");
		
        SetBtn();
	}
	private void SetBtn()
	{
		RadioGroup rgGroup=(RadioGroup)findViewById(R.id.radioGroup1);
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int index = group.indexOfChild(findViewById(checkedId));
				// radio0 shows accident causes and a preset note; radio1 shows breakdown causes
				// and clears the note; any other id hides the label and spinner and clears the
				// note.
				switch(checkedId)
				{
				case R.id.radio0:
					((TextView)findViewById(R.id.txtFaultSub)).setText("事故原因");
					((TextView)findViewById(R.id.txtFaultSub)).setVisibility(View.VISIBLE);
					((Spinner) findViewById(R.id.spinner1)).setVisibility(View.VISIBLE);
					((Spinner) findViewById(R.id.spinner1)).setAdapter(adlist_Accident);
					(((EditText)findViewById(R.id.txtNote))).setText("事故車輛數:0\n受傷人數:0\n肇責初估:無");
					break;
				case R.id.radio1:
					((TextView)findViewById(R.id.txtFaultSub)).setText("拋錨原因");
					((TextView)findViewById(R.id.txtFaultSub)).setVisibility(View.VISIBLE);
					((Spinner) findViewById(R.id.spinner1)).setVisibility(View.VISIBLE);
					((Spinner) findViewById(R.id.spinner1)).setAdapter(adlist_Fault);
					(((EditText)findViewById(R.id.txtNote))).setText("");
					break;		
				default:
					((TextView)findViewById(R.id.txtFaultSub)).setVisibility(View.INVISIBLE);
					((Spinner) findViewById(R.id.spinner1)).setVisibility(View.INVISIBLE);
					(((EditText)findViewById(R.id.txtNote))).setText("");
					break;
				}
				
			}
		});
		((ImageView) this.findViewById(R.id.imgMenu20_5)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values 1 to 4 of iCurActivity pick the activity to return to; for any other
				// value no case sets a target class.
				Intent intent=new Intent();
				switch(globalVariable.clsActivitySelect.iCurActivity)
				{
				case 1:
					intent.setClass(FaultActivity.this, TaskMainActivity.class);
					break;
				case 2:
					intent.setClass(FaultActivity.this, TaskSelPathActivity.class);
					break;
				case 3:
					intent.setClass(FaultActivity.this, TaskOpenActivity.class);
					break;
				case 4:
					intent.setClass(FaultActivity.this, AddFuelActivity.class);
					break;
				}
				
				FaultActivity.this.finish();
				FaultActivity.this.startActivity(intent);
				
				
			}
		});
		((ImageView) this.findViewById(R.id.imgMenu20_3)).setOnClickListener(new View.OnClickListener() {
			// Locks the spinner, note and all four radio buttons so the report stays fixed while
			// runBusFault reads them; no shown code unlocks them, since the handler finishes the
			// screen afterwards.
			@Override
			public void onClick(View v) {
				((Spinner) findViewById(R.id.spinner1)).setEnabled(false);
				((EditText) findViewById(R.id.txtNote)).setEnabled(false);
				((RadioButton) findViewById(R.id.radio0)).setEnabled(false);
				((RadioButton) findViewById(R.id.radio1)).setEnabled(false);
				((RadioButton) findViewById(R.id.radio2)).setEnabled(false);
				((RadioButton) findViewById(R.id.radio3)).setEnabled(false);
				
				Thread mThread=new Thread(runBusFault);
				mThread.start();		
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The timer loop sees this only after its current ten second sleep ends.
		isRunning=false;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A count of 5 or less shows the connected icon and anything above shows the other; the
		// timer message applies the same rule.
		if(globalVariable.isConnecting <=5){
			((ImageView) this.findViewById(R.id.imgConnect_20)).setImageResource(R.drawable.connecting);
		}else{
			((ImageView) this.findViewById(R.id.imgConnect_20)).setImageResource(R.drawable.no_connecting);
		}
		((TextView) this.findViewById(R.id.txtTaskID_20)).setText(globalVariable.clsVaoucher.str駛車憑單);
		((TextView) this.findViewById(R.id.txtTaskDate_20)).setText(globalVariable.clsVaoucher.str憑單日期);
		// iIndex picks the cvo entry whose driver, car and route are shown; runBusFault uses the
		// same index for BUS_Route.
		int ss=globalVariable.clsVaoucher.iIndex;
		((TextView) this.findViewById(R.id.txtEmpID_20)).setText(globalVariable.clsVaoucher.cvo[ss].str駕駛ID);
		((TextView) this.findViewById(R.id.txtName_20)).setText(globalVariable.clsVaoucher.cvo[ss].str駕駛姓名);
		((TextView) this.findViewById(R.id.txtCarID_20)).setText(globalVariable.clsVaoucher.cvo[ss].str車號);
		((TextView) this.findViewById(R.id.txtRoute_20)).setText(globalVariable.clsVaoucher.cvo[ss].str路線編號);
		String strPeople=String.valueOf(globalVariable.clsBusStatus.iBusPeople);
		((TextView) this.findViewById(R.id.txtSeat_20)).setText(strPeople);
		
		// Each resume sets isRunning and starts a new timer thread; an older one ends at its next check.
		isRunning=true;
		mTimerThread=new Thread(runTimer);
		mTimerThread.start();
	}
	private Runnable runBusFault=new Runnable()
	{
		@Override
		public void run() {
			String strVoucherID=globalVariable.clsVaoucher.str駛車憑單;
			String strVoucherDT=globalVariable.clsVaoucher.str憑單日期;
			// For a date "A", id "B" and run "2", TVIDS becomes "A,B.2".
			String strTVIDS=strVoucherDT+","+strVoucherID+"."+globalVariable.clsVaoucher.str趟次;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Times are formatted in a fixed UTC+8 zone, whatever zone the device uses.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate="";
			// When isDateCorrect is true, the full device date and time are sent unchanged.
			if(globalVariable.isDateCorrect==true){
				strDate=sdf.format(dt.getTime());
			}else{
				// The device date is replaced by strTodayDate, and the time part of the formatted
				// value is kept from just after its separating space.
				strDate=globalVariable.strTodayDate+" "+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ")+1);
			}
			String strFW="";
			
					
			String strFWS="";
			RadioGroup rgCurGroup=(RadioGroup)findViewById(R.id.radioGroup1);
			RadioButton rbView = (RadioButton) FaultActivity.this.findViewById(rgCurGroup.getCheckedRadioButtonId());
			// The checked button's own label becomes FW, so the checks below depend on the exact
			// text of those buttons.
			strFW=rbView.getText().toString();
			
			// FWS takes the spinner item only when FW matches one of these two labels; for any
			// other choice it stays empty.
			if(strFW.equals("行車肇事")){
				Spinner spFW = (Spinner) findViewById(R.id.spinner1);

				strFWS=spFW.getSelectedItem().toString();
			}
			
			if(strFW.equals("中途拋錨")){
				Spinner spFW = (Spinner) findViewById(R.id.spinner1);

				strFWS=spFW.getSelectedItem().toString();
			}
			EditText txtNote = (EditText) findViewById(R.id.txtNote);
			String strNote=txtNote.getText().toString();
			// The form fields are sent under these exact key names; they mix voucher data, live
			// GPS and passenger count, and the driver id from config.
			List<NameValuePair> params=new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("BUS_NO",globalVariable.clsConfig.cfgEMMC.strBusNo));
            params.add(new BasicNameValuePair("MDT_DT",strDate));
            params.add(new BasicNameValuePair("TVIDS",strTVIDS));
            params.add(new BasicNameValuePair("TVID",strVoucherID));
            params.add(new BasicNameValuePair("VoucherDT",strVoucherDT));
            params.add(new BasicNameValuePair("RUNS",globalVariable.clsVaoucher.str趟次));
            params.add(new BasicNameValuePair("GPS_Long",globalVariable.clsBusStatus.Gps_Long));
            params.add(new BasicNameValuePair("GPS_Lat",globalVariable.clsBusStatus.Gps_Lat));
            params.add(new BasicNameValuePair("BUS_Drv",globalVariable.clsConfig.cfgSD.strDriID));
            params.add(new BasicNameValuePair("BUS_Route",globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號));
            params.add(new BasicNameValuePair("BUS_People",String.valueOf(globalVariable.clsBusStatus.iBusPeople)));
            params.add(new BasicNameValuePair("FW",strFW));
            params.add(new BasicNameValuePair("FWS",strFWS));
            params.add(new BasicNameValuePair("Note",strNote));
            // The handler message below is posted only after this call returns.
            globalVariable.GetWebService("BusStatus.asmx/BusFault",params);
            
            // Navigation is left to the handler, so the finish and the start of the next activity
            // run on the main thread.
            SendMsg("BusFault","");
			
		}
		
	};
	//====================集中計時器=======================
	private Runnable runTimer=new Runnable()
	{
		@Override
		public void run() {
			// Each pass sleeps 10 s and then posts a Timer message. The loop exits when the screen
			// pauses or when onResume has replaced mTimerThread, so after a pause and resume at
			// most one loop keeps posting.
			while(isRunning && Thread.currentThread()==mTimerThread){
				globalVariable.Sleep(1000*10);
				SendMsg("Timer","1000");
			}
		}
		
	};
	//====亮度減=========================
    private void SubLight()
    {
    	try{
    	// Each press lowers the level by 20, with a floor of 5; for example 17 gives -3, then 5,
    	// and the window brightness becomes 5/255, about 0.02.
    	globalVariable.iLightValue=globalVariable.iLightValue-20;
    	if(globalVariable.iLightValue<5){globalVariable.iLightValue=5;}
       	WindowManager.LayoutParams layoutParams=this.getWindow().getAttributes();
    	layoutParams.screenBrightness=((float)globalVariable.iLightValue)/255f;//这里设置的是当前窗口亮度  
    	this.getWindow().setAttributes(layoutParams);
    	// Any failure in the window or system setting is swallowed, and the level is still logged.
    	Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);//永久改變螢幕亮度不會改變模式
    	}catch(Exception e){}
    	Log.d("appdebug","亮度:"+globalVariable.iLightValue);
    }
    //====亮度加============
    private void AddLight()
    {
    	try{
    	// Each press raises the level by 20, capped at 255; for example 250 gives 270, then 255,
    	// which is full window brightness 1.0.
    	globalVariable.iLightValue=globalVariable.iLightValue+20;
    	if(globalVariable.iLightValue>255){globalVariable.iLightValue=255;}
    	WindowManager.LayoutParams layoutParams=this.getWindow().getAttributes();
    	layoutParams.screenBrightness=((float)globalVariable.iLightValue)/255f;//这里设置的是当前窗口亮度  
    	this.getWindow().setAttributes(layoutParams);
    	Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);//永久改變螢幕亮度不會改變模式
    	
    	}catch(Exception e){}
    	Log.d("appdebug","亮度:"+globalVariable.iLightValue);
    }
	//==訊息的處理=====Start
		private Handler handleMessageSub = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Msg picks the action and Value qualifies it; TxtColor is read but plays no part
				// below.
				String strMsg=msg.getData().getString("Msg");
				String strValue=msg.getData().getString("Value");
				int iTxtColor=msg.getData().getInt("TxtColor");
				
				// Timer messages only refresh the connection icon, and only when Value is "1000",
				// which is what runTimer sends.
				if(strMsg=="Timer"){
				if(strValue=="1000"){
					if(globalVariable.isConnecting <=5){
					((ImageView) FaultActivity.this.findViewById(R.id.imgConnect_20)).setImageResource(R.drawable.connecting);
					}else{
					((ImageView) FaultActivity.this.findViewById(R.id.imgConnect_20)).setImageResource(R.drawable.no_connecting);
					}
				}
				}else if(strMsg=="BusFault"){
					// Uses the same iCurActivity mapping as the imgMenu20_5 listener, so a sent
					// report returns to the same screen.
					Intent intent=new Intent();
					switch(globalVariable.clsActivitySelect.iCurActivity)
					{
					case 1:
						intent.setClass(FaultActivity.this, TaskMainActivity.class);
						break;
					case 2:
						intent.setClass(FaultActivity.this, TaskSelPathActivity.class);
						break;
					case 3:
						intent.setClass(FaultActivity.this, TaskOpenActivity.class);
						break;
					case 4:
						intent.setClass(FaultActivity.this, AddFuelActivity.class);
						break;
					}
					
					FaultActivity.this.finish();
					FaultActivity.this.startActivity(intent);
				}
			}

		};
		/**
		 * The handler was created with the activity on the main thread, so worker threads reach
		 * the views through these messages; this form always sends a color of 0.
		 */
		private void SendMsg(String strMsg,String strValue)
		{
			Bundle countBundle = new Bundle();
			countBundle.putString("Msg",strMsg);
			countBundle.putString("Value",strValue);
			countBundle.putInt("TxtColor",0);
			Message msg = new Message();
			msg.setData(countBundle);
			handleMessageSub.sendMessage(msg);
		}
		/**
		 * Same as the two-argument form, but the caller chooses the color value.
		 */
		private void SendMsg(String strMsg,String strValue,int iTxtColor)
		{
			Bundle countBundle = new Bundle();
			countBundle.putString("Msg",strMsg);
			countBundle.putString("Value",strValue);
			countBundle.putInt("TxtColor",iTxtColor);
			Message msg = new Message();
			msg.setData(countBundle);
			handleMessageSub.sendMessage(msg);
		}
}
