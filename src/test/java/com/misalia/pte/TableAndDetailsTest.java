/*
 * Robolectric tests of the main table and the element detail dialog on the landscape tablet
 * configuration. Elements are reached by touching their cells: touchCell turns an element's
 * localization in table units into its cell centre and sends it through TestSupport.touch, and
 * touchEmptyCell hits a gap in hydrogen's row. A down on a cell shows the tip and the highlight
 * box, a move onto the gap clears them, and a down then an up on the same cell opens
 * ElementDetailDialogFragment. openDetails returns that dialog's decor view, whose section list,
 * info rows and small swipeable table the helpers then read.
 */
package com.misalia.pte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misalia.pte.Fragment.ElementDetailDialogFragment;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.Views.PseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import de.quararo.pte.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TableAndDetailsTest {

    /**
     * Row positions in the detail dialog's left section list, listMenuLeft, used by showSection.
     */
    private static final int GENERAL = 0, BASIC_INFORMATION = 1, DISCOVERER = 2;

    @Test
    public void tableHasEveryElementInItsCellAndTheMenuButtonAndCloseViewOpenAndCloseTheMenu() {
        MainPSEActivity activity = TestSupport.start();
        PseView table = TestSupport.pseView(activity);

        PseElement[] elements = PSEApplication.getPseElementParser(activity).getElements();
        assertEquals(119, elements.length);
        // Every element, the curiositum included, must be found again from the centre of its own
        // cell and must have a class colour other than -1.
        for (PseElement element : elements) {
            assertSame(element, elementAt(table, element));
            assertNotEquals(-1, element.pseElementClassColor());
        }

        activity.findViewById(R.id.menuButton).performClick();
        TestSupport.idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closeView).getVisibility());
        // The open menu makes the table unclickable; closing it with closeView makes it clickable
        // again.
        assertFalse(table.isClickable());

        activity.findViewById(R.id.closeView).performClick();
        TestSupport.idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.menuContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuButton).getVisibility());
        assertTrue(table.isClickable());
    }

    @Test
    public void touchShowsTipAndBoxOfTheElementAndAnEmptyCellClearsThem() {
        MainPSEActivity activity = TestSupport.start();
        View page = activity.getPseViewFragment().getView();

        // A down only, at the centre of iron's cell, shows the tip and the box without opening
        // details.
        touchCell(activity, element(activity, 26), MotionEvent.ACTION_DOWN);

        View tip = (View) page.findViewById(R.id.elementView).getParent();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("26", text(page, R.id.atomicNumberLabel));
        assertEquals("Fe", text(page, R.id.symbolLabel));
        assertEquals("Iron - Ferrum", text(page, R.id.designationLabel));
        // The value label holds the classification text and the atomic mass on two lines.
        assertEquals("8,4 Transition metal\n55.845", text(page, R.id.valueLabel));
        assertEquals("Fe", text(page, R.id.element_designation));
        View box = (View) page.findViewById(R.id.element_background).getParent();
        assertEquals(View.VISIBLE, box.getVisibility());

        // A move onto the empty cell, without lifting, hides both the tip and the box and clears
        // the tip's labels to empty text.
        touchEmptyCell(activity, MotionEvent.ACTION_MOVE);

        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.GONE, box.getVisibility());
        assertEquals("", text(page, R.id.symbolLabel));
        assertEquals("", text(page, R.id.valueLabel));
    }

    @Test
    public void touchOnATableNarrowerThanTheScreenFindsTheElementUnderTheFinger() {
        MainPSEActivity activity = TestSupport.start();
        PseView table = TestSupport.pseView(activity);
        // as in split screen: the table is drawn at scale = its width / the screen width
        table.layout(0, 0, table.getWidth() / 2, table.getHeight());
        float scale = (float) table.getWidth() / MainPSEActivity.WIDTH;

        PointF cell = table.getElementLocalization(element(activity, 26));
        // IMG_WIDTH / 2 is added on both axes, which treats each cell as a square IMG_WIDTH on a
        // side.
        float inside = PseView.IMG_WIDTH / 2;
        TestSupport.touch(table, MotionEvent.ACTION_DOWN, scale * (cell.x + inside), scale * (cell.y + inside));

        assertEquals("Fe", text(activity.getPseViewFragment().getView(), R.id.symbolLabel));
    }

    @Test
    public void tipValueFollowsTheViewMode() {
        MainPSEActivity activity = TestSupport.start();
        PseElement iron = element(activity, 26);

        // Iron's tip shows the value that matches each mode; mercury (80) and oxygen (8) cover the
        // liquid and gas texts.
        assertEquals("125 pm", tipValue(activity, iron, PseView.PSE_VIEW_MODE_ATOMIC_RADIUS));
        assertEquals("1.64", tipValue(activity, iron, PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY));
        assertEquals("1.83", tipValue(activity, iron, PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING));
        assertEquals(activity.getString(R.string.solid), tipValue(activity, iron, PseView.PSE_VIEW_MODE_STATE_OF_AGGREGATION));
        assertEquals(activity.getString(R.string.fluid), tipValue(activity, element(activity, 80), PseView.PSE_VIEW_MODE_STATE_OF_AGGREGATION));
        assertEquals(activity.getString(R.string.gas), tipValue(activity, element(activity, 8), PseView.PSE_VIEW_MODE_STATE_OF_AGGREGATION));
        assertEquals("8,4", tipValue(activity, iron, PseView.PSE_VIEW_MODE_CLASSIFICATION));
        assertEquals("ca. 5000 BC", tipValue(activity, iron, PseView.PSE_VIEW_MODE_DISCOVERY));
    }

    @Test
    public void releaseOpensDetailsWhosePhotoIsVisibleAndOpensFullScreenAndTheCloseIconDismisses() {
        MainPSEActivity activity = TestSupport.start();

        // Release on iron opens the details on the General section.
        View details = openDetails(activity, 26);

        assertEquals("Fe", text(details, R.id.textSymbol));
        assertEquals(activity.getString(R.string.General), text(details, R.id.title_content));
        assertEquals("Iron - Ferrum", rows(details).get(activity.getString(R.string.Designation)));
        // the selected section's row keeps its layers, the stripe in the element's colour
        LayerDrawable selected = (LayerDrawable) ((ListView) details.findViewById(R.id.listMenuLeft)).getChildAt(GENERAL).getBackground();
        assertEquals(activity.getResources().getColor(element(activity, 26).pseElementClassColor()),
                ((GradientDrawable) selected.getDrawable(0)).getColor().getDefaultColor());
        ImageView photo = (ImageView) details.findViewById(R.id.HeaderImage);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The header photo must be fully opaque both in image alpha (255) and in view alpha (1).
        assertEquals(255, photo.getImageAlpha());
        assertEquals(1f, photo.getAlpha(), 0f);

        // Clicking the photo opens a second dialog that shares the same Drawable and is wider than
        // half the window; its dismissButton closes it.
        photo.performClick();
        TestSupport.idle(500);
        Dialog picture = ShadowDialog.getLatestDialog();
        assertTrue(picture.isShowing());
        ImageView fullScreen = (ImageView) picture.findViewById(R.id.imageDialog);
        assertSame(photo.getDrawable(), fullScreen.getDrawable());
        assertTrue(fullScreen.getWidth() > activity.getWindow().getDecorView().getWidth() / 2);
        picture.findViewById(R.id.dismissButton).performClick();
        TestSupport.idle(500);
        assertFalse(picture.isShowing());

        // iconClose removes the detail fragment entirely, so its tag lookup returns null.
        details.findViewById(R.id.iconClose).performClick();
        TestSupport.idle(500);
        assertNull(activity.getFragmentManager().findFragmentByTag(ElementDetailDialogFragment.class.getName()));
        // An empty cell afterwards only clears the tip.
        touchEmptyCell(activity, MotionEvent.ACTION_DOWN);
        assertEquals("", text(activity.getPseViewFragment().getView(), R.id.symbolLabel));
    }

    @Test
    public void basicInformationShowsTemperaturesInTheUnitOfTheSetting() {
        MainPSEActivity activity = TestSupport.start();

        // Mercury opens in Celsius by default. With the "temperature" preference set to false the
        // same rows read Fahrenheit, e.g. -38.9 × 9/5 + 32 = -38.02 and 356.6 × 9/5 + 32 = 673.88.
        View details = openDetails(activity, 80);
        showSection(details, BASIC_INFORMATION);
        Map<String, String> rows = rows(details);
        assertEquals("-38.9 °C", rows.get(activity.getString(R.string.MeltingPoint)));
        assertEquals("356.6 °C", rows.get(activity.getString(R.string.BoilingPoint)));
        assertEquals("1.44", rows.get(activity.getString(R.string.Electronegativity_AllredRochow)));
        // The aggregate state row's label carries the unit too, so its key switches between
        // AggregateState_C and AggregateState_F.
        assertTrue(rows.containsKey(activity.getString(R.string.AggregateState_C)));
        details.findViewById(R.id.iconClose).performClick();
        TestSupport.idle(500);

        // commit writes the preference synchronously, so the next openDetails reads the new
        // setting.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("temperature", false).commit();
        details = openDetails(activity, 80);
        showSection(details, BASIC_INFORMATION);
        rows = rows(details);
        assertEquals("-38.02 °F", rows.get(activity.getString(R.string.MeltingPoint)));
        assertEquals("673.88 °F", rows.get(activity.getString(R.string.BoilingPoint)));
        assertTrue(rows.containsKey(activity.getString(R.string.AggregateState_F)));
    }

    @Test
    public void swipeOverTheSmallTableMovesToTheNeighbourKeepsTheSectionAndWrapsAtTheEdges() {
        MainPSEActivity activity = TestSupport.start();

        // Swipes over the dialog's small table step through elements while Basic information stays
        // selected: dx +60 from iron gives Co, dx -60 returns to Fe, and dy +60 gives Ru.
        View details = openDetails(activity, 26);
        showSection(details, BASIC_INFORMATION);
        swipe(details, 60, 0);
        assertEquals("Co", text(details, R.id.textSymbol));
        assertEquals(activity.getString(R.string.Basic_information), text(details, R.id.title_content));
        swipe(details, -60, 0);
        assertEquals("Fe", text(details, R.id.textSymbol));
        swipe(details, 0, 60);
        assertEquals("Ru", text(details, R.id.textSymbol));
        details.findViewById(R.id.iconClose).performClick();
        TestSupport.idle(500);

        // Edges wrap: dx -60 from H gives Lr, dy +60 from Lr gives H, and dy -60 from H gives Lr
        // again.
        details = openDetails(activity, 1);
        swipe(details, -60, 0);
        assertEquals("Lr", text(details, R.id.textSymbol));
        swipe(details, 0, 60);
        assertEquals("H", text(details, R.id.textSymbol));
        swipe(details, 0, -60);
        assertEquals("Lr", text(details, R.id.textSymbol));
    }

    @Test
    public void discovererSectionListsTheDiscoverersAndAlwaysLinksToTheCuriositum() {
        MainPSEActivity activity = TestSupport.start();

        // Cobalt lists its one discoverer card, followed by the curiositum card.
        View details = openDetails(activity, 27);
        showSection(details, DISCOVERER);
        ViewGroup cards = (ViewGroup) details.findViewById(R.id.layoutDiscoverers);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(2, cards.getChildCount());
        assertEquals("Georg Brandt", text(cards.getChildAt(0), R.id.discoverer_name));
        assertEquals("Curiositum", text(cards.getChildAt(1), R.id.discoverer_name));
        details.findViewById(R.id.iconClose).performClick();
        TestSupport.idle(500);

        // Iron has no discoverer: the curiositum card is the only one.
        details = openDetails(activity, 26);
        showSection(details, DISCOVERER);
        assertEquals("ca. 5000 BC", rows(details).get(activity.getString(R.string.Year_of_discovery)));
        cards = (ViewGroup) details.findViewById(R.id.layoutDiscoverers);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(1, cards.getChildCount());
        assertEquals("Curiositum", text(cards.getChildAt(0), R.id.discoverer_name));

        // The curiositum card jumps to Ct and resets the section to General; a dx +60 swipe from
        // Ct lands on Al and stays on General.
        cards.getChildAt(0).performClick();
        TestSupport.idle(500);
        assertEquals("Ct", text(details, R.id.textSymbol));
        assertEquals(activity.getString(R.string.General), text(details, R.id.title_content));
        swipe(details, 60, 0);
        assertEquals("Al", text(details, R.id.textSymbol));
        assertEquals(activity.getString(R.string.General), text(details, R.id.title_content));
    }

    @Test
    public void curiositumShowsItsLogoTipBasisInfoAndDiscovererCard() {
        MainPSEActivity activity = TestSupport.start();
        View page = activity.getPseViewFragment().getView();

        // The curiositum is found by atomic number 350, although it sits at index 0 of the array.
        touchCell(activity, element(activity, 350), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, page.findViewById(R.id.curiositum_logo).getVisibility());
        // The curiositum's tip shows its logo in place of the infoLayout.
        assertEquals(View.GONE, page.findViewById(R.id.infoLayout).getVisibility());
        assertEquals("350", text(page, R.id.atomicNumberLabel));

        View details = openDetails(activity, 350);
        assertEquals("Curiositum - Curiositum", rows(details).get(activity.getString(R.string.Designation)));
        assertEquals("7", rows(details).get(activity.getString(R.string.Group_Period)));

        showSection(details, BASIC_INFORMATION);
        Map<String, String> rows = rows(details);
        // Basic information for the curiositum has exactly five rows, keyed by the plain labels
        // below.
        assertEquals(5, rows.size());
        assertEquals("Ct", rows.get("Symbol"));
        assertEquals("In every person", rows.get("Occurrence"));

        showSection(details, DISCOVERER);
        ViewGroup cards = (ViewGroup) details.findViewById(R.id.layoutDiscoverers);
        assertEquals(1, cards.getChildCount());
        assertEquals("Every curious person", text(cards.getChildAt(0), R.id.discoverer_name));
        assertEquals("Asks questions and takes a closer look.", text(cards.getChildAt(0), R.id.discoverer_comment));
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.discoverer_comment_2).getVisibility());
        assertEquals("Curiosity is where every discovery begins.", text(cards.getChildAt(0), R.id.discoverer_comment_2));
    }

    /**
     * Linear search by atomic number rather than by index, since the curiositum at index 0 has
     * number 350; an unknown number fails the test.
     */
    private static PseElement element(MainPSEActivity activity, int atomicNumber) {
        for (PseElement element : PSEApplication.getPseElementParser(activity).getElements()) {
            if (element.atomicNumber == atomicNumber) {
                return element;
            }
        }
        throw new AssertionError("no element " + atomicNumber);
    }

    /**
     * Hit-tests the table at the centre of the element's cell in table units, so the caller can
     * check that each element is found in its own cell.
     */
    private static PseElement elementAt(PseView table, PseElement element) {
        PointF cell = table.getElementLocalization(element);
        return table.getElementFromPoint(cell.x + PseView.IMG_WIDTH / 2, cell.y + PseView.IMG_WIDTH / 2);
    }

    private static void touchCell(MainPSEActivity activity, PseElement element, int action) {
        PointF cell = TestSupport.pseView(activity).getElementLocalization(element);
        TestSupport.touch(TestSupport.pseView(activity), action, cell.x + PseView.IMG_WIDTH / 2, cell.y + PseView.IMG_WIDTH / 2);
    }

    /** The cell three columns right of hydrogen is empty. */
    private static void touchEmptyCell(MainPSEActivity activity, int action) {
        PointF hydrogen = TestSupport.pseView(activity).getElementLocalization(element(activity, 1));
        // The point is hydrogen's x + 3 × (IMG_WIDTH + ELEMENT_SPACE) + IMG_WIDTH / 2: the centre
        // of the fourth cell in hydrogen's row, which the table leaves empty.
        float x = hydrogen.x + 3 * (PseView.IMG_WIDTH + PseView.ELEMENT_SPACE) + PseView.IMG_WIDTH / 2;
        TestSupport.touch(TestSupport.pseView(activity), action, x, hydrogen.y + PseView.IMG_WIDTH / 2);
    }

    private static String tipValue(MainPSEActivity activity, PseElement element, int mode) {
        activity.getPseViewFragment().setPseViewMode(mode);
        // Touching the empty cell first clears any earlier selection, so the move onto the element
        // rebuilds the tip for the new mode.
        touchEmptyCell(activity, MotionEvent.ACTION_DOWN);
        touchCell(activity, element, MotionEvent.ACTION_MOVE);
        return text(activity.getPseViewFragment().getView(), R.id.valueLabel);
    }

    /** Touches the element and releases on it; returns the detail dialog's window. */
    private static View openDetails(MainPSEActivity activity, int atomicNumber) {
        // A down then an up on the same cell centre opens the dialog; a down alone only shows the
        // tip.
        touchCell(activity, element(activity, atomicNumber), MotionEvent.ACTION_DOWN);
        touchCell(activity, element(activity, atomicNumber), MotionEvent.ACTION_UP);
        ElementDetailDialogFragment details = (ElementDetailDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(ElementDetailDialogFragment.class.getName());
        assertTrue(details.getDialog().isShowing());
        // Returning the decor view lets the helpers search every view inside the dialog window.
        return details.getDialog().getWindow().getDecorView();
    }

    private static void showSection(View details, int position) {
        ListView menu = (ListView) details.findViewById(R.id.listMenuLeft);
        // performItemClick with the row's view selects the section as a tap would; the position is
        // also passed as the row id.
        menu.performItemClick(menu.getChildAt(position), position, position);
        TestSupport.idle(500);
    }

    private static void swipe(View details, int dx, int dy) {
        View small = details.findViewById(R.id.pseView);
        // A swipe is a down at (100, 60) in the small table and an up moved by dx and dy, with no
        // move events in between.
        TestSupport.touch(small, MotionEvent.ACTION_DOWN, 100, 60);
        TestSupport.touch(small, MotionEvent.ACTION_UP, 100 + dx, 60 + dy);
    }

    /** Label to value of the rows of the open section. */
    private static Map<String, String> rows(View details) {
        // LinkedHashMap keeps the rows in display order. Rows with a label view are read as label
        // to info, others as name to text, and a repeated label keeps only the last value.
        Map<String, String> rows = new LinkedHashMap<>();
        ViewGroup items = (ViewGroup) details.findViewById(R.id.layoutInfoItems);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (row.findViewById(R.id.label) != null) {
                rows.put(text(row, R.id.label), text(row, R.id.info));
            } else {
                rows.put(text(row, R.id.name), text(row, R.id.text));
            }
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
