/*
 * Test screen for BE168IF: on first start it opens "COM9", buttons send door-open, arrive, leave
 * and end-stop announcements, an mp3 update and shutdown, and a spinner picks the stop ID used by
 * arrive, leave and end-stop. Replies appear in the TextView and raw frame dumps in the log.
 * MainTime only reschedules itself every 500 ms while the activity is started.
 */
package com.pelledor.lib.be168;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class MainActivity extends Activity implements callbackIF {
    BE168IF BE168IF;
    private String voice, lang, route, start, stop, routename, other, type, ID;
    /**
     * Indexed by spinner position, so R.array.stopid must hold no more than these 18 entries, in
     * matching order.
     */
    private String[] stopid = {"299749", "299750", "299751", "299752", "299753", "299754", "299755", "299756", "299757",
            "299758", "299759", "299760", "299761", "299762", "299763", "299764", "300867", "9028C1",};
    private String list = "08,F,C,299749,846c9151505833925aa2ca1b67c7a564";
    /**
     * Uses UpdateMp3's "orderid,languages,stopid,versions,checksum" layout, so FC299757.mp3 is
     * read.
     */
    private String list2 = "08,F,C,299757,35d1f079e58c27aa2b21ef2e16eb4d0f";
    private String list1 = "stbc.tar.tgz_v0.00.06_190118,278f4ac2de57494241419b651bde0312";
    private String mp3path = "/soundfile";
    private String fwpath = "/FWfile";
    private Spinner sp1;
    private EditText ed1;
    private TextView te1;
    Handler handler = new Handler();
    Runnable MainTime = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(MainTime, 500);
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        sp1 = (Spinner) findViewById(R.id.stopid);
        te1 = (TextView) findViewById(R.id.log);
    }

    @Override protected void onStart() {
        super.onStart();
        // The interface object is created once, on the first start, on the UI thread, so its
        // receive Handler runs there.
        if (BE168IF == null) {
            BE168IF = new BE168IF(this);
            BE168IF.openPort("COM9");
        }
        // Posted on each start and removed in onStop.
        handler.postDelayed(MainTime, 1000);
        listListenEvent1();
    }

    @Override protected void onStop() {
        handler.removeCallbacks(MainTime);
        super.onStop();
    }

    // 回報資料
    @Override public void getback(final String member) {
        // Replies can come from the update thread started in btnupdata, so the view is set on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                te1.setText(member);
            }
        });
    }

    // 回報資料
    @Override public void getrawdata(final String member) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.d("BE168Log", "log " + member);
            }
        });
    }

    // 開門播報
    public void btnsendopen(View v) {
        BE168IF.PlayOpen("F", "C", "THB2088", "THB299749", "THB299757");
    }

    // 進站播報
    public void btnsendin(View v) {
        // ID is null until the spinner reports a selection; concatenation would then send
        // "TXGnull".
        BE168IF.PlayArrive("F", "A", "TXG" + ID);
    }

    // 出站播報
    public void btnsendout(View v) {
        BE168IF.PlayLeave("F", "A", "TXG" + ID);
    }

    // 到站播報
    public void btnsendend(View v) {
        BE168IF.PlayEndStop("F", "A", "TXG" + ID);
    }

    // 更新檔案
    public void btnupdata(View v) {
        Thread one;
        // UpdateMp3 polls for replies delivered by the Handler on the UI thread; run on the UI
        // thread, it could only time out.
        one = new Thread() {
            public void run() {
                BE168IF.UpdateMp3(list2);
            }
        };
        one.start();
    }

    // 關機
    public void btnoff(View v) {
        BE168IF.Shutdown();
    }

    // spinner監聽
    private void listListenEvent1() {
        ArrayAdapter<CharSequence> comList =
                ArrayAdapter.createFromResource(this, R.array.stopid, android.R.layout.simple_spinner_dropdown_item);
        sp1.setAdapter(comList);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ID = stopid[position];
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
