/*
 * Opens each screen in a table from an explicit Intent and checks that the screen stays open and
 * shows each of the views listed for it. Each row gives a screen's class name and a
 * space-separated list of view ID names; the constructor splits the list, and the runner runs the
 * single test once per row. Except for the boot screen, the test first runs InitBMS and opens a
 * trip, as the boot screen would, and then builds the activity and looks up each view by its
 * resource name.
 */
package com.pelledor.bms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Each screen opens from its Intent and shows the views named for it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Names each run after the screen in the row's first column.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // The first column is a class name in com.pelledor.bms, and the second is the list of ID
        // names; both are used only as text until the test resolves them.
        return Arrays.asList(new Object[][] {
            {"MainActivity", "txtINI_1 txtINI_7"},
            {"Config1Activity", "imgConnect_10 edUserID edBusNo imgMenu10_4"},
            {"CheckDeviceActivity", "CD_imgConnect CD_edEmpID CD_imgMenu_1 CD_imgMenu_5"},
            {"AlcoholUnlockActivity", "AUnlock_imgConnect AUnlock_edEmpID AUnlock_imgMenu_2"},
            {"SecurityCheckUnlockActivity", "SCUnlock_imgConnect SCUnlock_edEmpID SCUnlock_imgMenu_2"},
            {"SecurityCheckOneActivity", "SCOne_boxYes_1 SCOne_boxNo_7_1 SCOne_imgMenu_3"},
            {"SecurityCheckTwoActivity", "SCTwo_boxYes_1 SCTwo_boxNo_7_1 SCTwo_imgMenu_3"},
            {"SecurityCheckThreeActivity", "SCThree_boxYes_1 SCThree_editNote SCThree_imgMenu_4"},
            {"SetBusStatusActivity", "RadioButton1 RadioButton10 BS_imgMenu_3"},
            {"AddFuelActivity", "edDate spinner1 edCap imgMenu4_2"},
            {"FaultActivity", "radioGroup1 spinner1 txtNote imgMenu20_3"},
            {"TaskModifyRunsActivity", "txtPeople txtSeat imgMenu5_3"},
            {"ShowDownPeopleActivity", "SDP_imgMenu_2 SDP_imgMenu_5"},
            {"ShowDownPeoplePageTwoActivity", "SDP2_imgMenu_1 SDP2_imgMenu_5"},
            {"ShowDownPeoplePageThreeActivity", "SDP3_imgMenu_1 SDP3_imgMenu_5"},
            {"SosChoiceActivity", "Init_button Continue_button Sos_imgMenu_5"},
            {"TaskOpenActivity", "imgConnect_3 txtSeat_3 imgMenu3_1 imgMenu3_5"},
            {"TaskCloseActivity", "imgConnect_6 TC_Paper1Num imgMenu6_3"},
            {"TaskCloseUnusualActivity", "RadioButton1 editNote imgMenu7_3"},
            {"TpmsActivity", "textTpSelect1 textTp6_3 imageTpReturn"},
            {"TpmsSettingActivity", "EditTpS1_1 listView1 imageTpSSave"},
            {"DvrActivity", "CameraSurView"},
            {"TaskMainActivity", "imgConnect_1 edTaskOrder imgMenu1_3"},
            {"TaskSelPathActivity", "TaskSelPath_Route TaskSelPath_Direction TaskSelPath_Go"},
            {"SosActivity", "Button01 Button02 Button03 imgMenu21_5"},
            {"SosFaultActivity", "radioButton1 radioButton12 imgMenu23_3"},
            {"AccidentActivity", "radio0 txtCarCount rdMyCar_0 imgMenu22_3"},
        });
    }

    private final String screen;
    /**
     * The view ID names, split on single spaces, so two spaces in a row would give an empty name
     * that cannot be found.
     */
    private final String[] views;

    public ScreensTest(String screen, String views) {
        this.screen = screen;
        this.views = views.split(" ");
    }

    @Test
    public void opensAndShowsItsViews() throws Exception {
        GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
        // The boot screen is opened without this set-up, because it runs InitBMS itself.
        if (!screen.equals("MainActivity")) { // the boot screen's InitBMS has run, and a trip is open
            app.InitBMS(app);
            app.clsVaoucher.cbs[0].str往返 = "F";
            app.iStationIndex = 0;
        }
        // A misspelled screen name fails here with ClassNotFoundException, before any activity is
        // built.
        Class<? extends Activity> cls = Class.forName("com.pelledor.bms." + screen).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
        // Fails a screen that calls finish while it is being set up, for example because of
        // missing state.
        assertFalse(screen + " finished", activity.isFinishing());
        for (String name : views) {
            // An unknown name gives ID 0, so the view is not found and the assertNotNull below
            // fails, naming the screen and the view.
            View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            assertNotNull(screen + " has " + name, view);
            // A view that exists but is hidden, or whose parent is hidden, fails this check.
            assertTrue(screen + " shows " + name, view.isShown());
        }
    }
}
