/*
 * Audio comment row for a reply that also shows the replied-to user's avatar beside a reply icon.
 * It keeps AudioViewHolder's flow but changes what the width animation drives: the animated value
 * is the width of the reply-to area, and each frame resizes the audio box, avatar and icon in
 * step. Expanding for playback shrinks the reply-to area to zero and grows the audio box to
 * replyPlayItemWidth; collapsing reverses this.
 */
package com.brivotec.comment.display.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.R;
import com.brivotec.comment.display.listener.ItemClickListener;
import com.brivotec.comment.display.listener.ReplyClickListener;
import com.brivotec.ui.widgets.CircleImageView;

class ReplyAudioViewHolder extends AudioViewHolder {
	private final View replyLayout;
	private final CircleImageView replyToAvatarView;
	private final ImageView replyIcon;
	private final ViewGroup.LayoutParams iconParams;
	private final ViewGroup.LayoutParams audioContainerParams;
	private ViewGroup.LayoutParams avatarParams;
	private ViewGroup.LayoutParams replyLayoutParams;
	
	private int replyUserWidth;
	private int replyItemWidth;
	private int replyPlayItemWidth;
	private int avatarSize;
	private int iconWidth;

	ReplyAudioViewHolder(View itemView, CommentDraft draft) {
		super(itemView, draft);
		replyToAvatarView = (CircleImageView) itemView.findViewById(R.id.civ_reply_to_avatar);
		replyIcon = (ImageView) itemView.findViewById(R.id.iv_reply);
		replyLayout = itemView.findViewById(R.id.reply_layout);

		avatarParams = replyToAvatarView.getLayoutParams();
		replyLayoutParams = replyLayout.getLayoutParams();
		iconParams = replyIcon.getLayoutParams();
		audioContainerParams = audioContainer.getLayoutParams();

		replyUserWidth = dimenToPx(R.dimen.comment_audio_display_reply_user_width);
		replyItemWidth = dimenToPx(R.dimen.comment_audio_display_reply_item_width);
		// As in the base class, the play width includes the label widths, which the super
		// constructor has already measured.
		replyPlayItemWidth = dimenToPx(R.dimen.comment_audio_display_reply_for_play_item_width) + likeTextWidth + replyTextWidth;
		avatarSize = dimenToPx(R.dimen.comment_audio_display_user_avatar_size);
		iconWidth = dimenToPx(R.dimen.comment_audio_display_reply_icon_width);
	}

	/**
	 * Derives all four sizes from one animator. With hide true, the audio box grows from
	 * replyItemWidth toward replyPlayItemWidth while the avatar and icon shrink to zero; otherwise
	 * they run the other way. For example, at fraction 0.25 with widths 200 and 300, the box is
	 * 225 px, and an avatar size of 40 gives 30 px.
	 */
	private void updateSizes(ValueAnimator valueAnimator, boolean hide) {
		int contentWidth;
		int avatarWH;
		int iconWH;
		if (hide) {
			contentWidth = replyItemWidth + (int) (valueAnimator.getAnimatedFraction() * (replyPlayItemWidth - replyItemWidth));
			avatarWH = (int) ((1.0 - valueAnimator.getAnimatedFraction()) * avatarSize);
			iconWH = (int) ((1.0 - valueAnimator.getAnimatedFraction()) * iconWidth);
		} else {
			contentWidth = replyPlayItemWidth - (int) (valueAnimator.getAnimatedFraction() * (replyPlayItemWidth - replyItemWidth));
			avatarWH = (int) (valueAnimator.getAnimatedFraction() * avatarSize);
			iconWH = (int) (valueAnimator.getAnimatedFraction() * iconWidth);
		}

		avatarParams.width = avatarWH;
		avatarParams.height = avatarWH;
		replyToAvatarView.setLayoutParams(avatarParams);

		iconParams.height = iconWH;
		iconParams.width = iconWH;
		replyIcon.setLayoutParams(iconParams);

		audioContainerParams.width = contentWidth;
		audioContainer.setLayoutParams(audioContainerParams);

		// The reply-to area takes the animator's own integer value, between replyUserWidth and 0.
		replyLayoutParams.width = (Integer) valueAnimator.getAnimatedValue();
		replyLayout.setLayoutParams(replyLayoutParams);
	}

	/**
	 * After the base reset, restores the reply sizes to idle: full avatar and icon, audio box at
	 * replyItemWidth and reply area at replyUserWidth. This overrides the itemWidth the base reset
	 * wrote to the audio box.
	 */
	@Override
	protected void resetLayout() {
		super.resetLayout();

		avatarParams.width = avatarSize;
		avatarParams.height = avatarSize;
		replyToAvatarView.setLayoutParams(avatarParams);

		iconParams.height = iconWidth;
		iconParams.width = iconWidth;
		replyIcon.setLayoutParams(iconParams);

		audioContainerParams.width = replyItemWidth;
		audioContainer.setLayoutParams(audioContainerParams);

		replyLayoutParams.width = replyUserWidth;
		replyLayout.setLayoutParams(replyLayoutParams);
	}

	/**
	 * Same fade-then-shrink order as the base, but the animator grows the reply area from 0 back
	 * to replyUserWidth, so updateSizes narrows the audio box and restores the avatar and icon.
	 */
	@Override
	public void collapse() {
		final ValueAnimator widthAnimator = createWidthAnimator(0, replyUserWidth, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				actionContainer.setVisibility(View.GONE);
			}
		});

		actionContainer.animate().alpha(0.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (!playing) {
					widthAnimator.start();
				}
			}
		});
	}

	@Override
	void expand() {
		final ValueAnimator animator = createWidthAnimator(replyUserWidth, 0, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				actionContainer.setVisibility(View.VISIBLE);
				actionContainer.animate().alpha(1.0F).setDuration(300L).setListener(null);
			}
		});
		animator.start();
	}

	@Override
	protected ValueAnimator createWidthAnimator(int from, int to, Animator.AnimatorListener listener) {
		if (widthAnimator != null) {
			widthAnimator.cancel();
		}
		widthAnimator = new ValueAnimator();
		widthAnimator.setIntValues(from, to);
		widthAnimator.setDuration(200L);
		final boolean hide = from > to;
		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				updateSizes(animation, hide);
			}
		});
		if (listener != null) {
			widthAnimator.addListener(listener);
		}
		return widthAnimator;
	}

	@Override
	public void bind(Comment comment, int position, ItemClickListener itemClickListener, ReplyClickListener replyClickListener) {
		// After the base bind, loads the replied-to user's portrait with the same placeholder.
		super.bind(comment, position, itemClickListener, replyClickListener);
		CommentSDK.getInstance().getConfig().loadImage(comment.targetUser.portraitUrl, R.drawable.user_portraits, replyToAvatarView);
	}
}
