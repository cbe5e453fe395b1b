/*
 * A named group of gallery items that supplies the count text and the file URIs for the folder
 * list.
 */
package com.brivotec.gallerypicker.domain;

import com.brivotec.utils.CollectionUtils;

import java.util.List;

/**
 * 相册文件夹实体
 */
public class GalleryFolder {
    public String name; // 文件夹名
    public List<GalleryItem> items; // 文件夹内的item

    public GalleryFolder(String name, List<GalleryItem> items) {
        this.name = name;
        this.items = items;
    }

    //file://img.path
    public String getItemUri(int index) {
        if (CollectionUtils.isNotEmpty(items) && index < items.size()) {
            return "file://" + items.get(index).path;
        }
        return "";
    }

    public List<GalleryItem> getItems() {
        return items;
    }

    public String getCountText() {
        return CollectionUtils.isNotEmpty(items) ? String.valueOf(items.size()) : "0";
    }

    public String getCoverUri() {
        return getItemUri(0);
    }
}
