/*
 * Stand-in runner for tests: starts one of stubs/'s peers (a Python program) as a process, waits
 * for its first line to say it is ready, and collects what it prints.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PeerProcess implements AutoCloseable {
    private final Process process;
    private final StringBuffer output = new StringBuffer();

    PeerProcess(String script, String ready, List<String> arguments) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList("python3", "-u",
                new File(System.getProperty("user.dir"), "../stubs/" + script).getPath()));
        command.addAll(arguments);
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = lines.readLine();
        if (first == null || !first.contains(ready)) {
            throw new IOException(script + " did not start: " + first);
        }
        Thread reader = new Thread(() -> lines.lines().forEach(line -> output.append(line).append('\n')));
        reader.setDaemon(true);
        reader.start();
    }

    /** What the peer printed after its first line. */
    public String output() {
        return output.toString();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
