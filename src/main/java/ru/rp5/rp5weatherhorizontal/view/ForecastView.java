package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.Client;
import ru.rp5.rp5weatherhorizontal.client.FractionTypeEnum;
import ru.rp5.rp5weatherhorizontal.client.WeatherParser;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.http.ResponseListener;
import ru.rp5.rp5weatherhorizontal.model.DF;
import ru.rp5.rp5weatherhorizontal.model.FPeriod;
import ru.rp5.rp5weatherhorizontal.model.FPhenomenonHolder;
import ru.rp5.rp5weatherhorizontal.model.ForecastDaysMap;
import ru.rp5.rp5weatherhorizontal.model.ForecastResponse;
import ru.rp5.rp5weatherhorizontal.model.ForecastResponse.Response;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.MeasureEnum;
import ru.rp5.rp5weatherhorizontal.model.ScreenEnum;
import ru.rp5.rp5weatherhorizontal.model.ThemeEnum;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.simpleTooltip.SimpleTooltip;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;
import ru.rp5.rp5weatherhorizontal.utils.ScreenUtils;

/**
 * Horizontal forecast table for one point. It draws a column for each forecast step from the local
 * time onward, then one merged cell per day in the day, sun and moon rows. It builds itself in
 * onDataReceived once Client delivers the response.
 */
public class ForecastView extends FrameLayout implements ResponseListener<ForecastResponse> {

    private Context context;

    private ForecastDaysMap daysMap = new ForecastDaysMap();

    private ObservableHScrollView forecastScrollView;

    private int pointId;

    private String dayToScroll;

    private final Integer ID_FOR_FIRST_COLUMN_TO_GRAB_WIDTH = 123;

    Integer paddingToLeftBorder;

    public ForecastView(Context context) {
        super(context);
        this.context = context;
    }

    public ForecastView(Context context, int pointId, String byDay, String dayToScroll) {
        super(context);

        this.context = context;
        this.pointId = pointId;
        this.dayToScroll = dayToScroll;

        paddingToLeftBorder = (int) Helper.convertDpToPixel(10, context);

        validateForAllWeatherData(byDay);

        // Data arrives through onDataReceived, and the view stays empty until then.
        new Client<>(context, pointId, ForecastResponse.class, byDay, this);
    }

    /**
     * Shows a toast when the local database already holds old data for this point and mode.
     */
    private void validateForAllWeatherData(String byDay) {
        FeedReaderDbHelper dbHelper = FeedReaderDbHelper.getInstance(context);
        boolean isContainingOldData = dbHelper.isContainingOldData(pointId, byDay);
        if (isContainingOldData)
            ScreenUtils.createToast(context, this, context.getString(R.string.forecast_old_data_detected));
    }

    @Override
    public void errorListener() {

    }

    @Override
    public void onDataReceived(ForecastResponse forecastResponse) {
        long timeStart = System.currentTimeMillis();

        ContextThemeWrapper ctw = new ContextThemeWrapper(context, J.THEME);

        View rootView = inflate(new ContextThemeWrapper(context, J.THEME), R.layout.fragment_forecast, this);

        forecastScrollView = rootView.findViewById(R.id.forecastScrollView);
        forecastScrollView.linkData(daysMap);

        TableRow daysRow = rootView.findViewById(R.id.days);
        TableRow timeStepRow = rootView.findViewById(R.id.timeStep);
        TableRow cloudCoverRow = rootView.findViewById(R.id.cloudCover);
        TableRow phenomenonRow = rootView.findViewById(R.id.phenomenon);
        TableRow fractionRow = rootView.findViewById(R.id.fraction);
        TableRow temperatureRow = rootView.findViewById(R.id.temperature);
        TableRow feeltemperatureRow = rootView.findViewById(R.id.feeltemperature);
        TableRow pressureRow = rootView.findViewById(R.id.pressure);
        TableRow windRow = rootView.findViewById(R.id.wind);
        TableRow windVelocityRow = rootView.findViewById(R.id.windVelocity);
        TableRow windGustsRow = rootView.findViewById(R.id.windGusts);
        TableRow windDirectionRow = rootView.findViewById(R.id.windDirection);
        TableRow humidityRow = rootView.findViewById(R.id.humidity);
        TableRow sunRow = rootView.findViewById(R.id.sun);
        TableRow moonRow = rootView.findViewById(R.id.moon);
        TableRow moonPhaseRow = rootView.findViewById(R.id.phase);

        findViewById(R.id.manualRefreshArea).setOnClickListener(v -> {
            // The refresh spinner shows at once, and the refresh itself starts one second later.
            ScreenApp.mSwipeRefreshLayout.post(() -> {
                ScreenApp.mSwipeRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(() -> ScreenApp.instance.onRefresh(), 1000);
            });
        });

        long localTimeGmt = Helper.getLocalTime(context, pointId);

        // The first call adds the title column before any forecast cell, so it becomes the first
        // child of each row.
        drawTitles(rootView, ctw, false);

        // Keyed by the day number from DF.DIM. The value is that day's column count, which later
        // becomes the span of the day's merged cells. Iteration order of this map sets the order
        // of the day cells.
        LinkedTreeMap<Integer, Integer> map = new LinkedTreeMap <>();
        // Keeps the last response seen for each day. Sun, moon and title cells read from it.
        TreeMap<Integer, Response> todayResponseMap = new TreeMap<>();
        int columnsCount = 1;

        AtomicBoolean isNeedToHideGusts = new AtomicBoolean(true);
        int rowsHidedNum = 0;

        rowsHidedNum = isNeedToShowRows(localTimeGmt, forecastResponse, isNeedToHideGusts, rowsHidedNum, windGustsRow, fractionRow, feeltemperatureRow);

        int difIndex = 0;
        int countPhenomenonRow = 0;

        int prevDay = 0;
        ListIterator<Response> it = forecastResponse.getResponse().listIterator();
        while (it.hasNext()) {

            Response response = it.next();
            // Shadow row index, one lower unless the time step cell got a background
            int rowsHidedNumCurr = rowsHidedNum;
            rowsHidedNumCurr--;

            if (localTimeGmt > response.getGmt()) continue;
            countPhenomenonRow++;

            // The day number is parsed from the formatted date. prevDay starts at 0 so the first
            // step always begins a new day.
            Integer currentDay = Integer.parseInt(DF.DIM.get(context).format(response.getGmt() * 1000L));
            if (prevDay != currentDay) {
                columnsCount = 1;
            } else {
                currentDay = prevDay;
            }
            // Removing before putting updates the count and the response for a day already seen.
            // The entry stays under the same day key.
            if (map.containsKey(currentDay)) {
                map.remove(currentDay);
                todayResponseMap.remove(currentDay);
            }
            map.put(currentDay, columnsCount);
            todayResponseMap.put(currentDay, response);
            TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = (int)Helper.convertDpToPixel(48, context);
            // A single-column day at the very end is widened to fit the bold "tomorrow" label. Its
            // width is the measured text plus padding on both sides, replacing the 48 dp default.
            if ((!it.hasNext()) && columnsCount == 1) {
                Paint paint = new Paint();
                paint.setTextSize(18.0f);
                paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

                String dayLabel = context.getString(R.string.forecast_table_day_tomorrow);

                float widthPT = paint.measureText(dayLabel, 0, dayLabel.length());
                int paddingRight = (int) Helper.convertDpToPixel(4, context);
                params.width = (int) Helper.convertDpToPixel(widthPT + paddingRight*2, context);

            } else if (countPhenomenonRow == 1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(response.getGmt() * 1000));

                int day1 = calendar.get(Calendar.DAY_OF_WEEK);
                // Peeks at the following step to see if the first column and the next one fall on
                // different weekdays. The previous() call below moves the cursor back, so the main
                // loop still visits that step. This assumes at least one later step exists; the
                // branch above already took the case where none is left.
                Response nextResponse = it.next();
                calendar.setTime(new Date(nextResponse.getGmt() * 1000));
                int day2 = calendar.get(Calendar.DAY_OF_WEEK);
                if (day1 != day2) {
                    Paint paint = new Paint();
                    paint.setTextSize(18.0f);
                    paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

                    String dayLabel = context.getString(R.string.forecast_table_day_today);

                    float widthPT = paint.measureText(dayLabel, 0, dayLabel.length());
                    int paddingRight = (int) Helper.convertDpToPixel(4, context);
                    params.width = (int) Helper.convertDpToPixel(widthPT + paddingRight * 2, context);
                }
                // Without this the peeked response would be skipped as a column.
                it.previous();
            }
            // Sunrise 462 marks a polar day (see the sun row below), so it counts as daytime at
            // every hour.
            boolean isDay = response.getGmt() >= response.getSunrise()
                    && response.getGmt() < response.getSunset()
                    || response.getSunrise() == 462L;
            // True for the first column of each day except the very first day, which gets no left
            // border.
            boolean isDayFirst = difIndex != 0 && columnsCount == 1;



            TextView localTimeGmtView = new TextView(ctw);
            TextViewCompat.setTextAppearance(localTimeGmtView, R.style.forecastPrimaryFont);
            localTimeGmtView.setLayoutParams(params);
            localTimeGmtView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            // While difIndex differs from the number of days seen, the cell takes an id from
            // J.forecastIds and its shading comes from timeStep. Otherwise it is shaded directly,
            // without timeStep's day-border variants.
            if (difIndex != map.size()) {
                localTimeGmtView.setId(J.forecastIds[difIndex]);
                localTimeGmtView = (TextView) timeStep(localTimeGmtView, isDay, isDayFirst, rowsHidedNum, rowsHidedNum);
                // After this, rowsHidedNumCurr equals rowsHidedNum, so the rows below pass
                // rowsHidedNum + k. In the branch with no background it stays one lower, and their
                // row indices shift down by one.
                rowsHidedNumCurr = rowsHidedNum;
            } else {
                if (isDay) {
                    if (J.THEME != R.style.WhiteTheme
                            && J.THEME != R.style.PhotoTheme) {
                        localTimeGmtView.setBackground(getTimestepShadow(rowsHidedNum, rowsHidedNum, false));
                        rowsHidedNumCurr = rowsHidedNum;
                    }
                } else {
                    if (J.THEME == R.style.WhiteTheme
                            && J.THEME != R.style.PhotoTheme) {
                        localTimeGmtView.setBackground(getTimestepShadow(rowsHidedNum, rowsHidedNum, false));
                        rowsHidedNumCurr = rowsHidedNum;
                    }
                }
            }
            if (isDay) TextViewCompat.setTextAppearance(localTimeGmtView, R.style.sansRegular);
            // Times are shown as hours only. Example: "09:00" becomes "09".
            localTimeGmtView.setText(response.getGmtString().replace(":00", ""));
            timeStepRow.addView(localTimeGmtView);

            ImageView cloudCoverImg = new ImageView(context);
            cloudCoverImg.setLayoutParams(params);

            // Each following row passes rowsHidedNumCurr plus its own offset. With startRowNum =
            // rowsHidedNum, getTimestepShadow then returns no shadow for indices below the number
            // of hidden rows.
            cloudCoverImg = (ImageView) timeStep(cloudCoverImg, isDay, isDayFirst, rowsHidedNumCurr + 1, rowsHidedNum);

            if (isDay) cloudCoverImg.setImageResource(WeatherParser.getCloudCoverImageForecast(context, response.getCloudCover().getPct(), true));
            else cloudCoverImg.setImageResource(WeatherParser.getCloudCoverImageForecast(context, response.getCloudCover().getPct(), false));

            // The part of the hint before "(" is set in the main font. The rest keeps the
            // tooltip's default face.
            CharSequence cloudCoverHint = setStringPartAsRegular(response.getCloudCoverHint().getCloudCoverHint(), "(");
            cloudCoverImg.setOnClickListener(getClickListenerHint(cloudCoverHint));
            cloudCoverRow.addView(cloudCoverImg);

            View phenomenonLayout = getPhenomenonView(response, it, params, isDay, isDayFirst, rowsHidedNumCurr + 2, rowsHidedNum, countPhenomenonRow);
            phenomenonRow.addView(phenomenonLayout);

            View fractionLayout = getFractionView(response, params, isDay, isDayFirst, rowsHidedNumCurr + 3, rowsHidedNum);
            fractionRow.addView(fractionLayout);

            TextView temperatureView = new TextView(ctw);
            getTemperatureColor(temperatureView, (int)response.getTemperature().getC());

            CharSequence temperatureHint = WeatherParser.getTemperatureHint(context, (int)response.getTemperature().getC());
            if (temperatureHint != null) {
                temperatureView.setOnClickListener(getClickListenerHint(temperatureHint));
            }

            temperatureView.setLayoutParams(params);
            temperatureView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            temperatureView.setTypeface(temperatureView.getTypeface(), Typeface.BOLD);

            temperatureView = (TextView) timeStep(temperatureView, isDay, isDayFirst, rowsHidedNumCurr + 4, rowsHidedNum);

            int temperatureValue = (int)response.getTemperature().getTemperature();
            String temperatureStr = String.valueOf(temperatureValue);
            // Only positive values get a "+" sign. Zero and negative values print as they are.
            if (temperatureValue > 0) {
                temperatureStr = "+" + temperatureStr;
            }
            temperatureView.setText(temperatureStr);
            temperatureRow.addView(temperatureView);

            TextView feeltemperatureView = new TextView(ctw);
            getTemperatureColor(feeltemperatureView, (int)response.getFeelTemperature().getC());

            feeltemperatureView.setLayoutParams(params);
            feeltemperatureView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            CharSequence feelTemperatureHint = WeatherParser.getTemperatureHint(context, (int)response.getFeelTemperature().getC());
            if (feelTemperatureHint != null) {
                feeltemperatureView.setOnClickListener(getClickListenerHint(feelTemperatureHint));
            }
            TextViewCompat.setTextAppearance(feeltemperatureView, R.style.sansLight);
            feeltemperatureView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            feeltemperatureView = (TextView) timeStep(feeltemperatureView, isDay, isDayFirst, rowsHidedNumCurr + 5, rowsHidedNum);

            int feeltemperatureValue = (int)response.getFeelTemperature().getTemperature();
            String feeltemperatureStr = String.valueOf(feeltemperatureValue);
            if (feeltemperatureValue > 0) {
                feeltemperatureStr = "+" + feeltemperatureStr;
            }

            // The feel temperature is printed only when it differs from the actual temperature.
            // Otherwise the cell is empty and its tap shows a fixed explanation.
            if (feeltemperatureValue != temperatureValue) {
                feeltemperatureView.setText(feeltemperatureStr);
            } else {
                feeltemperatureView.setOnClickListener(getClickListenerHint(context.getString(R.string.feel_string)));
            }
            feeltemperatureRow.addView(feeltemperatureView);

            TextView pressureView = new TextView(ctw);
            getPressureColor(pressureView, response.getPressureHint());

            pressureView.setLayoutParams(params);
            pressureView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            pressureView = (TextView) timeStep(pressureView, isDay, isDayFirst, rowsHidedNumCurr + 6, rowsHidedNum);

            pressureView.setOnClickListener(getClickListenerHint(WeatherParser.getPressureHint(context, response.getPressureHint())));

            pressureView.setText(String.valueOf(response.getPressure().getPressure()));
            // Inches of mercury keep their fraction. All other pressure units are rounded to whole
            // numbers.
            if (!MeasureEnum.PRESSURE.getPreferenceValue().equals("inhg"))
                pressureView.setText(String.valueOf(Math.round(response.getPressure().getPressure())));
            pressureRow.addView(pressureView);

            TextView windView = new TextView(ctw);
            TextViewCompat.setTextAppearance(windView, R.style.forecastPrimaryFont);
            windView.setLayoutParams(params);
            windView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            windView = (TextView) timeStep(windView, isDay, isDayFirst, rowsHidedNumCurr+7, rowsHidedNum);

            windRow.addView(windView);

            LinearLayout windVelocityFullLayout = new LinearLayout(context);
            windVelocityFullLayout.setLayoutParams(params);

            windVelocityFullLayout = (LinearLayout) timeStep(windVelocityFullLayout, isDay,  isDayFirst, rowsHidedNumCurr+8, rowsHidedNum);

            TextView windVelocityView = new TextView(ctw);
            getWindColor(windVelocityView, response.getWindVelocity().getMs());
            windVelocityView.setLayoutParams(params);
            windVelocityView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            if (response.getGmtString().equals("12:00")) {
                Helper.l("getWindVelocity " + response.getWindVelocity().getMs());
                Helper.l("getWindGusts" + response.getWindGusts().getMs());
            }

            CharSequence windVelocityHint = WeatherParser.getWindVelocityHint(context, response.getWindVelocityHint());
            //  Штиль
            if (response.getWindVelocity().getMs() == 0 && response.getWindGusts().getMs() > 2)
                windVelocityHint = context.getResources()
                        .getString(R.string.no_wind_with_gusts)
                        .replace("#measure", response.getWindGusts().getMs() + " " + MeasureEnum.WIND.getName(context, response.getWindGusts().getMs()));

            // A positive hint level adds the speed in the selected unit. Gusts are added only when
            // wind is non-zero and gusts exceed it by more than 2 m/s.
            if (response.getWindVelocityHint() > 0) {
                windVelocityHint = windVelocityHint + " (" + response.getWindVelocity().getWindVelocity() + " " + MeasureEnum.WIND.getName(context, response.getWindVelocity().getWindVelocity()) + ")";

                if (response.getWindVelocity().getMs() > 0 && response.getWindGusts().getMs() - response.getWindVelocity().getMs() > 2) {
                    windVelocityHint = windVelocityHint
                            + context.getResources().getString(R.string.gusts_hint)
                            + response.getWindGusts().getWindVelocity() + " " + MeasureEnum.WIND.getName(context, response.getWindGusts().getWindVelocity());
                }
            }

            windVelocityView.setOnClickListener(getClickListenerHint(windVelocityHint));
            windVelocityView.setText(String.valueOf(response.getWindVelocity().getWindVelocity()));

            windVelocityFullLayout.addView(windVelocityView);
            windVelocityRow.addView(windVelocityFullLayout);

            LinearLayout windGustsFullLayout = new LinearLayout(context);

            windGustsFullLayout.setLayoutParams(params);

            windGustsFullLayout = (LinearLayout) timeStep(windGustsFullLayout, isDay,  isDayFirst, rowsHidedNumCurr+9, rowsHidedNum);

            TextView windGustsView = new TextView(ctw);

            windGustsView.setLayoutParams(params);
            windGustsView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            // Gust values are filled in only when the gusts row is visible, that is, when some
            // gust exceeds 2 m/s.
            if (!isNeedToHideGusts.get()){

                getWindColor(windGustsView, response.getWindGusts().getMs());

                if (response.getWindGusts().getMs() > 2){
                    windGustsView.setText(String.valueOf(response.getWindGusts().getWindVelocity()));
                }

                if (response.getWindGusts().getMs() == 0 && response.getWindVelocity().getMs() == 0) {
                    windGustsView.setText("");
                } else if (response.getWindGusts().getMs() - response.getWindVelocity().getMs() < 3 ){
                    Helper.l(response.getGmtString() + "  " + response.getWindGusts().getMs());
                    String prefVal = MeasureEnum.WIND.getPreferenceValue();
                    int value = 3;
                    if ("kmh".equals(prefVal)) value = 11;
                    else if ("mph".equals(prefVal)) value = 7;
                    else if ("knots".equals(prefVal)) value = 6;
                    else if ("bft".equals(prefVal)) value = 2;
                    windGustsView.setOnClickListener(getClickListenerHint(
                            context.getResources().getString(R.string.no_gusts)
                                    .replace("#measure", value + " " + MeasureEnum.WIND.getName(context, value))));
                    windGustsView.setText("");
                }

                // A gust value of -1 means no data. It comes last so it overrides both the number
                // and the blank set above.
                if (response.getWindGusts().getMs() == -1) {
                    windGustsView.setText("-");
                    windGustsView.setOnClickListener(getClickListenerHint(context.getResources().getString(R.string.null_gusts)));
                }
            }

            windGustsFullLayout.addView(windGustsView);
            windGustsRow.addView(windGustsFullLayout);

            TextView windDirectionView = new TextView(ctw);
            TextViewCompat.setTextAppearance(windDirectionView, R.style.forecastPrimaryFont);
            windDirectionView.setLayoutParams(params);
            windDirectionView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            windDirectionView = (TextView) timeStep(windDirectionView, isDay, isDayFirst, rowsHidedNumCurr+10, rowsHidedNum);

            windDirectionView.setOnClickListener(getClickListenerHint(WeatherParser.getWindDirectionHint(context, response.getWindDirectionHint())));
            windDirectionView.setText(WeatherParser.getWindDirectionText(context, response.getWindDirection()));
            windDirectionRow.addView(windDirectionView);

            TextView humidityView = new TextView(ctw);
            getHumidityColor(humidityView, response.getHumidityHint());

            humidityView.setLayoutParams(params);
            humidityView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            humidityView = (TextView) timeStep(humidityView, isDay, isDayFirst, rowsHidedNumCurr+11, rowsHidedNum);

            humidityView.setOnClickListener(getClickListenerHint(WeatherParser.getHumidityHint(context, response.getHumidityHint())));

            humidityView.setText(String.valueOf(response.getHumidity()));
            humidityRow.addView(humidityView);

            prevDay = currentDay;
            columnsCount++;
            // difIndex grows with each column until it catches up with the day count, and then
            // stays level with it.
            if (difIndex != map.size()) {
                difIndex++;
            }
        }

        int rowsDays = 0;

        AtomicBoolean isOneDay = new AtomicBoolean(false);

        daysMap.clear();

        // Second pass: one merged cell per day in the day, sun, moon and moon-phase rows, each
        // spanning that day's column count.
        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            Response response = todayResponseMap.get(e.getKey());

            TableRow.LayoutParams paramsRows = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            paramsRows.gravity = Gravity.START;
            paramsRows.span = e.getValue();

            boolean isRightIndex = rowsDays == 0;

            daysRow.addView(getDayTitle(ctw, response, rowsDays, localTimeGmt, e, isOneDay, isRightIndex, rowsDays == map.size() - 1));

            // Sized as 48 dp per column, matching the width of the step cells.
            TableRow.LayoutParams paramsSun = new TableRow.LayoutParams((int) Helper.convertDpToPixel(48 * e.getValue(), context),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            paramsSun.span = e.getValue();

            TableRow.LayoutParams paramsCell1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            paramsCell1.weight = 1;
            paramsCell1.rightMargin = (int) Helper.convertDpToPixel(3, context);
            paramsCell1.leftMargin = (int) Helper.convertDpToPixel(3, context);

            LinearLayout sunLinearLayout = new LinearLayout(context);
            sunLinearLayout.setLayoutParams(paramsSun);

            // Every day after the first gets a left border, which separates days visually.
            if (rowsDays > 0)
                sunLinearLayout.setBackground(Helper.getThemeDrawable(context, R.attr.layLeftBorder));

            TextView textPolar = new TextView(ctw);
            textPolar.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            textPolar.setLayoutParams(paramsCell1);
            TextViewCompat.setTextAppearance(textPolar, R.style.forecastPrimaryFont);
            String[] POLAR_HINTS = context.getResources().getStringArray(R.array.polar);
            // Sunrise 462 or 463 with sunset -1 marks a polar day or night
            if (response.getSunrise() == 462L && response.getSunset() == -1) {
                textPolar.setText(POLAR_HINTS[0]);
                if (e.getValue() > 1) {
                    sunLinearLayout.addView(textPolar);
                }
            } else if (response.getSunrise() == 463L && response.getSunset() == -1) {
                textPolar.setText(POLAR_HINTS[1]);
                if (e.getValue() > 1) {
                    sunLinearLayout.addView(textPolar);
                }
            } else {
                TextView sunrise = new TextView(ctw);
                sunrise.setWidth((int) Helper.convertDpToPixel(48, context));
                sunrise.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                sunrise.setLayoutParams(paramsCell1);
                TextViewCompat.setTextAppearance(sunrise, R.style.forecastPrimaryFont);

                sunrise.setText(String.valueOf(DF.HAM.get(context).format(response.getSunrise() * 1000L)));

                if (!it.hasNext() || rowsDays == 0) {
                    if (e.getValue() == 1) {
                        sunrise.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    }
                }
                // A one-column day has room for one time. The first day shows only sunset, later
                // days only sunrise. Days with more columns show both.
                if (e.getValue() > 1 || (rowsDays > 0 && e.getValue() == 1)) {
                    sunLinearLayout.addView(sunrise);
                }

                TextView sunset = new TextView(ctw);
                sunset.setWidth((int) Helper.convertDpToPixel(48, context));
                sunset.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                sunset.setLayoutParams(paramsCell1);
                TextViewCompat.setTextAppearance(sunset, R.style.forecastSubFont);

                sunset.setText(String.valueOf(DF.HAM.get(context).format(response.getSunset() * 1000L)));

                if (!it.hasNext() || rowsDays == 0) {
                    if (e.getValue() == 1) {
                        sunset.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    }
                }
                if (e.getValue() > 1 || (rowsDays == 0 && e.getValue() == 1)) {
                    sunLinearLayout.addView(sunset);
                }
            }

            sunRow.addView(sunLinearLayout);

            String MOON_HINTS[] = context.getResources().getStringArray(R.array.moon_hints);

            LinearLayout moonLinearLayout = new LinearLayout(context);

            moonLinearLayout.setLayoutParams(paramsSun);

            if (rowsDays > 0)
                moonLinearLayout.setBackground(Helper.getThemeDrawable(context, R.attr.layLeftBorder));

            LinearLayout moonriseLinearLayout = new LinearLayout(ctw);
            moonriseLinearLayout.setLayoutParams(paramsCell1);

            moonriseLinearLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            TextView moonrise = new TextView(ctw);

            TextViewCompat.setTextAppearance(moonrise, R.style.forecastPrimaryFont);

            moonrise.setText(response.getMoonrise());

            // "-" means no moonrise that day, and tapping explains it.
            if (response.getMoonrise().equals("-"))
                moonrise.setOnClickListener(getClickListenerHint(MOON_HINTS[0]));
            moonriseLinearLayout.addView(moonrise);

            if (!it.hasNext() || rowsDays == 0) {
                if (e.getValue() == 1) {
                    moonriseLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                }
            }
            // The same one-column rule as for the sun: moonset on the first day, moonrise on later
            // days.
            if (e.getValue() > 1 || (rowsDays > 0 && e.getValue() == 1)) {
                moonLinearLayout.addView(moonriseLinearLayout);
            }

            LinearLayout moonsetLinearLayout = new LinearLayout(ctw);
            moonsetLinearLayout.setLayoutParams(paramsCell1);

            moonsetLinearLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            TextView moonset = new TextView(ctw);

            TextViewCompat.setTextAppearance(moonset, R.style.forecastSubFont);

            moonset.setText(response.getMoonset());
            if (response.getMoonset().equals("-")) moonset.setOnClickListener(getClickListenerHint(MOON_HINTS[1]));

            moonsetLinearLayout.addView(moonset);

            if (!it.hasNext() || rowsDays == 0) {
                if (e.getValue() == 1) {
                    moonsetLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                }
            }
            if (e.getValue() > 1 || (rowsDays == 0 && e.getValue() == 1)) {
                moonLinearLayout.addView(moonsetLinearLayout);
            }

            moonRow.addView(moonLinearLayout);

            LinearLayout moonPhaseLinearLayout = new LinearLayout(context);
            moonPhaseLinearLayout.setLayoutParams(paramsSun);

            if (rowsDays > 0)
                moonPhaseLinearLayout.setBackground(Helper.getThemeDrawable(context, R.attr.layLeftBorder));

            ImageView moonPhaseImg = new ImageView(context);

            moonPhaseImg.setLayoutParams(paramsRows);
            moonPhaseImg.setImageResource(WeatherParser.getMoonPhaseImage(context, response.getMoonPhase()));
            moonPhaseImg.setLayoutParams(paramsCell1);
            moonPhaseImg.setOnClickListener(getClickListenerHint(response.getMoonPhaseHint(), "Moon", true));

            moonPhaseLinearLayout.addView(moonPhaseImg);
            moonPhaseRow.addView(moonPhaseLinearLayout);
            rowsDays++;
        }

        // The first layout pass sets the width of the local-time labels to match the precipitation
        // title cell (id 123), so both header columns line up. The listener removes itself even if
        // a lookup fails, so it runs once. Scrolling to dayToScroll is posted afterwards, once the
        // table has been measured.
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                try {
                                    TextView firstColumn = rootView.findViewById(ID_FOR_FIRST_COLUMN_TO_GRAB_WIDTH);
                                    TextView localTimeTvLeft = rootView.findViewById(R.id.fLocalTimeLeft);
                                    TextView localTimeTvRight = rootView.findViewById(R.id.fLocalTimeRight);
                                    if (firstColumn != null && localTimeTvLeft != null && localTimeTvRight != null) {
                                        localTimeTvLeft.setWidth(firstColumn.getWidth());
                                        localTimeTvRight.setWidth(firstColumn.getWidth());
                                    }
                                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } catch (NullPointerException npe) {
                                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                forecastScrollView.postDelayed(() -> forecastScrollView.scroll(dayToScroll), 0L);
                            }
                        });
        // The second call adds the title column after all cells. The row titles then appear at
        // both ends of the table, left-aligned on this side.
        drawTitles(rootView, ctw, true);
        Log.d("----FORECAST PARSE: ", System.currentTimeMillis() - timeStart + " ms");
    }

    /**
     * Decides which optional rows to hide, looking only at steps at or after localTimeGmt. It
     * returns rowsHidedNum plus one for each row hidden, so 0 to 3 more. isNeedToHideGusts is an
     * out flag. It stays true only when no gust exceeds 2 m/s, and in that case the gusts row is
     * hidden.
     */
    private int isNeedToShowRows(long localTimeGmt, ForecastResponse forecastResponse, AtomicBoolean isNeedToHideGusts, int rowsHidedNum, TableRow windGustsRow, TableRow fractionRow, TableRow feltTemperatureRow) {
        boolean fog = true;
        boolean feelTemp = true;
        for (Response r : forecastResponse.getResponse()) {
            if (localTimeGmt > r.getGmt()) continue;
            if (r.getWindGusts().getMs() > 2) isNeedToHideGusts.set(false);
            // The fraction row stays visible if any step has a non-zero fog value.
            if (r.getPhenomenon().getFogPosibility() != null && r.getPhenomenon().getFogPosibility() != 0) fog = false;
            // The feel-temperature row is hidden when it matches the temperature at every step,
            // compared after truncation to int.
            if ((int)r.getFeelTemperature().getTemperature() != (int)r.getTemperature().getTemperature()) feelTemp = false;
        }
        if (isNeedToHideGusts.get()) {
            rowsHidedNum = rowsHidedNum + 1;
            windGustsRow.setVisibility(View.GONE);
        }
        if (fog) {
            rowsHidedNum = rowsHidedNum + 1;
            fractionRow.setVisibility(View.GONE);
        }
        if (feelTemp) {
            rowsHidedNum = rowsHidedNum + 1;
            feltTemperatureRow.setVisibility(View.GONE);
        }
        return rowsHidedNum;
    }

    @NonNull
    private TextView getDayTitle(ContextThemeWrapper ctw, Response response, int rowsDays, long localTimeGmt, Map.Entry<Integer, Integer> e, AtomicBoolean isOneDay, boolean isRightIndex, boolean isEndX) {
        TextView dayTextView = new TextView(ctw);
        dayTextView.setTag("sticky");
        dayTextView.setBackgroundColor(Helper.getThemeColor(context, R.attr.primaryBackgroundColor));
        dayTextView.setMaxLines(1);
        dayTextView.setEllipsize(TextUtils.TruncateAt.END);
        dayTextView.setPadding(paddingToLeftBorder, 0, paddingToLeftBorder, 0);

        Date date = new Date(response.getGmt() * 1000);

        Calendar dayCal = Calendar.getInstance();
        dayCal.setTime(date);
        int day = dayCal.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            TextViewCompat.setTextAppearance(dayTextView, R.style.fontMain_FDayOffTitle);
        } else {
            TextViewCompat.setTextAppearance(dayTextView, R.style.fontMain_FWorkingDayTitle);
        }

        if (rowsDays != 0)
            dayTextView.setBackground(Helper.getThemeDrawable(context, R.attr.layLeftBorder));

        Calendar localCal = Calendar.getInstance();
        localCal.setTime(new Date(1000 * localTimeGmt));

        // Day names are requested in another form for days wider than 3 columns and for the last
        // day.
        boolean fullName = e.getValue() > 3 || isEndX;
        String currentDayWeek = Helper.getDayOfWeek(day, context, -1, fullName);
        DF dayF = DF.DAM;
        if (Helper.getStingLocale(context).equals("en")) dayF = DF.DEM;
        String dateStr = dayF.get(context).format(date);
        if (rowsDays == 0 && localCal.get(Calendar.DAY_OF_WEEK) == day) {
            dayTextView.setText(context.getString(R.string.forecast_table_day_today) + ", " + currentDayWeek + ", " + dateStr);
        } else if (rowsDays == 1 & !isOneDay.get() || rowsDays == 0 && localCal.get(Calendar.DAY_OF_WEEK) != day) {
            String tempDayWeek = currentDayWeek;
            if (PreferenceUtil.getInstance(context).getLastViewedScreen() == ScreenEnum.SIX_DAYS_FORECAST_SCREEN)
                tempDayWeek = Helper.getDayOfWeek(day, context, -1, false);
            dayTextView.setText(context.getString(R.string.forecast_table_day_tomorrow) + ", " + tempDayWeek + ", " + dateStr);
            isOneDay.set(true);
        } else {
            // Assumes a non-empty weekday name.
            String currentDayWeekCap = currentDayWeek.substring(0, 1).toUpperCase() + currentDayWeek.substring(1);
            dayTextView.setText(currentDayWeekCap + ", " + dateStr);
        }

        TableRow.LayoutParams paramsText = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsText.gravity = Gravity.START;
        // The first and last headers span one extra column, which covers the title column at that
        // end.
        paramsText.span = isRightIndex || isEndX ? 1 + e.getValue() : e.getValue();
        dayTextView.setLayoutParams(paramsText);

        // Keyed by the formatted date. The scroll view uses this map to find and scroll to a day's
        // header.
        daysMap.put(dateStr, dayTextView);
        return dayTextView;
    }

    /**
     * Draws the precipitation icon. A non-zero fog value is printed as a number over it, in a
     * larger themed color for freezing fog.
     */
    private View getFractionView(Response response, TableRow.LayoutParams params, boolean isDay, boolean isDayFirst, int rowNum, int startRowNum) {

        ImageView fractionView = new ImageView(context);
        fractionView.setId(111);
        fractionView.setLayoutParams(params);
        fractionView.setImageResource(WeatherParser.getFractionImage(context, response.getPhenomenon().getFraction()));
        fractionView = (ImageView) timeStep(fractionView, isDay, isDayFirst, rowNum, startRowNum);

        String fractionHint = WeatherParser.getFractionHint(context, response.getPhenomenon());
        if (!fractionHint.isEmpty()) {
            fractionView.setOnClickListener(getClickListenerHint(fractionHint));
        }

        Integer fog =response.getPhenomenon().getFogPosibility();

        RelativeLayout fractionLayout = new RelativeLayout(context);
        fractionLayout.setLayoutParams(params);
        fractionLayout.addView(fractionView);
        if (fog != null && fog != 0) {
            TextView fogTv = new TextView(context);
            fogTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            if (FractionTypeEnum.FREEZING_FOG.getFractionCode().equals(response.getPhenomenon().getFraction())) {
                fogTv.setTextSize(16);
                fogTv.setTextColor(Helper.getThemeColor(context, R.attr.forecastFractionTextColor));
            } else {
                fogTv.setTextSize(15);
                if (J.THEME == R.style.WhiteTheme)
                    fogTv.setTextColor(Color.BLACK);
                else fogTv.setTextColor(Color.WHITE);
            }

            fogTv.setTypeface(Typeface.create(context.getResources().getString(R.string.mainFontLight), Typeface.NORMAL));
            fogTv.setText(String.valueOf(fog));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT, fractionView.getId());
            fogTv.getLayoutParams();
            fractionLayout.addView(fogTv, params1);
        }
        return fractionLayout;
    }

    /**
     * Builds a two-half cell: the left half holds the current step's phenomenon, and the right
     * half the next step's. The last column has only the left half.
     */
    private View getPhenomenonView(Response response, ListIterator<Response> itDays, TableRow.LayoutParams paramsCell, boolean isDay, boolean isDayFirst, int rowNum, int startRowNum, int countPhenomenonRow) {

        boolean isForNextResponse = false;

        FPeriod fPeriod = getPeriodForHint(itDays, response);
        long begin = (response.getGmt() - (fPeriod.getDelta()));
        long until = response.getGmt();
        FPhenomenonHolder fPhenomenonHolder = WeatherParser.getForecastPhenomenon(context, fPeriod, begin, until, response, isForNextResponse);
        LinearLayout phenomenonRowLayout = new LinearLayout(context);

        phenomenonRowLayout.setLayoutParams(paramsCell);

        phenomenonRowLayout = (LinearLayout) timeStep(phenomenonRowLayout, isDay, isDayFirst, rowNum, startRowNum);

        TableRow.LayoutParams params3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params3.weight = 1;

        LinearLayout firstPhenomenon = new LinearLayout(context);
        firstPhenomenon.setLayoutParams(params3);
        ImageView firstPhenomenonImage = new ImageView(context);
        firstPhenomenonImage.setImageResource(fPhenomenonHolder.image);
        firstPhenomenonImage.setAdjustViewBounds(true);
        firstPhenomenon.addView(firstPhenomenonImage);

        String key = fPhenomenonHolder.hint;
        String fractionHint = WeatherParser.getFractionHint(context, response.getPhenomenon());
        // With no phenomenon type and no precipitation hint, the tooltip says there are no
        // phenomena.
        if (response.getPhenomenon().getType().isEmpty() && fractionHint.equals("")) {
            key = context.getString(R.string.forecast_no_phenomenons);
        }
        String borderType;
        // The first column's tooltip uses its own border type.
        if (countPhenomenonRow == 1)
            borderType = "FirstPhenomenon";
        else
            borderType = "RightPhenomenon";
        phenomenonRowLayout.addView(firstPhenomenon);
        if (itDays.hasNext()){
            // Looks ahead one step to draw its icon in the right half of this cell. The previous()
            // call below restores the cursor, so the caller's loop is not moved forward.
            Response nextResponse = itDays.next();
            FPeriod nextfPeriod = getPeriodForHint(itDays, nextResponse);
            long nextBegin = (nextResponse.getGmt() - (nextfPeriod.getDelta()));
            long nextUntil = nextResponse.getGmt();
            // The final true marks the holder as built for the next response. The current
            // response's holder above passes false.
            FPhenomenonHolder nextfPhenomenonHolder = WeatherParser.getForecastPhenomenon(context, nextfPeriod, nextBegin, nextUntil, nextResponse, true);
            itDays.previous();
            LinearLayout nextImgLayout = new LinearLayout(context);
            ImageView nextImage = new ImageView(context);
            nextImage.setImageResource(nextfPhenomenonHolder.image);
            nextImage.setAdjustViewBounds(true);
            nextImgLayout.addView(nextImage);
            String nextKey = nextfPhenomenonHolder.hint;
            String nextFractionHint = WeatherParser.getFractionHint(context, nextResponse.getPhenomenon());
            if (nextResponse.getPhenomenon().getType().isEmpty() && nextFractionHint.equals("")) {
                nextKey = context.getString(R.string.forecast_no_phenomenons);
            }
            // Tooltips for hints under 170 characters open above the cell. Longer ones open below.
            nextImgLayout.setOnClickListener(getClickListenerHint(nextKey, "LeftPhenomenon", nextKey.length() < 170));
            phenomenonRowLayout.addView(nextImgLayout);
        }

        firstPhenomenon.setOnClickListener(getClickListenerHint(key, borderType, key.length() < 170));

        return phenomenonRowLayout;
    }

    /**
     * Returns the period between the current step and the one before it, found by whole hours. The
     * iterator must sit just past the current response, as it does right after next(). Example: a
     * 3-hour step gives 10800 s / 3600 = 3. On the first element there is no previous step, so
     * null is passed to findByHoursRange.
     */
    private FPeriod getPeriodForHint(ListIterator<Response> itDays, Response response) {
        Integer lastResponseHours = null;

        // Step back past the current item to read the previous one, then restore the position
        if (itDays.hasPrevious()) {
            // This previous() returns the current response again; only a second previous() reaches
            // the one before it.
            itDays.previous();
            if (itDays.hasPrevious()) {
                Response prevResponse = itDays.previous();
                lastResponseHours = (int) (response.getGmt() - prevResponse.getGmt()) / 3600;
                // Two next() calls undo the two previous() calls, so the caller's loop resumes at
                // the same place.
                itDays.next();
            }
            itDays.next();
        }

        return FPeriod.findByHoursRange(lastResponseHours);
    }

    /**
     * Adds one title cell per table row, with tooltips, units appended from the current
     * preferences. isLeft is false for the title column at the start of the table, which is
     * aligned to the end with id fLocalTimeLeft. It is true for the column at the end, aligned to
     * the start with id fLocalTimeRight.
     */
    private void drawTitles(View rootView, ContextThemeWrapper ctw, boolean isLeft) {
        String TITLES[] = context.getResources().getStringArray(R.array.table_title);
        String TITLES_TOOLTIP[] = context.getResources().getStringArray(R.array.table_title_tooltip);

        final TableLayout tableLayout = rootView.findViewById(R.id.forecastTable);
        final TableRow timeStepRow = rootView.findViewById(R.id.timeStep);
        TextView localTimeGmtView = new TextView(ctw);
        TextViewCompat.setTextAppearance(localTimeGmtView, R.style.forecastSubFont);
        localTimeGmtView.setGravity(Gravity.END);
        localTimeGmtView.setPadding(paddingToLeftBorder, 0, (int) Helper.convertDpToPixel(6, context), 0);
        localTimeGmtView.setId(R.id.fLocalTimeLeft);
        if (isLeft) {
            localTimeGmtView.setGravity(Gravity.START);
            localTimeGmtView.setPadding((int) Helper.convertDpToPixel(6, context), 0, 0, 0);
            localTimeGmtView.setId(R.id.fLocalTimeRight);
        }
        localTimeGmtView.setText(context.getString(R.string.local_time));
        localTimeGmtView.setOnClickListener(getClickListenerHint(context.getString(R.string.local_time_tooltip)));
        timeStepRow.addView(localTimeGmtView);

        // TITLES and TITLES_TOOLTIP are indexed by row position, so the arrays must hold at least
        // as many entries as the table has rows. An empty title leaves that row without a title
        // cell.
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            final String TEXT = TITLES[i];

            if (!TEXT.equals("")) {
                TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
                TextView textView = new TextView(ctw);
                TextViewCompat.setTextAppearance(textView, R.style.forecastSubFont);
                textView.setGravity(Gravity.END);
                textView.setPadding(paddingToLeftBorder, 0, (int) Helper.convertDpToPixel(6, context), 0);
                if (isLeft) {
                    textView.setGravity(Gravity.START);
                    textView.setPadding((int) Helper.convertDpToPixel(6, context), 0, 0, 0);
                }
                String tooltip = TITLES_TOOLTIP[i];

                String nameForTitle = TITLES[i];
                switch (i) {
                    case 0:
                        nameForTitle = nameForTitle + " " + MeasureEnum.CLOUD_COVER.getName(context, null);
                        tooltip = tooltip + " (" + MeasureEnum.CLOUD_COVER.getFullName(context) + ")";
                        break;
                    case 1:
                        nameForTitle = nameForTitle + " " + MeasureEnum.PRECIPITATION.getName(context, null);
                        tooltip = tooltip.replace("#measure", MeasureEnum.PRECIPITATION.getName(context, 0));
                        if ("in\u00e7".equals(MeasureEnum.PRECIPITATION.getName(context, null)))
                            tooltip = getResources().getString(R.string.precipitated_inches_tooltip).replace("#measure", MeasureEnum.PRECIPITATION.getName(context, 0));
                        // This cell's width is later copied to the local-time labels.
                        textView.setId(ID_FOR_FIRST_COLUMN_TO_GRAB_WIDTH);
                        break;
                    case 3:
                        nameForTitle = nameForTitle + " " + MeasureEnum.TEMPERATURE.getName(context, null);
                        tooltip = tooltip + " (" + MeasureEnum.TEMPERATURE.getFullName(context) + ")";
                        break;
                    case 4:
                        tooltip = tooltip + " (" + MeasureEnum.TEMPERATURE.getFullName(context) + ")";
                        break;
                    case 5:
                        nameForTitle = nameForTitle + " " + MeasureEnum.PRESSURE.getName(context, null);
                        tooltip = tooltip + " (" + MeasureEnum.PRESSURE.getFullName(context) + ")";
                        break;
                    case 7:
                    case 8:
                        nameForTitle = nameForTitle + " " + MeasureEnum.WIND.getName(context, null);
                        tooltip = tooltip + " (" + MeasureEnum.WIND.getFullName(context) + ")";
                        break;
                    case 11:
                    case 12:
                        // For titles 11 and 12, the span from the line break up to the first space
                        // is set in the main font. These titles must contain both characters, in
                        // that order.
                        SpannableString s = new SpannableString(TITLES[i]);
                        int start = TITLES[i].indexOf("\n");
                        int end = TITLES[i].indexOf(" ") + 1;
                        s.setSpan(new TypefaceSpan(getResources().getString(R.string.mainFont)), start, end, 0);
                        textView.setText(s, TextView.BufferType.SPANNABLE);
                        break;
                    default:
                        nameForTitle = TITLES[i];
                        break;
                }
                if (!TITLES_TOOLTIP[i].isEmpty())
                    textView.setOnClickListener(getClickListenerHint(tooltip));

                if (i != 11 && i != 12) {
                    textView.setText(nameForTitle);
                }
                tableRow.addView(textView);
            }
        }
    }

    /**
     * Picks a temperature style by band in °C: above 54, 42–54, 33–41, 27–32, 0–26, −24 to −1, −35
     * to −25, −60 to −36, and below −60. The outermost bands have theme-specific variants.
     */
    private void getTemperatureColor(TextView textView, int temperature) {
        // Горячая температура
        if (temperature > 54) {
            if (J.THEME == ThemeEnum.DARKBLUE_THEME.getTheme()) {
                TextViewCompat.setTextAppearance(textView, R.style.tempDangerHot54DarkBlue);
            } else if (J.THEME == ThemeEnum.BLUE_THEME.getTheme()) {
                TextViewCompat.setTextAppearance(textView, R.style.tempDangerHot54Blue);
            } else {
                TextViewCompat.setTextAppearance(textView, R.style.tempDangerHot54);
            }
        } else if (54 >= temperature && temperature >= 42) {
            TextViewCompat.setTextAppearance(textView, R.style.tempDangerHot42);
        } else if (41 >= temperature && temperature >= 33) {
            TextViewCompat.setTextAppearance(textView, R.style.tempDangerHot33);
        } else if (32 >= temperature && temperature >= 27) {
            TextViewCompat.setTextAppearance(textView, R.style.tempDangerHot27);
        } else if (26 >= temperature && temperature >= 0) {
            TextViewCompat.setTextAppearance(textView, R.style.tempNormalHot);
        }
        else if (temperature < 0 && temperature >= -24) {
            TextViewCompat.setTextAppearance(textView, R.style.tempNormalCold);

        } else if (-25 >= temperature && temperature >= -35) {
            TextViewCompat.setTextAppearance(textView, R.style.tempDangerCold25);
        } else if (-36 >= temperature && temperature >= -60) {// Холодная температура
            if (J.THEME == ThemeEnum.DARKBLUE_THEME.getTheme()) {
                TextViewCompat.setTextAppearance(textView, R.style.tempDangerCold36DarkBlue);
            } else if (J.THEME == ThemeEnum.BLUE_THEME.getTheme()) {
                TextViewCompat.setTextAppearance(textView, R.style.tempDangerCold36Blue);
            } else TextViewCompat.setTextAppearance(textView, R.style.tempDangerCold36);
        } else if (-60 > temperature) {
            if (J.THEME == ThemeEnum.DARKBLUE_THEME.getTheme()) {
                TextViewCompat.setTextAppearance(textView, R.style.tempDangerCold60DarkBlue);
            } else if (J.THEME == ThemeEnum.BLUE_THEME.getTheme()) {
                TextViewCompat.setTextAppearance(textView, R.style.tempDangerCold60Blue);
            } else TextViewCompat.setTextAppearance(textView, R.style.tempDangerCold60);
        }
    }

    /**
     * Hint codes 0–4 map to humidity styles. Any other value keeps the current appearance.
     */
    private void getHumidityColor(TextView textView, int hint) {
        if (hint == 0) {
            TextViewCompat.setTextAppearance(textView, R.style.humidityNormal);
        } else if (hint == 1) {
            TextViewCompat.setTextAppearance(textView, R.style.humidityDangerLow);
        } else if (hint == 2) {
            TextViewCompat.setTextAppearance(textView, R.style.humidityLow);
        } else if (hint == 3) {
            TextViewCompat.setTextAppearance(textView, R.style.humidityHigh);
        } else if (hint == 4)
            TextViewCompat.setTextAppearance(textView, R.style.humidityDangerHigh);
    }

    /**
     * Hint codes 0–4 map to pressure styles. Any other value keeps the current appearance.
     */
    private void getPressureColor(TextView textView, int hint) {
        if (hint == 0) {
            TextViewCompat.setTextAppearance(textView, R.style.pressureNormal);
        } else if (hint == 1) {
            TextViewCompat.setTextAppearance(textView, R.style.pressureLow);
        } else if (hint == 2) {
            TextViewCompat.setTextAppearance(textView, R.style.pressureDangerLow);
        } else if (hint == 3) {
            TextViewCompat.setTextAppearance(textView, R.style.pressureHigh);
        } else if (hint == 4)
            TextViewCompat.setTextAppearance(textView, R.style.pressureDangerHigh);
    }

    /**
     * Speeds of 11 m/s and above get the danger style and a pulsing animation that restarts each
     * time it ends.
     */
    private void getWindColor(final TextView textUnit, int speed){
        // Если ветер больше 10
        if (speed >= 11) {
            TextViewCompat.setTextAppearance(textUnit, R.style.windDanger);
            final Animation multiAnim = AnimationUtils.loadAnimation(context, R.anim.dangereous_wind_animation);
            multiAnim.setRepeatCount(Animation.INFINITE);
            textUnit.startAnimation(multiAnim);
            multiAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    textUnit.startAnimation(multiAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            textUnit.startAnimation(multiAnim);
            textUnit.post(() -> textUnit.startAnimation(multiAnim));

        } else {
            TextViewCompat.setTextAppearance(textUnit, R.style.windNormal);
        }
    }

    /**
     * Sets everything before the first occurrence of part in the main font. If part is absent, no
     * span is set.
     */
    private SpannableString setStringPartAsRegular(String source, String part) {
        SpannableString spannableString = new SpannableString(source);
        int start = source.indexOf(part);
        if (start != -1) spannableString.setSpan(new TypefaceSpan(getResources().getString(R.string.mainFont)), 0, start, 0);
        return spannableString;
    }

    public View.OnClickListener getClickListenerHint(Object byWhat) {
        return getClickListenerHint(byWhat, "", true);
    }
    /**
     * Builds a click listener that shows a themed tooltip anchored to the clicked view. byWhat is
     * shown as plain text when it is a String. Any other value is cast to SpannableString, so
     * callers must pass one of these two types. isUp picks a tooltip above (true) or below
     * (false).
     */
    public View.OnClickListener getClickListenerHint(Object byWhat, String borderType, boolean isUp) {
        return anchor -> {

            Drawable tooltipHintBackgroundColor = Helper.getThemeDrawable(context, R.attr.tooltipHintBackgroundColor);
            int tooltipHintArrowColor = Helper.getThemeColor(context, R.attr.tooltipHintArrowColor);
            int tooltipHintTextColor = Helper.getThemeColor(context, R.attr.tooltipHintTextColor);

            SimpleTooltip.Builder builder = new SimpleTooltip.Builder(context)
                    .anchorView(anchor)
                    .anchorLayout(this)
                    .gravity(isUp ? Gravity.TOP : Gravity.BOTTOM)
                    .arrowColor(tooltipHintArrowColor)
                    .transparentOverlay(false)
                    .overlayType(2)
                    .borderType(borderType)
                    .contentView(R.layout.tooltip_custom, R.id.tv_text);

            // Phenomenon cells hold two icons. The tooltip is shifted by half the anchor width so
            // its arrow sits over the tapped half: left for the current step, right for the next
            // step.
            if ("RightPhenomenon".equals(borderType) || "FirstPhenomenon".equals(borderType)) {
                builder.shiftByX(anchor.getWidth()/2 * -1);
            } else if ("LeftPhenomenon".equals(borderType)) {
                builder.shiftByX(anchor.getWidth()/2);
            }

            SimpleTooltip tip = builder.build();

            tip.findViewById(R.id.tooltip).setBackground(tooltipHintBackgroundColor);
            TextView tv = (TextView) tip.findViewById(R.id.tv_text);
            if (byWhat instanceof String) {
                tv.setText((String) byWhat);
            } else {
                tv.setText((SpannableString) byWhat, TextView.BufferType.SPANNABLE);
            }
            tv.setTextColor(tooltipHintTextColor);
            tip.show();
        };
    }

    /**
     * Picks the shadow drawable for the given table row, bordered or not. A drawable is returned
     * only when startRowNum <= rowNum < 12, so rows outside that range get no background. Example:
     * rowNum 4 with startRowNum 2 gives timeStepShadow5, since indices are zero-based.
     */
    private Drawable getTimestepShadow(int rowNum, int startRowNum, boolean isBordered) {
        int[] shadows = {
                R.attr.timeStepShadow1,
                R.attr.timeStepShadow2,
                R.attr.timeStepShadow3,
                R.attr.timeStepShadow4,
                R.attr.timeStepShadow5,
                R.attr.timeStepShadow6,
                R.attr.timeStepShadow7,
                R.attr.timeStepShadow8,
                R.attr.timeStepShadow9,
                R.attr.timeStepShadow10,
                R.attr.timeStepShadow11,
                R.attr.timeStepShadow12
        };

        int[] borderedShadows = {
                R.attr.timeStepBorderedShadow1,
                R.attr.timeStepBorderedShadow2,
                R.attr.timeStepBorderedShadow3,
                R.attr.timeStepBorderedShadow4,
                R.attr.timeStepBorderedShadow5,
                R.attr.timeStepBorderedShadow6,
                R.attr.timeStepBorderedShadow7,
                R.attr.timeStepBorderedShadow8,
                R.attr.timeStepBorderedShadow9,
                R.attr.timeStepBorderedShadow10,
                R.attr.timeStepBorderedShadow11,
                R.attr.timeStepBorderedShadow12,
        };

        if (isBordered) shadows = borderedShadows;

        for (int i = startRowNum; i < shadows.length; i++) {
            if (i == rowNum) {
                return Helper.getThemeDrawable(context, shadows[i]);
            }
        }
        return null;
    }

    /**
     * Sets a cell's day/night background by theme. The first column of a day (isDayFirst) gets a
     * left-border variant. In the white theme, shading marks night cells. In the other themes it
     * marks day cells, and the photo theme gets no shading except on a day's first column. rowNum
     * chooses the shadow for the cell's row, and startRowNum is its lower bound.
     */
    private View timeStep(View v, boolean isDay, boolean isDayFirst, int rowNum, int startRowNum) {
        if (isDay) {
            if (J.THEME == R.style.WhiteTheme ) {
                if (isDayFirst) {
                    v.setBackground(Helper.getThemeDrawable(context, R.attr.layLeftBorderTimeStepDay));
                }
            } else if (isDayFirst) {
                v.setBackground(getTimestepShadow(rowNum, startRowNum, true));
            } else if (J.THEME != R.style.PhotoTheme)
                v.setBackground(getTimestepShadow(rowNum, startRowNum, false));
        } else if (J.THEME == R.style.WhiteTheme ) {
            if (isDayFirst) {
                v.setBackground(getTimestepShadow(rowNum, startRowNum, true));
            } else if (J.THEME != R.style.PhotoTheme)
                v.setBackground(getTimestepShadow(rowNum, startRowNum, false));
        } else if (isDayFirst) {
            v.setBackground(Helper.getThemeDrawable(context, R.attr.layLeftBorderTimeStep));
        }
        return v;
    }

    public String getCurrentDay() {
        return daysMap.currentSelectedDay;
    }


}
