/*
 * Brings up, on demand, every ADN SDK that an ad unit's slots name, and reports one combined
 * outcome. ensureReady collects the distinct ADN types, starts initOnce for each and counts the
 * results down, and the last result decides the callback. initOnce keeps a per-type waiting list
 * in IN_FLIGHT, so overlapping requests for one ADN cause a single adapter init and all receive
 * its result.
 */
package com.zenreria.adapter;

import com.zenreria.AdError;
import com.zenreria.ZenreRia;
import com.zenreria.config.AdUnit;
import com.zenreria.config.AdnSlot;
import com.zenreria.config.ConfigManager;
import com.zenreria.util.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按需初始化广告位用到的 ADN：每个 ADN 同时只初始化一次，初始化中再次请求的排队等结果。
 * 全部结束后，至少一个 ADN 已初始化则 onReady，否则 onFail。主线程使用。
 */
public final class AdnInitializer {

    public interface Callback {
        void onReady();

        void onFail(AdError error);
    }

    /** 初始化进行中的 ADN → 等待其结果的回调。 */
    private static final Map<String, List<AdnInitListener>> IN_FLIGHT = new HashMap<>();

    private AdnInitializer() {
    }

    public static void ensureReady(AdUnit unit, Callback callback) {
        // The set drops duplicate types but keeps slot order: two gdt slots and one csj slot give
        // types [gdt, csj] and a pending count of 2.
        Set<String> types = new LinkedHashSet<>();
        for (AdnSlot slot : unit.slots) types.add(slot.adnType);
        if (types.isEmpty()) {
            callback.onFail(new AdError(-1003, "广告位没有可用的 ADN: " + unit.unitId));
            return;
        }
        // One-element arrays let the lambda and the anonymous listeners update the counter and the
        // last error, which captured plain locals cannot.
        int[] pending = {types.size()};
        AdError[] lastError = {null};
        Runnable settle = () -> {
            // Only the final result proceeds. Success is judged by asking the adapters whether
            // they are inited, so one inited ADN is enough even if the others failed.
            if (--pending[0] > 0) return;
            for (String type : types) {
                IAdnAdapter a = AdnRegistry.get(type);
                if (a != null && a.isInited()) {
                    callback.onReady();
                    return;
                }
            }
            // lastError holds the most recent failure; when none was recorded, the generic no-ADN
            // error is used.
            callback.onFail(lastError[0] != null ? lastError[0]
                    : new AdError(-1003, "广告位没有可用的 ADN: " + unit.unitId));
        };
        for (String type : types) {
            initOnce(type, new AdnInitListener() {
                @Override public void onSuccess() { settle.run(); }

                @Override public void onFail(AdError error) {
                    lastError[0] = error;
                    settle.run();
                }
            });
        }
    }

    private static void initOnce(String type, AdnInitListener listener) {
        IAdnAdapter adapter = AdnRegistry.get(type);
        // These early exits call the listener synchronously, inside ensureReady's loop. That works
        // because pending was already set to the full count.
        if (adapter == null) {
            listener.onFail(new AdError(-1003, "未集成该 ADN 的适配器", type));
            return;
        }
        if (adapter.isInited()) {
            listener.onSuccess();
            return;
        }
        String appId = ConfigManager.adnAppId(type);
        if (appId == null || appId.isEmpty()) {
            listener.onFail(new AdError(-1003, "配置中没有该 ADN 的 app_id", type));
            return;
        }
        List<AdnInitListener> waiting = IN_FLIGHT.get(type);
        if (waiting != null) {
            waiting.add(listener);
            return;
        }
        List<AdnInitListener> all = new ArrayList<>();
        all.add(listener);
        // The list is registered before adapter.init, so requests arriving meanwhile queue on it,
        // and a callback made from inside init still finds it.
        IN_FLIGHT.put(type, all);
        AdLog.i("初始化 ADN " + type + " sdk=" + adapter.sdkVersion() + " 期望=" + adapter.expectedSdkVersion());
        adapter.init(ZenreRia.context(), appId, ZenreRia.personalized(), new AdnInitListener() {
            @Override public void onSuccess() {
                // remove both clears the in-flight mark and returns every waiter, so a request
                // made after a failure tries init again.
                for (AdnInitListener l : IN_FLIGHT.remove(type)) l.onSuccess();
            }

            @Override public void onFail(AdError error) {
                AdLog.w("ADN " + type + " 初始化失败 code=" + error.code + " " + error.message);
                for (AdnInitListener l : IN_FLIGHT.remove(type)) l.onFail(error);
            }
        });
    }
}
