package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.PointItemHolder;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;

/**
 * Spinner listing the stored points by name. Closing is detected by flagging performClick and
 * waiting for the window to regain focus; the listener then gets one onSpinnerClosed call.
 */
public class MainScreenSpinner extends Spinner {
    private OnSpinnerEventsListener mListener;
    public ArrayList<PointItemHolder> points = new ArrayList<>();
    ArrayList<String> cities = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private boolean mOpenInitiated = false;
    private FeedReaderDbHelper dbHelper;
    private Context context;

    public MainScreenSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dbHelper = FeedReaderDbHelper.getInstance(context);
    }

    public void notifySpinner() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void updateSpinner() {
        if (dbHelper == null) return;
        populateAllCitiesInfo();
        // With no points the method returns before building an adapter, so the previous adapter
        // (or none) stays and POINT_ID is not changed.
        if (points.isEmpty()) {
            return;
        }
        // Clamps the saved city position to the last or first point, e.g. 5 with three points
        // becomes 2, so the points.get below stays in range.
        if (J.POSITION > points.size() - 1)
            PreferenceUtil.getInstance(context).changeCityPosition(points.size() - 1);
        if (J.POSITION < 0)
            PreferenceUtil.getInstance(context).changeCityPosition(0);
        ScreenApp.POINT_ID = points.get(J.POSITION).pointId;
        // The adapter holds the cities list itself, which populateAllCitiesInfo refills in place,
        // so notifyDataSetChanged is enough to show later changes.
        adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, cities) {

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View spinnerItem = super.getDropDownView(position, convertView, parent);
                spinnerItem.setBackgroundResource(R.drawable.drop_down_spinner_item_color);
                try {
                    // If the drop-down layout root is not a CheckedCityNameTextView, the cast
                    // throws and the item is shown without a pointId.
                    final CheckedCityNameTextView cv = (CheckedCityNameTextView) spinnerItem;
                    cv.pointId = (points.get(position).pointId);
                    spinnerItem.post(new Runnable() {
                        public void run() {
                            cv.setSingleLine(false);   // set the TextView to MULTI LINE
                            cv.setMaxLines(2);         // set MAXIMUM lines to 2
                            cv.setEllipsize(TextUtils.TruncateAt.END); // set ellipsize
                        }
                    });
                } catch (Exception ignore) {
                }
                // Runs for every drop-down row, disabling the scroll bar of the list that hosts
                // them.
                parent.setVerticalScrollBarEnabled(false);
                return spinnerItem;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        setAdapter(adapter);
        // The first selection comes from the stored POSITION setting, 0 when it is absent.
        SharedPreferences prefs = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        int spinnerPos = prefs.getInt("POSITION", 0);
        setSelection(spinnerPos);
    }

    /**
     * Index i of cities always matches index i of points. cities is cleared rather than replaced
     * because the adapter keeps a reference to it.
     */
    public void populateAllCitiesInfo() {
        points = dbHelper.getAllPointWeatherNamesWithLanguage();
        cities.clear();
        for (PointItemHolder point : points) {
            cities.add(point.pointName);
        }
    }

    /**
     * Needs an adapter set by an earlier updateSpinner call, otherwise the notify call has no
     * adapter.
     */
    public void removeElement() {
        populateAllCitiesInfo();
        setSelectionOnChosenPoint();
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects the first point whose id equals ScreenApp.POINT_ID. When none matches, the selection
     * is left unchanged.
     */
    private void setSelectionOnChosenPoint() {
        int i = 0;
        for (PointItemHolder point : points) {
            if (point.pointId.equals(ScreenApp.POINT_ID)) {
                this.setSelection(i);
                break;
            }
            i++;
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Every adapter is wrapped so the collapsed spinner shows the selected item and a failing
        // row becomes an empty view.
        final SpinnerAdapter wrapperSpinnerAdapter = adapter != null ? new WrapperSpinnerAdapter(adapter) : null;
        super.setAdapter(wrapperSpinnerAdapter);
    }

    @Override
    public boolean performClick() {
        // Marks that the drop-down is being opened, for onWindowFocusChanged.
        mOpenInitiated = true;
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The drop-down popup takes window focus. Getting it back while flagged open is treated as
        // the close, and the flag is cleared.
        if (hasBeenOpened() && hasFocus) {
            performClosedEvent();
        }
    }

    public void setSpinnerEventsListener(
            OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }


    public void performClosedEvent() {
        mOpenInitiated = false;
        if (mListener != null) {
            mListener.onSpinnerClosed(this);
        }
    }

    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    public interface OnSpinnerEventsListener {

        void onSpinnerClosed(Spinner spinner);

    }

    /**
     * Delegates everything to the base adapter, except that errors while building a row yield a
     * blank View.
     */
    public final class WrapperSpinnerAdapter implements SpinnerAdapter {
        private final SpinnerAdapter mBaseAdapter;

        WrapperSpinnerAdapter(SpinnerAdapter baseAdapter) {
            mBaseAdapter = baseAdapter;
        }

        // This provides the View for the Selected Item
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Ignores the requested position and always renders the currently selected item.
            try {
                return mBaseAdapter
                        .getView(getSelectedItemPosition(), convertView,
                                parent);
            } catch (Exception e) {
                return new View(context);
            }
        }

        public final SpinnerAdapter getBaseAdapter() {
            return mBaseAdapter;
        }

        @Override
        public int getCount() {
            return mBaseAdapter.getCount();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            try {
                return mBaseAdapter.getDropDownView(position, convertView, parent);
            } catch (Exception e) {
                return new View(context);
            }
        }

        @Override
        public Object getItem(int position) {
            return mBaseAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mBaseAdapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return mBaseAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mBaseAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return mBaseAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return mBaseAdapter.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mBaseAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mBaseAdapter.unregisterDataSetObserver(observer);
        }
    }
}
