/*
 * Shows one place, passed as JSON in the map_result extra, on a map and fills its address,
 * vicinity, link and attribution texts from a place-details request. onCreate sets up the toolbar
 * and ads, parses the place, then starts both the asynchronous map setup and PlaceDetailsTask;
 * both read place, so it must be parsed first. PlaceDetailsTask shows a progress dialog, fetches
 * details off the main thread into the static placeDetails, and onPostExecute copies them into the
 * views. A static counter makes interstitial ads alternate between loading and showing across
 * openings of this screen.
 */
package com.priratec.maps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.priratec.analytics.AnalyticsHelper;
import com.priratec.navigation.AppConfig;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class MapDetailsActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the intent extra before the map callback or the details task can read
     * it.
     */
    PlaceResult place;
    GoogleMap map;

    /**
     * Static, so it holds the latest details fetched by any instance; the URL click handler reads
     * it at tap time, not when it is set.
     */
    public static PlaceDetailsResponse placeDetails;
    TextView addressView, vicinityView, urlView, attributionView;
    private static InterstitialAd interstitial;
    /**
     * Counts openings of this screen within the process. At 1 an interstitial is loaded and the
     * count becomes 2. At 2 it is shown if loaded, and the count drops to 0 then rises to 1, so
     * one opening loads and the next shows.
     */
    private static int adShowCount = 1;
    private Toolbar toolbar;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_details);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_back_white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AnalyticsHelper.logScreen(R.string.screen_mosquedetails);
        adView = (AdView) findViewById(R.id.adView);
        // The banner stays hidden until an ad loads and is hidden again if loading fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
            }
        });
        // Start loading the ad.
        adView.loadAd(AppConfig.adRequest());
        // The count reaches 2 only after an opening that took the else branch, so interstitial has
        // been created by then.
        if (adShowCount == 2) {
            // Ad Showing Code - Interstitial Ad
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else if (!AppConfig.isPremium()) {

            }
            adShowCount = 0;
        } else {
            // The application context, so the static ad does not hold this screen once it closes.
            interstitial = new InterstitialAd(getApplicationContext());
            interstitial.setAdUnitId(getString(R.string.interstitial_id));
            interstitial.loadAd(AppConfig.adRequest());
        }
        adShowCount++;

        // Throws if the intent has no extras; the value must be a JSON string readable by
        // PlaceResult.fromJson.
        String json = getIntent().getExtras().getString("map_result");
        place = PlaceResult.fromJson(json);
        setTitle(place.getName() + " - " + place.getAddress());

        addressView = (TextView) findViewById(R.id.address);
        vicinityView = (TextView) findViewById(R.id.vicinity);
        urlView = (TextView) findViewById(com.google.android.gms.R.id.url);
        attributionView = (TextView) findViewById(R.id.attribution);

        // The map is set up only when Play services are available; otherwise an error dialog with
        // request code 10 appears. The details task below runs either way.
        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(playServicesStatus, this, 10).show();
        } else {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    // Needs location permission granted at runtime, or this call throws a
                    // SecurityException.
                    map.setMyLocationEnabled(true);
                    MarkerOptions markerOptions = new MarkerOptions();
                    double latitude = place.getGeometry().getLocation().getLat();
                    double longitude = place.getGeometry().getLocation().getLng();
                    String name = place.getName();
                    String address = place.getAddress();
                    LatLng latLng = new LatLng(latitude, longitude);
                    markerOptions.position(latLng);
                    markerOptions.title(name + " : " + address);
                    Marker marker = map.addMarker(markerOptions);
                    // Centres on the place at zoom level 18 without animation.
                    CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(latLng, 18);
                    map.moveCamera(cameraPosition);

                    UiSettings settings = map.getUiSettings();
                    settings.setMapToolbarEnabled(true);
                    // Opens the marker's title popup without a tap.
                    marker.showInfoWindow();
                    settings.setMyLocationButtonEnabled(true);
                }
            });
        }
        PlaceDetailsTask placeDetailsTask = new PlaceDetailsTask();
        // The empty string argument is not read by doInBackground.
        placeDetailsTask.execute("");
    }

    private final class PlaceDetailsTask extends AsyncTask<String, Void, Object> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MapDetailsActivity.this);
            progressDialog.setMessage(MapDetailsActivity.this.getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void[] values) {

        }

        @Override
        protected Object doInBackground(String[] params) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(AppConfig.mapsApiUrl()).build();
            PlaceDetailsApiService service = restAdapter.create(PlaceDetailsApiService.class);
            // Synchronous call on the background thread. It uses the maps_api key, the place id
            // and language "en". The result goes into the static placeDetails that onPostExecute
            // reads. A failed request returns null, and onPostExecute then only closes the dialog.
            try {
                placeDetails = service.GetPlaceDetails(getString(R.string.maps_api), place.getPlaceId(), "en");
            } catch (RetrofitError e) {
                e.printStackTrace();
                return null;
            }
            return "Executed";
        }

        protected void onPostExecute(final Object result) {
            // A null result means the request failed, so the views keep their layout text.
            if (result != null) {
                Log.d("Maps", placeDetails.toString());
                addressView.setText(placeDetails.getResult().getAddress());
                vicinityView.setText(placeDetails.getResult().getVicinity());
                urlView.setText(placeDetails.getResult().getUrl());
                // The attribution view is made visible only when there is at least one
                // attribution; the HTML strings are joined with spaces and rendered as styled
                // text.
                if (placeDetails.getHtmlAttributions().size() > 0) {
                    Spanned attributedText = Html.fromHtml(TextUtils.join(" ", placeDetails.getHtmlAttributions()));
                    attributionView.setText(attributedText);
                    attributionView.setVisibility(View.VISIBLE);
                }

                // Opens the details URL in whichever app handles ACTION_VIEW, reading the static
                // placeDetails at tap time.
                urlView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(placeDetails.getResult().getUrl()));
                        startActivity(intent);
                    }
                });
            }
            // Dismisses only a dialog that is showing while the activity is not finishing;
            // dismissal errors are logged.
            if (progressDialog != null) {
                if (progressDialog.isShowing() && !MapDetailsActivity.this.isFinishing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
