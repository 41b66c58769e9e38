package ru.rp5.rp5weatherhorizontal.ad;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.controller.Network;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

/**
 * Sets up both banner SDKs; each banner is built and loaded later on demand.
 */
public class AdProcessor {

    public static void initAd(ScreenApp screenApp) {
        MobileAds.initialize(screenApp, initializationStatus -> {
        });
        com.yandex.mobile.ads.common.MobileAds.initialize(screenApp, () -> {
        });
    }

    /**
     * Only the Yandex banner is loaded here; id is not used. The worker thread only posts back, so
     * the ad view is built and attached on the UI thread through the button panel's queue.
     */
    public static void uploadAd(final ScreenApp screenApp, Integer id) {
        new Thread() {
            public void run() {
                // Posting to button_panel also runs after that view's pending layout, so
                // getAdWidth can read its measured width.
                screenApp.findViewById(R.id.button_panel).post(() -> loadYandexAd(screenApp));
            }
        }.start();
    }

    private static void loadGoogleAd(ScreenApp screenApp) {
        if (Network.checkConnection(screenApp)) {
            AdView adView = new AdView(screenApp);
            adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
            adView.setAdSize(new AdSize(getAdWidth(screenApp), getAdHeight(screenApp)));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new BannerAdGoogleAdsEventListener());
            // The holder is cleared first so repeated loads replace the banner rather than
            // stacking a second one.
            ViewGroup viewGroup = screenApp.findViewById(R.id.adViewHolder);
            viewGroup.removeAllViews();
            viewGroup.addView(adView);
        }
    }

    private static void loadYandexAd(ScreenApp screenApp) {
        if (Network.checkConnection(screenApp)) {
            BannerAdView adView = new BannerAdView(screenApp);
            adView.setVisibility(View.VISIBLE);
            adView.setAdUnitId("YOUR_YANDEX_BANNER_UNIT_ID");
            adView.setAdSize(BannerAdSize.inlineSize(adView.getContext(), getAdWidth(screenApp), getAdHeight(screenApp)));
            adView.setBannerAdEventListener(new BannerAdYandexAdsEventListener());
            com.yandex.mobile.ads.common.AdRequest adRequest = new com.yandex.mobile.ads.common.AdRequest.Builder().build();
            adView.loadAd(adRequest);
            ViewGroup viewGroup = screenApp.findViewById(R.id.adViewHolder);
            viewGroup.removeAllViews();
            viewGroup.addView(adView);
        }
    }

    private static boolean isLandScapeOrientation(ScreenApp screenApp) {
        Configuration conf = screenApp.getResources().getConfiguration();
        return conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * In landscape the banner fills the screen width minus the button panel and a 5 px gap,
     * floored to whole dp; e.g. 2000 px screen, 400 px panel, density 2 gives 797 dp. In portrait
     * it returns -1.
     */
    private static int getAdWidth(ScreenApp screenApp) {
        int adWidth = -1;
        if (isLandScapeOrientation(screenApp)) {
            double width = (J.METRICS.widthInPx - screenApp.findViewById(R.id.button_panel).getWidth() - 5);
            adWidth = (int) Math.floor(Helper.convertPixelsToDp((int) width, screenApp));
        }
        return adWidth;
    }

    /**
     * Base height is 60 dp in portrait, 50 in landscape; any screen height above 660 dp grows it,
     * capped at 250. E.g. 760 dp tall in portrait gives 100; 1000 dp gives 250.
     */
    private static int getAdHeight(ScreenApp screenApp) {
        int ad_height = 60;
        if (isLandScapeOrientation(screenApp)) {
            ad_height = 50;
        }
        int dp = J.METRICS.getHeightInDp() - 660;
        if (dp >= ad_height) {
            ad_height = dp;
        }
        if (ad_height > 250) {
            ad_height = 250;
        }
        return ad_height;
    }

}
