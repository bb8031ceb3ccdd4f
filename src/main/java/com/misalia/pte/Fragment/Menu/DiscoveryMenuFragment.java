/*
 * Lets the user pick a discovery year between -5000 and CURRENT_YEAR and choose a colouring mode
 * for the periodic table view, passing each change to the PSE view fragment. Three inputs stay in
 * sync: the vertical slider, the editable year text, and the plus/minus dial buttons, which only
 * rewrite the text and so go through its text watcher. The userInput flag breaks the loop between
 * that watcher and the slider listener. Two check boxes act as exclusive mode switches, and
 * pickedYear with the two checked flags is kept so onResume can restore the text, slider, filter
 * and boxes.
 */
package com.misalia.pte.Fragment.Menu;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Views.PseView;
import com.misalia.pte.widget.DialButton;
import com.misalia.pte.widget.VerticalSeekBar;

import de.quararo.pte.R;

public class DiscoveryMenuFragment extends MenuBaseFragment implements OnCheckedChangeListener, OnClickListener {

	public static final String NAME = "DISCOVERY";
	/**
	 * Upper end of the year range and of the slider; progress 100 maps to this year.
	 */
	private static final int CURRENT_YEAR = 2018;

	private EditText mDiscoveryText;
	private VerticalSeekBar mSeekBar;
	private FrameLayout mScaleLayout;
	private LinearLayout mYearCurrent;
	private LinearLayout mYear1500;
	private LinearLayout mYear1000;
	private LinearLayout mYear0;
	private LinearLayout mYear3000bC;
	private LinearLayout mYear5000bC;
	private CheckBox mDiscovererCheckBox;
	private TextView mDiscovererText;
	private CheckBox mYearCheckBox;
	private TextView mYearText;
	private DialButton mPlusButton;
	private DialButton mMinusButton;

	/**
	 * Year last applied; it survives a pause and is written back into the text field, filter and
	 * slider in onResume.
	 */
	private int pickedYear = CURRENT_YEAR;

	private boolean discovererChecked = false;
	private boolean yearChecked = false;
	/**
	 * False only while the text watcher moves the slider, so the slider listener does not
	 * overwrite the text the user is typing.
	 */
	private boolean userInput = true;

	public DiscoveryMenuFragment(MainPSEActivity pseActivity) {
		super(pseActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup coreView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout discoveryViewLayout = (LinearLayout) inflater.inflate(R.layout.discoveryviewcontroller, null);

		coreView.addView(discoveryViewLayout, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

		mSeekBar = (VerticalSeekBar) discoveryViewLayout.findViewById(R.id.discoverySlider);
		// The slider scale is piecewise linear: progress 0 to 40 covers -5000 to 0 at 125 years
		// per step, and 40 to 100 covers 0 to CURRENT_YEAR.
		mSeekBar.setMax(100);
		mSeekBar.getProgressDrawable().setColorFilter(Color.parseColor("#33CCFF"), PorterDuff.Mode.MULTIPLY);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (DiscoveryMenuFragment.this.userInput) {
					int year = 0;

					// Example: progress 70 gives (60 - 30) * CURRENT_YEAR / 60, half of
					// CURRENT_YEAR rounded down, and progress 100 gives CURRENT_YEAR; exactly 40
					// keeps year 0.
					if (progress > 40) {
						int percentOfSlider = 100 - progress;

						year = (100 - 40 - percentOfSlider) * DiscoveryMenuFragment.CURRENT_YEAR / 60;

					} else if (progress != 40) {
						// Example: progress 20 gives -(20 * 125) = -2500, and progress 0 gives
						// -5000.
						int percentOfSlider = 40 - progress;
						int yearRatio = 5000 / 40;

						year = -(percentOfSlider * yearRatio);
					}

					getPseViewFragment().setDiscoveryYearFilter(year);

					// store picked year
					DiscoveryMenuFragment.this.pickedYear = year;

					// Writing the text fires the text watcher, which derives the slider position
					// from the year again with userInput cleared, so no loop forms; the cursor is
					// then moved to the end.
					mDiscoveryText.setText("" + year);
					mDiscoveryText.setSelection(mDiscoveryText.getText().length());
				}
			}
		});

		mScaleLayout = (FrameLayout) discoveryViewLayout.findViewById(R.id.scaleLayout);
		mYear5000bC = (LinearLayout) discoveryViewLayout.findViewById(R.id.year5000bC);
		mYear3000bC = (LinearLayout) discoveryViewLayout.findViewById(R.id.year3000bC);
		mYear0 = (LinearLayout) discoveryViewLayout.findViewById(R.id.year0);
		mYear1000 = (LinearLayout) discoveryViewLayout.findViewById(R.id.year1000);
		mYear1500 = (LinearLayout) discoveryViewLayout.findViewById(R.id.year1500);
		mYearCurrent = (LinearLayout) discoveryViewLayout.findViewById(R.id.year2015);

		// Screens below the large size class get a 10 px top padding on each year label.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int padding = 10;
			mYear5000bC.setPadding(0, padding, 0, 0);
			mYear3000bC.setPadding(0, padding, 0, 0);
			mYear0.setPadding(0, padding, 0, 0);
			mYear1000.setPadding(0, padding, 0, 0);
			mYear1500.setPadding(0, padding, 0, 0);
			mYearCurrent.setPadding(0, padding, 0, 0);
		}

		// Posted so it runs after layout, once the progress drawable has bounds. The drawable's
		// left and right bounds serve as the top and bottom of the scale, and each label is placed
		// at the share of that length its year's progress gives; e.g. year 0 has progress 40, so
		// it lands at 60% of scaleBottom.
		mScaleLayout.post(new Runnable() {

			@Override
			public void run() {
				float scaleTop = mSeekBar.getProgressDrawable().getBounds().left;
				float scaleBottom = mSeekBar.getProgressDrawable().getBounds().right;

				mYearCurrent.setY(scaleTop);
				mYear1500.setY(scaleBottom - (scaleBottom / 100 * calculateProgress(1500)));
				mYear1000.setY(scaleBottom - (scaleBottom / 100 * calculateProgress(1000)));
				mYear0.setY(scaleBottom - (scaleBottom / 100 * calculateProgress(0)));
				mYear3000bC.setY(scaleBottom - (scaleBottom / 100 * calculateProgress(-3000)));
				mYear5000bC.setY(scaleBottom);
			}
		});

		mDiscovererCheckBox = (CheckBox) discoveryViewLayout.findViewById(R.id.discovererCheckBox);
		mDiscovererCheckBox.setOnCheckedChangeListener(this);
		mDiscovererText = (TextView) discoveryViewLayout.findViewById(R.id.discovererText);
		// Tapping the label only checks the box, never unchecks it.
		mDiscovererText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDiscovererCheckBox.setChecked(true);
			}
		});

		mYearCheckBox = (CheckBox) discoveryViewLayout.findViewById(R.id.yearOfDiscoverer);
		mYearCheckBox.setOnCheckedChangeListener(this);
		mYearText = (TextView) discoveryViewLayout.findViewById(R.id.yearOfDiscovererText);
		mYearText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mYearCheckBox.setChecked(true);
			}
		});

		// Starts in normal mode, matching both boxes being unchecked.
		getPseViewFragment().setPseViewDiscoverMode(PseView.PSE_VIEW_DISCOVERY_MODE_NORMAL);

		// Buttons
		this.mPlusButton = (DialButton) coreView.findViewById(R.id.btn_dial_plus);
		this.mPlusButton.setOnClickListener(this);

		// Year field
		this.mDiscoveryText = (EditText) coreView.findViewById(R.id.discoveryEditText);
		this.mDiscoveryText.setText("" + this.pickedYear);
		this.mDiscoveryText.setSelection(this.mDiscoveryText.getText().length());
		this.mDiscoveryText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text and a lone minus sign are skipped so that a negative year can be
				// typed; userInput is still reset below.
				if (s.length() > 0 && !s.toString().equals("-")) {
					DiscoveryMenuFragment.this.userInput = false;
					int year = Integer.parseInt(s.toString());
					if (year <= CURRENT_YEAR && year >= -5000) {
						mSeekBar.setProgress(calculateProgress(year));
						getPseViewFragment().setDiscoveryYearFilter(year);
						DiscoveryMenuFragment.this.pickedYear = year;
					} else if (year > CURRENT_YEAR) {
						mSeekBar.setProgress(calculateProgress(CURRENT_YEAR));
						getPseViewFragment().setDiscoveryYearFilter(CURRENT_YEAR);
					} else if (year < -5000) {
						mSeekBar.setProgress(calculateProgress(-5000));
						getPseViewFragment().setDiscoveryYearFilter(-5000);
					}
				}

				DiscoveryMenuFragment.this.userInput = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.mMinusButton = (DialButton) coreView.findViewById(R.id.btn_dial_minus);
		this.mMinusButton.setOnClickListener(this);

		return coreView;
	}

	/**
	 * Keeps the two boxes exclusive. Checking one unchecks the other, which re-enters this method
	 * with isChecked false; that call only reaches the final test, which does nothing while one
	 * box is still checked. Unchecking the last checked box returns the view to normal mode and
	 * clears both flags.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (buttonView == mDiscovererCheckBox) {
			if (isChecked) {
				getPseViewFragment().setPseViewDiscoverMode(PseView.PSE_VIEW_DISCOVERY_MODE_PICTURE);
				mYearCheckBox.setChecked(false);
				trackScreen("Discoverer");
				this.yearChecked = false;
				this.discovererChecked = true;
			}
		} else if (buttonView == mYearCheckBox) {
			if (isChecked) {
				getPseViewFragment().setPseViewDiscoverMode(PseView.PSE_VIEW_DISCOVERY_MODE_YEAR);
				mDiscovererCheckBox.setChecked(false);
				trackScreen("Year of discovery");
				this.yearChecked = true;
				this.discovererChecked = false;
			}
		}

		if (!mDiscovererCheckBox.isChecked() && !mYearCheckBox.isChecked()) {
			getPseViewFragment().setPseViewDiscoverMode(PseView.PSE_VIEW_DISCOVERY_MODE_NORMAL);
			this.yearChecked = false;
			this.discovererChecked = false;
		}
	}

	/**
	 * Inverse of the slider mapping, with integer division truncating: -3000 gives 40 + (-24) =
	 * 16, 0 gives 40, and CURRENT_YEAR gives 100.
	 */
	private int calculateProgress(int year) {
		if (year < 0) {
			return 40 + year / (5000 / 40);
		}
		return 40 + (year * 60) / CURRENT_YEAR;
	}

	/**
	 * Steps the year in the text by one. Unparsable text falls back to CURRENT_YEAR, so plus does
	 * nothing and minus gives CURRENT_YEAR - 1. A step past -5000 or past CURRENT_YEAR is dropped.
	 * The new text reaches the slider and filter through the text watcher, and super.onClick runs
	 * for every view.
	 */
	@Override
	public void onClick(View view) {
		int year = CURRENT_YEAR;

		try {
			year = Integer.parseInt(this.mDiscoveryText.getText().toString());
		} catch (NumberFormatException e) {
		}

		switch (view.getId()) {
		case R.id.btn_dial_minus:
			year--;

			if (year >= -5000) {
				this.mDiscoveryText.setText("" + year);
				this.mDiscoveryText.setSelection(this.mDiscoveryText.getText().length());
				this.pickedYear = year;
			}
			break;

		case R.id.btn_dial_plus:
			year++;

			if (year <= CURRENT_YEAR) {
				this.mDiscoveryText.setText("" + year);
				this.mDiscoveryText.setSelection(this.mDiscoveryText.getText().length());
				this.pickedYear = year;
			}
			break;
		}

		super.onClick(view);
	}

	/**
	 * Resets only the stored state and the boxes, whose listener restores normal mode; the text,
	 * slider and filter take CURRENT_YEAR on the next onResume.
	 */
	public void resetDiscoveryView() {
		pickedYear = CURRENT_YEAR;
		mDiscovererCheckBox.setChecked(false);
		mYearCheckBox.setChecked(false);
		this.discovererChecked = false;
		this.yearChecked = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		trackScreen("Discovery");
		// Setting the text also drives the slider through the watcher; the setProgress below sets
		// the restored year on the slider either way.
		this.mDiscoveryText.setText("" + this.pickedYear);
		this.getPseViewFragment().setDiscoveryYearFilter(this.pickedYear);
		this.mDiscoveryText.setSelection(this.mDiscoveryText.getText().length());
		this.mDiscovererCheckBox.setChecked(discovererChecked);
		this.mYearCheckBox.setChecked(yearChecked);
		this.mSeekBar.setProgress(calculateProgress(this.pickedYear));
	}
}
