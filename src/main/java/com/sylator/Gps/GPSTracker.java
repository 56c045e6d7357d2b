package com.sylator.Gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

/**
 * The phone's position when it is made: the last fix of the network or GPS provider, 0.0 when
 * there is none or no location permission. It also asks each enabled provider for one fresh fix,
 * so a tracker made a moment later finds one.
 */
public class GPSTracker implements LocationListener {
    private double latitude;
    private double longitude;

    /**
     * Each field stays 0.0 until a fix arrives.
     */
    public GPSTracker(Context context) {
        // With both permissions denied the tracker returns early and keeps 0.0, 0.0.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network is read before GPS, so when both have a last fix the GPS one wins.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // The fresh fix comes later on the main thread through onLocationChanged and
                // updates this tracker's fields after the constructor has returned.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                }
            }
        }
    }

    /**
     * 0.0 can mean no fix; it cannot be told apart from a real position at 0.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
