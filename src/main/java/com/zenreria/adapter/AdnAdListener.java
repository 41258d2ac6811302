/*
 * Callbacks an ADN ad uses to report its load result and the events while it is shown.
 */
package com.zenreria.adapter;

import com.zenreria.AdError;

/** ADN 广告事件：加载结果与展示期间的事件。 */
public interface AdnAdListener {
    void onLoaded();

    void onLoadFailed(AdError error);

    void onShow();

    void onClick();

    void onClose();

    void onReward();

    void onVideoComplete();
}
