package com.brivotec.comment.ui.detail.reply;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.brivotec.comment.Comment;
import com.brivotec.comment.R;
import com.brivotec.comment.ui.base.holder.CommentViewHolder;

/**
 * Row holder for the reply list. It keeps the comment passed in at construction as rootComment,
 * which bindReplyContent compares against each bound reply's tag.
 */
class ReplyViewHolder extends CommentViewHolder {
    private final Comment rootComment;

    public ReplyViewHolder(View itemView, Comment comment) {
        super(itemView);
        this.rootComment = comment;
    }

    private static CharSequence buildContent(Context context,  Comment comment) {
        String prefix = "@" + comment.targetUser.name + " : ";
        SpannableStringBuilder string = new SpannableStringBuilder(prefix);
        string.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.color_9e9797)),
                0,
                prefix.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        if (!comment.isAudio()) {
            string.append(comment.getText());
        }

        return string;
    }

    private void bindText(TextView sender, Comment comment) {
        sender.setText(buildContent(sender.getContext(), comment));
        // LinkMovementMethod makes any clickable spans in the text respond to taps.
        sender.setMovementMethod(LinkMovementMethod.getInstance());
        sender.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindAudio(Comment comment) {
        super.bindAudio(comment);
        // Runs after the base audio binding, so the decision below can re-show or hide the text
        // and audio views.
        bindReplyContent(comment);
    }

    @Override
    protected void bindTipsStub(int commentType) {
        // Only commentType 1 shows the tips header. The stub is inflated at most once; after that
        // the view is only toggled.
        boolean showTipsOfEntry = commentType == 1;
        if (tipsStub != null
                && tipsView == null
                && showTipsOfEntry) {
            tipsView = tipsStub.inflate();
        }

        if (tipsView != null) {
            if (showTipsOfEntry) {
                tipsView.setVisibility(View.VISIBLE);
                TextView newsCommentTipsView = (TextView) tipsView.findViewById(R.id.news_comment_tips);
                if (newsCommentTipsView != null) {
                    newsCommentTipsView.setText(R.string.all_replies);
                }
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text and audio are both bound only when the comment has an author and its tag differs from
     * rootComment's id, ignoring case. A null rootComment always falls through. Otherwise audio
     * comments hide the text view and text comments hide the audio.
     */
    protected void bindReplyContent(Comment comment) {
        boolean own = comment.hasTargetUser()
                && (this.rootComment != null && !this.rootComment.id.equalsIgnoreCase(comment.tag));
        if (own) {
            bindText(contentView, comment);
            bindAudioView(comment);
        } else if (comment.isAudio()) {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        } else {
            hideAudio();
        }
    }
}
