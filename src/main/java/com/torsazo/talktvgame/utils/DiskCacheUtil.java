/*
 * Caches strings as files under the data cache directory, each file named by getMd5Name of its
 * key; hero and equip entries sit in subdirectories named by getMd5Name of "hero" and "equip", so
 * matching load and save calls resolve to the same path. Reads return an empty string on any
 * failure.
 */
package com.torsazo.talktvgame.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

public class DiskCacheUtil extends FileInfoUtils {

	private static String loadData(final Context context, final String filePath) {
		return read(context, filePath);
	}

	public static String load(Context context, String cacheKey) {
		// Must build the same path that save writes: cache directory, "/", then the hashed key.
		return loadData(context, getDataDskCachePath(context) + "/" + getMd5Name(cacheKey));
	}

	public static String loadHero(Context context, String cacheKey) {
		return loadData(context, getDataDskCachePath(context) + "/" + getMd5Name("hero") + "/"
				+ getMd5Name(cacheKey));
	}

	public static String loadEquip(Context context, String cacheKey) {
		return loadData(context, getDataDskCachePath(context) + "/" + getMd5Name("equip") + "/"
				+ getMd5Name(cacheKey));
	}

	public static void save(final Context context, final String cacheKey, final String content) {
		writeData(context, getDataDskCachePath(context), getMd5Name(cacheKey), content);
	}

	public static void saveHero(final Context context, final String cacheKey, final String content) {
		writeData(context, getDataDskCachePath(context) + "/" + getMd5Name("hero"), getMd5Name(cacheKey), content);
	}

	public static void saveEquip(final Context context, final String cacheKey, final String content) {
		writeData(context, getDataDskCachePath(context) + "/" + getMd5Name("equip"), getMd5Name(cacheKey), content);
	}

	private static void writeData(final Context context, final String dirPath, final String fileName,
			final String content) {
		// content.getBytes() encodes with the platform default charset and throws
		// NullPointerException when content is null.
		writeFile(content.getBytes(), dirPath, fileName);
	}

	public static String read(final Context context, final String filePath) {
		String contents = "";
		try {
			final File f = new File(filePath);
			final FileInputStream fin = new FileInputStream(f);
			contents = readInStream(fin);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return contents;
	}

}
