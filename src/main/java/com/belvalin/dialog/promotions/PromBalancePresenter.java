/*
 * Holds the balance logic for PromBalanceDialog. Static helpers read and compare account values
 * from the server JSON, and submit sends a withdrawal through PromotionApi behind a progress
 * dialog, then reports the outcome to the attached view.
 */
package com.belvalin.dialog.promotions;

import android.app.ProgressDialog;

import com.belvalin.callback.BooleanCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.ApiResult;
import com.belvalin.api.PromotionApi;

import org.json.JSONObject;

public class PromBalancePresenter extends BasePresenter<PromBalanceView> {
    ProgressDialog progressDialog;
    PromotionApi requestClient = new PromotionApi();

    public static boolean isFbAccountRichMore(float fbRevenue, float fbCoins,
                                              float deviceRevenue, float deviceCoins) {
        // Coins count as one 250th of a revenue unit, so 500 coins add 2.
        float fbMoney = fbRevenue + fbCoins / 250;
        float deviceMoney = deviceRevenue + deviceCoins / 250;
        // Equal totals favour fb; otherwise fb wins only when it is ahead by at least 0.001.
        if (fbMoney == deviceMoney) {
            return true;
        }

        return fbMoney - deviceMoney >= 0.001f;
    }

    public static float optValue(JSONObject jsonObject, String id, String key) {
        // A missing object or key reads as 0.
        JSONObject obj = jsonObject.optJSONObject(id);
        if (obj != null) {
            return (float) obj.optDouble(key, 0);
        }
        return 0;
    }

    public static boolean shouldShowAccountDialog(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        float deviceRevenue = optValue(jsonObject, "device", "revenue");
        // Coins are truncated to int, so a fractional count below 1 counts as none.
        int deviceCoins = (int) optValue(jsonObject, "device", "coins");

        if (deviceRevenue == 0 && deviceCoins == 0) {
            return false;
        }

        // For example, revenue 30 with no coins gives false, while any coins or revenue above 50
        // gives true.
        return deviceRevenue > 50 || deviceCoins != 0;
    }

    @Override
    public void detach() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.detach();
    }

    public void submit(boolean isFbAccount) {
        if (!isAttached()) {
            return;
        }
        //show loading
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The callback dismisses this local dialog rather than the field, so it closes the dialog
        // its own request opened.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        progressDialog = dialog;
        dialog.show();

        String type = isFbAccount ? "fb" : "device";

        requestClient.withdraw(type, new BooleanCallback() {
            @Override
            public void onComplete(ApiResult apiResult, Boolean callbackOk) {
                dialog.dismiss();

                // A view detached before the reply arrives gets no callback, and a null result
                // counts as failure.
                if (getView() != null) {
                    if (callbackOk != null && callbackOk) {
                        getView().onWithdrawSuccess();
                    } else {
                        getView().showFailure();
                    }
                }
            }
        });
    }
}
