/*
 * Sets up swipe-to-go-back for an article. Swiping is turned off for pinned items with no detail.
 * Slides are refused when the article HTML contains a table and the touch starts more than 80 px
 * from the left. Touches within 50 dp of the screen bottom are intercepted.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.brivotec.ui.widgets.swipeback.SwipeBackLayout;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.beans.NewsItem;

class SwipeBackConfigurer {

    static void configureSwipeBack(SwipeBackLayout swipeBackLayout, final NewsItem item) {
        final Context applicationContext = swipeBackLayout.getContext().getApplicationContext();

        if (item.pinned && item.isDetailEmpty()) {
            swipeBackLayout.setDisableSwipe(true);
        }

        if (swipeBackLayout != null) {
            swipeBackLayout.setSlideStrategy(new SwipeBackLayout.SlideStrategy() {
                @Override
                public boolean isSlideDisabled(MotionEvent e) {
                    String html = item.getDetailText();
                    // The HTML must contain "<table>", "</table>" and "</tr>". Touches at raw x of
                    // 80 px or less still allow a swipe-back from the edge.
                    if (!TextUtils.isEmpty(html)
                            && html.contains("<table>")
                            && html.contains("</table>")
                            && html.contains("</tr>")
                            && e.getRawX() > 80) {
                        return true;
                    }
                    return false;
                }
            });

            swipeBackLayout.setInterceptListener(new SwipeBackLayout.InterceptListener() {

                @Override
                public boolean shouldIntercept(MotionEvent motionEvent) {
                    // Intercepts when the touch is closer to the bottom than 50 dp. For example, a
                    // 2000 px screen at density 3 gives a 150 px limit, so a touch at y = 1900
                    // (distance 100) is intercepted.
                    return ScreenUtils.getScreenHeight(applicationContext) - motionEvent.getRawY() < ScreenUtils.dpToPx(applicationContext, 50);
                }
            });
        }
    }
}
