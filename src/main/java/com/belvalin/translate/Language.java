package com.belvalin.translate;

/**
 * Languages text can be translated between, by their app language codes.
 */
public enum Language {
    ENGLISH("en"),
    HINDI("hi"),
    TAMIL("ta"),
    TELUGU("te"),
    MALAYALAM("ml"),
    KANNADA("kn"),
    PUNJABI("pa"),
    MARATHI("mr"),
    BENGALI("bn"),
    GUJARATI("gu");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    /**
     * Null for an unknown or empty code; case is ignored.
     */
    public static Language fromCode(String code) {
        for (Language language : values()) {
            if (language.code.equalsIgnoreCase(code)) {
                return language;
            }
        }
        return null;
    }
}
