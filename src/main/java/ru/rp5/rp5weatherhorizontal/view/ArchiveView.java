package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.Client;
import ru.rp5.rp5weatherhorizontal.client.WeatherParser;
import ru.rp5.rp5weatherhorizontal.controller.TemperatureController;
import ru.rp5.rp5weatherhorizontal.db.DataBaseFieldsEnum;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.http.ResponseListener;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;

/**
 * Shows the archive weather for one point as a two-page pager: past observations and expected
 * weather.
 */
public class ArchiveView extends FrameLayout implements ResponseListener<ArchiveResponse> {

    private Context context;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    private int point;

    private boolean isOldData = false;

    public ArchiveResponse.ResponseObject archive;

    public ArchiveView(Context context) {
        super(context);
        this.context = context;
    }

    public ArchiveView(Context context, int point) {
        super(context);
        this.context = context;
        this.point = point;
        // Starts the request right away; the result comes back through onDataReceived or
        // errorListener.
        new Client<>(
                context,
                point,
                ArchiveResponse.class,
                "a",
                this
        );
    }

    @Override
    public void onDataReceived(ArchiveResponse responseObject) {
        // Uses fresh data only when local time is later than last minus gmtAdd; otherwise it falls
        // back to the cached DB copy.
        if (responseObject.getResponseObject().getLocalTime() > responseObject.getResponseObject().getLast() - responseObject.getResponseObject().getGmtAdd()) {
            archive = responseObject.getResponseObject();
        } else {
            // The fallback reads ScreenApp.POINT_ID, not this view's point, so the two must match.
            ArchiveResponse archiveResponse = (ArchiveResponse) FeedReaderDbHelper.getInstance(context).getPointWeatherByID(ScreenApp.POINT_ID, DataBaseFieldsEnum.ARCHIVE.getFieldName());
            archive = archiveResponse.getResponseObject();
        }

        long currentTime = responseObject.getCurrentTime();
        // Persists delta and GMT offset under per-point keys, e.g. "DELTA_7", in the same file
        // PreferenceUtil uses.
        context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE).edit().putLong("DELTA_" + point, archive.getDelta()).apply();
        context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE).edit().putLong("GMT_ADD_" + point, archive.getGmtAdd()).apply();

        final Context wrapper = new ContextThemeWrapper(context, J.THEME);
        final View rootView = View.inflate(new ContextThemeWrapper(context, J.THEME), R.layout.fragment_archive, this);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TemperatureController temperatureController = new TemperatureController(context, point);
        TemperatureController.TemperatureHolder holder = temperatureController.get(archive, currentTime);

        // A missing temperature marks the stored data as corrupt instead of filling the
        // temperature views.
        if (holder == null || holder.temperature == null) {
            PreferenceUtil.getInstance(context).setCorruptData();
        } else {

            TextView wt = rootView.findViewById(R.id.wt);
            wt.setText(holder.temperatureText);
            if (holder.feelTemperature != null) {
                ((TextView) rootView.findViewById(R.id.fwt)).setText(context.getString(R.string.app_feel_like) + " " + holder.feelTemperatureText);
            } else {
                rootView.findViewById(R.id.fwt).setVisibility(View.GONE);
            }

        }
        // currentTime is in milliseconds and last in seconds; more than 86400 s (one day) old
        // means the data counts as stale.
        isOldData = (currentTime / 1000 - archive.getLast() > 86400);

        mPagerAdapter = new MSDataPagerAdapter();
        mPager = findViewById(R.id.archive_pager);

        ObservableScrollView archivePage = null;
        /*просмотр 1 часа назад*/

        View oneHourLink = new View(wrapper);
        if (inflater != null) {
            // The link layout is inflated into its root inside fragment_archive, so rootView must
            // be inflated first.
            oneHourLink = inflate(new ContextThemeWrapper(context, J.THEME), R.layout.archive_link_one_hour,
                    rootView.findViewById(R.id.archive_link_one_hour_root));
        }
        archivePage = new ObservableScrollView(context);
        final LinearLayout archiveContainer = new LinearLayout(wrapper);
        archiveContainer.setOrientation(LinearLayout.VERTICAL);
        // Stale data shows a "no data" text in place of the archive string; both pages keep the
        // hour link.
        if (!isOldData) {
            TextView archiveText = new TextView(wrapper);
            TextViewCompat.setTextAppearance(archiveText, R.style.ArchiveBlock);

            rootView.findViewById(R.id.wt).setVisibility(WeatherParser.isInvisibleTemperature(archive) ? View.INVISIBLE : View.VISIBLE);
            archiveText.setText(
                    WeatherParser.getArchiveString(wrapper, currentTime, archive)
            );
            archiveContainer.addView(archiveText);
            archiveContainer.addView(oneHourLink);
            archivePage.addView(archiveContainer);
        } else {
            TextView noData = new TextView(wrapper);
            TextViewCompat.setTextAppearance(noData, R.style.ArchiveBlock);
            noData.setText(R.string.no_data_text);
            archiveContainer.addView(noData);
            archiveContainer.addView(oneHourLink);
            archivePage.addView(archiveContainer);
        }

        // Pages are added straight as pager children; MSDataPagerAdapter returns them by child
        // index, so this order sets page 0.
        mPager.addView(archivePage);

        /*просмотр 1 часа вперед*/

        ObservableScrollView expectedPage = null;

        View secondOneHourLink = new View(wrapper);
        if (inflater != null) {
            secondOneHourLink = inflate(new ContextThemeWrapper(context, J.THEME), R.layout.expected_link_one_hour,
                    rootView.findViewById(R.id.expected_link_one_hour_root));
        }

        expectedPage = new ObservableScrollView(context);
        final LinearLayout expectedContainer = new LinearLayout(wrapper);
        expectedContainer.setOrientation(LinearLayout.VERTICAL);
        TextView expectedText = new TextView(wrapper);
        TextViewCompat.setTextAppearance(expectedText, R.style.ArchiveBlock);
        // A transparent highlight colour hides the tap highlight on links made clickable by
        // LinkMovementMethod.
        expectedText.setHighlightColor(Color.TRANSPARENT);
        expectedText.setText(
                WeatherParser.getEWString(context, archive)
        );
        expectedText.setMovementMethod(LinkMovementMethod.getInstance());

        expectedContainer.addView(expectedText);
        expectedContainer.addView(secondOneHourLink);
        expectedPage.addView(expectedContainer);

        mPager.addView(expectedPage);

        final ViewTreeObserver observer = rootView.getViewTreeObserver();

        // Sizes the icon bar once layout is known: the taller page plus 14dp when space is left,
        // or shrunk by the overflow when not.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    int barHeight = archiveContainer.getHeight();
                    barHeight = Math.max(expectedContainer.getHeight(), barHeight);
                    // Space left = root height − (temperature block + circles + 10dp + taller
                    // page), e.g. 1000 − (300 + 40 + 30 + 500) = 130.
                    int remainShift = (rootView.getHeight() - ((findViewById(R.id.temperatureBlock).getHeight() + findViewById(R.id.circles).getHeight() + (int) Helper.convertDpToPixel(10, context)) + barHeight));
                    barHeight += remainShift >= 0 ? (int) Helper.convertDpToPixel(14, context) : remainShift;
                    findViewById(R.id.archive_icons_bar).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
                    // The listener is removed only on success; an exception leaves it in place to
                    // retry on the next layout pass.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (Exception e) {
                }
            }
        });

        // Keeps both pages alive so the adapter never has to re-create the hand-added children.
        mPager.setOffscreenPageLimit(2);

        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Stores the selected page so the arrow buttons step from it.
                        J.POSITION_ARCHIVE = position;
                        ImageView[] circles = new ImageView[]{
                                rootView.findViewById(R.id.circle_one),
                                rootView.findViewById(R.id.circle_two)
                        };

                        int circlePosition = 0;

                        for (ImageView circle : circles) {
                            if (circlePosition == position) {
                                circle.setImageDrawable(Helper.getThemeDrawable(context, R.attr.iconCircle));
                            } else {
                                circle.setImageDrawable(Helper.getThemeDrawable(context, R.attr.iconCircleOpen));
                            }
                            circlePosition++;
                        }
                        // With only two pages, page 0 shows only the right arrow and page 1 shows
                        // only the left.
                        if (position == 0) {
                            rootView.findViewById(R.id.arrow_left).setVisibility(INVISIBLE);
                            rootView.findViewById(R.id.arrow_right).setVisibility(VISIBLE);
                        } else {
                            rootView.findViewById(R.id.arrow_left).setVisibility(VISIBLE);
                            rootView.findViewById(R.id.arrow_right).setVisibility(INVISIBLE);
                        }
                    }

                }
        );

        rootView.findViewById(R.id.arrow_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the shared J.POSITION_ARCHIVE before paging; onPageSelected then writes
                // the real position back.
                mPager.setCurrentItem(--J.POSITION_ARCHIVE);
            }
        });

        rootView.findViewById(R.id.arrow_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(++J.POSITION_ARCHIVE);
            }
        });

    }

    @Override
    public void errorListener() {
        // The error toast shows only right after a city is added, once, since the flag is then
        // cleared.
        if (ScreenApp.isJustAddedNewCity) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Helper.createToast(context, inflater, this, context.getString(R.string.internet_error));
            ScreenApp.isJustAddedNewCity = false;
        }
    }

    private class MSDataPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Hands back existing pager children rather than creating views, so it relies on them
            // having been added beforehand.
            return mPager.getChildAt(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
