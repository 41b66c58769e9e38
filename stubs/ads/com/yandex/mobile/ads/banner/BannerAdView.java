// Stand-in for the Yandex Mobile Ads SDK, which can't be had here.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yandex.mobile.ads.common.AdRequest;

/**
 * A light grey box with the word "Ad", sized by its BannerAdSize; every load succeeds.
 */
public class BannerAdView extends TextView {

    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(BannerAdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.width * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, (int) (adSize.height * density)));
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        // Always reports a load here; the SDK may call onAdFailedToLoad instead.
        post(() -> {
            if (listener != null) listener.onAdLoaded();
        });
    }
}
