package com.torsazo.talktvgame.entity;

import android.content.Context;

/**
 * Resources of this app variant: the code names a resource by its base name, the variant's copy is
 * baseName + "_" + VARIANT.
 */
public class ResData {
	private static final String VARIANT = "dota2";
	private static ResData instance;

	public static synchronized ResData getInstance() {
		if (instance == null) {
			instance = new ResData();
		}
		return instance;
	}

	/**
	 * type: 1 string, 2 drawable, 4 menu. Returns 0 when no such resource exists.
	 */
	public int getResourceId(Context context, String baseName, int type) {
		String typeName;
		switch (type) {
		case 1:
			typeName = "string";
			break;
		case 2:
			typeName = "drawable";
			break;
		case 4:
			typeName = "menu";
			break;
		default:
			return 0;
		}
		return context.getResources().getIdentifier(baseName + "_" + VARIANT, typeName, context.getPackageName());
	}

	/**
	 * The client name; it prefixes the offline cache's broadcasts and equals the "client" meta-data of
	 * CacheActivity that the download service gets.
	 */
	public String getClient() {
		return "tvfan_" + VARIANT;
	}

	/**
	 * This variant has the shake lottery, so the user panel offers its prizes.
	 */
	public boolean showMyPrize() {
		return true;
	}
}
