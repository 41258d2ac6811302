/* Stand-in for the Flutter embedding (the host engine that loads this app), which no registry here serves: the members the app calls, and a Dart side that runs and tests drive. */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Registers a factory under a view type; false when the type is taken. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
