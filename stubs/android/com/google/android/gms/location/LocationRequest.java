// Stand-in for Play services' LocationRequest: only the interval is used.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000L;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { return this; }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) { return this; }

    public long getInterval() { return interval; }
}
