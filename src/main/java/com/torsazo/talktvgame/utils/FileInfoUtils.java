package com.torsazo.talktvgame.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers of the reply cache.
 */
public class FileInfoUtils {

	/**
	 * The hex MD5 of name, used as a file name.
	 */
	public static String getMd5Name(String name) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The directory of cached replies, inside the app's cache directory.
	 */
	public static String getDataDskCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath() + "/data";
	}

	/**
	 * Writes data to dirPath/fileName, creating missing directories.
	 */
	public static void writeFile(byte[] data, String dirPath, String fileName) {
		File dir = new File(dirPath);
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static String readInStream(FileInputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray());
		} finally {
			in.close();
		}
	}
}
