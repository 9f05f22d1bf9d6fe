/*
 * Compares the bus number and driver in local config with the values held in the LRM fields, and
 * reports trip counters to web services. UpdateLRM calls Sleep(60000) on the caller's thread and
 * then starts a thread. That thread posts a ticket and passenger record to
 * MDT_Ticket.asmx/AddTicketElec, retrying every 6 seconds until a reply arrives. CompareToLRM acts
 * only when both config values are set. It clears isBusNoDriverUpdate on any mismatch. For a
 * driver mismatch it also starts a thread that looks up the LRM driver's name, adopts that driver
 * into the SD config and saves it.
 */
package com.pelledor.bms;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//回傳車牌、駕駛用的
public class ClassCheckBusNoDriver {
	private GlobalVariable globalVariable ;
	private Thread SaveThread = null ;
	
	public ClassCheckBusNoDriver(GlobalVariable global){
		globalVariable = global ;
		
	}
	
	public void UpdateLRM(){
    	// This delay runs on the caller's thread before the sender exists, so whatever Sleep does
    	// lands on the caller.
    	globalVariable.Sleep(60000);
    	// Each call starts a new thread and overwrites SaveThread, even when an earlier sender is
    	// still retrying.
    	SaveThread = new Thread (runSaveLRM);
    	SaveThread.start();
		
	}	
	
	
	
	
	   private Runnable runSaveLRM = new Runnable() {
	        public void run() {
	        	
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	            Date dt=new Date();
	            String strDate;   
	            if (globalVariable.isDateCorrect){
	            	strDate = sdf.format(dt.getTime()); 
	            }
	            else {
	            	// Without a trusted clock date, strTodayDate supplies the date and the clock
	            	// supplies only the time after the first space, such as "14:05:09".
	            	strDate = globalVariable.strTodayDate+" "+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" ") + 1);           
	            } 

       	    	List <NameValuePair> params = new ArrayList <NameValuePair>();
       	    	params.add(new BasicNameValuePair("VPK", globalVariable.strBusVPK));
       	    	params.add(new BasicNameValuePair("Ticket_Time", strDate));
       	    	params.add(new BasicNameValuePair("LINE_A_NO", globalVariable.LRMRoute));
       	    	params.add(new BasicNameValuePair("BUS_NO", globalVariable.LRMBusNo));
       	    	params.add(new BasicNameValuePair("Direction", globalVariable.LRMRouteDirection));
       	    	params.add(new BasicNameValuePair("Login", globalVariable.LRMLoginState));  
       	    	params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId));  
       	    	params.add(new BasicNameValuePair("Geton_Counter", globalVariable.LRMUpCarNum));  
       	    	params.add(new BasicNameValuePair("Getoff_Counter", globalVariable.LRMDownCarNum));  
       	    	params.add(new BasicNameValuePair("Remaining_Counter", globalVariable.LRMInBusNum));  
       	    	// Card counts and amounts, and the welfare counter, are always sent as "0". Only
       	    	// the welfare amount, token and ticket values come from the LRM fields.
       	    	params.add(new BasicNameValuePair("Card_Counter_Adult", "0"));  
       	    	params.add(new BasicNameValuePair("Card_Money_Adult", "0"));  
        	    params.add(new BasicNameValuePair("Card_Counter_Half", "0"));  
        	    params.add(new BasicNameValuePair("Card_Money_Half", "0"));  
        	    params.add(new BasicNameValuePair("Card_Counter_Student", "0"));  
        	    params.add(new BasicNameValuePair("Card_Money_Student", "0"));     
        	    params.add(new BasicNameValuePair("Welfare_Counter", "0"));  
        	    params.add(new BasicNameValuePair("Welfare_Money", globalVariable.LRMSocialWelfareMoney));  
        	    params.add(new BasicNameValuePair("Token_Counter", globalVariable.LRMTokenNum));  
        	    params.add(new BasicNameValuePair("Token_Money", globalVariable.LRMTokenMoney));  
        	    params.add(new BasicNameValuePair("Ticket_Counter", globalVariable.LRMTicketNum));  
        	    params.add(new BasicNameValuePair("Ticket_Money", globalVariable.LRMTicketMoney)); 
          	    params.add(new BasicNameValuePair("BUS_STOP", globalVariable.LRMStationName));  

            
                String strXML = null;
                while (strXML == null){
                	// While isConnecting is above 5, no request is made and the loop just waits 6
                	// seconds and checks again. The thread ends only after a non-null reply.
                	if (globalVariable.isConnecting <= 5){
                		strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketElec", params);
                	}
                	if (strXML == null){
                		Thread.yield();
                		globalVariable.SleepMain (6000);
                	}	
                } 	  
	           
	        }
	   };
	   
	   public void CompareToLRM(){
		   // If either the configured bus number or the driver id is empty, nothing is compared or
		   // changed.
		   if ((!globalVariable.clsConfig.cfgEMMC.strBusNo.equals(""))&&(!globalVariable.clsConfig.cfgSD.strDriID.equals(""))){
			   	Log.d("tony", "CompareToLRM");
		        if (!globalVariable.clsConfig.cfgEMMC.strBusNo.equals(globalVariable.LRMBusNo)){
		          // A bus-number mismatch only clears the flag, and nothing in this class sets it
		          // back to true.
		          globalVariable.isBusNoDriverUpdate = false ; 
		          Log.d("tony", "車號不同,將進行更新");
		        }
		        if (!globalVariable.clsConfig.cfgSD.strDriID.equals(globalVariable.LRMDriverId)){
		          globalVariable.isBusNoDriverUpdate = false ; 
          	      // Only a driver mismatch starts the name lookup; the lookup uses the LRM driver
          	      // id.
          	      Thread DriverThread = new Thread(runGetName);
          	      DriverThread.start();
		          Log.d("tony", "駕駛id不同,將進行更新");
		        }	
		   }
	   }
	   
	   private Runnable runGetName = new Runnable() {
	        public void run() {
         	   List <NameValuePair> params = new ArrayList <NameValuePair>(); 
         	   params.add(new BasicNameValuePair("USER_ID", globalVariable.LRMDriverId)); 
               // The lookup is tried once: a null reply leaves the config unchanged, with no
               // retry.
               String strXML = globalVariable.GetNewWebService("MDT_USER.asmx/GetUserName", params);
               if (strXML != null){
		            Document doc = globalVariable.GetXML(strXML).getOwnerDocument();

		            NodeList nodesVoucher = doc.getElementsByTagName("Result");
		            Element eVoucher = (Element)nodesVoucher.item(0);
		            // Only ReturnCode "1" is accepted, and then the USER_NAME of the first Item
		            // becomes the driver name.
		            if (eVoucher.getAttribute("ReturnCode").equals("1")){		            	
		            	NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
		            	String UserName = ((Element)nodesRuns.item(0)).getAttribute("USER_NAME");	
		           	 	globalVariable.clsConfig.cfgSD.strDriName = UserName ;
		           	 	// Copying the LRM id into the config makes the next CompareToLRM find the
		           	 	// ids equal, and SaveConfigSD stores both values.
		           	 	globalVariable.clsConfig.cfgSD.strDriID = globalVariable.LRMDriverId;
		           	 	globalVariable.clsConfig.cfgSD.SaveConfigSD();
		            }
               }
           
	        }
	   };
	   
  
	
}
