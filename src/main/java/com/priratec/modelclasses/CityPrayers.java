/*
 * Holds one city's prayer timings in two forms: the texts Gson reads from the API, and PrayerTime
 * values that the caller parses and stores through the setters. The parsed fields are transient,
 * so Gson neither writes nor reads them. After a schedule is rebuilt from saved JSON, those fields
 * are null until the setters run again. Each setter also stamps the prayer's name onto the
 * PrayerTime it receives.
 */
package com.priratec.modelclasses;

/**
 * One city's entry of a PrayerSchedule: the timings as the API sends them, and their parsed form.
 */
public final class CityPrayers {
    private String name;
    /**
     * Public and filled by Gson; it is null if the city entry has no timings object.
     */
    public Timings timings;

    public String getName() {
        return name;
    }

    public static final class Timings {
        private String fajr;
        private String shurooq;
        private String zuhr;
        private String asr;
        private String maghrib;
        private String isha;
        private String midnight;
        /**
         * transient keeps these out of PrayerSchedule.toString, so saved JSON holds only the
         * texts.
         */
        private transient PrayerTime fajrTime;
        private transient PrayerTime shurooqTime;
        private transient PrayerTime zuhrTime;
        private transient PrayerTime asrTime;
        private transient PrayerTime maghribTime;
        private transient PrayerTime ishaTime;
        private transient PrayerTime midnightTime;

        /**
         * Changes the object it is given, so a PrayerTime passed to two setters ends up carrying
         * the last name.
         */
        private static PrayerTime named(PrayerTime time, String name) {
            time.name = name;
            return time;
        }

        public String getFajrText() {
            return fajr;
        }

        public String getShurooqText() {
            return shurooq;
        }

        public String getZuhrText() {
            return zuhr;
        }

        public String getAsrText() {
            return asr;
        }

        public String getMaghribText() {
            return maghrib;
        }

        public String getIshaText() {
            return isha;
        }

        public String getMidnightText() {
            return midnight;
        }

        public void setFajr(PrayerTime time) {
            // A null time throws here, because named writes to the object before it is stored.
            fajrTime = named(time, "Fajr");
        }

        public void setShurooq(PrayerTime time) {
            shurooqTime = named(time, "Shurooq");
        }

        public void setZuhr(PrayerTime time) {
            zuhrTime = named(time, "Zuhr");
        }

        public void setAsr(PrayerTime time) {
            asrTime = named(time, "Asr");
        }

        public void setMaghrib(PrayerTime time) {
            maghribTime = named(time, "Maghrib");
        }

        public void setIsha(PrayerTime time) {
            ishaTime = named(time, "Isha");
        }

        public void setMidnight(PrayerTime time) {
            midnightTime = named(time, "Midnight");
        }

        public PrayerTime getFajr() {
            return fajrTime;
        }

        public PrayerTime getShurooq() {
            return shurooqTime;
        }

        public PrayerTime getZuhr() {
            return zuhrTime;
        }

        public PrayerTime getAsr() {
            return asrTime;
        }

        public PrayerTime getMaghrib() {
            return maghribTime;
        }

        public PrayerTime getIsha() {
            return ishaTime;
        }
    }
}
