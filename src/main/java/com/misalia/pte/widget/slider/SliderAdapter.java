/*
 * Maps between int values and scale positions for a Slider, and supplies its scale labels and
 * where they sit.
 */
package com.misalia.pte.widget.slider;

public interface SliderAdapter {
	String getScalaString(int c);

	int getValue(float scale);

	float getScale(int value);

	float getScaleFactor(int c);

	int getScalaCount();

	String getValueString(float scale);

	String getValueString(int value);
}
