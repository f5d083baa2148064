package o;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import androidx.core.util.Pair;

/**
 * Tells whether a Paint can draw a string. From API 23 it uses Paint.hasGlyph. Below that it
 * judges from measured widths and bounds.
 */
public final class TextGlyphUtils {
    // Surrogate pair used to measure how a missing glyph is drawn.
    private static final String REPLACEMENT2 = "\uDB3F\uDFFD";

    /**
     * Per-thread pair of Rects, reused by hasGlyph and cleared before each use.
     */
    private static final ThreadLocal<Pair<Rect, Rect>> RECT_PAIR = new ThreadLocal<>();

    public static boolean hasGlyph(final Paint paint, final String string) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return paint.hasGlyph(string);
        }

        final int len = string.length();
        // Shortcut for the string consists of single whitespace.
        if (len == 1 && Character.isWhitespace(string.charAt(0))) {
            return true;
        }

        final float missingGlyphWidth = paint.measureText(REPLACEMENT2);
        final float safeMinWidth = paint.measureText("m") * 2;
        final float emojiWidth = paint.measureText(string);
        // A string of zero width draws nothing.
        if (emojiWidth == 0.0f) {
            return false;
        }

        // For strings of several code points such as emoji sequences, a missing glyph is
        // guessed from the widths. This is heuristics for Android pre API 23 devices.
        if (string.codePointCount(0, string.length()) > 1) {
            // If the width is more than double 'm', the glyph is taken as missing.
            // It doesn't work if the text has multiple emoji sequences but that's a better-than-nothing.
            if (emojiWidth > safeMinWidth) {
                return false;
            }

            float sumOfEmojiCharWidth = 0.0f;
            // Sums the widths of the separate code points. A sequence drawn as one glyph is
            // narrower than its parts. Example: parts 20 + 20 = 40 against a whole of 40 means
            // missing, while a whole of 22 goes on.
            for (int offset = 0; offset < len; ) {
                final int codePoint = Character.codePointAt(string, offset);
                final int nextOffset = offset + Character.charCount(codePoint);
                sumOfEmojiCharWidth += paint.measureText(string, offset, nextOffset);
                offset = nextOffset;
            }
            if (emojiWidth >= sumOfEmojiCharWidth) {
                return false;
            }
        }
        // A width different from the missing glyph's width means something is drawn.
        if (emojiWidth != missingGlyphWidth) {
            return true;
        }

        // Same width: compare the bounds with those of the missing glyph.
        final Pair<Rect, Rect> pair = obtainRectPair();
        // 2 is the char length of the surrogate pair.
        paint.getTextBounds(REPLACEMENT2, 0, 2, pair.first);
        paint.getTextBounds(string, 0, string.length(), pair.second);
        return !pair.first.equals(pair.second);
    }

    private static Pair<Rect, Rect> obtainRectPair() {
        Pair<Rect, Rect> rectPair = RECT_PAIR.get();
        if (rectPair == null) {
            rectPair = new Pair<>(new Rect(), new Rect());
            RECT_PAIR.set(rectPair);
        } else {
            rectPair.first.setEmpty();
            rectPair.second.setEmpty();
        }
        return rectPair;
    }
}
