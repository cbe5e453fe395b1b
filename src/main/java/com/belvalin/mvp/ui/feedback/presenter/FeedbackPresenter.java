/*
 * Decodes an image file off the main thread, compresses it and uploads the bytes, then hands the
 * server's JSON reply to the attached view. It also submits feedback content and reports the
 * outcome through toasts and view callbacks. handleImage runs an AsyncTask: the background step
 * decodes and compresses, and onPostExecute on the main thread starts uploadImage. When decoding
 * yields nothing, the upload is skipped. Network callbacks re-check getView() because the view can
 * detach while a request is in flight.
 */
package com.belvalin.mvp.ui.feedback.presenter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brivotec.utils.BitmapUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.image.ImageUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ContentInfo;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.feedback.view.FeedbackView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedbackApi;
import com.belvalin.R;

import org.json.JSONObject;

public class FeedbackPresenter extends BasePresenter<FeedbackView> {
    /**
     * One API instance per presenter, shared by the image upload and the feedback submit.
     */
    private FeedbackApi feedbackApi = ApiFactory.newFeedbackApi();

    private void uploadImage(byte[] buffer) {
        feedbackApi.uploadImage(buffer, new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(ApiResult result, JSONObject jsonObject) {
                // The reply can arrive after the view detached, so a missing view drops the
                // result.
                if (getView() == null) {
                    return;
                }
                getView().onImageUploaded(jsonObject);
            }
        });
    }

    /**
     * The view must be attached when this is called, because onPreExecute calls showLoading
     * without a null check.
     */
    public void handleImage(final String path) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets decoding run in parallel instead of
        // queuing behind other AsyncTasks on the default serial executor.
        new AsyncTask<Void, Void, byte[]>() {

            @Override
            protected void onPreExecute() {
                getView().showLoading();
            }

            @Override
            protected byte[] doInBackground(Void... params) {
                Bitmap bitmap = BitmapUtils.decodeBitmap(path, 4);
                byte[] bytes = null;
                if (bitmap != null) {
                    bytes = ImageUtils.compressToBytes(bitmap);
                }

                // Null when the bitmap could not be decoded; onPostExecute receives this value on
                // the main thread.
                return bytes;
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                if (bytes != null) {
                    uploadImage(bytes);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void submitFeedback(ContentInfo contentInfo) {
        // Called on the view before the request starts, so the view must be attached at call time.
        getView().showLoading();
        feedbackApi.submitFeedback(contentInfo, new BooleanCallback() {
            @Override
            public void onResult(ApiResult result, Boolean success) {
                // success is a boxed Boolean and may be null. A null value counts as failure. The
                // view may have detached; the success toast still shows.
                if (success != null && success) {
                    ToastUtils.showToast(BelvaLinApp.getInstance(), R.string.feedback_tips);
                    if (getView() != null) {
                        getView().onFeedbackSuccess();
                    }
                }else if(result != null && getView() != null){
                    // Failure is reported only when a result object exists and the view is still
                    // attached; otherwise nothing is shown and the loading state is left to the
                    // view.
                    getView().onFeedbackFailed();
                    ToastUtils.showToast(getContext(), R.string.feedback_send_failed);
                }
            }
        });
    }
}
