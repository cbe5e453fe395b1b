/*
 * Shows one party entry with an optional party image, a name and a vote button. Pressing the
 * button logs an analytics event and then hands the bound Label to the registered VoteListener.
 * Both bind and setVoteListener must have been called for a vote to reach the listener; until then
 * clicks are only logged.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.Label;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VoteView extends RelativeLayout {
    private ImageView partyImage;
    private TextView nameText;
    private View voteButton;
    VoteListener voteListener;
    Label candidate;

    public VoteView(Context context) {
        this(context, null);
    }

    public VoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.up_vote_layout, this);

        // In the layout editor the lookups and the listener are skipped, leaving the fields null.
        if (isInEditMode()) return;

        partyImage = (ImageView) findViewById(R.id.party_imageview);
        nameText = (TextView) findViewById(R.id.up_name_tv);
        voteButton = findViewById(R.id.vote_btn);
        voteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("click_up_vote");
                if (voteListener != null && candidate != null)
                    voteListener.onVote(candidate);
            }
        });
    }

    public void hideVoteButton() {
        voteButton.setVisibility(GONE);
    }

    public void bind(Label candidate) {
        this.candidate = candidate;
        // The name text comes from the Label's url field.
        nameText.setText(candidate.url);
        // An empty image field sets the image view to GONE, which removes it from layout so no
        // blank space is kept for it.
        if (!TextUtils.isEmpty(candidate.image)) {
            partyImage.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(candidate.image, partyImage, ImageOptions.getPartyLoadingOptions());
        } else {
            partyImage.setVisibility(GONE);
        }
    }

    public void setVoteButtonEnable(boolean enable) {
        // A disabled button ignores clicks, so no analytics event is logged either.
        voteButton.setEnabled(enable);
    }

    public void setVoteListener(VoteListener voteListener) {
        this.voteListener = voteListener;
    }

    public interface VoteListener {
        void onVote(Label candidate);
    }
}
