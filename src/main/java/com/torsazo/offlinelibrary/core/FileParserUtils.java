/*
 * Reads the playlist file game.m3u8 from the task's download folder and cuts it at every '#' into
 * chunks of one tag plus the lines up to the next tag. parseM3u8Segs turns those chunks into
 * segment URLs and durations on the DownloadInfo and reads the target duration. parseM3u8 finds
 * the first variant stream of a master playlist and replaces initUrl with its URL. Relative names
 * in both methods resolve against initUrl, so once parseM3u8 succeeds, later segment parsing uses
 * the variant's address as its base.
 */
package com.torsazo.offlinelibrary.core;

import android.text.TextUtils;
import android.util.Log;

import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.offlinecachelibrary.entity.SegInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件解析类
 *
 */
public class FileParserUtils {
    private static final String TAG = "FileParserUtils";

    /**
     * 解析m3u8，获取切片地址列表
     * @param loadInfo
     * @return
     */
    public static boolean parseM3u8Segs(DownloadInfo loadInfo) {
        boolean ret;
        StringBuilder sb = new StringBuilder();
        ArrayList<SegInfo> segs = new ArrayList<SegInfo>();
        try {
            // The name is appended straight to the string from getFileDir, so that string must
            // already end in a separator.
            File fileProject = new File(DownloadUtils.getFileDir(loadInfo) + "game.m3u8");
            try (BufferedReader bf = new BufferedReader(new FileReader(fileProject))) {
                String parser = null;
                while ((parser = bf.readLine()) != null) {
                    // The whole playlist becomes one string with its line breaks kept, so each
                    // URL stays on its own line after its EXTINF text.
                    sb.append(parser).append("\n");
                }
            }
            String sequenceArea = sb.toString();
            String[] lines = sequenceArea.split("#");
            Pattern patternUrls = Pattern.compile("http.*");//由于ts为视频等信息，所以提取ts的url地址
            Pattern partternInf = Pattern.compile("EXTINF:[0-9]*.*");//获取每一段ts的时长
            Pattern patternDuration = Pattern.compile("EXT-X-TARGETDURATION:[0-9]*");
            for (String str : lines) {
                SegInfo seg = new SegInfo();
                // Only the digits after the colon are taken: "EXT-X-TARGETDURATION:10" gives 10;
                // with no digits the parse throws, is ignored, and targetDuration keeps its
                // earlier value.
                Matcher matcher = patternDuration.matcher(str);
                if (matcher.find()) {
                    String durationLine = matcher.group(0);
                    String durationStr = durationLine.substring(
                            durationLine.indexOf(":") + 1, durationLine.length());
                    try {
                        loadInfo.targetDuration = Integer.parseInt(durationStr);
                        Log.e(TAG, "targetDuration=" + loadInfo.targetDuration);
                    }
                    catch (Exception e) {//ignore
                    }
                }
                if (str.contains("http")) {
                    // The dot does not match a newline, so "http.*" stops at the end of the URL's
                    // line and no trailing text is taken.
                    Matcher matcherUrls = patternUrls.matcher(str);
                    if (matcherUrls.find()) {
                        seg.downloadUrl = matcherUrls.group(0);
                    }

                    Matcher matcher2 = partternInf.matcher(str);
                    if (matcher2.find()) {
                        String time1 = matcher2.group(0);
                        // "EXTINF:9.5,title" yields "9.5,", from just after the tag up to and
                        // including the first comma.
                        seg.timeLength = time1.substring("EXTINF:".length(), time1.indexOf(",") + 1);
                    }
                    // Chunks whose URL did not match are dropped instead of adding an empty
                    // segment.
                    if (!TextUtils.isEmpty(seg.downloadUrl)) {
                        segs.add(seg);
                    }
                } else if (str.startsWith("EXTINF:")) {
                    String prefix = loadInfo.initUrl.substring(0, loadInfo.initUrl.lastIndexOf("/") + 1);
                    // Any non-http EXTINF chunk that has a comma counts as a segment. The line after
                    // the tag is the name: "EXTINF:10,\n1.ts" gives url prefix+"1.ts" and time
                    // "10,", with the comma the consumers strip, as in the http branch.
                    if (str.contains(",")) {
                        seg.downloadUrl = prefix + str.substring(str.indexOf("\n") + 1).trim();
                        seg.timeLength = str.substring("EXTINF:".length(), str.indexOf(",") + 1);
                    } else if (str.contains("\n")) {
                        String[] strings = str.split("\n");
                        seg.downloadUrl = prefix + strings[1].trim();
                        seg.timeLength = str.substring("EXTINF:".length(), str.indexOf(","));
                    }
                    if (!TextUtils.isEmpty(seg.downloadUrl)) {
                        segs.add(seg);
                    }
                }
            }
            // The old list is replaced wholesale, and an empty list still counts as success.
            loadInfo.segInfos = segs;
            ret = true;
        }
        catch (Exception e) {
            // A missing or unreadable file makes the method return false and leaves segInfos
            // unchanged.
            e.printStackTrace();
            Log.d("offlinecacheLog", "parseM3u8Segs   ERROR");
            ret = false;
        }
        return ret;
    }

    /**
     * 解析出下一个m3u8的url
     * @param loadInfo
     * @return
     */
    public static boolean parseM3u8(DownloadInfo loadInfo) {
        // Stays false when no chunk holds a variant stream tag or when reading fails.
        boolean ret = false;
        StringBuilder sb = new StringBuilder();
        String url;
        try {
            File fileProject = new File(DownloadUtils.getFileDir(loadInfo) + "game.m3u8");
            try (BufferedReader bf = new BufferedReader(new FileReader(fileProject))) {
                String parser = null;
                while ((parser = bf.readLine()) != null) {
                    sb.append(parser).append("\n");
                }
            }
            String sequenceArea = sb.toString();
            String[] lines = sequenceArea.split("#");
            Pattern pattern = Pattern.compile("EXT-X-STREAM-INF:.*");
            for (String str : lines) {
                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    url = str;
                    if (url.contains("http")) {
                        int start = url.indexOf("http");
                        url = url.substring(start, url.length()).trim();
                    } else {
                        // The URI is the line after the tag, e.g. "/live/b.m3u8" resolves against
                        // the host and "b.m3u8" against the folder of initUrl.
                        url = url.substring(url.indexOf("\n") + 1, url.length()).trim();
                        if (!url.startsWith("http:")) {
                            int index2 = loadInfo.initUrl.indexOf("/", loadInfo.initUrl.indexOf("://") + 3);
                            if (index2 != -1) {
                                if (url.startsWith("/")) {
                                    url = loadInfo.initUrl.substring(0, index2) + url;
                                } else {
                                    url = loadInfo.initUrl.substring(0, loadInfo.initUrl.lastIndexOf("/") + 1) + url;
                                }
                            }
                        }
                    }
                    Log.e(TAG, url);
                    // Only the first variant is used, and initUrl is overwritten, so the master
                    // playlist's address is no longer kept on the DownloadInfo.
                    loadInfo.initUrl = url;
                    ret = true;
                    break;
                }
            }
        }
        catch (Exception e) {
        }
        // Exceptions are swallowed, so a read failure looks the same to the caller as a playlist
        // without variants.
        return ret;
    }

}
