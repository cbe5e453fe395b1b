// Stand-in for Volley's com.android.volley.toolbox.HttpHeaderParser.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpHeaderParser {

    /**
     * Builds a cache entry from Cache-Control max-age, or else from Expires against Date. Returns
     * null when the server forbids caching.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = parseDateAsEpoch(headers.get("Date"));
        long serverExpires = parseDateAsEpoch(headers.get("Expires"));
        long ttl = 0;
        boolean hasCacheControl = false;

        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            hasCacheControl = true;
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        ttl = now + Long.parseLong(token.substring(8)) * 1000;
                    } catch (NumberFormatException e) {
                        // An unreadable max-age leaves the entry already expired.
                    }
                }
            }
        }
        if (!hasCacheControl && serverDate > 0 && serverExpires >= serverDate) {
            ttl = now + (serverExpires - serverDate);
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.ttl = ttl;
        entry.responseHeaders = headers;
        return entry;
    }

    private static long parseDateAsEpoch(String dateStr) {
        if (dateStr == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The charset named in Content-Type, or defaultCharset.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }
}
