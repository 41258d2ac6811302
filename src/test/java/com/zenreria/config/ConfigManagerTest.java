/*
 * Exercises ConfigManager's static config snapshot against a local ConfigServer that serves a temp
 * file. The tests cover falling back from a cached copy to the assets, replacing and persisting
 * the snapshot after a server fetch, ETag revalidation, rejected or failed fetches that leave the
 * snapshot untouched, and clock-offset correction. setUp writes REMOTE to the file, starts the
 * server on a free port, points the zenreria.config.url system property at it and reloads local
 * config. Cached JSON, the ETag and the clock offset live in the zenreria_config SharedPreferences
 * that the tests read and seed.
 */
package com.zenreria.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * REMOTE lists three networks but one unit; after a server load the test expects ks to be
     * missing from adnTypes() while gdt and csj remain.
     */
    static final String REMOTE = "{adns:[{adn:gdt,app_id:g1},{adn:csj,app_id:c1},{adn:ks,app_id:k1}],"
            + "units:[{unit_id:remote_1,ad_type:banner,slots:[{adn:gdt,slot_id:s1}]}]}";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Path file;
    private ConfigServer server;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        file = Files.createTempFile("config", ".json");
        Files.write(file, REMOTE.getBytes(StandardCharsets.UTF_8));
        // Port 0 picks a free port; the server accepts only app1/secret1, and the rejection test
        // checks that other values fail.
        server = new ConfigServer(0, "app1", "secret1", file).start();
        System.setProperty("zenreria.config.url", server.url());
        sp = ctx.getSharedPreferences("zenreria_config", Context.MODE_PRIVATE);
        // Without this reload, the static snapshot could still hold whatever an earlier test
        // loaded.
        ConfigManager.loadLocal(ctx, "zenreria_config.json");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Files.deleteIfExists(file);
    }

    @Test
    public void localConfigFallsBackToAssetsAndPrefersAValidCache() {
        // With no cached remote_json, the assets file supplies splash_1, banner_1 and the gdt app
        // id.
        assertNotNull(ConfigManager.getUnit("splash_1"));
        assertNotNull(ConfigManager.getUnit("banner_1"));
        assertEquals("1200000001", ConfigManager.adnAppId("gdt"));

        // commit() writes synchronously, so the next loadLocal sees the cache.
        sp.edit().putString("remote_json", REMOTE).commit();
        ConfigManager.loadLocal(ctx, "zenreria_config.json");
        assertNotNull(ConfigManager.getUnit("remote_1"));
        // The cached config replaces the assets wholesale, so splash_1 is gone.
        assertNull(ConfigManager.getUnit("splash_1"));

        // a cached config without units is refused, cleared, and the assets come back
        sp.edit().putString("remote_json", "{adns:[]}").commit();
        ConfigManager.loadLocal(ctx, "zenreria_config.json");
        assertNotNull(ConfigManager.getUnit("splash_1"));
        assertFalse(sp.contains("remote_json"));
    }

    @Test
    public void serverConfigReplacesPersistsAndIsTrimmed() {
        assertTrue(ConfigManager.loadFromServer(ctx, "app1", "secret1"));
        assertNotNull(ConfigManager.getUnit("remote_1"));
        assertNull(ConfigManager.getUnit("splash_1"));
        assertFalse(ConfigManager.adnTypes().contains("ks"));
        assertTrue(ConfigManager.adnTypes().contains("gdt") && ConfigManager.adnTypes().contains("csj"));
        String etag = sp.getString("remote_etag", null);
        assertNotNull(etag);

        // read back by loadLocal, with its ETag: an unchanged config answers 304 and the merged
        // snapshot is kept as it is
        ConfigManager.loadFromAssets(ctx, "zenreria_config.json");
        // loadLocal restores the persisted server config after the assets reload, so remote_1 is
        // back.
        ConfigManager.loadLocal(ctx, "zenreria_config.json");
        assertNotNull(ConfigManager.getUnit("remote_1"));
        ConfigManager.loadFromAssets(ctx, "zenreria_config.json", false);
        assertTrue(ConfigManager.loadFromServer(ctx, "app1", "secret1"));
        // After this overload, the asset units survive the unchanged-config answer: splash_1 is
        // present and the stored ETag is the same.
        assertNotNull(ConfigManager.getUnit("splash_1"));
        assertEquals(etag, sp.getString("remote_etag", null));
    }

    @Test
    public void rejectedOrFailedRequestsKeepTheSnapshot() throws Exception {
        // 40101: wrong secret
        assertFalse(ConfigManager.loadFromServer(ctx, "app1", "wrong"));
        // A different app id is refused too, and the asset snapshot from setUp survives both.
        assertFalse(ConfigManager.loadFromServer(ctx, "other", "secret1"));
        assertNotNull(ConfigManager.getUnit("splash_1"));

        // 40103: a front that replays the first request it saw
        String[] first = new String[1];
        // A loopback server on a free port that answers every request with a 307 to the real
        // server, carrying the query string of the first request it saw.
        HttpServer replay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        replay.createContext("/", ex -> {
            if (first[0] == null) first[0] = ex.getRequestURI().getRawQuery();
            ex.getResponseHeaders().set("Location", server.url() + "?" + first[0]);
            ex.sendResponseHeaders(307, -1);
            ex.close();
        });
        replay.start();
        try {
            System.setProperty("zenreria.config.url", "http://127.0.0.1:" + replay.getAddress().getPort() + "/v1/config");
            // The first request is redirected with its own query and succeeds; the second gets the
            // first one's query again and must fail, leaving the assets loaded.
            assertTrue(ConfigManager.loadFromServer(ctx, "app1", "secret1"));
            ConfigManager.loadFromAssets(ctx, "zenreria_config.json");
            assertFalse(ConfigManager.loadFromServer(ctx, "app1", "secret1"));
            assertNotNull(ConfigManager.getUnit("splash_1"));
        } finally {
            replay.stop(0);
            // Restores the real server URL even if an assertion above fails.
            System.setProperty("zenreria.config.url", server.url());
        }

        // 500: the server's config is broken
        Files.write(file, "not json".getBytes(StandardCharsets.UTF_8));
        // Invalid JSON in the served file makes the fetch fail, and splash_1 stays.
        assertFalse(ConfigManager.loadFromServer(ctx, "app1", "secret1"));
        assertNotNull(ConfigManager.getUnit("splash_1"));
    }

    @Test
    public void clockSkewIsCorrectedFromDateAndRetriedOnce() {
        // A seeded offset of -3,600,000 ms (one hour) must not stop the fetch; afterwards the
        // stored offset must be within 5,000 ms of zero.
        sp.edit().putLong("clock_offset_ms", -3_600_000L).commit();
        ConfigManager.loadLocal(ctx, "zenreria_config.json");
        assertTrue(ConfigManager.loadFromServer(ctx, "app1", "secret1"));
        assertNotNull(ConfigManager.getUnit("remote_1"));
        assertTrue(Math.abs(sp.getLong("clock_offset_ms", -1)) < 5_000);
    }
}
