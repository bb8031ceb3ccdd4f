// Stand-in for the Google Analytics service library (not served by any registry as a jar).
// Only the members the app calls. It sends nothing: each screen hit is written to the log,
// unless the app has opted out.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private boolean appOptOut;
    private final List<Map<String, String>> pending = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
        if (optOut) {
            pending.clear();
        }
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    void queue(Map<String, String> hit) {
        if (!appOptOut) {
            pending.add(hit);
        }
    }

    public void dispatchLocalHits() {
        for (Map<String, String> hit : pending) {
            Log.i(TAG, "screen " + hit);
        }
        pending.clear();
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
