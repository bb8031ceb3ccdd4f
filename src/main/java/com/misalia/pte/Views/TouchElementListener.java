/*
 * Callback receiving a touched view together with the PseElement it concerns.
 */
package com.misalia.pte.Views;

import android.view.View;

import com.misalia.pte.Model.PseElement;

public interface TouchElementListener {
	void onTouch(View view, PseElement element);
}
