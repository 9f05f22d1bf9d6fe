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
package com.pelledor.bms;
import android.util.Log;

public class ClassThread {
	/**
	 * Every job reads config, voucher data, packet builders and the socket through this object, so
	 * it must be non-null before any run() executes.
	 */
	private GlobalVariable globalVariable;
	/**
	 * Holds the most recently started reset thread; each over-RPM send replaces it with a new
	 * thread and does not wait for the previous one.
	 */
	private Thread mThread_ChangeOverRPM;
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
    
    //監控轉速，訊號回復
    private Runnable runChangeOverRPM = new Runnable()
    {
        public void run()
        {
    		// OverRPM is forced false for the wait and then set true if it is still false. Because
    		// a true value is left alone, it always ends true after the Sleep(1000) call.
    		globalVariable.OverRPM = false;
        	globalVariable.Sleep(1000);
        	if(globalVariable.OverRPM == false)
        	{
        		globalVariable.OverRPM = true;
        	}
        }
	};
	
	
}
