/* Stand-in for the Flutter embedding (the host engine that loads this app), which no registry here serves: the members the app calls, and a Dart side that runs and tests drive. */
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {

    private final Map<String, PlatformViewFactory> mFactories = new HashMap<>();

    public PlatformViewRegistry getRegistry() {
        return (viewTypeId, factory) -> mFactories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Dart side: creates a view of a registered type; the creation params cross the factory's codec. */
    public PlatformView createView(Context context, String viewType, int viewId, Object creationParams) {
        PlatformViewFactory factory = mFactories.get(viewType);
        if (factory == null) throw new IllegalStateException("No factory registered for view type " + viewType);
        Object args = creationParams == null || factory.getCreateArgsCodec() == null ? null
                : factory.getCreateArgsCodec().decodeMessage(factory.getCreateArgsCodec().encodeMessage(creationParams));
        return factory.create(context, viewId, args);
    }
}
