/*
 * Notification row for text comments: shows the comment text and, when the comment has an author,
 * the author's name and portrait. Its read state also colors the comment text with the same day
 * and night colors the base class uses for the name.
 */
package com.belvalin.adapters.notification;

import android.view.View;
import android.widget.TextView;

import com.brivotec.comment.Comment;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;

class CommentViewHolder extends BaseCommentViewHolder {
    private final TextView notificationTextView;

    public CommentViewHolder(View itemView) {
        super(itemView);

        notificationTextView = (TextView) findView(R.id.notification_text_tv);
    }

    @Override
    protected void bindComment(Comment comment) {
        // A null comment leaves text, name and portrait as they were.
        if (comment == null || notificationTextView == null) return;
        notificationTextView.setText(comment.getText());

        User user = comment.author;
        if (user != null) {
            creatorNameView.setText(user.name);
            ImageLoaderHelper.getInstance().displayWithOptions(user.portraitUrl, creatorImageView, ImageOptions.getUserPortraitOptions());
        }

    }

    @Override
    void setReadState(boolean isRead) {
        super.setReadState(isRead);

        // Runs after the base call, so the name and the comment text always share one color.
        notificationTextView.setTextColor(isRead ? nightTitleColor : dayTitleColor);
    }
}
