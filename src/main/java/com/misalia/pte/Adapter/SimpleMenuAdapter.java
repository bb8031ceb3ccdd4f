package com.misalia.pte.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.quararo.pte.R;

/**
 * Text list with one highlighted row. Every color is an int color value and stays 0 until its
 * setter is called.
 */
public class SimpleMenuAdapter extends ArrayAdapter<String> {

	private static final int NOT_SELECTED = -1;
	
	private int selectedPos = NOT_SELECTED;
	
	private final LayoutInflater mLayoutInflater;
	
	private final int layoutResId;

	private int activeTextColor;
	private int notActiveTextColor;
	private int activeColor;

	public SimpleMenuAdapter(Context context, int resource, String[] content) {
		super(context,resource, content);
		layoutResId = resource;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView != null && convertView.getTag() != null)
			holder = (ViewHolder) convertView.getTag();
		else {
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// without attaching it.
			convertView = mLayoutInflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			// The row background is set only when the row is inflated, so setActiveColor must come
			// before the list first draws its rows.
			convertView.setBackgroundColor(activeColor);
			convertView.setTag(holder);
		}
		
		String item = getItem(position);
		holder.text.setText(item);
		
		boolean checked = position == selectedPos;
		
		// keep the padding, changing the background resets it
		int paddingBottom = holder.text.getPaddingBottom();
		int paddingTop = holder.text.getPaddingTop();
		int paddingRight = holder.text.getPaddingRight();
		int paddingLeft = holder.text.getPaddingLeft();
		
		holder.text.setBackgroundResource(checked ? R.drawable.list_item_active : R.drawable.list_item_normal);
		// the text colour fills the last layer, so the layers below it stay
		Drawable fill = holder.text.getBackground();
		if(fill instanceof LayerDrawable)
			fill = ((LayerDrawable)fill).getDrawable(((LayerDrawable)fill).getNumberOfLayers() - 1);
		if(fill instanceof GradientDrawable)
			((GradientDrawable)fill).setColor(checked ? activeTextColor : notActiveTextColor);
		
		holder.text.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		// tint the first layer of a layered background with the active color
		if(checked && activeColor != 0) {
			Drawable bg = holder.text.getBackground();
			if ((bg instanceof LayerDrawable)) {
				Drawable d = ((LayerDrawable)bg).getDrawable(0);
				if(d instanceof GradientDrawable) {
					((GradientDrawable)d).setColor(activeColor);
				}
			}
		}
		
		return convertView;
	}
	/**
	 * 
	 * @param activeColor not drawable!! use getResources().getColor(R.color.COLOR_HEX);
	 */
	public void setActiveColor(int activeColor) {
		this.activeColor = activeColor;
	}
	
	public void setSelection(int pos) {
		// No range check. Any value that matches no position, such as -1, shows no row
		// highlighted.
		selectedPos = pos;
		notifyDataSetChanged();
	}

	/**
	 * Background color of the text when the item is selected
	 * 
	 * @param color color value
	 */
	public void setActiveTextColor(int color) {
		// Takes a color value, not a resource id.
		activeTextColor = color;
	}

	/**
	 * Background color of the text when the item is not selected
	 * 
	 * @param color color value
	 */
	public void setNotActiveTextColor(int color) {
		notActiveTextColor = color;
	}

	private static class ViewHolder {
        public TextView text;
    }

}
