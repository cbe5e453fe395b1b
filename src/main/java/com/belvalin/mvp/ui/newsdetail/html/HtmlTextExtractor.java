package com.belvalin.mvp.ui.newsdetail.html;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Turns HTML into one line of plain text.
 */
public class HtmlTextExtractor {
    public static String stripTags(String htmlStr) {
        if (TextUtils.isEmpty(htmlStr)) {
            return "";
        }
        // Script and style blocks are removed together with their contents before the general tag
        // pass, which would otherwise keep their code as text.
        htmlStr = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE).matcher(htmlStr).replaceAll(" ");
        htmlStr = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE).matcher(htmlStr).replaceAll(" ");
        htmlStr = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE).matcher(htmlStr).replaceAll(" ").replaceAll("\\s+", " ").replaceAll("(\\r\\n|\\n)", "");
        // Only one leading space is dropped and a trailing one is kept. Example: "<p>Hi</p>"
        // becomes " Hi " and then "Hi ".
        return !TextUtils.isEmpty(htmlStr) && " ".equals(htmlStr.substring(0, 1)) ? htmlStr.replaceFirst(" ", "") : htmlStr;
    }

    public static String extractText(String htmlStr) {
        if (TextUtils.isEmpty(htmlStr)) {
            return "";
        }
        return stripTags(htmlStr);
    }
}
