/*
 * Builds the config request URL. Six parameters, sorted by key through a TreeMap, are URL-encoded
 * into the query and signed with HMAC-SHA256 under the app secret, and the hex signature is
 * appended last as sign. The signature covers the raw values, not the encoded ones, so a verifier
 * must decode the query before it rebuilds the canonical string.
 */
package com.zenreria.config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置请求签名：URL 携带 app_id、ts、nonce、sdk_ver、adapters、adn_vers，
 * 以及用 App 密钥对其余全部参数做的 HMAC-SHA256 签名（sign）；密钥本身不上传。
 */
public final class ConfigSigner {

    private static final SecureRandom RANDOM = new SecureRandom();

    private ConfigSigner() {
    }

    /** 一次签名配置请求的 URL；每次调用生成新的 nonce。 */
    public static String signedConfigUrl(String baseUrl, String appId, String appSecret, long nowMs,
                                         String sdkVer, String adapters, String adnVers) {
        // 16 random bytes give 32 hex characters, so two requests made in the same millisecond
        // still differ.
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("ts", String.valueOf(nowMs));
        params.put("nonce", hex(nonce));
        params.put("sdk_ver", sdkVer);
        params.put("adapters", adapters);
        params.put("adn_vers", adnVers);
        StringBuilder url = new StringBuilder(baseUrl).append('?');
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Pairs come in key order (adapters, adn_vers, app_id, nonce, sdk_ver, ts), the same
            // order sign uses. Each pair ends in '&', so sign follows directly.
            url.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        return url.append("sign=").append(sign(appSecret, params)).toString();
    }

    /** 按键名排序的 {@code k=v&k=v}（原值，不编码）的 HMAC-SHA256，小写十六进制。 */
    public static String sign(String appSecret, Map<String, String> params) {
        StringBuilder canonical = new StringBuilder();
        // The map is copied into a TreeMap, so any map, even an unsorted one, yields the same
        // canonical string. Pairs are joined by '&' with no trailing separator.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (canonical.length() > 0) canonical.append('&');
            canonical.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Checked exceptions from getInstance and init are wrapped as unchecked, so callers
            // need no catch.
            throw new IllegalStateException("HmacSHA256 不可用", e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // The mask maps a negative byte into 0..255 before formatting: byte -1 becomes 255 and
        // prints as "ff", not as a sign-extended value.
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
