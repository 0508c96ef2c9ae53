package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

/**
 * Holds the WeatherConfig last received from the main app (null before that) and starts the
 * screen listener, which Android only feeds when registered at run time.
 */
public class App extends Application {

    private static App instance;

    private WeatherConfig config;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenListenerReceiver(), filter);
    }

    public WeatherConfig getConfig() {
        return config;
    }

    public void setConfig(WeatherConfig config) {
        this.config = config;
    }
}
