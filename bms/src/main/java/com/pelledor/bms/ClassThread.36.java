/*
 * Starts short-lived worker threads that report bus events to one of two back-end platforms and
 * play voice announcements through `clsBE168.BE168IF`. Most `start...` methods check an event flag
 * in `globalVariable`, pick a runnable by comparing `clsSocket.NowSendPlatform` with "PTX" or
 * "MaxWin", and start it without waiting for it. State passes between the calling thread and the
 * workers through the `globalVariable` flags and through fields of this class. Those fields are
 * filled just before the thread that reads them is started. `globalVariable` must be set before
 * any method here runs, since every one of them dereferences it.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Each public method returns at once. The real work happens on the thread it starts, so any
 * exception from a runnable is raised on that worker thread, not in the caller.
 */
public class ClassThread{
	/**
	 * Shared holder of the event flags, the socket (`clsSocket`), the voucher stop table
	 * (`clsVaoucher.cbs`) and the announcer (`clsBE168`). Every method dereferences it, so a null
	 * value here throws a `NullPointerException` from the first call.
	 */
	private GlobalVariable globalVariable;

    /**
     * One handle per kind of job. Each start method overwrites its field with the newest thread,
     * so only the latest one is referenced; earlier threads are not stopped or joined and keep
     * running until their runnable returns.
     */
    private Thread mThread_SendRegister,mThread_SendRegister1,mThread_SendRegister2,
    				mThread_SendStationIn,mThread_SendStationOut,
    				mThread_SendOverSpeed,mThread_SendOverRPM,
    				mThread_SendQuickSpeedAdd,mThread_SendQuickSpeedCut,
    				mThread_SendFrontDoorOpen,mThread_SendBackDoorOpen,
    				mThread_SendCarStatus,
    				mThread_SendErrorStart,mThread_SendErrorMove,mThread_SendOD,
    				mThread_SendOutOfRoute,
    				mThread_SendSaveOilStart,mThread_SendSaveOilFinish,
    				mThread_SendFault,
    				mThread_PlayStationIn,mThread_PlayOpenVoucher,mThread_PlayStationOut,
    				mThread_CloseTest,
    				mThread_RecordBE1687,
    				mThread_TCE02,
    				mThread_PlaySystemBE168,
    				mThread_PlayOpenVoucherBE168,
    				mThread_PlayStationOutBE168,
    				mThread_PlayStationInFinalBE168,
    				mThread_PlayStationInBE168,
    				mThread_TCESendHex,
    				mThread_TCERecord_MaxWin0x08,
    				mThread_TCERecord_MaxWin0x08_1;

    /**
     * Reset to true by every route-modification start method before it launches its thread.
     */
    private boolean isSendTCE02 = true;
    
    /**
     * Both steps run on one worker thread, in order. The registration thread from `startRegister2`
     * is therefore created only after `SetCloseSocketPortTest` has returned.
     */
    private Runnable runCloseTest = new Runnable() {
		@Override
		public void run() {
			globalVariable.clsSocket.SetCloseSocketPortTest();
			startRegister2();
		}
	};
    
    /**
     * Space-separated hex dump built by `writeToSDFileHex`. It is cleared and rebuilt on every
     * call, so it holds only the most recent buffer.
     */
    private String dee = "";
    
    /**
     * Latest hex dump for the byte-array MaxWin record path, rebuilt by `writeToSDFileMaxWin0x08`
     * just before its record thread starts.
     */
    private String deeMaxWin0x08 = "";
    /**
     * Event label given to the most recent `writeToSDFileMaxWin0x08` call.
     */
    private String eventMaxWin0x08 = "";
    /**
     * Latest string payload given to `writeToSDFileMaxWin0x08_1`. It is stored as received, with
     * no hex conversion.
     */
    private String deeMaxWin0x08_1 = "";
    /**
     * Event label given to the most recent `writeToSDFileMaxWin0x08_1` call.
     */
    private String eventMaxWin0x08_1 = "";
    /**
     * Assigned only through `initAcc`, and stays null until that is called.
     */
    public Activity activityAcc;
	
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

}
