/*
 * Carries the loaded native ad as a one-shot event. ADLoader posts the ad here once it loads, and
 * posts null when it cleans up.
 */
package com.drametia.clgsgdr.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdsLoadViewModel extends ViewModel {

    private final SingleLiveEvent<UnifiedNativeAd> event = new SingleLiveEvent<>();

    public void setNativeAdsLoadState(UnifiedNativeAd ad) {
        event.setValue(ad);
    }

    public LiveData<UnifiedNativeAd> isNativeAdsLoaded() {
        return event;
    }
}
