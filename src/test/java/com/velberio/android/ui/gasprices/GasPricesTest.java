/*
 * Checks the gas prices list made by newInstance; show writes a three-item feed, attaches the
 * fragment and waits for rows. Only items with both a price and a location are listed. The station
 * name has its HTML entity decoded and the price gets a dollar prefix. Reloads replace the rows,
 * and failed ones show a toast and keep them.
 */
package com.velberio.android.ui.gasprices;

import android.view.View;
import android.widget.TextView;

import com.velberio.android.R;
import com.velberio.android.stubs.StationFeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.velberio.android.StationTestSupport.feedServer;
import static com.velberio.android.StationTestSupport.host;
import static com.velberio.android.StationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Gas prices, created through newInstance as MainActivity's GAS_PRICES section does. */
@RunWith(RobolectricTestRunner.class)
public class GasPricesTest {
    /**
     * The first item is complete, the second has an empty price and the third an empty location,
     * so only the first should become a row.
     */
    private static final String ITEMS = "[item]\ntype: Harbour Fuel &amp; Service\nprice: 3.49\nlocation: Port Road\ndate: Dec 11\n"
            + "[item]\ntype: No price\nprice:\nlocation: Main Street\ndate: Dec 11\n"
            + "[item]\ntype: No location\nprice: 3.60\nlocation:\ndate: Dec 11\n";

    private static GasPricesListFragment show() throws Exception {
        feedServer().putFeed("gas_test", ITEMS);
        final GasPricesListFragment gas = GasPricesListFragment.newInstance(
                "http://localhost:8089/feeds/gas_test.xml", "Gas", "Gas Prices", true);
        host(gas);
        waitFor(() -> gas.getListAdapter().getCount() > 0);
        return gas;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStationPriceAndLocationOfPricedItems() throws Exception {
        GasPricesListFragment gas = show();

        assertEquals(1, gas.getListAdapter().getCount());
        View row = gas.getListAdapter().getView(0, null, gas.getListView());
        // The &amp; entity in the feed is shown as a plain ampersand.
        assertEquals("Harbour Fuel & Service", text(row, R.id.station));
        // The raw 3.49 is shown as "$ 3.49", with a space after the sign.
        assertEquals("$ 3.49", text(row, R.id.price));
        assertEquals("Port Road", text(row, R.id.location));
    }

    @Test
    public void refreshesAndShowsTheToastWhenTheFeedFails() throws Exception {
        final GasPricesListFragment gas = show();
        StationFeedServer server = feedServer();

        // Adding a complete item gives two rows; writing ITEMS back then drops the list to one
        // through the menu refresh.
        server.putFeed("gas_test", ITEMS + "[item]\ntype: Central\nprice: 3.55\nlocation: Main Street\ndate: Dec 11\n");
        gas.onRefresh();
        waitFor(() -> gas.getListAdapter().getCount() == 2);

        server.putFeed("gas_test", ITEMS);
        gas.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> gas.getListAdapter().getCount() == 1);

        // Each pair is a status and a body for putResponse; after each, the one row from the last
        // good load must remain.
        String[][] failures = {{"-1", ""}, {"500", "server error"}};
        for (String[] failure : failures) {
            // Resetting makes the wait see this pass's toast, not the one from the previous pass.
            ShadowToast.reset();
            server.putResponse("gas_test", Integer.parseInt(failure[0]), failure[1]);
            gas.onRefresh();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(gas.getString(R.string.feed_timeout_error), ShadowToast.getTextOfLatestToast());
            assertEquals(1, gas.getListAdapter().getCount());
        }
    }
}
