package com.velberio.android;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that have none, such as PreferenceUtils.
 */
public class StationApplication extends Application {
    private static final String TAG = StationApplication.class.getSimpleName();

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once per process in onCreate; getAppContext returns null if it is called before that
        // runs.
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
