/*
 * Chooses the Facebook page URL and page id to use. It returns the Hindi page when LanguageManager
 * reports Hindi for the app instance, and the default page otherwise.
 */
package com.belvalin.share;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.host.LanguageManager;

public class FacebookLinks {

    public static String getPageUrl() {
        if( LanguageManager.getInstance().isHindi(BelvaLinApp.getInstance()) ){
            return "https://www.facebook.com/ExampleNews-Hindi-FB_PAGE_ID_HINDI";
        } else {
            return "https://www.facebook.com/examplenewsapp/?ref=br_rs";
        }
    }

    public static String getPageId() {
        if( LanguageManager.getInstance().isHindi(BelvaLinApp.getInstance()) ){
            return "FB_PAGE_ID_HINDI";
        } else {
            return "FB_PAGE_ID";
        }
    }


}
