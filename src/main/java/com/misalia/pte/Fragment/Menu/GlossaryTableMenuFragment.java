/*
 * Shows the glossary as an alphabetically sorted, filterable list under a search field, and sends
 * the chosen term and its definition to the glossary details fragment. Typing in the search field
 * filters the adapter; a data set observer then opens the details of the first remaining entry,
 * while clicking an entry opens that entry instead. The text watcher is attached only while the
 * fragment is resumed. A search text set from outside is held in searchText until onResume can
 * apply it with the watcher in place.
 */
package com.misalia.pte.Fragment.Menu;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.misalia.pte.Adapter.GlossaryAdapter;
import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.PSEApplication;

import de.quararo.pte.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GlossaryTableMenuFragment extends MenuBaseFragment implements OnItemClickListener {
	
	public static final String NAME = "GLOSSARY_TABLE";
	
	private ListView mListView = null;
	private EditText mSearchField = null;
	private ImageView mSearchClear = null;
	private String[] mKeys;
	/**
	 * Maps each term to its definition; its sorted keys are the list entries held in mKeys.
	 */
	private HashMap<String, String> glossary;
	private String searchText;
	private GlossaryAdapter mAdapter;
	private TextWatcher textWatcher;
	
	public GlossaryTableMenuFragment(MainPSEActivity pseActivity) {
		super(pseActivity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ViewGroup coreView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
	    
	    // Reads the items from the application's glossary parser on each view creation.
	    glossary = PSEApplication.fromContext(getActivity()).getGlossaryParser().getItems();

		mKeys = glossary.keySet().toArray(
				new String[glossary.keySet().toArray().length]);
		Arrays.sort(mKeys);

		mListView = new ListView(getActivity());

		mAdapter = new GlossaryAdapter(getActivity(), mKeys);
		
		List<Character> headerIdxList = new ArrayList<Character>();
		for (int i = 0; i < mKeys.length; i++) {
			Character charAtZero = mKeys[i].charAt(0);
			if (headerIdxList.indexOf(charAtZero) == -1) {
				headerIdxList.add(charAtZero);
			}
		}		
		
		FrameLayout search = (FrameLayout) View.inflate(getActivity(), R.layout.menu_search_item, null);
		mSearchField = (EditText) search.findViewById(R.id.search_field);
		mSearchClear = (ImageView) search.findViewById(R.id.search_icon_clear);
		mSearchClear.setColorFilter(this.getResources().getColor(R.color.grey_light));
		
		this.textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Clicks position 0 of the current, not yet refiltered list before filtering
				// starts; once filtering finishes, the observer shows the first match.
				if (GlossaryTableMenuFragment.this.mAdapter.getCount() > 0) {
					GlossaryTableMenuFragment.this.mListView.performItemClick(null, 0, 0);
				}
				
				GlossaryTableMenuFragment.this.mAdapter.getFilter().filter(s);
				
				// The hidden clear icon is INVISIBLE rather than gone, so it keeps its space in
				// the layout.
				if(GlossaryTableMenuFragment.this.mSearchField.getText().length() > 0) {
					GlossaryTableMenuFragment.this.mSearchClear.setVisibility(View.VISIBLE);
				} else {
					GlossaryTableMenuFragment.this.mSearchClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		
		mSearchField.setOnEditorActionListener(new OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						
						// Any editor action from the search field just hides the keyboard and
						// consumes the event.
						if(v == GlossaryTableMenuFragment.this.mSearchField) {
							hideKeyboard();
							return true;
						} else if(actionId == EditorInfo.IME_ACTION_SEARCH) {
							hideKeyboard();
							mListView.requestFocus();
							return true;
						}
						
						return false;
					}
				});
		mSearchClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text runs the watcher, which removes the filter.
				GlossaryTableMenuFragment.this.mSearchField.setText("");
			}
		});
		
		coreView.addView(search);

		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setBackgroundColor(getResources().getColor(R.color.menu_level_two));
		mListView.setDivider(getResources().getDrawable(R.color.menu_level_two_divider));
		mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));

		// Selects the first entry at startup so the details pane has content.
		mListView.performItemClick(mListView.getAdapter().getView(1,null,null), 0,
				mListView.getAdapter().getItemId(0));

		coreView.addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1.0f));
	    
	    // Runs whenever the adapter reports new data, such as after a filter; with no matches it
	    // leaves the details pane as it was.
	    mAdapter.registerDataSetObserver(new DataSetObserver() {
	    				@Override
	    				public void onChanged() {
	    					super.onChanged();
	    					
	    					if(mAdapter.getCount() > 0) {
	    						String key = mAdapter.getItem(0);
	    						String value = glossary.get(key);
	    						getPseActivity().getGlossaryDetailsViewFragment().setContent(key, value);
	    						showFragment("GLOSSARY_DETAILS", 0, true, false);
	    					}
	    				}
	    			});

	    return coreView;
	}

	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) this.getPseActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mSearchField.getWindowToken(),
				0);
	}

	@Override
	public void onResume() {
		super.onResume();
		trackScreen("Glossary");
		// Added here and removed in onPause, so text set while paused does not filter the list
		// until the fragment resumes.
		this.mSearchField.addTextChangedListener(this.textWatcher);

		// Pending text is applied after the watcher is attached so that it filters the list, then
		// cleared so it is used only once.
		if (!TextUtils.isEmpty(this.searchText)) {
			this.mSearchField.setText(this.searchText);
			this.searchText = null;
		}
		
		// Runs after the pending text, so with no previous view the field ends up empty even if a
		// search text was pending.
		if (this.getPseActivity().getPreviousView() == null) {
			this.mSearchField.setText("");
	    }

		setTitle(R.string.Glossary);
	}

	@Override
	public void onPause() {
		// The watcher is created only in onCreateView; onResume adds it back.
		if (this.mSearchField != null && this.textWatcher != null) {
			this.mSearchField.removeTextChangedListener(this.textWatcher);
		}
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes the adapter's current, possibly filtered items, so the key comes from
		// the adapter and not from mKeys.
		String key = this.mAdapter.getItem(position);
		String value = this.glossary.get(key);

		this.mAdapter.setSelection(position);
		
		this.getPseActivity().getGlossaryDetailsViewFragment().setContent(key, value);
		showFragment("GLOSSARY_DETAILS", 0, true, false);
	}
	
	/**
	 * May be called before the view exists, in which case only searchText is stored for onResume;
	 * if the field exists but the watcher is detached, the text is set without filtering.
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
		if (mSearchField != null) {
			mSearchField.setText(searchText);
		}
	}
}
