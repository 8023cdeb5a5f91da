package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.contentserver.ContentServer;
import com.torsazo.talktvdota2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The browse screens' tests: a content server on a free port over a store in a temp folder, the
 * "content_server" preference pointed at it, and the steps a user takes through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowseTestBase {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	protected ContentServer server;

	@Before
	public void startServer() throws Exception {
		server = new ContentServer(dir.getRoot()).start(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("content_server", "http://127.0.0.1:" + server.getPort() + "/").commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Writes one collection of the store; ' stands for " in json. */
	protected void store(String name, String json) throws Exception {
		Files.write(new File(dir.getRoot(), name + ".json").toPath(), json.replace('\'', '"').getBytes("UTF-8"));
	}

	/** Runs the main looper, delayed messages included, until done holds (tasks run on their threads). */
	protected static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The main screen after a tap on the left-menu row called name; its content page has the tag. */
	protected static Fragment openMenuRow(int name, String tag) throws Exception {
		final SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
		View menu = main.getSupportFragmentManager().findFragmentByTag("menu").getView();
		tapText(menu, main.getString(name));
		final Fragment[] page = new Fragment[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				page[0] = main.getSupportFragmentManager().findFragmentByTag(tag);
				return page[0] != null && page[0].getView() != null;
			}
		});
		return page[0];
	}

	/** Taps the text under root: the click goes to the nearest view that listens for it. */
	protected static void tapText(View root, String text) {
		View v = find(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A tap on row position of list (positions as the list counts them, headers included). */
	protected static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen that from started last: checks its class, then opens it with that intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent nextIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** A user scrolls to the list's last row (above its loading footer), then drags it up past that footer and lets go. */
	protected static void pullUp(PullToRefreshListView pullList) throws Exception {
		pullList.getRefreshableView().setSelection(pullList.getRefreshableView().getCount() - 2);
		drag(pullList, -10);
	}

	/** A user scrolls to the list's top, then drags it down past its loading header and lets go. */
	protected static void pullDown(PullToRefreshListView pullList) throws Exception {
		pullList.getRefreshableView().setSelection(0);
		drag(pullList, 10);
	}

	/** After layout, and once an earlier pull has scrolled back: down, moves of step px over the view's height, up. */
	private static void drag(final View view, int step) throws Exception {
		await(() -> view.getScrollY() == 0);
		long t = SystemClock.uptimeMillis();
		int y = step < 0 ? view.getHeight() - 1 : 1;
		touch(view, t, MotionEvent.ACTION_DOWN, y);
		for (int moved = 0; moved < view.getHeight(); moved += Math.abs(step)) {
			touch(view, t, MotionEvent.ACTION_MOVE, y += step);
		}
		touch(view, t, MotionEvent.ACTION_UP, y);
		await(() -> true);
	}

	private static void touch(View view, long t, int action, int y) {
		MotionEvent e = MotionEvent.obtain(t, t, action, 50, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	protected static final int PROGRESS = R.id.progressBarLayout;
}
