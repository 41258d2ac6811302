/*
 * Handles a click by logging it, destroying the banner and then notifying closure, the same
 * sequence used when content is rejected.
 */
package app.zenreria;

import android.util.Log;
import android.view.View;

public final class BannerCloseListener implements View.OnClickListener {
    public final ZenreriaBannerView banner;

    public BannerCloseListener(ZenreriaBannerView banner) {
        this.banner = banner;
    }

    @Override
    public final void onClick(View view) {
        Log.i("ZenreriaBannerView", "banner 用户关闭");
        banner.destroyBanner();
        banner.notifyClosed();
    }
}
