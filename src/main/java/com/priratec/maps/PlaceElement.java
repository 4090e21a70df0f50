/*
 * Holds one Distance Matrix element and exposes only the display texts of its distance and
 * duration.
 */
package com.priratec.maps;

/**
 * Distance and travel time from the origin to one destination.
 */
public final class PlaceElement {
    private TextValue distance;
    private TextValue duration;

    public String getDistanceText() {
        // A missing distance object gives empty text rather than null, and getDurationText does
        // the same for duration.
        return distance == null ? "" : distance.text;
    }

    public String getDurationText() {
        return duration == null ? "" : duration.text;
    }

    private static final class TextValue {
        private String text;
    }
}
