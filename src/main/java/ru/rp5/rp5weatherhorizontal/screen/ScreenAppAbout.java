package ru.rp5.rp5weatherhorizontal.screen;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

/**
 * About screen. It shows the version, clickable rate and privacy links, and a header that closes
 * the screen.
 */
public class ScreenAppAbout extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rp5_app_about_screen);

        ((TextView) findViewById(R.id.version)).setText(getContext().getResources().getString(R.string.version) + " " + J.VERSION);

        ((TextView) findViewById(R.id.rate)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.privatePolicyTitle)).setMovementMethod(LinkMovementMethod.getInstance());

        final TextView heading = findViewById(R.id.headerTitle);
        heading.setText(R.string.about_title);

        findViewById(R.id.header_form).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenAppAbout.this.finish();
            }
        });
    }

    /**
     * Called from the layout. After the email action it starts any pending drawer intent once,
     * then clears it.
     */
    public void sendEmail(View view) {
        Helper.sendEmail(getApplicationContext());

        if(J.drawerIntent!=null){
            // NEW_TASK is needed because the start goes through the application context, not an
            // activity.
            J.drawerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(J.drawerIntent);
            J.drawerIntent = null;
        }

    }

}
