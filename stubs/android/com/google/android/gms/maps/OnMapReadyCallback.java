// Stand-in for Google Maps' OnMapReadyCallback: receives the ready map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
