/*
 * Shows a share dialog after a vote. The constructor builds the views and titles the dialog with
 * the party saved in ElectionPrefs. Each share button posts a ShareEvent on the default EventBus
 * and closes the dialog, leaving the sharing itself to whichever subscriber receives the event. A
 * caller may call setResultBitmap any time after construction to show the result image, and the
 * window is sized and centred when it attaches.
 */
package com.belvalin.dialog.election;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.core.events.ShareEvent;
import com.belvalin.mvp.ui.elections.preferences.ElectionPrefs;
import com.belvalin.R;

import de.greenrobot.event.EventBus;

public class ElectionShareDialog extends Dialog {
    private TextView votedTitle;
    private ImageView voteResultImage;
    private View shareRootView;

    public ElectionShareDialog(Context context) {
        super(context, R.style.election_dialog_style);
        setContentView(R.layout.dialog_elections_share_layout);
        setCanceledOnTouchOutside(true);

        votedTitle = (TextView) findViewById(R.id.voted_title_tv);
        voteResultImage = (ImageView) findViewById(R.id.vote_result_iv);
        shareRootView = findViewById(R.id.share_root_view);

        String votedParty = ElectionPrefs.getVotedParty(context);

        // With no saved party, the layout's own title text stays as it is.
        if (!TextUtils.isEmpty(votedParty)) {
            votedTitle.setText(getContext().getString(R.string.voted_title, votedParty));
        }

        setupShareButtons();
    }

    private void setupShareButtons() {
        findViewById(R.id.share_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.whatsapp_vote_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type value is all that tells subscribers which share button was tapped; this
                // listener and the next differ only in it.
                ShareEvent shareEvent = new ShareEvent();
                shareEvent.type = 2;
                EventBus.getDefault().post(shareEvent);
                dismiss();
            }
        });
        findViewById(R.id.fb_vote_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareEvent shareEvent = new ShareEvent();
                shareEvent.type = 3;
                EventBus.getDefault().post(shareEvent);
                dismiss();
            }
        });
    }

    public void setResultBitmap(Bitmap bitmap) {
        voteResultImage.setImageBitmap(bitmap);
    }

    @Override
    public void onAttachedToWindow() {
        final Window win = getWindow();
        // The dialog is full width and as tall as its content.
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Gravity goes through the window attributes before super runs, so the dialog is centred
        // as it attaches.
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.gravity = Gravity.CENTER;

        win.setAttributes(wlp);
        super.onAttachedToWindow();
    }
}
