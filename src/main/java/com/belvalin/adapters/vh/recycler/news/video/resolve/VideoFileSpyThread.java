package com.belvalin.adapters.vh.recycler.news.video.resolve;

import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;
import com.belvalin.callback.BooleanCallback;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A thread that checks with a HEAD request whether the video url still answers
 * with HTTP 200 and reports the result to the listener.
 */
public class VideoFileSpyThread extends Thread {
    private String url = "";
    private BooleanCallback listener;

    public VideoFileSpyThread(String url, BooleanCallback listener) {
        super("VideoFileSpyThread");
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean result = false;

        try {
            // Redirects are followed for this connection only, so other HttpURLConnections in the
            // process keep their own setting. Only a final 200 reply gives true.
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setInstanceFollowRedirects(true);
            con.setConnectTimeout(5000);
            con.setRequestMethod("HEAD");
            // Any exception, including a connect timeout after 5 s, leaves result false.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final boolean fileExists = result;
        // The result is posted to getMainHandler() and not delivered on this thread. The ApiResult
        // passed to the listener is always null.
        VideoViewHolder.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (VideoFileSpyThread.this.listener != null) {
                    VideoFileSpyThread.this.listener.onResult(null, fileExists);
                }
            }
        });
    }
}
