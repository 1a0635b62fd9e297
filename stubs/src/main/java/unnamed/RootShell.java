/* Stand-in for libsuperuser's Shell (not served): runs real shell processes with the JDK. Where no su exists, starting one fails and the code's "no root" path runs. The setting screencast.su names the command that stands for su. */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootShell {
    /** Commands whose output shows a working (root) shell. */
    public static final String[] availableTestCommands = {"echo -BOC-", "id"};

    public static class ShellDeadException extends Exception {
        public ShellDeadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Runs the commands in a new shell process and returns its output lines, or null when it cannot run. */
    public static List<String> run(String shell, String[] commands, String[] environment, boolean wantStderr) {
        try {
            List<String> output = new ArrayList<>();
            execute(shell, Arrays.asList(commands), environment, wantStderr, output, null);
            return output;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** True when the test commands ran: "-BOC-" came back and, when root is asked for, uid 0. */
    public static boolean parseAvailableResult(List<String> result, boolean checkForRoot) {
        if (result == null) {
            return false;
        }
        boolean echoSeen = false;
        for (String line : result) {
            if (line.contains("uid=")) {
                return !checkForRoot || line.contains("uid=0");
            }
            if (line.contains("-BOC-")) {
                echoSeen = true;
            }
        }
        return echoSeen && !checkForRoot;
    }

    private static int execute(String shell, List<String> commands, String[] environment, boolean mergeStderr,
                               List<String> stdout, List<String> stderr) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(shell.replaceFirst("^su", System.getProperty("screencast.su", "su")).split(" ")).redirectErrorStream(mergeStderr);
        if (environment != null) {
            for (String variable : environment) {
                int equals = variable.indexOf('=');
                if (equals > 0) {
                    builder.environment().put(variable.substring(0, equals), variable.substring(equals + 1));
                }
            }
        }
        Process process = builder.start();
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String command : commands) {
                in.write(command + "\n");
            }
            in.write("exit\n");
        }
        Thread errors = null;
        if (!mergeStderr) {
            errors = new Thread(() -> collect(new BufferedReader(new InputStreamReader(process.getErrorStream())), stderr));
            errors.start();
        }
        collect(new BufferedReader(new InputStreamReader(process.getInputStream())), stdout);
        if (errors != null) {
            errors.join();
        }
        return process.waitFor();
    }

    private static void collect(BufferedReader reader, List<String> lines) {
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                if (lines != null) {
                    lines.add(line);
                }
            }
        } catch (IOException ignored) {
        }
    }

    public static class SuHelper {
        /** The su command for a user id, in a SELinux context when one is given. */
        public static String shell(int uid, String context) {
            String command = "su";
            if (context != null && !context.isEmpty()) {
                command += " --context " + context;
            }
            return uid > 0 ? command + " " + uid : command;
        }
    }

    public static class PoolEntry {
        public final String shell;

        PoolEntry(String shell) {
            this.shell = shell;
        }
    }

    public static class ShellPool {
        public static final PoolEntry suEntry = new PoolEntry("su");

        public static PooledShell get(String shell) {
            return new PooledShell(shell);
        }
    }

    /** A shell taken from the pool; each run starts its process, which ends with the commands. */
    public static class PooledShell {
        private final String shell;

        PooledShell(String shell) {
            this.shell = shell;
        }

        public int run(List<String> commands, List<String> stdout, List<String> stderr, boolean wantStderr) throws ShellDeadException {
            try {
                return execute(shell, commands, null, wantStderr, stdout, stderr);
            } catch (IOException | InterruptedException e) {
                throw new ShellDeadException("shell " + shell + " is not available", e);
            }
        }

        public void close() {
        }
    }
}
