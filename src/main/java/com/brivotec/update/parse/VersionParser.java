/*
 * Maps an update-check JSON object to UpdateInfo, choosing the image URL for the requested
 * language with a "default" fallback; a null object yields an UpdateInfo with no fields set.
 */
package com.brivotec.update.parse;

import android.text.TextUtils;

import com.brivotec.appupdate.model.UpdateInfo;

import org.json.JSONObject;

public class VersionParser {
    public UpdateInfo parse(JSONObject json, String language) {
        UpdateInfo info = new UpdateInfo();
        if (json != null) {
            // A missing mode becomes 2; missing strings become empty and a missing vcode becomes
            // 0.
            info.updateType = json.optInt("mode", 2);
            info.versionName = json.optString("last_version");
            info.description = json.optString("message");
            info.apkUrl = json.optString("apk_download_link");
            String imgUrl = "";
            if (json.has("img_url")) {
                JSONObject imgUrls = json.optJSONObject("img_url");
                String localizedUrl = imgUrls.optString(language);
                // Example: language "fr" with only "en" and "default" keys takes the default URL.
                if (TextUtils.isEmpty(localizedUrl)) {
                    localizedUrl = imgUrls.optString("default");
                }
                imgUrl = localizedUrl;
            }
            info.imageUrl = imgUrl;
            info.packageName = json.optString("package_name", "");
            info.versionCode = json.optInt("vcode");
        }
        return info;
    }
}
