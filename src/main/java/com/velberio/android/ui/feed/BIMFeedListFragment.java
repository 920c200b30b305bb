/*
 * Shows a remote XML feed as a pull-to-refresh list. The fragment builds a URL with a size
 * parameter from its arguments, a loader fetches and parses it on a background thread through
 * getBimFeedItemList, and onLoadFinished copies the result into the list that BimFeedAdapter
 * renders. mFeedUrl is the shared state: each caller sets it before restartLoader, and load()
 * reads it only when the background work runs. The last row of a non-empty result is a marker;
 * tapping it raises the requested size and reloads, while tapping any other row opens a detail
 * screen. Failures arrive as a wrapped exception and are shown as a toast.
 */
package com.velberio.android.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.velberio.android.R;
import com.velberio.android.Utils.StringUtils;
import com.velberio.android.async.FeedParsingException;
import com.velberio.android.async.HostUnavailableException;
import com.velberio.android.async.InvalidUrlException;
import com.velberio.android.loader.AbstractAsyncTaskLoader;
import com.velberio.android.loader.WrappedLoaderCallbacks;
import com.velberio.android.loader.WrappedLoaderResult;
import com.velberio.android.model.BimFeedItem;
import com.velberio.android.ui.custom.SwipeRefreshListFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BIMFeedListFragment extends SwipeRefreshListFragment implements WrappedLoaderCallbacks<List<BimFeedItem>>, SwipeRefreshLayout.OnRefreshListener {

	static final String TAG = BIMFeedListFragment.class.getSimpleName();

	/**
	 * There is a single loader id, so each restartLoader replaces the one load rather than
	 * starting a second.
	 */
	private static final int LOADER_ID = 101;

	/**
	 * These argument keys are written by newInstance and read back in onCreate, so the two must
	 * match.
	 */
	private static final String ARG_ITEM_COUNT = "ARG_ITEM_COUNT";
	private static final String ARG_BASE_URL = "ARG_BASE_URL";
	private static final String ARG_TRACKING_CATEGORY = "ARG_TRACKING_CATEGORY";
	private static final String ARG_AD_CATEGORY = "ARG_AD_CATEGORY";
	private static final String ARG_HAS_MENU_ITEMS = "ARG_HAS_MENU_ITEMS";

	/**
	 * Page size sent as size=, starting at the argument value (30 if absent); generateFeedUrl adds
	 * to it and never lowers it.
	 */
	private int mNumberOfItems;
	/**
	 * The increment per tap on the "more" row, fixed at the initial page size; with 30, successive
	 * requests ask for 30, 60, then 90 items.
	 */
	private int mMoreItems;

	private String mBaseFeedUrl;
	private String mTrackingCategory;
	private String mAdCategory;
	/**
	 * The URL the next load will fetch. It must be set before restartLoader because the loader
	 * reads it only when load() runs.
	 */
	private String mFeedUrl;

	/**
	 * The same list instance is handed to the adapter, so onLoadFinished changes it in place and
	 * onListItemClick can index it by adapter position.
	 */
	private List<BimFeedItem> mBimFeedItemList = new ArrayList<>();
	private BimFeedAdapter mBimFeedAdapter;

	/**
	 * Packs the options into the arguments bundle so they survive fragment re-creation; onCreate
	 * reads them back.
	 */
	public static BIMFeedListFragment newInstance(int numberOfItems, String baseUrl, String trackingCategory, String adCategory,
			boolean hasMenuItems) {
		BIMFeedListFragment fragment = new BIMFeedListFragment();

		Bundle args = new Bundle();

		args.putInt(ARG_ITEM_COUNT, numberOfItems);
		args.putString(ARG_BASE_URL, baseUrl);
		args.putString(ARG_TRACKING_CATEGORY, trackingCategory);
		args.putString(ARG_AD_CATEGORY, adCategory);

		args.putBoolean(ARG_HAS_MENU_ITEMS, hasMenuItems);

		fragment.setArguments(args);

		return fragment;
	}

	public BIMFeedListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Without arguments the URL fields stay null.
		if (args != null) {

			mNumberOfItems = args.getInt(ARG_ITEM_COUNT, 30);
			mBaseFeedUrl = args.getString(ARG_BASE_URL);
			mTrackingCategory = args.getString(ARG_TRACKING_CATEGORY);
			mAdCategory = args.getString(ARG_AD_CATEGORY);
			setHasOptionsMenu(args.getBoolean(ARG_HAS_MENU_ITEMS));

			mMoreItems = mNumberOfItems;

			// Builds the first URL with size equal to the item count, e.g. base?size=30.
			mFeedUrl = generateFeedUrl(0);

		}

		mBimFeedAdapter = new BimFeedAdapter(getActivity(), mBimFeedItemList);
		setListAdapter(mBimFeedAdapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState); 
		
		setOnRefreshListener(this);
		// initLoader reuses an existing loader with this id and its last result when one exists,
		// for example after a configuration change, and only otherwise calls onCreateLoader.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

		// Sets the Analytics screen name parameter (&cd) for this list, then sends one app-view
		// hit each time the fragment resumes.
		easyTracker.set("&cd", "/itemList/" + mTrackingCategory);
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		BimFeedItem anItem = mBimFeedItemList.get(position);

		// The trailing marker row appended by getBimFeedItemList triggers paging instead of a
		// detail screen.
		if (anItem.getIsNextCell()) {

			// Adds mMoreItems to the size: with 30 shown, the next request asks for size=60 and
			// replaces the whole list rather than appending to it.
			mFeedUrl = generateFeedUrl(mMoreItems);

			getLoaderManager().restartLoader(LOADER_ID, null, this);

		} else {

			Intent detailIntent = new Intent(getActivity(), BimFeedItemDetailActivity.class);
			// The item travels as an intent extra, so BimFeedItem has to be Serializable or
			// Parcelable.
			detailIntent.putExtra("ARG_KEY_FEED_ITEM", anItem);
			detailIntent.putExtra("ARG_KEY_AD_CATEGORY", mAdCategory);

			startActivity(detailIntent);
		}

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_bim_feed_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		int itemId = item.getItemId();

		// A menu refresh reloads the current mFeedUrl, keeping whatever size was last requested,
		// and turns on the spinner itself because no swipe started it.
		if (itemId == R.id.menu_refresh) {
			setRefreshing(true);
			getLoaderManager().restartLoader(LOADER_ID, null, this);
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

	public void onRefresh() {
		
		// Adding zero rebuilds the URL with the current size, so a swipe refresh after paging to
		// 60 still asks for 60.
		mFeedUrl = generateFeedUrl(0);

		getLoaderManager().restartLoader(LOADER_ID, null, this);
	}

	
	@Override
	public Loader<WrappedLoaderResult<List<BimFeedItem>>> onCreateLoader(int id, Bundle args) {
		// Hides the list while a new load starts; onLoadFinished shows it again.
		setListShown(false);

		return new AbstractAsyncTaskLoader<List<BimFeedItem>>(getActivity()) {

			@Override
			public List<BimFeedItem> load() throws Exception {
				// Runs off the main thread; the exceptions thrown here are checked through
				// hasException in onLoadFinished.
				return getBimFeedItemList(mFeedUrl);
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<WrappedLoaderResult<List<BimFeedItem>>> loader, WrappedLoaderResult<List<BimFeedItem>> wrappedData) {

		// The list and the swipe indicator are restored before branching, so a failed load does
		// not leave the spinner running.
		setListShown(true);
		setRefreshing(false);

		if (wrappedData.hasException()) {

			// Every failure shows the same message. The type checks below only choose the log
			// text, and any other exception type is shown but not logged.
			Toast.makeText(getActivity(), getString(R.string.feed_timeout_error), Toast.LENGTH_LONG).show();

			if (wrappedData.getException() instanceof FeedParsingException) {
				Log.e(TAG, "Failed parsing Feed", wrappedData.getException());

			} else if (wrappedData.getException() instanceof HostUnavailableException) {
				Log.e(TAG, "Failed contacting host", wrappedData.getException());

			} else if (wrappedData.getException() instanceof InvalidUrlException) {
				Log.e(TAG, "Failed making URI", wrappedData.getException());
			}

		} else {

			// On failure the previous items stay on screen; on success the list is replaced as a
			// whole, which is why paging fetches again from the start.
			mBimFeedItemList.clear();
			mBimFeedItemList.addAll(wrappedData.getWrappedData());

			mBimFeedAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onLoaderReset(Loader<WrappedLoaderResult<List<BimFeedItem>>> loader) {
	}

	//
	// HELPER METHODS
	//

	private String generateFeedUrl(int sizeToIncrease) {

		// Changes mNumberOfItems as a side effect, so each call with a positive argument raises
		// the size for all later calls.
		mNumberOfItems += sizeToIncrease;

		String feedUrl;

		// Chooses the separator: base x?a=1 becomes x?a=1&size=30, and base x becomes x?size=30.
		if (mBaseFeedUrl.contains("?")) {
			// has GET parameters
			feedUrl = mBaseFeedUrl + "&size=" + mNumberOfItems;
		} else {
			// has no GET parameters
			feedUrl = mBaseFeedUrl + "?size=" + mNumberOfItems;
		}

		return feedUrl;
	}

	/**
	 * Runs on the loader's background thread. It throws when the response is not HTTP 200,
	 * returns an empty list when the feed has no item elements, and otherwise returns the items
	 * followed by one "next" row.
	 */
	private List<BimFeedItem> getBimFeedItemList(String feedURL) throws InvalidUrlException, HostUnavailableException, FeedParsingException {
 
		// An empty URL throws IllegalArgumentException, which is not one of the declared feed
		// exceptions.
		if (StringUtils.isNullOrEmpty(feedURL)) {
			throw new IllegalArgumentException("feedURL is not set");
		}

		List<BimFeedItem> resultList = new ArrayList<>();

		HttpURLConnection httpConnection = null;
		try {

			URL url = null;
			try {
				// A malformed URL is reported as InvalidUrlException.
				url = new URL(feedURL);
			} catch (MalformedURLException e) {
				// Don't create an URL -> throw exception
				throw new InvalidUrlException();
			}

			InputStream xmlInputStream = null;
			try {
				httpConnection = (HttpURLConnection) url.openConnection();
				// Both connecting and each read of the response time out after 5000 ms.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(5000);
				httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3");

				// getResponseCode performs the request. Any exception from connecting, a timeout
				// or a non-200 status is caught below and rethrown as HostUnavailableException.
				int responseCode = httpConnection.getResponseCode();
				Log.d(TAG, "responseCode: " + responseCode);

				// Any other status is a failure, reported like an unreachable host.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					xmlInputStream = httpConnection.getInputStream();
				} else {
					throw new HostUnavailableException();
				}
			} catch (Exception e) {
				// Don't connect -> throw exception
				throw new HostUnavailableException();
			}

			// Holds the previous item's category, so only the first item of each consecutive run
			// gets a header. Feed order decides the grouping: categories A, A, B, A give headers
			// on the first, third and fourth items.
			String prevCat = "";
			Boolean headerCell = false;

			if (xmlInputStream != null) {

				NodeList nodeList = null;
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Refuse external entities from the remote feed where the parser supports it
					try {
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e) {
						// parser does not support these features
					}
					DocumentBuilder db = dbf.newDocumentBuilder();

					// Any parser setup or parse error is reported as FeedParsingException.
					org.w3c.dom.Document doc = db.parse(xmlInputStream);
					Element docElement = doc.getDocumentElement();

					// Matches item elements at any depth below the root, not only direct children.
					nodeList = docElement.getElementsByTagName("item");
				} catch (Exception e) {
					throw new FeedParsingException();
				}

				if (nodeList != null && nodeList.getLength() > 0) {

					for (int i = 0; i < nodeList.getLength(); i++) {

						Element bimFeedItemElement = (Element) nodeList.item(i);

						// Each field takes the value of the first child node of the first matching
						// element, or stays empty when either is missing; only that first child
						// node is read.
						Element categoryElement = (Element) bimFeedItemElement.getElementsByTagName("category").item(0);
						String categoryString = "";

						Element titleElement = (Element) bimFeedItemElement.getElementsByTagName("title").item(0);
						String titleString = "";
						if (titleElement != null && titleElement.getFirstChild() != null)
							titleString = titleElement.getFirstChild().getNodeValue();

						Element pubDateElement = (Element) bimFeedItemElement.getElementsByTagName("pubDate").item(0);
						String pubDateString = "";
						if (pubDateElement != null && pubDateElement.getFirstChild() != null)
							pubDateString = pubDateElement.getFirstChild().getNodeValue();

						Element imageElement = (Element) bimFeedItemElement.getElementsByTagName("image").item(0);
						String imageURLString = "";
						if (imageElement != null && imageElement.getFirstChild() != null)
							imageURLString = imageElement.getFirstChild().getNodeValue();

						Element thumbnailElement = (Element) bimFeedItemElement.getElementsByTagName("image").item(0);
						String thumbnailURLString = "";
						if (thumbnailElement != null && thumbnailElement.getFirstChild() != null)
							thumbnailURLString = thumbnailElement.getFirstChild().getNodeValue();

						// Prefixed names such as xmo:body are matched literally against the tag
						// name.
						Element bodyElement = (Element) bimFeedItemElement.getElementsByTagName("xmo:body").item(0);
						String bodyString = "";
						if (bodyElement != null && bodyElement.getFirstChild() != null)
							bodyString = bodyElement.getFirstChild().getNodeValue();

						Element fbLinkElement = (Element) bimFeedItemElement.getElementsByTagName("xmo:facebookUrl").item(0);
						String fbLinkString = "";
						if (fbLinkElement != null && fbLinkElement.getFirstChild() != null)
							fbLinkString = fbLinkElement.getFirstChild().getNodeValue();

						Element twitterLinkElement = (Element) bimFeedItemElement.getElementsByTagName("xmo:twitterUrl").item(0);
						String twitterLinkString = "";
						if (twitterLinkElement != null && twitterLinkElement.getFirstChild() != null)
							twitterLinkString = twitterLinkElement.getFirstChild().getNodeValue();

						Element videoURLElement = (Element) bimFeedItemElement.getElementsByTagName("xmo:video").item(0);
						String videoURLString = "";
						if (videoURLElement != null && videoURLElement.getFirstChild() != null)
							videoURLString = videoURLElement.getFirstChild().getNodeValue();

						Element linkElement = (Element) bimFeedItemElement.getElementsByTagName("link").item(0);
						String linkString = "";
						if (linkElement != null && linkElement.getFirstChild() != null)
							linkString = linkElement.getFirstChild().getNodeValue();

						Element largeImageUrlElement = (Element) bimFeedItemElement.getElementsByTagName("largeImage").item(0);
						String largeImageUrlString = "";
						if (largeImageUrlElement != null && largeImageUrlElement.getFirstChild() != null)
							largeImageUrlString = largeImageUrlElement.getFirstChild().getNodeValue();

						Element iFrameSrcElement = (Element) bimFeedItemElement.getElementsByTagName("iframeSrc").item(0);
						String iFrameSrcString = "";
						if (iFrameSrcElement != null && iFrameSrcElement.getFirstChild() != null)
							iFrameSrcString = iFrameSrcElement.getFirstChild().getNodeValue();

						if (categoryElement != null && categoryElement.getFirstChild() != null) {
							categoryString = categoryElement.getFirstChild().getNodeValue();

							if (!categoryString.equals(prevCat)) {
								headerCell = true;
								prevCat = categoryString;
							} else {
								headerCell = false;
							}
						}

						BimFeedItem bimFeedItem = new BimFeedItem();
						bimFeedItem.setTitle(titleString);
						bimFeedItem.setCategory(categoryString);
						bimFeedItem.setPubDate(pubDateString);
						bimFeedItem.setImageURLString(imageURLString);
						bimFeedItem.setThumbnailURLString(thumbnailURLString);
						bimFeedItem.setBody(bodyString);
						bimFeedItem.setFacebookURLString(fbLinkString);
						bimFeedItem.setTwitterURLString(twitterLinkString);
						bimFeedItem.setVideoURL(videoURLString);
						bimFeedItem.setLink(linkString);
						bimFeedItem.setLargeImageUrl(largeImageUrlString);
						bimFeedItem.setIFrameSrc(iFrameSrcString);
						bimFeedItem.setIsNextCell(false);
						bimFeedItem.setIsHeaderCell(headerCell);

						resultList.add(bimFeedItem);

					}

					// The marker row has no text fields set, and it is added only when at least
					// one item was parsed.
					BimFeedItem loadNextItems = new BimFeedItem();
					loadNextItems.setIsNextCell(true);

					resultList.add(loadNextItems);

				}
			}
		} finally {
			// Disconnects on every exit path, including the exceptions above; parse has already
			// read the stream by this point.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}

		return resultList;
	}

}
