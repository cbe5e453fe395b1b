package com.belvalin.parser;

import org.json.JSONObject;

/**
 * Reads the outcome of API calls that answer with a plain JSON object instead of data. There is
 * no envelope: a non-null object without "err_code" and without "success": false counts as
 * success. All four entry points give the same answer; callers use whichever name they like.
 */
public class DataCache implements ResponseParser<Boolean, JSONObject> {

    private static final DataCache instance = new DataCache();

    public static DataCache getInstance() {
        return instance;
    }

    @Override
    public Boolean parse(JSONObject response) {
        return Boolean.valueOf(isSuccess(response));
    }

    public Boolean parseResult(JSONObject response) {
        return parse(response);
    }

    /**
     * A missing "success" key counts as true, so "{}" is a success.
     */
    public boolean isSuccess(JSONObject response) {
        return response != null && !response.has("err_code") && response.optBoolean("success", true);
    }

    /**
     * An upload reply is kept only when it is a success.
     */
    public boolean shouldCache(JSONObject response) {
        return isSuccess(response);
    }
}
