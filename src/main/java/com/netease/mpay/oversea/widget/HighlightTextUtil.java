package com.netease.mpay.oversea.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

/** Colours (and makes tappable) given words of a text. */
public class HighlightTextUtil {
    public static CharSequence highlight(String text, int[] colors, String[] words) {
        return highlightLinks(text, colors, words, null);
    }

    public static CharSequence highlight(String text, int[] colors, String[] words, ClickableSpan[] spans) {
        return highlightLinks(text, colors, words, spans);
    }

    /** Each words[i] found in text gets colors[i] and, when given, spans[i]. */
    public static SpannableString highlightLinks(String text, int[] colors, String[] words, ClickableSpan[] spans) {
        SpannableString result = new SpannableString(text);
        for (int i = 0; i < words.length; i++) {
            int start = words[i] == null || words[i].isEmpty() ? -1 : text.indexOf(words[i]);
            if (start < 0) {
                continue;
            }
            int end = start + words[i].length();
            if (spans != null && spans[i] != null) {
                result.setSpan(spans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            result.setSpan(new ForegroundColorSpan(colors[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /** Shrinks the text size (from maxSp, by step) until text fits maxWidth on the view. */
    public static void applyToView(String text, TextView view, int maxWidth, int maxSp, float step) {
        float size = maxSp;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        while (maxWidth > 0 && size > step && view.getPaint().measureText(text) > maxWidth) {
            size -= step;
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
