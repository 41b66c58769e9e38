package ru.rp5.rp5weatherhorizontal.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.model.J;

public class ScreenUtils {

    //Создать новый тост
    public static void createToast(final Context context, final View v, String title) {
        // Posts to the main looper so the toast can be built and shown even when this is called
        // from a background thread.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Cancels the previous toast so repeated messages replace it instead of queueing
                // up.
                if (J.TOAST != null) {
                    J.TOAST.cancel();
                }

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.app_toast,
                        v.findViewById(R.id.toast_layout_root));

                TextView text = layout.findViewById(R.id.text);
                // The title travels as msg.obj from obtainMessage below; a null title would throw
                // here.
                text.setText(msg.obj.toString());

                J.TOAST = new Toast(context);
                J.TOAST.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                J.TOAST.setDuration(Toast.LENGTH_LONG);
                J.TOAST.setView(layout);

                J.TOAST.show();
            }
        }.obtainMessage(0, title).sendToTarget();

    }

}
