package com.pelledor.bms;

import android.app.Activity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds station arrival and departure reports and sends them through globalVariable. sdf1 and
 * globalVariable must be set before any runnable here runs, or the first format or lookup throws.
 */
public class TaskOpenActivity extends Activity{
	
	   private boolean isRunning = false;
	   private GlobalVariable globalVariable;
	   private Date dt1;
       private String StationDate;
       private String StationDateETC;
       private String StationDateRecordETC8;
       private SimpleDateFormat sdf1;
       /**
        * These start as "" and are sent as they are if no station has been recorded yet.
        */
       private String SendStationIDIn = "" ,  SendStationIDOut = "" , SendStationIDOut1 = "" ;
       /**
        * Several ETC runnables write this field and StationDateETC. A runnable that reads
        * StationDateETC later can pick up another one's time if they run together.
        */
       private Date dt1ETC ;
       private Date dtRecordETC8 ;
       private String SendStationInLat = "" ,  SendStationInLong = "";
       private String SendStationOutLat = "" ;
       private String SendStationOutLong = "";
       private double RouteETCInLati;
       private double RouteETCInLong;
       private double RouteETCOutLati;
       private double RouteETCOutLong;
       private double RouteETCOutLati1;
       private double RouteETCOutLong1;
   
       private Runnable runRecordETC8 = new Runnable()
       {
          @Override
          public void run()
          {
        	  dtRecordETC8 = new Date(System.currentTimeMillis());
  		    StationDateRecordETC8 = sdf1.format(dtRecordETC8.getTime());
  		    
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			// A non-empty LRMBusNo takes precedence over the configured bus number. Every runnable
			// here applies the same rule.
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateRecordETC8));
			nameValuePairs.add(new BasicNameValuePair("onsite","false"));
			// station_id always uses the configured bus number with "/For_In", even when bus_no
			// above was taken from LRMBusNo.
			nameValuePairs.add(new BasicNameValuePair("station_id",String.valueOf(globalVariable.clsConfig.cfgEMMC.strBusNo)+"/For_In"));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));
    
			int iTryCount = 0;
			String strXML = null;
			// Stops after 10 failed calls, but the 13 s sleep runs after every attempt, including
			// a successful one, so a run takes 13 s to 130 s.
			while((strXML == null) && (iTryCount < 10)){
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
				if(strXML == null){
					iTryCount++;
				}
				globalVariable.Sleep(13000);
			}
          }
       };	
       
       private Runnable runStationIn = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1 = new Date(System.currentTimeMillis());
    		StationDate = sdf1.format(dt1.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("enter_date",StationDate));//到站進站
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));
			nameValuePairs.add(new BasicNameValuePair("now_station",globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopUID));
	        // On the last station there is no following stop, so next_station is sent empty. This
	        // check also keeps iStationIndex + 1 inside cbs.
	        if (globalVariable.iStationIndex >= globalVariable.iStationCount - 1) {
	        	nameValuePairs.add(new BasicNameValuePair("next_station", ""));
	        }
	        else {
				nameValuePairs.add(new BasicNameValuePair("next_station", globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex + 1].strStopUID));
	        }
			// Reads the count for the current index, so iStationIndex must be valid for
			// iDownPeople as well as cbs.
			nameValuePairs.add(new BasicNameValuePair("Getoff_Counter",String.valueOf(globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex])));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

            // A stored VPK of "0" means none is set, so the UUID is sent in its place.
            if(globalVariable.strBusVPK.equals("0")){	
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
            }else{
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
            }
            nameValuePairs.add(new BasicNameValuePair("latitude",SendStationInLat));//經緯度
            nameValuePairs.add(new BasicNameValuePair("longitude",SendStationInLong));
            
			String strXML = null;
			// nameValuePairs is already built from the index at this point. Retries resend the
			// same values even if the station changes.
			int iStationIndexTemp = globalVariable.iStationIndex;
			// The index is copied before looping so the loop keeps watching the flag of the
			// station it was started for, even if iStationIndex moves on. There is no attempt
			// limit: it ends only on a non-null reply or when isSendStationIn is cleared for that
			// station.
			while ((strXML == null) && (globalVariable.clsVaoucher.cbs[iStationIndexTemp].isSendStationIn)) {
				// While isConnecting is above 5 no request is made; the loop only sleeps 1 s and
				// checks again.
				if (globalVariable.isConnecting <= 5) {
					strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/UpdateBUSNowStation", nameValuePairs);
				}
				if(strXML == null){
					Thread.yield();
					globalVariable.SleepMain(1000);
				}
			}
          }
       };	
       
       private Runnable runStationInETC1 = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("enter_date",StationDateETC));
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));
			nameValuePairs.add(new BasicNameValuePair("now_station",SendStationIDIn));
			// ETC sends use the fixed "arrival" for next_station and the ETC station ID, not the
			// cbs stop list.
			nameValuePairs.add(new BasicNameValuePair("next_station","arrival"));
			nameValuePairs.add(new BasicNameValuePair("Getoff_Counter","0"));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));
            if(globalVariable.strBusVPK.equals("0")){	
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
            }else{
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
            }
            nameValuePairs.add(new BasicNameValuePair("latitude",String.valueOf(RouteETCInLati)));
            nameValuePairs.add(new BasicNameValuePair("longitude",String.valueOf(RouteETCInLong)));
            
 		    String strXML = null;
 		   int iStationIndexETCTemp = globalVariable.iStationETCIndex;
		   // Watches isSendStationIn1 of the entry picked by iStationETCIndex, not iStationIndex.
		   while((strXML == null)&&(globalVariable.clsVaoucher.cbs[iStationIndexETCTemp].isSendStationIn1)){
			   if(globalVariable.isConnecting <= 5){
			      strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/UpdateBUSNowStation", nameValuePairs);
			   }
			   if(strXML == null){
				   Thread.yield();
				   globalVariable.SleepMain(1000);
			   }
		   }
          }
       };	
       
       private Runnable runStationInETC = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateETC));     
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));   			
			// Joined with "/". For example, ID "A12", 25.03, 121.5 and distance "3.2" give
			// "A12/25.03/121.5/3.2". A coordinate that was never set prints as "0.0".
			nameValuePairs.add(new BasicNameValuePair("station_id",SendStationIDIn + "/" +String.valueOf(RouteETCInLati)+ "/" +String.valueOf(RouteETCInLong)+"/"+String.valueOf(globalVariable.strTripDistance))); 			
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

			// One call only. The reply is ignored and nothing is retried, unlike the
			// UpdateBUSNowStation senders.
			globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
          }
       };
       
       private Runnable runStationInETCTrip = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateETC));     
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));   			
			nameValuePairs.add(new BasicNameValuePair("station_id",SendStationIDIn + "/Trip/" +String.valueOf(globalVariable.strTripDistance))); 			
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

			globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
          }
       };
       
       private Runnable runStationOut = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1 = new Date(System.currentTimeMillis());
    		StationDate = sdf1.format(dt1.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("enter_date",StationDate));
			nameValuePairs.add(new BasicNameValuePair("onsite","false"));
			nameValuePairs.add(new BasicNameValuePair("now_station",globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopUID));
	        if (globalVariable.iStationIndex >= globalVariable.iStationCount - 1) {
	        	nameValuePairs.add(new BasicNameValuePair("next_station", ""));
	        }
	        else {
				nameValuePairs.add(new BasicNameValuePair("next_station", globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex + 1].strStopUID));
	        }
	        // Departures send an empty count. Only arrivals report the people getting off.
	        nameValuePairs.add(new BasicNameValuePair("Getoff_Counter", ""));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));
            if(globalVariable.strBusVPK.equals("0")){	
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
            }else{
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
            }
            nameValuePairs.add(new BasicNameValuePair("latitude",SendStationOutLat));
            nameValuePairs.add(new BasicNameValuePair("longitude",SendStationOutLong));    
            
    		String strXML = null;
    		int iStationIndexTemp = globalVariable.iStationIndex;
    		// Same retry rule as the arrival loop, but it watches isSendStationOut, so clearing
    		// that flag is the only way to stop an unanswered send.
    		while ((strXML == null) && (globalVariable.clsVaoucher.cbs[iStationIndexTemp].isSendStationOut)) {
    			if (globalVariable.isConnecting <= 5) {
    				strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/UpdateBUSNowStation", nameValuePairs);
    			}
    			if(strXML == null){
    				Thread.yield();
    				globalVariable.SleepMain(1000);
    			}		
    		}
          }
       };	
       
       private Runnable runStationOutETC2 = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("enter_date",StationDateETC));
			nameValuePairs.add(new BasicNameValuePair("onsite","false"));
			nameValuePairs.add(new BasicNameValuePair("now_station",SendStationIDOut));
			nameValuePairs.add(new BasicNameValuePair("next_station","arrival"));
	        nameValuePairs.add(new BasicNameValuePair("Getoff_Counter", ""));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));
            if(globalVariable.strBusVPK.equals("0")){	
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
            }else{
            	nameValuePairs.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
            }
            nameValuePairs.add(new BasicNameValuePair("latitude",String.valueOf(RouteETCOutLati)));
            nameValuePairs.add(new BasicNameValuePair("longitude",String.valueOf(RouteETCOutLong)));    
            
 		    String strXML = null;
 		   int iStationIndexETCTemp = globalVariable.iStationETCIndex;
		   // Watches isSendStationOut1 of the entry picked by iStationETCIndex.
		   while((strXML == null)&&(globalVariable.clsVaoucher.cbs[iStationIndexETCTemp].isSendStationOut1)){
			   if(globalVariable.isConnecting <= 5){
				   strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/UpdateBUSNowStation", nameValuePairs);
			   }
			   if(strXML == null){
				   Thread.yield();
				   globalVariable.SleepMain(1000);
			   }		
		   }
          }
       };	
       
       
       private Runnable runStationOutETC = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateETC));     
			nameValuePairs.add(new BasicNameValuePair("onsite","false"));   			
			nameValuePairs.add(new BasicNameValuePair("station_id",SendStationIDOut + "/" +String.valueOf(RouteETCOutLati)+ "/" +String.valueOf(RouteETCOutLong)+"/"+String.valueOf(globalVariable.strTripDistance)));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

			globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
          }
       };	
       
       private Runnable runStationOutETC1 = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateETC));     
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));   			
			// The literal tag after the ID separates this record from the runStationOutETC1000
			// one, since both use SendStationIDOut1 and the same coordinates.
			nameValuePairs.add(new BasicNameValuePair("station_id",SendStationIDOut1 +"進站"+ "/" +String.valueOf(RouteETCOutLati1)+ "/" +String.valueOf(RouteETCOutLong1)+"/"+String.valueOf(globalVariable.strTripDistance)));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

			globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
          }
       };	
       
       private Runnable runStationOutETC1000 = new Runnable()
       {
          @Override
          public void run()
          {
        	dt1ETC = new Date(System.currentTimeMillis());
    		StationDateETC = sdf1.format(dt1ETC.getTime());
    		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			if(globalVariable.LRMBusNo.equals(""))
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.clsConfig.cfgEMMC.strBusNo));	
			}else
			{
				nameValuePairs.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));	
			}
			nameValuePairs.add(new BasicNameValuePair("datetime",StationDateETC));     
			nameValuePairs.add(new BasicNameValuePair("onsite","true"));   			
			// Same payload as runStationOutETC1 except for the literal tag after the ID.
			nameValuePairs.add(new BasicNameValuePair("station_id",SendStationIDOut1 + "大於1000"+ "/" +String.valueOf(RouteETCOutLati1)+ "/" +String.valueOf(RouteETCOutLong1)+"/"+String.valueOf(globalVariable.strTripDistance)));
			nameValuePairs.add(new BasicNameValuePair("trip_distance",String.valueOf(globalVariable.strTripDistance)));

			globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", nameValuePairs);
          }
       };	       
  
       private Runnable runStationTimer = new Runnable() {
           @Override
           public void run() {
           	// Checked only once per cycle, so the loop can send one more message up to 10 s after
           	// isRunning is cleared.
           	while(isRunning){
           		SendMsg("SetStation", "ok");  //10秒接收到站資訊
           		globalVariable.Sleep(10000);
           	}
           }
       };
       
}
