/*
 * Parses a channel string into a shared ChannelInfo: it splits a trailing numeric id off the name,
 * then overrides the result for known channel names. Every parse call rewrites the single DEFAULT
 * object that getInstance returns, so each call replaces the earlier result.
 */
package com.belvalin.campaign;

import android.text.TextUtils;

public class ChannelInfo {

    public String channelName = "";
    public int channelId = -1;

    private final static ChannelInfo DEFAULT = new ChannelInfo();

    public static ChannelInfo getInstance(){
        return DEFAULT;
    }

    /**
     * Examples: "a_b_12" gives name "a_b" and id 12, because the last underscore splits. "store"
     * gives id -1. Null or empty input gives "others" and keeps the previous id.
     */
    public static ChannelInfo parse(String chnStr) {
        if (!TextUtils.isEmpty(chnStr)) {
            // 形如 name_66 的格式
            if (chnStr.contains("_")) {
                int index = chnStr.lastIndexOf("_");

                // 解析渠道
                DEFAULT.channelName = chnStr.substring(0, index);

                parseVersion(chnStr, index);
            } else {
                DEFAULT.channelName = chnStr;
                DEFAULT.channelId = -1;
            }

            // 特殊渠道，写死ID
            applyKnownChannels(DEFAULT.channelName);
        } else {        // 为空，赋值为其他渠道
            DEFAULT.channelName = "others";
        }

        return DEFAULT;
    }

    /**
     * An empty suffix, as in "name_", leaves the previous id unchanged; a non-numeric suffix sets
     * -1.
     */
    private static void parseVersion(String chnStr, int index) {
        // 解析版本号
        index++;

        try {
            String startString = chnStr.substring(index, chnStr.length());

            if (TextUtils.isEmpty(startString)) {
                return;
            }

            DEFAULT.channelId = Integer.valueOf(startString);
        } catch (Exception e) {
            e.printStackTrace();
            DEFAULT.channelId = -1;
        }
    }

    private static void applyKnownChannels(String channelName) {
        // 特殊渠道，写死ID
        if (!TextUtils.isEmpty(channelName) && channelName.equalsIgnoreCase("GooglePlay")) {
            DEFAULT.channelId = 389;
        }

        // 原始安装包
        if (!TextUtils.isEmpty(channelName) && channelName.equalsIgnoreCase("{APP-CHANNEL-VALUE}")) {
            DEFAULT.channelName = "others";
            DEFAULT.channelId = -1;
        }
    }
}
