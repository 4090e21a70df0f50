/*
 * Gson model of a nearby-search answer; results stays null when the JSON has no such field.
 */
package com.priratec.maps;

import java.util.List;

public final class NearbyPlacesResponse {
    private List<PlaceResult> results;

    public List<PlaceResult> getResults() {
        return results;
    }
}
