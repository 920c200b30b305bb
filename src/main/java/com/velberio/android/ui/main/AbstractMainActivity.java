package com.velberio.android.ui.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.velberio.android.R;
import com.velberio.android.Utils.PreferenceUtils;
import com.velberio.android.Utils.StringUtils;
import com.velberio.android.async.AsyncTaskCompleteListener;
import com.velberio.android.async.BimMobileAdFetcher;
import com.velberio.android.model.MobileAd;
import com.velberio.android.ui.video.VideoPlayerActivity;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Base for the tabbed main screen. Subclasses supply the pager adapter, the tabs, the site id and
 * the live-stream settings. This class handles the banner ad, the location provider and the values
 * stored in preferences.
 */
public abstract class AbstractMainActivity extends FragmentActivity implements
		ActionBar.TabListener, LocationListener,
		AsyncTaskCompleteListener<MobileAd> {

	/**
	 * Used to distinguish the type of tab that this is.
	 * 
	 */
	public enum TabType {
		BIM_FEED_LIST, EVENT_FEED_LIST, CONTEST_FEED_LIST,
		WEATHER, TRAFFIC, GAS_PRICES,
		WEB_VIEW_TAB, CONTACT, ABOUT
	}
	

	private static final String TAG = AbstractMainActivity.class.getSimpleName();
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	private WebView mWebView;
	private String bannerAdHtml;
	private LocationManager mLocationManager;
	private String bestProvider;
	private FrameLayout mLiveStreamLayout;

	@Override
	public void onStart() {

		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// bestProvider and mLocationManager are assigned in onCreate, which always runs before
		// onResume. Updates are requested at most every 20000 ms (20 s) and only after a move of
		// at least 1 metre.
		mLocationManager.requestLocationUpdates(bestProvider, 20000, 1, this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Stops the updates started in onResume, so location is only tracked while the activity is
		// in the foreground.
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mLiveStreamLayout = (FrameLayout) findViewById(R.id.liveStreamLayout);

		mWebView = (WebView) findViewById(R.id.adWebView);
		// An alpha of 1 out of 255 makes the ad area almost fully transparent while it is still
		// empty.
		mWebView.setBackgroundColor(Color.argb(1,0,0,0));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Every link the ad tries to open is handed to openBannerAdLink instead of loading inside
		// the small ad WebView.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openBannerAdLink(url);
				// Returning true tells the WebView that this activity has handled the URL itself.
				return true;
			}
		});

		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		assert actionBar != null;

		if (shouldShowHomeIcon()) {
			actionBar.setLogo(R.drawable.home_icon);
		} else {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setLogo(new ColorDrawable(getResources().getColor(R.color.Transparent)));
		}

		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.fragment_place);
		// The adapter must be set before addTabsForSections runs, because selecting a tab calls
		// setCurrentItem on this pager.
		mViewPager.setAdapter(getSectionsPagerAdapter());

		// When swiping between different sections, select the corresponding
		// tab. We can also use ActionBar.Tab#select() to do this if we have a
		// reference to the Tab.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the action-bar tab in step with a page the user swipes to. Pager positions
				// and tab positions must match one to one.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Get the location manager
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Define the criteria how to select the locatioin provider -> use
		// default
		Criteria criteria = new Criteria();
		// Passing false also returns providers that are disabled, so the enabled check below is
		// needed before asking for a last known location.
		bestProvider = mLocationManager.getBestProvider(criteria, false);
		boolean enabled = mLocationManager.isProviderEnabled(bestProvider);
		if (enabled) {
			Location location = mLocationManager.getLastKnownLocation(bestProvider);
			if (location != null) {
				// Initialize the location fields
				PreferenceUtils.setLongitude((float)location.getLongitude());
				PreferenceUtils.setLatitude((float)location.getLatitude());
			}
		}

		// A dashless UUID is generated only when none is stored yet, so the id stays the same
		// across launches.
		String uuid = PreferenceUtils.getUUID();
		if (StringUtils.isNullOrEmpty(uuid)) {
			PreferenceUtils.setUUID(StringUtils.ceateDashlessUUID());
		}
		PreferenceUtils.setSiteId(getSiteId());
		PreferenceUtils.setLiveStreamEnabled(isLiveStreamEnabledGlobally());

		// Runs after any last known location has been saved above.
		storeDefaultLatLong();

		// Adding the first tab selects it, which reads the values stored above.
		addTabsForSections(actionBar);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.

		int position = tab.getPosition();

		mViewPager.setCurrentItem(position);

		FragmentPagerAdapter sectionsPagerAdapter = getSectionsPagerAdapter();

		// Adapters that don't implement IBimFragmentPagerAdapter still switch pages. They just get
		// no ad refresh, no title change and no live-stream button handling.
		if (sectionsPagerAdapter instanceof IBimFragmentPagerAdapter) {

			IBimFragmentPagerAdapter bimFragmentPagerAdapter = (IBimFragmentPagerAdapter) sectionsPagerAdapter;
			String category = bimFragmentPagerAdapter.getAdCategory(position);
			updateBannerAd(category);

			assert getActionBar() != null;
			getActionBar().setTitle(bimFragmentPagerAdapter.getPageTitle(position));
			boolean isLiveStreamButtonVisible = bimFragmentPagerAdapter.isLiveStreamingVisible(position);

			// The button shows only when this page allows it and the subclass enables live
			// streaming overall. Otherwise the whole layout is removed.
			if (isLiveStreamButtonVisible && isLiveStreamEnabledGlobally()) {
				mLiveStreamLayout.setVisibility(View.VISIBLE);
				ImageButton btnLiveStream = (ImageButton) findViewById(R.id.btnLiveStream);
				btnLiveStream.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent videoIntent = new Intent(AbstractMainActivity.this, VideoPlayerActivity.class);
						videoIntent.putExtra("ARG_VIDEO_URL", getLiveStreamUrl());
						startActivity(videoIntent);
						AbstractMainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				});
			} else {
				mLiveStreamLayout.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTaskComplete(MobileAd aMobileAd) {

		// Called when BimMobileAdFetcher finishes. The HTML is kept in a field so placeBannerAd
		// can load it.
		bannerAdHtml = aMobileAd.getAdHTML();

		placeBannerAd();
	}

	/**
	 * Update the banner ad by fetching the ad for the given category tag
	 * 
	 * @param category
	 *            category of the banner ad that we want to fetch
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void updateBannerAd(String category) {

		mWebView.getSettings().setJavaScriptEnabled(true);

		String userAgent = mWebView.getSettings().getUserAgentString();

		// kick off the async download of the ads
		BimMobileAdFetcher bimMobileAdFetcher = new BimMobileAdFetcher(this);
		// The ad is fetched in the background with the WebView's own user agent and the tab's ad
		// category. The result arrives in onTaskComplete.
		bimMobileAdFetcher.execute(category, userAgent);

	}

	private void placeBannerAd() {

		String mime = "text/html";
		String encoding = "utf-8";
		// With a null base URL the HTML has no origin, so relative links inside the ad have
		// nothing to resolve against.
		mWebView.loadDataWithBaseURL(null, bannerAdHtml, mime, encoding, null);
	}

	private void openBannerAdLink(String url) {

		if (url.startsWith("market://")) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				// No store app to handle it
			}
		}
		// If the URL is anything else -> try action_view
		else {
			try {
				Intent actionViewIntent = new Intent(Intent.ACTION_VIEW);
				actionViewIntent.setData(Uri.parse(url));
				startActivity(actionViewIntent);
			} catch (Exception e) {
				// No app to handle - need graceful catch here

			}

			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}

	}

	protected abstract FragmentPagerAdapter getSectionsPagerAdapter() ;

	/**
	 * Add the tabs that make sense for this ActionBar
	 * @param actionBar the actionBar to add the tabs to
	 */
	protected abstract void addTabsForSections(ActionBar actionBar);

	protected abstract void storeDefaultLatLong();

	protected abstract boolean shouldShowHomeIcon();

	protected abstract String getSiteId();

	protected abstract boolean isLiveStreamEnabledGlobally();

	protected abstract String getLiveStreamUrl();
}
