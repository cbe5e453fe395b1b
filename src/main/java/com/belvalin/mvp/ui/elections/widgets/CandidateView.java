/*
 * Shows one candidate as a round picture, a support percentage and a background bar whose height
 * grows with that candidate's ratio. A Label must be bound before updateProgressBar is called,
 * because the bar height is read from the bound candidate's ratio. Taps on the picture and on the
 * bar only log analytics events.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivotec.ui.widgets.CircleImageView;
import com.belvalin.beans.Label;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CandidateView extends RelativeLayout {
    private TextView supportRateText;
    private CircleImageView electionImage;
    private View userBgView;
    private Label candidate;

    public CandidateView(Context context) {
        this(context, null);
    }

    public CandidateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.up_eclection_layout, this);

        // In the layout editor the child lookups and click listeners are skipped, so the fields
        // stay null there.
        if (isInEditMode()) return;

        supportRateText = (TextView) findViewById(R.id.support_rate_tv);
        electionImage = (CircleImageView) findViewById(R.id.election_imageview);
        electionImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("click_up_candidate");
            }
        });
        userBgView = findViewById(R.id.election_user_bg_view);
        userBgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("click_up_progress");
            }
        });
    }

    /**
     * Interpolate
     *
     * @param val        value
     * @param max        value of val at which lowerBound is returned
     * @param lowerBound value returned when val reaches max
     * @param upperBound value returned when val is zero or negative
     * @return the interpolated value
     */
    public static int interpolate(float val, float max, int lowerBound, int upperBound) {
        if (val < 0) {
            return upperBound;
        } else if (val >= max) {
            return lowerBound;
        }
        // Steps linearly from upperBound at val 0 toward lowerBound at val max, truncating toward
        // zero; for example val 25, max 50, upperBound 32 and lowerBound 300 give 32 + (int)(0.5 *
        // 268) = 166.
        return upperBound + (int) (val * 1.0f / max * (lowerBound - upperBound));
    }

    /**
     * Update the profile progress bar
     *
     * @param total          ratio at which the bar reaches targetMaxValue
     * @param targetMaxValue height of the full bar
     */
    public void updateProgressBar(float total, int targetMaxValue) {
        int marginOffset = 2;
        int pictureHeight = (int) (getContext().getResources().getDimension(R.dimen.up_candidate_image_size));
        // The bar's minimum height is half the picture plus a 2 pixel margin, so a 60 pixel
        // picture gives a 32 pixel bar that reaches the picture's middle even at ratio 0.
        int lowerBound = marginOffset + pictureHeight / 2;

        RelativeLayout.LayoutParams params = (LayoutParams) userBgView.getLayoutParams();
        // The bounds are passed so that ratio 0 gives the minimum height and a ratio of total or
        // more gives targetMaxValue.
        params.height = interpolate(candidate.ratio, total, targetMaxValue, lowerBound);
        userBgView.setLayoutParams(params);
    }

    public void bind(Label candidate) {
        this.candidate = candidate;
        // The ratio is printed as-is with a percent sign, without any scaling, and the candidate's
        // title field is used as the image address.
        supportRateText.setText(candidate.ratio + "%");
        ImageLoader.getInstance().displayImage(candidate.title, electionImage, ImageOptions.getElectionLoadingOptions());
    }

}
