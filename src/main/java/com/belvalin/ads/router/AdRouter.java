package com.belvalin.ads.router;

import java.util.HashMap;
import java.util.Map;

/**
 * Which handler opens a clicked ad's link, by the link's scheme. A later registration for a scheme
 * replaces the earlier one.
 */
public final class AdRouter {

    private static final Map<String, UrlHandler> handlers = new HashMap<>();

    private AdRouter() {
    }

    public static void register(String scheme, UrlHandler handler) {
        handlers.put(scheme, handler);
    }
}
