package com.belvalin.mvp.ui.cooperation;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivotec.utils.ToastUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.cooperation.model.PartnershipInfo;
import com.belvalin.mvp.ui.cooperation.presenter.PartnerShipPresenter;
import com.belvalin.mvp.ui.cooperation.view.PartnershipView;
import com.belvalin.res.R;
import com.belvalin.support.Validators;

public class PartnershipActivity extends BaseActionBarActivity implements PartnershipView {

    private EditText websiteInput;
    private TextView websiteError;
    private EditText phoneInput;
    private EditText whatsappInput;
    private TextView emailError;
    private EditText emailInput;
    private TextView submitButton;

    private int partnershipType;
    private ProgressDialog progressDialog;
    /**
     * Created with the activity, attached in initExtras and detached in onDestroy.
     */
    private PartnerShipPresenter presenter = new PartnerShipPresenter();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_partner_ship;
    }

    @Override
    protected void initExtras() {
        // Defaults to 0, the cooperation form, when the extra is missing.
        partnershipType = getIntent().getIntExtra("type_cooperation", 0);
        presenter.attach(this, this);
        setToolbarTitle();
        setTipText();
        websiteInput = findViewByIdAndCast(R.id.et_cooperation_web);
        emailInput = findViewByIdAndCast(R.id.et_cooperation_mail);
        whatsappInput = findViewByIdAndCast(R.id.et_cooperation_whatsapp);
        phoneInput = findViewByIdAndCast(R.id.et_cooperation_phone);
        // The watchers read websiteError, emailError and submitButton, which are assigned just
        // below, so they must not fire before initExtras finishes.
        websiteInput.addTextChangedListener(websiteWatcher);
        emailInput.addTextChangedListener(emailWatcher);
        websiteError = findViewByIdAndCast(R.id.tv_cooperation_web_error);
        emailError = findViewByIdAndCast(R.id.tv_cooperation_email_error);

        submitButton = findViewByIdAndCast(R.id.btn_cooperation_send);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }


    /**
     * On each website edit, recomputes the submit state; if the error label is visible, it hides
     * the label and restores the normal input background.
     */
    TextWatcher websiteWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
            if (websiteError.isShown()) {
                websiteError.setVisibility(View.GONE);
                websiteInput.setBackgroundResource(R.drawable.bg_report_input_normal);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Same behaviour as websiteWatcher, for the email field and its error label.
     */
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
            if (emailError.isShown()) {
                emailError.setVisibility(View.GONE);
                emailInput.setBackgroundResource(R.drawable.bg_report_input_normal);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setToolbarTitle() {
        TextView title = findViewByIdAndCast(R.id.toolbar_title);
        title.setText(partnershipType == 0 ? R.string.coopration : R.string.copyright_issues);
    }

    private void setTipText() {
        TextView tips = findViewByIdAndCast(R.id.tv_tips);
        tips.setText(partnershipType == 0 ? R.string.tip_partnership : R.string.tip_copyright_issues);
    }

    @Override
    protected void onDestroy() {
        websiteInput.removeTextChangedListener(websiteWatcher);
        emailInput.removeTextChangedListener(emailWatcher);
        presenter.detach();
        super.onDestroy();
    }

    /**
     * Validation stops at the first bad field: an invalid website is reported before the email is
     * checked, so both errors never show at once.
     */
    private void onSubmit() {
        String website = getText(websiteInput);
        if (!Validators.isUrl(website)) {
            showWebsiteError();
            return;
        }
        String email = getText(emailInput);
        if (!Validators.isEmail(email)) {
            showEmailError();
            return;
        }

        // Phone and WhatsApp are not validated and may be empty; buildContent leaves out empty
        // ones.
        String phone = getText(phoneInput);
        String whatsapp = getText(whatsappInput);
        PartnershipInfo info = PartnershipInfo.create();
        info.website = website;
        info.email = email;
        info.phone = phone;
        info.whatsapp = whatsapp;

        submitByType(info);
    }

    /**
     * 区分版权问题还是合作
     */
    private void submitByType(PartnershipInfo info) {
        if (partnershipType == 0) {
            presenter.commitMediaInfo(info);
        } else if (partnershipType == 1) {
            presenter.commitIssuesInfo(info);
        }
    }

    /**
     * Trims surrounding whitespace, so input made only of spaces counts as empty for
     * updateSubmitState and is sent trimmed.
     */
    private String getText(TextView view) {
        return view.getText().toString().trim();
    }

    private void updateSubmitState() {
        String website = getText(websiteInput);
        String email = getText(emailInput);
        // Example: website "a.com" with email "   " trims to an empty email, so the button is
        // disabled.
        submitButton.setEnabled((!TextUtils.isEmpty(website) && !TextUtils.isEmpty(email)));
    }

    /**
     * 显示邮箱错误
     */
    private void showEmailError() {
        // The error look stays until the next edit of this field, when emailWatcher resets it.
        emailInput.setBackgroundResource(R.drawable.bg_report_input_error);
        emailError.setVisibility(View.VISIBLE);
        ToastUtils.show(this, getString(R.string.invalid_email));
    }

    /**
     * 显示网址错误
     */
    private void showWebsiteError() {
        websiteInput.setBackgroundResource(R.drawable.bg_report_input_error);
        websiteError.setVisibility(View.VISIBLE);
        ToastUtils.show(this, getString(R.string.invalid_website));
    }

    @Override
    public void showLoading() {
        // Unlike the statement screen's dialog, this one keeps ProgressDialog's default of being
        // cancelable.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.feedback_sending));
        progressDialog.show();
    }

    /**
     * 成功
     */
    @Override
    public void onSendSuccess() {
        // The dialog comes from showLoading, which the presenter calls before each submission.
        progressDialog.dismiss();
        // Uses the application context, because this activity finishes shortly after the toast is
        // shown.
        ToastUtils.show(BelvaLinApp.getInstance(), R.string.success_to_send);
        // Closes the screen 2000 ms later so the success toast can be read; posting through a view
        // runs finish on the UI thread.
        submitButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    public void onSendFailed() {
        // The form keeps its contents, so the user can submit again.
        progressDialog.dismiss();
        ToastUtils.show(this, R.string.failed_to_send);
    }
}
