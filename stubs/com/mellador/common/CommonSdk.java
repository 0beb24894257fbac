// Stand-in for the maker's privacy and real-name SDK (the sign-in service is not rebuilt here):
// the user accepts privacy at once, and nobody is verified.
package com.mellador.common;

import android.util.Log;

import com.mellador.common.callback.PrivacyCallback;

public class CommonSdk {
    public static final String TAG = "CommonSdk";

    public static void registerCallback(PrivacyCallback callback) {
        Log.i(TAG, "registerCallback");
        callback.onPrivacyAccept();
    }

    public static void showAuth() {
        Log.i(TAG, "showAuth");
    }

    public static boolean isUserAuth() {
        return false;
    }

    public static int getUserAge() {
        return 0;
    }
}
