package ru.rp5.rp5weatherhorizontal.model;

import java.util.Objects;

public enum TemperatureScaleEnum {

    CELSIUS("c", "\u00B0C"),
    PHARYNGATE("f", "\u00B0F");

    private String scaleCode;
    private String scaleView;

    TemperatureScaleEnum(String scaleCode, String scaleView) {
        this.scaleCode = scaleCode;
        this.scaleView = scaleView;
    }

    public String getScaleCode() {
        return scaleCode;
    }

    public String getScaleView() {
        return scaleView;
    }

    /**
     * An unknown or null code falls back to CELSIUS rather than failing, so callers always get a
     * scale.
     */
    public static TemperatureScaleEnum findByCode(String code) {
        for (TemperatureScaleEnum tse : TemperatureScaleEnum.values()) {
            if (Objects.equals(tse.scaleCode, code)) {
                return tse;
            }
        }
        return TemperatureScaleEnum.CELSIUS;
    }
}
