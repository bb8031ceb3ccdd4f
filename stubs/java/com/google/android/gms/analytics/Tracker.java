// Stand-in for the Google Analytics tracker: hands each hit, with the screen and app set on it,
// to its GoogleAnalytics stand-in, which logs it unless the app has opted out.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void setAppName(String appName) {
        fields.put("an", appName);
    }

    public void setAppVersion(String appVersion) {
        fields.put("av", appVersion);
    }

    public void setScreenName(String screenName) {
        fields.put("cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        analytics.queue(all);
    }
}
