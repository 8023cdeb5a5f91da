/*
 * Tests the shake lottery against its own content server over a temp store holding two events:
 * Launch draw with winRate 1 and one T-shirt in stock, and Weekly draw with winRate 0. Each test
 * opens the main screen, goes through the left menu's shake list into one event, and shakes by
 * sending accelerometer events to the screen's SensorManager. The first follows a win into the
 * prize screens and the contact form. The second runs out of chances and checks that only a
 * completed share grants another shake. Results are checked on screen and by reading collections
 * back through the UserPanelTest helpers.
 */
package com.torsazo.talktvgame.activity;

import static com.torsazo.talktvgame.activity.UserPanelTest.item;
import static com.torsazo.talktvgame.activity.UserPanelTest.text;
import static com.torsazo.talktvgame.activity.UserPanelTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.contentserver.ContentServer;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.wxapi.ShareWeiBoActivity;
import com.torsazo.talktvgame.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The shake lottery, its prizes and sharing, opened from the left menu and the user panel. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    /**
     * The server, its store folder and the main screen are rebuilt before each test; store is read
     * back to check what the screens wrote.
     */
    private ContentServer server;
    private File store;
    private SlidingMainActivity main;

    @Before
    public void startServer() throws Exception {
        store = Files.createTempDirectory("store").toFile();
        UserPanelTest.write(store, "shakes", "[{id:1,gameType:1,name:'Launch draw',pic:'s1.jpg',canClick:true,chances:1,winRate:1,"
                + "goods:[{id:9,name:'Team T-shirt',pic:'g9.png',stock:1}]},"
                + "{id:2,gameType:1,name:'Weekly draw',canClick:true,chances:1,winRate:0,goods:[{id:8,name:'Poster',stock:5}]}]");
        // Port 0 lets the server take a free port, which the preference then names.
        server = new ContentServer(store).start(0);
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("content_server", "http://127.0.0.1:" + server.getPort() + "/").commit();
        // Fixes the device id in the Secure settings and clears the user's imei, so both are known
        // before any screen starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        UserInfo.getCurretnUser().imei = null;
        // Registers the shake sound's raw resource with ShadowMediaPlayer, with a duration of 100
        // ms; under Robolectric, setting a data source with no registered media info fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.shake_sound_male), new ShadowMediaPlayer.MediaInfo(100, 0));
        // The main screen is built last, after the preference is set, so it loads from this
        // server.
        main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aShakeWinsTheStockAndThePanelsPrizeTakesTheWinnersContact() throws Exception {
        ShakeDetailActivity shake = openShake(0);
        assertEquals("Launch draw", shake.getTitle().toString());
        shake(shake);
        // A win starts PrizeDetailActivity, which is built from that intent; the store's stock for
        // the T-shirt falls from 1 to 0.
        Intent won = waitForStart(shake);
        PrizeDetailActivity prize = Robolectric.buildActivity(PrizeDetailActivity.class, won).setup().get();
        assertEquals("Team T-shirt", text(prize, R.id.name));
        assertEquals(0, load("shakes").getJSONObject(0).getJSONArray("goods").getJSONObject(0).getInt("stock"));

        // myPrize on the main screen opens the user's prize list.
        main.findViewById(R.id.myPrize).performClick();
        MyPrizeActivity mine = Robolectric.buildActivity(MyPrizeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = listIn(mine.getSupportFragmentManager().findFragmentById(android.R.id.content).getView());
        // Waits for an adapter count of 3; row 1 is the won prize, whose get view stays hidden
        // until a contact is given.
        StartTest.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.get).getVisibility());
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        prize = Robolectric.buildActivity(PrizeDetailActivity.class, open).setup().get();
        // Submit opens the contact form; Robolectric does not pass results between built
        // activities, so each result code is handed back by hand with receiveResult.
        prize.findViewById(R.id.submit).performClick();
        Intent upload = shadowOf(prize).getNextStartedActivity();
        InfoUploadActivity info = Robolectric.buildActivity(InfoUploadActivity.class, upload).setup().get();
        type(info, R.id.name, "Ann");
        // Focus goes to the contact field before the commit menu item is selected.
        shadowOf(info).setCurrentFocus(type(info, R.id.contacnt, "555-0100"));
        info.onMenuItemSelected(0, item(info, R.id.action_commit));
        StartTest.waitUntil(info::isFinishing);
        shadowOf(prize).receiveResult(upload, shadowOf(info).getResultCode(), null);
        assertFalse(prize.findViewById(R.id.submit).isEnabled());
        assertEquals("555-0100", load("prizes").getJSONObject(0).getString("contactNumber"));
        // The prize screen's result goes back to the list, which then shows row 1's get view.
        shadowOf(mine).receiveResult(open, shadowOf(prize).getResultCode(), null);
        StartTest.waitUntil(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.get).getVisibility() == View.VISIBLE);
        // opened again, the prize whose contact is given offers no submit
        list.performItemClick(null, 1, 0);
        prize = Robolectric.buildActivity(PrizeDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        assertFalse(prize.findViewById(R.id.submit).isEnabled());
        // Opened again, the prize keeps submit disabled and shows the yiduihuan text.
        assertEquals(prize.getString(R.string.yiduihuan), text(prize, R.id.submit));
    }

    @Test
    public void withNoShakesLeftAFailedShareGivesNothingAndADoneShareGivesAnotherShake() throws Exception {
        // Row 1 is Weekly draw, with one chance and winRate 0, so the first shake shows
        // failLayout.
        ShakeDetailActivity shake = openShake(1);
        shake(shake);
        StartTest.waitUntil(visible(shake, R.id.failLayout));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // With its one chance spent, a second shake shows overlayout instead.
        shake(shake);
        StartTest.waitUntil(visible(shake, R.id.overlayout));

        // share2 goes through WXEntryActivity, which itself starts an activity in the
        // com.tencent.mm package; the errcode -2 arriving as a new intent makes it finish.
        shake.findViewById(R.id.share2).performClick();
        Intent wx = shadowOf(shake).getNextStartedActivity();
        ActivityController<WXEntryActivity> wechat = Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        assertEquals("com.tencent.mm", shadowOf(wechat.get()).getNextStartedActivity().getComponent().getPackageName());
        wechat.newIntent(new Intent().putExtra("_wxapi_baseresp_errcode", -2));
        assertTrue(wechat.get().isFinishing());
        shadowOf(shake).receiveResult(wx, shadowOf(wechat.get()).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // After that share, shares stays empty and overlayout still shows.
        assertEquals(0, load("shares").length());
        assertTrue(visible(shake, R.id.overlayout).call());

        // share1 goes through ShareWeiBoActivity; send starts another activity, whose RESULT_OK
        // with uid, access_token and expires_in finishes the weibo screen.
        shake.findViewById(R.id.share1).performClick();
        Intent wb = shadowOf(shake).getNextStartedActivity();
        ShareWeiBoActivity weibo = Robolectric.buildActivity(ShareWeiBoActivity.class, wb).setup().get();
        weibo.findViewById(R.id.send).performClick();
        shadowOf(weibo).receiveResult(shadowOf(weibo).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("uid", "77").putExtra("access_token", "t").putExtra("expires_in", "3600"));
        assertTrue(weibo.isFinishing());
        shadowOf(shake).receiveResult(wb, shadowOf(weibo).getResultCode(), null);
        StartTest.waitUntil(() -> load("shares").length() == 1);
        // One share is stored, with shareChannel 1. The screen returns to shakeLayout, and the
        // granted shake, on the never-winning event, again ends in failLayout.
        assertEquals(1, load("shares").getJSONObject(0).getInt("shareChannel"));
        StartTest.waitUntil(visible(shake, R.id.shakeLayout));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        shake(shake);
        StartTest.waitUntil(visible(shake, R.id.failLayout));
    }

    /** Picks the left menu's shake page and the event in the given row; returns the shake screen. */
    private ShakeDetailActivity openShake(int row) throws Exception {
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.left_menu_scroll);
        // Clicks each left-menu row whose texts include the menu_shake string; the loop does not
        // stop at the first match.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (StartTest.texts(menu.getChildAt(i)).contains(main.getString(R.string.menu_shake))) {
                menu.getChildAt(i).performClick();
            }
        }
        // Idles the main looper so the switch to the shake list completes before above_content is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = listIn(main.getSupportFragmentManager().findFragmentById(R.id.above_content).getView());
        // A count of 4 covers the two events plus two other entries, and position row + 1 holds
        // event row.
        StartTest.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.performItemClick(null, row + 1, 0);
        ActivityController<ShakeDetailActivity> c = Robolectric.buildActivity(ShakeDetailActivity.class,
                shadowOf(main).getNextStartedActivity());
        // The accelerometer is added before setup, since setup runs the lifecycle callbacks in
        // which the screen can register for it.
        SensorManager sensors = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return c.setup().get();
    }

    /** Swings the phone left and right, as a hand does. */
    private static void shake(ShakeDetailActivity shake) throws Exception {
        SensorManager sensors = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
        // Six readings alternate x and y between +15 and -15, with z at 9.8 and 160 ms of real
        // time between them, about one second in all.
        for (int i = 0; i < 6; i++) {
            float v = i % 2 == 0 ? 15 : -15;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {v, v, 9.8f}).build());
            Thread.sleep(160);
        }
    }

    private static Callable<Boolean> visible(Activity a, int id) {
        return () -> a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent waitForStart(Activity a) throws Exception {
        // Polls with peek so the intent stays queued, then takes it.
        StartTest.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static ListView listIn(View v) {
        // Both list screens hold a PullToRefreshListView with id ptrListView, and the inner
        // ListView is what gets returned.
        return ((PullToRefreshListView) v.findViewById(R.id.ptrListView)).getRefreshableView();
    }

    private JSONArray load(String name) throws Exception {
        return UserPanelTest.load(store, name);
    }
}
