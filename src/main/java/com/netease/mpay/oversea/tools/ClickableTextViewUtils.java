/*
 * Shows text in a TextView with selected substrings turned into clickable green links, and copies
 * text to the clipboard. render passes its trailing arguments to parseLinks, which pairs each
 * String with the OnClickListener after it. For each pair it finds the substring's first
 * occurrence and attaches a span through setLinkSpan. Finally it installs LinkMovementMethod so
 * taps reach the spans. copy picks the clipboard API that matches the running SDK level.
 */
package com.netease.mpay.oversea.tools;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.oversea.widget.log.DebugLog;

import java.util.ArrayList;

public class ClickableTextViewUtils {

    /**
     * Reads the arguments as alternating String and listener pairs; ("Terms", l1, "Privacy", l2)
     * gives two links. Parsing stops at the first element that breaks the pattern. A trailing
     * String with no listener, as in ("a", l1, "b"), reads index 3 past the end. The
     * ArrayIndexOutOfBoundsException this throws is caught by render, so no links at all are
     * applied.
     */
    private static ArrayList<TextLink> parseLinks(Object... paramLinks) throws IndexOutOfBoundsException {
        ArrayList<TextLink> links = new ArrayList<>();
        // Fewer than two arguments cannot form a single text-listener pair.
        if (null == paramLinks || paramLinks.length < 2) {
            return links;
        }
        for (int i = 0; i < paramLinks.length; ) {
            if (!(paramLinks[i] instanceof String)) {
                break;
            }
            String link = (String) paramLinks[i++];
            if (!(paramLinks[i] instanceof View.OnClickListener)) {
                break;
            }
            View.OnClickListener listener = (View.OnClickListener) paramLinks[i++];
            links.add(new TextLink(link, listener));
        }
        return links;
    }

    private static void setLinkSpan(SpannableStringBuilder ssb,
                                    final View.OnClickListener onClickListener,
                                    int startPos,
                                    int endPos) {
        // The anonymous span forwards clicks to the caller's listener and takes its styling from
        // GreenLinkSpan.
        ClickableSpan cs = new GreenLinkSpan() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        ssb.setSpan(cs, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean copyToClipboard(Context context, String content) {
        // Uses the android.content clipboard manager, which is available from Honeycomb on,
        // storing the content as an unlabeled plain-text clip.
        android.content.ClipboardManager clip = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText(null, content));
        return true;
    }

    public static boolean copy(Context context, String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return copyToClipboard(context, content);
        }
        // Before Honeycomb only the older android.text.ClipboardManager exists, and it takes plain
        // text directly.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content);
        return true;
    }

    public static void render(TextView tv, String text, Object... paramLinks) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        try {
            ArrayList<TextLink> links = parseLinks(paramLinks);
            for (TextLink link : links) {
                // Only the first occurrence becomes a link. If the substring is absent, startPos
                // is -1 and setSpan throws IndexOutOfBoundsException. That exception is caught
                // below, so links set before it stay in place.
                int startPos = text.indexOf(link.text);
                int endPos = startPos + link.text.length();
                setLinkSpan(ssb, link.listener, startPos, endPos);
            }
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logStackTrace(e);
        }
        // The SPANNABLE buffer type keeps the spans, and the link movement method is needed for
        // ClickableSpan clicks to fire.
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Draws every link in fully opaque green without an underline, while keeping the other default
     * link drawing state.
     */
    private abstract static class GreenLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.argb(0xFF, 0x00, 0xCC, 0x66));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Pairs a substring of the rendered text with the listener that its span will call.
     */
    private static class TextLink {
        public String text;
        public View.OnClickListener listener;

        public TextLink(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }
}
