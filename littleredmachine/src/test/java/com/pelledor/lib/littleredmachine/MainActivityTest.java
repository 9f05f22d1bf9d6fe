/*
 * Checks how the littleredmachine MainActivity turns fare lines that arrive on COM1, sometimes in
 * pieces, into shown text and parsed fields. Each test builds the activity, whose onCreate opens
 * COM1, gives the peer writes made by line(), and waits through SerialPeer.loopUntil for the
 * textResult view. Some tests also read LittleRedMachineData's static getters, and every line
 * carries the checksum from xor().
 */
package com.pelledor.lib.littleredmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelledor.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

import standin.SerialPeer;

/**
 * The fare box on COM1 (the screen's port) sends "@,f1..f31,XOR,\r\n" lines, the XOR over "@,f1..f31,".
 * The peer waits 2 s between writes so that each reaches the program as a read of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * There are 31 fields in the order of the textArray1 labels, with longitude 121.5654 before
     * latitude 25.0330. The three station-name chars encode as multi-byte Big5, and every one of
     * those bytes enters the checksum.
     */
    private static final String FIELDS = "RED,307,KKA-1234,1,1,D001,13,5,8,13,180,8,120,2,15,1,12,1,8,0,0,1,25,"
            + "\u5e02\u653f\u5e9c,121.5654,25.0330,A,35,30;31;32,1500;1510,01;3F";
    private static final Charset BIG5 = Charset.forName("Big5");

    @Test
    public void fareLineSplitOverTwoReadsShowsItsFields() throws Exception {
        String line = line(FIELDS);
        // Spaced hex uses three chars per byte, so rounding down to a multiple of 3 cuts between
        // bytes: a 299-char line gives 299/2 = 149, then 49 * 3 = 147, so 49 bytes go first.
        int cut = line.length() / 2 / 3 * 3;
        // The first write starts with CR, LF and byte 31 ahead of the '@', so the line has to be
        // found after bytes that do not belong to it.
        try (SerialPeer peer = new SerialPeer("COM1", "--hex", "0D 0A 31 " + line.substring(0, cut), "--hex", line.substring(cut), "--delay", "2", "--every", "2")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(SerialPeer.loopUntil(() -> shown(activity).startsWith("RED,307,KKA-1234,1,1,D001,13,"), 12));
            assertEquals("\u5e02\u653f\u5e9c", LittleRedMachineData.getStationName());
            assertEquals("25.0330", LittleRedMachineData.getLatitude());
            // Sub-values split on ';', so "30;31;32" gives "32" at index 2.
            assertEquals("32", LittleRedMachineData.getWheelSpeed()[2]);
            assertEquals(15, LittleRedMachineData.getDigitalSignals()[3]);
        }
    }

    @Test
    public void lineWithWrongChecksumIsDropped() throws Exception {
        String fields = FIELDS.replace("D001", "D999");
        // the line's XOR and the wrong one sent are both above 0x7F, where a sign byte can hide the difference
        assertTrue(xor(fields) >= 0x80);
        // Flipping bit 1 of the checksum keeps it above 0x7F; the second write is the unchanged
        // D001 line with its correct checksum.
        try (SerialPeer peer = new SerialPeer("COM1", "--hex", line(fields, xor(fields) ^ 0x02), "--hex", line(FIELDS), "--delay", "2", "--every", "2")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(SerialPeer.loopUntil(() -> shown(activity).contains("D001"), 12));
            assertFalse(shown(activity), shown(activity).contains("D999"));
        }
    }

    @Test
    public void readEndingOnCrLeavesTheNextLineReadable() throws Exception {
        String line = line(FIELDS);
        // Cutting three chars removes " 0A", so the first read ends on CR and the next write
        // starts with that LF and then a whole D002 line.
        try (SerialPeer peer = new SerialPeer("COM1", "--hex", line.substring(0, line.length() - 3), "--hex", "0A " + line(FIELDS.replace("D001", "D002")), "--delay", "2", "--every", "2")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(SerialPeer.loopUntil(() -> shown(activity).contains("D002"), 12));
        }
    }

    @Test
    public void lineWhoseLfComesInTheNextReadIsShown() throws Exception {
        String line = line(FIELDS);
        // The same cut is used, but the LF is sent alone, and the line must be shown once it
        // arrives.
        try (SerialPeer peer = new SerialPeer("COM1", "--hex", line.substring(0, line.length() - 3), "--hex", "0A", "--delay", "2", "--every", "2")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(SerialPeer.loopUntil(() -> shown(activity).contains("D001"), 12));
        }
    }

    @Test
    public void twoLinesInOneReadAreBothShown() throws Exception {
        // Both lines go in a single write, with one space joining their hex.
        try (SerialPeer peer = new SerialPeer("COM1", "--hex", line(FIELDS) + " " + line(FIELDS.replace("D001", "D002")), "--delay", "2")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(SerialPeer.loopUntil(() -> shown(activity).contains("D002"), 12));
            assertTrue(shown(activity), shown(activity).contains("D001"));
        }
    }

    private static int xor(String fields) {
        int xor = 0;
        for (byte b : ("@," + fields + ",").getBytes(BIG5))
            xor ^= b & 0xFF;
        return xor;
    }

    private static String line(String fields) {
        return line(fields, xor(fields));
    }

    /** The line "@," + fields + "," + checksum (two hex digits) + ",\r\n" in Big5, as spaced hex. */
    private static String line(String fields, int checksum) {
        StringBuilder s = new StringBuilder();
        // %02X prints two uppercase digits, so 0x0A becomes "0A"; trimming drops the last space,
        // which lets callers join lines with one space or cut them on byte boundaries.
        for (byte b : String.format("@,%s,%02X,\r\n", fields, checksum).getBytes(BIG5))
            s.append(String.format("%02X ", b & 0xFF));
        return s.toString().trim();
    }

    private static String shown(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textResult)).getText().toString();
    }
}
