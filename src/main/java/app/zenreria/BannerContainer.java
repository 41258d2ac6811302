package app.zenreria;

import android.content.Context;
import android.view.Gravity;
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

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        View closeButton = this.banner.closeButton;
        View adLabel = this.banner.adLabel;
        FrameLayout.LayoutParams layoutParams = params instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) params : null;
        if (layoutParams == null) {
            // Params that are not FrameLayout params are converted, keeping the child's requested
            // size (and margins); without params the child wraps its content.
            layoutParams = params != null ? (FrameLayout.LayoutParams) generateLayoutParams(params)
                    : new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        if (child != adLabel && child != closeButton) {
            layoutParams.gravity = Gravity.CENTER;
            // MATCH_PARENT becomes WRAP_CONTENT so the ad keeps its own size, centered by gravity.
            if (layoutParams.width == LayoutParams.MATCH_PARENT) {
                layoutParams.width = LayoutParams.WRAP_CONTENT;
            }
            if (layoutParams.height == LayoutParams.MATCH_PARENT) {
                layoutParams.height = LayoutParams.WRAP_CONTENT;
            }
        } else if (layoutParams.gravity == Gravity.NO_GRAVITY) {
            layoutParams.gravity = Gravity.CENTER;
        }
        super.addView(child, index, layoutParams);
        if (child != adLabel && child != closeButton) {
            // Raising label and button after each ad child is added keeps them on top.
            child.addOnLayoutChangeListener(new BannerLayoutListener(this.banner));
            adLabel.bringToFront();
            closeButton.bringToFront();
        }
    }

    @Override
    public void removeAllViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != this.banner.adLabel && child != this.banner.closeButton) removeViewAt(i);
        }
    }
}
