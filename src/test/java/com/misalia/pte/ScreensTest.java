/*
 * Robolectric tests for the glossary, settings, come-to page, imprint, recommend, rate and in-app
 * web page screens. Most tests open a screen through the side menu by its row index and read views
 * from the current fragment or the glossary details fragment. Glossary filtering runs off the main
 * thread, so typing waits until the list holds the expected count before reading it. Intent tests
 * look at the next started activity, and for rating they first register a fake handler for a VIEW
 * uri so the app can find one.
 */
package com.misalia.pte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.misalia.pte.Fragment.GlossaryDetailsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.quararo.pte.R;

/** Issue 8: glossary, settings, come-to page, imprint, recommend, rate and the web page screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ScreensTest {

    /**
     * Row indices handed to `TestSupport.openMenuRow` and `clickMenuRow`.
     */
    private static final int ROW_ATOMIC_PROPERTIES = 2, ROW_GLOSSARY = 7, ROW_SETTINGS = 8, ROW_COME_TO = 9,
            ROW_RECOMMEND = 10, ROW_RATE = 11, ROW_IMPRINT = 12;
    /**
     * The package name is appended to this prefix to form the web store link.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    @Test
    public void glossaryListsTermsUnderLetterHeadingsFiltersOnTypingAndShowsThePickedTerm() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_GLOSSARY);
        ListView list = TestSupport.menuList(activity);
        // The adapter count includes every term; letter headings are shown inside rows, not as
        // extra entries.
        assertEquals(35, list.getAdapter().getCount());
        // Only the first row of each letter shows its heading, so two rows give "A", "Actinides",
        // "Anisotopic element".
        assertEquals(List.of("A", "Actinides", "Anisotopic element"), rowTexts(list, 2));
        // The first term is shown in the details pane before any tap.
        assertEquals("Actinides", detailsTitle(activity));
        assertTrue(detailsText(activity).startsWith("The fifteen elements from actinium"));
        // The details text starts at or right of the menu's right edge, so it sits beside the
        // list, not under it.
        assertTrue(leftOnScreen(activity.findViewById(R.id.glossarText)) >= activity.findViewById(R.id.menuContainer).getRight());

        // Filtering by "ha" leaves three terms, and the details pane jumps to the first of them.
        type(activity, "ha", () -> TestSupport.menuList(activity).getAdapter().getCount() == 3);
        assertEquals(List.of("H", "Half-life", "Halogens"), rowTexts(TestSupport.menuList(activity), 2));
        assertEquals("Half-life", detailsTitle(activity));

        list = TestSupport.menuList(activity);
        // Tapping row 1 shows that term, "Halogens", in the details pane.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestSupport.idle(500);
        assertEquals("Halogens", detailsTitle(activity));
        assertTrue(detailsText(activity).startsWith("Elements of group 17"));
    }

    @Test
    public void glossaryStillFiltersAfterTheAppWasPausedAndResumed() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_GLOSSARY);
        // The controller is read from a private field of the shadow so the lifecycle runs on this
        // same activity instance.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        // A full leave-and-return cycle; filtering must still work after it.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle(500);

        type(activity, "iso", () -> TestSupport.menuList(activity).getAdapter().getCount() == 2);
        assertEquals(List.of("I", "Isotope", "Isotopic element"), rowTexts(TestSupport.menuList(activity), 2));
        assertEquals("Isotope", detailsTitle(activity));
    }

    @Test
    public void legendOpensTheGlossaryAtItsTerm() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_ATOMIC_PROPERTIES);
        // Opening a property view and closing it again leaves the legend on screen.
        activity.findViewById(R.id.electronegativity).performClick();
        TestSupport.idle(500);
        activity.findViewById(R.id.closeView).performClick();
        TestSupport.idle(500);

        activity.findViewById(R.id.legend_glossary_text).performClick();
        // The legend link opens the glossary filtered to one term, with that term in the search
        // field.
        TestSupport.waitUntil(() -> TestSupport.menuList(activity).getAdapter().getCount() == 1);

        assertTrue(activity.getCurrentFragment() instanceof GlossaryDetailsFragment);
        assertEquals("Electronegativity", ((EditText) activity.findViewById(R.id.search_field)).getText().toString());
        assertEquals("Electronegativity", detailsTitle(activity));
        assertTrue(detailsText(activity).startsWith("Measure of how strongly an atom attracts"));
    }

    @Test
    public void settingsStoreTheTemperatureUnitAndHandTrackingToTheOptOut() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_SETTINGS);
        Spinner temperature = (Spinner) activity.findViewById(R.id.temperatureSpinner);
        ToggleButton tracking = (ToggleButton) activity.findViewById(R.id.toggleButton);
        // nothing stored yet: Celsius and tracking on
        assertEquals("Celsius (°C)", temperature.getSelectedItem());
        assertTrue(tracking.isChecked());
        assertFalse(GoogleAnalytics.getInstance(activity).getAppOptOut());

        temperature.setSelection(1);
        TestSupport.idle(500);
        tracking.performClick();
        TestSupport.idle(500);

        // A default of `true` makes the check fail unless a `false` value was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("temperature", true));
        assertFalse(activity.tempUnitCelsius());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("enable_tracking", true));
        // Turning tracking off must also set the GoogleAnalytics app opt-out.
        assertTrue(GoogleAnalytics.getInstance(activity).getAppOptOut());

        // Turning tracking back on clears the opt-out again.
        tracking.performClick();
        TestSupport.idle(500);
        assertFalse(GoogleAnalytics.getInstance(activity).getAppOptOut());
    }

    @Test
    public void comeToPageShowsItsTextsAndTheHeaderFadesInAsThePageScrolls() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_COME_TO);
        assertEquals("Come to us", text(activity, R.id.title_content));
        assertEquals("Curious about chemistry?", text(activity, R.id.come2merck_header));
        assertEquals("Research needs curious people. If the elements fascinate you, science and technology offer many paths.",
                text(activity, R.id.come2merckText));
        assertEquals("Contact", text(activity, R.id.come2merck_footer_title));
        assertEquals("Find out more on our web page.", text(activity, R.id.come2merck_footerText).trim());  // read as HTML
        View header = activity.findViewById(R.id.come2MerckHeader);
        View image = activity.findViewById(R.id.HeaderImage);
        // At the top of the page the header is fully transparent.
        assertEquals(0f, header.getAlpha(), 0f);

        ScrollView page = (ScrollView) activity.findViewById(R.id.scroll_view);
        // The fade ends at the image height minus the header height; at half of that scroll both
        // alphas are 0.5.
        int fullAt = image.getHeight() - activity.getResources().getDimensionPixelSize(R.dimen.header_height);
        page.scrollTo(0, fullAt / 2);
        TestSupport.idle(200);
        assertEquals(0.5f, header.getAlpha(), 0.01f);
        assertEquals(0.5f, image.getAlpha(), 0.01f);
        // Past the end the header alpha stays at 1.
        page.scrollTo(0, fullAt + 1);
        TestSupport.idle(200);
        assertEquals(1f, header.getAlpha(), 0.001f);
    }

    @Test
    public void comeToPageOfAFileWithoutTheAppLanguageOpensWithoutTexts() {
        PSEApplication app = (PSEApplication) RuntimeEnvironment.getApplication();
        // The "EN" entry is removed and the JSON is saved under the same name before the screen
        // opens.
        JSONObject json = Utils.getJsonObjectFromAsset("come2emd.json", app);
        json.remove("EN");
        Utils.saveJsonFile(app, json, "come2emd.json");

        MainPSEActivity activity = TestSupport.openMenuRow(ROW_COME_TO);
        // The screen then opens with empty title and footer text.
        assertEquals("", text(activity, R.id.title_content));
        assertEquals("", text(activity, R.id.come2merck_footerText));
    }

    @Test
    public void imprintShowsTheHtmlImprintInTheWebView() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_IMPRINT);
        assertEquals("Legal notice", text(activity, R.id.title));
        // The imprint is loaded as data with a base URL, not from a URL, so that call is what the
        // shadow records.
        ShadowWebView.LoadDataWithBaseURL page =
                shadowOf((WebView) activity.findViewById(R.id.imprintText)).getLastLoadDataWithBaseURL();
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data.startsWith("<html>"));
        assertTrue(page.data.contains("<body><h3 class='blue'>Imprint</h3><p>This app shows the periodic table"));
    }

    @Test
    public void recommendSharesTheAppTextWithItsStoreLink() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_RECOMMEND);
        // Choosing the row starts a plain-text ACTION_SEND carrying the text and the store link.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Have a look at this periodic table app - " + STORE_PAGE + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebStorePage() {
        MainPSEActivity activity = TestSupport.start();
        String id = activity.getPackageName();
        // With this on, Robolectric's `startActivity` throws when nothing resolves the intent, so
        // only uris registered with `handle` can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        handle(activity, STORE_PAGE + id);

        // no store app: the web store page
        activity.findViewById(R.id.menuButton).performClick();
        TestSupport.idle(500);
        TestSupport.clickMenuRow(activity, ROW_RATE);
        // With only the web link handled, rating falls back to the web store page.
        assertEquals(Uri.parse(STORE_PAGE + id), shadowOf(activity).getNextStartedActivity().getData());

        // Once a store app handles the market uri, rating opens it with ACTION_VIEW.
        handle(activity, "market://details?id=" + id);
        TestSupport.clickMenuRow(activity, ROW_RATE);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + id), rate.getData());
    }

    @Test
    public void webViewActivityLoadsItsPageAndTheCloseIconReturnsToTheApp() {
        // Built without extras, the activity loads this page.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals("https://example.org/about/en/",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // The close icon starts MainPSEActivity and finishes the web activity.
        web.findViewById(R.id.closeImage).performClick();
        assertEquals(MainPSEActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());

        // a link that no installed app opens stays a link
        shadowOf(web.getApplication()).checkActivities(true);
        WebView page = (WebView) web.findViewById(R.id.webView);
        // Nothing resolves the mailto link, and the client returns `true` for it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@example.org"));
    }

    @Test
    public void webViewBackWalksThePageHistoryBeforeReturningToTheApp() {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView));
        // While the page has history, back calls `goBack` once and the activity stays open.
        page.setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());

        // With no history left, back does not call `goBack` again but returns to MainPSEActivity
        // and finishes.
        page.setCanGoBack(false);
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(MainPSEActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    /** The glossary filters on a background thread: waits until its result is shown. */
    private static void type(MainPSEActivity activity, String text, BooleanSupplier filtered) {
        ((EditText) activity.findViewById(R.id.search_field)).setText(text);
        // The condition is rechecked until it holds, so the caller reads the list only after
        // filtering has finished.
        TestSupport.waitUntil(filtered);
    }

    /** Lets one app answer a VIEW of the uri, as an installed store app or browser would. */
    private static void handle(MainPSEActivity activity, String uri) {
        // The package and class names are placeholders; the intent must match the one the app
        // builds for that uri.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "handler.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private static String detailsTitle(MainPSEActivity activity) {
        // Read from the glossary details fragment directly, whichever fragment is current.
        return ((TextView) activity.getGlossaryDetailsViewFragment().getView().findViewById(R.id.title_content)).getText().toString();
    }

    private static String detailsText(MainPSEActivity activity) {
        return ((TextView) activity.getGlossaryDetailsViewFragment().getView().findViewById(R.id.glossarText)).getText().toString();
    }

    private static String text(MainPSEActivity activity, int id) {
        // Read from the current fragment's view.
        return ((TextView) activity.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    private static int leftOnScreen(View view) {
        int[] at = new int[2];
        // The x position on screen, used to compare against the menu container's right edge.
        view.getLocationOnScreen(at);
        return at[0];
    }

    /** Texts shown in the first rows: each row's letter heading (if shown) and its term. */
    private static List<String> rowTexts(ListView list, int rows) {
        // `getChildAt` returns only the laid-out rows, so `rows` must not exceed the number of
        // rows on screen.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            TextView header = (TextView) row.findViewById(R.id.section_header);
            if (header.getVisibility() == View.VISIBLE) {
                texts.add(header.getText().toString());
            }
            texts.add(((TextView) row.findViewById(R.id.text1)).getText().toString());
        }
        return texts;
    }
}
