/*
 * Fills up to five station-name and passenger-count rows from the shared GlobalVariable state,
 * scanning stations after iPageTwo, and decides whether a further page exists by storing
 * iPageThree and isPageThreeOn. onResume queues two handler messages, and the handler does the
 * view work on the UI thread. The menu images finish this screen and open the first page, the
 * third page (only when isPageThreeOn is set) or TaskOpenActivity. The volume keys step screen
 * brightness through the shared iLightValue.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Screen that lists, in five fixed slots, the stations after index iPageTwo that have a
 * nonzero iDownPeople count.
 */
@SuppressLint("HandlerLeak")
public class ShowDownPeoplePageTwoActivity extends Activity {
	
	/**
	 * Application object cast in onCreate; holds the station arrays, page indexes, page flag and
	 * brightness that other screens also read and write.
	 */
	private GlobalVariable globalVariable;
	
	/**
	 * Volume keys are consumed and adjust brightness; every other key goes to the default
	 * handling, so Back still works here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean isKey = true;
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			SubLight();
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			AddLight();
		}
		else
		{
			isKey = super.onKeyDown(keyCode, event);
		}
			
		return isKey;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
	            WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			 
		// requestWindowFeature only takes effect if called before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
			
		setContentView(R.layout.activity_show_down_people_page_two);
		
		// The cast throws ClassCastException unless the application class is GlobalVariable.
		globalVariable = (GlobalVariable)getApplicationContext();
		SetBtn();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// These go through the handler rather than being applied directly, so they run on the UI
		// thread after onResume returns. SetItem is queued first and decides isPageThreeOn, which
		// SetPage reads.
		SendMsg("SetItem", "ok");
		SendMsg("SetPage", "ok");
	}
	
	private void AddLight()
	{
		try
		{
			// Brightness rises in steps of 20, capped at 255; e.g. 250 becomes 270, is clamped to
			// 255, and the window gets 255/255.0f = 1.0.
			globalVariable.iLightValue = globalVariable.iLightValue + 20;
			
			if (globalVariable.iLightValue > 255)
			{
				globalVariable.iLightValue = 255;
			}
			
			WindowManager.LayoutParams attributes = getWindow().getAttributes();

			attributes.screenBrightness = globalVariable.iLightValue/255.0f;

			getWindow().setAttributes(attributes);
			
			// Writes the same value to the system brightness setting; if this or an earlier step
			// throws, the rest is skipped, but the new iLightValue is still logged.
			Settings.System.putInt(  
			        getContentResolver(),  
			        "screen_brightness",  globalVariable.iLightValue);  	
		}
		catch(Exception e)
		{
			
		}
		
		Log.d("BmsDebug", "亮度:"+globalVariable.iLightValue);
	}
	
	private void SubLight()
	{
		try
		{
			// Brightness falls in steps of 20 with a floor of 5; e.g. 20 becomes 0, is raised to
			// 5, and the window gets 5/255.0f, about 0.02.
			globalVariable.iLightValue = globalVariable.iLightValue - 20;
			
			if (globalVariable.iLightValue < 5)
			{
				globalVariable.iLightValue = 5;
			}
			
			WindowManager.LayoutParams attributes = getWindow().getAttributes();

			attributes.screenBrightness = globalVariable.iLightValue/255.0f;

			getWindow().setAttributes(attributes);
			
			Settings.System.putInt(  
			        getContentResolver(),  
			        "screen_brightness",  globalVariable.iLightValue); 
		}
		catch(Exception e)
		{
			
		}
		
		Log.d("BmsDebug", "亮度:"+globalVariable.iLightValue);
	}
	
	private void SetBtn()
	{
		ImageView img = (ImageView)findViewById(R.id.SDP2_imgMenu_1);
        img.setOnClickListener(new ImageView.OnClickListener(){
	        	 
	        	@Override
	        	public void onClick(View v) 
	        	{  	        		
	        		// Each menu handler finishes this screen before starting the next, so the page
	        		// is not kept on the back stack.
	        		Intent intent = new Intent();
					intent.setClass(ShowDownPeoplePageTwoActivity.this, ShowDownPeopleActivity.class);
					finish();
					startActivity(intent);
	        	}
	        });
		
		ImageView img1 = (ImageView)findViewById(R.id.SDP2_imgMenu_2);
        img1.setOnClickListener(new ImageView.OnClickListener(){
	        	 
	        	@Override
	        	public void onClick(View v) 
	        	{  
					// Tapping menu 2 does nothing unless SetItem found at least one station with
					// passengers after the fifth row shown.
					if (globalVariable.isPageThreeOn)
	        		{
	        			Intent intent = new Intent();
						intent.setClass(ShowDownPeoplePageTwoActivity.this, ShowDownPeoplePageThreeActivity.class);
						finish();
						startActivity(intent);
	        		}	
	        		
	        	}
	        });
		
		ImageView img2 = (ImageView)findViewById(R.id.SDP2_imgMenu_5);
		img2.setOnClickListener(new ImageView.OnClickListener(){
	        	 
	        	@Override
	        	public void onClick(View v) 
	        	{  	        		
	        		Intent intent = new Intent();
					intent.setClass(ShowDownPeoplePageTwoActivity.this, TaskOpenActivity.class);
					finish();
					startActivity(intent);
	        	}
	        });
		
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread.
	 */
	private Handler handleMessageSub = new Handler()
    {
    	@Override
		public void handleMessage(Message msg) 
    	{
    		super.handleMessage(msg);  
    		
    		String strMsg = msg.getData().getString("Msg");
    		String strValue = msg.getData().getString("Value");
    		
    		if (strMsg == "SetItem")
    		{
    			// iIndex counts matching stations and picks the row, 1 to 5, that the current
    			// station fills.
    			int iIndex = 0;
    			// Cleared on every SetItem so the flag from an earlier visit cannot carry over.
    			globalVariable.isPageThreeOn = false;
        		
    			// Example: with iPageTwo 4 and counts only at stations 6, 7 and 9, rows 1 to 3 are
    			// filled and rows 4 and 5 are not touched here.
    			for(int i=globalVariable.iPageTwo + 1;i<globalVariable.iStationCount;i++)
    			{
    				// cbs[i] and iDownPeople[i] are indexed in step, so both arrays must hold at
    				// least iStationCount entries.
    				if (globalVariable.clsBusStatus.iDownPeople[i] > 0)
    				{
    					iIndex = iIndex + 1;
    					
    					if (iIndex == 1)
    	    			{
    	    				TextView mText = (TextView)findViewById(R.id.SDP2_Station1);
    	    				mText.setText(globalVariable.clsVaoucher.cbs[i].str站名);
    	    				TextView mText1 = (TextView)findViewById(R.id.SDP2_People1);
    	    				mText1.setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
    	    				TextView mText2 = (TextView)findViewById(R.id.SDP2_Station1);
    	    				mText2.setVisibility(View.VISIBLE);
    	    				TextView mText3 = (TextView)findViewById(R.id.SDP2_People1);
    	    				mText3.setVisibility(View.VISIBLE);
    	    			}
    					else if (iIndex == 2)
    					{
    						TextView mText = (TextView)findViewById(R.id.SDP2_Station2);
    	    				mText.setText(globalVariable.clsVaoucher.cbs[i].str站名);
    	    				TextView mText1 = (TextView)findViewById(R.id.SDP2_People2);
    	    				mText1.setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
    	    				TextView mText2 = (TextView)findViewById(R.id.SDP2_Station2);
    	    				mText2.setVisibility(View.VISIBLE);
    	    				TextView mText3 = (TextView)findViewById(R.id.SDP2_People2);
    	    				mText3.setVisibility(View.VISIBLE);
    					}
    					else if (iIndex == 3)
    					{
    						TextView mText = (TextView)findViewById(R.id.SDP2_Station3);
    	    				mText.setText(globalVariable.clsVaoucher.cbs[i].str站名);
    	    				TextView mText1 = (TextView)findViewById(R.id.SDP2_People3);
    	    				mText1.setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
    	    				TextView mText2 = (TextView)findViewById(R.id.SDP2_Station3);
    	    				mText2.setVisibility(View.VISIBLE);
    	    				TextView mText3 = (TextView)findViewById(R.id.SDP2_People3);
    	    				mText3.setVisibility(View.VISIBLE);
    					}
    					else if (iIndex == 4)
    					{
    						TextView mText = (TextView)findViewById(R.id.SDP2_Station4);
    	    				mText.setText(globalVariable.clsVaoucher.cbs[i].str站名);
    	    				TextView mText1 = (TextView)findViewById(R.id.SDP2_People4);
    	    				mText1.setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
    	    				TextView mText2 = (TextView)findViewById(R.id.SDP2_Station4);
    	    				mText2.setVisibility(View.VISIBLE);
    	    				TextView mText3 = (TextView)findViewById(R.id.SDP2_People4);
    	    				mText3.setVisibility(View.VISIBLE);
    					}
    					else if (iIndex == 5)
    					{
    						TextView mText = (TextView)findViewById(R.id.SDP2_Station5);
    	    				mText.setText(globalVariable.clsVaoucher.cbs[i].str站名);
    	    				TextView mText1 = (TextView)findViewById(R.id.SDP2_People5);
    	    				mText1.setText(String.valueOf(globalVariable.clsBusStatus.iDownPeople[i]));
    	    				TextView mText2 = (TextView)findViewById(R.id.SDP2_Station5);
    	    				mText2.setVisibility(View.VISIBLE);
    	    				TextView mText3 = (TextView)findViewById(R.id.SDP2_People5);
    	    				mText3.setVisibility(View.VISIBLE);
    	    				
    	    				// Records the station index of the fifth row.
    	    				globalVariable.iPageThree = i;
    	    				// Page three opens when more stations with passengers follow.
    	    				for (int j = i + 1; j < globalVariable.iStationCount; j++)
    	    					if (globalVariable.clsBusStatus.iDownPeople[j] > 0) globalVariable.isPageThreeOn = true;
    	    				
    	    				// Setting i to iStationCount ends the outer scan once the fifth row is
    	    				// filled.
    	    				i = globalVariable.iStationCount;
    					}
    				}
    			}
    		}
    		else if (strMsg == "SetPage")
    		{
    			// The menu 2 label is only made visible here, never hidden.
    			if (globalVariable.isPageThreeOn)
    			{
    				TextView mText = (TextView)findViewById(R.id.SDP2_txtMenu_2);
    	        	mText.setVisibility(View.VISIBLE);
    			}
    		}
    	}	
    }; 
    
    /**
     * Packs the message name and value into a Bundle and posts it to handleMessageSub; TxtColor is
     * always 0.
     */
    private void SendMsg(String strMsg, String strValue) 
	{	
		Bundle countBundle = new Bundle();
		countBundle.putString("Msg", strMsg);
		countBundle.putString("Value", strValue);
		countBundle.putInt("TxtColor", 0);
		
		Message msg = new Message();  
		msg.setData(countBundle);
		
		handleMessageSub.sendMessage(msg);
	}	  
}
