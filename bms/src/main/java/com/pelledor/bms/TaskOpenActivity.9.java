package com.pelledor.bms;

import android.app.Activity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity that reports scanned paper tickets to the MDT_Ticket web service; each Runnable below
 * posts one kind of record and keeps retrying until a reply arrives.
 */
public class TaskOpenActivity extends Activity {

	private GlobalVariable globalVariable;

	private String strQRCode;

	private boolean isHaveStation = false;
	private boolean isHaveStationCon = false;

	private String LogException = "";
	/**
	 * Each Runnable declares its own local iIndex from clsVaoucher, so they never read this field.
	 */
	private int iIndex = 0;

	private String ticket_SN = "";
	private String ticket_SNSpecial = "";

	private String strTicketNo = "";
	private String strTicketNoSpecial = "";

	private int StationDownPeople = 0;
	private int StationDownPeopleCon = 0;

	private String strStationID = "";
	private String strStationIDCon = "";

	/**
	 * Posts a "Wait" marker stamped with the current time. Fields are read when run() starts, so
	 * anything it sends must be set before it runs.
	 */
	private Runnable runWait = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			// iIndex must be a valid index into cvo, or this throws before any request is made.
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			// The zone is fixed at GMT+08:00, so the stamp does not follow the device's own time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();

			String strDate = null;

			// If the device date is not trusted, only the time of day is taken from the clock and
			// the date part is taken from strTodayDate.
			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", "BarCode"));
			// In these log records Station carries the timestamp and Ticket_SN carries a fixed tag
			// rather than a ticket number.
			params.add(new BasicNameValuePair("Station", strDate));
			params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			params.add(new BasicNameValuePair("QRCode", "Wait"));

			// params is built once, so every retry resends exactly the same values. A null reply
			// means failure, and the loop has no retry limit, so it blocks its thread until the
			// service answers.
			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					// Log records wait 120000 ms (2 minutes) between tries; ticket records below
					// wait 6000 ms (6 seconds).
					globalVariable.SleepMain(120000);
				}
			}
		}
	};

	/**
	 * Same as runWait, but sends the text held in LogException under the tag "BarCodeException".
	 */
	private Runnable runException = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();

			String strDate = null;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", "BarCodeException"));
			params.add(new BasicNameValuePair("Station", strDate));
			params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			params.add(new BasicNameValuePair("QRCode", LogException));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(120000);
				}
			}
		}
	};

	/**
	 * Same as runException, under the tag "BarCodeException2".
	 */
	private Runnable runException2 = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();

			String strDate = null;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", "BarCodeException2"));
			params.add(new BasicNameValuePair("Station", strDate));
			params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			params.add(new BasicNameValuePair("QRCode", LogException));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(120000);
				}
			}
		}
	};

	/**
	 * Records ticket_SN with QRCode "NoNetWork", a zero count and the timestamp as Station.
	 */
	private Runnable runUpdatePeopleConErr = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			Date dt = new Date();

			String strDate = null;

			if (globalVariable.isDateCorrect) {
				strDate = sdf.format(dt.getTime());
			} else {
				strDate = globalVariable.strTodayDate + " " + sdf.format(dt.getTime()).substring(sdf.format(dt.getTime()).indexOf(" "));
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SN));
			params.add(new BasicNameValuePair("Station", strDate));
			params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			params.add(new BasicNameValuePair("QRCode", "NoNetWork"));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(120000);
				}
			}
		}
	};

	/**
	 * Reports the drop-off for ticket_SN, with the count taken at run time.
	 */
	private Runnable runUpdatePeopleCon = new Runnable() {
		@Override
		public void run() {
			String strXML = null;
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			// 拖去该车站人数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SN));
			// With no connected station, the route's NecEndStop is sent with a count of 0.
			if (isHaveStationCon) {
				params.add(new BasicNameValuePair("Station", strStationIDCon));
				params.add(new BasicNameValuePair("Getoff_Counter", String.valueOf(StationDownPeopleCon)));
			} else {
				params.add(new BasicNameValuePair("Station", globalVariable.NecEndStop));
				params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			}
			params.add(new BasicNameValuePair("QRCode", ""));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Same as runUpdatePeopleCon, but for ticket_SNSpecial and tagged "TicketSpecialDownCon".
	 */
	private Runnable runUpdatePeopleConSpecial = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			// 拖去该车站人数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SNSpecial));
			if (isHaveStationCon) {
				params.add(new BasicNameValuePair("Station", strStationIDCon));
				params.add(new BasicNameValuePair("Getoff_Counter", String.valueOf(StationDownPeopleCon)));
			} else {
				params.add(new BasicNameValuePair("Station", globalVariable.NecEndStop));
				params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			}
			params.add(new BasicNameValuePair("QRCode", "TicketSpecialDownCon"));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Goes through GetGPSWebService to AddGetOffAllowance and sends no VPK; Station is the current
	 * voucher's start stop.
	 */
	private Runnable runTicketSpecialDownCon = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SNSpecial));
			params.add(new BasicNameValuePair("Station", globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID));

			while (strXML == null) {
				strXML = globalVariable.GetGPSWebService("MDT_Ticket.asmx/AddGetOffAllowance", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Same as runTicketSpecialDownCon, but uses strTicketNoSpecial.
	 */
	private Runnable runTicketSpecialDown = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Ticket_SN", strTicketNoSpecial));
			params.add(new BasicNameValuePair("Station", globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID));

			while (strXML == null) {
				strXML = globalVariable.GetGPSWebService("MDT_Ticket.asmx/AddGetOffAllowance", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Station is always strStationID; only the count depends on isHaveStation.
	 */
	private Runnable runUpdatePeopleSpecial = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			// 拖去该车站人数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", strTicketNoSpecial));
			params.add(new BasicNameValuePair("Station", strStationID));
			if (isHaveStation) {
				params.add(new BasicNameValuePair("Getoff_Counter", String.valueOf(StationDownPeople)));
			} else {
				params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			}
			params.add(new BasicNameValuePair("QRCode", "TicketSpecialDown"));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Reports the scanned ticket strTicketNo with its raw strQRCode and the drop-off count.
	 */
	private Runnable runUpdatePeople = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			// 拖去该车站人数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", strTicketNo));
			params.add(new BasicNameValuePair("Station", strStationID));
			// A count of 0 is sent when no station was matched, so the record is still posted.
			if (isHaveStation) {
				params.add(new BasicNameValuePair("Getoff_Counter", String.valueOf(StationDownPeople)));
			} else {
				params.add(new BasicNameValuePair("Getoff_Counter", "0"));
			}
			params.add(new BasicNameValuePair("QRCode", strQRCode));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/AddTicketPaperMDTGetoff", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Reports a ticket whose date was rejected, at the voucher's start stop.
	 */
	private Runnable runTicketDateError = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", strTicketNo));
			params.add(new BasicNameValuePair("QRCode", strQRCode));
			params.add(new BasicNameValuePair("Station", globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/TicketDateError", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Reports a ticket whose section was rejected, at the voucher's start stop.
	 */
	private Runnable runTicketSectionError = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", strTicketNo));
			params.add(new BasicNameValuePair("QRCode", strQRCode));
			params.add(new BasicNameValuePair("Station", globalVariable.clsVaoucher.cvo[globalVariable.clsVaoucher.iIndex].str起站ID));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/TicketSectionError", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

	/**
	 * Section error for ticket_SN; unlike runTicketSectionError it sends no Station.
	 */
	private Runnable runTicketSectionErrorCon = new Runnable() {
		@Override
		public void run() {
			String strXML = null;

			// 更新Station
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SN));
			// This is the four-letter text "null", not a Java null.
			params.add(new BasicNameValuePair("QRCode", "null"));

			while (strXML == null) {
				strXML = globalVariable.GetNewWebService("MDT_Ticket.asmx/TicketSectionError", params);

				if (strXML == null) {
					Thread.yield();
					globalVariable.SleepMain(6000);
				}
			}
		}
	};
}
