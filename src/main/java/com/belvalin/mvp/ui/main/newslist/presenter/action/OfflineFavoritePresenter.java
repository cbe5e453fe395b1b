/*
 * Stores favorite and unfavorite actions made offline as JSON drafts and later sends them to the
 * favorite API. saveDraft turns a read record into a draft with an action, fresh_id and
 * ext_params. reSendFavoriteDraft loads every draft and sends each one by its action. A draft is
 * deleted when its request succeeds, and a draft with an unknown action is deleted without being
 * sent.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FavoriteApi;
import com.belvalin.storage.FavDraftDao;
import com.simple.database.callback.ResultCallback2;
import com.simple.database.dao.async.AsyncDao;
import com.simple.mvp.BaseView;

import java.util.List;

import org.json.JSONObject;

public class OfflineFavoritePresenter extends BasePresenter<BaseView> {
    protected static FavoriteApi favRepository = ApiFactory.newFavoriteApi();
    /**
     * Static, so every instance shares one draft table.
     */
    protected static AsyncDao<JSONObject> offlineStore = AsyncDao.create(FavDraftDao.class);

    private void replayDrafts(List<JSONObject> jsons) {
        for (JSONObject draft : jsons) {
            // Only the exact strings fav and unfav are sent; a draft with any other or no action
            // is deleted straight away.
            if (draft.optString("action").equals("fav")) {
                sendFavorite(draft);
            } else if (draft.optString("action").equals("unfav")) {
                sendUnfavorite(draft);
            } else {
                deleteDraft(draft);
            }
        }
    }

    private void sendFavorite(final JSONObject draft) {
        String freshId = draft.optString("fresh_id");
        String source = draft.optString("ext_params");
        // The draft itself goes out as the request payload, together with fresh_id and ext_params.
        favRepository.postFavoriteRecord(freshId, source, draft,
                null, new BooleanCallback() {
                    @Override
                    public void onComplete(ApiResult apiResult, Boolean result) {
                        // Deleted only when the send succeeds, so a failed send is retried on the
                        // next replay.
                        if (Boolean.TRUE.equals(result)) {
                            deleteDraft(draft);
                        }
                    }
                });
    }

    private void sendUnfavorite(final JSONObject draft) {
        String articleId = draft.optString("article_id");
        String contentType = draft.optString("article_type");
        String freshId = draft.optString("fresh_id");
        String source = draft.optString("ext_params");

        favRepository.deleteFavorite(articleId, freshId, source, contentType,
                null, new BooleanCallback() {
                    @Override
                    public void onComplete(ApiResult apiResult, Boolean result) {
                        if (Boolean.TRUE.equals(result)) {
                            deleteDraft(draft);
                        }
                        // The local favorite row for the article is deleted whether or not the
                        // request succeeded.
                        NewsItemStore.getDao().deleteById(draft.optString("article_id"));
                    }
                });
    }

    /**
     * Deletes by news_id, so every draft stored for that article is removed, not only the one just
     * sent.
     */
    private void deleteDraft(JSONObject json) {
        String newsId = json.optString("article_id");
        offlineStore.delete("news_id=?", new String[]{newsId});
    }

    protected void saveDraft(NewsReadRecord readRecord, String action) {
        JSONObject draft = FavoriteApi.recordToJson(readRecord);
        // If a put fails, the error is only printed and the draft is still inserted without the
        // remaining fields.
        try {
            draft.put("action", action);
            draft.put("fresh_id", readRecord.channel);
            draft.put("ext_params", readRecord.source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        offlineStore.insert(draft);
    }

    /**
     * Replays every stored draft; each one is deleted once its request succeeds, and a draft whose
     * send fails stays stored.
     */
    public void reSendFavoriteDraft() {
        offlineStore.queryAll(new ResultCallback2<List<JSONObject>>() {
            @Override
            public void onResult(List<JSONObject> value) {
                replayDrafts(value);
            }
        });
    }
}
