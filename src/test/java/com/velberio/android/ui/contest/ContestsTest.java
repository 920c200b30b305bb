/*
 * Checks that the contests list fragment, made by newInstance and attached with host, loads its
 * feed from the local feed server. It shows one row per item with title and date, requests the
 * item's small image, and reloads on both onRefresh and the menu_refresh item. Each reload
 * rewrites the feed first, so the new row count shows the list came from the new feed.
 */
package com.velberio.android.ui.contest;

import android.view.View;
import android.widget.TextView;

import com.velberio.android.R;
import com.velberio.android.stubs.StationFeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static com.velberio.android.StationTestSupport.feedServer;
import static com.velberio.android.StationTestSupport.host;
import static com.velberio.android.StationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The contests list, created through its newInstance as a station's MainActivity does. */
@RunWith(RobolectricTestRunner.class)
public class ContestsTest {

    @Test
    public void showsEachContestWithItsImageAndRefreshes() throws Exception {
        final StationFeedServer server = feedServer();
        server.putFeed("contests_test", "[item]\ntitle: Win tickets\npubDate: Dec 10, 2026\n"
                + "smImage: http://localhost:8089/images/story3.png\nimage: http://localhost:8089/images/story1_large.png\n");
        // Clearing the request log here means the later image check counts only requests made
        // after this point.
        server.requests().clear();
        final ContestItemListFragment contests = ContestItemListFragment.newInstance(
                "http://localhost:8089/feeds/contests_test.xml", "Contests", "Contests", true);
        host(contests);
        waitFor(() -> contests.getListAdapter().getCount() == 1);

        View row = contests.getListAdapter().getView(0, null, contests.getListView());
        assertEquals("Win tickets", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Dec 10, 2026", ((TextView) row.findViewById(R.id.pubDate)).getText().toString());
        // The row asks for smImage, not image, so story3 rather than story1_large must appear in
        // the log.
        waitFor(() -> server.requests().contains("/images/story3.png"));

        server.putFeed("contests_test", "[item]\ntitle: Win tickets\n[item]\ntitle: Win a radio\n");
        contests.onRefresh();
        waitFor(() -> contests.getListAdapter().getCount() == 2);

        // Going from two items to one shows the menu refresh replaces the rows rather than
        // appending to them.
        server.putFeed("contests_test", "[item]\ntitle: Win a radio\n");
        contests.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> contests.getListAdapter().getCount() == 1);
    }
}
