package com.torsazo.talktvgame.temp;

/**
 * Values the temp requests and parsers share.
 */
public class JSONMessageType {
	/**
	 * The protocol version the temp requests send.
	 */
	public static final String APP_VERSION = "2.2";
	/**
	 * Put before a relative avatar path. Empty: the path stays relative, so ImageLoaderHelper sends it to
	 * the image host like every other picture.
	 */
	public static final String URL_TITLE_SERVER = "";
}
