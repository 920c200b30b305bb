/*
 * Fills rows of the list_row_event_item layout with each BimEventFeedItem's title and publication
 * date string, inflating a row only when the ListView has none to recycle.
 */
package com.velberio.android.ui.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velberio.android.R;
import com.velberio.android.model.BimEventFeedItem;

import java.util.List;

/**
 * Shows each event's title and date as given by the feed.
 */
public class BimEventFeedAdapter extends ArrayAdapter<BimEventFeedItem>
{
	private static final String TAG = BimEventFeedAdapter.class.getSimpleName();

	public BimEventFeedAdapter(Context context, List<BimEventFeedItem> items)
	{
		// The -1 resource id is never used, since getView inflates its own layout rather than
		// ArrayAdapter's default one.
		super(context, -1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row_event_item, parent, false);
		}

		// Both text views are overwritten on every call, so a recycled row never shows the
		// previous event's text.
		BimEventFeedItem item = getItem(position);

		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.pubDate)).setText(item.getPubDateString());

		return convertView;
	}
}
