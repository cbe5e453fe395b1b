/*
 * Builds the drawer menu rows: each row is a Tag whose label becomes the text and whose position
 * field is used as the drawable resource for the left icon, and a tap goes to the base click
 * listener. The adapter extends the raw base type, so rows arrive as Object and are cast to Tag
 * while binding.
 */
package com.belvalin.adapters.feed;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.Tag;
import com.belvalin.R;

public class DrawerMenuAdapter extends BaseListAdapter {
    public DrawerMenuHolder createDrawerHolder(ViewGroup parent, int viewType) {
        View view = inflateItemView(parent, R.layout.drawerlayout_menu_item);
        return new DrawerMenuHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object data) {
        bindDrawerItem((DrawerMenuHolder) holder, position, (Tag) data);
    }

    protected void bindDrawerItem(DrawerMenuHolder holder, int position, Tag data) {
        holder.label.setText(data.label);
        // Passing null for top, right and bottom leaves only the left icon on the label.
        holder.label.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.getResources().getDrawable(data.position), null, null, null);
        bindClickListener(holder, data, position);

        // Only the entry whose icon is me_icon_for_media gets this text color. Other entries
        // get the label's original colors back.
        if (data.position == R.drawable.me_icon_for_media) {
            holder.label.setTextColor(holder.itemView.getResources().getColor(R.color.color_4a90e2));
        } else {
            holder.label.setTextColor(holder.defaultTextColors);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDrawerHolder(parent, viewType);
    }

    static class DrawerMenuHolder extends RecyclerView.ViewHolder {
        public TextView label;
        private final ColorStateList defaultTextColors;

        public DrawerMenuHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.menu_text_tv);
            // Kept from the freshly inflated layout so a recycled holder can drop the highlight
            // color when it shows another entry.
            defaultTextColors = label.getTextColors();
        }
    }
}
