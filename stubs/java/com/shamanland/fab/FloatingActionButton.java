package com.shamanland.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** Stand-in for the floating action button library (not served): a plain image button. */
public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
