/*
 * Plays one video whose URL comes from the ARG_VIDEO_URL intent extra, in a VideoView with a
 * MediaController. A progress container shows until the player is prepared, then playback starts.
 * Completion or an error closes the activity.
 */
package com.velberio.android.ui.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.velberio.android.R;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnErrorListener {
	private final static String TAG = VideoPlayerActivity.class.getSimpleName();
	/**
	 * Callers put the stream URL in the launching intent under this key.
	 */
	public final static String ARG_VIDEO_URL = "ARG_VIDEO_URL";
	
	private VideoView mVideoView;
	private String mVideoUrl;
	private MediaController mMediaController;
	private View mProgressContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null){
			mVideoUrl = extras.getString(ARG_VIDEO_URL);
		}
	    
	    // Add MediaController
		mMediaController = new MediaController(this);
		
		mProgressContainer = findViewById(R.id.progressContainer);

		// Add VideoView
		mVideoView = (VideoView) findViewById(R.id.videoPlayer);
		mVideoView.setOnErrorListener(this);

		// When the extra is missing, mVideoUrl is still null at this point.
		Uri video = Uri.parse(mVideoUrl);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setVideoURI(video);
		mVideoView.requestFocus();
		// Playback is requested before preparation; the prepared listener below hides the progress
		// view and calls start again once the stream is ready.
		mVideoView.start();
		
		mProgressContainer.setVisibility(View.VISIBLE);
		Log.d(TAG, "mVideoView.start()");
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			@Override
			public void onPrepared(MediaPlayer mp) {
				mProgressContainer.setVisibility(View.GONE);
				mVideoView.start();
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();		
			}
		});
		
		// Returning true marks the error as handled, so VideoView shows no error dialog of its own
		// and does not call the completion listener.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mProgressContainer.setVisibility(View.GONE);
				Toast.makeText(VideoPlayerActivity.this, "Error Loading Stream. Closing Player.", Toast.LENGTH_SHORT).show();
				finish();
				return true;
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.d(TAG, "ERROR!  What:" + what);
		Log.d(TAG, "ERROR!  Extra:" + extra);
		
		// An I/O error is ignored and -38 only resets the player; any other error closes the
		// activity.
		if (extra == MediaPlayer.MEDIA_ERROR_IO) {
		} else if (what == -38) {
			mediaPlayer.reset();
		} else {
			Context context = this;
			CharSequence text = "Sorry, an error has occured";
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			finish();
		}
		return true;
	}
	
	/**
	 * Linear scan that returns the first track whose type matches, or -1 when none does; types [1,
	 * 2, 2] searched for 2 give 1.
	 */
	private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
		int index = -1;
		Log.w(TAG, "trackinfo length = " + trackInfo.length);
		for (int i = 0; i < trackInfo.length; i++) {
			Log.d(TAG, "track type = " + trackInfo[i].getTrackType() + " and mediaTrackType = " + mediaTrackType);
			if (trackInfo[i].getTrackType() == mediaTrackType) {
				return i;
			}
		}
		return index;
	}
}
