/*
 * Shows one PseElement in a full-screen translucent dialog, with every view coloured from the
 * element's class colour. onCreateView builds the view tree once, wires the listeners, then runs
 * init and onGeneral. init colours the views and fills the fixed fields for the current element.
 * The three section methods onGeneral, onBasicInformation and onDiscoverer each clear layoutInfo,
 * refill it and set the header mode through handleHeader. Swipes on the table view and clicks on a
 * curiositum discoverer cell both go through updateDetails, which swaps the element, reruns init
 * and re-renders the section stored in currentActiveMenu.
 */
package com.misalia.pte.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misalia.pte.Adapter.SimpleMenuAdapter;
import com.misalia.pte.Model.Curiositum;
import com.misalia.pte.Model.Discoverer;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.Utilities.ShadowGenerator;
import com.misalia.pte.Utils;
import com.misalia.pte.Views.PseView;
import com.misalia.pte.widget.ImageToActionBarScrollView;

import de.quararo.pte.R;

import java.util.ArrayList;

/**
 * Serves as its own menu item listener and click listener, so onItemClick and onClick tell their
 * sources apart by position or by comparing the view with the stored fields.
 */
public class ElementDetailDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Turns false when the header shows the placeholder drawable or the element has no picture;
     * the layout listener in onGeneral reads it to scroll the header image out of sight.
     */
    private boolean hasImage = true;
    /**
     * Finger position saved on ACTION_DOWN and compared with the ACTION_UP position to find the
     * swipe direction.
     */
    private int touchStartXPos, touchStartYPos;
    /**
     * Kept because addInfo, addDiscoverer and createFullScreenImage inflate rows long after
     * onCreateView returns.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Root of the inflated layout; once it is non-null, onCreateView returns it as it is instead
     * of building a new tree.
     */
    private View dialog, shadowLine;
    private LinearLayout layoutInfo;
    private LinearLayout layoutDiscoverers;
    private LinearLayout layoutRight;
    private LinearLayout contentLayout;
    private PseView pseView;
    private TextView textTitle, textDesignation, textDescription;
    private TextView textAtomicNumber, textRelativeAtomicMass, textSymbol;
    private View frameElement;
    private ListView listMenu;
    private SimpleMenuAdapter menuAdapter;
    private ImageToActionBarScrollView scrollView;
    private LinearLayout mHeader;
    private ImageView mHeaderImage;
    private ImageView dismissButton;
    private Dialog picDialog;
    private View contentFiller, headerFiller;
    private ImageView iconClose;
    /**
     * Index of the open section (0 General, 1 Basic information, 2 Discoverer), matching the order
     * of menuItems in init; updateDetails uses it to reopen the same section for a new element.
     */
    private int currentActiveMenu;
    /**
     * Height in pixels of the collapsed header bar, and the lower bound the header shrinks to
     * while scrolling.
     */
    private int mHeaderHeight;
    /**
     * True only in General mode; the scroll listener changes header height and alpha only while it
     * is set.
     */
    private boolean scrollAnimation;
    /**
     * Read from the default shared preferences, defaulting to true; only onBasicInformation reads
     * it.
     */
    private boolean tempUnitCelsius;
    /**
     * Element every render method reads; updateDetails replaces it on a swipe or a curiositum
     * click.
     */
    private PseElement element;

    /**
     * Keeps the element for init and the section methods; nothing is rendered until onCreateView
     * runs.
     */
    public ElementDetailDialogFragment(PseElement element) {
        this.element = element;
        // The style must be set before the dialog is created, which happens before onCreateView.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

    }

    /**
     * Order matters: every view field has to be assigned before init runs, and init must create
     * menuAdapter before onGeneral or any later updateDetails uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        if (dialog == null) {
            dialog = inflater.inflate(R.layout.element_detail_fragment_dialog, container, false);

            shadowLine = dialog.findViewById(R.id.menuContainerShadow);

            // A full-screen window with a transparent background leaves the root view's own
            // background, set in init, as the only visible backdrop.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            layoutRight = (LinearLayout) dialog.findViewById(R.id.layoutRight);
            layoutInfo = (LinearLayout) dialog.findViewById(R.id.layoutInfoItems);
            textTitle = (TextView) dialog.findViewById(R.id.title_content);
            textDesignation = (TextView) dialog.findViewById(R.id.textDesignation);
            textDescription = (TextView) dialog.findViewById(R.id.textDescription);
            // Lets links inside the HTML description be tapped.
            textDescription.setMovementMethod(LinkMovementMethod.getInstance());

            textAtomicNumber = (TextView) dialog.findViewById(R.id.textAtomicNumber);
            textRelativeAtomicMass = (TextView) dialog.findViewById(R.id.textRelativeAtomicMass);
            textSymbol = (TextView) dialog.findViewById(R.id.textSymbol);
            iconClose = (ImageView) dialog.findViewById(R.id.iconClose);
            iconClose.setOnClickListener(this);

            frameElement = dialog.findViewById(R.id.framePseElement);

            layoutDiscoverers = (LinearLayout) dialog.findViewById(R.id.layoutDiscoverers);

            pseView = (PseView) dialog.findViewById(R.id.pseView);
            pseView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN and ACTION_UP matter; move and cancel events are consumed
                    // without effect.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartXPos = (int) event.getX();
                            touchStartYPos = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // swipe moves to the neighbouring element in the swipe direction
                            int xDiff = touchStartXPos - (int) event.getX();
                            int yDiff = touchStartYPos - (int) event.getY();

                            // A tap, or a movement within the touch slop, is no swipe.
                            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                            if (Math.abs(xDiff) < slop && Math.abs(yDiff) < slop)
                                break;

                            // Grid coordinates of the current element; the neighbour is looked up
                            // one cell away along the chosen axis.
                            int xPos = element.xPos;
                            int yPos = element.yPos;
                            PseElement newElement;
                            // The larger movement decides the axis, and a tie goes to the vertical
                            // branch.
                            if (Math.abs(xDiff) > Math.abs(yDiff)) { // x
                                // A positive xDiff means the finger moved left: start 300 and end
                                // 100 give 200, so the element in column xPos - 1 is looked up.
                                if (xDiff > 0) {
                                    newElement = pseView.getElementFromPointWithoutBorder(xPos - 1, yPos, 2);
                                } else {
                                    newElement = pseView.getElementFromPointWithoutBorder(xPos + 1, yPos, 0);
                                }
                            } else { // y
                                // A positive yDiff means the finger moved up, so the row above
                                // (yPos - 1) is looked up.
                                if (yDiff > 0) {
                                    newElement = pseView.getElementFromPointWithoutBorder(xPos, yPos - 1, 1);
                                } else {
                                    newElement = pseView.getElementFromPointWithoutBorder(xPos, yPos + 1, 3);
                                }
                            }
                            // When the lookup returns null, updateDetails does nothing and the
                            // current element stays.
                            updateDetails(newElement);

                            break;
                    }
                    // Returning true consumes every event, so the table view receives the whole
                    // gesture, including ACTION_UP.
                    return true;
                }
            });
            listMenu = (ListView) dialog.findViewById(R.id.listMenuLeft);

            mHeader = (LinearLayout) dialog.findViewById(R.id.elementDetailHeader);
            mHeaderImage = (ImageView) dialog.findViewById(R.id.HeaderImage);
            // getDimension returns pixels as a float; the cast truncates toward zero.
            mHeaderHeight = (int) this.getResources().getDimension(R.dimen.header_height);

            contentLayout = (LinearLayout) dialog.findViewById(R.id.content);
            contentFiller = dialog.findViewById(R.id.contentFiller);
            headerFiller = dialog.findViewById(R.id.headerFiller);

            // The filler pads the scroll content so the page can scroll far enough to collapse the
            // header even when the content is short. Before layout contentLayout.getHeight() is 0,
            // so this first value is screen height minus header height; the layout listener in
            // onGeneral sets it again once heights are known. Example: screen 1920, content 600,
            // header 150 gives 1170.
            int height = this.getResources().getDisplayMetrics().heightPixels - contentLayout.getHeight() - mHeaderHeight;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
            contentFiller.setLayoutParams(params);

            scrollView = (ImageToActionBarScrollView) dialog.findViewById(R.id.scroll_view);
            scrollView.setOnScrollViewListener(new ImageToActionBarScrollView.OnScrollViewListener() {

                @Override
                public void onScrollChanged(ImageToActionBarScrollView v, int l, int t, int oldl, int oldt) {
                    // Outside General mode the header is fixed by handleHeader(false), so
                    // scrolling must not change it.
                    if (scrollAnimation) {

                        float alpha = getAlphaforActionBar(v.getScrollY());
                        // At full alpha the scroll has passed the image, so the header is held at
                        // its collapsed height; otherwise it follows the visible part of the image
                        // and only shrinks while that part is at least mHeaderHeight.
                        if (alpha == 1) {
                            mHeader.getLayoutParams().height = mHeaderHeight;
                            mHeader.requestLayout();
                        } else if ((mHeaderImage.getHeight() - v.getScrollY()) >= mHeaderHeight) {
                            mHeader.getLayoutParams().height = mHeaderImage.getHeight() - v.getScrollY();
                            mHeader.requestLayout();
                        }

                        // The two alphas always add up to 1, so the coloured bar fades in as the
                        // image fades out.
                        mHeader.setAlpha(alpha);
                        mHeaderImage.setAlpha(1 - alpha);

                    }

                }

                // Linear ramp over the distance the image can scroll before only the bar is left.
                // Example: image 600, header 150 gives minDist 450; scrollY 225 gives 0.5,
                // anything above 450 gives 1, and negative overscroll gives 0.
                private float getAlphaforActionBar(int scrollY) {
                    int minDist = mHeaderImage.getHeight() - mHeaderHeight;
                    if (scrollY > minDist) {
                        return 1f;
                    } else if (scrollY < 0) {
                        return 0f;
                    } else {
                        return 1f / minDist * scrollY;
                    }
                }
            });

            init();

            onGeneral();

            // Read after onGeneral, which doesn't need it; the first reader is onBasicInformation,
            // which runs only after a menu click or a swipe.
            tempUnitCelsius = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(SettingsFragment.TEMPERATURE, true);

        }

        return dialog;
    }

    /**
     * Runs for the first element and again after each element change. It creates a new menu
     * adapter each time and selects its first item, which is why updateDetails restores the
     * selection afterwards.
     */
    private void init() {

        int primaryColor = getResources().getColor(element.pseElementClassColor());
        // set background-coloring to the view that is displayed in full-screen
        // mode
        dialog.setBackgroundColor(Color.parseColor(calculateBackgroundColor(primaryColor)));

        // The shadow line fades from black into the same tinted background as the root, so it
        // blends in with the page for every class colour.
        ShadowGenerator shadowGen = new ShadowGenerator(Color.BLACK, Color.parseColor(calculateBackgroundColor(primaryColor)));
        shadowLine.setBackground(shadowGen);

        frameElement.setBackgroundColor(primaryColor);

        mHeader.setBackgroundColor(primaryColor);

        mHeaderImage.setImageDrawable(element.getElementDrawable(getActivity()));

        // The placeholder is recognised by comparing drawable constant states rather than the
        // drawable objects, which differ per getDrawable call.
        Drawable noImgDrawable = getResources().getDrawable(R.drawable.img_detail_no_element_photo);

        if (mHeaderImage.getDrawable().getConstantState().equals(noImgDrawable.getConstantState())) {
            // Without a photo the header image area takes the class colour and gets no click
            // listener, so there is no full-screen view of the placeholder.
            mHeaderImage.setBackgroundColor(primaryColor);
            hasImage = false;
        } else {
            mHeaderImage.setOnClickListener(this);
        }

        textAtomicNumber.setText(element.getAtomicNumber());

        textRelativeAtomicMass.setText(element.getRoundedRelativeAtomicMass());
        textSymbol.setText(element.symbol);

        pseView.setPseViewMode(PseView.PSE_VIEW_MODE_POSITION);
        pseView.setSelectedElement(element);

        // The order here sets the positions 0, 1 and 2 that onItemClick and updateDetails switch
        // on.
        String menuItems[] = {getString(R.string.General), getString(R.string.Basic_information), getString(R.string.Discoverer)};

        menuAdapter = new SimpleMenuAdapter(getActivity(), R.layout.simple_menu_item, menuItems);
        menuAdapter.setActiveColor(primaryColor);
        // The active item text uses the divider tone and inactive text the lighter cell tone, the
        // same two tints used for the content and menu backgrounds below.
        menuAdapter.setActiveTextColor(Color.parseColor(calculateCellDividerColor(primaryColor)));
        menuAdapter.setNotActiveTextColor(Color.parseColor(calculateCellBackgroundColor(primaryColor)));

        listMenu.setBackgroundColor(Color.parseColor(calculateCellBackgroundColor(primaryColor)));
        contentLayout.setBackgroundColor(Color.parseColor(calculateCellDividerColor(primaryColor)));
        layoutRight.setBackgroundColor(Color.parseColor(calculateCellDividerColor(primaryColor)));

        layoutRight.invalidate();

        listMenu.setAdapter(menuAdapter);
        listMenu.setOnItemClickListener(this);

        // The same light cell tone as the menu background, used for the description and the
        // discoverer list.
        int primaryColorSecondCell = Color.parseColor(calculateCellBackgroundColor(getResources().getColor(element.pseElementClassColor())));

        textDescription.setBackgroundColor(primaryColorSecondCell);
        layoutDiscoverers.setBackgroundColor(primaryColorSecondCell);

        menuAdapter.setSelection(0);
    }

    /**
     * hasImage is set from getPictureElement here, but init can set it back to false if the
     * drawable is the placeholder; init never sets it to true. A null element, for example a swipe
     * off the table, is ignored.
     */
    private void updateDetails(PseElement element) {
        if (element != null) {
            this.element = element;

            pseView.invalidate();

            if (element.getPictureElement() != null) {
                hasImage = true;
            } else {
                hasImage = false;
            }

            // init resets the menu to its first item, so the saved section is selected again and
            // re-rendered for the new element.
            init();
            menuAdapter.setSelection(currentActiveMenu);
            switch (currentActiveMenu) {
                case 0:
                    onGeneral();
                    break;
                case 1:
                    onBasicInformation();
                    break;
                case 2:
                    onDiscoverer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every section method calls this first, so rows from the previous section never pile up.
     */
    private void clearInfo() {
        layoutInfo.removeAllViews();
    }

    /**
     * Appends one label/value row to layoutInfo, tinted with the current element's colours, which
     * are derived again on each call. Passing last = true hides the divider so the final row has
     * no line under it.
     */
    private void addInfo(int resIdLabel, CharSequence info, boolean last) {

        int primaryColorSecondCell = Color.parseColor(calculateCellBackgroundColor(getResources().getColor(element.pseElementClassColor())));
        int primaryColorDivider = Color.parseColor(calculateCellDividerColor(getResources().getColor(element.pseElementClassColor())));

        TextView left = null;
        View view = inflater.inflate(R.layout.info_item, layoutInfo, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.infoItemRow);
        layout.setBackgroundColor(primaryColorSecondCell);
        left = (TextView) view.findViewById(R.id.label);
        // Resolves the label from its string resource id.
        left.setText(resIdLabel);
        ((TextView) view.findViewById(R.id.info)).setText(info);

        left.setBackgroundColor(primaryColorSecondCell);
        ((TextView) view.findViewById(R.id.info)).setBackgroundColor(primaryColorSecondCell);

        if (!last) {
            view.findViewById(R.id.infoItemDivider).setBackgroundColor(primaryColorDivider);
        } else {
            view.findViewById(R.id.infoItemDivider).setVisibility(View.GONE);
        }

        layoutInfo.addView(view);
    }

    /**
     * Appends a curiositum row whose text is read as HTML with tappable links; unlike addInfo it
     * has no divider.
     */
    private void addCuriositumInfo(String name, String text) {
        TextView left;
        TextView right;

        int primaryColorSecondCell = Color.parseColor(calculateCellBackgroundColor(getResources().getColor(element.pseElementClassColor())));

        View v = inflater.inflate(R.layout.curiositum_basis_info_row, layoutInfo, false);

        v.setBackgroundColor(primaryColorSecondCell);

        left = (TextView) v.findViewById(R.id.name);
        left.setText(name);

        right = (TextView) v.findViewById(R.id.text);

        right.setMovementMethod(LinkMovementMethod.getInstance());
        right.setText(Html.fromHtml(text));

        layoutInfo.addView(v);

    }

    /**
     * Uses the collapsed header and lists the year and country of discovery, then one cell per
     * discoverer, with the curiositum cell appended when the table view provides one.
     */
    private void onDiscoverer() {
        int primaryColor = getResources().getColor(element.pseElementClassColor());
        clearInfo();
        textTitle.setText(getString(R.string.Discoverer));

        handleHeader(false);

        if (element != null) {

            // Swaps the literal markers for localised words. "Chr" is checked first, so "ca. 300
            // v. Chr." only gets "v. Chr." replaced and keeps "ca.".
            String yearOfDiscoveyDisplay = element.yearOfDiscoveryDisplay;
            if (yearOfDiscoveyDisplay.contains("Chr")) {
                yearOfDiscoveyDisplay = yearOfDiscoveyDisplay.replace("v. Chr.", this.getResources().getString(R.string.BC));
            } else if (yearOfDiscoveyDisplay.contains("ca")) {
                yearOfDiscoveyDisplay = yearOfDiscoveyDisplay.replace("ca.", this.getResources().getString(R.string.ca));
            }

            addInfo(R.string.Year_of_discovery, yearOfDiscoveyDisplay, false);
            // A missing country shows "-", and this second row is the last, so its divider is
            // hidden.
            addInfo(R.string.Country_where_discovered, element.countryWhereDiscovered == null ? "-" : element.countryWhereDiscovered, true);
        }

        // Both branches make the list visible and empty it first, so cells from an earlier element
        // are dropped.
        if (element.discoverers != null && element.discoverers.length > 0) {
            layoutDiscoverers.setVisibility(View.VISIBLE);
            layoutDiscoverers.removeAllViews();

            for (int i = 0; i < element.discoverers.length; i++) {
                addDiscoverer(element.discoverers[i], primaryColor, false, false);
            }

            addCuriositumDiscoverer(primaryColor);

        } else {
            layoutDiscoverers.setVisibility(View.VISIBLE);
            layoutDiscoverers.removeAllViews();

            // When there is neither a discoverer nor a curiositum cell, a placeholder person
            // picture tinted with the class colour is shown instead.
            if (!addCuriositumDiscoverer(primaryColor)) {
                ImageView imageNoPerson = new ImageView(getActivity().getApplicationContext());
                // The drawable is looked up by name at runtime in the application's package.
                int resIdNoPersonImg = getResources().getIdentifier("img_no_person", "drawable", getActivity().getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resIdNoPersonImg);
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
                Paint paint = new Paint();
                // LightingColorFilter multiplies each colour channel by the matching channel of
                // primaryColor and then adds 1.
                paint.setColorFilter(new LightingColorFilter(primaryColor, 1));
                Canvas canvas = new Canvas(bitmap2);
                canvas.drawBitmap(bitmap2, 0, 0, paint);
                imageNoPerson.setImageBitmap(bitmap2);

                layoutDiscoverers.setBackgroundColor(Color.parseColor(calculateCellDividerColor(primaryColor)));
                layoutDiscoverers.addView(imageNoPerson);

                layoutDiscoverers.setVisibility(View.VISIBLE);
            }

        }

        // Designation and description belong only to the General section.
        textDesignation.setVisibility(View.GONE);
        textDescription.setVisibility(View.GONE);
    }

    /**
     * Inflates one discoverer cell with its picture, name and comment in the element's tints.
     * lastOneForCurio hides the divider below the cell, and isCurio makes the cell open the
     * curiositum when tapped. A second HTML comment appears only for CuriositumDiscoverer
     * instances.
     */
    private void addDiscoverer(Discoverer discoverer, int primaryColor, boolean lastOneForCurio, boolean isCurio) {
        View view = inflater.inflate(R.layout.element_details_discoverer_cell, layoutDiscoverers, false);
        ((ImageView) view.findViewById(R.id.discoverer_image)).setImageBitmap(discoverer.getDiscovererImageDetails(getActivity(), Color.parseColor(calculateCellDividerColor(primaryColor)), Color.parseColor(calculateCellBackgroundColor(primaryColor))));
        ((TextView) view.findViewById(R.id.discoverer_name)).setText(discoverer.name);
        ((TextView) view.findViewById(R.id.discoverer_comment)).setText(discoverer.comment);

        TextView discoverer_comment_2 = (TextView) view.findViewById(R.id.discoverer_comment_2);
        if (discoverer instanceof Curiositum.CuriositumDiscoverer) {
            discoverer_comment_2.setVisibility(View.VISIBLE);
            discoverer_comment_2.setText(Html.fromHtml(((Curiositum.CuriositumDiscoverer) discoverer).getInfo2()));
            discoverer_comment_2.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            discoverer_comment_2.setVisibility(View.GONE);

        }

        ((TextView) view.findViewById(R.id.discoverer_name)).setBackgroundColor(Color.parseColor(calculateCellBackgroundColor(primaryColor)));
        ((TextView) view.findViewById(R.id.discoverer_comment)).setBackgroundColor(Color.parseColor(calculateCellBackgroundColor(primaryColor)));

        // The divider uses the page background tint, stronger than the cell tint, so cells stay
        // apart.
        view.findViewById(R.id.discoverer_divider).setBackgroundColor(Color.parseColor(calculateBackgroundColor(primaryColor)));

        if (lastOneForCurio) {
            view.findViewById(R.id.discoverer_divider).setVisibility(View.GONE);
        }

        if (isCurio) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pseView != null && pseView.getCuriositum() != null) {

                        // updateDetails re-renders the section that was open, and the next lines
                        // then switch to General and keep it for the next swipe.
                        updateDetails(pseView.getCuriositum());
                        ElementDetailDialogFragment.this.onGeneral();
                        menuAdapter.setSelection(0);
                        currentActiveMenu = 0;
                    }
                }
            });
        }

        layoutDiscoverers.addView(view);

    }

    /**
     * Adds the table view's curiositum as a tappable last cell and returns true only when it did
     * so. Nothing is added while a Curiositum is itself on display, so its page never links to
     * itself. The cell is built from a plain Discoverer, so the CuriositumDiscoverer branch in
     * addDiscoverer stays hidden for it.
     */
    private boolean addCuriositumDiscoverer(int primaryColor) {
        if (pseView != null && element != null && !(element instanceof Curiositum)) {
            Curiositum curio = pseView.getCuriositum();
            if (curio != null) {

                Discoverer discoverer = new Discoverer();
                discoverer.name = curio.latinName;
                discoverer.comment = curio.getDiscovererText();
                discoverer.image = curio.getDiscovererImage();

                // Marked last (no divider) and clickable.
                addDiscoverer(discoverer, primaryColor, true, true);

                return true;
            }

        }
        return false;
    }

    /**
     * A Curiositum shows its own basis info rows as HTML; any other element gets a fixed list of
     * physical data rows, in which NaN numbers and null or empty strings show "-".
     */
    private void onBasicInformation() {

        getResources().getColor(element.pseElementClassColor());
        clearInfo();
        textTitle.setText(getString(R.string.Basic_information));

        handleHeader(false);

        getActivity();

        if (element != null) {
            if (element instanceof Curiositum) {
                ArrayList<Curiositum.CuriositumBasisInfo> basisInfos = ((Curiositum) element).getBasisInfo();
                if (basisInfos != null && basisInfos.size() > 0) {
                    for (Curiositum.CuriositumBasisInfo cbi : basisInfos) {
                        addCuriositumInfo(cbi.getName(), cbi.getText());
                    }
                }

            } else {

                addInfo(R.string.Classification2, element.classification, false);
                addInfo(R.string.RelativeAtomicMass, Double.isNaN(element.relativeAtomicMass) ? "-" : element.relativeAtomicMassDisplay, false);

                // In Celsius mode the element's own unit string is shown. Otherwise the value is
                // converted and "°F" is added; NaN stays NaN through celsiusToFahrenheit, so the
                // NaN check on the converted value still gives "-". Example: 0 becomes "32 °F",
                // depending on Utils.double2String.
                if (tempUnitCelsius) {
                    addInfo(R.string.MeltingPoint, Double.isNaN(element.meltingPoint) ? "-" : String.format("%s %s", Utils.double2String(element.meltingPoint), element.meltingPointUnit), false);

                } else {
                    addInfo(R.string.MeltingPoint, Double.isNaN(celsiusToFahrenheit(element.meltingPoint)) ? "-" : String.format("%s %s", Utils.double2String(celsiusToFahrenheit(element.meltingPoint)), "°F"), false);

                }

                if (tempUnitCelsius) {
                    addInfo(R.string.BoilingPoint, Double.isNaN(element.boilingPoint) ? "-" : String.format("%s %s", Utils.double2String(element.boilingPoint), element.boilingPointUnit), false);

                } else {
                    addInfo(R.string.BoilingPoint, Double.isNaN(celsiusToFahrenheit(element.boilingPoint)) ? "-" : String.format("%s %s", Utils.double2String(celsiusToFahrenheit(element.boilingPoint)), "°F"), false);

                }

                // The aggregate state text is the same in both modes; only the label resource
                // changes with the unit.
                if (tempUnitCelsius) {

                    addInfo(R.string.AggregateState_C, element.aggregateStateDisplay, false);
                } else {

                    addInfo(R.string.AggregateState_F, element.aggregateStateDisplay, false);
                }

                // The density value and unit are shown unchanged; only the label differs between
                // the two modes.
                if (tempUnitCelsius) {

                    addInfo(R.string.Density, Double.isNaN(element.density) ? "-" : Html.fromHtml(String.format("%s %s", Utils.double2String(element.density), element.densityUnit)), false);
                } else {

                    addInfo(R.string.Density_F, Double.isNaN(element.density) ? "-" : Html.fromHtml(String.format("%s %s", Utils.double2String(element.density), element.densityUnit)), false);
                }

                addInfo(R.string.MineralHardness, (element.mineralHardness == null) || (element.mineralHardness.length() == 0) ? "-" : element.mineralHardness, false);

                addInfo(R.string.OxidationStates, (element.oxidationStates == null) || (element.oxidationStates.length() == 0) ? "-" : element.oxidationStates, false);
                // Shown with two decimals in the default locale, for example 2.2 as "2.20".
                addInfo(R.string.Electronegativity_AllredRochow, Double.isNaN(element.electronegativity) ? "-" : String.format("%.2f", element.electronegativity), false);

                addInfo(R.string.Electronegativity_Pauling, Double.isNaN(element.electronegativityPauling) ? "-" : String.format("%.2f", element.electronegativityPauling), false);
                addInfo(R.string.Crystal_Structure_Types, (element.structureType == null) || (element.structureType.length() == 0) ? "-" : element.structureType, false);
                addInfo(R.string.AtomicRadius, Double.isNaN(element.atomicRadius) ? "-" : String.format("%s %s", Utils.double2String(element.atomicRadius), element.atomicRadiusUnit), false);
                addInfo(R.string.ElectronConfiguration, (element.electronConfiguration == null) || (element.electronConfiguration.length() == 0) ? "-" : Html.fromHtml(element.electronConfigurationHtml), false);
                addInfo(R.string.BasicState, (element.groundState == null) || (element.groundState.length() == 0) ? "-" : Html.fromHtml(element.groundStateHtml), false);
                addInfo(R.string.IonizationEnergy, element.getIonizationEnergyEvWithUnit(), false);
                addInfo(R.string.PercentageMass, (element.percentageMassCore == null) || (element.percentageMassCore.length() == 0) ? "-" : Html.fromHtml(element.percentageMassCoreHtml), false);
                addInfo(R.string.GridColumnHeader9_1, String.format("%s", element.positionMass), false);
                // Each single space is widened to three spaces between the listed isotopes.
                addInfo(R.string.IsotopicComposition, (element.isotopicComposition == null) || (element.isotopicComposition.length() == 0) ? "-" : element.isotopicComposition.replace(" ", "   "), false);
                addInfo(R.string.HalfLife, (element.halfLife == null) || (element.halfLife.length() == 0) ? "-" : Html.fromHtml(element.halfLife), false);
                // The final row, so its divider is hidden.
                addInfo(R.string.StandardPotential, (element.standardPotential == null) || (element.standardPotential.length() == 0) ? "-" : Html.fromHtml(element.standardPotentialHtml), true);
            }
        }

        textDesignation.setVisibility(View.GONE);
        textDescription.setVisibility(View.GONE);

        layoutDiscoverers.setVisibility(View.GONE);

    }

    /**
     * Shows the large image header, the name, classification, group and period, mass and the short
     * description. It then waits for the next layout to size the filler and, when there is no
     * photo, to collapse the header.
     */
    private void onGeneral() {
        clearInfo();
        textTitle.setText(getString(R.string.General));

        handleHeader(true);

        if (element != null) {

            addInfo(R.string.Designation, element.designation + " - " + element.latinName, false);
            addInfo(R.string.Classification, element.classification, false);
            if (element instanceof Curiositum) {
                // A Curiositum shows only its group; other elements show "group, period".
                addInfo(R.string.Group_Period, String.valueOf(element.group), false);
            } else {
                addInfo(R.string.Group_Period, String.valueOf(element.group) + ", " + String.valueOf(element.period), false);

            }

            // The last row of this section, so it has no divider.
            addInfo(R.string.RelativeAtomicMass, Double.isNaN(element.relativeAtomicMass) ? "-" : element.relativeAtomicMassDisplay, true);

            if (element.shortDescription.length() > 0) {
                textDesignation.setVisibility(View.VISIBLE);
                textDesignation.setText(element.designation);
                textDescription.setVisibility(View.VISIBLE);

                textDescription.setText(Html.fromHtml(element.shortDescription));
            } else {
                textDesignation.setVisibility(View.GONE);
                textDescription.setVisibility(View.GONE);
            }
        }

        // The listener runs after the next layout pass, when contentLayout and the header image
        // have real heights, and removes itself, so it fires once per onGeneral call.
        dialog.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {

                // Resources come from the host, so once the fragment is no longer attached the
                // work is skipped.
                if (!isAdded()) {
                    return;
                }
                int height = ElementDetailDialogFragment.this.getResources().getDisplayMetrics().heightPixels - contentLayout.getHeight() - mHeaderHeight;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
                contentFiller.setLayoutParams(params);

                if (!hasImage) {
                    // Scrolls exactly past the image so only the bar is left. Example: image 600
                    // and header 150 give 450, where the scroll listener's alpha reaches 1 and
                    // pins the header.
                    scrollView.scrollTo(0, (mHeaderImage.getHeight() - mHeaderHeight));

                }

                dialog.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });
        layoutDiscoverers.setVisibility(View.GONE);

    }

    /**
     * true: large image with the scroll crossfade, and the scroll filler so the image can be
     * scrolled away. false: fixed opaque bar at collapsed height with no image. Both reset the
     * scroll to the top so a new section starts there.
     */
    public void handleHeader(boolean showBigImage) {
        if (showBigImage) {
            scrollAnimation = true;
            headerFiller.setVisibility(View.GONE);
            mHeaderImage.setVisibility(View.VISIBLE);
            mHeader.setAlpha(0);
            mHeaderImage.setAlpha(1f);
            scrollView.setScrollY(0);

            contentFiller.setVisibility(View.VISIBLE);

        } else {
            scrollAnimation = false;
            mHeader.setAlpha(1);
            scrollView.setScrollY(0);
            mHeaderImage.setVisibility(View.GONE);
            headerFiller.setVisibility(View.VISIBLE);
            contentFiller.setVisibility(View.GONE);
            // Restores the collapsed height, since the scroll listener may have left a taller
            // header behind.
            mHeader.getLayoutParams().height = mHeaderHeight;
            mHeader.requestLayout();
        }
    }

    /**
     * The position is saved so a later swipe reopens this same section for the new element.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        menuAdapter.setSelection(position);
        currentActiveMenu = position;
        switch (position) {
            case 0:
                onGeneral();
                break;
            case 1:
                onBasicInformation();
                break;
            case 2:
                onDiscoverer();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a new dialog on every call, showing the header's current drawable. dismissButton is
     * replaced with the new dialog's button so onClick can recognise it.
     */
    public void createFullScreenImage() {
        picDialog = new Dialog(getActivity());
        picDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        picDialog.setContentView(inflater.inflate(R.layout.image_layout, null));

        ImageView image = (ImageView) picDialog.findViewById(R.id.imageDialog);

        image.setImageDrawable(mHeaderImage.getDrawable());

        dismissButton = (ImageView) picDialog.findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iconClose) {
            this.dismiss();

        } else if (v == mHeaderImage) {
            // Opens only while the photo is mostly visible. Example: image 600 and header 150 give
            // alpha = scrollY / 450, so header alpha stays at or below 0.6 only up to scrollY 270,
            // which means the photo is at least 0.4 visible.
            if (mHeaderImage.getAlpha() > 0.60) {
                createFullScreenImage();

                picDialog.show();
            }
        } else if (v == dismissButton) {
            picDialog.dismiss();
        }
    }

    /**
     * Keeps the hue of the class colour and sets saturation to 0.4 and value to 0.95, the
     * strongest of the three page tints. The alpha of 1 passed to HSVToColor is dropped by
     * toRGBString, so the parsed result is opaque.
     */
    private String calculateBackgroundColor(int color) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        hsv[1] = 0.4f;
        hsv[2] = 0.95f;
        return toRGBString(Color.HSVToColor(1, hsv));
    }

    /**
     * Keeps only the low 24 RGB bits, dropping alpha: 0xFF3366CC becomes "#3366CC", and callers
     * parse the string back with Color.parseColor.
     */
    private String toRGBString(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * Same hue at saturation 0.15 and value 0.96, the lightest tint, used for cells and the menu
     * background.
     */
    private String calculateCellBackgroundColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = 0.15f;
        hsv[2] = 0.96f;
        return toRGBString(Color.HSVToColor(1, hsv));
    }

    /**
     * Same hue at saturation 0.30 and value 0.90, between the cell tint and the background tint,
     * used for dividers and the content area.
     */
    private String calculateCellDividerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = 0.30f;
        hsv[2] = 0.90f;
        return toRGBString(Color.HSVToColor(1, hsv));
    }

    /**
     * Rounded to 6 decimals to drop the binary noise of the conversion (-38.9 gives -38.02, not
     * -38.019999999999996); NaN stays NaN.
     */
    public static double celsiusToFahrenheit(double value) {
        // F = C × 1.8 + 32; for example 100 gives 212.0. Multiplying by 1e6, rounding with rint
        // (ties go to even) and dividing again keeps six decimals.
        return Math.rint((value * 1.8 + 32) * 1e6) / 1e6;

    }
}
