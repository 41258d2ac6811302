package com.jchl.xbh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import testutil.App;
import testutil.Host;

/**
 * The start command (README), not part of the test run: launches MainActivity under Robolectric and
 * plays the Dart side. -Dcalls="method [json-args];method [json-args];..." are sent to the ad
 * channel in order; the main looper runs until each reply comes (at most 15 s of app time), and
 * every reply and every call that Android makes to Dart is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        App app = App.launch();
        System.out.println("MainActivity started; ad channel " + MainActivity.AD_CHANNEL);
        int seen = 0;
        for (String item : System.getProperty("calls", "").split(";")) {
            item = item.trim();
            if (item.isEmpty()) continue;
            int space = item.indexOf(' ');
            String method = space < 0 ? item : item.substring(0, space);
            Object args = space < 0 ? null : plain(new JSONObject(item.substring(space + 1)));
            DartExecutor.Reply reply = app.call(method, args);
            for (int t = 0; !reply.done && t < 15_000; t += 100) Host.idle(100);
            Host.idle(100);
            for (; seen < app.dart.received.size(); seen++) {
                System.out.println("  Android -> Dart: " + app.dart.received.get(seen).getValue());
            }
            System.out.println("Dart -> Android: " + method + (args == null ? "" : " " + args) + " => " + reply);
        }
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
