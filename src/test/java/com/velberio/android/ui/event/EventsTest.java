/*
 * Checks the events list fragment made by newInstance; show writes a feed to the local server,
 * attaches the fragment and waits for rows or a toast. Only events with a parseable eventTime are
 * listed, oldest first. A tap opens the detail with the item and ad category, English dates parse
 * under another default locale, and failed reloads show a toast while keeping the rows.
 */
package com.velberio.android.ui.event;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.velberio.android.R;
import com.velberio.android.model.BimEventFeedItem;
import com.velberio.android.stubs.StationFeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.velberio.android.StationTestSupport.feedServer;
import static com.velberio.android.StationTestSupport.host;
import static com.velberio.android.StationTestSupport.waitFor;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The events list, created through its newInstance as a station's MainActivity does. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private static final String URL = "http://localhost:8089/feeds/events_test.xml";

    /**
     * The wait also ends on a toast, so show returns for a feed that yields no rows but reports an
     * error.
     */
    private static BIMEventFeedListFragment show(String items) throws Exception {
        feedServer().putFeed("events_test", items);
        final BIMEventFeedListFragment events = BIMEventFeedListFragment.newInstance(20, URL, "Events", "Events Ads", true);
        host(events);
        waitFor(() -> events.getListAdapter().getCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return events;
    }

    private static String text(BIMEventFeedListFragment events, int position, int id) {
        return ((TextView) events.getListAdapter().getView(position, null, events.getListView()).findViewById(id)).getText().toString();
    }

    @Test
    public void showsDatedEventsOldestFirstAndOpensTheDetail() throws Exception {
        BIMEventFeedListFragment events = show("[item]\ntitle: Concert\neventTime: Dec 20, 2026 7:30 PM\n"
                + "[item]\ntitle: No date\n[item]\ntitle: Bad date\neventTime: someday\n"
                + "[item]\ntitle: Market\neventTime: Dec 5, 2026\n");

        // Of the four items, No date has no eventTime and Bad date has one that does not parse, so
        // two remain; Market, the earlier date, sorts before Concert.
        assertEquals(2, events.getListAdapter().getCount());
        assertEquals("Market", text(events, 0, R.id.title));
        // The date column shows the eventTime text exactly as the feed gave it.
        assertEquals("Dec 5, 2026", text(events, 0, R.id.pubDate));
        assertEquals("Concert", text(events, 1, R.id.title));
        assertEquals("Dec 20, 2026 7:30 PM", text(events, 1, R.id.pubDate));

        // Position 1 is Concert after sorting, so the started Intent must carry that item and the
        // fourth newInstance argument as its ad category.
        events.getListView().performItemClick(null, 1, 1);
        Intent detail = shadowOf(events.getActivity()).getNextStartedActivity();
        assertEquals(BimEventFeedItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Concert", ((BimEventFeedItem) detail.getParcelableExtra(BimEventFeedItemDetailActivity.ARG_KEY_FEED_ITEM)).getTitle());
        assertEquals("Events Ads", detail.getStringExtra(BimEventFeedItemDetailActivity.ARG_AD_CATEGORY));
    }

    @Test
    public void readsTheFeedsEnglishDatesOnADeviceInAnotherLanguage() throws Exception {
        Locale locale = Locale.getDefault();
        // German month abbreviations differ from the feed's, so both rows still showing means the
        // English dates parse regardless of the device's locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            BIMEventFeedListFragment events = show("[item]\ntitle: Concert\neventTime: Dec 20, 2026 7:30 PM\n"
                    + "[item]\ntitle: Market\neventTime: Dec 5, 2026\n");
            assertEquals(2, events.getListAdapter().getCount());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void refreshesAndShowsTheToastWhenTheFeedFails() throws Exception {
        final BIMEventFeedListFragment events = show("[item]\ntitle: Market\neventTime: Dec 5, 2026\n");
        StationFeedServer server = feedServer();

        server.putFeed("events_test", "[item]\ntitle: Market\neventTime: Dec 5, 2026\n[item]\ntitle: Fair\neventTime: Dec 6, 2026\n");
        events.onRefresh();
        waitFor(() -> events.getListAdapter().getCount() == 2);

        server.putFeed("events_test", "[item]\ntitle: Fair\neventTime: Dec 6, 2026\n");
        events.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> events.getListAdapter().getCount() == 1);

        // Each pair is a status code and a body for putResponse: a server error, then a success
        // whose body is cut-off XML.
        String[][] failures = {{"500", "server error"}, {"200", "<rss><item>"}};
        for (String[] failure : failures) {
            // Resetting first makes the wait below see only a toast from this reload, not one left
            // from the previous pass.
            ShadowToast.reset();
            server.putResponse("events_test", Integer.parseInt(failure[0]), failure[1]);
            events.onRefresh();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(events.getString(R.string.feed_timeout_error), ShadowToast.getTextOfLatestToast());
            // The one row from the last good load stays after each failure.
            assertEquals(1, events.getListAdapter().getCount());
        }
    }
}
