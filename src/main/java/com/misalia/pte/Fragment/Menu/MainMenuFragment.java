/*
 * Builds the app's root menu as a fixed list of entries below the header that the base class
 * inflates, and turns each tapped row into navigation. Row order in onCreateView must match the
 * position switch in onItemClick, because the position alone decides the action. Entries that open
 * a submenu also swap the main content fragment first, then pass the row's title to the new
 * submenu. Other entries switch to a full fragment, start an external intent, or show a dialog.
 * The last tapped row keeps a highlight through mPreviousSelectedView until another row is tapped.
 */
package com.misalia.pte.Fragment.Menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.misalia.pte.Adapter.MainMenuAdapter;
import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Model.MainMenuItem;
import com.misalia.pte.Views.PseView;

import de.quararo.pte.R;

import java.util.ArrayList;

/**
 * class for the MainMenu
 */
public class MainMenuFragment extends MenuBaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Key under which this menu is registered and requested from the activity.
	 */
	public static final String NAME = "MAIN_MENU";
	// the Adapter for the MainMenu
	private MainMenuAdapter mMenuAdapter;
	// the ListView where the MenuEntries are displayed
	private ListView mMenuItems = null;
	// Reference to the previous selected menu entry
	private View mPreviousSelectedView = null;

	public MainMenuFragment(MainPSEActivity pseActivity) {
		super(pseActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates the header layout with its title view; the list is appended to
		// that container below it.
		ViewGroup currentContainer = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

		setTitle(R.string.app_name);

		// Replaces the base class's default back icon, since this is the root menu.
		setTitleIcon(R.drawable.icon_transparent);

		// create the ListView
		mMenuItems = new ListView(getActivity());
		mMenuItems.setVerticalScrollBarEnabled(false);
		mMenuItems.setDivider(getResources().getDrawable(R.color.menu_level_one_divider));
		mMenuItems.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
		mMenuItems.setCacheColorHint(Color.TRANSPARENT);
		mMenuItems.setOnItemClickListener(this);

		// create and fill the ArrayList with the MainMenuItems
		ArrayList<MainMenuItem> menuArray = new ArrayList<MainMenuItem>();
		// Position in this list is the index onItemClick switches on, so inserting or reordering
		// rows means renumbering the cases there. Rows with the disclosure arrow (positions 0 to
		// 3, 5 and 7) open a submenu.
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_elementlist, R.string.ProductGroup1,
				R.drawable.ic_disclosure_right));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_classification, R.string.Classification,
				R.drawable.ic_disclosure_right));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_atomic_properties, R.string.Atomic_properties,
				R.drawable.ic_disclosure_right));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_aggregation, R.string.AggregateState,
				R.drawable.ic_disclosure_right));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_property_table, R.string.Property_ranking,
				R.drawable.icon_transparent));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_discovery, R.string.Discovery, R.drawable.ic_disclosure_right));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_calculator, R.string.MolarMassCalculator,
				R.drawable.icon_transparent));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_glossary, R.string.Glossary, R.drawable.ic_disclosure_right));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_settings, R.string.Settings, R.drawable.icon_transparent));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_come2merck, R.string.Come2merck, R.drawable.icon_transparent));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_recommend, R.string.Recommend, R.drawable.icon_transparent));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_review, R.string.Rate_App, R.drawable.icon_transparent));
		menuArray.add(new MainMenuItem(R.drawable.ic_menu_imprint, R.string.Legal_notice, R.drawable.icon_transparent));

		// Create the Adapter for the MainMenu with the menuArray and apply
		// the Adapter to the ListView
		mMenuAdapter = new MainMenuAdapter(getActivity(), menuArray);
		mMenuItems.setAdapter(mMenuAdapter);

		// add the ListView as sub view to the parent container
		currentContainer.addView(mMenuItems);

		return currentContainer;
	}

	@Override
	public void willAppear() {
		super.willAppear();
		// Hands the PSE view fragment a null element list and the normal view mode before the menu
		// shows, replacing the list the search menu sets while filtering.
		getPseViewFragment().setVisibleAtomicElements(null);
		getPseViewFragment().setPseViewMode(PseView.PSE_VIEW_MODE_NORMAL);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.title) {
			onItemClick(null, null, 0, 0);
		}
	}

	@Override
	/**
	 * 
	 * Click Listener for the ListView Entries this Listener switches to the desired Fragment
	 * 
	 * 
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Returns before any highlighting when no row view or no activity is available.
		if (view == null || getPseActivity() == null)
			return;

		MenuBaseFragment menuFragment = null;

		// Used to build the store link in the recommend and rate cases.
		String packageName = getPseActivity().getPackageName();
		// Restores the previous row's normal background before highlighting the tapped row, so
		// only one row looks selected.
		if (mPreviousSelectedView != null) {
			mPreviousSelectedView.setBackgroundColor(getResources().getColor(R.color.menu_level_one));
		}
		view.setBackgroundColor(getResources().getColor(R.color.menu_level_one_divider));
		mPreviousSelectedView = view;

		switch (position) {
		case 0:
			// ProductGroup
			showFragment("PSE", PseView.PSE_VIEW_MODE_NORMAL, true, false);
			// Asking for SearchMenuFragment.NAME is what makes the cast on the next line valid.
			// activateSearchField has no effect until that fragment's view exists.
			menuFragment = showMenuFragment(SearchMenuFragment.NAME);
			((SearchMenuFragment) menuFragment).activateSearchField();
			break;
		case 1:
			// Classification
			showFragment("PSE", PseView.PSE_VIEW_MODE_CLASSIFICATION, true, false);
			menuFragment = showMenuFragment("CLASSIFICATION");
			break;
		case 2:
			// Atomic properties
			showFragment("PSE", PseView.PSE_VIEW_MODE_NORMAL, true, false);
			menuFragment = showMenuFragment("ATOMIC_PROPERTIES");
			break;
		case 3:
			// State of aggregation
			showFragment("PSE", PseView.PSE_VIEW_MODE_STATE_OF_AGGREGATION, true, false);
			menuFragment = showMenuFragment("STATE_OF_AGGREGATION");
			break;
		case 4: {
			// Property ranking
			getPseActivity().showProgressDialog();
			showFragment("GRID_VIEW", 0, false, false);
			break;
		}
		case 5:
			// discovery
			showFragment("PSE", PseView.PSE_VIEW_MODE_DISCOVERY, true, false);
			menuFragment = showMenuFragment("DISCOVERY");
			break;
		case 6:
			// molar mass
			showFragment("MOLAR_MASS_CALCULATOR", 0, false, false);
			break;
		case 7:
			// glosary
			getPseActivity().getElementDetailsViewController().hideDetailsPreview(false);
			menuFragment = showMenuFragment("GLOSSARY_TABLE");
			break;
		case 8:
			// settings
			showFragment("SettingsFragment", 0, false, false);
			break;
		case 9:
			// come to merck
			showFragment("COME2MERCK", 0, false, false);
			break;
		case 10:
			// recommend the app
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.Share_App)
					+ " - https://play.google.com/store/apps/details?id=" + packageName);
			getPseActivity().startActivity(sendIntent);
			trackScreen("Recommend");
			break;
		case 11:
			// Tries the store app's scheme first; when no activity handles it, the catch opens the
			// same page over https instead.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException ex) {
				// if there is no Market application, open the instance in your browser
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			}
			break;
		case 12:
			// imprint
			showFragment("IMPRINT", 0, false, false);
			break;
		}
		// Only the submenu cases set menuFragment. For example, position 1 titles the
		// classification submenu with the adapter's title for row 1.
		if (menuFragment != null) {
			menuFragment.setTitle(mMenuAdapter.getItemTitle(position));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records a home screen hit on every resume, not just on first creation.
		trackScreen("Home");
	}
}
