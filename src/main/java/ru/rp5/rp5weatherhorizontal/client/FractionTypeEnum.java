package ru.rp5.rp5weatherhorizontal.client;

/**
 * Codes run from 0 to 3, in declaration order.
 */
public enum FractionTypeEnum {
    MIST(0),
    FOG(1),
    FREEZING_FOG(2),
    NO_FRACTION(3);


    private Integer fractionCode;

    FractionTypeEnum(Integer fractionCode) {
        this.fractionCode = fractionCode;
    }

    public Integer getFractionCode() {
        return fractionCode;
    }
}
