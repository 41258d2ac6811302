package app.zenreria;

import android.view.View;

public final class BannerLayoutListener implements View.OnLayoutChangeListener {
    public final ZenreriaBannerView banner;

    public BannerLayoutListener(ZenreriaBannerView banner) {
        this.banner = banner;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // Every layout change is reported, including ones with unchanged bounds.
        this.banner.reportSize(view);
    }
}
