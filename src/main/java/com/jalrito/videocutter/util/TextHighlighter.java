/*
 * Wraps a string in a SpannableStringBuilder and lets callers color the first occurrence of chosen
 * substrings, chaining highlight calls before applyTo or getText hands out the styled text.
 * findRange stores the match bounds in shared fields that highlight reads right after.
 */
package com.jalrito.videocutter.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextHighlighter {

    private SpannableStringBuilder builder;
    private Context context;
    private int spanStart;
    private int spanEnd;
    private String text;

    public TextHighlighter(Context context, String text) {
        builder = new SpannableStringBuilder(text);
        this.text = text;
        this.context = context;
    }

    /**
     * Set the text's highlight color
     */
    public TextHighlighter highlight(String highlightText, int color) {
        if (findRange(highlightText)) {
            final ForegroundColorSpan span = new ForegroundColorSpan(color);
            // Each call adds another span, and earlier spans stay.
            builder.setSpan(span, spanStart, spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * Apply to a TextView
     */
    public TextHighlighter applyTo(TextView textView) {
        // LinkMovementMethod lets clickable spans in the text respond to touches.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(getText(), TextView.BufferType.SPANNABLE);
        return this;
    }

    /**
     * Get the highlighter text
     */
    public SpannableStringBuilder getText() {
        return builder;
    }

    /**
     * Find the range we must highlight
     */
    private boolean findRange(String highlightText) {
        // Skip empty or blank strings
        if (highlightText.length() > 0 && !highlightText.trim().equals("")) {
            // Only the first occurrence is found. For example, in "Tap here or here", "here" gives
            // 4 to 8.
            spanStart = text.indexOf(highlightText);
            spanEnd = spanStart + highlightText.length();

            // Found it !
            if (spanStart >= 0 && spanEnd >= 0) {
                return true;
            }
        }
        return false;
    }

}
