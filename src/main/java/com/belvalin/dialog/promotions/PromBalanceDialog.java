package com.belvalin.dialog.promotions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.utils.ToastUtils;
import com.belvalin.account.UserManager2;
import com.belvalin.core.events.NavigationEvent;
import com.belvalin.dialog.base.BaseDialog;
import com.belvalin.resources.AppResources;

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
    private boolean withdrawn = false;

    /**
     * Views are built and bound before the presenter is attached with this dialog as its view.
     */
    public PromBalanceDialog(Context context, JSONObject info) {
        super(context, AppResources.StyleRes.share_dialog_style);
        this.info = info;
        initViews();
        // Together with the empty onBackPressed, this keeps the dialog open until something calls
        // dismiss.
        setCanceledOnTouchOutside(false);
        presenter.attach(context, this);
    }

    /**
     * Only fbRadioImage carries the selected flag, and the withdraw button reads it to choose "fb"
     * or "device".
     */
    private void updateRadioSelection(boolean isFb) {
        if (isFb) {
            fbRadioImage.setImageResource(AppResources.DrawableRes.check_or_selected);
            fbRadioImage.setSelected(true);
            deviceRadioImage.setImageResource(AppResources.DrawableRes.radio_button_normal);
        } else {
            fbRadioImage.setImageResource(AppResources.DrawableRes.radio_button_normal);
            fbRadioImage.setSelected(false);
            deviceRadioImage.setImageResource(AppResources.DrawableRes.check_or_selected);
        }
    }

    private void initViews() {
        setContentView(AppResources.LayoutRes.promotion_balance_dialog);
        deviceUserInfoTv = (TextView) findViewById(AppResources.IdRes.device_user_info_tv);
        deviceCashInfoTv = (TextView) findViewById(AppResources.IdRes.device_cash_info_tv);
        deviceRadioImage = (ImageView) findViewById(AppResources.IdRes.device_radio_imageview);

        fbUserInfoTv = (TextView) findViewById(AppResources.IdRes.fb_user_info_tv);
        fbCashInfoTv = (TextView) findViewById(AppResources.IdRes.fb_cash_info_tv);
        fbRadioImage = (ImageView) findViewById(AppResources.IdRes.fb_radio_imageview);

        divideLine = findViewById(AppResources.IdRes.prom_divide_line_view);
        fbInfoLayout = findViewById(AppResources.IdRes.fb_info_layout);

        fbInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRadioSelection(true);
            }
        });

        findViewById(AppResources.IdRes.device_info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRadioSelection(false);
            }
        });
        // The fb radio's selected flag decides which account is withdrawn.
        findViewById(AppResources.IdRes.withdraw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //submit to server for cash out
                presenter.submit(fbRadioImage.isSelected());
            }
        });

        bindData();
    }

    /**
     * With null info, no selection is applied, so fb is unselected and a withdraw goes to the
     * device account.
     */
    private void bindData() {
        if (info == null) {
            return;
        }

        float fbRevenue = PromBalancePresenter.optValue(info, "fb", "revenue");
        float fbCoins = PromBalancePresenter.optValue(info, "fb", "coins");

        float deviceRevenue = PromBalancePresenter.optValue(info, "device", "revenue");
        float deviceCoins = PromBalancePresenter.optValue(info, "device", "coins");

        boolean defaultSelect = false;
        // When the fb account has no revenue and no coins, its section is hidden and the device
        // account stays selected.
        if (fbRevenue == 0 && fbCoins == 0) {
            fbInfoLayout.setVisibility(View.GONE);
            divideLine.setVisibility(View.GONE);
        } else {
            fbUserInfoTv.setText(getContext().getString(AppResources.StringRes.fb_account) + ": " + UserManager2.getInstance().getUser().name);
            fbCashInfoTv.setText(AppResources.StringRes.balance);
            // Values print as floats, so 100 coins shows as "100.0".
            fbCashInfoTv.append(": \u20B9" + fbRevenue + "\n");
            fbCashInfoTv.append(getContext().getString(AppResources.StringRes.coins) + ": " + fbCoins);

            // The account holding more money is preselected, using the 250-coins-per-unit rule.
            defaultSelect = PromBalancePresenter.isFbAccountRichMore(fbRevenue, fbCoins, deviceRevenue, deviceCoins);
        }
        updateRadioSelection(defaultSelect);

        deviceUserInfoTv.setText(AppResources.StringRes.anony_account);
        deviceCashInfoTv.setText(AppResources.StringRes.balance);
        deviceCashInfoTv.append(": \u20B9" + deviceRevenue + "\n");
        deviceCashInfoTv.append(getContext().getString(AppResources.StringRes.coins) + ": " + deviceCoins);
    }

    @Override
    public void onBackPressed() {
        //the back key does not close this dialog
    }

    @Override
    public void showFailure() {
        ToastUtils.show(getContext(), AppResources.StringRes.failed);
    }

    /**
     * The flag is set before dismiss, so dismiss listeners see isWithdrawn() as true.
     */
    @Override
    public void onWithdrawSuccess() {
        withdrawn = true;
        EventBus.getDefault().post(NavigationEvent.withdrawDone());
        dismiss();
    }

    public boolean isWithdrawn() {
        return withdrawn;
    }

    /**
     * Detaching the presenter also dismisses its progress dialog.
     */
    @Override
    public void dismiss() {
        presenter.detach();
        super.dismiss();
    }
}
