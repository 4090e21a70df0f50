/*
 * Shows the day's prayer times for the device's location, with a live countdown to the next
 * prayer, per-prayer alarm toggles and the current weather. On connection, the location client
 * hands a fix to refreshPrayers, which runs fetchPrayerTimes; its callback stores the schedule in
 * the static prayerTimes and in preferences, then calls showPrayerTimes and fetchWeather. A
 * main-thread handler calls refreshCountdown every second between onStart and onStop. onCreate
 * must build googleApiClient before onResume connects it, and onPause disconnects it, so each
 * resume reconnects and fetches again.
 */
package com.priratec.global.prayertimes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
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
import com.priratec.analytics.AnalyticsHelper;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.CityWeather;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.modelclasses.PrayerTime;
import com.priratec.modelclasses.PrayerTimes_Api;
import com.priratec.modelclasses.WeatherClient;
import com.priratec.navigation.AppConfig;
import com.priratec.navigation.DateHelper;
import com.priratec.navigation.NextPrayerHelper;
import com.priratec.navigation.PreferenceHelper;
import com.priratec.notifications.NotifyService;
import com.priratec.services.PrayerService;
import com.priratec.ui.AboutDialogHelper;
import com.priratec.ui.PanelSlideHandler;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.ocpsoft.prettytime.PrettyTime;

import tutorial.intro.overlay.style.FocusShape;
import tutorial.intro.overlay.style.OverlayGravity;
import tutorial.intro.overlay.view.IntroView;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own Play Services connection, failure and location listener, so a single
 * googleApiClient drives both the settings check and the location updates.
 */
public final class PrayerTimesFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private TextView nextPrayerView;
    private TextView nextPrayerTimeView;
    private TextView timeRemainingView;
    private TextView fajrTimeView;
    private TextView shurooqTimeView;
    private TextView zuhrTimeView;
    private TextView asrTimeView;
    private TextView maghribTimeView;
    private TextView ishaTimeView;
    private TextView cityView;
    private TextView temperatureView;
    private TextView dateView;
    private TextView lastUpdatedView;
    /**
     * The six toggle buttons are read back in updateAlarmButtons, which sets each one's clock_on
     * or clock_off background from its preference.
     */
    ImageButton fajrAlarmButton;
    ImageButton shurooqAlarmButton;
    ImageButton zuhrAlarmButton;
    ImageButton asrAlarmButton;
    ImageButton maghribAlarmButton;
    ImageButton ishaAlarmButton;
    ImageView backgroundView;
    ImageView backgroundOriginalView;
    private ImageView weatherIconView;
    View rootView;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;
    private GridLayout allPrayersGrid;
    /**
     * Static, so the last schedule outlives this fragment instance; it is replaced by each
     * successful fetch and reloaded from the "Prayer" preference on failure.
     */
    public static PrayerSchedule prayerTimes;

    /**
     * Nothing in this class sets it to true, so tickRunnable keeps rescheduling itself until
     * onStop removes it.
     */
    boolean tickerStopped = false;
    private SlidingUpPanelLayout slidingPanel;

    /**
     * While true, onConnected skips the whole location and permission flow; onCreate resets it to
     * false for each new fragment.
     */
    public static boolean locationPending = false;
    private int selectedIndex = -1;

    /**
     * City key passed to NextPrayerHelper.findCity to pick which city's timings drive the
     * countdown; loaded from the "selected_city" preference in onCreateView and again in onResume.
     */
    public static String selectedCity = "";
    /**
     * Last city name reported by the weather service, persisted under
     * NextPrayerHelper.weatherCityKey so the label shows a name before any fetch completes.
     */
    private String cachedCity = "";
    /**
     * Static, so the random background chosen in onCreateView survives across instances, and
     * onResume reapplies the same image.
     */
    private static int backgroundResId;
    SharedPreferences preferences;
    private GoogleApiClient googleApiClient;
    /**
     * Stays null until the fused provider gives a fix; fetchPrayerTimes and fetchWeather both do
     * nothing while it is null.
     */
    private Location lastLocation;

    /**
     * Binds every view, wires the toggles and panel, then shows the cached schedule straight away
     * so the screen is filled before any network result arrives.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager; the method returns it
        // unattached.
        final View rootView = inflater
                .inflate(R.layout.fragment_main, container, false);

        cityView = (TextView) rootView.findViewById(R.id.city_texview);
        temperatureView = (TextView) rootView.findViewById(R.id.temperature_textview);
        weatherIconView = (ImageView) rootView.findViewById(R.id.weahter_icon);
        dateView = (TextView) rootView.findViewById(R.id.date_texview);
        nextPrayerView = (TextView) rootView.findViewById(R.id.next_prayer);
        nextPrayerTimeView = (TextView) rootView.findViewById(R.id.next_prayer_time);
        timeRemainingView = (TextView) rootView.findViewById(R.id.time_remaining);
        fajrTimeView = (TextView) rootView.findViewById(R.id.fajr_time);
        shurooqTimeView = (TextView) rootView.findViewById(R.id.shurooq_time);
        zuhrTimeView = (TextView) rootView.findViewById(R.id.zuhr_time);
        asrTimeView = (TextView) rootView.findViewById(R.id.asr_time);
        maghribTimeView = (TextView) rootView.findViewById(R.id.maghrib_time);
        lastUpdatedView = (TextView) rootView.findViewById(R.id.lastUpdated_texview);
        ishaTimeView = (TextView) rootView.findViewById(R.id.isha_time);

        // Default shared preferences; the "Prayer" cache and the weather city are read and written
        // through this object, while the other keys go through PreferenceHelper.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        fajrAlarmButton = (ImageButton) rootView.findViewById(R.id.fajr_alarm_btn);
        shurooqAlarmButton = (ImageButton) rootView.findViewById(R.id.shurooq_alarm_btn);
        zuhrAlarmButton = (ImageButton) rootView.findViewById(R.id.zuhr_alarm_btn);
        asrAlarmButton = (ImageButton) rootView.findViewById(R.id.asr_alarm_btn);
        maghribAlarmButton = (ImageButton) rootView.findViewById(R.id.maghrib_alarm_btn);
        ishaAlarmButton = (ImageButton) rootView.findViewById(R.id.isha_alarm_btn);
        allPrayersGrid = (GridLayout) rootView.findViewById(R.id.all_prayers);
        // Each toggle flips its boolean preference, logs the same analytics event in either
        // branch, then calls updateAlarmButtons, which also restarts PrayerService.
        fajrAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceHelper.getBoolean("fajr", true)) {
                    PreferenceHelper.put("fajr", false);
                    AnalyticsHelper.logButtonPress(R.string.fajr);
                } else {
                    PreferenceHelper.put("fajr", true);
                    AnalyticsHelper.logButtonPress(R.string.fajr);
                }
                updateAlarmButtons();

            }
        });
        // Shurooq alone defaults to false, matching the default that updateAlarmButtons reads, so
        // on a fresh install the first tap turns it on while the other prayers start on.
        shurooqAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceHelper.getBoolean("shurooq", false)) {
                    PreferenceHelper.put("shurooq", false);
                    AnalyticsHelper.logButtonPress(R.string.shurooq);
                } else {
                    PreferenceHelper.put("shurooq", true);
                    AnalyticsHelper.logButtonPress(R.string.shurooq);
                }
                updateAlarmButtons();

            }
        });
        zuhrAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceHelper.getBoolean("zuhr", true)) {
                    PreferenceHelper.put("zuhr", false);
                    AnalyticsHelper.logButtonPress(R.string.zuhr);
                } else {
                    PreferenceHelper.put("zuhr", true);
                    AnalyticsHelper.logButtonPress(R.string.zuhr);
                }
                updateAlarmButtons();

            }
        });
        asrAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceHelper.getBoolean("asr", true)) {
                    PreferenceHelper.put("asr", false);
                    AnalyticsHelper.logButtonPress(R.string.asr);
                } else {
                    PreferenceHelper.put("asr", true);
                    AnalyticsHelper.logButtonPress(R.string.asr);
                }
                updateAlarmButtons();

            }
        });
        maghribAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceHelper.getBoolean("maghrib", true)) {
                    PreferenceHelper.put("maghrib", false);
                    AnalyticsHelper.logButtonPress(R.string.maghrib);
                } else {
                    PreferenceHelper.put("maghrib", true);
                    AnalyticsHelper.logButtonPress(R.string.maghrib);
                }
                updateAlarmButtons();

            }
        });
        ishaAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceHelper.getBoolean("isha", true)) {
                    PreferenceHelper.put("isha", false);

                    AnalyticsHelper.logButtonPress(R.string.isha);
                } else {
                    PreferenceHelper.put("isha", true);
                    AnalyticsHelper.logButtonPress(R.string.isha);
                }
                updateAlarmButtons();

            }
        });
        // Both reads fall back to the default_city string when the key is missing.
        selectedCity = preferences.getString("selected_city", getString(R.string.default_city));
        cachedCity = preferences.getString(NextPrayerHelper.weatherCityKey, getString(R.string.default_city));
        cityView.setText(cachedCity);

        // The same resource goes into both image views, the one that reacts to touch and the one
        // beneath it.
        backgroundResId = AppConfig.randomImageResource();
        backgroundView = (ImageView) rootView.findViewById(R.id.bg_img);
        backgroundOriginalView = (ImageView) rootView.findViewById(R.id.bg_img_original);

        backgroundView.setImageResource(backgroundResId);
        backgroundOriginalView.setImageResource(backgroundResId);
        // Any touch on the background expands the panel; returning true consumes the event, so the
        // view gets no click handling of its own.
        backgroundView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

                AnalyticsHelper.logButtonPress(R.string.panel_opened);
                return true;
            }
        });

        // Tapping the expanded prayer grid collapses the panel again.
        allPrayersGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                AnalyticsHelper.logButtonPress(R.string.panel_closed);
            }
        });
        dateView.setText(DateHelper.formatDate(Calendar.getInstance()));
        // slidingPanel is assigned after the listeners above refer to it, which works because
        // those listeners only run on later user input.
        slidingPanel = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        slidingPanel.addPanelSlideListener(new PanelSlideHandler(rootView, getActivity()));

        // Get prayertimes from preferences - whether it is an error/warning
        prayerTimes = PrayerSchedule.fromString(PreferenceHelper.getString("Prayer", null));
        // Parses and displays whatever was cached, or, when the cached schedule is an error, shows
        // the error dialog.
        showPrayerTimes();
        // On first creation lastLocation is still null, so this call does nothing; the real
        // weather fetch follows a successful prayer fetch.
        fetchWeather();


        // Kept in a field so onResume can build a new PanelSlideHandler for the same root view.
        this.rootView = rootView;
        // Shows a one-step intro overlay pointing at the background image; any exception from the
        // overlay library is ignored so it cannot block the view from being returned.
        try {
            new IntroView.Builder(getActivity())
                    .setAnimated(true)
                    .setGravity(OverlayGravity.CENTER)
                    .setFocusShape(FocusShape.NORMAL)
                    .setDelay(500)
                    .dismissOnTouch()
                    .setTargetClickable(true)
                    .setText(getString(R.string.intro_home))
                    .setTarget(backgroundView)

                    .setUsageKey(getString(R.string.intro_home_key))
                    .show();
        } catch (Exception e) {
        }
        return rootView;
    }
    /**
     * Runs before onCreateView and onResume: when opened from a notification, shows an
     * interstitial behind a blocking progress dialog; it then builds the API client and asks Play
     * Services whether location settings meet a balanced-power request.
     */
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking extras first means an intent with no extras never reads the notification flag.
        if (getActivity().getIntent().getExtras() != null) {
            if (getActivity().getIntent().getBooleanExtra(getString(R.string.from_notification), false)) {
                NotifyService.clearNotification();
                interstitialAd = new InterstitialAd(getActivity());
                interstitialAd.setAdUnitId(getString(R.string.interstitial_id));

                // Not cancelable by back press or outside touch, so the dialog only closes through
                // the two ad callbacks below.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                // The ad is shown only while the dialog is still up and the activity is not
                // finishing; dismissal is wrapped because the window may already be gone.
                interstitialAd.setAdListener(new AdListener() {
                    public final void onAdLoaded() {
                        super.onAdLoaded();
                        if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                            interstitialAd.show();
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                            }

                        }
                    }

                    public final void onAdFailedToLoad(final int i) {
                        super.onAdFailedToLoad(i);
                        if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                // Loading is started only after the listener is set, so neither onAdLoaded nor
                // onAdFailedToLoad can be missed.
                interstitialAd.loadAd(AppConfig.adRequest());
            }
        }

        locationPending = false;
        // Must run here, because onResume and onPause dereference googleApiClient without a null
        // check.
        buildApiClient();
        LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        // Only RESOLUTION_REQUIRED is handled, by showing the system dialog to change settings;
        // every other status, success included, falls through with no action.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(final LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(getActivity(), 10);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Registers this fragment for connect and failure callbacks and for the location API only;
     * connect is not called here, so the client is idle until onResume.
     */
    private synchronized void buildApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    /**
     * Connecting triggers onConnected, which fetches the location; the later refreshPrayers call
     * here runs fetchPrayerTimes straight away, though that does nothing unless a location was
     * already known.
     */
    public final void onResume() {
        super.onResume();
        // Guard against calling connect on a client that is already connected.
        if(!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }

        // Skips the view updates when the fragment is not attached, because getString needs an
        // activity.
        if (this.isAdded()) {
            selectedCity = PreferenceHelper.getString("selected_city", getString(R.string.default_city));
            cityView.setText(cachedCity);
            try {
                backgroundView.setImageResource(backgroundResId);
                backgroundOriginalView.setImageResource(backgroundResId);
                backgroundView.invalidate();
                backgroundOriginalView.invalidate();
                slidingPanel.addPanelSlideListener(new PanelSlideHandler(rootView, getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starts a background fetch with the current city, so returning to the screen always
            // requests fresh times.
            refreshPrayers();
        }

    }

    /**
     * Disconnecting here pairs with the connect in onResume, so onConnected runs again on every
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper, which is
     * where the views are touched.
     */
    final Handler handler = new Handler();
    /**
     * Updates the countdown, then schedules itself again 1000 ms later, giving a one-second tick.
     */
    final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCountdown();
            if (!tickerStopped) {
                handler.postDelayed(this, 1000);
            }

        }
    };

    /**
     * Starts the tick immediately instead of waiting one second.
     */
    @Override
    public void onStart() {
        super.onStart();
        handler.post(tickRunnable);
    }

    /**
     * Removes any pending tick so nothing updates the views while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Sends city, calculation method, today's date, time zone offset and coordinates to the prayer
     * API; it does nothing at all when lastLocation is null.
     */
    public final void fetchPrayerTimes(String encodedCity) {
        // The endpoint comes from the "prayer_api_url" preference, so the server can be changed
        // without changing this code.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(PreferenceHelper.getString("prayer_api_url", "https://prayertimes.example/")).build();
        PrayerTimes_Api service = adapter.create(PrayerTimes_Api.class);
        int day;
        int month;
        int year;
        double zone;
        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so March comes back as 2 and is sent as 3.
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);

        // The zone's offset now in hours, with its fraction and any daylight saving in force: +5:30
        // is 19,800,000 ms and becomes 5.5, and a zone at +1 with DST in force sends 2.0.
        zone = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 3600000.0;
        Log.d("Date: ", "Day: " + day + " Month: " + month + " Year: " + year);
        if (lastLocation != null) {
            String method = preferences.getString(getString(R.string.pref_method), getString(R.string.default_method));
            // Asynchronous callback: success and failure are delivered later, not within this
            // method.
            service.GetPrayerTimes(encodedCity, method, day, month, year,zone, lastLocation.getLatitude(), lastLocation.getLongitude(), new Callback() {
                @Override
                public final void success(Object prayerSchedule, Response response) {
                    // The response gets the current time as its last-updated stamp before it is
                    // shown and cached, so the cached string carries that stamp.
                    prayerTimes = (PrayerSchedule) prayerSchedule;
                    prayerTimes.setLastUpdated(new Date());
                    showPrayerTimes();

                    // Caches the serialized schedule under "Prayer", which onCreateView and the
                    // failure branch read back; weather is fetched only after a successful prayer
                    // fetch.
                    preferences.edit().putString("Prayer", prayerTimes.toString()).apply();
                    fetchWeather();
                }

                @Override
                public final void failure(final RetrofitError retrofitError) {
                    // On a network error the screen falls back to the last cached schedule, which
                    // may be days old or missing.
                    prayerTimes = PrayerSchedule.fromString(preferences.getString("Prayer", null));
                    showPrayerTimes();

                }
            });
        }

    }

    /**
     * Formats the last-updated time as relative text with PrettyTime, for example "5 minutes ago",
     * stores it on the schedule and shows it after the lastupdated label.
     */
    private void updateLastUpdated() {
        if (prayerTimes != null && lastUpdatedView != null) {
            PrettyTime prettyTime = new PrettyTime();
            prayerTimes.setLastUpdatedText(prettyTime.format(prayerTimes.getLastUpdated()));
            if (lastUpdatedView != null && isAdded()) {
                lastUpdatedView.setText(getString(R.string.lastupdated) + " " + prayerTimes.getLastUpdatedText());
            }
        }
    }

    /**
     * Called every second by tickRunnable and once by showPrayerTimes; it depends on
     * showPrayerTimes having already parsed the text timings into PrayerTime objects.
     */
    private void refreshCountdown() {
        if (!isAdded()) {
            return;
        }
        if (prayerTimes != null) {
            // An error schedule still gets its last-updated text refreshed but never touches the
            // time views.
            if (prayerTimes.isSuccess()) {
                // Find the city
                CityPrayers cityPrayers = NextPrayerHelper.findCity(prayerTimes, selectedCity);

                // Timings come from the one city matching selectedCity, not from every city in the
                // schedule.
                PrayerTime fajr = cityPrayers.timings.getFajr();
                PrayerTime shurooq = cityPrayers.timings.getShurooq();
                PrayerTime zuhr = cityPrayers.timings.getZuhr();
                PrayerTime asr = cityPrayers.timings.getAsr();
                PrayerTime maghrib = cityPrayers.timings.getMaghrib();
                PrayerTime isha = cityPrayers.timings.getIsha();

                // The next prayer's name and time are rewritten on each tick, so they change over
                // on their own once a prayer time passes.
                PrayerTime nextPrayer = NextPrayerHelper.getNextPrayer(cityPrayers);
                nextPrayerView.setText(nextPrayer.getName());

                // Use preferences to determine time format
                if (PreferenceHelper.getString(getString(R.string.pref_time_units), getString(R.string.pref_time_default)).equals(getString(R.string.time_twentyfour))) {
                    // The format preference is read on every tick, so a settings change shows
                    // within one second.
                    fajrTimeView.setText(fajr.toString());
                    shurooqTimeView.setText(shurooq.toString());
                    zuhrTimeView.setText(zuhr.toString());
                    asrTimeView.setText(asr.toString());
                    maghribTimeView.setText(maghrib.toString());
                    ishaTimeView.setText(isha.toString());
                    nextPrayerTimeView.setText(nextPrayer.toString());
                } else { // AM PM format is used
                    fajrTimeView.setText(fajr.to12HourString());
                    shurooqTimeView.setText(shurooq.to12HourString());
                    zuhrTimeView.setText(zuhr.to12HourString());
                    asrTimeView.setText(asr.to12HourString());
                    maghribTimeView.setText(maghrib.to12HourString());
                    ishaTimeView.setText(isha.to12HourString());
                    nextPrayerTimeView.setText(nextPrayer.to12HourString());
                }

                // Each part is zero-padded to two digits: 1 h 5 min 9 s is shown as "- 01:05:09".
                PrayerTime timeRemaining = NextPrayerHelper.getTimeRemaining(nextPrayer);
                String timeRemainingString = String
                        .format("%02d", timeRemaining.getHours()) + ":" + String
                        .format("%02d", timeRemaining.getMinutes()) + ":" + String
                        .format("%02d", timeRemaining.getSeconds());
                timeRemainingView.setText("- " + timeRemainingString);
            }

            updateLastUpdated();
        }
    }

    /*
     * Populate the views with prayer timings
     */
    private void showPrayerTimes() {

        // A null schedule, such as no cache and no fetch yet, leaves the views unchanged and skips
        // the alarm update too.
        if (prayerTimes != null) {
            if (prayerTimes.isSuccess()) {

                // Converts each city's text timings into PrayerTime objects, midnight included, so
                // every city is ready whichever one findCity later picks.
                for (CityPrayers prayers : prayerTimes.getCities()) {
                    String fajr = prayers.timings.getFajrText();
                    String shurooq = prayers.timings.getShurooqText();
                    String zuhr = prayers.timings.getZuhrText();
                    String asr = prayers.timings.getAsrText();
                    String maghrib = prayers.timings.getMaghribText();
                    String isha = prayers.timings.getIshaText();
                    String midnight = prayers.timings.getMidnightText();

                    prayers.timings.setFajr(PrayerTime.parse(fajr));
                    prayers.timings.setShurooq(PrayerTime.parse(shurooq));
                    prayers.timings.setAsr(PrayerTime.parse(asr));
                    prayers.timings.setZuhr(PrayerTime.parse(zuhr));
                    prayers.timings.setIsha(PrayerTime.parse(isha));
                    prayers.timings.setMaghrib(PrayerTime.parse(maghrib));
                    prayers.timings.setMidnight(PrayerTime.parse(midnight));
                }
                // Runs a tick at once so the new times show without waiting for the next second.
                refreshCountdown();
            } else {

                // The error text goes into a TextView with Linkify so any links in it can be
                // tapped inside the dialog.
                String error = prayerTimes.getErrorMessage();
                FragmentActivity parentActivity = getActivity();
                final TextView view = new TextView(parentActivity);
                view.setText(error);
                view.setTextSize(15);
                view.setLinkTextColor(Color.BLUE);
                Linkify.addLinks(view, Linkify.ALL);
                view.setMovementMethod(LinkMovementMethod.getInstance());
                final AlertDialog.Builder dialog = new AlertDialog.Builder(parentActivity)
                        .setTitle(R.string.dialog_error)
                        .setCancelable(true)
                        .setIcon(R.drawable.error_icon)
                        .setPositiveButton(R.string.dialog_okay, null)
                        .setView(view);
                dialog.create().show();
            }
            // Both branches end here, so alarm buttons are redrawn and PrayerService restarted
            // after every display, failures included.
            updateLastUpdated();
            updateAlarmButtons();
        }

    }

    /**
     * Each default here must match the one used in that prayer's click handler, or a fresh install
     * would show the button in the other state; shurooq defaults off, the rest on.
     */
    private void updateAlarmButtons() {
        if (PreferenceHelper.getBoolean("fajr", true)) {
            fajrAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            fajrAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }
        if (PreferenceHelper.getBoolean("zuhr", true)) {
            zuhrAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            zuhrAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }
        if (PreferenceHelper.getBoolean("asr", true)) {
            asrAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            asrAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }
        if (PreferenceHelper.getBoolean("maghrib", true)) {
            maghribAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            maghribAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }
        if (PreferenceHelper.getBoolean("isha", true)) {
            ishaAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            ishaAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }
        if (PreferenceHelper.getBoolean("shurooq", false)) {
            shurooqAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            shurooqAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }

        // Restart the service
        AppConfig.context.stopService(new Intent(AppConfig.context, PrayerService.class));
        // Stopping and then starting lets PrayerService start over with the preferences just
        // written.
        AppConfig.context.startService(new Intent(AppConfig.context, PrayerService.class));

    }

    /**
     * Needs both an attached fragment and a known location; weather failures are ignored, so the
     * previous temperature and city stay on screen.
     */
    public final void fetchWeather() {
        if (this.isAdded() ) {
            if(lastLocation != null) {
                String units = PreferenceHelper.getString(getString(R.string.pref_units), getString(R.string.metric));
                // The unit preference is lowercased before being sent, so a stored "Metric" goes
                // as "metric".
                WeatherClient.getService().getWeatherCity(lastLocation.getLatitude(), lastLocation.getLongitude(), getString(R.string.weather_api_key), units.toLowerCase(), new Callback() {
                    @Override
                    public void success(Object weather, Response response) {
                        CityWeather cityWeather = (CityWeather) weather;
                        try {
                            temperatureView.setText(cityWeather.getMain().getTemperature());
                            cityView.setText(cityWeather.getCityName());
                            // The new city is kept in memory for onResume and in preferences for
                            // the next onCreateView.
                            cachedCity = cityWeather.getCityName();
                            try {
                                preferences.edit().putString(NextPrayerHelper.weatherCityKey, cityWeather.getCityName()).apply();
                                AnalyticsHelper.setUserProperty(getString(R.string.default_city), cityWeather.getCityName());
                            } catch (Exception e) {
                            }
                            // The icon is downloaded on a background thread and set on the image
                            // view afterwards.
                            new WeatherIconTask(weatherIconView).execute(new String[]{cityWeather.getIcon().getUrl()});

                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                });
            }
        }
    }

    /**
     * Safe to call before onCreateView, since it returns false while slidingPanel is null.
     */
    public final boolean isPanelExpanded() {
        return this.slidingPanel != null && this.slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Needs onCreateView to have run, because slidingPanel is used without a null check.
     */
    public final void collapsePanel() {
        this.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * URL-encodes MainActivity.currentCity as UTF-8 for the API, so "New York" becomes "New+York",
     * and fetches on a background task.
     */
    public final void refreshPrayers() {
        try {
            PrayerFetchTask fetchTask = new PrayerFetchTask();
            // Runs the task on a background thread; the city string is its only argument.
            fetchTask.execute(new String[]{URLEncoder.encode(MainActivity.currentCity, "utf-8")});
        } catch (UnsupportedEncodingException e) {
            AboutDialogHelper.showMessage("Fatal Error Occured!");
        }
        AnalyticsHelper.logButtonPress(R.string.refresh_prayers);
    }

    /**
     * A raw AsyncTask, so arguments arrive as an Object array and are cast back to String.
     */
    private final class PrayerFetchTask extends AsyncTask {
        private PrayerFetchTask() {
        }

        /**
         * The isAdded check stops a fetch that would start after the fragment was detached.
         */
        protected final Object doInBackground(Object[] args) {
            if (isAdded()) {
                fetchPrayerTimes((String) args[0]);
            }
            // The return value is never used; onPostExecute ignores it.
            return "Executed";
        }

        protected final void onPreExecute() {
        }

        protected final void onPostExecute(Object result) {
        }

        protected final void onProgressUpdate(Object[] values) {
        }
    }

    /**
     * Downloads the weather icon in the background and sets it on the view passed to the
     * constructor.
     */
    private final class WeatherIconTask extends AsyncTask{

        /**
         * Only the first URL is used; any failure leaves the bitmap null, and the stream is closed
         * either way.
         */
        private Bitmap loadBitmap(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try (InputStream stream = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
            }
            return bitmap;
        }

        /**
         * The args cast needs the task to be started with a String array, as fetchWeather does.
         */
        @Override
        protected final Object doInBackground(Object[] args) {
            return loadBitmap((String[]) args);
        }

        /**
         * A null bitmap, from a failed download, clears the image view.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            iconView.setImageBitmap(bitmap);
        }
        ImageView iconView;

        public WeatherIconTask(ImageView imageView) {
            this.iconView = imageView;
        }
    }

    /**
     * Called after each connect, so after every resume; it uses the cached fix when one exists,
     * otherwise asks for live updates, and first asks for permission when it is missing.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // When a location flow is already pending, this connection does nothing.
        if(!locationPending) {
            if (AppConfig.hasLocationPermission(getActivity())) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                        googleApiClient);
                // A known fix goes straight to the prayer fetch, which in turn fetches the
                // weather.
                if (lastLocation != null) {
                    refreshPrayers();
                } else {
                    Log.d("Maps", "Location " + LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient).isLocationAvailable());
                    requestLocation();
                }
            } else {
                // The answer comes back through onRequestPermissionsResult, which starts
                // requestLocation when the permission is granted.
                AppConfig.requestLocationPermission(getActivity());
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Any connection failure shows this same message, whatever the reason in connectionResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getActivity(), "Failed, Google Play Services Not Installed.", Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps a new fix only when there is none yet or its accuracy radius is smaller, and fetches
     * again for each fix kept.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Smaller accuracy values mean tighter fixes: after a 120 m fix, a 40 m one replaces it,
        // while a later 80 m one is ignored.
        if(lastLocation == null || location.getAccuracy() < lastLocation.getAccuracy()) {
            lastLocation = location;
            refreshPrayers();
            // A fix under 50 m is good enough, so updates stop early; in the 40 m case above they
            // stop right away.
            if(lastLocation.getAccuracy() < 50){
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }
    }
    /**
     * Does nothing while the client is disconnected; a cached fix is handled at once, otherwise
     * high-accuracy updates are requested.
     */
    private void requestLocation() {
        if(googleApiClient.isConnected()) {
            Location currentLocation = LocationServices.FusedLocationApi
                    .getLastLocation(googleApiClient);
            // A cached fix goes through onLocationChanged, so it gets the same accuracy test and
            // refresh.
            if (currentLocation != null) {
                onLocationChanged(currentLocation);
            } else {
                // Asks for updates every 30 s, but accepts them as often as every 5 s when other
                // apps request location.
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(30000);
                locationRequest.setFastestInterval(5000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                // A one-thread scheduler whose only job is the delayed removal of the location
                // updates.
                ScheduledExecutorService ses = Executors.newScheduledThreadPool(1);

                // Stop listening for updates after one minute
                ses.schedule(new Runnable(){
                    @Override
                    public void run() {
                        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, PrayerTimesFragment.this);
                    }
                }, 60 * 1000, TimeUnit.MILLISECONDS);
                // The scheduled removal still runs, and then the thread ends.
                ses.shutdown();
            }
        }
    }

    /**
     * Listens only for the permission request sent with code 2, and needs the first grant result
     * to be granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes, and denials, are ignored, so no location is fetched until the next
        // resume asks again.
        if (requestCode == 2) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
        }
    }
}
