/*
 * Uploads a gallery item's local file to the API's upload endpoint as a multipart request and
 * reports the outcome through the picker's UploadCallback. postItem first checks that the file
 * exists. It then builds the request with buildRequest, sets a single-attempt retry policy, adds
 * the title and file parts, and passes the request to the inherited enqueue. One shared instance
 * is reached through getInstance.
 */
package com.belvalin.media;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivotec.gallerypicker.domain.GalleryItem;
import com.brivotec.gallerypicker.callback.PostRequestListener;
import com.brivotec.gallerypicker.callback.UploadCallback;
import com.belvalin.api.BaseApi;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;
import com.belvalin.net3.multipart.MultipartBody;
import com.belvalin.net3.multipart.MultipartUploadRequest;

import java.io.File;

import org.json.JSONObject;

public class MediaUploader extends BaseApi implements PostRequestListener {

    private static final MediaUploader instance = new MediaUploader();

    private MediaUploader() {

    }

    public static MediaUploader getInstance() {
        return instance;
    }

    /**
     * A successful HTTP response counts as success only when DataCache.shouldCache accepts the
     * returned JSON. Otherwise it is reported as onFailure, the same as a network error. With a
     * null callback both paths do nothing.
     */
    private MultipartUploadRequest buildRequest(final UploadCallback callback, String url) {
        return new MultipartUploadRequest(url, new Response.Listener<JSONObject>() {
            public void onSuccess(JSONObject object) {
                if (callback != null) {
                    if (DataCache.getInstance().shouldCache(object))
                        callback.onSuccess(object);
                    else
                        callback.onFailure();
                }
            }

            // Volley only calls onResponse, which forwards to onSuccess; onSuccess is a plain
            // helper method, not a Volley override.
            @Override
            public void onResponse(JSONObject response) {
                onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onFailure();
            }
        });
    }

    @Override
    public void postItem(GalleryItem item, UploadCallback callback) {
        String url = ApiHosts.apiV1Url + "file/upload/";
        File file = new File(item.path);
        // A missing file fails at once, so no request is built or sent.
        if (!file.exists()) {
            Log.e("", "### upload file : "+ item.path + " not exists !!!!!");
            if (callback != null)
                callback.onFailure();
            return;
        }
        MultipartUploadRequest uploadRequest = buildRequest(callback, url);
        // The timeout is 90 000 ms (30 000 × 3) with zero retries, so each upload is attempted
        // exactly once.
        uploadRequest.setRetryPolicy(new DefaultRetryPolicy(30_000 * 3,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (file.exists()) {
            MultipartBody body = uploadRequest.getMultipartBody();
            body.addParam("title", item.extraText);
            body.addFile("file", file);
            enqueue(uploadRequest);
        }
    }
}
