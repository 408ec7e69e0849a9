// Stand-in for PersianDate (samanzamani): not the real library, which no registry here serves.
// Converts a moment (default time zone) to its Jalali (Solar Hijri) date and time of day.
package saman.zamani.persiandate;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PersianDate {
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final String[] DAY_NAMES = {"شنبه", "یک\u200cشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه",
            "پنج\u200cشنبه", "جمعه"};
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    int shYear, shMonth, shDay, hour, minute, second;
    private final int dayOfWeek;

    public PersianDate(Long timeInMilliSecond) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(timeInMilliSecond);
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        // days since the Jalali epoch, in 33-year (12053-day) and 4-year (1461-day) cycles
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + DAYS_BEFORE_MONTH[gm - 1];
        shYear = -1595 + 33 * (days / 12053);
        days %= 12053;
        shYear += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            shYear += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        shMonth = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        shDay = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK) % 7;
    }

    String monthName() {
        return MONTH_NAMES[shMonth - 1];
    }

    /** Week starts on Saturday. */
    String dayName() {
        return DAY_NAMES[dayOfWeek];
    }
}
