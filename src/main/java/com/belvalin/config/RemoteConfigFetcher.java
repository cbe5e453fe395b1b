package com.belvalin.config;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.BelvaLinSdk;
import com.belvalin.ad.banner.BannerAdConfig;
import com.belvalin.api.BaseApi;
import com.belvalin.host.LanguageManager;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.mvp.ui.main.helper.HomeBadgeConfig;
import com.belvalin.mvp.ui.main.helper.VideoBadgeConfig;
import com.belvalin.mvp.ui.push.manager.PushConfig;
import com.belvalin.mvp.ui.push.popup.PushPopupPreference;
import com.belvalin.mvp.ui.quiz.QuizConfig;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the remote config ({v1}apps/config/, one part per store, named as the store's
 * preferences) and hands each part to its store: the whole part to a RemoteConfig, each value the
 * app reads to its setter otherwise. A store whose part, or a value whose key, is missing keeps what
 * it has; a failed fetch leaves every store as it was.
 */
public class RemoteConfigFetcher extends BaseApi {

    public void fetch() {
        request(Request.Method.GET, ApiHosts.apiV1Url + "apps/config/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                apply(response);
            }
        }, null);
    }

    static void apply(JSONObject config) {
        if (config == null) {
            return;
        }
        RemoteConfig[] stores = {BannerAdConfig.getInstance(), SplashAdConfig.getInstance(),
                PushPopupPreference.getInstance(), QuickReadTipsConfig.getInstance(), QuizConfig.getInstance(),
                PreloadWebResConfig.getInstance(), AppStyleConfig.getInstance(), DetailAdsConfig.getInstance(),
                RefreshConfig.getInstance(), FeedConfig.getInstance(), TimeDisplayConfig.getInstance(),
                HomeBadgeConfig.getInstance(), VideoBadgeConfig.getInstance(), RemoteConfig2.getInstance()};
        for (RemoteConfig store : stores) {
            JSONObject part = config.optJSONObject(store.configName);
            if (part != null) {
                store.saveRemoteConfig(part.toString());
            }
        }

        JSONObject video = part(config, "VideoAutoPlayConfig");
        if (video.has("auto_play_in_list")) {
            VideoAutoPlayConfig.getInstance().setAutoPlayInList(video.optBoolean("auto_play_in_list"));
        }
        if (video.has("auto_play_in_immerse")) {
            VideoAutoPlayConfig.getInstance().setAutoPlayInImmerse(video.optBoolean("auto_play_in_immerse"));
        }
        if (video.has("auto_play_audio_in_immerse")) {
            VideoAutoPlayConfig.getInstance().setAutoPlayAudioInImmerse(video.optBoolean("auto_play_audio_in_immerse"));
        }
        JSONObject quickRead = part(config, "qr_ls-config");
        if (quickRead.has("show_quick_read")) {
            QuickReadPrefs.getInstance().applyQuickReadSetting(quickRead.optBoolean("show_quick_read"));
        }
        if (quickRead.has("show_lock_screen")) {
            QuickReadPrefs.getInstance().applyLockScreenSetting(quickRead.optBoolean("show_lock_screen"));
        }
        JSONObject prom = part(config, "prom_config");
        if (prom.has("prom_switch")) {
            PromConfig.setPromSwitch(prom.optBoolean("prom_switch"));
        }
        if (prom.has("prom_checkinurl")) {
            PromConfig.saveCheckinUrl(prom.optString("prom_checkinurl"));
        }
        JSONObject push = part(config, "push-config");
        if (push.has("pull_interval")) {
            PushConfig.getInstance().setPullInterval(push.optInt("pull_interval"));
        }
        if (push.has("token_expired_time")) {
            PushConfig.getInstance().setTokenExpiredTime(push.optLong("token_expired_time"));
        }
        if (push.has("push_err_log")) {
            PushConfig.getInstance().setPushErrLogEnabled(push.optBoolean("push_err_log"));
        }
        applyDynamic(part(config, "dynamic-config"));
    }

    private static JSONObject part(JSONObject config, String name) {
        JSONObject part = config.optJSONObject(name);
        return part != null ? part : new JSONObject();
    }

    /**
     * Country keys are saved for the current language, the one their getters read with.
     */
    private static void applyDynamic(JSONObject values) {
        DynamicConfig config = DynamicConfig.getInstance();
        String country = LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext());
        if (values.has("js_url")) {
            config.saveJsUrl(values.optString("js_url"));
        }
        if (values.has("css_url")) {
            config.saveCssUrl(values.optString("css_url"));
        }
        if (values.has("lock_screen_news")) {
            config.setLockScreenNews(values.optBoolean("lock_screen_news"));
        }
        if (values.has("preload")) {
            config.setPreload(values.optBoolean("preload"));
        }
        if (values.has("auto_play_gif")) {
            config.setAutoPlayGif(values.optBoolean("auto_play_gif"));
        }
        if (values.has("whatsapp_icon")) {
            config.saveWhatsappIcon(country, values.optString("whatsapp_icon"));
        }
        if (values.has("whatsapp_share_show_tips")) {
            config.setWhatsappShareShowTips(country, values.optBoolean("whatsapp_share_show_tips"));
        }
        if (values.has("preload_expired_time")) {
            config.savePreloadExpiredTime(values.optInt("preload_expired_time"));
        }
        if (values.has("quick_read_delay")) {
            config.saveQuickReadDelay(values.optInt("quick_read_delay"));
        }
        if (values.has("comment_tips")) {
            config.saveCommentTips(values.optString("comment_tips"));
        }
        if (values.has("push_from_qr")) {
            config.setPushFromQr(values.optBoolean("push_from_qr"));
        }
        if (values.has("hidden_offline")) {
            config.setHiddenOffline(country, values.optBoolean("hidden_offline"));
        }
        if (values.has("offline_per_count")) {
            config.saveOfflinePerCount(values.optInt("offline_per_count"));
        }
        JSONArray celebrate = values.optJSONArray("celebrate");
        if (celebrate != null) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < celebrate.length(); i++) {
                names.add(celebrate.optString(i));
            }
            config.saveCelebrate(names);
        }
    }
}
