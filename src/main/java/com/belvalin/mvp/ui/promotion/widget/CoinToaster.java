package com.belvalin.mvp.ui.promotion.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.R;

/**
 * Toast that tells the user how many coins were just earned: a title, the amount with its prefix
 * and an optional message.
 */
public class CoinToaster {

    /**
     * "+coins" under the coins title.
     */
    public static void show(Context context, int coins) {
        if (context == null) {
            return;
        }
        show(context, context.getString(R.string.coins), "+", "", coins);
    }

    public static void show(Context context, String title, String prefix, String message, int count) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * appContext.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        layout.setBackground(background);

        if (!TextUtils.isEmpty(title)) {
            layout.addView(createText(appContext, title, 14));
        }
        layout.addView(createText(appContext, (prefix != null ? prefix : "") + count, 24));
        if (!TextUtils.isEmpty(message)) {
            layout.addView(createText(appContext, message, 14));
        }

        Toast toast = new Toast(appContext);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static TextView createText(Context context, String text, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
