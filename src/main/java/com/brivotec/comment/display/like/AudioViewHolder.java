/*
 * Shows one audio comment as a list row and animates the row's width between three sizes: idle,
 * playing (wide enough for the like and reply actions) and posting (room for a posting status).
 * bind stores the comment, position and listeners, hands the comment to an AudioPlayerController,
 * then resets the layout and updates the like count and posting status. playAudio widens the row
 * through expand and toggles playback; when the controller returns to idle, the finish listener
 * collapses the row again. Every width change goes through createWidthAnimator, which keeps one
 * shared widthAnimator and cancels the previous one, so a new transition stops any transition
 * still running.
 */
package com.brivotec.comment.display.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.R;
import com.brivotec.comment.tracker.Refreshable;
import com.brivotec.comment.display.listener.ItemClickListener;
import com.brivotec.comment.display.listener.ReplyClickListener;
import com.brivotec.comment.display.player.AudioPlayerController;
import com.brivotec.comment.display.view.LikeView;
import com.brivotec.comment.ui.posting.AudioPostHolder;
import com.brivotec.comment.ui.posting.PostingStatusView;
import com.brivotec.ui.widgets.CircleImageView;
import com.brivotec.ui.widgets.TextDrawableView;
import com.brivotec.utils.FastClickUtils;
import com.brivotec.utils.ToastUtils;

/**
 *
 * Item view holder of an audio comment, which provides methods to
 * switch display status of current item between idle mode and playing
 * mode, response for user's click action.
 *
 */
public class AudioViewHolder extends BaseCommentViewHolder implements LikeView, Refreshable, PostingStatusView.StatusShownCallback, AudioPostHolder {
	private CircleImageView avatarView;

	/**
	 * Holds the like and reply actions; it is visible only at the playing width, faded in after
	 * expand and faded out before collapse.
	 */
	protected View actionContainer;
	/**
	 * The single width animation this holder owns; createWidthAnimator cancels and replaces it,
	 * and resetLayout cancels it after removing its listeners.
	 */
	protected ValueAnimator widthAnimator;

	/**
	 * Measured pixel widths of the like and reply labels, added to the play widths so the widened
	 * row fits both labels.
	 */
	protected int likeTextWidth;
	protected int replyTextWidth;

	private Comment comment;
	/**
	 * Target widths in pixels for the idle, playing and posting states, read from dimension
	 * resources in findViews.
	 */
	private int itemWidth;
	private int playItemWidth;
	private int postingWidth;
	private int position;
	private ItemClickListener itemClickListener;
	private ViewGroup.LayoutParams contentParams;
	private ReplyClickListener replyClickListener;
	private LikeCommentPresenter likeHelper;
	private final CommentDraft draft;

	protected View audioContainer;
	/**
	 * Set by playAudio before expand and cleared by the finish listener or resetLayout; the
	 * delayed shrinks in collapse and clearFailedState check it so they leave a row wide if it
	 * started playing again.
	 */
	protected boolean playing;
	private View controlContainer;
	private View likeLayout;
	private TextDrawableView likeView;
	private TextDrawableView replyView;
	private TextView likeCountView;
	private PostingStatusView postingStatusView;

	private AudioPlayerController audioController;

	/**
	 * findViews must run before initLikeHelper, because the presenter is attached with
	 * actionContainer's context.
	 */
	public AudioViewHolder(View itemView, CommentDraft draft) {
		super(itemView);
		this.draft = draft;
		findViews(itemView);
		initLikeHelper();
	}

	private void findViews(final View itemView) {
		avatarView = (CircleImageView) itemView.findViewById(R.id.iv_user_avatar);
		actionContainer = itemView.findViewById(R.id.display_action_container);
		controlContainer = itemView.findViewById(R.id.display_control_container);
		likeLayout = itemView.findViewById(R.id.like_layout);
		likeView = (TextDrawableView) itemView.findViewById(R.id.like_view);
		likeCountView = (TextView) itemView.findViewById(R.id.like_count_view);
		replyView = (TextDrawableView) itemView.findViewById(R.id.reply);
		audioContainer = itemView.findViewById(R.id.audio_comment_layout);

		// The controller looks up its views inside controlContainer, so the playback views must
		// sit inside that container.
		audioController = new AudioPlayerController(controlContainer);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(AudioViewHolder.this, position, false);
				}
			}
		});

		replyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (replyClickListener != null) {
					replyClickListener.onReplyClick(comment, position);
				}
			}
		});

		likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLikeClick();
			}
		});

		// The playing check makes collapse run once per playback: showIdle also fires this
		// listener from resetLayout, after playing has already been cleared.
		audioController.setFinishListener(new AudioPlayerController.PlaybackFinishListener() {
			@Override
			public void onFinished() {
				if (playing) {
					playing = false;
					collapse();
				}
			}
		});

		// The same LayoutParams object is changed by every width update and reapplied with
		// setLayoutParams so the next layout pass uses the new width.
		contentParams = audioContainer.getLayoutParams();
		// Label widths must be known before playItemWidth is derived from them.
		measureTexts();

		itemWidth = dimenToPx(R.dimen.comment_audio_display_item_width);
		// For example, a base play width of 200 px with labels of 30 px and 40 px gives 270 px.
		playItemWidth = dimenToPx(R.dimen.comment_audio_display_item_for_play_width) + likeTextWidth + replyTextWidth;
		postingWidth = dimenToPx(R.dimen.comment_audio_display_item_for_posting_width);
		postingStatusView = new PostingStatusView(itemView);
	}

	private void initLikeHelper() {
		// The null check keeps a single presenter per holder.
		if (likeHelper == null) {
			likeHelper = new LikeCommentPresenter(CommentSDK.getInstance().getRepository());
			likeHelper.attach(actionContainer.getContext(), this);
		}
	}

	/**
	 * Returns a recycled holder to the idle look without animation. Listeners are detached before
	 * cancelling so that no end callback can later start a width change or change visibility; then
	 * the width snaps to itemWidth and the actions are hidden.
	 */
	protected void resetLayout() {
		this.playing = false;
		if (widthAnimator != null) {
			widthAnimator.removeAllListeners();
			widthAnimator.cancel();
		}
		actionContainer.animate().setListener(null).cancel();
		// showIdle also calls the finish listener, which does nothing here because playing was
		// just cleared.
		audioController.showIdle();
		actionContainer.setVisibility(View.GONE);
		// Alpha starts at zero so the next expand fades the actions in from invisible.
		actionContainer.setAlpha(0.0F);
		contentParams.width = itemWidth;
		audioContainer.setLayoutParams(contentParams);
		if (postingStatusView != null) {
			postingStatusView.hideStatus();
		}
	}

	/**
	 * Reverse of expand: fades the actions out over 300 ms, then shrinks from playItemWidth to
	 * itemWidth over 200 ms and hides the actions at the end.
	 */
	public void collapse() {
		final ValueAnimator widthAnimator = createWidthAnimator(playItemWidth, itemWidth, new AnimatorListenerAdapter() {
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
				// If playback restarted during the fade, the shrink is skipped and the row stays
				// wide.
				if (!playing) {
					widthAnimator.start();
				}
			}
		});
	}

	/**
	 * Measures both label strings with a default-typeface paint at the like view's text size; the
	 * one Rect is overwritten by each getTextBounds call.
	 */
	protected void measureTexts() {
		Paint paint = new Paint();
		Rect rect = new Rect();
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(likeView.getTextSize());

		String like = likeView.getContext().getResources()
				.getString(R.string.like);
		String reply = likeView.getContext().getResources()
				.getString(R.string.reply);

		paint.getTextBounds(like, 0, like.length(), rect);
		likeTextWidth = rect.width();

		paint.getTextBounds(reply, 0, reply.length(), rect);
		replyTextWidth = rect.width();
	}

	/**
	 * Ignores rapid repeat taps. When comment.deleted is set, it shows a toast and stops;
	 * otherwise the presenter likes the comment with the draft and the count is redrawn at once.
	 */
	protected void onLikeClick() {
		if (FastClickUtils.isFastClick()) {
			return;
		}

		if (comment.deleted) {
			ToastUtils.show(itemView.getContext(), R.string.comment_liked);
			return;
		}

		likeHelper.likeComment(draft, comment);
		updateLikeCount(comment);
	}

	/**
	 * Returns the controller to idle and resets the shared AudioPlayer only when this controller
	 * is its current view.
	 */
	public void pauseAudio() {
		if (audioController != null) {
			audioController.resetIfCurrent();
		}
	}

	/**
	 * Shows the stopped state and stops the shared player only when this controller owns it.
	 */
	public void stopAudio() {
		if (audioController != null) {
			audioController.stopIfCurrent();
		}
	}

	/**
	 * Widens from itemWidth to playItemWidth over 200 ms, then shows the actions and fades them in
	 * over 300 ms; ReplyAudioViewHolder overrides it.
	 */
	void expand() {
		ValueAnimator animator = createWidthAnimator(itemWidth, playItemWidth, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				actionContainer.setVisibility(View.VISIBLE);
				actionContainer.animate().alpha(1.0F).setDuration(300L).setListener(null);
			}
		});
		animator.start();
	}

	public Comment getComment() {
		return this.comment;
	}

	/**
	 * Forwards to the controller, which rereads the read flag and updates the unread marker.
	 */
	@Override
	public void onRefresh() {
		if (audioController != null) {
			audioController.onRefresh();
		}
	}

	public boolean isAudioPlaying() {
		return audioController != null && audioController.isPlaying();
	}

	/**
	 * Builds, but does not start, a 200 ms animator between two widths that writes each frame's
	 * value into contentParams. The new animator replaces widthAnimator, so callers keep the
	 * returned reference and may start it later from a callback.
	 */
	protected ValueAnimator createWidthAnimator(int from, int to, Animator.AnimatorListener listener) {
		if (widthAnimator != null) {
			// If the old animator had started, cancel also delivers its end callbacks, so their
			// end actions still run.
			widthAnimator.cancel();
		}
		widthAnimator = new ValueAnimator();
		widthAnimator.setIntValues(from, to);
		widthAnimator.setDuration(200L);
		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				contentParams.width = ((Integer) animation.getAnimatedValue()).intValue();
				audioContainer.setLayoutParams(contentParams);
			}
		});
		if (listener != null) {
			widthAnimator.addListener(listener);
		}
		return widthAnimator;
	}

	/**
	 * Expands only on the first play of an idle row and never while the comment is still posting.
	 * togglePlay runs on every call, so a second call on a playing row stops the shared player.
	 */
	public void playAudio(MediaPlayer.OnCompletionListener listener) {
		if (!playing && !comment.isAudioPosting()) {
			this.playing = true;
			this.expand();
		}

		if (audioController != null) {
			audioController.togglePlay(listener);
		}
	}

	/**
	 * Counts above 99 show as "99+" (150 shows 99+, 7 shows 7); zero or less hides the count. The
	 * icon is picked from comment.deleted.
	 */
	public void updateLikeCount(Comment comment) {
		if (comment.likeCount > 0) {
			likeCountView.setText(comment.likeCount > 99 ? "99+" : comment.likeCount + "");
			likeCountView.setVisibility(View.VISIBLE);
		} else {
			likeCountView.setVisibility(View.GONE);
		}

		likeView.setDrawableTop(comment.deleted ? R.drawable.icon_voicelike
				: R.drawable.icon_voice_unlike);
	}

	/**
	 * Order matters here: the controller is bound before resetLayout, because resetLayout calls
	 * showIdle, which reads the bound audio duration.
	 */
	@Override
	public void bind(Comment comment, int position, ItemClickListener itemClickListener, ReplyClickListener replyClickListener) {
		this.comment = comment;
		this.position = position;
		this.itemClickListener = itemClickListener;
		this.replyClickListener = replyClickListener;

		if (comment.isAudio()) {
			audioController.bind(comment);
		} else {
			Log.e("AudioViewHolder", "### 语音评论类型异常!!! " + comment);
		}

		if (comment.author != null) {
			CommentSDK.getInstance().getConfig()
					.loadImage(comment.author.portraitUrl, R.drawable.user_portraits, avatarView);
		}

		resetLayout();
		updateLikeCount(comment);
		postingStatusView.setDisplayListener(commentListener);
		// This holder is passed as the StatusShownCallback; its onStatusShown widens the row to
		// postingWidth.
		postingStatusView.updateStatus(comment, this);
	}

	@Override
	public void updateAudioState(Comment comment, boolean success) {
		// Acts only when the posted comment equals the bound one, since a recycled holder may now
		// show another comment.
		if (comment.equals(this.comment)) {
			postingStatusView.showStatus();
		}
	}

	@Override
	public void onDetach() {
		// Do nothing.
	}

	/**
	 * Matches with isSamePosting rather than equals and copies the posted comment's id into the
	 * bound one. It then fades the status out and shrinks from postingWidth back to itemWidth,
	 * unless playback has started in the meantime.
	 */
	@Override
	public void clearFailedState(Comment comment) {
		if (!comment.isSamePosting(this.comment)) {
			return;
		}
		this.comment.id = comment.id;
		this.comment.getContent();

		final ValueAnimator widthAnimator = createWidthAnimator(postingWidth, itemWidth, null);
		postingStatusView.fadeOut(new PostingStatusView.FadeEndCallback() {
			@Override
			public void onFadeEnd(Animator animation, View view) {
				if (!playing) {
					widthAnimator.start();
				}
			}
		});
	}

	@Override
	public void showFailedState(Comment comment) {
		if (comment.equals(this.comment)) {
			postingStatusView.showFailed(comment);
		}
	}

	/**
	 * getDimension returns pixels as a float; the cast truncates, so 120.7 becomes 120.
	 */
	protected int dimenToPx(int resId) {
		return ((int) itemView.getContext().getResources().getDimension(resId));
	}

	/**
	 * LikeView callback; redraws the count and icon from the bound comment.
	 */
	@Override
	public void refresh() {
		updateLikeCount(comment);
	}

	/**
	 * Widens from itemWidth to postingWidth, then fades the status view in once there is room.
	 */
	@Override
	public void onStatusShown(View statusView) {
		ValueAnimator animator = createWidthAnimator(itemWidth, postingWidth, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				postingStatusView.fadeIn(null);
			}
		});
		animator.start();
	}

	/**
	 * False when either comment is null.
	 */
	public boolean isSameComment(Comment comment) {
		return comment != null && this.comment != null && comment.equals(this.comment);
	}

	@Override
	public String toString() {
		return "AudioViewHolder{" +
				"mPosition=" + position +
				", comment=" + comment +
				'}';
	}

	public interface AnimationEndListener {
		void onAnimEnd(Animator animator);
	}
}
