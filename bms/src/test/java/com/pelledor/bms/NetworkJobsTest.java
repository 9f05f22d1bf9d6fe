package com.pelledor.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FleetServer;
import standin.SerialPeer;

/** Each network job through the app and the fleet servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * Ends with a slash, so file names are appended straight to it.
     */
    static final String SD = "/mnt/sdcard/BMS/";
    GlobalVariable app;
    Activity trip;
    /**
     * Holds the class names of every activity started since the last clear; started() fills it and
     * open() clears it at its start and end.
     */
    final List<String> started = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        new File("/mnt/local_storage/BMS").mkdirs();
        new File(SD).mkdirs();
        Files.copy(Paths.get("../stubs/device/Readysta.STA"), Paths.get(SD + "Readysta.STA"), StandardCopyOption.REPLACE_EXISTING);
        // Writing an empty array creates each save file or truncates it, so records from earlier
        // runs cannot satisfy the checks.
        for (String f : "TPMSDataSave LRMDataSave LRMDataCopy VoucherRecordNew EmpNo TicketNo".split(" ")) Files.write(Paths.get(SD + f + ".txt"), new byte[0]);
        Path voice = Paths.get("res/raw/close.wav"); // the operator's voices: one short WAV under each name a trip of 0123 plays
        for (String f : "bootup01 bootup06 bootup14 arrive01 arrive02 arrive04".split(" ")) copy(voice, SD + "Common/Script/FC/FC" + f + ".wav");
        copy(voice, SD + "Route/Number/FC/FC123路.wav");
        // Three stops times four prefixes give twelve files, each at
        // Stop/0123/<prefix>/<prefix><stop>.wav.
        for (String stop : "市政府 火車站 公園".split(" ")) for (String t : "FC FT FH FE".split(" ")) copy(voice, SD + "Stop/0123/" + t + "/" + t + stop + ".wav");
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file")); // before any lookup: a failed one is cached
        // Written only when the file is absent, so a mapping already in place for this run is
        // kept.
        if (!Files.exists(hosts)) Files.write(hosts, "127.0.0.1 www.fleet-service.example bms.bus-operator.example\n".getBytes());
        app = (GlobalVariable) RuntimeEnvironment.getApplication();
    }

    @After
    public void noGps() {
        // Removes the GPS file path a test may have set, so it cannot reach the next test.
        System.clearProperty("device.nmea");
    }

    @Test
    public void tripOpensClosesAndClosesUnusually() throws Exception {
        app.InitBMS(app);
        app.clsSTA.LoadStaFile();
        try (FleetServer server = new FleetServer("--web-port", "80")) {
            String vpk = open(server);
            // Clicks run in order: the menu button first, then the confirm dialog's yes.
            click(Robolectric.buildActivity(TaskCloseActivity.class).setup().get(), R.id.imgMenu6_3, R.id.btnMsgYes);
            until(() -> started(TaskSelPathActivity.class), 15);
            has(server, "CloseVoucher\", \"fields\": {\"vpk\": \"" + vpk + "\"");
            assertEquals("0", app.strBusVPK);

            vpk = open(server);
            click(Robolectric.buildActivity(TaskCloseActivity.class).setup().get(), R.id.imgMenu6_1);
            until(() -> started(TaskCloseUnusualActivity.class), 5);
            // Built by the test itself, since Robolectric only records the start intent and
            // creates no activity from it.
            Activity unusual = Robolectric.buildActivity(TaskCloseUnusualActivity.class).setup().get();
            ((EditText) unusual.findViewById(R.id.editNote)).setText("tyre burst");
            // The radio button picks the abnormal type checked below, then the confirm menu and
            // the dialog's yes follow in that order.
            click(unusual, R.id.RadioButton4, R.id.imgMenu7_3, R.id.btnMsgYes);
            until(() -> started(TaskSelPathActivity.class), 15);
            has(server, "AbnormalVoucher\", \"fields\": {\"VPK\": \"" + vpk + "\"");
            has(server, "\"ABNORMAL_TYPE\": \"車輛故障接駁\", \"ABNORMAL_Note\": \"tyre burst\"");
            has(server, "\"VOUCHER_DETSCD\": \"0003\""); // the trip's end stop
        }
    }

    /** Route 0123 outbound from TaskSelPath: the server's stops open the trip on TaskOpen. */
    private String open(FleetServer server) throws Exception {
        // Cleared so the waits below see only screens started by this call.
        started.clear();
        click(Robolectric.buildActivity(TaskSelPathActivity.class).setup().get(), R.id.TaskSelPath_Go, R.id.btnMsgYes_2);
        until(() -> started(TaskOpenActivity.class), 15);
        has(server, "OpenVoucherCityBus\", \"fields\": {\"Direction\": \"false\", \"bus_no\": \"KKA-6060\", \"emp_ID\": \"0007779\", \"SubRouteName\": \"0123\"");
        // The Java literal \\\" is the two characters \" in the text, a quote escaped inside a
        // JSON string, so this finds the vpk attribute in the logged XML reply.
        has(server, "<Item vpk=\\\"" + app.strBusVPK + "\\\""); // the reply's first stop
        trip = Robolectric.buildActivity(TaskOpenActivity.class).setup().get();
        assertEquals("0123 去", text(trip, R.id.txtRoute_3_1));
        assertEquals("公園", text(trip, R.id.txtStation_3_4));
        // cvo is indexed by iIndex, the order in use; its start and end stop ids must be 0001 and
        // 0003.
        ClassVoucherOrder order = app.clsVaoucher.cvo[app.clsVaoucher.iIndex];
        assertEquals("0001 0003", order.str起站ID + " " + order.str迄站ID);
        until(() -> !app.isCanPlayStationVoice, 5); // the opening voices play, and end
        // Waiting first for the flag to drop and then to rise again makes open() return only after
        // the opening voices have finished.
        until(() -> app.isCanPlayStationVoice, 15);
        // Cleared again so a caller's waits see only screens started after the trip opened.
        started.clear();
        return app.strBusVPK;
    }

    @Test
    public void staffCardAndTicketsOnTheTripScreen() throws Exception {
        // the reader's scans, once the trip screen reads them: a staff card, a known ticket, an unknown one
        try (SerialPeer reader = new SerialPeer("COM6", "--hex", hex("0012345\r"), "--hex", hex("12345678901234\r"),
                "--hex", hex("99999999999999\r"), "--delay", "15", "--every", "3")) {
            app.InitBMS(app);
            app.InitDevice(); // opens the reader's port
            app.clsSTA.LoadStaFile();
            try (FleetServer server = new FleetServer("--web-port", "80")) {
                String vpk = open(server);
                // The unknown ticket is the last scan, so its request is awaited before the
                // earlier two are checked.
                until(() -> log(server).contains("\"Ticket_SN\": \"99999999999999\""), 30);
                has(server, "GetUserName\", \"fields\": {\"USER_ID\": \"0012345\"}");
                has(server, "AddTicketEmp\", \"fields\": {\"VPK\": \"" + vpk + "\", \"USER_ID\": \"0012345\", \"UpDown\": \"true\", \"BUS_STOP\": \"\""); // before the first stop
                // The known ticket is booked at 0001, the start stop of the trip's order.
                has(server, "AddTicketPaperMDT\", \"fields\": {\"VPK\": \"" + vpk + "\", \"Ticket_SN\": \"12345678901234\", \"Station\": \"0001\"}");
                until(() -> text(trip, R.id.txtError_3).equals("回數票  異常..."), 5); // the unknown one
                assertEquals("15", text(trip, R.id.txtMoney_3)); // the known one's fare
                assertEquals(2, app.clsBusStatus.iBusPeople); // the staff member and the ticket
                assertEquals(1, app.clsBusStatus.iDownPeople[2]); // getting off at its section's end, 003
            }
        }
    }

    @Test
    public void tripAnnouncesItsStopsOnTheSign() throws Exception {
        Path gps = Files.createTempFile("gps", ".nmea"); // standing at the first stop, 市政府
        Files.write(gps, "$GPRMC,080000.00,A,2502.2500,N,12133.8700,E,2.0,90.0,161226,,,A*62\n".getBytes());
        // Points device.nmea at the file holding that single sentence; @After clears it again.
        System.setProperty("device.nmea", gps.toString());
        // With no frames to send, this peer only records what the sign port receives, read back
        // through output().
        try (SerialPeer sign = new SerialPeer("COM4")) {
            app.InitBMS(app);
            app.clsSTA.LoadStaFile();
            app.InitStation(app);
            app.clsStation.StartStation();
            try (FleetServer server = new FleetServer("--web-port", "80")) {
                open(server);
                // The sign receives Big5 bytes; decoding them as ISO-8859-1 maps each byte to one
                // char of the same value, so hex() prints exactly those bytes.
                String arrived = hex(new String("市政府 到了".getBytes("Big5"), "ISO-8859-1"));
                until(() -> sign.output().contains(arrived), 40);
            }
        }
    }

    @Test
    public void uploadsSavedOfflineAreResentWhenTheServerAnswers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        app.InitBMS(main);
        app.OpenTPMS = true;
        StringBuilder fare = new StringBuilder();
        // Written inline with a space after each byte, a form SerialPeer takes just as it takes
        // hex()'s output, so "@," becomes "40 2C ".
        for (byte b : "@,RED,307,KKA-6060,1,1,D001,13,5,8,13,180,8,120,2,15,1,12,1,8,0,0,1,25,CityHall,121.5654,25.0330,A,35,30;31;32,1500;1510,01;3F,31,\r\n".getBytes()) fare.append(String.format("%02X ", b));
        try (SerialPeer box = new SerialPeer("COM8", "--hex", fare.toString(), "--delay", "0.5", "--every", "1", "--loop")) {
            app.InitLittleRedMachine(main);
            app.clsTPMS.WriteTpmsToWeb(); // no server: both go to the queue and the SD card
            // There must be exactly one TPMS record, from the single WriteTpmsToWeb call, and at
            // least one fare line, since the box keeps repeating.
            until(() -> app.clsTS.listOfSendTPMS.size() == 1 && app.clsTS.listOfLRM.size() > 0, 15);
            String tpms = app.clsTS.listOfSendTPMS.get(0).SendTpmsParams.get(0).getValue(); // this app's, not an earlier test's
            // The substring runs from the opening tag up to the closing one, so it holds
            // <TPMS_date> and the date after it, enough to find this record in the server log.
            String tyreDate = tpms.substring(tpms.indexOf("<TPMS_date>"), tpms.indexOf("</TPMS_date>"));
            // Parameter 1 of the queued fare line is its ticket time, which is then sought in the
            // save file, the copy and the resent request.
            String fareTime = app.clsTS.listOfLRM.get(0).SaveLRMParams.get(1).getValue();
            until(() -> read(SD + "TPMSDataSave.txt").contains(tpms)
                    && read(SD + "LRMDataSave.txt").contains("0/" + fareTime + "/307/KKA-6060/1/1/D001/13/5/8/"), 2);
            app.clsTS.LoadTempData(); // the next start's copy of the saved records
            until(() -> read(SD + "LRMDataCopy.txt").contains(fareTime), 5);
            try (FleetServer server = new FleetServer("--web-port", "80")) {
                app.isConnecting = 0; // the next fare box line goes out live and keeps it 0
                until(() -> log(server).contains("AddTicketElec"), 10);
                start(app.clsTS, "runTimerSendTPMS"); // the resend jobs, as initTempSave starts them
                start(app.clsTS, "runTimerLRMDataTest");
                until(() -> log(server).contains(tyreDate), 15);
                has(server, "InsertTPMS_XML\", \"fields\": {\"TPMS_XML\": \"<?xml");
                // The resent fare keeps the ticket time it was saved with, under VPK "0".
                until(() -> log(server).contains("AddTicketElec\", \"fields\": {\"VPK\": \"0\", \"Ticket_Time\": \"" + fareTime + "\", \"LINE_A_NO\": \"307\""), 15);
            }
        }
    }

    @Test
    public void closesSavedOfflineAreSentByStartClose() throws Exception {
        app.InitBMS(app);
        // The line is written to CloseVoucherSave.txt directly, in the form TaskCloseActivity
        // saves, without going through the screen.
        Files.write(Paths.get(SD + "CloseVoucherSave.txt"), close("A61").getBytes()); // a close that failed to upload
        app.clsTS.LoadTempData(); // the next start's copy of it
        until(() -> read(SD + "CloseVoucherSaveCopy.txt").contains("A61"), 5);
        try (FleetServer server = new FleetServer()) {
            app.isConnecting = 0;
            app.clsTS.StartClose();
            until(() -> closed(server, "A61"), 15);
            // An empty copy file shows the upload removed the close it sent.
            until(() -> new File(SD + "CloseVoucherSaveCopy.txt").length() == 0, 5);
            SerialPeer.loopUntil(() -> false, 3); // that upload drained its file and ended
            // This time the copy file is written directly, without LoadTempData, so StartClose
            // must read it as it stands.
            Files.write(Paths.get(SD + "CloseVoucherSaveCopy.txt"), close("A62").getBytes());
            app.isConnecting = 0; // other jobs' failed calls in between would hold the upload back
            app.clsTS.StartClose();
            until(() -> closed(server, "A62"), 15);
            until(() -> new File(SD + "CloseVoucherSaveCopy.txt").length() == 0, 5);
            app.isShutdown = true; // a shutdown begins with a close waiting, and is called off
            Files.write(Paths.get(SD + "CloseVoucherSaveCopy.txt"), close("A63").getBytes());
            app.clsTS.StartClose();
            // Three seconds pass with the shutdown flag set; the close is only awaited after the
            // flag is cleared.
            SerialPeer.loopUntil(() -> false, 3);
            app.isConnecting = 0;
            app.isShutdown = false;
            until(() -> closed(server, "A63"), 15);
        }
    }

    /** On the loopback, not fleet_netns.sh's namespace (CAP_NET_ADMIN): the app's port isn't the platform's. */
    @Test
    public void udpRegistrationRouteReportHintAndShutdown() throws Exception {
        // The stub NMEA file supplies the GPRMC sentences that registration waits for.
        System.setProperty("device.nmea", "../stubs/device/gps.nmea");
        app.InitBMS(app);
        int platform = freePort();
        Path hint = Files.createTempDirectory("hint").resolve("hint");
        try (FleetServer http = new FleetServer();
             FleetServer udp = new FleetServer("--udp-only", "--udp-bind", "127.0.0.1", "--udp-port", "" + platform, "--hint-file", hint.toString())) {
            app.tPackage.strIMEI = "356000000000017"; // PTX_IMEI, PTX_IMSI and the PTX address as DeviceBoot gives them
            app.tPackage.strIMSI = "466920000000017";
            app.clsSocket.ServerIP = "127.0.0.1";
            app.clsSocket.ServerPort = freePort();
            app.InitSocket();
            // InitSocket ran with a different free port, and ServerPort is switched to the
            // platform's only afterwards, so the app's port and the platform's stay apart on the
            // loopback.
            app.clsSocket.ServerPort = platform;
            app.clsThread.ThreadStart(); // as InitDevice: registration after the first GPRMC, the report every 20 s, ...
            until(() -> app.tPackage.isRegister, 15);
            assertEquals(7, app.CustomerIDRecv);
            assertEquals(1234, app.CarIDRecv); // 0x04D2: its low byte 0xD2 is above 0x7F
            // Before registration the header carries customer 0 and car 0, while the IMSI and IMEI
            // set above come through unchanged.
            has(udp, "\"msg\": \"0x00\", \"seq\": 0, \"customer\": 0, \"car\": 0, \"driver\": 7779, \"header_len\": 72, \"imsi\": \"466920000000017\", \"imei\": \"356000000000017\"");
            app.clsVaoucher.cbs[0].str往返 = "F";
            app.clsVaoucher.cbs[0].strRouteID = "123";
            app.clsThread.startSendModifyRoute();
            until(() -> app.tPackage.lCountRoute == 1 && app.tPackage.is0x04SuccessPTX[0], 20); // 0x03 and 0x05 back
            // After registration the header carries the customer and car received, 7 and 1234,
            // with route "123" sent as 123 and the "F" direction sent as 1.
            has(udp, "\"customer\": 7, \"car\": 1234, \"driver\": 7779, \"header_len\": 4, \"route_id\": 123, \"direction\": 1");
            Files.write(hint, "1 261\n".getBytes());
            until(() -> log(udp).contains("\"msg\": \"0x09\""), 10); // the driver's answer 0x08 to the hint, acknowledged
            has(udp, "\"msg\": \"0x07\"");
            app.clsThread.StartPowerOffNow();
            until(() -> log(udp).contains("\"msg\": \"0x0B\""), 15);
            has(http, "DeviceShutdown\", \"fields\": {\"bus_no\": \"KKA-6060\", \"emp_ID\": \"0007779\"");
        }
    }

    @Test
    public void be168DownloadsItsFirmwareAndMissingVoices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        app.InitBMS(main);
        Path ota = Files.createTempDirectory("ota");
        // The firmware is named V1.1, newer than the V1.0 the unit reports, and the voice file is
        // 3000 bytes.
        Files.write(ota.resolve("BE168_V1.1.bin"), "firmware 1.1".getBytes());
        Files.write(ota.resolve("FC299757.mp3"), new byte[3000]);
        // Both targets are deleted first, so their presence afterwards can only come from this
        // test's downloads.
        new File("/mnt/sdcard/BE168/FC299757.mp3").delete();
        new File("/mnt/sdcard/BE168/BE168_V1.1.bin").delete();
        // the unit answers the device check (S: IMEI, version V1.0), then a play command whose voice it lacks (P,0)
        String s = "40 42 53 01 14 00 33 35 39 30 30 30 30 30 30 30 30 30 30 30 31 2C 56 31 2E 30 00 00 0A";
        try (FleetServer server = new FleetServer("--ota-dir", ota.toString());
             SerialPeer unit = new SerialPeer("COM9", "--hex", s, "--hex", "40 42 50 00 09 00 FF 46 43 32 39 39 37 35 37 00 00 0A", "--after-write")) {
            app.InitBE168(main);
            until(() -> app.isBE168SystemUpdate, 15);
            has(server, "GetOTAFWInfo\", \"fields\": {\"busno\": \"KKA-6060\", \"brand\": \"Pelledor\", \"model\": \"BE168\"");
            has(server, "\"area\": \"TAIWAN\", \"version\": \"V1.0\"}");
            assertEquals("firmware 1.1", read("/mnt/sdcard/BE168/BE168_V1.1.bin"));
            app.clsThread.PlayOpenVoucherBE168("TPE123", "0001", "0003");
            until(() -> app.BE168DownloadNum == 1, 15);
            assertEquals("FC299757", app.BE168_File_Name[0]);
            assertEquals("0efa007088f326bbc072c34315f3edb8", app.BE168_MD5[0]); // of 3000 zero bytes
            has(server, "\"area\": \"TAIWAN\", \"var\": \"FC299757\"}"); // GetOTAResInfo
            assertEquals(3000, new File("/mnt/sdcard/BE168/FC299757.mp3").length());
        }
    }

    @Test
    public void bootAndUpdateServiceDownloadTheNewerApk() throws Exception {
        Path apk = Files.createTempDirectory("apk");
        Files.write(apk.resolve("BMSTB_1.26.201912010000.apk"), "apk 1.26".getBytes());
        // Deleting the downloads and both config files first keeps earlier runs from satisfying
        // the checks.
        for (String f : new String[] {SD + "BMSTB_1.26.201912010000.apk", SD + "BMSTB_1.27.202001010000.apk",
                "/mnt/local_storage/BMS/config_Update.xml", "/mnt/local_storage/BMS/config_Ver.xml"}) new File(f).delete();
        try (FleetServer server = new FleetServer("--apk-dir", apk.toString(), "--web-port", "80")) {
            Robolectric.buildActivity(MainActivity.class).setup(); // boot: AutoUpdata finds 1.26
            until(() -> started(TaskMainActivity.class), 60);
            assertEquals("apk 1.26", read(SD + "BMSTB_1.26.201912010000.apk"));
            // getNextStartedService pops one intent per call, so the loop skips services from
            // other packages until the installer's turns up.
            Intent install = shadowOf(app).getNextStartedService();
            while (!"com.example.chris.apk_service".equals(install.getComponent().getPackageName())) install = shadowOf(app).getNextStartedService();
            assertEquals("BMSTB_1.26.201912010000.apk", install.getStringExtra("apk_name"));

            Files.write(apk.resolve("BMSTB_1.27.202001010000.apk"), "apk 1.27".getBytes());
            app.clsConfig.isDownLoad = "false"; // as before the boot's download
            app.clsConfig.SaveAppVerUpdateEmmc();
            // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, after create()
            // has run onCreate.
            Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
            until(() -> log(server).contains("\"next_version\": \"1.27\""), 20);
            assertEquals("apk 1.27", read(SD + "BMSTB_1.27.202001010000.apk"));

            app.clsConfig.isDownLoad = "false"; // the next start reads the pending update from the settings
            app.clsConfig.IsUpdate = "Y";
            Robolectric.buildActivity(MainActivity.class).setup();
            // lines() with anyMatch needs DeviceBoot and the new version on the same logged
            // request.
            until(() -> log(server).lines().anyMatch(l -> l.contains("DeviceBoot") && l.contains("\"next_version\": \"1.27\"")), 60);
        }
    }

    private static void copy(Path from, String to) throws java.io.IOException {
        Files.createDirectories(Paths.get(to).getParent());
        Files.copy(from, Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
    }

    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        // Works on chars, so each char up to 0xFF gives two hex digits ("A" gives "41"); this is
        // why Big5 text goes through ISO-8859-1 first.
        for (char c : text.toCharArray()) out.append(String.format(" %02X", (int) c));
        return out.substring(1);
    }

    private boolean started(Class<?> screen) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
        return started.contains(screen.getName());
    }

    private static void until(BooleanSupplier done, double seconds) throws InterruptedException {
        // Fails the test when loopUntil reports the condition still false after the given seconds.
        assertTrue(SerialPeer.loopUntil(done, seconds));
    }

    private static void has(FleetServer server, String text) {
        assertTrue(text, log(server).contains(text));
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void start(Object owner, String runnable) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(runnable);
        f.setAccessible(true);
        // Starts the private Runnable on a new thread so the test can keep polling while it runs.
        new Thread((Runnable) f.get(owner)).start();
    }

    private static String read(String path) {
        // A missing or unreadable file reads as "", so until() just polls again.
        try { return new String(Files.readAllBytes(Paths.get(path)), "UTF-8"); } catch (java.io.IOException e) { return ""; }
    }

    private static String log(FleetServer server) {
        try { return server.requests(); } catch (java.io.IOException e) { return ""; }
    }

    /** A close as TaskCloseActivity saves it: NONET, voucher, VPK, end stop, mileage, then the counts. */
    private static String close(String vpk) {
        // close("A61") gives "false,VA61,A61,0003,100,1,15,0,0,0,0,0,0,0,0" followed by CR LF, one
        // saved close per line.
        return "false,V" + vpk + "," + vpk + ",0003,100,1,15,0,0,0,0,0,0,0,0\r\n";
    }

    private static boolean closed(FleetServer server, String vpk) {
        // The method name and the vpk must appear on one line; ending the name with a quote means
        // a longer method name starting with CloseVoucher does not count.
        return log(server).lines().anyMatch(l -> l.contains("/CloseVoucher\"") && l.contains("\"vpk\": \"" + vpk + "\""));
    }

    private static int freePort() throws Exception {
        // Binding to port 0 has the system pick a free port, and its number is returned once the
        // socket is closed.
        try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
    }
}
