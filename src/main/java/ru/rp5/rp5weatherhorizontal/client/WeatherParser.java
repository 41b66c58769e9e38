package ru.rp5.rp5weatherhorizontal.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.FPeriod;
import ru.rp5.rp5weatherhorizontal.model.FPhenomenonHolder;
import ru.rp5.rp5weatherhorizontal.model.ForecastPhenomenon;
import ru.rp5.rp5weatherhorizontal.model.ForecastResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.MeasureEnum;
import ru.rp5.rp5weatherhorizontal.model.TemperatureAverage;
import ru.rp5.rp5weatherhorizontal.model.ThemeEnum;
import ru.rp5.rp5weatherhorizontal.simpleTooltip.SimpleTooltip;
import ru.rp5.rp5weatherhorizontal.simpleTooltip.SimpleTooltipUtils;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

public class WeatherParser {

    public static String getCloudCoverHint(Context context, int key, boolean isLand) {
        // Keys outside 0..5 fall back to entry 5. Helper.keyRestrict then bounds the index against
        // the array length.
        key = (key < 0 || 5 < key) ? 5 : key;
        String ar[];
        if (isLand) {
            ar = context.getResources().getStringArray(R.array.fact_cloud_cover_hint_land);
        } else {
            ar = context.getResources().getStringArray(R.array.fact_cloud_cover_hint);
        }

        return ar[Helper.keyRestrict(ar, key)];
    }

    public static int getMoonPhaseImage(Context context, int key) {
        // Keys outside 0..8 fall back to phase image 0.
        key = (key < 0 || 8 < key) ? 0 : key;

        TypedArray ar = context.getResources().obtainTypedArray(R.array.moon_phase_forecast);
        int resId = ar.getResourceId(Helper.keyRestrict(ar, key), -1);

        ar.recycle();
        return resId;
    }

    /**
     * Only the nine listed codes map to a text, and any other key returns null. 359–361 map to
     * entries 2..0 and 362–366 map to entries 7..3.
     */
    public static String getWindDirectionText(Context context, int key) {
        String ar[] = context.getResources().getStringArray(R.array.wind_direction_text_forecast);
        String val = null;

        if (key == 361) {
            val = ar[0];
        } else if (key == 360) {
            val = ar[1];
        } else if (key == 359) {
            val = ar[2];
        } else if (key == 366) {
            val = ar[3];
        } else if (key == 365) {
            val = ar[4];
        } else if (key == 364) {
            val = ar[5];
        } else if (key == 363) {
            val = ar[6];
        } else if (key == 362) {
            val = ar[7];
        } else if (key == 400) {
            val = ar[8];
        }

        return val;
    }

    public static int getCloudCoverImageForecast(Context context, int key, boolean isDay) {
        TypedArray ar;
        if (isDay) { //Дневные иконки
            ar = context.getResources().obtainTypedArray(R.array.forecast_cloud_cover_day);
        } else { //Ночные иконки
            ar = context.getResources().obtainTypedArray(R.array.forecast_cloud_cover_night);
        }

        int resId;
        // The thresholds are checked from the highest down, so each key falls into the first band
        // it reaches. For example, 75 gives entry 5, any value of 0 or below gives entry 0, and
        // 1–19 gives entry 1.
        if (key >= 99) {
            resId = ar.getResourceId(7, -1);
        } else if (key >= 80) {
            resId = ar.getResourceId(6, -1);
        } else if (key >= 70) {
            resId = ar.getResourceId(5, -1);
        } else if (key >= 50) {
            resId = ar.getResourceId(4, -1);
        } else if (key >= 30) {
            resId = ar.getResourceId(3, -1);
        } else if (key >= 20) {
            resId = ar.getResourceId(2, -1);
        } else if (key > 0) {
            resId = ar.getResourceId(1, -1);
        } else {
            resId = ar.getResourceId(0, -1);
        }
        ar.recycle();
        return resId;
    }

    public static FPhenomenonHolder getForecastPhenomenon(Context context, FPeriod fPeriod, long timeForecast, long timeNow, ForecastResponse.Response response, boolean isDay) {
        String phenomenonHintString = fPeriod.getPhenomenonHintString(context, response.getPhenomenon(), timeForecast, timeNow);
        return PhenomenonIconsEnum.findByPhenomenonCode(context,
                response.getPhenomenon().getType(),
                isDay,
                response.getPhenomenon().getIntensity(),
                phenomenonHintString);
    }

    public static int getFractionImage(Context context, int key) {
        // Keys outside 0..3 fall back to 3. The image array is chosen by the current theme, and
        // resource 0 is returned when nothing is found.
        key = (key < 0 || 3 < key) ? 3 : key;
        int ar = J.THEME == ThemeEnum.BLUE_THEME.getTheme() ?
                R.array.forecast_fraction_blue :
                (J.THEME == ThemeEnum.WHITE_THEME.getTheme() ?
                        R.array.forecast_fraction_white :
                        R.array.forecast_fraction
                );

        TypedArray typedArray = context.getResources().obtainTypedArray(ar);
        int resId = typedArray.getResourceId(Helper.keyRestrict(typedArray, key), 0);

        typedArray.recycle();
        return resId;
    }

    public static String getFractionHint(Context context, ForecastPhenomenon fPhenomenon) {
        //Дробное значение
        String[] hints = context.getResources().getStringArray(R.array.forecast_phenomenon_fraction);
        String fractionHint = "";
        // Only fractions 1 and 2 have a hint. The "p1" in that hint is replaced with the fog
        // probability, and every other fraction returns an empty string.
        if (fPhenomenon.getFraction() == 1 || fPhenomenon.getFraction() == 2) {
            fractionHint = hints[fPhenomenon.getFraction()].replace("p1", String.valueOf(fPhenomenon.getFogPosibility()));
        }
        return fractionHint;
    }

    public static String getPressureHint(Context context, int key) {
        String msg = "";
        // An out-of-range key returns an empty string and does not clamp to a neighbouring entry.
        // The same rule applies to the humidity, wind-direction and wind-velocity hints below.
        if (key < 0 || 4 < key) return msg;

        String ar[] = context.getResources().getStringArray(R.array.pressure_hints);
        msg = ar[Helper.keyRestrict(ar, key)];

        return msg;
    }

    public static String getHumidityHint(Context context, int key) {
        String msg = "";
        if (key < 0 || 4 < key) return msg;

        String ar[] = context.getResources().getStringArray(R.array.humidity_hints);
        msg = ar[Helper.keyRestrict(ar, key)];

        return msg;
    }

    public static String getWindDirectionHint(Context context, int key) {
        String msg = "";
        if (key < 0 || 8 < key) return msg;

        String ar[] = context.getResources().getStringArray(R.array.wind_direction_hints);
        msg = ar[Helper.keyRestrict(ar, key)];

        return msg;
    }

    public static String getWindDirectionLittleHint(Context context, int key, String source) {
        String msg = "";
        if (key < 0 || 16 < key) return msg;

        // Synop keys are shifted down by one and 0 maps to 16, for example 1→0 and 16→15. Keys
        // from other sources are used as they are.
        if (source.equals("synop")) { //иначе надо преобразовать
            if (key == 0) {
                key = 16;
            } else if (key >= 1 && key <= 16) {
                key--;
            }
        }

        String ar[] = context.getResources().getStringArray(R.array.wind_direction_little_hints);
        msg = ar[Helper.keyRestrict(ar, key)];

        return msg;
    }

    public static String getWindVelocityHint(Context context, int key) {
        String msg = "";
        if (key < 0 || 12 < key) return msg;

        String ar[] = context.getResources().getStringArray(R.array.wind_velocity_hints);
        msg = ar[Helper.keyRestrict(ar, key)];

        return msg;
    }

    public static String getLastArchiveUpdateString(Context context, long dateTime, long last, String source) {
        String stringDate = "";

        // dateTime is in milliseconds and last is in seconds, so the difference is in seconds.
        long sec = dateTime / 1000 - last;
        int dif = (int) sec;
        int minute = dif / 60;
        int hour = dif / 3600;

        // Under one hour the text shows minutes. From 1 to 23 hours it shows hours, rounded up
        // when more than 30 minutes remain; for example, 5400 s gives 1 h 30 min and shows "1
        // hour", while 5460 s gives 1 h 31 min and shows "2 hours". From 24 hours on it shows days
        // rounded to the nearest whole day, so 36 h gives 2 days.
        if (hour < 1 && minute < 60)
            stringDate =
                    minute + " " + Helper.getDeclension(context, minute, R.array.minute_names);
        else if (hour < 24) {
            int h = minute - (hour * 60);
            hour = h > 30 ? hour + 1 : hour;
            stringDate =
                    hour + " " + Helper.getDeclension(context, hour, R.array.hour_names);
        } else {
            float countDay = (float) hour / 24;
            stringDate =
                    Math.round(countDay)
                            + " " + Helper.getDeclension(context, Math.round(countDay), R.array.day_names);
        }
        // Under 60 seconds the "now" text replaces the whole result. getArchiveString checks for
        // this prefix to decide whether to swap the "was" wording.
        return sec < 60 ?
                context.getString(R.string.forecast_table_day_now) + " "
                : stringDate + " " + context.getString(R.string.ago) + " ";
    }

    public static String replaceTemperature(String regex, String wasStr, Double temp, SharedPreferences settings) {
        String result;
        String grad = settings.getString("TEMPERATURE", "c").equals("c") ? " °C" : " °F";
        if (temp > 0) {
            String positiveTemp = "+";
            // replaceFirst treats regex as a pattern. The replacement is built from a number and a
            // unit and contains no "$" or "\", so it goes in as literal text.
            result = wasStr.replaceFirst(regex, positiveTemp + (temp % 1 == 0 ? Integer.toString(temp.intValue()) : temp) + grad);
        } else {
            result = wasStr.replaceFirst(regex, (temp % 1 == 0 ? Integer.toString(temp.intValue()) : temp) + grad);
        }
        return result;
    }

    public static boolean isInvisibleTemperature(ArchiveResponse.ResponseObject archiveFeed) {
        String archiveStr = archiveFeed.getArchive().getArchiveString();
        String fStr = archiveFeed.getfString().getString();
        // The temperature is hidden only when neither string contains a temperature marker. The
        // archive string is checked for "#t," so that "#tw_sea" does not count as a match.
        return !archiveStr.contains("#t,") && !fStr.contains("#t");
    }

    public static SpannableString getArchiveString(Context context, long dateTime, ArchiveResponse.ResponseObject archiveFeed) {
        String wasStr = archiveFeed.getArchive().getArchiveString();
        //Заголовок
        String timeText = WeatherParser.getLastArchiveUpdateString(context, dateTime, archiveFeed.getLast(), archiveFeed.getSource());
        if (timeText.startsWith(context.getString(R.string.forecast_table_day_now))) {
            wasStr = wasStr.replace(context.getString(R.string.was_text), context.getString(R.string.replace_was_text));
        }

        //TEMPERATURE
        String temp;
        String grad;
        String sign;
        double temperature = archiveFeed.getArchive().getTemperature().getTemperature();
        double temperatureSea = archiveFeed.getArchive().getTemperatureSea().getTemperature();
        SharedPreferences settings = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        grad = settings.getString("TEMPERATURE", "c");
        // Whole values print without ".0", so 5.0 gives "5" and 5.5 gives "5.5". Only positive
        // values get a leading "+"; zero prints as "0".
        temp = temperature % 1 == 0 ? Integer.toString((int) temperature) : String.valueOf(temperature);
        if (temperature > 0) {
            sign = "+";
            // The value is placed before "#t" while the marker is kept. The next replaceFirst then
            // changes that same "#t" into either the daily average or the unit sign. "#tw_sea",
            // the sea marker, is not taken for "#t".
            wasStr = wasStr.replaceFirst("#t(?!w_sea)", sign + temp + "#t");
        } else {
            wasStr = wasStr.replaceFirst("#t(?!w_sea)", temp + "#t");
        }
        //подставим данные по суточной температуре
        TemperatureAverage average = archiveFeed.getArchive().getTemperatureAverage();
        if (average != null && average.isContainsData())
            wasStr = wasStr.replaceFirst("#t(?!w_sea)", average.getAverageSubstringForArchive());
        else
            wasStr =
                    grad.equals("c") ?
                            wasStr.replaceFirst("#t(?!w_sea)", " °C")
                            :
                            wasStr.replaceFirst("#t(?!w_sea)", " °F");

        //Температура воды
        wasStr = replaceTemperature("#tw_sea", wasStr, temperatureSea, settings);
        //Облачность
        if (archiveFeed.getArchive().getVerticalV() != null && archiveFeed.getArchive().getVerticalV().getValue() != null) {
            wasStr = wasStr.replaceFirst("#hv", archiveFeed.getArchive().getVerticalV().getValue());
        }

        //Видимость
        if (archiveFeed.getArchive().getHorizontalV() != null) {
            double hv = archiveFeed.getArchive().getHorizontalV().getValue();
            // The unit name is chosen by the visibility value truncated to an int.
            wasStr = wasStr.replaceFirst("#vv", Helper.round(hv, 1)
                    + " "
                    + MeasureEnum.HORIZONTAL_VISIBILITY.getName(context, (int) hv));
        }

        //Состояние поверхности моря
        if (archiveFeed.getArchive().getSSS() != null && archiveFeed.getArchive().getSSS().getValue() != null) {
            wasStr = wasStr.replaceFirst("#sss", archiveFeed.getArchive().getSSS().getValue());
        }

        //Осадки
        if (archiveFeed.getArchive().getPr() != null && archiveFeed.getArchive().getPr().getPr() != null) {
            wasStr = wasStr.replaceFirst("#pr", archiveFeed.getArchive().getPr().getPr());
        }

        //Облачность
        if (archiveFeed.getArchive().getVerticalV() != null && archiveFeed.getArchive().getVerticalV().getValue() != null) {
            wasStr = wasStr.replaceFirst("#hv", archiveFeed.getArchive().getVerticalV().getValue());
        }

        //Скорость ветра
        wasStr = wasStr.replaceFirst("#wv", archiveFeed.getWindVelocity().getWindVelocity()
                + " "
                + MeasureEnum.WIND.getName(context, archiveFeed.getWindVelocity().getWindVelocity()));

        //скорость порывов ветра
        if (archiveFeed.getWindGusts() != null) {
            wasStr = wasStr.replaceFirst("#wg", archiveFeed.getWindGusts().getWindGusts());
        }

        //Убираю лишние запятые
        wasStr = wasStr.replaceFirst("#br", "\n\n");
        // Runs after every substitution: a placeholder whose data is absent leaves an empty field
        // between commas, and this collapses ",," and ", ," into a single comma.
        wasStr = wasStr.replaceAll(",,|,\\s,", ",");
        // A sentence whose last field was dropped ends in ", ."; this turns each into a plain full
        // stop.
        wasStr = wasStr.replaceAll(",\\s\\.", ".");
        wasStr = timeText + wasStr;

        //Делаю уменьшенный шрифт
        SpannableString spanString = new SpannableString(wasStr);
        final String regex = "\n\n";

        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(wasStr);
        while (matcher.find()) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(10, true);
            // The span starts one character past the match, so the first newline keeps normal size
            // and only the second, the blank line, is drawn at 10 dip.
            spanString.setSpan(sizeSpan, matcher.start() + 1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }

    public static SpannableString getEWString(Context context, ArchiveResponse.ResponseObject archiveFeed) {
        String str = archiveFeed.getfString().getString();
        int index;

        //Прогнозируемые данные текущей погоды
        if (archiveFeed.getfString().getFSData() == null || archiveFeed.getfString().getFSData().isEmpty()) {
            // Without forecast data the text is returned unchanged, with no placeholder
            // substitution and no icons.
            return new SpannableString(str);
        }
        for (ArchiveResponse.ResponseObject.FStringData data : archiveFeed.getfString().getFSData()) {
            // Each data entry fills the next "#t" in order, so the entry order must match the
            // order of "#t" markers in the text. Markers without a matching entry are left as they
            // are.
            str = str.replaceFirst("#t", data.getTemperature().get()).replaceFirst("#br", "\n\n");
        }
        //Делаю уменьшенный шрифт
        SpannableString spanString = new SpannableString(str);
        final String regex = "\n\n";

        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(10, true);
            spanString.setSpan(sizeSpan, matcher.start() + 1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //Первая запись ищет метки с начала строки, остальные - с конца
        boolean first = true;
        for (ArchiveResponse.ResponseObject.FStringData data : archiveFeed.getfString().getFSData()) {
            if (first) {
                // The markers "@", "#", "$" and "&" stay in the text; createSpannableImage only
                // covers each one with an icon span, so the string length and the indices stay
                // unchanged between calls.
                index = spanString.toString().indexOf("@");
                int indexHV = spanString.toString().indexOf("#");
                int indexSea = spanString.toString().indexOf("$");
                int indexFog = spanString.toString().indexOf("&");

                ArchiveResponse.ResponseObject.FStringData.FStringHint hint = data.getHint();
                if (index >= 0 && !hint.getDt().equals("")) {
                    spanString = createSpannableImage(spanString, index, hint.getDt(), context);
                }
                if (indexHV >= 0 && !hint.getDw().equals(""))
                    spanString = createSpannableImage(spanString, indexHV, hint.getDw(), context);
                if (indexSea >= 0 && !hint.getDp().equals(""))
                    spanString = createSpannableImage(spanString, indexSea, hint.getDp(), context);
                if (indexFog >= 0 && !hint.getDf().equals(""))
                    spanString = createSpannableImage(spanString, indexFog, hint.getDf(), context);
            } else {
                index = spanString.toString().lastIndexOf("@");
                int indexHV = spanString.toString().lastIndexOf("#");
                int indexSea = spanString.toString().lastIndexOf("$");
                int indexFog = spanString.toString().lastIndexOf("&");
                ArchiveResponse.ResponseObject.FStringData.FStringHint hint = data.getHint();
                if (index >= 0 && !hint.getDt().equals("")) {
                    spanString = createSpannableImage(spanString, index, hint.getDt(), context);
                }
                if (indexHV >= 0 && !hint.getDw().equals(""))
                    spanString = createSpannableImage(spanString, indexHV, hint.getDw(), context);
                if (indexSea >= 0 && !hint.getDp().equals(""))
                    spanString = createSpannableImage(spanString, indexSea, hint.getDp(), context);
                if (indexFog >= 0 && !hint.getDf().equals(""))
                    spanString = createSpannableImage(spanString, indexFog, hint.getDf(), context);
            }
            first = false;
        }
        return spanString;
    }

    /**
     * Covers the one character at index with a warning icon and makes it clickable. The click
     * shows a tooltip with the hint, anchored on the icon's rectangle inside the nearest
     * FrameLayout.
     */
    private static SpannableString createSpannableImage(SpannableString spanString, final int index, final String hint, final Context context) {
        Drawable img = context.getResources().getDrawable(R.drawable.ic_warning);
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        final ImageSpan span = new ImageSpan(img, ImageSpan.ALIGN_BASELINE);
        spanString.setSpan(span, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                final Drawable backgroundDrawable = Helper.getThemeDrawable(context, R.attr.tooltipHintBackgroundColor);
                final int arrowColor = Helper.getThemeColor(context, R.attr.tooltipHintArrowColor);
                final int textColor = Helper.getThemeColor(context, R.attr.tooltipHintTextColor);
                RectF rectF = SimpleTooltipUtils.calculateRectInWindow((TextView) view, context, span);
                FrameLayout container = SimpleTooltipUtils.findFrameLayout(view);
                SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                        .anchorView(container, rectF)
                        .gravity(Gravity.TOP)
                        .arrowColor(arrowColor)
                        .contentView(R.layout.tooltip_custom, R.id.tv_text)
                        .build();

                LinearLayout layoutToBackground = (LinearLayout) tooltip.findViewById(R.id.tooltip);
                layoutToBackground.setBackground(backgroundDrawable);

                TextView tv = (TextView) tooltip.findViewById(R.id.tv_text);
                tv.setText(hint);
                tv.setTextColor(textColor);

                tooltip.show();
            }
        }, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    //Пояснения температуры в зависимости от ощущения человека от погоды
    public static String getTemperatureHint(Context context, int curTemp) {
        String hint;
        String ar[] = context.getResources().getStringArray(R.array.temperature_hints);
        if (curTemp < -60) {
            hint = ar[0];
        } else if (curTemp < -35) {
            hint = ar[1];
        } else if (curTemp <= -25) {
            hint = ar[2];
        } else if (curTemp > 54) {
            hint = ar[6];
        } else if (curTemp > 41) {
            hint = ar[5];
        } else if (curTemp > 32) {
            hint = ar[4];
        } else if (curTemp >= 27) {
            hint = ar[3];
        } else hint = null;
        return hint;
    }
}
