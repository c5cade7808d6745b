package com.zalvarex.mrc.models;

import java.io.Serializable;

/**
 * One group run card under "group_runs/group_run_card". Serializable because the edit screen
 * receives it as an intent extra; the stored keys started and completed are written on their own
 * by the upcoming tab.
 */
public class GroupRun implements Serializable {

    private String venue;

    private String startingPlace;

    private String endingPlace;

    /**
     * Epoch milliseconds.
     */
    private long startTime;

    private boolean started;

    private boolean completed;


    public GroupRun() {
    }

    public GroupRun(String venue, String startingPlace, String endingPlace, long startTime) {
        this.venue = venue;
        this.startingPlace = startingPlace;
        this.endingPlace = endingPlace;
        this.startTime = startTime;
    }

    public String getVenue() {
        return venue;
    }

    public String getStartingPlace() {
        return startingPlace;
    }

    public String getEndingPlace() {
        return endingPlace;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isCompleted() {
        return completed;
    }
}
