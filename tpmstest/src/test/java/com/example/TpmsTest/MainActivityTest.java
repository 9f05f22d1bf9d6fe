/*
 * Robolectric tests that drive MainActivity's port and protocol spinners and its START button
 * while a SerialPeer holds the named port, then read the text views. Each test builds a fresh
 * activity, and try-with-resources closes the peer even when an assertion fails.
 */
package com.example.TpmsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SerialPeer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void screenShowsItsViewsAndSpinnersHoldTheirArrays() {
        // setup() takes the activity through create, start and resume, so the views and spinner
        // adapters exist before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Name id = >  NULL", text(activity, R.id.textView));
        assertEquals("START", text(activity, R.id.button));
        Spinner ports = activity.findViewById(R.id.spinner1);
        assertEquals(MainActivity.list.length, ports.getCount());
        assertEquals("COM8", ports.getItemAtPosition(7).toString());
        assertEquals(MainActivity.Factorylist.length, ((Spinner) activity.findViewById(R.id.spinner2)).getCount());
    }

    @Test
    public void atbsFrameShowsTyreAndStartAgainClosesThePort() throws Exception {
        // "TPV", ID 12345678, 75 (25 C), 100 PSI, 150 (3.0 V), sum of bytes 3..9
        try (SerialPeer peer = new SerialPeer("COM2", "--hex", "54 50 56 12 34 56 78 4B 64 96 59", "--delay", "0.5", "--loop")) {
            MainActivity activity = start(1, 0);
            // The text views update only after frames arrive, so this waits, and the later
            // assertions run once the ID is shown.
            assertTrue(SerialPeer.loopUntil(() -> text(activity, R.id.textView).equals("12345678"), 10));
            assertEquals("Temperature =>25.0  C", text(activity, R.id.textView2));
            assertEquals("Pressure => 100.0   PSI", text(activity, R.id.textView3));
            assertEquals("BatteyVoltage =>3.0   V", text(activity, R.id.textView4));
            // Passing the whole peer output as the message shows what was actually logged when the
            // byte sequence is missing.
            assertTrue(peer.output(), peer.output().contains("<- 41 54 42 30 45"));
            assertTrue(peer.heldOpen());
            activity.findViewById(R.id.button).performClick();
            // The second click on the same button must release the port, which heldOpen reports as
            // false.
            assertFalse(peer.heldOpen());
        }
    }

    @Test
    public void stopWithASilentDeviceClosesThePort() throws Exception {
        // Without any frames the activity still writes its start bytes, so this checks that
        // writing and closing do not depend on data coming back.
        try (SerialPeer peer = new SerialPeer("COM2")) {
            MainActivity activity = start(1, 0);
            assertTrue(SerialPeer.loopUntil(() -> peer.output().contains("<- 41 54 42 30 45"), 10));
            activity.findViewById(R.id.button).performClick();
            assertFalse(peer.heldOpen());
        }
    }

    @Test
    public void setFrameShowsPressureAndTemperature() throws Exception {
        // a stray 0x5A and twenty bytes with no header, then 0x5A 0xAA, type 3, position 0x12, 80 PSI, 85 (35 C)
        try (SerialPeer peer = new SerialPeer("COM3", "--hex", "5A 01" + " 00".repeat(20),
                "--hex", "5A AA 03 00 00 00 00 00 12 50 55 00 00 00 00", "--delay", "0.5", "--every", "0.5", "--loop")) {
            MainActivity activity = start(2, 1);
            // Pressure is awaited first because the stray leading bytes come before the valid
            // frame.
            assertTrue(SerialPeer.loopUntil(() -> text(activity, R.id.textView3).equals("Pressure => 80.0   PSI"), 10));
            assertEquals("Temperature =>35.0  C", text(activity, R.id.textView2));
        }
    }

    /**
     * Port and protocol are spinner positions, so port 1 and 2 must name the peer's COM2 and COM3
     * in MainActivity.list.
     */
    private static MainActivity start(int port, int protocol) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(port);
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(protocol);
        // Runs anything queued on the main looper by setSelection, so the chosen items apply
        // before the click.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.button).performClick();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
