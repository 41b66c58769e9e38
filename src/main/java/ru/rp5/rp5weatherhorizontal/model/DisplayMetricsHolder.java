package ru.rp5.rp5weatherhorizontal.model;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

import lombok.Data;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

@Data
public class DisplayMetricsHolder {

    public int widthInPx;
    private int heightInPx;
    private int widthInDp;
    private int heightInDp;

    /**
     * Display.getSize returns the usable size, which can exclude system decorations. The dp values
     * are truncated to int.
     */
    public static DisplayMetricsHolder getDisplayMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        DisplayMetricsHolder holder = new DisplayMetricsHolder();
        // Pixels
        holder.setWidthInPx(size.x);
        holder.setHeightInPx(size.y);
        // Dp
        holder.setWidthInDp((int) Helper.convertPixelsToDp(holder.widthInPx, activity));
        holder.setHeightInDp((int) Helper.convertPixelsToDp(holder.heightInPx, activity));
        return holder;
    }
}
