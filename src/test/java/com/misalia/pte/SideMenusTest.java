/*
 * Robolectric tests, run on a landscape tablet configuration, of the side menus reached from the
 * main menu's rows: the element search list, the classification spinners, the atomic property
 * radio buttons with their bar chart, and going back through the menu title. Each test opens its
 * row through TestSupport.openMenuRow. It then acts on the real views with clicks, spinner
 * selections, typed text or synthetic touches, and idles the main looper so posted work is done
 * before the table's filters, view mode, legends or current fragments are checked. Private helpers
 * read legend items by resource name, collect symbols from the menu list and the table, and walk
 * the view tree for on-screen legend titles.
 */
package com.misalia.pte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.misalia.pte.Fragment.BarChartViewFragment;
import com.misalia.pte.Fragment.ElementDetailDialogFragment;
import com.misalia.pte.Fragment.GlossaryDetailsFragment;
import com.misalia.pte.Fragment.Menu.AtomicPropertiesMenuFragment;
import com.misalia.pte.Fragment.Menu.GlossaryTableMenuFragment;
import com.misalia.pte.Fragment.Menu.MainMenuFragment;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.Views.PseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.quararo.pte.R;

/** Issue 5: element list, classification, atomic properties, bar chart and Back in a menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SideMenusTest {

    /**
     * Positions of the main menu rows passed to TestSupport.openMenuRow and clickMenuRow; the
     * tests depend on the menu listing elements, classification and atomic properties in this
     * order.
     */
    private static final int ROW_ELEMENTS = 0, ROW_CLASSIFICATION = 1, ROW_ATOMIC_PROPERTIES = 2;

    @Test
    public void elementListFiltersListAndTableByNameSymbolOrLatinNameAndOpensDetails() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_ELEMENTS);
        EditText search = (EditText) activity.findViewById(R.id.search_field);

        // The menu list and the table's visible elements must agree element for element and in the
        // same order, so the search has to filter both views alike.
        TestSupport.type(search, "ca");
        assertEquals(List.of("C", "Ca", "Cd", "Cs", "Cf"), listedSymbols(activity));
        assertEquals(List.of("C", "Ca", "Cd", "Cs", "Cf"), symbols(TestSupport.pseView(activity).getVisibleAtomicElements()));
        TestSupport.type(search, "KAL");  // Latin name Kalium, case ignored
        assertEquals(List.of("K"), listedSymbols(activity));
        // The table lies beside the open menu, whole (drawn at scale = width / WIDTH): K's cell
        // right of the menu, Og's inside the table.
        PseView table = TestSupport.pseView(activity);
        // The element localization is in unscaled table units, so it is multiplied by scale and
        // offset by the table's x in the window; for example, a table half as wide as WIDTH gives
        // scale 0.5, and a cell at x 200 then sits 100 px right of the table's left edge.
        float scale = (float) table.getWidth() / MainPSEActivity.WIDTH;
        int[] at = new int[2];
        table.getLocationInWindow(at);
        // After the "KAL" search the only visible element is K; its cell's left edge in window
        // pixels must not lie under the menu.
        assertTrue(at[0] + scale * table.getElementLocalization(table.getVisibleAtomicElements().get(0)).x
                >= activity.findViewById(R.id.menuContainer).getRight());
        // Og is taken from the parser's full map rather than the filtered list, because the search
        // has just hidden it from the table.
        PseElement og = PSEApplication.getPseElementParser(activity).getElementsMap().get("Og");
        // Og's cell's right edge, scaled like K's, must still fit inside the table's width, which
        // shows the whole table is drawn and not cut off at the menu.
        assertTrue(scale * (table.getElementLocalization(og).x + table.getElementWidth()) <= table.getWidth());
        TestSupport.type(search, "sb");   // symbol only: Antimony, Stibium
        assertEquals(List.of("Sb"), listedSymbols(activity));

        ListView list = TestSupport.menuList(activity);
        // Clicking the only row, Sb, opens the element's detail dialog; idle(1000) gives the
        // dialog fragment time to be added and shown.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.idle(1000);

        // The dialog fragment is looked up by a tag equal to ElementDetailDialogFragment's class
        // name.
        DialogFragment details = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(ElementDetailDialogFragment.class.getName());
        assertTrue(details.getDialog().isShowing());
        assertEquals("Antimony", ((TextView) details.getView().findViewById(R.id.textDesignation)).getText().toString());
        // Opening details from the list also closes the side menu.
        assertFalse(activity.isMenuOpen());
    }

    @Test
    public void classificationSpinnersFilterTheTableSwitchTheLegendAndTheRightIconClearsThem() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_CLASSIFICATION);
        PseView table = TestSupport.pseView(activity);
        assertEquals(5, table.getPseViewMode());

        // The spinner positions and the filter values line up one to one: class position 3 gives
        // class filter 3 with the Alkali metals legend, and property position 1 gives property
        // filter 1 with the solid elements legend.
        select(activity, R.id.classificationSpinner, 3);
        select(activity, R.id.propertiesSpinner, 1);
        assertEquals(3, table.getPseElementClassFilter());
        assertEquals(1, table.getPseElementPropertyFilter());
        assertLegendItem(activity, "legend_classification_classification", activity.getString(R.string.Alkali_metals));
        assertLegendItem(activity, "legend_classification_properties", activity.getString(R.string.Solidelements));

        // The title bar's right icon is the reset: it must bring all four spinners back to
        // position 0 and both filters to 0, and hide their legend items.
        activity.findViewById(R.id.title_icon_right).performClick();
        TestSupport.idle(500);

        for (int id : new int[] {R.id.propertiesSpinner, R.id.classificationSpinner, R.id.groupSpinner, R.id.totalWeightSpinner}) {
            assertEquals(0, ((Spinner) activity.findViewById(id)).getSelectedItemPosition());
        }
        assertEquals(0, table.getPseElementClassFilter());
        assertEquals(0, table.getPseElementPropertyFilter());
        // Passing null expects the legend item hidden, not merely showing empty text.
        assertLegendItem(activity, "legend_classification_classification", null);
        assertLegendItem(activity, "legend_classification_properties", null);
    }

    @Test
    public void classificationSpinnersResetEachOtherAsTheRulesSay() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_CLASSIFICATION);
        PseView table = TestSupport.pseView(activity);

        // group and classification clear each other; properties stays with either
        select(activity, R.id.propertiesSpinner, 12);
        // Properties 12, then classification 8, then group 14: the group selection drops the class
        // filter back to 0, while the property filter 12 survives.
        select(activity, R.id.classificationSpinner, 8);
        select(activity, R.id.groupSpinner, 14);
        assertEquals(0, table.getPseElementClassFilter());
        assertEquals(14, table.getPseElementGroupFilter());
        assertEquals(12, table.getPseElementPropertyFilter());
        assertLegendItem(activity, "legend_classification_classification", null);
        // The group legend label is the Group string plus a space and the spinner position, so
        // position 14 reads as "Group 14".
        assertLegendItem(activity, "legend_classification_group", activity.getString(R.string.Group) + " 14");
        assertLegendItem(activity, "legend_classification_properties", activity.getString(R.string.Metals));

        // total weight clears all three others; properties then clears total weight
        select(activity, R.id.totalWeightSpinner, 5);
        assertEquals(0, table.getPseElementGroupFilter());
        assertEquals(0, table.getPseElementPropertyFilter());
        // Total weight at position 5 sets the mass range filter to 5 and zeroes both group and
        // property, and the percentage legend shows the range text for that position.
        assertEquals(5, table.getPseElementMassRangeFilter());
        assertLegendItem(activity, "legend_classification_group", null);
        assertLegendItem(activity, "legend_classification_percentage", "> 10-6 - 10-4 %");
        select(activity, R.id.propertiesSpinner, 2);
        // A property chosen afterwards clears the mass range in turn, so properties and total
        // weight exclude each other while properties and group can coexist.
        assertEquals(0, table.getPseElementMassRangeFilter());
        assertLegendItem(activity, "legend_classification_percentage", null);
        assertLegendItem(activity, "legend_classification_properties", activity.getString(R.string.FluidElements));
    }

    @Test
    public void atomicPropertiesRecolourTheTableAndShowTheirLegends() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_ATOMIC_PROPERTIES);
        PseView table = TestSupport.pseView(activity);
        // Entering the atomic properties menu starts on mode 1, with the atomic radius legend as
        // the only one shown.
        assertEquals(1, table.getPseViewMode());
        assertEquals(List.of("Atomic radius"), shownLegendTitles(activity));

        activity.findViewById(R.id.relativeAtomicMass).performClick();
        TestSupport.idle(500);
        assertEquals(3, table.getPseViewMode());
        assertEquals(List.of("Relative atomic mass"), shownLegendTitles(activity));

        activity.findViewById(R.id.electronegativity).performClick();
        TestSupport.idle(500);
        assertEquals(2, table.getPseViewMode());
        // Electronegativity reveals an extra button row holding the scale choice; at first it
        // shows the Allred-Rochow legend.
        assertTrue(activity.findViewById(R.id.atomicproperties_button_content).isShown());
        assertEquals(List.of("Electronegativity (Allred-Rochow)"), shownLegendTitles(activity));

        activity.findViewById(R.id.button_pauling).performClick();
        TestSupport.idle(500);
        assertEquals(8, table.getPseViewMode());
        assertEquals(List.of("Electronegativity (Pauling)"), shownLegendTitles(activity));
        // leaving the app for a moment keeps the choice
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().restart().start().resume();
        TestSupport.idle(500);
        assertEquals(8, table.getPseViewMode());
        assertEquals(List.of("Electronegativity (Pauling)"), shownLegendTitles(activity));

        // with the menu closed the legend gives way to the bar with the title and the reset
        activity.findViewById(R.id.closeView).performClick();
        TestSupport.idle(500);
        assertEquals(List.of(), shownLegendTitles(activity));
        TextView legendTitle = (TextView) activity.findViewById(R.id.legend_glossary_text);
        assertTrue(legendTitle.isShown());
        assertEquals("Electronegativity", legendTitle.getText().toString());
    }

    @Test
    public void barChartDrawsTheElementsSelectsByTouchAndTheTooltipOpensDetails() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_ATOMIC_PROPERTIES);
        // The chart radio makes the activity's bar chart fragment the current fragment, in atomic
        // radius mode.
        activity.findViewById(R.id.atomicRadiusChart).performClick();
        TestSupport.idle(500);
        BarChartViewFragment chart = activity.getBarChartViewFragment();
        assertSame(chart, activity.getCurrentFragment());
        assertEquals(BarChartViewFragment.MODE_ATOMIC_RADIUS, chart.getMode());

        View bars = activity.findViewById(R.id.bar_chart_view);
        // A point 2 px in from the right edge stays inside the view and hits the last bar, element
        // 118.
        touch(bars, bars.getWidth() - 2, bars.getHeight() / 2f);  // right end: last element
        assertEquals("Oganesson", text(activity, R.id.designationLabel));
        assertEquals("118", text(activity, R.id.atomicNumberLabel));
        // At 45% of the width the element hit is not fixed, so the atomic number is read from the
        // label and used as an index into the parser's array. This works because index 0 holds the
        // curiositum and every other index equals its atomic number; the name label must then
        // agree with that element.
        touch(bars, bars.getWidth() * 0.45f, bars.getHeight() / 2f);
        PseElement selected = PSEApplication.getPseElementParser(activity).getElements()[Integer.parseInt(text(activity, R.id.atomicNumberLabel))];
        assertEquals(selected.designation, text(activity, R.id.designationLabel));

        // Switching the chart to ionization energy keeps the selected element, and the value label
        // shows that element's energy with its unit.
        activity.findViewById(R.id.ionizationEnergy).performClick();
        TestSupport.idle(500);
        assertEquals(BarChartViewFragment.MODE_IONIZAZION_ENERGY, chart.getMode());
        assertEquals(selected.getIonizationEnergyKjWithUnit(), text(activity, R.id.valueLabel));

        // Clicking the tooltip opens the detail dialog for the same selected element.
        activity.findViewById(R.id.infotipView).performClick();
        TestSupport.idle(1000);
        DialogFragment details = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(ElementDetailDialogFragment.class.getName());
        assertEquals(selected.designation, ((TextView) details.getView().findViewById(R.id.textDesignation)).getText().toString());
    }

    @Test
    public void barChartGlossaryLinkOpensTheTermAndTheMenuTitleReturnsToTheChart() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_ATOMIC_PROPERTIES);
        activity.findViewById(R.id.ionizationEnergy).performClick();
        TestSupport.idle(500);
        View glossaryLink = activity.findViewById(R.id.text_glossary);
        // The glossary link under the chart stays hidden while the menu is open; it is shown,
        // together with img_close, once closeView closes the menu.
        assertFalse(glossaryLink.isShown());
        activity.findViewById(R.id.closeView).performClick();
        TestSupport.idle(500);
        assertTrue(glossaryLink.isShown());
        assertTrue(activity.findViewById(R.id.img_close).isShown());

        // The link opens the glossary: the glossary detail fragment becomes current, the menu
        // switches to the glossary table menu, and its search field holds the term.
        glossaryLink.performClick();
        TestSupport.idle(1000);
        assertTrue(activity.getCurrentFragment() instanceof GlossaryDetailsFragment);
        assertTrue(activity.getCurrentMenuFragment() instanceof GlossaryTableMenuFragment);
        assertEquals("Ionization energy", ((EditText) activity.findViewById(R.id.search_field)).getText().toString());

        // The menu title steps back to the same bar chart fragment in the same mode, with the
        // atomic properties menu showing and its ionization energy radio still checked.
        clickMenuTitle(activity);
        assertSame(activity.getBarChartViewFragment(), activity.getCurrentFragment());
        assertEquals(BarChartViewFragment.MODE_IONIZAZION_ENERGY, activity.getBarChartViewFragment().getMode());
        assertTrue(activity.getCurrentMenuFragment() instanceof AtomicPropertiesMenuFragment);
        assertTrue(((RadioButton) activity.findViewById(R.id.ionizationEnergy)).isChecked());
    }

    @Test
    public void barChartCloseIconReturnsToTheTableWithTheMainMenu() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_ATOMIC_PROPERTIES);
        activity.findViewById(R.id.atomicRadiusChart).performClick();
        TestSupport.idle(500);
        activity.findViewById(R.id.closeView).performClick();
        TestSupport.idle(500);

        // img_close leaves the chart: the table fragment returns in view mode 0, the menu stays
        // closed and the main menu becomes the current menu.
        activity.findViewById(R.id.img_close).performClick();
        TestSupport.idle(1000);

        assertSame(activity.getPseViewFragment(), activity.getCurrentFragment());
        assertEquals(0, TestSupport.pseView(activity).getPseViewMode());
        assertFalse(activity.isMenuOpen());
        assertTrue(activity.getCurrentMenuFragment() instanceof MainMenuFragment);
    }

    @Test
    public void menuTitleGoesBackOneLevelAndUndoesTheMenusView() {
        MainPSEActivity activity = TestSupport.openMenuRow(ROW_CLASSIFICATION);
        select(activity, R.id.classificationSpinner, 3);
        // Going back from the classification menu reopens the main menu, resets the table to mode
        // 0 and hides the classification legend.
        clickMenuTitle(activity);

        assertTrue(activity.getCurrentMenuFragment() instanceof MainMenuFragment);
        assertTrue(activity.isMenuOpen());
        assertEquals(0, TestSupport.pseView(activity).getPseViewMode());
        assertLegendItem(activity, "legend_classification_classification", null);

        TestSupport.clickMenuRow(activity, ROW_ATOMIC_PROPERTIES);
        activity.findViewById(R.id.electronegativity).performClick();
        TestSupport.idle(500);
        // Going back from atomic properties also resets the mode, hides every property legend and
        // leaves getPreviousView null.
        clickMenuTitle(activity);

        assertTrue(activity.getCurrentMenuFragment() instanceof MainMenuFragment);
        assertEquals(0, TestSupport.pseView(activity).getPseViewMode());
        assertEquals(List.of(), shownLegendTitles(activity));
        assertNull(activity.getPreviousView());
        // the next visit starts again on the atomic radius
        TestSupport.clickMenuRow(activity, ROW_ATOMIC_PROPERTIES);
        assertEquals(1, TestSupport.pseView(activity).getPseViewMode());
        assertTrue(((RadioButton) activity.findViewById(R.id.atomicRadius)).isChecked());

        clickMenuTitle(activity);
        TestSupport.clickMenuRow(activity, ROW_ELEMENTS);
        TestSupport.type((EditText) activity.findViewById(R.id.search_field), "ca");
        // Going back from the element list after a "ca" search must undo the filter. The check
        // accepts either no visible list at all (null) or one that contains He, which "ca" would
        // have hidden.
        clickMenuTitle(activity);
        assertTrue(activity.getCurrentMenuFragment() instanceof MainMenuFragment);
        List<PseElement> visible = TestSupport.pseView(activity).getVisibleAtomicElements();
        assertTrue(visible == null || symbols(visible).contains("He"));
    }

    /**
     * Clicks the title view of the current menu fragment, which acts as Back, then idles 1000 ms
     * so the menu swap and fragment changes finish.
     */
    private static void clickMenuTitle(MainPSEActivity activity) {
        activity.getCurrentMenuFragment().getView().findViewById(R.id.title).performClick();
        TestSupport.idle(1000);
    }

    /**
     * The idle(500) after setSelection runs posted work, so the selection's effects are in place
     * before the caller checks filters and legends.
     */
    private static void select(MainPSEActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        TestSupport.idle(500);
    }

    /**
     * Sends a down and, 50 ms later in event time, an up at the same point; both events carry the
     * same downTime, which makes them one tap.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(500);
    }

    private static String text(MainPSEActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Expects the legend item shown with that text, or hidden when expected is null. */
    private static void assertLegendItem(MainPSEActivity activity, String name, String expected) {
        // Legend items are looked up by resource name at run time through getIdentifier; the
        // label's id name is the item's name plus "_text".
        View legend = activity.getPseViewFragment().getView();
        View item = legend.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        TextView label = (TextView) item.findViewById(activity.getResources().getIdentifier(name + "_text", "id", activity.getPackageName()));
        // isShown is false when the item or any of its ancestors is not visible, so a hidden item
        // maps to null whatever its label holds.
        assertEquals(expected, item.isShown() ? label.getText().toString() : null);
    }

    /**
     * Reads symbols from the adapter rather than from child views, so rows not laid out on screen
     * still count.
     */
    private static List<String> listedSymbols(MainPSEActivity activity) {
        ListView list = TestSupport.menuList(activity);
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            symbols.add(((PseElement) list.getAdapter().getItem(i)).symbol);
        }
        return symbols;
    }

    private static List<String> symbols(List<PseElement> elements) {
        List<String> symbols = new ArrayList<>();
        for (PseElement e : elements) {
            symbols.add(e.symbol);
        }
        return symbols;
    }

    /** Titles of the atomic property legends that are on screen over the table. */
    private static List<String> shownLegendTitles(MainPSEActivity activity) {
        // Walks every TextView under the table fragment and keeps those that are shown, have no
        // id, and start with one of the three property names. The NO_ID check leaves out titles
        // that carry an id, such as legend_glossary_text, so that title can show while this list
        // is empty.
        List<String> shown = new ArrayList<>();
        for (TextView t : findAll(activity.getPseViewFragment().getView(), TextView.class, new ArrayList<>())) {
            String s = t.getText().toString();
            if (t.isShown() && t.getId() == View.NO_ID && (s.startsWith("Atomic radius")
                    || s.startsWith("Relative atomic mass") || s.startsWith("Electronegativity"))) {
                shown.add(s);
            }
        }
        return shown;
    }

    /**
     * Depth-first walk that adds a view before its children, so results come in layout order; the
     * one list is passed down through the recursion and returned.
     */
    private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }
}
