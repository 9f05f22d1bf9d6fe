package com.pelledor.bms;

import android.app.Activity;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TaskCloseActivity extends Activity {

	// Common instance(s).
	private GlobalVariable globalVariable;

	// Runnable instance(s).

	private Runnable runRecordVoucherClose = new Runnable() {
		public void run() {
			// WEBSERVICE :: WEB記錄駕駛
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// emp_ID carries the bus number plus a tag naming this path, so the record shows which
			// code ran.
			nameValuePairs.add(new BasicNameValuePair("emp_ID",
					globalVariable.clsConfig.cfgEMMC.strBusNo
							+ "/runVoucherClose"));
			nameValuePairs.add(new BasicNameValuePair("bus_no",
					globalVariable.clsConfig.cfgEMMC.strBusNo));
			nameValuePairs.add(new BasicNameValuePair("Speed", "0"));

			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding",
					nameValuePairs);
		}
	};

	/**
	 * Closes the server's unclosed voucher, falling back to offline handling when every attempt
	 * fails.
	 */
	private Runnable runOpenVoucherCloseFail = new Runnable() {

		public void run() {
			Log.d("tony", "runOpenVoucherCloseFail");
			// Logged on its own thread so the close request is not held up by it.
			Thread mThread_RecordOpenVoucherCloseFail = new Thread(
					runRecordOpenVoucherCloseFail);
			mThread_RecordOpenVoucherCloseFail.start();
			String strDate = "";
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Fixed at GMT+08:00 so the sign-out time does not follow the device's time zone.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();
			boolean isDateCorrect = globalVariable.isDateCorrect;
			if (isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				// Keep the stored date and take only the time part from the clock.
				strDate = globalVariable.strTodayDate
						+ " "
						+ sdf.format(dt.getTime()).substring(
								sdf.format(dt.getTime()).indexOf(" "));
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The parameter list is built once, so resetting strServerUnClosedVPK inside the loop
			// does not change what later attempts send.
			nameValuePairs.add(new BasicNameValuePair("vpk",
					globalVariable.strServerUnClosedVPK));
			nameValuePairs.add(new BasicNameValuePair("VOUCHER_DETSCD", ""));
			nameValuePairs.add(new BasicNameValuePair("signout_time", strDate));
			nameValuePairs.add(new BasicNameValuePair("signout_mileage",
					globalVariable.OBDTotalKM));

			// Every ticket and fare count is sent as zero on this path.
			nameValuePairs.add(new BasicNameValuePair("tickets_num", "0"));
			nameValuePairs.add(new BasicNameValuePair("tickets_amount", "0"));
			nameValuePairs.add(new BasicNameValuePair("mutil_num", "0"));
			nameValuePairs.add(new BasicNameValuePair("mutil_amount", "0"));
			nameValuePairs.add(new BasicNameValuePair("tokens_num", "0"));
			nameValuePairs.add(new BasicNameValuePair("tokens_amount", "0"));
			nameValuePairs.add(new BasicNameValuePair("other_num", "0"));
			nameValuePairs.add(new BasicNameValuePair("other_amount", "0"));
			nameValuePairs.add(new BasicNameValuePair("pgnumd", "0"));
			nameValuePairs.add(new BasicNameValuePair("tikred", "0"));

			int iTryCount = 0;
			String strXML = null;
			// Up to three attempts; a null reply counts as a failure, any other reply ends the
			// loop with iTryCount still below 3.
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService(
						"MDT_Voucher.asmx/CloseVoucher", nameValuePairs);
				if (strXML == null) {
					iTryCount++;
				} else {
					// A non-null reply is taken as closed: the stored unclosed voucher, route,
					// direction and driver are all set to "0".
					if (globalVariable.strIsCloseUnClosedVPK.equals("true")) {
						globalVariable.strIsCloseUnClosedVPK = "false";
					}
					if (!globalVariable.strServerUnClosedVPK.equals("0")) {
						globalVariable.strServerUnClosedVPK = "0";
					}
					if (!globalVariable.strServerUnClosedRoute.equals("0")) {
						globalVariable.strServerUnClosedRoute = "0";
					}
					if (!globalVariable.strServerUnClosedDirection.equals("0")) {
						globalVariable.strServerUnClosedDirection = "0";
					}
					if (!globalVariable.strServerUnClosedDriverID.equals("0")) {
						globalVariable.strServerUnClosedDriverID = "0";
					}
					Thread mThread_CheckOverTime = new Thread(runCheckOverTime);
					mThread_CheckOverTime.start();
				}
				globalVariable.Sleep(1000);
			}
			// All attempts failed: fall back to the offline handling.
			if (iTryCount > 2) {
				Thread mThreadVoucherOpenNoNet = new Thread(
						runVoucherOpenNoNet);
				mThreadVoucherOpenNoNet.start();
			}

		}
	};

	private Runnable runRecordOpenVoucherCloseFail = new Runnable() {
		public void run() {
			// WEBSERVICE :: WEB記錄駕駛
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("emp_ID",
					globalVariable.clsConfig.cfgEMMC.strBusNo
							+ "/runOpenVoucherCloseFail_Close"));
			nameValuePairs.add(new BasicNameValuePair("bus_no",
					globalVariable.clsConfig.cfgEMMC.strBusNo));
			nameValuePairs.add(new BasicNameValuePair("Speed", "0"));

			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding",
					nameValuePairs);
		}
	};

}
