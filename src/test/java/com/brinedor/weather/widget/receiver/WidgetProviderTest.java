/*
 * Drives WidgetProvider through its broadcasts and checks the views the shadowed widget host holds
 * afterwards. Weather arrives as the ACTION_UPDATE_WEATHER broadcast carrying week(), and the unit
 * comes from App's config. Clicks are checked through the action of the service intent each click
 * starts. Other tests cover the icon table, the half-hour alarm set when a widget is added,
 * teardown on disable, the timed refresh indicator, the background image, and the swap of the
 * setting icon as the main app comes and goes.
 */
package com.brinedor.weather.widget.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetTestBase;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class WidgetProviderTest extends WidgetTestBase {

    /**
     * Reads the resource id the ImageView's drawable was made from, so icons can be compared with
     * R.mipmap ids.
     */
    private static int iconOf(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    private static Intent update() {
        return new Intent(BRIGHT + "ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", week());
    }

    /**
     * Leaves a widget showing week() in Celsius with an empty started-service queue, so tests see
     * only their own starts.
     */
    private void addWidgetShowingWeather() {
        addWidget();
        App.getInstance().setConfig(new WeatherConfig(0));
        broadcast(update());
        drainStarted();
    }

    @Test
    public void updateWeatherDrawsTodayAndFourDaysInTheConfiguredUnit() {
        addWidget();
        App.getInstance().setConfig(new WeatherConfig(0));
        // Without the INTENT_KEY_DATA extra, the widget shows the error view and hides the weather
        // frame.
        broadcast(new Intent(BRIGHT + "ACTION_UPDATE_WEATHER"));
        assertEquals(View.VISIBLE, view(R.id.loading_error).getVisibility());
        assertEquals(View.GONE, view(R.id.relativeLayout).getVisibility());

        broadcast(update());
        assertEquals(View.GONE, view(R.id.loading_error).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.relativeLayout).getVisibility());
        assertEquals("Oslo", text(R.id.city));
        assertEquals("Light rain", text(R.id.weather_des));
        assertEquals(R.mipmap.rain, iconOf(view(R.id.icon_weather)));
        // The current temperature is shown as an image, so only its presence is checked.
        assertNotNull(((ImageView) view(R.id.temp)).getDrawable());
        // 21.7 and -3.6 are truncated toward zero
        assertEquals("21°/-3°", text(R.id.max_min));
        LinearLayout rows = view(R.id.linearLayout);
        // Of the seven days, the first is today in the header, and the four rows show days two to
        // five.
        assertEquals(4, rows.getChildCount());
        View tuesday = rows.getChildAt(0);
        // The second day falls 86400 s after the first, which names it Tue in UTC with the US
        // locale.
        assertEquals("Tue", ((TextView) tuesday.findViewById(R.id.item_week)).getText().toString());
        // Its icon id is 15 + 1 = 16, the tstorms entry in the icon table.
        assertEquals(R.mipmap.tstorms, iconOf(tuesday.findViewById(R.id.item_weather)));
        assertEquals("21°/-3°", ((TextView) tuesday.findViewById(R.id.item_temp)).getText().toString());
        // the drawn weather keeps the setting and frame clicks
        drainStarted();
        view(R.id.iv_setting).performClick();
        // Each click starts WeatherClientService with an action, and onStartCommand routes
        // CLICK_WIDGET to openMainApp.
        assertEquals(BRIGHT + "CLICK_WIDGET", nextStartedAction());
        view(R.id.relativeLayout).performClick();
        assertEquals(BRIGHT + "CLICK_WIDGET", nextStartedAction());

        // Any unit other than 0 switches both the header and the rows to Fahrenheit on the next
        // update.
        App.getInstance().setConfig(new WeatherConfig(1));
        broadcast(update());
        // 71.06 °F / 25.52 °F
        assertEquals("71°/25°", text(R.id.max_min));
        rows = view(R.id.linearLayout);
        assertEquals(4, rows.getChildCount());
        assertEquals("71°/25°", ((TextView) rows.getChildAt(3).findViewById(R.id.item_temp)).getText().toString());
    }

    @Test
    public void weatherIconsFollowTheIconIds() {
        WidgetProvider provider = new WidgetProvider();
        // Pairs of icon id and expected resource; 20 and -1 both fall back to clear.
        int[][] expected = {{0, R.mipmap.clear}, {1, R.mipmap.nt_clear}, {3, R.mipmap.nt_fewclouds},
                {7, R.mipmap.brokenclouds}, {9, R.mipmap.fog}, {10, R.mipmap.hazy}, {16, R.mipmap.tstorms},
                {18, R.mipmap.snow}, {19, R.mipmap.rain}, {20, R.mipmap.clear}, {-1, R.mipmap.clear}};
        for (int[] pair : expected) {
            assertEquals("icon " + pair[0], pair[1], provider.getWeatherIcon(pair[0]));
        }
    }

    @Test
    public void addedWidgetRequestsWeatherEveryHalfHourAndDrawsTheLatest() {
        App.getInstance().setConfig(new WeatherConfig(0));
        WeatherDataStore.getInstance(app).save(week());
        addWidget();
        // Adding the widget starts a weather request at once.
        assertEquals(REQUEST, nextStartedAction());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 30 * 60 * 1000 = 1,800,000 ms, a repeat every half hour.
        assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
        // The weather is drawn from WeatherDataStore before any reply arrives.
        assertEquals("Oslo", text(R.id.city));

        drainStarted();
        // ACTION_APPWIDGET_ENABLED on its own also requests weather.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, WidgetProvider.class));
        assertEquals(REQUEST, nextStartedAction());
    }

    @Test
    public void removedWidgetStopsServiceAndCancelsAlarm() {
        addWidget();
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetProvider.class));
        // Disabling the last widget stops the service and leaves no alarm scheduled.
        assertEquals(WeatherClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void refreshShowsProgressForFiveSeconds() throws InterruptedException {
        addWidgetShowingWeather();
        broadcast(new Intent(BRIGHT + "CLICK_REFRESH"));
        assertEquals("Oslo", text(R.id.city));
        // The progress indicator replaces the refresh icon while the shown weather stays.
        assertEquals(View.VISIBLE, view(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.iv_refresh).getVisibility());
        assertEquals(REQUEST, nextStartedAction());

        // Polls up to 70 times at 100 ms, 7 s in all, leaving two seconds of slack over the
        // five-second indicator.
        for (int i = 0; i < 70 && view(R.id.iv_refresh).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, view(R.id.iv_refresh).getVisibility());
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        assertEquals("Oslo", text(R.id.city));
    }

    @Test
    public void skinShowsTheStoredBackgroundHalved() throws Exception {
        // Storing null removes the key, so no background path is known and the image stays empty.
        PrefsStore.putString(app, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        addWidgetShowingWeather();
        broadcast(new Intent(BRIGHT + "CLICK_SKIN"));
        assertNull(((ImageView) view(R.id.widget_background)).getDrawable());

        PrefsStore.putString(app, "KEY_LASTEST_WIDGET_BACKGROUND", backgroundFile());
        broadcast(new Intent(BRIGHT + "CLICK_SKIN"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.widget_background)).getDrawable()).getBitmap();
        // The 80 x 40 file comes back as 40 x 20, with each side halved.
        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());
        assertEquals("Oslo", text(R.id.city));

        // the next weather update keeps the background
        broadcast(update());
        assertNotNull(((ImageView) view(R.id.widget_background)).getDrawable());
    }

    @Test
    public void mainAppInstalledAndRemovedSwapTheSettingIconAndClicks() {
        addWidgetShowingWeather();
        broadcast(new Intent(BRIGHT + "INSTALLED_MAINAPP"));
        assertEquals("Oslo", text(R.id.city));
        // With the main app installed, the setting icon changes and its click sends CLICK_SETTING,
        // while a click on the frame still sends CLICK_WIDGET.
        assertEquals(R.mipmap.icon_settings, iconOf(view(R.id.iv_setting)));
        view(R.id.iv_setting).performClick();
        assertEquals(BRIGHT + "CLICK_SETTING", nextStartedAction());
        view(R.id.relativeLayout).performClick();
        assertEquals(BRIGHT + "CLICK_WIDGET", nextStartedAction());

        broadcast(new Intent(BRIGHT + "REMOVE_MAINAPP"));
        // Removal restores the logo, and the icon's click goes back to CLICK_WIDGET.
        assertEquals(R.mipmap.weather_logo, iconOf(view(R.id.iv_setting)));
        view(R.id.iv_setting).performClick();
        assertEquals(BRIGHT + "CLICK_WIDGET", nextStartedAction());
    }
}
