package ru.rp5.rp5weatherhorizontal.screen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;
import ru.rp5.rp5weatherhorizontal.view.RadioButtonWithSubtitle;

/**
 * Settings screen for the app background: a colour style zone (background_values[0]) and a photo
 * zone (background_values[1]), each saved to preferences as soon as it is chosen.
 */
public class ScreenAppBackgroundSettings extends AbstractActivity implements View.OnClickListener {

    ImageButton buttonWhite, buttonLightBlue, buttonBlue, buttonBlack;
    Context context;
    CheckBox standardCheckBox;
    Button chooseFromGalleryButton;
    RelativeLayout galleryButtonLayout;
    String[] backgroundTypes;
    LinearLayout imageButtonLayout;
    SharedPreferences preferences;

    boolean operated = false;
    /**
     * Tapping a colour forces the colour zone on first, because the photo branch of onClick dims
     * the buttons and writes "PhotoTheme" as the style.
     */
    View.OnClickListener imageButtonListener = v -> {
        activateFirstZone();
        onStyleClick(v);
    };

    View.OnClickListener chooseFromGalleryButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (!Helper.checkConnection(context)) {
                Helper.createToast(context, inflater, imageButtonLayout, context.getString(R.string.background_lost_connection_message));
            } else {
                Intent intent = new Intent(context, ScreenAppGallery.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };
    View.OnClickListener firstZone = v -> {
        activateFirstZone();
    };
    View.OnClickListener secondZone = v -> {
        activateSecondZone();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_background_preferences);
        context = getContext();
        preferences = context.getSharedPreferences(
                "RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        createView();
    }

    @Override
    public void onResume() {
        super.onResume();
        createView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void response() {
        operated = true;
        this.finish();
    }

    /**
     * Runs from both onCreate and onResume, so every listener is set again and the stored choices
     * are read back each time the screen is shown.
     */
    private void createView() {
        TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.preferences_background_title);

        View headButton = findViewById(R.id.header_form);
        headButton.setOnClickListener(v -> response());

        imageButtonLayout = findViewById(R.id.image_button_layout);
        galleryButtonLayout = findViewById(R.id.gallery_button_layout);
        buttonWhite = findViewById(R.id.buttonWhite);
        buttonLightBlue = findViewById(R.id.buttonLightBlue);
        buttonBlue = findViewById(R.id.buttonBlue);
        buttonBlack = findViewById(R.id.buttonBlack);
        imageButtonLayout.setOnClickListener(firstZone);
        galleryButtonLayout.setOnClickListener(secondZone);

        buttonWhite.setOnClickListener(imageButtonListener);
        buttonLightBlue.setOnClickListener(imageButtonListener);
        buttonBlue.setOnClickListener(imageButtonListener);
        buttonBlack.setOnClickListener(imageButtonListener);

        // Highlights the saved style before the zone click below, which may then dim or
        // re-highlight the buttons.
        selectStyle();

        backgroundTypes = context.getResources().getStringArray(R.array.background_values);
        String[] backgroundNames = context.getResources().getStringArray(R.array.background_names);
        String[] backgroundSubtitles = context.getResources().getStringArray(R.array.background_subtitles);
        // With no stored type, the photo zone (index 1) is the default.
        String backgroundType = preferences.getString(PreferenceUtil.backgroundType, backgroundTypes[1]);

        chooseFromGalleryButton = findViewById(R.id.choose_from_gallery);
        chooseFromGalleryButton.setOnClickListener(chooseFromGalleryButtonListener);

        standardCheckBox = findViewById(R.id.standard_check_box);
        standardCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtil.getInstance(context).changePreference(PreferenceUtil.isStandardBackgroundPhoto, isChecked);
            chooseFromGalleryButton.setEnabled(!isChecked);
        });
        // Setting the checkbox fires the listener above, so the stored value is written back and
        // the gallery button state is set; missing values count as checked.
        standardCheckBox.setChecked(preferences.getBoolean(PreferenceUtil.isStandardBackgroundPhoto, true));

        RadioButtonWithSubtitle backgroundTypeOne = findViewById(R.id.background_type_full);
        backgroundTypeOne.setText(backgroundNames[0]);
        backgroundTypeOne.property = backgroundTypes[0];
        backgroundTypeOne.setSubText(backgroundSubtitles[0]);
        backgroundTypeOne.setOnClickListener(this);

        RadioButtonWithSubtitle backgroundTypeTwo = findViewById(R.id.background_type_photo);
        backgroundTypeTwo.setText(backgroundNames[1]);
        backgroundTypeTwo.property = backgroundTypes[1];
        backgroundTypeTwo.setSubText(backgroundSubtitles[1]);
        backgroundTypeTwo.setOnClickListener(this);

        // Replays a click on the stored zone so that preferences, enabling and visibility all
        // follow the same path as a tap.
        if (backgroundType.equals(backgroundTypes[0])) {
            backgroundTypeOne.callOnClick();
        } else {
            backgroundTypeTwo.callOnClick();
        }
    }

    /**
     * Shared by both radio buttons; the view must be a RadioButtonWithSubtitle, or the cast
     * throws.
     */
    @Override
    public void onClick(View view) {
        RadioButtonWithSubtitle backgroundTypeButton = (RadioButtonWithSubtitle) view;
        boolean standard = backgroundTypeButton.property.equals(backgroundTypes[0]);
        PreferenceUtil.getInstance(context).changePreference(PreferenceUtil.backgroundType, backgroundTypeButton.property);
        standardCheckBox.setEnabled(!standard);
        // The gallery stays disabled in the colour zone, and also in the photo zone while the
        // standard photo is checked.
        chooseFromGalleryButton.setEnabled(!standard && !standardCheckBox.isChecked());
        for (ImageView button : getColorStyleButtons()) {
            if (!standard) {
                button.setImageAlpha(128);
                button.setBackground(getResources().getDrawable(R.drawable.style_button_border_default));
            } else {
                button.setImageAlpha(255);
                // Copies the last colour style back into backgroundStyle, restoring it after the
                // photo zone wrote "PhotoTheme". This runs once per button, with the same value
                // each time.
                PreferenceUtil.getInstance(context).changePreference(PreferenceUtil.backgroundStyle, PreferenceUtil.getInstance(context).getBackgroundColorStyle());
            }
        }
        if (standard) {
            selectStyle();
            galleryButtonLayout.setVisibility(View.VISIBLE);
        } else {
            PreferenceUtil.getInstance(context).changePreference(PreferenceUtil.backgroundStyle, "PhotoTheme");
            galleryButtonLayout.setVisibility(View.GONE);
        }
        backgroundTypeButton.doVisualClick();
    }

    /**
     * Looks up the button whose tag equals the stored style; an unknown or empty style matches
     * nothing and leaves every border as it is.
     */
    private void selectStyle() {
        String style = preferences.getString(PreferenceUtil.backgroundStyle, "");
        ImageButton button = imageButtonLayout.findViewWithTag(style);
        if (button != null) {
            onStyleClick(button);
        }
    }

    /**
     * Clears every border, then marks the tapped one. The tag is saved both as the current style
     * and as the remembered colour style.
     */
    private void onStyleClick(View view) {
        for (ImageView button : getColorStyleButtons()) {
            button.setBackground(getResources().getDrawable(R.drawable.style_button_border_default));
        }
        ImageButton buttonClicked = (ImageButton) view;
        buttonClicked.setBackground(getResources().getDrawable(R.drawable.style_button_border));
        PreferenceUtil.getInstance(context).changePreference(PreferenceUtil.backgroundStyle, buttonClicked.getTag().toString());
        PreferenceUtil.getInstance(context).changePreference(PreferenceUtil.backgroundColorStyle, buttonClicked.getTag().toString());
    }

    /**
     * Only ImageButton children count; any other child of the layout is skipped.
     */
    private ArrayList<ImageView> getColorStyleButtons() {
        ArrayList<ImageView> colorStyles = new ArrayList<>();
        for (int i = 0; i < imageButtonLayout.getChildCount(); i++) {
            if (imageButtonLayout.getChildAt(i) instanceof ImageButton) {
                colorStyles.add((ImageButton) imageButtonLayout.getChildAt(i));
            }
        }
        return colorStyles;
    }

    private void activateFirstZone() {
        findViewById(R.id.background_type_full).callOnClick();
    }

    private void activateSecondZone() {
        findViewById(R.id.background_type_photo).callOnClick();
    }
}
