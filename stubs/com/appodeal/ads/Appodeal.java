/*
 * initialize, disableNetwork and setInterstitialCallbacks do nothing here, so no ad is loaded and
 * interstitial callbacks never fire, unlike the real SDK.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Appodeal ads SDK, which is not served: no interstitials; a banner (type 64) asked for
 * goes into the banner view, when one is set, as a plain label.
 */
public class Appodeal {
    private static int bannerViewId;

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void disableNetwork(Activity activity, String network) {
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static void show(Activity activity, int adTypes) {
        ViewGroup bannerView = activity.findViewById(bannerViewId);
        if (adTypes == 64 && bannerView != null && bannerView.getChildCount() == 0) {
            TextView banner = new TextView(activity);
            banner.setText("Ad");
            bannerView.addView(banner);
        }
    }
}
