package com.velberio.android.ui.image;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.velberio.android.R;
import com.velberio.android.Utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * Shows one image loaded by Picasso from the URL passed as the ARG_LARGE_IMAGE_URL extra. If that
 * URL is null or empty, nothing is fetched and the ImageView keeps whatever the layout gives it.
 */
public class ImageViewerActivity extends Activity {

	private static final String TAG = ImageViewerActivity.class.getSimpleName();

	public static final String ARG_LARGE_IMAGE_URL = "ARG_LARGE_IMAGE_URL";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);

		// Get the URL of the image we want to show
		String largeImageUrl = getIntent().getExtras().getString(ARG_LARGE_IMAGE_URL);

		// Get handle to the ImageView
		ImageView imgImage = (ImageView) findViewById(R.id.imgImage);

		// Only attempt to fetch the image if the URL is valid
		if (!StringUtils.isNullOrEmpty(largeImageUrl)) {

			// Fetch and show the image
			Picasso.with(this).load(largeImageUrl).into(imgImage);
		}
	}
}
