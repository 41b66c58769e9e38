package ru.rp5.rp5weatherhorizontal.utils;

import java.util.HashMap;
import java.util.Map;

import ru.rp5.rp5weatherhorizontal.http.RequestDecoder;

public class Link extends URL {


    public Link(String host, String path){
        super(host, path);
    }

    public Link(String host, String path, int cityID){
        super(host, path);

        if(cityID == 0)
            cityID = (int) Math.round(Math.random()*1000 + 1);

        params.putAll(authorize(cityID));
    }

    private Map<String, String> authorize(int cityID){
          // Three parameters derived from the ID: "city" comes from the ID × 3.141 rounded to 3
          // places, "api" is its unpadded Base64, and "io" is derived from "city".
          String city = RequestDecoder.Yoda(Double.toString(Helper.round(cityID * 3.141, 3))).trim();
          String api = Helper.ReDrawImage(Integer.toString(cityID).getBytes());
          String io = RequestDecoder.Yoda(RequestDecoder.KungFu(city)).trim();

          Map<String, String> params = new HashMap<>();
          params.put("city",city);
          params.put("api",api);
          params.put("io",io);

          return params;
    }

}
