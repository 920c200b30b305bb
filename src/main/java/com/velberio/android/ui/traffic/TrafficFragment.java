/*
 * Shows a Google map with the traffic layer on, centred on the device's last known location or,
 * failing that, on coordinates passed as fragment arguments. newInstance packs the arguments;
 * onCreate unpacks them and connects a LocationClient when Play services are available;
 * onCreateView finds the map fragment and onResume sets up the map. onConnected and onMapLoaded
 * both call updateCamera, which does nothing until the map exists, so whichever callback comes
 * last places the camera. onDestroyView removes the map fragment and disconnects the client.
 */
package com.velberio.android.ui.traffic;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velberio.android.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;

public class TrafficFragment extends Fragment implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMyLocationChangeListener {

	// Static Constants
	private static final String TAG = TrafficFragment.class.getSimpleName();

	/**
	 * Bundle keys shared by newInstance and onCreate; both sides must use the same constants.
	 */
	private static final String ARG_TRACKING_CATEGORY = "ARG_TRACKING_CATEGORY";
	private static final String ARG_LATITUDE = "ARG_LATITUDE";
	private static final String ARG_LONGITUDE = "ARG_LONGITUDE";
	/**
	 * Zoom level animated to after every camera move in updateCamera.
	 */
	private static final float DEFAULT_ZOOM = 11.0f;
	
	// Arguments
	private String mTrackingCategory;
	
	/**
	 * Fallback camera target, first taken from the arguments and then replaced in onConnected by
	 * the last known location when one exists.
	 */
	private LatLng mDefaultLatLng;
	// Views
	private SupportMapFragment mMapFragment;
	/**
	 * Stays null when Play services are unavailable, so every use checks for null first.
	 */
	private LocationClient mLocationClient;

	/**
	 * Longitude comes before latitude in the parameter list, so newInstance("x", 13.4f, 52.5f)
	 * gives a default of LatLng(52.5, 13.4).
	 */
	public static TrafficFragment newInstance(String trackingCategory, float longitude, float latitude){
		TrafficFragment trafficFragment = new TrafficFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TRACKING_CATEGORY, trackingCategory);
		args.putFloat(ARG_LATITUDE, latitude);
		args.putFloat(ARG_LONGITUDE, longitude);
		trafficFragment.setArguments(args);
		return trafficFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// Without arguments mTrackingCategory and mDefaultLatLng stay null; updateCamera would then
		// pass a null LatLng whenever no live location is available.
		if(args != null){
			mTrackingCategory = args.getString(ARG_TRACKING_CATEGORY);
			// getFloat returns 0 for a missing key, so a bundle without coordinates centres on
			// 0,0.
			float latitude = args.getFloat(ARG_LATITUDE);
			float longitude = args.getFloat(ARG_LONGITUDE);
			mDefaultLatLng = new LatLng(latitude, longitude);
		}
		
		int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if(resp == ConnectionResult.SUCCESS){
			// Only one client is created per instance; connect starts an asynchronous connection
			// that ends in onConnected or onConnectionFailed.
			if(mLocationClient == null){
				mLocationClient = new LocationClient(getActivity(), this, this);
				mLocationClient.connect();
			}
		}
		else{
			mLocationClient = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_traffic_map, container, false);
		Log.d(TAG, "onCreateView called for TrafficFragment");

		// Find the Map Fragment for the Google Map
		mMapFragment = (SupportMapFragment)getFragmentManager().findFragmentById(R.id.map);
		
		// Reconnects the client each time the view is created, which pairs with the disconnect in
		// onDestroyView.
		if(mMapFragment != null && mLocationClient != null){
			mLocationClient.connect();
		}
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView called for TrafficFragment");
		
		// The map fragment is removed only while the activity stays alive; commitAllowingStateLoss
		// keeps the commit from throwing when state has already been saved.
		SupportMapFragment f = (SupportMapFragment)getFragmentManager().findFragmentById(R.id.map); 
		if (f != null && !this.getActivity().isFinishing()){
			f.getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}
		
		if(mLocationClient != null){
			mLocationClient.disconnect();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// The screen name is built from the category, so a null category is sent as
		// "/itemList/null".
		easyTracker.set("&cd", "/itemList/" + mTrackingCategory);
		easyTracker.send(MapBuilder.createAppView().build());
		
		// getMap() returns null until the map is ready or without Play services; the settings
		// then wait for the next resume.
		if(mMapFragment != null && mMapFragment.getMap() != null){
			mMapFragment.getMap().setOnMapLoadedCallback(this);
			mMapFragment.getMap().setOnMyLocationChangeListener(this);
			mMapFragment.getMap().setMyLocationEnabled(true);
			mMapFragment.getMap().setTrafficEnabled(true);
			
			UiSettings mapSettings;
			mapSettings = mMapFragment.getMap().getUiSettings();
			mapSettings.setCompassEnabled(true);
			mapSettings.setZoomControlsEnabled(true);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh item only shows a toast and is reported as handled; other items go to the
		// superclass.
		boolean status = true;
		
		if(item.getItemId() == R.id.menu_refresh){
			Context context = getActivity();
			CharSequence text = getResources().getString(R.string.refreshing_string);
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
		else{
			status = super.onOptionsItemSelected(item);
		}
		
		return status;
	}

	@Override
	public void onConnected(Bundle bundle) {
		if (mLocationClient != null){
			// With no last location the default keeps its argument coordinates, and updateCamera
			// still runs.
			if(mLocationClient.getLastLocation() != null){
				mDefaultLatLng = new LatLng(mLocationClient.getLastLocation().getLatitude(), mLocationClient.getLastLocation().getLongitude());
			}
			updateCamera();
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onMapLoaded() {
		// Covers the case where the client connected before the map was ready to take a camera
		// update.
		updateCamera();
	}

	@Override
	public void onMyLocationChange(Location location) {
	}
	
	// Animate to either home location or current location
	private void updateCamera(){
		if(mMapFragment != null && mMapFragment.getMap() != null){
			LatLng latLng;
			// Any of the three conditions falls back to the default, so a disconnected client with
			// a cached fix still uses the argument coordinates.
			if(mLocationClient == null || !mLocationClient.isConnected() || mLocationClient.getLastLocation() == null){
				latLng = mDefaultLatLng;
			} 
			else {
				latLng = new LatLng(mLocationClient.getLastLocation().getLatitude(), mLocationClient.getLastLocation().getLongitude());
			}
			// The target is set at once, and only the zoom to DEFAULT_ZOOM is animated.
			mMapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLng(latLng));
			mMapFragment.getMap().animateCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
		}
	}
}
