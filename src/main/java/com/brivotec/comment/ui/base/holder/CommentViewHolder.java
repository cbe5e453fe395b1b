/*
 * Binds one Comment into a comment-list row and wires its buttons to listeners supplied by the
 * owner. bind fills the author name, delete button, tips header, time, avatar, reply and like
 * buttons, then either the text body or an audio player inflated from a ViewStub, and finally the
 * posting status through a PostingStatusView. Like clicks change the held comment in place and are
 * forwarded to the item click listener, while reply and delete clicks go to the
 * CommentActionListener. setTimeFormatter and setAudioListener take effect on the next bind, the
 * action and click listeners are read when a click happens, and detaching the row stops audio
 * playback.
 */
package com.brivotec.comment.ui.base.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotec.comment.Comment;
import com.brivotec.comment.R;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.callback.CommentConfig;
import com.brivotec.comment.display.listener.CommentBindListener;
import com.brivotec.comment.display.player.ClickablePlayerView;
import com.brivotec.comment.tracker.Refreshable;
import com.brivotec.comment.util.SpanHelper;
import com.brivotec.comment.style.TimeFormatter;
import com.brivotec.comment.style.TimeTextProvider;
import com.brivotec.comment.ui.base.listener.CommentActionListener;
import com.brivotec.comment.ui.posting.AudioPostHolder;
import com.brivotec.comment.ui.posting.PostingStatusView;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.adapter.holder.BaseViewHolder;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.facebook.User;

/**
 * 一个展示在评论主页的一条评论。
 */
public class CommentViewHolder extends BaseViewHolder<Comment> implements Refreshable, AudioPostHolder {

    public ImageView creatorImageView;
    public TextView creatorNameView;
    public TextView timeView;
    public TextView contentView;
    public TextView likeView;
    public View replyButton;
    public TextView deleteButton;
    public ViewStub tipsStub;
    public View tipsView;
    public View divideLineView;
    /**
     * The comment last passed to bind; updateLikeState, clearFailedState and showFailedState read
     * or change this object.
     */
    public Comment comment;
    /**
     * The view inflated from audioStub on the first audio bind; it stays null until then, so
     * hideAudio and bindText check it before use.
     */
    public View deleteStubView;
    public ViewStub audioStub;

    protected CommentActionListener actionListener;
    /**
     * Created on the first bindAudio and reused for every later comment bound to this row.
     */
    private PostingStatusView likeHelper;
    private OnItemClickListener<Comment> clickListener;
    private TimeTextProvider timeFormatter;
    private ClickablePlayerView audioPresenter;
    protected CommentBindListener audioPlayerListener;

    /**
     * Pixel margins cached by setTopMarginSmall; 0 means the dp value has not been converted yet.
     */
    private int topMarginLarge = 0;
    private int topMarginSmall = 0;

    /**
     * Shared by all holders and filled once by loadColors; -1 marks them as not yet read.
     */
    private static int timeColor = -1, likedColor = -1;
    private static int defaultTextColor = Color.parseColor("#222222");
    /**
     * Passed with defaultTextColor to createHighlightSpan when the author name is bound.
     */
    private static int highlightColor = 0;

    public CommentViewHolder(View itemView) {
        super(itemView);
        creatorImageView = (ImageView) findViewById(R.id.comment_creator_imgview);
        creatorNameView = (TextView) findViewById(R.id.comment_creator_name_tv);
        timeView = (TextView) findViewById(R.id.comment_time_tv);
        contentView = (TextView) findViewById(R.id.comment_content_tv);
        likeView = (TextView) findViewById(R.id.comment_like_tv);
        replyButton = findViewById(R.id.comment_reply_button);
        deleteButton = (TextView) findViewById(R.id.comment_delete_button);
        audioStub = (ViewStub) findViewById(R.id.comment_audio_viewstub);
        tipsStub = (ViewStub) findViewById(R.id.comments_tips_viewstub);
        divideLineView = findViewById(R.id.comment_divide_line_view);

        // The static colors are read from resources only when the first holder is built.
        loadColors(getContext());
    }

    private String stripAtPrefix(String text){
        if(text.startsWith("@") && text.contains(":")){
            return text.substring(text.indexOf(":")+1, text.length());
        }
        return text;
    }

    /**
     * Only likedColor is tested, so both colors are set together on the first call and skipped on
     * later calls.
     */
    private static void loadColors(Context context) {
        if (likedColor == -1) {
            timeColor = context.getResources().getColor(R.color.comment_time_tx_color);
            likedColor = context.getResources().getColor(R.color.comment_liked_color);
        }
    }

    /**
     * 绑定点赞
     */
    private void bindLikeButton(final Comment comment, final int position) {
        // Sets the selected state, count and color from the comment before the click handler is
        // attached.
        updateLikeState(comment);
        // INVISIBLE rather than GONE keeps the button's space while an audio comment is still
        // posting; clearFailedState makes it visible again.
        likeView.setVisibility(comment.isAudioPosting() ? View.INVISIBLE : View.VISIBLE);
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the deleted flag is already set, a click only shows the comment_liked toast
                // and leaves the count and state untouched.
                if (comment.deleted) {
                    ToastUtils.show(getContext(), R.string.comment_liked);
                    return;
                }
                onLikeClicked(v, comment, position);
            }
        });
    }

    /**
     * Matches the signed-in user to the author by id when both ids are non-empty, else by name
     * when both names are non-empty, else returns false. For example, ids "7" and "7" match even
     * if the names differ, and empty ids with names "a" and "a" also match.
     */
    private boolean isOwnComment(Comment comment) {
        User user = CommentSDK.getInstance().getAuthProvider().getUser();
        if (!TextUtils.isEmpty(user.id) && !TextUtils.isEmpty(comment.author.id)){
            return user.id.equals(comment.author.id);
        } else if (!TextUtils.isEmpty(user.name) && !TextUtils.isEmpty(comment.author.name)){
            return user.name.equals(comment.author.name);
        } else {
            return false;
        }
    }

    /**
     * Picks the avatar source: the author's portraitUrl, else the signed-in user's portrait when
     * the author id equals the user id, else the user_portraits drawable. A null config or a null
     * author always ends at the drawable.
     */
    private void bindAvatar(Comment comment) {
        String url = "";
        if (comment.author != null) {
            url = comment.author.portraitUrl;
        }

        CommentConfig loader = CommentSDK.getInstance().getConfig();
        if (loader != null) {
            if (!TextUtils.isEmpty(url)) {
                loader.loadAvatar(url, R.drawable.user_portraits, creatorImageView);
            } else {
                User user = CommentSDK.getInstance().getAuthProvider().getUser();
                String userPortraitUrl = user.portraitUrl;
                if (comment.author != null && !TextUtils.isEmpty(userPortraitUrl) && comment.author.id.equals(user.id)) {
                    loader.loadAvatar(userPortraitUrl, R.drawable.user_portraits, creatorImageView);
                } else {
                    creatorImageView.setImageResource(R.drawable.user_portraits);
                }
            }
        } else {
            creatorImageView.setImageResource(R.drawable.user_portraits);
        }
    }

    private void bindReplyButton(final Comment comment) {
        // Hidden but still taking space while an audio comment is posting, the same as the like
        // button.
        replyButton.setVisibility(comment.isAudioPosting() ? View.INVISIBLE : View.VISIBLE);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The author id is passed as the reply target along with the comment.
                    actionListener.onCommentReply(comment, comment.getAuthorId());
                }
            }
        });
    }

    private void bindTime(final Comment comment) {
        // A formatter given through setTimeFormatter is used; otherwise a TimeFormatter is built
        // once and kept.
        if (timeFormatter == null) {
            timeFormatter = new TimeFormatter();
        }
        // The comment's title field is the value formatted as the timestamp.
        String time = timeFormatter.formatTimestamp(getContext(), comment.title);
        timeView.setText(time);
    }

    /**
     * Hides the inflated audio view, if there is one; the text body is not changed here.
     */
    public void hideAudio(){
        if (deleteStubView != null){
            deleteStubView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();

        // Playback is stopped only for an audio comment, and only after a player has been created.
        if (audioPresenter != null) {
            if (comment != null && comment.isAudio()) {
                audioPresenter.stopIfCurrent();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Forwards refreshes to the audio player only once one exists.
        if (this.audioPresenter != null) {
            audioPresenter.onRefresh();
        }
    }

    protected void onLikeClicked(View v, Comment comment, final int position) {
        // Reached from the like click only when deleted is false, so it sets deleted, raises
        // likeCount by one (4 becomes 5) and shows the liked color, then notifies clickListener
        // with the same position.
        comment.deleted = !comment.deleted;
        comment.likeCount++;
        v.setSelected(comment.deleted);

        likeView.setText(String.valueOf(comment.likeCount));
        likeView.setTextColor(comment.deleted ? likedColor : timeColor);

        if (clickListener != null) {
            clickListener.onClick(comment, position);
        }
    }

    /**
     * Chooses the audio player or the text body, then refreshes the posting status; the listener
     * is set again on each bind, so a later setAudioListener takes effect.
     */
    protected void bindAudio(Comment comment) {
        if (comment.isAudio()) {
            bindAudioView(comment);
        } else {
            bindText(comment);
        }

        if (likeHelper == null) {
            likeHelper = new PostingStatusView(itemView);
        }
        likeHelper.setDisplayListener(audioPlayerListener);
        likeHelper.updateStatus(comment);
    }

    @Override
    public void bind(final Comment comment, int position) {
        this.comment = comment;

        // The whole author id is highlighted, from index 0 to its length.
        SpannableString name = SpanHelper.getInstance().createHighlightSpan(comment.getAuthorId(), 0, comment.getAuthorId().length(), defaultTextColor, highlightColor);
        creatorNameView.setText(name);

        // Only the comment's own author sees the delete button, and its click goes to
        // onCommentAction.
        if (isOwnComment(comment)){
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onCommentAction(comment);
                    }
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        bindTipsStub(position);

        bindTime(comment);
        bindAvatar(comment);
        bindReplyButton(comment);
        bindLikeButton(comment, position);
        // Runs last because it creates likeHelper, which showFailedState relies on.
        bindAudio(comment);
    }

    @Override
    public void clearFailedState(Comment comment) {
        // Takes the id of the given comment into the held comment, then restores the like and
        // reply buttons that were hidden while posting.
        this.comment.id = comment.id;
        if (likeHelper != null){
            likeHelper.hideStatus();
        }
        likeView.setVisibility(View.VISIBLE);
        replyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFailedState(Comment comment) {
        // Ignores failures for any comment other than the one bound now, because rows are reused
        // for different comments.
        if (comment.equals(this.comment)) {
            likeHelper.showFailed(comment);
        }
    }

    protected void bindTipsStub(int position) {
        // A ViewStub can be inflated only once, so the result is cached in tipsView and reused.
        if (this.tipsStub != null && this.tipsView == null) {
            this.tipsView = tipsStub.inflate();
        }

        if (this.tipsView != null) {
            // The tips view shows only above the first row (position 0).
            this.tipsView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected void bindAudioView(final Comment comment) {
        // The stub is inflated on first use and kept; the player that wraps it is also created
        // once and rebound for each comment.
        if (this.deleteStubView == null && this.audioStub != null) {
            this.deleteStubView = audioStub.inflate();
        }

        // When no audio view exists, because there is no stub, or the comment is not audio, the
        // audio area is hidden instead.
        if (this.deleteStubView != null && comment.isAudio()) {
            contentView.setVisibility(View.GONE);
            if (this.audioPresenter == null) {
                audioPresenter = new ClickablePlayerView(deleteStubView);
            }
            audioPresenter.bind(comment);
        } else {
            hideAudio();
        }
    }


    /**
     * 更新点赞状态
     *
     * @param newComment 被刷新后的评论
     */
    public void updateLikeState(Comment newComment) {
        // Writes the view first, then copies deleted and likeCount into the held comment; during
        // bind this is the same object.
        likeView.setSelected(newComment.deleted);
        likeView.setText(String.valueOf(newComment.likeCount));
        likeView.setTextColor(newComment.deleted ? likedColor : timeColor);

        comment.deleted = newComment.deleted;
        comment.likeCount = newComment.likeCount;
    }

    @Override
    public void updateAudioState(Comment comment, boolean hasFailed) {
    }

    protected void bindText(Comment comment) {
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(stripAtPrefix(comment.getText()));
        // Lets link spans in the text respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        // Hides any audio view left from an earlier audio comment shown in this reused row.
        if (deleteStubView != null) {
            deleteStubView.setVisibility(View.GONE);
        }
    }

    public void setAudioListener(CommentBindListener listener) {
        this.audioPlayerListener = listener;
    }

    public void setTimeFormatter(TimeTextProvider timeFormatter) {
        this.timeFormatter = timeFormatter;
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setClickListener(OnItemClickListener<Comment> clickListener) {
        this.clickListener = clickListener;
    }

    public void setTopMarginSmall(boolean smallMargin) {
        if (divideLineView != null) {
            // The cast requires the divider to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divideLineView.getLayoutParams();
            if (params == null) {
                return;
            }
            // The 20dp and 10dp margins are converted to pixels once and cached.
            if (topMarginLarge == 0) {
                topMarginLarge = ScreenUtils.dpToPx(20.0F);
            }
            if (topMarginSmall == 0) {
                topMarginSmall = ScreenUtils.dpToPx(10.0F);
            }
            // A true argument hides the divider and applies the 20dp margin; false shows it with
            // the 10dp margin.
            if (smallMargin) {
                divideLineView.setVisibility(View.INVISIBLE);
                params.topMargin = topMarginLarge;
            } else {
                divideLineView.setVisibility(View.VISIBLE);
                params.topMargin = topMarginSmall;
            }

            divideLineView.setLayoutParams(params);
        }
    }
}
