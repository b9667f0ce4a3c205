/*
 * Checks that StyledToast.makeCustomToast picks a background per type and sets the text and
 * duration. It also checks that setText rewrites a styled toast's text but throws on a toast built
 * with the plain constructor.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelrizo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StyledToastTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(StyledToast toast) {
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void eachTypeGetsItsBackgroundAndTheText() {
        // Types 1, 2 and 3 map to success, warn and error; 0 and the out-of-range 9 both get the
        // info background.
        int[] types = {1, 2, 3, 0, 9};
        int[] backgrounds = {R.drawable.custom_toast_success_background, R.drawable.custom_toast_warn_background,
                R.drawable.custom_toast_error_background, R.drawable.custom_toast_info_background,
                R.drawable.custom_toast_info_background};
        for (int k = 0; k < types.length; k++) {
            StyledToast toast = StyledToast.makeCustomToast(context, "Saved " + k, StyledToast.longDuration, types[k]);
            View view = toast.getView();
            // Robolectric's shadow reports the drawable resource that the background was created
            // from.
            assertEquals(backgrounds[k], shadowOf(view.getBackground()).getCreatedFromResId());
            assertEquals("Saved " + k, text(toast));
            assertEquals(StyledToast.longDuration, toast.getDuration());
        }
    }

    @Test
    public void setTextRewritesAStyledToastAndThrowsOnAPlainOne() {
        StyledToast toast = StyledToast.makeCustomToast(context, "first", StyledToast.shortDuration, 1);
        toast.setText("second");
        assertEquals("second", text(toast));
        // The resource-id overload resolves the string through the context.
        toast.setText(R.string.app_name);
        assertEquals(context.getString(R.string.app_name), text(toast));
        // A toast from the plain constructor is expected to throw a RuntimeException instead of
        // rewriting text.
        assertThrows(RuntimeException.class, () -> new StyledToast(context).setText("x"));
    }
}
