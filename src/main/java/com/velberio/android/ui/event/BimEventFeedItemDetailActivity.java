/*
 * Shows one event item passed in through the launching intent: its title, date, location, repeat
 * text, phone, website, email and body, with each optional row hidden when its value is empty. At
 * the same time it asks an async fetcher for a banner ad for the passed category. When the fetcher
 * calls back onTaskComplete, the ad HTML is loaded into a WebView whose link taps are sent to an
 * external viewer. The body text size is read from preferences at creation, changed from the
 * action bar menu, and saved after every change. Page views and share actions are reported to
 * analytics with the item title in the screen name.
 */
package com.velberio.android.ui.event;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.velberio.android.R;
import com.velberio.android.Utils.PreferenceUtils;
import com.velberio.android.Utils.StringUtils;
import com.velberio.android.async.AsyncTaskCompleteListener;
import com.velberio.android.async.BimMobileAdFetcher;
import com.velberio.android.model.BimEventFeedItem;
import com.velberio.android.model.MobileAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Registers itself as the listener for the ad fetcher built in updateBannerAd, so the fetched
 * MobileAd comes back through onTaskComplete.
 */
public class BimEventFeedItemDetailActivity extends Activity implements
		AsyncTaskCompleteListener<MobileAd> {

	public static final String ARG_KEY_FEED_ITEM = "ARG_KEY_FEED_ITEM";
	/**
	 * Intent extra key for the ad category string handed to updateBannerAd; when it is absent the
	 * fetch is started with a null category.
	 */
	public static final String ARG_AD_CATEGORY = "ARG_AD_CATEGORY";
	private final static String TAG = BimEventFeedItemDetailActivity.class
			.getSimpleName();

	private TextView mTextViewBody;
	private BimEventFeedItem mBimEventFeedItem;
	private String mAdCategory;
	/**
	 * Body text size given to TextView.setTextSize, which reads it as scaled pixels; textSizeDown
	 * never lowers it below 1.
	 */
	private int mFontSize;
	private EasyTracker mEasyTracker;
	
	private WebView mWebView;
	/**
	 * Ad markup from the latest fetch; set only in onTaskComplete and read only by placeBannerAd.
	 */
	private String mBannerAdHtml;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bim_event_feed_item_details);

		mEasyTracker = EasyTracker.getInstance(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// onResume and loadItemContent both read this item. The activity must be
			// started with ARG_KEY_FEED_ITEM set.
			mBimEventFeedItem = extras.getParcelable(ARG_KEY_FEED_ITEM);
			mAdCategory = extras.getString(ARG_AD_CATEGORY);
		}

		ActionBar actionBar = getActionBar();
		assert actionBar != null;
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.home_icon);
		actionBar.show();

		// Get the default font size.
		mFontSize = PreferenceUtils.getFontSize(16);
		

		mWebView = (WebView) findViewById(R.id.adWebView);
		// Alpha 1 out of 255 makes the ad view's background nearly transparent, so the layout
		// behind it shows through around the ad.
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Returning true stops the WebView from navigating itself, so every link the ad opens goes
		// to openBannerAdLink as an external ACTION_VIEW instead of replacing the ad.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openBannerAdLink(url);
				return true;
			}

		});

		// Also sets mTextViewBody, which textSizeUp and textSizeDown use, so it has to run before
		// any menu item can be tapped.
		loadItemContent();
		
		// Runs after mWebView is assigned because updateBannerAd reads that view's user agent
		// string.
		updateBannerAd(mAdCategory);
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();

		// Send page view tracking, once for each launch or return to this screen.
		mEasyTracker = EasyTracker.getInstance(this);
		// The screen name carries the item title, for example "/eventDetail/Spring Fair".
		mEasyTracker.set(Fields.SCREEN_NAME, "/eventDetail/" + mBimEventFeedItem.getTitle());
		mEasyTracker.send(MapBuilder.createAppView().build());
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bim_item_detail_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the six items handled here; any other id falls through to the framework's
		// result.
		boolean success = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.menu_text_size_increase:
			textSizeUp();
			break;

		case R.id.menu_text_size_decrease:
			textSizeDown();
			break;

		case R.id.menu_fb_share:
			shareViaFacebook();
			break;

		case R.id.menu_twitter_share:
			shareViaTwitter();
			break;

		case R.id.menu_email_share:
			shareViaEmail();
			break;

		default:
			success = super.onOptionsItemSelected(item);
			break;
		}
		return success;
	}
	
	@Override
    public void onTaskComplete(MobileAd aMobileAd) {

        // Each completed fetch replaces the stored markup and reloads the WebView at once.
        mBannerAdHtml = aMobileAd.getAdHTML();
        placeBannerAd();
    }

	// =========================================================================
	// Private
	// =========================================================================

	private void textSizeUp() {
		// There is no upper bound; each tap adds one and is saved right away, so the next opening
		// of an item starts at the new size.
		mFontSize += 1;

		mTextViewBody.setTextSize(mFontSize);

		saveDefaultFontSize();
	}

	private void textSizeDown() {
		// The size stops at 1, so an increase tap always shows.
		if (mFontSize > 1) {
			// For example, at 2 a tap gives 1; at 1 the size stays 1 but is still applied and
			// saved again.
			mFontSize -= 1;
		}

		mTextViewBody.setTextSize(mFontSize);

		saveDefaultFontSize();
	}

	private void saveDefaultFontSize() {
		PreferenceUtils.setFontSize(mFontSize);
	}

	private void loadItemContent() {
		// Set the title.
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(mBimEventFeedItem.getTitle());
		
		// Set the date & time
		View eventDateLayout = findViewById(R.id.eventDateLayout);
		TextView eventDateTextView = (TextView) findViewById(R.id.eventDateTextView);
		// Each optional row below follows one rule: fill the view when the value is non-empty,
		// otherwise set the whole row layout to GONE.
		if (!StringUtils.isNullOrEmpty(mBimEventFeedItem.getPubDateString()))
		{
			eventDateTextView.setText(mBimEventFeedItem.getPubDateString());
		}
		else
		{
			eventDateLayout.setVisibility(View.GONE);
		}
		
		// Event Location
		View eventLocationLayout = findViewById(R.id.eventLocationLayout);
		TextView eventLocationTextView = (TextView) findViewById(R.id.eventLocationTextView);
		if (!StringUtils.isNullOrEmpty(mBimEventFeedItem.getEventLocation()))
		{
			eventLocationTextView.setText(mBimEventFeedItem.getEventLocation());
		}
		else
		{
			eventLocationLayout.setVisibility(View.GONE);
		}
		
		// Event Repeats
		View eventRepeatsLayout = findViewById(R.id.eventRepeatsLayout);
		TextView eventRepeatsTextView = (TextView) findViewById(R.id.eventRepeatsTextView);
		// The value is trimmed before the check, so repeat text made only of whitespace hides the
		// row; getEventString must not return null here, because trim runs before the null test.
		if (!StringUtils.isNullOrEmpty(mBimEventFeedItem.getEventString().trim()))
		{
			eventRepeatsTextView.setText(mBimEventFeedItem.getEventString());
		}
		else
		{
			eventRepeatsLayout.setVisibility(View.GONE);
		}
		
		// Event Phone Number
		View eventPhoneLayout = findViewById(R.id.eventPhoneLayout);
		Button eventPhoneButton = (Button) findViewById(R.id.eventPhoneButton);
		if (!StringUtils.isNullOrEmpty(mBimEventFeedItem.getEventPhone()))
		{
			eventPhoneButton.setText(mBimEventFeedItem.getEventPhone());
			eventPhoneButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the dialed number is trimmed; the button shows the raw text, so " 555
					// 1234 " is shown as is but dialed as "tel:555 1234". ACTION_CALL places the
					// call directly rather than opening the dialer.
					String uri = "tel:" + mBimEventFeedItem.getEventPhone().trim();
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					// A device that cannot place the call leaves the user on this screen.
					try {
						startActivity(intent);
					} catch (final Exception e) {
					}
				}
			});
		}
		else
		{
			eventPhoneLayout.setVisibility(View.GONE);
		}
		
		// Event Website
		View eventWebsiteLayout = findViewById(R.id.eventWebsiteLayout);
		Button eventWebsiteButton = (Button) findViewById(R.id.eventWebsiteButton);
		if (!StringUtils.isNullOrEmpty(mBimEventFeedItem.getLink()))
		{
			// The button keeps its layout text; the link opens in whichever app handles
			// ACTION_VIEW for that URI.
			eventWebsiteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(mBimEventFeedItem.getLink());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});		
						
		}
		else
		{
			eventWebsiteLayout.setVisibility(View.GONE);
		}
		
		// Event Email
		View eventEmailLayout = findViewById(R.id.eventEmailLayout);
		Button eventEmailButton = (Button) findViewById(R.id.eventEmailButton);
		if (!StringUtils.isNullOrEmpty(mBimEventFeedItem.getEventEmail()))
		{
			eventEmailButton.setText(mBimEventFeedItem.getEventEmail());
			eventEmailButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
							
					final Intent emailIntent = new Intent(Intent.ACTION_SEND);
					// EXTRA_EMAIL takes an array of recipient addresses, here the single event
					// address, and the chooser lets the user pick a mail app.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mBimEventFeedItem.getEventEmail() });
				    emailIntent.setType("text/plain");
				    startActivity(Intent.createChooser(emailIntent, "Send Mail") );
				}
			});
		}
		else
		{
			eventEmailLayout.setVisibility(View.GONE);
		}
		
		// Set the text body.
		TextView eventTextBodyTextView = (TextView) findViewById(R.id.eventTextBodyTextView);
		mTextViewBody = eventTextBodyTextView;
		// The stored size is applied even when the body is empty, so later resizes act on the same
		// view.
		mTextViewBody.setTextSize(mFontSize);
		if (!StringUtils.isNullOrEmpty(mBimEventFeedItem.getBody())) {
			// The body is passed through replaceCharactersFromUnicode before it is shown, and the
			// converted text is what the user sees.
			String fixed = StringUtils.replaceCharactersFromUnicode(mBimEventFeedItem.getBody());
			
			eventTextBodyTextView.setText(fixed);
		}


	}

	

	private void shareViaFacebook() {

		mEasyTracker = EasyTracker.getInstance(this);
		// Share events use the "/itemDetail/" prefix rather than the "/eventDetail/" prefix from
		// onResume, and add a social action label naming the channel.
		mEasyTracker.set(Fields.SCREEN_NAME, "/itemDetail/" + mBimEventFeedItem.getTitle());
		mEasyTracker.set(Fields.SOCIAL_ACTION, "Facebook Share");
		mEasyTracker.send(MapBuilder.createAppView().build());

		String url = mBimEventFeedItem.getFacebookURLString();

		showWebViewer(url);
	}

	private void shareViaTwitter() {

		mEasyTracker = EasyTracker.getInstance(this);
		mEasyTracker.set(Fields.SCREEN_NAME, "/itemDetail/" + mBimEventFeedItem.getTitle());
		mEasyTracker.set(Fields.SOCIAL_ACTION, "Twitter Share");
		mEasyTracker.send(MapBuilder.createAppView().build());

		String url = mBimEventFeedItem.getTwitterURLString();
    	
		showWebViewer(url);
	}
	
	private void shareViaEmail() {

		mEasyTracker = EasyTracker.getInstance(this);
		mEasyTracker.set(Fields.SCREEN_NAME, "/itemDetail/" + mBimEventFeedItem.getTitle());
		mEasyTracker.set(Fields.SOCIAL_ACTION, "Email Share");
		mEasyTracker.send(MapBuilder.createAppView().build());

		// The shared mail carries the item link as its text and a subject from string resources,
		// with no recipient set.
		String body = mBimEventFeedItem.getLink();
    	String subject = getResources().getString(R.string.share_email_subject);
    	
    	final Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
	    emailIntent.setType("text/plain");
	    startActivity(Intent.createChooser(emailIntent, "Send Mail") );
	}

	/**
	 * Show a web content via an activity.
	 * 
	 * @param url
	 *            - The URL string.
	 */
	private void showWebViewer(String url) {

		// Any failure to start the viewer is swallowed, and the fade transition is still applied
		// afterwards.
		try {

			final Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setData(Uri.parse(url));

			startActivity(intent);
		} catch (final Exception e) {
		}

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Public entry point: it starts the async fetch with the category and the WebView user agent
	 * as its two arguments; the result comes back later through onTaskComplete.
	 */
	public void updateBannerAd(String category) {
		String userAgent = mWebView.getSettings().getUserAgentString();
        BimMobileAdFetcher bimMobileAdFetcher = new BimMobileAdFetcher(this);
        bimMobileAdFetcher.execute(category,userAgent);
    }

    private void placeBannerAd() {
        String mime = "text/html";
        String encoding = "utf-8";
        // A null base URL makes the WebView use about:blank as the page origin, and the markup is
        // read as UTF-8 HTML.
        mWebView.loadDataWithBaseURL(null, mBannerAdHtml, mime, encoding, null);
	}
    
    /**
     * Takes the same steps as showWebViewer: an external ACTION_VIEW with failures ignored, then a
     * fade transition.
     */
    private void displayRelatedContent(String url) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(url));

            startActivity(intent);
        } catch (final Exception e) {
        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    /**
     * Receives every URL the ad WebView tries to load and opens it outside the app, with the same
     * swallow-and-fade handling as showWebViewer.
     */
    private void openBannerAdLink(String url) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(url));

            startActivity(intent);
        } catch (final Exception e) {
        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
