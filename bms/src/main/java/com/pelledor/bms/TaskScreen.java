package com.pelledor.bms;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

/**
 * Base of the task and SOS screens (TaskMain, TaskSelPath, Sos, Accident, SosFault): full screen
 * without a title bar, the terminal's keys (terminalKey) and, while shown, the connection icon and
 * the clock (ticker).
 */
abstract class TaskScreen extends Activity implements View.OnClickListener {
	GlobalVariable globalVariable;
	final Handler handler = new Handler();
	private Runnable tick;
	private final int layout, connectId, clockId;
	private final boolean sos;

	TaskScreen(int layout, int connectId, int clockId, boolean sos) {
		this.layout = layout;
		this.connectId = connectId;
		this.clockId = clockId;
		this.sos = sos;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return TaskMainActivity.terminalKey(this, keyCode, sos);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalVariable = TaskMainActivity.setScreen(this, layout);
		tick = TaskMainActivity.ticker(this, handler, connectId, clockId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(tick);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(tick);
	}
}
