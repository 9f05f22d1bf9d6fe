package com.pelledor.bms;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.MultiioGpioManager;
import android.os.MultiioSerialPortManager;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.pelledor.OBD2Data.OBD2Data;
import com.pelledor.OBD2Data.OBD2DataIF;
import com.pelledor.lib.littleredmachine.LittleRedMachineData;
import com.pelledor.lib.littleredmachine.LittleRedMachineIF;
import com.pelledor.lib.littleredmachine.LittleRedMachineSetting;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Android creates one instance of this Application per process, so each
 * (GlobalVariable)getApplicationContext() cast in this class yields this same object, and its
 * public fields act as process-wide shared state for every class given a reference to it.
 */
public class GlobalVariable extends Application implements LittleRedMachineIF,OBD2DataIF{
	/**
	 * Holds its delay in the field named second, but the value goes straight to Thread.sleep and
	 * is therefore in milliseconds. An interrupt only ends the wait early. The four Sleep*Thread
	 * classes are the same except that SleepMainThread logs once the wait is over.
	 */
	private class SleepThread extends Thread{
		int second = 0;
		SleepThread(int s)
		{
			second = s;
		}
		
		public void run()
		{
			try {
				// The InterruptedException is swallowed, so an interrupted wait just ends without
				// any signal to the joining caller.
				sleep(second);
			} catch (InterruptedException e) {
			}
		}
	}
	
	private class SleepOffThread extends Thread{
		int second = 0;
		SleepOffThread(int s)
		{
			second = s;
		}
		
		public void run()
		{
			try {
				sleep(second);
			} catch (InterruptedException e) {
			}
		}
	}
	
	private class SleepGPSThread extends Thread{
		int second = 0;
		SleepGPSThread(int s)
		{
			second = s;
		}
		
		public void run()
		{
			try {
				sleep(second);
				
			} catch (InterruptedException e) {
			}
		}
	}
	
	private class SleepMainThread extends Thread{
		int second = 0;
		SleepMainThread(int s)
		{
			second = s;
		}
		
		public void run()
		{
			try {
				sleep(second);
				
			} catch (InterruptedException e) {
			}
			// Runs after the catch, so the log line appears whether the wait ran its full length
			// or was interrupted.
			Log.d("bms","sleepMain");
		}
	}
	
	/**
	 * Starts a SleepThread and joins it, so the calling thread is blocked for iSleep milliseconds
	 * just as with a direct sleep. If the caller itself is interrupted while joining, the stack
	 * trace is printed and it returns before the delay ends. Example: Sleep(2000) holds the caller
	 * about two seconds, which is how PlayStationOut spaces its clips.
	 */
	public void Sleep(int iSleep)
	{
		Thread mThread = null;
		mThread = new SleepThread(iSleep);
		mThread.start();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same blocking wait as Sleep, run on a SleepGPSThread.
	 */
	public void SleepGPS(int iSleep)
	{
		Thread mThread = null;
		mThread = new SleepGPSThread(iSleep);
		mThread.start();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same blocking wait as Sleep, run on a SleepOffThread.
	 */
	public void SleepOff(int iSleep)
	{
		Thread mThread = null;
		mThread = new SleepOffThread(iSleep);
		mThread.start();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same blocking wait as Sleep, but the helper thread logs when it finishes. WebUpdateTpmsData
	 * and WebFailTpms use it for their 20000 ms pauses between upload attempts, so each pause
	 * leaves one log line.
	 */
	public void SleepMain(int iSleep)
	{
		Thread mThread = null;
		mThread = new SleepMainThread(iSleep);
		mThread.start();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * INVISIBLE hides the view but keeps its layout space, unlike GONE, so neighbouring views do
	 * not move when isShow changes.
	 */
	public void ShowView(View vw,boolean isShow)
	{
		if(isShow)
		{
			vw.setVisibility(View.VISIBLE);
		}
		else
		{
			vw.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Static, so these flags belong to the class, not to the Application instance, and keep their
	 * values for the life of the process.
	 */
	public static boolean globalTpmsOpen=false;
	public static boolean globalFcwsOpen=false;
	public static boolean globalBaoruhOpen=false;
	public static boolean globalBarCodeOpen=false;
	public static int globalGoToTpmsFlag=0;
	public static int globalTpmsIconWorning=0;
	
	/**
	 * Takes the context passed to the first InitBMS call; later calls return before assigning, so
	 * it is never replaced.
	 */
	public Context _Context;
	/**
	 * Guard for InitBMS: set at the start of the first call, after which every further call skips
	 * all setup and just returns true.
	 */
	public boolean isStart=false;
	public boolean isDownload=false;
	public boolean isShutdown=false;
	public boolean isBE168Shutdown=false;
	public boolean isVoucherClose=true;
	public boolean isFinal=false;
	public boolean isTouch=false;
	/**
	 * Cleared by InitDevice when InitSerialPort fails; nothing in this class sets it back to true.
	 */
	public boolean isDeviceOn=true;
	/**
	 * Cleared by InitLittleRedMachine when creating the data objects or opening its port throws.
	 */
	public boolean isLRMOn=true;
	public boolean isBE168On=false;
	public String  strOSVer="";//OS版本
	public String  strBE168IMEI="";
	public String  strBE168Ver="";
	public String  strBE168Ver1="";
	public String  ServerBE168file_name="";
	public String  ServerBE168file_name1="";
	public String  ServerBE168loc_fw="";
	public String  ServerBE168md5="";
	public boolean isBE168Update=false;
	public boolean isBE168SystemUpdate=false;
	public boolean isBE168SystemUpdateFinish=true;
	public boolean isBE168CanUpdate=true;
	public boolean isBE168CanUpdate1=true;
	public int iBE168UpdateCount=0;
	public boolean isHaveOBD=false;
	public boolean isShowUpdateError=false;
	public boolean isPause=false;
	public boolean isBusNoDriverUpdate=true;//尚未執行背景更新
	public boolean isBack=false;
	
	public boolean isSecurityCheckOne=false;
	public boolean isSecurityCheckTwo=false;
	public boolean isSecurityCheckThree=false;
	
	public boolean isGoToSecurityCheckTwo=true;
	public boolean isGoToSecurityCheckThree=true;
	public boolean isGoToSecurityCheckSend=true;
	public boolean isGoToSecurityCheckUnlock=false;
	
	
	public boolean isGPSOn=false;
	public boolean isFCWSOn=false;
	public boolean isLRMSend=true;//小紅機: device data uploads on (nothing else turns them on)
	/* TPMS狀態 */
	public boolean[] isTPMSOn = new boolean[6];
	/**
	 * Six slots, like isTPMSOn above, one per tire position; this matches the six
	 * iTPMSPressure1..6 style counters below and the 1-based position WebFailTpms receives.
	 */
	public boolean[] isTPMSTimeOut = new boolean[6];
	public boolean isLRMDeviceOn=false;
	public boolean isTicketSend=false;
	public boolean isOnDVR=false;//第一次進入DVR才做的事
	public boolean isCanChangeToDVR=true;

	
	public boolean isOpenPortSuccess=true;
	public boolean isOpenLog=false;
	public boolean isInStation=false;
	public boolean isGPSRepeat=false;
	public boolean isOnOpenPage=false;
	
	public boolean isPoweroffClose=false;
	public int CloseFail=0;
	public boolean isOpenCameraFinish=false;
	public boolean isCanLeaveDVR=false;
	public boolean isCanLeaveDVRPoweroff=true;
	public boolean isSaveClose=false;//存檔後結帳
	public boolean isSaveCloseUnusual=false;
	
	public boolean isJasslinOn=false;
	public boolean isCanSend=true;
	public boolean isStationInCanSend=true;
	public boolean isStationOutCanSend=true;
	
	
	public boolean isCanRecv=true;
	public int TCEClose=0;
	public int TCEClose_MaxWin=0;
	public int CustomerIDRecv=0;
	public byte CustomerIDRecvData6=0;
	public byte CustomerIDRecvData7=0;
	
	public int CarIDRecv=0;
	public byte CarIDRecvData8=0;
	public byte CarIDRecvData9=0;
	public boolean isRegisterFirst=false;
	public boolean isCanStartRecv=true;
	public boolean isCanStartRecv_MaxWin=true;
	
	public boolean isHaveSaveOil=false;
	public String  CarIDWebservice="";
	public boolean isCanSendOBD=true;
	public boolean isCanSend0x0002=false;
	public boolean isCanSendSaveOilFinish=false;
	
	public boolean QuickSpeedAdd=true;
	public boolean QuickSpeedCut=true;
	public boolean OverRPM=true;
	public boolean OverSpeed=true;
	public boolean CarStatus=true;
	public boolean FrontDoorOpen=true;
	public boolean BackDoorOpen=true;
	public boolean SaveOilStart=true;
	public boolean ErrorMove=true;
	public boolean ErrorStart=true;
	public boolean OutOfRoute=true;
	public boolean CloseTCE04=true;
	public boolean isFrontDoorOpen=false;
	public boolean isBackDoorOpen=false;
	
	public String TCEBusStatus="99";
	public String PreTCEBusStatus="99";
	public boolean isAutoStationOn=false;
	public boolean isByHandStationOn=false;
	public int CheckInStatusCode=0;
	public int OpenStatusCode=0;
	public int CloseStatusCode=0;
	
	public boolean isSendCloseTest=false;
	public boolean isCanOpenPort=true;
	public boolean isOpenVoucherNoNet=false;
	public boolean isGPSStatusGood=false;
	public String  BusinessName="範例客運";
	
	public boolean isCanGetMiddle=true;
	public String  RemarkMsg="";
	
	public boolean isDualAPN=true;
	public boolean isGetInFinalStation=false;//是否進入最後一站
	
	
	public boolean isOpenVoucherDVRFirst=true;//開vouhcer時先開dvr
	
	public boolean isUpdateBE168ByVoucherProcess=false;
	public boolean isStartCheckBE168SystemVer=false;//只做一次判斷
	
	public boolean SetIDSuccess1=false;//判斷設定司機機ID成功與否
	public boolean SetIDSuccess2=false;//判斷設定司機機ID成功與否
	public boolean SetIDSuccess3=false;//判斷設定司機機ID成功與否
	public boolean SetIDSuccess4=false;//判斷設定司機機ID成功與否
	public boolean SetIDSuccess5=false;//判斷設定司機機ID成功與否
	public boolean SetIDSuccess6=false;//判斷設定司機機ID成功與否
	
	/**
	 * Nineteen entries, the same count InitBMS loops over to set every strSecurityCheckItem entry
	 * to an empty string; the boolean entries start false.
	 */
	public boolean[] SecurityCheckItem=new boolean[19];
	public String[] strSecurityCheckItem=new String[19];
	public boolean[] IsHasDevice=new boolean[12];
	public String[] strDeviceItem=new String[12];
	public String[] strDeviceResult=new String[12];
	
	public String[] RealTimePriority=new String[99];
	
	public String[] OBDBrand;
	public String[] TPMSBrand;
	public String[] FCWSBrand;
	public String[] DVRBrand;
	public String[] REDBrand;
	public String[] MDTBrand;
	public String[] DeviceBrand1;
	public String[] DeviceBrand2;
	public String[] DeviceBrand3;
	public String[] DeviceBrand4;
	public String[] DeviceBrand5;
	public String[] DeviceBrand6;
	public String[] DeviceBrand7;
	public String[] DeviceBrand8;
	
	public boolean OBDHaveBrand=false;
	public boolean TPMSHaveBrand=false;
	public boolean FCWSHaveBrand=false;
	public boolean DVRHaveBrand=false;
	public boolean REDHaveBrand=false;
	public boolean MDTHaveBrand=false;
	public boolean DeviceHaveBrand1=false;
	public boolean DeviceHaveBrand2=false;
	public boolean DeviceHaveBrand3=false;
	public boolean DeviceHaveBrand4=false;
	public boolean DeviceHaveBrand5=false;
	public boolean DeviceHaveBrand6=false;
	public boolean DeviceHaveBrand7=false;
	public boolean DeviceHaveBrand8=false;
	
	public String  TPMSGetBrand="";
	public String  FCWSGetBrand="";
	public String  OBDGetBrand="";
	public String  DVRGetBrand="";
	public String  MDTGetBrand="";
	public String  REDGetBrand="";
	public String  StationLEDGetBrand="";
	public String  DeviceSendEmpID="";
	
	public boolean OpenDVR=false;
	public boolean OpenTPMS=false;
	public boolean OpenRED=false;
	public boolean OpenOBD=false;
	public boolean OpenFCWS=false;
	public boolean isCanLoadGPS=false;
	public boolean isCanDeleteGPS=false;
	public boolean isCanDeleteGPSData=true;
	public boolean isCanLoadFCWS=false;
	public boolean isCanDeleteFCWS=false;
	public boolean isCanDeleteFCWSData=true;
	public boolean isCanDeleteTPMSData=true;
	public boolean isCanDeleteOBDData=true;
	public boolean isCanDeleteLRMData=true;
	public String TPMSSettingID="";
	public int TPMSSettingPos=-1;
	public String TPMSMode="2";//司機機用
	public String DCRMode="1";//司機機用
	public int DeviceNum=0;
	//IMEI號碼 
	public String  strIMEI="";
	/**
	 * The text "0" here counts as no value in WebFailFcws, which then sends strBusVPKUUID instead
	 * of this field.
	 */
	public String  strBusVPK="0";
	public String  strBusVPKUUID="0";
	public String  strTempVPK="0";
	public String  strTempVPKUUID="0";
	public String  strTempOpenDateTime="0";
	public String  strTempOpenRoute="0";
	public String  strTempOpenDirection="0";
	public String  strTempOpenempID="0";
	public int iTempStationCount=0;
	
	public String  strServerUnClosedVPK="0";
	public String  strServerUnClosedDriverID="0";
	public String  strServerUnClosedRoute="0";
	
	public String strServerUnClosedDirection="0";
	
	public String strIsShowCloseHint="false";
	public String strIsCloseUnClosedVPK="false";
	public String strIsVPKUUIDFinal="false";
	public String isInFinalStation="false";
	public String strLine1Number="";
	public String strVIDS="";
	public String strTVIDS="";
	public String TotalTicketNum="";
	public String TotalOtherTicketNum="";
	public String strStationName="";
	public String strVoucherID="";
	public String strVoucherDate="";
	public String strUTC="";
	
	public String DVRBarCodeValue="";
	public int DVRBarCodeLength=0;
	public String LRMLoginState="";
	public String LRMDriverId="";
	public String LRMBusNo="";
	public String LRMRouteDirection="";//上行 下行
	public String LRMRoute="";
	public String LRMUpCarNum="";
	public String LRMDownCarNum="";
	public String LRMInBusNum="0";
	public String LRMTotalNum="0";//插補的人數
	public String LRMMoney="0";
	public String LRMSocialWelfareMoney="0";
	public String LRMTokenNum="0";
	public String LRMTokenMoney="0";
	public String LRMTicketNum="0";
	public String LRMTicketMoney="0";
	public String LRMStationName="";
	public String LRMLatitude="";
	public String LRMLongitude="";
	public String LRMGpsStatus="";
	public String LRMGpsSpeed="";
	public String LRMWheelSpeed="";
	public String LRMEngineSpeed="";
	public String LRMDigitalSignals="";
	public int LRMTotalMoney=0;
	public int LRMTotalNum1=0;
	//票資料
	public String  NecTicketNo="";     // 票號
	public String  NecStartStop="";    // 起站
	public String  NecEndStop="";      // 迄站
	public String  NecCode="";         // 區段代碼
	public String  NecSection="";      // 區段
	public String  NecTicketMoney="0"; // 票值
	public String  NecType="";         // 優惠別
	public String  NecBuyType="";      // 購票別
	public String  NecCreateDate="";   // 發售時間
	public String  NecBuyDate="";      // 乘車時間
	public String  NecClearDate="";    // 清算日期
	public String  NecSeat="";         // 座位
	public String  FCWSBusNo="";
	public String  FCWSZeroSpeed="";
	public String  FCWSHeadwayValid="";
	public String  FCWSHeadwayM="";
	public String  FCWSMaintenance="";
	public String  FCWSErrorValid="";
	public String  FCWSErrCode="";
	public String  FCWSLdwOff="";
	public String  FCWSLdwLeft="";
	public String  FCWSLdwRight="";
	public String  FCWSPedsdz="";
	public String  FCWSPedsfcw="";
	public String  FCWSFcwOn="";
	public String  FCWSFailSafe="";
	public String  FCWSTamperalert="";
	public String  FCWSDate="";

	public String  GVPK="";//VPK
	public String  GDate="";//傳遞時間
	public String  GLat="";//緯度
	public String  GLong="";//經度
	public String  GBUS_NO="";//巴士號碼
	public String  GUSER_ID="";//司機工號
	public String  GDevFail="";//傳遞時時裝置是否異常
	
	/**
	 * These OBD readings start as the text "null", not a null reference, so they can be joined
	 * into strings or compared with equals before any reading arrives.
	 */
	public String  OBDTotalKM="0.0";
	public String  OBDEngineSpeed="null";
	public String  OBDFanSpeed="null";
	public String  OBDTripDistance="null";
	public String  OBDEngineCoolantTemperature="null";
	public String  OBDEngineOilTemperature="null";
	public String  OBDParkingBrakeSwitch="null";
	public String  OBDVehicleSpeed="null";
	public String  OBDBrakeSwitch="null";
	public String  OBDClutchSwitch="null";
	public String  OBDEngineFuelRate="null";
	public String  OBDAmbientAirTemperature="null";
	public String  OBDTransmissionOilTemperature="null";
	public int NoSupport65248=0;
	public int NoSupport61444=0;
	public int NoSupport65213=0;
	public int NoSupport65262=0;
	public int NoSupport65265=0;
	public int NoSupport65266=0;
	public int NoSupport65269=0;
	public int NoSupport65272=0;
	
	public String  OBDShow="";
	
	public long lastPostion=0;
	public long endPostion=0;
	
	public int iGpsCount=0;
	/**
	 * Count of failed web requests: each Get*WebService adds 1 when a request throws, and any 200
	 * response with a body resets it to 0. It starts at 10, above the limits checked by
	 * WebFailFcws (at most 1) and the TPMS upload loops (at most 5), so those send nothing until
	 * some other request has succeeded and reset it.
	 */
	public int isConnecting=10;
	public int iStationIndex=-1;
	public int iStationETCIndex=-1;
	public int iStationMiddleIndex=0;
	public int iStationTemp=0;
	public int NowStationIndex=-1;
	public int PauseNum=0;
	public int iStationCount=0;
	public int iStationMiddleCount=0;
	public char RouteBranch='0';
	public int iChange=0;
	public int iDownPeopleSum=0;
	
	public int iFinalDownPeople=0;//最後一站下車人數
	public boolean isFinalStation=false;//下車人數是否跑完了
	
	public int iBarCodeCount=0;
	public int iLightValue=0;
	public boolean isAdjust=false;
	public boolean isAdjustNight=false;
	public boolean isFirstAdjustLight=true;
	public int iOldVoucherIndex=0;
	public Date TodayDate=null;
	public String strTodayDate="";
	public String strTodayDate1="";
	public String strTodayDate2="";
	public Date SystemDate=null;
	/**
	 * When false, the upload methods replace the date part of their timestamp with strTodayDate
	 * and keep only the current clock time.
	 */
	public boolean isDateCorrect=true;
	public int DVRFrontPage=1;
	public int StationOverZero=0;
	public int iPageTwo=0;
	public int iPageThree=0;
	public boolean isPageTwoOn=false;
	public boolean isPageThreeOn=false;
	public boolean isTPMSAlarm=false;
	public String TicketSpecialDownSection="";
	public boolean isCanPlayStationVoice=true;
	public boolean isCanShowStation=true;
	public boolean isCanShowStation1=true;
	public boolean isHaveStandBy=false;
	public boolean isPlayStationIn150=true;
	public int iPlayStationIn150Index=-1;
	public boolean isCanSendCloseData=true;
	public int iSDCardDriverCount=0;
	public String[] SDCardDriverID=new String[5];
	public String[] SDCardDriverName=new String[5];
	public double TripDistance=0;
	public double SecondDistance=0;
	public String strSecondDistance="0";
	public String strTripDistance="0";
	/**
	 * Formats distances with exactly three decimals, for example 1.23456 becomes "1.235" and 2
	 * becomes "2.000".
	 */
	public DecimalFormat Distancedf=new DecimalFormat("0.000");
	
	public boolean isCanOverSpeedAlert=false;
	public boolean isCanFCWSHeadwayAlert=false;
	public boolean isCanFCWSSystemFailAlert=false;
	public boolean isCanFCWSShiftAlert=false;
	public boolean isCanFCWSFcwAlert=false;
	public boolean isCanFCWSManAlert=false;
	public boolean isCanTPMSPressureAlert=false;
	public boolean isCanTPMSTempatureAlert=false;
	public boolean isCanTPMSBatteryVoltageAlert=false;
	public boolean isCanPlayAlert=true;
	public boolean isOverSpeedAlert=false;
	public boolean isFCWSHeadwayAlert=false;
	public boolean isFCWSSystemFailAlert=false;
	public boolean isFCWSShiftAlert=false;
	public boolean isFCWSFcwAlert=false;
	public boolean isFCWSManAlert=false;
	public boolean isTPMSPressureAlert=false;
	public boolean isTPMSTempatureAlert=false;
	public boolean isTPMSBatteryVoltageAlert=false;
	
	/**
	 * Each alert type below has the same group of fields: a Send string starting as the text
	 * "null", a running counter, a continue flag, a count threshold and a seconds value.
	 */
	public String SendOBDSaveOil="null";
	public int iOBDSaveOil=0;
	public boolean isOBDSaveOil=false;
	public boolean isOBDSaveOilContinue=true;
	public int OBDSaveOilSec=600;
	
	public int iOverSpeed=0;
	public boolean isOverSpeedContinue=true;
	public int iSendSpeed=0;
	public int iLimitSpeed=100;
	public int iOverSpeedCount=5;
	public int OverSpeedSec=60;
	
	public String SendFCWSHeadway="null";
	public int iFCWSHeadway=0;
	public boolean isFCWSHeadwayContinue=true;
	public int iFCWSHeadwayCount=10;
	public int FCWSHeadwaySec=30;
	
	public String SendFCWSSystemFail="null";
	public int iFCWSSystemFail=0;
	public boolean isFCWSSystemFailContinue=true;
	public int iFCWSSystemFailCount=10;
	public int FCWSSystemFailSec=30;
	
	public String SendFCWSSystemTimeOut="null";
	public int iFCWSSystemTimeOut=0;
	public boolean isFCWSSystemTimeOutContinue=true;
	public int iFCWSSystemTimeOutCount=9;
	public int FCWSSystemTimeOutSec=300;
	
	public String SendFCWSShift="null";
	public int iFCWSShift=0;
	public boolean isFCWSShiftContinue=true;
	public int iFCWSShiftCount=3;
	public int FCWSShiftSec=300;
	
	public String SendFCWSFcw="null";
	public int iFCWSFcw=0;
	public boolean isFCWSFcwContinue=true;
	public int iFCWSFcwCount=10;
	public int FCWSFcwSec=30;
	
	public String SendFCWSMan="null";
	public int iFCWSMan=0;
	public boolean isFCWSManContinue=true;
	public int iFCWSManCount=10;
	public int FCWSManSec=30;
	
	public boolean isTPMSPressureContinue=true;
	public int iLimitMaxPressure=150;
	public int iLimitMinPressure=100;
	public int iTPMSPressureCount=5;
	public int TPMSPressureSec=5;
	
	public boolean isTPMSTempatureContinue=true;
	public int iLimitTempature=85;
	public int iTPMSTempatureCount=5;
	public int TPMSTempatureSec=5;
	
	public boolean isTPMSBatteryVoltageContinue=true;
	public float iLimitBatteryVoltage=2.7f;
	public int iTPMSBatteryVoltageCount=5;
	public int TPMSBatteryVoltageSec=5;
	
	public String SendTPMSPressure="null";
	public String SendTPMSTempature="null";
	public String SendTPMSBatteryVoltage="null";
	public int iTPMSPressure1=0;
	public int iTPMSTempature1=0;
	public int iTPMSBatteryVoltage1=0;
	public int iTPMSPressure2=0;
	public int iTPMSTempature2=0;
	public int iTPMSBatteryVoltage2=0;
	public int iTPMSPressure3=0;
	public int iTPMSTempature3=0;
	public int iTPMSBatteryVoltage3=0;
	public int iTPMSPressure4=0;
	public int iTPMSTempature4=0;
	public int iTPMSBatteryVoltage4=0;
	public int iTPMSPressure5=0;
	public int iTPMSTempature5=0;
	public int iTPMSBatteryVoltage5=0;
	public int iTPMSPressure6=0;
	public int iTPMSTempature6=0;
	public int iTPMSBatteryVoltage6=0;
	
	public boolean isSerial=false;
	/**
	 * Three parallel arrays indexed together, each with room for 300 entries.
	 */
	public String[] BE168_File_Type=new String[300];
	public String[] BE168_File_Name=new String[300];
	public String[] BE168_MD5=new String[300];
	public int BE168DownloadNum=0;
	
	/**
	 * Filled by InitSerialPort from the system service named "MultiioSerialPort"; closePort needs
	 * it to be set.
	 */
	public MultiioSerialPortManager mSerialPort;
	public ParcelFileDescriptor mPFd0=null;
	/**
	 * Both streams wrap the file descriptor of mPFd0, so closing mPFd0 through closePort also ends
	 * them; InitSerialPort hands them to the barcode scanner.
	 */
	public FileInputStream mFis0=null;
	public FileOutputStream mFos0=null;
	public ParcelFileDescriptor mPFd8=null;
	public FileInputStream mFis8=null;
	public FileOutputStream mFos8=null;
	
	public ClassBarCodeScan clsBarCodeScan=null;
	/**
	 * Opened in InitSerialPort after the barcode port; if the barcode port fails first, these stay
	 * null and clsFcws is never built.
	 */
	public ParcelFileDescriptor PFD_FCWS=null;
	public FileOutputStream Fos_FCWS=null;
	public FileInputStream Fis_FCWS=null;
	
	/**
	 * closePort passes this descriptor to the serial manager along with the other two.
	 */
	public ParcelFileDescriptor PFD_TPMS=null;
	public FileOutputStream Fos_TPMS=null;
	public FileInputStream Fis_TPMS=null;
	
	public ClassTpms clsTPMS;
	public ClassJasslin clsJasslin;
	public ClassFcws clsFcws;
	public ClassStation clsStation;
	public ClassBE168 clsBE168;
	public ClassBusStatus clsBusStatus;
	public ClassDriverStatus clsDriverStatus;
	public TceSTA clsSTA;
	public ClassConfigEMMC clsConfigEMMC;
	public ClassBaoruh clsBaoruh;
	public ClassCheckBusNoDriver clsCBND;
	public ClassThread clsThread;
	public ClassVoucher clsVaoucher;
	public ClassTicket clsTicket;
	public ClassUpdateManager clsUDM;
	public TceGpsCenter tGPS;
	public TcePackage tPackage;
	public ClassSocketUDP clsSocket;
	public AudioManager mAudioManager;
	public ClassTempSave clsTS;
	public ClassRealTime clsRT;
	public ApplicationInfo ai;
	private SensorManager sensorManager;
	private Sensor aSensor;
	public ClassActivitySelect clsActivitySelect;
	/**
	 * The alert players in this list are created once from raw resources by InitBMS and reused;
	 * the station and opening players are created fresh by each announcement call.
	 */
	public MediaPlayer mpOverSpeed,mpOverFCWSShift,mpFCWS,mpTPMS,mpClose,mpNoClose,mpOverFCWSSystemFail,mpOverFCWSDistance,
				mpOverFCWSMan,mpOverFCWSFcw,mpOverTPMSPressure,mpOverTPMSTempature,mpOverTPMSVoltage,mpStationOut1,
					mpOpenVoucher1,mpOpenVoucher2,mpOpenVoucher3,mpOpenVoucher4,mpOpenVoucher5,mpOpenVoucher6;
	public MediaPlayer mpStationIn1,mpStationIn2,mpStationOut2,mpStationOut3,mpStationOut4;
	public MediaPlayer mpStationIn3,mpStationOut5;
	public MediaPlayer mpStationIn4,mpStationOut6;
	public MediaPlayer mpStationIn5,mpStationOut7;
	
	public ClassConfig clsConfig;
	public NetworkInfo mNetworkInfo;
	public ConnectivityManager mConnectivityManager;
	public Context context;
	public Thread mFcwsThread;
	public ToneGenerator toneGenerator;
	public LittleRedMachineData BRdata;
	public LittleRedMachineSetting BRsetting;
	public OBD2Data obd2Data;
	public MultiioGpioManager mGpio;
	
    public PowerManager mpm;
    /**
     * Shared by InitBMS, which registers the location and satellite listeners on it, and by
     * GpsStatusListener, which reads satellite status from it.
     */
    private LocationManager lm;
    
    private LocationListener ll;
	
	/**
	 * Does one-time setup and always returns true. It builds the helper objects, the alert players
	 * and the location and sensor registrations that the rest of this class uses, so InitDevice
	 * and the sound methods must only be called after it. Helpers are created before the listeners
	 * are registered, because funLL, sensorEL and the last-known-location block all write into
	 * clsBusStatus.
	 */
	public boolean InitBMS(Context mContext)
	{
		if(!isStart)
		{
			isStart=true;
			_Context=mContext;
			try{
				// A failure to read the ApplicationInfo is ignored and leaves ai null.
				ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
			}catch(Exception e){}
			
			lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			clsActivitySelect=new ClassActivitySelect();
			clsConfig=new ClassConfig(this);
			clsBusStatus=new ClassBusStatus();
			clsDriverStatus=new ClassDriverStatus(this);
			clsSTA=new TceSTA(this);
			clsConfigEMMC=new ClassConfigEMMC(this);
			clsCBND=new ClassCheckBusNoDriver(this);
			// The cast yields this same object, so helpers built with this and with
			// getApplicationContext() share one GlobalVariable.
			clsThread=new ClassThread((GlobalVariable)getApplicationContext());
			clsVaoucher=new ClassVoucher((GlobalVariable)getApplicationContext());
			clsTicket=new ClassTicket((GlobalVariable)getApplicationContext());
			// TceGpsCenter gets the LocationManager fetched above, so it must be created after lm
			// is set.
			tGPS = new TceGpsCenter(this, lm);
			tPackage = new TcePackage(this);
			clsSocket=new ClassSocketUDP(this);
			// TPMS and Jasslin helpers are built here during setup; their ports are opened
			// separately by OpenTpmsPort and OpenDCRPort.
			InitTpms(this);
			InitJasslin(this);
			
			clsTS=new ClassTempSave((GlobalVariable)getApplicationContext());
			clsRT=new ClassRealTime((GlobalVariable)getApplicationContext());
			// MediaPlayer.create returns an already prepared player, which is why PlayAlert,
			// SpeedAlert and the close hints can call start() directly without prepare().
			mpOverSpeed=MediaPlayer.create(this, R.raw.overspeed);
			mpOverFCWSShift=MediaPlayer.create(this, R.raw.overfcwsshift);
			mpOverFCWSDistance=MediaPlayer.create(this, R.raw.overfcwsdistance);
			mpOverFCWSFcw=MediaPlayer.create(this, R.raw.overfcwsfcw);
			mpOverFCWSMan=MediaPlayer.create(this, R.raw.overfcwsman);
			mpOverFCWSSystemFail=MediaPlayer.create(this, R.raw.fcwssystem);
			mpOverTPMSPressure=MediaPlayer.create(this, R.raw.overtpmspressure);
			mpOverTPMSTempature=MediaPlayer.create(this, R.raw.overtpmstempature);
			mpOverTPMSVoltage=MediaPlayer.create(this, R.raw.overtpmsvoltage);
			mpFCWS=MediaPlayer.create(this, R.raw.fcws);
			mpTPMS=MediaPlayer.create(this, R.raw.tpms);
			mpClose=MediaPlayer.create(this, R.raw.close);
			mpNoClose=MediaPlayer.create(this, R.raw.noclose);
			//初始設定安全設備檢查項目為未選取
			for(int i=0;i<19;i++)
			{
				// Fills all 19 slots so code reading strSecurityCheckItem sees empty strings
				// rather than null.
				strSecurityCheckItem[i]="";
			}
			
	        // Sends the GPS-enable broadcast with enabled=true before the providers are checked
	        // below.
	        Intent intent = new Intent( "android.location.GPS_ENABLED_CHANGE"); 
	        intent.putExtra("enabled", true); 
	        sendBroadcast(intent);  
	        
	        strOSVer=Build.ID;
	        
	        mAudioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
			sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);  
			// Registered only after clsBusStatus exists, since sensorEL copies each accelerometer
			// reading into it.
			aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);   
			sensorManager.registerListener(sensorEL, aSensor, SensorManager.SENSOR_DELAY_NORMAL);//註冊監聽事件  
			
			Location location=null;
			// The GPS provider wins when both are on; the network provider is used only when GPS
			// is off; with neither on, no location updates are requested and location stays null.
			boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
	        if(isGPSEnabled || isNetworkEnabled)
	        {
		        if (isGPSEnabled) 
		        {
		        	// Asks for updates at most every 1000 ms with a minimum distance of 0, so
		        	// fixes arrive even when the vehicle is standing still; the satellite listener
		        	// is added in both branches.
		        	lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, funLL);
					location=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					lm.addGpsStatusListener(GpsStatusListener);
		        } 
		        else if(isNetworkEnabled) 
		        {
		            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, funLL);
		            location=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					lm.addGpsStatusListener(GpsStatusListener);
		        }
	        }
			
			// The last known fix may be missing, for example on first boot, in which case the bus
			// position fields keep their earlier values.
			if(location!=null)
			{
				// Formats with seven decimals and a dot in any locale, for example 121.5 becomes
				// "121.5000000".
				clsBusStatus.Gps_Long=String.format(Locale.US, "%3.7f", location.getLongitude());
				clsBusStatus.Gps_Lat=String.format(Locale.US, "%3.7f", location.getLatitude());
				
				float fSpeed=location.getSpeed();
				// Location speed is in metres per second; times 3600 divided by 1000 gives km/h,
				// and the cast truncates, so 2.6 m/s gives 9.36 and is stored as 9.
				clsBusStatus.Gps_Speed=(int) (3600*fSpeed/1000);
			}
			
			
			// ToneGenerator volume runs 0 to 100, so tones play at full volume on the system
			// stream.
			toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
			
			// Both services are looked up by name string and cast to their manager types.
			mGpio = (MultiioGpioManager) getSystemService("Multiiogpio");
			mpm=  (PowerManager)getSystemService("power");
			mpm.setAccModeAutoPowerOff(true);
		}
		return true;
	}
	
	/**
	 * Reads the IMEI, starts the worker thread and opens the serial ports, returning false and
	 * clearing isDeviceOn if the ports fail. It needs InitBMS to have run first, since clsThread
	 * is built there.
	 */
	public boolean InitDevice()
	{
		TelephonyManager tM = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);  
		strIMEI=tM.getDeviceId();
		// The worker thread starts before the ports are opened, so it may run while clsBarCodeScan
		// and clsFcws are still null.
		clsThread.ThreadStart();
		boolean isOpenSuccess=true;
		if(!InitSerialPort())
		{
			isOpenSuccess=false;
			isDeviceOn=false;
		}
		
		return isOpenSuccess;
	}
	
	/**
	 * Only stops the worker thread; serial ports, players and location and sensor registrations
	 * stay as they are.
	 */
	public void StopBMS()
	{
		clsThread.ThreadStop();
	}
	
	/**
	 * Picks the socket setup by the platform name in clsSocket: "PTX" and "MaxWin" each call their
	 * own method, and any other value sets up nothing.
	 */
	public void InitSocket()
	{
		if(clsSocket.NowSendPlatform.equals("PTX"))
		{
			clsSocket.SetSocketPort();
		}
		else if(clsSocket.NowSendPlatform.equals("MaxWin"))
		{
			clsSocket.SetSocketPort1();
		}
	}
	
	/**
	 * Creates the data and setting objects and opens the port named "COM8", returning false and
	 * clearing isLRMOn if any step throws. OpenDCRPort opens the same port name through
	 * clsJasslin.
	 */
	public boolean InitLittleRedMachine(Context mContext)
	{
		boolean isOpenSuccess=true;
		try{
			BRdata = new LittleRedMachineData();
			BRsetting = new LittleRedMachineSetting(mContext);
			BRsetting.openPort("COM8");
		}
		catch(Exception e)
		{
			Log.d("bms","LRM error:"+e);
			isOpenSuccess=false;
			isLRMOn=false;
		}
		return isOpenSuccess;
	}
	
	/**
	 * Only builds obd2Data; the port is opened later by InitOBD1, which needs this to have
	 * succeeded first.
	 */
	public boolean InitOBD(Context mContext)
	{
		boolean isOpenSuccess=true;
		try{
			obd2Data = new OBD2Data(mContext);
		}
		catch(Exception e)
		{
			Log.d("obd","OBD error:"+e);
			isOpenSuccess=false;
		}
		return isOpenSuccess;
	}
	
	/**
	 * Opens "COM7" by brand: either of the two specific brand strings selects device 1 or 2 at
	 * 9600, and any other value, including the empty default, opens at 38400 and calls initnalOBD.
	 * If obd2Data was never built, the call throws inside the try and the method returns false.
	 */
	public boolean InitOBD1()
	{
		boolean isOpenSuccess=true;
		try{
			if(OBDGetBrand.equals("景睿一"))
			{
				obd2Data.setDevice(1);
				obd2Data.openPort("COM7", 9600);
			}
			else if(OBDGetBrand.equals("景睿二"))
			{
				obd2Data.setDevice(2);
				obd2Data.openPort("COM7", 9600);
			}
			else
			{
				obd2Data.openPort("COM7", 38400);
				obd2Data.initnalOBD();
			}
		}
		catch(Exception e)
		{
			Log.d("obd","OBD1 error:"+e);
			isOpenSuccess=false;
		}
		return isOpenSuccess;
	}
	
	/**
	 * Runs initnalOBD again, blocks the caller for 20 seconds, then allows OBD sending again. If
	 * initnalOBD throws, the wait is skipped and isCanSendOBD keeps its current value.
	 */
	public void ReStartOBD()
	{
		try{
				obd2Data.initnalOBD();
				Sleep(20000);
				isCanSendOBD=true;
		}
		catch(Exception e)
		{
			Log.d("obd","OBD error:"+e);
		}
	}
	
	/**
	 * Builds the TPMS helper and returns false if its constructor throws; InitBMS calls this
	 * during setup without checking the result.
	 */
	public boolean InitTpms(Context mContext)
	{
		boolean isOpenSuccess=true;
		try{
			clsTPMS=new ClassTpms(mContext,(GlobalVariable)getApplicationContext());
		}
		catch(Exception e)
		{
			Log.d("bms","TPMS error:"+e);
			isOpenSuccess=false;
		}
		return isOpenSuccess;
	}
	
	/**
	 * Builds the Jasslin helper the same way InitTpms does and is also called from InitBMS.
	 */
	public boolean InitJasslin(Context mContext)
	{
		boolean isOpenSuccess=true;
		try{
			clsJasslin=new ClassJasslin(mContext,(GlobalVariable) getApplicationContext());
		}
		catch(Exception e)
		{
			Log.d("bms","Jasslin error:"+e);
			isOpenSuccess=false;
		}
		return isOpenSuccess;
	}
	
	/**
	 * Builds the station helper; its port is opened separately by OpenStationPort, which needs
	 * this to have run.
	 */
	public boolean InitStation(Context mContext)
	{
		boolean isOpenSuccess=true;
		try{
			clsStation=new ClassStation(mContext,(GlobalVariable)getApplicationContext());
		}
		catch(Exception e)
		{
			Log.d("bms","Station error:"+e);
			isOpenSuccess=false;
		}
		return isOpenSuccess;
	}
	
	/**
	 * Builds the BE168 helper, opens "COM9" and runs its device check; an exception at any step is
	 * logged and the method returns false.
	 */
	public boolean InitBE168(Context mContext)
	{
		boolean isOpenSuccess=true;
		try{
			clsBE168=new ClassBE168(mContext,(GlobalVariable)getApplicationContext());
			clsBE168.openPort("COM9");
			clsBE168.DeviceCheck();
		}
		catch(Exception e)
		{
			Log.d("bms","BE168 error:"+e);
			isOpenSuccess=false;
		}
		return isOpenSuccess;
	}
	
	/**
	 * Opens "COM4" on clsStation; errors, including clsStation being null, are only logged.
	 */
	public void OpenStationPort()
	{
		try{
			clsStation.openPort("COM4");
		}
		catch(Exception e)
		{
			Log.d("bms","Station error:"+e);
		}
	}
	
	/**
	 * Opens "COM2" on clsTPMS; errors are only logged.
	 */
	public void OpenTpmsPort()
	{
		try{
			clsTPMS.openPort("COM2");
		}
		catch(Exception e)
		{
			Log.d("bms","TPMS error:"+e);
		}
	}
	
	/**
	 * Opens "COM8" on clsJasslin, the same port name InitLittleRedMachine and OpenLittleRedMachine
	 * use.
	 */
	public void OpenDCRPort()
	{
		try{
			clsJasslin.openPort("COM8");
		}
		catch(Exception e)
		{
			Log.d("bms","DCR error:"+e);
		}
	}
	
	/**
	 * Unlike the other Open methods this has no try block, so it needs InitLittleRedMachine to
	 * have built BRsetting first.
	 */
	public void OpenLittleRedMachine()
	{
		BRsetting.openPort("COM8");
	}
	
	public void StopLittleRedMachine()
	{
		BRsetting.closePort();
	}
	
	/**
	 * Opens the barcode scanner port and then the FCWS port through the multi-IO serial service,
	 * wrapping each descriptor in input and output streams for its helper. Any exception stops the
	 * sequence, logs, and clears both return value and isOpenPortSuccess.
	 */
	private boolean InitSerialPort() {

		boolean isOpenSuccess = true;
		mSerialPort = (MultiioSerialPortManager) getSystemService("MultiioSerialPort");
		try {
			mPFd0 = mSerialPort.openPort(5, 115200, 8, 1, 0);
			mFis0 = new FileInputStream(mPFd0.getFileDescriptor());
			mFos0 = new FileOutputStream(mPFd0.getFileDescriptor());
			clsBarCodeScan = new ClassBarCodeScan((GlobalVariable) getApplicationContext(), mFis0, mFos0);
			
			// Both FCWS streams share this one descriptor, so closing PFD_FCWS in closePort ends
			// them both.
			PFD_FCWS=mSerialPort.openPort(2,57600,8,1,0);
		 	Fos_FCWS=new FileOutputStream(PFD_FCWS.getFileDescriptor());
		 	Fis_FCWS=new FileInputStream(PFD_FCWS.getFileDescriptor());
		 	clsFcws=new ClassFcws(Fos_FCWS,Fis_FCWS,this);
			
		} catch (Exception e) {
			Log.d("bms", "device error:" + e);
			isOpenSuccess = false;
			isOpenPortSuccess=false;
		}
		
		return isOpenSuccess;
	}

	/**
	 * Closes the three descriptors through the serial manager; it relies on mSerialPort having
	 * been set by InitSerialPort.
	 */
	public void closePort() {

		mSerialPort.close(mPFd0);
		mSerialPort.close(PFD_FCWS);
		mSerialPort.close(PFD_TPMS);
	}

	public void SpeedAlert() {
		mpOverSpeed.start();
	}

	//1.超速 2.FCWS Shift 3.FCWS系統異常 4.FCWS車距 5.FCWS Man 6.FCWS Fcw 7.TPMS壓力 8.TPMS溫度 9.TPMS電壓
	public void PlayAlert(int item)
	{

		// Item numbers 1 to 9 map to the alerts listed in the comment above; any other number
		// plays nothing. Each call reuses the player made in InitBMS, so repeated calls replay the
		// same clip.
		if (item == 1) {
			mpOverSpeed.start();
		} else if (item == 2) {
			mpOverFCWSShift.start();
		} else if (item == 3) {
			mpOverFCWSSystemFail.start();
		} else if (item == 4) {
			mpOverFCWSDistance.start();
		} else if (item == 5) {
			mpOverFCWSMan.start();
		} else if (item == 6) {
			mpOverFCWSFcw.start();
		} else if (item == 7) {
			mpOverTPMSPressure.start();
		} else if (item == 8) {
			mpOverTPMSTempature.start();
		} else if (item == 9) {
			mpOverTPMSVoltage.start();
		} 
	}
	
	public void Tone()
	{
	}
	
	public void Tone_TPMS()
	{
	}
	
	/**
	 * Replays the closing hint clip created in InitBMS.
	 */
	public void PlayCloseHint()
	{
		mpClose.start();
	}
	
	/**
	 * Replays the no-close clip created in InitBMS.
	 */
	public void PlayNoClose()
	{
		mpNoClose.start();
	}
	
	public void PlayStationOutE(String Type,String RouteName,String StationName)
	{

		// Plays one station clip from Stop/RouteName/Type/Type+StationName.wav under the BMS
		// folder on the SD card. For example Type "E", RouteName "12" and StationName "A" selects
		// the file EA.wav in folder 12/E. A new player is made on each call and errors are only
		// printed.
		mpStationOut5 = new MediaPlayer();
		
		try 
		{
			mpStationOut5.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteName + "/" + Type + "/" + Type + StationName + ".wav");
			mpStationOut5.prepare();
			mpStationOut5.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	public void PlayStationOutT(String Type,String RouteName,String StationName)
	{

		// Same single-clip playback as PlayStationOutE, using its own player field.
		mpStationOut6 = new MediaPlayer();
		
		try 
		{
			mpStationOut6.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteName + "/" + Type + "/" + Type + StationName + ".wav");
			mpStationOut6.prepare();
			mpStationOut6.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	public void PlayStationOutH(String Type,String RouteName,String StationName)
	{

		// Same single-clip playback as PlayStationOutE, using its own player field.
		mpStationOut7 = new MediaPlayer();
		
		try 
		{
			mpStationOut7.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteName + "/" + Type + "/" + Type + StationName + ".wav");
			mpStationOut7.prepare();
			mpStationOut7.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	public void PlayStationOut(String Type,String RouteName,String StationName)
	{

		// Releases the players from the previous call before making new ones, so each call owns
		// four fresh players. The sequence is the common arrive01 and arrive02 clips, the station
		// clip, then arrive03, with each failure caught so the later clips still play.
		if(mpStationOut1!=null) mpStationOut1.release();
		if(mpStationOut2!=null) mpStationOut2.release();
		if(mpStationOut3!=null) mpStationOut3.release();
		if(mpStationOut4!=null) mpStationOut4.release();
		mpStationOut1 = new MediaPlayer();
		mpStationOut2 = new MediaPlayer();
		mpStationOut3 = new MediaPlayer();
		mpStationOut4 = new MediaPlayer();
		try 
		{
			mpStationOut1.setDataSource("/mnt/sdcard/BMS/Common/Script/" + Type + "/" + Type + "arrive01.wav");
			mpStationOut1.prepare();
			mpStationOut1.start();
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Clips are spaced by blocking waits, not by completion events, so the caller is held
		// about 6.5 seconds in total (2000 + 2000 + 2500 ms) and a clip longer than its gap
		// overlaps the next one.
		Sleep(2000);
		try 
		{
			mpStationOut2.setDataSource("/mnt/sdcard/BMS/Common/Script/" + Type + "/" + Type + "arrive02.wav");
			mpStationOut2.prepare();
			mpStationOut2.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		Sleep(2000);

			try 
			{
				mpStationOut3.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteName + "/" + Type + "/" + Type + StationName + ".wav");
				mpStationOut3.prepare();
				mpStationOut3.start();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			
		
		Sleep(2500);
		try 
		{
			mpStationOut4.setDataSource("/mnt/sdcard/BMS/Common/Script/" + Type + "/" + Type + "arrive03.wav");
			mpStationOut4.prepare();
			mpStationOut4.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	public void PlayStationInE(String Type,String RouteName,String StationName)
	{

		// Plays one arrival clip for the station from the same Stop folder layout as
		// PlayStationOutE, on its own player field.
		mpStationIn3 = new MediaPlayer();
		try 
		{
			mpStationIn3.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteName + "/" + Type + "/" + Type + StationName + ".wav");
			mpStationIn3.prepare();
			mpStationIn3.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		
	}

	public void PlayStationInT(String Type,String RouteName,String StationName)
	{

		// Same single-clip playback as PlayStationInE, using its own player field.
		mpStationIn4 = new MediaPlayer();
		try 
		{
			mpStationIn4.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteName + "/" + Type + "/" + Type + StationName + ".wav");
			mpStationIn4.prepare();
			mpStationIn4.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		
	}
	
	public void PlayStationInH(String Type,String RouteName,String StationName)
	{

		// Same single-clip playback as PlayStationInE, using its own player field.
		mpStationIn5 = new MediaPlayer();
		try 
		{
			mpStationIn5.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteName + "/" + Type + "/" + Type + StationName + ".wav");
			mpStationIn5.prepare();
			mpStationIn5.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		
	}

	public void PlayStationIn(String Type,String RouteName,String StationName)
	{

		// Plays the station clip, blocks 2 seconds, then plays the common arrive04 clip for the
		// same Type.
		mpStationIn1 = new MediaPlayer();
		mpStationIn2 = new MediaPlayer();
		try 
		{
			mpStationIn1.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteName + "/" + Type + "/" + Type + StationName + ".wav");
			mpStationIn1.prepare();
			mpStationIn1.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		Sleep(2000);
		try 
		{
			mpStationIn2.setDataSource("/mnt/sdcard/BMS/Common/Script/" + Type + "/" + Type + "arrive04.wav");
			mpStationIn2.prepare();
			mpStationIn2.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	public void PlayOpen(String RouteName,String Start, String End)
	{
		// Releases the previous call's six players, then prepares six new ones up front so each
		// can start as soon as the one before it finishes. Each clip is prepared in its own try,
		// so one missing file does not stop the others from being prepared.
		if(mpOpenVoucher1!=null) mpOpenVoucher1.release();
		if(mpOpenVoucher2!=null) mpOpenVoucher2.release();
		if(mpOpenVoucher3!=null) mpOpenVoucher3.release();
		if(mpOpenVoucher4!=null) mpOpenVoucher4.release();
		if(mpOpenVoucher5!=null) mpOpenVoucher5.release();
		if(mpOpenVoucher6!=null) mpOpenVoucher6.release();
		mpOpenVoucher1 = new MediaPlayer();
		mpOpenVoucher2 = new MediaPlayer();
		mpOpenVoucher3 = new MediaPlayer();
		mpOpenVoucher4 = new MediaPlayer();
		mpOpenVoucher5 = new MediaPlayer();
		mpOpenVoucher6 = new MediaPlayer();
		
		 try {
				mpOpenVoucher1.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCbootup01.wav");
				mpOpenVoucher1.prepare();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		 
		 try {
				// The route clip name is FC plus RouteName plus the route suffix character, so
				// RouteName "12" reads FC12 followed by that suffix in the Route/Number/FC folder.
				mpOpenVoucher2.setDataSource("/mnt/sdcard/BMS/Route/Number/FC/FC"+RouteName+"路.wav");
				mpOpenVoucher2.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 
		 try {
				mpOpenVoucher3.setDataSource("/mnt/sdcard/BMS/Stop/"+RouteName+"/FC/FC"+Start+".wav");
				mpOpenVoucher3.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 
		 try {
				mpOpenVoucher4.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCbootup06.wav");
				mpOpenVoucher4.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 
		 try {
				mpOpenVoucher5.setDataSource("/mnt/sdcard/BMS/Stop/"+RouteName+"/FC/FC"+End+".wav");
				mpOpenVoucher5.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 
		 try {
				mpOpenVoucher6.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCbootup14.wav");
				mpOpenVoucher6.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 
		 // Chains the clips by completion: each listener waits 1 second and then starts the next
		 // player, so the order is bootup01, route, start station, bootup06, end station,
		 // bootup14. The 1 second Sleep blocks whichever thread delivers the completion callback.
		 mpOpenVoucher1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Sleep(1000);
					mpOpenVoucher2.start();
				}
			});
		 
		 mpOpenVoucher2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Sleep(1000);
					mpOpenVoucher3.start();
				}
			});
		 
		 mpOpenVoucher3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Sleep(1000);
					mpOpenVoucher4.start();
				}
			});
		 
		 mpOpenVoucher4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Sleep(1000);
					mpOpenVoucher5.start();
				}
			});
		 
		 mpOpenVoucher5.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Sleep(1000);
					mpOpenVoucher6.start();
				}
			});
		 
		 // Only the first clip is started here; the rest follow through the completion listeners,
		 // so this method returns without waiting for the sequence.
		 mpOpenVoucher1.start();
	}
	
	/**
	 * Posts the seven message fields to the "Log.asmx/SendMessage" service through GetWebService,
	 * whose base URL comes from clsConfig. It returns the response body, or null on failure.
	 */
	public String WebSendMsg(String DT,String BUS_NO,String BUS_Route,String strStation,String strService,String MSG,String strLevel)
	{
		String xmlStr = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("DT", DT));
		params.add(new BasicNameValuePair("BUS_NO", BUS_NO));
		params.add(new BasicNameValuePair("BUS_Route", BUS_Route));
		params.add(new BasicNameValuePair("strStation", strStation));
		params.add(new BasicNameValuePair("strService", strService));
		params.add(new BasicNameValuePair("MSG", MSG));
		params.add(new BasicNameValuePair("strLevel", strLevel));
		xmlStr=GetWebService("Log.asmx/SendMessage", params);
		return xmlStr;
	}
	
	/**
	 * Builds a TPMS reading for one tire and keeps retrying the upload until the service returns a
	 * body. Normal flags are computed here: temperature above 85, pressure outside the configured
	 * min and max, or battery below 2.7 marks that reading "false".
	 */
	public String WebUpdateTpmsData(String Bus_No,String GpsLocation,int Tires_Num,String ID,float Temperature,float Pressure,float Battery)
	{
		String xmlStr = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		// Timestamps are formatted in GMT+08:00 regardless of the device time zone.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		Date dt = new Date();
		sdf.format(dt.getTime());
		
		String strDate = "";
		if(isDateCorrect)
		{
			strDate = sdf.format(dt.getTime());
		}
		else
		{
			// Keeps the text after the first space, the HH:mm:ss part, and puts strTodayDate in
			// front of it, so only the clock time comes from the device when its date is not
			// trusted.
			strDate = strTodayDate+" "+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ")+1);
		}
		int iIndex=clsVaoucher.iIndex;
		String strVPK="0";
		// A VPK is sent only while a voucher is open, taken from the voucher at
		// clsVaoucher.iIndex; otherwise the text "0" is sent.
		if(!isVoucherClose)
		{
			strVPK=clsVaoucher.cvo[iIndex].strVPK;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A bus number received from the device takes priority over the Bus_No argument whenever
		// LRMBusNo is not empty.
		if(LRMBusNo.equals(""))
		{
			params.add(new BasicNameValuePair("BUS_NO", Bus_No));
		}else
		{
			params.add(new BasicNameValuePair("BUS_NO", LRMBusNo));
		}
		params.add(new BasicNameValuePair("VPK", strVPK));
		params.add(new BasicNameValuePair("TPMS_Time", strDate));
		params.add(new BasicNameValuePair("DevFail", "false"));
		params.add(new BasicNameValuePair("ID", ID));
		params.add(new BasicNameValuePair("Position", String.valueOf(Tires_Num)));
		params.add(new BasicNameValuePair("Latitude", clsBusStatus.Gps_Lat));
		params.add(new BasicNameValuePair("Longitude", clsBusStatus.Gps_Long));
		// The limit is strict: 85 is sent as normal and 85.1 as not normal.
		if(Temperature > 85)
		{
			params.add(new BasicNameValuePair("Temperature_Normal", "false"));
		}else
		{
			params.add(new BasicNameValuePair("Temperature_Normal", "true"));
		}
		params.add(new BasicNameValuePair("Temperature", String.valueOf(Temperature)));
		// Both bounds count as normal; only a value strictly below min or above max is flagged.
		if(Pressure < clsConfig.cfgEMMC.iTPMS_PSI_Min || Pressure > clsConfig.cfgEMMC.iTPMS_PSI_Max)
		{
			params.add(new BasicNameValuePair("Pressure_Normal", "false"));
		}else
		{
			params.add(new BasicNameValuePair("Pressure_Normal", "true"));
		}
		params.add(new BasicNameValuePair("Pressure", String.valueOf(Pressure)));
		if(Battery < 2.7)
		{
			params.add(new BasicNameValuePair("Battery_Normal", "false"));
		}else
		{
			params.add(new BasicNameValuePair("Battery_Normal", "true"));
		}
		params.add(new BasicNameValuePair("Battery", String.valueOf(Battery)));
		
		// Loops until a body comes back, so the calling thread never returns while the service
		// fails. Calls are only tried while isConnecting is at most 5; above that each pass just
		// waits 20 seconds, until a successful request elsewhere resets the counter to 0.
		while(xmlStr==null)
		{
			
			if(isConnecting<=5)
				xmlStr=GetNewWebService("MDT_TPMS.asmx/InsertTPMS", params);
			if(xmlStr==null)
			{
				SleepMain(20000);
			}
		}
		return xmlStr;
	}
	
	public String WebUpdateFcwsData(String busno, String GPSLocation, int timeIndicator, boolean zerospeed, boolean headwayvalid, char headwayM, boolean maintenance,
			boolean errorvalid, int errorcode, boolean ldwoff, boolean ldwleft, boolean ldwright, boolean pedsdz, boolean pedsfcw, boolean fcwon, boolean failsafe, boolean tamperalert)
	{
		return null;
	}
	
	/**
	 * Reports an FCWS device failure with empty detail fields and the current position. The bus,
	 * driver, VPK, time, failure flag and position values are also copied into the G* fields,
	 * which the CSV backup line below is built from. The service is only tried while isConnecting
	 * is at most 1; otherwise, or if the call fails, the record is queued in clsTS and appended to
	 * FCWSDataSave.txt.
	 */
	public String WebFailFcws(String Bus_No,String GpsLat,String GpsLong,String GpsLocation)
	{
		String xmlStr = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		Date dt = new Date();
		
		String strDate = "";
		if(isDateCorrect)
		{
			strDate = sdf.format(dt.getTime());
		}
		else
		{
			strDate = strTodayDate+" "+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ")+1);
		}
		// The driver ID from the device takes priority over the configured one whenever
		// LRMDriverId is not empty.
		String StrUserID = clsConfig.cfgSD.strDriID;
		int iIndex=clsVaoucher.iIndex;
		String strVPK="0";
		if(!isVoucherClose)
		{
			strVPK=clsVaoucher.cvo[iIndex].strVPK;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(LRMDriverId.equals(""))
		{
			params.add(new BasicNameValuePair("emp_ID", StrUserID));
			GUSER_ID=StrUserID;
		}else
		{
			params.add(new BasicNameValuePair("emp_ID", LRMDriverId));
			GUSER_ID=LRMDriverId;
		}
		
		if(LRMBusNo.equals(""))
		{
			params.add(new BasicNameValuePair("bus_no", Bus_No));
			GBUS_NO=Bus_No;
		}else
		{
			params.add(new BasicNameValuePair("bus_no", LRMBusNo));
			GBUS_NO=LRMBusNo;
		}
		
		// The text "0" in strBusVPK means no VPK, so the UUID form is sent in its place.
		if(strBusVPK.equals("0"))
		{
			params.add(new BasicNameValuePair("vpk", strBusVPKUUID));
			GVPK=strBusVPKUUID;
		}
		else
		{
			params.add(new BasicNameValuePair("vpk", strBusVPK));
			GVPK=strBusVPK;
		}
		
		params.add(new BasicNameValuePair("DevFail", "true"));
		GDevFail="true";
		params.add(new BasicNameValuePair("FCWS_DATE", strDate));
		GDate=strDate;
		
		//Other
		params.add(new BasicNameValuePair("ZeroSpeed", ""));
		params.add(new BasicNameValuePair("HeadwayValid", ""));
		params.add(new BasicNameValuePair("HeadwayMeasurement", ""));
		params.add(new BasicNameValuePair("Maintenance", ""));
		params.add(new BasicNameValuePair("ErrorValid", ""));
		params.add(new BasicNameValuePair("ErrorCode", ""));
		params.add(new BasicNameValuePair("LDW_Off", ""));
		params.add(new BasicNameValuePair("LDW_Left", ""));
		params.add(new BasicNameValuePair("LDW_Right", ""));
		params.add(new BasicNameValuePair("Peds_DZ", ""));
		params.add(new BasicNameValuePair("Peds_FCW", ""));
		params.add(new BasicNameValuePair("FCW_ON", ""));
		params.add(new BasicNameValuePair("FailSafe", ""));
		params.add(new BasicNameValuePair("TamperAlert", ""));
		//Other
		
		params.add(new BasicNameValuePair("latitude", clsBusStatus.Gps_Lat));
		GLat=clsBusStatus.Gps_Lat;
		params.add(new BasicNameValuePair("longitude", clsBusStatus.Gps_Long));
		GLong=clsBusStatus.Gps_Long;
		
		Log.d("bms","fcws fail");
		// Only one failure in a row is tolerated before requests are skipped and the record goes
		// straight to local storage.
		if(isConnecting<=1)
		{
			
			xmlStr=GetNewTCWebService("MDT_FCWS.asmx/InsertFCWS", params);
			if(xmlStr==null)
			{
				// A thrown request has already raised isConnecting inside GetNewTCWebService, so
				// this adds a second step: from 0, one exception leaves it at 2, and the next call
				// skips the request. A non-200 response that throws nothing raises it by only 1
				// here.
				isConnecting++;
				ClassSaveFcws CSF=new ClassSaveFcws();
				CSF.SaveFcwsParams=params;
				clsTS.AddFcwsData(CSF);
				try {
					// Appends in append mode, one line per failure, with empty fields in place of
					// the FCWS details, then latitude and longitude; the line ends with CRLF.
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataSave.txt", true);
					mFileWriter.write(GBUS_NO+","+GUSER_ID+","+GVPK+","+GDate+","+GDevFail+","+
										","+","+","+","+","+","+","+","+","+","+","+","+","+","+GLat+","+GLong+
										"\r\n");
					mFileWriter.close();
				
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else
			{
				// A non-null response, including "repeat", resets the failure count so the next
				// failure report tries the service again.
				isConnecting=0;
			}
		}
		else
		{
			ClassSaveFcws CSF=new ClassSaveFcws();
			CSF.SaveFcwsParams=params;
			clsTS.AddFcwsData(CSF);
			try {
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataSave.txt", true);
				mFileWriter.write(GBUS_NO+","+GUSER_ID+","+GVPK+","+GDate+","+GDevFail+","+
										","+","+","+","+","+","+","+","+","+","+","+","+","+","+GLat+","+GLong+
										"\r\n");
				mFileWriter.close();
			
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return xmlStr;
	}
	
	/**
	 * Reports a failed TPMS sensor with zero readings and all three normal flags "false", retrying
	 * like WebUpdateTpmsData until the service answers.
	 */
	public String WebFailTpms(String busno, String GPSLocation, int tiresnum)
	{
		String xmlStr = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		Date dt = new Date();
		
		String strDate = "";
		if(isDateCorrect)
		{
			strDate = sdf.format(dt.getTime());
		}
		else
		{
			strDate = strTodayDate+" "+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ")+1);
		}
		int iIndex=clsVaoucher.iIndex;
		String strVPK="0";
		if(!isVoucherClose)
		{
			strVPK=clsVaoucher.cvo[iIndex].strVPK;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(LRMBusNo.equals(""))
		{
			params.add(new BasicNameValuePair("BUS_NO", busno));
		}else
		{
			params.add(new BasicNameValuePair("BUS_NO", LRMBusNo));
		}
		params.add(new BasicNameValuePair("VPK", strVPK));
		params.add(new BasicNameValuePair("TPMS_Time", strDate));
		params.add(new BasicNameValuePair("DevFail", "true"));
		// tiresnum is 1-based: position 1 reads aTpmsID[0] and position 6 reads aTpmsID[5].
		params.add(new BasicNameValuePair("ID", clsTPMS.aTpmsID[tiresnum-1]));
		params.add(new BasicNameValuePair("Position", String.valueOf(tiresnum)));
		params.add(new BasicNameValuePair("Latitude", clsBusStatus.Gps_Lat));
		params.add(new BasicNameValuePair("Longitude", clsBusStatus.Gps_Long));
		params.add(new BasicNameValuePair("Temperature_Normal", "false"));
		params.add(new BasicNameValuePair("Temperature", "0"));
		params.add(new BasicNameValuePair("Pressure_Normal", "false"));
		params.add(new BasicNameValuePair("Pressure", "0"));
		params.add(new BasicNameValuePair("Battery_Normal", "false"));
		params.add(new BasicNameValuePair("Battery", "0"));
		// Same retry rule as WebUpdateTpmsData: tries only while isConnecting is at most 5 and
		// otherwise waits 20 seconds per pass, so the caller blocks until an upload succeeds.
		while(xmlStr==null)
		{
			Log.d("bms","tpms fail");
			if(isConnecting<=5)
				xmlStr=GetNewWebService("MDT_TPMS.asmx/InsertTPMS", params);
			if(xmlStr==null)
			{
				SleepMain(20000);
			}
		}
		
		return xmlStr;
	}
	
	/**
	 * Sends strValue1 as value1 to a webhook trigger URL built from EventName and iftttID with an
	 * HTTP GET and returns the response body, or an empty string if the request fails.
	 */
	public String SendLine(String EventName,String iftttID,String strValue1)
	{
		String strValue;
		try {
			// URLEncoder turns spaces into "+", so replacing "+" with "%20" gives percent-encoded
			// spaces; a literal plus was already encoded as "%2B" and is unchanged by the replace.
			// For example "a b" becomes "a%20b".
			strValue=URLEncoder.encode(strValue1, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Fallback used only if UTF-8 is reported unsupported: it encodes just spaces and
			// angle brackets by hand.
			strValue=strValue1.replace(" ", "%20").replace("<", "%3c").replace(">", "%3e");
		}
		Log.d("bms",strValue);
		String url = String.format("https://maker.ifttt.com/trigger/%s/with/key/%s?value1=%s",EventName,iftttID,strValue);
		String strReturn="";
		HttpClient client = new DefaultHttpClient();
		
		try {
			
		HttpGet get = new HttpGet(url);

		HttpResponse response = client.execute(get);
		HttpEntity resEntity = response.getEntity();
		strReturn=EntityUtils.toString(resEntity);
		
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return strReturn;
		
	}
	
	/**
	 * POSTs the form-encoded params to the fleet service base URL plus strWebService and maps the
	 * result: the body on 200, an empty string if 200 carries no content stream, "repeat" on 500,
	 * and null on any other status or exception. Only an exception adds 1 to isConnecting and only
	 * a 200 with content resets it to 0; other statuses leave it unchanged. Most HttpURLConnection
	 * variants below follow this same flow.
	 */
	public String GetJasslinWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		URL url = null;
		
		try {
			// A malformed URL leaves url null; the openConnection call below then throws inside
			// the try, so the method logs, adds 1 to isConnecting and returns null.
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			// The read timeout of 20 seconds applies to waiting for data and the 5 second timeout
			// to establishing the connection.
			conn.setReadTimeout(20000 /*milliseconds*/);
			conn.setConnectTimeout(5000 /*milliseconds*/);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// With params null an empty body is still written, so the request remains a POST with
			// no form fields.
			if(params != null)
			{//檢查是否有夾帶參數
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				// getOutputStream has already opened the connection, so this connect() call has no
				// further effect.
				conn.connect();
			}
			else
			{
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write("");
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			int response = conn.getResponseCode();
			Log.d("bms",strWebService+":"+response);
			// Status 500 is reported as "repeat" so callers can tell a server-side rejection from
			// a network failure, which gives null.
			if (response == HttpStatus.SC_OK) {
				is = (InputStream) conn.getContent();
				if(is!=null)
				{
					isConnecting=0;
					String strReadStream=readStream(is,"UTF-8");
					return strReadStream;
				}
				else
				{
					return "";
				}
		    }
			else if(response==500)
			{
				return "repeat";
			}
			return null;
		} 
		catch (Exception e)
		{
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
			return null;
		}
		finally {
		    // Closes the stream and disconnects on every path, including the early returns above;
		    // readStream may already have closed the stream, and a second close is harmless here.
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    // Makes sure that the InputStream is closed after the app is
		    // finished using it.
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
	}
	
	/**
	 * HttpClient variant on a different fixed base URL: form-encodes params as UTF-8 with a 5
	 * second connection timeout and no read timeout set. It returns the body only on 200; every
	 * other status, including 500, gives null, and only exceptions add to isConnecting.
	 */
	public String GetNewWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://bms.bus-operator.example/KML/" + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			String strResult="";
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int iStatusCode=httpResponse.getStatusLine().getStatusCode();
			Log.d("bms",strWebService+":"+iStatusCode);
			if (iStatusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				return strResult;
			}
		} catch (Exception e) {
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same steps and result mapping as GetJasslinWebService; WebFailFcws uses it for FCWS failure
	 * reports.
	 */
	public String GetNewTCWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		URL url = null;
		
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000 /*milliseconds*/);
			conn.setConnectTimeout(5000 /*milliseconds*/);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if(params != null)
			{//檢查是否有夾帶參數
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			else
			{
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write("");
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			int response = conn.getResponseCode();
			Log.d("bms",strWebService+":"+response);
			if (response == HttpStatus.SC_OK) {
				is = (InputStream) conn.getContent();
				if(is!=null)
				{
					isConnecting=0;
					String strReadStream=readStream(is,"UTF-8");
					return strReadStream;
				}
				else
				{
					return "";
				}
		    }
			else if(response==500)
			{
				return "repeat";
			}
			return null;
		} 
		catch (Exception e)
		{
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
			return null;
		}
		finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    // Makes sure that the InputStream is closed after the app is
		    // finished using it.
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
	}
	
	/**
	 * Same flow as GetJasslinWebService, except that the response code is also kept in
	 * CheckInStatusCode for callers.
	 */
	public String GetCheckInWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		URL url = null;
		
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000 /*milliseconds*/);
			conn.setConnectTimeout(5000 /*milliseconds*/);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if(params != null)
			{//檢查是否有夾帶參數
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			else
			{
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write("");
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			int response = conn.getResponseCode();
			Log.d("bms",strWebService+":"+response);
			// Stored before the branch below, so CheckInStatusCode holds the code of the last
			// check-in response of any status, while an exception leaves the previous value in
			// place.
			CheckInStatusCode=conn.getResponseCode();
			if (response == HttpStatus.SC_OK) {
				is = (InputStream) conn.getContent();
				if(is!=null)
				{
					isConnecting=0;
					String strReadStream=readStream(is,"UTF-8");
					return strReadStream;
				}
				else
				{
					return "";
				}
		    }
			else if(response==500)
			{
				return "repeat";
			}
			return null;
		} 
		catch (Exception e)
		{
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
			return null;
		}
		finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    // Makes sure that the InputStream is closed after the app is
		    // finished using it.
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
	}
	
	/**
	 * Same flow as GetJasslinWebService, except that the response code is also kept in
	 * OpenStatusCode.
	 */
	public String GetOpenWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		URL url = null;
		
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000 /*milliseconds*/);
			conn.setConnectTimeout(5000 /*milliseconds*/);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if(params != null)
			{//檢查是否有夾帶參數
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			else
			{
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write("");
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			int response = conn.getResponseCode();
			Log.d("bms",strWebService+":"+response);
			// Stored for every response that arrives, before it is mapped to body, "repeat" or
			// null.
			OpenStatusCode=conn.getResponseCode();
			if (response == HttpStatus.SC_OK) {
				is = (InputStream) conn.getContent();
				if(is!=null)
				{
					isConnecting=0;
					String strReadStream=readStream(is,"UTF-8");
					return strReadStream;
				}
				else
				{
					return "";
				}
		    }
			else if(response==500)
			{
				return "repeat";
			}
			return null;
		} 
		catch (Exception e)
		{
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
			return null;
		}
		finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    // Makes sure that the InputStream is closed after the app is
		    // finished using it.
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
	}
	
	/**
	 * Same flow as GetJasslinWebService, except that the response code is also kept in
	 * CloseStatusCode.
	 */
	public String GetCloseWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		URL url = null;
		
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000 /*milliseconds*/);
			conn.setConnectTimeout(5000 /*milliseconds*/);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if(params != null)
			{//檢查是否有夾帶參數
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			else
			{
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write("");
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			int response = conn.getResponseCode();
			Log.d("bms",strWebService+":"+response);
			// Stored for every response that arrives, before it is mapped to body, "repeat" or
			// null.
			CloseStatusCode=conn.getResponseCode();
			if (response == HttpStatus.SC_OK) {
				is = (InputStream) conn.getContent();
				if(is!=null)
				{
					isConnecting=0;
					String strReadStream=readStream(is,"UTF-8");
					return strReadStream;
				}
				else
				{
					return "";
				}
		    }
			else if(response==500)
			{
				return "repeat";
			}
			return null;
		} 
		catch (Exception e)
		{
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
			return null;
		}
		finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    // Makes sure that the InputStream is closed after the app is
		    // finished using it.
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
	}
	
	/**
	 * Same HttpClient flow as GetNewWebService, but sent to the fleet service host on a different
	 * port from the other fleet-service methods; non-200 statuses give null.
	 */
	public String GetBE168WebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20181/" + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			String strResult="";
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int iStatusCode=httpResponse.getStatusLine().getStatusCode();
			Log.d("bms",strWebService+":"+iStatusCode);
			if (iStatusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				return strResult;
			}
		} catch (Exception e) {
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends a POST with no body and no parameters; only a 200 returns the response body, and an
	 * exception adds 1 to isConnecting.
	 */
	public String GetMonitoringWebService(String strWebService)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			String strResult="";
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int iStatusCode=httpResponse.getStatusLine().getStatusCode();
			Log.d("bms",strWebService+":"+iStatusCode);
			if (iStatusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				return strResult;
			}
		} catch (Exception e) {
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same steps and result mapping as GetJasslinWebService.
	 */
	public String GetMonitoringWebService_New(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		URL url = null;
		
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000 /*milliseconds*/);
			conn.setConnectTimeout(5000 /*milliseconds*/);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if(params != null)
			{//檢查是否有夾帶參數
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			else
			{
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write("");
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			int response = conn.getResponseCode();
			Log.d("bms",strWebService+":"+response);
			if (response == HttpStatus.SC_OK) {
				is = (InputStream) conn.getContent();
				if(is!=null)
				{
					isConnecting=0;
					String strReadStream=readStream(is,"UTF-8");
					return strReadStream;
				}
				else
				{
					return "";
				}
		    }
			else if(response==500)
			{
				return "repeat";
			}
			return null;
		} 
		catch (Exception e)
		{
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
			return null;
		}
		finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    // Makes sure that the InputStream is closed after the app is
		    // finished using it.
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
	}
	
	/**
	 * Same HttpClient flow as GetNewWebService, but a 500 status returns "repeat" instead of null.
	 */
	public String GetGPSWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://bms.bus-operator.example/KML/" + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			String strResult="";
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int iStatusCode=httpResponse.getStatusLine().getStatusCode();
			Log.d("bms",strWebService+":"+iStatusCode);
			if (iStatusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				return strResult;
			}
			else if(iStatusCode==500)
			{
				return "repeat";
			}
		} catch (Exception e) {
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same steps and result mapping as GetJasslinWebService.
	 */
	public String GetGPSTCWebService_New(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		URL url = null;
		
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000 /*milliseconds*/);
			conn.setConnectTimeout(5000 /*milliseconds*/);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if(params != null)
			{//檢查是否有夾帶參數
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			else
			{
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write("");
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			int response = conn.getResponseCode();
			Log.d("bms",strWebService+":"+response);
			if (response == HttpStatus.SC_OK) {
				is = (InputStream) conn.getContent();
				if(is!=null)
				{
					isConnecting=0;
					String strReadStream=readStream(is,"UTF-8");
					return strReadStream;
				}
				else
				{
					return "";
				}
		    }
			else if(response==500)
			{
				return "repeat";
			}
			return null;
		} 
		catch (Exception e)
		{
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
			return null;
		}
		finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    // Makes sure that the InputStream is closed after the app is
		    // finished using it.
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
	}
	
	/**
	 * Reads the stream in 1024-byte chunks until read reports end of stream, then decodes all
	 * collected bytes with the charset named by type. It closes iStream itself; any exception,
	 * including an unknown charset name, makes it return null.
	 */
	public String readStream(InputStream iStream,String type)
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int iByte=0;
		byte[] bByte = new byte[1024];
		int len = 0;
		try {
			while(true)
			{
				iByte=iStream.read(bByte);
				if(iByte < 0)
				{
					iStream.close();
					byteArrayOutputStream.close();
					return new String(byteArrayOutputStream.toByteArray(),type);
				}
				byteArrayOutputStream.write(bByte,0,iByte);
				len =len+iByte;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception e)
		{}
		return null;
	}
	
	/**
	 * Builds the form body as name=value pairs joined by "&". Names are written as given, while
	 * values are URL-encoded in UTF-8, so a value "a b" is sent as "a+b" and a null value as the
	 * text "null". An encoding exception returns an empty string.
	 */
	private String getQuery(List<NameValuePair> params) { 
		
 	    StringBuilder result = new StringBuilder(); 
 	    String s="";
 	    try{
	 	    boolean first = true; 
	  
	 	    for (NameValuePair pair : params) 
	 	    { 
	 	        if (first) 
	 	            first = false; 
	 	        else 
	 	            result.append("&"); 
	  
	 	        result.append(pair.getName()); 
	 	        result.append("="); 
	 	        result.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8")); 
	 	    }
	 	    Log.d("bms","result.toString:"+result.toString());
 	    }catch(Exception e){return s;}
 	    s=result.toString();
 	    return s;
 	} 
	
	/**
	 * Same HttpClient flow as GetGPSWebService but sent to the fleet service base URL: 200 gives
	 * the body, 500 gives "repeat", anything else null.
	 */
	public String GetGPSTCWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			String strResult="";
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int iStatusCode=httpResponse.getStatusLine().getStatusCode();
			Log.d("bms",strWebService+":"+iStatusCode);
			if (iStatusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				return strResult;
			}
			else if(iStatusCode==500)
			{
				return "repeat";
			}
		} catch (Exception e) {
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same HttpClient flow as GetGPSWebService on the same base URL: 200 gives the body, 500 gives
	 * "repeat", anything else null.
	 */
	public String GetLRMWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://bms.bus-operator.example/KML/" + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			String strResult="";
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int iStatusCode=httpResponse.getStatusLine().getStatusCode();
			Log.d("bms",strWebService+":"+iStatusCode);
			if (iStatusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				return strResult;
			}
			else if(iStatusCode==500)
			{
				return "repeat";
			}
		} catch (Exception e) {
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same steps and result mapping as GetJasslinWebService.
	 */
	public String GetTPMSTCWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		URL url = null;
		
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000 /*milliseconds*/);
			conn.setConnectTimeout(5000 /*milliseconds*/);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if(params != null)
			{//檢查是否有夾帶參數
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			else
			{
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write("");
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			int response = conn.getResponseCode();
			Log.d("bms",strWebService+":"+response);
			if (response == HttpStatus.SC_OK) {
				is = (InputStream) conn.getContent();
				if(is!=null)
				{
					isConnecting=0;
					String strReadStream=readStream(is,"UTF-8");
					return strReadStream;
				}
				else
				{
					return "";
				}
		    }
			else if(response==500)
			{
				return "repeat";
			}
			return null;
		} 
		catch (Exception e)
		{
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
			return null;
		}
		finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    // Makes sure that the InputStream is closed after the app is
		    // finished using it.
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
	}
	
	/**
	 * Same HttpClient flow as GetGPSWebService: 200 gives the body, 500 gives "repeat", anything
	 * else null.
	 */
	public String GetTPMSWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://bms.bus-operator.example/KML/" + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			String strResult="";
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int iStatusCode=httpResponse.getStatusLine().getStatusCode();
			Log.d("bms",strWebService+":"+iStatusCode);
			if (iStatusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				return strResult;
			}
			else if(iStatusCode==500)
			{
				return "repeat";
			}
		} catch (Exception e) {
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same steps and result mapping as GetJasslinWebService.
	 */
	public String GetOBDTCWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		URL url = null;
		
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000 /*milliseconds*/);
			conn.setConnectTimeout(5000 /*milliseconds*/);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if(params != null)
			{//檢查是否有夾帶參數
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			else
			{
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write("");
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			int response = conn.getResponseCode();
			Log.d("bms",strWebService+":"+response);
			if (response == HttpStatus.SC_OK) {
				is = (InputStream) conn.getContent();
				if(is!=null)
				{
					isConnecting=0;
					String strReadStream=readStream(is,"UTF-8");
					return strReadStream;
				}
				else
				{
					return "";
				}
		    }
			else if(response==500)
			{
				return "repeat";
			}
			return null;
		} 
		catch (Exception e)
		{
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
			return null;
		}
		finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    // Makes sure that the InputStream is closed after the app is
		    // finished using it.
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
	}
	
	/**
	 * Same HttpClient flow as GetGPSWebService: 200 gives the body, 500 gives "repeat", anything
	 * else null.
	 */
	public String GetOBDWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://bms.bus-operator.example/KML/" + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			String strResult="";
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int iStatusCode=httpResponse.getStatusLine().getStatusCode();
			Log.d("bms",strWebService+":"+iStatusCode);
			if (iStatusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				return strResult;
			}
			else if(iStatusCode==500)
			{
				return "repeat";
			}
		} catch (Exception e) {
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same steps and result mapping as GetJasslinWebService.
	 */
	public String GetFuelWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://www.fleet-service.example:20180/" + strWebService;
		URL url = null;
		
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000 /*milliseconds*/);
			conn.setConnectTimeout(5000 /*milliseconds*/);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if(params != null)
			{//檢查是否有夾帶參數
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			else
			{
				OutputStream os=conn.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write("");
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
			}
			int response = conn.getResponseCode();
			Log.d("bms",strWebService+":"+response);
			if (response == HttpStatus.SC_OK) {
				is = (InputStream) conn.getContent();
				if(is!=null)
				{
					isConnecting=0;
					String strReadStream=readStream(is,"UTF-8");
					return strReadStream;
				}
				else
				{
					return "";
				}
		    }
			else if(response==500)
			{
				return "repeat";
			}
			return null;
		} 
		catch (Exception e)
		{
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
			return null;
		}
		finally {
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    // Makes sure that the InputStream is closed after the app is
		    // finished using it.
		    if (conn != null) {
		        conn.disconnect();
		    }
		}
	}

	/**
	 * Same HttpClient flow as GetNewWebService on its own fixed host: only 200 returns the body,
	 * all other statuses give null.
	 */
	public String GetNecWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://203.0.113.10/KML/" + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			String strResult="";
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int iStatusCode=httpResponse.getStatusLine().getStatusCode();
			Log.d("bms",strWebService+":"+iStatusCode);
			if (iStatusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				return strResult;
			}
		} catch (Exception e) {
			Log.d("bms", strWebService+" Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The base URL is read from clsConfig.cfgEMMC at call time, so clsConfig must exist, and a
	 * changed setting applies to the next call. The connection timeout is 3 seconds, shorter than
	 * in the other methods.
	 */
	public String GetWebService(String strWebService,List<NameValuePair> params)
	{
		String strUrl = clsConfig.cfgEMMC.strWebService + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			String strResult="";
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				return strResult;
			}
		} catch (Exception e) {
			Log.d("bms", "Webservice error:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a client with default parameters, so no connection timeout is set here, unlike the
	 * other HttpClient methods; only 200 returns the body.
	 */
	public String GetWebServiceFCWS(String strWebService,List<NameValuePair> params)
	{
		String strUrl = "http://203.0.113.20/KML/" + strWebService;
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			String strResult="";
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				isConnecting=0;
				
				return strResult;
			}
		} catch (Exception e) {
			Log.d("bms", "fcws http:"+e);	
			isConnecting++;
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses strXML as UTF-8 and returns the document's root element, or null when the text is not
	 * well-formed XML. A null strXML throws a NullPointerException, which is not among the caught
	 * types and reaches the caller.
	 */
	public Element GetXML(String strXML)
	{
		Element root = null;
		try {

			InputStream inStream = new  ByteArrayInputStream(strXML.getBytes("UTF-8"));  
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			try {
				//禁止DOCTYPE，避免解析外部實體
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Reached only when the parser rejects the DOCTYPE feature; entity references are
				// then left unexpanded.
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder=factory.newDocumentBuilder();
		   
			Document document=builder.parse(inStream);
			
			root = document.getDocumentElement();
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) 
		{
		    e.printStackTrace();
		}
		catch (SAXException e) 
		{
		    e.printStackTrace();
		}
		catch (IOException e) 
		{
		    e.printStackTrace();
		}
	    
		return root;
	}
	
	@Override
	public void onBRDataReceived(LittleRedMachineData member)
	{
	}
	
	@Override
	public void onDataCallback(String strType, String strData)
	{
	}
	
	/**
	 * Counts every fix in iGpsCount and stores its accuracy as text; an accuracy under 10 metres
	 * marks the GPS state good. GpsStatusListener also writes isGPSStatusGood, so whichever
	 * callback ran last decides its value.
	 */
	private LocationListener funLL = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			iGpsCount++;
			
			float fAccuracy=location.getAccuracy();
			clsBusStatus.Gps_Accuracy=String.valueOf(fAccuracy);
			Log.d("bms", "Gps_Accuracy:"+clsBusStatus.Gps_Accuracy);
			
			// Strictly below 10: an accuracy of exactly 10.0 metres counts as not good.
			if (fAccuracy<10)
			{
				isGPSStatusGood=true;
			}
			else
			{
				isGPSStatusGood=false;
			}
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
		@Override
		public void onProviderEnabled(String provider)
		{
		}
		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};

	/**
	 * Copies each accelerometer reading's x, y and z values into clsBusStatus, overwriting the
	 * previous reading; no filtering or averaging is applied.
	 */
	private SensorEventListener sensorEL = new SensorEventListener()
	{       
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			clsBusStatus.mdt_Sensor_Gx=event.values[0];
			clsBusStatus.mdt_Sensor_Gy=event.values[1];
			clsBusStatus.mdt_Sensor_Gz=event.values[2];
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};
	
	/**
	 * On each satellite status event, counts satellites that are used in the fix and have a
	 * signal-to-noise ratio of at least 30, and marks the GPS state good when there are three or
	 * more. Other event types leave isGPSStatusGood unchanged.
	 */
	private GpsStatus.Listener GpsStatusListener = new GpsStatus.Listener()
	{

		@Override
		public void onGpsStatusChanged(int event)
		{
			switch (event)
			{
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// Passing null makes getGpsStatus return a new GpsStatus object filled with
					// the current satellite data.
					GpsStatus gpsStatus = lm.getGpsStatus(null);	//GPS狀態
				int maxSatellites = gpsStatus.getMaxSatellites();//取得最大可蒐尋到的衛星數目
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();//取得迭代器然後進行迴圈，會慢慢取得每顆衛星
				int count = 0;					//計數目前搜尋到幾顆衛星
				// The loop stops at the end of the satellite list, or once count exceeds the
				// maximum satellite count the receiver reports.
				while (iters.hasNext() && count <= maxSatellites)//如果有下一個衛星，而且搜尋到衛星數目沒有大於最大可搜尋到衛星數目的話
				{				
					GpsSatellite s = iters.next();	//取得衛星
					if(s.getSnr() >= 30 && s.usedInFix()){//如果訊號雜音比大於等於30而且有被使用於定位的話
						count++;				//數目++
					}	
				}					
				// Example: satellites with SNR 35, 32, 28 and 40, all used in the fix, give a
				// count of 3, since 28 is below 30, so the state becomes good; with only two
				// passing it becomes not good.
				if(count>=3)//三顆以上衛星代表訊號良好
				{
					isGPSStatusGood=true;
				}
				else
				{
					isGPSStatusGood=false;
				}
			}
		}
	};
}
