/*
 * A channel entry that sorts by its order value, counts as equal to another entry by name alone,
 * writes category and name to JSON, and passes through an Android Parcel. The Parcel constructor
 * and writeToParcel must keep the same field order (id, name, order, selected, category), or
 * values land in the wrong fields. The CREATOR is what Android uses to rebuild an item from a
 * Parcel.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelItem implements Comparable, Parcelable {
    public String id;
    public String name;
    public String category;
    public Integer order;
    public boolean selected;

    public ChannelItem() { /* empty */ }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a null order was written as 0,
     * so it comes back as 0, not null.
     */
    protected ChannelItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        order = in.readInt();
        selected = in.readInt() == 1;
        category = in.readString();
    }

    public ChannelItem(String id, String name, int order, boolean selected) {
        this.id = id;
        this.name = name;
        // Category starts equal to the id; only direct field writes make them differ.
        this.category = id;
        this.order = order;
        this.selected = selected;
    }

    @Override
    public int compareTo(Object another) {
        return compareToItem((ChannelItem) another);
    }

    public int compareToItem(ChannelItem item) {
        return compareOrders(order, item.order);
    }

    /**
     * A null on either side counts as 0, so null and 0 compare equal, and null against 5 gives -1.
     */
    public int compareOrders(Integer left, Integer right) {
        if (left == null) {
            left = 0;
        }
        if (right == null) {
            right = 0;
        }

        // The < check unboxes both values; equals then compares by value, since == on Integer
        // objects outside the cached range would compare references.
        if (left < right) {
            return -1;
        } else if (left.equals(right)) {
            return 0;
        } else {
            // left > right
            return 1;
        }
    }

    /**
     * The name goes out under the key "title", and id, order and selected are left out.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("category", category);
            object.put("title", name);
        } catch (JSONException e) {
            // A JSONException is printed and swallowed, so the caller gets whatever keys were put
            // before it.
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChannelItem that = (ChannelItem) o;

        // Two items are equal when both names are null or the names match; hashCode also uses only
        // the name, which keeps the two consistent.
        return !(name != null ? !name.equals(that.name) : that.name != null);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ChannelItem [id=" + id + ", name=" + name + ", selected=" + selected + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(order != null ? order : 0);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(category);
    }

    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel in) {
            return new ChannelItem(in);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };
}
