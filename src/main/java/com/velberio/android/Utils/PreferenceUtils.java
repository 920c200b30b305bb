/*
 * Static wrappers that read and write app settings in one private SharedPreferences file named
 * "BimAppPrefs". The settings are coordinates, a live-stream flag, a UUID, a site id and a font
 * size. Each setting has two overloads: one takes StationApplication.getAppContext() and delegates
 * to the one taking an explicit Context. Typed private helpers reject a null context or a null or
 * empty key with IllegalArgumentException. They then either read with a fixed fallback or write
 * through an editor with apply(). Exceptions thrown by a typed getter are logged and the fallback
 * is returned instead.
 */
package com.velberio.android.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velberio.android.StationApplication;

public class PreferenceUtils {
    // Member variables
    private static final String TAG = PreferenceUtils.class.getSimpleName();

    // Keys
    private static final String KEY_LONGITUDE = "KEY_LONGITUDE";
    /**
     * These key strings are the names under which values are saved in the preferences file.
     * Changing one leaves previously saved values unreachable.
     */
    private static final String KEY_LATITUDE = "KEY_LATITUDE";

    private static final String KEY_LIVE_STREAMING = "KEY_LIVE_STREAMING";
    private static final String KEY_UUID = "KEY_UUID";
    private static final String KEY_SITE_ID = "KEY_SITE_ID";
    private static final String KEY_FONT_SIZE = "KEY_FONT_SIZE";

    /**
     * The no-context overloads depend on StationApplication.getAppContext(). If it returns null,
     * the helper throws IllegalArgumentException.
     */
    public static void setLongitude(float longitude) {
        setLongitude(StationApplication.getAppContext(), longitude);
    }

    public static void setLongitude(Context context, float longitude) {
        setPrefFloat(context, KEY_LONGITUDE, longitude);
    }

    public static float getLongitude() {
        return getLongitude(StationApplication.getAppContext());
    }

    /**
     * Returns -1 when nothing has been stored; MainActivity.storeDefaultLatLong relies on that
     * sentinel.
     */
    public static float getLongitude(Context context) {
        return getPrefFloat(context, KEY_LONGITUDE);
    }

    public static void setLatitude(float latitude) {
        setLatitude(StationApplication.getAppContext(), latitude);
    }

    public static void setLatitude(Context context, float latitude) {
        setPrefFloat(context, KEY_LATITUDE, latitude);
    }

    public static float getLatitude() {
        return getLatitude(StationApplication.getAppContext());
    }

    public static float getLatitude(Context context) {
        return getPrefFloat(context, KEY_LATITUDE);
    }

    public static boolean getLiveStreamEnabled() {
        return getLiveStreamEnabled(StationApplication.getAppContext());
    }

    /**
     * False until something stores true, so no tab reports the live-stream button as visible
     * before then.
     */
    public static boolean getLiveStreamEnabled(Context context) {
        return getPrefBoolean(context, KEY_LIVE_STREAMING);
    }

    public static void setLiveStreamEnabled(boolean liveStreamEnabled) {
        setLiveStreamEnabled(StationApplication.getAppContext(), liveStreamEnabled);
    }

    public static void setLiveStreamEnabled(Context context, boolean liveStreamEnabled) {
        setPrefBoolean(context, KEY_LIVE_STREAMING, liveStreamEnabled);
    }

    public static void setUUID(String uuid) {
        setUUID(StationApplication.getAppContext(), uuid);
    }

    public static void setUUID(Context context, String uuid) {
        setPrefString(context, KEY_UUID, uuid);
    }

    public static String getUUID() {
        return getUUID(StationApplication.getAppContext());
    }

    /**
     * Returns an empty string both when no UUID has been stored and when the read fails.
     */
    public static String getUUID(Context context) {
        return getPrefString(context, KEY_UUID);
    }

    public static void setSiteId(String siteId) {
        setSiteId(StationApplication.getAppContext(), siteId);
    }

    public static void setSiteId(Context context, String siteId) {
        setPrefString(context, KEY_SITE_ID, siteId);
    }

    public static String getSiteId() {
        return getSiteId(StationApplication.getAppContext());
    }

    public static String getSiteId(Context context) {
        return getPrefString(context, KEY_SITE_ID);
    }

    public static void setFontSize(int fontSize) {
        setFontSize(StationApplication.getAppContext(), fontSize);
    }

    public static void setFontSize(Context context, int fontSize) {
        setPrefInt(context, KEY_FONT_SIZE, fontSize);
    }

    /**
     * The caller's default is returned when no size is stored. For example, getFontSize(16) on a
     * fresh install yields 16.
     */
    public static int getFontSize(int defaultSize) {
        return getFontSize(StationApplication.getAppContext(), defaultSize);
    }

    public static int getFontSize(Context context, int defaultSize) {
        return getPrefInt(context, KEY_FONT_SIZE, defaultSize);
    }
    // String
    private static String getPrefString(Context context, String key) {
        // Validation runs before storage is touched, so a missing context surfaces as
        // IllegalArgumentException instead of a NullPointerException inside getSharedPreferences.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (StringUtils.isNullOrEmpty(key)) {
            throw new IllegalArgumentException("key cannot be null");
        }
        // This stays the result if getString throws, for example with ClassCastException when the
        // key holds a non-string value.
        String result = "";

        final SharedPreferences sharedPreferences = context.getSharedPreferences("BimAppPrefs", Context.MODE_PRIVATE);
        try {
            result = sharedPreferences.getString(key, "");
        } catch (Exception e) {
            Log.e(TAG, "Unable to get" + key, e);
        }

        return result;
    }

    private static void setPrefString(Context context, String key, String value) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (StringUtils.isNullOrEmpty(key)) {
            throw new IllegalArgumentException("key cannot be null");
        }

        final SharedPreferences settings = context.getSharedPreferences("BimAppPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background, so a read right after this in the same process sees the new value.
        editor.apply();
    }

    // Boolean
    private static boolean getPrefBoolean(Context context, String key) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (StringUtils.isNullOrEmpty(key)) {
            throw new IllegalArgumentException("key cannot be null");
        }

        // False is both the missing-key result and the failure result, so callers cannot tell
        // these cases apart.
        boolean result = false;
        final SharedPreferences sharedPreferences = context.getSharedPreferences("BimAppPrefs", Context.MODE_PRIVATE);
        try {
            result = sharedPreferences.getBoolean(key, false);
        } catch (Exception e) {
            Log.e(TAG, "unable to get" + key, e);
        }

        return result;
    }

    private static void setPrefBoolean(Context context, String key, Boolean value) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (StringUtils.isNullOrEmpty(key)) {
            throw new IllegalArgumentException("key cannot be null");
        }

        final SharedPreferences settings = context.getSharedPreferences("BimAppPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        // The Boolean parameter is unboxed here, so passing null would throw NullPointerException.
        editor.putBoolean(key, value);
        editor.apply();
    }

    // Integer
    private static int getPrefInt(Context context, String key, int defaultValue) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (StringUtils.isNullOrEmpty(key)) {
            throw new IllegalArgumentException("key cannot be null");
        }

        // The -1 is replaced by the caller's default on a normal read. It is only returned when
        // getInt throws, so a failed read yields -1 rather than defaultValue.
        int result = -1;
        final SharedPreferences prefs = context.getSharedPreferences("BimAppPrefs", Context.MODE_PRIVATE);
        try {
            result = prefs.getInt(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "unable to get key" + key, e);
        }
        return result;
    }

    private static void setPrefInt(Context context, String key, int value) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (StringUtils.isNullOrEmpty(key)) {
            throw new IllegalArgumentException("key cannot be null");
        }

        final SharedPreferences settings = context.getSharedPreferences("BimAppPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // Float
    private static float getPrefFloat(Context context, String key) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (StringUtils.isNullOrEmpty(key)) {
            throw new IllegalArgumentException("key cannot be null");
        }

        // -1 is the result both for a missing key and for a failed read; the coordinate check in
        // MainActivity treats either as "not stored".
        float result = -1;
        final SharedPreferences sharedPreferences = context.getSharedPreferences("BimAppPrefs", Context.MODE_PRIVATE);
        try {
            result = sharedPreferences.getFloat(key, -1);
        } catch (Exception e) {
            Log.e(TAG, "unable to get key" + key, e);
        }
        return result;
    }
    private static void setPrefFloat(Context context, String key, float value) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (StringUtils.isNullOrEmpty(key)) {
            throw new IllegalArgumentException("key cannot be null");
        }

        final SharedPreferences settings = context.getSharedPreferences("BimAppPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        // putFloat keeps a 32-bit float, so stored coordinates hold roughly seven significant
        // digits.
        editor.putFloat(key, value);
        editor.apply();
    }
}
