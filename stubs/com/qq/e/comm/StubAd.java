/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.comm;

import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import adstub.AdStub;

/** What the GDT ad objects share: one load for a slot id, validity and bidding notices. */
public abstract class StubAd {

    /** How long a loaded ad stays valid. */
    public static final long VALID_MS = 30 * 60 * 1000L;

    protected final String slotId;
    protected long expireAt;
    protected boolean shown;
    protected boolean destroyed;

    protected StubAd(String slotId) {
        this.slotId = slotId;
    }

    /** Answers the load: filled for a non-empty slot id, else the no-fill error. */
    protected void answerLoad(Runnable filled, java.util.function.Consumer<AdError> noAd) {
        AdStub.answer(() -> {
            if (destroyed) return;
            if (AdStub.fills(slotId)) {
                expireAt = SystemClock.elapsedRealtime() + VALID_MS;
                filled.run();
            } else {
                noAd.accept(new AdError(AdError.NO_AD, "没有广告"));
            }
        });
    }

    public boolean isValid() {
        return expireAt > 0 && !destroyed && SystemClock.elapsedRealtime() < expireAt;
    }

    /** Unknown: the adapters fall back to the slot's price. */
    public int getECPM() {
        return -1;
    }

    public void sendWinNotification(Map<String, Object> body) {
        notice("win", slotId, body);
    }

    public void sendLossNotification(Map<String, Object> body) {
        notice("loss", slotId, body);
    }

    public void destroy() {
        destroyed = true;
    }

    public static void notice(String kind, String slotId, Map<String, Object> body) {
        Map<String, Object> kept = new HashMap<>(body);
        kept.put("notice", kind);
        kept.put("slot", slotId);
        synchronized (AdStub.NOTICES) {
            AdStub.NOTICES.add(kept);
        }
    }
}
