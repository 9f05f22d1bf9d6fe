/*
 * Shows up to five coming stations where passengers get off, with each station's count, on a
 * full-screen page that reads its data from the application-wide GlobalVariable object. Each
 * onResume posts SetItem and then SetPage, so the list is filled before the page-two menu label is
 * considered. SetItem writes iPageTwo and isPageTwoOn into the shared object, and both SetPage and
 * the page-two button read that flag. The volume keys step the screen brightness, which is also
 * kept in the shared object.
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

public class ShowDownPeopleActivity extends Activity {
	
	/**
	 * Application object cast in onCreate; it holds the station data, brightness and paging state
	 * that this page reads and writes.
	 */
	private GlobalVariable globalVariable;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the volume keys, so they change brightness instead of media
		// volume; every other key falls through to the default handling.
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
		// Window features must be requested before setContentView, so this has to come before the
		// layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_down_people);
		globalVariable = (GlobalVariable) getApplicationContext();
		//設定按鈕
		SetBtn();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume; nothing in this class sets it back to true.
		globalVariable.isOnOpenPage = false;
		// Both messages are queued on the main thread and run after onResume returns, in this
		// order: SetItem decides isPageTwoOn, which SetPage reads.
		SendMsg("SetItem","ok"); //設定下車人數資訊
		SendMsg("SetPage","ok"); //設定MENU
	}
	
	/**增加亮度*/
	private void AddLight(){
		try 
		{
			// Steps by 20 and clamps at 255: for example, 240 becomes 260, then 255, giving a
			// window brightness of 255/255 = 1.0.
			globalVariable.iLightValue=globalVariable.iLightValue + 20;
			if(globalVariable.iLightValue>255)
			{globalVariable.iLightValue=255;}
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.screenBrightness = (float)globalVariable.iLightValue/(float)255;
			getWindow().setAttributes(attributes);
			// Also stores the level in the system brightness setting; any exception here or above
			// is caught and ignored, and the log line still runs.
			android.provider.Settings.System.putInt(getContentResolver(),
			android.provider.Settings.System.SCREEN_BRIGHTNESS,globalVariable.iLightValue); 
		} catch (Exception e){}
		Log.d("avery", "亮度:"+globalVariable.iLightValue);
	}
	
	/**減少亮度*/
	private void SubLight(){
		try 
		{
			// Steps down by 20 with a floor of 5 rather than 0: for example, 20 becomes 0, then 5,
			// giving 5/255, about 0.02, so the screen never goes fully dark.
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
		//第二頁
		ImageView imgLogo = (ImageView) findViewById(R.id.SDP_imgMenu_2);
		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the last SetItem found stations with passengers beyond the fifth
				// one shown; otherwise the tap does nothing.
				if (globalVariable.isPageTwoOn) {
					Intent intent = new Intent();
					intent.setClass(ShowDownPeopleActivity.this, ShowDownPeoplePageTwoActivity.class);
					// finish drops this page from the back stack, so Back from the next page does
					// not return here.
					ShowDownPeopleActivity.this.finish();
					startActivity(intent);
				}
			}
		});
		//主畫面
		ImageView imgHome = (ImageView) findViewById(R.id.SDP_imgMenu_5);
		imgHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShowDownPeopleActivity.this, TaskOpenActivity.class);
				ShowDownPeopleActivity.this.finish();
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
				// Reset before each scan so that a pass showing five or fewer stations never
				// leaves page two enabled from an earlier pass.
				globalVariable.isPageTwoOn=false;
				// Scans from the current station onward. Only stations with a positive drop-off
				// count take a slot, in order, so slot n holds the n-th such station. Unfilled
				// slots keep the visibility the layout gave them.
				for (int i = globalVariable.iStationIndex; i < globalVariable.iStationCount; i++)
				{					
					if (globalVariable.clsBusStatus.iDownPeople[i]>0)
					{
						index=index+1;
						if (index==1)
						{
							((TextView) findViewById(R.id.SDP_Station1)).setText(globalVariable.clsVaoucher.cbs[i].str站名);
							((TextView) findViewById(R.id.SDP_People1)).setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
							((TextView) findViewById(R.id.SDP_Station1)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.SDP_People1)).setVisibility(View.VISIBLE);
						}
						else if (index==2)
						{
							((TextView) findViewById(R.id.SDP_Station2)).setText(globalVariable.clsVaoucher.cbs[i].str站名);
							((TextView) findViewById(R.id.SDP_People2)).setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
							((TextView) findViewById(R.id.SDP_Station2)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.SDP_People2)).setVisibility(View.VISIBLE);
						}
						else if (index==3)
						{
							((TextView) findViewById(R.id.SDP_Station3)).setText(globalVariable.clsVaoucher.cbs[i].str站名);
							((TextView) findViewById(R.id.SDP_People3)).setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
							((TextView) findViewById(R.id.SDP_Station3)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.SDP_People3)).setVisibility(View.VISIBLE);
						}
						else if (index==4)
						{
							((TextView) findViewById(R.id.SDP_Station4)).setText(globalVariable.clsVaoucher.cbs[i].str站名);
							((TextView) findViewById(R.id.SDP_People4)).setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
							((TextView) findViewById(R.id.SDP_Station4)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.SDP_People4)).setVisibility(View.VISIBLE);
						}
						else if (index==5)
						{
							((TextView) findViewById(R.id.SDP_Station5)).setText(globalVariable.clsVaoucher.cbs[i].str站名);
							((TextView) findViewById(R.id.SDP_People5)).setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
							((TextView) findViewById(R.id.SDP_Station5)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.SDP_People5)).setVisibility(View.VISIBLE);
							// Example: with riders at stations 3, 4, 6, 8, 9 and 11, the fifth
							// match is 9, so iPageTwo is 9 and station 11 makes isPageTwoOn true.
							globalVariable.iPageTwo=i;
							// Page two opens when more stations with passengers follow.
							for (int j = i + 1; j < globalVariable.iStationCount; j++)
								if (globalVariable.clsBusStatus.iDownPeople[j] > 0) globalVariable.isPageTwoOn = true;
							// Pushing i to iStationCount ends the outer loop once the fifth slot
							// is filled.
							i=globalVariable.iStationCount;
						}
					}
				}
			}
			//設定選單
			else if (strMsg=="SetPage")
			{
				// Runs after SetItem in the same queue, so the flag already reflects the current
				// data; this only ever shows the label, never hides it.
				if (globalVariable.isPageTwoOn)
				{
					((TextView) findViewById(R.id.SDP_txtMenu_2)).setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
