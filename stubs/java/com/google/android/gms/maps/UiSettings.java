/*
 * Stand-in for Google Maps' UiSettings (no registry here serves it): keeps the flags it is given.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Both flags start false here; in Google Maps both start on.
     */
    private boolean mCompassEnabled;
    private boolean mZoomControlsEnabled;

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
