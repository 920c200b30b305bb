/*
 * Stand-in for Google Analytics v3's Fields (no registry here serves it): the parameter names
 * that the app sets.
 */
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
    public static final String SOCIAL_ACTION = "&sa";
}
