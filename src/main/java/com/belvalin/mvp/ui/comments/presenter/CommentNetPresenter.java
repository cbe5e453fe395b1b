/*
 * Talks to the comment API on behalf of a CommentsView: fetching, paging, liking and posting
 * comments, and storing unsent comments as drafts in a database table for later resending. Results
 * come back through callback classes that call the handle methods here, which update the news item
 * or comment and then notify the view. The API service and draft queue are static and shared by
 * all instances, and setsCommentAPI replaces the service for every one of them. A changed comment
 * count is saved to NewsCache and announced on EventBus.
 */
package com.belvalin.mvp.ui.comments.presenter;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentListResult;
import com.belvalin.config.AppSettings;
import com.belvalin.database.table.CommentDraftTable;
import com.belvalin.event.NewsEvent;
import com.belvalin.facebook.User;
import com.belvalin.listener.CommentPostListener;
import com.belvalin.mvp.model.cache.NewsCache;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.view.CommentsView;
import com.belvalin.network.ApiError;
import com.belvalin.network.api.CommentApi;
import com.belvalin.network.api.NewsServiceFactory;
import com.belvalin.account.UserManager2;
import com.belvalin.utils.LangHelper;
import com.simple.database.dao.async.AsyncDao;

import de.greenrobot.event.EventBus;

public class CommentNetPresenter extends BasePresenter {

    /**
     * True while a load-more request is in flight; loadMoreComments refuses to start another
     * request while it is set.
     */
    boolean loadingMore = false;
    private static CommentApi newsService = NewsServiceFactory.getCommentApi();
    static AsyncDao draftQueue = AsyncDao.create(CommentDraftTable.class);
    ProfileChangeListener profileListener;

    private void postNewsUpdate(NewsItem newsItem) {
        NewsEvent event = new NewsEvent(newsItem);
        event.type = 6;
        event.newsItem = newsItem;

        // event.newsItem is the caller's own object, so filling in a missing language here also
        // changes the news item itself.
        if (event.newsItem != null && TextUtils.isEmpty(event.newsItem.lang)) {
            event.newsItem.lang = LangHelper.getInstance().getLang();
        }

        EventBus.getDefault().post(event);
    }

    /**
     * 处理评论列表
     */
    private void handleComments(NewsItem newsItem, CommentListResult cListResult) {
        if (cListResult != null) {
            // The view is told first, then the counts are compared. For example, a held count of 3
            // and a server total of 5 sets the count to 5, saves it and posts the update, while
            // equal counts post nothing. A null result shows CommentListResult.EMPTY.
            int commentCount = newsItem.commentCount;
            ((CommentsView) view).onFetchedComments(cListResult);
            if (cListResult.totalCount != commentCount) {
                // 更新评论数量
                newsItem.commentCount = cListResult.totalCount;
                NewsCache.getInstance().save(newsItem);

                // 通知新闻评论数量更新
                postNewsUpdate(newsItem);
            }
        } else {
            ((CommentsView) view).onFetchedComments(CommentListResult.EMPTY);
        }
    }

    private void handleLikeResult(Comment pendingComment, ApiError error, Boolean result) {
        // The like counts only when there is no error and the result is true; otherwise the
        // comment's liked flag is cleared. The view is refreshed in both cases.
        if (error == null && result != null && result) {
            pendingComment.likeCount++;
        } else {
            pendingComment.liked = false;
        }

        if (view != null) {
            ((CommentsView) view).likeSuccess();
        }
    }

    /**
     * The view gets onPostComment even when newComment is null.
     */
    private void handlePostResult(String newsId, String title, Comment newComment) {
        if (newComment != null) {
            newComment.newsId = newsId;
            newComment.title = title;
            com.flurry.android.FlurryAgent.logEvent("comments");

            syncCommentUser(newComment);
        }

        ((CommentsView) view).onPostComment(newComment);
    }

    /**
     * 检测错误
     */
    private boolean isPostFailure(ApiError error, Comment pendingComment) {
        // Error code 20005 is not treated as a failure, and with no error only a missing comment
        // is one. For example, no error with a comment gives false, error 20005 gives false, and
        // any other error gives true.
        return (error != null && error.code != 20005) ||
                (error == null && pendingComment == null);
    }

    /**
     * 发表评论
     */
    static void sendComment(Comment comment) {
        // Posts without a news item, using the comment's own content as the message.
        newsService.postComment(null, comment, comment.content, new CommentSendCallback(comment));
    }

    /**
     * 重新发表评论
     */
    static void retryComment(Comment comment) {
        new CommentResendTask(comment).start();
    }

    /**
     * 同步评论用户信息
     */
    private void syncCommentUser(Comment comment) {
        String uid = AppSettings.getInstance().getUserId();
        User commentUser = comment.user;
        // Only when no account is logged in, and the returned comment carries a valid user whose
        // id differs from the stored one, are the stored id and name replaced and the profile
        // listener told.
        if (commentUser != null && commentUser.isValid() &&
                !uid.equals(commentUser.id) && !UserManager2.getInstance().isLoggedIn()) {
            AppSettings.getInstance().setUserId(commentUser.id);
            AppSettings.getInstance().setUserName(commentUser.name);

            User user = AppSettings.getInstance().getUser();
            user.id = commentUser.id;
            user.name = commentUser.name;
            AppSettings.getInstance().saveUser(user);

            if (profileListener != null) {
                profileListener.onProfileChanged();
            }
        }
    }

    /**
     * 准备评论
     */
    public static Comment prepareComment(NewsItem news, Comment comment) {
        // Fills in and returns the same comment instance, or a new one when comment is null; news
        // fields are copied only when news is non-null.
        if (comment == null) {
            comment = new Comment();
        }

        if (news != null) {
            comment.newsId = news.id;
            comment.category = news.category;
            comment.source = news.source;
        }

        return comment;
    }

    /**
     * 重新发送评论草稿
     */
    public static void reSendCommentDrafts() {
        draftQueue.queryAll(new DraftsResendCallback());
    }

    /**
     * 设置评论 API service
     */
    public static void setsCommentAPI(CommentApi api) {
        newsService = api;
    }

    protected void saveDraft(NewsItem newsItem, Comment comment, String message) {
        comment = prepareComment(newsItem, comment);
        comment.content = message;

        draftQueue.insert(comment);
    }

    /**
     * 获取新闻评论
     */
    public void fetchCommentsFromServer(NewsItem newsItem) {
        newsService.fetchComments(newsItem, new CommentsFetchCallback(this, newsItem));
    }

    /**
     * 点赞
     */
    public void like(NewsItem newsItem, Comment comment) {
        newsService.likeComment(newsItem, comment.id, new LikeCallback(this, comment));
    }

    /**
     * 加载更多评论
     */
    public void loadMoreComments(NewsItem newsItem, String cId) {
        // An empty id, or a request already running, answers the view with null at once, so the
        // list still ends its load-more state.
        if (TextUtils.isEmpty(cId) || loadingMore) {
            if (view != null) {
                ((CommentsView) view).onLoadMoreComment(null);
            }
            return;
        }

        loadingMore = true;
        newsService.loadMoreComments(newsItem, cId, new LoadMoreCallback(this));
    }

    /**
     * 发表评论
     */
    public void postComment(NewsItem newsItem, Comment newComment, String message,
                            final CommentPostListener listener) {
        newsService.postComment(newsItem, newComment, message, new PostCommentCallback(this, newsItem, message, listener, newComment));
    }

    public void setProfileListener(ProfileChangeListener listener) {
        this.profileListener = listener;
    }
}
