/*
 * Runs the main activity under Robolectric on a landscape tablet screen and checks three
 * behaviours: updating data from a server, Back and exit, and a language change. The update tests
 * first call serve, which starts a loopback HttpServer for chosen files from stubs/data-server and
 * points the static RequestFactory URLs at its port. Then startWithServer launches the activity,
 * and the test drives the update dialog found by shownDialog. Each test rewrites those static URLs
 * itself, and tearDown stops the server and restores the JVM-wide default locale, so no test leaks
 * state into the next.
 */
package com.misalia.pte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.TextView;

import com.misalia.pte.Fragment.Menu.ClassificationMenuFragment;
import com.misalia.pte.Fragment.Menu.MainMenuFragment;
import com.misalia.pte.Fragment.MolarMassCalculatorFragment;
import com.misalia.pte.net.RequestFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.quararo.pte.R;

/** Issue 9: update from the data server (stubs/data-server on loopback), Back and exit, language change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class UpdateBackLanguageTest {

    /**
     * Stays null in tests that never call serve, which is why tearDown checks it.
     */
    private HttpServer server;
    /**
     * Filled from the server's handler threads, hence the synchronized block in serve; only
     * requests for served files reach a handler, so 404s are not recorded.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // Without this, a test that switches to French would leave later tests reading French
        // data.
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void updateDownloadsTheNewerFilesAndASecondStartKeepsThem() {
        // The server must run before the activity starts, because serve repoints RequestFactory at
        // its port.
        serve("versions.json", "glossary.json", "imprintEMD.json");
        MainPSEActivity first = startWithServer();

        Dialog update = shownDialog();
        assertEquals("Glossary (2), Legal notice (2) Download size: 22.6 KB",
                ((TextView) update.findViewById(R.id.updateText)).getText().toString());
        update.findViewById(R.id.updateButton).performClick();
        // The progress dialog is checked right after the click, while the downloads are still
        // running.
        assertTrue(shownDialog() instanceof ProgressDialog);
        TestSupport.waitUntil(() -> first.getCurrentFragment() != null);

        assertNull(shownDialog());
        assertSame(first.getPseViewFragment(), first.getCurrentFragment());
        assertTrue(PSEApplication.getGlossaryParser(first).getItems().containsKey("Alkali metals"));
        assertTrue(PSEApplication.getImprintParser(first).getImprint().contains("Data as of January 2025."));

        // Second start against the same server: the stored files now match the offered versions,
        // so no update dialog should appear.
        MainPSEActivity second = startWithServer();
        assertSame(second.getPseViewFragment(), second.getCurrentFragment());
        assertNull(shownDialog());
        // Sorted because the handler threads may log in any order; the expected list is one fetch
        // per offered file plus one versions.json request per start.
        assertEquals(List.of("/glossary.json", "/imprintEMD.json", "/versions.json", "/versions.json"),
                requests.stream().sorted().toList());
        // The stored glossary carries version 2, the same number the dialog showed as "Glossary
        // (2)".
        assertEquals(2, Utils.getJsonObjectFromFile(Utils.getJsonFile(second, "glossary.json"), second)
                .optInt("version"));
    }

    @Test
    public void cancelGoesOnWithTheBundledData() {
        serve("versions.json", "glossary.json", "imprintEMD.json");
        MainPSEActivity activity = startWithServer();

        shownDialog().findViewById(R.id.cancelButton).performClick();
        TestSupport.waitUntil(() -> activity.getCurrentFragment() != null);

        assertSame(activity.getPseViewFragment(), activity.getCurrentFragment());
        assertFalse(PSEApplication.getGlossaryParser(activity).getItems().containsKey("Alkali metals"));
        // Cancelling downloads nothing, so versions.json is the only request.
        assertEquals(List.of("/versions.json"), requests);
    }

    @Test
    public void failedDownloadsStillEndInTheTableWithTheBundledData() {
        serve("versions.json");  // offers newer files, but serves none of them
        MainPSEActivity activity = startWithServer();

        // The update is accepted, but each offered file then gets a 404.
        shownDialog().findViewById(R.id.updateButton).performClick();
        TestSupport.waitUntil(() -> activity.getCurrentFragment() != null);

        assertNull(shownDialog());
        assertSame(activity.getPseViewFragment(), activity.getCurrentFragment());
        // The bundled glossary lacks this entry, so its absence shows that the old data was kept.
        assertFalse(PSEApplication.getGlossaryParser(activity).getItems().containsKey("Alkali metals"));
    }

    @Test
    public void backReturnsToTheTableWithTheMenuThenPopsClosesAndAsksBeforeExit() {
        MainPSEActivity activity = TestSupport.start();
        activity.findViewById(R.id.menuButton).performClick();
        TestSupport.idle(1000);
        TestSupport.clickMenuRow(activity, 6);  // molar mass calculator
        assertTrue(activity.getCurrentFragment() instanceof MolarMassCalculatorFragment);

        // Back from a page other than the table returns to the table and leaves the side menu open
        // on the main menu.
        back(activity);
        assertSame(activity.getPseViewFragment(), activity.getCurrentFragment());
        assertTrue(activity.isMenuOpen());
        assertTrue(activity.getCurrentMenuFragment() instanceof MainMenuFragment);

        TestSupport.clickMenuRow(activity, 1);  // classification
        assertTrue(activity.getCurrentMenuFragment() instanceof ClassificationMenuFragment);
        // In the menu, Back first pops a submenu back to the main menu; the next Back closes the
        // menu.
        back(activity);
        assertTrue(activity.isMenuOpen());
        assertTrue(activity.getCurrentMenuFragment() instanceof MainMenuFragment);
        back(activity);
        assertFalse(activity.isMenuOpen());

        // With nothing left to pop, the first Back only shows a toast, and the second one finishes
        // the activity.
        back(activity);
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondBackAfterTwoSecondsOnlyAsksAgain() {
        MainPSEActivity activity = TestSupport.start();

        back(activity);
        // 2100 ms passes the 2 s window, so the second Back counts as a first one again: a second
        // toast and no exit.
        TestSupport.idle(2100);
        back(activity);

        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void localeChangeRestartsTheActivityWithTheDataInTheNewLanguage() {
        // Same start as TestSupport.start, but the controller is kept so configurationChange can
        // be sent to this activity.
        RequestFactory.SERVER_URL = "http://127.0.0.1:1/";
        RequestFactory.GET_VERSIONS = RequestFactory.SERVER_URL + "versions.json";
        ActivityController<MainPSEActivity> controller = Robolectric.buildActivity(MainPSEActivity.class).setup();
        MainPSEActivity activity = controller.get();
        TestSupport.waitUntil(() -> activity.getCurrentFragment() != null);
        assertEquals("Hydrogen", PSEApplication.getPseElementParser(activity).getElements()[1].designation);

        // As the system does: the default locale follows the new configuration.
        Locale.setDefault(Locale.FRENCH);
        Configuration french = new Configuration(activity.getResources().getConfiguration());
        french.setLocale(Locale.FRENCH);
        controller.configurationChange(french);

        // The controller keeps the same activity; it is the activity that finishes itself and
        // queues an intent to start again.
        assertSame(activity, controller.get());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainPSEActivity restarted = Robolectric.buildActivity(MainPSEActivity.class, restart).setup().get();
        TestSupport.waitUntil(() -> restarted.getCurrentFragment() != null);
        assertEquals("Hydrogène", PSEApplication.getPseElementParser(restarted).getElements()[1].designation);
        assertTrue(PSEApplication.getGlossaryParser(restarted).getItems().containsKey("Demi-vie"));
        assertEquals("Rejoins-nous", PSEApplication.getComeToMerckParser(restarted).getTitle());
    }

    /** Serves the named files of stubs/data-server on a free loopback port; other paths give 404. */
    private void serve(String... files) {
        try {
            // Port 0 lets the system pick a free port, which is read back once the server has
            // started.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            for (String file : files) {
                // Each body is read once, here; a missing file throws and becomes an
                // AssertionError that fails the test.
                byte[] body = Files.readAllBytes(new File("stubs/data-server", file).toPath());
                server.createContext("/" + file, exchange -> {
                    synchronized (requests) {
                        requests.add(exchange.getRequestURI().getPath());
                    }
                    // The length is sent up front, then the body is written and the stream closed
                    // by try-with-resources.
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                });
            }
            server.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        RequestFactory.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        RequestFactory.GET_VERSIONS = RequestFactory.SERVER_URL + "versions.json";
    }

    /** Starts the app and waits until the table or a dialog is shown. */
    private static MainPSEActivity startWithServer() {
        MainPSEActivity activity = Robolectric.buildActivity(MainPSEActivity.class).setup().get();
        // Either condition ends the wait, because the update dialog appears before the table does.
        TestSupport.waitUntil(() -> activity.getCurrentFragment() != null || shownDialog() != null);
        return activity;
    }

    private static Dialog shownDialog() {
        // The latest dialog may already be dismissed, so only a dialog still showing is returned;
        // otherwise null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void back(MainPSEActivity activity) {
        activity.onBackPressed();
        // Idling lets the work posted by the Back handling run before the test asserts.
        TestSupport.idle(500);
    }
}
