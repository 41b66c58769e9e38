package ru.rp5.rp5weatherhorizontal.ad;

import android.util.Log;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import ru.rp5.rp5weatherhorizontal.model.J;

/**
 * Logs load results only; clicks, app switches and impressions are ignored.
 */
public class BannerAdYandexAdsEventListener implements BannerAdEventListener {
    @Override
    public void onAdLoaded() {
        Log.d(J.TAG, "Yandex ad successfully uploaded");
    }

    @Override
    public void onAdFailedToLoad(AdRequestError adRequestError) {
        Log.e(J.ERROR, adRequestError.getDescription());
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onLeftApplication() {
    }

    @Override
    public void onReturnedToApplication() {
    }

    @Override
    public void onImpression(ImpressionData impressionData) {
    }
}
