/*
 * Tests StatSdk end to end under Robolectric: a local HttpServer on the stat port collects every
 * posted body, and each test checks what arrives for a given order of init, onPause, onResume,
 * sendRightNow and release. The singleton is reset by reflection before each test and released
 * after it, so no state carries over. The tests expect one record for each onPause after init,
 * nothing before init, after release or when the config is missing, and a failed send to be
 * retried by the next sendRightNow.
 */
package com.mellador.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatSdkTest {
    /**
     * Filled on the server's thread and polled with timeouts on the test thread, hence a blocking
     * queue.
     */
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void freshSdk() throws Exception {
        Field instance = StatSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static singleton, so getInstance builds a new SDK from the context each test
        // passes.
        instance.set(null, null);
    }

    /** A stat server on the manifest's port that keeps each body it gets. */
    private void startServer() throws Exception {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18181), 0);
        server.createContext("/stat", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            bodies.add(body.toString("UTF-8"));
            // A length of -1 sends no response body; 200 is a 2xx answer, so the SDK drops the
            // delivered records.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        StatSdk.release();
        if (server != null) {
            server.stop(0);
        }
    }

    private void assertOneRecord(String body) throws Exception {
        JSONArray records = new JSONArray(body);
        assertEquals(1, records.length());
        JSONObject record = records.getJSONObject(0);
        assertEquals("fkwkandroid", record.getString("bmsAppName"));
        assertEquals("1.0", record.getString("appVersion"));
        assertEquals("official", record.getString("umChannel"));
        assertEquals("tap", record.getString("channel"));
        // start is the wall-clock time in ms; duration can be 0 when the session opens and closes
        // within the same millisecond.
        assertTrue(record.getLong("start") > 0 && record.getLong("duration") >= 0);
    }

    @Test
    public void initSessionAndSendDeliverOneRecord() throws Exception {
        startServer();
        StatSdk sdk = StatSdk.getInstance(app);
        sdk.init("tap");
        assertTrue(sdk.isInit());
        // init is expected to open a session, so this onPause yields the single record; the
        // session that onResume reopens is never closed and is not sent.
        StatSdk.onPause(app);
        StatSdk.onResume(app);
        sdk.sendRightNow();
        assertOneRecord(bodies.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void nothingIsSentBeforeInitOrAfterRelease() throws Exception {
        startServer();
        StatSdk sdk = StatSdk.getInstance(app);
        // Calls before init must neither queue nor send.
        StatSdk.onResume(app);
        StatSdk.onPause(app);
        sdk.sendRightNow();
        sdk.init("tap");
        StatSdk.onPause(app);
        // release must drop the record queued by the onPause just before, so the later init and
        // send find nothing.
        StatSdk.release();
        assertFalse(sdk.isInit());
        StatSdk.onResume(app);
        StatSdk.onPause(app);
        sdk.sendRightNow();
        sdk.init("tap");
        sdk.sendRightNow();
        // One second is enough here, because a send that was wrongly queued would reach loopback
        // well within that time.
        assertNull(bodies.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void missingConfigLeavesEveryCallIdle() throws Exception {
        startServer();
        // Replacing the assets with the system's hides the app's config, so init must fail and
        // every later call must do nothing.
        StatSdk sdk = StatSdk.getInstance(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        sdk.init("tap");
        assertFalse(sdk.isInit());
        StatSdk.onPause(app);
        sdk.sendRightNow();
        assertNull(bodies.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void recordUnsentWithoutServerGoesWithTheNextSend() throws Exception {
        // No server is running yet, so the first post fails on connect and the record stays
        // queued.
        StatSdk sdk = StatSdk.getInstance(app);
        sdk.init("tap");
        StatSdk.onPause(app);
        sdk.sendRightNow();
        // Waits up to 100 × 100 ms = 10 s for the failure line from the stat log, so the server
        // starts only after the first attempt has failed.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("BmsStat").stream()
                .noneMatch(item -> item.msg.startsWith("发送失败")); i++) {
            Thread.sleep(100);
        }
        startServer();
        sdk.sendRightNow();
        // The retained record goes out with this send, still as exactly one record.
        assertOneRecord(bodies.poll(10, TimeUnit.SECONDS));
    }
}
