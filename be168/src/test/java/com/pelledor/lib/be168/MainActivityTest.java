package com.pelledor.lib.be168;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void screenShowsItsViewsAndSpinnerHoldsTheStops() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner stops = activity.findViewById(R.id.stopid);
        assertEquals(18, stops.getCount());
        assertEquals("299749", stops.getItemAtPosition(0).toString());
        assertNotNull(activity.findViewById(R.id.log));
    }
}
