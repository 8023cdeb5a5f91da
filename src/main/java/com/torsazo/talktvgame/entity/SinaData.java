package com.torsazo.talktvgame.entity;

/**
 * The Sina Weibo binding of the current user.
 */
public class SinaData {
	public static boolean isSinaBind;
	public static String id;
	public static String accessToken;
	public static String expires_in;
}
