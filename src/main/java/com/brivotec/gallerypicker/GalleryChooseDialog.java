/*
 * Full-screen dialog that shows the device's videos in a four-column grid, lets the user filter
 * them by folder, preview one, add a caption and hand it to the configured post provider. The
 * constructor starts a MediaLoader that fills both adapters, possibly before onCreate attaches
 * them to their RecyclerViews. Tapping a grid cell opens PreviewDialog, and confirming there calls
 * publishItem, which starts the upload through the GalleryPicker singleton's provider. A sliding
 * folder panel replaces the grid contents with the chosen folder's items, and dismissing the
 * dialog releases the loader.
 */
package com.brivotec.gallerypicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivotec.gallerypicker.adapter.FolderAdapter;
import com.brivotec.gallerypicker.adapter.GalleryAdapter;
import com.brivotec.gallerypicker.event.UploadEvent;
import com.brivotec.gallerypicker.callback.PostRequestListener;
import com.brivotec.gallerypicker.callback.UploadCallback;
import com.brivotec.gallerypicker.domain.GalleryFolder;
import com.brivotec.gallerypicker.domain.GalleryItem;
import com.brivotec.gallerypicker.notification.UploadNotifier;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.listener.OnItemClickListener;

import org.json.JSONObject;

public class GalleryChooseDialog extends Dialog {
    private RecyclerView galleryView;
    private RecyclerView folderView;
    /**
     * Shared with MediaLoader, which appends loaded items to it; picking a folder also replaces
     * its contents.
     */
    private GalleryAdapter photoAdapter = new GalleryAdapter();
    private TextView folderButton;
    private View folderLayout;

    private FolderAdapter folderAdapter = new FolderAdapter();

    /**
     * Holds the loader registration, which dismiss releases so the media query stops once the
     * dialog closes.
     */
    private final MediaLoader mediaLoader;

    public GalleryChooseDialog(Context context, LoaderManager loaderManager) {
        super(context, R.style.FullScreenTheme);

        // The image loader is read from the singleton when the dialog is built, so
        // GalleryPicker.setImageLoader has to be called before construction for thumbnails to use
        // it.
        photoAdapter.setImageLoader(GalleryPicker.getInstance().getImageLoader());
        folderAdapter.setImageLoader(GalleryPicker.getInstance().getImageLoader());
        mediaLoader = new MediaLoader(context.getApplicationContext(), loaderManager, photoAdapter, folderAdapter);
        // Loading starts here rather than in onCreate, so results can reach the adapters before
        // any view exists; they appear once setupViews attaches the adapters.
        mediaLoader.load();
    }

    /**
     * Must run after setContentView, since every view here is looked up by id in the inflated
     * layout.
     */
    private void setupViews() {
        galleryView = (RecyclerView) findViewById(R.id.gallery_view);

        GridLayoutManager gridLayout = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        galleryView.setLayoutManager(gridLayout);

        photoAdapter.setOnItemClickListener(new OnItemClickListener<GalleryItem>() {
            @Override
            public void onClick(GalleryItem item, int position) {
                // Looks the item up by position in the adapter, whose contents change whenever a
                // folder is picked.
                showPreview(photoAdapter.getItem(position));
            }
        });
        galleryView.setAdapter(photoAdapter);

        setupFolderViews();

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Slides the folder panel in from below or back out, over a distance equal to the grid's
     * current height. For example, with a 1200 px grid, showing animates translationY from 1200 to
     * 0 over 300 ms, and hiding animates it from 0 to 1200. The tapped view stays disabled until
     * the animation ends, so a second tap cannot start an overlapping one; a null view means the
     * toggle came from code.
     */
    private void toggleFolderPanel(final View view) {
        if(view != null) {
            view.setEnabled(false);
        }

        // The panel counts as hidden whenever it is not VISIBLE, so both GONE and INVISIBLE lead
        // to showing it.
        final boolean showing = folderLayout.getVisibility() != View.VISIBLE;
        ObjectAnimator animator = null;
        if (showing) {
            animator = ObjectAnimator.ofFloat(folderLayout, View.TRANSLATION_Y, galleryView.getHeight(), 0);
        } else {
            animator = ObjectAnimator.ofFloat(folderLayout, View.TRANSLATION_Y, 0, galleryView.getHeight());
        }
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(view != null) {
                    view.setEnabled(true);
                }
                if (!showing) {
                    folderLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The panel becomes visible at the start so the slide-in can be seen; when hiding,
                // GONE is set only after the slide-out has finished.
                if (showing) {
                    folderLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
    }

    private void setupFolderViews() {
        folderLayout = findViewById(R.id.layout_folder);
        folderView = (RecyclerView) findViewById(R.id.folder_view);
        folderView.setLayoutManager(new LinearLayoutManager(getContext()));
        folderView.setAdapter(folderAdapter);
        folderAdapter.setOnItemClickListener(new OnItemClickListener<GalleryFolder>() {
            @Override
            public void onClick(GalleryFolder folder, int position) {
                // Picking a folder relabels the button, swaps the grid to that folder's items and
                // closes the panel.
                folderButton.setText(folder.name);
                photoAdapter.clear();
                photoAdapter.addAll(folder.getItems());

                toggleFolderPanel(null);
            }
        });

        folderButton = (TextView) findViewById(R.id.btn_select_folder);

        findViewById(R.id.select_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFolderPanel(v);
            }
        });
        findViewById(R.id.folder_holder_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFolderPanel(v);
            }
        });
    }

    /**
     * Returns without doing anything when no provider has been set on GalleryPicker or when the
     * item is null. Otherwise it shows the started notification with the caption, registers the
     * provider with the notifier, posts the item and closes the dialog without waiting; the result
     * arrives later through PostResultHandler.
     */
    private void publishItem(GalleryItem item) {
        PostRequestListener provider = GalleryPicker.getInstance().getProvider();
        if(provider == null || item == null) {
            return;
        }
        UploadNotifier.getInstance().showUploadStarted(item.extraText, item);
        UploadNotifier.getInstance().setPostListener(provider);

        ToastUtils.show(getContext(), R.string.starting_post);
        provider.postItem(item, new PostResultHandler(item));

        dismiss();
    }

    /**
     * Static, so it keeps only the item and holds no reference to the dialog, which may already be
     * dismissed when the result arrives.
     */
    static private class PostResultHandler implements UploadCallback {
        private GalleryItem item;

        public PostResultHandler(GalleryItem item) {
            this.item = item;
        }

        @Override
        public void onSuccess(JSONObject object) {
            if(item != null) {
                UploadNotifier.getInstance().showUploadSuccess(item.extraText, item);
                // On success, the item and the JSON response are broadcast on the default EventBus
                // as an UploadEvent.
                de.greenrobot.event.EventBus.getDefault().post(new UploadEvent(item, object));
            }
        }

        @Override
        public void onFailure() {
            if(item != null) {
                UploadNotifier.getInstance().showUploadFailed(item, item.extraText);
            }
        }
    }

    /**
     * Opens a preview for the tapped item; only a confirmed, non-empty caption in that dialog
     * leads to publishing.
     */
    protected void showPreview(GalleryItem item) {
        PreviewDialog previewDialog = new PreviewDialog(getContext(), item, GalleryPicker.getInstance().getImageLoader());
        previewDialog.setListener(new PreviewDialog.OnConfirmListener() {
            @Override
            public void onConfirm(GalleryItem item) {
                publishItem(item);
                dismiss();
            }
        });
        previewDialog.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(mediaLoader != null) {
            mediaLoader.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder panel, and only dismisses the dialog when the panel is
        // not visible.
        if(folderLayout != null && folderLayout.getVisibility() == View.VISIBLE) {
            toggleFolderPanel(null);
            return ;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_choose_photo_layout);

        // Applies the dialog's enter and exit animation style to its window.
        getWindow().setWindowAnimations(R.style.DialogAnimations);

        setupViews();
    }
}
