package com.pelledor.bms;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TaskOpenActivity extends Activity {
	private GlobalVariable globalVariable;
	private ClassScanTicket clsScanTicket;
	
	/**
	 * This flag is cleared on entry. It is set back to true only on the not-found path and at the
	 * end of the success path. The format-failure returns leave it false.
	 */
	private boolean ConTicketCheckSpecial = true;
	private MediaPlayer mp24;
	private MediaPlayer mp25;
	private MediaPlayer mp26;
	private MediaPlayer mp27;
	private MediaPlayer mp28;
	private MediaPlayer mp29;
	private MediaPlayer mp30;
	private MediaPlayer mp31;
	private MediaPlayer mp32;
	private MediaPlayer mp33;
	private MediaPlayer mp35;
	private MediaPlayer mp36;
	private MediaPlayer mp99;

	private String  strQRCodeSpecial;
	private boolean isHaveStation = false;
	private int iIndex=0;
	public  String ErrorMsg = "";
	private String strTicketNoSpecial = "";
	private int StationDownPeople=0;
	private Thread mThread_TicketSpecialDown ,mThread_UpdatePeopleSpecial;
	private String strStationID="";
	
	/**
	 * This method validates the scanned QR data and looks the ticket up in the special list. On a
	 * hit it plays a prompt, lowers the down-count of the matching station ahead, rewrites
	 * StationPeople.txt and starts the two update threads. Every format failure sets ErrorMsg,
	 * posts TicketFail, plays mp99 and reports type 1.
	 */
	private void ChkTicketSpecial() {
		if (ConTicketCheckSpecial == true ) {
			ConTicketCheckSpecial = false;
		}
		int iDatalen =globalVariable.clsBarCodeScan.iDatalen;
		Log.d("bmsdebug", "QRCode Length:"+iDatalen);
		// never true: the scan is not rejected by its length here, short data fails the strlen check below
		if (iDatalen<180 && iDatalen > 210) {
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		
		String strData1 = new String(globalVariable.clsBarCodeScan.rxData, Charset.forName("BIG-5"));
		
		// This is the text that gets parsed. trim() strips characters up to U+0020 from both ends,
		// including padding NULs.
		strQRCodeSpecial = new String(globalVariable.clsBarCodeScan.rxData).trim();
		int	i = 0;
		// drop everything before the first letter
		for (i=0 ; i < strQRCodeSpecial.length() ; i++) {  
			if (Character.isLetter(strQRCodeSpecial.charAt(i))) {
				strQRCodeSpecial = strQRCodeSpecial.substring(i);
				// Setting i to the new length ends the loop, so only the first letter cuts the
				// string. If no letter is found, the string is left unchanged.
				i = strQRCodeSpecial.length();
			}
		}
		
		new String(globalVariable.clsBarCodeScan.rxData, Charset.forName("BIG-5"));
		Log.d("bmsdebug",strQRCodeSpecial);
		
		int strlen = strQRCodeSpecial.length();
		Log.d("bmsdebug", "strlen:"+strlen);
		// After trimming and cutting, the text must be at least 134 characters long.
		if (strlen <= 133 ) {
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		if (!clsScanTicket.Analysis(strQRCodeSpecial)) {
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		// The class ID must be exactly one of K, A, S, F, L or G, and the comparison is
		// case-sensitive.
		if ((clsScanTicket.tkClassID.equals("K")   == false) &&
			(clsScanTicket.tkClassID.equals("A")   == false) &&
			(clsScanTicket.tkClassID.equals("S")   == false) && 
			(clsScanTicket.tkClassID.equals("F")   == false) &&
			(clsScanTicket.tkClassID.equals("L")   == false) &&
			(clsScanTicket.tkClassID.equals("G")   == false)){
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		// Letters, digits, '|' and '.' are allowed. Because of the `*`, an empty ID also passes.
		if (clsScanTicket.tkBustopStartID.matches("[a-zA-Z0-9|\\.]*") == false ) {
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		
		if (clsScanTicket.tkNumber.matches("[a-zA-Z0-9|\\.]*") == false ) {
			ErrorMsg="票證  格式  錯誤";
			SendMsg("TicketFail", " 票證  格式  錯誤...");
			mp99.start();
			SendMsgVaoucher(1);
			return;
		}
		
		// Only a ticket whose type contains "全票" and whose class contains "回數票" is looked up with
		// tkCheck appended. For example, number "A123" with check "7" is looked up as "A1237".
		// Every other ticket is looked up by tkNumber alone.
		strTicketNoSpecial=clsScanTicket.tkNumber;
		if (clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1 && clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1) {
			strTicketNoSpecial = strTicketNoSpecial + clsScanTicket.tkCheck;
		}
		// This local iIndex hides the field of the same name, and every station loop below reuses
		// this local as its counter.
		int iIndex = globalVariable.clsTicket.SeekTicketBarcodeSpecial(strTicketNoSpecial);
		// A ticket that is not in the list only plays mp24. No counts change and no threads start.
		if (iIndex < 0 ) {//No find TicketNo on the List
			mp24.start();
			if (ConTicketCheckSpecial == false ) {
				ConTicketCheckSpecial = true;
			}
			return ;
		}else{
			// The voice prompt is picked by the first substring that matches, in this order. A
			// type containing both "全票" and "來回" therefore plays mp27.
			if (clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1 && clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1) {
				mp26.start();//回數票提示語音
				globalVariable.clsBusStatus.iBusTicketPeople--;
				// Only this combination touches iBusTicketPeople and iBusTicketMoney.
				// Integer.parseInt throws NumberFormatException if tkMoney is not a plain integer,
				// and that happens after the count has already been decremented.
				globalVariable.clsBusStatus.iBusTicketMoney = globalVariable.clsBusStatus.iBusTicketMoney - Integer.parseInt(clsScanTicket.tkMoney);
			}else if (clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1) {
				mp27.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("半票")!=-1) {
				mp28.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1) {
				mp29.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("優惠")!=-1) {
				mp25.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("促銷")!=-1) {
				mp30.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("補")!=-1) {
				mp31.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("孩童")!=-1) {
				mp32.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("寵物")!=-1) {
				mp35.start();
			}else if (clsScanTicket.tkTypeName.trim().indexOf("行李")!=-1) {
				mp36.start();
			}

			else{
				mp33.start();
			}
			
			try {
				// This truncates StationPeople.txt before the append loops refill it. The doubled
				// slash names the same file as the single-slash path used below. For 補, 寵物 and 行李
				// tickets nothing is appended, so the file is left empty.
				FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt",false);
				mFileWriter.write("");	
				mFileWriter.close();			
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (clsScanTicket.tkTypeName.trim().indexOf("全票")!=-1 && clsScanTicket.tkClassName.trim().indexOf("回數票")!=-1) {
				// The scan runs from the last station down to the one just after iStationIndex, so
				// the match farthest along the route wins. Stations at or before the current index
				// are never changed. At each index the four end-stop codes are tried before the
				// four start-stop codes.
				for (iIndex=globalVariable.iStationCount -1 ;iIndex > globalVariable.iStationIndex;iIndex--) {
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號1)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號2)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號3)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					// also match the ticket's start stop
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號1)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號2)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號3)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					
					
				}//for
				
				// Each station after the current one gets one "index,count\r\n" line, and the file
				// is reopened in append mode every time. For example, iStationIndex 2 with
				// iStationCount 5 writes the lines for 3 and 4. If no station lies ahead, nothing
				// is written.
				for (iIndex = globalVariable.iStationIndex +1 ;iIndex < globalVariable.iStationCount;iIndex++) {
					try {
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt",true);
						mFileWriter.write(iIndex+","+globalVariable.clsBusStatus.iDownPeople[iIndex]+"\r\n");						
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}
				if (isHaveStation == false) {
					strStationID = clsScanTicket.tkBustopEndID;
				}
			}
			else if (clsScanTicket.tkTypeName.trim().indexOf("來回")!=-1) {
				for (iIndex=globalVariable.iStationCount -1 ;iIndex > globalVariable.iStationIndex;iIndex--) {
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號1)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號2)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號3)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopEndID;
						isHaveStation = true ;
						break;
					}
					// also match the ticket's start stop
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號1)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號2)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopStartID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號3)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						strStationID = clsScanTicket.tkBustopStartID;
						isHaveStation = true ;
						break;
					}
					
					
				}//for
				
				for (iIndex = globalVariable.iStationIndex +1 ;iIndex < globalVariable.iStationCount;iIndex++) {
					try {
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt",true);
						mFileWriter.write(iIndex+","+globalVariable.clsBusStatus.iDownPeople[iIndex]+"\r\n");						
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}
				// no station matched: fall back to the ticket's end stop
				if (isHaveStation == false) {
					strStationID = clsScanTicket.tkBustopEndID;
				}

			}
			else if (clsScanTicket.tkTypeName.trim().indexOf("補")!= -1 || clsScanTicket.tkTypeName.trim().indexOf("寵物")!= -1 || clsScanTicket.tkTypeName.trim().indexOf("行李")!= -1) {
				// these tickets do not change the station counts
			}
			else {//指定站下車
				// This branch matches only the end stop, and strStationID is set to the end stop
				// whether or not a station matched.
				for (iIndex=globalVariable.iStationCount -1 ;iIndex > globalVariable.iStationIndex;iIndex--) {
					Log.d("bmsdebug", "ticket index:"+iIndex);
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號1)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號2)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						isHaveStation = true ;
						break;
					}
					if(clsScanTicket.tkBustopEndID.equals( globalVariable.clsVaoucher.cbs[iIndex].str站點代號3)){
						globalVariable.clsBusStatus.iDownPeople[iIndex] -- ;
						StationDownPeople = globalVariable.clsBusStatus.iDownPeople[iIndex];
						isHaveStation = true ;
						break;
					}
				}//for  
				
				
				for (iIndex = globalVariable.iStationIndex +1 ;iIndex < globalVariable.iStationCount;iIndex++) {
					try {
						FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt",true);
						mFileWriter.write(iIndex+","+globalVariable.clsBusStatus.iDownPeople[iIndex]+"\r\n");						
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}
				
				strStationID = clsScanTicket.tkBustopEndID;
								
			}
			
			globalVariable.clsTicket.ReStoreTicketNo();		
			
			// 補, 寵物 and 行李 tickets leave the passenger counts alone. Every other ticket lowers
			// both iBusPeople and iBusPaperPeople by one.
			if (clsScanTicket.tkTypeName.trim().indexOf("補")!= -1 || clsScanTicket.tkTypeName.trim().indexOf("寵物")!= -1 || clsScanTicket.tkTypeName.trim().indexOf("行李")!= -1) {
			}	
			else {
				globalVariable.clsBusStatus.iBusPeople--;
				globalVariable.clsBusStatus.iBusPaperPeople --;
			}
			
			// SpecialInit is posted before the two worker threads start.
			SendMsg("SpecialInit", "Success");
			mThread_TicketSpecialDown = new Thread(runTicketSpecialDown);
			mThread_TicketSpecialDown.start();
			
			mThread_UpdatePeopleSpecial = new Thread(runUpdatePeopleSpecial);                   
			mThread_UpdatePeopleSpecial.start();
			
			if (ConTicketCheckSpecial == false ) {
				ConTicketCheckSpecial = true;
			}
		}		
	}
		
	/**
	 * This posts Msg, Value and a TxtColor of 0 to handleMessageSub.
	 */
	private void SendMsg(String Msg,String Value ) {
		Bundle countBundle = new Bundle();  
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);		
		countBundle.putInt("TxtColor", 0);
		Message msg = new Message();  
		msg.setData(countBundle);  
		handleMessageSub.sendMessage(msg);
	}
	private void SendMsg(String Msg,String Value,int iTxtColor ) {
		Bundle countBundle = new Bundle();  
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);		
		countBundle.putInt("TxtColor", iTxtColor);
		Message msg = new Message();  
		msg.setData(countBundle);  
		handleMessageSub.sendMessage(msg);
	}
	/**
	 * Unlike the other overloads, this one puts Data and no TxtColor into the bundle.
	 */
	private void SendMsg(String Msg,String Value,String Data ) {
		Bundle countBundle = new Bundle();  
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);		
		countBundle.putString("Data", Data);
		Message msg = new Message();  
		msg.setData(countBundle);  
		handleMessageSub.sendMessage(msg);
	}
	
	/**
	 * iType 0 reports a route problem and 2 a repeated scan. Any other value, including the 1 used
	 * by the checks above, gives the generic ticket message. The trip is taken from cvo at
	 * clsVaoucher.iIndex.
	 */
	private void SendMsgVaoucher(int  iType) {
			String strMsg,strDate2 ;
			
			switch (iType) {
			case 0:
				strMsg = String.format("[%s]-[%s]-[%s]:  執行 趟次[%s] 票證  路線 異常",globalVariable.clsConfig.cfgEMMC.strBusNo,globalVariable.clsConfig.cfgSD.strDriName,globalVariable.clsVaoucher.str駛車憑單,globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str趟次);
				break;
			case 2:
				strMsg = String.format("[%s]-[%s]-[%s]:  執行 趟次[%s] 票證  重覆  刷票",globalVariable.clsConfig.cfgEMMC.strBusNo,globalVariable.clsConfig.cfgSD.strDriName,globalVariable.clsVaoucher.str駛車憑單,globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str趟次);
				break;
			default:
				strMsg = String.format("[%s]-[%s]-[%s]:  執行 趟次[%s] 票證異常",globalVariable.clsConfig.cfgEMMC.strBusNo,globalVariable.clsConfig.cfgSD.strDriName,globalVariable.clsVaoucher.str駛車憑單,globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str趟次);
				break;
			}
			
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				// The time is always formatted as GMT+08:00, whatever the device's time zone.
				sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08:00")) ; 
				Date dt = new Date();    
				if (globalVariable.isDateCorrect) {
					strDate2 = sdf2.format(dt.getTime());
				}else{
					// device date is not trusted: keep only the time part
					strDate2 =  globalVariable.strTodayDate2 + " " + sdf2.format(dt.getTime()).substring(sdf2.format(dt.getTime()).indexOf(" "));
				}
				globalVariable.WebSendMsg(strDate2, globalVariable.clsConfig.cfgEMMC.strBusNo, "","","",strMsg,"100");
		
	}
}
