package com.pelrizo.dontcheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.g.a_2;
import com.pelrizo.R;

public class CustomSliderView extends a_2 {

    public CustomSliderView(Context context) {
        super(context);
    }

    @Override
    public View j() {

        // Inflated with no parent, so the view is returned unattached.
        View vw = LayoutInflater.from(f()).inflate(R.layout.sliderlayout, null);
        ImageView target = vw.findViewById(R.id.daimajia_slider_image);
        TextView description = vw.findViewById(R.id.description);

        // The description text is set before the superclass receives the view and image.
        description.setText(g());
        b(vw, target);
        return vw;
    }
}
