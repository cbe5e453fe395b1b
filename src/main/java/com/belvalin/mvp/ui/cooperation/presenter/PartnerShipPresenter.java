/*
 * Submits a partnership form to the feedback API, flattening website, WhatsApp and phone into one
 * text field and sending the email separately. Each public method shows loading, calls its own
 * endpoint and maps the boolean result onto onSendSuccess or onSendFailed.
 */
package com.belvalin.mvp.ui.cooperation.presenter;

import android.text.TextUtils;

import com.belvalin.callback.BooleanCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.cooperation.model.PartnershipInfo;
import com.belvalin.mvp.ui.cooperation.view.PartnershipView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedbackApi;

public class PartnerShipPresenter extends BasePresenter<PartnershipView> {
    FeedbackApi api = ApiFactory.newFeedbackApi();

    /**
     * Example: website "a.com", whatsapp "" and phone "123" give "website:a.com,phone:123"; the
     * website always comes first, and empty extras are skipped.
     */
    private String buildContent(PartnershipInfo info) {
        StringBuilder builder = new StringBuilder();
        builder.append("website:");
        builder.append(info.website);

        if (!TextUtils.isEmpty(info.whatsapp)) {
            builder.append(",whatsapp:");
            builder.append(info.whatsapp);
        }
        if (!TextUtils.isEmpty(info.phone)) {
            builder.append(",phone:");
            builder.append(info.phone);
        }
        return builder.toString();
    }

    /**
     * 版权问题
     */
    public void commitIssuesInfo(PartnershipInfo info) {
        if (getView() != null) {
            getView().showLoading();
        }
        api.submitMediaFeedback(buildContent(info),info.email,new BooleanCallback() {
            @Override
            public void onComplete(ApiResult apiResult, Boolean succ) {
                // A detached view means the activity is gone, so the result is dropped.
                if (getView() == null) {
                    return;
                }
                if (succ != null && succ) {
                    getView().onSendSuccess();
                } else if (apiResult != null) {
                    getView().onSendFailed();
                }
            }
        });
    }

    public void commitMediaInfo(PartnershipInfo info) {
        if (getView() != null) {
            getView().showLoading();
        }
        // Same flow as commitIssuesInfo, but for cooperation requests (type 0).
        api.submitMediaCooperation(buildContent(info), info.email, new BooleanCallback() {
            @Override
            public void onComplete(ApiResult apiResult, Boolean succ) {
                if (getView() == null) {
                    return;
                }
                if (succ != null && succ) {
                    getView().onSendSuccess();
                } else if (apiResult != null) {
                    getView().onSendFailed();
                }
            }
        });
    }
}
