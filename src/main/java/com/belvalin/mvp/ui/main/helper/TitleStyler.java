/*
 * Sets a title view's text from the localized title string. It shrinks the text size and icon
 * padding on narrow screens when that string is longer than five characters.
 */
package com.belvalin.mvp.ui.main.helper;

import android.util.TypedValue;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.ad.utils.LanguageUtils;
import com.belvalin.R;

public class TitleStyler {

    public static void applyTitleStyle(TextView titleView) {
        int screenWidth = ScreenUtils.getScreenWidth(titleView.getContext());
        String langTitle = LanguageUtils.getString(R.string.lang_title);
        int len = langTitle.length();

        // The default is 14sp with 6dp padding. At 480px or less with a title over 5 characters,
        // it uses 9sp with 2dp. At 481 to 720px with a title over 5 characters, it keeps 14sp but
        // uses 2dp. A 5-character title always gets the default.
        int textSize = 14;
        int paddingDp = 6;
        if (screenWidth <= 480 && len > 5) {
            textSize = 9;
            paddingDp = 2;
        } else if (screenWidth <= 720 && len > 5) {
            paddingDp = 2;
        }

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        titleView.setCompoundDrawablePadding(ScreenUtils.dpToPx(titleView.getContext(), paddingDp));
        titleView.setText(langTitle);
    }
}
