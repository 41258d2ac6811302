/*
 * When run with kind 8, logs a warning and ends the reward flow for the given ad with "failed";
 * any other kind returns at once.
 */
package runnables;

import android.util.Log;

import com.zenreria.api.RewardAd;

import app.zenreria.ZenreriaChannelState;

/**
 * 种类 8：激励广告 12s 超时，以 "failed" 结束激励流程。
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final RewardAd ad;

    public DelayedRunnable(int kind, RewardAd ad) {
        this.kind = kind;
        this.ad = ad;
    }

    @Override
    public void run() {
        if (kind != 8) return;
        Log.w("ZenreriaChannel", "reward 超时，回 failed");
        ZenreriaChannelState.closeReward(ad, "failed");
    }
}
