/*
 * Application subclass that serves as the shared hub for the app's screens. It builds and caches
 * one Google Analytics tracker, records screen views and lazily creates a Volley request queue. It
 * also caches four parsers built from JSON assets. Activities reach it through fromActivity,
 * fromApplication and fromContext, which return null when the context is null or the application
 * is of another type, and the static parser getters pass that null on. Each parser getter rebuilds
 * its parser whenever MainPSEActivity.getLanguage() differs from the language the cached parser
 * reports, so a language switch takes effect on the next call.
 */
package com.misalia.pte;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.misalia.pte.Parser.ComeToMerckParser;
import com.misalia.pte.Parser.GlossaryParser;
import com.misalia.pte.Parser.ImprintParser;
import com.misalia.pte.Parser.PseElementParser;

import de.quararo.pte.R;

public class PSEApplication extends Application {

    /**
     * Screen names meant for trackScreen; the string itself is sent as the screen name, so
     * changing a value changes what analytics records for that screen.
     */
    public static final String TRACK_HOME = "Home";
    public static final String TRACK_TERMS_CONDITIONS =
        "Terms & Conditions";
    public static final String TRACK_ELEMENTDETAILS =
        "Elementdetails";
    public static final String TRACK_SETUP = "Setup";
    public static final String TRACK_MOLAR_MASS_CALC =
        "Molar mass calc";
    public static final String TRACK_GLOSSARY = "Glossary";
    public static final String TRACK_ELECTRONEGATIVITY_PAULING =
        "Electronegativity (Pauling)";
    public static final String TRACK_ELECTRONEGATIVITY_ROCHOW =
        "Electronegativity (Rochow)";
    public static final String TRACK_CLASSIFICATIONS =
        "Classifications";
    public static final String TRACK_DISCOVERY = "Discovery";
    public static final String TRACK_DISCOVERER = "Discoverer";
    public static final String TRACK_YEAR_OF_DISCOVERY =
        "Year of discovery";
    public static final String TRACK_IONISATION_ENERGY =
        "Ionisation energy";
    public static final String TRACK_RELATIVE_ATOMIC_MASS =
        "Relative atomic mass";
    public static final String TRACK_ATOMIC_RADIUS =
        "Atomic Radius";
    public static final String TRACK_ATOMIC_RADIUS_GRAPH =
        "Atomic Radius Graph";
    public static final String TRACK_AGGREGATE_STATE =
        "Aggregate state";
    public static final String TRACK_RECOMMEND = "Recommend";
    public static final String TRACK_COME2MERCK = "come2merck";
    public static final String TRACK_ELEMENT_LIST =
        "Element list";
    public static final String TRACK_PROPERTIES_LIST =
        "Properties list";
    /**
     * Built once by getTracker and then reused; analytics is shared with trackScreen, setOptOut
     * and enableAnalytics, and whichever of getTracker or enableAnalytics runs first creates it.
     */
    private Tracker mTracker;
    private GoogleAnalytics analytics;

    /**
     * Last name sent by trackScreen, kept so that repeated calls for the same screen send no
     * further hits.
     */
    private String lastScreen;

    /**
     * Cached parsers; each one is replaced when the current language no longer equals its
     * getLanguage().
     */
    private PseElementParser pseElementParser;
    private GlossaryParser glossaryParser;
    /**
     * Created on the first enqueRequest and shared by every request after that.
     */
    private RequestQueue queue;
    private ImprintParser imprintParser;
    private ComeToMerckParser come2merckParser;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * 
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            if (analytics == null)
                analytics =
                    GoogleAnalytics.getInstance(this);
            // Set only when the tracker is first built, not on later calls.
            analytics.setLocalDispatchPeriod(30);
            mTracker =
                analytics.newTracker(R.xml.tracker);
        }
        // The opt-out flag, app name and version are applied again on every call, so a change to
        // the enable_tracking preference takes effect at the next tracked screen; a missing
        // preference counts as true, which means opt-out is false.
        setOptOut(!PreferenceManager
            .getDefaultSharedPreferences(
                getApplicationContext()).getBoolean(
                "enable_tracking", true));

        mTracker.setAppName(getResources().getString(
            R.string.app_name));

        // The version reported with hits is the installed package's versionName.
        PackageInfo info = null;
        try {
            info = getPackageManager()
                .getPackageInfo(getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTracker.setAppVersion(info.versionName);

        return mTracker;
    }

    public static PSEApplication fromActivity(
        Activity activity) {
        // A null activity gives null; otherwise the result depends only on the activity's
        // Application.
        return activity != null ? fromApplication(activity
            .getApplication()) : null;
    }

    public static PSEApplication fromApplication(
        Application application) {
        return application instanceof PSEApplication ? (PSEApplication) application
            : null;
    }

    public void trackScreen(String screenName) {
        // A hit is sent only when the screen changes: calling Home twice in a row sends one view,
        // while Home, Glossary, Home sends three.
        if (lastScreen == null
            || !lastScreen.equals(screenName)) {
            lastScreen = screenName;
            // getTracker must run before dispatchLocalHits below, because it is what creates
            // analytics when it is still null.
            Tracker tracker = getTracker();
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
            // Pushes the queued hit out now instead of waiting for the dispatch period.
            analytics.dispatchLocalHits();
        }
    }

    /**
     * Expects analytics to have been created already by getTracker or enableAnalytics.
     */
    public void setOptOut(boolean optOut) {
        analytics.setAppOptOut(optOut);

    }

    public void enableAnalytics(Activity activity,
        boolean enableAnalytics) {
        if (analytics == null) {
            analytics = GoogleAnalytics.getInstance(this);
        }

        // When false, an "Exit" view is tracked first; lastScreen becomes "Exit", so the next real
        // screen is sent again even if it equals the one shown before.
        if (enableAnalytics) {
            analytics.reportActivityStart(activity);
        } else {
            trackScreen("Exit");
            analytics.reportActivityStop(activity);
        }

    }

    public void enqueRequest(
        JsonObjectRequest request) {
        // The queue is built on this Application, not on an activity, so it is shared by all
        // callers.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        queue.add(request);
    }

    public static PseElementParser getPseElementParser(
        Activity activity) {
        PSEApplication application =
            PSEApplication.fromActivity(activity);
        if (application != null) {
            return application.getPseElementParser();
        }
        return null;
    }

    /**
     * @return the pseElementParser
     */

    public PseElementParser getPseElementParser() {
        // Rebuilt when nothing is cached or the language changed. For example, a cached parser
        // that reports "en" while getLanguage() now returns "de" is replaced by a new one read
        // from elements.json. Utils.getJsonFile copies the asset to app storage only when no copy
        // exists yet.
        if (pseElementParser == null
            || !MainPSEActivity.getLanguage().equals(
                pseElementParser.getLanguage())) {
            pseElementParser =
                PseElementParser.createInstance(
                    this,
                    Utils.getJsonFile(this,
                        "elements.json"));
        }
        return pseElementParser;

    }

    public static GlossaryParser getGlossaryParser(
        Activity activity) {
        PSEApplication application =
            PSEApplication.fromActivity(activity);
        if (application != null) {
            return application.getGlossaryParser();
        }
        return null;
    }

    public GlossaryParser getGlossaryParser() {
        // Same caching rule as getPseElementParser, applied to glossary.json.
        if (glossaryParser == null
            || !MainPSEActivity.getLanguage().equals(
                glossaryParser.getLanguage())) {

            glossaryParser =
                GlossaryParser.createInstance(
                    this,
                    Utils.getJsonFile(this,
                        "glossary.json"));
        }
        return glossaryParser;
    }

    public static ImprintParser getImprintParser(
        Activity activity) {
        PSEApplication application =
            PSEApplication.fromActivity(activity);

        if (application != null) {
            return application.getImprintParser();
        }
        return null;
    }

    public ImprintParser getImprintParser() {
        if ((imprintParser == null || !MainPSEActivity
            .getLanguage().equals(
                imprintParser.getLanguage()))) {
            // The asset is chosen by package name through checkForMerckVersion; both branches fill
            // the same field, so only one variant is ever cached.
            if (checkForMerckVersion()) {
                // Merck version
                imprintParser =
                    ImprintParser.createInstance(this,
                        Utils.getJsonFile(this,
                            "imprintMerck.json"));
            } else {
                // EMD Version
                imprintParser =
                    ImprintParser.createInstance(this,
                        Utils.getJsonFile(this,
                            "imprintEMD.json"));
            }
        }
        return imprintParser;
    }

    public static ComeToMerckParser getComeToMerckParser(
        Activity activity) {
        PSEApplication application =
            PSEApplication.fromActivity(activity);
        if (application != null) {
            return application.getComeToMerckParser();
        }
        return null;
    }

    public ComeToMerckParser getComeToMerckParser() {
        if (come2merckParser == null
            || !MainPSEActivity.getLanguage().equals(
                come2merckParser.getLanguage())) {
            // Same language check and package-based choice of asset as getImprintParser.
            if (checkForMerckVersion()) {
                // Merck version
                come2merckParser =
                    ComeToMerckParser.createInstance(
                        this, Utils.getJsonFile(this,
                            "come2merck.json"));
            } else {
                // EMD Version
                come2merckParser =
                    ComeToMerckParser.createInstance(
                        this, Utils.getJsonFile(this,
                            "come2emd.json"));
            }
        }
        return come2merckParser;
    }

    public static PSEApplication fromContext(
        Context context) {
        if (context != null) {
            // An Activity goes through fromActivity; any other context, such as a Service or the
            // application itself, is resolved through getApplicationContext().
            if (context instanceof Activity)
                return PSEApplication
                    .fromActivity((Activity) context);
            Context con =
                context.getApplicationContext();
            if (con instanceof PSEApplication) {
                return (PSEApplication) con;
            }
        }
        return null;
    }

    public Class<?> getClass(Class<?> clazz) {
        // Returns its argument unchanged; this overloads Object.getClass() and does not replace
        // it.
        return clazz;
    }

    /**
     * Only the exact package "de.quararo.pte" counts as the Merck build. Every other package id gets
     * the EMD files.
     */
    public boolean checkForMerckVersion() {
        if (getPackageName().equals("de.quararo.pte"))
            return true;
        return false;
    }
}
