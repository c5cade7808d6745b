/*
 * Keeps one runner's accumulated leaderboard totals: distance, time, number of runs and top speed,
 * along with a name and photo link. The name and photo link have no setters, so only the full
 * constructor can give them values, while the four totals stay mutable. Each of the four nested
 * comparators passes o2 before o1, so sorting with any of them gives descending order with the
 * leader first.
 */
package com.zalvarex.mrc.models;

import java.util.Comparator;

public class LeaderboardPosition {

    private String name;

    private String photoUrl;

    private float totalDistance;

    /**
     * Total time is a long, so its comparator uses Long.compare rather than Float.compare.
     */
    private long totalTime;

    private int totalNumberOfRuns;

    private float topSpeed;


    /**
     * Name and photoUrl stay null on objects built this way, because nothing else can set them.
     */
    public LeaderboardPosition() {
    }

    public LeaderboardPosition(String name, String photoUrl, float totalDistance, long totalTime, int totalNumberOfRuns, float topSpeed) {
        this.name = name;
        this.photoUrl = photoUrl;
        this.totalDistance = totalDistance;
        this.totalTime = totalTime;
        this.totalNumberOfRuns = totalNumberOfRuns;
        this.topSpeed = topSpeed;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getTotalNumberOfRuns() {
        return totalNumberOfRuns;
    }

    public void setTotalNumberOfRuns(int totalNumberOfRuns) {
        this.totalNumberOfRuns = totalNumberOfRuns;
    }

    public float getTopSpeed() {
        return topSpeed;
    }

    public void setTopSpeed(float topSpeed) {
        this.topSpeed = topSpeed;
    }

    /**
     * Lists every field and quotes the two strings, so a null name prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "LeaderboardPosition{" +
                "name='" + name + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", totalDistance=" + totalDistance +
                ", totalTime=" + totalTime +
                ", totalNumberOfRuns=" + totalNumberOfRuns +
                ", topSpeed=" + topSpeed +
                '}';
    }

    public static class SortByDistance implements Comparator<LeaderboardPosition> {

        @Override
        public int compare(LeaderboardPosition o1, LeaderboardPosition o2) {
            // The arguments are swapped so that larger totals come first. With totals 8.0 and
            // 12.5, compare(8.0 entry, 12.5 entry) returns Float.compare(12.5, 8.0). That value is
            // positive, so the 12.5 runner is placed ahead.
            return Float.compare(o2.getTotalDistance(), o1.getTotalDistance());
        }
    }

    public static class SortByTime implements Comparator<LeaderboardPosition> {

        @Override
        public int compare(LeaderboardPosition o1, LeaderboardPosition o2) {
            // Longest accumulated time first, using the same reversed argument order.
            return Long.compare(o2.getTotalTime(), o1.getTotalTime());
        }
    }

    public static class SortByTopSpeed implements Comparator<LeaderboardPosition> {

        @Override
        public int compare(LeaderboardPosition o1, LeaderboardPosition o2) {
            // Highest top speed first, using the same reversed argument order.
            return Float.compare(o2.getTopSpeed(), o1.getTopSpeed());
        }
    }

    public static class SortByNumberOfRuns implements Comparator<LeaderboardPosition> {

        @Override
        public int compare(LeaderboardPosition o1, LeaderboardPosition o2) {
            // Most runs first. Integer.compare is used here, so large counts cannot wrap around.
            return Integer.compare(o2.getTotalNumberOfRuns(), o1.getTotalNumberOfRuns());
        }
    }
}
