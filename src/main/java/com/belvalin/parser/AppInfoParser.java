/*
 * Maps the app-info JSON object of an update check onto an AppInfo. Update handling code reads it
 * later to decide whether a newer build exists and how to fetch it.
 */
package com.belvalin.parser;

import com.belvalin.beans.AppInfo;

import org.json.JSONObject;

public class AppInfoParser implements ResponseParser<AppInfo, JSONObject> {
    @Override
    public AppInfo parse(JSONObject obj) {
        // The "version" key is the only required field. A null object or one without it yields
        // null, so callers must handle a null AppInfo.
        if (obj == null || !obj.has("version")) {
            return null;
        }

        String versionName = obj.optString("version", "");
        AppInfo appInfo = new AppInfo(versionName);
        // When "desc" is absent the version name doubles as the description, for example "2.1"
        // with no desc gives description "2.1".
        appInfo.description = obj.optString("desc", versionName);
        appInfo.url = obj.optString("url", "");
        appInfo.versionCode = obj.optInt("vcode", 0);
        appInfo.apkSize = obj.optInt("apk_size", 0);
        appInfo.direct = obj.optBoolean("direct", false);
        appInfo.packageName = obj.optString("package");
        return appInfo;
    }
}
