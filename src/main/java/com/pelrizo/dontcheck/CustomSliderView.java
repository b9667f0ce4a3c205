/*
 * Slider page whose view is inflated from the sliderlayout layout, with the description text
 * filled in and the image view handed to the base class's bindEventAndShow to attach events and
 * show the image.
 */
package com.pelrizo.dontcheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.pelrizo.R;

public class CustomSliderView extends BaseSliderView {

    public CustomSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.sliderlayout, null);
        ImageView target = view.findViewById(R.id.daimajia_slider_image);
        TextView description = view.findViewById(R.id.description);

        description.setText(getDescription());
        bindEventAndShow(view, target);
        return view;
    }
}
