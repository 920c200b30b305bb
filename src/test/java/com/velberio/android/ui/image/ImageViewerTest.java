package com.velberio.android.ui.image;

import android.content.Intent;

import com.velberio.android.stubs.StationFeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.velberio.android.StationTestSupport.feedServer;
import static com.velberio.android.StationTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

/** Job 7: the image viewer fetches the large image, and nothing when it has none. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    private static void view(String url) {
        Intent intent = new Intent().putExtra(ImageViewerActivity.ARG_LARGE_IMAGE_URL, url);
        Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
    }

    @Test
    public void showsTheLargeImage() throws Exception {
        final StationFeedServer server = feedServer();
        view("http://localhost:8089/images/story2_large.png");
        waitFor(() -> server.requests().contains("/images/story2_large.png"));
    }

    @Test
    public void emptyUrlFetchesNothing() throws Exception {
        StationFeedServer server = feedServer();
        server.requests().clear();
        view("");
        Thread.sleep(300);
        assertTrue(server.requests().isEmpty());
    }
}
