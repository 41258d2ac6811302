/*
 * Splash ad from one ADN, displayed inside a container the caller supplies.
 */
package com.zenreria.adapter;

import android.view.ViewGroup;

/** 开屏：展示进给定容器。 */
public interface IAdnSplashAd extends IAdnAd {
    void show(ViewGroup container);
}
