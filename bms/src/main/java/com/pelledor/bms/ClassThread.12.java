/*
 * Builds a bus status report from the shared GlobalVariable state on each run and posts it to the
 * InsertBusStatus web service. The runnable takes one of two near-identical paths, depending on
 * whether a longitude reading is present. With a fix it sends the live speed, trip distance and
 * coordinates; without one it sends zero speed, "0.0" distance and blank coordinates. If the post
 * returns null, the same parameters are queued through clsTS and appended as a comma-separated
 * line to a text file. If a reply comes back, its first Result/Item element supplies a server date
 * and a next update date, which are written back into shared state and the config.
 */
package com.pelledor.bms;
import android.util.Log;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClassThread {
	/**
	 * Shared application state: every value in the report comes from it, and every value taken
	 * from the reply goes back into it. It must be assigned before runTimer_GPS runs, because
	 * run() dereferences it on its first statement.
	 */
	private GlobalVariable globalVariable;
	/**
	 * Nodes of the last parsed reply: rootGPS is the document root, eVoucherGPS the first Result
	 * element, and eRunsGPS the first Item inside it, whose attributes carry the two dates.
	 */
	private Element rootGPS = null, eRunsGPS, eVoucherGPS;
	/**
	 * Node lists from which the first Result and the first Item are taken; each successful reply
	 * overwrites them.
	 */
	private NodeList nodesRunsGPS, nodesVoucherGPS;
	/**
	 * Scratch strings for date parsing. The Server fields hold the pieces of TODAY_DATE and the
	 * GPS fields those of next_updatetime, with month and day padded to two digits. They keep
	 * their last values between runs.
	 */
	private String strSpeed, strDate, UpdateDateGPS = "", YearGPS="", MonthGPS="", DateGPS="", UpdateDateServer = "", YearServer="", MonthServer="", DateServer="" ; 
	/**
	 * Current device time, taken fresh at the start of each branch.
	 */
	private Date dt1;
	/**
	 * Formatter for status_date. Its output must contain a space, because when the clock is not
	 * trusted only the part from the first space onward is kept.
	 */
	private SimpleDateFormat sdf1;

	// Posts the bus status to the server, saves it locally when the post fails,
	// and applies the server date and the next update time from the reply.
	private Runnable runTimer_GPS = new Runnable() {
		@Override
		public void run() {
			// A non-empty longitude is the only test for a fix; latitude is not checked. The
			// result is also published in isGPSOn for other readers of the shared state.
			if (!globalVariable.clsBusStatus.Gps_Long.equals("")) {
				Log.d("dana", "gps on");
				globalVariable.isGPSOn = true;	
				
				dt1 = new Date();
				// A trusted clock gives the whole formatted time. Otherwise the date part comes
				// from strTodayDate, which is set from the server reply below, and the time part
				// is the substring from the first space, leading space included. If sdf1 yields "A
				// B", the result is strTodayDate followed by " B".
				if(globalVariable.isDateCorrect)
					strDate = sdf1.format(dt1.getTime());
				else
					strDate = globalVariable.strTodayDate+" "+sdf1.format(dt1.getTime()).substring(sdf1.format(dt1.getTime()).indexOf(" "));								
			      
			    // The %d conversion needs Gps_Speed to be an integral type; String.format throws
			    // IllegalFormatConversionException for a floating value.
			    strSpeed = String.format("%d", globalVariable.clsBusStatus.Gps_Speed);
			    // params is what gets posted. The Temp variables mirror the same values for the
			    // CSV line written when the post fails, so a field change has to be made in both
			    // places.
			    List<NameValuePair> params = new ArrayList<NameValuePair>();	
			    // The Temp values follow the CSV column order, which differs from the post order.
			    // Trip distance is never recorded, and speed, latitude and longitude come last.
			    String TempBUS_NO, TempVPK, TempUSER_ID, TempDate, TempMDT_Status, TempBUS_KM, TempBUS_PASSENGER_ELEC, TempBUS_PASSENGER_PAPER, TempBUS_PASSENGER_TICKET, TempBUS_MONEY_ELEC, TempBUS_MONEY_PAPER, TempBUS_MONEY_TICKET, TempPEOPLE, TempAltitude, TempFixedMode, TempAccuracy, TempFixedStatus, TempTrackAngle, TempX_axis, TempY_axis, TempZ_axis, TempBUS_GPS_SPEED, TempLatitude, TempLongitude;
			    
			    // A non-empty LRMBusNo overrides the bus number from the EMMC config; an empty
			    // string means no override.
			    if(globalVariable.LRMBusNo.equals("")){
			    	params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
			    	TempBUS_NO = globalVariable.clsConfig.cfgEMMC.strBusNo;
			    }
				else{
					params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
					TempBUS_NO = globalVariable.LRMBusNo;
				}
					
				
				// Same override rule for the driver: LRMDriverId when non-empty, otherwise the
				// value from the SD config.
				if(globalVariable.LRMDriverId.equals("")){
					params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgSD.strDriID));
					TempUSER_ID = globalVariable.clsConfig.cfgSD.strDriID;
				}
				else{
					params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
					TempUSER_ID = globalVariable.LRMDriverId;
				}
				
				// A VPK of exactly "0" is replaced by strBusVPKUUID; any other value is sent
				// unchanged.
				if(globalVariable.strBusVPK.equals("0")){
					params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID)); 
					TempVPK = globalVariable.strBusVPKUUID;
				}
				else{
					params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK)); 
					TempVPK = globalVariable.strBusVPK;
				}
							  
				// MDT_status, BUS_KM, passenger_elec and money_elec are fixed constants in both
				// branches; only the paper and ticket counts and money come from clsBusStatus.
				params.add(new BasicNameValuePair("status_date", strDate)); 
				TempDate = strDate;
				params.add(new BasicNameValuePair("MDT_status", "true")); 
				TempMDT_Status = "true";
				params.add(new BasicNameValuePair("BUS_KM", "0")); 
				TempBUS_KM = "0";
				params.add(new BasicNameValuePair("passenger_elec", "0")); 
				TempBUS_PASSENGER_ELEC = "0";
				params.add(new BasicNameValuePair("passenger_paper", String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople))); 
				TempBUS_PASSENGER_PAPER = String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople);
				params.add(new BasicNameValuePair("passenger_ticket", String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople))); 
				TempBUS_PASSENGER_TICKET = String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople);
				params.add(new BasicNameValuePair("money_elec", "0")); 
				TempBUS_MONEY_ELEC = "0";
				params.add(new BasicNameValuePair("money_paper", String.valueOf(globalVariable.clsBusStatus.iBusMoney))); 
				TempBUS_MONEY_PAPER = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
				params.add(new BasicNameValuePair("money_ticket", String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney))); 
				TempBUS_MONEY_TICKET = String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney);
				params.add(new BasicNameValuePair("people", String.valueOf(globalVariable.clsBusStatus.iBusPeople))); 
				TempPEOPLE = String.valueOf(globalVariable.clsBusStatus.iBusPeople);
				params.add(new BasicNameValuePair("speed", strSpeed)); 
				TempBUS_GPS_SPEED = strSpeed;
				// trip_distance is posted but has no Temp counterpart, so it never reaches the
				// saved CSV line.
				params.add(new BasicNameValuePair("trip_distance", String.valueOf(globalVariable.strTripDistance))); 
				String.valueOf(globalVariable.strTripDistance);
				
				// Latitude and longitude are sent as the stored strings themselves, while the
				// numeric fields go through String.valueOf.
				params.add(new BasicNameValuePair("latitude", globalVariable.clsBusStatus.Gps_Lat)); 
				TempLatitude = globalVariable.clsBusStatus.Gps_Lat;
				params.add(new BasicNameValuePair("longitude", globalVariable.clsBusStatus.Gps_Long)); 
				TempLongitude = globalVariable.clsBusStatus.Gps_Long;
				params.add(new BasicNameValuePair("altitude", String.valueOf(globalVariable.clsBusStatus.Gps_Altitude))); 
				TempAltitude = String.valueOf(globalVariable.clsBusStatus.Gps_Altitude);
				params.add(new BasicNameValuePair("fixed_mode", String.valueOf(globalVariable.clsBusStatus.Gps_FixedMode))); 
				TempFixedMode = String.valueOf(globalVariable.clsBusStatus.Gps_FixedMode);
				params.add(new BasicNameValuePair("accuracy", String.valueOf(globalVariable.clsBusStatus.Gps_Accuracy))); 
				TempAccuracy = String.valueOf(globalVariable.clsBusStatus.Gps_Accuracy);
				params.add(new BasicNameValuePair("fixed_status", String.valueOf(globalVariable.clsBusStatus.Gps_FixedStatus))); 
				TempFixedStatus = String.valueOf(globalVariable.clsBusStatus.Gps_FixedStatus);
				params.add(new BasicNameValuePair("trackangle", String.valueOf(globalVariable.clsBusStatus.Gps_TrackAngle))); 
				TempTrackAngle = String.valueOf(globalVariable.clsBusStatus.Gps_TrackAngle);
				// The three axis readings come from mdt_Sensor_Gx, Gy and Gz and are sent as
				// X_axis, Y_axis and Z_axis.
				params.add(new BasicNameValuePair("X_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gx)));
				TempX_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gx);
				params.add(new BasicNameValuePair("Y_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gy)));
				TempY_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gy);
				params.add(new BasicNameValuePair("Z_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gz)));
				TempZ_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gz);
				
				Log.d("dana", params+"");
				
				String strXML;
				// While isShutdown is set, nothing is posted, queued or written, and this run's
				// report is dropped.
				if(!globalVariable.isShutdown) {
					// The result decides one of three outcomes: the marker "repeat", null for a
					// failed call, or reply XML to parse.
					strXML = globalVariable.GetGPSTCWebService("MDT_Bus.asmx/InsertBusStatus", params); 
					if (strXML == "repeat") {
						// 重複，不處理
						Log.d("dana", "repeat");
					} else if (strXML == null) {
						// isConnecting counts consecutive failed posts: each failure adds one, and
						// any parsed reply resets it to 0. Three failures and then a success give
						// 1, 2, 3, then 0.
						globalVariable.isConnecting++;
						// The same params list object is handed to the queue, so nothing may
						// modify it after this point.
						ClassSaveGPS CSG = new ClassSaveGPS();
						CSG.SaveGPSParams = params;
						globalVariable.clsTS.AddGPSData(CSG);
						try {
							// Opening with true appends, so each failure adds one CRLF-terminated
							// line and keeps earlier ones. The 24 columns are: bus, user, vpk,
							// date, MDT status, km, three passenger counts, three money values,
							// people, altitude, fix mode, accuracy, fix status, track angle, X, Y,
							// Z, speed, latitude, longitude.
							FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/GPSData.txt", true);
							
							mFileWriter.write(TempBUS_NO+","+TempUSER_ID+","+TempVPK+","+TempDate+","+TempMDT_Status+","+TempBUS_KM+","+TempBUS_PASSENGER_ELEC+","+TempBUS_PASSENGER_PAPER+","+TempBUS_PASSENGER_TICKET+","+TempBUS_MONEY_ELEC+","+TempBUS_MONEY_PAPER+","+TempBUS_MONEY_TICKET+","+TempPEOPLE+","+TempAltitude+","+TempFixedMode+","+TempAccuracy+","+TempFixedStatus+","+TempTrackAngle+","+TempX_axis+","+TempY_axis+","+TempZ_axis+","+TempBUS_GPS_SPEED+","+TempLatitude+","+TempLongitude+"\r\n");
							mFileWriter.close();
						} catch (IOException e) {
							// A write error is only printed; the copy queued through AddGPSData is
							// already in place.
							e.printStackTrace();
						}						
					} else {
						globalVariable.isConnecting = 0;
						// Only the first Item of the first Result is read; any later Result or
						// Item elements are ignored.
						rootGPS = globalVariable.GetXML(strXML);
						nodesVoucherGPS = rootGPS.getElementsByTagName("Result"); 
		    			eVoucherGPS = (Element) nodesVoucherGPS.item(0);
		    			nodesRunsGPS = eVoucherGPS.getElementsByTagName("Item"); 
		    			eRunsGPS = (Element) nodesRunsGPS.item(0);	
		    			
		    			// TODAY_DATE is split on its slashes and its first space. The year is
		    			// everything before the first "/", the month lies between the first and
		    			// last "/", and the day between the last "/" and the first space. A month
		    			// of "5" becomes "05", while a day of "12" stays as it is.
		    			if(!eRunsGPS.getAttribute("TODAY_DATE").equals("")){
		    				YearServer = eRunsGPS.getAttribute("TODAY_DATE").substring(0, eRunsGPS.getAttribute("TODAY_DATE").indexOf("/"));
		    				MonthServer = eRunsGPS.getAttribute("TODAY_DATE").substring(eRunsGPS.getAttribute("TODAY_DATE").indexOf("/")+1, eRunsGPS.getAttribute("TODAY_DATE").lastIndexOf("/"));		    				
		    				if(MonthServer.length()==1)
		    					MonthServer = "0"+MonthServer;
		    				DateServer = eRunsGPS.getAttribute("TODAY_DATE").substring(eRunsGPS.getAttribute("TODAY_DATE").lastIndexOf("/")+1, eRunsGPS.getAttribute("TODAY_DATE").indexOf(" "));
		    				if(DateServer.length()==1)
		    					DateServer = "0"+DateServer;
		    				// The server date is stored in three shapes: dashed in strTodayDate
		    				// (used above when the clock is not trusted), unseparated in
		    				// strTodayDate1, and slashed in strTodayDate2.
		    				UpdateDateServer = YearServer + "-" + MonthServer + "-" +DateServer;
		    				globalVariable.strTodayDate = YearServer + "-" + MonthServer + "-" +DateServer;
		    				globalVariable.strTodayDate1 = YearServer + MonthServer + DateServer;
		    				globalVariable.strTodayDate2 = YearServer + "/" + MonthServer + "/" +DateServer;
		    				Log.d("dana", "Server Date:"+globalVariable.strTodayDate);
		    			}
		    			// next_updatetime is split the same way as TODAY_DATE, but the pieces are
		    			// joined with no separators, which is the form compared with
		    			// clsConfig.UpdateDate.
		    			if(!eRunsGPS.getAttribute("next_updatetime").equals("")){
		    				YearGPS = eRunsGPS.getAttribute("next_updatetime").substring(0, eRunsGPS.getAttribute("next_updatetime").indexOf("/"));
		    				MonthGPS = eRunsGPS.getAttribute("next_updatetime").substring(eRunsGPS.getAttribute("next_updatetime").indexOf("/")+1, eRunsGPS.getAttribute("next_updatetime").lastIndexOf("/"));		    				
		    				if(MonthGPS.length()==1)
		    					MonthGPS = "0"+MonthGPS;
		    				DateGPS = eRunsGPS.getAttribute("next_updatetime").substring(eRunsGPS.getAttribute("next_updatetime").lastIndexOf("/")+1, eRunsGPS.getAttribute("next_updatetime").indexOf(" "));
		    				if(DateGPS.length()==1)
		    					DateGPS = "0"+DateGPS;
		    				UpdateDateGPS = YearGPS + MonthGPS + DateGPS;
		    				Log.d("dana", "gps update date:"+UpdateDateGPS);
		    				Log.d("dana", "globalVariable.clsConfig.UpdateDate:"+globalVariable.clsConfig.UpdateDate);
		    				
		    				// The config is saved only when the date differs from the stored one,
		    				// so a repeated next_updatetime causes no write.
		    				if(!UpdateDateGPS.equals(globalVariable.clsConfig.UpdateDate)){
		    					Log.d("dana", "update emmc");
		    					globalVariable.clsConfig.UpdateDate = UpdateDateGPS;
		    					globalVariable.clsConfig.SaveAppVerUpdateEmmc();
		    				}	    		    				
		    			}
		    			
					}
				}
			} else {
				//無gps
				Log.d("dana", "gps fail");
					 
					// Without a fix the device clock is always used for status_date, even when
					// isDateCorrect is false, unlike the branch above.
					globalVariable.isGPSOn = false;
					dt1 = new Date();	
					strDate = sdf1.format(dt1.getTime());
				      
				    List<NameValuePair> params = new ArrayList<NameValuePair>();	
				    String TempBUS_NO, TempVPK, TempUSER_ID, TempDate, TempMDT_Status, TempBUS_KM, TempBUS_PASSENGER_ELEC, TempBUS_PASSENGER_PAPER, TempBUS_PASSENGER_TICKET, TempBUS_MONEY_ELEC, TempBUS_MONEY_PAPER, TempBUS_MONEY_TICKET, TempPEOPLE, TempAltitude, TempFixedMode, TempAccuracy, TempFixedStatus, TempTrackAngle, TempX_axis, TempY_axis, TempZ_axis, TempBUS_GPS_SPEED, TempLatitude, TempLongitude;
				    
					if(globalVariable.LRMBusNo.equals("")){
						params.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
						TempBUS_NO = globalVariable.clsConfig.cfgEMMC.strBusNo;
					}
					else{
						params.add(new BasicNameValuePair("bus_no", globalVariable.LRMBusNo));
						TempBUS_NO = globalVariable.LRMBusNo;
					}
					
					
					if(globalVariable.LRMDriverId.equals("")){
						params.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgSD.strDriID));
						TempUSER_ID = globalVariable.clsConfig.cfgSD.strDriID;
					}
					else{
						params.add(new BasicNameValuePair("emp_ID", globalVariable.LRMDriverId));
						TempUSER_ID = globalVariable.LRMDriverId;
					}
					
					if(globalVariable.strBusVPK.equals("0")){
						params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPKUUID)); 
						TempVPK = globalVariable.strBusVPKUUID;
					}
					else{
						params.add(new BasicNameValuePair("vpk", globalVariable.strBusVPK)); 
						TempVPK = globalVariable.strBusVPK;
					}
								  
				    params.add(new BasicNameValuePair("status_date", strDate)); 
				    TempDate = strDate;
				    params.add(new BasicNameValuePair("MDT_status", "true")); 
				    TempMDT_Status = "true";
				    params.add(new BasicNameValuePair("BUS_KM", "0")); 
				    TempBUS_KM = "0";
				    params.add(new BasicNameValuePair("passenger_elec", "0")); 
				    TempBUS_PASSENGER_ELEC = "0";
				    params.add(new BasicNameValuePair("passenger_paper", String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople))); 
				    TempBUS_PASSENGER_PAPER = String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople);
				    params.add(new BasicNameValuePair("passenger_ticket", String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople))); 
				    TempBUS_PASSENGER_TICKET = String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople);
				    params.add(new BasicNameValuePair("money_elec", "0")); 
				    TempBUS_MONEY_ELEC = "0";
				    params.add(new BasicNameValuePair("money_paper", String.valueOf(globalVariable.clsBusStatus.iBusMoney))); 
				    TempBUS_MONEY_PAPER = String.valueOf(globalVariable.clsBusStatus.iBusMoney);
				    params.add(new BasicNameValuePair("money_ticket", String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney))); 
				    TempBUS_MONEY_TICKET = String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney);
				    params.add(new BasicNameValuePair("people", String.valueOf(globalVariable.clsBusStatus.iBusPeople))); 
				    TempPEOPLE = String.valueOf(globalVariable.clsBusStatus.iBusPeople);
				    // Speed, trip distance and coordinates become "0", "0.0" and empty strings.
				    // Altitude, accuracy, fix and axis values still take their stored readings.
				    params.add(new BasicNameValuePair("speed", "0")); 
				    TempBUS_GPS_SPEED = "0";
				    params.add(new BasicNameValuePair("trip_distance", "0.0")); 
				    
				    params.add(new BasicNameValuePair("latitude", "")); 
				    // The empty coordinates are written into the CSV too, leaving the last two
				    // columns blank.
				    TempLatitude = "";
				    params.add(new BasicNameValuePair("longitude", "")); 
				    TempLongitude = "";
				    params.add(new BasicNameValuePair("altitude", String.valueOf(globalVariable.clsBusStatus.Gps_Altitude))); 
				    TempAltitude = String.valueOf(globalVariable.clsBusStatus.Gps_Altitude);
				    params.add(new BasicNameValuePair("fixed_mode", String.valueOf(globalVariable.clsBusStatus.Gps_FixedMode))); 
				    TempFixedMode = String.valueOf(globalVariable.clsBusStatus.Gps_FixedMode);
				    params.add(new BasicNameValuePair("accuracy", String.valueOf(globalVariable.clsBusStatus.Gps_Accuracy))); 
				    TempAccuracy = String.valueOf(globalVariable.clsBusStatus.Gps_Accuracy);
				    params.add(new BasicNameValuePair("fixed_status", String.valueOf(globalVariable.clsBusStatus.Gps_FixedStatus))); 
				    TempFixedStatus = String.valueOf(globalVariable.clsBusStatus.Gps_FixedStatus);
				    params.add(new BasicNameValuePair("trackangle", String.valueOf(globalVariable.clsBusStatus.Gps_TrackAngle))); 
				    TempTrackAngle = String.valueOf(globalVariable.clsBusStatus.Gps_TrackAngle);
				    params.add(new BasicNameValuePair("X_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gx)));
				    TempX_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gx);
				    params.add(new BasicNameValuePair("Y_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gy)));
				    TempY_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gy);
				    params.add(new BasicNameValuePair("Z_axis", String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gz)));
				    TempZ_axis = String.valueOf(globalVariable.clsBusStatus.mdt_Sensor_Gz);
				    
				    String strXML;
					// Posting, queueing on failure and reply handling repeat the branch above, so
					// a change to one path must be mirrored in the other.
					if (!globalVariable.isShutdown) {
						strXML = globalVariable.GetGPSTCWebService("MDT_Bus.asmx/InsertBusStatus", params);
						if (strXML == "repeat") {
							// 重複，不處理
							Log.d("dana", "repeat");
						} else if (strXML == null) {
							// The failure count is shared with the branch above, so failures with
							// and without a fix add up together.
							globalVariable.isConnecting++;
							ClassSaveGPS CSG = new ClassSaveGPS();
							CSG.SaveGPSParams = params;
							globalVariable.clsTS.AddGPSData(CSG);							
							try {
								FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/GPSData.txt", true);
								
								mFileWriter.write(TempBUS_NO+","+TempUSER_ID+","+TempVPK+","+TempDate+","+TempMDT_Status+","+TempBUS_KM+","+TempBUS_PASSENGER_ELEC+","+TempBUS_PASSENGER_PAPER+","+TempBUS_PASSENGER_TICKET+","+TempBUS_MONEY_ELEC+","+TempBUS_MONEY_PAPER+","+TempBUS_MONEY_TICKET+","+TempPEOPLE+","+TempAltitude+","+TempFixedMode+","+TempAccuracy+","+TempFixedStatus+","+TempTrackAngle+","+TempX_axis+","+TempY_axis+","+TempZ_axis+","+TempBUS_GPS_SPEED+","+TempLatitude+","+TempLongitude+"\r\n");
								mFileWriter.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							globalVariable.isConnecting = 0;
							// Parsing is identical to the branch above, and the same instance
							// fields are overwritten.
							rootGPS = globalVariable.GetXML(strXML);
							nodesVoucherGPS = rootGPS.getElementsByTagName("Result"); 
			    			eVoucherGPS = (Element) nodesVoucherGPS.item(0);
			    			nodesRunsGPS = eVoucherGPS.getElementsByTagName("Item"); 
			    			eRunsGPS = (Element) nodesRunsGPS.item(0);	
			    			if(!eRunsGPS.getAttribute("TODAY_DATE").equals("")){
			    				YearServer = eRunsGPS.getAttribute("TODAY_DATE").substring(0, eRunsGPS.getAttribute("TODAY_DATE").indexOf("/"));
			    				MonthServer = eRunsGPS.getAttribute("TODAY_DATE").substring(eRunsGPS.getAttribute("TODAY_DATE").indexOf("/")+1, eRunsGPS.getAttribute("TODAY_DATE").lastIndexOf("/"));		    				
			    				if(MonthServer.length()==1)
			    					MonthServer = "0"+MonthServer;
			    				DateServer = eRunsGPS.getAttribute("TODAY_DATE").substring(eRunsGPS.getAttribute("TODAY_DATE").lastIndexOf("/")+1, eRunsGPS.getAttribute("TODAY_DATE").indexOf(" "));
			    				if(DateServer.length()==1)
			    					DateServer = "0"+DateServer;
			    				UpdateDateServer = YearServer + "-" + MonthServer + "-" +DateServer;
			    				// These three date strings feed the status_date of later runs
			    				// whenever isDateCorrect is false.
			    				globalVariable.strTodayDate = YearServer + "-" + MonthServer + "-" +DateServer;
			    				globalVariable.strTodayDate1 = YearServer + MonthServer + DateServer;
			    				globalVariable.strTodayDate2 = YearServer + "/" + MonthServer + "/" +DateServer;
			    				Log.d("dana", "Server Date:"+globalVariable.strTodayDate);
			    			}
			    			if(!eRunsGPS.getAttribute("next_updatetime").equals("")){
			    				YearGPS = eRunsGPS.getAttribute("next_updatetime").substring(0, eRunsGPS.getAttribute("next_updatetime").indexOf("/"));
			    				MonthGPS = eRunsGPS.getAttribute("next_updatetime").substring(eRunsGPS.getAttribute("next_updatetime").indexOf("/")+1, eRunsGPS.getAttribute("next_updatetime").lastIndexOf("/"));		    				
			    				if(MonthGPS.length()==1)
			    					MonthGPS = "0"+MonthGPS;
			    				DateGPS = eRunsGPS.getAttribute("next_updatetime").substring(eRunsGPS.getAttribute("next_updatetime").lastIndexOf("/")+1, eRunsGPS.getAttribute("next_updatetime").indexOf(" "));
			    				if(DateGPS.length()==1)
			    					DateGPS = "0"+DateGPS;
			    				UpdateDateGPS = YearGPS + MonthGPS + DateGPS;
			    				Log.d("dana", "gps update date:"+UpdateDateGPS);
			    				
			    				// Same comparison and save as above, without logging the
			    				// previously stored date.
			    				if(!UpdateDateGPS.equals(globalVariable.clsConfig.UpdateDate)){
			    					globalVariable.clsConfig.UpdateDate = UpdateDateGPS;
			    					globalVariable.clsConfig.SaveAppVerUpdateEmmc();				    					
			    				}	    		    				
			    			}
						}
					}
			}
		}
	};

}
