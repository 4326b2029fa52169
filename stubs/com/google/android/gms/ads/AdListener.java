// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): no ad is ever served,
// every ad request answers "no fill".
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
