package com.velberio.android;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velberio.android.stubs.AdServer;
import com.velberio.android.stubs.StationFeedServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in servers, shared by the tests of one JVM, and a wait that runs the main looper
 * while the app's background work finishes.
 */
public final class StationTestSupport {
    private static StationFeedServer sFeedServer;
    private static AdServer sAdServer;

    /**
     * Started once on first use and then shared, so the tests in one JVM use one server;
     * synchronized, so that two callers cannot start two.
     */
    public static synchronized StationFeedServer feedServer() throws Exception {
        if (sFeedServer == null) {
            sFeedServer = new StationFeedServer(new File("stubs"));
        }
        return sFeedServer;
    }

    public static synchronized AdServer adServer() throws Exception {
        if (sAdServer == null) {
            sAdServer = new AdServer();
        }
        return sAdServer;
    }

    /**
     * Lets a test run with the ad server down; the next adServer() call then starts a new one.
     */
    public static synchronized void stopAdServer() {
        if (sAdServer != null) {
            sAdServer.stop();
            sAdServer = null;
        }
    }

    /** Hosts the fragment in a FragmentActivity, as a station's MainActivity would. */
    public static FragmentActivity host(Fragment fragment) {
        // A plain FragmentActivity; the fragment goes into android.R.id.content, the activity's
        // root content view.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit now, so the fragment has its view by the time host returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 10000 ms; each pass idles the main looper, checks, then sleeps 20
        // ms so background threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the limit, so a condition met during the final sleep still passes.
        assertTrue("condition not met in time", condition.call());
    }
}
