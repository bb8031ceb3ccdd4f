/*
 * Robolectric tests for the property-ranking grid, the molar mass calculator and the formula
 * parser that feeds it, run on a 1280×800 landscape screen. Each test first stores a started
 * activity in the shared field, and every helper below reads it. The grid is opened through the
 * side menu and sorted by tapping column headers, with `waitForGrid` blocking until the progress
 * dialog is gone and all 118 rows are rebuilt. Scrolling and taps go through `drag` and `tap`,
 * which dispatch raw touch events to the decor view. Comparator and parser checks call those
 * classes directly, without the grid or calculator screens.
 */
package com.misalia.pte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.misalia.pte.Model.Curiositum;
import com.misalia.pte.Model.FormulaElementInfo;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.Parser.ChemicalFormulaParser;
import com.misalia.pte.Utilities.PropertiesRankingComperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.quararo.pte.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The qualifiers use mdpi, where one dp is one pixel, so the pixel distances in the drags and
 * scroll asserts below equal layout dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GridAndMolarMassTest {

    /**
     * Menu row indices handed to `TestSupport.openMenuRow` to reach each screen.
     */
    private static final int PROPERTY_RANKING = 4;
    private static final int MOLAR_MASS = 6;
    private static final int SETTINGS = 8;

    /**
     * Each test assigns this before calling any helper, since every helper below dereferences it.
     */
    private MainPSEActivity activity;

    @Test
    public void propertyRankingSortsByTheTappedHeaderAscendingThenDescending() {
        activity = TestSupport.start();
        openGrid();
        // The grid opens in atomic-number order: one row per element, hydrogen first and oganesson
        // last.
        assertEquals(118, table().getChildCount());
        assertEquals("H", symbolAt(0));
        assertEquals("Og", symbolAt(117));

        // Column 4 is the melting point, as its header text in the Fahrenheit test shows.
        View meltingPoint = header(4);
        // A first tap on a header sorts ascending by that column, so the lowest melting point,
        // hydrogen's −259.1, comes to the top.
        meltingPoint.performClick();
        waitForGrid();
        assertEquals("H", symbolAt(0));
        assertEquals("-259.1", cell(0, 4));
        assertArrow(meltingPoint, true);
        // Only the sorted column keeps an arrow, so the atomic-number header at index 0 loses its
        // own.
        assertEquals(View.INVISIBLE, header(0).findViewById(R.id.sortDown).getVisibility());

        // A second tap on the same header reverses the order: tungsten (3422) leads, rhenium
        // follows.
        meltingPoint.performClick();
        waitForGrid();
        assertEquals("W", symbolAt(0));
        assertEquals("3422", cell(0, 4));
        assertEquals("Re", symbolAt(1));
        assertArrow(meltingPoint, false);
        // Sorting reorders rows without dropping any, and the symbol column keeps the same count
        // as the table so the two stay aligned row by row.
        assertEquals(118, table().getChildCount());
        assertEquals(118, left().getChildCount());

        // The Symbol header sorts too: a finger on its label is not taken by the menu button.
        tap(activity.findViewById(R.id.gridViewSymbol).findViewById(R.id.text1));
        // The tap must not switch away from the grid fragment.
        assertSame(activity.getGridViewFragment(), activity.getCurrentFragment());
        waitForGrid();
        // Sorting by symbol ascending puts "Ac" first alphabetically.
        assertEquals("Ac", symbolAt(0));

        // Opened again, it starts over: ascending by atomic number.
        openGrid();
        assertEquals("H", symbolAt(0));
        assertArrow(header(0), true);
    }

    @Test
    public void fahrenheitSettingShowsFahrenheitInTemperatureHeadersAndCells() {
        activity = TestSupport.start();
        TestSupport.openMenuRow(activity, SETTINGS);
        Spinner unit = activity.findViewById(R.id.temperatureSpinner);
        // Index 1 of the unit spinner is Fahrenheit, as the header texts asserted below confirm;
        // the idle lets the selection be stored before the grid opens.
        unit.setSelection(1);
        TestSupport.idle(500);
        openGrid();

        assertEquals("Melting point (°F)", headerText(4));
        assertEquals("Boiling point (°F)", headerText(5));
        // Hydrogen: -259.1 °C and -252.9 °C
        assertEquals("-434.38", cell(0, 4));
        assertEquals("-423.22", cell(0, 5));
        // Row 1, the second element in atomic order, shows "-" in this column rather than a
        // number.
        assertEquals("-", cell(1, 4));
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-land-mdpi")
    public void gridHeaderAndSymbolColumnScrollTogetherWithinTheContent() {
        activity = TestSupport.start();
        openGrid();
        View grid = activity.findViewById(R.id.twoDScrollView);
        View header = activity.findViewById(R.id.scrollHeader);
        View column = activity.findViewById(R.id.scrollLeft);

        // The finger moves 200 left and 150 up, so the grid scrolls by +200 in x and +150 in y;
        // the header follows only x, the symbol column only y.
        drag(grid, 300, 300, 100, 150);
        assertEquals(200, grid.getScrollX());
        assertEquals(150, grid.getScrollY());
        assertEquals(200, header.getScrollX());
        assertEquals(150, column.getScrollY());

        // Dragging the symbol column up by 300 scrolls the grid too: 150 + 300 = 450.
        drag(column, 30, 400, 30, 100);
        assertEquals(450, grid.getScrollY());
        assertEquals(450, column.getScrollY());
        // Dragging the header to the right scrolls the grid back in x; only the direction and the
        // shared value are checked, not an exact distance.
        drag(header, 100, 30, 250, 30);
        assertTrue(grid.getScrollX() < 200);
        assertEquals(grid.getScrollX(), header.getScrollX());

        // Far beyond the content: the grid stops at its last column and row, the others with it.
        drag(grid, 500, 450, -6000, -6000);
        ViewGroup content = (ViewGroup) grid;
        // The largest scroll equals the content child's size minus the viewport's size; a drag
        // beyond it must stop there.
        int rangeX = content.getChildAt(0).getWidth() - grid.getWidth();
        int rangeY = content.getChildAt(0).getHeight() - grid.getHeight();
        assertTrue(rangeX > 0);
        assertEquals(rangeX, grid.getScrollX());
        assertEquals(rangeY, grid.getScrollY());
        assertEquals(rangeX, header.getScrollX());
        assertEquals(rangeY, column.getScrollY());
        // The opposite drag far past the start clamps every scroll position at 0.
        drag(grid, 0, 0, 6000, 6000);
        assertEquals(0, grid.getScrollX());
        assertEquals(0, grid.getScrollY());
        assertEquals(0, header.getScrollX());
        assertEquals(0, column.getScrollY());
    }

    /** Every column, both orders, on the elements of the app: a consistent order without errors. */
    @Test
    public void rankingComparatorOrdersEveryColumnConsistently() {
        activity = TestSupport.start();
        // Curiositum entries are left out, so only the real elements are ranked.
        List<PseElement> elements = new ArrayList<>();
        for (PseElement element : PSEApplication.getPseElementParser(activity).getElements()) {
            if (!(element instanceof Curiositum)) {
                elements.add(element);
            }
        }
        // Every column label is listed, including the `_F` labels of the temperature columns and
        // the `_1` label variants, because the comparator picks its column by this text.
        int[] headers = {R.string.GridColumnHeader1, R.string.GridColumnHeader2, R.string.GridColumnHeader3,
                R.string.GridColumnHeader4, R.string.GridColumnHeader5, R.string.GridColumnHeader5_F,
                R.string.GridColumnHeader6, R.string.GridColumnHeader6_F, R.string.GridColumnHeader7,
                R.string.GridColumnHeader7_F, R.string.GridColumnHeader8, R.string.GridColumnHeader8_1,
                R.string.GridColumnHeader9, R.string.GridColumnHeader9_1, R.string.GridColumnHeader10};
        for (int header : headers) {
            for (boolean ascending : new boolean[] {true, false}) {
                String column = activity.getString(header) + (ascending ? " ascending" : " descending");
                PropertiesRankingComperator comparator =
                        new PropertiesRankingComperator(activity.getString(header), activity, ascending);
                for (PseElement element : elements) {
                    // Each element must compare equal to itself.
                    assertEquals(column + " " + element.symbol, 0, comparator.compare(element, element));
                }
                List<PseElement> sorted = new ArrayList<>(elements);
                // Seeding the shuffle with the resource id gives each column a repeatable but
                // different input order for the sort.
                Collections.shuffle(sorted, new java.util.Random(header));
                // `Collections.sort` can throw `IllegalArgumentException` when a comparator breaks
                // its contract, so a clean sort is part of the check.
                Collections.sort(sorted, comparator);
                for (int i = 1; i < sorted.size(); i++) {
                    PseElement a = sorted.get(i - 1);
                    PseElement b = sorted.get(i);
                    // After the sort, each neighbouring pair must be in order, and swapping the
                    // arguments must flip the sign, so `compare(a, b)` and `compare(b, a)` never
                    // disagree.
                    assertTrue(column + " " + a.symbol + " before " + b.symbol, comparator.compare(a, b) <= 0);
                    assertEquals(column + " " + a.symbol + "/" + b.symbol,
                            Integer.signum(comparator.compare(a, b)), -Integer.signum(comparator.compare(b, a)));
                }
            }
        }
    }

    @Test
    public void molarMassCalculatorShowsMassCompositionAndMarkedErrors() {
        activity = TestSupport.start();
        TestSupport.openMenuRow(activity, MOLAR_MASS);
        EditText formula = activity.findViewById(R.id.formulaEditText);
        TextView result = activity.findViewById(R.id.resultTextView);
        ListView composition = activity.findViewById(R.id.listView);

        calculate(formula, "CuSO4*5H2O");
        // The expected text goes through `String.format` with the default locale, so the decimal
        // separator matches what the calculator prints.
        assertEquals(String.format("%.3f g/mol", 249.685), result.getText().toString());
        assertEquals(View.VISIBLE, composition.getVisibility());
        // The composition lists one row per element in order of first appearance: Cu, S, O, H,
        // which puts oxygen at index 2.
        assertEquals(4, composition.getAdapter().getCount());
        View oxygen = composition.getAdapter().getView(2, null, composition);
        assertEquals("Oxygen", ((TextView) oxygen.findViewById(R.id.nameLabel)).getText().toString());
        // Oxygen is 4 atoms from the sulfate plus 5 from the waters: 9 × 15.999 = 143.991 g/mol,
        // and 143.991 / 249.685 ≈ 57.67 %.
        assertEquals(String.format("%.2f%%", 57.67), ((TextView) oxygen.findViewById(R.id.molarMassLabel)).getText().toString());

        EditorInfo keyboard = new EditorInfo();
        // Building an input connection fills in the EditorInfo the keyboard would receive: a Done
        // action and no fullscreen extract view.
        formula.onCreateInputConnection(keyboard);
        assertEquals(EditorInfo.IME_ACTION_DONE, keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
        assertTrue((keyboard.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0);

        // Only the unknown "X" is marked in the error text, and the composition list is hidden
        // while an error shows.
        calculate(formula, "H2Xo");
        String message = result.getText().toString();
        assertTrue(message, message.startsWith(activity.getString(R.string.Formula_UnknownElement)));
        assertEquals("X", markedText((Spanned) result.getText()));
        assertEquals(View.GONE, composition.getVisibility());

        View clear = activity.findViewById(R.id.calculator_icon_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing empties the formula and hides the result, the composition and the clear icon
        // itself.
        clear.performClick();
        TestSupport.idle(200);
        assertEquals("", formula.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.result).getVisibility());
        assertEquals(View.GONE, composition.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
    }

    /** Brackets, square brackets, "*" groups and counts multiply out into one count per element. */
    @Test
    public void parserCountsAtomsThroughBracketsAndHydrateGroups() {
        activity = TestSupport.start();
        // The count after a bracket multiplies every count inside it: (OH)2 gives O:2 and H:2.
        assertEquals("Ca:1 O:2 H:2", counts("Ca(OH)2"));
        // Counts nest through square brackets: 3 H × 4 = 12 H.
        assertEquals("Cu:1 N:4 H:12 S:1 O:4", counts("[Cu(NH3)4]SO4"));
        // Case splits "Co" (cobalt) from "CO" (carbon and oxygen), and spaces are skipped.
        assertEquals("Co:1 C:1 O:1", counts("Co CO"));
        // "*5H2O" adds five waters to the group, then the outer 2 doubles everything: O = (4 + 5)
        // × 2 = 18, H = 10 × 2 = 20.
        assertEquals("Cu:2 S:2 O:18 H:20", counts("(CuSO4*5H2O)2"));
    }

    /** Each error gives its message and the position of the faulty character. */
    @Test
    public void parserErrorsNameTheFaultyCharacter() {
        activity = TestSupport.start();
        // One parser is reused for every case, so `getFormula` and `getFormulaStack` below reflect
        // only the last parse.
        ChemicalFormulaParser parser = new ChemicalFormulaParser(activity);
        // Error positions are zero-based character indices.
        assertError(parser, "Xx", R.string.Formula_UnknownElement, 0);
        assertError(parser, "H2xO", R.string.Formula_UnknownElement, 2);
        assertError(parser, "H2?", R.string.Formula_UnknownChar, 2);
        // A closing bracket with no matching opener is a bracket error at its own position.
        assertError(parser, "H2)", R.string.Formula_ParenthesisError, 2);
        // A closing bracket of the wrong kind is reported where it closes, index 3.
        assertError(parser, "(Cu]", R.string.Formula_ParenthesisError, 3);
        assertError(parser, "[Cu)", R.string.Formula_ParenthesisError, 3);
        // Positions count in the formula without its spaces.
        assertError(parser, "H2 O ?", R.string.Formula_UnknownChar, 3);
        assertEquals("H2O?", parser.getFormula());
        // Input of only spaces is empty, reported at position −1, and leaves the formula stack
        // null.
        assertError(parser, "  ", R.string.Formula_Empty, -1);
        assertEquals(null, parser.getFormulaStack());
    }

    private void assertError(ChemicalFormulaParser parser, String formula, int message, int position) {
        // Parsing must fail, and then both the message text and its position are compared, with
        // the formula as the failure label.
        assertFalse(formula, parser.parseFormula(formula));
        assertEquals(formula, activity.getString(message), parser.getError());
        assertEquals(formula, position, parser.getErrorPos());
    }

    private String counts(String formula) {
        // A fresh parser per formula keeps counts from earlier calls out; each entry becomes
        // "symbol:count", joined by spaces in the parser's order.
        ChemicalFormulaParser parser = new ChemicalFormulaParser(activity);
        assertTrue(formula + ": " + parser.getError(), parser.parseFormula(formula));
        StringBuilder text = new StringBuilder();
        for (FormulaElementInfo info : parser.getElementInfo()) {
            text.append(text.length() == 0 ? "" : " ").append(info.getSymbol()).append(':').append(info.getCount());
        }
        return text.toString();
    }

    private void calculate(EditText formula, String text) {
        // The idle after the click lets the result and list update before the caller reads them.
        formula.setText(text);
        activity.findViewById(R.id.calcButton).performClick();
        TestSupport.idle(200);
    }

    private String markedText(Spanned text) {
        // Exactly one coloured span is expected, in the assertive colour; the text it covers is
        // returned.
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(activity.getResources().getColor(R.color.assertive), spans[0].getForegroundColor());
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    private void openGrid() {
        TestSupport.openMenuRow(activity, PROPERTY_RANKING);
        waitForGrid();
    }

    /** The progress dialog goes when the rows are rebuilt. */
    private void waitForGrid() {
        // The latest dialog is taken before waiting, so the wait watches the progress dialog of
        // this grid build.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waiting only on the dialog is not enough: the table must exist and hold all 118 rows.
        TestSupport.waitUntil(() -> !progress.isShowing() && table() != null && table().getChildCount() == 118);
        assertFalse(progress.isShowing());
    }

    /** A slow drag that stops before the finger lifts, so no fling follows. */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        // `from` and `to` are offsets inside the view, turned into window coordinates through its
        // location, because events enter at the decor view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + fromY, 0));
        // Ten moves 50 ms apart walk the finger evenly to the target; for 300 → 100 step 5 is at
        // 200.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50, MotionEvent.ACTION_MOVE,
                    at[0] + fromX + (toX - fromX) * i / 10, at[1] + fromY + (toY - fromY) * i / 10, 0));
        }
        // Five more moves hold the finger still at the target, so its speed at lift-off is zero.
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(start, start + 500 + i * 100, MotionEvent.ACTION_MOVE, at[0] + toX, at[1] + toY, 0));
        }
        // Lift-off comes at 1200 ms, and the idle lets the scroll views settle.
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 1200, MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
        TestSupport.idle(300);
    }

    /** A finger down and up on the middle of the view, through the window as a person taps. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(300);
    }

    private void assertArrow(View header, boolean ascending) {
        // Ascending shows the `sortDown` arrow and hides `sortUp`; descending shows the reverse.
        assertEquals(ascending ? View.VISIBLE : View.INVISIBLE, header.findViewById(R.id.sortDown).getVisibility());
        assertEquals(ascending ? View.INVISIBLE : View.VISIBLE, header.findViewById(R.id.sortUp).getVisibility());
    }

    private TableLayout table() {
        return activity.findViewById(R.id.tableLayout);
    }

    private LinearLayout left() {
        return activity.findViewById(R.id.layoutLeft);
    }

    private View header(int column) {
        // Header cells are the direct children of the header layout, in column order.
        return ((LinearLayout) activity.findViewById(R.id.layoutHeader)).getChildAt(column);
    }

    private String headerText(int column) {
        return ((TextView) header(column).findViewById(R.id.text1)).getText().toString();
    }

    private String symbolAt(int row) {
        // Each child of the left layout is a TextView holding one row's symbol.
        return ((TextView) left().getChildAt(row)).getText().toString();
    }

    private String cell(int row, int column) {
        // The cell is the column-th child of the row-th TableRow.
        return ((TextView) ((TableRow) table().getChildAt(row)).getChildAt(column)).getText().toString();
    }
}
