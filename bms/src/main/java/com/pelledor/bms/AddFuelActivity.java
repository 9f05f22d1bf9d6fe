/*
 * Records one refuelling for the vehicle on a screen whose fields are filled by hand or from
 * scanned codes, then posts the record to a fuel web service and returns to one of two task pages.
 * Worker threads (status timer, barcode reader, upload, error reset) never touch views themselves;
 * each calls SendMsg, and handleMessageSub applies the matching change on the thread that built
 * the activity. onResume sets isRunning and starts the timer and barcode threads, and onPause
 * clears the flag so their loops end. clsFuel is the shared record: the scanner thread and the
 * save button write it, and the upload runnable reads it.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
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
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddFuelActivity extends Activity{
	private DynamicGuiSetting dynamicGuiS;
    /**
     * Volatile because worker threads poll it while the main thread sets it in onResume and
     * onPause.
     */
    private volatile boolean isRunning = false;
    /**
     * Holds the newest timer thread; an older loop sees it no longer matches and exits, even if
     * isRunning is true again after a quick pause and resume.
     */
    private volatile Thread mTimerThread = null;
    private volatile Thread mBarcodeThread = null;
    public ClassFuel clsFuel;
	private MediaPlayer mp1;
	private GlobalVariable globalVariable;
	public ArrayAdapter adFuel;
	/**
	 * Key, read with default 0, that picks where to go after leaving: 2 means TaskSelPathActivity,
	 * anything else TaskMainActivity.
	 */
	private final static String fuelField = "FUEL"; 
	/**
	 * Name of the SharedPreferences file that holds fuelField.
	 */
	private final static String data = "DATA"; 	
	private int FrontPage;
	private SharedPreferences settings = null;
    /**
     * Started after each failure; after one second it sends "Error", which hides the error icon
     * and text and re-enables the save button.
     */
    private Runnable runError = new Runnable() {   
    	
        public void run() {                	    
        	globalVariable.Sleep(1000);
        	SendMsg("Error", "");
        }     	
    };
    /**
     * Runs off the main thread because the web service call blocks. Sends the scanned or typed
     * record, with fixed "0" values for emp_ID and vpk and mileage from globalVariable.OBDTotalKM.
     */
    private Runnable runUpFuel = new Runnable() {
        public void run() {
        	int iIndex = globalVariable.clsVaoucher.iIndex;	
    		String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
    		
          	Log.d("tony","車號:"+clsFuel.str車號);
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("bus_no",clsFuel.str車號));
            params.add(new BasicNameValuePair("emp_ID","0"));
        	params.add(new BasicNameValuePair("vpk","0"));        
           	Log.d("tony","日期:"+clsFuel.str日期);
        	params.add(new BasicNameValuePair("GAS_date",clsFuel.str日期));
          	Log.d("tony","站點:"+clsFuel.str站點);
        	params.add(new BasicNameValuePair("GAS_station",clsFuel.str站點));
        	Log.d("tony","總價:"+clsFuel.str總價);
        	params.add(new BasicNameValuePair("price_total",clsFuel.str總價));
         	Log.d("tony","公升:"+clsFuel.str公升);
        	params.add(new BasicNameValuePair("Liter",clsFuel.str公升));
            Log.d("tony","種類:"+clsFuel.str種類);
        	params.add(new BasicNameValuePair("GAS_ID",clsFuel.str種類));
        	Log.d("tony","單價:"+clsFuel.str單價);
        	// 空單價時送 0.0
        	if (clsFuel.str單價.equals("")) {
				params.add(new BasicNameValuePair("price_unit","0.0"));
			} else {
        		params.add(new BasicNameValuePair("price_unit",clsFuel.str單價));	
			}
        	params.add(new BasicNameValuePair("mileage",globalVariable.OBDTotalKM));	
        	
        	Log.d("tony","params:"+params);
        	String strXML = globalVariable.GetFuelWebService("MDT_Fuel.asmx/AddFuel",params);

        	    // "repeat" means a duplicate fuel ticket and null means a network failure; both go
        	    // to UpFuelFail. Any other reply counts as saved and "10" leaves the screen.
        	    if (strXML == "repeat") {
        	    Log.d("tony","repeat");
				SendMsg("UpFuelFail","油票重複，存檔失敗，請重新操作");
			    } else if(strXML == null){
				SendMsg("UpFuelFail","網路不穩，存檔失敗，請重新操作");
			    } else {
				SendMsg("Fuel","10");											
		}

        } 
        
    };  	  	
    /**
     * Posts "Timer" every 10 s so the handler can refresh the connection icon.
     */
    private Runnable runTimer = new Runnable() {
        public void run() {        	
       	 	while(isRunning==true && Thread.currentThread() == mTimerThread){
       	 		globalVariable.Sleep(10000);
       	 		SendMsg("Timer","1000");    	 		
        	}
        }  
    };
  	

	/**
	 * Polls the scanner every 100 ms while running. A read with data is decoded as BIG5, trimmed
	 * and stripped of CR and LF, and the number of underscores picks the layout. Data with any
	 * other count is ignored.
	 */
	private Runnable runBarcode= new Runnable() {  //掃碼
    	public void run() {
    		String strData = "";
    		int rxlen = 0;
			try {

				// The result of this first read is never examined, so data returned by it is
				// discarded.
				rxlen = globalVariable.clsBarCodeScan.BarCodeRead();
				
				while(isRunning == true && Thread.currentThread() == mBarcodeThread){
		 	 		try {
		 	 			rxlen = globalVariable.clsBarCodeScan.BarCodeRead();			 	 			
		 	 			if(rxlen>0){
		 	 				try {
		 	 		 			strData = new String(globalVariable.clsBarCodeScan.rxData,"BIG5").trim();
		 	      	    		
		 	      	    		String strData2 = strData.replace("\r", "");
				 	      	    strData2 = strData2.replace("\n", "");
				 	      	    Log.d("tony", strData2);
				 	      	     
		 	          	    	// 計算底線數量，決定條碼格式
		 	          	    	int iCnt = 0;
		 	          	    	// Counts underscores by moving past each match, e.g.
		 	          	    	// "10.5_30.2_317_A" finds them at 4, 9 and 13 for a count of 3.
		 	          	    	// The loop stops at index 0 as well as at -1, so a string that
		 	          	    	// starts with an underscore counts as zero and is ignored.
		 	          	    	for(int i = strData2.indexOf("_",0); i > 0; i++, i = strData2.indexOf("_",i)){
		 	          	    		iCnt++;
		 	          	    	}
		 	          	    	
             	             // liters_unitprice_total_station. Commas are removed from the total,
             	             // so "1,234" becomes "1234". The "3" message copies liters, total and
             	             // station into their edit boxes; unit price stays only in clsFuel.
             	             if (iCnt == 3) {
             	            	 // 公升_單價_總價_站點
             	            	 int iIndex1 = strData2.indexOf("_");
             	            	 int iIndex2 = strData2.indexOf("_", iIndex1+1); 
             	            	 int iIndex3 = strData2.indexOf("_", iIndex2+1);             	            	 
             	   	             String strCap = strData2.substring(0,iIndex1);
             	            	 String strSingle = strData2.substring(iIndex1+1,iIndex2);
             	            	 String strMoney = strData2.substring(iIndex2+1,iIndex3);
             	            	 String strStation = strData2.substring(iIndex3+1);
             	            	 strMoney = strMoney.replace(",", "");
             	            	 clsFuel.str公升 = strCap;
             	            	 clsFuel.str單價 = strSingle;
             	            	 clsFuel.str總價 = strMoney;
             	            	 clsFuel.str站點 = strStation;
             	            	 SendMsg("Fuel","3");
             				}	else if(iCnt == 2){
			 	          		// 日期_車號_種類
			 	          		int iIndex1 = strData2.indexOf("_");
			 	          		int iIndex2 = strData2.indexOf("_", iIndex1+1);  
				 	      	    String strDt = strData2.substring(0,iIndex1).trim();
				 	      	    strDt = strDt.replace("/", "-");
				 	      	    String strBusNo= strData2.substring(iIndex1+1,iIndex2).trim();
				 	      	    String strType = strData2.substring(iIndex2+1).trim();
				 				Log.d("tony", "QRcode日期:" + strDt);
									clsFuel.str日期 = strDt;
									clsFuel.str車號 = strBusNo;
									clsFuel.str種類 = strType;
									SendMsg("Fuel","2");
				 			}
	 	      	} catch(Exception ex){
 	      	    		// A bad payload, such as a substring range that fails, is logged here and
 	      	    		// the loop keeps polling.
 	      	    		ex.printStackTrace();
 	      	    	}
	 	 	 		}

    	    } catch(Exception ex){
    	    }		    	    	
			    	    	
			    	    	globalVariable.Sleep(100);
			    	    }
			    	    			} catch (Exception e2) {
    	   	}
		}
	
	};
	/**
	 * Built with the no-argument constructor in a field initializer, so it posts to the thread
	 * that created the activity and may touch views. Messages carry a "Msg" key and a "Value" key.
	 */
	private Handler handleMessageSub= new Handler() { 
	@Override 
	public void handleMessage(Message msg) {
			super.handleMessage(msg); 
 				String strMsg = msg.getData().getString("Msg");
	 			String strValue = msg.getData().getString("Value");
	 			int iColor = msg.getData().getInt("TxtColor");
	 			if(strMsg == "Timer"){
	 				if(strValue == "1000"){
	 					// A count of 5 or less shows the connected icon; above 5 shows the
	 					// disconnected one.
	 					if(globalVariable.isConnecting <= 5){
	 						((ImageView)findViewById (R.id.imgConnect_4)).setImageResource(R.drawable.connecting);
	 					} else {
		 					((ImageView)findViewById (R.id.imgConnect_4)).setImageResource(R.drawable.no_connecting);	 						
	 					}
	 				}
	 			} else if(strMsg == "ShowMsg") {
	 				((TextView)findViewById (R.id.txtMsg1_1)).setText(strValue);
	 			} else if (strMsg == "Fuel") {
	 				if(strValue == "2"){
	 					((EditText) findViewById(R.id.edDate)).setText(clsFuel.str日期);
						Spinner sp = (Spinner) findViewById(R.id.spinner1);
		 			 String text = clsFuel.str種類;
						int pos = adFuel.getPosition(text);
						sp.setSelection(pos);
	 				} else if (strValue == "3"){
	 					((EditText) findViewById(R.id.edCap)).setText(clsFuel.str公升);
	 					((EditText) findViewById(R.id.ed_Money)).setText(clsFuel.str總價);
	 					((EditText) findViewById(R.id.edStation)).setText(clsFuel.str站點);
	 					
	 				} else if (strValue == "10") {
	 					// Same routing as the return button in SetBtn, used here once an upload
	 					// succeeds.
	 					settings = getSharedPreferences(data,0);
	 					FrontPage = settings.getInt(fuelField,0);	  		  	
	 					Log.d("tony","front:"+FrontPage);
	 					if(FrontPage == 2){
	 						Intent intent = new Intent();
	 						intent.setClass(AddFuelActivity.this,TaskSelPathActivity.class);				
	 						finish();
	 						startActivity(intent);        
	 					} else {
	 						Intent intent = new Intent();
	 						intent.setClass(AddFuelActivity.this,TaskMainActivity.class);				
	 						finish();
	 						startActivity(intent);    
	 					}
	 				}
	 			} else if(strMsg == "Error"){
						((ImageView)findViewById (R.id.imgError4)).setVisibility(View.INVISIBLE);
						((TextView)findViewById (R.id.txtError_4)).setVisibility(View.INVISIBLE);
						((ImageView) findViewById(R.id.imgMenu4_2)).setEnabled(true);	//確認存檔鍵
	 			} else if(strMsg == "UpFuelFail"){
	 				((ImageView)findViewById (R.id.imgError4)).setVisibility(View.VISIBLE);
 					((TextView)findViewById (R.id.txtError_4)).setVisibility(View.VISIBLE);
 					((TextView)findViewById (R.id.txtError_4)).setText(strValue);
 					// A message posted from inside the handler is queued, so the status text
 					// updates after this branch ends.
 					SendMsg("ShowMsg","存檔   失敗...");
 					// Starts the one-second reset; the save button stays disabled until runError
 					// sends "Error".
 					Thread mThread = new Thread(runError);
	                mThread.start();   //reset Error icon
	 			} 
	      
	 }
 };
 
 /**
  * Every key is reported as consumed and super.onKeyDown is never called, so no key gets default
  * handling on this screen.
  */
 public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	 if (keyCode == KeyEvent.KEYCODE_BUTTON_C) {		 //sos_key
    		 // SOS number "0" opens the direct SOS screen; any other value opens the choice
    		 // screen.
    		 if(globalVariable.clsConfig.SosNumber.equals("0")){
		    	 Intent intent = new Intent();
					intent.setClass(AddFuelActivity.this,SosActivity.class);				
					finish();
					startActivity(intent);        
		     } else {
		    	 Intent intent = new Intent();
					intent.setClass(AddFuelActivity.this,SosChoiceActivity.class);				
					finish();
					startActivity(intent); 
		     }
	 	} else if (keyCode == KeyEvent.KEYCODE_MENU) {	 //menu_key
							  	 
		 } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			 SubLight();
		 } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { //25(-)  24(+)			 
			 AddLight();
	 	}
	 return true;
 }
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which is why the layout is set
		// only after the window flags.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   //不要顯示title    		
		
		setContentView(R.layout.activity_add_fuel);
		clsFuel = new ClassFuel();
		// The four fuel types; the spinner selection is matched against these exact strings when a
		// scanned type is shown.
		adFuel = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, new String[] {
						"超級柴油", "92無鉛", "95無鉛", "98無鉛"});
        
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		adFuel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adFuel);
		
		// The application object doubles as the shared state holder, so this cast needs the app's
		// Application class to be GlobalVariable.
		globalVariable = (GlobalVariable) getApplicationContext();
		mp1 = MediaPlayer.create(this, R.raw.fuel);
		SetBtn();		
				
		
			} 
	private void SetBtn(){
		((ImageView) findViewById(R.id.imgMenu4_5)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				settings = getSharedPreferences(data,0);
				FrontPage = settings.getInt(fuelField,0);	  		  	
				Log.d("tony","front:"+FrontPage);
				if(FrontPage == 2){
					Intent intent = new Intent();
					intent.setClass(AddFuelActivity.this,TaskSelPathActivity.class);				
					finish();
					startActivity(intent);        
				} else {
					Intent intent = new Intent();
					intent.setClass(AddFuelActivity.this,TaskMainActivity.class);				
					finish();
					startActivity(intent);    
				}
			}
		});

		((ImageView) findViewById(R.id.imgMenu4_2)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// A bus number from a scanned date_busno_type code is kept; only an empty one
				// falls back to the configured bus number.
				if(clsFuel.str車號.equals("")){
					clsFuel.str車號 = globalVariable.clsConfig.cfgEMMC.strBusNo;
				}
				clsFuel.str公升 = ((EditText) findViewById(R.id.edCap)).getText().toString();
				clsFuel.str總價 = ((EditText) findViewById(R.id.ed_Money)).getText().toString();
				clsFuel.str站點 = ((EditText) findViewById(R.id.edStation)).getText().toString();
				clsFuel.str日期 = ((EditText) findViewById(R.id.edDate)).getText().toString();
				Spinner spinner = (Spinner) findViewById(R.id.spinner1);
	 			String text = spinner.getSelectedItem().toString();
	 			clsFuel.str種類 = text;

				// Liters, total, date and station must all be non-empty; unit price may be blank
				// and is sent as "0.0".
				boolean bOk = true;
				if(clsFuel.str公升.equals("")){
					bOk = false;					
				}
				if(clsFuel.str總價.equals("")){
					bOk = false;					
				}
				if(clsFuel.str日期.equals("")){
					bOk = false;					
				}
				if(clsFuel.str站點.equals("")){
					bOk = false;					
				}
				if(bOk){					
					((ImageView) findViewById(R.id.imgMenu4_2)).setEnabled(false);	//確認存檔鍵
					SendMsg("ShowMsg","存檔   加油資料中...");
					Thread mThread = new Thread(runUpFuel);   //上傳
				    mThread.start();
				} else {
					// Validation failure reuses the upload error path, so the message also hides
					// after one second.
					SendMsg("UpFuelFail","填單資訊 錯誤!! 請確認 內容.");					

				}				
			} 
		});
	}	
	protected void onDestroy() {
		super.onDestroy();
		if(mp1 != null){
			mp1.release();
			mp1 = null;
		}
	}
	protected void onPause() {
	    super.onPause();
	    // dynamicGuiS is created only in onResume when isDeviceOn is true, so this relies on the
	    // flag not changing between resume and pause.
	    if(globalVariable.isDeviceOn){
	    	dynamicGuiS.stopRunGui();
	    }
	    
	    // Ends the timer and barcode loops after their current sleep or read.
	    isRunning = false;
	} 	
	public void onResume() {
		super.onResume();		
		
		if(globalVariable.isConnecting <= 5){
			((ImageView)findViewById (R.id.imgConnect_4)).setImageResource(R.drawable.connecting);
		} else {
			((ImageView)findViewById (R.id.imgConnect_4)).setImageResource(R.drawable.no_connecting);
		}
		
		// The flag must be set before the threads start, or their loop tests fail at once and they
		// exit.
		isRunning = true;
		Thread mThread = new Thread(runTimer);
		mTimerThread = mThread;
		mThread.start();
		Thread mThread1 = new Thread(runBarcode);
		mBarcodeThread = mThread1;
		mThread1.start();
		((ImageView)findViewById (R.id.imgError4)).setVisibility(View.INVISIBLE);
		((TextView)findViewById (R.id.txtError_4)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.txtTaskID_4)).setText(globalVariable.clsVaoucher.str駛車憑單);
		// Driver ID, name and bus number come from voucher entry 1 when set, otherwise from the
		// stored configuration.
		if(globalVariable.clsVaoucher.cvo[1].str駕駛ID == null){
			((TextView) findViewById(R.id.txtEmpID_4)).setText(globalVariable.clsConfig.cfgSD.strDriID);
		} else {
			((TextView) findViewById(R.id.txtEmpID_4)).setText(globalVariable.clsVaoucher.cvo[1].str駕駛ID);
		}
		if(globalVariable.clsVaoucher.cvo[1].str駕駛姓名 == null){
			((TextView) findViewById(R.id.txtName_4)).setText(globalVariable.clsConfig.cfgSD.strDriName);
		} else {
			((TextView) findViewById(R.id.txtName_4)).setText(globalVariable.clsVaoucher.cvo[1].str駕駛姓名);
		}
				
		if(globalVariable.clsVaoucher.cvo[1].str車號 == null){
			((TextView) findViewById(R.id.txtCarID_4)).setText(globalVariable.clsConfig.cfgEMMC.strBusNo);
		} else {
			((TextView) findViewById(R.id.txtCarID_4)).setText(globalVariable.clsVaoucher.cvo[1].str車號);
		}
		SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy/MM/dd HH:mm:ss");    	  
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		
		SimpleDateFormat sdfDate=new SimpleDateFormat("yyyyMMdd");   
		
		Date   dt   =   new   Date();  
		final String strDate1;
		// With a trusted clock the shown date is today as yyyyMMdd from the device; otherwise it
		// is globalVariable.strTodayDate1.
		if(globalVariable.isDateCorrect){
			final String   times   =  sdf.format(dt.getTime());  
			strDate1 = sdfDate.format(dt.getTime());
		} else {
			final String strDate2 = globalVariable.strTodayDate2 + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
			strDate1 = globalVariable.strTodayDate1;
		}
		
		((TextView) findViewById(R.id.txtTaskDate_4)).setText(strDate1);
		Spinner sp = (Spinner) findViewById(R.id.spinner1);
		 // Every resume resets the fuel type to the first entry, overriding any earlier selection.
		 String text = "超級柴油";
		 int pos = adFuel.getPosition(text);
		 sp.setSelection(pos);
		
		if(globalVariable.isDeviceOn){
			dynamicGuiS = new DynamicGuiSetting();
			dynamicGuiS.initGui(AddFuelActivity.this);
			dynamicGuiS.JudgeTpms();
			dynamicGuiS.setTpmsFlag(7);
		}
	}
	
    /**
     * Raises brightness by 20, capped at 255, for both this window and the system setting. For
     * example, 200 becomes 220, applied as 220/255, about 0.86. Any failure, such as writing the
     * system setting, is swallowed.
     */
    private void AddLight() {    	
		    try {
		    	globalVariable.iLightValue+=20;
	        	if(globalVariable.iLightValue>255){
	        		globalVariable.iLightValue=255;
	        	}            	
	        	WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	        	layoutParams.screenBrightness = (float) globalVariable.iLightValue/255;
	        	getWindow().setAttributes(layoutParams); 
	        	Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);
	            	                   	
			} catch (Exception e) {
			}
		Log.d("tony","亮度:"+globalVariable.iLightValue);
	}
	
    /**
     * Lowers brightness by 20 with a floor of 5, so 15 becomes 5 rather than -5 and the screen
     * never goes fully dark.
     */
    private void SubLight() {    	
	    try {
	    	globalVariable.iLightValue-=20;
	    	if(globalVariable.iLightValue<5){
	    		globalVariable.iLightValue=5;
	    	}            	
	    	WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	    	layoutParams.screenBrightness = (float) globalVariable.iLightValue/255;
	    	getWindow().setAttributes(layoutParams); 
	    	Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);
	    	                   	
		} catch (Exception e) {
		}
	
	Log.d("tony","亮度:"+globalVariable.iLightValue);
}

	/**
	 * The only way the worker threads reach the views: it packs Msg and Value into a Bundle and
	 * queues it on handleMessageSub. TxtColor is always 0.
	 */
	private void SendMsg(String Msg,String Value){
		Bundle countBundle = new Bundle();
		   countBundle.putString("Msg", Msg);
		   countBundle.putString("Value", Value);
		   countBundle.putInt("TxtColor", 0);		  
		  Message msg = new Message();
		  msg.setData(countBundle);		  
		  handleMessageSub.sendMessage(msg);
	 }
}
