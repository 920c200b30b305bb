/*
 * Starts VideoPlayerActivity with a video URL and fires the video view's prepared, completion and
 * error listeners by hand through Robolectric's shadow. From that it checks the URL, the media
 * controller, the progress overlay, the toast, and that the activity finishes.
 */
package com.velberio.android.ui.video;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.velberio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String URL = "http://localhost:8089/video/bus.mp4";

    private static VideoPlayerActivity play() {
        Intent intent = new Intent().putExtra(VideoPlayerActivity.ARG_VIDEO_URL, URL);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheUrlWithControllerAndClosesOnCompletion() throws Exception {
        VideoPlayerActivity player = play();
        VideoView videoView = (VideoView) player.findViewById(R.id.videoPlayer);
        ShadowVideoView video = shadowOf(videoView);
        View progress = player.findViewById(R.id.progressContainer);

        assertEquals(URL, video.getVideoURIString());
        // VideoView keeps its media controller in a private field, so reflection is the way to
        // check that the activity set one.
        Field controller = VideoView.class.getDeclaredField("mMediaController");
        controller.setAccessible(true);
        assertNotNull(controller.get(videoView));
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The listener is called with a null player, so the activity must hide the progress
        // overlay and start playback without using the MediaPlayer.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(player.isFinishing());

        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void errorShowsToastAndClosesThePlayer() {
        VideoPlayerActivity player = play();
        // The error is fired right after setup, with no prepared call first, so the player has to
        // close even when playback never started.
        shadowOf((VideoView) player.findViewById(R.id.videoPlayer)).getOnErrorListener().onError(null, 1, -1004);
        assertEquals("Error Loading Stream. Closing Player.", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
