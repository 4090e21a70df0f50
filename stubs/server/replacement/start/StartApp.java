// The start command's host: runs the app under Robolectric (standing in for the phone) against the
// local replacement server, then prints the screen's texts and the app's log and saves a PNG of it.
// It does the host's part only (permission, location fix, taps) and checks nothing.
package replacement.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priratec.global.prayertimes.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import replacement.server.ReplacementServer;

/**
 * Properties: lat, lng (the fix; default Mecca), tz (the phone's time zone, e.g. Asia/Riyadh;
 * default this machine's), permission (granted, ask: the app asks and the
 * host grants, denied: the app asks and the host refuses), screen (a drawer item's title) and tap
 * (a text on that screen to tap, e.g. a mosque's name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Both fine and coarse location are always granted together, whereas on a real phone the user
     * can choose to allow only approximate location.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void start() throws Exception {
        if (System.getProperty("tz") != null) {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(System.getProperty("tz")));
        }
        String permission = System.getProperty("permission", "granted");
        ReplacementServer server = prepare(Double.parseDouble(System.getProperty("lat", "21.4225")),
                Double.parseDouble(System.getProperty("lng", "39.8262")), permission.equals("granted"));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        if (!permission.equals("granted") && shadowOf(activity).getLastRequestedPermission() != null) {
            int code = shadowOf(activity).getLastRequestedPermission().requestCode;
            System.out.println("== the app asked for the location permission, request code " + code + ": " + permission);
            // With "ask" the array stays all zeros, and zero is PackageManager.PERMISSION_GRANTED,
            // so the app gets a grant without any system dialog being shown. With "denied" every
            // entry is set to PERMISSION_DENIED.
            int[] results = new int[LOCATION.length];
            if (permission.equals("ask")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
            } else {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            activity.onRequestPermissionsResult(code, LOCATION, results);
            settle();
        }
        if (System.getProperty("screen") != null) {
            activity = openDrawerItem(activity, System.getProperty("screen"));
        }
        if (System.getProperty("tap") != null) {
            click(find(activity.getWindow().getDecorView(), System.getProperty("tap")));
            activity = follow(activity);
        }
        show(activity);
        server.stop();
    }

    /**
     * Starts the replacement server and points the app's URL settings at it; grants the location
     * permission when asked to; gives a GPS fix at the place.
     */
    public static ReplacementServer prepare(double lat, double lng, boolean grant) {
        ReplacementServer server = ReplacementServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prayer_api_url", server.baseUrl())
                .putString("maps_api_url", server.baseUrl())
                .putString("weather_api_url", server.baseUrl())
                .putString("apps_url", server.baseUrl() + "/apps")
                .commit();
        if (grant) {
            shadowOf(app).grantPermissions(LOCATION);
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only this one fix is ever delivered and it never changes, unlike a phone, which keeps
        // sending location updates.
        shadowOf(locationManager).simulateLocation(fix);
        return server;
    }

    /** Taps the drawer's row of that title, as a finger would, and follows a started activity. */
    public static Activity openDrawerItem(Activity activity, String title) throws Exception {
        ViewGroup drawer = (ViewGroup) activity.findViewById(com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R.id.RecyclerView);
        View row = find(drawer, title);
        while (row.getParent() != drawer) {
            row = (View) row.getParent();
        }
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The tap is a single down and up at x = 10 with no move events in between, and both
        // events carry the same down time.
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        return follow(activity);
    }

    /** Draws the activity's window frame by frame, as a screen does, so that its animations run. */
    public static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the looper by only 960 ms, so an animation longer than that
        // stops part-way, unlike a screen, which keeps drawing.
        for (int i = 0; i < 60; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Clicks the view, or the nearest clickable view that holds it. */
    public static void click(View view) throws InterruptedException {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Starts the activity that the shown one started, if any. */
    public static Activity follow(Activity activity) throws Exception {
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return activity;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return started;
    }

    /** Lets the app's loading finish: the main looper runs while the server answers. */
    public static void settle() throws InterruptedException {
        // The 40 rounds move the main looper's clock ahead 4 s in total but sleep only 2 s of real
        // time. On a phone both clocks move together, so a server reply that takes longer than
        // about 2 s can arrive after the app's timers have already run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The TextView showing exactly that text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace("\n", " | ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        StringBuilder out = new StringBuilder("== screen: " + name + "\n");
        View root = activity.getWindow().getDecorView();
        texts(root, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("== dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("== toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        out.append("== log\n");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            out.append("  ").append(item.tag).append(": ").append(item.msg).append('\n');
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + name + ".png");
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.append("== picture: ").append(png.getAbsolutePath()).append('\n');
        System.out.print(out);
    }
}
