/*
 * Downloads a remote script or stylesheet into the app cache and reports where it lives. The path
 * is built in the constructor from the cache type and a name derived from the URL. writeToCache
 * writes to the same path getCachedFile returns, so HtmlBuilder finds the download on later pages.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import com.brivotec.utils.io.FileUtils;
import com.belvalin.app.BelvaLinApp;
import com.simple.imagebrowser.util.UrlNameUtils;
import com.videolibrary.download.DownloadTask;

import java.io.File;
import java.io.InputStream;

public class HtmlResourceLoader extends DownloadTask {

    private String cacheDir;
    /**
     * Stays empty for cache types other than 1 and 2, which also keep the plain html directory.
     */
    private String fileName = "";

    // cacheType：1 为 js 脚本，2 为 css 样式表，其它值不区分子目录
    public HtmlResourceLoader(String url, int cacheType) {
        super(url);
        cacheDir = BelvaLinApp.getInstance().getCacheDir() + "/html";
        if (cacheType == 1) {
            fileName = UrlNameUtils.getFileName(url) + ".js";
            cacheDir += "/javascripts";
        } else if (cacheType == 2) {
            fileName = UrlNameUtils.getFileName(url) + ".css";
            cacheDir += "/stylesheets";
        }
    }

    public File getCachedFile() {
        return new File(cacheDir, fileName);
    }

    @Override
    protected File writeToCache(InputStream is) {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Creates the subdirectory first, then writes to the same directory and name that
        // getCachedFile reports.
        return FileUtils.writeStreamToFile(is, dir + "/" + fileName, this.listener);
    }

    @Override
    protected File doInBackground(Void... voids) {
        return super.doInBackground(voids);
    }

    public File getCacheDirectory() {
        return new File(cacheDir);
    }
}
