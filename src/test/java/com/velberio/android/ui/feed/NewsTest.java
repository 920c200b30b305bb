/*
 * Checks the news list reached through MainActivity's first tab, with the news feed written by
 * setUp before each test. Rows are three items plus a final more row. Tapping that row reloads
 * with a larger size parameter that later refreshes keep. Failed loads, and a bad URL given to
 * newInstance, show the timeout toast while leaving rows in place. newsPage is shared with
 * NewsDetailTest to reach the rows.
 */
package com.velberio.android.ui.feed;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velberio.android.MainActivity;
import com.velberio.android.R;
import com.velberio.android.stubs.StationFeedServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.velberio.android.StationTestSupport.feedServer;
import static com.velberio.android.StationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The news list, through MainActivity's first tab and the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Two Sports items and then one Weather item give two category runs, and only the first item
     * has an image.
     */
    static final String ITEMS = "[item]\ntitle: First\npubDate: Mon, 07 Dec 2026\ncategory: Sports\n"
            + "image: http://localhost:8089/images/story1.png\n"
            + "[item]\ntitle: Second\npubDate: Tue, 08 Dec 2026\ncategory: Sports\n"
            + "[item]\ntitle: Third\npubDate: Wed, 09 Dec 2026\ncategory: Weather\n";

    private StationFeedServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = feedServer();
        mServer.putFeed("news", ITEMS);
        // Clearing the log after the feed is written lets each test assert on just the requests
        // its own activity makes.
        mServer.requests().clear();
    }

    static ListFragment newsPage(MainActivity main) throws Exception {
        // The tag joins the android:switcher prefix, the fragment_place id and position 0, so the
        // lookup finds the first tab's page.
        final ListFragment page = (ListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragment_place + ":0");
        // Waiting for rows ensures the feed has loaded before callers read them.
        waitFor(() -> page.getListAdapter().getCount() > 0);
        return page;
    }

    private static View row(ListFragment page, int position) {
        return page.getListAdapter().getView(position, null, page.getListView());
    }

    private static String title(ListFragment page, int position) {
        return ((TextView) row(page, position).findViewById(R.id.listItemTitleTextView)).getText().toString();
    }

    @Test
    public void newsTabShowsRowsWithHeadersAndMore() throws Exception {
        ListFragment page = newsPage(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertTrue(mServer.requests().contains("/feeds/news.xml?size=20"));
        // Three items plus the more row make four.
        assertEquals(4, page.getListAdapter().getCount());
        View first = row(page, 0);
        assertEquals("First", title(page, 0));
        assertEquals("Mon, 07 Dec 2026", ((TextView) first.findViewById(R.id.dateTextView)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.thumbnailImageView).getVisibility());
        // The second item has no image, so its thumbnail is INVISIBLE, which keeps its space,
        // rather than GONE.
        assertEquals(View.INVISIBLE, row(page, 1).findViewById(R.id.thumbnailImageView).getVisibility());

        // a header on the first row of each run of one category
        int[] headers = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < headers.length; i++) {
            assertEquals(headers[i], row(page, i).findViewById(R.id.headerTextView).getVisibility());
        }
        assertEquals("Weather", ((TextView) row(page, 2).findViewById(R.id.headerTextView)).getText().toString());
        // The last row is a ViewSwitcher showing its child at index 1.
        assertEquals(1, ((ViewSwitcher) row(page, 3)).getDisplayedChild());
    }

    @Test
    public void moreRowAsksForFortyAndRefreshesKeepIt() throws Exception {
        final ListFragment page = newsPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        mServer.putFeed("news", ITEMS + "[item]\ntitle: Fourth\n");

        ListView list = page.getListView();
        // Position 3 is the more row; its reload asks for size 40, and the new fourth item plus
        // the more row give five.
        list.performItemClick(null, 3, 3);
        waitFor(() -> page.getListAdapter().getCount() == 5);
        assertTrue(mServer.requests().contains("/feeds/news.xml?size=40"));

        mServer.requests().clear();
        ((BIMFeedListFragment) page).onRefresh();
        waitFor(() -> mServer.requests().contains("/feeds/news.xml?size=40"));

        mServer.requests().clear();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> mServer.requests().contains("/feeds/news.xml?size=40"));
        // Neither refresh path goes back to size 20 once the list has grown.
        assertFalse(mServer.requests().contains("/feeds/news.xml?size=20"));
    }

    @Test
    public void failingFeedsShowTheToastAndKeepTheRows() throws Exception {
        final ListFragment page = newsPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        String error = page.getString(R.string.feed_timeout_error);

        // Each pair is a status and a body for putResponse: status -1 with an empty body, a server
        // error, and a success whose body is cut-off RSS.
        String[][] failures = {{"-1", ""}, {"500", "server error"}, {"200", "<rss><channel><item><title>cut"}};
        for (String[] failure : failures) {
            ShadowToast.reset();
            mServer.putResponse("news", Integer.parseInt(failure[0]), failure[1]);
            ((BIMFeedListFragment) page).onRefresh();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            // After each failure the four rows and the first title are unchanged.
            assertEquals(4, page.getListAdapter().getCount());
            assertEquals("First", title(page, 0));
        }

        ShadowToast.reset();
        // A plain FragmentActivity hosts a fragment given a URL that does not parse, and the same
        // toast must appear.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BIMFeedListFragment.newInstance(20, "not a url", "Local News", "News", true))
                .commit();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
