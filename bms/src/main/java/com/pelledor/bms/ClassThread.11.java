/*
 * Handles bus shutdown and GPS reporting as Runnables that share state through globalVariable.
 * runPowerOff polls GPIO 3 until a stable non-zero reading appears. It then saves a tire-sensor
 * snapshot to TPMS.txt, reports DeviceShutdown to the web service with bounded retries, and powers
 * the device off. runStartPowerOffClose does the same snapshot and report, then sends a 0x0A close
 * packet and closes the socket. Setting isShutdown in either path ends runPowerOff's loop.
 * runForcePowerOff repeats the close packet to the active platform, shuts the BE168 down and
 * powers off, while runUpload_GPS posts one position sample per run.
 */
package com.pelledor.bms;
import android.util.Log;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClassThread {
	private String strDate;
	private String strSpeed;
	private GlobalVariable globalVariable;
	/**
	 * Counts consecutive non-zero GPIO 3 readings in runPowerOff; any zero reading resets it.
	 */
	private int PowerOffCount=0;
	/**
	 * Loop flags for the repeated close-packet sends in runForcePowerOff, one per platform; each
	 * is set to true just before its loop starts.
	 */
	private boolean isSendPowerOff=true;
	private boolean isSendPowerOff_MaxWin=true;
	/**
	 * Polled once a second by runForcePowerOff, which waits for it to be false before going on.
	 */
	private boolean isDeleteBE168FileOn=false;	
	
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
		        	strTime=globalVariable.strTodayDate+" "+strTime.substring(strTime.indexOf(" "));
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
				        	strTime=globalVariable.strTodayDate+" "+strTime.substring(strTime.indexOf(" "));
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
	
}
