/*
 * Builds toasts whose view comes from the custom_toast_container layout, with a background chosen
 * by a numeric style type. makeCustomToast inflates the layout, picks the background, fills in the
 * text and duration, and records the container in toastView. The setText overrides later rewrite
 * the text inside that same view, so they only work on toasts built by makeCustomToast.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelrizo.R;

public class StyledToast extends Toast {

    /**
     * Public, mutable copies of the Toast duration constants, which callers pass as the duration
     * argument of makeCustomToast.
     */
    public static int shortDuration = LENGTH_SHORT;
    public static int  longDuration = LENGTH_LONG;

    public StyledToast(Context context) {
        super(context);
        // The context is kept so that setText(int) can resolve string resources.
        this.context = context;
    }

    private View toastView;
    private Context context;

    @SuppressLint("ObsoleteSdkInt")
    public static StyledToast makeCustomToast(Context context, String body, int duration, int type) {

        final StyledToast toast;
        TextView text;
        ImageView icon;

        int sdk = Build.VERSION.SDK_INT;

        toast = new StyledToast(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastContainer = inflater.inflate(R.layout.custom_toast_container, null);
        icon =  toastContainer.findViewById(R.id.icon);
        text = toastContainer.findViewById(R.id.text);

        // Type 1 selects the success style, 2 the warning style and 3 the error style. Any other
        // value, including 0, falls through to the info style.
        switch(type) {
            case 1:
                // Below JELLY_BEAN only a flat color is applied, because setBackground is not
                // available there; from JELLY_BEAN on, the styled drawable is used.
                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    toastContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSuccess));
                else
                    toastContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_toast_success_background));
                break;
            case 2:
                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    toastContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWarning));
                else
                    toastContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_toast_warn_background));
                break;
            case 3:
                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    toastContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorError));
                else
                    toastContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_toast_error_background));
                break;
            default:
                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    toastContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorInfo));
                else
                    toastContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_toast_info_background));
                break;
        }//end switch

        text.setText(body);

        toast.setDuration(duration);
        toast.setView(toastContainer);
        // Saved so the setText overrides can find the text view later; a toast created through the
        // constructor alone leaves this null.
        toast.toastView = toastContainer;

        return toast;
    }//end makeCustomToast

    @Override
    public void setText(int resId) {
        // Resolves the resource through the stored context and delegates to setText(CharSequence).
        setText(context.getString(resId));
    }//end setText

    @Override
    public void setText(CharSequence s) {
        // Fails when the toast did not come from makeCustomToast, or when its layout has no
        // R.id.text view.
        if (toastView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }//end if

        TextView tv = toastView.findViewById(R.id.text);

        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }//end if

        tv.setText(s);
    }//end setText
}//end StyledToast
