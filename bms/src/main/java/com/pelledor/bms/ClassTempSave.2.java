package com.pelledor.bms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClassTempSave
{
	private GlobalVariable globalVariable;
	
	/**
	 * The loop below runs only while this is true. It is cleared once the save file has no further
	 * lines or cannot be found.
	 */
	private boolean isRunningCloseUnusual = false;
	private String strXMLCloseUnusualData = null;
	private BufferedReader brCloseUnusual = null;
	private String lineCloseUnusual = "", strLineCloseUnusual = "";
	private String SendCloseDataException = "";
	/**
	 * These paths must stay the same as the string literals opened in the loop. The rename
	 * replaces the save file with the temp file.
	 */
	private File tempCloseUnusualFile = new File("/mnt/sdcard/BMS/CloseUnusualDataCopyTemp.tmp"), CloseUnusualFile = new File("/mnt/sdcard/BMS/CloseVoucherUnusualSaveCopy.txt");
	
	/**
	 * Each of these reporters posts to RecordSpeeding with Speed fixed at "0". The emp_ID value
	 * carries the bus number plus a step marker, so the server log shows which step of the close
	 * upload was reached.
	 */
	private Runnable runRecordSendCloseFinish2 = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseFinish2"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	private Runnable runRecordSendCloseFinish1 = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseFinish1"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	private Runnable runRecordSendCloseFinish = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseFinish"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	private Runnable runRecordSendCloseTimeOut = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseTimeOut"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	private Runnable runRecordSendCloseStart = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseStart"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	private Runnable runRecordSendCloseWhile = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseWhile"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	private Runnable runRecordSendClose = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendClose"));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	private Runnable runRecordSendCloseException = new Runnable()
	{
        public void run()
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
           	// SendCloseDataException is read when run() executes, not when this Runnable is
           	// created, so it must be set before the Runnable is posted.
           	param.add(new BasicNameValuePair("emp_ID", globalVariable.clsConfig.cfgEMMC.strBusNo + "/runSendCloseException/" + SendCloseDataException));
           	param.add(new BasicNameValuePair("bus_no", globalVariable.clsConfig.cfgEMMC.strBusNo));
           	param.add(new BasicNameValuePair("Speed", "0"));
           	globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", param);
        }
	};
	// Re-sends the first saved unusual close record, then rewrites the save file with the remaining lines
	private Runnable runTimerCloseUnusualDataTest = new Runnable()
	{
		public void run()
		{
			// Each pass handles only the first line of the save file, then rewrites the file
			// without that line. The file therefore drains by one line per pass, with at least 2 s
			// between passes.
			while (isRunningCloseUnusual)
			{
				try
				{
					brCloseUnusual = new BufferedReader(new FileReader("/mnt/sdcard/BMS/CloseVoucherUnusualSaveCopy.txt"));
					lineCloseUnusual = "";
					strLineCloseUnusual = "";
					// A line starting with the current strVoucherID is not sent, but it is still
					// dropped by the rewrite below. A first line with no comma throws here, and
					// the outer catch logs it.
					if ((lineCloseUnusual = brCloseUnusual.readLine()) != null && !lineCloseUnusual.substring(0, lineCloseUnusual.indexOf(",")).equals(globalVariable.strVoucherID))
					{
						strXMLCloseUnusualData = null;
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
						// The send time is always formatted in GMT+08:00, whatever the device's
						// time zone.
						df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
						Date dt = new Date();
						// When the device date is not trusted, only the clock time is kept and the
						// date comes from strTodayDate.
						String strDate = globalVariable.isDateCorrect ? df.format(dt.getTime()) : (globalVariable.strTodayDate + " " + (df.format(dt.getTime())).substring((df.format(dt.getTime())).indexOf(" ")));
						try
						{
							// The line layout is voucherID, VPK, DETSCD, AFTTM, ABNORMAL_TYPE,
							// Note, PEOPLE, then ticket, mutil, token and other num/amount pairs,
							// then PGNUMD and TIKRED. That is 17 fields, and the last one takes
							// the rest of the line. A line with fewer commas throws and is handled
							// by the catch below.
							strLineCloseUnusual = lineCloseUnusual.substring(lineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VPK", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_DETSCD", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							// Checkout and MDT_DATE are both set to the send time, not to any time
							// saved in the line.
							param.add(new BasicNameValuePair("VOUCHER_CHECKOUT", strDate));
							param.add(new BasicNameValuePair("MDT_DATE", strDate));
							param.add(new BasicNameValuePair("VOUCHER_AFTTM", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("ABNORMAL_TYPE", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("ABNORMAL_Note", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("ABNORMAL_PEOPLE", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_TICKETS_NUM", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_TICKETS_AMOUNT", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_MUTIL_NUM", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_MUTIL_AMOUNT", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_TOKENS_NUM", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_TOKENS_AMOUNT", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_OTHER_NUM", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_OTHER_AMOUNT", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							strLineCloseUnusual = strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1);
							param.add(new BasicNameValuePair("VOUCHER_PGNUMD", strLineCloseUnusual.substring(0, strLineCloseUnusual.indexOf(","))));
							param.add(new BasicNameValuePair("VOUCHER_TIKRED", strLineCloseUnusual.substring(strLineCloseUnusual.indexOf(",") + 1)));
							// During shutdown nothing is sent, yet the line is still removed from
							// the file.
							if (!globalVariable.isShutdown)
							{
								while (strXMLCloseUnusualData == null)
								{
									Log.d("robin", "CloseUnusualData while");
									// isConnecting is shared. After two failed calls in a row,
									// this loop stops calling and waits 120 s at a time until the
									// count is back at 1 or below.
									if (globalVariable.isConnecting <= 1)
									{
										strXMLCloseUnusualData = globalVariable.GetGPSWebService("MDT_Voucher.asmx/AbnormalVoucher", param);
										if (strXMLCloseUnusualData == "repeat")
										{
											Thread.yield();
											globalVariable.SleepMain(2000);
										}
										else if (strXMLCloseUnusualData == null)
										{
											globalVariable.isConnecting++;
											Thread.yield();
											globalVariable.SleepMain(10000);
										}
										else
										{
											// A reply other than null resets the shared failure
											// count.
											globalVariable.isConnecting = 0;
											Thread.yield();
											globalVariable.SleepMain(2000);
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
						catch (Exception e)
						{
							// A parse or send failure only waits here. The line is dropped all the
							// same.
							globalVariable.SleepMain(2000);
						}
					}
					// The second readLine decides the outcome. If more lines follow, they are
					// copied to the temp file. If none follow, the save file is emptied.
					if ((lineCloseUnusual = brCloseUnusual.readLine()) != null)
					{
						// The first write opens without append, so any leftover temp content is
						// discarded. The remaining lines are then appended one by one.
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseUnusualDataCopyTemp.tmp", false);
						mFileWriter.write(lineCloseUnusual + "\r\n");
						mFileWriter.close();
						while ((lineCloseUnusual = brCloseUnusual.readLine()) != null)
						{
							mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseUnusualDataCopyTemp.tmp", true);
							mFileWriter.write(lineCloseUnusual + "\r\n");
							mFileWriter.close();
						}
						tempCloseUnusualFile.renameTo(CloseUnusualFile);
					}
					else
					{
						// The last line has been consumed, so the file is truncated and the loop
						// ends.
						FileWriter mFileWriter = new FileWriter("/mnt/sdcard/BMS/CloseVoucherUnusualSaveCopy.txt", false);
						mFileWriter.write("");
						mFileWriter.close();
						isRunningCloseUnusual = false;
					}
					brCloseUnusual.close();
				}
				catch (FileNotFoundException e)
				{
					// A missing save file also ends the loop.
					isRunningCloseUnusual = false;
				}
				catch (Exception e)
				{
					Log.d("robin", "closeUnusual test error:" + e);
				}
				// This pause also follows a logged error, so a line that keeps failing is retried
				// every 2 s.
				globalVariable.Sleep(2000);
			}
		}
	};
}
