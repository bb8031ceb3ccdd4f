package com.misalia.pte.Fragment.Menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalia.pte.Fragment.AbstractBaseFragment;
import com.misalia.pte.Fragment.BarChartViewFragment;
import com.misalia.pte.Fragment.PseViewFragment;
import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.Views.PseView;

import de.quararo.pte.R;

/**
 * Class for the MenuBaseFragment this Fragment adds the visible header and has the element pop function
 */
public class MenuBaseFragment extends AbstractBaseFragment implements View.OnClickListener {
	// the TextView with the title text
	private TextView mTitleView = null;
	// ImageView with the right Icon
	private ImageView mTitleIconRight = null;
	// View with RightNavigationButton
	private final View mNavigationRightView = null;
	private final MainPSEActivity activity;
	// the parent ViewGroup
	private ViewGroup view;
	/**
	 * Title and left icon are kept in fields so setters called before onCreateView still take
	 * effect once the views are built.
	 */
	private String title;
	private int titleIconResId = R.drawable.ic_nav_back;
	private int iconRightResId;

	/**
	 * The activity given here is what getPseActivity and all the delegating helpers use.
	 */
	public MenuBaseFragment(MainPSEActivity activity) {
		this.activity = activity;
	}

	@Override
	public MainPSEActivity getPseActivity() {
		return activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// set the parent ViewGroup and inflate the Layout
		view = (ViewGroup) inflater.inflate(R.layout.fragment_menu_base, container, false);

		mTitleView = (TextView) view.findViewById(R.id.title);
		// Applies a title set before the view existed; null gives an empty title.
		mTitleView.setText(title);

		// set the Title icon and add on click listener
		setTitleIcon(titleIconResId);
		mTitleView.setOnClickListener(this);

		mTitleIconRight = (ImageView) view.findViewById(R.id.title_icon_right);
		mTitleIconRight.setOnClickListener(this);
		return view;
	}

	/**
	 * set the Title of the Fragment
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
		// Before onCreateView the title is only stored. onCreateView shows it later.
		if (mTitleView != null) {
			mTitleView.setText(this.title);
		}
	}

	/**
	 * set the Title of the Fragment with a StringResource
	 * 
	 * @param stringResId
	 */
	public void setTitle(int stringResId) {
		// getString needs the fragment attached to an activity.
		setTitle(getString(stringResId));
	}

	/**
	 * returns the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the left title icon
	 * 
	 * @param resId
	 *            Resource id of the icon to display
	 */
	public void setTitleIcon(int resId) {
		titleIconResId = resId;

		if (mTitleView != null) {
			// The icon is drawn left of the title at its intrinsic size; 0 clears the top, right
			// and bottom drawables.
			mTitleView.setCompoundDrawablesWithIntrinsicBounds(titleIconResId, 0, 0, 0);
		}
	}

	/**
	 * Sets the right title icon
	 * 
	 * @param resId
	 *            Resource id of the icon to display, ignored if 0
	 */
	public void setTitleIconRight(int resId) {
		iconRightResId = resId;
		// A resId of 0 leaves the icon and its visibility unchanged, so this call never hides the
		// right icon.
		if (mTitleIconRight != null && resId != 0) {
			mTitleIconRight.setImageResource(resId);
			mTitleIconRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the View with Right NavigationButton
	 */
	public View getNavigationHeaderRightView() {
		return mNavigationRightView;
	}

	protected PseViewFragment getPseViewFragment() {
		return activity.getPseViewFragment();
	}

	protected void showFragment(String fragment, int mode, boolean forcePse, boolean reloadFragment) {
		activity.showFragment(fragment, mode, forcePse, reloadFragment);
	}

	protected MenuBaseFragment showMenuFragment(String menuState, PseElement selectedElement) {
		return activity.showMenuFragment(menuState, selectedElement);
	}

	/**
	 * Same as the two-argument form with no selected element.
	 */
	protected MenuBaseFragment showMenuFragment(String menuState) {
		return activity.showMenuFragment(menuState, null);
	}

	@Override
	public void onClick(View v) {
		// The title acts as a back button. It pops this menu first, then restores the view
		// recorded in previousView.
		if (v == mTitleView) {
			pop();
			MainPSEActivity.PreviousView previousView = getPseActivity().getPreviousView();
			boolean selectOldView = true;
			if (previousView != null) {
				String fragmentName = "PSE";
				// A bar chart previous view reopens BAR_CHART; any other reopens PSE. Both use the
				// stored viewMode with forcePse true.
				if (previousView.fragmentType == MainPSEActivity.PreviousView.fragmentTypeEnum.BARCHART) {
					fragmentName = "BAR_CHART";
				}

				showFragment(fragmentName, previousView.viewMode, true, false);
				// && binds tighter than ||. The third branch means (PSEVIEW with mode 1, 2, 3 or
				// 8) or (BARCHART with atomic radius or ionization energy mode).
				if (previousView.fragmentType == MainPSEActivity.PreviousView.fragmentTypeEnum.PSEVIEW
						&& previousView.viewMode == PseView.PSE_VIEW_MODE_CLASSIFICATION) {
					showMenuFragment("CLASSIFICATION");
				}
				// if we have previously had the PSE views
				else if (previousView.fragmentType == MainPSEActivity.PreviousView.fragmentTypeEnum.PSEVIEW
						&& previousView.viewMode == PseView.PSE_VIEW_MODE_STATE_OF_AGGREGATION) {
					showMenuFragment("STATE_OF_AGGREGATION");
				} else if (previousView.fragmentType == MainPSEActivity.PreviousView.fragmentTypeEnum.PSEVIEW
						&& (previousView.viewMode == PseView.PSE_VIEW_MODE_ATOMIC_RADIUS
								|| previousView.viewMode == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY
								|| previousView.viewMode == PseView.PSE_VIEW_MODE_ELECTRONEGATIVITY_PAULING || previousView.viewMode == PseView.PSE_VIEW_MODE_RELATIVE_ATOMIC_MASS)
						|| previousView.fragmentType == MainPSEActivity.PreviousView.fragmentTypeEnum.BARCHART
						&& (previousView.viewMode == BarChartViewFragment.MODE_ATOMIC_RADIUS || previousView.viewMode == BarChartViewFragment.MODE_IONIZAZION_ENERGY)) {
					showMenuFragment("ATOMIC_PROPERTIES");
					// the previous view is kept for the atomic properties menu
					selectOldView = false;
				}

				// mPreviousView is cleared in every case except the return to the atomic
				// properties menu.
				if (selectOldView) {
					getPseActivity().mPreviousView = null;
				}
			} else {
				// With no recorded previous view, the PSE view mode is reset.
				activity.resetPseViewMode();
			}
		}
	}

	/**
	 * Marks the back action as pressed and pops this fragment from the menu
	 */
	public void pop() {
		getPseActivity().setBackPressed(true);
		getPseActivity().popMenu(false);
	}

	/**
	 * Called before the menu fragment is shown
	 */
	public void willAppear() {
	}

	/**
	 * Called before the menu fragment is hidden
	 */
	public void willDisappear() {
	}
}
