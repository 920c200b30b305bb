/*
 * Prints what the app shows at start instead of asserting it, one step after another. The splash
 * activity is built from the package's real launch intent, and MainActivity from the intent the
 * splash itself started, so extras the splash passes on reach it. Waiting goes through
 * StationTestSupport.waitFor, which keeps the main looper running while the feed and ad requests
 * finish, and both servers are stopped in finally even when a step throws.
 */
package com.velberio.android;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.velberio.android.model.BimFeedItem;
import com.velberio.android.stubs.AdServer;
import com.velberio.android.stubs.StationFeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the README runs it (not part of the test run): the stand-in feed and ad
 * servers, SplashScreenActivity from its launcher intent, its timer run out, the MainActivity
 * that it starts, and what the main screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StationStart {

    @Test
    public void start() throws Exception {
        StationFeedServer feedServer = new StationFeedServer(new File("stubs"));
        AdServer adServer = new AdServer();
        try {
            // A throwaway Activity is set up only to reach the package manager; the launch intent
            // it returns names the launcher activity the manifest declares.
            Intent launcher = Robolectric.setupActivity(android.app.Activity.class).getPackageManager()
                    .getLaunchIntentForPackage("com.velberio.android");
            System.out.println("Launcher: " + launcher.getComponent().getClassName());
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
            System.out.println("Splash screen shown");
            // 1.5 s of looper time runs the splash timer out, after which the splash must have
            // started its next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("After 1.5 s: splash finished = " + splash.isFinishing() + ", starts " + next.getComponent().getClassName());

            final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Page 0 is found by the pager's fragment tag and cast to ListFragment, so the first
            // tab's page has to be a list.
            final ListFragment page = (ListFragment) main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.fragment_place + ":0");
            final WebView ad = (WebView) main.findViewById(R.id.adWebView);
            // Waits until the page either has rows or has shown a toast, so a failed load ends the
            // wait too, and until the banner WebView has received its HTML.
            StationTestSupport.waitFor(() -> (page.getListAdapter().getCount() > 0 || ShadowToast.getTextOfLatestToast() != null)
                    && shadowOf(ad).getLastLoadDataWithBaseURL() != null);

            ActionBar actionBar = main.getActionBar();
            System.out.println("Action bar title: " + actionBar.getTitle());
            for (int i = 0; i < actionBar.getTabCount(); i++) {
                System.out.println("Tab " + (i + 1) + ": " + actionBar.getTabAt(i).getText()
                        + (actionBar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
            }
            // 0 is the value of View.VISIBLE.
            System.out.println("Live stream button shown: " + (main.findViewById(R.id.liveStreamLayout).getVisibility() == 0));
            ListAdapter rows = page.getListAdapter();
            // An empty list is explained by printing the latest toast, the message the page shows
            // instead of rows.
            if (rows.getCount() == 0) {
                System.out.println("Page message: " + ShadowToast.getTextOfLatestToast());
            }
            for (int i = 0; i < rows.getCount(); i++) {
                BimFeedItem item = (BimFeedItem) rows.getItem(i);
                // A next cell holds no article and is printed as the more label; a header cell
                // prints its category banner and is then printed as an ordinary row as well.
                if (item.getIsNextCell()) {
                    System.out.println("Row " + (i + 1) + ": " + main.getString(R.string.more_string));
                    continue;
                }
                if (item.getIsHeaderCell()) {
                    System.out.println("== " + item.getCategory() + " ==");
                }
                System.out.println("Row " + (i + 1) + ": " + item.getTitle() + " | " + item.getPubDate() + " | " + item.getThumbnailURLString());
            }
            // data is the HTML string the screen passed to loadDataWithBaseURL.
            System.out.println("Banner ad: " + shadowOf(ad).getLastLoadDataWithBaseURL().data);
        } finally {
            adServer.stop();
            feedServer.stop();
        }
    }
}
