// Stand-in for com.videolibrary.download.DownloadTask of the in-house video library (not served).
package com.videolibrary.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL in the background and lets the subclass store the body.
 */
public abstract class DownloadTask extends AsyncTask<Void, Void, File> {
    protected final String url;
    /**
     * The body size the server announced (Content-Length), -1 when unknown. Set before
     * writeToCache runs, so the writer can drop a file that came out shorter.
     */
    protected int listener = -1;

    public DownloadTask(String url) {
        this.url = url;
    }

    /**
     * Stores the body and returns the file, or null. Runs on the background thread.
     */
    protected abstract File writeToCache(InputStream is);

    @Override
    protected File doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            listener = connection.getContentLength();
            in = connection.getInputStream();
            return writeToCache(in);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
