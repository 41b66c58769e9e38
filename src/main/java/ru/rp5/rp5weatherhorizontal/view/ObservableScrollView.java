package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import ru.rp5.rp5weatherhorizontal.controller.ScrollViewListener;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;

/**
 * Vertical scroll view that turns pull-to-refresh off while scrolled away from the top.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener = null;
    private boolean refreshDisabled = false;

    public ObservableScrollView(Context context) {
        super(context);
        setRefreshListener();
    }

    /**
     * This constructor installs no listener, so refresh toggling happens only after
     * setScrollViewListener is called.
     */
    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshListener();
    }

    public void setRefreshListener() {
        setScrollViewListener(new ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                if (y > 0) {
                    // Disabling happens once per departure from the top, while enabling repeats on
                    // every event at y = 0. ScreenApp.mSwipeRefreshLayout must be set before any
                    // scroll.
                    if (!refreshDisabled) {
                        ScreenApp.mSwipeRefreshLayout.setEnabled(false);
                        refreshDisabled = true;
                    }
                } else {
                    ScreenApp.mSwipeRefreshLayout.setEnabled(true);
                    refreshDisabled = false;
                }

            }

            @Override
            public void onScrollChanged(ObservableHScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
            }
        });
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
