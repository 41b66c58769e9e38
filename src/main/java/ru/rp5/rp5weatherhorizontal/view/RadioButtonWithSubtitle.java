package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.rp5.rp5weatherhorizontal.R;

/**
 * Radio row with title and subtitle. Single choice is kept by hand across sibling rows rather than
 * by a RadioGroup.
 */
public class RadioButtonWithSubtitle extends LinearLayout {
    private RadioButton rb;
    private TextView title;
    private TextView subTitle;
    public String property;

    public RadioButtonWithSubtitle(Context context, AttributeSet attrs) {

        super(context, attrs, R.attr.radioButtonStyle);

        inflate(context, R.layout.radio_button_item, this);

        rb = findViewById(R.id.radioButton);
        title = findViewById(R.id.radioButtonTitle);
        subTitle = findViewById(R.id.radioButtonSubtitle);

        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the inner radio runs this row's own click listener, so both react the
                // same way.
                callOnClick();
            }
        });
    }

    /**
     * The parent must be a LinearLayout. All sibling rows, including this one, are unchecked and
     * greyed before this row is checked and coloured, so the order matters.
     */
    public void doVisualClick() {
        LinearLayout container = (LinearLayout) getParent();
        if (container != null) {
            for (int i = 0, c = container.getChildCount(); i < c; i++) {
                if (container.getChildAt(i) instanceof RadioButtonWithSubtitle) {
                    ((RadioButton) (container.getChildAt(i).findViewById(R.id.radioButton))).setChecked(false);
                    RadioButtonWithSubtitle row = (RadioButtonWithSubtitle) container.getChildAt(i);
                    row.title.setTextColor(Color.parseColor("#808080"));
                    row.subTitle.setTextColor(Color.parseColor("#808080"));
                }
            }
        }
        rb.setChecked(true);
        title.setTextColor(Color.parseColor("#1899fe"));
        subTitle.setTextColor(Color.parseColor("#ffffff"));
    }

    public void setText(String text) {
        title.setText(text);
    }

    public void setSubText(String text) {
        subTitle.setText(text);
    }
}
