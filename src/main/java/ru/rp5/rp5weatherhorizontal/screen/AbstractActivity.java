package ru.rp5.rp5weatherhorizontal.screen;

import android.app.Activity;
import android.content.Context;

import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.MyContextWrapper;

public abstract class AbstractActivity extends Activity {

    /**
     * Builds a fresh localized context from the application context on each call rather than
     * reusing the activity's own.
     */
    public Context getContext(){
        Context context = Helper.setAppLocale(this.getApplicationContext(), Helper.getStingLocale(this.getApplicationContext()));
        context = MyContextWrapper.wrap(context, Helper.getStingLocale(context));
        return context;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // apply the stored locale before the activity gets its base context
        newBase = Helper.setAppLocale(newBase, Helper.getStingLocale(newBase));
        // The locale is read again from the updated context, so the wrapper sees the value just
        // applied.
        newBase = MyContextWrapper.wrap(newBase, Helper.getStingLocale(newBase));
        super.attachBaseContext(newBase);
    }
}
