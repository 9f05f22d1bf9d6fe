/*
 * Polls a driving-data recorder through the Jasslin object once a second on a Handler loop and
 * turns each accepted frame into speed, RPM, door and GPS values. Every 20 frames are joined into
 * one batch string and posted to a web service. Each frame is also checked for idling,
 * door-open-while-moving, over-RPM, over-speed and sudden speed changes, which are raised through
 * globalVariable.clsThread. Web calls run on new threads gated by isLRMSend and by the shared
 * isConnecting failure counter, while a daemon Timer counts TimeOut down to clear isJasslinOn when
 * correct data stops arriving.
 */
package com.pelledor.bms;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.example.jasslintest.Jasslin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClassJasslin {

	
	
	public Jasslin jasslin = null;
	private Timer timer;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * JasslinReadRunable, including its 200 ms sleep, runs on that thread.
	 */
	Handler handler = new Handler();
	public GlobalVariable globalVariable;
	//JasslinRead
	private Object o = null;
	
	
	private String bus_no = "";
	private String DCR_date = "";
	private String emp_ID = "";
	private String IO_PIN = "";
	private String Acc = "0";
	private String front_door = "0";
	private String back_door = "0";
	private String left_light = "0";
	private String right_light = "0";
	private String near_light = "0";
	private String far_light = "0";
	private String brake = "0";
	private String speed = "";
	public int iSpeed = 0 ;
	private String engine_speed = "";
	private String latitude = "";
	private String longitude = "";
	private String vpk = "";
	private SimpleDateFormat sdf;
	private java.util.Date dt;
	private Date dtChange;
	private SimpleDateFormat sdfChange;
	/**
	 * Frames accepted in the current batch; after the increment it runs 1 to 20, is used as a
	 * 1-based index into IntSpeed and RPM, and returns to ToZero (0) once the 20th frame is sent.
	 */
	private int iSendCount = 0;
	private int ToZero = 0;
	
	private Thread mThread_Jasslin;
	private Thread mThread_Jasslin20;
	private Thread mThread_RecordDCR;
	private Thread mThread_RecordDCRTimeOut;
	
	/**
	 * Batch text: records 1 to 19 each end in ";", and the 20th is appended without one, so a full
	 * batch holds 20 comma-separated records split by 19 semicolons.
	 */
	private String Send20Data = "";
	
	
	private String strGpsLocation = "";
	
	/**
	 * Countdown in MyDetectTask ticks of one second; TIME_RESEAT puts it back to 30 whenever a
	 * correct frame arrives.
	 */
	private int TimeOut = 30;
	
	private int ToZERO = 0;
	
	/**
	 * Sliding window of recent speeds for the sudden-change check; it grows to 4, is tested, then
	 * loses its oldest entry, so it holds 3 between ticks.
	 */
	public List<ClassQuickSpeed> listOfQuickSpeed = new ArrayList<ClassQuickSpeed>();
	
	private Runnable JasslinReadRunable = new Runnable() {
		@Override public void run() {
			// Takes at most one item per tick; an empty queue gives null and leads to the timeout
			// record below.
			o = jasslin.queue().poll();

				if (o != null) {
					if(jasslin.inputJasslinData((byte[]) o)){
						iSendCount++;
						//DCR Record
						DCRData = jasslin.getJasslinData();
						
						// runRecordDCR reads DCRData from the field when its thread runs, so it
						// sends whatever frame is stored at that moment.
						if(globalVariable.isLRMSend){
							mThread_RecordDCR  = new Thread(runRecordDCR);
							mThread_RecordDCR.start();	
						}
					
						globalVariable.isJasslinOn =  jasslin.getIsDataCorrect();
						
						
						
						// A correct frame pushes the timeout back, which keeps MyDetectTask from
						// clearing isJasslinOn.
						if(globalVariable.isJasslinOn)
							TIME_RESEAT();
						//JasslinRead
						bus_no = jasslin.getBusNo();
						// The recorder's bus number and driver ID are read and then replaced by
						// configured values, so only the configured ones reach the batch.
						bus_no = globalVariable.clsConfig.cfgEMMC.strBusNo;
						
						DCR_date = jasslin.getDateTime();
						emp_ID = jasslin.getDriverID();
						emp_ID = globalVariable.clsConfig.cfgSD.strDriID;
						IO_PIN = jasslin.getPin();
						speed = String.valueOf(jasslin.getSpeed());
						engine_speed = String.valueOf(jasslin.getRPM());
						latitude = jasslin.getGPSLat();
						longitude = jasslin.getGPSLong();
						// Clears the decoder's raw data after all getters have been read.
						jasslin.clearJasslinButtomOrignalData();
						
						
						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
						dt = new java.util.Date();
						
						
						if(globalVariable.isDateCorrect){
							DCR_date = sdf.format(dt.getTime());
						}else{
							// Without a trusted date, the time part is kept from the space onward,
							// for example " 13:05:09", and appended to strTodayDate.
							DCR_date = globalVariable.strTodayDate + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
						}
							
						
						// Position also comes from bus status, replacing the recorder's GPS
						// values.
						latitude = globalVariable.clsBusStatus.Gps_Lat;
						longitude = globalVariable.clsBusStatus.Gps_Long;
						
						
						
						if(iSendCount<20)
						{
							Send20Data += bus_no + "," + DCR_date + "," + emp_ID + "," + IO_PIN + "," + speed + "," + engine_speed + "," + latitude + "," +  longitude + ";";
							
							try{
								// Only the integer part of speed is stored, e.g. "57.8" becomes
								// 57; a speed without "." makes substring throw, and the catch
								// leaves that slot and AvgSpeed as they were.
								globalVariable.tPackage.mTceMonitor.IntSpeed[iSendCount-1] = Integer.valueOf(speed.substring(0, speed.indexOf(".")));
								globalVariable.tPackage.mTceMonitor.RPM[iSendCount-1] = Integer.valueOf(engine_speed);
								
								// Sums all 20 slots on every frame, so slots not yet refilled in
								// this batch still hold earlier values; integer division by 20
								// truncates, e.g. a sum of 1234 gives 61.
								SpeedSum = globalVariable.tPackage.mTceMonitor.IntSpeed[0] + globalVariable.tPackage.mTceMonitor.IntSpeed[1] + globalVariable.tPackage.mTceMonitor.IntSpeed[2] + globalVariable.tPackage.mTceMonitor.IntSpeed[3] + globalVariable.tPackage.mTceMonitor.IntSpeed[4] +
										  globalVariable.tPackage.mTceMonitor.IntSpeed[5] + globalVariable.tPackage.mTceMonitor.IntSpeed[6] + globalVariable.tPackage.mTceMonitor.IntSpeed[7] + globalVariable.tPackage.mTceMonitor.IntSpeed[8] + globalVariable.tPackage.mTceMonitor.IntSpeed[9] +
										  globalVariable.tPackage.mTceMonitor.IntSpeed[10] + globalVariable.tPackage.mTceMonitor.IntSpeed[11] + + globalVariable.tPackage.mTceMonitor.IntSpeed[12] + globalVariable.tPackage.mTceMonitor.IntSpeed[13] + globalVariable.tPackage.mTceMonitor.IntSpeed[14] +
										  globalVariable.tPackage.mTceMonitor.IntSpeed[15] + globalVariable.tPackage.mTceMonitor.IntSpeed[16] + globalVariable.tPackage.mTceMonitor.IntSpeed[17] + globalVariable.tPackage.mTceMonitor.IntSpeed[18] + globalVariable.tPackage.mTceMonitor.IntSpeed[19];
								globalVariable.tPackage.mTceMonitor.AvgSpeed = SpeedSum/20;
								
								
								
							}
							catch(Exception E){
							}
						}
						else{
							// Twentieth frame: no trailing ";", then the batch is sent and the
							// counter and text are reset.
							Send20Data += bus_no + "," + DCR_date + "," + emp_ID + "," + IO_PIN + "," + speed + "," + engine_speed + "," + latitude + "," +  longitude + "";
							
							try{
								globalVariable.tPackage.mTceMonitor.IntSpeed[iSendCount-1] = Integer.valueOf(speed.substring(0, speed.indexOf(".")));
								globalVariable.tPackage.mTceMonitor.RPM[iSendCount-1] = Integer.valueOf(engine_speed);
								
								SpeedSum = globalVariable.tPackage.mTceMonitor.IntSpeed[0] + globalVariable.tPackage.mTceMonitor.IntSpeed[1] + globalVariable.tPackage.mTceMonitor.IntSpeed[2] + globalVariable.tPackage.mTceMonitor.IntSpeed[3] + globalVariable.tPackage.mTceMonitor.IntSpeed[4] +
										  globalVariable.tPackage.mTceMonitor.IntSpeed[5] + globalVariable.tPackage.mTceMonitor.IntSpeed[6] + globalVariable.tPackage.mTceMonitor.IntSpeed[7] + globalVariable.tPackage.mTceMonitor.IntSpeed[8] + globalVariable.tPackage.mTceMonitor.IntSpeed[9] +
										  globalVariable.tPackage.mTceMonitor.IntSpeed[10] + globalVariable.tPackage.mTceMonitor.IntSpeed[11] + + globalVariable.tPackage.mTceMonitor.IntSpeed[12] + globalVariable.tPackage.mTceMonitor.IntSpeed[13] + globalVariable.tPackage.mTceMonitor.IntSpeed[14] +
										  globalVariable.tPackage.mTceMonitor.IntSpeed[15] + globalVariable.tPackage.mTceMonitor.IntSpeed[16] + globalVariable.tPackage.mTceMonitor.IntSpeed[17] + globalVariable.tPackage.mTceMonitor.IntSpeed[18] + globalVariable.tPackage.mTceMonitor.IntSpeed[19];
								globalVariable.tPackage.mTceMonitor.AvgSpeed = SpeedSum/20;
								
							}
							catch(Exception E){
							}
							

							
							Log.d("devlog","Jasslin 20筆  Data"+":"+Send20Data);
							
							
							if(globalVariable.isLRMSend){
								mThread_Jasslin20  = new Thread(runSendJasslin20);
								mThread_Jasslin20.start();
							}
							
							// runSendJasslin20 reads Send20Data from the field, not a copy, so the
							// pause lets its thread pick up the full batch before the field is
							// emptied below.
							globalVariable.Sleep(200);
							iSendCount = ToZero;
							Send20Data = "";
						
						}
						
						//RPM 0 while speed is not 0
						if(engine_speed.equals("0")  && !speed.equals("0.0") ){
							// Speed is compared as text, so only the exact string "0.0" counts as
							// stopped here.
							globalVariable.clsThread.startSendErrorMove();			
						}
						
						
						//Save Oil 開始
						if(speed.equals("0.0")){
							// Stopped with the engine running counts as idling; each such tick
							// adds one OBD record whose value reads like "0.0/650". Stopped with
							// RPM "0" changes nothing.
							if(engine_speed.equals("0")  == false){
								globalVariable.iOBDSaveOil++;
								globalVariable.isOBDSaveOil = true;
								dtOBD1 = new Date();
								ClassOBDData COD = new ClassOBDData();
								COD.time = dtOBD1.getTime();
								COD.data = "OBDSaveOil";
								COD.value = speed+"/"+engine_speed;
								globalVariable.clsRT.AddOBDSaveOilData(COD);
							}
						}else{
							// Any speed other than "0.0" ends the idle run, clears the counter and
							// flag, and may report the finish.
							if(globalVariable.iOBDSaveOil > 0){
								globalVariable.iOBDSaveOil = ToZERO;
							}
							globalVariable.isOBDSaveOil = false;
							
							//Save Oil 結束
							if(globalVariable.isCanSendSaveOilFinish){
								globalVariable.clsThread.startSendSaveOilFinish();
							}
						}
						
						//前門開
						try
						{
							// IO_PIN is read by position, with index 1 as the front door and index
							// 2 as the back door; a shorter string or a non-numeric speed throws
							// and the check is skipped. The open flag is only set here, never
							// cleared.
							if(IO_PIN.substring(1,2).equals("1"))
							{
								if (!globalVariable.isFrontDoorOpen)
								{
									globalVariable.isFrontDoorOpen = true;
								}
								if( Float.valueOf(speed) > 0 )
								{
									//正在開車且開門
									globalVariable.clsThread.startFrontDoorOpen();
									
								}
							}
						}
						catch(Exception e){}
						
						//後門開
						try
						{
							if(IO_PIN.substring(2,3).equals("1"))
							{
								if (!globalVariable.isBackDoorOpen)
								{
									globalVariable.isBackDoorOpen = true;
								}
								if( Float.valueOf(speed) > 0 )
								{
									//正在開車且開門
									globalVariable.clsThread.startBackDoorOpen();
								}
							}
						}
						catch(Exception e){}
						
						
						//OverRPM
						if(globalVariable.isCanSend0x0002)
						{
							try
							{
								// When the recorder reports RPM 0, the OBD engine speed is checked
								// against 3000 instead.
								if(Integer.valueOf(engine_speed) != 0 )
								{
									if(Integer.valueOf(engine_speed) > 3000)
									{
										globalVariable.clsThread.startOverRPM();
									}
								}
								else
								{
									if(Float.valueOf(globalVariable.OBDEngineSpeed) > 3000)
									{
										globalVariable.clsThread.startOverRPM();
									}
								}
							}
							catch(Exception e){}
						}
						
						//OverSpeed
						if(globalVariable.isCanSend0x0002)
						{
							try{
								if(Float.valueOf(speed) > 100 )
								{
									// Floors the speed for the event, e.g. "104.7" becomes 104.
									iSpeed = (int)Math.floor(Float.valueOf(speed));
									globalVariable.clsThread.startOverSpeed();
								}
							}
							catch(Exception e){	}
						}
						
						//快速加減速
						if(globalVariable.DCRMode.equals("1"))
						{
							// The sudden-change check only runs in mode "1", which StartDCR sets
							// for brand 捷士林 and for unknown brands.
							ClassQuickSpeed CQS = new ClassQuickSpeed();
							try{
								CQS.speed = Float.valueOf(speed);
							}
							catch(Exception e)
							{
								CQS.speed=0;
							}
							AddQuickSpeedData(CQS);
							// The newest speed is compared with the one 1, 2 and 3 samples back,
							// in that order; the first change beyond ±30 raises one event per
							// frame. For example 40, 50, 60, 95 gives 95 - 60 = 35, an increase.
							if(listOfQuickSpeed.size() == 4)
							{
								if( listOfQuickSpeed.get(3).speed - listOfQuickSpeed.get(2).speed > 30)
								{
									globalVariable.clsThread.startQuickSpeedAdd();
								}
								else if( listOfQuickSpeed.get(3).speed - listOfQuickSpeed.get(2).speed < -30)
								{
									globalVariable.clsThread.startQuickSpeedCut();
								}
								else if( listOfQuickSpeed.get(3).speed - listOfQuickSpeed.get(1).speed > 30)
								{
									globalVariable.clsThread.startQuickSpeedAdd();
								}
								else if( listOfQuickSpeed.get(3).speed - listOfQuickSpeed.get(1).speed < -30)
								{
									globalVariable.clsThread.startQuickSpeedCut();
								}
								else if( listOfQuickSpeed.get(3).speed - listOfQuickSpeed.get(0).speed > 30)
								{
									globalVariable.clsThread.startQuickSpeedAdd();
								}
								else if( listOfQuickSpeed.get(3).speed - listOfQuickSpeed.get(0).speed < -30)
								{
									globalVariable.clsThread.startQuickSpeedCut();
								}
								// Dropping the oldest sample keeps the window sliding by one frame
								// per tick.
								listOfQuickSpeed.remove(0);
							}
						}
					}
					else // <-- jasslin.inputJasslinData((byte[]) o)
					{ 
						// A frame the decoder rejects is logged as a timeout just like an empty
						// queue.
						if(globalVariable.isLRMSend){
							mThread_RecordDCRTimeOut  = new Thread(runRecordDCRTimeOut);
							mThread_RecordDCRTimeOut.start();
						}
					}					
			}
			else //<--  (o != null)
			{ 
				if(globalVariable.isLRMSend){
					mThread_RecordDCRTimeOut  = new Thread(runRecordDCRTimeOut);
					mThread_RecordDCRTimeOut.start();
				}
			}	
	        

	        // Re-posts itself after every run, whichever branch it took, so polling continues
	        // about once per second.
	        handler.postDelayed(this,1000);
		}
	};
	
	/**
	 * Only appends the sample; the return value is always 0.
	 */
	public int AddQuickSpeedData(ClassQuickSpeed clsQS)
	{
		listOfQuickSpeed.add(clsQS);
		return 0;
	}
	
	/**
	 * Polling starts here, before openPort or StartDCR is called; until a port is open the queue
	 * is expected to be empty and each tick records a timeout.
	 */
	public ClassJasslin(Context c, GlobalVariable g){
		this.globalVariable  = g;
		listOfQuickSpeed.clear();
		
		jasslin = new Jasslin(c);		
		handler.postDelayed(JasslinReadRunable, 100);
		
		// A daemon timer, so it does not keep the process alive; it runs MyDetectTask right away
		// and then every second.
		timer = new Timer(true);
        timer.schedule(new MyDetectTask(), 0, 1000);    //每1秒執行一次
	}
	public void openPort(String com1){
		jasslin.openPort(com1);	 
	}

	
	/**
	 * Sets the decoder mode and the DCRMode string together so later checks on DCRMode match the
	 * decoder; any other brand falls back to mode 1.
	 */
	public void StartDCR()
	{
		//DCRModeSwitch 1 捷士林, 2 用新,  3 啟品
		
		if(globalVariable.REDGetBrand.equals("用新"))
		{
			jasslin.DCRModeSwitch(2);
			globalVariable.DCRMode = "2";
		}
		else if(globalVariable.REDGetBrand.equals("捷士林"))
		{	      
			jasslin.DCRModeSwitch(1);
			globalVariable.DCRMode = "1";
		}
		else if(globalVariable.REDGetBrand.equals("啟品"))		
		{
			jasslin.DCRModeSwitch(3);
			globalVariable.DCRMode = "3";
		}
		else
		{
			jasslin.DCRModeSwitch(1);
			globalVariable.DCRMode = "1";
		}
		
		globalVariable.OpenDCRPort();
	}
	
	
	/**
	 * Gives the recorder 30 more timer ticks; counting down from 30 to 1, isJasslinOn is cleared
	 * after about 29 seconds without a correct frame.
	 */
	private void TIME_RESEAT(){ 
		TimeOut = 30;
	}	

	private Runnable runSendJasslin20 = new Runnable() {
		@Override public void run() {
		   	List<NameValuePair> params = new ArrayList<NameValuePair>();
		
	        params.add(new BasicNameValuePair("Batch20",Send20Data));
	        
	         
			// A VPK of "0" counts as unset, so the UUID is sent in its place.
			if(globalVariable.strBusVPK.equals("0") ){
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			}else{
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
			}
	
	        Log.d("devlog","Jasslin params:" + params);
	             
	        // The reply is not checked and isConnecting is not changed by this batch call.
	        globalVariable.GetJasslinWebService("MDT_DCR.asmx/InsertDCRBatch20",params);

	 }
	};		
	
	
	private Runnable runSendJasslin = new Runnable() {
		@Override public void run() {
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        
	        params.add(new BasicNameValuePair("bus_no",bus_no));
	        params.add(new BasicNameValuePair("DCR_date",DCR_date));
	        params.add(new BasicNameValuePair("emp_ID",emp_ID));
	        
	        // Splits IO_PIN by position into 8 flags; if IO_PIN is shorter, substring throws
	        // partway and the remaining flags keep their previous values, which start as "0".
	        try{
		        //ACC
		        Acc = IO_PIN.substring(0, 1);
		        //Front Door
		        front_door = IO_PIN.substring(1, 2);
		        //Back Door
		        back_door = IO_PIN.substring(2, 3);
		        //Left Light
		        left_light = IO_PIN.substring(3, 4);
		        //Right Light
		        right_light = IO_PIN.substring(4, 5);
		        //Near Light
		        near_light = IO_PIN.substring(5, 6);
		        //Far Light
		        far_light = IO_PIN.substring(6, 7);
		        //brake
		        brake = IO_PIN.substring(7, 8);
	        }catch(Exception e){ }
	        
	        // Each flag is sent as "true" only when its character is exactly "1".
	        if(Acc.equals("1"))
		       	 params.add(new BasicNameValuePair("Acc","true"));
	        else
	        	params.add(new BasicNameValuePair("Acc","false"));
		        
		     if(front_door.equals("1"))
		       	 params.add(new BasicNameValuePair("front_door","true"));
		     else
		    	 params.add(new BasicNameValuePair("front_door","false"));
		        
		     if(back_door.equals("1"))
		       	 params.add(new BasicNameValuePair("back_door","true"));
		     else
		    	 params.add(new BasicNameValuePair("back_door","false"));
		       	
		     if(left_light.equals("1"))
		       	 params.add(new BasicNameValuePair("left_light","true"));
		     else
		    	 params.add(new BasicNameValuePair("left_light","false"));
		       	
		     if(right_light.equals("1"))
		       	 params.add(new BasicNameValuePair("right_light","true"));
		     else
		    	 params.add(new BasicNameValuePair("right_light","false"));
		       	
		     if(near_light.equals("1"))
		       	 params.add(new BasicNameValuePair("near_light","true"));
		     else
		    	 params.add(new BasicNameValuePair("near_light","false"));
		       	
		     if(far_light.equals("1"))
		       	 params.add(new BasicNameValuePair("far_light","true"));
		     else
		    	 params.add(new BasicNameValuePair("far_light","false"));
		       	
		     if(brake.equals("1"))
		       	 params.add(new BasicNameValuePair("brake","true"));
		     else
		    	 params.add(new BasicNameValuePair("brake","false"));
		      
	        params.add(new BasicNameValuePair("speed",speed));
	        params.add(new BasicNameValuePair("engine_speed",engine_speed));
	    	params.add(new BasicNameValuePair("latitude",latitude));
	    	params.add(new BasicNameValuePair("longitude",longitude));
			if(globalVariable.strBusVPK.equals("0") ){
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			}else{
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
			}
	    	
	         Log.d("devlog","Jasslin params:" + params);
	         
	         // Calls are made only while isConnecting is at most 1; a null reply increments it and
	         // any reply resets it to 0, so after two failures in a row these calls stop until
	         // something else resets the counter.
	         if(globalVariable.isConnecting <= 1){
	        	 String RecTxt = globalVariable.GetJasslinWebService("MDT_DCR.asmx/InsertDCR",params);
	        	 if(RecTxt == null)
	        		 globalVariable.isConnecting++;
	        	 else
	        		 globalVariable.isConnecting = 0;
	         }

	 }
	};
	
	/**
	 * Latest decoded frame, set on each accepted frame and sent by runRecordDCR.
	 */
	private String DCRData = "";
	
	private Runnable runRecordDCRTimeOut = new Runnable() {
		@Override public void run() {
			sdfDCR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdfDCR.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			dtDCR = new java.util.Date();
			// The timestamp uses UTC+8 whatever the device zone is; without a trusted date only
			// its time part is kept.
			strDateDCR = sdfDCR.format(dtDCR.getTime());
			
			if(globalVariable.isDateCorrect){
				strDateDCR = sdfDCR.format(dtDCR.getTime());
			}else{			
				strDateDCR = globalVariable.strTodayDate + sdfDCR.format(dtDCR.getTime()).substring(sdfDCR.format(dtDCR.getTime()).indexOf(" "));
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        
	        params.add(new BasicNameValuePair("RequestTime",strDateDCR));
	        params.add(new BasicNameValuePair("InputString","TimeOut"));
	      
	        
	        // An empty LRMBusNo falls back to the configured bus number.
	        if(globalVariable.LRMBusNo.equals(""))
	        	params.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));
	        else
	        	params.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));
	        
	        
	        if(globalVariable.isConnecting <= 1){
	        	String RecTxt = globalVariable.GetNewTCWebService("Record.asmx/RecordDCR",params);
	        	if(RecTxt == null)
	        		 globalVariable.isConnecting++;
	        	 else
	        		 globalVariable.isConnecting = 0;
	        }
	      

	 }
	};


	/**
	 * Both record runnables write these same fields, each from its own new thread.
	 */
	private String strDateDCR;
	private SimpleDateFormat sdfDCR;
	private Date dtDCR;
	
	private Runnable runRecordDCR = new Runnable() {
		@Override public void run() {
			
			sdfDCR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdfDCR.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			dtDCR = new java.util.Date();
			strDateDCR = sdfDCR.format(dtDCR.getTime());
			
			if(globalVariable.isDateCorrect){
				strDateDCR = sdfDCR.format(dtDCR.getTime());
			}else{			
				strDateDCR = globalVariable.strTodayDate + sdfDCR.format(dtDCR.getTime()).substring(sdfDCR.format(dtDCR.getTime()).indexOf(" "));
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();

	        params.add(new BasicNameValuePair("RequestTime",strDateDCR));
	        params.add(new BasicNameValuePair("InputString",DCRData));
	        
	        if(globalVariable.LRMBusNo.equals(""))
	        	params.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));
	        else
	        	params.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));
	      
	        
	        if(globalVariable.isConnecting <= 1){
	        	String RecTxt = globalVariable.GetNewTCWebService("Record.asmx/RecordDCR",params);
	        	if(RecTxt == null)
	        		 globalVariable.isConnecting++;
	        	 else
	        		 globalVariable.isConnecting = 0;
	        }
	      

	 }
	};
	
	//////新DCR 判斷變數
	
	private int SpeedSum = 0;
	
	private Date dtOBD1;
	
	/**
	 * Runs on the Timer's background thread once a second, not on the handler thread.
	 */
	private class MyDetectTask extends TimerTask{
		@Override
		public void run(){ 
			strGpsLocation = globalVariable.clsBusStatus.Gps_Lat + "," +  globalVariable.clsBusStatus.Gps_Long;
			
			// Reaching 1 clears isJasslinOn and restarts the countdown, so the flag is cleared
			// again every 29 ticks while no correct frame arrives.
			TimeOut--;
			if(TimeOut <= 1){
				globalVariable.isJasslinOn = false;
				TIME_RESEAT();
			}
		}
	}
	
}
