/*
 * Robolectric test that starts MainActivity, checks the live-stream layout is visible at once,
 * taps its button to confirm VideoPlayerActivity is started with the streaming feed URL string
 * resource as its extra, and then checks the layout's visibility on every action-bar tab.
 */
package com.velberio.android;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;

import com.velberio.android.ui.video.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The live-stream button on the news tabs, from the first launch on. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {

    @Test
    public void newsTabsShowTheButtonOnFirstLaunchAndContactAndAboutHideIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View liveStream = main.findViewById(R.id.liveStreamLayout);
        assertEquals(View.VISIBLE, liveStream.getVisibility());

        main.findViewById(R.id.btnLiveStream).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(main.getString(R.string.streaming_video_feed_url), player.getStringExtra(VideoPlayerActivity.ARG_VIDEO_URL));

        ActionBar actionBar = main.getActionBar();
        // Expected visibility by tab index: tabs 0 to 2 show the button, tabs 3 and 4 hide it.
        int[] shown = {View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        // Tabs are walked from last to first, so each showing tab is reached right after a hiding
        // one, which proves the layout is shown again rather than merely left visible from launch.
        for (int tab = shown.length - 1; tab >= 0; tab--) {
            actionBar.getTabAt(tab).select();
            assertEquals(shown[tab], liveStream.getVisibility());
        }
    }
}
