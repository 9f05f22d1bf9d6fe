/*
 * Reads status frames from the device input stream it is given, rebuilds fixed 26-byte "$AS+700="
 * frames from the raw chunks, decodes their 8 hex-encoded payload bytes into a FcwsMember, and
 * reports the results. A background reader thread hands each chunk both to a raw-text upload
 * thread and to the frame assembler checkDataBody. Frames that pass validation go through
 * getFcws700data and setFcwsData, then CheckRealTime, which turns alert flags into timed events
 * and run counters on the shared GlobalVariable. A once-a-second timer counts down FcwsTimeOut,
 * which every valid frame reloads; at zero it marks the device off and logs a timeout, and while
 * maintenance is clear it periodically starts a status upload that falls back to a queue and a CSV
 * file when the web call returns null. The upload and record threads serialize on this object's
 * monitor and share the dt, strDate and Temp fields.
 */
package com.pelledor.bms;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance owns the reader thread and detection timer its constructor starts; the frame
 * assembly state is static, so it is shared by every instance.
 */
public class ClassFcws
{
	/**
	 * Number of bytes of the current frame gathered so far in fcwstotalbyte; checkDataBody both
	 * resets it on '$' and returns the new value, and UpdateUI sets it back to 0 after each
	 * completed frame.
	 */
	public static int											currentCount				= 0;
	/**
	 * Exact length of a valid frame: 8 header chars "$AS+700=", 16 hex payload chars and CR LF, so
	 * 8 + 16 + 2 = 26.
	 */
	public static final int										BUF_SIZE					= 26;
	/**
	 * Assembly buffer for one frame as 0-255 values; frames up to 50 bytes are assembled and then
	 * rejected by the length check if not 26, while a longer run throws and is caught in UpdateUI.
	 */
	private static int[]										fcwstotalbyte				= new int[50];
	/**
	 * Decoded payload; getFcws700data fills slots 0 to 7 and returns this same static array each
	 * time, so the next frame replaces its contents.
	 */
	private static int[]										fcwsIntData					= new int[9];
	/**
	 * Text copies of each uploaded field, kept so a failed upload can be appended as one CSV line
	 * in a fixed order.
	 */
	private String												TempBUS_NO,TempUSER_ID,TempVPK,TempFCWS_DATE,TempDevFail,TempZeroSpeed,TempHeadwayValid,TempHeadwayMeasurement,TempMaintenance,TempErrorValid,TempErrorCode,TempLDW_Off,TempLDW_Left,TempLDW_Right,TempPeds_DZ,TempPeds_FCW,TempFCW_ON,TempFailSafe,TempTamperAlert,TempLatitude,TempLongitude;								
	/**
	 * dt timestamps uploads and records; dtFCWS stamps each event object built in CheckRealTime
	 * and MyDetectTask.
	 */
	private Date dtFCWS, dt;
	private String												strDate;
	private Thread												mThread_FCWS;
	private Thread												mThread_FCWS30s;
	public boolean												isRunning					= false;
	/**
	 * Guards writes to fcwsMember in setFcwsData; it is taken with tryLock, so a frame that
	 * arrives while another holder has it is not applied.
	 */
	public Lock													lk_Data						= new ReentrantLock();
	private Thread												mThread;
	public FileOutputStream										Fos_FCWS;
	public FileInputStream										Fis_FCWS;
	public GlobalVariable										globalVariable;
	public FcwsIF												fcwsIF;
	/**
	 * Text of the latest raw chunk, replaced on every read and sent by runRecordFCWS when that
	 * thread gets to run.
	 */
	private String												OriginalFCWS				= "";
	/**
	 * Reused for every read; only the first size bytes returned by read are meaningful.
	 */
	byte[]														bufferRecv					= new byte[BUF_SIZE];
	/**
	 * Seconds left before the device counts as timed out; MyDetectTask lowers it once per tick and
	 * TIME_RESEAT reloads it.
	 */
	private int													FcwsTimeOut					= 0;
	/**
	 * Seconds left until the next periodic status upload; it only counts down while
	 * fcwsMember.maintenance is false.
	 */
	public int													FcwsUpdateTime				= 0;
	private Timer												timer;
	public FcwsMember											fcwsMember					= new FcwsMember();
	/**
	 * Cleared by an upload thread as it starts and set again by SetFCWSIndex, so WriteFcwsToWeb
	 * starts no new upload while one is underway.
	 */
	public boolean												isFcwsUpdate				= true;
	/**
	 * Same gate for raw-chunk record threads, reopened by SetFCWSRecordIndex.
	 */
	public boolean												isFcwsRecord				= true;
	private String												strVPK						= "0";
	private boolean												fcwsDataFlag				= false;
	/**
	 * Always 0 here; assigned to the run counters to reset them.
	 */
	private int													ToZERO						= 0;
	/**
	 * Formats upload and record timestamps in GMT+08:00, set in the constructor.
	 */
	private SimpleDateFormat									sdf;
	/**
	 * Rounds the scaled headway to one decimal place in CheckRealTime, e.g. 1.1000000000000001
	 * becomes 1.1.
	 */
	private DecimalFormat										df							= new DecimalFormat("##.0");

	/**
	 * Starts work at once: the reader thread begins reading Fis and the timer runs MyDetectTask
	 * immediately and then every 1000 ms, so g and its config must be ready before construction.
	 */
	public ClassFcws(FileOutputStream Fos, FileInputStream Fis, GlobalVariable g)
	{
		this.Fos_FCWS = Fos;
		this.Fis_FCWS = Fis;
		this.globalVariable = g;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		FcwsTimeOut = this.globalVariable.clsConfig.cfgEMMC.iFCWS_TimeOut;
		// The first upload interval comes from iTPMS_UpdateTime; MyDetectTask reloads later
		// intervals from iFCWS_TimeOut.
		FcwsUpdateTime = this.globalVariable.clsConfig.cfgEMMC.iTPMS_UpdateTime;
		mThread = new Thread(runReadFCWS);
		mThread.start();
		// true makes the timer thread a daemon, so it does not keep the process alive.
		timer = new Timer(true);
		timer.schedule(new MyDetectTask(), 0, 1000);
	}

	/**
	 * Reader loop: runs until GlobalVariable.globalFcwsOpen is cleared, passing each non-empty
	 * read to both the raw recorder and the frame assembler.
	 */
	private Runnable	runReadFCWS	= new Runnable()
									{
										@Override
										public void run()
										{
											while (GlobalVariable.globalFcwsOpen)
											{
												try
												{
													// A read may return part of a frame, several frames,
													// or -1 at end of stream; only positive counts are
													// handled.
													int size = Fis_FCWS.read(bufferRecv);
													if (size > 0)
													{
														// Only the bytes of this read are passed.
														writeToSDFile(java.util.Arrays.copyOf(bufferRecv, size));
														// The whole shared buffer is passed with the count,
														// and byteArrayToIntArray converts only the first
														// size bytes.
														onDataReceived(bufferRecv, size);
													}
												}
												catch (IOException e)
												{
												}
												// Each pass, failed or not, yields and then waits
												// through globalVariable.Sleep(100), so an
												// IOException is retried on the next pass rather
												// than ending the thread.
												Thread.yield();
												globalVariable.Sleep(100);
											}
										}
									};


	/**
	 * Converts the signed bytes to 0-255 values first, so comparisons with '$', 13 and 10 work
	 * directly.
	 */
	private void onDataReceived(final byte[] buffer, final int size)
	{
		final int[] intFcwsData = byteArrayToIntArray(buffer, size);
		UpdateUI(intFcwsData, size, buffer);
	}

	/**
	 * Feeds a chunk to the assembler and, once it reports a CR LF frame end, validates and decodes
	 * that frame and clears the buffer for the next one.
	 */
	private void UpdateUI(int[] intfcws, int size, byte[] buffer)
	{
		// A frame longer than the 50-slot buffer throws ArrayIndexOutOfBoundsException, which is
		// swallowed here; that frame is not decoded and the next '$' restarts assembly.
		try
		{
			// The assembler resumes from the static count, so a frame split across reads continues
			// where the previous chunk stopped.
			currentCount = checkDataBody(intfcws, size, currentCount);
			if (fcwsDataFlag)
			{
				// An invalid frame skips decoding and leaves isFCWSOn and the timeout countdown
				// unchanged, but is still cleared below.
				if (loadFcwsData(fcwstotalbyte, currentCount) == true)
				{
					// Payload hex chars sit at frame indices 8 to 23.
					setFcwsData(getFcws700data(fcwstotalbyte, 8, 23, buffer));
					globalVariable.isFCWSOn = true;
					CheckRealTime();

					// A valid frame restarts the timeout countdown and, in continuous mode, clears
					// a pending timeout count.
					TIME_RESEAT();
					if (globalVariable.isFCWSSystemTimeOutContinue)
					{
						if (globalVariable.iFCWSSystemTimeOut > 0)
						{
							globalVariable.iFCWSSystemTimeOut = ToZERO;
						}
					}
				}
				// Reset even after a rejected frame, so bytes that follow are ignored until the
				// next '$'.
				currentCount = 0;
				java.util.Arrays.fill(fcwstotalbyte, 0);
				fcwsDataFlag = false;
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
	}

	/**
	 * Turns the decoded flags into events for globalVariable.clsRT, one check per alert kind. An
	 * active alert always adds a timestamped ClassFcwsData; when that kind's Continue flag is set
	 * it also increments the kind's counter, and an inactive alert resets the counter to 0
	 * instead. Without the Continue flag the counters are left alone.
	 */
	private void CheckRealTime()
	{
		// The raw headway is scaled by 0.1; raw 11 gives about 1.1, which lies inside the window
		// above 0 and below 1.19, while raw 12 gives 1.2 and is not recorded.
		double f_headwayMeasurement = (float) this.fcwsMember.headwayMeasurement * 0.1;
		if (f_headwayMeasurement < 1.19 && f_headwayMeasurement > 0 && this.fcwsMember.headwayValid)
		{
			if (this.globalVariable.isFCWSHeadwayContinue)
			{
				globalVariable.iFCWSHeadway++;
				dtFCWS = new Date();
				ClassFcwsData CFD = new ClassFcwsData();
				CFD.time = dtFCWS.getTime();
				try
				{
					// Rounding happens only in this branch; if the formatted text fails to parse,
					// for example under a locale that writes a comma, the unrounded value is kept.
					f_headwayMeasurement = Double.parseDouble(df.format(f_headwayMeasurement));
				}
				catch (Exception e)
				{
				}
				CFD.data = "HeadwayMeasurement" + "_" + String.valueOf(f_headwayMeasurement);
				CFD.value = String.valueOf(f_headwayMeasurement);
				globalVariable.clsRT.AddFCWSHeadwayData(CFD);
			}
			else
			{
				// Here the value is stored unrounded, e.g. 1.1000000000000001 for raw 11.
				dtFCWS = new Date();
				ClassFcwsData CFD = new ClassFcwsData();
				CFD.time = dtFCWS.getTime();
				CFD.data = "HeadwayMeasurement" + "_" + String.valueOf(f_headwayMeasurement);
				CFD.value = String.valueOf(f_headwayMeasurement);
				globalVariable.clsRT.AddFCWSHeadwayData(CFD);
			}
		}
		else if (this.fcwsMember.headwayValid)
		{
			// A valid reading outside the window and an invalid one both reset the counter in the
			// same way.
			if (this.globalVariable.isFCWSHeadwayContinue)
			{
				if (globalVariable.iFCWSHeadway > 0)
					globalVariable.iFCWSHeadway = ToZERO;
			}
		}
		else
		{
			if (this.globalVariable.isFCWSHeadwayContinue)
			{
				if (globalVariable.iFCWSHeadway > 0)
					globalVariable.iFCWSHeadway = ToZERO;
			}
		}
		if (this.fcwsMember.FCWOn)
		{
			if (this.globalVariable.isFCWSFcwContinue)
			{
				globalVariable.iFCWSFcw++;
				dtFCWS = new Date();
				ClassFcwsData CFD = new ClassFcwsData();
				CFD.time = dtFCWS.getTime();
				CFD.data = "FCWOn" + "_" + String.valueOf("true");
				CFD.value = String.valueOf("1");
				globalVariable.clsRT.AddFCWSFcwData(CFD);
			}
			else
			{
				dtFCWS = new Date();
				ClassFcwsData CFD = new ClassFcwsData();
				CFD.time = dtFCWS.getTime();
				CFD.data = "FCWOn" + "_" + String.valueOf("true");
				CFD.value = String.valueOf("1");
				globalVariable.clsRT.AddFCWSFcwData(CFD);
			}
		}
		else
		{
			if (this.globalVariable.isFCWSFcwContinue)
			{
				if (globalVariable.iFCWSFcw > 0)
					globalVariable.iFCWSFcw = ToZERO;
			}
		}
		// Only pedsFCW records a pedestrian event; pedsInDZ alone is handled like no alert and
		// resets the counter.
		if (this.fcwsMember.pedsFCW)
		{
			if (this.globalVariable.isFCWSManContinue)
			{
				globalVariable.iFCWSMan++;
				dtFCWS = new Date();
				ClassFcwsData CFD = new ClassFcwsData();
				CFD.time = dtFCWS.getTime();
				CFD.data = "PedsFCW" + "_" + String.valueOf("true");
				CFD.value = String.valueOf("1");
				globalVariable.clsRT.AddFCWSManData(CFD);
			}
			else
			{
				dtFCWS = new Date();
				ClassFcwsData CFD = new ClassFcwsData();
				CFD.time = dtFCWS.getTime();
				CFD.data = "PedsFCW" + "_" + String.valueOf("true");
				CFD.value = String.valueOf("1");
				globalVariable.clsRT.AddFCWSManData(CFD);
			}
		}
		else if (this.fcwsMember.pedsInDZ)
		{
			if (this.globalVariable.isFCWSManContinue)
			{
				if (globalVariable.iFCWSMan > 0)
					globalVariable.iFCWSMan = ToZERO;
			}
		}
		else
		{
			if (this.globalVariable.isFCWSManContinue)
			{
				if (globalVariable.iFCWSMan > 0)
					globalVariable.iFCWSMan = ToZERO;
			}
		}
		// Either ldwLeftOn or ldwRightOn gives one Shift event per frame, even when both are set.
		if (this.fcwsMember.ldwLeftOn || this.fcwsMember.ldwRightOn)
		{
			if (this.globalVariable.isFCWSShiftContinue)
			{
				globalVariable.iFCWSShift++;
				dtFCWS = new Date();
				ClassFcwsData CFD = new ClassFcwsData();
				CFD.time = dtFCWS.getTime();
				CFD.data = "Shift" + "_" + String.valueOf("true");
				CFD.value = String.valueOf("1");
				globalVariable.clsRT.AddFCWSShiftData(CFD);
			}
			else
			{
				dtFCWS = new Date();
				ClassFcwsData CFD = new ClassFcwsData();
				CFD.time = dtFCWS.getTime();
				CFD.data = "Shift" + "_" + String.valueOf("true");
				CFD.value = String.valueOf("1");
				globalVariable.clsRT.AddFCWSShiftData(CFD);
			}
		}
		else
		{
			if (this.globalVariable.isFCWSShiftContinue)
			{
				if (globalVariable.iFCWSShift > 0)
					globalVariable.iFCWSShift = ToZERO;
			}
		}
		// Only maintenance records a SystemFail event; TamperAlert or FailSafe alone just reset
		// the counter, the same as no alert.
		if (this.fcwsMember.maintenance)
		{
			if (this.globalVariable.isFCWSSystemFailContinue)
			{
				globalVariable.iFCWSSystemFail++;
				dtFCWS = new Date();
				ClassFcwsData CFD = new ClassFcwsData();
				CFD.time = dtFCWS.getTime();
				CFD.data = "SystemFail" + "_" + String.valueOf("true");
				CFD.value = String.valueOf("1");
				globalVariable.clsRT.AddFCWSSystemFailData(CFD);
			}
			else
			{
				dtFCWS = new Date();
				ClassFcwsData CFD = new ClassFcwsData();
				CFD.time = dtFCWS.getTime();
				CFD.data = "SystemFail" + "_" + String.valueOf("true");
				CFD.value = String.valueOf("1");
				globalVariable.clsRT.AddFCWSSystemFailData(CFD);
			}
		}
		else if (this.fcwsMember.TamperAlert)
		{
			if (this.globalVariable.isFCWSSystemFailContinue)
			{
				if (globalVariable.iFCWSSystemFail > 0)
					globalVariable.iFCWSSystemFail = ToZERO;
			}
		}
		else if (this.fcwsMember.FailSafe)
		{
			if (this.globalVariable.isFCWSSystemFailContinue)
			{
				if (globalVariable.iFCWSSystemFail > 0)
					globalVariable.iFCWSSystemFail = ToZERO;
			}
		}
		else
		{
			if (this.globalVariable.isFCWSSystemFailContinue)
			{
				if (globalVariable.iFCWSSystemFail > 0)
					globalVariable.iFCWSSystemFail = ToZERO;
			}
		}
	}

	/**
	 * Copies bytes into fcwstotalbyte from position fcwspostion and returns the new position. A
	 * '$' anywhere restarts the frame; it is written to slot 0 by both blocks, leaving the
	 * position at 1. Example: one 26-byte chunk made of "$AS+700=", 16 hex chars and CR LF returns
	 * 26 with fcwsDataFlag set.
	 */
	private int checkDataBody(int[] data, int dataSize, int fcwspostion)
	{
		for (int i = 0; i < dataSize; i++)
		{
			if (data[i] == '$')
			{
				// Also clears the static count directly, though the caller then overwrites it with
				// the returned value.
				currentCount = 0;
				fcwspostion = 0;
				java.util.Arrays.fill(fcwstotalbyte, 0);
				fcwstotalbyte[fcwspostion] = data[i];
			}
			// Bytes before the first '$', or after the buffer was cleared, are skipped here.
			if (fcwstotalbyte[0] == '$')
			{
				// A frame ends when CR is followed by LF, in one read chunk or across two. It then
				// returns at once, so any bytes after the LF in that chunk are dropped and the
				// next frame must start with a fresh '$'.
				if (((i + 1) < dataSize) && (data[i] == 13) && (data[i + 1] == 10) && (fcwspostion + i <= fcwstotalbyte.length))
				{
					fcwstotalbyte[fcwspostion] = data[i];
					fcwstotalbyte[fcwspostion + 1] = data[i + 1];
					fcwspostion = fcwspostion + 2;
					fcwsDataFlag = true;
					return fcwspostion;
				}
				if ((data[i] == 10) && (fcwspostion > 0) && (fcwstotalbyte[fcwspostion - 1] == 13))
				{
					fcwstotalbyte[fcwspostion] = data[i];
					fcwspostion = fcwspostion + 1;
					fcwsDataFlag = true;
					return fcwspostion;
				}
				// Any other byte, including a lone CR or LF, is appended; a frame that runs past
				// 50 bytes throws here.
				fcwstotalbyte[fcwspostion] = data[i];
				fcwspostion = fcwspostion + 1;
			}
		}
		return fcwspostion;
	}

	/**
	 * Accepts a frame only if it starts with "$AS+700=", is exactly BUF_SIZE long and ends in CR
	 * LF. The && chain short-circuits, so the end check reads indices 24 and 25 only after the
	 * length is known to be 26.
	 */
	private boolean loadFcwsData(int[] data, int fcwslength)
	{
		if ((checkFcwsHead(data) && (checkFcwsHeadBody(data) && (checkFcwsId700(data)) && (checkFcwsBodyLength(fcwslength)) && chackFcwsEndData(data, fcwslength))))
		{
			return true;
		}
		return false;
	}

	private boolean checkFcwsHead(int[] data)
	{
		boolean result = false;
		if (data[0] == '$')
		{
			result = true;
		}
		return result;
	}

	/**
	 * Checks the 4-char prefix "$AS+" at indices 0 to 3.
	 */
	private boolean checkFcwsHeadBody(int[] data)
	{
		boolean result = false;
		if (data[0] == '$' && data[1] == 'A' && data[2] == 'S' && data[3] == '+')
		{
			result = true;
		}
		return result;
	}

	/**
	 * Indices 4 to 7 must read "700=", the only frame id this class decodes.
	 */
	private boolean checkFcwsId700(int[] data)
	{
		boolean result = false;
		if (data[4] == '7' && data[5] == '0' && data[6] == '0' && data[7] == '=')
		{
			result = true;
		}
		return result;
	}

	private boolean checkFcwsBodyLength(int fcwslength)
	{
		boolean result = false;
		if (fcwslength == BUF_SIZE)
		{
			result = true;
		}
		return result;
	}

	/**
	 * Requires CR (13) then LF (10) as the last two bytes, so fcwslength must be at least 2.
	 */
	private boolean chackFcwsEndData(int[] data, int fcwslength)
	{
		boolean result = false;
		if (data[fcwslength - 2] == 13)
		{
			if ((data[fcwslength - 1] == 10))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Unpacks bits of payload bytes 0 to 5 into fcwsMember; bytes 6 and 7 are not read. If tryLock
	 * fails the whole frame is skipped and fcwsMember keeps its previous values, which
	 * CheckRealTime then reports again.
	 */
	private void setFcwsData(int[] fcwsData1)
	{
		boolean itTryLock = false;
		try
		{
			itTryLock = lk_Data.tryLock();
			if (itTryLock)
			{
				this.fcwsMember.timeIndicator = (fcwsData1[0] >> 3) & 0x03;
				this.fcwsMember.zeroSpeed = ((fcwsData1[1] >> 5) & 0x01) == 1 ? true : false;
				this.fcwsMember.headwayValid = (fcwsData1[2] & 0x01) == 1 ? true : false;
				// Bits 1-7 of byte 2 give 0..127. Example: byte 2 = 0x17 gives headwayValid true
				// and headwayMeasurement 11, which CheckRealTime scales to about 1.1.
				this.fcwsMember.headwayMeasurement = (char) ((fcwsData1[2] >> 1) & 0x7F);
				// Byte 4 carries most flags: bit 0 ldwOff, bit 1 ldwLeftOn, bit 2 ldwRightOn, bit
				// 3 FCWOn, bit 6 maintenance and bit 7 FailSafe.
				this.fcwsMember.maintenance = ((fcwsData1[4] >> 6) & 0x01) == 1 ? true : false;
				this.fcwsMember.errorValid = (fcwsData1[3] & 0x01) == 1 ? true : false;
				// The code is bits 1-7, shifted down, so it is 0..127.
				// Example: byte 3 = 0x0B gives errorValid true and errorCode 5.
				this.fcwsMember.errorCode = ((fcwsData1[3] >> 1) & 0x7F);
				this.fcwsMember.ldwOff = (fcwsData1[4] & 0x01) == 1 ? true : false;
				this.fcwsMember.ldwLeftOn = ((fcwsData1[4] >> 1) & 0x01) == 1 ? true : false;
				this.fcwsMember.ldwRightOn = ((fcwsData1[4] >> 2) & 0x01) == 1 ? true : false;
				// Byte 5 carries bit 1 pedsFCW, bit 2 pedsInDZ and bit 5 TamperAlert.
				this.fcwsMember.pedsInDZ = ((fcwsData1[5] >> 2) & 0x01) == 1 ? true : false;
				this.fcwsMember.pedsFCW = ((fcwsData1[5] >> 1) & 0x01) == 1 ? true : false;
				this.fcwsMember.FCWOn = ((fcwsData1[4] >> 3) & 0x01) == 1 ? true : false;
				this.fcwsMember.FailSafe = ((fcwsData1[4] & 0x80) == 128) ? true : false;
				this.fcwsMember.TamperAlert = ((fcwsData1[5] >> 5) & 0x01) == 1 ? true : false;
			}
		}
		finally
		{
			// Unlocks only when tryLock succeeded, since unlocking a ReentrantLock this thread
			// does not hold throws IllegalMonitorStateException.
			if (itTryLock) lk_Data.unlock();
		}
	}

	/**
	 * Starts a status upload thread only when isFcwsUpdate shows that no earlier upload is still
	 * in its run and 2-second pause.
	 */
	public void WriteFcwsToWeb()
	{
		final String strGpsLocation = globalVariable.clsBusStatus.Gps_Lat + "," + globalVariable.clsBusStatus.Gps_Long;
		if (isFcwsUpdate)
		{
			mThread_FCWS = new Thread(runFCWS);
			mThread_FCWS.start();
		}
	}

	/**
	 * Called from MyDetectTask; unlike WriteFcwsToWeb it does not check isFcwsUpdate, so it may
	 * start while another upload waits on the monitor.
	 */
	public void WriteFcwsToWeb30s()
	{
		final String strGpsLocation = globalVariable.clsBusStatus.Gps_Lat + "," + globalVariable.clsBusStatus.Gps_Long;
		mThread_FCWS30s = new Thread(runFCWS30s);
		mThread_FCWS30s.start();
	}

	/**
	 * Builds one status record from fcwsMember and the shared bus, driver and GPS values, then
	 * sends it to MDT_FCWS.asmx/InsertFCWS or stores it for later. Holding this object's monitor
	 * keeps it from overlapping the other upload and record threads that reuse dt, strDate and the
	 * Temp fields.
	 */
	private Runnable	runFCWS	= new Runnable()
								{
									@Override
									public void run()
									{
										synchronized (ClassFcws.this)
										{
										Log.d("mirek", "fcws update");
										isFcwsUpdate = false;
										int iCount = globalVariable.clsVaoucher.iIndex;
										strVPK = "0";
										dt = new Date();
										// When the clock date is not marked correct, strTodayDate
										// replaces the date part and only the text after the first
										// space of the formatted time is kept.
										if (globalVariable.isDateCorrect)
											strDate = sdf.format(dt.getTime());
										else
											strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
										List<NameValuePair> params = new ArrayList<NameValuePair>();
										// A non-empty LRMDriverId takes precedence over the
										// configured driver id; the bus number below follows the
										// same rule.
										if (globalVariable.LRMDriverId.equals(""))
										{
											params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgSD.strDriID));
											TempUSER_ID = globalVariable.clsConfig.cfgSD.strDriID;
										}
										else
										{
											params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
											TempUSER_ID = globalVariable.LRMDriverId;
										}
										if (!globalVariable.isVoucherClose)
											strVPK = globalVariable.clsVaoucher.cvo[iCount].strVPK;
										if (globalVariable.LRMBusNo.equals(""))
										{
											params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
											TempBUS_NO = globalVariable.clsConfig.cfgEMMC.strBusNo;
										}
										else
										{
											params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
											TempBUS_NO = globalVariable.LRMBusNo;
										}
										// When strBusVPK is "0", strBusVPKUUID is sent in its
										// place.
										if (globalVariable.strBusVPK.equals("0"))
										{
											params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID));
											TempVPK = globalVariable.strBusVPKUUID;
										}
										else
										{
											params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK));
											TempVPK = globalVariable.strBusVPK;
										}
										params.add(new BasicNameValuePair("DevFail", "false"));
										TempDevFail = "false";
										params.add(new BasicNameValuePair("FCWS_DATE", strDate));
										TempFCWS_DATE = strDate;
										params.add(new BasicNameValuePair("ZeroSpeed", String.valueOf(fcwsMember.zeroSpeed)));
										TempZeroSpeed = String.valueOf(fcwsMember.zeroSpeed);
										params.add(new BasicNameValuePair("HeadwayValid", String.valueOf(fcwsMember.headwayValid)));
										TempHeadwayValid = String.valueOf(fcwsMember.headwayValid);
										// Sent as the raw count cast to float, e.g. 11 becomes
										// "11.0", not the 0.1-scaled value used in CheckRealTime.
										params.add(new BasicNameValuePair("HeadwayMeasurement", String.valueOf((float) fcwsMember.headwayMeasurement)));
										TempHeadwayMeasurement = String.valueOf((float) fcwsMember.headwayMeasurement);
										params.add(new BasicNameValuePair("Maintenance", String.valueOf(fcwsMember.maintenance)));
										TempMaintenance = String.valueOf(fcwsMember.maintenance);
										params.add(new BasicNameValuePair("ErrorValid", String.valueOf(fcwsMember.errorValid)));
										TempErrorValid = String.valueOf(fcwsMember.errorValid);
										params.add(new BasicNameValuePair("ErrorCode", String.valueOf(fcwsMember.errorCode)));
										TempErrorCode = String.valueOf(fcwsMember.errorCode);
										params.add(new BasicNameValuePair("LDW_Off", String.valueOf(fcwsMember.ldwOff)));
										TempLDW_Off = String.valueOf(fcwsMember.ldwOff);
										params.add(new BasicNameValuePair("LDW_Left", String.valueOf(fcwsMember.ldwLeftOn)));
										TempLDW_Left = String.valueOf(fcwsMember.ldwLeftOn);
										params.add(new BasicNameValuePair("LDW_Right", String.valueOf(fcwsMember.ldwRightOn)));
										TempLDW_Right = String.valueOf(fcwsMember.ldwRightOn);
										params.add(new BasicNameValuePair("Peds_DZ", String.valueOf(fcwsMember.pedsInDZ)));
										TempPeds_DZ = String.valueOf(fcwsMember.pedsInDZ);
										params.add(new BasicNameValuePair("Peds_FCW", String.valueOf(fcwsMember.pedsFCW)));
										TempPeds_FCW = String.valueOf(fcwsMember.pedsFCW);
										params.add(new BasicNameValuePair("FCW_ON", String.valueOf(fcwsMember.FCWOn)));
										TempFCW_ON = String.valueOf(fcwsMember.FCWOn);
										params.add(new BasicNameValuePair("FailSafe", String.valueOf(fcwsMember.FailSafe)));
										TempFailSafe = String.valueOf(fcwsMember.FailSafe);
										params.add(new BasicNameValuePair("TamperAlert", String.valueOf(fcwsMember.TamperAlert)));
										TempTamperAlert = String.valueOf(fcwsMember.TamperAlert);
										params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
										TempLatitude = globalVariable.clsBusStatus.Gps_Lat;
										params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
										TempLongitude = globalVariable.clsBusStatus.Gps_Long;
										// The 2-second pause and the reopening of isFcwsUpdate
										// happen here, before the web call, while the monitor is
										// still held.
										SetFCWSIndex();
										// isConnecting counts consecutive null results; at 0 or 1
										// the call is tried, above 1 the record is stored without
										// a call.
										if (globalVariable.isConnecting<=1)
										{
											// A null result counts as a failure: the params go to
											// clsTS for a later send and a CSV line of the 21 Temp
											// values is appended to FCWSDataSave.txt.
											if (globalVariable.GetNewTCWebService("MDT_FCWS.asmx/InsertFCWS", params)==null)
											{
												globalVariable.isConnecting++;
												ClassSaveFcws CSF=new ClassSaveFcws();
												CSF.SaveFcwsParams=params;
												globalVariable.clsTS.AddFcwsData(CSF);
												try 
			 									{
			 										// The file is opened in append mode and each record
			 										// ends with CR LF; write errors are only printed.
			 										FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataSave.txt", true);
			 										mFileWriter.write(TempBUS_NO+","+TempUSER_ID+","+TempVPK+","+TempFCWS_DATE+","+TempDevFail+","+TempZeroSpeed+","+TempHeadwayValid+","+TempHeadwayMeasurement+","+TempMaintenance+","+TempErrorValid+","+TempErrorCode+","+TempLDW_Off+","+TempLDW_Left+","+TempLDW_Right+","+TempPeds_DZ+","+TempPeds_FCW+","+TempFCW_ON+","+TempFailSafe+","+TempTamperAlert+","+TempLatitude+","+TempLongitude + "\r\n");
			 										mFileWriter.close();
			 									}
			 									catch (IOException e)
			 									{
			 										e.printStackTrace();
			 									}
											}
											else
												globalVariable.isConnecting=0;
										}
										else
										{
											// With more than one failure pending, the record goes
											// straight to the queue and file and no network call
											// is made.
											ClassSaveFcws CSF=new ClassSaveFcws();
											CSF.SaveFcwsParams=params;
											globalVariable.clsTS.AddFcwsData(CSF);
											try 
		 									{
		 										FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataSave.txt", true);
		 										mFileWriter.write(TempBUS_NO+","+TempUSER_ID+","+TempVPK+","+TempFCWS_DATE+","+TempDevFail+","+TempZeroSpeed+","+TempHeadwayValid+","+TempHeadwayMeasurement+","+TempMaintenance+","+TempErrorValid+","+TempErrorCode+","+TempLDW_Off+","+TempLDW_Left+","+TempLDW_Right+","+TempPeds_DZ+","+TempPeds_FCW+","+TempFCW_ON+","+TempFailSafe+","+TempTamperAlert+","+TempLatitude+","+TempLongitude + "\r\n");
		 										mFileWriter.close();
		 									}
		 									catch (IOException e)
		 									{
		 										e.printStackTrace();
		 									}
										}
										}
									}
								};

	/**
	 * Builds, sends and stores a record exactly as runFCWS does, but is started from the timer
	 * through WriteFcwsToWeb30s; it also clears isFcwsUpdate, so a WriteFcwsToWeb call during it
	 * starts no thread.
	 */
	private Runnable	runFCWS30s	= new Runnable()
									{
										@Override
										public void run()
										{
											synchronized (ClassFcws.this)
											{
											Log.d("mirek", "fcws update");
											isFcwsUpdate = false;
											int iCount = globalVariable.clsVaoucher.iIndex;
											strVPK = "0";
											dt = new Date();
											if (globalVariable.isDateCorrect)
												strDate = sdf.format(dt.getTime());
											else
												strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
											List<NameValuePair> params = new ArrayList<NameValuePair>();
											if (globalVariable.LRMDriverId.equals(""))
											{
												params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgSD.strDriID));
												TempUSER_ID = globalVariable.clsConfig.cfgSD.strDriID;
											}
											else
											{
												params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
												TempUSER_ID = globalVariable.LRMDriverId;
											}
											if (!globalVariable.isVoucherClose)
												strVPK = globalVariable.clsVaoucher.cvo[iCount].strVPK;
											if (globalVariable.LRMBusNo.equals(""))
											{
												params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
												TempBUS_NO = globalVariable.clsConfig.cfgEMMC.strBusNo;
											}
											else
											{
												params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
												TempBUS_NO = globalVariable.LRMBusNo;
											}
											if (globalVariable.strBusVPK.equals("0"))
											{
												params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID));
												TempVPK = globalVariable.strBusVPKUUID;
											}
											else
											{
												params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK));
												TempVPK = globalVariable.strBusVPK;
											}
											params.add(new BasicNameValuePair("DevFail", "false"));
											TempDevFail = "false";
											params.add(new BasicNameValuePair("FCWS_DATE", strDate));
											TempFCWS_DATE = strDate;
											params.add(new BasicNameValuePair("ZeroSpeed", String.valueOf(fcwsMember.zeroSpeed)));
											TempZeroSpeed = String.valueOf(fcwsMember.zeroSpeed);
											params.add(new BasicNameValuePair("HeadwayValid", String.valueOf(fcwsMember.headwayValid)));
											TempHeadwayValid = String.valueOf(fcwsMember.headwayValid);
											params.add(new BasicNameValuePair("HeadwayMeasurement", String.valueOf((float) fcwsMember.headwayMeasurement)));
											TempHeadwayMeasurement = String.valueOf((float) fcwsMember.headwayMeasurement);
											params.add(new BasicNameValuePair("Maintenance", String.valueOf(fcwsMember.maintenance)));
											TempMaintenance = String.valueOf(fcwsMember.maintenance);
											params.add(new BasicNameValuePair("ErrorValid", String.valueOf(fcwsMember.errorValid)));
											TempErrorValid = String.valueOf(fcwsMember.errorValid);
											params.add(new BasicNameValuePair("ErrorCode", String.valueOf(fcwsMember.errorCode)));
											TempErrorCode = String.valueOf(fcwsMember.errorCode);
											params.add(new BasicNameValuePair("LDW_Off", String.valueOf(fcwsMember.ldwOff)));
											TempLDW_Off = String.valueOf(fcwsMember.ldwOff);
											params.add(new BasicNameValuePair("LDW_Left", String.valueOf(fcwsMember.ldwLeftOn)));
											TempLDW_Left = String.valueOf(fcwsMember.ldwLeftOn);
											params.add(new BasicNameValuePair("LDW_Right", String.valueOf(fcwsMember.ldwRightOn)));
											TempLDW_Right = String.valueOf(fcwsMember.ldwRightOn);
											params.add(new BasicNameValuePair("Peds_DZ", String.valueOf(fcwsMember.pedsInDZ)));
											TempPeds_DZ = String.valueOf(fcwsMember.pedsInDZ);
											params.add(new BasicNameValuePair("Peds_FCW", String.valueOf(fcwsMember.pedsFCW)));
											TempPeds_FCW = String.valueOf(fcwsMember.pedsFCW);
											params.add(new BasicNameValuePair("FCW_ON", String.valueOf(fcwsMember.FCWOn)));
											TempFCW_ON = String.valueOf(fcwsMember.FCWOn);
											params.add(new BasicNameValuePair("FailSafe", String.valueOf(fcwsMember.FailSafe)));
											TempFailSafe = String.valueOf(fcwsMember.FailSafe);
											params.add(new BasicNameValuePair("TamperAlert", String.valueOf(fcwsMember.TamperAlert)));
											TempTamperAlert = String.valueOf(fcwsMember.TamperAlert);
											params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
											TempLatitude = globalVariable.clsBusStatus.Gps_Lat;
											params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
											TempLongitude = globalVariable.clsBusStatus.Gps_Long;
											SetFCWSIndex();
											if (globalVariable.isConnecting<=1)
											{
												if (globalVariable.GetNewTCWebService("MDT_FCWS.asmx/InsertFCWS", params)==null)
												{
													globalVariable.isConnecting++;
													ClassSaveFcws CSF=new ClassSaveFcws();
													CSF.SaveFcwsParams=params;
													globalVariable.clsTS.AddFcwsData(CSF);
													try 
				 									{
				 										FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataSave.txt", true);
				 										mFileWriter.write(TempBUS_NO+","+TempUSER_ID+","+TempVPK+","+TempFCWS_DATE+","+TempDevFail+","+TempZeroSpeed+","+TempHeadwayValid+","+TempHeadwayMeasurement+","+TempMaintenance+","+TempErrorValid+","+TempErrorCode+","+TempLDW_Off+","+TempLDW_Left+","+TempLDW_Right+","+TempPeds_DZ+","+TempPeds_FCW+","+TempFCW_ON+","+TempFailSafe+","+TempTamperAlert+","+TempLatitude+","+TempLongitude + "\r\n");
				 										mFileWriter.close();
				 									}
				 									catch (IOException e)
				 									{
				 										e.printStackTrace();
				 									}
												}
												else
													globalVariable.isConnecting=0;
											}
											else
											{
												ClassSaveFcws CSF=new ClassSaveFcws();
												CSF.SaveFcwsParams=params;
												globalVariable.clsTS.AddFcwsData(CSF);
												try 
			 									{
			 										FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/FCWSDataSave.txt", true);
			 										mFileWriter.write(TempBUS_NO+","+TempUSER_ID+","+TempVPK+","+TempFCWS_DATE+","+TempDevFail+","+TempZeroSpeed+","+TempHeadwayValid+","+TempHeadwayMeasurement+","+TempMaintenance+","+TempErrorValid+","+TempErrorCode+","+TempLDW_Off+","+TempLDW_Left+","+TempLDW_Right+","+TempPeds_DZ+","+TempPeds_FCW+","+TempFCW_ON+","+TempFailSafe+","+TempTamperAlert+","+TempLatitude+","+TempLongitude + "\r\n");
			 										mFileWriter.close();
			 									}
			 									catch (IOException e)
			 									{
			 										e.printStackTrace();
			 									}
											}
											}
										}
									};

	/**
	 * Blocks the calling thread for 2 seconds, then reopens WriteFcwsToWeb; the upload runnables
	 * call it inside the monitor, so record threads and other uploads wait too.
	 */
	public void SetFCWSIndex()
	{
		globalVariable.Sleep(2000);
		isFcwsUpdate = true;
	}

	// Decodes the hex-ASCII payload pairs into byte values.
	private int[] getFcws700data(int[] data, int start, int length, byte[] buffer)
	{
		// Copies frame indices start to length into slots 0..15; the copy subtracts a fixed 8, so
		// start must be 8. Each pair of hex chars then becomes one value, high char first, e.g.
		// "3A" gives (3 << 4) + 10 = 58; the loop stops after i = 14, giving 8 values.
		int[] fcwsData = new int[23];
		int count = 0;
		String data1 = "";
		for (int i = start; i <= length; i++)
		{
			fcwsData[i - 8] = data[i];
		}
		for (int i = 0; i <= 14;)
		{
			fcwsIntData[count] = (asciiToByte(fcwsData[i + 1]) + ((asciiToByte(fcwsData[i]) & 0x0f) << 4));
			data1 = data1 + fcwsIntData[count] + ",";
			count++;
			i = i + 2;
		}
		return fcwsIntData;
	}

	private static int[] byteArrayToIntArray(final byte[] data, final int length)
	{
		final int[] dataArray = new int[length];
		for (int i = 0; i < length; i++)
		{
			// Masking with 0xFF maps signed bytes to 0..255, so the byte 0xFF becomes 255 rather
			// than -1.
			dataArray[i] = data[i] & 0xFF;
		}
		return dataArray;
	}

	/**
	 * Maps '0'-'9' to 0-9 and any letter of either case to 10 and up ('A' and 'a' both give 10,
	 * 'F' gives 15); other values are returned unchanged.
	 */
	private int asciiToByte(int data)
	{
		if ((data >= '0') && (data <= '9'))
		{
			data = data - '0';
		}
		else if ((data >= 'A') && (data <= 'Z'))
		{
			data = (data - 'A') + 10;
		}
		else if ((data >= 'a') && (data <= 'z'))
		{
			data = (data - 'a') + 10;
		}
		return data;
	}

	/**
	 * Stores the chunk as UTF-8 text in OriginalFCWS and, when isFcwsRecord is set, starts a
	 * thread to upload it; nothing is written to a file here.
	 */
	private void writeToSDFile(final byte[] buffer)
	{
		OriginalFCWS = "";
		try
		{
			OriginalFCWS = new String(buffer, "UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		if (isFcwsRecord)
		{
			mThread_FCWSRecord = new Thread(runRecordFCWS);
			mThread_FCWSRecord.start();
		}
	}

	private Thread	mThread_FCWSRecord;
	/**
	 * Sends the latest raw chunk text with driver and bus ids to Record.asmx/Record_Original_FCWS
	 * when no more than one failure is pending; the result is ignored and nothing is queued. It
	 * reads OriginalFCWS when it runs, so a chunk read after the thread started may be sent
	 * instead.
	 */
	private Runnable	runRecordFCWS	= new Runnable()
										{
											@Override
											public void run()
											{
												synchronized (ClassFcws.this)
												{
												Log.d("mirek", "fcws record");
												isFcwsRecord = false;
												dt = new Date();
												if (globalVariable.isDateCorrect)
													strDate = sdf.format(dt.getTime());
												else
													strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);
												List<NameValuePair> params = new ArrayList<NameValuePair>();
												if (globalVariable.LRMDriverId.equals(""))
													params.add(new BasicNameValuePair("USER_ID", globalVariable.clsConfig.cfgSD.strDriID));
												else
													params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
												if (globalVariable.LRMBusNo.equals(""))
													params.add(new BasicNameValuePair("BUS_NO", globalVariable.clsConfig.cfgEMMC.strBusNo));
												else
													params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
												params.add(new BasicNameValuePair("Data", OriginalFCWS));
												if (globalVariable.isConnecting<=1)
												{
													globalVariable.GetNewWebService("Record.asmx/Record_Original_FCWS", params);
												}
												}
												// Called after leaving the monitor, so this 2-second
												// pause does not hold up the upload threads.
												SetFCWSRecordIndex();
											}
										};

	public void SetFCWSRecordIndex()
	{
		globalVariable.Sleep(2000);
		isFcwsRecord = true;
	}

	/**
	 * Appends one line of time, chunk text and label to download/FcwsData1.txt under external
	 * storage, creating the folder if needed; the local HH:mm:ss formatter shadows the field sdf.
	 */
	private void writeToSDFile1(final String label, final byte[] buffer)
	{
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root.getAbsolutePath() + "/download");
		dir.mkdirs();
		File file = new File(dir, "FcwsData1.txt");
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String currentDateandTime = sdf.format(new Date());
		String dee = "";
		try
		{
			dee = new String(buffer, "UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			FileOutputStream f = new FileOutputStream(file, true);
			PrintWriter pw = new PrintWriter(f);
			pw.println(currentDateandTime + "  :  " + dee + "   " + label);
			pw.flush();
			pw.close();
			f.close();
		}
		catch (FileNotFoundException e)
		{
			 e.printStackTrace();
		}
		catch (IOException e)
		{
			 e.printStackTrace();
		}
	}

	/**
	 * Holder of the decoded flags, written by setFcwsData under lk_Data and read by CheckRealTime,
	 * the upload threads and MyDetectTask.
	 */
	public static class FcwsMember
	{
		public int		timeIndicator			= 0;
		public boolean	zeroSpeed				=	false;
		public boolean	headwayValid			=	false;
		/**
		 * Raw units 0..127; CheckRealTime scales them by 0.1.
		 */
		public char		headwayMeasurement		=	0;
		/**
		 * Starts true, so periodic uploads in MyDetectTask stay off until a decoded frame clears
		 * bit 6 of byte 4.
		 */
		public boolean	maintenance				=	true;
		public boolean	errorValid				=	false;
		public int		errorCode				=	0;
		public boolean	ldwOff					=	false;
		public boolean	ldwLeftOn				=	false;
		public boolean	ldwRightOn				=	false;
		public boolean	pedsInDZ				=	false;
		public boolean	pedsFCW					=	false;
		public boolean	FCWOn					=	false;
		public boolean	FailSafe				=	false;
		public boolean	TamperAlert				=	false;
	}

	/**
	 * Callback contract for receiving a decoded FcwsMember or an error notice.
	 */
	public interface FcwsIF
	{
		void onFcwsDataCallback(FcwsMember fcwsData);

		void onErrorCallback();
	}

	/**
	 * Runs once per second while globalVariable.OpenFCWS is set. Example with iFCWS_TimeOut 10:
	 * after the last valid frame reloads the countdown, the tenth tick without one takes it from 1
	 * to 0 and fires the timeout.
	 */
	private class MyDetectTask extends TimerTask
	{
		@Override
		public void run()
		{

			if (globalVariable.OpenFCWS)
			{
				final String strGpsLocation = globalVariable.clsBusStatus.Gps_Lat + "," + globalVariable.clsBusStatus.Gps_Long;
				FcwsTimeOut--;
				if (FcwsTimeOut < 1)
				{
					globalVariable.isFCWSOn = false;
					// The failure report uses the configured bus number, not LRMBusNo.
					globalVariable.WebFailFcws(globalVariable.clsConfig.cfgEMMC.strBusNo, globalVariable.clsBusStatus.Gps_Lat, globalVariable.clsBusStatus.Gps_Long, strGpsLocation);
					if (globalVariable.isFCWSSystemTimeOutContinue)
					{
						globalVariable.iFCWSSystemTimeOut++;
						Log.d("mirek", "fcws逾時次數:" + globalVariable.iFCWSSystemTimeOut);
						dtFCWS = new Date();
						ClassFcwsData CFD = new ClassFcwsData();
						CFD.time = dtFCWS.getTime();
						CFD.data = "SystemTimeOut" + "_" + String.valueOf("true");
						CFD.value = String.valueOf("1");
						globalVariable.clsRT.AddFCWSSystemTimeOutData(CFD);
					}
					else
					{
						dtFCWS = new Date();
						ClassFcwsData CFD = new ClassFcwsData();
						CFD.time = dtFCWS.getTime();
						CFD.data = "SystemTimeOut" + "_" + String.valueOf("true");
						CFD.value = String.valueOf("1");
						globalVariable.clsRT.AddFCWSSystemTimeOutData(CFD);
					}
					// Setting maintenance stops the upload countdown below until a valid frame
					// clears it again.
					fcwsMember.maintenance = true;
					// Reloading the countdown makes the next timeout fire only after another full
					// period, not on every tick.
					TIME_RESEAT();
				}
				// The upload interval counts only while maintenance is clear; the reload uses
				// iFCWS_TimeOut, so intervals after the first match the timeout length.
				if (!fcwsMember.maintenance)
				{
					FcwsUpdateTime--;
					if (FcwsUpdateTime < 1)
					{
						WriteFcwsToWeb30s();
						FcwsUpdateTime = globalVariable.clsConfig.cfgEMMC.iFCWS_TimeOut;
					}
				}
			}
		}
	}

	/**
	 * Called after every valid frame and after each timeout.
	 */
	private void TIME_RESEAT()
	{
		FcwsTimeOut = globalVariable.clsConfig.cfgEMMC.iFCWS_TimeOut;
	}

	/**
	 * Cancels the detection timer and drops it; the reader thread is not stopped here and runs
	 * until globalFcwsOpen is cleared.
	 */
	private void stop()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

}
