package ru.rp5.rp5weatherhorizontal.db;

import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.ForecastResponse;

/**
 * Maps a table column to the model class stored in it as JSON; CITY_NAME holds plain text, so it
 * has no model.
 */
public enum DataBaseFieldsEnum {
    CITY_NAME(null, "city_name"),
    ARCHIVE(ArchiveResponse.class, "a"),
    SIX_DAY(ForecastResponse.class, "f6"),
    ALL_HOURS(ForecastResponse.class, "fall");

    private Class model;
    private String fieldName;

    DataBaseFieldsEnum(Class model, String fieldName) {
        this.model = model;
        this.fieldName = fieldName;
    }

    public Class getModel() {
        return model;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * Returns the column of the first entry whose model matches; ForecastResponse always gives
     * "f6", never "fall", and an unknown class gives null.
     */
    public static String findByClass(Class aClass) {
        for (DataBaseFieldsEnum entry: values()) {
            if (entry.getModel() != null && entry.getModel().equals(aClass)) {
                return entry.getFieldName();
            }
        }
        return null;
    }

    /**
     * Returns null both for an unknown column and for "city_name", whose model is null.
     */
    public static Class findByName(String value) {
        for (DataBaseFieldsEnum entry: values()) {
            if (entry.getFieldName().equals(value)) {
                return entry.getModel();
            }
        }
        return null;
    }
}
