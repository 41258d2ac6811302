/*
 * Wires the Flutter engine to native ad code when the engine is configured. One
 * ZenreriaMethodHandler serves the ad channel in mode 0, another serves the settings channel in
 * mode 1, and a view factory backs banner platform views. The ad channel is also stored in
 * ZenreriaChannelState.channel, where other native code can reach it.
 */
package com.jchl.xbh;

import android.app.Application;

import app.zenreria.AdActivityGuard;
import app.zenreria.ZenreriaChannelState;
import app.zenreria.ZenreriaMethodHandler;
import app.zenreria.ZenreriaViewFactory;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * 应用入口：注册广告通道（ZenreriaMethodHandler 模式 0）、系统设置通道（模式 1）与横幅视图工厂，
 * 并把 AdActivityGuard 注册为应用的 Activity 生命周期回调（每个应用只注册一次）。
 */
public class MainActivity extends FlutterActivity {

    public static final String AD_CHANNEL = "com.jchl.xbh/zenreria";
    public static final String SETTINGS_CHANNEL = "com.jchl.xbh/app_settings";
    public static final String BANNER_VIEW_TYPE = "com.jchl.xbh/zenreria_banner";

    private static Application sGuardedApplication;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        MethodChannel adChannel = new MethodChannel(messenger, AD_CHANNEL);
        adChannel.setMethodCallHandler(new ZenreriaMethodHandler(this, 0));
        ZenreriaChannelState.channel = adChannel;
        new MethodChannel(messenger, SETTINGS_CHANNEL).setMethodCallHandler(new ZenreriaMethodHandler(this, 1));
        flutterEngine.getPlatformViewsController().getRegistry()
                .registerViewFactory(BANNER_VIEW_TYPE, new ZenreriaViewFactory(messenger, this));
        Application app = getApplication();
        // configureFlutterEngine can run again for a new engine or activity in the same process,
        // and this static check keeps AdActivityGuard from being registered twice on one
        // Application.
        if (sGuardedApplication != app) {
            sGuardedApplication = app;
            app.registerActivityLifecycleCallbacks(AdActivityGuard.INSTANCE);
        }
    }
}
