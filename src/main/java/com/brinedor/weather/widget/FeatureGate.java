package com.brinedor.weather.widget;

/**
 * The switch for refresh requests. Nothing turns it off.
 */
public class FeatureGate {

    public static boolean isEnabled() {
        return true;
    }
}
