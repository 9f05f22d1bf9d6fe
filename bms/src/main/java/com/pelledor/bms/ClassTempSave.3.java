package com.pelledor.bms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// Background timer tasks that replay temporarily saved OBD, TPMS and close-voucher
// records to the server and then rewrite or clear the local copy files.
public class ClassTempSave {

	private int iSendOBD = 0;
	private int TPMSiIndex = 0;
	private int OBDiIndex = 0;
	private int ToZero = 0;

	private boolean isRunning = false;
	private boolean isRunningOBD = false;
	private boolean isRunningClose = false;
	private boolean isUpdateTPMS = false;
	private boolean isUpdateOBD = false;

	private GlobalVariable globalVariable;

	private String strXMLTPMS = null;
	private String strXMLOBD = null;
	private String strXMLOBDData = null;
	private String strXMLCloseData = null;

	private File tempOBDFile = new File("/mnt/sdcard/BMS/OBDDataCopyTemp.tmp");
	private File OBDFile = new File("/mnt/sdcard/BMS/OBDDataCopy.txt");
	private File tempCloseFile = new File("/mnt/sdcard/BMS/CloseDataCopyTemp.tmp");
	private File CloseFile = new File("/mnt/sdcard/BMS/CloseVoucherSaveCopy.txt");

	private BufferedReader brOBD = null;
	private BufferedReader brClose = null;

	private String lineOBD = "";
	private String lineClose = "";
	private String strLineClose = "";

	public List<ClassSaveOBD> listOfOBD = new ArrayList<ClassSaveOBD>();
	public List<ClassSendTPMS> listOfSendTPMS = new ArrayList<ClassSendTPMS>();

	private Runnable runTimerSendTPMS = new Runnable()
	{
		public void run()
		{
			while (isRunning)
			{
				Log.d("dana", "tpms temp on");
				try
				{
					if(!isUpdateTPMS)
					{
						if(listOfSendTPMS.size()>0)
						{
							if((listOfSendTPMS.size()-1)>=TPMSiIndex)
							{
								Log.d("dana", "tpms temp update");
								isUpdateTPMS = true;
								strXMLTPMS = null;
								while(strXMLTPMS==null)
								{
									if(globalVariable.isConnecting<=1)
									{
										strXMLTPMS = globalVariable.GetTPMSTCWebService("MDT_TPMS.asmx/InsertTPMS_XML", listOfSendTPMS.get(TPMSiIndex).SendTpmsParams);
										if(strXMLTPMS == "repeat")
										{
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateTPMS = false;
											TPMSiIndex += 1;
										}
										else
										{
											if(strXMLTPMS == null)
											{
												globalVariable.isConnecting += 1;
												Thread.yield();
				                    			globalVariable.SleepMain(10000);
											}
											else
											{
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												isUpdateTPMS = false;
												TPMSiIndex += 1;
											}
										}
									}
									else
									{
										if(listOfSendTPMS.size()>200)
										{
											strXMLTPMS = "reset";
											listOfSendTPMS.clear();
											TPMSiIndex = 0;
											globalVariable.isCanDeleteTPMSData = false;
											isUpdateTPMS = false;
										}
										Thread.yield();
										globalVariable.SleepMain(120000);
									}
								}
							}
							else
							{
								listOfSendTPMS.clear();
								TPMSiIndex = 0;
								if(globalVariable.isCanDeleteTPMSData)
								{
									try
									{
										FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/TPMSDataSave.txt", false);
										mFileWriter.write("");
										mFileWriter.close();
									}
									catch(IOException e)
									{
										e.printStackTrace();
									};
								}
							}
						}
					}
				}
				catch(Exception e)
				{

				}
				Thread.yield();
				globalVariable.Sleep(10000);
			}
		}
	};

	private Runnable runTimerOBD = new Runnable()
	{
		public void run()
		{
			while (isRunning)
			{
				Log.d("dana", "obd temp on");
				try
				{
					if(!isUpdateOBD)
					{
						if(listOfOBD.size()>0)
						{
							if((listOfOBD.size()-1)>=OBDiIndex)
							{
								Log.d("dana", "obd temp update");
								isUpdateOBD = true;
								strXMLOBD = null;
								while(strXMLOBD==null)
								{
									if(globalVariable.isConnecting<=1)
									{
										strXMLOBD = globalVariable.GetOBDTCWebService("MDT_OBDII.asmx/InsertOBDII", listOfOBD.get(OBDiIndex).SaveOBDParams);
										if(strXMLOBD == "repeat")
										{
											Thread.yield();
											globalVariable.SleepMain(2000);
											isUpdateOBD = false;
											OBDiIndex += 1;
										}
										else
										{
											if(strXMLOBD == null)
											{
												globalVariable.isConnecting += 1;
												Thread.yield();
				                    			globalVariable.SleepMain(10000);
											}
											else
											{
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												isUpdateOBD = false;
												OBDiIndex += 1;
											}
										}
									}
									else
									{
										if(listOfOBD.size()>200)
										{
											strXMLOBD = "reset";
											listOfOBD.clear();
											OBDiIndex = 0;
											globalVariable.isCanDeleteOBDData = false;
											isUpdateOBD = false;
										}
										Thread.yield();
										globalVariable.SleepMain(120000);
									}
								}
							}
							else
							{
								listOfOBD.clear();
								OBDiIndex = 0;
								if(globalVariable.isCanDeleteOBDData)
								{
									try
									{
										FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/OBDDataSave.txt", false);
										mFileWriter.write("");
										mFileWriter.close();
									}
									catch(IOException e)
									{
										e.printStackTrace();
									};
								}
							}
						}
					}
				}
				catch(Exception e)
				{

				}
				Thread.yield();
				globalVariable.Sleep(10000);
			}
		}
	};

	private Runnable runTimerOBDDataTest = new Runnable()
	{
		public void run()
		{
			while(isRunningOBD)
			{
				try
				{
					brOBD = new BufferedReader(new FileReader("/mnt/sdcard/BMS/OBDDataCopy.txt"));
					lineOBD = "";
					while((lineOBD = brOBD.readLine()) != null)
					{
						strXMLOBDData = null;
						List<NameValuePair> logString = new ArrayList<NameValuePair>();
						try
						{
							logString.add(new BasicNameValuePair("OBDII_XML", lineOBD));
							if(!globalVariable.isShutdown)
							{
								while(strXMLOBDData==null)
								{
									Log.d("dana", "OBDData while");
									if(globalVariable.isConnecting<=1)
									{
										strXMLOBDData = globalVariable.GetOBDTCWebService("MDT_OBDII.asmx/InsertOBDII", logString);
										if(strXMLOBDData == "repeat")
										{
											Thread.yield();
											globalVariable.SleepMain(2000);
											iSendOBD += 1;
										}
										else
										{
											if(strXMLOBDData == null)
											{
												globalVariable.isConnecting += 1;
												Thread.yield();
				                    			globalVariable.SleepMain(10000);
											}
											else
											{
												globalVariable.isConnecting = 0;
												Thread.yield();
												globalVariable.SleepMain(2000);
												iSendOBD += 1;
											}
										}
									}
									else
									{
					                	Thread.yield();
					                	globalVariable.SleepMain(120000);
									}
								}
							}
						}
						catch(Exception e)
						{
							globalVariable.SleepMain(2000);
						}
						if(iSendOBD==50)
						{
							break;
						}
					}
					if((lineOBD = brOBD.readLine()) != null)
					{
						if(iSendOBD>0)
						{
							iSendOBD = ToZero;
						}
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/OBDDataCopyTemp.tmp", false);
						mFileWriter.write(lineOBD + "\r\n");
						mFileWriter.close();
						while((lineOBD = brOBD.readLine()) != null)
						{
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/OBDDataCopyTemp.tmp", true);
							mFileWriter.write(lineOBD + "\r\n");
							mFileWriter.close();
						}
						tempOBDFile.renameTo(OBDFile);
					}
					else
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/OBDDataCopy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningOBD = false;
					}
					brOBD.close();
				}
				catch(FileNotFoundException e)
				{
					isRunningOBD = false;
				}
				catch(Exception e)
				{
					Log.d("dana", "obd test error:" + e);
				}
				globalVariable.Sleep(2000);
			}

		}
	};

	private Runnable runTimerCloseDataTest = new Runnable()
	{
		public void run()
		{
			while(isRunningClose)
			{
				try
				{
					brClose = new BufferedReader(new FileReader("/mnt/sdcard/BMS/CloseVoucherSaveCopy.txt"));
					lineClose = "";
					strLineClose = "";
					lineClose = brClose.readLine();
					if(lineClose!=null)
					{
						if(!lineClose.substring(0, lineClose.indexOf(",")).equals(globalVariable.strVoucherID))
						{
							strXMLCloseData = null;
							List<NameValuePair> logString = new ArrayList<NameValuePair>();
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
							simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
							Date date = new Date();
							String strDate = "";
							if(globalVariable.isDateCorrect)
							{
								strDate = simpleDateFormat.format(date.getTime());
							}
							else
							{
								strDate = globalVariable.strTodayDate + " " + simpleDateFormat.format(date.getTime()).substring(simpleDateFormat.format(date.getTime()).indexOf(" "));
							}
							try
							{
								strLineClose = lineClose.substring(lineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("vpk", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("VOUCHER_DETSCD", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("signout_time", strDate));
								logString.add(new BasicNameValuePair("signout_mileage", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("tickets_num", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("tickets_amount", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("mutil_num", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("mutil_amount", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("tokens_num", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("tokens_amount", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("other_num", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("other_amount", strLineClose.substring(0, strLineClose.indexOf(","))));
								strLineClose = strLineClose.substring(strLineClose.indexOf(",")+1);
								logString.add(new BasicNameValuePair("pgnumd", strLineClose.substring(0, strLineClose.indexOf(","))));
								logString.add(new BasicNameValuePair("tikred", strLineClose.substring(strLineClose.indexOf(",")+1)));

								if(!globalVariable.isShutdown)
								{
									while(strXMLCloseData==null)
									{
										Log.d("dana", "CloseData while");
										if(globalVariable.isConnecting<=1)
										{
											strXMLCloseData = globalVariable.GetGPSTCWebService("MDT_Voucher.asmx/CloseVoucher", logString);
											if(strXMLCloseData == "repeat")
											{
												Thread.yield();
												globalVariable.SleepMain(2000);
											}
											else
											{
												if(strXMLCloseData == null)
												{
													globalVariable.isConnecting += 1;
													Thread.yield();
						                    		globalVariable.SleepMain(10000);
												}
												else
												{
													globalVariable.isConnecting = 0;
													Thread.yield();
													globalVariable.SleepMain(2000);
												}
											}
										}
										else
										{
										  	Thread.yield();
						                	globalVariable.SleepMain(120000);
										}
									}
								}
							}
							catch(Exception e)
							{
								globalVariable.SleepMain(2000);
							}
						}
					}
					lineClose = brClose.readLine();
					if(lineClose!=null)
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseDataCopyTemp.tmp", false);
						mFileWriter.write(lineClose + "\r\n");
						mFileWriter.close();
						while((lineClose = brClose.readLine()) != null)
						{
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseDataCopyTemp.tmp", true);
							mFileWriter.write(lineClose + "\r\n");
							mFileWriter.close();
						}
						tempCloseFile.renameTo(CloseFile);
					}
					else
					{
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherSaveCopy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningClose = false;
					}
					brClose.close();
				}
				catch(FileNotFoundException e)
				{
					isRunningClose = false;
				}
				catch(Exception e)
				{
					Log.d("dana", "close test error:" + e);
				}
				globalVariable.Sleep(2000);
			}
		}
	};
}
