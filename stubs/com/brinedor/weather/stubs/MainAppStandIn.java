package com.brinedor.weather.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.AppStateChecker;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plain stand-in for the main weather app (com.brinedor.temperature.weather), another program
 * that is not rebuilt here: under Robolectric it installs a package with a launcher activity and
 * a weather service that answers each Messenger request with the set, config and background path
 * it was given.
 */
public class MainAppStandIn {

    private static final ComponentName LAUNCHER =
            new ComponentName(AppStateChecker.MAIN_APP_PACKAGE, AppStateChecker.MAIN_APP_PACKAGE + ".MainActivity");

    public static void install(Context context, WeatherSetModel set, WeatherConfig config, String backgroundPath) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(LAUNCHER);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(LAUNCHER, launcher);

        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), request -> {
            Message answer = Message.obtain(null, request.what);
            Bundle data = new Bundle();
            data.putParcelable("INTENT_KEY_DATA", set);
            data.putParcelable(WeatherClientService.KEY_CONFIG, config);
            data.putString(WeatherClientService.KEY_BACKGROUND, backgroundPath);
            answer.setData(data);
            try {
                request.replyTo.send(answer);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }));
        Intent bind = new Intent(WeatherClientService.MAIN_APP_WEATHER_SERVICE).setPackage(AppStateChecker.MAIN_APP_PACKAGE);
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(AppStateChecker.MAIN_APP_PACKAGE, "WeatherService"), service.getBinder());
    }

    public static void remove(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.clearIntentFilterForActivity(LAUNCHER);
        pm.removePackage(AppStateChecker.MAIN_APP_PACKAGE);
    }
}
