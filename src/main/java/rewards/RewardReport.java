/*
 * For kind 2, ends the reward flow on the channel with "blocked"; other kinds do nothing. It
 * returns Unit because Kotlin callers invoke it as a function.
 */
package rewards;

import com.zenreria.api.RewardAd;

import app.zenreria.ZenreriaChannelState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 种类 2：AdActivityGuard 关掉命中敏感词的激励广告页后，以 "blocked" 结束激励流程。
 */
public final class RewardReport implements Function0<Unit> {
    public final int kind;
    public final RewardAd ad;

    public RewardReport(int kind, RewardAd ad) {
        this.kind = kind;
        this.ad = ad;
    }

    @Override
    public Unit invoke() {
        if (kind == 2) ZenreriaChannelState.closeReward(ad, "blocked");
        return Unit.INSTANCE;
    }
}
