/*
 * Persists developer overrides (internal-user flag, server URL, promotion URL, debug tags) through
 * the values RemoteConfig stores under "DeveloperConfig". PromConfig.getCheckinUrl checks
 * getPromUrl first, so a non-empty value here takes the place of the promotion check-in page.
 */
package com.belvalin.config;

import com.belvalin.p.request.RequestManager;

public class DeveloperConfig extends RemoteConfig {
	private static final DeveloperConfig instance = new DeveloperConfig();

	private DeveloperConfig() {
		super("DeveloperConfig");
	}

	public static DeveloperConfig getInstance() {
		return instance;
	}

	public void setInternalUser(boolean internalUser) {
		saveBoolean("internal_user", internalUser);
	}

	public boolean isInternalUser() {
		return getBoolean("internal_user", false);
	}

	public void setUrl(String url) {
		saveString("url", url);
	}

	public String getUrl() {
		return getString("url", "");
	}

	public void setPromUrl(String promUrl) {
		saveString("prom_url", promUrl);
	}

	public String getPromUrl() {
		return getString("prom_url", "");
	}

	/**
	 * Besides saving the tags, this registers them on RequestManager as a "debug-tags" header.
	 */
	public void setDebugTags(String debugTags) {
		saveString("debug-tags", debugTags);
		RequestManager.getInstance().putHeader("debug-tags", debugTags);
	}

	public String getDebugTags() {
		return getString("debug-tags", "");
	}
}
