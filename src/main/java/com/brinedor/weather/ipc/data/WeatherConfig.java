/*
 * Carries one int, the temperature unit, across process boundaries as a Parcelable;
 * WeatherClientService unpacks it from the main app's reply and hands it to App.setConfig.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The main app's display settings. Temperature unit 0 is Celsius, any other Fahrenheit.
 */
public class WeatherConfig implements Parcelable {

    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single int is all the parcel holds, so createFromParcel must read back exactly one
        // int.
        dest.writeInt(temperatureUnit);
    }

    public static final Creator<WeatherConfig> CREATOR = new Creator<WeatherConfig>() {
        @Override
        public WeatherConfig createFromParcel(Parcel in) {
            return new WeatherConfig(in.readInt());
        }

        @Override
        public WeatherConfig[] newArray(int size) {
            return new WeatherConfig[size];
        }
    };
}
