package com.pelledor.bms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.FleetServer;
import standin.SerialPeer;

/**
 * On a phone of 360 by 740 dp, from the boot, by touch: each screen within three touches shows
 * every control and text it has with a size and on the screen, and a touch at a control's middle
 * reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {

    @Test
    public void screensWithinThreeTouchesOfTheBootFitAPhone() throws Exception {
        BootTest.deviceStorage();
        try (FleetServer server = new FleetServer("--web-port", "80")) {
            check(Robolectric.buildActivity(MainActivity.class).setup().get());
            touch(next(TaskMainActivity.class), "imgMenu1_2");
            touch(next(AddFuelActivity.class), "imgMenu4_5");
            touch(next(TaskMainActivity.class), "imgMenu1_4");
            touch(next(FaultActivity.class), "imgMenu20_5");
            touch(next(TaskMainActivity.class), "imgMenu1_5");
            touch(next(Config1Activity.class), "imgMenu10_1");
            touch(next(CheckDeviceActivity.class), "CD_imgMenu_5");
            touch(next(Config1Activity.class), "imgMenu10_4");
            Activity main = next(TaskMainActivity.class);
            touch(main, "imgMenu1_3"); // the confirm dialog, then the voucher check-in
            touch(main, "btnMsgYes_3");
            next(SecurityCheckOneActivity.class, AlcoholUnlockActivity.class);
        }
    }

    /** Every control with an id, and every text, that the screen shows has a size and lies on it. */
    static Activity check(Activity a) throws InterruptedException {
        SerialPeer.loopUntil(() -> false, 0.3);
        View root = a.getWindow().getDecorView();
        check(a, root, root);
        return a;
    }

    static void check(Activity a, View root, View v) {
        if (!v.isShown()) return;
        boolean own = v.getId() != View.NO_ID
                ? a.getResources().getResourcePackageName(v.getId()).equals(a.getPackageName())
                : v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (own) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            String name = a.getClass().getSimpleName() + " " + (v.getId() != View.NO_ID
                    ? a.getResources().getResourceEntryName(v.getId()) : ((TextView) v).getText());
            assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
            assertTrue(name + " is off the screen", at[0] >= 0 && at[0] + v.getWidth() <= root.getWidth()
                    && (scrolls(v) || at[1] >= 0 && at[1] + v.getHeight() <= root.getHeight()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(a, root, ((ViewGroup) v).getChildAt(i));
        }
    }

    static boolean scrolls(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView) return true;
        }
        return false;
    }

    /** A finger's tap at the middle of the view, through the window: only a view on top gets it. */
    static void touch(Activity a, String id) throws InterruptedException {
        View v = ScreenJobsTest.v(a, id);
        assertTrue(id + " shows", v.isShown());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        check(a);
    }

    /** The screen started next, one of these, shown and checked. */
    @SafeVarargs
    static Activity next(Class<? extends Activity>... cs) throws Exception {
        Intent[] i = new Intent[1];
        assertTrue("started: " + cs[0].getSimpleName(), SerialPeer.loopUntil(() -> {
            Intent n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (Class<? extends Activity> c : cs) {
                if (n != null && n.getComponent().getClassName().equals(c.getName())) i[0] = n;
            }
            return i[0] != null;
        }, 60));
        return check(Robolectric.buildActivity(
                Class.forName(i[0].getComponent().getClassName()).asSubclass(Activity.class), i[0]).setup().get());
    }
}
