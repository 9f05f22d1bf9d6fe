/*
 * Host stand-in: starts one Activity of a module under Robolectric, runs the main looper for the
 * given seconds with the given actions (starting the screens and services the program asks for),
 * prints the program's log and, at the end, the Activity showing with the text (and its colour)
 * and visibility of its views. Started by stubs/start (see README).
 *
 * Arguments: ACTIVITY SECONDS [T:ACTION ...], an action at second T being key=CODE (a press),
 * longkey=CODE (held for a second, with the repeats Android sends), click=ID, type=ID=TEXT,
 * pick=ID=POSITION (ID: a view's id name) or open=ACTIVITY (started from the screen showing, as a
 * launcher would).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

public class Start {

    public static void main(String[] args) {
        System.setProperty("start.activity", args[0]);
        System.setProperty("start.seconds", args[1]);
        System.setProperty("start.actions", String.join("\n", java.util.Arrays.copyOfRange(args, 2, args.length)));
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.out;
            // a touch screen: the window starts in touch mode, so no view takes the first key as focus
            ((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                    .getMethod("getInstrumentation").invoke(null)).setInTouchMode(true);
            start(new Intent().setClassName(RuntimeEnvironment.getApplication(), System.getProperty("start.activity")));
            String[] actions = System.getProperty("start.actions").isEmpty() ? new String[0] : System.getProperty("start.actions").split("\n");
            boolean[] done = new boolean[actions.length];
            long steps = Math.round(Double.parseDouble(System.getProperty("start.seconds")) * 10);
            for (long step = 1; step <= steps; step++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (int i = 0; i < actions.length; i++) {
                    String[] at = actions[i].split(":", 2);
                    if (!done[i] && Double.parseDouble(at[0]) * 10 <= step) {
                        done[i] = true;
                        act(screens.peek().get(), at[1]);
                    }
                }
                follow();
            }
            Activity shown = screens.peek().get();
            System.out.println("showing: " + shown.getClass().getName());
            print(shown, shown.getWindow().getDecorView());
        }

        private void start(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(Robolectric.buildActivity(cls, intent).setup());
        }

        /** Starts the services and the Activity the program asked for, and goes back from a finished one. */
        private void follow() throws ClassNotFoundException {
            // Each 100 ms step takes at most one queued Activity intent and at most one queued
            // service intent, so any further intents wait for later steps, a delay that Android
            // itself does not add.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                try {
                    Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    System.out.println("service: " + cls.getName());
                    // Each started service intent builds a new service instance, runs its onCreate
                    // and passes start id 1, unlike Android, which keeps one instance of a running
                    // service, calls onCreate only once and gives each later start a rising start
                    // id.
                    Robolectric.buildService(cls, service).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    System.out.println("service not on this device: " + service.getComponent().getClassName());
                }
            }
            if (next != null && next.getComponent() != null) {
                System.out.println("start: " + next.getComponent().getClassName());
                screens.peek().pause().stop();
                start(next);
            } else if (screens.peek().get().isFinishing()) {
                screens.pop().pause().stop().destroy();
                if (!screens.isEmpty()) {
                    screens.peek().restart().resume();
                }
            }
            if (screens.isEmpty()) {
                throw new AssertionError("every screen finished");
            }
        }

        private void act(Activity activity, String action) {
            System.out.println("action: " + action);
            String[] p = action.split("=", 3);
            if (p[0].equals("open")) {
                activity.startActivity(new Intent().setClassName(activity, p[1]));
                return;
            }
            if (p[0].equals("key") || p[0].equals("longkey")) {
                int code = Integer.parseInt(p[1]);
                long down = SystemClock.uptimeMillis(), up = down;
                activity.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
                if (p[0].equals("longkey")) { // held 1 s: repeats after the repeat timeout, then one every repeat delay
                    up = down + 1000;
                    long at = down + ViewConfiguration.getKeyRepeatTimeout();
                    for (int repeat = 1; at < up; repeat++, at += ViewConfiguration.getKeyRepeatDelay()) {
                        activity.dispatchKeyEvent(new KeyEvent(down, at, KeyEvent.ACTION_DOWN, code, repeat, 0,
                                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, repeat == 1 ? KeyEvent.FLAG_LONG_PRESS : 0));
                    }
                }
                activity.dispatchKeyEvent(new KeyEvent(down, up, KeyEvent.ACTION_UP, code, 0));
                return;
            }
            View view = activity.findViewById(activity.getResources().getIdentifier(p[1], "id", activity.getPackageName()));
            switch (p[0]) {
                case "click": view.performClick(); break;
                case "type": ((TextView) view).setText(p[2]); break;
                case "pick": ((AdapterView<?>) view).setSelection(Integer.parseInt(p[2])); break;
                default: throw new IllegalArgumentException(action);
            }
        }

        private void print(Activity activity, View view) {
            String name = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : null;
            boolean text = view instanceof TextView;
            if (name != null || text) {
                String state = view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
                Object shows = text ? ((TextView) view).getText()
                        : view instanceof AdapterView ? ((AdapterView<?>) view).getSelectedItem() : "";
                String colour = text ? String.format(" #%06X", ((TextView) view).getCurrentTextColor() & 0xFFFFFF) : "";
                System.out.println("  " + (name == null ? "-" : name) + " " + view.getClass().getSimpleName() + " " + state + colour + " \"" + shows + "\"");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(activity, ((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
