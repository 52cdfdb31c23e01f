package org.evvivex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class ProcessUtils {

    /**
     * Drains the process's standard output and standard error into the given streams on
     * background threads while the process runs, so that a full pipe cannot block it.
     */
    public static void redirectOutputStreams(Process process, PrintStream stdout, PrintStream stderr) {
        // Each stream gets its own thread, so a full error pipe cannot stall reading standard
        // output.
        redirect(process.getInputStream(), stdout);
        redirect(process.getErrorStream(), stderr);
    }

    private static void redirect(InputStream in, PrintStream out) {
        Thread thread = new Thread(() -> {
            // The process stream is closed here; out is only flushed and stays open for the
            // caller.
            try (in) {
                in.transferTo(out);
            } catch (IOException e) {
                out.println("Could not read process output: " + e.getMessage());
            }
            out.flush();
        });
        // Daemon threads do not keep the JVM alive once the program ends.
        thread.setDaemon(true);
        thread.start();
    }
}
