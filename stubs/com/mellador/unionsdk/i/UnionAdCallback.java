// Stand-in for the ad-union SDK's callback type (the ad service is not rebuilt here).
package com.mellador.unionsdk.i;

public interface UnionAdCallback {
    void onFeedRenderSuccess();

    void onFeedRenderFail();

    void onSplashShow();

    void onSplashClose();

    void onRewardVideoComplete();

    void onRewardVideoClose();

    void onRewardVideoShow();

    void onRewardVideoFail();

    void onInterstitialShow();

    void onInterstitialClose();

    void onInterstitialShowFail();
}
