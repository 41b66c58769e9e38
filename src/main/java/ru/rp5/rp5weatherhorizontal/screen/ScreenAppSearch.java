package ru.rp5.rp5weatherhorizontal.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.Client;
import ru.rp5.rp5weatherhorizontal.controller.Network;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.http.HttpGsonRequest;
import ru.rp5.rp5weatherhorizontal.http.ResponseListener;
import ru.rp5.rp5weatherhorizontal.model.CitySearchResponse;
import ru.rp5.rp5weatherhorizontal.model.GeoLocationResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.ScreenEnum;
import ru.rp5.rp5weatherhorizontal.model.SearchListItemHolder;
import ru.rp5.rp5weatherhorizontal.service.LazyUpload;
import ru.rp5.rp5weatherhorizontal.threadPool.DefaultExecutorSupplier;
import ru.rp5.rp5weatherhorizontal.threadPool.Priority;
import ru.rp5.rp5weatherhorizontal.threadPool.PriorityRunnable;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;
import ru.rp5.rp5weatherhorizontal.utils.StableArrayAdapter;

public class ScreenAppSearch extends AbstractActivity implements SearchView.OnQueryTextListener {

    private static final int MOVE_DURATION = 150;
    private static final int SWIPE_DURATION = 250;

    /**
     * This is static, so only one row can be pressed at a time across all listeners. A second
     * ACTION_DOWN is ignored until UP or CANCEL.
     */
    private static boolean mItemPressed;
    private static HashMap<Long, Integer> mItemIdTopMap = new HashMap<>();

    private Context context;

    private ListView searchResultList;

    private TextView trafficString;
    private TextView noResult;
    private LinearLayout searchForm;
    private LinearLayout root;
    private SearchView searchView;
    private LinearLayout searchResultLayout;

    private StableArrayAdapter mAdapter;

    FeedReaderDbHelper dbHelper;
    private boolean FIRST_LAUNCH = false;
    private CitiesList shownCities = new CitiesList();
    private static boolean isConnected = true;


    private static boolean mSwiping;

    /**
     * This is true while the list is scrolling or flinging. A touch released then does not open a
     * city.
     */
    private static boolean isScrolling;

    boolean isRowRemovingNow = false;

    ArrayList<City> archiveForLocalSearch = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = getContext();
        
        dbHelper = FeedReaderDbHelper.getInstance(context);

        Bundle extras = getIntent().getExtras();

        if (extras != null)
            FIRST_LAUNCH = extras.getBoolean("FIRST_LAUNCH", false);

        setContentView(R.layout.screen_app_search);

        searchView = findViewById(R.id.search_field);
        searchView.setQueryHint(context.getString(R.string.action_search));
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.setFocusable(false);
        searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view.findFocus(), 0);
                }
            }
        });

        searchView.clearFocus();

        // This is the platform's internal id for the SearchView text field, looked up so its text
        // size can be set.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        findViewById(R.id.header_form).setOnClickListener((view) -> onReturnArrowClick());

        root = findViewById(R.id.root_search);
        searchForm = root.findViewById(R.id.header_form);

        searchResultList = findViewById(R.id.search_results);

        noResult = findViewById(R.id.no_results);
        searchResultLayout = findViewById(R.id.search_results_layout);
        trafficString = findViewById(R.id.traffic);

        searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrolling = scrollState > SCROLL_STATE_IDLE;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The results area is resized on every layout to the height left above the soft keyboard.
        // That is the screen height minus the keyboard, the header, the search field and a 7 dp
        // margin.
        searchResultLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {
                    //r will be populated with the coordinates of your view that area still visible.
                    Rect r = new Rect();
                    root.getWindowVisibleDisplayFrame(r);

                    int screenHeight = root.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - (r.bottom - r.top);

                    int dpBottomMargin = (int) Helper.convertDpToPixel(7f, context);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenHeight -
                            keypadHeight - searchForm.getHeight() - searchView.getHeight() - dpBottomMargin));

                    // setting the same height again would ask for another layout pass, and this listener again
                    if (params.height != searchResultLayout.getLayoutParams().height) {
                        searchResultLayout.setLayoutParams(params);
                    }

                });




        root.requestFocus();

        isConnected = Network.getNetworkState(context) && Network.ping();

        populateTrackedCities();
        TextView headerTitle = findViewById(R.id.headerTitle);

        if (shownCities.getCitiesCount() == 0) {
            headerTitle.setText(R.string.first_start_locations);
            headerTitle.setPadding((int) Helper.convertDpToPixel(16f, context), 0, 0, 0);
            findViewById(R.id.backward).setVisibility(View.GONE);
        }
        else {
            headerTitle.setText(R.string.locations);
        }

        if (!isConnected) {
            getConnectionError();
            searchView.setIconified(true);
        }

        // With a full tracked list or no connection, the search field starts collapsed and a
        // message is shown.
        if (dbHelper.isPointIdListFull()){
            getWarningMessage();
            searchView.setIconified(true);
        }

        updateTrafficString();


        searchView.setOnSearchClickListener((view) -> {

            if (dbHelper.isPointIdListFull()) {
                getWarningMessage();
                searchView.onActionViewCollapsed();
            }
            if (!isConnected) {
                getConnectionError();
                searchView.onActionViewCollapsed();

            }


        });


        searchView.setOnClickListener((view) -> {

            if (dbHelper.isPointIdListFull()) {
                getWarningMessage();
            }
            if (!isConnected) {
                getConnectionError();

            }


        });

    }

    private void onReturnArrowClick() {
       response(false);
    }

    @Override
    public void onBackPressed() {
        response(false);
        super.onBackPressed();
    }

    private void response(boolean isLocationSelected) {
        // On first launch a chosen city opens the main screen over any existing instance.
        if ((FIRST_LAUNCH)&&(isLocationSelected)) {

            Intent intent = new Intent(context, ScreenApp.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // If nothing is tracked and nothing was picked, the whole task is closed, because there is
        // no forecast to go back to.
        if ((shownCities.getCitiesCount() == 0)
                &&(!isLocationSelected))
            finishAffinity();
        else
            ScreenAppSearch.this.finish();
    }

    private void populateTrackedCities() {


        // Geolocation results are put at index 0 so they are listed above the tracked cities from
        // the database.
        runOnUiThread(() -> {
            if (isConnected) {
                // The request result arrives later, and each add rebuilds the adapter.
                new Client<GeoLocationResponse>(context, this, GeoLocationResponse.class, new ResponseListener<GeoLocationResponse>() {
                    @Override
                    public void onDataReceived(GeoLocationResponse response) {
                        for (GeoLocationResponse.Response r : response) {
                            shownCities.add(0, new City(r.getId(), r.getName(), r.getUnique(), true));
                        }
                    }

                    @Override
                    public void errorListener() {
                    }
                });
            }

            // Tracked cities from the database are added at once, whether or not the network is
            // up.
            addedTrackedCities();
        });

    }

    private void addedTrackedCities() {

        for (Map.Entry<Integer, String> entry: dbHelper.getAllPointWeatherNames().entrySet()) {
            shownCities.add(new City(entry.getKey(), entry.getValue(), "", false));
        }

    }

    private void removedTrackedCity(int position) {

        // getIdList(true) keeps geolocation entries, so its indices match list positions. The id
        // is read before any removal.
        int cityId = shownCities.getIdList(true).get(position);

        // J.POSITION is a stored index among tracked cities only, and getPosition counts
        // non-geolocation entries. When the current position is at or past the removed city, it
        // moves back by one so it stays within the shorter list.
        if (J.POSITION >= shownCities.getPosition(cityId)){
            if (J.POSITION > 0) PreferenceUtil.getInstance(context).changeCityPosition(J.POSITION - 1);
        }

        shownCities.removeId(cityId);

          dbHelper.removePointWeather(cityId);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.requestFocusFromTouch();
        searchView.setQuery("", true);

        updateTrafficString();
    }

    private void openSelectedCity(View view) {

        int position = searchResultList.getPositionForView(view);

        // A geolocation entry cannot be opened once the tracked-city list is full. Cities already
        // in the list can still be opened.
        if ((position != ListView.INVALID_POSITION) && (!(shownCities.isGeoLocation(position) && dbHelper.isPointIdListFull()))) {

            City cityObj = this.shownCities.get(position);

            int cityId = cityObj.id;

            ArrayList<Integer> idList = dbHelper.getPointIdList();

            // A new city is stored and becomes the selected position 0. A city already tracked
            // only moves the selected position to its index.
            if (!(idList.contains(cityId))) {
                addNewCity(cityObj);
            } else {

                Integer cityPosition = idList.indexOf(cityObj.id);
                PreferenceUtil.getInstance(context).changeCityPosition(cityPosition);

            }
            response(true);

        }

    }

    private void addNewCity(City cityObj) {

        PreferenceUtil.getInstance(context).changeCityPosition(0);

        PreferenceUtil.getInstance(context).changeLastViewedScreen(ScreenEnum.ARCHIVE_SCREEN);

        dbHelper.insertNewPointId(cityObj.id, cityObj.unique);

        LazyUpload.getInstance().updateNewCityData(context, cityObj.id);
    }

    /**
     * The old adapter is cleared before a new one is built from the current names.
     */
    private void updateAdapter(boolean filterGeoLocation) {

        if (mAdapter != null)
            mAdapter.clear();

        if (shownCities.size() == 0)
            noResult.setVisibility(View.VISIBLE);
        else
            noResult.setVisibility(View.GONE);

        mAdapter = new StableArrayAdapter(
                context,
                R.layout.list_item,
                shownCities.getCitiesNames(),
                new TouchListener(filterGeoLocation)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                SearchListItemHolder holder = (SearchListItemHolder) view.getTag();

                holder.innerText.setText(shownCities.get(position).city);
                holder.position = position;

                if (!shownCities.isGeoLocation(holder.position) && filterGeoLocation) {

                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (!isRowRemovingNow)
                                animateRemoval(searchResultList, view);
                        }
                    });

                } else {

                    holder.delete.setVisibility(View.INVISIBLE);
                }

                if (shownCities.isGeoLocation(position) && filterGeoLocation)
                    holder.innerText.setTextColor(Color.GRAY);
                else
                    holder.innerText.setTextColor(Color.WHITE);

                // The touch listener is set on every getView, because recycled rows would
                // otherwise keep the listener from an earlier adapter.
                view.setOnTouchListener(new TouchListener(filterGeoLocation));

                return view;
            }
        };

        searchResultList.setAdapter(mAdapter);
    }

    private void updateTrafficString(){

        ArrayList<Integer> idList = dbHelper.getPointIdList();
        // The message's #count placeholder is replaced with the number of stored cities.
        if (idList.size() != 0) {
            String traffic = context.getString(R.string.traffic_message);
            traffic = traffic.replace("#count", String.valueOf(idList.size()));
            trafficString.setText(traffic);
            trafficString.setVisibility(View.VISIBLE);
        } else {
            trafficString.setVisibility(View.GONE);
        }
    }

    private void getWarningMessage(){
        Helper.createToast(context, getLayoutInflater(), getWindow().getDecorView().getRootView(),
                context.getString(R.string.cities_count_error));
    }
    private void getConnectionError(){
        Helper.createToast(context, getLayoutInflater(), getWindow().getDecorView().getRootView(),
                context.getString(R.string.internet_error));
    }

    /**
     * Animates the removal of a list row from inside the ListView
     *
     * @param listview The listview to modify
     * @param swipeView The row view that is to be removed
     */
    private void animateRemoval(final ListView listview, final View swipeView) {

        // This blocks a second delete-button removal until the pre-draw pass clears it. If the
        // position check below fails, the flag is never reset.
        isRowRemovingNow = true;

        int position = searchResultList.getPositionForView(swipeView);

        if ((position != ListView.INVALID_POSITION) && (!shownCities.isGeoLocation(position))) {

            int firstVisiblePosition = listview.getFirstVisiblePosition();
            // Tops are recorded by adapter item id before the data changes. onPreDraw can then
            // compare each surviving row with its old position.
            for (int i = 0; i < listview.getChildCount(); ++i) {
                View child = listview.getChildAt(i);
                if (child != swipeView) {
                    long itemId = mAdapter.getItemId(firstVisiblePosition + i);
                    mItemIdTopMap.put(itemId, child.getTop());
                }
            }

            //здесь удаление пальцем от списка городов
            mAdapter.remove(mAdapter.getItem(position));
            removedTrackedCity(position);

            // Listview smooth sliding animation.
            final ViewTreeObserver observer = listview.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed at once so it runs only for the first frame after
                    // the removal. Every later frame would otherwise restart the slide.
                    observer.removeOnPreDrawListener(this);
                    boolean firstAnimation = true;
                    int firstVisiblePosition = listview.getFirstVisiblePosition();
                    for (int i = 0; i < listview.getChildCount(); ++i) {

                        final View child = listview.getChildAt(i);
                        int position = firstVisiblePosition + i;
                        long itemId = mAdapter.getItemId(position);
                        Integer startTop = mItemIdTopMap.get(itemId);
                        int top = child.getTop();
                        if (startTop != null) {
                            // Both sides are Integer and int, so startTop is unboxed and this
                            // compares pixel values, not references.
                            if (startTop != top) {
                                int delta = startTop - top;
                                child.setTranslationY(delta);
                                child.animate().setDuration(MOVE_DURATION).translationY(0);
                                // Only the first moved child gets the end action, so mSwiping is
                                // reset and the list re-enabled once per removal. If no child
                                // moved, both are reset after the loop.
                                if (firstAnimation) {
                                    child.animate().withEndAction(new Runnable() {
                                        public void run() {
                                            mSwiping = false;
                                            searchResultList.setEnabled(true);
                                        }
                                    });
                                    firstAnimation = false;
                                }
                            }
                        } else {
                            // Animate new views along with the others. The catch is that they did not
                            // exist in the start state, so we must calculate their starting position
                            // based on their neighbors.
                            int childHeight = child.getHeight() + listview.getDividerHeight();
                            // A child with no recorded top was not on screen before the removal.
                            // It starts one row height below its new top, or above it when it is
                            // the first child, so it slides in with its neighbours.
                            startTop = top + (i > 0 ? childHeight : -childHeight);
                            int delta = startTop - top;
                            child.setTranslationY(delta);
                            child.animate().setDuration(MOVE_DURATION).translationY(0);
                            if (firstAnimation) {
                                child.animate().withEndAction(() -> {
                                    mSwiping = false;
                                    searchResultList.setEnabled(true);
                                });
                                firstAnimation = false;
                            }
                        }
                    }
                    if (firstAnimation) {
                        mSwiping = false;
                        searchResultList.setEnabled(true);
                    }
                    mItemIdTopMap.clear();
                    isRowRemovingNow = false;
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
         return true;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        noResult.setVisibility(View.GONE);

        // Pending requests are cancelled on each keystroke so an older response cannot replace
        // newer results.
        HttpGsonRequest.queue.cancelAll("searchRequest");
        HttpGsonRequest.queue.cancelAll("geoLocationRequest");

        // Queries shorter than two characters show the tracked list again.
        if (query.length() >= 2) {

            // Text with a comma is filtered locally, against the results captured when the first
            // comma query arrived. A query without a comma clears that snapshot so the next comma
            // query takes a new one.
            if (!query.matches(".*?,.*?")) {

                archiveForLocalSearch.clear();

                DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                        .submit(new PriorityRunnable(Priority.MEDIUM) {
                            @Override
                            public void run() {

                                new Client<CitySearchResponse>(context, query, CitySearchResponse.class, new ResponseListener<CitySearchResponse>() {
                                    @Override
                                    public void onDataReceived(CitySearchResponse response) {
                                        CitiesList tempList = new CitiesList();

                                        shownCities.clear();
                                        int count = 0;

                                        final int MAX = 300;
                                        // count starts at 0 and the check is count > MAX, so at
                                        // most 301 results are kept.
                                        for (CitySearchResponse.Response r : response) {
                                            if (count > MAX)
                                                break;

                                            tempList.add(new City(r.getId(), r.getName(), r.getUnique(), false));
                                            count++;
                                        }

                                        // addAll rebuilds with filterGeoLocation false, so search
                                        // results show no delete button and cannot be swiped away.
                                        shownCities.addAll(tempList);
                                    }

                                    @Override
                                    public void errorListener() {
                                    }
                                });

                            }
                        });

            } else {

                if (archiveForLocalSearch.isEmpty()) {
                    archiveForLocalSearch.addAll(shownCities);
                }

                CitiesList tempList = new CitiesList();

                for (City city : archiveForLocalSearch)
                    if (city.city.matches("(?i)" + Pattern.quote(query) + ".*?"))
                        tempList.add(city);

                shownCities.clear();
                shownCities.addAll(tempList);

            }

        } else {
            shownCities.clear();
            if (mAdapter != null) mAdapter.clear();
            populateTrackedCities();
        }
        return true;

    }

    private class City {
        String city;
        public int id;
        String unique;
        boolean isGeoLocation;

        City(int id, String city, String unique, boolean isGeoLocation) {
            this.id = id;
            this.city = Helper.validateCityName(city);
            this.unique = Helper.validateCityName(unique);
            this.isGeoLocation = isGeoLocation;

        }
    }

    private class CitiesList extends ArrayList<City> {

       ArrayList<String> getCitiesNames() {
            ArrayList<String> tempArr = new ArrayList<>();
            for (City obj : this) tempArr.add(obj.city);
            return tempArr;
        }

        ArrayList<Integer> getIdList(boolean isGeoContains) {
            ArrayList<Integer> tempArr = new ArrayList<>();
            for (int i=0; i<this.size(); i++) {
                if (!this.get(i).isGeoLocation||isGeoContains)
                    tempArr.add(this.get(i).id);
            }
            return tempArr;
        }

        /**
         * Only tracked entries are removed, so a geolocation entry with the same id stays.
         */
        void removeId(int cityId) {
            for (int i=0; i < this.size(); i++) {
                if (!this.get(i).isGeoLocation && (this.get(i).id == cityId)) {
                    this.remove(i);
                    break;
                }
            }
        }

        boolean isGeoLocation(int position) {
             return this.get(position).isGeoLocation;
        }

        /**
         * Every add rebuilds the adapter in delete-enabled mode. Bulk adds go through addAll
         * instead, which rebuilds once.
         */
        @Override
        public boolean add(City city) {
            super.add(city);
            updateAdapter(true);
            return true;
        }
        @Override
        public void add(int index, City city) {
            super.add(index, city);
            updateAdapter(true);
        }

        void addAll(ArrayList<City> list) {
            super.addAll(list);
            updateAdapter(false);
        }

        int getCitiesCount() {
            int count = 0;
            for (City city : this) {
                if (!city.isGeoLocation) ++count;
            }
            return count;
        }

        /**
         * Returns the index among non-geolocation entries. An unknown id gives 0, the same as the
         * first tracked city.
         */
        private int getPosition(int cityId) {

            int position = 0;
            for (int i = 0; i < this.size(); i++){
                City city = this.get(i);
                if (cityId == city.id && !city.isGeoLocation) {
                    return position;
                }else if (!city.isGeoLocation) {
                    ++position;
                }
            }
            return 0;
        }

    }

    private class TouchListener implements View.OnTouchListener {

        float mDownX;
        private int mSwipeSlop = -1;
        private boolean allowDelete;

        TouchListener(boolean allowDelete) {
            this.allowDelete = allowDelete;
            }

        @Override
        public boolean onTouch(final View view, MotionEvent event) {

            Integer position;

            // getPositionForView can throw for a detached row. The press is then released and the
            // event consumed.
            try {
                position = searchResultList.getPositionForView(view);
            } catch (NullPointerException e) {
                mItemPressed = false;
                return true;
            }

            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (mItemPressed) {
                        return false;
                    }
                    mItemPressed = true;

                    mDownX = event.getX();

                    view.setBackgroundColor(Color.parseColor("#222222"));

                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {

                    view.setBackgroundColor(Color.parseColor("#191919"));

                    if ((!(position.equals(ListView.INVALID_POSITION))) && mSwiping && allowDelete &&
                            !shownCities.isGeoLocation(position)) {
                        float deltaX = event.getX() + view.getTranslationX() - mDownX;
                        float deltaXAbs = Math.abs(deltaX);
                        float fractionCovered;
                        float endX;
                        float endAlpha;
                        final boolean remove;

                        //if swipe significantly
                        if (deltaXAbs > view.getWidth() / 5) {

                            fractionCovered = deltaXAbs / view.getWidth();
                            endX = deltaX < 0 ? -view.getWidth() : view.getWidth();
                            endAlpha = 0;
                            remove = true;

                        } else {

                            fractionCovered = 1 - (deltaXAbs / view.getWidth());
                            endX = 0;
                            endAlpha = 1;
                            remove = false;
                        }

                        // fractionCovered is how far the row already is toward its end position,
                        // so the rest of SWIPE_DURATION is used. Example with width 500: a 200 px
                        // swipe covers 0.4 and animates off in 150 ms, while an 80 px drag snaps
                        // back with 1 - 0.16 = 0.84 covered, taking 40 ms.
                        long duration = (int) ((1 - fractionCovered) * SWIPE_DURATION);

                        searchResultList.setEnabled(false);

                        // The duration is negative only when fractionCovered is above 1, that is
                        // when the drag is wider than the row. No animation is started then, so
                        // the row is put back and the list is enabled again here.
                        if (duration < 0) {
                            //minus means nothing to swipe
                            view.setAlpha(1);
                            view.setTranslationX(0);
                            mItemPressed = false;
                            mSwiping = false;
                            searchResultList.setEnabled(true);
                            break;
                        }

                        view.animate().setDuration(duration).
                                alpha(endAlpha).translationX(endX).
                                withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Restore animated values

                                        view.setAlpha(1);
                                        view.setTranslationX(0);

                                        if (remove) {
                                            animateRemoval(searchResultList, view);
                                        } else {
                                            mSwiping = false;
                                            searchResultList.setEnabled(true);
                                        }
                                    }
                                });
                    } else {
                        if (!isScrolling)
                            openSelectedCity(view);
                    }
                    mItemPressed = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    float touchX = event.getX() + view.getTranslationX();
                    float deltaX = touchX - mDownX;
                    float deltaXAbs = Math.abs(deltaX);

                    //if move started
                    if (!mSwiping && (deltaXAbs > mSwipeSlop)) {
                        mSwiping = true; //for invalidation view and block list
                        searchResultList.requestDisallowInterceptTouchEvent(true);
                    }

                    if ((mSwiping) && (allowDelete) && !shownCities.isGeoLocation(position)) {



                        // Переместите представление на расстояние, которое вы перетащили
                        view.setTranslationX(deltaX);
                        // Установите альфа-канал, пропорциональный содержимому просмотра
                        view.setAlpha(1 - deltaXAbs / view.getWidth());

                   }
                    break;
                }

                default:
                    return false;

            }
            return true;
        }
    }

}
