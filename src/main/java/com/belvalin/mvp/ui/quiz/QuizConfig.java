/*
 * Singleton remote config stored under "QuizConfig" that reads the quiz page URL, an icon and a
 * status-bar color from remoteJson. Each getter falls back to a fixed default when no JSON has
 * been saved or the key is missing. Saving new JSON also preloads a non-empty icon through
 * AdPreloader.
 */
package com.belvalin.mvp.ui.quiz;

import android.text.TextUtils;

import com.belvalin.ads.AdPreloader;
import com.belvalin.config.RemoteConfig;

public final class QuizConfig extends RemoteConfig {

	private static final QuizConfig instance = new QuizConfig();

	private QuizConfig() {
		super("QuizConfig");
	}

	public static QuizConfig getInstance() {
		return instance;
	}

	@Override
	public void saveRemoteConfig(String json) {
		super.saveRemoteConfig(json);
		String icon = getIcon();
		if (!TextUtils.isEmpty(icon)) {
			AdPreloader.getInstance().preload(icon, null);
		}
	}

	public String getUrl() {
		if (remoteJson == null) {
			return "https://static.app.example/m/index.html";
		} else {
			return toHttps(remoteJson.optString("url", "https://static.app.example/m/index.html"));
		}
	}

	private static String toHttps(String url) {
		if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) {
			return "https://" + url.substring(7);
		}
		return url;
	}

	public String getIcon() {
		if (remoteJson == null) {
			return "";
		} else {
			return remoteJson.optString("icon", "");
		}
	}

	public String getStbColor() {
		if (remoteJson == null) {
			return "#4D0A5F";
		} else {
			return remoteJson.optString("stb_color", "#4D0A5F");
		}
	}
}
