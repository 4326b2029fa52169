package com.drametia.clgsgdr.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.concurrent.atomic.AtomicBoolean;

class ADMob {
    private static final ADMob instance = new ADMob();
    /**
     * Passed to onAdFailedToLoad when loading is skipped because ads are disabled; listeners use
     * it to skip error logging.
     */
    public final static int ERROR_CODE_DISABLED = 10;
    /**
     * Global switch shared by every loader in the process.
     */
    volatile static AtomicBoolean isAdEnabled = new AtomicBoolean(true);

    private ADMob() {/*only singleton*/}

    static ADMob getInstance() {
        synchronized (ADMob.class) {
            return instance;
        }
    }

    /**
     * Load interstitial AD block
     *
     * @param context  application context
     * @param ID       id of block
     * @param listener AD loading listener
     * @return link to loaded AD (returns null if AD blocked)
     */
    InterstitialAd loadInterstitial(Context context, String ID, AdListener listener) {
        // When ads are off or the ID is null, returns null and reports the disabled code
        // synchronously on the caller's thread.
        if (isAdEnabled.get() && ID != null) {
            InterstitialAd interstitialAD = new InterstitialAd(context);
            interstitialAD.setAdUnitId(ID);
            interstitialAD.setAdListener(listener);
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            interstitialAD.loadAd(requestBuilder.build());
            return interstitialAD;
        } else {
            if(listener != null) {
                listener.onAdFailedToLoad(ERROR_CODE_DISABLED);
            }
        }
        return null;
    }

    /**
     * Load banner AD block
     *
     * @param context    application context
     * @param onNativeAd callback receiving the loaded native AD
     * @param listener   AD loading listener
     * @param ID         id of block
     */
    void loadBanner(Context context, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onNativeAd,
                    AdListener listener, ADMobID ID) {
        if (!isAdEnabled.get()) {
            if(listener != null) {
                listener.onAdFailedToLoad(ERROR_CODE_DISABLED);
            }
            return;
        }
        // ID must not be null.
        AdLoader.Builder loaderBuilder = new AdLoader.Builder(context, ID.get());
        AdLoader loader = loaderBuilder.forUnifiedNativeAd(onNativeAd)
                .withAdListener(listener)
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    void setAdEnabled(boolean status) {
        isAdEnabled.set(status);
    }
}
