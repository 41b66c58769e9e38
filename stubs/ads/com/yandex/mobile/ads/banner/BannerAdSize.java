// Stand-in for the Yandex Mobile Ads SDK, which can't be had here.
package com.yandex.mobile.ads.banner;

import android.content.Context;

/**
 * Size in dp; a width of -1 fills the parent.
 */
public class BannerAdSize {

    final int width;
    final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static BannerAdSize inlineSize(Context context, int width, int maxHeight) {
        // maxHeight becomes a fixed height here; the SDK lets the height vary up to it.
        return new BannerAdSize(width, maxHeight);
    }
}
