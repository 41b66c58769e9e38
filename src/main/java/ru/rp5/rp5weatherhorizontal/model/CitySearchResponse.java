package ru.rp5.rp5weatherhorizontal.model;

import java.util.ArrayList;

/**
 * The array items are the search results. The separate response field is not filled from a JSON
 * array.
 */
public class CitySearchResponse extends ArrayList<CitySearchResponse.Response> {

    private Response response = new Response();

    public Object getResponse() {
        return response;
    }

    public class Response {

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
