package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

/**
 * Кастомный <code>AppCompatTextView</code>. Укорачивает длинные названия городов и областей.
 */
public class CityNameTextView extends AppCompatTextView {

    private final static String LEFT_BKT = "(";
    private final static String RIGHT_BKT = ")";
    private final static String ELLIPSIS = "...";

    private Context context;
    private SpannableString processingText;
    private boolean updated = false;

    public CityNameTextView(Context context) {
        super(context);
        this.context = context;
    }

    public CityNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CityNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The subtitle markup is stripped before spans are computed, so bracket indices refer to
        // the visible text.
        text = text.toString()
                .replace("<br><span class=\"u-subtitle\">","")
                .replace("</span>","");

        SpannableString spannable = new SpannableString(text);

        // Empty text gets no spans; the empty SpannableString is still stored and shown.
        if(!text.equals("")){

            String plainText = text.toString();
            int leftBkt = plainText.indexOf(LEFT_BKT);
            int rightBkt = plainText.indexOf(RIGHT_BKT) + 1;
            // When there is no ")", the span end falls back to just past the first "..."; with no
            // "..." either, indexOf gives -1 and the end becomes 2, so a "(" at index 0 or 1 still
            // gets styled.
            rightBkt = (rightBkt == 0) ? plainText.indexOf(ELLIPSIS) + 3 : rightBkt;

            if(leftBkt != -1 && leftBkt < rightBkt){setSubSpans(spannable, leftBkt, rightBkt);}

            int lastLftBkt = plainText.lastIndexOf(LEFT_BKT);
            int lastRgtBkt = plainText.lastIndexOf(RIGHT_BKT) + 1;
            lastRgtBkt = (lastRgtBkt == 0) ? plainText.indexOf(ELLIPSIS) + 3 : lastRgtBkt;

            // The second span is applied only when the last bracket pair differs from the first on
            // both ends, so a single pair is never styled twice.
            if(leftBkt != lastLftBkt &&
                    rightBkt != lastRgtBkt &&
                    lastLftBkt != -1 && lastLftBkt < lastRgtBkt){


                setSubSpans(spannable, lastLftBkt, lastRgtBkt);
            }
        }

        // Kept so updateText can measure and cut the styled text, not the raw string.
        processingText = spannable;
        super.setText(processingText, BufferType.SPANNABLE);
    }

    private void setSubSpans(SpannableString spannable, int beginIndex, int endIndex){
        int fontSize = getResources().getDimensionPixelSize(R.dimen.unique_name_size);
        int color =  Helper.getThemeColor(getContext(), R.attr.subSubTextColor);
        AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(fontSize);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(color);
        TypefaceSpan typefaceSpan = new TypefaceSpan(getResources().getString(R.string.mainFontLight));

        spannable.setSpan(spanSize, beginIndex, endIndex, 0);
        spannable.setSpan(spanColor, beginIndex, endIndex, 0);
        spannable.setSpan(typefaceSpan, beginIndex, endIndex, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Measuring is deferred to the first draw because the layout width is known only after
        // layout.
        if(!updated){ updateText();};
        super.onDraw(canvas);
    }

    private void updateText() {
        int heightLimit = (getMaxLines() > 1) ? 50 : 25;

        Layout layout = createWorkingLayout(processingText);
        int textWidth = (int) Helper.convertPixelsToDp(layout.getWidth(), context);
        int textHeight = (int) Helper.convertPixelsToDp(layout.getHeight(), context);

        // Values are in dp: wider than the screen width (J.METRICS.widthInPx) minus 90 dp and taller than
        // 25 dp (one line) or 50 dp (several lines). Both must hold, and the text must run past
        // the max lines, before truncation happens.
        if (textWidth > ((int) Helper.convertPixelsToDp(J.METRICS.widthInPx, context)-90) && (textHeight > heightLimit)
                && getMaxLines() < layout.getLineCount()) {
            // Cuts at the end of the last allowed line; a max-lines value of 0 would request line
            // -1.
            CharSequence truncatedText = processingText.
                    subSequence(0, layout.getLineEnd(getMaxLines() - 1));
            // This goes back through setText, which rebuilds the spans and replaces processingText
            // with the shortened text.
            setText(TextUtils.concat(truncatedText, ELLIPSIS));
            setEllipsize(TextUtils.TruncateAt.END);
        }
        // Set after the first draw whatever the outcome, so the check runs once per view instance,
        // even across later setText calls.
        updated = true;
    }

    private Layout createWorkingLayout(SpannableString text) {
        // Line spacing multiplier 1 and extra 1 px per line; the width is zero until the view has
        // been laid out.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft()
                - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
    }
}
