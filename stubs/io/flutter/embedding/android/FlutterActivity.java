/* Stand-in for the Flutter embedding (the host engine that loads this app), which no registry here serves: the members the app calls, and a Dart side that runs and tests drive. */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

/** Creates its engine and a plain view where the Flutter UI would draw, then lets the app configure the engine. */
public class FlutterActivity extends Activity {

    private FlutterEngine mEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEngine = new FlutterEngine(this);
        setContentView(new FrameLayout(this));
        configureFlutterEngine(mEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return mEngine;
    }
}
