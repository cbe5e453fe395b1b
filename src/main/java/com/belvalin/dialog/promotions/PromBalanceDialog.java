/*
 * Shows the fb and device balances from a server JSON object and lets the user pick one to
 * withdraw. The dialog is the view of a PromBalancePresenter: the withdraw button calls submit
 * with the fb radio's selected state, and the presenter answers through showFailure or
 * onWithdrawSuccess. Back presses and outside touches do not close it. A successful withdrawal
 * posts a navigation event, sets the flag that isWithdrawn reports, and dismisses, and every
 * dismissal detaches the presenter.
 */
package com.belvalin.dialog.promotions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.utils.ToastUtils;
import com.belvalin.account.UserManager2;
import com.belvalin.bus.events.NavigationEvent;
import com.belvalin.dialog.base.BaseDialog;
import com.belvalin.R;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * cash out dialog that show the user's balance
 */
public class PromBalanceDialog extends BaseDialog implements PromBalanceView {
    private TextView deviceUserInfoTv;
    private TextView deviceCashInfoTv;
    private ImageView deviceRadioImage;

    private TextView fbUserInfoTv;
    private TextView fbCashInfoTv;
    private ImageView fbRadioImage;
    private View divideLine;
    private View fbInfoLayout;
    private PromBalancePresenter presenter = new PromBalancePresenter();
    private JSONObject info;
    /**
     * Set only by a successful withdrawal, so callers can tell afterwards whether the dialog
     * closed for that reason.
     */
    private boolean withdrawn = false;

    public PromBalanceDialog(Context context, JSONObject info) {
        super(context, R.style.share_dialog_style);
        this.info = info;
        initViews();
        setCanceledOnTouchOutside(false);
        presenter.attach(context, this);
    }

    /**
     * Only the fb image's selected state changes, and it alone records the choice that withdraw
     * reads; the device image just swaps drawables.
     */
    private void updateRadioSelection(boolean isFb) {
        if (isFb) {
            fbRadioImage.setImageResource(R.drawable.check_or_selected);
            fbRadioImage.setSelected(true);
            deviceRadioImage.setImageResource(R.drawable.radio_button_normal);
        } else {
            fbRadioImage.setImageResource(R.drawable.radio_button_normal);
            fbRadioImage.setSelected(false);
            deviceRadioImage.setImageResource(R.drawable.check_or_selected);
        }
    }

    private void initViews() {
        setContentView(R.layout.promotion_balance_dialog);
        deviceUserInfoTv = (TextView) findViewById(R.id.device_user_info_tv);
        deviceCashInfoTv = (TextView) findViewById(R.id.device_cash_info_tv);
        deviceRadioImage = (ImageView) findViewById(R.id.device_radio_imageview);

        fbUserInfoTv = (TextView) findViewById(R.id.fb_user_info_tv);
        fbCashInfoTv = (TextView) findViewById(R.id.fb_cash_info_tv);
        fbRadioImage = (ImageView) findViewById(R.id.fb_radio_imageview);

        divideLine = findViewById(R.id.prom_divide_line_view);
        fbInfoLayout = findViewById(R.id.fb_info_layout);

        fbInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRadioSelection(true);
            }
        });

        findViewById(R.id.device_info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRadioSelection(false);
            }
        });
        findViewById(R.id.withdraw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //submit to server for cash out
                presenter.submit(fbRadioImage.isSelected());
            }
        });

        bindData();
    }

    private void bindData() {
        // Null info leaves all texts and both radio drawables as the layout defines them.
        if (info == null) {
            return;
        }

        float fbRevenue = PromBalancePresenter.optValue(info, "fb", "revenue");
        float fbCoins = PromBalancePresenter.optValue(info, "fb", "coins");

        float deviceRevenue = PromBalancePresenter.optValue(info, "device", "revenue");
        float deviceCoins = PromBalancePresenter.optValue(info, "device", "coins");

        boolean defaultSelect = false;
        // An fb account with no revenue and no coins is hidden along with its divider, and
        // defaultSelect stays false, so the device account is chosen.
        if (fbRevenue == 0 && fbCoins == 0) {
            fbInfoLayout.setVisibility(View.GONE);
            divideLine.setVisibility(View.GONE);
        } else {
            // This reads the current user's name from UserManager2, so a user must be present
            // whenever fb values are non-zero.
            fbUserInfoTv.setText(getContext().getString(R.string.fb_account) + ": " + UserManager2.getInstance().getUser().name);
            fbCashInfoTv.setText(R.string.balance);
            fbCashInfoTv.append(": \u20B9" + fbRevenue + "\n");
            fbCashInfoTv.append(getContext().getString(R.string.coins) + ": " + fbCoins);

            // Preselects the account that holds more; for example, fb with 10 revenue and 500
            // coins counts as 12 against device with 11 and 0, so fb is chosen.
            defaultSelect = PromBalancePresenter.isFbAccountRichMore(fbRevenue, fbCoins, deviceRevenue, deviceCoins);
        }
        updateRadioSelection(defaultSelect);

        // Once info is present, the device row is filled even when it holds zero.
        deviceUserInfoTv.setText(R.string.anony_account);
        deviceCashInfoTv.setText(R.string.balance);
        deviceCashInfoTv.append(": \u20B9" + deviceRevenue + "\n");
        deviceCashInfoTv.append(getContext().getString(R.string.coins) + ": " + deviceCoins);
    }

    @Override
    public void onBackPressed() {
        //the back key does not close this dialog
    }

    @Override
    public void showFailure() {
        ToastUtils.show(getContext(), R.string.failed);
    }

    @Override
    public void onWithdrawSuccess() {
        withdrawn = true;
        EventBus.getDefault().post(NavigationEvent.withdrawDone());
        dismiss();
    }

    public boolean isWithdrawn() {
        return withdrawn;
    }

    @Override
    public void dismiss() {
        // Detaching here also dismisses any loading dialog the presenter still shows.
        presenter.detach();
        super.dismiss();
    }
}
