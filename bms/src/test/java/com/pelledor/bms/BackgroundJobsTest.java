/*
 * Drives the app's background jobs one at a time under Robolectric. A test either points a
 * SerialPeer at the COM port a job reads and lets it replay a frame, or runs the job's Runnable
 * itself, then polls the shared GlobalVariable fields until the parsed values show. The hosts line
 * runs once for the class, and the boot runs before each test, so every test starts from an
 * application that InitBMS has bound to a newly created MainActivity. The helpers at the end open
 * the FCWS port as the app does, build looping peers, reach private Runnables by reflection and
 * turn text into SerialPeer's hex form.
 */
package com.pelledor.bms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.MultiioSerialPortManager;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FleetServer;
import standin.SerialPeer;

/** Each background job fed a real frame, set up as the boot sets it up: InitBMS, the boot settings' flags, the device's init. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    static final String TPMS = "5A AA 03 00 00 00 00 00 12 50 55 00 00 00 00"; // tyre 0x12, 80 PSI, 35 C
    static final String FCWS = hex("$AS+700=0000150008000000\r\n"); // headway valid 1.0 s, FCW on
    /**
     * This stays text because it is handed straight to onNmeaReceived. Its ddmm.mmmm values turn
     * into decimal degrees: 2436.5697 becomes 24 + 36.5697 / 60 = 24.6094950, and 12149.6004
     * becomes 121.8266733, the values the status report must carry. Its 10.0 knots is about 18.5
     * km/h, which the GPS test expects as a Gps_Speed of 18.
     */
    static final String RMC = "$GPRMC,123519,A,2436.5697,N,12149.6004,E,010.0,084.4,161226,,,A*6A\r\n";
    GlobalVariable app;
    MainActivity main;

    @Before
    public void boot() {
        app = (GlobalVariable) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).create().get();
        app.InitBMS(main);
        new File("/mnt/sdcard/BMS").mkdirs();
    }

    @org.junit.BeforeClass
    public static void fleetNamesResolve() throws Exception { // to this machine (a lookup that fails is cached)
        Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), "127.0.0.1 www.fleet-service.example bms.bus-operator.example\n".getBytes());
    }

    @Test
    public void tyreScreenShowsTpmsAndUploadsFcws() throws Exception {
        // The FCWS peer is opened first and outlives the TPMS block, so FCWS frames keep arriving
        // the whole time and the final queue check can pass.
        try (SerialPeer fcws = peer("COM3", FCWS)) {
            openFcws();
            try (SerialPeer tpms = peer("COM2", TPMS)) {
                app.OpenTPMS = true;
                app.clsTPMS.aTpmsID[0] = "12345678"; // DeviceBoot's TPMS Position 1
                app.clsTPMS.StartTPMS();
                TpmsActivity screen = Robolectric.buildActivity(TpmsActivity.class).setup().get();
                assertTrue(SerialPeer.loopUntil(() -> text(screen, R.id.textTp1_3).equals("80.0 PSI"), 10));
                assertEquals("35.0 °C", text(screen, R.id.textTp1_2));
                assertTrue(SerialPeer.loopUntil(() -> app.clsTS.listOfFCWS.size() > 0, 5)); // no server: queued
            }
        }
    }

    @Test
    public void fcwsFrameSetsWarnings() throws Exception {
        try (SerialPeer peer = peer("COM3", FCWS)) {
            openFcws();
            assertTrue(SerialPeer.loopUntil(() -> app.isFCWSOn && app.iFCWSFcw > 1 && app.iFCWSHeadway > 1, 10));
            // The frame's 1.0 s headway is held in tenths of a second, hence 10.
            assertEquals(10, (int) app.clsFcws.fcwsMember.headwayMeasurement);
        }
    }

    @Test
    public void lowTyrePressureRaisesTheAlarm() throws Exception {
        try (SerialPeer peer = peer("COM2", TPMS)) {
            app.OpenTPMS = true;
            app.clsTPMS.StartTPMS();
            app.clsRT.OpenJudge(); // as after the monitoring parameters: 5 readings under 100 PSI within 5 s
            // Frames come every 0.3 s, so the five low readings the judge needs arrive in about
            // 1.5 s, well inside the ten-second poll. The string's first field is 1 and its second
            // is the pressure, 80.0.
            assertTrue(SerialPeer.loopUntil(() -> app.SendTPMSPressure.startsWith("1,80.0,"), 10));
        }
    }

    @Test
    public void dcrFrameGivesSpeedRpmAndDoors() throws Exception {
        // bus, driver, time, E/N position, pins (ACC, front and back door open), 45.2 km/h, 1500 rpm
        try (SerialPeer peer = peer("COM8", hex("*KKA-1234,D0001,20261216120000,E0120624582,N24222869,11100000,452,1500,00\r\n"))) {
            app.OpenRED = true;
            app.REDGetBrand = "捷士林";
            app.clsJasslin.StartDCR();
            assertTrue(SerialPeer.loopUntil(() -> app.isJasslinOn && app.tPackage.mTceMonitor.RPM[0] == 1500, 10));
            // The frame carries 452 tenths, which is 45.2 km/h, and IntSpeed keeps the whole part,
            // 45.
            assertEquals(45, app.tPackage.mTceMonitor.IntSpeed[0]);
            assertTrue(app.isFrontDoorOpen && app.isBackDoorOpen);
            // output() lists the port traffic, with "<- " marking bytes the app wrote; passing it
            // as the message shows the whole exchange if the command is absent.
            assertTrue(peer.output(), peer.output().contains("<- " + hex("$AS+DEBUG=C\r\n")));
        }
    }

    @Test
    public void fareBoxLineGivesBusDriverAndStop() throws Exception {
        try (SerialPeer peer = peer("COM8", hex("@,RED,307,KKA-1234,1,1,D001,13,5,8,13,180,8,120,2,15,1,12,1,8,0,0,1,25,CityHall,121.5654,25.0330,A,35,30;31;32,1500;1510,01;3F,35,\r\n"))) {
            app.InitLittleRedMachine(main);
            assertTrue(SerialPeer.loopUntil(() -> app.LRMBusNo.equals("KKA-1234") && app.isLRMDeviceOn, 10));
            assertEquals("D001", app.LRMDriverId);
            assertEquals("CityHall", app.LRMStationName);
        }
    }

    @Test
    public void obdFrameGivesEngineValues() throws Exception {
        // atbs_3647 (brand 景睿一): 60 km/h, 3000 rpm, load 50, 12 V, 50 C, brake, MAF 600, 500 km
        try (SerialPeer peer = peer("COM7", "40 3C 0B B8 32 1A 5A 28 4A 02 01 F4 7B 00 0D 0A")) {
            app.OpenOBD = true;
            app.OBDGetBrand = "景睿一";
            // With &&, InitOBD1 runs only when InitOBD has already returned true, and the test
            // fails if either returns false.
            assertTrue(app.InitOBD(main) && app.InitOBD1());
            app.obd2Data.inputData("65248"); // what runTimer queues: J1939 only, never written to this device
            assertTrue(SerialPeer.loopUntil(() -> app.OBDEngineSpeed.equals("3000.0"), 10));
            assertEquals("60.0", app.OBDVehicleSpeed);
            assertEquals("500.0", app.OBDTotalKM);
            // A condition that never holds makes loopUntil a plain three-second wait, giving the
            // app time to write anything it would send.
            SerialPeer.loopUntil(() -> false, 3);
            assertTrue(peer.output(), !peer.output().contains("<-"));
        }
    }

    @Test
    public void be168AnswersTheDeviceCheck() throws Exception {
        // 'S' reply, status 1, "IMEI,version"
        try (SerialPeer peer = new SerialPeer("COM9", "--hex", "40 42 53 01 14 00 " + hex("359000000000001,V1.0") + " 00 00 0A", "--after-write")) {
            app.InitBE168(main);
            assertTrue(SerialPeer.loopUntil(() -> app.isBE168On, 10));
            assertEquals("V1.0", app.strBE168Ver);
        }
    }

    @Test
    public void gpsFixGoesIntoTheStatusReport() throws Exception {
        fix();
        assertTrue(app.isGPSStatusGood);
        assertEquals(18, app.clsBusStatus.Gps_Speed);
        try (FleetServer server = new FleetServer()) {
            ((Runnable) field(app.clsThread, "runTimer_GPS")).run(); // the 10 s report
            assertTrue(server.requests(), server.requests().contains("\"latitude\": \"24.6094950\", \"longitude\": \"121.8266733\""));
            app.isDateCorrect = false; // the device's date isn't trusted: the server's date, the clock's time
            app.strTodayDate = "2020-01-02";
            ((Runnable) field(app.clsThread, "runTimer_GPS")).run();
            // (?s) lets .* cross line breaks, and matches() must cover the whole log, hence .* at
            // both ends; \d\d:\d\d:\d\d accepts whatever time the clock gives.
            assertTrue(server.requests(), server.requests().matches("(?s).*\"status_date\": \"2020-01-02 \\d\\d:\\d\\d:\\d\\d\".*"));
        }
    }

    @Test
    public void platformPositionKeepsFourDigitsOfMinutes() throws Exception {
        // 25°02.25' N, 121°33.87' E: a fraction of the minutes with fewer than four digits
        app.tGPS.onNmeaReceived(0, "$GPRMC,080000.00,A,2502.2500,N,12133.8700,E,2.0,90.0,161226,,,A*62\r\n");
        // 2502.2500 splits into the whole minutes 2, written without a leading zero, and the
        // fraction 2500; 12133.8700 gives 33 and 8700.
        assertEquals("2 2500 33 8700", app.tGPS.Lati_Fen + " " + app.tGPS.Lati_Miao + " " + app.tGPS.Long_Fen + " " + app.tGPS.Long_Miao);
        app.tGPS.StationInGPS("25.0375", "121.5645"); // a stop's position, as the arrival reports send it
        // 0.0375 degrees is 2.25 minutes, so the fraction .25 must be padded to 2500; 0.5645
        // degrees is 33.87 minutes, giving 33 and 8700.
        assertEquals("2 2500 33 8700", app.tGPS.Lati_Fen_In + " " + app.tGPS.Lati_Miao_In + " " + app.tGPS.Long_Fen_In + " " + app.tGPS.Long_Miao_In);
        // 5°07.5' N, 99°41.25' E: fewer degree digits, on a device whose locale writes a decimal comma
        java.util.Locale locale = java.util.Locale.getDefault();
        // A German default locale formats decimals with a comma, which the position handling must
        // survive; the finally block restores the previous locale so later tests are unaffected.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            app.tGPS.onNmeaReceived(0, "$GPRMC,080001.00,A,0507.5000,N,09941.2500,E,2.0,90.0,161226,,,A*6E\r\n");
        } finally {
            java.util.Locale.setDefault(locale);
        }
        // The latitude has two degree digits and the longitude three: 0507.5000 gives 7 and 5000,
        // and 09941.2500 gives 41 and 2500.
        assertEquals("7 5000 41 2500", app.tGPS.Lati_Fen + " " + app.tGPS.Lati_Miao + " " + app.tGPS.Long_Fen + " " + app.tGPS.Long_Miao);
        app.tGPS.StationInGPS("5.125", "99.6875");
        // 0.125 degrees is 7.5 minutes and 0.6875 degrees is 41.25 minutes, so the stop's position
        // yields the same four values; this call runs after the locale is restored.
        assertEquals("7 5000 41 2500", app.tGPS.Lati_Fen_In + " " + app.tGPS.Lati_Miao_In + " " + app.tGPS.Long_Fen_In + " " + app.tGPS.Long_Miao_In);
    }

    @Test
    public void decelerationReportHoldsOffOnlyDecelerationReports() throws Exception {
        // Binding to port 0 on the loopback lets the system pick a free port for the receiving
        // socket, which only gives the report somewhere to land; the second socket is the one the
        // app sends from.
        try (java.net.DatagramSocket platform = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress());
                java.net.DatagramSocket sock = new java.net.DatagramSocket()) {
            app.clsSocket.sock = sock;
            app.clsSocket.ServerIP = "127.0.0.1";
            app.clsSocket.ServerPort = platform.getLocalPort();
            app.clsSocket.NowSendPlatform = "PTX";
            app.tPackage.isRegister = true;
            app.clsThread.startQuickSpeedCut();
            assertTrue(SerialPeer.loopUntil(() -> !app.QuickSpeedCut, 5)); // for a second after the report
            assertTrue(app.QuickSpeedAdd);
            assertTrue(SerialPeer.loopUntil(() -> app.QuickSpeedCut, 5));
        }
    }

    @Test
    public void stationClipWithoutItsAudioFileIsNotStarted() {
        app.PlayStationInE("FE", "0123", "nowhere"); // no /mnt/sdcard/BMS/Stop/0123/FE/FEnowhere.wav
        assertFalse(app.mpStationIn3.isPlaying());
    }

    @Test
    public void platformTimeCountsMonthsFromOne() {
        TcePackage.StructTime time = app.tPackage.new StructTime();
        // The deprecated Date constructor counts years from 1900 and months from 0, so 126 and 0
        // give the date in the trailing comment.
        time.SetTime(new java.util.Date(126, 0, 31, 8, 5, 9)); // 2026-01-31 08:05:09
        byte[] sent = new byte[6];
        time.ReadByte(sent, 0);
        // The year comes out as its last two digits, and the month moves from the Date's 0 to 1.
        assertArrayEquals(new byte[] {26, 1, 31, 8, 5, 9}, sent);
    }

    @Test
    public void statusReportSavedOfflineIsResentAtTheNextStart() throws Exception {
        // Both save files are emptied first, so records left from earlier runs cannot satisfy the
        // checks.
        Files.write(Paths.get("/mnt/sdcard/BMS/GPSData.txt"), new byte[0]);
        Files.write(Paths.get("/mnt/sdcard/BMS/GPSDataCopy.txt"), new byte[0]);
        fix();
        ((Runnable) field(app.clsThread, "runTimer_GPS")).run(); // no server: queued and saved
        assertEquals(1, app.clsTS.listOfGPS.size());
        app.clsTS.LoadTempData(); // the next start copies the saved reports for the resend job
        assertTrue(SerialPeer.loopUntil(() -> new File("/mnt/sdcard/BMS/GPSDataCopy.txt").length() > 0, 5));
        app.isShutdown = true; // a shutdown begins as the resend job starts, and is called off
        // The resend Runnable gets its own thread, so it keeps running while the test changes the
        // flags under it.
        new Thread((Runnable) field(app.clsTS, "runTimerGPSDataTest")).start();
        SerialPeer.loopUntil(() -> false, 3);
        try (FleetServer server = new FleetServer()) {
            app.isConnecting = 0;
            app.isShutdown = false;
            assertTrue(SerialPeer.loopUntil(() -> requests(server).contains("\"speed\": \"18\", \"trip_distance\""), 5));
        }
    }

    /**
     * Turns the checked IOException into an empty string so the call fits in a BooleanSupplier
     * lambda, where an empty log just lets the poll try again.
     */
    private static String requests(FleetServer server) {
        try {
            return server.requests();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private void fix() throws Exception {
        android.location.Location fix = new android.location.Location("gps");
        fix.setAccuracy(5);
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) app.getSystemService("location")).simulateLocation(fix);
        app.tGPS.onNmeaReceived(0, RMC); // the host's sendNmeaMessage reaches only OnNmeaMessageListener
        SerialPeer.loopUntil(() -> app.isGPSStatusGood, 2);
    }

    private void openFcws() throws Exception { // as GlobalVariable.InitSerialPort opens it
        GlobalVariable.globalFcwsOpen = true;
        app.OpenFCWS = true;
        ParcelFileDescriptor fd = ((MultiioSerialPortManager) app.getSystemService("MultiioSerialPort")).openPort(2, 57600, 8, 1, 0);
        // One descriptor backs both streams, so ClassFcws reads and writes the same port.
        app.clsFcws = new ClassFcws(new FileOutputStream(fd.getFileDescriptor()), new FileInputStream(fd.getFileDescriptor()), app);
    }

    private static SerialPeer peer(String port, String frame) throws Exception {
        // The frame is sent after 0.3 s and then every 0.3 s while the peer stays open, so a job
        // that opens its port late still gets frames.
        return new SerialPeer(port, "--hex", frame, "--delay", "0.3", "--every", "0.3", "--loop");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, and setAccessible
        // opens private ones such as the job Runnables.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        // Each byte becomes a space plus two hex digits, and substring(1) drops the leading space,
        // so "AB" gives "41 42". getBytes() uses the default charset, so only ASCII text maps one
        // byte per character.
        for (byte b : text.getBytes()) out.append(String.format(" %02X", b));
        return out.substring(1);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
