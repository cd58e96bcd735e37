package com.netease.mpay.oversea.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.session.SdkContext;

/** Text helpers of the email pages: password characters, highlighted parts of a message. */
public class HighlightTextUtil {
    /** Letters, digits and printable ASCII symbols; no spaces or other characters. */
    public static boolean isValidPassword(String password) {
        // The range 0x21-0x7E is printable ASCII without the space. Null and empty strings are not
        // valid.
        return password != null && password.matches("[\\x21-\\x7E]+");
    }

    /** Texts in languages other than English run longer: their regions grow with the text. */
    public static boolean shouldWrapContent() {
        return SdkContext.getInstance().getLanguage() != GameLanguage.EN;
    }

    public static SpannableString highlight(String text, int[] colors, String[] parts) {
        return highlight(text, colors, parts, null);
    }

    /** Colours the first place of each part in text (and makes it clickable when spans are given). */
    public static SpannableString highlight(String text, int[] colors, String[] parts, ClickableSpan[] spans) {
        SpannableString result = new SpannableString(text);
        // colors, and spans when given, must be at least as long as parts and indexed the same
        // way. Only the first occurrence of each part is marked.
        for (int i = 0; i < parts.length; i++) {
            // Null and empty parts are skipped. An empty part would otherwise match at index 0
            // with a zero-length span.
            int start = parts[i] == null || parts[i].isEmpty() ? -1 : text.indexOf(parts[i]);
            if (start < 0) {
                continue;
            }
            int end = start + parts[i].length();
            if (spans != null && spans[i] != null) {
                result.setSpan(spans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            result.setSpan(new ForegroundColorSpan(colors[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    public static SpannableString highlightLinks(String text, int[] colors, String[] parts, ClickableSpan[] spans) {
        return highlight(text, colors, parts, spans);
    }

    /** Shrinks the text size (from maxSp, by step) until text fits maxWidth on the view. */
    public static void applyToView(String text, TextView view, int maxWidth, int maxSp, float step) {
        float size = maxSp;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // Stops when the text fits, when maxWidth is not positive, or when one more step would
        // reach zero. For example, maxSp 16 with step 2 goes no lower than 2.
        while (maxWidth > 0 && size > step && view.getPaint().measureText(text) > maxWidth) {
            size -= step;
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
