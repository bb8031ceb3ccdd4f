/*
 * Base fragment for screens hosted by MainPSEActivity. It gives subclasses a typed way to reach
 * the activity, screen tracking, and a jump to the glossary that remembers the screen to return
 * to. A static block looks up Fragment's private child-manager field once through reflection.
 * onDetach then clears that field on each instance.
 */
package com.misalia.pte.Fragment;

import android.app.Fragment;
import android.util.Log;

import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.PSEApplication;

import java.lang.reflect.Field;

public abstract class AbstractBaseFragment extends Fragment {

	/**
	 * Stays null if the lookup failed, and onDetach checks for that before using it.
	 */
	private static final Field sChildFragmentManagerField;

	private final int previousView = -1;
	
	static {
		Field f = null;
		try {
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		}
		catch (NoSuchFieldException e) {
			Log.e("yolo", "Error getting mChildFragmentManager field", e);
		}
		// Assigned after the try so that the final static field is set exactly once, even on
		// failure.
		sChildFragmentManagerField = f;
	}

	public void onMenuChanged(boolean isOpen) {
		if (getPseActivity() != null) {
			getPseActivity().resizeContent();
		}
	}

	protected void showGlossary(String query) {
		MainPSEActivity activity = getPseActivity();
		if (activity != null) {
			activity.popMenu(true);
			
			// Records which fragment and mode were showing before the glossary replaces them. Any
			// screen other than the bar chart is recorded as the table view.
			activity.mPreviousView = new MainPSEActivity.PreviousView();
			
			if (this instanceof BarChartViewFragment) {
				activity.mPreviousView.fragmentType = MainPSEActivity.PreviousView.fragmentTypeEnum.BARCHART;
				activity.mPreviousView.viewMode = activity.getBarChartViewFragment().getMode();
			} else {
				activity.mPreviousView.fragmentType = MainPSEActivity.PreviousView.fragmentTypeEnum.PSEVIEW;
				activity.mPreviousView.viewMode = activity.getPseViewFragment().getPseViewMode();
			}
			
			// The search text is set on the glossary table menu before that menu is shown.
			activity.showFragment("GLOSSARY_DETAILS", 0, true, true);
			activity.getGlossaryTableMenuFragment().setSearchText(query);
			activity.showMenuFragment("GLOSSARY_TABLE", null);
		}
	}

	/**
	 * Returns null when the fragment is detached or hosted by any other activity, so callers must
	 * check for null.
	 */
	protected MainPSEActivity getPseActivity() {
		if (getActivity() instanceof MainPSEActivity) {
			return (MainPSEActivity) getActivity();
		}

		return null;
	}

	public void trackScreen(String screenName) {
		if (getActivity() != null && screenName != null) {
			PSEApplication.fromActivity(getActivity()).trackScreen(screenName);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Nulls the child fragment manager so that this instance no longer references the one from
		// its last attach.
		if (sChildFragmentManagerField != null) {
			try {
				sChildFragmentManagerField.set(this, null);
			}
			catch (Exception e) {
				Log.e("yolo", "Error setting mChildFragmentManager field", e);
			}
		}
	}
}
