/*
 * Drives the playback views of one audio comment and keeps them in step with the app-wide
 * AudioPlayer singleton. play receives this controller, and getCurrentView later tells whether
 * this controller owns the player. The show methods each set one visibility state of the icon,
 * wave and labels; showPlaying also starts a once-per-second countdown on the main looper.
 * position holds the seconds to count from; it is written by formatTime and read when a countdown
 * starts.
 */
package com.brivotec.comment.display.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.R;
import com.brivotec.comment.audio.AudioPlayer;
import com.brivotec.comment.tracker.Refreshable;
import com.brivotec.comment.content.AudioContent;
import com.brivotec.comment.display.widgets.VoiceWaveView;
import com.brivotec.comment.event.ItemHolder;

import de.greenrobot.event.EventBus;

/**
 * Helper class to handle the audio player's views of a comment.
 */
public class AudioPlayerController implements Refreshable {
	private final ImageView statusIcon;
	private final View progressView;

	private final View unplayContainer;
	private final ImageView unreadIcon;
	private final TextView timeTip;

	private final View waveContainer;
	private final VoiceWaveView waveView;
	private final View pausePlayView;
	private final TextView timeView;

	/** Marks current audio playing is stopped or not. */
	private boolean stopped = false;
	private boolean paused = false;
	/**
	 * Non-null only while a countdown may run; showStopped and showIdle clear it, and scheduleTick
	 * then drops further ticks.
	 */
	private Handler timerHandler;

	private Comment comment;
	private int position;
	private AudioContent audioContent;
	private PlaybackFinishListener finishListener;

	public AudioPlayerController(final View container) {
		statusIcon = (ImageView) container.findViewById(R.id.iv_status);
		progressView = container.findViewById(R.id.progress_view);

		unplayContainer = container.findViewById(R.id.unplay_container);
		unreadIcon = (ImageView) container.findViewById(R.id.iv_audio_unread);
		timeTip = (TextView) container.findViewById(R.id.tv_audio_time_tip);

		waveContainer = container.findViewById(R.id.voice_wave_container);
		waveView = (VoiceWaveView) container.findViewById(R.id.voice_playing_icon);
		pausePlayView = container.findViewById(R.id.view_pause_play);
		timeView = (TextView) container.findViewById(R.id.tv_audio_time);
	}

	/**
	 * Posts a tick one second later carrying time minus one, so 10 posts 9; does nothing when no
	 * handler exists.
	 */
	private void scheduleTick(int time) {
		Message message = new Message();
		message.what = 0;
		message.arg1 = time - 1;
		if (timerHandler != null) {
			timerHandler.sendMessageDelayed(message, 1000L);
		}
	}

	/**
	 * Does nothing while the shared player is paused. Otherwise it plays the comment's URL with
	 * this controller as the view, marks the comment read and posts an ItemHolder event on the
	 * default EventBus.
	 */
	private void startPlayback(MediaPlayer.OnCompletionListener listener) {
		if (AudioPlayer.getInstance().paused) {
			return;
		}

		AudioContent content = (AudioContent) comment.getContent();
		AudioPlayer.getInstance().play(content.url, this, null, listener);

		CommentSDK.getInstance().getAudioHelper().markAsRead(comment);
		EventBus.getDefault().post(new ItemHolder(comment));
	}

	private Handler createTickHandler() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Counts the remaining seconds down once per second.
				if (msg.what == 0 && msg.arg1 > 0) {
					String time = formatTime(msg.arg1);
					timeView.setText(time);
					timeTip.setText(time);
					scheduleTick(msg.arg1);
				}
			}
		};
	}

	@Override
	public void onRefresh() {
		comment.liked = CommentSDK.getInstance().getAudioHelper().isRead(comment);
		unreadIcon.setVisibility(comment.liked ? View.GONE : View.VISIBLE);
	}

	/**
	 * Also stores second in position, so each call moves the countdown start; 75 gives 01:15.
	 */
	public String formatTime(int second) {
		position = second;
		return TimeFormatter.formatSeconds(position);
	}

	/**
	 * If the shared player is busy, it is stopped first; when its current view was this controller
	 * or none, that stop is the whole toggle. If another controller owned it, or the player was
	 * idle, playback starts for this comment.
	 */
	public void togglePlay(MediaPlayer.OnCompletionListener listener) {
		if (AudioPlayer.getInstance().isPlaying() || AudioPlayer.getInstance().isPreparing()) {
			AudioPlayer.getInstance().stop();
			AudioPlayerController current = AudioPlayer.getInstance().getCurrentView();
			if (current == null || current.equals(this)) {
				return;
			}
		}

		startPlayback(listener);
	}

	/**
	 * Shows the full duration on both time labels and, through formatTime, makes it the countdown
	 * start; onRefresh then sets the unread marker.
	 */
	public void bind(Comment comment) {
		this.comment = comment;
		this.audioContent = (AudioContent) this.comment.getContent();

		String time = formatTime(audioContent.duration);
		timeView.setText(time);
		timeTip.setText(time);

		onRefresh();
	}

	public void setFinishListener(PlaybackFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	/**
	 * Marks the comment liked, shows the pause icon and running wave, and restarts the countdown
	 * from position with a fresh handler, dropping ticks queued on any older one.
	 */
	public void showPlaying() {
		this.stopped = false;
		this.paused = false;

		comment.liked = true;
		unplayContainer.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		statusIcon.setVisibility(View.VISIBLE);
		statusIcon.setBackgroundResource(R.drawable.icon_pause);
		unreadIcon.setVisibility(View.GONE);

		waveContainer.setVisibility(View.VISIBLE);
		waveView.setVisibility(View.VISIBLE);
		pausePlayView.setVisibility(View.GONE);
		waveView.startAnimation();

		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
		}
		timerHandler = createTickHandler();
		scheduleTick(position);
	}

	/**
	 * Stops ticking but keeps the handler, so position still holds the last second shown and a
	 * later showPlaying resumes from it.
	 */
	public void showPaused() {
		this.stopped = false;
		this.paused = true;

		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
		}

		waveView.stopAnimation();
		statusIcon.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		waveContainer.setVisibility(View.VISIBLE);
		unplayContainer.setVisibility(View.GONE);
		unreadIcon.setVisibility(View.GONE);

		waveView.setVisibility(View.GONE);
		pausePlayView.setVisibility(View.VISIBLE);
	}

	/**
	 * Always updates this controller's views, but stops the shared player only when this
	 * controller is its current view.
	 */
	public void stopIfCurrent() {
		showStopped();
		AudioPlayerController current = AudioPlayer.getInstance().getCurrentView();
		if (current != null && current.equals(this)) {
			AudioPlayer.getInstance().stop();
		}
	}

	public void showStopped() {
		this.stopped = true;
		this.paused = false;

		progressView.setVisibility(View.GONE);
		waveView.stopAnimation();
		statusIcon.setVisibility(View.VISIBLE);
		waveContainer.setVisibility(View.VISIBLE);
		statusIcon.setBackgroundResource(R.drawable.icon_play);
		unplayContainer.setVisibility(View.GONE);
		unreadIcon.setVisibility(View.GONE);

		waveView.setVisibility(View.GONE);
		pausePlayView.setVisibility(View.VISIBLE);

		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
			timerHandler = null;
		}
	}

	public void resetIfCurrent() {
		showIdle();
		AudioPlayerController current = AudioPlayer.getInstance().getCurrentView();
		if (current != null && current.equals(this)) {
			AudioPlayer.getInstance().reset();
		}
	}

	/**
	 * Restores the unplayed look and shows the full duration, which also resets position. It ends
	 * any countdown and always notifies finishListener; it reads audioContent, so bind must have
	 * run first.
	 */
	public void showIdle() {
		this.stopped = false;
		this.paused = false;

		waveView.stopAnimation();
		if (comment != null) {
			unreadIcon.setVisibility(comment.liked ? View.GONE : View.VISIBLE);
		}
		progressView.setVisibility(View.GONE);
		statusIcon.setVisibility(View.VISIBLE);
		statusIcon.setBackgroundResource(R.drawable.icon_play);
		unplayContainer.setVisibility(View.VISIBLE);
		waveContainer.setVisibility(View.GONE);
		waveView.setVisibility(View.VISIBLE);
		pausePlayView.setVisibility(View.GONE);

		String time = formatTime(audioContent.duration);
		timeView.setText(time);
		timeTip.setText(time);

		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
			timerHandler = null;
		}

		if (finishListener != null) {
			finishListener.onFinished();
		}
	}

	/**
	 * Judged by the wave view's running flag, not by the shared player's state.
	 */
	public boolean isPlaying() {
		return waveView != null && waveView.running;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isIdle() {
		return !paused && !isPlaying() && !stopped;
	}

	public Comment getComment() {
		return comment;
	}

	public interface PlaybackFinishListener {
		void onFinished();
	}
}
