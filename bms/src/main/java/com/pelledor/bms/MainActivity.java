/*
 * Runs a vehicle terminal's boot screen and then stays as the receiver for device callbacks. On
 * first resume a worker thread loads the config and station files and fetches boot settings from a
 * web service, falling back to a slash-separated copy on the SD card after repeated failures. It
 * then syncs the dual-APN route file, checks for an app update, starts the devices on the UI
 * thread and opens the main task screen; each step posts to a main-thread Handler that moves the
 * highlight down the progress lines. Later the LittleRedMachine, OBD and BE168 libraries call back
 * here, their data is copied into the shared GlobalVariable object, and short-lived threads upload
 * it, queueing failed uploads in clsTS and in append-only SD-card files. A shared isConnecting
 * counter decides whether uploads try the network, and a one-second TimerTask counts down the
 * device timeouts.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceEepromManager;
import android.os.WdtManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.OBD2Data.OBD2DataIF;
import com.pelledor.lib.be168.callbackIF;
import com.pelledor.lib.littleredmachine.LittleRedMachineData;
import com.pelledor.lib.littleredmachine.LittleRedMachineIF;
import com.pelledor.lib.littleredmachine.LittleRedMachineSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class MainActivity extends Activity implements LittleRedMachineIF, OBD2DataIF,callbackIF {
	

	
	private WdtManager mWdtMgr;
	// 副緒緒引用

	public Context context;
	public File file;
	private Thread mThread;
	private Thread mThread_LoadWebService;
	private Handler handler = new Handler();
	public boolean isLRMOn = false;
	public String strAppPath = "/mnt/sdcard/BMS/";
	private Process unInstallProcess;
	/**
	 * Starts at 1 so that, if waitFor throws, the result stays nonzero and the startup worker
	 * finishes the activity instead of powering the device off.
	 */
	private int iUnInstallResult = 1;
	private int iUnInstallResult1 = 1;
	
	
	public LittleRedMachineData BRdata;
	public LittleRedMachineSetting BRsetting;
	// 類別引用
	private GlobalVariable globalVariable;
	/**
	 * Recreated on every resume; the previous timer is cancelled first so only one MyDetectTask
	 * counts the timeouts down.
	 */
	private Timer timer;
	
	/**
	 * Each record runnable below owns one formatter, date and text triple: no suffix for raw data,
	 * 1 download, 2 update success, 3 update fail, 4 error, 5 system update fail, 6 system update
	 * success, 7 update in progress. Record threads of different kinds therefore never share a
	 * SimpleDateFormat.
	 */
	private SimpleDateFormat sdfRecord, sdfRecord1, sdfRecord2, sdfRecord3, sdfRecord4,sdfRecord5,sdfRecord6,sdfRecord7;
	private Thread SaveThread;
	private String strDateRecord,strDateRecord1,strDateRecord2,strDateRecord3,strDateRecord4,strDateRecord5,strDateRecord6,strDateRecord7;
	private Date dtRecord,dtRecord1,dtRecord2,dtRecord3,dtRecord4,dtRecord5,dtRecord6,dtRecord7;
	
	//目前車機狀態檔資料臨時存放區

	private String UpdateDateGPS = "";
	private String YearGPS = "";
	private String MonthGPS = "";
	private String DateGPS = "";

	/**
	 * Startup worker: waits 5 s, marks the first init step, then removes the old package if it is
	 * installed; otherwise it runs the boot steps in the order of the progress lines.
	 */
	private Runnable runIniAPP = new Runnable(){
		public void run() {
			// Fetched again because this runs on its own thread started from onResume; the same
			// application object comes back.
			globalVariable = (GlobalVariable) getApplicationContext();

			globalVariable.Sleep(5000);
			
			SendMsg("Init", "True");
			
			if(isAppExist()){//套件存在時將其移除
				try 
				{
					// Removes the other package by running the package manager command; waitFor
					// below blocks this worker until that command exits.
					unInstallProcess = Runtime.getRuntime().exec("pm uninstall com.kuokuang.bms");
				} 
				catch (Exception e) 
				{
					Log.d("bms", "uninstall err:"+e);
				}
				if (unInstallProcess != null) 
				{
					try 
					{
						iUnInstallResult = unInstallProcess.waitFor();
					} 
					catch (Exception e) 
					{
						Log.d("bms", "uninstall err1:"+e);
					}
					Log.d("bms", "iUnInstallResult:"+iUnInstallResult);
					// Exit code 0 means the command succeeded, so the device is powered off; any
					// other code, or a null process after a failed exec, just closes this
					// activity.
					if (iUnInstallResult == 0) {
						globalVariable.mpm.powerDeviceOff();
					} else {
						finish();
					}
				} 
				else 
				{
					finish();
				}			  
			}else{
				// Config and update status must be loaded first, because LoadWebService reads the
				// bus number, driver id and version fields from clsConfig.
				globalVariable.clsConfig.LoadConfig();
				globalVariable.clsConfig.LoadUpdateStatus();
				SendMsg("IniConfig", "True");
				globalVariable.clsSTA.LoadStaFile();
				SendMsg("IniSTA", "True");
				// LoadWebService blocks until it gets a response or reads the SD-card copy, and it
				// may set isDualAPN to false, so the APN file is updated only after it returns.
				LoadWebService();
				// run() is called directly, so the APN file is written on this worker thread and
				// finishes before the next progress message.
				runUpdateMultiAPN.run();
				SendMsg("WebService", "True");
				// The update manager is built only after the boot settings arrive and is used at
				// once by AutoUpdata.
				globalVariable.clsUDM = new ClassUpdateManager(globalVariable.ai, globalVariable);
				AutoUpdata();
				SendMsg("UpdateCheck", "True");
				globalVariable.InitSocket(); // before InitDevice, whose registration thread sends on it
				globalVariable.InitDevice();
				// The device libraries bind their Handlers to the main thread and call back into
				// this activity.
				runOnUiThread(runInitDevices);
			}
		}		
	};

	/**
	 * Starts the devices the boot settings name (COM8 holds the DCR when RED is set, the fare box
	 * otherwise), then opens the main task screen.
	 */
	private Runnable runInitDevices = new Runnable(){
		public void run() {
			// OpenTPMS, OpenRED and OpenOBD come from the boot settings loaded earlier, so this
			// must run after LoadWebService.
			if(globalVariable.OpenTPMS) globalVariable.clsTPMS.StartTPMS();
			if(globalVariable.OpenRED) globalVariable.clsJasslin.StartDCR();
			else globalVariable.InitLittleRedMachine(MainActivity.this);
			// The OBD query loop starts only when OBD is enabled and both OBD init calls succeed;
			// short-circuit evaluation skips InitOBD1 when InitOBD fails.
			if(globalVariable.OpenOBD && globalVariable.InitOBD(MainActivity.this) && globalVariable.InitOBD1()) new Thread(runTimer).start();
			globalVariable.InitBE168(MainActivity.this);
			if(globalVariable.InitStation(MainActivity.this)) globalVariable.clsStation.StartStation();
			// UpdateService starts after the devices, and then InitEnd replaces the progress
			// screen.
			startService(new Intent(MainActivity.this, UpdateService.class));
			SendMsg("InitDevice", "True");
			InitEnd();
		}
	};
	
	/**
	 * Keeps the route file in step with isDualAPN: with dual APN it writes a two-group config only
	 * when the file has no content yet; without it, a file that has content is emptied. Example:
	 * isDualAPN true and a missing file (length 0) writes the config whose second group lists one
	 * route, the /24 network built from ip.
	 */
	private Runnable runUpdateMultiAPN = new Runnable(){
		public void run() {
			String ip = "10.1.104.0";
			if(globalVariable.isDualAPN){
				if(!ChkMultiAPN()){//如果沒有MultiAPN則寫入
					try {
			            // false opens the file for overwrite, so existing content is replaced
			            // rather than appended to.
			            FileWriter mFileWriter  = new FileWriter ("/data/rril/multiAPN.txt", false);
			            mFileWriter.write ("Group APN1\nApnName internet\nNumRoute 0\nGroup APN2\nApnName tcebus\nNumRoute 1\nRoute1IP "+ip+"/24");
			            mFileWriter.close();
			        } catch (IOException e){
			            e.printStackTrace();
			        }
				}
	        }else{
	        	if(ChkMultiAPN()){
					try {
			            FileWriter mFileWriter  = new FileWriter ("/data/rril/multiAPN.txt", false);
			            mFileWriter.write ("");
			            mFileWriter.close();
				    } catch (IOException e){
				    	e.printStackTrace();
				    }
	        	}
	        }
	    }
	};
	
	/**
	 * Posts one bus-status record to InsertBusStatus and retries every 2 s until the service
	 * returns a non-null response. The speed is read once before the loop, so every retry resends
	 * that first speed, while the timestamp and coordinates are read again on each pass.
	 */
	private Runnable runLoadWebService = new Runnable(){
		public void run() {
			Log.d("bms", "LoadWebService");
			String strXML = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			int iSpeed = globalVariable.clsBusStatus.Gps_Speed; 
			String strSpeed = String.format("%d", iSpeed);
			while (strXML == null) {
				
				// The timestamp is pinned to UTC+8 whatever the device time zone is.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				Date dt = new Date();
				String strDate = sdf.format(Long.valueOf(dt.getTime()));

				List<NameValuePair> params = new ArrayList<NameValuePair>();
								
				// The bus number reported by the LittleRedMachine device wins whenever it is
				// non-empty; the same rule recurs in the uploads below.
				if(globalVariable.LRMBusNo.equals("") ) {
					params.add(new BasicNameValuePair("BUS_NO", BusNo));
				}else {
					params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
				}
				params.add(new BasicNameValuePair("VPK", globalVariable.strBusVPK));
				params.add(new BasicNameValuePair("Status_DATE", strDate));
				params.add(new BasicNameValuePair("MDT_Status", "true"));
				// Distance, passenger and money fields go out as fixed zeros.
				params.add(new BasicNameValuePair("BUS_KM", "0"));
				params.add(new BasicNameValuePair("BUS_PASSENGER_ELEC", "0"));
				params.add(new BasicNameValuePair("BUS_PASSENGER_PAPER", "0"));
				params.add(new BasicNameValuePair("BUS_MONEY_ELEC", "0"));
				params.add(new BasicNameValuePair("BUS_MONEY_PAPER", "0"));
				params.add(new BasicNameValuePair("PEOPLE", "0"));
				params.add(new BasicNameValuePair("BUS_GPS_SPEED", strSpeed));
				params.add(new BasicNameValuePair("Latitude", globalVariable.clsBusStatus.Gps_Lat));
				params.add(new BasicNameValuePair("Longitude", globalVariable.clsBusStatus.Gps_Long));

				strXML = globalVariable.GetNewWebService(
						"MDT_Bus.asmx/InsertBusStatus", params);

				// yield and a 2 s wait keep an unreachable service from being polled in a tight
				// loop.
				if(strXML==null) {
					Thread.yield();
					globalVariable.SleepMain(2000);
				}
				
			}
			
		}		
	};
	
	
	/**
	 * Created while the activity is constructed on the main thread, so messages posted by the
	 * startup worker are handled on the UI thread, where the views may be touched.
	 */
	private Handler handleMessageSub = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Only the Msg key selects the branch below.
			String strMsg = msg.getData().getString("Msg");
			msg.getData().getString("Value");

			// Each step greys the current line and highlights the next in yellow; UpdateAPN and
			// UpdateAlarm show that an update is under way or failed.
			if (strMsg == "Init") {
				((TextView) findViewById(R.id.txtINI_1)).setTextColor(Color.rgb(187,187,187));
				((TextView) findViewById(R.id.txtINI_2)).setTextColor(Color.rgb(255,216,0));
			} else if(strMsg == "IniConfig"){
				((TextView) findViewById(R.id.txtINI_2)).setTextColor(Color.rgb(187,187,187));
				((TextView) findViewById(R.id.txtINI_3)).setTextColor(Color.rgb(255,216,0));
			}
			else if(strMsg == "IniSTA"){
				((TextView) findViewById(R.id.txtINI_3)).setTextColor(Color.rgb(187,187,187));
				((TextView) findViewById(R.id.txtINI_4)).setTextColor(Color.rgb(255,216,0));
			}
			else if(strMsg == "WebService"){
				((TextView) findViewById(R.id.txtINI_4)).setTextColor(Color.rgb(187,187,187));
				((TextView) findViewById(R.id.txtINI_5)).setTextColor(Color.rgb(255,216,0));
			}  
			else if(strMsg == "InitDevice"){
				((TextView) findViewById(R.id.txtINI_6)).setTextColor(Color.rgb(187,187,187));
				((TextView) findViewById(R.id.txtINI_7)).setTextColor(Color.rgb(255,216,0));
			} else if(strMsg == "UpdateAlarm"){
				((ImageView) findViewById(R.id.imgError_3)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtError_3)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtError_3)).setText("更新失敗，請盡速告知相關人員");
			}
			else if(strMsg == "UpdateAPN"){
				((ImageView) findViewById(R.id.imgError_3)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtError_3)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtError_3)).setText("車機更新，請稍後");
			}
			else if(strMsg == "UpdateCheck"){
				((TextView) findViewById(R.id.txtINI_5)).setTextColor(Color.rgb(187,187,187));
				((TextView) findViewById(R.id.txtINI_6)).setTextColor(Color.rgb(255,216,0));
			}  
				
		}
	};

	/**
	 * Returns true for every key, so Back and all other keys are consumed and nothing reaches the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	   if(keyCode == KeyEvent.KEYCODE_BACK){
		   return true;
	   }else{
		   return true;
	   }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Set together with the fullscreen flags before setContentView; requestWindowFeature has
		// to precede setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main);
		getBaseContext();
		// Turns off the lock screen through the platform's older KeyguardLock API so the terminal
		// opens straight into this app.
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
        kl.disableKeyguard();
        
		// Only stores references; all boot work waits for onResume.
		globalVariable = (GlobalVariable) getApplicationContext();
		this.context = getApplicationContext();
        
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("bms", "pause");
		// onResume reads this flag: once it is set, a later resume after startup finishes this
		// activity instead of routing to a task screen.
		globalVariable.isPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(timer != null) timer.cancel();
		timer = new Timer(true); 
		// The task fires at once and then every 1000 ms; the timer is a daemon, so it does not
		// keep the process alive.
		timer.schedule(new MyDetectTask(),0,1000);
		
		Log.d("bms", "main open");
		// When boot has already completed this activity only forwards to the screen stored in
		// clsActivitySelect: 3 opens TaskOpenActivity, 2 TaskSelPathActivity, any other value
		// TaskMainActivity.
		if(globalVariable.isStart){
			if(globalVariable.isPause==false){
				Log.d("bms", "isStart");
				if(globalVariable.clsActivitySelect.iCurActivity == 3){
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, TaskOpenActivity.class);
					startActivity(intent);
					finish();
				}else if(globalVariable.clsActivitySelect.iCurActivity == 2){
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, TaskSelPathActivity.class);
					startActivity(intent);
					finish();
				}else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, TaskMainActivity.class);
					startActivity(intent);
					finish();
				}
			}else{
				Log.d("bms", "init1");
				finish();
			}
		}else{
			Log.d("bms", "init");
			
			// First launch: the four global feature switches are turned on before InitBMS, and the
			// startup worker starts only if InitBMS returns true; otherwise the progress screen
			// stays as it is.
			globalVariable.globalBarCodeOpen = true;
			globalVariable.globalFcwsOpen = true;
			globalVariable.globalTpmsOpen = true;
			globalVariable.globalBaoruhOpen = true;
			if(globalVariable.InitBMS(this)){
				mThread = new Thread(runIniAPP);
				mThread.start();
			}
			
		}
	}


	private boolean isAppExist() {//檢查套件是否已安裝
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws when the package is not installed; the catch turns that into
			// null, so any failure counts as not installed.
			packageInfo = getPackageManager().getPackageInfo("com.kuokuang.bms", 0);
		} catch (Exception e) {
			Log.d("bms", "偵測APP err:"+e);
			packageInfo = null;
		}
		// packageInfo是之前要搜尋的package相關資訊。
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	
	
	private boolean ChkMultiAPN() {
		
		boolean ret = false;
		// File.length is 0 for a missing file and the test needs more than one byte, so a missing,
		// empty or one-byte file all count as no config.
		File dir = new File("/data/rril/multiAPN.txt");
		Log.d("bms", "multiAPN file length:"+dir.length());
		
		if(dir.length()>1 ){
			ret = true;			
		}				
		return ret;
	}
	
	private boolean InitEnd(){
		// Always returns true; runInitDevices ignores the result.
		Log.d("bms", "end");
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, TaskMainActivity.class);
		startActivity(intent);
		finish();
		return true;
	}
	//===========================================================================================================更新
	private boolean	AutoUpdata(){
		// ChekNewVer decides whether an update is pending; with none the method returns at once
		// and boot continues. Both branches return true.
		if (globalVariable.clsUDM.ChekNewVer()) {
			
			String strVer = "檢查 版本更新....更新中";
			SendMsg("UpdateAPN", strVer);
				
			// A failed download is retried after 2 s, until a download succeeds.
			while(globalVariable.isDownload==false){
				// On success the path and file name held by the update manager go to an external
				// update service together with a reboot request.
				if (globalVariable.clsUDM.Download()) {
					
					String savePath = globalVariable.clsUDM.strAppPath;
					String saveFileName = globalVariable.clsUDM.strAppFile;
					
					Intent updateIntent = new Intent();
					updateIntent.setClassName("com.example.chris.apk_service", "com.example.chris.apk_service.PelledorService");
					updateIntent.putExtra("ActionString", "PELLEDOR_UPDATE");
					updateIntent.putExtra("ActionValue", "1");
					updateIntent.putExtra("apk_path", savePath);
					updateIntent.putExtra("apk_name", saveFileName);
					updateIntent.putExtra("SystemAction", "Reboot");
					// isDownload is set before startService so the while condition ends the loop
					// after this pass.
					globalVariable.isDownload = true;
					startService(updateIntent);
					
					this.finish();
				}
				else {
					Log.d("bms", "download error");
					SendMsg("UpdateAlarm", "True");
					globalVariable.SleepMain(2000);
				}
			}
			return true;
		}
		else{
			return true;
		}
	}
	
	/**
	 * Reads the first 256 bytes of the service EEPROM, decodes them with the platform default
	 * charset and returns characters [offset, offset + length). Example: offset 16 and length 8
	 * return characters 16 to 23. Returns null when the system service is unavailable; offset +
	 * length past the decoded text throws StringIndexOutOfBoundsException.
	 */
	private String readServieEepromItemValue(int field_offset, int field_length) {
		byte[] buf = new byte[256];
		String result;
		ServiceEepromManager mServiceEepromManager = (ServiceEepromManager)getSystemService("SEEPRom");
		if (mServiceEepromManager != null) {
			mServiceEepromManager.readRom(0, buf, 256);
			String strRead = new String(buf);
			result = strRead.substring(field_offset,field_offset+field_length);
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Calls DeviceBoot until a response arrives, applying the first Item as device settings and
	 * every Item's TYPE rows as brands and TPMS sensor ids, then saving the settings to
	 * DeviceBoot.txt. Each null response counts one try and waits 2 s; after 30 failures (about 60
	 * s of waits) the saved file is read instead. If that file yields a line the loop ends; if
	 * not, the count resets and 30 more network tries follow. Always returns true.
	 */
	private boolean LoadWebService(){
		String strXML = null;
		int iTryCount = 0;
		boolean isReadSDok = false;
		// Bus number and driver id are read once; inside the loop the LittleRedMachine values take
		// precedence when non-empty.
		String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
		String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
		while(strXML == null){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(globalVariable.LRMBusNo.equals("") ) {
				params.add(new BasicNameValuePair("bus_no", BusNo));
			}else {
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			}
			TelephonyManager tM = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The IMEI is read from the telephony service on every try and stored globally for
			// later requests.
			globalVariable.strIMEI = tM.getDeviceId();
			params.add(new BasicNameValuePair("MDT_IMEI", globalVariable.strIMEI));
			// soft_version drops the last dotted part of NowVer, e.g. "1.2.3" becomes "1.2";
			// NowVer must therefore contain at least one dot.
			params.add(new BasicNameValuePair("soft_version", globalVariable.clsConfig.NowVer.substring(0, globalVariable.clsConfig.NowVer.lastIndexOf("."))));
			Log.d("bms", "版本:"+globalVariable.clsConfig.NowVer.substring(0, globalVariable.clsConfig.NowVer.lastIndexOf(".")));
			params.add(new BasicNameValuePair("os_version", globalVariable.strOSVer));
			params.add(new BasicNameValuePair("broadcast_Version", globalVariable.strBE168Ver));
			if(globalVariable.LRMDriverId.equals("") ) {
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			}else {
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			}
			// next_version is sent only while a downloaded update is not yet installed (isDownLoad
			// "true", IsUpdate "N"): UpdateVer without its last dotted part, plus UpdateVerTest
			// unless that is "0". Example: UpdateVer "2.0.5" with test "0" sends "2.0", with test
			// "T1" sends "2.0T1"; any other state sends "0".
			if(globalVariable.clsConfig.isDownLoad.equals("true") && globalVariable.clsConfig.IsUpdate.equals("N")){
				int j = globalVariable.clsConfig.UpdateVer.lastIndexOf(".");
				if(globalVariable.clsConfig.UpdateVerTest.equals("0")){
					params.add(new BasicNameValuePair("next_version", globalVariable.clsConfig.UpdateVer.substring(0, j)));
				}else{
					params.add(new BasicNameValuePair("next_version", globalVariable.clsConfig.UpdateVer.substring(0, j)+globalVariable.clsConfig.UpdateVerTest));
				}
			}else{
				Log.d("bms", "next softver null");
				params.add(new BasicNameValuePair("next_version", "0"));
			}
			params.add(new BasicNameValuePair("mileage", "0"));
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			
			strXML = globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceBoot", params);
			
			if(strXML != null){
				// The response is expected to hold a Result element; its Item children are handled
				// in document order.
				Element root = globalVariable.GetXML(strXML);
				NodeList nodesVoucher = root.getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
				int iCount = nodesRuns.getLength();
				for(int i=0;i<iCount;i++){
					Element eRuns = (Element)nodesRuns.item(i);
					if(i==0){//第一筆為車機設定
						// getAttribute returns "" for an absent attribute, so each empty check
						// keeps the current global value; these flags are only switched one way
						// here (Log on, dualAPN off).
						if(!eRuns.getAttribute("Log").equals("") && eRuns.getAttribute("Log").equals("True")){
							globalVariable.isOpenLog = true;
						}
						if(!eRuns.getAttribute("dualAPN").equals("") && eRuns.getAttribute("dualAPN").equals("false")){
							globalVariable.isDualAPN = false;
						}
						// Platform is applied before PTX_IP and PTX_Port because those two go to
						// the PTX or MaxWin fields according to NowSendPlatform; any other
						// platform name leaves both unchanged.
						if(!eRuns.getAttribute("Platform").equals("")){
							globalVariable.clsSocket.FirstSendPlatform = eRuns.getAttribute("Platform");
							globalVariable.clsSocket.NowSendPlatform = eRuns.getAttribute("Platform");
						}
						if(!eRuns.getAttribute("PTX_IP").equals("")){
							if(globalVariable.clsSocket.NowSendPlatform.equals("PTX")){
								globalVariable.clsSocket.ServerIP = eRuns.getAttribute("PTX_IP");
							}else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")){
								globalVariable.clsSocket.ServerIP_MaxWin = eRuns.getAttribute("PTX_IP");
							}
						}
						if(!eRuns.getAttribute("PTX_Port").equals("")){
							// A port that is not a number falls into the empty catch and the
							// previous port stays.
							try{
								if(globalVariable.clsSocket.NowSendPlatform.equals("PTX")){
									globalVariable.clsSocket.ServerPort = Integer.valueOf(eRuns.getAttribute("PTX_Port"));
								}else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")){
									globalVariable.clsSocket.ServerPort_MaxWin = Integer.valueOf(eRuns.getAttribute("PTX_Port"));
								}
							}catch(Exception e){
								
							}
						}
						// IMEI and IMSI overrides are taken only at exactly 15 characters; other
						// lengths keep the current values.
						if(!eRuns.getAttribute("PTX_IMEI").equals("") && eRuns.getAttribute("PTX_IMEI").length()==15){
							globalVariable.tPackage.strIMEI = eRuns.getAttribute("PTX_IMEI");
						}
						if(!eRuns.getAttribute("PTX_IMSI").equals("") && eRuns.getAttribute("PTX_IMSI").length()==15){
							globalVariable.tPackage.strIMSI = eRuns.getAttribute("PTX_IMSI");
						}
						// A non-empty vpk becomes the server's unclosed VPK and turns the close
						// hint on if it was "false"; emp_ID, SubRouteName and Direction below fill
						// the matching unclosed fields.
						if(!eRuns.getAttribute("vpk").equals("")){
							globalVariable.strServerUnClosedVPK = eRuns.getAttribute("vpk");
							if(globalVariable.strIsShowCloseHint.equals("false")){
								globalVariable.strIsShowCloseHint = "true";
							}
						}
						if(!eRuns.getAttribute("emp_ID").equals("")){
							globalVariable.strServerUnClosedDriverID = eRuns.getAttribute("emp_ID");
						}
						if(!eRuns.getAttribute("SubRouteName").equals("")){
							globalVariable.strServerUnClosedRoute = eRuns.getAttribute("SubRouteName");
						}
						if(!eRuns.getAttribute("Direction").equals("")){
							globalVariable.strServerUnClosedDirection = eRuns.getAttribute("Direction");
						}
						if(!eRuns.getAttribute("OperatorName").equals("")){
							globalVariable.BusinessName = eRuns.getAttribute("OperatorName");
						}
						// Server pressure limits replace the configured TPMS thresholds and must
						// be numeric text for Float.valueOf.
						if(!eRuns.getAttribute("TPMS_MinPressure").equals("")){
							globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min = Float.valueOf(eRuns.getAttribute("TPMS_MinPressure"));
						}
						Log.d("bms", "min:"+globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min);
						if(!eRuns.getAttribute("TPMS_MaxPressure").equals("")){
							globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max = Float.valueOf(eRuns.getAttribute("TPMS_MaxPressure"));
						}
						// Device switches are only turned on here, by "1"; any other value leaves
						// the earlier setting, so a feature enabled before stays enabled.
						if(eRuns.getAttribute("DVR").equals("1")){
							globalVariable.OpenDVR = true;
						}
						if(eRuns.getAttribute("TPMS").equals("1")){
							globalVariable.OpenTPMS = true;
						}
						if(eRuns.getAttribute("FCWS").equals("1")){
							globalVariable.OpenFCWS = true;
						}
						if(eRuns.getAttribute("OBDII").equals("1")){
							globalVariable.OpenOBD = true;
						}
						if(eRuns.getAttribute("RED").equals("1")){
							globalVariable.OpenRED = true;
						}
						if(!eRuns.getAttribute("TODAY_DATE").equals("")){//伺服器日期 年/月/日 時間
							// TODAY_DATE is cut as year before the first slash, month between the
							// first and last slash, day between the last slash and the first
							// space, so the value needs two slashes and a space. A one-digit month
							// or day such as "3" is padded to "03".
							YearGPS = eRuns.getAttribute("TODAY_DATE").substring(0, eRuns.getAttribute("TODAY_DATE").indexOf("/"));
							MonthGPS = eRuns.getAttribute("TODAY_DATE").substring(eRuns.getAttribute("TODAY_DATE").indexOf("/")+1, eRuns.getAttribute("TODAY_DATE").lastIndexOf("/"));
							if(MonthGPS.length()==1){
								MonthGPS = "0"+MonthGPS;
							}
							DateGPS = eRuns.getAttribute("TODAY_DATE").substring(eRuns.getAttribute("TODAY_DATE").lastIndexOf("/")+1, eRuns.getAttribute("TODAY_DATE").indexOf(" "));
							if(DateGPS.length()==1){
								DateGPS = "0"+DateGPS;
							}
							// The same date is kept in three shapes, dashed, plain digits and
							// slashed, for the rest of the program through globalVariable.
							UpdateDateGPS = YearGPS+"-"+MonthGPS+"-"+DateGPS;
							globalVariable.strTodayDate = YearGPS+"-"+MonthGPS+"-"+DateGPS;
							globalVariable.strTodayDate1 = YearGPS+MonthGPS+DateGPS;
							globalVariable.strTodayDate2 = YearGPS+"/"+MonthGPS+"/"+DateGPS;
							
							// Todaysdf has no time zone set, so the device date is formatted in
							// the default zone; the two parsed dates are only compared to log a
							// mismatch, and the clock is not changed.
							SimpleDateFormat Todaysdf = new SimpleDateFormat("yyyy-MM-dd");
							Date SystemDate = new Date();
							try {
								globalVariable.TodayDate = Todaysdf.parse(UpdateDateGPS);
								globalVariable.SystemDate = Todaysdf.parse(Todaysdf.format(Long.valueOf(SystemDate.getTime())));
							} catch (ParseException e) {
								e.printStackTrace();
								Log.d("bms", ""+e);
							}
							if(globalVariable.TodayDate != null && globalVariable.SystemDate != null){
								if(globalVariable.TodayDate.getTime() != globalVariable.SystemDate.getTime()){
									Log.d("bms", "System Date error");
								}
							}else{
								Log.d("bms", "Date error");
							}
						}
					}
					// These TYPE checks run for every Item, the first one included, so a row can
					// carry both settings and a device brand.
					if(eRuns.getAttribute("TYPE").equals("TPMS") && !eRuns.getAttribute("Brand").equals("")){
						globalVariable.TPMSGetBrand = eRuns.getAttribute("Brand");
					}
					if(eRuns.getAttribute("TYPE").equals("DCR") && !eRuns.getAttribute("Brand").equals("")){
						globalVariable.REDGetBrand = eRuns.getAttribute("Brand");
					}
					if(eRuns.getAttribute("TYPE").equals("FCWS") && !eRuns.getAttribute("Brand").equals("")){
						globalVariable.FCWSGetBrand = eRuns.getAttribute("Brand");
					}
					if(eRuns.getAttribute("TYPE").equals("OBDII") && !eRuns.getAttribute("Brand").equals("")){
						globalVariable.OBDGetBrand = eRuns.getAttribute("Brand");
					}
					if(eRuns.getAttribute("TYPE").equals("DVR") && !eRuns.getAttribute("Brand").equals("")){
						globalVariable.DVRGetBrand = eRuns.getAttribute("Brand");
					}
					// Positions "1" to "6" map to aTpmsID indexes 0 to 5; other positions are
					// ignored.
					if(eRuns.getAttribute("TYPE").equals("TPMS") && eRuns.getAttribute("Position").equals("1")){
						globalVariable.clsTPMS.aTpmsID[0] = eRuns.getAttribute("IMEI");
					}
					if(eRuns.getAttribute("TYPE").equals("TPMS") && eRuns.getAttribute("Position").equals("2")){
						globalVariable.clsTPMS.aTpmsID[1] = eRuns.getAttribute("IMEI");
					}
					if(eRuns.getAttribute("TYPE").equals("TPMS") && eRuns.getAttribute("Position").equals("3")){
						globalVariable.clsTPMS.aTpmsID[2] = eRuns.getAttribute("IMEI");
					}
					if(eRuns.getAttribute("TYPE").equals("TPMS") && eRuns.getAttribute("Position").equals("4")){
						globalVariable.clsTPMS.aTpmsID[3] = eRuns.getAttribute("IMEI");
					}
					if(eRuns.getAttribute("TYPE").equals("TPMS") && eRuns.getAttribute("Position").equals("5")){
						globalVariable.clsTPMS.aTpmsID[4] = eRuns.getAttribute("IMEI");
					}
					if(eRuns.getAttribute("TYPE").equals("TPMS") && eRuns.getAttribute("Position").equals("6")){
						globalVariable.clsTPMS.aTpmsID[5] = eRuns.getAttribute("IMEI");
					}
				}
				Log.d("bms", strXML);
				Log.d("bms", "openDVR:"+globalVariable.OpenDVR);
				//將開機設定寫入SD卡中，連線失敗時使用
				try {
		            // Overwrites the file with 26 slash-separated values in a fixed order; the
		            // fallback reader below splits them back in that same order, so both must
		            // change together and no value may contain a slash. Only the PTX ServerIP and
		            // ServerPort are saved, not the MaxWin pair.
		            FileWriter mFileWriter  = new FileWriter ("/mnt/sdcard/BMS/DeviceBoot.txt", false);
		            mFileWriter.write (globalVariable.isOpenLog+"/"+globalVariable.clsSocket.ServerIP+"/"+globalVariable.clsSocket.ServerPort+"/"
		            	+globalVariable.tPackage.strIMEI+"/"+globalVariable.tPackage.strIMSI+"/"+globalVariable.isDualAPN+"/"
		            	+globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min+"/"+globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max+"/"
		            	+globalVariable.OpenDVR+"/"+globalVariable.OpenTPMS+"/"+globalVariable.OpenFCWS+"/"+globalVariable.OpenOBD+"/"
		            	+globalVariable.OpenRED+"/"+globalVariable.TPMSGetBrand+"/"+globalVariable.StationLEDGetBrand+"/"+globalVariable.REDGetBrand+"/"
		            	+globalVariable.FCWSGetBrand+"/"+globalVariable.OBDGetBrand+"/"+globalVariable.DVRGetBrand+"/"+globalVariable.BusinessName+"/"
		            	+globalVariable.clsTPMS.aTpmsID[0]+"/"+globalVariable.clsTPMS.aTpmsID[1]+"/"+globalVariable.clsTPMS.aTpmsID[2]+"/"
		            	+globalVariable.clsTPMS.aTpmsID[3]+"/"+globalVariable.clsTPMS.aTpmsID[4]+"/"+globalVariable.clsTPMS.aTpmsID[5]);
		            mFileWriter.close();
		        } catch (IOException e){
		            e.printStackTrace();
		            Log.d("bms", "DeviceBootSave error:"+e);
		        }
			}else{
				// Only failed calls count toward the SD-card fallback; a response ends the loop at
				// the next condition check.
				iTryCount++;
				globalVariable.SleepMain(2000);
			}
			
			if(iTryCount > 29){//連線多次失敗時改讀SD卡中的設定
				try {
					Log.d("bms", "DeviceBoot read1");
					brDeviceBoot = new BufferedReader(new FileReader("/mnt/sdcard/BMS/DeviceBoot.txt"));
					Log.d("bms", "DeviceBoot read2");
					String line;
					// Every line is parsed in full, so with several lines the last one wins; each
					// field is cut at the next slash, and the sixth TPMS id takes the rest of the
					// line.
					while((line = brDeviceBoot.readLine()) != null){
						Log.d("bms", "DeviceBoot read3");
						// Boolean fields only set flags to true (or dualAPN to false), matching
						// the XML path above.
						if(line.substring(0, line.indexOf("/")).equals("true")){
							globalVariable.isOpenLog = true;
						}
						String strLine = line.substring(line.indexOf("/")+1);
						globalVariable.clsSocket.ServerIP = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						// Integer.valueOf and Float.valueOf throw on bad text; the catch below
						// then resets the try count.
						globalVariable.clsSocket.ServerPort = Integer.valueOf(strLine.substring(0, strLine.indexOf("/")));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.tPackage.strIMEI = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.tPackage.strIMSI = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						if(strLine.substring(0, strLine.indexOf("/")).equals("false")){
							globalVariable.isDualAPN = false;
						}
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min = Float.valueOf(strLine.substring(0, strLine.indexOf("/")));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max = Float.valueOf(strLine.substring(0, strLine.indexOf("/")));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						if(strLine.substring(0, strLine.indexOf("/")).equals("true")){
							globalVariable.OpenDVR = true;
						}
						strLine = strLine.substring(strLine.indexOf("/")+1);
						if(strLine.substring(0, strLine.indexOf("/")).equals("true")){
							globalVariable.OpenTPMS = true;
						}
						strLine = strLine.substring(strLine.indexOf("/")+1);
						if(strLine.substring(0, strLine.indexOf("/")).equals("true")){
							globalVariable.OpenFCWS = true;
						}
						strLine = strLine.substring(strLine.indexOf("/")+1);
						if(strLine.substring(0, strLine.indexOf("/")).equals("true")){
							globalVariable.OpenOBD = true;
						}
						strLine = strLine.substring(strLine.indexOf("/")+1);
						if(strLine.substring(0, strLine.indexOf("/")).equals("true")){
							globalVariable.OpenRED = true;
						}
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.TPMSGetBrand = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.StationLEDGetBrand = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.REDGetBrand = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.FCWSGetBrand = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.OBDGetBrand = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.DVRGetBrand = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.BusinessName = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.clsTPMS.aTpmsID[0] = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.clsTPMS.aTpmsID[1] = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.clsTPMS.aTpmsID[2] = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.clsTPMS.aTpmsID[3] = strLine.substring(0, strLine.indexOf("/"));
						strLine = strLine.substring(strLine.indexOf("/")+1);
						globalVariable.clsTPMS.aTpmsID[4] = strLine.substring(0, strLine.indexOf("/"));
						globalVariable.clsTPMS.aTpmsID[5] = strLine.substring(strLine.indexOf("/")+1);
						if(!isReadSDok){
							isReadSDok = true;
						}
					}
					brDeviceBoot.close();
					Log.d("bms", "DeviceBoot read4");
					// A parsed line makes strXML non-null, which ends the while loop even though
					// no server response arrived.
					if(isReadSDok){
						if(strXML == null){
							strXML = "ok";
						}
					}else if(iTryCount != 0){
						iTryCount = ToZERO;
					}
					Log.d("bms", "DeviceBoot read5");
				} catch (Exception e) {
					Log.d("bms", "DeviceBoot read error:"+e);
					// On any read or parse error the reader is closed and the count reset, so the
					// network is tried again.
					try{ if(brDeviceBoot != null) brDeviceBoot.close(); }catch(IOException e1){}
					if(iTryCount != 0){
						iTryCount = ToZERO;
					}
				}
			}
		}
		return true;
	}

	private void SendMsg(String Msg, String Value){
		// Packs the step name and value into a Bundle and posts it to handleMessageSub; callable
		// from any thread because that Handler runs on the main looper.
		Bundle countBundle = new Bundle();
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);
		Message msg = new Message();
		msg.setData(countBundle);
		handleMessageSub.sendMessage(msg);
	}
	
	/**
	 * Kept as a field so the catch in LoadWebService can close it after a failed parse.
	 */
	private BufferedReader brDeviceBoot = null;
	private BufferedReader br = null;
	/**
	 * Seconds before the LittleRedMachine device counts as off; each data callback resets it to 60
	 * and MyDetectTask takes one off per second.
	 */
	private int LRMTimeout = 60;
	/**
	 * Same countdown for OBD replies; MyDetectTask resets it to 60 itself once it runs out.
	 */
	private int OBDTimeout = 60;
	private int ToZERO = 0;
	/**
	 * Loop flag for runTimer, set true when that thread starts.
	 */
	private boolean isOBDRunning = false;
	private Runnable runSaveLRM = new Runnable(){//存LRM資料
		// Builds one AddTicketElec record from the latest LittleRedMachine values and sends it, or
		// queues it when the shared counter marks the network as down. Unlike the OBD upload, this
		// never changes isConnecting.
		public void run() {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date Currentdt = new Date();//取現在時間
			String strDate = null;
			// With an unconfirmed clock the date part comes from the server's strTodayDate and
			// only the time of day from the device, e.g. the device's "HH:mm:ss" appended after
			// the server's dashed date.
			if(globalVariable.isDateCorrect){
				strDate = sdf.format(Long.valueOf(Currentdt.getTime()));	
			}else{
				strDate = globalVariable.strTodayDate+" "+sdf.format(Long.valueOf(Currentdt.getTime())).substring(sdf.format(Long.valueOf(Currentdt.getTime())).indexOf(" ")+1);	
			}
			

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.strBusVPK.equals("0")){//取不到VPK則改用id
				params.add(new BasicNameValuePair("VPK",globalVariable.strBusVPKUUID));
			}else{
				params.add(new BasicNameValuePair("VPK",globalVariable.strBusVPK));
			}
			
			params.add(new BasicNameValuePair("Ticket_Time",strDate));
			
			// Empty LittleRedMachine fields fall back to a default: "" for text, "0" for counts
			// and money, "0.0" for coordinates, and the configured bus number and driver id.
			if(globalVariable.LRMRoute.equals("") ) {
				params.add(new BasicNameValuePair("LINE_A_NO",""));
			}else {
				params.add(new BasicNameValuePair("LINE_A_NO",globalVariable.LRMRoute));
			}
			if(globalVariable.LRMBusNo.equals("") ) {
				params.add(new BasicNameValuePair("BUS_NO",globalVariable.clsConfig.cfgEMMC.strBusNo));
			}else {
				params.add(new BasicNameValuePair("BUS_NO",globalVariable.LRMBusNo));
			}
			if(globalVariable.LRMRouteDirection.equals("") ) {
				params.add(new BasicNameValuePair("Direction",""));
			}else {
				params.add(new BasicNameValuePair("Direction",globalVariable.LRMRouteDirection));
			}
			if(globalVariable.LRMLoginState.equals("") ) {
				params.add(new BasicNameValuePair("Login",""));
			}else {
				params.add(new BasicNameValuePair("Login",globalVariable.LRMLoginState));
			}
			if(globalVariable.LRMDriverId.equals("") ) {
				params.add(new BasicNameValuePair("USER_ID",globalVariable.clsConfig.cfgSD.strDriID));
			}else {
				params.add(new BasicNameValuePair("USER_ID",globalVariable.LRMDriverId));
			}
			if(globalVariable.LRMUpCarNum.equals("") ) {
				params.add(new BasicNameValuePair("Geton_Counter","0"));
			}else {
				params.add(new BasicNameValuePair("Geton_Counter",globalVariable.LRMUpCarNum));
			}
			if(globalVariable.LRMDownCarNum.equals("") ) {
				params.add(new BasicNameValuePair("Getoff_Counter","0"));
			}else {
				params.add(new BasicNameValuePair("Getoff_Counter",globalVariable.LRMDownCarNum));
			}
			if(globalVariable.LRMInBusNum.equals("") ) {
				params.add(new BasicNameValuePair("Remaining_Counter","0"));
			}else {
				params.add(new BasicNameValuePair("Remaining_Counter",globalVariable.LRMInBusNum));
			}
			//以下卡別統計固定送入0
			params.add(new BasicNameValuePair("Card_Counter_Adult","0"));
			params.add(new BasicNameValuePair("Card_Money_Adult","0"));
			params.add(new BasicNameValuePair("Card_Counter_Half","0"));
			params.add(new BasicNameValuePair("Card_Money_Half","0"));
			params.add(new BasicNameValuePair("Card_Counter_Student","0"));
			params.add(new BasicNameValuePair("Card_Money_Student","0"));
			params.add(new BasicNameValuePair("Welfare_Counter","0"));
			if(globalVariable.LRMSocialWelfareMoney.equals("") ) {
				params.add(new BasicNameValuePair("Welfare_Money","0"));
			}else {
				params.add(new BasicNameValuePair("Welfare_Money",globalVariable.LRMSocialWelfareMoney));
			}
			if(globalVariable.LRMTokenNum.equals("") ) {
				params.add(new BasicNameValuePair("Token_Counter","0"));
			}else {
				params.add(new BasicNameValuePair("Token_Counter",globalVariable.LRMTokenNum));
			}
			if(globalVariable.LRMTokenMoney.equals("") ) {
				params.add(new BasicNameValuePair("Token_Money","0"));
			}else {
				params.add(new BasicNameValuePair("Token_Money",globalVariable.LRMTokenMoney));
			}
			if(globalVariable.LRMTicketNum.equals("") ) {
				params.add(new BasicNameValuePair("Ticket_Counter","0"));
			}else {
				params.add(new BasicNameValuePair("Ticket_Counter",globalVariable.LRMTicketNum));
			}
			if(globalVariable.LRMTicketMoney.equals("") ) {
				params.add(new BasicNameValuePair("Ticket_Money","0"));
			}else {
				params.add(new BasicNameValuePair("Ticket_Money",globalVariable.LRMTicketMoney));
			}
			if(globalVariable.LRMStationName.equals("") ) {
				params.add(new BasicNameValuePair("BUS_STOP",""));
			}else {
				params.add(new BasicNameValuePair("BUS_STOP",globalVariable.LRMStationName));
			}
			if(globalVariable.LRMLatitude.equals("") ) {
				params.add(new BasicNameValuePair("Latitude","0.0"));
			}else {
				params.add(new BasicNameValuePair("Latitude",globalVariable.LRMLatitude));
			}
			if(globalVariable.LRMLongitude.equals("") ) {
				params.add(new BasicNameValuePair("Longitude","0.0"));
			}else {
				params.add(new BasicNameValuePair("Longitude",globalVariable.LRMLongitude));
			}
			if(globalVariable.LRMGpsStatus.equals("") ) {
				params.add(new BasicNameValuePair("GPS_Status","0"));
			}else {
				params.add(new BasicNameValuePair("GPS_Status",globalVariable.LRMGpsStatus));
			}
			if(globalVariable.LRMGpsSpeed.equals("") ) {
				params.add(new BasicNameValuePair("GPS_Speed","0"));
			}else {
				params.add(new BasicNameValuePair("GPS_Speed",globalVariable.LRMGpsSpeed));
			}
			// Wheel, engine and digital-signal strings go out as onBRDataReceived built them, with
			// no empty-value default.
			params.add(new BasicNameValuePair("Wheel_Speed",globalVariable.LRMWheelSpeed));
			params.add(new BasicNameValuePair("Engine_Speed",globalVariable.LRMEngineSpeed));
			params.add(new BasicNameValuePair("Digital_Signal",globalVariable.LRMDigitalSignals));
			

			
			// The network is tried only while isConnecting is 0 or 1; above that the record goes
			// straight to the resend queue and the file.
			if(globalVariable.isConnecting<=1){
				String strXML = globalVariable.GetLRMWebService("MDT_Ticket.asmx/AddTicketElec", params);
				
				if(strXML != "repeat"){
					// A null result means the call failed: the params go to clsTS for a later
					// resend and one line of joined values is appended to LRMDataSave.txt; a
					// non-null result ends the run.
					if(strXML==null) {
						ClassSaveLRM CSL = new ClassSaveLRM();
						CSL.SaveLRMParams = params;
						globalVariable.clsTS.AddLRMData(CSL);
						//將車機資料寫入SD卡中
						try {
				            // true opens the file in append mode, so each failed record adds one
				            // CRLF-terminated line.
				            FileWriter mFileWriter  = new FileWriter ("/mnt/sdcard/BMS/LRMDataSave.txt", true);
				            mFileWriter.write (joinParams(params)+"\r\n");
				            
				            mFileWriter.close();
				        } catch (IOException e){
				            e.printStackTrace();
				        }
					}
				}
			}else{
				ClassSaveLRM CSL = new ClassSaveLRM();
				CSL.SaveLRMParams = params;
				globalVariable.clsTS.AddLRMData(CSL);
				//將車機資料寫入SD卡中
				try {
		            FileWriter mFileWriter  = new FileWriter ("/mnt/sdcard/BMS/LRMDataSave.txt", true);
		            mFileWriter.write (joinParams(params)+"\r\n");
				    mFileWriter.close();
				    } catch (IOException e){
				        e.printStackTrace();
				    }
			}
		}
	};
	
	
	/**
	 * Joins only the values, in list order, with "/" and drops the names; e.g. values "A", "B", ""
	 * give "A/B/", so a saved line's field order is the params order.
	 */
	private String joinParams(List<NameValuePair> params){
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<params.size();i++){
			if(i>0) sb.append("/");
			sb.append(params.get(i).getValue());
		}
		return sb.toString();
	}
	
	private SimpleDateFormat sdfOBD;
	private String strDateOBD;
	private Date dtOBD, dtOBD1;
	private Runnable runTimer = new Runnable(){//依序送出OBD查詢指令
		// Loops until isOBDRunning is cleared; each round with OBD enabled sends eight request
		// codes twice each, 2.5 s apart, re-checking isCanSendOBD before every send. Sixteen waits
		// of 2500 ms make a 40 s round, after which one upload thread starts if isLRMSend is set,
		// then 1 s passes. With OBD disabled each pass only sleeps 1 s.
		public void run(){
			isOBDRunning = true;

			while(isOBDRunning){				
				if(globalVariable.OpenOBD){
					Log.d("obd", "obd on");
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 65248");
						globalVariable.obd2Data.inputData("65248");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 65248");
						globalVariable.obd2Data.inputData("65248");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 61444");
						globalVariable.obd2Data.inputData("61444");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 61444");
						globalVariable.obd2Data.inputData("61444");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 65265");
						globalVariable.obd2Data.inputData("65265");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 65265");
						globalVariable.obd2Data.inputData("65265");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 65213");
						globalVariable.obd2Data.inputData("65213");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 65213");
						globalVariable.obd2Data.inputData("65213");
					}                                                                
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 65262");
						globalVariable.obd2Data.inputData("65262");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 65262");
						globalVariable.obd2Data.inputData("65262");
					}                                                                
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
							//65266//燃油
						Log.d("obd", "inputData 65266");
						globalVariable.obd2Data.inputData("65266");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
							//65266//燃油
						Log.d("obd", "inputData 65266");
						globalVariable.obd2Data.inputData("65266");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 65269");
						globalVariable.obd2Data.inputData("65269");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
						Log.d("obd", "inputData 65269");
						globalVariable.obd2Data.inputData("65269");
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
							//65272//變速箱
						Log.d("obd", "inputData 65272");
						globalVariable.obd2Data.inputData("65272"); 
					}
					globalVariable.Sleep(2500);
					if(globalVariable.isCanSendOBD){
							//65272//變速箱
						Log.d("obd", "inputData 65272");
						globalVariable.obd2Data.inputData("65272"); 
					}
					globalVariable.Sleep(2500);
					
					// The upload uses whatever OBD values the callbacks stored during this round.
					if(globalVariable.isLRMSend){
						Thread mThread = new Thread(runOBDII30Sec);
						mThread.start();
					}
				}
				globalVariable.Sleep(1000);
			}
		}
	};
	
	private String[] OBD_Command = {"AT MP F004 1","AT MP FEBD 1","AT MP FEE0 1","AT MP FEEE 1","AT MP FEF1 1","AT MP FEF2 1","AT MP FEF5 1","AT MP FEF8 1"};
	/**
	 * Gate for onDataCallback: each accepted reply closes it, and runSetOBDIndex opens it again 1
	 * s after an upload run starts, so replies in between are dropped.
	 */
	private boolean isOBDIIUpdate = true;
	/**
	 * OBDresult holds the last processPGNData result; OBDrxdata holds the last accepted raw reply
	 * and is read later by the record and raw-upload threads.
	 */
	private String OBDresult = "",OBDrxdata = "";
	
	
	private Runnable runOBDII30Sec  = new Runnable() {//上傳OBDII資料到WebService
		// Sends the XML snapshot from CreateXML to InsertOBDII; any Exception in the run is
		// swallowed by the outer catch.
		public void run() {
			try {
				String xmlResult = CreateXML();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("OBDII_XML", xmlResult));
						
				// Reopens the onDataCallback gate about 1 s from now, whether or not the upload
				// below succeeds.
				Thread mThread_SetOBDIndex = new Thread(runSetOBDIndex);
				mThread_SetOBDIndex.start();
				
				if(globalVariable.isConnecting<=1){
					String strXML = globalVariable.GetOBDTCWebService("MDT_OBDII.asmx/InsertOBDII", params);
					
					if(strXML != "repeat"){
						// A null result raises the shared failure counter and stores the params in
						// clsTS and the XML in OBDDataSave.txt; a non-null result resets the
						// counter to 0. Example: from 0, two failed calls bring it to 2, after
						// which the LRM, OBD and record uploads skip the network until the counter
						// is 1 or below again.
						if(strXML==null) {
							globalVariable.isConnecting++;
							ClassSaveOBD CSO = new ClassSaveOBD();
							CSO.SaveOBDParams = params;
							globalVariable.clsTS.AddOBDData(CSO);
							//將車機資料寫入SD卡中
							try {
						           FileWriter mFileWriter  = new FileWriter ("/mnt/sdcard/BMS/OBDDataSave.txt", true);
						           mFileWriter.write (xmlResult+"\r\n");
						           mFileWriter.close();
						       } catch (IOException e){
						           e.printStackTrace();
						       }
						}else{
							globalVariable.isConnecting = 0;
						}
					}
				}else{
					// Offline path: nothing is sent; the snapshot is only queued and appended to
					// the file.
					ClassSaveOBD CSO = new ClassSaveOBD();
					CSO.SaveOBDParams = params;
					globalVariable.clsTS.AddOBDData(CSO);
					//將車機資料寫入SD卡中
					try {
				           FileWriter mFileWriter  = new FileWriter ("/mnt/sdcard/BMS/OBDDataSave.txt", true);
				           mFileWriter.write (xmlResult+"\r\n");
				           mFileWriter.close();
				       } catch (IOException e){
				           e.printStackTrace();
				       }
				}
			} catch (Exception e) {
			}
		}
	};
	
	private Runnable runRecordOBDII = new Runnable() {
		// Sends the timestamp and raw reply of the last accepted OBD callback to RecordOBDII; the
		// fields are read when the thread runs, so a later reply may already have replaced them.
		// Failures only adjust isConnecting and nothing is queued.
		public void run() {			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("RequestTime", strDateOBD));
			params.add(new BasicNameValuePair("InputString", OBDrxdata));
			
			if(globalVariable.LRMBusNo.equals("") ) {
				params.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));
			}else {
				params.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));
			}
			
			if(globalVariable.isConnecting<=1){
				String strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordOBDII", params);
				if(strXML == null) {
					globalVariable.isConnecting++;
				}else{
					globalVariable.isConnecting = 0;
				}
			}
		}
	};
	
	private Runnable runOBDIIRaw = new Runnable(){//上傳Raw Data
		// Sends the raw reply with VPK (the UUID when VPK is "0"), bus number and driver id to
		// InsertOBDII_RAW; like runRecordOBDII it updates isConnecting and keeps nothing on
		// failure.
		public void run() {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("OBDII_Time", strDateOBD));
			params.add(new BasicNameValuePair("OBDII_RAW", OBDrxdata));
			
			if(globalVariable.strBusVPK.equals("0")){
				params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID));
			}else{
				params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK));
			}
			
			if(globalVariable.LRMBusNo.equals("") ) {
				params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			}else {
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			}
			
			if(globalVariable.LRMDriverId.equals("") ) {
				params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgSD.strDriID));
			}else {
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			}
			
			if(globalVariable.isConnecting<=1){
				String strXML = globalVariable.GetNewTCWebService("MDT_OBDII.asmx/InsertOBDII_RAW", params);
				if(strXML == null) {
					globalVariable.isConnecting++;
				}else{
					globalVariable.isConnecting = 0;
				}
			}
		}
	};
	
	private Runnable runSetOBDIndex = new Runnable(){
		// Waits 1 s, then reopens the isOBDIIUpdate gate; each upload run starts one of these.
		public void run(){
			globalVariable.Sleep(1000);
			if(!isOBDIIUpdate){
				isOBDIIUpdate = true;
			}
		}
	};
	//-------------callback start---------------------
	@Override
	public void onBRDataReceived(LittleRedMachineData data) {
		// Work moves to the UI thread; the callback argument is not read, and the values come from
		// static getters of LittleRedMachineData.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				// Any data resets the 60 s countdown and marks the device on; MyDetectTask marks
				// it off after 60 s without data.
				LRMTimeout = 60;
				globalVariable.isLRMDeviceOn = true;
				
				// Cleared first because the loop below appends to these strings.
				globalVariable.LRMWheelSpeed = "";
				globalVariable.LRMEngineSpeed = "";
				globalVariable.LRMLoginState = LittleRedMachineData.getLoginState();
				globalVariable.LRMDriverId = LittleRedMachineData.getDriverId();
				globalVariable.LRMBusNo = LittleRedMachineData.getPlateNumber();
				globalVariable.LRMRoute = LittleRedMachineData.getLineCode();
				globalVariable.LRMRouteDirection = LittleRedMachineData.getLineDirection();
				globalVariable.LRMUpCarNum = LittleRedMachineData.getNumbersGetOn();
				globalVariable.LRMDownCarNum = LittleRedMachineData.getNumbersGetOff();
				globalVariable.LRMInBusNum = LittleRedMachineData.getNumbersInBus();
				globalVariable.LRMTotalNum = LittleRedMachineData.getNumbersTotal();
				globalVariable.LRMMoney = LittleRedMachineData.getNumberTotalMoney();
				globalVariable.LRMSocialWelfareMoney = LittleRedMachineData.getWelfareMoney();
				globalVariable.LRMTokenNum = LittleRedMachineData.getNumbersToken();
				globalVariable.LRMTokenMoney = LittleRedMachineData.getTokenDollar();
				globalVariable.LRMTicketNum = LittleRedMachineData.getNumbersTickets();
				globalVariable.LRMTicketMoney = LittleRedMachineData.getTicketsMoney();
				globalVariable.LRMStationName = LittleRedMachineData.getStationName();
				globalVariable.LRMLatitude = LittleRedMachineData.getLatitude();
				globalVariable.LRMLongitude = LittleRedMachineData.getLongitude();
				globalVariable.LRMGpsStatus = LittleRedMachineData.getGpsFixStatus();
				globalVariable.LRMGpsSpeed = LittleRedMachineData.getGpsSpeed();	
				
				if(globalVariable.LRMStationName.equals("")) globalVariable.LRMStationName = "NULL";//站名為空時送出NULL
				
				// Builds comma lists of ten entries: indexes 0 to 8 each followed by a comma, then
				// index 9. Example: speeds 1 to 10 give "1,2,3,4,5,6,7,8,9,10". Both arrays need
				// at least ten entries.
				for (int i = 0; i < 9; i++) {
					globalVariable.LRMWheelSpeed = globalVariable.LRMWheelSpeed + LittleRedMachineData.getWheelSpeed()[i]+",";
					globalVariable.LRMEngineSpeed = globalVariable.LRMEngineSpeed + LittleRedMachineData.getEngineSpeed()[i]+",";
				}
				globalVariable.LRMWheelSpeed = globalVariable.LRMWheelSpeed + LittleRedMachineData.getWheelSpeed()[9];
				globalVariable.LRMEngineSpeed = globalVariable.LRMEngineSpeed + LittleRedMachineData.getEngineSpeed()[9];
				
				// If the conversion throws, the previous LRMDigitalSignals text is kept.
				try {
					globalVariable.LRMDigitalSignals = bytesHex(LittleRedMachineData.getDigitalSignals());
				}catch (Exception e) {
					
				}
				
				Log.d("bms", "路線代碼:" + globalVariable.LRMRoute);
				Log.d("bms", "車號:" + globalVariable.LRMBusNo);
				Log.d("bms", "路線去回程:" + globalVariable.LRMRouteDirection);
				Log.d("bms", "登入狀態:" + globalVariable.LRMLoginState);
				Log.d("bms", "司機代碼:" + globalVariable.LRMDriverId);
				Log.d("bms", "上車刷卡:" + globalVariable.LRMUpCarNum);
				Log.d("bms", "下車刷卡:" + globalVariable.LRMDownCarNum);
				Log.d("bms", "未下車:" + globalVariable.LRMInBusNum);
				Log.d("bms", "多卡通(錢包+社福)總人數:" + globalVariable.LRMTotalNum);
				Log.d("bms", "路線錢包金額:" + globalVariable.LRMMoney);
				Log.d("bms", "路線社福金額:" + globalVariable.LRMSocialWelfareMoney);
				Log.d("bms", "代幣人數:" + globalVariable.LRMTokenNum);
				Log.d("bms", "路線代幣現金:" + globalVariable.LRMTokenMoney);
				Log.d("bms", "回數票人數:" + globalVariable.LRMTicketNum);
				Log.d("bms", "路線回數票金額:" + globalVariable.LRMTicketMoney);
				Log.d("bms", "站名(已進站):" + globalVariable.LRMStationName);
				Log.d("bms", "經度:" + globalVariable.LRMLatitude);
				Log.d("bms", "緯度:" + globalVariable.LRMLongitude);
				Log.d("bms", "定位狀況:" + globalVariable.LRMGpsStatus);
				Log.d("bms", "GPS速度:" + globalVariable.LRMGpsSpeed);
				Log.d("bms", "車輪速度:" + globalVariable.LRMWheelSpeed);
				Log.d("bms", "引琴轉速:" + globalVariable.LRMEngineSpeed);	
				
				// The upload and CompareToLRM run only when isLRMSend is set; the upload gets its
				// own thread so the UI thread never waits on the network.
				if(globalVariable.isLRMSend){	
					SaveThread = new Thread(runSaveLRM);
					SaveThread.start();
					globalVariable.clsCBND.CompareToLRM();								
				}				
			}
		});
	}
	
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Turns each byte into two uppercase hex digits: & 0xFF maps it to 0..255, the high four bits
	 * pick the first digit and the low four the second. Example: byte -81 (0xAF) gives v = 175,
	 * 175 >>> 4 = 10 → 'A', 175 & 15 = 15 → 'F', so "AF".
	 */
	public String bytesHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	/**
	 * Serializes the current OBD snapshot as one OBDII document: identity fields, a timestamp,
	 * DevFail ("false" only while isHaveOBD is set), the OBD readings and the GPS position. Every
	 * element is always written; a reading equal to "null" (or a total distance of "0.0") is
	 * written empty. A serializer error returns "" rather than partial XML.
	 */
	private String CreateXML()
    {
        StringWriter stringWriter = new StringWriter();

        String strDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date dt = new Date();
        strDate = sdf.format(Long.valueOf(dt.getTime()));
        
        // Same date rule as runSaveLRM: server date plus device time of day when the clock is not
        // confirmed.
        if(globalVariable.isDateCorrect){
        	strDate = sdf.format(Long.valueOf(dt.getTime()));	
		}else{
			strDate = globalVariable.strTodayDate+" "+sdf.format(Long.valueOf(dt.getTime())).substring(sdf.format(Long.valueOf(dt.getTime())).indexOf(" ")+1);	
		}

        try
        {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(stringWriter);

            // Declares UTF-8 and standalone; runOBDII30Sec sends the whole document as one
            // parameter value.
            xmlSerializer.startDocument("UTF-8", true);

            xmlSerializer.startTag(null, "OBDII");      
               
                xmlSerializer.startTag(null, "bus_no");
                
                if(globalVariable.LRMBusNo.equals("") ) {
                	xmlSerializer.text(globalVariable.clsConfig.cfgEMMC.strBusNo);
				}else {
					xmlSerializer.text(globalVariable.LRMBusNo);
				}
                
                xmlSerializer.endTag(null, "bus_no");
                
                xmlSerializer.startTag(null, "emp_ID");
                
                if(globalVariable.LRMDriverId.equals("") ) {
                	xmlSerializer.text(globalVariable.clsConfig.cfgSD.strDriID);
                }else {
                	xmlSerializer.text(globalVariable.LRMDriverId);
                }
                
                xmlSerializer.endTag(null, "emp_ID");
                
                xmlSerializer.startTag(null, "vpk");
                
                if(globalVariable.strBusVPK.equals("0")){
    				xmlSerializer.text(globalVariable.strBusVPKUUID);
    			}else{
    				xmlSerializer.text(globalVariable.strBusVPK);	
    			}
                
                xmlSerializer.endTag(null, "vpk");
                
                xmlSerializer.startTag(null, "OBDII_date");
                xmlSerializer.text(strDate);
                xmlSerializer.endTag(null, "OBDII_date");
                
                xmlSerializer.startTag(null, "DevFail");
                if(globalVariable.isHaveOBD){
                	xmlSerializer.text("false");
				}else{
					xmlSerializer.text("true");
				}
                xmlSerializer.endTag(null, "DevFail");
                
                if(!globalVariable.OBDEngineSpeed.equals("null")){
	                xmlSerializer.startTag(null, "Engine_Speed");
	                xmlSerializer.text(globalVariable.OBDEngineSpeed);
	                xmlSerializer.endTag(null, "Engine_Speed");
                }else{
                	xmlSerializer.startTag(null, "Engine_Speed");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Engine_Speed");
                }
                
                if(!globalVariable.OBDFanSpeed.equals("null")){
	                xmlSerializer.startTag(null, "Fan_Speed");
	                xmlSerializer.text(globalVariable.OBDFanSpeed);
	                xmlSerializer.endTag(null, "Fan_Speed");
                }else{
                	xmlSerializer.startTag(null, "Fan_Speed");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Fan_Speed");
                }
                
                if(!globalVariable.OBDTripDistance.equals("null")){
	                xmlSerializer.startTag(null, "Trip_Distance");
	                xmlSerializer.text(globalVariable.OBDTripDistance);
	                xmlSerializer.endTag(null, "Trip_Distance");
                }else{
                	xmlSerializer.startTag(null, "Trip_Distance");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Trip_Distance");
                }
                
                // Total distance is blanked on "0.0", while the other readings are blanked on
                // "null".
                if(!globalVariable.OBDTotalKM.equals("0.0")){
	                xmlSerializer.startTag(null, "Total_Vehicle_Distance");
	                xmlSerializer.text(globalVariable.OBDTotalKM);
	                xmlSerializer.endTag(null, "Total_Vehicle_Distance");
                }else{
                	xmlSerializer.startTag(null, "Total_Vehicle_Distance");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Total_Vehicle_Distance");
                }
                
                if(!globalVariable.OBDEngineCoolantTemperature.equals("null")){
	                xmlSerializer.startTag(null, "Engine_Coolant_Temperature");
	                xmlSerializer.text(globalVariable.OBDEngineCoolantTemperature);
	                xmlSerializer.endTag(null, "Engine_Coolant_Temperature");
                }else{
                	xmlSerializer.startTag(null, "Engine_Coolant_Temperature");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Engine_Coolant_Temperature");
                }
                
                if(!globalVariable.OBDEngineOilTemperature.equals("null")){
	                xmlSerializer.startTag(null, "Engine_Oil_Temperature");
	                xmlSerializer.text(globalVariable.OBDEngineOilTemperature);
	                xmlSerializer.endTag(null, "Engine_Oil_Temperature");
                }else{
                	xmlSerializer.startTag(null, "Engine_Oil_Temperature");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Engine_Oil_Temperature");
                }
                
                if(!globalVariable.OBDParkingBrakeSwitch.equals("null")){
	                xmlSerializer.startTag(null, "Parking_Brake_Switch");
	                xmlSerializer.text(globalVariable.OBDParkingBrakeSwitch);
	                xmlSerializer.endTag(null, "Parking_Brake_Switch");
                }else{
                	xmlSerializer.startTag(null, "Parking_Brake_Switch");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Parking_Brake_Switch");
                }
                
                if(!globalVariable.OBDVehicleSpeed.equals("null")){
	                xmlSerializer.startTag(null, "Wheel_Based_Vehicle_Speed");
	                xmlSerializer.text(globalVariable.OBDVehicleSpeed);
	                xmlSerializer.endTag(null, "Wheel_Based_Vehicle_Speed");
                }else{
                	xmlSerializer.startTag(null, "Wheel_Based_Vehicle_Speed");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Wheel_Based_Vehicle_Speed");
                }
                
                if(!globalVariable.OBDBrakeSwitch.equals("null")){
	                xmlSerializer.startTag(null, "Brake_Switch");
	                xmlSerializer.text(globalVariable.OBDBrakeSwitch);
	                xmlSerializer.endTag(null, "Brake_Switch");
                }else{
                	xmlSerializer.startTag(null, "Brake_Switch");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Brake_Switch");
                }
                
                if(!globalVariable.OBDClutchSwitch.equals("null")){
	                xmlSerializer.startTag(null, "Clutch_Switch");
	                xmlSerializer.text(globalVariable.OBDClutchSwitch);
	                xmlSerializer.endTag(null, "Clutch_Switch");
                }else{
                	xmlSerializer.startTag(null, "Clutch_Switch");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Clutch_Switch");
                }
                
                if(!globalVariable.OBDEngineFuelRate.equals("null")){
	                xmlSerializer.startTag(null, "Engine_Fuel_Rate");
	                xmlSerializer.text(globalVariable.OBDEngineFuelRate);
	                xmlSerializer.endTag(null, "Engine_Fuel_Rate");
                }else{
                	xmlSerializer.startTag(null, "Engine_Fuel_Rate");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Engine_Fuel_Rate");
                }
                
                if(!globalVariable.OBDAmbientAirTemperature.equals("null")){
	                xmlSerializer.startTag(null, "Ambient_Air_Temperature");
	                xmlSerializer.text(globalVariable.OBDAmbientAirTemperature);
	                xmlSerializer.endTag(null, "Ambient_Air_Temperature");
                }else{
                	xmlSerializer.startTag(null, "Ambient_Air_Temperature");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Ambient_Air_Temperature");
                }
                
                if(!globalVariable.OBDTransmissionOilTemperature.equals("null")){
	                xmlSerializer.startTag(null, "Transmission_Oil_Temperature");
	                xmlSerializer.text(globalVariable.OBDTransmissionOilTemperature);
	                xmlSerializer.endTag(null, "Transmission_Oil_Temperature");
                }else{
                	xmlSerializer.startTag(null, "Transmission_Oil_Temperature");
	                xmlSerializer.text("");
	                xmlSerializer.endTag(null, "Transmission_Oil_Temperature");
                }
                
                xmlSerializer.startTag(null, "Latitude");
                xmlSerializer.text(globalVariable.clsBusStatus.Gps_Lat);
                xmlSerializer.endTag(null, "Latitude");
                
                xmlSerializer.startTag(null, "Longitude");
                xmlSerializer.text(globalVariable.clsBusStatus.Gps_Long);
                xmlSerializer.endTag(null, "Longitude");

            xmlSerializer.endTag(null, "OBDII");

            xmlSerializer.endDocument();
            
        }
        catch (Exception e)
        {
        	Log.d("bms", "obd xml error:"+e);
            // Callers get an empty string and send or store it as is.
            return "";
        }

        return stringWriter.toString();
    }

	@Override
	public void onDataCallback(final String rxdata,final String txdata) {
		// Decoding and field updates run on the UI thread; the upload threads started here read
		// the results later.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				if(isOBDIIUpdate){//處理一筆後暫停，直到runSetOBDIndex重新開啟
					isOBDIIUpdate = false;
					Log.d("obd", "data in");
					// Any accepted reply resets the 60 s OBD countdown and marks the device
					// present, which makes CreateXML report DevFail as false.
					OBDTimeout = 60;
					globalVariable.isHaveOBD = true;
					sdfOBD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sdfOBD.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
					dtOBD = new Date();
					strDateOBD = sdfOBD.format(Long.valueOf(dtOBD.getTime()));
					if(globalVariable.isDateCorrect){
						strDateOBD = sdfOBD.format(Long.valueOf(dtOBD.getTime()));	
					}else{
						strDateOBD = globalVariable.strTodayDate+" "+sdfOBD.format(Long.valueOf(dtOBD.getTime())).substring(sdfOBD.format(Long.valueOf(dtOBD.getTime())).indexOf(" ")+1);	
					}
					
					OBDrxdata = rxdata;
					if(globalVariable.isLRMSend){
						Thread mThread = new Thread(runRecordOBDII);
						mThread.start();
					}
				
					// For the brand checked here, replies are decoded one code at a time and only
					// the fields of the decoded code change; other brands refresh every field
					// after each reply.
					if(globalVariable.OBDGetBrand.equals("Pelledor")){
						if(globalVariable.isLRMSend){		
							// Replies containing "?" or "STOPPED" are not sent as raw data, though
							// they still go to processPGNData.
							if(!OBDrxdata.contains("?") && !OBDrxdata.contains("STOPPED")){
								Thread mThread_Raw = new Thread(runOBDIIRaw);
								mThread_Raw.start();	
							}
						}
						try {						
							OBDresult = globalVariable.obd2Data.processPGNData(rxdata, txdata);
								
						    // processPGNData names the code it decoded as "<code>_SUCCESS"; a
						    // result not listed here leaves every field as it was.
						    if(OBDresult.equals("61444_SUCCESS")){
					    		globalVariable.OBDEngineSpeed = String.valueOf(globalVariable.obd2Data.getEngineSpeed());
							}else if(OBDresult.equals("65213_SUCCESS")){
								globalVariable.OBDFanSpeed = String.valueOf(globalVariable.obd2Data.getFanSpeed());
							}else if(OBDresult.equals("65248_SUCCESS")){
								globalVariable.OBDTripDistance = String.valueOf(globalVariable.obd2Data.getTripDistance());
								globalVariable.OBDTotalKM = String.valueOf(globalVariable.obd2Data.getTotalDistance());
							}else if(OBDresult.equals("65262_SUCCESS")){
								globalVariable.OBDEngineCoolantTemperature = String.valueOf(globalVariable.obd2Data.getEngineCoolantTemperature());
								globalVariable.OBDEngineOilTemperature = String.valueOf(globalVariable.obd2Data.getEngineOilTemperature());
							}else if(OBDresult.equals("65265_SUCCESS")){
								globalVariable.OBDParkingBrakeSwitch = String.valueOf(globalVariable.obd2Data.getParkingBrakeSwitch());
								globalVariable.OBDVehicleSpeed = String.valueOf(globalVariable.obd2Data.getVehicleSpeed());
								globalVariable.OBDBrakeSwitch = String.valueOf(globalVariable.obd2Data.getBrakeSwitch());
								globalVariable.OBDClutchSwitch = String.valueOf(globalVariable.obd2Data.getClutchSwitch());
								
								// Vehicle speed "0.0" with engine speed not "0.0" counts one
								// OBDSaveOil sample: iOBDSaveOil grows and a timestamped
								// "speed/engine" entry goes to clsRT. Any other vehicle speed
								// clears the count and the flag. The engine speed used is the one
								// stored by the last "61444_SUCCESS" reply.
								if(globalVariable.OBDVehicleSpeed.equals("0.0")){
									if(!globalVariable.OBDEngineSpeed.equals("0.0")){
										globalVariable.iOBDSaveOil++;
										globalVariable.isOBDSaveOil = true;
										dtOBD1 = new Date();
										ClassOBDData COD = new ClassOBDData();
										COD.time = dtOBD1.getTime();
										COD.data = "OBDSaveOil";
										COD.value = globalVariable.OBDVehicleSpeed+"/"+globalVariable.OBDEngineSpeed;
										globalVariable.clsRT.AddOBDSaveOilData(COD);
									}
								}else{
									if(globalVariable.iOBDSaveOil>0){
										globalVariable.iOBDSaveOil = 0;
									}
									globalVariable.isOBDSaveOil = false;
								}
								
								
							}else if(OBDresult.equals("65266_SUCCESS")){
								globalVariable.OBDEngineFuelRate = String.valueOf(globalVariable.obd2Data.getEngineFuelRate());
							}else if(OBDresult.equals("65269_SUCCESS")){
								globalVariable.OBDAmbientAirTemperature = String.valueOf(globalVariable.obd2Data.getAmbientAirTemperature());
							}else if(OBDresult.equals("65272_SUCCESS")){
								globalVariable.OBDTransmissionOilTemperature = String.valueOf(globalVariable.obd2Data.getTransmissionOilTemperature());
							}
							
						}catch (Exception e) {
							
						}
					}else{
						try {
							globalVariable.obd2Data.processPGNData(rxdata, txdata);
							globalVariable.OBDEngineSpeed = String.valueOf(globalVariable.obd2Data.getEngineSpeed());
							globalVariable.OBDFanSpeed = String.valueOf(globalVariable.obd2Data.getFanSpeed());
							globalVariable.OBDTripDistance = String.valueOf(globalVariable.obd2Data.getTripDistance());
							globalVariable.OBDTotalKM = String.valueOf(globalVariable.obd2Data.getTotalDistance());
							globalVariable.OBDEngineCoolantTemperature = String.valueOf(globalVariable.obd2Data.getEngineCoolantTemperature());
							globalVariable.OBDEngineOilTemperature = String.valueOf(globalVariable.obd2Data.getEngineOilTemperature());
							globalVariable.OBDParkingBrakeSwitch = String.valueOf(globalVariable.obd2Data.getParkingBrakeSwitch());
							globalVariable.OBDVehicleSpeed = String.valueOf(globalVariable.obd2Data.getVehicleSpeed());
							globalVariable.OBDBrakeSwitch = String.valueOf(globalVariable.obd2Data.getBrakeSwitch());
							globalVariable.OBDClutchSwitch = String.valueOf(globalVariable.obd2Data.getClutchSwitch());
							
							// Same rule as the branch above, applied to values refreshed together
							// from one reply.
							if(globalVariable.OBDVehicleSpeed.equals("0.0")){
								if(!globalVariable.OBDEngineSpeed.equals("0.0")){
									globalVariable.iOBDSaveOil++;
									globalVariable.isOBDSaveOil = true;
									dtOBD1 = new Date();
									ClassOBDData COD = new ClassOBDData();
									COD.time = dtOBD1.getTime();
									COD.data = "OBDSaveOil";
									COD.value = globalVariable.OBDVehicleSpeed+"/"+globalVariable.OBDEngineSpeed;
									globalVariable.clsRT.AddOBDSaveOilData(COD);
								}
							}else{
								if(globalVariable.iOBDSaveOil>0){
									globalVariable.iOBDSaveOil = 0;
								}
								globalVariable.isOBDSaveOil = false;
							}
							
							globalVariable.OBDEngineFuelRate = String.valueOf(globalVariable.obd2Data.getEngineFuelRate());
							globalVariable.OBDAmbientAirTemperature = String.valueOf(globalVariable.obd2Data.getAmbientAirTemperature());
							globalVariable.OBDTransmissionOilTemperature = String.valueOf(globalVariable.obd2Data.getTransmissionOilTemperature());
							
							
							// Other brands start an upload after every accepted reply, on top of
							// the one runTimer starts per round.
							if(globalVariable.isLRMSend){		
								Thread mThread = new Thread(runOBDII30Sec);
								mThread.start();
							}
							
						}catch (Exception e) {
								
						}
					}
					
					// OBDShow holds six readings joined with "/" in this fixed order.
					globalVariable.OBDShow = globalVariable.OBDEngineSpeed+"/"+
											 globalVariable.OBDFanSpeed+"/"+
							                 globalVariable.OBDTripDistance+"/"+
										     globalVariable.OBDTotalKM+"/"+
										     globalVariable.OBDEngineCoolantTemperature+"/"+
										     globalVariable.OBDEngineOilTemperature;
				
				}
			}
		});
	}

	@Override
	public void getback(final String response) {
		// Parses a comma-separated status from the BE168 unit: field 0 is the kind letter and
		// field 1 the status. Status "2" of kinds S, P, M, F and Z records an update-in-progress
		// message. A response with too few fields throws ArrayIndexOutOfBoundsException, which the
		// catch records as a BE168 error.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int ResponseLength;
				try {
					Log.d("bms", "BE168 Response:"+response);
					String[] strResponse = response.split(",");
					if(strResponse[0].equals("S")){//設備檢查
						Log.d("bms", "Response:設備檢查");
						// Status "1": unit on, field 2 stored as its IMEI and field 3 as its
						// version; the system version check starts only while
						// isStartCheckBE168SystemVer is false.
						if(strResponse[1].equals("1")){
							if(globalVariable.isBE168On==false){
								globalVariable.isBE168On = true;
							}
							
							globalVariable.strBE168IMEI = strResponse[2];
							globalVariable.strBE168Ver = strResponse[3];
							Log.d("bms", "globalVariable.strBE168Ver:"+globalVariable.strBE168Ver);
							if(!globalVariable.isStartCheckBE168SystemVer){
								globalVariable.clsThread.StartCheckBE168SystemVer();
							}
						}else if(strResponse[1].equals("0")){
							if(globalVariable.isBE168On==true){
								globalVariable.isBE168On = false;
							}
						}else if(strResponse[1].equals("2")){
							mThread_RecordBE168UpdateNow = new Thread(runRecordBE168UpdateNow);
			        		mThread_RecordBE168UpdateNow.start();
						}						
					}else if(strResponse[0].equals("P")){
						if(strResponse[1].equals("0")){//取第3欄之後的內容查詢下載路徑
							
							// Rebuilds fields 3 onward with commas. Example: "P,0,x,a,b,c" splits
							// into six fields and sends "a,b,c" to GetDownloadPathThread.
							ResponseLength = strResponse.length;
							String strSend = "";
							for(int i=3;i<ResponseLength;i++){
								if(i==(ResponseLength-1)){
									strSend += strResponse[i];
								}else{
									strSend += strResponse[i]+",";
								}
							}
							
							Thread mThread_GetDownloadPath = new GetDownloadPathThread(strSend);
		        			mThread_GetDownloadPath.start();
						}else if(strResponse[1].equals("2")){
							mThread_RecordBE168UpdateNow = new Thread(runRecordBE168UpdateNow);
			        		mThread_RecordBE168UpdateNow.start();
						}
					}else if(strResponse[0].equals("M")){
						// Any M response marks the unit able to update; status 1 records success,
						// status 0 records failure with the reason from field 2.
						if(!globalVariable.isBE168CanUpdate){
							globalVariable.isBE168CanUpdate = true;
						}
						if(strResponse[1].equals("1")){
							mThread_RecordBE168UpdateSuccess = new Thread(runRecordBE168UpdateSuccess);
			        		mThread_RecordBE168UpdateSuccess.start();
						}else if(strResponse[1].equals("0")){
							// The fail thread reads SendRecord1 when it runs, so it is set before
							// that thread starts.
							SendRecord1 = ""+strResponse[2];
							mThread_RecordBE168UpdateFail = new Thread(runRecordBE168UpdateFail);
			        		mThread_RecordBE168UpdateFail.start();
						}else if(strResponse[1].equals("2")){
							mThread_RecordBE168UpdateNow = new Thread(runRecordBE168UpdateNow);
			        		mThread_RecordBE168UpdateNow.start();
						}
					}else if(strResponse[0].equals("F")){
						// Status 1: system update finished. When GPIO input 3 reads 0, either the
						// second version check starts or, if the update came through the voucher
						// process, that flag is only cleared.
						if(strResponse[1].equals("1")){
							
							if(!globalVariable.isBE168SystemUpdateFinish){
								globalVariable.isBE168SystemUpdateFinish = true;
							}
							if(globalVariable.isBE168SystemUpdate){
								globalVariable.isBE168SystemUpdate = false;
							}	
							if(globalVariable.mGpio.getGpioInput(3)==0){
								if(!globalVariable.isUpdateBE168ByVoucherProcess){
									globalVariable.clsThread.StartCheckBE168SystemVer1();
								}else{
									globalVariable.isUpdateBE168ByVoucherProcess = false;
								}
							}	
							mThread_RecordBE168SystemUpdateSuccess = new Thread(runRecordBE168SystemUpdateSuccess);
			        		mThread_RecordBE168SystemUpdateSuccess.start();							
						}else if(strResponse[1].equals("0")){	
							//刪除固件
							globalVariable.clsThread.DeleteBE168DownloadFile(globalVariable.ServerBE168file_name, globalVariable.ServerBE168file_name1);
							
							// Status 0: after the downloaded firmware files are deleted, the
							// reason from field 2 is recorded and the update flags and server file
							// name are cleared.
							SendRecord3 = ""+strResponse[2];
							mThread_RecordBE168SystemUpdateFail = new Thread(runRecordBE168SystemUpdateFail);
			        		mThread_RecordBE168SystemUpdateFail.start();
			        		
			        		if(!globalVariable.isBE168SystemUpdateFinish){
								globalVariable.isBE168SystemUpdateFinish = true;
							}
							if(globalVariable.isBE168SystemUpdate){
								globalVariable.isBE168SystemUpdate = false;
							}	
							
							if(globalVariable.isUpdateBE168ByVoucherProcess){
								globalVariable.isUpdateBE168ByVoucherProcess = false;
							}				
			        		
			        		if(!globalVariable.ServerBE168file_name.equals("")){
								globalVariable.ServerBE168file_name="";
							}			
			        		
						}else if(strResponse[1].equals("2")){
							mThread_RecordBE168UpdateNow = new Thread(runRecordBE168UpdateNow);
			        		mThread_RecordBE168UpdateNow.start();
						}	 
					}else if(strResponse[0].equals("O")){
						// O with status 1 sets the shutdown flag; other statuses are ignored.
						if(strResponse[1].equals("1")){
							if(!globalVariable.isBE168Shutdown){
								globalVariable.isBE168Shutdown = true;
							}							
						}					
					}else if(strResponse[0].equals("Z")){
						if(strResponse[1].equals("2")){
							mThread_RecordBE168UpdateNow = new Thread(runRecordBE168UpdateNow);
			        		mThread_RecordBE168UpdateNow.start();
						}	
					}
				} catch (Exception e) {
					Log.d("bms", "BE168 Response error:"+e);
					// The exception text becomes the body of the BE168 error record.
					SendRecord2 = ""+e;
					mThread_RecordBE168Error = new Thread(runRecordBE168Error);
	        		mThread_RecordBE168Error.start();
				}
			}
		});
	}
	
	//-------------callback end---------------------
	
	private class MyDetectTask extends TimerTask {// 計時器
		/**
		 * Runs every second on the Timer thread. The LittleRedMachine countdown keeps falling
		 * below zero until new data resets it, so the device counts as off from the 60th second
		 * on. With OBD enabled, a run-out marks OBD absent, resets the countdown to 60 and starts
		 * an upload, so a silent OBD device yields one DevFail upload about every 60 s while
		 * isLRMSend is set.
		 */
		public void run() {
			
			LRMTimeout--;
			
			if(LRMTimeout<1){
				globalVariable.isLRMDeviceOn = false;
			}
		
			
			if(globalVariable.OpenOBD){
				OBDTimeout--;
				if(OBDTimeout<1){
					globalVariable.isHaveOBD = false;
					if(OBDTimeout!=60) OBDTimeout=60;
					
					if(globalVariable.isLRMSend){
						Thread mThread = new Thread(runOBDII30Sec);
						mThread.start();
					}
				}
			}
		}
	}
	
	//刪除下載的廣播聲音檔
	public void DeleteDownloadFile(String DelFileName){		
		// Deletes <name>.mp3 from the BE168 folder if present; a name rejected by voiceFileFor and
		// any other exception are ignored.
		try 
		 { 
			 File VoiceFile = voiceFileFor(DelFileName);
			 if(VoiceFile.exists()){			
				  VoiceFile.delete();
			 }
		 }
		 catch(Exception e)
		 {
			 
		 }				
	}
	/**
	 * Builds <name>.mp3 under /mnt/sdcard/BE168 and throws IOException for any name whose
	 * canonical path does not stay inside that folder. Example: "news" gives
	 * /mnt/sdcard/BE168/news.mp3, while "../x" resolves to /mnt/sdcard/x.mp3 and is rejected.
	 */
	private File voiceFileFor(String name) throws IOException {
		File base = new File("/mnt/sdcard/BE168");
		File voice = new File(base, name + ".mp3");
		if (!voice.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return voice;
	}
	//下載廣播聲音(ANDROID)
	private String SendRecord = "",SendRecord1 = "",SendRecord2 = "",SendRecord3 = "";
	
	/**
	 * Asks the OTA service for broadcast files matching the version list from getback, downloads
	 * each new file into the BE168 folder, checks its MD5 and reports every outcome through
	 * runRecordBE168Download.
	 */
	private class GetDownloadPathThread extends Thread {
		
		/**
		 * Comma-joined fields from the P response, sent as the var parameter.
		 */
		String strVar = "";

		GetDownloadPathThread(String value){
			this.strVar = value;			
		}

		public void run() {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();				
				params.add(new BasicNameValuePair("busno", globalVariable.clsConfig.cfgEMMC.strBusNo));
				params.add(new BasicNameValuePair("brand", "Pelledor"));
				params.add(new BasicNameValuePair("model", "BE168"));
				params.add(new BasicNameValuePair("type", "Broadcast"));
				params.add(new BasicNameValuePair("area", "TAIWAN"));
				params.add(new BasicNameValuePair("var", strVar));
				String strXML = globalVariable.GetBE168WebService("OTA.asmx/GetOTAResInfo", params);
				if(strXML != null){
					Element root = globalVariable.GetXML(strXML);
					NodeList nodesVoucher = root.getElementsByTagName("Result");

					Element eVoucher = (Element) nodesVoucher.item(0);
					String ReturnCode = eVoucher.getAttribute("ReturnCode");
					
					// Only ReturnCode "1" is processed; any other code, or a null response,
					// downloads nothing.
					if(ReturnCode.equals("1")){
						NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
						int iCount = nodesRuns.getLength();	
				        for(int i=0;i<iCount;i++){
				        	Element eRuns = (Element)nodesRuns.item(i);
				        	String file_type = eRuns.getAttribute("file_type");
				            String file_name = eRuns.getAttribute("file_name");
				            final String loc = eRuns.getAttribute("loc");
				            final String md5 = eRuns.getAttribute("md5");
				            
				            //已下載過的檔名不再下載
				            boolean isBE168CanDownload = true;
				            // Skips a file already in the first BE168DownloadNum entries of
				            // BE168_File_Name; setting j to the count ends the scan early.
				            for(int j=0;j<globalVariable.BE168DownloadNum;j++){
				            	if(file_name.equals(globalVariable.BE168_File_Name[j])){
				            		isBE168CanDownload = false;
				            		j = globalVariable.BE168DownloadNum;
				            	}
				            }
				            
				            Log.d("be168", "isBE168CanDownload:"+isBE168CanDownload);
				            
				            if(isBE168CanDownload){
				            	HttpURLConnection conn = null;
				            	InputStream is = null;
				            	FileOutputStream fos = null;
				            	try{
				        			// 10 s to connect and 50 s per read; a timeout lands in the
				        			// outer catch for this item.
				        			conn=(HttpURLConnection)new URL(loc).openConnection(); 
				        			conn.setRequestMethod("GET");
				        			conn.setConnectTimeout(10000);
				        			conn.setReadTimeout(50000); 
				        			conn.connect();		        			
				        			is = conn.getInputStream();
				        			
				        			File file = new File("/mnt/sdcard/BE168");
				        			// mkdir creates only the last folder level, so /mnt/sdcard
				        			// must already exist.
				        			if(!file.exists()){
				        				file.mkdir();
				        			}
				        			// The server's file name goes through voiceFileFor, so a name
				        			// leaving the folder throws before anything is written.
				        			File VoiceFile = voiceFileFor(file_name);
				        			fos = new FileOutputStream(VoiceFile);
				        			byte[] buf = new byte[1024]; 
				        			int total = 0;
				        			int count = 0,numread = 0;
				        			boolean interceptFlag = false; 
				
				        			// Copies in 1 KB chunks until read returns -1 at the end of
				        			// the stream (or 0); interceptFlag never changes, so the break
				        			// is the only exit.
				        			do { 
				        				numread = is.read(buf); 
				        				count += numread; 
				        				total = count; 
				        				if(numread <= 0) {
				        					Log.d("be168", "numread:"+numread);	
				        					break; 	
				        				}else {				        					
				        					fos.write(buf, 0, numread); 
				        				}				        					
				        			} while (!interceptFlag);
				        				    
				        			fos.close(); 
				        			is.close();
				        			

				        			FileInputStream fis = null;  
				        		    DigestInputStream dis = null;  
				        		    byte[] buff =new byte[1024*1];  
				        		    int length; 
				        		    
				        		    
				        		    try { 
				        		        // Reading the whole file through DigestInputStream feeds
				        		        // every byte into md; the loop body is empty because
				        		        // reading alone updates the digest.
				        		        MessageDigest md = MessageDigest.getInstance("MD5"); 
				        		        fis = new FileInputStream(VoiceFile);  
										dis = new DigestInputStream(fis, md); 
										
										while((length = dis.read(buff))!=-1);     //讀取文件  
				        		      	
				        		        String Checkmd5 = byteArray2Hex(md.digest()); 
				        		      	Log.d("be168", "Checkmd5:"+Checkmd5);
				        		        // byteArray2Hex yields lowercase hex and equals is
				        		        // case-sensitive, so the server's md5 must be lowercase to
				        		        // match.
				        		        if(Checkmd5.equals(md5)){
				        		        	// On a match the file is stored at index
				        		        	// BE168DownloadNum of the three arrays and the count
				        		        	// rises afterwards; the arrays need room for that
				        		        	// index.
				        		        	globalVariable.BE168_File_Type[globalVariable.BE168DownloadNum] = file_type;
		        				            globalVariable.BE168_File_Name[globalVariable.BE168DownloadNum] = file_name;
		        				            globalVariable.BE168_MD5[globalVariable.BE168DownloadNum] = md5;	
		        				            
		        				            if(!globalVariable.isBE168Update){
		        				            	globalVariable.isBE168Update = true;		
		    		        				}

		        				          //更新資料到server    						
				    						  SendRecord = globalVariable.BE168_File_Type[globalVariable.BE168DownloadNum]+"/"+globalVariable.BE168_File_Name[globalVariable.BE168DownloadNum];
				    		        		  // The record thread reads SendRecord when it runs,
				    		        		  // not when it is started.
				    		        		  mThread_RecordBE168Download = new Thread(runRecordBE168Download);
				    		        		  mThread_RecordBE168Download.start();
				        		      		  
				        		      		Log.d("be168", "BE168_File_Type:"+globalVariable.BE168_File_Type[globalVariable.BE168DownloadNum]);
				        		      		Log.d("be168", "BE168_File_Name:"+globalVariable.BE168_File_Name[globalVariable.BE168DownloadNum]);
				        		      		Log.d("be168", "BE168_MD5:"+globalVariable.BE168_MD5[globalVariable.BE168DownloadNum]);
			        				           
			        						globalVariable.BE168DownloadNum++;	
				        		        }
				        		        else{
				        		        	//刪除下載失敗的MP3檔
				        		        	DeleteDownloadFile(file_name);	
				        		        	
				        		        	// A mismatch deletes the file and reports it with the
				        		        	// MD5_Error suffix; the name is not added to the
				        		        	// arrays, so a later P response downloads it again.
				        		        	SendRecord = file_type+"/"+file_name+"/MD5_Error";
			    		        			mThread_RecordBE168Download = new Thread(runRecordBE168Download);
			    		        			mThread_RecordBE168Download.start();
				        		        }    

				        		    } catch (IOException e) { 
				        		    	//刪除下載失敗的MP3檔
				        		        	e.printStackTrace();
				        		        	DeleteDownloadFile(file_name);				        		        	
				        		        	SendRecord = file_type+"/"+file_name+"/"+e;
				        		        	mThread_RecordBE168Download = new Thread(runRecordBE168Download);
				    		        		mThread_RecordBE168Download.start();
				        		    } catch (NoSuchAlgorithmException e) { 
				        		    	//刪除下載失敗的MP3檔
				        		        	e.printStackTrace();
				        		        	DeleteDownloadFile(file_name);				        		        		
				        		        	SendRecord = file_type+"/"+file_name+"/"+e;
				        		        	mThread_RecordBE168Download = new Thread(runRecordBE168Download);
				    		        		mThread_RecordBE168Download.start();
				        		    }finally { 
				        		    	if (fis != null) { 
				        		    		fis.close(); 
				        		    	} 
				        		    	if (dis != null) { 
				        		    		dis.close(); 
				        		    	} 
				        		    } 

				        		}catch (Exception e) { 
				        			//刪除下載失敗的MP3檔
				        			if(fos != null) try{ fos.close(); }catch(IOException e1){}
				        			if(is != null) try{ is.close(); }catch(IOException e1){}
				        			if(conn != null) conn.disconnect();
				        			// After a failed download the streams are closed and the
				        			// thread waits 5 s, then the partial file is deleted and the
				        			// error reported; the loop goes on with the next item.
				        			globalVariable.Sleep(5000);
				        			Log.d("be168", ""+e);
			        		        DeleteDownloadFile(file_name);				        		        	     	
				        			SendRecord = file_type+"/"+file_name+"/"+e;
				        			mThread_RecordBE168Download = new Thread(runRecordBE168Download);
			        				mThread_RecordBE168Download.start();
				        		} 
				            } 
				        } 
					}
				}
				
			} catch (Exception e) {
				Log.d("be168", ""+e);
			}
		}
		
	}
	
	/**
	 * Formats each byte as two lowercase hex digits; Formatter treats a negative byte as unsigned,
	 * so -1 gives "ff". A 16-byte MD5 digest yields 32 characters.
	 */
	public static String byteArray2Hex(byte[] hash) {//將byte[]轉換成String
	    Formatter formatter = new Formatter();
	    for (byte b : hash) {
	        formatter.format("%02x", b);
	    }
	    return formatter.toString();
	}
	
	
	//上傳BE168狀態記錄到server
	
	private Thread mThread_RecordBE168UpdateNow;
	private Runnable runRecordBE168UpdateNow = new Runnable() {
	// Records that the BE168 unit reports an update in progress. Like the record runnables below,
	// it posts bus_no, a UTC+8 datetime and an InputString of bus number, date and text to
	// RecordBE168, tries at most 10 times, and sleeps 13 s after every try, a successful one
	// included. Worst case: 10 tries × 13 s = 130 s.
	public void run() {
		
		sdfRecord7 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecord7.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));		
        dtRecord7 = new Date();
        strDateRecord7 = sdfRecord7.format(Long.valueOf(dtRecord7.getTime()));
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(globalVariable.LRMBusNo.equals("") ) {
			params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
		}else {
			params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
		}
		params.add(new BasicNameValuePair("datetime", strDateRecord7));
		// InputString always begins with the configured bus number, even when bus_no carries the
		// LittleRedMachine one.
		params.add(new BasicNameValuePair("InputString", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+strDateRecord7+"/BE168更新中"));
		
		String strXML = null;		
		int iTryCount = 0;
		while(strXML==null&&iTryCount<10){
			strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);				
			if(strXML==null){
					iTryCount++;
				}		
				globalVariable.Sleep(13000);
        	}
 		}
	};
	
	
	private Thread mThread_RecordBE168SystemUpdateSuccess,mThread_RecordBE168SystemUpdateFail;
	private Runnable runRecordBE168SystemUpdateFail = new Runnable() {
	// Same pattern for a failed system update, appending the reason held in SendRecord3.
	public void run() {
		sdfRecord5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecord5.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));		
        dtRecord5 = new Date();
        strDateRecord5 = sdfRecord5.format(Long.valueOf(dtRecord5.getTime()));
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(globalVariable.LRMBusNo.equals("") ) {
			params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
		}else {
			params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
		}
		params.add(new BasicNameValuePair("datetime", strDateRecord5));
		params.add(new BasicNameValuePair("InputString", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+strDateRecord5+"/BE168 System Update Fail/"+SendRecord3));
		
		String strXML = null;		
		int iTryCount = 0;
		while(strXML==null&&iTryCount<10){
			strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);				
			if(strXML==null){
					iTryCount++;
				}		
				globalVariable.Sleep(13000);
        	}
 		}
	};
	
	private Runnable runRecordBE168SystemUpdateSuccess = new Runnable() {
	// Same pattern for a finished system update, with a fixed success text.
	public void run() {
		
		Log.d("bms", "BE168 System Update Success");
		sdfRecord6 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecord6.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));		
        dtRecord6 = new Date();
        strDateRecord6 = sdfRecord6.format(Long.valueOf(dtRecord6.getTime()));
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(globalVariable.LRMBusNo.equals("") ) {
			params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
		}else {
			params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
		}
		params.add(new BasicNameValuePair("datetime", strDateRecord6));
		params.add(new BasicNameValuePair("InputString", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+strDateRecord6+"/BE168 System Update Success"));
		
		String strXML = null;		
		int iTryCount = 0;
		while(strXML==null&&iTryCount<10){
			strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);				
			if(strXML==null){
					iTryCount++;
				}		
				globalVariable.Sleep(13000);
        	}
 		}
	};
	
	
	private Thread mThread_RecordBE168UpdateFail,mThread_RecordBE168UpdateSuccess;
	private Runnable runRecordBE168UpdateFail = new Runnable() {
		// Same pattern for a failed update, appending the reason held in SendRecord1.
		public void run() {
			sdfRecord3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdfRecord3.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));		
	        dtRecord3 = new Date();
	        strDateRecord3 = sdfRecord3.format(Long.valueOf(dtRecord3.getTime()));
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(globalVariable.LRMBusNo.equals("") ) {
				params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			}else {
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", strDateRecord3));
			params.add(new BasicNameValuePair("InputString", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+strDateRecord3+"/BE168 Update Fail/"+SendRecord1));
			
			String strXML = null;		
			int iTryCount = 0;
			while(strXML==null&&iTryCount<10){
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);				
				if(strXML==null){
						iTryCount++;
					}		
					globalVariable.Sleep(13000);
	        	}
	 		}
	};
	
	private Runnable runRecordBE168UpdateSuccess = new Runnable() {
	// Same pattern for a successful update, with a fixed success text.
	public void run() {
		sdfRecord2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecord2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));		
        dtRecord2 = new Date();
        strDateRecord2 = sdfRecord2.format(Long.valueOf(dtRecord2.getTime()));
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(globalVariable.LRMBusNo.equals("") ) {
			params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
		}else {
			params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
		}
		params.add(new BasicNameValuePair("datetime", strDateRecord2));
		params.add(new BasicNameValuePair("InputString", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+strDateRecord2+"/BE168 Update Success"));
		
		String strXML = null;		
		int iTryCount = 0;
		while(strXML==null&&iTryCount<10){
			strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);				
			if(strXML==null){
					iTryCount++;
				}		
				globalVariable.Sleep(13000);
        	}
 		}
	};
	
	
	
	private Thread mThread_RecordBE168Download;
	private Runnable runRecordBE168Download = new Runnable() {//本端更新資料至server
	// Reports one download outcome from SendRecord: type and name, or those with an MD5_Error
	// suffix or exception text.
	public void run() {
	    sdfRecord1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfRecord1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));		
        dtRecord1 = new Date();
        strDateRecord1 = sdfRecord1.format(Long.valueOf(dtRecord1.getTime()));
	    
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		if(globalVariable.LRMBusNo.equals("") ) {
			params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
		}else {
			params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
		}
		params.add(new BasicNameValuePair("datetime", strDateRecord1));
		params.add(new BasicNameValuePair("InputString", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+strDateRecord1+"/"+SendRecord));				
		
		String strXML = null;		
		int iTryCount = 0;
		while(strXML==null&&iTryCount<10){
			strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
			if(strXML==null){
				iTryCount++;
			}
			globalVariable.Sleep(13000);
		}
	}
  };
  
  
  
  //BE168通訊異常/系統錯誤
  
  private Thread mThread_RecordBE168Error;
  private Runnable runRecordBE168Error = new Runnable() {//本端更新資料至server
  // Reports a getback parse failure, appending the exception text held in SendRecord2.
  public void run() {
      sdfRecord4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      sdfRecord4.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));		
      dtRecord4 = new Date();
      strDateRecord4 = sdfRecord4.format(Long.valueOf(dtRecord4.getTime()));
	    
	  List<NameValuePair> params = new ArrayList<NameValuePair>();		
	  if(globalVariable.LRMBusNo.equals("") ) {
		  params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
	  }else {
		  params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
	  }
	  params.add(new BasicNameValuePair("datetime", strDateRecord4));
	  params.add(new BasicNameValuePair("InputString", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+strDateRecord4+"/BE168 Error/"+SendRecord2));
		
	  String strXML = null;		
	  int iTryCount = 0;
	  while(strXML==null&&iTryCount<10){
		  strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
		  if(strXML==null){
			  iTryCount++;
		  }
	      globalVariable.Sleep(13000);
	  }
	  }
  };
  
	
	//BE168原始資料上傳

	private Runnable runRecordBE168 = new Runnable() {//本端更新資料至server
	// Sends the raw BE168 data held in BE168RawData, read when this thread runs.
	public void run() {
	    sdfRecord = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfRecord.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));		
        dtRecord = new Date();
        strDateRecord = sdfRecord.format(Long.valueOf(dtRecord.getTime()));
	    
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		if(globalVariable.LRMBusNo.equals("") ) {
			params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
		}else {
			params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
		}
		params.add(new BasicNameValuePair("datetime", strDateRecord));
		params.add(new BasicNameValuePair("InputString", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+strDateRecord+"/"+BE168RawData));				
		
		String strXML = null;		
		int iTryCount = 0;
		while(strXML==null&&iTryCount<10){
			strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
			if(strXML==null){
				iTryCount++;
			}
			globalVariable.Sleep(13000);
		}
	}
  };
    
  /**
   * Written on the UI thread by getrawdata and read by the runRecordBE168 threads.
   */
  private String BE168RawData = "";
  
  @Override
  public void getrawdata(final String rawData){
	  
	 // Each raw message starts its own record thread, so several can be retrying at once, each for
	 // up to 130 s.
	 runOnUiThread(new Runnable() {

		@Override
		public void run() {
			BE168RawData = rawData;
			//儲存至webservice
			Log.d("bms", "be168 raw data:"+rawData);
			Thread mThread_RecordBE168 = new Thread(runRecordBE168);
			mThread_RecordBE168.start();		
		}		 
	 }); 
	    
  }
    

}
