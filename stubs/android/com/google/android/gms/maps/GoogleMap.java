// Stand-in for Google Maps' GoogleMap: keeps markers and camera, shown as text.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {
    private final MapFragment fragment;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;

    GoogleMap(MapFragment fragment) { this.fragment = fragment; }

    public void setMyLocationEnabled(boolean enabled) {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::render);
        markers.add(marker);
        render();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        render();
    }

    public UiSettings getUiSettings() { return uiSettings; }

    // Writes the map into the fragment's view, once there is one.
    void render() {
        if (fragment.textView == null) return;
        StringBuilder s = new StringBuilder(markers.isEmpty() ? "Map" : "");
        for (Marker m : markers) {
            s.append("\nMarker: ").append(m.getTitle()).append(" at ")
                    .append(format(m.getPosition()));
            if (m.isInfoWindowShown()) s.append("\nInfo window: ").append(m.getTitle());
        }
        if (camera != null) {
            s.append("\nCamera: ").append(format(camera.target))
                    .append(" zoom ").append(camera.zoom);
        }
        fragment.textView.setText(s.toString().trim());
    }

    private static String format(LatLng p) {
        return p == null ? "?" : String.format(Locale.US, "%.5f,%.5f", p.latitude, p.longitude);
    }
}
