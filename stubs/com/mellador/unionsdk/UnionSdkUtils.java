// Stand-in for the ad-union SDK (the ad service is not rebuilt here): every ad shows at once and
// is watched to its end; each call is written to Android's log under the tag "UnionSdk".
package com.mellador.unionsdk;

import android.util.Log;

import com.mellador.unionsdk.i.UnionAdCallback;

public class UnionSdkUtils {
    public static final String TAG = "UnionSdk";
    private static final UnionSdkUtils INSTANCE = new UnionSdkUtils();
    private UnionAdCallback callback;

    public static UnionSdkUtils getInstance() {
        return INSTANCE;
    }

    public void registerCallback(UnionAdCallback callback) {
        Log.i(TAG, "registerCallback");
        this.callback = callback;
    }

    public static void showRewardVideo() {
        Log.i(TAG, "showRewardVideo");
        UnionAdCallback c = INSTANCE.callback;
        if (c != null) {
            c.onRewardVideoShow();
            c.onRewardVideoComplete();
            c.onRewardVideoClose();
        }
    }

    public static void showInterstitial() {
        Log.i(TAG, "showInterstitial");
        UnionAdCallback c = INSTANCE.callback;
        if (c != null) {
            c.onInterstitialShow();
            c.onInterstitialClose();
        }
    }

    public static void showFeed() {
        Log.i(TAG, "showFeed");
        UnionAdCallback c = INSTANCE.callback;
        if (c != null) {
            c.onFeedRenderSuccess();
        }
    }

    public static void showSplash() {
        Log.i(TAG, "showSplash");
        UnionAdCallback c = INSTANCE.callback;
        if (c != null) {
            c.onSplashShow();
            c.onSplashClose();
        }
    }

    public static void showBanner() {
        Log.i(TAG, "showBanner");
    }

    public static void removeBanner() {
        Log.i(TAG, "removeBanner");
    }

    public static void removeBanner(String id) {
        Log.i(TAG, "removeBanner " + id);
    }

    public static void UMEvent(String eventId, String json) {
        Log.i(TAG, "UMEvent " + eventId + " " + json);
    }
}
