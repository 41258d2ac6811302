/*
 * Robolectric tests of the banner platform view, driven through the app's method channel. A
 * configured gdt banner loads, reports its height in dp and closes on the close button. A
 * sensitive word or an SDK that failed to start closes it, and failed loads retry until three
 * attempts, then close. Messages sent to Dart are read from the test host and must all arrive on
 * the ad channel.
 */
package app.zenreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.jchl.xbh.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import kotlin.collections.EmptyList;
import testutil.App;
import testutil.Host;
import testutil.Sdk;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class BannerViewTest {

    /**
     * One network and one banner unit with a single slot priced 400. The slot id is the only
     * variable, and the empty id is used to make loads fail.
     */
    static String config(String slotId) {
        return "{adns:[{adn:gdt,app_id:g1}],units:[{unit_id:banner_1,ad_type:banner,"
                + "slots:[{adn:gdt,slot_id:'" + slotId + "',price:400}]}]}";
    }

    private App app;

    @After
    public void tearDown() {
        AdContentGuard.sensitiveWords = EmptyList.INSTANCE;
    }

    /** Dart creates the banner view through the registered factory and puts it on screen. */
    private ZenreriaBannerView create() {
        // Each call launches a fresh app and replaces app, so sent() afterwards reads only the new
        // app's messages.
        app = App.launch();
        return (ZenreriaBannerView) app.showBanner(7);
    }

    private List<MethodCall> sent() {
        List<MethodCall> out = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, MethodCall> e : app.dart.received) {
            // A message on any other channel fails the test.
            assertEquals(MainActivity.AD_CHANNEL, e.getKey());
            out.add(e.getValue());
        }
        return out;
    }

    @Test
    public void loadedBannerShowsLabelAndCloseAndReportsItsHeight() throws Exception {
        // A null result from start means the SDK started.
        assertNull(Sdk.start(config("b1")));
        ZenreriaBannerView banner = create();
        Host.idle(100);
        assertEquals(View.VISIBLE, banner.container.getVisibility());
        assertEquals(View.VISIBLE, banner.adLabel.getVisibility());
        assertEquals(View.VISIBLE, banner.closeButton.getVisibility());
        assertSame(banner.container, banner.adLabel.getParent());
        assertSame(banner.container, banner.closeButton.getParent());
        // The close button is the last child, so it draws above the ad.
        assertSame(banner.closeButton, banner.container.getChildAt(banner.container.getChildCount() - 1));
        List<MethodCall> sent = sent();
        assertEquals(1, sent.size());
        assertEquals("bannerSized", sent.get(0).method);
        // The first size report is 50 dp.
        assertEquals(50.0, (Double) sent.get(0).arguments, 0.01);

        // 1 px at xxhdpi is a third of a dp: not reported; 2 px are
        View content = ((ViewGroup) banner.container.getChildAt(0)).getChildAt(0);
        content.getLayoutParams().height += 1;
        content.requestLayout();
        Host.idle(100);
        assertEquals(1, sent().size());
        content.getLayoutParams().height += 1;
        content.requestLayout();
        Host.idle(100);
        assertEquals(2, sent().size());
        // Two extra px at density 3 add about 0.67 dp to the earlier 50.
        assertEquals(50.67, (Double) sent().get(1).arguments, 0.01);

        banner.closeButton.performClick();
        assertEquals("bannerClosed", sent().get(2).method);
        // The container is INVISIBLE, not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, banner.container.getVisibility());

        // an ad view added with plain params keeps its fixed size
        View ad = new View(banner.container.getContext());
        banner.container.addView(ad, new ViewGroup.LayoutParams(300, 150));
        Host.idle(100);
        assertEquals(300, ad.getWidth());
        assertEquals(150, ad.getHeight());
    }

    @Test
    public void sensitiveAdTextOrAnSdkNotReadyClosesTheBanner() throws Exception {
        assertNull(Sdk.start(config("b1")));
        ZenreriaBannerView banner = create();
        // The word is one the loaded ad's text contains, so the guard closes the banner.
        app.call("setAdSensitiveWords", Collections.singletonMap("words", "示例"));
        Host.idle(100);
        assertEquals("bannerClosed", methods().get(methods().size() - 1));
        assertEquals(View.INVISIBLE, banner.container.getVisibility());
        // A guard close hides the container and takes the close button out of the layout.
        assertEquals(View.GONE, banner.closeButton.getVisibility());

        // An empty unit list fails start with -1002, and a banner created afterwards sends only
        // bannerClosed.
        assertEquals(-1002, Sdk.start("{units:[]}").code);
        create();
        assertEquals(Collections.singletonList("bannerClosed"), methods());
    }

    private List<String> methods() {
        List<String> out = new java.util.ArrayList<>();
        for (MethodCall c : sent()) out.add(c.method);
        return out;
    }

    @Test
    public void failedLoadsRetryTwiceThenCloseAndDisposeSendsNothing() throws Exception {
        assertNull(Sdk.start(config("")));
        ZenreriaBannerView banner = create();
        // With the empty slot id every load fails: after 2900 ms two attempts have run, and the
        // third comes within the next 200 ms.
        Host.idle(2900);
        assertEquals(2, banner.loadAttempts);
        Host.idle(200);
        assertEquals(3, banner.loadAttempts);
        // After the third failure the banner closes, and 10 more seconds bring no further attempt.
        assertEquals(Arrays.asList("bannerClosed"), methods());
        Host.idle(10_000);
        assertEquals(3, banner.loadAttempts);

        banner = create();
        Host.idle(100);
        // After the first failed load a retry is pending.
        assertTrue(banner.retryTask != null);
        banner.dispose();
        Host.idle(10_000);
        // dispose cancelled the pending retry, so only the first attempt ran and nothing was sent
        // to Dart.
        assertEquals(1, banner.loadAttempts);
        assertTrue(methods().isEmpty());
    }
}
