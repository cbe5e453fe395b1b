/*
 * Strips red font highlight tags from text and returns either a plain string or a Spanned built
 * from the remaining HTML.
 */
package com.belvalin.support;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public final class HighlightTextHelper {

  public static HighlightTextHelper instance;

  private HighlightTextHelper() {
  }

  public synchronized static HighlightTextHelper getInstance() {

    if (instance == null)
      instance = new HighlightTextHelper();
    return instance;
  }

  /**
   * When at least one red opening tag is present, every "</font>" is removed as well, including
   * closers of other font tags.
   */
  private static String stripRedFontTags(String str) {
    if (TextUtils.isEmpty(str) || !str.contains("<font color=\"red\">"))
      return str;
    return str.replace("<font color=\"red\">", "").replace("</font>", "");
  }

  public String removeHighlightTags(String str) {

    try {
      return stripRedFontTags(str);
    } catch (Exception e) {
      e.printStackTrace();
      return str;
    }
  }

  public Spanned toSpanned(String str) {
    if (TextUtils.isEmpty(str))
      str = "";
    try {
      // Other HTML such as tags and entities is still interpreted. On failure the unstripped input
      // is wrapped as is.
      return Html.fromHtml(stripRedFontTags(str));
    } catch (Exception e) {
      e.printStackTrace();
      return new SpannableString(str);
    }
  }

}
