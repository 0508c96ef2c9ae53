/*
 * Refreshes weather when the screen turns on, throttled by a timestamp stored under screen_on so
 * that at most one refresh runs per 10 minutes; screen-off is ignored. With the main app reported
 * installed it goes through PeriodicRefreshReceiver.scheduleRefresh, otherwise it broadcasts
 * CLICK_REFRESH for WidgetProvider.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.PrefsStore;

public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenListenerReceiver";
    private static final long SCREEN_ON_THROTTLE_MILLIS = 10 * PeriodicRefreshReceiver.MILLIS_PER_MINUTE; //10分钟，如果亮屏时间间隔小于该时间，则不刷新

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null)
            return;

        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_OFF:
                break;
            case Intent.ACTION_SCREEN_ON:
                onScreenOn(context);
                break;
        }
    }


    private void onScreenOn(Context context) {
        long lastUpdate = PrefsStore.getLong(context, "screen_on", 0L);
        long current = System.currentTimeMillis();

        // The default 0 makes the first screen-on always pass. Example: stored t, a screen-on at
        // t+599,999 ms is skipped, one at t+600,000 refreshes and stores the new time; skipped
        // screen-ons write nothing, so they do not push the window forward.
        if (current - lastUpdate >= SCREEN_ON_THROTTLE_MILLIS) {
            //时间间隔过了
            PrefsStore.putLong(context, "screen_on", current);

            if (AppStateChecker.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.scheduleRefresh(context);
            } else {
                WidgetProvider.sendBroadcastAction(context, "com.weather.widget.WeatherClockWidgetBright.CLICK_REFRESH");
            }
        }
    }

}
