/*
 * Hosts a TrafficFragment and reads back the map's camera and flags. The first test checks that
 * the given coordinates, traffic, my-location, compass and zoom controls are set, and that
 * removing the fragment disconnects its location client. The second checks that a last known GPS
 * fix is used instead of the given coordinates.
 */
package com.velberio.android.ui.traffic;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.velberio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.velberio.android.StationTestSupport.host;
import static com.velberio.android.StationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The traffic map, created through its newInstance, with the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

    private static GoogleMap showMap(TrafficFragment traffic) throws Exception {
        FragmentActivity activity = host(traffic);
        final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Zoom is 0 until the fragment zooms the camera, and both the map's load callback and the
        // location client's connection are posted to the main looper, so waiting for zoom 11 waits
        // for the fragment's camera setup to run.
        waitFor(() -> map.getCameraPosition().zoom == 11f);
        return map;
    }

    @Test
    public void mapGoesToTheGivenLocationWithTrafficAndControls() throws Exception {
        // The longitude comes before the latitude here: -61.5 ends up as the target's longitude
        // and 10.25 as its latitude.
        TrafficFragment traffic = TrafficFragment.newInstance("Traffic", -61.5f, 10.25f);
        GoogleMap map = showMap(traffic);

        assertEquals(10.25, map.getCameraPosition().target.latitude, 0.0001);
        assertEquals(-61.5, map.getCameraPosition().target.longitude, 0.0001);
        assertTrue(map.isTrafficEnabled());
        assertTrue(map.isMyLocationEnabled());
        assertTrue(map.getUiSettings().isCompassEnabled());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());

        FragmentActivity activity = traffic.getActivity();
        // The client is private, so it is read by reflection before the removal; that lets the
        // test check afterwards that the fragment disconnected it.
        Field client = TrafficFragment.class.getDeclaredField("mLocationClient");
        client.setAccessible(true);
        LocationClient locationClient = (LocationClient) client.get(traffic);
        activity.getSupportFragmentManager().beginTransaction().remove(traffic).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.map));
        assertFalse(locationClient.isConnected());
    }

    @Test
    public void mapGoesToTheLastLocationWhenThereIsOne() throws Exception {
        LocationManager locationManager = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(10.75);
        location.setLongitude(-61.25);
        // LocationClient.getLastLocation asks only enabled providers, so GPS must be enabled for
        // its fix of 10.75, -61.25 to be found and to win over the coordinates given to
        // newInstance.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        GoogleMap map = showMap(TrafficFragment.newInstance("Traffic", -61.5f, 10.25f));
        assertEquals(10.75, map.getCameraPosition().target.latitude, 0.0001);
        assertEquals(-61.25, map.getCameraPosition().target.longitude, 0.0001);
    }
}
