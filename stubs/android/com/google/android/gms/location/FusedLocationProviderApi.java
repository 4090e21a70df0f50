// Stand-in for Play services' FusedLocationProviderApi: hands on to the LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, List<android.location.LocationListener>> registered =
            new HashMap<>();

    FusedLocationProviderApi() {}

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    // Enabled providers making their own fixes (passive only relays the others').
    static List<String> enabled(GoogleApiClient client) {
        List<String> providers = new ArrayList<>(manager(client).getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location newest = null;
        // Takes the newest fix by getTime among the enabled providers, passive included; the real
        // fused provider keeps its own last location.
        for (String provider : manager(client).getProviders(true)) {
            Location l = manager(client).getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
        }
        return newest;
    }

    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(!enabled(client).isEmpty());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        removeLocationUpdates(client, listener);
        List<android.location.LocationListener> forwarders = new ArrayList<>();
        for (String provider : enabled(client)) {
            android.location.LocationListener f = listener::onLocationChanged;
            manager(client).requestLocationUpdates(provider, request.getInterval(), 0f, f,
                    Looper.getMainLooper());
            forwarders.add(f);
        }
        synchronized (registered) {
            registered.put(listener, forwarders);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        List<android.location.LocationListener> forwarders;
        synchronized (registered) {
            forwarders = registered.remove(listener);
        }
        if (forwarders == null) return;
        for (android.location.LocationListener f : forwarders) manager(client).removeUpdates(f);
    }
}
