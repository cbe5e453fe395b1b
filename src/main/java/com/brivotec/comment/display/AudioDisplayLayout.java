/*
 * Vertical view that stacks a count label above an AudioRecyclerView of audio comments. The first
 * non-empty setComments call creates the AudioAdapter, and later calls append to it; each call
 * hands the presenter, the failure listener and the total to the recycler view. Auto-play is
 * stopped on insertions, on release and when the view leaves a parent. An AudioLayoutEventHandler
 * is built in setup, detached when the view leaves the window, and rebuilt when it is reattached.
 */
package com.brivotec.comment.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.R;
import com.brivotec.comment.display.listener.CommentBindListener;
import com.brivotec.comment.ui.posting.PostingStatusView;
import com.brivotec.utils.CollectionUtils;

import java.util.List;

public class AudioDisplayLayout extends LinearLayout {

    private AudioRecyclerView recyclerView;
    private AudioLayoutEventHandler layoutEventHandler;
    /**
     * Created by the first non-empty setComments call and reused afterwards; while it is null,
     * insertComment does nothing.
     */
    private AudioAdapter adapter;
    private TextView totalNumberView;
    /**
     * Only stored here; it reaches the adapter at the next setComments call, so set it before
     * loading comments.
     */
    private CommentBindListener postFailureListener;
    private AudioPresenter presenter;

    public AudioDisplayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public AudioDisplayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public AudioDisplayLayout(Context context, AudioPresenter presenter) {
        super(context);
        this.presenter = presenter;

        setup();
    }

    @SuppressLint("WrongConstant")
    private void setup() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        inflateViews();

        layoutEventHandler = new AudioLayoutEventHandler(this);
    }

    private void inflateViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        //the view for the number of audio comments
        View numberView = inflater.inflate(R.layout.comment_audio_display_qunantity, this, true);
        totalNumberView = (TextView) numberView.findViewById(R.id.tv_audio_comment_quantity);

        //recycler view
        View audioView = inflater.inflate(R.layout.audio_display_linearlayout, this, true);
        recyclerView = (AudioRecyclerView) audioView.findViewById(R.id.audio_comment_display_view);
    }

    /**
     * Removes this view from any current parent, then stops auto-play through release; release
     * runs even when there was no parent.
     */
    private void detachFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        release();
    }

    public void clearAll() {
        // Works on the adapter the recycler view holds, as returned by getAudioAdapter; the
        // adapter field stays set, so the next setComments appends to it instead of building a new
        // one.
        if (this.getAudioAdapter() != null) {
            recyclerView.getAudioAdapter().clear();
        }
    }

    public void setTotalNumber(int number) {
        String unit = getResources().getString(R.string.voice);
        // A count of 12 renders as 12, a space, then the R.string.voice text; the recycler view
        // receives the same count.
        totalNumberView.setText(String.format("%s %s", number, unit));
        recyclerView.setCommentTotalNumber(number);
    }

    public void insertComment(int index, Comment item) {
        if (adapter == null) {
            return;
        }

        // Auto-play is stopped and auto-scroll is switched on before the insert, so the new item
        // arrives while nothing is playing.
        recyclerView.stopAutoPlay();
        recyclerView.enableAutoScroll();
        adapter.insertComment(index, item);
    }

    /**
     * Any parent should be RelativeLayout.
     */
    public void attachTo(final ViewGroup parent) {
        final ViewGroup.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        attachWithParams(parent, params);
    }

    public void attachWithParams(final ViewGroup parent, final ViewGroup.LayoutParams params) {
        // Detaching first is needed because a View may have only one parent; addView on a view
        // that still has a parent throws IllegalStateException.
        detachFromParent();

        setLayoutParams(params);
        parent.addView(this);
    }

    public void setComments(final CommentDraft draft, final List<Comment> comments, final int totalNumber) {
        // An empty list is ignored entirely, which leaves the count label, the adapter and the
        // presenter binding untouched.
        if (CollectionUtils.isNotEmpty(comments)) {
            setTotalNumber(totalNumber);

            if (adapter == null) {
                // The draft is used only here; later calls append the comments and ignore their
                // draft argument.
                adapter = new AudioAdapter(comments, draft);
            } else {
                adapter.appendComments(comments);
            }

            // The failure listener and the presenter are reapplied on every call, so changes made
            // through the setters take effect at the next load.
            adapter.setPostFailureListener(this.postFailureListener);

            recyclerView.setPresenter(presenter);
            recyclerView.bindAdapter(adapter, totalNumber);
        }
    }

    public boolean containsComment(Comment comment) {
        // Returns false for a null comment or when the recycler view has no adapter; otherwise the
        // result comes from the item list's contains.
        return comment != null
                && recyclerView != null
                && recyclerView.getAudioAdapter() != null
                && recyclerView.getAudioAdapter().getItems().contains(comment);
    }

    public void stopPlayback() {
        if (recyclerView != null) {
            recyclerView.stopAutoPlay();
        }
    }

    public void addComment(Comment comment) {
        // Clears the comment's failed mark through PostingStatusView. Then, only when auto-scroll
        // is enabled, it plays the comment at the index findIndex returns; a negative index means
        // the comment was not found, and nothing plays.
        PostingStatusView.clearFailedMark(recyclerView, recyclerView.getAudioAdapter(), comment, 0);
        if (recyclerView.isAutoScrollEnabled()) {
            int position = PostingStatusView.findIndex(recyclerView.getAudioAdapter(), comment);
            if (position >= 0) {
                recyclerView.playAtPosition(position);
            }
        }
    }

    public void release() {
        if (recyclerView != null) {
            recyclerView.stopAutoPlay();
        }
    }

    public void removeComment(Comment comment) {
        PostingStatusView.markFailed(recyclerView, recyclerView.getAudioAdapter(), comment, 0);
    }

    public void unbind() {
        layoutEventHandler.detach();
    }

    public void highlightComment(Comment comment) {
        CommentStatusUpdater.updateReadStatus(recyclerView, comment);
    }

    public void unhighlightComment(Comment comment) {
        CommentStatusUpdater.updateLikeStatus(recyclerView, comment);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After onDetachedFromWindow has detached the handler, reattaching builds a fresh handler
        // bound to this layout.
        if (layoutEventHandler != null && !layoutEventHandler.isAttached()) {
            layoutEventHandler = new AudioLayoutEventHandler(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbind();
    }

    public void setDisplayPresenter(final AudioPresenter presenter) {
        this.presenter = presenter;
        if (recyclerView != null) {
            recyclerView.setPresenter(presenter);
        }
    }

    public AudioAdapter getAudioAdapter() {
        // Returns the recycler view's adapter rather than the adapter field, or null when there is
        // no recycler view.
        return recyclerView != null ? recyclerView.getAudioAdapter() : null;
    }

    public AudioRecyclerView getDisplayView() {
        return recyclerView;
    }

    public void setPostFailureListener(final CommentBindListener l) {
        this.postFailureListener = l;
    }
}
