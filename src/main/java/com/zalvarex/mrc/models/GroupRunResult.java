/*
 * Holds one participant's figures for a group run as a mutable bean: name, photo link, average and
 * fastest pace, average speed, distance and duration. Three nested comparators order results
 * ascending by duration, fastest pace or average pace. Because a lower pace means a quicker
 * runner, the pace comparators put the quickest runner first. None of the comparators breaks ties,
 * so equal values keep whatever order the sort algorithm gives them.
 */
package com.zalvarex.mrc.models;

import java.util.Comparator;

public class GroupRunResult {

    private String name;

    private String photoUrl;

    private float averagePace;

    private float averageSpeed;

    private float distance;

    /**
     * The only long field, so it is the only one compared with integer arithmetic instead of
     * Float.compare.
     */
    private long duration;

    private float fastestPace;


    /**
     * Leaves both strings null and every numeric field zero until the setters fill them.
     */
    public GroupRunResult() {
    }

    public GroupRunResult(String name, String photoUrl, float averagePace, float averageSpeed, float distance, long duration, float fastestPace) {
        this.name = name;
        this.photoUrl = photoUrl;
        this.averagePace = averagePace;
        this.averageSpeed = averageSpeed;
        this.distance = distance;
        this.duration = duration;
        this.fastestPace = fastestPace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public float getAveragePace() {
        return averagePace;
    }

    public void setAveragePace(float averagePace) {
        this.averagePace = averagePace;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getFastestPace() {
        return fastestPace;
    }

    public void setFastestPace(float fastestPace) {
        this.fastestPace = fastestPace;
    }

    public static class SortByDuration implements Comparator<GroupRunResult> {

        @Override
        public int compare(GroupRunResult o1, GroupRunResult o2) {
            // Only the sign of the difference matters, and it gives ascending order: durations
            // 1200 and 1500 give -300, so the shorter run sorts first.
            return (int) (o1.getDuration() - o2.getDuration());
        }
    }

    public static class SortByFastestPace implements Comparator<GroupRunResult> {

        @Override
        public int compare(GroupRunResult o1, GroupRunResult o2) {
            // Float.compare orders by value, ascending, and also gives NaN and -0.0f a fixed
            // place.
            return Float.compare(o1.getFastestPace(), o2.getFastestPace());
        }
    }

    public static class SortByAveragePace implements Comparator<GroupRunResult> {

        @Override
        public int compare(GroupRunResult o1, GroupRunResult o2) {
            // Lowest average pace first, with the same Float.compare rules as the fastest-pace
            // comparator.
            return Float.compare(o1.getAveragePace(), o2.getAveragePace());
        }
    }
}
