/*
 * Robolectric tests that drive the app from launch to its main screen: the splash screen, the
 * first-run guide, the recommend page, the left menu's pages and leaving with the back key. Before
 * each test a ContentServer is started over a fresh temp directory of JSON files, and its local
 * URL is written to the "content_server" default preference before any activity is built. The
 * helpers advance the main looper so that delayed and posted work runs. afterSplash idles past the
 * splash delay, waitUntil polls a condition, swipeToEnd fakes page drags and texts gathers every
 * shown string of a view tree. waitUntil and texts are also called from UserPanelTest.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.torsazo.contentserver.ContentServer;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.widget.menu.LeftMenu;
import com.torsazo.talktvgame.widget.menu.LeftMenuInflater;
import com.torsazo.talktvgame.widget.menu.LeftMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Started in startServer and stopped in stopServer, so each test gets its own server and
     * store.
     */
    private ContentServer server;
    /**
     * The Robolectric application, whose preferences hold the server URL and the "otherInfo" guide
     * flag.
     */
    private Context app;

    @Before
    public void startServer() throws Exception {
        // A new temp directory per test keeps one test's files out of the next; each write below
        // becomes a <name>.json file in it.
        File store = Files.createTempDirectory("store").toFile();
        // Two recommend entries, which the main-screen test expects as two gallery items, with
        // "Final day" shown first.
        write(store, "recommend", "[{objectId:7,name:'Final day',type:1},{objectId:8,name:'Patch',type:12}]");
        write(store, "columns", "[{id:101,name:'Highlights',picType:3,type:1}]");
        // Both programs belong to column 101, so the recommend page lists "Highlights" followed by
        // "Game one" and "Game two".
        write(store, "programs", "[{id:1,columnId:101,name:'Game one'},{id:2,columnId:101,name:'Game two'}]");
        write(store, "subcolumns", "[{id:5,columnId:102,name:'Pros'}]");
        write(store, "shops", "[{id:1,type:1,name:'Tavern'},{id:2,type:2,name:'Tavern'},{id:3,type:3,name:'Tavern'}]");
        // The URL is built from getPort after start(0), not from a fixed port.
        server = new ContentServer(store).start(0);
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("content_server", "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherReachesMainScreenWithStoresRecommendPage() throws Exception {
        // With isShowHelp false the splash skips the guide; the first-run test leaves it unset and
        // gets HelpActivity instead.
        app.getSharedPreferences("otherInfo", 0).edit().putBoolean("isShowHelp", false).commit();
        Intent next = afterSplash();
        assertEquals(SlidingMainActivity.class.getName(), next.getComponent().getClassName());

        final SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class, next).setup().get();
        final ViewGroup columns = (ViewGroup) main.findViewById(R.id.contentlayout);
        // The column rows are added only after the server's reply arrives, so the test polls until
        // contentlayout has children.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return columns.getChildCount() > 0;
            }
        });
        assertEquals("Recommended", main.getSupportActionBar().getTitle());
        assertEquals(2, ((Gallery) main.findViewById(R.id.pic_view)).getAdapter().getCount());
        assertEquals("Final day", ((TextView) main.findViewById(R.id.pic_title)).getText().toString());
        List<String> texts = texts(columns);
        // texts searches the whole layout, so the names can sit at any depth; the collected list
        // is the failure message.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Highlights", "Game one", "Game two")));
    }

    @Test
    public void firstRunShowsGuideWhoseEndOpensMainScreenOnce() {
        // No guide flag is set in this test, so the splash treats this as a first run.
        Intent next = afterSplash();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSplash", false));

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        swipeToEnd(pager);

        // getNextStartedActivity removes the intent from the shadow's queue, so the null on the
        // next line proves the main screen was started exactly once.
        assertEquals(SlidingMainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(help).getNextStartedActivity());
        assertTrue(help.isFinishing());
        // Reaching the guide's end stores isShowHelp=false, so the next launch goes straight to
        // the main screen.
        assertFalse(app.getSharedPreferences("otherInfo", 0).getBoolean("isShowHelp", true));
    }

    @Test
    public void guidesFourthImageTappedTwiceOpensMainScreenOnce() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("fromSplash", true)).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
        // Jumps to index 3, the fourth page, without smooth scrolling; the idle lets the pager lay
        // that page out as a child.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View fourth = null; // the only page that listens for taps
        // If no child has a click listener, fourth stays null and the click below throws
        // NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).hasOnClickListeners()) fourth = pager.getChildAt(i);
        fourth.performClick();
        // A second tap checks that the page does not start the main screen twice.
        fourth.performClick();

        assertEquals(SlidingMainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void eachLeftMenuRowShowsItsPage() {
        SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The same menu resource is inflated again, here only to learn the enabled items and their
        // order.
        LeftMenu menu = new LeftMenu();
        new LeftMenuInflater(main).inflate(R.menu.menu_left_dota2, menu);
        List<View> rows = new ArrayList<View>();
        ViewGroup list = (ViewGroup) main.findViewById(R.id.left_menu_scroll);
        // Only children holding a left_menu_child_text view count as rows; other children are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.left_menu_child_text) != null) rows.add(list.getChildAt(i));
        }
        int row = 0;
        for (LeftMenuItem item : menu.getChildDatas()) {
            // Disabled items have no row, so the row index does not advance for them.
            if (!item.isEnable()) continue;
            rows.get(row++).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The row's click must place the fragment class named by the item's action into
            // above_content and title the action bar with the item's name.
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.above_content);
            assertEquals(item.getAction(), shown.getClass().getName());
            assertTrue(shown.isVisible());
            assertEquals(main.getString(item.getName()), main.getSupportActionBar().getTitle());
        }
        // Each row was matched to exactly one enabled item; for example, 5 rows and 5 enabled
        // items leave row at 5.
        assertEquals(rows.size(), row);
    }

    @Test
    public void backOnceShowsTipTwiceWithin2sLeaves() {
        SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        // The looper clock is not advanced between the two presses, so the second comes well
        // within the 2 s window.
        back(main);
        assertEquals(main.getString(R.string.logout_tip_dota2), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    private Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing may start at once; the next screen is launched only after the delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Runs the looper tasks due within the next two seconds, which includes the splash's
        // delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void back(SlidingMainActivity main) {
        // A down and an up event are sent, as a real key press produces.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Swipes page by page, as a user does, to the last page. */
    static void swipeToEnd(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        // Drags from the current page to the last one; 5 pages starting at index 0 take 4 drags.
        for (int i = pager.getCurrentItem(); i < pager.getAdapter().getCount() - 1; i++) {
            pager.beginFakeDrag();
            // Dragging left by a full page width moves to the next page.
            pager.fakeDragBy(-pager.getWidth());
            pager.endFakeDrag();
            // One second of looper time lets the settle scroll and any page-change callbacks
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        // Runs for up to 30 s of wall time, checking the condition before each round; the 100 ms
        // looper step runs posted UI work, and the 20 ms real sleep gives other threads, such as
        // server replies, time to post theirs.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !done.call();) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails with "timed out"; if it already
        // holds, no looper time passes at all.
        assertTrue("timed out", done.call());
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // Empty texts are skipped; strings are gathered depth-first in child order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static void write(File store, String name, String json) throws Exception {
        // Parsing through JSONArray turns the lenient input (single quotes, bare keys) into strict
        // JSON text, and malformed input throws JSONException here.
        Files.write(new File(store, name + ".json").toPath(), new org.json.JSONArray(json).toString().getBytes("UTF-8"));
    }
}
