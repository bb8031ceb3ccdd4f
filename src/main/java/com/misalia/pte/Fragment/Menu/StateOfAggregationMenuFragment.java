/*
 * Builds a menu panel where the user picks a temperature with a vertical slider, a text field or
 * plus/minus buttons, and hands it to the table view's temperature filter. The slider runs 0..100:
 * progress 0..9 covers the lowest mark up to zero, and 10..100 covers zero up to the top mark.
 * calculateProgress and onProgressChanged convert between the two scales. Buttons and slider write
 * the text, and the text watcher moves the slider and applies the filter; userInput stops the
 * slider listener from echoing that back. pickedTemp keeps the last accepted value so onResume can
 * restore it.
 */
package com.misalia.pte.Fragment.Menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.widget.DialButton;
import com.misalia.pte.widget.VerticalSeekBar;

import de.quararo.pte.R;

public class StateOfAggregationMenuFragment extends MenuBaseFragment implements View.OnClickListener {

	private VerticalSeekBar mTempBar;
	private EditText mTempText;
	private DialButton mMinusButton;
	private DialButton mPlusButton;

	private TextView mTemp6000, mTemp5000, mTemp4000, mTemp3000, mTemp2000, mTemp1000, mTemp0, mTemp273;

	/**
	 * Label values in the active unit. temp6000 and temp273 are also the upper and lower bounds
	 * for clamping and for the slider scale, so they must be set in onCreateView before any
	 * conversion runs.
	 */
	private int temp6000, temp5000, temp4000, temp3000, temp2000, temp1000, temp0, temp273;
	private String mTempUnit;
	
	/**
	 * Last accepted temperature, reapplied by onResume; stays 0 until the user picks a value or
	 * resetAggregationView runs.
	 */
	private int pickedTemp = 0;
	/**
	 * Cleared by the text watcher while it moves the slider itself, so onProgressChanged ignores
	 * that programmatic change instead of rewriting the text.
	 */
	private boolean userInput = true;
	private boolean mCelsius;
	
	
	public StateOfAggregationMenuFragment(MainPSEActivity pseActivity){
		super(pseActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // Read once per view creation; all label values and filter calls use this unit.
        mCelsius = getPseActivity().tempUnitCelsius();
		
		LinearLayout infoView = (LinearLayout) inflater.inflate(R.layout.state_of_aggregation_view_controller, null);
		rootView.addView(infoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mTempBar = (VerticalSeekBar) infoView.findViewById(R.id.tempSlider);
		mTempBar.setMax(100);
		
		mTemp6000 = (TextView) infoView.findViewById(R.id.temp6000);
		mTemp4000 = (TextView) infoView.findViewById(R.id.temp4000);
		mTemp2000 = (TextView) infoView.findViewById(R.id.temp2000);
		mTemp5000 = (TextView) infoView.findViewById(R.id.temp5000);
		mTemp3000 = (TextView) infoView.findViewById(R.id.temp3000);
		mTemp1000 = (TextView) infoView.findViewById(R.id.temp1000);
		mTemp0 = (TextView) infoView.findViewById(R.id.temp0);
		mTemp273 = (TextView) infoView.findViewById(R.id.temp273);

		if (mCelsius) {
			temp6000 = 6000;
			temp5000 = 5000;
			temp4000 = 4000;
			temp3000 = 3000;
			temp2000 = 2000;
			temp1000 = 1000;
			temp0 = 0;
			temp273 = -273;
			mTempUnit = " \u00B0C";
		}
		else {
			// Positive Fahrenheit marks are the Celsius marks times 1.75, e.g. 6000 gives 10500,
			// while the lowest mark goes through celsiusToFahrenheit: -273 gives -459.4, truncated
			// to -459.
			temp6000 = (int) (6000 * 1.75);
			temp5000 = (int) (5000 * 1.75);
			temp4000 = (int) (4000 * 1.75);
			temp3000 = (int) (3000 * 1.75);
			temp2000 = (int) (2000 * 1.75);
			temp1000 = (int) (1000 * 1.75);
			temp0 = 0;
			temp273 = (int) celsiusToFahrenheit(-273);
			mTempUnit = " \u00B0F";
		}
		
		mTemp6000.setText(temp6000 + mTempUnit);
		mTemp5000.setText(temp5000 + mTempUnit);
		mTemp4000.setText(temp4000 + mTempUnit);
		mTemp3000.setText(temp3000 + mTempUnit);
		mTemp2000.setText(temp2000 + mTempUnit);
		mTemp1000.setText(temp1000 + mTempUnit);
		mTemp0.setText(temp0 + mTempUnit);
		mTemp273.setText(temp273 + mTempUnit);
		
		// Posted so it runs after layout, when the progress drawable has real bounds. A label's y
		// is bottom minus progress percent of bottom, e.g. with bottom 500 the 3000 °C mark at
		// progress 55 lands at 500 - 275 = 225.
		mTempBar.post(new Runnable() {
			
			@Override
			public void run() {

				// The seek bar is rotated, so the drawable's left/right bounds are its top/bottom
				float top = mTempBar.getProgressDrawable().getBounds().left;
				float bottom = mTempBar.getProgressDrawable().getBounds().right;
				
				mTemp6000.setY(top);
				mTemp5000.setY(bottom - ((bottom / 100) * calculateProgress(temp5000)));
				mTemp4000.setY(bottom - ((bottom / 100) * calculateProgress(temp4000)));
				mTemp3000.setY(bottom - ((bottom / 100) * calculateProgress(temp3000)));
				mTemp2000.setY(bottom - ((bottom / 100) * calculateProgress(temp2000)));
				mTemp1000.setY(bottom - ((bottom / 100) * calculateProgress(temp1000)));
				// Zero sits at progress 9, the boundary between the negative and positive halves
				// of the scale.
				mTemp0.setY(bottom - ((bottom / 100) * 9));
				mTemp273.setY(bottom);

			}
		});
		
		mTempBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if(!userInput)
					return;
				
				int temp = 0;
				
				// Inverse of calculateProgress. Above 9, progress p maps linearly onto
				// 0..temp6000, e.g. Celsius p 55 gives 6000*45/90 = 3000; below 9 it maps onto
				// temp273..0, e.g. p 6 gives -(-273*-3/9) = -91. Integer division truncates, so
				// not every temperature can be reached from the slider.
				if (progress > 9)
					temp = (temp6000 * (90 - (100 - progress))) / 90;
				else if (progress == 9)
					temp = 0;
				else
					temp = ((temp273 * (0 - (9 - progress))) / 9)*-1;

				pickedTemp = temp;
				// Setting the text fires the text watcher, which sets the slider and the filter
				// again for the same value.
				mTempText.setText("" + temp);
				getPseViewFragment().setTemperatureFilter(temp, mCelsius);
				mTempText.setSelection(mTempText.getText().length());
				
			}
		});

		mTempText = (EditText) rootView.findViewById(R.id.tempEditText);
		// Set before the watcher is attached, so this initial 0 does not trigger a filter update.
		mTempText.setText("0");

		mTempText.addTextChangedListener(new TextWatcher() {

			int temp;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field or a lone minus sign is skipped so that a negative number can be
				// typed; userInput is still restored at the end.
				if (s.length() > 0 && !s.toString().equals("-")) {
					userInput = false;
					temp = Integer.parseInt(s.toString());
					if (temp == 0) {
						// Zero is pinned to progress 9 rather than calculateProgress(0), which
						// would give 10.
						mTempBar.setProgress(9);
						getPseViewFragment().setTemperatureFilter(temp, mCelsius);
						pickedTemp = temp;
					}
					else if (temp <= temp6000 && temp >= temp273) {
						
						mTempBar.setProgress(calculateProgress(temp));
						
						getPseViewFragment().setTemperatureFilter(temp, mCelsius);
						pickedTemp = temp;
					}
					else if (temp > temp6000) {
						temp = temp6000;
						mTempBar.setProgress(calculateProgress(temp));
						getPseViewFragment().setTemperatureFilter(temp6000, mCelsius);
					}
					else if (temp < temp273) {
						temp = temp273;
						mTempBar.setProgress(calculateProgress(temp));
						getPseViewFragment().setTemperatureFilter(temp273, mCelsius);
					}
				}
				userInput = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mPlusButton = (DialButton) rootView.findViewById(R.id.btn_dial_plus);
		mPlusButton.setOnClickListener(this);

		mMinusButton = (DialButton) rootView.findViewById(R.id.btn_dial_minus);
		mMinusButton.setOnClickListener(this);

		return rootView;
	}
	
	/**
	 * Scales by the horizontal pixel density relative to 160 dpi, e.g. xdpi 320 turns 10 dp into
	 * 20 px.
	 */
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
	    return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	@Override
	public void onClick(View v) {
		
		int temp = 0;
		
		// Empty or unparsable text counts as 0, so plus gives 1 and minus gives -1.
		try {
			temp = Integer.parseInt(mTempText.getText().toString());
		}
		catch (NumberFormatException e) {
			// Silently ignore (temp defaults to zero)
		}
		
		// Text is only written when the step stays within temp273..temp6000; the text watcher then
		// moves the slider and applies the filter.
		if (v == mPlusButton) {
			temp++;
			if (temp <= temp6000) {
				mTempText.setText("" + temp);
				mTempText.setSelection(mTempText.getText().length());
				
				pickedTemp = temp;
			}
		}
		else if (v == mMinusButton) {
			temp--;
			if (temp >= temp273) {
				mTempText.setText("" + temp);
				mTempText.setSelection(mTempText.getText().length());
				
				pickedTemp = temp;
			}
		}

		super.onClick(v);
	}
	
	/**
	 * Maps a temperature to slider progress: negatives run from temp273 at 0 up to 9, others from
	 * 10 at zero up to 100 at temp6000. In Celsius, -273 gives 0, -100 gives -(900/273)+9 = 6, and
	 * 3000 gives 3000*90/6000+10 = 55.
	 */
	private int calculateProgress(int temp){
		int prog;
		
		if(temp < 0)
			prog = ((temp*9)/temp273)*-1 + 9;
		else
			prog = (temp*90)/temp6000 + 10;
		
		return prog;
	}
	
	/**
	 * Only clears the stored value; the field, slider and filter change at the next onResume.
	 */
	public void resetAggregationView() {
		pickedTemp = 0;
	}

	@Override
	public void onResume(){
		super.onResume();
		trackScreen("Aggregate state");

		// Writing the text runs the watcher too; the slider is then set from calculateProgress,
		// which puts 0 at 10 rather than the watcher's 9.
		mTempText.setText("" + pickedTemp);
		getPseViewFragment().setTemperatureFilter(pickedTemp, mCelsius);
		mTempText.setSelection(mTempText.getText().length());
		mTempBar.setProgress(calculateProgress(pickedTemp));

	}
	
	/**
	 * Linear conversion, e.g. 100 gives 212.
	 */
	public static double celsiusToFahrenheit(double temp) {
		return temp * 1.8 + 32;
	}

	/**
	 * Inverse of celsiusToFahrenheit, e.g. 212 gives 100.
	 */
	public static double fahrenheitToCelsius(double temp) {
		return (temp - 32) / 1.8;
	}

	public final static String NAME = "STATE_OF_AGGREGATION"; 
}
