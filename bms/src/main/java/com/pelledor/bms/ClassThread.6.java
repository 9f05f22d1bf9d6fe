/*
 * Each Runnable here stamps the current time, builds a list of form parameters and posts them
 * through globalVariable.GetNewTCWebService. The three RecordMiddle tasks post once to
 * Record.asmx/RecordSpeeding with Speed fixed at 0. The BE168 tasks post a datetime and a
 * slash-separated InputString to Record.asmx/RecordBE168 and repeat the call while it returns
 * null. Every task picks bus_no the same way: LRMBusNo when it is non-empty, otherwise the
 * configured strBusNo. The formatters and globalVariable must be assigned before any task runs, or
 * the first dereference throws a NullPointerException.
 */
package com.pelledor.bms;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClassThread {
	/**
	 * Each RecordMiddle task has its own formatter, and the matching Runnable formats with it.
	 */
	private SimpleDateFormat sdfRecordMiddle2;
	private SimpleDateFormat sdfRecordMiddle3;
	private SimpleDateFormat sdfRecordMiddle4;

	/**
	 * Holds the timestamp text from the latest run of each RecordMiddle task; every run overwrites
	 * it.
	 */
	private String RecordMiddleDate2;
	private String RecordMiddleDate3;
	private String RecordMiddleDate4;

	/**
	 * Appended as the last segment of emp_ID by runRecordMiddle2 and runRecordMiddle4. If it is
	 * null, string concatenation writes the text "null".
	 */
	private String SendRecordMiddle2;
	private String SendRecordMiddle4;

	/**
	 * Appended to InputString as the fourth segment: SendRecordBE168 by runRecordBE1684,
	 * SendRecordBE1681 by runRecordBE1686 and SendRecordBE1682 by runRecordBE1683.
	 */
	private String SendRecordBE168;
	private String SendRecordBE1681;
	private String SendRecordBE1682;

	/**
	 * Date captured at the start of the latest run of each RecordMiddle task.
	 */
	private Date dtRecordMiddle2;
	private Date dtRecordMiddle3;
	private Date dtRecordMiddle4;

	/**
	 * Formatted timestamps of the BE168 tasks, one per task by suffix. Each is sent both as the
	 * datetime parameter and inside InputString, so the two always match within one post.
	 */
	private String RecordBE168Date;
	private String RecordBE168Date1;
	private String RecordBE168Date2;
	private String RecordBE168Date3;
	private String RecordBE168Date4;
	private String RecordBE168Date5;
	private String RecordBE168Date6;
	private String RecordBE168Date7;

	/**
	 * Date captured at the start of each BE168 task's latest run.
	 */
	private Date dtRecordBE168;
	private Date dtRecordBE1681;
	private Date dtRecordBE1682;
	private Date dtRecordBE1683;
	private Date dtRecordBE1684;
	private Date dtRecordBE1685;
	private Date dtRecordBE1686;
	private Date dtRecordBE1687;

	/**
	 * One formatter serves all eight BE168 tasks. SimpleDateFormat is not thread-safe, so BE168
	 * tasks must not format on different threads at the same moment.
	 */
	private SimpleDateFormat sdf1;
	/**
	 * Supplies both bus numbers, the configuration, the web-service call and Sleep; every task
	 * reads it.
	 */
	private GlobalVariable globalVariable;

	///////////
	// Thread//
	///////////
	private Runnable runRecordMiddle2 = new Runnable() {
		@Override
		public void run() {
			// update RecordMiddle2
			dtRecordMiddle2 = new Date();
			// getTime() yields a long that is boxed to Long, and SimpleDateFormat.format accepts
			// any Number as epoch milliseconds.
			RecordMiddleDate2 = sdfRecordMiddle2.format(dtRecordMiddle2.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// LRMBusNo must not be null or equals throws. Only an empty value falls back to the
			// configured bus number.
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			// emp_ID always starts with the configured strBusNo, even when bus_no carries
			// LRMBusNo. With strBusNo "123", timestamp T and tag S the value is "123/T/S".
			params.add(new BasicNameValuePair("emp_ID",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordMiddleDate2 + "/" + SendRecordMiddle2)));
			// Speed is always sent as the string "0".
			params.add(new BasicNameValuePair("Speed",
					Integer.toString(0)));
			// The result is ignored, so this task makes one attempt and never retries.
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
		}
	};
	
	private Runnable runRecordMiddle3 = new Runnable() {
		@Override
		public void run() {
			// update RecordMiddle3
			dtRecordMiddle3 = new Date();
			RecordMiddleDate3 = sdfRecordMiddle3.format(dtRecordMiddle3.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("emp_ID",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordMiddleDate3 + "/" + "Final")));
			params.add(new BasicNameValuePair("Speed",
					Integer.toString(0)));
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
		}
	};

	private Runnable runRecordMiddle4 = new Runnable() {
		@Override
		public void run() {
			// update RecordMiddle4
			dtRecordMiddle4 = new Date();
			RecordMiddleDate4 = sdfRecordMiddle4.format(dtRecordMiddle4.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("emp_ID",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordMiddleDate4 + "/" + SendRecordMiddle4)));
			params.add(new BasicNameValuePair("Speed",
					Integer.toString(0)));
			// As in the other RecordMiddle tasks, a failed call is not repeated.
			globalVariable.GetNewTCWebService("Record.asmx/RecordSpeeding", params);
		}
	};

	private Runnable runRecordBE168 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE168
			dtRecordBE168 = new Date();
			RecordBE168Date = sdf1.format(dtRecordBE168.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			// The datetime parameter uses the same string as the middle segment of InputString
			// below.
			params.add(new BasicNameValuePair("datetime", RecordBE168Date));
			// InputString is configured bus number / timestamp / event text. Here the event text
			// is "UpdateBE168 On" and there is no fourth segment.
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date + "/" + "UpdateBE168 On")));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			// Counts only null answers. A non-null answer ends the loop through the strXML test,
			// with iTryCount unchanged.
			int iTryCount = 0;
			// With a limit of 3 and a service that always returns null, iTryCount goes 0→1→2→3, so
			// there are three calls and 39 seconds of sleeping. If the first call answers, there
			// is one call and one sleep.
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				// The sleep runs after every attempt, including the one that succeeds. Each run
				// therefore blocks its thread for at least 13 seconds, so it must not run on a
				// thread that has to stay responsive.
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1681 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1681
			dtRecordBE1681 = new Date();
			RecordBE168Date1 = sdf1.format(dtRecordBE1681.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date1));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date1 + "/" + "isBE168Update")));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1682 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1682
			dtRecordBE1682 = new Date();
			RecordBE168Date2 = sdf1.format(dtRecordBE1682.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date2));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date2 + "/" + "isBE168CanUpdate1")));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1683 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1683
			dtRecordBE1683 = new Date();
			RecordBE168Date3 = sdf1.format(dtRecordBE1683.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date3));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date3 + "/" + "isBE168CanUpdate" + "/" + SendRecordBE1682)));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1684 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1684
			dtRecordBE1684 = new Date();
			RecordBE168Date4 = sdf1.format(dtRecordBE1684.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date4));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date4 + "/" + "BE168 Run Update"
							+ "/" + SendRecordBE168)));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			// This task allows up to 10 null answers: ten calls and 130 seconds of sleeping before
			// it gives up.
			while (strXML == null && iTryCount < 10) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1685 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1685
			dtRecordBE1685 = new Date();
			RecordBE168Date5 = sdf1.format(dtRecordBE1685.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date5));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date5 + "/" + "BE168 Update End")));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			// Three null answers end the loop after 39 seconds of sleeping in total.
			while (strXML == null && iTryCount < 3) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1686 = new Runnable() {
		@Override
		public void run() {
			// update RecordBE1686
			dtRecordBE1686 = new Date();
			RecordBE168Date6 = sdf1.format(dtRecordBE1686.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date6));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date6 + "/" + "BE168 Error"
							+ "/" + SendRecordBE1681)));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			// Like runRecordBE1684, this task tries up to 10 times, blocking for as long as 130
			// seconds.
			while (strXML == null && iTryCount < 10) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

	private Runnable runRecordBE1687 = new Runnable() {
		@Override
		public void run() {
			// update runRecordBE1687
			dtRecordBE1687 = new Date();
			RecordBE168Date7 = sdf1.format(dtRecordBE1687.getTime());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.clsConfig.cfgEMMC.strBusNo));
			} else {
				params.add(new BasicNameValuePair("bus_no",
						globalVariable.LRMBusNo));
			}
			params.add(new BasicNameValuePair("datetime", RecordBE168Date7));
			params.add(new BasicNameValuePair("InputString",
					(globalVariable.clsConfig.cfgEMMC.strBusNo + "/"
							+ RecordBE168Date7 + "/" + "Update BE168 System Start"
							+ "/" + globalVariable.ServerBE168file_name)));
			
			// retry until the service answers or the tries run out
			String strXML = null;
			int iTryCount = 0;
			// The limit of 10 gives at most ten calls, each followed by a 13-second sleep,
			// whatever the outcome.
			while (strXML == null && iTryCount < 10) {
				strXML = globalVariable.GetNewTCWebService("Record.asmx/RecordBE168", params);
				if (strXML == null) iTryCount++;
				globalVariable.Sleep(13*1000);	// 13秒
			}
		}
	};

}
