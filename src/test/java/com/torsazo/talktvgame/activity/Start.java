/*
 * Launches the app end to end and writes a text picture of it to standard output instead of
 * asserting anything. The splash screen's next activity is followed through the guide when it
 * appears, then to the main screen. From the main screen it prints the title and the left menu,
 * then either the recommend page's error text or its banners and columns. The finally block stops
 * the server however the run ends.
 */
package com.torsazo.talktvgame.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.torsazo.contentserver.ContentServer;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.RecommendData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start (README): mvn -q test -Dtest=Start [-Dstore=DIR] [-Dport=N]. Starts the content server
 * stand-in on the store (default: a copy of stubs/store; port default: a free one), points the "content_server"
 * preference at it and runs the launcher as a new user does: the splash screen, the guide swiped to
 * its end, the main screen. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // When the store property is set, that folder is used and may be changed; otherwise
        // stubs/store is only the source of a temp copy.
        File store = new File(System.getProperty("store", "stubs/store"));
        if (System.getProperty("store") == null) {
            // the run registers push ids and the like: let it change a copy of the shipped sample
            File copy = java.nio.file.Files.createTempDirectory("store").toFile();
            // Only top-level files are copied here; the files folder follows by a walk.
            for (File f : store.listFiles()) {
                if (f.isFile()) java.nio.file.Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
            }
            File files = new File(store, "files"); // the videos the store's play addresses name (files/...)
            // Files.walk yields the files folder before its contents, and copying a directory
            // creates an empty one, so each parent exists before its children are copied.
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) java.nio.file.Files.walk(files.toPath())::iterator) {
                // Paths are made relative to the source store, so stubs/store/files/x.mp4 lands at
                // files/x.mp4 inside the copy.
                java.nio.file.Files.copy(p, copy.toPath().resolve(store.toPath().relativize(p).toString()));
            }
            store = copy;
        }
        // Integer.getInteger reads the port property, using 0 when it is absent so the server
        // picks a free port.
        ContentServer server = new ContentServer(store).start(Integer.getInteger("port", 0));
        try {
            Context app = RuntimeEnvironment.getApplication();
            String url = "http://127.0.0.1:" + server.getPort() + "/";
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("content_server", url).commit();
            System.out.println("content server " + url + " on the store " + store.getAbsolutePath());

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("launcher: " + splash.getClass().getSimpleName());
            // Advances the main looper by two seconds, so a start that the splash screen delays
            // within that time has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // When the splash leads to HelpActivity, the guide is swiped to its end and the intent
            // it then starts replaces next; otherwise next goes straight to the main screen.
            if (next.getComponent().getClassName().equals(HelpActivity.class.getName())) {
                HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
                ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
                System.out.println("first run: " + help.getClass().getSimpleName() + ", a guide of "
                        + pager.getAdapter().getCount() + " pages, swiped to its end");
                StartTest.swipeToEnd(pager);
                next = shadowOf(help).getNextStartedActivity();
            }

            final SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class, next).setup().get();
            final ViewGroup columns = (ViewGroup) main.findViewById(R.id.contentlayout);
            final View err = main.findViewById(R.id.errLayout);
            // Waits until the error layout is hidden or its error text is shown, that is, until
            // the recommend page has loaded or failed.
            StartTest.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return err.getVisibility() != View.VISIBLE || main.findViewById(R.id.err_text).isShown();
                }
            });
            System.out.println("main screen: " + main.getClass().getSimpleName() + ", title \""
                    + main.getSupportActionBar().getTitle() + "\"");
            System.out.println("left menu:");
            ViewGroup menu = (ViewGroup) main.findViewById(R.id.left_menu_scroll);
            for (int i = 0; i < menu.getChildCount(); i++) {
                View row = menu.getChildAt(i);
                // A menu row has a child text or a header text; headers print in brackets, and
                // children print indented two spaces deeper.
                TextView child = (TextView) row.findViewById(R.id.left_menu_child_text);
                TextView header = (TextView) row.findViewById(R.id.left_menu_header_text);
                if (child != null) System.out.println("    " + child.getText());
                if (header != null) System.out.println("  [" + header.getText() + "]");
            }
            // On error only the error text is printed before returning, and the finally block
            // still stops the server.
            if (err.getVisibility() == View.VISIBLE) {
                System.out.println("recommend page: " + ((TextView) main.findViewById(R.id.err_text)).getText());
                return;
            }
            Gallery banners = (Gallery) main.findViewById(R.id.pic_view);
            System.out.println("recommend page, banners:");
            for (int i = 0; i < banners.getAdapter().getCount(); i++) {
                RecommendData b = (RecommendData) banners.getAdapter().getItem(i);
                System.out.println("  " + b.name + " (type " + b.type + ")");
            }
            System.out.println("recommend page, columns:");
            for (int i = 0; i < columns.getChildCount(); i++) {
                List<String> names = new ArrayList<String>();
                names(columns.getChildAt(i), names);
                // Entry 0 is the column title and the rest are its programs, so a column Finals
                // with two programs prints "Finals: Spring final, Spring semi".
                System.out.println("  " + names.get(0) + ": " + TextUtils.join(", ", names.subList(1, names.size())));
            }
        } finally {
            server.stop();
        }
    }

    /** The column's title and its programs' names, in the order shown. */
    private static void names(View v, List<String> out) {
        // Views with no positive id get an empty name and are only descended into; column_title,
        // and name or name followed by one digit, are collected in tree order.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (id.equals("column_title") || id.matches("name\\d?")) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) names(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
