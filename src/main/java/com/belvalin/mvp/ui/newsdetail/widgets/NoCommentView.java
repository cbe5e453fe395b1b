/*
 * Shows a placeholder in place of the comment list and starts hidden. It switches between a
 * spinner (showLoading) and an icon with a message (showErrorState), and hideLoading hides both.
 * When the device is offline, the error state shows the offline message and routes taps on it to a
 * RetryClickListener built with this view.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.R;
import com.brivotec.utils.ScreenUtils;

public class NoCommentView extends RelativeLayout {
    private TextView messageText;
    /**
     * Package-private so listener classes given this view can read it.
     */
    CommentActionListener commentActionListener;
    private ImageView iconImage;
    private ProgressBar progressBar;
    private TextView titleText;

    public NoCommentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.br, this);
        this.messageText = (TextView) this.findViewById(R.id.jk);
        this.iconImage = (ImageView) this.findViewById(R.id.jj);
        this.progressBar = (ProgressBar) this.findViewById(R.id.jl);
        this.titleText = (TextView) this.findViewById(R.id.iq);
        setVisibility(View.GONE);
        setTag("clear");
    }

    private void hideContent() {
        this.iconImage.setVisibility(View.GONE);
        this.messageText.setVisibility(View.GONE);
    }

    private void showContent() {
        this.messageText.setVisibility(View.VISIBLE);
        this.iconImage.setVisibility(View.VISIBLE);
    }

    /**
     * The icon and message are hidden first so only the spinner shows.
     */
    public void showLoading() {
        this.hideContent();
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        this.hideContent();
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * When online, only visibility changes, so the icon and text keep whatever was set before, for
     * example by setTvText.
     */
    public void showErrorState() {
        this.showContent();
        this.progressBar.setVisibility(View.GONE);
        if (!ScreenUtils.isNetworkConnected(this.getContext())) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
            // the offline message appears.
            this.iconImage.setVisibility(INVISIBLE);
            this.messageText.setText(R.string.ed);
            this.messageText.setOnClickListener(new RetryClickListener(this));
        }
    }

    public void setCommentActionListener(CommentActionListener listener) {
        this.commentActionListener = listener;
    }

    public void setTvText(){
        this.titleText.setText(R.string.bg);
        this.messageText.setText(R.string.ea);
    }
}
