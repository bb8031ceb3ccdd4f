package com.misalia.pte.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalia.pte.Model.MainMenuItem;

import de.quararo.pte.R;

import java.util.ArrayList;

/**
 * Adapter class for the Main Menu list.
 * 
 */
public class MainMenuAdapter extends ArrayAdapter<MainMenuItem> {

	private static final int VIEW_LAYOUT_ID = R.layout.menu_item;

	private final Context context;
	/** List of the items inside the adapter */
	protected final ArrayList<MainMenuItem> items;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Activity's context
	 */
	public MainMenuAdapter(Context context) {
		// Starts with an empty list so items can be added later through the adapter.
		this(context, new ArrayList<MainMenuItem>());
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Activity's context
	 * @param items
	 *            List of items to display in the list
	 */
	public MainMenuAdapter(Context context, ArrayList<MainMenuItem> items) {
		// ArrayAdapter keeps this list as its backing store, so the items field and the adapter's
		// contents are the same list.
		super(context, VIEW_LAYOUT_ID, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A view without a ViewHolder tag is inflated fresh rather than cast.
		if (convertView != null && convertView.getTag() != null)
			holder = (ViewHolder) convertView.getTag();
		else {
			convertView = View.inflate(getContext(), VIEW_LAYOUT_ID, null);
			holder = new ViewHolder();
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.title_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.imgArrowView = (ImageView) convertView
					.findViewById(R.id.title_arrow);

			convertView.setTag(holder);
		}

		MainMenuItem menuItem = getItem(position);

		// A null item leaves the row's views exactly as they were set for the previous item shown
		// in them.
		if (menuItem != null) {
			holder.imgView.setImageResource(menuItem.getResIcon());
			holder.titleView.setText(menuItem.getResTitle());

			// Set text color explicitly
			holder.titleView.setTextColor(getContext().getResources().getColor(R.color.main_menu_text));

			// The arrow image comes from the item, so items can show different arrows or none.
			holder.imgArrowView.setImageResource(menuItem.getResArrow());
		}

		return convertView;
	}

	/**
	 * Title of the item at the position <em>pos</em>
	 * 
	 * @param pos
	 *            Position of the item
	 * @return Title text of the item
	 */
	public String getItemTitle(int pos) {
		// Pos must be within 0 to getCount() - 1. The title is stored as a string resource id and
		// is resolved with the adapter's context.
		MainMenuItem menuItem = getItem(pos);
		return context.getResources().getString(menuItem.getResTitle());
	}

	/**
	 * A class to hold references of the components of each view of the list.
	 * Holding references of them prevents the list to call findViewById each
	 * time it performs the getView.
	 * 
	 */
	private class ViewHolder {
		public ImageView imgView;
		public ImageView imgArrowView;
		public TextView titleView;
	}
}
