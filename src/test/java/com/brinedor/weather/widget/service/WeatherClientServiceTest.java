/*
 * Tests drive WeatherClientService with explicit action intents and check its effects on the
 * widget views, shared stores, started intents and alarms. Most tests install MainAppStandIn
 * first, so the service's bind to the main app's weather service finds a Messenger that replies
 * with fixed data, and then add a widget. Only then is the service run, so the reply has a widget
 * to reach. Intents that the service starts are read back one by one and run again, which follows
 * the path from a click or an alarm back into the service.
 */
package com.brinedor.weather.widget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.stubs.MainAppStandIn;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetTestBase;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.PrefsStore;

import org.junit.Test;

public class WeatherClientServiceTest extends WidgetTestBase {

    /**
     * The explicit component means the intent reaches only WeatherClientService, whatever action
     * string it carries.
     */
    private Intent action(String action) {
        return new Intent(app, WeatherClientService.class).setAction(action);
    }

    @Test
    public void refreshRequestFetchesTheWeatherFromTheMainApp() throws Exception {
        String background = backgroundFile();
        // The config carries temperature unit 1, which is checked later in App's config.
        MainAppStandIn.install(app, week(), new WeatherConfig(1), background);
        addWidget();
        runService(action(REQUEST));

        assertEquals("Oslo", text(R.id.city));
        assertEquals("71°/25°", text(R.id.max_min));
        assertEquals(4, ((LinearLayout) view(R.id.linearLayout)).getChildCount());
        assertEquals("Oslo", WeatherDataStore.getInstance(app).getLatest().getWeatherModel().getCity());
        assertEquals(1, App.getInstance().getConfig().getTemperatureUnit());
        assertEquals(background, PrefsStore.getString(app, "KEY_LASTEST_WIDGET_BACKGROUND", null));
    }

    @Test
    public void withoutTheMainAppNothingIsAsked() {
        // The bind mapping is registered and the package is then removed, so a bind that ignored
        // the package check would still succeed.
        MainAppStandIn.install(app, week(), new WeatherConfig(0), null);
        MainAppStandIn.remove(app);
        addWidget();
        runService(action(REQUEST));

        // An empty list of bound connections shows the service never bound to the missing app.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(View.GONE, view(R.id.relativeLayout).getVisibility());
    }

    @Test
    public void refreshAlarmRequestsThroughThePeriodicReceiverWhileAWidgetExists() {
        runService(action(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION));
        // With no widget, the alarm action must not start anything.
        assertNull(nextStarted());

        addWidget();
        // Discards the intents started by adding the widget, so the next check sees only what the
        // alarm causes.
        drainStarted();
        runService(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        assertEquals(REQUEST, nextStartedAction());
    }

    @Test
    public void refreshAndSkinClicksReachTheWidget() throws Exception {
        MainAppStandIn.install(app, week(), new WeatherConfig(0), backgroundFile());
        addWidget();
        runService(action(REQUEST));
        ImageView background = view(R.id.widget_background);
        // Clearing the drawable makes the assertNotNull below prove that the skin click set the
        // image again.
        background.setImageDrawable(null);
        drainStarted();

        view(R.id.iv_skin).performClick();
        runService(nextStarted());
        assertNotNull(background.getDrawable());

        view(R.id.iv_refresh).performClick();
        runService(nextStarted());
        assertEquals(View.VISIBLE, view(R.id.progress).getVisibility());
    }

    @Test
    public void frameLogoAndSettingsClicksOpenTheMainApp() {
        MainAppStandIn.install(app, null, null, null);
        for (String click : new String[] {"CLICK_WIDGET", "CLICK_SETTING"}) {
            runService(action(BRIGHT + click));
            // The launcher activity registered by install is what lets this start resolve to the
            // main app's package.
            assertEquals(AppStateChecker.MAIN_APP_PACKAGE,
                    shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        }
    }
}
