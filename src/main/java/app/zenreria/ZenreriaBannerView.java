/*
 * A Flutter PlatformView that hosts one banner ad inside a container. It also builds an ad label
 * and a close button. Each load attempt raises loadAttempts, creates a fresh BannerAd and posts a
 * timeout task on the main-thread handler. A synchronous failure goes to scheduleRetry. That
 * method destroys the attempt and either posts a retry task after RETRY_DELAY_MS or, after
 * MAX_ATTEMPTS, calls notifyClosed. Messages to Dart go out on CHANNEL as encoded method calls:
 * "bannerClosed" at most once, and "bannerSized" when the height changes. The disposed and closed
 * flags stop all further loads and retries.
 */
package app.zenreria;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenreria.ZenreRia;
import com.zenreria.api.BannerAd;
import com.jchl.xbh.MainActivity;

import tasks.BannerLoadListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugin.platform.PlatformView;

import java.nio.ByteBuffer;

/**
 * ZenreRia banner 广告承载视图（PlatformView）：加载带超时兜底和失败重试，
 * 全部失败或被关闭时通知 Dart（bannerClosed），并把实际高度回传给 Dart（bannerSized）。
 *
 * 重试策略：最多 3 次加载，失败间隔 1.5s 重试，全败后通知 Dart 释放位置。
 */
public final class ZenreriaBannerView implements PlatformView {

    private static final String TAG = "ZenreriaBannerView";

    private static final String CHANNEL = "com.jchl.xbh/zenreria";

    private static final int MAX_ATTEMPTS = 3;

    /**
     * Logged as RETRY_DELAY_MS / 1000.0, so 1500 prints as "1.5s".
     */
    private static final long RETRY_DELAY_MS = 1500;

    private static final long TIMEOUT_MS = 8000;

    public final BinaryMessenger messenger;

    public final Activity activity;

    public final double density;

    /**
     * Timeout and retry tasks are posted here and later removed by reference. timeoutTask and
     * retryTask must therefore hold the instance that is currently pending.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final BannerContainer container;

    public final TextView adLabel;

    public final TextView closeButton;

    /**
     * Points to the current attempt's ad. loadBanner replaces it, and destroyBanner and dispose
     * destroy it and set it to null.
     */
    public BannerAd bannerAd;

    /**
     * loadBanner raises this before each request. scheduleRetry compares it with MAX_ATTEMPTS:
     * failures 1 and 2 post a retry, and failure 3 calls notifyClosed.
     */
    public int loadAttempts = 0;

    /**
     * Every load and every retry clears this, so reportSize sends nothing until something sets it
     * again.
     */
    public boolean sizeReportEnabled = false;

    public BannerCheckRunnable timeoutTask;

    public BannerCheckRunnable retryTask;

    public boolean disposed = false;

    public boolean closed = false;

    /**
     * Starts at -1, so the first positive height always differs by more than 0.5 dp and is
     * reported.
     */
    public double lastReportedHeight = -1;

    public ZenreriaBannerView(Context context, BinaryMessenger messenger, MainActivity activity) {
        this.messenger = messenger;
        this.activity = activity;
        this.density = context.getResources().getDisplayMetrics().density;

        container = new BannerContainer(context, this);

        // 「广告」角标与关闭按钮默认隐藏；销毁横幅时与容器一起隐藏。
        adLabel = new TextView(context);
        adLabel.setText("广告");
        adLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        adLabel.setTextColor(0xFFFFFFFF);
        adLabel.setBackgroundColor(0x66000000);
        // At density 2.0 the label gets 8 px of horizontal padding and 3 px of vertical padding
        // (1.5 × 2).
        float labelDensity = adLabel.getResources().getDisplayMetrics().density;
        int labelPadH = (int) (4 * labelDensity);
        int labelPadV = (int) (1.5f * labelDensity);
        adLabel.setPadding(labelPadH, labelPadV, labelPadH, labelPadV);
        adLabel.setElevation(100 * labelDensity);
        adLabel.setVisibility(View.GONE);

        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeButton.setTextColor(0xFFFFFFFF);
        closeButton.setBackgroundColor(0x66000000);
        // At density 2.0 the close button gets 14 px of horizontal padding and 6 px of vertical
        // padding.
        float closeDensity = closeButton.getResources().getDisplayMetrics().density;
        int closePadH = (int) (7 * closeDensity);
        int closePadV = (int) (3 * closeDensity);
        closeButton.setPadding(closePadH, closePadV, closePadH, closePadV);
        closeButton.setElevation(100 * closeDensity);
        closeButton.setVisibility(View.GONE);
        closeButton.setContentDescription("关闭广告");
        closeButton.setOnClickListener(new BannerCloseListener(this));

        container.setBackgroundColor(Color.TRANSPARENT);
        // INVISIBLE keeps the container measured and laid out without drawing it. The label and
        // button use GONE instead.
        container.setVisibility(View.INVISIBLE);
        container.addView(adLabel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        container.addView(closeButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        // If the SDK is not ready, notifyClosed sets closed. Any later loadBanner call then
        // returns at its first check.
        if (ZenreRia.isReady()) {
            loadBanner();
        } else {
            Log.w(TAG, "ZenreRia 未就绪，banner 留空");
            notifyClosed();
        }
    }

    @Override
    public final View getView() {
        return container;
    }

    @Override
    public final void dispose() {
        // Runs once only. Unlike notifyClosed, it sends nothing to Dart, but it does destroy the
        // ad instance.
        if (disposed) return;
        disposed = true;
        cancelTimeout();
        if (retryTask != null) handler.removeCallbacks(retryTask);
        retryTask = null;
        if (bannerAd != null) bannerAd.destroy();
        bannerAd = null;
    }

    /**
     * 只通知一次 Dart 端 banner 已关闭，同时取消超时和重试任务。
     */
    public final void notifyClosed() {
        // closed stays true even if the send below fails. The failure is only logged, so Dart
        // never receives a second "bannerClosed".
        if (closed) return;
        closed = true;
        cancelTimeout();
        if (retryTask != null) handler.removeCallbacks(retryTask);
        retryTask = null;
        try {
            ByteBuffer buffer = StandardMethodCodec.INSTANCE.encodeMethodCall(
                    new MethodCall("bannerClosed", null));
            messenger.send(CHANNEL, buffer);
        } catch (Throwable t) {
            Log.w(TAG, "bannerClosed 通知失败", t);
        }
    }

    /**
     * 通知 Dart 当前 banner 真正渲染的 dp 高度；仅在 sizeReportEnabled、且确有变化
     * （|Δdp| ≥ 0.5）时发送。
     */
    public final void reportSize(View view) {
        // Example: a height of 150 px at density 3.0 gives 50.0 dp. If the last report was 50.2
        // dp, the difference of 0.2 is below 0.5 and nothing is sent.
        if (!sizeReportEnabled) return;
        int hPx = view.getHeight();
        if (hPx <= 0) return;
        double hDp = hPx / density;
        if (Math.abs(hDp - lastReportedHeight) < 0.5) return;
        lastReportedHeight = hDp;
        try {
            ByteBuffer buffer = StandardMethodCodec.INSTANCE.encodeMethodCall(
                    new MethodCall("bannerSized", hDp));
            messenger.send(CHANNEL, buffer);
        } catch (Throwable t) {
            Log.w(TAG, "bannerSized 通知失败", t);
        }
    }

    public final void loadBanner() {
        // No new attempt after dispose or close, or while the SDK is not ready. In that case
        // loadAttempts is not raised.
        if (disposed || closed || !ZenreRia.isReady()) return;
        loadAttempts++;
        sizeReportEnabled = false;
        BannerAd ad = new BannerAd("banner_1");
        this.bannerAd = ad;
        // The previous timeout is cancelled before the new one is posted, so at most one timeout
        // is pending.
        cancelTimeout();
        timeoutTask = new BannerCheckRunnable(this, 1);
        handler.postDelayed(timeoutTask, TIMEOUT_MS);
        try {
            // A throw here counts as a failed attempt. scheduleRetry cancels the timeout that was
            // just posted.
            ad.load(activity, container, new BannerLoadListener(11, this));
        } catch (Throwable t) {
            Log.e(TAG, "banner 请求异常", t);
            scheduleRetry();
        }
    }

    /**
     * 销毁当前 banner 实例，取消计时器，并隐藏容器、角标和关闭按钮。
     */
    public final void destroyBanner() {
        // Leaves closed and disposed untouched, so a later loadBanner can still start a new
        // attempt.
        cancelTimeout();
        if (retryTask != null) handler.removeCallbacks(retryTask);
        retryTask = null;
        if (bannerAd != null) bannerAd.destroy();
        bannerAd = null;
        container.setVisibility(View.INVISIBLE);
        adLabel.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        // 同时清空 container 子树里非 label/close 的临时 child，避免残留
        container.removeAllViews();
    }

    public final void cancelTimeout() {
        if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
        timeoutTask = null;
    }

    public final void scheduleRetry() {
        // After close or dispose nothing is destroyed or rescheduled here.
        if (disposed || closed) return;
        sizeReportEnabled = false;
        cancelTimeout();
        destroyBanner();
        if (loadAttempts >= MAX_ATTEMPTS) {
            // 全程失败 → 通知 Dart 释放占位
            notifyClosed();
            return;
        }
        Log.i(TAG, "banner 第 " + loadAttempts + " 次失败，" + (RETRY_DELAY_MS / 1000.0) + "s 后重试");
        // Any pending retry is removed before the new one is posted, so only one retry waits at a
        // time.
        if (retryTask != null) handler.removeCallbacks(retryTask);
        retryTask = new BannerCheckRunnable(this, 0);
        handler.postDelayed(retryTask, RETRY_DELAY_MS);
    }
}
