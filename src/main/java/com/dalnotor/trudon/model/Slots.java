/*
 * Pairs the text shown for a booking slot with its start time. Both are fixed at construction, and
 * there are no setters.
 */
package com.dalnotor.trudon.model;

/**
 * One time slot of a booking day, per instance: the text shown and its start time.
 */
public class Slots {
    private String timesdisplay;
    private String starttime;

    public Slots(String timesdisplay, String starttime) {
        this.timesdisplay = timesdisplay;
        this.starttime = starttime;
    }

    public String getTimesdisplay() {
        return timesdisplay;
    }

    public String getStarttime() {
        return starttime;
    }
}
