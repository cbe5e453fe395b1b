package com.brivotec.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * The items of source that existing does not contain, in source order. A null source gives an
     * empty list; a null existing list excludes nothing.
     */
    public static <T> List<T> excludeExisting(List<T> source, List<T> existing) {
        List<T> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (T item : source) {
            if (existing == null || !existing.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
