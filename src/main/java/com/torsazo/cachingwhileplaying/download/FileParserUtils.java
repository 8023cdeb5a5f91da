/*
 * Reads the playlist saved as remotefile.m3u8 in the directory DownloadUtils gives for an info
 * object, and parses it by splitting the whole text on '#'. parseM3u8 finds the first
 * variant-stream entry and rewrites initUrl to that stream's absolute URL. parseM3u8Segs fills
 * targetDuration and a SegInfo list of segment URLs and durations. Both read the same file, so it
 * must be on disk before either is called.
 */
package com.torsazo.cachingwhileplaying.download;

import android.text.TextUtils;
import android.util.Log;

import com.torsazo.cachingwhileplaying.entity.CachingWhilePlayingInfo;
import com.torsazo.cachingwhileplaying.entity.SegInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileParserUtils {
	private static final String TAG = "FileParserUtils";
	public static CachingWhilePlayingInfo parseM3u8Segs(
			CachingWhilePlayingInfo loadInfo) {
		StringBuilder tags = new StringBuilder();
		File m3u8 = new File(DownloadUtils.getFileDir(loadInfo)
				+ "remotefile.m3u8");		
		ArrayList<SegInfo> segs = new ArrayList<SegInfo>();
		try {
			String temp;
			try (BufferedReader reader = new BufferedReader(new FileReader(m3u8))) {
				while ((temp = reader.readLine()) != null) {
					tags.append(temp + "\n");
				}
			}

			temp = tags.toString();
			// Each chunk holds one tag, so an EXTINF chunk carries the duration line plus the next
			// line, the segment URI.
			String[] tempSegs = temp.split("#");
			Pattern url_pattern = Pattern.compile("http.*");
			Pattern inf_pattern = Pattern.compile("EXTINF:[0-9]*.*");//拿出ts文件片段时间
			Pattern length_pattern = Pattern.compile("EXT-X-TARGETDURATION:[0-9]*");//拿出目标分片时长
			Matcher matcher;
			SegInfo segInfo;
			
			String curDownloadUrl = loadInfo.m3u8.substring(0, loadInfo.m3u8.lastIndexOf("/") + 1);

			for (String str : tempSegs) {
				segInfo = new SegInfo();
				segInfo.m3u8Url = loadInfo.m3u8;
				
				matcher = length_pattern.matcher(str);
				if (matcher.find()) {
					String lengthStr = matcher.group(0);
					lengthStr = lengthStr.substring(lengthStr.indexOf(":") + 1,
							lengthStr.length());
					try {
						// A non-numeric value leaves targetDuration unchanged; the chunk holds no
						// segment, so it is skipped either way.
						loadInfo.targetDuration = Integer.parseInt(lengthStr);			
						Log.e("FileParserUtils", "targetDuration="+loadInfo.targetDuration);
						
					} catch (Exception e) {
					}
					
					continue;
				}
				if (str.contains("http")) {
					matcher = url_pattern.matcher(str);
					if (matcher.find()) {
						segInfo.downloadUrl = matcher.group(0).trim();
					}
					
					matcher = inf_pattern.matcher(str);
					if (matcher.find()) {
						String timeLengthStr = matcher.group(0);
						// Keeps the text from after 'EXTINF:' through the comma, e.g.
						// EXTINF:10.0,title gives '10.0,'; with no comma substring throws and the
						// outer catch ends parsing with the segments found so far.
						timeLengthStr = timeLengthStr.substring("EXTINF:"
								.length(), timeLengthStr.indexOf(",") + 1);
						segInfo.timeLength = timeLengthStr;
					}		
					
					if (TextUtils.isEmpty(segInfo.downloadUrl)) {
						continue;
					}
					
					segs.add(segInfo);
					
				} else {					
					matcher = inf_pattern.matcher(str);
					if (matcher.find()) {		
						// The URI line follows the EXTINF line; the last character dropped is the
						// newline added while reading, e.g. 'EXTINF:10,\nseg1.ts\n' gives base +
						// seg1.ts.
						segInfo.downloadUrl = curDownloadUrl + str.substring(str.indexOf("\n") + 1, str.length() - 1);					
						String timeLengthStr = matcher.group(0);
						timeLengthStr = timeLengthStr.substring("EXTINF:".length(), timeLengthStr.indexOf(",") + 1);
						segInfo.timeLength = timeLengthStr;
					}	
					
					// Chunks that are not EXTINF, such as the header tag, leave downloadUrl empty
					// and are dropped.
					if (TextUtils.isEmpty(segInfo.downloadUrl)) {
						continue;
					}
					
					segs.add(segInfo);
				}
			}		

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// After a read or parse failure the list holds only the segments parsed before it,
		// possibly none.
		loadInfo.segInfos = segs;
		return loadInfo;

	}

	/**
	 * Returns true at the first EXT-X-STREAM-INF entry, so only the first listed variant is
	 * followed.
	 */
	public static boolean parseM3u8(CachingWhilePlayingInfo downloadInfo) {
		StringBuilder tags = new StringBuilder();
		File m3u8 = new File(DownloadUtils.getFileDir(downloadInfo)
				+ "remotefile.m3u8");
		try {
			String temp;
			try (BufferedReader reader = new BufferedReader(new FileReader(m3u8))) {
				while ((temp = reader.readLine()) != null) {
					// Each line keeps its newline, so the URI stays on its own line after the
					// attributes.
					tags.append(temp + "\n");
				}
			}

			temp = tags.toString();
			String[] segsTemp = temp.split("#");
			Pattern inf_pattern = Pattern.compile("EXT-X-STREAM-INF:.*");
			for (String str : segsTemp) {
				Matcher matcher = inf_pattern.matcher(str);
				if (matcher.find()) {

					int index = 0;
					if (str.contains("http")) {
						// Absolute URI: keep from the first 'http' to the end of the chunk.
						index = str.indexOf("http");
						str = str.substring(index, str.length()).trim();
					} else {
						str = str.substring(str.indexOf("\n") + 1, str.length()).trim();
						if (!str.startsWith("http:")) {
							index = downloadInfo.initUrl.indexOf("/",
									downloadInfo.initUrl.indexOf("://") + 3);
							if (index != -1) {
								if (str.startsWith("/")) {
									str = downloadInfo.initUrl.substring(0,
											index) + str;
								} else {
									str = downloadInfo.initUrl.substring(0,
											downloadInfo.initUrl.lastIndexOf("/") + 1) + str;
								}
							}
						}
					}
					
					Log.e(TAG, str);
					downloadInfo.initUrl = str;

					return true;
				}
			}
		} catch (Exception e) {
		}
		// With no stream entry, or on any exception, initUrl is left unchanged.
		return false;

	}

}
