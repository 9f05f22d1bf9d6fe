/*
 * Builds a horizontal status strip over an Android activity's content and refreshes it every 500
 * ms from shared state in the application's GlobalVariable. initGui inflates the strip and adds
 * five driver-assist icons, a 390-pixel spacer and a tire-pressure icon. When isOnDVR is set it
 * also adds an HH:mm clock in GMT+08:00, and then it starts the runGUI loop on hGUI. Each tick
 * refreshes the clock, redraws the driver-assist icons through FcwsGuiUpdate when OpenFCWS is set,
 * and runs JudgeTpms on every fifth tick when OpenTPMS is set. stopRunGui, or a tap on the tire
 * icon, cancels the loop and empties the strip.
 */
package com.pelledor.bms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

public class DynamicGuiSetting {
	    
		/**
		 * Latest clock text, rewritten by the init message and by every runGUI tick while isOnDVR
		 * is set.
		 */
		public String ShowTime = "" ;
		private int ToZERO = 0;
	    private LinearLayout layout ;
	    private TextView TimeView ;
	    private GlobalVariable globalVariable;
		private ImageView imgtpms;
	    private Date dt1,dtFCWS;
	    private SimpleDateFormat sdf1;
	    private Timer timer;
	    /**
	     * Drives the runGUI loop; clearing its callbacks is the only way the loop stops.
	     */
	    private Handler hGUI = new Handler();
	    /**
	     * Builds the clock view when the "init" message sent by initGui arrives. It reads sdf1 and
	     * TimeView, so both must exist before that message is sent.
	     */
	    private Handler handleMessageSub = new Handler()
	    {
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				String strMsg = msg.getData().getString("Msg");
				String strValue = msg.getData().getString("Value");
				if(strMsg == "init")
				{            			
					dt1 = new Date();
	    			ShowTime = sdf1.format(dt1.getTime()).toString();
		    		TimeView.setText(ShowTime);
		    		TimeView.setTextSize(30);
		    		TimeView.setBackgroundColor(Color.argb(255, 1, 1, 1));
		    		TimeView.setTypeface(TimeView.getTypeface(), Typeface.BOLD);
		    		TimeView.setTextColor(Color.WHITE);
		    		TimeView.setGravity(Gravity.CENTER);
					// The clock is appended at a fixed 95 by 50 pixels, so it sits after every
					// view initGui has already added.
					layout.addView(TimeView, new LayoutParams(95, 50));					
				}			
			}	    	
	    };
	    
	    private MediaPlayer mp1,mp2,mp3,mp4,mp5;
	    /**
	     * Must run before stopRunGui, JudgeTpms or FcwsGuiUpdate, because those dereference the
	     * views, players and globalVariable assigned here.
	     */
	    public void initGui(Activity activity) 
	    {
	    	
	    	globalVariable = (GlobalVariable) activity.getApplicationContext();	    
	        // The inflated layout is laid over the activity's existing content instead of
	        // replacing it.
	        layout = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.dynamic_gui, null);       
	        activity.getWindow().addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));     
	        
	        layout.setOrientation(LinearLayout.HORIZONTAL);          
	        
	        mp1 = MediaPlayer.create(activity, R.raw.fcwsdistance);
	        mp2 = MediaPlayer.create(activity, R.raw.fcwsshift);
	        mp3 = MediaPlayer.create(activity, R.raw.fcwspeople);
	        mp4 = MediaPlayer.create(activity, R.raw.fcwstamper);
	        mp5 = MediaPlayer.create(activity, R.raw.fcwsson);
	        
	        // Built before the clock's init message is sent, since handleMessageSub formats with
	        // it.
	        sdf1 = new SimpleDateFormat("HH:mm");
	        TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
	        sdf1.setTimeZone(tz);
	        
	        imgfcws1 = new ImageView(activity);
	        imgfcws1.setBackgroundResource(R.drawable.clearicon);
	        layout.addView(imgfcws1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        
	        imgfcws2 = new ImageView(activity);
	        imgfcws2.setBackgroundResource(R.drawable.clearicon);
	        layout.addView(imgfcws2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        

	        imgfcws3 = new ImageView(activity);
	        imgfcws3.setBackgroundResource(R.drawable.clearicon);
	        layout.addView(imgfcws3, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        
	        imgfcws4 = new ImageView(activity);
	        imgfcws4.setBackgroundResource(R.drawable.clearicon);
	        layout.addView(imgfcws4, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        
	        imgfcws5 = new ImageView(activity);
	        imgfcws5.setBackgroundResource(R.drawable.clearicon);
	        layout.addView(imgfcws5, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        
        
	        // Fixed 390-pixel gap that pushes the tire icon away from the five driver-assist
	        // icons.
	        imgspace = new ImageView(activity);
	        layout.addView(imgspace, new LayoutParams(390, LayoutParams.WRAP_CONTENT));
	        
	        imgtpms = new ImageView(activity);
	        imgtpms.setBackgroundResource(R.drawable.clearicon);
	        layout.addView(imgtpms, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	       
	        // A tap on the tire icon leaves this screen, and the warning flag chooses the target.
	        // JudgeTpms sets the flag to 1 when any sensor ID is empty, which opens
	        // TpmsSettingActivity; a value of 0 opens TpmsActivity.
	        imgtpms.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancels pending ticks and empties the strip before the activity finishes, so
					// no later tick touches the removed views. With any flag value other than 0 or
					// 1, the strip is still cleared but nothing is launched.
					hGUI.removeCallbacksAndMessages(null);
					layout.removeAllViews();
					if (GlobalVariable.globalTpmsIconWorning == 0) {
						Intent intent = new Intent();
						intent.setClass(activity, TpmsActivity.class);
						activity.finish();
						activity.startActivity(intent);
					} else if (GlobalVariable.globalTpmsIconWorning == 1) {
						Intent intent = new Intent();
						intent.setClass(activity, TpmsSettingActivity.class);
						activity.finish();
						activity.startActivity(intent);
					}
				}
			});
	        
	    		    		        
	        TimeView = new TextView(activity);
	        // The 5-pixel spacer and the clock are added only in DVR mode, and runGUI updates the
	        // clock only under the same flag.
	        if(globalVariable.isOnDVR)
        	{        		     	
        		imgspace1 = new ImageView(activity);
		        layout.addView(imgspace1, new LayoutParams(5, LayoutParams.WRAP_CONTENT));
        		// Queues the clock creation through handleMessageSub instead of adding TimeView
        		// directly.
        		SendMsg("init","ok");
        	}	
	        // The first tick comes 500 ms after setup, and each tick then schedules the next one.
	        hGUI.postDelayed(runGUI, 500);
	    }
	    
	    /**
	     * Packs the two strings under the keys "Msg" and "Value", which handleMessage reads back.
	     */
	    private void SendMsg(String msg,String value)
	    {   
			Bundle countBundle = new Bundle();  
		    countBundle.putString("Msg", msg);  
		    countBundle.putString("Value", value);  
		    Message msgg = new Message();  
		    msgg.setData(countBundle);
	    	handleMessageSub.sendMessage(msgg);  
	    }
	    
	    /**
	     * Blanks every icon, removes the views, stops the loop and frees the five sound players.
	     */
	    public void stopRunGui() 
	    {	  	    	       
	    	imgtpms.setImageResource(R.drawable.clearicon);
	        imgfcws1.setImageResource(R.drawable.clearicon);
	        imgfcws2.setImageResource(R.drawable.clearicon);
	        imgfcws3.setImageResource(R.drawable.clearicon);
	        imgfcws4.setImageResource(R.drawable.clearicon);
	        imgfcws5.setImageResource(R.drawable.clearicon);
	        layout.removeAllViews() ;
	        // Without this call runGUI would keep rescheduling itself and keep writing to views
	        // that are no longer shown.
	        hGUI.removeCallbacksAndMessages(null);
	        mp1 = releasePlayer(mp1);
	        mp2 = releasePlayer(mp2);
	        mp3 = releasePlayer(mp3);
	        mp4 = releasePlayer(mp4);
	        mp5 = releasePlayer(mp5);
	      
	    }

	    /**
	     * Always returns null, so the callers null their fields, and a second stopRunGui call
	     * skips release for those players.
	     */
	    private MediaPlayer releasePlayer(MediaPlayer mp)
	    {
	    	if (mp != null) {
	    		mp.release();
	    	}
	    	return null;
	    }

	    /**
	     * Tick counter that cycles from 0 to 4, so TPMS runs once every 2.5 s.
	     */
	    private int imgTpmsUpdateTime = 0;
		 
		private Runnable runGUI = new Runnable()    
		{  
			public void run()    
			{  
				if(globalVariable.isOnDVR)
				{			    	    		
					dt1 = new Date();
					ShowTime = sdf1.format(dt1.getTime()).toString();
		    		TimeView.setText(ShowTime);					
				}
				
				if(globalVariable.OpenFCWS)
				{
					FcwsGuiUpdate();
				}
				// TPMS is checked every fifth tick
				imgTpmsUpdateTime++;
				if (imgTpmsUpdateTime == 5) {		    
					if(globalVariable.OpenTPMS) 
					{
						JudgeTpms();
					}
					// The counter resets even when OpenTPMS is off, so it never grows past 5.
					imgTpmsUpdateTime = 0;
				}
				hGUI.postDelayed(this,500);
			}  
		}; 
		
        private ImageView imgfcws1;
        private ImageView imgfcws2;
        private ImageView imgfcws3;
        private ImageView imgfcws4;
        private ImageView imgfcws5;
        private ImageView imgspace;
        private ImageView imgspace1;
		
	    /**
	     * Checks six sensors in order and stops at the first bad one, which shows the warning icon
	     * and plays the TPMS tone. A sensor is bad when its ID is empty, its battery is under 2.7,
	     * its pressure is outside the configured range, or its temperature is above 85. If all six
	     * pass, the last iteration leaves the icon clear.
	     */
	    public void JudgeTpms()
	    {
	    	if(globalVariable.OpenTPMS)
	    	{
	        	for(int j=0;j<6;j++)
	        	{
	        		if((globalVariable.clsTPMS.aTpmsID[j].isEmpty()) || 
	    					(globalVariable.clsTPMS.aBatteryVoltage[j] < 2.7f) ||
	    					(globalVariable.clsTPMS.aPressure[j] < (globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Min)) || 
						(globalVariable.clsTPMS.aPressure[j] > (globalVariable.clsConfig.cfgEMMC.iTPMS_PSI_Max)) ||
						(globalVariable.clsTPMS.aTempature[j] > 85))
	        		{
	        			imgtpms.setImageResource(R.drawable.tpmswarning);
	        			globalVariable.Tone_TPMS();
	        			break;
	        		}
	        		imgtpms.setImageResource(R.drawable.clearicon);        					    		
	        	}
	    		
	    		// This flag depends only on empty IDs, so out-of-range pressure alone leaves it at
	    		// 0 and a tap opens TpmsActivity.
	    		if((globalVariable.clsTPMS.aTpmsID[0].isEmpty()) || (globalVariable.clsTPMS.aTpmsID[1].isEmpty()) || 
	    				(globalVariable.clsTPMS.aTpmsID[2].isEmpty()) || (globalVariable.clsTPMS.aTpmsID[3].isEmpty()) ||
	    				(globalVariable.clsTPMS.aTpmsID[4].isEmpty()) || (globalVariable.clsTPMS.aTpmsID[5].isEmpty()))
	    		{
	    			globalVariable.globalTpmsIconWorning = 1;
	    		}
	    		else {
	    			globalVariable.globalTpmsIconWorning = 0;
	    		}
	    	}
	    }
	    
	    /**
	     * Stores the value in globalGoToTpmsFlag for other code to read.
	     */
	    public void setTpmsFlag(int i){
			globalVariable.globalGoToTpmsFlag = i;
		}
	    
	    /**
	     * Each of the five icons shows one alert group. Every branch that draws a warning also
	     * plays Tone, except the pedestrian danger-zone branch and the fail-safe branch.
	     * WriteFcwsToWeb runs for the headway, collision, pedestrian-warning, lane and tamper
	     * alerts.
	     */
	    public void FcwsGuiUpdate()
	    {
	    	boolean hwvalid = globalVariable.clsFcws.fcwsMember.headwayValid;
	    	// The raw headway is scaled by 0.1. For example, 15 gives 1.5, which shows green when
	    	// the reading is valid. A reading of 10 gives 1.0, which is below 1.2, so it draws the
	    	// fail icon and sounds the tone.
	    	double hw = (float)globalVariable.clsFcws.fcwsMember.headwayMeasurement * 0.1;
	    	if(((hw<1.2)&(hw>0)) & hwvalid)
	    	{
	    		globalVariable.clsFcws.WriteFcwsToWeb();
	    		imgfcws1.setImageResource(R.drawable.fcwshmfail);
	    		globalVariable.Tone();
	    	}
	    	else if(hwvalid)
	    	{	    		
	    		imgfcws1.setImageResource(R.drawable.fcwsgreen);
	    	}
	    	else
	    	{
	    		imgfcws1.setImageResource(R.drawable.clearicon);
	    	}
	    	
	    	boolean fcwon = globalVariable.clsFcws.fcwsMember.FCWOn;
	    	if(fcwon)
	    	{
	    		globalVariable.clsFcws.WriteFcwsToWeb();
	    		imgfcws2.setImageResource(R.drawable.fcwson);
	    		globalVariable.Tone();
	    	}
	    	else
	    	{
	    		imgfcws2.setImageResource(R.drawable.clearicon);
	    	}
	    	
	    	boolean pedsdz = globalVariable.clsFcws.fcwsMember.pedsInDZ;
	    	boolean pedsfcw = globalVariable.clsFcws.fcwsMember.pedsFCW;
	    	// The pedestrian collision warning takes priority over the danger-zone icon.
	    	if(pedsfcw)
	    	{
	    		globalVariable.clsFcws.WriteFcwsToWeb();
	    		imgfcws3.setImageResource(R.drawable.fcwsmanworring);
	    		globalVariable.Tone();
	    	}
	    	else if(pedsdz)
	    	{
	    		imgfcws3.setImageResource(R.drawable.fcwsmandangerance);
	    	}
	    	else
	    	{
	    		imgfcws3.setImageResource(R.drawable.clearicon);
	    	}		
	    	
	    	// One icon and one tone cover departure to either the left or the right.
	    	if(globalVariable.clsFcws.fcwsMember.ldwLeftOn || globalVariable.clsFcws.fcwsMember.ldwRightOn)
	    	{
	    		globalVariable.clsFcws.WriteFcwsToWeb();
	    		imgfcws4.setImageResource(R.drawable.fcwsleftritht);
	    		globalVariable.Tone();
	    	}
	    	else
	    	{
	    		imgfcws4.setImageResource(R.drawable.clearicon);
	    	}	    	
	    	
	    	
	    	boolean fcwmainted  = globalVariable.clsFcws.fcwsMember.maintenance;
	    	boolean tamper = globalVariable.clsFcws.fcwsMember.TamperAlert;
	    	boolean fail = globalVariable.clsFcws.fcwsMember.FailSafe;
	    	// Maintenance outranks tamper, and tamper outranks fail-safe, so only the highest
	    	// active state is shown.
	    	if(fcwmainted)
	    	{
	    		imgfcws5.setImageResource(R.drawable.fcwssystem);
	    		globalVariable.Tone();
	    	}
	    	else if(tamper)
	    	{
	    		globalVariable.clsFcws.WriteFcwsToWeb();
	    		imgfcws5.setImageResource(R.drawable.fcwstamperalert);
	    		globalVariable.Tone();
	    	}
	    	else if(fail)
	    	{
	    		imgfcws5.setImageResource(R.drawable.fcwsfailsafe);
	    	}
	    	else
	    	{
	    		imgfcws5.setImageResource(R.drawable.clearicon);
	    	}	    
	    }

}
