/*
 * Shared part of the two ad networks' SDK stand-ins (com.qq.e.* and com.bytedance.sdk.openadsdk.*):
 * ad services are not rebuilt here. It answers loads on the main looper after a settable delay,
 * builds the ad content as a real View holding the ad's text, and starts the networks' full-screen
 * ad pages. Its settings are for runs and tests; the defaults are neutral.
 */
package adstub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdStub {

    /** Delay of every load answer, in ms (0 by default). */
    public static volatile long answerDelayMs = 0;
    /** The text that every ad shows. */
    public static volatile String adText = "示例广告 · 点击了解详情";
    /** A splash dismisses itself this long after it is shown. */
    public static final long COUNTDOWN_MS = 5000;
    /** A full-screen video has played this long after its page resumed. */
    public static final long PLAY_MS = 5000;
    /** Height of a banner's content, in dp. */
    public static final int BANNER_HEIGHT_DP = 50;
    /** Win and loss notices that the GDT stand-in received, in order; each body with "notice" and "slot". */
    public static final List<Map<String, Object>> NOTICES = new ArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Page> PAGES = new HashMap<>();
    private static int sNextPage;

    private AdStub() {
    }

    /** What a full-screen ad page reports to its ad. */
    public interface Page {
        void shown();

        void played();

        void closed();
    }

    /** Runs an answer on the main looper after {@link #answerDelayMs}. */
    public static void answer(Runnable r) {
        MAIN.postDelayed(r, answerDelayMs);
    }

    public static void later(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    public static boolean fills(String slotId) {
        return slotId != null && !slotId.isEmpty();
    }

    /** The ad's content: its text, and a close button when onClose is given. */
    public static FrameLayout content(Context ctx, Runnable onClose) {
        FrameLayout box = new FrameLayout(ctx);
        box.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        TextView text = new TextView(ctx);
        text.setText(adText);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        box.addView(text, new FrameLayout.LayoutParams(-1, -1));
        if (onClose != null) {
            TextView close = new TextView(ctx);
            close.setText("关闭");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(Color.DKGRAY);
            close.setOnClickListener(v -> onClose.run());
            box.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        return box;
    }

    /** A banner's content at its fixed height. */
    public static View bannerContent(Context ctx, Runnable onClose) {
        FrameLayout box = content(ctx, onClose);
        int h = Math.round(BANNER_HEIGHT_DP * ctx.getResources().getDisplayMetrics().density);
        box.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
        box.setMinimumHeight(h);
        return box;
    }

    /** Starts a network's full-screen ad page, which reports to the given page. */
    public static void startPage(Activity from, Class<? extends AdPageActivity> pageClass, Page page) {
        int id;
        synchronized (PAGES) {
            id = ++sNextPage;
            PAGES.put(id, page);
        }
        from.startActivity(new Intent(from, pageClass).putExtra(AdPageActivity.EXTRA_PAGE, id));
    }

    static Page page(int id) {
        synchronized (PAGES) {
            return PAGES.remove(id);
        }
    }
}
