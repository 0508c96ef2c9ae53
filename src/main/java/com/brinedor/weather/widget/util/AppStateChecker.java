package com.brinedor.weather.widget.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.receiver.WidgetProvider;

public class AppStateChecker {

    public static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    /**
     * True while the package manager knows the main weather app.
     */
    public static boolean isMainAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True while at least one instance of the widget is on the home screen.
     */
    public static boolean isWidgetActive(Context context) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        return ids.length > 0;
    }
}
