/*
 * Splash screen that gives AbstractSplashScreenActivity its layout resource and, in
 * launchActivity, starts MainActivity with an explicit intent.
 */
package com.velberio.android;

import android.content.Intent;

import com.velberio.android.ui.splash.AbstractSplashScreenActivity;

public class SplashScreenActivity extends AbstractSplashScreenActivity {

    @Override
    protected void launchActivity() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
    }

    @Override
    protected int getSplashScreenLayoutId() {
        return R.layout.activity_splash_screen;
    }
}
