/*
 * Fills one push-history row from a ShareItem's news item: the title, the media source name, and a
 * count with its icon.
 */
package com.belvalin.mvp.ui.push.history.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.ShareItem;
import com.belvalin.res.R;

public class ArticleHistoryHolder extends RecyclerView.ViewHolder{
    private final TextView titleView;
    private final TextView sourceView;
    private final TextView commentCountView;
    private final View commentIcon;

    public ArticleHistoryHolder(View itemView) {
        super(itemView);
        // Views are looked up once here, so bind, which runs on every recycle, only sets values.
        titleView  = (TextView) itemView.findViewById(R.id.tv_title);
        sourceView = (TextView) itemView.findViewById(R.id.tv_push_source);
        commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);
        commentIcon =  itemView.findViewById(R.id.img_comment);
    }

    public void bind(ShareItem item, int position) {
        titleView.setText(item.newsItem.title);
        // An empty or null media name hides the source line instead of showing it blank.
        if (!TextUtils.isEmpty(item.newsItem.getMedia().name)) {
            sourceView.setText(item.newsItem.getMedia().name);
            sourceView.setVisibility(View.VISIBLE);
        }else {
            sourceView.setVisibility(View.GONE);
        }
        // For topic content the count, its icon and the source are all hidden, which overrides the
        // source visibility set just above.
        if(!item.newsItem.contentType.equals("topic")){
            // The count shown is the news item's version field, turned into text by string
            // concatenation.
            commentCountView.setText(""+item.newsItem.version);
            commentCountView.setVisibility(View.VISIBLE);
            commentIcon.setVisibility(View.VISIBLE);
        }else {
            commentCountView.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);
            sourceView.setVisibility(View.GONE);
        }
    }
}
