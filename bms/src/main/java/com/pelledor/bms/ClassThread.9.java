/*
 * Runs the terminal's background jobs on plain threads. Four runnables report station LED arrival
 * (onsite true) and departure (onsite false) to the RecordBroadcast web service. One runnable
 * plays a repeated warning voice, and a chain of runnables watches GPIO input 3 to drive the
 * shutdown flow. runPowerOff1 and runCloseHint pass control to each other, and to
 * runStartPowerOff, by starting a new thread and breaking out of their own loop. They share
 * PowerOffCount, CloseCount and the running flags, and they need globalVariable, mContext1,
 * activity2 and the date formats assigned before they start.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClassThread {
    /**
     * Shared app state: every runnable reads configuration, flags and hardware handles through it.
     */
    private GlobalVariable globalVariable;

    /**
     * isRunning keeps runStartPowerOffTest looping, isRunningClose keeps runPowerOff1 looping and
     * isRunningClose1 keeps runCloseHint looping; each loop clears its own flag before handing
     * off.
     */
    private boolean isRunning =false , isRunningClose=false, isRunningClose1=false;

    /**
     * PowerOffCount counts consecutive nonzero reads of GPIO input 3 and is shared by both watch
     * loops, so it carries over between them; CloseCount above 100 forces the power-off path.
     */
    private int PowerOffCount=0, CloseCount=0;
	/**
	 * Each handoff overwrites these references with a newly started thread; earlier threads are
	 * not joined.
	 */
	private Thread mThread_PowerOff , mThread_PowerOff1, mThread_CloseHint;

    /**
     * mContext1 starts TaskOpenActivity and activity2 is finished when the DVR screen is left.
     */
    public Context mContext1;
    public Activity activity2;
	
    /**
     * Each report runnable has its own timestamp, formatted string, station id and formatter, so
     * the In, Out and Init variants never overwrite each other's values.
     */
    private Date dtRecordStationLEDIn, dtRecordStationLEDOut, dtRecordStationLEDInInit, dtRecordStationLEDOutInit;
    private String StationLEDInDate = "", StationLEDOutDate = "", StationLEDInDateInit="", StationLEDOutDateInit="";
    private String RecordStationLEDInData = "", RecordStationLEDOutData = "", RecordStationLEDInDataInit = "", RecordStationLEDOutDataInit = "";
    /**
     * Value that CloseCount is reset to.
     */
    private int ToZERO=0;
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


}
