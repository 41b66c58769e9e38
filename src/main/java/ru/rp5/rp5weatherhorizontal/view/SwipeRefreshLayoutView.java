package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The only purpose of this class is  to overcome horizontal scroll and showing refresh view mode at the same time
 */
public class SwipeRefreshLayoutView extends SwipeRefreshLayout {
    private int mTouchSlop;
    private float mPrevX;

    public SwipeRefreshLayoutView(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The action is not masked, so pointer events of a second finger fall through to the
        // default handling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float eventX = ev.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // A horizontal move past the touch slop is not intercepted, leaving the gesture to
                // the horizontal scroll child instead of the refresh pull.
                if (xDiff > mTouchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
