/*
 * Turns the terms string into text with two clickable links. The words between the first pair of
 * angle-bracket marks open the terms page and the words in the last pair open the privacy page,
 * both through BrowserActivity.
 */
package com.belvalin.mvp.ui.splash;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.R;

class TermsTextHelper {

    public static void setTermsText(TextView tvTerms) {
        String text = tvTerms.getContext().getString(R.string.terms_policy);
        // Without both marks the string is shown as plain text. With only one pair, the first and
        // last pairs match, so both spans cover the same words.
        if (!TextUtils.isEmpty(text) && text.contains("<")
                && text.contains(">")) {
            int first1 = text.indexOf("<") + 1;
            int last1 = text.indexOf(">");
            int first2 = text.lastIndexOf("<") + 1;
            int last2 = text.lastIndexOf(">");
            // Each mark becomes a space, so the length and indices stay the same; for "Read
            // <Terms> and <Privacy>" the first span is [6, 11), exactly "Terms".
            text = text.replace("<", " ").replace(">", " ");
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(new LinkSpan(tvTerms.getContext(), "http://www.app-site.example/terms"), first1,
                    last1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new LinkSpan(tvTerms.getContext(), "http://www.app-site.example/privacy"), first2,
                    last2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
            tvTerms.setText(style);
            tvTerms.setHighlightColor(Color.TRANSPARENT); // change the click color to
                                            // transparent
        } else {
            tvTerms.setText(text);
        }
    }

    /**
     * Underlined link span in a fixed color; a click opens url in BrowserActivity with the context
     * given at creation, and an empty url does nothing.
     */
    static class LinkSpan extends ClickableSpan {
        private final Context context;

        private final String url;

        public LinkSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(url)) {
                BrowserActivity.start(this.context, this.url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            ds.setColor(Color.parseColor("#FF0045"));
        }
    }
}
