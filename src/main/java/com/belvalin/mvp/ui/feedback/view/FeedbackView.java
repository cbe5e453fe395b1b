/*
 * Callbacks the feedback presenter drives on its view: loading start, the uploaded-image reply and
 * the submit outcome.
 */
package com.belvalin.mvp.ui.feedback.view;

import com.simple.mvp.BaseView;

import org.json.JSONObject;

public interface FeedbackView extends BaseView{
    void showLoading();

    void onImageUploaded(JSONObject jsonObject);

    void onFeedbackFailed();

    void onFeedbackSuccess();
}
