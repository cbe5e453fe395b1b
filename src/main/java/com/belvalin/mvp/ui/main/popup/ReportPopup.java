package com.belvalin.mvp.ui.main.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.belvalin.R;

/**
 * A simple popup window the user can click to jump into {@link NewsReportActivity}.
 */
public class ReportPopup extends PopupWindow {

    /**
     * Plain pass-through constructor; show() is the usual way to build and display the popup.
     */
    public ReportPopup(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * Shows the report popup below the given anchor view.
     *
     * @param rootView the parent view which provides the context.
     * @param anchor   the view to anchor the popup to.
     * @param newsItem the news item being reported.
     * @param position the position of the news item in the list.
     */
    public static void show(final ViewGroup rootView, View anchor,
            final NewsItem newsItem, final int position) {
        final Context context = rootView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against rootView without attaching resolves the layout params from the parent;
        // the popup window hosts the view itself.
        View popupContent =
                inflater.inflate(R.layout.report_window_layout, rootView, false);
        final ReportPopup popup = new ReportPopup(popupContent,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // Older PopupWindow versions only dismiss on outside touch or back when a background is
        // set; a transparent one keeps the layout's own look.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReport(popup, newsItem, position, context);
            }
        });

        // showAsDropDown with a gravity exists only from API 19. Older versions shift the popup
        // right by screen width minus 150 dp, e.g. 1080 px minus 450 px at density 3 gives 630 px.
        // Both branches drop it 24 px below the anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popup.showAsDropDown(anchor, 0, 24, Gravity.TOP | Gravity.END);
        } else {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int popupWidth = ScreenUtils.dp2px(context, 150.0F);
            popup.showAsDropDown(anchor, screenWidth - popupWidth, 24);
        }
    }

    /**
     * A null or hidden popup is a no-op. Any exception from dismiss is printed and swallowed so
     * the caller goes on.
     */
    static void dismissSafely(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void openReport(ReportPopup popup, NewsItem newsItem,
            int position, Context context) {
        // Dismissed before starting the activity so the popup does not stay over the report
        // screen.
        dismissSafely(popup);

        // Build a read record describing the reported item.
        NewsReadRecord record = new NewsReadRecord();
        // The item's url serves as the record's newsId.
        record.newsId = newsItem.url;
        record.category = newsItem.contentType;
        record.readPosition = position;

        NewsReportActivity.start(context, newsItem, record);
    }
}
