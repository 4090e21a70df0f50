package com.priratec.modelclasses;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit declaration of the prayer-times request. It takes the city, calculation method, date,
 * time zone offset and coordinates, and answers asynchronously with a PrayerSchedule.
 */
public interface PrayerTimes_Api {
    /**
     * The city comes URL-encoded already, so it is sent as it is.
     */
    @GET("/prayertimes")
    void GetPrayerTimes(@Query(value = "city", encodeValue = false) String city, @Query("method") String method,
                        @Query("day") int day, @Query("month") int month, @Query("year") int year,
                        @Query("zone") double zone, @Query("lat") double lat, @Query("lng") double lng,
                        Callback<PrayerSchedule> callback);
}
