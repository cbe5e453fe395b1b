/*
 * Reads ad layout flags from the "detail_ads_config" remote JSON held by RemoteConfig; when no
 * JSON has been loaded, each getter returns its default.
 */
package com.belvalin.config;

public class DetailAdsConfig extends RemoteConfig {
	private static final DetailAdsConfig instance = new DetailAdsConfig();

	private DetailAdsConfig() {
		super("detail_ads_config");
	}

	public static DetailAdsConfig getInstance() {
		return instance;
	}

 	public boolean isBannerFirst() {
		return remoteJson != null && remoteJson.optBoolean("banner_first", false);
	}

	public boolean isLazy() {
		return remoteJson != null && remoteJson.optBoolean("lazy", false);
	}

	/**
	 * Returns 0.5 both when remoteJson is null and when "lazy_perc" is absent or not a number.
	 */
	public double getLazyPercent() {
		return remoteJson != null ? remoteJson.optDouble("lazy_perc", 0.5d) : 0.5d;
	}
}
