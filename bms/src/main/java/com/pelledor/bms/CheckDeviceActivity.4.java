package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Full-screen device-check screen. Hardware keys are swallowed, so the user leaves only through
 * the menu buttons, which finish this activity before starting the next one.
 */
public class CheckDeviceActivity extends Activity {
	private ArrayAdapter adDVR;
	private ArrayAdapter adDevice1;
	private ArrayAdapter adDevice2;
	private ArrayAdapter adDevice3;
	private ArrayAdapter adDevice4;
	private ArrayAdapter adDevice5;
	private ArrayAdapter adDevice6;
	private ArrayAdapter adDevice7;
	private ArrayAdapter adDevice8;
	private ArrayAdapter adFCWS;
	private ArrayAdapter adMDT;
	private ArrayAdapter adOBD;
	private ArrayAdapter adRED;
	private ArrayAdapter adTPMS;
	private GlobalVariable globalVariable;
	private Thread mThread_SendDevice;

	private boolean isRunning = false;
	private String empID = "";
	private int iSend = 0;
	private boolean isCanCheck = false;
	private boolean SendErr = false;

	private Runnable runCheck = new Runnable() {
		@Override
		public void run() {
			// Runs on its own thread, so the 5000 ms wait does not block the UI. The result
			// reaches the views only through a ShowResult message.
			globalVariable.Sleep(5000);
			TPMSResult = true;
			SendMsg("ShowResult", "ok");
		}
	};

	private Runnable runTimer = new Runnable() {
		@Override
		public void run() {
			// The flag is checked only after each 10 s sleep, so the loop can still post one Timer
			// message after onPause clears isRunning.
			while (isRunning) {
				globalVariable.Sleep(10000);
				SendMsg("Timer", "1000");
			}
		}
	};

	// Swallow every key so the user cannot leave this screen with hardware keys
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_check_device);

		globalVariable = (GlobalVariable) getApplicationContext();

		// An adapter is built only when its brand flag is set. Otherwise the field stays null, so
		// any later use must check for null.
		if (globalVariable.TPMSHaveBrand) {
			adTPMS = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.TPMSBrand);
			adTPMS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.FCWSHaveBrand) {
			adFCWS = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.FCWSBrand);
			adFCWS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DVRHaveBrand) {
			adDVR = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DVRBrand);
			adDVR.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.OBDHaveBrand) {
			adOBD = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.OBDBrand);
			adOBD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.REDHaveBrand) {
			adRED = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.REDBrand);
			adRED.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.MDTHaveBrand) {
			adMDT = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.MDTBrand);
			adMDT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand1) {
			adDevice1 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand1);
			adDevice1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand2) {
			adDevice2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand2);
			adDevice2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand3) {
			adDevice3 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand3);
			adDevice3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand4) {
			adDevice4 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand4);
			adDevice4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand5) {
			adDevice5 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand5);
			adDevice5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand6) {
			adDevice6 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand6);
			adDevice6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand7) {
			adDevice7 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand7);
			adDevice7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (globalVariable.DeviceHaveBrand8) {
			adDevice8 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					globalVariable.DeviceBrand8);
			adDevice8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		SetBtn();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Values up to and including 5 show the connecting icon; anything higher shows the
		// no-connection image.
		if (globalVariable.isConnecting <= 5) {
			((ImageView) findViewById(R.id.CD_imgConnect))
					.setImageResource(R.drawable.connecting);
		} else {
			((ImageView) findViewById(R.id.CD_imgConnect))
					.setImageResource(R.drawable.no_connecting);
		}

		((TextView) findViewById(R.id.CD_txtBusNo))
				.setText(globalVariable.clsConfig.cfgEMMC.strBusNo);

		// The view changes go through the message handler, the same path the worker threads use.
		SendMsg("SetItem", "ok");
		SendMsg("HideButton", "ok");

		// Must be set before runTimer starts, or its loop sees false and exits at once.
		isRunning = true;

		// A new timer thread is started on every resume; it stops once isRunning is false after
		// its current sleep.
		Thread mThread = new Thread(runTimer);
		mThread.start();

		// A new barcode thread is started on every resume.
		Thread mThread1 = new Thread(runBarcode);
		mThread1.start();
		GlobalVariable.globalGoToTpmsFlag = 8;
	}

	@Override
	protected void onPause() {
		super.onPause();

		isRunning = false;
	}

	private void SetBtn() {
		((ImageView) findViewById(R.id.CD_imgMenu_1))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cleared first so a previous press cannot leave the check enabled; it
						// turns true again only if the loop below finds a selected device.
						isCanCheck = false;
						((ImageView) findViewById(R.id.CD_imgMenu_1))
								.setEnabled(false);
						((ImageView) findViewById(R.id.CD_imgMenu_2))
								.setEnabled(false);
						((ImageView) findViewById(R.id.CD_imgMenu_3))
								.setEnabled(false);
						((ImageView) findViewById(R.id.CD_imgMenu_4))
								.setEnabled(false);
						((ImageView) findViewById(R.id.CD_imgMenu_5))
								.setEnabled(false);

						((TextView) findViewById(R.id.CD_Result1))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result2))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result3))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result4))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result5))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result6))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result7))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result8))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result9))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result10))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result11))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.CD_Result12))
								.setVisibility(View.INVISIBLE);

						// Only the first DeviceNum entries count here, even though the twelve
						// checkboxes can toggle IsHasDevice[0] to [11]. With none of those entries
						// set, no check runs.
						for (int i = 0; i < globalVariable.DeviceNum; i++) {
							if (globalVariable.IsHasDevice[i]) {
								isCanCheck = true;
							}
						}

						// The check runs off the UI thread; when no device is selected, NotCheck
						// is posted instead.
						if (isCanCheck) {
							SendMsg("ShowMsg", "檢查   設備中...");
							Thread mThread = new Thread(runCheck);
							mThread.start();
						} else {
							SendMsg("NotCheck", "ok");
						}
					}
				});

		((ImageView) findViewById(R.id.CD_imgMenu_2))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SendMsg("CheckEmp", "ok");
					}
				});

		((ImageView) findViewById(R.id.CD_imgMenu_3))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The TPMS settings screen opens only after the port has opened; otherwise
						// a TPMSError message is posted instead.
						if (globalVariable.isOpenPortSuccess) {
							Intent intent = new Intent();
							intent.setClass(CheckDeviceActivity.this,
									TpmsSettingActivity.class);
							// Finishing first takes this screen off the back stack, so leaving the
							// next screen does not return here.
							finish();
							startActivity(intent);
						} else {
							SendMsg("TPMSError", "ok");
						}
					}
				});

		((ImageView) findViewById(R.id.CD_imgMenu_4))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With an empty DeviceSendEmpID the press does nothing and shows no
						// message.
						if (!globalVariable.DeviceSendEmpID.equals("")) {
							// The error flag and send counter are reset before each run so
							// runSendDevice starts from zero.
							SendErr = false;
							iSend = 0;
							SendMsg("ShowHint", "ok");
							SendMsg("ShowMsg", "更新   設備中...");
							// The reference is kept in mThread_SendDevice. Each press with a
							// non-empty ID starts a new thread.
							mThread_SendDevice = new Thread(runSendDevice);
							mThread_SendDevice.start();
						}
					}
				});

		((ImageView) findViewById(R.id.CD_imgMenu_5))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(CheckDeviceActivity.this,
								Config1Activity.class);
						finish();
						startActivity(intent);
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_1))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each box toggles the IsHasDevice entry at its own number minus one. The
						// tick image means the device is included and the empty box means it is
						// left out.
						if (globalVariable.IsHasDevice[0]) {
							((ImageView) findViewById(R.id.CD_boxYes_1))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[0] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_1))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[0] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_2))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[1]) {
							((ImageView) findViewById(R.id.CD_boxYes_2))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[1] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_2))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[1] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_3))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[2]) {
							((ImageView) findViewById(R.id.CD_boxYes_3))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[2] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_3))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[2] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_4))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[3]) {
							((ImageView) findViewById(R.id.CD_boxYes_4))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[3] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_4))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[3] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_5))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[4]) {
							((ImageView) findViewById(R.id.CD_boxYes_5))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[4] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_5))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[4] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_6))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[5]) {
							((ImageView) findViewById(R.id.CD_boxYes_6))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[5] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_6))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[5] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_7))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[6]) {
							((ImageView) findViewById(R.id.CD_boxYes_7))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[6] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_7))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[6] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_8))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[7]) {
							((ImageView) findViewById(R.id.CD_boxYes_8))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[7] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_8))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[7] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_9))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[8]) {
							((ImageView) findViewById(R.id.CD_boxYes_9))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[8] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_9))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[8] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_10))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[9]) {
							((ImageView) findViewById(R.id.CD_boxYes_10))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[9] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_10))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[9] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_11))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[10]) {
							((ImageView) findViewById(R.id.CD_boxYes_11))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[10] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_11))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[10] = true;
						}
					}
				});

		((ImageView) findViewById(R.id.CD_boxYes_12))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (globalVariable.IsHasDevice[11]) {
							((ImageView) findViewById(R.id.CD_boxYes_12))
									.setImageResource(R.drawable.task_security_box);
							globalVariable.IsHasDevice[11] = false;
						} else {
							((ImageView) findViewById(R.id.CD_boxYes_12))
									.setImageResource(R.drawable.task_security_tick);
							globalVariable.IsHasDevice[11] = true;
						}
					}
				});
	}

	private void ChkEmpID() {
		int iDatalen = globalVariable.clsBarCodeScan.iDatalen;
		// The scanner bytes are decoded with the platform default charset. trim() drops leading
		// and trailing characters up to and including space, which also covers NUL padding.
		String StrID = new String(globalVariable.clsBarCodeScan.rxData).trim();
		// Kept in empID for later steps; the UI is told through CheckEmp1.
		empID = StrID;
		SendMsg("CheckEmp1", "ok");
		Log.d("devlog", "checkdevice");
		Log.d("devlog", "技工id:" + StrID);
	}

	// Posts a message to the UI handler with the given command and value
	private void SendMsg(String Msg, String Value) {
		// Each call builds a fresh Bundle with the command, its value and a TxtColor of 0, then
		// hands it to handleMessageSub.
		Bundle countBundle = new Bundle();
		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);
		countBundle.putInt("TxtColor", 0);
		Message msg = new Message();
		msg.setData(countBundle);
		handleMessageSub.sendMessage(msg);
	}
}
