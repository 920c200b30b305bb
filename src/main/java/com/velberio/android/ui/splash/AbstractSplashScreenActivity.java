package com.velberio.android.ui.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * Shows the subclass's layout for a timeout, then calls launchActivity and finishes itself.
 */
public abstract class AbstractSplashScreenActivity extends Activity {

	private static String TAG = AbstractSplashScreenActivity.class
			.getSimpleName();

	/**
	 * Timeout in milliseconds. 1500 means 1.5 s unless the intent supplies splash_timeout.
	 */
	private int mSplashTimeout = 1500;

	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(getSplashScreenLayoutId());

		// Grab the splash timeout from the intent bundle if available
		Bundle args = getIntent().getExtras();
		if (args != null) {
			// A missing splash_timeout key keeps the current value of 1500.
			mSplashTimeout = args.getInt("splash_timeout", mSplashTimeout);
		}

		// Once the timeout has elapsed, launch the next activity and close the splash screen
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Splash Delay ended finishing activity");
				launchActivity();
				finish();
			}
		}, mSplashTimeout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash screen before the timeout, e.g. with back, launches nothing.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * This method should have implementation to launch the main activity
	 */
	protected abstract void launchActivity();

	/**
	 * This method should provide your Splash Screen Layout
	 */
	protected abstract int getSplashScreenLayoutId();


}
