/*
 * Exposes the app's custom maps-receive permission name as a string constant.
 */
package com.velberio.android;

public final class Manifest {

  public static final class permission {
    public static final String MAPS_RECEIVE="com.velberio.android.permission.MAPS_RECEIVE";
  }
}
