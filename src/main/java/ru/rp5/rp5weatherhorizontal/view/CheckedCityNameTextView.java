package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppSearch;

public class CheckedCityNameTextView extends AppCompatCheckedTextView {

    Context context;

    private Drawable dRight;
    private Rect rBounds;

    public Integer pointId;

    public CheckedCityNameTextView(Context context) {
        super(context);
        this.context = context;
    }

    public CheckedCityNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CheckedCityNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Shrinks and greys the bracketed part of a name, e.g. the "(Region)" in "City (Region)"; a
     * "..." end is used when no ")" exists.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        final SpannableString spans = new SpannableString(text);

        if (!text.equals("")) {

            final String str = text.toString();

            int start = 0;
            int end = 0;

            start = str.indexOf("(");
            end = str.indexOf(")") + 1;
            // No ")" gives end 0; the span then runs to just after the first "...", and end stays
            // 2 when there is none.
            if (end == 0) {
                end = str.indexOf("...") + 3;
            }

            if (start != -1 && start < end) {
                int pixelSize = getResources().getDimensionPixelSize(R.dimen.unique_name_size);
                spans.setSpan(new AbsoluteSizeSpan(pixelSize) , start, end, 0);
                spans.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.c_808080)), start, end, 0);
                spans.setSpan(new TypefaceSpan(getResources().getString(R.string.mainFontLight)), start, end, 0);
            }

            int lastStart = str.lastIndexOf("(");
            int lastEnd = str.lastIndexOf(")") + 1;
            if (lastEnd == 0) {
                lastEnd = str.indexOf("...") + 3;
            }

            // Styles a second bracketed group only when it differs from the first, so a single
            // group is not styled twice.
            if (start != lastStart && end != lastEnd && lastStart != -1 && lastStart < lastEnd) {
                int pixelSize = getResources().getDimensionPixelSize(R.dimen.unique_name_size);
                spans.setSpan(new AbsoluteSizeSpan(pixelSize) , lastStart, lastEnd, 0);
                spans.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.c_808080)), lastStart, lastEnd, 0);
                spans.setSpan(new TypefaceSpan(getResources().getString(R.string.mainFontLight)), lastStart, lastEnd, 0);
            }
        }
        super.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        super.setText(spans, TextView.BufferType.SPANNABLE);

    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,
                                     Drawable bottom) {
        // Keeps the last non-null right drawable, so a later null does not clear the delete
        // target.
        if (right != null) {
            dRight = right;

        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    /* On touch, check whether the touch falls within the right compound drawable
       and, if so, remove the point
*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (dRight != null) {
                rBounds = dRight.getBounds();
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                //Check that the touch falls within the bounds of the right drawable

                if (x >= (this.getWidth() - this.getPaddingRight() - rBounds.width())
                        && x <= (this.getWidth() - this.getPaddingRight())
                        && y >= this.getPaddingTop()
                        && y <= (this.getHeight() - this.getPaddingBottom())) {

                    // Deleting the last city sends the user back to search; otherwise the spinner
                    // drops the entry.
                    FeedReaderDbHelper.getInstance(context).removePointWeather(pointId);
                    if(FeedReaderDbHelper.getInstance(context).getAllPointWeatherNames().isEmpty()) {
                        Intent i = new Intent(context, ScreenAppSearch.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    } else {
                        ScreenApp.mainScreenSpinner.get().removeElement();
                    }

                    //Stop the click from being active
                    event.setAction(MotionEvent.ACTION_CANCEL);

                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        dRight = null;
        rBounds = null;
        super.finalize();
    }
}
