/*
 * Runs the app's background work and detects when the current GPS fix reaches an intermediate stop
 * on the route. The constructor builds the date formats, and ThreadStart launches the worker
 * threads plus at most one platform reporter. ThreadStop clears the shared isRunning flag that
 * those loops poll. RouteMiddleIn scans the stop list in clsVaoucher.cetc with gps2m, using a 60 m
 * entry radius, and starts logging and BE168 announcement threads when a stop is entered;
 * RouteMiddleOut uses an 80 m exit radius. All cross-thread state lives in fields here or in
 * globalVariable.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.TimeZone;

/**
 * Most public methods only wrap a Runnable field in a new Thread and return at once. Callers never
 * wait for the work, and calling a starter twice runs two copies of the same job.
 */
public class ClassThread {

	public Activity activity1;
	public Activity activity2;
	
	private GlobalVariable globalVariable;
	private RelativeLayout layout;
	
	
	/**
	 * Each field keeps only the thread most recently started for that job; starting the job again
	 * overwrites the reference.
	 */
	private Thread mThread_PowerOff1;
	private Thread mThread_PowerOff;
	private Thread mThread_PowerOffNow;
	private Thread mThread_1000;
	private Thread mThread_10s;
	private Thread mThread_GetRouteMiddle;
	private Thread mThread_DeleteLog;
	private Thread mThread_RecordMiddle4;
	private Thread mThread_PlayStationOutBE1681;
	private Thread mThread_TCEModifyRoute;
	private Thread mThread_TCEPoweroff;
	private Thread mThread_TCERegularReport;
	private Thread mThread_TCESendHex;
	private Thread mThread_TCEStationIn;
	private Thread mThread_TCEStationOut;
	
	public Context mContext1;
	
	/**
	 * Loop flag for the workers: ThreadStart sets it true, and ThreadStop or the initial value
	 * leaves it false.
	 */
	private boolean isRunning=false;
	private boolean isRunningClose=false;
	private boolean isRunningClose1=false;
	private boolean isRunningBE168=false;
	/**
	 * setCheckRouteMiddle clears this flag; it is never set back to true in the code shown here.
	 */
	private boolean isRunningRouteMiddle =true;
	/**
	 * Selects the branch of RouteMiddleIn that may match the stop at index 0; it is cleared after
	 * the first match there.
	 */
	private boolean isFirstOnOneMiddle =true;
	
	/**
	 * The exit radius is larger than the entry radius, so a fix 70 m from a stop is neither
	 * entered (70 > 60) nor left (70 <= 80). A small GPS wobble near one edge therefore does not
	 * flip the state.
	 */
	private float InRadius = (float)60; //公尺
	private float OutRadius = (float)80; //公尺
	private double EARTH_RADIUS = 6378137.0;// 地球半徑
	
	private int ToZERO = 0;
	/**
	 * Holds -1 when RouteMiddleIn finds no stop, otherwise the cetc index of the stop matched.
	 */
	private int RouteMiddleInIndex=-1;
	
	/**
	 * Set just before each runRecordMiddle4 thread is started, so a later match overwrites the
	 * text an earlier thread may still be reading.
	 */
	private String SendRecordMiddle4;
	
	/**
	 * Updated only in the first-stop branch of RouteMiddleIn, with the current fix as text.
	 */
	private String SendMiddleLat="";
	private String SendMiddleLong="";
	private Runnable runStartPowerOffTest = new Runnable() {
		public void run() {
			// Starts a fresh runPowerOffTest thread every 13 s. After ThreadStop the loop can run
			// up to one more 13 s sleep before it sees isRunning false.
			while(isRunning)
			{
				Thread mThread_PowerOffTest = new Thread(runPowerOffTest);
				mThread_PowerOffTest.start();
				
				globalVariable.Sleep(13000);
			}
		}
	};
	
	private SimpleDateFormat sdf1;
	private SimpleDateFormat sdf2;
	private SimpleDateFormat sdfWelcomeTime;
	private SimpleDateFormat sdfRecordStationLEDIn;
	private SimpleDateFormat sdfRecordStationLEDOut;
	private SimpleDateFormat sdfRecordStationLEDInInit;
	private SimpleDateFormat sdfRecordStationLEDOutInit;
	private SimpleDateFormat sdfRouteMiddleIn;
	private SimpleDateFormat sdfRouteMiddleOut;
	private SimpleDateFormat sdfRecordMiddle;
	private SimpleDateFormat sdfRecordMiddle1;
	private SimpleDateFormat sdfRecordMiddle2;
	private SimpleDateFormat sdfRecordMiddle3;
	private SimpleDateFormat sdfRecordMiddle4;
	
	/**
	 * Carries the stop id into its own thread, so the PlayLeave call does not block RouteMiddleIn.
	 */
	private class PlayStationOutBE168Thread1 extends Thread {
        
		String StopIDStationOutBE168;
        PlayStationOutBE168Thread1(String StopID) {
        	
        	StopIDStationOutBE168 = StopID;
        }
       
        public void run() {
               
        	   globalVariable.clsBE168.BE168IF.PlayLeave("F", "A", StopIDStationOutBE168);
               
        }
}
	
	
	/**
	 * Each format is its own instance. SimpleDateFormat is not thread-safe, so one instance should
	 * not be formatted from two threads at the same time.
	 */
	public ClassThread(GlobalVariable global) {
		isRunning=false;
		globalVariable=global;
		sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		// sdf2 and sdfWelcomeTime are given no time zone, so they use the device default, unlike
		// the GMT+08:00 formats.
		sdf2 = new SimpleDateFormat("HH");
		sdfWelcomeTime = new SimpleDateFormat("HH:mm");
		sdfRecordStationLEDIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordStationLEDIn.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		sdfRecordStationLEDOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordStationLEDOut.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		sdfRecordStationLEDInInit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordStationLEDInInit.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		sdfRecordStationLEDOutInit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordStationLEDOutInit.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		sdfRouteMiddleIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRouteMiddleIn.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRouteMiddleOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRouteMiddleOut.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRecordMiddle = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordMiddle.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRecordMiddle1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordMiddle1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRecordMiddle2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordMiddle2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRecordMiddle3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordMiddle3.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRecordMiddle4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordMiddle4.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	}
	public void initDVR(Activity activity,Context mContext) {

		activity2=activity;
		mContext1=mContext;
	}
	/**
	 * Must run before the Close hint is shown, because the Yes and No buttons exist only once
	 * close_hint is added to the activity window.
	 */
	public void initCloseHintGui(Activity activity,Context mContext) {

		activity1=activity;
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService
		  (Context.LAYOUT_INFLATER_SERVICE); 
		layout = (RelativeLayout)inflater.inflate(R.layout.close_hint, null); 
		// Adds the overlay on top of the existing content instead of replacing it.
		activity.getWindow().addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)); 
		
		// findViewById on the activity finds these buttons only after addContentView above has
		// attached the layout.
		Button btnMsgYes = (Button)activity.findViewById(R.id.CH_btnMsgYes);
		btnMsgYes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes hides the hint, marks the power-off as confirmed in globalVariable and
				// finishes this activity before it opens TaskCloseActivity through the stored
				// context.
				SendMsg("Hide","ok");
				isRunningClose1=false;
				globalVariable.isPoweroffClose=true;
				Intent intent = new Intent();  
				intent.setClass(activity, TaskCloseActivity.class);  
				activity.finish();
				mContext.startActivity(intent);  
			}
		});
		Button btnMsgNo = (Button)activity.findViewById(R.id.CH_btnMsgNo);
		btnMsgNo.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No hides the hint and starts runStartPowerOff again, replacing the previous
				// mThread_PowerOff reference.
				SendMsg("Hide","ok");
				isRunningClose1=false;
				mThread_PowerOff = new Thread(runStartPowerOff);
				mThread_PowerOff.start();
			}
		});
	}
	public void ShowCloseHintGui()
	{
		SendMsg("Close","ok");
	}
	
	public void StartPowerOff()
	{
		mThread_PowerOff = new Thread(runStartPowerOff);
		mThread_PowerOff.start();
	}
	
	
	public void StartPowerOffNow()
	{
		mThread_PowerOffNow = new Thread(runStartPowerOffNow);
		mThread_PowerOffNow.start();
	}
	
	
	
	public void StartPowerOffTest()
	{
		Thread mThread_StartPowerOffTest = new Thread(runStartPowerOffTest);
		mThread_StartPowerOffTest.start();
	}

	public void ThreadStart()
	{
		// Both flags are set before any worker starts, so a loop that tests them on entry does not
		// exit at once.
		isRunning=true;
		isRunningClose=true;		
		Thread mThread_GetVoucherData = new Thread(runGetVoucherData);
		mThread_GetVoucherData.start();
		
		Thread mThread_GetDriverData = new Thread(runGetDriverData);
		mThread_GetDriverData.start();
		
		mThread_DeleteLog = new Thread(runDeleteLog);
		mThread_DeleteLog.start();
		
		mThread_1000 = new Thread(runTimer_1000);
		mThread_1000.start();
		
		mThread_10s = new Thread(runTimer_10s);
		mThread_10s.start();
		// No reporter starts when IMEI or IMSI is empty. Otherwise PTX selects runTceBus, MaxWin
		// selects runTceBus_MaxWin, and any other value starts none. Both strings must be
		// non-null, since equals is called on them.
		if(globalVariable.tPackage.strIMEI.equals("")||
				globalVariable.tPackage.strIMSI.equals(""))
		{
			Log.d("devtag", "不用打動態平台");
		}else
		if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
		{
			Thread mThread_TceBus = new Thread(runTceBus);
			mThread_TceBus.start();
		}else
		if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
		{
			Thread mThread_TceBus_MaxWin = new Thread(runTceBus_MaxWin);
			mThread_TceBus_MaxWin.start();
		}
		
		mThread_PowerOff1 = new Thread(runPowerOff1);
		mThread_PowerOff1.start();
		
		Thread mThread_ShowWelcomeTime = new Thread(runShowWelcomeTime);
		mThread_ShowWelcomeTime.start();
		
		Thread mThread_UpdateBE168 = new Thread(runUpdateBE168);
		mThread_UpdateBE168.start();
	}

	
	
	public void GetRouteMiddle()
	{
		mThread_GetRouteMiddle = new Thread(runGetRouteMiddle);
		mThread_GetRouteMiddle.start();
	}
	
	
	/**
	 * Stops middle-stop tracking by clearing both flags and resetting the middle index to 0
	 * through ToZERO.
	 */
	public void setCheckRouteMiddle()
	{
		if(isRunningRouteMiddle)
		isRunningRouteMiddle=false;
		if(globalVariable.isCanGetMiddle)
		globalVariable.isCanGetMiddle=false;
		if(globalVariable.iStationMiddleIndex!=0)
		globalVariable.iStationMiddleIndex=ToZERO;
	}
	
	private double RouteMiddleInMeter =0;
	private double RouteMiddleOutMeter =0;
	/**
	 * Returns the index of the first stop that lies within InRadius of the current fix and whose
	 * iCheckSeq is not above iStationIndex, or -1. On a first pass at index 0 the scan includes
	 * stop 0; otherwise it starts at the stop after iStationMiddleIndex.
	 */
	private int RouteMiddleIn()
	{	
		RouteMiddleInIndex =-1;
		if((globalVariable.iStationMiddleIndex==0)&&(isFirstOnOneMiddle==true))
		{
			for(int j=globalVariable.iStationMiddleIndex;j<globalVariable.iStationMiddleCount;j++)
			{	
				
		
				// A stop whose strLati or strLong is not numeric makes Double.parseDouble throw,
				// and nothing in this method catches it.
				RouteMiddleInMeter= gps2m(
						Double.parseDouble(globalVariable.clsVaoucher.cetc[j].strLati),
						Double.parseDouble(globalVariable.clsVaoucher.cetc[j].strLong),
						globalVariable.tGPS.GPS_Lati,
						globalVariable.tGPS.GPS_Long);
				SendMiddleLat = String.valueOf(globalVariable.tGPS.GPS_Lati);
				SendMiddleLong = String.valueOf(globalVariable.tGPS.GPS_Long);
				// Example: with iStationIndex 5, a stop 40 m away whose iCheckSeq is 7 is skipped,
				// because the station sequence has not reached it yet.
				if((RouteMiddleInMeter <=InRadius)
						&&(globalVariable.iStationIndex>=globalVariable.clsVaoucher.cetc[j].iCheckSeq))
				{
					// strBoarding chooses the action: 2 logs and plays the leave announcement, 3
					// logs and plays the system announcement, 4 and 5 only log, and any other
					// value does nothing except record the index.
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("2"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/播音站_下一站";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
						
						PlayStationOutBE1681(globalVariable.clsVaoucher.cetc[j].strStopUID);
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("3"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/播音站_系統";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
						
						PlaySystemBE168(globalVariable.clsVaoucher.cetc[j].strStopUID);
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("4"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/範例中途站";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("5"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/ETC站點";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
					}
					if(RouteMiddleInIndex!=j)
					RouteMiddleInIndex=j;
					// ends the loop after the first matching stop
					if(j!=globalVariable.iStationMiddleCount)
					j=globalVariable.iStationMiddleCount;
					if(isFirstOnOneMiddle==true)
					{
					isFirstOnOneMiddle=false;
					}
				}
			}
		}else
		{
			// After the first pass, the scan always starts past the current middle index, so the
			// stop already reached is not matched again.
			for(int j=globalVariable.iStationMiddleIndex+1;j<globalVariable.iStationMiddleCount;j++)
			{	
				RouteMiddleInMeter= gps2m(
						Double.parseDouble(globalVariable.clsVaoucher.cetc[j].strLati),
						Double.parseDouble(globalVariable.clsVaoucher.cetc[j].strLong),
						globalVariable.tGPS.GPS_Lati,
						globalVariable.tGPS.GPS_Long);
				
				
				
				if((RouteMiddleInMeter <=InRadius)
						&&(globalVariable.iStationIndex>=globalVariable.clsVaoucher.cetc[j].iCheckSeq))
				{
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("2"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/播音站_下一站";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
						PlayStationOutBE1681(globalVariable.clsVaoucher.cetc[j].strStopUID);
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("3"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/播音站_系統";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
						PlaySystemBE168(globalVariable.clsVaoucher.cetc[j].strStopUID);
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("4"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/範例中途站";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("5"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/ETC站點";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
					}
					if(RouteMiddleInIndex!=j)
					RouteMiddleInIndex=j;
					// ends the loop after the first matching stop
					if(j!=globalVariable.iStationMiddleCount)
					j=globalVariable.iStationMiddleCount;
					
				}
			}
		}
		
		// j is always below iStationMiddleCount whenever an index is stored, so this check leaves
		// a stored match unchanged.
		if(RouteMiddleInIndex>=globalVariable.iStationMiddleCount)
		RouteMiddleInIndex=-1;
		return RouteMiddleInIndex;
	}
	
	/**
	 * Returns true once the fix is more than 80 m from stop iIndex. The caller must pass an index
	 * that is valid in cetc.
	 */
	private boolean RouteMiddleOut(int iIndex)
	{
		RouteMiddleOutMeter= gps2m(
				Double.parseDouble(globalVariable.clsVaoucher.cetc[iIndex].strLati),
				Double.parseDouble(globalVariable.clsVaoucher.cetc[iIndex].strLong),
				globalVariable.tGPS.GPS_Lati,
				globalVariable.tGPS.GPS_Long);
		
		
		if(RouteMiddleOutMeter >OutRadius)
		{
			return true;
		}
		else
		{
			
				return false;
		
		}	
		
	}
	
	// great-circle distance in meters (haversine)
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round returns a long, so dividing by 10000 is integer division and the result is
		// whole meters. Example: 0.001 degree of latitude gives about 111.32 m, which is returned
		// as 111.0.
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	private BufferedReader br=null;
	/**
	 * Every line is parsed in turn, so the last line wins. An empty file leaves
	 * iStationMiddleIndex unchanged.
	 */
	public void GetMiddleData()
	{	
		try {
           		
			
			br = new BufferedReader(new FileReader("/mnt/sdcard/BMS/MiddleData.txt"));
			while (true) {
					String line = br.readLine();
					if(line == null){
						break;
					}else{
						// A non-numeric line throws NumberFormatException, which is caught below;
						// the index keeps the last value parsed before it.
						globalVariable.iStationMiddleIndex=Integer.valueOf(line);
					}
		    }
			br.close();
			
			
		} catch (Exception e) {
		        	
			
			Log.d("devtag","Middle data read fail");
			e.printStackTrace();
		} 	

	}
	
	
	public void ThreadPowerOff()
	{
		mThread_PowerOff = new Thread(runPowerOff);
		mThread_PowerOff.start();
	}
	
	
	public void DeleteFile()
	{
		try {
			String AppFile = "FcwsData.txt";
			File ApkFile = new File("/mnt/sdcard/Download/" + AppFile);
			if (ApkFile.exists()) {
				ApkFile.delete();
			}
		} catch (Exception e) 
		{
			
		}
	}
	
	
	public void ThreadStop()
	{
		// Only clears the flag. The 400 ms sleep gives loops that check often a chance to exit,
		// but it does not wait for them to finish.
		isRunning=false;
		globalVariable.Sleep(400);
	}
	

	
	public void StartCheckBE168SystemVer1()
	{
		Thread mThread_CheckBE168SystemVer1;
		mThread_CheckBE168SystemVer1 = new Thread(runCheckBE168SystemVer1);
		mThread_CheckBE168SystemVer1.start();
		
	}
	
	
	public void StartCheckBE168SystemVer()
	{
		Thread mThread_CheckBE168SystemVer;
		Log.d("devtag","StartCheckBE168SystemVer");
		isRunningBE168=true;
		mThread_CheckBE168SystemVer = new Thread(runCheckBE168SystemVer);
		mThread_CheckBE168SystemVer.start();
		
	}
	
	/**
	 * Example: bytes 0x0A and (byte)0xFF give "0aff". Formatter prints a negative byte as its
	 * unsigned two-digit value, so every byte yields exactly two characters.
	 */
	public static String byteArray2Hex(byte[] hash) 
	{
	    Formatter formatter = new Formatter();
	    for (byte b : hash) 
	    {
	        formatter.format("%02x", b);
	    }
	    return formatter. toString();
	}
	
	/**
	 * Deletes only the file named by the first argument under /mnt/sdcard/BE168, and silently
	 * ignores any error.
	 */
	public void DeleteBE168DownloadFile(String DelFileName,String DelFileName1 )
	{
		try {
			File SystemFile = new File("/mnt/sdcard/BE168/" + DelFileName);
			if (SystemFile.exists()) {
				SystemFile.delete();
			}
		} catch (Exception e) 
		{
			
		}
	}
	
	public void DeleteBE168DownloadFile1(String DelFileName,String DelFileName1 )
	{
		try {
			// The name is appended to a fixed stbc.tar.tgz_ prefix. For example, "3" targets
			// /mnt/sdcard/BE168/stbc.tar.tgz_3.
			File SystemFile = new File("/mnt/sdcard/BE168/stbc.tar.tgz_" + DelFileName);
			if (SystemFile.exists()) {
				SystemFile.delete();
			}
		} catch (Exception e) 
		{
			
		}
	}
	
	public void ChangeSendPlatform()
	{
		Thread mThread_ChangeSendPlatform;
		mThread_ChangeSendPlatform = new Thread(runChangeSendPlatform);
		mThread_ChangeSendPlatform.start();
		
	}
	
	public void ShowOpenWelcome()
	{
		Thread mThread_ShowOpenWelcome;
		mThread_ShowOpenWelcome = new Thread(runShowOpenWelcome);
		mThread_ShowOpenWelcome.start();
	}

	/**
	 * Each call starts a new thread, so two stops matched in quick succession can play overlapping
	 * announcements.
	 */
	public void PlayStationOutBE1681(String StopID)
	{
		mThread_PlayStationOutBE1681 = new PlayStationOutBE168Thread1(StopID);
		mThread_PlayStationOutBE1681.start();
	}
}
