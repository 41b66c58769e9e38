package ru.rp5.rp5weatherhorizontal.model;

/**
 * The array items are the points found near the device's location, in the search reply's shape.
 */
public class GeoLocationResponse extends CitySearchResponse {
}
