/*
 * Drives UnityPlayerActivity under Robolectric and checks what it passes on by reading the log
 * lines written by the UnityPlayer, UnionSdkUtils and CommonSdk classes under test. Each test gets
 * a freshly set-up activity from launch(). listen() first registers the game object GM and then
 * clears the log, so assertions see only the calls the test itself makes. request takes a JSON
 * command whose "type" selects the action, and the expected lists record which SDK and Unity calls
 * each type must produce, in order.
 */
package com.mellador.fkwkdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.UnionAdCallback;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    /** What the given stand-in logged since the last call, then forgets it. */
    private static List<String> logged(String tag) {
        // Reads the log for the tag without clearing it; lines stay until ShadowLog.clear(), so
        // calling this twice returns them twice.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private void listen() {
        // Type 0 names the Unity object that later messages are sent to; every test that expects
        // UnitySendMessage lines calls this first.
        activity.request("{\"type\":0,\"listenerGOName\":\"GM\"}");
        ShadowLog.clear();
    }

    /**
     * Reads the callback that the activity registered with the ad SDK by reflection, so tests can
     * fire events that the show methods never fire, such as failures and early closes.
     */
    private static UnionAdCallback adCallback() throws Exception {
        Field field = UnionSdkUtils.class.getDeclaredField("callback");
        field.setAccessible(true);
        return (UnionAdCallback) field.get(UnionSdkUtils.getInstance());
    }

    @Test
    public void startShowsFocusedPlayerAndRegistersAdCallbacks() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player must be the first child of the content view, that is, the activity's content
        // view.
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertTrue(activity.mUnityPlayer.isFocused());
        assertTrue(logged(UnionSdkUtils.TAG).contains("registerCallback"));
    }

    @Test
    public void lifecycleReachesPlayer() {
        // setup() runs create, start and resume, and the activity must forward start and resume to
        // the player in that order.
        assertEquals(Arrays.asList("start", "resume"), logged(UnityPlayer.TAG));
        ShadowLog.clear();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // Three memory calls are made here, but only two lowMemory lines are expected, so one of
        // them must leave the player alone.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(true);
        controller.pause().stop().destroy();
        List<String> calls = logged(UnityPlayer.TAG);
        assertEquals(Arrays.asList("lowMemory", "lowMemory"), calls.subList(0, 2));
        assertTrue(calls.get(2).startsWith("configurationChanged"));
        // Indices 3 to 6 follow the configurationChanged line at index 2; teardown then arrives as
        // pause, stop and destroy.
        assertEquals(Arrays.asList("windowFocusChanged true", "pause", "stop", "destroy"),
                calls.subList(3, 7));
        // Teardown must also remove both banners by id, in this order.
        assertEquals(Arrays.asList("removeBanner YOUR_BANNER_AD_ID_1", "removeBanner YOUR_BANNER_AD_ID_2"),
                logged(UnionSdkUtils.TAG));
    }

    @Test
    public void inputReachesPlayer() {
        ShadowLog.clear();
        long t = SystemClock.uptimeMillis();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // This constructor builds an ACTION_MULTIPLE event that carries the characters "ab"; it
        // must reach the player like the plain key presses.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(t, "ab", 0, 0)));
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 1, 0)));
        List<String> calls = logged(UnityPlayer.TAG);
        // Five events must give five player lines, and each dispatch returns true because the
        // player accepts every event.
        assertEquals(5, calls.size());
        assertTrue(calls.get(0).contains("ACTION_DOWN") && calls.get(1).contains("ACTION_UP"));
        assertTrue(calls.get(2).contains("ACTION_MULTIPLE"));
    }

    @Test
    public void backToastsThenAgainAfterTheWindow() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back press must show the toast and store its time in firstTime.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Field firstTime = UnityPlayerActivity.class.getDeclaredField("firstTime");
        firstTime.setAccessible(true);
        // Moving firstTime 2001 ms into the past makes the next press fall outside the window, so
        // it toasts again instead of exiting; the window is therefore at most 2001 ms.
        firstTime.setLong(activity, firstTime.getLong(activity) - 2001);
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void listenerNamesUnityObjectAndNothingReachesUnityBefore() {
        // These ad requests come before type 0, so there is no game object to address and no
        // UnitySendMessage line may appear.
        activity.request("{\"type\":6}");
        activity.request("{\"type\":7}");
        assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).stream()
                .noneMatch(item -> item.msg.startsWith("UnitySendMessage")));
        activity.request("{\"type\":0,\"listenerGOName\":\"GM\"}");
        // The init message has an empty parameter, which leaves the trailing space after
        // OnInitSuccess.
        assertTrue(logged(UnityPlayer.TAG).contains("UnitySendMessage GM OnInitSuccess "));
    }

    @Test
    public void reportSendsUmEvent() {
        listen();
        // Type 4 must pass eventId to UMEvent, with key and value wrapped as a one-entry JSON
        // object.
        activity.request("{\"type\":4,\"eventId\":\"lv\",\"key\":\"k\",\"value\":\"v\"}");
        assertEquals(Arrays.asList("UMEvent lv {\"k\":\"v\"}"), logged(UnionSdkUtils.TAG));
    }

    @Test
    public void vibrateByMode() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // Mode 1 vibrates for 100 ms, mode 2 for 40 ms, mode 3 plays a six-entry pattern once
        // (repeat -1), and mode 4 does nothing.
        activity.request("{\"type\":5,\"mode\":1}");
        assertEquals(100, vibrator.getMilliseconds());
        activity.request("{\"type\":5,\"mode\":2}");
        assertEquals(40, vibrator.getMilliseconds());
        activity.request("{\"type\":5,\"mode\":3}");
        assertEquals(-1, vibrator.getRepeat());
        assertEquals(6, vibrator.getPattern().length);
        vibrator.reset();
        activity.request("{\"type\":5,\"mode\":4}");
        assertTrue(!vibrator.isVibrating() && vibrator.getPattern() == null);
    }

    @Test
    public void rewardAdReportsShownThenFullPlayClosed() {
        listen();
        activity.request("{\"type\":6}");
        // The ad SDK shows and finishes the ad inside the call, so the click event comes before
        // showRewardVideo and the success-play event after it.
        assertEquals(Arrays.asList("UMEvent video_AllClick {\"video_AllClick\":\"video_AllClick\"}",
                "showRewardVideo",
                "UMEvent video_AllSuccessPlay {\"video_AllSuccessPlay\":\"video_AllSuccessPlay\"}"),
                logged(UnionSdkUtils.TAG));
        // Status 1 is sent on show and status 2 on a close that follows completion.
        assertEquals(Arrays.asList("UnitySendMessage GM OnRewardAd {\"status\":1}",
                "UnitySendMessage GM OnRewardAd {\"status\":2}"), logged(UnityPlayer.TAG));
    }

    @Test
    public void adFailuresAndEarlyCloseReachUnity() throws Exception {
        listen();
        UnionAdCallback callback = adCallback();
        // Show, then close without complete, then failure must map to 1, 3 and 0; a failed
        // interstitial must map to OnForceAd 0.
        callback.onRewardVideoShow();
        callback.onRewardVideoClose();
        callback.onRewardVideoFail();
        callback.onInterstitialShowFail();
        assertEquals(Arrays.asList("UnitySendMessage GM OnRewardAd {\"status\":1}",
                "UnitySendMessage GM OnRewardAd {\"status\":3}",
                "UnitySendMessage GM OnRewardAd {\"status\":0}",
                "UnitySendMessage GM OnForceAd {\"status\":0}"), logged(UnityPlayer.TAG));
    }

    @Test
    public void forceAdReportsShownThenClosed() {
        listen();
        activity.request("{\"type\":7}");
        // Type 7 must report the interstitial's show as 1 and its close as 2.
        assertEquals(Arrays.asList("UnitySendMessage GM OnForceAd {\"status\":1}",
                "UnitySendMessage GM OnForceAd {\"status\":2}"), logged(UnityPlayer.TAG));
    }

    @Test
    public void bannerShownAgainOnlyWithStatusOne() {
        listen();
        activity.request("{\"type\":8,\"status\":1}");
        activity.request("{\"type\":8}");
        // Type 8 always removes the banner and shows it again only when status is 1; a missing
        // status counts as not 1.
        assertEquals(Arrays.asList("removeBanner", "showBanner", "removeBanner"), logged(UnionSdkUtils.TAG));
    }

    @Test
    public void feedSplashAndRealName() {
        listen();
        activity.request("{\"type\":9}");
        activity.request("{\"type\":10}");
        activity.request("{\"type\":13}");
        assertEquals(Arrays.asList("showFeed", "showSplash"), logged(UnionSdkUtils.TAG));
        // Types 9 and 10 go to the ad SDK and type 13 to CommonSdk.showAuth, so each tag is
        // checked separately.
        assertEquals(Arrays.asList("showAuth"), logged("CommonSdk"));
    }

    @Test
    public void idleTypesAndBadCallsDoNothing() {
        listen();
        // These cover unused types, type 4 without key and value, a command with no type, and text
        // that is not JSON; none may throw or produce output.
        for (String call : new String[] {"{\"type\":1}", "{\"type\":2}", "{\"type\":3}", "{\"type\":11}",
                "{\"type\":12}", "{\"type\":14}", "{\"type\":15}", "{\"type\":4,\"eventId\":\"e\"}",
                "{\"mode\":1}", "not json"}) {
            activity.request(call);
        }
        assertEquals(0, logged(UnionSdkUtils.TAG).size() + logged(UnityPlayer.TAG).size()
                + logged("CommonSdk").size());
        // Vibration must not have started either, since the command with mode 1 but no type is
        // ignored.
        assertNull(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void getConfigAnswers() {
        // Index i must answer expected[i]; index 6 answers a text ending in 6, and -1 gives an
        // empty string.
        String[] expected = {"1.0", "1", "fkwkandroid", "No", "0", "", "错误的类型6"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], activity.getConfig(i));
        }
        assertEquals("", activity.getConfig(-1));
    }
}
