package ru.rp5.rp5weatherhorizontal.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArchiveResponse {

    /**
     * Every field starts with a non-null default, so a response missing a section still yields
     * empty objects instead of null.
     */
    private ResponseObject response = new ResponseObject();

    public ResponseObject getResponseObject() {
        return response;
    }

    /**
     * Estimates the station's local wall-clock time in milliseconds: device time, shifted by the
     * delta captured at load, plus gmt_add seconds. For example, delta 2000 and gmtAdd 10800 give
     * now minus 2 s plus 3 h.
     */
    public long getCurrentTime() {
        // Delta is zero until setDelta() runs, so before that this is just the device clock.
        long serverNow = System.currentTimeMillis() - response.getDelta();
        return serverNow + (response.getGmtAdd() * 1000L);
    }

    /**
     * Gson fills these fields by name, and the SerializedName values must match the JSON keys.
     * Defaults apply only to keys absent from the payload.
     */
    public class ResponseObject {

        private Archive archive = new Archive();
        private Backgrounds backgrounds = new Backgrounds();
        private long delta = 0;
        @SerializedName("local_time")
        private long localTime = 0;
        @SerializedName("gmt_add")
        private long gmtAdd = 0;
        @SerializedName("f_string")
        private FString fString = new FString();
        private int distance = 0;
        private long last = 0;
        private String source = "synop";
        private Temperature temperature = new Temperature();
        @SerializedName("feel_temperature")
        private Temperature feelTemperature = new Temperature();
        private int humidity = 0;
        @SerializedName("humidity_hint")
        private int humidityHint = 0;
        private Pressure pressure = new Pressure();
        @SerializedName("pressure_icon")
        private int pressureIcon = 0;
        @SerializedName("pressure_hint")
        private int pressureHint = 0;
        private Phenomenon phenomenon = new Phenomenon();
        @SerializedName("cloud_cover")
        private CloudCover cloudCover = new CloudCover();
        @SerializedName("wind_velocity")
        private WindVelocity windVelocity = new WindVelocity();
        @SerializedName("wind_velocity_hint")
        private int windVelocityHint = 0;
        @SerializedName("wind_direction")
        private int windDirection = 0;
        @SerializedName("wind_direction_hint")
        private int windDirectionHint = 0;
        @SerializedName("wind_gusts")
        private WindGusts windGusts = new WindGusts();
        /**
         * Holds one entry per point in time from the interpolation_data array. It is empty when
         * the key is absent.
         */
        @SerializedName("interpolation_data")
        private ArrayList<InterpolationData> interpolationData = new ArrayList<>();
        @SerializedName("locales")
        public ArrayList<String> locales = new ArrayList<>();
        public String where = "";
        private String isRussianZone = "";

        public int getHumidityHint() {
            return humidityHint;
        }

        public int getPressureIcon() {
            return pressureIcon;
        }

        public int getPressureHint() {
            return pressureHint;
        }

        public int getWindVelocityHint() {
            return windVelocityHint;
        }

        public int getWindDirection() {
            return windDirection;
        }

        public int getWindDirectionHint() {
            return windDirectionHint;
        }

        public String getIsRussianZone() { return isRussianZone; }

        /**
         * Must be called after parsing, because localTime comes from JSON in seconds. It records
         * how far the device clock is ahead of the server time, in milliseconds.
         */
        public void setDelta() {
            this.delta = System.currentTimeMillis() - (localTime * 1000);
        }

        public long getDelta() {
            return delta;
        }

        public long getLocalTime() {
            return localTime;
        }

        public long getGmtAdd() {
            return gmtAdd;
        }

        public FString getfString() {
            return fString;
        }

        public int getDistance() {
            return distance;
        }

        public long getLast() {
            return last;
        }

        public String getSource() {
            return source;
        }

        public int getHumidity() {
            return humidity;
        }

        public Archive getArchive() {
            return archive;
        }

        public Backgrounds getBackgrounds() { return backgrounds; }

        public Temperature getTemperature() {
            return temperature;
        }

        public Temperature getFeelTemperature() {
            return feelTemperature;
        }

        public Pressure getPressure() {
            return pressure;
        }

        public WindVelocity getWindVelocity() {
            return windVelocity;
        }

        public WindGusts getWindGusts() { return windGusts; }

        public CloudCover getCloudCover() {
            return cloudCover;
        }

        public Phenomenon getPhenomenon() { return phenomenon; }

        public ArrayList<InterpolationData> getInterpolationData() {
            return interpolationData;
        }

        public String getWhere() { return where; }

        /**
         * Guards against an explicit JSON null, which Gson assigns over the field default.
         */
        public ArrayList<String> getLocales() {
            if (locales == null) {
                return new ArrayList<>();
            }
            return locales;
        }

        public class FString {
            private String string = "";
            private ArrayList<FStringData> data = new ArrayList<>();

            public String getString() {
                return string;
            }

            public ArrayList<FStringData> getFSData() { return data; }
        }

        public class FStringData {
            private FStringHint hints = new FStringHint();
            private FStringTemperature temperature = new FStringTemperature();

            public FStringHint getHint() {
                return hints;
            }

            public FStringTemperature getTemperature() {
                return temperature;
            }

            public class FStringHint {
                private String dt = "";
                private String dw = "";
                private String dp = "";
                private String df = "";

                public String getDt() {
                    return dt;
                }

                public String getDw() {
                    return dw;
                }

                public String getDp() {
                    return dp;
                }

                public String getDf() {
                    return df;
                }
            }

            public class FStringTemperature {
                private String c = "";
                private String f = "";

                public String getC() {
                    return c;
                }

                public String getF() {
                    return f;
                }

                /**
                 * Picks the Fahrenheit string only when the preference is exactly "f". Any other
                 * value, including null, falls back to Celsius.
                 */
                public String get() {
                    if ("f".equals(MeasureEnum.TEMPERATURE.getPreferenceValue())) {
                        return getF();
                    } else {
                        return getC();
                    }
                }
            }
        }

        public class WindGusts {
            private String ms = "";
            private String kmh = "";
            private String mph = "";
            private String knots = "";
            private String bft = "";

            String getMs(){
                return ms;
            }
            String getKmh(){
                return kmh;
            }
            String getMph(){
                return mph;
            }
            String getKnots(){
                return knots;
            }
            String getBft(){
                return bft;
            }
            /**
             * "-1" in the chosen unit means the value is absent, and the method returns an empty
             * string. An unknown or null preference uses metres per second.
             */
            public String getWindGusts() {
                String windMS = MeasureEnum.WIND.getPreferenceValue();
                if ("kmh".equals(windMS)) {
                    if (!getKmh().equals("-1")) {
                        return getKmh();
                    }
                } else if ("mph".equals(windMS)) {
                    if (!getMph().equals("-1")) {
                        return getMph();
                    }
                } else if ("knots".equals(windMS)) {
                    if (!getKnots().equals("-1")) {
                        return getKnots();
                    }
                } else if ("bft".equals(windMS)) {
                    if (!getBft().equals("-1")) {
                        return getBft();
                    }
                } else {
                    if (!getMs().equals("-1")) {
                        return getMs();
                    }
                }
                return "";
            }
        }

        public class CloudCoverHint {
            private String pct = "";
            private String decimal = "";
            private String oktas = "";

            String getPct(){
                return pct;
            }
            String getDecimal(){
                return decimal;
            }
            String getOktas(){
                return oktas;
            }
            /**
             * Any preference other than "decimal" or "oktas" falls back to percent.
             */
            public String getCloudCoverHint() {
                String cloudCoverPct = MeasureEnum.CLOUD_COVER.getPreferenceValue();
                if ("decimal".equals(cloudCoverPct)) {
                    return getDecimal();
                }
                if ("oktas".equals(cloudCoverPct)) {
                    return getOktas();
                } else {
                    return getPct();
                }
            }
        }

        public class Phenomenon {
            private int code = 0;
            private Pr count = new Pr();
            private int fraction = 0;

            public int getCode() {
                return code;
            }
            public Pr getCount() {
                return count;
            }
            public int getFraction() {
                return fraction;
            }
        }

        public class Pr {
            String mm = "";
            String inches = "";

            String getMm(){
                return mm;
            }
            String getInches(){
                return inches;
            }
            /**
             * Only "inches" selects inches; everything else, including null, returns millimetres.
             */
            public String getPr() {
                String precipitationMM = MeasureEnum.PRECIPITATION.getPreferenceValue();
                if ("inches".equals(precipitationMM)) {
                    return getInches();
                }
                return getMm();
            }
        }

        public class Backgrounds {
            private ArrayList<String> day = new ArrayList<>();
            private ArrayList<String> night = new ArrayList<>();

            public ArrayList<String> getDay() {
                return day;
            }

            public ArrayList<String> getNight() {
                return night;
            }
        }

        /**
         * The wind_velocity key maps to a plain int here, unlike the object with the same key at
         * the response level.
         */
        public class Archive {

            @SerializedName("archive_string")
            private String archiveString = "";
            private final Temperature temperature = new Temperature();
            private TemperatureAverage temperatureAverage = new TemperatureAverage();
            @SerializedName("temperature_sea")
            private Temperature temperatureSea = new Temperature();
            @SerializedName("wind_velocity")
            private int windVelocity = 0;
            /**
             * The horizontal_v key is bound to VV and vertical_v to HV, so the JSON key and the
             * class letters do not line up.
             */
            @SerializedName("horizontal_v")
            private VV horizontalV = new VV();
            @SerializedName("vertical_v")
            private HV verticalV = new HV();
            private SSS sss = new SSS();
            private Pr pr = new Pr();

            public Temperature getTemperature() {
                return temperature;
            }

            public TemperatureAverage getTemperatureAverage() {
                return temperatureAverage;
            }

            public void setTemperatureAverage(TemperatureAverage temperatureAverage) {
                this.temperatureAverage = temperatureAverage;
            }

            public String getArchiveString() {
                return archiveString;
            }

            public int getWindVelocity() {
                return windVelocity;
            }

            public VV getHorizontalV() {
                return horizontalV;
            }

            public HV getVerticalV() {
                return verticalV;
            }

            public SSS getSSS() { return sss; }

            public Temperature getTemperatureSea() {
                return temperatureSea;
            }
            public Pr getPr() {
                return pr;
            }


        }

        /**
         * Celsius arrives as a string but Fahrenheit as a number, so the two are read differently.
         */
        public class Temperature {

            private String c = "";
            private double f = 0;

            /**
             * An empty string reads as 0. Non-numeric text makes parseDouble throw
             * NumberFormatException.
             */
            public double getC() {
                if (c.isEmpty()) {
                    return 0D;
                }
                return Double.parseDouble(c);
            }

            public double getF() {
                return f;
            }

            public double getTemperature() {
                if ("f".equals(MeasureEnum.TEMPERATURE.getPreferenceValue())) {
                    return getF();
                } else {
                    return getC();
                }
            }

        }

        public class Pressure {

            private int mmhg = 0;
            private int inhg = 0;
            private int mbar = 0;
            private int hpa = 0;

            int getMmhg() {
                return mmhg;
            }

            int getInhg() {
                return inhg;
            }

            int getMbar() {
                return mbar;
            }

            int getHpa() {
                return hpa;
            }

            /**
             * Unrecognised preferences fall back to mmHg. Values are ints, so any fractional inHg
             * reading is lost.
             */
            public int getPressure() {
                String pressure = MeasureEnum.PRESSURE.getPreferenceValue();
                if ("inhg".equals(pressure)) {
                    return getInhg();
                } else if ("mbar".equals(pressure)) {
                    return getMbar();
                } else if ("hpa".equals(pressure)) {
                    return getHpa();
                } else {
                    return getMmhg();
                }
            }

        }

        public class WindVelocity {

            private int ms = 0;
            private int kmh = 0;
            private int mph = 0;
            private int knots = 0;
            private int bft = 0;

            public int getMs() {
                return ms;
            }

            public int getKmh() {
                return kmh;
            }

            public int getMph() {
                return mph;
            }

            public int getKnots() {
                return knots;
            }

            public int getBft() {
                return bft;
            }

            /**
             * The order of checks doesn't matter because the values are distinct. The default is
             * metres per second.
             */
            public int getWindVelocity() {
                String windMS = MeasureEnum.WIND.getPreferenceValue();
                if ("kmh".equals(windMS)) {
                    return getKmh();
                }
                if ("mph".equals(windMS)) {
                    return getMph();
                }
                if ("knots".equals(windMS)) {
                    return getKnots();
                }
                if ("bft".equals(windMS)) {
                    return getBft();
                }
                return getMs();
            }

        }


        public class InterpolationData {

            private long gmt = 0;
            @SerializedName("gmt_string")
            private String gmtString = "";
            private int humidity = 0;
            private Temperature temperature = new Temperature();
            @SerializedName("wind_velocity")
            private WindVelocity windVelocity = new WindVelocity();

            public long getGmt() {
                return gmt;
            }

            public String getGmtString() {
                return gmtString;
            }

            public int getHumidity() {
                return humidity;
            }

            public Temperature getTemperature() {
                return temperature;
            }

            public WindVelocity getWindVelocity() {
                return windVelocity;
            }

            /**
             * Shadows the outer Temperature. Here Celsius is numeric, so the JSON for
             * interpolation points must carry a number for c.
             */
            public class Temperature {

                private double c = 0;
                private double f = 0;

                public double getC() {
                    return c;
                }

                public double getF() {
                    return f;
                }

                public double getTemperature() {
                    if ("f".equals(MeasureEnum.TEMPERATURE.getPreferenceValue())) {
                        return getF();
                    } else {
                        return getC();
                    }
                }
            }

            public class WindVelocity {

                private int ms = 0;
                private int kmh = 0;
                private int mph = 0;
                private int knots = 0;
                private int bft = 0;

                public int getMs() {
                    return ms;
                }

                public int getKmh() {
                    return kmh;
                }

                public int getMph() {
                    return mph;
                }

                public int getKnots() {
                    return knots;
                }

                public int getBft() {
                    return bft;
                }

                public int getWindVelocity() {
                    String windMS = MeasureEnum.WIND.getPreferenceValue();
                    if ("kmh".equals(windMS)) {
                        return getKmh();
                    }
                    if ("mph".equals(windMS)) {
                        return getMph();
                    }
                    if ("knots".equals(windMS)) {
                        return getKnots();
                    }
                    if ("bft".equals(windMS)) {
                        return getBft();
                    }
                    return getMs();
                }
            }
        }

        public class HV {
            String m="";
            String ft = "";

            String getM() {
                return m;
            }

            String getFt() {
                return ft;
            }

            /**
             * The "km" preference returns the m field, and any other value returns ft.
             */
            public String getValue() {
                String vVM = MeasureEnum.HORIZONTAL_VISIBILITY.getPreferenceValue();
                if ("km".equals(vVM)) {
                    return getM();
                }
                return getFt();
            }
        }

        public class VV {
            double km = 0;
            double miles = 0;

            double getKm() {
                return km;
            }

            double getMiles() {
                return miles;
            }

            /**
             * Any preference other than "km" returns miles.
             */
            public double getValue() {
                String vVM = MeasureEnum.HORIZONTAL_VISIBILITY.getPreferenceValue();
                if ("km".equals(vVM)) {
                    return getKm();
                }
                return getMiles();
            }
        }

        public class SSS {
            String mm = "";
            String inches = "";

            String getMm(){
                return mm;
            }
            String getInches(){
                return inches;
            }
            public String getValue() {
                String sMM = MeasureEnum.PRECIPITATION.getPreferenceValue();
                if ("inches".equals(sMM)) {
                    return getInches();
                }
                return getMm();
            }
        }

        public class CloudCover {
            private int code = 0;

            public int getCode() {
                return code;
            }

        }

    }
}
