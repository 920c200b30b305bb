/*
 * Binds a list of GasPriceItem objects to rows inflated from gas_price_list_row, showing each
 * item's type as the station name, its price prefixed with "$ ", and its location. The adapter
 * keeps the very list it was given and reads from it in getCount, getItem and getView, so a caller
 * that changes that list in place and then calls notifyDataSetChanged sees the new rows.
 */
package com.velberio.android.ui.gasprices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velberio.android.R;
import com.velberio.android.model.GasPriceItem;

import java.util.List;

public class AdapterGasPriceFeed extends ArrayAdapter<GasPriceItem> {

    private List<GasPriceItem> bimGasPriceItems;

    public AdapterGasPriceFeed(Context context, List<GasPriceItem> objects) {

        // The layout id -1 is never used for inflation because getView is overridden and inflates
        // its own row layout.
        super(context, -1, objects);

        bimGasPriceItems = objects;

    }

    @Override
    public int getCount() {

        return bimGasPriceItems.size();

    }

    @Override
    public GasPriceItem getItem(int position) {

        return bimGasPriceItems.get(position);

    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids are stable only while the list order stays the
        // same.
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;



        // A recycled row is reused as is; a new row is inflated only when the list has none to
        // give.
        if (v == null) {

            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = vi.inflate(R.layout.gas_price_list_row, null);

        }

        // Get single GasPriceItem
        GasPriceItem gasPriceItem = bimGasPriceItems.get(position);


        if (gasPriceItem != null) {

            // Get references to the views in the row layout
            TextView txtStationName = (TextView) v.findViewById(R.id.station);
            TextView txtPrice = (TextView) v.findViewById(R.id.price);
            TextView txtLocation = (TextView) v.findViewById(R.id.location);

            // Unescape "&amp;" left in the feed text
            String station = gasPriceItem.getType().replace("&amp;", "&");
            String price = gasPriceItem.getPrice().replace("&amp;", "&");
            String location = gasPriceItem.getLocation().replace("&amp;", "&");

            // Each view is null-checked so the row still binds if the layout lacks one of these
            // ids.
            if (txtStationName != null) {
                txtStationName.setText(station);
            }

            if (txtPrice != null) {
                txtPrice.setText("$ " + price);
            }

            if (txtLocation != null) {
                txtLocation.setText(location);
            }
        }

        return v;

    }
}
