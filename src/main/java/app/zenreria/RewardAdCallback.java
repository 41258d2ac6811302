/*
 * Handles one rewarded-ad load bound to its own RewardAd. On load it shows the ad on the activity
 * and arms the activity guard, and each terminal event (show failure, load failure, close or
 * reward) calls closeReward with a matching status. closeReward does nothing once rewardResult is
 * null, so when a reward is followed by a close only "rewarded" reaches Dart.
 */
package app.zenreria;

import android.util.Log;

import com.zenreria.AdError;
import com.zenreria.api.RewardAd;
import com.zenreria.api.RewardAdListener;
import com.jchl.xbh.MainActivity;

import rewards.RewardReport;

/**
 * 一次激励广告加载的 [RewardAdListener]，绑定当次的 [RewardAd]；
 * 关闭、奖励、失败都经 closeReward 收尾并回传结果。
 */
public final class RewardAdCallback implements RewardAdListener {
    public final RewardAd rewardAd;
    public final MainActivity activity;

    public RewardAdCallback(RewardAd rewardAd, MainActivity activity) {
        this.rewardAd = rewardAd;
        this.activity = activity;
    }

    @Override public void onAdLoaded(String adnType) {
        // closeReward clears rewardResult after replying, so a load that arrives after the request
        // was answered is not shown.
        if (ZenreriaChannelState.rewardResult == null) return;
        boolean ok = false;
        try {
            // An exception from show is caught and treated the same as a false return.
            ok = rewardAd.show(activity);
        } catch (Throwable e) {
            Log.e("ZenreriaChannel", "reward show 异常", e);
        }
        if (!ok) {
            Log.w("ZenreriaChannel", "reward show 返回 false");
            ZenreriaChannelState.closeReward(rewardAd, "failed");
        } else {
            AdActivityGuard.arm("reward", new RewardReport(2, rewardAd));
        }
    }

    @Override public void onAdShow() { /* no-op */ }

    @Override public void onAdClick() { }

    @Override public void onAdClose() { ZenreriaChannelState.closeReward(rewardAd, "closed"); }

    /**
     * Runs before onAdClose in the reward-then-close order, and closeReward's guard turns the
     * later close into a no-op.
     */
    @Override public void onReward() { ZenreriaChannelState.closeReward(rewardAd, "rewarded"); }

    @Override public void onVideoComplete() { }

    @Override
    public void onAdLoadFailed(AdError error) {
        Log.w("ZenreriaChannel", "reward 无填充 code=" + error.code + " msg=" + error.message);
        ZenreriaChannelState.closeReward(rewardAd, "failed");
    }

}
