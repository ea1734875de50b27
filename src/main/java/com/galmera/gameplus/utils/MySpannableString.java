/*
 * Text with clickable and coloured phrases, each marked at its first occurrence.
 */
package com.galmera.gameplus.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

public class MySpannableString extends SpannableString {

    public MySpannableString(CharSequence source) {
        super(source);
    }

    /**
     * Marks only the first match. If text is absent, indexOf gives -1 and setSpan rejects the
     * negative start, so the phrase must occur in the source.
     */
    public void setTextClick(String text, final OnClickListener listener) {
        int start = toString().indexOf(text);
        setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Each phrase gets its own colour span at its first match; for example, {"A","B"} in "A and B"
     * colours 0–1 and 6–7.
     */
    public void setTextStyle(int color, String[] texts) {
        for (String text : texts) {
            int start = toString().indexOf(text);
            setSpan(new ForegroundColorSpan(color), start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public interface OnClickListener {
        void onClick(View view);
    }
}
