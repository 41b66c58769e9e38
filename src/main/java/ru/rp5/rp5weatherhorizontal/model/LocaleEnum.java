package ru.rp5.rp5weatherhorizontal.model;

/**
 * Languages the app offers, by their language code.
 */
public enum LocaleEnum {
    RU("ru"),
    UK("uk"),
    EN("en"),
    TR("tr");

    private final String value;

    LocaleEnum(String value) {
        this.value = value;
    }

    /**
     * Returns the language code, e.g. "uk" for UK.
     */
    public String getValue() {
        return value;
    }
}
