/*
 * Computes a display size from content and source dimensions, returned as a two-element array of
 * width then height, using float division truncated to int.
 */
package com.belvalin.adapters.image;

public final class ImageSizes {
    /**
     * 按比例计算显示尺寸，返回 {宽, 高}
     */
    public static int[] fitSize(final int contentWidth, final int sourceWidth, final int sourceHeight, final int contentHeight) {
        int[] newSize = new int[2];
        // When the source is at least as wide as the content, height is contentHeight and width is
        // contentWidth*contentHeight/sourceWidth; e.g. arguments 100, 200, 50, 80 give {40, 80}.
        if (sourceWidth >= contentWidth) {
            newSize[0] = (int)(contentWidth * contentHeight * 1.0f / sourceWidth);
            newSize[1] = contentHeight;
        }
        else {
            // Otherwise width is sourceHeight and height is sourceWidth*sourceHeight/contentWidth.
            newSize[0] = sourceHeight;
            newSize[1] = (int)(sourceWidth * sourceHeight * 1.0f / contentWidth);
        }
        return newSize;
    }
    
    /**
     * 按比例计算显示尺寸，高度不超过 contentHeight，返回 {宽, 高}
     */
    public static int[] fitSizeCapped(final int contentWidth, final int sourceWidth, final int sourceHeight, final int contentHeight) {
        int[] newSize = new int[2];
        newSize[0] = sourceHeight;
        // The product is formed in int before the float multiply; e.g. sourceWidth 300,
        // sourceHeight 200, contentWidth 100 gives 600, which a contentHeight of 400 caps to 400.
        int calcContentHeight = (int)(sourceWidth * sourceHeight * 1.0f / contentWidth);
        if (calcContentHeight > contentHeight) {
            calcContentHeight = contentHeight;
        }
        newSize[1] = calcContentHeight;
        return newSize;
    }
}
