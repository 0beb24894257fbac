/*
 * Collects one JSON record per session, opened by a(Context) and closed by b(Context), into a
 * queue, and d() posts a snapshot of that queue from one background thread to the URL in the
 * manifest meta-data BMS_STAT_URL. The caller's thread and the sender thread share the queue, so
 * both lock on the list itself. Call a(String, ...) first, or the records carry null identity
 * fields. Records leave the queue only after a 2xx answer or through e(), so a failed post is
 * retried by the next d().
 */
package com.mellador.stat.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mellador.stat.utils.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues one record a session and posts the queue as a JSON array to the stat server, whose
 * address is the manifest's BMS_STAT_URL meta-data. Records stay queued until the server takes
 * them with a 2xx.
 */
public class e implements d {
    /**
     * Records waiting to be posted; every read and write locks this list, because post() removes
     * records from the sender thread.
     */
    private final List<JSONObject> queue = new ArrayList<>();
    /**
     * A single thread, so posts run one at a time in the order d() queued them.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private String url;
    private String bmsAppName;
    private String appVersion;
    private String umChannel;
    private String channel;
    /**
     * Zero means no open session; b() relies on this to ignore a close that has no matching
     * a(Context).
     */
    private long sessionStart;

    public e(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the key is absent, url stays null and d() never posts; if the manifest has no
            // meta-data bundle, the exception is caught and only logged.
            url = info.metaData.getString("BMS_STAT_URL");
        } catch (Exception ex) {
            Log.e("BMS_STAT_URL缺失");
        }
    }

    @Override
    public void a(String bmsAppName, String appVersion, String umChannel, String channel) {
        this.bmsAppName = bmsAppName;
        this.appVersion = appVersion;
        this.umChannel = umChannel;
        this.channel = channel;
    }

    @Override
    public void a(Context context) {
        // Calling this again before b() restarts the session instead of queuing one.
        sessionStart = System.currentTimeMillis();
    }

    @Override
    public void b(Context context) {
        if (sessionStart == 0) {
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("bmsAppName", bmsAppName);
            record.put("appVersion", appVersion);
            record.put("umChannel", umChannel);
            record.put("channel", channel);
            record.put("start", sessionStart);
            // For example, a session opened at 1000 and closed at 4500 gives start 1000 and
            // duration 3500 ms.
            record.put("duration", System.currentTimeMillis() - sessionStart);
            synchronized (queue) {
                queue.add(record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reset even when building the record failed, so a repeated b() adds nothing.
        sessionStart = 0;
    }

    @Override
    public void d() {
        final List<JSONObject> records;
        synchronized (queue) {
            // The copy is taken under the lock, so the sender thread works on a fixed list while
            // callers keep adding records.
            records = new ArrayList<>(queue);
        }
        // With no url, records stay queued; they are neither dropped nor sent.
        if (records.isEmpty() || url == null) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                post(records);
            }
        });
    }

    private void post(List<JSONObject> records) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // The body is the whole snapshot as one JSON array, one object per session.
            out.write(new JSONArray(records).toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            // Integer division keeps only 200–299: 204/100 is 2, while 302/100 is 3.
            if (code / 100 == 2) {
                synchronized (queue) {
                    // removeAll matches with equals, which org.json's JSONObject does not
                    // override, so only these exact objects are removed; records added during the
                    // post stay queued.
                    queue.removeAll(records);
                }
                Log.e("发送成功 " + records.size());
                return;
            }
            // On a non-2xx answer or an exception the records stay queued for the next d().
            Log.e("发送失败 " + code);
        } catch (Exception ex) {
            Log.e("发送失败 " + ex);
        }
    }

    @Override
    public void e() {
        synchronized (queue) {
            // Drops every unsent record and any open session.
            queue.clear();
        }
        sessionStart = 0;
    }
}
