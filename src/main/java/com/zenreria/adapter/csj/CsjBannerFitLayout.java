/*
 * Wraps a banner view and scales it uniformly into the space its parent offers without changing
 * the ad's aspect ratio. onMeasure measures the child at the ad's own pixel size, works out mScale
 * from the width and height constraints, and sets the wrapper's size. onLayout then centres the
 * child at that unscaled size and applies mScale around its centre. Layout therefore depends on
 * the scale from the latest measure.
 */
package com.zenreria.adapter.csj;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zenreria.util.AdLog;

/**
 * 穿山甲 Banner 贴合布局：子 View 按广告尺寸测量，不改宽高比，只做等比缩放并居中放入容器。
 */
final class CsjBannerFitLayout extends FrameLayout {

    /**
     * Ad size in pixels from the constructor's dp values; 0 means unknown.
     */
    private final int mAdW;
    private final int mAdH;
    private float mScale = 1f;
    /**
     * Starts at -1 so the first measured scale is always logged.
     */
    private float mLogged = -1f;

    public CsjBannerFitLayout(Context context, int adWidthDp, int adHeightDp) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mAdW = Math.round(adWidthDp * density);
        mAdH = Math.round(adHeightDp * density);
        // Children are not clipped to this layout, so a scaled-up child drawing past its bounds
        // stays visible.
        setClipChildren(false);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return;
        }
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        // A child that has no measured size is stretched over the whole wrapper and no scale is
        // applied.
        if (w <= 0 || h <= 0) {
            child.layout(0, 0, getWidth(), getHeight());
            return;
        }
        // 居中放置，并绕自身中心按 mScale 缩放
        int left = Math.round((getWidth() - w) / 2f);
        int top = Math.round((getHeight() - h) / 2f);
        // E.g. a 960x150 child in a 1080x169 wrapper is placed at (60, 10) and scaled 1.125 about
        // its centre, so it covers about 1080x169.
        child.layout(left, top, left + w, top + h);
        child.setPivotX(w / 2f);
        child.setPivotY(h / 2f);
        child.setScaleX(mScale);
        child.setScaleY(mScale);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }
        // 槽位尺寸未知时，以子 View 自身测量出的尺寸为准
        int adW = mAdW;
        int adH = mAdH;
        if (adW <= 0 || adH <= 0) {
            int unspec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // With UNSPECIFIED specs the child reports its natural size, which then stands in for
            // the ad size.
            child.measure(unspec, unspec);
            adW = child.getMeasuredWidth();
            adH = child.getMeasuredHeight();
        }
        if (adW <= 0 || adH <= 0) {
            // 广告素材尺寸也不可知 → 不缩放，退化为按原尺寸测量
            mScale = 1f;
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec),
                    resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
            return;
        }
        // 用素材原始尺寸测量子 View，缩放在布局时进行
        child.measure(MeasureSpec.makeMeasureSpec(adW, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(adH, MeasureSpec.EXACTLY));
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 父给 UNSPECIFIED（无上限）时不缩放，按素材原尺寸
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = adW;
        }
        // E.g. a 960x150 px ad with width AT_MOST 1080 and a loose height gives scale 1.125 and
        // height 169; with an EXACTLY height of 120 the scale is min(1.125, 0.8) = 0.8.
        float scale = (float) widthSize / adW;
        if (heightMode == MeasureSpec.EXACTLY) {
            scale = Math.min(scale, (float) heightSize / adH);   // 固定高度时取较小缩放，整图塞下
        } else {
            int scaledH = Math.round(adH * scale);
            // Here heightSize stays at the parent's limit and the scale shrinks to fit it; e.g. a
            // limit of 100 for a 150 px ad gives 0.667, while the wrapper keeps its full width.
            if (heightMode == MeasureSpec.AT_MOST && scaledH > heightSize) {
                scale = (float) heightSize / adH;   // 至多时也不越界
            } else {
                heightSize = scaledH;
            }
        }
        mScale = scale;
        setMeasuredDimension(widthSize, heightSize);
        if (Math.abs(scale - mLogged) > 0.01f) {   // 缩放变化才打点
            mLogged = scale;
            AdLog.d("穿山甲 Banner 缩放 广告=" + adW + "x" + adH + "px 槽位=" + widthSize + "x" + heightSize
                    + "px 倍数=" + (Math.round(scale * 1000f) / 1000f));
        }
    }
}
