package ru.rp5.rp5weatherhorizontal.utils;

import java.util.HashMap;
import java.util.Map;

class URL {
    private String host;
    HashMap<String, String> params;
    private String script;


    URL(String host, String script) {
        this.host = host;
        this.params = new HashMap<>();
        this.script = script;
    }

    public void put(String key, String value) {
        this.params.put(key, value);
    }

    /**
     * Builds host + script and appends the params as a query string; values are not URL-encoded.
     */
    public String build() {
        String url = host + script;
        int i = 0;
        // HashMap gives no fixed order, so parameter order in the result can vary; the first
        // parameter gets "?" and the rest "&".
        for (Map.Entry<String, String> param : params.entrySet()) {
            url += (i == 0 ? "?" : "&") + param.getKey() + "=" + param.getValue();
            i++;
        }
        return url;
    }
}
