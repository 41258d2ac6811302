/*
 * Pairs a network ad with its slot and a forwarding listener. Load results always go to the target
 * fixed at construction. Show-time events (show, click, close, reward, video complete) go to
 * whatever target setShowTarget last set, and are dropped while none is set. The constructor is
 * package-private, so only the mediation package creates candidates.
 */
package com.zenreria.mediation;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnAd;
import com.zenreria.config.AdnSlot;

/**
 * 一条候选广告：广告对象、所属槽位，以及加载它时用的监听。
 * 加载结果交给调度方；展示期间的事件转发给 {@link Listener#setShowTarget} 指定的目标。
 */
public final class Candidate<T extends IAdnAd> {

    public final T ad;
    public final AdnSlot slot;
    public final Listener listener;

    Candidate(T ad, AdnSlot slot, AdnAdListener loadTarget) {
        this.ad = ad;
        this.slot = slot;
        this.listener = new Listener(loadTarget);
    }

    public static final class Listener implements AdnAdListener {
        private final AdnAdListener mLoadTarget;
        /**
         * This field is volatile because setShowTarget and the forwarding calls may run on
         * different threads. Each forwarder reads it once into a local, so a concurrent change
         * can't make it null between the check and the call.
         */
        private volatile AdnAdListener mShowTarget;

        Listener(AdnAdListener loadTarget) {
            mLoadTarget = loadTarget;
        }

        public void setShowTarget(AdnAdListener target) {
            mShowTarget = target;
        }

        @Override public void onLoaded() { mLoadTarget.onLoaded(); }

        @Override public void onLoadFailed(AdError error) { mLoadTarget.onLoadFailed(error); }

        @Override public void onShow() {
            AdnAdListener t = mShowTarget;
            if (t != null) t.onShow();
        }

        @Override public void onClick() {
            AdnAdListener t = mShowTarget;
            if (t != null) t.onClick();
        }

        @Override public void onClose() {
            AdnAdListener t = mShowTarget;
            if (t != null) t.onClose();
        }

        @Override public void onReward() {
            AdnAdListener t = mShowTarget;
            if (t != null) t.onReward();
        }

        @Override public void onVideoComplete() {
            AdnAdListener t = mShowTarget;
            if (t != null) t.onVideoComplete();
        }
    }
}
