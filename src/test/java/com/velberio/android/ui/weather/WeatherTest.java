/*
 * Serves fixed weather and conditions feeds from the local feed server and hosts a WeatherFragment
 * made by newInstance from a forecast image URL, a conditions feed URL and a weather feed URL.
 * show waits until the conditions text is filled. The tests then check the rendered values, and
 * the image viewer, video player and share intents that clicks and menu items start. They also
 * check that a refresh picks up new data and keeps the old data when the feeds fail.
 */
package com.velberio.android.ui.weather;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.velberio.android.R;
import com.velberio.android.stubs.StationFeedServer;
import com.velberio.android.ui.image.ImageViewerActivity;
import com.velberio.android.ui.video.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.velberio.android.StationTestSupport.feedServer;
import static com.velberio.android.StationTestSupport.host;
import static com.velberio.android.StationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Weather, created through its newInstance as a station's MainActivity does. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private static final String FORECAST = "http://localhost:8089/images/story1_large.png";

    private StationFeedServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = feedServer();
        // putFeed keys data by name, so these feeds are served at /feeds/weather_test.xml and
        // /feeds/conditions_test.xml; the second opens its element with [current_observation]
        // instead of [item].
        mServer.putFeed("weather_test", "[item]\nlink: https://www.velberio.example/weather\n"
                + "xmo:video: http://localhost:8089/video/forecast.mp4\nxmo:facebookUrl: https://facebook.velberio.example/weather\n"
                + "xmo:twitterUrl: https://twitter.velberio.example/weather\nimage: http://localhost:8089/images/story2.png\n");
        mServer.putFeed("conditions_test", "[current_observation]\nweather: Light Rain\ntemp_f: 83.6\nwind_mph: 11.5\n"
                + "wind_dir: Northwest\nrelative_humidity: 70.5\nicon_url_base: http://localhost:8089/images/small/\nicon_url_name: ra.png\n");
        // Cleared here so requests() holds only what this test's fragment fetches.
        mServer.requests().clear();
    }

    private static WeatherFragment show() throws Exception {
        final WeatherFragment weather = WeatherFragment.newInstance("Weather", FORECAST,
                "http://localhost:8089/feeds/conditions_test.xml", "http://localhost:8089/feeds/weather_test.xml");
        host(weather);
        waitFor(() -> text(weather, R.id.currentConditionsTextView).length() > 0);
        return weather;
    }

    private static String text(WeatherFragment weather, int id) {
        return ((TextView) weather.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsConditionsForecastAndVideo() throws Exception {
        WeatherFragment weather = show();
        FragmentActivity activity = weather.getActivity();

        assertEquals("Light Rain", text(weather, R.id.currentConditionsTextView));
        // Values are rounded to whole numbers with .5 going up: 83.6 gives 84, 11.5 mph gives 12
        // and 70.5 gives 71, and Northwest is shortened to NW.
        assertEquals("84", text(weather, R.id.currentTempTextView));
        assertEquals("NW 12 MPH", text(weather, R.id.currentWindTextView));
        assertEquals("71", text(weather, R.id.currentHumidityTextView));
        // The feed's icon base names /images/small/, but the fetch goes to /images/medium/, so the
        // fragment swaps in the larger size.
        waitFor(() -> mServer.requests().contains("/images/medium/ra.png"));

        weather.getView().findViewById(R.id.forecastGraphicImageView).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // player's intent.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(FORECAST, viewer.getStringExtra(ImageViewerActivity.ARG_LARGE_IMAGE_URL));

        assertEquals(View.VISIBLE, weather.getView().findViewById(R.id.videoThumbImageView).getVisibility());
        weather.getView().findViewById(R.id.playArrowImageView).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://localhost:8089/video/forecast.mp4", player.getStringExtra(VideoPlayerActivity.ARG_VIDEO_URL));
    }

    @Test
    public void sharesOpenTheFeedsUrlsAndTheMailChooser() throws Exception {
        WeatherFragment weather = show();
        FragmentActivity activity = weather.getActivity();

        // The menu handler is called directly with a RoboMenuItem that holds only the item id,
        // without inflating the menu.
        weather.onOptionsItemSelected(new RoboMenuItem(R.id.menu_fb_share));
        assertEquals("https://facebook.velberio.example/weather", shadowOf(activity).getNextStartedActivity().getDataString());
        weather.onOptionsItemSelected(new RoboMenuItem(R.id.menu_twitter_share));
        assertEquals("https://twitter.velberio.example/weather", shadowOf(activity).getNextStartedActivity().getDataString());
        weather.onOptionsItemSelected(new RoboMenuItem(R.id.menu_email_share));
        // Email goes through a chooser, so the mail intent is the chooser's EXTRA_INTENT; its text
        // is the feed item's link.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(weather.getString(R.string.share_weather_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.velberio.example/weather", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshesAndStaysUpWhenTheFeedsFail() throws Exception {
        final WeatherFragment weather = show();

        // putFeed also drops any status set by putResponse, so this data is served as RSS on the
        // next fetch.
        mServer.putFeed("conditions_test", "[current_observation]\nweather: Sunny\ntemp_f: 90\nwind_mph: 5\n"
                + "wind_dir: East\nrelative_humidity: 60\nicon_url_base: http://localhost:8089/images/small/\nicon_url_name: sun.png\n");
        weather.onRefresh();
        waitFor(() -> text(weather, R.id.currentConditionsTextView).equals("Sunny"));
        assertEquals("E 5 MPH", text(weather, R.id.currentWindTextView));

        // A status of -1 makes the server close the connection without an answer, so both feeds
        // fail on the next refresh.
        mServer.putResponse("conditions_test", -1, "");
        mServer.putResponse("weather_test", -1, "");
        weather.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(weather.getString(R.string.feed_timeout_error), ShadowToast.getTextOfLatestToast());
        // The failure leaves the last good conditions on screen and the refresh container visible.
        assertEquals("Sunny", text(weather, R.id.currentConditionsTextView));
        assertEquals(View.VISIBLE, weather.getView().findViewById(R.id.swipe_container).getVisibility());
    }
}
