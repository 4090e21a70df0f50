// Stand-in for the Hijri picker library's entry point: builds and shows the dialog.
package widget.hijri.picker;

import android.content.Context;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;

public class HijriDatePicker {
    public enum Language { English, Arabic }

    public enum CalendarType { Hijri, Gregorian }

    // Theme, range, language and calendar type are accepted; the dialog is English Hijri.
    public static class Builder {
        private final Context context;
        private HijriDatePickerDialog.OnDateSetListener listener;
        private int day, month, year;

        public Builder(Context context) { this.context = context; }

        public Builder setOnDateSetListener(HijriDatePickerDialog.OnDateSetListener l) {
            listener = l;
            return this;
        }

        public Builder setDefaultTheme() { return this; }

        public Builder setDefaultRange() { return this; }

        public Builder setLanguage(Language language) { return this; }

        public Builder setCalendarType(CalendarType type) { return this; }

        // month is 0-based; year 0 means nothing picked yet, so the dialog opens on today.
        public Builder setDate(int day, int month, int year) {
            this.day = day;
            this.month = month;
            this.year = year;
            return this;
        }

        public HijriDatePickerDialog show() {
            HijrahDate t = HijrahDate.now();
            HijriDatePickerDialog dialog = year != 0
                    ? new HijriDatePickerDialog(context, listener, year, month, day)
                    : new HijriDatePickerDialog(context, listener, t.get(ChronoField.YEAR),
                            t.get(ChronoField.MONTH_OF_YEAR) - 1, t.get(ChronoField.DAY_OF_MONTH));
            dialog.show();
            return dialog;
        }
    }
}
