package ru.rp5.rp5weatherhorizontal.simpleTooltip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

public class SimpleTooltipUtils {

    /**
     * The span's icon rectangle in window coordinates. The icon sits on the baseline
     * (ImageSpan.ALIGN_BASELINE).
     */
    public static RectF calculateRectInWindow(TextView textView, Context context, ImageSpan span) {
        int[] loc = new int[2];
        textView.getLocationInWindow(loc);
        Layout layout = textView.getLayout();
        int start = ((Spanned) textView.getText()).getSpanStart(span);
        Rect bounds = span.getDrawable().getBounds();
        // Window x of the span's start: the view's origin, plus padding (compound drawables
        // included), minus scroll, plus the offset within the layout.
        float left = loc[0] + textView.getTotalPaddingLeft() - textView.getScrollX() + layout.getPrimaryHorizontal(start);
        float bottom = loc[1] + textView.getTotalPaddingTop() - textView.getScrollY() + layout.getLineBaseline(layout.getLineForOffset(start));
        // Uses the drawable's bounds as set on it, so a drawable never given bounds yields an
        // empty rectangle.
        return new RectF(left, bottom - bounds.height(), left + bounds.width(), bottom);
    }

    /**
     * The view itself or its nearest FrameLayout ancestor that can take more children (scroll
     * views can't), else the window's content frame.
     */
    public static FrameLayout findFrameLayout(View view) {
        // A FrameLayout passed in may be used itself; any other view starts the search at its
        // parent.
        ViewParent v = view instanceof ViewParent ? (ViewParent) view : view.getParent();
        for (; v != null; v = v.getParent()) {
            if (v instanceof FrameLayout && !(v instanceof ScrollView) && !(v instanceof HorizontalScrollView)) {
                return (FrameLayout) v;
            }
        }
        // Falls back to android.R.id.content, the frame that holds the activity's layout.
        return view.getRootView().findViewById(android.R.id.content);
    }
}
