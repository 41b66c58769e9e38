package ru.rp5.rp5weatherhorizontal.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppNotificationSettings;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppUnitSettings;
import ru.rp5.rp5weatherhorizontal.screen.WidgetSettings;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;

/**
 * Кастомная вьюшка для <code><ListPreference></code>
 */
public class ListPreferenceView extends ListPreference{

    public PreferenceFragment screen;
    private Dialog dialog;
    private Context context;


    public ListPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    @Override
    protected void onBindView(View v) {
        super.onBindView(v);
        TextView title = v.findViewById(android.R.id.title);
        TextView summary = v.findViewById(android.R.id.summary);
        // set custom padding and text appearance

        int padding = (int) Helper.convertDpToPixel(16, context);
        title.setPadding(padding,0,padding,0);
        summary.setPadding(padding,0,padding,0);

        TextViewCompat.setTextAppearance(title, R.style.UnitSettingsTitle);
        TextViewCompat.setTextAppearance(summary, R.style.UnitSettingsSubTitle);

        // Disabled rows turn title and summary grey; enabled rows only recolour the summary,
        // leaving the title from its text style.
        if(!v.isEnabled()){
            // grey title
            title.setTextColor(Color.parseColor("#4d4d4d"));
            summary.setTextColor(Color.parseColor("#4d4d4d"));
        } else {
            summary.setTextColor(Color.parseColor("#1899fe"));
        }
    }

    @Override
    protected void showDialog(Bundle state) {

        Context context = getContext();

        //set padding
        int paddingSetPortionLeft = (int) Helper.convertDpToPixel(15, context);
        int paddingSetPortionTop = (int) Helper.convertDpToPixel(15, context);
        int paddingSetPortionRight = (int) Helper.convertDpToPixel(5, context);
        int paddingSetPortionBottom = (int) Helper.convertDpToPixel(15, context);

        // The style dialog uses smaller top and bottom padding and adds a description line under
        // the title.
        if(getTitle().equals(
                context.getResources().getString(R.string.preferences_style_title))){
            paddingSetPortionLeft = (int) Helper.convertDpToPixel(15, context);
            paddingSetPortionTop = (int) Helper.convertDpToPixel(5, context);
            paddingSetPortionRight = (int) Helper.convertDpToPixel(5, context);
            paddingSetPortionBottom = (int) Helper.convertDpToPixel(5, context);
        }

        //Create linearlayout
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(paddingSetPortionLeft,
                paddingSetPortionTop,
                paddingSetPortionRight,
                paddingSetPortionBottom);
        linearLayout.setBackgroundColor(Color.parseColor("#464646"));

        //Create textview that will be title on dialog
        TextView title = new TextView(context);
        if(super.getTitle().equals(
                getContext().getString(R.string.preferences_choose_location_title))){
            title.setText(getContext().getString(R.string.preferences_choose_location_title_dialog));
        } else {
            title.setText(getTitle());
        }
        TextViewCompat.setTextAppearance(title, R.style.UnitSettingsDialogTitle);

        //Create textview that will be describe style title
        TextView styleDescription = new TextView(context);
        styleDescription.setText(R.string.preferences_style_dialog_title);
        styleDescription.setTextColor(context.getResources().getColor(R.color.c_ffffff));
        TextViewCompat.setTextAppearance(styleDescription,
                R.style.NotificationSettingsSubTitleItalic);

        linearLayout.addView(title);
        if(getTitle().equals(
                context.getResources().getString(R.string.preferences_style_title))){
            linearLayout.addView(styleDescription);
        }
        /* Fill items in listview */

        ArrayList<CharSequence> entry = new ArrayList<>(Arrays.asList(getEntries()));
        DialogAdapter adapter = new DialogAdapter(context, R.layout.radio_item , entry);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog)
                .setCustomTitle(linearLayout)
                .setAdapter(adapter, null)
                .setIcon(getDialogIcon());

        if (getTitle().equals(
                context.getResources().getString(R.string.preferences_choose_location_title)) ||
                getTitle().equals(
                        context.getResources().getString(R.string.preferences_style_title))) {
            builder.setNegativeButton("OK", this);
        } else {
            builder.setNegativeButton(getNegativeButtonText() , this);
        }
        builder.setMessage(getDialogMessage());


        dialog = builder.create();

        // Restores the dialog's saved state after a configuration change.
        if (state != null) dialog.onRestoreInstanceState(state);
        if(getTitle().equals(
                context.getResources().getString(R.string.preferences_style_title))){
                    // Called before show(); the scroll itself runs later through a post.
                    scrollToSelectedItem(entry);
        }

        dialog.setOnDismissListener(this);
        dialog.show();
        //OK Button size set
        int resId = dialog.getContext().getResources().
                getIdentifier("android:id/button2", null, null);
        Button button = dialog.findViewById(resId);
        // Assumes the button exists, which holds because a negative button is always set above.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        //Change color divider
        int dividerId = dialog.getContext().getResources().
                getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        // The title divider is missing on some platform themes, so null is checked here.
        if (divider != null) divider.setBackgroundColor(Color.parseColor("#464646"));
    }

    private class DialogAdapter extends ArrayAdapter {

        DialogAdapter(Context context,
                             @LayoutRes int resource,
                             @NonNull List objects) {
            super(context, resource, objects);
        }

        private View.OnClickListener radioButtonClick = new View.OnClickListener() {
            public void onClick(View v) {
                String unitOnClick = ((RadioButton) v).getText().toString();
                if(PreferenceUtil.pointId.equals(getKey()) ||
                        PreferenceUtil.style.equals(getKey())){
                    ((WidgetSettings.WidgetSettingsFragment) screen)
                            .onSharedPreferenceChanged(getKey(), unitOnClick);

                } else if (PreferenceUtil.KEY_NOTIFICATION_TARGET_ID.equals(getKey())) {
                    ((ScreenAppNotificationSettings.NotificationSettingsFragment) screen).selectTarget(unitOnClick);
                } else {

                    // Maps the clicked label to its stored value using the entries and entry
                    // values arrays.
                    CharSequence unitValue =  Helper.getNameByValueArray(unitOnClick,
                            getEntries(), getEntryValues());

                    ((ScreenAppUnitSettings.AppUnitsFragment) screen)
                            .setSummary(getKey(), unitOnClick, unitValue.toString());
                }

                // The dialog is closed by hand because it was built with setAdapter(adapter,
                // null), so a click does not close it by itself.
                dialog.cancel();
            }
        };

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            RadioButton radioButton = (RadioButton) super.getView(position, convertView, parent);

            // The row is checked when its label equals the current summary, which is shown as the
            // selected label.
            if(radioButton.getText().equals(getSummary())){
                radioButton.setChecked(true);
                radioButton.setTextColor(Color.parseColor("#1899fe"));
            } else {
                radioButton.setChecked(false);
                radioButton.setTextColor(Color.parseColor("#808080"));
            }

            radioButton.setBackgroundColor(Color.parseColor("#292929"));
            radioButton.setOnClickListener(radioButtonClick);

            return radioButton;
        }
    }



    //Scroll the list so that the selected item is centered
    private void scrollToSelectedItem(final ArrayList entry){
        final ListView listView = ((AlertDialog) dialog).getListView();
        Integer position = 0;
        // If nothing matches, position ends at entry.size(), one past the last item.
        for(position = 0; position < entry.size(); position++){
            if(entry.get(position).equals(getSummary())) break;
        }
        final Integer finalPosition = position;

        // Posted so the list has been laid out and child 0 exists; an empty list has no child, so
        // getChildAt(0) gives null.
        listView.post(new Runnable() {
            @Override
            public void run() {

                int h = listView.getHeight();
                int ch = listView.getChildAt(0).getHeight();
                // Centres the row, e.g. list 600 px high with 60 px rows gives an offset of 270.
                listView.setSelectionFromTop(finalPosition, (h / 2) - (ch / 2));

            }
        });
    }

    @Override
    public CharSequence getSummary() {
        try {
            return super.getSummary();
        } catch (Exception e) {
            // Any failure in the summary is shown as "%", so no row then matches as selected.
            return "%";
        }
    }

    @Override
    public CharSequence getTitle() {
            return super.getTitle();
    }
}
