/*
 * Wraps a keyed JSON object that may be absent, and reads its "content" text and "media" object
 * through guards. A null or unparsable string leaves the object null. Only getData() creates an
 * empty object in that case, so putValue() and removeKey() have no effect until getData() has been
 * called.
 */
package com.belvalin.beans;

import android.text.TextUtils;

import com.belvalin.parser.NewsMediaParser;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPayload implements Cloneable {

    private JSONObject data;
    public String key;

    public JsonPayload(String key, String jsonString) {
        this.key = key;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                this.data = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JsonPayload(String key, JSONObject data) {
        this.key = key;
        this.data = data;
    }

    /**
     * Creates the object on first use, so it never returns null.
     */
    public JSONObject getData() {
        if (this.data == null) {
            this.data = new JSONObject();
        }
        return this.data;
    }

    public void removeKey(String key) {
        if (this.data != null) {
            this.data.remove(key);
        }
    }

    public void putValue(String key, Object value) {
        if (this.data != null) {
            try {
                this.data.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An object with no keys counts as empty here too, so the result is "" for both null and {}.
     */
    public String getContent() {
        return isEmpty() ? "" : data.optString("content", "");
    }

    /**
     * Returns the shared NewsMedia.EMPTY rather than parsing when there is no data.
     */
    public NewsMedia getMedia() {
        return isEmpty() ? NewsMedia.EMPTY : new NewsMediaParser().parseMedia(data.optJSONObject("media"));
    }

    public boolean isEmpty() {
        return this.data == null || this.data.length() <= 0;
    }
}
