package com.example.jasslintest;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void screenShowsItsViewsAndSpinnersHoldTheirArrays() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Bus No = >  NULL", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertEquals("RPM =>  NULL", ((TextView) activity.findViewById(R.id.textView7)).getText().toString());
        Spinner ports = activity.findViewById(R.id.spinner1);
        assertEquals(MainActivity.list.length, ports.getCount());
        assertEquals(MainActivity.Factorylist.length, ((Spinner) activity.findViewById(R.id.spinner2)).getCount());
    }
}
