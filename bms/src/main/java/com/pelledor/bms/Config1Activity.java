/*
 * Runs a full-screen setup screen where a driver ID and a bus number are entered, checked against
 * a web service, and saved into the shared configuration, with a side path that fetches the bus's
 * device list. onResume loads the form from the GlobalVariable application object and starts a
 * barcode polling thread. Most actions, and a scanned ID, disable the controls and start a worker
 * Runnable. Workers report back through SendMsg, whose handler runs on the main thread, updates
 * the views, re-enables controls or finishes into another activity. Lookup results travel through
 * empID and the Temp fields, which a worker writes before it sends the message that reads them.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.ComponentName;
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
import android.widget.EditText;
import android.widget.ImageView;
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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Config1Activity extends Activity {
    
    /**
     * Read by the barcode thread and written on the main thread by onResume and onPause, hence
     * volatile. Clearing it lets the polling loop end at its next check, which can be up to one
     * 500 ms sleep later.
     */
    private volatile boolean      isRunning= false;
    /**
     * Identity of the current polling thread. onResume replaces it before starting a new thread,
     * so an older thread that is still sleeping fails the identity check and exits even though
     * isRunning was set back to true. This keeps a single poller reading the scanner after a quick
     * pause and resume.
     */
    private volatile Thread       mBarcodeThread;
    /**
     * Application object cast from getApplicationContext in onResume. Every listener, key event,
     * handler branch and worker reads the configuration, the stored driver list and the device
     * arrays through it, so none of them may run before the first onResume.
     */
    private GlobalVariable        globalVariable;

    /**
     * Keeps the upload thread that runSaveConfig starts after a save. It runs runReCordSaveConfig
     * and is neither joined nor interrupted anywhere here, so it can outlive the screen.
     */
    private Thread                mThread_ReCordSaveConfig;
    
    private boolean               isSuper= false;
    private boolean               isChanged= false;
    private String                strBusDrv= "";
    private String                strBusNo= "";
    private String                strWebService= "";
    /**
     * RecordBusNo and RecordUserID are filled by runSaveConfig just before it starts the upload
     * thread, and runReCordSaveConfig sends them as BUS_NO and USER_ID, so both must be set before
     * that thread starts.
     */
    private String                RecordBusNo= "";
    private String                RecordUserID= "";
    private int                   iTPMSBrandNum= 0;
    private int                   iFCWSBrandNum= 0;
    private int                   iDVRBrandNum= 0;
    private int                   iOBDBrandNum= 0;
    private int                   iMDTBrandNum= 0;
    private int                   iREDBrandNum= 0;
    private int                   iTPMSBrandNum1= 0;
    private int                   iFCWSBrandNum1= 0;
    private int                   iDVRBrandNum1= 0;
    private int                   iOBDBrandNum1= 0;
    private int                   iMDTBrandNum1= 0;
    private int                   iREDBrandNum1= 0;
    private int                   iDevice= 0;
    /**
     * Parsed from each device item's Count attribute in runGetDevice. Being a field, it keeps the
     * last value that parsed: if item 0 has Count "3" and item 1 has none, parsing "" fails, the
     * catch is empty, and item 1 is scanned for Brand1 to Brand3.
     */
    private int                   iBrandCount= 0;
    private boolean               isHaveTPMS= false;
    private boolean               isHaveFCWS= false;
    private boolean               isHaveOBD= false;
    private boolean               isHaveDVR= false;
    private boolean               isHaveMDT= false;
    private boolean               isHaveRED= false;
    /**
     * Scanned ID, already trimmed, set by ChkEmpID on the barcode thread before it sends
     * CheckEmp1. runGetName1 sends it as emp_ID and, on success, copies it into TempDriverID.
     */
    private String                empID= "";
    /**
     * TempBusNo, TempDriverID and TempDriverName are written by the lookup workers before they
     * send GetName or GetNameByBusNo, and those handler branches copy them into the form. A failed
     * lookup leaves whatever values an earlier lookup stored.
     */
    private String					TempBusNo= "";
    private String					TempDriverID= "";
    private String					TempDriverName= "";
    /**
     * Created in onResume only when isDeviceOn is set. onPause tests the same flag before calling
     * stopRunGui, so start and stop pair up only while the flag keeps its value between resume and
     * pause.
     */
    private DynamicGuiSetting     dynamicGuiS;
    
    /**
     * Stops the device GUI first, then clears isRunning. The barcode thread sees the flag only at
     * its next loop check, so one more read can still happen shortly after the screen pauses.
     */
    @Override
    protected void onPause(){
    	super.onPause();
        
        if (globalVariable.isDeviceOn) dynamicGuiS.stopRunGui();
    	isRunning = false;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The fullscreen flag hides the status bar. The no-title feature is requested before
        // setContentView because Android accepts window features only before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_config1);
        
    }
    
    @Override
    public void onResume() {
	
        super.onResume();
    	
    	//取得已經宣告的變數PACKAGE
        Log.d("bmsdebug","test:"+(GlobalVariable)getApplicationContext());
        // Fetched on every resume; everything below in this method and every listener installed by
        // SetBtn depends on it being set.
        globalVariable = (GlobalVariable)getApplicationContext();
        
        // Runs on each resume. setOnClickListener replaces the listener a view already holds, so
        // repeated calls do not stack handlers.
        SetBtn();
        
        // Clears all six brand-present flags in the shared object each time the screen is shown,
        // before any device list is fetched.
        globalVariable.TPMSHaveBrand = false;
        globalVariable.FCWSHaveBrand = false;
        globalVariable.OBDHaveBrand = false;
        globalVariable.DVRHaveBrand = false;
        globalVariable.MDTHaveBrand = false;
        globalVariable.REDHaveBrand = false;
        
        globalVariable.clsActivitySelect.iCurActivity = 10;
        
        // A counter of 5 or less shows the connected icon and anything above it shows the
        // disconnected one: 5 picks connecting, 6 picks no_connecting.
        if (globalVariable.isConnecting <= 5){
            ((ImageView)findViewById(R.id.imgConnect_10)).setImageResource(R.drawable.connecting);
        }
        else{
            ((ImageView)findViewById(R.id.imgConnect_10)).setImageResource(R.drawable.no_connecting);
        }
        
        //版本
        Log.d("bmsdebug","ver:"+globalVariable.clsConfig.NowVer);
        // Keeps NowVer up to its last dot, so "1.4.2" is shown as "1.4". NowVer must contain a
        // dot: with none, lastIndexOf returns -1 and substring(0,-1) throws
        // StringIndexOutOfBoundsException, which ends onResume before the fields are filled.
        int i = globalVariable.clsConfig.NowVer.lastIndexOf(".");
        String strUTC = globalVariable.clsConfig.NowVer.substring(0,i);
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // For a trimmed version "1.4" and a NowVerTime of "T" this gives "Ver:1.4 (T)"; NowVerTime
        // is inserted as stored.
        String strVer = String.format("Ver:%s (%s)",strUTC,globalVariable.clsConfig.NowVerTime);
        ((TextView)findViewById(R.id.txtVer)).setText(strVer);
        String strOSVer = String.format("OS Ver:%s",globalVariable.strOSVer);
        ((TextView)findViewById(R.id.txtOSVer)).setText(strOSVer);
        ((EditText)findViewById(R.id.edUserID)).setText( globalVariable.clsConfig.cfgSD.strDriID);
        if (globalVariable.clsConfig.cfgEMMC.strBusNo.equals("")){
        	
        }
        
        ((EditText)findViewById(R.id.edBusNo)).setText( globalVariable.clsConfig.cfgEMMC.strBusNo);
        ((EditText)findViewById(R.id.edService)).setText( globalVariable.clsConfig.cfgEMMC.strWebService);
        ((TextView)findViewById(R.id.txtUserName_10)).setText( globalVariable.clsConfig.cfgSD.strDriName);
        
        strBusDrv = globalVariable.clsConfig.cfgSD.strDriID;
        strBusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
        strWebService = globalVariable.clsConfig.cfgEMMC.strWebService;
        
        ((ImageView)findViewById(R.id.imgMenu10_3)).setEnabled(true);
        
        ((EditText)findViewById(R.id.edUserID)).setEnabled(true);
        ((EditText)findViewById(R.id.edService)).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.TextView02)).setVisibility(View.INVISIBLE);
        
        // Sent through the handler, so the power-off image is disabled when this message is
        // handled, just after onResume returns. It stays disabled until a ShowButton message,
        // which the fixed service code typed in the ID field or scanned can send.
        SendMsg("HideButton","ok");
        
        // isRunning and mBarcodeThread are both set before start, so the new thread's first loop
        // check passes both its flag test and its identity test.
        isRunning = true;
        Thread Thread1 = new Thread(runBarcode);
        mBarcodeThread = Thread1;
        Thread1.start();

        // The device GUI helper is built only when isDeviceOn is true. initGui receives this
        // activity before JudgeTpms and setTpmsFlag are called on it.
        if (globalVariable.isDeviceOn){
            dynamicGuiS = new DynamicGuiSetting();
            dynamicGuiS.initGui(this);
            dynamicGuiS.JudgeTpms();
            dynamicGuiS.setTpmsFlag(10);
        }
        
    }
    
    /**
     * Returns true for every key, so every key press, Back included, is consumed here and never
     * reaches the default Activity handling. Only the SOS button, Menu and the two volume keys do
     * anything.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      
        //SOS 按鍵
        if (keyCode == KeyEvent.KEYCODE_BUTTON_C){
            // A SosNumber of "0" opens SosActivity directly; any other value opens
            // SosChoiceActivity. Both branches call finish before startActivity, so this screen is
            // removed rather than left under the SOS screen.
            if (globalVariable.clsConfig.SosNumber.equals("0")){
                Intent intent = new Intent();
                intent.setClass(this, SosActivity.class);
                finish();
                startActivity(intent);
            }
            else{
                Intent intent = new Intent();
                intent.setClass(this, SosChoiceActivity.class);
                finish();
                startActivity(intent);
            }
        }
        //開啟系統設定
        else if (keyCode == KeyEvent.KEYCODE_MENU){
            Intent i = new Intent();
            // Opens the system Settings app by explicit package and class name; this screen stays
            // open underneath, since finish is not called.
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings");
            i.setComponent(comp);
            startActivity(i);
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
          // The volume keys step screen brightness down or up by 20 through SubLight and AddLight.
          SubLight();
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
          AddLight();
        }
        return true;
    }
    
    /**
     * Raises the shared iLightValue by 20, capped at 255, applies it to this window as a fraction
     * of 255, then writes it to the system brightness setting. For example 240 becomes 260, is
     * clamped to 255, and gives screenBrightness 1.0. Any exception, such as one from the system
     * setting write, is swallowed after the window change was already applied, and the log line
     * still runs.
     */
    private void AddLight(){
        try{
            globalVariable.iLightValue = globalVariable.iLightValue + 20;
            if (globalVariable.iLightValue > 255) globalVariable.iLightValue =255;
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = globalVariable.iLightValue/255.0f;
            this.getWindow().setAttributes(layoutParams);
            // The system setting stores the same 0 to 255 value, so the new level lasts beyond
            // this window.
            Settings.System.putInt(this.getContentResolver(),"screen_brightness",globalVariable.iLightValue); 
        }
        catch(Exception e){
        }
        Log.d("bmsdebug","亮度:"+globalVariable.iLightValue);
    }
    /**
     * Lowers iLightValue by 20 with a floor of 5 rather than 0, so the screen never goes fully
     * dark: 20 becomes 0, is raised to 5, and screenBrightness is 5/255, about 0.02. Failures are
     * swallowed the same way as in AddLight.
     */
    private void SubLight(){
        try{
            globalVariable.iLightValue = globalVariable.iLightValue - 20;
            if (globalVariable.iLightValue < 5) globalVariable.iLightValue =5;
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = globalVariable.iLightValue/255.0f;
            this.getWindow().setAttributes(layoutParams);
            Settings.System.putInt(this.getContentResolver(),"screen_brightness",globalVariable.iLightValue); 
        }
        catch(Exception e){
        }
        Log.d("bmsdebug","亮度:"+globalVariable.iLightValue);
    }
    
    /**
     * Wires the six clickable views. All listeners run on the main thread; work that calls the web
     * service starts on a new thread, or, for the device list, after a GetDevice message whose
     * branch starts the thread.
     */
    private void SetBtn(){
        //電子裝置
        ((ImageView)findViewById(R.id.imgMenu10_1)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routed through the handler, whose GetDevice branch disables the controls, shows
                // the status text and starts runGetDevice.
                SendMsg("GetDevice","ok");
            }
        });
        //關機
        ((ImageView)findViewById(R.id.imgMenu10_2)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Delegates shutdown to the shared clsThread. The HideButton message sent in
            	// onResume keeps this image disabled until a ShowButton message arrives.
            	globalVariable.clsThread.ForcePowerOff();
            }
        });
        //清除資料並返回
        ((ImageView)findViewById(R.id.imgMenu10_5)).setOnClickListener(new View.OnClickListener() {

            // Disables every control, then lets runClearData post ClearData, whose branch finishes
            // this screen into TaskMainActivity without writing the edit fields to the
            // configuration. The thread only sends a message, so the navigation itself runs on the
            // main thread.
            @Override
            public void onClick(View v) {
                ((ImageView)findViewById(R.id.imgMenu10_1)).setEnabled(false);
                ((ImageView)findViewById(R.id.imgMenu10_3)).setEnabled(false);
                ((ImageView)findViewById(R.id.imgMenu10_4)).setEnabled(false);
                ((ImageView)findViewById(R.id.imgMenu10_5)).setEnabled(false);
                
                ((EditText)findViewById(R.id.edUserID)).setEnabled(false);
                ((EditText)findViewById(R.id.edBusNo)).setEnabled(false);
                ((EditText)findViewById(R.id.edService)).setEnabled(false);
                
                Thread mThread = new Thread(runClearData);
                mThread.start();
            }
        });
    //執行檢查
    ((ImageView)findViewById(R.id.imgMenu10_3)).setOnClickListener(new View.OnClickListener() {
        
        // Chooses one of four paths from the ID and bus fields, tested in this order: the fixed
        // service code, an empty ID, an empty bus number, or a normal ID lookup.
        @Override
        public void onClick(View v) {
        	// The fixed service code only reveals the power-off control; nothing is disabled and
        	// no lookup runs, so the form stays editable.
        	if (((EditText)findViewById(R.id.edUserID)).getText().toString().equals("SERVICE_CODE_PLACEHOLDER")){
        		SendMsg("ShowButton","ok");
        	}else{
        		((ImageView)findViewById(R.id.imgMenu10_1)).setEnabled(false);
        		((ImageView)findViewById(R.id.imgMenu10_3)).setEnabled(false);
        		((ImageView)findViewById(R.id.imgMenu10_4)).setEnabled(false);
        		((ImageView)findViewById(R.id.imgMenu10_5)).setEnabled(false);
        		
        		((EditText)findViewById(R.id.edUserID)).setEnabled(false);
        		((EditText)findViewById(R.id.edBusNo)).setEnabled(false);
        		((EditText)findViewById(R.id.edService)).setEnabled(false);
        		//駕駛編號是否為空
        		if ((((EditText)findViewById(R.id.edUserID)).getText().toString().equals(""))){
        			// An empty ID is tested before an empty bus number, so with both empty
        			// runGetNameByBusNo still runs and queries an empty bus_no.
        			Log.d("bmsdebug","no 駕駛id");
        			//依據車號取得駕駛ID
        			SendMsg("ShowMsg","正在   確認員工中...");
        			
        			// Looks up the driver assigned to the bus; on success the GetNameByBusNo
        			// branch fills name, ID and bus number from the Temp fields.
        			Thread mThread = new Thread(runGetNameByBusNo);
        			mThread.start();
        		}else if (((EditText)findViewById(R.id.edBusNo)).getText().toString().equals("")){
        			// The controls were already disabled above; the NoBusNo branch shows the
        			// error, and its timer re-enables everything after 3 seconds.
        			SendMsg("NoBusNo","ok");
        		}else{
        			//取得駕駛名稱
        			SendMsg("ShowMsg","正在   確認員工中...");
        			
        			// Looks up the typed ID's name. On success the GetName branch re-enables the
        			// controls; on failure the 3-second error timer does.
        			Thread mThread = new Thread(runGetName);
        			mThread.start();
        		}
        	}
        }
    });
    //完成設定
    ((ImageView)findViewById(R.id.imgMenu10_4)).setOnClickListener(new View.OnClickListener() {

        // Disables every control before saving. On success the screen finishes into
        // TaskMainActivity; after SaveError or EmpIDError only the error timer re-enables the
        // controls.
        @Override
        public void onClick(View v) {
        	((ImageView)findViewById(R.id.imgMenu10_1)).setEnabled(false);
        	((ImageView)findViewById(R.id.imgMenu10_3)).setEnabled(false);
        	((ImageView)findViewById(R.id.imgMenu10_4)).setEnabled(false);
        	((ImageView)findViewById(R.id.imgMenu10_5)).setEnabled(false);
        	
        	((EditText)findViewById(R.id.edUserID)).setEnabled(false);
        	((EditText)findViewById(R.id.edBusNo)).setEnabled(false);
        	((EditText)findViewById(R.id.edService)).setEnabled(false);
        	
        	Thread mThread = new Thread(runSaveConfig);
        	mThread.start();
        }
    });
    //顯示隱藏設定
    ((TextView)findViewById(R.id.textTpS)).setOnClickListener(new View.OnClickListener() {

        // Reveals the service URL field and its label and swaps the device button image; isSuper
        // records that the reveal happened.
        @Override
        public void onClick(View v) {
        	// onResume hid this field and its label.
        	isSuper = true;
        	((EditText)findViewById(R.id.edService)).setVisibility(View.VISIBLE);
        	((TextView)findViewById(R.id.TextView02)).setVisibility(View.VISIBLE);
        	
        	((ImageView)findViewById(R.id.imgMenu10_1)).setImageResource(R.drawable.menu_button);
        }
    });

    }
    
    /**
     * Runs on the barcode thread after a read returns data. The scanned bytes become a trimmed
     * string, which is checked in order: the fixed service code shows the power-off control, an
     * empty bus field shows NoBusNo, and anything else is stored in empID and starts the name
     * lookup through CheckEmp1.
     */
    private void ChkEmpID(){
        //如果有輸入條碼資料,取出id
        int iDatalen = globalVariable.clsBarCodeScan.iDatalen;
        // Decodes the whole rxData buffer with the platform charset, not just iDatalen bytes. trim
        // removes every leading or trailing character at or below a space, NUL included, so such
        // padding does not reach the ID.
        String StrID = new String(globalVariable.clsBarCodeScan.rxData).trim();
        if (StrID.equals("SERVICE_CODE_PLACEHOLDER")){
        	SendMsg("ShowButton","ok");
        }else if(((EditText)findViewById(R.id.edBusNo)).getText().toString().equals("")){
        	// An empty bus number stops the scan before any lookup, matching the check button,
        	// which also refuses a lookup by ID without a bus number.
        	SendMsg("NoBusNo","ok");
        }else{
        	// empID is set before CheckEmp1 is queued, so runGetName1, which the CheckEmp1 branch
        	// starts later, sees the new value.
        	empID = StrID;
        	SendMsg("CheckEmp1","ok");
        	
        	Log.d("bmsdebug","securityunlock");
            Log.d("bmsdebug","技工id:"+StrID);
        }
    }
    
    
    /**
     * Polls the scanner every 500 ms while this screen is running. The result of the first
     * BarCodeRead is discarded, so data already buffered before the screen opened is not taken as
     * a new scan. Exceptions inside the loop are swallowed so one bad read does not stop polling,
     * while an exception from that first read skips the loop and ends the thread with a log line.
     */
    private Runnable runBarcode = new Runnable() {
        public void run(){
                try{//啟動掃描動作,清除緩衝區
                    globalVariable.clsBarCodeScan.BarCodeRead();
                    // Exits when onPause clears isRunning, or when onResume has started a newer
                    // thread and moved mBarcodeThread to it.
                    while(isRunning && Thread.currentThread() == mBarcodeThread){
                         try{
                             //取出資料長度
                            int iDatalen = globalVariable.clsBarCodeScan.BarCodeRead();
                            // Only a positive length counts as a scan; zero or less skips straight
                            // to the sleep.
                            if (iDatalen>0){
                                //檢查駕駛ID
                                ChkEmpID();
                            }
                        }catch(Exception e){

                        }
                        //  0.5 秒再度刷卡,抓取資料
                        globalVariable.Sleep(500);
                    }
                }catch(Exception e){
                    Log.d("bmsdebug","Barcode Error:"+e);
                }
              
        }
    };

    /**
     * Created with the activity on the main thread, so each message sent through SendMsg from any
     * thread is handled there, one at a time in the order sent. Msg picks the branch and Value
     * carries text to display; a Msg with no branch is ignored.
     */
    private Handler handleMessageSub = new Handler() {
        // GetName and GetNameByBusNo re-enable the four buttons and the ID and bus fields but
        // leave the service field disabled; only TimerErr re-enables all seven controls, the
        // service field included.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strMsg= msg.getData().getString("Msg");
            String strValue  = msg.getData().getString("Value");
            int iColor = msg.getData().getInt("TxtColor");
            if(strMsg == "Timer"){
                
            }
            else if (strMsg == "ShowMsg"){
                ((TextView)findViewById(R.id.Con_txtMsg)).setText(strValue);
            }
            else if(strMsg== "SaveConfig"){
                // A successful save leaves for TaskMainActivity; finish comes before startActivity
                // so this screen is dropped, not kept underneath.
                Intent intent = new Intent();
                intent.setClass(Config1Activity.this, TaskMainActivity.class);
                finish(); 
                startActivity(intent);
            }else if (strMsg=="GetName"){
            	((TextView)findViewById(R.id.txtUserName_10)).setText(strValue);
            	((EditText)findViewById(R.id.edUserID)).setText(TempDriverID);

            	((ImageView)findViewById(R.id.imgMenu10_1)).setEnabled(true);
            	((ImageView)findViewById(R.id.imgMenu10_3)).setEnabled(true);
            	((ImageView)findViewById(R.id.imgMenu10_4)).setEnabled(true);
            	((ImageView)findViewById(R.id.imgMenu10_5)).setEnabled(true);
            	
            	((EditText)findViewById(R.id.edUserID)).setEnabled(true);
            	((EditText)findViewById(R.id.edBusNo)).setEnabled(true);
            }else if (strMsg=="ClearData"){
            	// Navigates exactly as SaveConfig does, but nothing from the edit fields has been
            	// written to the configuration on this path.
            	Intent intent = new Intent();
                intent.setClass(Config1Activity.this, TaskMainActivity.class);
                finish(); 
                startActivity(intent);
            }
            
            else if (strMsg =="TimerErr"){
            	 ((TextView)findViewById(R.id.txtError)).setVisibility(View.INVISIBLE);
                 ((ImageView)findViewById(R.id.imgError)).setVisibility(View.INVISIBLE);
                 ((ImageView)findViewById(R.id.imgMenu10_1)).setEnabled(true);
             	((ImageView)findViewById(R.id.imgMenu10_3)).setEnabled(true);
             	((ImageView)findViewById(R.id.imgMenu10_4)).setEnabled(true);
             	((ImageView)findViewById(R.id.imgMenu10_5)).setEnabled(true);
             	
             	((EditText)findViewById(R.id.edUserID)).setEnabled(true);
             	((EditText)findViewById(R.id.edBusNo)).setEnabled(true);
             	((EditText)findViewById(R.id.edService)).setEnabled(true);
            }
            else if(strMsg=="Error"){
            	((TextView)findViewById(R.id.txtUserName_10)).setText(strValue);
            	// Sent when the service gave no reply; runGetName and runGetName1 send it only
            	// after the stored driver list also lacks the ID. Value is "NULL", so the name
            	// label reads NULL, which makes runSaveConfig refuse to save with SaveError until
            	// a later lookup succeeds.
            	String str =String.format("網路不穩,請重新操作.");
            	((TextView)findViewById(R.id.txtError)).setText(str);
            	((TextView)findViewById(R.id.txtError)).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.imgError)).setVisibility(View.VISIBLE);
                
            	// Queued behind the current message, so the status line changes after this branch
            	// returns. The timer then hides the error and restores the controls 3 seconds
            	// later.
            	SendMsg("ShowMsg","確認   員工失敗...");
            	Thread mThread = new Thread(runErrTimer);
                mThread.start();
            }
            else if(strMsg=="NameNull"){
            	((TextView)findViewById(R.id.txtUserName_10)).setText(strValue);
            	// Sent when the service answered but did not confirm the driver. Value is "NULL"
            	// as with Error, so saving stays blocked until a lookup succeeds.
            	String str =String.format("查無此司機,請確認司機代碼與車號.");
            	((TextView)findViewById(R.id.txtError)).setText(str);
            	((TextView)findViewById(R.id.txtError)).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.imgError)).setVisibility(View.VISIBLE);
                
            	SendMsg("ShowMsg","確認   員工失敗...");
            	Thread mThread = new Thread(runErrTimer);
                mThread.start();
            }
            else if (strMsg=="Modify"){
            	((TextView)findViewById(R.id.txtUserName_10)).setText(strValue);
            }
            else if (strMsg=="SaveError"){
            	// Shown when runSaveConfig found NULL in the name label; nothing was written to
            	// the configuration or the driver file.
            	String str =String.format("無司機姓名,無法儲存,請重新操作.");
            	((TextView)findViewById(R.id.txtError)).setText(str);
            	((TextView)findViewById(R.id.txtError)).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.imgError)).setVisibility(View.VISIBLE);
                
            	// Same restore path as the lookup errors: status text first, then controls
            	// re-enabled by the timer after 3 seconds.
            	SendMsg("ShowMsg","儲存   失敗...");
            	Thread mThread = new Thread(runErrTimer);
                mThread.start();
            }else if(strMsg=="EmpIDError"){
            	// Shown when the trimmed ID is empty at save time. The name check runs first, so
            	// this only appears when the label does not read NULL.
            	String str =String.format("無司機代碼,無法儲存,請重新操作.");
            	((TextView)findViewById(R.id.txtError)).setText(str);
            	((TextView)findViewById(R.id.txtError)).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.imgError)).setVisibility(View.VISIBLE);
                
            	SendMsg("ShowMsg","儲存   失敗...");
            	Thread mThread = new Thread(runErrTimer);
                mThread.start();
            }
            else if (strMsg=="GetDevice"){
            	((ImageView)findViewById(R.id.imgMenu10_1)).setEnabled(false);
            	((ImageView)findViewById(R.id.imgMenu10_3)).setEnabled(false);
            	((ImageView)findViewById(R.id.imgMenu10_4)).setEnabled(false);
            	((ImageView)findViewById(R.id.imgMenu10_5)).setEnabled(false);
            	
            	((EditText)findViewById(R.id.edUserID)).setEnabled(false);
            	((EditText)findViewById(R.id.edBusNo)).setEnabled(false);
            	((EditText)findViewById(R.id.edService)).setEnabled(false);
            	
            	// Disables all controls before the fetch. On success runGetDevice finishes this
            	// screen itself; on failure GetDeviceFail leaves re-enabling to the error timer.
            	SendMsg("ShowMsg","取得 裝置列表中...");
                Thread mThread_Device = new Thread(runGetDevice);
                mThread_Device.start();
            }
            else if (strMsg=="GetDeviceFail"){
            	// Unlike the lookup error branches, this one sends no status-line message, so
            	// Con_txtMsg keeps its last text.
            	String str =String.format("網路不穩,請重新操作.");
            	((TextView)findViewById(R.id.txtError)).setText(str);
            	((TextView)findViewById(R.id.txtError)).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.imgError)).setVisibility(View.VISIBLE);
                
            	Thread mThread = new Thread(runErrTimer);
                mThread.start();
            }
            else if (strMsg=="CheckEmp1"){
            	 ((ImageView)findViewById(R.id.imgMenu10_1)).setEnabled(false);
             	((ImageView)findViewById(R.id.imgMenu10_3)).setEnabled(false);
             	((ImageView)findViewById(R.id.imgMenu10_4)).setEnabled(false);
             	((ImageView)findViewById(R.id.imgMenu10_5)).setEnabled(false);
             	
             	((EditText)findViewById(R.id.edUserID)).setEnabled(false);
             	((EditText)findViewById(R.id.edBusNo)).setEnabled(false);
             	((EditText)findViewById(R.id.edService)).setEnabled(false);
             	
             	// Scan counterpart of the check button: the controls are disabled here on the main
             	// thread, then runGetName1 looks up empID.
             	SendMsg("ShowMsg","正在   確認員工中...");
                 Thread mThread = new Thread(runGetName1);
                 mThread.start();
            }else if (strMsg=="GetNameByBusNo"){
            	((TextView)findViewById(R.id.txtUserName_10)).setText(TempDriverName);
            	((EditText)findViewById(R.id.edUserID)).setText(TempDriverID);
            	((EditText)findViewById(R.id.edBusNo)).setText(TempBusNo);
            	((ImageView)findViewById(R.id.imgMenu10_1)).setEnabled(true);
            	((ImageView)findViewById(R.id.imgMenu10_3)).setEnabled(true);
            	((ImageView)findViewById(R.id.imgMenu10_4)).setEnabled(true);
            	((ImageView)findViewById(R.id.imgMenu10_5)).setEnabled(true);
            	
            	((EditText)findViewById(R.id.edUserID)).setEnabled(true);
            	((EditText)findViewById(R.id.edBusNo)).setEnabled(true);
            }
            else if (strMsg=="AlertOpen"){
            	String str =String.format("警示音開啟");
            	((TextView)findViewById(R.id.txtError)).setText(str);
            	((TextView)findViewById(R.id.txtError)).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.imgError)).setVisibility(View.VISIBLE);
                
            	Thread mThread = new Thread(runErrTimer);
                mThread.start();
            }
            else if (strMsg=="AlertClose"){
            	String str =String.format("警示音關閉");
            	((TextView)findViewById(R.id.txtError)).setText(str);
            	((TextView)findViewById(R.id.txtError)).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.imgError)).setVisibility(View.VISIBLE);
                
            	Thread mThread = new Thread(runErrTimer);
                mThread.start();
            }
            else if (strMsg=="HideButton"){
            	//停用關機按鈕
            	((ImageView)findViewById(R.id.imgMenu10_2)).setEnabled(false);
            }
            else if (strMsg=="ShowButton"){
            	//顯示關機按鈕
            	((TextView)findViewById(R.id.txtMenu10_2)).setVisibility(View.VISIBLE);
            	((ImageView)findViewById(R.id.imgMenu10_2)).setEnabled(true);
            }
            else if (strMsg=="NoBusNo"){
            	// Shown by the check button or by a scan when the bus field is empty; the timer
            	// hides it after 3 seconds and re-enables every control.
            	String str =String.format("請輸入正確車號...");
            	((TextView)findViewById(R.id.txtError)).setText(str);
            	((TextView)findViewById(R.id.txtError)).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.imgError)).setVisibility(View.VISIBLE);
                
            	Thread mThread = new Thread(runErrTimer);
                mThread.start();
            }
        }
    };
    
    /**
     * Sleeps 3 seconds on its own thread, then sends TimerErr, which hides the error text and icon
     * and re-enables all seven controls. Every error branch starts a new timer, so two errors 1
     * second apart give two TimerErr messages, and the first one hides the second error after only
     * 2 seconds.
     */
    private Runnable runErrTimer = new Runnable() {
        public void run(){
            globalVariable.Sleep(3000);
            SendMsg("TimerErr","");
        }
    };
    
    /**
     * Callable from the main thread and from workers alike. It packs Msg, Value and a TxtColor of
     * 0 into a Bundle and queues it on handleMessageSub, so the matching branch runs later on the
     * main thread, never inside this call.
     */
    private void SendMsg(String Msg, String Value){
        Bundle countBundle= new Bundle();
        countBundle.putString("Msg",  Msg);
        countBundle.putString("Value",  Value);
        countBundle.putInt("TxtColor",  0);
        Message msg = new Message();
        msg.setData(countBundle);
        handleMessageSub.sendMessage(msg);
    }
    /**
     * Worker for the check button when both ID and bus number are filled. It sends the trimmed ID
     * to GetUserName; with no reply it falls back to the stored driver list, and with a reply it
     * reads the first Result and Item. A run ends with GetName, NameNull or Error, and GetName is
     * sent only after TempDriverID holds the ID.
     */
    private Runnable runGetName = new Runnable() {
        public void run(){
            // Trimmed, so an ID typed as " 123 " is looked up as "123".
            String StrID = ((EditText)findViewById(R.id.edUserID)).getText().toString().trim();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("emp_ID", StrID));
            
            String UserName="NULL";
            String strXML = globalVariable.GetNewTCWebService("MDT_USER.asmx/GetUserName",params);
            // A null reply is treated as offline: the ID is matched exactly against the first
            // iSDCardDriverCount entries of the stored list, the same list runSaveConfig
            // maintains.
            if (strXML == null){
                //取得駕駛TXT
                boolean isHaveDriver = false;
                for (int i=0;i<globalVariable.iSDCardDriverCount;i++){
                	Log.d("bmsdebug", globalVariable.SDCardDriverID[i]);
                    if (StrID.equals(globalVariable.SDCardDriverID[i])){
                    	TempDriverID = StrID;
                    	// The stored name is taken as is, so a match here goes on to ShowMsg and
                    	// GetName.
                    	UserName = globalVariable.SDCardDriverName[i];
                        isHaveDriver = true;
                        
                        Log.d("bmsdebug", "HaveDriver");
                        break;
                    }
                }
                
                if (!isHaveDriver)
                {
                	Log.d("bmsdebug", "No Driver");
                	
                	// UserName is still "NULL" here, which the Error branch writes into the name
                	// label.
                	SendMsg("Error",UserName);
                	return;
                }
                // ShowMsg is queued before GetName, so the status text changes before the name and
                // ID are filled.
                SendMsg("ShowMsg","確認   員工成功...");
                //取得姓名成功
                SendMsg("GetName",UserName);
            	return;
            }else{

	            // The reply must hold a Result element and, on success, an Item element; item(0)
	            // is used without a length check.
	            NodeList nodesVoucher = globalVariable.GetXML(strXML).getElementsByTagName("Result");
	            Element eVoucher= (Element)nodesVoucher.item(0);
	            
	            // XML attribute names are case-sensitive. This service's result uses "ReturnCode",
	            // while Available_Device uses "returncode". A ReturnCode other than "1" is reported
	            // as NameNull.
	            if (eVoucher.getAttribute("ReturnCode").equals("1"))
	            {
	                //讀取回報的內容
	                NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
	                
	                // getAttribute returns an empty string for a missing attribute, which is why
	                // emptiness, not null, marks an unknown name below.
	                UserName= ((Element)nodesRuns.item(0)).getAttribute("USER_NAME");
	                
	                if (UserName.equals(""))
	                {
	                    // An empty name is turned into "NULL" so the label blocks saving exactly
	                    // as a failed lookup does.
	                    UserName= "NULL";
	                    SendMsg("NameNull",UserName);
	                }else{
	                	// TempDriverID is set only on success and before GetName, whose branch
	                	// copies it back into the ID field.
	                	TempDriverID = StrID;
	                	SendMsg("ShowMsg","確認   員工成功...");
	                	//取得姓名成功
	                	SendMsg("GetName",UserName);
	                }
	            }else{
	            	// UserName has not been changed on this path, so Value is "NULL".
	            	SendMsg("NameNull",UserName);
	            }
            }
        }
    };
    //取得裝置清單
    private Runnable runGetDevice = new Runnable() {
        // Fetches the bus's device list and copies it into the shared device arrays, then opens
        // CheckDeviceActivity itself. For each Item at index i it stores type, HasDevice and a
        // reset result in slot i, and for indexes 0 to 7 it also builds DeviceBrand1 to
        // DeviceBrand8 from the non-empty Brand attributes. A missing or rejected reply sends
        // GetDeviceFail instead.
        public void run(){
        	Log.d("bmsdebug","get device");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // A non-empty LRMBusNo takes precedence over the configured bus number.
            if(globalVariable.LRMBusNo.equals(""))
            	params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            else
            	params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            String strXML = globalVariable.GetNewTCWebService("MDT_Init.asmx/Available_Device",params);
            Log.d("bmsdebug","裝置列表:"+strXML);
            if (strXML != null){
            	NodeList nodesVoucher = globalVariable.GetXML(strXML).getElementsByTagName("Result");
	            Element eVoucher= (Element)nodesVoucher.item(0);
	            //檢查回傳結果
	            Log.d("bmsdebug","returncode:"+eVoucher.getAttribute("returncode"));
	            // The attribute is read as lower-case "returncode" here; an absent attribute reads
	            // as empty and fails this test.
	            if (eVoucher.getAttribute("returncode").equals("1")){
	                //讀取回報的內容
	                NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
	                // DeviceNum is set to the item count before the loop. strDeviceItem,
	                // IsHasDevice and strDeviceResult are written at every index below it, so they
	                // must hold at least that many slots.
	                globalVariable.DeviceNum = nodesRuns.getLength();
	                // All eight brand flags are cleared first, so a device whose brand list comes
	                // out empty reads as having no brands even if an earlier fetch set its flag.
	                globalVariable.DeviceHaveBrand1 = false;
	                globalVariable.DeviceHaveBrand2 = false;
	                globalVariable.DeviceHaveBrand3 = false;
	                globalVariable.DeviceHaveBrand4 = false;
	                globalVariable.DeviceHaveBrand5 = false;
	                globalVariable.DeviceHaveBrand6 = false;
	                globalVariable.DeviceHaveBrand7 = false;
	                globalVariable.DeviceHaveBrand8 = false;
	                Log.d("bmsdebug","item number:"+globalVariable.DeviceNum);
	                for (int i=0;i<globalVariable.DeviceNum;i++){
	                	Element eRuns= (Element)nodesRuns.item(i);
	                	globalVariable.strDeviceItem[i] = eRuns.getAttribute("type");
	                	try{
	                		// A missing or non-numeric Count throws NumberFormatException, which
	                		// is swallowed, leaving iBrandCount from the previous item, from an
	                		// earlier fetch, or 0 at first.
	                		iBrandCount = Integer.valueOf(eRuns.getAttribute("Count"));
	                	}catch (Exception e) { 
	                		
	 				    }
	                	// Indexes 0 to 7 map to DeviceBrand1 to DeviceBrand8 and their flags;
	                	// items at index 8 or above still get type, HasDevice and result, but no
	                	// brand array.
	                	if (i==0){
	                		String str1 = "";
	                		//如果裝置的品牌為空,則論為無此裝置
	                		int iBrandCount1=0;
	                		// First pass counts the non-empty attributes among Brand1 to BrandN, N
	                		// being iBrandCount, so the array below gets exactly that size. With
	                		// Count "4" and Brand1 "A", Brand2 "", Brand3 "B", Brand4 "C", the
	                		// count is 3.
	                		for (int ii=1;ii<(iBrandCount+1);ii++){
	                			str1 = eRuns.getAttribute("Brand"+ii);
	                			if (!str1.equals("")){
	                				iBrandCount1++;
	                    		}
	                    	}
                			// When every brand attribute is empty, or Count is 0, DeviceBrand1 is
                			// left as it was and DeviceHaveBrand1 stays false, as cleared before
                			// the loop.
                			if (iBrandCount1>0){
	                			globalVariable.DeviceBrand1 = new String[iBrandCount1];
	                			
	                			// Second pass copies the same non-empty attributes in order, so
	                			// the example gives DeviceBrand1 = {"A","B","C"}, and iBrandCount2
	                			// ends equal to the array length.
	                			int iBrandCount2=0;
		                		for (int ii=1;ii<(iBrandCount+1);ii++){
		                			str1 = eRuns.getAttribute("Brand"+ii);
		                			if (!str1.equals("")){
		                        		globalVariable.DeviceBrand1[iBrandCount2] = eRuns.getAttribute("Brand"+ii);
		                        		iBrandCount2++;
		                			}
		                    	}
		                		// The flag is raised only after the array is completely filled.
		                		globalVariable.DeviceHaveBrand1 = true;
	                		}
	                	}else if(i==1){
	                		// Same two-pass filter as index 0, filling DeviceBrand2 and
	                		// DeviceHaveBrand2.
	                		String str1 = "";
	                		//如果裝置的品牌為空,則論為無此裝置
	                		int iBrandCount1=0;
	                		for (int ii=1;ii<(iBrandCount+1);ii++){
	                			str1 = eRuns.getAttribute("Brand"+ii);
	                			if (!str1.equals("")){
	                				iBrandCount1++;
	                    		}
	                    	}
                			if (iBrandCount1>0){
	                			globalVariable.DeviceBrand2 = new String[iBrandCount1];
	                			
	                			int iBrandCount2=0;
		                		for (int ii=1;ii<(iBrandCount+1);ii++){
		                			str1 = eRuns.getAttribute("Brand"+ii);
		                			if (!str1.equals("")){
		                        		globalVariable.DeviceBrand2[iBrandCount2] = eRuns.getAttribute("Brand"+ii);
		                        		iBrandCount2++;
		                			}
		                    	}
		                		globalVariable.DeviceHaveBrand2 = true;
	                		}
	                	}else if (i==2){
	                		// Same two-pass filter, filling DeviceBrand3 and DeviceHaveBrand3.
	                		String str1 = "";
	                		//如果裝置的品牌為空,則論為無此裝置
	                		int iBrandCount1=0;
	                		for (int ii=1;ii<(iBrandCount+1);ii++){
	                			str1 = eRuns.getAttribute("Brand"+ii);
	                			if (!str1.equals("")){
	                				iBrandCount1++;
	                    		}
	                    	}
                			if (iBrandCount1>0){
	                			globalVariable.DeviceBrand3 = new String[iBrandCount1];
	                			
	                			int iBrandCount2=0;
		                		for (int ii=1;ii<(iBrandCount+1);ii++){
		                			str1 = eRuns.getAttribute("Brand"+ii);
		                			if (!str1.equals("")){
		                        		globalVariable.DeviceBrand3[iBrandCount2] = eRuns.getAttribute("Brand"+ii);
		                        		iBrandCount2++;
		                			}
		                    	}
		                		globalVariable.DeviceHaveBrand3 = true;
	                		}
	                	}else if (i==3){
	                		// Same two-pass filter, filling DeviceBrand4 and DeviceHaveBrand4.
	                		String str1 = "";
	                		//如果裝置的品牌為空,則論為無此裝置
	                		int iBrandCount1=0;
	                		for (int ii=1;ii<(iBrandCount+1);ii++){
	                			str1 = eRuns.getAttribute("Brand"+ii);
	                			if (!str1.equals("")){
	                				iBrandCount1++;
	                    		}
	                    	}
                			if (iBrandCount1>0){
	                			globalVariable.DeviceBrand4 = new String[iBrandCount1];
	                			
	                			int iBrandCount2=0;
		                		for (int ii=1;ii<(iBrandCount+1);ii++){
		                			str1 = eRuns.getAttribute("Brand"+ii);
		                			if (!str1.equals("")){
		                        		globalVariable.DeviceBrand4[iBrandCount2] = eRuns.getAttribute("Brand"+ii);
		                        		iBrandCount2++;
		                			}
		                    	}
		                		globalVariable.DeviceHaveBrand4 = true;
	                		}
	                	}else if (i==4){
	                		// Same two-pass filter, filling DeviceBrand5 and DeviceHaveBrand5.
	                		String str1 = "";
	                		//如果裝置的品牌為空,則論為無此裝置
	                		int iBrandCount1=0;
	                		for (int ii=1;ii<(iBrandCount+1);ii++){
	                			str1 = eRuns.getAttribute("Brand"+ii);
	                			if (!str1.equals("")){
	                				iBrandCount1++;
	                    		}
	                    	}
                			if (iBrandCount1>0){
	                			globalVariable.DeviceBrand5 = new String[iBrandCount1];
	                			
	                			int iBrandCount2=0;
		                		for (int ii=1;ii<(iBrandCount+1);ii++){
		                			str1 = eRuns.getAttribute("Brand"+ii);
		                			if (!str1.equals("")){
		                        		globalVariable.DeviceBrand5[iBrandCount2] = eRuns.getAttribute("Brand"+ii);
		                        		iBrandCount2++;
		                			}
		                    	}
		                		globalVariable.DeviceHaveBrand5 = true;
	                		}
	                	}else if (i==5){
	                		// Same two-pass filter, filling DeviceBrand6 and DeviceHaveBrand6;
	                		// this block also logs each brand it copies.
	                		String str1 = "";
	                		//如果裝置的品牌為空,則論為無此裝置
	                		int iBrandCount1=0;
	                		for (int ii=1;ii<(iBrandCount+1);ii++){
	                			str1 = eRuns.getAttribute("Brand"+ii);
	                			if (!str1.equals("")){
	                				iBrandCount1++;
	                    		}
	                    	}
                			if (iBrandCount1>0){
	                			globalVariable.DeviceBrand6 = new String[iBrandCount1];
	                			
	                			int iBrandCount2=0;
		                		for (int ii=1;ii<(iBrandCount+1);ii++){
		                			str1 = eRuns.getAttribute("Brand"+ii);
		                			if (!str1.equals("")){
		                        		globalVariable.DeviceBrand6[iBrandCount2] = eRuns.getAttribute("Brand"+ii);
		                        		Log.d("bmsdebug",globalVariable.DeviceBrand6[iBrandCount2]);
		                        		iBrandCount2++;
		                			}
		                    	}
		                		globalVariable.DeviceHaveBrand6 = true;
	                		}
	                	}else if (i==6){
	                		// Same two-pass filter, filling DeviceBrand7 and DeviceHaveBrand7.
	                		String str1 = "";
	                		//如果裝置的品牌為空,則論為無此裝置
	                		int iBrandCount1=0;
	                		for (int ii=1;ii<(iBrandCount+1);ii++){
	                			str1 = eRuns.getAttribute("Brand"+ii);
	                			if (!str1.equals("")){
	                				iBrandCount1++;
	                    		}
	                    	}
                			if (iBrandCount1>0){
	                			globalVariable.DeviceBrand7 = new String[iBrandCount1];
	                			
	                			int iBrandCount2=0;
		                		for (int ii=1;ii<(iBrandCount+1);ii++){
		                			str1 = eRuns.getAttribute("Brand"+ii);
		                			if (!str1.equals("")){
		                        		globalVariable.DeviceBrand7[iBrandCount2] = eRuns.getAttribute("Brand"+ii);
		                        		iBrandCount2++;
		                			}
		                    	}
		                		globalVariable.DeviceHaveBrand7 = true;
	                		}
	                	}else if (i==7){
	                		// Same two-pass filter, filling DeviceBrand8 and DeviceHaveBrand8.
	                		String str1 = "";
	                		//如果裝置的品牌為空,則論為無此裝置
	                		int iBrandCount1=0;
	                		for (int ii=1;ii<(iBrandCount+1);ii++){
	                			str1 = eRuns.getAttribute("Brand"+ii);
	                			if (!str1.equals("")){
	                				iBrandCount1++;
	                    		}
	                    	}
                			if (iBrandCount1>0){
	                			globalVariable.DeviceBrand8 = new String[iBrandCount1];
	                			
	                			int iBrandCount2=0;
		                		for (int ii=1;ii<(iBrandCount+1);ii++){
		                			str1 = eRuns.getAttribute("Brand"+ii);
		                			if (!str1.equals("")){
		                        		globalVariable.DeviceBrand8[iBrandCount2] = eRuns.getAttribute("Brand"+ii);
		                        		iBrandCount2++;
		                			}
		                    	}
		                		globalVariable.DeviceHaveBrand8 = true;
	                		}
	                	}

	                	// Only the exact string "1" marks the device as present; a missing
	                	// attribute reads as empty and gives false.
	                	if (eRuns.getAttribute("HasDevice").equals("1")){
                        	globalVariable.IsHasDevice[i] = true;
                        	
	                	}else{
	                		globalVariable.IsHasDevice[i] = false;
	                	}
	                	// Each listed device's result is reset to "0" before CheckDeviceActivity
	                	// opens.
	                	globalVariable.strDeviceResult[i] = "0";
	                }
	                
	                // On success this worker starts CheckDeviceActivity directly, without a
	                // handler message, finishing this screen first; the controls disabled by the
	                // GetDevice branch stay disabled because the screen is leaving.
	                Intent intent = new Intent();
	                intent.setClass(Config1Activity.this, CheckDeviceActivity.class);
	                finish(); 
	                startActivity(intent);
	            }else{
	            	// A reply whose returncode is not "1" is handled the same as no reply at all.
	            	SendMsg("GetDeviceFail","ok");
	            }
            }else{
            	SendMsg("GetDeviceFail","ok");
            }
        }
    };
    //取得裝置清單
    private Runnable runGetDevice1 = new Runnable() {
        public void run(){
        	Log.d("bmsdebug","get device");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if(globalVariable.LRMBusNo.equals(""))
            	params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            else
            	params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            String strXML = globalVariable.GetNewTCWebService("MDT_Init.asmx/Available_Device",params);
            Log.d("bmsdebug","裝置列表:"+strXML);
            if (strXML != null){
            	NodeList nodesVoucher = globalVariable.GetXML(strXML).getElementsByTagName("Result");
	            Element eVoucher= (Element)nodesVoucher.item(0);
	            //檢查回傳結果
	            Log.d("bmsdebug","returncode:"+eVoucher.getAttribute("returncode"));
	            if (eVoucher.getAttribute("returncode").equals("1")){
	                //讀取回報的內容
	                NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
	                globalVariable.DeviceNum = nodesRuns.getLength();
	                Log.d("bmsdebug","item number:"+globalVariable.DeviceNum);
	                for (int i=0;i<globalVariable.DeviceNum;i++){
	                	Element eRuns= (Element)nodesRuns.item(i);
	                	globalVariable.strDeviceItem[i] = eRuns.getAttribute("type");
	                	
	                	if (i==0){
                			if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand1 = new String[5];
                				globalVariable.DeviceBrand1[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand1[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand1[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand1[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand1[4] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand1 = true;
                			}else if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand1 = new String[4];
                				globalVariable.DeviceBrand1[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand1[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand1[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand1[3] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand1 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand1 = new String[4];
                				globalVariable.DeviceBrand1[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand1[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand1[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand1[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand1 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand1 = new String[3];
                				globalVariable.DeviceBrand1[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand1[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand1[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand1 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand1 = new String[3];
                				globalVariable.DeviceBrand1[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand1[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand1[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand1 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand1 = new String[2];
                				globalVariable.DeviceBrand1[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand1[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand1 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand1 = new String[2];
                				globalVariable.DeviceBrand1[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand1[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand1 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand1 = new String[1];
                				globalVariable.DeviceBrand1[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand1 = true;
                			}else if (eRuns.getAttribute("Brand1").equals("")==false){
                				globalVariable.DeviceBrand1 = new String[1];
                				globalVariable.DeviceBrand1[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceHaveBrand1 = true;
                			}
	                	}else if (i==1){
                			if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand2 = new String[5];
                				globalVariable.DeviceBrand2[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand2[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand2[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand2[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand2[4] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand2 = true;
                			}else if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand2 = new String[4];
                				globalVariable.DeviceBrand2[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand2[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand2[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand2[3] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand2 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand2 = new String[4];
                				globalVariable.DeviceBrand2[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand2[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand2[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand2[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand2 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand2 = new String[3];
                				globalVariable.DeviceBrand2[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand2[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand2[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand2 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand2 = new String[3];
                				globalVariable.DeviceBrand2[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand2[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand2[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand2 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand2 = new String[2];
                				globalVariable.DeviceBrand2[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand2[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand2 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand2 = new String[2];
                				globalVariable.DeviceBrand2[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand2[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand2 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand2 = new String[1];
                				globalVariable.DeviceBrand2[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand2 = true;
                			}else if (eRuns.getAttribute("Brand1").equals("")==false){
                				globalVariable.DeviceBrand2 = new String[1];
                				globalVariable.DeviceBrand2[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceHaveBrand2 = true;
                			}
	                		
	                	}else if (i==2){
                			if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand3 = new String[5];
                				globalVariable.DeviceBrand3[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand3[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand3[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand3[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand3[4] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand3 = true;
                			}else if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand3 = new String[4];
                				globalVariable.DeviceBrand3[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand3[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand3[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand3[3] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand3 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand3 = new String[4];
                				globalVariable.DeviceBrand3[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand3[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand3[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand3[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand3 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand3 = new String[3];
                				globalVariable.DeviceBrand3[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand3[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand3[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand3 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand3 = new String[3];
                				globalVariable.DeviceBrand3[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand3[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand3[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand3 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand3 = new String[2];
                				globalVariable.DeviceBrand3[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand3[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand3 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand3 = new String[2];
                				globalVariable.DeviceBrand3[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand3[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand3 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand3 = new String[1];
                				globalVariable.DeviceBrand3[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand3 = true;
                			}else if (eRuns.getAttribute("Brand1").equals("")==false){
                				globalVariable.DeviceBrand3 = new String[1];
                				globalVariable.DeviceBrand3[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceHaveBrand3 = true;
                			}
	                		
	                	}else if (i==3){
                			if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand4 = new String[5];
                				globalVariable.DeviceBrand4[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand4[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand4[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand4[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand4[4] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand4 = true;
                			}else if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand4 = new String[4];
                				globalVariable.DeviceBrand4[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand4[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand4[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand4[3] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand4 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand4 = new String[4];
                				globalVariable.DeviceBrand4[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand4[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand4[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand4[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand4 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand4 = new String[3];
                				globalVariable.DeviceBrand4[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand4[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand4[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand4 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand4 = new String[3];
                				globalVariable.DeviceBrand4[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand4[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand4[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand4 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand4 = new String[2];
                				globalVariable.DeviceBrand4[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand4[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand4 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand4 = new String[2];
                				globalVariable.DeviceBrand4[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand4[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand4 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand4 = new String[1];
                				globalVariable.DeviceBrand4[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand4 = true;
                			}else if (eRuns.getAttribute("Brand1").equals("")==false){
                				globalVariable.DeviceBrand4 = new String[1];
                				globalVariable.DeviceBrand4[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceHaveBrand4 = true;
                			}
	                		
	                	}else if (i==4){
                			if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand5 = new String[5];
                				globalVariable.DeviceBrand5[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand5[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand5[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand5[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand5[4] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand5 = true;
                			}else if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand5 = new String[4];
                				globalVariable.DeviceBrand5[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand5[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand5[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand5[3] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand5 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand5 = new String[4];
                				globalVariable.DeviceBrand5[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand5[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand5[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand5[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand5 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand5 = new String[3];
                				globalVariable.DeviceBrand5[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand5[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand5[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand5 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand5 = new String[3];
                				globalVariable.DeviceBrand5[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand5[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand5[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand5 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand5 = new String[2];
                				globalVariable.DeviceBrand5[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand5[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand5 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand5 = new String[2];
                				globalVariable.DeviceBrand5[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand5[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand5 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand5 = new String[1];
                				globalVariable.DeviceBrand5[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand5 = true;
                			}else if (eRuns.getAttribute("Brand1").equals("")==false){
                				globalVariable.DeviceBrand5 = new String[1];
                				globalVariable.DeviceBrand5[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceHaveBrand5 = true;
                			}
	                		
	                	}else if (i==5){
                			if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand6 = new String[5];
                				globalVariable.DeviceBrand6[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand6[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand6[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand6[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand6[4] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand6 = true;
                			}else if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand6 = new String[4];
                				globalVariable.DeviceBrand6[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand6[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand6[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand6[3] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand6 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand6 = new String[4];
                				globalVariable.DeviceBrand6[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand6[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand6[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand6[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand6 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand6 = new String[3];
                				globalVariable.DeviceBrand6[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand6[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand6[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand6 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand6 = new String[3];
                				globalVariable.DeviceBrand6[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand6[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand6[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand6 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand6 = new String[2];
                				globalVariable.DeviceBrand6[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand6[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand6 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand6 = new String[2];
                				globalVariable.DeviceBrand6[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand6[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand6 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand6 = new String[1];
                				globalVariable.DeviceBrand6[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand6 = true;
                			}else if (eRuns.getAttribute("Brand1").equals("")==false){
                				globalVariable.DeviceBrand6 = new String[1];
                				globalVariable.DeviceBrand6[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceHaveBrand6 = true;
                			}
	                		
	                	}else if (i==6){
                			if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand7 = new String[5];
                				globalVariable.DeviceBrand7[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand7[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand7[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand7[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand7[4] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand7 = true;
                			}else if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand7 = new String[4];
                				globalVariable.DeviceBrand7[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand7[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand7[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand7[3] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand7 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand7 = new String[4];
                				globalVariable.DeviceBrand7[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand7[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand7[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand7[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand7 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand7 = new String[3];
                				globalVariable.DeviceBrand7[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand7[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand7[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand7 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand7 = new String[3];
                				globalVariable.DeviceBrand7[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand7[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand7[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand7 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand7 = new String[2];
                				globalVariable.DeviceBrand7[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand7[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand7 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand7 = new String[2];
                				globalVariable.DeviceBrand7[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand7[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand7 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand7 = new String[1];
                				globalVariable.DeviceBrand7[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand7 = true;
                			}else if (eRuns.getAttribute("Brand1").equals("")==false){
                				globalVariable.DeviceBrand7 = new String[1];
                				globalVariable.DeviceBrand7[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceHaveBrand7 = true;
                			}
	                		
	                	}else if (i==7){
                			if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand8 = new String[5];
                				globalVariable.DeviceBrand8[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand8[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand8[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand8[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand8[4] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand8 = true;
                			}else if (eRuns.getAttribute("Brand5").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand8 = new String[4];
                				globalVariable.DeviceBrand8[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand8[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand8[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceBrand8[3] = eRuns.getAttribute("Brand5");
                				globalVariable.DeviceHaveBrand8 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand8 = new String[4];
                				globalVariable.DeviceBrand8[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand8[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand8[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand8[3] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand8 = true;
                			}else if (eRuns.getAttribute("Brand4").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand8 = new String[3];
                				globalVariable.DeviceBrand8[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand8[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceBrand8[2] = eRuns.getAttribute("Brand4");
                				globalVariable.DeviceHaveBrand8 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand8 = new String[3];
                				globalVariable.DeviceBrand8[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand8[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand8[2] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand8 = true;
                			}else if (eRuns.getAttribute("Brand3").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand8 = new String[2];
                				globalVariable.DeviceBrand8[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceBrand8[1] = eRuns.getAttribute("Brand3");
                				globalVariable.DeviceHaveBrand8 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")==false){
            					globalVariable.DeviceBrand8 = new String[2];
                				globalVariable.DeviceBrand8[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceBrand8[1] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand8 = true;
                			}else if (eRuns.getAttribute("Brand2").equals("")==false && eRuns.getAttribute("Brand1").equals("")){
            					globalVariable.DeviceBrand8 = new String[1];
                				globalVariable.DeviceBrand8[0] = eRuns.getAttribute("Brand2");
                				globalVariable.DeviceHaveBrand8 = true;
                			}else if (eRuns.getAttribute("Brand1").equals("")==false){
                				globalVariable.DeviceBrand8 = new String[1];
                				globalVariable.DeviceBrand8[0] = eRuns.getAttribute("Brand1");
                				globalVariable.DeviceHaveBrand8 = true;
                			}
	                		
	                	}

	                	if (eRuns.getAttribute("HasDevice").equals("1")){
                        	globalVariable.IsHasDevice[i] = true;
                        	
	                	}else{
	                		globalVariable.IsHasDevice[i] = false;
	                	}
	                	globalVariable.strDeviceResult[i] = "0";
	                }
	                
	                Intent intent = new Intent();
	                intent.setClass(Config1Activity.this, CheckDeviceActivity.class);
	                finish(); 
	                startActivity(intent);
	            }
            }else{
            	SendMsg("GetDeviceFail","ok");
            }
        }
    };
    
    /**
     * Saves the form into the shared configuration, refreshes the stored driver list and its file,
     * then navigates away and starts the change upload. The name label is the gate: if it reads
     * NULL after a failed lookup the save is refused with SaveError, and an empty trimmed ID is
     * refused with EmpIDError.
     */
    private Runnable runSaveConfig = new Runnable() {
        public void run(){
            String StrID = ((EditText)findViewById(R.id.edUserID)).getText().toString().trim();
            // Kept untrimmed for the upload, while the configuration gets the trimmed StrID: an ID
            // typed as " 123 " is saved as "123" but sent as " 123 ".
            RecordUserID = ((EditText)findViewById(R.id.edUserID)).getText().toString();
            
            //如果無法取得姓名,則說明無此人,不允許儲存
            if (((TextView)findViewById(R.id.txtUserName_10)).getText().toString().equals("NULL")){
            	SendMsg("SaveError","ok");
            }
            else{
            	if (!(StrID.equals(""))){
					globalVariable.clsConfig.cfgSD.strDriID =StrID ;
					globalVariable.clsConfig.cfgSD.strDriName= ((TextView)findViewById(R.id.txtUserName_10)).getText().toString();
					// Upper-cased and trimmed before saving, so " ab12 " is stored as "AB12";
					// RecordBusNo gets the same form for the upload.
					globalVariable.clsConfig.cfgEMMC.strBusNo = ((EditText)findViewById(R.id.edBusNo)).getText().toString().toUpperCase().trim();
					RecordBusNo = ((EditText)findViewById(R.id.edBusNo)).getText().toString().toUpperCase().trim();
					// The service URL is saved from its field whether or not the field has been
					// revealed.
					globalVariable.clsConfig.cfgEMMC.strWebService = ((EditText)findViewById(R.id.edService)).getText().toString();
					//如果駕駛不在清單中就新增資料
					boolean isHaveDriver = false;
                    // Exact match against the stored IDs; a match leaves both the list and its
                    // count unchanged.
                    for (int i=0;i<globalVariable.iSDCardDriverCount;i++){
                        if (globalVariable.clsConfig.cfgSD.strDriID.equals(globalVariable.SDCardDriverID[i])){
                             
                            isHaveDriver = true;
                            break;
                        }
                    }
                    if (!isHaveDriver){
                    	//如果沒有相同則新增
                    	if (globalVariable.iSDCardDriverCount==5){
                    		// With the list full at 5, entries 1 to 4 shift down one slot, the
                    		// oldest at slot 0 is dropped and the new driver goes to slot 4: IDs
                    		// A,B,C,D,E plus F become B,C,D,E,F and the count stays 5.
                    		globalVariable.SDCardDriverID[0]=globalVariable.SDCardDriverID[1];
                    		globalVariable.SDCardDriverName[0]=globalVariable.SDCardDriverName[1];
                    		
                    		globalVariable.SDCardDriverID[1]=globalVariable.SDCardDriverID[2];
                    		globalVariable.SDCardDriverName[1]=globalVariable.SDCardDriverName[2];
                    		
                    		globalVariable.SDCardDriverID[2]=globalVariable.SDCardDriverID[3];
                    		globalVariable.SDCardDriverName[2]=globalVariable.SDCardDriverName[3];

                    		globalVariable.SDCardDriverID[3]=globalVariable.SDCardDriverID[4];
                    		globalVariable.SDCardDriverName[3]=globalVariable.SDCardDriverName[4];
                    		
                    		globalVariable.SDCardDriverID[4] = globalVariable.clsConfig.cfgSD.strDriID;
                    		globalVariable.SDCardDriverName[4] = globalVariable.clsConfig.cfgSD.strDriName;
                    	}else{
                    		// Below 5 the driver is appended at slot iSDCardDriverCount and the
                    		// count grows by one, so a list that starts at 5 or fewer never grows
                    		// past 5.
                    		globalVariable.SDCardDriverID[globalVariable.iSDCardDriverCount]= globalVariable.clsConfig.cfgSD.strDriID;
                    		globalVariable.SDCardDriverName[globalVariable.iSDCardDriverCount] = globalVariable.clsConfig.cfgSD.strDriName;
                            globalVariable.iSDCardDriverCount++;
                    	}
                    }
                    //將駕駛資料存入SDCARD\\BMS\\DriverData.txt內
                    
                    if (globalVariable.iSDCardDriverCount>0){
                        try{
                        	// The file is truncated first by opening it without append and writing
                        	// nothing. With a count of 0 this block is skipped and the file is
                        	// left as it was.
                        	FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/DriverData.txt",false);
                        	mFileWriter.write("");
                            mFileWriter.close();
                           
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                    	for (int i=0;i<(globalVariable.iSDCardDriverCount);i++){
                    		try{
                    			// Reopened in append mode once per driver to write one "ID,Name"
                    			// line ending in CRLF. An IOException on one line is printed and
                    			// skipped, so the remaining lines are still written.
                    			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/DriverData.txt",true);
                    			mFileWriter.write(globalVariable.SDCardDriverID[i]+","+globalVariable.SDCardDriverName[i]+"\r\n");
                    			mFileWriter.close();
                               
                            }catch(IOException e){
                                e.printStackTrace();
                            }
                    	}
                    }
                    
            		// clsConfig.SaveConfig runs before the SaveConfig message is queued. The
            		// upload thread starts after that and keeps running after this screen
            		// finishes, using RecordBusNo and RecordUserID set above.
            		globalVariable.clsConfig.SaveConfig(); 
                    SendMsg("SaveConfig","");
                    //開啟執行緒儲存修改記錄資料
                    mThread_ReCordSaveConfig = new Thread(runReCordSaveConfig);
                    mThread_ReCordSaveConfig.start();
            	}else{
            		SendMsg("EmpIDError","ok");
            	}
            }
            
        }
        
    };
    
    /**
     * Reports the bus and user change to the Record service with a GMT+08:00 timestamp, retrying
     * once a minute until a call returns a non-null reply. Nothing is sent back to the handler, so
     * the screen shows no outcome.
     */
    private Runnable runReCordSaveConfig = new Runnable() {
        public void run(){
        	String strXML =null;
        	String strDate = "";
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            java.util.Date dt= new Date();
            
            // When isDateCorrect is set, the clock's full date and time are sent.
            if (globalVariable.isDateCorrect){
                strDate = sdf.format(dt.getTime());
            }
            else{
                // Otherwise only the time comes from the clock: the substring starts at the space,
                // so it is " HH:mm:ss" with its leading space, and strTodayDate supplies
                // everything before that space.
                strDate = globalVariable.strTodayDate + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("BUS_NO",  RecordBusNo));
            params.add(new BasicNameValuePair("RequestTime",  strDate));
            params.add(new BasicNameValuePair("USER_ID",  RecordUserID));
            
            // Loops until a non-null reply with no retry limit; the reply's content is not
            // examined, so any reply ends the loop.
            while(strXML == null){
                strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBusNoChangedData",params);
                if (strXML == null){
                    Thread.yield();
                    // Waits 60 seconds, 60 * 1000 ms, through SleepMain before the next attempt.
                    globalVariable.SleepMain(60*1000);
                }
            }   
            
        }
        
    };
    
    private Runnable runClearData = new Runnable() {
        public void run(){
        	// Only posts ClearData; the navigation runs in the handler on the main thread.
        	SendMsg("ClearData","");
        }
    };

    //依據車號取得司機資料
    private Runnable runGetNameByBusNo = new Runnable() {
        // Worker for the check button when the ID field is empty. It asks NextRuns_DRIVER for the
        // bus's driver and, on ReturnCode "1", takes emp_ID and emp_name from the first Item into
        // the Temp fields; the GetNameByBusNo branch then writes name, ID and bus number into the
        // form and re-enables it.
        public void run(){
        	// Upper-cased and trimmed, so " ab12 " is queried as "AB12"; TempBusNo is computed the
        	// same way, so the bus field shows that form after success.
        	String StrBusNo = ((EditText)findViewById(R.id.edBusNo)).getText().toString().toUpperCase().trim();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("bus_no", StrBusNo));
            
            String UserName="NULL";
            String strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/NextRuns_DRIVER",params);
            if (strXML != null){
            	NodeList nodesVoucher = globalVariable.GetXML(strXML).getElementsByTagName("Result");
                // As in the other lookups, the reply must hold a Result element, and on success an
                // Item; item(0) is used without a length check.
                Element eVoucher= (Element)nodesVoucher.item(0);
                //檢查回傳結果
                if (eVoucher.getAttribute("ReturnCode").equals("1")){
                	//讀取回報的內容
                    NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
                    Element eRuns= (Element)nodesRuns.item(0);
                    
                    // Missing attributes read as empty strings, so an Item without emp_name puts
                    // an empty name in the label, which is not the NULL that runSaveConfig
                    // refuses.
                    TempDriverID = eRuns.getAttribute("emp_ID");
                    TempDriverName = eRuns.getAttribute("emp_name");
                    TempBusNo = ((EditText)findViewById(R.id.edBusNo)).getText().toString().toUpperCase().trim();
                    
                    SendMsg("ShowMsg","確認   員工成功...");
                    SendMsg("GetNameByBusNo","OK");
                }else{
                	UserName= "NULL";
                    // A ReturnCode other than "1" puts NULL in the name label, blocking a save
                    // until a lookup succeeds.
                    SendMsg("NameNull",UserName);
                }
            }else{
            	// No reply sends Error with "NULL" straight away; unlike runGetName there is no
            	// fallback to the stored driver list.
            	SendMsg("Error",UserName);
            }

        }
    };
    
    /**
     * Scan counterpart of runGetName: the same GetUserName request, offline fallback and result
     * messages, but the ID comes from empID, set by ChkEmpID, instead of the edit field.
     */
    private Runnable runGetName1 = new Runnable() {
        public void run(){
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("emp_ID", empID));
            
            String UserName="NULL";
            String strXML = globalVariable.GetNewTCWebService("MDT_USER.asmx/GetUserName",params);
            if (strXML == null){
            	boolean isHaveDriver = false;
                for (int i=0;i<globalVariable.iSDCardDriverCount;i++){
                    // The scanned ID must equal a stored ID exactly; the trim in ChkEmpID has
                    // already dropped surrounding whitespace.
                    if (empID.equals(globalVariable.SDCardDriverID[i])){
                    	TempDriverID = empID;
                    	UserName = globalVariable.SDCardDriverName[i];
                        isHaveDriver = true;
                        break;
                    }
                }
                if (!isHaveDriver)
                {
                	// Value is still "NULL", so the name label shows NULL and saving stays
                	// blocked.
                	SendMsg("Error",UserName);
                	return;
                }
                SendMsg("ShowMsg","確認   員工成功...");
                //取得姓名成功
                SendMsg("GetName",UserName);
            	return;
            }else{

	            NodeList nodesVoucher = globalVariable.GetXML(strXML).getElementsByTagName("Result");
	            Element eVoucher= (Element)nodesVoucher.item(0);
	            
	            // Same "ReturnCode" spelling as runGetName. Any other code is reported as
	            // NameNull.
	            if (eVoucher.getAttribute("ReturnCode").equals("1"))
	            {
	                //讀取回報的內容
	                NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
	                
	                // Same first-Item USER_NAME read as runGetName; an empty name becomes NULL and
	                // is sent as NameNull.
	                UserName= ((Element)nodesRuns.item(0)).getAttribute("USER_NAME");
	                
	                if (UserName.equals("")){
	                    UserName= "NULL";
	                    SendMsg("NameNull",UserName);
	                }else{
	                	// Because TempDriverID is set to the scanned ID, the GetName branch writes
	                	// it into the ID field, replacing whatever was typed there.
	                	TempDriverID = empID;
	                	SendMsg("ShowMsg","確認   員工成功...");
	                    SendMsg("GetName",UserName);
	                }
	            }else{
	            	// UserName is unchanged on this path, so NameNull carries "NULL" into the
	            	// label.
	            	SendMsg("NameNull",UserName);
	            }
            }
        }
    };
}
