/*
 * Gson model of the prayer-times answer that also serves as its saved form: toString writes every
 * non-transient field as JSON and fromString reads it back. The update time is kept as epoch
 * milliseconds so that it survives the round trip. The display text is transient and must be set
 * again after loading.
 */
package com.priratec.modelclasses;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

/**
 * The prayer-times API's answer: each city's timings, or an error message. toString gives the JSON
 * that fromString reads back.
 */
public final class PrayerSchedule {
    private static final Gson GSON = new Gson();

    private boolean success;
    private String errorMessage;
    private List<CityPrayers> cities;
    private long lastUpdated;
    private transient String lastUpdatedText;

    public static PrayerSchedule fromString(String json) {
        // A null input gives null back rather than an exception.
        return json == null ? null : GSON.fromJson(json, PrayerSchedule.class);
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<CityPrayers> getCities() {
        return cities;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Date getLastUpdated() {
        // A schedule never given a time returns the 1970 epoch, since lastUpdated starts at 0.
        return new Date(lastUpdated);
    }

    public void setLastUpdated(Date date) {
        lastUpdated = date.getTime();
    }

    public String getLastUpdatedText() {
        return lastUpdatedText;
    }

    public void setLastUpdatedText(String text) {
        lastUpdatedText = text;
    }
}
