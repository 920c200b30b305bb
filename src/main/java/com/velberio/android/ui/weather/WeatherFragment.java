/*
 * Shows current weather conditions, a forecast graphic and a forecast video on one screen, with
 * the URLs and the analytics screen name supplied through the fragment arguments. Once the view
 * exists, a loader calls getWeatherData, which fetches two XML feeds over HTTP in turn: first a
 * video and share feed, then a current-observation feed. Both fill one WeatherData holder.
 * onLoadFinished stores a successful result in mWeatherData, and updateUI binds it to the image
 * and text views. Swipe-to-refresh and the refresh menu item restart the same loader, while the
 * share items and video taps read mWeatherData and do nothing until a load has succeeded.
 */
package com.velberio.android.ui.weather;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.velberio.android.R;
import com.velberio.android.Utils.StringUtils;
import com.velberio.android.async.FeedParsingException;
import com.velberio.android.async.HostUnavailableException;
import com.velberio.android.async.InvalidUrlException;
import com.velberio.android.loader.AbstractAsyncTaskLoader;
import com.velberio.android.loader.WrappedLoaderCallbacks;
import com.velberio.android.loader.WrappedLoaderResult;
import com.velberio.android.ui.image.ImageViewerActivity;
import com.velberio.android.ui.video.VideoPlayerActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p/>
 * Use the {@link WeatherFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WeatherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, WrappedLoaderCallbacks<WeatherFragment.WeatherData> {
    // the fragment initialization parameters
    private static final String ARG_TRACKING_CATEGORY = "ARG_TRACKING_CATEGORY";
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constant, or the matching field stays null.
     */
    private static final String ARG_FORECAST_GRAPHIC_URL = "ARG_FORECAST_GRAPHIC_URL";
    private static final String ARG_CURRENT_CONDITIONS_URL = "ARG_CURRENT_CONDITIONS_URL";
    private static final String ARG_WEATHER_VIDEO_FEED_URL = "ARG_WEATHER_VIDEO_FEED_URL";

    /**
     * Used as both the connect timeout and the read timeout on each of the two feed requests, so
     * each phase of each request may wait up to 60,000 ms before failing.
     */
    static final int connectionTimeout = 60000; //Milliseconds

    /**
     * Child indexes inside the ViewSwitcher that is the layout root; the layout's child order must
     * match, with content at 0 and the progress indicator at 1.
     */
    private static final int VIEW_WEATHER = 0;
    private static final int VIEW_PROGRESS = 1;

    //The unique Loader ID for this Loader
    private static final int LOADER_ID = 0x66;

    /**
     * Log tag for the feed and loader messages below.
     */
    private static final String TAG = WeatherFragment.class.getSimpleName();

    /**
     * Last successful load result. It is null until the first success and is only replaced on
     * success, so a failed reload keeps showing the previous data.
     */
    private WeatherData mWeatherData;

    /**
     * Copied from the arguments in onCreate; all four stay null when the fragment was created
     * without arguments.
     */
    private String mTrackingCategory;
    private String mForecastGraphicUrl;
    private String mCurrentConditionsUrl;
    private String mWeatherVideoFeedUrl;

    /**
     * View references are assigned in onCreateView and used by updateUI after each successful
     * load.
     */
    private ImageView mCurrentConditionsImageView = null;
    private ImageView mForecastGraphicImageView = null;

    private ImageView mVideoThumbImageView;
    private ImageButton mPlayArrowImageView;
    private TextView mCurrentConditionsTextView;
    private TextView mCurrentTempTextView;
    private TextView mCurrentWindTextView;
    private TextView mCurrentHumidityTextView;

    /**
     * The layout root; it switches between the weather content and the progress view.
     */
    private ViewSwitcher mViewSwitcher;
    /**
     * Drives the pull-to-refresh gesture; its spinner is cleared in onLoadFinished.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param trackingCategory    Analytics category / screen name.
     * @param forecastUrl         URL of the forecast graphic.
     * @param currentConditionsUrl URL of the current conditions XML feed.
     * @param weatherVideoFeedUrl URL of the weather video feed.
     * @return A new instance of fragment WeatherFragment.
     */
    public static WeatherFragment newInstance(String trackingCategory, String forecastUrl, String currentConditionsUrl, String weatherVideoFeedUrl) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRACKING_CATEGORY, trackingCategory);
        args.putString(ARG_FORECAST_GRAPHIC_URL, forecastUrl);
        args.putString(ARG_CURRENT_CONDITIONS_URL, currentConditionsUrl);
        args.putString(ARG_WEATHER_VIDEO_FEED_URL, weatherVideoFeedUrl);
        // Arguments set here are kept by the framework when it recreates the fragment, so the URLs
        // survive recreation where plain fields set by a constructor would not.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor; the framework uses it to re-instantiate the fragment before
     * restoring the arguments.
     */
    public WeatherFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments returns null when the fragment was not built through newInstance; the URL
        // fields then stay null, and the loader's URL construction fails.
        if (arguments != null) {
            mTrackingCategory = arguments.getString(ARG_TRACKING_CATEGORY);
            mForecastGraphicUrl = arguments.getString(ARG_FORECAST_GRAPHIC_URL);
            mCurrentConditionsUrl = arguments.getString(ARG_CURRENT_CONDITIONS_URL);
            mWeatherVideoFeedUrl = arguments.getString(ARG_WEATHER_VIDEO_FEED_URL);
        }

        // Without this call the framework would not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView, so the switcher is normally set here; the
        // progress child shows until the first result arrives. initLoader below reuses an existing
        // loader with LOADER_ID if one survives recreation, and delivers its last result instead
        // of fetching again.
        if (mViewSwitcher != null) {
            mViewSwitcher.setDisplayedChild(VIEW_PROGRESS);
        }
        // Initialize the loader
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onStart() {
        // Only delegates to the superclass.
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set up tracking for Google Analytics
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        // Sets the screen name for the hit that follows, so an app-view hit is sent every time the
        // fragment resumes.
        easyTracker.set("&cd", mTrackingCategory);
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_bim_weather, container, false);
        // The cast assumes the inflated root view is the ViewSwitcher itself; the swipe container
        // and every other view are looked up beneath it.
        mViewSwitcher = (ViewSwitcher) root;
        mForecastGraphicImageView = (ImageView) root.findViewById(R.id.forecastGraphicImageView);
        mCurrentConditionsImageView = (ImageView) root.findViewById(R.id.currentConditionsImageView);
        mVideoThumbImageView = (ImageView) root.findViewById(R.id.videoThumbImageView);
        mPlayArrowImageView = (ImageButton) root.findViewById(R.id.playArrowImageView);

        mCurrentConditionsTextView = (TextView) root.findViewById(R.id.currentConditionsTextView);
        mCurrentTempTextView = (TextView) root.findViewById(R.id.currentTempTextView);
        mCurrentWindTextView = (TextView) root.findViewById(R.id.currentWindTextView);
        mCurrentHumidityTextView = (TextView) root.findViewById(R.id.currentHumidityTextView);

        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        // Routes the swipe gesture to onRefresh on this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return root;
    }

    @Override
    public void onRefresh() {
        // Shows the progress child, then calls restartLoader. Unlike initLoader, restartLoader
        // drops any existing loader, so a fresh fetch always runs.
        mViewSwitcher.setDisplayedChild(VIEW_PROGRESS);
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bim_weather_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so the four handled ids report the event as consumed; any other id falls
        // through to the superclass result.
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.menu_fb_share:
                shareViaFacebook();
                break;
            case R.id.menu_twitter_share:
                shareViaTwitter();
                break;
            case R.id.menu_email_share:
                shareViaEmail();
                break;
            case R.id.menu_refresh:
                // The menu refresh shows the swipe spinner and keeps the current content visible,
                // unlike onRefresh, which switches to the progress child. onLoadFinished clears
                // the spinner either way.
                mSwipeRefreshLayout.setRefreshing(true);
                getLoaderManager().restartLoader(LOADER_ID, null, this);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private void launchImageViewer(String imageUrl) {
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        // Passes the image URL to the viewer under the extra key "ARG_LARGE_IMAGE_URL", then
        // replaces the default activity transition with a fade.
        intent.putExtra("ARG_LARGE_IMAGE_URL", imageUrl);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void shareViaFacebook() {
        // Does nothing until a load has succeeded and the feed supplied a Facebook URL. When it
        // acts, it sends an analytics hit tagged with the share action and opens the URL in an
        // external viewer.
        if (mWeatherData != null && !StringUtils.isNullOrEmpty(mWeatherData.getFacebookUrl())) {
            EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            // The screen name here is the fixed string "Weather", not mTrackingCategory.
            easyTracker.set("&cd", "Weather");
            easyTracker.set("&sa", "Facebook Share");
            easyTracker.send(MapBuilder.createAppView().build());
            showWebViewer(mWeatherData.getFacebookUrl());
        }
    }

    private void shareViaTwitter() {
        // Same flow as shareViaFacebook, but with the Twitter URL and its own action tag.
        if (mWeatherData != null && !StringUtils.isNullOrEmpty(mWeatherData.getTwitterUrl())) {
            EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            easyTracker.set("&cd", "Weather");
            easyTracker.set("&sa", "Twitter Share");
            easyTracker.send(MapBuilder.createAppView().build());
            showWebViewer(mWeatherData.getTwitterUrl());
        }
    }

    private void shareViaEmail() {
        // The email body is the text of the first feed item's link element, as stored by
        // getWeatherData. Without it the menu item does nothing.
        if (mWeatherData != null && !StringUtils.isNullOrEmpty(mWeatherData.getEmailBody())) {
            EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            easyTracker.set("&cd", "Weather");
            easyTracker.set("&sa", "Email Share");
            easyTracker.send(MapBuilder.createAppView().build());

            String emailBody = mWeatherData.getEmailBody();
            String emailSubject = getActivity().getResources().getString(R.string.share_weather_email_subject);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);

            intent.setType("text/plain");
            // The chooser lets the user pick which app handles the plain-text ACTION_SEND intent,
            // with the subject taken from a string resource.
            startActivity(Intent.createChooser(intent, "Send Mail"));

        }
    }

    private void showWebViewer(String url) {
        try {
            // Hands the URL to whatever app handles ACTION_VIEW for it; exceptions from parsing or
            // launching are caught here.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
        }
        // Runs whether or not startActivity succeeded.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void launchVideoPlayer() {
        // Needs the video URL from the first feed. The play button is only wired in updateUI when
        // a thumbnail URL exists, so both values must be present for playback.
        if (mWeatherData != null && !StringUtils.isNullOrEmpty(mWeatherData.getForecastVideoUrl())) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putExtra("ARG_VIDEO_URL", mWeatherData.getForecastVideoUrl());
            // The player receives the video URL and a fixed tracking label as extras.
            intent.putExtra("trackingString", "Weather Video");
            startActivity(intent);
        }
    }

    /**
     * Shortens full compass names, ignoring case, for the wind line. For example, "Northwest"
     * gives "NW" and "variable" gives "Var". Null or empty input gives "", and any other text,
     * such as "NNW", is returned unchanged.
     */
    private String formatWindDirection(String value) {
        if (StringUtils.isNullOrEmpty(value)) return "";

        if (value.equalsIgnoreCase("NORTH")) return "N";
        if (value.equalsIgnoreCase("SOUTH")) return "S";
        if (value.equalsIgnoreCase("EAST")) return "E";
        if (value.equalsIgnoreCase("WEST")) return "W";
        if (value.equalsIgnoreCase("NORTHWEST")) return "NW";
        if (value.equalsIgnoreCase("NORTHEAST")) return "NE";
        if (value.equalsIgnoreCase("SOUTHWEST")) return "SW";
        if (value.equalsIgnoreCase("SOUTHEAST")) return "SE";
        if (value.equalsIgnoreCase("VARIABLE")) return "Var";

        return value;
    }

    /*Loader Methods*/
    @Override
    public Loader<WrappedLoaderResult<WeatherData>> onCreateLoader(int i, Bundle bundle) {
        // load() calls this fragment's getWeatherData, so the loader reads the fragment's URL
        // fields when it runs. The LoaderManager delivers the outcome to onLoadFinished wrapped in
        // a WrappedLoaderResult.
        return new AbstractAsyncTaskLoader<WeatherData>(getActivity()) {
            @Override
            public WeatherData load() throws Exception {
                return getWeatherData();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<WrappedLoaderResult<WeatherData>> wrappedLoaderResultLoader, WrappedLoaderResult<WeatherData> wrappedData) {
        // Clears the spinner and reveals the content child on success and on failure alike, so
        // after a failed reload the previous data stays on screen.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (mViewSwitcher != null) {
            mViewSwitcher.setDisplayedChild(VIEW_WEATHER);
        }
        // Every failure shows the same timeout message. Only the three known exception types are
        // also logged, each with its own message, and mWeatherData is left unchanged.
        if (wrappedData.hasException()) {
            // Handle any exception
            Toast.makeText(getActivity(), getString(R.string.feed_timeout_error), Toast.LENGTH_LONG).show();
            // For now the exception is only logged.
            if (wrappedData.getException() instanceof FeedParsingException) {
                Log.e(TAG, "Failed parsing Feed", wrappedData.getException());
            } else if (wrappedData.getException() instanceof HostUnavailableException) {
                Log.e(TAG, "Failed contacting host", wrappedData.getException());
            } else if (wrappedData.getException() instanceof InvalidUrlException) {
                Log.e(TAG, "Failed making URI", wrappedData.getException());
            }
        } else {
            // process the data; in this case, the loaded weather data
            mWeatherData = wrappedData.getWrappedData();
            // Binds the newly stored result; updateUI reads only mWeatherData, so it must be
            // assigned first.
            updateUI();
        }
    }

    @Override
    public void onLoaderReset(Loader<WrappedLoaderResult<WeatherData>> wrappedLoaderResultLoader) {
        //Nothing to do here.
    }

    private void updateUI() {
        // Does nothing when no result has been stored.
        if (mWeatherData != null) {

            // The conditions icon URL is built in getWeatherData and stays null when the feed
            // lacks either of its parts, so the icon view keeps its previous content.
            if (!StringUtils.isNullOrEmpty(mWeatherData.getCurrentConditionsGraphicUrl())) {
                Picasso.with(getActivity()).load(mWeatherData.getCurrentConditionsGraphicUrl()).into(mCurrentConditionsImageView);
            }

            // The forecast graphic comes from the fragment argument, not from either feed, so it
            // loads on every successful result. Tapping it opens the full-screen image viewer.
            if (!StringUtils.isNullOrEmpty(mForecastGraphicUrl)) {
                Picasso.with(getActivity()).load(mForecastGraphicUrl).into(mForecastGraphicImageView);
                mForecastGraphicImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchImageViewer(mForecastGraphicUrl);
                    }
                });
            }

            // The thumbnail and play button are made visible only when the feed gives a thumbnail
            // URL. Nothing here hides them again, so once shown they stay visible after later
            // loads.
            if (!StringUtils.isNullOrEmpty(mWeatherData.getForecastVideoThumbUrl())) {
                Picasso.with(getActivity()).load(mWeatherData.getForecastVideoThumbUrl()).into(mVideoThumbImageView);
                mVideoThumbImageView.setVisibility(View.VISIBLE);
                mPlayArrowImageView.setVisibility(View.VISIBLE);
                mPlayArrowImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchVideoPlayer();
                    }
                });
            }

            mCurrentConditionsTextView.setText(mWeatherData.getCurrentWeatherDescription());
            mCurrentTempTextView.setText(mWeatherData.getCurrentTemp());
            // For example, a direction of "Northwest" and a speed of "12" give "NW 12 MPH".
            String windString = String.format("%s %s MPH", formatWindDirection(mWeatherData.getCurrentWindDirection()), mWeatherData.getCurrentWindSpeed());
            mCurrentWindTextView.setText(windString);
            mCurrentHumidityTextView.setText(mWeatherData.getCurrentHumidity());
        }
    }

    /**
     * Mutable holder that getWeatherData fills from both feeds. Every field is a String and stays
     * null when its feed element is missing or that feed failed. It is a non-static inner class,
     * so each instance is created through, and tied to, a fragment instance.
     */
    public class WeatherData {
        private String mCurrentWeatherDescription;
        /**
         * Full icon URL, built from the base URL and the icon name.
         */
        private String mCurrentConditionsGraphicUrl;
        /**
         * Whole-number text when the feed value parses as a number, otherwise the raw feed text;
         * the wind speed and humidity follow the same rule.
         */
        private String mCurrentTemp;
        private String mCurrentWindSpeed;
        /**
         * Raw feed text; formatWindDirection shortens it only for display.
         */
        private String mCurrentWindDirection;
        private String mCurrentHumidity;
        private String mForecastVideoThumbUrl;
        private String mForecastVideoUrl;
        /**
         * Holds the first item's link text and is used as the email share body.
         */
        private String mEmailBody;
        private String mFacebookUrl;
        private String mTwitterUrl;

        public String getCurrentWeatherDescription() {
            return mCurrentWeatherDescription;
        }

        public void setCurrentWeatherDescription(String currentWeatherDescription) {
            this.mCurrentWeatherDescription = currentWeatherDescription;
        }

        public String getCurrentConditionsGraphicUrl() {
            return mCurrentConditionsGraphicUrl;
        }

        public void setCurrentConditionsGraphicUrl(String currentConditionsGraphicUrl) {
            this.mCurrentConditionsGraphicUrl = currentConditionsGraphicUrl;
        }

        public String getCurrentTemp() {
            return mCurrentTemp;
        }

        public void setCurrentTemp(String currentTemp) {
            this.mCurrentTemp = currentTemp;
        }

        public String getCurrentWindSpeed() {
            return mCurrentWindSpeed;
        }

        public void setCurrentWindSpeed(String currentWindSpeed) {
            this.mCurrentWindSpeed = currentWindSpeed;
        }

        public String getCurrentHumidity() {
            return mCurrentHumidity;
        }

        public String getCurrentWindDirection() {
            return mCurrentWindDirection;
        }

        public void setCurrentWindDirection(String currentWindDirection) {
            this.mCurrentWindDirection = currentWindDirection;
        }

        public void setCurrentHumidity(String currentHumidity) {
            this.mCurrentHumidity = currentHumidity;
        }

        public String getForecastVideoThumbUrl() {
            return mForecastVideoThumbUrl;
        }

        public void setForecastVideoThumbUrl(String forecastVideoThumbUrl) {
            this.mForecastVideoThumbUrl = forecastVideoThumbUrl;
        }

        public String getForecastVideoUrl() {
            return mForecastVideoUrl;
        }

        public void setForecastVideoUrl(String forecastVideoUrl) {
            this.mForecastVideoUrl = forecastVideoUrl;
        }

        public String getEmailBody() {
            return mEmailBody;
        }

        public void setEmailBody(String emailBody) {
            this.mEmailBody = emailBody;
        }

        public String getFacebookUrl() {
            return mFacebookUrl;
        }

        public void setFacebookUrl(String facebookUrl) {
            this.mFacebookUrl = facebookUrl;
        }

        public String getTwitterUrl() {
            return mTwitterUrl;
        }

        public void setTwitterUrl(String twitterUrl) {
            this.mTwitterUrl = twitterUrl;
        }
    }

    /**
     * Runs the two requests one after the other and reuses one connection variable for both.
     * Failure of the first feed is logged and leaves its five fields null. Any failure of the
     * second feed becomes a HostUnavailableException, so the loader returns no data at all.
     */
    private WeatherData getWeatherData() throws HostUnavailableException {
        WeatherData weatherData = new WeatherData();

        HttpURLConnection conn = null;
        try {
            // A null or malformed feed URL throws here, and the catch below handles it like any
            // other failure of this feed.
            conn = (HttpURLConnection) new URL(mWeatherVideoFeedUrl).openConnection();
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(connectionTimeout);
            // Sends a fixed browser user-agent header; the second request repeats it.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3");
            int responseCode = conn.getResponseCode();
            // A non-200 response to the video feed skips parsing without throwing, so its fields
            // simply stay null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // The factory defaults to a non-namespace-aware parser, so tag lookups below match
                // prefixed names such as "xmo:video" literally.
                Element root = db.parse(is).getDocumentElement();

                //Link
                NodeList nodeList = root.getElementsByTagName("item");
                // Only the first item is read; any further items are ignored.
                if (nodeList != null && nodeList.getLength() > 0) {
                    //And we only care about the *first.  Let's make sure we have that.
                    Element nodeElement = (Element)nodeList.item(0);
                    // item(0) returns null when there is no link element, and the null check below
                    // then skips it. Each lookup that follows works the same way.
                    Element linkElement = (Element)nodeElement.getElementsByTagName("link").item(0);
                    if (linkElement != null && linkElement.getFirstChild() != null) {
                        // Stores the link element's first text child as the email body.
                        weatherData.setEmailBody(linkElement.getFirstChild().getNodeValue());
                    }

                    //Video
                    Element videoURLElement = (Element) nodeElement.getElementsByTagName("xmo:video").item(0);
                    // Each of these fields takes only the first child node's value, so it is set
                    // only when the element's text comes first.
                    if (videoURLElement != null && videoURLElement.getFirstChild() != null) {
                        weatherData.setForecastVideoUrl(videoURLElement.getFirstChild().getNodeValue());
                    }

                    //Facebook
                    Element facebookShareElement = (Element) nodeElement.getElementsByTagName("xmo:facebookUrl").item(0);
                    if (facebookShareElement != null && facebookShareElement.getFirstChild() != null) {
                        weatherData.setFacebookUrl(facebookShareElement.getFirstChild().getNodeValue());
                    }

                    //Twitter
                    Element twitterShareElement = (Element)nodeElement.getElementsByTagName("xmo:twitterUrl").item(0);
                    if (twitterShareElement != null && twitterShareElement.getFirstChild() != null) {
                        weatherData.setTwitterUrl(twitterShareElement.getFirstChild().getNodeValue());
                    }

                    //Video Thumbnail
                    Element thumbNode = (Element)nodeElement.getElementsByTagName("image").item(0);
                    // The "image" element's text becomes the video thumbnail URL.
                    if (thumbNode != null && thumbNode.getFirstChild() != null){
                        weatherData.setForecastVideoThumbUrl(thumbNode.getFirstChild().getNodeValue());
                    }
                }
            }
        } catch (Exception ex) {
            // Catches any failure of the first feed, such as a timeout, an HTTP error or a parse
            // error. The method then goes on to the conditions feed, leaving the video and share
            // fields null.
            Log.e(TAG, "Failed getting info from bim", ex);
        } finally {
            if (conn != null) {
                // Releases the first connection before the variable is reused for the second
                // request.
                conn.disconnect();
            }
        }

        try {
            conn = (HttpURLConnection) new URL(mCurrentConditionsUrl).openConnection();
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(connectionTimeout);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3");
            int responseCode = conn.getResponseCode();
            // Logs the status code of the conditions request at verbose level.
            Log.v(TAG, "Response: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Element root = db.parse(is).getDocumentElement();
                NodeList nodeList = root.getElementsByTagName("current_observation");
                Log.d(TAG, "nodeList: " + nodeList.getLength() + " items.");
                // Only the first current_observation element is read.
                if (nodeList.getLength() > 0) {
                    Element nodeElement = (Element) nodeList.item(0);
                    //Current Conditions String
                    Element currentConditionsStringElement = (Element) nodeElement.getElementsByTagName("weather").item(0);
                    if (currentConditionsStringElement != null && currentConditionsStringElement.getFirstChild() != null) {
                        weatherData.setCurrentWeatherDescription(currentConditionsStringElement.getFirstChild().getNodeValue());
                    }

                    //Current Temp
                    Element currentTempElement = (Element) nodeElement.getElementsByTagName("temp_f").item(0);
                    if (currentTempElement != null && currentTempElement.getFirstChild() != null) {
                        // Rounds numeric text to a whole number. For example, "72.5" becomes 73,
                        // and "-3.5" becomes -3 because Math.round rounds half up. Text that does
                        // not parse, such as "NA", is stored unchanged.
                        String currentTempString = currentTempElement.getFirstChild().getNodeValue();
                        try {
                            Float floatTemp = Float.parseFloat(currentTempString);
                            int finalTemp = Math.round(floatTemp);
                            currentTempString = String.valueOf(finalTemp);
                        } catch (Exception ex) {
                            //Keep the raw value
                        }
                        weatherData.setCurrentTemp(currentTempString);

                    }

                    //Wind Speed
                    Element currentWindElement = (Element) nodeElement.getElementsByTagName("wind_mph").item(0);
                    if (currentWindElement != null && currentWindElement.getFirstChild() != null) {
                        // The same rounding as the temperature; for example, "9.2" becomes "9".
                        String currentWindString = currentWindElement.getFirstChild().getNodeValue();
                        try {
                            Float floatWind = Float.parseFloat(currentWindString);
                            int finalWind = Math.round(floatWind);
                            currentWindString = String.valueOf(finalWind);
                        } catch (Exception ex) {
                            //Keep the raw value
                        }
                        weatherData.setCurrentWindSpeed(currentWindString);

                    }

                    //Wind Direction
                    Element currentWindDirElement = (Element) nodeElement.getElementsByTagName("wind_dir").item(0);
                    if (currentWindDirElement != null && currentWindDirElement.getFirstChild() != null) {
                        String currentWindDirString = currentWindDirElement.getFirstChild().getNodeValue();
                        // Stored as given, such as "Northwest"; updateUI shortens it to "NW" when
                        // displaying it.
                        weatherData.setCurrentWindDirection(currentWindDirString);
                    }

                    //Humidity
                    Element currentHumidityElement = (Element) nodeElement.getElementsByTagName("relative_humidity").item(0);
                    if (currentHumidityElement != null && currentHumidityElement.getFirstChild() != null) {
                        // The same rounding again; for example, "64.6" becomes "65".
                        String currentHumidityString = currentHumidityElement.getFirstChild().getNodeValue();
                        try {
                            Float floatHumidity = Float.parseFloat(currentHumidityString);
                            int finalHumidity = Math.round(floatHumidity);
                            currentHumidityString = String.valueOf(finalHumidity);
                        } catch (Exception ex) {
                            //Keep the raw value
                        }
                        weatherData.setCurrentHumidity(currentHumidityString);

                    }

                    //Conditions Graphic
                    String baseUrl = "";
                    // baseUrl stays empty when the icon_url_base element is missing, and the check
                    // on icon_url_name below then skips the graphic entirely.
                    Element iconBaseURLElement = (Element) nodeElement.getElementsByTagName("icon_url_base").item(0);
                    if (iconBaseURLElement != null && iconBaseURLElement.getFirstChild() != null) {
                        try {
                            baseUrl = iconBaseURLElement.getFirstChild().getNodeValue();
                            // An empty base text falls back to a fixed medium-size icon directory.
                            if (StringUtils.isNullOrEmpty(baseUrl)) {
                                baseUrl = "http://forecast.weather.gov/images/wtf/medium/";
                            }
                            // Turns a small-icon directory into the medium one; for example, a
                            // base ending in "/small/" now ends in "/medium/". The fallback is
                            // already a medium path and is left as it is.
                            baseUrl = baseUrl.replace("/small/", "/medium/");
                        } catch (Exception ex) {
                            //Do Nothing
                        }
                    }

                    Element iconUrlElement = (Element) nodeElement.getElementsByTagName("icon_url_name").item(0);
                    // Requires both the icon name and a non-empty base URL.
                    if (iconUrlElement != null && iconUrlElement.getFirstChild() != null && !StringUtils.isNullOrEmpty(baseUrl)) {
                        // Joins the two strings without adding a separator, so for "…/medium/"
                        // plus "name.png" the base must already end with a slash.
                        String iconUrlString = baseUrl + iconUrlElement.getFirstChild().getNodeValue();
                        weatherData.setCurrentConditionsGraphicUrl(iconUrlString);
                    }
                }
            } else {
                // A non-200 response counts as the host being unavailable; the catch below turns
                // it into a fresh HostUnavailableException.
                throw new HostUnavailableException();
            }
        } catch (Exception ex) {
            // Catches every failure of this block, including the exception thrown just above,
            // timeouts and parse errors. Logging it and throwing discards the holder, with the
            // video fields already gathered.
            Log.e(TAG, "Failed getting NOAA info from bim", ex);
            // The current conditions are the screen's content, so their failure fails the load.
            throw new HostUnavailableException();
        } finally {
            if (conn != null) {
                // Runs before the exception leaves the method, so the connection is released on
                // every path.
                conn.disconnect();
            }
        }
        // Reached only when the conditions feed answered with 200 and parsed. Any element it
        // lacked leaves that field null.
        return weatherData;
    }

}
