/*
 * Stand-in for the loading-button library's CircularProgressButton, which no package registry
 * serves: a plain button with the two calls the app makes. startAnimation() shows the progress
 * state and disables the button, revertAnimation() returns it to its normal, enabled state with its
 * own text.
 */
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {

    private CharSequence normalText;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Progress on: the button is disabled and shows an ellipsis. */
    public void startAnimation() {
        if (isEnabled()) {
            normalText = getText();
        }
        setEnabled(false);
        setText("…");
    }

    /** Back to normal: enabled, with the text it had before startAnimation(). */
    public void revertAnimation() {
        if (!isEnabled() && normalText != null) {
            setText(normalText);
        }
        setEnabled(true);
    }
}
