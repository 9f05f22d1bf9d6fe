package com.pelledor.bms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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
 * Buffers the offline data files under /mnt/sdcard/BMS. Each copy runnable moves a *Save file into
 * its *Copy file. runSendClose uploads queued close-voucher records in batches.
 */
public class ClassTempSave {
	private GlobalVariable globalVariable;

	private int iSendGPS = 0;
	private int iSendFCWS = 0;
	private int iSendTPMS = 0;
	private int iSendOBD = 0;
	private int iSendLRM = 0;
	
	/**
	 * Always 0 here. It resets the per-batch record count in runSendClose.
	 */
	private int ToZero = 0;
	
	private String strOpenempID="";
	private String strOpenDateTime="";
	private String strOpenRoute="";
	private String strOpenDirection="";
	private String strVPKUUID="";
	
	/**
	 * Built fresh for each batch. Records are joined with ";" and fields with ",".
	 */
	private String SendCloseData = "";
	private String SendCloseDataException = "";
	
	/**
	 * Each .tmp pairs with the .txt below it. In runSendClose the .tmp is written completely and
	 * then renamed onto its .txt, so the .txt is replaced in one step.
	 */
	private File tempGPSFile = new File("/mnt/sdcard/BMS/GPSDataCopyTemp.tmp");
	private File GPSFile = new File("/mnt/sdcard/BMS/GPSDataCopy.txt");

	private File tempFCWSFile = new File("/mnt/sdcard/BMS/FCWSDataCopyTemp.tmp");
	private File FCWSFile = new File("/mnt/sdcard/BMS/FCWSDataCopy.txt");

	private File tempTPMSFile = new File("/mnt/sdcard/BMS/TPMSDataCopyTemp.tmp");
	private File TPMSFile = new File("/mnt/sdcard/BMS/TPMSDataCopy.txt");
	
	private File tempOBDFile = new File("/mnt/sdcard/BMS/OBDDataCopyTemp.tmp");
	private File OBDFile = new File("/mnt/sdcard/BMS/OBDDataCopy.txt");
	
	private File tempLRMFile = new File("/mnt/sdcard/BMS/LRMDataCopyTemp.tmp");
	private File LRMFile = new File("/mnt/sdcard/BMS/LRMDataCopy.txt");
	
	private File tempCloseFile = new File("/mnt/sdcard/BMS/CloseDataCopyTemp.tmp");
	private File CloseFile = new File("/mnt/sdcard/BMS/CloseVoucherSaveCopy.txt");

	private File tempCloseUnusualFile = new File("/mnt/sdcard/BMS/CloseUnusualDataCopyTemp.tmp");
	private File CloseUnusualFile = new File("/mnt/sdcard/BMS/CloseVoucherUnusualSaveCopy.txt");
	
	private File tempSendCloseFile = new File("/mnt/sdcard/BMS/SendVoucherRecordCopyTemp.tmp");
	private File SendCloseFile = new File("/mnt/sdcard/BMS/SendVoucherRecordCopy.txt");
	
	
	private Thread mThread_TimerFCWS;
	private Thread mThread_TimerTPMS;
	private Thread mThread_TimerSendTPMS;
	private Thread mThread_TimerLRMData;
	private Thread mThread_TimerCloseData;
	private Thread mThread_TimerCloseUnusualData;
	private Thread mThread_TimerGPS;
	private Thread mThread_TimerOBD;
	private Thread mThread_TimerLRM;
	private Thread mThread_TimerTicket;
	private Thread mThread_TimerGPSData;
	private Thread mThread_TimerFCWSData;
	private Thread mThread_TimerTPMSData;
	private Thread mThread_TimerOBDData;
	
	private Thread mThread_CopyFCWSData;
	private Thread mThread_CopyTPMSData;
	private Thread mThread_CopyOBDData;
	private Thread mThread_CopyGPSData;
	private Thread mThread_CopyLRMData;
	private Thread mThread_CopyCloseData;
	private Thread mThread_CopyCloseUnusualData;
	private Thread mThread_SendClose;
	
	private int FCWSiIndex = 0;
	private int TPMSiIndex = 0;
	private int GPSiIndex = 0;
	private int LRMiIndex = 0;
	private int OBDiIndex = 0;
	private int TicketiIndex = 0;
	private int GPSDataiIndex = 0;
	private int FCWSDataiIndex = 0;
	private int OBDDataiIndex = 0;
	
	private boolean isRunning = false;
	private boolean isRunningGPS = false;
	private boolean isRunningFCWS = false;
	private boolean isRunningTPMS = false;
	private boolean isRunningOBD = false;
	private boolean isRunningLRM = false;
	private boolean isRunningClose = false;
	private boolean isRunningCloseUnusual = false;

	private boolean isUpdateFCWS = false;
	private boolean isUpdateTPMS = false;
	private boolean isUpdateGPS = false;
	private boolean isUpdateLRM = false;
	private boolean isUpdateOBD = false;
	private boolean isUpdateTicket = false;
	private boolean isUpdateGPSData = false;
	private boolean isUpdateFCWSData = false;

	private String strXMLFCWS = null;
	private String strXMLTPMS = null;
	private String strXMLGPS = null;
	private String strXMLLRM = null;
	private String strXMLOBD = null;
	private String strXMLTicket = null;
	private String strXMLGPSData = null;
	private String strXMLFCWSData = null;
	private String strXMLTPMSData = null;
	private String strXMLOBDData = null;
	private String strXMLLRMData = null;
	private String strXMLCloseData = null;
	private String strXMLCloseUnusualData = null;

	private BufferedReader br = null;
	private BufferedReader brEmp = null;
	private BufferedReader brGPS = null;
	private BufferedReader brFCWS = null;
	private BufferedReader brTPMS = null;
	private BufferedReader brOBD = null;
	private BufferedReader brLRM = null;
	private BufferedReader brClose = null;
	private BufferedReader brCloseUnusual = null;
	private BufferedReader brFCWSCopy = null;
	private BufferedReader brTPMSCopy = null;
	private BufferedReader brOBDCopy = null;
	private BufferedReader brGPSCopy = null;
	private BufferedReader brLRMCopy = null;
	private BufferedReader brCloseCopy = null;
	private BufferedReader brCloseUnusualCopy = null;
	private BufferedReader brSendCloseCopy = null;
	private BufferedReader brSendClose = null;

	private String TempStationIndex = "";
	private String TempStationPeople = "";
	private String TPMSIndex = "";
	private String TPMSID = "";
	private String TPMSPressure = "";
	private String TPMSTempature = "";
	private String TPMSBatteryVoltage = "";
	private String lineGPS = "";
	private String strLineGPS = "";
	private String lineFCWS = "";
	private String strLineFCWS = "";
	private String lineLRM = "";
	private String strLineLRM = "";
	private String lineTPMS = "";
	private String lineOBD = "";
	private String lineClose = "";
	private String strLineClose = "";
	private String lineCloseUnusual = "";
	private String strLineCloseUnusual = "";

	public List<ClassSaveFcws> listOfFCWS = new ArrayList<>();
	public List<ClassSaveGPS> listOfGPS = new ArrayList<>();
	public List<ClassSaveLRM> listOfLRM = new ArrayList<>();
	public List<ClassSaveOBD> listOfOBD = new ArrayList<>();
	public List<ClassSaveTicket> listOfTicket = new ArrayList<>();
	public List<ClassGPSTempData> listOfGPSData = new ArrayList<>();
	public List<ClassSendTPMS> listOfSendTPMS = new ArrayList<>();
	public List<ClassFCWSTempData> listOfFCWSData = new ArrayList<>();
	public List<ClassTPMSTempData> listOfTPMSData = new ArrayList<>();
	public List<ClassOBDTempData> listOfOBDData = new ArrayList<>();
	public List<ClassLRMTempData> listOfLRMData = new ArrayList<>();

	/**
	 * Only empties CloseVoucherSave.txt. Unlike the other copy runnables, nothing is appended to
	 * CloseVoucherSaveCopy.txt first.
	 */
	private Runnable runCopyCloseData = new Runnable() {
		public void run() {
			try {
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/CloseVoucherSave.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (Exception e) {
				Log.d("bms", "close copy error:" + e);
			}
		}
	};
	
	/**
	 * Appends every line of the save file to the copy file, then truncates the save file. The
	 * truncation comes last so that an exception while copying leaves the source lines in place.
	 * Appending keeps any older lines already in the copy file ahead of the new ones.
	 */
	private Runnable runCopyCloseUnusualData = new Runnable() {
		public void run() {
			try {
				brCloseUnusualCopy = new BufferedReader(new FileReader("/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt"));
				while (true) {
				     String line = brCloseUnusualCopy.readLine();
					if (line == null)
						break;
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSaveCopy.txt", true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
				brCloseUnusualCopy.close();
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (Exception e) {
				 Log.d("bms", "closeUnusual copy error:" + e);
			}
		}
	};

	/**
	 * Same append-then-truncate pattern as the close-unusual copy.
	 */
	private Runnable runCopyLRMData = new Runnable() {
		public void run() {
			try {
				brLRMCopy = new BufferedReader(new FileReader(
						"/mnt/sdcard/BMS/LRMDataSave.txt"));
				while (true) {
					String line = brLRMCopy.readLine();
					if (line == null)
						break;
					FileWriter mFileWriter = new FileWriter(
							"/mnt/sdcard/BMS/LRMDataCopy.txt",
							true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
				brLRMCopy.close();
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/LRMDataSave.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (Exception e) {
				Log.d("bms", "lrm copy error:" + e);
			}
		}
	};

	private Runnable runCopyOBDData = new Runnable() {
		public void run() {
			try {
				brOBDCopy = new BufferedReader(new FileReader(
						"/mnt/sdcard/BMS/OBDDataSave.txt"));
				while (true) {
					String line = brOBDCopy.readLine();
					if (line == null)
						break;
					FileWriter mFileWriter = new FileWriter(
							"/mnt/sdcard/BMS/OBDDataCopy.txt",
							true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
				brOBDCopy.close();
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/OBDDataSave.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (Exception e) {
				Log.d("bms", "obd copy error:" + e);
			}
		}
	};
	
	private Runnable runCopyTPMSData = new Runnable() {
		public void run() {
			try {
				brTPMSCopy = new BufferedReader(new FileReader(
						"/mnt/sdcard/BMS/TPMSDataSave.txt"));
				while (true) {
					String line = brTPMSCopy.readLine();
					if (line == null)
						break;
					FileWriter mFileWriter = new FileWriter(
							"/mnt/sdcard/BMS/TPMSDataCopy.txt", true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
				brTPMSCopy.close();
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/TPMSDataSave.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (Exception e) {
				Log.d("bms", "tpms copy error:" + e);
			}
		}
	};

	private Runnable runCopyFCWSData = new Runnable() {
		public void run() {
			try {
				brFCWSCopy = new BufferedReader(new FileReader(
						"/mnt/sdcard/BMS/FCWSDataSave.txt"));
				while (true) {
					String line = brFCWSCopy.readLine();
					if (line == null)
						break;
					FileWriter mFileWriter = new FileWriter(
							"/mnt/sdcard/BMS/FCWSDataCopy.txt", true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
				brFCWSCopy.close();
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/FCWSDataSave.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (Exception e) {
				Log.d("bms", "fcws copy error:" + e);
			}
		}
	};

	/**
	 * Unlike the others, the source here is GPSData.txt, not a *Save file.
	 */
	private Runnable runCopyGPSData = new Runnable() {
		public void run() {
			try {
				brGPSCopy = new BufferedReader(new FileReader(
						"/mnt/sdcard/BMS/GPSData.txt"));
				while (true) {
					String line = brGPSCopy.readLine();
					if (line == null)
						break;
					FileWriter mFileWriter = new FileWriter(
							"/mnt/sdcard/BMS/GPSDataCopy.txt", true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
				brGPSCopy.close();
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/GPSData.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (Exception e) {
				Log.d("bms", "gps copy error:" + e);
			}
		}
	};

	/**
	 * Uploads queued close-voucher records in batches of up to six lines. It loops until the copy
	 * file is drained, an upload gives up, the file is empty, or an exception occurs. Every exit
	 * path sets isCanSendCloseData back to true.
	 */
	private Runnable runSendClose = new Runnable() {
		public void run() {
			Thread mThread_RecordSendClose = new Thread(runRecordSendClose);
			mThread_RecordSendClose.start();
			
			// Cleared while a send is in progress. It is set back to true on every path that ends
			// the loop.
			if (globalVariable.isCanSendCloseData)
				globalVariable.isCanSendCloseData=false;
			boolean isRunningSendClose = true;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The close time is always formatted in GMT+08:00, whatever the device's own zone is.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate;
			// When the device date is not marked correct, the date comes from strTodayDate and
			// only the time of day comes from the clock.
			if (globalVariable.isDateCorrect)
				strDate=sdf.format(dt.getTime());
			else
				strDate=globalVariable.strTodayDate+" "+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
			
			try{
				// New records are appended after any records left unsent from an earlier run, so
				// older records go out first.
				brSendCloseCopy = new BufferedReader(new FileReader("/mnt/sdcard/BMS/SendVoucherRecord.txt"));
				while (true) {
				     String line = brSendCloseCopy.readLine();
					if (line == null)
						break;
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/SendVoucherRecordCopy.txt", true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
				brSendCloseCopy.close();
			} catch (Exception e) {
				Log.d("bms", "Send close copy error:" + e);
			}
			try {
				// The source is truncated even if the copy above failed.
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/SendVoucherRecord.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {				
				e.printStackTrace();
				Log.d("bms", "SendVoucherRecord error:" + e);
			}
			while (isRunningSendClose) {
				if (!SendCloseData.equals(""))
					SendCloseData="";
				
				new Thread(runRecordSendCloseWhile).start(); 
							
				try {	
					brSendClose = new BufferedReader(new FileReader("/mnt/sdcard/BMS/SendVoucherRecordCopy.txt"));
					String strSendCloseLine;
					int i=0;
					// Sends at most six records per request; the rest are kept for the next round
					while (true) 
					{
						strSendCloseLine = brSendClose.readLine();
					    if (strSendCloseLine == null)
							break;	
					    if (i>0)
					    	SendCloseData = SendCloseData+";";							    
					            
					    // Each line must start with five comma-separated fields: employee ID, open
					    // time, route, direction and VPKUUID. The VPKUUID must be followed by
					    // another comma. A line without enough commas throws, which ends the whole
					    // send through the catch below.
					    strOpenempID=strSendCloseLine.substring(0,strSendCloseLine.indexOf(","));
					    strSendCloseLine=strSendCloseLine.substring(strSendCloseLine.indexOf(",")+1);
					    strOpenDateTime=strSendCloseLine.substring(0,strSendCloseLine.indexOf(","));
					    strSendCloseLine=strSendCloseLine.substring(strSendCloseLine.indexOf(",")+1);
					    strOpenRoute=strSendCloseLine.substring(0,strSendCloseLine.indexOf(","));
					    strSendCloseLine=strSendCloseLine.substring(strSendCloseLine.indexOf(",")+1);
					    strOpenDirection=strSendCloseLine.substring(0,strSendCloseLine.indexOf(","));
					    strSendCloseLine=strSendCloseLine.substring(strSendCloseLine.indexOf(",")+1);
					    strVPKUUID=strSendCloseLine.substring(0,strSendCloseLine.indexOf(","));
					    // A record whose VPKUUID is "0" is not sent, but it still counts toward
					    // the six-line batch.
					    if (!strVPKUUID.equals("0")) {
					    	// Per record: VPKUUID, bus number, employee, route, direction, open
					    	// time, close time, OBD total km, then ten zero fields.
					    	SendCloseData = SendCloseData
											+ strVPKUUID + ","
									        + globalVariable.clsConfig.cfgEMMC.strBusNo + ","
									        + strOpenempID + ","
									        + strOpenRoute + ","
									        + strOpenDirection + ","
								            + strOpenDateTime + ","
								            + strDate + ","
								            + globalVariable.OBDTotalKM + ",0"+","+"0"+","+"0"+","+"0"+","+"0"+","+"0"+","+"0"+","+"0"+","+"0"+","+"0";
					    }	
					    i++;
					    if (i > 5) {
					    	break;
					    }
					}
					// If i is 0, the copy file had no lines. If SendCloseData is empty, every line
					// read had VPKUUID "0".
					if (i>0) {
						if (!SendCloseData.equals("")) { 
							new Thread(runRecordSendCloseStart).start();
				    		Log.d("bms", "Send Close Data:"+SendCloseData);
				    		
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("OfflineString", SendCloseData));
							Log.d("bms", "Send Close params:"+params);
							String strXML=null;
							int j=0;									
							// Makes up to 20 attempts and sleeps 12 s after each one, including
							// the successful one. Worst case is 20 × 12 = 240 s per batch.
							while(strXML==null && j<20){
								strXML = globalVariable.GetNewTCWebService("MDT_Voucher.asmx/CloseVoucherOffline",params);	
								if (strXML==null) {
									j=j+1; 				
								}
								globalVariable.Sleep(12000);									
							}
							// All 20 attempts returned null. The copy file is left untouched, so
							// the same batch is sent again on the next run.
							if (j>19) {
								if (isRunningSendClose)
									isRunningSendClose=false;								
								if (!globalVariable.isCanSendCloseData)
									globalVariable.isCanSendCloseData=true;
								new Thread(runRecordSendCloseTimeOut).start();
							}
							else {
								// After a successful upload, any lines beyond the batch are
								// rewritten into the .tmp file. That drops the lines just sent.
								strSendCloseLine = brSendClose.readLine();
								if (strSendCloseLine!=null) {
									// Restarts the count for the next batch. The loop then rereads
									// the shortened copy file from its start.
									if (i>0)
										i=ToZero;
									FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/SendVoucherRecordCopyTemp.tmp", false);
									mFileWriter.write(strSendCloseLine + "\r\n");
									mFileWriter.close();										
									while (true)
									{
										strSendCloseLine = brSendClose.readLine();
									    if (strSendCloseLine == null)
											break;
									    mFileWriter = new FileWriter("/mnt/sdcard/BMS/SendVoucherRecordCopyTemp.tmp", true);
									    mFileWriter.write(strSendCloseLine + "\r\n");
										mFileWriter.close();
									}		
									tempSendCloseFile.renameTo(SendCloseFile);
								}
								else
								{
									// Nothing is left after the batch, so the copy file is emptied
									// and the loop ends.
									FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/SendVoucherRecordCopy.txt", false);
									mFileWriter.write("");
									mFileWriter.close();
									if (isRunningSendClose)
										isRunningSendClose=false;							
									if (!globalVariable.isCanSendCloseData)
										globalVariable.isCanSendCloseData=true;
									new Thread(runRecordSendCloseFinish).start();
								}
							}
							brSendClose.close();
						}
						else
						{
							// Every line read had VPKUUID "0". They are discarded together with
							// any lines after them.
							FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/SendVoucherRecordCopy.txt", false);
							mFileWriter.write("");
							mFileWriter.close();
							if (isRunningSendClose)
								isRunningSendClose=false;							
							if (!globalVariable.isCanSendCloseData)
								globalVariable.isCanSendCloseData=true;
							new Thread(runRecordSendCloseFinish1).start();
						}
					}
					else
					{
						// An empty copy file ends the loop without changing any file.
						if (isRunningSendClose)
							isRunningSendClose=false;							
						if (!globalVariable.isCanSendCloseData)
							globalVariable.isCanSendCloseData=true;
						new Thread(runRecordSendCloseFinish2).start();
					}
				}
				catch (Exception e) {						
					// Any parse or I/O error stops the loop. The copy file keeps whatever it held
					// at that point.
					if (isRunningSendClose)
						isRunningSendClose=false;							
					if (!globalVariable.isCanSendCloseData)
						globalVariable.isCanSendCloseData=true;
					SendCloseDataException=""+e;
					new Thread(runRecordSendCloseException).start();
				}  
			}
		}
	};
	
}
