package com.pelledor.bms;

import static com.pelledor.bms.TaskMainActivity.*;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * SOS screen: opened by key 98 when no SOS is recorded (SosNumber "0") and by SosChoiceActivity's
 * new report. It shows the trip and starts a report: a traffic accident (SosType "1", bus status
 * "1" 車禍) goes on in AccidentActivity, a breakdown (SosType "2", bus status "2" 故障) in
 * SosFaultActivity; the third choice only sets the bus status "4" 緊急求援. The statuses are the
 * codes SetBusStatusActivity and the task screens use, sent with ClassThread.startCarStatus.
 * The static helpers are shared with AccidentActivity and SosFaultActivity.
 */
public class SosActivity extends TaskScreen {

	public SosActivity() {
		super(R.layout.activity_sos, R.id.imgConnect_21, 0, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listen(this, this, R.id.Button01, R.id.Button02, R.id.Button03, R.id.button1, R.id.imgMenu21_5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariable g = globalVariable;
		text(this, R.id.txtTaskID_21, g.clsVaoucher.str駛車憑單);
		text(this, R.id.txtTaskDate_21, g.clsVaoucher.str憑單日期.equals("") ? today(g) : g.clsVaoucher.str憑單日期);
		text(this, R.id.txtCarID_21, g.clsConfig.cfgEMMC.strBusNo);
		text(this, R.id.txtEmpID_21, g.clsConfig.cfgSD.strDriID);
		text(this, R.id.txtName_21, g.clsConfig.cfgSD.strDriName);
		text(this, R.id.txtRoute_21, g.isVoucherClose ? "" : g.clsVaoucher.cbs[0].str路線編號);
		text(this, R.id.txtPeople_21, String.valueOf(g.clsBusStatus.iBusPeople));
		show(this, false, R.id.layoutMsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:
			start("1", AccidentActivity.class);
			break;
		case R.id.Button02:
			start("2", SosFaultActivity.class);
			break;
		case R.id.Button03:
			status(globalVariable, "4", 0x10);
			text(this, R.id.txtMsg_2, "緊急求援   已送出");
			show(this, true, R.id.layoutMsg);
			break;
		case R.id.button1:
		case R.id.imgMenu21_5:
			go(this, curScreen(globalVariable));
			break;
		}
	}

	/** A new SOS: its number and time, the details still empty, kept in config_Sos.xml. */
	private void start(String type, Class<?> next) {
		ClassConfig c = globalVariable.clsConfig;
		c.SosNumber = fmt("yyyyMMddHHmmss");
		c.SosType = type;
		c.SosTime = fmt("HH:mm");
		c.SosType1 = c.SosCarStatus = "0";
		c.SosCarsNum = c.SosInjured = "-1";
		c.SaveConfigSos();
		status(globalVariable, type, type.equals("1") ? 0x02 : 0x04);
		go(this, next);
	}

	/** The bus status code and its platform bit, as SetBusStatusActivity sets them. */
	static void status(GlobalVariable g, String code, int bit) {
		g.PreTCEBusStatus = g.TCEBusStatus;
		g.TCEBusStatus = code;
		g.tPackage.mTceMonitor.BusStatus = (byte) bit;
		g.clsThread.startCarStatus();
	}

	/**
	 * Sends the report with BusStatus.asmx/BusFault, the service of FaultActivity (FW the kind
	 * of event, FWS its cause, Note the details), on a worker thread. Sent, the screen returns to
	 * the one recorded in iCurActivity; not sent, the error views show for 3 s.
	 */
	static void send(final Activity a, final Handler h, final String fw, final String fws, final String note,
			final int errImg, final int errTxt) {
		final GlobalVariable g = (GlobalVariable) a.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ClassVoucher v = g.clsVaoucher;
				String route = g.isVoucherClose ? "" : v.cbs[0].str路線編號;
				String[] kv = {"BUS_NO", g.clsConfig.cfgEMMC.strBusNo, "MDT_DT", now(g),
						"TVIDS", v.str憑單日期 + "," + v.str駛車憑單 + "." + v.str趟次, "TVID", v.str駛車憑單,
						"VoucherDT", v.str憑單日期, "RUNS", v.str趟次, "GPS_Long", g.clsBusStatus.Gps_Long,
						"GPS_Lat", g.clsBusStatus.Gps_Lat, "BUS_Drv", g.clsConfig.cfgSD.strDriID, "BUS_Route", route,
						"BUS_People", String.valueOf(g.clsBusStatus.iBusPeople), "FW", fw, "FWS", fws, "Note", note};
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (int i = 0; i < kv.length; i += 2) params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
				final boolean sent = g.GetWebService("BusStatus.asmx/BusFault", params) != null;
				h.post(new Runnable() {
					@Override
					public void run() {
						if (sent) {
							go(a, curScreen(g));
						} else {
							flash(a, h, "網路不穩,傳送失敗", errImg, errTxt);
						}
					}
				});
			}
		}).start();
	}
}
