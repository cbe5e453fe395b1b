/*
 * A bar item is a thin wrapper around the Builder that made it: build() hands over the builder
 * itself, and every getter reads the builder's fields. The Builder's *Res setters resolve resource
 * IDs into drawables, pixel sizes and colors through the context's Resources at the moment they
 * are called. As a result the item holds ready-to-draw values. performClick starts the optional
 * animation, then runs the click listener only when the item is enabled.
 */
package com.belvalin.adapters.actionbar.view.custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBarItem {
    /**
     * Shared with the builder, so setters called on the builder after build() also change this
     * item.
     */
    private final Builder data;

    private ActionBarItem(Builder data) {
        this.data = data;
    }

    public float getWeight() {
        return data.weight;
    }

    /**
     * The animator starts even for a disabled item; only the listener depends on enabled.
     */
    public void performClick(View view) {
        if (getAnimator() != null) {
            getAnimator().start();
        }
        if (data.clickListener != null && data.enabled) {
            data.clickListener.onClick(view);
        }
    }

    public Drawable getIcon() {
        return data.icon;
    }

    public int getIconHeight() {
        return data.iconHeight;
    }

    public int getIconWidth() {
        return data.iconWidth;
    }

    public String getLabel() {
        return data.label;
    }

    public int getLabelTextSize() {
        return data.textSize;
    }

    public int getTextColor() {
        return data.textColor;
    }

    public Drawable getBadgeIcon() {
        return data.badgeIcon;
    }

    public int getBadgeCount() {
        return data.badgeCount;
    }

    public int getBadgeTextSize() {
        return data.badgeTextSize;
    }

    public int getBadgeColor() {
        return data.badgeColor;
    }

    public ObjectAnimator getAnimator() {
        return data.animator;
    }

    public boolean isBadgeEnabled() {
        return data.showBadge;
    }

    public boolean isEnabled() {
        return data.enabled;
    }

    /**
     * True when no icon drawable is set. The view then skips drawing the icon, and text layout
     * leaves out the icon's height.
     */
    public boolean isIconMissing() {
        return data.hasNoIcon();
    }

    public Paint.Align getLabelAlign() {
        return data.labelAlign;
    }

    /**
     * Setters return the builder for chaining. A later setter for the same field wins, such as
     * setIconWidthPx after setIconWidthRes.
     */
    public static class Builder {
        private ObjectAnimator animator;
        private int badgeColor;
        private Drawable badgeIcon;
        private int badgeCount;
        private int badgeTextSize;
        private boolean showBadge;
        private View.OnClickListener clickListener;
        private Context context;
        private Drawable icon;
        private int iconHeight;
        private int iconWidth;
        /**
         * Defaults are an empty label, centered text and enabled. Weight, sizes, colors and the
         * badge count stay 0 until set.
         */
        private String label = "";
        private Paint.Align labelAlign = Paint.Align.CENTER;
        private Resources resources;
        private int textColor;
        private int textSize;
        private float weight;
        private boolean enabled = true;

        /**
         * context must be non-null. Its Resources are fetched once here and used by every *Res
         * setter.
         */
        public Builder(Context context) {
            this.context = context;
            this.resources = this.context.getResources();
        }

        private Drawable loadDrawable(int iconRes) {
            return resources.getDrawable(iconRes);
        }

        private int loadDimenPx(int dimenRes) {
            // getDimensionPixelSize converts the dimension into whole pixels for the current
            // display density.
            return resources.getDimensionPixelSize(dimenRes);
        }

        private int loadColor(int colorRes) {
            return resources.getColor(colorRes);
        }

        public Builder setWeight(float weight) {
            this.weight = weight;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.icon = loadDrawable(iconRes);
            return this;
        }

        public Builder setAnimator(ObjectAnimator objectAnimator) {
            this.animator = objectAnimator;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * No copy is made; the item reads this builder directly.
         */
        public ActionBarItem build() {
            return new ActionBarItem(this);
        }

        /**
         * Px setters store raw pixels without any resource lookup, unlike the matching Res
         * setters.
         */
        public Builder setIconHeightPx(int iconHeightPx) {
            this.iconHeight = iconHeightPx;
            return this;
        }

        public boolean hasNoIcon() {
            return icon == null;
        }

        public Builder setIconHeightRes(int iconHeightRes) {
            this.iconHeight = loadDimenPx(iconHeightRes);
            return this;
        }

        public Builder setIconWidthPx(int iconWidthPx) {
            this.iconWidth = iconWidthPx;
            return this;
        }

        public Builder setIconWidthRes(int iconWidthRes) {
            this.iconWidth = loadDimenPx(iconWidthRes);
            return this;
        }

        public Builder setTextSizeRes(int textSizeRes) {
            this.textSize = loadDimenPx(textSizeRes);
            return this;
        }

        public Builder setTextColorRes(int textColorRes) {
            this.textColor = loadColor(textColorRes);
            return this;
        }

        public Builder setBadgeIconRes(int badgeIconRes) {
            this.badgeIcon = loadDrawable(badgeIconRes);
            return this;
        }

        /**
         * Counts of 0 or less draw no badge, and counts above 9999 are shown as 9999+.
         */
        public Builder setBadgeCount(int badgeCount) {
            this.badgeCount = badgeCount;
            return this;
        }

        public Builder setBadgeTextSizeRes(int badgeTextSizeRes) {
            this.badgeTextSize = loadDimenPx(badgeTextSizeRes);
            return this;
        }

        public Builder setBadgeColorRes(int textColorRes) {
            this.badgeColor = loadColor(textColorRes);
            return this;
        }
    }
}
