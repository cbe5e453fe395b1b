package com.belvalin.app;

import android.util.Log;

import com.belvalin.BelvaLinSdk;
import com.belvalin.R;
import com.belvalin.campaign.ChannelInfo;
import com.belvalin.settings.ConfigHolder;
import com.belvalin.settings.ConfigSource;

/**
 * Variant that reads host, keys, app ID, CDN host and locale from this build's string resources.
 */
public class BelvaLinAppWrap extends BelvaLinApp {

    private class AppStringProvider implements ConfigSource {

        @Override
        public String getHost() {
            return BelvaLinAppWrap.this.getString(R.string.au);
        }

        @Override
        public String getApiKey() {
            return BelvaLinAppWrap.this.getString(R.string.fk);
        }

        @Override
        public String getAppId() {
            return BelvaLinAppWrap.this.getString(R.string.ft);
        }

        @Override
        public String getCdnHost() {
            return BelvaLinAppWrap.this.getString(R.string.ny);
        }

        @Override
        public String getLocale() {
            return BelvaLinAppWrap.this.getString(R.string.g4);
        }
    }

    @Override
    protected void initApp() {
        // These values are set before super.initApp, so the config source is registered before
        // module init. A package name ending in "ui" still clears appId afterwards in the parent.
        BelvaLinSdk.enabled = false;
        BelvaLinSdk.appId = "belvalin";
        ConfigSource source = new AppStringProvider();
        ConfigHolder.getInstance().setConfig(source);
        ChannelInfo.parse(getString(R.string.app_channel));
        Log.e("", "### ==========> app mode : " + source.getHost());

        super.initApp();
    }
}
