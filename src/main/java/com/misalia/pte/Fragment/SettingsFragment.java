/*
 * Settings screen with a temperature-unit spinner and a tracking toggle, both stored in the
 * default shared preferences. onCreateView wires the widgets and listeners, onResume copies the
 * stored values into them, and the listeners write each change back. The toggle also passes the
 * opt-out state to the host activity. For TEMPERATURE, spinner index 0 maps to true and index 1 to
 * false.
 */
package com.misalia.pte.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.quararo.pte.R;

public class SettingsFragment extends AbstractBaseFragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
	private LinearLayout mHeader;
	private TextView textTitle;
	private Spinner mTemperatureSpinner;
	private String[] mSpinnerProperties;
	private ArrayAdapter<String> mSpinnerAdapter;
	public static final String TEMPERATURE = "temperature";
	public static final String ENABLE_TRACKING = "enable_tracking";

	private SharedPreferences mPrefs;
	private ToggleButton mToggleButton;

	public LinearLayout layoutContent = null;

    public static final String NAME = "SettingsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View settingsView = inflater.inflate(R.layout.settings_view, container, false);
		mHeader = (LinearLayout) settingsView.findViewById(R.id.settingsHeader);
		textTitle = (TextView) mHeader.findViewById(R.id.title_content);

		textTitle.setText(getResources().getString(R.string.Settings));
		// The order here fixes the index mapping used below: Celsius is position 0, Fahrenheit
		// position 1.
		mSpinnerProperties = new String[]{getString(R.string.Celsius), getString(R.string.Fahrenheit)};
		mTemperatureSpinner = (Spinner) settingsView.findViewById(R.id.temperatureSpinner);

		// Must be set here, since onResume and both listeners read mPrefs.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());

		mSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.drawable.spinner_blue, mSpinnerProperties);
		mSpinnerAdapter.setDropDownViewResource(R.layout.settings_spinner_dropdown_item);
		mTemperatureSpinner.setAdapter(mSpinnerAdapter);
		mTemperatureSpinner.setOnItemSelectedListener(this);

		mToggleButton = (ToggleButton)settingsView.findViewById(R.id.toggleButton);
		mToggleButton.setOnCheckedChangeListener(this);


        layoutContent = (LinearLayout) settingsView.findViewById(R.id.content_layout);

        getPseActivity().resizeContent();

		return settingsView;
	}

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Setup");

        boolean defaultValue = getResources().getBoolean(R.bool.tracking_enabled_default);
		boolean enabled = mPrefs.getBoolean(ENABLE_TRACKING, defaultValue);
		// setChecked fires onCheckedChanged only when the state actually changes; that handler
		// rewrites the preference and calls trackOptOut again.
		mToggleButton.setChecked(enabled);

		// A stored true selects Celsius at index 0 and false selects Fahrenheit at index 1. The
		// selection can fire onItemSelected, which stores the same value back.
		if (mPrefs.getBoolean(TEMPERATURE, defaultValue))
		{
			mTemperatureSpinner.setSelection(0);
		}
		else
		{
			mTemperatureSpinner.setSelection(1);
		}
    }

    @Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
	{
		if (position == 0)
		{
			// commit writes synchronously and blocks until the value is saved.
			mPrefs.edit().putBoolean(TEMPERATURE, true).commit();
		}
		else
		{
			mPrefs.edit().putBoolean(TEMPERATURE, false).commit();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		setTracking(isChecked);
	}

	/**
	 * The preference keeps the enabled flag while the activity receives its negation as the
	 * opt-out. So checked means tracking is stored as on and opt-out is false.
	 */
	private void setTracking(final boolean isChecked) {
		mPrefs.edit().putBoolean(ENABLE_TRACKING, isChecked).commit();
		getPseActivity().trackOptOut(!isChecked);
	}
}
