/*
 * Unit tests for CSJ helper rules: which load errors may be retried and when a retry gets
 * scheduled, how toFen turns price strings into integers, and how the banner fit layout scales an
 * ad into a narrower slot.
 */
package com.zenreria.adapter.csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.View.MeasureSpec;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnInitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class CsjRulesTest {

    @Test
    public void settingsGateRetriesOnly44406InsideTheColdWindow() {
        // Only code 44406 is retried. The cases bracket each bound: the second argument must be
        // from 0 to 10_000, the third below 2 and the fourth at least 900.
        assertTrue(CsjSettingsGate.shouldRetry(44406, 0, 0, 3000));
        assertTrue(CsjSettingsGate.shouldRetry(44406, 10_000, 1, 900));
        assertFalse(CsjSettingsGate.shouldRetry(44407, 0, 0, 3000));
        assertFalse(CsjSettingsGate.shouldRetry(44406, -1, 0, 3000));
        assertFalse(CsjSettingsGate.shouldRetry(44406, 10_001, 0, 3000));
        assertFalse(CsjSettingsGate.shouldRetry(44406, 0, 2, 3000));
        assertFalse(CsjSettingsGate.shouldRetry(44406, 0, 0, 899));
    }

    @Test
    public void scheduleRetryCountsTheBudgetFromTheFirstLoad() {
        int[] runs = new int[1];
        Runnable retry = () -> runs[0]++;
        new CsjAdapter().init(RuntimeEnvironment.getApplication(), "app", true, new AdnInitListener() {
            @Override public void onSuccess() { }
            @Override public void onFail(AdError error) { }
        });
        Host.idle(10);
        long now = SystemClock.elapsedRealtime();
        // With a 3000 ms budget, a load that began 2200 ms ago leaves 800 ms, below 900, and is
        // refused. One that began 2000 ms ago leaves 1000 ms and is scheduled.
        assertFalse(CsjSettingsGate.scheduleRetry("t", 44406, 3000, now - 2200, 0, retry));
        assertTrue(CsjSettingsGate.scheduleRetry("t", 44406, 3000, now - 2000, 0, retry));
        // The retry fires exactly RETRY_DELAY_MS after scheduling, not a millisecond earlier.
        Host.idle(CsjSettingsGate.RETRY_DELAY_MS - 1);
        assertEquals(0, runs[0]);
        Host.idle(1);
        assertEquals(1, runs[0]);
    }

    @Test
    public void toFenRoundsAndRefusesBlankNegativeAndGarbage() {
        // Input is trimmed and rounded half up, so 12.5 gives 13 and 12.4 gives 12. Blank, null,
        // negative and non-numeric strings give -1.
        assertEquals(13, CsjMediation.toFen(" 12.5 "));
        assertEquals(12, CsjMediation.toFen("12.4"));
        assertEquals(-1, CsjMediation.toFen(""));
        assertEquals(-1, CsjMediation.toFen(null));
        assertEquals(-1, CsjMediation.toFen("-3"));
        assertEquals(-1, CsjMediation.toFen("abc"));
    }

    @Test
    public void fitLayoutScalesAWiderAdDownCentred() {
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // A 320 by 50 ad is placed in a slot 160 dp wide. The layout keeps the slot width and
        // takes half the height, 25 dp. It lays the child out at its full 320 dp width, scaled by
        // 0.5, and centres it so its pivot sits at the middle of the slot.
        CsjBannerFitLayout fit = new CsjBannerFitLayout(RuntimeEnvironment.getApplication(), 320, 50);
        View ad = new View(RuntimeEnvironment.getApplication());
        fit.addView(ad);
        int slotW = Math.round(160 * density);
        fit.measure(MeasureSpec.makeMeasureSpec(slotW, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(slotW, fit.getMeasuredWidth());
        assertEquals(Math.round(25 * density), fit.getMeasuredHeight());
        fit.layout(0, 0, fit.getMeasuredWidth(), fit.getMeasuredHeight());
        assertEquals(0.5f, ad.getScaleX(), 0.001f);
        assertEquals(Math.round(320 * density), ad.getWidth());
        assertEquals(slotW / 2f, ad.getLeft() + ad.getPivotX(), 1f);
    }
}
