/*
 * Fills a simple action bar row from a BaseNewsActions: each constructor inflates a fixed layout
 * into this RelativeLayout and keeps its time label and report button, and setupActionBars then
 * wires them. The first action item supplies the label text and the last one receives
 * report-button clicks, so with a single item the same item does both.
 */
package com.belvalin.adapters.actionbar.view.simple;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.adapters.actionbar.view.ActionBarHost;
import com.belvalin.adapters.actionbar.view.actions.BaseNewsActions;
import com.belvalin.adapters.actionbar.view.custom.ActionBarItem;
import com.belvalin.R;

import java.util.List;

public class ArticleNewsActionBarView extends RelativeLayout implements ActionBarHost {
    private TextView publishTimeView;
    private ImageView reportButton;

    public ArticleNewsActionBarView(Context context) {
        this(context, null);
    }

    public ArticleNewsActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleNewsActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArticleNewsActionBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which is
     * why findViewById on this view finds them; every constructor runs this, so both fields are
     * set before setupActionBars.
     */
    private void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.news_item_action_bars_simple_content_layout, this, true);
        publishTimeView = (TextView) findViewById(R.id.news_publish_time_tv);
        reportButton = (ImageView) findViewById(R.id.report_btn);
    }

    @Override
    public void setupActionBars(BaseNewsActions actionBars) {
        // When the actions are null or CollectionUtils reports the item list empty, the label and
        // button are left as they were, including any listener from an earlier call.
        if (actionBars == null) return;
        final List<ActionBarItem> items = actionBars.getActionItems();
        if (CollectionUtils.isEmpty(items)) return;
        publishTimeView.setText(items.get(0).getLabel());
        reportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener keeps the list captured at setup and checks its size on each click;
                // list order decides the target, e.g. with three items the third handles the
                // click.
                if (items.size() > 0) {
                    ActionBarItem action = items.get(items.size() - 1);
                    if (action != null) action.performClick(v);
                }
            }
        });

    }
}
