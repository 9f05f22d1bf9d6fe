package com.pelledor.bms;

import android.app.Activity;
import android.util.Log;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen that drives stop-by-stop reporting: a manual "next stop" action and a loop that follows
 * stops through ETC checks.
 */
public class TaskOpenActivity extends Activity {

	private GlobalVariable globalVariable;
	//----------start----------Thread區----------Thread區----------Thread區----------Thread區----------Thread區----------
	private Thread mThread_StationIn,mThread_StationOut,mThread_RecordAddStationByHand,mThread_RecordBusStatus2;
	private Thread mThread_StationInETC,mThread_StationOutETC,mThread_RecordETC,mThread_RecordETC1;
	private Thread mThread_RecordETC2,mThread_RecordETC3,mThread_RecordETC4,mThread_RecordETC5;
	//----------end----------Thread區----------Thread區----------Thread區----------Thread區----------Thread區----------
	
	

	//----------start----------障礙偵測區----------障礙偵測區----------障礙偵測區----------障礙偵測區----------障礙偵測----------
	private boolean RouteETCbl = false,RouteETCbl1=false;
	private int RouteETCCheckIndex = -1;
	private boolean isHigh1000 = false;
	
	//----------end----------障礙偵測區----------障礙偵測區----------障礙偵測區----------障礙偵測區----------障礙偵測區----------

	

	
	//----------start----------異常紀錄區----------異常紀錄區----------異常紀錄區----------異常紀錄區----------異常紀錄區----------
	private String SendRecordETC = "";
	private String SendRecordETC1 = "";
	//----------end----------異常紀錄區----------異常紀錄區----------異常紀錄區----------異常紀錄區----------異常紀錄區----------

	

	//----------start----------手動報到區----------手動報到區----------手動報到區----------手動報到區----------手動報到區----------
	private Runnable runAddStationByHand = new Runnable() {
		// Manual report. Moves both stop indexes on by one, then reports arrival and departure at
		// the new stop. Reaching the last stop ends the trip.
		public void run() {
			SendMsg("AddStationByHandStart","ok");
			// Brings the ETC index in line with the GPS stop index first, so both end up on the
			// same next stop.
			if(globalVariable.iStationETCIndex!=globalVariable.iStationIndex){
				globalVariable.iStationETCIndex = globalVariable.iStationIndex;
			}
			// Indexes never pass iStationCount-1. With 10 stops, index 8 goes to 9. Index 9 stays
			// 9 and no manual-report record is sent.
			if(globalVariable.iStationIndex < globalVariable.iStationCount-1){
				globalVariable.iStationIndex++;
				globalVariable.isPlayStationIn150 = true;
				mThread_RecordAddStationByHand = new Thread(runRecordAddStationByHand);
				mThread_RecordAddStationByHand.start();
			}
			
			if(globalVariable.iStationETCIndex < globalVariable.iStationCount-1){
				globalVariable.iStationETCIndex++;
			}
			
			globalVariable.Sleep(1000);
			// The stop is only reported while a run is in progress; otherwise only the indexes
			// move.
			if(globalVariable.clsThread.isCurWorking){
				if(globalVariable.iStationIndex >= globalVariable.iStationCount-1){
					
					//----------start----------報站區----------報站區----------報站區----------報站區----------報站區----------
					
					globalVariable.tGPS.StationInGPS(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLati, globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLong);	
					Thread CheckDownPeopleFinalThread = new Thread(runCheckDownPeopleFinal);
					CheckDownPeopleFinalThread.start();	
					
					// The arrival flag of this stop and the departure flag of the previous one
					// switch together. The plain and "1" flag sets are always kept in step.
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex-1].isSendStationOut = false;	
					
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn1 = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex-1].isSendStationOut1 = false;
					
					mThread_StationIn = new Thread(runStationIn);
					mThread_StationIn.start();
					
					globalVariable.clsThread.startSendStationIn();
					
					// The gap between arrival and departure is 5 s at the last stop and 3 s at the
					// others.
					globalVariable.Sleep(5000);
					
					globalVariable.tGPS.StationOutGPS(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLati, globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLong);
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = false;
					
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut1 = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn1 = false;
					
					mThread_StationOut = new Thread(runStationOut);
					mThread_StationOut.start();				
					
					globalVariable.clsThread.startSendStationOut();

					//----------end----------報站區----------報站區----------報站區----------報站區----------報站區----------
					
					globalVariable.Sleep(2000);
					// Clearing these flags ends the run, so later manual reports only move
					// indexes.
					if(globalVariable.clsThread.isCurWorking){
						globalVariable.clsThread.isCurWorking = false;	
					}
					
					if(globalVariable.clsThread.isCheckStationOn){
						globalVariable.clsThread.isCheckStationOn = false;	
					}
					
					SendMsg("AddStationByHandFinish","ok");
					globalVariable.Sleep(3000);
					
					globalVariable.tPackage.mTceMonitor.BusStatus = 0x40;
					globalVariable.tPackage.mTceMonitor.DutyStatus = 0x01;
					
					if(!globalVariable.TCEBusStatus.equals("99")){
						globalVariable.TCEBusStatus = "99";
					}
					
					if(globalVariable.isCanSend0x0002){
						globalVariable.isCanSend0x0002 = false;
					}	
					
					mThread_RecordBusStatus2 = new Thread(runRecordBusStatus2);
					mThread_RecordBusStatus2.start();
					// Returns early because the finish message was already sent above, so the
					// message at the end is not sent twice.
					return;
					
				}else{
					//手報中間的站
					//----------start----------報站區----------報站區----------報站區----------報站區----------報站區----------
					
					globalVariable.tGPS.StationInGPS(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLati, globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLong);
					// Stop 0 has no previous stop whose departure flag could be cleared.
					if(globalVariable.iStationIndex == 0){
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
						
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn1 = true;
					}else{
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex-1].isSendStationOut = false;
						
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn1 = true;
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex-1].isSendStationOut1 = false;
					}	
					
					Thread CheckDownPeopleThread = new Thread(runCheckDownPeople);
					CheckDownPeopleThread.start();	
					
					mThread_StationIn = new Thread(runStationIn);
					mThread_StationIn.start();			
					
					globalVariable.clsThread.startSendStationIn();
					
					globalVariable.Sleep(3000);
					
					globalVariable.tGPS.StationOutGPS(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLati, globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strLong);
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = false;
					
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut1 = true;
					globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn1 = false;
					
					mThread_StationOut = new Thread(runStationOut);
					mThread_StationOut.start();
					
					globalVariable.clsThread.startSendStationOut();
					
					//----------end----------報站區----------報站區----------報站區----------報站區----------報站區----------
					
				}
				
			}		
			
			globalVariable.Sleep(1000);	
			SendMsg("AddStationByHandFinish","ok");
		}
	};
	
	/**
	 * Sends the manual report for the stop that iStationIndex points to when this thread runs.
	 */
	private Runnable runRecordAddStationByHand = new Runnable() {
		public void run() {
			String recString = null;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	        Date curDate = new Date();
	        String strDate;
	        // Time is formatted in GMT+08:00. If the device date is not trusted, the stored date
	        // replaces the date part and only the clock time is kept.
	        if(globalVariable.isDateCorrect){
	        	strDate =format.format(curDate.getTime());
	        }else{
	        	strDate = globalVariable.strTodayDate + " " + format.format(curDate.getTime()).substring(format.format(curDate.getTime()).indexOf(" "));
	        }
						
    		List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            params.add(new BasicNameValuePair("RequestTime", strDate));
            params.add(new BasicNameValuePair("now_station", globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopUID));
            // Retries every 6 s until the service answers with anything non-null. There is no
            // retry limit, so this thread can outlive the trip.
            while(recString == null){
            	recString = globalVariable.GetNewTCWebService("Record.asmx/RecordManualGetIn", params);
            	if(recString == null){
            		Thread.yield();
            		globalVariable.SleepMain(6000);
            	}
            }
		
		}
	};
	//----------end----------手動報到區----------手動報到區----------手動報到區----------手動報到區----------手動報到區----------

	
	//----------start----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------
	private Runnable runSaveETCIndex = new Runnable() {
	    public void run() {
			try {
				// Overwrites the file with the ETC index as decimal text, for example "7". A write
				// error is only printed.
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/ETCIndex.txt",false);
				mFileWriter.write(""+globalVariable.iStationETCIndex);
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	    }
	};
	//----------end----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------儲存ETC站序區----------
	
	

	private Runnable runCheckRouteETC = new Runnable() {
		// ETC loop. It waits for the arrival check to give a stop index and adopts it. It reports
		// arrival and saves the index, then waits for both departure checks. Clearing
		// isCurWorking1 ends every wait and the loop.
		public void run() {
			Log.d("tony", "etc test");
			// If already at the last stop, the loop below never runs.
			if(globalVariable.iStationETCIndex == globalVariable.iStationCount-1){
				globalVariable.clsThread.isCurWorking1 = false;
			}
			SendRecordETC = globalVariable.clsConfig.cfgEMMC.strBusNo+"/isCurWorking1:"+globalVariable.clsThread.isCurWorking1;
			mThread_RecordETC = new Thread(runRecordETC);
			mThread_RecordETC.start();
			
			while(globalVariable.clsThread.isCurWorking1){
				// -1 means no stop found yet and keeps the next wait polling.
				RouteETCCheckIndex = -1;
				SendRecordETC1 = globalVariable.clsConfig.cfgEMMC.strBusNo+"/isCurWorking1:"+globalVariable.clsThread.isCurWorking1+"/RouteETCCheckIndex:"+RouteETCCheckIndex;
				mThread_RecordETC1 = new Thread(runRecordETC1);
				mThread_RecordETC1.start();		
				// Reset on each pass. If it becomes true before the second departure wait, that
				// wait is skipped.
				if(isHigh1000){
					isHigh1000 = false;
				}
				
				// Polls every 300 ms while running.
				while(RouteETCCheckIndex == -1 && globalVariable.clsThread.isCurWorking1){
					RouteETCCheckIndex = RouteETCIn();
					if(globalVariable.clsThread.isCurWorking1){
						globalVariable.Sleep(300);
					}else{
						globalVariable.Sleep(100);
					}
				}
				
				// Work was stopped during the arrival wait, so this is recorded and the loop ends.
				if(!globalVariable.clsThread.isCurWorking1){
					mThread_RecordETC3 = new Thread(runRecordETC3);
					mThread_RecordETC3.start();
					break;
				}
				
				
				if(globalVariable.clsThread.isCurWorking1){
					globalVariable.iStationETCIndex = RouteETCCheckIndex;
				}
				 
				// At the last stop only arrival is reported. The loop ends without waiting for
				// departure.
				if(globalVariable.clsThread.isCurWorking1 && globalVariable.iStationETCIndex >= globalVariable.iStationCount-1){
					mThread_StationInETC = new Thread(runStationInETC1);
					mThread_StationInETC.start();	
					
					Thread mThread_SaveETCIndex = new Thread(runSaveETCIndex);
					mThread_SaveETCIndex.start();
					
					mThread_RecordETC2 = new Thread(runRecordETC2);
					mThread_RecordETC2.start();
					
					if(globalVariable.clsThread.isCurWorking1){
						globalVariable.clsThread.isCurWorking1 = false;		
					}
					break;
				}				
				
				if(globalVariable.clsThread.isCurWorking1){
					mThread_StationInETC = new Thread(runStationInETC1);
					mThread_StationInETC.start();
				}
				
				if(globalVariable.clsThread.isCurWorking1){
					Thread mThread_SaveETCIndex = new Thread(runSaveETCIndex);
					mThread_SaveETCIndex.start();
				}	
				
				// Reset so the departure wait polls again for this stop.
				RouteETCbl1 = false;
				while(!RouteETCbl1 && globalVariable.clsThread.isCurWorking1){
					RouteETCbl1 = RouteETCOut1(RouteETCCheckIndex);
					if(globalVariable.clsThread.isCurWorking1){
						globalVariable.Sleep(300);
					}else{
						globalVariable.Sleep(100);
					}
				}
				
				if(!globalVariable.clsThread.isCurWorking1){
					mThread_RecordETC4 = new Thread(runRecordETC4);
					mThread_RecordETC4.start();
					break;
				}						
				
				if(!isHigh1000){		
					RouteETCbl = false;
					while(!RouteETCbl && globalVariable.clsThread.isCurWorking1){
						RouteETCbl = RouteETCOut(RouteETCCheckIndex);
						if(globalVariable.clsThread.isCurWorking1){
							globalVariable.Sleep(300);
						}else{
							globalVariable.Sleep(100);
						}
					}
				}
				
				if(!globalVariable.clsThread.isCurWorking1){
					mThread_RecordETC5 = new Thread(runRecordETC5);
					mThread_RecordETC5.start();
					break;
				}		
				
				if(!globalVariable.clsThread.isCurWorking1){
					mThread_StationOutETC = new Thread(runStationOutETC2);
					mThread_StationOutETC.start();		
				}
				
				
			}
	
		
		}
	};
	//----------end----------站序確認區----------站序確認區----------站序確認區----------站序確認區----------站序確認區----------
	
}
