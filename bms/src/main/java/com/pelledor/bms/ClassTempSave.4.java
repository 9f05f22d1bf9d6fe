package com.pelledor.bms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Replays saved TPMS and LRM records, one per line, from copy files under /mnt/sdcard/BMS to web
 * services, up to 50 sent lines per pass, then rewrites each file with the lines not yet read.
 */
public class ClassTempSave {

	private boolean isRunningTPMS = false;
	private boolean isRunningLRM = false;
	private GlobalVariable globalVariable;
	private String strXMLTPMSData = null;
	private String strXMLLRMData = null;
	private BufferedReader brTPMS = null;
	private BufferedReader brLRM = null;
	private String lineLRM = "";
	private String strLineLRM = "";
	private String lineTPMS = "";
	private int iSendTPMS = 0;
	private int iSendLRM = 0;
	private int ToZero = 0;
	private File tempTPMSFile = new File("/mnt/sdcard/BMS/TPMSDataCopyTemp.tmp");
	private File TPMSFile = new File("/mnt/sdcard/BMS/TPMSDataCopy.txt");
	private File tempLRMFile = new File("/mnt/sdcard/BMS/LRMDataCopyTemp.tmp");
	private File LRMFile = new File("/mnt/sdcard/BMS/LRMDataCopy.txt");

	private Runnable runTimerTPMSDataTest = new Runnable() {
		@Override
		public void run() {

			// This loop ends only when the data file is missing or a pass reads to the end and
			// empties it.
			while (isRunningTPMS == true) {

				try {
					brTPMS = new BufferedReader(new FileReader(
							"/mnt/sdcard/BMS/TPMSDataCopy.txt"));
					lineTPMS = "";
					while ((lineTPMS = brTPMS.readLine()) != null) {
						strXMLTPMSData = null;
						List<NameValuePair> websrpElec = new ArrayList<NameValuePair>();
						try {
							websrpElec.add(new BasicNameValuePair("TPMS_XML",
									lineTPMS));
							if (!globalVariable.isShutdown) {
								// The same line is retried until the service returns non-null.
								// isConnecting is shared through globalVariable, and this loop
								// resets it only on a non-null reply.
								while (strXMLTPMSData == null) {
									Log.d("bmslog", "TPMSData while");
									// Sends are tried while isConnecting is 0 or 1. From 2 on, the
									// thread waits in 2-minute steps without sending.
									if (globalVariable.isConnecting <= 1) {
										strXMLTPMSData = globalVariable
												.GetTPMSTCWebService(
														"MDT_TPMS.asmx/InsertTPMS_XML",
														websrpElec);

										if (strXMLTPMSData != "repeat") {
											if (strXMLTPMSData == null) {
												// A null reply is a failed send: bump the shared
												// counter and retry the same line after 10 s.
												globalVariable.isConnecting += 1;
												Thread.yield();
												globalVariable
														.SleepMain(10 * 1000);
											} else {
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												iSendTPMS += 1;
											}

										} else {
											Thread.yield();
											globalVariable.SleepMain(2000);
											iSendTPMS += 1;
										}
									} else {

										Thread.yield();
										globalVariable.SleepMain(2 * 60 * 1000);
									}

								}

							}
						} catch (Exception ex) {
							// Any exception moves on to the next line after 2 s. The line is not
							// retried, is not counted in iSendTPMS and is not copied back.
							globalVariable.SleepMain(2000);
						}
						if (iSendTPMS == 50) {
							break;
						}

					}
					// Copy the lines not yet sent into the temp file and make it the new data file
					lineTPMS = brTPMS.readLine();
					// After a break at the cap, this is the first unsent line. After reaching the
					// end of the file it is null, and the file is emptied.
					if (lineTPMS != null) {
						if (iSendTPMS > 0) {
							// Resets the count so the next pass can send another 50 lines.
							iSendTPMS = ToZero;
						}

						// The first write uses append=false to truncate the temp file left from a
						// previous pass. Later lines are appended.
						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/TPMSDataCopyTemp.tmp", false);
						mFileWriter.write(lineTPMS + "\r\n");
						mFileWriter.close();

						while ((lineTPMS = brTPMS.readLine()) != null) {
							mFileWriter = new FileWriter(
									"/mnt/sdcard/BMS/TPMSDataCopyTemp.tmp",
									true);
							mFileWriter.write(lineTPMS + "\r\n");
							mFileWriter.close();
						}

						// brTPMS is still open on the old file here and is closed below.
						tempTPMSFile.renameTo(TPMSFile);

					} else {
						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/TPMSDataCopy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						// Nothing is left to send, so the thread stops after the emptied file is
						// written.
						isRunningTPMS = false;
					}

					brTPMS.close();
				} catch (FileNotFoundException ex) {
					isRunningTPMS = false;
				} catch (Exception ex) {
					Log.d("bmslog", "tpms test error:" + ex);
				}

				// Pause of 2 s between passes over the file.
				globalVariable.Sleep(2000);
			}

		}
	};

	private Runnable runTimerLRMDataTest = new Runnable() {
		@Override
		public void run() {

			while (isRunningLRM == true) {

				try {
					brLRM = new BufferedReader(new FileReader(
							"/mnt/sdcard/BMS/LRMDataCopy.txt"));
					lineLRM = "";
					strLineLRM = "";
					while ((lineLRM = brLRM.readLine()) != null) {
						strXMLLRMData = null;
						List<NameValuePair> websrpElec = new ArrayList<NameValuePair>();
						try {
							// Each LRM line holds 30 fields separated by '/', in the order added
							// below. A missing '/' makes indexOf return -1, and substring then
							// throws, which drops the line in the catch below.
							websrpElec.add(new BasicNameValuePair("VPK",
									lineLRM.substring(0, lineLRM.indexOf("/"))));

							strLineLRM = lineLRM.substring(lineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Ticket_Time", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));

							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("LINE_A_NO",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("BUS_NO",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("Direction",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("Login",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("USER_ID",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Geton_Counter", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Getoff_Counter", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Remaining_Counter", strLineLRM.substring(
											0, strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Counter_Adult", strLineLRM.substring(
											0, strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Money_Adult", strLineLRM.substring(
											0, strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Counter_Half", strLineLRM.substring(
											0, strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Money_Half", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Counter_Student", strLineLRM
											.substring(0,
													strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Card_Money_Student", strLineLRM.substring(
											0, strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Welfare_Counter", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Welfare_Money", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Token_Counter", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("Token_Money",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Ticket_Counter", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec
									.add(new BasicNameValuePair("Ticket_Money",
											strLineLRM.substring(0,
													strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("BUS_STOP",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("Latitude",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("Longitude",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("GPS_Status",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair("GPS_Speed",
									strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Wheel_Speed", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							strLineLRM = strLineLRM.substring(strLineLRM
									.indexOf("/") + 1);
							websrpElec.add(new BasicNameValuePair(
									"Engine_Speed", strLineLRM.substring(0,
											strLineLRM.indexOf("/"))));
							// Digital_Signal is everything after the Engine_Speed field, slashes
							// included. For "…/E/D1/D2", Engine_Speed is "E" and Digital_Signal is
							// "D1/D2".
							websrpElec.add(new BasicNameValuePair(
									"Digital_Signal", strLineLRM
											.substring(strLineLRM
													.indexOf("/") + 1)));
							// While isShutdown is set, lines are read and not sent or counted.
							// They are also not copied back, since the reader is already past
							// them.
							if (!globalVariable.isShutdown) {
								while (strXMLLRMData == null) {
									Log.d("bmslog", "LRMData while");
									if (globalVariable.isConnecting <= 1) {
										strXMLLRMData = globalVariable
												.GetLRMWebService(
														"MDT_Ticket.asmx/AddTicketElec",
														websrpElec);
										if (strXMLLRMData != "repeat") {
											if (strXMLLRMData == null) {
												globalVariable.isConnecting += 1;
												Thread.yield();
												globalVariable
														.SleepMain(10 * 1000);
											} else {
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												iSendLRM += 1;
											}
										} else {
											Thread.yield();
											globalVariable.SleepMain(2000);
											iSendLRM += 1;
										}
									} else {
										Thread.yield();
										globalVariable.SleepMain(2 * 60 * 1000);
									}

								}

							}
						} catch (Exception ex) {
							globalVariable.SleepMain(2000);
						}
						// Same 50-send cap and file rewrite as the TPMS runnable.
						if (iSendLRM == 50) {
							break;
						}

					}
					// Copy the lines not yet sent into the temp file and make it the new data file
					lineLRM = brLRM.readLine();
					if (lineLRM != null) {
						if (iSendLRM > 0) {
							iSendLRM = ToZero;
						}

						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/LRMDataCopyTemp.tmp", false);
						mFileWriter.write(lineLRM + "\r\n");
						mFileWriter.close();

						while ((lineLRM = brLRM.readLine()) != null) {
							mFileWriter = new FileWriter(
									"/mnt/sdcard/BMS/LRMDataCopyTemp.tmp",
									true);
							mFileWriter.write(lineLRM + "\r\n");
							mFileWriter.close();
						}

						tempLRMFile.renameTo(LRMFile);

					} else {
						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/LRMDataCopy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningLRM = false;
					}

					brLRM.close();
				} catch (FileNotFoundException ex) {
					isRunningLRM = false;
				} catch (Exception ex) {
					Log.d("bmslog", "lrm test error:" + ex);
				}

				globalVariable.Sleep(2000);
			}

		}
	};

}
