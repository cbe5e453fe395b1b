/*
 * Map key pairing a category string with a big-image flag, created only through of. equals and
 * hashCode both use the two fields, so equal pairs share one pool entry.
 */
package com.belvalin.ad.cache;

public final class CacheKey {
    private String mCategory = "";
    private boolean mIsBigImageAd = false;

    private CacheKey(String pos, boolean bigImgAd) {
        mCategory = pos;
        mIsBigImageAd = bigImgAd;
    }


    public static CacheKey of(String pos, boolean bigImgAd) {
        return new CacheKey(pos, bigImgAd);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CacheKey cacheKey = (CacheKey) o;

        if (mIsBigImageAd != cacheKey.mIsBigImageAd) {
            return false;
        }

        return mCategory != null ? mCategory.equals(cacheKey.mCategory) : cacheKey.mCategory == null;
    }

    @Override
    public int hashCode() {
        // e.g. category a with flag true: 97 * 31 + 1 = 3008; a null category contributes 0.
        int result = mCategory != null ? mCategory.hashCode() : 0;
        result = 31 * result + (mIsBigImageAd ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CacheKey{" +
                "mCategory='" + mCategory + '\'' +
                ", mIsBigImageAd=" + mIsBigImageAd +
                '}';
    }
}
