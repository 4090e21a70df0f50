/*
 * Gson model of a Place Details answer: one Result with the address, vicinity and a map link, plus
 * attribution texts that may need to be shown.
 */
package com.priratec.maps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PlaceDetailsResponse {
    private Result result;
    @SerializedName("html_attributions")
    private List<String> htmlAttributions;

    public Result getResult() {
        return result;
    }

    public List<String> getHtmlAttributions() {
        return htmlAttributions;
    }

    public static final class Result {
        /**
         * The JSON's formatted_address lands here as address, while vicinity and url keep their
         * JSON names.
         */
        @SerializedName("formatted_address")
        private String address;
        private String vicinity;
        private String url;

        public String getAddress() {
            return address;
        }

        public String getVicinity() {
            return vicinity;
        }

        public String getUrl() {
            return url;
        }
    }
}
