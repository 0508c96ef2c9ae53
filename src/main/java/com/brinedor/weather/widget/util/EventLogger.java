/*
 * Writes each event string as one info-level log line under a fixed tag.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

public class EventLogger {

    private static final String TAG = "WeatherWidgetEvent";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
