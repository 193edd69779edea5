package com.obvenor.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round picture view, as used in layouts and by Picasso loads.
 */
public class CircularImageView extends com.github.siyamed.shapeimageview.CircularImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
