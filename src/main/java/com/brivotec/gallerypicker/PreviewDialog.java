/*
 * Full-screen preview of one gallery item. It loads the thumbnail through the supplied image
 * loader, opens the keyboard for a caption and reads the video's dimensions into the item on a
 * background thread. The done button proceeds only with a non-empty trimmed caption, which it
 * stores on the item before handing the item to the OnConfirmListener and dismissing.
 */
package com.brivotec.gallerypicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.gallerypicker.callback.ImageLoader2;
import com.brivotec.gallerypicker.domain.GalleryItem;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.listener.TextWatcherAdapter;

import java.io.File;

class PreviewDialog extends Dialog {
    private ImageView thumbnail;
    private EditText captionInput;
    private TextView titleView;
    private ImageView doneButton;

    private GalleryItem item;
    private ImageLoader2 imageLoader;

    private OnConfirmListener listener;

    PreviewDialog(Context context, GalleryItem item, ImageLoader2 imageLoader) {
        super(context, R.style.FullScreenDialogTheme);
        this.item = item;
        this.imageLoader = imageLoader;
    }

    /**
     * Reads width, height and rotation with MediaMetadataRetriever, each starting at 0. A missing
     * value makes Integer.valueOf throw, which is caught and logged, so values read before it keep
     * their results and the rest stay 0. The retriever is released whether or not reading
     * succeeded.
     */
    private Point resolveVideoSize(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Integer width = 0;
        Integer height = 0;
        Integer rotation = 0;

        try {
            retriever.setDataSource(file.getAbsolutePath());
            width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Rotation is only read on API 17 and later; older devices keep rotation 0, so their
            // sizes are never swapped.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            }
        } catch(Throwable t) {
            t.printStackTrace();
            Log.e("", "### resolveVideoSize Throwable : "+t);
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }

        // a video rotated by 90 or 270 degrees reports its size swapped
        if(rotation % 180 != 0) {
            // For example, a 1920x1080 stream with rotation 90 returns (1080, 1920), while
            // rotation 180 keeps (1920, 1080).
            return new Point(height, width);
        }

        return new Point(width, height);
    }

    /**
     * Runs off the main thread because reading the metadata opens the file. The results are
     * written straight into the item when done, so code that reads width and height before the
     * thread finishes sees the earlier values; items whose file is missing keep their size.
     */
    private void resolveSizeAsync() {
        new Thread() {
            @Override
            public void run() {
                if(item != null) {
                    File file = new File(item.path);
                    if(file.exists()) {
                        Point size = resolveVideoSize(file);
                        item.width = size.x;
                        item.height = size.y;
                    }
                }
            }
        }.start();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_preview_dialog_layout);

        View toolbarView = findViewById(R.id.id_toolbar);
        if(toolbarView != null) {
            toolbarView.setBackgroundColor(0xFFFFFFFF);
        }

        thumbnail = (ImageView) findViewById(R.id.category_prev_imageview);
        captionInput = (EditText) findViewById(R.id.category_textview);
        captionInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only switches the done icon between its enabled and disabled looks; the click
                // handler repeats the emptiness check. doneButton is assigned further down, and
                // this watcher first runs on a later edit.
                if(TextUtils.isEmpty(editable.toString().trim())) {
                    doneButton.setImageResource(R.drawable.icon_nav_publish_disable);
                } else {
                    doneButton.setImageResource(R.drawable.icon_nav_publish_normal);
                }
            }
        });

        titleView = (TextView) findViewById(R.id.title_view);
        titleView.setVisibility(View.GONE);

        doneButton = (ImageView) findViewById(R.id.toolbar_right_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed caption is written into the item even when it is empty; in that case
                // a toast asks for text and nothing else happens.
                item.extraText = captionInput.getText().toString().trim();
                if(TextUtils.isEmpty(item.extraText)) {
                    ToastUtils.show(getContext(), R.string.say_something);
                    return ;
                }

                if(listener != null) {
                    // The listener receives this same item object, now carrying the caption and,
                    // if the background thread has finished, the video size.
                    listener.onConfirm(item);
                }

                dismiss();
            }
        });

        View back = findViewById(R.id.toolbar_left_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if(imageLoader != null) {
            // The loader is given a file URI built from the item's path.
            imageLoader.load("file://"+item.path, thumbnail);
        }

        // Opens the soft keyboard together with the dialog so the caption can be typed right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        resolveSizeAsync();
    }

    public interface OnConfirmListener {
        void onConfirm(GalleryItem item);
    }
}
