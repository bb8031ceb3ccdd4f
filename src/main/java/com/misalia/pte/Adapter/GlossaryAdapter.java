/*
 * Binds a string array to glossary rows and implements SectionIndexer over the 26 letters A–Z.
 * getSectionForPosition maps an item to the index of its upper-cased first letter, and getView
 * compares that index with the previous row's to decide whether to show a letter header. As a
 * result, each letter gets one header only when the items are sorted. A single selected position,
 * set through setSelection, marks its row as activated.
 */
package com.misalia.pte.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.misalia.pte.Utilities.ComparisonUtils;

import de.quararo.pte.R;

import java.util.Locale;

public class GlossaryAdapter extends ArrayAdapter<String> implements SectionIndexer {

	private static final int NOT_SELECTED = -1;
	private static final String SECTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	private int selectedPos = NOT_SELECTED;
	
	private final LayoutInflater mLayoutInflater;

	public GlossaryAdapter(Context context, String[] content) {
		super(context, 0, content);
		
		mLayoutInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView != null && convertView.getTag() != null)
			holder = (ViewHolder) convertView.getTag();
		else {
			convertView = mLayoutInflater.inflate(R.layout.glossary_row_layout, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			holder.sectionHeader = (TextView) convertView.findViewById(R.id.section_header);

			convertView.setTag(holder);
		}
		
		// Guards getItem against a position at or beyond the count.
		if(getCount() > position) {
			String item = getItem(position);
			holder.text.setText(item);
		}
		// This is evaluated on every bind, so a recycled row drops the activated state of the
		// position it showed before.
		holder.text.setActivated(position == selectedPos);

		if(holder.sectionHeader != null) {
			int currentSection = getSectionForPosition(position);
			
			boolean showSectionHeader = false;
			if(position == 0) { // first element must show a header
				showSectionHeader = true;
			} else { // check current section with previous one
				int prevSection = getSectionForPosition(position - 1);
				// A header appears only when the section rises. With "Acid", "Base", "Bond", row 1
				// gets "B" (1 > 0) and row 2 gets none (1 == 1).
				if(currentSection > prevSection)
					showSectionHeader = true;
			}
			
			if(showSectionHeader) {
				String headerText = "";
				// An item outside A–Z yields -1, which leaves the header at row 0 visible but
				// empty.
				if(currentSection >= 0)
					headerText = String.valueOf(SECTIONS.charAt(currentSection));
				holder.sectionHeader.setText(headerText);
			}
			holder.sectionHeader.setVisibility(showSectionHeader ? View.VISIBLE : View.GONE);
		}
 
		return convertView;
	}
	
	public void setSelection(int pos) {
		// An index at or past the count clears the selection. A negative index is stored as is and
		// matches no row.
		if(getCount() <= pos)
			selectedPos = NOT_SELECTED;
		else
			selectedPos = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose first character, upper-cased with Locale.US, equals the
		// section letter, or 0 if no row does. The section must be 0–25, or charAt throws.
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i) != null) {
				String item = getItem(i).toUpperCase(Locale.US);

				if ((item.length() > 0)
						&& (item.charAt(0) == SECTIONS.charAt(section)))
					return i;
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[SECTIONS.length()];

		for (int i = 0; i < SECTIONS.length(); i++)
			sections[i] = String.valueOf(SECTIONS.charAt(i));

		return sections;
	}

	@Override
	public int getSectionForPosition(int position) {
		
		// Returns -1 for a position past the end, for an empty string, and for a first character
		// outside A–Z. The character is read from the string returned by
		// ComparisonUtils.normalizeAndConvertToUpperCase.
		if(getCount() > position) {
			String title = getItem(position);
			String comparingString = ComparisonUtils.normalizeAndConvertToUpperCase(title);

			if (comparingString.length() > 0) {
				for (int i = 0; i < SECTIONS.length(); i++)
					if (comparingString.charAt(0) == SECTIONS.charAt(i))
						return i;
			}
		}
		
		return NOT_SELECTED;
	}
	
	public int getPosition() {
		return selectedPos;
	}
	
	private static class ViewHolder {
        public TextView text;
		public TextView sectionHeader;
    }

}
