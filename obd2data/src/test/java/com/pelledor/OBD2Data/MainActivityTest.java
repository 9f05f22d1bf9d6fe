/*
 * Runs MainActivity against a SerialPeer on COM7. start sets the port, baud position and device on
 * the spinners and clicks btn. A test then either clicks send buttons and waits for decoded
 * replies in textResult, or lets the peer repeat one binary frame and waits for its fields in that
 * device's view. peer.output() shows each write as "<- " and its hex bytes.
 */
package com.pelledor.OBD2Data;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.SerialPeer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void j1939RepliesUpToPromptShowEngineData() throws Exception {
        // one reply per command: AT D, PGN 65272 (oil 80 C in bytes 5-6), typed PGN 61444 (1500 rpm)
        File replies = File.createTempFile("j1939", ".txt");
        // Each entry is one reply, with CR written as the text \r; every reply ends with CR CR and
        // the '>' prompt that closes it.
        Files.write(replies.toPath(), Arrays.asList("text:OK\\r\\r>",
                "text:6 0FEF8 00 FF FF FF 64 20 2C FF FF \\r\\r>",
                "text:6 0F004 00 F0 7D 8C E0 2E 00 F0 FF \\r\\r>"));
        try (SerialPeer peer = new SerialPeer("COM7", "--file", replies.getPath(), "--after-write")) {
            MainActivity activity = start(1, 0);
            activity.findViewById(R.id.BtnClickAT_2).performClick();
            activity.findViewById(R.id.BtnToSendClick7).performClick();
            ((EditText) activity.findViewById(R.id.edtInput)).setText("AT MP F004 1");
            activity.findViewById(R.id.onSendClick).performClick();
            // Only the last reply is waited for, since replies come in send order and the FEF8 one
            // is decoded before it; 1500 is data bytes E0 2E low byte first, 0x2EE0 = 12000, at
            // 0.125 rpm per bit.
            assertTrue(SerialPeer.loopUntil(() -> text(activity, R.id.textResult).contains("EngineSpeed = 1500.0"), 15));
            assertTrue(text(activity, R.id.textResult), text(activity, R.id.textResult).contains("TransmissionOilTemperature = 80.0"));
            // 41 54 20 44 0D 0A is "AT D" with CR LF, sent by BtnClickAT_2.
            assertTrue(peer.output(), peer.output().contains("<- 41 54 20 44 0D 0A"));
            assertTrue(peer.output(), peer.output().contains("b'AT MP FEF8 1\\r\\n'"));
        }
    }

    @Test
    public void atbs3647FrameShowsInItsViewAndTextGoesOutAsAtCommand() throws Exception {
        // '@', 60 km/h, 3000 rpm, load 50, 12.6 V, 50 C, throttle 40, brake on, MAF 2, 500 km, 12.3
        try (SerialPeer peer = frames("40 3C 0B B8 32 1A 5A 28 4A 02 01 F4 7B 00 0D 0A")) {
            MainActivity activity = start(0, 1);
            // The trailing newline on Speed and Battery Voltage makes each match end at the value,
            // so a longer number fails.
            assertShows(activity, R.id.textResult1, "RPM: 3000.0", "Speed: 60.0\n", "Brake: ON", "Distance: 500.0", "Average Fuel Economy: 12.3",
                    "Battery Voltage: 12.6\n");
            ((EditText) activity.findViewById(R.id.edtInput)).setText("Z");
            activity.findViewById(R.id.onSendClick).performClick();
            // The typed "Z" goes out as 41 54 5A 0D 0A, "ATZ" with CR LF.
            assertTrue(SerialPeer.loopUntil(() -> peer.output().contains("<- 41 54 5A 0D 0A"), 5));
        }
    }

    @Test
    public void atbs3648FrameShowsInItsView() throws Exception {
        // '@', fuel pressure 100*3, 3000 rpm, 60 km/h, load 128, coolant 90 C, intake 28 C, 13.8 V, status 0x85, 65536 km
        try (SerialPeer peer = frames("40 64 00 0B B8 3C 80 82 44 80 26 00 85 01 00 00 00 00 00 0D 0A")) {
            // Fuel pressure is 0x64 = 100 times 3, coolant 0x82 = 130 less 40, and intake 0x44 =
            // 68 less 40.
            assertShows(start(0, 2), R.id.textResult2, "Fuel Pressure: 300", "EnginecoolantT: 90.0", "IntakeairT: 28.0", "MIL: 1",
                    "BRAKE: ON", "ACC: ON", "DistanceSinceECUreset: 65536.0", "BatteryVoltage: 13.8\n");
        }
    }

    /** The device on COM7 sends frame every half second. */
    private static SerialPeer frames(String frame) throws Exception {
        return new SerialPeer("COM7", "--hex", frame, "--delay", "0.5", "--every", "0.5", "--loop");
    }

    private static void assertShows(MainActivity activity, int id, String... lines) throws InterruptedException {
        // Only the first line is waited for; the rest must already be in the same text, and a
        // failure prints the view's text.
        assertTrue(SerialPeer.loopUntil(() -> text(activity, id).contains(lines[0]), 10));
        for (String line : lines)
            assertTrue(text(activity, id), text(activity, id).contains(line));
    }

    /** Opens COM7 at the given ComBaud position for the given device. */
    private static MainActivity start(int baud, int device) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(6);
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(baud);
        ((Spinner) activity.findViewById(R.id.sel)).setSelection(device);
        // Spinner selections reach their listeners through the main looper, so it runs idle before
        // btn opens the port.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn).performClick();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
