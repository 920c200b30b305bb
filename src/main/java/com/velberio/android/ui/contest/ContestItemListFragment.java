/*
 * Shows a list of contest items fetched from an XML feed, with pull-to-refresh and an optional
 * refresh menu item. newInstance packs the feed URL, categories and menu flag into arguments.
 * onCreate reads them back and binds an adapter built over mBIMContestItems. onViewCreated starts
 * the loader, whose load calls getContestItemList to download the feed over HTTP and turn each
 * item element into a BIMContestItem. onLoadFinished writes a successful result into that same
 * list and notifies the adapter. Both refresh paths restart the one loader id, which drops the
 * running load and starts a fresh one, and onResume reports a screen view named after the tracking
 * category.
 */
package com.velberio.android.ui.contest;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.velberio.android.R;
import com.velberio.android.Utils.StringUtils;
import com.velberio.android.async.FeedParsingException;
import com.velberio.android.async.HostUnavailableException;
import com.velberio.android.async.InvalidUrlException;
import com.velberio.android.loader.AbstractAsyncTaskLoader;
import com.velberio.android.loader.WrappedLoaderCallbacks;
import com.velberio.android.loader.WrappedLoaderResult;
import com.velberio.android.model.BIMContestItem;
import com.velberio.android.ui.custom.SwipeRefreshListFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContestItemListFragment extends SwipeRefreshListFragment
	implements WrappedLoaderCallbacks<List<BIMContestItem>>, SwipeRefreshLayout.OnRefreshListener
{
	static final String TAG = ContestItemListFragment.class.getSimpleName();
	private static final String ARG_BASE_URL = "ARG_BASE_URL";
	private static final String ARG_AD_CATEGORY = "ARG_ADD_CATEGORY";
	private static final String ARG_TRACKING_CATEGORY = "ARG_TRACKING_CATEGORY";
	private static final String ARG_HAS_MENU_ITEMS = "ARG_HAS_MENU_ITEMS";

	private static final String ARGS_LIVE_STREAM_VISIBLE = "ARGS_LIVE_STREAM_VISIBLE";
	/**
	 * One fixed id is shared by initLoader and both restartLoader calls, so they all address the
	 * same loader.
	 */
	private static final int LOADER_ID = 101;

	private String mFeedUrl;
	private String mAdCategory;
	private String mTrackingCategory;
	private boolean mIsLiveStreamVisible;
	private ContestFeedItemAdapter mContestFeedItemAdapter;
	/**
	 * Handed to the adapter in onCreate and never reassigned here; updates only clear and refill
	 * this instance.
	 */
	private List<BIMContestItem> mBIMContestItems = new ArrayList<BIMContestItem>();

	public static ContestItemListFragment newInstance(String feedUrl, String adCategory, String trackingCategory, boolean hasMenuItems)
	{
		ContestItemListFragment fragment = new ContestItemListFragment();
		Bundle args = new Bundle(5);
		args.putString(ARG_BASE_URL, feedUrl);
		args.putString(ARG_AD_CATEGORY, adCategory);
		args.putString(ARG_TRACKING_CATEGORY, trackingCategory);
		args.putBoolean(ARG_HAS_MENU_ITEMS, hasMenuItems);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = this.getArguments();
		if (args != null)
		{
			mFeedUrl = args.getString(ARG_BASE_URL);
			mAdCategory = args.getString(ARG_AD_CATEGORY);
			mTrackingCategory = args.getString(ARG_TRACKING_CATEGORY);
			// The menu appears only when the caller asked for it; without setHasOptionsMenu(true),
			// onCreateOptionsMenu is not called.
			setHasOptionsMenu(args.getBoolean(ARG_HAS_MENU_ITEMS));
		}

		mContestFeedItemAdapter = new ContestFeedItemAdapter(getActivity(), mBIMContestItems);
		setListAdapter(mContestFeedItemAdapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		this.setOnRefreshListener(this);

		// initLoader reuses a loader that already exists under this id, for example after a
		// rotation, and delivers its last result instead of fetching again; it calls
		// onCreateLoader only when none exists.
		getLoaderManager().initLoader(LOADER_ID, null, this);

		getListView().setItemsCanFocus(false);
		getListView().setClickable(false);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

		// for overriding the screen name for tracking
		easyTracker.set("&cd", "/contestList/" + mTrackingCategory);
		// The hit is sent on every resume, so returning to the screen counts again; for example,
		// category news is reported as /contestList/news.
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onPause()
	{
		super.onPause();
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

		inflater.inflate(R.menu.menu_bim_gas_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret;
		if (item.getItemId() == R.id.menu_refresh)
		{
			// The spinner is switched on by hand, because this path does not come from a swipe;
			// onLoadFinished switches it off.
			setRefreshing(true);

			// kick off refresh process through loader
			getLoaderManager().restartLoader(LOADER_ID, null, this);

			ret = true;
		}
		else
		{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public Loader<WrappedLoaderResult<List<BIMContestItem>>> onCreateLoader(int id, Bundle args)
	{
		// Runs for initLoader and for every restart, so the list is hidden during each load;
		// onLoadFinished shows it again whether the load succeeded or failed.
		setListShown(false);
		return new AbstractAsyncTaskLoader<List<BIMContestItem>>(getActivity())
		{
			@Override
			public List<BIMContestItem> load() throws Exception
			{
				// Reads mFeedUrl when the load runs, so it uses the value set in onCreate.
				return getContestItemList(mFeedUrl);
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<WrappedLoaderResult<List<BIMContestItem>>> loader, WrappedLoaderResult<List<BIMContestItem>> wrappedData)
	{
		setListShown(true);
		setRefreshing(false);
		// With an exception, the items already on screen are left untouched; only a successful
		// result replaces them.
		if (wrappedData.hasException())
		{
			if (wrappedData.getException() instanceof FeedParsingException)
			{

			}
			else if (wrappedData.getException() instanceof HostUnavailableException)
			{

			}
			else if (wrappedData.getException() instanceof InvalidUrlException)
			{

			}
		}
		else
		{
			// Clearing and adding keeps the same list the adapter was given; an empty feed result
			// empties the screen.
			mBIMContestItems.clear();
			mBIMContestItems.addAll(wrappedData.getWrappedData());
			mContestFeedItemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<WrappedLoaderResult<List<BIMContestItem>>> loader)
	{

	}

	/**
	 * Downloads feedURL and maps each item element into a BIMContestItem in document order.
	 * Failures become the checked exception types: a malformed URL gives InvalidUrlException, any
	 * I/O error or non-200 status gives HostUnavailableException, and any builder or parse failure
	 * gives FeedParsingException. A blank URL is rejected before any network work.
	 */
	private List<BIMContestItem> getContestItemList(String feedURL) throws InvalidUrlException, HostUnavailableException, FeedParsingException
	{
		if (StringUtils.isNullOrEmpty(feedURL))
		{
			// Unchecked, so it needs no throws entry; it ends the call before a connection exists.
			throw new IllegalArgumentException("feedURL is not set");
		}

		List<BIMContestItem> resultList = new ArrayList<BIMContestItem>();
		HttpURLConnection httpConnection = null;

		try
		{
			InputStream xmlInputStream = null;
			URL url = null;
			try
			{
				url = new URL(feedURL);
			}
			catch (MalformedURLException e)
			{
				throw new InvalidUrlException();
			}

			try
			{
				httpConnection = (HttpURLConnection) url.openConnection();
				// Connecting and each read are limited to 30 seconds.
				httpConnection.setConnectTimeout(30000);
				httpConnection.setReadTimeout(30000);
				httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3");
				// Sends the request and blocks until the status line arrives or a timeout hits.
				int responseCode = httpConnection.getResponseCode();
				// Any non-200 response is a failure, so the items on screen stay.
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					xmlInputStream = httpConnection.getInputStream();
				}
				else
				{
					throw new HostUnavailableException();
				}
			}
			catch (IOException e)
			{
				// Connection failures, timeouts and failed status reads are all IOExceptions, so
				// they are reported the same way.
				throw new HostUnavailableException();
			}

			if (xmlInputStream != null)
			{
				NodeList nl = null;
				try
				{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try
					{
						// keep the remote feed from pulling in external entities
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}
					catch (ParserConfigurationException ignored)
					{
						// parser does not support these features
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					// Reads the whole stream into an in-memory DOM before any item is examined.
					Document doc = db.parse(xmlInputStream);
					Element docElement = doc.getDocumentElement();

					// Locate items
					nl = docElement.getElementsByTagName("item");
				}
				catch (Exception e)
				{
					// Catches failures from builder setup as well as parsing, so malformed XML and
					// a parser that cannot be configured both become FeedParsingException.
					throw new FeedParsingException();
				}

				// A feed with no item elements yields an empty list rather than an error.
				if (nl != null && nl.getLength() > 0)
				{
					for (int i = 0; i < nl.getLength(); i++)
					{
						Element bimFeedItemElement = (Element) nl.item(i);

						// Each lookup searches all descendants of the item and keeps only the
						// first match; item(0) is null when the tag is absent. Because the factory
						// is not namespace-aware by default, prefixed names such as xmo:body are
						// matched literally by their qualified name.
						Element titleElement = (Element) bimFeedItemElement.getElementsByTagName("title").item(0);
						Element bodyElement = (Element) bimFeedItemElement.getElementsByTagName("xmo:body").item(0);
						Element fbLinkElement = (Element) bimFeedItemElement.getElementsByTagName("xmo:facebookUrl").item(0);
						Element twitterLinkElement = (Element) bimFeedItemElement.getElementsByTagName("xmo:twitterUrl").item(0);
						Element linkElement = (Element) bimFeedItemElement.getElementsByTagName("link").item(0);
						Element pubDateElement = (Element) bimFeedItemElement.getElementsByTagName("pubDate").item(0);
						Element imageURLElement = (Element) bimFeedItemElement.getElementsByTagName("image").item(0);
						Element smImageURLElement = (Element) bimFeedItemElement.getElementsByTagName("smImage").item(0);
						Element typeElement = (Element) bimFeedItemElement.getElementsByTagName("type").item(0);
						Element descriptionElement = (Element) bimFeedItemElement.getElementsByTagName("description").item(0);

						// Each field starts as an empty string, so an absent tag or an empty
						// element such as title with no content yields "" rather than null.
						String titleString = "";
						String bodyString = "";
						String fbLinkString = "";
						String twitterLinkString = "";
						String linkString = "";
						String pubDateString = "";
						String imageURLString = "";
						String smImageURLString = "";
						String typeString = "";
						String descriptionString = "";

						if (titleElement != null && titleElement.getFirstChild() != null)
						{
							// Only the first child's value is taken; for example, text split by a
							// comment, as in A, then a comment, then B, gives just A.
							titleString = titleElement.getFirstChild().getNodeValue();
						}

						if (bodyElement != null && bodyElement.getFirstChild() != null)
						{
							bodyString = bodyElement.getFirstChild().getNodeValue();
						}

						if (fbLinkElement != null && fbLinkElement.getFirstChild() != null)
						{
							fbLinkString = fbLinkElement.getFirstChild().getNodeValue();
						}

						if (twitterLinkElement != null && twitterLinkElement.getFirstChild() != null)
						{
							twitterLinkString = twitterLinkElement.getFirstChild().getNodeValue();
						}

						if (linkElement != null && linkElement.getFirstChild() != null)
						{
							linkString = linkElement.getFirstChild().getNodeValue();
						}

						if (pubDateElement != null && pubDateElement.getFirstChild() != null)
						{
							pubDateString = pubDateElement.getFirstChild().getNodeValue();
						}

						if (imageURLElement != null && imageURLElement.getFirstChild() != null)
						{
							imageURLString = imageURLElement.getFirstChild().getNodeValue();
						}

						if (smImageURLElement != null && smImageURLElement.getFirstChild() != null)
						{
							smImageURLString = smImageURLElement.getFirstChild().getNodeValue();
						}

						if (typeElement != null && typeElement.getFirstChild() != null)
						{
							typeString = typeElement.getFirstChild().getNodeValue();
						}

						if (descriptionElement != null && descriptionElement.getFirstChild() != null)
						{
							descriptionString = descriptionElement.getFirstChild().getNodeValue();
						}

						// Passed as title, pubDate, body, Facebook link, Twitter link, link, type,
						// description, image, small image; any change must follow the
						// constructor's parameter order, not the order the tags are read above.
						BIMContestItem bimContestItem = new BIMContestItem(titleString, pubDateString, bodyString,
							fbLinkString, twitterLinkString, linkString, typeString, descriptionString, imageURLString, smImageURLString);
						resultList.add(bimContestItem);
					}
				}
			}
		}
		finally
		{
			if (httpConnection != null)
			{
				// Runs on every exit, including the exceptions thrown above; httpConnection is
				// still null only when the URL was malformed, leaving nothing to release.
				httpConnection.disconnect();
			}
		}

		return resultList;
	}

	/**
	 * The swipe layout calls this after a pull and shows its own spinner, which onLoadFinished
	 * turns off.
	 */
	@Override
	public void onRefresh()
	{
		// kick off refresh process through loader
		getLoaderManager().restartLoader(LOADER_ID, null, this);
	}
}
