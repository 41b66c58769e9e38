// Stand-in for the Google Mobile Ads SDK, which can't be had here.
package com.google.android.gms.ads;

/**
 * Has only onAdLoaded; the SDK's AdListener also has onAdFailedToLoad and more.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
