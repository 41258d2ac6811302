/*
 * Turns a reward-ad preload outcome into a ResultCallback value. onSuccess passes true and ignores
 * both ids. onFail logs the error's code and message, then passes false. A null error still logs,
 * with both fields printed as null.
 */
package app.zenreria;

import android.util.Log;

import com.zenreria.AdError;
import com.zenreria.cache.AdPreloader;

import callbacks.ResultCallback;

/**
 * 激励广告预加载回调：成功回 true，失败记录错误后回 false。
 */
public final class RewardPreloadListener implements AdPreloader.PreloadListener {
    private static final String TAG = "ZenreriaChannel";

    public final ResultCallback cb;

    public RewardPreloadListener(ResultCallback cb) {
        this.cb = cb;
    }

    @Override
    public final void onSuccess(String placementId, String adId) {
        cb.invoke(true);
    }

    @Override
    public final void onFail(String placementId, AdError error) {
        Integer code = error != null ? Integer.valueOf(error.code) : null;
        String msg = error != null ? error.message : null;
        Log.w(TAG, "reward 预加载失败 code=" + code + " msg=" + msg);
        cb.invoke(false);
    }
}
