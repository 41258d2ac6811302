/*
 * Runnable that starts live-plugin initialization: it registers the caller's callback, optionally
 * adds a background-applog extra to the builder, then calls LiveReflectFacade.
 */
package com.bytedance.android.openliveplugin;

import android.app.Application;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

import java.util.HashMap;

import util.TimeoutTask;

class LiveInitRunnable implements Runnable {

  final ILiveHostContextParam.Builder builder;
  final Application context;
  final String appId;
  final boolean runInLiveProcess;
  final ILiveInitCallback liveInitCallback;

  public LiveInitRunnable(ILiveInitCallback liveInitCallback, ILiveHostContextParam.Builder builder,
                          Application context, String appId, boolean runInLiveProcess) {
    this.liveInitCallback = liveInitCallback;
    this.builder = builder;
    this.context = context;
    this.appId = appId;
    this.runInLiveProcess = runInLiveProcess;
  }

  @Override public void run() {
    // Registered before the init call below, so the listener is already in place when
    // initialization begins.
    LivePluginHelper.addInitListener(liveInitCallback);
    // When this flag is off, the builder is passed on unchanged.
    if (LivePluginHelper.getStopAppLogOnEnterBackground()) {
      HashMap map = TimeoutTask.hashMapOf("stop_applog_on_background", "1");
      builder.addHostInitExtra(map);
    }
    // The shared LivePluginHelper.LiveInitCallback.INSTANCE is passed here instead of the caller's
    // callback.
    LiveReflectFacade.initLiveInPlugin(context, appId, builder, runInLiveProcess,
        LivePluginHelper.LiveInitCallback.INSTANCE);
  }
}
