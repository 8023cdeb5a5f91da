/*
 * Drives real tasks against a local content server backed by a temp store holding one hero, and
 * records the code and message each task hands back through onNetEnd. run starts a task, pumps the
 * main looper until onNetEnd sets done, then returns the code; serveAt repoints the
 * "content_server" preference, so tasks started afterwards reach another address.
 */
package com.torsazo.talktvgame.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torsazo.contentserver.ContentServer;
import com.torsazo.talktvgame.entity.*;
import com.torsazo.talktvgame.net.NetConnectionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** What a task reports when the content server refuses or is not there; the screens' tests take the rest. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTasksTest implements NetConnectionListener {

	private ContentServer server;
	private File store;
	private Context ctx;
	private boolean done;
	private int end; // the code the task reported
	private String msg;

	@Before
	public void startServer() throws Exception {
		store = Files.createTempDirectory("store").toFile();
		Files.write(new File(store, "heroes.json").toPath(), "[{\"id\":3,\"name\":\"Storm Mage\"}]".getBytes("UTF-8"));
		server = new ContentServer(store).start(0);
		ctx = RuntimeEnvironment.getApplication();
		serveAt("http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void serveAt(String url) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("content_server", url).commit();
	}

	/**
	 * The loop's end is a local deadline that shadows the field; the field still holds the code
	 * onNetEnd last gave, and that is what is returned. Polling stops after 30 seconds, and the
	 * assert then fails.
	 */
	private int run(BaseTask<?> task, Object... params) throws Exception {
		done = false;
		task.executeParallel(params);
		for (long end = System.currentTimeMillis() + 30000; !done && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("task ended", done);
		return end;
	}

	@Test
	public void aRefusalReachesTheScreenAsCode4WithTheServersTextAndNoServerAs3() throws Exception {
		HeroData hero = new HeroData();
		hero.id = 99; // the store has hero 3 only: the server answers code 3, "not found"
		assertEquals(4, run(new GetHeroInfoTask(this, "getHeroInfo"), ctx, hero));
		assertEquals("nothing in heroes for this request", msg);
		// With the preference on port 1, where the test expects no server, the league list task
		// ends with code 3.
		serveAt("http://127.0.0.1:1/");
		assertEquals(3, run(new LeagueListTask(this, "matchList", false), ctx, new ArrayList<League>(), 1, 0, 20));
	}

	@Test
	public void aRefusalLeavesTheCachedHeroForTheNextOfflineLoad() throws Exception {
		HeroData hero = new HeroData();
		hero.id = 3;
		assertEquals(2, run(new GetHeroInfoTask(this, "getHeroInfo"), ctx, hero));
		// Emptying the store makes the server refuse hero 3 on the next load, which ends with code
		// 4.
		Files.write(new File(store, "heroes.json").toPath(), "[]".getBytes("UTF-8"));
		assertEquals(4, run(new GetHeroInfoTask(this, "getHeroInfo"), ctx, hero));
		// With no server, a fresh HeroData still gets its name and code 2, so the refusal above
		// left the hero cached by the first load in place.
		serveAt("http://127.0.0.1:1/");
		hero = new HeroData();
		hero.id = 3;
		assertEquals(2, run(new GetHeroInfoTask(this, "getHeroInfo"), ctx, hero));
		assertEquals("Storm Mage", hero.name);
	}

	@Override
	public void onNetEnd(int code, String errMsg, String method, boolean isLoadMore) {
		end = code;
		msg = errMsg;
		done = true;
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
	}
}
