/* Stand-in for the Google Mobile Ads SDK class of this name, with only what the app calls: no ad ever loads. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
