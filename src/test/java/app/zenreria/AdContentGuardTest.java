/*
 * Robolectric tests of the content guard: how normalize folds text, which view texts collectTexts
 * gathers, and how containsSensitive matches the static word list against them. Each test sets
 * sensitiveWords directly, and tearDown resets it to an empty list so no word leaks into the next
 * test.
 */
package app.zenreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Ref;

@RunWith(RobolectricTestRunner.class)
public class AdContentGuardTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AdContentGuard.sensitiveWords = EmptyList.INSTANCE;
    }

    private TextView text(String s) {
        TextView t = new TextView(ctx);
        t.setText(s);
        return t;
    }

    @Test
    public void normalizeDropsSpacesAndZeroWidthFoldsFullWidthAndCase() {
        // Full-width Ａ, ！ and １ fold to ASCII and C becomes lowercase. Spaces, tab, CR, LF, the
        // ideographic space and the zero-width characters all disappear.
        assertEquals("abc!1", AdContentGuard.normalize(" Ａ\u200Bb\tC\u3000！１\r\n\uFEFF"));
        assertEquals("中文", AdContentGuard.normalize("中 文"));
    }

    @Test
    public void collectsTextsHintsAndDescriptionsButNotGoneGroups() {
        LinearLayout root = new LinearLayout(ctx);
        root.addView(text("  title  "));
        root.addView(text("   "));
        EditText edit = new EditText(ctx);
        edit.setHint(" hint ");
        root.addView(edit);
        View described = new View(ctx);
        described.setContentDescription("desc");
        root.addView(described);
        FrameLayout gone = new FrameLayout(ctx);
        gone.setVisibility(View.GONE);
        gone.addView(text("hidden"));
        root.addView(gone);
        ArrayList<String> out = new ArrayList<>();
        AdContentGuard.collectTexts(new Ref.IntRef(), out, root);
        // Texts are trimmed and a blank TextView adds nothing. An EditText adds its hint, a plain
        // View its content description, and the child of the GONE group is skipped.
        assertEquals(Arrays.asList("title", "hint", "desc"), out);

        AdContentGuard.sensitiveWords = Collections.singletonList("itle");
        // Matching is by substring: "itle" is found inside "title".
        assertTrue(AdContentGuard.containsSensitive(root));
        AdContentGuard.sensitiveWords = Collections.singletonList("hidden");
        assertFalse(AdContentGuard.containsSensitive(root));
        AdContentGuard.sensitiveWords = EmptyList.INSTANCE;
        // An empty word list never matches.
        assertFalse(AdContentGuard.containsSensitive(root));
    }

    @Test
    public void wordsAcrossTwoTextsDoNotMatch() {
        LinearLayout root = new LinearLayout(ctx);
        root.addView(text("ab"));
        root.addView(text("cd"));
        AdContentGuard.sensitiveWords = Collections.singletonList("bc");
        // Each text is matched on its own, so "bc" doesn't span "ab" and "cd".
        assertFalse(AdContentGuard.containsSensitive(root));
    }
}
