/*
 * Keeps a repeating half-hour alarm that drives weather data requests to WeatherClientService.
 * scheduleRefresh sends one request at once and then sets the alarm, and cancelRefresh removes it.
 * Both build the PendingIntent from the same service component, action and request code 0, so they
 * refer to the same alarm. onReceive turns PERIODIC_ALARM_ACTION into a request, but only while
 * FeatureGate and AppStateChecker.isWidgetActive both allow it.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.FeatureGate;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final long MICROS_PER_SECOND = 1000000L;
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    /**
     * 60 × 60,000 = 3,600,000 ms; half of it, 1,800,000 ms, is the refresh period used below.
     */
    public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    public static final String PERIODIC_ALARM_ACTION = "com.weather.widget.WeatherClockWidgetBright.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both gates are checked first; when either is false every broadcast is dropped, whatever
        // its action.
        if (!FeatureGate.isEnabled() || !AppStateChecker.isWidgetActive(context)) {
            return;
        }
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        switch (action) {
            case PERIODIC_ALARM_ACTION:
                WeatherClientService.sendRequest(context, "com.weather.widget.WeatherClockWidgetBrightservice.REQUEST_WEATHER_DAT");
                break;
        }
    }

    /**
     * Does nothing while FeatureGate is off. Otherwise it requests data immediately, then cancels
     * and re-sets the alarm, so repeated calls leave a single alarm whose first firing is 30
     * minutes after the latest call.
     */
    public static void scheduleRefresh(Context context) {
        if (!FeatureGate.isEnabled()) {
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        WeatherClientService.sendRequest(context, "com.weather.widget.WeatherClockWidgetBrightservice.REQUEST_WEATHER_DAT");
        PendingIntent pi = PendingIntent.getService(
                context,
                0,
                new Intent(context, WeatherClientService.class).setAction(
                        PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pi);

        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device; the inexact form
        // lets the system shift firings to batch them, so the 1,800,000 ms period is approximate.
        am.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime()
                        + (MILLIS_PER_HOUR / 2),
                MILLIS_PER_HOUR / 2, pi);
    }

    public static void cancelRefresh(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT drops the existing PendingIntent and makes a new one;
        // AlarmManager.cancel matches alarms by intent equality (component and action), so the
        // alarm set in scheduleRefresh is still removed.
        PendingIntent pi = PendingIntent.getService(
                context,
                0,
                new Intent(context, WeatherClientService.class).setAction(
                        PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);
    }
}
