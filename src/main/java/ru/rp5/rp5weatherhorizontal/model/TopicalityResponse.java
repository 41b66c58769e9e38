package ru.rp5.rp5weatherhorizontal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Hashes of the archive and forecast data; both default to empty when the response omits them.
 */
public class TopicalityResponse {

    @SerializedName("archive_hash")
    private String archiveHash = "";

    @SerializedName("forecast_hash")
    private String forecastHash = "";

    /* ****************************************
     * Public methods
     * ****************************************/

    public String getArchiveHash() {
        return archiveHash;
    }

    public String getForecastHash() {
        return forecastHash;
    }
}
