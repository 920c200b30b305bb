/*
 * Stand-in for the IMA SDK's VideoAdPlayer (no registry here serves it): only the callback
 * interface through which a player reports playback to the ad SDK.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
