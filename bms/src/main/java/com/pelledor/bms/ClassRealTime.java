/*
 * Callers build one instance with the shared GlobalVariable, which writes the priority labels the
 * loop dispatches on, then feed events through the Add methods and call OpenJudge once to start
 * the judge thread. Each pass of that thread walks the eleven label slots in order. For each
 * source it calls either a plain judge that checks the queue length itself, or, for sources whose
 * Continue switch is on, a Continue judge only after both the queue length and a GlobalVariable
 * counter reach the configured count. A judge measures the whole seconds between the first and Nth
 * queued events and compares them with the source's limit. On a hit it copies a field of the Nth
 * event into a GlobalVariable Send field, then starts a runnable that builds its post from
 * GlobalVariable at run time. Sounds pass through the shared isCanPlayAlert flag: a judge clears
 * it before starting PlayAlertThread, and only that thread sets it back after its wait.
 */
package com.pelledor.bms;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Collects time-stamped events for each source: speed, forward-collision system items, each of six
 * tyres for pressure, temperature and battery voltage, and OBD idling. A background loop decides
 * when enough events fall inside a time window to raise an alert. A hit plays at most one sound at
 * a time, posts the alarm on a worker thread and removes the events that formed it. A miss drops
 * only the oldest event.
 */
public class ClassRealTime 
{
	/**
	 * Tag for every Log.d call here. It covers the window lengths from the speed and idle judges,
	 * the slot that OpenJudge logs, the Continue time-out hit and the pressure post's parameter
	 * list.
	 */
	private static final String TAG = "RealTimeJudge";
	
	/**
	 * Set once in the constructor and then read by the judge thread, the play threads and the
	 * posting threads alike. Every count, second limit, switch, counter, Send field and web
	 * service call used in this class is reached through this one reference.
	 */
	private GlobalVariable globalVariable;
	
	/**
	 * Event queues, oldest first. Callers append through the Add methods and the judge thread
	 * removes events from the front.
	 */
	public List<ClassSpeedData>  listOfSpeed               = Collections.synchronizedList(new ArrayList<ClassSpeedData>());
	/**
	 * Each FCWS item has its own queue, so one item's window is never filled by another item's
	 * events. All six hold ClassFcwsData: the judges read each event's time field plus its value
	 * field, or its data field for the time-out queue.
	 */
	public List<ClassFcwsData>   listOfFCWSHeadway         = Collections.synchronizedList(new ArrayList<ClassFcwsData>());
	public List<ClassFcwsData>   listOfFCWSFcw             = Collections.synchronizedList(new ArrayList<ClassFcwsData>());
	public List<ClassFcwsData>   listOfFCWSMan             = Collections.synchronizedList(new ArrayList<ClassFcwsData>());
	public List<ClassFcwsData>   listOfFCWSShift           = Collections.synchronizedList(new ArrayList<ClassFcwsData>());
	public List<ClassFcwsData>   listOfFCWSSystemFail      = Collections.synchronizedList(new ArrayList<ClassFcwsData>());
	public List<ClassFcwsData>   listOfFCWSSystemTimeOut   = Collections.synchronizedList(new ArrayList<ClassFcwsData>());
	/**
	 * Tyre 1's pressure queue. All six pressure queues are measured against iTPMSPressureCount and
	 * TPMSPressureSec, and their judges read only each event's time and xml fields.
	 */
	public List<ClassTpmsData>   listOfTPMSPressure1       = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSPressure2       = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSPressure3       = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSPressure4       = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSPressure5       = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSPressure6       = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	/**
	 * Temperature queues, one per tyre, judged against iTPMSTempatureCount and TPMSTempatureSec; a
	 * hit reads the Nth event's xml field.
	 */
	public List<ClassTpmsData>   listOfTPMSTempature1      = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSTempature2      = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSTempature3      = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSTempature4      = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSTempature5      = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSTempature6      = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	/**
	 * Battery voltage queues, one per tyre, judged against iTPMSBatteryVoltageCount and
	 * TPMSBatteryVoltageSec; a hit reads the Nth event's xml field.
	 */
	public List<ClassTpmsData>   listOfTPMSBatteryVoltage1 = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSBatteryVoltage2 = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSBatteryVoltage3 = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSBatteryVoltage4 = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSBatteryVoltage5 = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	public List<ClassTpmsData>   listOfTPMSBatteryVoltage6 = Collections.synchronizedList(new ArrayList<ClassTpmsData>());
	/**
	 * The idle queue's window length is the live value of GlobalVariable.iOBDSaveOil, which
	 * JudgeOBDSaveOil resets after a hit. Its judge reads each event's time and value fields.
	 */
	public List<ClassOBDData>    listOfOBDSaveOil          = Collections.synchronizedList(new ArrayList<ClassOBDData>());
	
	/**
	 * Each hit replaces the matching field with a new thread, so these fields hold only the latest
	 * thread started.
	 */
	private Thread               mThread_PlayAlert;
	/**
	 * Assigned inside PlayAlertThread.run, so unlike the other thread fields it is written on a
	 * play thread rather than on the judge thread.
	 */
	private Thread               mThread_RecordAlert;
	/**
	 * Only the two speed judges assign this, each time wrapping runSendOverSpeed in a new Thread.
	 */
	private Thread               mThread_RecordOverSpeed;
	private Thread               mThread_RecordFCWSHeadway;
	private Thread               mThread_RecordFCWSFcw;
	private Thread               mThread_RecordFCWSMan;
	private Thread               mThread_RecordFCWSShift;
	private Thread               mThread_RecordFCWSSystemFail;
	private Thread               mThread_RecordFCWSSystemTimeOut;
	/**
	 * Shared by all twelve pressure judges, plain and Continue, across the six tyres.
	 */
	private Thread               mThread_RecordTPMSPressure;
	private Thread               mThread_RecordTPMSTempature;
	private Thread               mThread_RecordTPMSBatteryVoltage;
	private Thread               mThread_RecordOBDSaveOil;
	
	/**
	 * Window length in seconds from the latest judge of each source; the value from one call does
	 * not feed the next.
	 */
	private long                 sec;	
	/**
	 * Written only by JudgeFCWSHeadway and JudgeFCWSHeadwayContinue, both on the judge thread.
	 * Each reads it back within the same call.
	 */
	private long                 secFCWSHeadway;
	private long                 secFCWSFcw;
	private long                 secFCWSMan;
	private long                 secFCWSShift;
	private long                 secFCWSSystemFail;
	private long                 secFCWSSystemTimeOut;
	/**
	 * Tyre 1 pressure window; JudgeTPMSPressure1 and JudgeTPMSPressure1Continue are its only
	 * writers, and each compares it with TPMSPressureSec right after computing it.
	 */
	private long                 secTPMSPressure1;
	private long                 secTPMSPressure2;
	private long                 secTPMSPressure3;
	private long                 secTPMSPressure4;
	private long                 secTPMSPressure5;
	private long                 secTPMSPressure6;
	private long                 secTPMSTempature1;
	private long                 secTPMSTempature2;
	private long                 secTPMSTempature3;
	private long                 secTPMSTempature4;
	private long                 secTPMSTempature5;
	private long                 secTPMSTempature6;
	private long                 secTPMSBatteryVoltage1;
	private long                 secTPMSBatteryVoltage2;
	private long                 secTPMSBatteryVoltage3;
	private long                 secTPMSBatteryVoltage4;
	private long                 secTPMSBatteryVoltage5;
	private long                 secTPMSBatteryVoltage6;
	private long                 secOBDSaveOil;
	
	/**
	 * Carries the code from the PlayAlertThread and RecordAlertThread constructors to their run
	 * methods.
	 */
	private int PlayItem;
	/**
	 * Set by the RecordAlertThread constructor, which runs on the play thread. It is read in that
	 * thread's run method to choose the Data label.
	 */
	private int RecordItem;
	
	/**
	 * The loop in runJudge keeps running while this is true and exits at the first check after it
	 * turns false.
	 */
	private boolean isRunningJudge     = false;
	/**
	 * The value iOBDSaveOil is reset to after an idle hit.
	 */
	private int     ToZero             = 0;
	
	/**
	 * Writes the default judging order into the shared RealTimePriority, which needs at least 11
	 * slots; any order stored there before is overwritten. Index 0 dispatches to the speed judges,
	 * 1 to 3 to the TPMS pressure, temperature and voltage judges, 4 to 8 to the FCWS judges, 9 to
	 * the time-out judges, and 10 to the idle judge. The clears only matter if the lists already
	 * hold events.
	 */
	public ClassRealTime(GlobalVariable global) 
	{
		// Stored before the priority writes below, because they and every later judge go through
		// this reference. A null argument makes the first priority write throw.
		globalVariable = global;
		
		listOfSpeed.clear();
		listOfFCWSHeadway.clear();
		listOfFCWSFcw.clear();
		listOfFCWSMan.clear();
		listOfFCWSShift.clear();
		listOfFCWSSystemFail.clear();
		listOfFCWSSystemTimeOut.clear();
		// The eighteen TPMS queues follow: six tyres for each of pressure, temperature and
		// voltage.
		listOfTPMSPressure1.clear();
		listOfTPMSPressure2.clear();
		listOfTPMSPressure3.clear();
		listOfTPMSPressure4.clear();
		listOfTPMSPressure5.clear();
		listOfTPMSPressure6.clear();
		listOfTPMSTempature1.clear();
		listOfTPMSTempature2.clear();
		listOfTPMSTempature3.clear();
		listOfTPMSTempature4.clear();
		listOfTPMSTempature5.clear();
		listOfTPMSTempature6.clear();
		listOfTPMSBatteryVoltage1.clear();
		listOfTPMSBatteryVoltage2.clear();
		listOfTPMSBatteryVoltage3.clear();
		listOfTPMSBatteryVoltage4.clear();
		listOfTPMSBatteryVoltage5.clear();
		listOfTPMSBatteryVoltage6.clear();
		listOfOBDSaveOil.clear();
		
		// The loop in runJudge compares against these exact strings, so any change here must be
		// made in the matching branch there too.
		globalVariable.RealTimePriority[0]  = "超速警告";
		// Slots 1 to 3 hold the three TPMS labels. Each of their branches in runJudge visits all
		// six tyres, with a pause before each one.
		globalVariable.RealTimePriority[1]  = "TPMS胎壓警告";
		globalVariable.RealTimePriority[2]  = "TPMS胎溫警告";
		globalVariable.RealTimePriority[3]  = "TPMS電壓警告";
		// Slot 4's label selects the SystemFail judges, plain or Continue depending on
		// isFCWSSystemFailContinue.
		globalVariable.RealTimePriority[4]  = "FCWS系統警告";
		globalVariable.RealTimePriority[5]  = "前方車距警告";
		globalVariable.RealTimePriority[6]  = "行人碰撞警告";
		globalVariable.RealTimePriority[7]  = "車道偏離警告";
		globalVariable.RealTimePriority[8]  = "前方碰撞警告";
		// Slot 9's label selects the time-out judges, and OpenJudge logs this slot's text when it
		// starts the loop.
		globalVariable.RealTimePriority[9]  = "逾時警告";
		// Idle judging takes the last slot, so while this order stands it runs after every other
		// source in a pass and sees the isCanPlayAlert state left by them; it does not play a
		// sound itself.
		globalVariable.RealTimePriority[10] = "怠速警告";
	}
	
	
	
	/**
	 * Appends one speed event at the back and always returns 0. Events must be added in time
	 * order, because each window is measured from the first queued event to the Nth.
	 */
	public int AddSpeedData(ClassSpeedData clsSD)
	{
		// Appending only at the back leaves indices 0 to N-1, the ones a judge reads, in place
		// while a window is measured. The synchronized wrapper makes this single add atomic
		// against the judge thread's remove(0).
		listOfSpeed.add(clsSD);
		// The 0 carries no status. A failing add would throw rather than return a different value.
		return 0;
	}
	
	/**
	 * Empties only the speed list; every other source has its own Clear method.
	 */
	public void ClearData()
	{
		// Every FCWS, TPMS and idle queue is left as it is.
		listOfSpeed.clear();
	}
	
	/**
	 * Queues a headway event; always returns 0.
	 */
	public int AddFCWSHeadwayData(ClassFcwsData clsFD)
	{
		// Both headway judges read the time and value fields of these events, and a hit copies the
		// Nth event's value into SendFCWSHeadway.
		listOfFCWSHeadway.add(clsFD);
		return 0;
	}
	/**
	 * Public, and also called by the judge loop in Continue mode whenever iFCWSHeadway is 0 and
	 * the window test did not run that pass.
	 */
	public void ClearFCWSHeadwayData()
	{
		listOfFCWSHeadway.clear();
	}
	
	/**
	 * FCWSFcw events feed JudgeFCWSFcw and JudgeFCWSFcwContinue; a hit copies the Nth event's
	 * value into SendFCWSFcw.
	 */
	public int AddFCWSFcwData(ClassFcwsData clsFD)
	{
		listOfFCWSFcw.add(clsFD);
		return 0;
	}
	/**
	 * The loop calls this in Continue mode whenever iFCWSFcw is 0 and the window test did not run.
	 */
	public void ClearFCWSFcwData()
	{		
		listOfFCWSFcw.clear();
	}
	
	/**
	 * FCWSMan events; a hit copies the Nth event's value into SendFCWSMan before the alarm thread
	 * starts.
	 */
	public int AddFCWSManData(ClassFcwsData clsFD)
	{
		listOfFCWSMan.add(clsFD);
		return 0;
	}
	/**
	 * The loop calls this in Continue mode while iFCWSMan is 0, dropping a partial run.
	 */
	public void ClearFCWSManData()
	{
		listOfFCWSMan.clear();
	}
	
	/**
	 * FCWSShift events; a hit copies the Nth event's value into SendFCWSShift before the alarm
	 * thread starts.
	 */
	public int AddFCWSShiftData(ClassFcwsData clsFD)
	{
		listOfFCWSShift.add(clsFD);
		return 0;
	}
	/**
	 * The loop calls this in Continue mode while iFCWSShift is 0, dropping a partial run.
	 */
	public void ClearFCWSShiftData()
	{
		listOfFCWSShift.clear();
	}
		
	/**
	 * SystemFail events; a hit copies the Nth event's value into SendFCWSSystemFail before the
	 * alarm thread starts.
	 */
	public int AddFCWSSystemFailData(ClassFcwsData clsFD)
	{
		listOfFCWSSystemFail.add(clsFD);
		return 0;
	}
	/**
	 * The loop calls this in Continue mode while iFCWSSystemFail is 0, dropping a partial run.
	 */
	public void ClearFCWSSystemFailData()
	{
		listOfFCWSSystemFail.clear();
	}	
		
	/**
	 * Time-out events are read for their time and data fields; the data of the Nth event becomes
	 * SendFCWSSystemTimeOut.
	 */
	public int AddFCWSSystemTimeOutData(ClassFcwsData clsFD)
	{
		listOfFCWSSystemTimeOut.add(clsFD);
		return 0;
	}
	/**
	 * The loop calls this in Continue mode while iFCWSSystemTimeOut is 0, dropping a partial run.
	 */
	public void ClearFCWSSystemTimeOutData()
	{
		listOfFCWSSystemTimeOut.clear();
	}

	/**
	 * Queues an event for tyre 1 pressure. Each tyre and category has its own list, but all six
	 * tyres share one count and one time limit per category.
	 */
	public int AddTPMSPressure1Data(ClassTpmsData clsTD)
	{
		listOfTPMSPressure1.add(clsTD);
		return 0;
	}
	/**
	 * In Continue mode the loop calls this while iTPMSPressure1 is 0. Only tyre 1's queue is
	 * emptied; the other five pressure queues keep their events.
	 */
	public void ClearTPMSPressure1Data()
	{
		listOfTPMSPressure1.clear();
	}
	
	public int AddTPMSPressure2Data(ClassTpmsData clsTD)
	{
		listOfTPMSPressure2.add(clsTD);
		return 0;
	}
	public void ClearTPMSPressure2Data()
	{
		listOfTPMSPressure2.clear();
	}
	
	public int AddTPMSPressure3Data(ClassTpmsData clsTD)
	{
		listOfTPMSPressure3.add(clsTD);
		return 0;
	}
	public void ClearTPMSPressure3Data()
	{
		listOfTPMSPressure3.clear();
	}
	
	public int AddTPMSPressure4Data(ClassTpmsData clsTD)
	{
		listOfTPMSPressure4.add(clsTD);
		return 0;
	}
	public void ClearTPMSPressure4Data()
	{
		listOfTPMSPressure4.clear();
	}
	
	public int AddTPMSPressure5Data(ClassTpmsData clsTD)
	{
		listOfTPMSPressure5.add(clsTD);
		return 0;
	}
	public void ClearTPMSPressure5Data()
	{
		listOfTPMSPressure5.clear();
	}
	
	public int AddTPMSPressure6Data(ClassTpmsData clsTD)
	{
		listOfTPMSPressure6.add(clsTD);
		return 0;
	}
	public void ClearTPMSPressure6Data()
	{
		listOfTPMSPressure6.clear();
	}
	
	/**
	 * Temperature events for tyre 1. A hit copies the Nth event's xml into SendTPMSTempature, the
	 * one field all six tyres write.
	 */
	public int AddTPMSTempature1Data(ClassTpmsData clsTD)
	{
		listOfTPMSTempature1.add(clsTD);
		return 0;
	}
	/**
	 * The loop calls this in Continue mode while iTPMSTempature1 is 0.
	 */
	public void ClearTPMSTempature1Data()
	{
		listOfTPMSTempature1.clear();
	}
	
	public int AddTPMSTempature2Data(ClassTpmsData clsTD)
	{
		listOfTPMSTempature2.add(clsTD);
		return 0;
	}
	public void ClearTPMSTempature2Data()
	{
		listOfTPMSTempature2.clear();
	}
	
	public int AddTPMSTempature3Data(ClassTpmsData clsTD)
	{
		listOfTPMSTempature3.add(clsTD);
		return 0;
	}
	public void ClearTPMSTempature3Data()
	{
		listOfTPMSTempature3.clear();
	}
	
	public int AddTPMSTempature4Data(ClassTpmsData clsTD)
	{
		listOfTPMSTempature4.add(clsTD);
		return 0;
	}
	public void ClearTPMSTempature4Data()
	{
		listOfTPMSTempature4.clear();
	}
	
	public int AddTPMSTempature5Data(ClassTpmsData clsTD)
	{
		listOfTPMSTempature5.add(clsTD);
		return 0;
	}
	public void ClearTPMSTempature5Data()
	{
		listOfTPMSTempature5.clear();
	}

	public int AddTPMSTempature6Data(ClassTpmsData clsTD)
	{
		listOfTPMSTempature6.add(clsTD);
		return 0;
	}
	public void ClearTPMSTempature6Data()
	{
		listOfTPMSTempature6.clear();
	}
	
	/**
	 * Voltage events for tyre 1. A hit copies the Nth event's xml into SendTPMSBatteryVoltage,
	 * shared by all six tyres.
	 */
	public int AddTPMSBatteryVoltage1Data(ClassTpmsData clsTD)
	{
		listOfTPMSBatteryVoltage1.add(clsTD);
		return 0;
	}
	/**
	 * The loop calls this in Continue mode while iTPMSBatteryVoltage1 is 0.
	 */
	public void ClearTPMSBatteryVoltage1Data()
	{
		listOfTPMSBatteryVoltage1.clear();
	}
	
	public int AddTPMSBatteryVoltage2Data(ClassTpmsData clsTD)
	{
		listOfTPMSBatteryVoltage2.add(clsTD);
		return 0;
	}
	public void ClearTPMSBatteryVoltage2Data()
	{
		listOfTPMSBatteryVoltage2.clear();
	}
	
	public int AddTPMSBatteryVoltage3Data(ClassTpmsData clsTD)
	{
		listOfTPMSBatteryVoltage3.add(clsTD);
		return 0;
	}
	public void ClearTPMSBatteryVoltage3Data()
	{
		listOfTPMSBatteryVoltage3.clear();
	}
	
	public int AddTPMSBatteryVoltage4Data(ClassTpmsData clsTD)
	{
		listOfTPMSBatteryVoltage4.add(clsTD);
		return 0;
	}
	public void ClearTPMSBatteryVoltage4Data()
	{
		listOfTPMSBatteryVoltage4.clear();
	}
	
	public int AddTPMSBatteryVoltage5Data(ClassTpmsData clsTD)
	{
		listOfTPMSBatteryVoltage5.add(clsTD);
		return 0;
	}
	public void ClearTPMSBatteryVoltage5Data()
	{
		listOfTPMSBatteryVoltage5.clear();
	}

	public int AddTPMSBatteryVoltage6Data(ClassTpmsData clsTD)
	{
		listOfTPMSBatteryVoltage6.add(clsTD);
		return 0;
	}
	public void ClearTPMSBatteryVoltage6Data()
	{
		listOfTPMSBatteryVoltage6.clear();
	}

	/**
	 * Queues an idle event. JudgeOBDSaveOil reads it only while isOBDSaveOil is on, and the loop
	 * empties this list on every pass while it is off.
	 */
	public int AddOBDSaveOilData(ClassOBDData clsOD)
	{
		// Only the time and value fields of idle events are read, and only the value of the
		// window's last event is kept on a hit.
		listOfOBDSaveOil.add(clsOD);
		return 0;
	}
	public void ClearOBDSaveOilData()
	{
		listOfOBDSaveOil.clear();
	}
	

	
	/**
	 * Sets the run flag before starting the thread, so the loop's first check passes. Returns
	 * immediately and leaves the judging to the new thread.
	 */
	public void OpenJudge()
	{
		// The log line labels slot 9, the time-out slot, as priority 1. It runs on the caller's
		// thread before the judge thread exists, so it shows the label the constructor or a later
		// writer left there.
		Log.d(TAG,"priority 1 :"+globalVariable.RealTimePriority[9]);
		// This must come before start(). A thread that saw the flag still false would leave run at
		// once without judging anything.
		isRunningJudge = true;
		
		// Call this once per instance. Each call starts another thread over the same runJudge, and
		// two loops would then remove events from the same queues.
		Thread mThread = new Thread(runJudge);
		mThread.start();
	}
	
	/**
	 * One pass judges every source in priority order, then sleeps, and the loop repeats while
	 * isRunningJudge holds. Every judge runs on this thread, so a slow judge delays all the ones
	 * after it.
	 */
	private Runnable runJudge = new Runnable() 
	{
    	// Runs on the thread started by OpenJudge. Every judge, clear and pause below runs here
    	// one after another, while sounds and posts go to threads this loop starts and does not
    	// wait for.
    	public void run()
    	{
    		while(isRunningJudge)
    		{  
    			// Walks RealTimePriority in index order, so the label order decides which source
    			// is judged first in each pass. The first hit clears isCanPlayAlert, so when
    			// several sources hit in the same pass only the earliest in this order gets its
    			// sound; the later ones still post their records. The bound 11 matches the eleven
    			// slots the constructor fills.
    			for(int iPriority = 0 ; iPriority < 11 ; iPriority++)
    			{
    				// Each label is matched by exact text against the values written in the
    				// constructor. An entry whose text matches no branch is skipped, so that
    				// source is never judged.
    				if(globalVariable.RealTimePriority[iPriority].equals("超速警告"))
    				{
    					// With the Continue mode off, JudgeSpeed checks the list size itself, so
    					// it runs on every pass.
    					if(globalVariable.isOverSpeedContinue)
    					{
    						// The Continue judges do not check the list size themselves. Both the
    						// queued events and the matching counter in GlobalVariable must have
    						// reached the configured count before one is called.
    						if((listOfSpeed.size() >= globalVariable.iOverSpeedCount) && (globalVariable.iOverSpeed >= globalVariable.iOverSpeedCount))
    						{
    							// Example: with a count of 3, three speed events queued and
    							// iOverSpeed at 2, the counter test fails and nothing is judged.
    							// Unlike the FCWS and TPMS branches, this branch does not clear
    							// its queue when the counter is 0, so the events wait.
    							JudgeSpeedContinue();
    						}	
    					}
    					else
    					{
    						// Plain mode ignores iOverSpeed; only the queue length, checked inside
    						// JudgeSpeed, gates the window test.
    						JudgeSpeed();
    					}    					
    				}
    				else if(globalVariable.RealTimePriority[iPriority].equals("怠速警告"))
    				{
    					// With idle judging off, the list is emptied on every pass, so old events
    					// cannot cause a hit once judging is switched back on.
    					if(globalVariable.isOBDSaveOil)
    					{
    						// The idle judge has no Continue form, and its window length is
    						// whatever iOBDSaveOil holds when it runs.
    						JudgeOBDSaveOil();
    					}
    					else
    					{
    						ClearOBDSaveOilData();
    					}      					
    				}
    				else if(globalVariable.RealTimePriority[iPriority].equals("FCWS系統警告"))
    				{
    					// Continue mode waits for the GlobalVariable counter as well as the queue.
    					// Plain mode judges whatever is queued.
    					if(globalVariable.isFCWSSystemFailContinue)
    					{
    						// Example: with a count of 3, two events queued and iFCWSSystemFail at
    						// 3, the size test fails. The counter is nonzero, so both events wait
    						// for the next pass.
    						if((listOfFCWSSystemFail.size() >= globalVariable.iFCWSSystemFailCount) && (globalVariable.iFCWSSystemFail >= globalVariable.iFCWSSystemFailCount))
    						{
    							// Called only once both tests have passed, which is why the
    							// Continue judge skips its own size check.
    							JudgeFCWSSystemFailContinue();
    						}
    						else
    						{
    							// A counter of 0 means the run of events was broken, so the events
    							// gathered so far are dropped and counting starts again. A nonzero
    							// counter below the count keeps them queued.
    							if(globalVariable.iFCWSSystemFail == 0)
    								ClearFCWSSystemFailData();
    						}
    					}
    					else
    					{
    						// Plain mode ignores iFCWSSystemFail and judges by queue length alone.
    						JudgeFCWSSystemFail();
    					}    					
    				}
       				else if(globalVariable.RealTimePriority[iPriority].equals("逾時警告"))
       				{
       					if(globalVariable.isFCWSSystemTimeOutContinue)
       					{
       						// Example: with a count of 2, four events queued and
       						// iFCWSSystemTimeOut at 2, both tests pass and the Continue judge
       						// measures the first two events; the other two stay queued after a
       						// hit.
       						if((listOfFCWSSystemTimeOut.size() >= globalVariable.iFCWSSystemTimeOutCount) && (globalVariable.iFCWSSystemTimeOut >= globalVariable.iFCWSSystemTimeOutCount))
       						{
       							JudgeFCWSSystemTimeOutContinue();
       						}
       						else
       						{
       							// As for FCWSSystemFail: a counter of 0 drops the partial run, and
       							// any other value keeps it queued.
       							if(globalVariable.iFCWSSystemTimeOut == 0)
       								ClearFCWSSystemTimeOutData();
       						}
       					}
       					else
       					{
       						// Plain time-out judging ignores iFCWSSystemTimeOut and checks only
       						// the queue length.
       						JudgeFCWSSystemTimeOut();
       					}       					
					}    				
    				else if(globalVariable.RealTimePriority[iPriority].equals("前方車距警告"))    					
    				{
    					if(globalVariable.isFCWSHeadwayContinue)
    					{
    						// Example: with a count of 2, five events queued and iFCWSHeadway at
    						// 1, the counter test fails. The counter is nonzero, so all five
    						// events wait.
    						if((listOfFCWSHeadway.size() >= globalVariable.iFCWSHeadwayCount) && (globalVariable.iFCWSHeadway >= globalVariable.iFCWSHeadwayCount))
    						{
    							JudgeFCWSHeadwayContinue();
    						}
    						else
    						{
    							// A zero counter starts the headway run over; a partial run stays
    							// queued otherwise.
    							if(globalVariable.iFCWSHeadway == 0)
    								ClearFCWSHeadwayData();
    						}
    					}
    					else
    					{
    						// Plain headway judging checks only the queue length against
    						// iFCWSHeadwayCount.
    						JudgeFCWSHeadway();
    					}    					
    				}
    				else if(globalVariable.RealTimePriority[iPriority].equals("行人碰撞警告"))
    				{
    					if(globalVariable.isFCWSManContinue)
    					{
    						// Example: with a count of 4, four events queued and iFCWSMan at 6,
    						// both tests pass, since the counter only has to reach the count, not
    						// equal it.
    						if((listOfFCWSMan.size() >= globalVariable.iFCWSManCount) && (globalVariable.iFCWSMan >= globalVariable.iFCWSManCount))
    						{
    							JudgeFCWSManContinue();
    						}
    						else
    						{
    							// A zero counter starts the FCWSMan run over.
    							if(globalVariable.iFCWSMan == 0)
    								ClearFCWSManData();
    						}			
    					}
    					else
    					{
    						JudgeFCWSMan();
    					}    					
    				}
    				else if(globalVariable.RealTimePriority[iPriority].equals("車道偏離警告"))
    				{
    					if(globalVariable.isFCWSShiftContinue)
    					{
    						// FCWSShift uses the same two-test gate with iFCWSShiftCount and
    						// iFCWSShift.
    						if((listOfFCWSShift.size() >= globalVariable.iFCWSShiftCount) && (globalVariable.iFCWSShift >= globalVariable.iFCWSShiftCount))
    						{
    							JudgeFCWSShiftContinue();
    						}
    						else
    						{
    							// A zero counter starts the FCWSShift run over.
    							if(globalVariable.iFCWSShift == 0)
    								ClearFCWSShiftData();
    						}				    								
    					}
    					else
    					{
    						JudgeFCWSShift();
    					}    					
    				}
    				else if(globalVariable.RealTimePriority[iPriority].equals("前方碰撞警告"))
    				{
    					if(globalVariable.isFCWSFcwContinue)
    					{
    						// In the default order FCWSFcw is the last FCWS item judged, after
    						// headway, FCWSMan and FCWSShift. In Continue mode it uses the same
    						// two-test gate with iFCWSFcwCount and iFCWSFcw.
    						if((listOfFCWSFcw.size() >= globalVariable.iFCWSFcwCount) && (globalVariable.iFCWSFcw >= globalVariable.iFCWSFcwCount))
    						{
    							JudgeFCWSFcwContinue();
    						}
    						else
    						{
    							// A zero counter starts the FCWSFcw run over.
    							if(globalVariable.iFCWSFcw == 0)
    								ClearFCWSFcwData();
    						}				    								
    					}
    					else
    					{
    						JudgeFCWSFcw();
    					}    					
    				}
    				else if(globalVariable.RealTimePriority[iPriority].equals("TPMS胎壓警告"))
    				{
    					if(globalVariable.isTPMSPressureContinue)
    					{
    						// The index i selects tyre i + 1, so i = 0 reaches tyre 1's queue,
    						// counter and judge.
    						for(int i = 0 ; i < 6 ; i++)
        					{
    							// A Sleep(30) before each of the six tyres adds 6 × 30 = 180 to
    							// the pass for each TPMS category, in Sleep's units.
    							globalVariable.Sleep(30);
            					
    							if(i == 0)
    							{
    					        	// All six tyres share iTPMSPressureCount, but each has its own
    					        	// counter (iTPMSPressure1 to 6) and its own queue, so one
    					        	// tyre's run never clears another's.
    					        	if((listOfTPMSPressure1.size() >= globalVariable.iTPMSPressureCount) && (globalVariable.iTPMSPressure1 >= globalVariable.iTPMSPressureCount))
    								{
    					        		JudgeTPMSPressure1Continue();
    								}
    								else
    								{
    									// A zero counter for this tyre drops its partial run only.
    									if(globalVariable.iTPMSPressure1 == 0)
    										ClearTPMSPressure1Data();
    								}				    								
    							}
						    	else if(i == 1)
    							{
    								// For tyre 2, a hit may find the sound slot already taken by
    								// tyre 1 in the same pass, but its alarm still posts.
    								if((listOfTPMSPressure2.size() >= globalVariable.iTPMSPressureCount) && (globalVariable.iTPMSPressure2 >= globalVariable.iTPMSPressureCount))
    								{
    									JudgeTPMSPressure2Continue();
    								}
    								else
    								{
    									if(globalVariable.iTPMSPressure2 == 0)
    										ClearTPMSPressure2Data();
    								}				    								
    							}
    					    	else if(i == 2)
    							{
    								if((listOfTPMSPressure3.size() >= globalVariable.iTPMSPressureCount) && (globalVariable.iTPMSPressure3 >= globalVariable.iTPMSPressureCount))
    								{
    									JudgeTPMSPressure3Continue();
    								}
    								else
    								{
    									if(globalVariable.iTPMSPressure3 == 0)
    										ClearTPMSPressure3Data();
    								}				    								
    							}
    					    	else if(i == 3)
    							{
     					        	// Example: with a count of 3, tyre 4 holding three events and
     					        	// iTPMSPressure4 at 0, the counter test fails. Because the
     					        	// counter is 0, the three events are dropped.
     					        	if((listOfTPMSPressure4.size() >= globalVariable.iTPMSPressureCount) && (globalVariable.iTPMSPressure4 >= globalVariable.iTPMSPressureCount))
    								{
    					        		JudgeTPMSPressure4Continue();
    								}
    								else
    								{
    									if(globalVariable.iTPMSPressure4 == 0)
    										ClearTPMSPressure4Data();
    								}				    								
    							}
						    	else if(i == 4)
    							{
    								if((listOfTPMSPressure5.size() >= globalVariable.iTPMSPressureCount) && (globalVariable.iTPMSPressure5 >= globalVariable.iTPMSPressureCount))
    								{
    									JudgeTPMSPressure5Continue();
    								}
    								else
    								{
    									if(globalVariable.iTPMSPressure5 == 0)
    										ClearTPMSPressure5Data();
    								}				    								
    							}
    					    	else if(i == 5)
    							{
    								if((listOfTPMSPressure6.size() >= globalVariable.iTPMSPressureCount) && (globalVariable.iTPMSPressure6 >= globalVariable.iTPMSPressureCount))
    								{
    									JudgeTPMSPressure6Continue();
    								}
    								else
    								{
    									if(globalVariable.iTPMSPressure6 == 0)
    										ClearTPMSPressure6Data();
    								}				    								
    							}
        					}

    					}
    					else
    					{
    						// The index only selects which tyre is judged. The chain amounts to
    						// six fixed calls in tyre order, with a pause before each.
    						for(int i = 0 ; i < 6 ; i++)
        					{
            					globalVariable.Sleep(30);
            					
            					if(i == 0)
            					{
            						// JudgeTPMSPressure1 checks its own queue length, so a tyre
            						// with too few events costs only the pause before it.
            						JudgeTPMSPressure1();
            					}
            					else if(i == 1)
            					{
            						JudgeTPMSPressure2();
            					}
            					else if(i == 2)
            					{
            						JudgeTPMSPressure3();
            					}
            					else if(i == 3)
            					{
            						JudgeTPMSPressure4();
            					}
            					else if(i == 4)
            					{
            						JudgeTPMSPressure5();
            					}
            					else if(i == 5)
            					{
            						JudgeTPMSPressure6();
            					}
            				}
    					}    					
    				}
    				else if(globalVariable.RealTimePriority[iPriority].equals("TPMS胎溫警告"))
    				{
    					if(globalVariable.isTPMSTempatureContinue)
    					{
    						// Same six-step walk as for pressure, using the temperature queues,
    						// counters and judges.
    						for(int i = 0 ; i < 6 ; i++)
	    					{
    							globalVariable.Sleep(30);
	    					    	
    							if(i == 0)
	    						{
    						    	// Temperature follows the same per-tyre rule as pressure, with
    						    	// iTPMSTempatureCount as the shared count.
    						    	if((listOfTPMSTempature1.size() >= globalVariable.iTPMSTempatureCount) && (globalVariable.iTPMSTempature1 >= globalVariable.iTPMSTempatureCount))
	    							{
    						    		JudgeTPMSTempature1Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSTempature1 == 0)
    										ClearTPMSTempature1Data();
	    							}				    								
	    						}
	    				    	else if(i == 1)
	    						{
	    					    	if((listOfTPMSTempature2.size() >= globalVariable.iTPMSTempatureCount) && (globalVariable.iTPMSTempature2 >= globalVariable.iTPMSTempatureCount))
	    							{
	    								JudgeTPMSTempature2Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSTempature2 == 0)
    										ClearTPMSTempature2Data();
	    							}				    								
	    						}
	    						else if(i == 2)
	    						{
	    					    	if((listOfTPMSTempature3.size() >= globalVariable.iTPMSTempatureCount) && (globalVariable.iTPMSTempature3 >= globalVariable.iTPMSTempatureCount))
	    							{
	    								JudgeTPMSTempature3Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSTempature3 == 0)
    										ClearTPMSTempature3Data();
	    							}				    								
	    						}
	    				    	else if(i == 3)
	    						{
	    						    if((listOfTPMSTempature4.size() >= globalVariable.iTPMSTempatureCount) && (globalVariable.iTPMSTempature4 >= globalVariable.iTPMSTempatureCount))
	    							{
	    						    	JudgeTPMSTempature4Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSTempature4 == 0)
    										ClearTPMSTempature4Data();
	    							}				    								
	    						}
	     				    	else if(i == 4)
	    						{
	    					    	if((listOfTPMSTempature5.size() >= globalVariable.iTPMSTempatureCount) && (globalVariable.iTPMSTempature5 >= globalVariable.iTPMSTempatureCount))
	    							{
	    						    	JudgeTPMSTempature5Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSTempature5 == 0)
    										ClearTPMSTempature5Data();
	    							}				    								
	    						}
	    				    	else if(i == 5)
	    						{
	    					    	if((listOfTPMSTempature6.size() >= globalVariable.iTPMSTempatureCount) && (globalVariable.iTPMSTempature6 >= globalVariable.iTPMSTempatureCount))
	    							{
	    						    	JudgeTPMSTempature6Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSTempature6 == 0)
    										ClearTPMSTempature6Data();
	    							}				    								
	    						}
	    					}    						
    					}
    					else
    					{
    						for(int i = 0 ; i < 6 ; i++)
	    					{
    							globalVariable.Sleep(30);
	    					    	
    							// Plain temperature judging: each tyre's judge checks its own
    							// queue length against iTPMSTempatureCount.
    							if(i == 0)
	    					    	JudgeTPMSTempature1();
	    					    else if(i == 1)
	    					    	JudgeTPMSTempature2();
	    					    else if(i == 2)
	    					    	JudgeTPMSTempature3();
	    					    else if(i == 3)
	    					    	JudgeTPMSTempature4();
	     					    else if(i == 4)
	    					    	JudgeTPMSTempature5();
	    					    else if(i == 5)
	    					    	JudgeTPMSTempature6();
	    					}       			
    					}   					
    					
    				}
    				else if(globalVariable.RealTimePriority[iPriority].equals("TPMS電壓警告"))
    				{
    					if(globalVariable.isTPMSBatteryVoltageContinue)
    					{
    						// Voltage Continue walk over the six battery queues, each gated by its
    						// own counter, iTPMSBatteryVoltage1 to 6, and the shared count.
    						for(int i = 0 ; i < 6 ; i++)
	    					{
    							globalVariable.Sleep(30);
	    					    	
    							if(i == 0)
	    						{
	    					    	// Battery voltage follows the same per-tyre rule, with
	    					    	// iTPMSBatteryVoltageCount as the shared count.
	    					    	if((listOfTPMSBatteryVoltage1.size() >= globalVariable.iTPMSBatteryVoltageCount) && (globalVariable.iTPMSBatteryVoltage1 >= globalVariable.iTPMSBatteryVoltageCount))
	    							{
	    						    	JudgeTPMSBatteryVoltage1Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSBatteryVoltage1 == 0)
    										ClearTPMSBatteryVoltage1Data();
	    							}				    								
	    						}
	    				    	else if(i == 1)
	    						{
	    					    	if((listOfTPMSBatteryVoltage2.size() >= globalVariable.iTPMSBatteryVoltageCount) && (globalVariable.iTPMSBatteryVoltage2 >= globalVariable.iTPMSBatteryVoltageCount))
	    							{
	    						    	JudgeTPMSBatteryVoltage2Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSBatteryVoltage2 == 0)
    										ClearTPMSBatteryVoltage2Data();
	    							}				    								
	    						}
	    				    	else if(i == 2)
	    						{
	    					    	if((listOfTPMSBatteryVoltage3.size() >= globalVariable.iTPMSBatteryVoltageCount) && (globalVariable.iTPMSBatteryVoltage3 >= globalVariable.iTPMSBatteryVoltageCount))
	    							{
	    						    	JudgeTPMSBatteryVoltage3Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSBatteryVoltage3 == 0)
    										ClearTPMSBatteryVoltage3Data();
	    							}				    								
	    						}
	    				    	else if(i == 3)
	    						{
	    					    	if((listOfTPMSBatteryVoltage4.size() >= globalVariable.iTPMSBatteryVoltageCount) && (globalVariable.iTPMSBatteryVoltage4 >= globalVariable.iTPMSBatteryVoltageCount))
	    							{
	    						    	JudgeTPMSBatteryVoltage4Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSBatteryVoltage4 == 0)
    										ClearTPMSBatteryVoltage4Data();
	    							}				    								
	    						}
	    				    	else if(i == 4)
	    						{
	    					    	if((listOfTPMSBatteryVoltage5.size() >= globalVariable.iTPMSBatteryVoltageCount) && (globalVariable.iTPMSBatteryVoltage5 >= globalVariable.iTPMSBatteryVoltageCount))
	    							{
	    						    	JudgeTPMSBatteryVoltage5Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSBatteryVoltage5 == 0)
    										ClearTPMSBatteryVoltage5Data();
	    							}				    								
	    						}
	    				    	else if(i == 5)
	    						{
	    					    	if((listOfTPMSBatteryVoltage6.size() >= globalVariable.iTPMSBatteryVoltageCount) && (globalVariable.iTPMSBatteryVoltage6 >= globalVariable.iTPMSBatteryVoltageCount))
	    							{
	    						    	JudgeTPMSBatteryVoltage6Continue();
	    							}
	    							else
	    							{
	    								if(globalVariable.iTPMSBatteryVoltage6 == 0)
    										ClearTPMSBatteryVoltage6Data();
	    							}				    								
	    						}
	    					}     						
    					}
    					else
    					{
    						for(int i = 0 ; i < 6 ; i++)
	    					{
    							globalVariable.Sleep(30);
	    					    	
    							// Plain voltage judging in tyre order, one judge per step, each
    							// checking its own queue length.
    							if(i == 0)
	    					    	JudgeTPMSBatteryVoltage1();
	    					    else if(i == 1)
	    					    	JudgeTPMSBatteryVoltage2();
	    					    else if(i == 2)
	    					    	JudgeTPMSBatteryVoltage3();
	    					    else if(i == 3)
	    					    	JudgeTPMSBatteryVoltage4();
	     					    else if(i == 4)
	    					    	JudgeTPMSBatteryVoltage5();
	    					    else if(i == 5)
	    					    	JudgeTPMSBatteryVoltage6();
	    					}       						
    					}   					
    					
    				}
    			}  				
    			
    			// Pause between full passes. With all three TPMS categories on, a pass sleeps 3 ×
    			// 180 + 100 = 640 units in total, plus the time spent judging.
    			globalVariable.Sleep(100);
    		}
    	}
	};
     
	
	/**
	 * Plain-mode speed judge. It waits until at least iOverSpeedCount events are queued, then
	 * tests whether they span less than OverSpeedSec.
	 */
	public void JudgeSpeed()
	{
		// If the count is 0, get(-1) throws and the empty catch ends the call with the list
		// unchanged. Any other exception also ends this source's turn silently, and the loop goes
		// on to the next label.
		try
		{
			// Only the first and Nth events set the span. With a count of 3 and seven events
			// queued, indices 0 and 2 are read and the rest wait for later windows.
			if(listOfSpeed.size() >= globalVariable.iOverSpeedCount)
    		{
				// Window length in whole seconds from the oldest queued event to the Nth one,
				// where N is iOverSpeedCount. The time fields are divided by 1000 and integer
				// division truncates. Example: with a count of 3 and times 1000, 2500 and 3900,
				// (3900 - 1000) / 1000 = 2. That is a hit when OverSpeedSec is 3 and a miss when
				// it is 2.
				sec = (listOfSpeed.get(globalVariable.iOverSpeedCount-1).time-listOfSpeed.get(0).time)/1000;
    			
    			// One log line is written for each window measured, on hits and misses alike.
    			Log.d(TAG,"sec:"+sec);
    			// A hit needs a window strictly shorter than the limit, so an equal span is a
    			// miss. Events must be queued in time order, because a negative span always counts
    			// as a hit.
    			if(sec < globalVariable.OverSpeedSec)
    			{
    				// The sound needs both the per-source switch and a free playback slot. The
    				// record below is posted even when no sound plays.
    				if(globalVariable.isOverSpeedAlert && globalVariable.isCanPlayAlert)
    				{
    					// The flag is cleared here, before the thread starts, so any judge later
    					// in the same pass already sees playback as busy. Only PlayAlertThread
    					// sets it back, after its wait.
    					globalVariable.isCanPlayAlert = false;
    					// Sound codes used by the judges: 1 over-speed, 2 FCWSShift, 3
    					// FCWSSystemFail, 4 FCWSHeadway, 5 FCWSMan, 6 FCWSFcw, 7 TPMSPressure, 8
    					// TPMSTempature, 9 TPMSBatteryVoltage. RecordAlertThread maps the same
    					// codes to its Data labels.
    					mThread_PlayAlert = new PlayAlertThread(1);
        				// The play thread holds the slot until its own wait ends; this judge
        				// returns without waiting for it.
        				mThread_PlayAlert.start();	
    				}
    				
    				// The runnable reads this shared field only when it runs, so the field must be
    				// set before the thread starts. The value comes from the Nth event, the one
    				// that closed the window.
    				globalVariable.iSendSpeed = listOfSpeed.get(globalVariable.iOverSpeedCount-1).speed;
					
					mThread_RecordOverSpeed = new Thread(runSendOverSpeed);
					mThread_RecordOverSpeed.start();
    					
    				// Removes exactly the N events that formed the hit, so none of them count
    				// toward the next one. Events queued after the Nth stay in place.
    				for(int j = 0 ; j < globalVariable.iOverSpeedCount ; j++)
    				{
    					// Example: with a count of 3 and five events queued, after three removals
    					// the former fourth and fifth events sit at indices 0 and 1.
    					listOfSpeed.remove(0);
    				}

    			}
    			else
    			{
    				// On a miss only the oldest event is dropped, so the next pass tests the
    				// window that starts one event later. A steady stream of events therefore
    				// slides the window forward one event per pass.
    				listOfSpeed.remove(0);  
    			}

    		}
	
		}
		catch(Exception ex){}
		

	}
	
	/**
	 * Same test as JudgeSpeed without the size guard. The loop calls it only after both the list
	 * and iOverSpeed reach iOverSpeedCount.
	 */
	public void JudgeSpeedContinue()
	{
		// With no size check here, a queue shorter than iOverSpeedCount makes get throw, and the
		// catch returns with the queue unchanged.
		try
		{
				// Example: with a count of 4 and times 0, 900, 1700 and 2600, the span is 2600 /
				// 1000 = 2 whole seconds, a hit when OverSpeedSec is 3.
				sec = (listOfSpeed.get(globalVariable.iOverSpeedCount-1).time-listOfSpeed.get(0).time)/1000;
    			       			
				Log.d(TAG,"sec:"+sec);
				if(sec < globalVariable.OverSpeedSec)
				{
					if(globalVariable.isOverSpeedAlert && globalVariable.isCanPlayAlert)
					{
						globalVariable.isCanPlayAlert = false;
						mThread_PlayAlert = new PlayAlertThread(1);
	    				mThread_PlayAlert.start();	
					}					
					
					// Read from the Nth event before the removals below shift it out of place.
					globalVariable.iSendSpeed = listOfSpeed.get(globalVariable.iOverSpeedCount-1).speed;
					
					mThread_RecordOverSpeed = new Thread(runSendOverSpeed);
    				mThread_RecordOverSpeed.start();   				
					
    				for(int j = 0 ; j < globalVariable.iOverSpeedCount ; j++)
					{
						listOfSpeed.remove(0);
					}

				}
				else
				{
					// The counter iOverSpeed is not changed here; it only decides whether the loop
					// calls this method.
					listOfSpeed.remove(0);  
				}
		}
		catch(Exception ex){}

	}
	
	/**
	 * Idle judge. The window is the first iOBDSaveOil events, and a hit needs a span longer than
	 * OBDSaveOilSec, the reverse of the other judges. No sound is played. A miss removes nothing,
	 * so the list keeps growing until a hit or until idle judging is switched off.
	 */
	public void JudgeOBDSaveOil()
	{
		try
		{
			// iOBDSaveOil serves as both the event count and the index, so while it is 0, get(-1)
			// throws and the catch leaves everything as it is. Example: with iOBDSaveOil 4 and
			// times 0, 20000, 45000 and 61000, the span is 61 s, a hit when OBDSaveOilSec is 60.
			sec = (listOfOBDSaveOil.get(globalVariable.iOBDSaveOil-1).time-listOfOBDSaveOil.get(0).time)/1000;
    			
			Log.d(TAG,"sec:"+sec);
			// The comparison is strictly greater. With OBDSaveOilSec at 60, a span of exactly 60
			// whole seconds is a miss, and the queue keeps growing.
			if(sec > globalVariable.OBDSaveOilSec)
			{
				// SendOBDSaveOil gets the value of the window's last event; runSendOBDSaveOil
				// posts a fixed value instead of reading it.
				globalVariable.SendOBDSaveOil = listOfOBDSaveOil.get(globalVariable.iOBDSaveOil-1).value;
				// Runs on the judge thread before the alarm thread starts. If it throws, the catch
				// skips the alarm, the removals and the counter reset, so the same window is
				// tested again next pass.
				globalVariable.clsThread.startSendSaveOilStart();
				
				mThread_RecordOBDSaveOil = new Thread(runSendOBDSaveOil);
				mThread_RecordOBDSaveOil.start();

				// Removes exactly the window's iOBDSaveOil events, and later idle events stay for
				// a fresh count.
				for(int j = 0 ; j < globalVariable.iOBDSaveOil ; j++)
				{
					listOfOBDSaveOil.remove(0);
				}
				// Resetting the counter makes the next idle hit wait for a fresh count. ToZero
				// stays 0 because nothing in this class assigns it.
				if(globalVariable.iOBDSaveOil != 0)
					globalVariable.iOBDSaveOil = ToZero;
			}
			        		
		}
		catch(Exception ex){}
		

	}
	
	/**
	 * Headway judge in plain mode. A hit uses sound code 4 and posts alarm_item 7 with the Nth
	 * event's value.
	 */
	public void JudgeFCWSHeadway()
	{	
		// Unlike the speed and idle judges, the headway judges log nothing.
		try
		{
			if(listOfFCWSHeadway.size() >= globalVariable.iFCWSHeadwayCount)
    		{
				// Example: with a count of 3 and times 10000, 10400 and 11900, the span is (11900
				// - 10000) / 1000 = 1, a hit when FCWSHeadwaySec is 2 and a miss when it is 1.
				secFCWSHeadway = (listOfFCWSHeadway.get(globalVariable.iFCWSHeadwayCount-1).time-listOfFCWSHeadway.get(0).time)/1000;
    			
				if(secFCWSHeadway < globalVariable.FCWSHeadwaySec)
				{
					if(globalVariable.isFCWSHeadwayAlert && globalVariable.isCanPlayAlert)
					{
						globalVariable.isCanPlayAlert = false;
						mThread_PlayAlert = new PlayAlertThread(4);
	    				mThread_PlayAlert.start();
					}
					
					// Set before the thread starts, because runSendFCWSHeadway reads it when it
					// runs.
					globalVariable.SendFCWSHeadway = listOfFCWSHeadway.get(globalVariable.iFCWSHeadwayCount-1).value;
					// Started on every hit, whether or not the sound above played.
					mThread_RecordFCWSHeadway = new Thread(runSendFCWSHeadway);
    				mThread_RecordFCWSHeadway.start();
    					
    				for(int j = 0 ; j < globalVariable.iFCWSHeadwayCount ; j++)
    				{
    					listOfFCWSHeadway.remove(0);
    				}
    				
				}
				else
				{
					// A miss discards the oldest headway event, so the next call measures from
					// what was the second one.
					listOfFCWSHeadway.remove(0);  
				}			
    		}
		}
		catch(Exception ex) {}
	}
	
	/**
	 * Headway judge for Continue mode; the caller has already checked the size and the counter.
	 */
	public void JudgeFCWSHeadwayContinue()
	{
		try
		{	
			// The loop has checked the size and iFCWSHeadway, so get succeeds unless
			// iFCWSHeadwayCount is 0 or below; in that case the catch ends the call.
			secFCWSHeadway = (listOfFCWSHeadway.get(globalVariable.iFCWSHeadwayCount-1).time-listOfFCWSHeadway.get(0).time)/1000;
			
			if(secFCWSHeadway < globalVariable.FCWSHeadwaySec)
			{
				if(globalVariable.isFCWSHeadwayAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(4);
					mThread_PlayAlert.start();
				}				
				
				globalVariable.SendFCWSHeadway = listOfFCWSHeadway.get(globalVariable.iFCWSHeadwayCount-1).value;
				mThread_RecordFCWSHeadway = new Thread(runSendFCWSHeadway);
				mThread_RecordFCWSHeadway.start();

				for(int j = 0 ; j < globalVariable.iFCWSHeadwayCount ; j++)
				{
					listOfFCWSHeadway.remove(0);
				}
				
			}
			else
			{
				listOfFCWSHeadway.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * FCWSFcw judge in plain mode. It uses sound code 6 and posts alarm_item 2.
	 */
	public void JudgeFCWSFcw()
	{	
		try
		{
			if(listOfFCWSFcw.size() >= globalVariable.iFCWSFcwCount)
    		{
				// Example: with a count of 2 and times 5000 and 5999, the span is 999 / 1000 = 0,
				// so a FCWSFcwSec of 1 already gives a hit.
				secFCWSFcw = (listOfFCWSFcw.get(globalVariable.iFCWSFcwCount-1).time-listOfFCWSFcw.get(0).time)/1000;
    			
				if(secFCWSFcw < globalVariable.FCWSFcwSec)
				{
					if(globalVariable.isFCWSFcwAlert && globalVariable.isCanPlayAlert)
					{
						globalVariable.isCanPlayAlert = false;
						mThread_PlayAlert = new PlayAlertThread(6);
						mThread_PlayAlert.start();
					}
					
					globalVariable.SendFCWSFcw = listOfFCWSFcw.get(globalVariable.iFCWSFcwCount-1).value;
					mThread_RecordFCWSFcw = new Thread(runSendFCWSFcw);
    				mThread_RecordFCWSFcw.start();
    					
    				// Exactly iFCWSFcwCount events are removed; later FCWSFcw events stay queued
    				// for the next window.
    				for(int j = 0 ; j < globalVariable.iFCWSFcwCount ; j++)
    				{
    					listOfFCWSFcw.remove(0);
    				}
    				
				}
				else
				{
					listOfFCWSFcw.remove(0);  
				}		
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * FCWSFcw judge for Continue mode; the size check is left to the caller.
	 */
	public void JudgeFCWSFcwContinue()
	{
		try
		{	
			// Same window and removal rules as JudgeFCWSFcw, with the gating done by the loop.
			secFCWSFcw = (listOfFCWSFcw.get(globalVariable.iFCWSFcwCount-1).time-listOfFCWSFcw.get(0).time)/1000;
			
			if(secFCWSFcw < globalVariable.FCWSFcwSec)
			{
				if(globalVariable.isFCWSFcwAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(6);
					mThread_PlayAlert.start();
				}				
				
				globalVariable.SendFCWSFcw = listOfFCWSFcw.get(globalVariable.iFCWSFcwCount-1).value;
				mThread_RecordFCWSFcw = new Thread(runSendFCWSFcw);
				mThread_RecordFCWSFcw.start();

				for(int j = 0 ; j < globalVariable.iFCWSFcwCount ; j++)
				{
					listOfFCWSFcw.remove(0);
				}
				
			}
			else
			{
				listOfFCWSFcw.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * FCWSMan judge in plain mode. It uses sound code 5 and posts alarm_item 3.
	 */
	public void JudgeFCWSMan()
	{	
		try
		{
			if(listOfFCWSMan.size() >= globalVariable.iFCWSManCount)
    		{
				// Example: with a count of 3 and times 0, 3000 and 6000, the span is 6 whole
				// seconds, a miss unless FCWSManSec is above 6.
				secFCWSMan = (listOfFCWSMan.get(globalVariable.iFCWSManCount-1).time-listOfFCWSMan.get(0).time)/1000;
    			
				if(secFCWSMan < globalVariable.FCWSManSec)
				{
					if(globalVariable.isFCWSManAlert && globalVariable.isCanPlayAlert)
					{
						globalVariable.isCanPlayAlert = false;
						mThread_PlayAlert = new PlayAlertThread(5);
						mThread_PlayAlert.start();
					}
					
					globalVariable.SendFCWSMan = listOfFCWSMan.get(globalVariable.iFCWSManCount-1).value;
					mThread_RecordFCWSMan = new Thread(runSendFCWSMan);
    				mThread_RecordFCWSMan.start();
    					
    				for(int j = 0 ; j < globalVariable.iFCWSManCount ; j++)
    				{
    					listOfFCWSMan.remove(0);
    				}
    				
				}
				else
				{
					listOfFCWSMan.remove(0);  
				}		
				      
    		}		
		}
		catch(Exception ex){}
	}
	
	/**
	 * FCWSMan judge for Continue mode; the size check is left to the caller.
	 */
	public void JudgeFCWSManContinue()
	{
		try
		{	
			// Same measurement as JudgeFCWSMan; the loop has already checked the queue length and
			// iFCWSMan.
			secFCWSMan = (listOfFCWSMan.get(globalVariable.iFCWSManCount-1).time-listOfFCWSMan.get(0).time)/1000;
			
			if(secFCWSMan < globalVariable.FCWSManSec)
			{
				if(globalVariable.isFCWSManAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(5);
					mThread_PlayAlert.start();
				}
				
				
				globalVariable.SendFCWSMan = listOfFCWSMan.get(globalVariable.iFCWSManCount-1).value;
				mThread_RecordFCWSMan = new Thread(runSendFCWSMan);
				mThread_RecordFCWSMan.start();

				for(int j = 0 ; j < globalVariable.iFCWSManCount ; j++)
				{
					listOfFCWSMan.remove(0);
				}
				
			}
			else
			{
				listOfFCWSMan.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * FCWSShift judge in plain mode. It uses sound code 2 and posts alarm_item 8.
	 */
	public void JudgeFCWSShift()
	{	
		try
		{
			if(listOfFCWSShift.size() >= globalVariable.iFCWSShiftCount)
    		{
				// Example: with a count of 2 and times 1000 and 4000, the span is 3 whole seconds,
				// a hit when FCWSShiftSec is 4 and a miss when it is 3.
				secFCWSShift = (listOfFCWSShift.get(globalVariable.iFCWSShiftCount-1).time-listOfFCWSShift.get(0).time)/1000;
    			
				if(secFCWSShift < globalVariable.FCWSShiftSec)
				{    					
					if(globalVariable.isFCWSShiftAlert && globalVariable.isCanPlayAlert)
					{
						globalVariable.isCanPlayAlert = false;
						mThread_PlayAlert = new PlayAlertThread(2);
						mThread_PlayAlert.start();
					}
					
					globalVariable.SendFCWSShift = listOfFCWSShift.get(globalVariable.iFCWSShiftCount-1).value;
					mThread_RecordFCWSShift = new Thread(runSendFCWSShift);
    				mThread_RecordFCWSShift.start();
    					
    				for(int j = 0 ; j < globalVariable.iFCWSShiftCount ; j++)
    				{
    					listOfFCWSShift.remove(0);
    				}
    				
				}
				else
				{
					listOfFCWSShift.remove(0);  
				}			

    		}	
		}
		catch(Exception ex){}
	}
	
	/**
	 * FCWSShift judge for Continue mode; the size check is left to the caller.
	 */
	public void JudgeFCWSShiftContinue()
	{
		try
		{
			// Same measurement as JudgeFCWSShift, gated by the loop on iFCWSShiftCount and
			// iFCWSShift.
			secFCWSShift = (listOfFCWSShift.get(globalVariable.iFCWSShiftCount-1).time-listOfFCWSShift.get(0).time)/1000;
			
			if(secFCWSShift < globalVariable.FCWSShiftSec)
			{
				if(globalVariable.isFCWSShiftAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(2);
					mThread_PlayAlert.start();
				}				
				
				globalVariable.SendFCWSShift = listOfFCWSShift.get(globalVariable.iFCWSShiftCount-1).value;
				mThread_RecordFCWSShift = new Thread(runSendFCWSShift);
				mThread_RecordFCWSShift.start();

				for(int j = 0 ; j < globalVariable.iFCWSShiftCount ; j++)
				{
					listOfFCWSShift.remove(0);
				}
			}
			else
			{
				listOfFCWSShift.remove(0);  
			}	
		}
		catch(Exception ex){}

	}
	
	/**
	 * FCWSSystemFail judge in plain mode. It uses sound code 3 and posts alarm_item 9.
	 */
	public void JudgeFCWSSystemFail()
	{
		try
		{	
			if(listOfFCWSSystemFail.size() >= globalVariable.iFCWSSystemFailCount)
    		{	
				// Example: with a count of 5 and times running from 0 to 4999, the span is 4999 /
				// 1000 = 4, so a FCWSSystemFailSec of 5 gives a hit.
				secFCWSSystemFail = (listOfFCWSSystemFail.get(globalVariable.iFCWSSystemFailCount-1).time-listOfFCWSSystemFail.get(0).time)/1000;
    			
				if(secFCWSSystemFail < globalVariable.FCWSSystemFailSec)
				{
					if(globalVariable.isFCWSSystemFailAlert && globalVariable.isCanPlayAlert)
					{
						globalVariable.isCanPlayAlert = false;
						mThread_PlayAlert = new PlayAlertThread(3);
						mThread_PlayAlert.start();
					}
					
					globalVariable.SendFCWSSystemFail = listOfFCWSSystemFail.get(globalVariable.iFCWSSystemFailCount-1).value;
					mThread_RecordFCWSSystemFail = new Thread(runSendFCWSSystemFail);
    				mThread_RecordFCWSSystemFail.start();
    					
    				for(int j = 0 ; j < globalVariable.iFCWSSystemFailCount ; j++)
    				{
    					listOfFCWSSystemFail.remove(0);
    				}
    				
				}
				else
				{
					listOfFCWSSystemFail.remove(0);  
				}			
				
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * FCWSSystemFail judge for Continue mode; the size check is left to the caller.
	 */
	public void JudgeFCWSSystemFailContinue()
	{
		try
		{	
			// Same measurement as JudgeFCWSSystemFail, gated by the loop on iFCWSSystemFailCount
			// and iFCWSSystemFail.
			secFCWSSystemFail = (listOfFCWSSystemFail.get(globalVariable.iFCWSSystemFailCount-1).time-listOfFCWSSystemFail.get(0).time)/1000;
				
			if(secFCWSSystemFail < globalVariable.FCWSSystemFailSec)
			{
				if(globalVariable.isFCWSSystemFailAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(3);
					mThread_PlayAlert.start();
				}				
				
				globalVariable.SendFCWSSystemFail = listOfFCWSSystemFail.get(globalVariable.iFCWSSystemFailCount-1).value;
				mThread_RecordFCWSSystemFail = new Thread(runSendFCWSSystemFail);
				mThread_RecordFCWSSystemFail.start();

				for(int j = 0 ; j < globalVariable.iFCWSSystemFailCount ; j++)
				{
					listOfFCWSSystemFail.remove(0);
				}
				
			}
			else
			{
				listOfFCWSSystemFail.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}

	/**
	 * Time-out judge. A hit posts the Nth event's data field through runRecordFCWSSystemTimeOut
	 * and plays no sound.
	 */
	public void JudgeFCWSSystemTimeOut()
	{
		try
		{
			if(listOfFCWSSystemTimeOut.size() >= globalVariable.iFCWSSystemTimeOutCount)
    		{
				// Example: with a count of 2 and times 7000 and 9500, the span is (9500 - 7000) /
				// 1000 = 2, a hit when FCWSSystemTimeOutSec is 3.
				secFCWSSystemTimeOut = (listOfFCWSSystemTimeOut.get(globalVariable.iFCWSSystemTimeOutCount-1).time-listOfFCWSSystemTimeOut.get(0).time)/1000;
    			
				// Uses the same window rule as the other judges, but the value taken is the
				// event's data field rather than value.
				if(secFCWSSystemTimeOut < globalVariable.FCWSSystemTimeOutSec)
				{
					// 逾時警告需發送資料，不需示警
					globalVariable.SendFCWSSystemTimeOut = listOfFCWSSystemTimeOut.get(globalVariable.iFCWSSystemTimeOutCount-1).data;
					// Neither time-out judge touches isCanPlayAlert, so a time-out hit never
					// blocks another source's sound.
					mThread_RecordFCWSSystemTimeOut = new Thread(runRecordFCWSSystemTimeOut);
    				mThread_RecordFCWSSystemTimeOut.start();
    					
    				for(int j = 0 ; j < globalVariable.iFCWSSystemTimeOutCount ; j++)
    				{
    					listOfFCWSSystemTimeOut.remove(0);
    				}
    				
				}
				else
				{
					listOfFCWSSystemTimeOut.remove(0);  
				}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Time-out judge for Continue mode; the caller has already checked the size and the counter.
	 */
	public void JudgeFCWSSystemTimeOutContinue()
	{
		try
		{	
			// Same window rule as the plain time-out judge, gated by the loop on
			// iFCWSSystemTimeOutCount and iFCWSSystemTimeOut.
			secFCWSSystemTimeOut = (listOfFCWSSystemTimeOut.get(globalVariable.iFCWSSystemTimeOutCount-1).time-listOfFCWSSystemTimeOut.get(0).time)/1000;
			
			if(secFCWSSystemTimeOut < globalVariable.FCWSSystemTimeOutSec)
			{
				// Only this Continue form logs a hit; the plain time-out judge posts without
				// logging.
				Log.d(TAG,"逾時警告");
				globalVariable.SendFCWSSystemTimeOut = listOfFCWSSystemTimeOut.get(globalVariable.iFCWSSystemTimeOutCount-1).data;
				mThread_RecordFCWSSystemTimeOut = new Thread(runRecordFCWSSystemTimeOut);
				mThread_RecordFCWSSystemTimeOut.start();

				for(int j = 0 ; j < globalVariable.iFCWSSystemTimeOutCount ; j++)
				{
					listOfFCWSSystemTimeOut.remove(0);
				}
				
			}
			else
			{
				listOfFCWSSystemTimeOut.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}	

	/**
	 * Pressure judge for tyre 1. Every pressure judge uses sound code 7 and sends the Nth event's
	 * xml field as alarm_item 4.
	 */
	public void JudgeTPMSPressure1()
	{
		try
		{	
			if(listOfTPMSPressure1.size() >= globalVariable.iTPMSPressureCount)
    		{	
    			// Example: with a count of 3 and times 2000, 2600 and 4100, the span is 2 whole
    			// seconds, a hit when TPMSPressureSec is 3.
    			secTPMSPressure1 = (listOfTPMSPressure1.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure1.get(0).time)/1000;
    			
    			if(secTPMSPressure1 < globalVariable.TPMSPressureSec)
    			{
    				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(7);
        				mThread_PlayAlert.start();
    				}
    				
    				// All six tyres write this one shared field, and the thread started next reads
    				// it when it runs.
    				globalVariable.SendTPMSPressure = listOfTPMSPressure1.get(globalVariable.iTPMSPressureCount-1).xml;
					mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
    				mThread_RecordTPMSPressure.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
    				{
    					listOfTPMSPressure1.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSPressure1.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 1 pressure judge for Continue mode; the caller checks the size and iTPMSPressure1.
	 */
	public void JudgeTPMSPressure1Continue()
	{
		try
		{	
			// Tyre 1 Continue form: same window and removal rules as JudgeTPMSPressure1.
			secTPMSPressure1 = (listOfTPMSPressure1.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure1.get(0).time)/1000;
				
			if(secTPMSPressure1 < globalVariable.TPMSPressureSec)
			{
				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(7);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSPressure = listOfTPMSPressure1.get(globalVariable.iTPMSPressureCount-1).xml;
				mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
				mThread_RecordTPMSPressure.start();

				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
				{
					listOfTPMSPressure1.remove(0);
				}
				
			}
			else
			{
				listOfTPMSPressure1.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 2 pressure judge; it reads and trims only listOfTPMSPressure2.
	 */
	public void JudgeTPMSPressure2()
	{
		try
		{	
			// Tyre 2 pressure window, measured against the shared TPMSPressureSec.
			if(listOfTPMSPressure2.size() >= globalVariable.iTPMSPressureCount)
    		{	
    			secTPMSPressure2 = (listOfTPMSPressure2.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure2.get(0).time)/1000;
    			
    			if(secTPMSPressure2 < globalVariable.TPMSPressureSec)
    			{
    				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(7);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSPressure = listOfTPMSPressure2.get(globalVariable.iTPMSPressureCount-1).xml;
					mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
    				mThread_RecordTPMSPressure.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
    				{
    					listOfTPMSPressure2.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSPressure2.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 2 pressure judge for Continue mode. The loop has already checked the queue length and
	 * iTPMSPressure2.
	 */
	public void JudgeTPMSPressure2Continue()
	{
		try
		{	
			secTPMSPressure2 = (listOfTPMSPressure2.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure2.get(0).time)/1000;
				
			if(secTPMSPressure2 < globalVariable.TPMSPressureSec)
			{
				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(7);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSPressure = listOfTPMSPressure2.get(globalVariable.iTPMSPressureCount-1).xml;
				mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
				mThread_RecordTPMSPressure.start();

				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
				{
					listOfTPMSPressure2.remove(0);
				}
				
			}
			else
			{
				listOfTPMSPressure2.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 3 pressure judge; it reads and trims only listOfTPMSPressure3.
	 */
	public void JudgeTPMSPressure3()
	{
		try
		{	
			// Example for tyre 3: with a count of 2 and times 0 and 1000, the span is 1 whole
			// second, a hit when TPMSPressureSec is 2.
			if(listOfTPMSPressure3.size() >= globalVariable.iTPMSPressureCount)
    		{	
    			secTPMSPressure3 = (listOfTPMSPressure3.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure3.get(0).time)/1000;
    			
    			if(secTPMSPressure3 < globalVariable.TPMSPressureSec)
    			{
    				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(7);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSPressure = listOfTPMSPressure3.get(globalVariable.iTPMSPressureCount-1).xml;
					mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
    				mThread_RecordTPMSPressure.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
    				{
    					listOfTPMSPressure3.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSPressure3.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 3 Continue form, gated by iTPMSPressure3 in the loop.
	 */
	public void JudgeTPMSPressure3Continue()
	{
		try
		{	
			secTPMSPressure3 = (listOfTPMSPressure3.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure3.get(0).time)/1000;
				
			if(secTPMSPressure3 < globalVariable.TPMSPressureSec)
			{
				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(7);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSPressure = listOfTPMSPressure3.get(globalVariable.iTPMSPressureCount-1).xml;
				mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
				mThread_RecordTPMSPressure.start();

				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
				{
					listOfTPMSPressure3.remove(0);
				}
				
			}
			else
			{
				listOfTPMSPressure3.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 4 pressure judge; it reads and trims only listOfTPMSPressure4.
	 */
	public void JudgeTPMSPressure4()
	{
		try
		{	
			// A tyre 4 hit writes the same SendTPMSPressure field and thread field as the other
			// five tyres.
			if(listOfTPMSPressure4.size() >= globalVariable.iTPMSPressureCount)
    		{	
    			secTPMSPressure4 = (listOfTPMSPressure4.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure4.get(0).time)/1000;
    			
    			if(secTPMSPressure4 < globalVariable.TPMSPressureSec)
    			{
    				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(7);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSPressure = listOfTPMSPressure4.get(globalVariable.iTPMSPressureCount-1).xml;
					mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
    				mThread_RecordTPMSPressure.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
    				{
    					listOfTPMSPressure4.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSPressure4.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 4 Continue form, gated by iTPMSPressure4 in the loop.
	 */
	public void JudgeTPMSPressure4Continue()
	{
		try
		{	
			secTPMSPressure4 = (listOfTPMSPressure4.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure4.get(0).time)/1000;
				
			if(secTPMSPressure4 < globalVariable.TPMSPressureSec)
			{
				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(7);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSPressure = listOfTPMSPressure4.get(globalVariable.iTPMSPressureCount-1).xml;
				mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
				mThread_RecordTPMSPressure.start();

				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
				{
					listOfTPMSPressure4.remove(0);
				}
				
			}
			else
			{
				listOfTPMSPressure4.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 5 pressure judge; it reads and trims only listOfTPMSPressure5.
	 */
	public void JudgeTPMSPressure5()
	{
		try
		{	
			// For tyre 5, a miss removes only the oldest event of listOfTPMSPressure5 and leaves
			// the other tyres' queues alone.
			if(listOfTPMSPressure5.size() >= globalVariable.iTPMSPressureCount)
    		{	
    			secTPMSPressure5 = (listOfTPMSPressure5.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure5.get(0).time)/1000;
    			
    			if(secTPMSPressure5 < globalVariable.TPMSPressureSec)
    			{
    				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(7);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSPressure = listOfTPMSPressure5.get(globalVariable.iTPMSPressureCount-1).xml;
					mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
    				mThread_RecordTPMSPressure.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
    				{
    					listOfTPMSPressure5.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSPressure5.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 5 Continue form, gated by iTPMSPressure5 in the loop.
	 */
	public void JudgeTPMSPressure5Continue()
	{
		try
		{	
			secTPMSPressure5 = (listOfTPMSPressure5.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure5.get(0).time)/1000;
				
			if(secTPMSPressure5 < globalVariable.TPMSPressureSec)
			{
				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(7);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSPressure = listOfTPMSPressure5.get(globalVariable.iTPMSPressureCount-1).xml;
				mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
				mThread_RecordTPMSPressure.start();

				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
				{
					listOfTPMSPressure5.remove(0);
				}
				
			}
			else
			{
				listOfTPMSPressure5.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 6 pressure judge; it reads and trims only listOfTPMSPressure6.
	 */
	public void JudgeTPMSPressure6()
	{
		try
		{	
			// Tyre 6 is judged last in each pressure walk, after the sixth pause.
			if(listOfTPMSPressure6.size() >= globalVariable.iTPMSPressureCount)
    		{	
    			secTPMSPressure6 = (listOfTPMSPressure6.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure6.get(0).time)/1000;
    			
    			if(secTPMSPressure6 < globalVariable.TPMSPressureSec)
    			{
    				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(7);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSPressure = listOfTPMSPressure6.get(globalVariable.iTPMSPressureCount-1).xml;
					mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
    				mThread_RecordTPMSPressure.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
    				{
    					listOfTPMSPressure6.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSPressure6.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 6 Continue form, gated by iTPMSPressure6 in the loop.
	 */
	public void JudgeTPMSPressure6Continue()
	{
		try
		{	
			secTPMSPressure6 = (listOfTPMSPressure6.get(globalVariable.iTPMSPressureCount-1).time-listOfTPMSPressure6.get(0).time)/1000;
				
			if(secTPMSPressure6 < globalVariable.TPMSPressureSec)
			{
				if(globalVariable.isTPMSPressureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(7);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSPressure = listOfTPMSPressure6.get(globalVariable.iTPMSPressureCount-1).xml;
				mThread_RecordTPMSPressure = new Thread(runSendTPMSPressure);
				mThread_RecordTPMSPressure.start();

				for(int j = 0 ; j < globalVariable.iTPMSPressureCount ; j++)
				{
					listOfTPMSPressure6.remove(0);
				}
				
			}
			else
			{
				listOfTPMSPressure6.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Temperature judge for tyre 1. Every temperature judge uses sound code 8 and sends the xml
	 * field as alarm_item 5.
	 */
	public void JudgeTPMSTempature1()
	{
		try
		{	
			if(listOfTPMSTempature1.size() >= globalVariable.iTPMSTempatureCount)
    		{	
    			// Example: with a count of 4 and times 0, 500, 1500 and 2999, the span is 2999 /
    			// 1000 = 2, a hit when TPMSTempatureSec is 3 and a miss when it is 2.
    			secTPMSTempature1 = (listOfTPMSTempature1.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature1.get(0).time)/1000;
    			
    			if(secTPMSTempature1 < globalVariable.TPMSTempatureSec)
    			{
    				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(8);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSTempature = listOfTPMSTempature1.get(globalVariable.iTPMSTempatureCount-1).xml;
					mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
    				mThread_RecordTPMSTempature.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
    				{
    					listOfTPMSTempature1.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSTempature1.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 1 temperature judge for Continue mode; the caller checks the size and iTPMSTempature1.
	 */
	public void JudgeTPMSTempature1Continue()
	{
		try
		{	
			// Tyre 1 temperature Continue form, with the same window and removal rules as the
			// plain judge.
			secTPMSTempature1 = (listOfTPMSTempature1.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature1.get(0).time)/1000;
				
			if(secTPMSTempature1 < globalVariable.TPMSTempatureSec)
			{
				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(8);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSTempature = listOfTPMSTempature1.get(globalVariable.iTPMSTempatureCount-1).xml;
				mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
				mThread_RecordTPMSTempature.start();

				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
				{
					listOfTPMSTempature1.remove(0);
				}
				
			}
			else
			{
				listOfTPMSTempature1.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * The tyre 2 temperature judge checks listOfTPMSTempature2 against iTPMSTempatureCount, then
	 * applies the same window test.
	 */
	public void JudgeTPMSTempature2()
	{
		try
		{	
			if(listOfTPMSTempature2.size() >= globalVariable.iTPMSTempatureCount)
    		{	
    			secTPMSTempature2 = (listOfTPMSTempature2.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature2.get(0).time)/1000;
    			
    			if(secTPMSTempature2 < globalVariable.TPMSTempatureSec)
    			{
    				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(8);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSTempature = listOfTPMSTempature2.get(globalVariable.iTPMSTempatureCount-1).xml;
					mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
    				mThread_RecordTPMSTempature.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
    				{
    					listOfTPMSTempature2.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSTempature2.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 2 temperature Continue form, gated by iTPMSTempature2 in the loop.
	 */
	public void JudgeTPMSTempature2Continue()
	{
		try
		{	
			secTPMSTempature2 = (listOfTPMSTempature2.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature2.get(0).time)/1000;
				
			if(secTPMSTempature2 < globalVariable.TPMSTempatureSec)
			{
				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(8);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSTempature = listOfTPMSTempature2.get(globalVariable.iTPMSTempatureCount-1).xml;
				mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
				mThread_RecordTPMSTempature.start();

				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
				{
					listOfTPMSTempature2.remove(0);
				}
				
			}
			else
			{
				listOfTPMSTempature2.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 3 temperature judge; a hit sets SendTPMSTempature from this tyre's Nth event.
	 */
	public void JudgeTPMSTempature3()
	{
		try
		{	
			if(listOfTPMSTempature3.size() >= globalVariable.iTPMSTempatureCount)
    		{	
    			secTPMSTempature3 = (listOfTPMSTempature3.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature3.get(0).time)/1000;
    			
    			if(secTPMSTempature3 < globalVariable.TPMSTempatureSec)
    			{
    				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(8);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSTempature = listOfTPMSTempature3.get(globalVariable.iTPMSTempatureCount-1).xml;
					mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
    				mThread_RecordTPMSTempature.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
    				{
    					listOfTPMSTempature3.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSTempature3.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	public void JudgeTPMSTempature3Continue()
	{
		try
		{	
			secTPMSTempature3 = (listOfTPMSTempature3.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature3.get(0).time)/1000;
				
			if(secTPMSTempature3 < globalVariable.TPMSTempatureSec)
			{
				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(8);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSTempature = listOfTPMSTempature3.get(globalVariable.iTPMSTempatureCount-1).xml;
				mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
				mThread_RecordTPMSTempature.start();

				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
				{
					listOfTPMSTempature3.remove(0);
				}
				
			}
			else
			{
				listOfTPMSTempature3.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 4 temperature judge, which removes events only from listOfTPMSTempature4.
	 */
	public void JudgeTPMSTempature4()
	{
		try
		{	
			if(listOfTPMSTempature4.size() >= globalVariable.iTPMSTempatureCount)
    		{	
    			secTPMSTempature4 = (listOfTPMSTempature4.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature4.get(0).time)/1000;
    			
    			if(secTPMSTempature4 < globalVariable.TPMSTempatureSec)
    			{
    				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(8);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSTempature = listOfTPMSTempature4.get(globalVariable.iTPMSTempatureCount-1).xml;
					mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
    				mThread_RecordTPMSTempature.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
    				{
    					listOfTPMSTempature4.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSTempature4.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	public void JudgeTPMSTempature4Continue()
	{
		try
		{	
			secTPMSTempature4 = (listOfTPMSTempature4.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature4.get(0).time)/1000;
				
			if(secTPMSTempature4 < globalVariable.TPMSTempatureSec)
			{
				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(8);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSTempature = listOfTPMSTempature4.get(globalVariable.iTPMSTempatureCount-1).xml;
				mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
				mThread_RecordTPMSTempature.start();

				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
				{
					listOfTPMSTempature4.remove(0);
				}
				
			}
			else
			{
				listOfTPMSTempature4.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 5 temperature judge, which removes events only from listOfTPMSTempature5.
	 */
	public void JudgeTPMSTempature5()
	{
		try
		{	
			if(listOfTPMSTempature5.size() >= globalVariable.iTPMSTempatureCount)
    		{	
    			secTPMSTempature5 = (listOfTPMSTempature5.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature5.get(0).time)/1000;
    			
    			if(secTPMSTempature5 < globalVariable.TPMSTempatureSec)
    			{
    				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(8);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSTempature = listOfTPMSTempature5.get(globalVariable.iTPMSTempatureCount-1).xml;
					mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
    				mThread_RecordTPMSTempature.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
    				{
    					listOfTPMSTempature5.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSTempature5.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	public void JudgeTPMSTempature5Continue()
	{
		try
		{	
			secTPMSTempature5 = (listOfTPMSTempature5.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature5.get(0).time)/1000;
				
			if(secTPMSTempature5 < globalVariable.TPMSTempatureSec)
			{
				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(8);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSTempature = listOfTPMSTempature5.get(globalVariable.iTPMSTempatureCount-1).xml;
				mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
				mThread_RecordTPMSTempature.start();

				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
				{
					listOfTPMSTempature5.remove(0);
				}
				
			}
			else
			{
				listOfTPMSTempature5.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 6 temperature judge; on a hit its write is the last temperature write to
	 * SendTPMSTempature in a pass.
	 */
	public void JudgeTPMSTempature6()
	{
		try
		{	
			if(listOfTPMSTempature6.size() >= globalVariable.iTPMSTempatureCount)
    		{	
    			secTPMSTempature6 = (listOfTPMSTempature6.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature6.get(0).time)/1000;
    			
    			if(secTPMSTempature6 < globalVariable.TPMSTempatureSec)
    			{
    				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(8);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSTempature = listOfTPMSTempature6.get(globalVariable.iTPMSTempatureCount-1).xml;
					mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
    				mThread_RecordTPMSTempature.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
    				{
    					listOfTPMSTempature6.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSTempature6.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	public void JudgeTPMSTempature6Continue()
	{
		try
		{	
			secTPMSTempature6 = (listOfTPMSTempature6.get(globalVariable.iTPMSTempatureCount-1).time-listOfTPMSTempature6.get(0).time)/1000;
				
			if(secTPMSTempature6 < globalVariable.TPMSTempatureSec)
			{
				if(globalVariable.isTPMSTempatureAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(8);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSTempature = listOfTPMSTempature6.get(globalVariable.iTPMSTempatureCount-1).xml;
				mThread_RecordTPMSTempature = new Thread(runSendTPMSTempature);
				mThread_RecordTPMSTempature.start();

				for(int j = 0 ; j < globalVariable.iTPMSTempatureCount ; j++)
				{
					listOfTPMSTempature6.remove(0);
				}
				
			}
			else
			{
				listOfTPMSTempature6.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Battery judge for tyre 1. Every battery judge uses sound code 9 and sends the xml field as
	 * alarm_item 6.
	 */
	public void JudgeTPMSBatteryVoltage1()
	{
		try
		{	
			if(listOfTPMSBatteryVoltage1.size() >= globalVariable.iTPMSBatteryVoltageCount)
    		{	
    			// Example: with a count of 2 and two events both at time 3000, the span is 0, a
    			// hit whenever TPMSBatteryVoltageSec is above 0.
    			secTPMSBatteryVoltage1 = (listOfTPMSBatteryVoltage1.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage1.get(0).time)/1000;
    			
    			if(secTPMSBatteryVoltage1 < globalVariable.TPMSBatteryVoltageSec)
    			{
    				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(9);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage1.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
					mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
    				mThread_RecordTPMSBatteryVoltage.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
    				{
    					listOfTPMSBatteryVoltage1.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSBatteryVoltage1.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 1 battery judge for Continue mode; the caller checks the size and iTPMSBatteryVoltage1.
	 */
	public void JudgeTPMSBatteryVoltage1Continue()
	{
		try
		{	
			// Tyre 1 voltage Continue form, with the same window and removal rules as the plain
			// judge.
			secTPMSBatteryVoltage1 = (listOfTPMSBatteryVoltage1.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage1.get(0).time)/1000;
				
			if(secTPMSBatteryVoltage1 < globalVariable.TPMSBatteryVoltageSec)
			{
				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(9);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage1.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
				mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
				mThread_RecordTPMSBatteryVoltage.start();

				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
				{
					listOfTPMSBatteryVoltage1.remove(0);
				}
				
			}
			else
			{
				listOfTPMSBatteryVoltage1.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 2 voltage judge, which removes events only from listOfTPMSBatteryVoltage2.
	 */
	public void JudgeTPMSBatteryVoltage2()
	{
		try
		{	
			if(listOfTPMSBatteryVoltage2.size() >= globalVariable.iTPMSBatteryVoltageCount)
    		{	
    			secTPMSBatteryVoltage2 = (listOfTPMSBatteryVoltage2.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage2.get(0).time)/1000;
    			
    			if(secTPMSBatteryVoltage2 < globalVariable.TPMSBatteryVoltageSec)
    			{
    				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(9);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage2.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
					mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
    				mThread_RecordTPMSBatteryVoltage.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
    				{
    					listOfTPMSBatteryVoltage2.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSBatteryVoltage2.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 2 voltage Continue form, gated by iTPMSBatteryVoltage2 in the loop.
	 */
	public void JudgeTPMSBatteryVoltage2Continue()
	{
		try
		{	
			secTPMSBatteryVoltage2 = (listOfTPMSBatteryVoltage2.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage2.get(0).time)/1000;
				
			if(secTPMSBatteryVoltage2 < globalVariable.TPMSBatteryVoltageSec)
			{
				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(9);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage2.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
				mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
				mThread_RecordTPMSBatteryVoltage.start();

				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
				{
					listOfTPMSBatteryVoltage2.remove(0);
				}
				
			}
			else
			{
				listOfTPMSBatteryVoltage2.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 3 voltage judge; a hit sets SendTPMSBatteryVoltage from this tyre's Nth xml.
	 */
	public void JudgeTPMSBatteryVoltage3()
	{
		try
		{	
			if(listOfTPMSBatteryVoltage3.size() >= globalVariable.iTPMSBatteryVoltageCount)
    		{	
    			secTPMSBatteryVoltage3 = (listOfTPMSBatteryVoltage3.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage3.get(0).time)/1000;
    			
    			if(secTPMSBatteryVoltage3 < globalVariable.TPMSBatteryVoltageSec)
    			{
    				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(9);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage3.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
					mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
    				mThread_RecordTPMSBatteryVoltage.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
    				{
    					listOfTPMSBatteryVoltage3.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSBatteryVoltage3.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	public void JudgeTPMSBatteryVoltage3Continue()
	{
		try
		{	
			secTPMSBatteryVoltage3 = (listOfTPMSBatteryVoltage3.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage3.get(0).time)/1000;
				
			if(secTPMSBatteryVoltage3 < globalVariable.TPMSBatteryVoltageSec)
			{
				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(9);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage3.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
				mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
				mThread_RecordTPMSBatteryVoltage.start();

				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
				{
					listOfTPMSBatteryVoltage3.remove(0);
				}
				
			}
			else
			{
				listOfTPMSBatteryVoltage3.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 4 voltage judge, which removes events only from listOfTPMSBatteryVoltage4.
	 */
	public void JudgeTPMSBatteryVoltage4()
	{
		try
		{	
			if(listOfTPMSBatteryVoltage4.size() >= globalVariable.iTPMSBatteryVoltageCount)
    		{	
    			secTPMSBatteryVoltage4 = (listOfTPMSBatteryVoltage4.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage4.get(0).time)/1000;
    			
    			if(secTPMSBatteryVoltage4 < globalVariable.TPMSBatteryVoltageSec)
    			{
    				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(9);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage4.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
					mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
    				mThread_RecordTPMSBatteryVoltage.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
    				{
    					listOfTPMSBatteryVoltage4.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSBatteryVoltage4.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	public void JudgeTPMSBatteryVoltage4Continue()
	{
		try
		{	
			secTPMSBatteryVoltage4 = (listOfTPMSBatteryVoltage4.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage4.get(0).time)/1000;
				
			if(secTPMSBatteryVoltage4 < globalVariable.TPMSBatteryVoltageSec)
			{
				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(9);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage4.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
				mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
				mThread_RecordTPMSBatteryVoltage.start();

				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
				{
					listOfTPMSBatteryVoltage4.remove(0);
				}
				
			}
			else
			{
				listOfTPMSBatteryVoltage4.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 5 voltage judge, which removes events only from listOfTPMSBatteryVoltage5.
	 */
	public void JudgeTPMSBatteryVoltage5()
	{
		try
		{	
			if(listOfTPMSBatteryVoltage5.size() >= globalVariable.iTPMSBatteryVoltageCount)
    		{	
    			secTPMSBatteryVoltage5 = (listOfTPMSBatteryVoltage5.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage5.get(0).time)/1000;
    			
    			if(secTPMSBatteryVoltage5 < globalVariable.TPMSBatteryVoltageSec)
    			{
    				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(9);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage5.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
					mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
    				mThread_RecordTPMSBatteryVoltage.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
    				{
    					listOfTPMSBatteryVoltage5.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSBatteryVoltage5.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	public void JudgeTPMSBatteryVoltage5Continue()
	{
		try
		{	
			secTPMSBatteryVoltage5 = (listOfTPMSBatteryVoltage5.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage5.get(0).time)/1000;
				
			if(secTPMSBatteryVoltage5 < globalVariable.TPMSBatteryVoltageSec)
			{
				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(9);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage5.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
				mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
				mThread_RecordTPMSBatteryVoltage.start();

				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
				{
					listOfTPMSBatteryVoltage5.remove(0);
				}
				
			}
			else
			{
				listOfTPMSBatteryVoltage5.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	/**
	 * Tyre 6 voltage judge. In the default order it is also the last TPMS judge in a pass.
	 */
	public void JudgeTPMSBatteryVoltage6()
	{
		try
		{	
			if(listOfTPMSBatteryVoltage6.size() >= globalVariable.iTPMSBatteryVoltageCount)
    		{	
    			secTPMSBatteryVoltage6 = (listOfTPMSBatteryVoltage6.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage6.get(0).time)/1000;
    			
    			if(secTPMSBatteryVoltage6 < globalVariable.TPMSBatteryVoltageSec)
    			{
    				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
    				{
    					globalVariable.isCanPlayAlert = false;
    					mThread_PlayAlert = new PlayAlertThread(9);
        				mThread_PlayAlert.start();
    				}
    				
    				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage6.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
					mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
    				mThread_RecordTPMSBatteryVoltage.start();
    					
    				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
    				{
    					listOfTPMSBatteryVoltage6.remove(0);
    				}
    				
    			}
    			else
    			{
    				listOfTPMSBatteryVoltage6.remove(0);   
    			}			
    		}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Tyre 6 voltage Continue form, gated by iTPMSBatteryVoltage6 in the loop.
	 */
	public void JudgeTPMSBatteryVoltage6Continue()
	{
		try
		{	
			secTPMSBatteryVoltage6 = (listOfTPMSBatteryVoltage6.get(globalVariable.iTPMSBatteryVoltageCount-1).time-listOfTPMSBatteryVoltage6.get(0).time)/1000;
				
			if(secTPMSBatteryVoltage6 < globalVariable.TPMSBatteryVoltageSec)
			{
				if(globalVariable.isTPMSBatteryVoltageAlert && globalVariable.isCanPlayAlert)
				{
					globalVariable.isCanPlayAlert = false;
					mThread_PlayAlert = new PlayAlertThread(9);
    				mThread_PlayAlert.start();	
				}				
				
				globalVariable.SendTPMSBatteryVoltage = listOfTPMSBatteryVoltage6.get(globalVariable.iTPMSBatteryVoltageCount-1).xml;
				mThread_RecordTPMSBatteryVoltage = new Thread(runSendTPMSBatteryVoltage);
				mThread_RecordTPMSBatteryVoltage.start();

				for(int j = 0 ; j < globalVariable.iTPMSBatteryVoltageCount ; j++)
				{
					listOfTPMSBatteryVoltage6.remove(0);
				}
				
			}
			else
			{
				listOfTPMSBatteryVoltage6.remove(0);  
			}
		}
		catch(Exception ex){}    	
	}
	
	
	
	
	
	/**
	 * Plays one alert sound, posts a record of which sound played, then holds the single playback
	 * slot before releasing it.
	 */
	private class PlayAlertThread extends Thread
	{		
		/**
		 * The code goes into the outer PlayItem field, which run reads when the thread starts, not
		 * when it is built.
		 */
		PlayAlertThread(int i)
		{
			PlayItem = i;
		}
		
		public void run()
		{
			// Runs on this thread, so the record thread starts only after PlayAlert returns.
			globalVariable.PlayAlert(PlayItem);
			// RecordAlertThread gets the same code that was played, so the posted label names the
			// sound.
			mThread_RecordAlert = new RecordAlertThread(PlayItem);
			mThread_RecordAlert.start();
			// This wait is the only thing limiting alert sounds across all sources to one per
			// Sleep(5000). The flag is not released anywhere else in this class.
			globalVariable.Sleep(5000);
			// The test only skips a redundant write; either way the flag is true once this thread
			// reaches the end.
			if(!globalVariable.isCanPlayAlert)
			{
				globalVariable.isCanPlayAlert = true;
			}			
		}
	}	
	
	/**
	 * Posts the label of the sound just played to Record.asmx/RecordFCWS, using the USER_ID and
	 * BUS_NO keys.
	 */
	private class RecordAlertThread extends Thread
	{	
		RecordAlertThread(int j)
		{
			RecordItem = j;
		}
		
		public void run()
		{
			// Read on this posting thread when it runs, not at the moment of the hit.
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;	
			
			// Built fresh on each run, so each post carries only its own USER_ID, BUS_NO and Data.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	                    
			// A non-empty LRMDriverId replaces the configured driver ID, and a non-empty LRMBusNo
			// likewise replaces the configured bus number. The same rule applies in every runnable
			// below.
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("BUS_NO", BusNo));
			else
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
	                    	
			// Codes 1 to 9 are the sound codes the judges pass in. Any other code posts without a
			// Data field.
			if(RecordItem == 1)
				params.add(new BasicNameValuePair("Data", "超速警示音"));
			else if(RecordItem == 2)
				params.add(new BasicNameValuePair("Data", "車道偏離警告警示音"));
			else if(RecordItem == 3)
				params.add(new BasicNameValuePair("Data", "FCWS系統警告警示音"));
			else if(RecordItem == 4)
				params.add(new BasicNameValuePair("Data", "前方車距警告警示音"));
			else if(RecordItem == 5)
				params.add(new BasicNameValuePair("Data", "行人碰撞警告警示音"));
			else if(RecordItem == 6)
				params.add(new BasicNameValuePair("Data", "前方碰撞警告警示音"));
	    	else if(RecordItem == 7)
				params.add(new BasicNameValuePair("Data", "TPMS胎壓警告警示音"));
			else if(RecordItem == 8)
				params.add(new BasicNameValuePair("Data", "TPMS胎溫警告警示音"));
			else if(RecordItem == 9)
				params.add(new BasicNameValuePair("Data", "TPMS電壓警告警示音"));
			
			// Record.asmx posts here go through GetNewWebService, while the InsertAlarm posts go
			// through GetNewTCWebService.
			globalVariable.GetNewWebService("Record.asmx/RecordFCWS", params);
	    	
		}
	}
	
	/**
	 * Posts an over-speed alarm to InsertAlarm as item 1, with the speed that closed the window
	 * and the current GPS position.
	 */
	private Runnable runSendOverSpeed = new Runnable()
	{			
		@Override
		public void run() 
		{
			// The configured driver ID and bus number are read first, and the LRM values below
			// replace them when non-empty.
			String     StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String     BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;		
			
			// Timestamps use a fixed UTC+8 offset whatever the device time zone is.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A new formatter on each run means no two threads share one SimpleDateFormat, whose
			// format method keeps internal state.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt  = new Date();

			String strDate = "";
			
			// When isDateCorrect is false, the date part comes from strTodayDate and only the
			// clock part comes from the device. The substring from the first space keeps the time
			// with its leading space, for example " 14:05:09". The result only matches the
			// yyyy-MM-dd HH:mm:ss layout when strTodayDate holds the date in yyyy-MM-dd form.
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(dt.getTime());			
			}
			else
			{
				strDate = globalVariable.strTodayDate+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));				
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			// alarm_item codes across the runSend runnables: 1 over-speed, 2 FCWSFcw, 3 FCWSMan, 4
			// TPMSPressure, 5 TPMSTempature, 6 TPMSBatteryVoltage, 7 FCWSHeadway, 8 FCWSShift, 9
			// FCWSSystemFail, 10 OBDSaveOil. These codes are a separate numbering from the sound
			// codes passed to PlayAlertThread.
			params.add(new BasicNameValuePair("Alarm_Datetime", strDate));		
			params.add(new BasicNameValuePair("alarm_item", "1"));
			// iSendSpeed is read now, when this thread runs, rather than at the hit.
			params.add(new BasicNameValuePair("alarm_value", String.valueOf(globalVariable.iSendSpeed)));
			// Latitude and longitude give the bus position at posting time, not at the time of the
			// speed events.
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			// A VPK of "0" makes the UUID value go out as vpk instead.
			if(globalVariable.strBusVPK.equals("0")) 
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			else
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
					
			// InsertAlarm receives emp_ID, bus_no, Alarm_Datetime, alarm_item, alarm_value,
			// latitude, longitude and vpk, in that order.
			globalVariable.GetNewTCWebService("MDT_Alarm.asmx/InsertAlarm", params);			
		}		
	};
	
	/**
	 * Posts the speed to Record.asmx/RecordSpeeding, using the USER_ID and BUS_NO keys rather than
	 * the emp_ID and bus_no keys InsertAlarm takes.
	 */
	private Runnable runRecordOverSpeed = new Runnable()
	{		
		@Override
		public void run() 
		{				
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
	    
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("BUS_NO", BusNo));
			else
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			// The speed goes under the key Speed. This post carries no timestamp or position.
			params.add(new BasicNameValuePair("Speed", String.valueOf(globalVariable.iSendSpeed)));		
			
			// RecordSpeeding goes through GetNewWebService like the other USER_ID and BUS_NO
			// posts.
			globalVariable.GetNewWebService("Record.asmx/RecordSpeeding", params);			
		}		
	};
	
	/**
	 * Posts a headway alarm as item 7. The value is read from SendFCWSHeadway at run time.
	 */
	private Runnable runSendFCWSHeadway = new Runnable()
	{			
		@Override
		public void run() 
		{
			String     StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String     BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;		
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt  = new Date();

			String strDate = "";
			
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(dt.getTime());			
			}
			else
			{
				strDate = globalVariable.strTodayDate+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));				
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));		
			params.add(new BasicNameValuePair("Alarm_Datetime", strDate));
			// 前車警告項目
			params.add(new BasicNameValuePair("alarm_item", "7"));
			// String.valueOf turns a null SendFCWSHeadway into the text null rather than passing
			// null on.
			params.add(new BasicNameValuePair("alarm_value", String.valueOf(globalVariable.SendFCWSHeadway)));
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			if(globalVariable.strBusVPK.equals("0")) 
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			else
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
		
			globalVariable.GetNewTCWebService("MDT_Alarm.asmx/InsertAlarm", params);
					
		}		
	};
	
	/**
	 * Posts the raw headway value as Data to Record.asmx/RecordFCWS.
	 */
	private Runnable runRecordFCWSHeadway = new Runnable()
	{		
		@Override
		public void run() 
		{
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
	    
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("BUS_NO", BusNo));
			else
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			// Here the field goes out as it is, without String.valueOf.
			params.add(new BasicNameValuePair("Data", globalVariable.SendFCWSHeadway));
			
			globalVariable.GetNewWebService("Record.asmx/RecordFCWS", params);			
		}		
	};
	
	/**
	 * Posts an FCWSFcw alarm as item 2.
	 */
	private Runnable runSendFCWSFcw = new Runnable()
	{		
		@Override
		public void run() 
		{
			String     StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String     BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;		
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt  = new Date();

			String strDate = "";
			
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(dt.getTime());			
			}
			else
			{
				strDate = globalVariable.strTodayDate+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));				
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));		
			params.add(new BasicNameValuePair("Alarm_Datetime", strDate));
			// 前方碰撞警告項目
			params.add(new BasicNameValuePair("alarm_item", "2"));
			// The FCWSFcw value is read at run time from SendFCWSFcw, which holds the Nth event's
			// value from the latest hit.
			params.add(new BasicNameValuePair("alarm_value", String.valueOf(globalVariable.SendFCWSFcw)));
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			if(globalVariable.strBusVPK.equals("0")) 
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			else
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
	
			globalVariable.GetNewTCWebService("MDT_Alarm.asmx/InsertAlarm", params);
					
		}		
	};
	
	private Runnable runRecordFCWSFcw = new Runnable()
	{		
		@Override
		public void run() 
		{
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
	    
			List<NameValuePair> params = new ArrayList<NameValuePair>();	                    
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("BUS_NO", BusNo));
			else
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			// Adds SendFCWSFcw unchanged as Data after the same USER_ID and BUS_NO pair as the
			// other Record posts.
			params.add(new BasicNameValuePair("Data", globalVariable.SendFCWSFcw));
			
			globalVariable.GetNewWebService("Record.asmx/RecordFCWS", params);
	    	
		}
	};
	
	/**
	 * Posts an FCWSMan alarm as item 3.
	 */
	private Runnable runSendFCWSMan = new Runnable()
	{		
		@Override
		public void run() 
		{
			String     StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String     BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;		
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt  = new Date();

			String strDate = "";
			
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(dt.getTime());			
			}
			else
			{
				strDate = globalVariable.strTodayDate+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));				
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));		
			params.add(new BasicNameValuePair("Alarm_Datetime", strDate));
			// 行人碰撞警告項目
			params.add(new BasicNameValuePair("alarm_item", "3"));
			// alarm_value reads SendFCWSMan at run time.
			params.add(new BasicNameValuePair("alarm_value", String.valueOf(globalVariable.SendFCWSMan)));
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			if(globalVariable.strBusVPK.equals("0")) 
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			else
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
	
			globalVariable.GetNewTCWebService("MDT_Alarm.asmx/InsertAlarm", params);
					
		}		
	};
	
	private Runnable runRecordFCWSMan = new Runnable()
	{		
		@Override
		public void run() 
		{
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
	    
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("BUS_NO", BusNo));
			else
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			// Adds SendFCWSMan unchanged as Data for RecordFCWS.
			params.add(new BasicNameValuePair("Data", globalVariable.SendFCWSMan));
			
			globalVariable.GetNewWebService("Record.asmx/RecordFCWS", params);
			
		}		
	};
	
	/**
	 * Posts an FCWSShift alarm as item 8.
	 */
	private Runnable runSendFCWSShift = new Runnable()
	{		
		@Override
		public void run() 
		{
			String     StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String     BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;		
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt  = new Date();

			String strDate = "";
			
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(dt.getTime());			
			}
			else
			{
				strDate = globalVariable.strTodayDate+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));				
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));		
			params.add(new BasicNameValuePair("Alarm_Datetime", strDate));
			// 車道偏離警告項目
			params.add(new BasicNameValuePair("alarm_item", "8"));
			// alarm_value reads SendFCWSShift at run time.
			params.add(new BasicNameValuePair("alarm_value",String.valueOf(globalVariable.SendFCWSShift)));
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			if(globalVariable.strBusVPK.equals("0")) 
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			else
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
	
			globalVariable.GetNewTCWebService("MDT_Alarm.asmx/InsertAlarm", params);
					
		}		
	};
	
	private Runnable runRecordFCWSShift = new Runnable()
	{		
		@Override
		public void run() 
		{
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
	    
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("BUS_NO", BusNo));
			else
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			// Adds SendFCWSShift unchanged as Data for RecordFCWS.
			params.add(new BasicNameValuePair("Data", globalVariable.SendFCWSShift));
			
			globalVariable.GetNewWebService("Record.asmx/RecordFCWS", params);
			
		}		
	};
	
	/**
	 * Posts an FCWSSystemFail alarm as item 9.
	 */
	private Runnable runSendFCWSSystemFail = new Runnable()
	{		
		@Override
		public void run() 
		{
			String     StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String     BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;		
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt  = new Date();

			String strDate = "";
			
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(dt.getTime());			
			}
			else
			{
				strDate = globalVariable.strTodayDate+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));				
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();	                    
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));		
			params.add(new BasicNameValuePair("Alarm_Datetime", strDate));
			// FCWS系統警告項目
			params.add(new BasicNameValuePair("alarm_item", "9"));
			// alarm_value reads SendFCWSSystemFail at run time.
			params.add(new BasicNameValuePair("alarm_value", String.valueOf(globalVariable.SendFCWSSystemFail))); 
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			if(globalVariable.strBusVPK.equals("0")) 
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			else
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
	
			globalVariable.GetNewTCWebService("MDT_Alarm.asmx/InsertAlarm", params);
					
		}		
	};

	/**
	 * Posts SendFCWSSystemFail as Data to Record.asmx/RecordFCWS through GetNewTCWebService, using
	 * the emp_ID and bus_no keys.
	 */
	private Runnable runRecordFCWSSystemFail = new Runnable()
	{		
		@Override
		public void run() 
		{
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
	    
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			params.add(new BasicNameValuePair("Data", globalVariable.SendFCWSSystemFail));
			
			globalVariable.GetNewTCWebService("Record.asmx/RecordFCWS", params);
			
		}		
	};
	
	/**
	 * The time-out judges start this runnable. It posts the event's data to Record.asmx/RecordFCWS
	 * through GetNewTCWebService, using the emp_ID and bus_no keys.
	 */
	private Runnable runRecordFCWSSystemTimeOut = new Runnable()
	{		
		@Override
		public void run() 
		{
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
	    
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			// SendFCWSSystemTimeOut holds the data field of the Nth time-out event, set by the
			// judge before this thread starts.
			params.add(new BasicNameValuePair("Data", globalVariable.SendFCWSSystemTimeOut));
			
			globalVariable.GetNewTCWebService("Record.asmx/RecordFCWS", params);		
			
		}		
	};
 
	/**
	 * Posts a tyre pressure alarm as item 4. The value is the xml string of whichever tyre hit
	 * last.
	 */
	private Runnable runSendTPMSPressure = new Runnable()
	{	
		@Override
		public void run() 
		{
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt  = new Date();

			String strDate = "";
			
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(dt.getTime());			
			}
			else
			{
				strDate = globalVariable.strTodayDate+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));				
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));		
			params.add(new BasicNameValuePair("Alarm_Datetime", strDate));			
			// TPMS胎壓警告項目
			params.add(new BasicNameValuePair("alarm_item", "4"));
			// The TPMS values are already strings and go out as they are, unlike the FCWS values,
			// which pass through String.valueOf.
			params.add(new BasicNameValuePair("alarm_value", globalVariable.SendTPMSPressure));
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			if(globalVariable.strBusVPK.equals("0")) 
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			else
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
			
			// Logs the whole parameter list, driver ID and bus number included, before posting;
			// the other alarm posts log nothing.
			Log.d(TAG,"params:"+params);	
			globalVariable.GetNewTCWebService("MDT_Alarm.asmx/InsertAlarm", params);					
		}
	};	
	
	/**
	 * Posts the pressure xml as Data to Record.asmx/RecordTPMS.
	 */
	private Runnable runRecordTPMSPressure = new Runnable()
	{	
		@Override
		public void run() 
		{
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
		    
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("BUS_NO", BusNo));
			else
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			// Data is the xml string of the Nth pressure event from the latest hit on any tyre.
			params.add(new BasicNameValuePair("Data", globalVariable.SendTPMSPressure));
			
			// RecordTPMS is the endpoint for all three TPMS record runnables: pressure,
			// temperature and voltage.
			globalVariable.GetNewWebService("Record.asmx/RecordTPMS", params);		
			
		}		
	};
	
	/**
	 * Posts a tyre temperature alarm as item 5.
	 */
	private Runnable runSendTPMSTempature = new Runnable()
	{	
		@Override
		public void run() 
		{
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt  = new Date();

			String strDate = "";
			
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(dt.getTime());			
			}
			else
			{
				strDate = globalVariable.strTodayDate+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));				
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));		
			params.add(new BasicNameValuePair("Alarm_Datetime", strDate));			
			// TPMS胎溫警告項目
			params.add(new BasicNameValuePair("alarm_item", "5"));
			// alarm_value is SendTPMSTempature, the xml of the latest temperature hit, read at run
			// time.
			params.add(new BasicNameValuePair("alarm_value", globalVariable.SendTPMSTempature));
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			if(globalVariable.strBusVPK.equals("0")) 
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			else
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
				
			globalVariable.GetNewTCWebService("MDT_Alarm.asmx/InsertAlarm", params);					
		}
		
	};	
	
	private Runnable runRecordTPMSTempature = new Runnable()
	{		
		@Override
		public void run() 
		{	
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
		    
			List<NameValuePair> params = new ArrayList<NameValuePair>();	                    
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("BUS_NO", BusNo));
			else
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			// Posts the temperature xml unchanged as Data.
			params.add(new BasicNameValuePair("Data", globalVariable.SendTPMSTempature));
				
			globalVariable.GetNewWebService("Record.asmx/RecordTPMS", params);			
			
		}		
	};
	
	/**
	 * Posts a tyre battery alarm as item 6.
	 */
	private Runnable runSendTPMSBatteryVoltage = new Runnable()
	{	
		@Override
		public void run() 
		{	
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;			
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt  = new Date();

			String strDate = "";
			
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(dt.getTime());			
			}
			else
			{
				strDate = globalVariable.strTodayDate+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));				
			}
		
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));		
			params.add(new BasicNameValuePair("Alarm_Datetime", strDate));			
			// TPMS電壓警告項目
			params.add(new BasicNameValuePair("alarm_item", "6"));
			// alarm_value is SendTPMSBatteryVoltage, read at run time.
			params.add(new BasicNameValuePair("alarm_value", globalVariable.SendTPMSBatteryVoltage));
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			if(globalVariable.strBusVPK.equals("0")) 
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			else
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
			
			globalVariable.GetNewTCWebService("MDT_Alarm.asmx/InsertAlarm", params);					
		}
		
	};	
	
	private Runnable runRecordTPMSBatteryVoltage = new Runnable()
	{	
		@Override
		public void run() 
		{	
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
		    
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("BUS_NO", BusNo));
			else
				params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
			// Posts the voltage xml unchanged as Data.
			params.add(new BasicNameValuePair("Data", globalVariable.SendTPMSBatteryVoltage));
			
			globalVariable.GetNewWebService("Record.asmx/RecordTPMS", params);			
			
		}		
	};
	
	/**
	 * Posts an idle alarm as item 10. The value is fixed rather than taken from SendOBDSaveOil.
	 */
	private Runnable runSendOBDSaveOil = new Runnable()
	{			
		@Override
		public void run() 
		{
			String     StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String     BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;		
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt  = new Date();

			String strDate = "";
			
			if(globalVariable.isDateCorrect)
			{
				strDate = sdf.format(dt.getTime());			
			}
			else
			{
				strDate = globalVariable.strTodayDate+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));				
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));		
			params.add(new BasicNameValuePair("Alarm_Datetime", strDate));			
			// 怠速警告項目
			params.add(new BasicNameValuePair("alarm_item", "10"));
			// Always "1" for idling, whatever the event's value was.
			params.add(new BasicNameValuePair("alarm_value", "1"));
			params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat));
			params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long));
			if(globalVariable.strBusVPK.equals("0")) 
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPKUUID));
			else
				params.add(new BasicNameValuePair("vpk",globalVariable.strBusVPK));
			// Same InsertAlarm endpoint and helper as the other alarms, with alarm_item 10.
			globalVariable.GetNewTCWebService("MDT_Alarm.asmx/InsertAlarm", params);					
		}		
	};
	
	/**
	 * Posts SendOBDSaveOil as Data to Record.asmx/RecordFCWS through GetNewTCWebService.
	 */
	private Runnable runRecordOBDSaveOil = new Runnable()
	{		
		@Override
		public void run() 
		{	
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			String BusNo     = globalVariable.clsConfig.cfgEMMC.strBusNo;
		    
			List<NameValuePair> params = new ArrayList<NameValuePair>();	                    
			
			if(globalVariable.LRMDriverId.equals(""))
				params.add(new BasicNameValuePair("emp_ID", StrUserID));
			else
				params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
			if(globalVariable.LRMBusNo.equals(""))
				params.add(new BasicNameValuePair("bus_no", BusNo));
			else
				params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
			// SendOBDSaveOil holds the value of the last event in the latest idle window.
			params.add(new BasicNameValuePair("Data", globalVariable.SendOBDSaveOil));
				
			globalVariable.GetNewTCWebService("Record.asmx/RecordFCWS", params);			
			
		}		
	};
	 
}
