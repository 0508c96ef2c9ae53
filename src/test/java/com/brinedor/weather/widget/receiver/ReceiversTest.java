/*
 * Checks the receivers from the outside. Package broadcasts are aimed at InstallationReceiver, and
 * screen events go to the receiver that App registers at start. Each test reads the outcome from
 * preferences, broadcast actions, started activities and services, and scheduled alarms.
 */
package com.brinedor.weather.widget.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.brinedor.weather.stubs.MainAppStandIn;
import com.brinedor.weather.widget.WidgetTestBase;
import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.PrefsStore;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class ReceiversTest extends WidgetTestBase {

    private void packageEvent(String action, String packageName) {
        // The data URI takes the form of a real package broadcast, and the explicit component
        // delivers it to InstallationReceiver alone.
        broadcast(new Intent(action, Uri.parse("package:" + packageName))
                .setComponent(new ComponentName(app, InstallationReceiver.class)));
    }

    private List<String> broadcastActions() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void mainAppInstalledIsHandledOnceAndOnlyForTheMainApp() {
        MainAppStandIn.install(app, null, null, null);
        // Another package's install must leave the first_installed flag unset and start no
        // activity.
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        assertFalse(PrefsStore.getBoolean(app, "first_installed", false));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The main app's install sets the flag, broadcasts INSTALLED_MAINAPP, opens the main app,
        // requests weather and schedules the alarm.
        packageEvent(Intent.ACTION_PACKAGE_ADDED, AppStateChecker.MAIN_APP_PACKAGE);
        assertTrue(PrefsStore.getBoolean(app, "first_installed", false));
        assertTrue(broadcastActions().contains(BRIGHT + "INSTALLED_MAINAPP"));
        assertEquals(AppStateChecker.MAIN_APP_PACKAGE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(REQUEST, nextStartedAction());
        assertNotNull(alarms.peekNextScheduledAlarm());

        shadowOf(app).clearBroadcastIntents();
        // A repeated install event, with the flag already set, must neither broadcast nor open the
        // main app again.
        packageEvent(Intent.ACTION_PACKAGE_ADDED, AppStateChecker.MAIN_APP_PACKAGE);
        assertFalse(broadcastActions().contains(BRIGHT + "INSTALLED_MAINAPP"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mainAppRemovedTellsTheWidget() {
        // an update of the main app removes it only to replace it
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + AppStateChecker.MAIN_APP_PACKAGE))
                .putExtra(Intent.EXTRA_REPLACING, true).setComponent(new ComponentName(app, InstallationReceiver.class)));
        assertFalse(broadcastActions().contains(BRIGHT + "REMOVE_MAINAPP"));

        // Only a plain removal, without EXTRA_REPLACING, is reported to the widget.
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, AppStateChecker.MAIN_APP_PACKAGE);
        assertTrue(broadcastActions().contains(BRIGHT + "REMOVE_MAINAPP"));
    }

    @Test
    public void screenOnRefreshesAtMostOnceInTenMinutes() {
        MainAppStandIn.install(app, null, null, null);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(REQUEST, nextStartedAction());
        assertNotNull(alarms.peekNextScheduledAlarm());

        // A second screen-on right after the first starts nothing, since ten minutes have not
        // passed.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(nextStarted());
    }

    @Test
    public void screenOnWithoutMainAppShowsTheWidgetRefreshing() {
        // The main app is never installed in this test, and the screen-on still broadcasts
        // CLICK_REFRESH.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(broadcastActions().contains(BRIGHT + "CLICK_REFRESH"));
    }
}
