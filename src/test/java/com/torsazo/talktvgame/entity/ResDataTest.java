package com.torsazo.talktvgame.entity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torsazo.talktvdota2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResDataTest {

	@Test
	public void resolvesTheDota2CopyOfANameByType() {
		Context context = RuntimeEnvironment.getApplication();
		ResData resData = ResData.getInstance();
		assertEquals(R.string.logout_tip_dota2, resData.getResourceId(context, "logout_tip", 1));
		assertEquals(R.drawable.default_pd_dota2, resData.getResourceId(context, "default_pd", 2));
		assertEquals(0, resData.getResourceId(context, "logout_tip", 2));
	}
}
