/*
 * Shows a scrollable property table of element entries with a pinned symbol column on the left and
 * pinned column headers on top, and re-sorts it when a header is tapped. onCreateView builds the
 * headers, sets the starting sort key and starts LoadElements, which clears and rebuilds every row
 * on the UI thread after sorting the cached list with PropertiesRankingComperator. onClick changes
 * viewTag and ascending, moves the sort arrows and starts another load. scrollTo keeps the grid,
 * the left column and the header aligned through the shared scrollX and scrollY offsets.
 */
package com.misalia.pte.Fragment;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Model.Curiositum;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.PSEApplication;
import com.misalia.pte.Parser.PseElementParser;
import com.misalia.pte.Utilities.PropertiesRankingComperator;
import com.misalia.pte.Utils;
import com.misalia.pte.widget.TwoDScrollView;

import de.quararo.pte.R;

import java.util.ArrayList;
import java.util.Collections;

public class GridViewFragment extends AbstractBaseFragment implements TwoDScrollView.OnScrollListener, View.OnClickListener {

    public static final String NAME = "GRID_VIEW";
    private FrameLayout view;
    private int rowHeight;
    private TwoDScrollView scrollGrid;
    private TwoDScrollView scrollLeft;
    private TwoDScrollView scrollHeader;
    private LinearLayout layoutLeft;
    private LinearLayout layoutHeader;
    /**
     * Last offsets seen from any of the three scroll views; the grid takes both values, the left
     * column follows only Y and the header follows only X.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Index 0 sizes the left symbol cell; indices 1 to 11 size the table cells in the order
     * addTableRow fills them, so each width here must match the header width at the same index or
     * the columns will not line up.
     */
    private ViewGroup.LayoutParams[] columnWidth;
    /**
     * Same widths as columnWidth at each index, but with the header height; header columns are
     * added from index 1 on.
     */
    private ViewGroup.LayoutParams[] headerColumnParams;
    private ImageView menuButton;
    private TableLayout tableLayout;
    private TableLayout.LayoutParams rowParam;
    /**
     * Built on first use by getElements and then sorted in place by each load, so the last sort
     * order stays in it between loads.
     */
    private ArrayList<PseElement> arElements;
    private final String currentSortCase = "";
    /**
     * Read by LoadElements when it builds the comparator; onClick resets it to true for a new
     * header and flips it when the same header is tapped again.
     */
    private boolean ascending = true;

    private LinearLayout gridViewSymbol;
    /**
     * Header whose arrow is showing; onClick compares it to the tapped view to decide between a
     * fresh ascending sort and a direction flip.
     */
    private LinearLayout lastClickedLayout;
    private LayoutInflater inflater;
    /**
     * Sort key passed to PropertiesRankingComperator; it is the tag of the tapped header, which
     * addHeaderColumn sets to the header text.
     */
    private String viewTag;
    /**
     * One drawable shared by every left-column cell, so its paint color and style apply to all of
     * them at once.
     */
    private ShapeDrawable border;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.view = (FrameLayout)inflater.inflate(R.layout.fragment_grid_view, container, false);
        menuButton = (ImageView)getPseActivity().findViewById(R.id.menuButton);
        menuButton.setAlpha(0.8f);

        layoutHeader = (LinearLayout)this.view.findViewById(R.id.layoutHeader);
        layoutLeft = (LinearLayout)this.view.findViewById(R.id.layoutLeft);
        tableLayout = (TableLayout)this.view.findViewById(R.id.tableLayout);

        scrollGrid = (TwoDScrollView)this.view.findViewById(R.id.twoDScrollView);
        scrollGrid.setOnScrollListener(this);
        scrollLeft = (TwoDScrollView)this.view.findViewById(R.id.scrollLeft);
        scrollLeft.setOnScrollListener(this);
        scrollHeader = (TwoDScrollView)this.view.findViewById(R.id.scrollHeader);
        scrollHeader.setOnScrollListener(this);

        rowHeight = getSize(R.dimen.grid_row_height);
        columnWidth = new ViewGroup.LayoutParams[] {
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_normal), getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_xlarge), getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_large), getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_large), getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_large), getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_large), getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_xlarge), getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_xlarge), getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_xlarge), getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_xxlarge), getSize(R.dimen.grid_row_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_large), getSize(R.dimen.grid_row_height)),
        };
        headerColumnParams = new ViewGroup.LayoutParams[] {
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_normal), getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_xlarge), getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_large), getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_large), getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_large), getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_large), getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_xlarge), getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_xlarge), getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_xlarge), getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_xxlarge), getSize(R.dimen.grid_header_height)),
                new TableRow.LayoutParams(getSize(R.dimen.grid_column_large), getSize(R.dimen.grid_header_height)),
        };

        rowParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, rowHeight);

        // The symbol header sits outside layoutHeader but is clickable like the other headers; its
        // tag is the GridColumnHeader1 string.
        gridViewSymbol = (LinearLayout)view.findViewById(R.id.gridViewSymbol);
        TextView textView = (TextView)gridViewSymbol.findViewById(R.id.text1);
        textView.setText(R.string.GridColumnHeader1);
        textView.setTextColor(getResources().getColor(R.color.merck_purple));
        gridViewSymbol.setTag(getString(R.string.GridColumnHeader1));
        gridViewSymbol.setOnClickListener(this);
        gridViewSymbol.setBackgroundColor(getResources().getColor(R.color.fragment_level_two));

        // STROKE style makes the rectangle draw only an outline, giving each symbol cell a border
        // with a clear inside.
        border = new ShapeDrawable(new RectShape());
        border.getPaint().setStyle(Paint.Style.STROKE);

        // Must run before the first load, because addHeaderColumn sets lastClickedLayout to the
        // GridColumnHeader2 column, which matches the starting viewTag and ascending below.
        addHeadersToGrid();

        // Starting sort key; with lastClickedLayout already on this column, a first tap on it
        // flips to descending instead of starting over ascending.
        viewTag = getResources().getString(R.string.GridColumnHeader2);
        ascending = true;
        new LoadElements(getPseActivity()).execute();

        return this.view;
    }

    private void addHeadersToGrid() {
        // The temperature units are read once here, so the header labels of columns 4 to 6 match
        // the converted values that addTableRow writes.
        boolean showCelsius = getPseActivity().tempUnitCelsius();
        addHeaderColumn(getResources().getString(R.string.GridColumnHeader2), headerColumnParams[1]);
        addHeaderColumn(getResources().getString(R.string.GridColumnHeader3), headerColumnParams[2]);
        addHeaderColumn(getResources().getString(R.string.GridColumnHeader4), headerColumnParams[3]);
        addHeaderColumn(getResources().getString(showCelsius ? R.string.GridColumnHeader5 : R.string.GridColumnHeader5_F), headerColumnParams[4]);
        addHeaderColumn(getResources().getString(showCelsius ? R.string.GridColumnHeader6 : R.string.GridColumnHeader6_F), headerColumnParams[5]);
        addHeaderColumn(getResources().getString(showCelsius ? R.string.GridColumnHeader7 : R.string.GridColumnHeader7_F), headerColumnParams[6]);
        addHeaderColumn(getResources().getString(R.string.GridColumnHeader8), headerColumnParams[7]);
        addHeaderColumn(getResources().getString(R.string.GridColumnHeader8_1), headerColumnParams[8]);
        addHeaderColumn(getResources().getString(R.string.GridColumnHeader9), headerColumnParams[9]);
        addHeaderColumn(getResources().getString(R.string.GridColumnHeader9_1), headerColumnParams[10]);
        addHeaderColumn(getResources().getString(R.string.GridColumnHeader10), headerColumnParams[11]);
    }

    /**
     * Reads parser indices 0 to 118 and keeps only entries that are not Curiositum instances; the
     * list is built once per fragment and reused by every later load.
     */
    private ArrayList<PseElement> getElements() {
        if (arElements == null) {
            arElements = new ArrayList<PseElement>();
            for (int i = 0; i < 119; i++) {
                PseElementParser pseElementParser = PSEApplication.getPseElementParser(getActivity());
                if(!(pseElementParser.getElements()[i] instanceof Curiositum)){
                    arElements.add(pseElementParser.getElements()[i]);
                }
            }
        }
        return arElements;
    }

    private int getSize(int dimenRes) {
        return getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * Each element adds one cell to the left column and one TableRow to the grid in the same
     * order, so the symbol at row n always belongs to table row n.
     */
    private void addRow(PseElement element) {
        addFirstColumn(element.symbol, columnWidth[0]);
        addTableRow(element);
    }

    /**
     * The lint suppression covers setBackground, which is only called on API levels above
     * ICE_CREAM_SANDWICH_MR1; older levels use setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    private void addFirstColumn(CharSequence text, ViewGroup.LayoutParams layoutParams) {
        TextView textView = (TextView)inflater.inflate(R.layout.grid_column_item, layoutLeft, false);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.merck_purple));

        // Sets the color on the shared border for each cell; the color is the same every time.
        border.getPaint().setColor(getResources().getColor(R.color.grey_light));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            textView.setBackground(border);
        }else{
            textView.setBackgroundDrawable(border);
        }

        layoutLeft.addView(textView, layoutParams);
    }

    private void addHeaderColumn(CharSequence text, ViewGroup.LayoutParams layoutParams) {
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.grid_header_item, layoutHeader, false);
        TextView textView = (TextView)layout.findViewById(R.id.text1);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.merck_purple));
        layout.setOnClickListener(this);
        // The tag carries the header text to onClick, which passes it on as the sort key.
        layout.setTag(text);

        // Only the column that matches the starting sort key shows the down arrow at first; every
        // up arrow starts hidden.
        if (text.equals(getResources().getString(R.string.GridColumnHeader2))) {
            layout.findViewById(R.id.sortDown).setVisibility(View.VISIBLE);
            lastClickedLayout = layout;
        } else {
            layout.findViewById(R.id.sortDown).setVisibility(View.INVISIBLE);
        }
        layout.findViewById(R.id.sortUp).setVisibility(View.INVISIBLE);

        layoutHeader.addView(layout, layoutParams);
    }

    private void addTableRow(PseElement element) {
        TableRow row = new TableRow(getActivity());
        addRowColumn(row, element.getAtomicNumber(), columnWidth[1]);
        addRowColumn(row, element.designation, columnWidth[2]);
        // A NaN value marks a missing property and is shown as "-"; the same rule holds for the
        // other numeric columns below.
        addRowColumn(row, Double.isNaN(element.relativeAtomicMass) ? "-" : element.relativeAtomicMassDisplay, columnWidth[3]);
        // Html.fromHtml lets markup in the density unit show as formatted text.
        addRowColumn(row, Double.isNaN(element.density) ? "-" : Html.fromHtml(Utils.double2String(element.density) + " " + element.densityUnit), columnWidth[4]);
        // The stored temperatures are Celsius; they are converted when Fahrenheit is chosen.
        boolean showCelsius = getPseActivity().tempUnitCelsius();
        addRowColumn(row, Double.isNaN(element.meltingPoint) ? "-" : Utils.double2String(showCelsius ? element.meltingPoint : ElementDetailDialogFragment.celsiusToFahrenheit(element.meltingPoint)), columnWidth[5]);
        addRowColumn(row, Double.isNaN(element.boilingPoint) ? "-" : Utils.double2String(showCelsius ? element.boilingPoint : ElementDetailDialogFragment.celsiusToFahrenheit(element.boilingPoint)), columnWidth[6]);
        // Two decimals with the default locale, for example 2.2 becomes "2.20" where the decimal
        // mark is a point.
        addRowColumn(row, Double.isNaN(element.electronegativity) ? "-" : String.format("%.2f", element.electronegativity), columnWidth[7]);
        addRowColumn(row, Double.isNaN(element.electronegativityPauling) ? "-" : String.format("%.2f", element.electronegativityPauling), columnWidth[8]);
        addRowColumn(row, Double.isNaN(element.percentageMass) ? "-" : Html.fromHtml(element.percentageMassCoreHtml), columnWidth[9]);
        // "%s" formats positionMass with String.valueOf, so a null value shows as "null".
        addRowColumn(row, String.format("%s", element.positionMass), columnWidth[10]);
        // Negative years are shown as positive with the BC string after them, for example -3000
        // becomes "3000 " plus that string; other years print as they are.
        addRowColumn(row, "" + (element.yearOfDiscovery < 0 ? (-element.yearOfDiscovery) + " " + getResources().getString(R.string.BC) : element.yearOfDiscovery), columnWidth[11]);
        tableLayout.addView(row, rowParam);
    }

    /**
     * Cells are centered both ways; their size comes from the layout params passed in, which line
     * up with the header column at the same index.
     */
    private void addRowColumn(TableRow row, CharSequence text, ViewGroup.LayoutParams layoutParams) {
        TextView textView = (TextView)inflater.inflate(R.layout.grid_column_item, row, false);

        textView.setText(text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        row.addView(textView, layoutParams);
    }

    @Override
    public void scrollTo(View who, int currentX, int currentY) {
        // Dragging the grid moves the left column to the same Y and the header to the same X.
        if(who == scrollGrid) {
            // Comparing with the stored offsets means a scroll that reports back the values
            // already stored changes nothing and sends nothing on.
            if(scrollX != currentX || scrollY != currentY) {
                scrollX = currentX;
                scrollY = currentY;
                scrollLeft.scrollTo(0, scrollY);
                scrollHeader.scrollTo(scrollX, 0);
            }
        } else if(who == scrollLeft) {
            // The left column only moves vertically, so only its Y is taken and the grid keeps its
            // current X.
            if(scrollY != currentY) {
                scrollY = currentY;
                scrollGrid.scrollTo(scrollX, scrollY);
            }
        } else if (who == scrollHeader) {
            // The header only moves horizontally, so only its X is taken and the grid keeps its
            // current Y.
            if(scrollX != currentX) {
                scrollX = currentX;
                scrollGrid.scrollTo(scrollX, scrollY);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag becomes the new sort key; every clickable header sets one, so getTag is not null
        // for these views.
        viewTag = view.getTag().toString();
        getPseActivity().showProgressDialog();
        // A different header starts ascending; tapping the same header again flips the direction.
        if (lastClickedLayout != view) {
            ascending = true;
        } else {
            ascending = !ascending;
        }
        // Hides both arrows on the previously sorted header before showing one on the new one.
        if (lastClickedLayout != null) {
            lastClickedLayout.findViewById(R.id.sortDown).setVisibility(View.INVISIBLE);
            lastClickedLayout.findViewById(R.id.sortUp).setVisibility(View.INVISIBLE);
        } else {
            // With no previous header, this hides the first sortDown view found in the fragment
            // layout.
            this.view.findViewById(R.id.sortDown).setVisibility(View.INVISIBLE);
        }
        // The tapped view is stored as a LinearLayout, which holds for the header layouts and for
        // gridViewSymbol.
        lastClickedLayout = (LinearLayout)view;
        // The down arrow marks ascending order and the up arrow marks descending.
        if (ascending) {
            view.findViewById(R.id.sortDown).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.sortUp).setVisibility(View.VISIBLE);
        }
        // The progress dialog shown above stays up until LoadElements reports 118.
        new LoadElements(getPseActivity()).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Properties list");
    }

    /**
     * Clears and rebuilds the whole table for the current viewTag and ascending values, and closes
     * the progress dialog when done.
     */
    private class LoadElements extends AsyncTask<Void, Integer, Void> {

        MainPSEActivity   activity;

        LoadElements(MainPSEActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Reports 0, which does not close the dialog; only 118 does.
            publishProgress(0);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The value 118 closes the dialog; onPostExecute reports it once the task finishes.
            if (values[0] == 118) {
                getPseActivity().dismissProgressDialog();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the dialog through onProgressUpdate once the task finishes.
            publishProgress(118);
        }

        @Override
        protected Void doInBackground(Void... args) {

            // Views may only be touched on the UI thread, so the rows are built there
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Both containers are emptied together so the left column and the table rows
                    // keep the same count and order.
                    tableLayout.removeAllViews();
                    layoutLeft.removeAllViews();

                    ArrayList<PseElement> elements = getElements();
                    // Sorts the cached list in place by the tapped column, so the row order
                    // matches the header arrow.
                    Collections.sort(elements, new PropertiesRankingComperator(viewTag, getActivity(), ascending));
                    for (int i = 0; i < elements.size(); i++) {
                        addRow(elements.get(i));
                        // Reports each row index; an index of 118 would also close the dialog.
                        publishProgress(i);
                    }
                }

            });
            return null;
        }
    }
}
