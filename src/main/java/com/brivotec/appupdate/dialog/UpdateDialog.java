/*
 * Full-screen dialog whose update image is both the picture and the button that starts the update,
 * with a progress area for an APK download. Views are bound in onCreate, so resetProgress,
 * showTotalSize and setProgress work only after the dialog has been created; before that their
 * view fields are null.
 */
package com.brivotec.appupdate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivotec.appupdate.R2;

public class UpdateDialog extends Dialog {
    private Bitmap bitmap;
    private View.OnClickListener clickListener;

    private ViewGroup progressLayout;
    private TextView statusText, sizeText, progressText;
    private ProgressBar progressBar;

    public UpdateDialog(Context context, Bitmap bitmap) {
        super(context, R2.Style.app_update_dialog_style);
        this.bitmap = bitmap;
    }

    public UpdateDialog setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Used when a download fails; showTotalSize(0) clears the size but makes the layout visible,
     * which is why the last step hides it again.
     */
    public void resetProgress() {
        showTotalSize(0);
        progressBar.setProgress(0);
        progressText.setText("");
        progressLayout.setVisibility(View.GONE);
    }

    public void showTotalSize(int totalSize) {
        if (totalSize > 0) {
            // totalSize / 1024 is integer division before the float divide, so 3,500,000 bytes
            // becomes 3417, then 3417 / 1024f ≈ 3.337, shown as 3.34M; String.format uses the
            // default locale's decimal separator.
            sizeText.setText(String.format("%.2fM", totalSize / 1024 / 1024f));
        } else {
            sizeText.setText("");
        }
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
        // At 100 or more the status text switches to the downloaded string; resetProgress does not
        // switch it back.
        if (progress >= 100) {
            statusText.setText(R2.Strings.app_update_downloaded);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Width and height are set to MATCH_PARENT on attach so the window fills the screen
        // instead of wrapping its content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.Layout2.app_update_dialog);
        ImageView imageView = findViewById(R2.Id.update_imageview);
        imageView.setImageBitmap(bitmap);
        // clickListener is read only here, so a listener set after the dialog is created is not
        // applied.
        imageView.setOnClickListener(clickListener);

        progressLayout = findViewById(R2.Id.progress_layout);
        statusText = findViewById(R2.Id.download_status_tv);
        sizeText = findViewById(R2.Id.total_size_tv);
        progressBar = findViewById(R2.Id.progress_bar);
        progressText = findViewById(R2.Id.progress_tv);
    }
}
