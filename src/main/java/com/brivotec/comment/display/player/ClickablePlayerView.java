/*
 * Player controller whose container is itself the tap target. bind gives the container 15 dp side
 * padding and a background, makes it visible and attaches the click listener, then binds as usual.
 * The default listener toggles playback with no completion listener and dispatches a click event
 * name through CommentSDK.
 */
package com.brivotec.comment.display.player;

import android.view.View;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.R;
import com.brivotec.utils.ScreenUtils;

public class ClickablePlayerView extends AudioPlayerController {
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickablePlayerView.super.togglePlay(null);
			CommentSDK.getInstance().dispatch("click_play_audio_c");
		}
	};

	private final View container;

	public ClickablePlayerView(View container) {
		super(container);
		this.container = container;
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public void bind(Comment comment) {
		if (container != null) {
			int padding = ScreenUtils.dp2px(container.getContext(), 15F);
			container.setPadding(padding, 0, padding, 0);
			container.setBackgroundResource(R.drawable.bg_audio_display);
			container.setOnClickListener(clickListener);
			container.setVisibility(View.VISIBLE);
		}

		super.bind(comment);
	}
}
