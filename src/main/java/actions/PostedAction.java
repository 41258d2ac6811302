/*
 * Runs one of two deferred jobs, chosen by kind; the three object slots mean different things for
 * each kind. For kind 5 it logs the start error and answers the pending method-channel result with
 * false. It shares a OnceFlag with other repliers, so only the first of them replies. For kind 4
 * it does nothing when splashIdle is set. Otherwise it arms a shown-timeout on the shared main
 * handler, shows the loaded splash into the container and starts the reveal check.
 */
package actions;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenreria.AdError;
import com.zenreria.api.SplashAd;

import app.zenreria.TimeoutRunnable;
import app.zenreria.ZenreriaChannelState;
import io.flutter.plugin.common.MethodChannel;
import runtime.OnceFlag;

/**
 * 种类 5（flag, error, result）：SDK 启动失败，记录错误后回复 false（只回复一次）。
 * 种类 4（splashAd, container, adnType）：启动展示超时，把加载好的开屏展示进隐藏容器，并开始揭示检查。
 */
public final class PostedAction implements Runnable {
    /** show 之后等待 onAdShow 的时长。 */
    static final long SHOWN_TIMEOUT_MS = 3000;

    /**
     * For kind 5 these hold the OnceFlag, the AdError and the MethodChannel.Result. For kind 4
     * they hold the SplashAd, the FrameLayout container and the ADN type.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public PostedAction(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5: {
                OnceFlag flag = (OnceFlag) first;
                AdError error = (AdError) second;
                Log.w("ZenreriaChannel", "ZenreRia start 失败 code=" + (error == null ? null : error.code)
                        + " msg=" + (error == null ? null : error.message) + "，无广告降级");
                // The flag is shared with any other replier to the same result, and whoever sets
                // it first replies, so this failure stays silent if another reply already went
                // out.
                if (flag.done) return;
                flag.done = true;
                ZenreriaChannelState.replySafely((MethodChannel.Result) third, false);
                return;
            }
            case 4: {
                if (ZenreriaChannelState.splashIdle) return;
                FrameLayout container = (FrameLayout) second;
                Log.i("ZenreriaChannel", "splash 素材就绪 adn=" + third + "，展示到隐藏容器");
                // The timeout is in place before show, since an ADN may report onAdShow from inside show.
                TimeoutRunnable shown = new TimeoutRunnable(7);
                ZenreriaChannelState.mainHandler.postDelayed(shown, SHOWN_TIMEOUT_MS);
                // The pending timeout is published in shared state, where other code can reach it
                // after show has started.
                ZenreriaChannelState.splashShownTimeout = shown;
                ((SplashAd) first).show(container);
                ZenreriaChannelState.revealLayout(container, 0);
                return;
            }
            default:
                // Only kinds 4 and 5 are handled, and any other value fails at once.
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
