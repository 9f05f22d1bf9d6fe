/*
 * Test screen for the serial decoder: two spinners choose a port name and a mode, a button opens
 * or closes the port through a Jasslin instance, and a repeating Runnable shows decoded frames on
 * the labels. Each onStart makes a new Jasslin, which replaces the shared serial control, and
 * reopens the port if it was running; onStop closes the port and stops the timer. Each tick polls
 * at most one frame, so frames arriving faster than one per 600 ms build up in the queue.
 */
package com.example.jasslintest;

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

    private Jasslin jasslin = null;
    /**
     * True while the port should be open; onStart reads it to reopen after the activity comes
     * back.
     */
    boolean btnFlag = false;
    private Spinner spinner;
    private Spinner spinner2;
    private Button strbtn;
    private TextView tView;
    private TextView tErrortext;
    /**
     * Spinner positions index this array directly, so the ComPort resource must list the same
     * entries in the same order.
     */
    public static final String[] list = {"COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8"};
    /**
     * Values are parsed into the mode; JasslinFactory positions index this array, so that resource
     * must not exceed three entries.
     */
    public static final String[] Factorylist = {"1", "2", "3"};
    private String spinnerCom = "COM1";
    /**
     * Set only when spinner2 reports a selection; parseInt in onStart and btnStartClick needs a
     * number here by then.
     */
    private String spinnerFactory ="";

    private TextView TVbusno;
    private TextView TVdatetime;
    private TextView TVdriverid;
    private TextView TVgps;
    private TextView TVpin;
    private TextView TVspeed;
    private TextView TVrpm;
    private TextView TVtitle;
    private TextView tTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        iniTxet();

        TVbusno.setText("Bus No = >  NULL");
        TVdatetime.setText("Date Time =>  NULL");
        TVdriverid.setText("Driver ID =>  NULL");
        TVgps.setText("GPS =>  NULL");
        TVpin.setText("PIN =>  NULL");
        TVspeed.setText("SPEED =>  NULL");
        TVrpm.setText("RPM =>  NULL");

    }

    @Override
    protected void onStart() {
        super.onStart();

        jasslin = new Jasslin(this);
        if(btnFlag){
            // The mode is set before openPort because the port speed and any startup bytes depend
            // on it.
            jasslin.DCRModeSwitch(Integer.parseInt(spinnerFactory));
            jasslin.openPort(spinnerCom);
        }
        // First tick after one second; each tick then reschedules itself every 600 ms until onStop
        // removes it.
        handler.postDelayed(MainTime, 1000);
        listListenEvent();
        listListenEvent2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(jasslin!=null)
            jasslin.closePort();
        handler.removeCallbacks(MainTime);
    }

    public void iniTxet(){
        tView = (TextView) findViewById(R.id.textv);
        TVbusno = (TextView) findViewById(R.id.textView);
        TVdatetime = (TextView) findViewById(R.id.textView2);
        TVdriverid = (TextView) findViewById(R.id.textView3);
        TVgps = (TextView) findViewById(R.id.textView4);
        TVpin = (TextView) findViewById(R.id.textView5);
        TVspeed = (TextView) findViewById(R.id.textView6);
        TVrpm = (TextView) findViewById(R.id.textView7);
        strbtn = (Button) findViewById(R.id.button);
        tErrortext = (TextView)findViewById(R.id.textError);
        TVtitle = (TextView)findViewById(R.id.textTitle);

        spinner  = (Spinner)findViewById(R.id.spinner1);
        spinner2  = (Spinner)findViewById(R.id.spinner2);
    }

    public void btnStartClick(View v) {
        if(btnFlag){
            // Stopping closes the port and clears the log; the Jasslin instance is kept for the
            // next start.
            jasslin.closePort();
            strbtn.setText("START");
            btnFlag = false;
            tView.setText("");
        }
        else {
            Toast.makeText(MainActivity.this, spinnerCom, Toast.LENGTH_LONG).show();
            Log.d("tony", "com:"+spinnerCom);

            jasslin.DCRModeSwitch(Integer.parseInt(spinnerFactory));
            jasslin.openPort(spinnerCom);

            strbtn.setText("STOP");
            btnFlag = true;
        }
    }

    Handler handler = new Handler();
    Runnable MainTime = new Runnable() {
        @Override
        public void run() {

            SimpleDateFormat df = new SimpleDateFormat("HH  :  mm   :   ss");//設置日期格式
            TVtitle.setText("Jasslin        "+df.format(new Date()));


            Object object = jasslin.queue().poll();
            if(object!=null){
                // In mode 1 this is true even when the frame did not split into ten fields; the
                // labels then keep the last decoded values.
                if(jasslin.inputJasslinData((byte[]) object)){
                    TVbusno.setText("BusNo =>"+jasslin.getBusNo());
                    TVgps.setText("GPS =>"+jasslin.getGPSLat()+","+jasslin.getGPSLong());
                    TVdriverid.setText("DriverID => "+jasslin.getDriverID());
                    TVdatetime.setText("DateTime =>"+jasslin.getDateTime());
                    TVpin.setText("Pin =>"+jasslin.getPin());
                    TVspeed.setText("Speed =>"+jasslin.getSpeed());
                    TVrpm.setText("RPM =>"+jasslin.getRPM());
                    showLog();
                    jasslin.clearJasslinButtomOrignalData();
                }
            }

            handler.postDelayed(this, 600);
        }
    };

    private void showLog () {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());

        tView.append(date+" = > "+jasslin.getJasslinData()+", "+'\n');

        // Keeps the newest line visible: scrollDelta is the last line's bottom minus the scroll
        // offset minus the view height. A bottom at 1200 px, scroll 300 and height 800 gives 100,
        // so the view moves down 100 px; when the last line already fits, the view returns to the
        // top.
        final Layout layout = tView.getLayout();
        if(layout != null){
            int scrollDelta = layout.getLineBottom(tView.getLineCount() - 1)
                    - tView.getScrollY() - tView.getHeight();
            if(scrollDelta > 0)
                tView.scrollBy(0,scrollDelta);
            else{
                tView.scrollTo(0,0);
            }
        }
        // Clears the log past 10000 characters so the text cannot grow without bound.
        if(tView.length()>10000) tView.setText("");
    }

    private void listListenEvent() {
        // Runs on every onStart, so a fresh adapter and listener are attached each time.
        ArrayAdapter<CharSequence> adapterspinner1 = ArrayAdapter.createFromResource(this, R.array.ComPort,android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterspinner1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerCom = list[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void listListenEvent2() {
        ArrayAdapter<CharSequence> adapterspinner1 = ArrayAdapter.createFromResource(this, R.array.JasslinFactory,android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapterspinner1);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerFactory = Factorylist[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

}
