/*
 * Shows one feed item passed in the launching intent: an optional header image that opens a video
 * player or an image viewer, the title, the date, an HTML body in a WebView, a list of YouTube
 * embeds taken from the item's iframe sources, and a banner ad. onCreate sets up the ad WebView,
 * then the embeds, then the body, and finally starts the ad fetch. The fetcher reports back
 * through onTaskComplete, which loads the ad HTML into the ad WebView. The body font size is read
 * from preferences, changed from the menu and saved after each change. Links tapped in either
 * WebView are handed to an external ACTION_VIEW handler.
 */
package com.velberio.android.ui.feed;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velberio.android.R;
import com.velberio.android.Utils.PreferenceUtils;
import com.velberio.android.Utils.StringUtils;
import com.velberio.android.async.AsyncTaskCompleteListener;
import com.velberio.android.async.BimMobileAdFetcher;
import com.velberio.android.model.BimFeedItem;
import com.velberio.android.model.MobileAd;
import com.velberio.android.ui.image.ImageViewerActivity;
import com.velberio.android.ui.video.VideoPlayerActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the completion listener so that the ad fetcher, built with this activity, can deliver
 * the fetched MobileAd back to it.
 */
public class BimFeedItemDetailActivity extends Activity implements
		AsyncTaskCompleteListener<MobileAd> {

	private static final String TAG = BimFeedItemDetailActivity.class
			.getSimpleName();

	/**
	 * Extra key for the parcelable BimFeedItem; most methods dereference mBimFeedItem, so the
	 * launching intent must carry it.
	 */
	public static final String ARG_KEY_FEED_ITEM = "ARG_KEY_FEED_ITEM";
	public static final String ARG_KEY_AD_CATEGORY ="ARG_KEY_AD_CATEGORY";

	private BimFeedItem mBimFeedItem;
    private WebView mWebViewBody;
	/**
	 * Set in onTaskComplete just before placeBannerAd reads it.
	 */
	private String mBannerAdHtml;
	/**
	 * Ad WebView; its user agent string is sent with the ad request in updateBannerAd.
	 */
	private WebView mWebView;
	private String mAdCategory;
    /**
     * Body font size shared by the menu handlers, the body WebView and the saved preference.
     */
    private int mFontSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bim_feed_item_details);
		mEasyTracker = EasyTracker.getInstance(this);

		// With no extras, mBimFeedItem and mAdCategory stay null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mBimFeedItem = extras.getParcelable(ARG_KEY_FEED_ITEM);
			mAdCategory = extras.getString(ARG_KEY_AD_CATEGORY);
		}

		ActionBar actionBar = getActionBar();
		// The assert is checked only when assertions are enabled, so the calls below rely on the
		// theme providing an action bar.
		assert actionBar != null;
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.home_icon);
		actionBar.show();

		mFontSize =  PreferenceUtils.getFontSize(16);

        mWebView = (WebView) findViewById(R.id.adWebView);
        // Alpha 1 of 255 makes the ad background almost fully transparent black.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the ad WebView from navigating itself; the URL goes to an
                // external handler instead.
                openBannerAdLink(url);
                return true;
            }
        });

        // updateBannerAd must come after the ad WebView is set up, because it reads that WebView's
        // user agent.
        setupEmbeddedVideo();
		loadItemContent();
		updateBannerAd(mAdCategory);
	}

    @Override
	public void onStart() {
		super.onStart();
    }

	@Override
	public void onResume(){
        super.onResume();

        // Create analytics tracker information for this activity
        mEasyTracker = EasyTracker.getInstance(this);
        // Screen name is the item title under /itemDetail/, the same name the share handlers send.
        mEasyTracker.set("&cd", "/itemDetail/" + mBimFeedItem.getTitle());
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
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.menu_text_size_increase:
			textSizeUp();
			return true;
        case R.id.menu_text_size_decrease:
            textSizeDown();
            return true;
		case R.id.menu_fb_share:
			shareViaFacebook();
			return true;
		case R.id.menu_twitter_share:
			shareViaTwitter();
			return true;
		case R.id.menu_email_share:
			shareViaEmail();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTaskComplete(MobileAd aMobileAd) {
		// Stores the ad HTML first, because placeBannerAd reads it from the field.
		mBannerAdHtml = aMobileAd.getAdHTML();
		placeBannerAd();
	}

	private void textSizeUp(){
		mFontSize++;
        // mWebViewBody is assigned in loadItemContent, so this menu action depends on onCreate
        // having run; the increase has no upper bound.
        mWebViewBody.getSettings().setDefaultFontSize(mFontSize);
		saveDefaultFontSize();
	}
    private void textSizeDown(){
        // The size stops at 1, the smallest that the WebView takes, so an increase tap always shows.
        if (mFontSize > 1) {
            mFontSize--;
        }
        mWebViewBody.getSettings().setDefaultFontSize(mFontSize);
        saveDefaultFontSize();
    }

    private void saveDefaultFontSize(){
        // Saved on every change so the next opening reads the new size back in onCreate.
        PreferenceUtils.setFontSize(mFontSize);
    }

	private void loadItemContent() {
		View imageContainer = findViewById(R.id.imageContainer);
		ImageView imgItemImage = (ImageView) findViewById(R.id.imgItemImage);
		ImageView imgPlayIcon = (ImageView) findViewById(R.id.playArrowImageView);

		// An empty image URL hides the whole image container. With an image and a video URL, the
		// play icon is shown and only it reacts to taps. With an image and no video URL, tapping
		// the image opens the viewer.
		if (!mBimFeedItem.getImageURLString().isEmpty()) {
			imgItemImage.setVisibility(View.VISIBLE);
			Picasso.with(this).load(mBimFeedItem.getImageURLString())
					.placeholder(R.drawable.home_icon).into(imgItemImage);
			Log.v(TAG, mBimFeedItem.getImageURLString());

            // Do we have a video link
            if (!mBimFeedItem.getVideoURL().isEmpty()) {
                imgPlayIcon.setVisibility(View.VISIBLE);
                imgPlayIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchVideoPlayer();
                    }
                });
            }
            else {
                imgItemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchImageViewer();
                    }
                });
            }
		} else {
            imageContainer.setVisibility(View.GONE);
		}


		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		TextView txtDate = (TextView) findViewById(R.id.txtDate);

        mWebViewBody = (WebView) findViewById(R.id.txtBody);
        // Links in the body are handed to displayRelatedContent; returning true keeps the body
        // WebView on the item.
        mWebViewBody.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                displayRelatedContent(url);
                return true;
            }
        });

        // Applies the size read from preferences before the body HTML is loaded.
        mWebViewBody.getSettings().setDefaultFontSize(mFontSize);
        mWebViewBody.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		txtTitle.setText(mBimFeedItem.getTitle());
		txtDate.setText(mBimFeedItem.getPubDate());

        // setup the webview
        mWebViewBody.loadDataWithBaseURL(null, mBimFeedItem.getBody(), "text/html", "utf-8", null);
	}

	private void launchImageViewer() {
		Intent intent = new Intent(getBaseContext(), ImageViewerActivity.class);
		// The viewer is given the item's large image URL, not the URL shown in the header.
		intent.putExtra("ARG_LARGE_IMAGE_URL", mBimFeedItem.getLargeImageUrl());

        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

    private void launchVideoPlayer() {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("ARG_VIDEO_URL", mBimFeedItem.getVideoURL());

        startActivity(intent);
    }

	private void shareViaFacebook() {
        // Update google analytics
        mEasyTracker = EasyTracker.getInstance(this);
        // &cd carries the same screen name as onResume, and &sa is set to label which share was
        // chosen.
        mEasyTracker.set("&cd", "/itemDetail/" + mBimFeedItem.getTitle());
        mEasyTracker.set("&sa", "Facebook Share");
        mEasyTracker.send(MapBuilder.createAppView().build());

		// The Facebook share URL is opened by an external ACTION_VIEW handler.
		showWebViewer(mBimFeedItem.getFacebookURLString());
	}

	private void shareViaTwitter() {
        // Update google analytics
        mEasyTracker = EasyTracker.getInstance(this);
        mEasyTracker.set("&cd", "/itemDetail/" + mBimFeedItem.getTitle());
        mEasyTracker.set("&sa", "Twitter Share");
        mEasyTracker.send(MapBuilder.createAppView().build());

		showWebViewer(mBimFeedItem.getTwitterURLString());
	}

	private void shareViaEmail() {
        // Update analytics
        mEasyTracker = EasyTracker.getInstance(this);
        mEasyTracker.set("&cd", "/itemDetail/" + mBimFeedItem.getTitle());
        mEasyTracker.set("&sa", "Email Share");
        mEasyTracker.send(MapBuilder.createAppView().build());

		// The mail body is just the item's link, and the subject comes from a string resource.
		String body = mBimFeedItem.getLink();
		String subject = this.getResources().getString(
				R.string.share_email_subject);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		emailIntent.setType("text/plain");
		// The chooser lets the user pick any app that accepts text/plain ACTION_SEND.
		startActivity(Intent.createChooser(emailIntent, "Send Mail"));
	}

	private void showWebViewer(String aUrl) {
		// Any exception from parsing the URL or starting the activity is caught and ignored. The
		// fade transition is applied either way.
		try {
			Intent actionViewIntent = new Intent(Intent.ACTION_VIEW);
			actionViewIntent.setData(Uri.parse(aUrl));

			startActivity(actionViewIntent);
		} catch (Exception e) {
		}
		overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
	}

	private void setupEmbeddedVideo() {
        String videoCsvUrlString = mBimFeedItem.getIFrameSrc();

        if (mBimFeedItem != null && !StringUtils.isNullOrEmpty(mBimFeedItem.getIFrameSrc())) {
            List<String> embeddedLinks = new ArrayList<String>();
            // getIFrameSrc holds a comma-separated list of embed URLs, and only YouTube embed
            // links are kept.
            for (String embeddedLink : videoCsvUrlString.split(",")) {
                if (embeddedLink.contains("www.youtube.com") && embeddedLink.contains("embed")) {
                    int embedLocation = embeddedLink.indexOf("embed");
                    String videoId = embeddedLink.substring(embedLocation + "embed".length() + 1);
                    embeddedLinks.add(videoId);
                }
            }
            // The embed list is shown only when at least one id was found.
            if(embeddedLinks.size() > 0) {
                final ListView embeddedVideoListView;

                embeddedVideoListView = (ListView) findViewById(R.id.embeddedVideoListView);
                embeddedVideoListView.setVisibility(View.VISIBLE);

                final EmbeddedVideoAdapter embeddedVideoAdapter = new EmbeddedVideoAdapter(embeddedLinks);

                embeddedVideoListView.setAdapter(embeddedVideoAdapter);

                embeddedVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent videoClientIntent = new Intent(Intent.ACTION_VIEW);
                        String videoId = (String)embeddedVideoAdapter.getItem(position);
                        // Each id is opened as a YouTube watch URL, handled by whichever app takes
                        // ACTION_VIEW.
                        Uri videoUri = Uri.parse("http://www.youtube.com/watch?v=" + videoId);
                        videoClientIntent.setData(videoUri);
                        BimFeedItemDetailActivity.this.startActivity(videoClientIntent);
                    }
                });

                // Once laid out, size the list so that all rows are shown
                embeddedVideoListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        View listItem = embeddedVideoListView.getChildAt(0);
                        // Height is the first row's measured height times the row count. For
                        // example, 3 ids with 180 px rows give 540 px. This assumes every row is
                        // as tall as the first.
                        int totalHeight = listItem.getMeasuredHeight() * embeddedLinks.size();
                        ViewGroup.LayoutParams params = embeddedVideoListView.getLayoutParams();
                        params.height = totalHeight;

                        embeddedVideoListView.setLayoutParams(params);
                        // Removing the listener makes the resize run once; setLayoutParams causes
                        // another layout pass that would otherwise call this again.
                        embeddedVideoListView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * Supplies one row per YouTube id, each showing that video's thumbnail.
     */
    private class EmbeddedVideoAdapter extends BaseAdapter {
        private final List<String> mEmbeddedVideoList;
        private ImageView mEmbeddedVideoPreviewImage;

        public EmbeddedVideoAdapter(List<String> embeddedVideoList) {
            mEmbeddedVideoList = embeddedVideoList;
        }

        @Override
        public int getCount() {
            return mEmbeddedVideoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mEmbeddedVideoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler looks rows up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call.
            View embeddedVideoView = View.inflate(BimFeedItemDetailActivity.this, R.layout.listview_row_embedded_video, null);
            mEmbeddedVideoPreviewImage = (ImageView) embeddedVideoView.findViewById(R.id.embeddedVideoPreviewImage);

            String previewUrl = String.format("http://img.youtube.com/vi/%s/0.jpg", mEmbeddedVideoList.get(position));
            Picasso.with(BimFeedItemDetailActivity.this).load(previewUrl).into(mEmbeddedVideoPreviewImage);

            return embeddedVideoView;
        }
    }

	/**
	 * Assigned in onCreate and again in onResume and in each share handler before use.
	 */
	private EasyTracker mEasyTracker;

	public void updateBannerAd(String aCategoryId) {

		// string is passed into the async task class and is used to execute
		// the request to gather information
		String userAgent = mWebView.getSettings().getUserAgentString();
		BimMobileAdFetcher bimMobileAdFetcher = new BimMobileAdFetcher(this);
		// Arguments go in this order: category, then user agent. The result comes back through
		// onTaskComplete on this activity.
		bimMobileAdFetcher.execute(aCategoryId, userAgent);
	}

	private void placeBannerAd() {
		String mime = "text/html";
		String encoding = "utf-8";
		// A null base URL means the ad HTML is loaded without a base for relative links.
		mWebView.loadDataWithBaseURL(null, mBannerAdHtml, mime, encoding, null);
	}

    private void displayRelatedContent(String aUrl) {
        // Same handling as showWebViewer: failures to open the link are ignored, and the fade
        // transition is still applied.
        try {
            Intent actionViewIntent = new Intent(Intent.ACTION_VIEW);
            actionViewIntent.setData(Uri.parse(aUrl));
            startActivity(actionViewIntent);
        }
        catch (Exception e) {
        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

	private void openBannerAdLink(String aUrl) {
		try {
			Intent actionViewIntent = new Intent(Intent.ACTION_VIEW);
			actionViewIntent.setData(Uri.parse(aUrl));
			startActivity(actionViewIntent);
			// Here the fade transition runs only when startActivity succeeds, since it sits inside
			// the try block.
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} catch (Exception e) {

		}
	}
}
