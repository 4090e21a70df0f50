/*
 * Retrofit declaration of the Places nearby search. Location and ranking go as query text, and the
 * answer arrives asynchronously as a NearbyPlacesResponse.
 */
package com.priratec.maps;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface PlacesApiService {
    @GET("/maps/api/place/nearbysearch/json")
    void GetPlacesbyDistance(@Query("key") String key, @Query("type") String type, @Query("location") String location,
                             @Query("rankby") String rankby, @Query("language") String language,
                             Callback<NearbyPlacesResponse> callback);
}
