/*
 * Stand-in for the FloatingActionButtonExpandable library view, which no package registry serves:
 * a clickable labelled button. collapse(boolean) hides the label, expand(boolean) shows it again;
 * the boolean asks for animation, which this stand-in does not do.
 */
package com.tuann.floatingactionbuttonexpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingActionButtonExpandable extends Button {

    private CharSequence label;

    public FloatingActionButtonExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
    }

    public void collapse(boolean animated) {
        setText("");
    }

    public void expand(boolean animated) {
        setText(label);
    }
}
