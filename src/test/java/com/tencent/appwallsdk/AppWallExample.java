/*
 * example builds QQAppWallSDKTest by hand and runs its setUp, so the local ad server serves the
 * copied store and the SDK's saved server URL points at it. The rest drives the SDK through
 * Robolectric in a fixed order: the handshake, the wall opened by the trigger, the ad bar and the
 * list, a search, and a download from the detail dialog. Each waitFor idles the main looper until
 * the next background answer shows. tearDown and the folder's delete run even when a step fails.
 */
package com.tencent.appwallsdk;

import static com.tencent.appwallsdk.QQAppWallSDKTest.label;
import static com.tencent.appwallsdk.QQAppWallSDKTest.row;
import static com.tencent.appwallsdk.QQAppWallSDKTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.appwallsdk.activity.AppwallActivity;
import com.tencent.appwallsdk.activity.AppwallSearchActivity;
import com.tencent.appwallsdk.activity.AppwallSearchBarActivity;
import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.ui.data.ProductInfo;
import com.torsazo.talktvdota2.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, run: mvn -q -B test -Dtest=AppWallExample. Starts the ad-server stand-in on a copy of
 * stubs/appwall-store (QQAppWallSDKTest's setUp), then in a host activity: init, setTriggerView, a tap opens the
 * wall. Prints the wall, a search and a download with the report the stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWallExample {

    @Test
    public void example() throws Exception {
        // JUnit applies the rule only to the class it runs, so the TemporaryFolder is created here
        // by hand before setUp needs it.
        QQAppWallSDKTest t = new QQAppWallSDKTest();
        t.tmp.create();
        t.setUp();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // setUp saved the server URL in the SDK's preferences; it is read back here only for
            // the printout.
            System.out.println("ad server " + host.getSharedPreferences("qqappwall", 0).getString("serverurl", null)
                    + " on a copy of stubs/appwall-store");
            // Wall id 7 is the one the SDK tests use; the trigger view set next follows the
            // handshake's switch.
            QQAppWallSDK.init(7, host);
            QQAppWallSDK.setAutoInstall(true);
            Button entry = new Button(host);
            entry.setText("Apps");
            host.setContentView(entry);
            QQAppWallSDK.setTriggerView(entry);
            // The handshake has finished once the SDK has saved stoken.
            waitFor(() -> host.getSharedPreferences("qqappwall", 0).contains("stoken"));
            System.out.println("handshake done: trigger view " + (entry.isShown() ? "shown" : "hidden")
                    + ", isAppWallEnable " + QQAppWallSDK.isAppWallEnable());

            entry.performClick();
            // Robolectric only records the started intent, so the wall activity is built from it.
            Intent open = shadowOf(host).getNextStartedActivity();
            AppwallActivity wall = Robolectric.buildActivity(AppwallActivity.class, open).setup().get();
            waitFor(() -> wall.mProductListAdapter.getCount() > 0 && row(wall, 0).isShown());
            System.out.println("a tap opens " + wall.getClass().getSimpleName() + "; picture ads, in turn:");
            ImageView ad = row(wall, 0).findViewById(R.id.qqappwall_advert_img);
            // The main looper's clock moves five seconds between reads, so each pass reads the ad
            // the bar shows at that time.
            for (int i = 0; i < 2; i++) {
                ProductInfo info = (ProductInfo) ad.getTag();
                System.out.println("  " + info.mAdTitle + " (" + new File(info.mPicUrl).getName() + ")");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            System.out.print("8-cell header:");
            for (int i = 0; i < 8; i++) {
                // Cell views are looked up by resource name through the controller; list row 1 is
                // the 8-cell header.
                int id = QQAppWallController.getInstance().getId("qqappwall_8cell_app_name" + i);
                System.out.print((i > 0 ? ", " : " ") + ((TextView) row(wall, 1).findViewById(id)).getText());
            }
            System.out.println("\nlist, first page:");
            for (int i = 0; i < wall.mProductListAdapter.getCount(); i++) {
                ProductInfo p = wall.mProductListAdapter.mProductList.get(i);
                System.out.println("  " + p.mAppName + ", " + p.mApkSize + ", score " + p.mScore + " [" + label(wall, i) + "]");
            }

            // Search goes through the bar activity, whose button starts the results activity with
            // the typed text.
            wall.findViewById(R.id.qqappwall_topbar_img_search).performClick();
            AppwallSearchBarActivity bar = Robolectric.buildActivity(AppwallSearchBarActivity.class,
                    shadowOf(wall).getNextStartedActivity()).setup().get();
            ((EditText) bar.findViewById(R.id.qqappwall_searchbar_input)).setText("chess");
            bar.findViewById(R.id.qqappwall_searchbar_img_search).performClick();
            AppwallSearchActivity search = Robolectric.buildActivity(AppwallSearchActivity.class,
                    shadowOf(bar).getNextStartedActivity()).setup().get();
            waitFor(() -> search.mProductListAdapter.getCount() > 0);
            System.out.println("search \"chess\":");
            for (ProductInfo p : search.mProductListAdapter.mProductList) System.out.println("  " + p.mAppName);

            ProductInfo item = wall.mProductListAdapter.mProductList.get(0);
            Button down = t.openDetail(wall, 0).findViewById(R.id.qqappwall_app_detail_btn_down);
            System.out.println("detail dialog of " + item.mAppName + ": [" + down.getText() + "] tapped");
            down.performClick();
            // Both conditions must hold: the button reads Install and the server has received
            // exactly one download report.
            waitFor(() -> "Install".contentEquals(down.getText()) && t.requests("reportdownloadandinstall").size() == 1);
            System.out.println("downloaded " + new File(item.mApkPath).getName() + " (" + new File(item.mApkPath).length() + " bytes), ["
                    + down.getText() + "]");
            System.out.println("report received: " + t.requests("reportdownloadandinstall").get(0));
            // With setAutoInstall(true) the finished download starts the install itself, and its
            // intent is the next one recorded.
            Intent install = shadowOf(host).getNextStartedActivity();
            System.out.println("auto-install: " + install.getAction() + " " + install.getType());
        } finally {
            t.tearDown();
            t.tmp.delete();
        }
    }
}
