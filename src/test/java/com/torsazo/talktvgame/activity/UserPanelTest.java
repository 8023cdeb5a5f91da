/*
 * Robolectric tests of the main screen's user panel: registering, logging in and out, editing the
 * profile, binding Weibo, push badges, settings and feedback. Each test runs against a
 * ContentServer that reads and writes JSON files in a temp store. Screens are driven by clicking
 * views and by calling onOptionsItemSelected with a built ActionMenuItem, and the results are
 * checked both on screen and in the store files through load. next opens a child screen and keeps
 * its start intent in lastIntent; finishWith later hands that screen's result code back to the
 * main screen with that same intent, so next must come first for the screen being finished.
 * startServer also clears the static login and Weibo state, so every test starts logged out.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.torsazo.contentserver.ContentServer;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.SinaData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The user panel's entries, each opened from the panel against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserPanelTest {

    private ContentServer server;
    /**
     * Package-visible and read by load, so assertions can see what the server stored.
     */
    File store;
    /**
     * The intent of the screen last opened by next; finishWith returns results against it.
     */
    private Intent lastIntent;

    @Before
    public void startServer() throws Exception {
        store = Files.createTempDirectory("store").toFile();
        // The user "demo" with password "pw" is the account logIn uses; its empty client list
        // holds no bindings.
        write(store, "users", "[{id:1,userName:'demo',password:'pw',sex:0,level:'3',signature:'',client:[]}]");
        // One mail and one comment, which the message-center test finds in its two lists.
        write(store, "mails", "[{ownerId:1,userId:2,userName:'Support',lastMsg:'Welcome aboard!',time:'09:00'}]");
        write(store, "comments", "[{id:1,userId:1,topicId:5,content:'Great final',displayTime:'10:00',talkType:2,user:{id:1,name:'demo'}}]");
        server = new ContentServer(store).start(0);
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("content_server", "http://127.0.0.1:" + server.getPort() + "/").commit();
        // Gives the device a fixed Android ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        // The private static currentUser field is cleared by reflection, so a login from an
        // earlier test does not carry over.
        Field user = UserInfo.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(null, null);
        // Also reset, because the Weibo test leaves it true.
        SinaData.isSinaBind = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newUserRegistersLogsOffAndLogsInAgain() throws Exception {
        SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        // While logged out, tapping the head picture opens LoginActivity.
        main.findViewById(R.id.head_pic).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // The register fields live on the same LoginActivity and are filled after this button is
        // tapped.
        login.findViewById(R.id.login_btn_reg).performClick();
        type(login, R.id.register_edit_name, "ann");
        type(login, R.id.register_edit_passwd, "pw");
        type(login, R.id.register_edit_passwd1, "pw");
        finishWith(main, login, () -> login.onOptionsItemSelected(item(login, R.id.action_confirm)));
        assertEquals("ann", text(main, R.id.name));
        // A newly registered user is shown at "Lv 1".
        assertEquals("Lv 1", text(main, R.id.level));

        main.findViewById(R.id.zuxiao).performClick();
        // Logging out is confirmed through the server: the first record in the sessions file must
        // gain an "ended" field.
        StartTest.waitUntil(() -> load("sessions").getJSONObject(0).has("ended"));
        assertEquals(main.getString(R.string.user_info_my_account), text(main, R.id.name));

        main.findViewById(R.id.head_pic).performClick();
        LoginActivity again = next(main, LoginActivity.class);
        type(again, R.id.login_edit_name, "ann");
        type(again, R.id.login_edit_passwd, "wrong");
        // A wrong password shows the server's message, and the login screen stays open for another
        // try.
        again.onOptionsItemSelected(item(again, R.id.action_confirm));
        toast("wrong user name or password");
        assertFalse(again.isFinishing());
        type(again, R.id.login_edit_passwd, "pw");
        finishWith(main, again, () -> again.onOptionsItemSelected(item(again, R.id.action_confirm)));
        assertEquals("ann", text(main, R.id.name));
    }

    @Test
    public void profileEditNeedsTheOldPasswordAndChangesTheStoreAndPanel() throws Exception {
        SlidingMainActivity main = logIn();
        main.findViewById(R.id.signnature).performClick();
        UserInfoEditActivity edit = next(main, UserInfoEditActivity.class);
        type(edit, R.id.name, "Dee");
        type(edit, R.id.signnature, "Hi all");
        // Choosing female is stored as sex 1, which the assertion below checks.
        edit.findViewById(R.id.ue_female).performClick();
        type(edit, R.id.ue_password, "bad");
        type(edit, R.id.ue_new_password, "pw2");
        type(edit, R.id.ue_confirm_password, "pw2");
        // The tap starts a picker; the test answers it with RESULT_OK and a file URI to a
        // three-byte image in the store.
        edit.findViewById(R.id.headpic).performClick();
        File pic = new File(store, "me.png");
        Files.write(pic.toPath(), new byte[] {1, 2, 3});
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pic)));
        edit.onOptionsItemSelected(item(edit, R.id.action_confirm));
        // The old password "bad" is refused, and the users file still holds the original name.
        toast("the old password is wrong");
        assertEquals("demo", load("users").getJSONObject(0).getString("userName"));

        type(edit, R.id.ue_password, "pw");
        finishWith(main, edit, () -> edit.onOptionsItemSelected(item(edit, R.id.action_confirm)));
        JSONObject user = load("users").getJSONObject(0);
        // All four stored fields are joined into one string so a single assertion checks them
        // together.
        assertEquals("Dee/Hi all/pw2/1", user.get("userName") + "/" + user.get("signature") + "/" + user.get("password") + "/" + user.get("sex"));
        // The server saved the chosen picture as a file in the store, named by the user's "pic"
        // field.
        assertTrue(Files.exists(new File(store, user.getString("pic")).toPath()));
        assertEquals("Dee", text(main, R.id.name));
        assertEquals(R.drawable.uc_sex_female, shadowOf(((ImageView) main.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weiboBindsLogsInAndUnbindsAndAStaleBindingIsRefused() throws Exception {
        SlidingMainActivity main = logIn();
        bindWeibo(main);
        toast(main.getString(R.string.weibo_bind_succeed));
        // The binding is kept in the user's client list with Weibo's uid 77 from weiboToken.
        assertEquals("77", load("users").getJSONObject(0).getJSONArray("client").getJSONObject(0).getString("userId"));

        main.findViewById(R.id.zuxiao).performClick();
        main.findViewById(R.id.head_pic).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.login_btn_bottom_sina).performClick();
        // The login screen starts Weibo's sign-in; its token result logs the bound user "demo" in
        // and finishes the screen.
        finishWith(main, login, () -> shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, weiboToken()));
        assertEquals("demo", text(main, R.id.name));
        assertTrue(SinaData.isSinaBind);

        unbind(main);
        toast(main.getString(R.string.weibo_relieve_bind));
        assertEquals(0, load("users").getJSONObject(0).getJSONArray("client").length());

        bindWeibo(main);
        toast(main.getString(R.string.weibo_bind_succeed));
        // The store's user loses its binding while the app still counts itself bound, so the next
        // unbind is refused with the server's message and isSinaBind stays true.
        write(store, "users", "[{id:1,userName:'demo',password:'pw',client:[]}]");
        unbind(main);
        toast("no account of type 1 is bound");
        assertTrue(SinaData.isSinaBind);
    }

    @Test
    public void pushIdsAreRegisteredAndAPushedMessageBadgesUntilTheMailsAreRead() throws Exception {
        SlidingMainActivity main = logIn();
        // Logging in registers a push id with the server; the test waits until the pushIds file
        // has an entry.
        StartTest.waitUntil(() -> load("pushIds").length() > 0);
        assertEquals(3, load("pushIds").getJSONObject(0).getInt("deviceType"));
        assertFalse(load("pushIds").getJSONObject(0).getString("channelId").isEmpty());
        // A broadcast of type privateMsg, limited to the app's package, turns on the msg_pic
        // badge.
        main.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(main.getPackageName())
                .putExtra("message_string", "{\"type\":\"privateMsg\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_pic).getVisibility());

        main.findViewById(R.id.myMsg).performClick();
        MessageCenterActivity messages = next(main, MessageCenterActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.listView);
        StartTest.waitUntil(() -> list.getAdapter() != null);
        assertTrue(StartTest.texts(list.getAdapter().getView(0, null, list)).contains("Welcome aboard!"));
        // Opening the message center loads the mails and clears the badge.
        assertEquals(View.GONE, main.findViewById(R.id.msg_pic).getVisibility());
        messages.findViewById(R.id.my_comment_layout).performClick();
        StartTest.waitUntil(() -> list.getAdapter() != null);
        assertTrue(StartTest.texts(list.getAdapter().getView(0, null, list)).contains("Great final"));
        Robolectric.buildActivity(SlidingMainActivity.class).setup(); // registers again, now logged in
        StartTest.waitUntil(() -> load("pushIds").length() > 1);
        // Both registrations, before and after building the second main screen, carry the same
        // user id.
        assertEquals(load("pushIds").getJSONObject(0).getString("userId"), load("pushIds").getJSONObject(1).getString("userId"));
    }

    @Test
    public void theBadgeStaysThroughALogInAndWhileAnotherMessageIsUnread() throws Exception {
        SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        push(main, "reply");
        // This overload logs in on the same main screen, so the badge from the earlier push is
        // still on it.
        logIn(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_pic).getVisibility());
        push(main, "privateMsg");
        main.findViewById(R.id.myMsg).performClick();
        next(main, MessageCenterActivity.class); // reads the mails, the replies stay unread
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_pic).getVisibility());
    }

    private static void push(Activity main, String type) {
        // The broadcast is limited to the app's package; the idle lets the receiver run before the
        // caller checks the badge.
        main.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(main.getPackageName())
                .putExtra("message_string", "{\"type\":\"" + type + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsKeepCacheQualityCheckForUpdatesAndOpenTheGuide() throws Exception {
        // A plain string comparison would rank "1.9" above "1.10", so the expected app.apk URL
        // shows that this order is not used.
        write(store, "versions", "[{vid:'1.9',info:'Older',url:'http://downloads.example/old.apk'},"
                + "{vid:'1.10',info:'Faster start',url:'http://downloads.example/app.apk'}]"); // the newest is told
        SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        main.findViewById(R.id.mySetting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.quality_layout).performClick();
        // Item 0 is normal quality; the choice must be both saved through PreferenceUtil and shown
        // in quality_txt.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(setting.getString(R.string.normal_quality), PreferenceUtil.getCacheQualityString(setting));
        assertEquals(setting.getString(R.string.normal_quality), text(setting, R.id.quality_txt));
        setting.findViewById(R.id.update).performClick();
        // The update dialog appears only after the server replies, so the test waits for its
        // title.
        StartTest.waitUntil(() -> setting.getString(R.string.update_hint).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an activity whose data is the newest version's download URL.
        assertEquals("http://downloads.example/app.apk", shadowOf(setting).getNextStartedActivity().getDataString());
        setting.findViewById(R.id.help).performClick();
        // The guide is opened for a result rather than with a plain start.
        assertEquals(HelpActivity.class.getName(), shadowOf(setting).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void feedbackIsRefusedEmptyAndStoredWhenFilled() throws Exception {
        SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
        main.findViewById(R.id.feedback).performClick();
        UserFeedbackActivity feedback = next(main, UserFeedbackActivity.class);
        // With no content the commit is refused with the say_something toast, and nothing is sent.
        feedback.onMenuItemSelected(0, item(feedback, R.id.action_commit));
        assertEquals(feedback.getString(R.string.say_something), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.content_text, "More finals please");
        // type returns the contact field, which is made the screen's focused view, as it would be
        // after typing.
        shadowOf(feedback).setCurrentFocus(type(feedback, R.id.user_text, "ann@example.com"));
        feedback.onMenuItemSelected(0, item(feedback, R.id.action_commit));
        // The screen finishes only after committing with content; the stored feedback is then
        // checked.
        StartTest.waitUntil(feedback::isFinishing);
        assertEquals("More finals please", load("feedback").getJSONObject(0).getString("content"));
    }

    /** Logs in the store's user "demo" from the panel. */
    private SlidingMainActivity logIn() throws Exception {
        return logIn(Robolectric.buildActivity(SlidingMainActivity.class).setup().get());
    }

    /**
     * Logs in on an already built main screen, so state it gathered, such as a badge, stays on it.
     */
    private SlidingMainActivity logIn(SlidingMainActivity main) throws Exception {
        main.findViewById(R.id.head_pic).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_edit_name, "demo");
        type(login, R.id.login_edit_passwd, "pw");
        finishWith(main, login, () -> login.onOptionsItemSelected(item(login, R.id.action_confirm)));
        return main;
    }

    private void bindWeibo(SlidingMainActivity main) {
        // While unbound, tapping myBind starts Weibo's sign-in, which is answered directly with
        // the token.
        main.findViewById(R.id.myBind).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, weiboToken());
    }

    private void unbind(SlidingMainActivity main) {
        // While bound, tapping myBind asks for confirmation; the positive button sends the unbind.
        main.findViewById(R.id.myBind).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Weibo's sign-in answer for its user 77. */
    private static Intent weiboToken() {
        // expires_in is passed as a string extra, like the other two.
        return new Intent().putExtra("uid", "77").putExtra("access_token", "t77").putExtra("expires_in", "3600");
    }

    /** Does what submits the screen, waits until it finishes and hands its result to the main screen. */
    private void finishWith(SlidingMainActivity main, Activity screen, Runnable submit) throws Exception {
        submit.run();
        StartTest.waitUntil(screen::isFinishing);
        // Only the result code is passed back, with null data, against the intent that next
        // recorded.
        shadowOf(main).receiveResult(lastIntent, shadowOf(screen).getResultCode(), null);
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Removes the intent from the shadow's queue, so each started screen is opened once; the
        // screen is built through setup with that intent.
        lastIntent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), lastIntent.getComponent().getClassName());
        return Robolectric.buildActivity(type, lastIntent).setup().get();
    }

    static ActionMenuItem item(Activity a, int id) {
        // Only the item id matters to the callers; group, order and category are 0 and the title
        // is empty.
        return new ActionMenuItem(a, 0, id, 0, 0, "");
    }

    static EditText type(Activity a, int id, String text) {
        // Returned so the caller can also focus the field.
        EditText e = (EditText) a.findViewById(id);
        e.setText(text);
        return e;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void toast(String text) throws Exception {
        // Toasts follow server replies on other threads, so the latest toast text is polled rather
        // than read once.
        StartTest.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    JSONArray load(String name) throws Exception {
        return load(store, name);
    }

    static JSONArray load(File store, String name) throws Exception {
        File f = new File(store, name + ".json");
        // A store file that does not exist reads as an empty array, so waits such as pushIds
        // length > 0 keep polling instead of failing.
        return f.exists() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONArray();
    }

    static void write(File store, String name, String json) throws Exception {
        // Parsing through JSONArray first stores strict JSON text, even from single-quoted input.
        Files.write(new File(store, name + ".json").toPath(), new JSONArray(json).toString().getBytes("UTF-8"));
    }
}
