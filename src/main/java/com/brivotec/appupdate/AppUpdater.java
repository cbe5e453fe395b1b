/*
 * Parses a version-config JSON into an UpdateInfo and hands it to an UpdateProcess, which is a
 * DefaultAppUpdateProcess built from the ImageLoader unless one is supplied. performUpdate is the
 * single path into the processor and does nothing when the context or the parsed info is null.
 */
package com.brivotec.appupdate;

import android.content.Context;
import android.util.Log;

import com.brivotec.image.cache.ImageLoader;
import com.brivotec.appupdate.model.UpdateInfo;
import com.brivotec.update.parse.VersionParser;

import org.json.JSONObject;

public class AppUpdater {
    protected final UpdateProcess processor;

    public AppUpdater(ImageLoader imageLoader) {
        this(new DefaultAppUpdateProcess(imageLoader));
    }

    public AppUpdater(UpdateProcess process) {
        this.processor = process;
    }

    public void performUpdate(Context context, UpdateInfo updateInfo) {
        if (context != null && updateInfo != null) {
            processor.process(context, updateInfo);
        }
    }

    /**
     * 解析版本配置 JSON，并处理更新
     */
    public void checkUpdate(Context context, String defaultPackageName, JSONObject json) {
        Log.e("AppUpdater", "checkUpdate json : " + json);
        VersionParser parser = new VersionParser();
        UpdateInfo updateInfo = parser.parse(json, defaultPackageName);
        performUpdate(context, updateInfo);
    }
}
