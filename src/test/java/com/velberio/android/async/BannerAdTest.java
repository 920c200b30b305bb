/*
 * Robolectric tests of the banner ad WebView on MainActivity and both detail screens. The tests
 * that wait for an ad share one ad server through StationTestSupport and call adServer() first,
 * which starts a new one if an earlier test stopped it. waitForAd runs the looper until the
 * WebView's last loadDataWithBaseURL call holds the server's reply for a category, then returns
 * the whole page, so a test can check both the category sent and the HTML the screen builds around
 * the reply.
 */
package com.velberio.android.async;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.velberio.android.MainActivity;
import com.velberio.android.R;
import com.velberio.android.Utils.PreferenceUtils;
import com.velberio.android.model.BimEventFeedItem;
import com.velberio.android.model.BimFeedItem;
import com.velberio.android.stubs.AdServer;
import com.velberio.android.ui.event.BimEventFeedItemDetailActivity;
import com.velberio.android.ui.feed.BimFeedItemDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.velberio.android.StationTestSupport.adServer;
import static com.velberio.android.StationTestSupport.stopAdServer;
import static com.velberio.android.StationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each tab selection and each detail screen loads the banner ad for its category. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private static String waitForAd(Activity activity, String category) throws Exception {
        final WebView ad = (WebView) activity.findViewById(R.id.adWebView);
        // The expected text pairs the category with the position value the screen sends, and is
        // matched with contains because the screen wraps the reply in its own HTML.
        final String expected = "Ad for " + category + " at Mob_Btm_320x50";
        waitFor(() -> shadowOf(ad).getLastLoadDataWithBaseURL() != null
                && String.valueOf(shadowOf(ad).getLastLoadDataWithBaseURL().data).contains(expected));
        return shadowOf(ad).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void tabSelectionLoadsTheAdForItsCategory() throws Exception {
        adServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tab asks for the News ad; the page must open with the viewport meta tag and
        // close with the anchor and div of the app's own shell.
        String page = waitForAd(main, "News");
        assertTrue(page.startsWith("<html><head><meta name='viewport'"));
        assertTrue(page.endsWith("</a></div></body></html>"));

        main.getActionBar().getTabAt(3).select();
        // Tab 3 must request its ad with an empty category.
        waitForAd(main, "");
    }

    @Test
    public void requestCarriesSiteUserLocationAndUserAgent() throws Exception {
        AdServer server = adServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForAd(main, "News");

        Map<String, String> request = null;
        // The shared server may also hold requests from other tests, so the last one whose user_id
        // is this installation's UUID is the one checked.
        for (Map<String, String> each : server.requests()) {
            if (PreferenceUtils.getUUID().equals(each.get("user_id"))) {
                request = each;
            }
        }
        assertEquals("velberio", request.get("site_id"));
        assertEquals("Mob_Btm_320x50", request.get("position"));
        assertEquals(PreferenceUtils.getUUID(), request.get("user_id"));
        assertEquals("News", request.get("category"));
        // lat and long arrive as text, in the same decimal form as the stored default coordinates.
        assertEquals("10.6667", request.get("lat"));
        assertEquals("-61.5166", request.get("long"));
        WebView ad = (WebView) main.findViewById(R.id.adWebView);
        // The request's User-Agent header must match the one the ad WebView reports, so the server
        // sees the same agent as the page.
        assertEquals(ad.getSettings().getUserAgentString(), request.get("User-Agent"));
    }

    @Test
    public void detailScreensLoadTheAdForTheirCategory() throws Exception {
        adServer();
        // Each detail screen takes its category under its own extra key; an empty item is enough
        // because only the ad is checked.
        Intent news = new Intent().putExtra(BimFeedItemDetailActivity.ARG_KEY_FEED_ITEM, new BimFeedItem())
                .putExtra(BimFeedItemDetailActivity.ARG_KEY_AD_CATEGORY, "Sports");
        waitForAd(Robolectric.buildActivity(BimFeedItemDetailActivity.class, news).setup().get(), "Sports");

        Intent event = new Intent().putExtra(BimEventFeedItemDetailActivity.ARG_KEY_FEED_ITEM, new BimEventFeedItem())
                .putExtra(BimEventFeedItemDetailActivity.ARG_AD_CATEGORY, "Events");
        waitForAd(Robolectric.buildActivity(BimEventFeedItemDetailActivity.class, event).setup().get(), "Events");
    }

    @Test
    public void linksInTheAdOpenOutside() {
        // Covers the main screen and a news detail screen built with no ad category extra; both
        // must install the same link handling on their ad WebView.
        Activity[] screens = {
                Robolectric.buildActivity(MainActivity.class).setup().get(),
                Robolectric.buildActivity(BimFeedItemDetailActivity.class,
                        new Intent().putExtra(BimFeedItemDetailActivity.ARG_KEY_FEED_ITEM, new BimFeedItem())).setup().get()};
        for (Activity screen : screens) {
            WebView ad = (WebView) screen.findViewById(R.id.adWebView);
            for (String link : new String[]{"https://shop.ads.example/?category=News", "market://details?id=example.app"}) {
                // Returning true means the WebView does not load the link itself; instead the
                // screen must start an ACTION_VIEW intent for the exact URL, for a web link and a
                // market link alike.
                assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link));
                Intent opened = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals(link, opened.getDataString());
            }
        }

        // A device without a store app: the tap opens nothing and the screen stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, starting a market link that nothing resolves throws, so the
        // client must still report the link as handled while no activity is recorded.
        WebView ad = (WebView) screens[0].findViewById(R.id.adWebView);
        assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "market://details?id=example.app"));
        assertNull(shadowOf(screens[0]).getNextStartedActivity());
    }

    @Test
    public void screenWorksWithTheAdServerDown() throws Exception {
        // With the shared server stopped, the ad request fails.
        stopAdServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WebView ad = (WebView) main.findViewById(R.id.adWebView);
        // The screen must still call loadDataWithBaseURL after the failure, and with null data.
        waitFor(() -> shadowOf(ad).getLastLoadDataWithBaseURL() != null);
        assertNull(shadowOf(ad).getLastLoadDataWithBaseURL().data);

        // Tab switching must keep working after the failed ad request.
        main.getActionBar().getTabAt(4).select();
        assertEquals("About", main.getActionBar().getTitle());
    }
}
