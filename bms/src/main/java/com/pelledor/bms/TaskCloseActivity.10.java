package com.pelledor.bms;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Screen page 6 of the bus terminal, shown when a task is closed. It lists the driver and route,
 * paper and ticket passenger counts and fares, and runs timers and brightness changes.
 */
public class TaskCloseActivity extends Activity {	
	private GlobalVariable globalVariable;
	private SharedPreferences settings;
	private String str多卡通金額;
	private DynamicGuiSetting dynamicGuiS;
	private int iDVR = 30;
	private SimpleDateFormat sdf2;
	private SimpleDateFormat sdf3;

	private static IntentFilter s_intentFilter = new IntentFilter();

    @Override
    public void onResume() {
    	super.onResume();
        // Both formats use fixed GMT+08:00 whatever the device zone is, so the hour read here does
        // not follow the system time zone.
        sdf3= new SimpleDateFormat("HH");
        sdf3.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        registerReceiver(m_timeChangedReceiver, s_intentFilter);
        globalVariable.ShowView(findViewById(R.id.txtOBD), false);
		globalVariable.ShowView(findViewById(R.id.edtOBD), false);
        // Page number 6 is written to iCurActivity, DVRFrontPage and the "DVR" preference. Keep
        // all three the same if the page number changes.
        globalVariable.clsActivitySelect.iCurActivity=6;
		globalVariable.DVRFrontPage=6;
		globalVariable.isOnOpenPage=false;
		settings = getSharedPreferences("DATA",MODE_PRIVATE);
		// commit() writes synchronously, so the page number is on disk before the rest of the
		// resume work runs.
		settings.edit().putInt("DVR",6).commit();
		if(globalVariable.isPoweroffClose==true)
		{
			SendMsg("poweroff","ok");
		}
	    
		// A count of 5 or less shows the connected icon. Anything above 5 shows the disconnected
		// one.
		if(globalVariable.isConnecting<=5)
		{
		ImageView imgconnect=(ImageView) findViewById(R.id.imgConnect_6);//網路連線
		imgconnect.setImageResource(R.drawable.connecting);
		}
		else
		{
		ImageView imgconnect=(ImageView) findViewById(R.id.imgConnect_6);//網路連線
		imgconnect.setImageResource(R.drawable.no_connecting);
		}
		SendMsg("SetBusStatus","Success");//傳送連線訊息
		TextView txtCarID =(TextView) findViewById(R.id.txtTaskDate_6);
		txtCarID.setText(globalVariable.clsVaoucher.str憑單日期);
		// Driver fields come from the voucher entry at iIndex, but the route always comes from
		// cbs[0].
		int ss=globalVariable.clsVaoucher.iIndex;
		TextView txtTaskDate =(TextView) findViewById(R.id.txtEmpID_6);
		txtTaskDate.setText(globalVariable.clsVaoucher.cvo[ss].str駕駛ID);
		TextView txtDriverID =(TextView) findViewById(R.id.txtName_6);
		txtDriverID.setText(globalVariable.clsVaoucher.cvo[ss].str駕駛姓名);
		TextView txtRoute =(TextView) findViewById(R.id.txtCarID_6);
		txtRoute.setText(globalVariable.clsVaoucher.cvo[ss].str車號);
		TextView txtCarNum =(TextView) findViewById(R.id.txtRoute_6_1);
		txtCarNum.setText(globalVariable.clsVaoucher.cbs[0].str路線編號+this.GetGo(globalVariable.clsVaoucher.cbs[0].str往返));
        Log.d("tony", "紙票上車人數:"+globalVariable.clsBusStatus.iBusPaperPeople);
        // The paper count is the paper total minus the ticket count. It is left-padded to line up
        // by digit count, e.g. 7 -> "    7", 42 -> "  42". A negative difference falls into this
        // first branch.
        if(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople<10){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Num);
    		txt.setText("    "+String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	else if(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople>=10&&globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople<100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Num);
    		txt.setText("  "+String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	else if(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople>=100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Num);
    		txt.setText(String.valueOf(globalVariable.clsBusStatus.iBusPaperPeople-globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	
    	// Money is padded the same way, two spaces per missing digit, e.g. 350 -> five spaces +
    	// "350". The ranges cover every int, so exactly one branch sets the text. A negative value
    	// takes the nine-space branch.
    	if(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney>=1000&&globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney<10000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Money);
    		txt.setText("   "+String.valueOf(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney>=100&&globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney<1000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Money);
    		txt.setText("     "+String.valueOf(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney>=10&&globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney<100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Money);
    		txt.setText("       "+String.valueOf(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney<10){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Money);
    		txt.setText("         "+String.valueOf(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney>=10000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper1Money);
    		txt.setText(" "+String.valueOf(globalVariable.clsBusStatus.iBusMoney-globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	
    	
    	
    	if(globalVariable.clsBusStatus.iBusTicketPeople<10){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Num);
    		txt.setText("    "+String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketPeople>=10&&globalVariable.clsBusStatus.iBusTicketPeople<100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Num);
    		txt.setText("  "+String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketPeople>=100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Num);
    		txt.setText(String.valueOf(globalVariable.clsBusStatus.iBusTicketPeople));
    	}
    	if(globalVariable.clsBusStatus.iBusTicketMoney>=1000&&globalVariable.clsBusStatus.iBusTicketMoney<10000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Money);
    		txt.setText("   "+String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketMoney>=100&&globalVariable.clsBusStatus.iBusTicketMoney<1000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Money);
    		txt.setText("     "+String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketMoney>=10&&globalVariable.clsBusStatus.iBusTicketMoney<100){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Money);
    		txt.setText("       "+String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketMoney<10){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Money);
    		txt.setText("         "+String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney));
    	}
    	else if(globalVariable.clsBusStatus.iBusTicketMoney>=10000){
    		TextView txt=(TextView) findViewById(R.id.TC_Paper2Money);
    		txt.setText(" "+String.valueOf(globalVariable.clsBusStatus.iBusTicketMoney));
    	}

		str多卡通金額="0";
		sdf2= new SimpleDateFormat("HH:mm");
		sdf2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// Each resume starts another runTimer thread, and another poweroff or runChange thread
		// when those flags are set.
		Thread mThread = new Thread(runTimer );
		mThread.start();
		if(globalVariable.isPoweroffClose==true)
		{
			Thread mThread1 = new Thread(runPoweroffTimer);
			mThread1.start();
		}
		
		if(globalVariable.OpenDVR){
			Thread Timer = new Thread(runChange);
			Timer.start();
		}
		
		// The TPMS GUI is built only when the device is on and the page was not opened for
		// poweroff.
		if(globalVariable.isPoweroffClose==false&&globalVariable.isDeviceOn==true)
        {
			dynamicGuiS = new DynamicGuiSetting();
	    	dynamicGuiS.initGui(this);
	    	
        	dynamicGuiS.JudgeTpms();
	    	dynamicGuiS.setTpmsFlag(6);
        }
	}
    private void TIME_RESET()  //--重置計時
	{
		// 30 is the same start value the field is declared with.
		iDVR = 30;
	}
    private void AddLight()//增加亮度
    {
        try
        {
      	          					 // Steps of 20 are capped at 255. The window fraction is
      	          					 // value/255, so 255 gives 1.0.
      	          					 globalVariable.iLightValue=globalVariable.iLightValue+20;
      		  						 // iLightValue and the window are updated before the system
      		  						 // setting is written. If that write throws, the exception is
      		  						 // dropped and the new value stays.
      		  						 if(globalVariable.iLightValue>255)
      		  						 {
      		  							globalVariable.iLightValue=255;
      		  						 }
      		  						 WindowManager.LayoutParams lp = getWindow().getAttributes();
      		  						 lp.screenBrightness = globalVariable.iLightValue  / 255.0f; 
      		  						 getWindow().setAttributes(lp);
      		  						 Settings.System.putInt(getContentResolver(), 
      		  						Settings.System.SCREEN_BRIGHTNESS,globalVariable.iLightValue);
        }
        catch(Exception e)
        {}
    	Log.d("tony", "亮度:"+globalVariable.iLightValue );
    }
    private void SubLight()//減少亮度
    {
        try
        {
      	          					 globalVariable.iLightValue=globalVariable.iLightValue-20;
      	  		  					 // The floor of 5 keeps the window fraction above zero (5/255
      	  		  					 // ≈ 0.0196).
      	  		  					 if(globalVariable.iLightValue<5)
      	  		  					 {
      	  		  						globalVariable.iLightValue=5;
      	  		  					 }
      	  		  					 WindowManager.LayoutParams lp = getWindow().getAttributes();
      	  		  					 lp.screenBrightness = globalVariable.iLightValue  / 255.0f; 
      	  		  					 getWindow().setAttributes(lp);
      	  		  					 Settings.System.putInt(getContentResolver(), 
      	  		  					Settings.System.SCREEN_BRIGHTNESS,globalVariable.iLightValue);
        }
        catch(Exception e)
        {}
    	Log.d("tony", "亮度:"+globalVariable.iLightValue);
    }
    private void CheckLight()//設定日間全亮度
    {
        try
        {
      	  WindowManager.LayoutParams lp = getWindow().getAttributes();
	      lp.screenBrightness = 1.0f; 
	      getWindow().setAttributes(lp);
	      Settings.System.putInt(getContentResolver(), 
	      Settings.System.SCREEN_BRIGHTNESS,255);
	      globalVariable.iLightValue=255;
	      // isAdjust and isAdjustNight are always set as opposites.
	      globalVariable.isAdjust=true;	
	      globalVariable.isAdjustNight=false;
        }
        catch(Exception e)
        {}
    }
    private void CheckLightNight()//變回夜間亮度
    {
        try
        {
      	  WindowManager.LayoutParams lp = getWindow().getAttributes();
	      // 0.078431375 is 20/255, matching the system value of 20 written below.
	      lp.screenBrightness = (float) 0.078431375; 
	      getWindow().setAttributes(lp);
	      Settings.System.putInt(getContentResolver(), 
	      Settings.System.SCREEN_BRIGHTNESS,20);
	      globalVariable.iLightValue=20;
	      globalVariable.isAdjustNight=true;
	      globalVariable.isAdjust=false;	
        }
        catch(Exception e)
        {}
    }
    private String GetGo(String strGo)
  	{
  		String strGoID=" 去";
  		if(strGo.equals("R"))
  			strGoID=" 返";
  		return strGoID;
  	}
}
