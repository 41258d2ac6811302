/*
 * Applies one step per kind to a line: 27 returns a Boolean for non-blank, 28 a Boolean for
 * normalizing to empty, and 1 the normalized String. Any other kind throws.
 */
package sequences;

import app.zenreria.AdContentGuard;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * setAdSensitiveWords 的逐行处理：27 保留非空白行，28 剔除规范化后为空的行，1 把行规范化为敏感词。
 * 存下的词与 AdContentGuard 规范化后的素材文案比较，所以词也要规范化，且不能为空（空词会命中一切素材）。
 */
@SuppressWarnings("rawtypes")
public final class SequenceFunction implements Function1 {
    public final int kind;

    public SequenceFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object line) {
        String s = (String) line;
        switch (kind) {
            case 27: return !StringsKt.isBlank(s);
            // This catches lines that aren't blank yet normalize to nothing, such as a line of
            // zero-width characters only.
            case 28: return AdContentGuard.normalize(s).isEmpty();
            case 1: return AdContentGuard.normalize(s);
            default: throw new IllegalArgumentException("kind " + kind);
        }
    }
}
