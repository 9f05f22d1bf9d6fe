package com.pelledor.bms;

import static com.pelledor.bms.TaskMainActivity.*;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

/**
 * Accident report (SosType "1"), from SosActivity's new report and SosChoiceActivity's continue.
 * The driver picks the kind of accident, the time it happened, the number of vehicles involved,
 * the injured and whether the bus can still drive: config_Sos.xml's Type1, Time, CarsNum, Injured
 * and CarStatus, kept on leaving so that a continued report shows them again. Send reports it.
 */
public class AccidentActivity extends TaskScreen {

	/** The kinds, as FaultActivity lists them: 擦撞行人 … 其它; Type1 is 1-based, "0" none. */
	private static final int[] KINDS = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4,
			R.id.radio5, R.id.radio6};
	private static final int[] CAR = {R.id.rdMyCar_0, R.id.rdMyCar_1};
	private static final int[] MSG = {R.id.Acc_imgMsg, R.id.Acc_txtMsg, R.id.Acc_btnMsgYes, R.id.Acc_btnMsgNo};

	private int kind, car, hour, minute, cars, injured;

	public AccidentActivity() {
		super(R.layout.activity_accident, R.id.imgConnect_22, 0, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listen(this, this, KINDS);
		listen(this, this, CAR);
		listen(this, this, R.id.imgH_add, R.id.imgH_del, R.id.imgM_add, R.id.imgM_del, R.id.imgCarCount_add,
				R.id.imgCarCount_del, R.id.imgInjured_add, R.id.imgInjured_del, R.id.imgMenu22_3,
				R.id.imgMenu22_5, R.id.Acc_btnMsgYes, R.id.Acc_btnMsgNo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClassConfig c = globalVariable.clsConfig;
		kind = number(c.SosType1, 0);
		kind = kind > KINDS.length ? 0 : Math.max(0, kind);
		car = number(c.SosCarStatus, 0) == 1 ? 1 : 0;
		cars = Math.max(0, number(c.SosCarsNum, 0));
		injured = Math.max(0, number(c.SosInjured, 0));
		// Time is HH:mm; anything else ("0" when none) starts at the clock.
		String time = c.SosTime.matches("\\d{1,2}:\\d{1,2}") ? c.SosTime : fmt("HH:mm");
		hour = number(time.substring(0, time.indexOf(':')), 0);
		minute = number(time.substring(time.indexOf(':') + 1), 0);
		pick(this, KINDS, kind - 1);
		pick(this, CAR, car);
		show(this, false, MSG);
		show(this, false, R.id.Acc_imgError, R.id.Acc_txtError, R.id.Acc_imgError1, R.id.Acc_txtError1);
		counts();
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private void counts() {
		text(this, R.id.txtTime_22_H, String.format("%02d", hour));
		text(this, R.id.txtTime_22_M, String.format("%02d", minute));
		text(this, R.id.txtCarCount, String.valueOf(cars));
		text(this, R.id.txtInjuredCount, String.valueOf(injured));
	}

	/** The entries into the SOS record and config_Sos.xml. */
	private void keep() {
		ClassConfig c = globalVariable.clsConfig;
		c.SosType1 = String.valueOf(kind);
		c.SosTime = String.format("%02d:%02d", hour, minute);
		c.SosCarsNum = String.valueOf(cars);
		c.SosInjured = String.valueOf(injured);
		c.SosCarStatus = String.valueOf(car);
		c.SaveConfigSos();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < KINDS.length; i++) if (id == KINDS[i]) kind = pick(this, KINDS, i) + 1;
		for (int i = 0; i < CAR.length; i++) if (id == CAR[i]) car = pick(this, CAR, i);
		switch (id) {
		case R.id.imgH_add: hour = (hour + 1) % 24; break;
		case R.id.imgH_del: hour = (hour + 23) % 24; break;
		case R.id.imgM_add: minute = (minute + 1) % 60; break;
		case R.id.imgM_del: minute = (minute + 59) % 60; break;
		case R.id.imgCarCount_add: cars++; break;
		case R.id.imgCarCount_del: cars = Math.max(0, cars - 1); break;
		case R.id.imgInjured_add: injured++; break;
		case R.id.imgInjured_del: injured = Math.max(0, injured - 1); break;
		case R.id.imgMenu22_3: // send: a kind is needed, then a confirmation
			if (kind == 0) {
				flash(this, handler, "請選擇事故類型", R.id.Acc_imgError, R.id.Acc_txtError);
			} else {
				text(this, R.id.Acc_txtMsg, "確定送出事故通報?");
				show(this, true, MSG);
			}
			break;
		case R.id.Acc_btnMsgYes:
			show(this, false, MSG);
			keep();
			String note = "事故車輛數:" + cars + "\n受傷人數:" + injured + "\n出事時間:" + globalVariable.clsConfig.SosTime
					+ "\n車輛現狀:" + ((RadioButton) findViewById(CAR[car])).getText();
			SosActivity.send(this, handler, "行車肇事", ((RadioButton) findViewById(KINDS[kind - 1])).getText().toString(),
					note, R.id.Acc_imgError1, R.id.Acc_txtError1);
			break;
		case R.id.Acc_btnMsgNo:
			show(this, false, MSG);
			break;
		case R.id.imgMenu22_5:
			keep();
			go(this, curScreen(globalVariable));
			break;
		}
		counts();
	}
}
