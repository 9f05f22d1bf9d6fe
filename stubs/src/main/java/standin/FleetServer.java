/*
 * Server stand-in for tests: runs stubs/fleet_server.py's HTTP part on its usual ports (the web
 * port, 80, only when the options name it), with the hosts file that the JVM's jdk.net.hosts.file
 * names (so the fleet's names reach it) and its request log in a fresh folder.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FleetServer extends PeerProcess {
    private final Path log;

    public FleetServer(String... options) throws IOException {
        this(Files.createTempDirectory("fleet").resolve("http.log"), options);
    }

    private FleetServer(Path log, String... options) throws IOException {
        super("fleet_server.py", "listening", arguments(log, options));
        this.log = log;
    }

    private static List<String> arguments(Path log, String... options) {
        List<String> all = new ArrayList<>(Arrays.asList("--log", log.toString(),
                "--write-hosts", System.getProperty("jdk.net.hosts.file"), "--web-port", "0"));
        all.addAll(Arrays.asList(options));
        return all;
    }

    /** The requests so far, one JSON line each. */
    public String requests() throws IOException {
        return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
    }
}
