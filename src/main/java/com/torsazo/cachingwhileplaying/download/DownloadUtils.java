package com.torsazo.cachingwhileplaying.download;

import android.os.Environment;

import com.torsazo.cachingwhileplaying.entity.CachingWhilePlayingInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {
	/** the cache folder under external storage; each program and sub-program gets a folder in it */
	public static final String sdCardfileDir = "talktv_cachingwhileplaying";

	/**
	 * Returns the path relative to external storage of the program's folder, ending in "/". It is
	 * also the path of that folder on the local server, which is rooted at external storage.
	 */
	public static String getRelativeDir(CachingWhilePlayingInfo info) {
		return sdCardfileDir + "/" + info.programId + "_" + info.subId + "/";
	}

	/** The program's folder, created if missing, ending in "/". */
	public static String getFileDir(CachingWhilePlayingInfo info) {
		File dir = new File(Environment.getExternalStorageDirectory(), getRelativeDir(info));
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * Fetches url into file. The data goes to a ".tmp" file first, so file exists only once it
	 * is complete. Returns the number of bytes.
	 */
	public static int download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		File tmp = new File(file.getPath() + ".tmp");
		int length = 0;
		InputStream in = null;
		OutputStream out = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				length += n;
			}
		} finally {
			if (in != null) in.close();
			if (out != null) out.close();
			conn.disconnect();
		}
		file.delete();
		if (!tmp.renameTo(file)) {
			throw new IOException("cannot write " + file);
		}
		return length;
	}
}
