package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Stand-in for the material design library's spinner (not served): Android's own spinner. */
public class ProgressBarCircularIndeterminate extends ProgressBar {
    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
