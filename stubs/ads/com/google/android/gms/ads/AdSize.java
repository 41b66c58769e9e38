// Stand-in for the Google Mobile Ads SDK, which can't be had here.
package com.google.android.gms.ads;

/**
 * Size in dp; a width of -1 fills the parent.
 */
public class AdSize {

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
