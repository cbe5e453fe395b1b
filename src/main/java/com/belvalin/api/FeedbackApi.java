/*
 * Sends user feedback and media-related messages as JSON POSTs, and uploads images as multipart
 * requests. buildFeedbackJson assembles every JSON body and adds device details (screen size,
 * resolution, app version, phone model) read through ScreenUtils from the SDK context.
 * buildContactRequest is its shortcut for bodies with no feedback type and no images. The three
 * text submissions differ only in endpoint and API version, and each reports the outcome through
 * the shared DataCache parser's parseResult. uploadImage builds its own MultipartRequest and hands
 * the response's url object, or null if it is absent, straight to the callback.
 */
package com.belvalin.api;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.ContentInfo;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;
import com.belvalin.net.volley.MultipartBuilder;
import com.belvalin.net.volley.MultipartRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackApi extends BaseApi {

    /**
     * Static, so every FeedbackApi instance parses results through the same DataCache singleton.
     */
    private static DataCache responseParser = DataCache.getInstance();

    /**
     * Parameters map onto keys as named: contact becomes "contact", contactType becomes
     * "contact_type", feedbackType becomes "feedback_type". A JSONException is only logged and the
     * partial object is still sent.
     */
    private JSONObject buildFeedbackJson(String content, String contactType, String contact, String feedbackType, JSONArray items) {
        JSONObject object = new JSONObject();
        try {
            object.put("content", content);
            // Empty fields are left out rather than sent as empty strings. contact_type is kept
            // only when a contact is present too, and images only when the array has at least one
            // entry.
            if (!TextUtils.isEmpty(contact)) {
                object.put("contact", contact);
            }
            if (!TextUtils.isEmpty(contact) && !TextUtils.isEmpty(contactType)) {
                object.put("contact_type", contactType);
            }
            object.put("os", "android");
            object.put("size", "" + ScreenUtils.getScreenSize(BelvaLinSdk.getContext()));
            object.put("download_channel", "gp");
            object.put("resolution", screenResolution());
            object.put("app_version", ScreenUtils.getVersionName(BelvaLinSdk.getContext()));
            object.put("phone_type", ScreenUtils.getPhoneModel());
            if(!TextUtils.isEmpty(feedbackType)){
                object.put("feedback_type", feedbackType);
            }
            if (items != null && items.length() != 0) {
                object.put("images", items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Formats the screen point as x*y; for example, a point of 1080 by 1920 gives "1080*1920".
     */
    private String screenResolution() {
        Point point = com.brivotec.utils.ScreenUtils.getScreenPoint(BelvaLinSdk.getContext());
        int x = point.x;
        int y = point.y;
        return x + "*" + y;
    }

    /**
     * Passing null for feedback type and images means neither key is written to the body.
     */
    private JSONObject buildContactRequest(String content, String contactType, String contact) {
        return buildFeedbackJson(content, contactType, contact, null, null);
    }

    /**
     * Posts to the v2 feedback endpoint. The boolean result comes from parseResult on the
     * response, and with a null callback the response is left unread.
     */
    public void submitFeedback(ContentInfo contentInfo, final BooleanCallback callback) {
        String url = ApiHosts.apiV2Url + "apps/feedback/";

        sendJsonBodyRequest(Method.POST, url, buildFeedbackJson(contentInfo.title, contentInfo.image, contentInfo.summary,
                contentInfo.url, contentInfo.items), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, responseParser.parseResult(response));
                }
            }
        }, callback);

    }

    public void submitMediaCooperation(String content, String contact, final BooleanCallback callback) {
        String url = ApiHosts.apiV1Url + "apps/media_cooperation/";

        // The "email" contact_type is only sent when contact is non-empty.
        sendJsonBodyRequest(Method.POST, url, buildContactRequest(content, "email", contact), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, responseParser.parseResult(response));
                }
            }
        }, callback);

    }

    public void uploadImage(byte[] image, final ResponseCallback<JSONObject> callback) {
        String uploadImageUr = ApiHosts.apiV1Url + "users/upload/";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("", "### response : " + response);
                if (callback != null) {
                    callback.onResult(null, response.optJSONObject("url"));
                }
            }
        };
        // Built here by hand because the multipart request is created directly instead of through
        // the send helpers, so errors still reach the caller.
        Response.ErrorListener errorListener = new ApiErrorListener<>(callback);

        MultipartRequest request = new MultipartRequest(uploadImageUr, listener, errorListener);

        MultipartBuilder builder = request.getMultipartBuilder();

        // With a null image the request is built but never queued, so neither listener fires.
        if (image != null) {
            builder.addBinaryPart("image", image);
            addRequest(request);
        }
    }

    /**
     * Uses the same body as submitMediaCooperation, including the email contact type, but posts it
     * to the media_feedback endpoint.
     */
    public void submitMediaFeedback(String content, String contact, final BooleanCallback callback) {

        String url = ApiHosts.apiV1Url + "apps/media_feedback/";

        sendJsonBodyRequest(Method.POST, url, buildContactRequest(content, "email", contact), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, responseParser.parseResult(response));
                }
            }
        }, callback);

    }

}
