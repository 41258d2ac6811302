package testutil;

import com.zenreria.AdError;
import com.zenreria.ZenreRia;
import com.zenreria.ZenreRiaConfig;

import configserver.ConfigServer;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Starts the SDK as a run would: init, then start against the config server stand-in. */
public final class Sdk {

    private static Path sFile;
    private static ConfigServer sServer;

    private Sdk() {
    }

    /** Serves the given config and starts the SDK; returns the start's error, or null on success. */
    public static AdError start(String configJson) throws Exception {
        if (sServer == null) {
            sFile = Files.createTempFile("zenreria", ".json");
            sServer = new ConfigServer(0, "app1", "secret1", sFile).start();
        }
        Files.write(sFile, configJson.getBytes(StandardCharsets.UTF_8));
        System.setProperty("zenreria.config.url", sServer.url());
        ZenreRia.init(RuntimeEnvironment.getApplication(), "app1", "secret1",
                new ZenreRiaConfig.Builder().debug(true).channel("test").build());
        AdError[] result = new AdError[1];
        boolean[] done = new boolean[1];
        ZenreRia.start(new ZenreRia.InitListener() {
            @Override public void onSuccess() { done[0] = true; }

            @Override public void onFail(AdError error) {
                result[0] = error;
                done[0] = true;
            }
        });
        Host.await(() -> done[0]);
        return result[0];
    }
}
