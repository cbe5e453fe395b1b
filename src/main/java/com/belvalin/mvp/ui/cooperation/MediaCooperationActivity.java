/*
 * Shows the media cooperation screen. On setup it wires two buttons that open PartnershipActivity
 * and asks CooperationPresenter for the statement text. The presenter calls showLoading when no
 * stored statement exists, and showStatement with stored or fetched text. showStatement closes any
 * open dialog and renders the text as HTML.
 */
package com.belvalin.mvp.ui.cooperation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.cooperation.presenter.CooperationPresenter;
import com.belvalin.mvp.ui.cooperation.view.CooperationView;
import com.belvalin.res.R;

public class MediaCooperationActivity extends BaseActionBarActivity implements CooperationView {

    private ProgressDialog progressDialog;
    private CooperationPresenter presenter;
    private TextView statementView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_coopration;
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        initTitle();
        initClickListeners();
        // Must be assigned before loadStatement, because the presenter's callbacks write into this
        // view.
        statementView = findViewByIdAndCast(R.id.tv_statement_content);
        presenter = new CooperationPresenter();
        presenter.attach(this, this);
        presenter.loadStatement();
    }

    @Override
    protected void onDestroy() {
        // Detaching first stops presenter callbacks from reaching this activity once it is gone,
        // and the dialog is closed so it does not outlive the screen.
        presenter.detach();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 加载中
     */
    @Override
    public void showLoading() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so it stays until showStatement dismisses it or the activity is
        // destroyed.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    private void initTitle() {
        TextView toolbarTitle = findViewByIdAndCast(R.id.toolbar_title);
        toolbarTitle.setText(R.string.media_at_bloggers);
    }

    /**
     * 点击事件
     */
    private void initClickListeners() {
        findViewById(R.id.cooperation_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaCooperationActivity.this, PartnershipActivity.class);
                // Type 0 makes PartnershipActivity show the cooperation texts and submit through
                // commitMediaInfo.
                intent.putExtra("type_cooperation", 0);
                startActivity(intent);
            }
        });
        findViewById(R.id.complaint_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaCooperationActivity.this, PartnershipActivity.class);
                intent.putExtra("type_cooperation", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showStatement(String statement) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Empty or null text leaves the earlier content in place, but the dialog has already been
        // closed above.
        if (!TextUtils.isEmpty(statement)) {
            statementView.setText(Html.fromHtml(statement));
        }
    }
}
