/*
 * Shows a swipe-to-refresh list of gas prices read from an XML feed whose URL comes from the
 * fragment arguments. newInstance packs the arguments, onCreate reads them and binds the adapter
 * to the fragment's own list, and onViewCreated starts the loader, whose load() calls
 * getGasPriceItemList to download and parse the feed. onLoadFinished either shows a toast and logs
 * the failure, or replaces the list contents and notifies the adapter. The swipe gesture and the
 * refresh menu item both restart the same loader id.
 */
package com.velberio.android.ui.gasprices;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.velberio.android.R;
import com.velberio.android.Utils.StringUtils;
import com.velberio.android.async.FeedParsingException;
import com.velberio.android.async.HostUnavailableException;
import com.velberio.android.async.InvalidUrlException;
import com.velberio.android.loader.AbstractAsyncTaskLoader;
import com.velberio.android.loader.WrappedLoaderCallbacks;
import com.velberio.android.loader.WrappedLoaderResult;
import com.velberio.android.model.GasPriceItem;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GasPricesListFragment extends SwipeRefreshListFragment implements WrappedLoaderCallbacks<List<GasPriceItem>>, SwipeRefreshLayout.OnRefreshListener {

    static final String TAG = GasPricesListFragment.class.getSimpleName();

    /**
     * One id is shared by initLoader and both restartLoader calls, so a refresh replaces the
     * current load instead of starting a second one.
     */
    private static final int LOADER_ID = 101;

    private static final String ARG_BASE_URL = "ARG_BASE_URL";
    private static final String ARG_AD_CATEGORY = "ARG_ADD_CATEGORY";
    private static final String ARG_TRACKING_CATEGORY = "ARG_TRACKING_CATEGORY";
    private static final String ARG_HAS_MENU_ITEMS = "ARG_HAS_MENU_ITEMS";
    private static final String ARGS_LIVE_STREAM_VISIBLE = "ARGS_LIVE_STREAM_VISIBLE";

    /**
     * this holds the data set for the list
     */
    private List<GasPriceItem> mGasPriceItemList = new ArrayList<GasPriceItem>();

    /**
     * this is the object that will wrap the above data set
     */
    private AdapterGasPriceFeed mAdapterGasPriceFeed;

    /**
     * the url for the feed thats parsed
     */
    private String mFeedUrl;
    private String mAdCategory;
    private String mTrackingCategory;
    private boolean mIsLiveStreamVisible;

    /**
     * @param baseUrl          the url for the feed we want to parse
     * @param adCategory       the ad category
     * @param trackingCategory the category used for screen tracking
     * @param hasMenuItems     flag if the fragment shows its options menu
     * @return a new instance of a GasPricesListFragment
     */
    public static GasPricesListFragment newInstance(String baseUrl, String adCategory, String trackingCategory, boolean hasMenuItems) {

        final GasPricesListFragment fragment = new GasPricesListFragment();

        // add the data we need as arguments
        final Bundle args = new Bundle(5);
        args.putString(ARG_BASE_URL, baseUrl);
        args.putString(ARG_AD_CATEGORY, adCategory);
        args.putString(ARG_TRACKING_CATEGORY, trackingCategory);
        args.putBoolean(ARG_HAS_MENU_ITEMS, hasMenuItems);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        final Bundle args = getArguments();
        if (args!=null){
            mFeedUrl = args.getString(ARG_BASE_URL);
            mAdCategory = args.getString(ARG_AD_CATEGORY);
            mTrackingCategory = args.getString(ARG_TRACKING_CATEGORY);
            // The refresh menu, and with it menu-driven reloads, appears only when this flag was
            // true.
            setHasOptionsMenu(args.getBoolean(ARG_HAS_MENU_ITEMS));
        }
        // The adapter holds this same list instance, which onLoadFinished clears and refills, so
        // the field must be changed in place and never reassigned.
        mAdapterGasPriceFeed = new AdapterGasPriceFeed(getActivity(),mGasPriceItemList);
        setListAdapter(mAdapterGasPriceFeed);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setOnRefreshListener(this);
        // initLoader reconnects to an existing loader with this id if there is one, otherwise it
        // calls onCreateLoader and starts a load.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        getListView().setItemsCanFocus(false);
        getListView().setClickable(false);

    }

    @Override
    public void onStart() {

        super.onStart();

    }


    @Override
    public void onResume() {

        super.onResume();

        // register tracking for this fragment
        final EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        // The screen name is "/itemList/" plus the tracking category, so a category "fuel" gives
        // "/itemList/fuel"; it is set before the send so the app-view hit carries it.
        easyTracker.set("&cd", "/itemList/" + mTrackingCategory);

        // send initial hit to tracker
        easyTracker.send(MapBuilder.createAppView().build());

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_bim_gas_list, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        if (item.getItemId() == R.id.menu_refresh) {

            // A menu refresh does not come from the swipe gesture, so the indicator is turned on
            // here; onLoadFinished turns it off.
            setRefreshing(true);
            getLoaderManager().restartLoader(LOADER_ID, null, this);

            result = true;

        } else {

            result = super.onOptionsItemSelected(item);

        }

        return result;

    }


    @Override
    public Loader<WrappedLoaderResult<List<GasPriceItem>>> onCreateLoader(int id, Bundle args) {

        // The list stays hidden behind the progress view until onLoadFinished calls
        // setListShown(true).
        setListShown(false);

        return new AbstractAsyncTaskLoader<List<GasPriceItem>>(getActivity()) {

            @Override
            public List<GasPriceItem> load() throws Exception {

                // mFeedUrl is read from the fragment each time a load runs, so it must already be
                // set in onCreate.
                return getGasPriceItemList(mFeedUrl);

            }

        };

    }


    @Override
    public void onLoadFinished(Loader<WrappedLoaderResult<List<GasPriceItem>>> loader, WrappedLoaderResult<List<GasPriceItem>> wrappedData) {

        // Both indicators are reset first, so they clear on success and on failure alike.
        setListShown(true);
        setRefreshing(false);

        if (wrappedData.hasException()) {

            // Every failure shows the same toast; only the log message differs, and an exception
            // of any other type, such as the IllegalArgumentException for an empty URL, gets the
            // toast but no log entry.
            Toast.makeText(getActivity(), getString(R.string.feed_timeout_error), Toast.LENGTH_LONG).show();

            if (wrappedData.getException() instanceof FeedParsingException) {

                Log.e(TAG, "Failed parsing Feed", wrappedData.getException());

            } else if (wrappedData.getException() instanceof HostUnavailableException) {

                Log.e(TAG, "Failed contacting host", wrappedData.getException());

            } else if (wrappedData.getException() instanceof InvalidUrlException) {

                Log.e(TAG, "Failed making URI", wrappedData.getException());

            }

        } else {
            // refresh content
            mGasPriceItemList.clear();
            mGasPriceItemList.addAll(wrappedData.getWrappedData());
            mAdapterGasPriceFeed.notifyDataSetChanged();

        }

    }


    @Override
    public void onLoaderReset(Loader<WrappedLoaderResult<List<GasPriceItem>>> loader) {

    }


    /**
     * method calls the host and returns a list of {@link com.velberio.android.model.GasPriceItem}
     *
     * @param feedURL the url for the feed to parse
     * @return the list of {@link com.velberio.android.model.GasPriceItem}
     */
    private List<GasPriceItem> getGasPriceItemList(String feedURL) throws InvalidUrlException, HostUnavailableException, FeedParsingException {

        // A null or empty URL raises an unchecked exception rather than one of the three declared
        // ones.
        if (StringUtils.isNullOrEmpty(feedURL)) {

            throw new IllegalArgumentException("feedURL is not set");

        }

        InputStream xmlInputStream = null;
        List<GasPriceItem> resultList = new ArrayList<GasPriceItem>();

        HttpURLConnection httpConnection = null;


        // The finally block disconnects the connection on every path, including each exception
        // thrown below.
        try {
            URL url = null;
            try {

                url = new URL(feedURL);

            } catch (MalformedURLException e) {

                throw new InvalidUrlException();

            }

            try {

                httpConnection = (HttpURLConnection) url.openConnection();
                // Connecting and reading are each limited to 30 seconds, so a stalled host fails
                // with an IOException that becomes HostUnavailableException.
                httpConnection.setConnectTimeout(30000);
                httpConnection.setReadTimeout(30000);
                httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3");
                int responseCode = httpConnection.getResponseCode();

                // Only status 200 is accepted; any other code, such as 404 or 500, is reported the
                // same way as a network failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    xmlInputStream = httpConnection.getInputStream();

                } else {

                    throw new HostUnavailableException();

                }

            } catch (IOException e) {

                throw new HostUnavailableException();

            }

            // if we got a InputStream we try to parse it
            if (xmlInputStream != null) {

                Element docElement;
                NodeList nodeList;

                try {

                    DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = documentBuilder.parse(xmlInputStream);
                    docElement = doc.getDocumentElement();
                    // This collects every descendant element named "item", in document order,
                    // wherever it is nested.
                    nodeList = docElement.getElementsByTagName("item");

                } catch (Exception e) {

                    // Any parser failure, including parser configuration errors, is reported as a
                    // FeedParsingException.
                    throw new FeedParsingException();

                }

                Element bimFeedItemElement;
                Element priceElement;
                Element dateElement;
                Element typeElement;
                Element locationElement;

                String headerDateString = "";

                if (nodeList != null && nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {

                        bimFeedItemElement = (Element) nodeList.item(i);
                        // Only the first matching element of each name inside an item is used; a
                        // missing element, or one with no child node, leaves that field as "".
                        priceElement = (Element) bimFeedItemElement.getElementsByTagName("price").item(0);
                        typeElement = (Element) bimFeedItemElement.getElementsByTagName("type").item(0);
                        locationElement = (Element) bimFeedItemElement.getElementsByTagName("location").item(0);
                        dateElement = (Element) bimFeedItemElement.getElementsByTagName("date").item(0);

                        String dateString = "";
                        String typeString = "";
                        String priceString = "";
                        String locationString = "";

                        if (priceElement != null) {

                            if (priceElement.getFirstChild() != null) {

                                priceString = priceElement.getFirstChild().getNodeValue();

                            }
                        }

                        if (typeElement != null) {

                            if (typeElement.getFirstChild() != null) {

                                typeString = typeElement.getFirstChild().getNodeValue();

                            }

                        }

                        if (locationElement != null) {

                            if (locationElement.getFirstChild() != null) {

                                locationString = locationElement.getFirstChild().getNodeValue();

                            }

                        }

                        // only the first 12 items carry their date
                        if (i<12){
                            // Items at index 12 and later always get an empty date, even when
                            // their date element is present; for example, the item at i = 12 gets
                            // "".
                            if (dateElement != null) {

                                if (dateElement.getFirstChild() != null) {

                                    dateString = dateElement.getFirstChild().getNodeValue();

                                }

                            }
                        }

                        // The header date comes from the item at index 0 and is passed to every
                        // item, so if that item has no date, every item gets an empty header date.
                        if (i==0){
                            headerDateString = dateString;
                        }

                        GasPriceItem gasPriceItem = new GasPriceItem(priceString,dateString,locationString,typeString,headerDateString);

                        // An item with an empty price or location is dropped, but the header date
                        // is still taken from index 0 even when that item itself is dropped.
                        if (gasPriceItem.getPrice().length() > 0 && gasPriceItem.getLocation().length() > 0){

                            resultList.add(gasPriceItem);
                        }


                    }

                }

            }

        } finally {

            if (httpConnection != null) {

                httpConnection.disconnect();

            }

        }

        // When the feed has no item elements, the list comes back empty and onLoadFinished clears
        // the display.
        return resultList;

    }

    @Override
    public void onRefresh() {

        // The swipe layout shows its own indicator here, and onLoadFinished clears it with
        // setRefreshing(false).
        getLoaderManager().restartLoader(LOADER_ID, null, this);

    }


}
