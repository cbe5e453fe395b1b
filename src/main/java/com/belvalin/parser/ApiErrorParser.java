/*
 * Turns a raw error response string into a failed ApiResult that carries the server's error code
 * and message. If the string is not a JSON object, the exception is printed and null is returned.
 */
package com.belvalin.parser;

import com.belvalin.net.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorParser implements ResponseParser<ApiResult, String> {

    public ApiErrorParser() {
    }

    @Override
    public ApiResult parse(String response) {
        ApiResult result = null;
        try {
            JSONObject rs = new JSONObject(response);
            // optInt and optString give 0 and "" when a key is missing, so a valid JSON object
            // without error fields still yields a failure result.
            int code = rs.optInt("err_code");
            String msg = rs.optString("err_msg");
            result = ApiResult.failure(code, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
