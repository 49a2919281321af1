// Stand-in for Google Analytics' Tracker (play-services-analytics can't be had here): it only
// logs each hit with android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {
    private final String trackingId;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(String hitType, String category, String label) {
        Log.i("Analytics", trackingId + " " + hitType + " " + category + ": " + label);
    }
}
