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
    public static final void collectTexts(Ref.IntRef intRef, ArrayList<String> arrayList, View view) {
        int i = intRef.element;
        intRef.element = i + 1;
        if (i > 400) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String textValue = text != null ? text.toString() : null;
            if (textValue != null) {
                String trimmed = StringsKt.trim((CharSequence) textValue).toString();
                if (trimmed != null) {
                    if (trimmed.length() <= 0) {
                        trimmed = null;
                    }
                    if (trimmed != null) {
                        arrayList.add(trimmed);
                    }
                }
            }
            if (view instanceof EditText) {
                CharSequence hint = ((EditText) view).getHint();
                String hintValue = hint != null ? hint.toString() : null;
                if (hintValue != null) {
                    String trimmedHint = StringsKt.trim((CharSequence) hintValue).toString();
                    if (trimmedHint == null) {
                        trimmedHint = null;
                    } else if (trimmedHint.length() <= 0) {
                        trimmedHint = null;
                    }
                    if (trimmedHint != null) {
                        arrayList.add(trimmedHint);
                    }
                }
            }
        }
        CharSequence contentDescription = view.getContentDescription();
        String description = contentDescription != null ? contentDescription.toString() : null;
        if (description != null) {
            String trimmedDescription = StringsKt.trim((CharSequence) description).toString();
            if (trimmedDescription == null) {
                trimmedDescription = null;
            } else if (trimmedDescription.length() <= 0) {
                trimmedDescription = null;
            }
            if (trimmedDescription != null) {
                arrayList.add(trimmedDescription);
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        if (viewGroup.getVisibility() == 8) {
            return;
        }
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = viewGroup.getChildAt(index);
            collectTexts(intRef, arrayList, childAt);
        }
    }

    public static final boolean containsSensitive(View view) {
        String str;
        if (sensitiveWords.isEmpty() || view == null) {
            return false;
        }
        try {
            ArrayList arrayList = new ArrayList(16);
            collectTexts(new Ref.IntRef(), arrayList, view);
            String joined = CollectionsKt.joinToString(arrayList, "\u0000", "", "", -1, "...", null);
            if (sensitiveWords.isEmpty()) {
                return false;
            }
            if (joined == null || (str = joined.toString()) == null) {
                str = "";
            }
            String normalize = normalize(str);
            if (normalize.length() != 0) {
                List words = sensitiveWords;
                if (!words.isEmpty()) {
                    Iterator it = words.iterator();
                    while (it.hasNext()) {
                        if (StringsKt.contains(normalize, (String) it.next(), false)) {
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
        String stripped = sb.toString();
        String lowerCase = stripped.toLowerCase(Locale.ROOT);
        return lowerCase;
    }
}
