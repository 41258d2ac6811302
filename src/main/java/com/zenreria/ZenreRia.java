/*
 * Static SDK entry point holding the application context, credentials and config for the whole
 * process. init must run first: it stores these values, sets debug logging and loads the bundled
 * local config through ConfigManager. start then fetches the remote config on a background thread.
 * Back on the main thread, it marks the SDK ready only if ConfigManager reports at least one unit
 * id. isReady gates every load in AdLoadFlow.
 */
package com.zenreria;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenreria.cache.AdCachePool;
import com.zenreria.cache.AdPreloader;
import com.zenreria.config.ConfigManager;
import com.zenreria.util.AdLog;

/**
 * SDK 入口：init 保存凭证并加载本地配置；start 在后台拉取远端配置，结果回到主线程。
 */
public final class ZenreRia {

    static final String LOCAL_CONFIG = "zenreria_config.json";

    public interface InitListener {
        void onSuccess();

        void onFail(AdError error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile Context sContext;
    private static volatile String sAppId;
    private static volatile String sAppKey;
    /**
     * Until init supplies a config, this default applies: debug is off, personalization is not
     * limited and channel is null.
     */
    private static volatile ZenreRiaConfig sConfig = new ZenreRiaConfig.Builder().build();
    private static volatile boolean sReady;

    private ZenreRia() {
    }

    public static void init(Context context, String appId, String appKey, ZenreRiaConfig config) {
        // Keeping only the application context avoids holding an Activity in static state.
        sContext = context.getApplicationContext();
        sAppId = appId;
        sAppKey = appKey;
        if (config != null) sConfig = config;
        AdLog.setDebug(sConfig.debug);
        ConfigManager.loadLocal(sContext, LOCAL_CONFIG);
        AdLog.i("ZenreRia init appId=" + appId + " channel=" + sConfig.channel);
    }

    /** 拉取远端配置；远端、缓存或本地配置中有广告位即就绪。回调在主线程。 */
    public static void start(InitListener listener) {
        Context ctx = sContext;
        // Calling start before init still fails asynchronously on the main thread, the same thread
        // the normal path uses.
        if (ctx == null) {
            MAIN.post(() -> listener.onFail(new AdError(-1001, "请先调用 ZenreRia.init()")));
            return;
        }
        new Thread(() -> {
            try {
                ConfigManager.loadFromServer(ctx, sAppId, sAppKey);
            } catch (Throwable t) {
                AdLog.e("远端配置拉取异常，继续使用当前配置", t);
            }
            MAIN.post(() -> {
                if (ConfigManager.unitIds().isEmpty()) {
                    // sReady is reset here, so a later start that finds no units turns a
                    // previously ready SDK back to not ready.
                    sReady = false;
                    listener.onFail(new AdError(-1002, "配置中没有广告位"));
                    return;
                }
                sReady = true;
                listener.onSuccess();
            });
        }, "zenreria-config").start();
    }

    public static boolean isReady() {
        return sReady;
    }

    /** 各 ADN 初始化时的个性化推荐开关。 */
    public static boolean personalized() {
        return !sConfig.limitPersonalAds;
    }

    public static Context context() {
        return sContext;
    }

    /** 该广告位缓存中可用的广告条数。 */
    public static int getCachedCount(String unitId) {
        return AdCachePool.count(unitId);
    }

    public static void preload(Activity activity, String unitId, AdPreloader.PreloadListener listener) {
        AdPreloader.preload(activity, unitId, listener);
    }
}
