/*
 * Inflates a calculator keyboard layout into this view and turns every nested Button into a key
 * that types into a calculator's input field. The constructor collects the buttons recursively and
 * makes this view their click handler, while the keyboard and shift keys get their own
 * KeyClickListener handlers. A click reads the button's first text character, upper-cased for
 * letters while shift is activated. '=' runs the calculation; any other character is appended to
 * the input, with the cursor moved to the end. setValidChars enables only buttons whose character
 * is in the list and sets shift from the case of the first valid character.
 */
package com.misalia.pte.Views;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.merckgroup.pte.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import o1.CalculatorFragment;
import n1.FragmentHolder;
import s1.CharUtils;
import t1.KeyClickListener;
import t1.KeyboardListener;

public class MolarMassKeyboard extends FrameLayout implements View.OnClickListener {

    /**
     * Shift state is kept as this view's activated flag: getKeyChar reads it and setShiftActivated
     * writes it.
     */
    public final View shiftKey;
    public final ArrayList buttons = new ArrayList<Button>();

    /**
     * While null, updateButtonStates leaves every button's enabled state unchanged.
     */
    public List validChars;
    public KeyboardListener keyListener;

    public static final int DEFAULT_MODE = 0;


    public MolarMassKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup keyboardLayout = (ViewGroup) layoutInflater.inflate(R.layout.include_calculator_keybord, this, true);

        // add listeners
        collectButtons(keyboardLayout, buttons);
        // These listeners are set after collectButtons, so they replace the handler collectButtons
        // assigned if these keys are Buttons.
        View keyboardKey = keyboardLayout.findViewById(R.id.key_keyboard);
        keyboardKey.setOnClickListener(new KeyClickListener(this, 0));
        shiftKey = keyboardLayout.findViewById(R.id.key_shift);
        shiftKey.setOnClickListener(new KeyClickListener(this, 1));

        // Starts in shift mode, so letter keys show and type capitals until setValidChars decides
        // otherwise.
        setShiftActivated(true);
    }

    /**
     * The check uses the shift-adjusted character, so shift must already be set: with validChars
     * ['H','e'] and shift on, the 'e' key yields 'E' and is disabled.
     */
    public final void updateButtonStates() {
        if(validChars != null) {
            Iterator iterator = buttons.iterator();
            while(iterator.hasNext()) {
                Button button = (Button) iterator.next();
                char c = getKeyChar(button);
                button.setEnabled(validChars.contains(c));
            }
        }
    }

    /**
     * Views that are not TextViews yield a space; a TextView with empty text makes charAt(0)
     * throw.
     */
    public final char getKeyChar(View view) {
        char c = ' ';

        if(view instanceof TextView) {
            c = ((TextView)view).getText().charAt(0);

            if (CharUtils.isLetter(c) && shiftKey.isActivated()) {
                c = Character.toUpperCase(c);
            }
        }

        return c;
    }

    /**
     * Recurses into nested groups, so buttons at any depth are collected; other views are skipped.
     */
    public final void collectButtons(ViewGroup viewgroup, List list) {
        for(int i = 0; i < viewgroup.getChildCount(); i++) {
            View view = viewgroup.getChildAt(i);
            if(view instanceof Button) {
                Button button = (Button)view;
                list.add(button);
                button.setOnClickListener(this);
            } else
            if(view instanceof ViewGroup) {
                collectButtons((ViewGroup)view, list);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored until a listener is set, and the listener must be a FragmentHolder
        // holding a CalculatorFragment, or the casts throw.
        if(keyListener != null) {
            char c = getKeyChar(v);
            CalculatorFragment fragment = (CalculatorFragment) ((FragmentHolder) keyListener).fragment;
            Editable text = fragment.input.getText();
            if (c == '=') {
                fragment.calculate();
            } else {
                text.append(c);
                // Text is always appended at the end, so the cursor is moved there to follow it.
                Selection.setSelection(text, text.length());
                fragment.onInputChanged();
            }
        }
    }

    public void setOnKeyListener(KeyboardListener keyboardlistener) {
        keyListener = keyboardlistener;
    }

    /**
     * Null keeps the old enabled states; an empty list keeps shift as it is but disables all
     * buttons. A first character 'N' turns shift on, and 'a' turns it off.
     */
    public void setValidChars(List<Character> validChars) {
        this.validChars = validChars;
        if(validChars != null) {
            if(validChars.size() > 0) {
                char c = validChars.get(0).charValue();
                setShiftActivated(c >= 'A' && c <= 'Z');
            }
            updateButtonStates();
        }
    }

    public void setShiftActivated(boolean flag) {
        shiftKey.setActivated(flag);
        Iterator iterator = buttons.iterator();
        while(iterator.hasNext()) {
            Button button = (Button)iterator.next();
            // Only letter keys change, and only their displayed caps; the typed case comes from
            // getKeyChar.
            if(CharUtils.isLetter(button.getText().charAt(0))) {
                button.setAllCaps(flag);
            }
        }
    }
}
