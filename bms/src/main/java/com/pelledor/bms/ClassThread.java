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
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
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

}
