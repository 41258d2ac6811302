/*
 * Performs one of four tasks on a ZenreriaBannerView, chosen by action. Action 0 reloads, 1
 * handles a load timeout, 2 checks the loaded content before revealing it, and any other value
 * reports the size of each ad child.
 */
package app.zenreria;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class BannerCheckRunnable implements Runnable {
    public final int action;
    public final ZenreriaBannerView banner;

    public BannerCheckRunnable(ZenreriaBannerView banner, int action) {
        this.action = action;
        this.banner = banner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The stored task is cleared before loading, marking it as no longer pending.
                banner.retryTask = null;
                banner.loadBanner();
                return;
            case 1:
                banner.timeoutTask = null;
                // A retry is scheduled only while the banner is neither disposed nor closed and
                // sizeReportEnabled is still false; in every other case the timeout does nothing.
                if (!banner.disposed && !banner.closed && !banner.sizeReportEnabled) {
                    Log.w("ZenreriaBannerView", "banner 加载超时（第 " + banner.loadAttempts + " 次）");
                    banner.scheduleRetry();
                    return;
                }
                return;
            case 2:
                // Content is checked only once sizeReportEnabled is set. On a sensitive hit the
                // banner is destroyed and closure is notified instead of the banner being shown.
                if (!banner.disposed && !banner.closed && banner.sizeReportEnabled) {
                    if (AdContentGuard.containsSensitive(banner.container)) {
                        Log.w("ZenreriaBannerView", "banner 素材命中敏感词，收起");
                        banner.destroyBanner();
                        banner.notifyClosed();
                        return;
                    } else {
                        // Label, close button and container stay hidden until the content check
                        // passes; label and button are raised above the ad.
                        banner.adLabel.setVisibility(View.VISIBLE);
                        banner.closeButton.setVisibility(View.VISIBLE);
                        banner.adLabel.bringToFront();
                        banner.closeButton.bringToFront();
                        banner.container.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                return;
            default:
                // Unlike case 2, this does not test closed. The label and close button are
                // skipped, so only ad views get their sizes reported.
                if (!banner.disposed && banner.sizeReportEnabled) {
                    ViewGroup container = banner.container;
                    int index = 0;
                    int childCount = container.getChildCount();
                    while (index < childCount) {
                        View child = container.getChildAt(index);
                        if (child != banner.adLabel && child != banner.closeButton) {
                            banner.reportSize(child);
                        }
                        index++;
                    }
                    return;
                }
                return;
        }
    }
}
