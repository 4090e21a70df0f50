// Stand-in for Google Maps' UiSettings: switches a text map has no use for.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {}

    public void setMapToolbarEnabled(boolean enabled) {}

    public void setMyLocationButtonEnabled(boolean enabled) {}
}
