package com.pelledor.bms;

import android.app.Activity;
import android.util.Log;
import java.io.File;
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

/**
 * Holds the runnable that opens a voucher with the web service and loads the returned stops into
 * globalVariable.
 */
public class TaskCloseActivity extends Activity {
    private GlobalVariable globalVariable;
	//開啟票證
	private Runnable runVoucherOpen=new Runnable() {
    	@Override
    	public void run() {
    		int iIndex=0;
    		String StrBusNo="",StrUserID="";
    		String strDate="";
    		Log.d("tony","runVoucherOpen");

    		iIndex=globalVariable.clsVaoucher.iIndex;
    		StrBusNo=globalVariable.clsConfig.cfgEMMC.strBusNo;
    		StrUserID=globalVariable.clsConfig.cfgSD.strDriID;

    		// The record thread starts before the request and runs alongside it.
    		new Thread(runRecordVoucherOpen).start();
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		// This is a fixed GMT+08:00 offset, independent of the device time zone.
    		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    		SimpleDateFormat sdf4 = new SimpleDateFormat("HHmm");
    		sdf4.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    		Date dt=new Date();
    		if(globalVariable.isDateCorrect)
    		{
    			
    			strDate=sdf.format(dt.getTime());  
    			
    		}
    		else
    		{
    			// When isDateCorrect is false, the date comes from strTodayDate and only the time
    			// comes from the clock. The substring starts at the space and keeps it, so a clock
    			// reading of 08:30:00 appends " 08:30:00" after strTodayDate and its own space.
    			strDate=globalVariable.strTodayDate+" "+sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
    		}
    		List<NameValuePair> params = new ArrayList<NameValuePair>();
    		
    		// "R" is sent as Direction false and anything else as true. The reply maps Direction
    		// "true" back to "R".
    		if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
    		{
    			params.add(new BasicNameValuePair("Direction", "false"));
    		} 
    		else
    		{
    			params.add(new BasicNameValuePair("Direction", "true"));
    		}
    		
    		// A non-empty LRM value takes precedence over the configured bus number or driver ID.
    		if(globalVariable.LRMBusNo.equals(""))
    		{
    			params.add(new BasicNameValuePair("bus_no", StrBusNo));
    		}
    		else
    		{
    			Log.d("tony","test");
    			params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
    		}
    		if(globalVariable.LRMDriverId.equals(""))
    		{
    			params.add(new BasicNameValuePair("emp_ID", StrUserID));
    		}
    		else
    		{
    			params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
    		}
    		
    		params.add(new BasicNameValuePair("SubRouteName", globalVariable.clsVaoucher.cbs[0].str路線編號));
    		params.add(new BasicNameValuePair("departure_time", strDate));
    		
    		params.add(new BasicNameValuePair("signin_mileage", globalVariable.OBDTotalKM));
    		params.add(new BasicNameValuePair("remark", globalVariable.RemarkMsg));
    		
    		TIME_RESET();
    		String strXML=null;
    		//串接Web Service
    		int iTryCount=0;
    		// At most three calls that return null are allowed, and every pass, success included,
    		// ends with Sleep(1000). A response that gives no root sets strXML back to null so the
    		// call runs again; only null responses count toward the three.
    		while(strXML==null&&iTryCount<3)
    		{
        		strXML=globalVariable.GetNewTCWebService("MDT_Voucher.asmx/OpenVoucherCityBus",params);
        		Log.d("tony", "open strXML:"+strXML);
    			
        		if(strXML!=null)
        		{
        			//若回傳不為空後，做相應傳送資料
        			Element root = globalVariable.GetXML(strXML);
        			if(root!=null)
        			{
        				
        				int iCount=0;        				
            			
        				NodeList nodesVoucher;
        				// Only the first Result element is read, and its ReturnCode decides the
        				// outcome.
        				nodesVoucher = root.getElementsByTagName("Result");
		                Element eVoucher = (Element)nodesVoucher.item(0);
        				String ReturnCode=eVoucher.getAttribute("ReturnCode");
        				ReturnCode.equals("-116");
        				// Four known error codes each start their own record thread and report
        				// failure. Every other code is taken as a successful open.
        				if(ReturnCode.equals("-101"))
        				{
        					new Thread(runRecordVoucherOpen1).start();
    	        			SendMsg("VoucherOpenFail","開班時間重複,請重新操作");
        				}
        				else if(ReturnCode.equals("-109"))
        				{
        					new Thread(runRecordVoucherOpen2).start();        					        					
    	        			SendMsg("VoucherOpenFail","車號不存在");
        				}
        				else if(ReturnCode.equals("-111"))
        				{
        					new Thread(runRecordVoucherOpen3).start();        					        					
    	        			SendMsg("VoucherOpenFail","司機不存在");
        				}
        				else if(ReturnCode.equals("-110"))
        				{
        					new Thread(runRecordVoucherOpen4).start(); 
        					SendMsg("VoucherOpenFail","路線不存在");
        				}
        				else
        				{
        					//開班成功
            				NodeList nodesRuns;
    		                nodesRuns = eVoucher.getElementsByTagName("Item");
    		                
    		                iCount=  nodesRuns.getLength();
    		                // The stop count is the number of Item elements under Result; it is
    		                // later written into the voucher record file.
    		                globalVariable.iStationCount=nodesRuns.getLength();
    		                Log.d("tony", "globalVariable.iStationCount:"+globalVariable.iStationCount);
	        				for(int i=0;i<iCount;i++)
	        				{       						
	        					
			        			Element eRuns= (Element)nodesRuns.item(i);
			        			// The first Item also carries voucher-level data: the vpk and the
			        			// passenger and money counts.
			        			if(i==0)
			        			{
			        				globalVariable.strBusVPK=eRuns.getAttribute("vpk");	
			        				Log.d("tony","vpk:"+eRuns.getAttribute("vpk"));
			        				Log.d("tony", "globalVariable.strBusVPK:"+globalVariable.strBusVPK);
			        				// parseInt throws on an empty or non-numeric attribute and
			        				// nothing here catches it, so the runnable ends before any
			        				// stop is stored.
			        				globalVariable.clsBusStatus.iBusPeople=Integer.parseInt(eRuns.getAttribute("PEOPLE"));
			        				globalVariable.clsBusStatus.iBusPaperPeople=Integer.parseInt(eRuns.getAttribute("BUS_PASSENGER_PAPER"));
			        				globalVariable.clsBusStatus.iBusMoney=Integer.parseInt(eRuns.getAttribute("BUS_MONEY_PAPER"));
			        				// Both ticket attributes must be present; if either is empty,
			        				// the earlier ticket counts are kept.
			        				if((!eRuns.getAttribute("BUS_PASSENGER_TICKET").equals(""))&&(!eRuns.getAttribute("BUS_MONEY_TICKET").equals("")))
			        				{
			        					globalVariable.clsBusStatus.iBusTicketPeople=Integer.parseInt(eRuns.getAttribute("BUS_PASSENGER_TICKET"));
			        					globalVariable.clsBusStatus.iBusTicketMoney=Integer.parseInt(eRuns.getAttribute("BUS_MONEY_TICKET"));
			        				}
			        				else
			        				{
			        					Log.d("tony", "回數票測試");
			        				}
			        				
			        				globalVariable.clsVaoucher.cbs[i].str路線編號=eRuns.getAttribute("SubRouteName");
			        				if(eRuns.getAttribute("Direction").equals("true"))
			        				{
			        					globalVariable.clsVaoucher.cbs[i].str往返="R";
			        				}
			        				else
			        				{
			        					globalVariable.clsVaoucher.cbs[i].str往返="F";
			        				}
			        				
			        				// A failed mkdirs is ignored here; the FileWriter below then
			        				// throws and the error is logged.
			        				try {

				        				// The folder path is built from cbs[0]'s route and
				        				// direction, which were set just above from this first
				        				// Item. Those two assignments must stay before the path is
				        				// built.
				        				File dir = new File("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返);
				        				if(!dir.exists()) {
				        				dir.mkdirs();
				        				}
				    	        		}catch(Exception e) {
				    
				    	        		}
			        				try {
			    	        			
			    	        			// Opening with append false empties the stop file once per
			    	        			// successful open. Each Item below then appends one line,
			    	        			// so the file ends with exactly one line per Item in this
			    	        			// response.
			    	        			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返+"/"+"StopIDSaveNew.txt",false);
					        			mFileWriter.write("");	        			
					        			mFileWriter.close();	        			
					            		}catch(IOException e) {
					            			e.printStackTrace();
					            			Log.d("tony", "RouteSave error:"+e);
					            	}					            	
			        				
			        			}
			        			
		        				globalVariable.clsVaoucher.cbs[i].str路線編號=eRuns.getAttribute("SubRouteName");
			        			globalVariable.clsVaoucher.cbs[i].strRouteID=eRuns.getAttribute("RouteID");
			        			globalVariable.clsVaoucher.cbs[i].strRouteUID=eRuns.getAttribute("RouteUID");
			        			// A missing branch is stored as "0".
			        			if(eRuns.getAttribute("branch").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strRouteBranch="0";
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strRouteBranch=eRuns.getAttribute("branch");
			        			}
			        			globalVariable.clsVaoucher.cbs[i].str起站=eRuns.getAttribute("Start_Station_Name");
			        			globalVariable.clsVaoucher.cbs[i].str起站ID=eRuns.getAttribute("Start_StopID");
			        			globalVariable.clsVaoucher.cbs[i].str迄站=eRuns.getAttribute("End_Station_Name");
			        			globalVariable.clsVaoucher.cbs[i].str迄站ID=eRuns.getAttribute("End_StopID");
			        			
			        			if(eRuns.getAttribute("Direction").equals("true"))
		        				{
		        					globalVariable.clsVaoucher.cbs[i].str往返="R";
		        				}
		        				else
		        				{
		        					globalVariable.clsVaoucher.cbs[i].str往返="F";
		        				}
			        			
			        			globalVariable.clsVaoucher.cbs[i].str站序=eRuns.getAttribute("seq");
			        			globalVariable.clsVaoucher.cbs[i].str站名=eRuns.getAttribute("station_fullname");
			        			
			        			globalVariable.clsVaoucher.cbs[i].strE站名=eRuns.getAttribute("station_english");
			        			globalVariable.clsVaoucher.cbs[i].str站點代號=eRuns.getAttribute("Station_ID1");
			        			globalVariable.clsVaoucher.cbs[i].str站點代號1=eRuns.getAttribute("Station_ID2");
			        			globalVariable.clsVaoucher.cbs[i].str站點代號2=eRuns.getAttribute("Station_ID3");
			        			globalVariable.clsVaoucher.cbs[i].str站點代號3=eRuns.getAttribute("Station_ID4");
			        			globalVariable.clsVaoucher.cbs[i].strStopID=eRuns.getAttribute("StopID");
			        			globalVariable.clsVaoucher.cbs[i].strStopUID=eRuns.getAttribute("StopUID");
			        			globalVariable.clsVaoucher.cbs[i].strLati=eRuns.getAttribute("Latitude");
			        			globalVariable.clsVaoucher.cbs[i].strLong=eRuns.getAttribute("Longitude");
			        			
			        			// Missing get-in or arrival coordinates fall back to the stop's
			        			// own Latitude and Longitude.
			        			if(eRuns.getAttribute("getin_latitude").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLati1=eRuns.getAttribute("Latitude");
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLati1=eRuns.getAttribute("getin_latitude");
			        			}
			        			if(eRuns.getAttribute("getin_longitude").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLong1=eRuns.getAttribute("Longitude");
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLong1=eRuns.getAttribute("getin_longitude");
			        			}
			        			if(eRuns.getAttribute("arrival_latitude").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLati2=eRuns.getAttribute("Latitude");
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLati2=eRuns.getAttribute("arrival_latitude");
			        			}
			        			if(eRuns.getAttribute("arrival_longitude").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLong2=eRuns.getAttribute("Longitude");
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].strLong2=eRuns.getAttribute("arrival_longitude");
			        			}
			        			// Missing distances default to 150 for arrival and 40 for get-in.
			        			if(eRuns.getAttribute("arrival_distance").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].InRadius2="150";
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].InRadius2=eRuns.getAttribute("arrival_distance");
			        			}
			        			if(eRuns.getAttribute("getin_distance").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].InRadius1="40";
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].InRadius1=eRuns.getAttribute("getin_distance");
			        			}
			        			if(eRuns.getAttribute("Boarding").equals(""))
			        			{
			        				globalVariable.clsVaoucher.cbs[i].Boarding="0";
			        			}
			        			else
			        			{
			        				globalVariable.clsVaoucher.cbs[i].Boarding=eRuns.getAttribute("Boarding");
			        			}
			        			
			        			//如果那邊沒回，也要更改
			        			try
			        			{
			        				// DOM getAttribute returns an empty string, not null, for a
			        				// missing attribute, so the empty test is what catches it.
			        				if(eRuns.getAttribute("outbound_flag").equals(""))
				        			{
				        				globalVariable.clsVaoucher.cbs[i].GetOffFlag="false";
				        			}
				        			else
				        			{
				        				globalVariable.clsVaoucher.cbs[i].GetOffFlag=eRuns.getAttribute("outbound_flag");
				        			}
			        			}
			        			catch(Exception e)
			        			{
			        				globalVariable.clsVaoucher.cbs[i].GetOffFlag="false";
			        			}
							
								try
			        			{
									// Integer.valueOf throws on an empty or non-numeric value, so
									// a missing seq_necessity gives -2.
									globalVariable.clsVaoucher.cbs[i].iCheckSeq=Integer.valueOf(eRuns.getAttribute("seq_necessity"));    
			        			}
			        			catch(Exception e)
			        			{
			        				globalVariable.clsVaoucher.cbs[i].iCheckSeq=-2;
			        			}				
			        			
		        				// An empty Platform, PTX_IP or PTX_Port leaves whatever cbs[i]
		        				// already held from an earlier voucher.
		        				if(!eRuns.getAttribute("Platform").equals(""))
		        				{
		        					globalVariable.clsVaoucher.cbs[i].Route_Platform=eRuns.getAttribute("Platform");
		        				}
		        				if(!eRuns.getAttribute("PTX_IP").equals(""))
		        				{
		        					globalVariable.clsVaoucher.cbs[i].Route_IP=eRuns.getAttribute("PTX_IP");
		        				}
		        				if(!eRuns.getAttribute("PTX_Port").equals(""))
		        				{
		        					try
		        					{
		        						globalVariable.clsVaoucher.cbs[i].Route_Port=Integer.valueOf(eRuns.getAttribute("PTX_Port"));   
		        					}
		        					catch(Exception e)
		        					{
		        						// A PTX_Port that is present but not a number falls back
		        						// to 50425.
		        						globalVariable.clsVaoucher.cbs[i].Route_Port=50425;
		        					}
		        				}
			        			
			        			// Whatever was parsed above, every stop leaves this point with
			        			// GetOffFlag "false" and iCheckSeq -2, and those are the values
			        			// written to the stop file.
			        			globalVariable.clsVaoucher.cbs[i].GetOffFlag="false";
			        			globalVariable.clsVaoucher.cbs[i].iCheckSeq=-2;
			        			
			        			try {
			        				
				        			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/"+globalVariable.clsVaoucher.cbs[0].str路線編號+"/"+globalVariable.clsVaoucher.cbs[0].str往返+"/"+"StopIDSaveNew.txt",true);
				        			// Fields are joined with "/" and nothing escapes it, so a
				        			// value containing "/" adds a field. The line ends in CRLF,
				        			// and any reader of this file depends on this exact field
				        			// order.
				        			mFileWriter.write(globalVariable.clsVaoucher.cbs[i].str路線編號+"/"+globalVariable.clsVaoucher.cbs[i].strRouteID+"/"+globalVariable.clsVaoucher.cbs[i].strRouteUID+"/"+globalVariable.clsVaoucher.cbs[i].strRouteBranch+"/"+
				        						globalVariable.clsVaoucher.cbs[i].str起站+"/"+globalVariable.clsVaoucher.cbs[i].str起站ID+"/"+globalVariable.clsVaoucher.cbs[i].str迄站+"/"+globalVariable.clsVaoucher.cbs[i].str迄站ID+
				        						"/"+globalVariable.clsVaoucher.cbs[i].str往返+"/"+
				        						globalVariable.clsVaoucher.cbs[i].str站序+"/"+globalVariable.clsVaoucher.cbs[i].str站名+"/"+globalVariable.clsVaoucher.cbs[i].strE站名+"/"+
				        						globalVariable.clsVaoucher.cbs[i].str站點代號+"/"+globalVariable.clsVaoucher.cbs[i].str站點代號1+"/"+globalVariable.clsVaoucher.cbs[i].str站點代號2+"/"+globalVariable.clsVaoucher.cbs[i].str站點代號3+
				        						"/"+globalVariable.clsVaoucher.cbs[i].strStopID+"/"+globalVariable.clsVaoucher.cbs[i].strStopUID+"/"+globalVariable.clsVaoucher.cbs[i].strLati+"/"+globalVariable.clsVaoucher.cbs[i].strLong+
				        						"/"+globalVariable.clsVaoucher.cbs[i].strLati1+"/"+globalVariable.clsVaoucher.cbs[i].strLong1+
				        						"/"+globalVariable.clsVaoucher.cbs[i].strLati2+"/"+globalVariable.clsVaoucher.cbs[i].strLong2+
				        						"/"+globalVariable.clsVaoucher.cbs[i].InRadius2+"/"+globalVariable.clsVaoucher.cbs[i].InRadius1+
				        						"/"+globalVariable.clsVaoucher.cbs[i].Route_Platform+"/"+globalVariable.clsVaoucher.cbs[i].Route_IP+"/"+
				        						globalVariable.clsVaoucher.cbs[i].Route_Port+"/"+
				        						globalVariable.clsVaoucher.cbs[i].iCheckSeq+"/"+globalVariable.clsVaoucher.cbs[i].GetOffFlag+
				        						"/"+globalVariable.clsVaoucher.cbs[i].Boarding+
				        						"\r\n");
			        				
				        			mFileWriter.close();	        			
				        			
			            		}catch(IOException e) {
			            			e.printStackTrace();
			            			Log.d("tony", "RouteSave error:"+e);
			            		}
			            		// A stored open time other than "0" is written back unchanged.
			            		// Otherwise the current open is written and also copied into the
			            		// strTempOpen fields. This file is rewritten on every loop pass,
			            		// once per stop.
			            		if(!globalVariable.strTempOpenDateTime.equals("0"))
			            		{
			            			try {
					        			
					        			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt",false);
					        			mFileWriter.write(globalVariable.strTempOpenDateTime+","+globalVariable.strTempOpenRoute+","+globalVariable.strTempOpenDirection+","+globalVariable.strTempOpenempID+","+
					        					globalVariable.iStationCount+","+
					        					globalVariable.strBusVPK+","+
					        					globalVariable.strBusVPKUUID+","+
					        					"false");	        			
					        			mFileWriter.close();	        			
					            	}catch(IOException e) {
					            			e.printStackTrace();
		            					Log.d("tony", "VoucherRecord error:"+e);
					            	}
			            		}//if
			            		else
			            		{
			            			if(globalVariable.clsVaoucher.cbs[0].str往返.equals("R"))
			        				{
			            				if(!globalVariable.strTempOpenDateTime.equals(strDate))
					        			{
					        				globalVariable.strTempOpenDateTime=strDate;
					        			}				        					        					        		
					        			if(!globalVariable.strTempOpenRoute.equals(globalVariable.clsVaoucher.cbs[0].str路線編號))
					        			{
					        				globalVariable.strTempOpenRoute=globalVariable.clsVaoucher.cbs[0].str路線編號;
					        			}				        					        					        					        					        					    		        			
					        				// Only "false" or "0" is switched to "true"; any other
					        				// stored value is kept, while the line written below
					        				// always says "true".
					        				if(globalVariable.strTempOpenDirection.equals("false")||globalVariable.strTempOpenDirection.equals("0"))
					        				{
					        					globalVariable.strTempOpenDirection="true";
					        				}					        							
					        			if(!globalVariable.strTempOpenempID.equals(StrUserID))
					        			{
					        				globalVariable.strTempOpenempID=StrUserID;
					        			}					        			
						        			try {
							        			
							        			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt",false);
							        			mFileWriter.write(strDate+","+globalVariable.clsVaoucher.cbs[0].str路線編號+","+"true"+","+StrUserID+","+
							        					globalVariable.iStationCount+","+
							        					globalVariable.strBusVPK+","+
							        					globalVariable.strBusVPKUUID+","+
							        					"false");	        			
							        			mFileWriter.close();	        			
							        			
							            		}catch(IOException e) {
							            			e.printStackTrace();
							            			Log.d("tony", "VoucherRecord error:"+e);
							            		}
			        				}//true
			            			else
			        				{
			        					if(!globalVariable.strTempOpenDateTime.equals(strDate))
					        			{
					        				globalVariable.strTempOpenDateTime=strDate;
					        			}
					        			if(!globalVariable.strTempOpenRoute.equals(globalVariable.clsVaoucher.cbs[0].str路線編號))
					        			{
					        				globalVariable.strTempOpenRoute=globalVariable.clsVaoucher.cbs[0].str路線編號;
					        			}
					        			// Only "true" or "0" is switched to "false"; any other
					        			// stored value is kept, while the line written below
					        			// always says "false".
					        			if(globalVariable.strTempOpenDirection.equals("true")||globalVariable.strTempOpenDirection.equals("0"))
					        			{
					        				globalVariable.strTempOpenDirection="false";
					        			}
					        			if(!globalVariable.strTempOpenempID.equals(StrUserID))
					        			{
					        				globalVariable.strTempOpenempID=StrUserID;
					        			}	
					        			try {
						        			
						        			FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/VoucherRecordNew.txt",false);
						        			mFileWriter.write(strDate+","+globalVariable.clsVaoucher.cbs[0].str路線編號+","+"false"+","+StrUserID+","+
						        					globalVariable.iStationCount+","+
						        					globalVariable.strBusVPK+","+
						        					globalVariable.strBusVPKUUID+","+
						        					"false");	        			
						        			mFileWriter.close();	        			
						        			
						            		}catch(IOException e) {
						            			e.printStackTrace();
			            					Log.d("tony", "VoucherRecord error:"+e);
						            		}
			        				}//false
			            		}//else IF
			                }//for
			        		globalVariable.clsThread.ShowOpenWelcome();
			        		globalVariable.clsThread.PlayOpenVoucher(globalVariable.clsVaoucher.cbs[0].strRouteID, globalVariable.clsVaoucher.cbs[0].str路線編號, globalVariable.clsVaoucher.cbs[0].str起站, globalVariable.clsVaoucher.cbs[0].str迄站);
			        		globalVariable.clsThread.PlayOpenVoucherBE168(globalVariable.clsVaoucher.cbs[0].strRouteUID,
			        				globalVariable.clsVaoucher.cbs[0].str起站ID,
			        				globalVariable.clsVaoucher.cbs[0].str迄站ID);
			        		
			        		//在此指定要送訊息的平台
			        		if(globalVariable.clsVaoucher.cbs[0].Route_Platform.equals(globalVariable.clsSocket.NowSendPlatform))
			        		{
			        			//一樣不用改
			        			globalVariable.clsThread.startSendModifyRoute();
			        		}
			        		else
			        		{		        			
			        			// PreSendPlatform must take the old NowSendPlatform before
			        			// NowSendPlatform is overwritten below.
			        			if(!globalVariable.clsSocket.PreSendPlatform.equals(globalVariable.clsSocket.NowSendPlatform))
			        			{
			        				globalVariable.clsSocket.PreSendPlatform=globalVariable.clsSocket.NowSendPlatform;
			        			}
			        			if(!globalVariable.clsVaoucher.cbs[0].Route_Platform.equals(globalVariable.clsSocket.NowSendPlatform))
			        			{
			        				globalVariable.clsSocket.NowSendPlatform=globalVariable.clsVaoucher.cbs[0].Route_Platform;
			        			}
			        			
			        			// Only these two named platforms take the route's IP and port. Any
			        			// other platform keeps its stored endpoints, but
			        			// ChangeSendPlatform still runs.
			        			if(globalVariable.clsSocket.NowSendPlatform.equals("PTX"))
			        			{				        			
				        			if(!globalVariable.clsSocket.ServerIP.equals(globalVariable.clsVaoucher.cbs[0].Route_IP))
				        			{
				        				globalVariable.clsSocket.ServerIP=globalVariable.clsVaoucher.cbs[0].Route_IP;
				        			}
				        			if(globalVariable.clsSocket.ServerPort!=globalVariable.clsVaoucher.cbs[0].Route_Port)
				        			{
				        				globalVariable.clsSocket.ServerPort=globalVariable.clsVaoucher.cbs[0].Route_Port;
				        			}
				        		}
			        			else if(globalVariable.clsSocket.NowSendPlatform.equals("MaxWin"))
			        			{
			        				if(!globalVariable.clsSocket.ServerIP_MaxWin.equals(globalVariable.clsVaoucher.cbs[0].Route_IP))
				        			{
			        					globalVariable.clsSocket.ServerIP_MaxWin=globalVariable.clsVaoucher.cbs[0].Route_IP;
				        			}
				        			if(globalVariable.clsSocket.ServerPort_MaxWin!=globalVariable.clsVaoucher.cbs[0].Route_Port)
				        			{
				        				globalVariable.clsSocket.ServerPort_MaxWin=globalVariable.clsVaoucher.cbs[0].Route_Port;
				        			}
			        			}
			        			
			        			globalVariable.clsThread.ChangeSendPlatform();
			        			
			        			
			        		}
			        		
			        		// Both flags are turned on only after a successful open, before
			        		// GetRouteMiddle runs.
			        		if(!globalVariable.isCanSend0x0002)
			        		{
			        			globalVariable.isCanSend0x0002=true;
			        		}
			        		if(!globalVariable.isCanGetMiddle)
			        		{
			        			globalVariable.isCanGetMiddle=true;
			        		}
			        		globalVariable.clsThread.GetRouteMiddle();			        						        		
			        		SendMsg("VoucherOpen","");
			        		globalVariable.clsTS.StartSendClose();
	        				
        				}        				
        				
        			}//null
        			else
        			{
        				strXML=null;
        			}
        		}        		
        		else
        		{
        			iTryCount++;
        		}
        		globalVariable.Sleep(1000);
        		
    		}//while
    		// This is true only when all three calls returned null; the open then goes through
    		// runVoucherOpenNoNet instead.
    		if(iTryCount>2)
    		{
    			//開班失敗，單機
    			new Thread(runVoucherOpenNoNet).start();
    		}
    	}
    };    
    
}
