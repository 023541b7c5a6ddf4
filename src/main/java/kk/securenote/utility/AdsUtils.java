/*
 * Shows a banner ad unless the remove-ads purchase has been recorded.
 */
package kk.securenote.utility;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsUtils {

    /** Loads the banner; it stays hidden once the remove-ads purchase is recorded. */
    public static void loadBanner(final AdView adView, Activity activity) {
        // With the purchase recorded, the banner is removed from the layout and no ad is ever
        // requested.
        if (Common.readInAppData(activity).equals("Success")) {
            adView.setVisibility(View.GONE);
            return;
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner becomes visible only once an ad has actually loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
