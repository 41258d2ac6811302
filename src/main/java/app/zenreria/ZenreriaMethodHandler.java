/*
 * Handles Flutter method calls on two channels, selected by kind. Kind 0 drives the ad SDK; any
 * other kind answers only openAppSettings. State shared across calls lives in static fields of
 * ZenreriaChannelState. The handler reads those fields to reject overlapping flows, and writes the
 * pending Result and ad before starting a load so that SDK callbacks and timeout runnables can
 * answer later. The splash path is ordered: coverSplash attaches a launch-image overlay and
 * records splashStartTime, then showSplashAd reuses that overlay, cancels its watchdog and loads
 * the ad under a 6000 ms timeout.
 */
package app.zenreria;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zenreria.ZenreRia;
import com.zenreria.ZenreRiaConfig;
import com.zenreria.api.InterstitialAd;
import com.zenreria.api.RewardAd;
import com.zenreria.api.SplashAd;
import com.jchl.xbh.MainActivity;
import com.jchl.xbh.R;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import callbacks.ResultCallback;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import runnables.DelayedRunnable;
import runtime.OnceFlag;
import sequences.SequenceFunction;

/**
 * 模式 0：ZenreriaChannel 的实现——ZenreRia 初始化、开屏/激励/插屏广告、敏感词配置。
 * 其他模式：只处理 openAppSettings（打开本应用的系统设置详情页）。
 *
 * 对外方法：
 * - start() → bool。首次调用执行 ZenreRia.init；SDK 已就绪时立即回 true，否则等 ZenreRia.start 回调。
 *           凭证缺失或 init 异常回 false → 走无广告降级。
 * - setPersonalizedState(limited) → null。只记日志，偏好在下次启动 init 时从 SharedPreferences 读取。
 * - coverSplash() → bool。在 decorView 上挂启动图遮罩（返回=遮罩已挂上）。
 * - uncoverSplash() → null。无开屏广告进行中时撤掉遮罩。
 * - showSplashAd() → "failed" / "skipped" 或广告流程的结果。
 * - setAdSensitiveWords({words}) → null。按行更新 AdContentGuard 的敏感词。
 * - preloadRewardAd() → bool。预加载激励广告到 SDK 缓存；回 true=已缓存可即播。
 * - isRewardAdReady() → bool。只读 SDK 缓存，不发起请求。
 * - showRewardAd() / showInterstitialAd()。并发或不可用时回 "failed"。
 */
public final class ZenreriaMethodHandler implements MethodChannel.MethodCallHandler {

    private static final String TAG = "ZenreriaChannel";

    /**
     * Fixed at construction. 0 selects the ad branch; any other value selects the settings branch.
     */
    public final int kind;

    public final MainActivity activity;

    public ZenreriaMethodHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 0: {
                String method = call.method;
                // A Java switch on a null String throws NullPointerException, so a null method
                // name is answered with notImplemented first.
                if (method == null) {
                    result.notImplemented();
                    return;
                }
                switch (method) {
                    case "setPersonalizedState": {
                        // 只记录日志：偏好在下次启动 init 时从 SharedPreferences 读取
                        Boolean limitPersonalAds = call.argument("limited");
                        Log.i(TAG, "个性化偏好将在下次启动生效（limited="
                                + limitPersonalAds + "）");
                        result.success(null);
                        break;
                    }

                    case "start": {
                        // init 在锁内只做一次；start 不进锁，等回调
                        boolean initialized;
                        // The lock keeps ZenreRia.init to one call even if start arrives twice at
                        // once. ZenreRia.start below runs outside it.
                        synchronized (ZenreriaChannelState.lock) {
                            if (ZenreriaChannelState.initialized) {
                                initialized = true;
                            } else {
                                // Both credentials are trimmed. If either is empty, init is
                                // skipped and ZenreriaChannelState.initialized stays false, so a
                                // later start runs this block again.
                                String appId = StringsKt.trim("YOUR_ZENRERIA_APP_ID").toString();
                                String appKey = StringsKt.trim("").toString();
                                if (appId.length() == 0 || appKey.length() == 0) {
                                    Log.w(TAG, "ZenreRia 凭证缺失：本次会话无广告");
                                    initialized = false;
                                } else {
                                    try {
                                        // 任一键为 true 即限制个性化广告
                                        SharedPreferences prefs = activity.getSharedPreferences(
                                                "FlutterSharedPreferences", Context.MODE_PRIVATE);
                                        boolean limitPersonalAds =
                                                prefs.getBoolean("flutter.zenreria.limit_personal_ads", false)
                                                        || prefs.getBoolean("zenreria.limit_personal_ads", false);
                                        // 渠道号为空时退回 xbh
                                        String channel = StringsKt.trim("xbh").toString();
                                        if (channel.length() == 0) channel = "xbh";
                                        ZenreRia.init(
                                                activity.getApplicationContext(),
                                                appId,
                                                appKey,
                                                new ZenreRiaConfig.Builder()
                                                        .limitPersonalAds(limitPersonalAds)
                                                        .channel(channel)
                                                        .debug(false)
                                                        .build());
                                        // Set only after init returns normally. A throw skips it,
                                        // so the next start tries init again.
                                        ZenreriaChannelState.initialized = true;
                                        Log.i(TAG, "ZenreRia init 完成（limitPersonalAds=" + limitPersonalAds + "）");
                                        initialized = true;
                                    } catch (Throwable t) {
                                        Log.e(TAG, "ZenreRia init 异常，无广告降级", t);
                                        initialized = false;
                                    }
                                }
                            }
                        }
                        // Three outcomes: init failed or was skipped gives false, an SDK already
                        // ready gives true, and otherwise ZenreRia.start is awaited.
                        if (!initialized) {
                            ZenreriaChannelState.replySafely(result, false);
                        } else if (ZenreRia.isReady()) {
                            // SDK 已就绪，立即回 true
                            ZenreriaChannelState.replySafely(result, true);
                        } else {
                            // SDK 尚未就绪：等 ZenreRia.start 回调再回复
                            OnceFlag done = new OnceFlag();
                            try {
                                ZenreRia.start(new ZenreRiaInitCallback(done, result));
                            } catch (Throwable t) {
                                Log.e(TAG, "ZenreRia start 异常，无广告降级", t);
                                ZenreriaChannelState.replySafely(result, false);
                            }
                        }
                        break;
                    }

                    case "coverSplash": {
                        // Repeated calls return true without attaching a second overlay.
                        if (ZenreriaChannelState.splashContainer != null) {
                            ZenreriaChannelState.replySafely(result, true);
                            break;
                        }
                        // Once this launch's splash has ended, no overlay is attached again.
                        if (ZenreriaChannelState.splashDismissed) {
                            Log.i(TAG, "coverSplash: 本次启动开屏已结束，不再挂遮罩");
                            ZenreriaChannelState.replySafely(result, false);
                            break;
                        }
                        View decor = activity.getWindow().getDecorView();
                        FrameLayout hostFl = decor instanceof FrameLayout ? (FrameLayout) decor : null;
                        // If the decor view is not a FrameLayout, or the activity is finishing or
                        // destroyed, the call falls through to the false reply below.
                        if (hostFl != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            FrameLayout overlay = new FrameLayout(activity);
                            overlay.setBackgroundResource(R.drawable.launch_background);
                            overlay.setLayoutParams(new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            // splashStartTime is recorded here. showSplashAd later uses it to skip
                            // the ad when more than 6000 ms have passed.
                            ZenreriaChannelState.splashContainer = overlay;
                            ZenreriaChannelState.splashStartTime = SystemClock.elapsedRealtime();
                            hostFl.addView(overlay);
                            // The returned container is ignored here. showSplashAd calls this
                            // again and uses the result.
                            ZenreriaChannelState.obtainHiddenContainer(activity, overlay);
                            // 12s 兜底任务
                            TimeoutRunnable watchdog = new TimeoutRunnable(4);
                            ZenreriaChannelState.mainHandler.postDelayed(watchdog, 12000);
                            ZenreriaChannelState.splashWatchdog = watchdog;
                            Log.i(TAG, "cover 遮罩已挂上");
                            ZenreriaChannelState.replySafely(result, true);
                            break;
                        }
                        ZenreriaChannelState.replySafely(result, false);
                        break;
                    }

                    case "uncoverSplash": {
                        // 开屏广告进行中时不撤遮罩
                        if (ZenreriaChannelState.splashAd != null) {
                            // Both paths reply null, so Dart cannot tell whether the overlay was
                            // removed.
                            ZenreriaChannelState.replySafely(result, null);
                            break;
                        }
                        ZenreriaChannelState.detachSplashContainer();
                        ZenreriaChannelState.replySafely(result, null);
                        break;
                    }

                    case "showSplashAd": {
                        // A second request is answered with "failed" and leaves the running flow
                        // and its stored Result untouched.
                        if (ZenreriaChannelState.splashAd != null) {
                            Log.w(TAG, "showSplashAd: 已在流程中，放行");
                            ZenreriaChannelState.replySafely(result, "failed");
                            break;
                        }
                        if (!ZenreRia.isReady()) {
                            Log.w(TAG, "showSplashAd: SDK 未就绪，撤罩进首页");
                            // The overlay is detached before failing, so the launch image does not
                            // stay over the home screen.
                            ZenreriaChannelState.detachSplashContainer();
                            ZenreriaChannelState.replySafely(result, "failed");
                            break;
                        }
                        // Both conditions must hold. A dismissed splash with an overlay still
                        // attached goes on to show the ad.
                        if (ZenreriaChannelState.splashDismissed && ZenreriaChannelState.splashContainer == null) {
                            Log.i(TAG, "showSplashAd: 启动图遮罩已撤、首页已露出，跳过开屏");
                            ZenreriaChannelState.replySafely(result, "skipped");
                            break;
                        }
                        // Zero means coverSplash never recorded a start time, so the age check is
                        // skipped. Example: covered at 1000 ms and called at 7500 ms gives an
                        // elapsed time of 6500, which exceeds 6000, so the call is skipped.
                        if (ZenreriaChannelState.splashStartTime > 0) {
                            long elapsed = SystemClock.elapsedRealtime() - ZenreriaChannelState.splashStartTime;
                            if (elapsed > 6_000) {
                                Log.i(TAG, "showSplashAd: 启动已 " + elapsed + "ms，用户可能已在操作，跳过开屏");
                                ZenreriaChannelState.detachSplashContainer();
                                ZenreriaChannelState.replySafely(result, "skipped");
                                break;
                            }
                        }
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            ZenreriaChannelState.detachSplashContainer();
                            ZenreriaChannelState.replySafely(result, "failed");
                            break;
                        }
                        View decorView = activity.getWindow().getDecorView();
                        FrameLayout hostCandidate = decorView instanceof FrameLayout
                                ? (FrameLayout) decorView : null;
                        if (hostCandidate == null) {
                            ZenreriaChannelState.detachSplashContainer();
                            ZenreriaChannelState.replySafely(result, "failed");
                            break;
                        }
                        FrameLayout existing = ZenreriaChannelState.splashContainer;
                        FrameLayout adContainer;
                        // A reused overlay is already in the decor view. It is added below only
                        // when it was created here, which avoids adding the same view twice.
                        if (existing != null) {
                            // 复用已挂上的遮罩
                            adContainer = existing;
                        } else {
                            adContainer = new FrameLayout(activity);
                            adContainer.setBackgroundResource(R.drawable.launch_background);
                            adContainer.setLayoutParams(new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                        // Written before the load, so SplashAdCallback, the timeout and
                        // SplashRevealTask all see the active flow. The Result is stored rather
                        // than answered here.
                        ZenreriaChannelState.splashContainer = adContainer;
                        ZenreriaChannelState.splashResult = result;
                        ZenreriaChannelState.splashIdle = false;
                        FrameLayout cover = ZenreriaChannelState.obtainHiddenContainer(activity, adContainer);
                        // 开屏流程接管后取消遮罩的兜底任务
                        TimeoutRunnable watchdog = ZenreriaChannelState.splashWatchdog;
                        if (watchdog != null) {
                            ZenreriaChannelState.mainHandler.removeCallbacks(watchdog);
                        }
                        ZenreriaChannelState.splashWatchdog = null;
                        if (existing == null) {
                            hostCandidate.addView(adContainer);
                        }
                        ViewTreeObserver vto = adContainer.getViewTreeObserver();
                        // The listener is given the observer it was registered on.
                        vto.addOnPreDrawListener(new SplashCoverPreDrawListener(vto));
                        SplashAd ad = new SplashAd("splash_1");
                        ZenreriaChannelState.splashAd = ad;
                        // splashTimeout keeps the 6000 ms task so that it can be removed later.
                        TimeoutRunnable timeout = new TimeoutRunnable(3);
                        ZenreriaChannelState.mainHandler.postDelayed(timeout, 6000);
                        ZenreriaChannelState.splashTimeout = timeout;
                        try {
                            ad.load(activity, new SplashAdCallback(cover, ad));
                        } catch (Throwable t) {
                            Log.e(TAG, "splash 请求异常", t);
                            // A synchronous throw ends the flow through closeSplash with "failed",
                            // the same path other failures take.
                            ZenreriaChannelState.closeSplash("failed");
                        }
                        break;
                    }

                    case "preloadRewardAd": {
                        // 只预加载到 SDK 缓存，回 true=素材已缓存；8s 未回则由兜底任务回复。
                        if (!ZenreRia.isReady() || activity.isFinishing() || activity.isDestroyed()) {
                            ZenreriaChannelState.replySafely(result, false);
                            break;
                        }
                        // 已有缓存时直接回 true，不再预加载
                        if (ZenreRia.getCachedCount("reward_1") > 0) {
                            ZenreriaChannelState.replySafely(result, true);
                            break;
                        }
                        // The guard is shared by ResultCallback and TimeoutResultTask. After 8000
                        // ms the task replies false only if guard.done is still unset.
                        OnceFlag guard = new OnceFlag();
                        ResultCallback cb = new ResultCallback(guard, 1, result);
                        try {
                            ZenreRia.preload(activity, "reward_1", new RewardPreloadListener(cb));
                        } catch (Throwable t) {
                            Log.e(TAG, "reward 预加载异常", t);
                            // A synchronous throw reports false through the same callback, so the
                            // guard is honoured.
                            cb.invoke(false);
                        }
                        // Posted even after a synchronous failure; the guard decides whether it
                        // still replies.
                        ZenreriaChannelState.mainHandler.postDelayed(new TimeoutResultTask(guard, result, false), 8000);
                        break;
                    }

                    case "isRewardAdReady":
                        // 只读 SDK 内存缓存（不发请求）：回 true=现在可即播。
                        ZenreriaChannelState.replySafely(result, ZenreRia.isReady() && ZenreRia.getCachedCount("reward_1") > 0);
                        break;

                    case "setAdSensitiveWords": {
                        // 按行拆分运营配置的敏感词，处理后整体替换 AdContentGuard 的列表。
                        String wordsRaw = call.argument("words");
                        // A null argument becomes "". Splitting "" yields one empty string.
                        if (wordsRaw == null) wordsRaw = "";
                        // Only '\n' splits here. For example, "a\nb\n" yields "a", "b" and a
                        // trailing "" before the later steps run. A limit of 0 means no limit.
                        List lines = StringsKt.split(wordsRaw, new char[]{'\n'}, false, 0);
                        Sequence source = CollectionsKt.asSequence(lines);
                        // The sequence is lazy: the filter, filterNot and map steps run only as
                        // the iterator below pulls items.
                        Sequence firstStep = SequencesKt.filter(source, new SequenceFunction(27));
                        Sequence secondStep = SequencesKt.filterNot(firstStep, new SequenceFunction(28));
                        Iterator iterator = SequencesKt.map(secondStep, new SequenceFunction(1)).iterator();
                        List words;
                        // Zero words give EmptyList.INSTANCE, one word gives a single-item list, and more
                        // give an ArrayList.
                        if (!iterator.hasNext()) {
                            words = EmptyList.INSTANCE;
                        } else {
                            Object firstWord = iterator.next();
                            if (!iterator.hasNext()) {
                                words = CollectionsKt.listOf(firstWord);
                            } else {
                                ArrayList list = new ArrayList<>();
                                list.add(firstWord);
                                while (iterator.hasNext()) {
                                    list.add(iterator.next());
                                }
                                words = list;
                            }
                        }
                        // The whole list is replaced in one assignment. Earlier words are not
                        // merged in.
                        AdContentGuard.sensitiveWords = words;
                        Log.i("AdContentGuard", "敏感词已更新：" + words.size() + " 个");
                        result.success(null);
                        break;
                    }

                    case "showRewardAd": {
                        // 同一时间只允许一个激励广告流程；12s 超时兜底。
                        if (ZenreriaChannelState.rewardResult != null) {
                            ZenreriaChannelState.replySafely(result, "failed");
                            break;
                        }
                        if (!ZenreRia.isReady() || activity.isFinishing() || activity.isDestroyed()) {
                            ZenreriaChannelState.replySafely(result, "failed");
                            break;
                        }
                        // Stored before the load so that RewardAdCallback and the timeout can
                        // reach the pending Result.
                        ZenreriaChannelState.rewardResult = result;
                        RewardAd ad = new RewardAd("reward_1");
                        ZenreriaChannelState.rewardAd = ad;
                        // The 12000 ms task is kept in rewardTimeout alongside the ad.
                        DelayedRunnable timeout = new DelayedRunnable(8, ad);
                        ZenreriaChannelState.mainHandler.postDelayed(timeout, 12000);
                        ZenreriaChannelState.rewardTimeout = timeout;
                        try {
                            ad.load(activity, new RewardAdCallback(ad, activity));
                        } catch (Throwable t) {
                            Log.e(TAG, "reward 请求异常", t);
                            // A synchronous throw goes through closeReward with "failed", passing
                            // the same ad instance.
                            ZenreriaChannelState.closeReward(ad, "failed");
                        }
                        break;
                    }

                    case "showInterstitialAd": {
                        // 同一时间只允许一个插屏广告流程；12s 超时兜底。
                        if (ZenreriaChannelState.interstitialResult != null) {
                            ZenreriaChannelState.replySafely(result, "failed");
                            break;
                        }
                        if (!ZenreRia.isReady() || activity.isFinishing() || activity.isDestroyed()) {
                            ZenreriaChannelState.replySafely(result, "failed");
                            break;
                        }
                        ZenreriaChannelState.interstitialResult = result;
                        // Reset at the start of each flow, so a value left by the previous
                        // interstitial does not carry over.
                        ZenreriaChannelState.interstitialShown = false;
                        InterstitialAd ad = new InterstitialAd("interstitial_1");
                        ZenreriaChannelState.interstitialAd = ad;
                        TimeoutRunnable timeout = new TimeoutRunnable(2);
                        ZenreriaChannelState.mainHandler.postDelayed(timeout, 12000);
                        // The 12000 ms task is kept in interstitialTimeout alongside the ad.
                        ZenreriaChannelState.interstitialTimeout = timeout;
                        try {
                            ad.load(activity, new InterstitialAdCallback(ad, activity));
                        } catch (Throwable t) {
                            Log.e(TAG, "interstitial 请求异常", t);
                            // A synchronous throw ends the flow through closeInterstitial with
                            // "failed".
                            ZenreriaChannelState.closeInterstitial("failed");
                        }
                        break;
                    }

                    default:
                        result.notImplemented();
                        break;
                }
                return;
            }
            default: {
                // 打开本应用的系统设置详情页
                if ("openAppSettings".equals(call.method)) {
                    try {
                        // The data is a package: URI naming this app.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // The settings screen is started as a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        result.success(null);
                    } catch (Exception e) {
                        // Any exception while building or starting the intent is reported to Dart
                        // with this code and the exception's message.
                        result.error("OPEN_SETTINGS_FAILED", e.getMessage(), null);
                    }
                } else {
                    result.notImplemented();
                }
                return;
            }
        }
    }
}
