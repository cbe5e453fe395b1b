package com.brivotec.utils.io;

import com.brivotec.utils.app.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class AssetJson {
    public static JSONArray parseJsonArray(String str) {
        JSONArray jSONArray;
        try {
            jSONArray = new JSONArray(readAssetText(str));
        } catch (JSONException e) {
            e.printStackTrace();
            jSONArray = null;
        }
        return jSONArray;
    }

    public static String readAssetText(String str) {
        String str2 = "";
        try {
            str2 = IoUtils.readString(openAsset(str));
            return str2;
        } catch (IOException e) {
            e.printStackTrace();
            return str2;
        }
    }

    public static InputStream openAsset(String str) {
        InputStream str2;
        try {
            str2 = AppContextHolder.getAppContext().getAssets().open(str);
        } catch (IOException e) {
            e.printStackTrace();
            str2 = null;
        }
        return str2;
    }
}
