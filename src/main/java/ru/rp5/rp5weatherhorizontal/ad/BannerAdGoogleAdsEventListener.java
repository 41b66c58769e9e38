package ru.rp5.rp5weatherhorizontal.ad;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

import ru.rp5.rp5weatherhorizontal.model.J;

/**
 * Logs a loaded Google banner.
 */
public class BannerAdGoogleAdsEventListener extends AdListener {
    /**
     * Only a successful load is logged; other events keep AdListener's empty defaults.
     */
    @Override
    public void onAdLoaded() {
        Log.d(J.TAG, "Google ad successfully uploaded");
    }
}
