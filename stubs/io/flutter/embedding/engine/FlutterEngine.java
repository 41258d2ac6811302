/* Stand-in for the Flutter embedding (the host engine that loads this app), which no registry here serves: the members the app calls, and a Dart side that runs and tests drive. */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {

    private final DartExecutor mDartExecutor = new DartExecutor();
    private final PlatformViewsController mPlatformViewsController = new PlatformViewsController();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return mDartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return mPlatformViewsController;
    }
}
