package com.pelledor.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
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

/** Each network job of a screen, driven through its views against the fleet servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * The application object, which InitBMS sets up again in boot, so that values one test changes
     * start from its defaults in the next.
     */
    GlobalVariable app;
    FleetServer server;
    /**
     * Class names of started activities that next has seen but not yet claimed. Because each
     * intent can be read only once, a screen that started before the one being waited for stays
     * listed for a later call to next.
     */
    final List<String> started = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        app = (GlobalVariable) RuntimeEnvironment.getApplication();
        app.InitBMS(app);
        app.clsConfig.cfgEMMC.strBusNo = "KKA-6060"; // the stand-in's bus and driver
        app.clsConfig.cfgSD.strDriID = "0007779";
        app.isConnecting = 0;
        server = new FleetServer("--web-port", "80"); // port 80: /KML/ and the web service
    }

    @After
    public void stop() {
        // Frees port 80 so that the next test's boot can bind it again.
        server.close();
    }

    /**
     * An empty user ID makes the settings screen look up the driver by bus number. Saving then
     * records the bus change and returns to the task main screen.
     */
    @Test
    public void driverLoginBySettingsAndSave() throws Exception {
        Config1Activity a = open(Config1Activity.class);
        type(a, "edUserID", ""); // no ID: the bus's driver
        click(a, "imgMenu10_3");
        request("MDT_Bus.asmx/NextRuns_DRIVER", "bus_no", "KKA-6060");
        // Both the name and the ID come from the reply, so this waits until the reply has filled
        // in both views.
        until(() -> text(a, "txtUserName_10").equals("王小明") && text(a, "edUserID").equals("0007779"));
        click(a, "imgMenu10_4");
        request("Record.asmx/RecordBusNoChangedData", "BUS_NO", "KKA-6060", "USER_ID", "0007779");
        next(TaskMainActivity.class);
    }

    @Test
    public void deviceMapping() throws Exception {
        // Asking for the available devices makes the settings screen open the device check.
        click(open(Config1Activity.class), "imgMenu10_1");
        request("MDT_Init.asmx/Available_Device", "bus_no", "KKA-6060");
        next(CheckDeviceActivity.class);
        app.DeviceHaveBrand2 = false; // the DVR came with no brand list: its spinner has none
        CheckDeviceActivity a = open(CheckDeviceActivity.class);
        type(a, "CD_edEmpID", "0007779");
        click(a, "CD_imgMenu_2");
        request("MDT_USER.asmx/GetUserName", "emp_ID", "0007779");
        until(() -> text(a, "CD_txtUserName").equals("王小明"));
        click(a, "CD_imgMenu_1"); // the check: MDT and DVR pass without a device
        until(() -> text(a, "CD_Result1").equals("OK") && text(a, "CD_Result3").equals("FAIL"));
        assertEquals("MDT FCWS", text(a, "CD_Item1") + " " + text(a, "CD_Item3"));
        click(a, "CD_imgMenu_4");
        // The three DeviceMapping checks are matched one line at a time against the whole log, so
        // the order in which the requests were sent is not tested.
        request("MDT_Init.asmx/DeviceMapping", "type", "MDT", "HasDevice", "true", "normal", "true", "emp_ID", "0007779");
        request("MDT_Init.asmx/DeviceMapping", "Device_ID", "_DVR", "brand", "");
        request("MDT_Init.asmx/DeviceMapping", "Device_ID", "Mobileye_FCWS", "normal", "false");
        next(Config1Activity.class);
    }

    /**
     * Checks in the same voucher twice. The known driver leads to the first security check, and
     * the locked driver ID leads to the alcohol unlock screen instead.
     */
    @Test
    public void tripStartChecksTheVoucherIn() throws Exception {
        TaskMainActivity a = open(TaskMainActivity.class);
        type(a, "edTaskOrder", "V100");
        click(a, "imgMenu1_3", "btnMsgYes_3");
        request("KML/MDT_Voucher.asmx/CheckInVoucher", "BUS_NO", "KKA-6060", "USER_ID", "0007779", "VOUCHER_ID", "V100");
        next(SecurityCheckOneActivity.class);
        app.clsConfig.cfgSD.strDriID = "0005566"; // the stand-in's locked driver: refused
        // A fresh task main screen is built, so that it reads the driver ID changed above.
        click(open(TaskMainActivity.class), "imgMenu1_3", "btnMsgYes_3");
        next(AlcoholUnlockActivity.class);
    }

    @Test
    public void alcoholUnlock() throws Exception {
        // The unlock needs a supervisor, whose ID is typed below and whose name must show before
        // the unlock is confirmed.
        app.clsConfig.cfgSD.strDriID = "0005566"; // locked until the unlock
        AlcoholUnlockActivity a = open(AlcoholUnlockActivity.class);
        type(a, "AUnlock_edEmpID", "0012345");
        click(a, "AUnlock_imgMenu_2");
        request("KML/MDT_USER.asmx/GetUserName", "USER_ID", "0012345");
        until(() -> text(a, "AUnlock_txtUserName").equals("陳小華"));
        click(a, "AUnlock_imgMenu_3", "AUnlock_btnMsgYes");
        request("KML/MDT_Voucher.asmx/UnlockVoucher", "UNLOCK_STATUS", "-1", "UNLOCKER", "0012345");
        // After the unlock, the voucher check-in is sent again for the locked driver, and the trip
        // then goes on to the first security check.
        request("KML/MDT_Voucher.asmx/CheckInVoucher", "BUS_NO", "KKA-6060", "USER_ID", "0005566");
        next(SecurityCheckOneActivity.class);
    }

    /**
     * Goes through the three security check screens; the first item gets "no" and the third screen
     * has a note. The failed item sends the driver to the supervisor unlock, and the trip then
     * goes on to route selection.
     */
    @Test
    public void securityChecksWithAnUnlock() throws Exception {
        click(open(SecurityCheckOneActivity.class), "SCOne_imgMenu_1", "SCOne_boxNo_1_1", "SCOne_imgMenu_3");
        next(SecurityCheckTwoActivity.class);
        click(open(SecurityCheckTwoActivity.class), "SCTwo_imgMenu_1", "SCTwo_imgMenu_3");
        next(SecurityCheckThreeActivity.class);
        SecurityCheckThreeActivity three = open(SecurityCheckThreeActivity.class);
        type(three, "SCThree_editNote", "mirror");
        click(three, "SCThree_imgMenu_1", "SCThree_imgMenu_4", "SCThree_btnMsgYes_1");
        // The expected list is built as "0,1,1,...,1": 18 comma-separated values, of which only
        // the first is 0.
        request("KML/MDT_Bus.asmx/InsertSecurityCheck", "CheckItems", "0" + ",1".repeat(17), "MEMO", "mirror");
        next(SecurityCheckUnlockActivity.class); // item 1 failed: a supervisor unlocks
        SecurityCheckUnlockActivity a = open(SecurityCheckUnlockActivity.class);
        type(a, "SCUnlock_edEmpID", "0012345");
        click(a, "SCUnlock_imgMenu_2");
        // Only the shown name is waited for; the name lookup request itself is not checked here.
        until(() -> text(a, "SCUnlock_txtUserName").equals("陳小華"));
        click(a, "SCUnlock_imgMenu_3", "SCUnlock_btnMsgYes");
        request("KML/MDT_Bus.asmx/InsertSecurityCheck", "BUS_NO", "KKA-6060", "UNLOCKER", "0012345");
        next(TaskSelPathActivity.class);
    }

    @Test
    public void busStatus() throws Exception {
        // Choosing the third radio button and confirming is expected to send BusStatus 2 and to
        // open the trip screen.
        click(open(SetBusStatusActivity.class), "RadioButton3", "BS_imgMenu_3", "btnMsgYes");
        request("Record.asmx/RecordMOTCBusStatus", "bus_no", "KKA-6060", "emp_ID", "0007779", "BusStatus", "2");
        next(TaskOpenActivity.class);
    }

    @Test
    public void fuel() throws Exception {
        AddFuelActivity a = open(AddFuelActivity.class);
        type(a, "edDate", "2026-12-17");
        type(a, "edCap", "50.5");
        type(a, "ed_Money", "1500");
        type(a, "edStation", "Taichung");
        ((Spinner) v(a, "spinner1")).setSelection(1);
        click(a, "imgMenu4_2");
        // The second entry of the spinner, selected above, is expected to arrive as GAS_ID.
        request("MDT_Fuel.asmx/AddFuel", "bus_no", "KKA-6060", "GAS_date", "2026-12-17", "Liter", "50.5",
                "price_total", "1500", "GAS_station", "Taichung", "GAS_ID", "92無鉛");
        next(TaskMainActivity.class);
    }

    @Test
    public void fault() throws Exception {
        // The calling screen is set to the task main screen, and after the report the test expects
        // the fault screen to start TaskMainActivity.
        app.clsActivitySelect.iCurActivity = ClassActivitySelect.iTaskMain;
        FaultActivity a = open(FaultActivity.class);
        click(a, "radio1"); // breakdown, reason 3 of its list
        ((Spinner) v(a, "spinner1")).setSelection(2);
        type(a, "txtNote", "belt");
        click(a, "imgMenu20_3");
        request("BMS/WebService/BusStatus.asmx/BusFault", "BUS_NO", "KKA-6060", "BUS_Drv", "0007779",
                "FW", "中途拋錨", "FWS", "皮帶", "Note", "belt");
        next(TaskMainActivity.class);
    }

    @Test
    public void tpmsSettingSave() throws Exception {
        // Arguments for SerialPeer: one --hex frame for each of the six position codes 12, 13, 21,
        // 22, 23 and 24, followed by --every 0.3 and --loop.
        List<String> acks = new ArrayList<>(); // the sensor module's "ID set" answer per position
        for (String p : "12 13 21 22 23 24".split(" ")) {
            acks.addAll(Arrays.asList("--hex", "5A AA 01 " + p + " 01 00 00 00 FF 00 00 00 00 00 00"));
        }
        acks.addAll(Arrays.asList("--every", "0.3", "--loop"));
        try (SerialPeer peer = new SerialPeer("COM2", acks.toArray(new String[0]))) {
            // The TPMS module is switched on and started before the settings screen opens, so the
            // screen has a running module to write to.
            app.OpenTPMS = true;
            app.clsTPMS.StartTPMS();
            app.TPMSGetBrand = "Pelledor";
            TpmsSettingActivity a = open(TpmsSettingActivity.class);
            for (int i = 1; i <= 6; i++) {
                // The text is built as "1" + i + "00100200300" + i; for i = 1 that is
                // "11001002003001" and for i = 6 it is "16001002003006", the IMEI_1 and IMEI_6
                // values expected below.
                type(a, "EditTpS" + i + "_1", "1" + i + "00100200300" + i);
            }
            click(a, "imageTpSSave");
            request("MDT_Init.asmx/Device_ID_REMAPPING", "bus_no", "KKA-6060", "type", "TPMS",
                    "IMEI_1", "11001002003001", "IMEI_6", "16001002003006");
            // The assertion message is the whole serial log, so a failure shows every frame that
            // was exchanged.
            assertTrue(peer.output(), peer.output().contains("<- 55 AA 01 00 12 01 02 03 01 64 FF FF"));
            next(TpmsActivity.class);
        } finally {
            // Runs even when the test fails: the six sensor IDs are cleared and the EMMC
            // configuration is saved again, so that the typed IDs are not left in the saved
            // configuration.
            app.clsConfig.cfgEMMC.strTPMS1 = app.clsConfig.cfgEMMC.strTPMS2 = app.clsConfig.cfgEMMC.strTPMS3 = "";
            app.clsConfig.cfgEMMC.strTPMS4 = app.clsConfig.cfgEMMC.strTPMS5 = app.clsConfig.cfgEMMC.strTPMS6 = "";
            app.clsConfig.cfgEMMC.SaveConfigEMMC();
        }
    }

    @Test
    public void seatsFromTheTripScreen() throws Exception {
        app.clsVaoucher.cbs[0].str往返 = "F"; // a trip is open
        app.iStationIndex = 0;
        click(open(TaskOpenActivity.class), "imgMenu3_4");
        next(TaskModifyRunsActivity.class);
        // Starts with 30 seats and 10 passengers on voucher 42, so the new seat count of 35 can be
        // seen in the views, in the request and in iBusSeat.
        app.strBusVPK = "42";
        app.clsBusStatus.iBusSeat = 30;
        app.clsBusStatus.iBusPeople = 10;
        TaskModifyRunsActivity a = open(TaskModifyRunsActivity.class);
        click(a, "txtSeat");
        // Each tap is a single ACTION_DOWN passed straight to the activity's onTouchEvent, at a
        // pixel position on the keypad it draws, not sent through the view tree.
        for (int[] key : new int[][] {{600, 240}, {540, 180}, {470, 240}, {600, 300}}) { // C 3 5 OK on the keypad
            a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, key[0], key[1], 0));
        }
        assertEquals("35 25", text(a, "txtSeat") + " " + text(a, "txtPeople"));
        click(a, "imgMenu5_3");
        request("KML/MDT_Voucher.asmx/ModfiyVoucherSeat", "VPK", "42", "Mod_UserID", "0007779", "AVAILABLE_SEAT", "35");
        next(TaskOpenActivity.class);
        assertEquals(35, app.clsBusStatus.iBusSeat);
    }

    /**
     * Opening the trip screen while a staff code is waiting from the DVR screen must not wait on a
     * web service that does not answer.
     */
    @Test
    public void staffCodeLeftByTheDvrScreenDoesNotHoldTheTripScreen() throws Exception {
        app.clsVaoucher.cbs[0].str往返 = "F"; // a trip is open
        open(TaskOpenActivity.class);
        server.close(); // then a web service that answers nothing for 5 s
        java.net.ServerSocket[] silent = new java.net.ServerSocket[1];
        until(() -> {
            try {
                if (silent[0] == null) silent[0] = new java.net.ServerSocket(80, 50, java.net.InetAddress.getLoopbackAddress());
                return true;
            } catch (java.io.IOException e) {
                return false; // the stand-in still has the port
            }
        });
        // Closes the silent socket after 5 s, so that a call to the service, if one is made, ends
        // in an error and does not wait forever.
        new Thread(() -> {
            try {
                Thread.sleep(5000);
                silent[0].close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        app.DVRBarCodeLength = 7; // a staff code scanned on the DVR screen
        app.DVRBarCodeValue = "0012345";
        long start = System.nanoTime();
        open(TaskOpenActivity.class);
        // Opening must take less than 3 s, which is shorter than the 5 s the silent socket stays
        // open.
        assertTrue(System.nanoTime() - start < 3_000_000_000L);
        silent[0].close(); // port 80 free again for the next test's stand-in
    }

    @Test
    public void gettingOffPagesFromTheTripScreen() throws Exception {
        // With one passenger getting off at each of stops S1 to S11, the pages hold S1 to S5, S6
        // to S10 and S11.
        app.clsVaoucher.cbs[0].str往返 = "F"; // a trip is open, at its first stop; stops 1 to 11 have passengers getting off
        app.iStationIndex = 0;
        app.iStationCount = 12;
        for (int i = 1; i < 12; i++) {
            app.clsVaoucher.cbs[i].str站名 = "S" + i;
            app.clsBusStatus.iDownPeople[i] = 1;
        }
        click(open(TaskOpenActivity.class), "txtNextDownNum");
        next(ShowDownPeopleActivity.class);
        ShowDownPeopleActivity one = open(ShowDownPeopleActivity.class);
        assertEquals("S5 1", text(one, "SDP_Station5") + " " + text(one, "SDP_People5"));
        assertEquals(View.VISIBLE, v(one, "SDP_txtMenu_2").getVisibility()); // more after its fifth row
        click(one, "SDP_imgMenu_2");
        next(ShowDownPeoplePageTwoActivity.class);
        ShowDownPeoplePageTwoActivity two = open(ShowDownPeoplePageTwoActivity.class);
        assertEquals("S6 S10", text(two, "SDP2_Station1") + " " + text(two, "SDP2_Station5")); // page one's S5 not again
        click(two, "SDP2_imgMenu_2");
        next(ShowDownPeoplePageThreeActivity.class);
        assertEquals("S11", text(open(ShowDownPeoplePageThreeActivity.class), "SDP3_Station1")); // page two's S10 not again
        // With stop 11 at zero, nothing is left after S10, so the second page is expected to clear
        // isPageThreeOn.
        app.clsBusStatus.iDownPeople[11] = 0; // nothing after page two's fifth row: no page three
        open(ShowDownPeoplePageTwoActivity.class);
        assertFalse(app.isPageThreeOn);
    }

    // ---- helpers --------------------------------------------------------------------------------

    <T extends Activity> T open(Class<T> c) {
        // Builds the activity from an explicit Intent for its class and runs setup, which creates,
        // starts and resumes it, and then returns it without waiting for its background work.
        return Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
    }

    static View v(Activity a, String id) {
        // Looks up the ID by its resource name when the test runs; getIdentifier returns 0 for an
        // unknown name. It is static because PhoneWalkTest also uses it.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static void click(Activity a, String... ids) throws InterruptedException {
        for (String id : ids) {
            // performClick calls the click listener directly, so unlike a touch it does not check
            // whether another view covers this one.
            v(a, id).performClick();
            // The condition is never true, so each click is followed by the full 0.3 wait, which
            // gives the click's posted work time to run.
            SerialPeer.loopUntil(() -> false, 0.3); // its messages
        }
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity a, String id, String text) { ((TextView) v(a, id)).setText(text); }

    static String text(Activity a, String id) { return ((TextView) v(a, id)).getText().toString(); }

    /**
     * Fails the test if the condition has not become true within the 20 limit.
     */
    static void until(BooleanSupplier done) throws InterruptedException { assertTrue(SerialPeer.loopUntil(done, 20)); }

    /** Waits for a request to path carrying these fields (name, value, ...). */
    void request(String path, String... fields) throws Exception {
        // The failure message includes the whole request log, so it shows what was sent instead.
        assertTrue(path + Arrays.toString(fields) + " in\n" + server.requests(), SerialPeer.loopUntil(() -> {
            try {
                // Each line of the log is one request. A line matches only if every name and value
                // pair appears in it as "name": "value" and its path is exactly "/" + path. For
                // example, "bus_no", "KKA-6060" needs "bus_no": "KKA-6060" on the same line. The
                // fields come in pairs; an odd count throws an out-of-bounds error at fields[i +
                // 1].
                return Arrays.stream(server.requests().split("\n")).anyMatch(l -> {
                    for (int i = 0; i < fields.length; i += 2) {
                        if (!l.contains("\"" + fields[i] + "\": \"" + fields[i + 1] + "\"")) return false;
                    }
                    return l.contains("\"path\": \"/" + path + "\"");
                });
            } catch (java.io.IOException e) {
                // The lambda cannot throw a checked exception, so the log's IOException is wrapped
                // in an unchecked one.
                throw new java.io.UncheckedIOException(e);
            }
        }, 20));
    }

    /** Waits for the screen to start the next one. */
    void next(Class<? extends Activity> c) throws InterruptedException {
        assertTrue(started.toString(), SerialPeer.loopUntil(() -> {
            // Each poll takes at most one started intent from the shadow application, and every
            // one it takes is recorded, including intents for screens not being waited for.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null) started.add(i.getComponent().getClassName());
            return started.contains(c.getName());
        }, 20));
        // Removes only one entry for the class, so if the same screen started twice, the second
        // start is still there for a later call.
        started.remove(c.getName());
    }
}
