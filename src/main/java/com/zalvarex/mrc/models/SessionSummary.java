package com.zalvarex.mrc.models;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Figures of one run: time stamp and duration in milliseconds, distance in metres, speeds in m/s
 * and paces in minutes per kilometre. Serializable because the summary screen receives it as an
 * intent extra.
 */
public class SessionSummary implements Serializable {

    private long timeStamp;

    private long duration;

    private float distance;

    private float averageSpeed;

    private float topSpeed;

    private float averagePace;

    private float fastestPace;


    public SessionSummary() {
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public float getTopSpeed() {
        return topSpeed;
    }

    public void setTopSpeed(float topSpeed) {
        this.topSpeed = topSpeed;
    }

    public float getAveragePace() {
        return averagePace;
    }

    public void setAveragePace(float averagePace) {
        this.averagePace = averagePace;
    }

    public float getFastestPace() {
        return fastestPace;
    }

    public void setFastestPace(float fastestPace) {
        this.fastestPace = fastestPace;
    }

    /**
     * Newest first, so the history reads top-down from the latest run.
     */
    public static class SortByTime implements Comparator<SessionSummary> {

        @Override
        public int compare(SessionSummary o1, SessionSummary o2) {
            return Long.compare(o2.getTimeStamp(), o1.getTimeStamp());
        }
    }
}
