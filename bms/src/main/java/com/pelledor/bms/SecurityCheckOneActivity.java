/*
 * Drives the first page of a seven-item security checklist. Each item has a yes and a no tap
 * target: a tap draws a tick or a cross and records "1" or "2" in the application-wide
 * GlobalVariable arrays. The proceed menu opens SecurityCheckTwoActivity only once items 1 to 7
 * are all non-empty. Because the answers live in that shared object, onResume redraws them
 * whenever the page is shown again. UI events (back confirmation, a two-second error banner, a
 * connection icon) travel through SendMsg into handleMessageSub, and hardware keys adjust screen
 * brightness or open an SOS screen.
 */
package com.pelledor.bms;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class SecurityCheckOneActivity extends Activity 
{
    /**
     * Cast from the application context in onCreate, so it is shared across the process; every
     * handler here reads and writes checklist state on it rather than on fields of this activity.
     */
    private GlobalVariable globalVariable;
    
	/**
	 * Returns true for every key, including the empty menu branch and keys with no branch at all,
	 * so the default onKeyDown handling of Activity is skipped for all of them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		 if (keyCode == KeyEvent.KEYCODE_BUTTON_C)
		 {
			 // A SosNumber of "0" opens SosActivity directly, and any other value opens
			 // SosChoiceActivity; in both paths this activity is finished first, so it does not
			 // stay on the back stack.
			 if ( globalVariable.clsConfig.SosNumber.equals("0")  )
			 {
				 Intent intent = new Intent();  
		         intent.setClass(SecurityCheckOneActivity.this, SosActivity.class);  
		         SecurityCheckOneActivity.this.finish(); 
		         startActivity(intent);
			 }
			 else
			 {
				 Intent intent = new Intent();  
		         intent.setClass(SecurityCheckOneActivity.this, SosChoiceActivity.class);  
		         SecurityCheckOneActivity.this.finish(); 
		         startActivity(intent);
			 }
		 }
		 else if(keyCode==KeyEvent.KEYCODE_MENU)
         {
      
         }
		 else if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN )
		 {
			 // Volume keys are repurposed here: down dims and up brightens the screen.
			 SubLight();
		 }
		 else  if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP )
		 {
			 AddLight();
		 }
		return true;
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 // Fullscreen and no-title are both requested before setContentView; requesting a window
		 // feature after content has been set throws, so this order must be kept.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_security_check_one);
		// The cast succeeds only if GlobalVariable is the application class, and it must run
		// before SetBtn and onResume, which both dereference globalVariable.
		globalVariable = (GlobalVariable)getApplicationContext();
		// Listeners are attached only after setContentView, because findViewById finds nothing
		// before the layout is inflated.
		SetBtn() ;
	}
	
	/**
	 * Runs on every return to the page: hides the back-confirmation and error overlays, re-enables
	 * the mark-all and proceed menus, then repaints saved answers.
	 */
	protected void onResume() 
	{
		super.onResume();
		
		((ImageView) findViewById(R.id.SCOne_imgMsg)).setVisibility(View.INVISIBLE); 
		((TextView) findViewById(R.id.SCOne_txtMsg)).setVisibility(View.INVISIBLE); 
		((Button) findViewById(R.id.SCOne_btnMsgYes)).setVisibility(View.INVISIBLE); 	
		((Button) findViewById(R.id.SCOne_btnMsgNo)).setVisibility(View.INVISIBLE); 
		((ImageView) findViewById(R.id.SCOne_imgError)).setVisibility(View.INVISIBLE); 
		((TextView) findViewById(R.id.SCOne_txtError)).setVisibility(View.INVISIBLE); 
		((ImageView) findViewById(R.id.SCOne_imgMenu_1)).setEnabled(true); ;	
		((ImageView) findViewById(R.id.SCOne_imgMenu_3)).setEnabled(true); ;
		
		// The proceed handler only ever clears this flag, so it is set back to true here before
		// the user can attempt to proceed again.
		globalVariable.isGoToSecurityCheckTwo = true ;
		globalVariable.clsActivitySelect.iCurActivity = 12 ;
		
		// Saved answers are repainted only when isSecurityCheckOne is set, which every answer
		// handler and the mark-all menu do. Code "1" draws the tick on the yes box, "2" draws the
		// cross on the no box, and any other value leaves both images as they are; for example
		// strSecurityCheckItem[3] = "2" puts task_security_x in SCOne_boxNo_3.
		if ( globalVariable.isSecurityCheckOne  )
		{
			if ( globalVariable.strSecurityCheckItem[1].equals("1"))
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_1)).setImageResource(R.drawable.task_security_tick); 
			}
			else if ( globalVariable.strSecurityCheckItem[1].equals("2"))
			{
				 ((ImageView) findViewById(R.id.SCOne_boxNo_1)).setImageResource(R.drawable.task_security_x);   
			}
			
			if ( globalVariable.strSecurityCheckItem[2].equals("1"))
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_2)).setImageResource(R.drawable.task_security_tick); 
			}
			else if ( globalVariable.strSecurityCheckItem[2].equals("2"))
			{
				((ImageView) findViewById(R.id.SCOne_boxNo_2)).setImageResource(R.drawable.task_security_x);     
			}
			
			if ( globalVariable.strSecurityCheckItem[3].equals("1"))
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_3)).setImageResource(R.drawable.task_security_tick); 
			}
			else if ( globalVariable.strSecurityCheckItem[3].equals("2"))
			{
				((ImageView) findViewById(R.id.SCOne_boxNo_3)).setImageResource(R.drawable.task_security_x);     
			}
			
			if ( globalVariable.strSecurityCheckItem[4].equals("1"))
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_4)).setImageResource(R.drawable.task_security_tick); 
			}
			else if ( globalVariable.strSecurityCheckItem[4].equals("2"))
			{
				 ((ImageView) findViewById(R.id.SCOne_boxNo_4)).setImageResource(R.drawable.task_security_x);    
			}
			
			if ( globalVariable.strSecurityCheckItem[5].equals("1"))
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_5)).setImageResource(R.drawable.task_security_tick); 
			}
			else if ( globalVariable.strSecurityCheckItem[5].equals("2"))
			{
				((ImageView) findViewById(R.id.SCOne_boxNo_5)).setImageResource(R.drawable.task_security_x);     
			}
			
			if ( globalVariable.strSecurityCheckItem[6].equals("1"))
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_6)).setImageResource(R.drawable.task_security_tick); 
			}
			else if ( globalVariable.strSecurityCheckItem[6].equals("2"))
			{
				 ((ImageView) findViewById(R.id.SCOne_boxNo_6)).setImageResource(R.drawable.task_security_x);    
			}
			
			if ( globalVariable.strSecurityCheckItem[7].equals("1"))
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_7)).setImageResource(R.drawable.task_security_tick); 
			}
			else if ( globalVariable.strSecurityCheckItem[7].equals("2"))
			{
				((ImageView) findViewById(R.id.SCOne_boxNo_7)).setImageResource(R.drawable.task_security_x);     
			}
		} 	
	}
	
	/**
	 * Raises brightness by 20 on the 0 to 255 scale, capped at 255: 240 becomes 260, is clamped to
	 * 255, and the window gets 255/255 = 1.0.
	 */
	private void AddLight()
	{
		try
		{
			// The level is kept on globalVariable, so it carries over between screens instead of
			// restarting from this activity.
			globalVariable.iLightValue = globalVariable.iLightValue + 20 ;
			if ( globalVariable.iLightValue > 255 )
			{
				globalVariable.iLightValue = 255 ;
			}	
			// The level is applied to this window first, as a 0.0 to 1.0 fraction, then stored as
			// the system brightness; if writing the system setting throws, the empty catch
			// swallows it and the window change has already taken effect.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness =(float)globalVariable.iLightValue /255.0f ;
			getWindow().setAttributes(lp);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue) ;
		} 
		catch (Exception e) 
		{
			
		}
		
		// Logged outside the try, so the value is printed even when applying it failed.
		Log.d("tony", "亮度:" + globalVariable.iLightValue )  ;
	}
	
	/**
	 * Lowers brightness by 20 with a floor of 5 rather than 0: 15 becomes -5, is clamped to 5, and
	 * the window gets 5/255, about 0.02, so this key never sets the brightness to zero.
	 */
	private void SubLight()
	{
		try
		{
			globalVariable.iLightValue = globalVariable.iLightValue - 20 ;
			if ( globalVariable.iLightValue < 5 )
			{
				globalVariable.iLightValue = 5 ;
			}	
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness =(float)globalVariable.iLightValue /255.0f ;
			getWindow().setAttributes(lp);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, globalVariable.iLightValue) ;
		} 
		catch (Exception e) 
		{
			
		}
		
		Log.d("tony", "亮度:" + globalVariable.iLightValue )  ;
	}

	/**
	 * Wires every tap target once from onCreate. Answers are taken from taps on the
	 * SCOne_boxYes_N_1 and SCOne_boxNo_N_1 views, while the tick, cross or empty box is drawn into
	 * SCOne_boxYes_N and SCOne_boxNo_N.
	 */
	private void SetBtn() 
	{
		((ImageView) findViewById(R.id.SCOne_imgMenu_5)).setOnClickListener(new ImageView.OnClickListener()
		{
			// Back is routed through the handler, which shows the yes/no confirmation overlay and
			// disables the mark-all and proceed menus while it is open.
			public void onClick(View v) 
			{
				SendMsg("Back","ok") ;	
			}
		});
		
		((Button) findViewById(R.id.SCOne_btnMsgYes)).setOnClickListener(new Button.OnClickListener()
		{
			// Confirming back discards the whole checklist: the three page flags are cleared,
			// answer slots are emptied, and the task main screen replaces this one.
			public void onClick(View v) 
			{
				((ImageView) findViewById(R.id.SCOne_imgMsg)).setVisibility(View.INVISIBLE); 
				((TextView) findViewById(R.id.SCOne_txtMsg)).setVisibility(View.INVISIBLE); 
				((Button) findViewById(R.id.SCOne_btnMsgYes)).setVisibility(View.INVISIBLE); 	
				((Button) findViewById(R.id.SCOne_btnMsgNo)).setVisibility(View.INVISIBLE); 
				
				globalVariable.isSecurityCheckOne = false ;
				globalVariable.isSecurityCheckTwo = false ;
				globalVariable.isSecurityCheckThree = false ;
				// Empties slots 1 through 18, more than the seven used on this page, and leaves
				// index 0 untouched.
				for (int i=1;i<19;i++)
				{
					globalVariable.strSecurityCheckItem[i]=""  ;
				}
				 
				Intent intent = new Intent();  
		        intent.setClass(SecurityCheckOneActivity.this, TaskMainActivity.class);  
		        SecurityCheckOneActivity.this.finish(); 
		        startActivity(intent);
			}
		});
		
		((Button) findViewById(R.id.SCOne_btnMsgNo)).setOnClickListener(new Button.OnClickListener()
		{
			// Cancelling only hides the overlay and re-enables the mark-all and proceed menus; no
			// checklist state changes.
			public void onClick(View v) 
			{
				((ImageView) findViewById(R.id.SCOne_imgMsg)).setVisibility(View.INVISIBLE); 
				((TextView) findViewById(R.id.SCOne_txtMsg)).setVisibility(View.INVISIBLE); 
				((Button) findViewById(R.id.SCOne_btnMsgYes)).setVisibility(View.INVISIBLE); 	
				((Button) findViewById(R.id.SCOne_btnMsgNo)).setVisibility(View.INVISIBLE); 
				((ImageView) findViewById(R.id.SCOne_imgMenu_1)).setEnabled(true); ;	
				((ImageView) findViewById(R.id.SCOne_imgMenu_3)).setEnabled(true); ;
			}
		});
		
		((ImageView) findViewById(R.id.SCOne_imgMenu_3)).setOnClickListener(new ImageView.OnClickListener()
		{
			// Proceed check: any of items 1 to 7 still equal to "" clears isGoToSecurityCheckTwo.
			// For example, items 1 to 6 answered and item 7 "" gives false, so the error banner
			// appears instead of SecurityCheckTwoActivity. Nothing here sets the flag back to
			// true; onResume and the ErrTimer message do that, so each new attempt starts from
			// true.
			public void onClick(View v)
			{	
				for ( int i=1;i<8;i++)
				{
					if ( globalVariable.strSecurityCheckItem[i].equals(""))
					{
						globalVariable.isGoToSecurityCheckTwo = false ;
					}
				}
				if ( globalVariable.isGoToSecurityCheckTwo )
				{
					//切换至安全二
					Intent intent = new Intent();  
	                intent.setClass(SecurityCheckOneActivity.this, SecurityCheckTwoActivity.class);  
	                SecurityCheckOneActivity.this.finish(); 
	                startActivity(intent);
				}
				else
				{
					// The error branch disables all three menus and starts a thread that
					// re-enables them two seconds later.
					SendMsg("Error","ok") ; 
				}
			}
		});
		
		((ImageView) findViewById(R.id.SCOne_imgMenu_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			// Mark-all: draws a tick for each of items 1 to 7, blanks each no box, and records
			// each item as true with code "1", which is enough for the proceed check to pass.
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_1)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_1)).setImageResource(R.drawable.task_security_box);
				
				((ImageView) findViewById(R.id.SCOne_boxYes_2)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_2)).setImageResource(R.drawable.task_security_box);
				
				((ImageView) findViewById(R.id.SCOne_boxYes_3)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_3)).setImageResource(R.drawable.task_security_box);
				
				((ImageView) findViewById(R.id.SCOne_boxYes_4)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_4)).setImageResource(R.drawable.task_security_box);
				
				((ImageView) findViewById(R.id.SCOne_boxYes_5)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_5)).setImageResource(R.drawable.task_security_box);
				
				((ImageView) findViewById(R.id.SCOne_boxYes_6)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_6)).setImageResource(R.drawable.task_security_box);
				
				((ImageView) findViewById(R.id.SCOne_boxYes_7)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_7)).setImageResource(R.drawable.task_security_box);
				
				for ( int i=1;i<8;i++)
				{
					globalVariable.SecurityCheckItem[i]=true ;
					globalVariable.strSecurityCheckItem[i] = "1" ;
				}
				globalVariable.isSecurityCheckOne = true ;
			}
		});
		
		((ImageView) findViewById(R.id.SCOne_boxYes_1_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			// Each yes/no pair below follows one pattern for item N. Yes draws the tick, blanks
			// the no box, and sets SecurityCheckItem[N] true with code "1"; no does the opposite
			// with false and "2". Both set isSecurityCheckOne so onResume repaints the answer, and
			// tapping the other box of a pair overwrites the earlier answer.
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_1)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_1)).setImageResource(R.drawable.task_security_box);
				
				globalVariable.SecurityCheckItem[1]=true ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[1] = "1" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxNo_1_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			// No for item 1: a cross on the no box, an empty box on yes, and code "2", which still
			// counts as answered for the proceed check.
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_1)).setImageResource(R.drawable.task_security_box); 
				((ImageView) findViewById(R.id.SCOne_boxNo_1)).setImageResource(R.drawable.task_security_x);
				
				globalVariable.SecurityCheckItem[1]=false ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[1] = "2" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxYes_2_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_2)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_2)).setImageResource(R.drawable.task_security_box);
				
				globalVariable.SecurityCheckItem[2]=true ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[2] = "1" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxNo_2_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_2)).setImageResource(R.drawable.task_security_box); 
				((ImageView) findViewById(R.id.SCOne_boxNo_2)).setImageResource(R.drawable.task_security_x);
				
				globalVariable.SecurityCheckItem[2]=false ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[2] = "2" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxYes_3_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_3)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_3)).setImageResource(R.drawable.task_security_box);
				
				globalVariable.SecurityCheckItem[3]=true ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[3] = "1" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxNo_3_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_3)).setImageResource(R.drawable.task_security_box); 
				((ImageView) findViewById(R.id.SCOne_boxNo_3)).setImageResource(R.drawable.task_security_x);
				
				globalVariable.SecurityCheckItem[3]=false ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[3] = "2" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxYes_4_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_4)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_4)).setImageResource(R.drawable.task_security_box);
				
				globalVariable.SecurityCheckItem[4]=true ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[4] = "1" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxNo_4_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_4)).setImageResource(R.drawable.task_security_box); 
				((ImageView) findViewById(R.id.SCOne_boxNo_4)).setImageResource(R.drawable.task_security_x);
				
				globalVariable.SecurityCheckItem[4]=false ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[4] = "2" ;
			}
		});
		
		((ImageView) findViewById(R.id.SCOne_boxYes_5_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_5)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_5)).setImageResource(R.drawable.task_security_box);
				
				globalVariable.SecurityCheckItem[5]=true ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[5] = "1" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxNo_5_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_5)).setImageResource(R.drawable.task_security_box); 
				((ImageView) findViewById(R.id.SCOne_boxNo_5)).setImageResource(R.drawable.task_security_x);
				
				globalVariable.SecurityCheckItem[5]=false ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[5] = "2" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxYes_6_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_6)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_6)).setImageResource(R.drawable.task_security_box);
				
				globalVariable.SecurityCheckItem[6]=true ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[6] = "1" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxNo_6_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_6)).setImageResource(R.drawable.task_security_box); 
				((ImageView) findViewById(R.id.SCOne_boxNo_6)).setImageResource(R.drawable.task_security_x);
				
				globalVariable.SecurityCheckItem[6]=false ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[6] = "2" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxYes_7_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_7)).setImageResource(R.drawable.task_security_tick); 
				((ImageView) findViewById(R.id.SCOne_boxNo_7)).setImageResource(R.drawable.task_security_box);
				
				globalVariable.SecurityCheckItem[7]=true ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[7] = "1" ;
			}
		});
		
		
		((ImageView) findViewById(R.id.SCOne_boxNo_7_1)).setOnClickListener(new ImageView.OnClickListener()
		{
			// Item 7 is the last slot the proceed check and the repaint in onResume look at; this
			// page writes no slot above 7.
			public void onClick(View v)
			{
				((ImageView) findViewById(R.id.SCOne_boxYes_7)).setImageResource(R.drawable.task_security_box); 
				((ImageView) findViewById(R.id.SCOne_boxNo_7)).setImageResource(R.drawable.task_security_x);
				
				globalVariable.SecurityCheckItem[7]=false ;
				globalVariable.isSecurityCheckOne = true ;
				globalVariable.strSecurityCheckItem[7] = "2" ;
			}
		});
		
	}
	
	// hides the error message again after two seconds
	private Runnable runErrTimer = new Runnable() 
	{
			    // Runs on the worker thread started by the error branch, so the two-second wait
			    // does not block the UI thread. It then posts ErrTimer instead of touching views
			    // itself, leaving the view changes to the handler's thread.
			    public void run() 
			    {		 
			    	globalVariable.Sleep(2000) ;
		
					SendMsg("ErrTimer","") ;	
					
			}
	 };
	 
	 /**
	  * Packs a message name and value into a Bundle and queues it on handleMessageSub, so the work
	  * runs later on the handler's thread rather than inside the caller; that is what lets
	  * runErrTimer call it from its worker thread. TxtColor is always 0, and the branches here
	  * read only Msg and Value.
	  */
	 private void SendMsg(String sMsg , String sValue)
	 {
    	Bundle countBundle = new Bundle();  
	    countBundle.putString("Msg" , sMsg ); 
	    countBundle.putString("Value" , sValue ); 
	    countBundle.putInt("TxtColor" , 0 ); 
		
	    Message msg = new Message();  
	    msg.setData(countBundle);  
	    handleMessageSub.sendMessage(msg);
	 }
	 
	 /**
	  * Built during field initialisation, while the activity is being constructed on the main
	  * thread, so the no-argument Handler binds to the main looper and its branches may update
	  * views.
	  */
	 private Handler handleMessageSub = new Handler() 
	 {
        @Override  
        //接收消息  
        public void handleMessage(Message msg) 
        {  
            super.handleMessage(msg);  
        
            // Branches on the Msg name set by SendMsg; a name with no matching branch is ignored.
            String strMsg = msg.getData().getString("Msg");  
            String strValue = msg.getData().getString("Value");  
         
            // For Msg "Timer" with Value "1000", an isConnecting value of 5 or less draws the
            // connecting icon and anything higher draws no_connecting; any other Value leaves the
            // icon unchanged.
            if ( strMsg == "Timer" )
            {
            	if ( strValue == "1000")
            	{
            		if ( globalVariable.isConnecting <= 5  )
					{
						((ImageView) findViewById(R.id.SCOne_imgConnect)).setImageResource(R.drawable.connecting); 
					}
					else
					{
						((ImageView) findViewById(R.id.SCOne_imgConnect)).setImageResource(R.drawable.no_connecting); 
					}
            	}
            }
            else if ( strMsg == "Back" )
            {
            	((ImageView) findViewById(R.id.SCOne_imgMsg)).setVisibility(View.VISIBLE); 
            	((TextView) findViewById(R.id.SCOne_txtMsg)).setVisibility(View.VISIBLE); 
            	((Button) findViewById(R.id.SCOne_btnMsgYes)).setVisibility(View.VISIBLE); 	
            	((Button) findViewById(R.id.SCOne_btnMsgNo)).setVisibility(View.VISIBLE); 	
            	((ImageView) findViewById(R.id.SCOne_imgMenu_1)).setEnabled(false); ;	
            	((ImageView) findViewById(R.id.SCOne_imgMenu_3)).setEnabled(false); ;
            }
            else if ( strMsg == "Error" )
            {
            	((TextView) findViewById(R.id.SCOne_txtError)).setVisibility(View.VISIBLE); 
				((ImageView) findViewById(R.id.SCOne_imgError)).setVisibility(View.VISIBLE); 
				((ImageView) findViewById(R.id.SCOne_imgMenu_1)).setEnabled(false); ;	
				((ImageView) findViewById(R.id.SCOne_imgMenu_3)).setEnabled(false); ;	
				((ImageView) findViewById(R.id.SCOne_imgMenu_5)).setEnabled(false); ;
				// The thread object is not kept; its only effect is the ErrTimer message it posts
				// after the sleep.
				Thread mThread = new Thread(runErrTimer); 
				mThread.start();  
            }
            else if ( strMsg == "ErrTimer" )
            {
            	((TextView) findViewById(R.id.SCOne_txtError)).setVisibility(View.INVISIBLE); 
				((ImageView) findViewById(R.id.SCOne_imgError)).setVisibility(View.INVISIBLE); 
				((ImageView) findViewById(R.id.SCOne_imgMenu_1)).setEnabled(true); ;	
				((ImageView) findViewById(R.id.SCOne_imgMenu_3)).setEnabled(true); ;	
				((ImageView) findViewById(R.id.SCOne_imgMenu_5)).setEnabled(true); ;
				// Restores the proceed flag that the failed attempt cleared, so the next tap on
				// the proceed menu checks the items again.
				globalVariable.isGoToSecurityCheckTwo = true ;	
            }
            
		}
	 };
}
