// Stand-in for Google Maps' MapFragment: a text view listing markers and camera.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressWarnings("deprecation") // android.app.Fragment, as the app's layout declares
public class MapFragment extends android.app.Fragment {
    TextView textView;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        textView = new TextView(getActivity());
        textView.setBackgroundColor(0xFFDCE6D8);
        textView.setTextColor(0xFF202820);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setText("Map");
        if (map != null) map.render();
        return textView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textView = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(this);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
