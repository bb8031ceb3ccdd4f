/*
 * Hosts the periodic-table view PseView in a fragment and layers several views over it: a tooltip
 * for the touched element, a small box above that element, a legend-and-reset bar, and one legend
 * panel per display mode. Touch and click callbacks from PseView go through refreshElementTouch,
 * which fills the tooltip and box with a mode-specific value and hands the element to the
 * ElementDetailsViewController; showing the box hides every legend, and hiding it restores the
 * legend for the current mode. Mode and filter setters pass a value to PseView only when it
 * differs from the current one. The discovery picture mode drives a Timer whose task advances each
 * element's discoverer image and asks the view to redraw. Legend visibility is kept in int fields
 * so that panels rebuilt by onCreateView come back in the same state, and
 * setElementDetailsViewController and onCreateView must both have run before any touch reaches
 * refreshElementTouch.
 */
package com.misalia.pte.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalia.pte.Fragment.Menu.SearchMenuFragment;
import com.misalia.pte.Model.Curiositum;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.PSEApplication;
import com.misalia.pte.Parser.PseElementParser;
import com.misalia.pte.Utils;
import com.misalia.pte.Views.ClickElementListener;
import com.misalia.pte.Views.PseView;
import com.misalia.pte.Views.TouchElementListener;

import de.quararo.pte.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as PseView's touch and click listener and also as the click listener for the legend text
 * and reset icon; onClick is overloaded, with the two-argument form from ClickElementListener and
 * the one-argument form from View.OnClickListener.
 */
public class PseViewFragment extends AbstractBaseFragment implements TouchElementListener, ClickElementListener, View.OnClickListener {

	public static final String NAME = "PSE";
	
	/**
	 * Element currently shown in the tooltip and box, or null when nothing is selected;
	 * refreshElementTouch compares it by reference, so touching the same element again does
	 * nothing.
	 */
	private PseElement touchedPseElement = null;
	/**
	 * Created in the constructor and kept across view recreation; onCreateView creates a new one
	 * only if this is null, otherwise it moves this instance into the new layout.
	 */
	private PseView pseView = null;
	private LinearLayout infoTipView = null;
	private LinearLayout infoBoxView = null;
	private LinearLayout legendAndReset = null;
	private TextView legendText = null;
	private ImageView filterReset = null;
	private TextView boxDesignation = null;
	private TextView boxAtomicNumber = null;
	private FrameLayout elementView = null;
	private TextView atomicNumberLabel = null;
	private TextView symbolLabel = null;
	private TextView designationLabel = null;
	private TextView valueLabel = null;
	private TextView aggregationDegree;
	private LinearLayout infoLayout;
	/**
	 * Task and timer are always replaced together in setPseViewDiscoverMode and cancelled together
	 * on mode change and in recycle; a cancelled java.util.Timer cannot schedule again, so each
	 * start of picture mode makes a new one.
	 */
	private DiscovererTask refreshTask = null;
	private Timer refreshTimer = null;
	private ImageView curiositumLogo = null;
	
	/** Stores the aggregation state legend visibility */
	private int aggregationStateInfoVisibility = View.GONE;
	
	/** Stores the electronegativity legend visibility */
	private int legendElectroNegativityVisibility = View.GONE;
	
	/** Stores the atomic radius legend visibility */
	private int legendAtomicRadiusVisbility = View.GONE;
	
	/** Stores the classification legend visibility */
	private int legendClassificationVisibility = View.GONE;
	/** Stores the classification info visibility */
	private int classificationInfoVisibility = View.GONE;
	
	/** Stores the relative atomic mass legend visibility */
	private int legendRelativeAtomicMassVisibility = View.GONE;

	/**
	 * Builds the PseView eagerly from the given context, so mode and filter setters can act on it
	 * before onCreateView runs.
	 */
	public PseViewFragment(Context context) {
		pseView = new PseView(context);
	}
	
	public void setClickable(boolean clickable){
		if (pseView == null){
			return;
		}
		pseView.setClickable(clickable);
	}
	
	public void setEnabled(boolean enabled){
		if (pseView == null){
			return;
		}
		pseView.setEnabled(enabled);
	}
	
	/**
	 * Called when a new touch on the PSE element occurs.
	 */
	private void refreshElementTouch(PseElement touchedPseElement) {
		// Reference equality: the same element touched twice, or null twice in a row, returns
		// before any view is touched.
		if (this.touchedPseElement == touchedPseElement) {
			return;
		}

		// Stored before the null check so a deselect also clears the field, and the next touch of
		// any element refreshes again.
		this.touchedPseElement = touchedPseElement;
		
		/* Deselect all elements */
		if (this.touchedPseElement == null) {
			// Deselect path: blanks every label, hides tooltip and box (hiding the box brings the
			// mode legend back through showInfo) and hides the details preview without animation
			// flag.
			atomicNumberLabel.setText("");
			symbolLabel.setText("");
			designationLabel.setText("");
			valueLabel.setText("");
			boxAtomicNumber.setText("");
			boxDesignation.setText("");
			hideInfoTipView();
			hideInfoBoxView();
			elementDetailsViewController.hideDetailsPreview(false);
			return;
		}
		
		// Places the small box relative to the element's position as reported by PseView;
		// setInfoBoxPosition applies the offsets.
		PointF elementPos = pseView.getElementLocalization(touchedPseElement);
		setInfoBoxPosition(elementPos.x, elementPos.y);
		
		// pseElementClassColor returns a color resource id; it is resolved once and applied to
		// both the tooltip tile and the box background so they match.
		int classColor = getResources().getColor(touchedPseElement.pseElementClassColor());
		elementView.setBackgroundColor(classColor);
		infoBoxView.findViewById(R.id.element_background).setBackgroundColor(classColor);
		
		boxAtomicNumber.setText("" + touchedPseElement.atomicNumber);
		boxDesignation.setText(touchedPseElement.symbol);
		
		atomicNumberLabel.setText("" + touchedPseElement.atomicNumber);
		symbolLabel.setText(touchedPseElement.symbol);
		// Curiositum elements show a logo in place of the name and value layout, so
		// designationLabel keeps whatever text it last had.
		if (touchedPseElement instanceof Curiositum) {
			infoLayout.setVisibility(View.GONE);
			curiositumLogo.setVisibility(View.VISIBLE);
		} else {
			infoLayout.setVisibility(View.VISIBLE);
			curiositumLogo.setVisibility(View.GONE);
			// Appends the Latin name with its first letter upper-cased: designation "Iron" with
			// latinName "ferrum" reads "Iron - Ferrum"; a null or empty Latin name adds nothing.
			designationLabel.setText(touchedPseElement.designation +
					((touchedPseElement.latinName != null
					&& touchedPseElement.latinName.length() > 0) ? 
							" - " + touchedPseElement.latinName.substring(0, 1).toUpperCase() + touchedPseElement.latinName.substring(1)
							: ""));
		}
		
		// The value line depends on the PseView mode; it is a CharSequence because some branches
		// yield Spanned HTML rather than a String.
		CharSequence label = "";
		switch( pseView.getPseViewMode() ) {
		case PseView.PSE_VIEW_MODE_ATOMIC_RADIUS:
			// NaN marks a missing numeric value, and each numeric branch shows "-" for it;
			// otherwise e.g. an electronegativity of 2.2 formats with "%.2f" as "2.20".
			label = (!Double.isNaN(touchedPseElement.atomicRadius) ?
				String.format("%s %s", Utils.double2String(touchedPseElement.atomicRadius), touchedPseElement.atomicRadiusUnit) : "-");
			break;
		case PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY:
			label = (Double.isNaN(touchedPseElement.electronegativity) == false) ?
				String.format("%.2f", touchedPseElement.electronegativity) : "-";
			break;
		case PseView.PSE_VIEW_MODE_STATE_OF_AGGREGATION:
			// The state is computed for the view's current temperature filter, so the same element
			// can read solid, fluid or gas as the filter changes; any other returned value shows
			// the no-data string.
			int aggregateState = touchedPseElement.aggregateStateForTemperature(pseView.mTemperatureFilter);
			if (aggregateState == PseElement.PSE_ELEMENT_AGGREGATE_STATE_FLUID) {
				label = getString(R.string.fluid);
			} else if (aggregateState == PseElement.PSE_ELEMENT_AGGREGATE_STATE_SOLID) {
				label = getString(R.string.solid);
			} else if (aggregateState == PseElement.PSE_ELEMENT_AGGREGATE_STATE_GASEOUS) {
				label = getString(R.string.gas);
			} else {
				label = getString(R.string.NoData);
			}
			break;
		case PseView.PSE_VIEW_MODE_CLASSIFICATION:
			// A non-zero mass range filter switches the label to the element's HTML mass
			// percentage, or "-" when it has none; otherwise it is group and period, e.g. group 8
			// and period 4 give "8,4".
			if ( pseView.getPseElementMassRangeFilter() != 0) {
				if ( touchedPseElement.percentageMassDisplay == null ) {
					label = "-";
				} else {
					label = Html.fromHtml(touchedPseElement.percentageMassDisplay);
				}
			} else {
				label = touchedPseElement.group + "," + touchedPseElement.period;
			}
			break;
		case PseView.PSE_VIEW_MODE_DISCOVERY:
			// Picture mode lists the discoverers; otherwise the year text is shown with the
			// localized BC or "ca." string swapped in. "Chr" is tested first, so a text containing
			// both only gets the BC replacement.
			if (pseView.getDiscoverMode() == PseView.PSE_VIEW_DISCOVERY_MODE_PICTURE) {
				label = touchedPseElement.discoverersDisplay();
			} else {
				label = touchedPseElement.yearOfDiscoveryDisplay;
				if (((String)label).contains("Chr")) {
					label = ((String)label).replace("v. Chr.", getResources().getString(R.string.BC));
				} else if (((String)label).contains("ca")) {
					label = ((String)label).replace("ca.", getResources().getString(R.string.ca));
				}
			}
			break;
		case PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING:
			label = !Double.isNaN(touchedPseElement.electronegativityPauling) ?
					String.format("%.2f", touchedPseElement.electronegativityPauling) : "-";
			break;
		default:
			// Default branch, normal mode included: group, period and classification, then the
			// rounded relative atomic mass on a second line when it is not NaN.
			label = touchedPseElement.group + "," + touchedPseElement.period + " " + touchedPseElement.classification;
			if (Double.isNaN(touchedPseElement.relativeAtomicMass) == false) {
				label = String.format("%s\n%s", label, ((Double.isNaN(touchedPseElement.relativeAtomicMass)) ? 
	    				"-" : touchedPseElement.getRoundedRelativeAtomicMass() ));
	    	}
			break;
		}
		valueLabel.setText(label);
		
		// Showing the box also hides every mode legend through hideInfos, so the legend panels and
		// the box are not visible together.
		showInfoTipView();
		showInfoBoxView();
		elementDetailsViewController.showDetailsPreview(this.touchedPseElement);
	}

	/**
	 * A click selects the element as a touch would, then closes the tooltip and box and asks the
	 * details controller for full display; a click on no element (null) only deselects.
	 */
	@Override
	public void onClick(View view, PseElement pseElement) {
		refreshElementTouch(pseElement);
		if (pseElement != null) {
			hideInfoBoxView();
			hideInfoTipView();
			elementDetailsViewController.zoomToFullDisplay();
		}
	}
	
	@Override
	public void onTouch(View view, PseElement pseElement) {
		refreshElementTouch(pseElement);
	}
	
	/**
	 * Programmatic selection; unlike onClick it calls zoomToFullDisplay even when element is null.
	 */
	public void selectElement(PseElement element) {
		refreshElementTouch(element);
		hideInfoBoxView();
		hideInfoTipView();
		elementDetailsViewController.zoomToFullDisplay();
	}

	/**
	 * Clears the selection and hides tooltip and box without blanking the labels or hiding the
	 * details preview, unlike the deselect path of refreshElementTouch; returns at once when
	 * nothing is selected.
	 */
	public void hideInfoTipAnimated() {
		if (touchedPseElement == null) {
			return;
		}
		touchedPseElement = null;
		hideInfoTipView();
		hideInfoBoxView();
	}
	
	public void setVisibleAtomicElements(ArrayList<PseElement> arrayOfElements) {
		if (pseView != null)
			pseView.setVisibleAtomicElements(arrayOfElements);
	}
	
	public int getPseViewMode() {
		// The getters return 0 when there is no PseView, so a setter given 0 in that state changes
		// nothing.
		return (pseView != null) ? pseView.getPseViewMode() : 0;
	}
	
	public void setPseViewMode(int mode) {
		// Any switch to a mode other than discovery stops the discoverer timer; switching into
		// discovery does not start it, that happens in setPseViewDiscoverMode when picture mode is
		// chosen.
		if (getPseViewMode() != mode) {
			if (mode != PseView.PSE_VIEW_MODE_DISCOVERY) {
				if( refreshTimer != null ) {
					refreshTimer.cancel();
				}
				if ( refreshTask != null ) {
					refreshTask.cancel();
				}
			}
			if (pseView != null) {
				pseView.setPseViewMode(mode);
			}
		}
	}
	
	public int getPseElementPropertyFilter() {
		return (pseView != null) ? pseView.getPseElementPropertyFilter() : 0;
	}
	
	public void setPseElementPropertyFilter(int filter) {
		// The filter setters share one pattern: they forward only when the value differs from the
		// view's current one, so setting the current value again does nothing here.
		if (getPseElementPropertyFilter() != filter) {
			if (pseView != null) {
				pseView.setPseElementPropertyFilter(filter);
			}
	    }
	}
	
	public int getPseElementClassFilter() {
		return (pseView != null) ? pseView.getPseElementClassFilter() : 0;
	}
	
	public void setPseElementClassFilter(int filter) {
		if (getPseElementClassFilter() != filter) {
			if (pseView != null) {
				pseView.setPseElementClassFilter(filter);
			}
	    }
	}
	
	public int getPseElementGroupFilter() {
		return (pseView != null) ? pseView.getPseElementGroupFilter() : 0;
	}
	
	public void setPseElementGroupFilter(int filter) {
		if (getPseElementGroupFilter() != filter) {
			if (pseView != null) {
				pseView.setPseElementGroupFilter(filter);
			}
	    }
	}
	
	public int getPseElementMassRangeFilter() {
		return (pseView != null) ? pseView.getPseElementMassRangeFilter() : 0;
	}
	
	public void setPseElementMassRangeFilter(int filter) {
		if (getPseElementMassRangeFilter() != filter) {
			if (pseView != null) {
				pseView.setPseElementMassRangeFilter(filter);
			}
	    }
	}
	
	public int getDiscoveryYearFilter() {
		return (pseView != null) ? pseView.getDiscoveryYearFilter() : 0;
	}
	
	public void setDiscoveryYearFilter(int filter) {
		if (getDiscoveryYearFilter() != filter) {
			if (pseView != null) {
				pseView.setDiscoveryYearFilter(filter);
			}
	    }
	}
	
	public int getPseViewDiscoverMode() {
		return (pseView != null) ? pseView.getDiscoverMode() : 0;
	}
	
	public void setPseViewDiscoverMode(int mode) {
		if (getPseViewDiscoverMode() != mode) {
			// Picture mode restarts the cycle: any running task and timer are cancelled first so
			// only one timer runs, then a new Timer runs DiscovererTask after 2000 ms and every
			// 2000 ms after, on the Timer's own background thread.
			if ( mode == PseView.PSE_VIEW_DISCOVERY_MODE_PICTURE ) {
				if ( refreshTask != null ) {
					refreshTask.cancel();
				}
				if (refreshTimer != null) {
					refreshTimer.cancel();
				}
				refreshTimer = new Timer("Discoverer Timer");
				refreshTask = new DiscovererTask();
				refreshTimer.scheduleAtFixedRate(refreshTask, 2000, 2000);
			} else {
				// Any other discovery mode only stops the cycle.
				if (refreshTask != null) {
					refreshTask.cancel();
				}
				if ( refreshTimer != null ) {
					refreshTimer.cancel();
				}
			}
			if (pseView != null) {
				pseView.setDiscoverMode(mode);
			}
		}
	}
	
	public int getTemperatureFilter() {
		return (pseView != null) ? pseView.getTemperatureFilter() : 0;
	}
	
	public void setTemperatureFilter(int temperature, boolean celsius) {
		// The change check compares the Celsius value the view would get.
		if (getTemperatureFilter() != (celsius ? temperature : (int) fahrenheitToCelsius(temperature))) {
			// Fahrenheit input is converted and then truncated toward zero by the int cast: 212
			// gives 100, 50 gives 10, and 0 gives -17.78, stored as -17.
			if (pseView != null && celsius) {
				pseView.setTemperatureFilter(temperature);
			} else if (pseView != null && celsius == false) {
				pseView.setTemperatureFilter((int) fahrenheitToCelsius(temperature));
			}
		}
	}
	
	/**
	 * Standard Fahrenheit-to-Celsius formula; 98.6 gives (98.6 - 32) / 1.8 = 37.0.
	 */
	public static double fahrenheitToCelsius(double deg) {
		return (deg - 32 ) / 1.8;
	}
	
	/**
	 * Must be set before any touch, click or selectElement, since those paths call it without a
	 * null check.
	 */
	private ElementDetailsViewController elementDetailsViewController;
	public void setElementDetailsViewController(ElementDetailsViewController edvc) {
		elementDetailsViewController = edvc;
	}
	
	/**
	 * Stops the discoverer timer and task, then hands on to PseView's own recycle.
	 */
	public void recycle() {
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		if (pseView != null) {
			pseView.recycle();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A new FrameLayout is the root on each call; later children are drawn above earlier ones,
		// so the order of the addView calls below sets the stacking, with the info box added last
		// and thus on top.
		FrameLayout layout = new FrameLayout(getActivity());
		
		if (pseView == null) {
			pseView = new PseView(getActivity());
		} else {
			// A view can have only one parent, so the kept PseView is detached from the previous
			// layout before being added to this one.
			if (pseView.getParent() != null) {
				((ViewGroup)(pseView.getParent())).removeView(pseView);
			}
		}
		
		pseView.setTouchElementListener(this);
		pseView.setClickElementListener(this);
		layout.addView(pseView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		
		// Bar with legend text and reset icon at the top right; clicks on both are handled in
		// onClick(View).
		legendAndReset = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.legend_and_reset, null);
		legendAndReset.setOnClickListener(this);
		legendText = (TextView) legendAndReset.findViewById(R.id.legend_glossary_text);
		legendText.setOnClickListener(this);
		filterReset = (ImageView) legendAndReset.findViewById(R.id.filter_reset);
		filterReset.setOnClickListener(this);
		layout.addView(legendAndReset, legendAndResetParams());
		
		// Each legend panel is inflated anew and takes its visibility from its stored int field,
		// so a panel shown before the view was rebuilt is shown again.
		FrameLayout.LayoutParams aggregationStateParams = createAggregationStateInfoView();
		layout.addView(aggregationStateInfo, aggregationStateParams);
		
		FrameLayout.LayoutParams relativeAtomicMassParams = createRelativeAtomicMass();
		layout.addView(legendRelativeAtomicMass, relativeAtomicMassParams);
		
		FrameLayout.LayoutParams electroNegativityParams = createElectroNegativityInfoView(false);
		layout.addView(legendElectroNegativity, electroNegativityParams);
		FrameLayout.LayoutParams electroNegativityPaulingParams = createElectroNegativityInfoView(true);
		layout.addView(legendElectroNegativityPauling, electroNegativityPaulingParams);
		
		FrameLayout.LayoutParams atomicRadiusInfoParams = createAtomicRadiusInfoView();
		layout.addView(legendAtomicRadius, atomicRadiusInfoParams);
		
		FrameLayout.LayoutParams classificationParams = createLegendClassification();
		layout.addView(legendClassification, classificationParams);
		
		FrameLayout.LayoutParams classificationInfoParams = createClassificationInfoView();
		// Index 0 places the classification panel beneath the PseView, unlike the other panels,
		// which are added on top.
		layout.addView(classificationInfo, 0, classificationInfoParams);
		
		if (getPseViewMode() == PseView.PSE_VIEW_MODE_NORMAL) {
			showClassificationInfo();
		}
		
		FrameLayout.LayoutParams infoTipParams = createInfoTipView();
		layout.addView(infoTipView, infoTipParams);
		
		elementView = (FrameLayout) infoTipView.findViewById(R.id.elementView);
		elementView.measure((int) PseView.IMG_WIDTH, (int) PseView.IMG_WIDTH);
		atomicNumberLabel = (TextView) elementView.findViewById(R.id.atomicNumberLabel);
		symbolLabel = (TextView) elementView.findViewById(R.id.symbolLabel);
		
		infoLayout = (LinearLayout) infoTipView.findViewById(R.id.infoLayout);
		designationLabel = (TextView) infoTipView.findViewById(R.id.designationLabel);
		valueLabel = (TextView) infoTipView.findViewById(R.id.valueLabel);
		curiositumLogo = (ImageView) infoTipView.findViewById(R.id.curiositum_logo);
		
		// Square box of infobox_size on each side, anchored top-left, so the setX and setY calls
		// in setInfoBoxPosition count from that corner.
		FrameLayout.LayoutParams infoBoxParams = new FrameLayout.LayoutParams((int)getResources().getDimension(R.dimen.infobox_size), 
				(int)getResources().getDimension(R.dimen.infobox_size), Gravity.TOP | Gravity.LEFT);
		
		infoBoxView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.element_box, null);
		// Hides the box before it is even added; hideInfoBoxView also calls showInfo, which shows
		// the current mode's legend if its stored flag is GONE.
		hideInfoBoxView();
		boxDesignation = (TextView)infoBoxView.findViewById(R.id.element_designation);
		// The dimensions come back in pixels, hence COMPLEX_UNIT_PX for the text sizes.
		boxDesignation.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.infobox_symbol_text_size));
		boxAtomicNumber = (TextView)infoBoxView.findViewById(R.id.element_atomicNumber);
		boxAtomicNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.infobox_number_text_size));
		layout.addView(infoBoxView, infoBoxParams);
		
		return layout;
	}
	
	public FrameLayout.LayoutParams legendAndResetParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		// Margins scale with the tile width: for an IMG_WIDTH of 40 the bar sits 68 px from the
		// right and 8 px from the top.
		params.rightMargin = (int) (PseView.IMG_WIDTH * 1.7);
		params.topMargin = (int) (PseView.IMG_WIDTH / 5);
		return params;
	}
	
	public FrameLayout.LayoutParams createInfoTipView() {
		infoTipView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pse_info_box, null);
		infoTipView.setVisibility(View.GONE);
		// Minimum width spans nine tiles with spacing minus half a tile: for IMG_WIDTH 40 and
		// ELEMENT_SPACE 2 that is 42 * 9 - 20 = 358 px. The tip starts hidden and is placed four
		// tiles from the left.
		int width = (int) (((PseView.IMG_WIDTH + PseView.ELEMENT_SPACE) * 9) - (PseView.IMG_WIDTH / 2));
		infoTipView.setMinimumWidth(width);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP
						| Gravity.LEFT);
		infoTipView.setX(PseView.IMG_WIDTH * 4);
		params.topMargin = (int) (PseView.IMG_WIDTH * 0.5);
		return params;
	}
	
	public FrameLayout.LayoutParams createAggregationStateInfoView() {
		aggregationStateInfo = (LinearLayout) LayoutInflater.from(
		getActivity()).inflate(R.layout.state_of_aggregation_info_view, null);
		aggregationStateInfo.setVisibility(aggregationStateInfoVisibility);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.MATCH_PARENT,
		FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.FILL_VERTICAL);
		// Every legend panel uses the same top margin of half a tile.
		params.topMargin = (int) (PseView.IMG_WIDTH * 0.5);
		return params;
	}
	
	public FrameLayout.LayoutParams createLegendClassification() {
		legendClassification = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.legend_classification, null);
		legendClassification.setVisibility(legendClassificationVisibility);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP );
		params.topMargin = (int) (PseView.IMG_WIDTH * 0.5);
		return params;
	}
	
	/**
	 * One method builds both electronegativity legends; the Pauling one always starts hidden, the
	 * other uses the stored flag, and showElectroNegativityInfo picks which to show by mode.
	 */
	public FrameLayout.LayoutParams createElectroNegativityInfoView(boolean pauling) {
		if (pauling) {
			legendElectroNegativityPauling = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.legend_electronegativity_pauling, null);
			legendElectroNegativityPauling.setVisibility(View.GONE);
		} else {
			legendElectroNegativity = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.legend_electronegativity, null);
			legendElectroNegativity.setVisibility(legendElectroNegativityVisibility);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.MATCH_PARENT,
		FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.FILL_VERTICAL);
		params.topMargin = (int) (PseView.IMG_WIDTH * 0.5);
		return params;
	}
	
	public FrameLayout.LayoutParams createRelativeAtomicMass() {
		legendRelativeAtomicMass = (LinearLayout) LayoutInflater.from(
		getActivity()).inflate(R.layout.legend_relativeatomicmass, null);
		legendRelativeAtomicMass.setVisibility(legendRelativeAtomicMassVisibility);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.MATCH_PARENT,
		FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.FILL_VERTICAL);
		params.topMargin = (int) (PseView.IMG_WIDTH * 0.5);
		return params;
	}
	
	public FrameLayout.LayoutParams createAtomicRadiusInfoView() {
		legendAtomicRadius = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.legend_atomicradius, null);
		legendAtomicRadius.setVisibility(legendAtomicRadiusVisbility);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.MATCH_PARENT,
		FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.FILL_VERTICAL);
		params.topMargin = (int) (PseView.IMG_WIDTH * 0.5);
		return params;
	}
	
	/**
	 * Legend panels, reassigned on each onCreateView and null before the first; the show and hide
	 * methods check for null before touching them.
	 */
	private LinearLayout classificationInfo, aggregationStateInfo, legendElectroNegativity, legendElectroNegativityPauling, legendAtomicRadius, legendClassification, legendRelativeAtomicMass;
	public FrameLayout.LayoutParams createClassificationInfoView() {
		classificationInfo = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.classification_info_view, null);
		classificationInfo.setVisibility(classificationInfoVisibility);
		
		// If the view has a Curiositum, its class color and name fill an extra row of the
		// classification panel; otherwise that row is hidden.
		if (pseView != null) {
			Curiositum curiositum = pseView.getCuriositum();
			
			LinearLayout curiositumClassificationLayout = (LinearLayout)classificationInfo.findViewById(R.id.curiositum_classification_layout);
			if (curiositum != null) {
				curiositumClassificationLayout.setVisibility(View.VISIBLE);
				curiositumClassificationLayout.findViewById(R.id.curiositum_classification_color).setBackgroundResource(curiositum.pseElementClassColor());
				((TextView)curiositumClassificationLayout.findViewById(R.id.curiositum_classification)).setText(curiositum.classification);
			} else {
				curiositumClassificationLayout.setVisibility(View.GONE);
			}
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = (int) (PseView.IMG_WIDTH * 0.5);
		// Default right margin of 2.5 tiles; showClassificationInfo narrows it to one tile while
		// the menu is open.
		params.rightMargin = (int) (PseView.IMG_WIDTH * 2.5);
		return params;
	}
	
	/**
	 * Each show and hide method records the visibility in its field first and applies it only if
	 * the panel exists, so calls before onCreateView take effect when the panels are built.
	 */
	public void showAggregationInfo() {
		aggregationStateInfoVisibility = View.VISIBLE;
		if (aggregationStateInfo != null) {
			aggregationStateInfo.setVisibility(View.VISIBLE);
		}
	}
	
	public void showLegendClassification() {
		legendClassificationVisibility = View.VISIBLE;
		if (legendClassification != null) {
			legendClassification.setVisibility(View.VISIBLE);
		}
	}

	public void hideLegendClassification() {
		legendClassificationVisibility = View.GONE;
		if (legendClassification != null) {
			legendClassification.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Finds views by resource name at run time: identifier "x" looks up the ids "x", "x_text" and
	 * "x_background". text is parsed as HTML and backGroundColor is a color resource id;
	 * onCreateView must have run and all three ids must exist in the legend layout.
	 */
	public void showLegendClassificationItem(String identifier, String text, int backGroundColor) {
		LinearLayout item = (LinearLayout) legendClassification.findViewById(pseView.getContext().getResources().getIdentifier(identifier, "id", pseView.getContext().getPackageName()));
		TextView textView = (TextView) item.findViewById(pseView.getContext().getResources().getIdentifier(identifier + "_text", "id", pseView.getContext().getPackageName()));
		textView.setText(Html.fromHtml(text));
		item.findViewById(pseView.getContext().getResources().getIdentifier(identifier + "_background", "id", pseView.getContext().getPackageName())).setBackgroundColor(getResources().getColor(backGroundColor));
		item.setVisibility(LinearLayout.VISIBLE);
	}
	
	/**
	 * Unlike showLegendClassificationItem, this takes an already resolved view id and leaves the
	 * stored flags alone.
	 */
	public void hideLegendClassificationItem(int id) {
		legendClassification.findViewById(id).setVisibility(View.GONE);
	}
	
	public void hideAggregationInfo() {
		aggregationStateInfoVisibility = View.GONE;
		if (aggregationStateInfo != null) {
			aggregationStateInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides both electronegativity variants, which share the single stored flag.
	 */
	public void hideElectroNegativityInfo() {
		legendElectroNegativityVisibility = View.GONE;

		if (legendElectroNegativity != null) {
			legendElectroNegativity.setVisibility(View.GONE);
		}
		
		if (legendElectroNegativityPauling != null) {
			legendElectroNegativityPauling.setVisibility(View.GONE);
		}
	}
	
	public void showElectroNegativityInfo() {
		legendElectroNegativityVisibility = View.VISIBLE;
		
		// Shows exactly one variant: the Pauling legend in Pauling mode, the other in every other
		// mode; if either view is missing only the flag changes.
		if (getPseViewMode() == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING) {
			if (legendElectroNegativityPauling != null && legendElectroNegativity != null) {
				legendElectroNegativity.setVisibility(View.GONE);
				legendElectroNegativityPauling.setVisibility(View.VISIBLE);
			}
		} else {
			if (legendElectroNegativity != null && legendElectroNegativityPauling != null) {
				legendElectroNegativityPauling.setVisibility(View.GONE);
				legendElectroNegativity.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void showAtomicRadiusInfo() {
		legendAtomicRadiusVisbility = View.VISIBLE;
		if (legendAtomicRadius != null) {
			legendAtomicRadius.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideAtomicRadiusInfo() {
		legendAtomicRadiusVisbility = View.GONE;
		if (legendAtomicRadius != null) {
			legendAtomicRadius.setVisibility(View.GONE);
		}
	}
	
	public void showRelativeAtomicMassInfo() {
		legendRelativeAtomicMassVisibility = View.VISIBLE;
		if (legendRelativeAtomicMass != null) {
			legendRelativeAtomicMass.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideRelativeAtomicMassInfo() {
		legendRelativeAtomicMassVisibility = View.GONE;
		if (legendRelativeAtomicMass != null) {
			legendRelativeAtomicMass.setVisibility(View.GONE);
		}
	}
	
	public void  setAggregationText(String text) {
		aggregationDegree.setText(text);
	}

	/**
	 * Hides the bar and shows the legend panel for the current mode; a mode without a branch here,
	 * such as discovery, gets no panel.
	 */
	public void hideLegendAndReset() {
		if (legendAndReset != null) {
			legendAndReset.setVisibility(View.GONE);
		}
		if (getPseViewMode() == PseView.PSE_VIEW_MODE_NORMAL) {
			showClassificationInfo();
		} else if (getPseViewMode() == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY || getPseViewMode() == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING) {
			showElectroNegativityInfo();
		} else if (getPseViewMode() == PseView.PSE_VIEW_MODE_ATOMIC_RADIUS) {
			showAtomicRadiusInfo();
		} else if( getPseViewMode() == PseView.PSE_VIEW_MODE_RELATIVE_ATOMIC_MASS ) {
			showRelativeAtomicMassInfo();
		} else if ( getPseViewMode() == PseView.PSE_VIEW_MODE_STATE_OF_AGGREGATION ) {
			showAggregationInfo();
		} else if( getPseViewMode() == PseView.PSE_VIEW_MODE_CLASSIFICATION ) {
			showLegendClassification();
		}
	}

	public void showLegendAndReset() {
		// -1 means no label; every branch that sets an id also hides that mode's panel, and the
		// block after the chain then shows the bar with the label.
		int labelResourceId = -1;
		
		// Normal mode hides the bar only when a menu fragment is present; in normal mode without
		// an activity or menu fragment no branch runs and nothing changes.
		if (getPseViewMode() == PseView.PSE_VIEW_MODE_NORMAL && getPseActivity() != null && getPseActivity().getCurrentMenuFragment() != null) {
			legendAndReset.setVisibility(View.GONE);
			legendText.setVisibility(View.GONE);
		} else if (getPseViewMode() == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY || getPseViewMode() == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING) {
			labelResourceId = R.string.Electronegativity;
			hideElectroNegativityInfo();
		} else if (getPseViewMode() == PseView.PSE_VIEW_MODE_ATOMIC_RADIUS) {
			labelResourceId = R.string.AtomicRadius;
			hideAtomicRadiusInfo();
		} else if (getPseViewMode() == PseView.PSE_VIEW_MODE_RELATIVE_ATOMIC_MASS) {
			labelResourceId = R.string.RelativeAtomicMass;
			hideRelativeAtomicMassInfo();
		} else if (getPseViewMode() == PseView.PSE_VIEW_MODE_STATE_OF_AGGREGATION) {
			labelResourceId = R.string.AggregateState;
			hideAggregationInfo();
		} else if (getPseViewMode() == PseView.PSE_VIEW_MODE_CLASSIFICATION) {
			labelResourceId = R.string.Classification;
			hideLegendClassification();
		} else if (getPseViewMode() == PseView.PSE_VIEW_MODE_DISCOVERY
				|| getPseViewMode() == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY
				|| getPseViewMode() == PseView.PSE_VIEW_MODE_ATOMIC_RADIUS) {
			// Reached in discovery mode: the reset icon shows without legend text.
			legendAndReset.setVisibility(View.VISIBLE);
			legendText.setVisibility(View.GONE);
		}
		
		if (labelResourceId > -1) {
			legendAndReset.setVisibility(View.VISIBLE);
			legendText.setVisibility(View.VISIBLE);
			// The label text is set only once the fragment's view exists.
			if (getView() != null) {
				setLegendText(getResources().getText(labelResourceId).toString());
			}
		}
	}
	
	public void setLegendText(String text) {
		legendText.setText(text);
	}
	
	public void hideInfoTipView() {
		if (infoTipView != null) {
			infoTipView.setVisibility(View.GONE);
		}
	}
	
	private void showInfoTipView() {
		if (infoTipView != null) {
			infoTipView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * hideInfoBoxView and showInfoBoxView swap the box with the mode legend: showing the box hides
	 * all panels through hideInfos, and hiding it calls showInfo to bring back the current mode's
	 * panel.
	 */
	public void hideInfoBoxView() {
		if (infoBoxView != null) {
			infoBoxView.setVisibility(View.GONE);
		}
		showInfo();
	}
	
	public void showInfoBoxView() {
		if (infoBoxView != null) {
			infoBoxView.setVisibility(View.VISIBLE);
		}
		hideInfos();
	}
	
	private void hideInfos() {
		hideClassificationInfo();
		hideAggregationInfo();
		hideAtomicRadiusInfo();
		hideElectroNegativityInfo();
		hideRelativeAtomicMassInfo();
		hideLegendClassification();
	}
	
	private void showInfo() {
		int mode = getPseViewMode();
		// Re-shows only the current mode's panel, and only when its stored flag is GONE; normal
		// and discovery both use the classification panel. E.g. in atomic radius mode after a
		// deselect, hideInfos had set legendAtomicRadiusVisbility to GONE, so the radius legend
		// returns.
		if ((mode == PseView.PSE_VIEW_MODE_NORMAL || mode == PseView.PSE_VIEW_MODE_DISCOVERY) && classificationInfoVisibility == View.GONE) {
			showClassificationInfo();
		} else if (mode == PseView.PSE_VIEW_MODE_STATE_OF_AGGREGATION && aggregationStateInfoVisibility == View.GONE) {
			showAggregationInfo();
		} else if (mode == PseView.PSE_VIEW_MODE_ATOMIC_RADIUS && legendAtomicRadiusVisbility == View.GONE) {
			showAtomicRadiusInfo();
		} else if (((mode == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY) ||
				(mode == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING))
				&& legendElectroNegativityVisibility == View.GONE) {
			showElectroNegativityInfo();
		} else if (mode == PseView.PSE_VIEW_MODE_RELATIVE_ATOMIC_MASS && legendRelativeAtomicMassVisibility == View.GONE) {
			showRelativeAtomicMassInfo();
		} else if (mode == PseView.PSE_VIEW_MODE_CLASSIFICATION && legendClassificationVisibility == View.GONE) {
			showLegendClassification();
		}
	}
	
	public void setInfoBoxPosition(float x, float y) {
		if (infoBoxView != null) {
			// Shifts the box left of the element's x by infobox_size / 3.5, e.g. 30 px for a 105
			// px box.
			infoBoxView.setX(x - (getResources().getDimension(R.dimen.infobox_size) / 3.5f));
			
			// Below large screens the box sits 2.5 tiles above the element and is pinned at y 0
			// when that would go above the top: with IMG_WIDTH 40 and y 80, 80 - 100 = -20, so the
			// second branch yields 0. Large screens and above use 2 tiles with no pinning.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (y - (2.5f * PseView.IMG_WIDTH) > 0) {
					infoBoxView.setY(y - (2.5f * PseView.IMG_WIDTH));
				} else {
					infoBoxView.setY(y - (2.5f * PseView.IMG_WIDTH) - (y - (2.5f * PseView.IMG_WIDTH)));
				}
			} else {
				infoBoxView.setY(y - (2f * PseView.IMG_WIDTH));
			}
		}
	}
	
	public void showClassificationInfo() {
		classificationInfoVisibility = View.VISIBLE;
		if (classificationInfo != null) {
			// Layout params are rebuilt on each call: the right margin is one tile while the menu
			// is open and 2.5 tiles otherwise.
			if (getPseActivity() != null && getPseActivity().isMenuOpen()) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				params.topMargin = (int) (PseView.IMG_WIDTH * 0.5);
				params.rightMargin = (int) (PseView.IMG_WIDTH);
				classificationInfo.setLayoutParams(params);
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				params.topMargin = (int) (PseView.IMG_WIDTH * 0.5);
				params.rightMargin = (int) (PseView.IMG_WIDTH * 2.5);
				classificationInfo.setLayoutParams(params);
			}
			classificationInfo.setVisibility(View.VISIBLE);
			
		}
	}
	
	public void hideClassificationInfo() {
		classificationInfoVisibility = View.GONE;
		if (classificationInfo != null) {
			classificationInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// The legend text opens the glossary entry named by the text currently shown, after
		// clearing the activity's back-press flag.
		if( view == legendText ) {
			getPseActivity().setBackPressed(false);
			showGlossary(legendText.getText().toString());
		} else if( view == filterReset ) {
			// Reset pops the menu, resets the mode and shows the menu again; if that leaves normal
			// mode under a search menu with text, the search text is cleared and the bar hidden.
			// In normal mode a current menu fragment must exist here.
			getPseActivity().popMenu(true);
			getPseActivity().resetPseViewMode();
			getPseActivity().showMenu(false, false);
			if (getPseViewMode() == PseView.PSE_VIEW_MODE_NORMAL) {
				Class<?> menuFragmentClass = getPseActivity().getCurrentMenuFragment().getClass();
				if (SearchMenuFragment.class == menuFragmentClass) {
					if (((SearchMenuFragment)getPseActivity().getCurrentMenuFragment()).getSearchFieldText().length() > 0) {
						((SearchMenuFragment)getPseActivity().getCurrentMenuFragment()).setSearchFieldText("");
						legendAndReset.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the Timer's background thread, so it reaches the view only through postInvalidate,
	 * which Android allows off the UI thread.
	 */
	private class DiscovererTask extends TimerTask {
		/**
		 * Captured once when the task is created in setPseViewDiscoverMode, while run looks up the
		 * parser with getActivity() on each tick.
		 */
		Activity ativity = getActivity();
		
		@Override
		public void run() {
			// update the discovery marker
			PseElementParser pseElementParser = PSEApplication.getPseElementParser(getActivity());
			PseElement[] pseElements = null;
			
			if (pseElementParser != null) {
				pseElements = pseElementParser.getElements();
			}
			
			// Advances the discoverer image of the first 119 elements, and only when the parser
			// returned at least that many; otherwise this tick just redraws.
			if (pseElements != null && pseElements.length >= 119) {
				for (int i = 0; i < 119; i++) {
					pseElements[i].setNextDiscovererImageIndex(ativity);
				}
			}

			if (pseView != null) {
				pseView.postInvalidate();
			}
		}
	}
	
	@Override
	public void onPause() {
		// Only delegates to the base class; the discoverer timer keeps running while paused.
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On resume the bar is hidden while the menu is open and shown otherwise, which in turn
		// shows or hides the matching mode legend.
		if (getPseActivity().isMenuOpen() == true) {
			hideLegendAndReset();
		} else {
			showLegendAndReset();
		}
	}
}
