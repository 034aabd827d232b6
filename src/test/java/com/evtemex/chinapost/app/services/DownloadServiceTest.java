/*
 * Drives DownloadService under Robolectric while StubServer serves the files. Each request Intent
 * carries a url, an index and a callback action, and the service answers with a local broadcast
 * that carries a file name and the same index. setUp starts the server and marks external storage
 * as mounted. It also registers a receiver that collects every MEDIA_READY broadcast into
 * callbacks, which both tests read. One test runs a full start through Robolectric's service
 * controller; the other calls onHandleIntent directly.
 */
package com.evtemex.chinapost.app.services;

import static host.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import backend.StubServer;

import com.evtemex.chinapost.app.util.CacheFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private static final String BASE = "https://appstore.example:9710/img/";
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the receiver registered in setUp. JUnit builds a new instance for each test,
     * so every test starts with this list empty.
     */
    private final List<Intent> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start();
        // The cached file is resolved under the external storage directory, so storage is marked
        // mounted before any request runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                callbacks.add(intent);
            }
        }, new IntentFilter("MEDIA_READY"));
    }

    @Test
    public void mediaIsFetchedIntoTheCacheAndTheCallbackCarriesItsNameAndIndex() throws Exception {
        // startService only records the Intent in the shadow application. The loop picks out the
        // DownloadService Intent, and startCommand on the built service is what runs the download.
        context.startService(request(BASE + "news-1.png", 2));
        Intent started = shadowOf(context).getNextStartedService();
        while (!DownloadService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(context).getNextStartedService(); // past CPApp's own start of CoreService
        }
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // The broadcast comes from the service's own work, so the test polls until the receiver
        // has recorded one.
        waitFor(() -> !callbacks.isEmpty());

        // The callback gives only a file name. Joined with CPMAS/cache, it must equal the path
        // CacheFiles derives from the URL, and its bytes must equal the server's copy on disk.
        File cached = new File(Environment.getExternalStorageDirectory(), "CPMAS/cache/" + callbacks.get(0).getStringExtra("filename"));
        assertEquals(CacheFiles.getCacheFile(BASE + "news-1.png"), cached);
        assertEquals(2, callbacks.get(0).getIntExtra("index", -1));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/img/news-1.png")),
                Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void badArgumentsLogAnErrorMissingFilesAnswerNothingCachedFilesAreReused() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // A null url and an index of -1 are each rejected with the same message under the
        // DownloadService tag, so exactly two such log entries are expected.
        service.onHandleIntent(request(null, 1));
        service.onHandleIntent(request(BASE + "news-2.png", 1).putExtra("index", -1));
        assertEquals(2, ShadowLog.getLogsForTag("DownloadService").stream().filter(l -> l.msg.equals("参数错误.")).count());

        // A URL the server lacks leaves no cache file behind. It also sends no callback, which the
        // single-callback check below relies on.
        service.onHandleIntent(request(BASE + "none.png", 0));
        assertFalse(CacheFiles.getCacheFile(BASE + "none.png").exists());

        File kept = CacheFiles.getCacheFile(BASE + "gone.png"); // not on the server: only the cache has it
        Files.write(kept.toPath(), new byte[] { 1, 2, 3 });
        service.onHandleIntent(request(BASE + "gone.png", 4));
        // Idling the main looper delivers any pending local broadcast before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callbacks.size());
        assertEquals(kept.getName(), callbacks.get(0).getStringExtra("filename"));
        assertEquals(4, callbacks.get(0).getIntExtra("index", -1));
        // The cached copy is answered with and kept in place, not deleted or refetched.
        assertTrue(kept.exists());
    }

    /**
     * The callback action matches the filter registered in setUp, so every answer to these
     * requests lands in callbacks.
     */
    private Intent request(String url, int index) {
        return new Intent(context, DownloadService.class)
                .setAction("com.wisentsoft.chinapost.android.action.ACTION_MSG_MEDIA_REQUEST")
                .putExtra("url", url).putExtra("index", index).putExtra("EXTRA_CALLBACK_ACTION", "MEDIA_READY");
    }
}
