/*
 * Records and looks up when a category was last refreshed, keyed by language and category name,
 * through an AsyncDao over the storage-layer CateRefreshDao. Both methods read the current
 * language from LanguageManager, so a saved time is found only while the same language is active.
 */
package com.belvalin.db.dao;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.CateRefresh;
import com.belvalin.host.LanguageManager;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.async.AsyncDao;

import java.util.List;

public class CateRefreshDao extends BaseDao<CateRefresh> {

    public CateRefreshDao() {
        dao = AsyncDao.create(com.belvalin.storage.CateRefreshDao.class);
    }

    public void saveRefresh(String category) {
        CateRefresh refresh = new CateRefresh();
        refresh.cateName = category;
        refresh.lang = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());
        // Wall-clock time in milliseconds at the moment of saving.
        refresh.lastRefresh = System.currentTimeMillis();
        dao.insert(refresh);
    }

    public void queryRefreshTime(final String category, final ResultCallback2<Long> callback) {
        String lang = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());
        dao.queryList("lang = ? and cate_name = ?", new String[]{lang, category}, new ResultCallback2<List<CateRefresh>>() {
            @Override
            public void onResult(List<CateRefresh> result) {
                // -1 means no stored refresh for this language and category. When several rows
                // match, the first row returned is used.
                long time = -1;
                if (CollectionUtils.isNotEmpty(result)) {
                    time = result.get(0).lastRefresh;
                }

                if(null != callback) {
                    callback.onResult(time);
                }
            }
        });
    }
}
