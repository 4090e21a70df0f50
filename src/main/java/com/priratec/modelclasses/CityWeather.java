/*
 * Gson model of the weather answer, giving the city name, the temperature and the icon link.
 */
package com.priratec.modelclasses;

/**
 * The weather API's answer for the city nearest to a location.
 */
public final class CityWeather {
    private String name;
    private Main main;
    private Icon icon;

    public Main getMain() {
        return main;
    }

    public String getCityName() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }

    public static final class Main {
        private double temp;

        public String getTemperature() {
            // Rounds to the nearest whole degree: 21.6 gives "22°", 21.5 gives "22°" and -0.6
            // gives "-1°". The unit depends on the units sent with the request.
            return Math.round(temp) + "°";
        }
    }

    public static final class Icon {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
