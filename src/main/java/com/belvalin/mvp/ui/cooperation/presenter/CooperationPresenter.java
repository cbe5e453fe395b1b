/*
 * Loads the media cooperation statement from two sources: the locally stored copy and a network
 * fetch. The stored copy decides whether the view first shows a loading dialog. The fetched text
 * is then passed to the view whatever its content.
 */
package com.belvalin.mvp.ui.cooperation.presenter;

import android.text.TextUtils;

import com.belvalin.callback.ResponseCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.cooperation.view.CooperationView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.UserApi;
import com.belvalin.support.LocalStore;
import com.simple.database.callback.ResultCallback2;

public class CooperationPresenter extends BasePresenter<CooperationView> {
    UserApi statementApi = ApiFactory.newUserApi();

    public void loadStatement() {
        //加载媒体的合作声明内容
        LocalStore.loadMediaStatement(new ResultCallback2<String>() {
            @Override
            public void onResult(String statement) {
                // An empty stored copy means there is nothing to show yet, so the view gets the
                // loading state instead.
                if (TextUtils.isEmpty(statement)) {
                    if (getView() != null) {
                        getView().showLoading();
                    }
                } else {
                    if (getView() != null) {
                        getView().showStatement(statement);
                    }
                }
            }
        });

        statementApi.fetchMediaStatement(new ResponseCallback<String>() {
            @Override
            public void onComplete(ApiResult result, String statement) {
                if (getView() != null) {
                    getView().showStatement(statement);
                }
            }
        });
    }


}
