package com.example.stationtest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SerialPeer;

@RunWith(RobolectricTestRunner.class)
public class StationTest {

    @Test
    public void sendDataWritesTheFramedTextToThePort() throws Exception {
        try (SerialPeer peer = new SerialPeer("COM4")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Station station = new Station(activity);
            assertTrue(station.openPort("COM4"));
            station.SendData("AB");
            // header 01 30 30 41 30 30 30 30, the text, end 02, XOR of all before it
            assertTrue(SerialPeer.loopUntil(() -> peer.output().contains("<- 01 30 30 41 30 30 30 30 41 42 02 41"), 5));
        }
    }

    @Test
    public void openingTheOpenPortAgainReturnsWhileTheReaderWaitsOnASilentPort() throws Exception {
        try (SerialPeer peer = new SerialPeer("COM4")) {
            // a port whose read blocks until a byte comes (termios VMIN 1, VTIME 0)
            new ProcessBuilder("stty", "-F", System.getProperty("device.serial.dir") + "/COM4", "min", "1", "time", "0").start().waitFor();
            Station station = new Station(Robolectric.buildActivity(MainActivity.class).setup().get());
            assertTrue(station.openPort("COM4"));
            Thread.sleep(1000);
            // openPort closes the open port first
            Thread reopen = new Thread(() -> station.openPort("COM4"));
            reopen.start();
            reopen.join(3000);
            assertFalse(reopen.isAlive());
        }
    }
}
