/*
 * Gives each screen one place to ask for an ad. Both loadAd overloads end by hiding the passed
 * container, so a layout kept for ads takes no space, and a null layout is ignored.
 */
package com.taltatec.txtlyrics;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.taltatec.txtlyrics.ads.AdPosition;

/**
 * Stand-in for the ad network, which is not part of this app: no ad is ever loaded, and each
 * screen's ad container stays empty and collapsed.
 */
public class AdLoader {
    public static void loadAd(Activity activity, LinearLayout layout, AdPosition position) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Without a position, this delegates with AdPosition.NONE, the enum's only value.
     */
    public static void loadAd(Activity activity, LinearLayout layout) {
        loadAd(activity, layout, AdPosition.NONE);
    }

    /**
     * Called when an interstitial closes or is skipped. No ad is shown, so there is nothing to do.
     */
    public static void onInterstitialFinished() {
    }
}
