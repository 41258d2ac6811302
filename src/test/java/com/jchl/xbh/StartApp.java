package com.jchl.xbh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;
import testutil.App;
import testutil.Host;

/**
 * The start command (README), not part of the test run: launches MainActivity under Robolectric and
 * plays Dart's, Flutter's and Android's part. -Dcalls="step;step;..." runs in order, each step one of:
 * "[channel:]method [json-args]" sent to com.jchl.xbh/channel (the ad channel without one), waiting
 * for the reply (at most 15 s of app time; a later reply is printed when it comes); "tap TEXT" presses
 * the first view showing TEXT on the top screen; "wait N" lets N ms of app time pass; "banner" shows
 * the banner platform view. Time passes in steps of 100 ms of app time with real time beside it for
 * the SDK's threads; started pages are opened, and every call that Android makes to Dart is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private App app;
    private int seen;
    private int nextViewId;
    private final List<Activity> pages = new ArrayList<>();
    private final Map<String, DartExecutor.Reply> pending = new LinkedHashMap<>();

    @Test
    public void run() throws Exception {
        app = App.launch();
        System.out.println("MainActivity started; ad channel " + MainActivity.AD_CHANNEL);
        for (String item : System.getProperty("calls", "").split(";")) {
            item = item.trim();
            if (item.isEmpty()) continue;
            int space = item.indexOf(' ');
            String head = space < 0 ? item : item.substring(0, space);
            String rest = space < 0 ? "" : item.substring(space + 1).trim();
            if (head.equals("wait")) {
                pass(Long.parseLong(rest), () -> false);
                System.out.println("waited " + rest + " ms");
            } else if (head.equals("tap")) {
                Activity top = app.activity;
                for (Activity page : pages) if (!page.isFinishing()) top = page;
                TextView view = Host.findText(top.getWindow().getDecorView(), rest);
                if (view != null) view.performClick();
                System.out.println("tap " + rest + (view == null ? ": not shown on " : " on ") + top.getLocalClassName());
                pass(100, () -> false);
            } else if (head.equals("banner")) {
                PlatformView banner = app.showBanner(nextViewId++);
                pass(15_000, () -> banner.getView().isShown());
                System.out.println("banner " + (banner.getView().isShown() ? "visible " : "not visible ") + texts(banner.getView()));
            } else {
                int colon = head.indexOf(':');
                String channel = colon < 0 ? MainActivity.AD_CHANNEL : "com.jchl.xbh/" + head.substring(0, colon);
                String method = head.substring(colon + 1);
                Object args = rest.isEmpty() ? null : plain(new JSONObject(rest));
                DartExecutor.Reply reply = app.dart.invokeMethod(channel, method, args);
                pass(15_000, () -> reply.done);
                pass(100, () -> false);
                String call = "Dart -> Android: " + item;
                if (!reply.done) pending.put(call, reply);
                System.out.println(call + " => " + reply);
            }
        }
    }

    /** Lets up to ms of app time pass, 100 ms a step with real time beside it, until done holds. */
    private void pass(long ms, BooleanSupplier done) throws Exception {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            Thread.sleep(10);
            Host.idle(Math.min(100, ms - t));
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null) {
                if (intent.getComponent() == null) {
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    System.out.println("  started " + intent.getAction() + " " + intent.getData());
                } else {
                    Activity page = Host.openStartedActivity();
                    pages.add(page);
                    System.out.println("  opened " + page.getLocalClassName() + " " + texts(page.getWindow().getDecorView()));
                }
            }
            for (; seen < app.dart.received.size(); seen++) {
                System.out.println("  Android -> Dart: " + app.dart.received.get(seen).getValue());
            }
            for (Iterator<Map.Entry<String, DartExecutor.Reply>> it = pending.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, DartExecutor.Reply> e = it.next();
                if (!e.getValue().done) continue;
                System.out.println("  (later) " + e.getKey() + " => " + e.getValue());
                it.remove();
            }
        }
    }

    /** The texts of the shown TextViews under root. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView) out.add(String.valueOf(((TextView) root).getText()));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject o = (JSONObject) json;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, plain(o.get(k)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
