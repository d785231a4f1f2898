package com.gardanor.twistsecret;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in server on the app's ws_endpoint port, started once for the test run,
 * and a wait for what the app does on its own threads.
 */
public class StandIn {

    private static boolean sStarted;

    public static synchronized void start() throws IOException {
        if (!sStarted) {
            try {
                new StandInServer(Paths.get("stubs/server/data.json")).start(StandInServer.DEFAULT_PORT);
            } catch (BindException e) {
                // Already serving for this run.
            }
            sStarted = true;
        }
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
