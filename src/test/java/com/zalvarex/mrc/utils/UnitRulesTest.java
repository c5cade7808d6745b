/*
 * Checks QuantityUtils and TimeUtils against exact expected values (a delta of 0, so each rounding
 * must give exactly the written float), and checks that SessionSummary.SortByTime puts the newest
 * timestamp first.
 */
package com.zalvarex.mrc.utils;

import com.zalvarex.mrc.models.SessionSummary;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The unit rules behind every figure the screens show.
 */
public class UnitRulesTest {

    @Test
    public void distancesRoundToTwoDecimalsInEitherUnit() {
        // 1234.5 m is 1.2345 km, rounded to 1.23; 5000 m divided by 1609.344 is about 3.107 miles,
        // rounded to 3.11.
        assertEquals(1.23f, QuantityUtils.convertToKilometres(1234.5f), 0f);
        assertEquals(1.0f, QuantityUtils.convertToMiles(1609.344f), 0f);
        assertEquals(3.11f, QuantityUtils.convertToMiles(5000f), 0f);
    }

    @Test
    public void speedsBecomePacesPerKilometreOrMile() {
        // 2.5 m/s takes 400 s per km, 6.667 minutes, giving 6.67; a mile takes 643.7 s, giving
        // 10.73; 5 min/km times 1.609344 gives 8.05.
        assertEquals(6.67f, QuantityUtils.convertToPaceMinPerKm(2.5f), 0f);
        assertEquals(10.73f, QuantityUtils.convertToPaceMinPerMi(2.5f), 0f);
        assertEquals(8.05f, QuantityUtils.minPerKmToMinPerMi(5f), 0f);
        assertEquals(9.0f, QuantityUtils.convertToKph(2.5f), 0f);
        assertEquals(5.59f, QuantityUtils.convertToMph(2.5f), 0f);
        // 5000 m over 1800000 ms, half an hour, is 10 kph.
        assertEquals(10f, QuantityUtils.calculateAverageSpeedKph(5000, 0, 1800000), 0f);
    }

    @Test
    public void paceNotationSplitsMinutesAndSeconds() {
        assertEquals("6:30", QuantityUtils.getPaceNotation(6.5f));
        // 0.0833 of a minute is 4.998 s, so the seconds round up to 05 rather than being cut to
        // 04.
        assertEquals("4:05", QuantityUtils.getPaceNotation(4.0833f));
    }

    @Test
    public void durationsDropLeadingZeroUnits() {
        assertEquals("5s", TimeUtils.millisToHm(5000));
        assertEquals("1m 5s", TimeUtils.millisToHm(65000));
        assertEquals("1h 2m 5s", TimeUtils.millisToHm(3725000));
        // 90061 s is 86400 + 3600 + 60 + 1, one of each unit.
        assertEquals("1d 1h 1m 1s", TimeUtils.millisToDaysHoursMinutesSeconds(90061000));
        // 360000000 ms is 100 hours, so the hour field is not wrapped at 24.
        assertEquals("100:00:00", TimeUtils.millisToHhMmSs(360000000));
    }

    @Test
    public void historyListsTheNewestRunFirst() {
        List<SessionSummary> sessions = new ArrayList<>();
        for (long timeStamp : new long[]{2000, 3000, 1000}) {
            SessionSummary summary = new SessionSummary();
            summary.setTimeStamp(timeStamp);
            sessions.add(summary);
        }
        Collections.sort(sessions, new SessionSummary.SortByTime());
        List<Long> order = new ArrayList<>();
        for (SessionSummary summary : sessions) {
            order.add(summary.getTimeStamp());
        }
        assertEquals(Arrays.asList(3000L, 2000L, 1000L), order);
    }
}
