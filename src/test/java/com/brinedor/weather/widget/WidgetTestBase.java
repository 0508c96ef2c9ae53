/*
 * Gives each widget test a Robolectric application with a fixed UTC time zone and US locale, a
 * shadowed widget host and alarm manager, and helpers that send broadcasts or start
 * WeatherClientService and then run the main looper, so queued work finishes before the
 * assertions. Tests call addWidget first; after that, view and text read that widget's current
 * views. The started-service helpers pop the queue of started intents one at a time.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** What the widget tests share: the app, one widget on the home screen and a week of weather. */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestBase {
    /**
     * Prefix of the widget's own actions, so tests can write BRIGHT + "CLICK_REFRESH".
     */
    protected static final String BRIGHT = "com.weather.widget.WeatherClockWidgetBright.";
    protected static final String REQUEST = WeatherClientService.REQUEST_WEATHER_DAT;

    protected Application app;
    protected ShadowAppWidgetManager widgets;
    protected ShadowAlarmManager alarms;
    private int widgetId;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // As on Android, a full update replaces the widget's views instead of adding to them.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Weekday names such as "Tue" depend on the default zone and locale, so both are pinned
        // before any test formats a date.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    protected void addWidget() {
        widgetId = widgets.createWidget(WidgetProvider.class, R.layout.weather_widget);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The caller picks T; a wrong choice fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) widgets.getViewFor(widgetId).findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper lets the receivers, and whatever they post, run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service as Android would for a started intent. */
    protected void runService(Intent intent) {
        // Flags 0 and startId 1 match a first start; idling afterwards delivers any messages that
        // were posted to the main looper.
        Robolectric.buildService(WeatherClientService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStarted() {
        // Each call removes the intent it returns, so asking twice reads two different starts.
        return shadowOf(app).getNextStartedService();
    }

    protected String nextStartedAction() {
        Intent intent = nextStarted();
        return intent == null ? null : intent.getAction();
    }

    protected void drainStarted() {
        // Empties the queue, so a later nextStarted sees only the starts caused after this point.
        while (nextStarted() != null) {
        }
    }

    /** Seven days from Monday 2024-01-01 UTC, each 21.7° / -3.6°, in Oslo with light rain. */
    protected static WeatherSetModel week() {
        List<WeatherDailyModel.WeatherDailyInfo> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // The days are 86400 s apart, one per day; icon ids run from 15 to 21, and every day
            // has the same two temperatures.
            days.add(new WeatherDailyModel.WeatherDailyInfo(1704067200L + i * 86400L, 15 + i, 21.7, -3.6));
        }
        return new WeatherSetModel(new WeatherModel("Oslo", "Light rain", 11, 21.7), new WeatherDailyModel(days));
    }

    /** An 80 x 40 PNG file, as the main app names for the background. */
    protected static String backgroundFile() throws IOException {
        File file = File.createTempFile("background", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }
}
