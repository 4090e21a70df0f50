/*
 * Builds the pages of a setup flow: the position argument picks the layout, and page3 keeps its
 * view in the static pageView. Page4's start button reads the check box and three radio groups on
 * that page3 view, saves them to the default shared preferences, closes the activity and opens
 * MainActivity. A page3 instance must have created its view, and not yet destroyed it, before
 * start is tapped, since the handler reads through pageView.
 */
package com.priratec.global.prayertimes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

public final class SettingsPageFragment extends Fragment {
    /**
     * Shared across instances so the page4 instance can reach the controls laid out on page3.
     */
    private static View pageView;
    int position;
    private Button startButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Defaults to 1, the page3 layout, when no arguments are set.
        position = getArguments() != null ? getArguments().getInt("position") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.page1;
        // Position 1 gives page3, 2 gives page4, and any other value, such as 0, keeps page1.
        switch (position) {
            case 1:
                layoutId = R.layout.page3;
                break;
            case 2:
                layoutId = R.layout.page4;
                break;
        }
        View view = inflater.inflate(layoutId, container, false);
        if (layoutId == R.layout.page3) {
            pageView = view;
        }
        if (layoutId == R.layout.page4) {
            startButton = (Button) view.findViewById(R.id.start);
            startButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    CheckBox recurringCheck = (CheckBox) pageView.findViewById(R.id.chkrepeatalarm);
                    editor.putBoolean(getString(R.string.pref_recurring_alarm), recurringCheck.isChecked());
                    // Each group needs a checked button: with none, getCheckedRadioButtonId
                    // returns -1, the lookup finds no view, and reading its text throws.
                    int selectedRadio = ((RadioGroup) pageView.findViewById(R.id.radioUnitsGroup)).getCheckedRadioButtonId();
                    RadioButton radio = (RadioButton) pageView.findViewById(selectedRadio);
                    // Saves the button's label text itself as the preference value.
                    editor.putString(getString(R.string.pref_units), radio.getText().toString());
                    int selectedTimeRadio = ((RadioGroup) pageView.findViewById(R.id.radioTimeGroup)).getCheckedRadioButtonId();
                    RadioButton timeRadio = (RadioButton) pageView.findViewById(selectedTimeRadio);
                    // Any label other than time_twentyfour_hour is saved as the 12-hour value.
                    boolean by24 = timeRadio.getText().toString().equals(getString(R.string.time_twentyfour_hour));
                    if (by24)
                        editor.putString(getString(R.string.pref_time_units), getString(R.string.time_twentyfour));
                    else
                        editor.putString(getString(R.string.pref_time_units), getString(R.string.time_twelve));

                    int selectedTravelRadio = ((RadioGroup) pageView.findViewById(R.id.radioTravelGroup)).getCheckedRadioButtonId();
                    RadioButton travelRadio = (RadioButton) pageView.findViewById(selectedTravelRadio);
                    editor.putString(getString(R.string.pref_travelmode), travelRadio.getText().toString().toLowerCase());
                    // All four values are committed together; apply writes them to disk
                    // asynchronously.
                    editor.apply();

                    getActivity().finish();
                    Intent prayerIntent = new Intent(getActivity(), MainActivity.class);

                    startActivity(prayerIntent);
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the page3 view go with its screen.
        if (pageView == getView()) {
            pageView = null;
        }
    }
}
