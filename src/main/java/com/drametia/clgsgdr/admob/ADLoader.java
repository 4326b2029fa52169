package com.drametia.clgsgdr.admob;

import android.app.Activity;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.drametia.clgsgdr.ViewModels.NativeAdsLoadViewModel;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ADLoader {
    /**
     * Both start with no permits. The loading permit is released when an interstitial finishes
     * loading or fails; the showing permit when the ad closes or nothing is shown.
     */
    private final Semaphore
            adLoadingSemaphore = new Semaphore(0),
            adShowingSemaphore = new Semaphore(0);
    private final Activity context;
    private final ADMobID adUnitID;
    private InterstitialAd interstitialAD;
    private UnifiedNativeAd bannerAD;

    private NativeAdsLoadViewModel model;

    /**
     * Initialize loader class
     *
     * @param context   activity context
     * @param adUnitID  interstitial AD unit
     */
    public ADLoader(Activity context, ADMobID adUnitID) {
        this.context = context;
        this.adUnitID = adUnitID;
        // Only a FragmentActivity gets a model; otherwise native ad results are not published to
        // observers.
        if (context instanceof FragmentActivity) {
            model = ViewModelProviders.of((FragmentActivity) context).get(NativeAdsLoadViewModel.class);
        }
    }

    /**
     * Asynchronously load interstitial AD
     */
    public void preloadInterstitial() {
        String adID = adUnitID.get();
        // An empty ID skips loading, so nothing releases the loading permit and showInterstitial
        // waits the full 10 seconds before reporting false.
        if (!adID.isEmpty())
            interstitialAD = ADMob.getInstance().loadInterstitial(context, adID, interstitialADLoadingListener);
    }

    /**
     * Wait in background for the preloaded AD and show it; the listener fires after the AD is closed
     * or when no AD is available
     *
     * @param listener   Listener which fired after AD displaying
     */
    public void showInterstitial(IADLoadingListener listener) {
        showInterstitial(true, listener);
    }

    /**
     * Wait in background for the preloaded AD and show it; the listener fires after the AD is closed
     * or when no AD is available
     *
     * @param show       Need show AD
     * @param listener   Listener which fired after AD displaying
     */
    public void showInterstitial(boolean show, IADLoadingListener listener) {
        // Runs on its own thread because it blocks. The listener is called on this background
        // thread, not the UI thread.
        new Thread(() -> {
            try {
                AtomicBoolean adPresented = new AtomicBoolean(false);
                // A timeout does not abort; the check below decides whether an ad can be shown.
                boolean loaded = adLoadingSemaphore.tryAcquire(10, TimeUnit.SECONDS);
                // Delay of 0 to 1000 ms inclusive.
                SystemClock.sleep(new Random().nextInt(1001)); //random delay before showing
                context.runOnUiThread(() -> {
                    // When nothing is shown, the showing permit is released at once so the wait
                    // below returns.
                    if (show && interstitialAD != null && interstitialAD.isLoaded()) {
                        adPresented.set(true);
                        interstitialAD.show();
                    } else adShowingSemaphore.release();
                });
                // Returns only the permit it took, so later calls see the load as finished without
                // waiting.
                if (loaded) adLoadingSemaphore.release(); //the AD stays loaded for the next call
                // Blocks until onAdClosed or the branch above releases a permit.
                adShowingSemaphore.acquire(); //wait for showing window and waiting for closing
                listener.onInterstitialPresented(adPresented.get());
            } catch (InterruptedException ex) {
                Logger.get().writeLog(this, LogLevel.ERROR, ex);
            }
        }).start();
    }

    /**
     * Asynchronously load AD to the context
     * @param ID         Unique ID of AD to place it on view
     */
    public void loadBanner(ADMobID ID) {
        ADMob.getInstance().loadBanner(context,
                nativeAd -> {
                    bannerAD = nativeAd;
                    if (null != model) {
                        model.setNativeAdsLoadState(bannerAD);
                    }
                }, bannerADLoadingListener, ID);
    }

    /**
     * Asynchronously load AD to the context
     *
     * @param ID          Unique ID of AD to place it on view
     * @param onADPrepare Callback which calls after preparing AD
     */
    public void loadBanner(ADMobID ID, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onADPrepare) {
        // With no callback, the ad goes only into bannerAD and the model is not told. With a
        // callback, bannerAD is left unchanged, so getBanner does not return that ad.
        if (onADPrepare == null)
            ADMob.getInstance().loadBanner(context, nativeAd -> bannerAD = nativeAd,
                    this.bannerADLoadingListener, ID);
        else
            ADMob.getInstance().loadBanner(context, onADPrepare, this.bannerADLoadingListener, ID);
    }

    /**
     * @return Returns the loaded native AD
     */
    public UnifiedNativeAd getBanner() {
        return bannerAD;
    }

    /**
     * Clean up and destroy AD
     */
    public void cleanBanner() {
        // Detaching the interstitial listener stops its callbacks from releasing permits or
        // clearing fields after cleanup.
        if (bannerAD != null) {
            bannerAD.destroy();
            bannerAD = null;
        }

        if (interstitialAD != null) {
            interstitialAD.setAdListener(null);
            interstitialAD = null;
        }

        if (model != null) {
            model.setNativeAdsLoadState(null);
            model = null;
        }
    }

    /**
     * Callback which fires when AD was finished loading, showing of closing
     */
    private final AdListener interstitialADLoadingListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adLoadingSemaphore.release();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // A closed interstitial cannot be shown again; preloadInterstitial must run before the
            // next show.
            interstitialAD = null;
            adShowingSemaphore.release();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // The disabled code is expected when ads are switched off, so it is not logged.
            if (errorCode != ADMob.ERROR_CODE_DISABLED) {
                Logger.get().writeLog(this, LogLevel.ERROR, String.format(Locale.US, "Failed to load AD with code %d", errorCode));
            }
            // A failure still releases the permit, so a waiting showInterstitial goes on at once
            // instead of timing out.
            adLoadingSemaphore.release();
        }
    };
    /**
     * Callback which fires when banner AD was finished loading, showing of closing
     */
    private final AdListener bannerADLoadingListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (errorCode != ADMob.ERROR_CODE_DISABLED) {
                Logger.get().writeLog(this, LogLevel.ERROR, String.format(Locale.US, "Failed to load AD with code %d", errorCode));
            }
        }
    };
}
