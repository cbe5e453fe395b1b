/*
 * Builds comment endpoint URLs and sends the comment requests. It loads comment lists and single
 * comments, posts text or audio comments and replies, and likes or unlikes comments. Load methods
 * build a URL from a CommentDraft or NewsItem, then pass it to fetchComments or sendRequest, which
 * parse the JSON into Comment objects for the listener; failures reach the listener as empty
 * results. Posting runs submitComment, then postComment, then createRequest, and the filled
 * multipart body is queued with addRequest. The static DataCache is shared by the like and unlike
 * handlers to turn the response JSON into the callback value.
 */
package com.belvalin.comment.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.callback2.CommentActionListener;
import com.brivotec.comment.callback2.CommentClickListener;
import com.brivotec.comment.callback2.CommentsLoadListener;
import com.brivotec.comment.content.AudioContent;
import com.brivotec.comment.parser.CommentListParser;
import com.brivotec.comment.parser.CommentParser;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.facebook.User;
import com.belvalin.net3.multipart.MultipartBody;
import com.belvalin.net3.multipart.MultipartUploadRequest;
import com.belvalin.net.ApiResult;
import com.belvalin.api.BaseApi;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.DataCache;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentFetcher extends BaseApi {
    /**
     * Turns like and unlike response JSON into the value passed to the BooleanCallback.
     */
    private static DataCache settings = DataCache.getInstance();

    /**
     * Fills a multipart body from the draft's parent comment. An audio parent sends its file and
     * format, and a "duration" pair. Any other parent sends its text as "content" plus a "pasted"
     * pair. The last key and value are set in either branch so that one addParam call after the
     * branch sends whichever applies. Reply fields, refresh_id and ext_params are added
     * afterwards.
     */
    private void postComment(String url, CommentDraft commentDraft, boolean paste, boolean noReply, final CommentActionListener
        listener) {
        Comment reply = commentDraft.getReply();
        Comment parent = commentDraft.getParent();

        MultipartUploadRequest request = createRequest(listener, url);
        // A 90000 ms timeout with zero retries, so a slow upload is tried only once by the retry
        // policy.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0F));

        MultipartBody body = request.getMultipartBody();
        String key = "content";
        String value;
        if (parent.isAudio()) {
            // The cast depends on isAudio() meaning the content is an AudioContent.
            AudioContent audioContent = (AudioContent) parent.getContent();
            body.addFile("file", new File(audioContent.url));
            body.addParam("format", audioContent.format);

            value = String.valueOf(audioContent.duration);
            key = "duration";

            Log.e("", "### format : " + audioContent.format);
        } else {
            body.addParam(key, parent.getText());

            value = String.valueOf(paste);
            key = "pasted";

        }
        body.addParam(key, value);
        body.addParam("type", parent.getType());

        // Author fields are sent only when the reply has an author. The reply's comment id and
        // text are sent for any reply unless noReply is set.
        if (reply != null && !noReply) {
            User author = reply.author;
            if (author != null) {
                body.addParam("reply_to", author.id);
                body.addParam("reply_to_username", author.name);
                body.addParam("reply_to_avatar", author.portraitUrl);
            }
            body.addParam("reply_comment_id", reply.id);
            body.addParam("reply_content", reply.getText());
        }

        // Both refresh_id and ext_params come from the draft extras and are added only when
        // non-empty.
        String refreshId = commentDraft.extras.getString("refresh_id");
        if (!TextUtils.isEmpty(refreshId)) {
            body.addParam("refresh_id", refreshId);
        }

        String extParams = commentDraft.extras.getString("ext_params");
        if (!TextUtils.isEmpty(extParams)) {
            body.addParam("ext_params", extParams);
        }

        addRequest(request);
    }

    /**
     * On error the listener gets the same shape as an empty result, 0 and an empty list.
     */
    private void fetchComments(String url, Map<String, String> params, final CommentsLoadListener listener) {
        sendRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (listener != null) {
                    // If total_count is absent, the count falls back to the parsed list size, or 0
                    // when the parser returns null. For example, a response with no total_count
                    // and 7 parsed comments reports 7.
                    List<Comment> commentList = CommentListParser.getInstance().parseCommentsField("", object, "comments");
                    int totalCount = object.optInt("total_count", commentList != null ? commentList.size() : 0);
                    listener.onCommentsLoaded(totalCount, commentList);
                }
            }
        }, new ResponseCallback<Response.Listener<Comment>>() {
            @Override
            public void onComplete(ApiResult apiResult, Response.Listener<Comment> commentListener) {
                if (listener != null) {
                    listener.onCommentsLoaded(0, Collections.<Comment>emptyList());
                }
            }
        });
    }

    /**
     * Success needs a non-null JSON object with an "id" key; any other response calls
     * onFailure(-1, ""). On a network error, the response body is parsed as JSON for err_code and
     * err_msg. If there is no body, or it does not parse, the listener gets -1 and "".
     */
    protected MultipartUploadRequest createRequest(final CommentActionListener listener, String url) {
        return new MultipartUploadRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (listener != null) {
                    if (object != null && object.has("id")) {
                        CommentParser parser = new CommentParser();
                        Comment comment = parser.parseComment(object);
                        listener.onSuccess(comment);
                    } else {
                        listener.onFailure(-1, "");
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (listener != null) {
                    int errorCode = -1;
                    String errorMsg = "";
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String jsonStr = new String(error.networkResponse.data);
                            JSONObject json = new JSONObject(jsonStr);

                            // When the body parses but has no err_code, optInt gives 0 here, not
                            // -1.
                            errorCode = json.optInt("err_code");
                            errorMsg = json.optString("err_msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    listener.onFailure(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * readTag is passed on as the comment id of loadReplies. The url is empty, so
     * buildReadTagParams yields null and no read_tag or count params are sent.
     */
    public void loadCommentsWithTag(CommentDraft draft, String readTag, CommentClickListener listener) {
        loadReplies(draft, readTag, "", listener);
    }

    /**
     * The base URL already holds "?type=audio&", so appendQuery adds no second "?". The url
     * argument becomes the read_tag query parameter.
     */
    public void loadCommentsByUrl(CommentDraft draft, String url, CommentsLoadListener listener) {
        String commentUrl = ApiHosts.apiV5Url + "articles/" + draft.topicId + "/" + draft.ownerId + "/comments/?type=audio&";
        commentUrl = CommentUrls.appendQuery(commentUrl, draft);
        fetchComments(commentUrl, CommentUrls.buildReadTagParams(url), listener);
    }

    /**
     * Loads one comment by id. On failure the listener receives a new empty Comment rather than
     * null.
     */
    public void loadReplies(CommentDraft draft, String rid, String url, final CommentClickListener listener) {
        String commentUrl = ApiHosts.apiV5Url + "articles/" + draft.topicId + "/" + draft.ownerId + "/comments/" + rid
            + "/";
        Response.Listener<JSONObject> postListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (listener != null) {
                    listener.onCommentClick(new CommentParser().parseComment(draft.ownerId, object));
                }
            }
        };
        String finalUrl = CommentUrls.appendQuery(commentUrl, draft);
        sendRequest(Request.Method.GET, finalUrl, CommentUrls.buildReadTagParams(url), postListener, new ResponseCallback<Response.Listener<Comment>>() {
            @Override
            public void onComplete(ApiResult apiResult, Response.Listener<Comment> commentListener) {
                if (listener != null) {
                    listener.onCommentClick(new Comment());
                }
            }
        });
    }

    /**
     * The draft's category acts as the reply id. When it is empty and a reply exists, the reply's
     * own id is used instead and noReply stays false, so the reply fields are still sent. For
     * example, category "" and reply id "c9" post to ".../comments/c9/" with reply fields.
     */
    public void submitComment(CommentDraft commentDraft, boolean paste, CommentActionListener listener) {
        String replyId = commentDraft.category;
        boolean noReply = false;
        if (TextUtils.isEmpty(replyId) && commentDraft.getReply() != null) {
            replyId = commentDraft.getReply().id;
        } else if (commentDraft.getReply() != null && !TextUtils.isEmpty(commentDraft.getReply().id) && commentDraft.getReply
            ().id.equalsIgnoreCase(replyId)) {
            // the URL already targets the reply, so its reply fields are not sent
            noReply = true;
        }
        postComment(CommentUrls.buildCommentUrl
            (commentDraft, replyId), commentDraft, paste, noReply
            , listener);
    }

    /**
     * The item's contentType and url form the article path. buildCommentParams supplies
     * from_source, from_category and refresh_id as request params.
     */
    public void loadArticleComments(NewsItem newsItem, CommentsLoadListener listener) {
        String url = ApiHosts.apiV5Url + "articles/" + newsItem.contentType + "/" + newsItem.url + "/comments/";
        fetchComments(url, CommentUrls.buildCommentParams(newsItem), listener);
    }

    public void loadCommentsForItem(NewsItem newsItem, String url, CommentsLoadListener listener) {
        String commentUrl = ApiHosts.apiV5Url + "articles/" + newsItem.contentType + "/" + newsItem.url + "/comments/";
        // Here the comment params are folded into the URL itself, while the read tag becomes the
        // request params.
        commentUrl = appendUrlParams(commentUrl, newsItem.videoTitle, newsItem.articleUrl, CommentUrls.buildCommentParams(newsItem));
        fetchComments(commentUrl, CommentUrls.buildReadTagParams(url), listener);
    }

    /**
     * Sends a POST to the v3 likes endpoint. The callback doubles as the error handler passed to
     * sendRequest.
     */
    public void likeComment(NewsItem newsItem, String cid, final BooleanCallback
        callback) {
        String newUrl = ApiHosts.apiV3Url + "articles/" + newsItem.contentType + "/" + newsItem.url +
            "/comments/" + cid + "/likes/";
        newUrl = appendUrlParams(newUrl, newsItem.videoTitle, newsItem.articleUrl, CommentUrls.buildCommentParams(newsItem));
        sendRequest(Request.Method.POST, newUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (callback != null) {
                    callback.onComplete(null, settings.parse(object));
                }
            }
        }, callback);
    }

    /**
     * Unliking sends a DELETE to the v4 comment path, with no "likes/" segment.
     */
    public void unlikeComment(NewsItem newsItem, String cid, final BooleanCallback callback) {
        String url = ApiHosts.apiV4Url + "articles/" + newsItem.contentType + "/" + newsItem.url +
            "/comments/" + cid + "/";
        url = appendUrlParams(url, newsItem.videoTitle, newsItem.articleUrl, CommentUrls.buildCommentParams(newsItem));

        sendRequest(Request.Method.DELETE, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (callback != null) {
                    callback.onComplete(null, settings.parse(object));
                }
            }
        }, callback);
    }

    /**
     * Posts to the base comments URL. noReply is false, so reply fields are still sent when the
     * draft has a reply.
     */
    public void submitCommentNoReply(CommentDraft draft, boolean paste, CommentActionListener listener) {
        postComment(CommentUrls.buildCommentUrl(draft, ""), draft, paste, false, listener);
    }
}
