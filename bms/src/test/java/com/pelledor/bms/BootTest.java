/*
 * Boots the app through MainActivity while a FleetServer answers, and collects every screen the
 * boot starts until TaskMainActivity appears. It then checks what the boot left behind: the step
 * colours, the finished boot screen, the loaded route file, the DeviceBoot request and the
 * settings expected afterwards. deviceStorage() runs before the activity is built, so the sample
 * route file is already on the device path.
 */
package com.pelledor.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standin.FleetServer;
import standin.SerialPeer;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootRunsItsStepsAndEndsOnTheMainTaskScreen() throws Exception {
        deviceStorage();
        try (FleetServer server = new FleetServer()) {
            MainActivity boot = Robolectric.buildActivity(MainActivity.class).setup().get();
            List<String> started = new ArrayList<>();
            assertTrue(SerialPeer.loopUntil(() -> {
                // getNextStartedActivity pops one intent per call and returns null when none is
                // queued, so each poll records at most one new screen and keeps the earlier ones.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) started.add(next.getComponent().getClassName());
                return started.contains(TaskMainActivity.class.getName());
            }, 60));
            // every step greyed, the last line highlighted
            assertEquals(Color.rgb(187, 187, 187), ((TextView) boot.findViewById(R.id.txtINI_6)).getCurrentTextColor());
            assertEquals(Color.rgb(255, 216, 0), ((TextView) boot.findViewById(R.id.txtINI_7)).getCurrentTextColor());
            assertTrue(boot.isFinishing());
            GlobalVariable global = (GlobalVariable) RuntimeEnvironment.getApplication();
            assertTrue(global.clsSTA.isLoadSta);
            // a station file without its banner section still gives its routes
            List<String> lines = Files.readAllLines(new File("/mnt/sdcard/BMS/Readysta.STA").toPath(), Charset.forName("Big5"));
            Files.write(new File("/mnt/sdcard/BMS/Readysta.STA").toPath(), lines.subList(lines.indexOf("[0123]"), lines.size()),
                    Charset.forName("Big5"));
            assertTrue(new TceSTA(global).LoadStaFile());
            assertTrue(server.requests(), server.requests().contains("MDT_Init.asmx/DeviceBoot"));
            assertEquals("10.199.0.2", global.clsSocket.ServerIP);
            assertTrue(global.OpenTPMS);
        }
    }

    /** The device's storage with the sample route file, which only the operator has. */
    static void deviceStorage() throws IOException {
        File sd = new File("/mnt/sdcard/BMS");
        sd.mkdirs();
        new File("/mnt/local_storage").mkdirs();
        // The relative source path is resolved against the working directory, and REPLACE_EXISTING
        // lets repeated runs overwrite the copy.
        Files.copy(new File("../stubs/device/Readysta.STA").toPath(), new File(sd, "Readysta.STA").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }
}
