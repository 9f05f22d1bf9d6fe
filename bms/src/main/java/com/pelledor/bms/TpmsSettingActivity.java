/*
 * Lets the user fill six tire-sensor ID fields and save them, taking IDs from a live list of
 * received readings, from a barcode scanner or from typing. A 50 ms UI-thread tick
 * (runTpmsSetting) consumes each new reading flagged in the shared clsTPMS object. It keeps the
 * last 20 readings in parallel ring arrays and adds the ID to the list. It then prunes any list
 * entry already typed into a field. A sensor-ID thread and a barcode thread run beside it; these
 * loops end once onPause clears isRunning, and worker threads reach the UI only through SendMsg
 * and handleMessageSub. Saving depends on TPMSMode: "1" stores the IDs, then saves locally or
 * posts them to a web service; "2" first writes each ID to its sensor on a worker thread, checks
 * the per-tire success flags, then posts and saves.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TpmsSettingActivity extends Activity {
	/**
	 * Static, so the value is shared by every instance of this screen. It holds the list row
	 * position last clicked, or -1 when none is picked. After list inserts it is found again by
	 * matching TPMSSettingID against mItems, because inserting at index 0 shifts every position.
	 */
	public static int SelectItem = -1;
	/**
	 * Bound to the ListView in initAdapter over the empty mItems; it stays the list's adapter
	 * until runTpmsSetting swaps in madapter for the first ID.
	 */
	private StableArrayAdapter adapter;
	/**
	 * Created only when the first ID goes into an empty mItems in runTpmsSetting and is null
	 * before that, which is why update() wraps its notify call in a try.
	 */
	private CustomListAdapter madapter;
	ListView lv;
	EditText editTpms1;
	EditText editTpms2;
	EditText editTpms3;
	EditText editTpms4;
	EditText editTpms5;
	EditText editTpms6;
	TextView textTpms1;
	TextView textTpms2;
	TextView textTpms3;
	TextView textTpms4;
	TextView textTpms5;
	TextView textTpms6;
	/**
	 * Backing list handed to both adapters; newest IDs go in at index 0, and update() and the
	 * selection searches read it directly.
	 */
	private ArrayList<String> mItems = new ArrayList<String>();
	/**
	 * Created on the main thread, so runTpmsSetting, which it posts, runs on the UI thread;
	 * removeCallbacksAndMessages(null) on it stops the tick before leaving the screen.
	 */
	private Handler hTpmsSet = new Handler();
	/**
	 * Used by runSetting to re-post itself every 5 s, and cleared on the mode-1 local-only save
	 * path.
	 */
	private Handler hTpmsSetDebug = new Handler();
	/**
	 * Text of the list row last clicked; while it is non-empty, the next click on an ID field
	 * pastes it into that field instead of enabling the keyboard.
	 */
	private String clistring = "";
	/**
	 * Sizes the sample arrays, but runTpmsSetting writes and findSampleIndex reads only slots 0 to
	 * 19.
	 */
	private int MAX_LIST = 20000;
	/**
	 * Parallel to sampleId: slot i of each float array belongs to the reading whose ID is in
	 * sampleId[i].
	 */
	public float[] temperatureid = new float[MAX_LIST];
	public float[] pressureid = new float[MAX_LIST];
	public float[] batteryVoltageid = new float[MAX_LIST];
	/**
	 * Next ring slot to write, 0 to 19. At 20, the next reading only resets it to 0 and is not
	 * stored; the reading after that goes into slot 0.
	 */
	private int counter = 0;
	/**
	 * Running number that runSetting inserts at the top of the list on each 5 s pass.
	 */
	private int indexTest = 0;
	private int lastItem = 0;
	/**
	 * Loop guard for the tick, the sensor-ID thread, the barcode thread and runSetting; onCreate
	 * and onResume set it, onPause clears it, and each loop ends at its next check of it.
	 */
	private boolean isRunning = false;
	/**
	 * Exactly one of these six flags is true, and it marks the field that last gained focus; a
	 * barcode scan is written there, with field 1 as the target until another field is focused.
	 */
	private boolean isEdit1Click = true;
	private boolean isEdit2Click = false;
	private boolean isEdit3Click = false;
	private boolean isEdit4Click = false;
    private boolean isEdit5Click = false;
    private boolean isEdit6Click = false;
    /**
     * Mode "2" only: while false (from pressing Save until the ErrTimer message), new readings are
     * not added to the list.
     */
    private boolean UpdateFlag = true;
    /**
     * Kept so onResume can see whether a loop started before a pause is still alive and avoid
     * starting a second copy.
     */
    private Thread sensorThread;
    private Thread barcodeThread;
    /**
     * ID of each stored reading; null slots are skipped by findSampleIndex, so a fresh array
     * matches nothing.
     */
    private String[] sampleId = new String[MAX_LIST];
	
	// 自訂全域變數類別
	private GlobalVariable globalVariable;
	
	/**
	 * Every path returns true, so each key event reaching this method is reported as handled; keys
	 * not matched below get no default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The SOS key closes this screen and opens one of two SOS screens; which one depends on
		// whether SosNumber is "0".
		if(keyCode == KeyEvent.KEYCODE_BUTTON_C)				//鍵值=98, 安防
		{
	   		// SosNumber "0" goes straight to SosActivity; any other value opens SosChoiceActivity.
	   		// finish() only marks this screen to close, so the following startActivity still runs.
	   		if(globalVariable.clsConfig.SosNumber.equals("0"))
	   		{
	   			Intent intent = new Intent();
	   			intent.setClass(this, SosActivity.class);
	   			finish();
	   			startActivity(intent);
	   		}
	   		else
	   		{
	   			Intent intent = new Intent();
	   			intent.setClass(this, SosChoiceActivity.class);
	   			finish();
	   			startActivity(intent);
	   		}
		}
        //屏蔽掉menu键
		else if(keyCode == KeyEvent.KEYCODE_MENU) {
			// Returns early so the menu key is swallowed and never reaches the volume checks.
			return true;
		}
        // Volume keys change screen brightness in steps of 20 via SubLight and AddLight; the SOS
        // key also falls through to here but matches neither.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)			//鍵值=25, 往下鍵
        {
            SubLight();
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)		//鍵值=24, 往上鍵
        {
            AddLight();
        }
        return true;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //設定全屏
		// requestWindowFeature must come before setContentView, or the framework throws because
		// the content has already been created.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		// 不顯示頂部標題
		setContentView(R.layout.activity_tpms_setting);
		
		// 初始化按鈕
		initBtn();
		
		// 初始化列表
		initAdapter();
		
		// 初始化編輯鍵的事件
		initEditClickEvent();
		
		// The six focus listeners keep the isEditNClick flags in step with focus, so the handler's
		// Barcode branch always writes to the field the user last moved into.
		editTpms1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	isEdit1Click = true;
                	isEdit2Click = false;
                	isEdit3Click = false;
                	isEdit4Click  = false;
                	isEdit5Click = false;
                	isEdit6Click = false;
                }
            }
        });
		editTpms2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	isEdit1Click = false;
                	isEdit2Click = true;
                	isEdit3Click = false;
                	isEdit4Click  = false;
                	isEdit5Click = false;
                	isEdit6Click = false;
                }
            }
        });
		editTpms3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	isEdit1Click = false;
                	isEdit2Click = false;
                	isEdit3Click = true;
                	isEdit4Click  = false;
                	isEdit5Click  = false;
                	isEdit6Click  = false;
                }
            }
        });
		editTpms4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	isEdit1Click = false;
                	isEdit2Click = false;
                	isEdit3Click = false;
                	isEdit4Click = true;
                	isEdit5Click = false;
                	isEdit6Click = false;
                }
            }
        });
		editTpms5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	isEdit1Click = false;
                	isEdit2Click = false;
                	isEdit3Click = false;
                	isEdit4Click  = false;
                	isEdit5Click = true;
                	isEdit6Click = false;
                }
            }
        });
		editTpms6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	isEdit1Click = false;
                	isEdit2Click = false;
                	isEdit3Click = false;
                	isEdit4Click  = false;
                	isEdit5Click = false;
                	isEdit6Click = true;
                }
            }
        });
		
		// 取得自訂全域變數類別 (before the ID query thread starts: it reads it at once)
		globalVariable = (GlobalVariable) getApplicationContext(); 
		
		// Must be true before the tick and the sensor thread start, because both stop at once when
		// they see it false.
		isRunning = true;
		
		// 啟動timer
		hTpmsSet.postDelayed(runTpmsSetting, 500);

		// Starts the sensor-ID polling loop; onResume restarts it only if this thread has ended.
		sensorThread = new Thread(runGetSensorID);
		sensorThread.start();
		
		// 開啟暫存訊息
		openConfigMessage();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Publishes this screen's code and clears isOnOpenPage in the shared application state on
		// every resume.
		globalVariable.clsActivitySelect.iCurActivity = 9;
		globalVariable.isOnOpenPage = false;
		
		// After a pause, restart the settings tick and the sensor-ID loop.
		if(!isRunning)
		{
			isRunning = true;
			// Removing any pending tick first keeps only one runTpmsSetting chain running; two
			// chains would each consume readings at 50 ms intervals.
			hTpmsSet.removeCallbacks(runTpmsSetting);
			hTpmsSet.postDelayed(runTpmsSetting, 500);
			// A loop from before the pause may still be inside its 18 s cycle; since isRunning is
			// true again it keeps going, so no second thread is started.
			if(sensorThread == null || !sensorThread.isAlive())
			{
				sensorThread = new Thread(runGetSensorID);
				sensorThread.start();
			}
		}
		
		// Starts a scanner thread on resume unless the previous one is still polling. It ends once
		// isRunning is false.
		if(barcodeThread == null || !barcodeThread.isAlive())
		{
			barcodeThread = new Thread(runBarcode);
			barcodeThread.start();
		}
		
		// Requests one refresh of the connection icon; the handler checks isConnecting only for
		// the value "1000".
		SendMsg("Timer", "1000");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The loops and the tick do not stop at once: each ends at its next isRunning check, which
		// for the sensor loop can be up to one 18 s round.
		isRunning = false;
	}

	/**
	 * Fills the fields from the saved IDs in clsTPMS and shows each slot's pressure, for example
	 * 32.5 as "32.5 PSI"; a slot whose ID is empty keeps its blank field and label.
	 */
	public void openConfigMessage()
	{
		// 如果ID狀態不為空白
		if(!globalVariable.clsTPMS.aTpmsID[0].isEmpty())
		{
			editTpms1.setText(globalVariable.clsTPMS.aTpmsID[0]);
			textTpms1.setText(Float.toString(globalVariable.clsTPMS.aPressure[0])+" PSI");
		}
		if(!globalVariable.clsTPMS.aTpmsID[1].isEmpty())
		{
			editTpms2.setText(globalVariable.clsTPMS.aTpmsID[1]);
			textTpms2.setText(Float.toString(globalVariable.clsTPMS.aPressure[1])+" PSI");
		}
		if(!globalVariable.clsTPMS.aTpmsID[2].isEmpty())
		{
			editTpms3.setText(globalVariable.clsTPMS.aTpmsID[2]);
			textTpms3.setText(Float.toString(globalVariable.clsTPMS.aPressure[2])+" PSI");
		}
		if(!globalVariable.clsTPMS.aTpmsID[3].isEmpty())
		{
			editTpms4.setText(globalVariable.clsTPMS.aTpmsID[3]);
			textTpms4.setText(Float.toString(globalVariable.clsTPMS.aPressure[3])+" PSI");
		}
		if(!globalVariable.clsTPMS.aTpmsID[4].isEmpty())
		{
			editTpms5.setText(globalVariable.clsTPMS.aTpmsID[4]);
			textTpms5.setText(Float.toString(globalVariable.clsTPMS.aPressure[4])+" PSI");
		}
		if(!globalVariable.clsTPMS.aTpmsID[5].isEmpty())
		{
			editTpms6.setText(globalVariable.clsTPMS.aTpmsID[5]);
			textTpms6.setText(Float.toString(globalVariable.clsTPMS.aPressure[5])+" PSI");
		}
	}
	
    /**
     * Barcode poll loop on its own thread; it forwards scanned text to the UI through SendMsg,
     * since views cannot be touched from here.
     */
    private Runnable runBarcode = new Runnable() {
        @Override
        public void run() {
        	try{
                // This first read's result is dropped, so only data read inside the loop is
                // forwarded.
                globalVariable.clsBarCodeScan.BarCodeRead();
                while(isRunning){
                	try{
                        int iDatalen = globalVariable.clsBarCodeScan.BarCodeRead();
                        // Only reads of 1 to 9 bytes are forwarded: a length of 0 means nothing
                        // was read, and a 12-byte read is dropped.
                        if(iDatalen > 0 && iDatalen < 10)
                        {
                            SendMsg("Barcode", globalVariable.clsBarCodeScan.strData.trim());
                        }
                	}
                	catch(Exception e){
                		Log.d("tony","barcode1:"+e);
                	}
                    // Polls every 500 ms, so after onPause the loop ends within about one interval
                    // plus a read.
                    globalVariable.Sleep(500);
                }
        	}
        	catch(Exception e){
        		Log.d("tony","ERROR:"+e);
        		return;
        	}
        }     
    };
	/**
	 * Raises the stored brightness by 20 and caps it at 255; for example 250 becomes 255, and the
	 * window brightness is 255/255 = 1.0.
	 */
	private void AddLight() {
        try {
            globalVariable.iLightValue += 20;
            if (globalVariable.iLightValue > 255) {
                globalVariable.iLightValue = 255;
            }
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.screenBrightness = globalVariable.iLightValue/ 255.0F;
            getWindow().setAttributes(localLayoutParams);
            // Also writes the system brightness setting; if that write throws, the catch below
            // swallows it and the window change already made stays.
            Settings.System.putInt(getContentResolver(), "screen_brightness", globalVariable.iLightValue);
        } catch (Exception e) {
        }

        Log.d("tony","亮度:" + globalVariable.iLightValue);
    }
    /**
     * Lowers the stored brightness by 20 with a floor of 5; for example 10 becomes 5, and the
     * window brightness is 5/255, about 0.02.
     */
    private void SubLight() {
        try {
            globalVariable.iLightValue -= 20;
            if (globalVariable.iLightValue < 5) {
                globalVariable.iLightValue = 5;
            }
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.screenBrightness = globalVariable.iLightValue / 255.0F;
            getWindow().setAttributes(localLayoutParams);
            Settings.System.putInt(getContentResolver(), "screen_brightness", globalVariable.iLightValue);
        } catch (Exception e) {
        }

        Log.d("tony","亮度:" + globalVariable.iLightValue);
    }
	/**
	 * Binds the views; editTpms4 is bound to row 5's views (EditTpS5_1/2) and editTpms5 to row
	 * 4's, so every use of those two fields, including the sensor codes sent for them, follows
	 * this mapping.
	 */
	public void initBtn()
	{
		editTpms1 = (EditText)findViewById(R.id.EditTpS1_1);
		editTpms2 = (EditText)findViewById(R.id.EditTpS2_1);
		editTpms3 = (EditText)findViewById(R.id.EditTpS3_1);
		editTpms5 = (EditText)findViewById(R.id.EditTpS4_1);
		editTpms4 = (EditText)findViewById(R.id.EditTpS5_1);
		editTpms6 = (EditText)findViewById(R.id.EditTpS6_1);
		textTpms1 = (TextView)findViewById(R.id.EditTpS1_2);
		textTpms2 = (TextView)findViewById(R.id.EditTpS2_2);
		textTpms3 = (TextView)findViewById(R.id.EditTpS3_2);
		textTpms5 = (TextView)findViewById(R.id.EditTpS4_2);
		textTpms4 = (TextView)findViewById(R.id.EditTpS5_2);
		textTpms6 = (TextView)findViewById(R.id.EditTpS6_2);
		lv = (ListView)findViewById(R.id.listView1);
		// Starts with no list row picked, so field clicks enable typing until a row is clicked.
		clistring = "";
	}
	
	/**
	 * A row click records the ID in clistring and in the shared TPMSSettingID, and then switches
	 * every field to TYPE_NULL. Tapping a field then shows no keyboard and only pastes the picked
	 * ID.
	 */
	private void initAdapter()
	{
		mItems = new ArrayList<String>();
		adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, mItems);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {     
            @Override    
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	String str = (String) parent.getItemAtPosition(position);
            	
            	SelectItem = position;
                globalVariable.TPMSSettingPos = position;
            	clistring = str;
            	globalVariable.TPMSSettingID = str;
            	Log.d("tony","click");
	            // The field click handlers set a text input type again only when no ID is picked;
	            // pasting leaves the field at TYPE_NULL.
	            editTpms1.setInputType(InputType.TYPE_NULL);           
	            editTpms2.setInputType(InputType.TYPE_NULL);           
	            editTpms3.setInputType(InputType.TYPE_NULL);           
	            editTpms4.setInputType(InputType.TYPE_NULL);           
	            editTpms5.setInputType(InputType.TYPE_NULL); 
	            editTpms6.setInputType(InputType.TYPE_NULL); 
	            madapter.notifyDataSetChanged();
            }    
        }); 
	}

    /**
     * Inserts indexTest at the top of the list, finds the selection again, prunes with update(),
     * and re-posts itself every 5 s on hTpmsSetDebug while isRunning holds.
     */
    private Runnable runSetting = new Runnable() {
    	public void run() {
    		madapter.insert(Integer.toString(indexTest), 0);
    		madapter.notifyDataSetChanged();
        	indexTest++;
    		
    		Log.d("tony","SelectItem:"+SelectItem);
            // Inserting at index 0 shifts rows, so the selected position is found again by value;
            // if no row matches, SelectItem keeps its old value.
            for(int i=0;i<mItems.size();i++)
            {
            	if(globalVariable.TPMSSettingID.equals(mItems.get(i)))
            	{
            		SelectItem = i;
            		break;
            	}
            }
            
            update();
            
    		Log.d("tony","SelectItem1:"+SelectItem);
    		
            if(isRunning){
            	hTpmsSetDebug.postDelayed(this, 5000);
           	}
    	}
    };	

    /**
     * Requests the six sensor codes in turn, 3 s apart, so one round takes about 18 s. isRunning
     * is checked only between rounds.
     */
    private Runnable runGetSensorID = new Runnable() {
        @Override
        public void run() {
        	while(isRunning)
        	{
	        	globalVariable.clsTPMS.tpms.GetSensorID("12");
	            globalVariable.Sleep(3000);
	            globalVariable.clsTPMS.tpms.GetSensorID("13");
	            globalVariable.Sleep(3000);
	            globalVariable.clsTPMS.tpms.GetSensorID("21");
	            globalVariable.Sleep(3000);
	            globalVariable.clsTPMS.tpms.GetSensorID("22");
	            globalVariable.Sleep(3000);
	            globalVariable.clsTPMS.tpms.GetSensorID("23");
	            globalVariable.Sleep(3000);
	            globalVariable.clsTPMS.tpms.GetSensorID("24");
	            globalVariable.Sleep(3000);
        	}
        }
    };
        
	/**
	 * Sleeps 2 s on its own thread, then asks the handler to hide the error and re-enable the
	 * controls, keeping the delay off the UI thread.
	 */
	private Runnable runErrTimer = new Runnable() {
        @Override
        public void run() {
        	globalVariable.Sleep(2000);
           	SendMsg("ErrTimer", "");    // 送出訊息到Activity
        }     
    };
	
    /**
     * Runs every 50 ms on the UI thread and does nothing beyond the timer message unless clsTPMS
     * has flagged a new reading.
     */
    private Runnable runTpmsSetting = new Runnable() {
        @Override
        public void run() {
        	
        	// The handler acts on Timer only for the value "1000", so this message changes nothing
        	// on screen.
        	SendMsg("Timer", "50");	// 送出訊息到Activity
        	
        	// 如果有收到TPMS資料
        	if(globalVariable.clsTPMS.tpmsDataSuccessFlag)
        	{
        		// isTPMSExist is never set to true, so the block below runs for every flagged
        		// reading.
        		boolean isTPMSExist = false;
        		
        		if(isTPMSExist == false)
        		{
        			
                	// Ring write: with counter at 19, the reading goes to slot 19 and counter
                	// becomes 20; the next reading only resets counter to 0.
                	if(counter <20){
                    	sampleId[counter] = globalVariable.clsTPMS.recTpmsID;
                    	temperatureid[counter]=globalVariable.clsTPMS.tempature;
                    	pressureid[counter] = globalVariable.clsTPMS.pressure;
                    	batteryVoltageid[counter] = globalVariable.clsTPMS.batteryVoltage;
                    	counter++;
                	}
                	else{
                		counter=0;
                	}
                		
            		// TPMS模式為一次性，更新編號ID列表
            		if(globalVariable.TPMSMode.equals("1"))
            		{
	                	// Mode "1" lists only IDs exactly 8 characters long; other lengths are
	                	// still stored in the ring arrays but do not reach the list.
	                	if(globalVariable.clsTPMS.recTpmsID.length() == 8)
	                	{
	                		// The first ID creates madapter and puts it on the ListView in place
	                		// of the initial adapter; later IDs are inserted at the top through
	                		// madapter.
	                		if(mItems.size() == 0)
	                    	{
	                    		mItems.add(0, globalVariable.clsTPMS.recTpmsID);
	                    		madapter = new CustomListAdapter(TpmsSettingActivity.this, R.layout.activity_list, mItems);
	                        	lv.setAdapter(madapter);
	                    	} else {
	                    		madapter.insert(globalVariable.clsTPMS.recTpmsID, 0);
	                    		madapter.notifyDataSetChanged();
	                    	}		        			
	                	}
            		}
            		// 如果模式為設定，則在ID前加上輪胎位置
            		else if(globalVariable.TPMSMode.equals("2"))
            		{
		        			// Mode "2" skips readings while a save is running (UpdateFlag false),
		        			// and also skips an empty ID and the twelve-zero ID.
		        			if(UpdateFlag && !globalVariable.clsTPMS.recTpmsID.equals("") && !globalVariable.clsTPMS.recTpmsID.equals("000000000000")){
		            			// Overwrites the shared recTpmsID with TirePosition prepended; for
		            			// example position 12 and a 12-character ID make a 14-character
		            			// entry, the length the mode-2 save requires.
		            			globalVariable.clsTPMS.recTpmsID = String.valueOf(globalVariable.clsTPMS.TirePosition)+globalVariable.clsTPMS.recTpmsID;
		                		if(mItems.size() == 0)
		                    	{
		                    		mItems.add(0, globalVariable.clsTPMS.recTpmsID);
		                    		madapter = new CustomListAdapter(TpmsSettingActivity.this, R.layout.activity_list, mItems);
		                        	lv.setAdapter(madapter);
		                    	} else {
		                    		madapter.insert(globalVariable.clsTPMS.recTpmsID, 0);
		                    		madapter.notifyDataSetChanged();
		                    	}
		        			}
            		 }
	        	}

	            // Runs after any insert so SelectItem again points at the row holding the picked
	            // ID.
	            for(int i=0;i<mItems.size();i++)
	            {
	            	if(globalVariable.TPMSSettingID.equals(mItems.get(i)))
	            	{
	            		SelectItem = i;
	            		break;
	            	}
	            }

            	Log.d("ake", "tpms add list");
	            // Removes list entries already entered in a field, so an ID placed in a field is
	            // not offered again.
	            update();
	            // Cleared only after the reading is fully processed, so each flagged reading is
	            // handled once by this tick.
	            globalVariable.clsTPMS.tpmsDataSuccessFlag = false;
        	}
        
            if(isRunning){
            	// Re-posts only while isRunning holds; after onPause the chain stops until
            	// onResume posts it again.
            	hTpmsSet.postDelayed(this, 50);
           	}
        }     
    };

    /**
     * Worker-thread save for mode "2". All six fields must be exactly 14 characters, or it only
     * reports SaveFail1.
     */
    private Runnable runSetSensorID = new Runnable() {
        @Override
        public void run() {
        	if (editTpms1.getText().toString().length()==14
        		&&editTpms2.getText().toString().length()==14
        		&&editTpms3.getText().toString().length()==14
        		&&editTpms4.getText().toString().length()==14
        		&&editTpms5.getText().toString().length()==14
        		&&editTpms6.getText().toString().length()==14
        		) 
            {
        	try{
        		// Each tire's success flag is initialised right before its SetSensorID call, and
        		// the 500 ms gaps space the six writes apart.
        		globalVariable.clsTPMS.tpms.InitSuccessFlag1();
	        	// The text is cut into four 3-character groups after skipping the first two
	        	// characters; for example "AB123456789012" sends "123", "456", "789" and "012".
	        	globalVariable.clsTPMS.tpms.SetSensorID("12", editTpms1.getText().toString().substring(2,5), editTpms1.getText().toString().substring(5,8), editTpms1.getText().toString().substring(8,11), editTpms1.getText().toString().substring(11));
	            globalVariable.Sleep(500);
        		globalVariable.clsTPMS.tpms.InitSuccessFlag2();
	        	globalVariable.clsTPMS.tpms.SetSensorID("13", editTpms2.getText().toString().substring(2,5), editTpms2.getText().toString().substring(5,8), editTpms2.getText().toString().substring(8,11), editTpms2.getText().toString().substring(11));
	            globalVariable.Sleep(500);
        		globalVariable.clsTPMS.tpms.InitSuccessFlag3();
	        	globalVariable.clsTPMS.tpms.SetSensorID("21", editTpms3.getText().toString().substring(2,5), editTpms3.getText().toString().substring(5,8), editTpms3.getText().toString().substring(8,11), editTpms3.getText().toString().substring(11));
	            globalVariable.Sleep(500);
        		globalVariable.clsTPMS.tpms.InitSuccessFlag4();
	        	globalVariable.clsTPMS.tpms.SetSensorID("22", editTpms4.getText().toString().substring(2,5), editTpms4.getText().toString().substring(5,8), editTpms4.getText().toString().substring(8,11), editTpms4.getText().toString().substring(11));
	            globalVariable.Sleep(500);
        		globalVariable.clsTPMS.tpms.InitSuccessFlag5();
	        	globalVariable.clsTPMS.tpms.SetSensorID("23", editTpms5.getText().toString().substring(2,5), editTpms5.getText().toString().substring(5,8), editTpms5.getText().toString().substring(8,11), editTpms5.getText().toString().substring(11));
	            globalVariable.Sleep(500);
        		globalVariable.clsTPMS.tpms.InitSuccessFlag6();
	        	globalVariable.clsTPMS.tpms.SetSensorID("24", editTpms6.getText().toString().substring(2,5), editTpms6.getText().toString().substring(5,8), editTpms6.getText().toString().substring(8,11), editTpms6.getText().toString().substring(11));
        	}
        	catch(Exception e){}
            // The six SetIDSuccess flags are read only after this fixed 6 s wait.
            globalVariable.Sleep(6000);

            Log.d("tony", "SetIDSuccess1:" + globalVariable.SetIDSuccess1);
            Log.d("tony", "SetIDSuccess2:" + globalVariable.SetIDSuccess2);
            Log.d("tony", "SetIDSuccess3:" + globalVariable.SetIDSuccess3);
            Log.d("tony", "SetIDSuccess4:" + globalVariable.SetIDSuccess4);
            Log.d("tony", "SetIDSuccess5:" + globalVariable.SetIDSuccess5);
            Log.d("tony", "SetIDSuccess6:" + globalVariable.SetIDSuccess6);
        	
        	// Builds the list of failed tires; for example, if tires 2 and 5 fail, ErrorCount is 2
        	// and ErrorMsg becomes "輪胎2、5".
        	String ErrorMsg = "輪胎";
        	
        	int ErrorCount = 0;
        	
        	if(!globalVariable.SetIDSuccess1)
        	{
        		ErrorCount +=1;
        		ErrorMsg += "1";
        	}
        	if(!globalVariable.SetIDSuccess2)
        	{
        		ErrorCount +=1;
        		if(ErrorCount == 1)
        			ErrorMsg += "2";
        		else
        			ErrorMsg += "、2";
        	}
        	if(!globalVariable.SetIDSuccess3)
        	{
        		ErrorCount +=1;
        		if(ErrorCount == 1)
        			ErrorMsg += "3";
        		else
        			ErrorMsg += "、3";
        	}
        	if(!globalVariable.SetIDSuccess4)
        	{
        		ErrorCount +=1;
        		if(ErrorCount == 1)
        			ErrorMsg += "4";
        		else
        			ErrorMsg += "、4";
        	}
        	if(!globalVariable.SetIDSuccess5)
        	{
        		ErrorCount +=1;
        		if(ErrorCount == 1)
        			ErrorMsg += "5";
        		else
        			ErrorMsg += "、5";
        	}
        	if(!globalVariable.SetIDSuccess6)
        	{
        		ErrorCount +=1;
        		if(ErrorCount == 1)
        			ErrorMsg += "6";
        		else
        			ErrorMsg += "、6";
        	}
        	
        	// The server call is made only when all six tires report success.
        	if(ErrorCount == 0)
        	{
            	String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;        	
            	List<NameValuePair> params = new ArrayList<NameValuePair>();
            	// An empty LRMBusNo falls back to the bus number in the stored config.
            	if(globalVariable.LRMBusNo.equals(""))
            		params.add(new BasicNameValuePair("bus_no", BusNo));
            	else
            		params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));          
            	params.add(new BasicNameValuePair("brand", globalVariable.TPMSGetBrand));          		// 品牌
            	params.add(new BasicNameValuePair("type", "TPMS"));          		// TPMS type
            	params.add(new BasicNameValuePair("emp_ID", "0012345"));          		// emp_ID                                    
            	params.add(new BasicNameValuePair("IMEI_1", editTpms1.getText().toString()));          		// 1
            	params.add(new BasicNameValuePair("IMEI_2", editTpms2.getText().toString()));	          // 2
            	params.add(new BasicNameValuePair("IMEI_3", editTpms3.getText().toString()));          		// 3
            	params.add(new BasicNameValuePair("IMEI_4", editTpms4.getText().toString()));          		// 4
            	params.add(new BasicNameValuePair("IMEI_5", editTpms5.getText().toString()));          		// 5
            	params.add(new BasicNameValuePair("IMEI_6", editTpms6.getText().toString()));          		// 6
            	// A null result means the server save failed; the local IDs and config are then
            	// left unchanged and SaveFail re-enables the screen after 2 s.
            	if(globalVariable.GetNewTCWebService("MDT_Init.asmx/Device_ID_REMAPPING", params) == null)
            	{
            		SendMsg("SaveFail", "");
            	}
            	else
            	{
    				// 儲存在伺服器成功，繼續儲存在本機端直成功，才清除裝置
            		// 更換裝置記錄在本地變數裡
            		globalVariable.clsTPMS.aTpmsID[0] = editTpms1.getText().toString();
            		// Local state is changed only after the server accepted the remapping.
            		globalVariable.clsTPMS.aTpmsID[1] = editTpms2.getText().toString();
            		globalVariable.clsTPMS.aTpmsID[2] = editTpms3.getText().toString();
            		globalVariable.clsTPMS.aTpmsID[3] = editTpms4.getText().toString();
            		globalVariable.clsTPMS.aTpmsID[4] = editTpms5.getText().toString();
            		globalVariable.clsTPMS.aTpmsID[5] = editTpms6.getText().toString();
			   		globalVariable.clsConfig.cfgEMMC.strTPMS1 = editTpms1.getText().toString();
			   		globalVariable.clsConfig.cfgEMMC.strTPMS2 = editTpms2.getText().toString();
			   		globalVariable.clsConfig.cfgEMMC.strTPMS3 = editTpms3.getText().toString();
			   		globalVariable.clsConfig.cfgEMMC.strTPMS4 = editTpms4.getText().toString();
			   		globalVariable.clsConfig.cfgEMMC.strTPMS5 = editTpms5.getText().toString();
			   		globalVariable.clsConfig.cfgEMMC.strTPMS6 = editTpms6.getText().toString();
        		
			   		// 儲存在電腦本機端
			   		globalVariable.clsConfig.cfgEMMC.SaveConfigEMMC();
            	
                	// Stops the tick and drops pending posts, including queued status messages,
                	// before leaving for TpmsActivity.
                	hTpmsSet.removeCallbacksAndMessages(null);
        		    Intent intent = new Intent();
	    	        intent.setClass(TpmsSettingActivity.this, TpmsActivity.class);
	    	        finish();
	    	        startActivity(intent);
            	}
        	}
        	else
        	{
        		// Reports which tires failed; the handler shows the list and starts the 2 s
        		// recovery timer.
        		SendMsg("SaveFail2", ErrorMsg);
        	}
	        	
            }
        	else
            {
            	// Reached when any field is not exactly 14 characters.
            	SendMsg("SaveFail1", "");
            }
        }     
    };

	/**
	 * Removes from mItems every entry equal to any field's current text, with duplicates included;
	 * for example, fields "A" and "B" turn [B, C, A, B] into [C].
	 */
	public void update() {
		editTpms1.getText().toString();
		// 由後往前刪除，避免刪除後跳過下一筆
		for(int i=mItems.size()-1;i>=0;i--)
		{
			if(editTpms1.getText().toString().equals(mItems.get(i)))
			{
				mItems.remove(i);
			}
			else if(editTpms2.getText().toString().equals(mItems.get(i)))
			{
				mItems.remove(i);
			}
			else if(editTpms3.getText().toString().equals(mItems.get(i)))
			{
				mItems.remove(i);
			}
			else if(editTpms4.getText().toString().equals(mItems.get(i)))
			{
				mItems.remove(i);
			}
			else if(editTpms5.getText().toString().equals(mItems.get(i)))
			{
				mItems.remove(i);
			}
			else if(editTpms6.getText().toString().equals(mItems.get(i)))
			{
				mItems.remove(i);
			}
		}
		try{
			// madapter is null until the first ID is listed; the catch lets update() run before
			// that.
			madapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Copies the newest stored temperature, pressure and voltage for the picked ID into slot item
	 * of clsTPMS. If the ID is not in the last 20 readings, nothing changes.
	 */
	public void updateListToSettingTpmsSensor(int item) {
		Log.d("tony","SelectItem:"+SelectItem);
		
		// 同步全局變數TPMS的溫度、壓力、電壓值
		int idx = findSampleIndex(globalVariable.TPMSSettingID);
		if(idx < 0)
			return;
		globalVariable.clsTPMS.aTempature[item] = temperatureid[idx];
		globalVariable.clsTPMS.aPressure[item] = pressureid[idx];
    	globalVariable.clsTPMS.aBatteryVoltage[item] = batteryVoltageid[idx];
	}

	// Returns the slot of the newest sample received for the given ID, or -1.
	private int findSampleIndex(String id)
	{
		// Walks from the newest slot back to the oldest; with counter 3 it checks slots 2, 1, 0,
		// 19, 18 and so on down to 3, and with counter 0 it checks 19 down to 0.
		for(int n=1;n<=20;n++)
		{
			int i = (counter - n + 20) % 20;
			if(sampleId[i] != null && sampleId[i].equals(id))
				return i;
		}
		return -1;
	}
	
	/**
	 * Each field click either pastes the picked list ID or, when none is picked, turns on text
	 * input. The six handlers differ only in the field and in the clsTPMS slot they sync.
	 */
	private void initEditClickEvent()
	{
		editTpms1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	if(!clistring.isEmpty())                    	// 判斷如果有勾選ID列表
            	{
            		// 判斷模式
            		if(globalVariable.TPMSMode.equals("1"))	// 一次性更換編號ID
            		{
    					editTpms1.setText(clistring);			// 帶入輪胎1號的編號ID欄位
                   		clistring = "";
                   		// Mode "1" also copies the picked sensor's last readings into slot 0,
                   		// which must happen before TPMSSettingID is cleared below.
                   		updateListToSettingTpmsSensor(0);	// 同步編號(已經輸入的)與TPMS列表溫度、壓力、電壓值
                   		// Runs after setText so the pasted ID drops out of the list.
                   		update();
                   		SelectItem = -1;
                   		globalVariable.TPMSSettingID = "";
            		}
                	else if(globalVariable.TPMSMode.equals("2"))	// 編號ID設定
                	{
                		editTpms1.setText(clistring);			// 帶入輪胎1號的編號ID欄位
                   		clistring = "";
                   		update();
                   		SelectItem = -1;
                   		globalVariable.TPMSSettingID = "";
                	}
            	}
                  else	 										// 沒有選到列表
                  {
                	  // With no ID picked, the field gets a text input type back, undoing the
                	  // TYPE_NULL set by a row click.
                	  editTpms1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                  }
			}
		});        	
		
    	editTpms2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	if(!clistring.isEmpty())                    	// 判斷如果有勾選ID列表
            	{
            		// 判斷模式
                	if(globalVariable.TPMSMode.equals("1"))	// 一次性更換編號ID
                	{
						editTpms2.setText(clistring);			// 帶入輪胎2號的編號ID欄位
						clistring = "";
						updateListToSettingTpmsSensor(1);	// 同步編號(已經輸入的)與TPMS列表溫度、壓力、電壓值
						update();
						SelectItem = -1;
						globalVariable.TPMSSettingID = "";
            		}
                   	else if(globalVariable.TPMSMode.equals("2"))	// 編號ID設定
                   	{
                   		editTpms2.setText(clistring);			// 帶入輪胎2號的編號ID欄位
                   		clistring = "";
                   		update();
                   		SelectItem = -1;
                   		globalVariable.TPMSSettingID = "";
                   	}
            	}
            	else // 沒有選到列表
                {
                	editTpms2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
			}
		});
		
    	editTpms3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	if(!clistring.isEmpty())                    	// 判斷如果有勾選ID列表
            	{
            		// 判斷模式
                	if(globalVariable.TPMSMode.equals("1"))	// 一次性更換編號ID
                	{
						editTpms3.setText(clistring);			// 帶入輪胎3號的編號ID欄位
						clistring = "";
						updateListToSettingTpmsSensor(2);	// 同步編號(已經輸入的)與TPMS列表溫度、壓力、電壓值
						update();
						SelectItem = -1;
						globalVariable.TPMSSettingID = "";
            		}
                	else if(globalVariable.TPMSMode.equals("2"))	// 編號ID設定
                	{
                		editTpms3.setText(clistring);			// 帶入輪胎3號的編號ID欄位
                   		clistring = "";
                   		update();
                   		SelectItem = -1;
                   		globalVariable.TPMSSettingID = "";
                	}
            	}
        		else	 										// 沒有選到列表
                {
               		editTpms3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
			}
		});    	
		
    	editTpms4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	if(!clistring.isEmpty())                    	// 判斷如果有勾選ID列表
            	{
            		// 判斷模式
                	if(globalVariable.TPMSMode.equals("1"))	// 一次性更換編號ID
                	{
						editTpms4.setText(clistring);			// 帶入輪胎4號的編號ID欄位
						clistring = "";
						updateListToSettingTpmsSensor(3);	// 同步編號(已經輸入的)與TPMS列表溫度、壓力、電壓值
						update();
						SelectItem = -1;
						globalVariable.TPMSSettingID = "";
            		}
                	else if(globalVariable.TPMSMode.equals("2"))	// 編號ID設定
                	{
                		editTpms4.setText(clistring);			// 帶入輪胎4號的編號ID欄位
                   		clistring = "";
                   		update();
                   		SelectItem = -1;
                   		globalVariable.TPMSSettingID = "";
                	}
            	}
        		else	 										// 沒有選到列表
                {
               		editTpms4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
			}
		});    	
		
    	editTpms5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	if(!clistring.isEmpty())                    	// 判斷如果有勾選ID列表
            	{
            		// 判斷模式
                	if(globalVariable.TPMSMode.equals("1"))	// 一次性更換編號ID
                	{
						editTpms5.setText(clistring);			// 帶入輪胎5號的編號ID欄位
						clistring = "";
						updateListToSettingTpmsSensor(4);	// 同步編號(已經輸入的)與TPMS列表溫度、壓力、電壓值
						update();
						SelectItem = -1;
						globalVariable.TPMSSettingID = "";
            		}
                	else if(globalVariable.TPMSMode.equals("2"))	// 編號ID設定
                	{
                		editTpms5.setText(clistring);			// 帶入輪胎5號的編號ID欄位
                   		clistring = "";
                   		update();
                   		SelectItem = -1;
                   		globalVariable.TPMSSettingID = "";
                	}
            	}
        		else	 										// 沒有選到列表
                {
               		editTpms5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
			}
		});    	
		
    	editTpms6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	if(!clistring.isEmpty())                    	// 判斷如果有勾選ID列表
            	{
            		// 判斷模式
                	if(globalVariable.TPMSMode.equals("1"))	// 一次性更換編號ID
                	{
                		editTpms6.setText(clistring);			// 帶入輪胎6號的編號ID欄位
						clistring = "";
						updateListToSettingTpmsSensor(5);	// 同步編號(已經輸入的)與TPMS列表溫度、壓力、電壓值
						update();
						SelectItem = -1;
						globalVariable.TPMSSettingID = "";
            		}
                	else if(globalVariable.TPMSMode.equals("2"))	// 編號ID設定
                	{
                		editTpms6.setText(clistring);			// 帶入輪胎6號的編號ID欄位
                   		clistring = "";
                   		update();
                   		SelectItem = -1;
                   		globalVariable.TPMSSettingID = "";
                	}
            	}
        		else	 										// 沒有選到列表
                {
               		editTpms6.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
			}
		});
	}
	
	/**
	 * Handles the Save tap; the controls stay disabled until a failure message's 2 s timer
	 * re-enables them, or until a successful save leaves the screen.
	 */
	public void ClickSettingSaveEvent(View v)
	{
		// 寫入儲存模式
		if(globalVariable.TPMSMode.equals("1"))
		{
	   		((ImageView)findViewById(R.id.imageTpSSave)).setEnabled(false);
	   		((ImageView)findViewById(R.id.imageTpSReset)).setEnabled(false);
	   		((ImageView)findViewById(R.id.imageTpSReturn)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS1_1)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS2_1)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS3_1)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS4_1)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS5_1)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS6_1)).setEnabled(false);
	   		// In one-time mode, aTpmsID and cfgEMMC are overwritten before the server is
	   		// contacted. If the server call fails, the new IDs stay in memory, but SaveConfigEMMC
	   		// is not called. The server call runs on its own thread, as setting mode's work does.
	   		SendMsg("ShowMsg", "儲存 中...");
    		// 更換裝置記錄在本地變數裡
    		globalVariable.clsTPMS.aTpmsID[0] = editTpms1.getText().toString();
    		globalVariable.clsTPMS.aTpmsID[1] = editTpms2.getText().toString();
    		globalVariable.clsTPMS.aTpmsID[2] = editTpms3.getText().toString();
    		globalVariable.clsTPMS.aTpmsID[3] = editTpms4.getText().toString();
    		globalVariable.clsTPMS.aTpmsID[4] = editTpms5.getText().toString();
    		globalVariable.clsTPMS.aTpmsID[5] = editTpms6.getText().toString();
	   		globalVariable.clsConfig.cfgEMMC.strTPMS1 = editTpms1.getText().toString();
	   		globalVariable.clsConfig.cfgEMMC.strTPMS2 = editTpms2.getText().toString();
	   		globalVariable.clsConfig.cfgEMMC.strTPMS3 = editTpms3.getText().toString();
	   		globalVariable.clsConfig.cfgEMMC.strTPMS4 = editTpms4.getText().toString();
	   		globalVariable.clsConfig.cfgEMMC.strTPMS5 = editTpms5.getText().toString();
	   		globalVariable.clsConfig.cfgEMMC.strTPMS6 = editTpms6.getText().toString();
				
	   		// 若輪胎1號的ID為空，表示清除系統，只儲存在本機端；否則需要向伺服器儲存
	   		if(globalVariable.clsConfig.cfgEMMC.strTPMS1.equals(""))
   			{
		   		// 儲存在本機端
		   		globalVariable.clsConfig.cfgEMMC.SaveConfigEMMC();
            	
				// Both tick handlers are cleared because this path leaves the screen directly.
				hTpmsSet.removeCallbacksAndMessages(null);
				hTpmsSetDebug.removeCallbacksAndMessages(null);
			    Intent intent = new Intent();
		        intent.setClass(TpmsSettingActivity.this, TpmsActivity.class);
		        finish();
		        startActivity(intent);
   			}
   			else
   			{
   			
            	String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;        	
            	// Final because the worker thread below reads it.
            	final List<NameValuePair> params = new ArrayList<NameValuePair>();
            	if(globalVariable.LRMBusNo.equals(""))
            		params.add(new BasicNameValuePair("bus_no", BusNo));
            	else
            		params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));          
            	params.add(new BasicNameValuePair("brand", globalVariable.TPMSGetBrand));          		// 品牌
            	params.add(new BasicNameValuePair("type", "TPMS"));          		// TPMS type
            	params.add(new BasicNameValuePair("emp_ID", "0012345"));          		// emp_ID                                    
            	params.add(new BasicNameValuePair("IMEI_1", editTpms1.getText().toString()));          		// 1
            	params.add(new BasicNameValuePair("IMEI_2", editTpms2.getText().toString()));	          // 2
            	params.add(new BasicNameValuePair("IMEI_3", editTpms3.getText().toString()));          		// 3
            	params.add(new BasicNameValuePair("IMEI_4", editTpms4.getText().toString()));          		// 4
            	params.add(new BasicNameValuePair("IMEI_5", editTpms5.getText().toString()));          		// 5
            	params.add(new BasicNameValuePair("IMEI_6", editTpms6.getText().toString()));          		// 6
            	new Thread(new Runnable() {
            	public void run() {
            	// On failure only SaveFail is reported; the new IDs stay in aTpmsID and cfgEMMC in
            	// memory without being saved to the config.
            	if(globalVariable.GetNewTCWebService("MDT_Init.asmx/Device_ID_REMAPPING", params) == null)
            	{
            		SendMsg("SaveFail", "");
            	}
            	else
            	{
    				// 儲存在伺服器成功，繼續儲存在本機端直成功，才清除裝置
			   		// 儲存在電腦本機端
			   		globalVariable.clsConfig.cfgEMMC.SaveConfigEMMC();
            	
                	hTpmsSet.removeCallbacksAndMessages(null);
        		    Intent intent = new Intent();
	    	        intent.setClass(TpmsSettingActivity.this, TpmsActivity.class);
	    	        finish();
	    	        startActivity(intent);
            	}
            	}
            	}).start();
			}
		}
		// 設定ID模式
		else if(globalVariable.TPMSMode.equals("2"))
		{
			// Stops mode-2 readings from entering the list while the IDs are written; the ErrTimer
			// message sets it back after a failure.
			UpdateFlag = false;
	   		((ImageView)findViewById(R.id.imageTpSSave)).setEnabled(false);
	   		((ImageView)findViewById(R.id.imageTpSReset)).setEnabled(false);
	   		((ImageView)findViewById(R.id.imageTpSReturn)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS1_1)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS2_1)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS3_1)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS4_1)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS5_1)).setEnabled(false);
	   		((EditText)findViewById(R.id.EditTpS6_1)).setEnabled(false);
	   		SendMsg("ShowMsg", "儲存 中...");
		    
	   		// runSetSensorID sleeps about 9 s in total (six 500 ms gaps and a 6 s wait), so it
	   		// runs off the UI thread.
	   		Thread mThread = new Thread(runSetSensorID);
			mThread.start();
    	}
	}

	/**
	 * Packs the message name and value into a Bundle and posts it to handleMessageSub. Any thread
	 * can call it because that handler was created on the main thread.
	 */
	private void SendMsg(String Msg, String Value)
    {
       	// 宣告Bundle物件
       	Bundle countBundle = new Bundle();
       	countBundle.putString("Msg", Msg);						// 訊息的響應資料
       	countBundle.putString("Value", Value);					// 數值
       	// A colour of 0 tells the handler to keep the current text colour.
       	countBundle.putInt("TxtColor", 0);
      	
       	// 宣告一個訊息物件(會將Bundle物件給他)
       	Message msg = new Message();
       	msg.setData(countBundle);
       	
       	// 向Handler送出訊息
    	handleMessageSub.sendMessage(msg);
    }
	
	/**
	 * Same as above but carries a text colour, which the handler applies only for ShowMsg and only
	 * when it is non-zero.
	 */
	private void SendMsg(String Msg, String Value, int iTxtColor)
    {
       	// 宣告Bundle物件
       	Bundle countBundle = new Bundle();
       	countBundle.putString("Msg", Msg);						// 訊息的響應資料
       	countBundle.putString("Value", Value);					// 數值
       	countBundle.putInt("TxtColor", iTxtColor);				// 文字顏色
      	
       	// 宣告一個訊息物件(會將Bundle物件給他)
       	Message msg = new Message();
       	msg.setData(countBundle);
       	
       	// 向Handler送出訊息
    	handleMessageSub.sendMessage(msg);
    }

	// 啟動在UI的子執行緒，處理各需更新UI的動作
    private Handler handleMessageSub = new Handler(){
    	// Runs on the main thread. The Msg and Value strings are compared with ==, which matches
    	// only because senders pass the same string literals; a built string with equal text would
    	// fall through every branch.
    	public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		// 將在子執行緒的文字顯示出來
    		String strMsg = msg.getData().getString("Msg");
    		String strValue = msg.getData().getString("Value");
    		int iColor = msg.getData().getInt("TxtColor");
    		// 主動更新畫面
    		if(strMsg == "Timer")
    		{
    			// isConnecting of 5 or less shows the connecting icon, and anything higher shows
    			// the not-connected icon.
    			if(strValue == "1000")	// 檢查連線狀態
    			{
	    			// 顯示連線
					if(globalVariable.isConnecting <= 5)
						((ImageView)findViewById(R.id.TPMS_imgConnect)).setImageResource(R.drawable.connecting);
					else
						((ImageView)findViewById(R.id.TPMS_imgConnect)).setImageResource(R.drawable.no_connecting);
    			}
    		}
    		else if(strMsg == "ShowMsg")
    		{
    			if(iColor != 0)
	    			((TextView)findViewById(R.id.TPMS_txtMsg2)).setTextColor(iColor);
	    		((TextView)findViewById(R.id.TPMS_txtMsg2)).setText(strValue);
    		}
    		else if(strMsg == "SaveFail2")
    		{
    	   		((TextView)findViewById(R.id.TPMS_txtError)).setText(strValue+"設置ID失敗"+" , 請確認...");
    	   		((TextView)findViewById(R.id.TPMS_txtError)).setVisibility(View.VISIBLE);
    	   		((ImageView)findViewById(R.id.TPMS_imgError)).setVisibility(View.VISIBLE);
    	   		// Each failure branch shows the error, sets the status line through another queued
    	   		// message and starts runErrTimer to restore the screen after 2 s.
    	   		SendMsg("ShowMsg", "儲存 失敗...");
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
    		}
    		else if(strMsg == "SaveFail1")
    		{
    	   		((TextView)findViewById(R.id.TPMS_txtError)).setText("ID長度不足14"+" , 請確認...");
    	   		((TextView)findViewById(R.id.TPMS_txtError)).setVisibility(View.VISIBLE);
    	   		((ImageView)findViewById(R.id.TPMS_imgError)).setVisibility(View.VISIBLE);
    	   		SendMsg("ShowMsg", "儲存 失敗...");
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
    		}
    		else if(strMsg == "SaveFail")
    		{
    	   		((TextView)findViewById(R.id.TPMS_txtError)).setVisibility(View.VISIBLE);
    	   		((ImageView)findViewById(R.id.TPMS_imgError)).setVisibility(View.VISIBLE);
    	   		SendMsg("ShowMsg", "儲存 失敗...");
				Thread mThread = new Thread(runErrTimer);
				mThread.start();
    		}
    		else if(strMsg == "ErrTimer")
    		{
    			// Ends the failure state: mode-2 listing resumes and every control disabled by
    			// Save is enabled again.
    			UpdateFlag = true;
    	   		((TextView)findViewById(R.id.TPMS_txtError)).setVisibility(View.INVISIBLE);
    	   		((ImageView)findViewById(R.id.TPMS_imgError)).setVisibility(View.INVISIBLE);
    	   		((ImageView)findViewById(R.id.imageTpSSave)).setEnabled(true);
    	   		((ImageView)findViewById(R.id.imageTpSReset)).setEnabled(true);
    	   		((ImageView)findViewById(R.id.imageTpSReturn)).setEnabled(true);
    	   		((EditText)findViewById(R.id.EditTpS1_1)).setEnabled(true);
    	   		((EditText)findViewById(R.id.EditTpS2_1)).setEnabled(true);
    	   		((EditText)findViewById(R.id.EditTpS3_1)).setEnabled(true);
    	   		((EditText)findViewById(R.id.EditTpS4_1)).setEnabled(true);
    	   		((EditText)findViewById(R.id.EditTpS5_1)).setEnabled(true);
    	   		((EditText)findViewById(R.id.EditTpS6_1)).setEnabled(true);
    		}
            else if(strMsg == "Barcode")
            {
               	// The first flag that is true wins; the focus listeners keep exactly one true, so
               	// the scan lands in the focused field.
               	if(isEdit1Click){
               		editTpms1.setText(strValue);
               	}
               	else if(isEdit2Click){
               		editTpms2.setText(strValue);
               	}
               	else if(isEdit3Click){
               		editTpms3.setText(strValue);
               	}
               	else if(isEdit4Click){
               		editTpms4.setText(strValue);
               	}
               	else if(isEdit5Click){
               		editTpms5.setText(strValue);
               	}
               	else if(isEdit6Click){
               		editTpms6.setText(strValue);
               	}
            }
    	}
    };
	
	public void ClickSettingResetEvent(View v)
	{
    	// Nothing is cleared until the user confirms in the dialog.
    	AlertDialog alertDialog = getAlertDialog("你確定要重新設定", "請選擇......");
    	alertDialog.show();
    }
    
    private AlertDialog getAlertDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) 
            {
        		// Confirming blanks all fields and labels but does not touch mItems, clistring or
        		// the saved IDs in clsTPMS.
        		editTpms1.setText("");
        		editTpms2.setText("");
        		editTpms3.setText("");
        		editTpms4.setText("");
        		editTpms5.setText("");
        		editTpms6.setText("");
         		textTpms1.setText("");
        		textTpms2.setText("");
        		textTpms3.setText("");
        		textTpms4.setText("");
        		textTpms5.setText("");
        		textTpms6.setText("");
        		
    	        // Fresh arrays with counter 0 mean findSampleIndex matches nothing until new
    	        // readings arrive.
    	        temperatureid  = new float[MAX_LIST];
    	    	pressureid = new float[MAX_LIST];
    	    	batteryVoltageid  = new float[MAX_LIST];
    	    	sampleId = new String[MAX_LIST];
    	        counter=0;
    	        // Resets the shared debug counters to six zeros.
    	        globalVariable.clsTPMS.aDebugCount = new int[6];
            }
        }); 

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }); 
        return builder.create();
    }

	/**
	 * Stops the tick and returns to TpmsActivity; the worker loops end through onPause when this
	 * screen stops.
	 */
	public void ClickSettingReturnEvent(View v)
	{
		// Without this, the 50 ms chain would keep being posted until onPause ran.
		hTpmsSet.removeCallbacksAndMessages(null);
	    Intent intent = new Intent();
        intent.setClass(TpmsSettingActivity.this, TpmsActivity.class);
        finish();
        startActivity(intent);
	}

    /**
     * Gives each row an ID taken from a map of item text to the item's index at construction time,
     * and reports those IDs as stable.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
            List<String> objects) {
          super(context, textViewResourceId, objects);
          for (int i = 0; i < objects.size(); ++i) {
            // When the same text appears twice, the later index overwrites the earlier one in the
            // map.
            mIdMap.put(objects.get(i), i);
          }
        }

        
        /**
         * Declared void, so this is an ordinary method rather than a constructor and runs only
         * when called; it adds the given items' indices to mIdMap.
         */
        public void StableArrayAdapter(Runnable runnable, int SimpleListItem1, ArrayList<String> mitems)
        {
            for (int i = 0; i < mitems.size(); ++i) {
                mIdMap.put(mitems.get(i), i);
              }
        }
        @Override
        public long getItemId(int position) {
          String item = getItem(position);
          // The ID depends only on the row's text, so it stays the same when rows are inserted
          // above it.
          return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
          return true;
        }

    }
}
