package com.pelledor.bms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// Fields and two background timer tasks that upload saved GPS lines and saved
// FCWS records to the server.
public class ClassTempSave {
	private int ToZero = 0;
	private int iSendGPS = 0;
	public List<ClassFCWSTempData> listOfFCWSData = new ArrayList<ClassFCWSTempData>(); 
	private boolean isUpdateFCWSData = false;
	private int FCWSDataiIndex = 0;
	
	private String strXMLGPSData = null;
	private String strXMLFCWSData = null;
	private BufferedReader brGPS = null;
	private String lineGPS = "";
	private File tempGPSFile = new File("/mnt/sdcard/BMS/GPSDataCopyTemp.tmp"); 
	private File GPSFile = new File("/mnt/sdcard/BMS/GPSDataCopy.txt"); 
	private String strLineGPS = "";
	private boolean isRunning = false;
	private boolean isRunningGPS = false;
	private GlobalVariable globalVariable; 
	
private Runnable runTimerGPSDataTest = new Runnable() { 
	public void run(){
		while(isRunningGPS)
		{
			try{
				brGPS = new BufferedReader(new FileReader("/mnt/sdcard/BMS/GPSDataCopy.txt"));
				lineGPS = "";
				strLineGPS = "";
				// The read loop stops after 50 sent lines or at end of file, whichever comes
				// first.
				do {
					lineGPS = brGPS.readLine();
					if (lineGPS == null) {
						break;
					}
					strXMLGPSData = null;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					try{
						// Each saved line holds 25 comma-separated values in this order. Every
						// field but the last is cut at the next comma, so a line with fewer than
						// 24 commas throws here and the catch below skips it without counting it.
						params.add(new BasicNameValuePair("bus_no", lineGPS.substring(0, lineGPS.indexOf(","))));
						strLineGPS = lineGPS.substring(lineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("emp_ID", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("vpk", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("status_date", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("MDT_status", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("BUS_KM", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("passenger_elec", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("passenger_paper", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("passenger_ticket", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("money_elec", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("money_paper", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("money_ticket", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("people", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("altitude", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("fixed_mode", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("accuracy", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("fixed_status", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("trackangle", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("X_axis", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("Y_axis", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("Z_axis", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("speed", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("trip_distance", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						strLineGPS = strLineGPS.substring(strLineGPS.indexOf(",")+1);
						params.add(new BasicNameValuePair("latitude", strLineGPS.substring(0, strLineGPS.indexOf(","))));
						// Longitude takes the whole remainder, so any extra commas on the line end
						// up in it.
						params.add(new BasicNameValuePair("longitude", strLineGPS.substring(strLineGPS.indexOf(",")+1)));
							
						// During shutdown the line is read but neither sent nor counted.
						if(!globalVariable.isShutdown)
						{
							while(strXMLGPSData == null)
							{
								Log.d("tony","GPSData while");
								// A send is tried while at most one failure is recorded. Each null
								// reply adds one and waits 10 s, so after two failures in a row
								// this loop only sleeps 2 min per pass. It never lowers
								// isConnecting itself.
								if(globalVariable.isConnecting<=1)
								{
									strXMLGPSData = globalVariable.GetGPSTCWebService("MDT_Bus.asmx/InsertBusStatus", params);
									// Both "repeat" and any other non-null reply count the line as
									// sent and end the retry loop. Only a null reply retries.
									if(strXMLGPSData=="repeat")
									{
										Thread.yield();
										globalVariable.SleepMain(2000);
										iSendGPS++;
									}
									else if(strXMLGPSData==null)
									{
										globalVariable.isConnecting++;
										Thread.yield();
										globalVariable.SleepMain(10000); //10s
									}
									else
									{
										globalVariable.isConnecting = 0;
										Thread.yield();
										globalVariable.SleepMain(2000);
										iSendGPS++;
									}
								}
								else
								{
									Thread.yield();
									globalVariable.SleepMain(120000);  //2 min retry 
								}
							}
						}
					}
					catch(Exception ez)
					{
						globalVariable.SleepMain(2000);
					}
				} while (iSendGPS != 50); //50 pieces delete one time
				// keep the lines not yet sent, or empty the file when all were sent
				lineGPS=brGPS.readLine();
				// After 50 sends the reader sits at the first unsent line. A null here means
				// nothing is left, which is also the case when the loop ended at end of file, so
				// the file is emptied and the task stops.
				if(lineGPS!=null)
				{
					if(iSendGPS>0)
					{
						iSendGPS = ToZero;
					}
					// The remaining lines are copied to the temp file, truncating it first. The
					// temp file then replaces GPSDataCopy.txt, so sent lines are dropped and the
					// next pass starts at the first unsent line.
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/GPSDataCopyTemp.tmp",false);
					mFileWriter.write(lineGPS + "\r\n");
					mFileWriter.close();
					while((lineGPS=brGPS.readLine())!=null)
					{
						mFileWriter = new FileWriter("/mnt/sdcard/BMS/GPSDataCopyTemp.tmp",true);
						mFileWriter.write(lineGPS + "\r\n");
						mFileWriter.close();
					}
					tempGPSFile.renameTo(GPSFile);
				}
				else
				{
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/GPSDataCopy.txt",false);
					mFileWriter.write("");
					mFileWriter.close();
					isRunningGPS = false;
				}
				brGPS.close();
			}
			catch(FileNotFoundException fe){
				isRunningGPS=false;
			}
			catch(Exception e){
				// Any other error leaves the file as it is, and the next pass rereads it from the
				// start after 2 s.
				Log.d("tony", "gps test error:"+e);
			}
			globalVariable.Sleep(2000);
		}
	}
};

private Runnable runTimerFCWSData = new Runnable() { //把emmc's data推送到server
	public void run(){
		while(isRunning)
		{
			Log.d("tony", "fcws data temp on");
			Log.d("tony", "isCanLoadFCWS:"+globalVariable.isCanLoadFCWS);
			// New records are loaded only while no connection failure is recorded.
			if(globalVariable.isConnecting<1 && globalVariable.isCanLoadFCWS)
				GetEMMCFCWSData();
			try{
				// At most one record is sent per pass, followed by the 10 s sleep. The flag is
				// true while a record is being sent and is cleared once a reply is accepted.
				if(!isUpdateFCWSData)
				{
					if(listOfFCWSData.size()>0)
					{
						// FCWSDataiIndex points at the next unsent record. An index past the end
						// means the whole list went out.
						if((listOfFCWSData.size()-1)>=FCWSDataiIndex)
						{
							Log.d("tony", "fcws data temp update");
							isUpdateFCWSData = true;
							strXMLFCWSData = null;
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("BUS_NO", listOfFCWSData.get(FCWSDataiIndex).BUS_NO));
							params.add(new BasicNameValuePair("USER_ID", listOfFCWSData.get(FCWSDataiIndex).USER_ID));
							params.add(new BasicNameValuePair("VPK", listOfFCWSData.get(FCWSDataiIndex).VPK));
							params.add(new BasicNameValuePair("DevFail", listOfFCWSData.get(FCWSDataiIndex).DevFail));
							params.add(new BasicNameValuePair("FCWS_DATE", listOfFCWSData.get(FCWSDataiIndex).FCWS_DATE));
							params.add(new BasicNameValuePair("ZeroSpeed", listOfFCWSData.get(FCWSDataiIndex).ZeroSpeed));
							params.add(new BasicNameValuePair("HeadwayValid", listOfFCWSData.get(FCWSDataiIndex).HeadwayValid));
							params.add(new BasicNameValuePair("HeadwayMeasurement", listOfFCWSData.get(FCWSDataiIndex).HeadwayMeasurement));
							params.add(new BasicNameValuePair("Maintenance", listOfFCWSData.get(FCWSDataiIndex).Maintenance));
							params.add(new BasicNameValuePair("ErrorValid", listOfFCWSData.get(FCWSDataiIndex).ErrorValid));
							params.add(new BasicNameValuePair("ErrorCode", listOfFCWSData.get(FCWSDataiIndex).ErrorCode));
							params.add(new BasicNameValuePair("LDW_Off", listOfFCWSData.get(FCWSDataiIndex).LDW_Off));
							params.add(new BasicNameValuePair("LDW_Left", listOfFCWSData.get(FCWSDataiIndex).LDW_Left));
							params.add(new BasicNameValuePair("LDW_Right", listOfFCWSData.get(FCWSDataiIndex).LDW_Right));	
							params.add(new BasicNameValuePair("Peds_DZ", listOfFCWSData.get(FCWSDataiIndex).Peds_DZ));
							params.add(new BasicNameValuePair("Peds_FCW", listOfFCWSData.get(FCWSDataiIndex).Peds_FCW));	
							params.add(new BasicNameValuePair("FCW_ON", listOfFCWSData.get(FCWSDataiIndex).FCW_ON));
							params.add(new BasicNameValuePair("FailSafe", listOfFCWSData.get(FCWSDataiIndex).FailSafe));
							params.add(new BasicNameValuePair("TamperAlert", listOfFCWSData.get(FCWSDataiIndex).TamperAlert));
							params.add(new BasicNameValuePair("Latitude", listOfFCWSData.get(FCWSDataiIndex).Latitude));
							params.add(new BasicNameValuePair("Longitude", listOfFCWSData.get(FCWSDataiIndex).Longitude));
							
							if(!globalVariable.isShutdown)
							{
								while(strXMLFCWSData==null)
								{
									// This uses the same retry rule as the GPS upload: a null
									// reply adds a failure and waits 10 s, and above one failure
									// the loop sleeps 2 min per pass.
									if(globalVariable.isConnecting<=1)
									{
											strXMLFCWSData = globalVariable.GetGPSWebService("MDT_FCWS.asmx/InsertFCWS", params);
											// Both "repeat" and a normal reply advance to the next
											// record. Only a null reply resends the same one.
											if(strXMLFCWSData=="repeat")
											{
												Thread.yield();
												globalVariable.SleepMain(2000);
												isUpdateFCWSData = false;
												FCWSDataiIndex++;
											}
											else if(strXMLFCWSData==null)
											{
												globalVariable.isConnecting++;
												Thread.yield();
												globalVariable.SleepMain(10000); //10s
											}
											else
											{
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												isUpdateFCWSData = false;
												FCWSDataiIndex++;
											}
									}
									else
									{
										Thread.yield();
										globalVariable.SleepMain(120000);  //2 min retry
									}
								}
							}
						}
						else
						{
							// every record has been sent: reset the list and allow deletion
							listOfFCWSData.clear();
							// Resetting the index together with the clear keeps it a valid
							// position for the next batch.
							FCWSDataiIndex = 0;
							globalVariable.isCanDeleteFCWS = true;
						}
					}
					else
					{
						// An empty list also allows deletion, since nothing is waiting to be sent.
						globalVariable.isCanDeleteFCWS = true;
					}
				}		
			}
			catch(Exception e)
			{
				
			}
			Thread.yield();
			globalVariable.Sleep(10000);
		}
	}
};
}
