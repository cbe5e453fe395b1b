/*
 * Screen that lists a news item's comments, with hot comments in a header above the main list, and
 * lets the user post, reply to and like comments. It reads the news item and reply details from
 * the intent. CommentPresenter then fetches the first page, and later pages keyed by the last
 * shown comment id, answering through the CommentsView callbacks, which switch between the
 * loading, empty and list states. After a post, the new comment count is saved to NewsCache and
 * CelebrationPresenter may call back into startCelebrateAnim. News updates arrive from EventBus
 * between registration in initViews and onDestroy.
 */
package com.belvalin.mvp.ui.comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.adapter.comment.CommentAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentListResult;
import com.belvalin.event.NewsEvent;
import com.belvalin.facebook.User;
import com.belvalin.mvp.model.cache.NewsCache;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.comments.presenter.CelebrationPresenter;
import com.belvalin.mvp.ui.comments.presenter.CommentPresenter;
import com.belvalin.mvp.ui.comments.view.CommentActionView;
import com.belvalin.mvp.ui.comments.view.CommentsView;
import com.belvalin.mvp.ui.newsdetail.utils.NewsIntentParser;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.CollectionUtils;
import com.belvalin.widgets.FallCelebrateLayout;
import com.belvalin.widgets.ListLinearLayout;
import com.belvalin.widgets.LoadMoreListView;
import com.belvalin.widgets.LoadingImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 展示新闻评论的列表
 */
public class CommentsActivity extends BaseLoginActivity implements CommentActionView, CommentsView {

    private ViewStub stubView;
    RelativeLayout commentLayout;
    private ListLinearLayout headerList;
    private LoadingImageView loadingView;
    private TextView emptyView;
    private LoadMoreListView listView;

    private CommentAdapter commentAdapter;
    private CommentAdapter hotAdapter;
    private View headerView;
    private FallCelebrateLayout celebrateLayout;
    private NewsCache newsCache = NewsCache.getInstance();
    CommentPresenter presenter;
    private CelebrationPresenter celebrationPresenter = new CelebrationPresenter();

    int commentType;
    Comment replyComment;
    Comment pendingReplyComment;
    NewsItem newsItem;

    /**
     * Does nothing for a null or empty list. Otherwise it inflates a header holding the hot
     * comments in their own adapter and adds it above the main list; a non-null headerView later
     * tells selectFirstComment that row 0 is this header.
     */
    private void addHotComments(List hotComments) {
        if (hotComments == null || hotComments.size() <= 0) {
            return;
        }

        headerView = LayoutInflater.from(this).inflate(R.layout.cq, null);
        headerList = headerView.findViewById(R.id.mo);
        hotAdapter = new CommentAdapter(R.layout.b7);
        hotAdapter.setOnCommentClickListener(new HotCommentClickListener(this));
        hotAdapter.setOnLikeClickListener(new HotCommentLikeListener(this));
        hotAdapter.setData(hotComments);
        headerList.setAdapter(hotAdapter);
        headerView.setPadding(0, ScreenUtils.dpToPx(this, 15.0F), 0, 0);
        listView.addHeaderView(headerView);
    }

    /**
     * Removes from the incoming list any comment the adapter already holds, by Comment equality,
     * so overlapping pages do not show a comment twice; the caller's list is modified.
     */
    private void appendComments(List newComments) {
        newComments.removeAll(commentAdapter.getData());
        commentAdapter.getData().addAll(newComments);
        commentAdapter.notifyDataSetChanged();
    }

    private void initPresenter() {
        presenter = new CommentPresenter();
        presenter.attach(this, this);

        presenter.setCommentDialogListener(new CommentsDialogListener(this));
    }

    private void initAdapter() {
        commentAdapter = new CommentAdapter();
        commentAdapter.setOnCommentClickListener(new CommentClickListener(this));
        commentAdapter.setOnLikeClickListener(new CommentLikeListener(this));
    }

    private void parseIntent() {
        newsItem = getNewsItemFromIntent();
        if (getIntent() != null) {
            commentType = getIntent().getIntExtra("comment_type", 0);
            replyComment = getIntent().getParcelableExtra("reply_comment");
        }
    }

    private NewsItem getNewsItemFromIntent() {
        return NewsIntentParser.parse(getIntent());
    }

    /**
     * 获取评论
     */
    final void fetchComments() {
        presenter.fetchCommentsFromServer(newsItem);
    }

    final void loadMoreComments() {
        // An empty list has no last comment id to page from, so no request is made.
        if (commentAdapter != null && commentAdapter.getCount() > 0) {
            presenter.loadMoreComments(newsItem, getLastCommentId());
        }
    }

    /**
     * 选中第一项
     */
    private void selectFirstComment() {
        if (listView != null) {
            // Row 1 is the first comment when the hot-comment header takes row 0.
            listView.setSelection(headerView == null ? 0 : 1);
        }
    }

    /**
     * Returns the id of the last comment in the adapter, or an empty string when there is none,
     * which the presenter treats as nothing to load.
     */
    private String getLastCommentId() {
        String cid = "";
        if (commentAdapter != null && commentAdapter.getCount() > 0) {
            int size = commentAdapter.getCount();
            Comment comment = (Comment) commentAdapter.getData().get(size - 1);
            cid = comment.id;
        }

        return cid;
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        commentLayout.setVisibility(View.VISIBLE);
    }

    private void showCommentList() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.VISIBLE);
    }

    final void showLoadingView() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
        loadingView.startLoading();
    }

    private void hideLoadingView() {
        loadingView.hideLoading();
        showCommentList();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The intent is parsed before the presenter, adapter and posted tasks are set up, so
        // newsItem, commentType and replyComment are in place for them.
        parseIntent();

        TextView title = findViewByIdAndCast(R.id.qw);
        title.setText(R.string.bg);

        listView = findViewByIdAndCast(R.id.dn);
        loadingView = findViewByIdAndCast(R.id.dp);
        loadingView.setImageResource(R.drawable.a6);
        emptyView = findViewByIdAndCast(R.id.dm);
        commentLayout = findViewByIdAndCast(R.id.io);

        initPresenter();
        initAdapter();

        commentLayout.setOnClickListener(new CommentLayoutClickListener(this));
        listView.setAdapter(commentAdapter);
        listView.setOnLoadMoreListener(new CommentLoadMoreListener(this));
        // Posting defers the work until the list has been attached and laid out; the second task
        // runs one second later.
        listView.post(new LoadCommentsRunnable(this));
        listView.postDelayed(new DelayedInitRunnable(this), 1000);

        // Undone in onDestroy; events of this subscriber's type arrive in onEventMainThread on the
        // main thread.
        EventBus.getDefault().register(this);

        stubView = findViewByIdAndCast(R.id.dq);

        celebrationPresenter.attach(getApplicationContext(), this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a0;
    }

    /**
     * 使用 Facebook 登录
     */
    @Override
    public void doLoginFacebook() {
        super.loginFacebook();
    }

    @Override
    public void hideActionLayout() {
        // 无页面元素
    }

    @Override
    public void likeSuccess() {
        commentAdapter.notifyDataSetChanged();
        if (hotAdapter != null && hotAdapter.getCount() > 0) {
            hotAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment dialog and leaves the screen only when no dialog is
        // shown.
        if (presenter.isCommentDialogShow) {
            presenter.dismissDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        celebrationPresenter.detach();
        presenter.detach();
    }

    public void onEventMainThread(NewsEvent event) {
        switch (event.type) {
            // Replaces the held news item with the one carried by the event, then preloads
            // celebration images.
            case 7:
                // 新闻 bean 更新
                newsItem = event.newsItem;

                celebrationPresenter.preloadCelebrationImages();
                break;

            default:
                break;
        }
    }

    @Override
    public void onFetchedComments(CommentListResult response) {
        addHotComments(response.hotComments);
        // An empty first page shows the empty view, which also hides the loading view.
        // finishLoadMore runs in both cases to end the list's load-more state.
        if (!CollectionUtils.isEmpty(response.comments)) {
            hideLoadingView();
            appendComments(response.comments);
        } else {
            showEmptyView();
        }
        listView.finishLoadMore();

        celebrationPresenter.preloadCelebrationImages();
    }

    @Override
    public void onLoadMoreComment(List rComments) {
        // A null or empty page, including the null the presenter sends when it declines to load,
        // only ends the load-more state.
        if (!CollectionUtils.isEmpty(rComments)) {
            appendComments(rComments);
        }
        listView.finishLoadMore();
    }

    @Override
    public void onLogin(User user) {
        super.onLogin(user);

        // After login the post layout is shown and the presenter is given the user's id and name,
        // before the reply held from before login is handed over.
        presenter.showPostCommentLayout();
        presenter.setupCommentUser(user.id, user.name);

        // 处理未完成评论
        presenter.setLoginReplyComment(pendingReplyComment);
    }

    @Override
    public void onPostComment(Comment comment) {
        // A null result is ignored. When the list was empty, the empty view is swapped for the
        // list before the comment is added; the incremented count is saved to NewsCache and the
        // list scrolls to the first comment.
        if (comment != null) {
            if (commentAdapter.getData().size() <= 0) {
                showCommentList();
            }
            commentAdapter.addComment(comment);
            newsItem.commentCount++;
            newsCache.save(newsItem);
            selectFirstComment();

            celebrationPresenter.shouldStartCelebrateAnim();
        }
    }

    @Override
    public void startCelebrateAnim(List celebrationImages) {
        // A ViewStub can be inflated only once, so the celebration layout is inflated on first use
        // and reused afterwards.
        if (celebrateLayout == null) {
            View celebrationView = stubView.inflate();
            celebrateLayout = celebrationView.findViewById(R.id.kz);
        }

        celebrateLayout.startCelebrate(celebrationImages);
    }
}
