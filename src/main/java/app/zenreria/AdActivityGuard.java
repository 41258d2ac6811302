/*
 * Watches activity resumes for full-screen ad pages while an ad tag is armed, and closes such a
 * page when its on-screen text contains a sensitive word. arm() stores the tag and a blocked
 * callback. When a matching activity resumes, onActivityResumed records it and posts two delayed
 * checks, at 350 ms and 1000 ms, on the main-thread handler; both run checkCurrentAd through
 * TimeoutRunnable codes 0 and 1. A hit finishes the activity, clears the static state and invokes
 * the callback once. reset() clears the state and any pending checks.
 */
package app.zenreria;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;

import java.util.Locale;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class AdActivityGuard implements Application.ActivityLifecycleCallbacks {
    public static Function0<?> blockedCallback;
    public static boolean pending;
    public static final AdActivityGuard INSTANCE = new AdActivityGuard();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final TimeoutRunnable firstCheck = new TimeoutRunnable(0);
    public static final TimeoutRunnable secondCheck = new TimeoutRunnable(1);
    /**
     * Non-null only while armed; null makes both resume detection and checkCurrentAd do nothing.
     */
    public static volatile String adTag = null;
    public static Activity adActivity = null;
    /**
     * Set after a page is closed, so later checks and resumes are ignored until arm() or reset()
     * clears it.
     */
    public static boolean blocked = false;

    /**
     * Callers run this before reposting, so at most one of each check stays queued on the handler.
     */
    public static void cancelChecks() {
        handler.removeCallbacks(firstCheck);
        handler.removeCallbacks(secondCheck);
    }

    // Closes the tracked ad activity when the texts of its window contain a sensitive word.
    public static void checkCurrentAd() {
        // The volatile tag is read once into a local, so the null test and the log messages use
        // the same value.
        String tag = adTag;
        if (tag != null) {
            Activity activity = adActivity;
            if (activity != null && !blocked && !activity.isFinishing() && !activity.isDestroyed()) {
                // With no words loaded, no view tree is scanned.
                if (!AdContentGuard.sensitiveWords.isEmpty()) {
                    boolean hit;
                    try {
                        Window window = activity.getWindow();
                        hit = AdContentGuard.containsSensitive(window != null ? window.getDecorView() : null);
                    } catch (Throwable th) {
                        Log.w("AdActivityGuard", tag.concat(" 素材校验异常，放行"), th);
                        hit = false;
                    }
                    if (hit) {
                        // State is cleared before finish() so the second posted check or a later
                        // resume cannot act on this page again; the callback is captured first
                        // because its field is nulled here.
                        blocked = true;
                        cancelChecks();
                        Function0<?> callback = blockedCallback;
                        adTag = null;
                        blockedCallback = null;
                        adActivity = null;
                        Log.w("AdActivityGuard", tag.concat(" 素材命中敏感词，关闭广告页"));
                        try {
                            activity.finish();
                        } catch (Throwable th) {
                            Log.w("AdActivityGuard", "关闭广告页失败", th);
                        }
                        if (callback != null) {
                            try {
                                callback.invoke();
                            } catch (Throwable th) {
                                Log.w("AdActivityGuard", "blocked 回调失败", th);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void reset() {
        cancelChecks();
        adTag = null;
        blockedCallback = null;
        blocked = false;
        adActivity = null;
    }

    public static void arm(String tag, Function0<?> onBlocked) {
        cancelChecks();
        adTag = tag;
        blockedCallback = onBlocked;
        blocked = false;
        // An ad page recorded earlier and not yet destroyed is checked right away; otherwise
        // checks start only when onActivityResumed finds one.
        if (adActivity != null) {
            cancelChecks();
            handler.postDelayed(firstCheck, 350L);
            handler.postDelayed(secondCheck, 1000L);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is dropped only when the tracked page itself is destroyed, so the guard
        // does not keep a destroyed activity.
        if (adActivity == activity) {
            adActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (adTag == null || blocked) {
            return;
        }
        String name = activity.getClass().getName();
        // Returns for the app's own com.jchl.xbh classes and for any class outside the four listed
        // package prefixes.
        if (StringsKt.startsWith(name, "com.jchl.xbh", false) || (!StringsKt.startsWith(name, "com.bytedance.sdk.openadsdk.", false) && !StringsKt.startsWith(name, "com.qq.e.", false) && !StringsKt.startsWith(name, "com.byazt.", false) && !StringsKt.startsWith(name, "com.bytedance.msdk.", false))) {
            return;
        }
        String simpleName = activity.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        // For example, a simple name such as RewardVideoActivity lowercases to contain "reward"
        // and is tracked, while other names qualify only if they contain "interstitial" or
        // "fullscreen" or exactly match one of the three listed names.
        if (StringsKt.contains(simpleName, "reward", false) || StringsKt.contains(simpleName, "interstitial", false) || StringsKt.contains(simpleName, "fullscreen", false) || simpleName.equals("adactivity") || simpleName.equals("portraitadactivity") || simpleName.equals("landscapeadactivity")) {
            adActivity = activity;
            Log.i("AdActivityGuard", "检测到广告页 " + activity.getClass().getSimpleName() + "，开始素材校验");
            // Reposting restarts both timers, so a page that resumes again gets two fresh checks.
            cancelChecks();
            handler.postDelayed(firstCheck, 350L);
            handler.postDelayed(secondCheck, 1000L);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
