/*
 * Shows the elements as a bar chart of atomic radius or ionization energy, with a tooltip that
 * describes the selected element. The activity creates the fragment with a context, and the
 * constructor slices element images from a sprite sheet. onAttach builds the chart adapter from
 * the parsed elements, and onCreateView wires up the views. setMode and onMenuChanged store their
 * values so that onCreateView can reapply them. A selection in the chart flows through onSelect
 * into the tooltip. Taps on the tooltip, the glossary label and the close icon go to the detail
 * controller, the glossary and the activity's menu.
 */
package com.misalia.pte.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalia.pte.Model.PseElement;
import com.misalia.pte.PSEApplication;
import com.misalia.pte.Utils;
import com.misalia.pte.Views.BarChart.BarChartView;
import com.misalia.pte.Views.BarChart.ChartAdapter;
import com.misalia.pte.Views.BarChart.OnSelectListener;
import com.misalia.pte.Views.PseView;

import de.quararo.pte.R;

import java.util.ArrayList;

public class BarChartViewFragment extends AbstractBaseFragment implements OnSelectListener, OnClickListener {

	public static final String NAME = "BAR_CHART";
	/**
	 * Mode values shared by the fragment and its adapter.
	 */
	public static int MODE_ATOMIC_RADIUS=0;
	public static int MODE_IONIZAZION_ENERGY=1;

	private int mode;

	private BarChartView barChartView = null;
	private PseBarChartAdapter barCharAdapter = null;
	private LinearLayout infotipView = null;
	private FrameLayout elementView = null;
	private TextView atomicNumberLabel = null, symbolLabel = null, designationLabel = null, valueLabel = null;
	private FrameLayout.LayoutParams tooltipLayoutParams = null;
	private TextView textGlossary;
	private View imageClose;
	private final ArrayList<Bitmap> elementImages;
	private boolean isMenuOpen = true;
	private FrameLayout view;

	private ElementDetailsViewController mElementDetailsViewController;

	private PseElement mSelectedElement;

	public BarChartViewFragment(Context c) {
		// An own copy of the sheet: the one Resources caches is shared and must not be recycled.
		Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.pse_elements);
		// Each tile is a square one quarter of the sheet's height. The loop takes 12 tiles from
		// the top row.
		int imageSize = bitmap.getHeight() / 4;
		elementImages = new ArrayList<Bitmap>();
		for (int i = 0; i < 12; i++) {
			elementImages.add(Bitmap.createBitmap(bitmap, i * imageSize, 0, imageSize, imageSize));
		}
		// The tiles are separate bitmaps, so the decoded sheet can be freed here. The tiles
		// themselves are freed only by recycle().
		bitmap.recycle();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Built here rather than in onCreateView, because the adapter needs a context and getMode
		// reads from it.
		barCharAdapter = new PseBarChartAdapter(activity, PSEApplication.getPseElementParser(activity).getElements());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (FrameLayout) inflater.inflate(R.layout.fragment_bar_chart, container, false);

		barChartView = (BarChartView) view.findViewById(R.id.bar_chart_view);

		infotipView = (LinearLayout) view.findViewById(R.id.infotipView);
		infotipView.setVisibility(View.VISIBLE);
		infotipView.setOnClickListener(this);
		infotipView.setBackgroundResource(R.drawable.bg_chart_popover);
		tooltipLayoutParams = (FrameLayout.LayoutParams) infotipView.getLayoutParams();

		// The tooltip is 80% of an info box high and six element cells wide minus half an image.
		tooltipLayoutParams.height = (int) (getResources().getDimension(R.dimen.infobox_size) * 0.8);
		tooltipLayoutParams.width = (int) (6 * (PseView.IMG_WIDTH + PseView.ELEMENT_SPACE) - (PseView.IMG_WIDTH / 2));

		tooltipLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		tooltipLayoutParams.topMargin = (int) Utils.getInstance().dip2px(40);

		elementView = (FrameLayout) infotipView.findViewById(R.id.elementView);
		atomicNumberLabel = (TextView) elementView.findViewById(R.id.atomicNumberLabel);
		symbolLabel = (TextView) elementView.findViewById(R.id.symbolLabel);
		designationLabel = (TextView) infotipView.findViewById(R.id.designationLabel);
		valueLabel = (TextView) infotipView.findViewById(R.id.valueLabel);

		textGlossary = (TextView) view.findViewById(R.id.text_glossary);
		textGlossary.setOnClickListener(this);

		imageClose = view.findViewById(R.id.img_close);
		imageClose.setOnClickListener(this);
		
		
		barChartView.setOnSelectListener(this);
		barChartView.setAdapter(barCharAdapter);
		// Reapplies the mode and menu state stored before the views existed.
		setMode(mode);
		onMenuChanged(isMenuOpen);

		return view;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Before onCreateView only the field is stored, and onCreateView applies it later.
		if (barChartView == null) return;
		if (mode == MODE_ATOMIC_RADIUS) {
			// The chart receives 50 for radius and 500 for energy.
			barChartView.setSpektrumYModulo(50);
			// set text
			textGlossary.setText(R.string.Atomic_radius);
		} else if (mode == MODE_IONIZAZION_ENERGY) {
			barChartView.setSpektrumYModulo(500);
			// set text
			textGlossary.setText(R.string.Ionization_energy);
		}
		barCharAdapter.setMode(mode);
		barChartView.invalidate();
		// Subtracting one turns the chart's selected position into the adapter's zero-based index.
		onSelect(barChartView, barCharAdapter.getItem(barChartView.getSelectedPos() - 1));
	}

	public int getMode() {
		// Reads the adapter's mode, so it needs onAttach to have run first.
		return barCharAdapter.getMode();
	}

	public void setElementDetailsViewController(ElementDetailsViewController elementDetailsViewController) {
		this.mElementDetailsViewController = elementDetailsViewController;
	}

	@Override
	public void onSelect(BarChartView chartView, PseElement item) {
		// A detached fragment has no resources to colour the tooltip.
		if (getActivity() == null) {
			return;
		}
		mSelectedElement = item;
		RectF rectF = chartView.getChartRect();
		if (rectF != null) {
			// Centres the tooltip on the selected bar. A bar at x 500 with a 300-wide tooltip
			// gives a left margin of 350.
			int x = (int) (chartView.getSelectedPosX() - infotipView.getMeasuredWidth() / 2);
			// -1 means there is no bar position, so the tooltip is centred over the whole chart
			// rectangle using its layout width.
			if (chartView.getSelectedPosX() == -1) {
				x = (int) (rectF.centerX() - (tooltipLayoutParams.width / 2));
			}
			tooltipLayoutParams.leftMargin = x;
			
		}
		int color = getResources().getColor(item.pseElementClassColor());
		((GradientDrawable) elementView.getBackground()).setColor(color);
		atomicNumberLabel.setText("" + item.atomicNumber);
		symbolLabel.setText(item.symbol);
		designationLabel.setText(item.designation);

		// A missing radius is stored as NaN and is shown as "-".
		if (getMode() == MODE_ATOMIC_RADIUS) {
			if (!Double.isNaN(item.atomicRadius)) {
				valueLabel.setText(String.format("%s %s", Utils.double2String(item.atomicRadius), item.atomicRadiusUnit));
			}
			else {
				valueLabel.setText("-");
			}
		} 
		else {
			valueLabel.setText(item.getIonizationEnergyKjWithUnit());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == infotipView) {
			mElementDetailsViewController.showDetailsPreview(mSelectedElement);
			mElementDetailsViewController.zoomToFullDisplay();
		} else if (v == textGlossary) {
			getPseActivity().setBackPressed(false);
			// The label holds the current mode's name, which becomes the glossary search query.
			showGlossary(textGlossary.getText().toString());
		} else if (v == imageClose) {
			onClose();
		}
	}

	private void onClose() {
		// Like the table's filter reset: back to the main menu and the table in mode 0, menu closed.
		getPseActivity().popMenu(true);
		getPseActivity().resetPseViewMode();
		getPseActivity().showMenu(false, false);
	}
	
	/**
	 * Frees the image tiles cut in the constructor and empties the list, so the fragment holds no
	 * recycled bitmaps afterwards.
	 */
	public void recycle() {
		// recycle the bitmaps
		for (Bitmap b : elementImages) {
			b.recycle();
		}
		elementImages.clear(); 
	}
	
	/**
	 * Feeds the chart with the elements' values for the current mode and keeps each mode's maximum
	 * for scaling.
	 */
	private class PseBarChartAdapter extends ChartAdapter<PseElement> {

		private int mode = MODE_ATOMIC_RADIUS;
		private double mMaxAtomicRadiusValue = Double.NaN;
		private double mMaxIonizationEnergy = Double.NaN;

		@Override
		public int getCount() {
			int count = super.getCount();
			// At most 119 bars are shown, whatever the parser returns.
			if (count > 119) {
				return 119;
			} else {
				return count;
			}
		}

		public PseBarChartAdapter(Context context, PseElement[] elements) {
			super(context, elements);
			for (PseElement pseElement : elements) {
				// NaN never beats a number in the comparison. Once a real value is stored, NaN
				// radii are skipped, and a leading NaN is replaced by the next element.
				if (Double.isNaN(mMaxAtomicRadiusValue) || mMaxAtomicRadiusValue < pseElement.atomicRadius) {
					mMaxAtomicRadiusValue = pseElement.atomicRadius;
				}
				if (Double.isNaN(mMaxIonizationEnergy) || mMaxIonizationEnergy < pseElement.getIonizationEnergyKj()) {
					mMaxIonizationEnergy = pseElement.getIonizationEnergyKj();
				}
			}
		}

		@Override
		public double getMaxValue() {
			if (mode == MODE_ATOMIC_RADIUS) {
				return mMaxAtomicRadiusValue;
			} else if (mode == MODE_IONIZAZION_ENERGY) {
				return mMaxIonizationEnergy;
			} else {
				// Any mode other than the two known ones yields NaN values and an empty axis name.
				return Double.NaN;
			}
		}

		@Override
		public double getValue(int position) {
			if (mode == MODE_ATOMIC_RADIUS) {
				return getItem(position).atomicRadius;
			} else if (mode == MODE_IONIZAZION_ENERGY) {
				return getItem(position).getIonizationEnergyKj();
			} else {
				return Double.NaN;
			}
		}

		@Override
		public String getXAxisName() {
			return getString(R.string.Atomic_Number);
		}

		@Override
		public String getYAxisName() {
			if (mode == MODE_ATOMIC_RADIUS) {
				return getString(R.string.Atomic_radius) + " (pm)";
			} else if (mode == MODE_IONIZAZION_ENERGY) {
				return getString(R.string.Ionization_energy) + " (kJ/mol)";
			} else {
				return "";
			}
		}

		public void setMode(int newMode) {
			// Setting the same mode again does nothing.
			if (newMode != mode) {
				mode = newMode;
				View fragmentView = BarChartViewFragment.this.getView();
				if (fragmentView != null) {
					fragmentView.invalidate();
				}
				// Rewrites the tooltip text for the selected element in the new mode, using the
				// same rules as onSelect. Colour and position are left as they are.
				if (mSelectedElement != null) {
					atomicNumberLabel.setText("" + mSelectedElement.atomicNumber);
					symbolLabel.setText(mSelectedElement.symbol);
					designationLabel.setText(mSelectedElement.designation);
					if (mode == MODE_ATOMIC_RADIUS) {
						if (!Double.isNaN(mSelectedElement.atomicRadius)) {
							valueLabel.setText(String.format("%s %s", Utils.double2String(mSelectedElement.atomicRadius), mSelectedElement.atomicRadiusUnit));
						}
						else {
							valueLabel.setText("-");
						}
					} else {
						valueLabel.setText(mSelectedElement.getIonizationEnergyKjWithUnit());
					}
				}
			}
		}

		public int getMode() {
			return mode;
		}
	}

	public void setClickable(boolean clickable) {
		// Before onCreateView, and after the view is destroyed, there is no view, so both setters
		// do nothing.
		if (getView() != null)
			getView().setClickable(clickable);
	}

	public void setEnabled(boolean enabled) {
		if (getView() != null)
			getView().setEnabled(enabled);
	}
	
	@Override
	public void onMenuChanged(boolean isOpen) {
		// Stored so that onCreateView can reapply it. Unlike the base version, this override does
		// not resize the activity's content.
		isMenuOpen = isOpen;
		if (textGlossary != null) {
			// The glossary label and the close icon are shown only while the menu is closed.
			textGlossary.setVisibility(isOpen ? View.GONE : View.VISIBLE);
		}
		
		if (imageClose != null) {
			imageClose.setVisibility(isOpen ? View.GONE : View.VISIBLE);
		}
	}
}
