/*
 * Lazily creates one process-wide instance that wraps a core object of class e, and gates calls
 * into it on a static initialized flag. init reads bmsAppName and UMChannel from the
 * UnionConfig.json asset and takes versionName from PackageManager. It passes these with the
 * channel argument to the core, sets the flag and runs onResume straight away. Until init
 * succeeds, sendRightNow, onResume and onPause do nothing. release calls the core's e() and clears
 * the flag.
 */
package com.mellador.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mellador.stat.core.d;
import com.mellador.stat.core.e;
import com.mellador.stat.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class StatSdk {
    private static volatile StatSdk instance;
    private Context context;
    private static boolean initialized = false;
    /**
     * These are static so the static onResume and onPause can use them. statCore stays null until
     * the first getInstance.
     */
    private static d statCore;

    private StatSdk(Context context, d core) {
        this.context = context;
        statCore = core;
    }

    public void sendRightNow() {
        if (initialized) {
            if (statCore != null) {
                Log.e("立即发送==============");
                statCore.d();
            }
        }
    }

    public boolean isInit() {
        return initialized;
    }

    public void init(String channel) {
        try {
            // Failure to open or parse the asset, a missing key or a package lookup error lands in
            // the catch. The flag then stays false, and later gated calls do nothing.
            InputStream is = context.getAssets().open("UnionConfig.json");
            String inFileStr = readAssetText(is);
            JSONObject bmsObject = new JSONObject(inFileStr);
            String bmsAppName = bmsObject.getString("bmsAppName");
            String umChannel = bmsObject.getString("UMChannel");
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            String appVersion = packageInfo.versionName;
            statCore.a(bmsAppName, appVersion, umChannel, channel);
            initialized = true;
            // Runs after the flag is set, because onResume checks it.
            onResume(context);
            Log.e("初始化BMS统计成功");
        } catch (Exception e) {
            Log.e("初始化BMS统计失败");
            e.printStackTrace();
        }


    }

    private String readAssetText(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuffer buffer = new StringBuffer("");
        try {
            // readLine strips line breaks, so the lines are joined with no separators.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } finally {
            // finally closes the reader, and through it the asset stream, even when reading
            // throws.
            reader.close();
        }
        return buffer.toString();
    }

    public static void onResume(Context context) {

        Log.e("bms stat....onResume,===" + initialized);
        if (initialized) {
            if (statCore != null) {
                statCore.a(context);
            }
        }
    }

    public static void onPause(Context context) {
        Log.e("bms stat....onPause,===" + initialized);
        if (initialized) {
            if (statCore != null) {
                statCore.b(context);
            }

        }
    }

    /**
     * Double-checked locking on a volatile field creates the instance at most once. The first
     * caller's Context is kept, and later arguments are ignored.
     */
    public static StatSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (StatSdk.class) {
                if (instance == null) {
                    instance = new StatSdk(context, new e(context));
                }
            }
        }
        return instance;
    }

    public static void release() {
        // Does nothing if getInstance was never called. The instance itself is kept after release.
        if (statCore != null) {
            statCore.e();
            initialized = false;
        }
    }
}
