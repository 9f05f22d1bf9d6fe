package com.pelledor.bms;

import static com.pelledor.bms.TaskMainActivity.*;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

/**
 * Breakdown report (SosType "2", 中途拋錨), from SosActivity's new report and SosChoiceActivity's
 * continue. The driver picks the failed part, kept as config_Sos.xml's Type1 so that a continued
 * report shows it again; Send reports it.
 */
public class SosFaultActivity extends TaskScreen {

	/** The parts, as FaultActivity lists them: 冷卻系統 … 輪胎; Type1 is 1-based, "0" none. */
	private static final int[] PARTS = {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3,
			R.id.radioButton4, R.id.radioButton5, R.id.radioButton6, R.id.radioButton7, R.id.radioButton8,
			R.id.radioButton9, R.id.radioButton10, R.id.radioButton11, R.id.radioButton12};
	private static final int[] MSG = {R.id.fault_imgMsg, R.id.fault_txtMsg, R.id.fault_btnMsgYes, R.id.fault_btnMsgNo};

	private int part;

	public SosFaultActivity() {
		super(R.layout.activity_sos_fault, R.id.imgConnect_23, 0, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listen(this, this, PARTS);
		listen(this, this, R.id.imgMenu23_3, R.id.imgMenu23_5, R.id.fault_btnMsgYes, R.id.fault_btnMsgNo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			part = Integer.parseInt(globalVariable.clsConfig.SosType1.trim());
		} catch (Exception e) {
			part = 0;
		}
		part = pick(this, PARTS, part > PARTS.length ? -1 : part - 1) + 1;
		show(this, false, MSG);
		show(this, false, R.id.fault_imgError, R.id.fault_txtError, R.id.fault_imgError1, R.id.fault_txtError1);
	}

	private void keep() {
		globalVariable.clsConfig.SosType1 = String.valueOf(part);
		globalVariable.clsConfig.SaveConfigSos();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < PARTS.length; i++) if (id == PARTS[i]) part = pick(this, PARTS, i) + 1;
		switch (id) {
		case R.id.imgMenu23_3: // send: a part is needed, then a confirmation
			if (part <= 0) {
				flash(this, handler, "請選擇拋錨原因", R.id.fault_imgError, R.id.fault_txtError);
			} else {
				text(this, R.id.fault_txtMsg, "確定送出拋錨通報?");
				show(this, true, MSG);
			}
			break;
		case R.id.fault_btnMsgYes:
			show(this, false, MSG);
			keep();
			SosActivity.send(this, handler, "中途拋錨", ((RadioButton) findViewById(PARTS[part - 1])).getText().toString(),
					"", R.id.fault_imgError1, R.id.fault_txtError1);
			break;
		case R.id.fault_btnMsgNo:
			show(this, false, MSG);
			break;
		case R.id.imgMenu23_5:
			keep();
			go(this, curScreen(globalVariable));
			break;
		}
	}
}
