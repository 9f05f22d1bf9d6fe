package com.pelledor.bms;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for a running task: shows fares, free seats, stations, drop-off counts, bus status and a
 * clock, with every view update routed through handleMessageSub.
 */
public class TaskOpenActivity extends Activity {
	private GlobalVariable globalVariable;
	/**
	 * Only runTimer reads this; its loop keeps going until the flag is false, then exits after the
	 * current 10 s sleep ends.
	 */
	private boolean isRunning=false; 
	private Thread mThread_TicketError; 		
	/**
	 * Written by the runTimer thread and read in the "ShowTime" branch, so set it before sending
	 * "ShowTime".
	 */
	public String ShowTime="";
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the activity, and the findViewById calls below run there.
	 */
	private Handler handleMessageSub=new Handler(){
		 @Override
		    public void handleMessage(Message msg)
		    {
		        super.handleMessage(msg);
		        Bundle b = msg.getData();
		        String strMsg=b.getString("Msg");
		        String strValue = b.getString("Value");
		        String strData = b.getString("Data");
		        int iColor = b.getInt("TxtColor"); 
		        // Messages are told apart by the "Msg" key; "Value" carries the text to show or a
		        // tag.
		        if(strMsg=="Timer")
		        {
		        	if(strValue=="1000") 
		        	{
		        		// A value of 5 or less shows the connecting icon; anything above 5 shows
		        		// the disconnected icon.
		        		if(globalVariable.isConnecting<=5) {
		        			ImageView img3;    
		              		img3 = (ImageView) findViewById(R.id.imgConnect_3);
		              		img3.setImageResource(R.drawable.connecting);
		        		}
		              	else {
		              		ImageView img3;    
		              		img3 = (ImageView) findViewById(R.id.imgConnect_3);
		              		img3.setImageResource(R.drawable.no_connecting);
		              	}
		        	}
		        }
		        else if(strMsg=="ShowMsg")
		        {
		           // getInt returns 0 when "TxtColor" is absent, so 0 keeps the current colour and
		           // a colour value of 0 cannot be chosen.
		           if( iColor!=0)
		        	{
		        	   ((TextView) findViewById(R.id.txtMsg3_1)).setTextColor(iColor);
		        	}
		        	((TextView) findViewById(R.id.txtMsg3_1)).setText(strValue);
		        }
		        else if(strMsg=="TimerErr")
		        {
		        	
		        	((ImageView) findViewById(R.id.imgError_3)).setVisibility(ImageView.INVISIBLE);
		        	((TextView) findViewById(R.id.txtError_3)).setVisibility(TextView.INVISIBLE);
		        }
		        else if(strMsg=="TicketFail")
		        {
		      		 ((ImageView) findViewById(R.id.imgError_3)).setVisibility(ImageView.VISIBLE);
		      		((TextView) findViewById(R.id.txtError_3)).setVisibility(TextView.VISIBLE);
		      		((TextView) findViewById(R.id.txtError_3)).setText(strValue);
		      		// Two threads start on every failure: runTicketError, and runTimerErr, which
		      		// hides the error after 3 s.
		      		mThread_TicketError = new Thread(runTicketError);	
		      		mThread_TicketError.start();	
		      		Thread mThread = new Thread(runTimerErr);
		      		mThread.start();		       
		       }
		        else if(strMsg=="NecFail")
		        {
		        	((ImageView) findViewById(R.id.imgError_3)).setVisibility(ImageView.VISIBLE);
		      		((TextView) findViewById(R.id.txtError_3)).setVisibility(TextView.VISIBLE);
		      		((TextView) findViewById(R.id.txtError_3)).setText(strValue);		      		
		      		Thread mThread = new Thread(runTimerErr);
					mThread.start();	       
		        }
		        else if(strMsg=="Ticket")
		        {		
		        	// Shown total is iBusMoney plus four numeric strings, e.g. 100 + "20" + "0" +
		        	// "5" + "0" = 125. A non-numeric or null string throws here, because this
		        	// branch has no catch.
		        	String strMoney = String.valueOf( globalVariable.clsBusStatus.iBusMoney + Integer.valueOf(globalVariable.LRMMoney) + Integer.valueOf(globalVariable.LRMSocialWelfareMoney) + Integer.valueOf(globalVariable.LRMTokenMoney)+ Integer.valueOf(globalVariable.LRMTicketMoney));
		        	((TextView) findViewById(R.id.txtMoney_3)).setText(strMoney);
		        	// Free seats = seats − people aboard − LRMInBusNum, e.g. 40 − 25 − 3 = 12. The
		        	// result goes negative when more people are counted than there are seats.
		        	String strSeat = String.valueOf( Integer.valueOf(globalVariable.clsBusStatus.iBusSeat) - Integer.valueOf(globalVariable.clsBusStatus.iBusPeople)- Integer.valueOf(globalVariable.LRMInBusNum));
		        	((TextView)findViewById(R.id.txtSeat_3)).setText(strSeat);
		        	((ImageView) findViewById(R.id.imgError_3)).setVisibility(ImageView.INVISIBLE);
		      		((TextView) findViewById(R.id.txtError_3)).setVisibility(TextView.INVISIBLE);		   
		        }
		        else if(strMsg=="TicketEmpFail")
		        {
		        	  ((ImageView) findViewById(R.id.imgError_3)).setVisibility(ImageView.VISIBLE);
			      		((TextView) findViewById(R.id.txtError_3)).setVisibility(TextView.VISIBLE);
			      		((TextView) findViewById(R.id.txtError_3)).setText(strValue);
			      		Thread mThread = new Thread(runTimerErr);
			      		mThread.start();	       
		        }
		        else if(strMsg=="LRM")
		        {
		        	// Any exception in this branch is swallowed, and the labels keep their
		        	// previous text.
		        	try{			        	
				    	String strMoney = String.valueOf( globalVariable.clsBusStatus.iBusMoney);
				    	((TextView) findViewById(R.id.txtMoney_3)).setText(strMoney);
				    	String strSeat = String.valueOf( globalVariable.clsBusStatus.iBusSeat - globalVariable.clsBusStatus.iBusPeople);
				    	((TextView)findViewById(R.id.txtSeat_3)).setText(strSeat);
		        	}
		        	catch(Exception SetStation){
		    			
		    		}
		        }
		        else if(strMsg=="SetStation")
		        {
		        	// -1 means no station has been passed yet: the next station is cbs[0] and the
		        	// previous-station label is blank. cbs and iDownPeople must hold
		        	// iStationIndex+1, or the array access throws.
		        	if(globalVariable.iStationIndex==-1)
		        	{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex+1].str站名);
		        		((TextView)findViewById(R.id.TextView03)).setText("");
		        	}else{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex+1].str站名);
		        		((TextView)findViewById(R.id.TextView03)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名 );
		        	}		        	
		        	//下車人數，下一站	
		        	if(globalVariable.iStationIndex==-1){
		        		((TextView) findViewById(R.id.txtDownNum)).setText("0");
			        	((TextView) findViewById(R.id.txtNextDownNum)).setText(String.valueOf( globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex+1]));
		        	}else{
		        		((TextView) findViewById(R.id.txtDownNum)).setText(String.valueOf(  globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex]));
		        		((TextView) findViewById(R.id.txtNextDownNum)).setText(String.valueOf( globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex+1]));
		        	}
		        }
		        else if(strMsg=="SetFinalStation")
		        {
		        	
		        	// At the final station there is no next station, so that label is blank and
		        	// the next drop-off count is 0.
		        	if(globalVariable.iStationIndex==-1)
		        	{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText("");
		        		((TextView)findViewById(R.id.TextView03)).setText("");		        		
		        		((TextView) findViewById(R.id.txtDownNum)).setText("0");
			        	((TextView) findViewById(R.id.txtNextDownNum)).setText("0");
		        	}else{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText("");	
		        		((TextView)findViewById(R.id.TextView03)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名 );
			        	((TextView) findViewById(R.id.txtDownNum)).setText(String.valueOf(  globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex]));
		        		((TextView) findViewById(R.id.txtNextDownNum)).setText("0");
		        	}
		        }
		        else if(strMsg=="ShowTime")
		        {
		        	((TextView)findViewById(R.id.TOtxtTime)).setText(ShowTime);
		        }
		        else if(strMsg=="SetOutStation")
		        {
		        	
		        	((TextView) findViewById(R.id.txtDownNum)).setText(String.valueOf(  globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex+1]));
		        	((TextView) findViewById(R.id.txtNextDownNum)).setVisibility(TextView.VISIBLE);
		        	((TextView) findViewById(R.id.txtNextDown)).setVisibility(TextView.VISIBLE);
		        	((TextView) findViewById(R.id.txtDownNum)).setVisibility(TextView.INVISIBLE);
		        	((TextView) findViewById(R.id.txtDown)).setVisibility(TextView.INVISIBLE);
		        }
		        else if(strMsg=="SetStationInit")
		        {	        
		        	// Same layout rules as "SetStation", including the -1 and iStationIndex+1
		        	// bounds.
		        	if(globalVariable.iStationIndex==-1)
		        	{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex+1].str站名);
		        		((TextView)findViewById(R.id.TextView03)).setText("");
		        	}else{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex+1].str站名);
		        		((TextView)findViewById(R.id.TextView03)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名 );
		        	}
		        	
		        	//下車人數，下一站	
		        	if(globalVariable.iStationIndex==-1){
		        		((TextView) findViewById(R.id.txtDownNum)).setText("0");
			        	((TextView) findViewById(R.id.txtNextDownNum)).setText(String.valueOf( globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex+1]));
		        	}else{
		        		((TextView) findViewById(R.id.txtDownNum)).setText(String.valueOf(  globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex]));
		        		((TextView) findViewById(R.id.txtNextDownNum)).setText(String.valueOf( globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex+1]));
		        	}		        
		        }
		        else if(strMsg=="SetFinalStationInit")
		        {
		        	
		        	// Same rules as "SetFinalStation".
		        	if(globalVariable.iStationIndex==-1)
		        	{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText("");
		        		((TextView)findViewById(R.id.TextView03)).setText("");
		        		((TextView) findViewById(R.id.txtDownNum)).setText("0");
			        	((TextView) findViewById(R.id.txtNextDownNum)).setText("0");
		        	}else{
		        		((TextView)findViewById(R.id.txtStation_3_3)).setText("");	
		        		((TextView)findViewById(R.id.TextView03)).setText(globalVariable.clsVaoucher.cbs[globalVariable.iStationIndex].str站名 );
			        	((TextView) findViewById(R.id.txtDownNum)).setText(String.valueOf(  globalVariable.clsBusStatus.iDownPeople[globalVariable.iStationIndex]));
		        		((TextView) findViewById(R.id.txtNextDownNum)).setText("0");
		        	}
		        }
		        else if(strMsg=="TicketSectionError") {
		        	Log.d("devlog","section error");
		        	((ImageView) findViewById(R.id.TO_imgMsg)).setVisibility(ImageView.VISIBLE);
		        	((TextView) findViewById(R.id.TO_txtMsg)).setVisibility(TextView.VISIBLE);
		        	((Button) findViewById(R.id.TO_btnMsgYes)).setVisibility(Button.VISIBLE);
		        	((Button) findViewById(R.id.TO_btnMsgNo)).setVisibility(Button.VISIBLE);
		        	((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(false); 
		        	((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(false);
		        }
		        else if(strMsg=="ByHand") {
		        	((EditText)findViewById(R.id.TO_TicketEdit)).setText("");
		        	((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true); 
		        	((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
		        }
		        else if(strMsg=="SpecialInit") {
		        	((TextView)findViewById(R.id.TO_TicketDownCarMoneyNum)).setText(String.valueOf(globalVariable.clsBusStatus.iBusMoney));
		        	((TextView)findViewById(R.id.TO_TicketDownCarPeopleNum)).setText(String.valueOf(globalVariable.clsBusStatus.iBusPeople));
		        	((TextView)findViewById(R.id.txtMoney_3)).setText(String.valueOf(globalVariable.clsBusStatus.iBusMoney));
		        	((TextView)findViewById(R.id.txtSeat_3)).setText(String.valueOf(globalVariable.clsBusStatus.iBusSeat-globalVariable.clsBusStatus.iBusPeople));
		        }
		        else if(strMsg=="SetBusStatusButtonFull")
		        {
		        	((TextView)findViewById(R.id.txtMenu3_3)).setText("客 滿");			        	
		        }
		        else if(strMsg=="SetBusStatusButtonOK")
		        {
		        	((TextView)findViewById(R.id.txtMenu3_3)).setText("正 常");			        	
		        }
		        else if(strMsg=="SetBusStatus")
		        {
		        	// Maps status codes to labels. Codes outside this list leave the previous
		        	// label in place, and a null TCEBusStatus throws.
		        	if(globalVariable.TCEBusStatus.equals("0")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("正常");
		            } else if(globalVariable.TCEBusStatus.equals("1")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("車禍");
		            } else if(globalVariable.TCEBusStatus.equals("2")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("故障");
		            } else if(globalVariable.TCEBusStatus.equals("3")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("塞車");
		            } else if(globalVariable.TCEBusStatus.equals("4")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("緊急求援");
		            } else if(globalVariable.TCEBusStatus.equals("5")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("加油");
		            } else if(globalVariable.TCEBusStatus.equals("99")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("非營運");
		            } else if(globalVariable.TCEBusStatus.equals("100")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("客滿");
		            } else if(globalVariable.TCEBusStatus.equals("101")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("包車出租");
		            } else if(globalVariable.TCEBusStatus.equals("255")){
		            	((TextView)findViewById(R.id.txtTaskID_3)).setText("未知");
		            }
		        	// The button shows the opposite state: when the status is 100 it offers "正 常",
		        	// otherwise it offers "客 滿".
		        	if(globalVariable.TCEBusStatus.equals("100")){
		        		((TextView)findViewById(R.id.txtMenu3_3)).setText("正 常");	
		        	}
		        	else{
		        		((TextView)findViewById(R.id.txtMenu3_3)).setText("客 滿");	
		        	}
		        }
		        else if(strMsg=="AddStationByHandStart") {
		        	((ImageView) findViewById(R.id.TO_imgMsgStationByHand)).setVisibility(ImageView.INVISIBLE);
		        	((TextView) findViewById(R.id.TO_txtMsgStationByHand)).setVisibility(TextView.INVISIBLE);
		        	((Button) findViewById(R.id.TO_btnMsgYesStationByHand)).setVisibility(Button.INVISIBLE);
		        	((Button) findViewById(R.id.TO_btnMsgNoStationByHand)).setVisibility(Button.INVISIBLE);
		        	((ImageView) findViewById(R.id.TO_imgErrorStationByHand)).setVisibility(ImageView.VISIBLE);
		        	((TextView) findViewById(R.id.TO_txtErrorStationByHand)).setVisibility(ImageView.VISIBLE);
		        	((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(false); 
		        	((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(false);
		        	((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(false);
		        }
		        else if(strMsg=="AddStationByHandFinish") {
		        	((ImageView) findViewById(R.id.TO_imgErrorStationByHand)).setVisibility(ImageView.INVISIBLE);
		        	((TextView) findViewById(R.id.TO_txtErrorStationByHand)).setVisibility(TextView.INVISIBLE);
		        	((ImageView) findViewById(R.id.imgMenu3_3)).setEnabled(true); 
		        	((ImageView) findViewById(R.id.imgMenu3_2)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_1)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_4)).setEnabled(true);
		        	((ImageView) findViewById(R.id.imgMenu3_5)).setEnabled(true);
		        	
		        }
		    }
	};
	private SimpleDateFormat  sdf2;	
	private Date dt2;
	/**
	 * Keeps an error visible for about 3 s, then sends "TimerErr", which the handler uses to hide
	 * imgError_3 and txtError_3.
	 */
	private Runnable runTimerErr = new Runnable() {
		 public void run() 
		    {
			 globalVariable.Sleep(3000);
			 SendMsg("TimerErr","");
		    }
	};
	private Runnable runTimer = new Runnable() {
		 public void run() 
		    {
		        // One pass every 10 s: refresh the clock text, then the connection icon.
		        while (isRunning)
		        {
		        	
		        	dt2 = new Date();	
		        	// sdf2 must be set before this thread starts, or format throws. In the shown
		        	// code only this thread uses sdf2 and dt2.
		        	ShowTime=sdf2.format(dt2.getTime());
		          	SendMsg("ShowTime","ok");		          	
		          	// "1000" is only the tag that the "Timer" branch checks before updating the
		          	// connection icon.
		          	SendMsg("Timer","1000");
		           // The clock label therefore changes at most every 10 s.
		           globalVariable.Sleep(10000);
		        }
		        
		    }
	  };
}
