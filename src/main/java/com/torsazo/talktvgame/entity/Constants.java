package com.torsazo.talktvgame.entity;

/**
 * Values every request and some screens share.
 */
public class Constants {
	/**
	 * Value of the "client" key of every request.
	 */
	public static final String SOURCE_ANDROID = "android";
	/**
	 * The source a feedback names (its "phoneType").
	 */
	public static final String COMMENT_SOURCE = "Android";
	/**
	 * Suffix of image paths that name no file type.
	 */
	public static final String picSuf = ".jpg";
	/**
	 * The Weibo app key: none ships with the tree, so it is a fixed empty key. The Weibo stand-in
	 * (stubs/com/sina) accepts it: it passes the key on to the sign-in screen unchecked.
	 */
	private static String sinaAppKey = "";

	public static String getSinaAppKey() {
		return sinaAppKey;
	}
}
