/*
 * EditText that sets the app's background drawable and text size in every constructor, and asks
 * the input method not to go full-screen.
 */
package com.misalia.pte.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import de.quararo.pte.R;

public class EditText extends android.widget.EditText {
	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditText(Context context) {
		super(context);
		init(context);
	}

	private void init(Context c) {
		setBackgroundResource(R.drawable.edit_text);

		int textSize = c.getResources().getDimensionPixelSize(
				R.dimen.app_text_size);
		// The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
		// second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// Set after super has filled outAttrs so it isn't overwritten; the OR keeps the other IME
		// options.
		outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
		return connection;
	}

}
