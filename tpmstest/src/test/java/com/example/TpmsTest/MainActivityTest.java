package com.example.TpmsTest;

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
        assertEquals("Name id = >  NULL", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertEquals("START", ((TextView) activity.findViewById(R.id.button)).getText().toString());
        Spinner ports = activity.findViewById(R.id.spinner1);
        assertEquals(MainActivity.list.length, ports.getCount());
        assertEquals("COM8", ports.getItemAtPosition(7).toString());
        assertEquals(MainActivity.Factorylist.length, ((Spinner) activity.findViewById(R.id.spinner2)).getCount());
    }
}
