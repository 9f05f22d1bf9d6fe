package com.pelledor.lib.pids;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SerialPeer;

@RunWith(RobolectricTestRunner.class)
public class PIDSTest {

    @Test
    public void sendFramesTheTextWithTheEncoderOfEachBrand() throws Exception {
        try (SerialPeer peer = new SerialPeer("COM4")) {
            PIDS pids = open();
            // apts: 01 30 30 41 30 30 30 30, Big5 text, 02, XOR of all before it
            expect(peer, pids, 0, "AB", "01 30 30 41 30 30 30 30 41 42 02 41");
            // creaton: the same frame
            expect(peer, pids, 1, "CD", "01 30 30 41 30 30 30 30 43 44 02 45");
            // luckyyu: the frame between two 01 35 35 51 02
            expect(peer, pids, 2, "EF", "01 35 35 51 02 01 30 30 41 30 30 30 30 45 46 02 41 01 35 35 51 02");
            expect(peer, pids, 3, "\u7ad9", "01 30 30 41 30 30 30 30 AF B8 02 55");
            // sunshine: 20 00 01 <id 01> 00 02 10 01 <sum>, then the frame with its length 0x1C, the
            // text, 16 spaces, 00 and the sum of all before it
            expect(peer, pids, 4, "AB", "20 00 01 01 00 02 10 01 35 20 00 01 01 00 1C 18 01 03 02 00 00 08 03 01 41 42 "
                    + "20 20 20 20 20 20 20 20 20 20 20 20 20 20 20 20 00 EB");
        }
    }

    @Test
    public void luckyyuSplitsTheTextAtWidth16CountingChineseAsTwo() throws Exception {
        try (SerialPeer peer = new SerialPeer("COM4")) {
            // 15 letters + a Chinese character is width 17: the character starts frame 2 (address 31)
            expect(peer, open(), 2, "ABCDEFGHIJKLMNO\u7ad9X", "01 35 35 51 02 "
                    + "01 30 30 41 30 30 30 30 41 42 43 44 45 46 47 48 49 4A 4B 4C 4D 4E 4F 02 02 "
                    + "01 30 31 41 30 30 30 30 AF B8 58 02 0C 01 35 35 51 02");
            // 161 letters would need an 11th frame: the sign has ten addresses (30 to 39), so the
            // write ends after the tenth frame with its closing 01 35 35 51 02
            String letters = new String(new char[16]).replace("\0", "41 "), frames = "01 35 35 51 02 ";
            for (int address = 0x30; address <= 0x39; address++)
                frames += "01 30 " + Integer.toHexString(address).toUpperCase() + " 41 30 30 30 30 " + letters + "02 "
                        + String.format("%02X ", 0x01 ^ 0x30 ^ address ^ 0x41 ^ 0x02);
            expect(peer, open(), 2, new String(new char[161]).replace('\0', 'A'), frames + "01 35 35 51 02");
        }
    }

    private static PIDS open() {
        PIDS pids = new PIDS(RuntimeEnvironment.getApplication());
        assertTrue(pids.openPort("COM4"));
        return pids;
    }

    private static void expect(SerialPeer peer, PIDS pids, int dev, String text, String frame) throws InterruptedException {
        pids.seldev(dev);
        pids.send(text);
        assertTrue(peer.output(), SerialPeer.loopUntil(() -> peer.output().contains("<- " + frame + " "), 5));
    }
}
