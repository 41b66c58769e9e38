package ru.rp5.rp5weatherhorizontal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.DataVerifier;
import ru.rp5.rp5weatherhorizontal.controller.Network;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.LocaleEnum;
import ru.rp5.rp5weatherhorizontal.model.MeasureEnum;

public class Helper {

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        // Adding 0.5 rounds when the caller truncates to int: 1.5 density × 10dp = 15.0, returned
        // as 15.5, which casts to 15.
        return px + 0.5f;
    }

    public static float convertPixelsToDp(int px ,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / metrics.density;
        return dp + 0.5f;
    }

    public static String getNameByValueArray(String key, int dataArray, int namesArray, Context context, int count) {
        String[] data = context.getResources().getStringArray(dataArray);
        String[] names = context.getResources().getStringArray(namesArray);
        String name = key;

        // The count picks one of three plural forms: index 0 for 1, 21, 31; index 1 for 2–4,
        // 22–24; index 2 for 0, 5–20, 25–30. A negative count skips this and falls back to the
        // plain lookup below.
        if (key.equals("inhg") && count >= 0) {
            name = getDeclension(context, count, R.array.inhg_names);
        } else if (key.equals("mph") && count >= 0) {
            name = getDeclension(context, count, R.array.mph_names);
        } else if (key.equals("knots") && count >= 0) {
            name = getDeclension(context, count, R.array.knots_names);
        } else {
            for (String s : data) {
                if (s.equals(key)) {
                    // Returns the name at the same index as the key in data, so both arrays must
                    // be the same length and in the same order. A key that is not found is
                    // returned unchanged.
                    name = names[Arrays.asList(data).indexOf(key)];
                }
            }
        }
        return name;
    }

    public static String getNameByValueArray(String key, int dataArray, int namesArray, Context context) {
        String[] data = context.getResources().getStringArray(dataArray);
        String[] names = context.getResources().getStringArray(namesArray);
        String name = key;
        for (String s : data) {
            if (s.equals(key))
                name = names[Arrays.asList(data).indexOf(key)];
        }
        return name;
    }

    public static CharSequence getNameByValueArray(String key, CharSequence[] data, CharSequence[] names) {
        CharSequence name = key;
        for (CharSequence s : data) {
            if (s.equals(key))
                name = names[Arrays.asList(data).indexOf(key)];
        }
        return name;
    }


    /**
     * Декодирование строки из Base64
     *
     * @param base64Text строка в Base64
     * @return строка
     */
    public static String DrawImage(String base64Text) {
        return new String(Base64.decode(base64Text, Base64.DEFAULT));
    }

    /**
     * Кодирование байтов в Base64 без символов '='
     *
     * @param encodedText байты
     * @return строка
     */
    public static String ReDrawImage(byte[] encodedText) {
        // Padding is removed and DEFAULT also adds a line break, which trim() drops. For example,
        // bytes "1" encode to "MQ".
        return new String(Base64.encode(encodedText, Base64.DEFAULT)).replaceAll("=", "").trim();
    }

    /**
     * Преобразование первой буквы в верхний регистр
     *
     * @param input строка
     * @return строка с первой буквой в верхнем регистре
     */
    public static String firstUpperCase(String input) {
        if (input == null || input.isEmpty())
            return "";

        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    /**
     * Склонение единиц измерения
     *
     * @param context Контекст
     * @param counter       Количество
     * @param p             Массив  {"единственное значение", "двойственное значение", "множественное значение"}
     * @return Склонение
     */
    public static String getDeclension(Context context, int counter, int p) {
        String[] declension = context.getResources().getStringArray(p);
        // Same plural rule as getNameByValueArray: 1→[0], 3→[1], 11→[2], 21→[0], 112→[2]. The
        // array resource must hold three entries.
        int lastDigit = counter % 10;
        if (lastDigit == 1 && counter % 100 != 11) {
            return declension[0];
        } else {
            if (counter % 100 >= 10 && counter % 100 <= 20 || lastDigit <= 1 || lastDigit >= 5) {
                return declension[2];
            } else {
                return declension[1];
            }
        }
    }

    /**
     * Создание тоста
     */
    @Deprecated
    public static void createToast(Context context, LayoutInflater inflater, View view, String text) {
        if (J.TOAST != null) {
            J.TOAST.cancel();
        }
        View layout = inflater.inflate(R.layout.app_toast, view.findViewById(R.id.toast_layout_root));
        TextView toastTextView = layout.findViewById(R.id.text);
        toastTextView.setText(text);
        J.TOAST = new Toast(context);
        J.TOAST.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        J.TOAST.setDuration(Toast.LENGTH_LONG);
        J.TOAST.setView(layout);
        J.TOAST.show();
    }

    /**
     * Интерполяция температуры
     * @param response ArchiveResponse
     * @param celsius  флаг
     * @param time     вермя для интерполяции
     * @return интерполированная температура
     */
    public static int interpolateTemperature(ArchiveResponse response, boolean celsius, long time){
        ArchiveResponse.ResponseObject data = response.getResponseObject();
        int temperature = (int) data.getTemperature().getTemperature();
        if (celsius)
            temperature = (int) data.getTemperature().getC();
        long currentGmt = data.getLast();
        // The argument is in milliseconds; the GMT values in the data are in seconds.
        time = time / 1000;

        int prevTemp = 0;
        int nextTemp = 0;
        long prevGmt = 0;
        long nextGmt = 0;
        try {
            // Keeps the first point after the time as "next" and the last point at or before it as
            // "prev". This assumes the points are sorted by GMT.
            for (ArchiveResponse.ResponseObject.InterpolationData interpolationData : data.getInterpolationData()) {
                long gmt = interpolationData.getGmt();
                if (gmt > time) {
                    if (nextGmt == 0) {
                        nextTemp = (int) interpolationData.getTemperature().getTemperature();
                        if (celsius)
                            nextTemp = (int) interpolationData.getTemperature().getC();
                        nextGmt = gmt;
                    }
                } else {
                    prevTemp = (int) interpolationData.getTemperature().getTemperature();
                    if (celsius)
                        prevTemp = (int) interpolationData.getTemperature().getC();
                    prevGmt = gmt;
                }
            }
        } catch (NullPointerException e) {
            temperature = (int) data.getTemperature().getTemperature();
            if (celsius)
                temperature = (int) data.getTemperature().getC();
            return temperature;
        }

        if (currentGmt == time) {
            temperature = prevTemp;
        } else if (currentGmt < prevGmt) {
            temperature = prevTemp;
            currentGmt = prevGmt;
            int difference = nextTemp - temperature;
            // Seconds are cast to int before subtracting, so interval lengths stay exact until the
            // 32-bit limit. Example: 10° at t0 and 16° at t0+3600, queried at t0+1800, gives 13.
            int all = (int) nextGmt - (int) currentGmt;
            int current = (int) time - (int) currentGmt;
            if (all == 0)
                return prevTemp;
            temperature = (int) Math.round(temperature + (new BigDecimal((float) difference / all)).multiply(new BigDecimal(current)).doubleValue());
        } else {
            int difference = nextTemp - temperature;
            int all = (int) nextGmt - (int) currentGmt;
            int current = (int) time - (int) currentGmt;
            if (all == 0)
                return prevTemp;
            temperature = (int) Math.round(temperature + (new BigDecimal((float) difference / all)).multiply(new BigDecimal(current)).doubleValue());
        }

        return temperature;
    }

    /**
     * Интерполяция значений
     * @param minValue  минимальное значение
     * @param maxValue  максимальное значение
     * @param time      время для интерполяции
     * @param startGmt  время в начале интервала
     * @param endGmt    время в конце интервала
     * @return          интерполированное значение
     */
    public static int interpolate(int minValue, int maxValue, long time, long startGmt, long endGmt){
        int difference = maxValue - minValue;
        int all = (int) endGmt - (int) startGmt;
        int current = (int) time - (int) startGmt;
        if (all == 0)
            return minValue;
        // Linear interpolation; a zero-length interval returns minValue. Example: (2, 6) over
        // 0..100 at 25 gives 3.
        return (int) Math.round(minValue + (new BigDecimal((float) difference / all)).multiply(new BigDecimal(current)).doubleValue());
    }

    /**
     * Расчет ощущаемой температуры
     *
     * @param response объект ArchiveResponse
     * @param celsius  флаг значения в градусах Цельсия
     * @param time     время для интерполяции температуры
     * @return Значение ощущаемой температуры
     */
    public static Integer getFeelTemperature(ArchiveResponse response, boolean celsius, long time) {
        int temperature = interpolateFTemperature(response, time);
        String tValue = Helper.getPreferenceValue(MeasureEnum.TEMPERATURE);
        // A Fahrenheit conversion only happens when celsius is false and the temperature setting
        // is not "c". For example, 20 becomes 68.
        if (!celsius && !tValue.equals("c"))
            return (int) Math.round((temperature * 1.8) + 32);
        return temperature;
    }

    /**
     * Расчет ощущаемой температуры
     *
     * @param response Ответ от сервера, содержащий метеоданные
     * @param time     Время в миллисекундах для которго проводится интерполяция данных
     * @return Ощущаемая температура
     */
    @SuppressWarnings("all")
    private static Integer interpolateFTemperature(ArchiveResponse response, long time) {
        ArchiveResponse.ResponseObject data = response.getResponseObject();
        time = time / 1000;
        long currentGmt = data.getLast();
        int temperature = (int) data.getFeelTemperature().getC();
        // The temperature is taken in Celsius, and the time is multiplied back to ms because
        // interpolateTemperature divides by 1000 again.
        int nTemp = interpolateTemperature(response, true, time * 1000);

        int prevHumidityValue = 0;
        int nextHumidityValue = 0;
        int prevWindValue = 0;
        int nextWindValue = 0;
        long nextGmt = 0;
        long prevGmt = 0;

        try {
            for (ArchiveResponse.ResponseObject.InterpolationData interpolationData : data.getInterpolationData()) {
                long gmt = interpolationData.getGmt();
                if (gmt > time) {
                    if (nextGmt == 0) {
                        nextHumidityValue = interpolationData.getHumidity();
                        nextWindValue = interpolationData.getWindVelocity().getMs();
                        nextGmt = gmt;
                    }
                } else {
                    prevHumidityValue = interpolationData.getHumidity();
                    prevWindValue = interpolationData.getWindVelocity().getMs();
                    prevGmt = gmt;
                }
            }
        } catch (NullPointerException e) {
            return temperature;
        }

        if (currentGmt == time) {
            return temperature;
        } else if (currentGmt < prevGmt) {
            currentGmt = prevGmt;
        } else {
            // Interpolation starts from the current wind and humidity instead of the earlier
            // point's values.
            prevWindValue = data.getWindVelocity().getMs();
            prevHumidityValue = data.getHumidity();
        }

        int wind = interpolate(prevWindValue, nextWindValue, time, currentGmt, nextGmt);
        int humidity = interpolate(prevHumidityValue, nextHumidityValue, time, currentGmt, nextGmt);

        // Wind chill applies at or below 10° with wind, in km/h (m/s × 3.6). The heat index
        // applies from 27° with humidity ≥ 40%, is computed in °F and converted back to °C.
        if (nTemp <= 10 && wind > 0) {

            wind = (int) Math.round(wind * 3.6);
            double a = 13.12, b = 0.3965, c = 0.6215, d = 11.37, e = 0.16;
            temperature = (int) Math.round(a + (c * nTemp) - (d * (Math.pow(wind, e))) + (b * nTemp * (Math.pow(wind, e))));

        } else if (nTemp >= 27 && humidity >= 40) {

            //-42.38 2.049tF 10.14RH -0.2248tF*RH -0.006838tF^2 -0.05482RH^2 0.001228tF^2*RH 0.0008528tF*RH^2
            // -0.00000199tF^2*RH^2
            int tF = (int) Math.round((nTemp * 1.8) + 32);
            int RH = humidity;
            double a = -42.38, b = 2.049, c = 10.14, d = -0.2248,
                    e = -Math.pow(10, -3) * 6.838,
                    f = -Math.pow(10, -2) * 5.482,
                    g = Math.pow(10, -3) * 1.228,
                    k = Math.pow(10, -4) * 8.528,
                    l = -Math.pow(10, -6) * 1.99;

            temperature = (int) Math.round(a + (b * tF) + (c * RH) + (d * tF * RH) +
                    (e * Math.pow(tF, 2)) + (f * Math.pow(RH, 2)) +
                    (g * Math.pow(tF, 2) * RH) + (k * tF * Math.pow(RH, 2))
                    + (l * Math.pow(tF, 2) * Math.pow(RH, 2)));

            temperature = (int) Math.round((temperature - 32) / 1.8);

        } else {
            temperature = nTemp;
        }
        return temperature;
    }

    /**
     * Получение значения настроек по типу
     *
     * @param measureEnum {@link MeasureEnum}
     * @return значение настроек
     */
    @SuppressWarnings("all")
    public static String getPreferenceValue(MeasureEnum measureEnum) {
        // Before preferences are loaded, the enum default is used.
        return J.APP_PREFS == null ? measureEnum.getDefaultValue() :  J.APP_PREFS.getString(measureEnum.getProperty(), measureEnum.getDefaultValue());
    }

    /**
     * Получение коррекного значения
     *
     * @param array массив
     * @param key   ключ
     * @return ключ
     */
    public static int keyRestrict(int[] array, int key) {
        // Any index outside the bounds falls back to 0, so an empty array still returns 0, which
        // is not a valid index there.
        return key < array.length && key >= 0 ? key : 0;
    }

    /**
     * Получение коррекного значения
     *
     * @param array массив
     * @param key   ключ
     * @return ключ
     */
    public static int keyRestrict(String[] array, int key) {
        return key < array.length && key >= 0 ? key : 0;
    }

    /**
     * Получение коррекного значения
     *
     * @param array массив
     * @param key   ключ
     * @return ключ
     */
    public static int keyRestrict(TypedArray array, int key) {
        return key < array.length() && key >= 0 ? key : 0;
    }

    /**
     * Получение коррекного значения
     *
     * @param list массив
     * @param key  ключ
     * @return ключ
     */
    public static int keyRestrict(ArrayList list, int key) {
        return key < list.size() && key >= 0 ? key : 0;
    }

    /**
     * Логирование
     *
     * @param text текст
     */
    public static void l(Object text) {
        Log.i(J.TAG, "" + text);
    }

    /**
     * Логирование ошибки
     *
     * @param text текст
     */
    public static void e(String text) {
        Log.e(J.TAG, text);
    }

    /**
     * Получение имени устройства
     *
     * @return имя устройства
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer when the model string already starts with it.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Перевод первой буквы названия устройства в верхний регистр
     *
     * @param s имя устройства
     * @return имя с заглавной буквы
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Определение языка по умолчанию
     *
     * @param context контекст
     * @return код языка
     */
    public static String getStingLocale(Context context) {
        String[] languages = {LocaleEnum.RU.getValue(), LocaleEnum.UK.getValue(), LocaleEnum.EN.getValue(), LocaleEnum.TR.getValue()};
        SharedPreferences sharedPreferences = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        String locale = sharedPreferences.getString("locale", "");
        String language = Locale.getDefault().getLanguage();
        if (!Arrays.asList(languages).contains(language)) {
            language = LocaleEnum.EN.getValue();
        }
        // The first call saves the system language, or EN if that language is not among the
        // supported ones. Later calls return the saved value.
        if ("".equals(locale)) {
            sharedPreferences.edit().putString("locale", language).apply();
        }
        locale = sharedPreferences.getString("locale", language);
        return locale;
    }

    /**
     * Установка языка приложения
     *
     * @param context контекст
     * @param locName код языка
     * @return контекст с заданным языком
     */
    public static Context setAppLocale(Context context, String locName) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = new Locale(locName);
        // This also changes the JVM-wide default locale, not just the returned context.
        Locale.setDefault(locale);
        config.setLocale(locale);
        context = context.createConfigurationContext(config);
        return context;
    }

    /**
     * Коррекция названия сайта
     *
     * @param cityName название сайта
     * @return имя сайта
     */
    public static String validateCityName(String cityName) {
        String newCityName = cityName;

        //"  район"
        String pattern = ".+\\s[\u0440\u0420]\u0430\u0439\u043e\u043d(//s|$|\\.)";
        String replace = "[\u0440\u0420]\u0430\u0439\u043e\u043d";
        String substitution = "\u0440-\u043d";
        newCityName = replaceSubstring(newCityName, pattern, replace, substitution);

        pattern = ".+\\s[\u043e\u041e]\u0431\u043b\u0430\u0441\u0442\u044c.+";
        replace = "[\u043e\u041e]\u0431\u043b\u0430\u0441\u0442\u044c";
        substitution = "\u043e\u0431\u043b.";
        newCityName = replaceSubstring(newCityName, pattern, replace, substitution);
        return newCityName;
    }

    /**
     * Проверка и замена текущих данных в названии сайта
     *
     * @param cityName     название сайта
     * @param regexPattern выражение для поиска
     * @param replacePart  одно выражение для поиска
     * @param substitution на что заменить
     * @return имя сайта
     */
    private static String replaceSubstring(String cityName, String regexPattern, String replacePart, String substitution) {
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(cityName);
        // The pattern has to match the whole name; then only the first occurrence is replaced.
        return matcher.matches() ? cityName.replaceFirst(replacePart, substitution) : cityName;
    }

    /**
     * Отправка обратной связи для тех поддержки
     *
     * @param context контекст
     */
    public static void sendEmail(Context context) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String subject = context.getString(R.string.support_email_subject).replace("#version", String.valueOf(J.VERSION));
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{J.CONTACT});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        String text = getDevicePropertiesInfo(context);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // The intent is only stored; something else must start J.drawerIntent.
        J.drawerIntent = Intent.createChooser(emailIntent, context.getString(R.string.send_email));
    }

    /**
     * Получение информации об устройстве
     *
     * @param context контекст
     * @return текст с информацией
     */
    private static String getDevicePropertiesInfo(Context context) {
        String connectionSpeed = Network.getConnectionSpeed(context);
        String version = Build.VERSION.CODENAME + "-" + Build.VERSION.SDK_INT;
        String model = getDeviceName();
        String request = context.getString(R.string.support_email_header);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Integer, String> s : FeedReaderDbHelper.getInstance(context).getAllPointWeatherNames().entrySet()) {
            text.append("\n").append(s.getValue());
        }
        text.append("\n");
        String result = context.getString(R.string.support_email_footer) + text + context.getString(R.string.support_email_sub_footer);
        return request + result + "\n" + connectionSpeed + "\n" + model + "\n" + version;
    }

    /**
     * Получение текущего стиля
     *
     * @param context контекст
     * @param attr    текущий аттрибут
     * @return {@link Drawable}
     */
    public static Drawable getThemeDrawable(Context context, int attr) {
        // The attribute is resolved against J.THEME. An unset attribute gives id 0, which the
        // getDrawable/getColor call receives as is.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(J.THEME, new int[]{attr});
        int resImageId = typedArray.getResourceId(0, 0);
        try {
            return ContextCompat.getDrawable(context, resImageId);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Полученте уветов из текущей темы
     *
     * @param context контекст
     * @param attr    текущий аттрибут
     * @return соответствующий цвет
     */
    public static int getThemeColor(Context context, int attr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(J.THEME, new int[]{attr});
        int resColorId = typedArray.getResourceId(0, 0);
        try {
            return ContextCompat.getColor(context, resColorId);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Проверка связи с интернетом
     *
     * @return результат проверки
     */
    public static boolean checkConnection(Context context) {
        return Network.getNetworkState(context) && Network.ping();
    }

    public static void hashUpdateNetWork(Context context) {
        for (Integer pointID : FeedReaderDbHelper.getInstance(context).getPointIdList()) {
            new DataVerifier(context, pointID).check();
        }
        final SharedPreferences prefs = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        prefs.edit().putLong("HASH_UPDATED", System.currentTimeMillis()).apply();
    }


    public static String getDayOfWeek(int dayOfWeek, Context context, Integer offset, boolean fullName) {
        String[] strings;
        if(fullName)
            strings = context.getResources().getStringArray(R.array.day_week_full_name);
        else
            strings = context.getResources().getStringArray(R.array.day_week_short_name);
        int index = dayOfWeek;
        index += offset;
        // Wraps once only: dayOfWeek + offset must be less than twice the array length and not
        // negative.
        if(index >= strings.length)
            index = index - strings.length;
        return strings[index];
    }

    public static int  getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static long getLocalTime(Context context, int pointId) {
        SharedPreferences prefs = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        long delta_gmt = prefs.getLong("DELTA_" + pointId, 0)/1000;
        long diff_gmt = prefs.getLong("GMT_ADD_" + pointId, 0);
        // Unix seconds adjusted by the stored delta (kept in ms) and the point's GMT offset (in
        // seconds).
        return System.currentTimeMillis() / 1000 - delta_gmt + diff_gmt;
    }

    public static double round(double value, int decimalPlace) {
        // множитель 10^decimalPlace, не меньше 10
        int multiplier = 10;
        for (int i = 1; i < decimalPlace; i++)
            multiplier *= 10;
        value = value * multiplier;
        int rounded = (int) Math.floor(value);
        if ((value - rounded) >= 0.5) rounded += 1;
        value = (double) rounded / multiplier;
        return value;
    }

    /**
     * Tells whether the old app, the one ScreenOldApp links to in the store, is installed.
     */
    public static boolean isOldAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("ru.rp5.rp5weather", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
