/*
 * Shows the third page of the drop-off list: up to five stations after the index stored in
 * iPageThree, each with its drop-off count, filled into five fixed text slots. onCreate wires a
 * back button to the second page and a home button. Each onResume posts one SetItem message to the
 * Handler, which does the filling after onResume returns. All data comes from the application-wide
 * GlobalVariable object, including the brightness level that the volume keys step up and down.
 * Unlike the first page, this page writes no paging state and sets no menu label.
 */
package com.pelledor.bms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Third page of the drop-off list, starting after the station index in iPageThree. The volume keys
 * adjust brightness the same way as on the first page.
 */
public class ShowDownPeoplePageThreeActivity extends Activity {
	
	/**
	 * Application object cast in onCreate and shared with the other pages; this page reads its
	 * station data and paging index and writes only the brightness value.
	 */
	private GlobalVariable globalVariable;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming both volume keys keeps them from changing media volume; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
	    	SubLight();
	    	return true;
	    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
	    	AddLight();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//強制螢幕顯示模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_down_people_page_three);
		globalVariable = (GlobalVariable) getApplicationContext();
		//設定按鈕
		SetBtn();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only SetItem is posted; there is no flag for a further page and no menu label to set.
		SendMsg("SetItem","ok"); //設定下車人數資訊
	}
	
	/**增加亮度*/
	private void AddLight(){
		try 
		{
			// Same step of 20 and ceiling of 255 as the first page. Because iLightValue is shared,
			// a level set there carries over here: for example, 250 plus 20 clamps to 255.
			globalVariable.iLightValue=globalVariable.iLightValue + 20;
			if(globalVariable.iLightValue>255)
			{globalVariable.iLightValue=255;}
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.screenBrightness = (float)globalVariable.iLightValue/(float)255;
			getWindow().setAttributes(attributes);
			// Any exception from the window or settings calls is caught and ignored, and the value
			// is logged either way.
			android.provider.Settings.System.putInt(getContentResolver(),
			android.provider.Settings.System.SCREEN_BRIGHTNESS,globalVariable.iLightValue); 
		} catch (Exception e){}
		Log.d("avery", "亮度:"+globalVariable.iLightValue);
	}
	
	/**減少亮度*/
	private void SubLight(){
		try 
		{
			// Floor of 5: from 15, 15 minus 20 is -5, which is clamped to 5, giving 5/255.
			globalVariable.iLightValue=globalVariable.iLightValue - 20;
			if(globalVariable.iLightValue<5)
			{globalVariable.iLightValue=5;}
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.screenBrightness = (float)globalVariable.iLightValue/(float)255;
			getWindow().setAttributes(attributes);
			android.provider.Settings.System.putInt(getContentResolver(),
			android.provider.Settings.System.SCREEN_BRIGHTNESS,globalVariable.iLightValue); 
		} catch (Exception e){}
		Log.d("avery", "亮度:"+globalVariable.iLightValue);
	}
	
	/**設定按鈕*/
	private void SetBtn(){
		//上一頁
		ImageView imgPageTwo = (ImageView) findViewById(R.id.SDP3_imgMenu_1);
		imgPageTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens page two with no condition, unlike the page-two button on the first page,
				// which checks isPageTwoOn.
				Intent intent = new Intent();
				intent.setClass(ShowDownPeoplePageThreeActivity.this, ShowDownPeoplePageTwoActivity.class);
				// Finishing before starting the next page keeps one list page on the back stack at
				// a time.
				ShowDownPeoplePageThreeActivity.this.finish();
				startActivity(intent);
			}
		});
		//主畫面
		ImageView imgHome = (ImageView) findViewById(R.id.SDP3_imgMenu_5);
		imgHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShowDownPeoplePageThreeActivity.this, TaskOpenActivity.class);
				ShowDownPeoplePageThreeActivity.this.finish();
				startActivity(intent);
			}
		});
	}
	
	/**發送訊息函式*/
	private void SendMsg(String Msg,String Value){
		Bundle countBundle = new Bundle();
		countBundle.putString("Msg",Msg);
		countBundle.putString("Value",Value);
		countBundle.putInt("TxtColor",0);
		// The handler reads only Msg; Value and TxtColor are carried but unused here.
		Message message = new Message();
		message.setData(countBundle);
		handleMessageSub.sendMessage(message);
	}
	
	/**副程式事件*/
	@SuppressLint("HandlerLeak")
	private Handler handleMessageSub = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strMsg=msg.getData().getString("Msg");
			msg.getData().getString("Value");
			//設定表格內容
			if (strMsg=="SetItem")
			{
				//顯示條列
				int index=0;
				// Starts after iPageThree and shows the first five stations with passengers getting
				// off. Unlike the first page, the loop runs to the end and stores no index, so
				// later matches are counted but never shown.
				for (int i = globalVariable.iPageThree + 1; i < globalVariable.iStationCount; i++)
				{
					// Example: with iPageThree at 9 and riders only at stations 11 and 12, slots 1
					// and 2 get those stations, and slots 3 to 5 keep their layout visibility.
					if (globalVariable.clsBusStatus.iDownPeople[i]>0)
					{
						index=index+1;
						if (index==1)
						{
							((TextView) findViewById(R.id.SDP3_Station1)).setText(globalVariable.clsVaoucher.cbs[i].str站名);
							((TextView) findViewById(R.id.SDP3_People1)).setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
							((TextView) findViewById(R.id.SDP3_Station1)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.SDP3_People1)).setVisibility(View.VISIBLE);
						}
						else if (index==2)
						{
							((TextView) findViewById(R.id.SDP3_Station2)).setText(globalVariable.clsVaoucher.cbs[i].str站名);
							((TextView) findViewById(R.id.SDP3_People2)).setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
							((TextView) findViewById(R.id.SDP3_Station2)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.SDP3_People2)).setVisibility(View.VISIBLE);
						}
						else if (index==3)
						{
							((TextView) findViewById(R.id.SDP3_Station3)).setText(globalVariable.clsVaoucher.cbs[i].str站名);
							((TextView) findViewById(R.id.SDP3_People3)).setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
							((TextView) findViewById(R.id.SDP3_Station3)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.SDP3_People3)).setVisibility(View.VISIBLE);
						}
						else if (index==4)
						{
							((TextView) findViewById(R.id.SDP3_Station4)).setText(globalVariable.clsVaoucher.cbs[i].str站名);
							((TextView) findViewById(R.id.SDP3_People4)).setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
							((TextView) findViewById(R.id.SDP3_Station4)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.SDP3_People4)).setVisibility(View.VISIBLE);
						}
						else if (index==5)
						{
							((TextView) findViewById(R.id.SDP3_Station5)).setText(globalVariable.clsVaoucher.cbs[i].str站名);
							((TextView) findViewById(R.id.SDP3_People5)).setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
							((TextView) findViewById(R.id.SDP3_Station5)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.SDP3_People5)).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	};
}
