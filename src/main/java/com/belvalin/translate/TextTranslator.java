/*
 * translate returns its input unchanged, so translateOrOriginal always yields the given text; the
 * catch would return the original if translate threw.
 */
package com.belvalin.translate;

@Deprecated
public class TextTranslator {

    public static String translateOrOriginal(String text, Language source, Language target) {
        try {
            return translate(text, source, target);
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    private static String translate(String text, Language source, Language target) {
        return text;
    }

}
