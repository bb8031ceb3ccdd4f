/*
 * Drives the main activity through the aggregation and discovery menus and checks that the slider,
 * the number field, the plus and minus buttons and the table's filter stay in step. Each test
 * opens a menu row with TestSupport, then acts through touches, typing or clicks. It reads results
 * from the fragment's getters and from the menu's views. The helpers at the end find views inside
 * the menu container, close the menu, and read the tip shown for an element's cell. Several tests
 * also check what resets a menu: Back, the menu title, and a short pause and resume of the
 * activity.
 */
package com.misalia.pte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.misalia.pte.Model.PseElement;
import com.misalia.pte.Views.PseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import de.quararo.pte.R;

/**
 * At mdpi one dp is one pixel, so the touch coordinates below are pixels on a fixed landscape 1280
 * by 800 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AggregationAndDiscoveryTest {

    /**
     * These are row positions passed to openMenuRow, so they must follow any reordering of the
     * menu's rows.
     */
    private static final int AGGREGATION = 3;
    private static final int DISCOVERY = 5;
    private static final int SETTINGS = 8;

    @Test
    public void stateOfAggregationFollowsSliderFieldAndHeldDialButton() {
        MainPSEActivity activity = TestSupport.openMenuRow(AGGREGATION);
        SeekBar bar = (SeekBar) menuView(activity, R.id.tempSlider);
        EditText field = (EditText) menuView(activity, R.id.tempEditText);
        assertTrue(legendShown(activity, R.string.solid));

        // A finger 30% down the slider gives about progress 70, about 4000 degrees.
        TestSupport.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 0.3f);
        TestSupport.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * 0.3f);
        // The finger's height is read from the bottom over a track shortened by padding, which
        // moves the result slightly off 70. For example, height 500 and padding 10 give round(100
        // * 340 / 480) = 71, hence the tolerance of two.
        assertTrue(Math.abs(bar.getProgress() - 70) <= 2);
        // Dragging writes the temperature derived from the progress back into the field.
        assertEquals(String.valueOf(activity.getPseViewFragment().getTemperatureFilter()), field.getText().toString());

        TestSupport.type(field, "100");
        // Typing moves both the slider and the filter. The pair 100 degrees and progress 11 is a
        // fixed point of the scale that any change to the mapping must keep.
        assertEquals(11, bar.getProgress());
        assertEquals(100, activity.getPseViewFragment().getTemperatureFilter());

        // Held, the plus button repeats; released, it stops.
        View plus = menuView(activity, R.id.btn_dial_plus);
        // Only DOWN and later UP reach the button, so any repetition must come from the button's
        // own timing while it is held.
        TestSupport.touch(plus, MotionEvent.ACTION_DOWN, 5, 5);
        TestSupport.sleep(1200);
        TestSupport.idle(100);
        TestSupport.touch(plus, MotionEvent.ACTION_UP, 5, 5);
        int held = Integer.parseInt(field.getText().toString());
        // Starting from 100, the value has to pass 103 during the hold.
        assertTrue(held > 103);
        TestSupport.sleep(400);
        TestSupport.idle(100);
        // After the release, further time must change neither the field nor the filter.
        assertEquals(String.valueOf(held), field.getText().toString());
        assertEquals(held, activity.getPseViewFragment().getTemperatureFilter());

        // Setting the field back to 100 fixes the temperature at which the three state tips below
        // are checked.
        TestSupport.type(field, "100");
        closeMenu(activity);
        assertEquals(activity.getString(R.string.gas), tipFor(activity, "Br"));
        assertEquals(activity.getString(R.string.fluid), tipFor(activity, "Hg"));
        assertEquals(activity.getString(R.string.solid), tipFor(activity, "Fe"));
    }

    @Test
    public void temperatureSliderEndsClampAndTheScaleSpansTheTrack() {
        MainPSEActivity activity = TestSupport.openMenuRow(AGGREGATION);
        SeekBar bar = (SeekBar) menuView(activity, R.id.tempSlider);
        EditText field = (EditText) menuView(activity, R.id.tempEditText);

        // The progress drawable runs along the slider's height; the end labels sit at its ends.
        Rect track = bar.getProgressDrawable().getBounds();
        // The drawable's width equals the slider's height less its left and right padding, so the
        // bar's long axis runs along the view's height.
        assertEquals(bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight(), track.width());
        // track.left and track.right are offsets along that height. The top label (6000) and the
        // bottom label (-273) must sit at those offsets within half a pixel.
        assertEquals(track.left, menuView(activity, R.id.temp6000).getY(), 0.5f);
        assertEquals(track.right, menuView(activity, R.id.temp273).getY(), 0.5f);

        // A finger 50 px above the top gives a progress beyond the maximum, and 50 px below gives
        // a negative one. Both are clamped, to 100 and 0, which the field shows as 6000 and -273.
        TestSupport.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, -50);
        TestSupport.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, -50);
        assertEquals(100, bar.getProgress());
        assertEquals("6000", field.getText().toString());
        TestSupport.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() + 50);
        TestSupport.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() + 50);
        assertEquals(0, bar.getProgress());
        assertEquals("-273", field.getText().toString());

        // A step below the lowest temperature is dropped.
        menuView(activity, R.id.btn_dial_minus).performClick();
        TestSupport.idle(100);
        assertEquals("-273", field.getText().toString());

        // Typed values out of range stay in the field but the filter stops at the end.
        TestSupport.type(field, "9000");
        assertEquals("9000", field.getText().toString());
        assertEquals(6000, activity.getPseViewFragment().getTemperatureFilter());
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void fahrenheitSettingGivesFahrenheitLabelsAndConvertsTheFilter() {
        MainPSEActivity activity = TestSupport.start();
        // commit() writes synchronously, so the menu opened next already reads false and shows
        // Fahrenheit.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("temperature", false).commit();
        TestSupport.openMenuRow(activity, AGGREGATION);
        assertEquals("10500 \u00B0F", ((TextView) menuView(activity, R.id.temp6000)).getText().toString());
        // -273 °C is -459.4 °F, which the label shows as the whole number -459.
        assertEquals("-459 \u00B0F", ((TextView) menuView(activity, R.id.temp273)).getText().toString());

        TestSupport.type((EditText) menuView(activity, R.id.tempEditText), "212");
        // The typed Fahrenheit value is converted before it reaches the filter: 212 °F gives 100
        // °C.
        assertEquals(100, activity.getPseViewFragment().getTemperatureFilter());

        // 32 F is 0 C; after Back the menu comes back at 0 F, which is -17 C, not 0 C.
        TestSupport.type((EditText) menuView(activity, R.id.tempEditText), "32");
        assertEquals(0, activity.getPseViewFragment().getTemperatureFilter());
        activity.onBackPressed();
        TestSupport.idle(1000);
        TestSupport.openMenuRow(activity, AGGREGATION);
        assertEquals("0", ((EditText) menuView(activity, R.id.tempEditText)).getText().toString());
        // 0 °F is -17.8 °C. The filter holds -17, so the fraction is dropped, not rounded to -18.
        assertEquals(-17, activity.getPseViewFragment().getTemperatureFilter());
    }

    @Test
    public void discoveryBlanksByYearAndCyclesDiscovererPortraits() {
        MainPSEActivity activity = TestSupport.openMenuRow(DISCOVERY);
        SeekBar bar = (SeekBar) menuView(activity, R.id.discoverySlider);
        EditText field = (EditText) menuView(activity, R.id.discoveryEditText);
        // The discovery menu opens with the same default year in the field and in the filter.
        assertEquals("2018", field.getText().toString());
        assertEquals(2018, activity.getPseViewFragment().getDiscoveryYearFilter());

        TestSupport.type(field, "1800");
        assertEquals(1800, activity.getPseViewFragment().getDiscoveryYearFilter());
        // Typing 1800 puts the slider at progress 93, another fixed point of the year scale.
        assertEquals(93, bar.getProgress());

        // Low on the slider are the years BC.
        TestSupport.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 0.9f);
        TestSupport.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * 0.9f);
        int year = activity.getPseViewFragment().getDiscoveryYearFilter();
        // Nine tenths of the way down the slider lies in the negative years, that is, the years
        // BC.
        assertTrue(year < -3000);
        assertEquals(String.valueOf(year), field.getText().toString());
        menuView(activity, R.id.btn_dial_minus).performClick();
        TestSupport.idle(100);
        // The minus button lowers the year by one, and field and filter move together. No bound is
        // reached at this point.
        assertEquals(String.valueOf(year - 1), field.getText().toString());
        assertEquals(year - 1, activity.getPseViewFragment().getDiscoveryYearFilter());

        menuView(activity, R.id.yearOfDiscovererText).performClick();
        TestSupport.idle(100);
        // Clicking the year label selects mode 1. The discoverer box then selects mode 2 and
        // clears the year box, so the two choices exclude each other.
        assertEquals(1, activity.getPseViewFragment().getPseViewDiscoverMode());
        menuView(activity, R.id.discovererCheckBox).performClick();
        TestSupport.idle(100);
        assertEquals(2, activity.getPseViewFragment().getPseViewDiscoverMode());
        assertFalse(((CheckBox) menuView(activity, R.id.yearOfDiscoverer)).isChecked());

        // Oxygen has two discoverers with portraits; the portrait changes after 2 s, not before.
        PseElement oxygen = element(activity, "O");
        // The portrait index is recorded first. It must be unchanged after one second, and the
        // loop then polls it every 100 ms against an 8 s deadline, so a cycle that never advances
        // fails instead of hanging.
        int portrait = oxygen.nextDiscovererImageIndex;
        TestSupport.sleep(1000);
        assertEquals(portrait, oxygen.nextDiscovererImageIndex);
        long end = System.currentTimeMillis() + 8000;
        // The deadline uses wall-clock time, so it holds however TestSupport.sleep spends the
        // wait.
        while (oxygen.nextDiscovererImageIndex == portrait && System.currentTimeMillis() < end) {
            TestSupport.sleep(100);
        }
        assertNotEquals(portrait, oxygen.nextDiscovererImageIndex);
    }

    @Test
    public void discoveryTipShowsBcYearsOrDiscovererNames() {
        MainPSEActivity activity = TestSupport.openMenuRow(DISCOVERY);
        menuView(activity, R.id.yearOfDiscovererText).performClick();
        closeMenu(activity);
        // In year mode the tip shows a plain year, or a BC year with a "ca." prefix.
        assertEquals("1774", tipFor(activity, "O"));
        assertEquals("ca. 3750 BC", tipFor(activity, "C"));

        // The menu was closed by closeMenu, so the menu button reopens it before the discoverer
        // mode is chosen.
        activity.findViewById(R.id.menuButton).performClick();
        TestSupport.idle(500);
        menuView(activity, R.id.discovererText).performClick();
        closeMenu(activity);
        // In discoverer mode the tip lists each discoverer's name on its own line.
        assertEquals("Carl Wilhelm Scheele\nJoseph Priestley", tipFor(activity, "O"));
    }

    @Test
    public void backFromEitherMenuResetsItsViewAndLegend() {
        MainPSEActivity activity = TestSupport.openMenuRow(AGGREGATION);
        TestSupport.type((EditText) menuView(activity, R.id.tempEditText), "2000");
        // At 2000 degrees the solid legend is visible. Back must hide it and return the table to
        // mode 0.
        assertTrue(legendShown(activity, R.string.solid));
        activity.onBackPressed();
        TestSupport.idle(1000);
        assertFalse(legendShown(activity, R.string.solid));
        assertEquals(0, activity.getPseViewFragment().getPseViewMode());
        TestSupport.openMenuRow(activity, AGGREGATION);
        // Reopened after Back, the field and the filter both start again at 0.
        assertEquals("0", ((EditText) menuView(activity, R.id.tempEditText)).getText().toString());
        assertEquals(0, activity.getPseViewFragment().getTemperatureFilter());
        activity.onBackPressed();
        TestSupport.idle(1000);

        TestSupport.openMenuRow(activity, DISCOVERY);
        menuView(activity, R.id.discovererCheckBox).performClick();
        TestSupport.type((EditText) menuView(activity, R.id.discoveryEditText), "1800");
        activity.onBackPressed();
        TestSupport.idle(1000);
        // After Back, the discovery menu's mode, year and both check boxes return to their
        // starting values.
        assertEquals(0, activity.getPseViewFragment().getPseViewDiscoverMode());
        TestSupport.openMenuRow(activity, DISCOVERY);
        assertEquals("2018", ((EditText) menuView(activity, R.id.discoveryEditText)).getText().toString());
        assertEquals(2018, activity.getPseViewFragment().getDiscoveryYearFilter());
        assertFalse(((CheckBox) menuView(activity, R.id.discovererCheckBox)).isChecked());
        assertFalse(((CheckBox) menuView(activity, R.id.yearOfDiscoverer)).isChecked());
    }

    @Test
    public void aMenuLeftByItsTitleOpensAgainAtItsResetValue() {
        MainPSEActivity activity = TestSupport.openMenuRow(AGGREGATION);
        SeekBar bar = (SeekBar) menuView(activity, R.id.tempSlider);
        TestSupport.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, -50);
        TestSupport.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, -50);
        // The slider was left at its top end. Leaving by the title and switching the unit in the
        // settings must still reopen the menu at 0, which is -17 °C in Fahrenheit.
        clickTitle(activity);
        TestSupport.openMenuRow(activity, SETTINGS);
        ((Spinner) activity.findViewById(R.id.temperatureSpinner)).setSelection(1);
        TestSupport.idle(500);
        TestSupport.openMenuRow(activity, AGGREGATION);
        assertEquals("0", ((EditText) menuView(activity, R.id.tempEditText)).getText().toString());
        assertEquals(-17, activity.getPseViewFragment().getTemperatureFilter());

        clickTitle(activity);
        TestSupport.openMenuRow(activity, DISCOVERY);
        TestSupport.type((EditText) menuView(activity, R.id.discoveryEditText), "1883");
        // Typing just "-" leaves the field without a number. Leaving by the title must still reset
        // it to the default year.
        TestSupport.type((EditText) menuView(activity, R.id.discoveryEditText), "-");
        clickTitle(activity);
        TestSupport.openMenuRow(activity, DISCOVERY);
        assertEquals("2018", ((EditText) menuView(activity, R.id.discoveryEditText)).getText().toString());
        assertEquals(2018, activity.getPseViewFragment().getDiscoveryYearFilter());
    }

    @Test
    public void typedTemperatureAndYearSurviveLeavingTheAppForAMoment() {
        MainPSEActivity activity = TestSupport.openMenuRow(AGGREGATION);
        // Robolectric's shadow keeps the activity's controller in a private field. Reading it by
        // reflection lets the test run lifecycle steps on this same activity instance.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        TestSupport.type((EditText) menuView(activity, R.id.tempEditText), "-35");
        // The activity is paused, stopped and resumed without being recreated, so the typed value
        // must survive those callbacks.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle(500);
        assertEquals("-35", ((EditText) menuView(activity, R.id.tempEditText)).getText().toString());
        assertEquals(-35, activity.getPseViewFragment().getTemperatureFilter());

        clickTitle(activity);
        TestSupport.openMenuRow(activity, DISCOVERY);
        TestSupport.type((EditText) menuView(activity, R.id.discoveryEditText), "-2500");
        controller.pause().stop().restart().start().resume();
        TestSupport.idle(500);
        assertEquals("-2500", ((EditText) menuView(activity, R.id.discoveryEditText)).getText().toString());
        assertEquals(-2500, activity.getPseViewFragment().getDiscoveryYearFilter());
    }

    private static void clickTitle(MainPSEActivity activity) {
        menuView(activity, R.id.title).performClick();
        TestSupport.idle(1000);
    }

    /**
     * closeView is looked up in the whole activity, not in the menu container.
     */
    private static void closeMenu(MainPSEActivity activity) {
        activity.findViewById(R.id.closeView).performClick();
        TestSupport.idle(1000);
    }

    private static View menuView(MainPSEActivity activity, int id) {
        // The search is scoped to the menu container, so the same id elsewhere in the activity is
        // not matched.
        return activity.findViewById(R.id.menuContainer).findViewById(id);
    }

    private static PseElement element(MainPSEActivity activity, String symbol) {
        return PSEApplication.getPseElementParser(activity).getElementsMap().get(symbol);
    }

    /** Puts a finger on the element's cell and returns the tip's value line. */
    private static String tipFor(MainPSEActivity activity, String symbol) {
        View fragmentView = activity.getPseViewFragment().getView();
        PseView pseView = TestSupport.pseView(activity);
        PointF cell = pseView.getElementLocalization(element(activity, symbol));
        // Half the element width is added on both axes, which places the finger inside the cell
        // rather than on the point that getElementLocalization returns.
        float inside = pseView.getElementWidth() / 2;
        // Only DOWN is sent, so the tip is read while the finger is still on the cell.
        TestSupport.touch(pseView, MotionEvent.ACTION_DOWN, cell.x + inside, cell.y + inside);
        return ((TextView) fragmentView.findViewById(R.id.valueLabel)).getText().toString();
    }

    /** True when a shown TextView in the table's view reads the given string. */
    private static boolean legendShown(MainPSEActivity activity, int stringId) {
        return findText(activity.getPseViewFragment().getView(), activity.getString(stringId));
    }

    private static boolean findText(View view, String text) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // legend does not count.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The search goes depth-first through the children and stops at the first match.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
