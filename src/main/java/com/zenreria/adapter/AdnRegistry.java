/*
 * Discovers ADN adapters lazily by reflection from a fixed list of class names. Each one is
 * created through its no-arg constructor and keyed by its adnType. Discovery runs once per process
 * under double-checked locking on the volatile field. Absent classes are skipped with a debug log,
 * and any other load error is logged and skipped. The resulting read-only map keeps list order and
 * backs lookup, the code list and the version summary.
 */
package com.zenreria.adapter;

import com.zenreria.util.AdLog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本应用携带的 ADN 适配器，按类名反射发现：未打包的适配器不影响编译与运行。
 */
public final class AdnRegistry {

    private static final String[] ADAPTER_CLASSES = {
            "com.zenreria.adapter.gdt.GdtAdapter",
            "com.zenreria.adapter.csj.CsjAdapter",
    };

    private static volatile Map<String, IAdnAdapter> sAdapters;

    private AdnRegistry() {
    }

    private static Map<String, IAdnAdapter> adapters() {
        Map<String, IAdnAdapter> found = sAdapters;
        if (found != null) return found;
        synchronized (AdnRegistry.class) {
            if (sAdapters == null) {
                Map<String, IAdnAdapter> m = new LinkedHashMap<>();
                for (String name : ADAPTER_CLASSES) {
                    try {
                        IAdnAdapter a = (IAdnAdapter) Class.forName(name).getDeclaredConstructor().newInstance();
                        // If two adapters report the same adnType, the later one replaces the
                        // earlier.
                        m.put(a.adnType(), a);
                    } catch (ClassNotFoundException e) {
                        AdLog.d("未集成适配器 " + name);
                    } catch (Throwable t) {
                        AdLog.e("适配器加载失败: " + name, t);
                    }
                }
                sAdapters = Collections.unmodifiableMap(m);
            }
            return sAdapters;
        }
    }

    /** 该 ADN 类型的适配器；未集成时为 null。 */
    public static IAdnAdapter get(String adnType) {
        // A null type yields null without touching the registry.
        return adnType == null ? null : adapters().get(adnType);
    }

    /** 本机已发现的适配器类型码，逗号分隔。 */
    public static String discoveredCodes() {
        return String.join(",", adapters().keySet());
    }

    /** 各 ADN SDK 版本，形如 {@code gdt:4.680.1550,csj:6.8.0.0}。 */
    public static String adnSdkVersions() {
        StringBuilder sb = new StringBuilder();
        for (IAdnAdapter a : adapters().values()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(a.adnType()).append(':').append(a.sdkVersion());
        }
        return sb.toString();
    }
}
