package com.pelledor.bms;

import android.util.Log;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds queues of records waiting to be uploaded. Each runnable sends its list one record at a
 * time, using an index as the cursor. Once the index passes the last entry, the list is emptied
 * and, where allowed, its backing file is truncated.
 */
public class ClassTempSave {

	private GlobalVariable globalVariable;
	private Thread mThread_TimerFCWS;

	private Thread mThread_TimerGPS;
	private Thread mThread_TimerGPSData;

	private Thread mThread_TimerLRM;
	private Thread mThread_TimerOBD;
	private Thread mThread_TimerTicket;
	private int FCWSiIndex = 0;
	
	private int GPSiIndex = 0;
	private int LRMiIndex = 0;
	private int TicketiIndex = 0;
	private int GPSDataiIndex = 0;

	public List<ClassSaveFcws> listOfFCWS = new ArrayList<ClassSaveFcws>();
	public List<ClassSaveGPS> listOfGPS = new ArrayList<ClassSaveGPS>();
	public List<ClassSaveLRM> listOfLRM = new ArrayList<ClassSaveLRM>();
	public List<ClassSaveOBD> listOfOBD = new ArrayList<ClassSaveOBD>();
	public List<ClassSaveTicket> listOfTicket = new ArrayList<ClassSaveTicket>();
	public List<ClassGPSTempData> listOfGPSData = new ArrayList<ClassGPSTempData>();
	public List<ClassSendTPMS> listOfSendTPMS = new ArrayList<ClassSendTPMS>();
	public List<ClassFCWSTempData> listOfFCWSData = new ArrayList<ClassFCWSTempData>();
	public List<ClassTPMSTempData> listOfTPMSData = new ArrayList<ClassTPMSTempData>();
	public List<ClassOBDTempData> listOfOBDData = new ArrayList<ClassOBDTempData>();
	public List<ClassLRMTempData> listOfLRMData = new ArrayList<ClassLRMTempData>();

	private boolean isRunning = false;

	private boolean isRunningGPS = false;
	private boolean isRunningFCWS = false;
	private boolean isRunningTPMS = false;
	private boolean isRunningOBD = false;
	private boolean isRunningLRM = false;
	private boolean isRunningClose = false;
	private boolean isRunningCloseUnusual = false;

	private boolean isUpdateFCWS = false;

	private boolean isUpdateGPS = false;
	private boolean isUpdateLRM = false;
	private boolean isUpdateTicket = false;
	private boolean isUpdateGPSData = false;

	private String strXMLFCWS = null;

	private String strXMLGPS = null;
	private String strXMLLRM = null;

	private String strXMLTicket = null;
	private String strXMLGPSData = null;

	
	/**
	 * Lists are cleared and every run flag is set before GetEMMCTPMS, so that call starts with
	 * empty lists.
	 */
	public ClassTempSave(GlobalVariable global) {
		this.globalVariable = global;

		listOfFCWS.clear();
		listOfSendTPMS.clear();
		listOfGPS.clear();
		listOfLRM.clear();
		listOfOBD.clear();
		listOfTicket.clear();
		listOfGPSData.clear();
		listOfFCWSData.clear();
		listOfTPMSData.clear();
		listOfOBDData.clear();
		listOfLRMData.clear();

		// The loops keep running only while isRunning is true. Nothing shown sets it back to
		// false.
		isRunning = true;
		isRunningGPS = true;
		isRunningFCWS = true;
		isRunningTPMS = true;
		isRunningOBD = true;
		isRunningLRM = true;
		isRunningClose = true;
		isRunningCloseUnusual = true;
		
		GetEMMCTPMS();
	}


	/**
	 * Uploads FCWS records through GetNewTCWebService and rechecks the list every 10 s.
	 */
	private Runnable runTimerFCWS = new Runnable() {
		@Override
		public void run() {
			while (isRunning) {
				Log.d("tony", "fcws temp on");
				try {
					if (!isUpdateFCWS && listOfFCWS.size() > 0) {
						// A size of 3 with FCWSiIndex at 3 gives 2 >= 3, which is false. Every
						// record has been sent, so the else branch resets the list.
						if (listOfFCWS.size() - 1 >= FCWSiIndex) {
							Log.d("tony", "fcws temp update");
							// While this flag is true, later passes skip sending, so only one
							// record is in flight. It is cleared only by a successful send or a
							// backlog reset.
							isUpdateFCWS = true;
							strXMLFCWS = null;

							while (strXMLFCWS == null) {
								// The FCWS upload is tried unless isConnecting is above 1 and GPS
								// is on at the same time. In that case the loop waits 2 minutes
								// and tries again.
								if (globalVariable.isConnecting>1&&globalVariable.isGPSOn) {
									// When the backlog passes 200 records while waiting, the whole
									// queue is dropped. Setting strXMLFCWS to "reset" ends the
									// retry loop without a reply.
									if (listOfFCWS.size() > 200) {
										strXMLFCWS = "reset";
										// 清空listOfFCWS資料
										listOfFCWS.clear();
										FCWSiIndex = 0;
										// The flag is false after a drop, so a later drain of the
										// list leaves FCWSDataSave.txt as it is.
										globalVariable.isCanDeleteFCWSData=false;
										isUpdateFCWS = false;

									}
									Thread.yield();
									globalVariable.SleepMain(120000);
								} else {
									
									// A null reply resends the same record, because FCWSiIndex
									// moves on only after a non-null reply.
									strXMLFCWS = globalVariable.GetNewTCWebService(
											"MDT_FCWS.asmx/InsertFCWS", listOfFCWS
													.get(FCWSiIndex).SaveFcwsParams);
									if (strXMLFCWS == null) {
										// isConnecting is shared by all the loops. Each failure
										// raises it, and once it is above 1 the other uploaders
										// also fall into their 2-minute wait.
										globalVariable.isConnecting++;
										Thread.yield();
										globalVariable.SleepMain(10000);
									} else {
										// Any non-null reply counts as success. It resets the
										// shared failure count and moves to the next record.
										globalVariable.isConnecting=0;
										Thread.yield();
										globalVariable.SleepMain(2000);
										isUpdateFCWS = false;
										FCWSiIndex++;
									}
								}
							}
						} else {

							// 清空listOfFCWS資料
							listOfFCWS.clear();
							FCWSiIndex = 0;
							
							// FileWriter with append set to false truncates the file, and writing
							// "" leaves it empty.
							if(globalVariable.isCanDeleteFCWSData){
								try
								{
								     FileWriter mFileWriter= new FileWriter("/mnt/sdcard/BMS/FCWSDataSave.txt",false);
								     mFileWriter.write("");
								     mFileWriter.close();
								}
								catch(IOException e)
								{
								    e.printStackTrace();
								}
							}
						}
					}
				} catch (Exception e) {

				}
				Thread.yield();
				globalVariable.Sleep(10000);

			}
		}

	};



	private Runnable runTimerLRM = new Runnable() {
		@Override
		public void run() {
			while (isRunning) {
				Log.d("tony", "LRM temp on");
				try {
					if (!isUpdateLRM && listOfLRM.size() > 0) {
						if (listOfLRM.size() - 1 >= LRMiIndex) {
							Log.d("tony", "LRM temp update");
							isUpdateLRM = true;
							strXMLLRM = null;
							while (strXMLLRM == null) {
								// LRM upload needs only isConnecting <= 1. The GPS state does not
								// matter here.
								if (globalVariable.isConnecting<=1) {
									strXMLLRM = globalVariable.GetLRMWebService(
											"MDT_Ticket.asmx/AddTicketElec",
											listOfLRM.get(LRMiIndex).SaveLRMParams);
									if (strXMLLRM == "repeat") {
										Thread.yield();
										globalVariable.SleepMain(2000);
										isUpdateLRM = false;
										LRMiIndex++;
									} else if (strXMLLRM == null) {
										globalVariable.isConnecting++;
										Thread.yield();
										globalVariable.SleepMain(10000);
									} else {
										globalVariable.isConnecting=0;
										Thread.yield();
										globalVariable.SleepMain(2000);
										isUpdateLRM = false;
										LRMiIndex++;
									}
								} else {
								
									// Same drop rule as FCWS: over 200 pending records while
									// offline discards the queue and keeps LRMDataSave.txt.
									if (listOfLRM.size() > 200) {
										strXMLLRM = "reset";
										// 清空listOfLRM資料
										listOfLRM.clear();
										LRMiIndex = 0;
										globalVariable.isCanDeleteLRMData=false;
										isUpdateLRM = false;
									}
									Thread.yield();
									globalVariable.SleepMain(120000);
								}
							}
						} else {

							// 清空listOfLRM資料
							listOfLRM.clear();
							LRMiIndex = 0;
							if(globalVariable.isCanDeleteLRMData){
								try
								{
								     FileWriter mFileWriter= new FileWriter("/mnt/sdcard/BMS/LRMDataSave.txt",false);
								     mFileWriter.write("");
								     mFileWriter.close();
								}
								catch(IOException e)
								{
								    e.printStackTrace();
								}
							}
						}
					}
				} catch (Exception e) {

				}
				Thread.yield();
				globalVariable.Sleep(10000);
			}
		}
	};
	/**
	 * Loads stored GPS records when the link is healthy, then uploads each one to InsertBusStatus.
	 */
	private Runnable runTimerGPSData = new Runnable() {
		@Override
		public void run() {
			while (isRunning) {
				Log.d("tony", "gps data temp on");
				Log.d("tony", "isCanLoadGPS:"+globalVariable.isCanLoadGPS);
				// Loading needs isConnecting below 1, which is stricter than the <= 1 used for
				// sending, and isCanLoadGPS.
				if(globalVariable.isConnecting<1&&globalVariable.isCanLoadGPS){
					GetEMMCGPSData();
				}
				
				try {
					if (!isUpdateGPSData ) {   
						Log.d("tony", "listOfGPSData.size:"+listOfGPSData.size());
						if(listOfGPSData.size() > 0){
							Log.d("tony", "GPSDataiIndex:"+GPSDataiIndex);
							if (listOfGPSData.size() - 1 >= GPSDataiIndex ) {
								Log.d("tony", "gps data temp update");
								isUpdateGPSData = true;
								strXMLGPSData = null;

								// The parameter list is built once per record, so every retry
								// sends exactly the same values.
								List<NameValuePair> params;
								params = new ArrayList<NameValuePair>();

								params.add(new BasicNameValuePair("BUS_NO",
										listOfGPSData.get(GPSDataiIndex).BUS_NO));
								params.add(new BasicNameValuePair("USER_ID",
										listOfGPSData.get(GPSDataiIndex).USER_ID));
								params.add(new BasicNameValuePair("VPK",
										listOfGPSData.get(GPSDataiIndex).VPK));
								params.add(new BasicNameValuePair("Status_DATE",
										listOfGPSData.get(GPSDataiIndex).Status_DATE));
								params.add(new BasicNameValuePair("MDT_Status",
										listOfGPSData.get(GPSDataiIndex).MDT_Status));
								params.add(new BasicNameValuePair("BUS_KM",
										listOfGPSData.get(GPSDataiIndex).BUS_KM));
								params.add(new BasicNameValuePair(
										"BUS_PASSENGER_ELEC",
										listOfGPSData.get(GPSDataiIndex).BUS_PASSENGER_ELEC));
								params.add(new BasicNameValuePair(
										"BUS_PASSENGER_PAPER",
										listOfGPSData.get(GPSDataiIndex).BUS_PASSENGER_PAPER));
								params.add(new BasicNameValuePair(
										"BUS_PASSENGER_TICKET",
										listOfGPSData.get(GPSDataiIndex).BUS_PASSENGER_TICKET));
								params.add(new BasicNameValuePair(
										"BUS_MONEY_ELEC",
										listOfGPSData.get(GPSDataiIndex).BUS_MONEY_ELEC));
								params.add(new BasicNameValuePair(
										"BUS_MONEY_PAPER",
										listOfGPSData.get(GPSDataiIndex).BUS_MONEY_PAPER));
								params.add(new BasicNameValuePair(
										"BUS_MONEY_TICKET",
										listOfGPSData.get(GPSDataiIndex).BUS_MONEY_TICKET));
								params.add(new BasicNameValuePair("PEOPLE",
										listOfGPSData.get(GPSDataiIndex).PEOPLE));
								params.add(new BasicNameValuePair(
										"BUS_GPS_SPEED",
										listOfGPSData.get(GPSDataiIndex).BUS_GPS_SPEED));
								params.add(new BasicNameValuePair("Latitude",
										listOfGPSData.get(GPSDataiIndex).Latitude));
								params.add(new BasicNameValuePair("Longitude",
										listOfGPSData.get(GPSDataiIndex).Longitude));
								// During shutdown no send is tried. isUpdateGPSData stays true, so
								// later passes do not send either.
								if(!globalVariable.isShutdown){
								while (strXMLGPSData == null) {
									Log.d("tony", "GPSData while");
									if (globalVariable.isConnecting<=1) {
										strXMLGPSData = globalVariable.GetGPSWebService(
												"MDT_Bus.asmx/InsertBusStatus",
												params);
										if (strXMLGPSData == "repeat") {
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateGPSData = false;
											GPSDataiIndex++;
										} else if (strXMLGPSData == null) {
											globalVariable.isConnecting++;
											Thread.yield();
											globalVariable.SleepMain(10000);
										} else {
											globalVariable.isConnecting=0;
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateGPSData = false;
											GPSDataiIndex++;
										}
									} else {
										Thread.yield();
										globalVariable.SleepMain(120000);
									}
								}
								}
							}else{
								// 清空listOfGPSData資料
								listOfGPSData.clear();
								GPSDataiIndex = 0;
								// isCanDeleteGPS becomes true whenever the list is drained or
								// found empty.
								globalVariable.isCanDeleteGPS=true;
							}
								
							}else{
								
								globalVariable.isCanDeleteGPS=true;
							}
					}
				} catch (Exception e) {

				}
				Thread.yield();
				globalVariable.Sleep(10000);
			}
		}
	};
	/**
	 * Uploads listOfGPS entries with their prepared SaveGPSParams. Unlike runTimerGPSData, this
	 * loop has a 200-record drop rule.
	 */
	private Runnable runTimerGPS = new Runnable() {
		@Override
		public void run() {
			while (isRunning) {
				Log.d("tony", "gps temp on");
				try {
					Log.d("tony", "isUpdateGPS:" + isUpdateGPS);
					if (!isUpdateGPS ) {
						Log.d("tony", "listOfGPS.size:" + listOfGPS.size());
						if (listOfGPS.size() > 0) {
							Log.d("tony", "GPSiIndex:" + GPSiIndex);
							if (listOfGPS.size() - 1 >= GPSiIndex ) {
								Log.d("tony", "gps temp update");
								isUpdateGPS = true;
								strXMLGPS = null;
								if(!globalVariable.isShutdown){
								while (strXMLGPS == null) {
									if (globalVariable.isConnecting<=1) {
										strXMLGPS = globalVariable
												.GetGPSTCWebService(
												"MDT_Bus.asmx/InsertBusStatus",
												listOfGPS.get(GPSiIndex).SaveGPSParams);
										if (strXMLGPS == "repeat") {
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateGPS = false;
											GPSiIndex++;
										} else if (strXMLGPS == null) {
											globalVariable.isConnecting++;
											Thread.yield();
											globalVariable.SleepMain(10000);
										} else {
											globalVariable.isConnecting=0;
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateGPS = false;
											GPSiIndex++;
										}
									} else {
										// The backlog is dropped only on the offline path.
										// isCanDeleteGPSData set to false keeps GPSData.txt when
										// the list next drains.
										if (listOfGPS.size() > 200) {
											strXMLGPS = "reset";
											// 清空listOfGPS資料
											listOfGPS.clear();
											GPSiIndex = 0;
											globalVariable.isCanDeleteGPSData=false;
											isUpdateGPS = false;
										}
										Thread.yield();
										globalVariable.SleepMain(120000);
									}
								}
								}
							}else{
								// 清空listOfGPS資料
								listOfGPS.clear();
								GPSiIndex = 0;              
								if(globalVariable.isCanDeleteGPSData){
									try
									{
									     FileWriter mFileWriter= new FileWriter("/mnt/sdcard/BMS/GPSData.txt",false);
									     mFileWriter.write("");
									     mFileWriter.close();
									}
									catch(IOException e)
									{
									    e.printStackTrace();
									}
								}
							}
							
						}
					}
				} catch (Exception e) {

				}
				Thread.yield();
				globalVariable.Sleep(10000);
			}
		}
	};
	/**
	 * Ticket uploads run only while isTicketSend is set, and they use longer waits than the other
	 * loops.
	 */
	private Runnable runTimerTicket = new Runnable() {
		@Override
		public void run() {
			while (isRunning) {
				Log.d("tony", "ticket temp on");
				try {
					if (globalVariable.isTicketSend) {
						if (!isUpdateTicket) {
							if (listOfTicket.size() > 0) {
								if (listOfTicket.size() - 1 >= TicketiIndex) {
									Log.d("tony", "ticket temp update");
									isUpdateTicket = true;
									strXMLTicket = null;

									List<NameValuePair> params;
									params = new ArrayList<NameValuePair>();

									params.add(new BasicNameValuePair("VPK",
											listOfTicket.get(TicketiIndex).TicketVPK));
									params.add(new BasicNameValuePair(
											"Ticket_SN",
											listOfTicket.get(TicketiIndex).TicketSN));
									params.add(new BasicNameValuePair(
											"Station",
											listOfTicket.get(TicketiIndex).StartStop));

									while (strXMLTicket == null) {
										if (globalVariable.isConnecting<=1) {
											strXMLTicket = globalVariable
													.GetNewWebService(
													"MDT_Ticket.asmx/AddTicketPaperMDT",      
																params);
											Log.d("tony", "strXMLTicket:"+strXMLTicket);
											if (strXMLTicket == null) {
												globalVariable.isConnecting++;
												Thread.yield();
												// A failed ticket send waits 20 s before retrying,
												// and a success waits 10 s.
												globalVariable.SleepMain(20000);
											} else {
												globalVariable.isConnecting=0;
												Thread.yield();
												globalVariable.SleepMain(10000);
												isUpdateTicket = false;
												TicketiIndex++;
											}
										} else {
											listOfTicket.size();

											Thread.yield();
											globalVariable
													.SleepMain(120000);
										}

									}
								} else {
									
									// Ticket.txt is truncated every time the list drains. No
									// delete flag is checked here.
									listOfTicket.clear();
									TicketiIndex = 0;
									try
									{
									     FileWriter mFileWriter= new FileWriter("/mnt/local_storage//BMS/Ticket.txt",false);
									     mFileWriter.write("");
									     mFileWriter.close();
									}
									catch(IOException e)
									{
									    e.printStackTrace();
									}
								}
							}
						}
					}
				} catch (Exception e) {

				}
				Thread.yield();
				globalVariable.Sleep(20000);
			}
		}
	};
}
