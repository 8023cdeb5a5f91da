package com.torsazo.talktvgame.entity;

/**
 * Offline-cache state of an episode: 0 downloading, 2 cached, 5 not selected, 6 selected for caching.
 */
public class CacheInfo {
	public int state = 5;
}
