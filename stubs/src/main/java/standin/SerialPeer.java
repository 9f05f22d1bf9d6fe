/*
 * Device stand-in for tests: runs stubs/serial_peer.py on a pty in a fresh folder that
 * device.serial.dir then names, collects what it prints, and runs the main looper meanwhile.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

public class SerialPeer implements AutoCloseable {
    private final Process process;
    private final StringBuffer output = new StringBuffer();

    /** Starts the peer on port (e.g. "COM2") with serial_peer.py's options, once it is ready. */
    public SerialPeer(String port, String... options) throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("serial").toFile();
        File script = new File(System.getProperty("user.dir"), "../stubs/serial_peer.py");
        List<String> command = new ArrayList<>(Arrays.asList("python3", "-u", script.getPath(), dir.getPath(), port));
        command.addAll(Arrays.asList(options));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = lines.readLine();
        if (first == null || !first.contains("ready")) {
            throw new IOException("serial peer did not start: " + first);
        }
        System.setProperty("device.serial.dir", dir.getPath());
        Thread reader = new Thread(() -> lines.lines().forEach(line -> output.append(line).append('\n')));
        reader.setDaemon(true);
        reader.start();
    }

    /** What the peer printed: "->" lines it sent, "<-" lines the program wrote. */
    public String output() {
        return output.toString();
    }

    /** Runs the main looper, in step with the clock, until done holds or seconds pass. */
    public static boolean loopUntil(BooleanSupplier done, double seconds) throws InterruptedException {
        for (long step = 0; step < seconds * 10 && !done.getAsBoolean(); step++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
