package com.brivotec.image.cache;

/**
 * ImageLoader 抽象接口.
 */
public interface ImageLoader {
    /**
     * 加载图片.
     * @param url 图片地址
     * @param callback 加载图片后的回调
     */
    void loadImage(String url, ImageCallback callback);
}
