/*
 * A process-wide holder for the Volley request queue and the offline-mode flag. init must run
 * first: it stores the context, resends pending read-article ids to the feed API, and loads the
 * flag from the "application" preferences. getRequestQueue and setOffline both use that stored
 * context. The queue is built on the first call to getRequestQueue, backed by a disk cache under
 * the app cache directory. cancelOfflineRequests does nothing until the queue exists.
 */
package com.belvalin.net2;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedApi;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.offline.OfflineChannelStore;
import com.belvalin.support.SharedPrefsHelper;

import java.io.File;
import java.util.Set;

public final class VolleyManager {

    private static final VolleyManager INSTANCE = new VolleyManager();

    private Context context;
    private RequestQueue requestQueue;
    private boolean offline = false;

    public static VolleyManager getInstance() {
        return INSTANCE;
    }

    private RequestQueue createRequestQueue() {
        File rootCache = new File(this.context.getCacheDir(), "volley");
        BasicNetwork basicNetwork = new BasicNetwork(new HurlStack());
        // The queue uses two network dispatcher threads. start launches the cache and network
        // dispatchers, so requests added later are processed right away.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(rootCache), basicNetwork, 2);
        queue.start();
        return queue;
    }

    private void loadSettings() {
        this.syncReadedIds();
        SharedPreferences pref = SharedPrefsHelper.openPreferences(this.context, "application");
        this.offline = pref.getBoolean("is_offline", false);
    }

    private void syncReadedIds(){
        final OfflineChannelStore store = OfflineChannelStore.getInstance();
        Set<String> pendingIds = store.getStringSetPref(this.context, "news_readed_ids");
        // With nothing pending, no feed API object is created.
        if (pendingIds == null || pendingIds.size() == 0) {
            return;
        }
        FeedApi feedApi = ApiFactory.newFeedApi();
        for (final String itemId : pendingIds) {
            feedApi.reloadArticle(itemId, new ResponseCallback<Boolean>() {
                @Override
                public void onResult(ApiResult result, Boolean value) {
                    // An id is removed only when the server answers true. On false or null it
                    // stays stored and is sent again on the next init.
                    if (value != null && value) {
                        store.removeFromPrefs(context, itemId, "news_readed_ids");
                    }
                }
            });
        }
    }



    public void init(Context appContext) {
        this.context = appContext;
        this.loadSettings();
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
        SharedPreferences pref = SharedPrefsHelper.openPreferences(this.context, "application");
        // If the preferences cannot be opened, only the in-memory flag changes and the new value
        // does not survive a restart.
        if (pref != null) {
            pref.edit().putBoolean("is_offline", this.offline).apply();
        }
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            // The queue is created on the first call and the same instance is returned after that.
            this.requestQueue = this.createRequestQueue();
        }
        return this.requestQueue;
    }

    public void cancelOfflineRequests() {
        if (this.requestQueue == null) {
            return;
        }
        this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                String url = request.getUrl();
                // For example, a URL of apiV1Url + "articles/42?mode=offline" is cancelled, while
                // the same URL without mode=offline, or an offline URL on a different path, is
                // kept.
                return url.startsWith(ApiHosts.apiV1Url + "articles/") && url.contains("mode=offline");
            }
        });
    }

    public boolean isOffline() {
        return this.offline;
    }

}
