/*
 * A one-shot pre-draw listener that unregisters itself on the first pre-draw pass, sends
 * splashCovered to Dart if a channel is set, and lets the frame draw.
 */
package app.zenreria;

import android.util.Log;
import android.view.ViewTreeObserver;

import io.flutter.plugin.common.MethodChannel;

/**
 * 首帧绘制前触发一次：移除自身并通过 {@code splashCovered} 通知 Dart。
 * 必须返回 true 放行渲染（false 会取消本帧绘制）。
 */
public final class SplashCoverPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ViewTreeObserver viewTreeObserver;

    public SplashCoverPreDrawListener(ViewTreeObserver viewTreeObserver) {
        this.viewTreeObserver = viewTreeObserver;
    }

    @Override
    public boolean onPreDraw() {
        // ViewTreeObserver methods throw on an observer that is no longer alive, and the one
        // captured at construction can die when the view tree changes.
        if (viewTreeObserver.isAlive()) viewTreeObserver.removeOnPreDrawListener(this);
        Log.i("ZenreriaChannel", "splash 遮罩层首帧上屏，通知 Dart");
        MethodChannel ch = ZenreriaChannelState.channel;
        if (ch != null) ch.invokeMethod("splashCovered", null);
        return true;
    }
}
