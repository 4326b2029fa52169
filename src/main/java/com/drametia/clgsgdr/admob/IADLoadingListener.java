package com.drametia.clgsgdr.admob;

/**
 * Called on ADLoader's background thread. It reports false when the ad was disabled, not loaded,
 * or show was false.
 */
public interface IADLoadingListener {
    /**
     * Fires when AD was either shown or not
     *
     * @param isShown if AD was shown - true, else - false
     */
    void onInterstitialPresented(boolean isShown);
}
