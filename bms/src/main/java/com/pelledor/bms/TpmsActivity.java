/*
 * Shows the readings of six tire sensors and a row of five driver-assist warning icons, all read
 * from the shared application object. Each tire slot gets battery voltage, temperature and
 * pressure text. A value outside its limit turns red and also turns the slot's label background
 * red. The slot equal to clsTPMS.aIndex is drawn blue when nothing is wrong. A Handler loop
 * (runGUI) redraws the tires when new data is flagged, applies sensor timeouts and refreshes the
 * icons every 2000 ms. onPause and every navigation path stop the loop and empty the icon row, and
 * onResume rebuilds the row and restarts the loop.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TpmsActivity extends Activity{
	private GlobalVariable globalVariable;

	//將TPMS_Textview宣告成陣列
	private int TOTALWHEEL = 6;//定義TPMS總數為6
	/**
	 * Indexed by wheel slot and filled in initBtn; the view IDs ...4 map to index 5, and ...5 and
	 * ...6 map to indices 3 and 4, so index order differs from ID order.
	 */
	private TextView[] textWheelArray = new TextView[TOTALWHEEL];
	private TextView[] textbatteryArray = new TextView[TOTALWHEEL];
	private TextView[] textTempatureArray = new TextView[TOTALWHEEL];
	private TextView[] textPressureArray = new TextView[TOTALWHEEL];
	//定義Handler
	private Handler hTpms = new Handler();
	//Threshold顏色
	private int GET_TPMS_COLOR = Color.BLUE;
	/**
	 * Red marks an out-of-range value or a missing or timed-out sensor, blue marks the slot at
	 * clsTPMS.aIndex, and black is the normal text color.
	 */
	private int GET_TPMS_WARRING_COLOR = Color.RED;
	private int GET_TPMS_NORMAL_COLOR = Color.BLACK;

	private ImageView imgTpms1;
	//動態產生fcwsIMG 宣告 ImageView
	private LinearLayout layout;
	private ImageView imgfcws1;
	private ImageView imgfcws2;
	private ImageView imgfcws3;
	private ImageView imgfcws4;
	private ImageView imgfcws5;

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Button C opens SosActivity when the configured SosNumber is "0", otherwise
		// SosChoiceActivity.
		if (keyCode == KeyEvent.KEYCODE_BUTTON_C){
			if (globalVariable.clsConfig.SosNumber.equals("0")){
				Intent intent = new Intent();
				intent.setClass(TpmsActivity.this, SosActivity.class);
				TpmsActivity.this.finish();
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(TpmsActivity.this, SosChoiceActivity.class);
				TpmsActivity.this.finish();
				startActivity(intent);
			}
		}else if (keyCode == KeyEvent.KEYCODE_MENU){

		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			SubLight();
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			AddLight();
		}
		// Returning true for every key code consumes all key presses, including ones with no
		// branch, so default key handling such as Back never runs here.
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		//隱藏狀態Bar
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, which throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隱藏標題列
		setContentView(R.layout.activity_tpms);
		// The findViewById lookups in initBtn only work once the content view is set.
		initBtn();
		// The icon row is built here, before onResume, because onResume reads
		// layout.getChildCount().
		globalVariable = ((GlobalVariable) getApplicationContext());
		//載入 function
		InitTpmsAndFcwsGui();

		try{
			// Blocks the main thread for 100 ms before the first redraw; an interruption is
			// ignored.
			Thread.sleep(100);
		}catch (Exception e){
		}

		//把資料搬到介面
		wheel();

		// onResume removes this callback and posts it again, so only one runGUI is queued after
		// start-up.
		hTpms.postDelayed(runGUI, 100);
	}
	@Override
	protected void onResume(){
		super.onResume();

		// Records this screen as activity number 8 in shared state; the meaning of the number lies
		// outside this class.
		globalVariable.clsActivitySelect.iCurActivity = 8;
		globalVariable.isOnOpenPage = false;
		// The row is empty only after onPause has run removeDynamic; on the first resume it still
		// has the five icons from DynamicInit, so nothing is added twice.
		if (layout.getChildCount() == 0){
			for (ImageView img : new ImageView[]{imgfcws1, imgfcws2, imgfcws3, imgfcws4, imgfcws5})
				layout.addView(img, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		// Removing before posting keeps a single runGUI loop when onCreate has already posted one.
		hTpms.removeCallbacks(runGUI);
		hTpms.postDelayed(runGUI, 100);

	}
	@Override
	protected void onPause(){
		super.onPause();
		imgfcws1.setImageResource(R.drawable.clearicon);
		imgfcws2.setImageResource(R.drawable.clearicon);
		imgfcws3.setImageResource(R.drawable.clearicon);
		imgfcws4.setImageResource(R.drawable.clearicon);
		imgfcws5.setImageResource(R.drawable.clearicon);
		// Stops the runGUI loop, and removeDynamic empties the icon layout. onResume adds the
		// icons back and posts the loop again.
		hTpms.removeCallbacksAndMessages(null);
		removeDynamic();
	}
	private void AddLight(){
		try{
			// Raises brightness by 20, capped at 255; e.g. 245 gives 265, which is clamped to 255,
			// giving a window brightness of 1.0f.
			globalVariable.iLightValue = globalVariable.iLightValue + 20;
			if(globalVariable.iLightValue > 255){
				globalVariable.iLightValue = 255;
			}
			// The window brightness is applied before the system setting is written, so if putInt
			// throws, the screen still changes but the stored setting does not, and the exception
			// is swallowed.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = (globalVariable.iLightValue / 255.0f);
			getWindow().setAttributes(lp);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);
		}catch(Exception e){

		}
		Log.d("sam","亮度:"+globalVariable.iLightValue);

	}
	private void SubLight(){
		try{
			// Lowers brightness by 20 with a floor of 5; e.g. 20 becomes 0, which is clamped to 5,
			// giving a window brightness of about 0.0196.
			globalVariable.iLightValue = globalVariable.iLightValue - 20;
			if(globalVariable.iLightValue < 5){
				globalVariable.iLightValue = 5;
			}
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = (globalVariable.iLightValue / 255.0f);
			getWindow().setAttributes(lp);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue);
		}catch(Exception e){

		}
		Log.d("sam","亮度:"+globalVariable.iLightValue);
	}
	public void initBtn(){
		//findViewById
		//將TPMS_Textview宣告成陣列
		textWheelArray[0] = (TextView)findViewById(R.id.textTpSelect1);
		textWheelArray[1] = (TextView)findViewById(R.id.textTpSelect2);
		textWheelArray[2] = (TextView)findViewById(R.id.textTpSelect3);
		textWheelArray[5] = (TextView)findViewById(R.id.textTpSelect4);
		textWheelArray[3] = (TextView)findViewById(R.id.textTpSelect5);
		textWheelArray[4] = (TextView)findViewById(R.id.textTpSelect6);

		textbatteryArray[0] = (TextView)findViewById(R.id.textTp1_1);
		textbatteryArray[1] = (TextView)findViewById(R.id.textTp2_1);
		textbatteryArray[2] = (TextView)findViewById(R.id.textTp3_1);
		textbatteryArray[5] = (TextView)findViewById(R.id.textTp4_1);
		textbatteryArray[3] = (TextView)findViewById(R.id.textTp5_1);
		textbatteryArray[4] = (TextView)findViewById(R.id.textTp6_1);

		textTempatureArray[0] = (TextView)findViewById(R.id.textTp1_2);
		textTempatureArray[1] = (TextView)findViewById(R.id.textTp2_2);
		textTempatureArray[2] = (TextView)findViewById(R.id.textTp3_2);
		textTempatureArray[5] = (TextView)findViewById(R.id.textTp4_2);
		textTempatureArray[3] = (TextView)findViewById(R.id.textTp5_2);
		textTempatureArray[4] = (TextView)findViewById(R.id.textTp6_2);

		textPressureArray[0] = (TextView)findViewById(R.id.textTp1_3);
		textPressureArray[1] = (TextView)findViewById(R.id.textTp2_3);
		textPressureArray[2] = (TextView)findViewById(R.id.textTp3_3);
		textPressureArray[5] = (TextView)findViewById(R.id.textTp4_3);
		textPressureArray[3] = (TextView)findViewById(R.id.textTp5_3);
		textPressureArray[4] = (TextView)findViewById(R.id.textTp6_3);

		//全部歸零
		for (int i=0; i<TOTALWHEEL;i++)
		{
			textbatteryArray[i].setText("");
			textTempatureArray[i].setText("");
			textPressureArray[i].setText("");
		}
	}

	public void wheel(){
		/*
		 * -->如果 Alert 被啟動
		 * 把背景值轉紅色
		 * 
		 * -->如果 Alert 沒被啟動
		 * 背景值為白色
		 * 
		 * -->如果輪胎壓異常
		 * 把值轉紅色
		 * 
		 * -->如果輪胎壓正常，且Tire_ID 不是空的
		 * 把值轉白色
		 * 
		 * -->如果TPMS 運作正常
		 * 將所有數字轉正常顏色
		 * 
		 * ++/--(temptarua/batteryVoltage/Pressure)
		 * 更新temptarua 數值
		 * 更新batteryVoltage 數值
		 * 更新Pressure 數值
		 */
		for (int i=0; i < TOTALWHEEL; i++){
			// A slot with no sensor ID gets a red label background, and its readings are not
			// updated.
			if (globalVariable.clsTPMS.aTpmsID[i].isEmpty()){
				textWheelArray[i].setBackgroundColor(GET_TPMS_WARRING_COLOR);
			}else{
				// The || short-circuits, so once one setter returns true the later ones are
				// skipped here; the three calls below re-run all setters so every field is always
				// refreshed and colored.
				if (setBatteryVoltage(i) || setTempature(i) || setPressure(i) || globalVariable.clsTPMS.aTpmsID[i].isEmpty()){
					textWheelArray[i].setBackgroundColor(GET_TPMS_WARRING_COLOR); 
				}else if (i == globalVariable.clsTPMS.aIndex){
					textWheelArray[i].setBackgroundColor(GET_TPMS_COLOR);
				}else{
					textWheelArray[i].setBackgroundColor(Color.WHITE);
				}

				setBatteryVoltage(i);
				setTempature(i);
				setPressure(i);
			}
		}
	}

	private void updateTimeOut(){
		for (int i = 0;i < TOTALWHEEL;i++){
			// A timed-out slot shows its sensor ID in the battery field in red, a blank
			// temperature and a fixed text in the pressure field. This runs every tick after any
			// wheel() call, so it overrides wheel's output. The flag is not cleared here.
			if (globalVariable.clsTPMS.TimeOutArrayFlag[i] == 1){
				textWheelArray[i].setBackgroundColor(GET_TPMS_WARRING_COLOR);
				textbatteryArray[i].setText(globalVariable.clsTPMS.aTpmsID[i]);
				textbatteryArray[i].setTextColor(GET_TPMS_WARRING_COLOR);
				textTempatureArray[i].setText("");
				textPressureArray[i].setText("異常");
				// Zeroing the stored readings means the next wheel() shows 0.0 values and flags
				// the battery as low.
				globalVariable.clsTPMS.aBatteryVoltage[i] = 0;
				globalVariable.clsTPMS.aPressure[i] = 0;
				globalVariable.clsTPMS.aTempature[i] = 0;
			}
		}
	}
	/***
	 * 電池電壓 ==> battery
	 *
	 * @param batteryItem
	 * @return
	 */
	public boolean setBatteryVoltage(int batteryItem){
		boolean batteryVFlag;
		// Below 2.7 V counts as low and returns true; exactly 2.7 V is normal.
		if (globalVariable.clsTPMS.aBatteryVoltage[batteryItem] < 2.7f){
			textbatteryArray[batteryItem].setTextColor(GET_TPMS_WARRING_COLOR);
			batteryVFlag = true;
		}else{
			//電量正常
			if (batteryItem == globalVariable.clsTPMS.aIndex)
				textbatteryArray[batteryItem].setTextColor(GET_TPMS_COLOR);
			else
				textbatteryArray[batteryItem].setTextColor(GET_TPMS_NORMAL_COLOR);
			batteryVFlag = false;
		}

		textbatteryArray[batteryItem].setTextSize(15);
		// For the selected slot aDebugCount[aIndex] is the same element as
		// aDebugCount[batteryItem], so both branches show, for example, 3.1 V with count 4 as "3.1
		// V_4".
		if (globalVariable.clsTPMS.aIndex != -1 &&
				globalVariable.clsTPMS.aIndex == batteryItem)
			textbatteryArray[batteryItem].setText(Float.toString(globalVariable.clsTPMS.aBatteryVoltage[batteryItem])+
					" V"+"_"+
					Integer.toString(globalVariable.clsTPMS.aDebugCount[globalVariable.clsTPMS.aIndex]));
		else
			textbatteryArray[batteryItem].setText(Float.toString(globalVariable.clsTPMS.aBatteryVoltage[batteryItem])+
					" V"+"_"+
					Integer.toString(globalVariable.clsTPMS.aDebugCount[batteryItem]));
		return batteryVFlag;
	}

	/***
	 * 溫度 ==> °C
	 *
	 * @param TempatureItem
	 * @return
	 */
	public boolean setTempature(int TempatureItem){
		boolean tempatureFlag;
		// Only temperatures strictly above 85 warn; exactly 85 is normal, and the text reads like
		// "85.0 °C".
		if (globalVariable.clsTPMS.aTempature[TempatureItem] > 85){
			textTempatureArray[TempatureItem].setTextColor(GET_TPMS_WARRING_COLOR);
			tempatureFlag = true;
		}else{
			if (TempatureItem == globalVariable.clsTPMS.aIndex)
				textTempatureArray[TempatureItem].setTextColor(GET_TPMS_COLOR);
			else
				textTempatureArray[TempatureItem].setTextColor(GET_TPMS_NORMAL_COLOR);
			tempatureFlag = false;
		}
		textTempatureArray[TempatureItem].setText(Float.toString(globalVariable.clsTPMS.aTempature[TempatureItem])+(" °C"));

		return tempatureFlag;
	}

	/***
	 * 壓力 ==> PSI
	 *
	 * @param PressureItem
	 * @return
	 */

	public boolean setPressure(int PressureItem)
	{ // update Pressure number
		boolean PressureFlag;
		// The limits come from the stored configuration and are inclusive; e.g. with min 100 and
		// max 130, 99.5 warns, 130 is normal and 130.5 warns.
		float min = globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min;
		float max = globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max;
		if (globalVariable.clsTPMS.aPressure[PressureItem] < min ||
				globalVariable.clsTPMS.aPressure[PressureItem] > max){
			textPressureArray[PressureItem].setTextColor(GET_TPMS_WARRING_COLOR);
			PressureFlag = true;
		}
		else{
			if (PressureItem == globalVariable.clsTPMS.aIndex)
				textPressureArray[PressureItem].setTextColor(GET_TPMS_COLOR);
			else
				textPressureArray[PressureItem].setTextColor(GET_TPMS_NORMAL_COLOR);
			PressureFlag = false;
		}
		textPressureArray[PressureItem].setText(Float.toString(globalVariable.clsTPMS.aPressure[PressureItem])+(" PSI"));

		return PressureFlag;
	}

	public void ClickTpResetEvent(View v){
		// Returns to the screen whose code is stored in globalGoToTpmsFlag (1, 10, 3, 5, 6, 7, 8
		// or 2); any other value leaves this screen open and the loop running.
		if (globalVariable.globalGoToTpmsFlag == 1){
			// Each branch stops the loop and empties the icon row before finishing, so no callback
			// touches this activity after it closes.
			hTpms.removeCallbacksAndMessages(null);
			removeDynamic();
			Intent intent = new Intent();
			intent.setClass(TpmsActivity.this, TaskMainActivity.class);
			TpmsActivity.this.finish();
			startActivity(intent);
		}else if (globalVariable.globalGoToTpmsFlag == 10){
			hTpms.removeCallbacksAndMessages(null);
			removeDynamic();
			Intent intent = new Intent();
			intent.setClass(TpmsActivity.this, Config1Activity.class);
			TpmsActivity.this.finish();
			startActivity(intent);
		}else if (globalVariable.globalGoToTpmsFlag == 3){
			hTpms.removeCallbacksAndMessages(null);
			removeDynamic();
			Intent intent = new Intent();
			intent.setClass(TpmsActivity.this, TaskOpenActivity.class);
			TpmsActivity.this.finish();
			startActivity(intent);
		}else if (globalVariable.globalGoToTpmsFlag == 5){
			hTpms.removeCallbacksAndMessages(null);
			removeDynamic();
			Intent intent = new Intent();
			intent.setClass(TpmsActivity.this, TaskModifyRunsActivity.class);
			TpmsActivity.this.finish();
			startActivity(intent);
		}else if (globalVariable.globalGoToTpmsFlag == 6){
			hTpms.removeCallbacksAndMessages(null);
			removeDynamic();
			Intent intent = new Intent();
			intent.setClass(TpmsActivity.this, TaskCloseActivity.class);
			TpmsActivity.this.finish();
			startActivity(intent);
		}else if (globalVariable.globalGoToTpmsFlag == 7){
			hTpms.removeCallbacksAndMessages(null);
			removeDynamic();
			Intent intent = new Intent();
			intent.setClass(TpmsActivity.this, AddFuelActivity.class);
			TpmsActivity.this.finish();
			startActivity(intent);
		}else if (globalVariable.globalGoToTpmsFlag == 8){
			hTpms.removeCallbacksAndMessages(null);
			removeDynamic();
			Intent intent = new Intent();
			intent.setClass(TpmsActivity.this, CheckDeviceActivity.class);
			TpmsActivity.this.finish();
			startActivity(intent);
		}else if (globalVariable.globalGoToTpmsFlag == 2){
			hTpms.removeCallbacksAndMessages(null);
			removeDynamic();
			Intent intent = new Intent();
			intent.setClass(TpmsActivity.this, TaskSelPathActivity.class);
			TpmsActivity.this.finish();
			startActivity(intent);
		}
	}
	public void ClickGoToTpmsSetting(View v){
		// Always leaves for the TPMS settings screen, stopping the loop and clearing icons first.
		hTpms.removeCallbacksAndMessages(null);
		removeDynamic();
		Intent intent = new Intent();
		intent.setClass(TpmsActivity.this, TpmsSettingActivity.class);
		TpmsActivity.this.finish();
		startActivity(intent);
	}
	private void removeDynamic(){
		imgfcws1.setImageResource(R.drawable.clearicon);
		imgfcws2.setImageResource(R.drawable.clearicon);
		imgfcws3.setImageResource(R.drawable.clearicon);
		imgfcws4.setImageResource(R.drawable.clearicon);
		imgfcws5.setImageResource(R.drawable.clearicon);
		// Detaching the icons keeps the same ImageView objects in the fields, so onResume can add
		// them back without recreating them.
		layout.removeAllViews();
	}

	// 動態產生 FCWS ,IMG
	public void InitTpmsAndFcwsGui(){
		DynamicInit();
	}

	public void DynamicInit(){
		// The row is laid over the existing content with addContentView, filling the parent. Left
		// to right, the icons are headway, forward collision, pedestrian, lane departure and
		// system status, matching fcwsImgUpdate.
		layout = new LinearLayout(this);
		this.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		
		layout.setOrientation(LinearLayout.HORIZONTAL);

		imgfcws1 = new ImageView(this);
		// The clear icon is set as a background; fcwsImgUpdate changes the foreground image, so
		// the two layers are independent.
		imgfcws1.setBackgroundResource(R.drawable.clearicon);
		layout.addView(imgfcws1, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		imgfcws2 = new ImageView(this);
		imgfcws2.setBackgroundResource(R.drawable.clearicon);
		layout.addView(imgfcws2, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		imgfcws3 = new ImageView(this);
		imgfcws3.setBackgroundResource(R.drawable.clearicon);
		layout.addView(imgfcws3, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		imgfcws4 =new ImageView(this);
		imgfcws4.setBackgroundResource(R.drawable.clearicon);
		layout.addView(imgfcws4, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		imgfcws5 =new ImageView(this);
		imgfcws5.setBackgroundResource(R.drawable.clearicon);
		layout.addView(imgfcws5, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	//定義fcwsIMG 更新頻率
	private Runnable runGUI = new Runnable(){
		public void run(){

			// The tires are redrawn only when tpmsDataSuccessFlag is true; clearing it afterwards
			// means the next redraw waits until the flag is set true again.
			if (globalVariable.clsTPMS.tpmsDataSuccessFlag){
				Log.d("sam", "wheel");
				wheel();
				globalVariable.clsTPMS.tpmsDataSuccessFlag = false;
			}
			// Timeouts and icons are refreshed on every tick whether or not new tire data arrived.
			updateTimeOut();
			fcwsImgUpdate();
			// Reposts itself every 2000 ms; the first run is posted 100 ms after onCreate or onResume.
			hTpms.postDelayed(this,2000);
		}
	};

	/*
	 * 依 FCWS 各旗標更新警示圖示，必要時上傳並發出提示音
	 */
	private void fcwsImgUpdate(){
		//頭間距過短

		boolean f_headwayValid = globalVariable.clsFcws.fcwsMember.headwayValid;

		// The raw headway is scaled by 0.1 and compared with 1.2f widened to double. A raw 11
		// gives 1.1 and warns. A raw 12 gives 1.2000000000000002, still below 1.2000000476837158,
		// so it also warns. A raw 13 gives 1.3 and shows green, and 0 fails the > 0 test and shows
		// green when valid.
		double f_headwayMeasurement = (float) globalVariable.clsFcws.fcwsMember.headwayMeasurement * 0.1;
		if (f_headwayMeasurement < 1.2000000476837158 && (f_headwayMeasurement) > 0 && f_headwayValid == true){
			// Active warnings upload and sound the tone on every 2000 ms tick for as long as the
			// flag stays set.
			globalVariable.clsFcws.WriteFcwsToWeb();
			imgfcws1.setImageResource(R.drawable.fcwshmfail);
			globalVariable.Tone();
		}else if (f_headwayValid == true){
			imgfcws1.setImageResource(R.drawable.fcwsgreen);
		}else{
			imgfcws1.setImageResource(R.drawable.clearicon);
		}
		//FCW
		if (globalVariable.clsFcws.fcwsMember.FCWOn){
			globalVariable.clsFcws.WriteFcwsToWeb();
			imgfcws2.setImageResource(R.drawable.fcwson);
			globalVariable.Tone();
		}else{
			imgfcws2.setImageResource(R.drawable.clearicon);
		}
		//行人
		boolean f_dz = globalVariable.clsFcws.fcwsMember.pedsInDZ;
		boolean f_fcw = globalVariable.clsFcws.fcwsMember.pedsFCW;
		// A pedestrian collision warning takes precedence over a pedestrian in the danger zone;
		// only the former uploads and sounds the tone.
		if (f_fcw){
			globalVariable.clsFcws.WriteFcwsToWeb();
			imgfcws3.setImageResource(R.drawable.fcwsmanworring);
			globalVariable.Tone();
		}else if (f_dz){
			imgfcws3.setImageResource(R.drawable.fcwsmandangerance);
		}else{
			imgfcws3.setImageResource(R.drawable.clearicon);
		}
		//車道偏離 (左/右)
		if (globalVariable.clsFcws.fcwsMember.ldwLeftOn == true || globalVariable.clsFcws.fcwsMember.ldwRightOn == true){
			globalVariable.clsFcws.WriteFcwsToWeb();
			imgfcws4.setImageResource(R.drawable.fcwsleftritht);
			globalVariable.Tone();
		}else{
			imgfcws4.setImageResource(R.drawable.clearicon);
		}
		//maintenance flag
		boolean f_system = globalVariable.clsFcws.fcwsMember.maintenance;
		//TamperAlert flag
		boolean f_Tamper = globalVariable.clsFcws.fcwsMember.TamperAlert;
		//系统错误的flag
		boolean f_fail = globalVariable.clsFcws.fcwsMember.FailSafe;
		// Priority for the fifth slot is maintenance, then tamper, then fail-safe. Only tamper
		// uploads, maintenance sounds the tone without uploading, and fail-safe only changes the
		// icon.
		if (f_system){
			imgfcws5.setImageResource(R.drawable.fcwssystem);
			globalVariable.Tone();
		}else if (f_Tamper){
			globalVariable.clsFcws.WriteFcwsToWeb();
			imgfcws5.setImageResource(R.drawable.fcwstamperalert);
			globalVariable.Tone();
		}else if (f_fail){
			imgfcws5.setImageResource(R.drawable.fcwsfailsafe);
		}else{
			imgfcws5.setImageResource(R.drawable.clearicon);
		}
	}

}
