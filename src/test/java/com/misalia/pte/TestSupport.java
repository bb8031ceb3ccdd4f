package com.misalia.pte;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misalia.pte.net.RequestFactory;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Starts the app as its launcher does, with the data server on a closed local port. */
final class TestSupport {

    private TestSupport() {
    }

    static MainPSEActivity start() {
        RequestFactory.SERVER_URL = "http://127.0.0.1:1/";
        RequestFactory.GET_VERSIONS = RequestFactory.SERVER_URL + "versions.json";
        MainPSEActivity activity = Robolectric.buildActivity(MainPSEActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (activity.getCurrentFragment() == null && System.currentTimeMillis() < end) {
            idle(100);
            sleep(20);
        }
        idle(2000);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
