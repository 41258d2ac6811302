/*
 * Forwards each layout change of the view it is attached to into the banner's reportSize with that
 * view, ignoring the old and new bounds.
 */
package app.zenreria;

import android.view.View;

public final class BannerLayoutListener implements View.OnLayoutChangeListener {
    public final ZenreriaBannerView banner;

    public BannerLayoutListener(ZenreriaBannerView banner) {
        this.banner = banner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.banner.reportSize(view);
    }
}
