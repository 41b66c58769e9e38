package ru.rp5.rp5weatherhorizontal.screen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

/**
 * Shows an "open" or "load" layout and title, depending on whether Helper.isOldAppInstalled
 * reports the app as present.
 */
public class ScreenOldApp extends AbstractActivity {

    Context context = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        int contentView;
        String headerTitle = "";
        if (Helper.isOldAppInstalled(context)) {
            contentView = R.layout.screen_app_old_installed;
            headerTitle = context.getResources().getString(R.string.open_old_app);
        } else {
            contentView = R.layout.screen_app_old_not_installed;
            headerTitle = context.getResources().getString(R.string.load_old_app);
        }
        // Line breaks in the string resource are removed so the title wraps only by width.
        headerTitle = headerTitle.replace("\n", "");
        setContentView(contentView);

        //Header Title
        LinearLayout header = findViewById(R.id.header_form);
        final TextView title = findViewById(R.id.headerTitle);
        title.setText(headerTitle);
        // The line count is known only after layout, so the check is posted. A title that wraps
        // gets a 48dp header.
        title.post(new Runnable() {
            @Override
            public void run() {
                if(title.getLineCount()>1) {
                    header.getLayoutParams().height = (int) Helper.convertDpToPixel(48, context);
                    header.requestLayout();
                }
            }
        });

        findViewById(R.id.header_form).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { finish();}});


    }

    /**
     * Takes a View so it can serve as a click handler. It opens the store page through
     * ACTION_VIEW.
     */
    public void downloadGooglePlay(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.rp5.rp5weather"));
        startActivity(intent);
    }

    public void downloadApk(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/source/old/weather.apk"));
        startActivity(intent);
    }
}
