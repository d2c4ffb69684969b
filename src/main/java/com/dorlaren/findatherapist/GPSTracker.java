package com.dorlaren.findatherapist;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * The device position from the GPS and network providers. Built, it takes the last known fix
 * (network first, else GPS) and listens for updates on the main looper until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final LocationManager locationManager;
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        updateCanGetLocation();
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            listen(LocationManager.NETWORK_PROVIDER);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listen(LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * Without the location permission the provider refuses, and this tracker has no fix.
     */
    private void listen(String provider) {
        try {
            locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
            if (location == null) {
                location = locationManager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            Log.w("GPSTracker", "No location permission for " + provider, e);
        }
    }

    private void updateCanGetLocation() {
        canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True while the GPS or the network provider is on, with or without a fix yet.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * 0.0 without a fix.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    // Abstract before API 30, so implemented for older phones.
    @Override
    public void onProviderEnabled(String provider) {
        updateCanGetLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {
        updateCanGetLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
