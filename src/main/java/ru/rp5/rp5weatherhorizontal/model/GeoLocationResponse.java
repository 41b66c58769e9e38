package ru.rp5.rp5weatherhorizontal.model;

import java.util.ArrayList;

/**
 * The array items are the points found near the device's location.
 */
public class GeoLocationResponse extends ArrayList<GeoLocationResponse.Response> {

    public static class Response {

        private int id = 0;
        private String name = "";
        private String unique = "";

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUnique() {
            return unique;
        }

    }

}
