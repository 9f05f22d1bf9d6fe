package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class TaskOpenActivity extends Activity {
	/**
	 * One filter is shared by all instances and built once when the class loads. ACTION_TIME_TICK
	 * is only delivered to receivers registered in code, not in the manifest.
	 */
	private static IntentFilter s_intentFilter = new IntentFilter();
	static { s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
			 s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			 s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
	         }
	private DynamicGuiSetting dynamicGuiS;
	private GlobalVariable globalVariable;
	private boolean isRunning = false;
	private ClassScanTicket clsScanTicket;
	private boolean ConTicketCheck = true;
	private boolean TicketCheck = true;
	public boolean isLongClick = false; 
	private int iDVR = 30;

	private Thread mThread_RecordBusStatus;
	private Thread mThread_UpdatePeople;
	private Thread mThread_EmpUp;
	private Thread mThread_EmpUpCar;
	private Thread mThread_EmpDown;
	private Thread mThread_EmpDownCar;
	private Thread mThread_TicketSC;
	private Thread mThread_AddStationByHand;
	private Thread mThread_Again3;
	private Thread mThread_Again4;
	private Thread mThread_TicketSectionError;
	private Thread mThread_TicketDateError;
	private Thread mThread_TicketSpecialDown;
	private Thread mThread_TicketSpecialDownCon;
	private Thread mThread_UpdatePeopleSpecial;
	private Thread mThread_UpdatePeopleConSpecial;
	
	private MediaPlayer mp1;
	private MediaPlayer mp2;
	private MediaPlayer mp3;
	private MediaPlayer mp4;
	private MediaPlayer mp5;
	private MediaPlayer mp6;
	private MediaPlayer mp7;
	private MediaPlayer mp8;
	private MediaPlayer mp9;
	private MediaPlayer mp10;
	private MediaPlayer mp11;
	private MediaPlayer mp12;
	private MediaPlayer mp13;
	private MediaPlayer mp14;
	private MediaPlayer mp15;
	private MediaPlayer mp16;
	private MediaPlayer mp17;
	private MediaPlayer mp18;
	private MediaPlayer mp19;
	private MediaPlayer mp20;
	private MediaPlayer mp21;
	private MediaPlayer mp22;
	private MediaPlayer mp23;
	private MediaPlayer mp24;
	private MediaPlayer mp25;
	private MediaPlayer mp26;
	private MediaPlayer mp27;
	private MediaPlayer mp28;
	private MediaPlayer mp29;
	private MediaPlayer mp30;
	private MediaPlayer mp31;
	private MediaPlayer mp32;
	private MediaPlayer mp33;
	private MediaPlayer mp34;
	private MediaPlayer mp35;
	private MediaPlayer mp36;
	private MediaPlayer mp37;
	private MediaPlayer mp38;
	private MediaPlayer mp99;
	private boolean isTicketSpecialDown=false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A raw key code, checked before the named keys. An SosNumber of exactly "0" opens
		// SosActivity directly, and any other value opens the choice screen.
		if (keyCode == 98) {
			// sos
			if (globalVariable.clsConfig.SosNumber.equals("0")) {
				Intent it = new Intent();
				it.setClass(TaskOpenActivity.this, SosActivity.class);
			    // finish() before startActivity still launches the next screen, but this activity
			    // leaves the back stack. The same order is used for every screen change here.
			    finish();
				startActivity(it);
			} else {
				Intent it = new Intent();
				it.setClass(TaskOpenActivity.this, SosChoiceActivity.class);
			    finish();
				startActivity(it);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			SubLight();
		} 
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			AddLight();
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
			{				
				// Held-key events repeat, so a repeat count of 3 or more counts as a long press.
				// onKeyUp reads the result.
				if (event.getRepeatCount() > 2) // 重複次數大於2次視為長按
				{
					isLongClick = true;
				}
			}
		// Every key is consumed here and super is never called, so default key handling, Back
		// included, never starts from this method.
		return true;	
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)  
	{
		boolean KeyCodeResult;	
		// With iDVR at its initial 30 this test is false, so the DVR switch needs iDVR set below
		// 29 first.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && isLongClick && iDVR<29)
		{
			if (globalVariable.OpenDVR && globalVariable.isCanChangeToDVR)
			{		
				// The flag is cleared before switching, so a second long press cannot open
				// DvrActivity again until something sets it back.
				globalVariable.isCanChangeToDVR = false;
				isRunning = false;
				Intent it = new Intent();
				it.setClass(TaskOpenActivity.this, DvrActivity.class);
			    finish();
				startActivity(it);			
			}
			// The key is consumed even when the DVR flags block the switch.
			KeyCodeResult = true;
		}
		else
		{
			KeyCodeResult = super.onKeyUp(keyCode, event);
		}		
		return KeyCodeResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_open);
		// The cast needs the app's Application class to be GlobalVariable, or it throws
		// ClassCastException.
		globalVariable = (GlobalVariable) getApplicationContext();
		// MediaPlayer.create returns null when a player cannot be built, so any of these fields
		// may be null.
		mp1 = MediaPlayer.create(this, R.raw.full);
		mp2 = MediaPlayer.create(this, R.raw.half);
		mp3 = MediaPlayer.create(this, R.raw.oneday);
		mp4 = MediaPlayer.create(this, R.raw.ticket1);
		mp5 = MediaPlayer.create(this, R.raw.ticket2);
		mp6 = MediaPlayer.create(this, R.raw.ticket3);
		mp7 = MediaPlayer.create(this, R.raw.special);
		mp8 = MediaPlayer.create(this, R.raw.ticket4);
		mp9 = MediaPlayer.create(this, R.raw.conveniencestore);
		mp13 = MediaPlayer.create(this, R.raw.conveniencestorefail);
		mp14 = MediaPlayer.create(this, R.raw.conveniencestorerepeat);
		mp15 = MediaPlayer.create(this, R.raw.ticketerr);
		mp16 = MediaPlayer.create(this, R.raw.ticket5);
		mp17 = MediaPlayer.create(this, R.raw.child);
		mp18 = MediaPlayer.create(this, R.raw.pet);
		mp19 = MediaPlayer.create(this, R.raw.baggage);
		mp99 = MediaPlayer.create(this, R.raw.fault);
		mp10 = MediaPlayer.create(this, R.raw.emp_up);
		mp11 = MediaPlayer.create(this, R.raw.emp_down);
		mp12 = MediaPlayer.create(this, R.raw.emp_error);
		mp20 = MediaPlayer.create(this, R.raw.path_error);
		mp21 = MediaPlayer.create(this, R.raw.repeat);
		mp22 = MediaPlayer.create(this, R.raw.dateerror);
		mp23 = MediaPlayer.create(this, R.raw.wait);
		mp24 = MediaPlayer.create(this, R.raw.specialdownerror);
		mp25 = MediaPlayer.create(this, R.raw.specialdown1);
		mp26 = MediaPlayer.create(this, R.raw.specialdown2);
		mp27 = MediaPlayer.create(this, R.raw.specialdown3);
		mp28 = MediaPlayer.create(this, R.raw.specialdown4);
		mp29 = MediaPlayer.create(this, R.raw.specialdown5);
		mp30 = MediaPlayer.create(this, R.raw.specialdown6);
		mp31 = MediaPlayer.create(this, R.raw.specialdown7);
		mp32 = MediaPlayer.create(this, R.raw.specialdown8);
		mp33 = MediaPlayer.create(this, R.raw.specialdown9);
		mp34 = MediaPlayer.create(this, R.raw.specialdown10);
		mp35 = MediaPlayer.create(this, R.raw.specialdown11);
		mp36 = MediaPlayer.create(this, R.raw.specialdown12);
		mp37 = MediaPlayer.create(this, R.raw.repeat1);
		mp38 = MediaPlayer.create(this, R.raw.fail);
		clsScanTicket = new ClassScanTicket(
				(GlobalVariable) getApplicationContext());
		// SetBtn calls findViewById, so it must run after setContentView.
		SetBtn();
	}
	
	private void SetBtn()
	{
		ImageView imgMenu3_1 = (ImageView) findViewById(R.id.imgMenu3_1);
		imgMenu3_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();

				it.setClass(TaskOpenActivity.this, SetBusStatusActivity.class);
			    finish();
				startActivity(it);

			}
		});
		Button TO_TicketDownbtnMsgBack = (Button) findViewById(R.id.TO_TicketDownbtnMsgBack);
		TO_TicketDownbtnMsgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The special-down state ends whenever this message is closed, whatever triggered
				// it.
				if(isTicketSpecialDown)
				{
					isTicketSpecialDown=false;
				}
				((ImageView) findViewById(R.id.TO_TicketDownimgMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_TicketDowntxtMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_TicketDownCarPeople))
				.setVisibility(View.INVISIBLE);
				
				((TextView) findViewById(R.id.TO_TicketDownCarPeopleNum))
				.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_TicketDownCarMoney))
				.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_TicketDownCarMoneyNum))
				.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_TicketDownbtnMsgBack))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
			}
		});
		ImageView imgMenu3_5 = (ImageView) findViewById(R.id.imgMenu3_5);
		imgMenu3_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();

				it.setClass(TaskOpenActivity.this, TaskCloseActivity.class);
			    finish();
				startActivity(it);
			}
		});

		ImageView imgMenu3_2 = (ImageView) findViewById(R.id.imgMenu3_2);
		imgMenu3_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ImageView) findViewById(R.id.TO_imgMsgStationByHand))
						.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.TO_txtMsgStationByHand))
						.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.TO_btnMsgYesStationByHand))
						.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.TO_btnMsgNoStationByHand))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(false);
				((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(false);
				((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(false);
				((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(false);
				((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(false);
			}
		});

		Button TO_btnMsgYesStationByHand = (Button) findViewById(R.id.TO_btnMsgYesStationByHand);
		TO_btnMsgYesStationByHand.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Each press starts a fresh thread off the UI thread. The dialog stays
						// visible, so it can be pressed again.
						mThread_AddStationByHand = new Thread(runAddStationByHand);
						mThread_AddStationByHand.start();

					}
				});

		Button TO_btnMsgNoStationByHand = (Button) findViewById(R.id.TO_btnMsgNoStationByHand);
		TO_btnMsgNoStationByHand.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((ImageView) findViewById(R.id.TO_imgMsgStationByHand))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.TO_txtMsgStationByHand))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.TO_btnMsgYesStationByHand))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.TO_btnMsgNoStationByHand))
								.setVisibility(View.INVISIBLE);
						((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true);
						((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
						((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
						((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
						((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
					}
				});

		ImageView imgMenu3_4 = (ImageView) findViewById(R.id.imgMenu3_4);
		imgMenu3_4.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});

		Button TO_TicketbtnMsgYes = (Button) findViewById(R.id.TO_TicketbtnMsgYes);
		TO_TicketbtnMsgYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChkByHand();
			}
		});

		Button TO_TicketbtnMsgNo = (Button) findViewById(R.id.TO_TicketbtnMsgNo);
		TO_TicketbtnMsgNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ImageView) findViewById(R.id.TO_TicketimgMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_TickettxtMsg))
						.setVisibility(View.INVISIBLE);
				((EditText) findViewById(R.id.TO_TicketEdit))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_TicketbtnMsgYes))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_TicketbtnMsgNo))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
				// Cancelling puts both check flags back to true, their starting values.
				ConTicketCheck = true;
				TicketCheck = true;
			}
		});

		// toggle the bus status between full and normal
		ImageView imgMenu3_3 = (ImageView) findViewById(R.id.imgMenu3_3);
		imgMenu3_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the exact string "100" takes the first branch. Any other value, "0"
				// included, falls to the else branch, and a null status throws.
				if (globalVariable.TCEBusStatus.equals("100")) {
					globalVariable.tPackage.mTceMonitor.BusStatus = 1;
					globalVariable.tPackage.mTceMonitor.DutyStatus = 1;
					// The previous status is saved only on this branch. The else branch changes
					// DutyStatus but leaves BusStatus and PreTCEBusStatus unchanged.
					globalVariable.PreTCEBusStatus = globalVariable.TCEBusStatus;
					globalVariable.TCEBusStatus = "0";
					SendMsg("SetBusStatusButtonFull", "Success");
					SendMsg("SetBusStatus", "Success");
					// Each toggle starts a new thread and overwrites the field, so an earlier
					// recording thread may still be running.
					mThread_RecordBusStatus = new Thread(runRecordBusStatus);
					mThread_RecordBusStatus.start();
					globalVariable.clsThread.startCarStatus();
				} else {
					globalVariable.tPackage.mTceMonitor.DutyStatus = 8;
					globalVariable.TCEBusStatus = "100";
					SendMsg("SetBusStatusButtonOK", "Success");
					SendMsg("SetBusStatus", "Success");
					mThread_RecordBusStatus = new Thread(runRecordBusStatus);
					mThread_RecordBusStatus.start();
					globalVariable.clsThread.startCarStatus();
				}
			}
		});

		Button TO_btnMsgNo = (Button) findViewById(R.id.TO_btnMsgNo);
		TO_btnMsgNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same reset as the ticket dialog's No button: both flags go back to true and all
				// five icons are enabled again.
				TicketCheck = true;
				ConTicketCheck = true;
				((ImageView) findViewById(R.id.TO_imgMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_txtMsg))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_btnMsgYes))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_btnMsgNo))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
				((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
			}
		});

		Button TO_btnMsgYes = (Button) findViewById(R.id.TO_btnMsgYes);
		TO_btnMsgYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ImageView) findViewById(R.id.TO_imgMsg))
						.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.TO_txtMsg))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_btnMsgYes))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.TO_btnMsgNo))
						.setVisibility(View.INVISIBLE);
				// Yes only hides the dialog. The flags and menu icons stay as they are and
				// ChkTicketSection takes over.
				ChkTicketSection();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stopRunGui runs only while the device flag is on.
		if (globalVariable.isDeviceOn) {
			dynamicGuiS.stopRunGui();
		}
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// every pause needs a matching registration earlier in the lifecycle.
		unregisterReceiver(m_timeChangedReceiver);
		isRunning = false;
	}

}
