/*
 * Converts run measurements between units and formats a decimal pace as minutes and seconds. It
 * turns metres into kilometres or miles, and metres per second into pace or speed. It also turns
 * pace per kilometre into pace per mile. Every numeric method rounds to two decimals: it scales by
 * 100 in double, rounds to a long, divides back and narrows the result to float. The private
 * constructor prevents instances.
 */
package com.zalvarex.mrc.utils;

import java.util.Locale;

public class QuantityUtils {

    private QuantityUtils() {

    }

    public static float convertToKilometres(float distanceMetres) {
        float distanceKm = (distanceMetres / 1000.0f);
        // Example: 5234 m gives 5.234 km, which scales to 523.4, rounds to 523 and returns 5.23.
        return (float) (Math.round(distanceKm * 100.00) / 100.00);
    }

    public static float convertToMiles(float distanceMetres) {
        float distanceMi = distanceMetres * 0.000621371f;
        return (float) (Math.round(distanceMi * 100.00) / 100.00);
    }

    public static float convertToPaceMinPerKm(float averageSpeedMpS) {
        // Speed is first turned into kilometres per minute, and its reciprocal is minutes per
        // kilometre. For example, 2.5 m/s gives 0.15 km/min, which gives 6.67 min/km.
        float paceMinPerKm = 1f / ((averageSpeedMpS * 60f / 1000f));
        return (float) (Math.round(paceMinPerKm * 100.00) / 100.00);
    }

    public static float convertToPaceMinPerMi(float averageSpeedMpS) {
        float paceMinPerMi = 1f / (averageSpeedMpS * 0.000621371f * 60f);
        return (float) (Math.round(paceMinPerMi * 100.00) / 100.00);
    }

    public static float calculateAverageSpeedKph(float totalDistance, long startTime, long endTime) {
        // Distance is in metres and the two times are in milliseconds. For example, 10000 m
        // between 0 and 3600000 ms is 10 km over 1 h, which returns 10.0.
        float avgSpeedKph = (totalDistance / 1000) / (((float) (endTime - startTime) / 1000) / 3600);
        return (float) (Math.round(avgSpeedKph * 100.00) / 100.00);
    }

    public static float convertToKph(float speedMpS) {
        // The 3.6 literal is a double, so this product is computed in double. For example, 2.5 m/s
        // gives 9.0 km/h.
        double speedKph = speedMpS * 3.6;
        return (float) (Math.round(speedKph * 100.00) / 100.00);
    }

    public static float convertToMph(float speedMpS) {
        // Metres per second times miles per metre times seconds per hour. For example, 2.5 m/s
        // gives about 5.59 mph.
        float speedMph = speedMpS * 0.000621371f * 3600f;
        return (float) (Math.round(speedMph * 100.00) / 100.00);
    }

    public static float minPerKmToMinPerMi(float paceMinPerKm) {
        // Dividing by miles per kilometre makes the pace per mile larger. For example, 6.0 min/km
        // gives 9.656, which rounds to 9.66 min/mi.
        float minPerMi = paceMinPerKm / 0.621371f;
        return (float) (Math.round(minPerMi * 100.00) / 100.00);
    }

    public static String getPaceNotation(float pace) {
        int minutes = (int) pace;
        // The fractional part becomes seconds. For example, 6.67 gives 6 minutes and round(40.2) =
        // 40 seconds, so the result is "6:40".
        int seconds = Math.round((pace - minutes) * 60);
        return minutes + ":" + String.format(Locale.getDefault(), "%02d", seconds);
    }
}
