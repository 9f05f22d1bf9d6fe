/*
 * Lets the driver pick a route and direction from the station data, asks the voucher web service
 * to open a trip for it, and on success stores the returned stops and moves to the trip screen.
 * onResume fills the route spinner from clsSTA.RouteList, and route() reads that list back by
 * spinner position; a change of either spinner shows the first and last stop. Go asks for
 * confirmation, then open() calls the service on a worker thread. opened() runs on that same
 * thread, copying the reply into clsVaoucher, writing the stop file and open record and starting
 * the running-trip work, and only then posts toTrip() to the UI thread. Refusals, network errors
 * and bad replies are posted back as failed(), which re-enables Go.
 */
package com.pelledor.bms;

import static com.pelledor.bms.TaskMainActivity.*;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Route choice, page 2 (ClassActivitySelect.iTaskSelPath), reached after the security checks and
 * after a close (TaskClose, TaskCloseUnusual). The driver picks a route of the station file
 * (clsSTA.RouteList) and a direction, sees its first and last stop, and opens the trip with
 * MDT_Voucher.asmx/OpenVoucherCityBus; the stops of the reply fill clsVaoucher.cbs and the trip
 * goes on in TaskOpenActivity.
 */
public class TaskSelPathActivity extends TaskScreen implements AdapterView.OnItemSelectedListener {

	/**
	 * Set in onResume and stopped in onPause; it is null until the first resume, hence the check
	 * there.
	 */
	private DynamicGuiSetting dynamicGuiS;
	private Spinner spRoute, spDirection;

	/**
	 * View ids of the open-confirm dialog, shown and hidden together by show(); MSG_BACK does the
	 * same for the back-to-main confirm, and ERROR for the flashed failure message.
	 */
	private static final int[] MSG_OPEN = {R.id.imgMsg_2, R.id.txtMsg_2, R.id.btnMsgYes_2, R.id.btnMsgNo_2};
	private static final int[] MSG_BACK = {R.id.imgMsg_4, R.id.txtMsg_4, R.id.btnMsgYes_4, R.id.btnMsgNo_4};
	private static final int[] ERROR = {R.id.imgError_Close, R.id.txtError_Close};

	public TaskSelPathActivity() {
		// Layout, connection icon and clock ids for TaskScreen; the last argument is handed to
		// terminalKey on every key press.
		super(R.layout.activity_task_sel_path, R.id.imgConnect_2, R.id.TSPtxtTime, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity for every button that onClick handles; a button left out here
		// would never reach the switch.
		listen(this, this, R.id.TaskSelPath_Go, R.id.btnMsgYes_2, R.id.btnMsgNo_2, R.id.imgMenu2_5,
				R.id.btnMsgYes_4, R.id.btnMsgNo_4, R.id.imgMenu2_2, R.id.imgMenu2_3);
		spRoute = (Spinner) findViewById(R.id.TaskSelPath_Route);
		spDirection = (Spinner) findViewById(R.id.TaskSelPath_Direction);
		// Position 1 is what back() treats as the return leg, so this order must not change.
		spDirection.setAdapter(adapter(new String[] {"去程", "返程"}));
		// Both spinners share one listener, so changing either one refreshes the start and end
		// stops.
		spRoute.setOnItemSelectedListener(this);
		spDirection.setOnItemSelectedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		page(this, globalVariable, ClassActivitySelect.iTaskSelPath);
		text(this, R.id.txtTaskID_2, globalVariable.clsVaoucher.str駛車憑單);
		text(this, R.id.txtTaskDate_2, globalVariable.clsVaoucher.str憑單日期);
		text(this, R.id.txtEmpID_2, globalVariable.clsConfig.cfgSD.strDriID);
		text(this, R.id.txtName_2, globalVariable.clsConfig.cfgSD.strDriName);
		text(this, R.id.txtCarID_2, globalVariable.clsConfig.cfgEMMC.strBusNo);
		// Rebuilt on each resume so that spinner positions match RouteList indices for route().
		// Example: route 12, branch 'A', with RouteName_Go X shows as "0012A X".
		List<String> names = new ArrayList<String>();
		for (TceSTA.ClassRoute r : globalVariable.clsSTA.RouteList) {
			names.add(code(r) + " " + r.RouteName_Go);
		}
		spRoute.setAdapter(adapter(names.toArray(new String[0])));
		// An empty list leaves the spinner with no selection, so route() returns null and Go only
		// shows the failure.
		text(this, R.id.txtMsg2_1, names.isEmpty() ? "無路線資料" : "請選擇路線");
		// Each resume starts with both confirm dialogs and the error message hidden, even if one
		// was open when the screen was left.
		show(this, false, MSG_OPEN);
		show(this, false, MSG_BACK);
		show(this, false, ERROR);
		dynamicGuiS = gui(this, globalVariable, ClassActivitySelect.iTaskSelPath);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (dynamicGuiS != null) dynamicGuiS.stopRunGui();
	}

	/** The route code as the voucher keeps it: four digits and the branch when it is not '0'. */
	private static String code(TceSTA.ClassRoute r) {
		// Example: RouteID 7 with branch 'A' gives "0007A", and with branch '0' gives "0007"; %04d
		// pads but does not cut, so 12345 stays five digits.
		return String.format("%04d", r.RouteID) + (r.RouteBranch == '0' ? "" : String.valueOf(r.RouteBranch));
	}

	private ArrayAdapter<String> adapter(String[] items) {
		ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return ad;
	}

	private TceSTA.ClassRoute route() {
		// Guards against -1 (nothing selected, as with an empty list) and against a position past
		// the end of a RouteList that changed after the adapter was built.
		int i = spRoute.getSelectedItemPosition();
		return i < 0 || i >= globalVariable.clsSTA.RouteList.size() ? null : globalVariable.clsSTA.RouteList.get(i);
	}

	private boolean back() {
		// Only position 1 counts as the return leg; -1 and 0 both mean outward.
		return spDirection.getSelectedItemPosition() == 1;
	}

	/** First and last stop of the chosen route in the chosen direction. */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		TceSTA.ClassRoute r = route();
		// With no route the list is empty, so both labels are cleared instead of keeping the
		// previous route's stops. Example: outward stops A, B, C show A as the start and C as the
		// end.
		List<TceSTA.ClassStation> list = r == null ? new ArrayList<TceSTA.ClassStation>() : back() ? r.StationList_Re : r.StationList_Go;
		text(this, R.id.TaskSelPath_Start, list.isEmpty() ? "" : list.get(0).StationName);
		text(this, R.id.TaskSelPath_End, list.isEmpty() ? "" : list.get(list.size() - 1).StationName);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TaskSelPath_Go:
			TceSTA.ClassRoute r = route();
			if (r == null) {
				failed("無路線資料");
				break;
			}
			// The confirm text carries the same route code that open() sends, plus a direction
			// mark.
			text(this, R.id.txtMsg_2, "確定開班 " + code(r) + (back() ? " 返" : " 去") + " ?");
			show(this, true, MSG_OPEN);
			break;
		case R.id.btnMsgYes_2:
			show(this, false, MSG_OPEN);
			// Go stays disabled while the worker thread runs; failed() turns it back on, and
			// success leaves the screen.
			findViewById(R.id.TaskSelPath_Go).setEnabled(false);
			text(this, R.id.txtMsg2_1, "開班中...");
			// The direction is passed as "R" or "F"; open() turns it into the true/false the
			// service takes.
			open(code(route()), back() ? "R" : "F");
			break;
		case R.id.btnMsgNo_2:
			show(this, false, MSG_OPEN);
			break;
		case R.id.imgMenu2_5: // back to the main task screen: confirm first
			text(this, R.id.txtMsg_4, "回主畫面?");
			show(this, true, MSG_BACK);
			break;
		case R.id.btnMsgYes_4:
			go(this, TaskMainActivity.class);
			break;
		case R.id.btnMsgNo_4:
			show(this, false, MSG_BACK);
			break;
		case R.id.imgMenu2_2:
			go(this, AddFuelActivity.class);
			break;
		case R.id.imgMenu2_3:
			go(this, FaultActivity.class);
			break;
		}
	}

	/** Shows why the open failed for 3 s and lets the driver try again. */
	private void failed(String why) {
		text(this, R.id.txtMsg2_1, "開班   失敗");
		// Re-enabling Go lets the driver start again from the confirm step.
		findViewById(R.id.TaskSelPath_Go).setEnabled(true);
		flash(this, handler, why, R.id.imgError_Close, R.id.txtError_Close);
	}

	/**
	 * Opens the trip on a worker thread: at most three calls; the server's refusals
	 * (-101, -109, -110, -111) are shown, a reply with stops opens the trip.
	 */
	private void open(final String route, final String direction) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread, so every view change from here goes through
				// handler.post.
				final GlobalVariable g = globalVariable;
				// One timestamp serves as departure_time in the request and, on success, as the
				// recorded open time, so the two agree.
				final String date = now(g);
				// A non-empty LRM bus number or driver id takes the place of the configured one;
				// emp is also what the order and the open record store.
				String bus = g.LRMBusNo.equals("") ? g.clsConfig.cfgEMMC.strBusNo : g.LRMBusNo;
				String emp = g.LRMDriverId.equals("") ? g.clsConfig.cfgSD.strDriID : g.LRMDriverId;
				// Direction "true" is the return leg, as the reply's Direction reads.
				String[] kv = {"Direction", direction.equals("R") ? "true" : "false", "bus_no", bus, "emp_ID", emp,
						"SubRouteName", route, "departure_time", date, "signin_mileage", g.OBDTotalKM, "remark", g.RemarkMsg};
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Reads kv two at a time: even index as the name, odd index as the value.
				for (int i = 0; i < kv.length; i += 2) params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
				// This default message stays when every attempt throws.
				String why = "網路不穩,開班失敗";
				Element ok = null;
				// Ends after a usable reply, after a refusal (break) or after three attempts.
				// Example: a timeout, a 1 s pause, then a reply with -110 ends the loop with ok
				// still null and the refusal's message chosen.
				for (int n = 0; n < 3 && ok == null; n++) {
					try {
						Element res = (Element) g.GetXML(g.GetOpenWebService("MDT_Voucher.asmx/OpenVoucherCityBus", params))
								.getElementsByTagName("Result").item(0);
						String code = res.getAttribute("ReturnCode");
						if (code.equals("-101") || code.equals("-109") || code.equals("-110") || code.equals("-111")) {
							// Each refusal code picks its own message; -110 is the one left for
							// the last branch of the chain.
							why = code.equals("-101") ? "開班時間重複,請重新操作" : code.equals("-109") ? "車號不存在"
									: code.equals("-111") ? "司機不存在" : "路線不存在";
							break;
						}
						// Any other ReturnCode is passed on; opened() then finds out whether the
						// reply has stops.
						ok = res;
					} catch (Exception e) { // no reply, or not the expected XML
						Log.d("tony", "open voucher:" + e);
						g.Sleep(1000);
					}
				}
				if (ok != null) {
					try {
						// On success opened() posts the screen change itself, so the return here
						// skips the failure post.
						opened(ok.getElementsByTagName("Item"), date, emp);
						return;
					} catch (Exception e) { // a reply without its stops
						Log.d("tony", "open voucher reply:" + e);
						why = "開班資料錯誤";
					}
				}
				// Copied into a final local so the posted Runnable can read it.
				final String reason = why;
				handler.post(new Runnable() {
					@Override
					public void run() {
						failed(reason);
					}
				});
			}
		}).start();
	}

	/** Takes the stops of the reply, records the open and starts what a running trip needs. */
	private void opened(NodeList items, String date, String emp) {
		GlobalVariable g = globalVariable;
		ClassVoucher v = g.clsVaoucher;
		// Capped at the slots clsVaoucher holds: 40 items with 30 slots keep 30 stops, and
		// iStationCount follows the cap.
		int n = Math.min(items.getLength(), v.cbs.length);
		g.iStationCount = n;
		// Trip-wide values come from the first item only; with no items it is null, and the
		// resulting exception ends in open()'s catch.
		Element first = (Element) items.item(0);
		g.strBusVPK = first.getAttribute("vpk");
		g.clsBusStatus.iBusPeople = Integer.parseInt(first.getAttribute("PEOPLE"));
		g.clsBusStatus.iBusPaperPeople = Integer.parseInt(first.getAttribute("BUS_PASSENGER_PAPER"));
		g.clsBusStatus.iBusMoney = Integer.parseInt(first.getAttribute("BUS_MONEY_PAPER"));
		// Ticket counts are set only when both attributes are present; otherwise the earlier
		// values stay.
		if (!first.getAttribute("BUS_PASSENGER_TICKET").equals("") && !first.getAttribute("BUS_MONEY_TICKET").equals("")) {
			g.clsBusStatus.iBusTicketPeople = Integer.parseInt(first.getAttribute("BUS_PASSENGER_TICKET"));
			g.clsBusStatus.iBusTicketMoney = Integer.parseInt(first.getAttribute("BUS_MONEY_TICKET"));
		}
		StringBuilder file = new StringBuilder();
		for (int i = 0; i < n; i++) {
			ClassBusStopList s = v.cbs[i];
			// stop() fills the slot before it is serialized, so each line holds this reply's
			// values.
			stop((Element) items.item(i), s);
			// The line TaskClose's offline open reads back, field for field.
			file.append(TextUtils.join("/", new Object[] {s.str路線編號, s.strRouteID, s.strRouteUID,
					s.strRouteBranch, s.str起站, s.str起站ID, s.str迄站, s.str迄站ID, s.str往返, s.str站序, s.str站名,
					s.strE站名, s.str站點代號, s.str站點代號1, s.str站點代號2, s.str站點代號3, s.strStopID, s.strStopUID,
					s.strLati, s.strLong, s.strLati1, s.strLong1, s.strLati2, s.strLong2, s.InRadius2, s.InRadius1,
					s.Route_Platform, s.Route_IP, s.Route_Port, s.iCheckSeq, s.GetOffFlag, s.Boarding})).append("\r\n");
		}
		// cbs[0] was just filled, so the current order slot cvo[iIndex] and the open record
		// describe this trip.
		ClassBusStopList s0 = v.cbs[0];
		ClassVoucherOrder o = v.cvo[v.iIndex];
		o.str路線編號 = s0.str路線編號;
		o.str往返 = s0.str往返;
		o.str起站ID = s0.str起站ID;
		o.str迄站ID = s0.str迄站ID;
		o.strVPK = g.strBusVPK;
		o.str駕駛ID = emp;
		o.str駕駛姓名 = g.clsConfig.cfgSD.strDriName;
		o.str車號 = g.clsConfig.cfgEMMC.strBusNo;
		// The first open since the last close is what a restart (ClassThread) reads back.
		if (g.strTempOpenDateTime.equals("0")) {
			g.strTempOpenDateTime = date;
			g.strTempOpenRoute = s0.str路線編號;
			g.strTempOpenDirection = s0.str往返.equals("R") ? "true" : "false";
			g.strTempOpenempID = emp;
		}
		// The stop file is kept per route code and direction, and overwrites any earlier file for
		// the same pair.
		write("/mnt/sdcard/BMS/" + s0.str路線編號 + "/" + s0.str往返 + "/StopIDSaveNew.txt", file.toString());
		// A one-line record, overwritten on each open; the open time, route, direction and driver
		// are those of the first open since the last close, which may be earlier than this one,
		// while the station count and VPK are this trip's.
		write("/mnt/sdcard/BMS/VoucherRecordNew.txt", g.strTempOpenDateTime + "," + g.strTempOpenRoute + ","
				+ g.strTempOpenDirection + "," + g.strTempOpenempID + "," + g.iStationCount + "," + g.strBusVPK
				+ "," + g.strBusVPKUUID + ",false");
		// The announcements, the platform switch and the send flags all run on this worker thread
		// before the screen changes.
		g.clsThread.ShowOpenWelcome();
		g.clsThread.PlayOpenVoucher(s0.strRouteID, s0.str路線編號, s0.str起站, s0.str迄站);
		g.clsThread.PlayOpenVoucherBE168(s0.strRouteUID, s0.str起站ID, s0.str迄站ID);
		platform(g, s0);
		g.isCanSend0x0002 = true;
		g.isCanGetMiddle = true;
		g.clsThread.GetRouteMiddle();
		g.clsTS.StartSendClose();
		// The screen change has to run on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				toTrip();
			}
		});
	}

	/** One stop of the reply; empty attributes take the defaults the stop file expects. */
	private static void stop(Element e, ClassBusStopList s) {
		s.str路線編號 = e.getAttribute("SubRouteName");
		s.strRouteID = e.getAttribute("RouteID");
		s.strRouteUID = e.getAttribute("RouteUID");
		// Attributes read through attr() fall back when empty: branch to '0', the get-in and
		// arrival points to the stop's own Latitude and Longitude, and the two radii to 150 and
		// 40.
		s.strRouteBranch = attr(e, "branch", "0");
		s.str起站 = e.getAttribute("Start_Station_Name");
		s.str起站ID = e.getAttribute("Start_StopID");
		s.str迄站 = e.getAttribute("End_Station_Name");
		s.str迄站ID = e.getAttribute("End_StopID");
		// Stored as R or F, the form used in the stop-file path and in the order.
		s.str往返 = e.getAttribute("Direction").equals("true") ? "R" : "F";
		s.str站序 = e.getAttribute("seq");
		s.str站名 = e.getAttribute("station_fullname");
		s.strE站名 = e.getAttribute("station_english");
		s.str站點代號 = e.getAttribute("Station_ID1");
		s.str站點代號1 = e.getAttribute("Station_ID2");
		s.str站點代號2 = e.getAttribute("Station_ID3");
		s.str站點代號3 = e.getAttribute("Station_ID4");
		s.strStopID = e.getAttribute("StopID");
		s.strStopUID = e.getAttribute("StopUID");
		s.strLati = e.getAttribute("Latitude");
		s.strLong = e.getAttribute("Longitude");
		s.strLati1 = attr(e, "getin_latitude", s.strLati);
		s.strLong1 = attr(e, "getin_longitude", s.strLong);
		s.strLati2 = attr(e, "arrival_latitude", s.strLati);
		s.strLong2 = attr(e, "arrival_longitude", s.strLong);
		s.InRadius2 = attr(e, "arrival_distance", "150");
		s.InRadius1 = attr(e, "getin_distance", "40");
		s.Boarding = attr(e, "Boarding", "0");
		// Per-trip state that is reset here and not taken from the reply.
		s.GetOffFlag = "false";
		s.iCheckSeq = -2;
		// Platform, address and port keep the slot's current values when the reply leaves them
		// empty.
		s.Route_Platform = attr(e, "Platform", s.Route_Platform);
		s.Route_IP = attr(e, "PTX_IP", s.Route_IP);
		try {
			// A PTX_Port that is not a number falls back to 50425 instead of stopping the whole
			// reply.
			s.Route_Port = Integer.parseInt(attr(e, "PTX_Port", String.valueOf(s.Route_Port)));
		} catch (NumberFormatException x) {
			s.Route_Port = 50425;
		}
	}

	private static String attr(Element e, String name, String def) {
		String value = e.getAttribute(name);
		// getAttribute also returns "" for a missing attribute, so an absent attribute takes the
		// default as well.
		return value.equals("") ? def : value;
	}

	/** The UDP platform of the route: the same one is told the new route, another is switched to. */
	private static void platform(GlobalVariable g, ClassBusStopList s0) {
		ClassSocketUDP sock = g.clsSocket;
		// Decided by the first stop alone.
		if (s0.Route_Platform.equals(sock.NowSendPlatform)) {
			g.clsThread.startSendModifyRoute();
			return;
		}
		// The platform being left is kept in PreSendPlatform before the switch.
		sock.PreSendPlatform = sock.NowSendPlatform;
		sock.NowSendPlatform = s0.Route_Platform;
		// Only PTX and MaxWin have their own address fields; any other name switches the platform
		// without setting an address.
		if (sock.NowSendPlatform.equals("PTX")) {
			sock.ServerIP = s0.Route_IP;
			sock.ServerPort = s0.Route_Port;
		} else if (sock.NowSendPlatform.equals("MaxWin")) {
			sock.ServerIP_MaxWin = s0.Route_IP;
			sock.ServerPort_MaxWin = s0.Route_Port;
		}
		g.clsThread.ChangeSendPlatform();
	}

	private static void write(String path, String content) {
		try {
			// Creates the directory chain first; the false below overwrites an existing file
			// instead of appending.
			new File(path).getParentFile().mkdirs();
			FileWriter w = new FileWriter(path, false);
			try {
				w.write(content);
			} finally {
				w.close();
			}
		} catch (Exception e) {
			Log.d("tony", "write " + path + ":" + e);
		}
	}

	/** A new trip starts without an SOS and in the normal bus status. */
	private void toTrip() {
		GlobalVariable g = globalVariable;
		ClassConfig c = g.clsConfig;
		g.isVoucherClose = false;
		// SOS fields go back to their idle values and are saved before the new trip starts.
		c.SosNumber = c.SosType = c.SosTime = c.SosType1 = c.SosCarStatus = "0";
		c.SosCarsNum = c.SosInjured = "-1";
		c.SaveConfigSos();
		g.TCEBusStatus = "0";
		g.tPackage.mTceMonitor.BusStatus = 1;
		// Distance counters and per-trip flags start fresh, as TaskOpenActivity expects on a new
		// trip.
		g.TripDistance = 0;
		g.strTripDistance = "0.000";
		g.isGetInFinalStation = false;
		g.isOpenVoucherDVRFirst = true;
		go(this, TaskOpenActivity.class);
	}
}
