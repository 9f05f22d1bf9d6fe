/*
 * Drives Station on COM4 against a SerialPeer: one test checks the bytes SendData frames for a
 * short text, the other that reopening does not hang while a reader waits on a silent port.
 */
package com.example.stationtest;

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
            // For "AB" the running XOR goes 01, 31, 01, 40, 70, 40, 70, 40, 01, 43 and ends at 41.
            station.SendData("AB");
            // header 01 30 30 41 30 30 30 30, the text, end 02, XOR of all before it
            assertTrue(SerialPeer.loopUntil(() -> peer.output().contains("<- 01 30 30 41 30 30 30 30 41 42 02 41"), 5));
        }
    }

    @Test
    public void openingTheOpenPortAgainReturnsWhileTheReaderWaitsOnASilentPort() throws Exception {
        try (SerialPeer peer = new SerialPeer("COM4", "--blocking")) { // a read waits until a byte comes
            Station station = new Station(Robolectric.buildActivity(MainActivity.class).setup().get());
            assertTrue(station.openPort("COM4"));
            // The pause lets the reader start and wait on the silent port before the reopen.
            Thread.sleep(1000);
            assertTrue(SerialPeer.returnsWithin(() -> station.openPort("COM4"), 3)); // it closes the open port first
        }
    }
}
