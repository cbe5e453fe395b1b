/*
 * Maps an ad type name from config to an ad source, ignoring case. House and Firebase names give
 * single sources, and a name joined with underscores becomes a composite of each known piece, kept
 * in order.
 */
package com.belvalin.mvp.ui.splash.ads;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.mvp.ui.splash.ads.source.AdSource;
import com.belvalin.mvp.ui.splash.ads.source.impl.CompositeAdSource;
import com.belvalin.mvp.ui.splash.ads.source.impl.FirebaseAdSource;
import com.belvalin.mvp.ui.splash.ads.source.impl.HouseAdSource;

import java.util.LinkedList;
import java.util.List;

public final class AdsFactory {

    public static AdSource create(Context ctx, String type) {
        if ("belvalin_ad".equalsIgnoreCase(type)
                || "nd".equalsIgnoreCase(type)
                || "belvalin".equalsIgnoreCase(type)) {
            return new HouseAdSource();
        } else if ("firebase".equalsIgnoreCase(type)) {
            return new FirebaseAdSource();
        } else {
            if (!TextUtils.isEmpty(type) && type.contains("_")) {
                return createComposite(ctx.getApplicationContext(), type);
            }
        }
        // Null for a null, empty or unknown single name, so callers must check.
        return null;
    }

    /**
     * @param types source names joined by "_"
     * */
    private static AdSource createComposite(Context ctx, String types) {
        // For "firebase__nd" the empty middle piece is skipped and the list holds FirebaseAdSource
        // then HouseAdSource. Unknown pieces are dropped, so the composite can be empty. Pieces
        // contain no underscores, so the recursion goes only one level deep.
        List<AdSource> list = new LinkedList<>();
        String[] configs = types.split("_");
        if (configs != null && configs.length > 0) {
            for (String config : configs) {
                if (TextUtils.isEmpty(config)) {
                    continue;
                }

                AdSource source = AdsFactory.create(ctx, config);
                if (source != null) {
                    list.add(source);
                }
            }
        }

        return new CompositeAdSource(list);
    }
}
