/*
 * Hosts the Unity player as the activity's whole content view and forwards lifecycle, input and
 * memory events to it. It also links the game to ad, Umeng analytics, vibration and real-name SDK
 * calls. Ad callbacks are registered only after CommonSdk reports that the privacy terms were
 * accepted. request takes a JSON command whose integer type indexes FuncType, and getConfig takes
 * a ConfigType index. Ad outcomes and init results go back as JSON through SendMsgToUnity to the
 * game object named by the Listener command, and they are dropped until that name is set.
 */
package com.mellador.fkwkdy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.mellador.common.CommonSdk;
import com.mellador.common.callback.PrivacyCallback;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.UnionAdCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    /**
     * Time in ms of the last back press that showed the exit toast. Because it starts at 0, the
     * first back press always shows the toast: currentTimeMillis minus 0 is far above 2000.
     */
    private long firstTime = 0;
    private String mPlayingRewardAdId;//正在加载的广告ID
    private String[] mRewardIds = {"YOUR_REWARD_AD_ID_1", "YOUR_REWARD_AD_ID_2"};
    private String[] mForceIds = {"YOUR_INTERSTITIAL_AD_ID_1", "YOUR_INTERSTITIAL_AD_ID_2"};
    /**
     * Each entry is passed to UnionSdkUtils.removeBanner when the activity is destroyed.
     */
    private String[] mBannerIds = {"YOUR_BANNER_AD_ID_1", "YOUR_BANNER_AD_ID_2"};
    private String mSplashId = "";
    private String mFeedId = "";
    /**
     * Set by the Listener request. SendMsgToUnity sends nothing while this is null or empty.
     */
    private String mListenerGOName;//回调监听对象名
    /**
     * Set true by onRewardVideoComplete and cleared when a RewardAd request starts, so a close
     * event can tell a fully watched video from one closed early.
     */
    private boolean mIsRewardComplted = false;
    private final String TAG = "PSDK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The Unity view fills the activity and takes focus so that key events reach it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        //此处不再初始化其他平台任何SDK、同意隐私协议后初始化
        CommonSdk.registerCallback(new PrivacyCallback() {
            @Override
            public void onPrivacyAccept() {
                // Until the user accepts the privacy terms, this activity has no UnionAdCallback
                // registered, so no reward or interstitial status is sent to Unity.
                initPlugins();
            }
        });
    }

    // Keep the latest intent available to the client.
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }



    // Quit Unity
    @Override
    protected void onDestroy() {
        // Unity is torn down first. The loop then calls removeBanner once for each ID in
        // mBannerIds.
        mUnityPlayer.destroy();
        super.onDestroy();
        for (int i = 0; i < mBannerIds.length; i++) {
            UnionSdkUtils.removeBanner(mBannerIds[i]);
        }
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();

        // Umeng session timing is paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();

        MobclickAgent.onResume(this);
    }

    // Start Unity
    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.start();
    }

    // Stop Unity
    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
    }

    // Low Memory Unity
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Trim Memory Unity
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded to Unity; milder trim levels are left to
        // the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    // Configuration Change Unity
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Focus Change Unity
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Key presses Unity
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events (repeated keys or character strings) go straight to Unity. Other
        // key events take normal dispatch into onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Exit needs two back presses within 2000 ms. For example, a press at t=10000 shows the
        // toast and stores 10000. A second press at 11500 gives 1500, which is not above 2000, so
        // the process exits. A second press at 13000 gives 3000, which shows the toast again and
        // stores 13000.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;//更新firstTime
                return true;
            } else {
                // System.exit ends the whole process, so onDestroy and its banner cleanup do not
                // run on this path.
                System.exit(0);
            }
        }
        // Reached for every key except back, which the branch above either consumes or turns into
        // a process exit.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Touch and generic motion events are passed to Unity without filtering.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    //region 实例化地方

    private void initPlugins() {
        Log.e(TAG, "UnityPlayerActivity.initPlugins");
        // Only the reward and interstitial callbacks report to Unity; the feed and splash
        // callbacks are empty.
        UnionSdkUtils.getInstance().registerCallback(new UnionAdCallback() {
            @Override
            public void onFeedRenderSuccess() {

            }

            @Override
            public void onFeedRenderFail() {

            }

            @Override
            public void onSplashShow() {

            }

            @Override
            public void onSplashClose() {

            }

            @Override
            public void onRewardVideoComplete() {
                // The flag is read later on close to tell a full watch from an early close. The
                // Umeng event here uses the same name for its id, key and value.
                mIsRewardComplted = true;
                onUmEvent("video_AllSuccessPlay", "video_AllSuccessPlay", "video_AllSuccessPlay");
            }

            @Override
            public void onRewardVideoClose() {
                // Status codes sent as OnRewardAd are 0 for failure, 1 for shown and 2 for closed.
                // onRewardAdCompleted turns 2 into 3 when the video did not complete.
                onRewardAdCompleted(2);
            }

            @Override
            public void onRewardVideoShow() {
                onRewardAdCompleted(1);
            }

            @Override
            public void onRewardVideoFail() {
                onRewardAdCompleted(0);
            }

            @Override
            public void onInterstitialShow() {
                // OnForceAd uses the same codes of 0 for failure, 1 for shown and 2 for closed,
                // with no early-close case.
                onForceAdCompleted(1);
            }

            @Override
            public void onInterstitialClose() {
                onForceAdCompleted(2);
            }

            @Override
            public void onInterstitialShowFail() {
                onForceAdCompleted(0);
            }
        });
    }

    /**
     * Only logs. It is called by the Listener request before the listener name is stored.
     */
    private void initAds() {
        Log.e(TAG, "UnityPlayerActivity.initAds");
    }

    //endregion

    private void onRewardAdCompleted(int status) {
        // A close with no prior completion becomes status 3. If the user closes midway, the flag
        // is false and Unity gets {"status":3}. After a full watch, Unity gets {"status":2}.
        if (status == 2 && !mIsRewardComplted) {
            status = 3;
        }
        // Wrapping the one-entry map in a JSONObject gives Unity a single-key JSON string such as
        // {"status":1}.
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        JSONObject jsonObject = new JSONObject(map);
        SendMsgToUnity("OnRewardAd", jsonObject.toString());
    }

    private void onForceAdCompleted(int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        JSONObject jsonObject = new JSONObject(map);
        SendMsgToUnity("OnForceAd", jsonObject.toString());
    }


    /**
     * Builds a one-entry JSON object {key: value} and passes its text to UnionSdkUtils.UMEvent
     * with the event id. On a JSONException, only the stack trace is printed and no event is sent.
     */
    private void onUmEvent(String eventid, String key, String value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            UnionSdkUtils.UMEvent(eventid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses strReqArgs as JSON and dispatches on its integer "type". Malformed JSON, a missing
     * required field or a type outside 0 to 14 throws, and the catch at the end swallows it, so
     * the request is ignored.
     */
    public void request(String strReqArgs) {
        Log.e(TAG, "Andoird.request");
        try {
            JSONObject jobj = new JSONObject(strReqArgs);
            int type = jobj.getInt("type");
            // type is an index into FuncType's declaration order. For example, 4 selects Report, 6
            // selects RewardAd and 8 selects BannerAd. InitPay, Pay and Exit (1 to 3) have no case
            // and do nothing.
            FuncType eFuncType = FuncType.values()[type];
            switch (eFuncType) {
                case Report:
                    // Report needs the string fields eventId, key and value; if any is missing,
                    // getString throws and nothing is logged.
                    String eventid = jobj.getString("eventId");
                    String key = jobj.getString("key");
                    String value = jobj.getString("value");
                    onUmEvent(eventid, key, value);
                    break;
                case LoadRewardAd:
                    break;
                case LoadForceAd:
                    break;
                case BannerAd:
                    // The current banner is always removed first. Status 1 then shows a new one,
                    // and any other or absent status leaves the banner hidden.
                    UnionSdkUtils.removeBanner();
                    int status;
                    if (jobj.has("status")) {
                        status = jobj.getInt("status");
                    } else {
                        status = 0;
                    }
                    if (status == 1) {
                        UnionSdkUtils.showBanner();
                    }
                    break;
                case InfoStreamAd:
                    UnionSdkUtils.showFeed();
                    break;
                case SplashAd:
                    UnionSdkUtils.showSplash();
                    break;
                case Listener:
                    initAds();
                    // The name is stored before OnInitSuccess is sent, because SendMsgToUnity
                    // drops messages while the name is unset.
                    mListenerGOName = jobj.getString("listenerGOName");
                    //初始化（广告）完成
                    SendMsgToUnity("OnInitSuccess", "");
                    break;
                case Vibrate:
                    // Mode 1 vibrates for 100 ms and mode 2 for 40 ms. Mode 3 plays the pattern
                    // once (repeat index -1): the first 500 is a delay, then 500 ms on/off periods
                    // alternate. Other modes do nothing, and a missing "mode" throws.
                    int mode = jobj.getInt("mode");
                    switch (mode) {
                        case 1:
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            break;
                        case 2:
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                            break;
                        case 3:
                            long[] pattern = {
                                    500, 500, 500, 500, 500, 500
                            };
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);

                            break;
                    }
                    break;
                case ShowRealName:
                    CommonSdk.showAuth();
                    break;
                case ShowRatingView:

                    break;
                case RewardAd:
                    // The flag is reset before the video is shown, so a completion left over from
                    // the previous video cannot turn an early close into status 2.
                    mIsRewardComplted = false;
                    onUmEvent("video_AllClick", "video_AllClick", "video_AllClick");
                    UnionSdkUtils.showRewardVideo();
                    break;
                case ForceAd:
                    UnionSdkUtils.showInterstitial();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the requested setting as a string, using eType as an index into ConfigType's
     * declaration order. An index at or past the enum length returns a formatted error text that
     * contains the number, for example 6. A negative index throws inside the try and yields "".
     */
    public String getConfig(int eType) {
        Log.e(TAG, "Andoird.getConfig " + eType);
        try {
            String ret = "";
            if (eType >= ConfigType.values().length) {
                ret = String.format("错误的类型%d", eType);
                return ret;
            }
            ConfigType eConfig = ConfigType.values()[eType];
            switch (eConfig) {
                case AppVersion:
                    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                    ret = pi.versionName;
                    Log.e(TAG, "Android Back Config:" + ret);
                    return ret;

                case VersionCode:
                    PackageInfo pi1 = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // The integer versionCode is returned as decimal text, for example 12 becomes
                    // "12".
                    int iVersionCode = pi1.versionCode;
                    ret = Integer.toString(iVersionCode);
                    Log.e(TAG, "Android Back Config:" + ret);
                    return ret;

                case BMSName:
                    ret = "fkwkandroid";
                    Log.e(TAG, "Android Back Config:" + ret);
                    return ret;

                case AuthFlag:
                    if (CommonSdk.isUserAuth()) {
                        ret = "Yes";
                    } else {
                        ret = "No";
                    }
                    return ret;
                case UserAge:
                    // The age from CommonSdk is returned as decimal text.
                    int age = CommonSdk.getUserAge();
                    ret = String.valueOf(age);
                    return ret;
                // DeviceConfig leaves the switch and ends at the empty-string return below, as any
                // caught exception does.
                case DeviceConfig:

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void SendMsgToUnity(String method, String strParam) {
        // Messages are dropped, not queued, until a Listener request has set a non-empty object
        // name.
        if (mListenerGOName != null && !mListenerGOName.equals("")) {
            UnityPlayer.UnitySendMessage(mListenerGOName, method, strParam);
        }
    }



    /**
     * 需要与Unity交互的行为
     */
    public enum FuncType {
        /**
         * Each constant's ordinal is the "type" value that request accepts, so new constants must
         * be appended at the end; inserting one would shift every later code.
         */
        Listener, //0初始化并传递Unity监听对象名
        InitPay,  //1支付初始化(废弃)
        Pay, //发起支付(废弃)
        Exit, //退出(废弃)
        Report, //上报
        Vibrate, //震动
        RewardAd, //激励视频广告
        ForceAd, //插页广告
        BannerAd, //横幅广告
        InfoStreamAd, //信息流广告
        SplashAd, //开屏广告
        LoadRewardAd, //预加载激励广告（不参与业务逻辑）
        LoadForceAd, //预加载插屏广告（不参与业务逻辑）
        ShowRealName, //显示实名认证窗口

        ShowRatingView, //显示应用市场好评窗口
    }

    /**
     * 可访问的配置项
     */
    public enum ConfigType {
        /**
         * Ordinals are the eType values that getConfig accepts, from 0 for AppVersion to 5 for
         * DeviceConfig.
         */
        AppVersion,
        VersionCode,
        BMSName,
        AuthFlag,
        UserAge,
        DeviceConfig,

    }
}
