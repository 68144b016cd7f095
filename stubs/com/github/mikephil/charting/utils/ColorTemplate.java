// Stand-in for MPAndroidChart (no registry serves it): a set of distinct slice colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * Six colours; MPAndroidChart's MATERIAL_COLORS has four.
     */
    public static final int[] MATERIAL_COLORS = {
            Color.rgb(33, 150, 243), Color.rgb(244, 67, 54), Color.rgb(76, 175, 80),
            Color.rgb(255, 193, 7), Color.rgb(156, 39, 176), Color.rgb(0, 150, 136)
    };
}
