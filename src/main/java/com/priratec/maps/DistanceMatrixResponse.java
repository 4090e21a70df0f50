/*
 * Gson model of a Distance Matrix answer: the status, the resolved addresses, and rows with one
 * row per origin and one element per destination.
 */
package com.priratec.maps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class DistanceMatrixResponse {
    private String status;
    @SerializedName("origin_addresses")
    private List<String> originAddresses;
    @SerializedName("destination_addresses")
    private List<String> destinationAddresses;
    /**
     * rows.get(i).getElements().get(j) belongs to origin i and to destinationAddresses.get(j).
     */
    private List<PlaceRow> rows;

    public String getStatus() {
        return status;
    }

    public List<String> getOriginAddresses() {
        return originAddresses;
    }

    public List<String> getDestinationAddresses() {
        return destinationAddresses;
    }

    public List<PlaceRow> getRows() {
        return rows;
    }
}
