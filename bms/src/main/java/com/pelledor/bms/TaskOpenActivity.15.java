package com.pelledor.bms;

import android.app.Activity;
import android.media.MediaPlayer;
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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaskOpenActivity extends Activity {

	//Decalre Mp3 Music
	private MediaPlayer mp10;
	private MediaPlayer mp11;
	private MediaPlayer mp12;
	private MediaPlayer mp23;
	private MediaPlayer mp24;
	private MediaPlayer mp26;
	private MediaPlayer mp34;

	
	//ClassTicketEmpl
	private SimpleDateFormat sdfEmp; //ClassTicketEmpl SimpleDateFormat
	private Date dtEmp; //ClassTicketEmpl Date
	
	//DynamicControl
	private GlobalVariable globalVariable;
	
	//Thread
	private Thread mThread_EmpUpCar;
	private Thread mThread_EmpDownCar;
	private Thread mThread_EmpUp;
	private Thread mThread_EmpDown;
	private Thread mThread_Wait;
	private Thread mThread_UpdatePeopleConSpecial;
	private Thread mThread_TicketSpecialDownCon;
	private Thread mThread_UpdateBusStatus;
	
	//Flag
	private boolean ConTicketCheck = true;
	private boolean ConTicketCheckSpecial = true;
	private boolean isHaveStationCon = false;
	
	//ListOfTicketEmpl
	private String LogID = "";
	private int iIndex = 0;
	public int UpIndex = 0;
	public int DownIndex = 0;
	public String UpUserID = "";
	
	//ConvenienceStore
	private String ticket_SNSpecial = "";
	private int StationDownPeopleCon = 0;
	private String strStationIDCon = "";
	
	
	//處理超商票證
	private void ChkConvenienceStoreSpecial()
	{
		int iDatalen = globalVariable.clsBarCodeScan.iDatalen;	
		// ConTicketCheckSpecial works as a busy flag. It is cleared here and set again on both the
		// found and not-found paths, so a second scan during processing gets the wait message.
		if(ConTicketCheckSpecial)
		{
			if (ConTicketCheckSpecial) {
				ConTicketCheckSpecial = false;
			}
			
				ticket_SNSpecial = new String(globalVariable.clsBarCodeScan.rxData).trim();
				int iIndex=-1;
				// A 14-character code selects SeekTicketConSpecial1 and the mp26 sound. Any other
				// length selects SeekTicketConSpecial and mp34.
				if ( ticket_SNSpecial.length() == 14) 
				{
					iIndex = globalVariable.clsTicket.SeekTicketConSpecial1(ticket_SNSpecial);
				}
				else
				{
					iIndex = globalVariable.clsTicket.SeekTicketConSpecial(ticket_SNSpecial);
				}	
				if (iIndex >= 0 ) 
	 		    {
					if ( ticket_SNSpecial.length() == 14) {
						mp26.start();
					}else
					{
						mp34.start();
					}			
					try {
						// TicketSpecialDownSection holds the start stop in its first three
						// characters and the end stop in the rest. If it is null or shorter than
						// three characters, both stops become the text "NULL", which is then
						// compared against the station codes like any other value.
						globalVariable.NecStartStop = globalVariable.TicketSpecialDownSection.substring(0, 3);
						globalVariable.NecEndStop = globalVariable.TicketSpecialDownSection.substring(3);		
					} catch (Exception e) {
						globalVariable.NecStartStop = "NULL";
						globalVariable.NecEndStop = "NULL";
					}
	  			   
	  			  try {
			  			 // This empties the file before the loop below appends one line per
			  			 // remaining station.
			  			 FileWriter mFileWriter = new FileWriter("/mnt/local_storage//BMS/StationPeople.txt", false);
			  			mFileWriter.write("");
			  			mFileWriter.close();
			  	 	     } catch (IOException e) {
			  			 e.printStackTrace();
			  		    }
	  			  // The scan runs from the last station down to the one after the current station.
	  			  // For example, with iStationCount 5 and iStationIndex 1 it checks i = 4, 3, 2.
	  			  // The first station that matches the end stop or the start stop has its
	  			  // iDownPeople lowered by one, so the furthest matching station wins.
	  			  for(int i = globalVariable.iStationCount-1 ; i > globalVariable.iStationIndex; i--)
	  			  {
	  				   // for checking station name equal or not
	  				  	if ( globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
	  			  	   	{
	  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
	  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
	  				    	strStationIDCon = globalVariable.NecEndStop;
	  				    	isHaveStationCon = true;
	  				    	break;
	  			  	    }else if (globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) 
	  			  	    {
	  			  	    	globalVariable.clsBusStatus.iDownPeople[i]--;
		  				    StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
		  				    strStationIDCon = globalVariable.NecEndStop;
		  				    isHaveStationCon = true;
		  				    break;
	  				    }else if (globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) 
	  				    {
	  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
	  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
	  				    	strStationIDCon = globalVariable.NecEndStop;
	  				    	isHaveStationCon = true;
	  				    	break;
	  				    }else if (globalVariable.NecEndStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) 
	  				    {
	  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
	  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
	  				    	strStationIDCon = globalVariable.NecEndStop;
	  				    	isHaveStationCon = true;
	  				    	break;
	  				    }	    									
	  			  	    // The start stop is only tried at a station after its four end-stop codes
	  			  	    // have failed to match there.
	  			  	    if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號))
		  			  	{
		  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
		  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
		  				    	strStationIDCon = globalVariable.NecStartStop;
		  				    	isHaveStationCon = true;
		  				    	break;
		  			    }else if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) 
		  			    {
		  			    	globalVariable.clsBusStatus.iDownPeople[i]--;
			  				    StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
			  				    strStationIDCon = globalVariable.NecStartStop;
			  				    isHaveStationCon = true;
			  				    break;	
		  			    }else if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) 
		  			    {
		  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
		  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
		  				    	strStationIDCon = globalVariable.NecStartStop;
		  				    	isHaveStationCon = true;
		  				    	break;			
		  			     }else if (globalVariable.NecStartStop.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) 		  			    	
		  			     {
		  				    	globalVariable.clsBusStatus.iDownPeople[i]--;
		  				    	StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
		  				    	strStationIDCon = globalVariable.NecStartStop;
		  				    	isHaveStationCon = true;
		  				    	break;			
		  			     }
		  			  }
	  			   //重新計算站別人數
	  			   for(int i = globalVariable.iStationIndex + 1 ; i < globalVariable.iStationCount; i++)
	  			   {
	  				 try {
	  					 FileWriter mFileWriter = new FileWriter("/mnt/local_storage/BMS/StationPeople.txt", true);
			  				mFileWriter.write(i + ","+globalVariable.clsBusStatus.iDownPeople[i]+ "\r\n");
			  				mFileWriter.close();
			  	 	  } catch (IOException e) {
			  				e.printStackTrace();
			  		  }
	  				}
	  				// These run on every successful scan, whether or not a station matched in the
	  				// loop above.
	  				globalVariable.clsTicket.ReStoreTicketNo(); //票證號碼異動
	  				globalVariable.clsBusStatus.iBusPeople--;
	  				globalVariable.clsBusStatus.iBusPaperPeople--;
	  				
	  				SendMsg("SpecialInit", "Success");

	  				mThread_TicketSpecialDownCon = new Thread(runTicketSpecialDownCon);
	  				mThread_TicketSpecialDownCon.start();
	  				
	  				mThread_UpdatePeopleConSpecial = new Thread(runUpdatePeopleConSpecial);
	  				mThread_UpdatePeopleConSpecial.start();	
	  				
	  				if (!ConTicketCheckSpecial) {
						ConTicketCheckSpecial = true;
					}
	 		    }else{
	 		    	mp24.start();
	 		    	if (!ConTicketCheckSpecial) {
						ConTicketCheckSpecial = true;
					}
	 		    }
		}else
		{
			SendMsg("NecFail", "票證處理中  請稍後...");
			mp23.start();
		}
	}
	
	private void ChkEmpID() 
	{
		// ConTicketCheck stays false until EmpUpCar or EmpDownCar finishes and sets it back to
		// true.
		if (ConTicketCheck) 
		{
			ConTicketCheck = false;
			int iDatalen = globalVariable.clsBarCodeScan.iDatalen;						
			String StrID = new String(globalVariable.clsBarCodeScan.rxData).trim();
			LogID =  new String(globalVariable.clsBarCodeScan.rxData).trim();
			Log.d("tony","id:"+StrID);
			
			// An index of -1 means this ID has no entry in the list, so the scan counts as
			// boarding. Otherwise it counts as alighting.
			int iIndex = globalVariable.clsTicket.SeekTicketEmpl(StrID);
			if (iIndex == -1) {				
				mThread_EmpUp = new Thread(runEmpUp);
				mThread_EmpUp.start();
				EmpUpCar(StrID);
			}else{				
				mThread_EmpDown = new Thread(runEmpDown);
				mThread_EmpDown.start();
				EmpDownCar(StrID,iIndex);
			}			
		}else {
			mThread_Wait= new Thread(runWait);
			mThread_Wait.start();
			SendMsg("NecFail", "票證處理中  請稍後...");
			mp23.start();
		  }
	}
	
	
private void ChkEmpIDDVR() 
{
		// This path sets the busy flag without first checking it. The flag is reset by EmpUpCar or
		// EmpDownCar.
		ConTicketCheck = false;
		String StrID = globalVariable.DVRBarCodeValue;		
		LogID =  globalVariable.DVRBarCodeValue;
		Log.d("tony","id:"+StrID);
		
		int iIndex = globalVariable.clsTicket.SeekTicketEmpl(StrID);
		if (iIndex == -1) {				
				mThread_EmpUp = new Thread(runEmpUp);
				mThread_EmpUp.start();
				EmpUpCar(StrID);
			}else{				
				mThread_EmpDown = new Thread(runEmpDown);
				mThread_EmpDown.start();
				EmpDownCar(StrID,iIndex);
			}			
}

	
	private void EmpUpCar(String StrID){

		List<NameValuePair> params_Wz = new ArrayList<NameValuePair>();
		params_Wz.add(new BasicNameValuePair("USER_ID", StrID));
		
	    String UserName = "NULL";  	    
	    String strXML = globalVariable.GetNewWebService("MDT_USER.asmx/GetUserName", params_Wz);
	    // A null reply is treated as a network failure. Nothing is counted, and the busy flag is
	    // released.
	    if (strXML != null) 
	    {
	   	    Element root = globalVariable.GetXML(strXML);

	   	    NodeList nodesVoucher = root.getElementsByTagName("Result");
	   	
	   	    Element eVoucher = (Element) nodesVoucher.item(0);
	   	    String ReturnCode = eVoucher.getAttribute("ReturnCode");
	   	    if (ReturnCode.equals("1")) 	   		    
	   	    {
	            NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
	   			Element eRuns = (Element) nodesRuns.item(0);
	   	
	   			UserName = eRuns.getAttribute("USER_NAME");
	   	    } 

		    // Only an empty USER_NAME is rejected. If ReturnCode is not "1", UserName keeps its
		    // initial "NULL".
		    if (UserName.equals("")) 
			{
				SendMsg("TicketEmpFail", "查無此員工,請重新操作.");
				mp12.start();				
			}else 
		  {
			    mp10.start();
			    
				globalVariable.clsBusStatus.iTotPeople ++;
				globalVariable.clsBusStatus.iBusPeople ++;
			    
			    ClassTicketEmpl CTE = new ClassTicketEmpl();
				     
			    sdfEmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    // Timestamps are always formatted in GMT+08:00, whatever the device zone is.
			    sdfEmp.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		     	dtEmp = new Date();
		     	String strDate;
		     	
		    	if (globalVariable.isDateCorrect) 
		    	{
					strDate = sdfEmp.format(dtEmp.getTime());
				}else
			    {
					// When the device date is not trusted, the date part is replaced by
					// strTodayDate. The time is kept from the first space onward.
					strDate = globalVariable.strTodayDate +" "+ sdfEmp.format(dtEmp.getTime()).substring(sdfEmp.format(dtEmp.getTime()).indexOf(" "));
			    }
		     	
		    	CTE.strUserID = StrID;
		    	CTE.strUserName = UserName;
		     	CTE.dtUp = strDate;
		     	CTE.strID起站 = globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID;
		    	//+增加一筆員工資料到LisOfEmpl
		     	globalVariable.clsTicket.AddTicketEmpl(CTE);
		     	
		     	// The new entry's index is read back with SeekTicketEmpl after it has been added,
		     	// not taken from the list size.
		     	UpIndex = globalVariable.clsTicket.SeekTicketEmpl(StrID);
		     	
		        Log.d("tony",""+UpIndex);
		        UpUserID = StrID;
		        
		        try 
		        {
		 			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/EmpNo.txt",true);	 			
		 			// Each line is "ID,name,timestamp,start station ID", appended with CRLF.
		 			mFileWriter.write(StrID +","+UserName+","+ strDate +","+globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID+ "\r\n");
		 			mFileWriter.close();
		 	 	} catch (IOException e) {
		 			e.printStackTrace();
		 	 	}
		    	
		        int iColor = -1;
				String strMsg = String.format("員工證: %s  ...上車", UserName);
		   	
				mThread_EmpUpCar = new Thread(runEmpUpCar);
				mThread_EmpUpCar.start();	
				
		  		//加入列印
		 		Thread mThread = new Thread(runTicket);
		 		mThread.start();
		   			            
		 		mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
		 		mThread_UpdateBusStatus.start();
				
				SendMsg("ShowMsg", strMsg, iColor);
		   }
		    
	    	ConTicketCheck = true;
	    }else {
				SendMsg("TicketEmpFail", "網路不穩,請重新操作.");
				ConTicketCheck = true;
	          }
	}
	
	private void EmpDownCar(String StrID,int iIndex){
		
		mp11.start();
		
		// Alighting lowers only iBusPeople. iTotPeople, raised on boarding, is left unchanged.
		globalVariable.clsBusStatus.iBusPeople --;
		ClassTicketEmpl CTE = globalVariable.clsTicket.listOfTE.get(iIndex);
		String strName = CTE.strUserName;
        
        int iColor = -1;		
		String strMsg = String.format("員工證: %s  ...下車", strName);
        
        // DownIndex is set before the threads below are started.
        DownIndex = iIndex;
        
   		mThread_EmpDownCar = new Thread(runEmpDownCar);
		mThread_EmpDownCar.start();
		
  		//加入列印
 		Thread mThread = new Thread(runTicket);
 		mThread.start();
   			            
 		mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
 		mThread_UpdateBusStatus.start();
		
		SendMsg("ShowMsg", strMsg, iColor);
    	ConTicketCheck = true;   	
	}
	
	
	
}
