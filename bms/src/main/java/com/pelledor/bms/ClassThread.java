/*
 * Holds the shared state for a bus terminal's background work: thread handles, run flags,
 * timestamps, media players, GPS and station values, and fixed paths on external storage for four
 * buffered data streams (PTX and MaxWin, each with 0x04 and 0x08 variants). The shown runnables
 * move each stream's pending lines from its live file into a matching copy file and then empty the
 * live file. runLoadReSendData starts the two PTX copies on their own threads, waits, sets the PTX
 * flags and then starts a resend thread. The readers, flags and buffers are plain instance fields,
 * so whichever threads run these runnables read and write them in place.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.TimeZone;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClassThread {

	/**
	 * Used here only for its Sleep call, which spaces the copy step from the resend step.
	 */
	private GlobalVariable globalVariable;

	public Activity activity1, activity2, activityAcc;
	public Context mContext1;

	/**
	 * Several of these Date, MediaPlayer and Thread fields are never assigned in this class body,
	 * so they stay null until some other code sets them.
	 */
	private Date dt1;
	private Date dt2;
	private SimpleDateFormat sdfSend;
	private Date dtRecordBE168, dtRecordBE1681, dtRecordBE1682, dtRecordBE1683, dtRecordBE1684, dtRecordBE1685, dtRecordBE1686, dtRecordBE1687;
	private String RecordBE168Date, RecordBE168Date1, RecordBE168Date2, RecordBE168Date3, RecordBE168Date4, RecordBE168Date5, RecordBE168Date6, RecordBE168Date7;
	private String SendRecordBE168, SendRecordBE1681, SendRecordBE1682;
	private Date dtRecordMiddle, dtRecordMiddle1, dtRecordMiddle2, dtRecordMiddle3, dtRecordMiddle4;
	private String RecordMiddleDate, RecordMiddleDate1, RecordMiddleDate2, RecordMiddleDate3, RecordMiddleDate4;
	private NodeList nodesRunsGPS, nodesVoucherGPS;
	private Element eRunsGPS, eVoucherGPS;
	private String SendRecordMiddle, SendRecordMiddle1, SendRecordMiddle2, SendRecordMiddle4;
	private RelativeLayout layout;
	private Date dtRouteMiddleIn, dtRouteMiddleOut;
	private String RouteMiddleInDate, RouteMiddleOutDate;
	private double RouteMiddleInMeter, RouteMiddleOutMeter;
	private SimpleDateFormat sdfCheck;
	private Date dtCheck;
	private double StationInMeter, StationOutMeter;
	private Date dtRecordPlayStationIn, dtRecordPlayStationOut;
	private Date dtRecordStationLEDIn, dtRecordStationLEDInInit, dtRecordStationLEDOut, dtRecordStationLEDOutInit;
	private Date dtSend, dtSpeed, dtWelcomeTime;
	private MediaPlayer mpOpenVoucher1, mpOpenVoucher2, mpOpenVoucher3, mpOpenVoucher4, mpOpenVoucher5, mpOpenVoucher6;
	private MediaPlayer mpStationIn1, mpStationIn2, mpStationIn3, mpStationIn4, mpStationIn5;
	private MediaPlayer mpStationOut1, mpStationOut2, mpStationOut3, mpStationOut4, mpStationOut5, mpStationOut6, mpStationOut7;
	private String strDate;
	private String strSpeed;

	/**
	 * Public and starts at 3; nothing in the class body reads or changes it.
	 */
	public int Action = 3;

	/**
	 * The WGS-84 equatorial radius of the Earth, in metres.
	 */
	private double EARTH_RADIUS = 6378137.0;

	private Thread mThread_PowerOff;
	private Thread mThread_PowerOff1;
	private Thread mThread_TCE04;
	private Thread mThread_TCE04Close;
	private Thread mThread_TCE02;
	private Thread mThread_SendRegister;
	private Thread mThread_SendRegister1;
	private Thread mThread_SendRegister2;
	private Thread mThread_CloseHint;
	private Thread mThread_CloseTest;
	private Thread mThread_10s;
	private Thread mThread_30s;
	private Thread mThread_TCEModifyRoute;
	private Thread mThread_1000;
	private Thread mThread_SendCarStatus;
	private Thread mThread_SendSaveOilStart;
	private Thread mThread_SendSaveOilFinish;
	private Thread mThread_TCESendHex;
	private Thread mThread_DeleteLog;
	private Thread mThread_UpdateVer;
	private Thread mThread_SendFault;
	private Thread mThread_SendOD;
	private Thread mThread_GPS;
	private Thread mThread_SendFrontDoorOpen;
	private Thread mThread_SendBackDoorOpen;
	private Thread mThread_ChangeFrontDoorOpen;
	private Thread mThread_ChangeBackDoorOpen;
	private Thread mThread_StationMiddleIn;
	private Thread mThread_StationMiddleOut;
	private Thread mThread_StationIn;
	private Thread mThread_StationOut;
	private Thread mThread_SendStationIn;
	private Thread mThread_SendStationOut;
	private Thread mThread_SendOutOfRoute;
	private Thread mThread_SendOverSpeed;
	private Thread mThread_SendQuickSpeedAdd;
	private Thread mThread_SendQuickSpeedCut;
	private Thread mThread_SendOverRPM;
	private Thread mThread_SendErrorStart;
	private Thread mThread_SendErrorMove;
	private Thread mThread_ChangeOutOfRoute;
	private Thread mThread_ChangeOverSpeed;
	private Thread mThread_ChangeQuickSpeedAdd;
	private Thread mThread_ChangeQuickSpeedCut;
	private Thread mThread_ChangeOverRPM;
	private Thread mThread_ChangeErrorStart;
	private Thread mThread_ChangeErrorMove;
	private Thread mThread_ChangeSaveOilStart;
	private Thread mThread_ChangeCarStatus;
	private Thread mThread_PlayStationInFinalBE168;
	private Thread mThread_PlayStationOutBE168;
	private Thread mThread_PlayStationOutBE1681;
	private Thread mThread_PlayShowStationIn;
	private Thread mThread_PlayShowStationOut;
	private Thread mThread_RecordMiddle;
	private Thread mThread_RecordMiddle1;
	private Thread mThread_RecordMiddle2;
	private Thread mThread_RecordMiddle3;
	private Thread mThread_RecordMiddle4;
	private Thread mThread_RecordBE168;
	private Thread mThread_RecordBE1681;
	private Thread mThread_RecordBE1682;
	private Thread mThread_RecordBE1683;
	private Thread mThread_RecordBE1684;
	private Thread mThread_RecordBE1685;
	private Thread mThread_RecordBE1686;
	private Thread mThread_RecordBE1687;
	private Thread mThread_RecordStationLEDIn;
	private Thread mThread_RecordStationLEDOut;
	private Thread mThread_RecordStationLEDInInit;
	private Thread mThread_RecordStationLEDOutInit;
	private Thread mThread_GetRouteMiddle;
	private Thread mThread_TCEStationIn;
	private Thread mThread_TCEStationOut;
	private Thread mThread_TCERegularReport;
	private Thread mThread_SavePTX0x04;
	private Thread mThread_SavePTX0x08;
	private Thread mThread_SaveMaxWin0x04;
	private Thread mThread_SaveMaxWin0x08;
	private Thread mThread_SaveMiddle;
	private Thread mThread_CopyPTX0x04;
	private Thread mThread_CopyPTX0x08;
	private Thread mThread_CopyMaxWin0x04;
	private Thread mThread_CopyMaxWin0x08;
	private Thread mThread_GetMonitoringParameters;
	private Thread mThread_TCERecord;
	private Thread mThread_TCERecord1;
	private Thread mThread_TCERecord_PTX0x04;
	private Thread mThread_TCERecord_PTX0x04_1;
	private Thread mThread_TCERecord_PTX0x08;
	private Thread mThread_TCERecord_PTX0x08_1;
	private Thread mThread_TCERecord_MaxWin0x04;
	private Thread mThread_TCERecord_MaxWin0x04_1;
	private Thread mThread_TCERecord_MaxWin0x08;
	private Thread mThread_TCERecord_MaxWin0x08_1;
	private Thread mThread_PlaySystemBE168;
	private Thread mThread_PlayStationInBE168;
	private Thread mThread_PlayOpenVoucherBE168;
	private Thread mThread_PowerOffClose;
	private Thread mThread_PowerOffNow;
	private Thread mThread_TCEPoweroff;
	private Thread mThread_PlayStationIn;
	private Thread mThread_PlayStationOut;
	private Thread mThread_PlayOpenVoucher;

	/**
	 * Run flags that the runnables check and set, and that other threads can see.
	 * isRunningRouteMiddle and isFirstOnOneMiddle are the only ones that start as true.
	 */
	private boolean isRunning = false;
	private boolean isRunningClose = false;
	private boolean isRunningClose1 = false;
	private boolean isRunningBE168 = false;
	private boolean isRunningRouteMiddle = true;
	private boolean isFirstOnOneMiddle = true;
	private boolean isRunningPTXData0x04 = false;
	private boolean isRunningPTXData0x08 = false;
	private boolean isRunningMaxWinData0x04 = false;
	private boolean isRunningMaxWinData0x08 = false;
	private int PowerOffCount = 0;
	private int CloseCount = 0;
	private String StationDate;
	private String StationLEDInDate = "", StationLEDOutDate = "";
	private String StationLEDInDateInit = "", StationLEDOutDateInit = "";
	private String PlayStationInData = "", PlayStationOutData = "";
	private String PlayStationInDate = "", PlayStationOutDate = "";
	private String RecordStationLEDInData = "", RecordStationLEDOutData = "";
	private String RecordStationLEDInDataInit = "", RecordStationLEDOutDataInit = "";
	private String LightHour = "";
	private int TotalMoneyElec = 0, TotalNumElec = 0;
	private Element rootGPS = null;
	private String UpdateDateGPS = "", YearGPS = "", MonthGPS = "", DateGPS = "";
	private String UpdateDateServer = "", YearServer = "", MonthServer = "", DateServer = "";
	private boolean Stationbl = false;
	private float InRadius = 60.0F;
	private float OutRadius = 80.0F;
	private double MinDistance = 9.9999999E07;
	/**
	 * All three station indexes start at -1, which is below any valid array or list index.
	 */
	private int CheckStationIndex = -1;
	private int StationInIndex = -1;
	private int StationOutIndex = -1;
	public boolean isCheckStationOn = false;
	public boolean isCurWorking = false;
	public boolean isCurWorking1 = false;
	private int ToZERO = 0;
	private String OldLat = "", OldLong = "";
	/**
	 * Public counters and sequence values that start at zero. The byte variants can hold values
	 * only from -128 to 127.
	 */
	public int InfoID = 0;
	public byte InfoID1 = 0;
	public byte InfoID2 = 0;
	public int GetSeq = 0;
	public int GetSeq_MaxWin = 0;
	public int HintSeq = 0;
	public byte HintSeq1 = 0;
	public byte HintSeq2 = 0;
	private String dee = "", event = "";
	private String deePTX0x04 = "", eventPTX0x04 = "";
	private String deePTX0x04_1 = "", eventPTX0x04_1 = "";
	private String deePTX0x08 = "", eventPTX0x08 = "";
	private String deePTX0x08_1 = "", eventPTX0x08_1 = "";
	private String deeMaxWin0x04 = "", eventMaxWin0x04 = "";
	private String deeMaxWin0x04_1 = "", eventMaxWin0x04_1 = "";
	private String deeMaxWin0x08 = "", eventMaxWin0x08 = "";
	private String deeMaxWin0x08_1 = "", eventMaxWin0x08_1 = "";
	private String dee1 = "", event1 = "";
	/**
	 * isSendPowerOff, isSendPowerOff_MaxWin and isSendTCE02 are the only flags in this group that
	 * start as true.
	 */
	private boolean isSendPowerOff = true;
	private boolean isSendPowerOff_MaxWin = true;
	private boolean isSendTCE02 = true;
	private boolean isCloseHintOn = false;
	private String WelcomeShowTime = "";
	private boolean isDeleteBE168FileOn = false;
	private int RouteMiddleCheckIndex = -1;
	private int RouteMiddleInIndex = -1;
	private boolean RouteMiddlebl = false;
	/**
	 * The readers live in fields rather than locals, so a reader opened by one runnable stays
	 * reachable from the object after that runnable returns.
	 */
	private BufferedReader brMiddle = null;
	private BufferedReader br = null;
	private BufferedReader brDriver = null;
	private BufferedReader brPTX0x04 = null;
	private BufferedReader brPTX0x04Copy = null;
	private BufferedReader brPTX0x08 = null;
	private BufferedReader brPTX0x08Copy = null;
	private BufferedReader brMaxWin0x04 = null;
	private BufferedReader brMaxWin0x04Copy = null;
	private BufferedReader brMaxWin0x08 = null;
	private BufferedReader brMaxWin0x08Copy = null;
	private String SendMiddleLat = "", SendMiddleLong = "";
	private String linePTX0x04 = "", strLinePTX0x04 = "", strLinePTX0x04Data = "";
	private String PTX0x04Data1 = "";
	private int PTX0x04Data2 = 0;
	private String PTX0x04Data3 = "";
	/**
	 * Each stream gets a fixed 1024-byte buffer. No code in this class resizes it, so anything
	 * that fills it has to fit in 1024 bytes.
	 */
	private byte[] PTX0x04ReSendData = new byte[1024];
	private int iSendPTX0x04 = 0;
	private String linePTX0x08 = "", strLinePTX0x08 = "", strLinePTX0x08Data = "";
	private String PTX0x08Data1 = "";
	private int PTX0x08Data2 = 0;
	private String PTX0x08Data3 = "";
	private byte[] PTX0x08ReSendData = new byte[1024];
	private int iSendPTX0x08 = 0;
	private String lineMaxWin0x04 = "", strLineMaxWin0x04 = "", strLineMaxWin0x04Data = "";
	private String MaxWin0x04Data1 = "";
	private int MaxWin0x04Data2 = 0;
	private String MaxWin0x04Data3 = "";
	private byte[] MaxWin0x04ReSendData = new byte[1024];
	private int iSendMaxWin0x04 = 0;
	private String lineMaxWin0x08 = "", strLineMaxWin0x08 = "", strLineMaxWin0x08Data = "";
	private String MaxWin0x08Data1 = "";
	private int MaxWin0x08Data2 = 0;
	private String MaxWin0x08Data3 = "";
	private byte[] MaxWin0x08ReSendData = new byte[1024];
	private int iSendMaxWin0x08 = 0;
	private boolean isReSendPTXData = false;
	private boolean isReSendMaxWinData = false;
	/**
	 * Each stream has a temp file and a copy file in the same directory. The copy file is the
	 * target that the matching copy runnable appends to.
	 */
	private File tempPTX0x04File = new File("/mnt/sdcard/BMS/PTXData0x04CopyTemp.tmp");
	private File PTX0x04File = new File("/mnt/sdcard/BMS/PTXData0x04Copy.txt");
	private File tempPTX0x08File = new File("/mnt/sdcard/BMS/PTXData0x08CopyTemp.tmp");
	private File PTX0x08File = new File("/mnt/sdcard/BMS/PTXData0x08Copy.txt");
	private File tempMaxWin0x04File = new File("/mnt/sdcard/BMS/MaxWinData0x04CopyTemp.tmp");
	private File MaxWin0x04File = new File("/mnt/sdcard/BMS/MaxWinData0x04Copy.txt");
	private File tempMaxWin0x08File = new File("/mnt/sdcard/BMS/MaxWinData0x08CopyTemp.tmp");
	private File MaxWin0x08File = new File("/mnt/sdcard/BMS/MaxWinData0x08Copy.txt");

	// Moves pending PTX data into the copy files, then starts resending after 30 seconds
	private Runnable runLoadReSendData = new Runnable() {
		// Runs on whatever thread starts it. It returns right after starting the resend thread and
		// does not wait for it.
		@Override
		public void run() {
			// The two PTX copies run at the same time on separate threads, each reading its own
			// live file and writing its own copy file. The MaxWin copies are not started here.
			mThread_CopyPTX0x04 = new Thread(runCopyPTXData0x04);
			mThread_CopyPTX0x04.start();
			mThread_CopyPTX0x08 = new Thread(runCopyPTXData0x08);
			mThread_CopyPTX0x08.start();
			// Sets the resend flag before the wait, so other threads can see that a resend is
			// pending during the 30 seconds.
			if (!isReSendPTXData) {
				isReSendPTXData = true;
			}
			// Nothing joins the two copy threads. This fixed pause is the only gap between
			// starting the copies and starting the resend.
			globalVariable.Sleep(30000);
			// Both PTX running flags are set before the resend thread is created, so that thread
			// sees them as true from its first instruction.
			if (!isRunningPTXData0x04) {
				isRunningPTXData0x04 = true;
			}
			if (!isRunningPTXData0x08) {
				isRunningPTXData0x08 = true;
			}
			// This thread handle is a local variable, not one of the mThread_ fields, so the
			// object keeps no reference to the resend thread.
			Thread mThread_ReSendPTXData = new Thread(runReSendPTXData);
			mThread_ReSendPTXData.start();
		}
	};

	// Appends every line of the data file to its copy file, then empties the data file
	private Runnable runCopyPTXData0x04 = new Runnable() {
		// If the live file does not exist, the FileReader constructor throws. The exception is
		// caught and logged, and both the copy file and the live file are left as they were.
		@Override
		public void run() {
			try {
				brPTX0x04Copy = new BufferedReader(new FileReader("/mnt/sdcard/BMS/PTXData0x04.txt"));
				// The loop has only two exits: the return at end of file, or an exception thrown
				// to the catch.
				while (true) {
					String line = brPTX0x04Copy.readLine();
					// At end of file the reader is closed first. Only then is the live file
					// reopened with append set to false, which truncates it. Writing an empty
					// string leaves it at zero length.
					if (line == null) {
						brPTX0x04Copy.close();
						// The live file is truncated only after every line has been appended. If a
						// read or write fails partway, the live file keeps all its lines, while
						// the lines already appended stay in the copy file. A later run would
						// therefore append those lines a second time.
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x04.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						return;
					}
					// The copy file is opened in append mode and closed again for every single
					// line. This means each line is on disk before the next one is read.
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x04Copy.txt", true);
					// readLine strips line endings, so each line is written back with CRLF
					// whatever its original ending. For example, a live file holding "a\nb" adds
					// "a\r\nb\r\n" to the copy file.
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
			} catch (Exception e) {
				// On failure, only the exception text is logged. The reader field may still hold
				// the reader that was opened.
				Log.d("bms_dev", "PTXData0x04 copy error:" + e);
			}
		}
	};

	/**
	 * Same steps as the 0x04 copy, applied to PTXData0x08.txt and PTXData0x08Copy.txt. The same
	 * rules hold: truncation happens only after a full pass, and each line is rewritten with CRLF.
	 */
	private Runnable runCopyPTXData0x08 = new Runnable() {
		@Override
		public void run() {
			try {
				brPTX0x08Copy = new BufferedReader(new FileReader("/mnt/sdcard/BMS/PTXData0x08.txt"));
				while (true) {
					String line = brPTX0x08Copy.readLine();
					if (line == null) {
						brPTX0x08Copy.close();
						// Truncating here after the reader is closed makes the copy-then-clear
						// order match the 0x04 stream exactly.
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x08.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						return;
					}
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x08Copy.txt", true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
			} catch (Exception e) {
				Log.d("bms_dev", "PTXData0x08 copy error:" + e);
			}
		}
	};

	/**
	 * Same copy-then-truncate steps for MaxWinData0x04.txt into MaxWinData0x04Copy.txt.
	 * runLoadReSendData does not start it, so it runs only if some other code starts it.
	 */
	private Runnable runCopyMaxWinData0x04 = new Runnable() {
		@Override
		public void run() {
			try {
				brMaxWin0x04Copy = new BufferedReader(new FileReader("/mnt/sdcard/BMS/MaxWinData0x04.txt"));
				while (true) {
					String line = brMaxWin0x04Copy.readLine();
					if (line == null) {
						brMaxWin0x04Copy.close();
						// As with the PTX streams, the MaxWin live file is emptied only after the
						// reader hits end of file and every line is in the copy file.
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x04.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						return;
					}
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x04Copy.txt", true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
			} catch (Exception e) {
				Log.d("bms_dev", "MaxWinData0x04 copy error:" + e);
			}
		}
	};

	/**
	 * Same copy-then-truncate steps for MaxWinData0x08.txt into MaxWinData0x08Copy.txt. This one
	 * is also not started by runLoadReSendData.
	 */
	private Runnable runCopyMaxWinData0x08 = new Runnable() {
		@Override
		public void run() {
			try {
				brMaxWin0x08Copy = new BufferedReader(new FileReader("/mnt/sdcard/BMS/MaxWinData0x08.txt"));
				while (true) {
					String line = brMaxWin0x08Copy.readLine();
					if (line == null) {
						brMaxWin0x08Copy.close();
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x08.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						return;
					}
					// The copy file is opened in append mode per line, so lines from earlier runs
					// that were not yet resent stay in front of the new ones.
					FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x08Copy.txt", true);
					mFileWriter.write(line + "\r\n");
					mFileWriter.close();
				}
			} catch (Exception e) {
				// Failures are only logged under the same tag as the other copies. No flag is
				// changed, so callers cannot tell from this object's state that the copy failed.
				Log.d("bms_dev", "MaxWinData0x08 copy error:" + e);
			}
		}
	};


	private Runnable runReSendPTXData = new Runnable() {

		@Override
		public void run() {
			boolean isSetSocketOK = false;
			int iRetPTX0x08, iRetPTX0x04;
			
			// 補發 0x08 資料
			while (isRunningPTXData0x08) {
				Log.d("devuser", "ReSendPTX0x08Data");
				try {
					brPTX0x08 = new BufferedReader(new FileReader("/mnt/sdcard/BMS/PTXData0x08Copy.txt")); 
					linePTX0x08 = ""; strLinePTX0x08 = ""; strLinePTX0x08Data = "";
					while ((linePTX0x08 = brPTX0x08.readLine()) != null) {
						if (isSetSocketOK == true) {
							strLinePTX0x08 = linePTX0x08.substring(linePTX0x08.indexOf("/")+1);
							strLinePTX0x08 = strLinePTX0x08.substring(strLinePTX0x08.indexOf("/")+1);
						} else {
							if (globalVariable.clsSocket.FirstSendPlatform.equals("PTX")) {
								if (isSetSocketOK == false) {
									isSetSocketOK = true;
								}
								strLinePTX0x08 = linePTX0x08.substring(linePTX0x08.indexOf("/")+1);
								strLinePTX0x08 = strLinePTX0x08.substring(strLinePTX0x08.indexOf("/")+1);
							} else {
								// 行首為 IP/Port，先設定連線
								globalVariable.clsSocket.ServerIP = linePTX0x08.substring(0, linePTX0x08.indexOf("/"));
								strLinePTX0x08 = linePTX0x08.substring(linePTX0x08.indexOf("/")+1);
								try {
									globalVariable.clsSocket.ServerPort = Integer.valueOf(strLinePTX0x08.substring(0, strLinePTX0x08.indexOf("/")));
								} catch (Exception e) {
									
								}
								strLinePTX0x08 = strLinePTX0x08.substring(strLinePTX0x08.indexOf("/")+1);
								globalVariable.clsSocket.SetSocketPort();
								if (isSetSocketOK == false) {
									isSetSocketOK = true;
								}
							}
						}
						try {
							PTX0x08Data1 = strLinePTX0x08.substring(0, strLinePTX0x08.indexOf("/"));
							strLinePTX0x08 = strLinePTX0x08.substring(strLinePTX0x08.indexOf("/")+1);
							try {
								PTX0x08Data2 = Integer.valueOf(strLinePTX0x08.substring(0, strLinePTX0x08.indexOf("/")));
							} catch (Exception e) {
								PTX0x08Data2 = 0;
							}
							PTX0x08Data3 = strLinePTX0x08.substring(strLinePTX0x08.indexOf("/")+1);
							if (PTX0x08Data2 != 0) {
								for (int i = 0; i < PTX0x08Data2; i++) {
									if (i == (PTX0x08Data2-2)) {	// 最後2 bytes
										PTX0x08ReSendData[i] = (byte)(Integer.parseInt(strLinePTX0x08Data.substring(0, strLinePTX0x08Data.indexOf(",")), 16) & 0xff);
										PTX0x08ReSendData[i+1] =(byte)(Integer.parseInt(strLinePTX0x08Data.substring(strLinePTX0x08Data.indexOf(",")+1), 16) & 0xff);
										i = PTX0x08Data2;
									} else if (i == 0) {
										PTX0x08ReSendData[i] = (byte)(Integer.parseInt(PTX0x08Data3.substring(0, PTX0x08Data3.indexOf(",")), 16) & 0xff);
										strLinePTX0x08Data = PTX0x08Data3.substring(PTX0x08Data3.indexOf(",")+1);
									} else {
										PTX0x08ReSendData[i] = (byte)(Integer.parseInt(strLinePTX0x08Data.substring(0, strLinePTX0x08Data.indexOf(",")), 16) & 0xff);
										strLinePTX0x08Data = strLinePTX0x08Data.substring(strLinePTX0x08Data.indexOf(",")+1);
									}
								}
								byte[] RecvDataPTX0x08 = new byte[1024];
								iRetPTX0x08 = 0;
								while (iRetPTX0x08 == 0) {
									if (globalVariable.clsSocket.NowSendPlatform.equals("PTX")) {
										if (globalVariable.isCanSend == true) {
											writeToSDFilePTX0x08_1(PTX0x08Data1+"補送發送", PTX0x08Data3);
											iRetPTX0x08 = globalVariable.clsSocket.TCE_CommandReSend(PTX0x08ReSendData, PTX0x08Data2, RecvDataPTX0x08, 5000);
											Log.d("devuser", "iRetPTX0x08:"+iRetPTX0x08);
											if (iRetPTX0x08 > 0) {
												writeToSDFilePTX0x08(PTX0x08Data1+"補送接收", RecvDataPTX0x08, iRetPTX0x08);
												iSendPTX0x08++;
												globalVariable.Sleep(1000);
											} else {
												globalVariable.Sleep(2000);
											}
										} else {
											globalVariable.Sleep(2000);
										}
									} else {
										writeToSDFilePTX0x08_1(PTX0x08Data1+"補送發送", PTX0x08Data3);
										iRetPTX0x08 = globalVariable.clsSocket.TCE_CommandReSend(PTX0x08ReSendData, PTX0x08Data2, RecvDataPTX0x08, 5000);
										Log.d("devuser", "iRetPTX0x08:"+iRetPTX0x08);
										if (iRetPTX0x08 > 0) {
											writeToSDFilePTX0x08(PTX0x08Data1+"補送接收", RecvDataPTX0x08, iRetPTX0x08);
											iSendPTX0x08++;
											globalVariable.Sleep(1000);
										} else {
											globalVariable.Sleep(2000);
										}
									}
								}
							}
						} catch (Exception ex) {
							globalVariable.Sleep(2000); 
						}
						if (iSendPTX0x08 == 10) {
							break;
						}
					}
					// 將尚未補送的資料寫回檔案
					if ((linePTX0x08 = brPTX0x08.readLine()) != null) {
						if (iSendPTX0x08 > 0) {
							iSendPTX0x08 = ToZERO;
						}
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x08CopyTemp.tmp", false); 
						mFileWriter.write(linePTX0x08 + "\r\n");
						mFileWriter.close();
						while ((linePTX0x08 = brPTX0x08.readLine()) != null) {
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x08CopyTemp.tmp", true); 
							mFileWriter.write(linePTX0x08 + "\r\n");
							mFileWriter.close();
						}
						tempPTX0x08File.renameTo(PTX0x08File);
					} else {
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x08Copy.txt", false); 
						mFileWriter.write("");
						mFileWriter.close();
						isRunningPTXData0x08 = false;
					}
					brPTX0x08.close();
				} catch (FileNotFoundException e) {
					isRunningPTXData0x08 = false;
				} catch (Exception e) {
					Log.d("devuser", "PTX0x08 resend error:"+e);
				}
				globalVariable.Sleep(500);
			}
			
			// 補發 0x04 資料
			while (isRunningPTXData0x04) {
				Log.d("devuser", "ReSendPTX0x04Data");
				try {
					brPTX0x04 = new BufferedReader(new FileReader("/mnt/sdcard/BMS/PTXData0x04Copy.txt")); 
					linePTX0x04 = ""; strLinePTX0x04 = ""; strLinePTX0x04Data = "";
					while ((linePTX0x04 = brPTX0x04.readLine()) != null) {
						if (isSetSocketOK == true) {
							strLinePTX0x04 = linePTX0x04.substring(linePTX0x04.indexOf("/")+1);
							strLinePTX0x04 = strLinePTX0x04.substring(strLinePTX0x04.indexOf("/")+1);
						} else {
							if (globalVariable.clsSocket.FirstSendPlatform.equals("PTX")) {
								if (isSetSocketOK == false) {
									isSetSocketOK = true;
								}
								strLinePTX0x04 = linePTX0x04.substring(linePTX0x04.indexOf("/")+1);
								strLinePTX0x04 = strLinePTX0x04.substring(strLinePTX0x04.indexOf("/")+1);
							} else {
								// 行首為 IP/Port，先設定連線
								globalVariable.clsSocket.ServerIP = linePTX0x04.substring(0, linePTX0x04.indexOf("/"));
								strLinePTX0x04 = linePTX0x04.substring(linePTX0x04.indexOf("/")+1);
								try {
									globalVariable.clsSocket.ServerPort = Integer.valueOf(strLinePTX0x04.substring(0, strLinePTX0x04.indexOf("/")));
								} catch (Exception e) {
									
								}
								strLinePTX0x04 = strLinePTX0x04.substring(strLinePTX0x04.indexOf("/")+1);
								globalVariable.clsSocket.SetSocketPort();
								if (isSetSocketOK == false) {
									isSetSocketOK = true;
								}
							}
						}
						try {
							PTX0x04Data1 = strLinePTX0x04.substring(0, strLinePTX0x04.indexOf("/"));
							strLinePTX0x04 = strLinePTX0x04.substring(strLinePTX0x04.indexOf("/")+1);
							try {
								PTX0x04Data2 = Integer.valueOf(strLinePTX0x04.substring(0, strLinePTX0x04.indexOf("/")));
							} catch (Exception e) {
								PTX0x04Data2 = 0;
							}
							PTX0x04Data3 = strLinePTX0x04.substring(strLinePTX0x04.indexOf("/")+1);
							if (PTX0x04Data2 != 0) {
								for (int i = 0; i < PTX0x04Data2; i++) {
									if (i == (PTX0x04Data2-2)) {	// 最後2 bytes
										PTX0x04ReSendData[i] = (byte)(Integer.parseInt(strLinePTX0x04Data.substring(0, strLinePTX0x04Data.indexOf(",")), 16) & 0xff);
										PTX0x04ReSendData[i+1] =(byte)(Integer.parseInt(strLinePTX0x04Data.substring(strLinePTX0x04Data.indexOf(",")+1), 16) & 0xff);
										i = PTX0x04Data2;
									} else if (i == 0) {
										PTX0x04ReSendData[i] = (byte)(Integer.parseInt(PTX0x04Data3.substring(0, PTX0x04Data3.indexOf(",")), 16) & 0xff);
										strLinePTX0x04Data = PTX0x04Data3.substring(PTX0x04Data3.indexOf(",")+1);
									} else {
										PTX0x04ReSendData[i] = (byte)(Integer.parseInt(strLinePTX0x04Data.substring(0, strLinePTX0x04Data.indexOf(",")), 16) & 0xff);
										strLinePTX0x04Data = strLinePTX0x04Data.substring(strLinePTX0x04Data.indexOf(",")+1);
									}
								}
								byte[] RecvDataPTX0x04 = new byte[1024];
								iRetPTX0x04 = 0;
								while (iRetPTX0x04 == 0) {
									if (globalVariable.clsSocket.NowSendPlatform.equals("PTX")) {
										if (globalVariable.isCanSend == true) {
											writeToSDFilePTX0x04_1("定時回報補送發送", PTX0x04Data3);
											iRetPTX0x04 = globalVariable.clsSocket.TCE_CommandReSend(PTX0x04ReSendData, PTX0x04Data2, RecvDataPTX0x04, 5000);
											Log.d("devuser", "iRetPTX0x04:"+iRetPTX0x04);
											if (iRetPTX0x04 > 0) {
												writeToSDFilePTX0x04("定時回報補送接收", RecvDataPTX0x04, iRetPTX0x04);
												iSendPTX0x04++;
												globalVariable.Sleep(1000);
											} else {
												globalVariable.Sleep(2000);
											}
										} else {
											globalVariable.Sleep(2000);
										}
									} else {
										writeToSDFilePTX0x04_1("定時回報補送發送", PTX0x04Data3);
										iRetPTX0x04 = globalVariable.clsSocket.TCE_CommandReSend(PTX0x04ReSendData, PTX0x04Data2, RecvDataPTX0x04, 5000);
										Log.d("devuser", "iRetPTX0x04:"+iRetPTX0x04);
										if (iRetPTX0x04 > 0) {
											writeToSDFilePTX0x04("定時回報補送接收", RecvDataPTX0x04, iRetPTX0x04);
											iSendPTX0x04++;
											globalVariable.Sleep(1000);
										} else {
											globalVariable.Sleep(2000);
										}
									}
								}
							}
						} catch (Exception ex) {
							globalVariable.Sleep(2000); 
						}
						if (iSendPTX0x04 == 10) {
							break;
						}
					}
					// 將尚未補送的資料寫回檔案
					if ((linePTX0x04 = brPTX0x04.readLine()) != null) {
						if (iSendPTX0x04 > 0) {
							iSendPTX0x04 = ToZERO;
						}
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x04CopyTemp.tmp", false); 
						mFileWriter.write(linePTX0x04 + "\r\n");
						mFileWriter.close();
						while ((linePTX0x04 = brPTX0x04.readLine()) != null) {
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x04CopyTemp.tmp", true); 
							mFileWriter.write(linePTX0x04 + "\r\n");
							mFileWriter.close();
						}
						tempPTX0x04File.renameTo(PTX0x04File);
					} else {
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/PTXData0x04Copy.txt", false); 
						mFileWriter.write("");
						mFileWriter.close();
						isRunningPTXData0x04 = false;
					}
					brPTX0x04.close();
				} catch (FileNotFoundException e) {
					isRunningPTXData0x04 = false;
				} catch (Exception e) {
					Log.d("devuser", "PTX0x04 resend error:"+e);
				}
				globalVariable.Sleep(500);
			}
			
			if (isReSendPTXData == true) {
				isReSendPTXData = false;
			}
			if (globalVariable.clsSocket.NowSendPlatform.equals("PTX") == false) {
				globalVariable.clsSocket.CloseSocket();
			}
		}
	};


	private Runnable runReSendMaxWinData = new Runnable() {
		public void run() {
			boolean isSetSocketOK_MaxWin = false;

			while (isRunningMaxWinData0x08) {	//MaxWin補發
				Log.d("tony", "ReSendMaxWin0x08Data");
				try {
					brMaxWin0x08 = new BufferedReader(new FileReader(
							"/mnt/sdcard/BMS/MaxWinData0x08Copy.txt"));
					lineMaxWin0x08 = "";
					strLineMaxWin0x08 = "";
					strLineMaxWin0x08Data = "";

					while ((lineMaxWin0x08 = brMaxWin0x08.readLine()) != null) {
						if (isSetSocketOK_MaxWin) {
							strLineMaxWin0x08 = lineMaxWin0x08
									.substring(lineMaxWin0x08.indexOf("/") + 1);
							strLineMaxWin0x08 = strLineMaxWin0x08
									.substring(strLineMaxWin0x08.indexOf("/") + 1);
						} else {
							if (globalVariable.clsSocket.FirstSendPlatform.equals("MaxWin")) {
								if (isSetSocketOK_MaxWin == false) {
									isSetSocketOK_MaxWin = true;
								}
								strLineMaxWin0x08 = lineMaxWin0x08.substring(lineMaxWin0x08.indexOf("/") + 1);
								strLineMaxWin0x08 = strLineMaxWin0x08.substring(strLineMaxWin0x08.indexOf("/") + 1);
							} else {
								globalVariable.clsSocket.ServerIP_MaxWin = lineMaxWin0x08.substring(0, lineMaxWin0x08.indexOf("/"));
								strLineMaxWin0x08 = lineMaxWin0x08.substring(lineMaxWin0x08.indexOf("/") + 1);

								try {
									globalVariable.clsSocket.ServerPort_MaxWin = Integer.valueOf(strLineMaxWin0x08.substring(0, strLineMaxWin0x08.indexOf("/")));
								} catch (Exception e) {
								}

								strLineMaxWin0x08 = strLineMaxWin0x08.substring(strLineMaxWin0x08.indexOf("/") + 1);
								globalVariable.clsSocket.SetSocketPort1();

								if (isSetSocketOK_MaxWin == false) {
									isSetSocketOK_MaxWin = true;
								}
							}
						}

						try {
							MaxWin0x08Data1 = strLineMaxWin0x08.substring(0,strLineMaxWin0x08.indexOf("/"));
							strLineMaxWin0x08 = strLineMaxWin0x08.substring(strLineMaxWin0x08.indexOf("/") + 1);
							
							try {
								MaxWin0x08Data2 = Integer.valueOf(strLineMaxWin0x08.substring(0,strLineMaxWin0x08.indexOf("/")));
							} 
							catch (Exception e) {
								MaxWin0x08Data2 = 0;
							}
						
							MaxWin0x08Data3 = strLineMaxWin0x08.substring(strLineMaxWin0x08.indexOf("/") + 1);
							
							if (MaxWin0x08Data2 != 0) {
								for (int i = 0; i < MaxWin0x08Data2; i++) {
									if (i == (MaxWin0x08Data2 - 2)) {
										MaxWin0x08ReSendData[i] = (byte) (Integer.parseInt(strLineMaxWin0x08Data.substring(0, strLineMaxWin0x08Data.indexOf(",")), 16) & 0xFF);
										MaxWin0x08ReSendData[i + 1] = (byte) (Integer.parseInt(strLineMaxWin0x08Data.substring(strLineMaxWin0x08Data.indexOf(",") + 1), 16) & 0xFF);
										i = MaxWin0x08Data2;
									} else {
										if (i == 0) {
											MaxWin0x08ReSendData[i] = (byte) (Integer.parseInt(MaxWin0x08Data3.substring(0, MaxWin0x08Data3.indexOf(",")), 16) & 0xFF);
											strLineMaxWin0x08Data = MaxWin0x08Data3.substring(MaxWin0x08Data3.indexOf(",") + 1);
										} 
										else {
											MaxWin0x08ReSendData[i] = (byte) (Integer.parseInt(strLineMaxWin0x08Data.substring(0, strLineMaxWin0x08Data.indexOf(",")), 16) & 0xFF);
											strLineMaxWin0x08Data = strLineMaxWin0x08Data.substring(strLineMaxWin0x08Data.indexOf(",") + 1);
										}
									}
								}

								int iRetMaxWin0x08 = 0;
								byte RecvDataMaxWin0x08[] = new byte[1024];

								while (iRetMaxWin0x08 == 0) {
									if (globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
										// wait until sending is allowed, then check the platform again
										if (!globalVariable.isCanSend) {
											globalVariable.Sleep(2000);
											continue;
										}
										writeToSDFileMaxWin0x08_1(
												(MaxWin0x08Data1 + "補送發送"),
												MaxWin0x08Data3);
										iRetMaxWin0x08 = globalVariable.clsSocket.TCE_CommandReSend_MaxWin(
												MaxWin0x08ReSendData,
												MaxWin0x08Data2,
												RecvDataMaxWin0x08, 5000);
									} 
									else {
										writeToSDFileMaxWin0x08_1(
												(MaxWin0x08Data1 + "補送發送"),
												MaxWin0x08Data3);
										iRetMaxWin0x08 = globalVariable.clsSocket.TCE_CommandReSend_MaxWin(
												MaxWin0x08ReSendData,
												MaxWin0x08Data2,
												RecvDataMaxWin0x08, 5000);
									}

									Log.d("tony", "iRetMaxWin0x08:" + iRetMaxWin0x08);
									if (iRetMaxWin0x08 > 0) {
										writeToSDFileMaxWin0x08((MaxWin0x08Data1 + "補送接收"),
												RecvDataMaxWin0x08, iRetMaxWin0x08);
										iSendMaxWin0x08++;
										globalVariable.Sleep(1000);
									} else {
										globalVariable.Sleep(2000);
									}
								}
							}
						} catch (Exception ex) {
							globalVariable.Sleep(2000);
						}

						// after 10 lines have been sent, the rest of the file is rewritten
						if (iSendMaxWin0x08 == 10) {
							break;
						}
					}

					if ((lineMaxWin0x08 = brMaxWin0x08.readLine()) != null) {
						if (iSendMaxWin0x08 > 0) {
							iSendMaxWin0x08 = ToZERO;
						}

						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x08CopyTemp.tmp", false);
						mFileWriter.write(lineMaxWin0x08 + "\r\n");
						mFileWriter.close();
						
						while ((lineMaxWin0x08 = brMaxWin0x08.readLine()) != null) {
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x08CopyTemp.tmp", true);
							mFileWriter.write(lineMaxWin0x08 + "\r\n");
							mFileWriter.close();
						}
						tempMaxWin0x08File.renameTo(MaxWin0x08File);
					} 
					else {	//補送完畢
						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/MaxWinData0x08Copy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningMaxWinData0x08 = false;
					}
					brMaxWin0x08.close();
				} 
				catch (FileNotFoundException ex) {
					/******* 
					 * 檔案已被拋棄，則不補送。 
					 *******/
					isRunningMaxWinData0x08 = false;
				}
				catch (Exception ex) {
					Log.d("tony", "MaxWin0x08 resend error:" + ex);
				}
				
				globalVariable.Sleep(500);
			}

			while (isRunningMaxWinData0x04) {
				Log.d("tony", "ReSendMaxWin0x04Data");
				try {
					brMaxWin0x04 = new BufferedReader(new FileReader(
							"/mnt/sdcard/BMS/MaxWinData0x04Copy.txt"));
					lineMaxWin0x04 = "";
					strLineMaxWin0x04 = "";
					strLineMaxWin0x04Data = "";

					while ((lineMaxWin0x04 = brMaxWin0x04.readLine()) != null) {
						if (isSetSocketOK_MaxWin) {
							strLineMaxWin0x04 = lineMaxWin0x04.substring(lineMaxWin0x04.indexOf("/") + 1);
							strLineMaxWin0x04 = strLineMaxWin0x04.substring(strLineMaxWin0x04.indexOf("/") + 1);
						} 
						else {
							if (globalVariable.clsSocket.FirstSendPlatform.equals("MaxWin")) {
								if (isSetSocketOK_MaxWin == false) {
									isSetSocketOK_MaxWin = true;
								}
								strLineMaxWin0x04 = lineMaxWin0x04.substring(lineMaxWin0x04.indexOf("/") + 1);
								strLineMaxWin0x04 = strLineMaxWin0x04.substring(strLineMaxWin0x04.indexOf("/") + 1);
							} 
							else {
								globalVariable.clsSocket.ServerIP_MaxWin = lineMaxWin0x04.substring(
										0, lineMaxWin0x04.indexOf("/"));
								strLineMaxWin0x04 = lineMaxWin0x04.substring(lineMaxWin0x04.indexOf("/") + 1);

								try {
									globalVariable.clsSocket.ServerPort_MaxWin = Integer.valueOf(strLineMaxWin0x04.substring(
											0, strLineMaxWin0x04.indexOf("/")));
								} 
								catch (Exception e) {
								}

								strLineMaxWin0x04 = strLineMaxWin0x04
										.substring(strLineMaxWin0x04.indexOf("/") + 1);
								globalVariable.clsSocket.SetSocketPort1();

								if (isSetSocketOK_MaxWin == false) {
									isSetSocketOK_MaxWin = true;
								}
							}
						}

						try {
							MaxWin0x04Data1 = strLineMaxWin0x04.substring(0, strLineMaxWin0x04.indexOf("/"));
							strLineMaxWin0x04 = strLineMaxWin0x04.substring(strLineMaxWin0x04.indexOf("/") + 1);

							try {
								MaxWin0x04Data2 = Integer.valueOf(strLineMaxWin0x04.substring(0, strLineMaxWin0x04.indexOf("/")));
							} 
							catch (Exception e) {
								MaxWin0x04Data2 = 0;
							}
						
							MaxWin0x04Data3 = strLineMaxWin0x04.substring(strLineMaxWin0x04.indexOf("/") + 1);
							
							if (MaxWin0x04Data2 != 0) {
								for (int i = 0; i < MaxWin0x04Data2; i++) {
									if (i == (MaxWin0x04Data2 - 2)) {
										MaxWin0x04ReSendData[i] = (byte) (Integer.parseInt(strLineMaxWin0x04Data.substring(0, strLineMaxWin0x04Data.indexOf(",")), 16) & 0xFF);
										MaxWin0x04ReSendData[i + 1] = (byte) (Integer.parseInt(strLineMaxWin0x04Data.substring(strLineMaxWin0x04Data.indexOf(",") + 1), 16) & 0xFF);
										i = MaxWin0x04Data2;
									} else {
										if (i == 0) {
											MaxWin0x04ReSendData[i] = (byte) (Integer.parseInt(MaxWin0x04Data3.substring(0, MaxWin0x04Data3
													.indexOf(",")), 16) & 0xFF);
											strLineMaxWin0x04Data = MaxWin0x04Data3.substring(MaxWin0x04Data3.indexOf(",") + 1);
										} 
										else {
											MaxWin0x04ReSendData[i] = (byte) (Integer.parseInt(strLineMaxWin0x04Data.substring(0, strLineMaxWin0x04Data.indexOf(",")), 16) & 0xFF);
											strLineMaxWin0x04Data = strLineMaxWin0x04Data.substring(strLineMaxWin0x04Data.indexOf(",") + 1);
										}
									}
								}

								int iRetMaxWin0x04 = 0;
								byte RecvDataMaxWin0x04[] = new byte[1024];

								while (iRetMaxWin0x04 == 0) {
									if (globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
										// wait until sending is allowed, then check the platform again
										if (!globalVariable.isCanSend) {
											globalVariable.Sleep(2000);
											continue;
										}
										writeToSDFileMaxWin0x04_1("銓鼎定時回報補送發送",
												MaxWin0x04Data3);
										iRetMaxWin0x04 = globalVariable.clsSocket.TCE_CommandReSend_MaxWin(
												MaxWin0x04ReSendData,
												MaxWin0x04Data2,
												RecvDataMaxWin0x04, 5000);
									} 
									else {
										writeToSDFileMaxWin0x04_1("銓鼎定時回報補送發送",
												MaxWin0x04Data3);
										iRetMaxWin0x04 = globalVariable.clsSocket
												.TCE_CommandReSend_MaxWin(
														MaxWin0x04ReSendData,
														MaxWin0x04Data2,
														RecvDataMaxWin0x04, 5000);
									}

									Log.d("tony", "iRetMaxWin0x04:"
											+ iRetMaxWin0x04);
									if (iRetMaxWin0x04 > 0) {
										writeToSDFileMaxWin0x04("銓鼎定時回報補送接收",
												RecvDataMaxWin0x04, iRetMaxWin0x04);
										iSendMaxWin0x04++;
										globalVariable.Sleep(1000);
									} else {
										globalVariable.Sleep(2000);
									}
								}
							}
						} catch (Exception ex) {
							globalVariable.Sleep(2000);
						}

						// after 10 lines have been sent, the rest of the file is rewritten
						if (iSendMaxWin0x04 == 10) {
							break;
						}
					}

					if ((lineMaxWin0x04 = brMaxWin0x04.readLine()) != null) {
						if (iSendMaxWin0x04 > 0) {
							iSendMaxWin0x04 = ToZERO;
						}

						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x04CopyTemp.tmp", false);
						mFileWriter.write(lineMaxWin0x04 + "\r\n");
						mFileWriter.close();
						
						while ((lineMaxWin0x04 = brMaxWin0x04.readLine()) != null) {
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x04CopyTemp.tmp", true);
							mFileWriter.write(lineMaxWin0x04 + "\r\n");
							mFileWriter.close();
						}
						
						tempMaxWin0x04File.renameTo(MaxWin0x04File);
					} 
					else {	//補送完畢
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MaxWinData0x04Copy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningMaxWinData0x04 = false;
					}

					brMaxWin0x04.close();
				} 
				catch (FileNotFoundException ex) {
					/******* 
					 * 檔案已被拋棄，則不補送。 
					 *******/
					isRunningMaxWinData0x04 = false;
				}
				catch (Exception ex) {
					Log.d("tony", "MaxWin0x04 resend error:" + ex);
				}
				
				globalVariable.Sleep(500);
			}

			if (isReSendMaxWinData) {
				isReSendMaxWinData = false;
			}

			if (!globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
				globalVariable.clsSocket.CloseSocket_MaxWin();
			}
		}
	};

	/*
	 * Runnable tasks that register the vehicle with a server over a socket, prune an SD-card log
	 * directory and load voucher and driver records from SD-card text files into the shared
	 * GlobalVariable. Both registration tasks first clear the send and receive flags, wait until
	 * tGPS.isGpsStart is true, then build a header plus MsgID00 packet into one buffer and retry until
	 * a 68-byte reply arrives or NowSendPlatform stops being "PTX". A successful reply sets isRegister
	 * and re-enables sending and receiving. The two loaders parse comma-separated lines and overwrite
	 * or append fields of globalVariable, so the code that reads those fields depends on these tasks
	 * running first.
	 */
	/*
	 * This file is one section of the ClassThread class. It holds the Runnable
	 * tasks that register with the TCE bus, clean up old log files, and load
	 * voucher and driver records from the SD card.
	 *
	 * Members used here but declared elsewhere in the class:
	 *   public void startRecv()
	 *   public void startSendModifyRoute_PTX()
	 *   private void writeToSDFile(String str, byte[] bufferRecv4, int length)
	 */
	
	
	/**
	 * Differs from runTceBus only in calling startSendModifyRoute_PTX after the first successful
	 * registration.
	 */
	private Runnable runTceBus_OpenVoucher = new Runnable(){
		public void run() {			
			// Sending and receiving are switched off before registering and only switched back on
			// after a reply with Result 0.
			if(globalVariable.isCanRecv){
				globalVariable.isCanRecv = false;
			}
			if(globalVariable.isCanSend){
				globalVariable.isCanSend = false;
			}
			//來源緩衝區
			int iIndex;
			int iRet = 0;
			byte[]data = new byte[1024];
			byte[]RecvData = new byte[1024];
			
			//等待GPS時間，時間未更新前不去連線
			while(!globalVariable.tGPS.isGpsStart){
				// Polls once a second and has no timeout, so the task blocks until tGPS.isGpsStart
				// becomes true.
				globalVariable.Sleep(1000);
			}
			//重複註冊，直到收到完整回應或平台不是PTX時才跳出去
			while(iRet != 68 && globalVariable.clsSocket.NowSendPlatform.equals("PTX")){
				// The platform is re-checked on every pass, so changing NowSendPlatform away from
				// "PTX" ends the retries after the current attempt.
				try{
					// If strDriID is null or not a number, Long.valueOf throws and the fixed
					// fallback ID below is used instead.
					globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);					
				}catch(Exception ex){
					globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(40058);
				}
				globalVariable.tPackage.MsgID00.RegType = 0;//車輛登錄
				
				//車機註冊
				Log.d("BmsLog","第一次註冊");
				//首先執行註冊***********************************************************	
				//前Header共用欄與自己的欄位寫到data裡，iIndex回傳最後的長度
				iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte) 0, data, 0, 0);		
				//車機註冊接續Header的長度寫到data裡，iIndex回傳最後的長度
				iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
				// iIndex is the total packet length: the header is written from offset 0 and
				// MsgID00 is appended at the offset the header returned.
				Log.d("BmsLog", "註冊iIndex:" + String.valueOf(iIndex));
				writeToSDFile("註冊發送",data,iIndex);
				//通過socket送到TCE服務器裡面,回傳68則代表收到完整的註冊回應
				iRet = globalVariable.clsSocket.TCE_CommandInit(data,iIndex,RecvData,10000);	
				Log.d("BmsLog","iRet:"+iRet);			
				//根據伺服器回應來執行註冊賦值結果
				if(iRet == 68){
					// Only the 68 returned bytes are logged, although RecvData holds 1024.
					writeToSDFile("註冊接收",RecvData,iRet);
					Log.d("BmsLog","RecvData:"+RecvData);
					//將回應資料寫到結構中
					globalVariable.tPackage.mTceHeaderInit.WritePackage(RecvData);	
					// The header is parsed first and MsgID01 second, both from the start of the
					// same RecvData buffer.
					globalVariable.tPackage.MsgID01.WritePackage(RecvData);	
					Log.d("BmsLog","Result:"+String.valueOf(globalVariable.tPackage.MsgID01.Result));
					//伺服器回傳結果為0代表註冊成功
					if(globalVariable.tPackage.MsgID01.Result == 0){
						//判斷是否為重新註冊
						if(!globalVariable.tPackage.isRegister){	
							//將目前為註冊狀態寫進去	
							if(!globalVariable.tPackage.isRegister){
								// The enabling steps run only when isRegister was false, so a
								// repeat success while already registered changes no flags.
								globalVariable.tPackage.isRegister = true;//目前為註冊狀態	
							}									
							if(!globalVariable.isRegisterFirst){
								globalVariable.isRegisterFirst  = true;//是否第一次註冊
							}									
							if(!globalVariable.isCanRecv){
								globalVariable.isCanRecv = true;//開啟接收功能
							}								
							if(!globalVariable.isCanSend){
								globalVariable.isCanSend = true;//開啟傳送功能
							}
							if(globalVariable.isCanStartRecv){
								// The receive loop starts only when isCanStartRecv is set;
								// otherwise only the flags are enabled.
								globalVariable.clsThread.startRecv();
							}
							//第一次註冊回傳完成狀態直接送修改路線
							startSendModifyRoute_PTX();
						}							
					}
					else{
						//註冊失敗，將註冊狀態設為false
						globalVariable.tPackage.isRegister = false;						
					}				
				}
				else{
					//註冊失敗，將註冊狀態設為false
					globalVariable.Sleep(2000);//休息兩秒鐘
					// A reply of any length other than 68 waits 2000 before the loop retries,
					// which spaces the attempts.
					globalVariable.tPackage.isRegister = false;						
				}					
			}
		}
	};
	
	
	
	/**
	 * Same registration loop as runTceBus_OpenVoucher, without sending a route change on success.
	 */
	private Runnable runTceBus = new Runnable(){
		public void run() {			
			if(globalVariable.isCanRecv){
				globalVariable.isCanRecv = false;
			}
			if(globalVariable.isCanSend){
				globalVariable.isCanSend = false;
			}
			//來源緩衝區
			int iIndex;
			int iRet = 0;
			byte[]data = new byte[1024];
			byte[]RecvData = new byte[1024];
			
			//等待GPS時間，時間未更新前不去連線
			while(!globalVariable.tGPS.isGpsStart){
				globalVariable.Sleep(1000);
			}
			//重複註冊，直到收到完整回應或平台不是PTX時才跳出去
			while(iRet != 68 && globalVariable.clsSocket.NowSendPlatform.equals("PTX")){
				try{
					globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);					
				}catch(Exception ex){
					globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(40058);
				}
				globalVariable.tPackage.MsgID00.RegType = 0;//車輛登錄
				
				//車機註冊
				Log.d("BmsLog","第一次註冊");
				//首先執行註冊***********************************************************	
				//前Header共用欄與自己的欄位寫到data裡，iIndex回傳最後的長度
				iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte) 0, data, 0, 0);		
				//車機註冊接續Header的長度寫到data裡，iIndex回傳最後的長度
				iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
				Log.d("BmsLog", "註冊iIndex:" + String.valueOf(iIndex));
				writeToSDFile("註冊發送",data,iIndex);
				//通過socket送到TCE服務器裡面,回傳68則代表收到完整的註冊回應
				iRet = globalVariable.clsSocket.TCE_CommandInit(data,iIndex,RecvData,10000);	
				Log.d("BmsLog","iRet:"+iRet);			
				//根據伺服器回應來執行註冊賦值結果
				if(iRet == 68){
					writeToSDFile("註冊接收",RecvData,iRet);
					Log.d("BmsLog","RecvData:"+RecvData);
					//將回應資料寫到結構中
					globalVariable.tPackage.mTceHeaderInit.WritePackage(RecvData);	
					globalVariable.tPackage.MsgID01.WritePackage(RecvData);	
					Log.d("BmsLog","Result:"+String.valueOf(globalVariable.tPackage.MsgID01.Result));
					//伺服器回傳結果為0代表註冊成功
					if(globalVariable.tPackage.MsgID01.Result == 0){
						//判斷是否為重新註冊
						if(!globalVariable.tPackage.isRegister){	
							//將目前為註冊狀態寫進去	
							if(!globalVariable.tPackage.isRegister){
								globalVariable.tPackage.isRegister = true;//目前為註冊狀態	
							}									
							if(!globalVariable.isRegisterFirst){
								globalVariable.isRegisterFirst  = true;//是否第一次註冊
							}									
							if(!globalVariable.isCanRecv){
								globalVariable.isCanRecv = true;//開啟接收功能
							}								
							if(!globalVariable.isCanSend){
								globalVariable.isCanSend = true;//開啟傳送功能
							}
							if(globalVariable.isCanStartRecv){
								globalVariable.clsThread.startRecv();
							}
						}							
					}
					else{
						//註冊失敗，將註冊狀態設為false
						globalVariable.tPackage.isRegister = false;						
					}				
				}
				else{
					//註冊失敗，將註冊狀態設為false
					globalVariable.Sleep(2000);//休息兩秒鐘
					globalVariable.tPackage.isRegister = false;						
				}					
			}
		}
	};
	
	/**
	 * Keeps the 7 most recently modified entries in the log directory and deletes the rest; any
	 * exception is caught and logged.
	 */
	private Runnable runDeleteLog = new Runnable(){
		public void run() {		
			try{					
					File LogFile = new File("/mnt/sdcard/ril-log/");
					if(LogFile.exists()){				        
				        File[] LogFileList = LogFile.listFiles();
				        Log.d("BmsLog", "Log File Amount:"+LogFile.listFiles().length);
				        // listFiles is called again here and for the log line, so the count comes
				        // from a separate listing than the array that is sorted.
				        int iLength = LogFile.listFiles().length;
				        //只保留最新的7個檔案，其餘刪除
				        if(iLength > 7){
				        	// Sorts newest first: a larger lastModified gives -1. For example,
				        	// with 10 files the 3 oldest land at indices 7 to 9 and are deleted.
				        	Arrays.sort(LogFileList, new Comparator<File>() {
				        	    @Override
				        	    public int compare(File f1, File f2) {
				        	        long diff = f1.lastModified() - f2.lastModified();
				        	        if (diff > 0)
				        	            return -1;
				        	        else if (diff == 0)
				        	            return 0;
				        	        else
				        	            return 1;
				        	    }

				        	    public boolean equals(Object obj) {
				        	        return true;
				        	    }

				        	});	
				        	// Rebuilds each path from the directory and the file name, then
				        	// deletes it only if it still exists.
				        	for (int i = 7; i < iLength; i++) {
				        		Log.d("BmsLog", "Log File Name:" + LogFileList[i].getName());
				        		String DeleteFileName = LogFileList[i].getName();
				        		File DeleteFile = new File("/mnt/sdcard/ril-log/" + DeleteFileName);
				        		if(DeleteFile.exists()){
				        			DeleteFile.delete();	
				        			Log.d("BmsLog", "Log File delete");
				        		}
				        	}
				        }    			        				            
					}
			}catch(Exception e){
				Log.d("BmsLog","Log File err:"+e);
			}

		}
	};
	
	
	/**
	 * Reads every line of the voucher file into the same temp fields, so after the loop they hold
	 * the last line's values.
	 */
	private Runnable runGetVoucherData = new Runnable(){
		public void run() {		
			try{					
				    
					br = new BufferedReader(new FileReader("/mnt/sdcard/BMS/VoucherRecordNew.txt"));
				    String str;
				    while ((str = br.readLine()) != null) {	
				    	String strSD;
				    	//日期時間
				    	int j = str.indexOf(",");		 
				    	// Each step takes the text before the next comma and keeps the rest. A
				    	// line with too few commas makes indexOf return -1, substring throws, and
				    	// the outer catch logs it and stops reading.
				    	strSD = str.substring(0,j);
				    	globalVariable.strTempOpenDateTime = strSD;
				    	Log.d("BmsLog","globalVariable.strTempOpenDateTime:"+globalVariable.strTempOpenDateTime);
				        str = str.substring(j+1);
				        //路線
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        globalVariable.strTempOpenRoute = strSD;
				        Log.d("BmsLog","globalVariable.strTempOpenRoute:"+globalVariable.strTempOpenRoute);
				        str = str.substring(j+1);
				        //去返程
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        globalVariable.strTempOpenDirection = strSD;
				        Log.d("BmsLog","globalVariable.strTempOpenDirection:"+globalVariable.strTempOpenDirection);
				        str = str.substring(j+1);
				        //開單人員ID
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        globalVariable.strTempOpenempID = strSD;
				        Log.d("BmsLog","globalVariable.strTempOpenempID:"+globalVariable.strTempOpenempID);
				        str = str.substring(j+1);
				        //站數
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        // A station count that is not an integer becomes 0 instead of aborting the
				        // line.
				        try{
				        	globalVariable.iTempStationCount = Integer.valueOf(strSD);
				        	Log.d("BmsLog","globalVariable.iTempStationCount:"+globalVariable.iTempStationCount);
				        }catch(Exception exx){
				        	globalVariable.iTempStationCount = 0;
				        	Log.d("BmsLog","globalVariable.iTempStationCount:"+globalVariable.iTempStationCount);
				        }
				        str = str.substring(j+1);
				        //VPK
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        globalVariable.strTempVPK = strSD;
				        Log.d("BmsLog","globalVariable.strTempVPK:"+globalVariable.strTempVPK);
				        str = str.substring(j+1);
				        //****VPKID
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        globalVariable.strTempVPKUUID = strSD;
				        Log.d("BmsLog","globalVariable.strTempVPKUUID:"+globalVariable.strTempVPKUUID);
				        //是否在終點站
				        String strIn = str.substring(str.indexOf(",") +1);
				        // Everything after the comma that follows VPKUUID is stored as-is. For
				        // example, "A,B,C,D,5,E,F,G" gives route B, count 5, VPK E, VPKUUID F and
				        // isInFinalStation "G".
				        globalVariable.isInFinalStation = strIn;
				        Log.d("BmsLog","globalVariable.isInFinalStation:"+globalVariable.isInFinalStation);
				    }	
				    	br.close();
			}catch(Exception e){
				Log.d("BmsLog","GetVoucherData err:"+e);
			}

		}
	};
	
	/**
	 * Appends one driver per line of "id,name" to the parallel SDCardDriverID and SDCardDriverName
	 * arrays, indexed by iSDCardDriverCount.
	 */
	private Runnable runGetDriverData = new Runnable(){
		public void run() {		
			try{					
				    
					brDriver = new BufferedReader(new FileReader("/mnt/sdcard/BMS/DriverData.txt"));
				    String str;
				    while ((str = brDriver.readLine()) != null) {	
				    	String strSD;
				    	//存入driver ID
				    	int j = str.indexOf(",");		 
				    	strSD = str.substring(0,j);
				    	// iSDCardDriverCount is not reset here, so a second run appends after the
				    	// entries already stored.
				    	globalVariable.SDCardDriverID[globalVariable.iSDCardDriverCount] = strSD;
				    	Log.d("BmsLog","globalVariable.SDCardDriverID:"+globalVariable.SDCardDriverID[globalVariable.iSDCardDriverCount]);
				        // The name is everything after the first comma, so a name containing
				        // commas is kept whole.
				        str = str.substring(j+1);
				        //存入driver name
				        globalVariable.SDCardDriverName[globalVariable.iSDCardDriverCount] = str;
				        
				        Log.d("BmsLog","globalVariable.SDCardDriverName:"+globalVariable.SDCardDriverName[globalVariable.iSDCardDriverCount]);
				        // The count is advanced only after both the ID and the name are stored, so
				        // it always equals the number of complete entries.
				        globalVariable.iSDCardDriverCount++;
				        Log.d("BmsLog","globalVariable.iSDCardDriverCount:"+globalVariable.iSDCardDriverCount);
				        
				        
				    }	
				    	brDriver.close();
			}catch(Exception e){
				Log.d("BmsLog","GetDriverData err:"+e);
			}

		}
	};

	/*
	 * Loads the intermediate stops for the current route and direction from the Route.asmx/RouteMiddle
	 * web service into globalVariable.clsVaoucher.cetc and caches them in a slash-separated text file
	 * on the SD card. After ten failed calls it rebuilds the list from that file. Once a non-empty
	 * list is loaded, it starts a tracking thread that polls RouteMiddleIn() once a second. When that
	 * call reports a stop, the thread marks the stop as entered, uploads it repeatedly until it
	 * succeeds, and writes the current index to MiddleData.txt. All Runnables share globalVariable and
	 * this object's fields, and each status-log thread sends whatever its SendRecordMiddle string
	 * holds when it runs.
	 */
	/**
	 * Each Runnable here is started on a new Thread. The Runnables talk to each other only through the
	 * fields below and globalVariable, not through return values.
	 */
    
    private SimpleDateFormat sdfRouteMiddleIn;
    private SimpleDateFormat sdfRecordMiddle;
    private SimpleDateFormat sdfRecordMiddle1;

    /**
     * Keeps trying until the stop list comes from the service or from the SD cache, or until
     * globalVariable.isCanGetMiddle turns false.
     */
    private Runnable runGetRouteMiddle = new Runnable() { //GetRouteMiddle()抓取中途站站名的Thread
        @Override
        public void run() {
            Log.d("tony", "GetRouteMiddle");
            String strXML = null;
            int iTryCount = 0;
            boolean isReadSDok = false; //用來判斷是否有正確讀SD卡
            // The loop ends when strXML is non-null, either a service reply or "ok" from a good SD
            // read. A failed SD read resets iTryCount, so ten more network attempts follow, each
            // about one second apart.
            while (strXML == null && globalVariable.isCanGetMiddle && iTryCount < 10) { //如果沒讀到值且可抓中途站，就一直傳送(最多10次後改讀SD卡)
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The Direction parameter is "true" only when str往返 equals "R". Any other value
                // sends "false".
                params.add(new BasicNameValuePair("SubRouteName", globalVariable.clsVaoucher.cbs[0].str路線編號)); //設定路線名稱
                if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) //正向
                    params.add(new BasicNameValuePair("Direction", "true"));
                else //逆向
                    params.add(new BasicNameValuePair("Direction", "false"));
                strXML = globalVariable.GetNewTCWebService("Route.asmx/RouteMiddle", params); //收完Web Service後分析XML
                int iCount = 0; //用來寫txt相的中途站計數
                if (strXML != null) { //有連接到後台
                    Element root = globalVariable.GetXML(strXML);
                    // Only the first Result element is used. Its Item children are the stops in
                    // order, and their count becomes the stop total.
                    NodeList nodesVoucher = root.getElementsByTagName("Result");
                    Element eVoucher = (Element) nodesVoucher.item(0);
                    NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
                    iCount = nodesRuns.getLength();
                    globalVariable.iStationMiddleCount = nodesRuns.getLength(); //設定當前中途站的總站數
                    for (int i = 0; i < iCount; i++) {
                        Element eRuns = (Element) nodesRuns.item(i);
                        
                        // On the first item, the route/direction folder is created and the cache
                        // file is truncated by opening it with append false. Later items are then
                        // appended to a fresh list. A reply with zero items leaves the old file
                        // untouched.
                        if (i == 0) { //第一次寫檔前先清除舊資料並建立資料夾
                            try {
                            	File filedir = new File("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返);
                            	if(!filedir.exists()) filedir.mkdirs();
                            } catch (Exception e) {}
                            try {
                                FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返+"/MiddleStopIDSaveNew.txt",false);
                                mFileWriter.write("");
                                mFileWriter.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                Log.d("tony", "MiddleStopIDSave error:" + ioe);
                            }
                        }
                        
                        // Stop i is stored in cetc[i], so cetc must have at least as many entries
                        // as the reply has items.
                        globalVariable.clsVaoucher.cetc[i].str名稱 = eRuns.getAttribute("station_fullname"); //抓取xml的站名
                        globalVariable.clsVaoucher.cetc[i].strStopUID = eRuns.getAttribute("StopUID");  //抓取StopUID
                        globalVariable.clsVaoucher.cetc[i].strBoarding = eRuns.getAttribute("Boarding"); //抓取Boarding
                        globalVariable.clsVaoucher.cetc[i].strLati = eRuns.getAttribute("latitude"); //抓取X座標
                        globalVariable.clsVaoucher.cetc[i].strLong = eRuns.getAttribute("longitude"); //抓取Y座標
                        try{
                        	// A missing or non-numeric seq_necessity makes Integer.valueOf throw.
                        	// The stop then gets iCheckSeq -2, the same fallback the file parser
                        	// uses.
                        	globalVariable.clsVaoucher.cetc[i].iCheckSeq = Integer.valueOf(eRuns.getAttribute("seq_necessity"));
                        }catch(Exception e){
                        	globalVariable.clsVaoucher.cetc[i].iCheckSeq = -2;
                        }
                        try {
                            // Each stop becomes one CRLF-terminated line:
                            // name/StopUID/Boarding/iCheckSeq/latitude/longitude. For example, a
                            // stop with seq 3 gives "A/12/1/3/24.1/120.6". The SD branch parses
                            // exactly this layout.
                            FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返+"/MiddleStopIDSaveNew.txt",true); //開啟檔案，false表覆蓋檔案，true表接續寫入
                            mFileWriter.write(globalVariable.clsVaoucher.cetc[i].str名稱+"/"+globalVariable.clsVaoucher.cetc[i].strStopUID+"/"+globalVariable.clsVaoucher.cetc[i].strBoarding+"/"+globalVariable.clsVaoucher.cetc[i].iCheckSeq+"/"+globalVariable.clsVaoucher.cetc[i].strLati+"/"+globalVariable.clsVaoucher.cetc[i].strLong +"\r\n"); //寫入文字，\r\n為換行符號
                            mFileWriter.close(); //關閉檔案
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            Log.d("tony", "MiddleStopIDSave error:" + ioe);
                        }
                    }
                    // Logs the loaded count and the isCanGetMiddle flag through runRecordMiddle,
                    // whether or not tracking starts.
                    SendRecordMiddle = "iStationMiddleCount:"+globalVariable.iStationMiddleCount+"/isCanGetMiddle:"+globalVariable.isCanGetMiddle;
                    mThread_RecordMiddle = new Thread(runRecordMiddle);
                    mThread_RecordMiddle.start();
                    
                    // Tracking starts only for a non-empty list while fetching is still allowed.
                    // Every successful load starts another check thread.
                    if(globalVariable.iStationMiddleCount != 0 && globalVariable.isCanGetMiddle){ //當站數不等於0，開始驗證車輛目前站位置
                        isRunningRouteMiddle = true; //設定為可作RouteMiddleIn()中途站進站動作
                        isFirstOnOneMiddle = true; //每次重作中途站時就設定為可發出進站動作
                        Thread mThread_CheckRouteMiddle = new Thread(runCheckRouteMiddle);//每次重做中途時都要再開一次
                        mThread_CheckRouteMiddle.start();
                    }
                } else {
                    // Only unanswered calls count toward the ten attempts. A reply that parses to
                    // zero stops still ends the loop, because strXML is non-null.
                    iTryCount++; //沒有連接到後台10次後就開始讀取SD卡
                    Thread.yield();
                    globalVariable.SleepMain(1000); //停留後再連接
                }
                
                // Reached right after the tenth failed call, when iTryCount is 10.
                if (iTryCount > 9) { //iTryCount == 10
                    iCount = 0; //globalVariable.clsVaoucher.cetc[i]，也用來計總站數
                    try {
                    	Log.d("tony", "Middle read1");
                        // Reads the cache written for the same route number and direction on an
                        // earlier successful fetch.
                        brMiddle = new BufferedReader(new FileReader("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返+"/MiddleStopIDSaveNew.txt")); //檔案讀取
                        Log.d("tony", "Middle read2");
                        String line="";
                        while (true) {
                            line = brMiddle.readLine();
                            if (line != null) { //分解分行字串，寫入中途站資料
                                Log.d("tony", "Middle read3");
                                String strTemp = null;
                                
                                // Fields are cut at successive '/' characters, so a stop name
                                // containing '/' shifts every later field. A line with too few
                                // slashes makes indexOf return -1, and substring then throws. The
                                // outer catch handles that.
                                globalVariable.clsVaoucher.cetc[iCount].str名稱 = line.substring(0,line.indexOf("/"));
                                strTemp = line.substring(line.indexOf("/") + 1);
                                
                                globalVariable.clsVaoucher.cetc[iCount].strStopUID = strTemp.substring(0,strTemp.indexOf("/"));
                                strTemp = strTemp.substring(strTemp.indexOf("/") + 1);
                                
                                globalVariable.clsVaoucher.cetc[iCount].strBoarding = strTemp.substring(0,strTemp.indexOf("/"));
                                strTemp = strTemp.substring(strTemp.indexOf("/") + 1);
                                
                                try {
                                	// Same fallback as the XML path: an unparseable sequence
                                	// becomes -2.
                                	globalVariable.clsVaoucher.cetc[iCount].iCheckSeq = Integer.valueOf(strTemp.substring(0,strTemp.indexOf("/")));
                                }
                                catch (Exception e) {
                                	globalVariable.clsVaoucher.cetc[iCount].iCheckSeq = -2;
                                }
                                strTemp = strTemp.substring(strTemp.indexOf("/") + 1);
                                
                                globalVariable.clsVaoucher.cetc[iCount].strLati = strTemp.substring(0,strTemp.indexOf("/"));
                                // Longitude is everything after the fifth '/'. readLine has
                                // already removed the CRLF.
                                globalVariable.clsVaoucher.cetc[iCount].strLong = strTemp.substring(strTemp.indexOf("/") + 1);
                                iCount++;
                                if (!isReadSDok) //有正確讀入資料就設定true
                                    isReadSDok = true;
                            } else
                                break;
                        }
                        brMiddle.close();
                        Log.d("tony", "Middle read4");
                        
                        // isReadSDok is true once at least one line was parsed. Setting strXML to
                        // "ok" ends the outer loop. The stop count is replaced by the number of
                        // lines read; for example, seven lines give iStationMiddleCount 7.
                        if (isReadSDok) {
                            if (strXML == null) //strXML值會等於null，表示上面strXML沒有收到值
                                strXML = "ok";
                            if (globalVariable.iStationMiddleCount != iCount) //總站站數與從SD卡讀出的站數不一樣
                                globalVariable.iStationMiddleCount = iCount;
                            SendRecordMiddle = "iStationMiddleCount:"+globalVariable.iStationMiddleCount+"/isCanGetMiddle:"+globalVariable.isCanGetMiddle;
                            mThread_RecordMiddle = new Thread(runRecordMiddle);
                            mThread_RecordMiddle.start();
                            
                            if(globalVariable.iStationMiddleCount != 0 && globalVariable.isCanGetMiddle){ //當站數不等於0，開始驗證車輛目前站位置
                                isRunningRouteMiddle = true; //設定為可作RouteMiddleIn()中途站進站動作
                                isFirstOnOneMiddle = true; //每次重作中途站時就設定為可發出進站動作
                                Thread mThread_CheckRouteMiddle = new Thread(runCheckRouteMiddle);//每次重做中途時都要再開一次
                                mThread_CheckRouteMiddle.start();
                            }
                        } else {
                            // An empty cache file parses nothing, so the network retries start
                            // over from zero.
                            if (iTryCount != 0) //沒有正確讀到SD內的資料，就將重讀中途站的次數設為0
                                iTryCount = ToZERO;
                        }
                        Log.d("tony", "Middle read5");
                    } catch (Exception e) {
                        Log.d("tony", "Middle read error:" + e);
                        if (iTryCount != 0) //沒有正確讀到SD內的資料，就將重讀中途站的次數設為0
                            iTryCount = ToZERO;
                    }
                } //if (iTryCount > 9)
            } //while()
        } //run()
    };

    /**
     * Needs cetc, iStationMiddleCount and iStationMiddleIndex to be set before it starts.
     * runGetRouteMiddle does this before starting this thread.
     */
    private Runnable runCheckRouteMiddle = new Runnable() { //用來判斷中途站的位置
        @Override
        public void run() {
        	// If the saved index is already the last stop, tracking ends before the first round.
        	// For example, count 3 and index 2 clears the flag. With a single stop, index 0 does
        	// not clear the flag here.
        	if(globalVariable.iStationMiddleIndex == globalVariable.iStationMiddleCount-1){	//如果iStationMiddleIndex等於iStationMiddleCount-1，則代表已到最後一站，不再繼續驗證
        		if(globalVariable.iStationMiddleCount == 1){
        			if(globalVariable.iStationMiddleIndex == 1){
        				isRunningRouteMiddle = false;
        			}
        		}else{
        			isRunningRouteMiddle = false;
        		}
        	}
        	SendRecordMiddle1 = "isRunningRouteMiddle:"+isRunningRouteMiddle;
        	mThread_RecordMiddle1 = new Thread(runRecordMiddle1);
            mThread_RecordMiddle1.start();
            
            while (isRunningRouteMiddle) { //判斷是否繼續驗證中途站的位置
                // Reset every round so the inner loop waits for a new report from RouteMiddleIn().
                RouteMiddleCheckIndex = -1; //如果isRunningRouteMiddle == true，RouteMiddleCheckIndex就會被初始化為-1
                
                SendRecordMiddle2 = "isRunningRouteMiddle:"+isRunningRouteMiddle+"/RouteMiddleCheckIndex:"+RouteMiddleCheckIndex+"/iStationMiddleIndex:"+globalVariable.iStationMiddleIndex+"/isFirstOnOneMiddle:"+isFirstOnOneMiddle;
                mThread_RecordMiddle2 = new Thread(runRecordMiddle2);
            	mThread_RecordMiddle2.start();
            	
            	// Polls once per second. The loop exits when RouteMiddleIn() returns something
            	// other than -1, or when another thread clears isRunningRouteMiddle.
            	while(RouteMiddleCheckIndex == -1 && isRunningRouteMiddle){//RouteMiddleIn若沒成功就會一直執行
            		RouteMiddleCheckIndex = RouteMiddleIn(); //進入RouteMiddleIn()判斷車子的X,Y是否有進中途站，並把回傳到RouteMiddleCheckIndex
            		globalVariable.Sleep(1000); //停留後再執行RouteMiddleIn()
            	}
                
                if(!isRunningRouteMiddle){//如果isRunningRouteMiddle被設false，則結束驗證
                	SendRecordMiddle2 = "isRunningRouteMiddle:"+isRunningRouteMiddle+"/RouteMiddleCheckIndex:"+RouteMiddleCheckIndex;
                	mThread_RecordMiddle2 = new Thread(runRecordMiddle2);
                	mThread_RecordMiddle2.start();
                	break;
                }
                
                // The returned value is used directly as the index into cetc, so it must lie
                // between 0 and iStationMiddleCount-1.
                globalVariable.iStationMiddleIndex = RouteMiddleCheckIndex; //把中途站站的index更新到iStationMiddleIndex
                if (globalVariable.iStationMiddleIndex == 0) { //第一站沒有上一站
                    // Index 0 has no previous stop to clear.
                    globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex].isSendStationETCIn = true;
                } else {
                    globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex].isSendStationETCIn = true;
                    // Clearing the previous stop's flag also ends any runStationMiddleIn retry
                    // loop still running for that stop.
                    globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex-1].isSendStationETCIn=false; //清除上一站的進站狀態
                }
                // For a non-final stop, starts the upload and the index save, then loops to wait
                // for the next stop.
                if(globalVariable.iStationMiddleIndex < globalVariable.iStationMiddleCount-1){//如果沒有到終點站則把本站發到後台
                	mThread_StationMiddleIn = new Thread(runStationMiddleIn);
                	mThread_StationMiddleIn.start();
                	mThread_SaveMiddle = new Thread(runSaveMiddle);
                	mThread_SaveMiddle.start();//儲存目前中途站index
                	RouteMiddlebl = false;
                }else{ //如果到終站
                	// The final stop gets the same flag handling, upload and save. Tracking then
                	// stops until runGetRouteMiddle starts a new check thread.
                	globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex].isSendStationETCIn = true;
                    if (globalVariable.iStationMiddleIndex > 0)
                        globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex-1].isSendStationETCIn=false; //清除上一站的進站狀態
                	mThread_StationMiddleIn = new Thread(runStationMiddleIn);
                	mThread_StationMiddleIn.start();
                	mThread_SaveMiddle = new Thread(runSaveMiddle);
                	mThread_SaveMiddle.start();//儲存目前中途站index
                	globalVariable.Sleep(200);
                	
                	if(isRunningRouteMiddle){//到達終站要結束isRunningRouteMiddle
                		isRunningRouteMiddle = false;
                	}
                	
                	mThread_RecordMiddle3 = new Thread(runRecordMiddle3);
                	mThread_RecordMiddle3.start();
                	
                	break;
                }
                
            } //while (isRunningRouteMiddle)
        } //run()
    };

    private Runnable runStationMiddleIn = new Runnable() { //中途站上傳的Thread
        @Override
        public void run() {
            // The enter_date is formatted from the moment the thread runs, not from the moment the
            // stop was detected.
            dtRouteMiddleIn = new Date();
            RouteMiddleInDate = sdfRouteMiddleIn.format(dtRouteMiddleIn.getTime()); //設定當前時間
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // LRMBusNo is sent as bus_no when it is non-empty. Otherwise the configured bus number
            // is used. The log Runnables follow the same rule.
            if(globalVariable.LRMBusNo.equals(""))
            	params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo)); //設定車牌號碼
            else
            	params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo)); //設定車牌號碼
            params.add(new BasicNameValuePair("enter_date", RouteMiddleInDate)); //設定進站時間
            params.add(new BasicNameValuePair("onsite", "true")); //設定在站
            params.add(new BasicNameValuePair("now_station", globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex].str名稱)); //設定車輛現在所在站名
            // At or past the last index, next_station is the literal text "null" instead of a stop
            // name.
            if (globalVariable.iStationMiddleIndex >= globalVariable.iStationMiddleCount-1)
            	params.add(new BasicNameValuePair("next_station", "null")); //設定當最後總站到站時要傳回"null"表示無下站
            else
            	params.add(new BasicNameValuePair("next_station", globalVariable.clsVaoucher.cetc[globalVariable.iStationMiddleIndex+1].str名稱)); //設定下站站名
            // While strBusVPK equals "0", the UUID string is sent as vpk in its place.
            if (globalVariable.strBusVPK.equals("0")) //VPK還沒抓到
                params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID)); //先傳送UUID字串
            else
                params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK)); //送出系統端的VPK
            
            params.add(new BasicNameValuePair("latitude", SendMiddleLat));
            params.add(new BasicNameValuePair("longitude", SendMiddleLong));
            
            String strXML = null;
            // Copies the index so the loop keeps watching the stop it was started for, even after
            // the shared index advances. The loop ends on a reply, or when the check thread clears
            // that stop's isSendStationETCIn flag.
            int iStationMiddleIndexTemp = globalVariable.iStationMiddleIndex; //記住本次要上傳的站index
            while (strXML == null && globalVariable.clsVaoucher.cetc[iStationMiddleIndexTemp].isSendStationETCIn) { //本站仍為進站狀態時持續上傳
                // While isConnecting is above 5, no call is made. The thread still sleeps one
                // second and checks again.
                if (globalVariable.isConnecting<=5) //isConnecting<=5時才連接
                    strXML = globalVariable.GetNewTCWebService("MDT_Bus.asmx/UpdateBUSNowMiddle", params); //每到一站更新車輛現在位置
                if (strXML == null) {
                    Thread.yield();
                    globalVariable.SleepMain(1000); //停留後再連接
                }
            } //while
        } //run()
    };

    /**
     * Overwrites MiddleData.txt with the current index as decimal text, for example "4". The index
     * is read when the thread runs, not when it was started.
     */
    private Runnable runSaveMiddle = new Runnable() {
        @Override
        public void run() {
            try {
                FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/MiddleData.txt", false);
                mFileWriter.write("" + globalVariable.iStationMiddleIndex);
                mFileWriter.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    };

    /**
     * Sends the SendRecordMiddle status string through Record.asmx/RecordSpeeding with Speed 0.
     * The reply is ignored and there is no retry.
     */
    private Runnable runRecordMiddle = new Runnable() { //中途站紀錄上傳
        @Override
        public void run() {
            dtRecordMiddle = new Date();
            RecordMiddleDate = sdfRecordMiddle.format(dtRecordMiddle.getTime());  // 設定當前時間
            
            List<NameValuePair> params = new ArrayList<NameValuePair>(); //每次作業都要是全新的
            if(globalVariable.LRMBusNo.equals(""))
            	params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo)); //設定車牌號碼
            else
            	params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo)); //設定車牌號碼
           	// emp_ID always begins with the configured bus number, even when bus_no uses LRMBusNo.
           	// It is followed by the timestamp and the message, separated by '/'.
           	params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+RecordMiddleDate+"/"+SendRecordMiddle));
            params.add(new BasicNameValuePair("Speed", "0"));
            
            globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
        } //run()
    };

    /**
     * Same request as runRecordMiddle, but it carries SendRecordMiddle1, the check thread's
     * starting state, and uses its own date fields.
     */
    private Runnable runRecordMiddle1 = new Runnable() {
        @Override
        public void run() {
            dtRecordMiddle1 = new Date();
            RecordMiddleDate1 = sdfRecordMiddle1.format(dtRecordMiddle1.getTime());  // 設定當前時間
            
            List<NameValuePair> params = new ArrayList<NameValuePair>(); //每次作業都要是全新的
            if(globalVariable.LRMBusNo.equals(""))
            	params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo)); //設定車牌號碼
            else
            	params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo)); //設定車牌號碼
           	params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo+"/"+RecordMiddleDate1+"/"+SendRecordMiddle1));
            params.add(new BasicNameValuePair("Speed", "0"));
            
            globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
        } //run()
    };

	/*
	 * Each Runnable here stamps the current time, builds a list of form parameters and posts them
	 * through globalVariable.GetNewTCWebService. The three RecordMiddle tasks post once to
	 * Record.asmx/RecordSpeeding with Speed fixed at 0. The BE168 tasks post a datetime and a
	 * slash-separated InputString to Record.asmx/RecordBE168 and repeat the call while it returns
	 * null. Every task picks bus_no the same way: LRMBusNo when it is non-empty, otherwise the
	 * configured strBusNo. The formatters and globalVariable must be assigned before any task runs, or
	 * the first dereference throws a NullPointerException.
	 */
	/**
	 * Each RecordMiddle task has its own formatter, and the matching Runnable formats with it.
	 */
	private SimpleDateFormat sdfRecordMiddle2;
	private SimpleDateFormat sdfRecordMiddle3;
	private SimpleDateFormat sdfRecordMiddle4;

	/**
	 * One formatter serves all eight BE168 tasks. SimpleDateFormat is not thread-safe, so BE168
	 * tasks must not format on different threads at the same moment.
	 */
	private SimpleDateFormat sdf1;

	///////////
	// Thread//
	///////////
	private Runnable runRecordMiddle2 = new Runnable() {
		@Override
		public void run() {
			// update RecordMiddle2
			dtRecordMiddle2 = new Date();
			// getTime() yields a long that is boxed to Long, and SimpleDateFormat.format accepts
			// any Number as epoch milliseconds.
			RecordMiddleDate2 = sdfRecordMiddle2.format(dtRecordMiddle2.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// LRMBusNo must not be null or equals throws. Only an empty value falls back to the
			// configured bus number.
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			// emp_ID always starts with the configured strBusNo, even when bus_no carries
			// LRMBusNo. With strBusNo "123", timestamp T and tag S the value is "123/T/S".
			params.add(new BasicNameValuePair("emp_ID",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordMiddleDate2 + "/" + SendRecordMiddle2)));
			// Speed is always sent as the string "0".
			params.add(new BasicNameValuePair("Speed",
					Integer.toString(0)));
			// The result is ignored, so this task makes one attempt and never retries.
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
		}
	};
	
	private Runnable runRecordMiddle3 = new Runnable() {
		@Override
		public void run() {
			// update RecordMiddle3
			dtRecordMiddle3 = new Date();
			RecordMiddleDate3 = sdfRecordMiddle3.format(dtRecordMiddle3.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("emp_ID",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordMiddleDate3 + "/" + "Final")));
			params.add(new BasicNameValuePair("Speed",
					Integer.toString(0)));
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
		}
	};

	private Runnable runRecordMiddle4 = new Runnable() {
		@Override
		public void run() {
			// update RecordMiddle4
			dtRecordMiddle4 = new Date();
			RecordMiddleDate4 = sdfRecordMiddle4.format(dtRecordMiddle4.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("emp_ID",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordMiddleDate4 + "/" + SendRecordMiddle4)));
			params.add(new BasicNameValuePair("Speed",
					Integer.toString(0)));
			// As in the other RecordMiddle tasks, a failed call is not repeated.
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
		}
	};

	private Runnable runRecordBE168 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE168
			dtRecordBE168 = new Date();
			RecordBE168Date = sdf1.format(dtRecordBE168.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			// The datetime parameter uses the same string as the middle segment of InputString
			// below.
			params.add(new BasicNameValuePair("datetime", RecordBE168Date));
			// InputString is configured bus number / timestamp / event text. Here the event text
			// is "UpdateBE168 On" and there is no fourth segment.
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date + "/" + "UpdateBE168 On")));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			// Counts only null answers. A non-null answer ends the loop through the strXML test,
			// with iTryCount unchanged.
			int iTryCount = 0;
			// With a limit of 3 and a service that always returns null, iTryCount goes 0→1→2→3, so
			// there are three calls and 39 seconds of sleeping. If the first call answers, there
			// is one call and one sleep.
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				// The sleep runs after every attempt, including the one that succeeds. Each run
				// therefore blocks its thread for at least 13 seconds, so it must not run on a
				// thread that has to stay responsive.
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1681 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1681
			dtRecordBE1681 = new Date();
			RecordBE168Date1 = sdf1.format(dtRecordBE1681.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date1));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date1 + "/" + "isBE168Update")));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1682 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1682
			dtRecordBE1682 = new Date();
			RecordBE168Date2 = sdf1.format(dtRecordBE1682.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date2));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date2 + "/" + "isBE168CanUpdate1")));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1683 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1683
			dtRecordBE1683 = new Date();
			RecordBE168Date3 = sdf1.format(dtRecordBE1683.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date3));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date3 + "/" + "isBE168CanUpdate" + "/" + SendRecordBE1682)));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1684 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1684
			dtRecordBE1684 = new Date();
			RecordBE168Date4 = sdf1.format(dtRecordBE1684.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date4));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date4 + "/" + "BE168 Run Update"
							+ "/" + SendRecordBE168)));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			// This task allows up to 10 null answers: ten calls and 130 seconds of sleeping before
			// it gives up.
			while (strXML == null && iTryCount < 10) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1685 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1685
			dtRecordBE1685 = new Date();
			RecordBE168Date5 = sdf1.format(dtRecordBE1685.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date5));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date5 + "/" + "BE168 Update End")));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			// Three null answers end the loop after 39 seconds of sleeping in total.
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1686 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1686
			dtRecordBE1686 = new Date();
			RecordBE168Date6 = sdf1.format(dtRecordBE1686.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date6));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date6 + "/" + "BE168 Error"
							+ "/" + SendRecordBE1681)));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			// Like runRecordBE1684, this task tries up to 10 times, blocking for as long as 130
			// seconds.
			while (strXML == null && iTryCount < 10) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1687 = new Runnable() {
		@Override
		public void run() {
			// update runRecordBE1687
			dtRecordBE1687 = new Date();
			RecordBE168Date7 = sdf1.format(dtRecordBE1687.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date7));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date7 + "/" + "Update BE168 System Start"
							+ "/" + globalVariable.ServerBE168file_name)));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			// The limit of 10 gives at most ten calls, each followed by a 13-second sleep,
			// whatever the outcome.
			while (strXML == null && iTryCount < 10) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};
	private Runnable runUpdateBE168 = new Runnable() {  //Check Update BE168 mp3
		public void run() {
			while (isRunning){				
				try {					
					Log.d("tony", "UpdateBE168 On");
					
					mThread_RecordBE168 = new Thread(runRecordBE168);
		   			mThread_RecordBE168.start();
		   			globalVariable.Sleep(200);
					
					if (globalVariable.isBE168Update){
						Log.d("tony", "isBE168Update");
						
						mThread_RecordBE1681 = new Thread(runRecordBE1681);
			   			mThread_RecordBE1681.start();
			   			globalVariable.Sleep(200);
						
						if (globalVariable.isBE168CanUpdate1) {
							Log.d("tony", "isBE168CanUpdate1");
							
							mThread_RecordBE1682 = new Thread(runRecordBE1682);
				   			mThread_RecordBE1682.start();
				   			globalVariable.Sleep(200);
							
							if (globalVariable.isBE168CanUpdate){ //BE168 wedge
								Log.d("tony", "isBE168CanUpdate");
								
								SendRecordBE1682 = "iBE168UpdateCount:" + globalVariable.iBE168UpdateCount + "/" + "BE168DownloadNum:" + globalVariable.BE168DownloadNum;
								
								mThread_RecordBE1683 = new Thread(runRecordBE1683);
								mThread_RecordBE1683.start();
								Log.d("tony", "globalVariable.iBE168UpdateCount:" + globalVariable.iBE168UpdateCount);
								Log.d("tony", "globalVariable.BE168DownloadNum:" + globalVariable.BE168DownloadNum);
								globalVariable.isBE168CanUpdate = false;
								if (globalVariable.iBE168UpdateCount < globalVariable.BE168DownloadNum) {					
									String data1 = "";
									String data2 = "";
									String data3 = "";
									data1 = globalVariable.BE168_File_Name[globalVariable.iBE168UpdateCount] + ".mp3";
									data1 = globalVariable.BE168_File_Name[globalVariable.iBE168UpdateCount].substring(0, 1);
									data2 = globalVariable.BE168_File_Name[globalVariable.iBE168UpdateCount].substring(1, 2);
									data3 = globalVariable.BE168_File_Name[globalVariable.iBE168UpdateCount].substring(2);
									
									String data = "";									
									data = globalVariable.BE168_File_Type[globalVariable.iBE168UpdateCount] + "," + 
											data1 + "," + data2 + "," + data3 + "," + globalVariable.BE168_MD5[globalVariable.iBE168UpdateCount];
									SendRecordBE168 = globalVariable.BE168_File_Type[globalVariable.iBE168UpdateCount] + "," + 
											data1 + "," + data2 + "," + data3 + "," + globalVariable.BE168_MD5[globalVariable.iBE168UpdateCount];
									Log.d("tony", "BE168 Run Update");
									Log.d("tony", "BE168 data:" + data);
									
									mThread_RecordBE1684 = new Thread(runRecordBE1684);
									mThread_RecordBE1684.start();					

									 globalVariable.clsBE168.BE168IF.UpdateMp3(data);
									 globalVariable.iBE168UpdateCount++;
									//isBE168Update Finish!!								 
									 if (globalVariable.iBE168UpdateCount >= globalVariable.BE168DownloadNum) {
										if (globalVariable.isBE168Update) 
											globalVariable.isBE168Update = false;  //Stop Download until Update finish
										mThread_RecordBE1685 = new Thread(runRecordBE1685);
										mThread_RecordBE1685.start();
										
										Thread mThread_DeleteBE168File = new Thread(runDeleteBE168File);
										mThread_DeleteBE168File.start();	
									}
								}								
							}								
						}
					}
					
				}
				catch (Exception e) {
					Log.d("tony", "BE168 Update error:" + e);
					
					SendRecordBE1681 = "" + e;
					
					mThread_RecordBE1686 = new Thread(runRecordBE1686);
					mThread_RecordBE1686.start();										
				}
				globalVariable.Sleep(10000);
				Log.d("tony", "isRunning:" + isRunning);
    		} // end while isRunning
		}
	};
	
	private Runnable runDeleteBE168File = new Runnable() {  //Delete music file		
		public void run() {			
			if (!isDeleteBE168FileOn)		
				isDeleteBE168FileOn = true;
			
			for (int x=0; x<globalVariable.BE168DownloadNum; x++){
				try {
					File file = new File("/mnt/sdcard/BE168/" + globalVariable.BE168_File_Name[x] + ".mp3");
					
					if (isInBE168Folder(globalVariable.BE168_File_Name[x] + ".mp3") && file.exists()) {
						file.delete();
					}
				}
				catch (Exception e){
					Log.d("tony", "BE168 Delete error:" + e);
				}
			}//end for
			
			if (isDeleteBE168FileOn)
				isDeleteBE168FileOn = false;
		}//end run
	};
	
	private Runnable runCheckBE168SystemVer = new Runnable() {
		public void run() {
			try {
				if (!globalVariable.isStartCheckBE168SystemVer)
					globalVariable.isStartCheckBE168SystemVer = true;
				while (isRunningBE168) {
					if (!globalVariable.isUpdateBE168ByVoucherProcess) {
						Log.d("tony", "runCheckBE168SystemVer");
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("busno", globalVariable.clsConfig.cfgEMMC.strBusNo));
						params.add(new BasicNameValuePair("brand", "Pelledor"));
						params.add(new BasicNameValuePair("model", "BE168"));
						params.add(new BasicNameValuePair("type", "Broadcast"));
						params.add(new BasicNameValuePair("area", "TAIWAN"));
						params.add(new BasicNameValuePair("version", globalVariable.strBE168Ver));
						String strXML = globalVariable.GetBE168WebService("OTA.asmx/GetOTAFWInfo", params);
						if (!globalVariable.isUpdateBE168ByVoucherProcess) {
							if (strXML != null) {		         		
								Element root = globalVariable.GetXML(strXML);
								NodeList nodesVoucher = root.getElementsByTagName("Result"); 
			  	    			Element eVoucher = (Element)nodesVoucher.item(0);
			  	    			String ReturnCode = eVoucher.getAttribute("ReturnCode");		  	    			
			  	    			if (ReturnCode.equals("1")) {
			  	    				NodeList nodesRuns = eVoucher.getElementsByTagName("Item"); 		   
			  		    			Element eRuns = (Element)nodesRuns.item(0);
			  		  
			  		    			if (!globalVariable.isUpdateBE168ByVoucherProcess) {  
										if (!globalVariable.ServerBE168file_name.equals(eRuns.getAttribute("file_name")) && isInBE168Folder(eRuns.getAttribute("file_name"))) {		  		    				
					  		    			if (globalVariable.isBE168SystemUpdate) globalVariable.isBE168SystemUpdate = false;							  		    			
				  		    				DeleteBE168DownloadFile(globalVariable.ServerBE168file_name, globalVariable.ServerBE168file_name1);
				  		    							  	
											globalVariable.ServerBE168file_name = eRuns.getAttribute("file_name"); 
											globalVariable.ServerBE168loc_fw = eRuns.getAttribute("loc_fw");
											globalVariable.ServerBE168md5 = eRuns.getAttribute("md5");	
									        
											try {							    		    		          		
												URL url = new URL(globalVariable.ServerBE168loc_fw); 
												HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
												conn.setRequestMethod("GET");
							            		conn.setConnectTimeout(10 * 1000);
							            		conn.setReadTimeout(50 * 1000);
							            		conn.connect();
							            		InputStream is = conn.getInputStream();
							            		File file = new File("/mnt/sdcard/BE168");            		
							            		if(!file.exists()){ 
							            			file.mkdir();
							            		}
							            		
							            		File SystemFile = new File("/mnt/sdcard/BE168/" + globalVariable.ServerBE168file_name);
							            		FileOutputStream fos = new FileOutputStream(SystemFile);
							            		byte[] buf = new byte[1024];
							            		boolean interceptFlag = false;		
							            		do {
							            			int numread = is.read(buf);
							            			int count = 0;
							            			count += numread;            			
							            			if (numread <= 0){ 
							            				Log.d("tony", "numread:" + numread);
							            				break;  
							            			}
							            			
							            			fos.write(buf, 0, numread);
							            		} while (!interceptFlag); // The while loop will break when interceptFlag is true.
							
							            		fos.close();
							            		is.close();
							            		
							            		//MD5 Check
							            		FileInputStream fis = null;
								          	    DigestInputStream dis = null;
								          	    byte[] buff = new byte[1024];
								          	    try{
								          	      MessageDigest md = MessageDigest.getInstance("MD5");
								          	      fis = new FileInputStream(SystemFile);
								          	      dis = new DigestInputStream(fis,md);
								          	      while(dis.read(buff) != -1);
								          	      
								          	      String Checkmd5 = byteArray2Hex(md.digest()); 
								          	      Log.d("tony", "Checkmd5:" + Checkmd5);
								          	            
								          	      if (Checkmd5.equals(globalVariable.ServerBE168md5)) {
								          	    	if (!globalVariable.isBE168SystemUpdate)
								          	    		globalVariable.isBE168SystemUpdate = true;
								          	      }
								          	      else
								          	    	DeleteBE168DownloadFile(globalVariable.ServerBE168file_name, globalVariable.ServerBE168file_name1);
								          	            
								          	    }catch(IOException e){
								          	    	e.printStackTrace();
								          	    	DeleteBE168DownloadFile(globalVariable.ServerBE168file_name, globalVariable.ServerBE168file_name1);
								          	    }catch(NoSuchAlgorithmException e){
								          	    	e.printStackTrace();
								          	    	DeleteBE168DownloadFile(globalVariable.ServerBE168file_name, globalVariable.ServerBE168file_name1);
								          	    }finally{
								          	    	if (fis != null) fis.close();
								          	    	if (dis != null) dis.close();
								          	    }
							        	
								          //End MD5 Check
											}
											catch (Exception e) {
												globalVariable.Sleep(5000);
												Log.d("tony", "" + e);
												DeleteBE168DownloadFile(globalVariable.ServerBE168file_name, globalVariable.ServerBE168file_name1);
											}
										}	//if new Update	  		    			
									}		  		    			
			  	    			}
			  	    			else {		  	    				
			  	    				DeleteBE168DownloadFile1(globalVariable.strBE168Ver, globalVariable.strBE168Ver1);
			  	    			}
							}					
						}
					}
					
					globalVariable.Sleep(60000);
				}
			}
			catch (Throwable th){
				throw th;
			}
		}
	};
		
	private static boolean isInBE168Folder(String name) {
		if (name == null || name.length() == 0)
			return false;
		try {
			File base = new File("/mnt/sdcard/BE168").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}
		
	private Runnable runCheckBE168SystemVer1 = new Runnable() {		
		public void run() {			
			globalVariable.Sleep(60000);		
			if (globalVariable.isStartCheckBE168SystemVer)
				globalVariable.isStartCheckBE168SystemVer = false;
		    
			globalVariable.clsBE168.DeviceCheck();
		}	
	};
	
	private Runnable runTimer_1000 = new Runnable() { //Load saved data, then start monitoring parameters and version update
		public void run(){
			
			globalVariable.clsTS.LoadTicket();
        	globalVariable.clsTS.LoadEmp();
        	globalVariable.clsTS.LoadTempData();
			globalVariable.SleepOff(30000);		
			globalVariable.clsTS.initTempSave();	
			globalVariable.SleepOff(30000);		
			
			mThread_GetMonitoringParameters = new Thread(runMonitoringParameters);
   			mThread_GetMonitoringParameters.start();		
			
			globalVariable.SleepOff(60000);
			
			if (isRunning){
	   			mThread_UpdateVer = new Thread(runUpdateVer);
	   			mThread_UpdateVer.start();
			}
		}
	};
	
	private Runnable runTimer_10s = new Runnable() {	//GPS parameters	
		public void run() {	
			
			boolean bl_Timer_10s = true;
			
			while(isRunning){
				globalVariable.SleepGPS(10000);
				if (!isRunning)
					break;							
				
				if (bl_Timer_10s) {
					if (globalVariable.isCanSend){			
						mThread_TCE04 = new Thread(runTCE04);
						mThread_TCE04.start();
					}				
					
					bl_Timer_10s = false;
				}
				else {
					bl_Timer_10s = true;
				}
				
				mThread_GPS = new Thread(runTimer_GPS);
	    		mThread_GPS.start();
	    		
	    		//Latitude and Longitude Repeat check 
	    		if (globalVariable.clsBusStatus.Gps_Lat.equals(OldLat) && globalVariable.clsBusStatus.Gps_Long.equals(OldLong)) {   			
	    			globalVariable.isGPSRepeat = true;
	    			continue;
	    		}
	    			
	    		globalVariable.isGPSRepeat = false;	
	    		OldLat = globalVariable.clsBusStatus.Gps_Lat;
	    		OldLong = globalVariable.clsBusStatus.Gps_Long;
				  	    		
	    		if (globalVariable.isOverSpeedContinue) {
		    		if (globalVariable.clsBusStatus.Gps_Speed > globalVariable.iLimitSpeed) {
		    			globalVariable.iOverSpeed++;
		    			dtSpeed = new Date(); 
		    			ClassSpeedData CSD = new ClassSpeedData();
		    			CSD.time = dtSpeed.getTime();
		    			CSD.speed = globalVariable.clsBusStatus.Gps_Speed;
		    			globalVariable.clsRT.AddSpeedData(CSD);
		    		}
		    		else {
		    			globalVariable.clsRT.ClearData();
		    			if (globalVariable.iOverSpeed > 0){
		    				globalVariable.iOverSpeed = ToZERO;
		    			}
		    		}
	    		}
	    		else {
	    			if (globalVariable.clsBusStatus.Gps_Speed > globalVariable.iLimitSpeed) {
	    				dtSpeed = new Date(); 
		    			ClassSpeedData CSD = new ClassSpeedData();
		    			CSD.time = dtSpeed.getTime();
		    			CSD.speed = globalVariable.clsBusStatus.Gps_Speed;
		    			globalVariable.clsRT.AddSpeedData(CSD);
	    			}
	    		}
			}
		}
	};
	
	private Runnable runTimer_30s = new Runnable() { 
		public void run() {		        
	    	while(isRunning){
	    		for(int x=0;x<30;x++){	//30 x 1s, checking isRunning every 200ms
		    		globalVariable.Sleep(200);
		    		if (!isRunning)
		    			return;			    		
		    		globalVariable.Sleep(200);
		    		if (!isRunning)
		    			return;
		    		globalVariable.Sleep(200);
		    		if (!isRunning)
		    			return;
		    		globalVariable.Sleep(200);
		    		if (!isRunning)
		    			return;
		    		globalVariable.Sleep(200);
		    		if (!isRunning)
		    			return;	    			
	    		}
	    	}
		}
	};

	/*
	 * Runnables in this class drive the bus unit's link to two send platforms, "PTX" and "MaxWin",
	 * plus the text sign and a broadcast-record web call. On a platform change, runChangeSendPlatform
	 * looks at the previous platform. If that platform was registered, it sends the 0x0A power-off
	 * message there with retries, clears its registration and closes its socket, then starts the
	 * open-voucher registration thread for the new platform. Registration runnables wait for GPS, then
	 * resend the 0x00 registration until a 68-byte reply arrives. All of them talk through the shared
	 * globalVariable flags isCanSend, isCanRecv and isCanShowStation, so their order of writes
	 * matters.
	 */
	/**
	 * Background runnables that switch the send platform, register with the MaxWin
	 * platform, show welcome and time messages, and record play-station events.
	 */
    private SimpleDateFormat sdfWelcomeTime;
    /**
     * Tears down the previous platform and brings up the new one; PreSendPlatform picks the
     * branch, NowSendPlatform picks which registration thread to start.
     */
    private Runnable runChangeSendPlatform = new Runnable() {
        public void run() {


            if (globalVariable.clsSocket.PreSendPlatform.equals("PTX")) {
                if (globalVariable.tPackage.isRegister) {
                    int iIndex = 0;
                    // One 1024-byte buffer is reused on every retry; iIndex is the number of bytes
                    // written into it.
                    byte[] data = new byte[1024];

                    if (globalVariable.isCanSend) {
                        // Sending is blocked first so other senders stop using the socket while
                        // the power-off goes out.
                        globalVariable.isCanSend = false;
                    }

                    if (!isSendPowerOff) {
                        isSendPowerOff = true;
                    }

                    // Send the power-off message up to the retry limit
                    while (isSendPowerOff) {
                        Log.d("dev", "更換平台關機");

                        try {
                            // A driver id that Long.valueOf cannot parse, such as an empty or
                            // non-numeric string, falls back to the fixed value in the catch.
                            globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                        } catch (Exception e) {
                            globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = (long) 40058;
                        }
                        globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
                        globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;


                        // The header is written from offset 0 with lCount0x0A, and MsgID0A appends
                        // its body at the returned index, so iIndex ends as the full message
                        // length.
                        iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte) 0x0A, data, 0, globalVariable.tPackage.lCount0x0A);
                        iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data, iIndex);

                        writeToSDFile("更換平台關機發送", data, iIndex);

                        // Sent with a 5000 ms timeout; the reply is not checked, so every pass
                        // counts as an attempt whether or not it succeeded.
                        globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);

                        // Retry count kept in globalVariable.TCEClose. Starting from 0 it goes
                        // 0→1…→5 with a 3 s sleep each time, then the pass at 5 stops the loop, so
                        // there are six sends and about 15 s of waiting.
                        if (globalVariable.TCEClose < 5) {
                            globalVariable.TCEClose += 1;
                            globalVariable.Sleep(3000);
                        } else {
                            isSendPowerOff = false;
                        }
                    }// while

                    if (globalVariable.TCEClose != 0) {
                        // The counter is reset so the next platform switch starts again at 0 and
                        // gets the full set of retries.
                        globalVariable.TCEClose = 0;
                    }

                    if (globalVariable.tPackage.isRegister) {
                        // Registration is cleared after the power-off so no code treats PTX as
                        // still registered.
                        globalVariable.tPackage.isRegister = false;
                    }

                    if (!globalVariable.isCanStartRecv) {
                        // Lets the receive side be started again by a later registration.
                        globalVariable.isCanStartRecv = true;
                    }


                    if (!isReSendPTXData) {
                        globalVariable.clsSocket.CloseSocket();
                    }

                    // Only a switch to MaxWin starts the MaxWin registration. Any old MaxWin
                    // socket is closed first and SetSocketPort1 prepares the new one before the
                    // thread uses it.
                    if (globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
                        if (globalVariable.clsSocket.sock_MaxWin != null) {
                            globalVariable.clsSocket.CloseSocket_MaxWin();
                        }
                        globalVariable.clsSocket.SetSocketPort1();
                        Thread mThread_TceBus_MaxWin_OpenVoucher = new Thread(runTceBus_MaxWin_OpenVoucher);
                        mThread_TceBus_MaxWin_OpenVoucher.start();
                    }

                } //if (globalVariable.tPackage.isRegister) {
                else {

                    // Not registered on PTX, so there is no power-off. The socket is just closed,
                    // unless a resend is pending.
                    if (!isReSendPTXData) {
                        globalVariable.clsSocket.CloseSocket();
                    }

                    // An empty IMEI or IMSI means the new platform is not brought up at all; only
                    // a log line is written.
                    if (globalVariable.tPackage.strIMEI.equals("") || globalVariable.tPackage.strIMSI.equals("")) {
                        Log.d("dev", "不用打動態平台");
                    }
                    else {
                        if (globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
                            if (globalVariable.clsSocket.sock_MaxWin != null) {
                                globalVariable.clsSocket.CloseSocket_MaxWin();
                            }
                            globalVariable.clsSocket.SetSocketPort1();
                            Thread mThread_TceBus_MaxWin_OpenVoucher = new Thread(runTceBus_MaxWin_OpenVoucher);
                            mThread_TceBus_MaxWin_OpenVoucher.start();
                        }
                    }
                }

            }// if PTX
            else if (globalVariable.clsSocket.PreSendPlatform.equals("MaxWin")) {


                // Mirror of the PTX branch for MaxWin, using isRegister_MaxWin, TCEClose_MaxWin
                // and TCE_Command_MaxWin, and ending by starting the PTX open-voucher thread.
                if (globalVariable.tPackage.isRegister_MaxWin) {
                    int iIndex = 0;
                    byte[] data = new byte[1024];

                    if (globalVariable.isCanSend) {
                        globalVariable.isCanSend = false;
                    }

                    if (!isSendPowerOff_MaxWin) {
                        isSendPowerOff_MaxWin = true;
                    }

                    // Send the power-off message up to the retry limit
                    while (isSendPowerOff_MaxWin) {
                        Log.d("dev", "更換平台關機");

                        try {
                            globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                        } catch (Exception e) {
                            globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = (long) 40058;
                        }
                        globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
                        globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;


                        iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte) 0x0A, data, 0, globalVariable.tPackage.lCount0x0A);
                        iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data, iIndex);

                        writeToSDFile("銓鼎更換平台關機發送", data, iIndex);

                        // Same 5000 ms send as the PTX branch, but through the MaxWin socket; the
                        // header and body are built in the same way.
                        globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);

                        // Same six-send limit as the PTX loop, counted in its own TCEClose_MaxWin
                        // counter so the two platforms do not share retries.
                        if (globalVariable.TCEClose_MaxWin < 5) {
                            globalVariable.TCEClose_MaxWin += 1;
                            globalVariable.Sleep(3000);
                        } else {
                            isSendPowerOff_MaxWin = false;
                        }
                    }// while

                    if (globalVariable.TCEClose_MaxWin != 0) {
                        globalVariable.TCEClose_MaxWin = 0;
                    }

                    if (globalVariable.tPackage.isRegister_MaxWin) {
                        globalVariable.tPackage.isRegister_MaxWin = false;
                    }

                    if (!globalVariable.isCanStartRecv) {
                        globalVariable.isCanStartRecv = true;
                    }

                    if (!isReSendMaxWinData) {
                        globalVariable.clsSocket.CloseSocket_MaxWin();
                    }

                    // Only a switch to PTX reopens the PTX socket through SetSocketPort and starts
                    // runTceBus_OpenVoucher.
                    if (globalVariable.clsSocket.NowSendPlatform.equals("PTX")) {
                        if (globalVariable.clsSocket.sock != null) {
                            globalVariable.clsSocket.CloseSocket();
                        }
                        globalVariable.clsSocket.SetSocketPort();
                        Thread mThread_TceBus_OpenVoucher = new Thread(runTceBus_OpenVoucher);
                        mThread_TceBus_OpenVoucher.start();
                    }

                } //if (globalVariable.tPackage.isRegister_MaxWin) {
                else {

                    // Not registered on MaxWin: close its socket unless a resend is pending, then
                    // bring up PTX only when both IMEI and IMSI are present.
                    if (!isReSendMaxWinData) {
                        globalVariable.clsSocket.CloseSocket_MaxWin();
                    }

                    if (globalVariable.tPackage.strIMEI.equals("") || globalVariable.tPackage.strIMSI.equals("")) {
                        Log.d("dev", "不用打動態平台");
                    }
                    else {
                        if (globalVariable.clsSocket.NowSendPlatform.equals("PTX")) {
                            if (globalVariable.clsSocket.sock != null) {
                                globalVariable.clsSocket.CloseSocket();
                            }
                            globalVariable.clsSocket.SetSocketPort();
                            Thread mThread_TceBus_OpenVoucher = new Thread(runTceBus_OpenVoucher);
                            mThread_TceBus_OpenVoucher.start();
                        }
                    }



                }
            } // else if (globalVariable.clsSocket.PreSendPlatform.equals("MaxWin"))

        }
    };

    /**
     * MaxWin registration run after a platform switch; on success it also starts the receive loop
     * and sends the modified route.
     */
    private Runnable runTceBus_MaxWin_OpenVoucher = new Runnable() {
        public void run() {
            if (globalVariable.isCanRecv) {
                // Both directions stay blocked until the registration reply sets them true again,
                // so nothing is sent on an unregistered link.
                globalVariable.isCanRecv = false;
            }
            if (globalVariable.isCanSend) {
                globalVariable.isCanSend = false;
            }

            int iRet, iIndex;
            iRet = 0;
            byte[] data = new byte[1024];
            byte[] RecvData = new byte[1024];

            // Blocks with 1 s sleeps until GPS reports started; if it never starts, this thread
            // never registers.
            while (!globalVariable.tGPS.isGpsStart) {
                globalVariable.Sleep(1000);
            }

            // Register until a full reply arrives or the platform changes
            while (iRet != 68 && globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
                try {
                    globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);

                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeaderInit.DriverIDInit = (long) 40058;
                }


                // Registration type 0 is sent on every attempt.
                globalVariable.tPackage.MsgID00.RegType = 0;

                Log.d("dev", "第一次註冊");
                // The init header is written at offset 0 with a count of 0, and MsgID00 follows it
                // at the returned index.
                iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte) 0, data, 0, 0);
                iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
                Log.d("dev", "註冊iIndex:" + iIndex);
                writeToSDFile("銓鼎註冊發送", data, iIndex);



                // Returns the number of reply bytes copied into RecvData, waiting up to 10000 ms;
                // any other length is treated as a failed attempt.
                iRet = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data, iIndex, RecvData, 10000);



                Log.d("dev", "iRet:" + iRet);
                if (iRet == 0x44) {
                    writeToSDFile("銓鼎註冊接收", RecvData, iRet);
                    Log.d("dev", "RecvData:" + RecvData);
                    // The header is parsed first and MsgID01 second from the same buffer, so
                    // Result is only valid after both calls.
                    globalVariable.tPackage.mTceHeaderInit.WritePackage(RecvData);
                    globalVariable.tPackage.MsgID01.WritePackage(RecvData);

                    Log.d("dev", "Result:" + globalVariable.tPackage.MsgID01.Result);


                    if (globalVariable.tPackage.MsgID01.Result == 0) {
                        // Only the first success flips the flags; if isRegister_MaxWin is already
                        // true, nothing below runs again.
                        if (!globalVariable.tPackage.isRegister_MaxWin) {


                            if (!globalVariable.tPackage.isRegister_MaxWin) {
                                globalVariable.tPackage.isRegister_MaxWin = true;
                            }
                            if (!globalVariable.isRegisterFirst) {
                                globalVariable.isRegisterFirst = true;
                            }
                            if (!globalVariable.isCanRecv) {
                                globalVariable.isCanRecv = true;
                            }
                            if (!globalVariable.isCanSend) {
                                globalVariable.isCanSend = true;
                            }




                            // The receive loop starts only when isCanStartRecv_MaxWin allows it;
                            // the power-off path sets the PTX flag, not this one.
                            if (globalVariable.isCanStartRecv_MaxWin) {
                                globalVariable.clsThread.startRecv_MaxWin();
                            }

                            // The route update is sent only after the flags above are set, so
                            // isCanSend is already true when it runs.
                            startSendModifyRoute_MaxWin();
                        }

                    } else {


                        globalVariable.tPackage.isRegister_MaxWin = false;
                    }
                } //  if (iRet == 0x44) {
                else {
                    // A wrong reply length waits 2 s before the next attempt, so a failing link
                    // retries about every 12 s including the 10 s timeout.
                    globalVariable.Sleep(2000);
                    globalVariable.tPackage.isRegister_MaxWin = false;

                }


            }
        }
    };

    /**
     * Same registration loop as runTceBus_MaxWin_OpenVoucher, but a success does not call
     * startSendModifyRoute_MaxWin.
     */
    private Runnable runTceBus_MaxWin = new Runnable() {
        public void run() {
            if (globalVariable.isCanRecv) {
                globalVariable.isCanRecv = false;
            }
            if (globalVariable.isCanSend) {
                globalVariable.isCanSend = false;
            }

            int iRet, iIndex;
            iRet = 0;
            byte[] data = new byte[1024];
            byte[] RecvData = new byte[1024];

            while (!globalVariable.tGPS.isGpsStart) {
                globalVariable.Sleep(1000);
            }

            // Register until a full reply arrives or the platform changes
            while (iRet != 68 && globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")) {
                try {
                    globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);

                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeaderInit.DriverIDInit = (long) 40058;
                }


                globalVariable.tPackage.MsgID00.RegType = 0;

                Log.d("dev", "第一次註冊");
                iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte) 0, data, 0, 0);
                iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
                Log.d("dev", "註冊iIndex:" + iIndex);
                writeToSDFile("銓鼎註冊發送", data, iIndex);



                iRet = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data, iIndex, RecvData, 10000);



                Log.d("dev", "iRet:" + iRet);
                if (iRet == 0x44) {
                    writeToSDFile("銓鼎註冊接收", RecvData, iRet);
                    Log.d("dev", "RecvData:" + RecvData);
                    globalVariable.tPackage.mTceHeaderInit.WritePackage(RecvData);
                    globalVariable.tPackage.MsgID01.WritePackage(RecvData);

                    Log.d("dev", "Result:" + globalVariable.tPackage.MsgID01.Result);


                    if (globalVariable.tPackage.MsgID01.Result == 0) {
                        if (!globalVariable.tPackage.isRegister_MaxWin) {


                            if (!globalVariable.tPackage.isRegister_MaxWin) {
                                globalVariable.tPackage.isRegister_MaxWin = true;
                            }
                            if (!globalVariable.isRegisterFirst) {
                                globalVariable.isRegisterFirst = true;
                            }
                            if (!globalVariable.isCanRecv) {
                                globalVariable.isCanRecv = true;
                            }
                            if (!globalVariable.isCanSend) {
                                globalVariable.isCanSend = true;
                            }

                            if (globalVariable.isCanStartRecv_MaxWin) {
                                globalVariable.clsThread.startRecv_MaxWin();
                            }
                        }

                    } else {


                        globalVariable.tPackage.isRegister_MaxWin = false;
                    }
                } //  if (iRet == 0x44) {
                else {
                    globalVariable.Sleep(2000);
                    globalVariable.tPackage.isRegister_MaxWin = false;

                }


            }
        }
    };





    /**
     * Shows the welcome text once for 5 s. isCanShowStation is held false meanwhile so the station
     * display does not overwrite it.
     */
    private Runnable runShowOpenWelcome = new Runnable() {
        public void run() {
            globalVariable.isCanShowStation = false;
            // The trailing spaces pad the line sent to the sign after the business name.
            globalVariable.clsStation.Send("歡迎搭乘" + globalVariable.BusinessName + "                ");
            globalVariable.Sleep(5000);
            globalVariable.isCanShowStation = true;
        }
    };

    /**
     * Runs while isRunning holds, after a 10 s start delay. Each pass shows the welcome, then the
     * current time, each for 5 s with 10 s gaps, so a pass takes 20 to 30 s depending on what is
     * shown.
     */
    private Runnable runShowWelcomeTime = new Runnable() {
        public void run() {
            globalVariable.Sleep(10000);


            // isRunning is only read here; the loop ends at the next check after it turns false,
            // up to one full pass later.
            while (isRunning) {

                // 站間停車，不要顯示歡迎
                if (!globalVariable.isHaveStandBy) {
                    // Both display flags must be true; if a station message holds either one, this
                    // slot is skipped rather than queued.
                    if (globalVariable.isCanShowStation && globalVariable.isCanShowStation1) {
                        globalVariable.isCanShowStation = false;
                        globalVariable.clsStation.Send("歡迎搭乘" + globalVariable.BusinessName + "                ");
                        globalVariable.Sleep(5000);
                        globalVariable.isCanShowStation = true;

                    }
                }
                globalVariable.Sleep(10000);
                // 站間停車，不要顯示歡迎時間
                if (!globalVariable.isHaveStandBy) {
                    if (globalVariable.isCanShowStation && globalVariable.isCanShowStation1) {
                        globalVariable.isCanShowStation = false;
                        dtWelcomeTime = new Date();
                        // The time is formatted when it is shown, not when the pass starts, so it
                        // matches the clock at display time.
                        WelcomeShowTime = sdfWelcomeTime.format(dtWelcomeTime.getTime());

                        globalVariable.clsStation.Send("現在時間: " + WelcomeShowTime + "                 ");
                        globalVariable.Sleep(5000);
                        globalVariable.isCanShowStation = true;
                    }
                }
                globalVariable.Sleep(10000);

            }
        }
    };

    /**
     * Posts one broadcast record to Record.asmx/RecordBroadcast with the time of the call and
     * PlayStationOutData as station_id.
     */
    private Runnable runPlayStationOut = new Runnable() {
        public void run() {
            dtRecordPlayStationOut = new Date();
            PlayStationOutDate = sdf1.format(dtRecordPlayStationOut.getTime());

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 若有連線 Web Service 抓到車號，就要用該車號
            if (globalVariable.LRMBusNo.equals("")) {
                params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            }
            else {
                params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            params.add(new BasicNameValuePair("datetime", PlayStationOutDate));
            // onsite is always sent as the literal "true".
            params.add(new BasicNameValuePair("onsite",  "true"));
            params.add(new BasicNameValuePair("station_id", PlayStationOutData));
            // String.valueOf turns the stored trip distance into text, whatever its type.
            params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
            globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);

        }
    };
    /**
     * Same request as runPlayStationOut, built from PlayStationInData and its own timestamp
     * fields, so in and out records do not overwrite each other's dates.
     */
    private Runnable runPlayStationIn = new Runnable() {
        public void run() {
            dtRecordPlayStationIn = new Date();
            PlayStationInDate = sdf1.format(dtRecordPlayStationIn.getTime());

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (globalVariable.LRMBusNo.equals("")) {
                params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            }
            else {
                params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            }
            params.add(new BasicNameValuePair("datetime", PlayStationInDate));
            params.add(new BasicNameValuePair("onsite",  "true"));
            params.add(new BasicNameValuePair("station_id", PlayStationInData));
            params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
            globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
        }
    };

	/*
	 * Runs the terminal's background jobs on plain threads. Four runnables report station LED arrival
	 * (onsite true) and departure (onsite false) to the RecordBroadcast web service. One runnable
	 * plays a repeated warning voice, and a chain of runnables watches GPIO input 3 to drive the
	 * shutdown flow. runPowerOff1 and runCloseHint pass control to each other, and to
	 * runStartPowerOff, by starting a new thread and breaking out of their own loop. They share
	 * PowerOffCount, CloseCount and the running flags, and they need globalVariable, mContext1,
	 * activity2 and the date formats assigned before they start.
	 */
    /**
     * run calls format on these directly, so they must be assigned before any report runnable
     * starts.
     */
    private SimpleDateFormat sdfRecordStationLEDIn, sdfRecordStationLEDOut, sdfRecordStationLEDInInit, sdfRecordStationLEDOutInit;
    
    /**
     * Departure report for the Init station id: stamps the current time, then posts bus number,
     * time, onsite=false, station and trip distance.
     */
    private Runnable runRecordStationLEDOutInit = new Runnable ()
	{
		@Override
		public void run() 
		{
			dtRecordStationLEDOutInit = new Date();
			StationLEDOutDateInit = sdfRecordStationLEDOutInit.format(dtRecordStationLEDOutInit.getTime());
             
            List<NameValuePair> params = new ArrayList<>();
            // LRMBusNo wins; only when it is empty is the configured bus number from
            // clsConfig.cfgEMMC sent.
            if(globalVariable.LRMBusNo.equals(""))  params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            else params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            params.add(new BasicNameValuePair("datetime", StationLEDOutDateInit));
            params.add(new BasicNameValuePair("onsite", "false"));
            params.add(new BasicNameValuePair("station_id", RecordStationLEDOutDataInit));
            params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
            // All four reports use this endpoint and differ only in onsite and the fields they
            // read.
            globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
        }
    };
    
    /**
     * Same as the Init departure report, but sends RecordStationLEDOutData and writes its own date
     * fields.
     */
    private Runnable runRecordStationLEDOut = new Runnable ()
	{
		@Override
		public void run() 
		{
			dtRecordStationLEDOut = new Date();
			StationLEDOutDate = sdfRecordStationLEDOut.format(dtRecordStationLEDOut.getTime());
			
			List<NameValuePair> params = new ArrayList<>();
            if(globalVariable.LRMBusNo.equals(""))  params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            else params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            params.add(new BasicNameValuePair("datetime", StationLEDOutDate));
            params.add(new BasicNameValuePair("onsite", "false"));
            params.add(new BasicNameValuePair("station_id", RecordStationLEDOutData));
            params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
            globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
		}
    };

    /**
     * Arrival report for the Init station id, sent with onsite=true.
     */
    private Runnable runRecordStationLEDInInit = new Runnable ()
	{
		@Override
		public void run() 
		{
			dtRecordStationLEDInInit = new Date();
			StationLEDInDateInit = sdfRecordStationLEDInInit.format(dtRecordStationLEDInInit.getTime());

            List<NameValuePair> params = new ArrayList<>();
            if(globalVariable.LRMBusNo.equals(""))  params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            else params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
            params.add(new BasicNameValuePair("datetime", StationLEDInDateInit));
            params.add(new BasicNameValuePair("onsite", "true"));
            params.add(new BasicNameValuePair("station_id", RecordStationLEDInDataInit));
            params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
            globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
		}
    };
    
    /**
     * Arrival report for RecordStationLEDInData; identical to the Init version apart from the
     * fields it reads and writes.
     */
    private Runnable runRecordStationLEDIn = new Runnable ()
	{
		@Override
		public void run() 
		{
			dtRecordStationLEDIn = new Date();
			StationLEDInDate = sdfRecordStationLEDIn.format(dtRecordStationLEDIn.getTime());

            List<NameValuePair> params = new ArrayList<>();
            if(globalVariable.LRMBusNo.equals(""))  params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
            else params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));

            params.add(new BasicNameValuePair("datetime", StationLEDInDate));
            params.add(new BasicNameValuePair("onsite", "true"));
            params.add(new BasicNameValuePair("station_id", RecordStationLEDInData));
            params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance)));
            globalVariable.GetNewTCWebService("Record.asmx/RecordBroadcast", params);
		}
    };
    
    private Runnable runPlayNoCloseVoice = new Runnable ()
	{
		@Override
		public void run() 
		{
        	// The loop makes six passes: passes 0 to 4 play the sound, pass 5 clears the flag, and
        	// every pass sleeps 5 s, so the thread lasts about 30 s in all.
        	boolean isRunningPlayNoCloseVoice = true;
        	int iRunningPlayNoCloseVoice=0;
        	// 播放五次提示音,每次間隔五秒
        	while(isRunningPlayNoCloseVoice)
        	{
        		if (iRunningPlayNoCloseVoice<5){
        			globalVariable.PlayNoClose();
        		}else{
        			isRunningPlayNoCloseVoice = false;
        		}
        		iRunningPlayNoCloseVoice++;
        		globalVariable.Sleep(5000);
        	}			
		}
    };
    
    private Runnable runStartPowerOffTest= new Runnable ()
	{
		@Override
		public void run() 
		{
			// While isRunning stays true, starts a new runPowerOffTest thread every 13 s without
			// waiting for the previous one to finish.
			while(isRunning)
			{
				Thread mThread_PowerOffTest = new Thread(runPowerOffTest);
		        mThread_PowerOffTest.start();
		        globalVariable.Sleep(13 * 1000);
			}
		}
    };
    
    private Runnable runPowerOffTest= new Runnable ()
	{
		@Override
		public void run() 
		{
			// Builds a message into a 1024-byte buffer, header with id 0x0A first and then the
			// MsgID0A body; iIndex tracks the write position, so only the first iIndex bytes are
			// logged and sent.
			byte[] data = new byte[1024];
			Log.d("tony", "關機測試");
			int iIndex=0;
			iIndex = globalVariable.tPackage.mTceHeader.ReadByte((byte) 0x0A, data, iIndex, globalVariable.tPackage.lCount);
			iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data, iIndex);
			writeToSDFile("關機發送", data, iIndex);
            globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
		}
    };

    private Runnable runCloseHint = new Runnable()
    {
        @Override
        public void run() {
			// Shows the close hint every 3 s while input 3 stays nonzero. When the input returns
			// to 0, it hides the hint and goes back to runPowerOff1; once CloseCount passes 100,
			// it hides the hint and starts runStartPowerOff.
			globalVariable.mpm.setAccModeAutoPowerOff(false);
            isRunningClose1 = true;
            while (isRunningClose1) {
                int value = globalVariable.mGpio.getGpioInput(3);
                // The count arrives from runPowerOff1 already at 2 or more, so one nonzero read
                // keeps the hint going. A 0 read resets it, for example reads 1 then 0 give count
                // 3 then 0.
                if (value == 0) {
                    PowerOffCount = 0;
                } else {
                    PowerOffCount += 1;
                    if (PowerOffCount < 2) {
                        globalVariable.Sleep(1000);
                        continue;
                    }
                }

                // Only a 0 read reaches this branch. The input has dropped, so the hint is hidden,
                // CloseCount is reset and control returns to runPowerOff1.
                if (PowerOffCount<2) {
                    if (globalVariable.isOnOpenPage) SendMsg("Hide", "ok");
                    if (CloseCount != 0) CloseCount = ToZERO;
                    isRunningClose1 = false;

                    mThread_PowerOff1 = new Thread(runPowerOff1);
                    mThread_PowerOff1.start();
                    break;
                }

                if (!globalVariable.isOnDVR) {
                    ShowCloseHintGui();
                } else {  //顯示免登入DVR中
                    // The DVR screen may be left only when both flags are set; then activity2 is
                    // finished and TaskOpenActivity is started from mContext1. Otherwise the DVR
                    // screen is asked to close.
                    if (globalVariable.isCanLeaveDVR && globalVariable.isOpenCameraFinish)  //重新顯示任務畫面
                    {
                        Log.d("tony", "Thread DvrActivity Finish");
                        if(globalVariable.isCanLeaveDVRPoweroff){ globalVariable.isCanLeaveDVRPoweroff = false;}

                        Intent intent = new Intent();
                        intent.setClass(activity2, TaskOpenActivity.class);
                        activity2.finish();
                        mContext1.startActivity(intent);
                    } else {
                        SendMsg("DVRClose", "ok");
                    }
                }

                Log.d("tony", "CloseCount:" + CloseCount);
                // Past 100, the hint gives way to power-off; at or below it, the next check comes
                // after 3 s.
                if (CloseCount <= 100)
                {
                    Log.d("tony", "close hint test");
                    globalVariable.Sleep(3 * 1000);
                }
                else
                {
                    SendMsg("Hide", "ok");
                    isRunningClose1 = false;
                    mThread_PowerOff = new Thread(runStartPowerOff);
                    mThread_PowerOff.start();
                    break;
                }
            }
        }
    };
    
    private Runnable runPowerOff1 = new Runnable ()
	{
		@Override
		public void run() 
		{
			// Main ignition watch: polls GPIO input 3 and acts once two nonzero reads come in a
			// row, for example 1 then 1 gives count 2, while 1 then 0 resets to 0.
			globalVariable.mpm.setAccModeAutoPowerOff(false);
			while(isRunningClose)
			{
				int value = globalVariable.mGpio.getGpioInput(3);
				if(value==0)
				{
					PowerOffCount=0;
				}
				else 
				{
					PowerOffCount++;
					// A first nonzero read is confirmed by polling again after 1 s instead of the
					// normal 3 s.
					if (PowerOffCount<2)
					{
						globalVariable.Sleep(1 * 1000);
						continue;
					}
				}
				
				if (PowerOffCount>=2) {
                    // A voucher close, or being off the open page, powers off at once; every path
                    // that starts another thread breaks, so only one loop watches the input.
                    if (globalVariable.isVoucherClose) {
                        isRunningClose = false;

                        mThread_PowerOff = new Thread(runStartPowerOff);
                        mThread_PowerOff.start();
                        break;
                    }

                    if (!globalVariable.isOnOpenPage)
                    {
                        isRunningClose = false;

                        mThread_PowerOff = new Thread(runStartPowerOff);
                        mThread_PowerOff.start();
                        break;
                    } else {
                        if (!globalVariable.isOnDVR)  //顯示關機提示畫面
                        {
                            ShowCloseHintGui();
                            // Hands the watch over to runCloseHint, which now owns PowerOffCount
                            // and CloseCount.
                            mThread_CloseHint = new Thread(runCloseHint);
                            mThread_CloseHint.start();
                            break;
                        } else {  //顯示免登入DVR中
                            if (globalVariable.isCanLeaveDVR && globalVariable.isOpenCameraFinish)  //重新顯示任務畫面
                            {
                                Log.d("tony", "Thread DvrActivity Finish");
                                if(globalVariable.isCanLeaveDVRPoweroff){ globalVariable.isCanLeaveDVRPoweroff = false;}

                                Intent intent = new Intent();
                                intent.setClass(activity2, TaskOpenActivity.class);
                                activity2.finish();
                                mContext1.startActivity(intent);
                            } else {
                                SendMsg("DVRClose", "ok");
                            }
                        }
                    }
                    // Reached only on the DVR branch, since every other branch above breaks.
                    Log.d("tony", "CloseCount:" + CloseCount);
                    if (CloseCount > 100) {
                        SendMsg("Hide", "ok");
                        isRunningClose = false;
                        mThread_PowerOff = new Thread(runStartPowerOff);
                        mThread_PowerOff.start();
                        break;
                    }
                } else {
                    // Input is back at 0: hide any hint shown on the open page and reset
                    // CloseCount.
                    if (globalVariable.isOnOpenPage) SendMsg("Hide", "ok");
                    if (CloseCount != 0) CloseCount = ToZERO;
                }
				Log.d("tony", "close test");
				globalVariable.Sleep(3 * 1000);
			}
		}
    };

	/*
	 * Runs the device's shutdown sequence on background runnables that all read and write one shared
	 * GlobalVariable. Each shutdown path first rewrites the TPMS file with the current tyre readings
	 * and marks the device as shutting down. It then retries the DeviceShutdown web call every three
	 * seconds until it answers or gives up. After that it sends a 0x0A packet over the socket to the
	 * current platform, asks the BE168 to shut down, and powers the device off. The delayed path also
	 * watches GPIO input 3 and can cancel the whole shutdown, and two further runnables start a BE168
	 * firmware update.
	 */
	// 關機 MDT Shutdown（立即關機）
	private Runnable runStartPowerOffNow = new Runnable() {
		// Immediate shutdown. It has the same steps as runStartPowerOff but never reads GPIO input
		// 3, so nothing can cancel it. It waits only for the BE168 file deletion before sending
		// the socket packets and powering off.
		public void run() {
			String StrUserID = "";
			int iPowerIndex = 0;
			FileWriter mFileWriter = null; 
			try {
				// Opening with append set to false empties the file, so the per-tyre lines written
				// below replace the previous run's contents instead of adding to them.
				mFileWriter = new FileWriter("/mnt/local_storage/"+"/BMS/TPMS.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			globalVariable.Sleep(1000);
			// Covers slots 0 to 5 and skips slots with an empty ID. Each line is
			// "index/ID/pressure/temperature/voltage" followed by CRLF, and each one is opened in
			// append mode so the lines build up.
			for(int ix=0;ix<6;ix++){
				if(!globalVariable.clsTPMS.aTpmsID[ix].isEmpty()){
					try {
						mFileWriter = new FileWriter("/mnt/local_storage/BMS/TPMS.txt", true);
						mFileWriter.write(ix+"/"+globalVariable.clsTPMS.aTpmsID[ix]+"/"+globalVariable.clsTPMS.aPressure[ix]
							+"/"+globalVariable.clsTPMS.aTempature[ix]+"/"+globalVariable.clsTPMS.aBatteryVoltage[ix]+"\r\n");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Set before the web call so other code sees the shutdown state while the retries run.
			globalVariable.isShutdown = true;
	        List<NameValuePair> params;
	        String strXML = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			// A null reply means the call failed. iPowerIndex rises before each call, so the 11th
			// failure makes it 11, which is over 10. The "power off" marker then ends the loop
			// after one more 3 s sleep, so there are at most 11 calls and about 33 s of waiting.
			while(strXML == null){
				iPowerIndex ++;
				Log.d("bms", "send power off");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Formats the time in a fixed UTC+8 zone, whatever the device zone is.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				Date dt = new Date();
				String strDateID = ""; 
				if(globalVariable.isDateCorrect){
					strDateID = sdf.format(dt.getTime()); 
				}else{
					strDateID = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
				}
				params = new ArrayList<NameValuePair>();
				// Non-empty LRM values override the configured bus number and driver ID. Calling
				// equals on them requires that both are non-null.
				if(globalVariable.LRMBusNo.equals("")){
					params.add(new BasicNameValuePair("bus_no", BusNo));
				}else{
					params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
				}
				if(globalVariable.LRMDriverId.equals("")){
					params.add(new BasicNameValuePair("emp_ID", StrUserID));
				}else{
					params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
				}
				params.add(new BasicNameValuePair("MDT_IMEI", globalVariable.strIMEI));
				params.add(new BasicNameValuePair("voucher_date", globalVariable.strVoucherDate));
				params.add(new BasicNameValuePair("mileage", globalVariable.OBDTotalKM));
				params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
				params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));

				Log.d("bms", "params:" + params);
				strXML = globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceShutdown",params); 

				if(strXML == null){
					// 如果10次都還沒送到就放棄
					if(iPowerIndex > 10){
						strXML = "power off";
					}
					Thread.yield();
					globalVariable.SleepMain(3000);
				}else{
					Log.d("bms", "send power off ok");
				}
			}

			// delete bin update file
			boolean HideActivity = true;
			boolean NowClose = true;
			// Starts the deletion thread and then checks isDeleteBE168FileOn once a second. The
			// check runs before the sleep, so even an already-clear flag costs one second.
			new Thread(runDeleteBE168File).start();
			while(HideActivity){
				if(!isDeleteBE168FileOn){
					HideActivity = false;
				}
				globalVariable.SleepMain(1000);
			}
			// NowClose never changes on this path, so this block always runs.
			if(NowClose){
				globalVariable.isCanSend = false;
				// 關機時透過 Socket 送給平台
				if(globalVariable.isRegisterFirst){
					if(globalVariable.clsSocket.NowSendPlatform.equals("PTX")){
						byte[] data = new byte[1024]; 
						int iIndex = 0;
						isSendPowerOff = true;
						while(isSendPowerOff){
							Log.d("bms", "關機");
							try{
								// If the configured driver ID does not parse as a long, the fixed
								// fallback ID is used instead.
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
							}catch(Exception e){
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = 40058L;
							}
							globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
							globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;
							// The header is written at offset 0 of the 1024-byte buffer and
							// returns the next free offset. The message body is appended from
							// there, so the final iIndex is the packet length that is logged and
							// sent with a 5000 timeout.
							iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte)(0x0A),data,0,globalVariable.tPackage.lCount0x0A);
							iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data,iIndex);
							writeToSDFile("關機發送", data, iIndex);
							globalVariable.clsSocket.TCE_Command(data,iIndex,5000);
							// 累加次數設定
							if(globalVariable.TCEClose < 20){
								globalVariable.TCEClose++;
								globalVariable.Sleep(12000);
							}else{
								isSendPowerOff = false;
							}
						}
					}else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")){
						byte[] data = new byte[1024]; 
						int iIndex = 0;
						isSendPowerOff_MaxWin = true;
						while(isSendPowerOff_MaxWin){
							Log.d("bms", "關機");
							try{
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
							}catch(Exception e){
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = 40058L;
							}
							globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
							globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;
							iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte)(0x0A),data,0,globalVariable.tPackage.lCount0x0A);
							iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data,iIndex);
							writeToSDFile("關機發送", data, iIndex);
							globalVariable.clsSocket.TCE_Command_MaxWin(data,iIndex,5000);
							// 累加次數設定
							if(globalVariable.TCEClose_MaxWin < 20){
								globalVariable.TCEClose_MaxWin++;
								globalVariable.Sleep(12000);
							}else{
								isSendPowerOff_MaxWin = false;
							}
						}
					}
				}
				Log.d("bms", "run power off");
				globalVariable.SleepMain(3000);
				SendMsg("CloseBrightness","ok");
				// stop BE168 first
				int iBE168 = 0;
				// Sends at most two BE168 Shutdown requests, 30 s apart. It stops early once
				// isBE168Shutdown is set, and sends none if that flag is already set.
				while((!globalVariable.isBE168Shutdown) && (iBE168 < 2)){
					iBE168 ++;
					Log.d("bms", "iBE168:"+iBE168);
		    		globalVariable.clsBE168.BE168IF.Shutdown();
		    		globalVariable.SleepMain(30000);
				}
				// The final step: nothing after this runs unless the power-off call returns.
				globalVariable.mpm.powerDeviceOff();
				
			}

		}
	};
	// 關機 MDT Shutdown
	private Runnable runStartPowerOff = new Runnable() {
		// Delayed shutdown. Unlike the immediate path, it also stops OBD sending and may start a
		// pending BE168 system update. It then keeps shutting down only while GPIO input 3 stays
		// non-zero, and it can restore normal operation at any point during that wait.
		public void run() {
			String StrUserID = "";
			int iPowerIndex = 0;
			FileWriter mFileWriter = null; 
			try {
				mFileWriter = new FileWriter("/mnt/local_storage/"+"/BMS/TPMS.txt", false);
				mFileWriter.write("");
				mFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			globalVariable.Sleep(1000);
			for(int ix=0;ix<6;ix++){
				if(!globalVariable.clsTPMS.aTpmsID[ix].isEmpty()){
					try {
						mFileWriter = new FileWriter("/mnt/local_storage/BMS/TPMS.txt", true);
						mFileWriter.write(ix+"/"+globalVariable.clsTPMS.aTpmsID[ix]+"/"+globalVariable.clsTPMS.aPressure[ix]
							+"/"+globalVariable.clsTPMS.aTempature[ix]+"/"+globalVariable.clsTPMS.aBatteryVoltage[ix]+"\r\n");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			globalVariable.isShutdown = true;
			globalVariable.isCanSendOBD = false;
	        List<NameValuePair> params;
	        String strXML = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			while(strXML == null){
				iPowerIndex ++;
				Log.d("bms", "send power off");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				Date dt = new Date();
				String strDateID = ""; 
				if(globalVariable.isDateCorrect){
					strDateID = sdf.format(dt.getTime()); 
				}else{
					strDateID = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
				}
				params = new ArrayList<NameValuePair>();
				if(globalVariable.LRMBusNo.equals("")){
					params.add(new BasicNameValuePair("bus_no", BusNo));
				}else{
					params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
				}
				if(globalVariable.LRMDriverId.equals("")){
					params.add(new BasicNameValuePair("emp_ID", StrUserID));
				}else{
					params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
				}
				params.add(new BasicNameValuePair("MDT_IMEI", globalVariable.strIMEI));
				params.add(new BasicNameValuePair("voucher_date", globalVariable.strVoucherDate));
				params.add(new BasicNameValuePair("mileage", globalVariable.OBDTotalKM));
				params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
				params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));

				Log.d("bms", "params:" + params);
				strXML = globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceShutdown",params); 

				if(strXML == null){
					// 如果10次都還沒送到就放棄
					if(iPowerIndex > 10){
						strXML = "power off";
					}
					Thread.yield();
					globalVariable.SleepMain(3000);
				}else{
					Log.d("bms", "send power off ok");
				}
			}
			// Clearing isRunningBE168 here means it is false for both the cancel and the power-off
			// branches below.
			if(isRunningBE168){
				isRunningBE168 = false;
			}
			globalVariable.SleepMain(5000);
			// BE168 系統更新
			if(globalVariable.isBE168SystemUpdate && globalVariable.isBE168SystemUpdateFinish){
				globalVariable.isBE168SystemUpdateFinish = false;
				new Thread(runUpdateBE168System).start();
			}
			boolean HideActivity = true;
			boolean NowClose = true;
			// GPIO 3 仍為關機狀態則等待，否則取消關機
			while(HideActivity){
				// Non-zero input keeps the shutdown going and hides the activity every second. The
				// loop ends only when no BE168 update, no file deletion and no unfinished system
				// update remain. Because GPIO is checked on every pass, a zero reading cancels the
				// shutdown even while that work is still pending.
				if(globalVariable.mGpio.getGpioInput(3) != 0){
					SendMsg("HideActivity","ok");
					if(!globalVariable.isBE168Update && !isDeleteBE168FileOn && globalVariable.isBE168SystemUpdateFinish){
						HideActivity = false;
					}
					globalVariable.SleepMain(1000);
				}else{
					// Cancelling undoes the shutdown flags, re-enables sending, shows the activity
					// again and starts runPowerOff1. NowClose is set to false so the socket
					// packets and the power-off below are skipped.
					globalVariable.isShutdown = false;
					isRunningClose = true;
					globalVariable.isCanSend = true;
					globalVariable.isPoweroffClose = false;
					SendMsg("ShowActivity","ok");
					NowClose = false;
					if(PowerOffCount != 0){
						PowerOffCount = ToZERO;
					}
					mThread_PowerOff1 = new Thread(runPowerOff1);
					mThread_PowerOff1.start();
					break;
				}
			}
			if(NowClose){
				globalVariable.isCanSend = false;
				// 關機時透過 Socket 送給平台
				if(globalVariable.isRegisterFirst){
					if(globalVariable.clsSocket.NowSendPlatform.equals("PTX")){
						byte[] data = new byte[1024]; 
						int iIndex = 0;
						isSendPowerOff = true;
						while(isSendPowerOff){
							Log.d("bms", "關機");
							try{
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
							}catch(Exception e){
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = 40058L;
							}
							globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
							globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;
							iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte)(0x0A),data,0,globalVariable.tPackage.lCount0x0A);
							iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data,iIndex);
							writeToSDFile("關機發送", data, iIndex);
							globalVariable.clsSocket.TCE_Command(data,iIndex,5000);
							// 累加次數設定
							if(globalVariable.TCEClose < 20){
								globalVariable.TCEClose++;
								globalVariable.Sleep(12000);
							}else{
								isSendPowerOff = false;
							}
						}
					}else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin")){
						byte[] data = new byte[1024]; 
						int iIndex = 0;
						isSendPowerOff_MaxWin = true;
						while(isSendPowerOff_MaxWin){
							Log.d("bms", "關機");
							try{
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
							}catch(Exception e){
								globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A = 40058L;
							}
							globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A = globalVariable.CustomerIDRecv;
							globalVariable.tPackage.mTceHeader0x0A.CarID0x0A = globalVariable.CarIDRecv;
							iIndex = globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte)(0x0A),data,0,globalVariable.tPackage.lCount0x0A);
							iIndex = globalVariable.tPackage.MsgID0A.ReadByte(data,iIndex);
							// This MaxWin branch logs under a different label from the immediate
							// path, so log searches should allow for both labels.
							writeToSDFile("銓鼎關機發送", data, iIndex);
							globalVariable.clsSocket.TCE_Command_MaxWin(data,iIndex,5000);
							// 累加次數設定
							if(globalVariable.TCEClose_MaxWin < 20){
								globalVariable.TCEClose_MaxWin++;
								globalVariable.Sleep(12000);
							}else{
								isSendPowerOff_MaxWin = false;
							}
						}
					}
				}
				Log.d("bms", "run power off");
				globalVariable.SleepMain(3000);
				SendMsg("CloseBrightness","ok");
				// stop BE168 first
				int iBE168 = 0;
				while((!globalVariable.isBE168Shutdown) && (iBE168 < 2)){
					iBE168 ++;
					Log.d("bms", "iBE168:"+iBE168);
		    		globalVariable.clsBE168.BE168IF.Shutdown();
		    		globalVariable.SleepMain(30000);
				}
				globalVariable.mpm.powerDeviceOff();
				
			}

		}
	};
	
	/**
	 * Waits 15 s and then passes "fileName,md5" from the server fields to UpdataFW.
	 */
	private Runnable runUpdateBE168System1 = new Runnable() {
		public void run() { 
			globalVariable.Sleep(15000);
			Log.d("bms", "UpdateBE168System1");
			String UpdataFW_DATA = "";
			UpdataFW_DATA = globalVariable.ServerBE168file_name + "," + globalVariable.ServerBE168md5;
			globalVariable.clsBE168.BE168IF.UpdataFW(UpdataFW_DATA);		// BE168 更新
		}
	};
	
	/**
	 * Does the same as runUpdateBE168System1 but without the delay. runStartPowerOff starts this
	 * one when a system update is pending.
	 */
	private Runnable runUpdateBE168System = new Runnable() {
		public void run() { 
			String UpdataFW_DATA = "";
			UpdataFW_DATA = globalVariable.ServerBE168file_name + "," + globalVariable.ServerBE168md5;
			globalVariable.clsBE168.BE168IF.UpdataFW(UpdataFW_DATA);		// BE168 更新
		}
	};

	/*
	 * Handles bus shutdown and GPS reporting as Runnables that share state through globalVariable.
	 * runPowerOff polls GPIO 3 until a stable non-zero reading appears. It then saves a tire-sensor
	 * snapshot to TPMS.txt, reports DeviceShutdown to the web service with bounded retries, and powers
	 * the device off. runStartPowerOffClose does the same snapshot and report, then sends a 0x0A close
	 * packet and closes the socket. Setting isShutdown in either path ends runPowerOff's loop.
	 * runForcePowerOff repeats the close packet to the active platform, shuts the BE168 down and
	 * powers off, while runUpload_GPS posts one position sample per run.
	 */
	
	/**
	 * Shutdown path that does not watch the GPIO: snapshot, web report, platform close packet,
	 * then closes the socket after a 10 s delay.
	 */
	private Runnable runStartPowerOffClose=new Runnable(){
		public void run(){	
			try
			{				
				// Opening with append=false truncates the file, so the per-tire appends below
				// start from an empty file.
				FileWriter mFileWriter_Temp = new FileWriter("/mnt/local_storage//BMS/TPMS.txt",false);
				mFileWriter_Temp.write("");
				mFileWriter_Temp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			globalVariable.Sleep(1000);		
			// Covers tire slots 0 to 5 and writes only slots with a non-empty ID, one CRLF line
			// per slot as index/ID/pressure/temperature/voltage. Each line reopens the file in
			// append mode.
			for(int i=0;i<6;i++)
			{
				if(!globalVariable.clsTPMS.aTpmsID[i].isEmpty())
				{
					try
					{
				        FileWriter mFileWriter_Temp = new FileWriter("/mnt/local_storage/BMS/TPMS.txt",true);
				        mFileWriter_Temp.write(i+"/"+globalVariable.clsTPMS.aTpmsID[i]+"/"+globalVariable.clsTPMS.aPressure[i]+"/"+globalVariable.clsTPMS.aTempature[i]+"/"+globalVariable.clsTPMS.aBatteryVoltage[i]+"\r\n");
				        mFileWriter_Temp.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Setting isShutdown also stops runPowerOff's polling loop, so the two shutdown paths
			// do not both run the full sequence.
			globalVariable.isShutdown=true;			
			globalVariable.isCanSendOBD=false;
			
			String strXML=null;	
			int iPowerIndex=0;
			
			// Config bus number and driver ID are used only when the LRM values are empty strings.
			String BusNo=globalVariable.clsConfig.cfgEMMC.strBusNo;
			String StrUserID=globalVariable.clsConfig.cfgSD.strDriID;
			
			// Retry the shutdown report; give up after more than 10 failed attempts
			while(strXML==null)
			{					
				iPowerIndex++;	
				Log.d("BmsLog","send power off");		
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();   
				
				SimpleDateFormat sdf = null;  
			    sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			    sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

				Date dt = new Date();
					
		        if(globalVariable.isDateCorrect)
		        {
		        	sdf.format(dt.getTime());
		        }
		        else
		        {
		        	String strTime=sdf.format(dt.getTime());
		        	strTime=globalVariable.strTodayDate+" "+strTime.substring(strTime.indexOf(" ")+1);
		        }   
		        
		        
				if(globalVariable.LRMBusNo.equals(""))
				{
		        	params.add(new BasicNameValuePair("bus_no",BusNo)); 	        	
				}
				else
				{
		        	params.add(new BasicNameValuePair("bus_no",globalVariable.LRMBusNo));
				}

				
				if(globalVariable.LRMDriverId.equals(""))
				{
		        	params.add(new BasicNameValuePair("emp_ID",StrUserID));  	        	
				}
				else
				{
		        	params.add(new BasicNameValuePair("emp_ID",globalVariable.LRMDriverId));
				}

				params.add(new BasicNameValuePair("MDT_IMEI",globalVariable.strIMEI));
	        	params.add(new BasicNameValuePair("voucher_date",globalVariable.strVoucherDate));
	        	params.add(new BasicNameValuePair("mileage",globalVariable.OBDTotalKM));
	        	params.add(new BasicNameValuePair("latitude",globalVariable.clsBusStatus.Gps_Lat));
	        	params.add(new BasicNameValuePair("longitude",globalVariable.clsBusStatus.Gps_Long));	        	
	        	
				Log.d("BmsLog","params:"+params); 
				// A null result means the call failed; any non-null string ends the loop.
				strXML=globalVariable.GetNewTCWebService("MDT_Init.asmx/DeviceShutdown",params);
				
				if(strXML==null)
				{
					// Gives up after the 11th failed call, e.g. iPowerIndex 11 > 10. The
					// placeholder string ends the loop, but the 3 s sleep below still runs once
					// more.
					if(iPowerIndex>10)
					{
						strXML="power off";
					}
					Thread.yield();
					globalVariable.SleepMain(3000);
				}
				else
				{
					Log.d("BmsLog","send power off ok");
				}								
			}
			boolean NowClose=true;
		
			
			
			if(NowClose==true)
			{					
				globalVariable.isCanSend=false;
				// The close packet is sent only when isRegisterFirst is set; otherwise the thread
				// goes straight to the 10 s wait and socket close.
				if(globalVariable.isRegisterFirst)
				{
					byte[] bufferSend=new byte[1024];
					byte[] bufferRecv=new byte[1024];		
					Log.d("BmsLog","關機定時回報關機");	     
					try
					{
						// Long.valueOf throws on an empty or non-numeric driver ID; the catch then
						// puts a fixed fallback ID in the header.
						globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A=Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
					}
					catch(Exception e)
					{
						globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A=(long) 40058;
					}	
					globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A=globalVariable.CustomerIDRecv;	        
					globalVariable.tPackage.mTceHeader0x0A.CarID0x0A=globalVariable.CarIDRecv;
					
					// Writes the header with type 10 from offset 0 and returns the next free
					// index. The body is appended there, so the final iIndex is the packet length
					// passed to the socket and log.
					int iIndex=globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte) 10,bufferSend, 0,globalVariable.tPackage.lCount0x0A);
					iIndex=globalVariable.tPackage.MsgID0A.ReadByte(bufferSend, iIndex);				
					writeToSDFile("關機定時回報關機發送",bufferSend,iIndex);
					
					// Waits up to 5000 for a reply; a positive return is the reply length, and
					// only then is the reply logged.
					int iRet=globalVariable.clsSocket.TCE_CommandClose(bufferSend,iIndex,bufferRecv,5000);
					Log.d("BmsLog","關機定時回報關機:"+iRet);
					if(iRet>0)
					{
						writeToSDFile("關機定時回報關機接收",bufferRecv,iRet);
					}	        
				}					
			}	
			globalVariable.Sleep(10000);	
			globalVariable.clsSocket.CloseSocket1();		
		}
	};
	
	/**
	 * Forced shutdown: waits for the BE168 file deletion thread, repeats the close packet, turns
	 * the backlight off, shuts the BE168 down and cuts power.
	 */
	private Runnable runForcePowerOff=new Runnable(){
		public void run(){				
			boolean HideActivity=true;			
			Thread mThread_DeleteBE168File;
			mThread_DeleteBE168File=new Thread(runDeleteBE168File);
			mThread_DeleteBE168File.start();		
			
			// Wait until the BE168 file deletion has finished
			while(HideActivity)
			{
				if(isDeleteBE168FileOn==false)
				{
					HideActivity=false;
				}
				globalVariable.SleepMain(1000);
			}		
				
			// Clearing isCanSend before the close packets, as in the other path.
			globalVariable.isCanSend=false;
			
			if(globalVariable.isRegisterFirst)
			{
				// Only the PTX and MaxWin platforms get close packets; any other value skips
				// straight to the power-off steps.
				if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
				{
					byte[] bufferSend=new byte[1024];
					
			        isSendPowerOff=true;				        	
					while(isSendPowerOff)
					{
						Log.d("BmsLog","關機");		
						
						try
						{
							globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A=Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
						}
						catch(Exception e)
						{
							globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A=(long) 40058;
						}	        
						globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A=globalVariable.CustomerIDRecv;	        
						globalVariable.tPackage.mTceHeader0x0A.CarID0x0A=globalVariable.CarIDRecv;
						
						int iIndex=globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte) 10,bufferSend, 0,globalVariable.tPackage.lCount0x0A);
						iIndex=globalVariable.tPackage.MsgID0A.ReadByte(bufferSend, iIndex);				
						writeToSDFile("關機發送",bufferSend,iIndex);
						
						globalVariable.clsSocket.TCE_Command(bufferSend,iIndex,5000);
						
				        // TCEClose lives in globalVariable and is not reset here. Starting from 0,
				        // the packet is sent 21 times (counter values 0 to 20) with 12 s between
				        // sends, about 240 s. If the counter is already 20, it is sent once.
				        if(globalVariable.TCEClose<20)
				        {
				        	globalVariable.TCEClose++;
				        	globalVariable.Sleep(12000);
				        }
				        else
				        {
			        		isSendPowerOff=false;
				        }
					}
				}
				else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
				{
					byte[] bufferSend=new byte[1024];
					
			        isSendPowerOff_MaxWin=true;				        	
					while(isSendPowerOff_MaxWin)
					{
						Log.d("BmsLog","關機");		
						
						try
						{
							globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A=Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
						}
						catch(Exception e)
						{
							globalVariable.tPackage.mTceHeader0x0A.DriverID0x0A=(long) 40058;
						}	        
						globalVariable.tPackage.mTceHeader0x0A.CustomerID0x0A=globalVariable.CustomerIDRecv;	        
						globalVariable.tPackage.mTceHeader0x0A.CarID0x0A=globalVariable.CarIDRecv;
						
						int iIndex=globalVariable.tPackage.mTceHeader0x0A.ReadByte((byte) 10,bufferSend, 0,globalVariable.tPackage.lCount0x0A);
						iIndex=globalVariable.tPackage.MsgID0A.ReadByte(bufferSend, iIndex);				
						writeToSDFile("銓鼎關機發送",bufferSend,iIndex);
						
						globalVariable.clsSocket.TCE_Command_MaxWin(bufferSend,iIndex,5000);
						
				        // Same send, count and stop rule as the PTX loop, but with its own counter
				        // TCEClose_MaxWin.
				        if(globalVariable.TCEClose_MaxWin<20)
				        {
				        	globalVariable.TCEClose_MaxWin++;
				        	globalVariable.Sleep(12000);
				        }
				        else
				        {
			        		isSendPowerOff_MaxWin=false;
				        }							
					}
				}
					
			}
			
			Log.d("BmsLog","run power off");
			
			globalVariable.SleepMain(3000);
			//要先關閉背光
			SendMsg("CloseBrightness","ok");	
			
			int iBE168=0;
			// At most two BE168 Shutdown attempts, 30 s apart. The flag is checked before each
			// attempt, so a confirmed shutdown skips the second one.
			while(globalVariable.isBE168Shutdown==false && iBE168<2)
			{	
				iBE168++;
				Log.d("BmsLog","iBE168:"+iBE168);		
				globalVariable.clsBE168.BE168IF.Shutdown();
				
				globalVariable.SleepMain(30000);
			}
			// Power is cut whether or not the BE168 confirmed its shutdown.
			globalVariable.mpm.powerDeviceOff();	
		}
	};
	
	/**
	 * GPIO-driven shutdown loop: checks every 10 s until isShutdown is set by this or another
	 * path.
	 */
	private Runnable runPowerOff=new Runnable(){
		public void run(){	
			// Auto power-off on ACC is disabled, so power-off only happens through the
			// powerDeviceOff calls in this class.
			globalVariable.mpm.setAccModeAutoPowerOff(false);
			while(globalVariable.isShutdown==false)
			{  
				// GPIO 3 has to read non-zero on two consecutive checks before shutting down
				int value=globalVariable.mGpio.getGpioInput(3);
				if(value!=0)
				{
					PowerOffCount++;	
					// After the first non-zero reading, the loop rechecks after 1 s instead of 10
					// s. The second consecutive non-zero reading makes PowerOffCount 2 and starts
					// the shutdown; a zero in between resets the count.
					if(PowerOffCount<2)
					{
						globalVariable.Sleep(1000);
						continue;
					}
				}
				else
				{
					PowerOffCount=0;
				}
			
				if(PowerOffCount>=2)
				{						
					try
					{				
						FileWriter mFileWriter_Temp = new FileWriter("/mnt/local_storage//BMS/TPMS.txt",false);
						mFileWriter_Temp.write("");
						mFileWriter_Temp.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
					globalVariable.Sleep(1000);		
					for(int i=0;i<6;i++)
					{
						if(!globalVariable.clsTPMS.aTpmsID[i].isEmpty())
						{
							try
							{
						        FileWriter mFileWriter_Temp = new FileWriter("/mnt/local_storage/BMS/TPMS.txt",true);
						        mFileWriter_Temp.write(i+"/"+globalVariable.clsTPMS.aTpmsID[i]+"/"+globalVariable.clsTPMS.aPressure[i]+"/"+globalVariable.clsTPMS.aTempature[i]+"/"+globalVariable.clsTPMS.aBatteryVoltage[i]+"\r\n");
						        mFileWriter_Temp.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						
					}
					// Set before the web report, so the while condition ends the loop after the
					// trailing sleep.
					globalVariable.isShutdown=true;	
	
					String strXML=null;					
					
					String BusNo=globalVariable.clsConfig.cfgEMMC.strBusNo;
					String StrUserID=globalVariable.clsConfig.cfgSD.strDriID;
					int iPowerIndex=0;
					while(strXML==null)
					{				
						iPowerIndex++;	
						Log.d("BmsLog","send power off");		
						
						List<NameValuePair> params = new ArrayList<NameValuePair>();   				
						
						SimpleDateFormat sdf = null;  
					    sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
					    sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

						Date dt = new Date();
							
				        if(globalVariable.isDateCorrect)
				        {
				        	sdf.format(dt.getTime());
				        }
				        else
				        {
				        	String strTime=sdf.format(dt.getTime());
				        	strTime=globalVariable.strTodayDate+" "+strTime.substring(strTime.indexOf(" ")+1);
				        }   
				        
						// Same report as runStartPowerOffClose but through GetNewWebService, with
						// different parameter names (BUS_NO, User_ID, VOUCHER_DATE, BUS_KM,
						// Latitude, Longitude).
						if(globalVariable.LRMBusNo.equals(""))
						{
				        	params.add(new BasicNameValuePair("BUS_NO",BusNo)); 	        	
						}
						else
						{
				        	params.add(new BasicNameValuePair("BUS_NO",globalVariable.LRMBusNo));
						}
		
						
						if(globalVariable.LRMDriverId.equals(""))
						{
				        	params.add(new BasicNameValuePair("User_ID",StrUserID));  	        	
						}
						else
						{
				        	params.add(new BasicNameValuePair("User_ID",globalVariable.LRMDriverId));
						}
						
			        	params.add(new BasicNameValuePair("MDT_IMEI",globalVariable.strIMEI));
			        	params.add(new BasicNameValuePair("VOUCHER_DATE",globalVariable.strVoucherDate));
			        	params.add(new BasicNameValuePair("BUS_KM",globalVariable.OBDTotalKM));
			        	params.add(new BasicNameValuePair("Latitude",globalVariable.clsBusStatus.Gps_Lat));
			        	params.add(new BasicNameValuePair("Longitude",globalVariable.clsBusStatus.Gps_Long));		        	            	        			
						strXML=globalVariable.GetNewWebService("MDT_Init.asmx/DeviceShutdown",params);
												
						if(strXML==null)
						{
							// Same limit of 11 attempts, 3 s apart, before going on without a
							// reply.
							if(iPowerIndex>10)
							{
								strXML="power off";
							}
							Thread.yield();
							globalVariable.SleepMain(3000);
						}
						else
						{
							Log.d("BmsLog","send power off ok");
						}								
					}		
					
					Log.d("BmsLog","run power off");
					// Power-off follows the report whether it succeeded or hit the retry limit.
					globalVariable.mpm.powerDeviceOff();		
				}
				
				globalVariable.Sleep(10000);
			}
		}
	};
	
	/**
	 * Sends one GPS sample per run to BusStatus.asmx/UpGPS and counts failed calls in
	 * isConnecting.
	 */
	private Runnable runUpload_GPS=new Runnable(){
		public void run(){					
			// Raises this thread's priority so the upload is scheduled quickly.
			android.os.Process.setThreadPriority(android.os.Process.myTid(), android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);  //速度優先度
			// An empty longitude means there is no fix; the else branch sends "0" for longitude,
			// latitude and speed.
			if(!globalVariable.clsBusStatus.Gps_Long.equals("")) 
			{
				Date dt = new Date();
				String strDate1;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				strDate1=sdf.format(dt.getTime());
				// Voucher key is built as date, comma, voucher, dot, trip.
				String VoucherPK=globalVariable.clsVaoucher.str憑單日期+","+globalVariable.clsVaoucher.str駛車憑單+"."+globalVariable.clsVaoucher.str趟次;
				if(VoucherPK.equals("__"))
				{
					VoucherPK="";
				}
				int iSpeed=globalVariable.clsBusStatus.Gps_Speed;
				// Integer GPS speed sent as plain decimal text, e.g. 42 becomes "42".
				String strSpeed=String.format("%d", iSpeed);
				List<NameValuePair> params = new ArrayList<NameValuePair>();      
				params.add(new BasicNameValuePair("BUS_NO",globalVariable.clsConfig.cfgEMMC.strBusNo));  
				params.add(new BasicNameValuePair("Mdt_DT",strDate1));  
				params.add(new BasicNameValuePair("VoucherPK",VoucherPK)); 
				params.add(new BasicNameValuePair("strLong",globalVariable.clsBusStatus.Gps_Long));  
				params.add(new BasicNameValuePair("strLat",globalVariable.clsBusStatus.Gps_Lat));  
				params.add(new BasicNameValuePair("strSpeed",strSpeed)); 
				String strXML=globalVariable.GetWebService("BusStatus.asmx/UpGPS",params);
				if(strXML!=null)
				{
					// A non-null reply resets isConnecting to 0, and each null reply adds 1. It
					// therefore holds the number of failed uploads in a row.
					globalVariable.isConnecting=0;
				}
				else
				{
					globalVariable.isConnecting++;
				}	
			}
			else
			{
				Date dt = new Date();
				String strDate1;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				strDate1=sdf.format(dt.getTime());
				String VoucherPK=globalVariable.clsVaoucher.str憑單日期+","+globalVariable.clsVaoucher.str駛車憑單+"."+globalVariable.clsVaoucher.str趟次;
				if(VoucherPK.equals("__"))
				{
					VoucherPK="";
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();     
				params.add(new BasicNameValuePair("BUS_NO",globalVariable.clsConfig.cfgEMMC.strBusNo));  
				params.add(new BasicNameValuePair("Mdt_DT",strDate1));  
				params.add(new BasicNameValuePair("VoucherPK",VoucherPK)); 
				params.add(new BasicNameValuePair("strLong","0"));  
				params.add(new BasicNameValuePair("strLat","0"));  
				params.add(new BasicNameValuePair("strSpeed","0")); 			
				String strXML=globalVariable.GetWebService("BusStatus.asmx/UpGPS",params);
				if(strXML!=null)
				{
					globalVariable.isConnecting=0;
				}
				else
				{
					globalVariable.isConnecting++;
				}
			}
		}
	};

	/*
	 * Builds a bus status report from the shared GlobalVariable state on each run and posts it to the
	 * InsertBusStatus web service. The runnable takes one of two near-identical paths, depending on
	 * whether a longitude reading is present. With a fix it sends the live speed, trip distance and
	 * coordinates; without one it sends zero speed, "0.0" distance and blank coordinates. If the post
	 * returns null, the same parameters are queued through clsTS and appended as a comma-separated
	 * line to a text file. If a reply comes back, its first Result/Item element supplies a server date
	 * and a next update date, which are written back into shared state and the config.
	 */

	// Posts the bus status to the server, saves it locally when the post fails,
	// and applies the server date and the next update time from the reply.
	private Runnable runTimer_GPS = new Runnable() {
		@Override
		public void run() {
			// A non-empty longitude is the only test for a fix; latitude is not checked. The
			// result is also published in isGPSOn for other readers of the shared state.
			if (!globalVariable.clsBusStatus.Gps_Long.equals("")) {
				Log.d("dana", "gps on");
				globalVariable.isGPSOn = true;	
				
				dt1 = new Date();
				// A trusted clock gives the whole formatted time. Otherwise the date part comes
				// from strTodayDate, which is set from the server reply below, and the time part
				// is the substring after the first space. If sdf1 yields "A B", the result is
				// strTodayDate followed by " B".
				if(globalVariable.isDateCorrect)
					strDate = sdf1.format(dt1.getTime());
				else
					strDate = globalVariable.strTodayDate+" "+sdf1.format(dt1.getTime()).substring(sdf1.format(dt1.getTime()).indexOf(" ")+1);								
			      
			    // The %d conversion needs Gps_Speed to be an integral type; String.format throws
			    // IllegalFormatConversionException for a floating value.
			    strSpeed = String.format("%d", globalVariable.clsBusStatus.Gps_Speed);
			    // params is what gets posted. The Temp variables mirror the same values for the
			    // CSV line written when the post fails, so a field change has to be made in both
			    // places.
			    List<NameValuePair> params = new ArrayList<NameValuePair>();	
			    // The Temp values follow the CSV column order, which differs from the post order.
			    // Trip distance is never recorded, and speed, latitude and longitude come last.
			    String TempBUS_NO, TempVPK, TempUSER_ID, TempDate, TempMDT_Status, TempBUS_KM, TempBUS_PASSENGER_ELEC, TempBUS_PASSENGER_PAPER, TempBUS_PASSENGER_TICKET, TempBUS_MONEY_ELEC, TempBUS_MONEY_PAPER, TempBUS_MONEY_TICKET, TempPEOPLE, TempAltitude, TempFixedMode, TempAccuracy, TempFixedStatus, TempTrackAngle, TempX_axis, TempY_axis, TempZ_axis, TempBUS_GPS_SPEED, TempLatitude, TempLongitude;
			    
			    // A non-empty LRMBusNo overrides the bus number from the EMMC config; an empty
			    // string means no override.
			    if(globalVariable.LRMBusNo.equals("")){
			    	params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			    	TempBUS_NO = globalVariable.clsConfig.cfgEMMC.strBusNo;
			    }
				else{
					params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
					TempBUS_NO = globalVariable.LRMBusNo;
				}
					
				
				// Same override rule for the driver: LRMDriverId when non-empty, otherwise the
				// value from the SD config.
				if(globalVariable.LRMDriverId.equals("")){
					params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgSD.strDriID));
					TempUSER_ID = globalVariable.clsConfig.cfgSD.strDriID;
				}
				else{
					params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
					TempUSER_ID = globalVariable.LRMDriverId;
				}
				
				// A VPK of exactly "0" is replaced by strBusVPKUUID; any other value is sent
				// unchanged.
				if(globalVariable.strBusVPK.equals("0")){
					params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID)); 
					TempVPK = globalVariable.strBusVPKUUID;
				}
				else{
					params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK)); 
					TempVPK = globalVariable.strBusVPK;
				}
							  
				// MDT_status, BUS_KM, passenger_elec and money_elec are fixed constants in both
				// branches; only the paper and ticket counts and money come from clsBusStatus.
				params.add(new BasicNameValuePair("status_date", strDate)); 
				TempDate = strDate;
				params.add(new BasicNameValuePair("MDT_status", "true")); 
				TempMDT_Status = "true";
				params.add(new BasicNameValuePair("BUS_KM", "0")); 
				TempBUS_KM = "0";
				params.add(new BasicNameValuePair("passenger_elec", "0")); 
				TempBUS_PASSENGER_ELEC = "0";
				params.add(new BasicNameValuePair("passenger_paper", String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople))); 
				TempBUS_PASSENGER_PAPER = String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople);
				params.add(new BasicNameValuePair("passenger_ticket", String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople))); 
				TempBUS_PASSENGER_TICKET = String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople);
				params.add(new BasicNameValuePair("money_elec", "0")); 
				TempBUS_MONEY_ELEC = "0";
				params.add(new BasicNameValuePair("money_paper", String.valueOf(globalVariable.clsBusStatus.iBusMoney))); 
				TempBUS_MONEY_PAPER = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
				params.add(new BasicNameValuePair("money_ticket", String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney))); 
				TempBUS_MONEY_TICKET = String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney);
				params.add(new BasicNameValuePair("people", String.valueOf(globalVariable.clsBusStatus.iBusPeople))); 
				TempPEOPLE = String.valueOf(globalVariable.clsBusStatus.iBusPeople);
				params.add(new BasicNameValuePair("speed", strSpeed)); 
				TempBUS_GPS_SPEED = strSpeed;
				params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance))); 
				String.valueOf(globalVariable.strTripDistance);
				
				// Latitude and longitude are sent as the stored strings themselves, while the
				// numeric fields go through String.valueOf.
				params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat)); 
				TempLatitude = globalVariable.clsBusStatus.Gps_Lat;
				params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long)); 
				TempLongitude = globalVariable.clsBusStatus.Gps_Long;
				params.add(new BasicNameValuePair("altitude", String.valueOf(globalVariable.clsBusStatus.Gps_Altitude))); 
				TempAltitude = String.valueOf(globalVariable.clsBusStatus.Gps_Altitude);
				params.add(new BasicNameValuePair("fixed_mode", String.valueOf(globalVariable.clsBusStatus.Gps_FixedMode))); 
				TempFixedMode = String.valueOf(globalVariable.clsBusStatus.Gps_FixedMode);
				params.add(new BasicNameValuePair("accuracy", String.valueOf(globalVariable.clsBusStatus.Gps_Accuracy))); 
				TempAccuracy = String.valueOf(globalVariable.clsBusStatus.Gps_Accuracy);
				params.add(new BasicNameValuePair("fixed_status", String.valueOf(globalVariable.clsBusStatus.Gps_FixedStatus))); 
				TempFixedStatus = String.valueOf(globalVariable.clsBusStatus.Gps_FixedStatus);
				params.add(new BasicNameValuePair("trackangle", String.valueOf(globalVariable.clsBusStatus.Gps_TrackAngle))); 
				TempTrackAngle = String.valueOf(globalVariable.clsBusStatus.Gps_TrackAngle);
				// The three axis readings come from mdt_Sensor_Gx, Gy and Gz and are sent as
				// X_axis, Y_axis and Z_axis.
				params.add(new BasicNameValuePair("X_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gx)));
				TempX_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gx);
				params.add(new BasicNameValuePair("Y_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gy)));
				TempY_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gy);
				params.add(new BasicNameValuePair("Z_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gz)));
				TempZ_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gz);
				
				Log.d("dana", params+"");
				
				String strXML;
				// While isShutdown is set, nothing is posted, queued or written, and this run's
				// report is dropped.
				if(!globalVariable.isShutdown) {
					// The result decides one of three outcomes: the marker "repeat", null for a
					// failed call, or reply XML to parse.
					strXML = globalVariable.GetGPSTCWebService("MDT_Bus.asmx/InsertBusStatus", params); 
					if (strXML == "repeat") {
						// 重複，不處理
						Log.d("dana", "repeat");
					} else if (strXML == null) {
						// isConnecting counts consecutive failed posts: each failure adds one, and
						// any parsed reply resets it to 0. Three failures and then a success give
						// 1, 2, 3, then 0.
						globalVariable.isConnecting++;
						// The same params list object is handed to the queue, so nothing may
						// modify it after this point.
						ClassSaveGPS CSG = new ClassSaveGPS();
						CSG.SaveGPSParams = params;
						globalVariable.clsTS.AddGPSData(CSG);
						try {
							// Opening with true appends, so each failure adds one CRLF-terminated
							// line and keeps earlier ones. The 25 columns are: bus, user, vpk,
							// date, MDT status, km, three passenger counts, three money values,
							// people, altitude, fix mode, accuracy, fix status, track angle, X, Y,
							// Z, speed, trip distance, latitude, longitude (the order the resend
							// reads).
							FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/GPSData.txt", true);
							
							mFileWriter.write(TempBUS_NO+","+TempUSER_ID+","+TempVPK+","+TempDate+","+TempMDT_Status+","+TempBUS_KM+","+TempBUS_PASSENGER_ELEC+","+TempBUS_PASSENGER_PAPER+","+TempBUS_PASSENGER_TICKET+","+TempBUS_MONEY_ELEC+","+TempBUS_MONEY_PAPER+","+TempBUS_MONEY_TICKET+","+TempPEOPLE+","+TempAltitude+","+TempFixedMode+","+TempAccuracy+","+TempFixedStatus+","+TempTrackAngle+","+TempX_axis+","+TempY_axis+","+TempZ_axis+","+TempBUS_GPS_SPEED+","+globalVariable.strTripDistance+","+TempLatitude+","+TempLongitude+"\r\n");
							mFileWriter.close();
						} catch (IOException e) {
							// A write error is only printed; the copy queued through AddGPSData is
							// already in place.
							e.printStackTrace();
						}						
					} else {
						globalVariable.isConnecting = 0;
						// Only the first Item of the first Result is read; any later Result or
						// Item elements are ignored.
						rootGPS = globalVariable.GetXML(strXML);
						nodesVoucherGPS = rootGPS.getElementsByTagName("Result"); 
		    			eVoucherGPS = (Element) nodesVoucherGPS.item(0);
		    			nodesRunsGPS = eVoucherGPS.getElementsByTagName("Item"); 
		    			eRunsGPS = (Element) nodesRunsGPS.item(0);	
		    			
		    			// TODAY_DATE is split on its slashes and its first space. The year is
		    			// everything before the first "/", the month lies between the first and
		    			// last "/", and the day between the last "/" and the first space. A month
		    			// of "5" becomes "05", while a day of "12" stays as it is.
		    			if(!eRunsGPS.getAttribute("TODAY_DATE").equals("")){
		    				YearServer = eRunsGPS.getAttribute("TODAY_DATE").substring(0, eRunsGPS.getAttribute("TODAY_DATE").indexOf("/"));
		    				MonthServer = eRunsGPS.getAttribute("TODAY_DATE").substring(eRunsGPS.getAttribute("TODAY_DATE").indexOf("/")+1, eRunsGPS.getAttribute("TODAY_DATE").lastIndexOf("/"));		    				
		    				if(MonthServer.length()==1)
		    					MonthServer = "0"+MonthServer;
		    				DateServer = eRunsGPS.getAttribute("TODAY_DATE").substring(eRunsGPS.getAttribute("TODAY_DATE").lastIndexOf("/")+1, eRunsGPS.getAttribute("TODAY_DATE").indexOf(" "));
		    				if(DateServer.length()==1)
		    					DateServer = "0"+DateServer;
		    				// The server date is stored in three shapes: dashed in strTodayDate
		    				// (used above when the clock is not trusted), unseparated in
		    				// strTodayDate1, and slashed in strTodayDate2.
		    				UpdateDateServer = YearServer + "-" + MonthServer + "-" +DateServer;
		    				globalVariable.strTodayDate = YearServer + "-" + MonthServer + "-" +DateServer;
		    				globalVariable.strTodayDate1 = YearServer + MonthServer + DateServer;
		    				globalVariable.strTodayDate2 = YearServer + "/" + MonthServer + "/" +DateServer;
		    				Log.d("dana", "Server Date:"+globalVariable.strTodayDate);
		    			}
		    			// next_updatetime is split the same way as TODAY_DATE, but the pieces are
		    			// joined with no separators, which is the form compared with
		    			// clsConfig.UpdateDate.
		    			if(!eRunsGPS.getAttribute("next_updatetime").equals("")){
		    				YearGPS = eRunsGPS.getAttribute("next_updatetime").substring(0, eRunsGPS.getAttribute("next_updatetime").indexOf("/"));
		    				MonthGPS = eRunsGPS.getAttribute("next_updatetime").substring(eRunsGPS.getAttribute("next_updatetime").indexOf("/")+1, eRunsGPS.getAttribute("next_updatetime").lastIndexOf("/"));		    				
		    				if(MonthGPS.length()==1)
		    					MonthGPS = "0"+MonthGPS;
		    				DateGPS = eRunsGPS.getAttribute("next_updatetime").substring(eRunsGPS.getAttribute("next_updatetime").lastIndexOf("/")+1, eRunsGPS.getAttribute("next_updatetime").indexOf(" "));
		    				if(DateGPS.length()==1)
		    					DateGPS = "0"+DateGPS;
		    				UpdateDateGPS = YearGPS + MonthGPS + DateGPS;
		    				Log.d("dana", "gps update date:"+UpdateDateGPS);
		    				Log.d("dana", "globalVariable.clsConfig.UpdateDate:"+globalVariable.clsConfig.UpdateDate);
		    				
		    				// The config is saved only when the date differs from the stored one,
		    				// so a repeated next_updatetime causes no write.
		    				if(!UpdateDateGPS.equals(globalVariable.clsConfig.UpdateDate)){
		    					Log.d("dana", "update emmc");
		    					globalVariable.clsConfig.UpdateDate = UpdateDateGPS;
		    					globalVariable.clsConfig.SaveAppVerUpdateEmmc();
		    				}	    		    				
		    			}
		    			
					}
				}
			} else {
				//無gps
				Log.d("dana", "gps fail");
					 
					// Without a fix the device clock is always used for status_date, even when
					// isDateCorrect is false, unlike the branch above.
					globalVariable.isGPSOn = false;
					dt1 = new Date();	
					strDate = sdf1.format(dt1.getTime());
				      
				    List<NameValuePair> params = new ArrayList<NameValuePair>();	
				    String TempBUS_NO, TempVPK, TempUSER_ID, TempDate, TempMDT_Status, TempBUS_KM, TempBUS_PASSENGER_ELEC, TempBUS_PASSENGER_PAPER, TempBUS_PASSENGER_TICKET, TempBUS_MONEY_ELEC, TempBUS_MONEY_PAPER, TempBUS_MONEY_TICKET, TempPEOPLE, TempAltitude, TempFixedMode, TempAccuracy, TempFixedStatus, TempTrackAngle, TempX_axis, TempY_axis, TempZ_axis, TempBUS_GPS_SPEED, TempLatitude, TempLongitude;
				    
					if(globalVariable.LRMBusNo.equals("")){
						params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
						TempBUS_NO = globalVariable.clsConfig.cfgEMMC.strBusNo;
					}
					else{
						params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
						TempBUS_NO = globalVariable.LRMBusNo;
					}
					
					
					if(globalVariable.LRMDriverId.equals("")){
						params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgSD.strDriID));
						TempUSER_ID = globalVariable.clsConfig.cfgSD.strDriID;
					}
					else{
						params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
						TempUSER_ID = globalVariable.LRMDriverId;
					}
					
					if(globalVariable.strBusVPK.equals("0")){
						params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID)); 
						TempVPK = globalVariable.strBusVPKUUID;
					}
					else{
						params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK)); 
						TempVPK = globalVariable.strBusVPK;
					}
								  
				    params.add(new BasicNameValuePair("status_date", strDate)); 
				    TempDate = strDate;
				    params.add(new BasicNameValuePair("MDT_status", "true")); 
				    TempMDT_Status = "true";
				    params.add(new BasicNameValuePair("BUS_KM", "0")); 
				    TempBUS_KM = "0";
				    params.add(new BasicNameValuePair("passenger_elec", "0")); 
				    TempBUS_PASSENGER_ELEC = "0";
				    params.add(new BasicNameValuePair("passenger_paper", String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople))); 
				    TempBUS_PASSENGER_PAPER = String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople);
				    params.add(new BasicNameValuePair("passenger_ticket", String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople))); 
				    TempBUS_PASSENGER_TICKET = String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople);
				    params.add(new BasicNameValuePair("money_elec", "0")); 
				    TempBUS_MONEY_ELEC = "0";
				    params.add(new BasicNameValuePair("money_paper", String.valueOf(globalVariable.clsBusStatus.iBusMoney))); 
				    TempBUS_MONEY_PAPER = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
				    params.add(new BasicNameValuePair("money_ticket", String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney))); 
				    TempBUS_MONEY_TICKET = String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney);
				    params.add(new BasicNameValuePair("people", String.valueOf(globalVariable.clsBusStatus.iBusPeople))); 
				    TempPEOPLE = String.valueOf(globalVariable.clsBusStatus.iBusPeople);
				    // Speed, trip distance and coordinates become "0", "0.0" and empty strings.
				    // Altitude, accuracy, fix and axis values still take their stored readings.
				    params.add(new BasicNameValuePair("speed", "0")); 
				    TempBUS_GPS_SPEED = "0";
				    params.add(new BasicNameValuePair("trip_distance", "0.0")); 
				    
				    params.add(new BasicNameValuePair("latitude", "")); 
				    // The empty coordinates are written into the CSV too, leaving the last two
				    // columns blank.
				    TempLatitude = "";
				    params.add(new BasicNameValuePair("longitude", "")); 
				    TempLongitude = "";
				    params.add(new BasicNameValuePair("altitude", String.valueOf(globalVariable.clsBusStatus.Gps_Altitude))); 
				    TempAltitude = String.valueOf(globalVariable.clsBusStatus.Gps_Altitude);
				    params.add(new BasicNameValuePair("fixed_mode", String.valueOf(globalVariable.clsBusStatus.Gps_FixedMode))); 
				    TempFixedMode = String.valueOf(globalVariable.clsBusStatus.Gps_FixedMode);
				    params.add(new BasicNameValuePair("accuracy", String.valueOf(globalVariable.clsBusStatus.Gps_Accuracy))); 
				    TempAccuracy = String.valueOf(globalVariable.clsBusStatus.Gps_Accuracy);
				    params.add(new BasicNameValuePair("fixed_status", String.valueOf(globalVariable.clsBusStatus.Gps_FixedStatus))); 
				    TempFixedStatus = String.valueOf(globalVariable.clsBusStatus.Gps_FixedStatus);
				    params.add(new BasicNameValuePair("trackangle", String.valueOf(globalVariable.clsBusStatus.Gps_TrackAngle))); 
				    TempTrackAngle = String.valueOf(globalVariable.clsBusStatus.Gps_TrackAngle);
				    params.add(new BasicNameValuePair("X_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gx)));
				    TempX_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gx);
				    params.add(new BasicNameValuePair("Y_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gy)));
				    TempY_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gy);
				    params.add(new BasicNameValuePair("Z_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gz)));
				    TempZ_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gz);
				    
				    String strXML;
					// Posting, queueing on failure and reply handling repeat the branch above, so
					// a change to one path must be mirrored in the other.
					if (!globalVariable.isShutdown) {
						strXML = globalVariable.GetGPSTCWebService("MDT_Bus.asmx/InsertBusStatus", params);
						if (strXML == "repeat") {
							// 重複，不處理
							Log.d("dana", "repeat");
						} else if (strXML == null) {
							// The failure count is shared with the branch above, so failures with
							// and without a fix add up together.
							globalVariable.isConnecting++;
							ClassSaveGPS CSG = new ClassSaveGPS();
							CSG.SaveGPSParams = params;
							globalVariable.clsTS.AddGPSData(CSG);							
							try {
								FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/GPSData.txt", true);
								
								mFileWriter.write(TempBUS_NO+","+TempUSER_ID+","+TempVPK+","+TempDate+","+TempMDT_Status+","+TempBUS_KM+","+TempBUS_PASSENGER_ELEC+","+TempBUS_PASSENGER_PAPER+","+TempBUS_PASSENGER_TICKET+","+TempBUS_MONEY_ELEC+","+TempBUS_MONEY_PAPER+","+TempBUS_MONEY_TICKET+","+TempPEOPLE+","+TempAltitude+","+TempFixedMode+","+TempAccuracy+","+TempFixedStatus+","+TempTrackAngle+","+TempX_axis+","+TempY_axis+","+TempZ_axis+","+TempBUS_GPS_SPEED+",0.0,"+TempLatitude+","+TempLongitude+"\r\n");
								mFileWriter.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							globalVariable.isConnecting = 0;
							// Parsing is identical to the branch above, and the same instance
							// fields are overwritten.
							rootGPS = globalVariable.GetXML(strXML);
							nodesVoucherGPS = rootGPS.getElementsByTagName("Result"); 
			    			eVoucherGPS = (Element) nodesVoucherGPS.item(0);
			    			nodesRunsGPS = eVoucherGPS.getElementsByTagName("Item"); 
			    			eRunsGPS = (Element) nodesRunsGPS.item(0);	
			    			if(!eRunsGPS.getAttribute("TODAY_DATE").equals("")){
			    				YearServer = eRunsGPS.getAttribute("TODAY_DATE").substring(0, eRunsGPS.getAttribute("TODAY_DATE").indexOf("/"));
			    				MonthServer = eRunsGPS.getAttribute("TODAY_DATE").substring(eRunsGPS.getAttribute("TODAY_DATE").indexOf("/")+1, eRunsGPS.getAttribute("TODAY_DATE").lastIndexOf("/"));		    				
			    				if(MonthServer.length()==1)
			    					MonthServer = "0"+MonthServer;
			    				DateServer = eRunsGPS.getAttribute("TODAY_DATE").substring(eRunsGPS.getAttribute("TODAY_DATE").lastIndexOf("/")+1, eRunsGPS.getAttribute("TODAY_DATE").indexOf(" "));
			    				if(DateServer.length()==1)
			    					DateServer = "0"+DateServer;
			    				UpdateDateServer = YearServer + "-" + MonthServer + "-" +DateServer;
			    				// These three date strings feed the status_date of later runs
			    				// whenever isDateCorrect is false.
			    				globalVariable.strTodayDate = YearServer + "-" + MonthServer + "-" +DateServer;
			    				globalVariable.strTodayDate1 = YearServer + MonthServer + DateServer;
			    				globalVariable.strTodayDate2 = YearServer + "/" + MonthServer + "/" +DateServer;
			    				Log.d("dana", "Server Date:"+globalVariable.strTodayDate);
			    			}
			    			if(!eRunsGPS.getAttribute("next_updatetime").equals("")){
			    				YearGPS = eRunsGPS.getAttribute("next_updatetime").substring(0, eRunsGPS.getAttribute("next_updatetime").indexOf("/"));
			    				MonthGPS = eRunsGPS.getAttribute("next_updatetime").substring(eRunsGPS.getAttribute("next_updatetime").indexOf("/")+1, eRunsGPS.getAttribute("next_updatetime").lastIndexOf("/"));		    				
			    				if(MonthGPS.length()==1)
			    					MonthGPS = "0"+MonthGPS;
			    				DateGPS = eRunsGPS.getAttribute("next_updatetime").substring(eRunsGPS.getAttribute("next_updatetime").lastIndexOf("/")+1, eRunsGPS.getAttribute("next_updatetime").indexOf(" "));
			    				if(DateGPS.length()==1)
			    					DateGPS = "0"+DateGPS;
			    				UpdateDateGPS = YearGPS + MonthGPS + DateGPS;
			    				Log.d("dana", "gps update date:"+UpdateDateGPS);
			    				
			    				// Same comparison and save as above, without logging the
			    				// previously stored date.
			    				if(!UpdateDateGPS.equals(globalVariable.clsConfig.UpdateDate)){
			    					globalVariable.clsConfig.UpdateDate = UpdateDateGPS;
			    					globalVariable.clsConfig.SaveAppVerUpdateEmmc();				    					
			    				}	    		    				
			    			}
						}
					}
			}
		}
	};

	/**
	 * Holds a background task that fetches the alarm monitoring parameters from the web service and
	 * copies them into the shared GlobalVariable fields that the real-time alarm logic uses.
	 */
	/**
	 * Keeps asking for the parameters until one non-null reply arrives, applies every Item in it,
	 * then starts the judging engine once. After a successful reply the loop ends, so a single run
	 * of this task loads the configuration only once.
	 */
	private Runnable runMonitoringParameters = new Runnable()
	{
		@Override
		public void run() 
		{		
			
			Log.d("tony", "Monitoring Parameters");
			
			// Null means "no reply yet" and is the only thing that keeps the while loop going; any
			// non-null string, even one with no usable items, ends the polling.
			String strXML = null;
			
			// Poll the web service until the monitoring parameters are received
			while(strXML==null) {
			
				// A null return is treated as a failed attempt and leads to another try after the
				// pause below.
				strXML = globalVariable.GetMonitoringWebService("MDT_Alarm.asmx/MonitoringParameters");
				
				if(strXML==null) {
					// Gives up the processor and then pauses through SleepMain(6000) before
					// retrying, so an unreachable service is polled at intervals rather than in a
					// tight loop.
					Thread.yield();
					globalVariable.SleepMain(6000);
				} else {
					// Only the first Result element is read; any further Result elements in the
					// reply are ignored.
					NodeList nodesVoucher = globalVariable.GetXML(strXML).getElementsByTagName("Result");
				  	Element eVoucher = (Element) nodesVoucher.item(0);
                  				
					NodeList nodesRuns  = eVoucher.getElementsByTagName("Item");
					// With zero items the for loop does nothing, yet OpenJudge is still called, so
					// the engine starts with whatever values the shared fields already held.
					int iCount = nodesRuns.getLength(); 
					
					for (int i = 0; i < iCount; i++)
					{ 							
						// Each Item describes one warning type. Its WarningProjectName picks which
						// group of fields below it updates, and it can match at most one group. If
						// two items share a name, the later one overwrites the earlier one's
						// values.
						final Element eRuns = (Element) nodesRuns.item(i);
						// Every value is parsed inside one try per item. A malformed number or an
						// out-of-range priority throws, which silently drops the rest of that
						// item, while fields it already assigned keep their new values. Later
						// items are still processed. In every group an empty attribute leaves the
						// previous value untouched, and IsContinues counts as true only when it is
						// exactly the string "true".
						try
						{	
							//優先順序
							if(!eRuns.getAttribute("Priority").equals(""))
							{
								// Priority is 1-based. For example, Priority "3" stores this
								// item's project name at index 2 of RealTimePriority. "0", or a
								// value larger than the array, throws and is caught, so none of
								// this item's warning settings are applied.
								globalVariable.RealTimePriority[Integer.valueOf(eRuns.getAttribute("Priority"))-1] = eRuns.getAttribute("WarningProjectName");
							}						
							
							//車速限制
							if (eRuns.getAttribute("WarningProjectName").equals("\u8d85\u901f\u8b66\u544a"))
							{
								//車速限制
								if (!eRuns.getAttribute("SetValueMax").equals("")) globalVariable.iLimitSpeed = Integer.valueOf(eRuns.getAttribute("SetValueMax"));	
								// Logged after the optional update, so when SetValueMax is empty
								// this shows the limit that was already in place.
								Log.d("tony", "\u8eca\u901f:"+globalVariable.iLimitSpeed);
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isOverSpeedContinue = true;
								else 
									globalVariable.isOverSpeedContinue = false;
								// The continuity flag is always rewritten for a matching item,
								// unlike the numeric fields, which change only when their
								// attribute is non-empty.
								Log.d("tony", "\u662f\u5426\u9023\u7e8c:"+globalVariable.isOverSpeedContinue);
								//發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iOverSpeedCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
								// WarningFrequency is stored as an int. A value such as "2.5"
								// throws, which skips the time-range update and this log line.
								Log.d("tony", "\u8d85\u901f\u767c\u751f\u6b21\u6578:"+globalVariable.iOverSpeedCount);
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.OverSpeedSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));								
								// This is the last step for the speed group. The TPMS and
								// collision groups that follow use the same pattern, except that
								// the battery-voltage minimum is parsed with Float.valueOf, so it
								// accepts decimals.
								Log.d("tony", "\u8d85\u901f\u6642\u9593\u7bc4\u570d:"+globalVariable.OverSpeedSec);
							}							
							//TPMS胎壓警告
							if (eRuns.getAttribute("WarningProjectName").equals("TPMS\u80ce\u58d3\u8b66\u544a"))
							{	
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isTPMSPressureContinue = true;
								else 
									globalVariable.isTPMSPressureContinue = false;						
								//胎壓限制-最大值
								if (!eRuns.getAttribute("SetValueMax").equals("")) globalVariable.iLimitMaxPressure = Integer.valueOf(eRuns.getAttribute("SetValueMax"));
								//胎壓限制-最小值
								if (!eRuns.getAttribute("SetValueMin").equals("")) globalVariable.iLimitMinPressure = Integer.valueOf(eRuns.getAttribute("SetValueMin"));
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.TPMSPressureSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//TPMS胎壓警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iTPMSPressureCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//TPMS胎溫警告
							if (eRuns.getAttribute("WarningProjectName").equals("TPMS\u80ce\u6eab\u8b66\u544a"))
							{	
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isTPMSTempatureContinue = true;
								else 
									globalVariable.isTPMSTempatureContinue = false;						
								//胎溫限制-最大值
								if (!eRuns.getAttribute("SetValueMax").equals("")) globalVariable.iLimitTempature = Integer.valueOf(eRuns.getAttribute("SetValueMax"));
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.TPMSTempatureSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//TPMS胎溫警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iTPMSTempatureCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//TPMS電壓警告
							if (eRuns.getAttribute("WarningProjectName").equals("TPMS\u96fb\u58d3\u8b66\u544a"))
							{	
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isTPMSBatteryVoltageContinue = true;
								else 
									globalVariable.isTPMSBatteryVoltageContinue = false;						
								//電壓限制-最小值
								if (!eRuns.getAttribute("SetValueMin").equals("")) globalVariable.iLimitBatteryVoltage = Float.valueOf(eRuns.getAttribute("SetValueMin"));
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.TPMSBatteryVoltageSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//TPMS電壓警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iTPMSBatteryVoltageCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							
							//防碰撞警告
							//前方碰撞警告
							if (eRuns.getAttribute("WarningProjectName").equals("\u524d\u65b9\u78b0\u649e\u8b66\u544a"))
							{
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isFCWSFcwContinue = true;
								else 
									globalVariable.isFCWSFcwContinue = false;	
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.FCWSFcwSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//前方碰撞警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iFCWSFcwCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//行人碰撞警告
							if (eRuns.getAttribute("WarningProjectName").equals("\u884c\u4eba\u78b0\u649e\u8b66\u544a"))
							{
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isFCWSManContinue = true;
								else 
									globalVariable.isFCWSManContinue = false;	
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.FCWSManSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//行人碰撞警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iFCWSManCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//前方車距警告
							if (eRuns.getAttribute("WarningProjectName").equals("\u524d\u65b9\u8eca\u8ddd\u8b66\u544a"))
							{
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isFCWSHeadwayContinue = true;
								else 
									globalVariable.isFCWSHeadwayContinue = false;	
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.FCWSHeadwaySec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//前方車距警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iFCWSHeadwayCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//車道偏離警告
							if (eRuns.getAttribute("WarningProjectName").equals("\u8eca\u9053\u504f\u96e2\u8b66\u544a"))
							{
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isFCWSShiftContinue = true;
								else 
									globalVariable.isFCWSShiftContinue = false;	
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.FCWSShiftSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//車道偏離警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iFCWSShiftCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//FCWS系統警告
							if (eRuns.getAttribute("WarningProjectName").equals("FCWS\u7cfb\u7d71\u8b66\u544a"))
							{
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isFCWSSystemFailContinue = true;
								else 
									globalVariable.isFCWSSystemFailContinue = false;	
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.FCWSSystemFailSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//FCWS系統警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iFCWSSystemFailCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
						}	
						catch(Exception ex) {	}
					}
					//即時告警開啟判斷引擎
					globalVariable.clsRT.OpenJudge();					
				}
			}
		
		}		
	};

	/*
	 * Polls a TCP connection for incoming frames while the thread is running and registered, parses
	 * each frame's header and dispatches on its message ID. A hint message (ID 6) is answered with an
	 * acknowledgement frame and then, if the hint asks for it, a driver reply frame built from
	 * configuration and voucher data. The other IDs are written to file and either mark a per-sequence
	 * success flag or bump a counter in the shared tPackage. The socket, the frame builders, the send
	 * and receive flags and the counters all live in GlobalVariable, and the public fields here keep
	 * the values taken from the most recent hint. Every loop pass ends with a fixed sleep, so the loop
	 * acts as a poller rather than a blocking reader.
	 */
	/**
	 * Holds the receive Runnable and the values it pulls out of incoming frames; the fields are
	 * public, so other code can read the most recent hint's sequence, action and info ID.
	 */

	// TcpIp Client 接收
	private Runnable runSocketRecv_MaxWin = new Runnable() {

		// Runs only while both isRunning and the registration flag stay true; it returns at once
		// if the connection is not registered when it starts.
		@Override
		public void run() {

			if (globalVariable.tPackage.isRegister_MaxWin) {

				// One 1024-byte buffer is reused for every receive and is never cleared, so bytes
				// beyond the newest frame can be left over from earlier frames.
				byte[] RecvData = new byte[1024];
				int iRet = 0;

				while (isRunning && globalVariable.tPackage.isRegister_MaxWin) {

					// While isCanRecv is false no receive is attempted, but the 500 sleep at the
					// end of the loop still runs, so the thread keeps polling the flag.
					if (globalVariable.isCanRecv) {

						// Receive Func
						iRet = globalVariable.clsSocket.TCE_CommandRecv_MaxWin(RecvData, 5000);
						Log.d("tony", "SocketRecv:" + iRet);

						// The header is parsed from the buffer before the length check, even on a
						// zero or negative return; dispatch below happens only when iRet is
						// positive.
						globalVariable.tPackage.mTceHeader.WritePackage(RecvData);
						Log.d("tony", "MessageID:" + unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID));

						// The line below joins bytes 15 and 16 little-endian, and the mask after
						// the shift drops sign extension: bytes 0x81 and 0x81 give 0x81 +
						// (0xFFFF8100 & 0xFF00) = 0x81 + 0x8100 = 33153.
						if (iRet > 0) {

							// 序號為低位元組在前的兩個位元組
							GetSeq_MaxWin = (int) ((RecvData[15] & 0xFF) + (RecvData[16] << 8 & 0xFF00));

							// 收到提示訊息
							if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 6) {

								// isCanSend is cleared for the whole acknowledgement and reply
								// exchange and set back to true only after both sends, near the
								// end of this branch.
								if(globalVariable.isCanSend)
								{
									globalVariable.isCanSend = false;
								}

								// The parsed MessageID is set to -1 so that ID 6 no longer appears
								// in the shared header while the reply frames are built.
								globalVariable.tPackage.mTceHeader.MessageID = -1;

								writeToSDFile1("銓鼎提示訊息接收", RecvData, iRet);

								// The same little-endian rule as GetSeq_MaxWin: bytes 0x34, 0x12
								// give 0x34 + 0x1200 = 4660.
								HintSeq = (int) ((RecvData[15] & 0xFF) + (RecvData[16] << 8 & 0xFF00));
								HintSeq1 = RecvData[15];
								HintSeq2 = RecvData[16];
								Log.d("tony", "RecvData[15]+RecvData[16]:" + RecvData[15] + RecvData[16]);

								Log.d("tony", "HintSeq:" + HintSeq);

								// Action is read as an unsigned byte; any value other than 1 or 2
								// sends only the acknowledgement and no driver reply.
								Action = unsignedToBytes(RecvData[20]);

								// The info ID uses bytes 21 and 22, little-endian, with the same
								// high-byte mask.
								InfoID = (int) ((RecvData[21] & 0xFF) + (RecvData[22] << 8 & 0xFF00));
								InfoID1 = RecvData[21];
								InfoID2 = RecvData[22];
								Log.d("tony", "InfoID Get:" + InfoID);

								// Separate send and receive buffers keep the incoming hint in
								// RecvData intact while the replies are built and exchanged.
								byte[] data1 = new byte[1024];
								byte[] RecvData1 = new byte[1024];

								// 回覆提示訊息
								try {

									// A missing or non-numeric driver ID string throws, and the
									// catch below puts in a fixed default, so the acknowledgement
									// is always built with some driver ID.
									globalVariable.tPackage.mTceHeader0x07.DriverID0x07 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);

								} catch (Exception e) {

									globalVariable.tPackage.mTceHeader0x07.DriverID0x07 = 40058L;
								}

								// Customer and car IDs are taken from the values the shared object
								// holds from earlier received data, not from configuration.
								globalVariable.tPackage.mTceHeader0x07.CustomerID0x07 = globalVariable.CustomerIDRecv;
								globalVariable.tPackage.mTceHeader0x07.CarID0x07 = globalVariable.CarIDRecv;

								// Builds a type 0x07 acknowledgement into data1 from offset 0,
								// echoing the hint's two sequence bytes; the return value is the
								// frame length, used for the file log and the send.
								int iIndex = globalVariable.tPackage.mTceHeader0x07.ReadByte((byte) 0x07, data1, 0, 0, HintSeq1, HintSeq2);
								writeToSDFile("銓鼎提示訊息發送", data1, iIndex);

								int iRetRecv = 0;
								// Sends iIndex bytes and waits up to 5000 for a response in
								// RecvData1; the return value is only logged here, so the
								// acknowledgement's outcome does not affect what follows.
								iRetRecv = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data1, iIndex, RecvData1, 5000);
								Log.d("tony", "iRetRecv:" + iRetRecv);

								// A 1000 pause after the acknowledgement, before any driver reply
								// is built and sent.
								globalVariable.Sleep(1000);

								// Action 1 sends a reply with event type 0 and Action 2 one with
								// event type 1; apart from that and one header field, the two
								// branches fill the message the same way.
								if (Action == 1) {
									
									// 資訊回送
									globalVariable.tPackage.MsgID08.ec0080.InfoID1 = InfoID1;
									globalVariable.tPackage.MsgID08.ec0080.InfoID2 = InfoID2;
									globalVariable.tPackage.MsgID08.ec0080.EventType = 0;

									try {

										// A route ID that does not parse as an integer falls back
										// to a fixed default in the catch.
										globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);

									} catch (Exception e) {

										globalVariable.tPackage.MsgID08.RouteID = 2088;
									}
									try {

										// Only the exact string "R" gives direction 2; any other
										// text, or an exception such as a null field or an empty
										// cbs array, gives 1.
										if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {

											globalVariable.tPackage.MsgID08.RouteDirect = 2;

										} else {

											globalVariable.tPackage.MsgID08.RouteDirect = 1;
										}

									} catch (Exception e) {

										globalVariable.tPackage.MsgID08.RouteDirect = 1;
									}
									try {

										// Each branch letter A to Z maps to its ASCII code (for
										// example "C" gives 67); anything else, including lower
										// case, gives 48, the code of the digit 0.
										if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 65;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 66;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 67;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 68;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 69;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 70;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 71;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 72;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 73;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 74;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 75;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 76;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 77;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 78;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 79;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 80;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 81;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 82;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 83;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 84;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 85;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 86;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 87;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 88;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 89;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 90;

										} else {

											globalVariable.tPackage.MsgID08.RouteBranch = 48;
										}

									} catch (Exception e) {

										globalVariable.tPackage.MsgID08.RouteBranch = 48;
									}

									// Fresh buffers are allocated so the reply frame does not
									// carry bytes left over from the acknowledgement.
									data1 = new byte[1024];
									RecvData1 = new byte[1024];

									try {

										globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);

									} catch (Exception e) {

										globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = 40058L;
									}

									globalVariable.tPackage.mTceHeader0x0080.CustomerID0x0080 = globalVariable.CustomerIDRecv;
									globalVariable.tPackage.mTceHeader0x0080.CarID0x0080 = globalVariable.CarIDRecv;

									// Builds a type 0x08 header, then MsgID08 appends its body for
									// code 128 after it, and the returned index becomes the total
									// frame length.
									iIndex = globalVariable.tPackage.mTceHeader0x0080.ReadByte((byte) 0x08, data1, 0, 0, HintSeq1, HintSeq2);
									iIndex = globalVariable.tPackage.MsgID08.ReadByte(128, data1, iIndex);
									Log.d("tony", "司機回覆回報iIndex:" + iIndex);
									// 資訊回送
									writeToSDFile("銓鼎司機回覆回報發送", data1, iIndex);

									iRetRecv = 0;
									iRetRecv = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data1, iIndex, RecvData1, 5000);
									Log.d("tony", "司機回覆回報:" + iRetRecv);

									// lCount0x0080 counts only replies that got a positive-length
									// response; a failed or timed-out send leaves it unchanged and
									// is not retried.
									if (iRetRecv > 0) {

										writeToSDFile("銓鼎司機回覆回報接收", RecvData1, iRetRecv);

										globalVariable.tPackage.lCount0x0080++;
									}
									
								} else if (Action == 2) {
									
									// 資訊回送
									globalVariable.tPackage.MsgID08.ec0080.InfoID1 = InfoID1;
									globalVariable.tPackage.MsgID08.ec0080.InfoID2 = InfoID2;
									// Event type 1 marks this as the Action 2 reply; the rest of
									// the body is filled in the same way as in the Action 1 branch
									// above.
									globalVariable.tPackage.MsgID08.ec0080.EventType = 1;

									try {

										globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);

									} catch (Exception e) {

										globalVariable.tPackage.MsgID08.RouteID = 2088;
									}
									try {

										if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {

											globalVariable.tPackage.MsgID08.RouteDirect = 2;

										} else {

											globalVariable.tPackage.MsgID08.RouteDirect = 1;
										}

									} catch (Exception e) {

										globalVariable.tPackage.MsgID08.RouteDirect = 1;
									}
									try {

										if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 65;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 66;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 67;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 68;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 69;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 70;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 71;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 72;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 73;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 74;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 75;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 76;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 77;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 78;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 79;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 80;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 81;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 82;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 83;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 84;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 85;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 86;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 87;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 88;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 89;

										} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {

											globalVariable.tPackage.MsgID08.RouteBranch = 90;

										} else {

											globalVariable.tPackage.MsgID08.RouteBranch = 48;
										}

									} catch (Exception e) {

										globalVariable.tPackage.MsgID08.RouteBranch = 48;
									}

									data1 = new byte[1024];
									RecvData1 = new byte[1024];

									try {

										globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);

									} catch (Exception e) {

										globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = 40058L;
									}

									// Only this branch also stores the full hint sequence in the
									// 0x0080 header's Sequence field before the frame is built.
									globalVariable.tPackage.mTceHeader0x0080.Sequence0x0080 = HintSeq;
									globalVariable.tPackage.mTceHeader0x0080.CustomerID0x0080 = globalVariable.CustomerIDRecv;
									globalVariable.tPackage.mTceHeader0x0080.CarID0x0080 = globalVariable.CarIDRecv;

									// Same frame layout as the Action 1 reply: a type 0x08 header
									// echoing the hint's sequence bytes, then the code 128 body.
									iIndex = globalVariable.tPackage.mTceHeader0x0080.ReadByte((byte) 0x08, data1, 0, 0, HintSeq1, HintSeq2);
									iIndex = globalVariable.tPackage.MsgID08.ReadByte(128, data1, iIndex);
									Log.d("tony", "司機回覆回報iIndex:" + iIndex);
									// 資訊回送
									writeToSDFile("銓鼎司機回覆回報發送", data1, iIndex);

									iRetRecv = 0;
									iRetRecv = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data1, iIndex, RecvData1, 5000);
									Log.d("tony", "司機回覆回報:" + iRetRecv);

									// A positive response is logged and counted in lCount0x0080,
									// just as in the Action 1 branch.
									if (iRetRecv > 0) {
										writeToSDFile("銓鼎司機回覆回報接收", RecvData1, iRetRecv);

										globalVariable.tPackage.lCount0x0080++;
									}
								}

								// Sets isCanSend back to true whatever happened in the exchange,
								// including when Action matched neither branch.
								if(!globalVariable.isCanSend)
								{
									globalVariable.isCanSend = true;
								}
								
							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 5) {
								// 定時回報

								writeToSDFile("銓鼎定時回報接收", RecvData, iRet);

								try {

									Log.d("tony", "GetSeq_MaxWin:" + GetSeq_MaxWin);
									// An acknowledgement of a periodic report flags its sequence
									// as delivered; a sequence outside the array throws, and the
									// empty catch drops it silently.
									if (!globalVariable.tPackage.is0x04SuccessMaxWin[GetSeq_MaxWin]) {
										globalVariable.tPackage.is0x04SuccessMaxWin[GetSeq_MaxWin] = true;
									}
								} catch (Exception e) {
								}

							} else if (globalVariable.tPackage.mTceHeader.MessageID == 11) {
								// 關機回報

								writeToSDFile("銓鼎關機回報接收", RecvData, iRet);

								// The ID 11 check compares the signed MessageID directly; since 11
								// fits in a signed byte, this matches the unsigned comparisons
								// used by the other branches.
								if (isSendPowerOff_MaxWin) {

									isSendPowerOff_MaxWin = false;
								}

							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 9) {
								// 事件回報

								writeToSDFile("銓鼎事件回報接收", RecvData, iRet);

								try {

									Log.d("tony", "GetSeq_MaxWin:" + GetSeq_MaxWin);
									// Event report acknowledgements mark the per-sequence flag in
									// is0x08SuccessMaxWin; as with ID 5, an out-of-range sequence
									// is discarded by the empty catch.
									if (!globalVariable.tPackage.is0x08SuccessMaxWin[GetSeq_MaxWin]) {
										globalVariable.tPackage.is0x08SuccessMaxWin[GetSeq_MaxWin] = true;
									}
								} catch (Exception e) {
								}

							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 3) {
								// 修改路線回報

								isSendTCE02 = false;

								writeToSDFile("銓鼎修改路線回報接收", RecvData, iRet);

								// Counts every route-change acknowledgement received, with no
								// check on its sequence.
								globalVariable.tPackage.lCountRoute++;

							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 1) {
								// 註冊回報

								writeToSDFile("銓鼎註冊回報接收", RecvData, iRet);

							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 241) {
								// 障礙回報

								writeToSDFile("銓鼎障礙回報接收", RecvData, iRet);

								// The ID 241 and ID 243 handlers only log the frame and increment
								// their own counters; any other ID not handled above is ignored
								// with no log.
								globalVariable.tPackage.lCount0xF0++;

							} else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 243) {
								// 運務資料回報

								writeToSDFile("銓鼎運務資料回報接收", RecvData, iRet);

								globalVariable.tPackage.lCount0xF2++;
							}

						}

					}

					// A fixed 500 pause follows every pass, whether or not anything was received,
					// which limits how often the loop polls the socket.
					globalVariable.Sleep(500);
				}
			}
		}
	};

	/*
	 * Runs a polling receive loop for a registered session and answers each incoming packet by its
	 * header MessageID, all through the shared GlobalVariable state. Each pass reads up to 1024 bytes
	 * with a 5000 timeout, parses the header from the buffer, and then does one of three things:
	 * replies to a hint message, marks an acknowledgement flag, or bumps a counter in tPackage. A hint
	 * reply builds a type-7 packet and, for Action 1 or 2, a type-8 driver-response packet. Both reuse
	 * the hint's sequence bytes, and isCanSend is held false until both are done. The loop sleeps 500
	 * between passes and stops when isRunning or tPackage.isRegister turns false.
	 */
	/**
	 * Holds the receive Runnable plus the values taken from the last hint message, which are kept in
	 * public fields so other code can read them after the loop has written them.
	 */

    /**
     * Receive loop that the owner runs on its own thread; all of its state lives in globalVariable
     * and in the fields above.
     */
    private Runnable runSocketRecv = new Runnable()
    {
        @Override
        public void run()
        {
            // Does nothing unless registration has already happened; the same flag is checked
            // again on every pass of the loop below.
            if (globalVariable.tPackage.isRegister == false) return;

            // One receive buffer is reused on every pass and is never cleared, so bytes beyond the
            // current iRetRecv may still be left over from earlier packets.
            byte[] RecvData = new byte[1024];
            int iRetRecv = 0;


            // Both conditions are read again only at the top of each pass, so a stop request takes
            // effect after the current receive, replies and sleeps finish.
            while(isRunning == true && globalVariable.tPackage.isRegister == true)
            {

                //------接收資料
                if(globalVariable.isCanRecv == true)
                {

                    // Blocks for up to 5000 while waiting for a packet; only a positive return is
                    // treated as data below.
                    iRetRecv = globalVariable.clsSocket.TCE_CommandRecv(RecvData, 5000);
                    Log.d("tony", "SocketRecv:" + iRetRecv);

                    // The header is parsed from the buffer before the length is checked, so
                    // mTceHeader.MessageID reflects whatever the buffer holds at that moment.
                    globalVariable.tPackage.mTceHeader.WritePackage(RecvData);
                    Log.d("tony", "MessageID:" + unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID));

                    // A zero or negative count skips every dispatch branch, and the pass falls
                    // through to the 500 sleep.
                    if(iRetRecv > 0)
                    {
                        // The high byte is shifted and then masked with 0xFF00 because the byte is
                        // sign-extended. For example, bytes 0x34 and 0x92 give 0x34 + (0xFFFF9200
                        // & 0xFF00) = 0x34 + 0x9200 = 0x9234 = 37428, not a negative number.
                        GetSeq = (int) ((RecvData[15] & 0xFF) + (0xFF00 & (RecvData[16] << 8))); // 交易編號
                        //處理讀取的資料

                        if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 6)//提示訊息接收
                        {
                            //---------------等待傳送
                            globalVariable.isCanSend = false;
                            // Sets MessageID to 0xFF, which none of the branches below match, so
                            // the header no longer carries the hint ID while the replies are built
                            // and sent.
                            globalVariable.tPackage.mTceHeader.MessageID = ((byte) 0xFF);
                            writeToSDFile1 ( "提示訊息接收", RecvData, iRetRecv);
                            // Decoded the same way as GetSeq, and the raw bytes are kept too,
                            // because the header builders take the sequence as two separate bytes.
                            HintSeq=((RecvData[15] & 0xFF) + (0xFF00 & (RecvData[16] << 8))); // 交易編號
                            HintSeq1 = RecvData[15];
                            HintSeq2 = RecvData[16];
                            Log.d("tony", "RecvData[15]+RecvData[16]:" + RecvData[15] +RecvData[16]);
                            Log.d("tony", "HintSeq:" + HintSeq);


                            // Offset 20 holds the action code, read as unsigned so that values
                            // above 127 are not negative.
                            Action=unsignedToBytes(RecvData[20]);
                            // Little-endian with the same sign mask as the sequence: for example,
                            // bytes 0x05 and 0x01 give 0x0105 = 261.
                            InfoID=((RecvData[21] & 0xFF) + (0xFF00 & (RecvData[22] << 8)));
                            InfoID1 = RecvData[21];
                            InfoID2 = RecvData[22];
                            Log.d("tony", "InfoID Get:" + InfoID);


                            // Buffer for whatever TCE_CommandInit returns for the type-7 reply;
                            // its contents are not read afterwards.
                            byte[] RecvData11 = null;
                            RecvData11 = new byte[1024];

                            byte[] sdata = null;
                            sdata = new byte[1024];


                            // If strDriID is not a decimal number, Long.valueOf throws and the
                            // fixed fallback ID 40058 is used instead; a null anywhere in the
                            // chain also ends up in the catch.
                            try {
                                globalVariable.tPackage.mTceHeader0x07.DriverID0x07 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                            }
                            catch (Exception e)
                            {
                                globalVariable.tPackage.mTceHeader0x07.DriverID0x07 = Long.valueOf("40058");
                            }
                            // Customer and car IDs come from values stored in globalVariable
                            // elsewhere, not from this packet.
                            globalVariable.tPackage.mTceHeader0x07.CustomerID0x07 = globalVariable.CustomerIDRecv;
                            globalVariable.tPackage.mTceHeader0x07.CarID0x07 = globalVariable.CarIDRecv;


                            // Serializes the type-7 header into sdata with the hint's sequence
                            // bytes and returns the number of bytes written, which is used as the
                            // send length.
                            int iRetWrite = globalVariable.tPackage.mTceHeader0x07.ReadByte((byte) 7, sdata, 0,0,(byte) HintSeq1, (byte) HintSeq2);


                            writeToSDFile ("提示訊息發送", sdata, iRetWrite);
                            // The same 5000 timeout applies to the reply; the return value is
                            // logged here and then overwritten by the driver-response send if one
                            // follows.
                            iRetRecv = globalVariable.clsSocket.TCE_CommandInit(sdata, iRetWrite , RecvData11, 5000);
                            Log.d("tony", "iRetRecv:" + iRetRecv);

                            // Pauses 1000 after the type-7 reply, before any driver-response
                            // packet and before isCanSend is restored.
                            globalVariable.Sleep(1000);



                            // Action 1 and Action 2 build the same type-8 packet. They differ only
                            // in EventType, 0 here and 1 below, and in the Action 2 branch also
                            // setting Sequence0x0080.
                            if (Action == 1)
                            {
                                globalVariable.tPackage.MsgID08.ec0080.InfoID1=InfoID1;
                                globalVariable.tPackage.MsgID08.ec0080.InfoID2=InfoID2;
                                globalVariable.tPackage.MsgID08.ec0080.EventType=0;

                                try {
                                    // The route comes from the first voucher entry; if that entry
                                    // is missing or its ID is not numeric, the fixed route 2088 is
                                    // used.
                                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                                } catch (Exception e) {
                                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf("2088");
                                }

                                try {
                                    // Only the exact string "R" gives direction 2; any other
                                    // value, and any failure reading cbs[0], gives 1.
                                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){
                                        globalVariable.tPackage.MsgID08.RouteDirect=2;
                                    } else {
                                        globalVariable.tPackage.MsgID08.RouteDirect=1;
                                    }
                                } catch (Exception e) {
                                    globalVariable.tPackage.MsgID08.RouteDirect=1;
                                }

                                try {
                                    // Maps a single upper-case letter to its ASCII code, for
                                    // example "C" gives 0x43 (0x041 equals 0x41). The match is
                                    // case-sensitive, so "c", "AB" or an empty string falls to the
                                    // 0x30 ('0') default.
                                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")){
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x041; // A("A")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x42; // B("B")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x43; // C("C")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x44; // D("D")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x45; // E("E")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x46; // F("F")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x47; // G("G")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x48; // H("H")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x49; // I("I")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4A; // J("J")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4B; // K("K")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4C; // L("L")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4D; // M("M")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4E; // N("N")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4F; // O("O")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x50; // P("P")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x51; // Q("Q")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x52; // R("R")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x53; // S("S")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x54; // T("T")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x55; // U("U")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x56; // V("V")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x57; // W("W")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x58; // X("X")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x59; // Y("Y")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x5A; // Z("Z")
                                    } else {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x30; // 0("0")
                                    }


                                } catch (Exception e) {
                                    // A null branch string or a missing cbs[0] throws inside the
                                    // chain and also yields 0x30, the same as an unknown letter.
                                    globalVariable.tPackage.MsgID08.RouteBranch=0x30; //0(0x30)
                                }

                                byte[] RecvData112 = null;
                                RecvData112 = new byte[1024];

                                byte[] sdata2 = null;
                                sdata2 = new byte[1024];


                                try {
                                    // Same driver-ID parsing and 40058 fallback as for the type-7
                                    // header, applied to the 0x0080 header object.
                                    globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                                }
                                catch (Exception e)
                                {
                                    globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf("40058");
                                }
                                globalVariable.tPackage.mTceHeader0x0080.CustomerID0x0080 = globalVariable.CustomerIDRecv;
                                globalVariable.tPackage.mTceHeader0x0080.CarID0x0080 = globalVariable.CarIDRecv;

                                // Writes the type-8 header first; MsgID08.ReadByte then appends
                                // the 128 body after it, starting at the returned offset, and
                                // returns the new total length. The two calls must stay in this
                                // order.
                                int iRetWrite3 = globalVariable.tPackage.mTceHeader0x0080.ReadByte((byte) 8, sdata2, 0,0,(byte) HintSeq1, (byte) HintSeq2);
                                iRetWrite3 = globalVariable.tPackage.MsgID08.ReadByte(128, sdata2, iRetWrite3);
                                Log.d("tony", "司機回覆回報iIndex:" + iRetWrite3);
                                writeToSDFile ("司機回覆回報發送", sdata2, iRetWrite3);
                                // Sends the combined header and body. Only a positive reply count
                                // is logged to file and counted.
                                iRetRecv = globalVariable.clsSocket.TCE_CommandInit(sdata2, iRetWrite3 , RecvData112, 5000);
                                Log.d("tony", "司機回覆回報:" + iRetRecv);


                                if (iRetRecv > 0)
                                {
                                    writeToSDFile ("司機回覆回報接收", RecvData112, iRetRecv);
                                    // lCount0x0080 counts acknowledged driver responses; failed or
                                    // timed-out sends leave it unchanged.
                                    globalVariable.tPackage.lCount0x0080 = globalVariable.tPackage.lCount0x0080 +1;
                                }



                            }
                            else if (Action == 2)
                            {
                                // EventType 1 marks the Action 2 response; everything else is
                                // built from the same sources as in Action 1.
                                globalVariable.tPackage.MsgID08.ec0080.InfoID1=InfoID1;
                                globalVariable.tPackage.MsgID08.ec0080.InfoID2=InfoID2;
                                globalVariable.tPackage.MsgID08.ec0080.EventType=1;


                                try {
                                    // Same route lookup with the 2088 fallback as in the Action 1
                                    // branch.
                                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                                } catch (Exception e) {
                                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf("2088");
                                }

                                try {
                                    // Direction is 2 only for "R", otherwise 1, including when
                                    // reading the voucher throws.
                                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){
                                        globalVariable.tPackage.MsgID08.RouteDirect=2;
                                    } else {
                                        globalVariable.tPackage.MsgID08.RouteDirect=1;
                                    }
                                } catch (Exception e) {
                                    globalVariable.tPackage.MsgID08.RouteDirect=1;
                                }

                                try {
                                    // Same letter-to-ASCII mapping as above: "A" to "Z" become
                                    // 0x41 to 0x5A, and anything else becomes 0x30.
                                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")){
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x041; // A("A")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x42; // B("B")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x43; // C("C")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x44; // D("D")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x45; // E("E")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x46; // F("F")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x47; // G("G")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x48; // H("H")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x49; // I("I")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4A; // J("J")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4B; // K("K")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4C; // L("L")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4D; // M("M")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4E; // N("N")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x4F; // O("O")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x50; // P("P")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x51; // Q("Q")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x52; // R("R")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x53; // S("S")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x54; // T("T")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x55; // U("U")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x56; // V("V")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x57; // W("W")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x58; // X("X")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x59; // Y("Y")
                                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x5A; // Z("Z")
                                    } else {
                                        globalVariable.tPackage.MsgID08.RouteBranch=0x30; // 0("0")
                                    }


                                } catch (Exception e) {
                                    globalVariable.tPackage.MsgID08.RouteBranch=0x30; //0(0x30)
                                }


                                byte[] RecvData113 = null;
                                RecvData113 = new byte[1024];

                                byte[] sdata3 = null;
                                sdata3 = new byte[1024];


                                // Driver ID with the 40058 fallback, set again because the 0x0080
                                // header object is shared with the Action 1 path.
                                try {
                                    globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                                }
                                catch (Exception e)
                                {
                                    globalVariable.tPackage.mTceHeader0x0080.DriverID0x0080 = Long.valueOf("40058");
                                }


                                // This branch also stores the full 16-bit hint sequence in the
                                // header object, in addition to the two sequence bytes passed to
                                // ReadByte.
                                globalVariable.tPackage.mTceHeader0x0080.Sequence0x0080 = HintSeq;
                                globalVariable.tPackage.mTceHeader0x0080.CustomerID0x0080 = globalVariable.CustomerIDRecv;
                                globalVariable.tPackage.mTceHeader0x0080.CarID0x0080 = globalVariable.CarIDRecv;


                                // Header first, then the 128 body appended at the returned offset;
                                // the final value is the total byte count to send.
                                int iRetWrite4 = globalVariable.tPackage.mTceHeader0x0080.ReadByte((byte) 8, sdata3, 0,0,(byte) HintSeq1, (byte) HintSeq2);
                                iRetWrite4 = globalVariable.tPackage.MsgID08.ReadByte(128, sdata3, iRetWrite4);
                                Log.d("tony", "司機回覆回報iIndex:" + iRetWrite4);
                                writeToSDFile ("司機回覆回報發送", sdata3, iRetWrite4);
                                iRetRecv = globalVariable.clsSocket.TCE_CommandInit(sdata3, iRetWrite4 , RecvData113, 5000);
                                Log.d("tony", "司機回覆回報:" + iRetRecv);


                                // The acknowledgement counter moves only when a reply with data
                                // comes back within 5000.
                                if (iRetRecv > 0)
                                {
                                    writeToSDFile ("司機回覆回報接收", RecvData113, iRetRecv);
                                    globalVariable.tPackage.lCount0x0080 = globalVariable.tPackage.lCount0x0080 +1;
                                }


                            }


                            // Sending is allowed again only after the type-7 reply and any driver
                            // response have finished, including the 1000 pause.
                            globalVariable.isCanSend = true;
                            //--------------等待傳送

                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 5) //定時回報接收
                        {

                            // MessageID 5 acknowledges a periodic report; its sequence number
                            // selects the flag to set.
                            writeToSDFile ( "定時回報接收", RecvData, iRetRecv);

                            try {
                                Log.d("tony", "GetSeq:" + GetSeq);
                                // GetSeq can be as large as 65535; an index outside
                                // is0x04SuccessPTX throws and is ignored, so unmatched sequences
                                // are dropped without any trace beyond the log.
                                if (globalVariable.tPackage.is0x04SuccessPTX[GetSeq] == false){
                                    globalVariable.tPackage.is0x04SuccessPTX[GetSeq] = true;
                                }
                            }
                            catch (Exception e)
                            {

                            }
                        }
                        else if (globalVariable.tPackage.mTceHeader.MessageID == 11) //關機回報接收
                        {

                            // MessageID is compared here as a signed byte, which gives the same
                            // result as the unsigned form because 11 is below 128.
                            writeToSDFile ( "關機回報接收", RecvData, iRetRecv);

                            // Clearing this flag records that the MessageID 11 acknowledgement has
                            // arrived.
                            isSendPowerOff = false;
                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID)  == 9) //事件回報接收
                        {

                            // MessageID 9 acknowledges an event report and marks is0x08SuccessPTX
                            // by sequence, with the same silent handling of out-of-range indexes.
                            writeToSDFile ( "事件回報接收", RecvData, iRetRecv);

                            try {
                                Log.d("tony", "GetSeq:" + GetSeq);
                                if (globalVariable.tPackage.is0x08SuccessPTX[GetSeq] == false){
                                    globalVariable.tPackage.is0x08SuccessPTX[GetSeq] = true;
                                }
                            }
                            catch (Exception e)
                            {

                            }
                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 3) //修改路線回報接收
                        {
                            //---------------等待傳送
                            isSendTCE02 = false;

                            // MessageID 3 clears isSendTCE02 and counts the acknowledgement in
                            // lCountRoute.
                            writeToSDFile ( "修改路線回報接收", RecvData, iRetRecv);


                            globalVariable.tPackage.lCountRoute = globalVariable.tPackage.lCountRoute+1;

                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 1) //註冊回報接收
                        {

                            // MessageID 1 is only logged to file; it changes no state.
                            writeToSDFile ( "註冊回報接收", RecvData, iRetRecv);
                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 0xF1) //障礙回報接收
                        {

                            // The two codes here and below are compared after unsignedToBytes
                            // because a raw byte holding 0xF1 reads as -15 and could never equal
                            // 241.
                            writeToSDFile ( "障礙回報接收", RecvData, iRetRecv);
                            globalVariable.tPackage.lCount0xF0 = globalVariable.tPackage.lCount0xF0+1;
                        }
                        else if (unsignedToBytes(globalVariable.tPackage.mTceHeader.MessageID) == 0xF3) //運務資料接收
                        {

                            writeToSDFile ( "運務資料回報接收", RecvData, iRetRecv);
                            // Each 0xF3 packet with data adds one to lCount0xF2, in the same way
                            // that 0xF1 feeds lCount0xF0.
                            globalVariable.tPackage.lCount0xF2 = globalVariable.tPackage.lCount0xF2+1;
                        }


                    }

                }
                // Runs on every pass, including when isCanRecv is false or nothing was received,
                // so the loop polls at about 500 plus the receive time.
                globalVariable.Sleep(500);

            }
        }
    };

	/*
	 * Runnable jobs for vehicle reporting that run on background threads and share all their state
	 * through globalVariable. runSendCarStatus_MaxWin builds a MsgID08 status report from the bus
	 * status strings, the first voucher entry and the configured driver ID. It sends the report over
	 * clsSocket and then starts runChangeCarStatus, which pulses CarStatus false for about a second.
	 * runCloseTCE04 and runCloseTest close a socket port and register again, and runCloseTCE04 also
	 * chains further close and power-off jobs on new threads after fixed delays. runSimulate loads
	 * fixed speed and RPM readings and then fires a timed series of alarm and event sends.
	 */

	// 改變車輛狀態值
	private Runnable runChangeCarStatus = new Runnable() {

		@Override
		public void run() {
			// Sleep takes milliseconds, as the 20000 = 20 s comments below show, so CarStatus
			// reads false for about one second after each status report.
			globalVariable.CarStatus = false;
			globalVariable.Sleep(1000);
			// CarStatus ends true on either path; the check only skips the write when another
			// thread has already set it back.
			if (!globalVariable.CarStatus) {
				globalVariable.CarStatus = true;
			}
		}
	};

	private Runnable runSimulate = new Runnable() {

		@Override
		public void run() {
			// The simulation starts from station index 0 before any readings are loaded.
			globalVariable.iStationIndex = 0;

			// The average and all twenty per-slot speeds get the same value, so every slot reads
			// identically until the later start calls change them.
			globalVariable.tPackage.mTceMonitor.AvgSpeed = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[0] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[1] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[2] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[3] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[4] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[5] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[6] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[7] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[8] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[9] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[10] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[11] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[12] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[13] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[14] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[15] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[16] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[17] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[18] = 110;
			globalVariable.tPackage.mTceMonitor.IntSpeed[19] = 110;

			// All twenty RPM slots are set the same way, to 3100.
			globalVariable.tPackage.mTceMonitor.RPM[0] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[1] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[2] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[3] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[4] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[5] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[6] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[7] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[8] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[9] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[10] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[11] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[12] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[13] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[14] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[15] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[16] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[17] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[18] = 3100;
			globalVariable.tPackage.mTceMonitor.RPM[19] = 3100;

			// The first event fires 30 s after the readings are loaded, and every later event
			// fires 7 s after the one before. That is 15 gaps of 7 s, so OD is sent about 135 s
			// after start.
			globalVariable.Sleep(30000);
			startOverRPM();
			globalVariable.Sleep(7000);
			// startOverSpeed is called eleven times in total, once per 7 s step, between the
			// over-RPM event and the error-start event.
			startOverSpeed();
			globalVariable.Sleep(7000);
			startOverSpeed();
			globalVariable.Sleep(7000);
			startOverSpeed();
			globalVariable.Sleep(7000);
			startOverSpeed();
			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			startOverSpeed();

			globalVariable.Sleep(7000);
			// The last four steps each send one event kind once: error start, out of route, fault
			// and OD.
			startSendErrorStart();

			globalVariable.Sleep(7000);
			startSendOutOfRoute();

			globalVariable.Sleep(7000);
			startSendFault();

			globalVariable.Sleep(7000);
			startSendOD();
		}
	};

	// 斷開TCE04socket
	private Runnable runCloseTCE04 = new Runnable() {

		public void run() {
			// The port is closed before startRegister1, so registration always begins with the old
			// connection already shut.
			globalVariable.clsSocket.SetCloseSocketPort();
			startRegister1();

			// The two runTCE04Close threads start about 20 s and 40 s after registration. The
			// power-off job starts about 7 s after that.
			globalVariable.Sleep(20000); // 20秒
			mThread_TCE04Close = new Thread(runTCE04Close); // 新啟一個執行緒
			mThread_TCE04Close.start(); // 執行執行緒內的程式

			globalVariable.Sleep(20000); // 20秒
			// mThread_TCE04Close is overwritten here, so after this line the field no longer
			// refers to the first close thread, which may still be running.
			mThread_TCE04Close = new Thread(runTCE04Close); // 新啟一個執行緒
			mThread_TCE04Close.start(); // 執行執行緒內的程式

			globalVariable.Sleep(7000); // 7秒
			// 關機卡
			mThread_PowerOffClose = new Thread(runStartPowerOffClose); // 新啟一個執行緒
			// This job ends as soon as the power-off thread is started; it does not wait for that
			// thread to finish.
			mThread_PowerOffClose.start(); // 執行執行緒內的程式
		}
	};

	// 斷開測試Socket並重新註冊
	private Runnable runCloseTest = new Runnable() {

		@Override
		public void run() {
			// Same close-then-register order as runCloseTCE04, but on the test port, and with no
			// delayed follow-up jobs.
			globalVariable.clsSocket.SetCloseSocketPortTest();
			startRegister2();
		}
	};

	// 銓鼎車輛狀態回報執行緒
	private Runnable runSendCarStatus_MaxWin = new Runnable() {

		@Override
		public void run() {
			int iIndex, iCheckLen;
			long lCount;
			byte[] data = new byte[1024];

			// Nothing is built or sent unless registration with MaxWin has been flagged. In that
			// case the job returns and CarStatus stays unchanged.
			if (globalVariable.tPackage.isRegister_MaxWin) {
				// isCanSend stays false while the report is built and sent, and it is set true
				// again only after TCE_Command_MaxWin returns.
				if (globalVariable.isCanSend) {
					globalVariable.isCanSend = false;
				}

				// Each status string maps to one bit value: 99→64 and "0"–"5"→1, 2, 4, 8, 16, 32.
				// A string outside this set leaves EventType at whatever the previous report used.
				if (globalVariable.TCEBusStatus.equals("99")) { // 休眠
					globalVariable.tPackage.MsgID08.ec0020.EventType = 64;
				} else if (globalVariable.TCEBusStatus.equals("0")) { // 準備狀態
					globalVariable.tPackage.MsgID08.ec0020.EventType = 1;
				} else if (globalVariable.TCEBusStatus.equals("1")) { // 發車啟動
					globalVariable.tPackage.MsgID08.ec0020.EventType = 2;
				} else if (globalVariable.TCEBusStatus.equals("2")) { // 行駛狀態
					globalVariable.tPackage.MsgID08.ec0020.EventType = 4;
				} else if (globalVariable.TCEBusStatus.equals("3")) { // 到站啟动
					globalVariable.tPackage.MsgID08.ec0020.EventType = 8;
				} else if (globalVariable.TCEBusStatus.equals("4")) { // 停站狀態
					globalVariable.tPackage.MsgID08.ec0020.EventType = 16;
				} else if (globalVariable.TCEBusStatus.equals("5")) { // 發車啟動
					globalVariable.tPackage.MsgID08.ec0020.EventType = 32;
				}

				// The previous status is mapped with the same table into EventPreType, with the
				// same rule that an unmatched string keeps the old value.
				if (globalVariable.PreTCEBusStatus.equals("99")) { // 休眠
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 64;
				} else if (globalVariable.PreTCEBusStatus.equals("0")) { // 準備狀態
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 1;
				} else if (globalVariable.PreTCEBusStatus.equals("1")) { // 發車啟動
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 2;
				} else if (globalVariable.PreTCEBusStatus.equals("2")) { // 行駛狀態
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 4;
				} else if (globalVariable.PreTCEBusStatus.equals("3")) { // 到站啟动
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 8;
				} else if (globalVariable.PreTCEBusStatus.equals("4")) { // 停站狀態
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 16;
				} else if (globalVariable.PreTCEBusStatus.equals("5")) { // 發車啟動
					globalVariable.tPackage.MsgID08.ec0020.EventPreType = 32;
				}

				// Any exception, such as a null voucher entry or a non-numeric strRouteID, falls
				// back to route 2088.
				try {
					globalVariable.tPackage.MsgID08.RouteID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteID = 2088; // 路線ID
				}
				try {
					// Only an exact "R" gives direction 2. Any other string gives 1, and so does a
					// missing entry, through the catch block.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteDirect = 2; // 0-->無,1-->去,2-->返
					} else {
						globalVariable.tPackage.MsgID08.RouteDirect = 1; // 0-->無,1-->去,2-->返
					}
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteDirect = 1; // 0-->無,1-->去,2-->返
				}

				// 支線字母轉為ASCII碼,無支線時為'0'
				try {
					// Only a single uppercase A–Z maps to its ASCII code; for example, "C" gives
					// 67. Lowercase letters, other strings and null all end up as 48, the code for
					// '0'.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("A")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("B")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("C")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("D")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("E")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("F")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("G")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("H")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("I")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("J")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("K")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("L")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("M")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("N")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("O")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 79;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("P")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Q")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("S")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("T")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("U")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("V")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("W")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("X")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Y")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Z")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					} else {
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
					}
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				// A missing or non-numeric strDriID falls back to driver ID 40058L.
				try {
					globalVariable.tPackage.mTceHeader0x0020.DriverID0x0020 = Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID); // 駕駛ID
				} catch (Exception e) {
					globalVariable.tPackage.mTceHeader0x0020.DriverID0x0020 = 40058L; // 駕駛ID
				}
				globalVariable.tPackage.mTceHeader0x0020.CustomerID0x0020 = globalVariable.CustomerIDRecv; // CustomerID
				globalVariable.tPackage.mTceHeader0x0020.CarID0x0020 = globalVariable.CarIDRecv; // CarID

				lCount = 0;
				// The sequence counter runs 0–99 and then wraps. At 99 it is set to -1, and the
				// increment below makes it 0. At 98 it simply becomes 99.
				if (globalVariable.tPackage.lCount_MaxWin == 99) {
					globalVariable.tPackage.lCount_MaxWin = -1;
				}

				globalVariable.tPackage.lCount_MaxWin++;

				// Either way lCount ends equal to the new counter value, since it starts at 0 and
				// is copied whenever the two differ.
				if (lCount != globalVariable.tPackage.lCount_MaxWin) {
					lCount = globalVariable.tPackage.lCount_MaxWin;
				}

				Log.d("corin", "lCount_MaxWin:" + lCount);
				try {
					// The success flag for this sequence slot is cleared before sending. An index
					// error here is swallowed, so a bad slot does not stop the send.
					if (globalVariable.tPackage.is0x08SuccessMaxWin[(int) lCount]) {
						globalVariable.tPackage.is0x08SuccessMaxWin[(int) lCount] = false;
					}
				} catch (Exception e) {
				}

				iCheckLen = 0;
				// The header is written at offset 0 with message id 8 and the sequence counter,
				// and it returns the next free offset. MsgID08 then appends its body from that
				// offset, so iIndex ends as the total frame length.
				iIndex = globalVariable.tPackage.mTceHeader0x0020.ReadByte(
						(byte) 8, data, iCheckLen,
						globalVariable.tPackage.lCount_MaxWin);
				iIndex = globalVariable.tPackage.MsgID08
						.ReadByte(32, data, iIndex);

				Log.d("corin", "車輛狀態回報iIndex:" + iIndex);
			    writeToSDFile("銓鼎車輛狀態回報發送", data, iIndex);
				// Only the first iIndex bytes of the 1024-byte buffer are logged to the SD file
				// and sent. 5000 is passed as the command's last argument.
				globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);
				if (globalVariable.isCanSend != true) {
					globalVariable.isCanSend = true;
				}
				// runChangeCarStatus is started only after a send attempt, which ties the
				// CarStatus false pulse to each report sent.
				mThread_ChangeCarStatus = new Thread(runChangeCarStatus); // 新啟一個執行緒
				mThread_ChangeCarStatus.start(); // 執行執行緒內的程式
			}
		}
	};

	/*
	 * Builds and sends two binary report packets from shared state held in globalVariable: a message
	 * 0x08 car-status report and a message 0xF2 report over the MaxWin channel. Each Runnable first
	 * checks its registration flag. It then copies route, direction, branch, driver, customer and car
	 * values into the tPackage message objects. Next it writes a header and a body into one byte
	 * buffer, logs the buffer to a file and hands it to clsSocket. The isCanSend flag is lowered while
	 * each packet is built and sent, and raised again afterwards.
	 */

	/**
	 * Car-status (message 0x08) report; it does nothing unless tPackage.isRegister is true.
	 */
	private Runnable runSendCarStatus = new Runnable() {

		@Override
		public void run() {
			if(globalVariable.tPackage.isRegister){

				// Cleared before the packet is built and set back only after TCE_Command returns;
				// if anything between the two throws, the flag is left false.
				globalVariable.isCanSend = false;
				// Maps the current status string to a one-bit flag: "0" to "5" become 1 shifted
				// left by the digit (for example "3" gives 0x08), and "99" gives 0x40. Any other
				// string leaves EventType at whatever it held from the previous report.
				if(globalVariable.TCEBusStatus.equals("99")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x40;}
				else if(globalVariable.TCEBusStatus.equals("0")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x01;}
				else if(globalVariable.TCEBusStatus.equals("1")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x02;}
				else if(globalVariable.TCEBusStatus.equals("2")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x04;}
				else if(globalVariable.TCEBusStatus.equals("3")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x08;}
				else if(globalVariable.TCEBusStatus.equals("4")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x10;}
				else if(globalVariable.TCEBusStatus.equals("5")){globalVariable.tPackage.MsgID08.ec0020.EventType=0x20;}

				// Same mapping for the previous status, written to EventPreType; an unmatched
				// value likewise keeps the old EventPreType.
				if(globalVariable.PreTCEBusStatus.equals("99")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x40;}
				else if(globalVariable.PreTCEBusStatus.equals("0")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x01;}
				else if(globalVariable.PreTCEBusStatus.equals("1")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x02;}
				else if(globalVariable.PreTCEBusStatus.equals("2")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x04;}
				else if(globalVariable.PreTCEBusStatus.equals("3")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x08;}
				else if(globalVariable.PreTCEBusStatus.equals("4")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x10;}
				else if(globalVariable.PreTCEBusStatus.equals("5")){globalVariable.tPackage.MsgID08.ec0020.EventPreType=0x20;}


				// Route ID comes from the first voucher entry; any failure, such as a missing
				// entry or text that is not a whole number, falls back to 2088.
				int QQ=2088;
				try{QQ=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);}catch(Exception e){QQ=2088;}
				globalVariable.tPackage.MsgID08.RouteID =QQ;

				// Only the exact string "R" gives direction 0x02; every other value, and any
				// exception while reading it, gives 0x01.
				try {if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){globalVariable.tPackage.MsgID08.RouteDirect=0x02;} else{globalVariable.tPackage.MsgID08.RouteDirect=0x01;	}}
				catch(Exception e){globalVariable.tPackage.MsgID08.RouteDirect=0x01; }

				// branch letter A-Z is sent as its ASCII code, anything else as '0'
				try { if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
					else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
					else globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				catch(Exception e){globalVariable.tPackage.MsgID08.RouteBranch = 48;	}


				// Driver ID is parsed as a long from the stored config; missing or unparsable
				// input falls back to 40058.
				long YY = 40058;
				try {YY = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);}catch(Exception e){YY = 40058;}
				globalVariable.tPackage.mTceHeader0x0020.DriverID0x0020=YY;

				// Customer and car IDs are copied unchanged from the values last received into
				// globalVariable.
				globalVariable.tPackage.mTceHeader0x0020.CustomerID0x0020=globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0020.CarID0x0020=globalVariable.CarIDRecv;



				// Fixed 1024-byte scratch buffer; only the first iIndex bytes are logged and sent.
				byte byteSendOrders[] = new byte[1024];
				// The sequence counter cycles from 0 through 99. At 99 it is set to -1 so that the
				// increment yields 0: 98 becomes 99, and 99 becomes 0.
				if ( globalVariable.tPackage.lCount==99 ) globalVariable.tPackage.lCount=-1;
				globalVariable.tPackage.lCount++;
				// lCotmp ends equal to lCount in every case; it is the copy used for logging and
				// for indexing is0x08SuccessPTX.
				int lCotmp=0; if(lCotmp!=globalVariable.tPackage.lCount)lCotmp=globalVariable.tPackage.lCount;
				Log.d("bmsdebug","lCount:"+lCotmp);

				// Clears the success mark for this sequence slot before the new packet goes out.
				// Any exception here, such as a slot past the array's end, is ignored and the send
				// goes ahead.
				try{
					if(globalVariable.tPackage.is0x08SuccessPTX[lCotmp]){
						globalVariable.tPackage.is0x08SuccessPTX[lCotmp]=false;
					}
				}catch(Exception e){}

				// The header is written at offset 0 with message ID 0x08 and the sequence number,
				// and the call returns the next free offset. The body is appended at that offset,
				// and its return value becomes the total packet length.
				int iIndex = globalVariable.tPackage.mTceHeader0x0020.ReadByte((byte)0x08,byteSendOrders, 0 ,globalVariable.tPackage.lCount);
				iIndex=globalVariable.tPackage.MsgID08.ReadByte(0x20, byteSendOrders, iIndex);
				Log.d("bmsdebug","車輛狀態回報iIndex:"+iIndex);

				// Records the exact bytes about to be sent, labelled as a car-status report send.
				writeToSDFile("車輛狀態回報發送", byteSendOrders, iIndex);

				// Sends the first iIndex bytes of the buffer; the last argument is 5000.
				globalVariable.clsSocket.TCE_Command(byteSendOrders, iIndex,5000);
				globalVariable.isCanSend = true;


				// A fresh thread runs runChangeCarStatus after every car-status send, so several
				// can overlap when reports are less than the Sleep(1000) span apart.
				mThread_ChangeCarStatus = new Thread(runChangeCarStatus);
				mThread_ChangeCarStatus.start();
			}



			//0x08車輛狀態回報


		}};

	//runSendOD_MaxWin

		private Runnable runSendOD_MaxWin = new Runnable() {

			@Override
			public void run() {

				// MaxWin report (message 0xF2); it runs only when tPackage.isRegister_MaxWin is
				// true.
				if(globalVariable.tPackage.isRegister_MaxWin){

					// This guard and the one after the send only skip redundant writes: isCanSend
					// is false while this packet is built and sent, and true afterwards.
					if(globalVariable.isCanSend)globalVariable.isCanSend = false;
					// Route, direction, branch and driver fields follow the same rules and
					// fallbacks as the car-status report, but are written into MsgIDF2 and
					// mTceHeader0xF2.
					int QQ=2088; try{QQ=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);}catch(Exception e){QQ=2088;}
					globalVariable.tPackage.MsgIDF2.RouteID =QQ;

					try {if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R")){globalVariable.tPackage.MsgIDF2.RouteDirect=0x02;} else{globalVariable.tPackage.MsgIDF2.RouteDirect=0x01;}}
					catch(Exception e){globalVariable.tPackage.MsgIDF2.RouteDirect=0x01;}

					// branch letter A-Z is sent as its ASCII code, anything else as '0'
					try {
						if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x41;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x42;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x43;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x44;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x45;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x46;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x47;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x48;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x49;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4A;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4B;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4C;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4D;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4E;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x4F;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x50;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x51;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x52;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x53;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x54;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x55;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x56;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x57;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x58;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x59;
						else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) globalVariable.tPackage.MsgIDF2.RouteBranch = 0x5A;
						else globalVariable.tPackage.MsgIDF2.RouteBranch = 48;
					}
					catch(Exception e){globalVariable.tPackage.MsgIDF2.RouteBranch = 48;	}


					long YY = 40058;
					try { YY= Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);}catch(Exception e){YY = 40058;}
					globalVariable.tPackage.mTceHeader0xF2.DriverID0xF2=YY;

					// Customer and car IDs again come straight from the last received values, so
					// both reports carry the same IDs.
					globalVariable.tPackage.mTceHeader0xF2.CustomerID0xF2=globalVariable.CustomerIDRecv;
					globalVariable.tPackage.mTceHeader0xF2.CarID0xF2=globalVariable.CarIDRecv;




						byte byteSendOrders[] = new byte[1024];
						// Unlike the car-status path, the sequence number lCount0xF2 is passed as
						// stored and is never advanced here.
						int iIndex = globalVariable.tPackage.mTceHeader0xF2.ReadByte((byte)0xF2,byteSendOrders, 0 ,globalVariable.tPackage.lCount0xF2);
						// This body serializer takes no message ID; its returned offset is the
						// total length passed to the log and to the socket.
						iIndex=globalVariable.tPackage.MsgIDF2.ReadByte(byteSendOrders, iIndex);
						Log.d("bmsdebug","運務資料回報iIndex:"+iIndex);
						writeToSDFile("銓鼎運務資料回報發送", byteSendOrders, iIndex);
						// Sent through TCE_Command_MaxWin rather than TCE_Command; the last
						// argument is again 5000.
						globalVariable.clsSocket.TCE_Command_MaxWin(byteSendOrders, iIndex, 5000);
						if(!globalVariable.isCanSend)globalVariable.isCanSend = true;


				}
			}
		};

	/*
	 * Turns the current voucher and driver config into two binary reports and hands each to the socket
	 * layer: an operation-data message and a back-door-open event. Both runnables follow the same
	 * path. Each checks a registration flag, then fills the message and header objects held in
	 * globalVariable.tPackage from clsVaoucher.cbs[0] and clsConfig.cfgSD, using fixed defaults when a
	 * field is missing or cannot be parsed. Each then writes header and body into a fresh 1024-byte
	 * buffer, logs it to file and sends it. The shared isCanSend flag is cleared while a message is
	 * being built and set again after the send call returns. The back-door path also advances a 0 to
	 * 99 sequence counter and then starts a further thread.
	 */

    // Builds the 0xF2 operation-data report from the current voucher and config and sends it.
    private Runnable runSendOD = new Runnable() {
        // Does nothing unless tPackage.isRegister is true. Each field is filled in its own try
        // block, so one bad source value only puts that field's default in place and the rest of
        // the message is still built.
        @Override
        public void run() {
            if(globalVariable.tPackage.isRegister){
                byte[] bytes;
                // isCanSend stays false from here until the send call below returns, so code that
                // checks the flag sees a message in progress.
                globalVariable.isCanSend = false;
                try {
                    // A null or non-numeric strRouteID, or an empty cbs array, throws and lands in
                    // the catch. For example, "307" gives 307, while "307A" gives the fallback
                    // 2088.
                    globalVariable.tPackage.MsgIDF2.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgIDF2.RouteID = 2088;
                }
                try {
                    // Only an exact "R" gives direction 2 and any other string gives 1. A null
                    // str往返 throws NullPointerException, which the catch also maps to 1.
                    if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgIDF2.RouteDirect = 2;
                    else
                        globalVariable.tPackage.MsgIDF2.RouteDirect = 1;
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgIDF2.RouteDirect = 1;
                }
                try {
                    // Maps a one-letter branch A to Z to its ASCII code, from 65 for "A" up to 90
                    // for "Z", so "C" gives 67. Lower case, longer strings and the empty string
                    // fall through to 0x30, the ASCII digit '0'. A null that throws reaches the
                    // same value in the catch.
                    if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 65;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 66;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 67;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 68;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 69;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 70;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 71;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 72;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 73;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 74;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 75;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 76;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 77;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 78;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 79;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 80;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 81;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 82;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 83;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 84;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 85;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 86;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 87;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 88;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 89;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 90;
                    else
                        globalVariable.tPackage.MsgIDF2.RouteBranch = 0x30;
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgIDF2.RouteBranch = 0x30;
                }

                try {
                    // Long.valueOf accepts only a plain decimal string, so a missing or
                    // non-numeric strDriID puts the fixed fallback ID in the header instead.
                    globalVariable.tPackage.mTceHeader0xF2.DriverID0xF2 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch (Exception e){
                    globalVariable.tPackage.mTceHeader0xF2.DriverID0xF2 = 40058L;
                }

                // Customer and car IDs are copied as received, with no default, so whatever
                // CustomerIDRecv and CarIDRecv hold at this moment goes into the header.
                globalVariable.tPackage.mTceHeader0xF2.CustomerID0xF2 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0xF2.CarID0xF2 = globalVariable.CarIDRecv;
                int iIndex = 0;
                bytes = new byte[1024];
                // Header and then body are written into the same buffer. Each call takes the
                // current offset and returns the offset after what it wrote, so the final iIndex
                // is the message length passed on to the log and the socket. The message must fit
                // in 1024 bytes. The header uses lCount0xF2 as it stands, and this runnable does
                // not advance it.
                iIndex = globalVariable.tPackage.mTceHeader0xF2.ReadByte((byte)0xF2,bytes,iIndex,globalVariable.tPackage.lCount0xF2);
                iIndex = globalVariable.tPackage.MsgIDF2.ReadByte(bytes,iIndex);

                Log.d("tony","運務資料回報"+"iIndex:" + iIndex);
                // Only the first iIndex bytes are logged and sent, and the rest of the buffer is
                // ignored.
                writeToSDFile("運務資料回報發送", bytes,iIndex);
                // The third argument, 5000, is passed unchanged. The flag below is restored only
                // once this call returns normally.
                globalVariable.clsSocket.TCE_Command(bytes,iIndex, 5000);

                globalVariable.isCanSend = true;
            }
        }
    };

    // Builds the 0x0008 back-door-open event for MaxWin, sends it and starts the back-door change thread.
    private Runnable runSendBackDoorOpen_MaxWin = new Runnable() {
        @Override
        public void run() {
            // Guarded by isRegister_MaxWin, which is separate from the isRegister flag used for
            // the 0xF2 report. EventType 2 is set on the event sub-record before the route fields
            // are filled.
            if(globalVariable.tPackage.isRegister_MaxWin){
                byte[] bytes;
                // The test and the assignment together leave isCanSend false in either case before
                // the message is built.
                if(globalVariable.isCanSend)
                    globalVariable.isCanSend = false;
                globalVariable.tPackage.MsgID08.ec0008.EventType = 2;
                try {
                    // Route ID, direction, branch and driver ID follow the same parse-or-default
                    // rules as the 0xF2 report, but they are written into MsgID08 and the 0x0008
                    // header.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgID08.RouteID = 2088;
                }
                try {
                    if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect = 2;
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }
                try {
                    // Same letter-to-ASCII mapping: "A" gives 65 through "Z" gives 90, and
                    // anything else, or a null, gives 0x30.
                    if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 65;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 66;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 67;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 68;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 69;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 70;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 71;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 72;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 73;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 74;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 75;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 76;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 77;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 78;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 79;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 80;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 81;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 82;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 83;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 84;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 85;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 86;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 87;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 88;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 89;
                    else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
                        globalVariable.tPackage.MsgID08.RouteBranch = 90;
                    else
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }
                catch (Exception e){
                    globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }

                try {
                    globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch (Exception e){
                    globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = 40058L;
                }

                globalVariable.tPackage.mTceHeader0x0008.CustomerID0x0008 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0008.CarID0x0008 = globalVariable.CarIDRecv;
                int iIndex = 0;
                bytes = new byte[1024];
                // Sequence counter wraps from 99 back to 0
                if(globalVariable.tPackage.lCount_MaxWin==99)
                    globalVariable.tPackage.lCount_MaxWin = -1;

                // Setting 99 to -1 and then incrementing gives 0, so the counter cycles from 0 to
                // 99 as long as it started in that range. For example, 98 becomes 99 and 99
                // becomes 0.
                globalVariable.tPackage.lCount_MaxWin++;
                // c_tmpCount always ends equal to lCount_MaxWin. When the counter is 0 the test
                // fails and c_tmpCount keeps its initial 0.
                int c_tmpCount = 0;
                if(c_tmpCount != globalVariable.tPackage.lCount_MaxWin)
                    c_tmpCount = globalVariable.tPackage.lCount_MaxWin;

                Log.d("tony","lCount_MaxWin:" + c_tmpCount);

                try {
                    // Clears the success flag for this sequence slot before sending. An index
                    // outside the array, or a null array, is swallowed by the empty catch, and the
                    // send still goes ahead.
                    if(globalVariable.tPackage.is0x08SuccessMaxWin[c_tmpCount])
                        globalVariable.tPackage.is0x08SuccessMaxWin[c_tmpCount] = false;
                }
                catch (Exception e){}
                // The 0x0008 header carries the just-advanced lCount_MaxWin, the same value used
                // as the flag index above. MsgID08 is written after it, with 8 as its first
                // argument, and the returned offset again becomes the send length.
                iIndex = globalVariable.tPackage.mTceHeader0x0008.ReadByte((byte)8,bytes,iIndex,globalVariable.tPackage.lCount_MaxWin);
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(8,bytes,iIndex);

                Log.d("tony","行駛中後門開啟"+"iIndex:" + iIndex);
                writeToSDFile("銓鼎行駛中後門開啟回報發送", bytes,iIndex);
                // Sent through TCE_Command_MaxWin rather than TCE_Command, with the same 5000
                // argument. The flag below is restored only once this call returns.
                globalVariable.clsSocket.TCE_Command_MaxWin(bytes,iIndex, 5000);
                if(globalVariable.isCanSend==false)
                    globalVariable.isCanSend = true;
                // A new thread running runChangeBackDoorOpen is started after every send, so
                // repeated runs can leave several such threads running at once.
                mThread_ChangeBackDoorOpen = new Thread(runChangeBackDoorOpen);
                mThread_ChangeBackDoorOpen.start();
            }
        }
    };

	/*
	 * Builds and sends an event report with message ID 8 when a door opens while the vehicle is
	 * moving. One runnable reports the rear door over the main channel, and the other reports the
	 * front door over the MaxWin channel. Each fills the shared MsgID08 body and header0x0008 from the
	 * first voucher entry and the SD config, then advances its own 0–99 sequence counter. It writes
	 * the header and then the body into a local buffer, logs the buffer to a file and sends it with
	 * 5000 as the last argument. After the send returns, it starts a new thread for a follow-up step.
	 */

	private Runnable runSendBackDoorOpen = new Runnable() {// 行駛中後門開啟
		@Override
		public void run() {
			// Reports made before isRegister is true are dropped, not queued.
			if (globalVariable.tPackage.isRegister) {
				// Stays false from here until TCE_Command returns.
				globalVariable.isCanSend = false;
				// 2 marks the rear door; the front-door runnable writes 1 into the same field.
				globalVariable.tPackage.MsgID08.ec0008.EventType = 2;
				try {
					// A non-numeric, null or missing route ID makes this throw, and 2088 is used
					// instead.
					globalVariable.tPackage.MsgID08.RouteID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception exception) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try {
					// "R" gives direction 2; any other value gives 1, as does a null field or
					// missing entry through the catch.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					} else {
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				try {
					// Maps a single capital letter to its character code, for example "C" gives
					// 67. Lowercase or longer values give 48, and a null value reaches 48 through
					// the catch.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("A"))// 65
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("B"))
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("C"))
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("D"))
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("E"))
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("F"))
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("G"))
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("H"))
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("I"))
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("J"))
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("K"))
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("L"))
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("M"))
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("N"))
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("O"))
						globalVariable.tPackage.MsgID08.RouteBranch = 79;// 79
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("P"))
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Q"))
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("R"))
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("S"))
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("T"))
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("U"))
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("V"))
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("W"))
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("X"))
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Y"))
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Z"))
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					else
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
				} catch (Exception exception) {
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				try {
					// The driver ID string is parsed as a long; if parsing fails, 40058 is used.
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = (long) 40058;
				}

				// Customer and car IDs are copied as last received; nothing here checks that any
				// were received.
				globalVariable.tPackage.mTceHeader0x0008.CustomerID0x0008 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0008.CarID0x0008 = globalVariable.CarIDRecv;
				// The header and body must fit in these 1024 bytes, since no length is checked
				// here.
				byte[] bufferRecv4 = new byte[1024];

				// sequence counter runs from 0 to 99, then wraps
				if (globalVariable.tPackage.lCount == 99)
					globalVariable.tPackage.lCount = -1;
				// Example: 98 becomes 99, while 99 is first reset to -1 and then becomes 0. The
				// value stays within 0–99 as long as the counter starts in that range.
				globalVariable.tPackage.lCount++;
				int lIndex = 0;
				// lIndex always ends equal to lCount and names the slot used below.
				if (lIndex != globalVariable.tPackage.lCount)
					lIndex = globalVariable.tPackage.lCount;

				Log.d("tony", "lCount:" + lIndex);

				try {
					// Clears this slot's success flag before sending, so a true value from the
					// counter's previous pass is not left behind. An index outside the array is
					// swallowed, and the send goes ahead.
					if (globalVariable.tPackage.is0x08SuccessPTX[lIndex]) {
						globalVariable.tPackage.is0x08SuccessPTX[lIndex] = false;
					}
				} catch (Exception e) {

				}
				int iIndex = 0;
				// The header goes first, at offset 0, with message ID 8 and the sequence number;
				// the returned index is where the body starts.
				iIndex = globalVariable.tPackage.mTceHeader0x0008.ReadByte(
						(byte) 8, bufferRecv4, iIndex,
						globalVariable.tPackage.lCount);
				// The body is appended after the header; the returned index is the total byte
				// count used for logging and sending.
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(8,
						bufferRecv4, iIndex);
				Log.d("tony", "行駛中後門開啟iIndex:" + iIndex);

				// The log is written before sending, so it records the attempt even if the send
				// fails.
				writeToSDFile("行駛中後門開啟回報發送", bufferRecv4, iIndex);
				// Sends the first iIndex bytes; this runnable's thread waits here until the call
				// returns.
				globalVariable.clsSocket.TCE_Command(bufferRecv4, iIndex,
						5000);
				// Reached only if TCE_Command returns normally; an exception leaves isCanSend
				// false.
				globalVariable.isCanSend = true;
				// Each report gets a fresh thread, since a Thread can be started only once.
				mThread_ChangeBackDoorOpen = new Thread(
						runChangeBackDoorOpen);
				mThread_ChangeBackDoorOpen.start(); // 啟動Thread
			}
		}
	};

	/**
	 * Runs after each rear-door report: clears BackDoorOpen, waits through
	 * globalVariable.Sleep(1000), then restores it.
	 */
	private Runnable runChangeBackDoorOpen = new Runnable() {
		@Override
		public void run() {
			globalVariable.BackDoorOpen = false;
			globalVariable.Sleep(1000);
			// BackDoorOpen ends true in either case: it is set here if still false, or left as is
			// if another thread set it during the wait.
			if (!globalVariable.BackDoorOpen) {
				globalVariable.BackDoorOpen = true;
			}
		}
	};

	private Runnable runSendFrontDoorOpen_MaxWin = new Runnable() {// 行駛中前門開啟(行車記錄器)
		@Override
		public void run() {
			// This is gated on isRegister_MaxWin, not isRegister, so the two channels register
			// independently.
			if (globalVariable.tPackage.isRegister_MaxWin) {

				// The net effect is isCanSend false, as in the rear-door runnable.
				if (globalVariable.isCanSend) {
					globalVariable.isCanSend = false;
				}
				// 1 marks the front door, in the same shared field the rear-door runnable sets to
				// 2.
				globalVariable.tPackage.MsgID08.ec0008.EventType = 1;
				try {
					globalVariable.tPackage.MsgID08.RouteID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception exception) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try {
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					} else {
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				try {
					// Same letter-to-code mapping as the rear-door report, with the same fallback
					// to 48.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("A"))// 65
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("B"))
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("C"))
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("D"))
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("E"))
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("F"))
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("G"))
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("H"))
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("I"))
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("J"))
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("K"))
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("L"))
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("M"))
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("N"))
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("O"))
						globalVariable.tPackage.MsgID08.RouteBranch = 79;// 79
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("P"))
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Q"))
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("R"))
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("S"))
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("T"))
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("U"))
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("V"))
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("W"))
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("X"))
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Y"))
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Z"))
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					else
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
				} catch (Exception exception) {
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				try {
					// The same parse applies, with the same fallback to 40058.
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = (long) 40058;
				}

				globalVariable.tPackage.mTceHeader0x0008.CustomerID0x0008 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0008.CarID0x0008 = globalVariable.CarIDRecv;
				byte[] bufferRecv4 = new byte[1024];

				// sequence counter runs from 0 to 99, then wraps
				if (globalVariable.tPackage.lCount_MaxWin == 99)
					globalVariable.tPackage.lCount_MaxWin = -1;
				// lCount_MaxWin is separate from lCount, so each channel numbers its own messages
				// from 0 to 99.
				globalVariable.tPackage.lCount_MaxWin++;
				int lIndex = 0;
				if (lIndex != globalVariable.tPackage.lCount_MaxWin)
					lIndex = globalVariable.tPackage.lCount_MaxWin;

				Log.d("tony", "lCount_MaxWin:" + lIndex);

				try {
					// Uses is0x08SuccessMaxWin, a separate array from the rear-door flags; a bad
					// index is swallowed here too.
					if (globalVariable.tPackage.is0x08SuccessMaxWin[lIndex]) {
						globalVariable.tPackage.is0x08SuccessMaxWin[lIndex] = false;
					}
				} catch (Exception e) {
				}

				int iIndex = 0;
				// The header carries lCount_MaxWin as its sequence number.
				iIndex = globalVariable.tPackage.mTceHeader0x0008.ReadByte(
						(byte) 8, bufferRecv4, iIndex,
						globalVariable.tPackage.lCount_MaxWin);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(8,
						bufferRecv4, iIndex);
				Log.d("tony", "行駛中前門開啟iIndex:" + iIndex);

				// Logged under its own label so the two channels' entries can be told apart.
				writeToSDFile("範宏行駛中前門開啟回報發送", bufferRecv4, iIndex);

				// Sent through TCE_Command_MaxWin rather than TCE_Command, with the same 5000
				// value.
				globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4,
						iIndex, 5000);

				// Restores isCanSend once the send returns normally.
				if (!globalVariable.isCanSend)
					globalVariable.isCanSend = true;
				// Starts runChangeFrontDoorOpen on a fresh thread, mirroring the rear-door flow.
				mThread_ChangeFrontDoorOpen = new Thread(
						runChangeFrontDoorOpen);
				mThread_ChangeFrontDoorOpen.start(); // 啟動Thread
			}
		}
	};

	/*
	 * Builds and sends two event reports through the socket held by globalVariable: a front-door-open
	 * report and an over-speed report. Each sender runs only when its own registration flag is set. It
	 * fills the shared MsgID08 body and its own header from cbs route data and the configured driver
	 * ID, using fixed fallbacks when parsing fails, then encodes header and body into a 1024-byte
	 * buffer, logs it with writeToSDFile and sends it. isCanSend is lowered while a report is built
	 * and raised after it is sent. Each sender then starts a follower thread that holds FrontDoorOpen
	 * or OverSpeed false for a Sleep(1000) pause and leaves it true.
	 */
	// Worker Runnables that send front-door and over-speed reports and reset their flags.
	

	/**
	 * 前門開啟回報與回復
	 */
	private Runnable runSendFrontDoorOpen = new Runnable()
	{
		@Override
		public void run()
		{
			//判断是否注册
			if (globalVariable.tPackage.isRegister)
			{
				// Stays false until TCE_Command returns; the encoding and send calls are not
				// inside a try, so an exception there leaves it false.
				globalVariable.isCanSend = false;
				// 0x0008 前門開啟
				globalVariable.tPackage.MsgID08.ec0008.EventType = 1;
				
				try
				{
					// A numeric string such as "15" gives 15; null, non-numeric text or a missing
					// cbs[0] throws and lands on 2088.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try
				{
					// The match is exact and case-sensitive, so only "R" gives 2 and any other
					// text, including "r", gives 1; a null value throws and also gives 1.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				try
				{
					// A single uppercase letter maps to its ASCII code, e.g. "C" gives 0x43.
					// Lowercase, empty or longer strings fall to the else branch and give 0x30,
					// and null throws into the catch with the same result.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X41;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X42;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X43;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X44;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X45;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X46;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X47;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X48;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X49;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4A;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4B;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4C;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4D;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4E;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4F;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X50;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X51;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X52;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X53;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X54;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X55;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X56;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X57;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X58;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X59;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X5A;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X30;// 產生事件時填值0
					}
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteBranch = 0X30;
				}
				try
				{
					// Parsed as a long; unparsable or null text gives 40058L.
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				}
				catch (Exception e)
				{
					globalVariable.tPackage.mTceHeader0x0008.DriverID0x0008 = 40058L;
				}
				// Customer and car IDs are copied as received, with no parsing or fallback.
				globalVariable.tPackage.mTceHeader0x0008.CustomerID0x0008 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0008.CarID0x0008 = globalVariable.CarIDRecv;

				/** 對server data send **/
				byte[] data = new byte[1024];
				// 流水號 0~99 循環
				if (globalVariable.tPackage.lCount == 99)
				{
					// Keeps the sequence within 0 to 99: 98 becomes 99, and 99 is set to -1 so the
					// increment below gives 0.
					globalVariable.tPackage.lCount = -1;
				}
				globalVariable.tPackage.lCount++;
				// After this check the local copy always equals the shared counter; when the
				// counter is 0 the branch is skipped and the local value is already 0.
				int lCount = 0;
				if (lCount != globalVariable.tPackage.lCount)
				{
					lCount = globalVariable.tPackage.lCount;
				}
				Log.d("bms", "lCount:" + lCount);
				try
				{
					// Clears this sequence slot's success flag before the send, so a true left
					// from the report sent 100 sequences earlier does not carry over. An
					// out-of-range index or null array is swallowed and the send goes on.
					if(globalVariable.tPackage.is0x08SuccessPTX[lCount])
					{
						globalVariable.tPackage.is0x08SuccessPTX[lCount] = false;
					}
				}
				catch (Exception e)
				{

				}

				

				// The header is written from offset 0 with type 0x08 and the shared sequence
				// number and returns the index after it; the body must be appended from that
				// index, and its return value is the total byte count.
				int iIndex = globalVariable.tPackage.mTceHeader0x0008.ReadByte((byte) 0x08, data, 0, globalVariable.tPackage.lCount);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x08, data, iIndex);
				Log.d("bms", "行駛中前門開啟iIndex:" + iIndex);
				writeToSDFile("行駛中前門開啟回報發送", data, iIndex);
				// Only the first iIndex bytes are meaningful; the rest of the 1024-byte buffer
				// stays zero.
				globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);

				globalVariable.isCanSend = true;

				// Started only after the send, so the flag is reset once per report that is
				// actually sent.
				mThread_ChangeFrontDoorOpen = new Thread(runChangeFrontDoorOpen);
				mThread_ChangeFrontDoorOpen.start();
			}
		}
	};
	
	private Runnable runChangeFrontDoorOpen = new Runnable()
	{
		@Override
		public void run()
		{
			// FrontDoorOpen is false during the pause and ends true whatever happens meanwhile,
			// because a true value is left as it is and a false one is set to true.
			globalVariable.FrontDoorOpen = false;
			globalVariable.Sleep(1000);
			if (!globalVariable.FrontDoorOpen)
			{
				globalVariable.FrontDoorOpen = true;
			}
		}
	};
	
	/**
	 * 超速回報與回復
	 */
	private Runnable runSendOverSpeed_MaxWin = new Runnable()
	{
		@Override
		public void run()
		{

			// Uses isRegister_MaxWin, which is independent of the isRegister flag checked by the
			// front-door sender.
			if (globalVariable.tPackage.isRegister_MaxWin)
			{
				// Either way isCanSend ends false, as in the front-door sender.
				if (globalVariable.isCanSend)
				{
					globalVariable.isCanSend = false;
				}
				globalVariable.tPackage.MsgID08.ec0002.EventType = 1;// 產生事件時填值1
				// Value is always 100 here; it is not derived from any measured speed.
				globalVariable.tPackage.MsgID08.ec0002.Value = 100;
				try
				{
					// Station number comes from the cbs entry at iStationIndex, e.g. "7" gives 7;
					// if parsing or indexing fails, the index itself is used.
					globalVariable.tPackage.MsgID08.ec0002.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序);
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.ec0002.StationID = globalVariable.iStationIndex;
				}
				try
				{
					// Fills the same shared MsgID08 route fields as the front-door sender, with
					// the same fallbacks, overwriting whatever that sender left there.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try
				{
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				try
				{
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X41;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X42;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X43;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X44;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X45;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X46;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X47;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X48;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X49;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4A;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4B;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4C;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4D;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4E;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X4F;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X50;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X51;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X52;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X53;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X54;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X55;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X56;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X57;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X58;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X59;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X5A;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 0X30;// 產生事件時填值0
					}
				}
				catch (Exception e)
				{
					globalVariable.tPackage.MsgID08.RouteBranch = 0X30;
				}
				try
				{
					// Same parse and 40058L fallback as the front-door sender, but stored in the
					// 0x0002 header.
					globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				}
				catch (Exception e)
				{
					globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = 40058L;
				}
				globalVariable.tPackage.mTceHeader0x0002.CustomerID0x0002 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0002.CarID0x0002 = globalVariable.CarIDRecv;
				/** 對server data send **/
				byte[] data = new byte[1024];
				// 流水號 0~99 循環
				if (globalVariable.tPackage.lCount_MaxWin == 99)
				{
					// A separate counter with its own 0 to 99 cycle, so front-door and over-speed
					// sequence numbers advance independently.
					globalVariable.tPackage.lCount_MaxWin = -1;
				}
				globalVariable.tPackage.lCount_MaxWin++;
				int lCount_MaxWin = 0;
				if (lCount_MaxWin != globalVariable.tPackage.lCount_MaxWin)
				{
					lCount_MaxWin = globalVariable.tPackage.lCount_MaxWin;
				}
				Log.d("bms", "lCount_MaxWin:" + lCount_MaxWin);
				try
				{
					// Clears the slot in the over-speed success array, not the front-door one;
					// failures are swallowed as before.
					if(globalVariable.tPackage.is0x08SuccessMaxWin[lCount_MaxWin])
					{
						globalVariable.tPackage.is0x08SuccessMaxWin[lCount_MaxWin] = false;
					}
				}
				catch(Exception e)
				{
					
				}
				
				// The header type byte is still 0x08; only the body call gets 0x02 instead of
				// 0x08.
				int iIndex = globalVariable.tPackage.mTceHeader0x0002.ReadByte((byte) 0x08, data, 0, globalVariable.tPackage.lCount_MaxWin);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x02, data, iIndex);

				Log.d("bms", "超速iIndex:" + iIndex);
				writeToSDFile("範例超速回報發送", data, iIndex);
				// Sent through TCE_Command_MaxWin rather than TCE_Command, with the same length
				// and 5000 arguments.
				globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);

				// Net effect is always true after the send, matching the front-door sender.
				if (!globalVariable.isCanSend)
				{
					globalVariable.isCanSend = true;
				}
				// Each over-speed send replaces this field with a fresh follower thread.
				mThread_ChangeOverSpeed = new Thread(runChangeOverSpeed);
				mThread_ChangeOverSpeed.start();
			}
		}
	};

	private Runnable runChangeOverSpeed = new Runnable()
	{
		@Override
		public void run()
		{
			// OverSpeed is false during the pause and ends true either way, the same pattern as
			// the front-door follower.
			globalVariable.OverSpeed = false;
			globalVariable.Sleep(1000);
			if (!globalVariable.OverSpeed)
			{
				globalVariable.OverSpeed = true;
			}

		}
	};

	/*
	 * Builds and sends two event reports as message 0x08 packets: an over-speed report (event type 1,
	 * value 100) and an over-RPM report (event type 0, value 3000). Each sender fills the event body
	 * and header from the voucher's route data and the configured driver ID, and uses fixed fallback
	 * values when a field is missing or cannot be parsed. It then advances its own 0 to 99 sequence
	 * counter, packs header and body into one buffer, records it to a file and hands it to the socket.
	 * After sending, it starts a short thread that holds the matching flag (OverSpeed or OverRPM)
	 * false for one second. Both senders overwrite the same MsgID08 and header objects in tPackage
	 * before packing.
	 */
	/**
	 * Keeps no state of its own beyond the two restore-thread handles; everything it reads and writes
	 * lives in globalVariable.
	 */
	
	//超速回報發送, 並開啟thread讓旗標回到原來的狀態
	private Runnable runSendOverSpeed=new Runnable(){

		// Does nothing unless tPackage.isRegister is true: no packet, no flag change and no
		// restore thread.
		public void run() {
			if (globalVariable.tPackage.isRegister){
				// isCanSend stays false for the whole build-and-send and is set back only after
				// TCE_Command returns.
				globalVariable.isCanSend=false;
				
				//事件類別
				globalVariable.tPackage.MsgID08.ec0002.EventType=1;
				//事件數值: 100 KM / h
				globalVariable.tPackage.MsgID08.ec0002.Value=100;
				//站序, 轉換失敗時改用站序索引
				try
				{
					// Station text comes from the voucher entry at iStationIndex; non-numeric
					// text, a null field or an out-of-range index all land in the catch, so index
					// 3 holding "abc" yields StationID 3.
					globalVariable.tPackage.MsgID08.ec0002.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序);
				}
				catch(Exception ex)
				{
					globalVariable.tPackage.MsgID08.ec0002.StationID = globalVariable.iStationIndex;
				}
				try
				{
					// Route ID is always read from entry 0, not from the current station entry.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				}
				catch(Exception ex)
				{
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try
				{
					//把往返代碼也帶入
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
					{
						// Only the exact text "R" gives direction 2; any other text gives 1, and a
						// null field throws into the catch, which also gives 1.
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 1;//正向
					}
				}
				catch(Exception ex)
				{
					globalVariable.tPackage.MsgID08.RouteDirect = 1;//正向
				}
				//需要把段別帶入
				try
				{
					// Each branch letter maps to its ASCII code, so "A" gives 65, "C" gives 67 and
					// "Z" gives 90. Only a single uppercase letter matches; lowercase, longer or
					// empty text falls to 48, the code of '0', and a null field reaches 48 through
					// the catch.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 79;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					}
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					}
					else
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
					}
				}
				catch(Exception ex)
				{
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				//需要把司機員號帶入
				try
				{
					// Driver ID is parsed as a long from the configured text; any parse failure
					// uses the fixed value instead.
					globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				}
				catch(Exception ex)
				{
					globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = 40058L;
				}
				//收到的訊息封包的客戶代碼
				globalVariable.tPackage.mTceHeader0x0002.CustomerID0x0002 = globalVariable.CustomerIDRecv;
				//收到的訊息封包的車機代碼
				globalVariable.tPackage.mTceHeader0x0002.CarID0x0002 = globalVariable.CarIDRecv;
				// A new 1024-byte buffer per send; header and body together must fit in it.
				byte[] bufferRecv4 = new byte[1024];
				//更新SequenceNumber
				if (globalVariable.tPackage.lCount == 99){
					globalVariable.tPackage.lCount = -1;
				}
				globalVariable.tPackage.lCount++;

				int iLCount = 0;
				// In every case iLCount ends equal to lCount; when lCount is 0 the branch is
				// skipped, but 0 already matches.
				if (iLCount != globalVariable.tPackage.lCount){
					iLCount = globalVariable.tPackage.lCount;
				}				
				Log.d("bms", "lCount:"+iLCount);
				
				try{
					// Clears the success flag for this sequence slot before sending, so the slot
					// reads false until something sets it again. Any exception here, such as an
					// index past the array, is swallowed and the send goes on.
					if (globalVariable.tPackage.is0x08SuccessPTX[iLCount] == true){
						globalVariable.tPackage.is0x08SuccessPTX[iLCount] = false;
					}		
				}catch(Exception e){
					
				}
				
				//從0x08開始, 封包
				int iIndex = globalVariable.tPackage.mTceHeader0x0002.ReadByte((byte)0x08, bufferRecv4, 0, globalVariable.tPackage.lCount);
				//再加上訊息內容, 封包
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(2, bufferRecv4, iIndex);
				// The header packer's return value is the start offset for the body, and the body
				// packer's return value is the total packet length, logged here and used as the
				// length for the file record and the send.
				Log.d("bms", "超速iIndex:"+iIndex);	
				// The packet is recorded before transmission, so a record exists even if sending
				// fails.
				writeToSDFile("超速回報發送", bufferRecv4, iIndex);
				//進行封包傳遞
				globalVariable.clsSocket.TCE_Command(bufferRecv4, iIndex,5000);
				
				// If TCE_Command throws, this line and the restore thread are never reached and
				// isCanSend stays false.
				globalVariable.isCanSend=true;
				
				//開啟一個thread, 讓旗標先變成false再回復
				mThread_ChangeOverSpeed = new Thread(runChangeOverSpeed);
				// A new thread is started on every send; earlier ones are not stopped and may
				// still be sleeping.
				mThread_ChangeOverSpeed.start();
			}
		}};
		
		//超轉回報發送, 並開啟thread讓旗標回到原來的狀態
		private Runnable runSendOverRPM_MaxWin=new Runnable(){

			public void run() {
				// Gated by isRegister_MaxWin, independent of the over-speed sender's isRegister.
				if (globalVariable.tPackage.isRegister_MaxWin){
					// The guarded set has the same effect as an unconditional one: isCanSend is
					// false during the send.
					if (globalVariable.isCanSend) {
						globalVariable.isCanSend = false;
					}				

					//事件類別
					globalVariable.tPackage.MsgID08.ec0002.EventType=0;
					//事件數值: 3000 RPM
					globalVariable.tPackage.MsgID08.ec0002.Value=3000;
					//站序, 轉換失敗時改用站序索引
					try
					{
						// Field filling matches the over-speed sender; only event type 0 and value
						// 3000 differ, and they are written into the same MsgID08 object.
						globalVariable.tPackage.MsgID08.ec0002.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序);
					}
					catch(Exception ex)
					{
						globalVariable.tPackage.MsgID08.ec0002.StationID = globalVariable.iStationIndex;
					}
					try
					{
						globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
					}
					catch(Exception ex)
					{
						// Same fixed route fallback as the over-speed sender.
						globalVariable.tPackage.MsgID08.RouteID = 2088;
					}
					try
					{
						//把往返代碼也帶入
						if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
						{
							globalVariable.tPackage.MsgID08.RouteDirect = 2;
						}
						else
						{
							globalVariable.tPackage.MsgID08.RouteDirect = 1;//正向
						}
					}
					catch(Exception ex)
					{
						globalVariable.tPackage.MsgID08.RouteDirect = 1;//正向
					}
					//需要把段別帶入
					try
					{
						// Same letter-to-ASCII mapping: "B" gives 66, and anything that is not a
						// single uppercase letter gives 48.
						if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 65;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 66;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 67;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 68;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 69;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 70;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 71;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 72;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 73;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 74;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 75;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 76;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 77;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 78;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 79;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 80;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 81;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 82;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 83;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 84;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 85;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 86;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 87;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 88;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 89;
						}
						else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 90;
						}
						else
						{
							globalVariable.tPackage.MsgID08.RouteBranch = 48;
						}
					}
					catch(Exception ex)
					{
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
					}
					//需要把司機員號帶入
					try
					{
						// Same driver ID source and fallback as the over-speed sender.
						globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
					}
					catch(Exception ex)
					{
						globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = 40058L;
					}
					//收到的訊息封包的客戶代碼
					globalVariable.tPackage.mTceHeader0x0002.CustomerID0x0002 = globalVariable.CustomerIDRecv;
					//收到的訊息封包的車機代碼
					globalVariable.tPackage.mTceHeader0x0002.CarID0x0002 = globalVariable.CarIDRecv;
					// Separate buffer, sized the same as in the over-speed sender.
					byte[] bufferRecv4 = new byte[1024];
					//更新SequenceNumber
					if (globalVariable.tPackage.lCount_MaxWin == 99){
						globalVariable.tPackage.lCount_MaxWin = -1;
					}
					globalVariable.tPackage.lCount_MaxWin++;

					int iLCount = 0;
					if (iLCount != globalVariable.tPackage.lCount_MaxWin){
						iLCount = globalVariable.tPackage.lCount_MaxWin;
					}				
					Log.d("bms", "lCount_MaxWin:"+iLCount);
					
					try{
						// Clears the slot in is0x08SuccessMaxWin, not is0x08SuccessPTX, so the two
						// streams track success separately.
						if (globalVariable.tPackage.is0x08SuccessMaxWin[iLCount] == true){
							globalVariable.tPackage.is0x08SuccessMaxWin[iLCount] = false;
						}		
					}catch(Exception e){
						
					}	
					
					//從0x08開始, 封包
					int iIndex = globalVariable.tPackage.mTceHeader0x0002.ReadByte((byte)0x08, bufferRecv4, 0, globalVariable.tPackage.lCount_MaxWin);
					//再加上訊息內容, 封包
					iIndex = globalVariable.tPackage.MsgID08.ReadByte(2, bufferRecv4, iIndex);
					// iIndex again holds the full packet length built from the header offset plus
					// body.
					Log.d("bms", "超轉iIndex:"+iIndex);	
					writeToSDFile("範例公司超轉回報發送", bufferRecv4, iIndex);
					//進行封包傳遞
					globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4, iIndex, 5000);
					
					// Restores isCanSend only after the send returns; an exception from the send
					// skips this and the restore thread.
					if (globalVariable.isCanSend == false){
						globalVariable.isCanSend = true;				
					}
					
					//開啟一個thread, 讓旗標先變成false再回復
					mThread_ChangeOverRPM = new Thread(runChangeOverRPM);
					// As with over-speed, each report starts a fresh restore thread and the field
					// keeps only the last one.
					mThread_ChangeOverRPM.start();
				}
			}};

	//超轉旗標先設為false, 一秒後若未被改變則回復為true
	private Runnable runChangeOverRPM=new Runnable() {
		
		// Mirrors the over-speed restore: OverRPM is held false for one second, then set back to
		// true if nothing else changed it.
		public void run() {
			globalVariable.OverRPM	= false;
			globalVariable.Sleep(1000);
			if (globalVariable.OverRPM	== false) {
				globalVariable.OverRPM	= true;
			}
		}};	

	/*
	 * Builds binary report packets for an in-vehicle unit and sends them over sockets held in shared
	 * global state, with each job wrapped as a Runnable. The registration jobs write a header and a
	 * MsgID00 body into a 1024-byte buffer, log it and send it with a 10000 timeout. They differ only
	 * in RegType, the flag they check and the socket call they use. The over-RPM job fills a MsgID08
	 * body from the first voucher entry and the config, advances a 0..99 packet counter and sends. It
	 * then starts a second thread that holds OverRPM false around a Sleep(1000) and sets it back to
	 * true. All counters, flags and builders live on globalVariable and are shared with whatever code
	 * runs these jobs.
	 */
	//特殊車機定時回報註冊
	private Runnable runTceBusTwice = new Runnable()
    {
        public void run()
        {
        	// Does nothing until registration is flagged; the close jobs and the over-RPM job use
        	// the same guard.
        	if(globalVariable.tPackage.isRegister == true)
        	{
        		// data is the outgoing packet and RecvData takes the reply; both are allocated
        		// fresh on every run, so nothing carries over between sends.
        		byte []data = new byte[1024];
        		byte []RecvData = new byte[1024];
        		
        		try
            	{
        			// A driver ID that is null or not numeric makes Long.valueOf throw, and the
        			// catch substitutes the fixed fallback 40058 instead of abandoning the
        			// registration.
        			globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
            	}
            	catch(Exception ex)
            	{
            		globalVariable.tPackage.mTceHeaderInit.DriverIDInit = 40058L;
            	}
        		// RegType 1 is used for this repeat registration; the close jobs below send 0 with
        		// the same layout.
        		globalVariable.tPackage.MsgID00.RegType = 1;
        		Log.d("bmsdev", "非第一次註冊");
        		// The header goes first at offset 0 with message type 0x00 and count 0. The int it
        		// returns is the offset where MsgID00 writes its body, and the end offset MsgID00
        		// returns becomes the packet length for logging and sending.
        		int iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte)0x00, data, 0, 0);
        		iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
        		Log.d("bmsdev", "註冊iIndex:" + iIndex);
        		writeToSDFile("註冊發送", data, iIndex);
        		// Sends iIndex bytes and waits up to 10000 for a reply in RecvData; the return
        		// value is only logged here.
        		int iRet = globalVariable.clsSocket.TCE_CommandInit(data, iIndex, RecvData, 10000);
        		Log.d("bmsdev", "iRet:" + iRet);
        	}
        }
    };
    
    //特殊車機定時回報註冊
    private Runnable runTceBusTwice_MaxWin = new Runnable()
    {
        public void run()
        {
        	// Follows the same sequence as runTceBusTwice, but is gated by isRegister_MaxWin and
        	// sent through the separate _MaxWin call, so the two registrations are switched on
        	// independently.
        	if(globalVariable.tPackage.isRegister_MaxWin == true)
        	{
        		byte []data = new byte[1024];
        		byte []RecvData = new byte[1024];
        		
        		try
            	{
        			globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
            	}
            	catch(Exception ex)
            	{
            		globalVariable.tPackage.mTceHeaderInit.DriverIDInit = 40058L;
            	}
        		globalVariable.tPackage.MsgID00.RegType = 1;
        		Log.d("bmsdev", "非第一次註冊");
        		int iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte)0x00, data, 0, 0);
        		iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
        		Log.d("bmsdev", "註冊iIndex:" + iIndex);
        		writeToSDFile("Acme註冊發送", data, iIndex);
        		// The return value is logged, but RecvData is never written out in this variant.
        		int iRet = globalVariable.clsSocket.TCE_CommandInit_MaxWin(data, iIndex, RecvData, 10000);
        		Log.d("bmsdev", "iRet:" + iRet);
        	}
        }
    };
	
	//特殊車機定時回報註冊
	private Runnable runTceBusClose = new Runnable()
    {
        public void run()
        {
        	if(globalVariable.tPackage.isRegister == true)
        	{
        		byte []data = new byte[1024];
        		byte []RecvData = new byte[1024];
        		
        		try
            	{
        			globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
            	}
            	catch(Exception ex)
            	{
            		globalVariable.tPackage.mTceHeaderInit.DriverIDInit = 40058L;
            	}
        		// RegType 0 separates this shutdown report from the repeat registration; the
        		// header and body are otherwise built the same way.
        		globalVariable.tPackage.MsgID00.RegType = 0;
        		Log.d("bmsdev", "關機定時回報註冊");
        		int iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte)0x00, data, 0, 0);
        		iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
        		Log.d("bmsdev", "關機定時回報註冊iIndex:" + iIndex);
        		writeToSDFile("關機定時回報註冊發送", data, iIndex);
        		int iRet = globalVariable.clsSocket.TCE_CommandClose(data, iIndex, RecvData, 10000);
        		Log.d("bmsdev", "iRet:" + iRet);
        		
        		// The reply is recorded only when the socket call returns exactly 68; any other
        		// return leaves just the log line.
        		if(iRet == 68)
        		{
        			writeToSDFile("關機定時回報註冊接收", RecvData, iRet);
        		}
        	}
        }
    };
  	
	//特殊車機定時回報註冊
	private Runnable runTceBusCloseTest = new Runnable()
    {
        public void run()
        {
        	if(globalVariable.tPackage.isRegister == true)
        	{
        		byte []data = new byte[1024];
        		byte []RecvData = new byte[1024];
        		
        		try
            	{
        			globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
            	}
            	catch(Exception ex)
            	{
            		globalVariable.tPackage.mTceHeaderInit.DriverIDInit = 40058L;
            	}
        		// Builds the same RegType 0 packet as runTceBusClose but sends it through the test
        		// call.
        		globalVariable.tPackage.MsgID00.RegType = 0;
        		Log.d("bmsdev", "關機定時回報註冊測試");
        		int iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte)0x00, data, 0, 0);
        		iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
        		Log.d("bmsdev", "關機定時回報註冊測試iIndex:" + iIndex);
        		writeToSDFile("關機定時回報註冊測試發送", data, iIndex);
        		int iRet = globalVariable.clsSocket.TCE_CommandCloseTest(data, iIndex, RecvData, 10000);
        		Log.d("bmsdev", "iRet:" + iRet);
        		
        		if(iRet == 68)
        		{
        			writeToSDFile("關機定時回報註冊測試接收", RecvData, iRet);
        		}
            	// After the test exchange, the second socket is closed here, which the non-test
            	// close job does not do.
            	globalVariable.clsSocket.CloseSocket2();
        	}
        }
    };
	
  //監控轉速，超轉發送
    private Runnable runSendOverRPM = new Runnable()
    {
        public void run()
        {
        	if(globalVariable.tPackage.isRegister == true)
        	{
        		// isCanSend stays false while the over-RPM packet is built and sent, and is
        		// restored to true only after TCE_Command returns.
        		globalVariable.isCanSend = false;
	        	// EventType and Value are the same fixed values on every over-RPM report.
	        	globalVariable.tPackage.MsgID08.ec0002.EventType = 0;
	        	globalVariable.tPackage.MsgID08.ec0002.Value = 3000;
	        	try
	        	{
	        		// The station ID is parsed from the current station's sequence string. If that
	        		// fails through a bad index, a null or non-numeric text, the raw iStationIndex
	        		// is sent instead; for example, index 4 with an unparsable entry sends 4.
	        		globalVariable.tPackage.MsgID08.ec0002.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序);
		        }
		        catch(Exception ex)
		        {
		        	globalVariable.tPackage.MsgID08.ec0002.StationID = globalVariable.iStationIndex;
		        }
	        	
	        	try
            	{
	        		// The route ID comes from the first voucher entry, and any failure falls back
	        		// to 2088.
	        		globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
            	}
            	catch(Exception ex)
            	{
            		globalVariable.tPackage.MsgID08.RouteID = 2088;
            	}
            	
		        try
		        {
		        	// Only "R" gives direction 2. Any other string, or a null entry caught below,
		        	// gives 1.
		        	if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
			        {
		        		globalVariable.tPackage.MsgID08.RouteDirect = 2;
			        }
		        	else
		        	{
		        		globalVariable.tPackage.MsgID08.RouteDirect = 1;
		        	}
		        }
		        catch(Exception ex)
		        {
		        	globalVariable.tPackage.MsgID08.RouteDirect = 1;
		        }
		        
		        try
		        {
		        	// Branch letters A through Z map to their ASCII codes 0x41 through 0x5A, so
		        	// "C" becomes 0x43. Matching is case-sensitive, so "c", an empty string or a
		        	// longer string falls to the 0x30 default, as does a null through the catch.
		        	if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
		        	}
		        	else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
		        	}
		        	else
		        	{
		        		globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
		        	}
		        }
		        catch(Exception ex)
		        {
		        	globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
		        }
	        	
	        	try
            	{
	        		// Uses the same parse-or-fallback rule as the registration jobs, but writes
	        		// into the 0x0002 header.
	        		globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
            	}
            	catch(Exception ex)
            	{
            		globalVariable.tPackage.mTceHeader0x0002.DriverID0x0002 = 40058L;
            	}
        		// Customer and car IDs are copied from values received earlier, not from the
        		// config.
        		globalVariable.tPackage.mTceHeader0x0002.CustomerID0x0002 = globalVariable.CustomerIDRecv;
        		globalVariable.tPackage.mTceHeader0x0002.CarID0x0002 = globalVariable.CarIDRecv;
        		
        		byte []data = new byte[1024];
        		
        		// packet counter cycles through 0..99
        		if(globalVariable.tPackage.lCount == 99)
        		{
        			globalVariable.tPackage.lCount = -1;
        		}
        		globalVariable.tPackage.lCount++;
        		
        		// iCheckCount always ends equal to lCount: it starts at 0 and is replaced whenever
        		// lCount differs, so lCount 7 gives 7 and lCount 0 leaves 0.
        		int iCheckCount = 0;
        		if(iCheckCount != globalVariable.tPackage.lCount)
        		{
        			iCheckCount = globalVariable.tPackage.lCount;
        		}
        		Log.d("bmsdev", "lCount:" + iCheckCount);
        		
        		// Clears the success flag stored for this counter slot before the packet with that
        		// number is sent; the empty catch swallows an index outside the array.
        		try
        		{
        			if(globalVariable.tPackage.is0x08SuccessPTX[iCheckCount] == true)
        			{
        				globalVariable.tPackage.is0x08SuccessPTX[iCheckCount] = false;
        			}
        		}
        		catch(Exception ex)
        		{
        			
        		}
        		
        		// Header type 0x08 carries the current counter. The body is written with argument
        		// 2 from the returned offset, and the final offset is the length that gets sent.
        		int iIndex = globalVariable.tPackage.mTceHeader0x0002.ReadByte((byte)0x08, data, 0, globalVariable.tPackage.lCount);
        		iIndex = globalVariable.tPackage.MsgID08.ReadByte(2, data, iIndex);
        		Log.d("bmsdev", "超轉iIndex:" + iIndex);
        		writeToSDFile("超轉回報發送", data, iIndex);
        		// Sent with a 5000 timeout and no reply buffer; the return value is discarded.
        		globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
        		
        		globalVariable.isCanSend = true;
        		
        		// Starts the reset job on its own thread so that its one-second wait does not
        		// block this run.
        		mThread_ChangeOverRPM = new Thread(runChangeOverRPM);
    			mThread_ChangeOverRPM.start();
        	}
        }
    };

	/*
	 * Builds a type 8 event report as a byte frame and sends it over one of two links, using route,
	 * driver, customer and car values read from the shared globalVariable object. Each sender runnable
	 * runs the same steps in order. It checks its link's registration flag, fills the MsgID08 body and
	 * mTceHeader0x0004 header (using fixed fallbacks where a source value cannot be read), advances
	 * that link's 0–99 sequence counter, and serializes header then body into a fresh buffer. It then
	 * records the frame with writeToSDFile, sends it, and starts runChangeQuickSpeedCut on a new
	 * thread. The two senders keep separate counters and success arrays but write the same MsgID08 and
	 * header objects inside tPackage, so a frame carries whatever those objects hold when its ReadByte
	 * calls run. A third runnable drops the shared QuickSpeedCut flag to false for a pause and then
	 * leaves it true.
	 */
    // Builds and sends the sudden-deceleration report (message 0x08) over the MaxWin link
    private Runnable runSendQuickSpeedCut_MaxWin = new Runnable() {
        public void run() {
            // When the MaxWin registration flag is clear, nothing is filled, counted or sent, and
            // the sequence counter is left unchanged.
            if (globalVariable.tPackage.isRegister_MaxWin) {
                // isCanSend is lowered for the whole time the frame is built and sent, and raised
                // again only after the send call returns.
                if (globalVariable.isCanSend) {
                    globalVariable.isCanSend = false;
                }
                // EventType is written on every run rather than once, because the main-link sender
                // fills the same MsgID08 object.
                globalVariable.tPackage.MsgID08.ec0004.EventType = 2;
                try {
                    // Route values come from the first voucher entry only. Integer.valueOf throws
                    // on null, empty or non-numeric text such as "12A", and a missing or null
                    // cbs[0] also throws, so each of those cases ends on the fixed fallback in the
                    // catch.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteID = 2088;
                }

                try {
                    // Only the exact string "R" gives direction 2; any other text, including "r"
                    // or "", gives 1, and a null field throws and also ends at 1.
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteDirect = 2;
                    } else {
                        globalVariable.tPackage.MsgID08.RouteDirect = 1;
                    }
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }

                try {
                    // A single uppercase letter A–Z is copied as the matching char, so "C" gives
                    // 'C'. Lowercase, longer text such as "AB", or "" fall through to '0', and a
                    // null field reaches '0' through the catch.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'A';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'B';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'C';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'D';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'E';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'F';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'G';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'H';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'I';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'J';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'K';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'L';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'M';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'N';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'O';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'P';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Q';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'R';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'S';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'T';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'U';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'V';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'W';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'X';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Y';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Z';
                    } else {
                        globalVariable.tPackage.MsgID08.RouteBranch = '0';
                    }

                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteBranch = '0';
                }


                try {
                    // The driver ID is parsed from the SD config as a decimal string; text that
                    // cannot be parsed, or a missing config, falls back to the fixed number in the
                    // catch.
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = 40058L;
                }
                // Customer and car IDs are copied straight from values received earlier and are
                // not checked here.
                globalVariable.tPackage.mTceHeader0x0004.CustomerID0x0004 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0004.CarID0x0004 = globalVariable.CarIDRecv;

                // A fresh 1024-byte buffer is allocated for each send, and the header and body
                // together must fit inside it.
                byte[] bufferRecv4 = new byte[1024];
                // Sequence counter wraps from 99 back to 0
                if (globalVariable.tPackage.lCount_MaxWin == 99) {
                    globalVariable.tPackage.lCount_MaxWin = -1;
                }

                // Trace: a counter of 99 becomes -1 and then 0, while 41 becomes 42, so a counter
                // that starts within 0–99 stays in that range.
                globalVariable.tPackage.lCount_MaxWin = globalVariable.tPackage.lCount_MaxWin + 1;

                // lCountTemp always ends equal to the counter: when the counter is 0 it keeps its
                // initial 0, and otherwise the counter is copied into it.
                int lCountTemp = 0;

                if (lCountTemp != globalVariable.tPackage.lCount_MaxWin) {
                    lCountTemp = globalVariable.tPackage.lCount_MaxWin;
                }

                Log.d("devlog", "lCount_MaxWin:" + lCountTemp);
                try {
                    // The success slot for this sequence number is cleared before sending, so any
                    // earlier result stored under the same number is forgotten. An out-of-range
                    // index or a null array throws, and the exception is ignored.
                    if (globalVariable.tPackage.is0x08SuccessMaxWin[lCountTemp]) {
                        globalVariable.tPackage.is0x08SuccessMaxWin[lCountTemp] = false;
                    }
                } catch (Exception e) {

                }
                // The header is written first, from offset 0, with message ID 8 and the current
                // counter. The index it returns is where the body starts, and the index the body
                // call returns marks the end, which then serves as the frame length.
                int iIndex = globalVariable.tPackage.mTceHeader0x0004.ReadByte((byte) 8, bufferRecv4, 0, globalVariable.tPackage.lCount_MaxWin);
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(4, bufferRecv4, iIndex);

                Log.d("devlog", "急減速iIndex:" + iIndex);
                // The frame up to iIndex is passed to writeToSDFile under a label different from
                // the main link's, so records from the two links can be told apart.
                writeToSDFile("範例急減速回報發送", bufferRecv4, iIndex);
                // Only the first iIndex bytes of the buffer go to the MaxWin send; the remaining
                // bytes stay zero and are not transmitted.
                globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4, iIndex, 5000);
                // Checking before raising the flag leaves it true after the send, just as the
                // unconditional assignment in the main-link sender does.
                if (!globalVariable.isCanSend) {
                    globalVariable.isCanSend = true;
                }
                // A new thread running runChangeQuickSpeedCut is started every time control gets
                // past the send call, and the field is overwritten with it.
                mThread_ChangeQuickSpeedCut = new Thread(runChangeQuickSpeedCut);
                mThread_ChangeQuickSpeedCut.start();


            }
        }
    };
    // Builds and sends the sudden-deceleration report (message 0x08) over the main link
    private Runnable runSendQuickSpeedCut = new Runnable() {
        public void run() {
            // The main-link sender follows the same sequence as the MaxWin sender, but it is gated
            // on the main registration flag and uses lCount and is0x08SuccessPTX, which are kept
            // apart from the MaxWin counter and array.
            if (globalVariable.tPackage.isRegister) {
                // The flag is assigned directly, without first testing its value; the resulting
                // state matches the guarded form in the MaxWin sender.
                globalVariable.isCanSend=false;
                globalVariable.tPackage.MsgID08.ec0004.EventType = 2;
                try {
                    // Same parsing and fallback rules as in the MaxWin sender: text that cannot be
                    // parsed, or a missing first voucher entry, gives the fixed route number.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteID = 2088;
                }

                try {
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteDirect = 2;
                    } else {
                        globalVariable.tPackage.MsgID08.RouteDirect = 1;
                    }
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }

                try {
                    // Same mapping as before: a single uppercase letter is copied as a char, and
                    // everything else, including a null field, becomes '0'.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'A';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'B';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'C';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'D';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'E';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'F';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'G';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'H';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'I';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'J';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'K';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'L';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'M';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'N';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'O';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'P';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Q';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'R';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'S';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'T';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'U';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'V';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'W';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'X';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Y';
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 'Z';
                    } else {
                        globalVariable.tPackage.MsgID08.RouteBranch = '0';
                    }

                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteBranch = '0';
                }


                try {
                    // Driver ID parsing and its fixed fallback match the MaxWin sender, so both
                    // links report the same driver for the same config.
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = 40058L;
                }
                globalVariable.tPackage.mTceHeader0x0004.CustomerID0x0004 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0004.CarID0x0004 = globalVariable.CarIDRecv;

                byte[] bufferRecv4 = new byte[1024];
                // Sequence counter wraps from 99 back to 0
                if (globalVariable.tPackage.lCount == 99) {
                    globalVariable.tPackage.lCount = -1;
                }

                // Same wrap as the MaxWin counter: 99 goes to 0 and 7 goes to 8, but this counter
                // advances only on main-link sends.
                globalVariable.tPackage.lCount = globalVariable.tPackage.lCount + 1;

                int lCountTemp = 0;

                if (lCountTemp != globalVariable.tPackage.lCount) {
                    lCountTemp = globalVariable.tPackage.lCount;
                }

                Log.d("devlog", "lCount:" + lCountTemp);
                try {
                    // The main link's own success array is cleared at this sequence number; the
                    // MaxWin array is not touched, so both links can reuse a number independently.
                    if (globalVariable.tPackage.is0x08SuccessPTX[lCountTemp]) {
                        globalVariable.tPackage.is0x08SuccessPTX[lCountTemp] = false;
                    }
                } catch (Exception e) {

                }
                // The counter is read again here instead of using lCountTemp; both hold the same
                // value at this point, so the logged number matches the one serialized.
                int iIndex = globalVariable.tPackage.mTceHeader0x0004.ReadByte((byte) 8, bufferRecv4, 0, globalVariable.tPackage.lCount);
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(4, bufferRecv4, iIndex);

                Log.d("devlog", "急減速iIndex:" + iIndex);
                writeToSDFile("急減速回報發送", bufferRecv4, iIndex);
                // The frame goes out through the main-link send call rather than
                // TCE_Command_MaxWin, with the same length and the same third argument.
                globalVariable.clsSocket.TCE_Command(bufferRecv4, iIndex, 5000);
                globalVariable.isCanSend=true;
                // As in the MaxWin sender, each pass starts a new runChangeQuickSpeedCut thread
                // and overwrites the shared field, which may still refer to a thread started by
                // the other sender.
                mThread_ChangeQuickSpeedCut = new Thread(runChangeQuickSpeedCut);
                mThread_ChangeQuickSpeedCut.start();


            }
        }
    };
    // Clears the quick-speed-cut flag and sets it again after one second
    private Runnable runChangeQuickSpeedCut = new Runnable() {
        public void run() {
            // Lowering the flag first gives other threads a window in which QuickSpeedCut reads
            // false.
            globalVariable.QuickSpeedCut = false;
            globalVariable.Sleep(1000);
            // The flag is set only while it is still false, so whether or not another thread set
            // it during the pause, it is true when run returns.
            if (globalVariable.QuickSpeedCut == false) {
                globalVariable.QuickSpeedCut = true;
            }
        }
    };

	/*
	 * Builds binary event reports in a 1024-byte buffer and sends them over the socket client held in
	 * globalVariable: a 0x08 message with event type 0x01 (急加速) to either the MaxWin or the PTX link,
	 * and a 0xF0 report (障礙回報) to the MaxWin link. Each send Runnable does nothing unless its link's
	 * registration flag is set. When it runs, it fills the shared message objects in
	 * globalVariable.tPackage from the first voucher entry and the config, falling back to fixed
	 * values when a field cannot be read. It then serializes header and body, passes the bytes to
	 * writeToSDFile and hands them to the socket with 5000 as the last argument. After each 0x08 send,
	 * a helper thread drops QuickSpeedAdd to false, waits, and raises it again.
	 */

//===================================================================================
    private Runnable runSendQuickSpeedAdd_MaxWin = new Runnable() {
        // Sends one 0x08 report over the MaxWin link: gated on isRegister_MaxWin, it uses
        // lCount_MaxWin, is0x08SuccessMaxWin and TCE_Command_MaxWin. It then starts the
        // QuickSpeedAdd reset thread.
        public void run() {
            if (globalVariable.tPackage.isRegister_MaxWin) {
                // isCanSend is held false from before the shared tPackage fields are rewritten
                // until the socket call at the end has returned.
                if (globalVariable.isCanSend) {
                    globalVariable.isCanSend = false;
                }

                //0x08
                globalVariable.tPackage.MsgID08.ec0004.EventType = 0x01; // 0x01:急加速
                try {
                    // Parses the route text from the first voucher entry: "12" gives 12, while
                    // null, non-numeric text or an empty cbs array throws and the catch stores
                    // 0x0838.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                }
                catch(Exception ex)
                {
                    globalVariable.tPackage.MsgID08.RouteID = 0x0838;
                }
                try {
                    // Only exactly "R" selects 0x02. Any other text gives 0x01, and a null field
                    // or a missing cbs[0] goes through the catch to 0x01 as well, so the direction
                    // always takes one of these two values.
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect = 0x02;//0x01去程, 0x02返程
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect = 0x01;//0x01去程, 0x02返程
                }
                catch (Exception e)
                {
                    globalVariable.tPackage.MsgID08.RouteDirect = 0x01;
                }

                try {
                    // A single upper-case letter maps to its ASCII code, e.g. "C" gives 0x43.
                    // Lower case, longer strings or empty text fall to the final else and get
                    // 0x30, and null reaches the same 0x30 through the catch.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x41;} //初始为0 或ascii字母
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x42;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x43;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x44;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x45;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x46;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x47;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x48;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x49;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x50;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x51;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x52;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x53;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x54;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x55;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x56;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x57;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x58;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x59;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;}
                    else {globalVariable.tPackage.MsgID08.RouteBranch = 0x30;}
                }
                catch(Exception e)
                {
                    globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }

                try
                {
                    // The driver ID is parsed as a long from the config text; null or non-numeric
                    // text falls back to 40058L.
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch(Exception ex)
                {
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = 40058L;
                }
                // Customer and car IDs are copied as they are, with no fallback, from whatever
                // globalVariable holds at this moment.
                globalVariable.tPackage.mTceHeader0x0004.CustomerID0x0004 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0004.CarID0x0004 = globalVariable.CarIDRecv;


                // Both ReadByte calls write into this buffer, and the offset they return, not the
                // array length, decides how many bytes are logged and sent.
                byte[] data = new byte[1024];
                int iCount = 0; //用於0x08計數

                // The sequence number cycles through 0 to 99. At 98 it becomes 99; at 99 it is
                // reset to -1, so the increment below yields 0.
                if (globalVariable.tPackage.lCount_MaxWin==99) //重置
                {
                    globalVariable.tPackage.lCount_MaxWin = -1;
                }
                globalVariable.tPackage.lCount_MaxWin++;

                // Whatever the branch, iCount ends up equal to the new counter value, which then
                // indexes the success array.
                if (iCount != globalVariable.tPackage.lCount_MaxWin)
                {
                    iCount = globalVariable.tPackage.lCount_MaxWin;
                }
                Log.d("tony", "lCount_MaxWin:"+iCount);

                try {
                    // Clears this sequence slot so that a true left from its previous use, 100
                    // sends earlier, is not read as belonging to the new message. Any exception
                    // here, such as an index outside the array, is swallowed and the send goes
                    // ahead.
                    if (globalVariable.tPackage.is0x08SuccessMaxWin[iCount]) {
                        globalVariable.tPackage.is0x08SuccessMaxWin[iCount] = false;
                    }
                }catch (Exception e){
                }

                int iIndex = 0;
                // The header is written first, from offset 0, with message id 0x08 and the current
                // counter; it returns the next free offset for the body.
                iIndex = globalVariable.tPackage.mTceHeader0x0004.ReadByte((byte) 0x08, data, iIndex, globalVariable.tPackage.lCount_MaxWin); //0x08
                // Appends the 0x08 body right after the header; the returned offset is the total
                // length used by the log and the send below.
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(4, data, iIndex);
                Log.d("tony", "急加速iIndex:"+iIndex);
                writeToSDFile("錨鰎急加速回報發送",data,iIndex);
                // Sends the first iIndex bytes over the MaxWin link; isCanSend is restored only
                // after this call returns.
                globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);
                if (!globalVariable.isCanSend) {
                    globalVariable.isCanSend = true;
                }
                // Each send starts a fresh thread and overwrites the field, so a thread from an
                // earlier send is no longer referenced here.
                mThread_ChangeQuickSpeedAdd = new Thread(runChangeQuickSpeedAdd);
                mThread_ChangeQuickSpeedAdd.start();
            }
        }
    };
//------PTX----------------------------------------------------------------------------
    private Runnable runSendQuickSpeedAdd = new Runnable() {
        // PTX variant, gated on isRegister and using lCount, is0x08SuccessPTX and TCE_Command.
        // isCanSend is set without checking it first, which leaves the same values as the checked
        // form in the MaxWin variant.
        public void run() {
            if (globalVariable.tPackage.isRegister) {
                globalVariable.isCanSend = false;

                //0x08
                globalVariable.tPackage.MsgID08.ec0004.EventType = 0x01; // 0x01:急加速
                try {
                    // Same route fallback as the MaxWin path: any parse failure stores 0x0838.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                }
                catch(Exception ex)
                {
                    globalVariable.tPackage.MsgID08.RouteID = 0x0838;
                }
                try {
                    // "R" gives 0x02; anything else, including null, gives 0x01.
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect = 0x02;//0x01去程, 0x02返程
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect = 0x01;//0x01去程, 0x02返程
                }
                catch (Exception e)
                {
                    globalVariable.tPackage.MsgID08.RouteDirect = 0x01;
                }

                try {
                    // Letters "A" to "Z" become 0x41 to 0x5A; anything else, or null, becomes
                    // 0x30.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x41;} //初始為0 或ascii字母
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x42;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x43;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x44;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x45;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x46;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x47;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x48;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x49;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x50;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x51;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x52;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x53;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x54;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x55;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x56;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x57;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x58;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x59;}
                    else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) { globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;}
                    else {globalVariable.tPackage.MsgID08.RouteBranch = 0x30;}
                }
                catch(Exception e)
                {
                    globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }

                try
                {
                    // Same driver fallback: unreadable config text gives 40058L.
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch(Exception ex)
                {
                    globalVariable.tPackage.mTceHeader0x0004.DriverID0x0004 = 40058L;
                }
                globalVariable.tPackage.mTceHeader0x0004.CustomerID0x0004 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0004.CarID0x0004 = globalVariable.CarIDRecv;


                byte[] data = new byte[1024];
                int iCount = 0; //用於0x08計數

                // This counter runs separately from lCount_MaxWin, so the two links number their
                // 0x08 messages independently, each cycling 99 → 0.
                if (globalVariable.tPackage.lCount==99) //重置
                {
                    globalVariable.tPackage.lCount = -1;
                }
                globalVariable.tPackage.lCount++;

                if (iCount != globalVariable.tPackage.lCount)
                {
                    iCount = globalVariable.tPackage.lCount;
                }
                Log.d("tony", "lCount:"+iCount);

                try {
                    // Clears the PTX slot for this sequence number; index or null errors are
                    // ignored.
                    if (globalVariable.tPackage.is0x08SuccessPTX[iCount]) {
                        globalVariable.tPackage.is0x08SuccessPTX[iCount] = false;
                    }
                }catch (Exception e){
                }

                int iIndex = 0;
                // The header carries lCount, so the sequence number sent is the same value that
                // indexed is0x08SuccessPTX above.
                iIndex = globalVariable.tPackage.mTceHeader0x0004.ReadByte((byte) 0x08, data, iIndex, globalVariable.tPackage.lCount); //0x08
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(4, data, iIndex);
                Log.d("tony", "急加速iIndex:"+iIndex);
                writeToSDFile("急加速回報發送",data,iIndex);
                // Sends over the PTX link with 5000 as the last argument; the next line restores
                // isCanSend only after it returns.
                globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
                globalVariable.isCanSend = true;
                // Starts the same reset thread as the MaxWin path, again replacing the field's
                // previous reference.
                mThread_ChangeQuickSpeedAdd = new Thread(runChangeQuickSpeedAdd);
                mThread_ChangeQuickSpeedAdd.start();
            }
        }
    };
    private Runnable runChangeQuickSpeedAdd = new Runnable() {
        // Lowers QuickSpeedAdd, waits through globalVariable.Sleep(1000), then raises it. When two
        // sends come closer together than that wait, their threads overlap, and the earlier one
        // can raise the flag while the later one is still waiting.
        public void run() {
            globalVariable.QuickSpeedAdd = false;
            globalVariable.Sleep(1000);
            if (!globalVariable.QuickSpeedAdd) {
                globalVariable.QuickSpeedAdd = true;
            }
        }
    };


    private Runnable runSendFault_MaxWin = new Runnable() {
        // Sends the 0xF0 report, only over the MaxWin link and only when isRegister_MaxWin is set.
        // No voucher fields are read; only the header IDs are refreshed before serializing.
        public void run() {
            if (globalVariable.tPackage.isRegister_MaxWin) {
                // As in the 0x08 path, isCanSend stays false until the socket call below has
                // returned.
                if (globalVariable.isCanSend) {
                    globalVariable.isCanSend = false;
                }

                try
                {
                    // The driver ID for the 0xF0 header is parsed the same way, with the same
                    // 40058L fallback on null or non-numeric text.
                    globalVariable.tPackage.mTceHeader0xF0.DriverID0xF0 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch(Exception ex)
                {
                    globalVariable.tPackage.mTceHeader0xF0.DriverID0xF0 = 40058L;
                }
                // The 0xF0 header has its own ID fields, so they are copied here even when the
                // 0x08 header already holds the same values.
                globalVariable.tPackage.mTceHeader0xF0.CustomerID0xF0 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0xF0.CarID0xF0 = globalVariable.CarIDRecv;

                byte[] data = new byte[1024];

                int iIndex = 0;
                // Unlike the 0x08 paths, lCount0xF0 is passed as it is and never changed in this
                // class, so consecutive reports carry the same value unless it is updated
                // elsewhere.
                iIndex = globalVariable.tPackage.mTceHeader0xF0.ReadByte((byte) 0xF0, data, iIndex, globalVariable.tPackage.lCount0xF0);
                // The body call takes no leading numeric argument, unlike MsgID08's; its returned
                // offset is the length logged and sent.
                iIndex = globalVariable.tPackage.MsgIDF0.ReadByte(data, iIndex);
                Log.d("tony", "障礙回報iIndex:"+iIndex);
                writeToSDFile("錨鰎障礙回報發送",data,iIndex);
                // Sends the first iIndex bytes over the MaxWin link with 5000 as the last
                // argument.
                globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);
                // Restores isCanSend after the send; no reset thread is started for this report.
                if (!globalVariable.isCanSend) {
                    globalVariable.isCanSend = true;
                }
            }
        }
    };

	/*
	 * Builds binary report packets from the shared state in a GlobalVariable and sends them through
	 * the socket helper, with each send wrapped as a Runnable so it can run off the calling thread. A
	 * fault report uses header type 0xF0. The two out-of-route reports use type 0x08 with a route
	 * message built from the first voucher entry: one goes through TCE_Command, and the MaxWin variant
	 * uses its own registration flag, counter, success flags and TCE_Command_MaxWin. Every sender
	 * first checks its registration flag and does nothing when that flag is false. While a sender
	 * fills the packet, the shared isCanSend flag is false, and it is set to true again after the send
	 * call returns. After an out-of-route report is sent, a new thread runs runChangeOutOfRoute, which
	 * drops the OutOfRoute flag to false, waits, and then raises it back to true.
	 */
	/**
	 * 背景執行的部份
	 */
    /**
     * Sends one fault report when tPackage.isRegister is true. It fills the 0xF0 header with the
     * driver, customer and car IDs, appends the MsgIDF0 body, writes the bytes to file and passes
     * them to TCE_Command. Unlike the out-of-route senders, it does not advance lCount0xF0 and
     * does not start a follow-up thread.
     */
    private Runnable runSendFault = new Runnable() {

        @Override
        public void run() {
            if (globalVariable.tPackage.isRegister) {
                // This flag stays false from here until the send call returns, so any code that
                // reads isCanSend sees a send in progress.
                globalVariable.isCanSend = false;
                try {
                    // The driver ID is parsed from config text. Any failure while parsing or
                    // reaching the value, such as non-numeric text or a null along the chain, is
                    // caught and 40058 is used instead.
                    globalVariable.tPackage.mTceHeader0xF0.DriverID0xF0 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeader0xF0.DriverID0xF0 = (long) 40058;
                }
                // The customer and car IDs are copied from GlobalVariable exactly as stored, with
                // no check here.
                globalVariable.tPackage.mTceHeader0xF0.CustomerID0xF0 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0xF0.CarID0xF0 = globalVariable.CarIDRecv;

                // Each send gets a fresh 1024-byte buffer, and the header and body together must
                // fit in it.
                byte[] data = new byte[1024];
                // Writes the header with type byte 0xF0 and counter lCount0xF0 at offset 0. It
                // returns the index just past the header, which is where the body begins.
                int iIndex = globalVariable.tPackage.mTceHeader0xF0.ReadByte((byte) 0xF0, data, 0, globalVariable.tPackage.lCount0xF0);
                // Appends the body after the header. The returned index is the total packet
                // length, and it is used as the byte count for both the file copy and the send.
                iIndex = globalVariable.tPackage.MsgIDF0.ReadByte(data, iIndex);
                Log.d("tony", "障礙回報iIndex:" + iIndex);
                // Only the first iIndex bytes are written to file under this label and then sent;
                // anything in the buffer past iIndex is ignored.
                writeToSDFile("障礙回報發送", data, iIndex);
                //送出障礙事件
                globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
                // The flag is restored only after TCE_Command returns, so isCanSend stays false
                // for the whole build-and-send span.
                globalVariable.isCanSend = true;
            }
        }
    };
    /**
     * 與 runSendOutOfRoute 相同，改送往 MaxWin
     */
    private Runnable runSendOutOfRoute_MaxWin = new Runnable() {

        // Builds and sends the route report over the MaxWin channel, then starts the OutOfRoute
        // toggle thread. The packet layout matches runSendOutOfRoute.
        @Override
        public void run() {
            // This run is gated only by isRegister_MaxWin; isRegister is not checked here.
            if (globalVariable.tPackage.isRegister_MaxWin) {

                // The result is the same as setting the flag to false unconditionally, since
                // isCanSend ends up false either way.
                if (globalVariable.isCanSend)
                    globalVariable.isCanSend = false;


                try {
                    // The route ID is parsed from the first voucher entry, cbs[0]. An empty cbs, a
                    // null string or non-numeric text all reach the catch, and 2088 is used.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteID = 2088;
                }
                try {
                    // Only an exact "R" gives direction 2. Any other value, including "r" or an
                    // empty string, gives 1, and a null field or a missing entry also gives 1
                    // through the catch.
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect = 2;
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect = 1;
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }
                try {
                    // Maps a single uppercase letter A to Z onto its ASCII code, so "C" becomes
                    // 0x43. The comparison is exact and case-sensitive, so "c" or "AB" falls
                    // through to the final else.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
                    } else {
                        // Any text that is not one of the 26 letters gives 0x30, which is the
                        // ASCII code for the digit '0'.
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                    }
                } catch (Exception e) {
                    // A null branch string or a missing voucher entry also gives 0x30.
                    globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }
                try {
                    // The same driver-ID rule as the fault report applies, but here the value goes
                    // into the 0x8000 header used by the route report.
                    globalVariable.tPackage.mTceHeader0x8000.DriverID0x8000 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeader0x8000.DriverID0x8000 = (long) 40058;
                }
                globalVariable.tPackage.mTceHeader0x8000.CustomerID0x8000 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x8000.CarID0x8000 = globalVariable.CarIDRecv;
                byte[] data = new byte[1024];

                // Cycles the MaxWin counter through 0 to 99. At 99 it is set to -1 so the
                // increment below gives 0, while a value of 42 simply becomes 43.
                if (globalVariable.tPackage.lCount_MaxWin == 99)
                    globalVariable.tPackage.lCount_MaxWin = -1;
                globalVariable.tPackage.lCount_MaxWin += 1;

                int iCheckCount = 0;

                // iCheckCount always ends equal to the newly advanced counter. With a counter of 0
                // the if is skipped and iCheckCount keeps its initial 0, and with a counter of 43
                // it becomes 43.
                if (iCheckCount != globalVariable.tPackage.lCount_MaxWin)
                    iCheckCount = globalVariable.tPackage.lCount_MaxWin;

                Log.d("tony", "lCount_MaxWin:" + iCheckCount);
                try {
                    // Clears the success flag in the slot for this counter value before the packet
                    // goes out, so that slot reads false from this point on. If the index is
                    // outside the array, the empty catch swallows the exception and the send still
                    // goes ahead.
                    if (globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount])
                        globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount] = false;
                } catch (Exception e) {
                }
                // The header uses type byte 0x08 and the freshly advanced counter, which is the
                // same value that indexed the success flag above.
                int iIndex = globalVariable.tPackage.mTceHeader0x8000.ReadByte((byte) 0x08, data, 0, globalVariable.tPackage.lCount_MaxWin);
                // The body is written with 0x8000 as its first argument, matching the 0x8000
                // header filled above.
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x8000, data, iIndex);
                Log.d("tony", "路線外營運回報iIndex:" + iIndex);
                writeToSDFile("範例路線外營運回報發送", data, iIndex);
                // The report goes out through the MaxWin send call instead of TCE_Command.
                globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);
                // Because the flag was forced false above, isCanSend always ends true here.
                if (!globalVariable.isCanSend)
                    globalVariable.isCanSend = true;
                //路線外營運
                mThread_ChangeOutOfRoute = new Thread(runChangeOutOfRoute);
                // Each report starts a new thread and overwrites the reference in the field;
                // earlier threads are neither stopped nor joined. Two reports sent close together
                // can therefore run their OutOfRoute toggles at the same time.
                mThread_ChangeOutOfRoute.start();
            }
        }
    };

    /**
     * 路線外營運
     */
    private Runnable runSendOutOfRoute = new Runnable() {

        // Builds the same 0x08 packet as the MaxWin variant, but it is gated on isRegister,
        // counted with lCount, flagged in is0x08SuccessPTX and sent with TCE_Command.
        @Override
        public void run() {
            if (globalVariable.tPackage.isRegister) {

                globalVariable.isCanSend = false;

                try {
                    // Uses the same fallbacks as the MaxWin variant: 2088 for the route, 1 for the
                    // direction and 0x30 for the branch whenever the voucher value is missing or
                    // unusable.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteID = 2088;
                }
                try {
                    if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect = 2;
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect = 1;
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }
                try {
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
                    } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
                    } else {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                    }
                } catch (Exception e) {
                    globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                }
                try {
                    globalVariable.tPackage.mTceHeader0x8000.DriverID0x8000 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception e) {
                    globalVariable.tPackage.mTceHeader0x8000.DriverID0x8000 = (long) 40058;
                }
                globalVariable.tPackage.mTceHeader0x8000.CustomerID0x8000 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x8000.CarID0x8000 = globalVariable.CarIDRecv;
                byte[] data = new byte[1024];

                // lCount wraps the same way as lCount_MaxWin, so 99 becomes 0 after the increment.
                // Only slots 0 to 99 of is0x08SuccessPTX are ever indexed.
                if (globalVariable.tPackage.lCount == 99)
                    globalVariable.tPackage.lCount = -1;
                globalVariable.tPackage.lCount += 1;

                int iCheckCount = 0;

                if (iCheckCount != globalVariable.tPackage.lCount)
                    iCheckCount = globalVariable.tPackage.lCount;

                Log.d("tony", "lCount:" + iCheckCount);
                try {
                    // Clears this slot before sending, and a failed index is ignored without
                    // stopping the send.
                    if (globalVariable.tPackage.is0x08SuccessPTX[iCheckCount])
                        globalVariable.tPackage.is0x08SuccessPTX[iCheckCount] = false;
                } catch (Exception e) {
                }
                // The header counter is the same lCount value used for the success-flag slot
                // above.
                int iIndex = globalVariable.tPackage.mTceHeader0x8000.ReadByte((byte) 0x08, data, 0, globalVariable.tPackage.lCount);
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x8000, data, iIndex);
                Log.d("tony", "路線外營運回報iIndex:" + iIndex);
                writeToSDFile("路線外營運回報發送", data, iIndex);
                // Sent through TCE_Command with the same byte count that was written to file.
                globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
                globalVariable.isCanSend = true;
                //路線外營運
                mThread_ChangeOutOfRoute = new Thread(runChangeOutOfRoute);
                mThread_ChangeOutOfRoute.start();
            }
        }
    };

    /**
     * 變更路線外營運
     */
    private Runnable runChangeOutOfRoute = new Runnable() {

        // Pulses OutOfRoute: it is false for the length of Sleep(1000) and then true.
        @Override
        public void run() {
            // The flag is lowered first so that any reader of OutOfRoute sees a change during the
            // wait.
            globalVariable.OutOfRoute = false;
            globalVariable.Sleep(1000);
            // If other code set the flag back to true during the wait, nothing is written here.
            // Either way, OutOfRoute ends true.
            if (!globalVariable.OutOfRoute) {
                globalVariable.OutOfRoute = true;
            }
        }
    };

	/*
	 * Builds and sends a message-ID-8 report over the socket, then briefly drops the ErrorStart flag.
	 * There are two send runnables, one for the MaxWin channel and one for the plain channel. Each one
	 * is gated on its own registration flag and fills MsgID08 route fields from the first voucher
	 * entry, using fixed fallbacks. It fills the driver, customer and car header fields, advances its
	 * own wrapping sequence counter and serializes the header followed by the message into one buffer.
	 * After sending, it starts runChangeErrorStart on a new thread. All state lives in the shared
	 * globalVariable, and isCanSend is held false while a packet is built and sent.
	 */

	/**
	 * MaxWin-channel sender; it uses isRegister_MaxWin, lCount_MaxWin, is0x08SuccessMaxWin and
	 * TCE_Command_MaxWin, all kept separate from the plain channel's counterparts.
	 */
	private Runnable runSendErrorStart_MaxWin = new Runnable() {
		@Override
		public void run() {
			// Does nothing at all, not even the ErrorStart toggle, until this channel is
			// registered.
			if (globalVariable.tPackage.isRegister_MaxWin) {
				// The flag stays false until the send call returns.
				if (globalVariable.isCanSend) {
					globalVariable.isCanSend = false;
				}
				try {
					// Integer.valueOf throws on null or non-numeric text, and a missing cbs entry
					// throws too; any of these falls back to the fixed route ID.
					globalVariable.tPackage.MsgID08.RouteID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try {
					// Only an exact "R" gives direction 2; any other text, a null field or a
					// missing entry gives 1.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					else
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				// Branch letter is sent as its ASCII code, '0' when unknown
				try {
					// For example, "C" gives 67, while "c", "AB" or an empty string reach the
					// final else and give 48; a null branch throws and is also caught as 48.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("A"))
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("B"))
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("C"))
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("D"))
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("E"))
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("F"))
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("G"))
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("H"))
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("I"))
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("J"))
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("K"))
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("L"))
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("M"))
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("N"))
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("O"))
						globalVariable.tPackage.MsgID08.RouteBranch = 79;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("P"))
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Q"))
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("R"))
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("S"))
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("T"))
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("U"))
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("V"))
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("W"))
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("X"))
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Y"))
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Z"))
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					else
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				try {
					// The driver ID text is parsed as a long; unparsable or null text uses the
					// fixed fallback instead.
					globalVariable.tPackage.mTceHeader0x0040.DriverID0x0040 = (long) Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceHeader0x0040.DriverID0x0040 = (long) 40058;
				}
				globalVariable.tPackage.mTceHeader0x0040.CustomerID0x0040 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0040.CarID0x0040 = globalVariable.CarIDRecv;

				// One buffer holds the header and the message back to back, and iIndex tracks how
				// much of it is filled.
				byte[] bufferRecv4 = new byte[1024];
				// Keeps the sequence in 0..99: at 99 it is set to -1, so the increment below
				// yields 0. For example, 98 becomes 99, and 99 becomes 0.
				if (globalVariable.tPackage.lCount_MaxWin == 99) {
					globalVariable.tPackage.lCount_MaxWin = -1;
				}

				globalVariable.tPackage.lCount_MaxWin += 1;
				// After this check the local copy always equals the shared counter, including when
				// that counter is 0.
				int lCount_MaxWin = 0;
				if (lCount_MaxWin != globalVariable.tPackage.lCount_MaxWin) {
					lCount_MaxWin = globalVariable.tPackage.lCount_MaxWin;
				}
				Log.d("tony", "lCount_MaxWin:" + lCount_MaxWin);

				try {
					// The success slot for this sequence number is reset before sending; an
					// out-of-range index or a null array is swallowed by the empty catch.
					if (globalVariable.tPackage.is0x08SuccessMaxWin[lCount_MaxWin])
						globalVariable.tPackage.is0x08SuccessMaxWin[lCount_MaxWin] = false;
				} catch (Exception e) {
				}

				// The header is written at offset 0 with message ID 8 and the sequence number and
				// returns the next offset. The message body is then appended from that offset, so
				// the final iIndex is the total packet length.
				int iIndex = globalVariable.tPackage.mTceHeader0x0040.ReadByte(
						(byte) 8, bufferRecv4, 0,
						globalVariable.tPackage.lCount_MaxWin);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(
						64, bufferRecv4,
						iIndex);
				Log.d("tony", "異常發車回報iIndex:" + iIndex);

				// Records exactly the iIndex bytes that are about to be sent, under a
				// channel-specific label.
				writeToSDFile("Acme異常發車回報發送", bufferRecv4, iIndex);

				// Only the first iIndex bytes are passed, with 5000 given as the last argument.
				globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4,
						iIndex, 5000);

				// Re-enables sending only after the send call has returned.
				if (!globalVariable.isCanSend)
					globalVariable.isCanSend = true;
				// Toggling ErrorStart runs on its own thread so this sender does not wait through
				// the pause.
				mThread_ChangeErrorStart = new Thread(runChangeErrorStart);
				mThread_ChangeErrorStart.start();
			}
		}

	};

	/**
	 * Plain-channel sender, following the same steps as the MaxWin one. It differs in its
	 * registration flag, its counter, its success array and its socket call, and it writes
	 * isCanSend unconditionally.
	 */
	private Runnable runSendErrorStart = new Runnable() {
		@Override
		public void run() {
			if (globalVariable.tPackage.isRegister) {
				globalVariable.isCanSend = false;
				try {
					// Same route ID parse and fallback as the MaxWin sender.
					globalVariable.tPackage.MsgID08.RouteID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				try {
					// Same direction rule: only "R" gives 2, and everything else, including
					// failures, gives 1.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
						globalVariable.tPackage.MsgID08.RouteDirect = 2;
					else
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				// Branch letter is sent as its ASCII code, '0' when unknown
				try {
					// Same letter mapping; unmatched text or null gives 48.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("A"))
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("B"))
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("C"))
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("D"))
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("E"))
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("F"))
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("G"))
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("H"))
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("I"))
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("J"))
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("K"))
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("L"))
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("M"))
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("N"))
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("O"))
						globalVariable.tPackage.MsgID08.RouteBranch = 79;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("P"))
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Q"))
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("R"))
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("S"))
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("T"))
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("U"))
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("V"))
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("W"))
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("X"))
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Y"))
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Z"))
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					else
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}
				try {
					// Same driver ID parse with the fixed fallback.
					globalVariable.tPackage.mTceHeader0x0040.DriverID0x0040 = (long) Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceHeader0x0040.DriverID0x0040 = (long) 40058;
				}
				globalVariable.tPackage.mTceHeader0x0040.CustomerID0x0040 = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceHeader0x0040.CarID0x0040 = globalVariable.CarIDRecv;

				byte[] bufferRecv4 = new byte[1024];
				// lCount wraps through 0..99 exactly as lCount_MaxWin does, but independently of
				// it.
				if (globalVariable.tPackage.lCount == 99) {
					globalVariable.tPackage.lCount = -1;
				}

				globalVariable.tPackage.lCount += 1;
				int lCount = 0;
				if (lCount != globalVariable.tPackage.lCount) {
					lCount = globalVariable.tPackage.lCount;
				}
				Log.d("tony", "lCount:" + lCount);

				try {
					// This channel clears its slot in is0x08SuccessPTX rather than the MaxWin
					// array.
					if (globalVariable.tPackage.is0x08SuccessPTX[lCount])
						globalVariable.tPackage.is0x08SuccessPTX[lCount] = false;
				} catch (Exception e) {
				}

				// Header first, then the message appended at the returned offset; iIndex ends as
				// the total length.
				int iIndex = globalVariable.tPackage.mTceHeader0x0040.ReadByte(
						(byte) 8, bufferRecv4, 0,
						globalVariable.tPackage.lCount);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(
						64, bufferRecv4,
						iIndex);
				Log.d("tony", "異常發車回報iIndex:" + iIndex);

				// The label differs from the MaxWin one, which keeps the two channels apart in the
				// written records.
				writeToSDFile("異常發車回報發送", bufferRecv4, iIndex);

				// Sends the iIndex-byte packet through the plain-channel command.
				globalVariable.clsSocket
						.TCE_Command(bufferRecv4, iIndex, 5000);
				
				// Sending is re-enabled only after the send call has returned.
				globalVariable.isCanSend = true;
				mThread_ChangeErrorStart = new Thread(runChangeErrorStart);
				mThread_ChangeErrorStart.start();
			}
		}

	};

	/**
	 * Clears ErrorStart, waits through globalVariable.Sleep(1000) and then sets it back to true,
	 * so any send leaves the flag false for the length of that pause.
	 */
	private Runnable runChangeErrorStart = new Runnable() {
		@Override
		public void run() {
			globalVariable.ErrorStart = false;
			globalVariable.Sleep(1000);
			// The check only skips a redundant write; the flag ends up true either way.
			if (!globalVariable.ErrorStart)
				globalVariable.ErrorStart = true;
		}
	};

	/*
	 * Builds and sends an event report with message ID 0x08 in two variants that share the same steps.
	 * Each variant first checks its own registration flag. It then fills MsgID08 with event, route,
	 * direction and branch values taken from the first clsVaoucher.cbs entry, and fills the 0x0010
	 * header with driver, customer and car IDs. Next it advances its own 0–99 sequence counter and
	 * encodes the header, then the body, into one buffer. It writes that buffer to a file and sends it
	 * through clsSocket, then starts a thread that briefly clears and restores
	 * globalVariable.ErrorMove.
	 */
	/**
	 * All state lives in the shared globalVariable, so both runnables write the same MsgID08 and
	 * mTceHeader0x0010 objects. The _MaxWin variant differs only in its registration flag, counter,
	 * success array, log label and socket method.
	 */
    /**
     * MaxWin variant: guarded by isRegister_MaxWin, counted with lCount_MaxWin, tracked in
     * is0x08SuccessMaxWin and sent with TCE_Command_MaxWin.
     */
    private Runnable runSendErrorMove_MaxWin=new Runnable(){
        public void run() {

            // When not registered the runnable does nothing at all: no counter step, no send and
            // no ErrorMove thread.
            if(globalVariable.tPackage.isRegister_MaxWin){
                if(globalVariable.isCanSend){
                    // The check before the write changes nothing, because isCanSend ends false
                    // either way; it is lowered for the whole build-and-send and raised again
                    // after the send call.
                    globalVariable.isCanSend=false;
                }

                // These two event fields are set on every run, so a previous report's values never
                // carry over into this one.
                globalVariable.tPackage.MsgID08.ec0010.EventFlag=1;
                globalVariable.tPackage.MsgID08.ec0010.EventType=2;

                try {
                    // Integer.valueOf throws on a null, empty or non-numeric string, and cbs may
                    // be null or empty; any such exception lands in the catch below.
                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID );
                }
                catch (Exception ex){
                    // Fixed fallback route used whenever the first entry's route text cannot be
                    // parsed or reached.
                    globalVariable.tPackage.MsgID08.RouteID=2088;
                }

                try{
                    // Only an exact "R" gives 0x02; any other text gives 0x01, and a null field
                    // throws into the catch, which also gives 0x01.
                    if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect=0x02;//返程
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect=0x01;//去程
                }
                catch (Exception ex){
                    // Same value as the non-"R" branch, so a missing entry is encoded like an
                    // outbound direction.
                    globalVariable.tPackage.MsgID08.RouteDirect=0x01;
                }
                try{
                    // Each single uppercase letter A–Z maps to its ASCII code, so "A" gives 0x41
                    // and "Z" gives 0x5A; the match is case-sensitive, so "a" or "AB" falls
                    // through to the final else.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
                    }
                    else
                    {
                        // 0x30 is ASCII '0' and is used for any text that is not one uppercase
                        // letter.
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                    }

                }catch (Exception ex){
                    // A null branch string or an unreachable entry also yields ASCII '0', the same
                    // as unmatched text.
                    globalVariable.tPackage.MsgID08.RouteBranch=0x30;
                }
                try{
                    // Long.valueOf throws on text that is not a plain integer, such as an empty
                    // string, and the catch then supplies a fixed driver ID.
                    globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 =Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch(Exception ex){
                    // Fixed fallback driver ID written into the header when the configured one
                    // cannot be parsed.
                    globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 =Long.valueOf(40058);
                }

                // Customer and car IDs are copied as they stand from the values already held in
                // globalVariable, with no parsing or fallback.
                globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0010.CarID0x0010 = globalVariable.CarIDRecv;

                // The encoded message must fit in these 1024 bytes; iIndex after encoding gives
                // the used length.
                byte[] data = new byte[ 1024 ] ;
                int iCheckCount =0;
                // Wraps the counter before incrementing, so the sequence runs 0,1,…,99,0; for
                // example 99 becomes -1 and then 0, and 42 becomes 43.
                if ( globalVariable.tPackage.lCount_MaxWin == 99 )
                { globalVariable.tPackage.lCount_MaxWin = -1; }
                globalVariable.tPackage.lCount_MaxWin ++ ;
                // iCheckCount always ends equal to the new counter value; when the counter is 0
                // the test is false and iCheckCount stays 0, which is the same value.
                if ( iCheckCount != globalVariable.tPackage.lCount_MaxWin )
                { iCheckCount = globalVariable.tPackage.lCount_MaxWin; }
                Log.d("tony", "lCount_MaxWin:" +iCheckCount);
                try {
                    // Clears the success slot for this sequence number before sending, so any
                    // earlier success recorded at that slot is not counted for the new message;
                    // any exception, such as a short or null array, is ignored and sending goes
                    // on.
                    if( globalVariable.tPackage.is0x08SuccessMaxWin[ iCheckCount ] == true )
                    { globalVariable.tPackage.is0x08SuccessMaxWin[ iCheckCount ] = false; }
                } catch ( Exception d ){  }

                // Encodes the header with message ID 0x08 and the current sequence number starting
                // at offset 0, and returns the offset where the body must begin.
                int iIndex = globalVariable.tPackage.mTceHeader0x0010.ReadByte((byte)0x08,data,0,globalVariable.tPackage.lCount_MaxWin);
                // The body is encoded right after the header, and the returned offset becomes the
                // total message length used for the file write and the send.
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x10,data,iIndex);
                Log.d("tony", "車輛異常移動回報iIndex:" +iIndex);

                // The file record is written before the socket send, so a message is logged even
                // if the send fails or blocks.
                writeToSDFile( "銓鼎車輛異常移動回報發送", data, iIndex);
                // Only the first iIndex bytes of the buffer are passed on, together with the value
                // 5000.
                globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);

                // Raises isCanSend again only after the send call has returned.
                if( globalVariable.isCanSend == false )
                { globalVariable.isCanSend = true; }

                // Each successful send starts a fresh thread, so repeated reports within the pause
                // can run several ErrorMove threads at once.
                mThread_ChangeErrorMove=new Thread(runChangeErrorMove);
                mThread_ChangeErrorMove.start();
            }
        }
    };
    /**
     * Standard variant: guarded by isRegister, counted with lCount, tracked in is0x08SuccessPTX
     * and sent with TCE_Command; otherwise its steps match the MaxWin variant above.
     */
    private Runnable runSendErrorMove=new Runnable(){
        public void run() {

            if(globalVariable.tPackage.isRegister){
                // Set unconditionally here, with the same effect as the guarded write in the
                // MaxWin variant.
                globalVariable.isCanSend=false;

                globalVariable.tPackage.MsgID08.ec0010.EventFlag=1;
                globalVariable.tPackage.MsgID08.ec0010.EventType=2;

                try {
                    // Same route parsing and fallback as the MaxWin variant; both variants write
                    // the same shared MsgID08 fields.
                    globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID );
                }
                catch (Exception ex){
                    globalVariable.tPackage.MsgID08.RouteID=2088;
                }

                try{
                    if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                        globalVariable.tPackage.MsgID08.RouteDirect=0x02;//返程
                    else
                        globalVariable.tPackage.MsgID08.RouteDirect=0x01;//去程
                }
                catch (Exception ex){
                    globalVariable.tPackage.MsgID08.RouteDirect=0x01;
                }
                try{
                    // Same A–Z to ASCII mapping as above, with 0x30 for anything else or on an
                    // exception.
                    if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x41;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x42;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x43;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x44;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x45;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x46;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x47;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x48;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x49;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4A;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4B;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4C;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4D;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4E;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x4F;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x50;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x51;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x52;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x53;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x54;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x55;
                    }
                    else if (  globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x56;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x57;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x58;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x59;
                    }
                    else if ( globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z") )
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x5A;
                    }
                    else
                    {
                        globalVariable.tPackage.MsgID08.RouteBranch = 0x30;
                    }

                }catch (Exception ex){
                    globalVariable.tPackage.MsgID08.RouteBranch=0x30;
                }
                try{
                    globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 =Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                }
                catch(Exception ex){
                    globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 =Long.valueOf(40058);
                }

                globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x0010.CarID0x0010 = globalVariable.CarIDRecv;

                byte[] data = new byte[ 1024 ] ;
                int iCheckCount =0;
                // This counter is separate from lCount_MaxWin, so the two variants number their
                // messages independently, each from 0 to 99.
                if ( globalVariable.tPackage.lCount == 99 )
                { globalVariable.tPackage.lCount = -1; }
                globalVariable.tPackage.lCount ++ ;
                if ( iCheckCount != globalVariable.tPackage.lCount )
                { iCheckCount = globalVariable.tPackage.lCount; }
                Log.d("tony", "lCount:" +iCheckCount);
                try {
                    // Resets the slot for this sequence number in the standard success array;
                    // errors are ignored as in the other variant.
                    if( globalVariable.tPackage.is0x08SuccessPTX[ iCheckCount ] == true )
                    { globalVariable.tPackage.is0x08SuccessPTX[ iCheckCount ] = false; }
                } catch ( Exception d ){  }

                // The header takes lCount as its sequence number, so the number sent matches the
                // success slot cleared above.
                int iIndex = globalVariable.tPackage.mTceHeader0x0010.ReadByte((byte)0x08,data,0,globalVariable.tPackage.lCount);
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(0x10,data,iIndex);
                Log.d("tony", "車輛異常移動回報iIndex:" +iIndex);

                writeToSDFile( "車輛異常移動回報發送", data, iIndex);
                // Sends through TCE_Command rather than the MaxWin socket method.
                globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);

                // Restored after the send returns, just as in the other variant.
                globalVariable.isCanSend=true;

                // Starts the same ErrorMove toggle as the MaxWin variant, replacing the thread
                // reference stored in the shared field.
                mThread_ChangeErrorMove=new Thread(runChangeErrorMove);
                mThread_ChangeErrorMove.start();
            }
        }
    };
    // Clears the error-move flag for one second, then sets it again
    private Runnable runChangeErrorMove=new Runnable(){
        // Runs on its own thread so the pause does not hold up the sending runnable that started
        // it.
        public void run() {

            // Other code that reads ErrorMove sees false for the length of the pause that follows.
            globalVariable.ErrorMove=false;
            globalVariable.Sleep(1000);
            // After the pause the flag ends true whether or not another thread set it meanwhile;
            // the check only skips writing a value that is already true.
            if(globalVariable.ErrorMove==false)
                globalVariable.ErrorMove=true;
        }
    };

	/*
	 * Builds and sends a vehicle "abnormal stop start" report (event flag 1, event type 1) over two
	 * separate channels, each through its own Runnable. Each runnable reads route data from the first
	 * voucher entry and the driver ID from the config, falling back to fixed values when they are
	 * missing or unparsable, then fills the shared header and message objects in tPackage. It advances
	 * a per-channel sequence counter from 0 to 99, clears that slot's success flag, serializes the
	 * header and then the body into one buffer, logs it to the SD file and sends it. While this runs,
	 * isCanSend is held false so the main command sender pauses.
	 */
	/**
	 * Holds two independent senders that share globalVariable, including tPackage.MsgID08 and
	 * mTceHeader0x0010, so running both at once would let one overwrite the other's fields before
	 * serialization.
	 */

	/**
	 * Report for the MaxWin channel. It uses isRegister_MaxWin, lCount_MaxWin, is0x08SuccessMaxWin
	 * and TCE_Command_MaxWin instead of the primary-channel fields.
	 */
	private Runnable runSendSaveOilStart_MaxWin = new Runnable() {
		@Override
		public void run() {
			// Does nothing until the MaxWin channel is registered, so no counter is advanced and
			// no flag is touched before then.
			if (globalVariable.tPackage.isRegister_MaxWin == true) {
				// The check is only there so the flag is cleared if it is set. The net effect is
				// always isCanSend == false until the send below finishes.
				if (globalVariable.isCanSend == true)
					// 停住主 command
					globalVariable.isCanSend = false;

				// for ec0010
				globalVariable.tPackage.MsgID08.ec0010.EventFlag = 1;
				// 異常停留開始
				globalVariable.tPackage.MsgID08.ec0010.EventType = 1;

				try
				{
					// Integer.valueOf throws on a null, empty or non-numeric route ID, and a null
					// clsVaoucher or an empty cbs also throws, so every failure lands on the fixed
					// fallback route.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				}catch (Exception e){
					globalVariable.tPackage.MsgID08.RouteID = 2088 ;
				}

				try {
					// Only the exact string "R" gives direction 2. Any other value, and a null
					// that throws, gives 1.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteDirect = 2;

					} else {
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}

				}catch (Exception e){
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}

				// 支線(A~Z) 轉為 ASCII 碼，其他為 '0'
				try {
					// Maps a single uppercase letter to its ASCII code, for example "C" gives 67.
					// Lowercase letters, longer strings and the empty string fall to the else
					// branch and give 48.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("B")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("C")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("D")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("E")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("F")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("G")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("H")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("I")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("J")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("K")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("L")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("M")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("N")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("O")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 79;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("P")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Q")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("S")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("T")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("U")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("V")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("W")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("X")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Y")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Z")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					} else {
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
					}
				}catch (Exception e){
					// A null branch string or a missing voucher entry also gives 48, the same as
					// an unknown branch.
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}

				//DriverID
				try
				{
					// Long.valueOf fails on a missing or non-numeric driver ID, and the header
					// then carries the fixed fallback ID.
					globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				}catch (Exception e)
				{
					globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 = 40058L;
				}

				//CustomerID
				globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010 = globalVariable.CustomerIDRecv;

				//CarID
				globalVariable.tPackage.mTceHeader0x0010.CarID0x0010 = globalVariable.CarIDRecv;

				// A fresh buffer on every send. The header and body are written from offset 0, and
				// only the first iIndex bytes are used afterwards.
				byte[] data = new byte[1024];

				// Keeps the sequence number in 0..99. At 99 it is set to -1 so the increment below
				// yields 0, while 5 simply becomes 6.
				if (globalVariable.tPackage.lCount_MaxWin == 99)
					globalVariable.tPackage.lCount_MaxWin = -1;

				globalVariable.tPackage.lCount_MaxWin += 1;


				// 將 Package 轉換成 ByteData

				int iCheckCount = 0;

				// After this check iCheckCount always equals the new counter value, and it is used
				// to index the success-flag array.
				if (iCheckCount != globalVariable.tPackage.lCount_MaxWin)
					iCheckCount = globalVariable.tPackage.lCount_MaxWin;

				Log.d("tony", "lCount_MaxWin:" + iCheckCount);

				// Clears this slot's success flag so that a later acknowledgement can set it again
				// for the new send. A null or too-short array throws, the exception is swallowed,
				// and sending proceeds anyway.
				try {
					// 將前次成功的Command 重設成不成功
					if (globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount] == true)
						globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount] = false;

				} catch (Exception ex) {
				}

				// Header first: the byte 8 and the current sequence number go in at offset 0.
				// ReadByte returns the next free index, so the body call must come after it.
				int iIndex = globalVariable.tPackage.mTceHeader0x0010.ReadByte(
						(byte) 8, data, 0,globalVariable.tPackage.lCount_MaxWin);
				// Appends the body right after the header. The returned index is the total byte
				// length used for both logging and sending.
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(16, data, iIndex);

				Log.d("tony", "車輛異常停留開始回報iIndex:" + iIndex);

				// Records exactly the bytes that are about to be sent, before the socket call, so
				// the record exists even if sending fails.
				writeToSDFile("示例車輛異常停留開始回報發送", data, iIndex);
				// Passes the buffer, its used length and 5000 as the timeout argument to the
				// MaxWin channel's command sender.
				globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);

				// Re-opens the main command path. An exception thrown earlier in the method would
				// skip this and leave isCanSend false.
				if (globalVariable.isCanSend == false)
					globalVariable.isCanSend = true;
			}
		}

	};

	/**
	 * Same report for the primary channel, keyed on isRegister, lCount, is0x08SuccessPTX and
	 * TCE_Command. Its message and header objects are the ones the MaxWin runnable also writes.
	 */
	private Runnable runSendSaveOilStart = new Runnable() {
		@Override
		public void run() {
			// Unlike the MaxWin version, this sets isCanSend false without checking first, with
			// the same result.
			if (globalVariable.tPackage.isRegister == true) {
				// 停住主 command
				globalVariable.isCanSend = false;


				// for ec0010
				globalVariable.tPackage.MsgID08.ec0010.EventFlag = 1;
				// 異常停留開始
				globalVariable.tPackage.MsgID08.ec0010.EventType = 1;

				try
				{
					// Any parse or lookup failure falls back to the fixed route ID, as in the
					// MaxWin runnable.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				}catch (Exception e){
					globalVariable.tPackage.MsgID08.RouteID = 2088 ;
				}

				try {
					// "R" gives direction 2. Anything else, or a null value, gives 1.
					if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteDirect = 2;

					} else {
						globalVariable.tPackage.MsgID08.RouteDirect = 1;
					}

				}catch (Exception e){
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}

				// 支線(A~Z) 轉為 ASCII 碼，其他為 '0'
				try {
					// Uses the same letter-to-ASCII mapping, for example "Z" gives 90. Unmatched
					// values give 48.
					if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 65;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("B")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 66;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("C")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 67;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("D")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 68;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("E")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 69;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("F")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 70;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("G")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 71;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("H")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 72;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("I")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 73;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("J")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 74;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("K")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 75;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("L")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 76;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("M")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 77;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("N")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 78;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("O")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 79;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("P")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 80;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Q")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 81;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("R")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 82;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("S")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 83;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("T")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 84;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("U")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 85;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("V")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 86;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("W")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 87;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("X")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 88;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Y")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 89;
					} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch
							.equals("Z")) {
						globalVariable.tPackage.MsgID08.RouteBranch = 90;
					} else {
						globalVariable.tPackage.MsgID08.RouteBranch = 48;
					}
				}catch (Exception e){
					globalVariable.tPackage.MsgID08.RouteBranch = 48;
				}

				//DriverID

				try
				{
					// A non-numeric or missing driver ID falls back to the fixed ID.
					globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				}catch (Exception e)
				{
					globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010 = 40058L;
				}
				//CustomerID

				globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010 = globalVariable.CustomerIDRecv;

				//CarID

				globalVariable.tPackage.mTceHeader0x0010.CarID0x0010 = globalVariable.CarIDRecv;

				byte[] data = new byte[1024];

				// The primary-channel counter wraps the same way, with 99 followed by 0,
				// independent of lCount_MaxWin.
				if (globalVariable.tPackage.lCount == 99)
					globalVariable.tPackage.lCount = -1;

				globalVariable.tPackage.lCount += 1;


				// 將 Package 轉換成 ByteData

				int iCheckCount = 0;

				// iCheckCount becomes the new lCount and indexes is0x08SuccessPTX.
				if (iCheckCount != globalVariable.tPackage.lCount)
					iCheckCount = globalVariable.tPackage.lCount;

				Log.d("tony", "lCount:" + iCheckCount);

				// An out-of-range or null flag array is ignored and does not block the send.
				try {
					// 將前次成功的Command 重設成不成功
					if (globalVariable.tPackage.is0x08SuccessPTX[iCheckCount] == true)
						globalVariable.tPackage.is0x08SuccessPTX[iCheckCount] = false;

				} catch (Exception ex) {
				}

				// Writes the header with the byte 8 and lCount, then returns the offset where the
				// body starts.
				int iIndex = globalVariable.tPackage.mTceHeader0x0010.ReadByte(
						(byte) 8, data, 0,globalVariable.tPackage.lCount);
				// The returned value is the full packet length.
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(16, data, iIndex);

				Log.d("tony", "車輛異常停留開始回報iIndex:" + iIndex);

				// Logs the packet under a different label from the MaxWin copy, so the two
				// channels can be told apart in the SD record.
				writeToSDFile("車輛異常停留開始回報發送", data, iIndex);
				// Sends through the primary channel with the same 5000 timeout argument.
				globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
				// Sets isCanSend unconditionally. An exception before this line leaves the main
				// sender paused.
				globalVariable.isCanSend = true;
			}
		}

	};

	/*
	 * Builds one 0x08 event frame (event flag 2, type 1) and sends it on one of two channels, each
	 * wrapped in its own Runnable. runSendSaveOilFinish_MaxWin uses the _MaxWin registration flag,
	 * sequence counter, success array and socket call, while runSendSaveOilFinish uses the plain ones.
	 * Both take route data from the first entry of clsVaoucher.cbs and the driver id from clsConfig,
	 * and fill MsgID08 and the 0x0010 header in the shared tPackage. They then serialize header then
	 * body into a 1024-byte buffer, pass it to writeToSDFile and hand it to clsSocket.
	 */

/**
 * Does nothing unless tPackage.isRegister_MaxWin is true, so no counter, flag or buffer changes
 * before registration.
 */
private Runnable runSendSaveOilFinish_MaxWin = new Runnable() {

				@Override
				public void run() {
				
					if (globalVariable.tPackage.isRegister_MaxWin) {										
						// isCanSend stays false while the frame is built and sent and is set back
						// to true at the end; the guard only skips writing false when it is
						// already false.
						if(globalVariable.isCanSend)
							globalVariable.isCanSend=false;							
						// EventFlag 2 and EventType 1 go into the shared MsgID08 event block
						// before it is serialized, and both runnables write the same pair.
						globalVariable.tPackage.MsgID08.ec0010.EventFlag=2;
						globalVariable.tPackage.MsgID08.ec0010.EventType=1;						//0x08 路線資訊						
						try {
							// A non-numeric or null route id, a null cbs or an empty cbs array all
							// throw here and fall back to 2088.
							globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);							
						}catch(Exception ee){		
							globalVariable.tPackage.MsgID08.RouteID=2088;	
						}		
						try {
							// Direction is 2 only when str往返 is exactly "R". Any other text gives
							// 1, and a null field or missing entry reaches the catch and also
							// gives 1.
							if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
								globalVariable.tPackage.MsgID08.RouteDirect=2;
							} else {
								globalVariable.tPackage.MsgID08.RouteDirect=1;								
							}
						}catch(Exception ee){
							globalVariable.tPackage.MsgID08.RouteDirect=1;									
						}						
						try {
							// Maps a single uppercase letter to its ASCII code ("A" -> 0x41, "Z"
							// -> 0x5A). Lowercase, longer or empty text takes the final else, and
							// null throws into the catch, so both give 0x30, the ASCII code of
							// '0'.
							if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
								
								globalVariable.tPackage.MsgID08.RouteBranch=0x41;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x42;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x43;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x44;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x45;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x46;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x47;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x48;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x49;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4A;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4B;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4C;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4D;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4E;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4F;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x50;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x51;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x52;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x53;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x54;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x55;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x56;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x57;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x58;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x59;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x5A;
							} else {
								globalVariable.tPackage.MsgID08.RouteBranch=0x30;
							}
						}catch(Exception ee){
							globalVariable.tPackage.MsgID08.RouteBranch=0x30;												
						}						
						//TCEHeader TCE Header (0x0010)												
						try {
							// The driver id is parsed as a long from the SD config. Parse failure
							// or a null anywhere in that chain falls back to 40058.
							globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010=Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
						} catch (Exception e) {
							globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010=(long)40058;
						}						
						// The customer and car ids are copied unchanged from values held in
						// globalVariable, with no check here.
						globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010=globalVariable.CustomerIDRecv;
						globalVariable.tPackage.mTceHeader0x0010.CarID0x0010=globalVariable.CarIDRecv;

						// A new buffer is made for each send, and both ReadByte calls write into
						// it at increasing offsets.
						byte[] bufferRecv4= new byte[1024];			
						// The sequence counter cycles through 0..99. At 99 it is set to -1 so the
						// increment gives 0, for example 98 -> 99 and 99 -> 0.
						if (globalVariable.tPackage.lCount_MaxWin == 99)
							globalVariable.tPackage.lCount_MaxWin = -1;
						globalVariable.tPackage.lCount_MaxWin++;
						// After these lines localCount always equals the just-incremented counter,
						// which is the index used for the success flag.
						int localCount = 0;
						if (localCount != globalVariable.tPackage.lCount_MaxWin)
							localCount = globalVariable.tPackage.lCount_MaxWin;
						
						Log.d("tony", "lCount_MaxWin:" + localCount);
						// Reset the success flag for this sequence number
						try {
							// Clears the flag for the number about to be reused, so a true left
							// from the previous lap with the same number no longer shows for this
							// frame. An index past the array end is swallowed by the empty catch.
							if (globalVariable.tPackage.is0x08SuccessMaxWin[localCount]) {
								globalVariable.tPackage.is0x08SuccessMaxWin[localCount] = false;
							}
						} catch (Exception e2) {
							
						}						
						// The header is written at offset 0 with message id 0x08 and the current
						// counter, and its return is the length written. That length is the offset
						// where MsgID08 appends its body, and the second return is the total
						// length used below.
						int lenCommand = globalVariable.tPackage.mTceHeader0x0010.ReadByte((byte) 0x08, bufferRecv4, 0,globalVariable.tPackage.lCount_MaxWin);
						lenCommand = globalVariable.tPackage.MsgID08.ReadByte(0x10, bufferRecv4, lenCommand);
						Log.d("tony", "車輛異常停留結束回報iIndex:" + lenCommand);	
						// The labelled record is written before the socket call, so it exists even
						// if the send throws.
						writeToSDFile("遠揚車輛異常停留結束回報發送",bufferRecv4, lenCommand);
						// Only the first lenCommand bytes of the buffer are passed on; 5000 is
						// handed through unchanged to the MaxWin socket call.
						globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4,lenCommand, 5000);
						
						if(!globalVariable.isCanSend)
							globalVariable.isCanSend=true;	
					}

				}

			};	
			
			
/**
 * Builds the same frame as the MaxWin runnable but is gated by tPackage.isRegister and uses
 * lCount, is0x08SuccessPTX and clsSocket.TCE_Command. It writes isCanSend false and then true
 * without checking its current value.
 */
private Runnable runSendSaveOilFinish = new Runnable() {

				@Override
				public void run() {
				
					if (globalVariable.tPackage.isRegister) {										
						globalVariable.isCanSend=false;							
						// These fields live in the same tPackage.MsgID08 and header objects the
						// MaxWin runnable fills, so the fill-then-serialize sequence assumes no
						// other writer changes them in between.
						globalVariable.tPackage.MsgID08.ec0010.EventFlag=2;
						globalVariable.tPackage.MsgID08.ec0010.EventType=1;						//0x08 路線資訊						
						try {
							// Same fallback rule as the MaxWin path: any failure to read or parse
							// the route id gives 2088.
							globalVariable.tPackage.MsgID08.RouteID=Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);							
						}catch(Exception ee){		
							globalVariable.tPackage.MsgID08.RouteID=2088;	
						}		
						try {
							// Only an exact "R" gives direction 2, and everything else, including
							// null, gives 1.
							if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
								globalVariable.tPackage.MsgID08.RouteDirect=2;
							} else {
								globalVariable.tPackage.MsgID08.RouteDirect=1;								
							}
						}catch(Exception ee){
							globalVariable.tPackage.MsgID08.RouteDirect=1;									
						}						
						try {
							// Same letter-to-ASCII mapping as above, with 0x30 for anything
							// unmatched or null.
							if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
								
								globalVariable.tPackage.MsgID08.RouteBranch=0x41;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x42;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x43;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x44;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x45;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x46;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x47;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x48;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x49;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4A;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4B;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4C;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4D;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4E;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x4F;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x50;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x51;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x52;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x53;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x54;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x55;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x56;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x57;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x58;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x59;
							} else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
								globalVariable.tPackage.MsgID08.RouteBranch=0x5A;
							} else {
								globalVariable.tPackage.MsgID08.RouteBranch=0x30;
							}
						}catch(Exception ee){
							globalVariable.tPackage.MsgID08.RouteBranch=0x30;												
						}						
						//TCEHeader TCE Header (0x0010)												
						try {
							// Parse failure or a null config chain falls back to 40058, as in the
							// MaxWin path.
							globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010=Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
						} catch (Exception e) {
							globalVariable.tPackage.mTceHeader0x0010.DriverID0x0010=(long)40058;
						}						
						globalVariable.tPackage.mTceHeader0x0010.CustomerID0x0010=globalVariable.CustomerIDRecv;
						globalVariable.tPackage.mTceHeader0x0010.CarID0x0010=globalVariable.CarIDRecv;

						byte[] bufferRecv4= new byte[1024];			
						// lCount cycles 0..99 separately from lCount_MaxWin, so the two channels
						// number their frames independently.
						if (globalVariable.tPackage.lCount == 99)
							globalVariable.tPackage.lCount = -1;
						globalVariable.tPackage.lCount++;
						int localCount = 0;
						if (localCount != globalVariable.tPackage.lCount)
							localCount = globalVariable.tPackage.lCount;
						
						Log.d("tony", "lCount:" + localCount);
						// Reset the success flag for this sequence number
						try {
							// Clears is0x08SuccessPTX, not the MaxWin array. An out-of-range index
							// is ignored by the empty catch.
							if (globalVariable.tPackage.is0x08SuccessPTX[localCount]) {
								globalVariable.tPackage.is0x08SuccessPTX[localCount] = false;
							}
						} catch (Exception e2) {
							
						}						
						// The header carries lCount, so the number sent matches the flag just
						// cleared.
						int lenCommand = globalVariable.tPackage.mTceHeader0x0010.ReadByte((byte) 0x08, bufferRecv4, 0,globalVariable.tPackage.lCount);
						lenCommand = globalVariable.tPackage.MsgID08.ReadByte(0x10, bufferRecv4, lenCommand);
						Log.d("tony", "車輛異常停留結束回報iIndex:" + lenCommand);	
						// The label differs from the MaxWin one, so records of the two channels
						// can be told apart.
						writeToSDFile("車輛異常停留結束回報發送",bufferRecv4, lenCommand);
						// Sent through TCE_Command rather than TCE_Command_MaxWin, with the same
						// length and 5000 argument.
						globalVariable.clsSocket.TCE_Command(bufferRecv4,lenCommand, 5000);
						
						// Set back to true only after the send call returns normally.
						globalVariable.isCanSend=true;	
					}

				}

			};	

	/*
	 * Builds and sends a departure report packet for the current station, in two Runnable variants
	 * that differ only in the registration flag, stop-number field, sequence counter, success array
	 * and socket command they use. Each run checks registration, then fills the shared MsgID08 message
	 * and mTceStationHeader objects from voucher data, config and globalVariable. It encodes the
	 * header and then the message into one 1024-byte buffer and sends that buffer twice, 500 ms apart.
	 * The isCanSend flag is held false during the sends, and three seconds later the run reads the
	 * success slot for its sequence number to log the outcome.
	 */
	/**
	 * Holds two private Runnable tasks; all the data they read and write lives in the globalVariable
	 * object, not in fields of this class.
	 */

    //MAXWIN_版本
    private Runnable runSendStationOut_MaxWin = new Runnable()
    {
        // MaxWin variant: it does nothing unless isRegister_MaxWin is true. Otherwise it runs
        // synchronously through fill, encode, two sends, a 3000 ms sleep and a result check, so it
        // blocks its thread for at least about 3.5 s plus whatever the two socket calls take.
        @Override
        public void run()
        {
            //先判斷是否有註冊
            if (globalVariable.tPackage.isRegister_MaxWin)
            {
                // Cleared before any field is filled and restored only after both sends, so
                // senders that check isCanSend hold off while this packet is built and
                // transmitted.
                globalVariable.isCanSend = false; //發送期間暫停其他送出

                try
                {
                    // StationID comes from the stop ID string of the voucher entry at
                    // iStationIndex, parsed as an int; for example "15" gives 15.
                    globalVariable.tPackage.MsgID08.ec0001.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopID); //站序
                }catch (Exception e)
                {
                    // Any failure in the lookup or parse (non-numeric text, null, an index outside
                    // cbs) falls back to the raw iStationIndex, so index 3 with text "A3" sends 3.
                    globalVariable.tPackage.MsgID08.ec0001.StationID = globalVariable.iStationIndex; //站序
                }

                // Set on every run because MsgID08 is one shared object that may still hold values
                // from an earlier packet of either variant.
                globalVariable.tPackage.MsgID08.ec0001.EventContentType = 0; //事件種類
                try
                {
                    // Route ID is always read from the first voucher entry cbs[0], not from the
                    // current station's entry.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf( globalVariable.clsVaoucher.cbs[0].strRouteID); //路線ID
                }catch (Exception e)
                {
                    // Fixed fallback used whenever cbs[0].strRouteID cannot be looked up or
                    // parsed.
                    globalVariable.tPackage.MsgID08.RouteID = 2088; //路線ID
                }

                //前後門是否有打開
                if (globalVariable.isFrontDoorOpen || globalVariable.isBackDoorOpen)
                {
                    // DoorOpen is only ever set to 1 here; when both doors are closed the field
                    // keeps whatever value it already had.
                    globalVariable.tPackage.DoorOpen = 1;
                }

                //去返程方向
                if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                {
                    // Exactly "R" in the 往返 field of cbs[0] gives direction 2; any other text,
                    // such as lowercase "r", gives 1.
                    globalVariable.tPackage.MsgID08.RouteDirect = 2;
                }else{
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }

                //RouteBranch 路線編號,支線0x41~0x5A 填入ASCII A~Z, 一般路線0x30
                if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                {
                    // Each branch stores the ASCII code of the branch letter, so "A" gives 65
                    // (0x41) and "Z" gives 90 (0x5A). The match is exact and case-sensitive, so
                    // "a" or "AB" fall through to the default.
                    globalVariable.tPackage.MsgID08.RouteBranch= 65;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 66;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 67;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 68;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 69;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 70;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 71;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 72;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 73;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 74;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 75;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 76;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 77;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 78;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 79;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 80;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 81;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 82;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 83;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 84;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 85;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 86;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 87;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 88;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 89;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 90;
                }else{
                    // Default for every value that is not a single uppercase letter A to Z: 48,
                    // the ASCII code of '0', which the comment above marks as an ordinary route.
                    globalVariable.tPackage.MsgID08.RouteBranch= 48;
                }

                //Header
                try
                {
                    // Driver ID is parsed as a long from the SD config string; on any failure the
                    // fixed value in the catch block is used instead.
                    globalVariable.tPackage.mTceStationHeader.DriverIDStation = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID); //駕駛ID
                }
                catch (Exception e)
                {
                    globalVariable.tPackage.mTceStationHeader.DriverIDStation = 40058l; //駕駛ID
                }
                // Customer and car IDs are copied from globalVariable as they stand, with no
                // check, before the header is encoded below.
                globalVariable.tPackage.mTceStationHeader.CustomerIDStation = globalVariable.CustomerIDRecv; //客戶ID
                globalVariable.tPackage.mTceStationHeader.CarIDStation = globalVariable.CarIDRecv; //車機ID

                // A fresh buffer is made on each run. The encoders write into it from offset 0,
                // and the final offset becomes the packet length, so the encoded packet must fit
                // in 1024 bytes.
                byte[] bufferRecv4 = new byte[1024];  //封包緩衝區

                /**
                 * 封包流水號，0~99 循環
                 */
                if(globalVariable.tPackage.lCount_MaxWin ==99)
                {
                    // Wrap-around: when the counter is 99 it is set to -1 so that the increment
                    // below yields 0, giving the sequence 0, 1, ..., 99, 0.
                    globalVariable.tPackage.lCount_MaxWin = -1;
                }
                // The incremented value is this packet's sequence number; it is passed to the
                // header encoder and used to index the success array.
                globalVariable.tPackage.lCount_MaxWin++;

                //初始索引
                int iCheckCount = 0;
                // Whether or not the branch is taken, iCheckCount ends equal to lCount_MaxWin: 0
                // stays 0, and 42 becomes 42.
                if(iCheckCount == globalVariable.tPackage.lCount_MaxWin)
                {

                }else{
                    iCheckCount = globalVariable.tPackage.lCount_MaxWin;
                }
                Log.d("bms_dev", "lCount_MaxWin:" + iCheckCount);

                //先把物件設定回復為false，才不會讀取到舊的值
                try {
                    // Clearing this sequence number's slot before sending means a true value read
                    // after the wait was set after this clear, not left over from the packet that
                    // used the same number 100 sequences earlier. Any exception here, such as an
                    // array shorter than the index, is ignored and sending continues.
                    if (globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount]) {
                        globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount] = false;
                    }
                }catch (Exception e)
                {

                }

                /**
                 * 加入流水號
                 */
                int iIndex = globalVariable.tPackage.mTceStationHeader.ReadByte((byte) 8, bufferRecv4, 0, globalVariable.tPackage.lCount_MaxWin);
                // The header encoder takes byte 8, the buffer, start offset 0 and the sequence
                // number, and returns an offset. The message encoder continues from that offset
                // with argument 1 and returns the end offset, which is used as the packet length.
                // The header must be written first so the message lands after it.
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(1, bufferRecv4, iIndex);

                Log.d("bms_dev", "出站iIndex:" + iIndex);

                //紀錄檔
                writeToSDFile("銓鼎出站回報發送", bufferRecv4, iIndex);

                // First transmission through the MaxWin socket command, passing the buffer, its
                // length iIndex and 5000 as the third argument.
                globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4, iIndex, 5000);
                // After this pause the same buffer is logged and sent again unchanged, so both
                // transmissions carry the same sequence number.
                globalVariable.Sleep(500); //休眠500毫秒
                //再發一次
                writeToSDFile("銓鼎出站回報發送", bufferRecv4, iIndex);
                globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4, iIndex, 5000);


                // isCanSend returns to true here, before the three-second wait, so other senders
                // may resume while this task is still waiting. After the wait the task only logs
                // the success slot's value and never resends on failure.
                if (!globalVariable.isCanSend)
                {
                    globalVariable.isCanSend = true; //恢復可送出
                }


                //等待3秒
                globalVariable.Sleep(3000);

                /**
                 * 檢查此流水號封包是否回報成功
                 */
                if(globalVariable.tPackage.is0x08SuccessMaxWin[iCheckCount]) {
                    //成功
                    Log.d("bms_dev", "銓鼎出站回報發送成功");
                } else {
                    //失敗
                    Log.d("bms_dev", "銓鼎出站回報發送失敗");
                }

            }
        }
    };


    //PTX_版本
    private Runnable runSendStationOut = new Runnable()
    {
        // PTX variant: same flow as the MaxWin task, but gated on isRegister and using lCount,
        // is0x08SuccessPTX and TCE_Command. Both tasks write the same MsgID08 and
        // mTceStationHeader objects and the shared isCanSend flag.
        @Override
        public void run()
        {
            //先判斷是否有註冊
            if (globalVariable.tPackage.isRegister)
            {
                // As in the MaxWin task, sending is paused here and resumed only after the second
                // send.
                globalVariable.isCanSend = false; //發送期間暫停其他送出

                try
                {
                    // Station number is parsed from the str站序 field of cbs[iStationIndex] rather
                    // than from strStopID; for example "7" gives 7.
                    globalVariable.tPackage.MsgID08.ec0001.StationID = Integer.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序); //站序
                }catch (Exception e)
                {
                    // Same fallback as the MaxWin task: any lookup or parse failure sends
                    // iStationIndex itself.
                    globalVariable.tPackage.MsgID08.ec0001.StationID = globalVariable.iStationIndex; //站序
                }

                globalVariable.tPackage.MsgID08.ec0001.EventContentType = 0; //事件種類
                try
                {
                    // Route ID again comes from cbs[0], with the same fixed fallback on failure.
                    globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf( globalVariable.clsVaoucher.cbs[0].strRouteID); //路線ID
                }catch (Exception e)
                {
                    globalVariable.tPackage.MsgID08.RouteID = 2088; //路線ID
                }

                //前後門是否有打開
                if (globalVariable.isFrontDoorOpen || globalVariable.isBackDoorOpen)
                {
                    // As above, DoorOpen is only set to 1 in this method and is never cleared
                    // here.
                    globalVariable.tPackage.DoorOpen = 1;
                }

                //去返程方向
                if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
                {
                    // "R" gives direction 2 and any other text gives 1, case-sensitive.
                    globalVariable.tPackage.MsgID08.RouteDirect = 2;
                }else{
                    globalVariable.tPackage.MsgID08.RouteDirect = 1;
                }

                //RouteBranch 路線編號,支線0x41~0x5A 填入ASCII A~Z, 一般路線0x30
                if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
                {
                    // Same letter-to-ASCII mapping as the MaxWin task, so "C" gives 67.
                    globalVariable.tPackage.MsgID08.RouteBranch= 65;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 66;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 67;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 68;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 69;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 70;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 71;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 72;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 73;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 74;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 75;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 76;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 77;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 78;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 79;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 80;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 81;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 82;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 83;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 84;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 85;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 86;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 87;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 88;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 89;
                }else if(globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
                {
                    globalVariable.tPackage.MsgID08.RouteBranch= 90;
                }else{
                    // A non-letter or multi-character branch value gives 48.
                    globalVariable.tPackage.MsgID08.RouteBranch= 48;
                }

                //Header
                try
                {
                    // Same driver ID parse, with the fixed fallback on failure.
                    globalVariable.tPackage.mTceStationHeader.DriverIDStation = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID); //駕駛ID
                }
                catch (Exception e)
                {
                    globalVariable.tPackage.mTceStationHeader.DriverIDStation = 40058l; //駕駛ID
                }
                // Header IDs are copied from globalVariable before encoding.
                globalVariable.tPackage.mTceStationHeader.CustomerIDStation = globalVariable.CustomerIDRecv; //客戶ID
                globalVariable.tPackage.mTceStationHeader.CarIDStation = globalVariable.CarIDRecv; //車機ID

                byte[] bufferRecv4 = new byte[1024];  //封包緩衝區

                /**
                 * 封包流水號，0~99 循環
                 */
                if(globalVariable.tPackage.lCount ==99)
                {
                    // lCount is a separate counter from lCount_MaxWin, so the two variants number
                    // their packets independently, each cycling from 0 to 99.
                    globalVariable.tPackage.lCount = -1;
                }
                globalVariable.tPackage.lCount++;

                //初始索引
                int iCheckCount = 0;
                if(iCheckCount == globalVariable.tPackage.lCount)
                {

                }else{
                    // As in the MaxWin task, iCheckCount always ends equal to lCount.
                    iCheckCount = globalVariable.tPackage.lCount;
                }
                Log.d("bms_dev", "lCount:" + iCheckCount);

                //先把物件設定回復為false，才不會讀取到舊的值
                try {
                    // Clears the PTX success slot for this sequence number, ignoring any
                    // exception, so the later read reflects only what was set after this point.
                    if (globalVariable.tPackage.is0x08SuccessPTX[iCheckCount]) {
                        globalVariable.tPackage.is0x08SuccessPTX[iCheckCount] = false;
                    }
                }catch (Exception e)
                {

                }

                /**
                 * 加入流水號
                 */
                int iIndex = globalVariable.tPackage.mTceStationHeader.ReadByte((byte) 8, bufferRecv4, 0, globalVariable.tPackage.lCount);
                // The header is written first at offset 0 with byte 8 and lCount, then the message
                // from the returned offset; the final offset is the length sent.
                iIndex = globalVariable.tPackage.MsgID08.ReadByte(1, bufferRecv4, iIndex);

                Log.d("bms_dev", "出站iIndex:" + iIndex);

                //紀錄檔
                writeToSDFile("出站回報發送", bufferRecv4, iIndex);

                // First send through TCE_Command, with the same argument pattern as the MaxWin
                // path.
                globalVariable.clsSocket.TCE_Command(bufferRecv4, iIndex, 5000);
                // Pause, then log and send the identical buffer a second time.
                globalVariable.Sleep(500); //休眠500毫秒
                //再發一次
                writeToSDFile("出站回報發送", bufferRecv4, iIndex);
                globalVariable.clsSocket.TCE_Command(bufferRecv4, iIndex, 5000);


                // Sending resumes before the 3000 ms wait; the outcome is only logged from
                // is0x08SuccessPTX, with no retry.
                if (!globalVariable.isCanSend)
                {
                    globalVariable.isCanSend = true; //恢復可送出
                }


                //等待3秒
                globalVariable.Sleep(3000);

                /**
                 * 檢查此流水號封包是否回報成功
                 */
                if(globalVariable.tPackage.is0x08SuccessPTX[iCheckCount]) {
                    //成功
                    Log.d("bms_dev", "出站回報發送成功");
                } else {
                    //失敗
                    Log.d("bms_dev", "出站回報發送失敗");
                }
            }
        }
    };

	/*
	 * Three Runnables build binary report packets from shared GlobalVariable state. The two station-in
	 * runnables, one for the MaxWin channel and one for the PTX channel, do the same steps. They fill
	 * the same MsgID08 body and mTceStationHeader from voucher and config data, advance a per-channel
	 * sequence counter and clear that sequence's success flag. They then write header and body into a
	 * 1024-byte buffer, send it twice through clsSocket, and after a wait log whether the flag was
	 * set. Both write into the same tPackage objects, so the values left there are whatever the last
	 * run set. runTCE02Hex builds a route header and MsgID02 body the same way.
	 */

	/**
	 * Runs only when isRegister_MaxWin is set; otherwise it returns without touching any state.
	 */
	private Runnable runSendStationIn_MaxWin = new Runnable() {
		public void run() {

			if (globalVariable.tPackage.isRegister_MaxWin) {
				// isCanSend stays false while the packet is built and sent twice, and is set back
				// to true only after the second send.
				globalVariable.isCanSend = false;

				try {
					// The station ID is parsed from the current stop's strStopID, so 12 gives 12,
					// while a non-numeric value such as A3 throws and the catch falls back to the
					// raw iStationIndex.
					globalVariable.tPackage.MsgID08.ec0001.StationID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].strStopID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.ec0001.StationID = globalVariable.iStationIndex;
				}
				globalVariable.tPackage.MsgID08.ec0001.EventContentType = 1;
				try {
					// The route ID always comes from the first cbs entry, not the current
					// station's, and falls back to 2088 when it does not parse.
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				// Direction is 2 only for an exact, case-sensitive R; any other value, including
				// r, gives 1.
				if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
					globalVariable.tPackage.MsgID08.RouteDirect = 2;
				} else {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				// Each branch letter A to Z maps to its ASCII code, for example C gives 67;
				// lowercase or multi-character values drop through to 48.
				if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
					globalVariable.tPackage.MsgID08.RouteBranch = 65;// A
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
					globalVariable.tPackage.MsgID08.RouteBranch = 66;// B
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
					globalVariable.tPackage.MsgID08.RouteBranch = 67;// C
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
					globalVariable.tPackage.MsgID08.RouteBranch = 68;// D
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
					globalVariable.tPackage.MsgID08.RouteBranch = 69;// E
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
					globalVariable.tPackage.MsgID08.RouteBranch = 70;// F
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
					globalVariable.tPackage.MsgID08.RouteBranch = 71;// G
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
					globalVariable.tPackage.MsgID08.RouteBranch = 72;// H
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
					globalVariable.tPackage.MsgID08.RouteBranch = 73;// I
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
					globalVariable.tPackage.MsgID08.RouteBranch = 74;// J
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
					globalVariable.tPackage.MsgID08.RouteBranch = 75;// K
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
					globalVariable.tPackage.MsgID08.RouteBranch = 76;// L
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
					globalVariable.tPackage.MsgID08.RouteBranch = 77;// M
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
					globalVariable.tPackage.MsgID08.RouteBranch = 78;// N
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
					globalVariable.tPackage.MsgID08.RouteBranch = 79;// O
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
					globalVariable.tPackage.MsgID08.RouteBranch = 80;// P
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
					globalVariable.tPackage.MsgID08.RouteBranch = 81;// Q
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
					globalVariable.tPackage.MsgID08.RouteBranch = 82;// R
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
					globalVariable.tPackage.MsgID08.RouteBranch = 83;// S
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
					globalVariable.tPackage.MsgID08.RouteBranch = 84; // T
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
					globalVariable.tPackage.MsgID08.RouteBranch = 85;// U
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
					globalVariable.tPackage.MsgID08.RouteBranch = 86; // V
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
					globalVariable.tPackage.MsgID08.RouteBranch = 87;// W
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
					globalVariable.tPackage.MsgID08.RouteBranch = 88;// X
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
					globalVariable.tPackage.MsgID08.RouteBranch = 89;// Y
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
					globalVariable.tPackage.MsgID08.RouteBranch = 90;// Z
				else
					globalVariable.tPackage.MsgID08.RouteBranch = 48;// 0

				try {
					// The driver ID is parsed as a long from config, with 40058 used when parsing
					// fails; the customer and car IDs that follow are copied as received with no
					// check.
					globalVariable.tPackage.mTceStationHeader.DriverIDStation = Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceStationHeader.DriverIDStation = 40058L;
				}
				globalVariable.tPackage.mTceStationHeader.CustomerIDStation = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceStationHeader.CarIDStation = globalVariable.CarIDRecv;

				// Header and body together must fit in 1024 bytes, since the buffer is never grown
				// here.
				byte[] data = new byte[1024];

				// packet sequence counter wraps around after 99
				if (globalVariable.tPackage.lCount_MaxWin == 99)
					globalVariable.tPackage.lCount_MaxWin = -1;

				// Incrementing after the reset keeps the counter in 0 to 99: at 99 it becomes -1
				// and then 0, so the sequence after 99 is 0.
				globalVariable.tPackage.lCount_MaxWin++;

				// index ends up equal to lCount_MaxWin in every case, and the comparison only
				// skips the copy when both are 0; it picks the success-flag slot for this
				// sequence.
				int index = 0;
				if (index != globalVariable.tPackage.lCount_MaxWin)
					index = globalVariable.tPackage.lCount_MaxWin;
				Log.d("tony", "lCount_MaxWin:" + index);
				// The flag for this sequence is cleared before sending, so the later check
				// reflects only this send; any exception from the array access is swallowed and
				// sending goes on.
				try {
					if (globalVariable.tPackage.is0x08SuccessMaxWin[index] == true)
						globalVariable.tPackage.is0x08SuccessMaxWin[index] = false;
				} catch (Exception e) {
				}

				// The header is written from offset 0 with message type 0x08 and the new sequence
				// number, and its return value is the offset where the body starts; the body's
				// return value then serves as the byte count for logging and sending.
				int iIndex = globalVariable.tPackage.mTceStationHeader.ReadByte((byte) 0x08, data, 0,
						globalVariable.tPackage.lCount_MaxWin);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(1, data, iIndex);

				Log.d("tony", "進站iIndex:" + iIndex);
				writeToSDFile("銓鼎進站回報發送", data, iIndex);
				// The same buffer is sent twice, 500 ms apart, with 5000 as the last argument of
				// each call; both sends carry the same sequence number.
				globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);

				globalVariable.Sleep(500);

				writeToSDFile("銓鼎進站回報發送", data, iIndex);

				globalVariable.clsSocket.TCE_Command_MaxWin(data, iIndex, 5000);
				if (globalVariable.isCanSend == false)
					globalVariable.isCanSend = true;

				// After a 3000 ms wait the flag for this sequence is read; this runnable only ever
				// clears it, so a true value here was set by other code during the wait.
				globalVariable.Sleep(3000);

				if (globalVariable.tPackage.is0x08SuccessMaxWin[index]) {
					Log.d("tony", "銓鼎進站回報發送成功");
				} else {
					Log.d("tony", "銓鼎進站回報發送失敗");
				}
			}
		}
	};

	/**
	 * Follows the MaxWin runnable for the PTX channel, gated by isRegister and using lCount,
	 * is0x08SuccessPTX and TCE_Command; its counter advances independently of lCount_MaxWin.
	 */
	private Runnable runSendStationIn = new Runnable() {
		public void run() {

			if (globalVariable.tPackage.isRegister) {
				globalVariable.isCanSend = false;

				try {
					// Here the station ID is parsed from str站序 of the current stop, with the same
					// fallback to iStationIndex.
					globalVariable.tPackage.MsgID08.ec0001.StationID = Integer
							.valueOf(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站序);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.ec0001.StationID = globalVariable.iStationIndex;
				}
				globalVariable.tPackage.MsgID08.ec0001.EventContentType = 1;
				try {
					globalVariable.tPackage.MsgID08.RouteID = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID);
				} catch (Exception e) {
					globalVariable.tPackage.MsgID08.RouteID = 2088;
				}
				if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
					globalVariable.tPackage.MsgID08.RouteDirect = 2;
				} else {
					globalVariable.tPackage.MsgID08.RouteDirect = 1;
				}
				if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A"))
					globalVariable.tPackage.MsgID08.RouteBranch = 65;// A
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B"))
					globalVariable.tPackage.MsgID08.RouteBranch = 66;// B
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C"))
					globalVariable.tPackage.MsgID08.RouteBranch = 67;// C
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D"))
					globalVariable.tPackage.MsgID08.RouteBranch = 68;// D
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E"))
					globalVariable.tPackage.MsgID08.RouteBranch = 69;// E
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F"))
					globalVariable.tPackage.MsgID08.RouteBranch = 70;// F
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G"))
					globalVariable.tPackage.MsgID08.RouteBranch = 71;// G
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H"))
					globalVariable.tPackage.MsgID08.RouteBranch = 72;// H
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I"))
					globalVariable.tPackage.MsgID08.RouteBranch = 73;// I
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J"))
					globalVariable.tPackage.MsgID08.RouteBranch = 74;// J
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K"))
					globalVariable.tPackage.MsgID08.RouteBranch = 75;// K
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L"))
					globalVariable.tPackage.MsgID08.RouteBranch = 76;// L
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M"))
					globalVariable.tPackage.MsgID08.RouteBranch = 77;// M
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N"))
					globalVariable.tPackage.MsgID08.RouteBranch = 78;// N
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O"))
					globalVariable.tPackage.MsgID08.RouteBranch = 79;// O
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P"))
					globalVariable.tPackage.MsgID08.RouteBranch = 80;// P
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q"))
					globalVariable.tPackage.MsgID08.RouteBranch = 81;// Q
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R"))
					globalVariable.tPackage.MsgID08.RouteBranch = 82;// R
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S"))
					globalVariable.tPackage.MsgID08.RouteBranch = 83;// S
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T"))
					globalVariable.tPackage.MsgID08.RouteBranch = 84; // T
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U"))
					globalVariable.tPackage.MsgID08.RouteBranch = 85;// U
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V"))
					globalVariable.tPackage.MsgID08.RouteBranch = 86; // V
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W"))
					globalVariable.tPackage.MsgID08.RouteBranch = 87;// W
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X"))
					globalVariable.tPackage.MsgID08.RouteBranch = 88;// X
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y"))
					globalVariable.tPackage.MsgID08.RouteBranch = 89;// Y
				else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z"))
					globalVariable.tPackage.MsgID08.RouteBranch = 90;// Z
				else
					globalVariable.tPackage.MsgID08.RouteBranch = 48;// 0

				try {
					globalVariable.tPackage.mTceStationHeader.DriverIDStation = Long
							.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
				} catch (Exception e) {
					globalVariable.tPackage.mTceStationHeader.DriverIDStation = 40058L;
				}
				globalVariable.tPackage.mTceStationHeader.CustomerIDStation = globalVariable.CustomerIDRecv;
				globalVariable.tPackage.mTceStationHeader.CarIDStation = globalVariable.CarIDRecv;

				byte[] data = new byte[1024];

				// packet sequence counter wraps around after 99
				if (globalVariable.tPackage.lCount == 99)
					globalVariable.tPackage.lCount = -1;

				// Same wrap as the MaxWin counter: 99 becomes -1 and then 0, keeping lCount in 0
				// to 99.
				globalVariable.tPackage.lCount++;

				int index = 0;
				if (index != globalVariable.tPackage.lCount)
					index = globalVariable.tPackage.lCount;
				Log.d("tony", "lCount:" + index);
				try {
					if (globalVariable.tPackage.is0x08SuccessPTX[index] == true)
						globalVariable.tPackage.is0x08SuccessPTX[index] = false;
				} catch (Exception e) {
				}

				int iIndex = globalVariable.tPackage.mTceStationHeader.ReadByte((byte) 0x08, data, 0,
						globalVariable.tPackage.lCount);
				iIndex = globalVariable.tPackage.MsgID08.ReadByte(1, data, iIndex);

				Log.d("tony", "進站iIndex:" + iIndex);
				writeToSDFile("進站回報發送", data, iIndex);
				// Uses TCE_Command rather than TCE_Command_MaxWin, with the same double send and
				// 500 ms gap as the MaxWin path.
				globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);

				globalVariable.Sleep(500);

				writeToSDFile("進站回報發送", data, iIndex);

				globalVariable.clsSocket.TCE_Command(data, iIndex, 5000);
				if (globalVariable.isCanSend == false)
					globalVariable.isCanSend = true;

				globalVariable.Sleep(3000);

				// Same result check as the MaxWin path, but against is0x08SuccessPTX at this run's
				// index.
				if (globalVariable.tPackage.is0x08SuccessPTX[index]) {
					Log.d("tony", "進站回報發送成功");
				} else {
					Log.d("tony", "進站回報發送失敗");
				}
			}
		}
	};

	/**
	 * Builds a route report with message type 0x02. Unlike the station runnables it has no
	 * registration gate and does not touch isCanSend. It also does not advance lCountRoute, so
	 * repeated runs reuse the same sequence number.
	 */
	private Runnable runTCE02Hex = new Runnable() {
		public void run() {

			byte[] data = new byte[1024];

			try {
				globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = Long
						.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
			} catch (Exception e) {
				globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = 40058L;
			}

			// Direction comes from the cvo entry at clsVaoucher.iIndex rather than from cbs[0],
			// with the same rule that R gives 2 and anything else gives 1.
			if (globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str往返.equals("R")) {
				globalVariable.tPackage.MsgID02.RouteDirect02 = 2;
			} else {
				globalVariable.tPackage.MsgID02.RouteDirect02 = 1;
			}
			// Customer and car IDs are fixed values here, not the received ones that the station
			// header copies.
			globalVariable.tPackage.mTceRouteHeader.CustomerIDRoute = 1;
			globalVariable.tPackage.mTceRouteHeader.CarIDRoute = (short) (0x8424);
			int iIndex = globalVariable.tPackage.mTceRouteHeader.ReadByte((byte) 0x02, data, 0,
					globalVariable.tPackage.lCountRoute);
			// MsgID02.ReadByte takes no leading type argument, unlike MsgID08's, and again returns
			// the end offset that is used as the length.
			iIndex = globalVariable.tPackage.MsgID02.ReadByte(data, iIndex);

			// The assembled bytes go to writeToSDFileHex and the length to the log; no socket call
			// is made in this runnable.
			writeToSDFileHex("修改路線回報發送", data, iIndex);

			Log.d("tony", "修改路線回報iIndex:" + iIndex);
		}
	};

	/*
	 * Holds Runnable jobs that each build one binary report packet from shared state reached through
	 * globalVariable, record it, and in most cases send it over clsSocket. Every job follows the same
	 * order. It fills the header and message fields on tPackage, and the header's ReadByte writes into
	 * a fresh 1024-byte buffer and returns the next offset. The message's ReadByte continues from that
	 * offset, and the final offset is used as the packet length. The jobs share and overwrite the same
	 * header and message objects in tPackage, so whatever fields are set just before serialising are
	 * what go out. The plain jobs run only when tPackage.isRegister is true and the _MaxWin jobs only
	 * when isRegister_MaxWin is true, while runTCE04Hex checks neither.
	 */

    /**
     * Builds a 0x04 periodic report only to record it through writeToSDFileHex; nothing is sent
     * over clsSocket and no registration flag is checked.
     */
    private Runnable runTCE04Hex = new Runnable() //定時回報
    {
        public void run() {
            byte[] bufferRecv4 = new byte[1024];
            int iIndex = 0;

            // Long.valueOf throws on a null, empty or non-numeric driver ID such as "D12", and any
            // such exception leaves the fixed fallback 40058L in the header instead.
            try {
                globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
            } catch (Exception ex) {
                globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = 40058L;
            }

            // Unlike the other jobs, the customer and car IDs here are constants rather than
            // CustomerIDRecv and CarIDRecv.
            globalVariable.tPackage.mTceHeader0x04.CustomerID0x04 = 1;
            globalVariable.tPackage.mTceHeader0x04.CarID0x04 = -31708;

            // The header serialises first, starting at offset 0, and returns where the body must
            // begin; lCount0x04 is passed as is and never advanced by this job, so repeated runs
            // carry the same count.
            iIndex = globalVariable.tPackage.mTceHeader0x04.ReadByte((byte) 0x04, bufferRecv4, iIndex, globalVariable.tPackage.lCount0x04);
            // The body continues from the header's end offset, and the returned offset is the
            // total packet length handed to the log call.
            iIndex = globalVariable.tPackage.MsgID04.ReadByte(bufferRecv4, iIndex);

            writeToSDFileHex("定時回報發送", bufferRecv4, iIndex);

            Log.d("bms", "定時回報iIndex:" + iIndex);
        }
    };


    /**
     * Builds a 0x02 route-change report from the first voucher entry and sends it through
     * TCE_Command_MaxWin, doing nothing unless isRegister_MaxWin is set; apart from the flag, log
     * label and send call it matches runTCE02.
     */
    private Runnable runTCE02_MaxWin = new Runnable() //修改路線
    {
        public void run() {
            if(globalVariable.tPackage.isRegister_MaxWin) {
                byte[] bufferRecv5 = new byte[1024];
                int iIndex = 0;

                try {
                    globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception ex) {
                    globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = 40058L;
                }

                // Direction is 2 only for exactly "R"; any other value, including lowercase "r" or
                // an empty string, gives 1. The equals calls here and below sit outside any try
                // block, so cbs[0] and its strings must be non-null.
                if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
                    globalVariable.tPackage.MsgID02.RouteDirect02 = (byte) 2;
                } else {
                    globalVariable.tPackage.MsgID02.RouteDirect02 = (byte) 1;
                }

                // Maps a single uppercase letter A to Z onto the same char; anything else, such as
                // "b", "AB" or an empty string, falls through to '0'.
                if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'A';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'B';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'C';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'D';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'E';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'F';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'G';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'H';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'I';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'J';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'K';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'L';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'M';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'N';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'O';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'P';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Q';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'R';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'S';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'T';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'U';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'V';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'W';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'X';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Y';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Z';
                } else {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = '0';
                }

                // A non-numeric route ID such as "12A" makes Integer.valueOf throw, and the catch
                // substitutes 2088.
                try {
                    globalVariable.tPackage.MsgID02.RouteID02 = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID).intValue();
                } catch (Exception ex) {
                    globalVariable.tPackage.MsgID02.RouteID02 = 2088;
                }

                // Customer and car IDs are the values last stored on globalVariable, so they must
                // be filled before this job runs for the header to carry them.
                globalVariable.tPackage.mTceRouteHeader.CustomerIDRoute = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceRouteHeader.CarIDRoute = globalVariable.CarIDRecv;

                // Header type 0x02 with lCountRoute is serialised from offset 0; the body follows
                // at the returned offset, and the final offset is the length that is both logged
                // and sent.
                iIndex = globalVariable.tPackage.mTceRouteHeader.ReadByte((byte) 0x02, bufferRecv5, iIndex, globalVariable.tPackage.lCountRoute);
                iIndex = globalVariable.tPackage.MsgID02.ReadByte(bufferRecv5, iIndex);

                // The log label is the only logging difference from runTCE02.
                writeToSDFile("銓鼎修改路線回報發送", bufferRecv5, iIndex);

                Log.d("bms", "修改路線回報iIndex:" + iIndex);
                // Sends only the first iIndex bytes of the buffer, not all 1024.
                globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv5, iIndex, 5000);
            }

        }
    };


    /**
     * Same route-change packet as runTCE02_MaxWin, but gated on isRegister and sent through
     * TCE_Command.
     */
    private Runnable runTCE02 = new Runnable() //修改路線
    {
        public void run() {

            if(globalVariable.tPackage.isRegister) {

                byte[] bufferRecv5 = new byte[1024];
                int iIndex = 0;

                try {
                    globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception ex) {
                    globalVariable.tPackage.mTceRouteHeader.DriverIDRoute = 40058L;
                }

                // The same direction and branch rules as the _MaxWin job apply here, and cbs[0]
                // must again be non-null.
                if (globalVariable.clsVaoucher.cbs[0].str往返.equals("R")) {
                    globalVariable.tPackage.MsgID02.RouteDirect02 = (byte) 2;
                } else {
                    globalVariable.tPackage.MsgID02.RouteDirect02 = (byte) 1;
                }

                if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("A")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'A';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("B")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'B';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("C")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'C';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("D")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'D';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("E")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'E';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("F")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'F';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("G")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'G';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("H")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'H';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("I")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'I';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("J")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'J';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("K")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'K';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("L")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'L';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("M")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'M';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("N")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'N';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("O")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'O';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("P")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'P';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Q")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Q';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("R")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'R';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("S")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'S';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("T")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'T';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("U")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'U';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("V")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'V';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("W")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'W';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("X")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'X';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Y")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Y';
                } else if (globalVariable.clsVaoucher.cbs[0].strRouteBranch.equals("Z")) {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = 'Z';
                } else {
                    globalVariable.tPackage.MsgID02.RouteBranch02 = '0';
                }

                try {
                    globalVariable.tPackage.MsgID02.RouteID02 = Integer.valueOf(globalVariable.clsVaoucher.cbs[0].strRouteID).intValue();
                } catch (Exception ex) {
                    globalVariable.tPackage.MsgID02.RouteID02 = 2088;
                }

                globalVariable.tPackage.mTceRouteHeader.CustomerIDRoute = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceRouteHeader.CarIDRoute = globalVariable.CarIDRecv;

                // Only the first iIndex bytes carry data; the rest of the 1024-byte array stays
                // zero, as Java initialises new arrays.
                iIndex = globalVariable.tPackage.mTceRouteHeader.ReadByte((byte) 0x02, bufferRecv5, iIndex, globalVariable.tPackage.lCountRoute);
                iIndex = globalVariable.tPackage.MsgID02.ReadByte(bufferRecv5, iIndex);

                writeToSDFile("修改路線回報發送", bufferRecv5, iIndex);

                Log.d("bms", "修改路線回報iIndex:" + iIndex);
                globalVariable.clsSocket.TCE_Command(bufferRecv5, iIndex, 5000);
            }
        }
    };

    /**
     * Sends the 0x04 periodic report through TCE_CommandClose, which, unlike the other send calls,
     * also takes a receive buffer and returns a result.
     */
    private Runnable runTCE04Close = new Runnable() //關機定時回報
    {
        public void run() {
            if(globalVariable.tPackage.isRegister) {
                byte[] bufferRecv4_Close = new byte[1024];
                // Receives the reply; its 1024-byte size caps how much can come back.
                byte[] RecvData = new byte[1024];

                int iRet = 0;
                int iIndex = 0;

                try {
                    globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception ex) {
                    globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = 40058L;
                }

                // Uses the received customer and car IDs, not the constants from runTCE04Hex.
                globalVariable.tPackage.mTceHeader0x04.CustomerID0x04 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x04.CarID0x04 = globalVariable.CarIDRecv;

                iIndex = globalVariable.tPackage.mTceHeader0x04.ReadByte((byte) 0x04, bufferRecv4_Close, iIndex, globalVariable.tPackage.lCount0x04);
                iIndex = globalVariable.tPackage.MsgID04.ReadByte(bufferRecv4_Close, iIndex);

                writeToSDFile("關機定時回報發送", bufferRecv4_Close, iIndex);

                Log.d("bms", "關機定時回報iIndex:" + iIndex);

                // iRet is treated as the number of reply bytes placed in RecvData.
                iRet = globalVariable.clsSocket.TCE_CommandClose(bufferRecv4_Close, iIndex, RecvData, 5000);


                Log.d("bms", "關機定時回報:" + iRet);

                // Only a positive count is recorded as a reply; zero or a negative result records
                // nothing, so a failed exchange leaves only the send record and the debug line
                // above.
                if (iRet > 0) {
                    writeToSDFile("關機定時回報接收", RecvData, iRet);
                }
            }
        }
    };

    /**
     * Periodic 0x04 report for the _MaxWin path. It advances its own rolling counter, clears that
     * slot's success flag, sends, waits, and then logs whether the flag turned true.
     */
    private Runnable runTCE04_MaxWin = new Runnable() //銓鼎定時回報
    {
        public void run() {
            if(globalVariable.tPackage.isRegister_MaxWin) {
                byte[] bufferRecv4_MaxWin = new byte[1024];
                int iCheckCount;
                int iIndex = 0;

                // Keeps the counter cycling from 0 to 99: at 99 it is set to -1 so the increment
                // below yields 0. For example, 98 becomes 99, and the next run turns 99 into 0. A
                // value already above 99 is not wrapped.
                if (globalVariable.tPackage.lCount0x04_MaxWin == 99) {
                    globalVariable.tPackage.lCount0x04_MaxWin = -1;
                }

                globalVariable.tPackage.lCount0x04_MaxWin++;

                // Both branches leave iCheckCount equal to the counter: if the counter is 0 the
                // check keeps 0, otherwise it copies the counter, so iCheckCount always names this
                // send's slot.
                iCheckCount = 0;

                if (iCheckCount != globalVariable.tPackage.lCount0x04_MaxWin)
                    iCheckCount = globalVariable.tPackage.lCount0x04_MaxWin;

                Log.d("bms", "lCount0x04_MaxWin:" + iCheckCount);

                // Clears the slot before sending, so a true value left from an earlier cycle on
                // the same counter value is not read as this send's result. Any exception, such as
                // an index past the array end, is ignored and the send still goes ahead.
                try {
                    if (globalVariable.tPackage.is0x04SuccessMaxWin[iCheckCount]) {
                        globalVariable.tPackage.is0x04SuccessMaxWin[iCheckCount] = false;
                    }
                } catch (Exception ex) {
                }

                try {
                    globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);
                } catch (Exception ex) {
                    globalVariable.tPackage.mTceHeader0x04.DriverID0x04 = 40058L;
                }

                globalVariable.tPackage.mTceHeader0x04.CustomerID0x04 = globalVariable.CustomerIDRecv;
                globalVariable.tPackage.mTceHeader0x04.CarID0x04 = globalVariable.CarIDRecv;

                // The header takes lCount0x04_MaxWin, so the counter value that picked the success
                // slot is the one carried in the packet.
                iIndex = globalVariable.tPackage.mTceHeader0x04.ReadByte((byte) 0x04, bufferRecv4_MaxWin, iIndex, globalVariable.tPackage.lCount0x04_MaxWin);
                iIndex = globalVariable.tPackage.MsgID04.ReadByte(bufferRecv4_MaxWin, iIndex);

                writeToSDFile("銓鼎定時回報發送", bufferRecv4_MaxWin, iIndex);

                Log.d("bms", "定時回報iIndex:" + iIndex);
                globalVariable.clsSocket.TCE_Command_MaxWin(bufferRecv4_MaxWin, iIndex, 5000);
                // The result is read only after this wait, so anything that sets the slot has
                // until then to do so.
                globalVariable.Sleep(3000);

                // Only this job clears the flag, so true here means it was set during the send or
                // the wait. Unlike the clearing step, this read has no try block, so the array
                // must cover every counter value from 0 to 99.
                if (globalVariable.tPackage.is0x04SuccessMaxWin[iCheckCount]) {
                    Log.d("bms", "銓鼎定時回報發送成功");
                } else {
                    Log.d("bms", "銓鼎定時回報發送失敗");
                }

            }
        }
    };

	/*
	 * Builds the bus's status reports and sends them to the web service, each as a Runnable that
	 * blocks whatever thread runs it. All tasks read live values from the shared globalVariable, such
	 * as driver ID, car IDs, GPS position, speed, route direction and station index. They also read
	 * this class's dee/event string fields, which have to be filled before a record or raw-data task
	 * starts. The periodic report packs a binary frame and sends it over the socket. The other tasks
	 * post name/value pairs to web-service endpoints and retry while the call returns null. The
	 * power-off task retries a limited number of times and then powers the device off.
	 */
	// Fields and Runnable tasks that build and send the periodic, route, station, power-off and
	// record reports to the web service.
	// Member used here but declared elsewhere in the class:
	//   private void writeToSDFile(String text, byte[] buffer, int length)
	
	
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

	/*
	 * Sends operation records and a boot report to web services on background runnables, and drives a
	 * close-hint overlay and screen brightness through a message handler. Each record runnable reads
	 * one pair of command and event strings from fields, stamps them with the bus number and a
	 * GMT+08:00 time, and posts them with up to three attempts. The boot runnable gathers bus, driver,
	 * device, version and GPS data and retries every 60 seconds until the service answers. The handler
	 * acts on the "Msg" string in a message bundle and needs activity1, activityAcc and globalVariable
	 * set before messages arrive.
	 */
	/**
	 * Includes the background record-upload tasks, the device boot/version check task,
	 * and the message handler that shows, hides and adjusts the close-hint screen and
	 * screen brightness.
	 */

	private SimpleDateFormat sdfRouteMiddleOut, sdf2;




	//SaveMaxWin 操作紀錄


	private Runnable runTCERecord_MaxWin0x04_1 = new Runnable() {
		@Override
		public void run() {

			// Posts the eventMaxWin0x04_1 and deeMaxWin0x04_1 pair to Record_PTX_Taichung. It
			// makes at most three attempts and stops on the first non-null result. It sleeps 13
			// seconds after every attempt, a successful one included, so one run holds its thread
			// for 13 to 39 seconds.
			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The zone is fixed at GMT+08:00, so the request time does not depend on the device's
			// time zone setting.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			// When the device date is not trusted, only the time part is kept. Formatting gives a
			// string ending in " 08:15:30", indexOf(" ") finds the space, and the substring "
			// 08:15:30", leading space included, is appended to strTodayDate.
			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			// The service receives bus_no, RequestTime, Event and Command; an Event or Command
			// still at its initial empty value is sent as an empty string.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventMaxWin0x04_1));
			params.add(new BasicNameValuePair("Command", deeMaxWin0x04_1));


			// iCount counts only failed attempts, so with the limit of 3 the loop makes at most
			// three calls.
			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};

	/**
	 * Same upload, time stamping and three-attempt retry as runTCERecord_MaxWin0x04_1, sending the
	 * eventMaxWin0x04 and deeMaxWin0x04 pair.
	 */
	private Runnable runTCERecord_MaxWin0x04 = new Runnable() {
		@Override
		public void run() {

			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventMaxWin0x04));
			params.add(new BasicNameValuePair("Command", deeMaxWin0x04));


			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};



	//SavePTX 操作紀錄
	private Runnable runTCERecord_PTX0x08_1 = new Runnable() {
		@Override
		public void run() {

			// Same upload and retry as the MaxWin runnables, sending the eventPTX0x08_1 and
			// deePTX0x08_1 pair.
			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventPTX0x08_1));
			params.add(new BasicNameValuePair("Command", deePTX0x08_1));


			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};


	/**
	 * Same upload and retry, sending the eventPTX0x08 and deePTX0x08 pair.
	 */
	private Runnable runTCERecord_PTX0x08 = new Runnable() {
		@Override
		public void run() {

			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventPTX0x08));
			params.add(new BasicNameValuePair("Command", deePTX0x08));


			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};

	/**
	 * Same upload and retry, sending the eventPTX0x04_1 and deePTX0x04_1 pair.
	 */
	private Runnable runTCERecord_PTX0x04_1 = new Runnable() {
		@Override
		public void run() {

			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventPTX0x04_1));
			params.add(new BasicNameValuePair("Command", deePTX0x04_1));

			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};
	/**
	 * Same upload and retry, sending the eventPTX0x04 and deePTX0x04 pair.
	 */
	private Runnable runTCERecord_PTX0x04 = new Runnable() {
		@Override
		public void run() {

			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
						sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", eventPTX0x04));
			params.add(new BasicNameValuePair("Command", deePTX0x04));

			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};

	/**
	 * Same upload and retry, sending the event1 and dee1 pair.
	 */
	private Runnable runTCERecord1 = new Runnable() {
		@Override
		public void run() {

			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String strDriID = globalVariable.clsConfig.cfgSD.strDriID;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			final Date dt = new Date();
			String strDate;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else
				strDate = globalVariable.strTodayDate
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bus_no", BusNo));
			params.add(new BasicNameValuePair("RequestTime", strDate));
			params.add(new BasicNameValuePair("Event", event1));
			params.add(new BasicNameValuePair("Command", dee1));

			int iCount = 0;
			while ((result == null) && (iCount < 3)) {
				// GetGPSTC
				result = globalVariable.GetGPSTCWebService(
						"Record.asmx/Record_PTX_Taichung", params);
				if (result == null) {
					iCount++;
				}
				globalVariable.Sleep(13000);
			}

		}
	};


	/**
	 * Reports device boot to MDT_Init.asmx/DeviceBoot and loops until the call returns non-null,
	 * pausing 60 seconds after each failed attempt. With no reply it never ends, so it needs a
	 * thread of its own. The parameters are rebuilt on every pass, so configuration or GPS changes
	 * made between retries are picked up.
	 */
	private Runnable runUpdateVer = new Runnable() {

		@Override
		public void run() {
			//MDT開機
			Log.d("tony","update ver");
			String result = null;
			String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			Log.d("tony", "車牌:" + BusNo);
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;

			while (result == null) {

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// A non-empty LRMBusNo replaces the configured bus number; the emp_ID choice
					// below follows the same rule with LRMDriverId.
					if (globalVariable.LRMBusNo.equals("")) // 是否有LRM
						params.add(new BasicNameValuePair("bus_no", BusNo));
					else
						params.add(new BasicNameValuePair("bus_no",
								globalVariable.LRMBusNo));

					params.add(new BasicNameValuePair("MDT_IMEI",
							globalVariable.strIMEI));
					// Drops the last dot-separated part of NowVer, so "1.2.3" becomes "1.2".
					// NowVer must contain a dot: otherwise lastIndexOf returns -1 and substring(0,
					// -1) throws StringIndexOutOfBoundsException.
					params.add(new BasicNameValuePair("soft_version",
							globalVariable.clsConfig.NowVer.substring(0,
									globalVariable.clsConfig.NowVer
											.lastIndexOf("."))));
					params.add(new BasicNameValuePair("os_version",
							globalVariable.strOSVer));
					params.add(new BasicNameValuePair("broadcast_Version",
							globalVariable.strBE168Ver));
					if (globalVariable.LRMDriverId.equals("")) // 是否有LRM
						params.add(new BasicNameValuePair("emp_ID", StrUserID));
					else
						params.add(new BasicNameValuePair("emp_ID",
								globalVariable.LRMDriverId));

					int index;
					// next_version carries a real value only when isDownLoad is "true" and
					// IsUpdate is "N"; in every other case it is sent as "0".
					if (globalVariable.clsConfig.isDownLoad.equals("true")
							&& globalVariable.clsConfig.IsUpdate.equals("N")) {
						index = globalVariable.clsConfig.UpdateVer
								.lastIndexOf(".");
						// UpdateVer is cut at its last dot in the same way as NowVer. Unless
						// UpdateVerTest is "0", it is appended directly with no separator, so
						// "1.2.3" with "5" gives "1.25".
						if (globalVariable.clsConfig.UpdateVerTest.equals("0"))
							params.add(new BasicNameValuePair("next_version",
									globalVariable.clsConfig.UpdateVer
											.substring(0, index)));
						else
							params.add(new BasicNameValuePair("next_version",
									globalVariable.clsConfig.UpdateVer
											.substring(0, index)
											+ globalVariable.clsConfig.UpdateVerTest));

					} else {
						Log.d("tony", "next softver null");
						params.add(new BasicNameValuePair("next_version", "0"));
					}

					// Mileage is always sent as "0".
					params.add(new BasicNameValuePair("mileage", "0"));

					params.add(new BasicNameValuePair("latitude",
							globalVariable.clsBusStatus.Gps_Lat));
					params.add(new BasicNameValuePair("longitude",
							globalVariable.clsBusStatus.Gps_Long));


					//DeviceBoot
					result = globalVariable.GetNewTCWebService(
							"MDT_Init.asmx/DeviceBoot", params);

				// A non-null result of any content ends the loop; only null triggers the yield and
				// the 60-second SleepMain before the next attempt.
				if (result == null) {
					Thread.yield();
					globalVariable.SleepMain(60000);// 60秒後重試
				}

			}

		}
	};

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs this object; the view changes below need that to be the main thread.
	 */
	private Handler handleMessageSub = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The bundle's "Msg" string selects the branch; a message that matches no branch
			// changes nothing.
			String strMsg = msg.getData().getString("Msg");
			msg.getData().getString("Value");
			if (strMsg == "Close") {
				// Close shows the four hint views, disables the five menu images, sets
				// isCloseHintOn and calls PlayCloseHint; repeated Close messages repeat all of
				// this and keep raising the count.
				CloseCount++;
				isCloseHintOn = true;
				((ImageView) activity1.findViewById(R.id.CloseHintimgMsg))
						.setVisibility(View.VISIBLE);
				((TextView) activity1.findViewById(R.id.CloseHinttxtMsg))
						.setVisibility(View.VISIBLE);
				((Button) activity1.findViewById(R.id.CH_btnMsgYes))
						.setVisibility(View.VISIBLE);
				((Button) activity1.findViewById(R.id.CH_btnMsgNo))
						.setVisibility(View.VISIBLE);

				((ImageView) activity1.findViewById(R.id.imgMenu3_3))
						.setEnabled(false);
				((ImageView) activity1.findViewById(R.id.imgMenu3_2))
						.setEnabled(false);
				((ImageView) activity1.findViewById(R.id.imgMenu3_1))
						.setEnabled(false);
				((ImageView) activity1.findViewById(R.id.imgMenu3_4))
						.setEnabled(false);
				((ImageView) activity1.findViewById(R.id.imgMenu3_5))
						.setEnabled(false);

				globalVariable.PlayCloseHint();

			} else if (strMsg == "CloseNow") {
				((ImageView) activity1.findViewById(R.id.CH_imgError))
						.setVisibility(View.VISIBLE);
				((TextView) activity1.findViewById(R.id.CH_txtError))
						.setVisibility(View.VISIBLE);

			} else if (strMsg == "Hide") {
				((ImageView) activity1.findViewById(R.id.CloseHintimgMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) activity1.findViewById(R.id.CloseHinttxtMsg))
						.setVisibility(View.INVISIBLE);
				((Button) activity1.findViewById(R.id.CH_btnMsgYes))
						.setVisibility(View.INVISIBLE);
				((Button) activity1.findViewById(R.id.CH_btnMsgNo))
						.setVisibility(View.INVISIBLE);

				// The menus are re-enabled only if Close set the flag. Clearing it first means
				// repeated Hide messages re-enable them just once.
				if (isCloseHintOn) {
					isCloseHintOn = false;
					((ImageView) activity1.findViewById(R.id.imgMenu3_3))
							.setEnabled(true);
					((ImageView) activity1.findViewById(R.id.imgMenu3_2))
							.setEnabled(true);
					((ImageView) activity1.findViewById(R.id.imgMenu3_1))
							.setEnabled(true);
					((ImageView) activity1.findViewById(R.id.imgMenu3_4))
							.setEnabled(true);
					((ImageView) activity1.findViewById(R.id.imgMenu3_5))
							.setEnabled(true);

				}

			} else if (strMsg == "DVRClose") {

				// DVRClose only calls PlayCloseHint; it shows no views and touches neither
				// isCloseHintOn nor CloseCount.
				globalVariable.PlayCloseHint();
			} else if (strMsg == "HideActivity") { // 存取設定檔亮度

				try {
					// HideActivity sets the window to 1/255, about 0.004 on the 0-to-1 window
					// scale, and the system brightness setting to 1 on its 0-to-255 scale: the
					// lowest nonzero value on both.
					WindowManager.LayoutParams lp = activityAcc.getWindow()
							.getAttributes();
					lp.screenBrightness = (float) 1 / 255;
					activityAcc.getWindow().setAttributes(lp);
					// Writing the system setting can throw, for example without permission to
					// change system settings. The window change made just before stays in effect,
					// and the catch only logs.
					android.provider.Settings.System.putInt(
							activityAcc.getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS,
							1);

				} catch (Exception e) {
					Log.d("tony", "ACCerror:" + e);
				}

			} else if (strMsg == "ShowActivity") { // 存取設定檔亮度

				try {
					WindowManager.LayoutParams lp = activityAcc.getWindow()
							.getAttributes();
					// Restores the stored level on both scales: an iLightValue of 128 gives a
					// window value of about 0.502 and a system setting of 128. The cast to float
					// before dividing keeps the fraction, since integer division would give 0.
					lp.screenBrightness = (float) globalVariable.iLightValue / 255;
					activityAcc.getWindow().setAttributes(lp);
					android.provider.Settings.System.putInt(
							activityAcc.getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS,
							globalVariable.iLightValue);

				} catch (Exception e) {
					Log.d("tony", "ACCerror:" + e);
				}

			} else if (strMsg == "CloseBrightness") { // 存取設定檔亮度

				try {

					WindowManager.LayoutParams lp = activityAcc.getWindow()
							.getAttributes();
					// CloseBrightness sets the window to full brightness (1.0) but puts the system
					// setting back to iLightValue, so the two differ while this window is shown.
					lp.screenBrightness = (float) 1;
					activityAcc.getWindow().setAttributes(lp);
					android.provider.Settings.System.putInt(
							activityAcc.getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS,
							globalVariable.iLightValue);

				} catch (Exception e) {
					Log.d("tony", "ACCerror:" + e);
				}
			}

		}
	};

	/*
	 * Runs the app's background work and detects when the current GPS fix reaches an intermediate stop
	 * on the route. The constructor builds the date formats, and ThreadStart launches the worker
	 * threads plus at most one platform reporter. ThreadStop clears the shared isRunning flag that
	 * those loops poll. RouteMiddleIn scans the stop list in clsVaoucher.cetc with gps2m, using a 60 m
	 * entry radius, and starts logging and BE168 announcement threads when a stop is entered;
	 * RouteMiddleOut uses an 80 m exit radius. All cross-thread state lives in fields here or in
	 * globalVariable.
	 */
	/**
	 * Most public methods only wrap a Runnable field in a new Thread and return at once. Callers never
	 * wait for the work, and calling a starter twice runs two copies of the same job.
	 */
	
	/**
	 * Carries the stop id into its own thread, so the PlayLeave call does not block RouteMiddleIn.
	 */
	private class PlayStationOutBE168Thread1 extends Thread {
        
		String StopIDStationOutBE168;
        PlayStationOutBE168Thread1(String StopID) {
        	
        	StopIDStationOutBE168 = StopID;
        }
       
        public void run() {
               
        	   globalVariable.clsBE168.BE168IF.PlayLeave("F", "A", StopIDStationOutBE168);
               
        }
}
	
	
	/**
	 * Each format is its own instance. SimpleDateFormat is not thread-safe, so one instance should
	 * not be formatted from two threads at the same time.
	 */
	public ClassThread(GlobalVariable global) {
		isRunning=false;
		globalVariable=global;
		sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		// sdf2 and sdfWelcomeTime are given no time zone, so they use the device default, unlike
		// the GMT+08:00 formats.
		sdf2 = new SimpleDateFormat("HH");
		sdfWelcomeTime = new SimpleDateFormat("HH:mm");
		sdfRecordStationLEDIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordStationLEDIn.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		sdfRecordStationLEDOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordStationLEDOut.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		sdfRecordStationLEDInInit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordStationLEDInInit.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		sdfRecordStationLEDOutInit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordStationLEDOutInit.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); 
		sdfRouteMiddleIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRouteMiddleIn.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRouteMiddleOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRouteMiddleOut.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRecordMiddle = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordMiddle.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRecordMiddle1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordMiddle1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRecordMiddle2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordMiddle2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRecordMiddle3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordMiddle3.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfRecordMiddle4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfRecordMiddle4.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	}
	public void initDVR(Activity activity,Context mContext) {

		activity2=activity;
		mContext1=mContext;
	}
	/**
	 * Must run before the Close hint is shown, because the Yes and No buttons exist only once
	 * close_hint is added to the activity window.
	 */
	public void initCloseHintGui(Activity activity,Context mContext) {

		activity1=activity;
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService
		  (Context.LAYOUT_INFLATER_SERVICE); 
		layout = (RelativeLayout)inflater.inflate(R.layout.close_hint, null); 
		// Adds the overlay on top of the existing content instead of replacing it.
		activity.getWindow().addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)); 
		
		// findViewById on the activity finds these buttons only after addContentView above has
		// attached the layout.
		Button btnMsgYes = (Button)activity.findViewById(R.id.CH_btnMsgYes);
		btnMsgYes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes hides the hint, marks the power-off as confirmed in globalVariable and
				// finishes this activity before it opens TaskCloseActivity through the stored
				// context.
				SendMsg("Hide","ok");
				isRunningClose1=false;
				globalVariable.isPoweroffClose=true;
				Intent intent = new Intent();  
				intent.setClass(activity, TaskCloseActivity.class);  
				activity.finish();
				mContext.startActivity(intent);  
			}
		});
		Button btnMsgNo = (Button)activity.findViewById(R.id.CH_btnMsgNo);
		btnMsgNo.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No hides the hint and starts runStartPowerOff again, replacing the previous
				// mThread_PowerOff reference.
				SendMsg("Hide","ok");
				isRunningClose1=false;
				mThread_PowerOff = new Thread(runStartPowerOff);
				mThread_PowerOff.start();
			}
		});
	}
	public void ShowCloseHintGui()
	{
		SendMsg("Close","ok");
	}
	
	public void StartPowerOff()
	{
		mThread_PowerOff = new Thread(runStartPowerOff);
		mThread_PowerOff.start();
	}
	
	
	public void StartPowerOffNow()
	{
		mThread_PowerOffNow = new Thread(runStartPowerOffNow);
		mThread_PowerOffNow.start();
	}
	
	
	
	public void StartPowerOffTest()
	{
		Thread mThread_StartPowerOffTest = new Thread(runStartPowerOffTest);
		mThread_StartPowerOffTest.start();
	}

	public void ThreadStart()
	{
		// Both flags are set before any worker starts, so a loop that tests them on entry does not
		// exit at once.
		isRunning=true;
		isRunningClose=true;		
		Thread mThread_GetVoucherData = new Thread(runGetVoucherData);
		mThread_GetVoucherData.start();
		
		Thread mThread_GetDriverData = new Thread(runGetDriverData);
		mThread_GetDriverData.start();
		
		mThread_DeleteLog = new Thread(runDeleteLog);
		mThread_DeleteLog.start();
		
		mThread_1000 = new Thread(runTimer_1000);
		mThread_1000.start();
		
		mThread_10s = new Thread(runTimer_10s);
		mThread_10s.start();
		// No reporter starts when IMEI or IMSI is empty. Otherwise PTX selects runTceBus, MaxWin
		// selects runTceBus_MaxWin, and any other value starts none. Both strings must be
		// non-null, since equals is called on them.
		if(globalVariable.tPackage.strIMEI.equals("")||
				globalVariable.tPackage.strIMSI.equals(""))
		{
			Log.d("devtag", "不用打動態平台");
		}else
		if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
		{
			Thread mThread_TceBus = new Thread(runTceBus);
			mThread_TceBus.start();
		}else
		if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
		{
			Thread mThread_TceBus_MaxWin = new Thread(runTceBus_MaxWin);
			mThread_TceBus_MaxWin.start();
		}
		
		mThread_PowerOff1 = new Thread(runPowerOff1);
		mThread_PowerOff1.start();
		
		Thread mThread_ShowWelcomeTime = new Thread(runShowWelcomeTime);
		mThread_ShowWelcomeTime.start();
		
		Thread mThread_UpdateBE168 = new Thread(runUpdateBE168);
		mThread_UpdateBE168.start();
	}

	
	
	public void GetRouteMiddle()
	{
		mThread_GetRouteMiddle = new Thread(runGetRouteMiddle);
		mThread_GetRouteMiddle.start();
	}
	
	
	/**
	 * Stops middle-stop tracking by clearing both flags and resetting the middle index to 0
	 * through ToZERO.
	 */
	public void setCheckRouteMiddle()
	{
		if(isRunningRouteMiddle)
		isRunningRouteMiddle=false;
		if(globalVariable.isCanGetMiddle)
		globalVariable.isCanGetMiddle=false;
		if(globalVariable.iStationMiddleIndex!=0)
		globalVariable.iStationMiddleIndex=ToZERO;
	}
	/**
	 * Returns the index of the first stop that lies within InRadius of the current fix and whose
	 * iCheckSeq is not above iStationIndex, or -1. On a first pass at index 0 the scan includes
	 * stop 0; otherwise it starts at the stop after iStationMiddleIndex.
	 */
	private int RouteMiddleIn()
	{	
		RouteMiddleInIndex =-1;
		if((globalVariable.iStationMiddleIndex==0)&&(isFirstOnOneMiddle==true))
		{
			for(int j=globalVariable.iStationMiddleIndex;j<globalVariable.iStationMiddleCount;j++)
			{	
				
		
				// A stop whose strLati or strLong is not numeric makes Double.parseDouble throw,
				// and nothing in this method catches it.
				RouteMiddleInMeter= gps2m(
						Double.parseDouble(globalVariable.clsVaoucher.cetc[j].strLati),
						Double.parseDouble(globalVariable.clsVaoucher.cetc[j].strLong),
						globalVariable.tGPS.GPS_Lati,
						globalVariable.tGPS.GPS_Long);
				SendMiddleLat = String.valueOf(globalVariable.tGPS.GPS_Lati);
				SendMiddleLong = String.valueOf(globalVariable.tGPS.GPS_Long);
				// Example: with iStationIndex 5, a stop 40 m away whose iCheckSeq is 7 is skipped,
				// because the station sequence has not reached it yet.
				if((RouteMiddleInMeter <=InRadius)
						&&(globalVariable.iStationIndex>=globalVariable.clsVaoucher.cetc[j].iCheckSeq))
				{
					// strBoarding chooses the action: 2 logs and plays the leave announcement, 3
					// logs and plays the system announcement, 4 and 5 only log, and any other
					// value does nothing except record the index.
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("2"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/播音站_下一站";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
						
						PlayStationOutBE1681(globalVariable.clsVaoucher.cetc[j].strStopUID);
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("3"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/播音站_系統";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
						
						PlaySystemBE168(globalVariable.clsVaoucher.cetc[j].strStopUID);
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("4"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/範例中途站";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("5"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/ETC站點";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
					}
					if(RouteMiddleInIndex!=j)
					RouteMiddleInIndex=j;
					// ends the loop after the first matching stop
					if(j!=globalVariable.iStationMiddleCount)
					j=globalVariable.iStationMiddleCount;
					if(isFirstOnOneMiddle==true)
					{
					isFirstOnOneMiddle=false;
					}
				}
			}
		}else
		{
			// After the first pass, the scan always starts past the current middle index, so the
			// stop already reached is not matched again.
			for(int j=globalVariable.iStationMiddleIndex+1;j<globalVariable.iStationMiddleCount;j++)
			{	
				RouteMiddleInMeter= gps2m(
						Double.parseDouble(globalVariable.clsVaoucher.cetc[j].strLati),
						Double.parseDouble(globalVariable.clsVaoucher.cetc[j].strLong),
						globalVariable.tGPS.GPS_Lati,
						globalVariable.tGPS.GPS_Long);
				
				
				
				if((RouteMiddleInMeter <=InRadius)
						&&(globalVariable.iStationIndex>=globalVariable.clsVaoucher.cetc[j].iCheckSeq))
				{
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("2"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/播音站_下一站";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
						PlayStationOutBE1681(globalVariable.clsVaoucher.cetc[j].strStopUID);
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("3"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/播音站_系統";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
						PlaySystemBE168(globalVariable.clsVaoucher.cetc[j].strStopUID);
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("4"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/範例中途站";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
					}else
					if(globalVariable.clsVaoucher.cetc[j].strBoarding.equals("5"))
					{
						SendRecordMiddle4 = globalVariable.clsVaoucher.cetc[j].strStopUID+"進站/ETC站點";
						mThread_RecordMiddle4 = new Thread(runRecordMiddle4);
						mThread_RecordMiddle4.start();
					}
					if(RouteMiddleInIndex!=j)
					RouteMiddleInIndex=j;
					// ends the loop after the first matching stop
					if(j!=globalVariable.iStationMiddleCount)
					j=globalVariable.iStationMiddleCount;
					
				}
			}
		}
		
		// j is always below iStationMiddleCount whenever an index is stored, so this check leaves
		// a stored match unchanged.
		if(RouteMiddleInIndex>=globalVariable.iStationMiddleCount)
		RouteMiddleInIndex=-1;
		return RouteMiddleInIndex;
	}
	
	/**
	 * Returns true once the fix is more than 80 m from stop iIndex. The caller must pass an index
	 * that is valid in cetc.
	 */
	private boolean RouteMiddleOut(int iIndex)
	{
		RouteMiddleOutMeter= gps2m(
				Double.parseDouble(globalVariable.clsVaoucher.cetc[iIndex].strLati),
				Double.parseDouble(globalVariable.clsVaoucher.cetc[iIndex].strLong),
				globalVariable.tGPS.GPS_Lati,
				globalVariable.tGPS.GPS_Long);
		
		
		if(RouteMiddleOutMeter >OutRadius)
		{
			return true;
		}
		else
		{
			
				return false;
		
		}	
		
	}
	
	// great-circle distance in meters (haversine)
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round returns a long, so dividing by 10000 is integer division and the result is
		// whole meters. Example: 0.001 degree of latitude gives about 111.32 m, which is returned
		// as 111.0.
		s = Math.round(s * 10000) / 10000;
		return s;
	}
	/**
	 * Every line is parsed in turn, so the last line wins. An empty file leaves
	 * iStationMiddleIndex unchanged.
	 */
	public void GetMiddleData()
	{	
		try {
           		
			
			br = new BufferedReader(new FileReader("/mnt/sdcard/BMS/MiddleData.txt"));
			while (true) {
					String line = br.readLine();
					if(line == null){
						break;
					}else{
						// A non-numeric line throws NumberFormatException, which is caught below;
						// the index keeps the last value parsed before it.
						globalVariable.iStationMiddleIndex=Integer.valueOf(line);
					}
		    }
			br.close();
			
			
		} catch (Exception e) {
		        	
			
			Log.d("devtag","Middle data read fail");
			e.printStackTrace();
		} 	

	}
	
	
	public void ThreadPowerOff()
	{
		mThread_PowerOff = new Thread(runPowerOff);
		mThread_PowerOff.start();
	}
	
	
	public void DeleteFile()
	{
		try {
			String AppFile = "FcwsData.txt";
			File ApkFile = new File("/mnt/sdcard/Download/" + AppFile);
			if (ApkFile.exists()) {
				ApkFile.delete();
			}
		} catch (Exception e) 
		{
			
		}
	}
	
	
	public void ThreadStop()
	{
		// Only clears the flag. The 400 ms sleep gives loops that check often a chance to exit,
		// but it does not wait for them to finish.
		isRunning=false;
		globalVariable.Sleep(400);
	}
	

	
	public void StartCheckBE168SystemVer1()
	{
		Thread mThread_CheckBE168SystemVer1;
		mThread_CheckBE168SystemVer1 = new Thread(runCheckBE168SystemVer1);
		mThread_CheckBE168SystemVer1.start();
		
	}
	
	
	public void StartCheckBE168SystemVer()
	{
		Thread mThread_CheckBE168SystemVer;
		Log.d("devtag","StartCheckBE168SystemVer");
		isRunningBE168=true;
		mThread_CheckBE168SystemVer = new Thread(runCheckBE168SystemVer);
		mThread_CheckBE168SystemVer.start();
		
	}
	
	/**
	 * Example: bytes 0x0A and (byte)0xFF give "0aff". Formatter prints a negative byte as its
	 * unsigned two-digit value, so every byte yields exactly two characters.
	 */
	public static String byteArray2Hex(byte[] hash) 
	{
	    Formatter formatter = new Formatter();
	    for (byte b : hash) 
	    {
	        formatter.format("%02x", b);
	    }
	    return formatter. toString();
	}
	
	/**
	 * Deletes only the file named by the first argument under /mnt/sdcard/BE168, and silently
	 * ignores any error.
	 */
	public void DeleteBE168DownloadFile(String DelFileName,String DelFileName1 )
	{
		try {
			File SystemFile = new File("/mnt/sdcard/BE168/" + DelFileName);
			if (SystemFile.exists()) {
				SystemFile.delete();
			}
		} catch (Exception e) 
		{
			
		}
	}
	
	public void DeleteBE168DownloadFile1(String DelFileName,String DelFileName1 )
	{
		try {
			// The name is appended to a fixed stbc.tar.tgz_ prefix. For example, "3" targets
			// /mnt/sdcard/BE168/stbc.tar.tgz_3.
			File SystemFile = new File("/mnt/sdcard/BE168/stbc.tar.tgz_" + DelFileName);
			if (SystemFile.exists()) {
				SystemFile.delete();
			}
		} catch (Exception e) 
		{
			
		}
	}
	
	public void ChangeSendPlatform()
	{
		Thread mThread_ChangeSendPlatform;
		mThread_ChangeSendPlatform = new Thread(runChangeSendPlatform);
		mThread_ChangeSendPlatform.start();
		
	}
	
	public void ShowOpenWelcome()
	{
		Thread mThread_ShowOpenWelcome;
		mThread_ShowOpenWelcome = new Thread(runShowOpenWelcome);
		mThread_ShowOpenWelcome.start();
	}

	/**
	 * Each call starts a new thread, so two stops matched in quick succession can play overlapping
	 * announcements.
	 */
	public void PlayStationOutBE1681(String StopID)
	{
		mThread_PlayStationOutBE1681 = new PlayStationOutBE168Thread1(StopID);
		mThread_PlayStationOutBE1681.start();
	}

	/*
	 * Starts short-lived worker threads that report bus events to one of two back-end platforms and
	 * play voice announcements through `clsBE168.BE168IF`. Most `start...` methods check an event flag
	 * in `globalVariable`, pick a runnable by comparing `clsSocket.NowSendPlatform` with "PTX" or
	 * "MaxWin", and start it without waiting for it. State passes between the calling thread and the
	 * workers through the `globalVariable` flags and through fields of this class. Those fields are
	 * filled just before the thread that reads them is started. `globalVariable` must be set before
	 * any method here runs, since every one of them dereferences it.
	 */
	/**
	 * Each public method returns at once. The real work happens on the thread it starts, so any
	 * exception from a runnable is raised on that worker thread, not in the caller.
	 */
	
	/**
	 * Copies the route, start and end IDs when it is constructed, so the announcement uses the
	 * values from the moment of the call even if the caller changes its own variables afterwards.
	 */
	private class PlayOpenVoucherBE168Thread extends Thread
	{
		String RouteIDOpenVoucherBE168;
		String StartIDOpenVoucherBE168;
		String EndIDOpenVoucherBE168;
		
		PlayOpenVoucherBE168Thread(String RouteID,String StartID,String EndID){
			RouteIDOpenVoucherBE168 = RouteID;
			StartIDOpenVoucherBE168 = StartID;
			EndIDOpenVoucherBE168 = EndID;
		}
		
		public void run()
	    {
	    	// The start ID and end ID go into the third-last and last positions, with fixed codes
	    	// around them. Argument order matters to `PlayOpenVoucher`.
	    	globalVariable.clsBE168.BE168IF.PlayOpen("F", "C", RouteIDOpenVoucherBE168, StartIDOpenVoucherBE168, "29",EndIDOpenVoucherBE168);
	    }
	}
	
	/**
	 * Holds the station index and stop ID for a departure announcement, which is played only under
	 * the boarding check in `run`.
	 */
	private class PlayStationOutBE168Thread extends Thread
	{
		int stationIndexStationOutBE168;
		String StopIDStationOutBE168;
		
		PlayStationOutBE168Thread(int stationIndex,String StopID){
			stationIndexStationOutBE168 = stationIndex;
			StopIDStationOutBE168 = StopID;
		}
		
		public void run()
	    {
			// The leave announcement is skipped when the station's `Boarding` value equals "1".
			// `stationIndex` must be a valid index into `cbs` and `Boarding` must be non-null,
			// otherwise the worker thread throws.
			if(!globalVariable.clsVaoucher.cbs[stationIndexStationOutBE168].Boarding.equals("1"))
			{
				globalVariable.clsBE168.BE168IF.PlayLeave("F", "A", StopIDStationOutBE168);
			}			
	    }
	}
	
	/**
	 * Carries a single stop ID to a system announcement and plays it with no condition.
	 */
	private class PlaySystemBE168Thread extends Thread
	{
		String StopIDSystemBE168;
		
		PlaySystemBE168Thread(String StopID){
			StopIDSystemBE168 = StopID;
		}
		
		public void run()
	    {
			globalVariable.clsBE168.BE168IF.PlaySystem("F", "C", StopIDSystemBE168);
	    }
	}
	
	/**
	 * Plays the end-stop announcement for the given stop ID with no boarding check, unlike the
	 * leave announcement.
	 */
	private class PlayStationInFinalBE168Thread extends Thread
	{
		int stationIndexStationInFinalBE168;
		String StopIDStationInFinalBE168;
		
		PlayStationInFinalBE168Thread(int stationIndex,String StopID){
			stationIndexStationInFinalBE168 = stationIndex;
			StopIDStationInFinalBE168 = StopID;
		}
		
		public void run()
	    {
			globalVariable.clsBE168.BE168IF.PlayEndStop("F", "A", StopIDStationInFinalBE168);
	    }
	}
			
	/**
	 * Returns before the announcement is played. The boarding check runs later, on the new thread.
	 */
	public void PlayStationOutBE168(int stationIndex,String StopID)
	{
		mThread_PlayStationOutBE168 = new PlayStationOutBE168Thread(stationIndex,StopID);
		mThread_PlayStationOutBE168.start();
	}
	
/**
 * Passes all five arguments unchanged to a new `PlayStationOutThread` and starts it.
 */
public void PlayStationOut(String RouteName,String End,String EndE,int stationIndex,String StopID)
{
	mThread_PlayStationOut = new PlayStationOutThread(RouteName,End,EndE,stationIndex,StopID);
	mThread_PlayStationOut.start();
}
	
	/**
	 * Fire-and-forget wrapper around `PlaySystemBE168Thread`.
	 */
	public void PlaySystemBE168(String StopID)
	{
		mThread_PlaySystemBE168 = new PlaySystemBE168Thread(StopID);
		mThread_PlaySystemBE168.start();
	}
	
	/**
	 * Starts the end-stop announcement on its own thread and keeps only the newest handle.
	 */
	public void PlayStationInFinalBE168(int stationIndex,String StopID)
	{
		mThread_PlayStationInFinalBE168 = new PlayStationInFinalBE168Thread(stationIndex,StopID);
		mThread_PlayStationInFinalBE168.start();
	}
	
	/**
	 * Starts `PlayStationInBE168Thread` with the station index and stop ID.
	 */
	public void PlayStationInBE168(int stationIndex,String StopID)
	{
		mThread_PlayStationInBE168 = new PlayStationInBE168Thread(stationIndex,StopID);
		mThread_PlayStationInBE168.start();
	}
	
	/**
	 * Passes the route name, start names and stop data to a new `PlayStationInThread` and starts
	 * it.
	 */
	public void PlayStationIn(String RouteName,String Start,String StartE,int stationIndex,String StopID)
	{
		mThread_PlayStationIn = new PlayStationInThread(RouteName,Start,StartE,stationIndex,StopID);
		mThread_PlayStationIn.start();
	}
	
	/**
	 * Starts the BE168 open-voucher announcement on a new thread.
	 */
	public void PlayOpenVoucherBE168(String RouteID,String StartID,String EndID)
	{
		mThread_PlayOpenVoucherBE168 = new PlayOpenVoucherBE168Thread(RouteID,StartID,EndID);
		mThread_PlayOpenVoucherBE168.start();
	}
	
	/**
	 * Starts `PlayOpenVoucherThread` with the route ID, route name and both end names.
	 */
	public void PlayOpenVoucher(String RouteID,String RouteName,String Start,String End)
	{
		mThread_PlayOpenVoucher = new PlayOpenVoucherThread(RouteID,RouteName,Start,End);
		mThread_PlayOpenVoucher.start();
	}
	
/**
 * The thread handle is a local variable, so nothing here keeps a reference once the method
 * returns.
 */
public  void PlayNoCloseVoice(){
		
		Thread mThread_PlayNoCloseVoice;
		
		mThread_PlayNoCloseVoice = new Thread(runPlayNoCloseVoice);
		mThread_PlayNoCloseVoice.start();
	}
	
	/**
	 * Keeps the activity for later use by other code. No check is made for null.
	 */
	public void initAcc(Activity activity){
        activityAcc = activity;
    }
	
	/**
	 * Runs only when the update flag and the update-finished flag are both true. Clearing the
	 * finished flag makes later calls do nothing until that flag is set back to true. The record
	 * thread and the update thread are started back to back and run at the same time, with no
	 * ordering between them.
	 */
	public void StartUpdateBE168System()
	{
		
    	if(globalVariable.isBE168SystemUpdate && globalVariable.isBE168SystemUpdateFinish)
    	{
    		if(globalVariable.isBE168SystemUpdateFinish)
    		{
    			globalVariable.isBE168SystemUpdateFinish = false;
    		}
    		
    		// Marks that the update was started through this path before either worker starts.
    		if(!globalVariable.isUpdateBE168ByVoucherProcess)
    		{
    			globalVariable.isUpdateBE168ByVoucherProcess = true;
    		}
    		
    		mThread_RecordBE1687 = new Thread(runRecordBE1687);
			mThread_RecordBE1687.start();
			
			Thread mThread_UpdateBE168System1 = new Thread(runUpdateBE168System1);
		    mThread_UpdateBE168System1.start(); 
    	}
		
	}
	
	/**
	 * Starts `runForcePowerOff` on its own thread and keeps no handle to it.
	 */
	public void ForcePowerOff()
	{
		Thread mThread_ForcePowerOff = new Thread(runForcePowerOff);
		mThread_ForcePowerOff.start();
	}
	
	/**
	 * Clears `isCanStartRecv_MaxWin` and then always starts a receive thread. The flag's earlier
	 * value does not stop a second receiver from being started.
	 */
	public void startRecv_MaxWin()
	{
		if(globalVariable.isCanStartRecv_MaxWin)
		{
			globalVariable.isCanStartRecv_MaxWin = false;
		}
		
		Thread mThread_SocketRecv_MaxWin = new Thread(runSocketRecv_MaxWin);
		mThread_SocketRecv_MaxWin.start();
	}
	
	/**
	 * Same pattern as `startRecv_MaxWin`, for the other socket: clear `isCanStartRecv`, then start
	 * `runSocketRecv` with no condition.
	 */
	public void startRecv()
	{
		if(globalVariable.isCanStartRecv)
		{
			globalVariable.isCanStartRecv = false;
		}
		
		Thread mThread_SocketRecv = new Thread(runSocketRecv);
		mThread_SocketRecv.start();
	}
	
	/**
	 * Starts `runSimulate` on its own thread. It is private, so only this class can call it.
	 */
	private void StartSimulate()
	{
		Thread mThread_Simulate = new Thread(runSimulate);
		mThread_Simulate.start();
	}
	
	/**
	 * Has no platform check and no flag check. `runCloseTCE04` is always started.
	 */
	public void startSendCloseTCE04()
	{
		Log.d("tony", "startSendCloseTCE04");
		Thread mThread_CloseTCE04 = new Thread(runCloseTCE04);
		mThread_CloseTCE04.start();
	}
	
	/**
	 * Starts `runCloseTest`, which in turn starts the close-test registration thread.
	 */
	public void startSendCloseTest(){
		Log.d("tony", "startSendCloseTest");
		mThread_CloseTest = new Thread(runCloseTest);
		mThread_CloseTest.start();
	}
	
	
	/**
	 * This is the shape of all gated event senders: nothing happens unless the event flag is true,
	 * and when `NowSendPlatform` is neither "PTX" nor "MaxWin" no thread is started. A null
	 * platform string throws here, on the caller's thread.
	 */
	public void startSendErrorMove()
	{
		 if(globalVariable.ErrorMove)
		 {
			 Log.d("tony", "startSendErrorMove");
			 
			 if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
				{
					mThread_SendErrorMove = new Thread(runSendErrorMove);
					mThread_SendErrorMove.start();
				}
				else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
				{
					mThread_SendErrorMove = new Thread(runSendErrorMove_MaxWin);
					mThread_SendErrorMove.start();
				}
		 }
		
	}
	
	/**
	 * Reports leaving the route, only while `globalVariable.OutOfRoute` is true.
	 */
	public void startSendOutOfRoute()
	{
		if(globalVariable.OutOfRoute)
		{
			Log.d("tony", "startSendOutOfRoute");
			
			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			{
				mThread_SendOutOfRoute = new Thread(runSendOutOfRoute);
				mThread_SendOutOfRoute.start();
			}
			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			{
				mThread_SendOutOfRoute = new Thread(runSendOutOfRoute_MaxWin);
				mThread_SendOutOfRoute.start(); 
			}
		}
		
	}
	
	/**
	 * Unlike the gated senders, this one has no event flag. It always sends when the platform is
	 * recognised.
	 */
	public void startSendFault()
	{
		Log.d("tony", "startSendFault");
		
		if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
		{
			mThread_SendFault = new Thread(runSendFault);
			mThread_SendFault.start();
		}
		else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
		{
			mThread_SendFault = new Thread(runSendFault_MaxWin);
			mThread_SendFault.start(); 
		}
	}
	
	/**
	 * Has no event flag. The origin-destination report is sent on every call for a recognised
	 * platform.
	 */
	public void startSendOD()
	{	
		Log.d("tony", "startSendOD");
		
		if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
		{
			mThread_SendOD = new Thread(runSendOD);
			mThread_SendOD.start();
		}
		else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
		{
			mThread_SendOD = new Thread(runSendOD_MaxWin);
			mThread_SendOD.start(); 
		}
	}

	
	/**
	 * Runs only while `globalVariable.ErrorStart` is true, and dispatches by platform like the
	 * other senders.
	 */
	public void startSendErrorStart()
	{
		
		if(globalVariable.ErrorStart)
		{
			Log.d("tony", "startSendErrorStart");
			
			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			{
				mThread_SendErrorStart = new Thread(runSendErrorStart);
				mThread_SendErrorStart.start();
			}
			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			{
				mThread_SendErrorStart = new Thread(runSendErrorStart_MaxWin);
				mThread_SendErrorStart.start(); 
			}
		}
	}
	
	/**
	 * Arms `isCanSendSaveOilFinish` as soon as `SaveOilStart` is true, even if the platform turns
	 * out to be unrecognised and no thread starts.
	 */
	public void startSendSaveOilStart(){
		 if(globalVariable.SaveOilStart)
		 {
			 if(!globalVariable.isCanSendSaveOilFinish)
			 {
				 globalVariable.isCanSendSaveOilFinish = true;
			 }
			 
			 if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			 {
				 mThread_SendSaveOilStart = new Thread(runSendSaveOilStart);
				 mThread_SendSaveOilStart.start();
			 }
			 else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			 {
				 mThread_SendSaveOilStart = new Thread(runSendSaveOilStart_MaxWin);
				 mThread_SendSaveOilStart.start();
			 }
		 }
		
	}
	
	/**
	 * Disarms the finish flag set by `startSendSaveOilStart`. The send does not depend on that
	 * flag, so a finish report goes out even without a preceding start.
	 */
	public void startSendSaveOilFinish(){
		if(globalVariable.isCanSendSaveOilFinish)
		{
			globalVariable.isCanSendSaveOilFinish = false;
		}
		 
		if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
		{
			mThread_SendSaveOilFinish = new Thread(runSendSaveOilFinish);
			mThread_SendSaveOilFinish.start();
		}
		else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
		{
			mThread_SendSaveOilFinish = new Thread(runSendSaveOilFinish_MaxWin);
			mThread_SendSaveOilFinish.start();
		}
	}
	
	/**
	 * Front-door event, gated by `globalVariable.FrontDoorOpen`. The separate `isFrontDoorOpen`
	 * flag is the one cleared by `startSendStationIn`.
	 */
	public void startFrontDoorOpen()
	{
		if(globalVariable.FrontDoorOpen)
		{
			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			{
				mThread_SendFrontDoorOpen = new Thread(runSendFrontDoorOpen);
				 mThread_SendFrontDoorOpen.start();
			}
			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			{
				mThread_SendFrontDoorOpen = new Thread(runSendFrontDoorOpen_MaxWin);
				 mThread_SendFrontDoorOpen.start();
			}
		}
       
	}
	
	/**
	 * Back-door counterpart of `startFrontDoorOpen`, gated by `globalVariable.BackDoorOpen`.
	 */
	public void startBackDoorOpen()
	{
		if(globalVariable.BackDoorOpen)
		{
			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			{
				mThread_SendBackDoorOpen = new Thread(runSendBackDoorOpen);
				 mThread_SendBackDoorOpen.start();
			}
			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			{
				mThread_SendBackDoorOpen = new Thread(runSendBackDoorOpen_MaxWin);
				 mThread_SendBackDoorOpen.start();
			}
		}
      
	}
	
	/**
	 * Sudden-acceleration report, gated by `QuickSpeedAdd`.
	 */
	public void startQuickSpeedAdd()
	{
		if(globalVariable.QuickSpeedAdd)
		{
			
			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			{
				mThread_SendQuickSpeedAdd = new Thread(runSendQuickSpeedAdd);
				mThread_SendQuickSpeedAdd.start();
			}
			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			{
				mThread_SendQuickSpeedAdd = new Thread(runSendQuickSpeedAdd_MaxWin);
				mThread_SendQuickSpeedAdd.start();
			}
		}
      
	}
	
	/**
	 * Sudden-deceleration report, gated by `QuickSpeedCut`.
	 */
	public void startQuickSpeedCut()
	{
		if(globalVariable.QuickSpeedCut)
		{
			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			{
				mThread_SendQuickSpeedCut = new Thread(runSendQuickSpeedCut);
			      mThread_SendQuickSpeedCut.start();
			}
			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			{
				mThread_SendQuickSpeedCut = new Thread(runSendQuickSpeedCut_MaxWin);
			      mThread_SendQuickSpeedCut.start();
			}
			
		}
       
	}
	
	/**
	 * Has no platform check. `startRegister` and `startRegister_MaxWin` share
	 * `mThread_SendRegister`, so calling both keeps only the second handle.
	 */
	public void startRegister(){
		mThread_SendRegister = new Thread(runTceBusTwice);
		mThread_SendRegister.start();
	}
	
	public void startRegister_MaxWin(){
		mThread_SendRegister = new Thread(runTceBusTwice_MaxWin);
		mThread_SendRegister.start();
	}
	
	/**
	 * Starts `runTceBusClose`. Its handle is kept apart from the other two registration variants.
	 */
	public void startRegister1(){
		mThread_SendRegister1 = new Thread(runTceBusClose);
		mThread_SendRegister1.start();
	}
	
	/**
	 * Also reached from `runCloseTest`, which makes this start a worker thread from inside another
	 * worker thread.
	 */
	public void startRegister2(){
		mThread_SendRegister2 = new Thread(runTceBusCloseTest);
		mThread_SendRegister2.start();
	}
	
	/**
	 * Engine-speed report, gated by `OverRPM`.
	 */
	public void startOverRPM()
	{
		if(globalVariable.OverRPM)
		{
			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			{
				mThread_SendOverRPM = new Thread(runSendOverRPM); 
				mThread_SendOverRPM.start(); 
			}
			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			{
				mThread_SendOverRPM = new Thread(runSendOverRPM_MaxWin); 
				mThread_SendOverRPM.start(); 
			}
			
		}
        
	}
	
	/**
	 * Speeding report, gated by `OverSpeed`.
	 */
	public void startOverSpeed()
	{
		if(globalVariable.OverSpeed)
		{
			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			{
				mThread_SendOverSpeed = new Thread(runSendOverSpeed); 
				mThread_SendOverSpeed.start();
			}
			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			{
				mThread_SendOverSpeed = new Thread(runSendOverSpeed_MaxWin); 
				mThread_SendOverSpeed.start();
			}
			
		}
        
	}
	
	/**
	 * Periodic status report, gated by `CarStatus`.
	 */
	public void startCarStatus()
	{
		if(globalVariable.CarStatus)
		{
			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			{
				mThread_SendCarStatus = new Thread(runSendCarStatus);  
				mThread_SendCarStatus.start();
			}
			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			{
				mThread_SendCarStatus = new Thread(runSendCarStatus_MaxWin);  
				mThread_SendCarStatus.start();
			}
			
		}
        
	}
	
	public void startSendModifyRoute(){
		// Set before the platform is checked, so it becomes true even when no thread is started.
		isSendTCE02 = true;
		
		if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
		{
			 mThread_TCE02 = new Thread(runTCE02);
		        mThread_TCE02.start();
		}
		else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
		{
			mThread_TCE02 = new Thread(runTCE02_MaxWin);
	        mThread_TCE02.start();
		}
       
	}
	

	
	/**
	 * Forces the MaxWin runnable whatever `NowSendPlatform` holds. This is useful when the current
	 * platform should not decide the target.
	 */
	public void startSendModifyRoute_MaxWin(){
			isSendTCE02 = true;
			
			 mThread_TCE02 = new Thread(runTCE02_MaxWin);
		        mThread_TCE02.start();
	       
		}
	/**
	 * Forces the "PTX" runnable, again without reading `NowSendPlatform`.
	 */
	public void startSendModifyRoute_PTX(){
	     
		isSendTCE02 = true;
		 mThread_TCE02 = new Thread(runTCE02);
		        mThread_TCE02.start();
	       
		}
	
	/**
	 * Departure report, sent on every call for a recognised platform with no event flag.
	 */
	public void startSendStationOut()
	{
		if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
		{
			 mThread_SendStationOut = new Thread(runSendStationOut);  
			 mThread_SendStationOut.start();
		}
		else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
		{
			mThread_SendStationOut = new Thread(runSendStationOut_MaxWin);  
			mThread_SendStationOut.start();
		}
        
	}
	
	public void startSendStationIn()
	{
		// Both door flags are cleared on the caller's thread before the worker is created. The
		// arrival runnable therefore always starts with `isFrontDoorOpen` and `isBackDoorOpen`
		// false.
		if(globalVariable.isFrontDoorOpen)
		{
			globalVariable.isFrontDoorOpen = false;
		}
		
		if(globalVariable.isBackDoorOpen)
		{
			globalVariable.isBackDoorOpen = false;
		}
		
		if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
		{
			mThread_SendStationIn = new Thread(runSendStationIn); 
			mThread_SendStationIn.start(); 
		}
		else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
		{
			mThread_SendStationIn = new Thread(runSendStationIn_MaxWin); 
			mThread_SendStationIn.start(); 
		}
        
	}
	
	/**
	 * Turns the first `size` bytes into hex tokens with `byteArrayToIntArray` and `decimaToHex`,
	 * and stores the result in `dee` for `runTCESendHex`. `size` must not exceed the converted
	 * array's length, or the loop throws. For example, `size` 3 gives three tokens, each followed
	 * by one space, including a trailing space.
	 */
	private void writeToSDFileHex(String event,byte bufferRecv4[],int size){
        // 註冊日期格式化格式
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The zone is fixed at UTC+8 whatever the device's own time-zone setting is.
        sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        sDateFormat.format(new Date());

        // Cleared first so that bytes from the previous call are not kept in front of the new
        // dump.
        dee = "";
        
        // 將收到的資料轉成以空白分隔的十六進位字串
        int[] intHexData = ClassThread.byteArrayToIntArray(bufferRecv4,size);
        for(int i=0;i<size;i++) {
        	dee = dee + decimaToHex(intHexData[i]) +" ";
        }
          			
		Log.d("tony", "Hex String:"+dee);
        
		// Started only after `dee` is complete, because the thread start makes the finished string
		// visible to the new thread.
		mThread_TCESendHex = new Thread(runTCESendHex);
		mThread_TCESendHex.start();
	}
	
	/**
	 * Makes sure a "download" folder exists under external storage, records the event and the
	 * string payload, then starts the matching record thread.
	 */
	private void writeToSDFileMaxWin0x08_1(String event,String bufferRecv4){
		eventMaxWin0x08_1 = event;
		
        File sdCardDir = Environment.getExternalStorageDirectory();
        File dir = new File(sdCardDir.getAbsolutePath() + "/download");
        // `mkdirs` returns false when the folder already exists, and that result is ignored, so
        // repeat calls are harmless.
        dir.mkdirs();
        new File(dir, "TCE.txt");
        
        // 註冊日期格式化格式
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        sDateFormat.format(new Date());
          		
        // After this block `deeMaxWin0x08_1` always equals `bufferRecv4`, whether or not the
        // values differed.
        if(!deeMaxWin0x08_1.equals(bufferRecv4))
        {
        	deeMaxWin0x08_1 = bufferRecv4;
        }
        
        // Started last, so the event and payload fields are already set when it begins.
        mThread_TCERecord_MaxWin0x08_1 = new Thread(runTCERecord_MaxWin0x08_1);
        mThread_TCERecord_MaxWin0x08_1.start();
	}
    
	/**
	 * Byte-array variant of `writeToSDFileMaxWin0x08_1`: same folder setup, but the payload is
	 * converted to a space-separated hex dump first.
	 */
	private void writeToSDFileMaxWin0x08(String event,byte bufferRecv4[],int size){
		eventMaxWin0x08 = event;
		
        File sdCardDir = Environment.getExternalStorageDirectory();
        File dir = new File(sdCardDir.getAbsolutePath() + "/download");
        dir.mkdirs();
        new File(dir, "TCE.txt");
        
        // 註冊日期格式化格式
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        sDateFormat.format(new Date());
        
        // Reset before the loop so that only this call's `size` bytes appear in the dump.
        deeMaxWin0x08 = "";
        
        int[] intJasslinData = ClassThread.byteArrayToIntArray(bufferRecv4,size);
        for(int i=0;i<size;i++) {
        	deeMaxWin0x08 = deeMaxWin0x08 + decimaToHex(intJasslinData[i]) +" ";
        }
        
		// Reads `eventMaxWin0x08` and `deeMaxWin0x08`, which are both complete when it starts. A
		// later call replaces both fields.
		mThread_TCERecord_MaxWin0x08 = new Thread(runTCERecord_MaxWin0x08);
		mThread_TCERecord_MaxWin0x08.start();
	}
    
    /**
     * size is the number of bytes taken from data and must not exceed data.length, or
     * byteArrayToIntArray throws. A size of zero leaves dee empty.
     */
    private void writeToSDFile(String event ,byte[] data, int size)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            // The payload is stored in fields rather than passed along, because the runnable is
            // started with no arguments.
            this.event = event ;
            this.dee = "" ;
            int[] intJasslinData = byteArrayToIntArray(data, size);
            for (int i=0 ; i<size ; i++)
            {            	
            	// Each byte becomes two uppercase hex digits plus a space, so {0x0A, 0xFF} gives
            	// "0A FF " with a trailing space.
            	dee = dee + decimaToHex(intJasslinData[i]) + " " ;
            }

            // The thread is started only after event and dee are fully set, so the runnable finds
            // the complete text when it begins.
            mThread_TCERecord = new Thread(runTCERecord);
            mThread_TCERecord.start();
	}
    
    /**
     * Same as writeToSDFile but fills event1/dee1 and starts runTCERecord1. The log line prints
     * the label from the previous call, because it runs before this.event1 is assigned.
     */
    private void writeToSDFile1(String event1 ,byte[] data, int size)    
    {
    	Log.d("tony","event1:"+this.event1);
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            this.event1 = event1 ;
            dee1 = "" ;
            int[] intJasslinData = byteArrayToIntArray(data, size);
            for (int i=0 ; i<size ; i++)
            {            	
            	dee1 = dee1 + decimaToHex(intJasslinData[i]) + " " ;
            }
            mThread_TCERecord1 = new Thread(runTCERecord1);
            mThread_TCERecord1.start();
	}
    
    /**
     * Byte-frame variant for the PTX0x04 channel: the hex text goes to deePTX0x04 and the label to
     * eventPTX0x04.
     */
    private void writeToSDFilePTX0x04(String event1 ,byte[] data, int size)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventPTX0x04 = event1 ;
            deePTX0x04 = "" ;
            int[] intJasslinData = byteArrayToIntArray(data, size);
            for (int i=0 ; i<size ; i++)
            {            	
            	deePTX0x04 = deePTX0x04 + decimaToHex(intJasslinData[i]) + " " ;
            }
            mThread_TCERecord_PTX0x04 = new Thread(runTCERecord_PTX0x04);
            mThread_TCERecord_PTX0x04.start();
	}
    
    /**
     * Takes ready-made text instead of bytes; in the end deePTX0x04_1 always equals data, whether
     * or not it already did.
     */
    private void writeToSDFilePTX0x04_1(String event1 ,String data)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventPTX0x04_1 = event1 ;
            if (!deePTX0x04_1.equals(data))
            {
                deePTX0x04_1 = data ;
            }
            
            // A new thread is started on every call, even when the payload is unchanged.
            mThread_TCERecord_PTX0x04_1 = new Thread(runTCERecord_PTX0x04_1);
            mThread_TCERecord_PTX0x04_1.start();
	}
    
    /**
     * Byte-frame variant for the PTX0x08 channel, built the same way as writeToSDFilePTX0x04.
     */
    private void writeToSDFilePTX0x08(String event1 ,byte[] data, int size)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventPTX0x08 = event1 ;
            deePTX0x08 = "" ;
            int[] intJasslinData = byteArrayToIntArray(data, size);
            for (int i=0 ; i<size ; i++)
            {            	
            	deePTX0x08 = deePTX0x08 + decimaToHex(intJasslinData[i]) + " " ;
            }
            mThread_TCERecord_PTX0x08 = new Thread(runTCERecord_PTX0x08);
            mThread_TCERecord_PTX0x08.start();
	}
    
    /**
     * Text variant for the PTX0x08 channel; deePTX0x08_1 ends up equal to data and a new thread is
     * always started.
     */
    private void writeToSDFilePTX0x08_1(String event1 ,String data)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventPTX0x08_1 = event1 ;
            if (!deePTX0x08_1.equals(data))
            {
                deePTX0x08_1 = data ;
            }
            mThread_TCERecord_PTX0x08_1 = new Thread(runTCERecord_PTX0x08_1);
            mThread_TCERecord_PTX0x08_1.start();
	}
    
    /**
     * Byte-frame variant for the MaxWin0x04 channel, built the same way as the other byte-based
     * writers.
     */
    private void writeToSDFileMaxWin0x04(String event1 ,byte[] data, int size)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventMaxWin0x04 = event1 ;
            deeMaxWin0x04 = "" ;
            int[] intJasslinData = byteArrayToIntArray(data, size);
            for (int i=0 ; i<size ; i++)
            {            	
            	deeMaxWin0x04 = deeMaxWin0x04 + decimaToHex(intJasslinData[i]) + " " ;
            }
            mThread_TCERecord_MaxWin0x04 = new Thread(runTCERecord_MaxWin0x04);
            mThread_TCERecord_MaxWin0x04.start();
	}
    
    /**
     * Text variant for the MaxWin0x04 channel, same pattern as writeToSDFilePTX0x04_1.
     */
    private void writeToSDFileMaxWin0x04_1(String event1 ,String data)    
    {
        // 建立資料夾 
        File root = Environment.getExternalStorageDirectory();
        //取得SD Card路徑做為參考位置
            File dir = new File(root.getAbsolutePath() + "/download");
            dir.mkdirs();
            File file = new File(dir, "TCE.txt");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 設置時區                    
			String strDate = dateFormat.format(new Date()); 
            eventMaxWin0x04_1 = event1 ;
            if (!deeMaxWin0x04_1.equals(data))
            {
                deeMaxWin0x04_1 = data ;
            }
            mThread_TCERecord_MaxWin0x04_1 = new Thread(runTCERecord_MaxWin0x04_1);
            mThread_TCERecord_MaxWin0x04_1.start();
	}
	//十转十六
	private static String decimaToHex(int decimal) 
    {  
    	String bits = "0123456789ABCDEF";  
    	String hex = "";  

    	if( decimal > 0)
    	{
    		int dee;
    		// Example: 171 gives remainder 11 ('B') and then 10 ('A'), so the result is "AB".
    		while (decimal > 0) 
    		{  
    			dee = decimal % 16;
    			hex = bits.charAt(dee) + hex ;  
				decimal /= 16;  
			}

    		// A one-character result is padded to two, so 10 ("A") becomes "0A". Input from
    		// unsignedToBytes is 0..255, so every byte gives exactly two characters.
    		if (hex.equals("0") || hex.equals("1") || hex.equals("2") || hex.equals("3") 
    			|| hex.equals("4") || hex.equals("5") || hex.equals("6") || hex.equals("7") || hex.equals("8") || hex.equals("9") 
    			|| hex.equals("A") || hex.equals("B") || hex.equals("C") || hex.equals("D") || hex.equals("E") || hex.equals("F") )
    		{
    			hex = "0" + hex ;
    		}		

		}
    	else
    	{
    		hex = "00" ;
    	}

		return hex;  
    }
	
	//字节数组转换成int数组
	private static int[] byteArrayToIntArray(byte[] dataBuf, int size)
	{   
		int[] dataArray = new int[size];

		for (int i = 0; i < size; i++) 
		{
			int ch = unsignedToBytes(dataBuf[i]);
			dataArray[i] = ch;
		}

		return dataArray;
	}
	private static int unsignedToBytes(byte b) 
	{
		// Masking removes Java's sign extension: byte -1 (0xFF) becomes 255, not -1.
		return b & 0xFF;
	}
	
	/**
	 * Wraps two strings under the keys "Msg" and "Value" in a Bundle and posts them through
	 * handleMessageSub, so the work runs on that handler's thread and not the caller's.
	 */
	private void SendMsg(String Msg, String Value)
    {
        Bundle b = new Bundle();
        b.putString("Msg", Msg);
        b.putString("Value", Value);
        Message msg = new Message();
        msg.setData(b);
        handleMessageSub.sendMessage(msg);
    }

	/** 线程建立 */
	
	/**
	 * Arrival display loop for one station. It keeps running while cbs[stationIndex].isPlayVoiceIn
	 * stays true, so the caller must make sure stationIndex is a valid index into cbs.
	 */
	private class PlayShowStationInThread extends Thread
	{
		String StartShowStationIn,StartEShowStationIn;
		int stationIndexShowStationIn;
		PlayShowStationInThread(String Start,String StartE,int stationIndex)
		{
			StartShowStationIn = Start;
			StartEShowStationIn = StartE;
			stationIndexShowStationIn = stationIndex;
		}
		@Override
		public void run()
		{
			// Both show flags are cleared when the thread starts; this class never sets them back
			// to true.
			globalVariable.isCanShowStation = false;
			globalVariable.isCanShowStation1 = false;
			// The initial record text is built and its thread started once, before the loop, so it
			// is logged only once per arrival.
			RecordStationLEDInDataInit = globalVariable.clsConfig.cfgEMMC.strBusNo+"/站顯"+StartShowStationIn+"到了/初始";
			mThread_RecordStationLEDInInit = new Thread(runRecordStationLEDInInit);
			mThread_RecordStationLEDInInit.start();
			// The flag is checked again before each wait and before the English text. Clearing it
			// stops the cycle within about a second, not at the end of a full pass.
			while (globalVariable.clsVaoucher.cbs[stationIndexShowStationIn].isPlayVoiceIn)
			{
				RecordStationLEDInData = globalVariable.clsConfig.cfgEMMC.strBusNo+"/站顯中文"+StartShowStationIn+"到了";
				mThread_RecordStationLEDIn = new Thread(runRecordStationLEDIn);
				mThread_RecordStationLEDIn.start();
				globalVariable.clsStation.Send(StartShowStationIn+" 到了");
				globalVariable.Sleep(1000);
				if (globalVariable.clsVaoucher.cbs[stationIndexShowStationIn].isPlayVoiceIn)
				{
					// One full pass while the flag stays true takes about 14 seconds: Chinese
					// text, 1 s plus 6 s, English text, 1 s plus 6 s.
					globalVariable.Sleep(1000+5000);
				}
				
						if (globalVariable.clsVaoucher.cbs[stationIndexShowStationIn].isPlayVoiceIn)
						{
							RecordStationLEDInData = globalVariable.clsConfig.cfgEMMC.strBusNo+"/站顯英文"+StartEShowStationIn+"到了";
							mThread_RecordStationLEDIn = new Thread(runRecordStationLEDIn);
							mThread_RecordStationLEDIn.start();
							globalVariable.clsStation.Send(StartEShowStationIn);
						}
			
				globalVariable.Sleep(1000);
				if (globalVariable.clsVaoucher.cbs[stationIndexShowStationIn].isPlayVoiceIn)
				{
					globalVariable.Sleep(1000+5000);
				}
			}
		}
	}
	
	/**
	 * Plays a six-clip opening announcement: chime, route number, start stop, linking clip, end
	 * stop and closing clip. The route and stop strings go straight into the file paths, so a
	 * matching .wav must exist under /mnt/sdcard/BMS.
	 */
	private class PlayOpenVoucherThread extends Thread
	{
		String StartOpenVoucher,EndOpenVoucher,RouteIDOpenVoucher,RouteNameOpenVoucher;
		PlayOpenVoucherThread(String RouteID,String RouteName,String Start,String End)
		{
			RouteIDOpenVoucher = RouteID;
			RouteNameOpenVoucher = RouteName;
			StartOpenVoucher = Start;
			EndOpenVoucher = End;
			mpOpenVoucher1 = new MediaPlayer();
			mpOpenVoucher2 = new MediaPlayer();
			mpOpenVoucher3 = new MediaPlayer();
			mpOpenVoucher4 = new MediaPlayer();
			mpOpenVoucher5 = new MediaPlayer();
			mpOpenVoucher6 = new MediaPlayer();
		}
		@Override
		public void run()
		{
			// Polls once per second until no other announcement holds isCanPlayStationVoice, then
			// claims it by setting it to false.
			while (!globalVariable.isCanPlayStationVoice)
			{
				globalVariable.Sleep(1000);
			}
			globalVariable.isCanPlayStationVoice = false;
			globalVariable.mGpio.setGpioOutput(3, 2);
			globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0 );
			
            // A failing setDataSource or prepare is only printed, and the chain below still goes
            // ahead with that player.
            try {
				mpOpenVoucher1.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCbootup01.wav");
				mpOpenVoucher1.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            try {
				mpOpenVoucher2.setDataSource("/mnt/sdcard/BMS/Route/Number/FC/FC"+RouteIDOpenVoucher+"路.wav");
				mpOpenVoucher2.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}	
            try {
				mpOpenVoucher3.setDataSource("/mnt/sdcard/BMS/Stop/"+RouteNameOpenVoucher+"/FC/FC"+StartOpenVoucher+".wav");
				mpOpenVoucher3.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            try {
				mpOpenVoucher4.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCbootup06.wav");
				mpOpenVoucher4.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            try {
				mpOpenVoucher5.setDataSource("/mnt/sdcard/BMS/Stop/"+RouteNameOpenVoucher+"/FC/FC"+EndOpenVoucher+".wav");
				mpOpenVoucher5.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            try {
				mpOpenVoucher6.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCbootup14.wav");
				mpOpenVoucher6.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            
            // The clips are chained through completion callbacks with a one-second pause between
            // them, so each starts only after the one before it has finished.
            mpOpenVoucher1.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.Sleep(1000);
					mpOpenVoucher2.start();
				}
            	
            });

            mpOpenVoucher2.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.Sleep(1000);
					mpOpenVoucher3.start();
				}
            	
            });

            mpOpenVoucher3.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.Sleep(1000);
					mpOpenVoucher4.start();
				}
            	
            });

            mpOpenVoucher4.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.Sleep(1000);
					mpOpenVoucher5.start();
				}
            	
            });

            mpOpenVoucher5.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.Sleep(1000);
					mpOpenVoucher6.start();
				}
            	
            });

            // Only the final clip releases isCanPlayStationVoice. If the chain stops early,
            // threads waiting in the poll loop above keep waiting.
            mpOpenVoucher6.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					globalVariable.isCanPlayStationVoice = true;
					globalVariable.mGpio.setGpioOutput(3, 4);
					globalVariable.mAudioManager.setStreamVolume
						(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(
								AudioManager.STREAM_MUSIC), 0);
				}
            	
            });
            
            // run returns right after the first clip starts; the rest of the sequence runs in the
            // player callbacks, not on this thread.
            mpOpenVoucher1.start();
		}
	}
	/** 线程建立结束 */

	/*
	 * Runs a bus stop's arrival and departure announcements on background threads that share flags in
	 * globalVariable. An arrival first waits for isCanPlayStationVoice, then plays a chain of WAV
	 * files: FC, then FCarrive04, then FT, FH and FE. Each step starts the next from the player's
	 * completion listener and rechecks the stop's flags before playing. The last step, or any failed
	 * recheck, gives the flags, GPIO output and music volume back. Separate threads cycle the
	 * next-station display during departure voice, or pass the stop ID to the BE168IF Play calls.
	 */

	/**
	 * Takes the Chinese and English next-station names and the stop index whose isPlayVoiceOut
	 * flag keeps the display loop alive.
	 */
	private class PlayShowStationOutThread extends Thread {
		String EndShowStationOut;
		String EndEShowStationOut;
		int stationIndexShowStationOut;

		PlayShowStationOutThread(String End, String EndE, int stationIndex) {
			EndShowStationOut = End;
			EndEShowStationOut = EndE;
			stationIndexShowStationOut = stationIndex;
		}

		@Override
		public void run() {
			// Both show flags stay false when this thread ends; the arrival chain's final step
			// sets them back to true.
			globalVariable.isCanShowStation = false;
			globalVariable.isCanShowStation1 = false;
			// The init label is set before the init thread starts, then the loop overwrites
			// RecordStationLEDOutData on every pass.
			RecordStationLEDOutDataInit = globalVariable.clsConfig.cfgEMMC.strBusNo
					+ "/\u7ad9\u986f\u4e0b\u4e00\u7ad9" + EndShowStationOut + "/\u521d\u59cb";
			mThread_RecordStationLEDOutInit = new Thread(
					runRecordStationLEDOutInit);
			mThread_RecordStationLEDOutInit.start();
			// 離站語音播放期間，輪流顯示中英文下一站站名
			while (globalVariable.clsVaoucher.cbs[stationIndexShowStationOut].isPlayVoiceOut) {
				RecordStationLEDOutData = globalVariable.clsConfig.cfgEMMC.strBusNo
						+ "/\u7ad9\u986f\u4e0b\u4e00\u7ad9\u4e2d\u6587" + EndShowStationOut;
				mThread_RecordStationLEDOut = new Thread(
						runRecordStationLEDOut);
				mThread_RecordStationLEDOut.start();
				globalVariable.clsStation.Send("\u4e0b\u4e00\u7ad9 "
						+ EndShowStationOut);
				// Each name stays up for 1 s, plus 6 s more if voice is still playing, so one full
				// Chinese-then-English cycle takes about 14 s.
				globalVariable.Sleep(1000);
				if (globalVariable.clsVaoucher.cbs[stationIndexShowStationOut].isPlayVoiceOut)
					globalVariable.Sleep(6000);
				// The flag is rechecked after the waits, so if voice stopped during the sleeps the
				// English name is skipped and the loop exits soon after.
				if (globalVariable.clsVaoucher.cbs[stationIndexShowStationOut].isPlayVoiceOut) {
					RecordStationLEDOutData = globalVariable.clsConfig.cfgEMMC.strBusNo
							+ "/\u7ad9\u986f\u4e0b\u4e00\u7ad9\u82f1\u6587" + EndEShowStationOut;
					mThread_RecordStationLEDOut = new Thread(
							runRecordStationLEDOut);
					mThread_RecordStationLEDOut.start();
					globalVariable.clsStation.Send(EndEShowStationOut);
				}
				globalVariable.Sleep(1000);
				if (globalVariable.clsVaoucher.cbs[stationIndexShowStationOut].isPlayVoiceOut)
					globalVariable.Sleep(6000);
			}
		}
	}

	// 語音播放 Thread ------------------------------------------------------------
	private class PlayStationInBE168Thread extends Thread {

		/**
		 * Index into cbs, compared below against iStationCount to detect the final stop.
		 */
		int stationIndexStationInBE168;

		String StopIDStationInBE168;

		PlayStationInBE168Thread(int stationIndex, String StopID) {
			stationIndexStationInBE168 = stationIndex;
			StopIDStationInBE168 = StopID;
		}

		/**
		 * When iStationCount is 10, index 9 or above plays the end-stop notice and lower indexes
		 * play the arrival notice; both are skipped when Boarding is "1".
		 */
		@Override
		public void run() { // run() is executed when the Thread is started
			// 若下一站為最後一站，則撥放公車到站通知
			if (stationIndexStationInBE168 >= (globalVariable.iStationCount - 1)) {
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationInBE168].Boarding
						.equals("1")) {
					globalVariable.clsBE168.BE168IF.PlayEndStop("F", "A",
							StopIDStationInBE168);
				}
			}
			// 否則播放進站語音
			else {
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationInBE168].Boarding
						.equals("1")
						&& globalVariable.clsVaoucher.cbs[stationIndexStationInBE168].isPlayVoiceIn1) {
					globalVariable.clsBE168.BE168IF.PlayArrive("F", "A",
							StopIDStationInBE168);
				}
			}
		}
	}

	/**
	 * Carries the route name, start-stop names, cbs index and stop ID through the whole arrival
	 * chain; the file names are built from RouteNameStationIn and StartStationIn.
	 */
	private class PlayStationInThread extends Thread {

		String RouteNameStationIn;
		String StartStationIn;
		String StartEStationIn;
		int stationIndexStationIn;
		String StopIDStationIn;

		PlayStationInThread(String RouteName, String Start, String StartE,
				int stationIndex, String StopID) {
			RouteNameStationIn = RouteName;
			StartStationIn = Start;
			StartEStationIn = StartE;
			stationIndexStationIn = stationIndex;
			StopIDStationIn = StopID;
		}

		@Override
		public void run() { // run() is executed when the Thread is started

			// isHaveStandBy stays true until the chain ends, either at the FE step or at an early
			// exit when strBusVPK is "0".
			globalVariable.isHaveStandBy = true;
			// Polls once per second until no other announcement holds the voice, so arrival chains
			// for different stops play one after another.
			while (!globalVariable.isCanPlayStationVoice) {
				globalVariable.Sleep(1000);
			}

			// Plays only if the stop's isSendStationIn1 flag is set and strBusVPK is not "0";
			// otherwise it skips all audio and starts the runnable.
			if (globalVariable.clsVaoucher.cbs[stationIndexStationIn].isSendStationIn1
					&& !globalVariable.strBusVPK.equals("0")) {
				globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = true;

				// 撥放站牌
				mThread_PlayShowStationIn = new PlayShowStationInThread(
						StartStationIn, StartEStationIn,
						stationIndexStationIn);
				mThread_PlayShowStationIn.start();

				// 若上下車註記不為 1 且可播放進站語音，則播放語音檔
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationIn].Boarding
						.equals("1")
						&& globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn1) {
					// Claims the voice lock and drops music volume to 2; runFE's finish or an
					// early exit in any step gives both back.
					globalVariable.isCanPlayStationVoice = false;

					// GPIO 3 is set to 2 for playback, and every exit path sets it back to 4.
					globalVariable.mGpio.setGpioOutput(3, 2);

					globalVariable.mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, 2, 0);

					mpStationIn1 = new MediaPlayer();
					mpStationIn2 = new MediaPlayer();

					// A missing or bad file is only printed; prepare failing leaves the player
					// unprepared, and the start call below still runs.
					try {
						mpStationIn1.setDataSource("/mnt/sdcard/BMS"
								+ "/Stop/" + RouteNameStationIn + "/FC/FC"
								+ StartStationIn + ".wav");
						mpStationIn1.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						mpStationIn2.setDataSource("/mnt/sdcard/BMS"
								+ "/Common/Script/FC/FCarrive04.wav");
						mpStationIn2.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The FC file's completion plays the arrival script after 1 s, and the
					// script's completion moves on to runFT.
					mpStationIn1
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {

									/*
									 * 播完後 delay 再播放下一個音檔
									 */
									globalVariable.Sleep(1000);

									mpStationIn2.start();
								}
							});

					mpStationIn2
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {

									/*
									 * 播完後 delay 再播放下一個音檔
									 */
									globalVariable.Sleep(1000);

									runFT();
								}
							});

					mpStationIn1.start();
				} else {
					Log.d("tony", "tony test");
					// With audio skipped, a 2 s pause stands in for the clip so the chain still
					// moves on to runFT.
					globalVariable.Sleep(2000);
					runFT();
				}
			} else {
				// The standby and show flags are released only when strBusVPK is "0"; otherwise
				// they stay as they were.
				if (globalVariable.strBusVPK.equals("0")) {
					globalVariable.isHaveStandBy = false;
					globalVariable.isCanShowStation = true;
					globalVariable.isCanShowStation1 = true;
				}

				// The label tells which step the chain stopped at; runFE, runFT and runFH each use
				// their own label.
				PlayStationInData = globalVariable.clsConfig.cfgEMMC.strBusNo
						+ "/\u9032\u7ad9\u64ad\u5831\u4e2d\u6587\u524d\u8df3\u51fa/" + StopIDStationIn;
				// 開始更新進站報訊資訊
				Thread mThread_playStationIn = new Thread(runPlayStationIn);
				mThread_playStationIn.start();
			}
		}

		/**
		 * Last step of the chain; after the FE file finishes, or after a 2 s pause if it is
		 * skipped, it releases standby, show flags, isPlayVoiceIn, the voice lock, GPIO and
		 * volume.
		 */
		private void runFE() {
			if (globalVariable.clsVaoucher.cbs[stationIndexStationIn].isSendStationIn1
					&& !globalVariable.strBusVPK.equals("0")) {
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationIn].Boarding
						.equals("1")
						&& globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn1) {
					globalVariable.isCanPlayStationVoice = false;

					globalVariable.mGpio.setGpioOutput(3, 2);

					globalVariable.mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, 2, 0);

					mpStationIn3 = new MediaPlayer();

					try {
						mpStationIn3.setDataSource("/mnt/sdcard/BMS"
								+ "/Stop/" + RouteNameStationIn + "/FE/FE"
								+ StartStationIn + ".wav");
						mpStationIn3.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					mpStationIn3
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									globalVariable.Sleep(1000);

									// 正常站台語音播放完成，進站報訊完成
									globalVariable.isHaveStandBy = false;
									globalVariable.isCanShowStation = true;
									globalVariable.isCanShowStation1 = true;
									globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = false;

									globalVariable.isCanPlayStationVoice = true;

									globalVariable.mGpio.setGpioOutput(3, 4);

									// Volume goes back to the stream maximum rather than to a
									// saved earlier level.
									globalVariable.mAudioManager
											.setStreamVolume(
													AudioManager.STREAM_MUSIC,
													globalVariable.mAudioManager
															.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
													0);
								}
							});

					mpStationIn3.start();
				} else {
					globalVariable.Sleep(2000);

					globalVariable.isHaveStandBy = false;
					globalVariable.isCanShowStation = true;
					globalVariable.isCanShowStation1 = true;
					globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = false;

					globalVariable.isCanPlayStationVoice = true;

					globalVariable.mGpio.setGpioOutput(3, 4);

					globalVariable.mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, globalVariable.mAudioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
							0);
				}
			} else {
				// 還原設定
				globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = false;

				if (globalVariable.strBusVPK.equals("0")) {
					globalVariable.isHaveStandBy = false;
					globalVariable.isCanShowStation = true;
					globalVariable.isCanShowStation1 = true;
				}

				// Unlike the exit in run(), this exit releases the voice lock so waiting arrival
				// threads can proceed.
				if (!globalVariable.isCanPlayStationVoice) {
					globalVariable.isCanPlayStationVoice = true;
				}

				globalVariable.mGpio.setGpioOutput(3, 4);

				globalVariable.mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, globalVariable.mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						0);

				PlayStationInData = globalVariable.clsConfig.cfgEMMC.strBusNo
						+ "/\u9032\u7ad9\u64ad\u5831\u82f1\u6587\u524d\u8df3\u51fa/" + StopIDStationIn;
				// 開始更新進站報訊資訊
				Thread mThread_playStationIn = new Thread(runPlayStationIn);
				mThread_playStationIn.start();
			}
		}

		/**
		 * Second step of the chain: plays the FT file and goes on to runFH after 1 s, or after 2 s
		 * without audio.
		 */
		private void runFT() {
			if (globalVariable.clsVaoucher.cbs[stationIndexStationIn].isSendStationIn1
					&& !globalVariable.strBusVPK.equals("0")) {
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationIn].Boarding
						.equals("1")
						&& globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn1) {
					globalVariable.isCanPlayStationVoice = false;

					globalVariable.mGpio.setGpioOutput(3, 2);

					globalVariable.mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, 2, 0);

					mpStationIn4 = new MediaPlayer();

					try {
						mpStationIn4.setDataSource("/mnt/sdcard/BMS"
								+ "/Stop/" + RouteNameStationIn + "/FT/FT"
								+ StartStationIn + ".wav");
						mpStationIn4.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					mpStationIn4
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									globalVariable.Sleep(1000);

									runFH();
								}
							});

					mpStationIn4.start();
				} else {
					globalVariable.Sleep(2000);

					runFH();
				}
			} else {
				// 還原設定
				globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = false;

				if (globalVariable.strBusVPK.equals("0")) {
					globalVariable.isHaveStandBy = false;
					globalVariable.isCanShowStation = true;
					globalVariable.isCanShowStation1 = true;
				}

				if (!globalVariable.isCanPlayStationVoice) {
					globalVariable.isCanPlayStationVoice = true;
				}

				globalVariable.mGpio.setGpioOutput(3, 4);

				globalVariable.mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, globalVariable.mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						0);

				PlayStationInData = globalVariable.clsConfig.cfgEMMC.strBusNo
						+ "/\u9032\u7ad9\u64ad\u5831\u53f0\u8a9e\u524d\u8df3\u51fa/" + StopIDStationIn;
				// 開始更新進站報訊資訊
				Thread mThread_playStationIn = new Thread(runPlayStationIn);
				mThread_playStationIn.start();
			}
		}

		/**
		 * Third step of the chain: plays the FH file and goes on to runFE; a failed recheck
		 * releases everything and starts the runnable.
		 */
		private void runFH() {
			if (globalVariable.clsVaoucher.cbs[stationIndexStationIn].isSendStationIn1
					&& !globalVariable.strBusVPK.equals("0")) {
				if (!globalVariable.clsVaoucher.cbs[stationIndexStationIn].Boarding
						.equals("1")
						&& globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn1) {
					globalVariable.isCanPlayStationVoice = false;

					globalVariable.mGpio.setGpioOutput(3, 2);

					globalVariable.mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, 2, 0);

					mpStationIn5 = new MediaPlayer();

					try {
						mpStationIn5.setDataSource("/mnt/sdcard/BMS"
								+ "/Stop/" + RouteNameStationIn + "/FH/FH"
								+ StartStationIn + ".wav");
						mpStationIn5.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					mpStationIn5
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									globalVariable.Sleep(1000);

									runFE();
								}
							});

					mpStationIn5.start();
				} else {
					globalVariable.Sleep(2000);

					runFE();
				}
			} else {
				// 還原設定
				globalVariable.clsVaoucher.cbs[stationIndexStationIn].isPlayVoiceIn = false;

				if (globalVariable.strBusVPK.equals("0")) {
					globalVariable.isHaveStandBy = false;
					globalVariable.isCanShowStation = true;
					globalVariable.isCanShowStation1 = true;
				}

				if (!globalVariable.isCanPlayStationVoice) {
					globalVariable.isCanPlayStationVoice = true;
				}

				globalVariable.mGpio.setGpioOutput(3, 4);

				globalVariable.mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, globalVariable.mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						0);

				PlayStationInData = globalVariable.clsConfig.cfgEMMC.strBusNo
						+ "/\u9032\u7ad9\u64ad\u5831\u5ba2\u8a9e\u524d\u8df3\u51fa/" + StopIDStationIn;
				// 開始更新進站報訊資訊
				Thread mThread_playStationIn = new Thread(runPlayStationIn);
				mThread_playStationIn.start();
			}
		}

	}

	/*
	 * Plays a multi-language departure announcement for a stop as a chain of MediaPlayer clips, and
	 * appends captured MaxWin and PTX packets to text logs, each job on its own worker thread. The
	 * announcement thread waits on the shared isCanPlayStationVoice flag. It then plays the FC clips,
	 * followed by runFT, runFH and runFE, each started from the previous clip's completion listener.
	 * Every stage rereads the stop's isSendStationOut1 flag and strBusVPK, so clearing either
	 * mid-sequence aborts the chain at the next stage boundary. The GPIO line, stream volume, show
	 * flags and voice flag all live in globalVariable and are restored when the chain ends or aborts.
	 */
	
	// ---------------------------------------------------------------------------------------PlayStationOut
			private class PlayStationOutThread extends Thread {
				String RouteNameStationOut, EndStationOut, EndEStationOut, StopIDStationOut;
				/**
				 * Indexes clsVaoucher.cbs; every stage reuses it, so it must stay a valid index
				 * for the whole chain.
				 */
				int stationIndexStationOut;
				/**
				 * RouteName selects the route folder and End selects the clip name inside the FC,
				 * FT, FH and FE folders.
				 */
				PlayStationOutThread(String RouteName, String End, String EndE, int stationIndex, String StopID) {
					this.RouteNameStationOut = RouteName;
					this.EndStationOut = End;
					this.EndEStationOut = EndE;
					this.stationIndexStationOut = stationIndex;
					this.StopIDStationOut = StopID;
				}

				@Override
				public void run() {
					
					// Set before the wait loop, so the flag is already raised while this thread is
					// still queued behind another announcement.
					globalVariable.isHaveStandBy = true;
					
					// wait until station voice may be played
					while(!globalVariable.isCanPlayStationVoice){
						globalVariable.Sleep(1000);
					}
									
					// Audio plays only when the stop is flagged and strBusVPK is not "0";
					// otherwise the abort branch below runs.
					if(globalVariable.clsVaoucher.cbs[stationIndexStationOut].isSendStationOut1 && !globalVariable.strBusVPK.equals("0")){
						globalVariable.clsVaoucher.cbs[stationIndexStationOut].isPlayVoiceOut = true;
						// The show thread runs alongside the audio and starts even when Boarding
						// is "1" and no FC clip plays.
						mThread_PlayShowStationOut = new PlayShowStationOutThread(EndStationOut, EndEStationOut, stationIndexStationOut);
						mThread_PlayShowStationOut.start();
						
						// When Boarding is "1", the FC clips are skipped: the thread waits 2000
						// and goes straight to runFT, which repeats the same check.
						if(!globalVariable.clsVaoucher.cbs[stationIndexStationOut].Boarding.equals("1")){
							// Claims the voice channel, so other announcement threads stay in the
							// wait loop until a final or abort path sets it true again.
							globalVariable.isCanPlayStationVoice = false;
							
							// GPIO 3 is set to 2 and music volume forced to 2 during playback;
							// both are restored to 4 and the stream maximum when the chain ends.
							globalVariable.mGpio.setGpioOutput(3, 2);
							globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
							
							mpStationOut1 = new MediaPlayer();
							mpStationOut2 = new MediaPlayer();
							mpStationOut3 = new MediaPlayer();
							
							// A failed setDataSource or prepare is printed and not rethrown, so
							// the code continues with the remaining players.
							try {
								mpStationOut1.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCarrive01.wav");
								mpStationOut1.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								mpStationOut2.setDataSource("/mnt/sdcard/BMS/Common/Script/FC/FCarrive02.wav");
								mpStationOut2.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								// Route-specific clip: RouteName "R1" and End "X" give
								// /mnt/sdcard/BMS/Stop/R1/FC/FCX.wav.
								mpStationOut3.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteNameStationOut + "/FC/FC" +  EndStationOut + ".wav");
								mpStationOut3.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// The listeners chain clip 1, then 2, then 3, then runFT, each after
							// Sleep(1000). This thread has no Looper, so MediaPlayer delivers
							// these callbacks on the main looper, and the later stages run there.
							mpStationOut1.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					mpStationOut2.start();
			    				}			
			    			});
							
							mpStationOut2.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					mpStationOut3.start();
			    				}			
			    			});
			    			
			    			mpStationOut3.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					runFT();
			    				}			
			    			});
			    			
			    			// run returns right after this start; the rest of the announcement
			    			// continues in the listeners.
			    			mpStationOut1.start();
						}else{
							globalVariable.Sleep(2000);
							runFT();
						}
						
					}else{	
						
						
						// A strBusVPK of "0" also aborts, and the standby and show flags are reset
						// here because no final stage will run to reset them.
						if(globalVariable.strBusVPK.equals("0")){
							globalVariable.isHaveStandBy = false;
    						globalVariable.isCanShowStation = true;
    						globalVariable.isCanShowStation1 = true;
						}
						
						// The tag is busNo, a label specific to this stage, and StopID, so the log
						// shows where the chain stopped.
						PlayStationOutData = globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + "出站播報中文前跳出/" + StopIDStationOut;
		    			// PlayStationOutData is assigned before the thread starts, so
		    			// runPlayStationOut sees this stage's tag.
		    			Thread mThread_PlayStationOut = new Thread(runPlayStationOut);
		    			mThread_PlayStationOut.start();
					}
				}
				
				/**
				 * Second stage: applies the same gate as run, plays the route's FT clip, then
				 * calls runFH; the Boarding "1" case skips the clip after a 2000 wait.
				 */
				private void runFT(){
					if(globalVariable.clsVaoucher.cbs[stationIndexStationOut].isSendStationOut1 && !globalVariable.strBusVPK.equals("0")){
						if(!globalVariable.clsVaoucher.cbs[stationIndexStationOut].Boarding.equals("1")){
							globalVariable.isCanPlayStationVoice = false;
							globalVariable.mGpio.setGpioOutput(3, 2);
							globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
							
							mpStationOut6 = new MediaPlayer();
							try {
								mpStationOut6.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteNameStationOut + "/FT" + "/FT" + EndStationOut + ".wav");
								mpStationOut6.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
			    			mpStationOut6.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					runFH();
			    				}			
			    			});
			    			
			    			mpStationOut6.start();
						}else{
							globalVariable.Sleep(2000);
							runFH();
						}
					}else{
						// Clears this stop's playing mark, so an aborted chain does not leave it
						// set.
						globalVariable.clsVaoucher.cbs[stationIndexStationOut].isPlayVoiceOut = false;
						
						
						if(globalVariable.strBusVPK.equals("0")){
							globalVariable.isHaveStandBy = false;
    						globalVariable.isCanShowStation = true;
    						globalVariable.isCanShowStation1 = true;
						}
						
						if(!globalVariable.isCanPlayStationVoice){
							globalVariable.isCanPlayStationVoice = true;
						}
						
						// Restores GPIO and full volume even if this stage lowered nothing,
						// because an earlier stage may have.
						globalVariable.mGpio.setGpioOutput(3, 4);
						globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						
						PlayStationOutData = globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + "出站播報台語前跳出/" + StopIDStationOut;
		    			Thread mThread_PlayStationOut = new Thread(runPlayStationOut);
		    			mThread_PlayStationOut.start();
					}
				}
				
				/**
				 * Third stage, the same shape as runFT but with the FH clip and runFE next.
				 */
				private void runFH(){
					if(globalVariable.clsVaoucher.cbs[stationIndexStationOut].isSendStationOut1 && !globalVariable.strBusVPK.equals("0")){
						if(!globalVariable.clsVaoucher.cbs[stationIndexStationOut].Boarding.equals("1")){
							globalVariable.isCanPlayStationVoice = false;
							
							globalVariable.mGpio.setGpioOutput(3, 2);
							globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
							
							mpStationOut7 = new MediaPlayer();
							try {
								mpStationOut7.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteNameStationOut + "/FH" + "/FH" + EndStationOut + ".wav");
								mpStationOut7.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							mpStationOut7.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					runFE();
			    				}			
			    			});
							
			    			mpStationOut7.start();
						}else{
							globalVariable.Sleep(2000);
							runFE();
						}
					}else{
						globalVariable.clsVaoucher.cbs[stationIndexStationOut].isPlayVoiceOut = false;
						
						
						if(globalVariable.strBusVPK.equals("0")){
							globalVariable.isHaveStandBy = false;
    						globalVariable.isCanShowStation = true;
    						globalVariable.isCanShowStation1 = true;
						}
						
						if(!globalVariable.isCanPlayStationVoice){
							globalVariable.isCanPlayStationVoice = true;
						}
						
						globalVariable.mGpio.setGpioOutput(3, 4);
						globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						
						// Each abort label differs per stage, telling which stage was running when
						// the flag or strBusVPK changed.
						PlayStationOutData = globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + "出站播報客語前跳出/" + StopIDStationOut;
		    			Thread mThread_PlayStationOut = new Thread(runPlayStationOut);
		    			mThread_PlayStationOut.start();
					}
				}
				
				/**
				 * Last stage: after the FE clip finishes, it performs the full reset that ends the
				 * announcement and releases the voice channel.
				 */
				private void runFE(){
					if(globalVariable.clsVaoucher.cbs[stationIndexStationOut].isSendStationOut1 && !globalVariable.strBusVPK.equals("0")){
						if(!globalVariable.clsVaoucher.cbs[stationIndexStationOut].Boarding.equals("1")){
							globalVariable.isCanPlayStationVoice = false;
							
							globalVariable.mGpio.setGpioOutput(3, 2);
							globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
							
							mpStationOut5 = new MediaPlayer();
							try {
								mpStationOut5.setDataSource("/mnt/sdcard/BMS/Stop/" + RouteNameStationOut + "/FE" + "/FE" + EndStationOut + ".wav");
								mpStationOut5.prepare();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
				    		// Copied to a final local so the anonymous listener resets the mark
				    		// for this stop index.
				    		final int intStationIndex = stationIndexStationOut;
				    		
			    			mpStationOut5.setOnCompletionListener(new OnCompletionListener(){
			    				@Override
			    				public void onCompletion(MediaPlayer mp) {
			    					globalVariable.Sleep(1000);
			    					
			    					// This is the only completion path that clears isHaveStandBy
			    					// regardless of strBusVPK, freeing the shows and the next
			    					// waiting announcement.
			    					globalVariable.isHaveStandBy = false;
			    					globalVariable.isCanShowStation = true;
    								globalVariable.isCanShowStation1 = true;
			    					globalVariable.clsVaoucher.cbs[intStationIndex].isPlayVoiceOut = false;
									globalVariable.isCanPlayStationVoice = true;
									globalVariable.mGpio.setGpioOutput(3, 4);
									globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			    				}			
			    			});
			    			
			    			mpStationOut5.start();
						}else{
							// When Boarding is "1", the same full reset runs synchronously after
							// Sleep(2000) with no FE clip.
							globalVariable.Sleep(2000);
							
							globalVariable.isHaveStandBy = false;
	    					globalVariable.isCanShowStation = true;
							globalVariable.isCanShowStation1 = true;
	    					globalVariable.clsVaoucher.cbs[stationIndexStationOut].isPlayVoiceOut = false;
							globalVariable.isCanPlayStationVoice = true;
							globalVariable.mGpio.setGpioOutput(3, 4);
							globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						}
					}else{
						globalVariable.clsVaoucher.cbs[stationIndexStationOut].isPlayVoiceOut = false;
						
						
						if(globalVariable.strBusVPK.equals("0")){
							globalVariable.isHaveStandBy = false;
    						globalVariable.isCanShowStation = true;
    						globalVariable.isCanShowStation1 = true;
						}
						
						if(!globalVariable.isCanPlayStationVoice){
							globalVariable.isCanPlayStationVoice = true;
						}
						
						globalVariable.mGpio.setGpioOutput(3, 4);
						globalVariable.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVariable.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						
						// Only abort paths start runPlayStationOut; a chain that completes through
						// runFE writes no tag.
						PlayStationOutData = globalVariable.clsConfig.cfgEMMC.strBusNo + "/" + "出站播報英文前跳出/" + StopIDStationOut;
		    			Thread mThread_PlayStationOut = new Thread(runPlayStationOut);
		    			mThread_PlayStationOut.start();
					}
				}
				
				
				
			}
			
					/**
					 * Formats one MaxWin packet in the constructor and appends it as a text line
					 * to MaxWinData0x04.txt when the thread runs.
					 */
					private class SaveMaxWin0x04Thread extends Thread {
						String Data0x04 = "";
						String Item0x04;
						int Length0x04;
						/**
						 * The hex string is built on the caller's thread, so later edits to the
						 * caller's buffer cannot change the logged line.
						 */
						SaveMaxWin0x04Thread(String Item, byte[] Data, int Length) {
							int[] intData0x04 = byteArrayToIntArray(Data, Length);
							for(int i=0;i<Length;i++){
								// Only the last value has no trailing comma: Length 3 gives
								// h0,h1,h2, and Length 0 leaves the string empty.
								if(i == Length-1) Data0x04 += decimaToHex(intData0x04[i]);
								else Data0x04 = Data0x04 + decimaToHex(intData0x04[i]) + ",";
							}

							this.Item0x04 = Item;
							this.Length0x04 = Length;
						}
						
						@Override
						public void run() {
							
							try{  
								// Opened in append mode, so each packet adds one line and the file
								// grows across runs.
								FileWriter mFileWriter=new FileWriter("/mnt/sdcard/BMS/MaxWinData0x04.txt", true);
								// Line layout is MaxWin IP / port / item / length / hex values,
								// ending with CRLF.
								mFileWriter.write(globalVariable.clsSocket.ServerIP_MaxWin + "/" + globalVariable.clsSocket.ServerPort_MaxWin + "/"+ Item0x04 + "/" + Length0x04 + "/" + Data0x04 +"\r\n"); 
								mFileWriter.close(); 
							} catch (IOException e) { 
								// Write failures are only logged, and that packet is not recorded.
								Log.d("tony", "Data0x04 save err:" + e);
							}
							
						}
					}
					
					/**
					 * Same as SaveMaxWin0x04Thread, but it appends to MaxWinData0x08.txt.
					 */
					private class SaveMaxWin0x08Thread extends Thread {
						String Data0x08 = "";
						String Item0x08;
						int Length0x08;
						SaveMaxWin0x08Thread(String Item, byte[] Data, int Length) {
							int[] intData0x08 = byteArrayToIntArray(Data, Length);
							for(int i=0;i<Length;i++){
								if(i == Length-1) Data0x08 += decimaToHex(intData0x08[i]);
								else Data0x08 = Data0x08 + decimaToHex(intData0x08[i]) + ",";
							}

							this.Item0x08 = Item;
							this.Length0x08 = Length;
						}
						
						@Override
						public void run() {
							
							try{  
								FileWriter mFileWriter=new FileWriter("/mnt/sdcard/BMS/MaxWinData0x08.txt", true);
								mFileWriter.write(globalVariable.clsSocket.ServerIP_MaxWin + "/" + globalVariable.clsSocket.ServerPort_MaxWin + "/"+ Item0x08 + "/" + Length0x08 + "/" + Data0x08  + "\r\n"); 
								mFileWriter.close(); 
							} catch (IOException e) { 
								Log.d("tony", "Data0x08 save err:" + e);
							}
							
						}
					}
					
					/**
					 * Same formatting, but it writes ServerIP and ServerPort instead of the MaxWin
					 * pair to PTXData0x04.txt.
					 */
					private class SavePTX0x04Thread extends Thread {
						String Data0x04 = "";
						String Item0x04;
						int Length0x04;
						SavePTX0x04Thread(String Item, byte[] Data, int Length) {
							int[] intData0x04 = byteArrayToIntArray(Data, Length);
							for(int i=0;i<Length;i++){
								if(i == Length-1) Data0x04 += decimaToHex(intData0x04[i]);
								else Data0x04 = Data0x04 + decimaToHex(intData0x04[i]) + ",";
							}

							this.Item0x04 = Item;
							this.Length0x04 = Length;
						}
						
						@Override
						public void run() {
							
							try{  
								FileWriter mFileWriter=new FileWriter("/mnt/sdcard/BMS/PTXData0x04.txt", true);
								mFileWriter.write(globalVariable.clsSocket.ServerIP + "/" + globalVariable.clsSocket.ServerPort + "/"+ Item0x04 + "/" + Length0x04 + "/" + Data0x04  + "\r\n"); 
								mFileWriter.close(); 
							} catch (IOException e) { 
								Log.d("tony", "Data0x04 save err:" + e);
							}
							
						}
					}
					
					/**
					 * The PTX counterpart for the 0x08 log, appending to PTXData0x08.txt.
					 */
					private class SavePTX0x08Thread extends Thread {
						String Data0x08 = "";
						String Item0x08;
						int Length0x08;
						SavePTX0x08Thread(String Item, byte[] Data, int Length) {
							int[] intData0x08 = byteArrayToIntArray(Data, Length);
							for(int i=0;i<Length;i++){
								if(i == Length-1) Data0x08 += decimaToHex(intData0x08[i]);
								else Data0x08 = Data0x08 + decimaToHex(intData0x08[i]) + ",";
							}

							this.Item0x08 = Item;
							this.Length0x08 = Length;
						}
						
						@Override
						public void run() {
							
							try{  
								FileWriter mFileWriter=new FileWriter("/mnt/sdcard/BMS/PTXData0x08.txt", true);
								mFileWriter.write(globalVariable.clsSocket.ServerIP + "/" + globalVariable.clsSocket.ServerPort + "/"+ Item0x08 + "/" + Length0x08 + "/" + Data0x08  + "\r\n"); 
								mFileWriter.close(); 
							} catch (IOException e) { 
								Log.d("tony", "Data0x08 save err:" + e);
							}
							
						}
					}
}
