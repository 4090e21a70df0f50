/*
 * Shows nearby mosques ordered by distance from the device's position, with travel distance for
 * each. Once the Google Play services client connects, the code takes the last known location or
 * listens for fresh fixes. It then runs two chained web requests: a nearby-places search whose
 * results become a pipe-separated destination list, then a distance-matrix request from the
 * current position to those destinations. showPlaces merges the two replies by position into the
 * list adapter, and one progress dialog spans the whole chain. The activity also hosts a banner
 * ad, a left navigation drawer and an intro overlay on the first row.
 */
package com.priratec.maps;

import android.app.ProgressDialog;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.priratec.adapters.InfoAdapter;
import com.priratec.adapters.MosqueListAdapter;
import com.priratec.analytics.AnalyticsHelper;
import com.priratec.global.prayertimes.MainActivity;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.navigation.AppConfig;
import com.priratec.navigation.DrawerMenu;
import com.priratec.navigation.PreferenceHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tutorial.intro.overlay.style.FocusShape;
import tutorial.intro.overlay.style.OverlayGravity;
import tutorial.intro.overlay.view.IntroView;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as connection, failure and location listener for its own GoogleApiClient and receives the
 * runtime permission result; each of these callbacks moves the location, places, distances chain
 * one step forward.
 */
public class MosqueRecyclerList extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {


    /**
     * Layout manager of the results list; the drawer list uses layoutManager below.
     */
    private RecyclerView.LayoutManager linearLayoutManager;
    private GoogleApiClient apiClient;
    private Location currentLocation;
    /**
     * Destinations as lat,lng pairs each followed by '|', written by buildDestinationsQuery and
     * read by fetchDistances.
     */
    private String destinationsQuery;
    /**
     * Reset to false in every onCreate; onConnected starts a location lookup only while it is
     * false.
     */
    public static boolean locationRequested = false;

    /**
     * Created lazily by PlacesLoadTask, then dismissed by showPlaces or by either request's
     * failure callback.
     */
    ProgressDialog progressDialog;

    /**
     * Static, so these replies live as long as the process rather than this activity; showPlaces
     * fills the list only when both are non-null.
     */
    public static DistanceMatrixResponse distanceMatrix;
    public static NearbyPlacesResponse nearbyPlaces;
    public MosqueListAdapter resultAdapter;
    public RecyclerView mosqueRecycler;

    private TextView originText;
    private Toolbar toolbar;
    private AdView adView ;


    RecyclerView listRecycler;
    DrawerLayout drawerLayout;
    RecyclerView.Adapter listAdapter;
    RecyclerView.LayoutManager layoutManager;
    ActionBarDrawerToggle drawerToggle;
    ImageView headerImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_list_activity);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        AnalyticsHelper.logScreen(R.string.screen_mosquelist);
        headerImage = (ImageView) findViewById(R.id.googleplacesimg);

        adView = (AdView) findViewById(R.id.adView);
        // When an ad loads, the header image is moved to sit above it; when loading fails, the
        // image goes back to the bottom of its parent and the ad view leaves the layout, so the
        // two never overlap.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams)headerImage.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams)headerImage.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ABOVE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
            }
        });
        adView.loadAd(AppConfig.adRequest());

        mosqueRecycler = (RecyclerView) findViewById(R.id.recycler);
        originText = (TextView) findViewById(R.id.origin);

        mosqueRecycler.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        mosqueRecycler.setLayoutManager(linearLayoutManager);
        locationRequested = false;
        // Published through AppConfig; onDestroy clears it only if it still points at this
        // instance.
        AppConfig.activity = this;

        buildApiClient();

        // Asks whether device settings satisfy both a balanced-power and a high-accuracy request.
        // Only RESOLUTION_REQUIRED is handled, by showing the system dialog with request code 10;
        // every other status is passed over silently.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. Show the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(MosqueRecyclerList.this, 10);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });


        //Left side drawer options

        listRecycler = (RecyclerView) findViewById(R.id.RecyclerView);
        listRecycler.setHasFixedSize(true);

        // Drawer entries come from DrawerMenu's static arrays, and the header image from
        // MainActivity's static field.
        listAdapter = new InfoAdapter(DrawerMenu.menuTitles, DrawerMenu.menuIcons,getString(R.string.app_name),getString(R.string.website),MainActivity.drawerHeader);
        listRecycler.setAdapter(listAdapter);

        // Treats every single tap-up as handled; the detector is passed with the drawer layout to
        // DrawerMenu's item touch listener.
        final GestureDetector mGestureDetector = new GestureDetector(MosqueRecyclerList.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);

        listRecycler.addOnItemTouchListener(DrawerMenu.createDrawerTouchListener(MosqueRecyclerList.this, mGestureDetector, drawerLayout));

        layoutManager = new LinearLayoutManager(this);
        listRecycler.setLayoutManager(layoutManager);
        // Ties the drawer to the toolbar's navigation icon; both overrides only call up to the
        // base class.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close) {

            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
            }

            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        drawerToggle.syncState();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart also connects; the check avoids calling connect on a client that is already
        // connected.
        if (!apiClient.isConnected())
            apiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onStop has the same check, so whichever of the two runs first disconnects and the other
        // does nothing.
        if (apiClient.isConnected())
            apiClient.disconnect();
    }

    /**
     * Runs in onCreate before onStart connects this client; connection outcomes come back to
     * onConnected or onConnectionFailed on this activity.
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Enqueues an asynchronous nearby search and returns at once; currentLocation must already be
     * set. The arguments are the maps key string, the keyword "mosque", the position as "lat,lng"
     * (latitude 21.42 and longitude 39.82 give "21.42,39.82"), ranking "distance" and language
     * "en". Success stores the reply and continues with buildDestinationsQuery; failure shows a
     * toast and closes the dialog, ending the chain.
     */
    public void fetchNearbyPlaces() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppConfig.mapsApiUrl())
                .build();
        PlacesApiService placesApiService = restAdapter.create(PlacesApiService.class);
        placesApiService.GetPlacesbyDistance(
                getString(R.string.maps_api),
                "mosque",
                String.valueOf(currentLocation.getLatitude()) + "," + String.valueOf(currentLocation.getLongitude()),
                "distance",
                "en",
                new Callback<NearbyPlacesResponse>() {
                    @Override
                    public void success(NearbyPlacesResponse placesResponse, Response response) {
                        nearbyPlaces = placesResponse;
                        buildDestinationsQuery();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(MosqueRecyclerList.this, "No Internet connection. Please connect to the internet.", Toast.LENGTH_SHORT).show();

                        // The checks skip a dialog that is absent or hidden and an activity that
                        // is finishing, and the catch keeps a failed dismiss from crashing the
                        // callback.
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        error.printStackTrace();
                    }
                }
        );
    }

    /**
     * Runs after the distance reply. Place i is paired with destination address i and with element
     * i of row 0, because the destination string lists places in result order and there is a
     * single origin, hence a single row.
     */
    public void showPlaces() {

        if (distanceMatrix != null && nearbyPlaces != null) {
            // When the distance service reports OVER_QUERY_LIMIT the list is still shown, numbered
            // but without addresses or distances.
            if (!distanceMatrix.getStatus().equals("OVER_QUERY_LIMIT")) {
                for (int i = 0; i < nearbyPlaces.getResults().size(); i++) {
                    // Numbering is one-based: the first result gets 1, the fifth gets 5.
                    nearbyPlaces.getResults().get(i).setIndex(i + 1);
                    // A length mismatch, such as four places but three elements, throws here for
                    // the extra place, which is then left without distance data while the loop
                    // continues.
                    try {
                        nearbyPlaces.getResults().get(i).setDestinationAddress(
                                distanceMatrix.getDestinationAddresses().get(i));
                        nearbyPlaces.getResults().get(i).setElement(
                                distanceMatrix.getRows().get(0).getElements().get(i));
                    } catch (Exception e) {
                    }
                }
            } else {
                for (int i = 0; i < nearbyPlaces.getResults().size(); i++) {
                    nearbyPlaces.getResults().get(i).setIndex(i + 1);
                }
            }
            try {
                // The first origin address labels the list; the size check and the catch leave the
                // label unchanged when the reply has no addresses.
                if (distanceMatrix.getDestinationAddresses().size() > 0) {
                    originText.setText(distanceMatrix.getOriginAddresses().get(0));
                }
            } catch (Exception e) {
            }

            // A new adapter on each call, whose shown items and full set both start as the same
            // result list.
            resultAdapter = new MosqueListAdapter();
            mosqueRecycler.setAdapter(resultAdapter);
            resultAdapter.setItems(nearbyPlaces.getResults());
            resultAdapter.setAllItems(nearbyPlaces.getResults());

            // Waits two seconds so the rows exist before the overlay targets the first one; with
            // no rows, no overlay is built.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mosqueRecycler.getChildCount() > 0) {
                        new IntroView.Builder(MosqueRecyclerList.this)
                                .setAnimated(true)
                                .setGravity(OverlayGravity.CENTER)
                                .setFocusShape(FocusShape.NORMAL)
                                .setDelay(200)
                                .dismissOnTouch()
                                .setTargetClickable(true)
                                .setText("Click to View Map and details")
                                .setTarget(mosqueRecycler.getChildAt(0))
                                .setUsageKey("mosque_activity_intro")
                                .show();
                    }
                }
            }, 2000);


        }

        // Runs whether or not the list was filled, so the dialog closes even when one reply is
        // missing.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
        {
            try{
                progressDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Enqueues a distance-matrix request from the current position to destinationsQuery. Travel
     * mode and units come from preferences, defaulting to the stored default mode and to metric,
     * and are lowercased, so a stored "Driving" is sent as "driving". Success stores the reply and
     * calls showPlaces; failure shows a toast and closes the dialog.
     */
    public void fetchDistances() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppConfig.mapsApiUrl())
                .build();
        DirectionMatrixApiService directionMatrixApiService = restAdapter.create(DirectionMatrixApiService.class);
        String travelMode = PreferenceHelper.getString(getString(R.string.pref_travelmode), getString(R.string.pref_travelmode_default));
        String unit = PreferenceHelper.getString(getString(R.string.pref_units), getString(R.string.metric));
        directionMatrixApiService.GetPlacesDistances(
                String.valueOf(currentLocation.getLatitude()) + "," + String.valueOf(currentLocation.getLongitude()),
                destinationsQuery,
                travelMode.toLowerCase(),
                unit.toLowerCase(),
                "en",
                getString(R.string.maps_api),
                new Callback<DistanceMatrixResponse>() {
                    @Override
                    public void success(DistanceMatrixResponse distanceMatrixResponse, Response response) {
                        distanceMatrix = distanceMatrixResponse;
                        showPlaces();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(MosqueRecyclerList.this, "No Internet connection. Failed. Please connect to the internet", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
                        {
                            try{
                                progressDialog.dismiss();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Builds the destination string in result order, each pair followed by '|': places at
     * 21.42,39.82 and 21.43,39.83 give "21.42,39.82|21.43,39.83|", with a trailing divider. Does
     * nothing when no places reply is stored.
     */
    public void buildDestinationsQuery() {
        if (nearbyPlaces != null) {
            destinationsQuery = "";

            String divider = "|";

            for (PlaceResult place : nearbyPlaces.getResults()) {
                destinationsQuery += place.getGeometry().getLocation().getLat() + "," + place.getGeometry().getLocation().getLng() + divider;
            }

            // The distance request starts only once the whole string is built.
            new DistancesLoadTask().execute("");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Shows a toast only; without a connection no location lookup begins.
        Toast.makeText(getApplicationContext(), "Failed, Google Play Services Not Installed.", Toast.LENGTH_LONG).show();
    }

    /**
     * A stored last fix starts loading at once; without one, live updates are requested. Without
     * permission the system prompt is shown, and onRequestPermissionsResult carries on from there.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (!locationRequested) {

            if (AppConfig.hasLocationPermission(this)) {
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (currentLocation != null) {
                    new PlacesLoadTask().execute("");
                } else {

                    // Logs whether the fused provider reports location as available before falling
                    // back to live updates.
                    Log.d("Maps", "Location "
                            + LocationServices.FusedLocationApi.getLocationAvailability(apiClient).isLocationAvailable());
                    requestLocationUpdate();

                }

            } else {
                AppConfig.requestLocationPermission(MosqueRecyclerList.this);
            }
        }


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient != null && (!apiClient.isConnected())) {
            apiClient.connect();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An older instance destroyed after a newer one has started must not clear the newer one's
        // reference.
        if (AppConfig.activity == this) {
            AppConfig.activity = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // A fix replaces the current one only when its accuracy radius is smaller. Each accepted
        // fix reloads the places list and shows the progress dialog.
        if (currentLocation == null || location.getAccuracy() < currentLocation.getAccuracy()) {
            currentLocation = location;


            new PlacesLoadTask().execute("");

            // Accuracy is a radius in metres; a fix tighter than 50 m ends updates, so a 30 m fix
            // stops them while an 80 m fix keeps listening for a better one.
            if (currentLocation.getAccuracy() < 50) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
        }

    }


    /**
     * Reads the last fix again; when one exists it goes through onLocationChanged and its accuracy
     * rule, otherwise high-accuracy updates are requested. Does nothing while the client is
     * disconnected.
     */
    private void requestLocationUpdate() {
        if (apiClient.isConnected()) {
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (currentLocation == null) {
                LocationRequest locationRequest = new LocationRequest();

                locationRequest.setInterval(1000 * 30); // 30 seconds
                locationRequest.setFastestInterval(1000 * 5); // 5 seconds
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationServices.FusedLocationApi.requestLocationUpdates(
                        apiClient, locationRequest, this);

                // The single-thread scheduler removes the updates after 60 000 ms even when no fix
                // under 50 m has arrived.
                ScheduledExecutorService scheduler =
                        Executors.newScheduledThreadPool(1);

                // Stop listening for updates after one minute
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        LocationServices.FusedLocationApi.removeLocationUpdates(
                                apiClient, MosqueRecyclerList.this);
                    }
                }, 60 * 1000, TimeUnit.MILLISECONDS);
                // The scheduled removal still runs, and then the thread ends.
                scheduler.shutdown();

            } else {
                onLocationChanged(currentLocation);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Acts only on request code 2 and checks only the first result; a denial leaves the list
        // empty with no message.
        if (requestCode == 2) {

            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdate();
            }
        }
    }

    /**
     * onPreExecute runs on the main thread and shows the dialog; doInBackground only enqueues the
     * places request, so the task ends right away and the dialog stays open until a reply closes
     * it.
     */
    private final class PlacesLoadTask extends AsyncTask {
        private PlacesLoadTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Loads started by several fixes share one dialog, so the replies close it.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(MosqueRecyclerList.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        protected Object doInBackground(Object[] params) {
            fetchNearbyPlaces();
            return "Executed";
        }

        protected void onPostExecute(Object result) {

        }

        protected void onProgressUpdate(Object[] values) {

        }
    }

    /**
     * Follows the same pattern without its own dialog; the one opened by PlacesLoadTask is still
     * showing while distances load.
     */
    private final class DistancesLoadTask extends AsyncTask {
        private DistancesLoadTask() {
        }

        protected void onPreExecute() {

        }

        protected Object doInBackground(Object[] params) {
            fetchDistances();
            return "Executed";
        }

        protected void onPostExecute(Object result) {

        }

        protected void onProgressUpdate(Object[] values) {

        }
    }



}
