/*
 * Checks the nearby mosques list opened from MainActivity's drawer against the server that
 * StartApp.prepare returns. It covers row order, numbering and texts, and the coordinate query
 * built from the places. It also checks that dialogs close on success, on an over-limit distance
 * reply, on improving location fixes and on failed requests. A failure is made by starting a
 * ReplacementServer, stopping it at once, and pointing the maps_api_url preference at its base
 * URL. The last two tests tap the first row and check MapDetailsActivity. The server field is set
 * by each test and stopped after it, even when an assert fails.
 */
package com.priratec.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priratec.global.prayertimes.MainActivity;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import replacement.server.ReplacementServer;
import replacement.start.StartApp;

/**
 * The tall screen lets the RecyclerView lay out all five rows; findViewHolderForAdapterPosition
 * gives null for a row that has not been laid out, and row() would then throw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class MosqueRecyclerListTest {
    /**
     * The expected names in list order; the array's length is also the expected item count.
     */
    private static final String[] NEAREST_FIRST = {"Masjid al-Haram", "Masjid al-Jinn", "Masjid Aisha (Taneem)", "Masjid al-Khayf", "Masjid Nimrah"};
    private ReplacementServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private MosqueRecyclerList openMosques() throws Exception {
        server = StartApp.prepare(21.4225, 39.8262, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (MosqueRecyclerList) StartApp.openDrawerItem(main, "Nearby mosques");
    }

    private static String row(MosqueRecyclerList activity, int position, int id) {
        View row = activity.mosqueRecycler.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNearbyMosquesNearestFirstWithDistanceAndTime() throws Exception {
        MosqueRecyclerList activity = openMosques();
        assertEquals(NEAREST_FIRST.length, activity.resultAdapter.getItemCount());
        for (int i = 0; i < NEAREST_FIRST.length; i++) {
            // The index column counts from 1, so row 0 shows 1 and row 4 shows 5.
            assertEquals(String.valueOf(i + 1), row(activity, i, R.id.index));
            assertEquals(NEAREST_FIRST[i], row(activity, i, R.id.name));
            // One decimal of kilometres, then min or mins, so both 1 min and 12 mins pass.
            assertTrue(row(activity, i, R.id.distance).matches("\\d+\\.\\d km · \\d+ mins?"));
        }
        assertEquals("Al Hujun, Mecca", row(activity, 1, R.id.address));
        assertEquals("Mecca, SA", ((TextView) activity.findViewById(R.id.origin)).getText().toString());
        // getLatestDialog gives null if no dialog was ever shown, so this also requires a dialog
        // to have opened while the list opened, and it must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(StartApp.find(activity.findViewById(android.R.id.content), "Click to View Map and details"));
        // One lat,lng pair per place, each ending in a bar, five in all. The first pair equals the
        // prepare coordinates, where the details test also finds the marker of Masjid al-Haram.
        assertEquals("21.4225,39.8262|21.4297,39.8289|21.4689,39.8031|21.4136,39.8933|21.353,39.9656|",
                ReflectionHelpers.getField(activity, "destinationsQuery"));
    }

    @Test
    public void overQueryLimitStillListsThePlacesNumberedWithoutDistances() throws Exception {
        MosqueRecyclerList activity = openMosques();
        // Replaces the static distanceMatrix with an OVER_QUERY_LIMIT reply holding no rows, and
        // clears each place's element, then calls showPlaces directly on that state.
        MosqueRecyclerList.distanceMatrix = new Gson().fromJson("{\"status\":\"OVER_QUERY_LIMIT\",\"origin_addresses\":[],"
                + "\"destination_addresses\":[],\"rows\":[]}", DistanceMatrixResponse.class);
        for (PlaceResult place : MosqueRecyclerList.nearbyPlaces.getResults()) {
            place.setElement(null);
        }
        activity.showPlaces();
        StartApp.settle();
        assertEquals(NEAREST_FIRST.length, activity.resultAdapter.getItemCount());
        assertEquals("5", row(activity, 4, R.id.index));
        // Row 4 still gets its index 5, but its distance text is empty.
        assertEquals("", row(activity, 4, R.id.distance));
    }

    @Test
    public void fixesThatImproveBeforeTheReplyLeaveNoDialogOpen() throws Exception {
        MosqueRecyclerList activity = openMosques();
        // Two fixes at the prepare coordinates, the second more accurate, both delivered before
        // StartApp.settle; every dialog shown so far, not only the latest, must be closed
        // afterwards.
        for (float accuracy : new float[] {10, 5}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(21.4225);
            fix.setLongitude(39.8262);
            fix.setAccuracy(accuracy);
            activity.onLocationChanged(fix);
        }
        StartApp.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aFailedRequestShowsItsToastAndClosesTheDialog() throws Exception {
        // Started and stopped at once, so its base URL has no running server behind it.
        ReplacementServer down = ReplacementServer.start(0);
        down.stop();
        server = StartApp.prepare(21.4225, 39.8262, true);
        // Written after prepare and before the list opens; the toast is checked straight after
        // opening, so the failing request and its toast must happen while the list opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("maps_api_url", down.baseUrl()).commit();
        MosqueRecyclerList activity = (MosqueRecyclerList) StartApp.openDrawerItem(
                Robolectric.buildActivity(MainActivity.class).setup().get(), "Nearby mosques");
        assertEquals("No Internet connection. Please connect to the internet.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTapOpensTheMosquesMapAndDetails() throws Exception {
        MosqueRecyclerList list = openMosques();
        // Taps the first row, Masjid al-Haram, and follows the activity it starts.
        list.mosqueRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity details = StartApp.follow(list);
        assertTrue(details instanceof MapDetailsActivity);
        // The map fragment's view is read as a TextView listing its marker and camera, with
        // coordinates to five decimals and a zoom of 18.0.
        String map = ((TextView) details.getFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        assertTrue(map.contains("Marker: Masjid al-Haram : Al Haram, Mecca at 21.42250,39.82620"));
        assertTrue(map.contains("Camera: 21.42250,39.82620 zoom 18.0"));
        assertEquals("Al Haram, Mecca 24231, Saudi Arabia", ((TextView) details.findViewById(R.id.address)).getText().toString());
        assertEquals("Al Haram, Mecca", ((TextView) details.findViewById(R.id.vicinity)).getText().toString());
        TextView attribution = (TextView) details.findViewById(R.id.attribution);
        assertEquals(View.VISIBLE, attribution.getVisibility());
        assertTrue(attribution.getText().toString().contains("Listing by Example Guide"));

        TextView url = (TextView) details.findViewById(com.google.android.gms.R.id.url);
        url.performClick();
        // getNextStartedActivity gives the intent that the url click started; its data must equal
        // the link text shown.
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url.getText().toString(), browser.getDataString());
        assertTrue(browser.getDataString().contains("query_place_id=mq-haram"));
    }

    @Test
    public void aFailedDetailsRequestClosesItsDialog() throws Exception {
        MosqueRecyclerList list = openMosques();
        ReplacementServer down = ReplacementServer.start(0);
        down.stop();
        // Changed after the list has loaded from the working server and before the tap, so only
        // the details request goes to the stopped one.
        PreferenceManager.getDefaultSharedPreferences(list).edit().putString("maps_api_url", down.baseUrl()).commit();
        list.mosqueRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity details = StartApp.follow(list);
        assertTrue(details instanceof MapDetailsActivity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
