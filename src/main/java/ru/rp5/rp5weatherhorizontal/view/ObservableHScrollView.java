package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.model.ForecastDaysMap;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

/**
 * Horizontal scroll view that pins views tagged "sticky" to the left edge, keeps a
 * "rightBorderStick" layout at the right edge, and highlights the day title for the current scroll
 * position.
 */
public class ObservableHScrollView extends HorizontalScrollView {
    public static final String STICKY_TAG = "sticky";
    public static final String RIGHT_BORDER_STICK_TAG = "rightBorderStick";

    private final Context context;
    private final ArrayList<View> stickyViews = new ArrayList<>();
    private View currentlyStickingView;
    private int stickyViewLeftOffset;
    private View rightBorderView = null;
    private ForecastDaysMap daysMap;

    public ObservableHScrollView(Context context) {
        super(context, null);
        this.context = context;
    }

    public ObservableHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ObservableHScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public void linkData(ForecastDaysMap daysMap) {
        this.daysMap = daysMap;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        selectBottomButtonHighlightDayTitle(l);
        doTheStickyThing();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The tree is rescanned after every layout so the sticky list matches the current
        // children.
        notifyHierarchyChanged();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Views may be listed twice here. The next layout clears and rebuilds the list.
        findStickyViews(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        findStickyViews(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        findStickyViews(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        findStickyViews(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        findStickyViews(child);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentlyStickingView != null) {
            canvas.save();
            // Draws a copy of the sticking view at the visible left edge, shifted by the offset so
            // an approaching view can push it out.
            canvas.translate(getScrollX() + stickyViewLeftOffset - 3, getTopForViewRelativeOnlyChild(currentlyStickingView));
            canvas.clipRect(-stickyViewLeftOffset - 3, 0, currentlyStickingView.getWidth() - stickyViewLeftOffset, currentlyStickingView.getHeight());
            Drawable background = currentlyStickingView.getBackground();
            // The background is removed only for this draw, so just the content is painted over
            // the scrolled rows. It is restored afterwards.
            currentlyStickingView.setBackground(null);
            currentlyStickingView.draw(canvas);
            canvas.restore();
            currentlyStickingView.setBackground(background);
        }
        if (rightBorderView != null && rightBorderView instanceof LinearLayout) {
            // Moved on every draw so it follows getScrollX(). Only a LinearLayout is repositioned.
            rightBorderView.setX(getScrollX() + J.METRICS.widthInPx - rightBorderView.getWidth() - 10);
        }
    }

    /**
     * Of the sticky views at or past the left edge, the one with the largest left sticks and is
     * hidden, since dispatchDraw paints its copy. The nearest view to the right is the approaching
     * one.
     */
    private void doTheStickyThing() {
        View viewThatShouldStick = null;
        View approachingView = null;
        for (View v : stickyViews) {
            int viewLeft = getLeftForViewRelativeOnlyChild(v) - getScrollX();
            if (viewLeft <= 0) {
                if (viewThatShouldStick == null || viewLeft > (getLeftForViewRelativeOnlyChild(viewThatShouldStick) - getScrollX())) {
                    viewThatShouldStick = v;
                    viewThatShouldStick.setVisibility(View.INVISIBLE);
                }
            } else {
                v.setVisibility(View.VISIBLE);
                if (approachingView == null || viewLeft < (getLeftForViewRelativeOnlyChild(approachingView) - getScrollX())) {
                    approachingView = v;
                }
            }
        }

        //adjust left offset position so that there's no horizontal scrolling while changing
        if (viewThatShouldStick != null) {
            // Makes the approaching view push the sticky copy out. At 50 px away with an 80 px
            // wide sticky view, 50 - 80 + 3 = -27. At 100 px the result is 23, clamped to 0.
            stickyViewLeftOffset = (approachingView == null) ? 0 : Math.min(0, (getLeftForViewRelativeOnlyChild(approachingView) - getScrollX() - viewThatShouldStick.getWidth() + 3));
            if (viewThatShouldStick != currentlyStickingView) {
                if (currentlyStickingView != null) {
                    currentlyStickingView = null;
                }

                //new sticky view has been found
                currentlyStickingView = viewThatShouldStick;
            }
        } else if (currentlyStickingView != null) {
            currentlyStickingView = null;
        }
    }

    private void selectBottomButtonHighlightDayTitle(int scrollX) {
        // The end of the scroll is reached when the only child's right edge is inside the
        // viewport.
        boolean isEndOfScroll = (getChildAt(0).getRight() <= (getWidth() + getScrollX()));
        int x = scrollX + getScrollOffset(60);
        // linkData must be called before the first scroll event. The probe point is 60 dp right of
        // the left edge.
        TextView currentDayTitle = daysMap.getTitleDayThatShouldSelect(x, isEndOfScroll);
        for (Map.Entry<String, TextView> textViewEntry : daysMap.entrySet()) {
            boolean selected = textViewEntry.getValue().equals(currentDayTitle);
            // Only the matching title gets sansRegular, all others sansLight.
            TextViewCompat.setTextAppearance(textViewEntry.getValue(), (selected) ? R.style.sansRegular : R.style.sansLight);
        }
    }

    public void scroll(String dayOfWeek) {
        TextView view = daysMap.get(dayOfWeek);
        if (view == null) return;
        // Puts the title 20 dp from the left edge. A result of 0 or less becomes 1, e.g. x = 30 px
        // with 20 dp = 40 px gives -10, which becomes 1.
        int offset = Math.round(view.getX() - getScrollOffset(20));
        offset = (offset <= 0) ? 1 : offset;
        scrollTo(offset, 0);
    }

    private void notifyHierarchyChanged() {
        stickyViews.clear();
        findStickyViews(getChildAt(0));
        doTheStickyThing();
        invalidate();
    }

    /**
     * v must lie inside the only child, because the walk stops only when it reaches that child.
     */
    private int getLeftForViewRelativeOnlyChild(View v) {
        int left = v.getLeft();
        while (v.getParent() != getChildAt(0)) {
            v = (View) v.getParent();
            left += v.getLeft();
        }
        return left;
    }

    private int getTopForViewRelativeOnlyChild(View v) {
        int top = v.getTop();
        while (v.getParent() != getChildAt(0)) {
            v = (View) v.getParent();
            top += v.getTop();
        }
        return top;
    }

    /**
     * A null tag becomes "null", so contains() can be called without a null check.
     */
    private String getStringTagForView(View v) {
        Object tagObject = v.getTag();
        return String.valueOf(tagObject);
    }

    /**
     * A tagged view is not searched further. "sticky" is checked before the right-border tag, and
     * the last right-border view found wins.
     */
    private void findStickyViews(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vv = (ViewGroup) v;
            for (int i = 0; i < vv.getChildCount(); i++) {
                String tag = getStringTagForView(vv.getChildAt(i));
                if (tag.contains(STICKY_TAG)) {
                    stickyViews.add(vv.getChildAt(i));
                } else if (tag.contains(RIGHT_BORDER_STICK_TAG)) {
                    rightBorderView = vv.getChildAt(i);
                } else if (vv.getChildAt(i) instanceof ViewGroup) {
                    findStickyViews(vv.getChildAt(i));
                }
            }
        } else {
            String tag = (String) v.getTag();
            if (tag != null && tag.contains(STICKY_TAG)) {
                stickyViews.add(v);
            }
        }
    }

    private int getScrollOffset(int amountDp) {
        return (int) Helper.convertDpToPixel(amountDp, context);
    }
}
