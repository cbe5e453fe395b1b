/*
 * Formats seconds as zero-padded minutes and seconds, such as 125 to 02:05.
 */
package com.brivotec.comment.display.player;

class TimeFormatter {
	public static String formatSeconds(float time) {
		int min = (int) (time / 60);
		int seconds = (int) (time % 60);
		return String.format("%02d:%02d", min, seconds);
	}
}
