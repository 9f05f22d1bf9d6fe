/*
 * Builds the bus's status reports and sends them to the web service, each as a Runnable that
 * blocks whatever thread runs it. All tasks read live values from the shared globalVariable, such
 * as driver ID, car IDs, GPS position, speed, route direction and station index. They also read
 * this class's dee/event string fields, which have to be filled before a record or raw-data task
 * starts. The periodic report packs a binary frame and sends it over the socket. The other tasks
 * post name/value pairs to web-service endpoints and retry while the call returns null. The
 * power-off task retries a limited number of times and then powers the device off.
 */
package com.pelledor.bms;

import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// Fields and Runnable tasks that build and send the periodic, route, station, power-off and
// record reports to the web service.
// Member used here but declared elsewhere in the class:
//   private void writeToSDFile(String text, byte[] buffer, int length)
public class ClassThread {
	/**
	 * Not read by any task here; each task that needs a timestamp builds its own local strDate.
	 */
	private String strDate;
	/**
	 * Sent as the Command value by runTCERecord and as the RawDataHex value by runTCESendHex, so
	 * it must be set before either task runs.
	 */
	private String dee = "";
	private String event = "";
	/**
	 * The MaxWin0x08 and MaxWin0x08_1 pairs each feed their own record task, so two records can be
	 * pending without overwriting dee/event or each other.
	 */
	private String deeMaxWin0x08 = "";
	private String eventMaxWin0x08 = "";
	private String deeMaxWin0x08_1 = "";
	private String eventMaxWin0x08_1 = "";
	/**
	 * Shared state that every task reads and writes: configuration, GPS and bus status, packet
	 * counters and flags, the socket, and the web-service helper.
	 */
	private GlobalVariable globalVariable;
	
	
		/**
		 * Runs only when tPackage.isRegister is true; otherwise it returns without sending
		 * anything.
		 */
		private Runnable runTCE04 = new Runnable() {  //定時回報
			
			@Override
			public void run() {
				if(globalVariable.tPackage.isRegister)
				{	
					byte[] dataRegister0x04 = new byte[1024];					
					// The sequence number cycles through 0..99: at 99 it is set to -1 and then
					// incremented to 0, and 42 becomes 43.
					if(globalVariable.tPackage.lCount0x04 == 99)
						globalVariable.tPackage.lCount0x04 = -1;
					globalVariable.tPackage.lCount0x04++;
					// lCount always ends equal to the new counter value: when the counter is 0 the
					// test fails and lCount stays 0, and otherwise it is copied.
					int lCount = 0;
					if(lCount != globalVariable.tPackage.lCount0x04)
						lCount = globalVariable.tPackage.lCount0x04;
					Log.d("bmsdev","lCount0x04:" + lCount);
					try{
						// The success flag for this sequence slot is cleared before sending, so
						// the check after the wait only sees a success recorded during this send;
						// any exception here, such as an index past the array, is ignored.
						if(globalVariable.tPackage.is0x04SuccessPTX[lCount])
							globalVariable.tPackage.is0x04SuccessPTX[lCount] = false;
					}
					catch(Exception e)
					{
						
					}	
					
					// A driver ID in the SD config that does not parse as a long, or is null,
					// makes the catch use the fixed fallback ID.
					try{
						globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
					}
                    catch(Exception e)
					{
                    	globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = Long.valueOf("40058");
					}
					globalVariable.tPackage.mTceHeader0x04.CustomerID0x04 = globalVariable.CustomerIDRecv;
					globalVariable.tPackage.mTceHeader0x04.CarID0x04 = globalVariable.CarIDRecv;//公車車號
					// The header is packed first with message type 4 and the sequence number;
					// MsgID04 is then appended at the returned offset, so iIndex ends as the total
					// frame length.
					int iIndex = globalVariable.tPackage.mTceHeader0x04.ReadByte((byte) 4, dataRegister0x04, 0, globalVariable.tPackage.lCount0x04);
					iIndex = globalVariable.tPackage.MsgID04.ReadByte(dataRegister0x04, iIndex);
					
					// The frame is written to the SD log before it goes on the socket, so failed
					// sends still leave a record.
					writeToSDFile("定時回報發送", dataRegister0x04, iIndex);
					Log.d("bmsdev","定時回報iIndex:" + iIndex);
					// 5000 is passed to TCE_Command together with the frame and its length.
					globalVariable.clsSocket.TCE_Command(dataRegister0x04, iIndex, 5000);
					// The fixed three-second wait gives the success flag time to change before it
					// is read; a reply arriving later is reported as a failure.
					globalVariable.Sleep(3000);
					if(globalVariable.tPackage.is0x04SuccessPTX[lCount])
						Log.d("bmsdev","定時回報發送成功");					
					else
						Log.d("bmsdev","定時回報發送失敗");					
				}	
			}
		};
		
		
		
		
		
		/**
		 * Reports the current route and direction, and retries every 6 s with no limit until the
		 * service returns a non-null string.
		 */
		private Runnable runTCEModifyRoute = new Runnable() { 
			
			@Override
			public void run() {
				String ReturnString = null;
				String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
				Log.d("bmsdev","車牌:" + BusNo);
				String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
							
					while(ReturnString == null)
					{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
				        params.add(new BasicNameValuePair("CarID", globalVariable.CarIDWebservice));
				        params.add(new BasicNameValuePair("DriverID", StrUserID));
				        // The route ID and branch are fixed values, not read from configuration.
				        params.add(new BasicNameValuePair("RouteID", "154"));
				        // Direction comes from the active voucher entry: "R" sends RouteDirect 2,
				        // and any other value sends 1.
				        if(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str往返.equals("R"))
				        	params.add(new BasicNameValuePair("RouteDirect", "2"));
				        else				        
				        	params.add(new BasicNameValuePair("RouteDirect", "1"));
				        params.add(new BasicNameValuePair("RouteBranch", "0"));
				        // A null return counts as failure and triggers the retry; any non-null
				        // string, whatever its content, ends the loop.
				        ReturnString = globalVariable.GetGPSTCWebService("PTX_Taichung.asmx/ModifyRoute", params);						
						if(ReturnString == null)
						{
							Thread.yield();
							globalVariable.SleepMain(6000);
						}					
					}
					
				}
		};
		
		
		
		/**
		 * Sends a regular position report and retries every 6 s without limit until the service
		 * answers.
		 */
		private Runnable runTCERegularReport = new Runnable() { 
			
			@Override
			public void run() {
				String ReturnString = null;
				String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
				Log.d("bmsdev","車牌:" + BusNo);
				String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
							
					while(ReturnString == null)
					{
						// The parameter list is rebuilt on every attempt, so each retry carries
						// the latest GPS position, speed and duty status.
						List<NameValuePair> params = new ArrayList<NameValuePair>();
				        params.add(new BasicNameValuePair("CarID", globalVariable.CarIDWebservice));
				        params.add(new BasicNameValuePair("DriverID", StrUserID));

				        
				        params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
				        params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));	
				        params.add(new BasicNameValuePair("Direction", String.valueOf(globalVariable.tGPS.iDirection)));
				        params.add(new BasicNameValuePair("Speed", String.format("%d", globalVariable.clsBusStatus.Gps_Speed)));		
				        // AvgSpeed is filled from the same Gps_Speed value as Speed.
				        params.add(new BasicNameValuePair("AvgSpeed", String.format("%d", globalVariable.clsBusStatus.Gps_Speed)));
				        params.add(new BasicNameValuePair("DutyStatus", String.valueOf(globalVariable.tPackage.mTceMonitor.DutyStatus)));
				        params.add(new BasicNameValuePair("BusStatus", "1"));	
				        ReturnString = globalVariable.GetGPSTCWebService("PTX_Taichung.asmx/RegularReport", params);						
						if(ReturnString == null)
						{
							Thread.yield();
							globalVariable.SleepMain(6000);
						}						
					}
					
				}
		};
		
		/**
		 * Sends the shutdown report and then always powers the device off, whether or not the
		 * report got through.
		 */
		private Runnable runTCEPowerOff = new Runnable() { 
			
			@Override
			public void run() {
				String ReturnString = null;
				String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
				Log.d("bmsdev","車牌:" + BusNo);
				String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
				// Counts failed shutdown calls so that a dead connection cannot stop the
				// power-off.
				int iPowerIndex = 0;
					while(ReturnString == null)
					{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
				        params.add(new BasicNameValuePair("CarID", globalVariable.CarIDWebservice));
				        params.add(new BasicNameValuePair("DriverID", StrUserID));
				        
				        params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
				        params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));	
				        params.add(new BasicNameValuePair("Direction", String.valueOf(globalVariable.tGPS.iDirection)));
				        params.add(new BasicNameValuePair("Speed", String.format("%d", globalVariable.clsBusStatus.Gps_Speed)));		

				        params.add(new BasicNameValuePair("DutyStatus", "1"));
				        params.add(new BasicNameValuePair("BusStatus", "1"));
				        try
						{
				        // Mileage keeps only the whole part of OBDTotalKM, so "12345.6" becomes
				        // "12345"; a value without a dot (indexOf returns -1) or a null value
				        // throws, and "0" is sent instead.
				        params.add(new BasicNameValuePair("Mileage", globalVariable.OBDTotalKM.substring(0,globalVariable.OBDTotalKM.indexOf("."))));
						}
						catch(Exception e)
		                {
						params.add(new BasicNameValuePair("Mileage", "0"));
		                }
				        params.add(new BasicNameValuePair("PSDReconnect", "0"));	
				        params.add(new BasicNameValuePair("RPacketRatio", "100"));						
				        params.add(new BasicNameValuePair("GPSRatio", "100"));	
				        
				        ReturnString = globalVariable.GetGPSTCWebService("PTX_Taichung.asmx/Shutdown", params);						
						// Each failure waits twice, once here and once below, so one failed
						// attempt costs about 12 s plus the call time.
						if(ReturnString == null)
						{
							
							Thread.yield();
							globalVariable.SleepMain(6000);
						}
						
						if(ReturnString == null)
						{
						   // give up after repeated failures so the device still powers off
						   iPowerIndex++;
						   // The counter passes 10 on the eleventh failure, which gives roughly 11
						   // × 12 s, about two minutes, of retries before giving up.
						   if(iPowerIndex > 10)
						   {
							   // A non-null placeholder ends the loop the same way a real reply
							   // would.
							   ReturnString = "power off";
						   }
						   Thread.yield();
						   globalVariable.SleepMain(6000);
						}
						else
						{
							Log.d("bmsdev","send power off ok1");
						}
				        
					}
					Log.d("bmsdev","run power off");
					// Waits 3 s after the report or after giving up, and only then cuts power.
					globalVariable.SleepMain(3000);
					globalVariable.mpm.powerDeviceOff();
				}
		};
		
		/**
		 * Reports arrival at a station, with InOut set to 1, and retries every 6 s without limit
		 * until the service answers.
		 */
		private Runnable runTCEStationIn = new Runnable() { 
			
			@Override
			public void run() {				
				String ReturnString = null;
				String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
				Log.d("bmsdev","車牌:" + BusNo);
				String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
							
					while(ReturnString == null)
					{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("CarID", globalVariable.CarIDWebservice));
				        params.add(new BasicNameValuePair("DriverID", StrUserID));
				        
				        params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));						
				        params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));	
				        params.add(new BasicNameValuePair("Direction", String.valueOf(globalVariable.tGPS.iDirection)));
				        params.add(new BasicNameValuePair("Speed", String.format("%d", globalVariable.clsBusStatus.Gps_Speed)));	
				        try
						{
				        params.add(new BasicNameValuePair("Mileage", globalVariable.OBDTotalKM.substring(0,globalVariable.OBDTotalKM.indexOf("."))));
						}
						catch(Exception e)
		                {
						params.add(new BasicNameValuePair("Mileage", "0"));
		                }
				        params.add(new BasicNameValuePair("DutyStatus", "1"));
				        params.add(new BasicNameValuePair("BusStatus", String.valueOf(globalVariable.tPackage.mTceMonitor.BusStatus)));	
				        
				        params.add(new BasicNameValuePair("RouteID", "154"));
				        if(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str往返.equals("R"))
				        	params.add(new BasicNameValuePair("RouteDirect", "2"));
				        else				        
				        	params.add(new BasicNameValuePair("RouteDirect", "1"));
				        params.add(new BasicNameValuePair("RouteBranch", "0"));
				        
				        // The station comes from cbs at the global iStationIndex, so that index
				        // must be set to the arrived station before this task runs.
				        params.add(new BasicNameValuePair("StationID", globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopID));	
				        params.add(new BasicNameValuePair("InOut", "1"));	
				        params.add(new BasicNameValuePair("DoorOpen", "0"));	
				        Log.d("bmsdev", "進站回報params:" + params);
				        // Arrival and departure post to the same GetinReport endpoint; only the
				        // InOut value tells them apart.
				        ReturnString = globalVariable.GetGPSTCWebService("PTX_Taichung.asmx/GetinReport", params);							
				        if(ReturnString == null)
						{
							Thread.yield();
							globalVariable.SleepMain(6000);
						}
					}		
					
				}
		};
		
		
		/**
		 * Reports leaving a station with InOut set to 0; apart from that it sends the same
		 * parameters as the arrival task.
		 */
		private Runnable runTCEStationOut = new Runnable() { 
			
			@Override
			public void run() {				
				String ReturnString = null;
				String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
				Log.d("bmsdev","車牌:" + BusNo);
				String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
							
					while(ReturnString == null)
					{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("CarID", globalVariable.CarIDWebservice));
				        params.add(new BasicNameValuePair("DriverID", StrUserID));
				        
				        
				        params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));						
				        params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));	
				        params.add(new BasicNameValuePair("Direction", String.valueOf(globalVariable.tGPS.iDirection)));
				        params.add(new BasicNameValuePair("Speed", String.format("%d", globalVariable.clsBusStatus.Gps_Speed)));	
				        try
						{
				        params.add(new BasicNameValuePair("Mileage", globalVariable.OBDTotalKM.substring(0,globalVariable.OBDTotalKM.indexOf("."))));
						}
						catch(Exception e)
		                {
						params.add(new BasicNameValuePair("Mileage", "0"));
		                }
				        params.add(new BasicNameValuePair("DutyStatus", "1"));
				        params.add(new BasicNameValuePair("BusStatus", String.valueOf(globalVariable.tPackage.mTceMonitor.BusStatus)));	
				        
				        params.add(new BasicNameValuePair("RouteID", "154"));
				        if(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str往返.equals("R"))
				        	params.add(new BasicNameValuePair("RouteDirect", "2"));
				        else				        
				        	params.add(new BasicNameValuePair("RouteDirect", "1"));
				        params.add(new BasicNameValuePair("RouteBranch", "0"));
				        
				        // Reads iStationIndex when each attempt is built, so a change made during
				        // the retries is included in the next attempt.
				        params.add(new BasicNameValuePair("StationID", globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopID));	
				        params.add(new BasicNameValuePair("InOut", "0"));						
				        
				        params.add(new BasicNameValuePair("DoorOpen", "0"));					     
				        Log.d("bmsdev", "出站回報params:" + params);
				        ReturnString = globalVariable.GetGPSTCWebService("PTX_Taichung.asmx/GetinReport", params);							
				        if(ReturnString == null)
						{
							Thread.yield();
							globalVariable.SleepMain(6000);
						}						
					}					
				}
		};
		
		/**
		 * Sends the hex string in dee as raw data and retries every 6 s without limit.
		 */
		private Runnable runTCESendHex = new Runnable() { 
			
			@Override
			public void run() {				
				String ReturnString = null;
				String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
				Log.d("bmsdev","車牌:" + BusNo);
				String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		    	Date dt = new Date();  
		    	String strDate;
		    	// With an unverified clock, the stored strTodayDate replaces the date part: the
		    	// substring starts at the space, so " 13:45:07" is appended to it.
		    	if(globalVariable.isDateCorrect)
		    		strDate = sdf.format(dt.getTime());
		    	else
		    	{
		    		strDate = globalVariable.strTodayDate + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));			    		
		    	}					
				
					// The parameter list is built once before the loop, so every retry resends the
					// dee value read at that moment, even if dee changes later.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("RawDataHex", dee));
					while(ReturnString == null)
					{
						
				        ReturnString = globalVariable.GetGPSTCWebService("PTX_Taichung.asmx/SendRawData", params);							
				        if(ReturnString == null)
						{
							Thread.yield();
							globalVariable.SleepMain(6000);
						}					
					}					
				}
		};
		
		
		/**
		 * Sends dee and event to the record service at most three times, and stops early on the
		 * first non-null reply.
		 */
		private Runnable runTCERecord = new Runnable() { 
			
			@Override
			public void run() {				
				String ReturnString = null;
				String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
				Log.d("bmsdev","車牌:" + BusNo);
				String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		    	Date dt = new Date();  
		    	String strDate;
		    	if(globalVariable.isDateCorrect)
		    		strDate = sdf.format(dt.getTime());
		    	else
		    	{
		    		strDate = globalVariable.strTodayDate + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));			    		
		    	}					
				
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("bus_no", BusNo));
					// RequestTime is fixed before the first attempt, so all retries carry the same
					// timestamp.
					params.add(new BasicNameValuePair("RequestTime", strDate));	
					params.add(new BasicNameValuePair("Event", event));
					params.add(new BasicNameValuePair("Command", dee));
					int iCount = 0;
					// iCount only counts failures, so three null replies end the loop; a success
					// ends it by making ReturnString non-null.
					while(ReturnString == null && iCount < 3)
					{						
				        ReturnString = globalVariable.GetGPSTCWebService("Record.asmx/Record_PTX_Taichung", params);
				        if(ReturnString == null)
				        {
				        	iCount++;
				        }							
				        // The 13 s sleep follows every attempt, including a successful one, so the
				        // task takes at least 13 s and up to 39 s plus call times when every
				        // attempt fails.
				        globalVariable.Sleep(13000);
					}	
					
				}
		};
		
		/**
		 * Same flow as runTCERecord, but it sends the eventMaxWin0x08_1 and deeMaxWin0x08_1 pair
		 * instead of event and dee.
		 */
		private Runnable runTCERecord_MaxWin0x08_1 = new Runnable() { 
			
			@Override
			public void run() {				
				String ReturnString = null;
				String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
				Log.d("bmsdev","車牌:" + BusNo);
				String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		    	Date dt = new Date();  
		    	String strDate;
		    	if(globalVariable.isDateCorrect)
		    		strDate = sdf.format(dt.getTime());
		    	else
		    	{
		    		strDate = globalVariable.strTodayDate + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));			    		
		    	}					
				
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("bus_no", BusNo));
					params.add(new BasicNameValuePair("RequestTime", strDate));	
					params.add(new BasicNameValuePair("Event", eventMaxWin0x08_1));
					params.add(new BasicNameValuePair("Command", deeMaxWin0x08_1));
					int iCount = 0;
					while(ReturnString == null && iCount < 3)
					{						
				        ReturnString = globalVariable.GetGPSTCWebService("Record.asmx/Record_PTX_Taichung", params);
				        if(ReturnString == null)
				        {
				        	iCount++;
				        }							
				        globalVariable.Sleep(13000);
					}	
					
				}
		};
		
		/**
		 * Same flow as runTCERecord, but it sends the eventMaxWin0x08 and deeMaxWin0x08 pair.
		 */
		private Runnable runTCERecord_MaxWin0x08 = new Runnable() { 
			
			@Override
			public void run() {				
				String ReturnString = null;
				String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
				Log.d("bmsdev","車牌:" + BusNo);
				String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		    	Date dt = new Date();  
		    	String strDate;
		    	if(globalVariable.isDateCorrect)
		    		strDate = sdf.format(dt.getTime());
		    	else
		    	{
		    		strDate = globalVariable.strTodayDate + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));			    		
		    	}					
				
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("bus_no", BusNo));
					params.add(new BasicNameValuePair("RequestTime", strDate));	
					params.add(new BasicNameValuePair("Event", eventMaxWin0x08));
					// All three record tasks post to the Record_PTX_Taichung endpoint; only the
					// Event and Command values differ.
					params.add(new BasicNameValuePair("Command", deeMaxWin0x08));
					int iCount = 0;
					while(ReturnString == null && iCount < 3)
					{						
				        ReturnString = globalVariable.GetGPSTCWebService("Record.asmx/Record_PTX_Taichung", params);
				        if(ReturnString == null)
				        {
				        	iCount++;
				        }							
				        // As in the other record tasks, the wait follows every attempt, so the
				        // thread is held for at least 13 s.
				        globalVariable.Sleep(13000);
					}	
					
				}
		};
}
