package com.pelledor.bms;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClassThread {
	private GlobalVariable globalVariable;
	private boolean isRunning = false;
	private boolean isRunningBE168 = false;
	private int ToZERO = 0;
	private String OldLat = "";
	private String OldLong = "";
	private Thread   mThread_GPS;
	private Thread   mThread_RecordBE168;
	private Thread   mThread_RecordBE1681;
	private Thread   mThread_RecordBE1682;
	private Thread   mThread_RecordBE1683;
	private Thread   mThread_RecordBE1684;
	private Thread   mThread_RecordBE1685;
	private Thread   mThread_RecordBE1686;
	private Thread   mThread_GetMonitoringParameters;
	private Thread   mThread_TCE04;
	private Thread   mThread_UpdateVer;
	private Date     dtSpeed;
	
	private String SendRecordBE168;
	private String SendRecordBE1681;
	private String SendRecordBE1682;
	private boolean isDeleteBE168FileOn = false;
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
}
