package com.pelledor.bms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

//**********************************************************************
public class ClassTempSave
{
	private GlobalVariable globalVariable;	

	//==============================================================================================
	private Thread mThread_TimerSendTPMS;
	private Thread mThread_TimerOBD;
	private Thread mThread_TimerGPS;
	private Thread mThread_TimerLRM;
	private Thread mThread_TimerTicket;
	private Thread mThread_CopyCloseData;
	private Thread mThread_CopyCloseUnusualData;
	private Thread mThread_TimerFCWS;
	private Thread mThread_TimerFCWSData;
	private Thread mThread_TimerCloseData;
	private Thread mThread_TimerCloseUnusualData;
	
	
	private Thread mThread_CopyFCWSData;
	private Thread mThread_CopyGPSData;
	private Thread mThread_CopyTPMSData;
	private Thread mThread_CopyOBDData;
	private Thread mThread_CopyLRMData;
	private Thread mThread_TimerGPSData;
	private Thread mThread_TimerTPMSData;
	private Thread mThread_TimerOBDData;
	private Thread mThread_TimerLRMData;
	
	//**********************************************************************
	public void LoadTempData()
	{		
		
		// The copy threads start together and are never joined here, so this method returns before
		// any of them finishes.
		mThread_CopyCloseData = new Thread(runCopyCloseData);
		mThread_CopyCloseData.start();
		mThread_CopyCloseUnusualData = new Thread(runCopyCloseUnusualData);
		mThread_CopyCloseUnusualData.start();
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
			// length; the copy threads started above are not waited for first.
			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSaveCopy.txt", false);
			mFileWriter.write("");
			mFileWriter.close();
		} 
		catch (Exception e) 
		{
			Log.d("tony", "close copy error:"+e); 
		}		
		
	}
	
	//**********************************************************************
	public void LoadTicket()
	{
		// Runs on the calling thread; every line of TicketNo.txt is handed to
		// clsTicket.AddTicketBarcodeSD.
		GetEMMCTicketNo();
	}
	
	//**********************************************************************
	public void LoadEmp()
	{
		// Runs on the calling thread and loads EmpNo.txt through clsTicket.AddTicketEmpl.
		GetEMMCEmpNo();
	}
	
	//==============================================================================================	
	public void initTempSave()
	{
		// The caller is held through eleven Sleep calls, 1000 + 10 × 6000 = 61000 in Sleep's unit,
		// before this returns, so it must not run on a thread that has to stay responsive. Each
		// thread below starts only after the pause before it, which fixes their start order.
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
		mThread_TimerGPSData = new Thread(runTimerGPSDataTest);
		mThread_TimerGPSData.start();
		//**********************************************************
		globalVariable.Sleep(6000);
		// Runs on the calling thread, not a thread of its own; runTimerTicket is started from
		// inside it once Ticket.txt has been read or has failed to read.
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
	
	//**********************************************************************
	private String TPMSIndex = "";
	/**
	 * These keep the values of the last line parsed, including a line that failed partway through.
	 */
	private String TPMSPressure = "";
	private String TPMSTempature = "";
	private String TPMSBatteryVoltage = "";
	/**
	 * Each line is index/id/pressure/temperature/battery, split on '/'. For example
	 * "2/AB12/8.5/30/3.1" sets aTpmsID[2] to "AB12", aPressure[2] to 8.5, aTempature[2] to 30.0
	 * and aBatteryVoltage[2] to 3.1. With fewer than four slashes indexOf returns -1 and substring
	 * throws.
	 */
	public void GetEMMCTPMS()
	{
		String line;
		try 
		{
			br = new BufferedReader(new FileReader("/mnt/local_storage/BMS/TPMS.txt"));
			while(( line = br.readLine()) != null)			
			{
				TPMSIndex = line.substring( 0 , line.indexOf("/") );
				Log.d( "tony" , "輪胎編號:" + TPMSIndex );
				line = line.substring( line.indexOf("/") + 1 );
				Log.d( "tony" , line );
				// The index field becomes an array subscript; a non-numeric or out-of-range value
				// throws, ends the loop and leaves the remaining lines unread.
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
				// Battery is everything after the fourth slash, so it is the only field that can
				// hold a further '/', though Float.valueOf would then reject it.
				TPMSBatteryVoltage = line.substring( line.indexOf("/") + 1 );
				Log.d( "tony" , "電池:" + TPMSBatteryVoltage );	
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
		// Logged on success and on failure alike.
		Log.d( "tony" , "tpms on");		
		
	}
	
	//**********************************************************************
	private String TempStationIndex = "";
	private String TempStationPeople = "";
	/**
	 * Only the first and last comma-separated fields are used, and anything between them is
	 * ignored: "3,x,12" sets iDownPeople[3] to 12. A line with no comma throws and stops the read.
	 */
	public void GetEMMCStationPeople()
	{
		String line;
		try 
		{
			br = new BufferedReader(new FileReader("/mnt/local_storage/BMS/StationPeople.txt"));
			while(( line = br.readLine()) != null)			
			{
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
	//*******************************************************	
	public List<ClassSaveFcws> listOfFCWS = new ArrayList<ClassSaveFcws>();
	public List<ClassSaveGPS> listOfGPS = new ArrayList<ClassSaveGPS>();
	public List<ClassSaveLRM> listOfLRM = new ArrayList<ClassSaveLRM>();
	public List<ClassSaveOBD> listOfOBD = new ArrayList<ClassSaveOBD>();
	public List<ClassSaveTicket> listOfTicket = new ArrayList<ClassSaveTicket>();
	public List<ClassGPSTempData> listOfGPSData = new ArrayList<ClassGPSTempData>();
	public List<ClassSendTPMS> listOfSendTPMS = new ArrayList<ClassSendTPMS>();
	public List<ClassFCWSTempData> listOfFCWSData = new ArrayList<ClassFCWSTempData>();
	//**********************************************************************
	private BufferedReader br = null;
	private BufferedReader brEmp = null;
	
	/**
	 * Each line is serial,money,destination. The money text runs from the first comma to the last
	 * one, so "A001,15,5" gives money 15 and str迄站 "5"; a line with more than three fields puts a
	 * comma into the money text and Integer.valueOf throws.
	 */
	private void GetEMMCTicketNo()
	{
		String line;
		try 
		{
			br = new BufferedReader(new FileReader("/mnt/sdcard/BMS/TicketNo.txt"));
			while(( line = br.readLine()) != null)			
			{
				ClassTicketBarcode CTB = new ClassTicketBarcode();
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
		// Each line is strUserID,strUserName,dtUp,strID起站; dtUp stays text, and the last field
		// takes the rest of the line, commas included.
		String line;
		SimpleDateFormat sdfBarcodeDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try 
		{
			brEmp = new BufferedReader(new FileReader("/mnt/sdcard/BMS/EmpNo.txt"));
			while(( line = brEmp.readLine()) != null)			
			{
				ClassTicketEmpl CTE = new ClassTicketEmpl();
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
		// Each line is VPK,SN,StartStop: TicketVPK ends at the first comma, StartStop starts after
		// the last one, and TicketSN takes everything in between, commas included.
		String line;
		try 
		{
			br = new BufferedReader(new FileReader("/mnt/local_storage/BMS/Ticket.txt"));
			while(( line = br.readLine()) != null)			
			{
				ClassSaveTicket CST = new ClassSaveTicket();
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
		
		// Started whether or not the read above succeeded, so the ticket timer runs even when
		// Ticket.txt is empty or missing.
		mThread_TimerTicket = new Thread(runTimerTicket);
		mThread_TimerTicket.start();
		
		Log.d( "tony" , "ticket on"); 
	}
	//**********************************************************************
	private void GetEMMCFCWSData()
	{
		// Each line needs 21 comma-separated fields, BUS_NO through Longitude, so at least 20
		// commas, and Longitude takes the rest of the line. A shorter line throws at the first
		// missing comma and ends the read.
		String line;
		try 
		{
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
				
				CFTD.Longitude = line;
				Log.d( "fcws" , "Longitude:"+ CFTD.Longitude); 
				
				AddFCWSEmmcData( CFTD );

			}
			br.close();
			// Both flags are cleared only when the whole file was read without an exception; a bad
			// line leaves them unchanged, while the records parsed before it stay in
			// listOfFCWSData.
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
		// Truncates FCWSData.txt under /mnt/sdcard, the same path GetEMMCFCWSData reads;
		// FileWriter creates the file if its directory exists and the file does not.
		try 
		{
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
		// Each line needs 16 fields, BUS_NO through Longitude, so at least 15 commas; every value
		// stays a string, and Longitude takes the rest of the line.
		String line;
		try 
		{
			br = new BufferedReader(new FileReader("/mnt/local_storage/BMS/GPSData.txt"));
			while(( line = br.readLine()) != null)			
			{
				ClassGPSTempData CGTD = new ClassGPSTempData();
				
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
			// Same rule as the FCWS loader: the flags are cleared only after a complete read, and
			// records added before a failing line stay in listOfGPSData.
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
		// Truncates GPSData.txt under /mnt/local_storage, the path GetEMMCGPSData reads, so the
		// two paths have to change together.
		try 
		{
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
		// Always returns 0, as do the other Add methods, so the value carries no status.
		listOfFCWS.add(clsSF);		
		return 0;	  
	}
	//**********************************************************************
	public int AddSendTPMS(ClassSendTPMS clsCST)
	{
		listOfSendTPMS.add(clsCST);		
		return 0;	  
	}
	//**********************************************************************
	public int AddGPSData(ClassSaveGPS clsSG)
	{
		listOfGPS.add(clsSG);		
		return 0;	  
	}
	//**********************************************************************
	public int AddOBDData(ClassSaveOBD clsSO)
	{
		listOfOBD.add(clsSO);		
		return 0;	  
	}
	//**********************************************************************
	public int AddLRMData(ClassSaveLRM clsSL)
	{
		listOfLRM.add(clsSL);		
		return 0;	  
	}
	//**********************************************************************
	public int AddTicketData(ClassSaveTicket clsST)
	{
		listOfTicket.add(clsST);		
		return 0;	  
	}
	//***********************************************************************
	public int AddGPSEmmcData(ClassGPSTempData clsGTD)
	{
		listOfGPSData.add(clsGTD);		
		return 0;	  
	}
	//**********************************************************************
	public int AddFCWSEmmcData(ClassFCWSTempData clsFTD)
	{
		listOfFCWSData.add(clsFTD);		
		return 0;	  
	}
	
}
