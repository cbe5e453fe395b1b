/*
 * Stores and reads per-language election vote state in the private "election_pref"
 * SharedPreferences file. It keeps a voted flag and a chosen party for English and for Hindi, plus
 * one vote share time shared by both. Every accessor reopens the file through getPrefs, so callers
 * pass a Context each call and the class itself holds no state. Writes use apply, which updates
 * memory at once and writes to disk in the background.
 */
package com.belvalin.mvp.ui.elections.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.host.LanguageManager;

public class ElectionPrefs {
    public static void markEnVoted(Context context){
        SharedPreferences pref = getPrefs(context);
        pref.edit().putBoolean("en_voted", true).apply();
    }

    public static void setVoteShareTime(Context context, long time){
        SharedPreferences pref = getPrefs(context);
        pref.edit().putLong("vote_share_time", time).apply();
    }

    public static void setEnVotedParty(Context context, String party){
        SharedPreferences pref = getPrefs(context);
        pref.edit().putString("en_voted_party", party).apply();
    }

    public static void markHiVoted(Context context){
        SharedPreferences pref = getPrefs(context);
        pref.edit().putBoolean("hi_voted", true).apply();
    }

    public static void setHiVotedParty(Context context, String party){
        SharedPreferences pref = getPrefs(context);
        pref.edit().putString("hi_voted_party", party).apply();
    }

    public static boolean isEnVoted(Context context){
        SharedPreferences pref = getPrefs(context);
        return pref.getBoolean("en_voted", false);
    }

    public static boolean isHiVoted(Context context){
        SharedPreferences pref = getPrefs(context);
        return pref.getBoolean("hi_voted", false);
    }

    public static String getHiVotedParty(Context context){
        SharedPreferences pref = getPrefs(context);
        return pref.getString("hi_voted_party", "");
    }

    public static String getEnVotedParty(Context context){
        SharedPreferences pref = getPrefs(context);
        return pref.getString("en_voted_party", "");
    }

    /**
     * Picks the party by the current app language, checking Hindi before English; any other
     * language returns the empty string, as does a language with no stored party.
     */
    public static String getVotedParty(Context context){
        String party = "";
        if (LanguageManager.getInstance().isHindi(context)){
            party = getHiVotedParty(context);
        }else if (LanguageManager.getInstance().isEnglish(context)){
            party = getEnVotedParty(context);
        }
        return party;
    }

    /**
     * Returns 0 when no share time has been saved.
     */
    public static long getVoteShareTime(Context context){
        SharedPreferences pref = getPrefs(context);
        return pref.getLong("vote_share_time", 0L);
    }

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences("election_pref", Context.MODE_PRIVATE);
    }
}
