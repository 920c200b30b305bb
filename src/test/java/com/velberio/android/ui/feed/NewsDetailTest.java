/*
 * Opens the news detail the way a user reaches it: MainActivity loads the news feed, newsPage
 * returns its first tab, and a row tap yields the Intent the detail activity is then built from.
 * The tests check the title, date and HTML body, and that the image and play icon start the viewer
 * and player with the item's URLs. They also check that only the YouTube embed becomes a watch
 * link, the share items work, and the body font size is stored for the next item.
 */
package com.velberio.android.ui.feed;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velberio.android.MainActivity;
import com.velberio.android.R;
import com.velberio.android.Utils.PreferenceUtils;
import com.velberio.android.ui.image.ImageViewerActivity;
import com.velberio.android.ui.video.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static com.velberio.android.StationTestSupport.feedServer;
import static com.velberio.android.StationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A row's tap opens the news detail, whose taps open the viewer, the player and the shares. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {
    /**
     * The first item carries image, largeImage, body, share URLs and two comma-separated iframeSrc
     * entries; the second has only an image and an xmo:video URL, so each test opens the row with
     * the fields it needs.
     */
    private static final String ITEMS = "[item]\ntitle: Storm passes\npubDate: Mon, 07 Dec 2026\ncategory: Weather\n"
            + "image: http://localhost:8089/images/story1.png\nlargeImage: http://localhost:8089/images/story1_large.png\n"
            + "link: https://www.velberio.example/storm\nxmo:body: <p>Calm again.</p>\n"
            + "xmo:facebookUrl: https://facebook.velberio.example/storm\nxmo:twitterUrl: https://twitter.velberio.example/storm\n"
            + "iframeSrc: https://www.youtube.com/embed/abc123,https://player.example/embed/x\n"
            + "[item]\ntitle: Bus routes\nimage: http://localhost:8089/images/story2.png\n"
            + "xmo:video: http://localhost:8089/video/bus.mp4\n";

    /**
     * Each call rewrites the feed and builds a new MainActivity, so every open starts from the
     * same rows; the asserts check the tap targets the detail activity with the ad category News.
     */
    private static Intent openRow(int position) throws Exception {
        feedServer().putFeed("news", ITEMS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment page = NewsTest.newsPage(main);
        page.getListView().performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BimFeedItemDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("News", intent.getStringExtra(BimFeedItemDetailActivity.ARG_KEY_AD_CATEGORY));
        return intent;
    }

    private static BimFeedItemDetailActivity open(int position) throws Exception {
        // The row tap's Intent is passed on as is, so the detail gets exactly the extras the list
        // put in it.
        return Robolectric.buildActivity(BimFeedItemDetailActivity.class, openRow(position)).setup().get();
    }

    @Test
    public void rowOpensDetailAndImageTapOpensViewer() throws Exception {
        BimFeedItemDetailActivity detail = open(0);

        assertEquals("Storm passes", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Mon, 07 Dec 2026", ((TextView) detail.findViewById(R.id.txtDate)).getText().toString());
        // The body HTML reaches the WebView unchanged through loadDataWithBaseURL, read back from
        // its shadow.
        assertEquals("<p>Calm again.</p>", shadowOf((WebView) detail.findViewById(R.id.txtBody)).getLastLoadDataWithBaseURL().data);

        detail.findViewById(R.id.imgItemImage).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is given largeImage rather than image.
        assertEquals("http://localhost:8089/images/story1_large.png", viewer.getStringExtra(ImageViewerActivity.ARG_LARGE_IMAGE_URL));
    }

    @Test
    public void playIconOpensPlayerAndYouTubeLinksOpenTheirWatchUrl() throws Exception {
        BimFeedItemDetailActivity video = open(1);
        video.findViewById(R.id.playArrowImageView).performClick();
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://localhost:8089/video/bus.mp4", player.getStringExtra(VideoPlayerActivity.ARG_VIDEO_URL));

        BimFeedItemDetailActivity detail = open(0);
        ListView links = (ListView) detail.findViewById(R.id.embeddedVideoListView);
        // Of the two iframeSrc entries only the YouTube one is listed.
        assertEquals(1, links.getAdapter().getCount());
        links.performItemClick(null, 0, 0);
        Intent watch = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        // The embed id abc123 becomes a watch URL with an http scheme, opened with ACTION_VIEW.
        assertEquals("http://www.youtube.com/watch?v=abc123", watch.getDataString());
    }

    @Test
    public void sharesOpenTheItemsUrlsAndTheMailChooser() throws Exception {
        BimFeedItemDetailActivity detail = open(0);

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_fb_share));
        assertEquals("https://facebook.velberio.example/storm", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_twitter_share));
        assertEquals("https://twitter.velberio.example/storm", shadowOf(detail).getNextStartedActivity().getDataString());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_email_share));
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The email share is a chooser wrapping a send Intent; its subject comes from a string
        // resource and its text is the item's link.
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(detail.getString(R.string.share_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.velberio.example/storm", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textSizeIsStoredAndUsedByTheNextItem() throws Exception {
        Intent intent = openRow(0);
        BimFeedItemDetailActivity detail = Robolectric.buildActivity(BimFeedItemDetailActivity.class, intent).setup().get();
        WebView body = (WebView) detail.findViewById(R.id.txtBody);
        // The WebView's default font size is a plain integer with no density factor, starting at
        // 16.
        assertEquals(16, body.getSettings().getDefaultFontSize());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_text_size_increase));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_text_size_increase));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_text_size_decrease));
        // Two increases and one decrease trace 16 to 18 and back to 17.
        assertEquals(17, body.getSettings().getDefaultFontSize());
        assertEquals(17, PreferenceUtils.getFontSize(16));

        // A second detail built from the same Intent starts at 17, so the size comes from storage,
        // not from the Intent.
        BimFeedItemDetailActivity next = Robolectric.buildActivity(BimFeedItemDetailActivity.class, intent).setup().get();
        assertEquals(17, ((WebView) next.findViewById(R.id.txtBody)).getSettings().getDefaultFontSize());
    }
}
