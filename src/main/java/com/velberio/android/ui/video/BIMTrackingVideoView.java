package com.velberio.android.ui.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * BIMTrackingVideoView tracks playback status and provides callbacks using IMA
 * defined structures.
 */
public class BIMTrackingVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * STOPPED means not started or finished; start() uses the previous state to tell the ad
	 * callbacks whether this is a fresh play or a resume.
	 */
	private enum PlaybackState {
        STOPPED, PAUSED, PLAYING
    }
    private PlaybackState state;
    /**
     * Callbacks are notified in the order they were added; a callback added twice is notified
     * twice.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks;
    private CompleteCallback completeCallback;


    /**
     * CompleteCallback defines the method that will alert the invoking class that the
     * content has completed playback.
     */
    public interface CompleteCallback{
        public void onComplete();
    }

    /**
     * Construct a new BIM tracking video player.
     */
    public BIMTrackingVideoView(Context context) {
        super(context);
        // Initialize member fields.
        this.adCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);
        this.state = PlaybackState.STOPPED;
        
        // Set the completion and error listeners for the video view.
        super.setOnCompletionListener(this);
        // Called on super because this class's own setOnCompletionListener always throws.
        super.setOnErrorListener(this);
    }

    /**
     * Set the complete callback.
     *
     * @param completeCallback The callback to execute when the video play back
     * has completed.
     */
    public void setCompleteCallback(CompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }
    
    /**
     * Change state to the next or previous valid state.
     */
    public void togglePlayback() {
        switch (state) {
        case STOPPED:
            this.start();
            break;
        case PAUSED:
            this.start();
            break;
        case PLAYING:
            this.pause();
            break;
        }
    }

    @Override
    public void start() {
        super.start();
        PlaybackState oldstate = state;
        state = PlaybackState.PLAYING;
        // Starting while already PLAYING notifies no callback, so repeated start() calls do not
        // send duplicate play events.
        switch (oldstate) {
        case STOPPED:
            // Playing again after completion. Notify ads.
            for(VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks){
                callback.onPlay();
            }
            break;
        case PAUSED:
            // Playing again after being paused.
            for(VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks){
                callback.onResume();
            }
            break;
        }
    }

    @Override
    public void pause() {
        super.pause();
        // pause() always reports onPause, even when playback was already paused or stopped.
        this.state = PlaybackState.PAUSED;
        for(VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks){
            callback.onPause();
        }
    }

    /**
     * Update the state of the player without pause / resume states.
     */
    private void onStop() {
        if (this.state != PlaybackState.STOPPED) {
            this.state = PlaybackState.STOPPED;
        }
    }

    
    // Next, intercept the android video view's callbacks, so we can call CompleteCallback, and other registered callbacks.
    
    /**
     * Notify any listeners of content completion.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Detaching and reattaching the surface around reset() leaves the player reusable on the
        // same display after completion.
        mp.setDisplay(null);
        mp.reset();
        mp.setDisplay(this.getHolder());
        this.onStop();
        for(VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
            callback.onEnded();
        }
        // Without setCompleteCallback there is no one else to tell.
        if (completeCallback != null) {
            completeCallback.onComplete();
        }
    }

    /**
     * Notify callbacks in the event of error during playback.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Callbacks hear about the error before the state drops to STOPPED; returning true marks
        // the error handled so no completion event follows.
        for(VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks){
            callback.onError();
        }
        this.onStop();
        return true;
    }

    // Adding / removing callbacks from VideoAdPlayerCallbacks
    
    /**
     * Add the given {@code VideoAdPlayerCallback} to the list of callbacks.
     */
    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback){
        this.adCallbacks.add(callback);
    }
    
    /**
     * Remove the given {@code VideoAdPlayerCallback} from the list of callbacks.
     */
    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback){
        this.adCallbacks.remove(callback);
    }

    // Checking for programmatic calls
    
    /**
     * The completion listener cannot be replaced from outside.
     * To enable completion callbacks, use {@link #setCompleteCallback(CompleteCallback)} instead.
     *
     * @throws UnsupportedOperationException when someone tries to call this method.
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        // Completion must stay routed to onCompletion here, otherwise ad callbacks and the
        // complete callback would never fire.
        throw new UnsupportedOperationException();
    }
}
