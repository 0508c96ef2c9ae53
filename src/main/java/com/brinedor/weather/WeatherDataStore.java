package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;

/**
 * Keeps the latest WeatherSetModel from the main app in memory, so a new widget provider can draw
 * it again. After a restart it is null until the main app answers once more.
 */
public class WeatherDataStore {

    private static WeatherDataStore instance;

    private WeatherSetModel latest;

    public static synchronized WeatherDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherDataStore();
        }
        return instance;
    }

    public WeatherSetModel getLatest() {
        return latest;
    }

    public void save(WeatherSetModel setModel) {
        latest = setModel;
    }
}
