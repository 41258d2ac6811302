/*
 * Runs one mediation round per instance. load starts every usable bidding slot at once, endBidding
 * then walks the waterfall one slot at a time, and finish picks the loaded candidate with the
 * highest eCPM, notifies winner and losers, destroys the rest and calls back once. Every network
 * result is posted to the main-thread handler, and onResult checks it against the current phase,
 * so a late result is destroyed instead of counted. All timeouts are handler messages, and finish
 * removes them together. An instance can't be reused, since mFinished stays set.
 */
package com.zenreria.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.AdnRegistry;
import com.zenreria.adapter.IAdnAd;
import com.zenreria.adapter.IAdnAdapter;
import com.zenreria.config.AdUnit;
import com.zenreria.config.AdnSlot;
import com.zenreria.util.AdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 一轮调度：竞价位同时加载，最多等 biddingTimeoutMs；随后瀑布位按价格从高到低逐个加载（各自 timeoutMs），
 * 已有竞价出价高于下一个瀑布价时停止。整轮受 totalTimeoutMs 约束。
 * 出价最高者胜出并收到 sendWin(次高价)，其余已加载的收到 sendLoss 后销毁。回调只有一次，在主线程。
 */
public class MediationEngine<T extends IAdnAd> {

    public interface AdCreator<T> {
        T create(IAdnAdapter adapter);
    }

    public interface Callback<T extends IAdnAd> {
        void onLoaded(Candidate<T> candidate);

        void onFailed(AdError error);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds every candidate created, loaded or not; finish destroys all of them except the winner.
     */
    private final List<Candidate<T>> mStarted = new ArrayList<>();
    /**
     * Holds only results accepted while they were current; the overall timeout can clear it to
     * force a failure.
     */
    private final List<Candidate<T>> mLoaded = new ArrayList<>();
    private Activity mActivity;
    private AdUnit mUnit;
    private AdCreator<T> mCreator;
    private Callback<T> mCallback;
    private List<AdnSlot> mWaterfall;
    private int mNextWaterfall;
    /**
     * Counts the bids still awaited; reaching 0 ends bidding before biddingTimeoutMs.
     */
    private int mPendingBids;
    private boolean mBidding;
    private Candidate<T> mWaterfallLoading;
    private Runnable mWaterfallTimeout;
    private AdError mLastError;
    private boolean mFinished;

    public void load(Activity activity, AdUnit unit, AdCreator<T> creator, Callback<T> callback) {
        load(activity, unit, creator, callback, unit.totalTimeoutMs);
    }

    /** 同 {@link #load(Activity, AdUnit, AdCreator, Callback)}，整轮以 totalTimeoutMs 为界（预加载用更长的预算）。 */
    public void load(Activity activity, AdUnit unit, AdCreator<T> creator, Callback<T> callback, int totalTimeoutMs) {
        mActivity = activity;
        mUnit = unit;
        mCreator = creator;
        mCallback = callback;
        mWaterfall = usable(unit.waterfallSlots());
        List<AdnSlot> bids = usable(unit.biddingSlots());
        if (bids.isEmpty() && mWaterfall.isEmpty()) {
            // finish is posted, not called, so the callback never runs inside load. With no error
            // recorded it fails with -1003.
            mHandler.post(() -> finish());
            return;
        }
        mHandler.postDelayed(() -> {
            if (mFinished) return;
            AdLog.w("整轮超时 " + totalTimeoutMs + "ms: " + unit.unitId);
            // With useAdOnTimeout off, clearing the list makes finish fail with -1004 even though
            // ads loaded. Those ads are then destroyed without a loss notice.
            if (!mUnit.useAdOnTimeout) mLoaded.clear();
            if (mLoaded.isEmpty()) mLastError = new AdError(-1004, "整体超时");
            finish();
        }, totalTimeoutMs);
        mBidding = true;
        // The count is set before any start, because start can fail; the failure arrives later
        // through the handler and still decrements it.
        mPendingBids = bids.size();
        for (AdnSlot slot : bids) start(slot, true);
        if (bids.isEmpty()) {
            endBidding();
        } else {
            mHandler.postDelayed(() -> {
                if (mBidding) {
                    AdLog.d("竞价等待超过 " + unit.biddingTimeoutMs + "ms，未返回的竞价位不再等待");
                    endBidding();
                }
            }, unit.biddingTimeoutMs);
        }
    }

    private static List<AdnSlot> usable(List<AdnSlot> slots) {
        List<AdnSlot> out = new ArrayList<>();
        for (AdnSlot s : slots) {
            IAdnAdapter a = AdnRegistry.get(s.adnType);
            // Slots whose network has no registered adapter, or whose adapter isn't inited yet,
            // are dropped without a log.
            if (a != null && a.isInited()) out.add(s);
        }
        return out;
    }

    private Candidate<T> start(AdnSlot slot, boolean bid) {
        T ad;
        try {
            ad = mCreator.create(AdnRegistry.get(slot.adnType));
        } catch (Throwable t) {
            AdLog.e("创建广告失败: " + slot, t);
            mHandler.post(() -> onResult(null, bid, new AdError(-1005, String.valueOf(t.getMessage()), slot.adnType)));
            return null;
        }
        // A one-element array lets the listener, which is created before the candidate, refer to
        // that candidate.
        Candidate<T>[] self = new Candidate[1];
        self[0] = new Candidate<>(ad, slot, new AdnAdListener() {
            @Override public void onLoaded() { mHandler.post(() -> onResult(self[0], bid, null)); }

            @Override public void onLoadFailed(AdError error) { mHandler.post(() -> onResult(self[0], bid, error)); }

            @Override public void onShow() { }

            @Override public void onClick() { }

            @Override public void onClose() { }

            @Override public void onReward() { }

            @Override public void onVideoComplete() { }
        });
        mStarted.add(self[0]);
        AdLog.d("加载 " + slot);
        try {
            ad.load(mActivity, slot, self[0].listener);
        } catch (Throwable t) {
            // A throw from load is routed through the same listener, so it is posted and handled
            // like a normal load failure.
            self[0].listener.onLoadFailed(new AdError(-1005, String.valueOf(t.getMessage()), slot.adnType));
        }
        return self[0];
    }

    /** 一条候选的加载结果；c 为 null 表示创建即失败。已不在等待中的结果（轮次已结束、竞价已截止、瀑布位已超时）销毁丢弃。 */
    private void onResult(Candidate<T> c, boolean bid, AdError error) {
        // Example: a bid that answers after biddingTimeoutMs finds mBidding false, so its ad is
        // destroyed and never competes.
        boolean current = !mFinished && (bid ? mBidding : c != null && c == mWaterfallLoading);
        if (!current) {
            if (c != null) c.ad.destroy();
            return;
        }
        if (error != null) {
            mLastError = error;
            AdLog.d("加载失败 " + (c == null ? "" : c.slot) + " code=" + error.code + " " + error.message);
        } else {
            mLoaded.add(c);
        }
        if (bid) {
            if (--mPendingBids <= 0) endBidding();
            return;
        }
        mHandler.removeCallbacks(mWaterfallTimeout);
        mWaterfallLoading = null;
        // A loaded waterfall slot ends the round at once, and finish still compares it with any
        // loaded bids.
        if (error == null) finish();
        else nextWaterfall();
    }

    private void endBidding() {
        mBidding = false;
        nextWaterfall();
    }

    private void nextWaterfall() {
        while (mNextWaterfall < mWaterfall.size()) {
            AdnSlot slot = mWaterfall.get(mNextWaterfall++);
            Candidate<T> best = best();
            // Example: a best bid of eCPM 500 against a slot priced 400 stops here. At 500 against
            // 500 the slot is still tried, since the test is strictly greater.
            if (best != null && best.ad.getEcpm() > slot.price) break;
            Candidate<T> c = start(slot, false);
            // A creation failure skips straight to the next slot. Its posted result later finds no
            // matching mWaterfallLoading and is ignored.
            if (c == null) continue;
            mWaterfallLoading = c;
            mWaterfallTimeout = () -> {
                // The identity check drops a timeout whose slot has already reported.
                if (mWaterfallLoading != c || mFinished) return;
                AdLog.d("瀑布位超时 " + slot);
                mWaterfallLoading = null;
                c.ad.destroy();
                mLastError = new AdError(-1004, "瀑布位超时", slot.adnType);
                nextWaterfall();
            };
            mHandler.postDelayed(mWaterfallTimeout, slot.timeoutMs);
            return;
        }
        finish();
    }

    private Candidate<T> best() {
        Candidate<T> best = null;
        for (Candidate<T> c : mLoaded) {
            // The test is strictly greater, so on equal eCPM the candidate loaded first wins.
            if (best == null || c.ad.getEcpm() > best.ad.getEcpm()) best = c;
        }
        return best;
    }

    private void finish() {
        if (mFinished) return;
        mFinished = true;
        // This cancels the overall, bidding and waterfall timeouts and any posted results still
        // queued. Their candidates are in mStarted and are destroyed below.
        mHandler.removeCallbacksAndMessages(null);
        Candidate<T> winner = best();
        int second = 0;
        for (Candidate<T> c : mLoaded) {
            // Example: loaded eCPMs 800, 500 and 300 give winner 800 and second 500; a lone winner
            // gets 0.
            if (c != winner) second = Math.max(second, c.ad.getEcpm());
        }
        for (Candidate<T> c : mStarted) {
            if (c == winner) continue;
            // When winner is null, mLoaded is empty, so this branch never runs without a winner.
            if (mLoaded.contains(c)) c.ad.sendLoss(winner.ad.getEcpm(), "LOW_PRICE", winner.slot);
            c.ad.destroy();
        }
        if (winner == null) {
            mCallback.onFailed(mLastError != null ? mLastError : new AdError(-1003, "无填充: " + mUnit.unitId));
            return;
        }
        winner.ad.sendWin(second);
        AdLog.i("胜出 " + winner.slot + " ecpm=" + AdLog.price(winner.ad.getEcpm()));
        mCallback.onLoaded(winner);
    }
}
