// Stand-in for the app's weather server (J.SERVER), which can't be reached from here.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class WeatherServer {
    private static final String[] LANGS = {"ru", "uk", "en", "tr"};
    private static final int[] DIRECTION_CODES = {361, 360, 359, 366, 365, 364, 363, 362};
    private static final double[] BEAUFORT = {0.3, 1.6, 3.4, 5.5, 8, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};
    private static final double LUNAR_MONTH = 29.530588853;
    private static final int IMAGES = 4;
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private WeatherServer(HttpServer http) {
        this.http = http;
    }

    public static WeatherServer start() throws IOException {
        WeatherServer server = new WeatherServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** The app's hint codes: 0 normal, 1 low, 2 very low, 3 high, 4 very high. */
    private static int level(double v, double veryLow, double low, double high, double veryHigh) {
        return v < veryLow ? 2 : v < low ? 1 : v < high ? 0 : v < veryHigh ? 3 : 4;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                body = png(path.substring(5));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else if (path.equals("/i_c.php") || path.equals("/i_n.php")) {
                Object reply = reply(query(exchange.getRequestURI().getRawQuery()));
                if (reply != null) body = encode(json(reply)).getBytes(StandardCharsets.US_ASCII);
            }
        } catch (RuntimeException e) {
            body = null;
        }
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return params;
    }

    private Object reply(Map<String, String> q) {
        JsonObject data = load();
        JsonObject station = null;
        try {
            int id = Integer.parseInt(unbase64(q.get("api")));
            for (JsonElement e : data.getAsJsonArray("stations"))
                if (e.getAsJsonObject().get("id").getAsInt() == id) station = e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        String lang = q.containsKey("l") ? unbase64(q.get("l")) : "en";
        if (!Arrays.asList(LANGS).contains(lang)) lang = "en";
        JsonObject texts = data.getAsJsonObject("texts").getAsJsonObject(lang);
        long now = System.currentTimeMillis() / 1000;
        if (q.containsKey("fields")) {
            if (station == null) return null;
            switch (q.get("fields")) {
                case "a": return m("response", archive(station, texts, lang, now));
                case "f6": return forecast(station, texts, now, 6);
                case "fall": return forecast(station, texts, now, 1);
                default: return null;
            }
        }
        if (q.containsKey("p") || q.containsKey("sp")) {
            if (station == null) return null;
            StringBuilder archives = new StringBuilder(), forecasts = new StringBuilder();
            for (String l : LANGS) {
                JsonObject t = data.getAsJsonObject("texts").getAsJsonObject(l);
                Map<String, Object> a = archive(station, t, l, now);
                a.remove("local_time");
                archives.append(json(a));
                forecasts.append(json(forecast(station, t, now, 6))).append(json(forecast(station, t, now, 1)));
            }
            return m("archive_hash", md5(archives.toString()), "forecast_hash", md5(forecasts.toString()));
        }
        List<Object> cities = new ArrayList<>();
        if (q.containsKey("s")) {
            String text = fold(URLDecoder.decode(q.get("s"), StandardCharsets.UTF_8).trim());
            for (JsonElement e : data.getAsJsonArray("stations")) {
                String name = name(e.getAsJsonObject(), lang);
                if (!text.isEmpty() && fold(name).contains(text)) cities.add(city(e.getAsJsonObject(), lang));
            }
            return cities;
        }
        if (q.containsKey("g")) {
            if (q.get("g").isEmpty()) return cities;
            String[] point = unbase64(q.get("g")).split(",");
            double lat = Double.parseDouble(point[0]), lon = Double.parseDouble(point[1]);
            List<JsonObject> stations = new ArrayList<>();
            data.getAsJsonArray("stations").forEach(e -> stations.add(e.getAsJsonObject()));
            stations.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
            for (JsonObject s : stations.subList(0, Math.min(3, stations.size()))) cities.add(city(s, lang));
            return cities;
        }
        if (q.containsKey("b"))
            return m("response", m("gallery", m("preview", images("p"), "day", images("d"), "night", images("n")), "size", IMAGES));
        return null;
    }

    private Map<String, Object> archive(JsonObject s, JsonObject texts, String lang, long now) {
        long off = Math.round(num(s, "utc") * 3600), lastUtc = Math.floorDiv(now - 60, 3600) * 3600;
        Weather w = new Weather(s, lastUtc);
        double t = round(w.t, 1), feel = round(feel(w), 1);
        List<Object> interpolation = new ArrayList<>();
        double min = 99, max = -99, maxGust = 0;
        for (int k = 1; k <= 24; k++) {
            Weather f = new Weather(s, lastUtc + k * 3600L);
            interpolation.add(m("gmt", lastUtc + k * 3600L + off, "gmt_string", clock(lastUtc + k * 3600L + off), "humidity", (int) f.hum,
                    "temperature", m("c", round(f.t, 1), "f", round(f(f.t), 1)), "wind_velocity", wind(f.ws)));
            min = Math.min(min, Math.round(f.t));
            max = Math.max(max, Math.round(f.t));
            maxGust = Math.max(maxGust, f.gust);
        }
        long dayStart = Math.floorDiv(lastUtc + off, 86400) * 86400 - off;
        double dayMin = 99, dayMax = -99, rain = 0;
        for (int k = 0; k < 24; k++) {
            double dt = new Weather(s, dayStart + k * 3600L).t;
            dayMin = Math.min(dayMin, Math.round(dt));
            dayMax = Math.max(dayMax, Math.round(dt));
            if (k < 12) rain += new Weather(s, lastUtc - k * 3600L).rate;
        }
        rain = round(rain, 1);
        double snow = num(s, "snow");
        boolean sea = s.has("sea"), gusty = gust(w) >= 0;
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        first.add(text(texts, "was"));
        if (sea) first.add(text(texts, "sea"));
        first.add(text(texts, "wind"));
        if (gusty) first.add(text(texts, "gust"));
        second.add(text(texts, "vis"));
        second.add(text(texts, "cb"));
        if (rain > 0) second.add(text(texts, "pr"));
        if (snow > 0) second.add(text(texts, "snow"));
        String fString = text(texts, "fstr");
        Map<String, Object> windHint = m("dt", "", "dw", "", "dp", "", "df", "");
        if (maxGust >= 15) {
            fString += " #";
            windHint.put("dw", text(texts, "warn").replace("%1", String.valueOf(Math.round(maxGust))));
        }
        double seaT = sea ? num(s, "sea") : 0;
        Map<String, Object> gusts = new LinkedHashMap<>();
        wind(gust(w)).forEach((k, v) -> gusts.put(k, String.valueOf(v)));
        return m("local_time", now, "gmt_add", off, "last", lastUtc + off, "source", "synop", "distance", 0, "where", name(s, lang),
                "locales", Arrays.asList(LANGS),
                "temperature", m("c", String.valueOf(t), "f", round(f(t), 1)), "feel_temperature", m("c", String.valueOf(feel), "f", round(f(feel), 1)),
                "humidity", (int) w.hum, "humidity_hint", level(w.hum, 30, 55, 80, 95), "wind_velocity", wind(w.ws), "wind_gusts", gusts,
                "wind_direction", Math.round(w.ws) == 0 ? 0 : 1 + (int) Math.round(w.dir / 22.5) % 16,
                "wind_direction_hint", direction(w)[1], "wind_velocity_hint", beaufort(w.ws), "interpolation_data", interpolation,
                "archive", m("archive_string", String.join(", ", first) + ".#br" + String.join(", ", second) + ".",
                        "temperature", m("c", String.valueOf(t), "f", round(f(t), 1)),
                        "temperatureAverage", m("c_min", integer(dayMin), "c_max", integer(dayMax), "f_min", integer(Math.round(f(dayMin))), "f_max", integer(Math.round(f(dayMax)))),
                        "temperature_sea", m("c", sea ? String.valueOf(seaT) : "", "f", round(f(seaT), 1)),
                        "horizontal_v", m("km", round(w.vis, 1), "miles", round(w.vis * 0.6214, 1)),
                        "vertical_v", m("m", Math.round(w.cb / 10) * 10 + " " + text(texts, "m"), "ft", Math.round(w.cb * 3.2808 / 10) * 10 + " " + text(texts, "ft")),
                        "sss", m("mm", Math.round(snow) + " " + text(texts, "mm"), "inches", round(snow / 25.4, 1) + " " + text(texts, "in")),
                        "pr", m("mm", rain + " " + text(texts, "mm"), "inches", round(rain / 25.4, 2) + " " + text(texts, "in"))),
                "f_string", m("string", fString, "data", Arrays.asList(
                        m("hints", windHint, "temperature", m("c", signed(min) + " \u00b0C", "f", signed(Math.round(f(min))) + " \u00b0F")),
                        m("hints", m("dt", "", "dw", "", "dp", "", "df", ""), "temperature", m("c", signed(max) + " \u00b0C", "f", signed(Math.round(f(max))) + " \u00b0F")))),
                "backgrounds", m("day", images("d"), "night", images("n")));
    }

    private Map<String, Object> forecast(JsonObject s, JsonObject texts, long now, int hours) {
        long off = Math.round(num(s, "utc") * 3600), step = hours * 3600L;
        long first = Math.floorDiv(now + off + step - 1, step) * step - off;
        double lat = Math.toRadians(num(s, "lat"));
        List<Object> steps = new ArrayList<>();
        for (int i = 0; i < (hours == 1 ? 72 : 28); i++) {
            long utc = first + i * step, local = utc + off;
            Weather w = new Weather(s, utc), mid = new Weather(s, utc - step / 2);
            long t = Math.round(w.t);
            double fall = mid.rate * hours, rain = 0, snowFall = 0;
            String type = "";
            if (fall >= 0.05) {
                type = t <= -1 ? "snow" : t <= 0 ? "snow_rain" : t < 2 ? "rain_snow" : "rain";
                snowFall = type.equals("snow") ? fall : type.equals("rain") ? 0 : fall / 2;
                rain = fall - snowFall;
            }
            int fraction = w.hum >= 97 && w.ws < 2 ? (t < 0 ? 2 : 1) : w.hum >= 92 ? 0 : 3;
            int day = (int) (((local / 86400) % 365 + 365) % 365);
            double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + day) / 365);
            double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
            long sunrise = cosH < -1 ? 462 : 463, sunset = -1;
            if (Math.abs(cosH) <= 1) {
                double noon = 12 - num(s, "lon") / 15 + off / 3600.0, half = Math.toDegrees(Math.acos(cosH)) / 15;
                sunrise = Math.floorDiv(local, 86400) * 86400 + Math.round((noon - half) * 3600);
                sunset = Math.floorDiv(local, 86400) * 86400 + Math.round((noon + half) * 3600);
            }
            double age = ((utc - 947182440L) / 86400.0 % LUNAR_MONTH + LUNAR_MONTH) % LUNAR_MONTH;
            long moonrise = Math.round((6 + age * 24 / LUNAR_MONTH) * 3600) % 86400;
            int pct = (int) Math.round(w.cloud), gust = gust(w);
            int[] direction = direction(w);
            steps.add(m("gmt", local, "gmt_string", clock(local), "sunrise", sunrise, "sunset", sunset,
                    "moonrise", clock(moonrise), "moonset", clock(moonrise + 44640), "moon_phase", (int) Math.round(age / LUNAR_MONTH * 8),
                    "moon_phase_hint", text(texts, "moon").replace("%1", String.valueOf((int) age)).replace("%2", String.valueOf(Math.round(50 * (1 - Math.cos(2 * Math.PI * age / LUNAR_MONTH))))),
                    "temperature", m("c", (double) t, "f", (double) Math.round(f(t))),
                    "feel_temperature", m("c", (double) Math.round(feel(w)), "f", (double) Math.round(f(Math.round(feel(w))))),
                    "cloud_cover", m("pct", pct, "decimal", Math.round(pct / 10f), "oktas", Math.round(pct * 8 / 100f)),
                    "cloud_cover_hint", m("pct", cloud(texts, pct) + " (" + pct + "%)", "decimal", cloud(texts, pct) + " (" + Math.round(pct / 10f) + "/10)", "oktas", cloud(texts, pct) + " (" + Math.round(pct * 8 / 100f) + "/8)"),
                    "phenomenon", m("pr_type", type, "pr_intensity", type.isEmpty() ? 0 : mid.rate < 0.5 ? 1 : mid.rate < 2 ? 2 : 3,
                            "val_rain_mm", round(rain, 1), "val_rain_inch", round(rain / 25.4, 2), "val_snow_mm", round(snowFall, 1), "val_snow_inch", round(snowFall / 25.4, 2),
                            "fraction", fraction, "fogPosibility", fraction == 1 || fraction == 2 ? (int) Math.min(100, (w.hum - 90) * 10) : 0),
                    "humidity", (int) w.hum, "humidity_hint", level(w.hum, 30, 55, 80, 95),
                    "pressure", m("mmhg", (float) Math.round(w.p * 0.75006), "inhg", (float) round(w.p * 0.02953, 2), "mbar", (float) round(w.p, 1), "hpa", (float) round(w.p, 1)),
                    "pressure_hint", level(w.p, 990, 1005, 1020, 1035),
                    "wind_velocity", wind(w.ws), "wind_gusts", wind(gust), "wind_velocity_hint", beaufort(w.ws),
                    "wind_direction", direction[0], "wind_direction_hint", direction[1]));
        }
        return m("response", steps);
    }

    /** Weather at a station at a UTC moment, from its base values. */
    private static class Weather {
        final double t, hum, p, ws, gust, dir, cloud, rate, vis, cb;

        Weather(JsonObject s, long utc) {
            double id = num(s, "id"), hour = Math.floorMod(utc + Math.round(num(s, "utc") * 3600), 86400) / 3600.0;
            double daily = Math.sin(2 * Math.PI * (hour - 9) / 24);
            double w = Math.sin(2 * Math.PI * utc / (86400 * 3.7) + id) + 0.5 * Math.sin(2 * Math.PI * utc / (86400 * 1.3) + 2 * id);
            t = num(s, "t") + num(s, "amp") * daily - 1.5 * w + 3 * Math.sin(2 * Math.PI * utc / (86400 * 6.1) + id);
            hum = Math.max(5, Math.min(100, Math.round(num(s, "hum") + 12 * w - 10 * daily)));
            p = num(s, "p") - 8 * w;
            ws = Math.max(0, num(s, "wind") + 1.5 * w + Math.sin(2 * Math.PI * (hour - 12) / 24));
            gust = ws + (num(s, "gust") - num(s, "wind")) * (0.6 + 0.4 * Math.max(0, w));
            dir = Math.floorMod(Math.round(num(s, "dir") + 50 * Math.sin(2 * Math.PI * utc / (86400 * 2.9) + id)), 360);
            cloud = Math.max(0, Math.min(100, num(s, "cloud") + 45 * w));
            rate = num(s, "pr") * Math.max(0, w - 0.3);
            vis = num(s, "vis") * (1 - 0.3 * Math.max(0, w)) * (hum >= 97 ? 0.05 : 1);
            cb = num(s, "cb") * (1 - 0.3 * Math.max(0, w));
        }
    }

    private static double feel(Weather w) {
        if (w.t <= 10 && w.ws > 1.3) {
            double v = Math.pow(w.ws * 3.6, 0.16);
            return 13.12 + 0.6215 * w.t - 11.37 * v + 0.3965 * w.t * v;
        }
        return w.t >= 27 && w.hum > 40 ? w.t + (w.hum - 40) * 0.1 : w.t;
    }

    private static int gust(Weather w) {
        return Math.round(w.gust) - Math.round(w.ws) >= 3 ? (int) Math.round(w.gust) : -1;
    }

    private static int[] direction(Weather w) {
        if (Math.round(w.ws) == 0) return new int[]{400, 8};
        int sector = (int) Math.round(w.dir / 45) % 8;
        return new int[]{DIRECTION_CODES[sector], sector};
    }

    private static Map<String, Object> wind(double ms) {
        if (ms < 0) return m("ms", -1, "kmh", -1, "mph", -1, "knots", -1, "bft", -1);
        return m("ms", Math.round(ms), "kmh", Math.round(ms * 3.6), "mph", Math.round(ms * 2.2369), "knots", Math.round(ms * 1.9438), "bft", beaufort(ms));
    }

    private static int beaufort(double ms) {
        int b = 0;
        while (b < BEAUFORT.length && Math.round(ms) >= BEAUFORT[b]) b++;
        return b;
    }

    private static String cloud(JsonObject texts, int pct) {
        return texts.getAsJsonArray("clouds").get(pct == 0 ? 0 : pct < 30 ? 1 : pct < 60 ? 2 : pct < 90 ? 3 : 4).getAsString();
    }

    private static Map<String, Object> city(JsonObject s, String lang) {
        return m("id", s.get("id").getAsInt(), "name", name(s, lang), "unique", name(s, lang));
    }

    private static String name(JsonObject s, String lang) {
        JsonObject names = s.getAsJsonObject("name");
        return names.get(names.has(lang) ? lang : "en").getAsString();
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static double distance(JsonObject s, double lat, double lon) {
        double a = Math.toRadians(lat), b = Math.toRadians(num(s, "lat")), d = Math.toRadians(num(s, "lon") - lon);
        return Math.acos(Math.max(-1, Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(d))));
    }

    private List<String> images(String kind) {
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= IMAGES; i++) urls.add(url() + "/img/" + kind + i + ".png");
        return urls;
    }

    private static byte[] png(String name) {
        if (!name.matches("[pdn][1-" + IMAGES + "]\\.png")) return null;
        int i = name.charAt(1) - '1';
        boolean preview = name.charAt(0) == 'p';
        BufferedImage image = new BufferedImage(preview ? 48 : 180, preview ? 48 : 320, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(0.5f + i * 0.1f, 0.5f, name.charAt(0) == 'n' ? 0.25f : 0.85f);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject load() {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/stations.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inverse of RequestDecoder.What: 512-char pieces, each reversed and base64'd, the whole reversed. */
    static String encode(String json) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < json.length(); i += 512) {
            String piece = new StringBuilder(json.substring(i, Math.min(json.length(), i + 512))).reverse().toString();
            out.append(Base64.getEncoder().withoutPadding().encodeToString(piece.getBytes(StandardCharsets.US_ASCII)));
        }
        return out.reverse().toString();
    }

    private String json(Object value) {
        StringBuilder ascii = new StringBuilder();
        for (char c : gson.toJson(value).toCharArray()) {
            if (c < 128) ascii.append(c);
            else ascii.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
        }
        return ascii.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> m(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static String unbase64(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private static double num(JsonObject s, String key) {
        return s.has(key) ? s.get(key).getAsDouble() : 0;
    }

    private static String text(JsonObject texts, String key) {
        return texts.get(key).getAsString();
    }

    private static String clock(long seconds) {
        long s = Math.floorMod(seconds, 86400);
        return String.format(Locale.ROOT, "%02d:%02d", s / 3600, s % 3600 / 60);
    }

    private static String integer(double value) {
        return String.valueOf(Math.round(value));
    }

    private static String signed(double value) {
        return (value > 0 ? "+" : "") + Math.round(value);
    }

    private static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }

    private static double f(double c) {
        return c * 1.8 + 32;
    }
}
