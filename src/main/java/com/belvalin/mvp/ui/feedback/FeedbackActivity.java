package com.belvalin.mvp.ui.feedback;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.beans.ContentInfo;
import com.belvalin.config.FeedbackConfig;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.feedback.presenter.FeedbackPresenter;
import com.belvalin.mvp.ui.feedback.view.FeedbackView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feedback form: the message, how to reach the user (kept for next time) and an optional
 * screenshot picked from the gallery, uploaded before the form is sent.
 */
public class FeedbackActivity extends BaseActionBarActivity implements FeedbackView {
    private static final int REQUEST_PICK_IMAGE = 1;

    private final FeedbackPresenter presenter = new FeedbackPresenter();
    private final JSONArray images = new JSONArray();
    private EditText contentView;
    private EditText contactView;
    private TextView imageCountView;
    private ProgressBar loadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        presenter.attach(this, this);
        contentView = findViewByIdAndCast(R.id.feedback_content_et);
        contactView = findViewByIdAndCast(R.id.feedback_contact_et);
        imageCountView = findViewByIdAndCast(R.id.feedback_image_count_tv);
        loadingView = findViewByIdAndCast(R.id.loading_progress);
        contactView.setText(FeedbackConfig.getInstance().getContact());

        findViewByIdAndCast(R.id.feedback_add_image_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        findViewByIdAndCast(R.id.feedback_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * An empty message is not sent. The contact is saved for the next form.
     */
    private void submit() {
        String content = contentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            contentView.requestFocus();
            return;
        }
        String contact = contactView.getText().toString().trim();
        String contactType = TextUtils.isEmpty(FeedbackConfig.getInstance().getContactType())
                ? "email" : FeedbackConfig.getInstance().getContactType();
        FeedbackConfig.getInstance().saveContact(contact);
        FeedbackConfig.getInstance().saveContactType(contactType);

        ContentInfo info = ContentInfo.create();
        info.title = content;
        info.image = contactType;
        info.summary = contact;
        info.url = "feedback";
        info.items = images;
        presenter.submitFeedback(info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            String path = queryImagePath(data.getData());
            if (!TextUtils.isEmpty(path)) {
                presenter.handleImage(path);
            }
        }
    }

    private String queryImagePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The uploaded picture joins the images sent with the form.
     */
    @Override
    public void onImageUploaded(JSONObject jsonObject) {
        loadingView.setVisibility(View.GONE);
        if (jsonObject != null) {
            images.put(jsonObject);
            imageCountView.setText(String.valueOf(images.length()));
        }
    }

    @Override
    public void onFeedbackFailed() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onFeedbackSuccess() {
        loadingView.setVisibility(View.GONE);
        finish();
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
