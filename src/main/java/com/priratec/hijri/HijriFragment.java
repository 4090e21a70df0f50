/*
 * Shows a Gregorian date and its Hijri equivalent in two text views, and lets the user pick either
 * date in a dialog to see the other. Touching the Gregorian view opens a DatePickerDialog seeded
 * from gregorianDate; its callback shows the pick, shifts it by the saved day offset in
 * updateDates and writes the Hijri text. Touching the Hijri view opens a Hijri picker seeded from
 * hijriDate; its callback stores the pick and shows the matching Gregorian date. Both callbacks
 * then call showInterstitial. The views are reset to today in onCreateView and again on every
 * onResume.
 */
package com.priratec.hijri;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.priratec.navigation.PreferenceHelper;
import com.priratec.navigation.AppConfig;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tutorial.intro.overlay.style.FocusShape;
import tutorial.intro.overlay.style.OverlayGravity;
import tutorial.intro.overlay.view.IntroView;
import widget.hijri.picker.HijriDatePicker;
import widget.hijri.picker.HijriDatePickerDialog;

public final class HijriFragment extends Fragment {

    // class variables
    public static int[] hijriDate = new int[3];
    /**
     * Both static arrays hold day, month, year at indexes 0, 1, 2 and outlive the fragment
     * instance; this one stores the zero-based Calendar month that DatePickerDialog expects, while
     * hijriDate is written only by the Hijri picker callback.
     */
    public static int[] gregorianDate = new int[3];
    SimpleDateFormat dateFormat;
    TextView gregorianDateView;
    TextView hijriDateView;
    private int adCounter = -1;// counts calls so the interstitial is shown on every second one
    private InterstitialAd interstitialAd;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view lookups, listeners and ad below all depend on this layout defining the
        // gregdatetv and tv ids.
        final View rootView = inflater.inflate(R.layout.hijri_fragment, container, false);

        gregorianDateView = (TextView) rootView.findViewById(R.id.gregdatetv);
        hijriDateView = (TextView) rootView.findViewById(R.id.tv);


        Calendar calendar = Calendar.getInstance();


        //set listeners
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Rebuilt on each pick, so the text follows the default locale in force at that
                // moment.
                dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());

                // The calendar starts from the current instant, so only year, month and day are
                // replaced and the time of day stays as it is.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String formattedDate = dateFormat.format(calendar.getTime());

                gregorianDateView.setText(formattedDate);

                // updateDates shifts this calendar by the offset, so the Gregorian text shows the
                // unshifted pick while gregorianDate and the Hijri text use the shifted day; for
                // example, picking day 10 with offset "1" shows day 10 and stores 11.
                updateDates(calendar);

                showInterstitial();


            }

        };

        final HijriDatePickerDialog.OnDateSetListener hijriDateSetListener = new HijriDatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(int year, int monthOfYear, int dayOfMonth) {

                // The picker's month is zero-based, so one is added for display only; hijriDate
                // and GregorianConverter receive it unchanged.
                hijriDateView.setText(HijriConverter.formatHijri(dayOfMonth, monthOfYear + 1, year));
                // get days from manually enter.
                String pref = PreferenceHelper.getString("prefManu", "0");
                int dayOffset = Integer.parseInt(pref);

                // re-set date
                hijriDate[0] = dayOfMonth;
                hijriDate[1] = monthOfYear;
                hijriDate[2] = year;

                // set gregorian date
                gregorianDateView.setText(GregorianConverter.fromHijri(year, monthOfYear, dayOfMonth));
                showInterstitial();


            }

        };

        gregorianDate[0] = calendar.get(Calendar.DAY_OF_MONTH);
        gregorianDate[1] = calendar.get(Calendar.MONTH);
        gregorianDate[2] = calendar.get(Calendar.YEAR);

        // Text size scales with screen density, so a density of 2.0 gives a size of 20.
        hijriDateView.setTextSize(getResources().getDisplayMetrics().density* 10);

        gregorianDateView.setTextSize(getResources().getDisplayMetrics().density* 10);

        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bebas.ttf");

       hijriDateView.setTypeface(typeface);
        gregorianDateView.setTypeface(typeface);

        gregorianDateView.setTextColor(Color.parseColor("#2f1000"));
        hijriDateView.setTextColor(Color.parseColor("#2f1000"));


        gregorianDateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // Only the finger-up event opens the dialog, and returning true consumes every
                // touch event on the view.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DatePickerDialog dpd = new DatePickerDialog(getActivity(), dateSetListener,
                            gregorianDate[2], gregorianDate[1], gregorianDate[0]);

                    dpd.show();
                }
                return true;
            }
        });


        hijriDateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Opens at the last stored Hijri pick, with the month passed back zero-based
                    // just as it was received.
                    new HijriDatePicker.Builder(getContext())
                            .setOnDateSetListener(hijriDateSetListener)

                            .setDefaultTheme()
                            .setDefaultRange()
                            .setLanguage(HijriDatePicker.Language.English)
                            .setCalendarType(HijriDatePicker.CalendarType.Hijri)
                            .setDate(hijriDate[0], hijriDate[1], hijriDate[2])

                            .show();


                }

                return true;
            }
        });



        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());


        // Loaded once here; showInterstitial requests the next ad only after one has been shown.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        interstitialAd.loadAd(AppConfig.adRequest());

        // Must run after dateFormat and both views are set, since refreshDate uses all three.
        refreshDate();
        // Any exception while building or showing the intro overlay is ignored, so the view is
        // still returned.
        try {
            new IntroView.Builder(getActivity())
                    .setAnimated(true)
                    .setGravity(OverlayGravity.CENTER)
                    .setFocusShape(FocusShape.NORMAL)
                    .setDelay(200)
                    .dismissOnTouch()
                    .setTargetClickable(false)
                    .setText(getString(R.string.intro_hijri))
                    .setTarget(gregorianDateView)
                    .setUsageKey(getString(R.string.intro_hijri_key))
                    .show();

        } catch (Exception e) {

        }

        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    public final void showInterstitial() {
        // adCounter starts at -1, so the first call only brings it to 0. A call that brings it to
        // 1 shows the ad if loaded and resets the counter to 0 either way.
        adCounter++;
        // Because the reset goes to 0 rather than -1, every call after the first reaches 1 again,
        // so from the second pick on, each pick shows an ad whenever one is loaded.
        if (adCounter == 1) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.loadAd(AppConfig.adRequest());
            }
            adCounter = 0;

        }

    }

    /**
     * Reads the day offset saved under "prefManu" (default "0") and mutates the given calendar; a
     * non-numeric value makes parseInt throw. With an offset of -1 on day 1 of a month, the
     * calendar rolls to the last day of the previous month, and the month and year fields follow.
     */
    public final void updateDates(Calendar calendar) {
        String pref = PreferenceHelper.getString("prefManu", "0");
        int dayOffset = Integer.parseInt(pref);

        calendar.add(Calendar.DATE, dayOffset);

        gregorianDate[0] = calendar.get(Calendar.DATE);
        gregorianDate[1] = calendar.get(Calendar.MONTH);
        gregorianDate[2] = calendar.get(Calendar.YEAR);

        hijriDateView.setText(HijriConverter.fromGregorian(calendar));
    }

    /**
     * Shows today unshifted in the Gregorian view and passes a fresh calendar to updateDates, so
     * the Hijri text reflects any offset change made meanwhile.
     */
    private void refreshDate() {

        Date today = new Date();
        String formattedDate = dateFormat.format(today);

        gregorianDateView.setText(formattedDate);
        updateDates(Calendar.getInstance());
    }

    @Override
    public final void onResume() {
        // Refreshing here also replaces any date the user picked earlier with today's.
        super.onResume();

        refreshDate();
    }

}
