package com.velberio.android.ui.image;

import android.content.Intent;
import android.widget.ImageView;

import com.velberio.android.R;

import com.velberio.android.stubs.StationFeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.velberio.android.StationTestSupport.feedServer;
import static com.velberio.android.StationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The image viewer fetches the large image, and nothing when it has none. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * Builds the activity through setup(), so it is created, started and resumed with the URL
     * extra before the image view is read.
     */
    private static ImageView view(String url) {
        Intent intent = new Intent().putExtra(ImageViewerActivity.ARG_LARGE_IMAGE_URL, url);
        return (ImageView) Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get().findViewById(R.id.imgImage);
    }

    @Test
    public void showsTheLargeImage() throws Exception {
        final StationFeedServer server = feedServer();
        view("http://localhost:8089/images/story2_large.png");
        // Passes as soon as the feed server on port 8089 has seen the path; the drawable that
        // results is not checked.
        waitFor(() -> server.requests().contains("/images/story2_large.png"));
    }

    @Test
    public void emptyUrlFetchesNothing() {
        // a fetch would replace the image view's drawable; without one it keeps the layout's image
        assertEquals(R.drawable.placeholder_thumbnail_image, shadowOf(view("").getDrawable()).getCreatedFromResId());
    }
}
