/*
 * Builds, once per process, the list of emotions the text views can draw. The constructor walks
 * NAMES in order and resolves each name to its drawable id in R.drawable. current() hands every
 * caller the same list.
 */
package com.torsazo.talktvgame.entity;

import com.torsazo.talktvdota2.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The emotions the app draws in text: each emotion drawable, written in text as "[" + its name + "]".
 */
public class MakeEmotionsList {
	private static final String[] NAMES = { "bs", "by", "bz", "cj", "cool", "dk", "fn", "gg", "good", "han",
			"hehe", "hh", "hua", "huaxin", "hx", "jk", "keai", "kiss", "kun", "lei", "money", "moon", "ok", "pz",
			"ruo", "sad", "shit", "sj", "sk", "sw", "tp", "tu", "tx", "wq", "xin", "xu", "yeah", "yun", "yw", "zgl",
			"zj", "zk", "zt" };
	private static MakeEmotionsList current;
	private final List<EmotionData> emotions = new ArrayList<EmotionData>();

	private MakeEmotionsList() {
		for (String name : NAMES) {
			try {
				// Looks each name up by reflection. A name with no such drawable throws, is
				// printed and skipped, so the list may be shorter than NAMES but keeps its order.
				Field field = R.drawable.class.getDeclaredField(name);
				// Both phrases are the same bracketed name, e.g. "ok" gives "[ok]".
				emotions.add(new EmotionData(field.getInt(null), name, "[" + name + "]", "[" + name + "]"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so that two threads asking for the first time still share one list, built once.
	 */
	public static synchronized MakeEmotionsList current() {
		if (current == null) {
			current = new MakeEmotionsList();
		}
		return current;
	}

	public List<EmotionData> getEmotions() {
		return emotions;
	}
}
