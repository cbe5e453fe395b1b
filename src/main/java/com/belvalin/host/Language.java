/*
 * Lists the supported content languages, each with a lowercase code, a display name in its own
 * script, a channel source and four API hosts kept in a SparseArray. Every constant reads its host
 * index from the one persisted HostConfig value, and nextHost writes back to that same value. So
 * rotating hosts under one language changes the index that every language starts from when the
 * enum is next initialised. Callers resolve a language with fromCode, take the base URL from
 * getCurrentHost, call nextHost to move to the next host, and get the channel list from
 * getChannels.
 */
package com.belvalin.host;

import android.text.TextUtils;
import android.util.SparseArray;

import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.ChannelItem;
import com.belvalin.host.ChannelLists.BengaliChannels;
import com.belvalin.host.ChannelLists.ChannelSource;
import com.belvalin.host.ChannelLists.DefaultChannels;
import com.belvalin.host.ChannelLists.EnglishChannels;
import com.belvalin.host.ChannelLists.GujaratiChannels;
import com.belvalin.host.ChannelLists.HindiChannels;
import com.belvalin.host.ChannelLists.KannadaChannels;
import com.belvalin.host.ChannelLists.MalayalamChannels;
import com.belvalin.host.ChannelLists.MarathiChannels;
import com.belvalin.host.ChannelLists.PunjabiChannels;
import com.belvalin.host.ChannelLists.TamilChannels;
import com.belvalin.host.ChannelLists.TeluguChannels;
import com.belvalin.host.prefs.HostConfig;

import java.util.List;

public enum Language {
    // 英语
    EN("en", "English", new EnglishChannels()),
    // 印地语
    HI("hi", "हिन्दी", new HindiChannels()),
    // 塔米尔语
    TA("ta", "தமிழ்", new TamilChannels()),
    // 泰卢固语
    TE("te", "తెలుగు", new TeluguChannels()),
    // 马拉雅拉姆语
    ML("ml", "മലയാളം", new MalayalamChannels()),
    // 卡纳达语
    KN("kn", "ಕನ್ನಡ", new KannadaChannels()),
    // 旁遮普语
    PA("pa", "ਪੰਜਾਬੀ", new PunjabiChannels()),
    // 马拉地语
    MR("mr", "मराठी", new MarathiChannels()),
    // 孟加拉语
    BN("bn", "বাংলা", new BengaliChannels()),
    // 古吉拉特语
    GU("gu", "ગુજરાતી", new GujaratiChannels());

    /**
     * The constructor sets both values, fromCode matches the constant name against the upper-cased
     * code, and toString joins them as "en - English".
     */
    private String code = "";
    private String displayName = "";

    /**
     * Position in hosts that getCurrentHost uses; it starts from the persisted index and wraps to
     * 0 in nextHost.
     */
    private int hostIndex = 0;
    /**
     * Holds keys 0 to 3 for each language, filled by the static block; nextHost compares the index
     * with size(), which only works while the keys run contiguously from 0.
     */
    private SparseArray<String> hosts = new SparseArray<>();

    private ChannelSource channelSource;

    static {
        // 英语
        EN.putHost(0, "https://api.primary-host.example");
        // Enum constants are built before this static block runs, so hosts is still empty inside
        // the constructor. Each language lists its primary host at both 0 and 3, so the rotation
        // returns to that host once before it wraps.
        EN.putHost(1, "https://www.mirror-host.example");
        EN.putHost(2, "https://www.backup-host.example");
        EN.putHost(3, "https://api.primary-host.example");

        // 印地语
        HI.putHost(0, "https://api.hindi.primary-host.example");
        HI.putHost(1, "https://hindi.mirror-host.example");
        HI.putHost(2, "https://hindi.backup-host.example");
        HI.putHost(3, "https://api.hindi.primary-host.example");

        // 塔米尔语
        TA.putHost(0, "https://api.tamil.primary-host.example");
        TA.putHost(1, "https://tamil.mirror-host.example");
        TA.putHost(2, "https://tamil.backup-host.example");
        TA.putHost(3, "https://api.tamil.primary-host.example");

        // 泰卢固语
        TE.putHost(0, "https://api.telugu.primary-host.example");
        TE.putHost(1, "https://telugu.mirror-host.example");
        TE.putHost(2, "https://telugu.backup-host.example");
        TE.putHost(3, "https://api.telugu.primary-host.example");

        // 马拉雅拉姆语
        ML.putHost(0, "https://api.malayalam.primary-host.example");
        ML.putHost(1, "https://malayalam.mirror-host.example");
        ML.putHost(2, "https://malayalam.backup-host.example");
        ML.putHost(3, "https://api.malayalam.primary-host.example");

        // 卡纳达语
        KN.putHost(0, "https://api.kannada.primary-host.example");
        KN.putHost(1, "https://kannada.mirror-host.example");
        KN.putHost(2, "https://kannada.backup-host.example");
        KN.putHost(3, "https://api.kannada.primary-host.example");

        // 旁遮普语
        PA.putHost(0, "https://api.punjabi.primary-host.example");
        PA.putHost(1, "https://punjabi.mirror-host.example");
        PA.putHost(2, "https://punjabi.backup-host.example");
        PA.putHost(3, "https://api.punjabi.primary-host.example");

        // 马拉地语
        MR.putHost(0, "https://api.marathi.primary-host.example");
        MR.putHost(1, "https://marathi.mirror-host.example");
        MR.putHost(2, "https://marathi.backup-host.example");
        MR.putHost(3, "https://api.marathi.primary-host.example");

        // 孟加拉语
        BN.putHost(0, "https://api.bengali.primary-host.example");
        BN.putHost(1, "https://bengali.mirror-host.example");
        BN.putHost(2, "https://bengali.backup-host.example");
        BN.putHost(3, "https://api.bengali.primary-host.example");

        // 古吉拉特语
        GU.putHost(0, "https://api.gujarati.primary-host.example");
        GU.putHost(1, "https://gujarati.mirror-host.example");
        GU.putHost(2, "https://gujarati.backup-host.example");
        GU.putHost(3, "https://api.gujarati.primary-host.example");

    }

    /**
     * Every constant reads the same shared preference here; if the SDK has no context yet,
     * HostConfig returns 0.
     */
    Language(String code, String displayName, ChannelSource channelSource) {
        this.code = code;
        this.displayName = displayName;
        this.hostIndex = HostConfig.getHostIndex(BelvaLinSdk.getContext());
        this.channelSource = channelSource;
    }

    /**
     * Upper-cases the code and matches it against the constant names, so "hi" gives HI. Null or
     * empty input gives null, and so does an unknown code, because valueOf throws
     * IllegalArgumentException and the catch swallows it.
     */
    public static Language fromCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        Language language = null;
        try {
            language = Language.valueOf(code.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }

    /**
     * Advances and wraps: with four hosts, index 3 becomes 4, which is not below size() 4, so it
     * resets to 0. The new index is saved before the host is returned, under the single shared key
     * rather than one per language.
     */
    public String nextHost() {
        hostIndex++;
        if (hostIndex >= hosts.size()) {
            hostIndex = 0;
        }

        HostConfig.setHostIndex(BelvaLinSdk.getContext(), hostIndex);
        return getHost(hostIndex);
    }

    /**
     * SparseArray returns null for a missing key, so any index without a host, such as a stale
     * persisted 7, falls back to host 0.
     */
    public String getHost(int index) {
        String host = hosts.get(index);
        if (TextUtils.isEmpty(host)) {
            host = hosts.get(0);
        }
        return host;
    }

    void putHost(int index, String host) {
        hosts.put(index, host);
    }

    public String getCurrentHost() {
        return getHost(hostIndex);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns whatever the language's source loads; a language with no source falls back to
     * DefaultChannels.
     */
    public List<ChannelItem> getChannels() {
        if (channelSource != null) {
            return channelSource.load();
        } else {
            return new DefaultChannels().load();
        }
    }

    @Override
    public String toString() {
        return code + " - " + displayName;
    }
}
