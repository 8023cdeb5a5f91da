package com.torsazo.talktvgame.utils;

public class ConvertToUnicode {

	/**
	 * Writes every character of str as a \\uXXXX escape, e.g. "ab" becomes "\\u0061\\u0062".
	 */
	public static String AllStrTOUnicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(String.format("\\u%04x", (int) str.charAt(i)));
		}
		return sb.toString();
	}
}
