/*
 * Runs the jasslintest MainActivity under Robolectric against a SerialPeer on COM1 that writes
 * prepared frames, and checks the decoded fields that appear in the text views. Each decoding test
 * calls start() to pick a protocol position on spinner2 and press the start button, then waits
 * through SerialPeer.loopUntil for the bus-number or date view to change. The last test drives
 * SerialPortControl directly, with no activity.
 */
package com.example.jasslintest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.SerialPeer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void screenShowsItsViewsAndSpinnersHoldTheirArrays() {
        // setup() runs create, start and resume, so onCreate's placeholder texts and onStart's
        // spinner adapters are both in place.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Bus No = >  NULL", text(activity, R.id.textView));
        assertEquals("RPM =>  NULL", text(activity, R.id.textView7));
        // The counts must equal the array lengths, because each spinner listener indexes list or
        // Factorylist by the selected position.
        assertEquals(MainActivity.list.length, ((Spinner) activity.findViewById(R.id.spinner1)).getCount());
        assertEquals(MainActivity.Factorylist.length, ((Spinner) activity.findViewById(R.id.spinner2)).getCount());
    }

    @Test
    public void jasslinTextFrameShowsItsFields() throws Exception {
        // Protocol position 0 selects mode "1"; the frame ends in CR LF and the peer is given
        // --loop with a 0.5 s delay.
        try (SerialPeer peer = new SerialPeer("COM1", "--hex",
                hex("*KKA-1234,D0001,20261216120000,E0120624582,N24222869,12345678,452,1500,00\r\n"), "--delay", "0.5", "--loop")) {
            MainActivity activity = start(0);
            assertTrue(SerialPeer.loopUntil(() -> text(activity, R.id.textView).equals("BusNo =>KKA-1234"), 10));
            assertEquals("DriverID => D0001", text(activity, R.id.textView3));
            assertEquals("DateTime =>20261216120000", text(activity, R.id.textView2));
            // Traced from the frame: "N24222869" becomes 24.222869 and "E0120624582" becomes
            // 120.624582, while the speed field "452" is shown as 45.2.
            assertEquals("GPS =>24.222869,120.624582", text(activity, R.id.textView4));
            assertEquals("Pin =>12345678", text(activity, R.id.textView5));
            assertEquals("Speed =>45.2", text(activity, R.id.textView6));
            assertEquals("RPM =>1500", text(activity, R.id.textView7));
            // The peer's output must also contain this exact byte line.
            assertTrue(peer.output().contains("<- 24 41 53 2B 44 45 42 55 47 3D 43 0D 0A"));
        }
    }

    @Test
    public void jasslinFrameWhoseCrLfIsSplitOverTwoReads() throws Exception {
        String frame = hex("*KKA-1234,D0001,20261216120000,E0120624582,N24222869,12345678,452,1500,00\r");
        // The frame stops at CR and its LF comes in a separate write, so decoding has to join a
        // terminator split across two chunks.
        try (SerialPeer peer = new SerialPeer("COM1", "--hex", frame, "--hex", "0A", "--delay", "0.5", "--every", "1")) {
            MainActivity activity = start(0);
            assertTrue(SerialPeer.loopUntil(() -> text(activity, R.id.textView).equals("BusNo =>KKA-1234"), 10));
        }
    }

    @Test
    public void transTFrameShowsItsFields() throws Exception {
        try (SerialPeer peer = new SerialPeer("COM1", "--hex",
                hex("$S,KKA-1234,x,20261216120000,x,E12036.123,N2413.456,x,452,x,1500,11000000#"), "--delay", "0.5", "--loop")) {
            MainActivity activity = start(1);
            assertTrue(SerialPeer.loopUntil(() -> text(activity, R.id.textView).equals("BusNo =>KKA-1234"), 10));
            // Here GPS is degrees and minutes: N2413.456 gives 24 + 13.456/60 = 24.2242666..., and
            // E12036.123 gives 120 + 36.123/60 = 120.60205.
            assertEquals("GPS =>24.224266666666665,120.60205", text(activity, R.id.textView4));
            assertEquals("Pin =>11000000", text(activity, R.id.textView5));
            assertEquals("Speed =>45.2", text(activity, R.id.textView6));
            assertEquals("RPM =>1500", text(activity, R.id.textView7));
        }
    }

    @Test
    public void autotrakBinaryFrameShowsItsFields() throws Exception {
        // year 26, driver 5 / month 12, day 16 and the hour and minute packed, RPM 1.5k, speed
        // 0x3189 / 327.675 (a low byte of 0x80 or more), latitude 24 13' 1800/60", longitude 120 36', mileage, pins 0x05
        try (SerialPeer peer = new SerialPeer("COM1", "--hex", "24 2A 01 1A 5C 50 79 2A 15 89 31 18 0D 08 07 78 24 00 00"
                + " 00 00 00 00 00 00 00 00 00 00 00 00 0A 05 00 05 0D 0A", "--delay", "0.5", "--loop")) {
            MainActivity activity = start(2);
            assertTrue(SerialPeer.loopUntil(() -> text(activity, R.id.textView2).equals("DateTime =>2026/12/16 10:30:42"), 10));
            assertEquals("DriverID => 5", text(activity, R.id.textView3));
            assertEquals("GPS =>24.7167N,120.6E", text(activity, R.id.textView4));
            // The pin byte 0x05 is shown as eight binary digits.
            assertEquals("Pin =>00000101", text(activity, R.id.textView5));
            assertEquals("Speed =>38.699932", text(activity, R.id.textView6));
            assertEquals("RPM =>1500", text(activity, R.id.textView7));
        }
    }

    @Test
    public void closePortReturnsWhileTheReaderWaitsOnASilentPort() throws Exception {
        try (SerialPeer peer = new SerialPeer("COM1", "--blocking")) { // a read waits until a byte comes
            // With a null Handler, onDataReceived sends nothing, so this test only measures how
            // long closePort takes.
            SerialPortControl port = new SerialPortControl(RuntimeEnvironment.getApplication(), null);
            port.openPort("COM1", 115200, 8, 1, "None");
            port.read();
            Thread.sleep(1000);
            // The reader sleeps 500 ms between polls and reads only what available() reports, so
            // closePort's interrupt ends the sleep and its join can return within the limit of 3.
            assertTrue(SerialPeer.returnsWithin(port::closePort, 3));
        }
    }

    private static MainActivity start(int protocol) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(protocol);
        // Idling runs the queued selection callback that sets spinnerFactory; without it,
        // btnStartClick would parse the empty initial string.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.button).performClick();
        return activity;
    }

    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each char becomes two uppercase hex digits and a space, so "*K" gives "2A 4B "; the
            // trailing space is kept.
            hex.append(String.format("%02X ", (int) c));
        }
        return hex.toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
