/*
 * Callback receiving a clicked view together with the PseElement it concerns.
 */
package com.misalia.pte.Views;

import android.view.View;

import com.misalia.pte.Model.PseElement;

public interface ClickElementListener {
	void onClick(View view, PseElement element);
}
