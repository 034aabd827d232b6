/*
 * Checks the crash handler that CoreService sets up: an uncaught exception first leaves a crash
 * log file on external storage and then goes on to the handler that was in place before. Without
 * mounted storage the exception is only passed on.
 */
package com.evtemex.chinapost.app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.services.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * What the recording handler saw, and the crash directory's first file name at that moment;
     * both are filled on the crashing thread and read after join.
     */
    private final List<Throwable> handedOn = new ArrayList<>();
    private final List<String> logsWhenHandedOn = new ArrayList<>();

    @Test
    public void uncaughtExceptionWritesTheCrashFileThenHandsOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The unique id appears both in the crash file's name and in its DeviceID line.
        PreferenceStore.setUniqueId("DEV000000000042", context);
        File crashDir = new File(Environment.getExternalStorageDirectory(), "CPMAS/logs/crash");
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // Installed before CoreService is created, so it is the default handler at that point;
            // the assertions below need the crash to reach it.
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
                handedOn.add(ex);
                String[] names = crashDir.list();
                // Listing the directory inside the handler shows the file exists before the
                // hand-on, not merely after it.
                logsWhenHandedOn.add(names == null || names.length == 0 ? null : names[0]);
            });
            Robolectric.buildService(CoreService.class).create();
            IllegalStateException boom = new IllegalStateException("boom");
            crash(boom);

            // assertSame proves the very exception object is passed on, not a wrapper.
            assertSame(boom, handedOn.get(0));
            String name = logsWhenHandedOn.get(0);
            assertTrue(name, name.matches("Crash_100_DEV000000000042_\\d{14}\\.fy"));
            String log = new String(Files.readAllBytes(new File(crashDir, name).toPath()), StandardCharsets.UTF_8);
            assertTrue(log.contains("Version: 100\nDeviceID: DEV000000000042\n"));
            assertTrue(log.contains("java.lang.IllegalStateException: boom"));

            // Without external storage nothing is written, and the crash still goes on.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            crash(new IllegalStateException("again"));
            assertEquals(2, handedOn.size());
            // Still one file, so the second crash wrote none.
            assertEquals(1, crashDir.list().length);
        } finally {
            // Restores the process-wide default handler so later tests are not routed through this
            // one.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    /**
     * Throws on a new thread, where the exception is uncaught and reaches the default handler;
     * join makes the handler finish before the assertions run.
     */
    private static void crash(RuntimeException ex) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw ex;
        });
        thread.start();
        thread.join();
    }
}
