/*
 * Callbacks a Slider fires when its value changes and when a touch starts or stops.
 */
package com.misalia.pte.widget.slider;

public interface OnSliderChangeListener {
	void onValueChanged(Slider slider, int value);

	void onStartTrackingTouch(Slider slider);

	void onStopTrackingTouch(Slider slider);
}
