/*
 * Formats millisecond values as text. Elapsed times become compact "h m s" text,
 * days-hours-minutes-seconds, or zero-padded HH:MM:SS. Epoch timestamps become a date, a time or
 * both, in the default locale and time zone. Each SimpleDateFormat is created inside its own
 * method call, so no formatter instance is shared between calls.
 */
package com.zalvarex.mrc.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    private TimeUtils() {

    }

    public static String millisToHm(long millis) {
        // Hours are not wrapped into days, while minutes and seconds are taken modulo 60. For
        // example, 3725000 ms gives 1 h, 2 min and 5 s.
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS
                .toMinutes(1);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES
                .toSeconds(1);

        // Leading zero units are dropped: 45000 ms prints "45s", and 125000 ms prints "2m 5s".
        if (hours == 0) {
            if (minutes == 0) {
                return String.format(Locale.getDefault(), "%ds", seconds);
            } else {
                return String.format(Locale.getDefault(), "%dm %ds", minutes, seconds);
            }
        } else {
            return String.format(Locale.getDefault(), "%dh %dm %ds", hours, minutes, seconds);
        }
    }


    public static String millisToDateTime(long millis) {
        // Uses a 12-hour clock ("hh") with an AM/PM marker ("a"), after the abbreviated weekday
        // and the date.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy, hh:mm a", Locale.getDefault());
        // The long is boxed to a Long, which DateFormat.format accepts as milliseconds since the
        // epoch.
        return sdf.format(millis);
    }

    public static String millisToDate(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        return sdf.format(millis);
    }

    public static String millisToTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return sdf.format(millis);
    }

    public static String millisToDaysHoursMinutesSeconds(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        // Every unit is always printed, including zeros. For example, 90061000 ms gives 90061 s,
        // 1501 min, 25 h and 1 d, which prints as "1d 1h 1m 1s".
        return days + "d " + (hours % 24) + "h " + (minutes % 60) + "m " + (seconds % 60) + "s";
    }

    public static String millisToHhMmSs(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS
                .toMinutes(1);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES
                .toSeconds(1);

        // Each field is padded to at least two digits, and hours are not capped. For example,
        // 3725000 ms prints "01:02:05".
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
