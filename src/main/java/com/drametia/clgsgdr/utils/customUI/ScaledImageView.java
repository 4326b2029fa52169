package com.drametia.clgsgdr.utils.customUI;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the whole picture, scaled to fit the view and centred in it.
 */
public class ScaledImageView extends AppCompatImageView {

    public ScaledImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
