/*
 * Callback through which BarChartView reports the PseElement of a newly selected bar.
 */
package com.misalia.pte.Views.BarChart;

import com.misalia.pte.Model.PseElement;

public interface OnSelectListener {
	/**
	 * item comes from the adapter at the view's 1-based selected position minus one.
	 */
	public void onSelect(BarChartView parent, PseElement item);
}
