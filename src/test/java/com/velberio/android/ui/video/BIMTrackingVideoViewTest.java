/*
 * Registers recording callbacks on a BIMTrackingVideoView, drives it through start, pause, toggle,
 * completion and error, and compares the recorded order of events.
 */
package com.velberio.android.ui.video;

import android.media.MediaPlayer;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The tracking video view reports playback to the IMA callbacks. */
@RunWith(RobolectricTestRunner.class)
public class BIMTrackingVideoViewTest {
    private final List<String> mEvents = new ArrayList<String>();

    private BIMTrackingVideoView trackedView() {
        BIMTrackingVideoView view = new BIMTrackingVideoView(RuntimeEnvironment.getApplication());
        view.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
            public void onPlay() { mEvents.add("play"); }
            public void onPause() { mEvents.add("pause"); }
            public void onResume() { mEvents.add("resume"); }
            public void onEnded() { mEvents.add("ended"); }
            public void onError() { mEvents.add("error"); }
        });
        view.setCompleteCallback(new BIMTrackingVideoView.CompleteCallback() {
            public void onComplete() { mEvents.add("complete"); }
        });
        return view;
    }

    @Test
    public void reportsPlayPauseResumeAndEnd() {
        BIMTrackingVideoView view = trackedView();
        view.start();
        // A second start while already playing adds no event, and after a pause the toggle reports
        // resume rather than play.
        view.start();
        view.pause();
        view.togglePlayback();
        // Completion reports ended to the ad callbacks and then complete to the completion
        // callback, and the start after it counts as a fresh play.
        view.onCompletion(new MediaPlayer());
        view.start();
        assertEquals(Arrays.asList("play", "pause", "resume", "ended", "complete", "play"), mEvents);

        // A view with no callbacks registered must take a completion without throwing.
        new BIMTrackingVideoView(RuntimeEnvironment.getApplication()).onCompletion(new MediaPlayer());
    }

    @Test
    public void errorStopsPlaybackAndCompletionListenerIsRefused() {
        BIMTrackingVideoView view = trackedView();
        view.start();
        // After an error, a new start reports play, not resume.
        view.onError(new MediaPlayer(), 1, 0);
        view.start();
        assertEquals(Arrays.asList("play", "error", "play"), mEvents);

        try {
            // The view keeps completion handling to itself, so setting an outside completion
            // listener, even null, must throw UnsupportedOperationException.
            view.setOnCompletionListener(null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
