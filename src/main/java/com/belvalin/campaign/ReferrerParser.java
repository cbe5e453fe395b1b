/*
 * Turns the install referrer kept by InstallReferrerStore into a Campaign and into single query
 * values. The referrer is treated as &-separated key=value pairs. The campaign is parsed and
 * cached in the campaign field, while promote_code and mcode are looked up afresh on each call.
 */
package com.belvalin.campaign;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.p.referrer.InstallReferrerStore;

public class ReferrerParser {

    private Campaign campaign = new Campaign();

    /**
     * Both fields are reset to "unknown" first, and pairs are read only when the referrer contains
     * "&", so "c=spring" alone yields unknown. For "c=spring&pid=9" the name is spring and the pid
     * is 9, and a later duplicate key wins.
     */
    private Campaign parseCampaign(String referrer) {
        campaign.name = "unknown";
        campaign.pid = "unknown";

        if (!TextUtils.isEmpty(referrer) && !"unknown".equals(referrer)) {
            if (referrer.contains("&")) {
                String[] infos = referrer.split("&");

                if (infos == null) {
                    return campaign;
                }

                for (int i = 0; i < infos.length; i++) {
                    String info = infos[i];
                    if (info.startsWith("c=")) {
                        String[] pair = info.split("=");
                        if (pair.length > 1) campaign.name = pair[1];
                        continue;
                    }

                    if (info.startsWith("pid=")) {
                        String[] pair = info.split("=");
                        if (pair.length > 1) campaign.pid = pair[1];
                        continue;
                    }
                }
            }
        }
        return campaign;
    }

    private String getQueryParam(Context context, String paramName) {
        String referrer = getReferrer(context);

        // Returns the value of the first segment that starts with paramName, but only when that
        // segment splits into exactly two parts. For example, "mcode=7&x=1" gives "7", while
        // "mcode=7=8" stops at that segment and gives an empty string.
        if (!TextUtils.isEmpty(referrer) && referrer.contains(paramName)) {
            String[] infos = referrer.split("&");

            if (infos == null) {
                return "";
            }

            String targetParam = "";
            for (int i = 0; i < infos.length; i++) {
                String info = infos[i];
                if (info.startsWith(paramName)) {
                    String[] pair = info.split("=");
                    if(pair.length == 2) targetParam = pair[1];
                    break;
                }
            }
            Log.e("", "### parse  " + paramName + ", value = " + targetParam);
            return targetParam;
        }

        return "";
    }

    public Campaign getCampaign(Context context) {
        // A known name is reused; otherwise the referrer is parsed again, so an unknown result is
        // retried on every call.
        if (!TextUtils.isEmpty(campaign.name) && !"unknown".equals(campaign.name)) {

        } else {
            String referrer = getReferrer(context);
            campaign = parseCampaign(referrer);
        }

        return campaign;
    }

    public String getReferrer(Context context) {
        // A null context yields "unknown", which parseCampaign treats like having no referrer.
        if (context == null) {
            return "unknown";
        }

        String referrer = "";

        if(TextUtils.isEmpty(referrer)) referrer = InstallReferrerStore.getReferrer(context);

        return referrer;
    }

    public String getPromoteCode(Context context) {
        return getQueryParam(context, "promote_code");
    }

    public String getMcode(Context context){
        return getQueryParam(context, "mcode");
    }
}
