/*
 * Runs the second page of a seven-item security checklist, in which each row is answered yes or no
 * and the answer is stored as "1" or "2" in entries 8 to 14 of the shared strSecurityCheckItem
 * array. All state lives on the application object GlobalVariable, so answers survive when this
 * screen finishes and is reopened, and onResume redraws the stored answers. Clicks and hardware
 * keys either change that state directly or move to another screen with finish() followed by
 * startActivity(). Timed or deferred UI changes go through SendMsg, which posts a Message to
 * handleMessageSub, and the handler applies the change on the thread that created it.
 */
package com.pelledor.bms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row n of this screen maps to array index n + 7, so row 1 is index 8 and row 7 is index 14.
 */
public class SecurityCheckTwoActivity extends Activity {

	/**
	 * Set in onCreate from the application context, and read by every handler afterwards, so no
	 * callback may run before onCreate.
	 */
	private GlobalVariable globalVariable;

	/**
	 * Maps the device's hardware keys: C opens an SOS screen, volume down and up dim or brighten
	 * the screen, and menu does nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// SosNumber equal to "0" opens SosActivity directly; any other value opens
		// SosChoiceActivity.
		if (keyCode == KeyEvent.KEYCODE_BUTTON_C) {

			// equals() is called on SosNumber, so the config must hold a non-null string here.
			if (globalVariable.clsConfig.SosNumber.equals("0")) {
				
				Intent intent = new Intent();
				intent.setClass(SecurityCheckTwoActivity.this, SosActivity.class);
				finish();
				startActivity(intent);

			} else {
				
				Intent intent = new Intent();
				intent.setClass(SecurityCheckTwoActivity.this, SosChoiceActivity.class);
				finish();
				startActivity(intent);

			}
			
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			// menu key is ignored
			
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			SubLight();

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			AddLight();

		}

		// Returns true for every key, so none is passed on to the default Activity key handling.
		return true;

	}

	/**
	 * Runs on its own thread so the two-second pause does not block the UI. It then reaches the
	 * views only through SendMsg, which queues "ErrTimer" back to the handler's thread.
	 */
	private Runnable runErrTimer = new Runnable() {

		@Override
		public void run() {
			// globalVariable.Sleep is called with 2000 before the message is sent, so the error
			// panel stays up for that interval.
			globalVariable.Sleep(2000);
			SendMsg("ErrTimer", "");
		}

	};

	/**
	 * The Handler is built in a field initializer, which runs while the Activity is constructed on
	 * the main thread, so handleMessage runs there too and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handleMessageSub = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String strMsg = "";
			String strValue = "";

			// Only "Msg" and "Value" are read, and the "TxtColor" entry that SendMsg adds is
			// ignored.
			strMsg = msg.getData().getString("Msg");
			strValue = msg.getData().getString("Value");

			// "Timer" with value "1000" updates the connection icon. "Back" opens the
			// leave-checklist dialog, "Error" shows the incomplete-answers warning, and "ErrTimer"
			// hides that warning again.
			if (strMsg == "Timer") {

				if (strValue == "1000") {

					// isConnecting at 5 or below shows the connecting icon, and 6 or above shows
					// no_connecting.
					if (globalVariable.isConnecting <= 5) {
						((ImageView) findViewById(R.id.SCTwo_imgConnect))
								.setImageResource(R.drawable.connecting);
					} else {
						((ImageView) findViewById(R.id.SCTwo_imgConnect))
								.setImageResource(R.drawable.no_connecting);
					}

				}

			} else if (strMsg == "Back") {

				((ImageView) findViewById(R.id.SCTwo_imgMsg))
						.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.SCTwo_txtMsg))
						.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.SCTwo_btnMsgYes))
						.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.SCTwo_btnMsgNo))
						.setVisibility(View.VISIBLE);

				((ImageView) findViewById(R.id.SCTwo_imgMenu_1))
						.setEnabled(false);
				((ImageView) findViewById(R.id.SCTwo_imgMenu_2))
						.setEnabled(false);
				((ImageView) findViewById(R.id.SCTwo_imgMenu_3))
						.setEnabled(false);

			} else if (strMsg == "Error") {

				((TextView) findViewById(R.id.SCTwo_txtError))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.SCTwo_imgError))
						.setVisibility(View.VISIBLE);

				((ImageView) findViewById(R.id.SCTwo_imgMenu_1))
						.setEnabled(false);
				((ImageView) findViewById(R.id.SCTwo_imgMenu_2))
						.setEnabled(false);
				((ImageView) findViewById(R.id.SCTwo_imgMenu_3))
						.setEnabled(false);
				((ImageView) findViewById(R.id.SCTwo_imgMenu_5))
						.setEnabled(false);

				// A new thread is started per "Error" message. Menu 3 is disabled just above, so a
				// second error cannot be raised while this one is showing.
				Thread mThread = new Thread(runErrTimer);
				mThread.start();

			} else if (strMsg == "ErrTimer") {

				((TextView) findViewById(R.id.SCTwo_txtError))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.SCTwo_imgError))
						.setVisibility(View.INVISIBLE);

				((ImageView) findViewById(R.id.SCTwo_imgMenu_1))
						.setEnabled(true);
				((ImageView) findViewById(R.id.SCTwo_imgMenu_2))
						.setEnabled(true);
				((ImageView) findViewById(R.id.SCTwo_imgMenu_3))
						.setEnabled(true);
				((ImageView) findViewById(R.id.SCTwo_imgMenu_5))
						.setEnabled(true);

				// The menu-3 check can only set this flag to false, never back to true, so it is
				// reset here. Otherwise every later attempt to go on would fail even after all
				// rows are answered.
				globalVariable.isGoToSecurityCheckThree = true;

			}
		}
	};

	/**
	 * Builds the full-screen, title-less window, loads the layout and wires the click listeners.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_security_check_two);

		// The cast works only if the manifest names GlobalVariable as the Application class.
		globalVariable = (GlobalVariable) getApplicationContext();

		// SetBtn looks views up by id, so it must follow setContentView.
		SetBtn();

	}

	/**
	 * Resets the dialog and error overlays to hidden and re-enables menus 1 to 3. It then repaints
	 * the saved answers, which matters because this screen is finished and recreated each time the
	 * user navigates away.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		((ImageView) findViewById(R.id.SCTwo_imgMsg))
				.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.SCTwo_txtMsg))
				.setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.SCTwo_btnMsgYes))
				.setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.SCTwo_btnMsgNo))
				.setVisibility(View.INVISIBLE);

		((ImageView) findViewById(R.id.SCTwo_imgError))
				.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.SCTwo_txtError))
				.setVisibility(View.INVISIBLE);

		((ImageView) findViewById(R.id.SCTwo_imgMenu_1)).setEnabled(true);
		((ImageView) findViewById(R.id.SCTwo_imgMenu_2)).setEnabled(true);
		((ImageView) findViewById(R.id.SCTwo_imgMenu_3)).setEnabled(true);

		// Starts each visit with the go-on flag set, so only the current state of the answers
		// decides whether menu 3 passes.
		globalVariable.isGoToSecurityCheckThree = true;

		globalVariable.clsActivitySelect.iCurActivity = 13;

		// Answers are only repainted once this page has been touched. For a stored value of "1"
		// the Yes box gets a tick, for "2" the No box gets an X, and any other value leaves the
		// layout's default images.
		if (globalVariable.isSecurityCheckTwo) {

			// Index 8 is row 1. The same pattern repeats through index 14 for row 7, so index 10
			// drives boxYes_3/boxNo_3.
			if (globalVariable.strSecurityCheckItem[8].equals("1")) {

				((ImageView) findViewById(R.id.SCTwo_boxYes_1))
						.setImageResource(R.drawable.task_security_tick);

			} else if (globalVariable.strSecurityCheckItem[8].equals("2")) {

				((ImageView) findViewById(R.id.SCTwo_boxNo_1))
						.setImageResource(R.drawable.task_security_x);

			}

			if (globalVariable.strSecurityCheckItem[9].equals("1")) {

				((ImageView) findViewById(R.id.SCTwo_boxYes_2))
						.setImageResource(R.drawable.task_security_tick);

			} else if (globalVariable.strSecurityCheckItem[9].equals("2")) {

				((ImageView) findViewById(R.id.SCTwo_boxNo_2))
						.setImageResource(R.drawable.task_security_x);

			}

			if (globalVariable.strSecurityCheckItem[10].equals("1")) {

				((ImageView) findViewById(R.id.SCTwo_boxYes_3))
						.setImageResource(R.drawable.task_security_tick);

			} else if (globalVariable.strSecurityCheckItem[10].equals("2")) {

				((ImageView) findViewById(R.id.SCTwo_boxNo_3))
						.setImageResource(R.drawable.task_security_x);

			}

			if (globalVariable.strSecurityCheckItem[11].equals("1")) {

				((ImageView) findViewById(R.id.SCTwo_boxYes_4))
						.setImageResource(R.drawable.task_security_tick);

			} else if (globalVariable.strSecurityCheckItem[11].equals("2")) {

				((ImageView) findViewById(R.id.SCTwo_boxNo_4))
						.setImageResource(R.drawable.task_security_x);

			}

			if (globalVariable.strSecurityCheckItem[12].equals("1")) {

				((ImageView) findViewById(R.id.SCTwo_boxYes_5))
						.setImageResource(R.drawable.task_security_tick);

			} else if (globalVariable.strSecurityCheckItem[12].equals("2")) {

				((ImageView) findViewById(R.id.SCTwo_boxNo_5))
						.setImageResource(R.drawable.task_security_x);

			}

			if (globalVariable.strSecurityCheckItem[13].equals("1")) {

				((ImageView) findViewById(R.id.SCTwo_boxYes_6))
						.setImageResource(R.drawable.task_security_tick);

			} else if (globalVariable.strSecurityCheckItem[13].equals("2")) {

				((ImageView) findViewById(R.id.SCTwo_boxNo_6))
						.setImageResource(R.drawable.task_security_x);

			}

			if (globalVariable.strSecurityCheckItem[14].equals("1")) {

				((ImageView) findViewById(R.id.SCTwo_boxYes_7))
						.setImageResource(R.drawable.task_security_tick);

			} else if (globalVariable.strSecurityCheckItem[14].equals("2")) {

				((ImageView) findViewById(R.id.SCTwo_boxNo_7))
						.setImageResource(R.drawable.task_security_x);

			}

		}

	}

	/**
	 * Raises brightness by 20 steps on a 0–255 scale, capped at 255. For example, 245 becomes 265,
	 * is clamped to 255, and the window gets 255/255 = 1.0.
	 */
	private void AddLight() {

		try {

			// The value is stored on the shared object, so each screen that uses it starts from
			// the last level set.
			globalVariable.iLightValue = globalVariable.iLightValue + 20;

			if (globalVariable.iLightValue > 255) {
				globalVariable.iLightValue = 255;
			}

			// The window attribute takes a float from 0 to 1, so the 0–255 value is divided by
			// 255. For example, 125 becomes about 0.49.
			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();
			layoutParams.screenBrightness = globalVariable.iLightValue
					/ (float) 255;
			getWindow().setAttributes(layoutParams);

			// The system setting takes the integer form. If this write throws, the catch swallows
			// it, and the window brightness and stored value set just above stay changed.
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS,
					globalVariable.iLightValue);

		} catch (Exception e) {
		}

		Log.d("casey", "亮度:" + globalVariable.iLightValue);

	}

	/**
	 * Lowers brightness by 20 with a floor of 5, so the screen never goes fully dark. For example,
	 * 20 becomes 0, is clamped to 5, and the window gets 5/255 ≈ 0.02.
	 */
	private void SubLight() {

		try {

			// After clamping, the window and the system setting are updated in the same order as
			// in AddLight, and any exception is swallowed the same way.
			globalVariable.iLightValue = globalVariable.iLightValue - 20;

			if (globalVariable.iLightValue < 5) {
				globalVariable.iLightValue = 5;
			}

			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();
			layoutParams.screenBrightness = globalVariable.iLightValue
					/ (float) 255;
			getWindow().setAttributes(layoutParams);

			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS,
					globalVariable.iLightValue);

		} catch (Exception e) {
		}

		Log.d("casey", "亮度:" + globalVariable.iLightValue);
	}

	/**
	 * Attaches every click listener. Each row's *_1 view is the tap target, while boxYes_n and
	 * boxNo_n are the images whose drawables show the answer.
	 */
	private void SetBtn() {

		((ImageView) findViewById(R.id.SCTwo_imgMenu_5))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Menu 5 only asks the handler to open the confirm dialog. Leaving happens
						// only if the Yes button is pressed.
						SendMsg("Back", "ok");

					}

				});

		((Button) findViewById(R.id.SCTwo_btnMsgYes))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_imgMsg))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.SCTwo_txtMsg))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.SCTwo_btnMsgYes))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.SCTwo_btnMsgNo))
								.setVisibility(View.INVISIBLE);

						// Confirming the exit discards the whole checklist, with all three page
						// flags cleared so no page repaints old answers.
						globalVariable.isSecurityCheckOne = false;
						globalVariable.isSecurityCheckTwo = false;
						globalVariable.isSecurityCheckThree = false;

						// Clears entries 1 to 18, which covers every page's items, so the array
						// must have at least 19 slots.
						for (int i = 1; i <= 18; i++) {
							globalVariable.strSecurityCheckItem[i] = "";
						}

						Intent intent = new Intent();
						intent.setClass(SecurityCheckTwoActivity.this,
								TaskMainActivity.class);
						// finish() only marks this Activity to close, so the following
						// startActivity still runs and this screen is not left on the back stack.
						finish();
						startActivity(intent);

					}

				});

		((Button) findViewById(R.id.SCTwo_btnMsgNo))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_imgMsg))
								.setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.SCTwo_txtMsg))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.SCTwo_btnMsgYes))
								.setVisibility(View.INVISIBLE);
						((Button) findViewById(R.id.SCTwo_btnMsgNo))
								.setVisibility(View.INVISIBLE);

						((ImageView) findViewById(R.id.SCTwo_imgMenu_1))
								.setEnabled(true);
						((ImageView) findViewById(R.id.SCTwo_imgMenu_2))
								.setEnabled(true);
						((ImageView) findViewById(R.id.SCTwo_imgMenu_3))
								.setEnabled(true);

					}

				});

		((ImageView) findViewById(R.id.SCTwo_imgMenu_3))
				.setOnClickListener(new OnClickListener() {

					// Menu 3 goes on to page three only if none of rows 1 to 7 (indices 8 to 14)
					// is still an empty string. Otherwise it shows the timed error.
					@Override
					public void onClick(View v) {

						// If even one empty answer is found, the shared flag is cleared. For
						// example, with only index 12 empty, the flag becomes false and the Error
						// branch runs.
						for (int i = 8; i <= 14; i++) {

							if (globalVariable.strSecurityCheckItem[i]
									.equals("")) {
								globalVariable.isGoToSecurityCheckThree = false;
							}

						}

						// The flag is true here only if onResume or a previous ErrTimer reset it
						// and no row was empty on this pass.
						if (globalVariable.isGoToSecurityCheckThree) {

							Intent intent = new Intent();
							intent.setClass(SecurityCheckTwoActivity.this,
									SecurityCheckThreeActivity.class);
							finish();
							startActivity(intent);

						} else {
							// "Error" shows the warning and starts runErrTimer, whose "ErrTimer"
							// later hides it and re-arms the flag.
							SendMsg("Error", "ok");
						}

					}

				});

		((ImageView) findViewById(R.id.SCTwo_imgMenu_2))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Going back to page one does no check, and answers already given here
						// stay in the shared array.
						Intent intent = new Intent();
						intent.setClass(SecurityCheckTwoActivity.this,
								SecurityCheckOneActivity.class);
						finish();
						startActivity(intent);

					}

				});

		((ImageView) findViewById(R.id.SCTwo_imgMenu_1))
				.setOnClickListener(new OnClickListener() {

					// Menu 1 answers all seven rows as yes at once, updating both the images and
					// the shared state.
					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_1))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_1))
								.setImageResource(R.drawable.task_security_box);

						((ImageView) findViewById(R.id.SCTwo_boxYes_2))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_2))
								.setImageResource(R.drawable.task_security_box);

						((ImageView) findViewById(R.id.SCTwo_boxYes_3))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_3))
								.setImageResource(R.drawable.task_security_box);

						((ImageView) findViewById(R.id.SCTwo_boxYes_4))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_4))
								.setImageResource(R.drawable.task_security_box);

						((ImageView) findViewById(R.id.SCTwo_boxYes_5))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_5))
								.setImageResource(R.drawable.task_security_box);

						((ImageView) findViewById(R.id.SCTwo_boxYes_6))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_6))
								.setImageResource(R.drawable.task_security_box);

						((ImageView) findViewById(R.id.SCTwo_boxYes_7))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_7))
								.setImageResource(R.drawable.task_security_box);

						// The same index range, 8 to 14, that menu 3 checks, so after this press
						// the page is always complete.
						for (int i = 8; i <= 14; i++) {

							globalVariable.SecurityCheckItem[i] = true;
							globalVariable.strSecurityCheckItem[i] = "1";

						}

						// Marks this page as touched so onResume repaints the answers on the next
						// visit.
						globalVariable.isSecurityCheckTwo = true;

					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxYes_1_1))
				.setOnClickListener(new OnClickListener() {

					// Each Yes tap sets its row's tick, puts the neighbouring box back to empty,
					// and stores true and "1". Each No tap does the reverse with false and "2".
					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_1))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_1))
								.setImageResource(R.drawable.task_security_box);

						// SecurityCheckItem keeps a boolean copy of the same answer, true for yes,
						// in parallel with the "1"/"2" string.
						globalVariable.SecurityCheckItem[8] = true;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[8] = "1";

					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxNo_1_1))
				.setOnClickListener(new OnClickListener() {

					// Tapping No replaces any earlier yes for the row, so only the last tap
					// counts.
					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_1))
								.setImageResource(R.drawable.task_security_box);
						((ImageView) findViewById(R.id.SCTwo_boxNo_1))
								.setImageResource(R.drawable.task_security_x);

						// The string "2" is what onResume reads back to draw the X, while the
						// boolean false mirrors it.
						globalVariable.SecurityCheckItem[8] = false;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[8] = "2";

					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxYes_2_1))
				.setOnClickListener(new OnClickListener() {

					// Row 2, index 9. The remaining pairs follow the same rule up to row 7, index
					// 14.
					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_2))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_2))
								.setImageResource(R.drawable.task_security_box);

						globalVariable.SecurityCheckItem[9] = true;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[9] = "1";

					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxNo_2_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_2))
								.setImageResource(R.drawable.task_security_box);
						((ImageView) findViewById(R.id.SCTwo_boxNo_2))
								.setImageResource(R.drawable.task_security_x);

						globalVariable.SecurityCheckItem[9] = false;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[9] = "2";

					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxYes_3_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_3))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_3))
								.setImageResource(R.drawable.task_security_box);

						globalVariable.SecurityCheckItem[10] = true;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[10] = "1";

					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxNo_3_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_3))
								.setImageResource(R.drawable.task_security_box);
						((ImageView) findViewById(R.id.SCTwo_boxNo_3))
								.setImageResource(R.drawable.task_security_x);

						globalVariable.SecurityCheckItem[10] = false;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[10] = "2";

					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxYes_4_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_4))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_4))
								.setImageResource(R.drawable.task_security_box);

						globalVariable.SecurityCheckItem[11] = true;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[11] = "1";

					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxNo_4_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_4))
								.setImageResource(R.drawable.task_security_box);
						((ImageView) findViewById(R.id.SCTwo_boxNo_4))
								.setImageResource(R.drawable.task_security_x);

						globalVariable.SecurityCheckItem[11] = false;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[11] = "2";

					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxYes_5_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_5))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_5))
								.setImageResource(R.drawable.task_security_box);

						globalVariable.SecurityCheckItem[12] = true;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[12] = "1";
					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxNo_5_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_5))
								.setImageResource(R.drawable.task_security_box);
						((ImageView) findViewById(R.id.SCTwo_boxNo_5))
								.setImageResource(R.drawable.task_security_x);

						globalVariable.SecurityCheckItem[12] = false;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[12] = "2";

					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxYes_6_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_6))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_6))
								.setImageResource(R.drawable.task_security_box);

						globalVariable.SecurityCheckItem[13] = true;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[13] = "1";
					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxNo_6_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_6))
								.setImageResource(R.drawable.task_security_box);
						((ImageView) findViewById(R.id.SCTwo_boxNo_6))
								.setImageResource(R.drawable.task_security_x);

						globalVariable.SecurityCheckItem[13] = false;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[13] = "2";
					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxYes_7_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_7))
								.setImageResource(R.drawable.task_security_tick);
						((ImageView) findViewById(R.id.SCTwo_boxNo_7))
								.setImageResource(R.drawable.task_security_box);

						globalVariable.SecurityCheckItem[14] = true;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[14] = "1";
					}

				});

		((ImageView) findViewById(R.id.SCTwo_boxNo_7_1))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						((ImageView) findViewById(R.id.SCTwo_boxYes_7))
								.setImageResource(R.drawable.task_security_box);
						((ImageView) findViewById(R.id.SCTwo_boxNo_7))
								.setImageResource(R.drawable.task_security_x);

						globalVariable.SecurityCheckItem[14] = false;
						globalVariable.isSecurityCheckTwo = true;
						globalVariable.strSecurityCheckItem[14] = "2";
					}

				});

	}

	/**
	 * Packs the message name and value into a Bundle and queues it on handleMessageSub, so it is
	 * handled later on the handler's thread even when called from there.
	 */
	private void SendMsg(String Msg, String Value) {
		Bundle countBundle = new Bundle();

		countBundle.putString("Msg", Msg);
		countBundle.putString("Value", Value);
		// TxtColor is added to every message, but handleMessage never reads it.
		countBundle.putInt("TxtColor", 0);

		Message msg = new Message();
		msg.setData(countBundle);

		// sendMessage is safe to call from runErrTimer's worker thread, because the handler runs
		// the message on the thread that owns its queue.
		handleMessageSub.sendMessage(msg);
	}

}
