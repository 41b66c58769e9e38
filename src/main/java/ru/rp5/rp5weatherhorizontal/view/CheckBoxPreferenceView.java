package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

@SuppressWarnings("deprecation")
public class CheckBoxPreferenceView extends CheckBoxPreference {
    private Context context;
    public CheckBoxPreferenceView(Context context) {
        super(context);
        this.context = context;
    }
    public CheckBoxPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    @Override
    protected void onBindView(View view) {
        // super binds first, so the padding and styles set here replace its defaults each time the
        // row is bound.
        super.onBindView(view);

        TextView title = view.findViewById(android.R.id.title);
        TextView subTitle = view.findViewById(android.R.id.summary);

        // Converting from dp keeps the inset the same physical size on every screen density.
        int paddingLeftRight = (int) Helper.convertDpToPixel(16, context);

        title.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
        subTitle.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

        TextViewCompat.setTextAppearance(title, R.style.NotificationSettingsTitle);
        TextViewCompat.setTextAppearance(subTitle, R.style.NotificationSettingsSubTitle);
    }
}
