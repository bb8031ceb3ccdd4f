/*
 * Lists periodic-table element entries and filters them by a typed prefix. The adapter keeps two
 * references: originalItems, the full list given to the constructor, and items, the list currently
 * shown, which getItem and getCount read. FilterClass builds a new list of matches from
 * originalItems, and publishResults swaps that list into items, so an empty query brings back the
 * full list. Each row shows the symbol, the atomic number and a background colour taken from the
 * element. Title and subtitle depend on whether the element is a Curiositum.
 */
package com.misalia.pte.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misalia.pte.Model.Curiositum;
import com.misalia.pte.Model.PseElement;

import de.quararo.pte.R;

import java.util.ArrayList;
import java.util.Locale;

public class MenuElementAdapter extends ArrayAdapter<PseElement> implements
		Filterable {

	private static final int VIEW_LAYOUT_ID = R.layout.menu_element_item;

	private ArrayList<PseElement> items;
	
	private Filter mFilter;
	private final ArrayList<PseElement> originalItems;
	private final Context context;

	public MenuElementAdapter(Context context, ArrayList<PseElement> items) {
		super(context, VIEW_LAYOUT_ID, items);
		// Both fields start as the same list. Only items is reassigned later, by publishResults.
		this.items = items;
		this.originalItems = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView != null && convertView.getTag() != null)
			holder = (ViewHolder) convertView.getTag();
		else {
			convertView = View.inflate(getContext(), VIEW_LAYOUT_ID, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.element_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.element_subtitle);
			holder.designation = (TextView) convertView.findViewById(R.id.element_designation);
			holder.atomicNumber = (TextView) convertView.findViewById(R.id.element_atomicNumber);
			holder.background = (LinearLayout) convertView.findViewById(R.id.element_background);
			
			convertView.setTag(holder);
		}

		PseElement pseElement = getItem(position);

		// A Curiositum shows its Latin name over its classification. Any other element shows its
		// designation over its Latin name.
		if (pseElement instanceof Curiositum) {
			holder.title.setText(pseElement.latinName);
			holder.subtitle.setText(pseElement.classification);
		} else {
			holder.title.setText(pseElement.designation);
			holder.subtitle.setText(pseElement.latinName);
		}
		holder.atomicNumber.setText(pseElement.getAtomicNumber());
		holder.designation.setText(pseElement.symbol);
		// pseElementClassColor supplies a colour resource id, which is resolved here to a colour
		// value.
		holder.background.setBackgroundColor(context.getResources().getColor(pseElement.pseElementClassColor()));

		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		// The filter is created once and reused, so every call returns the same instance.
		if(mFilter == null) {
			mFilter = new FilterClass();
		}
		return mFilter;
	}
	
	public class FilterClass extends Filter {
		
		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                ArrayList<PseElement> results = new ArrayList<PseElement>();
    			// Both the query and the fields are lower-cased with the default locale, so
    			// matching ignores case.
    			String compStr = constraint.toString().toLowerCase(Locale.getDefault()); 
                
    			// filter through elements
    			// search in designation OR abbreviation OR latin name
    			for(PseElement element : originalItems) {
    				String elDesig = element.designation.toLowerCase(Locale.getDefault());
    				String elAbbr = element.symbol.toLowerCase(Locale.getDefault());
    				String elLatin = element.latinName.toLowerCase(Locale.getDefault());
    				
    				// This is a prefix test on any of three fields: "fe" matches symbol "Fe". A
    				// field shorter than the query comes back whole from getFirstLetters, so it
    				// never equals the longer query.
    				if(getFirstLetters(elDesig, compStr.length()).equals(compStr) ||
    				   getFirstLetters(elAbbr, compStr.length()).equals(compStr) ||
    				   getFirstLetters(elLatin, compStr.length()).equals(compStr)) {
    					results.add(element);
    				}
    			}
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                // A null or empty constraint returns the unfiltered list itself rather than a
                // copy.
                oReturn.values = originalItems;
                oReturn.count = originalItems.size();
            }
            return oReturn;
        } 
		
		private String getFirstLetters(String str, int length) {
			try{
				// substring throws when the string is shorter than length; the catch then leaves
				// str whole.
				str = str.substring(0,length);
			} catch(IndexOutOfBoundsException e) {}
			
			return str;
		}

		@SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list. Because getItem and getCount read this field, the notify
            // makes the list redraw with the filtered rows.
            items = (ArrayList<PseElement>) results.values;
            notifyDataSetChanged();
        } 
	}

	@Override
	public PseElement getItem(int pos) {
		return items.get(pos);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	private class ViewHolder {
		public TextView title;
		public TextView subtitle;
		public TextView designation;
		public TextView atomicNumber;
		public LinearLayout background;
	}
}
