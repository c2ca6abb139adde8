/*
 * Keeps the last network-provider position in static fields. request reports whether a position is
 * already known. When it is not, and coarse location permission is granted, request asks the main
 * thread to register a one-shot listener, which stores the first fix, unregisters itself and
 * clears the listening flag.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationUtil {
	private static double longitude,latitude;
	/** A listener is registered and waits for its first fix (main thread only). */
	private static boolean listening = false;

	public static boolean request(){
		// A position within 0.000001 degrees of 0,0 on both axes counts as not yet known. So the
		// first call always returns false, and callers can only read real coordinates on a later
		// call.
		if(Math.abs(latitude) < 0.000001 && Math.abs(longitude) < 0.000001)
		{
			if(PackageUtil.checkPermission("android.permission.ACCESS_COARSE_LOCATION"))
			{
				// Posted to the main looper because requestLocationUpdates without a looper
				// argument delivers to the calling thread's looper. It also keeps the listening
				// flag on the main thread only.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						requestLocation();
					}
				});
			}
			return false;
		}
		return true;
	}
	
	public static double getLatitude(){
		return latitude;
	}
	
	public static double getLongitude(){
		return longitude;
	}
	
	public static void requestLocation(){
		try {
			final LocationManager locationManager = (LocationManager) PackageUtil.getContext().getSystemService(Context.LOCATION_SERVICE);
			// Returns early while a listener is pending, so repeated requests register at most
			// one.
			if(listening || locationManager.getProvider(LocationManager.NETWORK_PROVIDER) == null )
				return;
			// A minimum time of zero and a minimum distance of zero ask for the first update as
			// soon as the provider has one.
			locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 
				0L, 
				0.0F, 
				new LocationListener() {
					
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						LogUtil.d("on status changed");
					}
					
					@Override
					public void onProviderEnabled(String provider) {
						LogUtil.d("onProviderEnable");
					}
					
					@Override
					public void onProviderDisabled(String provider) {
						LogUtil.d("onProviderDisable");
					}
					
					@Override
					public void onLocationChanged(Location location) {
						LogUtil.d("on location changed");
						if(location != null){
							longitude = location.getLongitude();
							latitude = location.getLatitude();
						}
						locationManager.removeUpdates(this);
						listening = false;
					}
				});
			// Set only after registration succeeds. An exception thrown during registration, for
			// example from a missing permission, leaves the flag false and is only logged.
			listening = true;
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
