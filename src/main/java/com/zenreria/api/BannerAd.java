/*
 * Loads a banner through the cache or through mediation, mounts it in a caller-supplied container,
 * and reloads it on a main-thread timer. load checks SDK readiness and the unit config, then
 * doLoad does one of two things: it takes a precached candidate, but only before the first mount,
 * or it runs adapter initialization followed by a mediation round. Both paths end in applyWinner,
 * which forwards ad events, shows the new ad before releasing the old one, and schedules the next
 * refresh. The flags mLoading, mClosedByUser and mDestroyed are shared by the callbacks and the
 * refresh task. They drop overlapping rounds, stop refreshing after a close, and release results
 * that arrive after destroy.
 */
package com.zenreria.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.zenreria.AdError;
import com.zenreria.ZenreRia;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.AdnInitializer;
import com.zenreria.adapter.IAdnAdapter;
import com.zenreria.adapter.IAdnBannerAd;
import com.zenreria.cache.AdCachePool;
import com.zenreria.cache.AdPreloader;
import com.zenreria.config.AdUnit;
import com.zenreria.config.ConfigManager;
import com.zenreria.mediation.Candidate;
import com.zenreria.mediation.MediationEngine;
import com.zenreria.util.AdLog;

/**
 * Banner 广告（横幅）。
 * 加载成功后会按 AdUnit.refreshIntervalSec 周期自动刷新（重新走一遍调度）。
 * 广告关闭后停止刷新并清空容器。
 */
public class BannerAd {

    private final String mUnitId;
    private BannerAdListener mListener;
    private Activity mActivity;
    private ViewGroup mContainer;

    /** 当前正在展示的 Banner（占用容器的那个）。 */
    private Candidate<IAdnBannerAd> mCurrent;
    /**
     * Set only after load has passed the config check. doLoad and scheduleRefresh read it, so
     * refresh rounds start only after a validated load.
     */
    private AdUnit mUnit;

    /**
     * True from the start of adapter init until init fails or mediation reports. Cache hits never
     * set it.
     */
    private boolean mLoading;
    /**
     * Stays true after the user closes the ad until the next load call. While true, no refresh is
     * scheduled or run.
     */
    private boolean mClosedByUser;
    /**
     * Never reset, so an instance cannot load again after destroy.
     */
    private boolean mDestroyed;

    /**
     * The refresh task and the container updates all run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Repeats the scheduleRefresh checks, so a refresh that is already queued cannot start
            // a round after a close or destroy.
            if (mDestroyed || mClosedByUser) return;
            AdLog.d("Banner 刷新，重新走一遍调度");
            doLoad();
        }
    };

    public BannerAd(String unitId) {
        mUnitId = unitId;
    }

    /**
     * 加载并展示横幅。
     *
     * @param activity  上下文
     * @param container 承载 Banner 的容器（SDK 把广告视图塞进去）
     * @param listener  回调
     */
    public void load(Activity activity, ViewGroup container, BannerAdListener listener) {
        // These fields are replaced even when the call is then ignored as a duplicate. The pending
        // round therefore mounts into the newest container and reports to the newest listener.
        mActivity = activity;
        mContainer = container;
        mListener = listener;
        if (mLoading) {
            AdLog.w("上一次 load 尚未结束，忽略本次重复请求: " + mUnitId);
            return;
        }
        // Early failures go to the argument listener and schedule no refresh.
        if (!ZenreRia.isReady()) {
            listener.onAdLoadFailed(new AdError(-1001,
                    "SDK 未就绪，请先完成 ZenreRia.init() 并在隐私授权后调用 ZenreRia.start()"));
            return;
        }
        mUnit = ConfigManager.getUnit(mUnitId);
        if (mUnit == null || mUnit.slots.isEmpty()) {
            listener.onAdLoadFailed(new AdError(-1002, "广告位无配置: " + mUnitId));
            return;
        }
        // A new load after the user closed the banner refreshes again.
        mClosedByUser = false;
        doLoad();
    }

    private void doLoad() {
        if (mDestroyed) return;
        if (mLoading) {
            AdLog.w("上一轮请求尚未结束，跳过本次: " + mUnitId);
            return;
        }
        // 先查缓存：刷新不复用（刷新必须出新一轮），仅首次加载消费预缓存
        Candidate<IAdnBannerAd> hit = (mCurrent == null) ? AdCachePool.take(mUnitId) : null;
        if (hit != null) {
            applyWinner(hit);
            return;
        }
        mLoading = true;

        AdnInitializer.ensureReady(mUnit, new AdnInitializer.Callback() {
            @Override
            public void onReady() {
                // destroy may happen while adapter init is pending. In that case the round ends
                // here without mediation.
                if (mDestroyed) {
                    mLoading = false;
                    return;
                }
                startMediation();
            }

            @Override
            public void onFail(AdError error) {
                mLoading = false;
                if (mDestroyed) return;
                if (mListener != null) mListener.onAdLoadFailed(error);
                // A failed round is retried after refreshIntervalSec, and the listener gets
                // onAdLoadFailed on each failure.
                scheduleRefresh();
            }
        });
    }

    private void startMediation() {
        // A new engine runs for each round, and each adapter builds its own banner instance.
        new MediationEngine<IAdnBannerAd>().load(mActivity, mUnit, new MediationEngine.AdCreator<IAdnBannerAd>() {
            @Override
            public IAdnBannerAd create(IAdnAdapter adapter) {
                return adapter.createBannerAd();
            }
        }, new MediationEngine.Callback<IAdnBannerAd>() {
            @Override
            public void onLoaded(Candidate<IAdnBannerAd> candidate) {
                mLoading = false;
                if (mDestroyed) {
                    // The winner arrived after destroy had already cleared mCurrent, so nothing
                    // else would release it.
                    candidate.ad.destroy();
                    return;
                }
                applyWinner(candidate);
            }

            @Override
            public void onFailed(AdError error) {
                mLoading = false;
                if (mListener != null) mListener.onAdLoadFailed(error);
                scheduleRefresh();
            }
        });
    }

    /** 把本轮胜出的 Banner 挂进容器并开始（下次）刷新；load 与缓存命中共用。 */
    private void applyWinner(Candidate<IAdnBannerAd> candidate) {
        if (mDestroyed) {
            try {
                candidate.ad.destroy();
            } catch (Throwable ignored) {
            }
            return;
        }
        // Sends the candidate's show, click and close events to mListener. Load, reward and video
        // events do not apply to a banner.
        candidate.listener.setShowTarget(new AdnAdListener() {
            @Override
            public void onShow() {
                if (mListener != null) mListener.onAdShow();
            }

            @Override
            public void onClick() {
                if (mListener != null) mListener.onAdClick();
            }

            @Override
            public void onClose() {
                // 用户点击关闭：标记并停止刷新、清空容器
                mClosedByUser = true;
                // mCurrent is kept, so the getters still describe the closed ad.
                mHandler.removeCallbacks(mRefreshTask);
                if (mContainer != null) mContainer.removeAllViews();
                if (mListener != null) mListener.onAdClose();
            }

            @Override
            public void onLoadFailed(AdError error) {
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public void onReward() {
            }

            @Override
            public void onVideoComplete() {
            }
        });

        // 换一轮刷新：先展示新的，再销毁旧的，避免空白
        Candidate<IAdnBannerAd> old = mCurrent;
        mCurrent = candidate;
        candidate.ad.show(mContainer);
        if (old != null) {
            try {
                old.ad.destroy();
            } catch (Throwable ignored) {
            }
        }
        // Fires on every successful refresh as well as on the first load.
        if (mListener != null) mListener.onAdLoaded(candidate.slot.adnType);
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        if (mDestroyed || mClosedByUser) return;
        // A value of zero or less turns refresh off. For example, 30 gives 30 * 1000L = 30000 ms,
        // and the long multiplication avoids int overflow.
        if (mUnit.refreshIntervalSec <= 0) return;
        // Removing the task first keeps at most one refresh queued.
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.postDelayed(mRefreshTask, mUnit.refreshIntervalSec * 1000L);
    }

    /**
     * 预加载一条 Banner 到缓存。
     * 之后 BannerAd.load 首次加载可命中该缓存直接挂载；刷新仍正常走调度。
     */
    public static void preload(Activity activity, String unitId) {
        AdPreloader.preload(activity, unitId, null);
    }

    public int getAdWidthDp() {
        // Returns 0 before any ad is mounted and after destroy. The height getter below follows
        // the same rule.
        return mCurrent == null ? 0 : mCurrent.slot.widthDp;
    }

    public int getAdHeightDp() {
        return mCurrent == null ? 0 : mCurrent.slot.heightDp;
    }

    public String getAdnType() {
        return mCurrent == null ? null : mCurrent.slot.adnType;
    }

    public String getAdnSourceName() {
        return mCurrent == null ? null : mCurrent.ad.getAdnSourceName();
    }

    /** 销毁广告（停止刷新、释放 SDK 各自的 Banner 资源）。 */
    public void destroy() {
        mDestroyed = true;
        // Clears every queued task on this handler, including the refresh.
        mHandler.removeCallbacksAndMessages(null);
        if (mCurrent != null) {
            try {
                mCurrent.ad.destroy();
            } catch (Throwable ignored) {
            }
            mCurrent = null;
        }
        if (mContainer != null) mContainer.removeAllViews();
        // Later callbacks check mListener for null, so after this point they report nothing.
        mListener = null;
        mActivity = null;
        mContainer = null;
    }
}
