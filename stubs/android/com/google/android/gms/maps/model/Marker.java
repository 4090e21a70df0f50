// Stand-in for Google Maps' Marker: a marker whose info window can be opened.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;
    private boolean infoWindowShown;

    // onChange lets the map redraw its text.
    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public LatLng getPosition() { return options.getPosition(); }

    public String getTitle() { return options.getTitle(); }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }
}
