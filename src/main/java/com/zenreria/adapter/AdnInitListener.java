/*
 * Callback for the outcome of one ADN SDK initialization attempt.
 */
package com.zenreria.adapter;

import com.zenreria.AdError;

/** ADN SDK 初始化结果。 */
public interface AdnInitListener {
    void onSuccess();

    void onFail(AdError error);
}
