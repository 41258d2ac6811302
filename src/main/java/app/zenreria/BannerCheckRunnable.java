package app.zenreria;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Action 0 retries a load, 1 handles a load timeout, 2 checks content before showing, anything
 * else reports child sizes.
 */
public final class BannerCheckRunnable implements Runnable {
    public final int action;
    public final ZenreriaBannerView banner;

    public BannerCheckRunnable(ZenreriaBannerView zenreriaBannerView, int i) {
        this.action = i;
        this.banner = zenreriaBannerView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        ZenreriaBannerView zenreriaBannerView = this.banner;
        switch (i) {
            case 0:
                // The task field is cleared first so the banner sees this post as spent.
                zenreriaBannerView.retryTask = null;
                zenreriaBannerView.loadBanner();
                return;
            case 1:
                zenreriaBannerView.timeoutTask = null;
                // A timeout is ignored after dispose, close, or once sizeReportEnabled is set.
                if (!zenreriaBannerView.disposed && !zenreriaBannerView.closed && !zenreriaBannerView.sizeReportEnabled) {
                    Log.w("ZenreriaBannerView", "banner 加载超时（第 " + zenreriaBannerView.loadAttempts + " 次）");
                    zenreriaBannerView.scheduleRetry();
                    return;
                }
                return;
            case 2:
                View view = zenreriaBannerView.container;
                if (!zenreriaBannerView.disposed && !zenreriaBannerView.closed && zenreriaBannerView.sizeReportEnabled) {
                    if (AdContentGuard.containsSensitive(view)) {
                        Log.w("ZenreriaBannerView", "banner 素材命中敏感词，收起");
                        zenreriaBannerView.destroyBanner();
                        zenreriaBannerView.notifyClosed();
                        return;
                    } else {
                        // Label, close button and container stay hidden until the content check
                        // passes; 0 is View.VISIBLE, and label and button are raised above the ad.
                        zenreriaBannerView.adLabel.setVisibility(0);
                        zenreriaBannerView.closeButton.setVisibility(0);
                        zenreriaBannerView.adLabel.bringToFront();
                        zenreriaBannerView.closeButton.bringToFront();
                        view.setVisibility(0);
                        return;
                    }
                }
                return;
            default:
                if (!zenreriaBannerView.disposed && zenreriaBannerView.sizeReportEnabled) {
                    ViewGroup container = zenreriaBannerView.container;
                    int index = 0;
                    int childCount = container.getChildCount();
                    while (index < childCount) {
                        View childAt = container.getChildAt(index);
                        // Only ad children are measured; the label and close button are skipped.
                        if (childAt != zenreriaBannerView.adLabel && childAt != zenreriaBannerView.closeButton) {
                            zenreriaBannerView.reportSize(childAt);
                        }
                        index++;
                    }
                    return;
                }
                return;
        }
    }
}
