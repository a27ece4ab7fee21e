/* Stand-in for Google Analytics' Tracker: keeps the last screen name and the hits sent, in memory only. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Keeps the hit, with the tracking id ("&tid") and the current screen name ("&cd") added. */
    public synchronized void send(Map<String, String> params) {
        // Only &tid and &cd are added; the library's Tracker also adds fields such as the client
        // id.
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }

    public String getScreenName() {
        return screenName;
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
