/*
 * Keeps the current ad configuration as one immutable Snapshot of ADN app ids and ad units,
 * published through a volatile field and swapped whole so readers take no lock. At start,
 * loadLocal restores the saved clock offset and the cached remote JSON, falling back to an asset
 * file. loadFromServer then signs a request with the corrected clock and fetches the remote
 * config. A 200 body is parsed before it replaces the snapshot, then saved with its ETag to
 * SharedPreferences, while a 304 keeps the current snapshot. On a 401 with business code 40102,
 * the offset is taken from the response Date header and the request is signed and sent once more.
 */
package com.zenreria.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenreria.adapter.AdnRegistry;
import com.zenreria.util.AdLog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 远端配置拉取与本地缓存。
 * <ol>
 *   <li>{@link #loadLocal(Context, String)}：优先加载本地缓存（{@code remote_json} + {@code remote_etag}），
 *       缓存不可用时回退 assets 本地兜底。</li>
 *   <li>{@link #loadFromServer(Context, String, String)}：拉取远端配置；成功则覆盖内存并持久化，304 沿用当前快照。</li>
 * </ol>
 *
 * <p>线程：快照整体替换并经 volatile 发布，读无锁。</p>
 */
public class ConfigManager {

    private static final String SP_NAME = "zenreria_config";
    private static final String KEY_JSON = "remote_json";
    private static final String KEY_ETAG = "remote_etag";   // 上次拉取的配置 ETag；再拉时作 If-None-Match 回发
    private static final String KEY_CLOCK_OFFSET = "clock_offset_ms";   // 本机与服务端的时钟偏差（毫秒）
    /** request 的结果码。 */
    private static final int R_OK = 0;
    private static final int R_FAIL = 1;
    /**
     * Returned only by onUnauthorized for 40102, after a new offset has been saved.
     */
    private static final int R_CLOCK_SKEW = 2;    // 时间戳超窗且已校正时钟偏差，需重新签名再请求一次
    /** 配置快照，成员为不可修改的视图。 */
    public static final class Snapshot {
        final Map<String, String> adnAppIds;
        final Map<String, AdUnit> units;
        /**
         * The wrappers are views over the maps passed in; parse and mergeInto each hand over
         * freshly built maps that nothing else holds.
         */
        public Snapshot(Map<String, String> adnAppIds, Map<String, AdUnit> units) {
            this.adnAppIds = Collections.unmodifiableMap(adnAppIds);
            this.units = Collections.unmodifiableMap(units);
        }
    }

    /**
     * The value before any load, so queries return null or empty sets instead of failing.
     */
    private static final Snapshot EMPTY =
            new Snapshot(Collections.<String, String>emptyMap(), Collections.<String, AdUnit>emptyMap());

    /** 整体替换，读无锁。 */
    private static volatile Snapshot sSnapshot = EMPTY;
    private static volatile String sEtag;            // 当前配置的 ETag，用于 If-None-Match
    /** 本机时钟相对服务端的偏差（毫秒）；签名时间戳 = 本地时间 + 偏差。 */
    private static volatile long sClockOffsetMs;

    /** 当前有效时间戳：本地时钟 + 偏差（毫秒）。 */
    private static long now() { return System.currentTimeMillis() + sClockOffsetMs; }

    /** 供签名使用的当前时间戳（已含时钟偏差）。 */
    public static long signingNowMs() { return now(); }

    // ---- 本地兜底（assets） ----

    /** 从 assets 读入配置并整体替换当前快照。 */
    public static void loadFromAssets(Context ctx, String assetName) {
        loadFromAssets(ctx, assetName, true);
    }

    /** 从 assets 读入配置：replace=true 时整体替换快照并清空 ETag，否则合并到当前快照。 */
    public static void loadFromAssets(Context ctx, String assetName, boolean replace) {
        InputStream in;
        try { in = ctx.getAssets().open(assetName); }
        // 没有本地兜底文件属正常情况，等待远端下发
        catch (FileNotFoundException fnf) {
            AdLog.i("assets 中没有本地兜底配置 " + assetName + "，等待远端下发");
            return;
        }
        catch (Throwable t) { AdLog.e("本地配置读取失败: " + assetName, t); return; }
        // Opening is kept outside this block, so a missing file is told apart from a read or parse
        // failure. This try-with-resources closes the stream on every path.
        try (InputStream stream = in) {
            Snapshot snapshot = parse(readAll(stream));
            if (replace) {
                replaceAll(snapshot);
                // Asset config carries no server version, so the ETag is dropped; a 304 against an
                // old ETag would otherwise keep the asset content.
                sEtag = null;
            } else {
                // Existing entries are kept and asset entries win on key clashes; the ETag is left
                // as it is.
                mergeInto(snapshot);
            }
            AdLog.i("本地配置加载完成，ADN: " + sSnapshot.adnAppIds.keySet()
                    + " 广告位数量: " + sSnapshot.units.size());
        } catch (Throwable t) { AdLog.e("本地配置加载失败: " + assetName, t); }
    }

    /** 先恢复持久化的时钟偏差，再优先加载本地缓存，缓存不可用时回退 assets。 */
    public static void loadLocal(Context ctx, String assetName) {
        // The offset is restored first, so the first signed request already uses the corrected
        // time.
        sClockOffsetMs = readClockOffset(ctx);
        // Assets are read only when the cache is missing, empty or fails to parse.
        if (!loadFromCache(ctx)) loadFromAssets(ctx, assetName);
    }

    // ---- 远端下发 ----

    private static long readClockOffset(Context ctx) {
        // Any read failure yields offset 0, meaning the raw local clock is used.
        try { return sp(ctx).getLong(KEY_CLOCK_OFFSET, 0L); }
        catch (Throwable t) { return 0L; }
    }

    /**
     * 拉取远端配置。成功（含 304）返回 true；失败返回 false，沿用当前配置。
     * 服务端报时间戳超窗并已校正时钟时，重新签名重试一次。
     */
    public static boolean loadFromServer(Context ctx, String appId, String appSecret) {
        String discovered = AdnRegistry.discoveredCodes(); // 本机已发现的适配器
        String adnSdkVer = AdnRegistry.adnSdkVersions();    // 各 ADN SDK 版本
        String sdkVer = "1.3.0";
        String configUrl = System.getProperty("zenreria.config.url", "https://api.config.example/v1/config");
        AdLog.i("拉取远端配置 " + configUrl + " appId=" + appId + " sdk_ver=" + sdkVer
                + " adapters=[" + discovered + "] adn_vers=[" + adnSdkVer + "]");
        // now() adds the saved offset, so the retry below is signed with a timestamp recomputed
        // from the offset saved by the 40102 branch.
        String url = ConfigSigner.signedConfigUrl(configUrl, appId, appSecret,
                now(), sdkVer, discovered, adnSdkVer);   // 签名用服务端时钟（本地 + 偏差）
        int result = request(ctx, url);
        if (result == R_CLOCK_SKEW) {
            AdLog.i("已按服务端时间校正时钟（偏差 " + sClockOffsetMs + " ms），重新签名重试一次");
            url = ConfigSigner.signedConfigUrl(configUrl, appId, appSecret,
                    now(), sdkVer, discovered, adnSdkVer);
            result = request(ctx, url);
        }
        // R_CLOCK_SKEW from the retry also counts as failure, so there is at most one retry per
        // call.
        return result == R_OK;
    }

    /** 发起一次配置请求，返回 R_OK / R_FAIL / R_CLOCK_SKEW；异常不外抛。 */
    private static int request(Context ctx, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 3 seconds, so a failing fetch returns quickly.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            // Read once into a local, so the check and the header use the same value even if
            // another thread changes sEtag.
            String cachedEtag = sEtag;
            if (cachedEtag != null && !cachedEtag.isEmpty()) {
                // 回发上次配置版本，未变时服务端返回 304
                conn.setRequestProperty("If-None-Match", cachedEtag);
            }
            int code = conn.getResponseCode();
            if (code == 401) {
                return onUnauthorized(ctx, conn);
            }
            // A 304 counts as success and leaves both the snapshot and the ETag as they were.
            if (code == 304) { AdLog.i("远端配置未变更(304)，沿用当前配置，广告位数量: " + sSnapshot.units.size()); return R_OK; }
            if (code != 200) {
                // The error body is parsed for code and msg, and is null when absent or not JSON.
                AdLog.w(nonOkMessage(code, readErrorBody(conn)));
                return R_FAIL;
            }
            String json;
            try (InputStream in = conn.getInputStream()) {
                json = readAll(in);
            }
            Snapshot parsed = parse(json);      // 解析失败会抛出，此时不替换配置
            String etag = conn.getHeaderField("ETag");
            replaceAll(parsed);
            sEtag = etag;
            // saveCache catches its own write errors, so a failed persist never turns this call
            // into R_FAIL.
            saveCache(ctx, json, etag);
            String trimmed = conn.getHeaderField("X-Zenreria-Adn-Trimmed");   // 服务端按本机能力裁掉的 ADN
            AdLog.i("远端配置加载完成，ADN: " + sSnapshot.adnAppIds.keySet()
                    + " 广告位数量: " + sSnapshot.units.size()
                    + " etag=" + etag
                    + " version=" + conn.getHeaderField("X-Zenreria-Config-Version")
                    + ((trimmed != null && !trimmed.isEmpty())
                        ? " 服务端按本机能力裁掉: " + trimmed : ""));
            return R_OK;
        } catch (Throwable t) {
            // Network and parse errors both end here with the snapshot unchanged, because
            // replaceAll is reached only after parse succeeds.
            AdLog.w("远端配置加载失败，继续使用当前配置: " + t.getMessage());
            return R_FAIL;
        } finally {
            // disconnect runs on every return path, including the early 304, 401 and non-200
            // returns.
            if (conn != null) conn.disconnect();
        }
    }

    /** 处理 401：40102 时间戳超窗时按 Date 头校时并要求重试，其他情况保留当前配置。 */
    private static int onUnauthorized(Context ctx, HttpURLConnection conn) {
        JSONObject body = readErrorBody(conn);
        // A missing or non-JSON body gives code 0 and falls into the default branch.
        int code = bizCodeOf(body);
        switch (code) {
            case 40102: {
                long offset = serverClockOffset(conn);
                if (offset == NO_CLOCK) {
                    AdLog.e("远端配置鉴权失败(40102 时间戳超窗)，且响应没有 Date 头，无法校时，保留当前配置");
                    return R_FAIL;
                }
                // The offset is written to memory and preferences before returning, so the retry
                // and later launches sign with the corrected clock.
                saveClockOffset(ctx, offset);
                return R_CLOCK_SKEW;
            }
            case 40103:
                AdLog.w("远端配置鉴权失败(40103 nonce 重放)，保留当前配置");
                return R_FAIL;
            case 40101:
                AdLog.e("远端配置鉴权失败(40101 签名错误)：请核对 AppID 与 App 密钥是否与管理后台一致、密钥是否已作废。"
                        + "保留当前配置，广告位数量: " + sSnapshot.units.size());
                return R_FAIL;
            default:
                String m = body == null ? "" : body.optString("msg", "");
                AdLog.e("远端配置鉴权失败(401 code=" + code + ")"
                        + (m.isEmpty() ? "" : "：" + m) + "，保留当前配置，广告位数量: " + sSnapshot.units.size());
                return R_FAIL;
        }
    }

    /**
     * Long.MIN_VALUE marks a missing Date header, because a real offset can be zero or negative.
     */
    private static final long NO_CLOCK = Long.MIN_VALUE;

    /** 按响应 Date 头计算服务端与本机的时钟偏差（毫秒）；无 Date 头返回 {@link #NO_CLOCK}。 */
    private static long serverClockOffset(HttpURLConnection conn) {
        long serverL = conn.getDate();
        // getDate returns 0 when the Date header is absent. Otherwise, a server date of 1,005,000
        // against a local 1,000,000 gives an offset of 5,000, which now() then adds.
        return serverL <= 0 ? NO_CLOCK : serverL - System.currentTimeMillis();
    }

    /** 按响应 Date 头校正并保存时钟偏差；无 Date 头返回 false。 */
    public static boolean correctClockFromServer(Context ctx, HttpURLConnection conn) {
        // Public form of the 40102 steps, letting a caller apply the Date header of any response
        // it holds.
        long offset = serverClockOffset(conn);
        if (offset == NO_CLOCK) return false;
        saveClockOffset(ctx, offset);
        return true;
    }

    /** 写入内存并持久化时钟偏差；持久化失败只记日志。 */
    private static void saveClockOffset(Context ctx, long offset) {
        sClockOffsetMs = offset;
        // commit writes synchronously; on failure the in-memory offset set just above still
        // applies.
        try { sp(ctx).edit().putLong(KEY_CLOCK_OFFSET, sClockOffsetMs).commit(); }
        catch (Throwable t) { AdLog.w("时钟偏差写入失败（本次仍会用内存里的值）: " + t.getMessage()); }
    }

    private static int bizCodeOf(JSONObject body) {
        return body == null ? 0 : body.optInt("code", 0);
    }

    /** 非 200 响应的日志文案。 */
    private static String nonOkMessage(int code, JSONObject body) {
        int biz = bizCodeOf(body);
        String msg = body == null ? "" : body.optString("msg", "");
        // A business code or message selects the detailed text; otherwise only the HTTP status is
        // logged.
        if (biz != 0 || !msg.isEmpty()) {
            return "远端配置拉取失败(" + code + " code=" + biz + ")：" + msg + "，继续使用当前配置";
        }
        return "远端配置响应码异常 " + code + "，继续使用当前配置";
    }

    private static JSONObject readErrorBody(HttpURLConnection conn) {
        // getErrorStream gives null when the response has no error body.
        InputStream es = conn.getErrorStream();
        if (es == null) return null;
        try {
            return new JSONObject(readAll(es));
        } catch (Throwable t) {
            return null;
        } finally {
            try { es.close(); } catch (Throwable ignore) {}
        }
    }

    /** 解析配置 JSON：adns[] → adn→app_id 映射，units[] → 广告位；缺少 units 时抛出异常。 */
    private static Snapshot parse(String json) throws Exception {
        JSONObject root = new JSONObject(json);
        JSONArray unitsArr = root.optJSONArray("units");
        // A missing units array throws, so callers keep their current snapshot; an empty array is
        // valid and yields no units.
        if (unitsArr == null) throw new IllegalArgumentException("配置中没有 units 字段");
        Map<String, AdUnit> units = new HashMap<>();
        for (int i = 0; i < unitsArr.length(); i++) {
            JSONObject unitObj = unitsArr.optJSONObject(i);
            if (unitObj == null) continue;
            AdUnit unit = AdUnit.fromJson(unitObj);
            // 跳过 unit_id 为空的广告位
            if (unit.unitId == null || unit.unitId.isEmpty()) continue;
            // When two units share a unit_id, the later one overwrites the earlier.
            units.put(unit.unitId, unit);
        }
        // A missing adns array gives an empty map, so hasAdns then returns false.
        return new Snapshot(parseAdns(root.optJSONArray("adns")), units);
    }

    /** adns[] → adn→app_id 映射，跳过 adn 或 app_id 为空的项。 */
    private static Map<String, String> parseAdns(JSONArray adnsArr) {
        Map<String, String> m = new HashMap<>();
        if (adnsArr == null) return m;
        for (int i = 0; i < adnsArr.length(); i++) {
            JSONObject o = adnsArr.optJSONObject(i);
            if (o == null) continue;
            String adn = o.optString("adn");
            String appId = o.optString("app_id");
            if (adn.isEmpty() || appId.isEmpty()) continue;
            // When an adn code repeats, the last app_id wins.
            m.put(adn, appId);
        }
        return m;
    }

    // ---- 持久化缓存 ----

    /** 持久化远端配置与 ETag；写入失败只记日志，不影响已生效的配置。 */
    private static void saveCache(Context ctx, String json, String etag) {
        try {
            sp(ctx).edit()
                    .putString(KEY_JSON, json)
                    .putString(KEY_ETAG, etag)
                    .commit();
        } catch (Throwable t) {
            AdLog.w("配置缓存写入失败（不影响本次生效）: " + t.getMessage());
        }
    }

    /** 用本地缓存初始化配置；无缓存或解析失败返回 false（解析失败时清除缓存）。 */
    private static boolean loadFromCache(Context ctx) {
        SharedPreferences sp = sp(ctx);
        String json = sp.getString(KEY_JSON, null);
        // An empty string is treated the same as no cache.
        if (json == null || json.isEmpty()) return false;
        try {
            replaceAll(parse(json));
            // The ETag is restored only after parse succeeds, so it pairs with the JSON it was
            // saved with.
            sEtag = sp.getString(KEY_ETAG, null);
            AdLog.i("本地缓存配置加载完成，ADN: " + sSnapshot.adnAppIds.keySet()
                    + " 广告位数量: " + sSnapshot.units.size() + " etag=" + sEtag);
            return true;
        } catch (Throwable t) {
            AdLog.w("本地缓存配置解析失败，清除并回退 assets: " + t.getMessage());
            // Clearing keeps a corrupt entry from failing again on every launch, and it drops the
            // matching ETag too.
            clearCache(ctx);
            return false;
        }
    }

    /** 清除本地配置缓存与 ETag。 */
    public static void clearCache(Context ctx) {
        try {
            sp(ctx).edit().remove(KEY_JSON).remove(KEY_ETAG).commit();
        } catch (Throwable t) { /* 清除失败不影响调用方 */ }
        // The in-memory ETag is cleared even if the preferences write failed.
        sEtag = null;
    }

    private static SharedPreferences sp(Context ctx) {
        // Every key lives in this one private preferences file, opened through the application
        // context.
        return ctx.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // ---- 查询 ----

    /** App 级 ADN app_id；未配置时为 null。 */
    public static String adnAppId(String adnType) { return sSnapshot.adnAppIds.get(adnType); }
    /** 已配置的 ADN 类型码集合。 */
    public static Set<String> adnTypes() { return sSnapshot.adnAppIds.keySet(); }
    /** 是否拿到了 ADN 配置（adns 非空）。 */
    public static boolean hasAdns() { return !sSnapshot.adnAppIds.isEmpty(); }

    /**
     * Returns null for unknown ids. The AdUnit returned is the snapshot's own object, whose fields
     * are public.
     */
    public static AdUnit getUnit(String unitId) { return sSnapshot.units.get(unitId); }

    /**
     * The set is an unmodifiable view of the snapshot current at call time; a later replace does
     * not change it.
     */
    public static Set<String> unitIds() { return sSnapshot.units.keySet(); }

    /**
     * A single volatile write publishes the whole snapshot at once.
     */
    private static void replaceAll(Snapshot snap) { sSnapshot = snap; }

    private static void mergeInto(Snapshot snap) {
        // Read once, so both maps are copied from the same snapshot.
        Snapshot cur = sSnapshot;
        Map<String, String> mergedAdns = new HashMap<>(cur.adnAppIds);
        mergedAdns.putAll(snap.adnAppIds);
        Map<String, AdUnit> mergedUnits = new HashMap<>(cur.units);
        mergedUnits.putAll(snap.units);
        sSnapshot = new Snapshot(mergedAdns, mergedUnits);
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        // Bytes are gathered first and decoded as UTF-8 at the end, so a multibyte character split
        // across two 4096-byte reads stays whole.
        return out.toString("UTF-8");
    }
}
