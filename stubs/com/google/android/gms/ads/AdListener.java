// Stand-in for the ad service's listener (no ad network here): told when the plain banner is shown.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
