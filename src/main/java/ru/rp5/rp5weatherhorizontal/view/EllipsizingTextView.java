package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.content.res.Configuration;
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

import java.util.ArrayList;
import java.util.List;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

@Deprecated
public class EllipsizingTextView extends AppCompatTextView {
    private static final String ELLIPSIS = "...";
    private final List<EllipsizeListener> ellipsizeListeners =
            new ArrayList<>();
    private boolean isEllipsized;
    private boolean isStale;
    private boolean programmaticChange;
    private String fullText;
    private int maxLines = 2;
    private float lineSpacingMultiplier = 1.0f;
    private float lineAdditionalVerticalPadding = 0.0f;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setText(CharSequence text, BufferType type) {
        SpannableString spannable = new SpannableString(text);
        // Same bracket styling as CityNameTextView: a "(" to ")" range, falling back to the first
        // "..." when there is no ")", is drawn smaller, lighter and in the sub-sub text colour.
        if(!text.equals("")){
            String plainText = text.toString();
            int leftBkt = plainText.indexOf("(");
            int rightBkt = plainText.indexOf(")") + 1;
            if (rightBkt == 0) rightBkt = plainText.indexOf("...") + 3;

            if(leftBkt != -1 && leftBkt < rightBkt){
                int fontSize = getResources().getDimensionPixelSize(R.dimen.unique_name_size);
                int color =  Helper.getThemeColor(getContext(), R.attr.subSubTextColor);
                AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(fontSize);
                ForegroundColorSpan spanColor = new ForegroundColorSpan(color);
                TypefaceSpan typefaceSpan = new TypefaceSpan(getResources().getString(R.string.mainFontLight));

                spannable.setSpan(spanSize, leftBkt, rightBkt, 0);
                spannable.setSpan(spanColor, leftBkt, rightBkt, 0);
                spannable.setSpan(typefaceSpan, leftBkt, rightBkt, 0);
            }

            int lastLftBkt = plainText.lastIndexOf("(");
            int lastRgtBkt = plainText.lastIndexOf(")") + 1;
            if (lastRgtBkt == 0) lastRgtBkt = plainText.indexOf("...") + 3;

            // A second, separate span is set only when both ends of the last bracket pair differ
            // from the first one.
            if(leftBkt != lastLftBkt &&
                    rightBkt != lastRgtBkt &&
                    lastLftBkt != -1 && lastLftBkt < lastRgtBkt){

                int fontSize = getResources().getDimensionPixelSize(R.dimen.unique_name_size);
                int color =  Helper.getThemeColor(getContext(), R.attr.subSubTextColor);
                AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(fontSize);
                ForegroundColorSpan spanColor = new ForegroundColorSpan(color);
                TypefaceSpan typefaceSpan = new TypefaceSpan(getResources().getString(R.string.mainFontLight));

                spannable.setSpan(spanSize, lastLftBkt, lastRgtBkt, 0);
                spannable.setSpan(spanColor, lastLftBkt, lastRgtBkt, 0);
                spannable.setSpan(typefaceSpan, lastLftBkt, lastRgtBkt, 0);
            }
        }

        super.setText(spannable, BufferType.SPANNABLE);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        // Null is rejected here, so the notify loop never calls a null listener.
        if (listener == null) {
            throw new NullPointerException();
        }
        ellipsizeListeners.add(listener);
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        isStale = true;
    }

    /**
     * Returns the local field, not TextView's value, so it can differ after setEllipsize runs.
     */
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Text set by resetText itself must not overwrite fullText, or the shortened text would
        // become the new source.
        if (!programmaticChange) {
            fullText = text.toString();
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            // The setEllipsize override never forwards to super; it only resets maxLines to 1 in
            // landscape or 2 in portrait before the text is measured again.
            setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        int maxLines = getMaxLines();
        String workingText = fullText;
        boolean ellipsized = false;
        if (maxLines != -1) {
            Layout layout = createWorkingLayout(workingText);
            if (layout.getLineCount() > maxLines) {
                // Keeps whole lines up to maxLines, then drops trailing words until the text plus
                // "..." fits.
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                while (createWorkingLayout(workingText + ELLIPSIS).getLineCount() > maxLines) {
                    int lastSpace = workingText.lastIndexOf(' ');
                    // A single word with no spaces is kept whole, even if the text plus "..."
                    // still overflows.
                    if (lastSpace == -1) {
                        break;
                    }
                    workingText = workingText.substring(0, lastSpace);
                }
                workingText = workingText + ELLIPSIS;
                ellipsized = true;
            }
        }
        // Calling setText only when the text differs avoids a loop of text changes and redraws.
        if (!workingText.equals(getText())) {
            programmaticChange = true;
            // The flag is reset in finally, so an exception cannot leave later user text ignored.
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        isStale = false;
        // Listeners are told only when the state flips, not on every redraw.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;

            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    private Layout createWorkingLayout(String workingText) {
        // Uses the stored spacing values so the measured line count matches the drawn text.
        return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() -
                getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineAdditionalVerticalPadding, false);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Writes the current orientation into shared state as a side effect.
        J.ORIENTATION = getResources().getConfiguration().orientation;
        if(Configuration.ORIENTATION_LANDSCAPE == J.ORIENTATION){ maxLines = 1;}
        else{maxLines = 2;}
    }

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }
}
