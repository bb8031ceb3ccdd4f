/*
 * Shows one periodic table element's details in a dialog fragment and tracks whether it is
 * showing. showDetailsPreview only stores the element, so it must come before zoomToFullDisplay,
 * which opens the dialog and logs a screen view. zoomToPreview closes the dialog, and
 * hideDetailsPreview also clears the visible flag.
 */
package com.misalia.pte.Fragment;

import android.app.Activity;
import android.content.Context;

import com.misalia.pte.MainPSEActivity;
import com.misalia.pte.Model.PseElement;

public class ElementDetailsViewController {

	private Context mContext = null;
	private ElementDetailDialogFragment dialog;
	public boolean areDetailsVisible;
	private PseElement pseElement;
	
	public ElementDetailsViewController(Activity context) {
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	}

	public boolean areDetailsVisible() {
		return areDetailsVisible;
	}

	public void showDetailsPreview(PseElement ele) {
		pseElement = ele;
	}

	public void hideDetailsPreview(boolean animated) {
		areDetailsVisible = false;
		zoomToPreview();
	}

	public void zoomToFullDisplay() {
		// Nothing opens until an element has been stored. The tracking call casts the context to
		// MainPSEActivity.
		if (mContext instanceof Activity && pseElement != null) {
			final String DIALOG_FRAGMENT_TAG = ElementDetailDialogFragment.class.getName();
			dialog = new ElementDetailDialogFragment(pseElement);
			dialog.show(((Activity)mContext).getFragmentManager(), DIALOG_FRAGMENT_TAG);
			areDetailsVisible = true;
			((MainPSEActivity)mContext).trackScreen("Elementdetails "+pseElement.latinName);
		}

	}

	public void zoomToPreview() {
		// Clearing the reference makes repeated calls harmless. areDetailsVisible is reset only by
		// hideDetailsPreview.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
