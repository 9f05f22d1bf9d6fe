package com.pelledor.bms;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TaskOpenActivity extends Activity {
	private GlobalVariable globalVariable;
	private String StationDateRecordStation;
	private String StationDateRecordStation1;
	private String StationDateRecordStation2;
	private String StationDateRecordStation3;
	private Date dtRecordStation;
	private Date dtRecordStation1;
	private Date dtRecordStation2;
	private Date dtRecordStation3;
	private SimpleDateFormat sdf1;
	private Thread mThread_RecordBusStatus1;
	private Thread mThread_RecordStation;
	private Thread mThread_RecordStation1;
	private Thread mThread_RecordStation3;
	private Thread mThread_RecordStation4;
	private Thread mThread_RecordStation6;
	private Thread mThread_StationIn;
	private Thread mThread_StationOut;
	private boolean Stationbl = false;
	private int CheckStationIndex = -1;
	
	private String strSeatStation = "0";
	private String SendRecordStation = "";
	private String SendRecordStation1 = "";
	
	
	/**
	 * One pass per station: wait for arrival, send station-in, wait for departure, send
	 * station-out. Each stop of work sends its own record before leaving.
	 */
	private Runnable runCheckStation = new Runnable() 
	{
		public void run() 
		{
			Log.d("jordan", "start station in");			
			
			// Starting at the last station clears the working flag. The loop below then never
			// runs, and only the first record is sent.
			if(globalVariable.iStationIndex == globalVariable.iStationCount-1)
				globalVariable.clsThread.isCurWorking = false;
			
			SendRecordStation = globalVariable.clsConfig.cfgEMMC.strBusNo+
			"/isCurWorking:"+globalVariable.clsThread.isCurWorking;

			mThread_RecordStation = new Thread(runRecordStation);
			mThread_RecordStation.start();

			while(globalVariable.clsThread.isCurWorking)
			{
				// -1 means no station has been detected yet. StationIn is polled until it returns
				// another index or work stops.
				CheckStationIndex = -1;
				SendRecordStation1 = globalVariable.clsConfig.cfgEMMC.strBusNo+
				"/isCurWorking:"+globalVariable.clsThread.isCurWorking+
				"/CheckStationIndex:"+CheckStationIndex;

				mThread_RecordStation1 = new Thread(runRecordStation1);
				mThread_RecordStation1.start();

				while(CheckStationIndex == -1 && globalVariable.clsThread.isCurWorking)
				{
					CheckStationIndex = StationIn();
					// Polls every 300 ms while working, and pauses only 100 ms on the way out.
					if(globalVariable.clsThread.isCurWorking)
						globalVariable.Sleep(300);
					else
						globalVariable.Sleep(100);
				}
				// Set whenever polling ends, whether a station was found or work stopped.
				globalVariable.isPlayStationIn150 = true;

				if(globalVariable.clsThread.isCurWorking == false)
				{
					mThread_RecordStation3 = new Thread(runRecordStation3);
					mThread_RecordStation3.start();
					break;
				}
				else
				{			
					if(globalVariable.clsThread.isCurWorking)
					{
						globalVariable.iStationIndex = CheckStationIndex;
						// Station 0 has no previous station whose out flag could be cleared.
						if(globalVariable.iStationIndex == 0)
						{
							globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
						}
						else
						{
							globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
							globalVariable.clsVaoucher.cbs[(globalVariable.iStationIndex)-1].isSendStationOut = false;
						}		
					}
				
					// Reaching the last index runs the final-station path and then leaves the loop
					// for good at the break below.
					if(globalVariable.clsThread.isCurWorking == true && globalVariable.iStationIndex >= (globalVariable.iStationCount-1))
					{
						if(globalVariable.isGetInFinalStation == false)
							globalVariable.isGetInFinalStation = true;
						
						Thread CheckDownPeopleFinalThread = new Thread(runCheckDownPeopleFinal);
						CheckDownPeopleFinalThread.start();	
						
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = true;
						// Indexes the previous station, so this path needs iStationIndex of at
						// least 1.
						globalVariable.clsVaoucher.cbs[(globalVariable.iStationIndex)-1].isSendStationOut = false;
						mThread_StationIn = new Thread(runStationIn);
						mThread_StationIn.start();
						globalVariable.clsThread.startSendStationIn();
						
						Stationbl = false;
						while(Stationbl == false && globalVariable.clsThread.isCurWorking)
						{
							Stationbl = StationOut(CheckStationIndex);	
							if(globalVariable.clsThread.isCurWorking)
								globalVariable.Sleep(300);
							else
								globalVariable.Sleep(100);
						}


						if(!globalVariable.clsThread.isCurWorking)
						{
							mThread_RecordStation4 = new Thread(runRecordStation4);
							mThread_RecordStation4.start();
						}
						else
						{
							globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut = true;
							globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = false;
							mThread_StationOut = new Thread(runStationOut);
							mThread_StationOut.start();																					
							globalVariable.clsThread.startSendStationOut();
							// The working flag stays set for 2 s after station-out starts, so
							// anything polling it keeps running during that time.
							globalVariable.Sleep(2000);
							
							if(globalVariable.clsThread.isCurWorking)
							{
								globalVariable.clsThread.isCurWorking = false;
							}
							
							globalVariable.tPackage.mTceMonitor.BusStatus = 0x40;
							globalVariable.tPackage.mTceMonitor.DutyStatus = 0x1;
														
							if(!globalVariable.TCEBusStatus.equals("99"))
							{
								globalVariable.TCEBusStatus = "99";
							}
														
							if(globalVariable.isCanSend0x0002)
							{
								globalVariable.isCanSend0x0002 = false;
							}
														
							// Bus status is recorded only after the flag, the monitor fields and
							// TCEBusStatus are set.
							mThread_RecordBusStatus1 = new Thread(runRecordBusStatus1);
							mThread_RecordBusStatus1.start();														
						}	
						break;
					}
					
					if(globalVariable.clsThread.isCurWorking)
					{
						Thread CheckDownPeopleThread = new Thread(runCheckDownPeople);
						CheckDownPeopleThread.start();	
						
						mThread_StationIn = new Thread(runStationIn);
						mThread_StationIn.start();
						globalVariable.clsThread.startSendStationIn();
					}
					
					// Waits at the station until StationOut reports departure or work stops. Only
					// a departure marks the station out and starts the next pass.
					Stationbl = false;
					while(Stationbl == false && globalVariable.clsThread.isCurWorking)
					{
						Stationbl = StationOut(CheckStationIndex);
						if(globalVariable.clsThread.isCurWorking)
							globalVariable.Sleep(300);
						else
							globalVariable.Sleep(100);
					}

					if(!globalVariable.clsThread.isCurWorking)
					{
						mThread_RecordStation6 = new Thread(runRecordStation6);
						mThread_RecordStation6.start();
						break;
					}
					else
					{
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationOut = true;
						globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].isSendStationIn = false;
						mThread_StationOut = new Thread(runStationOut);
						mThread_StationOut.start();												
						
						globalVariable.clsThread.startSendStationOut();
					}	
				}
			}
		}
	};
	
	private Runnable runCheckDownPeople = new Runnable() 
	{
		public void run() 
		{
			// Subtracts the alighting counts for every station passed since the last update,
			// skipped ones included. With iStationTemp 2 and iStationIndex 5, it takes
			// iDownPeople[3], [4] and [5].
			for(int i = (globalVariable.iStationTemp+1); i < (globalVariable.iStationIndex+1); i++)
			{
				globalVariable.clsBusStatus.iBusPeople -= globalVariable.clsBusStatus.iDownPeople[i];
			}
			// Storing the handled index keeps the next call from subtracting these stations again.
			globalVariable.iStationTemp = globalVariable.iStationIndex;
			if(globalVariable.clsBusStatus.iBusPeople < 0)
				globalVariable.clsBusStatus.iBusPeople = 0;
			// Seats left are seats minus riders, so 40 seats and 12 riders give "28". This field
			// is read later on the UI thread, so a newer value may be the one shown.
			strSeatStation = String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople);
			globalVariable.strStationName = globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名;
			globalVariable.clsConfig.SaveConfigSos();
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((TextView)findViewById(R.id.txtSeat_3)).setText(strSeatStation);
				}
			});
		}
	};
	
	/**
	 * Only clamps and shows the seat count; no alighting counts are subtracted here.
	 */
	private Runnable runCheckPeopleInit = new Runnable() 
	{
		public void run() 
		{
			if(globalVariable.clsBusStatus.iBusPeople < 0)
				globalVariable.clsBusStatus.iBusPeople = 0;
			
			final String strSeat = String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople);									
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((TextView)findViewById(R.id.txtSeat_3)).setText(strSeat);
				}
			});	
		}
	};

	private Runnable runCheckDownPeopleFinal = new Runnable() 
	{
		public void run() 
		{
			for(int i = (globalVariable.iStationTemp+1); i < (globalVariable.iStationIndex+1); i++)
			{
				globalVariable.clsBusStatus.iBusPeople -= globalVariable.clsBusStatus.iDownPeople[i];
			}
			
			globalVariable.iStationTemp = globalVariable.iStationIndex;
			if(globalVariable.clsBusStatus.iBusPeople < 0)
				globalVariable.clsBusStatus.iBusPeople = 0;
			
			strSeatStation = String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople);
			
			globalVariable.strStationName = globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名;
			globalVariable.clsConfig.SaveConfigSos();
			
			try 
			{
				// Opening with false overwrites the file each time, so it holds only the latest
				// one-line record, ending in "true".
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt", false);
				
				mFileWriter.write(globalVariable.strTempOpenDateTime+","+globalVariable.strTempOpenRoute
						+","+globalVariable.strTempOpenDirection+","+globalVariable.strTempOpenempID
						+","+globalVariable.iStationCount+","+globalVariable.strBusVPK+","
						+globalVariable.strBusVPKUUID+","+"true");

				mFileWriter.close();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				Log.d("jordan", "VoucherRecord error:"+e);
			}							
			
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((TextView)findViewById(R.id.txtSeat_3)).setText(strSeatStation);
				}
			});	
		}
	};
	
	private Runnable runCheckPeopleFinalInit = new Runnable() 
	{
		public void run() 
		{
			if(globalVariable.clsBusStatus.iBusPeople < 0)
				globalVariable.clsBusStatus.iBusPeople = 0;
			
			final String strSeat = String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople);									
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((TextView)findViewById(R.id.txtSeat_3)).setText(strSeat);
				}
			});	
		}
	};
	
	private Runnable runRecordStation = new Runnable() 
	{
		public void run() 
		{	
			dtRecordStation = new Date();
			StationDateRecordStation = sdf1.format(dtRecordStation.getTime());		
			
			String strXML;
							
			// The list is built once, so every retry resends the first timestamp.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// An empty LRMBusNo falls back to the configured bus number.
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			
			params.add(new BasicNameValuePair("datetime", StationDateRecordStation));
			params.add(new BasicNameValuePair("onsite", "true"));
			// station_id carries the status text built in runCheckStation.
			params.add(new BasicNameValuePair("station_id", SendRecordStation));
			params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
			
			int iTryCount = 0;
			strXML = null;

			// Up to 10 failed calls are retried. The 13 s pause also follows a successful call, so
			// this thread lives at least 13 s and up to about 130 s.
			while(strXML == null && iTryCount < 10)
			{
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
				if(strXML == null)
					iTryCount++;
				
				globalVariable.Sleep(13000);
			}
		}
	};
	
	private Runnable runRecordStation1 = new Runnable() 
	{
		public void run() 
		{	
			dtRecordStation1 = new Date();
			StationDateRecordStation1 = sdf1.format(dtRecordStation1.getTime());		
			
			String strXML;
							
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			
			params.add(new BasicNameValuePair("datetime", StationDateRecordStation1));
			params.add(new BasicNameValuePair("onsite", "true"));
			// SendRecordStation1 is read when this thread runs. runCheckStation rewrites it on
			// each pass, so a late start sends the newer text.
			params.add(new BasicNameValuePair("station_id", SendRecordStation1));
			params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
			
			int iTryCount = 0;
			strXML = null;

			while(strXML == null && iTryCount < 10)
			{
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
				if(strXML == null)
					iTryCount++;
				
				globalVariable.Sleep(13000);
			}
		}
	};
	
	private Runnable runRecordStation2 = new Runnable() 
	{
		public void run() 
		{	
			dtRecordStation2 = new Date();
			StationDateRecordStation2 = sdf1.format(dtRecordStation2.getTime());		
			
			String strXML;
							
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			
			params.add(new BasicNameValuePair("datetime", StationDateRecordStation2));
			params.add(new BasicNameValuePair("onsite", "true"));
			params.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo+"/StationIn"));
			params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
			
			int iTryCount = 0;
			strXML = null;

			while(strXML == null && iTryCount < 10)
			{
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
				if(strXML == null)
					iTryCount++;
				
				globalVariable.Sleep(13000);
			}
		}
	};
	
	private Runnable runRecordStation3 = new Runnable() 
	{
		public void run() 
		{	
			dtRecordStation3 = new Date();
			StationDateRecordStation3 = sdf1.format(dtRecordStation3.getTime());		
			
			String strXML;
							
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			
			params.add(new BasicNameValuePair("datetime", StationDateRecordStation3));
			params.add(new BasicNameValuePair("onsite", "true"));
			params.add(new BasicNameValuePair("station_id", globalVariable.clsConfig.cfgEMMC.strBusNo+"/Finish_StationIn"));
			params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
			
			int iTryCount = 0;
			strXML = null;

			while(strXML == null && iTryCount < 10)
			{
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
				if(strXML == null)
					iTryCount++;
				
				globalVariable.Sleep(13000);
			}
		}
	};
	
}
