package com.pelledor.OBD2Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The frame and reply rules of devices 0..2, fed chunk by chunk as OBD2Data's handler does. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    private static final String FRAME16 = "40 3C 0B B8 32 1A 5A 28 4A 02 01 F4 7B 00 0D 0A";

    @Before
    public void noPartialFrame() {
        OBD2Data.totalcount = 0;
    }

    @Test
    public void atbs3647TakesAFrameOnlyWithCrLfAtBytes14And15() {
        atbs_3647 frame = new atbs_3647();
        // CR LF two bytes early: no frame
        feed(frame, hex("40 3C 0B B8 32 1A 5A 28 4A 02 01 F4 0D 0A"));
        assertFalse(frame.dataflag);
        // noise, then a frame split across two reads
        feed(frame, hex("0D 0A 40 3C 0B B8 32 1A 5A 28 4A"));
        feed(frame, hex("02 01 F4 7B 00 0D 0A"));
        assertTrue(frame.dataflag);
        assertTrue(frame.check(frame.totaldata));
        assertEquals("3000", frame.getRPM());
        assertEquals("60", frame.getSpeed());
        assertEquals("50", frame.getEngineT());
        assertEquals("NA", frame.getClutch());
        // as the handler does after a good frame; then a read that ends on the CR must not look
        // past its last byte, and the next whole frame is taken
        frame.dataflag = false;
        OBD2Data.totalcount = 0;
        feed(frame, Arrays.copyOf(hex(FRAME16), 15));
        feed(frame, hex("0A"));
        feed(frame, hex(FRAME16));
        assertTrue(frame.dataflag);
        assertFalse(frame.check(hex("41 00")));
    }

    @Test
    public void atbs3648TakesTheCrLfAtBytes19And20AndLeavesDtcFramesUndecoded() {
        atbs_3648 frame = new atbs_3648();
        feed(frame, hex(FRAME16));
        assertFalse(frame.dataflag);
        feed(frame, hex("40 64 00 0B B8 3C 80 82 44 80 1A 00 85 01 00 00 00 00 00 0D 0A"));
        assertTrue(frame.dataflag);
        assertTrue(frame.check(frame.totaldata));
        assertEquals("3000", frame.getRPM());
        assertEquals("65536", frame.getDistanceSinceECUreset());
        assertTrue(frame.check(hex("40 4D 00 0B B8 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0D 0A")));
        assertEquals("300", frame.getFP());
    }

    @Test
    public void j1939ReplyEndsAtPromptAndPgn65272ReadsDataBytes5And6() {
        j1939 j1939 = new j1939();
        OBD2Data.totalcount = j1939.conbineByteArrays(ascii("6 0FEF8 00 FF FF "), 17, 0);
        assertFalse(j1939.dataflag);
        byte[] rest = ascii("FF 64 20 2C FF FF \r\r>6 0F");
        OBD2Data.totalcount = j1939.conbineByteArrays(rest, rest.length, OBD2Data.totalcount);
        assertTrue(j1939.dataflag);
        String reply = new String(j1939.totaldata, StandardCharsets.US_ASCII).replaceAll("\\u0000", "");
        assertEquals("6 0FEF8 00 FF FF FF 64 20 2C FF FF \r\r>", reply);
        assertEquals("65272_SUCCESS", j1939.processPGNData(reply, "AT MP FEF8 1"));
        assertEquals(80.0f, j1939.getTransmissionOilTemperature(), 0.001f);
        assertEquals("65272_NO_INVALID_DATA", j1939.processPGNData("6 0FEF8 00 FF FF\r\r>", "AT MP FEF8 1"));
    }

    private static void feed(atbs_3647 frame, byte[] chunk) {
        OBD2Data.totalcount = frame.dataReceive(chunk, chunk.length, OBD2Data.totalcount);
    }

    private static void feed(atbs_3648 frame, byte[] chunk) {
        OBD2Data.totalcount = frame.dataReceive(chunk, chunk.length, OBD2Data.totalcount);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] hex(String s) {
        String[] parts = s.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++)
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        return bytes;
    }
}
