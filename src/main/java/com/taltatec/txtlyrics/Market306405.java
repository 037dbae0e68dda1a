package com.taltatec.txtlyrics;

import android.content.Context;
import android.widget.Toast;

public class Market306405 {
    public void runIntent(Context context) {
        String sublink = context.getApplicationContext().getResources().getString(R.string.Market306405_sublink);
        if (IntentUtils.isAmazonBuild()) {
            String appId = IntentUtils.getAmazonAppId(sublink);
            if (appId.length() > 0) {
                IntentUtils.openWithFallback(context, "amzn://apps/" + appId, "http://www.amazon.com/gp/mas/dl/" + appId);
            }
            else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
        else if (IntentUtils.isAlternateStoreBuild()) {
            String launchLink = IntentUtils.getAlternateStoreLink(context, sublink);
            if (launchLink != null && ! launchLink.equals("")) {
                IntentUtils.openWithFallback(context, launchLink, launchLink);
            }
        }
        else {
            String marketLink = "market://" + sublink;

            String fallbackUri;
            // The prefix picks the web path: "details?" and "developer?" go under http
            // store/apps/, "dev?" goes under https store/apps/, and anything else goes straight
            // under http store/.
            if (sublink.startsWith("details?") || sublink.startsWith("developer?"))
                fallbackUri = "http://play.google.com/store/apps/" + sublink;
            else if (sublink.startsWith("dev?"))
                fallbackUri = "https://play.google.com/store/apps/" + sublink;
            else
                fallbackUri = "http://play.google.com/store/" + sublink;

            IntentUtils.openWithFallback(context, marketLink, fallbackUri);
        }
    }
}
