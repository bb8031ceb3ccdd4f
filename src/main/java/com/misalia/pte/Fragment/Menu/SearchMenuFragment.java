/*
 * Shows every element whose class is nonzero in a list under a search field and narrows that list
 * as the user types. Each filter result is copied from the list adapter and pushed to the PSE view
 * fragment as its visible element list, so the table follows the search. Tapping a row selects
 * that element in the table and hides the keyboard. The view must be created before the search
 * field helpers are used; the setters skip their work while the field is still null.
 */
package com.misalia.pte.Fragment.Menu;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misalia.pte.Adapter.MenuElementAdapter;
import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Model.Curiositum;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.PSEApplication;

import de.quararo.pte.R;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * class for the SearchMenu
 */
public class SearchMenuFragment extends MenuBaseFragment implements AdapterView.OnItemClickListener, View.OnKeyListener {

	/**
	 * Key that MainMenuFragment passes to showMenuFragment to open this menu.
	 */
	public static final String NAME = "SEARCH";

	// The array with all elements that have an element class
	private ArrayList<PseElement> completeArray;
	// Array with the filtered elements
	private ArrayList<PseElement> filteredArray;
	// the ListView where the MenuEntries are displayed
	private ListView mListView = null;
	// Adapter
	private MenuElementAdapter adapter = null;
	// the SearchbarView where the user can search for Elements
	protected EditText mSearchField = null;
	/**
	 * Clear button shown only while the search field contains text.
	 */
	private ImageView mSearchClear = null;

	public SearchMenuFragment(MainPSEActivity activity) {
		super(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup currentContainer = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

		// Rebuilt on each view creation from the parser's full element array.
		completeArray = new ArrayList<PseElement>();

		PseElement elements[] = PSEApplication.getPseElementParser(getActivity()).getElements();

		for (int i = 0; i < elements.length; i++) {
			PseElement element = elements[i];
			// Elements with class 0 are left out of the list and the search.
			if (element.pseElementClass == 0)
				continue;
			completeArray.add(element);
		}

		adapter = new MenuElementAdapter(getActivity(), completeArray);
		// element 350 always comes first, the rest by atomic number
		adapter.sort(new Comparator<PseElement>() {
			@Override
			public int compare(PseElement L1, PseElement L2) {
				if (L1.atomicNumber == Curiositum.CURIOSITUM_ATOMIC_NUMBER) {
					return -1;
				}
				if (L2.atomicNumber == Curiositum.CURIOSITUM_ATOMIC_NUMBER) {
					return 1;
				}
				// For ordinary elements the difference orders by atomic number; for example 8 and
				// 26 give -18, so 8 comes first.
				return L1.atomicNumber - L2.atomicNumber;
			}
		});

		// Keeps the PSE view in step with the list: every filter result arrives through onChanged.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				super.onInvalidated();
				getPseViewFragment().setVisibleAtomicElements(new ArrayList<PseElement>());
			}

			@Override
			public void onChanged() {
				super.onChanged();
				// An empty result is passed on as null, while onInvalidated passes an empty list
				// instead.
				if (mListView.getAdapter().getCount() == 0) {
					filteredArray = null;
				} else {
					filteredArray = new ArrayList<PseElement>();
					for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
						filteredArray.add((PseElement) mListView.getAdapter().getItem(i));
					}
				}
				getPseViewFragment().setVisibleAtomicElements(filteredArray);
			}
		});

		// the layout as main container for the search elements
		FrameLayout searchLayoutContainer = (FrameLayout) View.inflate(getActivity(), R.layout.menu_search_item, null);
		mSearchField = (EditText) searchLayoutContainer.findViewById(R.id.search_field);

		mSearchClear = (ImageView) searchLayoutContainer.findViewById(R.id.search_icon_clear);
		mSearchClear.setColorFilter(getResources().getColor(R.color.grey_light));

		mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action other than search only hides the keyboard. The search action
				// also moves focus to the list. Both are consumed.
				if (v == mSearchField && actionId != EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					return true;
				} else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					mListView.requestFocus();
					return true;
				}
				return false;
			}
		});
		mSearchField.setOnKeyListener(this);

		// Added before the list, so the search bar sits above it.
		currentContainer.addView(searchLayoutContainer);

		mListView = new ListView(getActivity());
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(this);
		mListView.setDivider(getResources().getDrawable(R.color.menu_level_two_divider));
		mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));

		// add the ListView as sub view to the parent container
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		currentContainer.addView(mListView, llParams);

		mSearchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke refilters; the matches reach the PSE view through the observer's
				// onChanged.
				adapter.getFilter().filter(s);
				if (mSearchField.getText().length() > 0) {
					mSearchClear.setVisibility(View.VISIBLE);
				} else {
					mSearchClear.setVisibility(View.INVISIBLE);
				}
			}
		});

		mSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting empty text fires onTextChanged, which clears the filter and hides this
				// button.
				mSearchField.setText("");
			}
		});
		return currentContainer;
	}

	// Click a Element in the Listview
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Reads from the list's adapter, so the position refers to the currently filtered rows.
		PseElement elem = (PseElement) mListView.getAdapter().getItem(position);

		getPseViewFragment().selectElement(elem);
		getPseActivity().showMenu(false, false);
		hideKeyboard();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) (getPseActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search field's window token, so the view must have been created.
		imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
	}

	@Override
	/**
	 * Hide the keyboard after enter was released in the search field
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on the key release, so Enter is consumed once per press.
		if ((v == mSearchField) && (keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
			hideKeyboard();
			// consume the enter key
			return true;
		}
		return false;
	}

	public String getSearchFieldText() {
		// Unlike the setter below, this has no null check and needs the view to exist.
		return mSearchField.getText().toString();
	}

	public void setSearchFieldText(String text) {
		if (mSearchField != null) {
			mSearchField.setText(text);
		}
	}

	public void activateSearchField() {
		if (mSearchField != null) {
			mSearchField.requestFocus();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		trackScreen("Element list");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// clear previous search field
		mSearchField.setText("");
	}
}
