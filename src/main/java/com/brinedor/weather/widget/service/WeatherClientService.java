/*
 * Started by the widget's click and alarm intents, the service routes each action by name: a
 * weather request binds to the main app's service, while click and alarm actions are relayed as
 * broadcasts to WidgetProvider or open the main app. A weather request sends one message whose
 * replyTo is replyMessenger. The reply arrives on the main thread in onWeather, which stores the
 * config, the data and the background path, broadcasts the update and unbinds.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.PrefsStore;

/**
 * Runs the widget's clicks and alarms, and fetches the weather from the main weather app over a
 * Messenger: one request message, answered with a Bundle of the set, the config and the path of
 * the widget's background image.
 */
public class WeatherClientService extends Service {

    public static final String REQUEST_WEATHER_DAT = "com.weather.widget.WeatherClockWidgetBrightservice.REQUEST_WEATHER_DAT";
    /** Action of the main app's weather service. */
    public static final String MAIN_APP_WEATHER_SERVICE = "com.brinedor.temperature.weather.action.WIDGET_WEATHER";
    public static final int MSG_REQUEST_WEATHER = 1;
    public static final String KEY_CONFIG = "INTENT_KEY_CONFIG";
    public static final String KEY_BACKGROUND = "INTENT_KEY_BACKGROUND";

    /**
     * The Handler sits on the main looper, so onWeather runs on the main thread whichever thread
     * delivers the reply.
     */
    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::onWeather));

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Sent as soon as the binding is up; a RemoteException means the other side is gone,
            // so the binding is dropped at once instead of waiting for a reply.
            Message request = Message.obtain(null, MSG_REQUEST_WEATHER);
            request.replyTo = replyMessenger;
            try {
                new Messenger(service).send(request);
            } catch (RemoteException e) {
                unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static void sendRequest(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // Nothing happens for an intent without an action; START_NOT_STICKY keeps Android from
        // restarting the service just to redeliver an intent.
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case REQUEST_WEATHER_DAT:
                // Without the main app installed, the request is dropped silently and no reply
                // will come.
                if (AppStateChecker.isMainAppInstalled(this)) {
                    bindService(new Intent(MAIN_APP_WEATHER_SERVICE).setPackage(AppStateChecker.MAIN_APP_PACKAGE),
                            connection, BIND_AUTO_CREATE);
                }
                break;
            case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
            case "com.weather.widget.WeatherClockWidgetBright.CLICK_REFRESH":
            case "com.weather.widget.WeatherClockWidgetBright.CLICK_SKIN":
                WidgetProvider.sendBroadcastAction(this, action);
                break;
            case "com.weather.widget.WeatherClockWidgetBright.CLICK_WIDGET":
            case "com.weather.widget.WeatherClockWidgetBright.CLICK_SETTING":
                new WidgetProvider().openMainApp(this);
                break;
        }
        return START_NOT_STICKY;
    }

    private boolean onWeather(Message answer) {
        Bundle data = answer.getData();
        // Without this loader the bundle could not find the CREATORs of this app's classes when it
        // unparcels them.
        data.setClassLoader(getClassLoader());
        // A missing key yields null, which is saved as is, so the config, the store and the
        // broadcast extra may all carry null.
        WeatherSetModel setModel = data.getParcelable("INTENT_KEY_DATA");

        App.getInstance().setConfig(data.getParcelable(KEY_CONFIG));
        WeatherDataStore.getInstance(this).save(setModel);
        PrefsStore.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", data.getString(KEY_BACKGROUND));

        sendBroadcast(new Intent("com.weather.widget.WeatherClockWidgetBright.ACTION_UPDATE_WEATHER")
                .putExtra("INTENT_KEY_DATA", setModel));
        // Unbinding ends this request's connection; the next REQUEST_WEATHER_DAT binds again.
        unbindService(connection);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
