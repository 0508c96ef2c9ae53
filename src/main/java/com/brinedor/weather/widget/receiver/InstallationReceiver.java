/*
 * Reacts to package install and removal broadcasts for the main weather app, matched by the
 * package name taken from the intent's data URI. The first install ever seen sets a stored flag,
 * logs an event and broadcasts INSTALLED_MAINAPP so WidgetProvider rebinds its clicks. If
 * AppStateChecker then reports the app present, it also launches the app and starts periodic
 * refresh through PeriodicRefreshReceiver. A removal that is not part of an update logs an event
 * and broadcasts REMOVE_MAINAPP.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.PrefsStore;

/**
 * Watches installs and removals and acts only when the package is
 * com.brinedor.temperature.weather; other packages fall through.
 */
public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        // Package broadcasts carry a package: URI; without data there is no package name to test,
        // so the broadcast is dropped.
        if (intent == null || intent.getData() == null)
            return;

        action = intent.getAction();

        // For a URI such as package:com.example.app the scheme-specific part is just
        // com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();

        //监听天气app包名
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                if ("com.brinedor.temperature.weather".equals(packageName)
                        && !PrefsStore.getBoolean(context, "first_installed", false)) {
                    // The flag is written before the work below, so only the first add of the main
                    // app ever acts; later reinstalls and updates, which also arrive as
                    // ACTION_PACKAGE_ADDED, find it true and do nothing.
                    PrefsStore.putBoolean(context, "first_installed", true);

                    // 记录事件
                    EventLogger.logEvent("激活天气主app");

                    // 发送安装主app广播
                    WidgetProvider.sendBroadcastAction(context, "com.weather.widget.WeatherClockWidgetBright.INSTALLED_MAINAPP");

                    if (AppStateChecker.isMainAppInstalled(context)) {
                        PackageManager pm = context.getPackageManager();
                        try {
                            // getLaunchIntentForPackage gives null for a package with no launcher
                            // activity; addFlags then throws, and the empty catch swallows it so
                            // the refresh below is still scheduled.
                            Intent intentLaunch = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                            // NEW_TASK is required to start an activity from a receiver's context,
                            // which is not an activity.
                            intentLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intentLaunch);
                        } catch (Exception e) {
                        }

                        PeriodicRefreshReceiver.scheduleRefresh(context);
                    }

                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                // Removal keeps no once-only flag, so every removal logs and broadcasts. An update
                // of the main app removes it only to replace it (EXTRA_REPLACING) and is skipped.
                if ("com.brinedor.temperature.weather".equals(packageName)
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

                    // 记录事件
                    EventLogger.logEvent("移除主天气app");

                    // 发送删除主app广播
                    WidgetProvider.sendBroadcastAction(context, "com.weather.widget.WeatherClockWidgetBright.REMOVE_MAINAPP");
                }
                break;
        }

    }
}
