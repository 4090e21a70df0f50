/*
 * Gson model of one nearby-search result, extended with fields the app fills in afterwards: the
 * list index, the matching destination address and the Distance Matrix element. Because these are
 * plain fields, Gson writes them into the JSON that MosqueListAdapter passes along, and fromJson
 * restores them together with the place.
 */
package com.priratec.maps;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A Places search result, with the list's index and the distance matrix's address and element.
 */
public final class PlaceResult {
    @SerializedName("place_id")
    private String placeId;
    private String name;
    private String vicinity;
    private Geometry geometry;
    /**
     * Not part of the Places JSON; it stays 0 until setIndex is called.
     */
    private int index;
    private String destinationAddress;
    private PlaceElement element;

    public static PlaceResult fromJson(String json) {
        return new Gson().fromJson(json, PlaceResult.class);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        // The list's address line is the Places vicinity, not a full formatted address.
        return vicinity;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public PlaceElement getElement() {
        return element;
    }

    public void setElement(PlaceElement element) {
        this.element = element;
    }

    public static final class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    /**
     * Coordinates in degrees as the Places JSON gives them; each stays 0 when absent.
     */
    public static final class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
