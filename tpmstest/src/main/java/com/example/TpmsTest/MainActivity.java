/*
 * Lets the user pick a COM port and a factory mode, start or stop a Tpms reader with one button,
 * and see the latest decoded tire reading. onStart builds a fresh Tpms for this activity, binds
 * both spinners and schedules MainTime every second on the main-thread handler. onStop closes the
 * port, resets the button and cancels that timer. Each MainTime tick redraws the clock and takes
 * at most one queued item from tpms.queue(). When inputTpmsData accepts that item, the tick
 * refreshes the ID, voltage, pressure and temperature views and appends a log line.
 */
package com.example.TpmsTest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {
	
	 private Tpms tpms=null;
	 /**
	  * True after START opened the port; btnStartClick and onStop set it back to false when the
	  * port closes.
	  */
	 boolean btnFlag=false;
	 private Button strbtn;
	 private Spinner spinner;
	 private Spinner spinner2;
	 /**
	  * Stays "COM1" until the port spinner reports a selection.
	  */
	 private String spinnerCom="COM1";
	 /**
	  * Empty until the mode spinner reports a selection; btnStartClick parses it with
	  * Integer.valueOf, so it must hold one of Factorylist's values by the time START is pressed.
	  */
	 private String spinnerFactory="";
	 private TextView tView,TVnameid,TVtemperature,TVpressure,TVbvoltage,tTime,tErrortext;
	 Handler handler=new Handler();
    
	 /**
	  * Indexed by the port spinner's position, so the order must match the R.array.ComPort entries
	  * item for item.
	  */
	 public static final String[] list={"COM1","COM2","COM3",
			                           "COM4","COM5","COM6",
			                           "COM7","COM8"};
	 /**
	  * Indexed by the mode spinner's position, so it must line up with R.array.TpmsFactory item
	  * for item.
	  */
	 public static final String[] Factorylist={"1", "2"};
	 
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_serial_port);
	        // Must follow setContentView, since the view lookups search the layout it inflates.
	        iniTxet();
	        TVnameid.setText("Name id = >  NULL");
	        TVtemperature.setText("Temperature => NULL C");
			TVpressure.setText("Pressure =>   NULL  PSI");
			TVbvoltage.setText("BatteyVoltage =>  NULL  V");
	    }
	    
	    @Override
	    public void onStart() {
	    	super.onStart();
	    	// A new Tpms is made on each start; onStop closes its port, so after a restart the
	    	// port is opened again only through START.
	    	tpms= new Tpms(this);
	    	// The first tick runs one second after start; MainTime then reposts itself.
	    	handler.postDelayed(MainTime, 1000);
	    	listListenEvent();
	    	listListenEvent2();
	  	 }
	    
	    @Override
	    public void onStop() {
	    	super.onStop();
	    	if(tpms!=null)tpms.closePort();
	    	btnFlag=false;
	    	strbtn.setText("START");
	    	// Cancels the pending tick so the clock and polling stop while the activity is not
	    	// visible.
	    	handler.removeCallbacks(MainTime);

	    }
	  
	    Runnable MainTime= new Runnable() {  
		        public void run() {  
		            //get current time  
		        	SimpleDateFormat sdf= new SimpleDateFormat("HH  :  mm   :   ss");
		            tTime.setText(sdf.format(new Date()) );  
                    Object data ;
                    // poll returns null on an empty queue, so such a tick only updates the clock;
                    // items after the first wait for later ticks.
                    if ((data = tpms.queue().poll()) != null) {
                    	if((tpms.inputTpmsData((int[])data)))
    		            {       
    		            	    tpms.getRecTpmsID();
    		            	    TVnameid.setText(tpms.getRecTpmsID());
    		            	    TVbvoltage.setText("BatteyVoltage =>"+String.valueOf(tpms.getBatteryVoltage())+"   V");
    		    				TVpressure.setText("Pressure => "+String.valueOf(tpms.getPressure())+"   PSI");
    		    				TVtemperature.setText("Temperature =>"+String.valueOf(tpms.getTempature())+"  C");
    		    				showLog();
    		    				// Cleared only after showLog, which reads getTpmsButtomOrignalData
    		    				// for its log line.
    		    				tpms.clearTpmsButtomOrignalData();
    		            }  
                    }
                    
		            // run again in 1000ms
		            handler.postDelayed(this, 1000);  
		   
       }  
  
	    };  

	public void iniTxet()
	{
		tView=(TextView) findViewById(R.id.textv);
		TVnameid=(TextView) findViewById(R.id.textView);
		TVtemperature=(TextView) findViewById(R.id.textView2);
		TVpressure=(TextView) findViewById(R.id.textView3);
		TVbvoltage=(TextView) findViewById(R.id.textView4);
		tTime=(TextView) findViewById(R.id.textTime);
		strbtn=(Button) findViewById(R.id.button);
		tErrortext=(TextView) findViewById(R.id.textError);
		spinner=(Spinner) findViewById(R.id.spinner1) ;
		spinner2=(Spinner) findViewById(R.id.spinner2) ;
	}

    /**
     * Toggles on btnFlag: an open port is closed and the log cleared; otherwise the mode is set,
     * the chosen port opened and the label switched to STOP.
     */
    public void btnStartClick(View target) {
        
        if (btnFlag){
        	
        	tpms.closePort();
        	strbtn.setText("START");
        	btnFlag=false;
        	tView.setText("");
        }
        else {   	
        	Toast.makeText(this, spinnerCom,
						Toast.LENGTH_LONG).show();

        	tpms.TpmsModeSwitch(Integer.valueOf(spinnerFactory));
        	Log.d("tony", "com:"+spinnerCom);
        	tpms.openPort(spinnerCom);
        	strbtn.setText("STOP");
        	btnFlag=true;
        }
   } 

	/**
	 * Appends a timestamped line with both raw strings from tpms, keeps the newest line in view,
	 * and empties the log once it passes 10000 characters.
	 */
	private void showLog()
	{
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("HH:mm:ss");       
        String   currentDateandTime   =   formatter.format(new   Date());  
		tView.append(currentDateandTime+" = > "+ tpms.getTpmsOrignalData()+" , "+tpms.getTpmsButtomOrignalData()+", \n");
        final Layout layout = tView.getLayout();
		if (layout != null) {
			// Gap between the last line's bottom and the visible bottom; e.g. line bottom 900,
			// scrollY 300, height 400 gives 200, so the view scrolls down 200. Zero or less means
			// all text fits, and the view returns to the top.
			final int scrollDelta = layout.getLineBottom(tView.getLineCount() - 1) - tView.getScrollY()
					- tView.getHeight();
			if (scrollDelta > 0)
				tView.scrollBy(0, scrollDelta);
			else
				tView.scrollTo(0, 0);
		}
		// The whole log is dropped at once rather than trimmed.
		if (tView.length() > 10000) {
			tView.setText("");
		}
	}
	
			//list choose Listening Event
	private void listListenEvent() {

		// Fills the port spinner from R.array.ComPort; each selection stores the name at the same
		// position of list in spinnerCom.
		ArrayAdapter<CharSequence> comList = ArrayAdapter
				.createFromResource(this, R.array.ComPort,
						android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(comList);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				spinnerCom =list[position];
		
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	private void listListenEvent2() {

		// Fills the mode spinner from R.array.TpmsFactory; each selection stores the entry at the
		// same position of Factorylist in spinnerFactory.
		ArrayAdapter<CharSequence> comList = ArrayAdapter
				.createFromResource(this, R.array.TpmsFactory,
						android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(comList);
		spinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				spinnerFactory=Factorylist[position];

		
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}


	 

}
