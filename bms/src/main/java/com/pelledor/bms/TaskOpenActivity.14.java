package com.pelledor.bms;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskOpenActivity extends Activity {
	
	private double RouteETCInMeter1;
	private double RouteETCInMeter2;
	private double RouteETCOutLati;
	private double RouteETCOutLati1;
	private double RouteETCOutLong;
	private double RouteETCOutLong1;
	private double RouteETCOutMeter;
	private double StationOutMeter;
	
	private GlobalVariable globalVariable;
	
	private Thread mThread_RecordETC6 = null;
	private Thread mThread_RecordETC7 = null;
	private Thread mThread_StationOutETC = null;
	private Thread mThread_Again3 = null;	
	private Thread mThread_Wait = null;
	
	private MediaPlayer mp14 , mp15 ,mp21, mp23, mp37;
	
	
	private float InRadius3 = 40; 				//RouteIn 進站距離 公尺
	private float OutRadius = 50; 				//StationOut 離站距離 公尺
	private TceSTA.ClassRoute staRoute = null;
	private double EARTH_RADIUS = 6378137.0;	//地球半徑	
	private boolean ConTicketCheck = true; 		//超商票讀取判斷
	private boolean TicketCheck = true;
	
	private String SendStationIDOut = "";
	private String SendStationIDOut1 = "";
	private boolean isHigh1000 = false;
	private String SendRecordETC2 = "";
	private String SendRecordETC3 = "";	
	private String SendStationOutLat = "";
	private String SendStationOutLong = "";
	
	private int iIndex = 0; 	
	public String ErrorMsg = "";
	private String ticket_SN = "";
	private String regEx = "[-_`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

		
	
	/**
	 * Decides whether boarding at cbs[iIndex] has ended. Returns true when within InRadius3, when
	 * 2000 m or more away, or when iStationIndex has already reached the stop. Any true result
	 * also starts an upload thread.
	 */
	private boolean RouteETCOut1(int iIndex){
		
		boolean RouteETCOutSucc1 = false;
		
		// GetOffFlag "false" measures from strLati/strLong, otherwise from strLati1/strLong1. Null
		// or non-numeric coordinates throw from Double.parseDouble.
		if(globalVariable.clsVaoucher.cbs[iIndex].GetOffFlag.equals("false")){								
			RouteETCInMeter1 = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong), 
									globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);		
			RouteETCOutLati1 = globalVariable.tGPS.GPS_Lati;
			RouteETCOutLong1 = globalVariable.tGPS.GPS_Long;
		}else{
			RouteETCInMeter1 = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati1), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong1), 
									globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);
			RouteETCOutLati1 = globalVariable.tGPS.GPS_Lati;
			RouteETCOutLong1 = globalVariable.tGPS.GPS_Long;
		}
		
		//產生進站(上車)結束判斷解析度
		try{
			// Any parse failure, including a null InRadius1, falls back to 40 m. The radius is
			// reset on every call and never carries over from a previous stop.
			InRadius3 = Float.valueOf(globalVariable.clsVaoucher.cbs[iIndex].InRadius1);
		}catch(Exception e){
			InRadius3 = 40;
		}
		
		// When both coordinate pairs are equal, reaching this stop is enough. Otherwise
		// iStationIndex must be past it, at iIndex+1 or more.
		if(globalVariable.clsVaoucher.cbs[iIndex].strLati.equals(globalVariable.clsVaoucher.cbs[iIndex].strLati1)){
			//使用同個站位進行進出站判斷
			if(RouteETCInMeter1 <= InRadius3 || RouteETCInMeter1 >= 2000 || globalVariable.iStationIndex >= iIndex){
				RouteETCOutSucc1 = true;
				SendStationIDOut1 = globalVariable.clsVaoucher.cbs[iIndex].strStopUID;		
				
				// A distance of 2000 m or more is treated as already gone and is reported through
				// a separate runnable with isHigh1000 set.
				if(RouteETCInMeter1 >= 2000){
					isHigh1000 = true;						
					Thread mThread_StationOutETC1000 = new Thread(runStationOutETC1000);
					mThread_StationOutETC1000.start();
				}else{									
					Thread mThread_StationOutETC1 = new Thread(runStationOutETC1);
					mThread_StationOutETC1.start();					
				}
			}			
						
		}else{
		
			//使用原進站站位與前一站進行進出站判斷
			if(RouteETCInMeter1 <= InRadius3 || RouteETCInMeter1 >= 2000 || globalVariable.iStationIndex >= iIndex+1){
				RouteETCOutSucc1 = true;
				SendStationIDOut1 = globalVariable.clsVaoucher.cbs[iIndex].strStopUID;				
				
				if(RouteETCInMeter1 >= 2000){
					isHigh1000 = true;						
					Thread mThread_StationOutETC1000 = new Thread(runStationOutETC1000);
					mThread_StationOutETC1000.start();
				}else{									
					Thread mThread_StationOutETC1 = new Thread(runStationOutETC1);
					mThread_StationOutETC1.start();					
				}
			}			
			
		}
		
		return RouteETCOutSucc1;
	}
	
	
	/**
	 * Returns true once the bus is strictly more than OutRadius from the stop. For the last stop
	 * it returns true without announcing or touching any next-stop flags.
	 */
	private boolean RouteETCOut(int iIndex){
		boolean RouteETCOutSucc = false;    
		
		if(globalVariable.clsVaoucher.cbs[iIndex].GetOffFlag.equals("false")){								
			RouteETCOutMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong), 
						globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);		
			RouteETCOutLati = globalVariable.tGPS.GPS_Lati;
			RouteETCOutLong = globalVariable.tGPS.GPS_Long;
		}else{
			RouteETCOutMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati1), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong1), 
					globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);			
			RouteETCOutLati = globalVariable.tGPS.GPS_Lati;
			RouteETCOutLong = globalVariable.tGPS.GPS_Long;
		}		
		
		if(RouteETCOutMeter > OutRadius){ // 離站
			// Guards every cbs[iIndex+1] access below, so the last stop never reads past the
			// array.
			if(iIndex < globalVariable.iStationCount-1){							
				globalVariable.clsVaoucher.cbs[iIndex].isSendStationOut1 = true;
				globalVariable.clsVaoucher.cbs[iIndex].isSendStationIn1 = false;
				SendStationIDOut = globalVariable.clsVaoucher.cbs[iIndex].strStopUID;				
				Thread mThread_StationOutETC = new Thread(runStationOutETC);
				mThread_StationOutETC.start();	
				
				globalVariable.clsThread.PlayStationOut(globalVariable.clsVaoucher.cbs[iIndex].str路線編號,
						globalVariable.clsVaoucher.cbs[iIndex+1].str站名,
						globalVariable.clsVaoucher.cbs[iIndex+1].strE站名, iIndex , 
						globalVariable.clsVaoucher.cbs[iIndex+1].strStopID);
				
				globalVariable.clsThread.PlayStationOutBE168(iIndex, globalVariable.clsVaoucher.cbs[iIndex+1].strStopUID);

				// The next-stop distance uses strLati2/strLong2, not the pairs used for the
				// current stop.
				RouteETCInMeter2 = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex+1].strLati2), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex+1].strLong2), 
						globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);
				
				//判斷下站距離 進行下站是否播放語音的動作				
				if(RouteETCInMeter2 < 1000){
					
					
					if(globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1 == true){
						globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1 = false;
					}
					
					SendRecordETC2 = "下一站距離小於1公里/isPlayVoiceIn1:"+globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1;
					mThread_RecordETC6 = new Thread(runRecordETC6);
					mThread_RecordETC6.start();					
				}else{

					if(globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1 == false){
						globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1 = true;
					}
					
					SendRecordETC3 = "下一站距離大於1公里/isPlayVoiceIn1:"+globalVariable.clsVaoucher.cbs[iIndex+1].isPlayVoiceIn1;
					mThread_RecordETC7 = new Thread(runRecordETC7);
					mThread_RecordETC7.start();					
				}
				
				// Only a next stop more than 5000 m away starts this update.
				if(RouteETCInMeter2 > 5000){
					Log.d("tony", "StartUpdateBE168System");
					globalVariable.clsThread.StartUpdateBE168System();
				}
				
			}
			
			RouteETCOutSucc = true;
		}
		
		return RouteETCOutSucc;
	}
	
	
	/**
	 * Same departure test as RouteETCOut but only reports the departure position. The GPS call
	 * always receives strLati/strLong, whatever GetOffFlag is.
	 */
	private boolean StationOut(int iIndex){
		boolean StationOutSucc = false;
		
		if(globalVariable.clsVaoucher.cbs[iIndex].GetOffFlag.equals("false")){								
			StationOutMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong), 
						globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);			
			
			SendStationOutLat = String.valueOf(globalVariable.tGPS.GPS_Lati);
			SendStationOutLong = String.valueOf(globalVariable.tGPS.GPS_Long);	
		}else{
			StationOutMeter = gps2m(Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLati1), Double.parseDouble(globalVariable.clsVaoucher.cbs[iIndex].strLong1), 
					globalVariable.tGPS.GPS_Lati, globalVariable.tGPS.GPS_Long);			
			
			SendStationOutLat = String.valueOf(globalVariable.tGPS.GPS_Lati);
			SendStationOutLong = String.valueOf(globalVariable.tGPS.GPS_Long);
		}		
		
		if(StationOutMeter > OutRadius){ // 離站						
			globalVariable.tGPS.StationOutGPS(globalVariable.clsVaoucher.cbs[iIndex].strLati, globalVariable.clsVaoucher.cbs[iIndex].strLong);
			
			StationOutSucc = true;
		}
			
		return StationOutSucc;
	}
	
	
	
	/**
	 * Haversine great-circle distance in metres on a sphere of EARTH_RADIUS. Example: 0.001 degree
	 * of latitude at the same longitude gives about 111.32 m.
	 */
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals, i.e. 0.1 mm, so tiny float noise does not flip the strict
		// radius comparisons.
		s = Math.round(s * 10000) / 10000.0;	
		return s;
	}
	
	/**
	 * Route codes longer than 4 characters split into a 4-digit RouteID and a branch suffix
	 * compared as text. Shorter codes match on RouteID alone and set branch '0'. A non-numeric
	 * code throws from Integer.valueOf.
	 */
	private void FindRouteStation(){
		int Len = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號.length();
		
		int iMax = globalVariable.clsSTA.RouteList.size();
		String RouteBranch;
		
		//尋找路線資料
		if(Len > 4){ //根據前4碼路線編號與支線尋找路線資料
	
			RouteBranch = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號.substring(4);
			
			for(int i = 0 ; i < iMax ; i++){
				TceSTA.ClassRoute r = globalVariable.clsSTA.RouteList.get(i);
				int iID = Integer.valueOf(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號.substring(0, 4));
				
				if(r.RouteID == iID){
					String str = String.valueOf(r.RouteBranch);
					if(str.equals(RouteBranch)){						
						staRoute = globalVariable.clsSTA.RouteList.get(i);
						globalVariable.RouteBranch = RouteBranch.charAt(0);
						// Assigning iMax ends the loop, so the first matching route wins.
						i = iMax;
					}
					
				}
			}		
		}else{
			for(int i = 0 ; i < iMax ; i++){
				TceSTA.ClassRoute r = globalVariable.clsSTA.RouteList.get(i);
				int iID = Integer.valueOf(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str路線編號);				
				
				if(r.RouteID == iID){						
					staRoute = globalVariable.clsSTA.RouteList.get(i);
					globalVariable.RouteBranch = '0';
					i = iMax;
				}
			}		
			
			
		}
			
		// Requires staRoute to be set and iStationIndex+1 to exist in the chosen list, otherwise
		// this throws.
		TceSTA.ClassStation staStation;
		TceSTA.ClassStation staStationNext;
		//尋找站位資料
		if(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str往返.equals("F")){											
			staStation = staRoute.StationList_Go.get(globalVariable.iStationIndex);			
			staStationNext = staRoute.StationList_Go.get(globalVariable.iStationIndex+1);
			
		}else{											
			staStation = staRoute.StationList_Re.get(globalVariable.iStationIndex);			
			staStationNext = staRoute.StationList_Re.get(globalVariable.iStationIndex+1);
		}					
						
								
		((TextView)findViewById(R.id.txtStation_3_3)).setText(staStationNext.StationName);
		((TextView)findViewById(R.id.TextView03)).setText(staStation.StationName);				
		
	}
	
	
	/**
	 * Upper-cases the typed ticket number before the duplicate lookup. A duplicate resets the
	 * entry panel, re-enables the menu and both check flags. Otherwise verification continues on a
	 * background thread.
	 */
	private void ChkByHand(){
		ticket_SN = ((EditText)findViewById(R.id.TO_TicketEdit)).getText().toString().toUpperCase();
		Log.d("tony", "手動票號:"+ticket_SN);
		
		int iIndex = globalVariable.clsTicket.SeekTicketCon(ticket_SN);
		if(iIndex>= 0){ // 票證重複
			Log.d("tony", "重覆票");
			ErrorMsg = "票證  重覆  刷票";
			SendMsg("TicketFail" , " 票證  重覆  刷票...");										
			mp21.start();					
			((ImageView)findViewById(R.id.TO_TicketimgMsg)).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.TO_TickettxtMsg)).setVisibility(View.INVISIBLE);
			((EditText)findViewById(R.id.TO_TicketEdit)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.TO_TicketbtnMsgYes)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.TO_TicketbtnMsgNo)).setVisibility(View.INVISIBLE);					
			((EditText)findViewById(R.id.TO_TicketEdit)).setText("");
								
			((ImageView)findViewById(R.id.imgMenu3_3)).setEnabled(true);
			((ImageView)findViewById(R.id.imgMenu3_2)).setEnabled(true);
			((ImageView)findViewById(R.id.imgMenu3_1)).setEnabled(true);
			((ImageView)findViewById(R.id.imgMenu3_4)).setEnabled(true);
			((ImageView)findViewById(R.id.imgMenu3_5)).setEnabled(true);
			
			ConTicketCheck = true;
			TicketCheck = true;					
		
		}else{
			SendMsg("ShowMsg" , "核對 票號中...");
			((ImageView)findViewById(R.id.TO_TicketimgMsg)).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.TO_TickettxtMsg)).setVisibility(View.INVISIBLE);
			((EditText)findViewById(R.id.TO_TicketEdit)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.TO_TicketbtnMsgYes)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.TO_TicketbtnMsgNo)).setVisibility(View.INVISIBLE);										
			
			Thread mThread_ChkByHand = new Thread(runChkByHand);
			mThread_ChkByHand.start();
		}
	}

	
	/**
	 * Does nothing while ConTicketCheck is false. Unlike ChkConvenienceStore there is no wait
	 * message.
	 */
	private void ChkConvenienceStoreDVR(){
		if(ConTicketCheck == true){			
			ticket_SN = globalVariable.DVRBarCodeValue;
			Log.d("tony", "便利商店票號:"+ticket_SN);
			// Any ASCII or full-width punctuation listed in regEx rejects the scan and starts the
			// retry thread.
			Pattern p = Pattern.compile(regEx);
	        Matcher m = p.matcher(ticket_SN);
	        if (m.find()) {
	           Log.d("tony", "特殊符號");
	           
	           mp15.start();					
	   		   SendMsg("NecFail" , "請重新刷票...");
				
	   		   mThread_Again3 = new Thread(runAgain3);
	   		   mThread_Again3.start();
	        }else{
	        	int iIndex = globalVariable.clsTicket.SeekTicketBarcode(ticket_SN);
				if(iIndex >= 0){
					Log.d("tony", "ticket con 重覆");
					// A 14-character number gets its own duplicate message and sound, and every
					// other length gets the other.
					if(ticket_SN.length() == 14){
						SendMsg("NecFail" , "回數票  重覆...");								
						mp37.start();	
					}else{
						SendMsg("NecFail" , "超商票  重覆...");								
						mp14.start();	
					}											
					
				}else{
					SendMsg("ShowMsg" , "核對 票號中...");
	
					Thread mThread_ChkConvenienceStore = new Thread(runChkConvenienceStore);
					mThread_ChkConvenienceStore.start();					
				}
	        }
			
		}
	}
	
	
	
	private void ChkConvenienceStore(){
		int iDatalen = globalVariable.clsBarCodeScan.iDatalen;
		
		if(ConTicketCheck == true){			
			// Bytes are decoded with the platform default charset and trimmed, so padding around
			// the scanned value is dropped.
			ticket_SN = (new String(globalVariable.clsBarCodeScan.rxData)).trim();
			Log.d("tony", "便利商店票號:"+ticket_SN);	       
	        
			Pattern p = Pattern.compile(regEx);
	        Matcher m = p.matcher(ticket_SN);
	        if (m.find()) {
	           Log.d("tony", "特殊符號");
	           
	           mp15.start();					
	   		   SendMsg("NecFail" , "請重新刷票...");
				
	   		   mThread_Again3 = new Thread(runAgain3);
	   		   mThread_Again3.start();
	        }else{
	        	int iIndex = globalVariable.clsTicket.SeekTicketBarcode(ticket_SN);
				if(iIndex >= 0){
					Log.d("tony", "ticket con 重覆");
					if(ticket_SN.length() == 14){
						SendMsg("NecFail" , "回數票  重覆...");								
						mp37.start();	
					}else{
						SendMsg("NecFail" , "超商票  重覆...");								
						mp14.start();	
					}											
					
				}else{
					SendMsg("ShowMsg" , "核對 票號中...");
	
					Thread mThread_ChkConvenienceStore = new Thread(runChkConvenienceStore);
					mThread_ChkConvenienceStore.start();					
				}
	        }
			
			
		}else{
			mThread_Wait = new Thread(runWait);
			mThread_Wait.start();					
			SendMsg("NecFail" , "票證處理中  請稍後...");							
			mp23.start();				
		}
		
	}

	
		
}
