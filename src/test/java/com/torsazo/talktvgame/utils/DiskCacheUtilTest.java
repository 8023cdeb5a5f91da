/*
 * Saves a plain entry and a hero entry under one key and checks that each load returns only its
 * own kind.
 */
package com.torsazo.talktvgame.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheUtilTest {

	@Test
	public void plainHeroAndEquipEntriesOfOneKeyAreKeptApart() {
		Context context = RuntimeEnvironment.getApplication();
		DiskCacheUtil.save(context, "getHeroInfo_7", "{\"plain\":1}");
		DiskCacheUtil.saveHero(context, "getHeroInfo_7", "{\"hero\":7}");
		assertEquals("{\"plain\":1}", DiskCacheUtil.load(context, "getHeroInfo_7"));
		assertEquals("{\"hero\":7}", DiskCacheUtil.loadHero(context, "getHeroInfo_7"));
		// No equip entry was saved under this key, so loadEquip gives "" instead of either other
		// entry.
		assertEquals("", DiskCacheUtil.loadEquip(context, "getHeroInfo_7"));
	}
}
