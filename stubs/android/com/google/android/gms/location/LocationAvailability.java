// Stand-in for Play services' LocationAvailability: whether a provider is on.
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) { this.available = available; }

    public boolean isLocationAvailable() { return available; }
}
