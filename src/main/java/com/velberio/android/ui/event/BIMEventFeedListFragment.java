/*
 * Shows a pull-to-refresh list of events read from an XML feed whose URL, tracking and ad
 * categories come from the fragment arguments. newInstance packs those settings into a Bundle, and
 * onCreate reads them back and binds the adapter to the list field mBimEventFeedItemList.
 * onViewCreated starts a loader whose background load calls getBimEventFeedItemList, which
 * downloads the feed over HTTP, turns each item element into a BimEventFeedItem, drops items
 * without a parseable event time and sorts the rest. onLoadFinished either refills the shared list
 * in place or shows an error toast and keeps the old items. A swipe and the refresh menu entry
 * both restart the same loader, and tapping a row opens a detail screen for that item.
 */
package com.velberio.android.ui.event;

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
import com.velberio.android.model.BimEventFeedItem;
import com.velberio.android.ui.custom.SwipeRefreshListFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BIMEventFeedListFragment extends SwipeRefreshListFragment implements WrappedLoaderCallbacks<List<BimEventFeedItem>>,
		SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Log tag used for every message written here.
	 */
	static final String TAG = BIMEventFeedListFragment.class.getSimpleName();

	private static final String ARG_TRACKING_CATEGORY = "ARG_TRACKING_CATEGORY";
	private static final String ARG_AD_CATEGORY = "ARG_AD_CATEGORY";
	private static final String ARG_BASE_URL = "ARG_BASE_URL";
	private static final String ARG_ITEM_COUNT = "ARG_ITEM_COUNT";
	private static final String ARG_HAS_MENU_ITEMS = "ARG_HAS_MENU_ITEMS";
	/**
	 * Identifies this fragment's loader in its LoaderManager; initLoader and both restartLoader
	 * calls must pass the same id so they reach the same loader.
	 */
	private static final int LOADER_ID = 101;

	private int mNumberOfItems;
	private int mMoreItems;
	private String mFeedUrl;
	private String mTrackingCategory;
	private String mAdCategory;
	/**
	 * The adapter holds this exact list instance, so it is only ever cleared and refilled, never
	 * reassigned; a new list would leave the adapter showing stale rows.
	 */
	private List<BimEventFeedItem> mBimEventFeedItemList = new ArrayList<BimEventFeedItem>();
	private BimEventFeedAdapter mBimEventFeedAdapter;

	/**
	 * Fields of each fragment instance, read by getBimEventFeedItemList for every item's eventTime
	 * text.
	 */
	SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.ENGLISH);
	SimpleDateFormat formatNoTime = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);

	/**
	 * Settings travel in the arguments Bundle rather than constructor parameters, so onCreate can
	 * read them again whenever the fragment is created.
	 */
	public static BIMEventFeedListFragment newInstance(int numberOfItems, String baseUrl, String trackingCategory, String adCategory,
			boolean hasMenuItems)
	{
		BIMEventFeedListFragment fragment = new BIMEventFeedListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_ITEM_COUNT, numberOfItems);
		args.putString(ARG_BASE_URL, baseUrl);
		args.putString(ARG_TRACKING_CATEGORY, trackingCategory);
		args.putString(ARG_AD_CATEGORY, adCategory);
		args.putBoolean(ARG_HAS_MENU_ITEMS, hasMenuItems);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
		{
			// A missing count falls back to 30; mMoreItems starts equal to it.
			mNumberOfItems = args.getInt(ARG_ITEM_COUNT, 30);
			mFeedUrl = args.getString(ARG_BASE_URL);
			mTrackingCategory = args.getString(ARG_TRACKING_CATEGORY);
			mAdCategory = args.getString(ARG_AD_CATEGORY);
			// Only when this flag is true does onCreateOptionsMenu run and add the refresh entry.
			setHasOptionsMenu(args.getBoolean(ARG_HAS_MENU_ITEMS));
			mMoreItems = mNumberOfItems;
		}
		// The adapter is built even when there are no arguments, so the list always has an
		// adapter, possibly over an empty list with a null feed URL.
		mBimEventFeedAdapter = new BimEventFeedAdapter(getActivity(), mBimEventFeedItemList);
		setListAdapter(mBimEventFeedAdapter);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The listener is registered before the loader starts, so a swipe during the first load
		// already restarts it.
		setOnRefreshListener(this);
		// initLoader reuses a loader that already exists under LOADER_ID, so the feed is not
		// fetched again when the view is rebuilt.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * The screen view is sent here alone, so a normal start records one hit.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Get tracker.

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

		// Set screen name.
		// Where path is a String representing the screen name.
		easyTracker.set("&cd", "/itemList/" + mTrackingCategory);

		// Send a screen view.

		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{

		super.onListItemClick(l, v, position, id);
		// The row position indexes straight into the adapter's backing list, which holds only the
		// items with a parsed event time, in sorted order.
		BimEventFeedItem anItem = mBimEventFeedItemList.get(position);
		Intent detailIntent = new Intent(getActivity(), BimEventFeedItemDetailActivity.class);
		detailIntent.putExtra("ARG_KEY_FEED_ITEM", anItem);
		// The ad category is forwarded under the same key this fragment uses in its own arguments.
		detailIntent.putExtra(ARG_AD_CATEGORY, mAdCategory);
		startActivity(detailIntent);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_bim_feed_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		if (item.getItemId() == R.id.menu_refresh)
		{
			// The spinner is turned on by hand here because only the swipe gesture shows it on its
			// own; onLoadFinished turns it off again.
			setRefreshing(true);
			// restartLoader drops the current loader and starts a fresh download, even if a
			// previous load had already finished.
			getLoaderManager().restartLoader(LOADER_ID, null, this);
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onRefresh()
	{
		// No setRefreshing(true) is needed because the swipe gesture already shows the indicator.
		getLoaderManager().restartLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<WrappedLoaderResult<List<BimEventFeedItem>>> onCreateLoader(int id, Bundle args)
	{
		// Hides the list while loading; onLoadFinished shows it again whether the load succeeded
		// or failed.
		setListShown(false);
		return new AbstractAsyncTaskLoader<List<BimEventFeedItem>>(getActivity())
		{

			@Override
			public List<BimEventFeedItem> load() throws Exception
			{
				// Runs the network fetch and the parse through the loader instead of on the UI
				// thread, since it blocks for up to the connect and read timeouts.
				return getBimEventFeedItemList(mFeedUrl);
			}

		};
	}

	@Override
	public void onLoadFinished(Loader<WrappedLoaderResult<List<BimEventFeedItem>>> loader,
			WrappedLoaderResult<List<BimEventFeedItem>> wrappedData)
	{
		setListShown(true);
		setRefreshing(false);
		// On failure the current items stay on screen. The same toast appears for every exception
		// type, and only the three feed exception types are logged.
		if (wrappedData.hasException())
		{
			Toast.makeText(getActivity(), getString(R.string.feed_timeout_error), Toast.LENGTH_LONG).show();
			if (wrappedData.getException() instanceof FeedParsingException)
			{
				Log.e(TAG, "Failed parsing Feed", wrappedData.getException());
			}
			else if (wrappedData.getException() instanceof HostUnavailableException)
			{
				Log.e(TAG, "Failed contacting host", wrappedData.getException());
			}
			else if (wrappedData.getException() instanceof InvalidUrlException)
			{
				Log.e(TAG, "Failed making URI", wrappedData.getException());
			}
		}
		else
		{

			// The list is filled in place because the adapter references it; notifyDataSetChanged
			// then redraws the rows. An empty result clears the screen.
			mBimEventFeedItemList.clear();
			mBimEventFeedItemList.addAll(wrappedData.getWrappedData());
			mBimEventFeedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<WrappedLoaderResult<List<BimEventFeedItem>>> loader)
	{

	}

	// Turns off a parser feature where supported; unsupported features are ignored
	private static void disableFeature(DocumentBuilderFactory dbf, String feature)
	{
		try
		{
			dbf.setFeature(feature, false);
		}
		catch (ParserConfigurationException ignored)
		{
		}
	}

	/**
	 * Throws IllegalArgumentException for a null or empty URL, InvalidUrlException for a malformed
	 * one, HostUnavailableException for any failure while connecting or reading the status, and
	 * FeedParsingException for unreadable XML. On success the list may be empty.
	 */
	private List<BimEventFeedItem> getBimEventFeedItemList(String feedURL) throws InvalidUrlException, HostUnavailableException,
			FeedParsingException
	{
		if (StringUtils.isNullOrEmpty(feedURL))
		{
			throw new IllegalArgumentException("feedURL is not set");
		}
		List<BimEventFeedItem> resultList = new ArrayList<BimEventFeedItem>();
		InputStream xmlInputStream = null;
		HttpURLConnection httpConnection = null;
		try
		{
			URL url;
			try
			{
				// For example, a string with no protocol such as "example.org/feed" makes new URL
				// fail, which is reported as InvalidUrlException.
				url = new URL(feedURL);
			}
			catch (MalformedURLException e1)
			{
				throw new InvalidUrlException();
			}
			try
			{
				httpConnection = (HttpURLConnection) url.openConnection();
				// Both the connect phase and each read are bounded at 5000 ms.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(5000);
				// Every request sends this fixed browser User-Agent string.
				httpConnection
						.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3");
				int responseCode = httpConnection.getResponseCode();
				Log.d(TAG, "responseCode: " + responseCode);
				// Any status other than 200 is a failure, so the caller keeps its items and shows
				// the error toast.
				if (responseCode == HttpURLConnection.HTTP_OK)
				{

					xmlInputStream = httpConnection.getInputStream();

				}
				else
				{
					throw new HostUnavailableException();
				}
			}
			catch (Exception e)
			{
				// This catch also takes the HostUnavailableException thrown for a non-200 status
				// and replaces it with a new one, so every failure in this block reaches the
				// caller as the same type.
				throw new HostUnavailableException();
			}

			if (xmlInputStream != null)
			{
				NodeList nodeList;
				try
				{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// The feed comes from the network, so external entities are not resolved
					disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
					disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
					disableFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(xmlInputStream);
					Element docElement = doc.getDocumentElement();
					// Matches item elements at any depth under the root, not only its direct
					// children.
					nodeList = docElement.getElementsByTagName("item");
				}
				catch (Exception e)
				{
					throw new FeedParsingException();
				}

				if (nodeList != null)
				{
					if (nodeList.getLength() > 0)
					{
						for (int i = 0; i < nodeList.getLength(); i++)
						{
							// getElementsByTagName returns only element nodes, so the cast holds.
							Element bimFeedItemElement = (Element) nodeList.item(i);
							// Each field takes the first matching descendant and the value of its
							// first child node. A missing or empty element leaves the field as "".
							Element titleElement = (Element) bimFeedItemElement.getElementsByTagName("title").item(0);
							String titleString = "";
							if (titleElement != null)
							{
								if (titleElement.getFirstChild() != null)
								{
									titleString = titleElement.getFirstChild().getNodeValue();
								}
							}

							Element pubDateElement = (Element) bimFeedItemElement.getElementsByTagName("eventTime").item(0);
							Date pubDate = null;
							String pubDateString = "";
							if (pubDateElement != null)
							{
								if (pubDateElement.getFirstChild() != null)
								{
									pubDateString = pubDateElement.getFirstChild().getNodeValue();
									try
									{
										// The full pattern is tried first and the date-only
										// pattern second, so "Mar 5, 2014 7:30 PM" keeps its time
										// while "Mar 5, 2014" still parses at midnight. Both
										// patterns read the feed's English month names, whatever
										// the device locale.
										pubDate = format.parse(pubDateString);
									}
									catch (ParseException e)
									{
										try
										{
											// If the date-only pattern also fails, pubDate stays
											// null and the item is dropped below. Both errors are
											// logged.
											pubDate = formatNoTime.parse(pubDateString);
										}
										catch (ParseException e1)
										{
											Log.e(TAG, "formatNoTime error", e1);
										}

										Log.e(TAG, "format error", e);

									}
								}
							}
							// The factory is not set to be namespace-aware, so prefixed names such
							// as "xmo:body" are matched literally against the tag name as written
							// in the feed.
							Element bodyElement = (Element) bimFeedItemElement.getElementsByTagName("xmo:body").item(0);
							String bodyString = "";
							if (bodyElement != null)
							{
								if (bodyElement.getFirstChild() != null)
								{
									bodyString = bodyElement.getFirstChild().getNodeValue();
								}
							}
							Element fbLinkElement = (Element) bimFeedItemElement.getElementsByTagName("xmo:facebookUrl").item(0);
							String fbLinkString = "";
							if (fbLinkElement != null)
							{
								if (fbLinkElement.getFirstChild() != null)
								{
									fbLinkString = fbLinkElement.getFirstChild().getNodeValue();
								}
							}
							Element twitterLinkElement = (Element) bimFeedItemElement.getElementsByTagName("xmo:twitterUrl").item(0);
							String twitterLinkString = "";
							if (twitterLinkElement != null)
							{
								if (twitterLinkElement.getFirstChild() != null)
								{
									twitterLinkString = twitterLinkElement.getFirstChild().getNodeValue();
								}
							}
							Element linkElement = (Element) bimFeedItemElement.getElementsByTagName("link").item(0);
							String linkString = "";
							if (linkElement != null)
							{
								if (linkElement.getFirstChild() != null)
								{
									linkString = linkElement.getFirstChild().getNodeValue();
								}
							}
							Element locationElement = (Element) bimFeedItemElement.getElementsByTagName("location").item(0);
							String eventLocation = "";
							if (locationElement != null)
							{
								if (locationElement.getFirstChild() != null)
								{
									eventLocation = locationElement.getFirstChild().getNodeValue();
								}
							}

							Element emailElement = (Element) bimFeedItemElement.getElementsByTagName("eventEmail").item(0);
							String eventEmail = "";
							if (emailElement != null)
							{
								if (emailElement.getFirstChild() != null)
								{
									eventEmail = emailElement.getFirstChild().getNodeValue();
								}
							}
							Element stringElement = (Element) bimFeedItemElement.getElementsByTagName("eventString").item(0);
							String eventString = "";
							if (stringElement != null)
							{
								if (stringElement.getFirstChild() != null)
								{
									eventString = stringElement.getFirstChild().getNodeValue();
								}
							}

							Element phoneElement = (Element) bimFeedItemElement.getElementsByTagName("eventPhone").item(0);
							String eventPhone = "";
							if (phoneElement != null)
							{
								if (phoneElement.getFirstChild() != null)
								{
									eventPhone = phoneElement.getFirstChild().getNodeValue();
								}
							}

							// pubDateString is passed along with the parsed Date, so the item
							// keeps the raw feed text as well.
							BimEventFeedItem bimEventItem = new BimEventFeedItem(titleString, pubDate, bodyString, fbLinkString,
									twitterLinkString, linkString, eventLocation, eventEmail, eventString, eventPhone, pubDateString);
							// Items whose eventTime is missing or fits neither pattern are left
							// out. For example, an item with no eventTime element keeps
							// pubDateString "" and a null pubDate, and is skipped.
							if (bimEventItem.getPubDate() != null)
							{
								resultList.add(bimEventItem);
							}

						}

					}
				}

			}

		}
		finally
		{
			if (httpConnection != null)
			{
				// The finally block runs on success and on every exception above, so the
				// connection is released in all of these cases.
				httpConnection.disconnect();
			}
		}
		// The order comes from BimEventFeedItem's own comparison. Sorting happens after the
		// connection is closed, and only when no exception was thrown.
		Collections.sort(resultList);
		return resultList;
	}
}
