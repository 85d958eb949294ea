/*
 * Copies a GregorianCalendar's instant into an ICU calendar for the fa_IR locale with the Persian
 * calendar, and reads the month, day and weekday name from it.
 */
package persian;

import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.GregorianCalendar;

/**
 * A Gregorian date read in the Persian (Solar Hijri) calendar.
 */
public class PersianDate {
    private static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");
    private final Calendar calendar = Calendar.getInstance(PERSIAN);

    public PersianDate(GregorianCalendar date) {
        calendar.setTimeInMillis(date.getTimeInMillis());
    }

    // 1 = Farvardin ... 12 = Esfand
    public int getMonth() {
        // ICU counts months from zero.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getDayName() {
        // "EEEE" gives the full weekday name in the Persian locale; setCalendar makes the
        // formatter use this calendar.
        SimpleDateFormat format = new SimpleDateFormat("EEEE", PERSIAN);
        format.setCalendar(calendar);
        return format.format(calendar.getTime());
    }
}
