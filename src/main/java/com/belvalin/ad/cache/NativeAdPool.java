/*
 * Static cache of native ads keyed by category and image type, shared by every caller. release
 * appends an ad after trimming the list so it holds at most two. acquire removes ads from the
 * head, destroying expired ones, until it returns the first fresh one. trim and destroyAd free the
 * SDK objects of any ad dropped.
 */
package com.belvalin.ad.cache;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.brivotec.utils.CollectionUtils;
import com.belvalin.support.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class NativeAdPool {

    private static final Map<CacheKey, List<CachedAd>> pool = new HashMap<>();

    /**
     * 从对应的频道池中按顺序获取第一个广告
     */
    public static <T> T acquire(String category, boolean isBigImageAd) {
        T ad = null;
        try {

            CacheKey key = CacheKey.of(category, isBigImageAd);
            List<CachedAd> cachedAds = pool.get(key);
            // Missing and empty lists both return null.
            if (CollectionUtils.isEmpty(cachedAds)) {
                return null;
            }
            Iterator<CachedAd> iterator = cachedAds.iterator();
            CachedAd c;
            while (iterator.hasNext()){
                c = iterator.next();
                // Each examined entry leaves the list whether it is returned or expired, so an ad
                // is handed out at most once.
                iterator.remove();
                boolean expired  = c.isExpired();
                if (!expired) {
                    // The cast is unchecked, so a type mismatch shows up only where the caller
                    // uses the result.
                    ad = (T) c.getAd();
                    DebugLog.logError("NativeAdPool", "### ===> use cache ad " + c.getAd());
                    break;
                } else {
                    destroyAd(c.getAd());
                    DebugLog.logError("NativeAdPool", "### ===> ad is expired, destroy it. ");
                }
            }

        } catch (Exception e) {
            // Any exception is printed, and the ad found so far, possibly null, is returned.
            e.printStackTrace();
        }
        return ad;
    }


    /**
     * 保存广告到广告池
     */
    public static void release(String pos, Object ad, boolean isBigImgAd) {
        if (ad == null) {
            return;
        }

        CacheKey key = CacheKey.of(pos, isBigImgAd);

        List<CachedAd> cachedAds = pool.get(key);
        if (cachedAds == null) {
            cachedAds = new LinkedList<>();
        } else {
            // With two or more entries, trim keeps at most the newest one, so after the add a list
            // holds no more than two ads.
            if (cachedAds.size() >= 2) {
                trim(cachedAds, 1);
            }
        }

        cachedAds.add(new CachedAd(ad, System.currentTimeMillis()));
        // put also stores a list that was newly created above.
        pool.put(key, cachedAds);
    }

    /**
     * 清理广告列表，只保留emptyCount个
     */
    public static List<CachedAd> trim(List<CachedAd> adList, int emptyCount) {

        // e.g. size 4 and emptyCount 1 give indexToRemove 3: positions 1 to 3 are removed and
        // position 4 stays unless expired. If emptyCount is at least the size, only expired
        // entries go.
        int indexToRemove = adList.size() - emptyCount;
        int position = 0;
        CachedAd c;
        for (Iterator<CachedAd> iterator = adList.iterator(); iterator.hasNext(); ) {
            c = iterator.next();
            position++;

            if (position <= indexToRemove || c.isExpired()) {
                iterator.remove();
                destroyAd(c.getAd());
            }
        }
        return adList;
    }

    /**
     * 清空广告池
     */
    public static void clear() {
        // Drops every list without calling destroyAd on the ads in it.
        pool.clear();
    }

    public static void destroyAd(Object ad) {
        // Only the three listed SDK types are destroyed; any other object, or null, is ignored.
        if (ad instanceof NativeAd) {
            ((NativeAd)ad).destroy();
        } else if (ad instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd)ad).destroy();
        } else if (ad instanceof NativeContentAd) {
            ((NativeContentAd)ad).destroy();
        }
    }

}
