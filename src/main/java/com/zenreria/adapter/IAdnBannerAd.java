/*
 * Banner ad from one ADN, rendered into a container the caller owns.
 */
package com.zenreria.adapter;

import android.view.ViewGroup;

/** 横幅：展示进给定容器。 */
public interface IAdnBannerAd extends IAdnAd {
    void show(ViewGroup container);
}
