/*
 * Builds a Retrofit client for the current-weather request by coordinates.
 */
package com.priratec.modelclasses;

import com.priratec.navigation.PreferenceHelper;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public final class WeatherClient {

    public interface WeatherService {
        @GET("/data/2.5/weather")
        void getWeatherCity(@Query("lat") double lat, @Query("lon") double lon, @Query("appid") String apiKey,
                            @Query("units") String units, Callback<CityWeather> callback);
    }

    /**
     * The base URL comes from the weather_api_url setting.
     */
    public static WeatherService getService() {
        // A new adapter is built on every call, so a changed weather_api_url takes effect on the
        // next service obtained.
        return new RestAdapter.Builder()
                .setEndpoint(PreferenceHelper.getString("weather_api_url", "https://api.openweathermap.org/"))
                .build().create(WeatherService.class);
    }
}
