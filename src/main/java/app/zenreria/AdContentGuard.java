package app.zenreria;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public abstract class AdContentGuard {
    public static volatile List sensitiveWords = EmptyList.INSTANCE;

    // Gathers texts, hints and content descriptions of the view tree, visiting about 400 views at most.
    public static final void collectTexts(Ref.IntRef visited, ArrayList<String> texts, View view) {
        int count = visited.element;
        visited.element = count + 1;
        if (count > 400) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String textValue = text != null ? text.toString() : null;
            if (textValue != null) {
                String trimmed = StringsKt.trim(textValue).toString();
                if (trimmed.length() > 0) {
                    texts.add(trimmed);
                }
            }
            if (view instanceof EditText) {
                CharSequence hint = ((EditText) view).getHint();
                String hintValue = hint != null ? hint.toString() : null;
                if (hintValue != null) {
                    String trimmedHint = StringsKt.trim(hintValue).toString();
                    if (trimmedHint.length() > 0) {
                        texts.add(trimmedHint);
                    }
                }
            }
        }
        CharSequence contentDescription = view.getContentDescription();
        String description = contentDescription != null ? contentDescription.toString() : null;
        if (description != null) {
            String trimmedDescription = StringsKt.trim(description).toString();
            if (trimmedDescription.length() > 0) {
                texts.add(trimmedDescription);
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        if (viewGroup.getVisibility() == View.GONE) {
            return;
        }
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            collectTexts(visited, texts, viewGroup.getChildAt(index));
        }
    }

    public static final boolean containsSensitive(View view) {
        if (sensitiveWords.isEmpty() || view == null) {
            return false;
        }
        try {
            ArrayList<String> texts = new ArrayList<>(16);
            collectTexts(new Ref.IntRef(), texts, view);
            String joined = CollectionsKt.joinToString(texts, "\u0000", "", "", -1, "...", null);
            if (sensitiveWords.isEmpty()) {
                return false;
            }
            String normalized = normalize(joined);
            if (normalized.length() != 0) {
                List words = sensitiveWords;
                if (!words.isEmpty()) {
                    Iterator it = words.iterator();
                    while (it.hasNext()) {
                        if (StringsKt.contains(normalized, (String) it.next(), false)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Throwable th) {
            Log.w("AdContentGuard", "素材文案校验异常，放行", th);
            return false;
        }
    }

    // Drops whitespace and zero-width characters, maps full-width ASCII to half-width and lowercases.
    public static final String normalize(String input) {
        StringBuilder sb = new StringBuilder(input.length());
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char charAt = input.charAt(i);
            if (charAt != ' ' && charAt != '\t' && charAt != '\n' && charAt != '\r' && charAt != 8203 && charAt != 8204 && charAt != 8205 && charAt != 65279 && charAt != 12288) {
                if ('！' <= charAt && charAt < 65375) {
                    sb.append((char) (charAt - 65248));
                } else {
                    sb.append(charAt);
                }
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }
}
