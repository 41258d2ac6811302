package testutil;

import com.jchl.xbh.MainActivity;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.zenreria.AdActivityGuard;
import app.zenreria.AdContentGuard;
import app.zenreria.ZenreriaChannelState;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;
import kotlin.collections.EmptyList;

/** The app as Flutter starts it, and its Dart side. */
public final class App {

    public final MainActivity activity;
    public final DartExecutor dart;

    private App(MainActivity activity) {
        this.activity = activity;
        this.dart = activity.getFlutterEngine().getDartExecutor();
    }

    /** A fresh launch: the channel state of an earlier launch in this JVM is cleared first. */
    public static App launch() {
        ZenreriaChannelState.initialized = false;
        ZenreriaChannelState.splashContainer = null;
        ZenreriaChannelState.hiddenContainer = null;
        ZenreriaChannelState.splashAd = null;
        ZenreriaChannelState.splashResult = null;
        ZenreriaChannelState.splashDismissed = false;
        ZenreriaChannelState.splashStartTime = 0;
        ZenreriaChannelState.splashIdle = true;
        ZenreriaChannelState.splashWatchdog = null;
        ZenreriaChannelState.rewardAd = null;
        ZenreriaChannelState.rewardResult = null;
        ZenreriaChannelState.interstitialAd = null;
        ZenreriaChannelState.interstitialResult = null;
        AdContentGuard.sensitiveWords = EmptyList.INSTANCE;
        AdActivityGuard.reset();
        return new App(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Dart calls a method on the ad channel. */
    public DartExecutor.Reply call(String method, Object arguments) {
        return dart.invokeMethod(MainActivity.AD_CHANNEL, method, arguments);
    }

    /** Flutter shows the banner widget: the view comes from the registered factory and goes into the content, 320 dp wide. */
    public PlatformView showBanner(int viewId) {
        PlatformView view = activity.getFlutterEngine().getPlatformViewsController()
                .createView(activity, MainActivity.BANNER_VIEW_TYPE, viewId, Collections.emptyMap());
        ViewGroup content = activity.findViewById(android.R.id.content);
        float density = activity.getResources().getDisplayMetrics().density;
        content.addView(view.getView(), new FrameLayout.LayoutParams(Math.round(320 * density), -2));
        return view;
    }

    /** The methods of the calls that Android made to Dart so far. */
    public List<String> received() {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, MethodCall> e : dart.received) out.add(e.getValue().method);
        return out;
    }
}
