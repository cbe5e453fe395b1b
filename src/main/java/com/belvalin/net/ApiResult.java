/*
 * Result holder for API calls, with code and message; data stays "". success() gives code 0 and an
 * empty message, and failure() sets both fields.
 */
package com.belvalin.net;

public class ApiResult {
    public int code = 0;
    public String message = "";
    public String data = "";
    public ApiResult() { }

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ApiResult success() {
        return new ApiResult();
    }

    public static ApiResult failure(int code, String message) {
        return new ApiResult(code, message);
    }
}
