/*
 * Retrofit declaration of a synchronous Place Details request, which blocks the calling thread
 * until the answer arrives.
 */
package com.priratec.maps;

import retrofit.http.GET;
import retrofit.http.Query;

public interface PlaceDetailsApiService {
    @GET("/maps/api/place/details/json")
    PlaceDetailsResponse GetPlaceDetails(@Query("key") String key, @Query("placeid") String placeId,
                                         @Query("language") String language);
}
