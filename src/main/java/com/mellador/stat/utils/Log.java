/*
 * A static helper that the stat core uses to write through android.util.Log with the tag BmsStat.
 */
package com.mellador.stat.utils;

/**
 * The stat module's log: every line goes to Android's log at error level under one tag.
 */
public class Log {
    private static final String TAG = "BmsStat";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
