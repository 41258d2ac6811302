/*
 * Checks, under Robolectric, how AdUnit and AdnSlot read their JSON: defaults that depend on
 * ad_type, lower bounds on cache size, refill interval and preload timeout, the split of slots
 * into a bidding list and a price-ordered waterfall, expiry inheritance, and typed reads of a
 * slot's ext map. Most cases parse a lenient JSON literal with unquoted keys through unit() and
 * assert on the resulting fields.
 */
package com.zenreria.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdUnitTest {

    /**
     * Throws JSONException if the text does not parse; org.json accepts the unquoted keys and
     * single-quoted values these tests use.
     */
    private static AdUnit unit(String json) throws Exception {
        return AdUnit.fromJson(new JSONObject(json));
    }

    @Test
    public void defaultsFollowTheAdType() throws Exception {
        // A banner gets no cache and still uses an ad that arrives after the timeout; a splash
        // flips both, and splash counts as a view ad while reward does not.
        AdUnit banner = unit("{unit_id:b, ad_type:banner}");
        assertEquals(0, banner.cacheSize);
        assertTrue(banner.useAdOnTimeout);
        AdUnit splash = unit("{unit_id:s, ad_type:splash}");
        assertEquals(1, splash.cacheSize);
        assertFalse(splash.useAdOnTimeout);
        assertTrue(splash.isViewAd());
        assertFalse(unit("{ad_type:reward}").isViewAd());
        // given values win over the defaults; negative cache sizes and intervals are clamped
        AdUnit given = unit("{ad_type:splash, use_ad_on_timeout:true, cache_size:-3, refill_min_interval_sec:0}");
        // Given values override the defaults: cache_size -3 comes out as 0 and
        // refill_min_interval_sec 0 as 1, so the lower bounds are 0 and 1.
        assertTrue(given.useAdOnTimeout);
        assertEquals(0, given.cacheSize);
        assertEquals(1, given.refillMinIntervalSec);
    }

    @Test
    public void preloadTimeoutNeverBelowTotalTimeout() throws Exception {
        // A preload timeout below total_timeout_ms is raised to it (5000 becomes 12000), a larger
        // one stays (15000), and with neither key the default applies.
        assertEquals(12000, unit("{total_timeout_ms:12000, preload_timeout_ms:5000}").preloadTimeoutMs);
        assertEquals(15000, unit("{total_timeout_ms:12000, preload_timeout_ms:15000}").preloadTimeoutMs);
        assertEquals(AdUnit.DEFAULT_PRELOAD_TIMEOUT_MS, unit("{}").preloadTimeoutMs);
    }

    @Test
    public void slotsSplitIntoBiddingAndPriceOrderedWaterfall() throws Exception {
        // The bare 7 in the slots array is skipped, so five entries give four slots.
        AdUnit u = unit("{expire_ms:60000, slots:["
                + "{adn:gdt, slot_id:a, price:100},"
                + "{adn:csj, slot_id:b, bidding:true, expire_ms:5000},"
                + "{adn:csj, slot_id:c, price:300}, 7,"
                + "{adn:gdt, slot_id:d, price:200}]}");
        assertEquals(4, u.slots.size());
        List<AdnSlot> bidding = u.biddingSlots();
        assertEquals(1, bidding.size());
        assertEquals("b", bidding.get(0).slotId);
        // The bidding slot keeps its own expire_ms of 5000 rather than the unit's 60000.
        assertEquals(5000, bidding.get(0).expireMs);
        List<AdnSlot> waterfall = u.waterfallSlots();
        // The waterfall holds only non-bidding slots, highest price first: c 300, d 200, a 100.
        assertEquals("c", waterfall.get(0).slotId);
        assertEquals("d", waterfall.get(1).slotId);
        assertEquals("a", waterfall.get(2).slotId);
        // a slot without expire_ms takes the unit's
        assertEquals(60000, waterfall.get(0).expireMs);
        // A slot parsed on its own, with no unit to inherit from, falls back to DEFAULT_EXPIRE_MS.
        assertEquals(AdnSlot.DEFAULT_EXPIRE_MS, AdnSlot.fromJson(new JSONObject("{}")).expireMs);
    }

    @Test
    public void extValuesReadWithTheirDefaults() throws Exception {
        AdnSlot s = AdnSlot.fromJson(new JSONObject(
                "{ext:{on:'TRUE', one:'1', off:'no', empty:'', n:'42', bad:'x4'}}"));
        // extBoolean reads 'TRUE' and '1' as true and other text such as 'no' as false; an empty
        // or missing value gives the default.
        assertTrue(s.extBoolean("on", false));
        assertTrue(s.extBoolean("one", false));
        assertFalse(s.extBoolean("off", true));
        assertTrue(s.extBoolean("empty", true));
        assertTrue(s.extBoolean("missing", true));
        // extInt falls back to the default on non-numeric text ('x4') and on a missing key;
        // extString returns raw text, but an empty value gives the default.
        assertEquals(42, s.extInt("n", 0));
        assertEquals(7, s.extInt("bad", 7));
        assertEquals(7, s.extInt("missing", 7));
        assertEquals("x4", s.extString("bad", "d"));
        assertEquals("d", s.extString("empty", "d"));
        // With no ext object, the map is empty rather than null.
        assertTrue(AdnSlot.fromJson(new JSONObject("{}")).ext.isEmpty());
    }
}
