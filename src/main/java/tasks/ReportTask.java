/*
 * For kind 3, ends the interstitial flow on the channel with "blocked"; other kinds do nothing,
 * and Unit is returned for Kotlin callers.
 */
package tasks;

import app.zenreria.ZenreriaChannelState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 种类 3：AdActivityGuard 关掉命中敏感词的插屏广告页后，以 "blocked" 结束插屏流程。
 */
public final class ReportTask implements Function0<Unit> {
    public final int kind;

    public ReportTask(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        if (kind == 3) ZenreriaChannelState.closeInterstitial("blocked");
        return Unit.INSTANCE;
    }
}
