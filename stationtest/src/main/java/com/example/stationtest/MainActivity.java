/*
 * Shows the activity_main layout when the activity is created; the activity keeps no other state.
 */
package com.example.stationtest;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

}
