package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Appodeal ads SDK (not served): shows no interstitials; a banner asked for
 * (type 64) goes into the banner view, when one was set, as a plain label.
 */
public class Appodeal {
    private static final int BANNER_VIEW = 64;
    private static int bannerViewId;

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static boolean show(Activity activity, int adTypes) {
        ViewGroup bannerView = bannerViewId == 0 ? null : (ViewGroup) activity.findViewById(bannerViewId);
        if ((adTypes & BANNER_VIEW) == 0 || bannerView == null) {
            return false;
        }
        if (bannerView.getChildCount() == 0) {
            TextView banner = new TextView(activity);
            banner.setText("Ad");
            bannerView.addView(banner);
        }
        return true;
    }
}
