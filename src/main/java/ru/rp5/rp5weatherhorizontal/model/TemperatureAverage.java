package ru.rp5.rp5weatherhorizontal.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TemperatureAverage {
    @SerializedName("c_min")
    private String minTemperatureInC = "";
    @SerializedName("c_max")
    private String maxTemperatureInC = "";
    @SerializedName("f_min")
    private String minTemperatureInF = "";
    @SerializedName("f_max")
    private String maxTemperatureInF = "";

    public String getMinTemperatureInC() {
        return minTemperatureInC;
    }

    public String getMaxTemperatureInC() {
        return maxTemperatureInC;
    }

    public String getMinTemperatureInF() {
        return minTemperatureInF;
    }

    public String getMaxTemperatureInF() {
        return maxTemperatureInF;
    }

    private String getMinTemperature(TemperatureScaleEnum tse) {
        // Any scale other than CELSIUS reads the Fahrenheit fields.
        return validateForIsNeedToAddPlus(TemperatureScaleEnum.CELSIUS.equals(tse) ? getMinTemperatureInC() : getMinTemperatureInF());
    }

    private String getMaxTemperature(TemperatureScaleEnum tse) {
        return validateForIsNeedToAddPlus(TemperatureScaleEnum.CELSIUS.equals(tse) ? getMaxTemperatureInC() : getMaxTemperatureInF());
    }

    private String validateForIsNeedToAddPlus(String temperature) {
        // Zero and negative values are returned as is; anything else gets a leading plus, so "5"
        // becomes "+5" and an empty string becomes "+".
        return ("0".equals(temperature) || "0.0".equals(temperature) || temperature.startsWith("-")) ? temperature : "+" + temperature;
    }

    /**
     * Only the minimum fields are checked, so data counts as present when either scale has a
     * non-empty minimum.
     */
    public boolean isContainsData() {
        return (getMinTemperatureInC() != null && !getMinTemperatureInC().isEmpty()) || (getMinTemperatureInF() != null && !getMinTemperatureInF().isEmpty());
    }

    /**
     * Builds text such as " (-3...+2) °C" in the scale chosen in the temperature preference.
     */
    public String getAverageSubstringForArchive() {
        TemperatureScaleEnum tse = TemperatureScaleEnum.findByCode(MeasureEnum.TEMPERATURE.getPreferenceValue());

        return " (" + getMinTemperature(tse) + "..." + getMaxTemperature(tse) + ") " + tse.getScaleView();
    }
}
