package com.belvalin.api;

/**
 * What BaseNewsTask needs to call the article endpoint over a plain HttpURLConnection: the shared
 * query string that Volley requests get from RequestManager, and the Authorization token.
 */
final class HostSelector {

    /**
     * The common params as "k=v&k2=v2" (see RequestManager.getCommonParams), unencoded.
     */
    static String getCommonQuery() {
        return BaseApi.sender.getQueryString();
    }

    /**
     * The token sent as "HIN <token>"; empty when the device is not registered yet.
     */
    static String getAuthToken() {
        return BaseApi.sender.getToken();
    }
}
