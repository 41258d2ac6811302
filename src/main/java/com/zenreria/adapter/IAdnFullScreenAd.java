/*
 * Full-screen ad from one ADN, shown from an Activity rather than into a view.
 */
package com.zenreria.adapter;

import android.app.Activity;

/** 全屏广告（插屏）：由 ADN 打开自己的广告页。 */
public interface IAdnFullScreenAd extends IAdnAd {
    void show(Activity activity);
}
