/*
 * Cuts a string into consecutive pieces of at most chunkSize characters, in order, so joining them
 * gives back the original text.
 */
package com.belvalin.translate;

import java.util.ArrayList;
import java.util.List;

public class TextSplitter {
    public static int chunkSize = 1000;

    public static List<String> splitIntoChunks(String text) {
        List<String> result = new ArrayList<String>();
        int textLength = text.length();

        // Text of length 0 up to chunkSize comes back as a single element, including the empty
        // string. A chunkSize of zero would make the division below throw for non-empty text.
        if (textLength <= chunkSize) {
            // 如果字符串长度小于等于指定大小，直接添加
            result.add(text);
        } else {
            int startIndex = 0; // 切分开始位置
            int endIndex = 0;  // 切分结束位置
            // For 2500 characters and a size of 1000, the loop takes 0-1000 and 1000-2000, then
            // the remainder of 500 gives 2000-2500.
            for (int i = 0; i < textLength / chunkSize; i++) {
                endIndex = startIndex + chunkSize;
                String splitString = text.substring(startIndex, endIndex);
                result.add(splitString);
                startIndex = endIndex;
            }

            if (textLength % chunkSize > 0) {
                int lastIndex = textLength % chunkSize;
                String lastString = text.substring(startIndex, startIndex + lastIndex);
                result.add(lastString);
            }
        }
        return result;
    }
}
