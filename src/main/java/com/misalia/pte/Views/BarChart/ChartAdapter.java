package com.misalia.pte.Views.BarChart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * T is the item type. getValue and getMaxValue must use the
 * same units, because the chart scales bars by the maximum.
 */
public abstract class ChartAdapter<T> extends BaseAdapter {
	/** Context of the adapter. */
	private Context mContext;
	private T[] mObjects;

	/**
	 * Creates an adapter for the given list.
	 * 
	 * @param context
	 *            context of the adapter.
	 * @param data
	 *            collection containing the PseElement.
	 */
	public ChartAdapter(final Context context, final List<T> data) {
		// The cast is unchecked, and the array returned by toArray is stored as is.
		init(context, (T[]) data.toArray());
	}

	/**
	 * Creates an adapter for the given array.
	 * 
	 * @param context
	 *            context of the adapter.
	 * @param data
	 *            array containing the PseElement.
	 */
	public ChartAdapter(final Context context, final T[] data) {
		init(context, data);
	}

	private void init(final Context context, final T[] data) {
		mContext = context;
		// The array is kept by reference, so later changes to it show up in the chart.
		mObjects = data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Always null unless a subclass overrides it; BarChartView.getSelectedView returns this
		// result.
		return null;
	}

	/**
	 * @return The context of the adapter.
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return mObjects.length;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T getItem(final int position) {
		// 0-based, while the chart passes its 1-based position minus one.
		return mObjects[position];
	}

	/**
	 * Get array position of the given element
	 * @param element PseElement to select
	 * @return position of PseElement in the array, or -1 if not contained
	 */
	public int getPosition(T element) {
		for (int pos = 0; pos < getCount(); pos++) {
			// Compares references, not equals(). The result is 0-based.
			if (getItem(pos) == element)
				return pos;
		}
		return -1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * @return the maximum value of the data set
	 */
	public abstract double getMaxValue();

	public abstract String getYAxisName();

	public abstract String getXAxisName();

	/**
	 * 0-based index, read in the same units as getMaxValue.
	 */
	public abstract double getValue(int pos);
}
