/*
 * Robolectric tests that run MainActivity and SerialPortControl against a SerialPeer on COM9, the
 * port MainActivity.onStart opens. Each test gives the peer the bytes to send back, then presses
 * buttons or calls the port directly. It then checks the log view and the "<- " hex lines the peer
 * records as received from the app.
 */
package com.pelledor.lib.be168;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.SerialPeer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void screenShowsItsViewsAndSpinnerHoldsTheStops() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner stops = activity.findViewById(R.id.stopid);
        // 18 is the length of MainActivity.stopid, which the spinner's selection indexes by
        // position.
        assertEquals(18, stops.getCount());
        assertEquals("299749", stops.getItemAtPosition(0).toString());
    }

    @Test
    public void buttonsSendTheirCommandsAndTheReplyShows() throws Exception {
        // the unit acknowledges each command with "@BP", status 1, no payload
        try (SerialPeer peer = new SerialPeer("COM9", "--hex", "40 42 50 01 00 00 00 00 0A", "--after-write", "--loop")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The condition is never true, so this only waits half a second after the port is
            // opened.
            SerialPeer.loopUntil(() -> false, 0.5);
            for (int button : new int[] {R.id.btnsendopen, R.id.btnsendin, R.id.btnsendout, R.id.btnsendend, R.id.btnoff}) {
                activity.findViewById(button).performClick();
                // getback sets the log view through runOnUiThread, so the text is polled for up to
                // 5 s instead of read once.
                assertTrue(SerialPeer.loopUntil(() -> ((TextView) activity.findViewById(R.id.log)).getText().toString().equals("P,1"), 5));
                ((TextView) activity.findViewById(R.id.log)).setText("");
            }
            // Read after all five buttons, so it holds every frame sent.
            String sent = peer.output();
            // open, arrive at stop 299749, leave, end stop: "@BP", length, type 01..04
            assertTrue(sent, sent.contains("<- 40 42 50 1E 00 01 46 43 54 48 42 32 30 38 38"));
            // Setup selects spinner position 0, so ID is stopid[0] and the arrive frame carries
            // "TXG299749".
            assertTrue(sent, sent.contains("<- 40 42 50 0C 00 02 46 41 54 58 47 32 39 39 37 34 39"));
            assertTrue(sent, sent.contains("<- 40 42 50 0C 00 03"));
            assertTrue(sent, sent.contains("<- 40 42 50 0C 00 04"));
            // For btnoff only the first three bytes are checked.
            assertTrue(sent, sent.contains("<- 40 42 4F"));
        }
    }

    @Test
    public void closePortReturnsWhileTheReaderWaitsOnASilentPort() throws Exception {
        try (SerialPeer peer = new SerialPeer("COM9", "--blocking")) { // a read waits until a byte comes
            // With a null handler the read thread polls but reports nothing.
            SerialPortControl port = new SerialPortControl(RuntimeEnvironment.getApplication(), null);
            port.openPort("COM9", 115200, 8, 1, "None");
            port.read();
            Thread.sleep(1000);
            // Passes because the read thread calls read only when available() is above zero, so
            // interrupting its sleep is enough to end it.
            assertTrue(SerialPeer.returnsWithin(port::closePort, 3));
        }
    }

    @Test
    public void twoRepliesInOneReadAreBothReported() throws Exception {
        // Both acknowledgements come back in one chunk; ending on "O,1" shows the second frame is
        // handled after the first.
        try (SerialPeer peer = new SerialPeer("COM9", "--hex", "40 42 50 01 00 00 00 00 0A 40 42 4F 01 00 00 00 00 0A", "--after-write")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            SerialPeer.loopUntil(() -> false, 0.5);
            activity.findViewById(R.id.btnsendin).performClick();
            assertTrue(SerialPeer.loopUntil(() -> ((TextView) activity.findViewById(R.id.log)).getText().toString().equals("O,1"), 5));
        }
    }

    @Test
    public void updateMp3SendsTheFileInPacketsUntilAcknowledged() throws Exception {
        // 5000 bytes: header, a 4000-byte packet and the last 1000 bytes; 8000 bytes: header, a
        // 4000-byte packet and the second 4000 bytes as the last one; each acknowledged with "M,1"
        for (int size : new int[] {5000, 8000}) {
            // The name FC299757 matches the F, C and 299757 fields of MainActivity.list2, which
            // btnupdata sends.
            File mp3 = new File("/mnt/sdcard/BE168/FC299757.mp3");
            mp3.getParentFile().mkdirs();
            Files.write(mp3.toPath(), new byte[size]);
            try (SerialPeer peer = new SerialPeer("COM9", "--hex", "40 42 4D 01 00 00 00 00 0A", "--after-write", "--loop")) {
                MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                activity.findViewById(R.id.btnupdata).performClick();
                // Splitting on the frame start with limit -1 gives one more piece than there are
                // frames, so 4 means three update frames were sent.
                assertTrue(size + " bytes", SerialPeer.loopUntil(() -> peer.output().split("<- 40 42 4D", -1).length == 4
                        && ((TextView) activity.findViewById(R.id.log)).getText().toString().equals("M,1"), 10));
            } finally {
                // Deleted in finally so each size, and the next test, starts without the file.
                mp3.delete();
            }
        }
    }

    @Test
    public void secondUpdateWaitsUntilTheFirstIsDone() throws Exception {
        // two clicks: each update sends its header (08), 4000-byte packet (00) and last packet (FF) in turn
        File mp3 = new File("/mnt/sdcard/BE168/FC299757.mp3");
        mp3.getParentFile().mkdirs();
        Files.write(mp3.toPath(), new byte[5000]);
        try (SerialPeer peer = new SerialPeer("COM9", "--hex", "40 42 4D 01 00 00 00 00 0A", "--after-write", "--loop")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.btnupdata).performClick();
            activity.findViewById(R.id.btnupdata).performClick();
            // Seven pieces mean six frames; the wait's result is not asserted, only the frame
            // order checked below.
            SerialPeer.loopUntil(() -> peer.output().split("<- 40 42 4D", -1).length == 7
                    && ((TextView) activity.findViewById(R.id.log)).getText().toString().equals("M,1"), 15);
            // Captures the sixth byte of each update frame, the one that tells header, packet and
            // last packet apart.
            Matcher type = Pattern.compile("<- 40 42 4D \\w\\w \\w\\w (\\w\\w)").matcher(peer.output());
            StringBuilder types = new StringBuilder();
            while (type.find()) {
                types.append(type.group(1)).append(' ');
            }
            // The second update's three frames follow the first's complete set and never
            // interleave with it.
            assertEquals("08 00 FF 08 00 FF ", types.toString());
        } finally {
            mp3.delete();
        }
    }
}
