/*
 * Declares an empty public class with no fields or methods.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

public class PlaceholderUtils {
}
