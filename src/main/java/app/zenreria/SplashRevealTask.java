/*
 * A Runnable that holds a splash layout back behind a sensitive-word scan and scans again on every
 * run. It returns at once when ZenreriaChannelState.splashIdle is set. On a hit it closes the
 * splash as "blocked". Otherwise step 0 goes to revealLayout, and any other step makes the layout
 * visible.
 */
package app.zenreria;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 开屏素材展示前的敏感词检查：每一步都重新扫描，命中 → closeSplash("blocked") 放弃本次曝光；
 * 第 0 步未命中时交给 revealLayout 进入第 1 步，之后才显示容器。
 */
public final class SplashRevealTask implements Runnable {
    private static final String TAG = "ZenreriaChannel";

    public final FrameLayout layout;
    public final int step;

    public SplashRevealTask(FrameLayout layout, int step) {
        this.layout = layout;
        this.step = step;
    }

    @Override
    public final void run() {
        // showSplashAd clears splashIdle when it starts a flow. While the flag is set, this task
        // returns before scanning.
        if (ZenreriaChannelState.splashIdle) return;
        if (AdContentGuard.containsSensitive(layout)) {
            Log.w(TAG, "splash 素材命中敏感词，放弃本次曝光");
            ZenreriaChannelState.closeSplash("blocked");
            return;
        }
        if (step == 0) {
            ZenreriaChannelState.revealLayout(layout, 1);
        } else {
            Log.i(TAG, "splash 素材合规，放行展示");
            layout.setVisibility(View.VISIBLE);
        }
    }
}
