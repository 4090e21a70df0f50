/*
 * Fetches the promoted-app list as JSON over an HTTP POST in AppListLoader and flattens each entry
 * into one separator-joined string in rawApps on a helper thread. Back on the main thread, it
 * splits those strings apart, keeps the enabled rows, sorts them by numeric rank and binds them to
 * appListView through a new CrossPromoAdapter. onCreateView starts the loader: onPreExecute shows
 * a progress dialog, fetchApps runs off the main thread, and onPostExecute posts the rebuild and
 * dismisses the dialog. The rebuild reads only rawApps, so after a failed fetch the list shows
 * whatever rawApps held before, which starts empty.
 */
package com.priratec.global.prayertimes;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priratec.images.AppEntry;
import com.priratec.images.AppInfo;
import com.priratec.images.AppList;
import com.priratec.images.CrossPromoAdapter;
import com.priratec.analytics.AnalyticsHelper;
import com.priratec.navigation.AppConfig;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows the cross-promotion list loaded from a URL. The URL comes from the "URL" argument, or from
 * AppConfig.appsUrl() when there are no arguments. The list, adapter and rows are static,
 * so every instance shares them.
 */
public final class AppListFragment extends Fragment {
    /**
     * Reassigned by every onCreateView; the loader's posted rebuild sets its adapter on whichever
     * list view is stored here when the rebuild runs.
     */
    public static ListView appListView;
    /**
     * Holds the last enabled row built in the rebuild loop and is overwritten row by row.
     */
    public static AppInfo currentApp;
    Handler handler;
    public static CrossPromoAdapter adapter;
    /**
     * Replaced with a fresh list on each rebuild, then sorted by rank before the adapter gets it.
     */
    static List<AppInfo> apps = new ArrayList<AppInfo>();

    /**
     * Each flatten replaces this with a new list before adding rows, so rows from an earlier load
     * never mix with new ones.
     */
    public static ArrayList<String> rawApps = new ArrayList<String>();
    /**
     * Joins a row's fields: a control character that names and descriptions do not hold, where a
     * comma would split them.
     */
    static final String FIELD_SEPARATOR = "\u001F";
    /**
     * Each run starts a PollTask and posts itself again 5000 ms later on handler, so once posted
     * it repeats until removed.
     */
    Runnable refreshTask = new Runnable() {
        public void run() {
            new PollTask().execute();
            handler.postDelayed(refreshTask, 5000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_crosspromote, container, false);
        AnalyticsHelper.logScreen(R.string.screen_cross);
        appListView = (ListView) rootView.findViewById(R.id.list1);
        Bundle arguments = getArguments();
        String url;
        // A bundle without a URL key yields null here; fetchApps then fails into its catch, and
        // rawApps keeps its earlier contents.
        if (arguments != null)
            url = arguments.getString("URL");
        else
            url = AppConfig.appsUrl();
        AppListLoader appListLoader = new AppListLoader();
        appListLoader.execute(new String[]{url});

        return rootView;
    }

    /**
     * Orders AppInfo rows by their rank text parsed as an int, ascending: ranks "3" and "1" give 3
     * - 1 = 2, so the rank 1 row comes first. Only rows whose rank already passed Integer.valueOf
     * reach this sort.
     */
    public final class RankComparator implements Comparator {
        public final int compare(Object first, Object second) {
            int firstRank = Integer.parseInt(((AppInfo) first).getRank());
            int secondRank = Integer.parseInt(((AppInfo) second).getRank());
            return firstRank - secondRank;
        }
    }

    private final class PollTask extends AsyncTask<Void, Void, Void> {
        private PollTask() {
        }

        protected final Void doInBackground(Void... params) {
            return null;
        }

        protected final void onPostExecute(Void result) {
        }
    }

    final class AppListLoader extends AsyncTask {
        AppList result;
        /**
         * Built with getActivity() when the loader is constructed, so the loader must be created
         * while the fragment is attached.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        /**
         * fetchApps returns null on every path, so the result passed to onPostExecute carries no
         * data; the rows travel through the static rawApps.
         */
        protected final Object doInBackground(Object[] params) {
            return fetchApps((String[]) params);
        }

        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The Handler is created on the main thread here, so the rebuild runs after
            // onPostExecute returns, which is after the dialog dismissal below.
            new Handler().post(new Runnable() {
                public final void run() {
                    if (AppListFragment.rawApps != null) {
                        apps = new ArrayList<AppInfo>();
                        int i = 0;
                        while (i < AppListFragment.rawApps.size()) {
                            String row = AppListFragment.rawApps.get(i);
                            // The separator is a single control character with no regex meaning,
                            // so split cuts exactly at each separator. Fields 0 to 6 are read, and
                            // a row with fewer than seven fields throws
                            // ArrayIndexOutOfBoundsException. Example: A, pkg, icon, 2, true,
                            // free, text, 2 joined by the separator gives rank "2", enabled and
                            // free.
                            String[] fields = row.split(FIELD_SEPARATOR);
                            String name = fields[0];
                            String packageName = fields[1];
                            String iconUrl = fields[2];
                            String rank = fields[3];
                            String enabledText = fields[4];
                            String price = fields[5];
                            String description = fields[6];

                            // Only the exact lowercase texts "free" and "true" count; any other
                            // price is treated as paid, and any other flag skips the row.
                            boolean free = price.equals("free");
                            boolean enabled = enabledText.equals("true");
                            if (enabled) {
                                // Throws if the rank is not a number
                                Integer.valueOf(rank);
                                // The id is i + 1, the row's 1-based position in rawApps counting
                                // skipped rows: if row 0 is disabled, row 1 gets id 2 and no row
                                // gets id 1.
                                currentApp = new AppInfo(i + 1, name, packageName, iconUrl, description, rank, free, enabled);
                                apps.add(currentApp);
                            }
                            i++;
                        }
                        Collections.sort(apps, new RankComparator());
                        adapter = new CrossPromoAdapter(apps, getActivity());
                        appListView.setAdapter(adapter);
                    }
                }

                ;
            });
            // Dismissal errors, such as a dialog whose window is gone, are swallowed.
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (Exception e) {
                return;
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading Apps...");
            // The dialog is not shown while the activity is finishing, but the background step
            // still runs.
            if (!getActivity().isFinishing()) {
                try {
                    Window window = progressDialog.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.windowAnimations = R.style.dialog_animation;
                } catch (Exception e) {
                }
                this.progressDialog.show();
            }
        }

        /**
         * Runs on the loader's background thread. Only a 200 response is parsed; any other status,
         * or any exception before flattening, calls showFallback and leaves rawApps unchanged.
         * Returns null on every path.
         */
        private Void fetchApps(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    InputStream stream = httpResponse.getEntity().getContent();
                    try {
                        InputStreamReader reader = new InputStreamReader(stream);
                        // The date pattern only affects Date-typed fields of AppList.
                        Gson gson = new GsonBuilder().setDateFormat("M/d/yy hh:mm a").create();
                        AppList appList = gson.fromJson(reader, AppList.class);

                        // Stored in the field so the flattener thread can read it through
                        // AppListLoader.this.result.
                        result = appList;

                        // Flattens each entry into a row of separated fields. The loader waits for
                        // it, so onPostExecute reads the whole list.
                        Thread flattener = new Thread() {
                            public final void run() {
                                AppList appList = AppListLoader.this.result;
                                rawApps = new ArrayList<String>();
                                for (AppEntry appEntry : appList.entries) {
                                    // Each row has eight fields, with rank both fourth and last;
                                    // the rebuild reads only the first seven. A null name,
                                    // packageName, iconUrl, price, description or rank throws
                                    // inside this thread, which ends it with the rows added so
                                    // far, and join still returns.
                                    String lineEntry = appEntry.name.toString()
                                            + FIELD_SEPARATOR + appEntry.packageName.toString() + FIELD_SEPARATOR
                                            + appEntry.iconUrl.toString() + FIELD_SEPARATOR
                                            + appEntry.rank + FIELD_SEPARATOR
                                            + appEntry.enabled + FIELD_SEPARATOR
                                            + appEntry.price.toString() + FIELD_SEPARATOR
                                            + appEntry.description.toString() + FIELD_SEPARATOR
                                            + appEntry.rank.toString();
                                    AppListFragment.rawApps.add(lineEntry);
                                }
                            }
                        };
                        flattener.start();
                        flattener.join();
                    } catch (Exception e) {
                        showFallback();

                    } finally {
                        // Closed even when parsing fails; an exception from close reaches the
                        // outer catch.
                        stream.close();
                    }

                } else {
                    showFallback();
                }
            } catch (Exception e) {
                showFallback();

            }
            return null;
        }

        private void showFallback() {
            new Thread() {
                public final void run() {

                }

                ;
            }.start();

        }
    }

}
