// Minimal stand-in for androidx.core.text.PrecomputedTextCompat (not served by any reachable
// registry): only the Params members AppPrefs uses.
package androidx.core.text;

import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;

public final class PrecomputedTextCompat {
    private PrecomputedTextCompat() {}

    /**
     * The androidx Params compares its text settings in equals and hashCode, but this stub keeps
     * Object identity equality.
     */
    public static final class Params {
        private final TextPaint textPaint;
        private final TextDirectionHeuristic textDirection;
        private final int breakStrategy;
        private final int hyphenationFrequency;

        public Params(PrecomputedText.Params wrapped) {
            this(wrapped.getTextPaint(), wrapped.getTextDirection(), wrapped.getBreakStrategy(), wrapped.getHyphenationFrequency());
        }

        public Params(TextPaint paint, TextDirectionHeuristic textDir, int strategy, int frequency) {
            textPaint = paint;
            textDirection = textDir;
            breakStrategy = strategy;
            hyphenationFrequency = frequency;
        }

        public TextPaint getTextPaint() { return textPaint; }

        public TextDirectionHeuristic getTextDirection() { return textDirection; }

        public int getBreakStrategy() { return breakStrategy; }

        public int getHyphenationFrequency() { return hyphenationFrequency; }
    }
}
