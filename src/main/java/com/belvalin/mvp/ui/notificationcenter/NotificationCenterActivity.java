package com.belvalin.mvp.ui.notificationcenter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.R;
import com.belvalin.adapters.notification.NotificationAdapter;
import com.belvalin.api.NotificationApi;
import com.belvalin.beans.CommentItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.net.ApiResult;

import java.util.List;

/**
 * Lists the notifications about the user's comments, ten per page. The next page is asked for
 * when the list is scrolled to its end, starting after the create time of the last item shown.
 * Opened from the comment push with the extras "push_id" and "ignore_status".
 */
public class NotificationCenterActivity extends AppCompatActivity {
    private static final String ACTION = "comment";

    private final NotificationApi notificationApi = new NotificationApi();
    private final NotificationAdapter adapter = new NotificationAdapter();
    private RecyclerView recyclerView;
    private boolean loading = false;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notification);

        recyclerView = new RecyclerView(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(Object data, int position) {
                // The adapter has already shown the row as read; the server is told the same.
                notificationApi.getNotification(((CommentItem) data).id, null);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });

        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        CommentItem last = (CommentItem) adapter.getLastItem();
        String readTag = last != null ? last.name : null;
        notificationApi.getNotifications(ACTION, readTag, new ResponseCallback<List<CommentItem>>() {
            @Override
            public void onResult(ApiResult result, List<CommentItem> items) {
                loading = false;
                if (isFinishing()) {
                    return;
                }
                // A failed or empty page ends the paging.
                if (items == null || items.isEmpty()) {
                    hasMore = false;
                    return;
                }
                adapter.addItems(items);
            }
        });
    }
}
