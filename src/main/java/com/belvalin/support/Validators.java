/*
 * Pattern checks for email addresses, web URLs and phone numbers.
 */
package com.belvalin.support;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

public final class Validators {
	public static final Pattern EMAIL_PATTERN =
			Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

	/**
	 * Any run of digits, '+', '-' and space that holds at least one digit passes.
	 */
	public static final Pattern PHONE_PATTERN =
			Pattern.compile("[\\+\\-\\d ]*\\d[\\+\\-\\d ]*");

	public static boolean isEmail(final String s) {
		return EMAIL_PATTERN.matcher(s).find();
	}

	public static boolean isUrl(final String s) {
		return Patterns.WEB_URL.matcher(s).matches();
	}

	public static boolean isPhone(final String s) {
		// Null or empty input is rejected before matching; "+1 555" passes, and "+-" fails because
		// it has no digit.
		return (!TextUtils.isEmpty(s)) && PHONE_PATTERN.matcher(s).matches();
	}
}
