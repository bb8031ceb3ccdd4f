/*
 * Lets the user pick which atomic property the periodic table shows, through a radio group of five
 * options. Each choice first hides every info panel on the table view and replaces the activity's
 * previous-view record. It then shows one panel and switches the main fragment to a table or
 * bar-chart mode. The electronegativity choice also reveals a Rochow/Pauling toggle, whose state
 * is kept in viewTypeForElectroNegativity. onResume replays the stored choice, so a checkedId left
 * by the listener or by resetCheckedId takes effect on the next resume.
 */
package com.misalia.pte.Fragment.Menu;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misalia.pte.Fragment.BarChartViewFragment;
import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Views.PseView;

import de.quararo.pte.R;

public class AtomicPropertiesMenuFragment extends MenuBaseFragment implements RadioGroup.OnCheckedChangeListener {

	public final static String NAME = "ATOMIC_PROPERTIES";
	
	/**
	 * Radio id of the current choice. It starts at atomic radius and is replayed by onResume.
	 */
	private int checkedId = R.id.atomicRadius;
	private RadioGroup radioGroup;
	private LinearLayout mButtons;
	private LinearLayout mButtonPauling;
	private LinearLayout mButtonAllredRochow;
	/**
	 * PseView mode of the last Rochow/Pauling toggle, kept across pauses so onResume can restore
	 * it.
	 */
	private int viewTypeForElectroNegativity;
	
	public AtomicPropertiesMenuFragment(MainPSEActivity pseActivity) {
		super(pseActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup base = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated without a parent, then added to the base layout built by the superclass at the
		// end of this method.
		radioGroup = (RadioGroup) inflater.inflate(R.layout.atomicpropertiesviewcontroller, null);
		mButtons = (LinearLayout) radioGroup.findViewById(R.id.atomicproperties_button_content);
		mButtonAllredRochow = (LinearLayout) radioGroup.findViewById(R.id.button_rochow);
		// Both toggle buttons go through clickButton, which switches the table mode itself.
		mButtonAllredRochow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickButton("rochow");
			}

		});
		mButtonPauling = (LinearLayout) radioGroup.findViewById(R.id.button_pauling);
		mButtonPauling.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickButton("pauling");
			}

		});
		
		base.addView(radioGroup);
		
		return base;
	}

	/**
	 * Runs for user changes and for setCheckedId. It hides all four info panels and the toggle
	 * first, so each branch below re-shows only what it needs. An id not listed in the switch
	 * leaves everything hidden and the shown fragment unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		//Hier wird auf die Änderungen reagiert
		this.checkedId = checkedId;
		
		getPseViewFragment().hideClassificationInfo();
		getPseViewFragment().hideRelativeAtomicMassInfo();
		getPseViewFragment().hideElectroNegativityInfo();
		getPseViewFragment().hideAtomicRadiusInfo();
		
		// A fresh previous-view record replaces the old one on every change.
		getPseActivity().mPreviousView = new MainPSEActivity.PreviousView();
		hideButtons();
		
		switch (checkedId)
		{
		case R.id.atomicRadius:
			getPseViewFragment().showAtomicRadiusInfo();
			
			showFragment("PSE", PseView.PSE_VIEW_MODE_ATOMIC_RADIUS, true, false);
			
			trackScreen("Atomic Radius");
			break;
		case R.id.relativeAtomicMass:
			getPseViewFragment().showRelativeAtomicMassInfo();
			
			showFragment("PSE", PseView.PSE_VIEW_MODE_RELATIVE_ATOMIC_MASS, true, false);
			
			trackScreen("Relative atomic mass");
			break;
		// There is no trackScreen call here because clickButton tracks the Rochow screen.
		// clickButton also shows the PSE fragment again in Rochow mode, so electronegativity
		// always starts on Rochow.
		case R.id.electronegativity:
			getPseViewFragment().showElectroNegativityInfo();
			
			showFragment("PSE", PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY, true, false);
			
			showButtons();
			
			clickButton("rochow");
			break;
		case R.id.atomicRadiusChart:
			showFragment("BAR_CHART", BarChartViewFragment.MODE_ATOMIC_RADIUS, true, false);
			
			trackScreen("Atomic Radius Graph");
			break;
		case R.id.ionizationEnergy:
			showFragment("BAR_CHART", BarChartViewFragment.MODE_IONIZAZION_ENERGY, true, false);
			
			trackScreen("Ionisation energy");
			break;
		}
	}

	public int getCheckedId() {
		return checkedId;
	}
	
	/**
	 * mButtons is null until onCreateView has run; until then, both showButtons and hideButtons do
	 * nothing.
	 */
	private void showButtons() {
		if (mButtons == null) return ;
		
		mButtons.setVisibility(View.VISIBLE);
	}

	private void hideButtons() {
		if (mButtons == null) return ;
		
		mButtons.setVisibility(View.GONE);
	}

	/**
	 * Any value other than "rochow" (case ignored) selects Pauling. It stores the mode and marks
	 * the chosen button active with white text and the other default with black text. It then
	 * tracks the screen and shows the PSE fragment in that mode. setBackground is used above API
	 * 15; older versions fall back to setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	private void clickButton(String button) {

		TextView mButtonRochowTextView = (TextView) mButtonAllredRochow.findViewById(R.id.text_rochow);
		TextView mButtonPaulingTextView = (TextView) mButtonPauling.findViewById(R.id.text_pauling);
		
		if (button.equalsIgnoreCase("rochow")) {
			viewTypeForElectroNegativity = PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				mButtonAllredRochow.setBackground(getResources().getDrawable(R.drawable.atomicproperties_button_active));
				mButtonPauling.setBackground(getResources().getDrawable(R.drawable.atomicproperties_button_default));
			} else {
				mButtonAllredRochow.setBackgroundDrawable(getResources().getDrawable(R.drawable.atomicproperties_button_active));
				mButtonPauling.setBackgroundDrawable(getResources().getDrawable(R.drawable.atomicproperties_button_default));
			}
			mButtonRochowTextView.setTextColor(getResources().getColor(R.color.white));
			mButtonPaulingTextView.setTextColor(getResources().getColor(R.color.black));

			trackScreen("Electronegativity (Rochow)");
			
		} else {
			viewTypeForElectroNegativity = PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				mButtonAllredRochow.setBackground(getResources().getDrawable(R.drawable.atomicproperties_button_default));
				mButtonPauling.setBackground(getResources().getDrawable(R.drawable.atomicproperties_button_active));
			} else {
				mButtonAllredRochow.setBackgroundDrawable(getResources().getDrawable(R.drawable.atomicproperties_button_default));
				mButtonPauling.setBackgroundDrawable(getResources().getDrawable(R.drawable.atomicproperties_button_active));
			}
			mButtonRochowTextView.setTextColor(getResources().getColor(R.color.black));
			mButtonPaulingTextView.setTextColor(getResources().getColor(R.color.white));

			trackScreen("Electronegativity (Pauling)");
		}
		
		getPseActivity().showFragment("PSE", viewTypeForElectroNegativity, true, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read before setCheckedId, because replaying electronegativity calls
		// clickButton("rochow") and overwrites the field.
		int storedViewType = viewTypeForElectroNegativity;
		
		setCheckedId(checkedId);
		// Restores the stored Rochow/Pauling choice when the electronegativity view was active;
		// setCheckedId has just switched it to Rochow.
		if (checkedId == R.id.electronegativity) {
			if (storedViewType == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY) {
				clickButton("rochow");
			} else {
				clickButton("pauling");
			}
		}
		// The listener is attached only after the replay, so on the first resume radioGroup.check
		// inside setCheckedId does not reach onCheckedChanged a second time.
		radioGroup.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Only resets the stored choice and hides the info panels. The table mode is switched when
	 * onResume next calls setCheckedId.
	 */
	public void resetCheckedId()
	{
		checkedId = R.id.atomicRadius;
		
		getPseViewFragment().hideClassificationInfo();
		getPseViewFragment().hideRelativeAtomicMassInfo();
		getPseViewFragment().hideElectroNegativityInfo();
		getPseViewFragment().hideAtomicRadiusInfo();
	}

	/**
	 * Applies the choice through onCheckedChanged, then checks the same radio button so the
	 * group's visible state matches this.checkedId.
	 */
	public void setCheckedId(int checkedId) {
		onCheckedChanged(radioGroup, checkedId);
		radioGroup.check(this.checkedId);
	}
}
