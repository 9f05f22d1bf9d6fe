package com.pelledor.bms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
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
 * One instance owns the state of every sender below. The Runnables are field initializers, so they
 * exist before the constructor body runs, but they read globalVariable only when a thread runs
 * them, which happens after the constructor has assigned it.
 */
public class ClassTempSave {
	/**
	 * Shared application object that supplies the web-service calls, Sleep and SleepMain, the
	 * configured bus number, and the flags read here, such as isConnecting, isShutdown,
	 * isDateCorrect and strVoucherID.
	 */
	private GlobalVariable globalVariable;

	/**
	 * Counters of answered lines for the file uploaders, one per file. A pass ends when its
	 * counter reaches 50. A pass that leaves lines behind resets it to 0, while a pass that
	 * empties the file leaves it as it is and stops that thread.
	 */
	private int iSendGPS = 0;
	private int iSendFCWS = 0;
	private int iSendTPMS = 0;
	private int iSendOBD = 0;
	private int iSendLRM = 0;
	
	/**
	 * Never assigned, so it stays 0. The uploaders assign it to reset their counters, and
	 * runSendClose assigns it to reset its line count.
	 */
	private int ToZero = 0;
	
	/**
	 * Scratch values of runSendClose, taken from the first five comma fields of each line of
	 * SendVoucherRecordCopy.txt. A strVPKUUID of "0" makes that line add nothing to the request.
	 */
	private String strOpenempID="";
	private String strOpenDateTime="";
	private String strOpenRoute="";
	private String strOpenDirection="";
	private String strVPKUUID="";
	
	/**
	 * SendCloseData collects one round's request text in runSendClose. SendCloseDataException
	 * holds the text of the exception that ended that loop, and the runRecordSendCloseException
	 * thread started right after reads it.
	 */
	private String SendCloseData = "";
	private String SendCloseDataException = "";
	
	/**
	 * Each uploader writes the lines it keeps to the .tmp file of its pair and renames that file
	 * onto the .txt copy that it and the copy thread share. The same .tmp name is reused on every
	 * pass.
	 */
	private File tempGPSFile = new File("/mnt/sdcard/BMS/GPSDataCopyTemp.tmp");
	private File GPSFile = new File("/mnt/sdcard/BMS/GPSDataCopy.txt");

	/**
	 * FCWS pair: runCopyFCWSData appends to FCWSDataCopy.txt, and runTimerFCWSDataTest drains it
	 * and rewrites it through the .tmp file.
	 */
	private File tempFCWSFile = new File("/mnt/sdcard/BMS/FCWSDataCopyTemp.tmp");
	private File FCWSFile = new File("/mnt/sdcard/BMS/FCWSDataCopy.txt");

	private File tempTPMSFile = new File("/mnt/sdcard/BMS/TPMSDataCopyTemp.tmp");
	private File TPMSFile = new File("/mnt/sdcard/BMS/TPMSDataCopy.txt");
	
	private File tempOBDFile = new File("/mnt/sdcard/BMS/OBDDataCopyTemp.tmp");
	private File OBDFile = new File("/mnt/sdcard/BMS/OBDDataCopy.txt");
	
	private File tempLRMFile = new File("/mnt/sdcard/BMS/LRMDataCopyTemp.tmp");
	private File LRMFile = new File("/mnt/sdcard/BMS/LRMDataCopy.txt");
	
	/**
	 * Close-voucher pair. Unlike the other copy files, CloseVoucherSaveCopy.txt is emptied by
	 * LoadTempData before it is refilled.
	 */
	private File tempCloseFile = new File("/mnt/sdcard/BMS/CloseDataCopyTemp.tmp");
	private File CloseFile = new File("/mnt/sdcard/BMS/CloseVoucherSaveCopy.txt");

	private File tempCloseUnusualFile = new File("/mnt/sdcard/BMS/CloseUnusualDataCopyTemp.tmp");
	private File CloseUnusualFile = new File("/mnt/sdcard/BMS/CloseVoucherUnusualSaveCopy.txt");
	
	/**
	 * Pair used by runSendClose. Its copy file collects the lines moved out of
	 * SendVoucherRecord.txt and is rewritten after each answered request.
	 */
	private File tempSendCloseFile = new File("/mnt/sdcard/BMS/SendVoucherRecordCopyTemp.tmp");
	private File SendCloseFile = new File("/mnt/sdcard/BMS/SendVoucherRecordCopy.txt");
	
	
	/**
	 * Thread handles. StartClose tests the two close handles with isAlive before starting new
	 * threads. initTempSave, GetEMMCTicket and StartSendClose replace their handles on each call.
	 */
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
	
	/**
	 * Position of the next list item each list timer sends. It moves forward on each reply that is
	 * not null. It goes back to 0 when the timer finds it past the last item, or when a list over
	 * 200 items is dropped during an outage.
	 */
	private int FCWSiIndex = 0;
	private int TPMSiIndex = 0;
	private int GPSiIndex = 0;
	private int LRMiIndex = 0;
	private int OBDiIndex = 0;
	private int TicketiIndex = 0;
	private int GPSDataiIndex = 0;
	private int FCWSDataiIndex = 0;
	private int OBDDataiIndex = 0;
	
	/**
	 * Loop flag of the list timers. The constructor sets it, and nothing in this class clears it.
	 */
	private boolean isRunning = false;
	/**
	 * Loop flags of the file uploaders. Each thread clears its own flag when its copy file is
	 * empty after a pass or cannot be opened, and so ends. StartClose sets the two close flags
	 * again.
	 */
	private boolean isRunningGPS = false;
	private boolean isRunningFCWS = false;
	private boolean isRunningTPMS = false;
	private boolean isRunningOBD = false;
	private boolean isRunningLRM = false;
	private boolean isRunningClose = false;
	private boolean isRunningCloseUnusual = false;

	/**
	 * Set while a list timer works on one item, from before its first call until a reply arrives
	 * or the list is dropped. A pass that finds it set sends nothing.
	 */
	private boolean isUpdateFCWS = false;
	private boolean isUpdateTPMS = false;
	private boolean isUpdateGPS = false;
	private boolean isUpdateLRM = false;
	private boolean isUpdateOBD = false;
	private boolean isUpdateTicket = false;
	private boolean isUpdateGPSData = false;
	private boolean isUpdateFCWSData = false;

	/**
	 * Reply of the last web-service call of each sender. The retry loops run while it is null. A
	 * timer sets "reset" itself to leave its loop after dropping an oversized list.
	 */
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

	/**
	 * The readers are fields rather than locals. br is used in turn by GetEMMCTPMS,
	 * GetEMMCStationPeople, GetEMMCTicketNo, GetEMMCTicket, GetEMMCFCWSData and GetEMMCGPSData.
	 * Each other reader belongs to one Runnable.
	 */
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

	/**
	 * Scratch strings for parsing. Each holds one field or the unparsed rest of the current line,
	 * and is overwritten for every line.
	 */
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

	/**
	 * Public upload queues. The Add methods append to them. Each list timer reads the item at its
	 * index and clears the list once the index passes the last item.
	 */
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
	 * Same append-then-truncate pattern as the close-unusual copy. LoadTempData empties
	 * CloseVoucherSaveCopy.txt before it starts this copy, so the copied lines stay.
	 */
	private Runnable runCopyCloseData = new Runnable() {
		public void run() {
			try {
				// A missing source file throws FileNotFoundException here; the catch logs it, and
				// nothing is truncated.
				brCloseCopy = new BufferedReader(new FileReader("/mnt/sdcard/BMS/CloseVoucherSave.txt"));
				while (true) {
					String line = brCloseCopy.readLine();
					if (line == null)
						break;
					// The copy file is reopened in append mode for each line. Every copied line
					// therefore lands after whatever the file already holds, and lines already
					// written stay even if a later read fails.
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSaveCopy.txt", true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
				brCloseCopy.close();
				// The source is emptied only after its last line has been copied. An exception
				// before this point skips the truncation, so the lines also stay in the save file.
				FileWriter mFileWriter = new FileWriter(
						"/mnt/sdcard/BMS/CloseVoucherSave.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (Exception e) {
				Log.d("bms", "close copy error:" + e);
			}
		}
	};
	
	private Runnable runCopyCloseUnusualData = new Runnable() {
		// Nothing empties CloseVoucherUnusualSaveCopy.txt first, so the lines copied here follow
		// any lines the unusual-close uploader has not yet sent.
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
				// Opening with append false empties the source, once all its lines are in the
				// copy.
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSave.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (Exception e) {
				 Log.d("bms", "closeUnusual copy error:" + e);
			}
		}
	};

	private Runnable runCopyLRMData = new Runnable() {
		// Moves LRMDataSave.txt into LRMDataCopy.txt, which runTimerLRMDataTest drains.
		// runTimerLRM may also empty LRMDataSave.txt once its list is sent and isCanDeleteLRMData
		// is set.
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
		// Moves OBDDataSave.txt into OBDDataCopy.txt, which runTimerOBDDataTest drains.
		// runTimerOBD may also empty OBDDataSave.txt.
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
		// Moves TPMSDataSave.txt into TPMSDataCopy.txt, which runTimerTPMSDataTest drains.
		// runTimerSendTPMS may also empty TPMSDataSave.txt.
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
		// Moves FCWSDataSave.txt into FCWSDataCopy.txt, which runTimerFCWSDataTest drains.
		// runTimerFCWS may also empty FCWSDataSave.txt.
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

	private Runnable runCopyGPSData = new Runnable() {
		// The source here is GPSData.txt under /mnt/sdcard/BMS, the same file runTimerGPS empties.
		// The GPS file parsed by GetEMMCGPSData lies under /mnt/local_storage instead.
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

	private Runnable runSendClose = new Runnable() {
		// Each loop round reads at most six lines of SendVoucherRecordCopy.txt, sends their
		// non-skipped records to CloseVoucherOffline as one OfflineString, and on success rewrites
		// the file without those lines. The loop ends when the file is used up, when a round finds
		// nothing to send, after 20 unanswered calls, or on any exception. Each of these exits
		// sets isCanSendCloseData back to true and posts a marker.
		public void run() {
			// Posts the runSendClose marker on its own thread, so this loop does not wait for that
			// call.
			Thread mThread_RecordSendClose = new Thread(runRecordSendClose);
			mThread_RecordSendClose.start();
			
			// Clearing the gate here means later StartSendClose calls start nothing until one of
			// the exits below sets it again.
			if (globalVariable.isCanSendCloseData)
				globalVariable.isCanSendCloseData=false;
			boolean isRunningSendClose = true;
			
			// The close time is fixed once per run and reused in every round. When isDateCorrect
			// is false, only the time of day is kept: the text after the first space of the
			// formatted value is appended to strTodayDate and a space.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			String strDate;
			if (globalVariable.isDateCorrect)
				strDate=sdf.format(dt.getTime());
			else
				strDate=globalVariable.strTodayDate+" "+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ")+1);
			
			try{
				// The existing lines of SendVoucherRecord.txt are appended to the copy file, after
				// any lines left there by an earlier run. A missing file is only logged, and the
				// rounds below still run on the copy file.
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
				// This truncation sits in its own try, so it runs whether or not the copy above
				// succeeded.
				FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/SendVoucherRecord.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {				
				e.printStackTrace();
				Log.d("bms", "SendVoucherRecord error:" + e);
			}
			// isRunningSendClose is a local, so only this run's own exits stop its loop.
			while (isRunningSendClose) {
				if (!SendCloseData.equals(""))
					SendCloseData="";
				
				new Thread(runRecordSendCloseWhile).start(); 
							
				try {	
					// The copy file is reopened every round, so each round starts at the first
					// line the previous rewrite kept.
					brSendClose = new BufferedReader(new FileReader("/mnt/sdcard/BMS/SendVoucherRecordCopy.txt"));
					String strSendCloseLine;
					int i=0;
					// Sends at most six records per request; the rest are kept for the next round
					while (true) 
					{
						strSendCloseLine = brSendClose.readLine();
					    if (strSendCloseLine == null)
							break;	
					    // A semicolon goes before every line after the first one read, so the
					    // records in one request are separated by ";".
					    if (i>0)
					    	SendCloseData = SendCloseData+";";							    
					            
					    // Each line needs at least five commas. The first five fields become
					    // employee ID, open time, route, direction and the UUID, and anything
					    // after the fifth comma is ignored. For "E1,T1,R1,D1,U1,x" the UUID is U1.
					    // A line with fewer commas throws StringIndexOutOfBoundsException, and the
					    // outer catch ends the loop.
					    strOpenempID=strSendCloseLine.substring(0,strSendCloseLine.indexOf(","));
					    strSendCloseLine=strSendCloseLine.substring(strSendCloseLine.indexOf(",")+1);
					    strOpenDateTime=strSendCloseLine.substring(0,strSendCloseLine.indexOf(","));
					    strSendCloseLine=strSendCloseLine.substring(strSendCloseLine.indexOf(",")+1);
					    strOpenRoute=strSendCloseLine.substring(0,strSendCloseLine.indexOf(","));
					    strSendCloseLine=strSendCloseLine.substring(strSendCloseLine.indexOf(",")+1);
					    strOpenDirection=strSendCloseLine.substring(0,strSendCloseLine.indexOf(","));
					    strSendCloseLine=strSendCloseLine.substring(strSendCloseLine.indexOf(",")+1);
					    strVPKUUID=strSendCloseLine.substring(0,strSendCloseLine.indexOf(","));
					    if (!strVPKUUID.equals("0")) {
					    	// One record holds the UUID, the bus number from the EMMC config, the
					    	// employee ID, route, direction, open time, this run's close time and
					    	// globalVariable.OBDTotalKM, followed by a series of "0" fields, all
					    	// separated by commas.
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
					    // i counts every line read, including skipped "0" lines, so a round
					    // consumes at most six lines. With eight lines in the file, the round
					    // reads six, and the read after the send finds the seventh and keeps it
					    // along with the eighth.
					    i++;
					    if (i > 5) {
					    	break;
					    }
					}
					// i is 0 only when the copy file had no lines. A non-zero i with an empty
					// request means every line read carried UUID "0".
					if (i>0) {
						if (!SendCloseData.equals("")) { 
							// The start marker goes out on its own thread, just before the
							// request.
							new Thread(runRecordSendCloseStart).start();
				    		Log.d("bms", "Send Close Data:"+SendCloseData);
				    		
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("OfflineString", SendCloseData));
							Log.d("bms", "Send Close params:"+params);
							String strXML=null;
							// Up to 20 attempts are made. Sleep(12000) runs after every call,
							// including one that answered, so even a first-try success waits once
							// before the rewrite. An answer on the third call leaves j at 2.
							int j=0;									
							while(strXML==null && j<20){
								strXML = globalVariable.GetNewTCWebService("MDT_Voucher.asmx/CloseVoucherOffline",params);	
								if (strXML==null) {
									j=j+1; 				
								}
								globalVariable.Sleep(12000);									
							}
							// j passes 19 only when all 20 calls returned null. The loop then ends
							// without changing the file, so all of this round's lines remain for
							// the next StartSendClose.
							if (j>19) {
								if (isRunningSendClose)
									isRunningSendClose=false;								
								if (!globalVariable.isCanSendCloseData)
									globalVariable.isCanSendCloseData=true;
								new Thread(runRecordSendCloseTimeOut).start();
							}
							else {
								// The line after the last one read decides the outcome. If it
								// exists, it and all later lines replace the copy file, which
								// drops the lines just sent, and the loop starts another round.
								strSendCloseLine = brSendClose.readLine();
								if (strSendCloseLine!=null) {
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
									// renameTo moves the temp file over SendVoucherRecordCopy.txt,
									// which the next round opens again.
									tempSendCloseFile.renameTo(SendCloseFile);
								}
								else
								{
									// No line is left after the sent ones, so the copy file is
									// emptied and the run ends with the finish marker.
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
							// Nothing was sendable, because every line read had UUID "0". The copy
							// file is emptied, and the run ends with the finish1 marker.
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
						// The copy file had no lines, so there is nothing to rewrite, and the run
						// ends with the finish2 marker.
						if (isRunningSendClose)
							isRunningSendClose=false;							
						if (!globalVariable.isCanSendCloseData)
							globalVariable.isCanSendCloseData=true;
						new Thread(runRecordSendCloseFinish2).start();
					}
				}
				catch (Exception e) {						
					// Any exception ends the run, for example a missing copy file, a line with too
					// few commas or a failed write. The exception text is reported in the marker's
					// emp_ID.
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
	
	
	/**
	 * Marker for a round that read no lines. Like every marker here, it posts to
	 * Record.asmx/RecordSpeeding with Speed 0 and an emp_ID made of the bus number, a slash and
	 * the label, and it ignores the reply.
	 */
	private Runnable runRecordSendCloseFinish2 = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseFinish2"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	/**
	 * Marker for a round whose lines all carried UUID "0".
	 */
	private Runnable runRecordSendCloseFinish1 = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseFinish1"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	/**
	 * Marker for a run that sent its last lines and emptied the copy file.
	 */
	private Runnable runRecordSendCloseFinish = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseFinish"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	/**
	 * Marker for a round in which all 20 calls returned null.
	 */
	private Runnable runRecordSendCloseTimeOut = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseTimeOut"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	/**
	 * Marker posted just before each CloseVoucherOffline request.
	 */
	private Runnable runRecordSendCloseStart = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseStart"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	/**
	 * Marker posted at the start of every round of the runSendClose loop.
	 */
	private Runnable runRecordSendCloseWhile = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseWhile"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	/**
	 * Marker posted once, when runSendClose starts.
	 */
	private Runnable runRecordSendClose = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendClose"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	private Runnable runRecordSendCloseException = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	// The exception text is appended after a further slash, so the emp_ID reads as the bus
           	// number, /runSendCloseException/, and then the text.
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseException/" + SendCloseDataException));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	// Re-sends the first saved unusual close record, then rewrites the save file with the remaining lines
	private Runnable runTimerCloseUnusualDataTest = new Runnable()
	{
		public void run()
		{
			// Each pass handles only the first line of the save file, then rewrites the file
			// without that line once it is sent or dropped. The file therefore drains by one line
			// per pass, with at least 2 s between passes.
			while (isRunningCloseUnusual)
			{
				try
				{
					// The file name is fixed, so this reads CloseVoucherUnusualSaveCopy.txt as
					// left by runCopyCloseUnusualData or by the previous pass's rename.
					brCloseUnusual = new BufferedReader(new FileReader("/mnt/sdcard/BMS/CloseVoucherUnusualSaveCopy.txt"));
					lineCloseUnusual = "";
					strLineCloseUnusual = "";
					// A line starting with the current strVoucherID is not sent and is kept by
					// the rewrite below. A first line with no comma throws here, and the outer
					// catch logs it.
					if ((lineCloseUnusual = brCloseUnusual.readLine()) != null && !lineCloseUnusual.substring(0, lineCloseUnusual.indexOf(",")).equals(globalVariable.strVoucherID))
					{
						strXMLCloseUnusualData = null;
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
						df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
						Date dt = new Date();
						// Both timestamp parameters below get this value, taken when the line is
						// parsed and not when it was saved. Without a corrected date, strTodayDate
						// supplies the date part.
						String strDate = globalVariable.isDateCorrect ? df.format(dt.getTime()) : (globalVariable.strTodayDate + " " + (df.format(dt.getTime())).substring((df.format(dt.getTime())).indexOf(" ") + 1));
						try
						{
							// The fields after the voucher ID come in this order: VPK,
							// VOUCHER_DETSCD, VOUCHER_AFTTM, ABNORMAL_TYPE, ABNORMAL_Note,
							// ABNORMAL_PEOPLE, then number and amount for tickets, mutil, tokens
							// and other, then VOUCHER_PGNUMD. The text after the next comma goes
							// to VOUCHER_TIKRED.
							strLineCloseUnusual = lineCloseUnusual.substring(lineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VPK", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_DETSCD", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_CHECKOUT", strDate));
							param.add(new BasicNameValuePair("MDT_DATE", strDate));
							param.add(new BasicNameValuePair("VOUCHER_AFTTM", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("ABNORMAL_TYPE", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("ABNORMAL_Note", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("ABNORMAL_PEOPLE", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_TICKETS_NUM", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_TICKETS_AMOUNT", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_MUTIL_NUM", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_MUTIL_AMOUNT", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_TOKENS_NUM", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_TOKENS_AMOUNT", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_OTHER_NUM", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_OTHER_AMOUNT", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_PGNUMD", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							param.add(new BasicNameValuePair("VOUCHER_TIKRED", strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1)));
							// During shutdown nothing is sent, and the line stays in the file.
							if (!globalVariable.isShutdown)
							{
								// The call repeats until the reply is not null. A "repeat" reply
								// also leaves the loop, so the line counts as handled.
								while (strXMLCloseUnusualData == null)
								{
									Log.d("robin", "CloseUnusualData while");
									if (globalVariable.isConnecting <= 1)
									{
										strXMLCloseUnusualData = globalVariable.GetGPSWebService("MDT_Voucher.asmx/AbnormalVoucher", param);
										if (strXMLCloseUnusualData == "repeat")
										{
											Thread.yield();
											globalVariable.SleepMain(2000);
										}
										else if (strXMLCloseUnusualData == null)
										{
											// A null reply raises the shared isConnecting counter.
											// Once the count passes 1, this loop stops calling.
											globalVariable.isConnecting++;
											Thread.yield();
											globalVariable.SleepMain(10000);
										}
										else
										{
											globalVariable.isConnecting = 0;
											Thread.yield();
											globalVariable.SleepMain(2000);
										}
									}
									else
									{
										Thread.yield();
										// While isConnecting is above 1 the loop only waits 120 s
										// per check. Nothing in this loop lowers the counter, so
										// calls resume after another sender gets a reply and
										// resets it to 0.
										globalVariable.SleepMain(120000);
									}
								}
								// Reads past the line just sent, so the rewrite below starts at
								// the next one.
								lineCloseUnusual = brCloseUnusual.readLine();
							}
						}
						catch (Exception e)
						{
							// A line that could not be parsed is read past after a 2 s wait, so
							// the rewrite drops it from the file.
							globalVariable.SleepMain(2000);
							lineCloseUnusual = brCloseUnusual.readLine();
						}
					}
					// A sent or dropped first line has been read past, and an unsent one is still
					// in lineCloseUnusual. If a line is left, it and the rest are copied to the
					// temp file. If none is left, the save file is emptied.
					if (lineCloseUnusual != null)
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseUnusualDataCopyTemp.tmp", false);
						mFileWriter.write(lineCloseUnusual + "\r\n");
						mFileWriter.close();
						while ((lineCloseUnusual = brCloseUnusual.readLine()) != null)
						{
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseUnusualDataCopyTemp.tmp", true);
							mFileWriter.write(lineCloseUnusual + "\r\n");
							mFileWriter.close();
						}
						// The temp file replaces CloseVoucherUnusualSaveCopy.txt, without the
						// handled first line.
						tempCloseUnusualFile.renameTo(CloseUnusualFile);
					}
					else
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSaveCopy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningCloseUnusual = false;
					}
					brCloseUnusual.close();
				}
				catch (FileNotFoundException e)
				{
					// A missing copy file stops the thread; StartClose can start it again.
					isRunningCloseUnusual = false;
				}
				catch (Exception e)
				{
					Log.d("robin", "closeUnusual test error:" + e);
				}
				globalVariable.Sleep(2000);
			}
		}
	};

	// Background timer tasks that replay temporarily saved OBD, TPMS and close-voucher
	// records to the server and then rewrite or clear the local copy files.

	private Runnable runTimerSendTPMS = new Runnable()
	{
		// Each pass, 10 s apart, sends at most one item of listOfSendTPMS: the one at TPMSiIndex,
		// retried until a reply arrives or the list is dropped. Once the index is past the end,
		// the list is cleared and, if globalVariable.isCanDeleteTPMSData is set, TPMSDataSave.txt
		// is emptied.
		public void run()
		{
			while (isRunning)
			{
				Log.d("dana", "tpms temp on");
				try
				{
					if(!isUpdateTPMS)
					{
						if(listOfSendTPMS.size()>0)
						{
							// size-1 >= index means an unsent item remains. With 3 items and
							// TPMSiIndex 3 the test is 2 >= 3, which is false, so the branch below
							// clears the list.
							if((listOfSendTPMS.size()-1)>=TPMSiIndex)
							{
								Log.d("dana", "tpms temp update");
								isUpdateTPMS = true;
								strXMLTPMS = null;
								while(strXMLTPMS==null)
								{
									if(globalVariable.isConnecting<=1)
									{
										// The item's SendTpmsParams are posted to
										// MDT_TPMS.asmx/InsertTPMS_XML.
										strXMLTPMS = globalVariable.GetTPMSTCWebService("MDT_TPMS.asmx/InsertTPMS_XML", listOfSendTPMS.get(TPMSiIndex).SendTpmsParams);
										// A "repeat" reply is handled like success, except that
										// isConnecting is left unchanged.
										if(strXMLTPMS == "repeat")
										{
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateTPMS = false;
											TPMSiIndex += 1;
										}
										else
										{
											if(strXMLTPMS == null)
											{
												globalVariable.isConnecting += 1;
												Thread.yield();
				                    			globalVariable.SleepMain(10000);
											}
											else
											{
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												isUpdateTPMS = false;
												TPMSiIndex += 1;
											}
										}
									}
									else
									{
										// During a long outage (isConnecting above 1), a list of
										// more than 200 items is dropped. Setting strXMLTPMS
										// leaves the loop, and clearing isCanDeleteTPMSData makes
										// the later end-of-list step keep TPMSDataSave.txt.
										if(listOfSendTPMS.size()>200)
										{
											strXMLTPMS = "reset";
											listOfSendTPMS.clear();
											TPMSiIndex = 0;
											globalVariable.isCanDeleteTPMSData = false;
											isUpdateTPMS = false;
										}
										Thread.yield();
										globalVariable.SleepMain(120000);
									}
								}
							}
							else
							{
								listOfSendTPMS.clear();
								TPMSiIndex = 0;
								// The save file is emptied only while isCanDeleteTPMSData is true;
								// this class only ever clears that flag.
								if(globalVariable.isCanDeleteTPMSData)
								{
									try
									{
										FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TPMSDataSave.txt", false);
										mFileWriter.write("");
										mFileWriter.close();
									}
									catch(IOException e)
									{
										e.printStackTrace();
									};
								}
							}
						}
					}
				}
				catch(Exception e)
				{

				}
				Thread.yield();
				// The 10 s wait follows every pass, including a pass that sent an item after long
				// retries.
				globalVariable.Sleep(10000);
			}
		}
	};

	private Runnable runTimerOBD = new Runnable()
	{
		// Same one-item-per-pass flow as runTimerSendTPMS, for listOfOBD. Each item's
		// SaveOBDParams go to MDT_OBDII.asmx/InsertOBDII, and the end-of-list step may empty
		// OBDDataSave.txt.
		public void run()
		{
			while (isRunning)
			{
				Log.d("dana", "obd temp on");
				try
				{
					if(!isUpdateOBD)
					{
						if(listOfOBD.size()>0)
						{
							if((listOfOBD.size()-1)>=OBDiIndex)
							{
								Log.d("dana", "obd temp update");
								isUpdateOBD = true;
								strXMLOBD = null;
								while(strXMLOBD==null)
								{
									if(globalVariable.isConnecting<=1)
									{
										strXMLOBD = globalVariable.GetOBDTCWebService("MDT_OBDII.asmx/InsertOBDII", listOfOBD.get(OBDiIndex).SaveOBDParams);
										if(strXMLOBD == "repeat")
										{
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateOBD = false;
											OBDiIndex += 1;
										}
										else
										{
											if(strXMLOBD == null)
											{
												globalVariable.isConnecting += 1;
												Thread.yield();
				                    			globalVariable.SleepMain(10000);
											}
											else
											{
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												isUpdateOBD = false;
												OBDiIndex += 1;
											}
										}
									}
									else
									{
										// An OBD list over 200 items is dropped during an outage
										// and isCanDeleteOBDData is cleared, so this timer no
										// longer empties OBDDataSave.txt.
										if(listOfOBD.size()>200)
										{
											strXMLOBD = "reset";
											listOfOBD.clear();
											OBDiIndex = 0;
											globalVariable.isCanDeleteOBDData = false;
											isUpdateOBD = false;
										}
										Thread.yield();
										globalVariable.SleepMain(120000);
									}
								}
							}
							else
							{
								listOfOBD.clear();
								OBDiIndex = 0;
								if(globalVariable.isCanDeleteOBDData)
								{
									try
									{
										FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/OBDDataSave.txt", false);
										mFileWriter.write("");
										mFileWriter.close();
									}
									catch(IOException e)
									{
										e.printStackTrace();
									};
								}
							}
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

	private Runnable runTimerOBDDataTest = new Runnable()
	{
		// Each line of OBDDataCopy.txt is sent whole as the OBDII_XML parameter; lines are never
		// split. A missing file raises FileNotFoundException from the reader below and ends the
		// thread.
		public void run()
		{
			while(isRunningOBD)
			{
				try
				{
					brOBD = new BufferedReader(new FileReader("/mnt/sdcard/BMS/OBDDataCopy.txt"));
					lineOBD = "";
					while((lineOBD = brOBD.readLine()) != null)
					{
						strXMLOBDData = null;
						List<NameValuePair> logString = new ArrayList<NameValuePair>();
						try
						{
							logString.add(new BasicNameValuePair("OBDII_XML", lineOBD));
							if(!globalVariable.isShutdown)
							{
								while(strXMLOBDData==null)
								{
									Log.d("dana", "OBDData while");
									if(globalVariable.isConnecting<=1)
									{
										strXMLOBDData = globalVariable.GetOBDTCWebService("MDT_OBDII.asmx/InsertOBDII", logString);
										if(strXMLOBDData == "repeat")
										{
											Thread.yield();
											globalVariable.SleepMain(2000);
											// "repeat" and any other reply that is not null both
											// count toward the cap of 50; null replies do not.
											iSendOBD += 1;
										}
										else
										{
											if(strXMLOBDData == null)
											{
												globalVariable.isConnecting += 1;
												Thread.yield();
				                    			globalVariable.SleepMain(10000);
											}
											else
											{
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												iSendOBD += 1;
											}
										}
									}
									else
									{
					                	Thread.yield();
					                	// 120 s per check while isConnecting is above 1; the same
					                	// line is tried again afterwards.
					                	globalVariable.SleepMain(120000);
									}
								}
							}
							else
								break;
						}
						catch(Exception e)
						{
							// An exception while sending waits 2 s and moves on to the next line,
							// so this one is read past but not counted.
							globalVariable.SleepMain(2000);
						}
						if(iSendOBD==50)
						{
							break;
						}
					}
					// After 50 sends the next line is the first unsent one. After a stop during
					// shutdown lineOBD is the line left unsent. At end of file it is null, and the
					// file is emptied.
					if(iSendOBD==50)
						lineOBD = brOBD.readLine();
					if(lineOBD != null)
					{
						if(iSendOBD>0)
						{
							iSendOBD = ToZero;
						}
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/OBDDataCopyTemp.tmp", false);
						mFileWriter.write(lineOBD + "\r\n");
						mFileWriter.close();
						while((lineOBD = brOBD.readLine()) != null)
						{
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/OBDDataCopyTemp.tmp", true);
							mFileWriter.write(lineOBD + "\r\n");
							mFileWriter.close();
						}
						// The temp file with the unsent lines replaces OBDDataCopy.txt for the
						// next pass.
						tempOBDFile.renameTo(OBDFile);
					}
					else
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/OBDDataCopy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningOBD = false;
					}
					brOBD.close();
				}
				catch(FileNotFoundException e)
				{
					isRunningOBD = false;
				}
				catch(Exception e)
				{
					Log.d("dana", "obd test error:" + e);
				}
				// 2 s between passes; a pass that hit the cap starts again on the rewritten file.
				globalVariable.Sleep(2000);
			}

		}
	};

	private Runnable runTimerCloseDataTest = new Runnable()
	{
		// Each pass handles only the first line of CloseVoucherSaveCopy.txt, the way the
		// unusual-close uploader does, and moves on only after that line is sent or dropped.
		public void run()
		{
			while(isRunningClose)
			{
				try
				{
					brClose = new BufferedReader(new FileReader("/mnt/sdcard/BMS/CloseVoucherSaveCopy.txt"));
					lineClose = "";
					strLineClose = "";
					lineClose = brClose.readLine();
					if(lineClose!=null)
					{
						// The line starts with NONET, as TaskCloseActivity saves it, so the voucher ID
						// is its second field.
						strLineClose = lineClose.substring(lineClose.indexOf(",")+1);
						// A line whose voucher ID equals globalVariable.strVoucherID is neither
						// sent nor removed, so it waits until the current voucher changes.
						if(!strLineClose.substring(0, strLineClose.indexOf(",")).equals(globalVariable.strVoucherID))
						{
							strXMLCloseData = null;
							List<NameValuePair> logString = new ArrayList<NameValuePair>();
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
							simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
							Date date = new Date();
							String strDate = "";
							if(globalVariable.isDateCorrect)
							{
								// Without a corrected date, the time of day after the first space
								// is joined to strTodayDate, as in the other close uploaders.
								strDate = simpleDateFormat.format(date.getTime());
							}
							else
							{
								strDate = globalVariable.strTodayDate + " " + simpleDateFormat.format(date.getTime()).substring(simpleDateFormat.format(date.getTime()).indexOf(" ") + 1);
							}
							try
							{
								// After NONET and the voucher ID come vpk, VOUCHER_DETSCD,
								// signout_mileage, then number and amount for tickets, mutil,
								// tokens and other, then pgnumd. The text after the next comma is
								// tikred. signout_time is the time of sending, not a saved field.
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("vpk", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("VOUCHER_DETSCD", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("signout_time", strDate));
								logString.add(new BasicNameValuePair("signout_mileage", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("tickets_num", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("tickets_amount", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("mutil_num", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("mutil_amount", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("tokens_num", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("tokens_amount", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("other_num", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("other_amount", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("pgnumd", strLineClose.substring(0, strLineClose.indexOf(","))));
								logString.add(new BasicNameValuePair("tikred", strLineClose.substring(strLineClose.indexOf(",")+1)));

								if(!globalVariable.isShutdown)
								{
									while(strXMLCloseData==null)
									{
										Log.d("dana", "CloseData while");
										if(globalVariable.isConnecting<=1)
										{
											// Posted with GetGPSTCWebService to
											// MDT_Voucher.asmx/CloseVoucher; the loop keeps
											// calling until the reply is not null.
											strXMLCloseData = globalVariable.GetGPSTCWebService("MDT_Voucher.asmx/CloseVoucher", logString);
											if(strXMLCloseData == "repeat")
											{
												Thread.yield();
												globalVariable.SleepMain(2000);
											}
											else
											{
												if(strXMLCloseData == null)
												{
													globalVariable.isConnecting += 1;
													Thread.yield();
						                    		globalVariable.SleepMain(10000);
												}
												else
												{
													globalVariable.isConnecting = 0;
													Thread.yield();
													globalVariable.SleepMain(2000);
												}
											}
										}
										else
										{
										  	Thread.yield();
						                	globalVariable.SleepMain(120000);
										}
									}
									// Reads past the sent line, so the rewrite below starts after
									// it.
									lineClose = brClose.readLine();
								}
							}
							catch(Exception e)
							{
								globalVariable.SleepMain(2000);
								// On a parse failure the line is read past after 2 s, and the
								// rewrite drops it.
								lineClose = brClose.readLine();
							}
						}
					}
					// Once the first line is sent or dropped as unreadable, lineClose holds the
					// line after it. A first line left unsent (its voucher is the current one, or
					// during shutdown) is still in lineClose, so the rewrite keeps it.
					if(lineClose!=null)
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseDataCopyTemp.tmp", false);
						mFileWriter.write(lineClose + "\r\n");
						mFileWriter.close();
						while((lineClose = brClose.readLine()) != null)
						{
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseDataCopyTemp.tmp", true);
							mFileWriter.write(lineClose + "\r\n");
							mFileWriter.close();
						}
						// The temp file replaces CloseVoucherSaveCopy.txt without the handled
						// first line.
						tempCloseFile.renameTo(CloseFile);
					}
					else
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSaveCopy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningClose = false;
					}
					brClose.close();
				}
				catch(FileNotFoundException e)
				{
					// A missing copy file stops the thread until StartClose starts it again.
					isRunningClose = false;
				}
				catch(Exception e)
				{
					Log.d("dana", "close test error:" + e);
				}
				globalVariable.Sleep(2000);
			}
		}
	};

	/**
	 * Replays saved TPMS and LRM records, one per line, from copy files under /mnt/sdcard/BMS to web
	 * services, up to 50 sent lines per pass, then rewrites each file with the lines not yet read.
	 * During shutdown a pass stops at the line it reached, and the rewrite keeps that line too.
	 */

	private Runnable runTimerTPMSDataTest = new Runnable() {
		@Override
		public void run() {

			while (isRunningTPMS == true) {

				try {
					// TPMSDataCopy.txt is filled by runCopyTPMSData. If it cannot be opened, the
					// thread stops.
					brTPMS = new BufferedReader(new FileReader(
							"/mnt/sdcard/BMS/TPMSDataCopy.txt"));
					lineTPMS = "";
					while ((lineTPMS = brTPMS.readLine()) != null) {
						strXMLTPMSData = null;
						List<NameValuePair> websrpElec = new ArrayList<NameValuePair>();
						try {
							// The whole line is sent as TPMS_XML, without parsing.
							websrpElec.add(new BasicNameValuePair("TPMS_XML",
									lineTPMS));
							if (!globalVariable.isShutdown) {
								while (strXMLTPMSData == null) {
									Log.d("bmslog", "TPMSData while");
									if (globalVariable.isConnecting <= 1) {
										strXMLTPMSData = globalVariable
												.GetTPMSTCWebService(
														"MDT_TPMS.asmx/InsertTPMS_XML",
														websrpElec);

										// Here the reply is tested against "repeat" first. Both
										// "repeat" and any other reply that is not null add to
										// iSendTPMS, while null raises isConnecting and retries
										// after 10 s.
										if (strXMLTPMSData != "repeat") {
											if (strXMLTPMSData == null) {
												globalVariable.isConnecting += 1;
												Thread.yield();
												globalVariable
														.SleepMain(10 * 1000);
											} else {
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												iSendTPMS += 1;
											}

										} else {
											Thread.yield();
											globalVariable.SleepMain(2000);
											iSendTPMS += 1;
										}
									} else {

										Thread.yield();
										// 120 s between checks while isConnecting is above 1; the
										// same line is retried after that.
										globalVariable.SleepMain(2 * 60 * 1000);
									}

								}

							} else {
								break;
							}
						} catch (Exception ex) {
							// An exception skips the line after 2 s, without counting it.
							globalVariable.SleepMain(2000);
						}
						if (iSendTPMS == 50) {
							break;
						}

					}
					// Copy the lines not yet sent into the temp file and make it the new data file
					if (iSendTPMS == 50)
						lineTPMS = brTPMS.readLine();
					// After a break at the cap, this is the first unsent line. After a stop during
					// shutdown it is the line left unsent. After reaching the end of the file it
					// is null, and the file is emptied.
					if (lineTPMS != null) {
						if (iSendTPMS > 0) {
							// The counter goes back to 0 only on this path, where lines remain for
							// another pass.
							iSendTPMS = ToZero;
						}

						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/TPMSDataCopyTemp.tmp", false);
						mFileWriter.write(lineTPMS + "\r\n");
						mFileWriter.close();

						while ((lineTPMS = brTPMS.readLine()) != null) {
							mFileWriter = new FileWriter(
									"/mnt/sdcard/BMS/TPMSDataCopyTemp.tmp",
									true);
							mFileWriter.write(lineTPMS + "\r\n");
							mFileWriter.close();
						}

						// The temp file holding the unsent lines becomes TPMSDataCopy.txt.
						tempTPMSFile.renameTo(TPMSFile);

					} else {
						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/TPMSDataCopy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningTPMS = false;
					}

					brTPMS.close();
				} catch (FileNotFoundException ex) {
					isRunningTPMS = false;
				} catch (Exception ex) {
					Log.d("bmslog", "tpms test error:" + ex);
				}

				globalVariable.Sleep(2000);
			}

		}
	};

	private Runnable runTimerLRMDataTest = new Runnable() {
		@Override
		public void run() {

			while (isRunningLRM == true) {

				try {
					// Reads LRMDataCopy.txt, which runCopyLRMData fills; a missing file ends the
					// thread.
					brLRM = new BufferedReader(new FileReader(
							"/mnt/sdcard/BMS/LRMDataCopy.txt"));
					lineLRM = "";
					strLineLRM = "";
					while ((lineLRM = brLRM.readLine()) != null) {
						strXMLLRMData = null;
						List<NameValuePair> websrpElec = new ArrayList<NameValuePair>();
						try {
							// Lines use slashes between 30 fields: VPK, Ticket_Time, LINE_A_NO,
							// BUS_NO, Direction, Login, USER_ID, three passenger counters, counter
							// and money pairs for adult, half, student, welfare, token and ticket,
							// BUS_STOP, Latitude, Longitude, GPS_Status, GPS_Speed, Wheel_Speed,
							// Engine_Speed and Digital_Signal.
							websrpElec.add(new BasicNameValuePair("VPK",
									lineLRM.substring(0, lineLRM.indexOf("/"))));

							strLineLRM = lineLRM.substring(lineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Ticket_Time", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));

							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("LINE_A_NO",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("BUS_NO",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("Direction",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("Login",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("USER_ID",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Geton_Counter", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Getoff_Counter", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Remaining_Counter", strLineLRM.substring(
											0, strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Counter_Adult", strLineLRM.substring(
											0, strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Money_Adult", strLineLRM.substring(
											0, strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Counter_Half", strLineLRM.substring(
											0, strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Money_Half", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Counter_Student", strLineLRM
											.substring(0,
													strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Money_Student", strLineLRM.substring(
											0, strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Welfare_Counter", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Welfare_Money", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Token_Counter", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("Token_Money",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Ticket_Counter", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec
									.add(new BasicNameValuePair("Ticket_Money",
											strLineLRM.substring(0,
													strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("BUS_STOP",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("Latitude",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("Longitude",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("GPS_Status",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("GPS_Speed",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Wheel_Speed", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Engine_Speed", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							// Digital_Signal is all the text after the slash that ends
							// Engine_Speed, so any extra slashes stay inside it. A line with fewer
							// than 29 slashes throws earlier, and the catch skips it uncounted.
							websrpElec.add(new BasicNameValuePair(
									"Digital_Signal", strLineLRM
											.substring(strLineLRM
													.indexOf("/") + 1)));
							// While isShutdown is set, the line is not sent. The pass stops at
							// it, and the rewrite below keeps it.
							if (!globalVariable.isShutdown) {
								while (strXMLLRMData == null) {
									Log.d("bmslog", "LRMData while");
									if (globalVariable.isConnecting <= 1) {
										// Sent with GetLRMWebService to
										// MDT_Ticket.asmx/AddTicketElec, the same endpoint
										// runTimerLRM uses for the in-memory list.
										strXMLLRMData = globalVariable
												.GetLRMWebService(
														"MDT_Ticket.asmx/AddTicketElec",
														websrpElec);
										if (strXMLLRMData != "repeat") {
											if (strXMLLRMData == null) {
												globalVariable.isConnecting += 1;
												Thread.yield();
												globalVariable
														.SleepMain(10 * 1000);
											} else {
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												iSendLRM += 1;
											}
										} else {
											Thread.yield();
											globalVariable.SleepMain(2000);
											iSendLRM += 1;
										}
									} else {
										Thread.yield();
										globalVariable.SleepMain(2 * 60 * 1000);
									}

								}

							} else {
								break;
							}
						} catch (Exception ex) {
							globalVariable.SleepMain(2000);
						}
						// Cap of 50 answered lines per pass, as in the other file uploaders.
						if (iSendLRM == 50) {
							break;
						}

					}
					// Copy the lines not yet sent into the temp file and make it the new data file
					if (iSendLRM == 50)
						lineLRM = brLRM.readLine();
					if (lineLRM != null) {
						if (iSendLRM > 0) {
							iSendLRM = ToZero;
						}

						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/LRMDataCopyTemp.tmp", false);
						mFileWriter.write(lineLRM + "\r\n");
						mFileWriter.close();

						while ((lineLRM = brLRM.readLine()) != null) {
							mFileWriter = new FileWriter(
									"/mnt/sdcard/BMS/LRMDataCopyTemp.tmp",
									true);
							mFileWriter.write(lineLRM + "\r\n");
							mFileWriter.close();
						}

						// The temp file holding the unsent lines becomes LRMDataCopy.txt.
						tempLRMFile.renameTo(LRMFile);

					} else {
						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/LRMDataCopy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningLRM = false;
					}

					brLRM.close();
				} catch (FileNotFoundException ex) {
					isRunningLRM = false;
				} catch (Exception ex) {
					Log.d("bmslog", "lrm test error:" + ex);
				}

				globalVariable.Sleep(2000);
			}

		}
	};

	
	//啟動發送FCWSData函式（讀取FCWSDataCopy.txt檔並傳送資料，未送出的資料寫回檔案）
	private Runnable runTimerFCWSDataTest = new Runnable(){
		@Override
		public void run()
		{
			while (isRunningFCWS)
			{
				try 
				{
					// FCWSDataCopy.txt is filled by runCopyFCWSData. If it cannot be opened, the
					// thread stops.
					brFCWS = new BufferedReader(new FileReader("/mnt/sdcard/BMS/FCWSDataCopy.txt"));
					lineFCWS = "";
					strLineFCWS = "";
					while((lineFCWS = brFCWS.readLine()) != null)
					{
						strXMLFCWSData = null;
						List<NameValuePair> params = new ArrayList<NameValuePair>(); 
						try 
						{
							// 21 comma fields: bus_no, emp_ID, vpk, FCWS_DATE, the fifteen status
							// fields from DevFail to TamperAlert, then latitude, with longitude
							// taking the rest of the line. A line with too few commas throws, and
							// the catch skips it uncounted.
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

							// During shutdown the line is parsed but not sent. The pass stops at it,
							// and the rewrite below keeps it.
							if(!globalVariable.isShutdown)
							{
								while (strXMLFCWSData ==null)
								{
									Log.d("BmsDebug","FCWSData while");
									if (globalVariable.isConnecting <= 1)
									{
										// Posted with GetGPSTCWebService to
										// MDT_FCWS.asmx/InsertFCWS.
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
							else
								break;
						}
						catch (Exception e) {
							// The failed line is skipped after 2 s; it is read past, so the
							// rewrite drops it.
							globalVariable.SleepMain(2*1000);
						}
						if(iSendFCWS==50)
							break;
					}
					// After the break at 50 this reads the first unsent line; after a stop during
					// shutdown lineFCWS is the line left unsent; if the loop ran out instead, it is
					// null and the file is emptied.
					if(iSendFCWS==50)
						lineFCWS = brFCWS.readLine();
					if(lineFCWS != null)
					{
						if(iSendFCWS > 0)
							iSendFCWS =ToZero;	
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataCopyTemp.tmp",false);
						mFileWriter.write(lineFCWS+"\r\n");
						mFileWriter.close();
						while((lineFCWS = brFCWS.readLine()) != null)
						{
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataCopyTemp.tmp",true);
							mFileWriter.write(lineFCWS+"\r\n");
							mFileWriter.close();
						}
						// The temp file holding the unsent lines becomes FCWSDataCopy.txt.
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
					isRunningFCWS = false;
				} 
				catch (Exception e) {
					Log.d("BmsDebug","fcws test error:"+e);
				}
				globalVariable.Sleep(2*1000);
			}

		}
	};

	// Fields and two background timer tasks that upload saved GPS lines and saved
	// FCWS records to the server.
	
private Runnable runTimerGPSDataTest = new Runnable() { 
	public void run(){
		while(isRunningGPS)
		{
			try{
				// GPSDataCopy.txt is filled by runCopyGPSData. If it cannot be opened, the thread
				// stops.
				brGPS = new BufferedReader(new FileReader("/mnt/sdcard/BMS/GPSDataCopy.txt"));
				lineGPS = "";
				strLineGPS = "";
				// The read loop stops after 50 sent lines, at end of file, or at a line reached
				// during shutdown, whichever comes first.
				do {
					lineGPS = brGPS.readLine();
					if (lineGPS == null) {
						break;
					}
					strXMLGPSData = null;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					try{
						// 25 comma fields, bus_no through trip_distance and latitude, with
						// longitude taking the rest of the line. With one field fewer, substring
						// throws on the latitude comma, and the catch skips the line without
						// counting it.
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
						params.add(new BasicNameValuePair("longitude", strLineGPS.substring(strLineGPS.indexOf(",")+1)));
							
						// During shutdown the line is not sent. The loop stops at it, and the
						// rewrite below keeps it.
						if(!globalVariable.isShutdown)
						{
							while(strXMLGPSData == null)
							{
								Log.d("tony","GPSData while");
								if(globalVariable.isConnecting<=1)
								{
									// Posted with GetGPSTCWebService to
									// MDT_Bus.asmx/InsertBusStatus. Both "repeat" and any other
									// reply that is not null raise iSendGPS, which the do-while
									// condition checks against 50.
									strXMLGPSData = globalVariable.GetGPSTCWebService("MDT_Bus.asmx/InsertBusStatus", params);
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
						else
							break;
					}
					catch(Exception ez)
					{
						// The unparsable or failed line is read past after 2 s, so the rewrite
						// drops it.
						globalVariable.SleepMain(2000);
					}
				} while (iSendGPS != 50); //50 pieces delete one time
				// keep the lines not yet sent, or empty the file when all were sent
				if(iSendGPS==50)
					lineGPS=brGPS.readLine();
				// After 50 sends this reads the first unsent line, and after a stop during
				// shutdown lineGPS is the line left unsent. A null here means nothing is left, as
				// when the loop ended at end of file, so the file is emptied and the task stops.
				if(lineGPS!=null)
				{
					if(iSendGPS>0)
					{
						iSendGPS = ToZero;
					}
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/GPSDataCopyTemp.tmp",false);
					mFileWriter.write(lineGPS + "\r\n");
					mFileWriter.close();
					while((lineGPS=brGPS.readLine())!=null)
					{
						mFileWriter = new FileWriter("/mnt/sdcard/BMS/GPSDataCopyTemp.tmp",true);
						mFileWriter.write(lineGPS + "\r\n");
						mFileWriter.close();
					}
					// The temp file holding the unsent lines becomes GPSDataCopy.txt.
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
				Log.d("tony", "gps test error:"+e);
			}
			globalVariable.Sleep(2000);
		}
	}
};

private Runnable runTimerFCWSData = new Runnable() { //把emmc's data推送到server
	// Each 10 s pass first reloads FCWSData.txt into listOfFCWSData when isCanLoadFCWS is set,
	// then sends the item at FCWSDataiIndex the way the other list timers do, using
	// GetGPSWebService.
	public void run(){
		while(isRunning)
		{
			Log.d("tony", "fcws data temp on");
			Log.d("tony", "isCanLoadFCWS:"+globalVariable.isCanLoadFCWS);
			// isConnecting < 1 is stricter than the <= 1 used for sending, so loading waits until
			// the counter is back at 0. GetEMMCFCWSData clears isCanLoadFCWS after a full read, so
			// each setting of the flag loads the file once.
			if(globalVariable.isConnecting<1 && globalVariable.isCanLoadFCWS)
				GetEMMCFCWSData();
			try{
				if(!isUpdateFCWSData)
				{
					if(listOfFCWSData.size()>0)
					{
						if((listOfFCWSData.size()-1)>=FCWSDataiIndex)
						{
							Log.d("tony", "fcws data temp update");
							isUpdateFCWSData = true;
							strXMLFCWSData = null;
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// The 21 values of the ClassFCWSTempData item become the parameters,
							// in the order GetEMMCFCWSData parsed them.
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
									if(globalVariable.isConnecting<=1)
									{
											// Same retry rules as the other list timers: "repeat"
											// or any other reply that is not null moves to the
											// next item, and null raises isConnecting and retries
											// after 10 s.
											strXMLFCWSData = globalVariable.GetGPSWebService("MDT_FCWS.asmx/InsertFCWS", params);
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
							FCWSDataiIndex = 0;
							// isCanDeleteFCWS is set when the list is used up or empty, and
							// GetEMMCFCWSData clears it again after each load.
							globalVariable.isCanDeleteFCWS = true;
						}
					}
					else
					{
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


	
	public ClassTempSave(GlobalVariable global) {
		// Assigned first, because GetEMMCTPMS at the end of this constructor reads
		// globalVariable.clsTPMS.
		this.globalVariable = global;

		listOfFCWS.clear();
		listOfSendTPMS.clear();
		listOfGPS.clear();
		listOfLRM.clear();
		listOfOBD.clear();
		listOfTicket.clear();
		listOfGPSData.clear();
		listOfFCWSData.clear();
		listOfTPMSData.clear();
		listOfOBDData.clear();
		listOfLRMData.clear();

		// All loop flags are set here, so the threads started later by initTempSave and StartClose
		// enter their loops.
		isRunning = true;
		isRunningGPS = true;
		isRunningFCWS = true;
		isRunningTPMS = true;
		isRunningOBD = true;
		isRunningLRM = true;
		isRunningClose = true;
		isRunningCloseUnusual = true;
		
		// The tire values from TPMS.txt are loaded during construction, on the constructing
		// thread.
		GetEMMCTPMS();
	}


	private Runnable runTimerFCWS = new Runnable() {
		@Override
		public void run() {
			while (isRunning) {
				Log.d("tony", "fcws temp on");
				try {
					// An item is sent only when no send is in progress and the list has items.
					if (!isUpdateFCWS && listOfFCWS.size() > 0) {
						if (listOfFCWS.size() - 1 >= FCWSiIndex) {
							Log.d("tony", "fcws temp update");
							isUpdateFCWS = true;
							strXMLFCWS = null;

							while (strXMLFCWS == null) {
								// This timer waits only when isConnecting is above 1 and
								// globalVariable.isGPSOn is true; with isGPSOn false it keeps
								// calling after failures. For example, isConnecting 3 with isGPSOn
								// false still sends.
								if (globalVariable.isConnecting>1&&globalVariable.isGPSOn) {
									if (listOfFCWS.size() > 200) {
										strXMLFCWS = "reset";
										// 清空listOfFCWS資料
										listOfFCWS.clear();
										FCWSiIndex = 0;
										globalVariable.isCanDeleteFCWSData=false;
										isUpdateFCWS = false;

									}
									Thread.yield();
									globalVariable.SleepMain(120000);
								} else {
									
									// GetNewTCWebService posts the item's SaveFcwsParams to
									// MDT_FCWS.asmx/InsertFCWS. There is no "repeat" branch, so
									// any reply that is not null moves on to the next item.
									strXMLFCWS = globalVariable.GetNewTCWebService(
											"MDT_FCWS.asmx/InsertFCWS", listOfFCWS
													.get(FCWSiIndex).SaveFcwsParams);
									if (strXMLFCWS == null) {
										globalVariable.isConnecting++;
										Thread.yield();
										globalVariable.SleepMain(10000);
									} else {
										globalVariable.isConnecting=0;
										Thread.yield();
										globalVariable.SleepMain(2000);
										isUpdateFCWS = false;
										FCWSiIndex++;
									}
								}
							}
						} else {

							// 清空listOfFCWS資料
							listOfFCWS.clear();
							FCWSiIndex = 0;
							
							// FCWSDataSave.txt is emptied only while isCanDeleteFCWSData is true;
							// an oversized list dropped above clears it.
							if(globalVariable.isCanDeleteFCWSData){
								try
								{
								     FileWriter mFileWriter= new FileWriter("/mnt/sdcard/BMS/FCWSDataSave.txt",false);
								     mFileWriter.write("");
								     mFileWriter.close();
								}
								catch(IOException e)
								{
								    e.printStackTrace();
								}
							}
						}
					}
				} catch (Exception e) {

				}
				Thread.yield();
				globalVariable.Sleep(10000);

			}
		}

	};



	private Runnable runTimerLRM = new Runnable() {
		@Override
		public void run() {
			// Same one-item-per-pass flow as runTimerSendTPMS, for listOfLRM. SaveLRMParams go to
			// MDT_Ticket.asmx/AddTicketElec, a list over 200 is dropped during an outage with
			// isCanDeleteLRMData cleared, and the end-of-list step may empty LRMDataSave.txt.
			while (isRunning) {
				Log.d("tony", "LRM temp on");
				try {
					if (!isUpdateLRM && listOfLRM.size() > 0) {
						if (listOfLRM.size() - 1 >= LRMiIndex) {
							Log.d("tony", "LRM temp update");
							isUpdateLRM = true;
							strXMLLRM = null;
							while (strXMLLRM == null) {
								if (globalVariable.isConnecting<=1) {
									strXMLLRM = globalVariable.GetLRMWebService(
											"MDT_Ticket.asmx/AddTicketElec",
											listOfLRM.get(LRMiIndex).SaveLRMParams);
									if (strXMLLRM == "repeat") {
										Thread.yield();
										globalVariable.SleepMain(2000);
										isUpdateLRM = false;
										LRMiIndex++;
									} else if (strXMLLRM == null) {
										globalVariable.isConnecting++;
										Thread.yield();
										globalVariable.SleepMain(10000);
									} else {
										globalVariable.isConnecting=0;
										Thread.yield();
										globalVariable.SleepMain(2000);
										isUpdateLRM = false;
										LRMiIndex++;
									}
								} else {
								
									if (listOfLRM.size() > 200) {
										strXMLLRM = "reset";
										// 清空listOfLRM資料
										listOfLRM.clear();
										LRMiIndex = 0;
										globalVariable.isCanDeleteLRMData=false;
										isUpdateLRM = false;
									}
									Thread.yield();
									globalVariable.SleepMain(120000);
								}
							}
						} else {

							// 清空listOfLRM資料
							listOfLRM.clear();
							LRMiIndex = 0;
							if(globalVariable.isCanDeleteLRMData){
								try
								{
								     FileWriter mFileWriter= new FileWriter("/mnt/sdcard/BMS/LRMDataSave.txt",false);
								     mFileWriter.write("");
								     mFileWriter.close();
								}
								catch(IOException e)
								{
								    e.printStackTrace();
								}
							}
						}
					}
				} catch (Exception e) {

				}
				Thread.yield();
				globalVariable.Sleep(10000);
			}
		}
	};
	private Runnable runTimerGPSData = new Runnable() {
		@Override
		public void run() {
			// Each 10 s pass reloads the local-storage GPSData.txt through GetEMMCGPSData when
			// isConnecting is 0 and isCanLoadGPS is set. It then posts the item at GPSDataiIndex
			// to MDT_Bus.asmx/InsertBusStatus with GetGPSWebService.
			while (isRunning) {
				Log.d("tony", "gps data temp on");
				Log.d("tony", "isCanLoadGPS:"+globalVariable.isCanLoadGPS);
				if(globalVariable.isConnecting<1&&globalVariable.isCanLoadGPS){
					GetEMMCGPSData();
				}
				
				try {
					if (!isUpdateGPSData ) {   
						Log.d("tony", "listOfGPSData.size:"+listOfGPSData.size());
						if(listOfGPSData.size() > 0){
							Log.d("tony", "GPSDataiIndex:"+GPSDataiIndex);
							// size-1 >= index means an unsent item remains; otherwise the list is
							// used up and is cleared below.
							if (listOfGPSData.size() - 1 >= GPSDataiIndex ) {
								Log.d("tony", "gps data temp update");
								isUpdateGPSData = true;
								strXMLGPSData = null;

								List<NameValuePair> params;
								params = new ArrayList<NameValuePair>();

								// The sixteen values of the ClassGPSTempData item become the
								// parameters, in the order GetEMMCGPSData parsed them.
								params.add(new BasicNameValuePair("BUS_NO",
										listOfGPSData.get(GPSDataiIndex).BUS_NO));
								params.add(new BasicNameValuePair("USER_ID",
										listOfGPSData.get(GPSDataiIndex).USER_ID));
								params.add(new BasicNameValuePair("VPK",
										listOfGPSData.get(GPSDataiIndex).VPK));
								params.add(new BasicNameValuePair("Status_DATE",
										listOfGPSData.get(GPSDataiIndex).Status_DATE));
								params.add(new BasicNameValuePair("MDT_Status",
										listOfGPSData.get(GPSDataiIndex).MDT_Status));
								params.add(new BasicNameValuePair("BUS_KM",
										listOfGPSData.get(GPSDataiIndex).BUS_KM));
								params.add(new BasicNameValuePair(
										"BUS_PASSENGER_ELEC",
										listOfGPSData.get(GPSDataiIndex).BUS_PASSENGER_ELEC));
								params.add(new BasicNameValuePair(
										"BUS_PASSENGER_PAPER",
										listOfGPSData.get(GPSDataiIndex).BUS_PASSENGER_PAPER));
								params.add(new BasicNameValuePair(
										"BUS_PASSENGER_TICKET",
										listOfGPSData.get(GPSDataiIndex).BUS_PASSENGER_TICKET));
								params.add(new BasicNameValuePair(
										"BUS_MONEY_ELEC",
										listOfGPSData.get(GPSDataiIndex).BUS_MONEY_ELEC));
								params.add(new BasicNameValuePair(
										"BUS_MONEY_PAPER",
										listOfGPSData.get(GPSDataiIndex).BUS_MONEY_PAPER));
								params.add(new BasicNameValuePair(
										"BUS_MONEY_TICKET",
										listOfGPSData.get(GPSDataiIndex).BUS_MONEY_TICKET));
								params.add(new BasicNameValuePair("PEOPLE",
										listOfGPSData.get(GPSDataiIndex).PEOPLE));
								params.add(new BasicNameValuePair(
										"BUS_GPS_SPEED",
										listOfGPSData.get(GPSDataiIndex).BUS_GPS_SPEED));
								params.add(new BasicNameValuePair("Latitude",
										listOfGPSData.get(GPSDataiIndex).Latitude));
								params.add(new BasicNameValuePair("Longitude",
										listOfGPSData.get(GPSDataiIndex).Longitude));
								if(!globalVariable.isShutdown){
								while (strXMLGPSData == null) {
									Log.d("tony", "GPSData while");
									if (globalVariable.isConnecting<=1) {
										strXMLGPSData = globalVariable.GetGPSWebService(
												"MDT_Bus.asmx/InsertBusStatus",
												params);
										if (strXMLGPSData == "repeat") {
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateGPSData = false;
											GPSDataiIndex++;
										} else if (strXMLGPSData == null) {
											globalVariable.isConnecting++;
											Thread.yield();
											globalVariable.SleepMain(10000);
										} else {
											globalVariable.isConnecting=0;
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateGPSData = false;
											GPSDataiIndex++;
										}
									} else {
										Thread.yield();
										globalVariable.SleepMain(120000);
									}
								}
								}
							}else{
								// 清空listOfGPSData資料
								listOfGPSData.clear();
								GPSDataiIndex = 0;
								// isCanDeleteGPS is set once the list is used up or empty;
								// GetEMMCGPSData clears it after each load.
								globalVariable.isCanDeleteGPS=true;
							}
								
							}else{
								
								globalVariable.isCanDeleteGPS=true;
							}
					}
				} catch (Exception e) {

				}
				Thread.yield();
				globalVariable.Sleep(10000);
			}
		}
	};
	private Runnable runTimerGPS = new Runnable() {
		@Override
		public void run() {
			// One-item-per-pass sender for listOfGPS. SaveGPSParams go to
			// MDT_Bus.asmx/InsertBusStatus through GetGPSTCWebService, and nothing is sent while
			// isShutdown is set.
			while (isRunning) {
				Log.d("tony", "gps temp on");
				try {
					Log.d("tony", "isUpdateGPS:" + isUpdateGPS);
					if (!isUpdateGPS ) {
						Log.d("tony", "listOfGPS.size:" + listOfGPS.size());
						if (listOfGPS.size() > 0) {
							Log.d("tony", "GPSiIndex:" + GPSiIndex);
							if (listOfGPS.size() - 1 >= GPSiIndex ) {
								Log.d("tony", "gps temp update");
								isUpdateGPS = true;
								strXMLGPS = null;
								if(!globalVariable.isShutdown){
								while (strXMLGPS == null) {
									if (globalVariable.isConnecting<=1) {
										strXMLGPS = globalVariable
												.GetGPSTCWebService(
												"MDT_Bus.asmx/InsertBusStatus",
												listOfGPS.get(GPSiIndex).SaveGPSParams);
										if (strXMLGPS == "repeat") {
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateGPS = false;
											GPSiIndex++;
										} else if (strXMLGPS == null) {
											globalVariable.isConnecting++;
											Thread.yield();
											globalVariable.SleepMain(10000);
										} else {
											globalVariable.isConnecting=0;
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateGPS = false;
											GPSiIndex++;
										}
									} else {
										// During an outage a list over 200 items is dropped, and
										// isCanDeleteGPSData is cleared so the save file is kept.
										if (listOfGPS.size() > 200) {
											strXMLGPS = "reset";
											// 清空listOfGPS資料
											listOfGPS.clear();
											GPSiIndex = 0;
											globalVariable.isCanDeleteGPSData=false;
											isUpdateGPS = false;
										}
										Thread.yield();
										globalVariable.SleepMain(120000);
									}
								}
								}
							}else{
								// 清空listOfGPS資料
								listOfGPS.clear();
								GPSiIndex = 0;              
								// Empties /mnt/sdcard/BMS/GPSData.txt, the same file
								// runCopyGPSData moves into GPSDataCopy.txt.
								if(globalVariable.isCanDeleteGPSData){
									try
									{
									     FileWriter mFileWriter= new FileWriter("/mnt/sdcard/BMS/GPSData.txt",false);
									     mFileWriter.write("");
									     mFileWriter.close();
									}
									catch(IOException e)
									{
									    e.printStackTrace();
									}
								}
							}
							
						}
					}
				} catch (Exception e) {

				}
				Thread.yield();
				globalVariable.Sleep(10000);
			}
		}
	};
	private Runnable runTimerTicket = new Runnable() {
		@Override
		public void run() {
			// Every 20 s pass, and only while globalVariable.isTicketSend is true, sends the item
			// at TicketiIndex of listOfTicket, which GetEMMCTicket fills.
			while (isRunning) {
				Log.d("tony", "ticket temp on");
				try {
					if (globalVariable.isTicketSend) {
						if (!isUpdateTicket) {
							if (listOfTicket.size() > 0) {
								if (listOfTicket.size() - 1 >= TicketiIndex) {
									Log.d("tony", "ticket temp update");
									isUpdateTicket = true;
									strXMLTicket = null;

									List<NameValuePair> params;
									params = new ArrayList<NameValuePair>();

									// VPK, Ticket_SN and Station come from TicketVPK, TicketSN and
									// StartStop as parsed from Ticket.txt.
									params.add(new BasicNameValuePair("VPK",
											listOfTicket.get(TicketiIndex).TicketVPK));
									params.add(new BasicNameValuePair(
											"Ticket_SN",
											listOfTicket.get(TicketiIndex).TicketSN));
									params.add(new BasicNameValuePair(
											"Station",
											listOfTicket.get(TicketiIndex).StartStop));

									while (strXMLTicket == null) {
										if (globalVariable.isConnecting<=1) {
											// GetNewWebService posts to
											// MDT_Ticket.asmx/AddTicketPaperMDT. Any reply that is
											// not null counts as sent; the wait is 10 s after a
											// reply and 20 s after a null.
											strXMLTicket = globalVariable
													.GetNewWebService(
													"MDT_Ticket.asmx/AddTicketPaperMDT",      
																params);
											Log.d("tony", "strXMLTicket:"+strXMLTicket);
											if (strXMLTicket == null) {
												globalVariable.isConnecting++;
												Thread.yield();
												globalVariable.SleepMain(20000);
											} else {
												globalVariable.isConnecting=0;
												Thread.yield();
												globalVariable.SleepMain(10000);
												isUpdateTicket = false;
												TicketiIndex++;
											}
										} else {
											listOfTicket.size();

											Thread.yield();
											globalVariable
													.SleepMain(120000);
										}

									}
								} else {
									
									// When every item is sent, the list is cleared and Ticket.txt
									// under /mnt/local_storage is emptied, with no flag check,
									// unlike the other list timers.
									listOfTicket.clear();
									TicketiIndex = 0;
									try
									{
									     FileWriter mFileWriter= new FileWriter("/mnt/local_storage//BMS/Ticket.txt",false);
									     mFileWriter.write("");
									     mFileWriter.close();
									}
									catch(IOException e)
									{
									    e.printStackTrace();
									}
								}
							}
						}
					}
				} catch (Exception e) {

				}
				Thread.yield();
				globalVariable.Sleep(20000);
			}
		}
	};

	//**********************************************************************
	
	//**********************************************************************
	public void LoadTempData()
	{		
		
		// The copy threads are never joined here, so this method returns before any of them
		// finishes.
		mThread_CopyCloseUnusualData = new Thread(runCopyCloseUnusualData);
		mThread_CopyCloseUnusualData.start();
		// The six copies work on separate file pairs, so none depends on another's progress.
		mThread_CopyFCWSData = new Thread(runCopyFCWSData);
		mThread_CopyFCWSData.start();
		mThread_CopyGPSData = new Thread(runCopyGPSData);
		mThread_CopyGPSData.start();
		mThread_CopyTPMSData = new Thread(runCopyTPMSData);
		mThread_CopyTPMSData.start();
		mThread_CopyOBDData = new Thread(runCopyOBDData);
		mThread_CopyOBDData.start();
		mThread_CopyLRMData = new Thread(runCopyLRMData);
		mThread_CopyLRMData.start();
		
		//**********************************************************
		try {
			// Opening with append false truncates the file, so writing "" leaves it at zero
			// length; the close copy starts only after this, so the lines it copies stay.
			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSaveCopy.txt", false);
			mFileWriter.write("");
			mFileWriter.close();
		} 
		catch (Exception e) 
		{
			Log.d("tony", "close copy error:"+e); 
		}		
		mThread_CopyCloseData = new Thread(runCopyCloseData);
		mThread_CopyCloseData.start();
		
	}
	
	//**********************************************************************
	public void LoadTicket()
	{
		// TicketNo.txt entries go to globalVariable.clsTicket, not to a list in this class.
		GetEMMCTicketNo();
	}
	
	//**********************************************************************
	public void LoadEmp()
	{
		// EmpNo.txt entries go to globalVariable.clsTicket as employee entries.
		GetEMMCEmpNo();
	}
	
	//==============================================================================================	
	public void initTempSave()
	{
		// Starts the senders one after another on the calling thread, with Sleep pauses between
		// them; the Sleep arguments add up to 61000 before the method returns. The close uploaders
		// are started by StartClose and runSendClose by StartSendClose, not here.
		globalVariable.Sleep(1000);
		mThread_TimerFCWS = new Thread(runTimerFCWS);
		mThread_TimerFCWS.start();
		//**********************************************************
		globalVariable.Sleep(6000);
		mThread_TimerSendTPMS = new Thread(runTimerSendTPMS);
		mThread_TimerSendTPMS.start();		
		//**********************************************************
		globalVariable.Sleep(6000);
		mThread_TimerGPS = new Thread(runTimerGPS);
		mThread_TimerGPS.start();
		//**********************************************************
		globalVariable.Sleep(6000);
		mThread_TimerLRM = new Thread(runTimerLRM);
		mThread_TimerLRM.start();
		//**********************************************************
		globalVariable.Sleep(6000);
		mThread_TimerOBD = new Thread(runTimerOBD);
		mThread_TimerOBD.start();
		//**********************************************************
		globalVariable.Sleep(6000);	
		// This GPS handle runs the file uploader runTimerGPSDataTest, not the list timer
		// runTimerGPSData.
		mThread_TimerGPSData = new Thread(runTimerGPSDataTest);
		mThread_TimerGPSData.start();
		//**********************************************************
		globalVariable.Sleep(6000);
		// GetEMMCTicket loads Ticket.txt into listOfTicket and then starts the ticket timer thread
		// itself.
		GetEMMCTicket();
		globalVariable.Sleep(6000);
		mThread_TimerFCWSData = new Thread(runTimerFCWSDataTest);
		mThread_TimerFCWSData.start();
		//**********************************************************
		globalVariable.Sleep(6000);
		mThread_TimerTPMSData = new Thread(runTimerTPMSDataTest);
		mThread_TimerTPMSData.start();
		//**********************************************************
		globalVariable.Sleep(6000);
		mThread_TimerOBDData = new Thread(runTimerOBDDataTest);
		mThread_TimerOBDData.start();
		//**********************************************************
		globalVariable.Sleep(6000);
		mThread_TimerLRMData = new Thread(runTimerLRMDataTest);
		mThread_TimerLRMData.start();
		
	}
	public void GetEMMCTPMS()
	{
		String line;
		try 
		{
			// Each line is index/ID/pressure/temperature/battery voltage, and the index selects
			// the slot in the globalVariable.clsTPMS arrays. For "2/A7/8.5/30/3.1", slot 2 gets ID
			// A7, pressure 8.5, temperature 30 and voltage 3.1.
			br = new BufferedReader(new FileReader("/mnt/local_storage/BMS/TPMS.txt"));
			while(( line = br.readLine()) != null)			
			{
				TPMSIndex = line.substring( 0 , line.indexOf("/") );
				Log.d( "tony" , "輪胎編號:" + TPMSIndex );
				line = line.substring( line.indexOf("/") + 1 );
				Log.d( "tony" , line );
				// The ID is stored before the numbers are parsed, so a bad number later in the
				// line still leaves this line's ID in place.
				globalVariable.clsTPMS.aTpmsID[Integer.valueOf( TPMSIndex )] = line.substring( 0 , line.indexOf("/") );
				Log.d( "tony" , "ID:" + globalVariable.clsTPMS.aTpmsID[Integer.valueOf( TPMSIndex )]);
				line = line.substring( line.indexOf("/") + 1 );
				Log.d( "tony" , line );
				TPMSPressure = line.substring( 0 , line.indexOf("/") );
				Log.d( "tony" , "胎壓:" + TPMSPressure );	
				line = line.substring( line.indexOf("/") + 1 );
				Log.d( "tony" , line );
				TPMSTempature = line.substring( 0 , line.indexOf("/") );
				Log.d( "tony" , "溫度:" + TPMSTempature );	
				TPMSBatteryVoltage = line.substring( line.indexOf("/") + 1 );
				Log.d( "tony" , "電池:" + TPMSBatteryVoltage );	
				// Float.valueOf throws on a non-numeric value, Integer.valueOf on a non-numeric
				// index, and an index outside the arrays also throws. Any exception ends the read,
				// and the lines after it are not loaded.
				globalVariable.clsTPMS.aPressure[Integer.valueOf( TPMSIndex )] = Float.valueOf( TPMSPressure );
				globalVariable.clsTPMS.aTempature[Integer.valueOf( TPMSIndex )] = Float.valueOf( TPMSTempature );
				globalVariable.clsTPMS.aBatteryVoltage[Integer.valueOf( TPMSIndex )] = Float.valueOf( TPMSBatteryVoltage );
			}
			br.close();
			
		}
		catch (Exception e) 
		{	
			Log.d( "tony" , "tpms read fail:" + e); 
			e.printStackTrace();
		}			
		Log.d( "tony" , "tpms on");		
		
	}
	public void GetEMMCStationPeople()
	{
		String line;
		try 
		{
			br = new BufferedReader(new FileReader("/mnt/local_storage/BMS/StationPeople.txt"));
			while(( line = br.readLine()) != null)			
			{
				// Only the first and last comma fields are used: for "4,a,b,12", iDownPeople[4]
				// becomes 12. A line with no comma throws and ends the read.
				TempStationIndex = line.substring( 0 , line.indexOf(",")  );
				TempStationPeople = line.substring( line.lastIndexOf(",") + 1 );
				globalVariable.clsBusStatus.iDownPeople[Integer.valueOf( TempStationIndex )] = Integer.valueOf( TempStationPeople );					

			}
			br.close();
			
		}
		catch (Exception e) 
		{			
			Log.d( "tony" , "station people read fail"); 
			e.printStackTrace();
		}			
		Log.d( "tony" , "station people on");		
		
	}
	
	private void GetEMMCTicketNo()
	{
		String line;
		try 
		{
			br = new BufferedReader(new FileReader("/mnt/sdcard/BMS/TicketNo.txt"));
			while(( line = br.readLine()) != null)			
			{
				ClassTicketBarcode CTB = new ClassTicketBarcode();
				// The money value lies between the first comma and the last comma. For "S1,25,T3",
				// str流水號 is S1, iMoney is 25 and str迄站 is T3. A money field that is not an integer
				// throws and ends the read.
				CTB.str流水號 = line.substring( 0 , line.indexOf(",") );
				line = line.substring( line.indexOf(",") + 1 );
				CTB.iMoney = Integer.valueOf(line.substring( 0 , line.lastIndexOf(",") ));
				line = line.substring( line.lastIndexOf(",") + 1 );
				CTB.str迄站 = line;
				globalVariable.clsTicket.AddTicketBarcodeSD(CTB);
			}
			br.close();
		}
		catch (Exception e) 
		{			
			Log.d( "tony" , "ticketNo read fail"); 
			e.printStackTrace();
		}			
			
	}
	//**********************************************************************
	private void GetEMMCEmpNo()
	{
		String line;
		SimpleDateFormat sdfBarcodeDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try 
		{
			brEmp = new BufferedReader(new FileReader("/mnt/sdcard/BMS/EmpNo.txt"));
			while(( line = brEmp.readLine()) != null)			
			{
				ClassTicketEmpl CTE = new ClassTicketEmpl();
				// The fields are user ID, user name, dtUp kept as text, and everything after the
				// third comma in strID起站. For "U1,N1,D1,S1,S2", strID起站 is "S1,S2".
				CTE.strUserID = line.substring( 0 , line.indexOf(",") );
				line = line.substring( line.indexOf(",") + 1 );
				CTE.strUserName = line.substring( 0 , line.indexOf(",") );
				line = line.substring( line.indexOf(",") + 1 );
				CTE.dtUp = line.substring( 0 , line.indexOf(",") );
				CTE.strID起站 = line.substring( line.indexOf(",") + 1 );
				globalVariable.clsTicket.AddTicketEmpl(CTE);
			}
			brEmp.close();
		}
		catch (Exception e) 
		{			
			Log.d( "tony" , "empNo read fail"); 
			Log.d( "tony" , "empNo read error:"+e); 
			e.printStackTrace();
		}			
			
	}
	//**********************************************************************
	private void GetEMMCTicket()
	{
		String line;
		try 
		{
			br = new BufferedReader(new FileReader("/mnt/local_storage/BMS/Ticket.txt"));
			while(( line = br.readLine()) != null)			
			{
				ClassSaveTicket CST = new ClassSaveTicket();
				// The serial number lies between the first and the last comma, so it may contain
				// commas. For "V1,S1,S2,7", TicketVPK is V1, TicketSN is "S1,S2" and StartStop is
				// 7.
				CST.TicketVPK = line.substring( 0 , line.indexOf(",") );
				line = line.substring( line.indexOf(",") + 1 );
				CST.TicketSN = line.substring( 0 , line.lastIndexOf(",") );
				CST.StartStop = line.substring( line.lastIndexOf(",") + 1 );
				AddTicketData(CST);
			}
			br.close();
		}
		catch (Exception e) 
		{			
			Log.d( "tony" , "ticket read fail"); 
			e.printStackTrace();
		}
		
		// The ticket timer starts even when Ticket.txt could not be read, and every call starts a
		// new thread and replaces the handle.
		mThread_TimerTicket = new Thread(runTimerTicket);
		mThread_TimerTicket.start();
		
		Log.d( "tony" , "ticket on"); 
	}
	//**********************************************************************
	private void GetEMMCFCWSData()
	{
		String line;
		try 
		{
			// Lines parsed before an exception stay in listOfFCWSData. The flags below then keep
			// their values, so runTimerFCWSData tries the load again on a later pass.
			br = new BufferedReader(new FileReader("/mnt/sdcard/BMS/FCWSData.txt"));
			while(( line = br.readLine()) != null)			
			{
				ClassFCWSTempData CFTD = new ClassFCWSTempData();
				CFTD.BUS_NO = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "BUS_NO:"+ CFTD.BUS_NO); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.USER_ID = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "USER_ID:"+ CFTD.USER_ID); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.VPK = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "VPK:"+ CFTD.VPK); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.FCWS_DATE = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "FCWS_DATE:"+ CFTD.FCWS_DATE); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.DevFail = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "DevFail:"+ CFTD.DevFail); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.ZeroSpeed = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "ZeroSpeed:"+ CFTD.ZeroSpeed); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.HeadwayValid = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "HeadwayValid:"+ CFTD.HeadwayValid); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.HeadwayMeasurement = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "HeadwayMeasurement:"+ CFTD.HeadwayMeasurement); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.Maintenance = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "Maintenance:"+ CFTD.Maintenance); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.ErrorValid = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "ErrorValid:"+ CFTD.ErrorValid); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.ErrorCode = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "ErrorCode:"+ CFTD.ErrorCode); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.LDW_Off = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "LDW_Off:"+ CFTD.LDW_Off); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.LDW_Left = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "LDW_Left:"+ CFTD.LDW_Left); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.LDW_Right = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "LDW_Right:"+ CFTD.LDW_Right); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.Peds_DZ = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "Peds_DZ:"+ CFTD.Peds_DZ); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.Peds_FCW = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "Peds_FCW:"+ CFTD.Peds_FCW); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.FCW_ON = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "FCW_ON:"+ CFTD.FCW_ON); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.FailSafe = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "FailSafe:"+ CFTD.FailSafe); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.TamperAlert = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "TamperAlert:"+ CFTD.TamperAlert); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CFTD.Latitude = line.substring( 0 , line.indexOf(",") );
				Log.d( "fcws" , "Latitude:"+ CFTD.Latitude); 
				line = line.substring( line.indexOf(",") + 1 );
				
				// Longitude is the rest of the line after the 20th comma, so any extra commas stay
				// in it.
				CFTD.Longitude = line;
				Log.d( "fcws" , "Longitude:"+ CFTD.Longitude); 
				
				AddFCWSEmmcData( CFTD );

			}
			br.close();
			// Clearing isCanLoadFCWS stops runTimerFCWSData from loading again. isCanDeleteFCWS
			// stays false until that timer has sent the list or finds it empty.
			globalVariable.isCanLoadFCWS = false;
			globalVariable.isCanDeleteFCWS = false;
		}
		catch (Exception e) 
		{			
			Log.d( "tony" , "fcws data read fail"); 
			e.printStackTrace();
		}
		
		Log.d( "tony" , "fcws data on"); 
	}
	//**********************************************************************
	private void DeleteEMMCFCWSData()
	{
		try 
		{
    		// Opening with append false empties FCWSData.txt; an IOException is only printed.
    		FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSData.txt", false);
			mFileWriter.write("");
			mFileWriter.close();  				
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	//**********************************************************************
	private void GetEMMCGPSData()
	{
		String line;
		try 
		{
			// Reads GPSData.txt under /mnt/local_storage, a different file from the /mnt/sdcard
			// one handled by runCopyGPSData and runTimerGPS.
			br = new BufferedReader(new FileReader("/mnt/local_storage/BMS/GPSData.txt"));
			while(( line = br.readLine()) != null)			
			{
				ClassGPSTempData CGTD = new ClassGPSTempData();
				
				// 16 comma fields, BUS_NO through Latitude, with Longitude taking the rest of the
				// line. The order matches the parameters runTimerGPSData sends.
				CGTD.BUS_NO = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "BUS_NO:"+ CGTD.BUS_NO); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.USER_ID = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "USER_ID:"+ CGTD.USER_ID); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.VPK = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "VPK:"+ CGTD.VPK); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.Status_DATE = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "Status_DATE:"+ CGTD.Status_DATE); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.MDT_Status = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "MDT_Status:"+ CGTD.MDT_Status);
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.BUS_KM = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "BUS_KM:"+ CGTD.BUS_KM);
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.BUS_PASSENGER_ELEC = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "BUS_PASSENGER_ELEC:"+ CGTD.BUS_PASSENGER_ELEC);
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.BUS_PASSENGER_PAPER = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "BUS_PASSENGER_PAPER:"+ CGTD.BUS_PASSENGER_PAPER);
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.BUS_PASSENGER_TICKET = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "BUS_PASSENGER_TICKET:"+ CGTD.BUS_PASSENGER_TICKET);
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.BUS_MONEY_ELEC = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "BUS_MONEY_ELEC:"+ CGTD.BUS_MONEY_ELEC);
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.BUS_MONEY_PAPER = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "BUS_MONEY_PAPER:"+ CGTD.BUS_MONEY_PAPER);
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.BUS_MONEY_TICKET = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "BUS_MONEY_TICKET:"+ CGTD.BUS_MONEY_TICKET);
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.PEOPLE = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "PEOPLE:"+ CGTD.PEOPLE);
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.BUS_GPS_SPEED = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "BUS_GPS_SPEED:"+ CGTD.BUS_GPS_SPEED);
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.Latitude = line.substring( 0 , line.indexOf(",") );
				Log.d( "gps" , "Latitude:"+ CGTD.Latitude); 
				line = line.substring( line.indexOf(",") + 1 );
				
				CGTD.Longitude = line;
				Log.d( "gps" , "Longitude:"+ CGTD.Longitude); 
				
				AddGPSEmmcData( CGTD );

			}
			br.close();
			// Clearing isCanLoadGPS stops runTimerGPSData from reloading. isCanDeleteGPS stays
			// false until that timer has sent the list or finds it empty.
			globalVariable.isCanLoadGPS = false;
			globalVariable.isCanDeleteGPS = false;
		}
		catch (Exception e) 
		{			
			Log.d( "tony" , "gps data read fail"); 
			e.printStackTrace();				
		}	
		Log.d( "tony" , "gps data on"); 
	}
	//**********************************************************************
	private void DeleteEMMCGPSData()
	{
		try 
		{
    		// Empties the local-storage GPSData.txt that GetEMMCGPSData reads.
    		FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/GPSData.txt", false);
			mFileWriter.write("");
			mFileWriter.close();  				
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	//**********************************************************************
	public int AddFcwsData(ClassSaveFcws clsSF)
	{
		// Queues an item for runTimerFCWS; the return value is always 0, as in every Add method
		// here.
		listOfFCWS.add(clsSF);		
		return 0;	  
	}
	//**********************************************************************
	public int AddSendTPMS(ClassSendTPMS clsCST)
	{
		// Queues an item for runTimerSendTPMS. CheckTPMSSize may drop the whole list once it
		// passes 400.
		listOfSendTPMS.add(clsCST);		
		return 0;	  
	}
	//**********************************************************************
	public int AddGPSData(ClassSaveGPS clsSG)
	{
		// Queues an item for runTimerGPS, which posts its SaveGPSParams.
		listOfGPS.add(clsSG);		
		return 0;	  
	}
	//**********************************************************************
	public int AddOBDData(ClassSaveOBD clsSO)
	{
		// Queues an item for runTimerOBD, which posts its SaveOBDParams.
		listOfOBD.add(clsSO);		
		return 0;	  
	}
	//**********************************************************************
	public int AddLRMData(ClassSaveLRM clsSL)
	{
		// Queues an item for runTimerLRM, which posts its SaveLRMParams.
		listOfLRM.add(clsSL);		
		return 0;	  
	}
	//**********************************************************************
	public int AddTicketData(ClassSaveTicket clsST)
	{
		// Queues an item for runTimerTicket; GetEMMCTicket calls this once per parsed line.
		listOfTicket.add(clsST);		
		return 0;	  
	}
	//***********************************************************************
	public int AddGPSEmmcData(ClassGPSTempData clsGTD)
	{
		// Queues an item for runTimerGPSData; GetEMMCGPSData calls this once per parsed line.
		listOfGPSData.add(clsGTD);		
		return 0;	  
	}
	//**********************************************************************
	public int AddFCWSEmmcData(ClassFCWSTempData clsFTD)
	{
		// Queues an item for runTimerFCWSData; GetEMMCFCWSData calls this once per parsed line.
		listOfFCWSData.add(clsFTD);		
		return 0;	  
	}


    /**
     * 比較TPMS數據列表，如果超出400個，清空列表
     */
    public void CheckTPMSSize() {
        try {
            // A size of 401 or more clears the list, while a list of exactly 400 is kept.
            // TPMSiIndex is not changed here.
            if (listOfSendTPMS.size() > 400) {
                listOfSendTPMS.clear();
            }
        } catch (Exception e) {

        }
    }

    /*-----------------------------------關閉發送--------------------------------------------*/
    /**
     * 啟動關閉發送
     */
    public void StartSendClose() {
        // runSendClose clears isCanSendCloseData once it starts and sets it again on each way its
        // loop ends, so calls made in between start no second sender.
        if (globalVariable.isCanSendCloseData) {
            mThread_SendClose = new Thread(runSendClose);
            mThread_SendClose.start();
        }
    }

    /*-----------------------------------關閉鎖車--------------------------------------------*/
    public void StartClose() {
        // Each call sets the run flags again, since an upload that drained its file cleared them.
        // A new thread starts only when the earlier one has ended; one still running goes on.
        isRunningClose = true;
        if (mThread_TimerCloseData == null || !mThread_TimerCloseData.isAlive()) {
            mThread_TimerCloseData = new Thread(runTimerCloseDataTest);
            mThread_TimerCloseData.start();
        }

        isRunningCloseUnusual = true;
        if (mThread_TimerCloseUnusualData == null || !mThread_TimerCloseUnusualData.isAlive()) {
            mThread_TimerCloseUnusualData = new Thread(runTimerCloseUnusualDataTest);
            mThread_TimerCloseUnusualData.start();
        }
    }
}
