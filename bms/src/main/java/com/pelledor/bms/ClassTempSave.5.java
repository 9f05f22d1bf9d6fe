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

/**
 * Drains the locally buffered FCWS records to the web service in batches while isRunningFCWS is
 * true.
 */
public class ClassTempSave {
	private boolean isRunningFCWS	=false;
	private String 	strXMLFCWSData	=null;
	private BufferedReader brFCWS	=null;
	private String lineFCWS			="",strLineFCWS="";
	private int 	iSendFCWS		=0;
	private int 	ToZero			=0;
	private File tempFCWSFile		=new File("/mnt/sdcard/BMS/FCWSDataCopyTemp.tmp");
	private File FCWSFile			=new File("/mnt/sdcard/BMS/FCWSDataCopy.txt");
	private GlobalVariable globalVariable;
	
	//啟動發送FCWSData函式（讀取FCWSDataCopy.txt檔並傳送資料，未送出的資料寫回檔案）
	private Runnable runTimerFCWSDataTest = new Runnable(){
		@Override
		public void run()
		{
			// Each pass reopens FCWSDataCopy.txt, sends up to 50 records, then rewrites the file
			// with only the unsent lines; it stops when the file is missing or fully sent.
			while (isRunningFCWS)
			{
				try 
				{
					brFCWS = new BufferedReader(new FileReader("/mnt/sdcard/BMS/FCWSDataCopy.txt"));
					lineFCWS = "";
					strLineFCWS = "";
					while((lineFCWS = brFCWS.readLine()) != null)
					{
						strXMLFCWSData = null;
						List<NameValuePair> params = new ArrayList<NameValuePair>(); 
						try 
						{
							// A record holds 21 comma-separated fields in this fixed order, and
							// longitude takes everything after the 20th comma. With fewer commas
							// indexOf returns -1, substring throws, and the catch below moves on
							// to the next line, so that line is not written back.
							params.add(new BasicNameValuePair("bus_no", lineFCWS.substring(0, lineFCWS.indexOf(","))));
							strLineFCWS = lineFCWS.substring((lineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("emp_ID", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("vpk", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("FCWS_DATE", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("DevFail", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("ZeroSpeed", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("HeadwayValid", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("HeadwayMeasurement", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("Maintenance", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("ErrorValid", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("ErrorCode", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("LDW_Off", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("LDW_Left", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("LDW_Right", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("Peds_DZ", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("Peds_FCW", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("FCW_ON", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("FailSafe", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("TamperAlert", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							strLineFCWS = strLineFCWS.substring((strLineFCWS.indexOf(",")+1));
							params.add(new BasicNameValuePair("latitude", strLineFCWS.substring(0, strLineFCWS.indexOf(","))));
							params.add(new BasicNameValuePair("longitude", strLineFCWS.substring((strLineFCWS.indexOf(",")+1))));

							// During shutdown the line is parsed but not sent.
							if(!globalVariable.isShutdown)
							{
								// The same record is retried until the service returns non-null; a
								// "repeat" reply also counts as sent.
								while (strXMLFCWSData ==null)
								{
									Log.d("BmsDebug","FCWSData while");
									// isConnecting counts consecutive failed calls; once it passes
									// 1, this thread only waits in 120 s steps until it drops back
									// to 1 or below.
									if (globalVariable.isConnecting <= 1)
									{
										strXMLFCWSData = globalVariable.GetGPSTCWebService("MDT_FCWS.asmx/InsertFCWS", params);
										if (strXMLFCWSData == "repeat")
										{
											Thread.yield();
											globalVariable.SleepMain(2*1000);
											iSendFCWS += 1;
										}
										else if (strXMLFCWSData == null)
										{
											globalVariable.isConnecting += 1;
											Thread.yield();
											globalVariable.SleepMain(10*1000);
										}
										else
										{
											globalVariable.isConnecting =0;
											Thread.yield();
											globalVariable.SleepMain(2*1000);
											iSendFCWS += 1;
										}
										
									}
									else
									{
										Thread.yield();
										globalVariable.SleepMain(120*1000);
									}

								}
								
							}
						}
						catch (Exception e) {
							globalVariable.SleepMain(2*1000);
						}
						// Exactly 50 sends end the read loop so the remaining lines can be saved.
						if(iSendFCWS==50)
							break;
					}
					// After the break this reads the first unsent line; if the loop ran out
					// instead, it is null again and the file is emptied.
					if((lineFCWS = brFCWS.readLine()) != null)
					{
						if(iSendFCWS > 0)
							iSendFCWS =ToZero;	
						// The first write truncates the temp file and later ones append, so it
						// ends up holding only the unsent lines.
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataCopyTemp.tmp",false);
						mFileWriter.write(lineFCWS+"\r\n");
						mFileWriter.close();
						while((lineFCWS = brFCWS.readLine()) != null)
						{
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataCopyTemp.tmp",true);
							mFileWriter.write(lineFCWS+"\r\n");
							mFileWriter.close();
						}
						// Moving the temp file onto FCWSDataCopy.txt makes the next pass start at
						// the first unsent record.
						tempFCWSFile.renameTo(FCWSFile);
					}
					else
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataCopy.txt",false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningFCWS = false;
					}
					brFCWS.close();
				}
				catch (FileNotFoundException e) {
					// No buffer file means nothing to send, so the thread ends.
					isRunningFCWS = false;
				} 
				catch (Exception e) {
					Log.d("BmsDebug","fcws test error:"+e);
				}
				globalVariable.Sleep(2*1000);
			}

		}
	};
	
}
