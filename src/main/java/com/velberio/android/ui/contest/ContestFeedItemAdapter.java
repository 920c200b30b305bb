/*
 * Binds a list of BIMContestItem objects to rows of the contest_list_row layout, reusing the row
 * the ListView hands back when there is one, and fills each row's small image through Picasso or
 * with a placeholder.
 */
package com.velberio.android.ui.contest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberio.android.R;
import com.velberio.android.Utils.StringUtils;
import com.velberio.android.model.BIMContestItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each contest's title, date and small image.
 */
public class ContestFeedItemAdapter extends ArrayAdapter<BIMContestItem>
{
	private static final String TAG = ContestFeedItemAdapter.class.getSimpleName();

	public ContestFeedItemAdapter(Context context, List<BIMContestItem> items)
	{
		// The resource id of -1 is never used, because getView inflates its own row layout instead
		// of relying on ArrayAdapter's default view.
		super(context, -1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.contest_list_row, parent, false);
		}

		BIMContestItem item = getItem(position);

		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.pubDate)).setText(item.getPubDate());

		ImageView imageView = (ImageView) convertView.findViewById(R.id.list_image);
		// Both branches set the image, so a recycled row never keeps the previous contest's
		// picture when the current contest has no URL.
		if (!StringUtils.isNullOrEmpty(item.getSmImageURLString()))
		{
			// Picasso shows the placeholder until the download arrives and ties the request to
			// this ImageView, so a row reused while scrolling ends up with the latest item's
			// image.
			Picasso.with(getContext()).load(item.getSmImageURLString())
					.placeholder(R.drawable.placeholder_thumbnail_image).into(imageView);
		}
		else
		{
			imageView.setImageResource(R.drawable.placeholder_thumbnail_image);
		}

		return convertView;
	}
}
