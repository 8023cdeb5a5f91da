package com.torsazo.cachingwhileplaying.server;

import com.torsazo.cachingwhileplaying.entity.SegInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * The served NanoHTTPD core plus the segment state that the caching server shares with
 * AccessSegInfo, CachingLocalServerService and the download manager.
 */
public abstract class CachingWhilePlayingNanoHTTPD extends NanoHTTPD {
	/** the segments of the playlist being played, by index */
	public static Map<Integer, SegInfo> segsInfo = new ConcurrentHashMap<Integer, SegInfo>();
	/** the segment the player asked for last; the download manager goes on from it */
	public static volatile int curReqSegIndex = 0;
	public static volatile int totalSegCount = 0;

	public CachingWhilePlayingNanoHTTPD(String hostname, int port) {
		super(hostname, port);
	}
}
