/*
 * Row holder for Option lists: the constructor looks up the title and icon views once, and bind
 * shows the option's name with a checked icon when it is enabled, otherwise an unchecked radio
 * icon.
 */
package com.belvalin.mvp.ui.report.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.utils.adapter.holder.ItemViewHolder;
import com.belvalin.beans.Option;
import com.belvalin.R;

public class ReportViewHolder extends ItemViewHolder<Option> {
    public TextView titleView;
    public ImageView iconView;
    public ReportViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) findViewById(R.id.textView);
        iconView = (ImageView) findViewById(R.id.imageView);
    }

    @Override
    public void bind(Option option, int position) {
        titleView.setText(option.name);
        // Both branches set an image, so a recycled row never keeps the previous option's icon.
        if (option.enabled) {
            iconView.setImageResource(R.drawable.check_or_selected);
        } else {
            iconView.setImageResource(R.drawable.radio_button_normal);
        }
    }
}
