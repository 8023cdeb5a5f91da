package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * One episode with its play addresses. cacheInfo is never null: a new episode is not cached.
 */
public class ProgramEpisode {
	public int id;
	public String name;
	public ArrayList<NetPlayData> netPlayDatas;
	public CacheInfo cacheInfo = new CacheInfo();
}
