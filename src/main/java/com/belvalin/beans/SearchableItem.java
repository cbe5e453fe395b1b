/*
 * Holds searchable keywords plus sort and identity fields. containsKeyword matches against the
 * keyword array, compareTo orders by sortKey alone, and equals and hashCode both use keys, sortKey
 * and rank. As a result, compareTo can return 0 for two items that equals treats as different.
 */
package com.belvalin.beans;

import android.text.TextUtils;

public class SearchableItem implements Comparable {

    public String[] keywords;
    public String keys = "";
    public String subtitle = "";
    public String sortKey = "";
    public int rank;

    /**
     * Only each keyword is lowercased, not the text. For example, "ab" matches the keyword "AB",
     * but "AB" does not match "ab". Empty text, a null or empty array and empty keywords all give
     * false.
     */
    public boolean containsKeyword(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (keywords != null && keywords.length > 0) {
            for (String key : keywords) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String lowerKey = key.toLowerCase();
                if (lowerKey.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int compareTo(Object o) {
        // An item whose sortKey is "*" compares greater than any other item, and equal to another
        // "*" item, so those items sort last.
        SearchableItem item = (SearchableItem) o;
        if (sortKey.equals("*") || item.sortKey.equals("*")) {
            return Boolean.compare(sortKey.equals("*"), item.sortKey.equals("*"));
        }
        return sortKey.compareTo(item.sortKey);
    }

    /**
     * Ignores keywords and subtitle; null keys or sortKey equal only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchableItem that = (SearchableItem) o;

        if (rank != that.rank) return false;
        if (keys != null ? !keys.equals(that.keys) : that.keys != null) return false;
        return sortKey != null ? sortKey.equals(that.sortKey) : that.sortKey == null;

    }

    /**
     * Built from the same three fields as equals, so equal items share a hash.
     */
    @Override
    public int hashCode() {
        int result = keys != null ? keys.hashCode() : 0;
        result = 31 * result + (sortKey != null ? sortKey.hashCode() : 0);
        result = 31 * result + rank;
        return result;
    }
}
