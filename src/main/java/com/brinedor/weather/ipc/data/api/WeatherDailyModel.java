/*
 * Holds a list of per-day forecasts and parcels it as a typed list, with each element written by
 * WeatherDailyInfo and no class name. WeatherDailyInfo keeps one day's time, icon id and max/min
 * temperatures, and converts them to Fahrenheit on request through the shared toFahrenheit helper,
 * which WeatherModel also uses.
 */
package com.brinedor.weather.ipc.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Daily forecast, one WeatherDailyInfo a day starting with today; temperatures are in Celsius.
 */
public class WeatherDailyModel implements Parcelable {

    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    /**
     * The double operand makes the whole expression floating point, so nothing is truncated: 21.7
     * gives 39.06 + 32 = 71.06, and -3.6 gives -6.48 + 32 = 25.52.
     */
    static double toFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records the size first, -1 for a null list, and then each element through
        // its own writeToParcel, so the reader must use WeatherDailyInfo.CREATOR.
        dest.writeTypedList(weathers);
    }

    public static final Creator<WeatherDailyModel> CREATOR = new Creator<WeatherDailyModel>() {
        @Override
        public WeatherDailyModel createFromParcel(Parcel in) {
            // A null list written as -1 comes back as null, not as an empty list.
            return new WeatherDailyModel(in.createTypedArrayList(WeatherDailyInfo.CREATOR));
        }

        @Override
        public WeatherDailyModel[] newArray(int size) {
            return new WeatherDailyModel[size];
        }
    };

    /**
     * One day; dt is the day in Unix seconds.
     */
    public static class WeatherDailyInfo implements Parcelable {

        private final long dt;
        private final int weatherIconID;
        private final double tempMax;
        private final double tempMin;

        public WeatherDailyInfo(long dt, int weatherIconID, double tempMax, double tempMin) {
            this.dt = dt;
            this.weatherIconID = weatherIconID;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
        }

        public long getDt() {
            return dt;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return toFahrenheit(tempMin);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of these writes fixes the parcel layout: long, int, double, double.
            dest.writeLong(dt);
            dest.writeInt(weatherIconID);
            dest.writeDouble(tempMax);
            dest.writeDouble(tempMin);
        }

        public static final Creator<WeatherDailyInfo> CREATOR = new Creator<WeatherDailyInfo>() {
            @Override
            public WeatherDailyInfo createFromParcel(Parcel in) {
                // Arguments evaluate left to right, so the reads follow the write order; swapping
                // tempMax and tempMin here would silently exchange the two values.
                return new WeatherDailyInfo(in.readLong(), in.readInt(), in.readDouble(), in.readDouble());
            }

            @Override
            public WeatherDailyInfo[] newArray(int size) {
                return new WeatherDailyInfo[size];
            }
        };
    }
}
