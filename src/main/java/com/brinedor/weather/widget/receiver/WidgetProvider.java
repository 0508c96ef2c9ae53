/*
 * Renders the weather widget with RemoteViews and reacts to the custom broadcasts sent by the
 * other receivers. Weather data arrives either in an ACTION_UPDATE_WEATHER broadcast or, in
 * onUpdate, from WeatherDataStore. updateWidget turns it into current conditions, up to four
 * forecast rows, the stored background and click bindings, and replaces every widget instance at
 * the end. Smaller changes such as the background, the refresh spinner and click rebinds after the
 * main app is installed or removed go through partiallyUpdate, which merges into the existing
 * views. Clicks are PendingIntents to WeatherClientService, told apart by their actions, and
 * onEnabled and onDisabled start and stop the periodic refresh alarm.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.BitmapHelper;
import com.brinedor.weather.widget.util.DateFormatter;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.PrefsStore;
import com.brinedor.weather.widget.util.ThemeColors;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set by updateWidget as soon as a weather model is present, before the config check; onUpdate
     * skips redrawing stored data while it is true.
     */
    private boolean weatherShown = false;

    /**
     * Last background path read by applyBackground; it is re-read from PrefsStore on every call
     * rather than cached.
     */
    private String latestBackground;
    /**
     * 发送Action
     */
    public static void sendBroadcastAction(Context context, String action){

        // Exceptions from sendBroadcast are printed and swallowed so callers carry on.
        try {
            context.sendBroadcast(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts and dispatches onUpdate, onEnabled,
        // onDisabled and onDeleted; the custom actions below are handled after it.
        super.onReceive(context, intent);
        String action = intent.getAction();

        switch (action) {
            case "com.weather.widget.WeatherClockWidgetBright.ACTION_UPDATE_WEATHER":
                // The extra may be absent; updateWidget returns early on a null set.
                WeatherSetModel weatherSetModel = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidget(context, -1, weatherSetModel);
                break;
            case "com.weather.widget.WeatherClockWidgetBright.CLICK_REFRESH":
                EventLogger.logEvent("点击刷新按钮");  //记录事件
                showRefreshing(context);
                break;
            case "com.weather.widget.WeatherClockWidgetBright.CLICK_SKIN":
                // A fresh RemoteViews carries only the background, and applyBackground merges it
                // in, so the rest of the widget stays as it is.
                applyBackground(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
                break;
            case "com.weather.widget.WeatherClockWidgetBright.INSTALLED_MAINAPP":
                // Main app present: iv_setting becomes the settings icon sending CLICK_SETTING and
                // the whole frame sends CLICK_WIDGET; each bind call merges its views into the
                // widget by itself.
                RemoteViews installedViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                bindSettingClick(context, installedViews);
                bindContentClick(context, installedViews);
                break;
            case "com.weather.widget.WeatherClockWidgetBright.REMOVE_MAINAPP":
                EventLogger.logEvent("移除主天气app");  //记录事件
                // Main app gone: iv_setting shows the logo instead, and both the logo and the
                // frame send CLICK_WIDGET.
                RemoteViews removedViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                bindLogoClick(context, removedViews);
                bindContentClickSafe(context, removedViews);
                break;
        }
    }

    /**
     * Sets the stored background bitmap on views and merges them into every instance of this
     * provider. Does nothing when no background path has been saved or it is empty.
     */
    private void applyBackground(Context context, RemoteViews views) {

        latestBackground = PrefsStore.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);


        if (latestBackground == null || latestBackground.equals("") ) {
            return;
        }
        Bitmap image = BitmapHelper.loadBitmap(latestBackground);
        image = BitmapHelper.scaleBitmap(image, 2);
        views.setImageViewBitmap(R.id.widget_background, image);

        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);

        partiallyUpdate(context, componentName, views);
    }

    /**
     * Merges views into every instance of this provider, keeping what earlier updates set; a full
     * updateAppWidget would replace the whole widget.
     */
    private static void partiallyUpdate(Context context, ComponentName componentName, RemoteViews views) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(componentName), views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // scheduleRefresh also sends one data request right away, so each onUpdate triggers a
        // fetch besides resetting the 30-minute alarm.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // Until this instance has drawn a model, the latest stored set is drawn right away; a null
        // result from the store leaves the widget unchanged.
        if (!weatherShown) {
            WeatherSetModel setModel = WeatherDataStore.getInstance(context).getLatest();
            if (setModel != null) {
                updateWidget(context, 0, setModel);
            }
        }

    }

    /**
     * Runs when the first instance of this widget is placed: logs the event and starts the refresh
     * alarm.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventLogger.logEvent("添加桌面小部件");  //记录事件

        PeriodicRefreshReceiver.scheduleRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last instance is removed: stops the client service and cancels the alarm
     * before calling super.
     */
    @Override
    public void onDisabled(Context context) {

        EventLogger.logEvent("移除桌面小部件");  //记录事件

        WeatherClientService.stop(context);

        PeriodicRefreshReceiver.cancelRefresh(context);

        super.onDisabled(context);
    }

    /**
     * Swaps the refresh icon for the progress bar now, then restores it after 5 seconds on
     * a Timer thread. The refresh is also rescheduled, which requests data immediately.
     */
    private void showRefreshing(final Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        remoteViews.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);

        remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
        PeriodicRefreshReceiver.scheduleRefresh(context);

        // Timer runs its task on its own background thread; cancelling the timer inside the task
        // ends that thread after the single run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

                remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);

                remoteViews.setViewVisibility(R.id.progress, View.GONE);
                partiallyUpdate(context, componentName, remoteViews);

                //5秒后隐藏加载提示
                timer.cancel();
            }

        };

        // 5 × 1,000 = 5,000 ms. The next line pushes the progress state at once, and the task
        // restores the refresh icon after that delay whether or not data has arrived.
        timer.schedule(task, 5 * PeriodicRefreshReceiver.MILLIS_PER_SECOND);
        partiallyUpdate(context, componentName, remoteViews);
    }

    /**
     * Draws a full weather set onto a fresh layout. Returns without drawing when the set, its
     * weather model or the App config is null; the number argument is not read here.
     */
    public void updateWidget(Context context, int number, WeatherSetModel weatherSetModel) {

        if (weatherSetModel == null) {
            return;
        }
        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) {
            return;
        }
        weatherShown = true;
        WeatherConfig config = App.getInstance().getConfig();
        if (config == null) {
            return;
        }
        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        remoteViews.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.relativeLayout, View.VISIBLE);

        // Data is present, so the error view is hidden and the weather views are shown.
        remoteViews.setViewVisibility(R.id.loading_error, View.GONE);

        remoteViews.setTextViewText(R.id.city, weatherModel.getCity());

        remoteViews.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());
        // The background is set on the views built here too, so the update below keeps it.
        applyBackground(context, remoteViews);
        // 设置温度 start
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        remoteViews.setImageViewResource(R.id.icon_weather, getWeatherIcon(weatherModel.getWeatherIconID()));
        // Unit 0 shows the plain temperature, any other value the Fah getters. The cast truncates
        // toward zero, so 23.7 shows as 23° and -2.5 as -2°; Locale.ENGLISH keeps ASCII digits
        // whatever the device locale, and the text is drawn as a bitmap sized from
        // R.dimen.widget_sp.
        if (config.getTemperatureUnit() == 0) {
            Bitmap bitmap = BitmapHelper.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), ThemeColors.getTextColor(), textSize, -1);
            remoteViews.setImageViewBitmap(R.id.temp, bitmap);
        } else {
            Bitmap bitmap = BitmapHelper.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), ThemeColors.getTextColor(), textSize, -1);
            remoteViews.setImageViewBitmap(R.id.temp, bitmap);
        }

        // 设置温度 end


        bindClickHandlers(context, remoteViews);

        WeatherDailyModel dailyModel = weatherSetModel.getDailyModel();
        if (dailyModel != null && dailyModel.getWeathers() != null) {

            List<WeatherDailyModel.WeatherDailyInfo> weatherDailyArray;
            // At most five days are used: index 0 fills the max_min header and indices 1 to 4
            // become rows. Example: seven days give subList(0, 5), one header and four rows; a
            // single day gives only the header.
            if (dailyModel.getWeathers().size() > 5) {
                weatherDailyArray = dailyModel.getWeathers().subList(0, 5);
            } else {
                weatherDailyArray = dailyModel.getWeathers();
            }
            // Children of linearLayout are removed before rows are added, so only the rows built
            // here show; with an empty list the header keeps whatever text it already had.
            remoteViews.removeAllViews(R.id.linearLayout);
            for (int i = 0; i < weatherDailyArray.size(); i++) {

                WeatherDailyModel.WeatherDailyInfo weatherDailyInfo = weatherDailyArray.get(i);
                if (i == 0) {
                    if (config.getTemperatureUnit() == 0) {
                        remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));  // 设置最高最低温度 第一项
                    } else {
                        remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));  // 设置最高最低温度 第一项
                    }

                    continue;
                }
                // Each later day inflates R.layout.item with its range, a weekday formatted by
                // DateFormatter from getDt, and its icon.
                RemoteViews remoteViewChild = new RemoteViews(context.getPackageName(), R.layout.item);
                if (config.getTemperatureUnit() == 0) {
                    remoteViewChild.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));  // 设置最高最低温度
                } else {
                    remoteViewChild.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));  // 设置最高最低温度
                }

                remoteViewChild.setTextViewText(R.id.item_week, DateFormatter.formatWeekday(weatherDailyInfo.getDt()));  // 设置星期

                remoteViewChild.setImageViewResource(R.id.item_weather, getWeatherIcon(weatherDailyInfo.getWeatherIconID()));
                remoteViews.addView(R.id.linearLayout, remoteViewChild);

            }
        }

        // updateAppWidget replaces the whole layout with these views, unlike the partial merges
        // already made along the way by applyBackground and the bind methods.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);

    }

    /**
     * Maps an icon id to a drawable. Ids 1 to 19 have entries, several sharing one (11 to 14 and
     * 19 give rain; 15, 17 and 18 give snow), and any other id, including 0, falls back to clear;
     * for example 13 gives rain and 42 gives clear.
     */
    public int getWeatherIcon(int iconID) {

        int iconRes = R.mipmap.clear; //default: sunny
        switch (iconID) {
            case 2:
                iconRes = R.mipmap.fewclouds;
                break;
            case 3:
                iconRes = R.mipmap.nt_fewclouds;
                break;
            case 4:
                iconRes = R.mipmap.scatteredclouds;
                break;
            case 5:
                iconRes = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                iconRes = R.mipmap.brokenclouds;
                break;
            case 7:
                iconRes = R.mipmap.brokenclouds;
                break;

            case 8:
                iconRes = R.mipmap.fog;
                break;
            case 9:
                iconRes = R.mipmap.fog;
                break;

            case 10:
                iconRes = R.mipmap.hazy;
                break;

            case 11:
                iconRes = R.mipmap.rain;
                break;
            case 12:
                iconRes = R.mipmap.rain;
                break;
            case 13:
                iconRes = R.mipmap.rain;
                break;
            case 14:
                iconRes = R.mipmap.rain;
                break;
            case 15:
                iconRes = R.mipmap.snow;
                break;
            case 16:
                iconRes = R.mipmap.tstorms;
                break;
            case 17:
                iconRes = R.mipmap.snow;
                break;
            case 18:
                iconRes = R.mipmap.snow;
                break;
            case 19:
                iconRes = R.mipmap.rain;
                break;
            case 1:
                iconRes = R.mipmap.nt_clear;
                break;
        }

        return iconRes;

    }

    /**
     * Launches the main app in a new task; with no launch intent, addFlags on null throws and the
     * exception is printed and swallowed.
     */
    public void openMainApp(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intentLaunch = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
            intentLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentLaunch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定 logo 点击事件
     *
     * @param context
     * @param remoteViews views that get the binding and are then merged into the widget
     */
    public void bindLogoClick(Context context, RemoteViews remoteViews) {
        // iv_setting shows the logo here and the settings icon in bindSettingClick; whichever of
        // the two ran last decides its image and its click.
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);

        try {
            Intent intent = new Intent(context, WeatherClientService.class);
            intent.setAction("com.weather.widget.WeatherClockWidgetBright.CLICK_WIDGET");
            // Request code 0 is shared by every service PendingIntent in this class; they stay
            // distinct because their actions differ, while the CLICK_WIDGET intents built here and
            // in both content-click methods are equal and so share one PendingIntent.
            remoteViews.setOnClickPendingIntent(
                    R.id.iv_setting,
                    PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The binding is merged into all instances at once, so callers need not push these views
        // themselves.
        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, componentName, remoteViews);
    }

    /**
     * 绑定 setting 点击事件
     *
     * @param context
     * @param remoteViews views that get the binding and are then merged into the widget
     */
    public void bindSettingClick(Context context, RemoteViews remoteViews) {
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);

        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.weather.widget.WeatherClockWidgetBright.CLICK_SETTING");
        remoteViews.setOnClickPendingIntent(
                R.id.iv_setting,
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        );

        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, componentName, remoteViews);
    }

    /**
     * 绑定 整个外框点击事件，捕获绑定时的异常
     *
     * @param context
     * @param remoteViews views that get the binding and are then merged into the widget
     */
    public void bindContentClickSafe(Context context, RemoteViews remoteViews) {

        // Same binding as bindContentClick, except that a failure while building the PendingIntent
        // is printed and the views are still merged.
        try {
            Intent intent = new Intent(context, WeatherClientService.class);
            intent.setAction("com.weather.widget.WeatherClockWidgetBright.CLICK_WIDGET");
            remoteViews.setOnClickPendingIntent(
                    R.id.relativeLayout,
                    PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, componentName, remoteViews);
    }

    /**
     * 绑定 整个外框点击事件
     *
     * @param context
     * @param remoteViews views that get the binding and are then merged into the widget
     */
    public void bindContentClick(Context context, RemoteViews remoteViews) {

        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.weather.widget.WeatherClockWidgetBright.CLICK_WIDGET");
        remoteViews.setOnClickPendingIntent(
                R.id.relativeLayout,
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        );

        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, componentName, remoteViews);
    }

    /**
     * Picks the logo or settings binding, and the safe or plain frame binding, from whether the
     * main app is reported installed, then binds skin and refresh. The first two merge into the
     * widget at once, while the skin and refresh clicks reach it only through the caller's later
     * update.
     */
    private void bindClickHandlers(Context context, RemoteViews remoteViews) {
        //绑定设置点击事件
        if (!AppStateChecker.isMainAppInstalled(context)) {

            bindLogoClick(context, remoteViews);
        } else {
            bindSettingClick(context, remoteViews);
        }

        //绑定整个控件点击事件
        if (!AppStateChecker.isMainAppInstalled(context)) {
            bindContentClickSafe(context, remoteViews);
        } else {
            bindContentClick(context, remoteViews);
        }

        // 皮肤点击
        Intent skinIntent = new Intent(context, WeatherClientService.class);
        // Skin and refresh clicks go to WeatherClientService, not to this provider directly.
        skinIntent.setAction("com.weather.widget.WeatherClockWidgetBright.CLICK_SKIN");
        remoteViews.setOnClickPendingIntent(R.id.iv_skin, PendingIntent.getService(context, 0, skinIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // refresh点击
        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction("com.weather.widget.WeatherClockWidgetBright.CLICK_REFRESH");
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));

    }
}
