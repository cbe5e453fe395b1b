/*
 * Opens a file from the app's assets through the context held by AppContextHolder, reads it as
 * text with IoUtils, and parses it as a JSON array. Each step prints its exception and falls back
 * to null or an empty string instead of throwing.
 */
package com.brivotec.utils.io;

import com.brivotec.utils.app.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class AssetJson {
    public static JSONArray parseJsonArray(String fileName) {
        JSONArray jsonArray;
        try {
            // An empty string from readAssetText is not valid JSON, so an unreadable asset ends up
            // as null here.
            jsonArray = new JSONArray(readAssetText(fileName));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = null;
        }
        return jsonArray;
    }

    public static String readAssetText(String fileName) {
        String text = "";
        try {
            text = IoUtils.readString(openAsset(fileName));
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return text;
        }
    }

    public static InputStream openAsset(String fileName) {
        InputStream stream;
        try {
            stream = AppContextHolder.getAppContext().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            stream = null;
        }
        return stream;
    }
}
