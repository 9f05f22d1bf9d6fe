/*
 * Runnable tasks that register the vehicle with a server over a socket, prune an SD-card log
 * directory and load voucher and driver records from SD-card text files into the shared
 * GlobalVariable. Both registration tasks first clear the send and receive flags, wait until
 * tGPS.isGpsStart is true, then build a header plus MsgID00 packet into one buffer and retry until
 * a 68-byte reply arrives or NowSendPlatform stops being "PTX". A successful reply sets isRegister
 * and re-enables sending and receiving. The two loaders parse comma-separated lines and overwrite
 * or append fields of globalVariable, so the code that reads those fields depends on these tasks
 * running first.
 */
package com.pelledor.bms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Comparator;

/*
 * This file is one section of the ClassThread class. It holds the Runnable
 * tasks that register with the TCE bus, clean up old log files, and load
 * voucher and driver records from the SD card.
 *
 * Members used here but declared elsewhere in the class:
 *   public void startRecv()
 *   public void startSendModifyRoute_PTX()
 *   private void writeToSDFile(String str, byte[] bufferRecv4, int length)
 */
public class ClassThread {
	/**
	 * Shared state for every task here; all flags, packet objects, the socket and the parsed
	 * SD-card values are read and written through it.
	 */
	private GlobalVariable globalVariable;
	
	/**
	 * Kept as fields and replaced on each run of runGetVoucherData and runGetDriverData, so one
	 * run of a loader reuses a single reader.
	 */
	private BufferedReader br = null;	
	private BufferedReader brDriver = null;
	
	
	/**
	 * Differs from runTceBus only in calling startSendModifyRoute_PTX after the first successful
	 * registration.
	 */
	private Runnable runTceBus_OpenVoucher = new Runnable(){
		public void run() {			
			// Sending and receiving are switched off before registering and only switched back on
			// after a reply with Result 0.
			if(globalVariable.isCanRecv){
				globalVariable.isCanRecv = false;
			}
			if(globalVariable.isCanSend){
				globalVariable.isCanSend = false;
			}
			//來源緩衝區
			int iIndex;
			int iRet = 0;
			byte[]data = new byte[1024];
			byte[]RecvData = new byte[1024];
			
			//等待GPS時間，時間未更新前不去連線
			while(!globalVariable.tGPS.isGpsStart){
				// Polls once a second and has no timeout, so the task blocks until tGPS.isGpsStart
				// becomes true.
				globalVariable.Sleep(1000);
			}
			//重複註冊，直到收到完整回應或平台不是PTX時才跳出去
			while(iRet != 68 && globalVariable.clsSocket.NowSendPlatform.equals("PTX")){
				// The platform is re-checked on every pass, so changing NowSendPlatform away from
				// "PTX" ends the retries after the current attempt.
				try{
					// If strDriID is null or not a number, Long.valueOf throws and the fixed
					// fallback ID below is used instead.
					globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);					
				}catch(Exception ex){
					globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(40058);
				}
				globalVariable.tPackage.MsgID00.RegType = 0;//車輛登錄
				
				//車機註冊
				Log.d("BmsLog","第一次註冊");
				//首先執行註冊***********************************************************	
				//前Header共用欄與自己的欄位寫到data裡，iIndex回傳最後的長度
				iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte) 0, data, 0, 0);		
				//車機註冊接續Header的長度寫到data裡，iIndex回傳最後的長度
				iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
				// iIndex is the total packet length: the header is written from offset 0 and
				// MsgID00 is appended at the offset the header returned.
				Log.d("BmsLog", "註冊iIndex:" + String.valueOf(iIndex));
				writeToSDFile("註冊發送",data,iIndex);
				//通過socket送到TCE服務器裡面,回傳68則代表收到完整的註冊回應
				iRet = globalVariable.clsSocket.TCE_CommandInit(data,iIndex,RecvData,10000);	
				Log.d("BmsLog","iRet:"+iRet);			
				//根據伺服器回應來執行註冊賦值結果
				if(iRet == 68){
					// Only the 68 returned bytes are logged, although RecvData holds 1024.
					writeToSDFile("註冊接收",RecvData,iRet);
					Log.d("BmsLog","RecvData:"+RecvData);
					//將回應資料寫到結構中
					globalVariable.tPackage.mTceHeaderInit.WritePackage(RecvData);	
					// The header is parsed first and MsgID01 second, both from the start of the
					// same RecvData buffer.
					globalVariable.tPackage.MsgID01.WritePackage(RecvData);	
					Log.d("BmsLog","Result:"+String.valueOf(globalVariable.tPackage.MsgID01.Result));
					//伺服器回傳結果為0代表註冊成功
					if(globalVariable.tPackage.MsgID01.Result == 0){
						//判斷是否為重新註冊
						if(!globalVariable.tPackage.isRegister){	
							//將目前為註冊狀態寫進去	
							if(!globalVariable.tPackage.isRegister){
								// The enabling steps run only when isRegister was false, so a
								// repeat success while already registered changes no flags.
								globalVariable.tPackage.isRegister = true;//目前為註冊狀態	
							}									
							if(!globalVariable.isRegisterFirst){
								globalVariable.isRegisterFirst  = true;//是否第一次註冊
							}									
							if(!globalVariable.isCanRecv){
								globalVariable.isCanRecv = true;//開啟接收功能
							}								
							if(!globalVariable.isCanSend){
								globalVariable.isCanSend = true;//開啟傳送功能
							}
							if(globalVariable.isCanStartRecv){
								// The receive loop starts only when isCanStartRecv is set;
								// otherwise only the flags are enabled.
								globalVariable.clsThread.startRecv();
							}
							//第一次註冊回傳完成狀態直接送修改路線
							startSendModifyRoute_PTX();
						}							
					}
					else{
						//註冊失敗，將註冊狀態設為false
						globalVariable.tPackage.isRegister = false;						
					}				
				}
				else{
					//註冊失敗，將註冊狀態設為false
					globalVariable.Sleep(2000);//休息兩秒鐘
					// A reply of any length other than 68 waits 2000 before the loop retries,
					// which spaces the attempts.
					globalVariable.tPackage.isRegister = false;						
				}					
			}
		}
	};
	
	
	
	/**
	 * Same registration loop as runTceBus_OpenVoucher, without sending a route change on success.
	 */
	private Runnable runTceBus = new Runnable(){
		public void run() {			
			if(globalVariable.isCanRecv){
				globalVariable.isCanRecv = false;
			}
			if(globalVariable.isCanSend){
				globalVariable.isCanSend = false;
			}
			//來源緩衝區
			int iIndex;
			int iRet = 0;
			byte[]data = new byte[1024];
			byte[]RecvData = new byte[1024];
			
			//等待GPS時間，時間未更新前不去連線
			while(!globalVariable.tGPS.isGpsStart){
				globalVariable.Sleep(1000);
			}
			//重複註冊，直到收到完整回應或平台不是PTX時才跳出去
			while(iRet != 68 && globalVariable.clsSocket.NowSendPlatform.equals("PTX")){
				try{
					globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(globalVariable.clsConfig.cfgSD.strDriID);					
				}catch(Exception ex){
					globalVariable.tPackage.mTceHeaderInit.DriverIDInit = Long.valueOf(40058);
				}
				globalVariable.tPackage.MsgID00.RegType = 0;//車輛登錄
				
				//車機註冊
				Log.d("BmsLog","第一次註冊");
				//首先執行註冊***********************************************************	
				//前Header共用欄與自己的欄位寫到data裡，iIndex回傳最後的長度
				iIndex = globalVariable.tPackage.mTceHeaderInit.ReadByte((byte) 0, data, 0, 0);		
				//車機註冊接續Header的長度寫到data裡，iIndex回傳最後的長度
				iIndex = globalVariable.tPackage.MsgID00.ReadByte(data, iIndex);
				Log.d("BmsLog", "註冊iIndex:" + String.valueOf(iIndex));
				writeToSDFile("註冊發送",data,iIndex);
				//通過socket送到TCE服務器裡面,回傳68則代表收到完整的註冊回應
				iRet = globalVariable.clsSocket.TCE_CommandInit(data,iIndex,RecvData,10000);	
				Log.d("BmsLog","iRet:"+iRet);			
				//根據伺服器回應來執行註冊賦值結果
				if(iRet == 68){
					writeToSDFile("註冊接收",RecvData,iRet);
					Log.d("BmsLog","RecvData:"+RecvData);
					//將回應資料寫到結構中
					globalVariable.tPackage.mTceHeaderInit.WritePackage(RecvData);	
					globalVariable.tPackage.MsgID01.WritePackage(RecvData);	
					Log.d("BmsLog","Result:"+String.valueOf(globalVariable.tPackage.MsgID01.Result));
					//伺服器回傳結果為0代表註冊成功
					if(globalVariable.tPackage.MsgID01.Result == 0){
						//判斷是否為重新註冊
						if(!globalVariable.tPackage.isRegister){	
							//將目前為註冊狀態寫進去	
							if(!globalVariable.tPackage.isRegister){
								globalVariable.tPackage.isRegister = true;//目前為註冊狀態	
							}									
							if(!globalVariable.isRegisterFirst){
								globalVariable.isRegisterFirst  = true;//是否第一次註冊
							}									
							if(!globalVariable.isCanRecv){
								globalVariable.isCanRecv = true;//開啟接收功能
							}								
							if(!globalVariable.isCanSend){
								globalVariable.isCanSend = true;//開啟傳送功能
							}
							if(globalVariable.isCanStartRecv){
								globalVariable.clsThread.startRecv();
							}
						}							
					}
					else{
						//註冊失敗，將註冊狀態設為false
						globalVariable.tPackage.isRegister = false;						
					}				
				}
				else{
					//註冊失敗，將註冊狀態設為false
					globalVariable.Sleep(2000);//休息兩秒鐘
					globalVariable.tPackage.isRegister = false;						
				}					
			}
		}
	};
	
	/**
	 * Keeps the 7 most recently modified entries in the log directory and deletes the rest; any
	 * exception is caught and logged.
	 */
	private Runnable runDeleteLog = new Runnable(){
		public void run() {		
			try{					
					File LogFile = new File("/mnt/sdcard/ril-log/");
					if(LogFile.exists()){				        
				        File[] LogFileList = LogFile.listFiles();
				        Log.d("BmsLog", "Log File Amount:"+LogFile.listFiles().length);
				        // listFiles is called again here and for the log line, so the count comes
				        // from a separate listing than the array that is sorted.
				        int iLength = LogFile.listFiles().length;
				        //只保留最新的7個檔案，其餘刪除
				        if(iLength > 7){
				        	// Sorts newest first: a larger lastModified gives -1. For example,
				        	// with 10 files the 3 oldest land at indices 7 to 9 and are deleted.
				        	Arrays.sort(LogFileList, new Comparator<File>() {
				        	    @Override
				        	    public int compare(File f1, File f2) {
				        	        long diff = f1.lastModified() - f2.lastModified();
				        	        if (diff > 0)
				        	            return -1;
				        	        else if (diff == 0)
				        	            return 0;
				        	        else
				        	            return 1;
				        	    }

				        	    public boolean equals(Object obj) {
				        	        return true;
				        	    }

				        	});	
				        	// Rebuilds each path from the directory and the file name, then
				        	// deletes it only if it still exists.
				        	for (int i = 7; i < iLength; i++) {
				        		Log.d("BmsLog", "Log File Name:" + LogFileList[i].getName());
				        		String DeleteFileName = LogFileList[i].getName();
				        		File DeleteFile = new File("/mnt/sdcard/ril-log/" + DeleteFileName);
				        		if(DeleteFile.exists()){
				        			DeleteFile.delete();	
				        			Log.d("BmsLog", "Log File delete");
				        		}
				        	}
				        }    			        				            
					}
			}catch(Exception e){
				Log.d("BmsLog","Log File err:"+e);
			}

		}
	};
	
	
	/**
	 * Reads every line of the voucher file into the same temp fields, so after the loop they hold
	 * the last line's values.
	 */
	private Runnable runGetVoucherData = new Runnable(){
		public void run() {		
			try{					
				    
					br = new BufferedReader(new FileReader("/mnt/sdcard/BMS/VoucherRecordNew.txt"));
				    String str;
				    while ((str = br.readLine()) != null) {	
				    	String strSD;
				    	//日期時間
				    	int j = str.indexOf(",");		 
				    	// Each step takes the text before the next comma and keeps the rest. A
				    	// line with too few commas makes indexOf return -1, substring throws, and
				    	// the outer catch logs it and stops reading.
				    	strSD = str.substring(0,j);
				    	globalVariable.strTempOpenDateTime = strSD;
				    	Log.d("BmsLog","globalVariable.strTempOpenDateTime:"+globalVariable.strTempOpenDateTime);
				        str = str.substring(j+1);
				        //路線
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        globalVariable.strTempOpenRoute = strSD;
				        Log.d("BmsLog","globalVariable.strTempOpenRoute:"+globalVariable.strTempOpenRoute);
				        str = str.substring(j+1);
				        //去返程
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        globalVariable.strTempOpenDirection = strSD;
				        Log.d("BmsLog","globalVariable.strTempOpenDirection:"+globalVariable.strTempOpenDirection);
				        str = str.substring(j+1);
				        //開單人員ID
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        globalVariable.strTempOpenempID = strSD;
				        Log.d("BmsLog","globalVariable.strTempOpenempID:"+globalVariable.strTempOpenempID);
				        str = str.substring(j+1);
				        //站數
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        // A station count that is not an integer becomes 0 instead of aborting the
				        // line.
				        try{
				        	globalVariable.iTempStationCount = Integer.valueOf(strSD);
				        	Log.d("BmsLog","globalVariable.iTempStationCount:"+globalVariable.iTempStationCount);
				        }catch(Exception exx){
				        	globalVariable.iTempStationCount = 0;
				        	Log.d("BmsLog","globalVariable.iTempStationCount:"+globalVariable.iTempStationCount);
				        }
				        str = str.substring(j+1);
				        //VPK
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        globalVariable.strTempVPK = strSD;
				        Log.d("BmsLog","globalVariable.strTempVPK:"+globalVariable.strTempVPK);
				        str = str.substring(j+1);
				        //****VPKID
				        j = str.indexOf(",");	
				        strSD = str.substring(0,j);
				        globalVariable.strTempVPKUUID = strSD;
				        Log.d("BmsLog","globalVariable.strTempVPKUUID:"+globalVariable.strTempVPKUUID);
				        //是否在終點站
				        String strIn = str.substring(str.indexOf(",") +1);
				        // Everything after the comma that follows VPKUUID is stored as-is. For
				        // example, "A,B,C,D,5,E,F,G" gives route B, count 5, VPK E, VPKUUID F and
				        // isInFinalStation "G".
				        globalVariable.isInFinalStation = strIn;
				        Log.d("BmsLog","globalVariable.isInFinalStation:"+globalVariable.isInFinalStation);
				    }	
				    	br.close();
			}catch(Exception e){
				Log.d("BmsLog","GetVoucherData err:"+e);
			}

		}
	};
	
	/**
	 * Appends one driver per line of "id,name" to the parallel SDCardDriverID and SDCardDriverName
	 * arrays, indexed by iSDCardDriverCount.
	 */
	private Runnable runGetDriverData = new Runnable(){
		public void run() {		
			try{					
				    
					brDriver = new BufferedReader(new FileReader("/mnt/sdcard/BMS/DriverData.txt"));
				    String str;
				    while ((str = brDriver.readLine()) != null) {	
				    	String strSD;
				    	//存入driver ID
				    	int j = str.indexOf(",");		 
				    	strSD = str.substring(0,j);
				    	// iSDCardDriverCount is not reset here, so a second run appends after the
				    	// entries already stored.
				    	globalVariable.SDCardDriverID[globalVariable.iSDCardDriverCount] = strSD;
				    	Log.d("BmsLog","globalVariable.SDCardDriverID:"+globalVariable.SDCardDriverID[globalVariable.iSDCardDriverCount]);
				        // The name is everything after the first comma, so a name containing
				        // commas is kept whole.
				        str = str.substring(j+1);
				        //存入driver name
				        globalVariable.SDCardDriverName[globalVariable.iSDCardDriverCount] = str;
				        
				        Log.d("BmsLog","globalVariable.SDCardDriverName:"+globalVariable.SDCardDriverName[globalVariable.iSDCardDriverCount]);
				        // The count is advanced only after both the ID and the name are stored, so
				        // it always equals the number of complete entries.
				        globalVariable.iSDCardDriverCount++;
				        Log.d("BmsLog","globalVariable.iSDCardDriverCount:"+globalVariable.iSDCardDriverCount);
				        
				        
				    }	
				    	brDriver.close();
			}catch(Exception e){
				Log.d("BmsLog","GetDriverData err:"+e);
			}

		}
	};
	
	
	
}
