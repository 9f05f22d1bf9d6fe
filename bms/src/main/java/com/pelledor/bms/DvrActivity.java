/*
 * Runs a full-screen camera preview screen and decides when to leave it for the page stored under
 * key "DVR" in the "DATA" preferences. onCreate starts a delayed camera open, and each onResume
 * starts three polling threads that share the isRunning flag and many GlobalVariable flags. One
 * counts down a leave timer, one watches the final-station and GPS-speed state, and one reads the
 * barcode scanner. A time broadcast receiver sets screen brightness once at hour 5 and once at
 * hour 17. Clearing isRunning, in onPause or on any exit path, stops every loop.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.VideoSwitcherManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DvrActivity extends Activity implements SurfaceHolder.Callback{
	private SurfaceHolder surfaceHolder;   
	public	 SurfaceView surfaceview;  
	
	private DynamicGuiSetting dynamicGuiS;
	private SimpleDateFormat sdf3;
	private CameraAF af;
	private SharedPreferences settings;
	private Date dt3;
	/**
	 * Shared stop flag for every polling loop; set true in onResume and cleared in onPause or
	 * before any exit to another page.
	 */
	private boolean isRunning = false;
	/**
	 * Each loop also checks that it is still the thread stored here, so threads from an earlier
	 * onResume end once a newer one replaces the reference.
	 */
	private volatile Thread mChangeThread;
	private volatile Thread mFinalStationThread;
	private volatile Thread mBarcodeThread;
	/**
	 * Set by runCamera when it runs after the activity has paused, so that the next onResume
	 * reopens the camera.
	 */
	private boolean isCameraOpenSkipped = false;
	private static final String data = "DATA";
	private static final String dvrField = "DVR";   
    /**
     * Page code read from preferences; 1, 2, 3, 6 and 7 map to target activities in the exit
     * switches, and the barcode path only acts on 1 and 3.
     */
    private int FrontPage;
    /**
     * Countdown stepped by runChange; onKeyUp only allows a manual exit once it is below 29.
     */
    private int iDVR = 30;
    public boolean isLongClick = false;
    private String LightHour = "";
    /**
     * Zero value written back to DVRBarCodeLength when a scan cannot be used yet.
     */
    private int ToZero = 0;
    private GlobalVariable globalVariable;  
    public Camera camera = null; 
    private Activity activityAcc;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the main
     * looper even when Open is called from a worker thread.
     */
    private Handler hCamera = new Handler();
    private Thread mThread_MDTException;
    /**
     * Text of the last camera open exception, sent by runMDTException.
     */
    private String ErrorMsg = "";
    private VideoSwitcherManager mVideoSwitch;
    /**
     * Camera index passed to Camera.open; stays 0 here.
     */
    private int selectInput = 0;
    private Timer timer;
    
    /**
     * Fires on each minute tick and on time or timezone changes, so the hour check repeats all
     * day. The isAdjust and isAdjustNight flags keep each brightness change to one run per switch
     * between day and night.
     */
    private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
    		Log.d("mdt", "time change");
    		dt3 = new Date();
    		// sdf3 formats only the hour in GMT+08:00; onResume builds it before registering this
    		// receiver.
    		LightHour = sdf3.format(dt3.getTime());
    		Log.d("mdt", "Hour:" + LightHour);
    		// Strips the leading zero, so "05" becomes "5" and is compared as 5 below; hours 10 to
    		// 23 pass through unchanged.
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
    		if(Integer.valueOf(LightHour)==5 && !globalVariable.isAdjust){
    			Log.d("mdt", "5點");
    			CheckLight();
    		}else if(Integer.valueOf(LightHour)==17 && !globalVariable.isAdjustNight){
    			Log.d("mdt", "17點");
    			CheckLightNight();
    		}	
    	}
    };
   	/**
   	 * Leaves the screen automatically once the final station is reached. All of these must hold:
   	 * the voucher-first flag is set, the camera has opened, the leave timer has armed
   	 * isCanLeaveDVR, and GPS speed is exactly 0. Otherwise it calls Sleep(1000) and checks again.
   	 */
   	private Runnable runFinalStationChange = new Runnable(){
        public void run() {
            while(isRunning && Thread.currentThread() == mFinalStationThread){
            	if(globalVariable.isGetInFinalStation && globalVariable.isOpenVoucherDVRFirst){
            		if(globalVariable.isOpenCameraFinish){
                		if(globalVariable.isCanLeaveDVR){
     	           		   if(globalVariable.clsBusStatus.Gps_Speed==0){
     	           			   if(globalVariable.isCanLeaveDVRPoweroff){
     	           				   // Clearing the power-off flag, isRunning and the voucher-first
     	           				   // flag before leaving stops this loop from firing a second time
     	           				   // and ends the other loops.
     	           				   globalVariable.isCanLeaveDVRPoweroff = false;
     	           			   }
     	           			   if(isRunning){
     		           				isRunning = false;    		 
     		           		   }
     	           		   if(globalVariable.isOpenVoucherDVRFirst){
     	           			   globalVariable.isOpenVoucherDVRFirst = false;
     	           		   }
     	           		   settings = DvrActivity.this.getSharedPreferences(data, 0);
     	           		   FrontPage = settings.getInt(dvrField, 1);
     					   Log.d("mdt", "DvrActivity Finish");
     	           		   Intent intent = new Intent();
     	           		   switch (FrontPage) {
     	           		   case 1:
     	           			   intent.setClass(DvrActivity.this, TaskMainActivity.class);
     	           			   break;
     	           		   case 2:
     	           			   intent.setClass(DvrActivity.this, TaskSelPathActivity.class);
     	           			   break;
     	           		   case 3:
     	           			   intent.setClass(DvrActivity.this, TaskOpenActivity.class);
     	           			   break;
     	           		   case 6:
     	           			   intent.setClass(DvrActivity.this, TaskCloseActivity.class);
     	           			   break;
     	           		   case 7:
     	           			   intent.setClass(DvrActivity.this, TaskCloseUnusualActivity.class);
     	           			   break;
     	           		   }
     					   // finish comes before startActivity so this screen is not left on the
     					   // back stack behind the target page.
     					   DvrActivity.this.finish();	
     	           		   startActivity(intent);
     	           	   }else{
     	           		   globalVariable.Sleep(1000);
     	           	   }
                		}else{
                			globalVariable.Sleep(1000);
                		}
                	}else{
                		globalVariable.Sleep(1000);
                	}
            	}else{
            		globalVariable.Sleep(1000);
            	}
            }
        }
   	};
   	/**
   	 * Steps iDVR down once per Sleep(10000). From 30 the first pass gives 29, which is not below
   	 * 29; the second gives 28 and arms isCanLeaveDVR. At -1 it wraps to 28, so it never climbs
   	 * back to 29 and the flag stays armed.
   	 */
   	private Runnable runChange = new Runnable(){
	    public void run() {
	        while(isRunning && Thread.currentThread() == mChangeThread){
            	Log.d("dvr", "DVRiDVR:" + iDVR);
            	iDVR--;
            	if(iDVR < 29){
            		globalVariable.isCanLeaveDVR = true;
            	}
            	if(iDVR < 0) iDVR = 28;	        	
            	globalVariable.Sleep(10000);
	        }
	    }
   	};
   	/**
   	 * Started by runCamera after each successful open. It polls GPIO input 1 and, on change only,
   	 * selects video input 2 for a reading of 1 and input 0 otherwise. i starts at -1, so the first
   	 * reading is always applied. Read or switch errors are ignored and the poll continues.
   	 */
   	private Runnable runSwitch = new Runnable(){
	    public void run() {
	    	int i=-1;
	        while(isRunning){
            	Log.d("mdt", "Switch on");
            	try{
	            	if (i != globalVariable.mGpio.getGpioInput(1)) {
	            		i = globalVariable.mGpio.getGpioInput(1);
	            		if (i == 1) {
	    		    	  camera.setInputOfVideo(2);
	    	          	} else {
	    	          	  camera.setInputOfVideo(0);
	    	          	}
	            	}
            	}catch(Exception ex){}
            	globalVariable.Sleep(1000);
	        }
	    }
   	};
    /**
     * Reports the camera open error to the RecordMDTException web service. It retries with
     * SleepMain(120000) between attempts until the call returns non-null, and it does not check
     * isRunning.
     */
    private Runnable runMDTException = new Runnable(){
	    public void run() {
	    	String strXML = null;
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	    	String strDate = "";
	    	Date dt = new Date();
	    	// When the device date is not trusted, only the time after the space is kept and
	    	// joined to strTodayDate, giving strTodayDate + " 14:05:09" for a 14:05:09 clock.
	    	if(globalVariable.isDateCorrect){
	    		strDate = sdf.format(dt.getTime());
	    	}else{
	    		strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
	    	}
	    	
	    	String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;

	    		
	    	List<NameValuePair> params = new ArrayList<NameValuePair>();	
	    	// An empty LRMBusNo falls back to the configured bus number.
	    	if(globalVariable.LRMBusNo.equals("")){
	    		params.add(new BasicNameValuePair("BUS_NO",  BusNo));	    		
	    	}else{
	    		params.add(new BasicNameValuePair("BUS_NO",  globalVariable.LRMBusNo));     
	    	}
        	params.add(new BasicNameValuePair("RequestTime", strDate));       
            params.add(new BasicNameValuePair("InputString", ErrorMsg)); 

            while(strXML == null){
            	strXML = globalVariable.GetNewWebService("Record.asmx/RecordMDTException",params);
            	if(strXML==null){
					Thread.yield();
					globalVariable.SleepMain(120000);
				}
            }
        }
   };
   /**
    * Polls the scanner every Sleep(500) while this thread is current. A positive length stores the
    * trimmed rxData as the scan value. A result of -2 stores only the length. Either one leaves
    * for page 1 or 3 once the camera has opened. Before the camera opens, the length is reset to
    * zero so the scan is dropped.
    */
   private Runnable runBarcode = new Runnable(){
		public void run(){
			try {
				// The result of this first read is thrown away, so only reads made inside the loop
				// can trigger an exit.
				globalVariable.clsBarCodeScan.BarCodeRead();
				while(isRunning && Thread.currentThread() == mBarcodeThread){
					try{
						int iDatalen = globalVariable.clsBarCodeScan.BarCodeRead();	
						if(iDatalen>0) {
		           	      	 settings = DvrActivity.this.getSharedPreferences(data, 0);
		           	      	 FrontPage = settings.getInt(dvrField, 1);
		           	         if(FrontPage==1 || FrontPage==3) {
		           	        	globalVariable.DVRBarCodeLength = iDatalen;
			           	        globalVariable.DVRBarCodeValue = new String(globalVariable.clsBarCodeScan.rxData).trim();
			           	        if(globalVariable.isOpenCameraFinish){
			           	           if(globalVariable.isCanLeaveDVRPoweroff){
			       					   globalVariable.isCanLeaveDVRPoweroff = false;
			       				   }
			           	    	   isRunning = false;  	
			           	           Intent intent = new Intent();
			           	           switch (FrontPage) {
				           		   case 1:
				           			   intent.setClass(DvrActivity.this, TaskMainActivity.class);
				           			   break;
				           		   case 3:
				           			   intent.setClass(DvrActivity.this, TaskOpenActivity.class);
				           			   break;
			           	           }
			           	           DvrActivity.this.finish();	
			           	           startActivity(intent);
			           	        }else{
			           	        	// The scan arrived before the camera was ready, so both stored
			           	        	// scan values are cleared.
			           	        	if(globalVariable.DVRBarCodeLength != 0){
			           	        		globalVariable.DVRBarCodeLength = ToZero;
			           	        	}
			           	        	globalVariable.DVRBarCodeValue = "";
			           	     	}  
		           	          }
		           	    }
		           	    // Checked separately from the positive case; -2 is the only negative
		           	    // result acted on here.
		           	    if(iDatalen==-2){
		           	      	 settings = DvrActivity.this.getSharedPreferences(data, 0);
		           	      	 FrontPage = settings.getInt(dvrField, 1);
		           	      	 if(FrontPage==1 || FrontPage==3) {
		           	      		globalVariable.DVRBarCodeLength = iDatalen;
		           	      		if(globalVariable.isOpenCameraFinish){
		           	      			if(globalVariable.isCanLeaveDVRPoweroff){
			           					globalVariable.isCanLeaveDVRPoweroff = false;
			           				}
		           	      			isRunning = false; 
		           	      			Intent intent = new Intent();
		           	      			switch (FrontPage) {
							   		case 1:
						           			intent.setClass(DvrActivity.this, TaskMainActivity.class);
						           			break;
						           	case 3:
						           			intent.setClass(DvrActivity.this, TaskOpenActivity.class);
						           			break;
							       	}
		           	      			DvrActivity.this.finish();	
		           	      			startActivity(intent); 
		           	      		}else{
		           	      			if(globalVariable.DVRBarCodeLength != 0){
		           	      				globalVariable.DVRBarCodeLength = ToZero;
		           	      			}
		           	      		}
		           	      	 }
		           	    }
					}catch(Exception ex){}				
					globalVariable.Sleep(500);	
				}
			}catch(Exception ex){}								

		}
	};

    /**
     * Consumes every key press by returning true. Search held past two repeats marks a long click,
     * and the volume keys step brightness.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() > 2){ 
        	isLongClick = true;	        
        }else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
        	SubLight();	        	
        }else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
        	AddLight();	        	
        }
        return true;
    }

    /**
     * A long-pressed search key exits only once iDVR is below 29, the camera has opened and the
     * power-off flag is still set. Any other key-up clears the long-click mark on search and goes
     * to the default handling.
     */
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
        if(keyCode == KeyEvent.KEYCODE_SEARCH && isLongClick && iDVR < 29 && globalVariable.isOpenCameraFinish && globalVariable.isCanLeaveDVRPoweroff){
        	if(isRunning){
        		isRunning = false;    
        	}
        	// At the final station a manual exit also clears the voucher-first flag, which stops
        	// runFinalStationChange from triggering.
        	if(globalVariable.isGetInFinalStation){
    			globalVariable.isOpenVoucherDVRFirst = false;
    		}
        	settings = DvrActivity.this.getSharedPreferences(data, 0);
   		   	FrontPage = settings.getInt(dvrField, 1);
			Log.d("mdt", "DvrActivity Finish");
			Intent intent = new Intent();
			switch (FrontPage) {
			   case 1:
				   intent.setClass(DvrActivity.this, TaskMainActivity.class);
				   break;
			   case 2:
				   intent.setClass(DvrActivity.this, TaskSelPathActivity.class);
				   break;
			   case 3:
				   intent.setClass(DvrActivity.this, TaskOpenActivity.class);
				   break;
			   case 6:
				   intent.setClass(DvrActivity.this, TaskCloseActivity.class);
				   break;
			   case 7:
				   intent.setClass(DvrActivity.this, TaskCloseUnusualActivity.class);
				   break;
			}
			DvrActivity.this.finish();	
			startActivity(intent);
       }else{
    	   if(keyCode == KeyEvent.KEYCODE_SEARCH) isLongClick = false;
    	   return super.onKeyUp(keyCode, event); 
       } 
       return true;  
    }
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        // The full-screen flag and no-title feature are applied before setContentView, as the
        // feature request needs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dvr);
        globalVariable = (GlobalVariable)getApplicationContext();
        KeyguardManager.KeyguardLock kl;
		KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);     
        // Disables the keyguard so the preview shows without unlocking.
        kl = km.newKeyguardLock("");
		kl.disableKeyguard(); 
		// Cleared so that exit paths wait for the new camera to open before acting.
		if(globalVariable.isOpenCameraFinish){
        	globalVariable.isOpenCameraFinish = false;
        }
        surfaceview = (SurfaceView) findViewById(R.id.CameraSurView);   
        surfaceHolder = surfaceview.getHolder();
        surfaceHolder.addCallback(this);   
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Opening runs off the main thread after a 2000 wait, then runCamera is posted to the main
        // looper.
        Thread InitThread = new Thread(runInitCamera);
        InitThread.start();
    }

	@Override
	protected void onStart() {
		super.onStart();
	}	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Resets the shared flags for a fresh visit: leaving is blocked until runChange arms
	    // isCanLeaveDVR, and power-off leaving is allowed.
	    globalVariable.isOnDVR = true;
	    globalVariable.isCanChangeToDVR = true;
	    globalVariable.isCanLeaveDVR = false;
	    globalVariable.isCanLeaveDVRPoweroff = true;
        sdf3 = new SimpleDateFormat("HH");
        sdf3.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	    // Must be true before the threads start, because each loop exits at once while it is
	    // false.
	    isRunning = true;
        Thread TimerThread = new Thread(runChange);
        mChangeThread = TimerThread;
    	TimerThread.start();
    	Thread FinalStationThread = new Thread(runFinalStationChange);
    	mFinalStationThread = FinalStationThread;
    	FinalStationThread.start();
    	Thread Thread1 = new Thread(runBarcode);
    	mBarcodeThread = Thread1;
		Thread1.start();
		settings = DvrActivity.this.getSharedPreferences(data, 0);
	    FrontPage = settings.getInt(dvrField, 1);
	    // Registered here and unregistered in onPause, so brightness checks only run while the
	    // screen is visible.
	    registerReceiver(m_timeChangedReceiver, s_intentFilter);
	    if(globalVariable.isDeviceOn){
			dynamicGuiS = new DynamicGuiSetting();
			dynamicGuiS.initGui(this);
			dynamicGuiS.JudgeTpms();
			dynamicGuiS.setTpmsFlag(FrontPage);
		}
		globalVariable.clsThread.initDVR(this,this);
    	globalVariable.clsThread.initAcc(this);
    	// Reopens the camera if runCamera found the activity paused when it ran.
    	if(isCameraOpenSkipped){
    		isCameraOpenSkipped = false;
    		Open();
    	}
	}
    
	@Override
	protected void onPause() {
	    super.onPause();
	    // Releasing the camera here frees it for other pages; the loops end on their next check of
	    // isRunning.
	    this.cameraClose();
	    globalVariable.isOnDVR = false;
	    if(globalVariable.isDeviceOn) dynamicGuiS.stopRunGui();
	    unregisterReceiver(m_timeChangedReceiver);
	    isRunning = false;
	}
	/**
	 * Raises brightness by 20, capped at 255; 250 becomes 270 and then 255, giving a window
	 * brightness of 1.0. The same value is written to the system setting, and failures are
	 * ignored.
	 */
	private void AddLight(){  
	    try{
	    	globalVariable.iLightValue = globalVariable.iLightValue + 20;
	    	if(globalVariable.iLightValue>255) globalVariable.iLightValue = 255;
	    	WindowManager.LayoutParams lp = getWindow().getAttributes();
    	    lp.screenBrightness = globalVariable.iLightValue / 255.0f;
    	    getWindow().setAttributes(lp);
    	    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);
	    }catch(Exception ex){
	    	
	    }

	    Log.d("mdt", "亮度:" + globalVariable.iLightValue);
	}
	
	/**
	 * Lowers brightness by 20 with a floor of 5; 20 becomes 0 and then 5, giving about 0.0196
	 * window brightness.
	 */
	private void SubLight(){  
		try{
			globalVariable.iLightValue = globalVariable.iLightValue - 20;
			if(globalVariable.iLightValue<5) globalVariable.iLightValue = 5;
			WindowManager.LayoutParams lp = getWindow().getAttributes();
    	    lp.screenBrightness = globalVariable.iLightValue / 255.0f;
    	    getWindow().setAttributes(lp);
    	    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);
	    }catch(Exception ex){
	    	
	    }
		Log.d("mdt", "亮度:" + globalVariable.iLightValue);
	}
	
	/**
	 * Day setting: full brightness. Setting isAdjust and clearing isAdjustNight lets the hour-17
	 * check run next.
	 */
	private void CheckLight(){  
		try{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
		    lp.screenBrightness = 1;
		    getWindow().setAttributes(lp);
		    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		    globalVariable.iLightValue = 255;
		    globalVariable.isAdjust = true;
		   	globalVariable.isAdjustNight = false;
		}catch(Exception ex){
			
		}

	}
	
	/**
	 * Night setting: level 20 of 255. Setting isAdjustNight and clearing isAdjust lets the hour-5
	 * check run the next morning.
	 */
	private void CheckLightNight(){  
		try{ 
			WindowManager.LayoutParams lp = getWindow().getAttributes();
		    lp.screenBrightness = 20 / 255.0f;
		    getWindow().setAttributes(lp);
		    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 20);
		    globalVariable.iLightValue = 20;
		    globalVariable.isAdjustNight = true;
		    globalVariable.isAdjust = false;
		}catch(Exception ex){
			
		}

	}
	
	/**
	 * Initialised before the static block below runs, since static initializers run in the order
	 * they are written.
	 */
	static private IntentFilter s_intentFilter = new IntentFilter();
	static {
	     s_intentFilter.addAction("android.intent.action.TIME_TICK");     
	     s_intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
	     s_intentFilter.addAction("android.intent.action.TIME_SET");
	}
	/**
	 * Releases any open camera first, then posts runCamera 70 ms later on the main looper.
	 */
	public void Open() {
		if(camera!=null){
			Close();
		}
		hCamera.postDelayed(runCamera, 70L) ;   
    }
	private Runnable runInitCamera = new Runnable(){
		public void run() {
			globalVariable.Sleep(2000);
			Open(); 
		}
	};
	private Runnable runCamera = new Runnable(){
		public void run() {
			// If the activity has paused in the meantime, this only records that the open was
			// skipped, for onResume to handle.
			if(!isRunning){
				isCameraOpenSkipped = true;
				return;
			}
    		try{			 
    			// The preview is attached straight to the holder here; the surface callbacks below
    			// do nothing.
    			camera = Camera.open(selectInput);	
    			if(camera != null){
    				camera.setPreviewDisplay(surfaceHolder);
    	        	camera.startPreview();	
    	        	// Setting this flag enables the barcode, final-station and key exits.
    	        	if(!globalVariable.isOpenCameraFinish){
                		globalVariable.isOpenCameraFinish = true;
                	} 
    	        	Thread mThread_Switch;
    	        	mThread_Switch = new Thread(runSwitch);
    	        	mThread_Switch.start();//開一個執行緒去做處理
    			}	        
	        }catch(Exception ex){
	        	if (camera != null) {  
	        		camera.release();  
	        	}
	        	camera = null;  
	        	ErrorMsg = ex + "";
	        	mThread_MDTException = new Thread(runMDTException);
	        	mThread_MDTException.start();
	        	settings = DvrActivity.this.getSharedPreferences(data, 0);
		   	    FrontPage = settings.getInt(dvrField, 1);
	        	Intent intent = new Intent();
				switch (FrontPage) {
				case 1:
					intent.setClass(DvrActivity.this, TaskMainActivity.class);
					break;
				case 2:
					intent.setClass(DvrActivity.this, TaskSelPathActivity.class);
					break;
				case 3:
					intent.setClass(DvrActivity.this, TaskOpenActivity.class);
					break;
				case 6:
					intent.setClass(DvrActivity.this, TaskCloseActivity.class);
					break;
				case 7:
					intent.setClass(DvrActivity.this, TaskCloseUnusualActivity.class);
					break;
				}
				DvrActivity.this.finish();	
				startActivity(intent);
	        }       
		}
	};
	/**
	 * Stops the preview and releases the camera only when one is held.
	 */
	public void cameraClose() {
		if(camera!=null){
			camera.stopPreview();
			camera.release();
			camera = null;
        }	
    }
	/**
	 * Same release as cameraClose, but it nulls the field in every case.
	 */
	public void Close() {
		if(camera!=null){
			camera.stopPreview();
			camera.release();
        }
		camera = null;
    }
	/**
	 * Repeats the surface setup from onCreate and clears the camera-ready flag.
	 */
	private void InitCamera() {
		if(globalVariable.isOpenCameraFinish){
        	globalVariable.isOpenCameraFinish = false;
        }
        surfaceview = (SurfaceView) findViewById(R.id.CameraSurView);   
        surfaceHolder = surfaceview.getHolder();
        surfaceHolder.addCallback(this);   
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
