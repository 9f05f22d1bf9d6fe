package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Main task screen, page 1 (ClassActivitySelect.iTaskMain): the screen the start ends on
 * (MainActivity.InitEnd) and the one the other screens return to. It shows the bus and the driver,
 * takes the voucher number, date and remark of the coming trip, checks the voucher in and starts
 * the security check (or, for a locked voucher, the alcohol unlock); its
 * menu also opens the fuel entry, the fault report and the settings.
 *
 * The static helpers below are shared by the screens TaskSelPath, Sos, SosFault and Accident.
 */
public class TaskMainActivity extends TaskScreen {

	private DynamicGuiSetting dynamicGuiS;

	private static final int[] MSG = {R.id.imgMsg_3, R.id.txtMsg_3, R.id.btnMsgYes_3, R.id.btnMsgNo_3};

	public TaskMainActivity() {
		super(R.layout.activity_task_main, R.id.imgConnect_1, R.id.txtTime, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listen(this, this, R.id.imgMenu1_2, R.id.imgMenu1_3, R.id.imgMenu1_4, R.id.imgMenu1_5,
				R.id.btnMsgYes_3, R.id.btnMsgNo_3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		page(this, globalVariable, ClassActivitySelect.iTaskMain);
		text(this, R.id.txtBusNo, globalVariable.clsConfig.cfgEMMC.strBusNo);
		text(this, R.id.txtUserID, globalVariable.clsConfig.cfgSD.strDriID);
		text(this, R.id.txtUserName, globalVariable.clsConfig.cfgSD.strDriName);
		// The voucher kept in config_Sos.xml (VoucherID, VoucherDate) is offered again; an empty
		// date shows today's.
		text(this, R.id.edTaskOrder, globalVariable.strVoucherID);
		text(this, R.id.edTaskDate, globalVariable.strVoucherDate.equals("") ? today(globalVariable) : globalVariable.strVoucherDate);
		text(this, R.id.edRemark, globalVariable.RemarkMsg);
		show(this, false, MSG);
		dynamicGuiS = gui(this, globalVariable, ClassActivitySelect.iTaskMain);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (dynamicGuiS != null) dynamicGuiS.stopRunGui();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenu1_3: // start the trip: confirm first
			text(this, R.id.txtMsg_3, "確定開始任務?");
			show(this, true, MSG);
			break;
		case R.id.btnMsgYes_3:
			// The voucher goes where the security check (VOUCHER_ID), the fault report and the
			// open (remark) read it, and into config_Sos.xml through SaveSos.
			globalVariable.clsVaoucher.str駛車憑單 = globalVariable.strVoucherID = textOf(this, R.id.edTaskOrder);
			globalVariable.clsVaoucher.str憑單日期 = globalVariable.strVoucherDate = textOf(this, R.id.edTaskDate);
			globalVariable.RemarkMsg = textOf(this, R.id.edRemark);
			globalVariable.clsConfig.SaveConfigSos();
			v.setEnabled(false);
			new Thread(checkIn).start();
			break;
		case R.id.btnMsgNo_3:
			show(this, false, MSG);
			break;
		case R.id.imgMenu1_2:
			go(this, AddFuelActivity.class);
			break;
		case R.id.imgMenu1_4:
			go(this, FaultActivity.class);
			break;
		case R.id.imgMenu1_5:
			go(this, Config1Activity.class);
			break;
		}
	}

	/**
	 * Checks the voucher in (CheckInVoucher, as AlcoholUnlockActivity does): accepted, or no reply,
	 * goes on to the security check; refused (a locked voucher) opens the alcohol unlock.
	 */
	private final Runnable checkIn = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("BUS_NO", globalVariable.clsConfig.cfgEMMC.strBusNo));
			params.add(new BasicNameValuePair("USER_ID", globalVariable.clsConfig.cfgSD.strDriID));
			params.add(new BasicNameValuePair("VOUCHER_ID", globalVariable.clsVaoucher.str駛車憑單));
			params.add(new BasicNameValuePair("VOUCHER_ODUKM", "0"));
			params.add(new BasicNameValuePair("VOUCHER_STA_CHECKIN", now(globalVariable)));
			String strXML = globalVariable.GetNewWebService("MDT_Voucher.asmx/CheckInVoucher", params);
			if (strXML == null) globalVariable.isConnecting++;
			final boolean refused = strXML != null && !((Element) globalVariable.GetXML(strXML)
					.getElementsByTagName("Result").item(0)).getAttribute("ReturnCode").equals("1");
			handler.post(new Runnable() {
				@Override
				public void run() {
					go(TaskMainActivity.this, refused ? AlcoholUnlockActivity.class : SecurityCheckOneActivity.class);
				}
			});
		}
	};

	// ============ helpers shared by the screens of the task and SOS pages ============

	/** The screens by their ClassActivitySelect code, for the return from the SOS pages. */
	private static final Class<?>[] SCREENS = {TaskMainActivity.class, TaskMainActivity.class,
			TaskSelPathActivity.class, TaskOpenActivity.class, AddFuelActivity.class,
			TaskModifyRunsActivity.class, TaskCloseActivity.class, TaskCloseUnusualActivity.class,
			TpmsActivity.class, TpmsSettingActivity.class, Config1Activity.class,
			AlcoholUnlockActivity.class, SecurityCheckOneActivity.class,
			SecurityCheckTwoActivity.class, SecurityCheckThreeActivity.class,
			SecurityCheckUnlockActivity.class};

	/** Full screen, no title bar (both before setContentView), then the layout. */
	static GlobalVariable setScreen(Activity a, int layout) {
		a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		a.requestWindowFeature(Window.FEATURE_NO_TITLE);
		a.setContentView(layout);
		return (GlobalVariable) a.getApplicationContext();
	}

	/**
	 * The terminal's keys: 98 opens SOS (where sos is true), the volume keys step the brightness.
	 * Every key is consumed, Back included.
	 */
	static boolean terminalKey(Activity a, int keyCode, boolean sos) {
		if (sos && keyCode == KeyEvent.KEYCODE_BUTTON_C) {
			openSos(a);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			light(a, -20);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			light(a, 20);
		}
		return true;
	}

	/** No SOS recorded (SosNumber "0"): a new one; otherwise the choice new or continue. */
	static void openSos(Activity a) {
		GlobalVariable g = (GlobalVariable) a.getApplicationContext();
		go(a, g.clsConfig.SosNumber.equals("0") ? SosActivity.class : SosChoiceActivity.class);
	}

	/** Leaves for another screen; this one is finished first so it stays off the back stack. */
	static void go(Activity a, Class<?> c) {
		a.finish();
		a.startActivity(new Intent(a, c));
	}

	/** The screen recorded in iCurActivity; an unknown code gives the main task screen. */
	static Class<?> curScreen(GlobalVariable g) {
		int i = g.clsActivitySelect.iCurActivity;
		return i > 0 && i < SCREENS.length ? SCREENS[i] : TaskMainActivity.class;
	}

	/** Steps iLightValue within 5..255 and applies it to the window and the system setting. */
	static void light(Activity a, int step) {
		GlobalVariable g = (GlobalVariable) a.getApplicationContext();
		g.iLightValue = Math.max(5, Math.min(255, g.iLightValue + step));
		WindowManager.LayoutParams lp = a.getWindow().getAttributes();
		lp.screenBrightness = g.iLightValue / 255f;
		a.getWindow().setAttributes(lp);
		try {
			Settings.System.putInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, g.iLightValue);
		} catch (Exception e) {
		}
	}

	/**
	 * Records the page: iCurActivity, DVRFrontPage and the "DATA" preferences "DVR" and "FUEL"
	 * that DvrActivity and AddFuelActivity read to come back (2 is route choice, any other main).
	 */
	static void page(Activity a, GlobalVariable g, int page) {
		g.clsActivitySelect.iCurActivity = page;
		g.DVRFrontPage = page;
		a.getSharedPreferences("DATA", MODE_PRIVATE).edit().putInt("DVR", page).putInt("FUEL", page).commit();
	}

	/** The FCWS/TPMS icon row, when the devices are on; TpmsActivity returns by the flag. */
	static DynamicGuiSetting gui(Activity a, GlobalVariable g, int flag) {
		if (!g.isDeviceOn) return null;
		DynamicGuiSetting d = new DynamicGuiSetting();
		d.initGui(a);
		d.JudgeTpms();
		d.setTpmsFlag(flag);
		return d;
	}

	/** Every second: the connection icon (connected while isConnecting <= 5) and the clock. */
	static Runnable ticker(final Activity a, final Handler h, final int connectId, final int clockId) {
		final GlobalVariable g = (GlobalVariable) a.getApplicationContext();
		return new Runnable() {
			@Override
			public void run() {
				((ImageView) a.findViewById(connectId)).setImageResource(
						g.isConnecting <= 5 ? R.drawable.connecting : R.drawable.no_connecting);
				if (clockId != 0) text(a, clockId, fmt("HH:mm"));
				h.postDelayed(this, 1000);
			}
		};
	}

	static void listen(Activity a, View.OnClickListener l, int... ids) {
		for (int id : ids) a.findViewById(id).setOnClickListener(l);
	}

	/** Checks only ids[index] (none for -1) and returns index: one choice among the buttons. */
	static int pick(Activity a, int[] ids, int index) {
		for (int i = 0; i < ids.length; i++) ((RadioButton) a.findViewById(ids[i])).setChecked(i == index);
		return index;
	}

	static void show(Activity a, boolean on, int... ids) {
		for (int id : ids) a.findViewById(id).setVisibility(on ? View.VISIBLE : View.INVISIBLE);
	}

	/** An error message (image and text) shown for 3 s. */
	static void flash(final Activity a, Handler h, String msg, final int img, final int txt) {
		text(a, txt, msg);
		show(a, true, img, txt);
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				show(a, false, img, txt);
			}
		}, 3000);
	}

	static void text(Activity a, int id, CharSequence s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String textOf(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/** The clock at GMT+08:00, as every screen of the terminal shows it. */
	static String fmt(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format(new Date());
	}

	/** yyyyMMdd, or strTodayDate1 while the device date is not trusted. */
	static String today(GlobalVariable g) {
		return g.isDateCorrect ? fmt("yyyyMMdd") : g.strTodayDate1;
	}

	/** yyyy-MM-dd HH:mm:ss; the date part is strTodayDate while the device date is not trusted. */
	static String now(GlobalVariable g) {
		return g.isDateCorrect ? fmt("yyyy-MM-dd HH:mm:ss") : g.strTodayDate + " " + fmt("HH:mm:ss");
	}
}
