/*
 * Gson model of one Distance Matrix row, whose elements follow the order of the requested
 * destinations.
 */
package com.priratec.maps;

import java.util.List;

/**
 * One origin's row of a distance matrix: an element per destination.
 */
public final class PlaceRow {
    private List<PlaceElement> elements;

    public List<PlaceElement> getElements() {
        return elements;
    }
}
