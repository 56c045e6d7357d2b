// Stand-in for Google Maps (a renderer, not served here): the callback SupportMapFragment calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
