package com.pelledor.bms;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageView;
import java.io.FileWriter;
import java.io.IOException;

// Ticket-handling logic: plays a sound for the scanned ticket type, records station passenger counts
// and writes ticket records to storage.
public class TaskOpenActivity extends Activity {

	private GlobalVariable globalVariable;
	private Thread mThread_UpdatePeople;
	private Thread mThread_UpdateBusStatus;
	private boolean ConTicketCheck = true;
	private boolean TicketCheck = true;
	private MediaPlayer mp1, mp2, mp4, mp5, mp6, mp7, mp8, mp16, mp17, mp18,mp19;
	private ClassScanTicket clsScanTicket;
	private String strQRCode;
	private boolean isHaveStation = false;
	private String strTicketNo = "";
	private int StationDownPeople = 0;
	private String strStationID = "";
	
	/**
	 * Handles one scanned paper ticket: plays the sound for its type, counts the rider, rewrites
	 * the per-station alighting file and appends the ticket records. The menu images and both
	 * check flags are set back only at the end. A parse failure or other runtime exception on the
	 * way leaves them as they were.
	 */
	private void ChkTicketSection() {
		
		// A full-fare multi-ride ticket is tested first, so it gets mp8 and the ticket people and
		// money totals. Only this branch adds to iBusTicketPeople and iBusTicketMoney.
		if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1 && clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
			mp8.start();
			globalVariable.clsBusStatus.iBusTicketPeople = globalVariable.clsBusStatus.iBusTicketPeople + 1;
			// Integer.parseInt throws NumberFormatException on a non-numeric or empty tkMoney.
			// This happens before any file is touched.
			globalVariable.clsBusStatus.iBusTicketMoney = globalVariable.clsBusStatus.iBusTicketMoney
					+ Integer.parseInt(clsScanTicket.tkMoney);
		} else {

			// The first substring that matches wins. A type name holding both 全票 and 來回 plays mp1,
			// so reordering these tests changes which sound plays.
			if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1) {
				mp1.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("半票") != -1) {
				mp2.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) {
				mp4.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("優惠") != -1) {
				mp5.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("促銷") != -1) {
				mp6.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1) {
				mp16.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("孩童") != -1) {
				mp17.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1) {
				mp18.start();
			} else if (clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {
				mp19.start();
			} else {
				mp7.start();
			}
		}
		
		try {
            // Truncates the alighting file before the branches below append to it. For 補, 寵物 and
            // 行李 tickets no rows are appended, so the file stays empty after this call.
            FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
            
            mFileWriter.write("");
            mFileWriter.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
		//清站點下車人數檔
		
        if (clsScanTicket.tkTypeName.trim().indexOf("全票") != -1 && clsScanTicket.tkClassName.trim().indexOf("回數票") != -1) {
        	//設定下車站的下車人數
        	for(int i=globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--){   
				// The scan runs from the last station down to iStationIndex+1, so the farthest
				// matching later station is counted. The current and earlier stations never are.
				// At each station the end ID is tried against all four codes before the start ID.
				// A start match at a farther station therefore beats an end match at a nearer one.
				if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}  
			}
			//將站點下車人數寫入至下車人數檔
			for (int i = globalVariable.iStationIndex+1; i < globalVariable.iStationCount; i++) {   
				// One row is written for every later station, zeros included, reopening the file
				// each time. Station 5 with 2 riders gives "5,2\r\n". An IOException loses only
				// that row, and the loop goes on.
				try {    
		            FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
		            mFileWriter.write(i+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
		            mFileWriter.close();
		        } catch(IOException e) {  
		            e.printStackTrace();  
		        }
			}
			
			//如果不再站序表，則設定本站
			if (!isHaveStation) {
				// With no match in the station table, the ticket's end ID is used as the station.
				strStationID = clsScanTicket.tkBustopEndID;
			}
		} else if (clsScanTicket.tkTypeName.trim().indexOf("來回") != -1) { 
			
        	// Same search as the multi-ride branch: farthest later station first, end ID before
        	// start ID.
        	for(int i=globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--){   
				if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopEndID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopStartID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {  
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					strStationID = clsScanTicket.tkBustopStartID;
					isHaveStation = true;
					break;
				}  
			}
			//將站點下車人數寫入至下車人數檔
			for (int i = globalVariable.iStationIndex+1; i < globalVariable.iStationCount; i++) {   
				try {    
		            FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
		            mFileWriter.write(i+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
		            mFileWriter.close();
		        } catch(IOException e) {  
		            e.printStackTrace();  
		        }
			}
			
			//如果不再站序表，則設定本站
			if (!isHaveStation) {
				strStationID = clsScanTicket.tkBustopEndID;
			}
		} else if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1 || clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1
				|| clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {
			//掃描特殊票種不用加電子票作業
		}else {
			
			//設定下車站的下車人數
        	for(int i=globalVariable.iStationCount-1;i>globalVariable.iStationIndex;i--){   
        		Log.d("TaskOpen", "ticket index:"+ i);
        		// Only the end ID is matched here. A ticket whose end is not among the later
        		// stations adds to no station count.
        		if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					isHaveStation = true;
					break;
				}else if (clsScanTicket.tkBustopEndID.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
					globalVariable.clsBusStatus.iDownPeople[i]=globalVariable.clsBusStatus.iDownPeople[i] + 1;
					StationDownPeople = globalVariable.clsBusStatus.iDownPeople[i];
					isHaveStation = true;
					break;
				}  
			}
			
			//將站點下車人數寫入至下車人數檔
			for (int i = globalVariable.iStationIndex+1; i < globalVariable.iStationCount; i++) {   
				try {    
		            FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
		            mFileWriter.write(i+","+globalVariable.clsBusStatus.iDownPeople[i]+"\r\n");
		            mFileWriter.close();
		        } catch(IOException e) {  
		            e.printStackTrace();  
		        }
			}
			
			// Set to the end ID whether or not a station matched.
			strStationID = clsScanTicket.tkBustopEndID;
			
		}
		
		
		// Special types skip the station counts but are still saved here, written to both files
		// and added as a barcode.
		ClassSaveTicket CST = new ClassSaveTicket();
		CST.TicketVPK = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK;
		CST.TicketSN = strTicketNo;
		CST.StartStop = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID;
		globalVariable.clsTS.AddTicketData(CST);
		
		//將票券資料寫入檔案
		try {    
            FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/Ticket.txt", true);
            // Row is VPK,serial,start station ID of the current run cvo[iIndex], not of the
            // ticket.
            mFileWriter.write(globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].strVPK+","+strTicketNo+","+globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID+"\r\n");
            mFileWriter.close();
        } catch(IOException e) {  
            e.printStackTrace();  
        }
		
		//記錄流水號,金額,起訖站
		try {    
            FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TicketNo.txt", true);
            // Start and end IDs are joined with no separator: "A01" and "B05" give "A01B05". The
            // same joined value goes into str迄站 below.
            mFileWriter.write(strTicketNo+","+clsScanTicket.tkMoney+","+clsScanTicket.tkBustopStartID+clsScanTicket.tkBustopEndID+"\r\n");
            mFileWriter.close();
        } catch(IOException e) {  
            e.printStackTrace();  
        }
		
		
		//設定車機上下車人數
		if (clsScanTicket.tkTypeName.trim().indexOf("補") != -1 || clsScanTicket.tkTypeName.trim().indexOf("寵物") != -1
				|| clsScanTicket.tkTypeName.trim().indexOf("行李") != -1) {
			//掃描特殊票種不用加人次
			
		} else {
			// 補, 寵物 and 行李 tickets do not add to the rider counts.
			globalVariable.clsBusStatus.iBusPeople = globalVariable.clsBusStatus.iBusPeople + 1;
			globalVariable.clsBusStatus.iBusPaperPeople = globalVariable.clsBusStatus.iBusPaperPeople + 1;
		}

		ClassTicketBarcode CTB = new ClassTicketBarcode();

		// Parsed again here. In the non-multi-ride branches this is the first parse. If it fails,
		// the file rows and rider counts above are already written but the barcode is not added.
		CTB.iMoney = Integer.parseInt(clsScanTicket.tkMoney);
		CTB.str流水號 = strTicketNo;
		CTB.str迄站 = clsScanTicket.tkBustopStartID + clsScanTicket.tkBustopEndID;
		CTB.str路線 = clsScanTicket.tkRouteID;
		CTB.strQRCode = strQRCode;
		globalVariable.clsTicket.AddTicketBarcode(CTB);

		// iBusMoney is not changed in this method. The fare of a multi-ride ticket was added to
		// iBusTicketMoney instead.
		globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].f回收票值 = globalVariable.clsBusStatus.iBusMoney;  //收到的票價總額
		
		int iColor = Color.WHITE;
		String strDisplay = String.format("紙本票: %s - %s ( %s ), NT:%s", clsScanTicket.tkBustopStartName,
				clsScanTicket.tkBustopEndName, clsScanTicket.tkTypeName, clsScanTicket.tkMoney);
		// The three threads start after all counters above are updated, so they read this ticket's
		// values. They run alongside the message and the re-enabling below, with no ordering
		// between them.
		Thread mThread = new Thread(runTicket);
		mThread.start();
		
		mThread_UpdatePeople = new Thread(runUpdatePeople);
		mThread_UpdatePeople.start();
		
		mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
		mThread_UpdateBusStatus.start(); 
		
		SendMsg("ShowMsg", strDisplay, iColor);

		TicketCheck = true;
		ConTicketCheck = true;

		( (ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true);
		

		( (ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
		
		( (ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);

		( (ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);

		( (ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
		}

}
