package com.brinedor.weather.widget.util;

import android.graphics.Color;

public class ThemeColors {

    /**
     * White, readable on the widget's dark background.
     */
    public static int getTextColor() {
        return Color.WHITE;
    }
}
