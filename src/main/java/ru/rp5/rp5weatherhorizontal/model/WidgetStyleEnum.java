package ru.rp5.rp5weatherhorizontal.model;

/**
 * Only one style exists, so every widget uses the transparent one.
 */
public enum WidgetStyleEnum {
    TRANSPARENT
}
