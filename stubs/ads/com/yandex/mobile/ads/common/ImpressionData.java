// Stand-in for the Yandex Mobile Ads SDK, which can't be had here.
package com.yandex.mobile.ads.common;

public class ImpressionData {
}
