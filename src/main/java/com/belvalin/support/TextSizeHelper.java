/*
 * Maps the font-size setting to a size code and scales news title text. applyTitleTextSize reads
 * the base size from resources, falls back to 16, and scales it by 15% for each step away from
 * setting 1.
 */
package com.belvalin.support;

import android.widget.TextView;

import com.brivotec.comment.R;
import com.belvalin.config.AppSettings;

public final class TextSizeHelper {

  public static TextSizeHelper instance;

  private int newsTitleTextSize = 0;

  private TextSizeHelper() {
  }

  public synchronized static TextSizeHelper getInstance() {
    if (instance == null)
      instance = new TextSizeHelper();
    return instance;
  }

  /**
   * Values outside 0–3 map to "m", the same as 1.
   */
  public String getSizeCode(int fontSize) {
    String sizeCode = "m";
    switch (fontSize) {
      case 0:
        sizeCode = "s";
        break;
      case 1:
        sizeCode = "m";
        break;
      case 2:
        sizeCode = "l";
        break;
      case 3:
        sizeCode = "xl";
        break;
      default:
        break;
    }

    return sizeCode;
  }

  public void applyTitleTextSize(TextView titleTextView) {

    try {
      newsTitleTextSize = titleTextView.getContext().getResources().getInteger
          (R.integer.news_title_sp_size);
    } catch (Exception e) {
      newsTitleTextSize = 16;
    }

    // Example: base 16 with font setting 3 gives level 1.3 and 20.8; setting 0 gives 0.85 and
    // 13.6. Results below 12 are raised to 12.
    int setting = AppSettings.getInstance().getFontSize() - 1;
    float level = 1.0f + 0.15f * setting;
    float textSize = newsTitleTextSize * level;
    float minSize = 12f;
    textSize = Math.max(textSize, minSize);

    // setTextSize with a single argument uses scaled-pixel units.
    titleTextView.setTextSize(textSize);
  }

}
