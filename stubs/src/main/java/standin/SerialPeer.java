/*
 * Device stand-in for tests: runs stubs/serial_peer.py on a pty in a fresh folder that
 * device.serial.dir then names, collects what it prints, and runs the main looper meanwhile.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

public class SerialPeer extends PeerProcess {
    private final Path node;

    /** Starts the peer on port (e.g. "COM2") with serial_peer.py's options, once it is ready. */
    public SerialPeer(String port, String... options) throws IOException {
        this(System.getProperty("device.serial.dir") != null ? System.getProperty("device.serial.dir")
                : Files.createTempDirectory("serial").toString(), port, options);
    }

    private SerialPeer(String dir, String port, String... options) throws IOException {
        super("serial_peer.py", "ready", arguments(dir, port, options));
        System.setProperty("device.serial.dir", dir);
        node = Paths.get(dir, port).toRealPath();
    }

    /** Whether this process holds the port's node open. */
    public boolean heldOpen() throws IOException {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(node);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    private static List<String> arguments(String dir, String port, String... options) {
        List<String> all = new ArrayList<>(Arrays.asList(dir, port));
        all.addAll(Arrays.asList(options));
        return all;
    }

    /** Whether job, run on a thread of its own, returns within seconds. */
    public static boolean returnsWithin(Runnable job, double seconds) throws InterruptedException {
        Thread thread = new Thread(job);
        thread.start();
        thread.join((long) (seconds * 1000));
        return !thread.isAlive();
    }

    /** Runs the main looper, in step with the clock, until done holds or seconds pass. */
    public static boolean loopUntil(BooleanSupplier done, double seconds) throws InterruptedException {
        for (long step = 0; step < seconds * 10 && !done.getAsBoolean(); step++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }
}
