/*
 * Reacts to one banner's load events. Success cancels the pending timeout, enables size reporting
 * and queues the material check and the size report on the banner's handler. Failure schedules a
 * retry, and a close destroys the banner and notifies Dart, while show and click are ignored.
 */
package tasks;

import android.util.Log;

import com.zenreria.AdError;
import com.zenreria.api.BannerAdListener;

import app.zenreria.BannerCheckRunnable;
import app.zenreria.ZenreriaBannerView;

/**
 * 种类 11：ZenreriaBannerView.loadBanner 交给 BannerAd 的监听。加载成功时取消超时、打开尺寸上报，
 * 并投递素材检查（BannerCheckRunnable 动作 2）与尺寸上报；失败时安排重试；广告关闭时销毁并通知 Dart。
 */
public final class BannerLoadListener implements BannerAdListener {
    public final int kind;
    public final ZenreriaBannerView banner;

    public BannerLoadListener(int kind, ZenreriaBannerView banner) {
        this.kind = kind;
        this.banner = banner;
    }

    @Override
    public void onAdLoaded(String adnType) {
        Log.i("ZenreriaBannerView", "banner 加载成功 adn=" + adnType);
        banner.cancelTimeout();
        // The flag is set before the posts, so it already holds when the queued tasks run.
        banner.sizeReportEnabled = true;
        // The tasks are posted, not run inline, so both run after this callback returns, in this
        // order.
        banner.handler.post(new BannerCheckRunnable(banner, 2));
        banner.handler.post(new BannerCheckRunnable(banner, 3));
    }

    @Override
    public void onAdLoadFailed(AdError error) {
        Log.w("ZenreriaBannerView", "banner 加载失败 code=" + error.code + " msg=" + error.message);
        banner.scheduleRetry();
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdClose() {
        banner.destroyBanner();
        // The banner is destroyed before the notice goes out.
        banner.notifyClosed();
    }
}
