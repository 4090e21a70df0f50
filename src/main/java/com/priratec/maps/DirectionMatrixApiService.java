/*
 * Retrofit declaration of the Distance Matrix request: it returns travel distance and time from
 * the origins to the destinations, delivered asynchronously through the callback as a
 * DistanceMatrixResponse.
 */
package com.priratec.maps;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DirectionMatrixApiService {
    @GET("/maps/api/distancematrix/json")
    void GetPlacesDistances(@Query("origins") String origins, @Query("destinations") String destinations,
                            @Query("mode") String mode, @Query("units") String units,
                            @Query("language") String language, @Query("key") String key,
                            Callback<DistanceMatrixResponse> callback);
}
