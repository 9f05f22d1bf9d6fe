/*
 * Collects readings from up to six tire sensors through a Tpms reader and keeps the latest
 * pressure, temperature and battery value per tire slot. A Handler callback polls the reader queue
 * every 600 ms. It sends each decoded reading to a slot, either by matching the sensor ID in mode
 * "1" or by a tire position code in mode "2", then runs threshold checks that add event records to
 * globalVariable.clsRT. A one-second timer counts down each configured slot and zeroes it when the
 * sensor goes silent. A background loop and on-demand threads turn all six slots into one XML
 * document and upload it; when the service fails, the upload goes to a queue and an SD card file.
 */
package com.pelledor.bms;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.example.TpmsTest.Tpms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlSerializer;

/**
 * Owns all per-tire state. Every array is indexed 0 to 5 by slot, and each method that maps a slot
 * assumes exactly six entries.
 */
public class ClassTpms {

	public boolean isRunning = false;
	public FileInputStream Fis_TPMS;
	public FileOutputStream Fos_TPMS;
	public static final int BUF_SIZE = 11;
	private byte[] bufferRecv = new byte[BUF_SIZE];
	/**
	 * Last ID reported by the reader. In mode "2" the readings are applied only while this is the
	 * empty string.
	 */
	public String recTpmsID = "";
	/**
	 * Latest values from the reader, whatever their slot. The setters write these first and then
	 * copy them into the matching slot, if any.
	 */
	public float tempature = 0;
	public float pressure = 0;
	public float batteryVoltage = 0;

	private Thread mThread;

	/**
	 * Static, and set to true on the first non-null poll; nothing in this class sets it back to
	 * false.
	 */
	public static boolean tpmsDataSuccessFlag = false;
	private SimpleDateFormat sdfTPMSData;
	private Date dtTPMSData;
	private String strDateTPMSData;
	

	private Thread mThread_RecordTPMS500;
	private Thread mThread_TPMS;
	/**
	 * Last XML built by either upload path. The SD card fallback and runRecordTPMS500 send this
	 * field, not a local copy, so it must be assigned before either of them reads it.
	 */
	private String TempXML;
	private static int[] Tpmstotalbyte = new int[20];

	/**
	 * Position code of the latest mode "2" reading. The codes "12", "13", "21", "22", "23" and
	 * "24" map to slots 0 to 5 in every method that reads this field, and any other code matches
	 * no slot.
	 */
	public String TirePosition = "";
	public boolean PressureSignal = true;
	public boolean TempatureSignal = true;
	private boolean IDResponse = false;

	/**
	 * Slot of the latest reading, or -1 when the ID or position code matched no slot. The setters
	 * and the mode "1" tail of the read loop skip slot writes on -1.
	 */
	public int aIndex = 0;

	/**
	 * Configured sensor ID per slot. An empty string marks a slot that the timeout task skips;
	 * mode "2" still fills it by position code, since that path ignores these IDs.
	 */
	public String[] aTpmsID = new String[6];
	public float[] aTempature = new float[6];
	public float[] aPressure = new float[6];
	public float[] aBatteryVoltage = new float[6];

	/**
	 * Per-slot count of accepted readings, raised once per reading in both modes and never lowered
	 * here.
	 */
	public int[] aDebugCount = new int[6];

	int currentCount = 0;

	/**
	 * Per-slot countdown in one-second timer ticks. TIME_RESEAT reloads it from iTPMS_TimeOut on
	 * each reading and MyDetectTask decrements it, so a slot times out only after a whole period
	 * with no readings.
	 */
	private int[] TimeOutTpmsSensor = new int[6];
	private Timer timer;
	/**
	 * Per-slot marker: set to 1 after a timeout or a lost pressure signal, and back to 0 after the
	 * next good reading for that slot.
	 */
	public int[] TimeOutArrayFlag = new int[6];
	private Date dtTPMS;
	public boolean tpmsDataFlag = false;

	/**
	 * Volatile because WriteTpmsToWeb clears it on the handler or timer thread while SetTPMSIndex
	 * sets it on a runTPMS thread.
	 */
	public volatile boolean isTPMSUpdate = true;
	private String SendID = "";
	private String SendTiresNum = "";
	private String SendTempature = "";
	private String SendPressure = "";
	private String SendBatteryVoltage = "";
	private String TPMSLat = "";
	private String TPMSLong = "";
	/**
	 * Keeps runTPMS5Sec looping; set true in the constructor and never cleared in this class.
	 */
	private boolean isTPMSRunning = false;
	/**
	 * Always 0 here. It is assigned to the per-tire event counters when a value comes back inside
	 * its limit.
	 */
	private int ToZERO = 0;
	/**
	 * Last comma-separated snapshot built by the threshold checks, reused as the xml of each event
	 * record.
	 */
	private String RealTimeXml = "";

	/**
	 * Raw reader text of the latest accepted frame, set in both modes.
	 */
	private String TPMSData = "";
	/**
	 * ID of the latest mode "1" reading. runRecordTPMS sends it, and mode "2" readings leave it
	 * unchanged.
	 */
	private String TPMSID = "";

	/**
	 * Reader created in the constructor. The read loop feeds it each polled frame through
	 * inputTpmsData and calls its getters only when that returns true.
	 */
	public Tpms tpms = null;
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs this object; TpmsReadRunable runs on that thread.
	 */
	Handler handler = new Handler();
	public GlobalVariable globalVariable;
	/**
	 * Frame taken from tpms.queue() on each poll, cast to int[] before decoding.
	 */
	private Object polledData = null;

	/**
	 * Loads six slot IDs and countdowns from configuration and clears the shared on and timeout
	 * flags. It then starts three schedules: the read loop after 100 ms, the timeout task at once
	 * and every second after, and the upload loop on a new thread. It neither switches the reader
	 * mode nor opens a port; StartTPMS and openPort do that.
	 */
	public ClassTpms(Context c, GlobalVariable g) {

		globalVariable = g;
		Log.d("tpmsdbg", "" + globalVariable.clsConfig.cfgEMMC.strTPMS1.toString());
		// A slot is filled only by a configured ID of exactly 8 characters. Anything else leaves
		// the slot empty, which MyDetectTask treats as unused; slots 1 to 5 follow the same rule.
		if (globalVariable.clsConfig.cfgEMMC.strTPMS1.toString().length() == 8) {
			aTpmsID[0] = globalVariable.clsConfig.cfgEMMC.strTPMS1.toString();
			Log.d("tpmsdbg", "YAYAYAYAYAYAYA");
		} else {
			Log.d("tpmsdbg", "tpmsdev fuck");
			aTpmsID[0] = "";
		}
		if (globalVariable.clsConfig.cfgEMMC.strTPMS2.toString().length() == 8) {
			aTpmsID[1] = globalVariable.clsConfig.cfgEMMC.strTPMS2.toString();
		} else {
			aTpmsID[1] = "";
		}
		if (globalVariable.clsConfig.cfgEMMC.strTPMS3.toString().length() == 8) {
			aTpmsID[2] = globalVariable.clsConfig.cfgEMMC.strTPMS3.toString();
		} else {
			aTpmsID[2] = "";
		}
		if (globalVariable.clsConfig.cfgEMMC.strTPMS4.toString().length() == 8) {
			aTpmsID[3] = globalVariable.clsConfig.cfgEMMC.strTPMS4.toString();
		} else {
			aTpmsID[3] = "";
		}
		if (globalVariable.clsConfig.cfgEMMC.strTPMS5.toString().length() == 8) {
			aTpmsID[4] = globalVariable.clsConfig.cfgEMMC.strTPMS5.toString();
		} else {
			aTpmsID[4] = "";
		}
		if (globalVariable.clsConfig.cfgEMMC.strTPMS6.toString().length() == 8) {
			aTpmsID[5] = globalVariable.clsConfig.cfgEMMC.strTPMS6.toString();
		} else {
			aTpmsID[5] = "";
		}

		// Each slot starts with a full countdown, so a configured sensor gets one whole
		// iTPMS_TimeOut period after start before it can time out.
		TimeOutTpmsSensor[0] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
		TimeOutTpmsSensor[1] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
		TimeOutTpmsSensor[2] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
		TimeOutTpmsSensor[3] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
		TimeOutTpmsSensor[4] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
		TimeOutTpmsSensor[5] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;

		// Resets the flags shared through globalVariable, so no slot reads as on or timed out
		// until a reading or the timer sets it.
		globalVariable.isTPMSOn[0] = false;
		globalVariable.isTPMSOn[1] = false;
		globalVariable.isTPMSOn[2] = false;
		globalVariable.isTPMSOn[3] = false;
		globalVariable.isTPMSOn[4] = false;
		globalVariable.isTPMSOn[5] = false;

		globalVariable.isTPMSTimeOut[0] = false;
		globalVariable.isTPMSTimeOut[1] = false;
		globalVariable.isTPMSTimeOut[2] = false;
		globalVariable.isTPMSTimeOut[3] = false;
		globalVariable.isTPMSTimeOut[4] = false;
		globalVariable.isTPMSTimeOut[5] = false;

		// The reader must exist before the read loop is posted, because TpmsReadRunable uses tpms
		// on its first run.
		tpms = new Tpms(c);

		handler.postDelayed(TpmsReadRunable, 100);

		// Daemon timer, so its thread does not keep the process alive; MyDetectTask runs on it.
		timer = new Timer(true);
		timer.schedule(new MyDetectTask(), 0, 1000);

		isTPMSRunning = true;
		// Starts the periodic upload loop, which runs for as long as isTPMSRunning stays true.
		Thread mThread = new Thread(runTPMS5Sec);
		mThread.start();
	}

	/**
	 * Puts the reader in mode 2 and stores "2" in globalVariable.TPMSMode, which the read loop
	 * compares on every frame to choose position-based handling. The port is opened last, after
	 * the mode is set.
	 */
	public void StartTPMS() {
		tpms.TpmsModeSwitch(2);
		globalVariable.TPMSMode = "2";
		globalVariable.OpenTpmsPort();
	}

	/**
	 * Takes at most one frame per run from the reader queue and reposts itself 600 ms later,
	 * whether or not a frame was there. A frame that inputTpmsData rejects changes nothing except
	 * tpmsDataSuccessFlag.
	 */
	Runnable TpmsReadRunable = new Runnable() {
		@Override
		public void run() {
			// poll returns null on an empty queue, and then only the repost below runs.
			polledData = tpms.queue().poll();
			if (polledData != null) {

				tpmsDataSuccessFlag = true;

				// Mode "1" matches the reported ID against the configured slots, while mode "2"
				// uses the reported position code. Any other TPMSMode value skips both branches
				// but still stamps the time and may start runRecordTPMS.
				if (tpms.inputTpmsData((int[]) polledData)) {
					if (globalVariable.TPMSMode.equals("1")) {
						// setRecTpmsID must run first because it sets aIndex, which the three
						// setters below use to pick the slot.
						setRecTpmsID(tpms.getRecTpmsID());
						TPMSID = tpms.getRecTpmsID();
						setTemperature(tpms.getTempature());
						setPressure(tpms.getPressure());
						setBatteryVoltage(tpms.getBatteryVoltage());
						TPMSData = tpms.getTpmsButtomOrignalData();
					} else if (globalVariable.TPMSMode.equals("2")) {
						// setTirePosition must run before setIDResponse and the setters below,
						// since all of them read TirePosition. It also reloads the countdown for
						// the slot.
						setRecTpmsID1(tpms.getRecTpmsID());
						setTirePosition(tpms.getTirePosition());
						setIDResponse();
						// Values are applied only when the reported ID is empty. Pressure and
						// temperature are stored before the signal flags because setPressureSignal
						// runs the threshold checks on the stored values, and setTempatureSignal
						// may zero the temperature before that.
						if (recTpmsID.equals("")) {
							setPressure1(tpms.getPressure());
							setTemperature1(tpms.getTempature());
							setTempatureSignal(tpms.getTemperatureSignal());
							setPressureSignal(tpms.getPressureSignal());
						}
						TPMSData = tpms.getTpmsButtomOrignalData();
					}
					// Timestamp in the fixed GMT+08:00 offset, in the form yyyy-MM-dd HH:mm:ss.
					sdfTPMSData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sdfTPMSData.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
					dtTPMSData = new Date();
					strDateTPMSData = sdfTPMSData.format(dtTPMSData.getTime());

					if(globalVariable.isDateCorrect){
						strDateTPMSData = sdfTPMSData.format(dtTPMSData.getTime());
					}
					else
		    		{
		    			// When the device date is not trusted, the date part is replaced by
		    			// globalVariable.strTodayDate and only the clock part after the first
		    			// space is kept. For a formatted time of 08:15:30 the result is
		    			// strTodayDate + " 08:15:30".
		    			strDateTPMSData = globalVariable.strTodayDate + " " + sdfTPMSData.format(dtTPMSData.getTime()).substring(sdfTPMSData.format(dtTPMSData.getTime()).indexOf(" ") + 1);
		    		}
					
					// Each accepted frame gets a new thread that sends its raw data. The thread
					// reads strDateTPMSData, TPMSID and the reader's raw text when it runs, not
					// when it is started.
					if (globalVariable.isLRMSend) {
						Thread mThread = new Thread(runRecordTPMS);
						mThread.start();
					}

					if (globalVariable.TPMSMode.equals("1")) {
						// In mode "1" an unmatched ID leaves aIndex at -1 and no slot is touched.
						// A match clears the timeout marker, runs the checks and reloads the
						// countdown. In mode "2", setTirePosition and setPressureSignal do the
						// same work.
						if (aIndex != -1) {
							aDebugCount[aIndex]++;
							TimeOutArrayFlag[aIndex] = 0;
							CheckRealTime(aIndex);
							TIME_RESEAT(aIndex);
						}
					}

				}
			}
			// Reposting at the end makes 600 ms the gap between the end of one run and the start
			// of the next. An exception thrown above would skip the repost.
			handler.postDelayed(this, 600);
		}

	};

	/**
	 * Runs three threshold checks for one slot (pressure, temperature and battery), each against
	 * limits held in globalVariable. An out-of-limit value adds a ClassTpmsData record to clsRT,
	 * and when the matching Continue flag is set it also increments the slot's counter. An
	 * in-limit value resets that counter to 0, but only when the flag is set. Callers pass only 0
	 * to 5.
	 */
	private void CheckRealTime(int index) {
		// Before the record checks, any value outside the fixed upload bounds asks for an
		// immediate upload: battery below 2.7, pressure outside the configured PSI range, or
		// temperature above 85. CreateXML uses the same bounds for its Normal flags.
		if (aBatteryVoltage[index] < 2.7
				|| aPressure[index] < globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min
				|| aPressure[index] > globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max
				|| aTempature[index] > 85) {
			WriteTpmsToWeb();
		}
		// From here on, exceptions are swallowed without a log, so a failure in one check skips
		// the remaining checks for this reading.
		try {
			// pressure
			if (aPressure[index] < globalVariable.iLimitMinPressure
					|| aPressure[index] > globalVariable.iLimitMaxPressure) {
				// With the Continue flag on, the counter grows by one for each out-of-limit
				// reading and is cleared by the next in-limit one, so it holds the run length of
				// consecutive bad readings for that slot.
				if (globalVariable.isTPMSPressureContinue) {
					// Record for slot 0: time is the current epoch milliseconds, data is
					// "TPMSPressure1_" plus the value, and xml is the slot number followed by all
					// six pressures.
					if (index == 0) {
						globalVariable.iTPMSPressure1++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure1_"
								+ String.valueOf(aPressure[index]);
						// Example: index 2 with pressures 100, 101, 90.5, 99, 98 and 97 gives
						// "3,100.0,101.0,90.5,99.0,98.0,97.0". The slot number is index + 1, and
						// String.valueOf prints each float.
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure1Data(CTD);
					} else if (index == 1) {
						// Slots 1 to 5 repeat the slot 0 block with their own counter, data prefix
						// and clsRT method. Adding a slot means adding a branch to every index
						// chain here and in CheckBatteryVoltage.
						globalVariable.iTPMSPressure2++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure2_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure2Data(CTD);
					} else if (index == 2) {
						globalVariable.iTPMSPressure3++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure3_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure3Data(CTD);
					} else if (index == 3) {
						globalVariable.iTPMSPressure4++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure4_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure4Data(CTD);
					} else if (index == 4) {
						globalVariable.iTPMSPressure5++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure5_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure5Data(CTD);
					} else if (index == 5) {
						globalVariable.iTPMSPressure6++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure6_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure6Data(CTD);
					}

				} else {
					// record the event without counting it
					if (index == 0) {
						// Same record as in the counting branch, but the counter is left
						// unchanged.
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure1_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure1Data(CTD);
					} else if (index == 1) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure2_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure2Data(CTD);
					} else if (index == 2) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure3_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure3Data(CTD);
					} else if (index == 3) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure4_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure4Data(CTD);
					} else if (index == 4) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure5_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure5Data(CTD);
					} else if (index == 5) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSPressure6_"
								+ String.valueOf(aPressure[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aPressure[0] + "," + aPressure[1] + ","
								+ aPressure[2] + "," + aPressure[3] + ","
								+ aPressure[4] + "," + aPressure[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSPressure6Data(CTD);
					}
				}
			} else {
				// For an in-limit reading the counter is cleared only while counting is on; with
				// the flag off it keeps its value.
				if (globalVariable.isTPMSPressureContinue) {
					if (index == 0) {
						if (globalVariable.iTPMSPressure1 > 0) {
							globalVariable.iTPMSPressure1 = ToZERO;
						}
					} else if (index == 1) {
						if (globalVariable.iTPMSPressure2 > 0) {
							globalVariable.iTPMSPressure2 = ToZERO;
						}
					} else if (index == 2) {
						if (globalVariable.iTPMSPressure3 > 0) {
							globalVariable.iTPMSPressure3 = ToZERO;
						}
					} else if (index == 3) {
						if (globalVariable.iTPMSPressure4 > 0) {
							globalVariable.iTPMSPressure4 = ToZERO;
						}
					} else if (index == 4) {
						if (globalVariable.iTPMSPressure5 > 0) {
							globalVariable.iTPMSPressure5 = ToZERO;
						}
					} else if (index == 5) {
						if (globalVariable.iTPMSPressure6 > 0) {
							globalVariable.iTPMSPressure6 = ToZERO;
						}
					}
				}
			}

			// tempature
			if (aTempature[index] > globalVariable.iLimitTempature) {
				// Temperature has only an upper limit, iLimitTempature, so a temperature zeroed by
				// a lost signal triggers it only if that limit is negative.
				if (globalVariable.isTPMSTempatureContinue) {
					if (index == 0) {
						// Same pattern as for pressure, with "TPMSTempature" data prefixes and all
						// six temperatures in the xml.
						globalVariable.iTPMSTempature1++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature1_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature1Data(CTD);
					} else if (index == 1) {
						globalVariable.iTPMSTempature2++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature2_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature2Data(CTD);
					} else if (index == 2) {
						globalVariable.iTPMSTempature3++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature3_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature3Data(CTD);
					} else if (index == 3) {
						globalVariable.iTPMSTempature4++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature4_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature4Data(CTD);
					} else if (index == 4) {
						globalVariable.iTPMSTempature5++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature5_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature5Data(CTD);
					} else if (index == 5) {
						globalVariable.iTPMSTempature6++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature6_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature6Data(CTD);
					}
				} else {
					// record the event without counting it
					if (index == 0) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature1_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature1Data(CTD);
					} else if (index == 1) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature2_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature2Data(CTD);
					} else if (index == 2) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature3_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature3Data(CTD);
					} else if (index == 3) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature4_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature4Data(CTD);
					} else if (index == 4) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature5_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature5Data(CTD);
					} else if (index == 5) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSTempature6_"
								+ String.valueOf(aTempature[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aTempature[0] + "," + aTempature[1] + ","
								+ aTempature[2] + "," + aTempature[3] + ","
								+ aTempature[4] + "," + aTempature[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSTempature6Data(CTD);
					}
				}
			} else {
				if (globalVariable.isTPMSTempatureContinue) {
					if (index == 0) {
						if (globalVariable.iTPMSTempature1 > 0) {
							globalVariable.iTPMSTempature1 = ToZERO;
						}
					} else if (index == 1) {
						if (globalVariable.iTPMSTempature2 > 0) {
							globalVariable.iTPMSTempature2 = ToZERO;
						}
					} else if (index == 2) {
						if (globalVariable.iTPMSTempature3 > 0) {
							globalVariable.iTPMSTempature3 = ToZERO;
						}
					} else if (index == 3) {
						if (globalVariable.iTPMSTempature4 > 0) {
							globalVariable.iTPMSTempature4 = ToZERO;
						}
					} else if (index == 4) {
						if (globalVariable.iTPMSTempature5 > 0) {
							globalVariable.iTPMSTempature5 = ToZERO;
						}
					} else if (index == 5) {
						if (globalVariable.iTPMSTempature6 > 0) {
							globalVariable.iTPMSTempature6 = ToZERO;
						}
					}
				}
			}

			// battery voltage
			if (aBatteryVoltage[index] < globalVariable.iLimitBatteryVoltage) {
				// Battery has only a lower limit, iLimitBatteryVoltage. In mode "2", CheckRealTime
				// always sees the forced value 3 here, so this branch runs only if the limit is
				// above 3.
				if (globalVariable.isTPMSBatteryVoltageContinue) {
					if (index == 0) {
						// Battery records use "TPMSBatteryVoltage" prefixes and list all six
						// battery values in the xml.
						globalVariable.iTPMSBatteryVoltage1++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage1_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage1Data(CTD);
					} else if (index == 1) {
						globalVariable.iTPMSBatteryVoltage2++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage2_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage2Data(CTD);
					} else if (index == 2) {
						globalVariable.iTPMSBatteryVoltage3++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage3_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage3Data(CTD);
					} else if (index == 3) {
						globalVariable.iTPMSBatteryVoltage4++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage4_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage4Data(CTD);
					} else if (index == 4) {
						globalVariable.iTPMSBatteryVoltage5++;

						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage5_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage5Data(CTD);
					} else if (index == 5) {
						globalVariable.iTPMSBatteryVoltage6++;

						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage6_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage6Data(CTD);
					}
				} else {
					// record the event without counting it
					if (index == 0) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage1_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage1Data(CTD);
					} else if (index == 1) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage2_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage2Data(CTD);
					} else if (index == 2) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage3_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage3Data(CTD);
					} else if (index == 3) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage4_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage4Data(CTD);
					} else if (index == 4) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage5_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage5Data(CTD);
					} else if (index == 5) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage6_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage6Data(CTD);
					}
				}
			} else {
				if (globalVariable.isTPMSBatteryVoltageContinue) {
					if (index == 0) {
						if (globalVariable.iTPMSBatteryVoltage1 > 0) {
							globalVariable.iTPMSBatteryVoltage1 = ToZERO;
						}
					} else if (index == 1) {
						if (globalVariable.iTPMSBatteryVoltage2 > 0) {
							globalVariable.iTPMSBatteryVoltage2 = ToZERO;
						}
					} else if (index == 2) {
						if (globalVariable.iTPMSBatteryVoltage3 > 0) {
							globalVariable.iTPMSBatteryVoltage3 = ToZERO;
						}
					} else if (index == 3) {
						if (globalVariable.iTPMSBatteryVoltage4 > 0) {
							globalVariable.iTPMSBatteryVoltage4 = ToZERO;
						}
					} else if (index == 4) {
						if (globalVariable.iTPMSBatteryVoltage5 > 0) {
							globalVariable.iTPMSBatteryVoltage5 = ToZERO;
						}
					} else if (index == 5) {
						if (globalVariable.iTPMSBatteryVoltage6 > 0) {
							globalVariable.iTPMSBatteryVoltage6 = ToZERO;
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Runs only the battery part of CheckRealTime, without the upload request. setPressureSignal
	 * calls it after zeroing battery and pressure on a lost signal. With a positive
	 * iLimitBatteryVoltage, every lost-signal reading therefore gives a low-battery record, plus a
	 * counter step when counting is on.
	 */
	private void CheckBatteryVoltage(int index) {
		try {
			// battery voltage
			if (aBatteryVoltage[index] < globalVariable.iLimitBatteryVoltage) {
				if (globalVariable.isTPMSBatteryVoltageContinue) {
					if (index == 0) {
						// The counter, record format and clsRT methods match the battery block in
						// CheckRealTime; a change to one has to be made to both.
						globalVariable.iTPMSBatteryVoltage1++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage1_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage1Data(CTD);
					} else if (index == 1) {
						globalVariable.iTPMSBatteryVoltage2++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage2_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage2Data(CTD);
					} else if (index == 2) {
						globalVariable.iTPMSBatteryVoltage3++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage3_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage3Data(CTD);
					} else if (index == 3) {
						globalVariable.iTPMSBatteryVoltage4++;
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage4_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage4Data(CTD);
					} else if (index == 4) {
						globalVariable.iTPMSBatteryVoltage5++;

						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage5_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage5Data(CTD);
					} else if (index == 5) {
						globalVariable.iTPMSBatteryVoltage6++;

						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage6_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage6Data(CTD);
					}
				} else {
					// record the event without counting it
					if (index == 0) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage1_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage1Data(CTD);
					} else if (index == 1) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage2_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage2Data(CTD);
					} else if (index == 2) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage3_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage3Data(CTD);
					} else if (index == 3) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage4_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage4Data(CTD);
					} else if (index == 4) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage5_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage5Data(CTD);
					} else if (index == 5) {
						dtTPMS = new Date();
						ClassTpmsData CTD = new ClassTpmsData();
						CTD.time = dtTPMS.getTime();
						CTD.data = "TPMSBatteryVoltage6_"
								+ String.valueOf(aBatteryVoltage[index]);
						RealTimeXml = String.valueOf(index + 1) + ","
								+ aBatteryVoltage[0] + "," + aBatteryVoltage[1]
								+ "," + aBatteryVoltage[2] + ","
								+ aBatteryVoltage[3] + "," + aBatteryVoltage[4]
								+ "," + aBatteryVoltage[5];
						CTD.xml = RealTimeXml;
						globalVariable.clsRT.AddTPMSBatteryVoltage6Data(CTD);
					}
				}
			} else {
				// From setPressureSignal this branch is reached only when the limit is 0 or less,
				// since the value was just set to 0.
				if (globalVariable.isTPMSBatteryVoltageContinue) {
					if (index == 0) {
						if (globalVariable.iTPMSBatteryVoltage1 > 0) {
							globalVariable.iTPMSBatteryVoltage1 = ToZERO;
						}
					} else if (index == 1) {
						if (globalVariable.iTPMSBatteryVoltage2 > 0) {
							globalVariable.iTPMSBatteryVoltage2 = ToZERO;
						}
					} else if (index == 2) {
						if (globalVariable.iTPMSBatteryVoltage3 > 0) {
							globalVariable.iTPMSBatteryVoltage3 = ToZERO;
						}
					} else if (index == 3) {
						if (globalVariable.iTPMSBatteryVoltage4 > 0) {
							globalVariable.iTPMSBatteryVoltage4 = ToZERO;
						}
					} else if (index == 4) {
						if (globalVariable.iTPMSBatteryVoltage5 > 0) {
							globalVariable.iTPMSBatteryVoltage5 = ToZERO;
						}
					} else if (index == 5) {
						if (globalVariable.iTPMSBatteryVoltage6 > 0) {
							globalVariable.iTPMSBatteryVoltage6 = ToZERO;
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Requests an immediate upload on a new runTPMS thread. The method is synchronized, so two
	 * callers at once cannot both see the flag set and start two uploads. When isLRMSend is false
	 * nothing happens and the flag stays set.
	 */
	public synchronized void WriteTpmsToWeb() {
		if (isTPMSUpdate && globalVariable.isLRMSend) {
			// This flag limits immediate uploads. It is cleared here and set back only by
			// SetTPMSIndex inside runTPMS, 2 s after that thread has built its XML. Until then,
			// further calls from CheckRealTime or the timeout task start nothing. runTPMS calls
			// SetTPMSIndex whether or not OpenTPMS is true.
			isTPMSUpdate = false;
			mThread_TPMS = new Thread(runTPMS);
			mThread_TPMS.start();
		}
	}

	/**
	 * Blocks the calling thread for the 2000 ms passed to globalVariable.Sleep before reopening
	 * WriteTpmsToWeb, so immediate uploads start at least that far apart.
	 */
	public void SetTPMSIndex() {
		globalVariable.Sleep(2000);
		isTPMSUpdate = true;
	}

	/**
	 * Periodic upload loop. While isTPMSRunning is true, it builds and sends the XML whenever both
	 * OpenTPMS and isLRMSend are set, then waits 30000 ms through globalVariable.Sleep whether or
	 * not it sent. Failures are queued to clsTS and appended to the SD card file, and any
	 * exception is swallowed so the loop keeps running.
	 */
	private Runnable runTPMS5Sec = new Runnable() {
		public void run() {
			while (isTPMSRunning) {
				if (globalVariable.OpenTPMS && globalVariable.isLRMSend) {
					try {
						// The field is written before sending, since the repeat branch and the SD
						// fallback read TempXML.
						String xml = CreateXML();
						TempXML = xml;
						
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The whole document goes out as one form field named TPMS_XML.
						params.add(new BasicNameValuePair("TPMS_XML", xml));

						// Write web service
						if (globalVariable.isConnecting <= 1) {
							// The service is called directly only while isConnecting is 0 or 1. A
							// null result counts one more failure, and any other result resets the
							// count to 0. Once the count passes 1, no path in this class calls the
							// service again or lowers it, so every later upload goes straight to
							// the queue.
							String strXML = globalVariable
									.GetTPMSTCWebService(
											"MDT_TPMS.asmx/InsertTPMS_XML",
											params);
							// The repeat branch resends TempXML with a "500_" prefix through
							// runRecordTPMS500 on its own thread. It touches neither isConnecting
							// nor the fallback queue.
							if (strXML == "repeat") {
								Log.d("tpmsdev", "tpms repeat");
								mThread_RecordTPMS500 = new Thread(
										runRecordTPMS500);
								mThread_RecordTPMS500.start();
							} else {
								if (strXML == null) {
									globalVariable.isConnecting++;
									// The parameter list is queued, not the bare string, so the
									// queued entry carries the same TPMS_XML field.
									ClassSendTPMS CST = new ClassSendTPMS();
									CST.SendTpmsParams = params;
									globalVariable.clsTS.AddSendTPMS(CST);
									// Write to SD Card
			                		FileWriter mFileWriter;
			                	try
			                	{
			        	    		// Append mode with a CRLF after each document, so the file
			        	    		// holds one upload per line. If the file cannot be opened, the
			        	    		// IOException is only printed, and the upload has already been
			        	    		// queued above.
			        	    		mFileWriter = new FileWriter("/mnt/sdcard/BMS/TPMSDataSave.txt",true);
			        	    		try
			        	    		{
			        	    			mFileWriter.write(String.valueOf(TempXML) + "\r\n");
			        	    		}
			        	    		finally
			        	    		{
			        	    			// Closed in finally so that a failed write does not leave
			        	    			// the file open.
			        	    			mFileWriter.close();
			        	    		}
			        	    	}
			        	    	catch(IOException e)
			        	    	{
			        	    		e.printStackTrace();
			        	    	} 
								} else {
									globalVariable.isConnecting = 0;
								}
							}
						} else {
							// After too many failures the service is skipped: the upload is queued
							// at once and appended to the same file.
							ClassSendTPMS CST = new ClassSendTPMS();
							CST.SendTpmsParams = params;
							globalVariable.clsTS.AddSendTPMS(CST);
							// Write to SD Card
			                		FileWriter mFileWriter;
			                	try
			                	{
			        	    		mFileWriter = new FileWriter("/mnt/sdcard/BMS/TPMSDataSave.txt",true);
			        	    		try
			        	    		{
			        	    			mFileWriter.write(String.valueOf(TempXML) + "\r\n");
			        	    		}
			        	    		finally
			        	    		{
			        	    			mFileWriter.close();
			        	    		}
			        	    	}
			        	    	catch(IOException e)
			        	    	{
			        	    		e.printStackTrace();
			        	    	} 
						}
					} catch (Exception e) {

					}
				}
				// The loop sleeps even when uploads are disabled, so a change to OpenTPMS or
				// isLRMSend takes effect within one 30000 ms period.
				globalVariable.Sleep(30000);
			}
		}
	};

	/**
	 * One immediate upload, started by WriteTpmsToWeb. It follows the same send, repeat and
	 * fallback rules as runTPMS5Sec but runs once per request.
	 */
	private Runnable runTPMS = new Runnable() {
		public void run() {
			if (globalVariable.OpenTPMS) {
				Log.d("tpmsdev", "tpms update");
				try {
					String xml = CreateXML();
					TempXML = xml;
					// Called right after the XML is built and before the network call. The 2000 ms
					// wait therefore does not depend on how long the service takes, but the
					// service call itself starts only after that wait.
					SetTPMSIndex();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("TPMS_XML", xml));
					// Write web service
					if (globalVariable.isConnecting <= 1) {
						// Same failure counting as the periodic loop; both share
						// globalVariable.isConnecting.
						String strXML = globalVariable.GetTPMSTCWebService(
								"MDT_TPMS.asmx/InsertTPMS_XML", params);

						if (strXML == "repeat") {
							Log.d("tpmsdev", "tpms repeat");
							mThread_RecordTPMS500 = new Thread(
									runRecordTPMS500);
							mThread_RecordTPMS500.start();
						} else {
							if (strXML == null) {
								globalVariable.isConnecting++;
								ClassSendTPMS CST = new ClassSendTPMS();
								CST.SendTpmsParams = params;
								globalVariable.clsTS.AddSendTPMS(CST);
								// Write to SD Card
		                		FileWriter mFileWriter;
		                	try
		                	{
		        	    		mFileWriter = new FileWriter("/mnt/sdcard/BMS/TPMSDataSave.txt",true);
		        	    		try
		        	    		{
		        	    			mFileWriter.write(String.valueOf(TempXML) + "\r\n");
		        	    		}
		        	    		finally
		        	    		{
		        	    			mFileWriter.close();
		        	    		}
		        	    	}
		        	    	catch(IOException e)
		        	    	{
		        	    		e.printStackTrace();
		        	    	} 
							} else {
								globalVariable.isConnecting = 0;
							}
						}
					} else {
						ClassSendTPMS CST = new ClassSendTPMS();
						CST.SendTpmsParams = params;
						globalVariable.clsTS.AddSendTPMS(CST);
						// Write to SD Card
		                		FileWriter mFileWriter;
		                	try
		                	{
		        	    		mFileWriter = new FileWriter("/mnt/sdcard/BMS/TPMSDataSave.txt",true);
		        	    		try
		        	    		{
		        	    			mFileWriter.write(String.valueOf(TempXML) + "\r\n");
		        	    		}
		        	    		finally
		        	    		{
		        	    			mFileWriter.close();
		        	    		}
		        	    	}
		        	    	catch(IOException e)
		        	    	{
		        	    		e.printStackTrace();
		        	    	} 
					}
				} catch (Exception e) {

				}
			} else {
				SetTPMSIndex();
			}
		}
	};

	/**
	 * Turns the current slot arrays into one TPMS document in fixed order: bus_no, emp_ID, vpk,
	 * TPMS_date, then nine elements for each of tires 1 to 6, then Latitude and Longitude. Values
	 * are read at call time from arrays that the reader and timer threads also write, with no copy
	 * taken first. A serializer exception is logged and returns an empty string, which the callers
	 * still send.
	 */
	private String CreateXML()
	{
		StringWriter TPMSwriter = new StringWriter();
		 
		// Same GMT+08:00 stamp and untrusted-date substitution as in the read loop.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		Date dt = new Date();
		String strDateRecordTime = sdf.format(dt.getTime());
		if(globalVariable.isDateCorrect){
			strDateRecordTime = sdf.format(dt.getTime());
		}
		else
		{
			strDateRecordTime =  globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
		}
		
		try {
		    XmlSerializer serializer = Xml.newSerializer();
		    serializer.setOutput(TPMSwriter);
		    // startDocument with standalone set to true writes an XML declaration naming UTF-8
		    // ahead of the root element.
		    serializer.startDocument("UTF-8", true);

		    serializer.startTag(null, "TPMS");

	        serializer.startTag(null, "bus_no");
	        // Identity fields prefer the LRM values in globalVariable and fall back to
	        // configuration when those are empty strings.
	        if (globalVariable.LRMBusNo.equals(""))
	        {
	        	serializer.text(globalVariable.clsConfig.cfgEMMC.strBusNo);
	        }
	        else
	        {
	        	serializer.text(globalVariable.LRMBusNo);
	        }
	        
	        serializer.endTag(null, "bus_no");
	        
	        serializer.startTag(null, "emp_ID");
	        if (globalVariable.LRMDriverId.equals(""))
	        {
	        	serializer.text(globalVariable.clsConfig.cfgSD.strDriID);
	        }
	        else
	        {
	        	serializer.text(globalVariable.LRMDriverId);
	        }
	        
	        serializer.endTag(null, "emp_ID");
	        
	        //Add VPK
	        serializer.startTag(null, "vpk");
	        // A vpk of "0" is replaced by strBusVPKUUID.
	        if (globalVariable.strBusVPK.equals("0")){
	        	serializer.text(globalVariable.strBusVPKUUID);
	        }else{
	        	serializer.text(globalVariable.strBusVPK);
	        }
	        
	        serializer.endTag(null, "vpk");
	        
	        serializer.startTag(null, "TPMS_date");
	        serializer.text(strDateRecordTime);
	        serializer.endTag(null, "TPMS_date");
	        
	        serializer.startTag(null, "Tire1_ID");
	        serializer.text(aTpmsID[0]);
	        serializer.endTag(null, "Tire1_ID");
	        
	        // DevFail has the opposite sense to the Normal flags: it is "1" when the slot has
	        // timed out, while each Normal flag is "1" when its value is within bounds.
	        serializer.startTag(null, "Tire1_DevFail");
	        if (!globalVariable.isTPMSTimeOut[0]) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire1_DevFail");
	        
	        serializer.startTag(null, "Tire1_Temperature_Normal");
	        // Temperature counts as normal up to and including 85.0; 85.1 gives "0".
	        if (aTempature[0] > 85.0) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire1_Temperature_Normal");
	        
	        serializer.startTag(null, "Tire1_Temperature");
	        serializer.text(String.valueOf(aTempature[0]));
	        serializer.endTag(null, "Tire1_Temperature");
	        
	        serializer.startTag(null, "Tire1_Pressure_Normal");
	        // Pressure is normal inside the configured PSI range, bounds included. With a range of
	        // 90 to 120, the values 89.5 and 120.5 give "0" and 90 gives "1".
	        if (aPressure[0] < globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min || aPressure[0] > globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire1_Pressure_Normal");
	        
	        serializer.startTag(null, "Tire1_Pressure");
	        serializer.text(String.valueOf(aPressure[0]));
	        serializer.endTag(null, "Tire1_Pressure");
	        
	        serializer.startTag(null, "Tire1_Battery_Normal");
	        // Battery is normal from 2.7 up. Mode "2" slots hold 3 or 0, so they show "1" with a
	        // signal and "0" without, and a timed-out slot, zeroed by the timer, always shows "0".
	        if (aBatteryVoltage[0] < 2.7) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire1_Battery_Normal");
	        
	        serializer.startTag(null, "Tire1_Battery");
	        serializer.text(String.valueOf(aBatteryVoltage[0]));
	        serializer.endTag(null, "Tire1_Battery");
	        
	        // Tires 2 to 6 repeat the tire 1 elements with their own slot index, each element name
	        // carrying the slot index plus one.
	        serializer.startTag(null, "Tire2_ID");
	        serializer.text(aTpmsID[1]);
	        serializer.endTag(null, "Tire2_ID");
	        
	        serializer.startTag(null, "Tire2_DevFail");
	        if (!globalVariable.isTPMSTimeOut[1]) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire2_DevFail");
	        
	        serializer.startTag(null, "Tire2_Temperature_Normal");
	        if (aTempature[1] > 85.0) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire2_Temperature_Normal");
	        
	        serializer.startTag(null, "Tire2_Temperature");
	        serializer.text(String.valueOf(aTempature[1]));
	        serializer.endTag(null, "Tire2_Temperature");
	        
	        serializer.startTag(null, "Tire2_Pressure_Normal");
	        if (aPressure[1] < globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min || aPressure[1] > globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire2_Pressure_Normal");
	        
	        serializer.startTag(null, "Tire2_Pressure");
	        serializer.text(String.valueOf(aPressure[1]));
	        serializer.endTag(null, "Tire2_Pressure");
	        
	        serializer.startTag(null, "Tire2_Battery_Normal");
	        if (aBatteryVoltage[1] < 2.7) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire2_Battery_Normal");
	        
	        serializer.startTag(null, "Tire2_Battery");
	        serializer.text(String.valueOf(aBatteryVoltage[1]));
	        serializer.endTag(null, "Tire2_Battery");
	        
	        serializer.startTag(null, "Tire3_ID");
	        serializer.text(aTpmsID[2]);
	        serializer.endTag(null, "Tire3_ID");
	        
	        serializer.startTag(null, "Tire3_DevFail");
	        if (!globalVariable.isTPMSTimeOut[2]) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire3_DevFail");
	        
	        serializer.startTag(null, "Tire3_Temperature_Normal");
	        if (aTempature[2] > 85.0) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire3_Temperature_Normal");
	        
	        serializer.startTag(null, "Tire3_Temperature");
	        serializer.text(String.valueOf(aTempature[2]));
	        serializer.endTag(null, "Tire3_Temperature");
	        
	        serializer.startTag(null, "Tire3_Pressure_Normal");
	        if (aPressure[2] < globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min || aPressure[2] > globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire3_Pressure_Normal");
	        
	        serializer.startTag(null, "Tire3_Pressure");
	        serializer.text(String.valueOf(aPressure[2]));
	        serializer.endTag(null, "Tire3_Pressure");
	        
	        serializer.startTag(null, "Tire3_Battery_Normal");
	        if (aBatteryVoltage[2] < 2.7) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire3_Battery_Normal");
	        
	        serializer.startTag(null, "Tire3_Battery");
	        serializer.text(String.valueOf(aBatteryVoltage[2]));
	        serializer.endTag(null, "Tire3_Battery");
	        
	        serializer.startTag(null, "Tire4_ID");
	        serializer.text(aTpmsID[3]);
	        serializer.endTag(null, "Tire4_ID");
	        
	        serializer.startTag(null, "Tire4_DevFail");
	        if (!globalVariable.isTPMSTimeOut[3]) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire4_DevFail");
	        
	        serializer.startTag(null, "Tire4_Temperature_Normal");
	        if (aTempature[3] > 85.0) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire4_Temperature_Normal");
	        
	        serializer.startTag(null, "Tire4_Temperature");
	        serializer.text(String.valueOf(aTempature[3]));
	        serializer.endTag(null, "Tire4_Temperature");
	        
	        serializer.startTag(null, "Tire4_Pressure_Normal");
	        if (aPressure[3] < globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min || aPressure[3] > globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire4_Pressure_Normal");
	        
	        serializer.startTag(null, "Tire4_Pressure");
	        serializer.text(String.valueOf(aPressure[3]));
	        serializer.endTag(null, "Tire4_Pressure");
	        
	        serializer.startTag(null, "Tire4_Battery_Normal");
	        if (aBatteryVoltage[3] < 2.7) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire4_Battery_Normal");
	        
	        serializer.startTag(null, "Tire4_Battery");
	        serializer.text(String.valueOf(aBatteryVoltage[3]));
	        serializer.endTag(null, "Tire4_Battery");
	        
	        serializer.startTag(null, "Tire5_ID");
	        serializer.text(aTpmsID[4]);
	        serializer.endTag(null, "Tire5_ID");
	        
	        serializer.startTag(null, "Tire5_DevFail");
	        if (!globalVariable.isTPMSTimeOut[4]) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire5_DevFail");
	        
	        serializer.startTag(null, "Tire5_Temperature_Normal");
	        if (aTempature[4] > 85.0) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire5_Temperature_Normal");
	        
	        serializer.startTag(null, "Tire5_Temperature");
	        serializer.text(String.valueOf(aTempature[4]));
	        serializer.endTag(null, "Tire5_Temperature");
	        
	        serializer.startTag(null, "Tire5_Pressure_Normal");
	        if (aPressure[4] < globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min || aPressure[4] > globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire5_Pressure_Normal");
	        
	        serializer.startTag(null, "Tire5_Pressure");
	        serializer.text(String.valueOf(aPressure[4]));
	        serializer.endTag(null, "Tire5_Pressure");
	        
	        serializer.startTag(null, "Tire5_Battery_Normal");
	        if (aBatteryVoltage[4] < 2.7) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire5_Battery_Normal");
	        
	        serializer.startTag(null, "Tire5_Battery");
	        serializer.text(String.valueOf(aBatteryVoltage[4]));
	        serializer.endTag(null, "Tire5_Battery");
	        
	        serializer.startTag(null, "Tire6_ID");
	        serializer.text(aTpmsID[5]);
	        serializer.endTag(null, "Tire6_ID");
	        
	        serializer.startTag(null, "Tire6_DevFail");
	        if (!globalVariable.isTPMSTimeOut[5]) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire6_DevFail");
	        
	        serializer.startTag(null, "Tire6_Temperature_Normal");
	        if (aTempature[5] > 85.0) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire6_Temperature_Normal");
	        
	        serializer.startTag(null, "Tire6_Temperature");
	        serializer.text(String.valueOf(aTempature[5]));
	        serializer.endTag(null, "Tire6_Temperature");
	        
	        serializer.startTag(null, "Tire6_Pressure_Normal");
	        if (aPressure[5] < globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min || aPressure[5] > globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire6_Pressure_Normal");
	        
	        serializer.startTag(null, "Tire6_Pressure");
	        serializer.text(String.valueOf(aPressure[5]));
	        serializer.endTag(null, "Tire6_Pressure");
	        
	        serializer.startTag(null, "Tire6_Battery_Normal");
	        if (aBatteryVoltage[5] < 2.7) {
	        	serializer.text("0");
	        }
	        else
	        {
	        	serializer.text("1");
	        }
	        
	        serializer.endTag(null, "Tire6_Battery_Normal");
	        
	        serializer.startTag(null, "Tire6_Battery");
	        serializer.text(String.valueOf(aBatteryVoltage[5]));
	        serializer.endTag(null, "Tire6_Battery");
	        
	        //Latitude
			 serializer.startTag(null, "Latitude");
			 
			 // Position is read from globalVariable.clsBusStatus at build time.
			 serializer.text(globalVariable.clsBusStatus.Gps_Lat);
			
			 serializer.endTag(null, "Latitude");
			 //Longitude
			 serializer.startTag(null, "Longitude");
			 
			 serializer.text(globalVariable.clsBusStatus.Gps_Long);
			
			 serializer.endTag(null, "Longitude");

		    serializer.endTag(null, "TPMS");
		    serializer.endDocument();
		} catch (Exception e) {
			Log.d("tpmsdev","xml error:"+e);
			// Whatever TPMSwriter holds so far is discarded.
			return "";
		}
		
		return TPMSwriter.toString();
		
	}
	
	/**
	 * Sends the raw reader text of the latest frame, with its timestamp and ID, to the record
	 * service. The raw text is cleared on the reader right after it is copied into the parameters.
	 * A failure is neither queued nor saved; it only raises the shared failure count, and when
	 * that count is above 1 nothing is sent.
	 */
	private Runnable runRecordTPMS = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("RequestTime", strDateTPMSData));
			 params.add(new BasicNameValuePair("InputString", tpms.getTpmsButtomOrignalData()));
			 tpms.clearTpmsButtomOrignalData();
			 // TPMSID holds the last mode "1" ID, so in mode "2" this sends whatever ID was stored
			 // before, or the empty string.
			 params.add(new BasicNameValuePair("ID", TPMSID));
			 if (globalVariable.LRMBusNo.equals(""))
		      {
		      	params.add(new BasicNameValuePair("BUS_NO", globalVariable.clsConfig.cfgEMMC.strBusNo));
		      }
		      else
		      {
		    	  Log.d("tpmsdev","test");
				  params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
		      }
			    // Write web service

			if (globalVariable.isConnecting <= 1) {
				// A null result counts one more failure, and any other result resets the count to
				// 0, the same as in the XML upload paths.
				String strXML = globalVariable.GetNewWebService("Record.asmx/Record_Original_TPMS", params);
				if(strXML == null) 
			    {
			    	globalVariable.isConnecting++;
			    }
			    else
			    {
			    	globalVariable.isConnecting = 0;
			    }
			}
		}
	};
	
	/**
	 * Sends the last built XML, prefixed with "500_", together with user and bus identifiers, to
	 * the record service. It is started only from the repeat branch of the upload paths. The
	 * service result is ignored, and isConnecting is neither checked nor changed.
	 */
	private Runnable runRecordTPMS500 = new Runnable() {
		public void run() {
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
		      String BusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
		      List<NameValuePair> params = new ArrayList<NameValuePair>();

		      // USER_ID and BUS_NO prefer the LRM values and fall back to the configuration values
		      // read above.
		      if (globalVariable.LRMDriverId.equals(""))
		      {
		    	  params.add(new BasicNameValuePair("USER_ID", StrUserID));
		      }
		      else
		      {
		    	  params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
		      }
		    
		      if (globalVariable.LRMBusNo.equals(""))
		      {
		    	  params.add(new BasicNameValuePair("BUS_NO", BusNo));
		      }
		      else
		      {
		    	  params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
		      }
		      
		      params.add(new BasicNameValuePair("Data", "500_" + TempXML));
		      
		      globalVariable.GetNewWebService("Record.asmx/RecordTPMS", params);
			
		}
	};

	/**
	 * Passes the port name to the reader unchanged.
	 */
	public void openPort(String com1) {
		tpms.openPort(com1);
	}

	/**
	 * Appends two lines to download/TpmsData.txt on external storage, creating the folder if
	 * needed. The first is the given text stamped with the HH:mm:ss time in GMT+08:00; the second
	 * is the latest scalar reading. For an ID X with values 25.5, 110.0 and 3.0 the second line is
	 * " &&&&X,25.5_C,110.0_PSI,3.0_V".
	 */
	private void writeToSDFile(String str) {

		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root.getAbsolutePath() + "/download");
		dir.mkdirs();
		File file = new File(dir, "TpmsData.txt");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
		sdfTime.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String currentDateandTime = sdfTime.format(new Date());
		String strin = " &&&&" + recTpmsID + "," + Float.toString(tempature)
				+ "_C," + Float.toString(pressure) + "_PSI,"
				+ Float.toString(batteryVoltage) + "_V";
		try {
			// If opening the file fails, the exception is printed and nothing is written.
			FileOutputStream f = new FileOutputStream(file, true);
			PrintWriter pw = new PrintWriter(f);
			pw.println(currentDateandTime + "  = " + str);
			pw.println(strin);
			pw.flush();
			pw.close();
			f.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the first slot whose configured ID equals the reported one, marks it on and not timed
	 * out, and leaves its number in aIndex; with no match aIndex becomes -1. ErrIndex counts the
	 * slots passed before the match, so it reaches 6 only when all six missed; a match in slot 2
	 * stops the loop with both ErrIndex and i at 2. If two slots share an ID, only the first is
	 * ever filled.
	 */
	private void setRecTpmsID(String data) {
		int ErrIndex = 0;
		recTpmsID = data;
		int i = 0;
		for (i = 0; i < 6; i++) {
			if (aTpmsID[i].equals(recTpmsID)) {
				globalVariable.isTPMSOn[i] = true;
				globalVariable.isTPMSTimeOut[i] = false;
				break;
			}
			ErrIndex = ErrIndex + 1;
		}
		if (ErrIndex > 5) {
			aIndex = -1;
		} else {
			aIndex = i;
		}

	}

	/**
	 * Mode "2" only records the reported ID here and leaves the slot choice to setTirePosition.
	 */
	private void setRecTpmsID1(String data) {
		recTpmsID = data;
	}

	/**
	 * Stores the latest temperature and copies it into the slot chosen by setRecTpmsID; an
	 * unmatched ID updates only the scalar. setPressure and setBatteryVoltage follow the same
	 * rule.
	 */
	private void setTemperature(float data) {
		tempature = data;
		if (aIndex != -1) {
			aTempature[aIndex] = tempature;
		}
	}

	/**
	 * Mode "2" counterpart that takes the slot from TirePosition instead of aIndex; an unknown
	 * code updates only the scalar. setPressure1 uses the same mapping.
	 */
	private void setTemperature1(float data) {
		tempature = data;
		if (TirePosition.equals("12")) {
			aTempature[0] = tempature;
		} else if (TirePosition.equals("13")) {
			aTempature[1] = tempature;
		} else if (TirePosition.equals("21")) {
			aTempature[2] = tempature;
		} else if (TirePosition.equals("22")) {
			aTempature[3] = tempature;
		} else if (TirePosition.equals("23")) {
			aTempature[4] = tempature;
		} else if (TirePosition.equals("24")) {
			aTempature[5] = tempature;
		}
	}

	private void setPressure(float data) {
		pressure = data;
		if (aIndex != -1) {
			aPressure[aIndex] = pressure;
		}
	}

	private void setPressure1(float data) {
		pressure = data;
		if (TirePosition.equals("12")) {
			aPressure[0] = pressure;
		} else if (TirePosition.equals("13")) {
			aPressure[1] = pressure;
		} else if (TirePosition.equals("21")) {
			aPressure[2] = pressure;
		} else if (TirePosition.equals("22")) {
			aPressure[3] = pressure;
		} else if (TirePosition.equals("23")) {
			aPressure[4] = pressure;
		} else if (TirePosition.equals("24")) {
			aPressure[5] = pressure;
		}
	}

	private void setBatteryVoltage(float data) {
		batteryVoltage = data;
		if (aIndex != -1) {
			aBatteryVoltage[aIndex] = batteryVoltage;
		}
	}

	/**
	 * Copies the reader's success flag for the current position into the matching SetIDSuccess
	 * flag of globalVariable, true or false. Flags for other positions are left unchanged.
	 */
	private void setIDResponse() {
		if (TirePosition.equals("12")) {
			if (tpms.getSuccess1()) {
				globalVariable.SetIDSuccess1 = true;
			} else {
				globalVariable.SetIDSuccess1 = false;
			}
		} else if (TirePosition.equals("13")) {
			if (tpms.getSuccess2()) {
				globalVariable.SetIDSuccess2 = true;
			} else {
				globalVariable.SetIDSuccess2 = false;
			}
		} else if (TirePosition.equals("21")) {
			if (tpms.getSuccess3()) {
				globalVariable.SetIDSuccess3 = true;
			} else {
				globalVariable.SetIDSuccess3 = false;
			}
		} else if (TirePosition.equals("22")) {
			if (tpms.getSuccess4()) {
				globalVariable.SetIDSuccess4 = true;
			} else {
				globalVariable.SetIDSuccess4 = false;
			}
		} else if (TirePosition.equals("23")) {
			if (tpms.getSuccess5()) {
				globalVariable.SetIDSuccess5 = true;
			} else {
				globalVariable.SetIDSuccess5 = false;
			}
		} else if (TirePosition.equals("24")) {
			if (tpms.getSuccess6()) {
				globalVariable.SetIDSuccess6 = true;
			} else {
				globalVariable.SetIDSuccess6 = false;
			}
		}
	}

	/**
	 * Maps the position code to a slot. aIndex is reset to -1 first, so an unknown code leaves no
	 * slot chosen. For a known code it marks the slot on and not timed out, counts the reading,
	 * clears the timeout marker and reloads the countdown, the mode "2" equivalent of the match
	 * handling in the read loop.
	 */
	private void setTirePosition(String data) {

		TirePosition = data;
		aIndex = -1;
		if (TirePosition.equals("12")) {
			globalVariable.isTPMSOn[0] = true;
			globalVariable.isTPMSTimeOut[0] = false;
			aIndex = 0;
			aDebugCount[aIndex]++;

			// This check clears only a marker of 1; any other value stays as it is.
			if (TimeOutArrayFlag[0] == 1) {
				TimeOutArrayFlag[0] = 0;
			}
			TIME_RESEAT(0);
		} else if (TirePosition.equals("13")) {
			globalVariable.isTPMSOn[1] = true;
			globalVariable.isTPMSTimeOut[1] = false;
			aIndex = 1;
			aDebugCount[aIndex]++;

			if (TimeOutArrayFlag[1] == 1) {
				TimeOutArrayFlag[1] = 0;
			}
			TIME_RESEAT(1);
		} else if (TirePosition.equals("21")) {
			globalVariable.isTPMSOn[2] = true;
			globalVariable.isTPMSTimeOut[2] = false;
			aIndex = 2;
			aDebugCount[aIndex]++;

			if (TimeOutArrayFlag[2] == 1) {
				TimeOutArrayFlag[2] = 0;
			}
			TIME_RESEAT(2);
		} else if (TirePosition.equals("22")) {
			globalVariable.isTPMSOn[3] = true;
			globalVariable.isTPMSTimeOut[3] = false;
			aIndex = 3;
			aDebugCount[aIndex]++;

			if (TimeOutArrayFlag[3] == 1) {
				TimeOutArrayFlag[3] = 0;
			}
			TIME_RESEAT(3);
		} else if (TirePosition.equals("23")) {
			globalVariable.isTPMSOn[4] = true;
			globalVariable.isTPMSTimeOut[4] = false;
			aIndex = 4;
			aDebugCount[aIndex]++;

			if (TimeOutArrayFlag[4] == 1) {
				TimeOutArrayFlag[4] = 0;
			}
			TIME_RESEAT(4);
		} else if (TirePosition.equals("24")) {
			globalVariable.isTPMSOn[5] = true;
			globalVariable.isTPMSTimeOut[5] = false;
			aIndex = 5;
			aDebugCount[aIndex]++;

			if (TimeOutArrayFlag[5] == 1) {
				TimeOutArrayFlag[5] = 0;
			}
			TIME_RESEAT(5);
		}
	}

	/**
	 * Decides for each reading whether the slot still has a signal. Without one, battery and
	 * pressure are zeroed, only the battery check runs, and the slot is marked off and timed out,
	 * overriding what setTirePosition just set. With a signal, battery is forced to 3 and the full
	 * CheckRealTime runs on the stored pressure and temperature.
	 */
	private void setPressureSignal(boolean data) {
		PressureSignal = data;

		if (TirePosition.equals("12")) {
			if (!PressureSignal) {
				aBatteryVoltage[0] = 0;
				aPressure[0] = 0;
				CheckBatteryVoltage(0);
				if (TimeOutArrayFlag[0] == 0) {
					TimeOutArrayFlag[0] = 1;
				}
				globalVariable.isTPMSOn[0] = false;
				globalVariable.isTPMSTimeOut[0] = true;
			} else {
				// 3 is above the fixed 2.7 bound, so in mode "2" the upload request in
				// CheckRealTime never fires on battery; pressure or temperature can still trigger
				// it.
				aBatteryVoltage[0] = 3;
				CheckRealTime(0);
			}
		} else if (TirePosition.equals("13")) {
			if (!PressureSignal) {
				aBatteryVoltage[1] = 0;
				aPressure[1] = 0;
				CheckBatteryVoltage(1);
				if (TimeOutArrayFlag[1] == 0) {
					TimeOutArrayFlag[1] = 1;
				}
				globalVariable.isTPMSOn[1] = false;
				globalVariable.isTPMSTimeOut[1] = true;
			} else {
				aBatteryVoltage[1] = 3;
				CheckRealTime(1);
			}

		} else if (TirePosition.equals("21")) {
			if (!PressureSignal) {
				aBatteryVoltage[2] = 0;
				aPressure[2] = 0;
				CheckBatteryVoltage(2);
				if (TimeOutArrayFlag[2] == 0) {
					TimeOutArrayFlag[2] = 1;
				}
				globalVariable.isTPMSOn[2] = false;
				globalVariable.isTPMSTimeOut[2] = true;
			} else {
				aBatteryVoltage[2] = 3;
				CheckRealTime(2);
			}
		} else if (TirePosition.equals("22")) {
			if (!PressureSignal) {
				aBatteryVoltage[3] = 0;
				aPressure[3] = 0;
				CheckBatteryVoltage(3);
				if (TimeOutArrayFlag[3] == 0) {
					TimeOutArrayFlag[3] = 1;
				}
				globalVariable.isTPMSOn[3] = false;
				globalVariable.isTPMSTimeOut[3] = true;
			} else {
				aBatteryVoltage[3] = 3;
				CheckRealTime(3);
			}
		} else if (TirePosition.equals("23")) {
			if (!PressureSignal) {
				aBatteryVoltage[4] = 0;
				aPressure[4] = 0;
				CheckBatteryVoltage(4);
				if (TimeOutArrayFlag[4] == 0) {
					TimeOutArrayFlag[4] = 1;
				}
				globalVariable.isTPMSOn[4] = false;
				globalVariable.isTPMSTimeOut[4] = true;
			} else {
				aBatteryVoltage[4] = 3;
				CheckRealTime(4);
			}
		} else if (TirePosition.equals("24")) {
			if (!PressureSignal) {
				aBatteryVoltage[5] = 0;
				aPressure[5] = 0;
				CheckBatteryVoltage(5);
				if (TimeOutArrayFlag[5] == 0) {
					TimeOutArrayFlag[5] = 1;
				}
				globalVariable.isTPMSOn[5] = false;
				globalVariable.isTPMSTimeOut[5] = true;
			} else {
				aBatteryVoltage[5] = 3;
				CheckRealTime(5);
			}
		}
	}

	/**
	 * Zeroes the slot temperature when the temperature signal is missing; with a signal, the value
	 * stored by setTemperature1 is kept. The read loop calls this before setPressureSignal, so a
	 * zeroed temperature is what CheckRealTime sees.
	 */
	private void setTempatureSignal(boolean data) {
		TempatureSignal = data;
		if (TirePosition.equals("12")) {
			if (!TempatureSignal) {
				aTempature[0] = 0;
			}
		} else if (TirePosition.equals("13")) {
			if (!TempatureSignal) {
				aTempature[1] = 0;
			}
		} else if (TirePosition.equals("21")) {
			if (!TempatureSignal) {
				aTempature[2] = 0;
			}
		} else if (TirePosition.equals("22")) {
			if (!TempatureSignal) {
				aTempature[3] = 0;
			}
		} else if (TirePosition.equals("23")) {
			if (!TempatureSignal) {
				aTempature[4] = 0;
			}
		} else if (TirePosition.equals("24")) {
			if (!TempatureSignal) {
				aTempature[5] = 0;
			}
		}
	}

	/**
	 * Reloads one slot's countdown from iTPMS_TimeOut, reading the setting each time so a changed
	 * value applies from the next reading. Indexes outside 0 to 5 are ignored.
	 */
	private void TIME_RESEAT(int index) {
		switch (index) {
		case 0:
			TimeOutTpmsSensor[0] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
			break;
		case 1:
			TimeOutTpmsSensor[1] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
			break;
		case 2:
			TimeOutTpmsSensor[2] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
			break;
		case 3:
			TimeOutTpmsSensor[3] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
			break;
		case 4:
			TimeOutTpmsSensor[4] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
			break;
		case 5:
			TimeOutTpmsSensor[5] = globalVariable.clsConfig.cfgEMMC.iTPMS_TimeOut;
			break;
		}
	}

	/**
	 * Runs every 1000 ms on the timer thread and counts down each configured slot. When a
	 * countdown reaches 1 or less, the slot is marked off and timed out, its three values are
	 * zeroed, an upload is requested and the countdown is reloaded, so the timeout repeats each
	 * period while the sensor stays silent. With iTPMS_TimeOut at 60 the countdown goes from 60 to
	 * 1 in 59 ticks, so a slot times out about 59 s after its last reading.
	 */
	private class MyDetectTask extends TimerTask {
		@Override
		public void run() {
			String GPS_Lat = globalVariable.clsBusStatus.Gps_Lat;
			String GPS_Long = globalVariable.clsBusStatus.Gps_Long;
			String Gps = GPS_Lat + "," + GPS_Long;

			for (int i = 0; i < 6; i++) {
				// Empty slots are skipped entirely, so they never time out and keep their values.
				if (!aTpmsID[i].isEmpty()) {
					TimeOutTpmsSensor[i]--;
					if (TimeOutTpmsSensor[i] <= 1) {
						globalVariable.isTPMSOn[i] = false;
						globalVariable.isTPMSTimeOut[i] = true;
						aBatteryVoltage[i] = 0.0f;
						aPressure[i] = 0.0f;
						aTempature[i] = 0.0f;
						// The slot is zeroed before the upload is requested, so the new thread can
						// serialize the timed-out state. WriteTpmsToWeb does nothing while an
						// upload is pending, so several slots timing out in one tick lead to at
						// most one upload, and later slots in that tick may or may not be zeroed
						// when it builds the XML.
						WriteTpmsToWeb();
						TimeOutArrayFlag[i] = 1;

						TIME_RESEAT(i);
						Log.d("tpmsdbg", "tpms time out :   "+i);
					}
					Log.d("tpmsdbg", "tpms time :"+aTpmsID[i]+"    "+TimeOutTpmsSensor[i]);
				}

			}
		}
	}

	/**
	 * Cancels only the timeout timer and clears the reference, so a second call does nothing. The
	 * read loop and the upload loop are not stopped here.
	 */
	private void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
