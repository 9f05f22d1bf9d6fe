package com.pelledor.bms;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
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

public class TaskOpenActivity extends Activity {
	private GlobalVariable globalVariable;
	/**
	 * Starts true. The check runnable clears it while a ticket check is running and sets it back
	 * on each branch that completes.
	 */
	private boolean ConTicketCheck = true;
	private int iIndex = 0;
	private String ticket_SN = "";
	private MediaPlayer mp8, mp9, mp13, mp14, mp37, mp38;
	private int StationDownPeopleCon = 0;
	private boolean isHaveStationCon = false;
	private String strStationIDCon = "";

	private Thread mThread_UpdatePeopleCon;
	private Thread mThread_UpdatePeopleConErr;
	private Thread mThread_UpdateBusStatus;

	/**
	 * Checks a paper ticket serial against the service for the current voucher. On success it
	 * counts one boarding, one expected alighting and one stored barcode. On failure it plays the
	 * matching sound and sends a NecFail message.
	 */
	private Runnable runChkConvenienceStore = new Runnable() {

		@Override
		public void run() {
			ConTicketCheck = false;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// This local hides the field of the same name; the voucher index always comes from
			// clsVaoucher here.
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
			params.add(new BasicNameValuePair("VPK", strVPK));
			params.add(new BasicNameValuePair("Ticket_SN", ticket_SN));
			params.add(new BasicNameValuePair("Station",
					globalVariable.clsVaoucher.cvo[iIndex].str起站ID));
			String strXML;

			strXML = globalVariable.GetNewWebService(
					"MDT_Ticket.asmx/AddTicketPaperMDT", params);
			Log.d("tony", "" + strXML);
			if (strXML != null) {

				Element root = globalVariable.GetXML(strXML);
				NodeList nodesVoucher = root.getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				String ReturnCode = eVoucher.getAttribute("ReturnCode");

				NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
				Element eRuns = (Element) nodesRuns.item(0);
				if (ReturnCode.equals("1")) {
					SendMsg("ShowMsg", "核對 票號成功...");
					// A 14-character serial is treated as 回數票 for sounds and messages; any other
					// length is handled as 超商票.
					if (ticket_SN.length() == 14) {
						mp8.start();
					} else {
						mp9.start();
					}

					// Reset so a ticket whose stops match no upcoming station does not reuse the
					// previous ticket's station.
					isHaveStationCon = false;
					globalVariable.NecTicketMoney = eRuns.getAttribute(
							"NEC_Money").trim();

					try {
						// NEC_Section holds the start stop in its first three characters and the
						// end stop in the rest, e.g. "ABCDEF" gives "ABC" and "DEF". If it is
						// shorter than three characters, substring throws and both stops become
						// "NULL".
						globalVariable.NecSection = eRuns
								.getAttribute("NEC_Section");
						globalVariable.NecStartStop = globalVariable.NecSection
								.substring(0, 3);
						globalVariable.NecEndStop = globalVariable.NecSection
								.substring(3);
					} catch (Exception e) {
						globalVariable.NecStartStop = "NULL";
						globalVariable.NecEndStop = "NULL";
					}

					globalVariable.clsBusStatus.iBusPeople++;
					globalVariable.clsBusStatus.iBusPaperPeople++;

					int iColor = Color.WHITE;
					String strShowMsg = String.format("超商票 , NT:%s",
							globalVariable.NecTicketMoney);
					if (ticket_SN.length() == 14) {
						strShowMsg = String.format("回數票 , NT:%s",
								globalVariable.NecTicketMoney);
					}
					try {
						// Truncates the station file before the loop below appends one line per
						// upcoming station. The doubled slash names the same path.
						FileWriter mFileWriter = new FileWriter(
								"/mnt/local_storage//BMS/StationPeople.txt",
								false);
						mFileWriter.write("");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Count one alighting passenger at the last upcoming station matching the ticket's end stop, else its start stop
					for (int i = globalVariable.iStationCount - 1; i > globalVariable.iStationIndex; i--) {
						// Within one station the end stop is tried before the start stop. The scan
						// runs from the last station down to the one after iStationIndex, so a
						// start-stop match further along wins over an end-stop match nearer. Only
						// one station is incremented because of the break.
						if (globalVariable.NecEndStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecEndStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecEndStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecEndStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecEndStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecEndStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecEndStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecEndStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecStartStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecStartStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecStartStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號1)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecStartStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecStartStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號2)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecStartStop;
							isHaveStationCon = true;
							break;
						} else if (globalVariable.NecStartStop
								.equals(globalVariable.clsVaoucher.cbs[i].str站點代號3)) {
							globalVariable.clsBusStatus.iDownPeople[i]++;
							StationDownPeopleCon = globalVariable.clsBusStatus.iDownPeople[i];
							strStationIDCon = globalVariable.NecStartStop;
							isHaveStationCon = true;
							break;
						}

					}

					// Writes an "index,count" line for every station after the current one, e.g.
					// "5,2" followed by CRLF.
					for (int i = globalVariable.iStationIndex + 1; i < globalVariable.iStationCount; i++) {
						try {
							FileWriter mFileWriter = new FileWriter(
									"/mnt/local_storage/BMS/StationPeople.txt",
									true);
							mFileWriter
									.write(i + ","
											+ globalVariable.clsBusStatus.iDownPeople[i]
											+ "\r\n");
							mFileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						FileWriter mFileWriter = new FileWriter(
								"/mnt/sdcard/BMS/TicketNo.txt", true);
						// Appends "serial,money,section" for each accepted ticket.
						mFileWriter
								.write(ticket_SN
										+ ","
										+ globalVariable.NecTicketMoney
										+ ","
										+ globalVariable.NecSection
										+ "\r\n");
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					ClassTicketBarcode CTB = new ClassTicketBarcode();
					// NecTicketMoney must be a plain integer after trimming, or valueOf throws.
					CTB.iMoney = Integer
							.valueOf(globalVariable.NecTicketMoney);
					CTB.str流水號 = ticket_SN;
					CTB.strID迄站 = globalVariable.NecSection;
					globalVariable.clsTicket.AddTicketBarcode(CTB);
					mThread_UpdatePeopleCon = new Thread(runUpdatePeopleCon);
					mThread_UpdatePeopleCon.start();
					Thread mThread = new Thread(runTicket);
					mThread.start();
					
					mThread_UpdateBusStatus = new Thread(runUpdateBusStatus);
					mThread_UpdateBusStatus.start();
					SendMsg("ShowMsg", strShowMsg, iColor);
					ConTicketCheck = true;

				} else {
					// Status "4" is shown as a repeated ticket and is still recorded, with zero
					// money and "null" as its end stop.
					if (eRuns.getAttribute("NEC_Status").equals("4")) {
						ClassTicketBarcode CTB = new ClassTicketBarcode();
						CTB.iMoney = Integer.valueOf("0");
						CTB.str流水號 = ticket_SN;
						CTB.strID迄站 = "null";
						globalVariable.clsTicket.AddTicketBarcode(CTB);
						Log.d("tony", "nec status 4");
						if (ticket_SN.length() == 14) {
							SendMsg("ShowMsg", "回數票  重覆...");
							SendMsg("NecFail", "回數票  重覆...");
							mp37.start();
						} else {
							SendMsg("ShowMsg", "超商票  重覆...");
							SendMsg("NecFail", "超商票  重覆...");
							mp14.start();
						}
						ConTicketCheck = true;
					} else {
						if (ticket_SN.length() == 14) {
							SendMsg("ShowMsg", "回數票  異常...");
							SendMsg("NecFail", "回數票  異常...");
							mp38.start();
						} else {
							SendMsg("ShowMsg", "超商票  異常...");
							SendMsg("NecFail", "超商票  異常...");
							mp13.start();
						}
						ConTicketCheck = true;
					}
				}
			} else {
				// A null reply means the service was not reached, so nothing is counted.
				SendMsg("ShowMsg", "核對 票號失敗...");
				SendMsg("NecFail", "網路不穩,請重新操作");
				
				mThread_UpdatePeopleConErr = new Thread(runUpdatePeopleConErr);
				mThread_UpdatePeopleConErr.start();
				ConTicketCheck = true;
			}
		}
	};
	/**
	 * Uploads the fields of the last read ticket, retrying until the service answers.
	 */
	private Runnable runAddCSTicket = new Runnable() {
		@Override
		public void run() {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The boarding time is always formatted in GMT+08:00, whatever the device zone is.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			String strDate = sdf.format(new Date().getTime());
			int iIndex = globalVariable.clsVaoucher.iIndex;
			String strVPK = globalVariable.clsVaoucher.cvo[iIndex].strVPK;
			String StrBusNo = globalVariable.clsConfig.cfgEMMC.strBusNo;
			String StrUserID = globalVariable.clsConfig.cfgSD.strDriID;
			// All-space fields count as empty. Their widths are start stop 3, type 1, section 6,
			// dates 8 and seat 2.
			if (globalVariable.NecStartStop.equals("   ")) {
				globalVariable.NecStartStop = "";
			}
			if (globalVariable.NecType.equals(" ")) {
				globalVariable.NecType = "";
			}
			if (globalVariable.NecBuyType.equals(" ")) {
				globalVariable.NecBuyType = "";
			}
			if (globalVariable.NecSection.equals("      ")) {
				globalVariable.NecSection = "";
			}
			if (globalVariable.NecCreateDate.equals("        ")) {
				globalVariable.NecCreateDate = "";
			}
			if (globalVariable.NecBuyDate.equals("        ")) {
				globalVariable.NecBuyDate = "";
			}
			if (globalVariable.NecSeat.equals("  ")) {
				globalVariable.NecSeat = "";
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("VPK", strVPK));

			// A non-empty LRM driver ID or bus number overrides the configured one.
			if (globalVariable.LRMDriverId.equals("")) {
				params.add(new BasicNameValuePair("USER_ID", StrUserID));
			} else {
				params.add(new BasicNameValuePair("USER_ID",
						globalVariable.LRMDriverId));
			}
			if (globalVariable.LRMBusNo.equals("")) {
				params.add(new BasicNameValuePair("BUS_NO", StrBusNo));
			} else {
				params.add(new BasicNameValuePair("BUS_NO",
						globalVariable.LRMBusNo));
			}

			params.add(new BasicNameValuePair("UPCAR_DATE", strDate));
			params.add(new BasicNameValuePair("NEC_SN",
					globalVariable.NecTicketNo));
			params.add(new BasicNameValuePair("NEC_UP", globalVariable.NecStartStop));
			params.add(new BasicNameValuePair("NEC_Status", globalVariable.NecCode));
			params.add(new BasicNameValuePair("NEC_TYPE", globalVariable.NecType));
			params.add(new BasicNameValuePair("NEC_BuyType", globalVariable.NecBuyType));
			params.add(new BasicNameValuePair("NEC_Section",
					globalVariable.NecSection));
			params.add(new BasicNameValuePair("NEC_CreateDT",
					globalVariable.NecCreateDate));
			params.add(new BasicNameValuePair("NEC_BuyDT",
					globalVariable.NecBuyDate));
			// An all-space money field of width 6 is sent as "0".
			if (globalVariable.NecTicketMoney.equals("      ")) {
				Log.d("tony", "money 0");
				params.add(new BasicNameValuePair("NEC_Money", "0"));
			} else {
				params.add(new BasicNameValuePair("NEC_Money",
						globalVariable.NecTicketMoney));
			}
			// NecClearDate must hold at least 14 digits as yyyyMMddHHmmss, which is reformatted to
			// "yyyy-MM-dd HH:mm:ss". A shorter value makes substring throw.
			String Year = globalVariable.NecClearDate.substring(0, 4);
			String Month = globalVariable.NecClearDate.substring(4, 6);
			String Date1 = globalVariable.NecClearDate.substring(6, 8);
			String Hour = globalVariable.NecClearDate.substring(8, 10);
			String Minute = globalVariable.NecClearDate.substring(10, 12);
			String Second = globalVariable.NecClearDate.substring(12, 14);
			String Newdate = Year + "-" + Month + "-" + Date1 + " " + Hour
					+ ":" + Minute + ":" + Second;
			Log.d("tony", "Ticket Date:" + Newdate);
			params.add(new BasicNameValuePair("NEC_ClearDT", Newdate));
			params.add(new BasicNameValuePair("QRCODE", ""));
			params.add(new BasicNameValuePair("NEC_SEAT", globalVariable.NecSeat));
			String strXML = null;
			// Retry until the upload succeeds, skipping attempts while too many connections are open
			while (strXML == null) {
				if (globalVariable.isConnecting <= 5) {
					strXML = globalVariable.GetNewWebService(
							"MDT_Ticket.asmx/AddTicketPaperSQL", params);
				}
				if (strXML == null) {
					Thread.yield();
					// Waits 6000 ms between attempts. There is no attempt limit, so this thread
					// keeps running while the service stays unreachable.
					globalVariable.SleepMain(6000);
				}
			}
		}
	};

}
