/*
 * Converts an image's pixel size into the size the player view should take on this screen;
 * VideoViewHolder.layoutPlayer uses the result.
 */
package com.milavia.video.mvp.detail.holder;

import android.content.Context;

import com.brivotec.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;

class ImageSizeCalculator {

    /**
     * Wide images fill the screen width; tall images fill the screen height,
     * scaled down when they would be wider than the screen.
     */
    public static ImageSize computeSize(Context context, int imageWidth, int imageHeight) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // If the width or height is zero or negative, both sides stay -2, which as a layout param
        // value is ViewGroup.LayoutParams.WRAP_CONTENT.
        float newImageHeight = -2.0f;
        float newImageWidth;
        if (imageWidth > 0 && imageHeight > 0) {
            if (imageWidth >= imageHeight && imageHeight <= imageWidth * 1.2d) {
                newImageWidth = screenWidth;
                // Example on a 1080 px wide screen: a 1920x1080 image becomes 1080 wide and
                // 1080/1920*1080 = 607 high after truncation.
                newImageHeight = 1.0f * newImageWidth / imageWidth * imageHeight;
            } else {
                newImageHeight = ScreenUtils.getScreenHeight(context);
                // On a 1080x1920 screen, a 1000x1100 image scaled to full height is about 1745
                // wide, which is too wide, so the height shrinks to about 1080/1745.45*1920 = 1188
                // at a width of 1080.
                float scaledWidth = imageWidth * (newImageHeight * 1.0f / imageHeight);
                newImageWidth = screenWidth;
                if (scaledWidth > newImageWidth) {
                    newImageHeight = 1.0f * newImageWidth / scaledWidth * newImageHeight;
                } else {
                    newImageWidth = scaledWidth;
                }
            }
        } else {
            newImageWidth = -2.0f;
        }
        return new ImageSize((int) newImageWidth, (int) newImageHeight);
    }
}
