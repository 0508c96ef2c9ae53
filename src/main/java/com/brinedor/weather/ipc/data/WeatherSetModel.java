/*
 * Bundles the current weather and the daily forecast into one Parcelable, written as two nested
 * parcelables and read back in the same order; WeatherClientService takes it from the main app's
 * reply and forwards it in the update broadcast.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

/**
 * Current weather and daily forecast as sent by the main app; either part may be null.
 */
public class WeatherSetModel implements Parcelable {

    private final WeatherModel weatherModel;
    private final WeatherDailyModel dailyModel;

    public WeatherSetModel(WeatherModel weatherModel, WeatherDailyModel dailyModel) {
        this.weatherModel = weatherModel;
        this.dailyModel = dailyModel;
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each object's class name before its fields and writes a null
        // field as a null marker, so either part may come back missing.
        dest.writeParcelable(weatherModel, flags);
        dest.writeParcelable(dailyModel, flags);
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel in) {
            ClassLoader loader = WeatherSetModel.class.getClassLoader();
            // Arguments evaluate left to right, so the first read fills weatherModel and the
            // second dailyModel, matching the write order; the class's own loader is needed to
            // find the nested CREATORs by name.
            return new WeatherSetModel(in.readParcelable(loader), in.readParcelable(loader));
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
