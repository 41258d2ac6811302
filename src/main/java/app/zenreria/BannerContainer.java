package app.zenreria;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Centers every ad child at its own size and keeps the label and close button above it; clearing
 * the container (as the ad adapters do before showing, and BannerAd on close and destroy) keeps
 * the label and close button in it.
 */
public final class BannerContainer extends FrameLayout {
    public final ZenreriaBannerView banner;

    public BannerContainer(Context context, ZenreriaBannerView banner) {
        super(context);
        this.banner = banner;
    }

    @Override // android.view.ViewGroup
    public void addView(View child, int i, ViewGroup.LayoutParams params) {
        View closeButton = this.banner.closeButton;
        View adLabel = this.banner.adLabel;
        ViewGroup.LayoutParams layoutParams = params instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) params : null;
        if (layoutParams == null) {
            // Params that are not FrameLayout params are converted, keeping the child's requested
            // size (and margins); without params the child wraps its content.
            layoutParams = params != null ? generateLayoutParams(params) : new FrameLayout.LayoutParams(-2, -2);
        }
        if (child != adLabel && child != closeButton) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = 17;
            // MATCH_PARENT becomes WRAP_CONTENT so the ad keeps its own size, centered by gravity
            // 17.
            if (((FrameLayout.LayoutParams) layoutParams).width == -1) {
                ((FrameLayout.LayoutParams) layoutParams).width = -2;
            }
            if (((FrameLayout.LayoutParams) layoutParams).height == -1) {
                ((FrameLayout.LayoutParams) layoutParams).height = -2;
            }
        } else if (((FrameLayout.LayoutParams) layoutParams).gravity == 0) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = 17;
        }
        super.addView(child, i, layoutParams);
        if (child != adLabel && child != closeButton) {
            // Raising label and button after each ad child is added keeps them on top.
            child.addOnLayoutChangeListener(new BannerLayoutListener(this.banner));
            adLabel.bringToFront();
            closeButton.bringToFront();
        }
    }

    @Override // android.view.ViewGroup
    public void removeAllViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != this.banner.adLabel && child != this.banner.closeButton) removeViewAt(i);
        }
    }
}
