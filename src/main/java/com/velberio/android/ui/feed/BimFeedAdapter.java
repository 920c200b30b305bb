/*
 * Renders feed items as list rows from one shared layout. Each row holds a ViewSwitcher that shows
 * either the item content or a load-more view, chosen by the item's next-cell flag, plus a
 * category header that is visible only on header cells. Looked-up views are cached in a ViewHolder
 * stored as the row's tag, and thumbnails load asynchronously through Picasso, scaled by one
 * shared transformation.
 */
package com.velberio.android.ui.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velberio.android.R;
import com.velberio.android.Utils.StringUtils;
import com.velberio.android.model.BimFeedItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class BimFeedAdapter extends ArrayAdapter<BimFeedItem> {

	private static final String TAG = BimFeedAdapter.class.getSimpleName();

	/**
	 * Child indexes in listRowViewSwitcher: 0 is the content row and 1 the more row, so the
	 * layout's child order must match.
	 */
	private static final int VIEW_ROW = 0;
	private static final int VIEW_MORE = 1;

	private class ViewHolder {

		ViewSwitcher listRowViewSwitcher;
		TextView headerTextView;
		TextView listItemTitleTextView;
		TextView dateTextView;
		ImageView thumbnailImageView;
		TextView moreTextView;

	}
	
	/**
	 * Scales to the dimension's width while keeping the aspect ratio: a 400x300 source with a
	 * 120px target becomes 120x90.
	 */
	Transformation mTransformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			int targetWidth = (int) getContext().getResources().getDimension(R.dimen.listview_feed_image_width);

			double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
			int targetHeight = (int) (targetWidth * aspectRatio);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso builds this key into its cache key, so it must change if the scaling changes
			// or old cached results are reused.
			return "mTransformation desiredWidth";
		}
	};

	public BimFeedAdapter(Context context, List<BimFeedItem> items) {

		// Resource -1 is never inflated because getView builds every row itself.
		super(context, -1, items);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BimFeedItem item = getItem(position);

		LayoutInflater inflater = LayoutInflater.from(getContext());

		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_row_holder, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.listRowViewSwitcher = (ViewSwitcher) convertView.findViewById(R.id.listRowViewSwitcher);

			viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
			viewHolder.headerTextView = (TextView) convertView.findViewById(R.id.headerTextView);
			viewHolder.listItemTitleTextView = (TextView) convertView.findViewById(R.id.listItemTitleTextView);
			viewHolder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.thumbnailImageView);

			convertView.setTag(viewHolder);

		} else {
			viewHolder  = (ViewHolder) convertView.getTag();
		}

		// Each bind sets visibility and content explicitly, because a recycled view may still
		// carry the previous item's state.
		if (!StringUtils.isNullOrEmpty(item.getThumbnailURLString())) {
			viewHolder.thumbnailImageView.setVisibility(View.VISIBLE);
			
			Picasso.with(getContext())
					.load(item.getThumbnailURLString())
					.transform(mTransformation)
					.placeholder(R.drawable.placeholder_thumbnail_image)
					.error(R.drawable.tranparent_image_placeholder)
					.into(viewHolder.thumbnailImageView);
		} else {
			// INVISIBLE, unlike GONE, keeps the thumbnail's space in the layout.
			viewHolder.thumbnailImageView.setVisibility(View.INVISIBLE);
		}

		viewHolder.dateTextView.setText(item.getPubDate());
		viewHolder.listItemTitleTextView.setText(item.getTitle());
		viewHolder.headerTextView.setText(item.getCategory());

		if (item.getIsNextCell()) {
			viewHolder.listRowViewSwitcher.setDisplayedChild(VIEW_MORE);
		} else {
			viewHolder.listRowViewSwitcher.setDisplayedChild(VIEW_ROW);
		}

		if (item.getIsHeaderCell()) {
			viewHolder.headerTextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.headerTextView.setVisibility(View.GONE);
		}

		return convertView;
	}

}
