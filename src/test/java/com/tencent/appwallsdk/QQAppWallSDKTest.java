/*
 * Each test starts from a reset SDK. setUp clears the SDK's self-typed static singletons, copies
 * stubs/appwall-store into a temporary folder, starts AppWallServer on a free port over that copy,
 * saves its URL where the SDK reads it, and fakes mounted external storage with free space. Tests
 * then call the public SDK and build its activities with Robolectric. They poll with waitFor until
 * background work shows on screen or in the requests the server logged, which requests filters by
 * action. A test that changes the store writes the files before the step whose answer should use
 * them.
 */
package com.tencent.appwallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.appwallserver.AppWallServer;
import com.tencent.appwallsdk.activity.AppwallActivity;
import com.tencent.appwallsdk.activity.AppwallSearchActivity;
import com.tencent.appwallsdk.activity.AppwallSearchBarActivity;
import com.tencent.appwallsdk.broadcastreciver.PackageBroadcastReciver;
import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.ui.data.ProductInfo;
import com.tencent.appwallsdk.ui.helper.DownloadHelper;
import com.tencent.appwallsdk.ui.helper.IconManager;
import com.tencent.appwallsdk.ui.helper.NotificationHelper;
import com.tencent.springsdk.utils.FileUtils;
import com.torsazo.talktvdota2.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The SDK's public calls and screens against the ad-server stand-in, on a copy of the sample store. */
@RunWith(RobolectricTestRunner.class)
public class QQAppWallSDKTest {
    /**
     * This field is public so AppWallExample can create the folder and reuse setUp outside JUnit's
     * rule handling.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The per-test copy of the sample store that the server answers from and that tests may
     * rewrite.
     */
    private File store;
    /**
     * The server is replaced in one test after a stop, and tearDown stops whichever one is
     * current.
     */
    private AppWallServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // a fresh SDK each test, as in a new process: its singletons hold the application
        for (Class<?> c : new Class<?>[] {QQAppWallController.class, DownloadHelper.class, IconManager.class,
                NotificationHelper.class, PackageBroadcastReciver.class}) {
            // Only static fields whose type is the class itself are nulled, so the next
            // getInstance builds a new singleton bound to this test's application; other statics
            // keep their values.
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        store = tmp.newFolder("store");
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        Path from = Paths.get("stubs/appwall-store");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so each directory is copied, which
            // creates it empty, before the files inside it.
            for (Path p : (Iterable<Path>) files::iterator) {
                // The start directory itself is skipped because store already exists.
                if (!p.equals(from)) Files.copy(p, store.toPath().resolve(from.relativize(p).toString()));
            }
        }
        // Port 0 lets the server take a free port, which getPort reads back.
        server = new AppWallServer(0, store);
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the SDK's first read already sees this URL.
        app.getSharedPreferences("qqappwall", Context.MODE_PRIVATE).edit()
                .putString("serverurl", "http://127.0.0.1:" + server.getPort() + "/appwall/apiv2").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering block counts for external storage lets a free-space check find room for
        // downloads.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        // This stops the server that is current at the end, including one a test started anew.
        server.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop polls every 20 ms for up to 30 s. Idling the main looper in each round runs the
        // callbacks that background threads posted to it.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }

    List<JSONObject> requests(String action) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Each logged entry holds the action and its JSON body; the matching bodies come back in
        // log order.
        for (JSONObject r : server.getRequests().toArray(new JSONObject[0])) {
            if (r.getString("action").equals(action)) found.add(r.getJSONObject("body"));
        }
        return found;
    }

    private void storeJson(String name, Object json) throws Exception {
        // Overwrites a file of the copied store as UTF-8 text.
        Files.write(new File(store, name).toPath(), json.toString().getBytes("utf-8"));
    }

    private void initAndHandshake() throws Exception {
        QQAppWallSDK.init(7, app);
        // init returns before the handshake ends; stoken in the preferences marks it finished.
        waitFor(() -> app.getSharedPreferences("qqappwall", 0).contains("stoken"));
    }

    private ActivityController<AppwallActivity> openWall(int listed) throws Exception {
        ActivityController<AppwallActivity> wall = Robolectric.buildActivity(AppwallActivity.class).setup();
        // Waiting for an exact product count also checks how many rows the first page lists.
        waitFor(() -> wall.get().mProductListAdapter.getCount() == listed);
        return wall;
    }

    /** a header, row or footer of the list as the list shows it */
    static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.qqappwall_product_list);
        // A negative position counts back from the end of the adapter, which includes headers and
        // footers, so -1 is the footer: with 14 entries, -1 gives 13.
        return list.getAdapter().getView(position < 0 ? list.getAdapter().getCount() + position : position, null, list);
    }

    static String label(AppwallActivity wall, int listRow) {
        ListView list = wall.findViewById(R.id.qqappwall_product_list);
        // Unlike row, this uses the product adapter, so listRow is an index into the products with
        // no header counted.
        View row = wall.mProductListAdapter.getView(listRow, null, list);
        return ((TextView) row.findViewById(R.id.qqappwall_listitem_btn_download_label)).getText().toString();
    }

    Dialog openDetail(AppwallActivity wall, int listRow) throws Exception {
        ListView list = wall.findViewById(R.id.qqappwall_product_list);
        // A tap on the row opens the detail dialog. Waiting for the description's sample text
        // makes sure the detail answer has arrived.
        wall.mProductListAdapter.getView(listRow, null, list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView description = dialog.findViewById(R.id.qqappwall_app_detail_description);
        waitFor(() -> description.getText().toString().contains("sample app"));
        return dialog;
    }

    private byte[] apk() throws Exception {
        return Files.readAllBytes(new File(store, "files/demo.apk").toPath());
    }

    private Intent nextInstall() throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand back the intent it took, since each
        // getNextStartedActivity call removes the intent it returns.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void initHandshakesWithTheWallIdAndKeepsTheServersKeys() throws Exception {
        initAndHandshake();
        // The first logged request is the handshake, and it carries the wall id passed to init;
        // the SDK then keeps the sample handshake's ck and token.
        JSONObject handshake = server.getRequests().get(0);
        assertEquals("reqhandshake", handshake.getString("action"));
        assertEquals(7, handshake.getJSONObject("header").getLong("wallid"));
        assertEquals(1, app.getSharedPreferences("qqappwall", 0).getInt("ck", 0));
        assertEquals("demo-token", QQAppWallController.getInstance().getToken());
        assertTrue(QQAppWallSDK.isAppWallEnable());
    }

    @Test
    public void triggerViewFollowsTheSwitchUntilReleasedAndOpensTheWall() throws Exception {
        // switches 1 in the handshake hides the trigger and turns the wall off.
        storeJson("handshake.json", new JSONObject().put("switches", 1).put("ck", 0).put("stoken", "").put("hurl", ""));
        initAndHandshake();
        Button trigger = new Button(app);
        QQAppWallSDK.setTriggerView(trigger);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, trigger.getVisibility());
        assertFalse(QQAppWallSDK.isAppWallEnable());

        // A tap still opens the wall, and the intent carries NEW_TASK, which starting from the
        // application context requires.
        trigger.performClick();
        Intent wall = shadowOf(app).getNextStartedActivity();
        assertEquals(AppwallActivity.class.getName(), wall.getComponent().getClassName());
        assertTrue((wall.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // After destory the trigger is released, so a later handshake with switches 0 enables the
        // wall but leaves the trigger invisible; the sleep and idle give any pending show a chance
        // to run.
        QQAppWallSDK.destory();
        storeJson("handshake.json", new JSONObject().put("switches", 0).put("ck", 0).put("stoken", "").put("hurl", ""));
        QQAppWallSDK.init(7, app);
        waitFor(QQAppWallSDK::isAppWallEnable);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, trigger.getVisibility());
    }

    @Test
    public void wallShowsAdsTheEightCellsAndPagesOfTwentyUntilTheLast() throws Exception {
        // The first sample app serves as a template for 30 numbered apps, each with its own
        // apkurl.
        String sample = new JSONArray(new String(Files.readAllBytes(new File(store, "apps.json").toPath()), "utf-8"))
                .getJSONObject(0).toString();
        JSONArray apps = new JSONArray();
        for (int i = 1; i <= 30; i++) {
            apps.put(new JSONObject(sample).put("appid", i).put("appname", "App " + i).put("apkurl", "demo.apk?id=" + i));
        }
        storeJson("apps.json", apps);
        initAndHandshake();
        // App 1 fills cell 0 of the eight-cell header and App 9 heads the list, so the 12 listed
        // rows are apps 9 to 20.
        ActivityController<AppwallActivity> controller = openWall(12);
        AppwallActivity wall = controller.get();
        View adBar = row(wall, 0);
        waitFor(() -> adBar.getVisibility() == View.VISIBLE);
        assertEquals("App 1", ((TextView) row(wall, 1).findViewById(R.id.qqappwall_8cell_app_name0)).getText().toString());
        assertEquals("App 9", wall.mProductListAdapter.mProductList.get(0).mAppName);

        // The footer's button fetches the next page, which adds apps 21 to 30: 12 + 10 = 22 rows.
        row(wall, -1).findViewById(R.id.qqappwall_listwait_WaitingBtn).performClick();
        waitFor(() -> wall.mProductListAdapter.getCount() == 22);
        assertEquals(1, requests("getapplist").get(1).getInt("pageno"));
        assertEquals(20, requests("getapplist").get(1).getInt("pagesize"));
        // After that last page the footer is gone.
        assertEquals(0, ((ListView) wall.findViewById(R.id.qqappwall_product_list)).getFooterViewsCount());

        // Destroying the wall sends the ad page-view report, with at least one view of ad 101.
        controller.pause().stop().destroy();
        waitFor(() -> requests("reportadpv").size() == 1);
        JSONObject pv = requests("reportadpv").get(0).getJSONArray("adpvlist").getJSONObject(0);
        assertEquals(101, pv.getInt("advid"));
        assertTrue(pv.getInt("pv") >= 1);
    }

    @Test
    public void searchBarOpensResultsAndANewSearchWithoutMatchesSaysSo() throws Exception {
        initAndHandshake();
        // The bar activity passes the typed text on as the search extra.
        AppwallSearchBarActivity bar = Robolectric.buildActivity(AppwallSearchBarActivity.class).setup().get();
        ((EditText) bar.findViewById(R.id.qqappwall_searchbar_input)).setText("chess");
        bar.findViewById(R.id.qqappwall_searchbar_img_search).performClick();
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals("chess", results.getStringExtra("search"));

        AppwallSearchActivity search = Robolectric.buildActivity(AppwallSearchActivity.class, results).setup().get();
        // Only one sample app matches chess, and the search asks for a page of 20.
        waitFor(() -> search.mProductListAdapter.getCount() == 1);
        assertEquals("Pocket Chess", search.mProductListAdapter.mProductList.get(0).mAppName);
        assertEquals(20, requests("getsearchlist").get(0).getInt("pagesize"));

        EditText input = search.findViewById(R.id.qqappwall_searchbar_input);
        input.setText("nothing like it");
        // Focus is put on the input before the tap; the no-match toast then appears and the list
        // is emptied.
        shadowOf(search).setCurrentFocus(input);
        search.findViewById(R.id.qqappwall_searchbar_img_search).performClick();
        waitFor(() -> "没有搜索到匹配关键字的应用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, search.mProductListAdapter.getCount());
    }

    @Test
    public void detailDialogShowsTheTappedAppAndItsDownloadResumesReportsAndInstalls() throws Exception {
        initAndHandshake();
        // The first listed app's detail request must ask for appid 9.
        AppwallActivity wall = openWall(4).get();
        ProductInfo item = wall.mProductListAdapter.mProductList.get(0);
        Dialog dialog = openDetail(wall, 0);
        assertEquals("Tide Clock", ((TextView) dialog.findViewById(R.id.qqappwall_app_detail_appname)).getText().toString());
        assertEquals("大小：6K", ((TextView) dialog.findViewById(R.id.qqappwall_app_detail_size)).getText().toString());
        assertEquals("资费：Free", ((TextView) dialog.findViewById(R.id.qqappwall_app_detail_feedesc)).getText().toString());
        assertEquals(9, requests("getappdetail").get(0).getLong("appid"));
        Button down = dialog.findViewById(R.id.qqappwall_app_detail_btn_down);
        assertEquals("Download", down.getText().toString());
        // a download broken off after 1000 bytes goes on from there
        Files.write(Paths.get(item.mApkPath + ".tmp"), Arrays.copyOf(apk(), 1000));

        down.performClick();
        // Reaching Install means the download finished. The file is then compared with the full
        // APK, and one report with type 1 and state 1 must follow.
        waitFor(() -> "Install".contentEquals(down.getText()));
        assertTrue(Arrays.equals(apk(), Files.readAllBytes(Paths.get(item.mApkPath))));
        waitFor(() -> requests("reportdownloadandinstall").size() == 1);
        JSONObject report = requests("reportdownloadandinstall").get(0);
        assertEquals(1, report.getInt("reporttype"));
        assertEquals(1, report.getInt("state"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification switches to the download-done icon.
        assertEquals(android.R.drawable.stat_sys_download_done, shadowOf(nm).getAllNotifications().get(0).icon);
        Intent install = nextInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A package-added broadcast for the app's package must bring a type 2 report, turn both
        // labels to Start and clear the notification.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + item.mPackageName)));
        waitFor(() -> requests("reportdownloadandinstall").size() == 2);
        assertEquals(2, requests("reportdownloadandinstall").get(1).getInt("reporttype"));
        assertEquals("Start", label(wall, 0));
        assertEquals("Start", down.getText().toString());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void withoutAutoInstallTheApkWaitsForTheInstallButton() throws Exception {
        initAndHandshake();
        QQAppWallSDK.setAutoInstall(false);
        AppwallActivity wall = openWall(4).get();
        Button down = openDetail(wall, 1).findViewById(R.id.qqappwall_app_detail_btn_down);
        down.performClick();
        waitFor(() -> "Install".contentEquals(down.getText()));
        // The wait gives an install the chance to start; none may start until the button is tapped
        // a second time.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        down.performClick();
        assertEquals(Intent.ACTION_VIEW, nextInstall().getAction());
    }

    @Test
    public void failedHandshakeKeepsTheWallEnabledAndAFailedPageCanBeAskedAgain() throws Exception {
        // The server is stopped before init, so the handshake and the first page both fail.
        int port = server.getPort();
        server.stop();
        QQAppWallSDK.init(7, app);
        Button trigger = new Button(app);
        QQAppWallSDK.setTriggerView(trigger);
        AppwallActivity wall = Robolectric.buildActivity(AppwallActivity.class).setup().get();
        TextView text = wall.findViewById(R.id.qqappwall_text);
        waitFor(() -> "获取应用列表失败".contentEquals(text.getText()));
        View footer = row(wall, -1);
        assertEquals("Network not available",
                ((TextView) footer.findViewById(R.id.qqappwall_listwait_TextView01)).getText().toString());
        // A failed handshake leaves the trigger visible and the wall enabled, and no stoken is
        // saved.
        assertEquals(View.VISIBLE, trigger.getVisibility());
        assertTrue(QQAppWallSDK.isAppWallEnable());
        assertFalse(app.getSharedPreferences("qqappwall", 0).contains("stoken"));

        // A new server on the same port matches the saved URL, so the footer's retry succeeds and
        // lists 4 apps.
        server = new AppWallServer(port, store);
        footer.findViewById(R.id.qqappwall_listwait_WaitingBtn).performClick();
        waitFor(() -> wall.mProductListAdapter.getCount() == 4);
    }

    @Test
    public void installedAppsAreLeftOutOrOfferedAsAnUpdate() throws Exception {
        // soundpad installed at versionCode 1 drops out of the list, taking it from 4 rows to 3,
        // while focustimer at versionCode 0 stays with the Update label.
        installed("com.example.appwall.soundpad", 1);
        installed("com.example.appwall.focustimer", 0);
        initAndHandshake();
        AppwallActivity wall = openWall(3).get();
        assertEquals("Focus Timer", wall.mProductListAdapter.mProductList.get(2).mAppName);
        assertEquals("Update", label(wall, 2));
        assertEquals("Download", label(wall, 1));
    }

    @Test
    public void eachFinishedDownloadsNotificationInstallsItsOwnApk() throws Exception {
        initAndHandshake();
        QQAppWallSDK.setAutoInstall(false);
        AppwallActivity wall = openWall(4).get();
        for (int i = 0; i < 2; i++) {
            Button down = openDetail(wall, i).findViewById(R.id.qqappwall_app_detail_btn_down);
            down.performClick();
            waitFor(() -> "Install".contentEquals(down.getText()));
        }
        ProductInfo first = wall.mProductListAdapter.mProductList.get(0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification's id is its package name's hashCode; sending the first one's content
        // intent must install the first APK, not the last one downloaded.
        shadowOf(nm).getNotification(first.mPackageName.hashCode()).contentIntent.send();
        assertEquals(Uri.fromFile(new File(first.mApkPath)), nextInstall().getData());
    }

    @Test
    public void anAppIdPast32BitsOpensItsDetailAndAServerIgnoringTheRangeStillGivesTheWholeApk() throws Exception {
        byte[] apk = apk();
        HttpServer whole = apkServer(apk, apk.length);
        try {
            JSONArray apps = new JSONArray(new String(Files.readAllBytes(new File(store, "apps.json").toPath()), "utf-8"));
            // 5000000000 is past Integer.MAX_VALUE (2147483647); apps.json entry 8 is the one that
            // lands at list row 0 after the eight cells.
            apps.getJSONObject(8).put("appid", 5000000000L)
                    .put("apkurl", "http://127.0.0.1:" + whole.getAddress().getPort() + "/demo.apk");
            storeJson("apps.json", apps);
            initAndHandshake();
            AppwallActivity wall = openWall(4).get();
            ProductInfo item = wall.mProductListAdapter.mProductList.get(0);
            // A 1000-byte .tmp is left behind, yet the server answers 200 with the whole file, so
            // the result must equal the APK and not be 1000 bytes followed by the APK.
            Files.write(Paths.get(item.mApkPath + ".tmp"), Arrays.copyOf(apk, 1000));
            Button down = openDetail(wall, 0).findViewById(R.id.qqappwall_app_detail_btn_down);
            assertEquals(5000000000L, requests("getappdetail").get(0).getLong("appid"));
            down.performClick();
            waitFor(() -> "Install".contentEquals(down.getText()));
            assertTrue(Arrays.equals(apk, Files.readAllBytes(Paths.get(item.mApkPath))));
        } finally {
            whole.stop(0);
        }
    }

    @Test
    public void anApkSentWithoutALengthIsSavedWhole() throws Exception {
        byte[] apk = apk();
        // A length of 0 makes HttpServer send a chunked body with no Content-Length.
        HttpServer chunked = apkServer(apk, 0);
        try {
            JSONArray apps = new JSONArray(new String(Files.readAllBytes(new File(store, "apps.json").toPath()), "utf-8"));
            apps.getJSONObject(8).put("apkurl", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/demo.apk");
            storeJson("apps.json", apps);
            initAndHandshake();
            AppwallActivity wall = openWall(4).get();
            Button down = openDetail(wall, 0).findViewById(R.id.qqappwall_app_detail_btn_down);
            down.performClick();
            waitFor(() -> "Install".contentEquals(down.getText()));
            assertTrue(Arrays.equals(apk, Files.readAllBytes(Paths.get(wall.mProductListAdapter.mProductList.get(0).mApkPath))));
        } finally {
            chunked.stop(0);
        }
    }

    /** A server that answers every request with the whole APK and status 200; a length of 0 sends it chunked. */
    private static HttpServer apkServer(byte[] apk, int length) throws Exception {
        // Port 0 again picks a free port, and the handler ignores the path and any Range header.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            // A length of 0 means chunked; a positive value is sent as Content-Length.
            ex.sendResponseHeaders(200, length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        server.start();
        return server;
    }

    /**
     * Registers the package with the given versionCode in Robolectric's package manager, so the
     * SDK sees it as installed.
     */
    private void installed(String packageName, int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.versionCode = versionCode;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }
}
